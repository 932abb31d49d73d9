/*
 * Lets a one-field appearance feature act as a pairwise Feature: the reference is dropped, the
 * candidate and candidate context are forwarded, and the prior and empty-case default come from
 * the wrapped feature.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.tokens.ITextField;

public class UnaryFeatureWrapper extends Feature {
    private com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.Feature m_unaryFeature;

    /**
     * The prior is read from the wrapped feature once, here, at construction.
     */
    public UnaryFeatureWrapper(com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.Feature unaryFeature, String name) {
        super(name, unaryFeature.prior());
        m_unaryFeature = unaryFeature;
    }

    public double computeForNonempty(ITextField refField, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return m_unaryFeature.computeForNonempty(candBlock, CandidateContext);
    }

    public double defaultValue() {
        return m_unaryFeature.defaultValue();
    }
}
