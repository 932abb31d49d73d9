package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicRewardPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

/** how much does the candidate stand out from the given tokens to the left */
public class HCFAWhitespaceToLeftFeature extends Feature
{
	public HCFAWhitespaceToLeftFeature(double eps)
	{
		super(HCFAWhitespaceToLeftFeature.class.getName(),
				new MonotonicRewardPrior(eps));
	}

	public HCFAWhitespaceToLeftFeature()
	{
		super(HCFAWhitespaceToLeftFeature.class.getName(),
				new MonotonicRewardPrior(1e-100));
	}

	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		// 1000 stands when no same-row token ends left of the candidate; after scaling it becomes
		// 100 and then saturates to 99.
		float nearestWhitespace = 1000;
		for (int i = 0; i < CandidateContext.m_textBoxes.size(); i++)
		{
			// see if there's OCR in the same row
			Rectangle cand = CandidateContext.m_textBoxes.get(i).getBoundingBox()
					.rectangle();
			if (math.IntervalsIntersectionSize(cand.y, cand.y + cand.height,
					candBlock.getBoundingBoxUpperLeftY() , candBlock.getBoundingBoxLowerRightY()) > .01)
			{
				// Only tokens ending at or before the candidate's left edge count; overlapping
				// tokens give a negative d.
				float d = candBlock.getBoundingBoxUpperLeftX() - (cand.x + cand.width);
				if (d >= 0 && d < nearestWhitespace)
					nearestWhitespace = d;
			}
		}
		// A gap of 25 gives 2.5. Above 4 (gaps over 40) the value jumps to 99, so results are
		// either in 0..4 or exactly 99.
		nearestWhitespace /= 10;// scale the gap down by a factor of 10
		
		// saturate large gaps
		if (nearestWhitespace > 4)
			nearestWhitespace = 99;
		return nearestWhitespace;		
	}

	@Override
	public double defaultValue()
	{
		// Matches the saturated value, so a missing candidate counts as standing well apart on the
		// left.
		return 99;
	}
}
