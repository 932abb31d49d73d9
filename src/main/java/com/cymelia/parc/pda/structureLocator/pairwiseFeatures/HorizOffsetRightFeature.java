/*
 * Scores how far the right-edge step, taken from the lower-right X of each block, differs between
 * the reference and candidate pairs. Each step is divided by its own context's average text height
 * before the pairs are compared. Placeholder blocks never reach this code.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * The right margin offset between blocks of length two refBlock1-refBlock2 and candBlock1-candBlock2.
 */
public class HorizOffsetRightFeature extends Feature
{
    public HorizOffsetRightFeature(double eps)
    {
        super(HorizOffsetRightFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public HorizOffsetRightFeature()
    {
        super(HorizOffsetRightFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {    
        // The offsets keep their sign, so a candidate whose second block ends left of its first
        // does not match a reference where it ends to the right.
        double refOffset = refBlock2.getBoundingBoxLowerRightX() - refBlock1.getBoundingBoxLowerRightX();
        double candOffset = candBlock2.getBoundingBoxLowerRightX() - candBlock1.getBoundingBoxLowerRightX();
        
        // For example, reference offset -12 at height 12 gives -1 and candidate offset 20 at
        // height 10 gives 2, so the result is 10*3 = 30.
        return (10.0 * Math.abs(refOffset/ReferenceContext.m_averageTextHeight - candOffset/CandidateContext.m_averageTextHeight));
    }
}
