/*
 * Scores how far the left-edge step between two blocks differs between the reference and candidate
 * pairs. Each pair's step is measured in its own context's average text height, so a candidate
 * page scaled uniformly from the reference layout scores 0.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class HorizOffsetLeftFeature extends Feature
{
    public HorizOffsetLeftFeature(double eps)
    {
        super(HorizOffsetLeftFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public HorizOffsetLeftFeature()
    {
        super(HorizOffsetLeftFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        double refOffset = refBlock2.getBoundingBoxUpperLeftX() - refBlock1.getBoundingBoxUpperLeftX();
        double candOffset = candBlock2.getBoundingBoxUpperLeftX() - candBlock1.getBoundingBoxUpperLeftX();
        
        // For example, reference offset 24 at height 12 gives 2 and candidate offset 30 at height
        // 10 gives 3, so the result is 10*|2-3| = 10.
        return (10.0 * Math.abs(refOffset/ReferenceContext.m_averageTextHeight - candOffset/CandidateContext.m_averageTextHeight));
    }
}
