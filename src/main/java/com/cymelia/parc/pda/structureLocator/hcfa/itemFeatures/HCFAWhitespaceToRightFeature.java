package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicRewardPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

/** how much does the candidate stand out from the given tokens to the right */
public class HCFAWhitespaceToRightFeature extends Feature
{
	public HCFAWhitespaceToRightFeature(double eps)
	{
		super(HCFAWhitespaceToRightFeature.class.getName(), new MonotonicRewardPrior(eps));
	}

	public HCFAWhitespaceToRightFeature()
	{
		super(HCFAWhitespaceToRightFeature.class.getName(),
				new MonotonicRewardPrior(1e-100));
	}

	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		// 1000 stands when no same-row token starts right of the candidate; scaled to 100, it
		// saturates to 99.
		float minWhitespace = 1000;
		for (int i = 0; i < CandidateContext.m_textBoxes.size(); i++)
		{
			// see if there's OCR in the same row
			Rectangle cand = CandidateContext.m_textBoxes.get(i).getBoundingBox()
					.rectangle();
			if (math.IntervalsIntersectionSize(cand.y, cand.y + cand.height,candBlock.getBoundingBoxUpperLeftY(),
					candBlock.getBoundingBoxLowerRightY()) > .01)
			{
				float d = cand.x - candBlock.getBoundingBoxLowerRightX();
				if (d >= 0 && d < minWhitespace)
					minWhitespace = d;
			}
		}
		
		// A gap of 32 gives 3.2. Gaps over 40 exceed 4 and become 99, so results are in 0..4 or
		// exactly 99.
		minWhitespace /= 10.0F;// scale the gap down by a factor of 10
		// saturate large gaps
		if(minWhitespace > 4)
			minWhitespace = 99;
		return minWhitespace;		
	}

	@Override
	public double defaultValue()
	{
		// Matches the saturated value, so a missing candidate counts as standing well apart on the
		// right.
		return 99;
	}
}
