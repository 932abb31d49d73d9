/*
 * Compares block heights, each bounding-box height divided by its own context's average text
 * height, returning ten times the absolute difference.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class HeightSimilarityFeature extends Feature {
    public HeightSimilarityFeature(double eps) {
        super(HeightSimilarityFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public HeightSimilarityFeature() {
        super(HeightSimilarityFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    /**
     * Example: reference height 12 at average 12 gives 1, candidate height 9 at average 6 gives
     * 1.5, so the result is 10 × 0.5 = 5.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 10.0f * Math.abs(refBlock.getBoundingBox().getHeight() / ReferenceContext.m_averageTextHeight -
                                candBlock.getBoundingBox().getHeight() / CandidateContext.m_averageTextHeight);
    }
}
