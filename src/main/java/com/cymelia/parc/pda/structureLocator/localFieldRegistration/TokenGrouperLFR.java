/*
 * Builds the candidate groups for one reference block from the target page's tokens. It looks
 * inside a window around the reference block's coordinates, splits the tokens into lines, and
 * tries every contiguous run of in-window tokens on each line. It drops runs that are too wide or
 * that fail three feature thresholds against the reference block. The result is never empty,
 * because a placeholder token stands in when nothing passes.
 */
package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IGrouper;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextObject;

import java.awt.Rectangle;
import java.util.ArrayList;

public class TokenGrouperLFR implements IGrouper<ITextField> {

	private Context m_ReferenceContext;
	private Context m_TargetContext;
	
	public TokenGrouperLFR(Context refContext, Context TargetContext)
	{
		m_ReferenceContext = refContext;
		m_TargetContext = TargetContext;
	}
	
	public ArrayList<ITextField> getCandidateGroups(ITextField reference, ArrayList<ITextField> componentBlocks) 
	{
		//compute the largest width
		float LargestWidthRelative = 2.0f*(reference.getBoundingBox().getWidth() / m_ReferenceContext.m_averageTextHeight);
		if(LargestWidthRelative < 4.0f) LargestWidthRelative = 4.0f;
		float LargestTargetWidth = LargestWidthRelative * m_TargetContext.m_averageTextHeight;
		
		ArrayList<ITextField> regions = new ArrayList<ITextField>();
		// The reference coordinates are used directly in target space, widened by 10 target text
		// heights left and right and 4 above and below; a height of 12 gives ±120 and ±48.
		float xFrom = reference.getBoundingBoxUpperLeftX() - 10.0f*m_TargetContext.m_averageTextHeight; 
		float xTo = reference.getBoundingBoxLowerRightX() + 10.0f*m_TargetContext.m_averageTextHeight;
		
		float yFrom = reference.getBoundingBoxUpperLeftY() - 4.0f*m_TargetContext.m_averageTextHeight; 
		float yTo = reference.getBoundingBoxLowerRightY() + 4.0f*m_TargetContext.m_averageTextHeight;
		
		// Compute the reference features ONCE. The model is used to score individual block features
		FieldModelLFR osfm = new FieldModelLFR(reference, m_ReferenceContext, null);
		double[] RefBlockFeatures = osfm.ComputeFeatures(reference, m_ReferenceContext);
		
		ArrayList<ArrayList<ITextField>> lines = TableParsingUtils.tokensToLines(componentBlocks, m_TargetContext.m_averageTextHeight);
		for(int iLine = 0; iLine < lines.size(); iLine ++)
		{
			ArrayList<ITextField> line = lines.get(iLine);
			// Only the line's first token is tested, and it must strictly overlap the vertical
			// window.
			if (line.get(0).getBoundingBoxLowerRightY() <= yFrom || line.get(0).getBoundingBoxUpperLeftY() >= yTo)
				continue;
			
			// First in range
			int iFirstToken = 0;
			for(; iFirstToken < line.size(); iFirstToken ++)
			{
				if(line.get(iFirstToken).getBoundingBox().getBoundingBoxUpperLeftX() >= xFrom)
					break;
			}
			if(iFirstToken == line.size())
				continue;

			//Find the last token
			ArrayList<ITextField> AllTokens = new ArrayList<ITextField>();
			int iLastToken = iFirstToken;
			// Tokens are collected from the first in-window one until a token ends past xTo;
			// anything after that token is dropped, even if it lies in range.
			for(; iLastToken < line.size(); iLastToken ++) {
				if (line.get(iLastToken).getBoundingBox().getBoundingBoxLowerRightX() > xTo)
					break;
				AllTokens.add(line.get(iLastToken));
			}
			
			// Every contiguous run is tried, so a line with 4 in-window tokens yields up to 4·5/2
			// = 10 groups.
			for(int iFrom = 0; iFrom < AllTokens.size(); iFrom ++)
			{
				for(int iTo = iFrom; iTo < AllTokens.size(); iTo ++)
				{
					ArrayList<ITextField> CurrTokens = new ArrayList<ITextField>();
					
					Rectangle rect = null;
					for(int i = iFrom; i <= iTo; i ++)
					{
						ITextField CurrToken = AllTokens.get(i);
						CurrTokens.add(CurrToken);
						
						// The group's rectangle is the union of its tokens' boxes.
						if(rect == null)
							rect = new Rectangle(CurrToken.getBoundingBox().rectangle());
						else
							rect.add(CurrToken.getBoundingBox().rectangle());
					}
					
					if(rect.getWidth() > LargestTargetWidth)
						continue;
					
					String str = TableParsingUtils.textObjectsToText(CurrTokens, m_TargetContext.m_averageTextHeight);
					
					TextObject CandBlock = new TextObject(str, new BoundingBox(rect));
					
					// In each filter below, a candidate is dropped only when both conditions hold.
					// A feature 15 value of 35 is dropped against a reference of 20 but kept
					// against 40.
					double[] CandBlockFeatures = osfm.ComputeFeatures(CandBlock, m_TargetContext);

					//Feature 15: below 30 or not above the reference value
					if(CandBlockFeatures[15] >= 30.0 && RefBlockFeatures[15] < CandBlockFeatures[15])
						continue;

					//Feature 16: below 12 or not above the reference value
					if(CandBlockFeatures[16] >= 12.0 && RefBlockFeatures[16] < CandBlockFeatures[16])
						continue;

					//Feature 10: above 15 or not below the reference value
					if(CandBlockFeatures[10] <= 15.0 && RefBlockFeatures[10] > CandBlockFeatures[10])
						continue;

					regions.add(CandBlock);
				}	
			}
		}
		
		if(regions.isEmpty())
		{
			// The placeholder keeps every reference block with at least one candidate for the
			// optimizer.
			regions.add(new EmptyPlaceholderToken());
		}
		
		return regions;
	}
}
