/*
 * Rewards blank space below a candidate block. Every text box in the context that overlaps the
 * block horizontally by more than 0.01 is checked, and the smallest positive distance from the
 * block's bottom to that box's top is kept. The distance starts capped at 100 average text
 * heights. It is then expressed in text heights, multiplied by 10, and weighed with a
 * MonotonicRewardPrior.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicRewardPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

public class WhitespaceDownFeature extends Feature{

	public WhitespaceDownFeature(double eps){
		super(WhitespaceDownFeature.class.getName(), new MonotonicRewardPrior(eps));
	}

	public WhitespaceDownFeature() {
		super(WhitespaceDownFeature.class.getName(), new MonotonicRewardPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		//TODO:think of weighting rectangles with respect to their size and intersection size
		float NearestWhitespace = 100.0f * CandidateContext.m_averageTextHeight;
		for(int i=0;i<CandidateContext.m_textBoxes.size();i++){
			Rectangle cand = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle(); 
			if(math.IntervalsIntersectionSize(cand.x, cand.x+cand.width, candBlock.getBoundingBoxUpperLeftX(), candBlock.getBoundingBoxLowerRightX()) > 0.01){
				float d = cand.y-candBlock.getBoundingBoxLowerRightY();
				// Boxes that touch or overlap the block give d <= 0 and are skipped.
				if(d>0 && d<NearestWhitespace) NearestWhitespace = d; 
			}
		}
		
		NearestWhitespace /= CandidateContext.m_averageTextHeight;
		// Example: the nearest box 24 below with text height 12 gives 10*2 = 20. With nothing
		// below, the cap yields 1000.
		return 10.0f*NearestWhitespace; 
	}

	/**
	 * An empty placeholder scores 99.
	 */
	@Override
	public double defaultValue() { return 99; }
}
