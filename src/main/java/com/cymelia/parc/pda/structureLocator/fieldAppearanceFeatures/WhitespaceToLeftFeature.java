/*
 * Rewards blank space to the left of a candidate block. Every text box in the context that
 * overlaps the block vertically by more than 0.01 is checked, and the smallest positive distance
 * from that box's right edge to the block's left edge is kept. The distance starts capped at 100
 * word spacings. It is then expressed in word spacings, multiplied by 10, and weighed with a
 * MonotonicRewardPrior.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicRewardPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

public class WhitespaceToLeftFeature extends Feature{

	public WhitespaceToLeftFeature(double eps){
		super(WhitespaceToLeftFeature.class.getName(), new MonotonicRewardPrior(eps));
	}

	public WhitespaceToLeftFeature() {
		super(WhitespaceToLeftFeature.class.getName(), new MonotonicRewardPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		//TODO:think of weighting rectangles with respect to their size and intersection size
		float NearestWhitespace = 100.0f * CandidateContext.m_wordSpacing;
		for(int i=0;i<CandidateContext.m_textBoxes.size();i++){
			Rectangle cand = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle(); 
			if(math.IntervalsIntersectionSize(cand.y, cand.y+cand.height, candBlock.getBoundingBoxUpperLeftY(), candBlock.getBoundingBoxLowerRightY()) > 0.01){
				float d = candBlock.getBoundingBoxUpperLeftX() - (cand.x+cand.width); 
				// Boxes that touch or overlap the block give d <= 0 and are skipped.
				if(d>0 && d<NearestWhitespace) NearestWhitespace = d; 
			}
		}
		
		NearestWhitespace /= CandidateContext.m_wordSpacing;
		// Example: the nearest box 8 to the left with word spacing 4 gives 10*2 = 20. With nothing
		// to the left, the cap yields 1000.
		return 10.0f*NearestWhitespace; 
	}
	
	/**
	 * An empty placeholder scores 99.
	 */
	@Override
	public double defaultValue() { return 99; }
}
