/*
 * Measures the widest horizontal gap between neighbouring tokens on any one line inside a
 * candidate block, scaled by word spacing, under a MonotonicPenaltyPrior. Tokens are taken from
 * the context's text boxes within the block's bounding box, using half the average text height as
 * tolerance, and grouped into lines. Empty placeholders get the inherited default of 0.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class MaxHorizGapFeature extends Feature {


	public MaxHorizGapFeature(double eps){
		super(MaxHorizGapFeature.class.getName(), new MonotonicPenaltyPrior(eps));
	}
	
	public MaxHorizGapFeature() {
		super(MaxHorizGapFeature.class.getName(), new MonotonicPenaltyPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		
		ArrayList<ITextField> TokensInCurrBox = TableParsingUtils.tokensInBbox(candBlock.getBoundingBox(),CandidateContext.m_textBoxes,CandidateContext.m_averageTextHeight/2);
		ArrayList<ArrayList<ITextField>> TokenLines = TableParsingUtils.tokensToLines(TokensInCurrBox,CandidateContext.m_averageTextHeight);
		double MaxHorizGap = 0;
		double gap;
		for(int iLine=0;iLine<TokenLines.size();iLine++){
			// Lines with one token contribute no pair, so a block made only of one-token lines
			// scores 0. Overlapping neighbours give negative gaps, which never beat the starting
			// 0.
			for(int i=0;i<TokenLines.get(iLine).size()-1;i++){
				gap = 
					TokenLines.get(iLine).get(i+1).getBoundingBox().getBoundingBoxUpperLeftX() - 
					TokenLines.get(iLine).get(i).getBoundingBox().getBoundingBoxLowerRightX();
				if(gap>MaxHorizGap)
					MaxHorizGap = gap;
			}
		}
		// Example: a largest gap of 12 with word spacing 4 gives 5*12/4 = 15.
		return (5.0 * MaxHorizGap)/CandidateContext.m_wordSpacing;
		
	}
}
