package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * Horizontal offset between the left bbox boundaries of the reference and the
 * candidate, measured in average text heights of the reference
 */
public class HCFALeftAlignmentFeature extends Feature
{
	public HCFALeftAlignmentFeature(double eps)
	{
		super(HCFALeftAlignmentFeature.class.getName(), new MonotonicPenaltyPrior(
				eps));
	}

	public HCFALeftAlignmentFeature()
	{
		super(HCFALeftAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
	}

	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		// Absolute gap between the left edges, in reference text heights: edges 20 px apart with
		// an average height of 10 give 2.0. An average height of zero gives infinity or NaN.
		return Math.abs(refBlock.getBoundingBox().getBoundingBoxUpperLeftX()
				- candBlock.getBoundingBox().getBoundingBoxUpperLeftX())
				/ ReferenceContext.m_averageTextHeight;
	}
}
