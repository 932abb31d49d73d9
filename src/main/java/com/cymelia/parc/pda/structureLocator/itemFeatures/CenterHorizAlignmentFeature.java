/*
 * Compares the horizontal centers of the reference and candidate blocks, each center being the
 * mean of the box's left and right x divided by its context's average text height, and returns ten
 * times their absolute difference.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class CenterHorizAlignmentFeature extends Feature {
    public CenterHorizAlignmentFeature(double eps) {
        super(CenterHorizAlignmentFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public CenterHorizAlignmentFeature() {
        super(CenterHorizAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    /**
     * Example: reference x 0..40 at height 10 gives 20 / 10 = 2, candidate x 10..30 at height 5
     * gives 20 / 5 = 4, so the result is 10 × 2 = 20.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 10.0f * Math.abs((refBlock.getBoundingBoxUpperLeftX() + refBlock.getBoundingBoxLowerRightX()) / 2.0f / ReferenceContext.m_averageTextHeight -
                                (candBlock.getBoundingBoxUpperLeftX() + candBlock.getBoundingBoxLowerRightX()) / 2.0f / CandidateContext.m_averageTextHeight);
    }
}
