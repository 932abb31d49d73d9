/*
 * Measures how much the candidate overlaps horizontally with reference-layout boxes that the
 * reference block itself does not overlap, summing x-interval intersection sizes from
 * math.IntervalsIntersectionSize and scaling the sum by 10 over the candidate context's average
 * text height.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

public class HorizontalOverlapFeature extends Feature {
    public HorizontalOverlapFeature(double eps) {
        super(HorizontalOverlapFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public HorizontalOverlapFeature() {
        super(HorizontalOverlapFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        float IntersectionSize = 0.0f;

        for(int i = 0; i < ReferenceContext.m_referenceBlocksBBoxes.size(); i++) {
            final Rectangle RefRect = ReferenceContext.m_referenceBlocksBBoxes.get(i);
            // A box counts only when its x-interval meets the reference block's by less than
            // 0.001; an empty box list leaves the sum at 0. Example: if a box gives 0 for the
            // reference block and 12 for the candidate, with average height 6 the result is 10 ×
            // 12 / 6 = 20.
            if (math.IntervalsIntersectionSize(refBlock.getBoundingBoxUpperLeftX(), refBlock.getBoundingBoxLowerRightX(), RefRect.x, RefRect.x + RefRect.width) < 0.001)
                IntersectionSize += math.IntervalsIntersectionSize(candBlock.getBoundingBoxUpperLeftX(), candBlock.getBoundingBoxLowerRightX(), RefRect.x, RefRect.x + RefRect.width);
        }

        return 10.0f * IntersectionSize / CandidateContext.m_averageTextHeight;
    }


}
