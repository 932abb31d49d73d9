/*
 * Tests whether candidate text consists solely of digits, whitespace, punctuation and the letters
 * O, o, I, i and l, returning 1.0 if so and 0.0 otherwise.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class IsQuasiNumericFeature extends Feature {
    public IsQuasiNumericFeature(double eps) {
        super(IsQuasiNumericFeature.class.getName(), new TrivialPrior(eps));
    }

    public IsQuasiNumericFeature() {
        super(IsQuasiNumericFeature.class.getName(), new TrivialPrior());
    }

    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        // The pattern uses *, so text of length zero also matches; "1O.5" gives 1.0, while "12a"
        // gives 0.0.
        if (candBlock.getText().matches("[OoIil\\d\\s\\p{Punct}]*"))
            return 1.0;
        else
            return 0.0;
    }

    // empty fields count as quasi-numeric
    public double defaultValue() { return 1.0; }
}
