/*
 * Finds the largest empty stretch at the end of a line inside a candidate block that the next
 * line's first token could have filled, in units of average text height, under a
 * MonotonicPenaltyPrior. Tokens within the block's box are gathered and split into lines as in the
 * other gap features. Each line but the last is compared with the line after it, and the biggest
 * qualifying stretch wins.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class MaxUnfilledSpaceFeature extends Feature{

	public MaxUnfilledSpaceFeature(double eps) {
		super(MaxUnfilledSpaceFeature.class.getName(), new MonotonicPenaltyPrior(eps));
	}
	
	public MaxUnfilledSpaceFeature() {
		super(MaxUnfilledSpaceFeature.class.getName(), new MonotonicPenaltyPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		
		ArrayList<ITextField> TokensInCurrBox = TableParsingUtils.tokensInBbox(candBlock.getBoundingBox(),CandidateContext.m_textBoxes,CandidateContext.m_averageTextHeight/2);
		ArrayList<ArrayList<ITextField>> TokenLines = TableParsingUtils.tokensToLines(TokensInCurrBox,CandidateContext.m_averageTextHeight);
		
		// With zero or one line nothing could have wrapped, so the score is 0.
		if(TokenLines.size()<=1) return 0;
		
		double MaxUnfilledSpace = 0;
		for(int iLine=0;iLine<TokenLines.size()-1;iLine++){

			ArrayList<ITextField> line = TokenLines.get(iLine);
			// The space runs from the right edge of the line's last token to the right edge of the
			// block.
			double SpaceInThisLine = candBlock.getBoundingBoxLowerRightX() - line.get(line.size()-1).getBoundingBoxLowerRightX();
			double NextTokenWidth = TokenLines.get(iLine+1).get(0).getBoundingBox().getWidth();
			
			/** the space counts as unfilled only if the first token of the next line would have fit into it */
			double UnfilledSpace = 0;
			// Example: text height 10, next token width 30, space 45: 30+10 < 45, so 45 counts and
			// the result is 4.5. With a space of 35, the stretch counts as 0.
			if(NextTokenWidth + CandidateContext.m_averageTextHeight < SpaceInThisLine)
				UnfilledSpace = SpaceInThisLine;
			
			if(MaxUnfilledSpace<UnfilledSpace)
				MaxUnfilledSpace = UnfilledSpace;
		}
		
		return MaxUnfilledSpace/CandidateContext.m_averageTextHeight;
	}

}
