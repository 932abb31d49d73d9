/*
 * Scores how far the left-edge step from block 1 to block 2 differs between the reference pair and
 * the candidate pair, measured in tenths of the reference text height. Feature.compute calls
 * computeForNonempty only when none of the four blocks is an empty placeholder and otherwise
 * returns 0.0. The eps argument only configures the attached MonotonicPenaltyPrior.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * Compares the left-edge offset between refBlock1-refBlock2 with that between candBlock1-candBlock2,
 * scaled by the reference's average text height.
 */
public class HCFAHorizOffsetLeftFeature extends Feature
{
    public HCFAHorizOffsetLeftFeature(double eps)
    {
        super(HCFAHorizOffsetLeftFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public HCFAHorizOffsetLeftFeature()
    {
        super(HCFAHorizOffsetLeftFeature.class.getName(), new MonotonicPenaltyPrior());
    }
    
    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        double dleftRef  = refBlock2 .getBoundingBox().getBoundingBoxUpperLeftX() - refBlock1 .getBoundingBox().getBoundingBoxUpperLeftX();
        double dleftCand = candBlock2.getBoundingBox().getBoundingBoxUpperLeftX() - candBlock1.getBoundingBox().getBoundingBoxUpperLeftX();
        
        // Both offsets are divided by the reference height. For example, offsets 20 and 14 at
        // height 12 give 10*6/12 = 5. A zero height gives infinity or NaN.
        return 10.0 * Math.abs(dleftRef - dleftCand) / ReferenceContext.m_averageTextHeight;
    }
}
