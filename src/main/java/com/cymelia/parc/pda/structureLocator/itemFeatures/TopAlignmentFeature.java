/*
 * Compares top edges, each y divided by its own context's average text height, returning ten times
 * the absolute difference.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class TopAlignmentFeature extends Feature {
    public TopAlignmentFeature(double eps) {
        super(TopAlignmentFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public TopAlignmentFeature() {
        super(TopAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    /**
     * Example: reference top 30 at height 10 gives 3, candidate top 20 at height 5 gives 4, so the
     * result is 10 × 1 = 10.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 10.0f * Math.abs(refBlock.getBoundingBoxUpperLeftY() / ReferenceContext.m_averageTextHeight -
                                candBlock.getBoundingBoxUpperLeftY() / CandidateContext.m_averageTextHeight);
    }
}
