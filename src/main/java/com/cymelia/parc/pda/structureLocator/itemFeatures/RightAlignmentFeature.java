/*
 * Compares right edges, each x divided by its own context's average text height, returning ten
 * times the absolute difference.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class RightAlignmentFeature extends Feature {
    public RightAlignmentFeature(double eps) {
        super(RightAlignmentFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public RightAlignmentFeature() {
        super(RightAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    /**
     * Example: reference right 80 at height 10 gives 8, candidate right 45 at height 5 gives 9, so
     * the result is 10 × 1 = 10.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 10.0f * Math.abs(refBlock.getBoundingBoxLowerRightX() / ReferenceContext.m_averageTextHeight -
                                candBlock.getBoundingBoxLowerRightX() / CandidateContext.m_averageTextHeight);
    }
}
