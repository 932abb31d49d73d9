/*
 * Yields zero for every pair: computeForNonempty returns 0.0 and the inherited default for empty
 * placeholders is also 0.0, so the value never depends on the blocks; the feature carries only its
 * MonotonicPenaltyPrior, built from eps or with that prior's defaults.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class ConstantFeature extends Feature {
    public ConstantFeature(double eps) {
        super(ConstantFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public ConstantFeature() {
        super(ConstantFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 0.0;
    }
}
