/*
 * Scores how far the bottom-edge step, taken from the lower-right Y of each block, differs between
 * the reference and candidate pairs. Each step is measured in its own context's average text
 * height, so a uniformly scaled layout scores 0.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class VertOffsetBottomFeature extends Feature
{
    public VertOffsetBottomFeature(double eps)
    {
        super(VertOffsetBottomFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public VertOffsetBottomFeature()
    {
        super(VertOffsetBottomFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        double refOffset = refBlock2.getBoundingBoxLowerRightY() - refBlock1.getBoundingBoxLowerRightY();
        double candOffset = candBlock2.getBoundingBoxLowerRightY() - candBlock1.getBoundingBoxLowerRightY();
        
        // For example, reference offset 36 at height 12 gives 3 and candidate offset 25 at height
        // 10 gives 2.5, so the result is 10*0.5 = 5.
        return (10.0 * Math.abs(refOffset/ReferenceContext.m_averageTextHeight - candOffset/CandidateContext.m_averageTextHeight));
    }
}
