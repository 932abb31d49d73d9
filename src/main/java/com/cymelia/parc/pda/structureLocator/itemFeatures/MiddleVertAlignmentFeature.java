/*
 * Compares vertical centers, each the mean of a box's top and bottom y divided by its own
 * context's average text height, returning ten times the absolute difference between the two.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class MiddleVertAlignmentFeature extends Feature {
    public MiddleVertAlignmentFeature(double eps) {
        super(MiddleVertAlignmentFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public MiddleVertAlignmentFeature() {
        super(MiddleVertAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    /**
     * Example: reference y 100..120 at height 10 gives 110 / 10 = 11, candidate y 40..60 at height
     * 5 gives 50 / 5 = 10, so the result is 10.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 10.0f * Math.abs((refBlock.getBoundingBoxUpperLeftY() + refBlock.getBoundingBoxLowerRightY()) / 2.0f / ReferenceContext.m_averageTextHeight -
                                (candBlock.getBoundingBoxUpperLeftY() + candBlock.getBoundingBoxLowerRightY()) / 2.0f / CandidateContext.m_averageTextHeight);
    }
}
