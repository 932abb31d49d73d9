/*
 * Sums the area of candidate-context text boxes that lie inside a search band but inside no padded
 * candidate block, normalised by the squared average text height. The band spans the candidate
 * blocks vertically and the reference blocks horizontally, each union padded by a third of the
 * average text height.
 */
package com.cymelia.parc.pda.structureLocator.recordFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;
import java.util.ArrayList;

public class UnexplainedTokensAreaFeature extends Feature {

	/**
	 * class UnexplainedTokensAreaFeature
	 * 
	 * penalizes candidates by the area of the text boxes inside the candidate's vertical span
	 * (with the reference's horizontal extent) that are not covered by any of the candidate blocks
	 */
	
	public UnexplainedTokensAreaFeature(double eps)
	{
		super(UnexplainedTokensAreaFeature.class.getName(), new MonotonicPenaltyPrior(eps));
	}
	
	public UnexplainedTokensAreaFeature()
	{
		super(UnexplainedTokensAreaFeature.class.getName(), new MonotonicPenaltyPrior());
	}
	
	public double computeForNonempty( ITextField[] refBlocks, ITextField[] candBlocks, Context ReferenceContext,
			Context CandidateContext )
	{
		// get the reference & candidate bboxes
		Rectangle refBbox = null;
		Rectangle candBbox = null;
		for(int i=0; i<refBlocks.length; i++)
			if(! (refBlocks[i] instanceof EmptyPlaceholderToken))
			{
				refBbox = new Rectangle(refBlocks[i].getBoundingBox().rectangle());
				break;
			}
		for(int i=0; i<candBlocks.length; i++)
			if(! (candBlocks[i] instanceof EmptyPlaceholderToken))
			{
				candBbox = new Rectangle(candBlocks[i].getBoundingBox().rectangle());
				break;
			}
		ArrayList<Rectangle> candRectangles = new ArrayList<Rectangle>();
		// refBlocks is indexed with the same i, so it must be at least as long as candBlocks.
		for(int i=0; i<candBlocks.length; i++)
		{
			if(! (refBlocks[i] instanceof EmptyPlaceholderToken ))
				refBbox.add(refBlocks[i].getBoundingBox().rectangle());
			if(! (candBlocks[i] instanceof EmptyPlaceholderToken ))
			{
				candBbox.add(candBlocks[i].getBoundingBox().rectangle());
				Rectangle curr = new Rectangle(candBlocks[i].getBoundingBox().rectangle());
				// With an average text height of 12 each side grows by round(4.0) = 4, widening
				// and heightening a box by 8.
				curr.grow(java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f), 
					java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f));
				candRectangles.add(curr);
			}
		}
		candBbox.grow(java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f), 
				java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f));
		refBbox.grow(java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f), 
				java.lang.Math.round(CandidateContext.m_averageTextHeight/3.0f));
		// Only the candidate's vertical span is kept; the horizontal span becomes the reference's.
		candBbox.x = refBbox.x;
		candBbox.width = refBbox.width;
		
		float UnexplainedTokensArea = 0.0f;
		for(int i=0; i<CandidateContext.m_textBoxes.size(); i++)
		{
			Rectangle curr = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle();
			// A box counts only if it lies wholly inside the band and, below, wholly inside no
			// padded candidate block.
			if( candBbox.contains(curr))
			{
				boolean bIn =false;
				for(int j = 0; j < candRectangles.size(); j++)
					if(candRectangles.get(j).contains(curr))
					{
						bIn = true;
						break;
					}
				if( ! bIn )
					UnexplainedTokensArea+=(float)(curr.height*curr.width);
			}
		}
		
		// For example, 288 square units of unexplained text at average height 12 gives 288 / 144 =
		// 2.0.
		return( UnexplainedTokensArea/(CandidateContext.m_averageTextHeight*CandidateContext.m_averageTextHeight) );
	}

}
