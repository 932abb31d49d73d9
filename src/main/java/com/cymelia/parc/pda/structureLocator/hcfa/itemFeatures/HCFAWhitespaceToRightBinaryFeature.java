/*
 * Returns 1 when at least 15 units of empty space separate the candidate's right edge from the
 * nearest same-row box, else 0, as input to a trivial prior.
 */
package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

public class HCFAWhitespaceToRightBinaryFeature extends Feature
{
	public HCFAWhitespaceToRightBinaryFeature(double eps)
	{
		super(HCFAWhitespaceToRightBinaryFeature.class.getName(),
				new TrivialPrior(eps));
	}

	public HCFAWhitespaceToRightBinaryFeature()
	{
		super(HCFAWhitespaceToRightBinaryFeature.class.getName(),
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
				// Gap from the candidate's right edge to this box's left edge; boxes starting left
				// of that edge give negative gaps and are ignored.
				float d = cand.x - candBlock.getBoundingBoxLowerRightX();
				if (d >= 0 && d < nearestWhitespace)
					nearestWhitespace = d;
			}
		}
		if (nearestWhitespace >= 15)
			return 1;
		return 0;
	}

	@Override
	public double defaultValue()
	{
		// Matches the no-neighbour result of computeForNonempty, where the 1000 start value passes
		// the 15 threshold.
		return 1;
	}
}
