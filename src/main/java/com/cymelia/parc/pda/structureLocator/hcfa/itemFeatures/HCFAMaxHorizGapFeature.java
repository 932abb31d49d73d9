/*
 * Scores how far apart consecutive tokens sit on the lines of a candidate field. Tokens near the
 * candidate box are gathered from the candidate context and grouped into lines. The widest gap
 * between neighbouring tokens then becomes a coarse value for a monotonic penalty prior.
 */
package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

/**
 * A feature whose large values indicate that a candidate field contains
 * exceptionally large horizontal gaps between consecutive tokens of a line.
 */
public class HCFAMaxHorizGapFeature extends Feature
{
	public HCFAMaxHorizGapFeature(double eps)
	{
		super(HCFAMaxHorizGapFeature.class.getName(),
				new MonotonicPenaltyPrior(eps));
	}

	public HCFAMaxHorizGapFeature()
	{
		super(HCFAMaxHorizGapFeature.class.getName(), new MonotonicPenaltyPrior());
	}
	
	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		// prepare lines and their features
		ArrayList<ITextField> TokensInCurrBox = TableParsingUtils.tokensInBbox(
				candBlock.getBoundingBox(), CandidateContext.m_textBoxes,
				CandidateContext.m_averageTextHeight / 2);
		ArrayList<ArrayList<ITextField>> TokenLines = TableParsingUtils.tokensToLines(
				TokensInCurrBox, CandidateContext.m_averageTextHeight);
		
		// Starting at 0 means overlapping neighbours (negative gaps), single-token lines and an
		// empty box all leave the result at 0.
		double MaxHorizGap = 0;
		for(int iLine = 0;iLine < TokenLines.size();iLine++)
		{
			for (int i = 0; i < TokenLines.get(iLine).size()-1; i++)
			{
				double gap = TokenLines.get(iLine).get(i+1).getBoundingBox().getBoundingBoxUpperLeftX() -
					TokenLines.get(iLine).get(i).getBoundingBox().getBoundingBoxLowerRightX();
				if (gap > MaxHorizGap)
					MaxHorizGap = gap;
			}
		}
		
		// Buckets the gap in steps of 5 units, e.g. a widest gap of 23 gives floor(4.6) = 4.
		return Math.floor(MaxHorizGap/5);		
	}
}
