/*
 * Presence indicator over the pair: compute treats the field as absent when either the reference
 * model field or the candidate is an EmptyPlaceholderToken, and the text itself is never
 * inspected.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

// Indicates whether the field is present: 1.0 for non-empty fields, 0.0 otherwise
public class IsFieldPresentFeature extends Feature {
    public IsFieldPresentFeature(double eps) {
        super(IsFieldPresentFeature.class.getName(), new TrivialPrior(eps));
    }

    public IsFieldPresentFeature() {
        super(IsFieldPresentFeature.class.getName(), new TrivialPrior());
    }

    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 1.0; // in non-empty case - return 1.0
    }

    /**
     * Returns the same value as Feature.defaultValue, so this override changes nothing at present.
     */
    public double defaultValue() {
        return 0.0;
    }
}
