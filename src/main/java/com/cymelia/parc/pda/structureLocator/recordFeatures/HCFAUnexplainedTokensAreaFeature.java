package com.cymelia.parc.pda.structureLocator.recordFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;
import java.util.ArrayList;

public class HCFAUnexplainedTokensAreaFeature extends Feature{

	/**
	 * class HCFAUnexplainedTokensAreaFeature
	 * 
	 * penalizes candidates by the area of the text boxes in the candidate context that are not
	 * covered by any of the candidate blocks
	 */
	
	public HCFAUnexplainedTokensAreaFeature(double eps)
	{
		super(HCFAUnexplainedTokensAreaFeature.class.getName(), new MonotonicPenaltyPrior(eps));
	}
	
	public HCFAUnexplainedTokensAreaFeature()
	{
		super(HCFAUnexplainedTokensAreaFeature.class.getName(), new MonotonicPenaltyPrior());
	}
	
	public double computeForNonempty( ITextField[] refBlocks, ITextField[] candBlocks, Context ReferenceContext,
			Context CandidateContext )
	{
		
		// candidate block boxes, grown by a third of the average text height
		ArrayList<Rectangle> InTokens = new ArrayList<Rectangle>();
		for(int i=0; i<candBlocks.length; i++)
			if(! (candBlocks[i] instanceof EmptyPlaceholderToken ))
			{
				// The copy keeps grow() from changing the block's own bounding box. With an
				// average height of 12, each side grows by 4.
				Rectangle curr = new Rectangle(candBlocks[i].getBoundingBox().rectangle());
				curr.grow(java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f), 
					java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f));
				InTokens.add(curr);
			}
		float UnexplainedTokensArea = 0.0f;
		// Every text box in the candidate context is checked, not just those near the candidate.
		for(int i=0; i<CandidateContext.m_textBoxes.size(); i++)
		{
			// ignore boxes that are small compared to the average text height
			Rectangle curr = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle();
			// With an average height of 12, a box is skipped if it is under 6 high, or under 9
			// high and under 6 wide.
			if( (curr.height < CandidateContext.m_averageTextHeight/2.0f) ||
				(curr.height < 3.0f*CandidateContext.m_averageTextHeight/4.0f && curr.width < CandidateContext.m_averageTextHeight/2.0f)
				)
				continue;
			boolean bIn =false;
			// Only a box that lies fully inside one grown block counts as explained.
			for(int j = 0; j < InTokens.size(); j++)
				if(InTokens.get(j).contains(curr))
				{
					bIn = true;
					break;
				}
			if( ! bIn )
				UnexplainedTokensArea+=(float)(curr.height*curr.width);
		}
		
		// The result is scaled by the squared average height. One unexplained 24x12 box with a
		// height of 12 gives 5*288/144 = 10.
		return( 5.0f*UnexplainedTokensArea/(CandidateContext.m_averageTextHeight*CandidateContext.m_averageTextHeight) );
	}

}
