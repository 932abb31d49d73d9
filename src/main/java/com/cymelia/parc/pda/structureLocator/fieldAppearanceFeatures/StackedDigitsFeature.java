/*
 * Penalizes numeric text split over several lines. Tokens inside the candidate block are gathered,
 * grouped into lines and joined into one string. If that string passes
 * strings.isOnlyDigitsOrPunctuation, the score is 10 per line, otherwise 0. A
 * MonotonicPenaltyPrior weighs the result.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import LorroNo.strings;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class StackedDigitsFeature extends Feature{

	public StackedDigitsFeature(double eps){
		super(StackedDigitsFeature.class.getName(), new MonotonicPenaltyPrior(eps));
	}

	public StackedDigitsFeature() {
		super(StackedDigitsFeature.class.getName(), new MonotonicPenaltyPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		/** penalizes numeric blocks spread over several lines */
		ArrayList<ITextField> TokensInCurrBox = TableParsingUtils.tokensInBbox(candBlock.getBoundingBox(),CandidateContext.m_textBoxes,CandidateContext.m_averageTextHeight/2);
		ArrayList<ArrayList<ITextField>> TokenLines = TableParsingUtils.tokensToLines(TokensInCurrBox,CandidateContext.m_averageTextHeight);
		// The line count and the joined text come from the same token list. Example: digits spread
		// over three lines score 30, while any letter in the text drops the score to 0.
		String text = TableParsingUtils.textObjectsToText(TokensInCurrBox, CandidateContext.m_averageTextHeight);
		/** nonzero only if the text consists of digits */
		if(strings.isOnlyDigitsOrPunctuation(text))
			return (10*TokenLines.size());
		else
			return 0;
	}
	
	/**
	 * An empty placeholder scores 10, the same as a single line of digits.
	 */
	@Override
	public double defaultValue() { return 10; }
}
