/*
 * Measures how far apart the bottom edges of the reference and candidate blocks sit, each edge
 * first divided by its own context's average text height so blocks on differently scaled pages
 * compare.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class BottomAlignmentFeature extends Feature {
    public BottomAlignmentFeature(double eps) {
        super(BottomAlignmentFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public BottomAlignmentFeature() {
        super(BottomAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    /**
     * Example: a reference bottom of 200 over height 10 gives 20, a candidate bottom of 105 over
     * height 5 gives 21, so the result is 10 × 1 = 10.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 10.0f * Math.abs(refBlock.getBoundingBoxLowerRightY() / ReferenceContext.m_averageTextHeight -
                                candBlock.getBoundingBoxLowerRightY() / CandidateContext.m_averageTextHeight);
    }
}
