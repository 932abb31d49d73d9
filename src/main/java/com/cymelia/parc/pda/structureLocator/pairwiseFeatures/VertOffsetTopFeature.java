/*
 * Scores how far the top-edge step from block 1 to block 2 differs between the reference and
 * candidate pairs. Each step is measured in its own context's average text height rather than in
 * the reference height alone.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * The top margin offset between blocks of length two refBlock1-refBlock2 and candBlock1-candBlock2.
 */
public class VertOffsetTopFeature extends Feature
{
    public VertOffsetTopFeature(double eps)
    {
        super(VertOffsetTopFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public VertOffsetTopFeature()
    {
        super(VertOffsetTopFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        // The offset is signed, so block 2 lying above block 1 gives a negative value that
        // mismatches a positive candidate step.
        double refOffset = refBlock2.getBoundingBoxUpperLeftY() - refBlock1.getBoundingBoxUpperLeftY();
        double candOffset = candBlock2.getBoundingBoxUpperLeftY() - candBlock1.getBoundingBoxUpperLeftY();
        
        // For example, reference offset 24 at height 12 gives 2 and candidate offset 15 at height
        // 10 gives 1.5, so the result is 10*0.5 = 5.
        return (10.0 * Math.abs(refOffset/ReferenceContext.m_averageTextHeight - candOffset/CandidateContext.m_averageTextHeight));
    }
}
