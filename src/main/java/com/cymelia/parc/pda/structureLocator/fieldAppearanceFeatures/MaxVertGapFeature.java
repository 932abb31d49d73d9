/*
 * Measures the tallest vertical gap between consecutive lines of tokens inside a candidate block,
 * scaled by average text height, under a MonotonicPenaltyPrior. Tokens within the block's box are
 * grouped into lines. Each line is reduced to the union of its token boxes before neighbouring
 * lines are compared, so per-token height differences do not matter.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class MaxVertGapFeature extends Feature{

	public MaxVertGapFeature(double eps){
		super(MaxVertGapFeature.class.getName(), new MonotonicPenaltyPrior(eps));
	}

	public MaxVertGapFeature() {
		super(MaxVertGapFeature.class.getName(), new MonotonicPenaltyPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		
		ArrayList<ITextField> TokensInCurrBox = TableParsingUtils.tokensInBbox(candBlock.getBoundingBox(),CandidateContext.m_textBoxes,CandidateContext.m_averageTextHeight/2);
		ArrayList<ArrayList<ITextField>> TokenLines = TableParsingUtils.tokensToLines(TokensInCurrBox,CandidateContext.m_averageTextHeight);
		double MaxVertGap = 0;
		BoundingBox ThisBox;
		BoundingBox NextBox;
		double gap;
		for(int i=0;i<TokenLines.size()-1;i++){
			ThisBox = BoundingBox.unionObjectsBoundingBoxes(TokenLines.get(i));
			NextBox = BoundingBox.unionObjectsBoundingBoxes(TokenLines.get(i+1));
			// The gap runs from the bottom of one line's union box to the top of the next.
			// Overlapping lines give negative values, which never beat the starting 0.
			gap = 
				NextBox.getBoundingBoxUpperLeftY() - 
				ThisBox.getBoundingBoxLowerRightY();
			if(gap>MaxVertGap)
				MaxVertGap = gap;
		}
		// Example: a gap of 6 with text height 12 gives 5*6/12 = 2.5.
		return (5.0 * MaxVertGap)/CandidateContext.m_averageTextHeight;
		
	}
}
