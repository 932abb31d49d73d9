/*
 * Returns 1 when a candidate has at least 15 units of empty space to its left within its own row,
 * else 0, as input to a trivial prior.
 */
package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

public class HCFAWhitespaceToLeftBinaryFeature extends Feature
{
	public HCFAWhitespaceToLeftBinaryFeature(double eps)
	{
		super(HCFAWhitespaceToLeftBinaryFeature.class.getName(),
				new TrivialPrior(eps));
	}

	public HCFAWhitespaceToLeftBinaryFeature()
	{
		super(HCFAWhitespaceToLeftBinaryFeature.class.getName(),
				new TrivialPrior(1e-100));
	}

		
	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		float nearestWhitespace = 1000;
		for (int i = 0; i < CandidateContext.m_textBoxes.size(); i++)
		{
			// see if there's OCR in the same row
			Rectangle cand = CandidateContext.m_textBoxes.get(i).getBoundingBox()
					.rectangle();
			if (math.IntervalsIntersectionSize(cand.y, cand.y + cand.height,
					candBlock.getBoundingBoxUpperLeftY() , candBlock.getBoundingBoxLowerRightY()) > .01)
			{
				// Gap from this box's right edge to the candidate's left edge; negative gaps, from
				// boxes reaching past that edge, are skipped.
				float d = candBlock.getBoundingBoxUpperLeftX() - (cand.x + cand.width);
				if (d >= 0 && d < nearestWhitespace)
					nearestWhitespace = d;
			}
		}
		// With no same-row neighbour the 1000 start value remains, giving 1; a neighbour ending at
		// 100 before a candidate starting at 112 gives 12, hence 0.
		if (nearestWhitespace >= 15)
			return 1;
		return 0;
	}

	@Override
	public double defaultValue()
	{
		return 1;
	}
}
