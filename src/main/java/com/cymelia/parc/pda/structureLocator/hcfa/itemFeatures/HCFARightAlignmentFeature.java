/*
 * Measures how far the right edges of the reference and candidate boxes differ, in units of the
 * reference context's average text height, as input to a monotonic penalty prior.
 */
package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class HCFARightAlignmentFeature extends Feature
{
	public HCFARightAlignmentFeature(double eps)
	{
		super(HCFARightAlignmentFeature.class.getName(),
				new MonotonicPenaltyPrior(eps));
	}

	public HCFARightAlignmentFeature()
	{
		super(HCFARightAlignmentFeature.class.getName(), new MonotonicPenaltyPrior());
	}

	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		// Direction is discarded by abs, e.g. right edges 300 and 280 with an average text height
		// of 10 give 2.0.
		return Math.abs(refBlock.getBoundingBox().getBoundingBoxLowerRightX()
				- candBlock.getBoundingBox().getBoundingBoxLowerRightX())
				/ ReferenceContext.m_averageTextHeight;
	}
}
