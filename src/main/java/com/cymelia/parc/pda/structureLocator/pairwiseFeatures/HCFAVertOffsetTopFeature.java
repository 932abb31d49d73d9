/*
 * Scores how far the top-edge step from block 1 to block 2 differs between the reference pair and
 * the candidate pair, measured in tenths of the reference text height. Feature.compute calls
 * computeForNonempty only when none of the four blocks is an empty placeholder and otherwise
 * returns 0.0. The eps argument only configures the attached MonotonicPenaltyPrior.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * Compares the top-edge offset between refBlock1-refBlock2 with that between candBlock1-candBlock2,
 * scaled by the reference's average text height.
 */
public class HCFAVertOffsetTopFeature extends Feature
{
    public HCFAVertOffsetTopFeature(double eps)
    {
        super(HCFAVertOffsetTopFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public HCFAVertOffsetTopFeature()
    {
        super(HCFAVertOffsetTopFeature.class.getName(), new MonotonicPenaltyPrior());
    }
    
    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        double dtopRef  = refBlock2 .getBoundingBox().getBoundingBoxUpperLeftY() - refBlock1 .getBoundingBox().getBoundingBoxUpperLeftY();
        double dtopCand = candBlock2.getBoundingBox().getBoundingBoxUpperLeftY() - candBlock1.getBoundingBox().getBoundingBoxUpperLeftY();
        
        // The candidate height is not used. For example, vertical offsets 36 and 30 at reference
        // height 12 give 10*6/12 = 5.
        return 10.0 * Math.abs(dtopRef - dtopCand) / ReferenceContext.m_averageTextHeight;
    }
}
