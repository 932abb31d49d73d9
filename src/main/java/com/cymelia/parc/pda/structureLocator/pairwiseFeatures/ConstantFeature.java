/*
 * Scores every block pair as 0, whatever their boxes or contexts; Feature.compute also returns 0.0
 * when a block is an empty placeholder, so each call yields 0.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class ConstantFeature extends Feature
{
    public ConstantFeature(double eps)
    {
        super(ConstantFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public ConstantFeature()
    {
        super(ConstantFeature.class.getName(), new MonotonicPenaltyPrior());
    }
    
    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        // Nothing is read, so neither context's text height affects the result.
        return 0;
    }
}
