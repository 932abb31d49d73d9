/*
 * Compares left edges, each x divided by its own context's average text height, returning ten
 * times the absolute difference.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class LeftAlignmentFeature extends Feature {
    public LeftAlignmentFeature(double eps) {
        super(LeftAlignmentFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public LeftAlignmentFeature() {
        super(LeftAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    /**
     * Example: reference left 50 at height 10 gives 5, candidate left 30 at height 5 gives 6, so
     * the result is 10 × 1 = 10.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return 10.0f * Math.abs(refBlock.getBoundingBoxUpperLeftX() / ReferenceContext.m_averageTextHeight -
                                candBlock.getBoundingBoxUpperLeftX() / CandidateContext.m_averageTextHeight);
    }
}
