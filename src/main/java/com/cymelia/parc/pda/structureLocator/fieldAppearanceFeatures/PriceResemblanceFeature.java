package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import LorroNo.CollectionUtils;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.PPDTextField;

import java.util.ArrayList;

/** Returns 0 if it 'looks like' a price, 1 if it is a single number without separators, 2 if it may contain
 * some recognition errors, and 99 if the string has no similarity with price (or is too short)*/
public class PriceResemblanceFeature extends Feature{

	public PriceResemblanceFeature(){
		// Fixed prior with a tiny eps. This class has no constructor that takes eps.
		super(PriceResemblanceFeature.class.getName(), new TrivialPrior(1e-100));
	}
	
	
	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		ArrayList<ITextField> TokensInCurrBox = TableParsingUtils.tokensInBbox(candBlock.getBoundingBox(),CandidateContext.m_textBoxes,CandidateContext.m_averageTextHeight/2);
		if(TokensInCurrBox.isEmpty()) return 99;
		ArrayList<ArrayList<ITextField>> tokenLines = TableParsingUtils.tokensToLines(TokensInCurrBox, CandidateContext.m_averageTextHeight);
		//assume that price is in the line with max area (assuming that price font is bigger)
		ArrayList<ITextField> line;
		if(tokenLines.size()>1){
			ArrayList<Double> textAreaPerLine = TableParsingUtils.computeTextAreaPerLine(tokenLines);
			line = tokenLines.get(CollectionUtils.iMaxElement(textAreaPerLine));
		}else{
			line = tokenLines.get(0);
		}
		String str = PPDTextField.composeStringFromITextFields(line);
		//treat '.' and ',' as group separators
		str = str.replace('.',' ');
		str = str.replace(',',' ');
		// Trimming after the replacement drops leading and trailing separators, so "12.50." splits
		// like "12 50".
		str = str.trim();
		
		//skipping first char if it is a currency sign
		if(!str.isEmpty()){
			String sFirstChar = str.substring(0, 1);
			// \p{Sc} matches any Unicode currency symbol. Only one leading sign is removed.
			if(sFirstChar.matches("\\p{Sc}"))
				str = str.substring(1).trim();
		}
		String[] tokens = str.split(" +");
		// Single token: "1250" returns 1, "12a5" returns 2, and "12" returns 99 because it is
		// shorter than 3.
		if(tokens.length==1){
			//a single token of at least 3 characters
			if(str.length()>=3) 
				if( str.matches("\\d*"))
					return 1;
				else
					return 2;
			else
				return 99;
		}
		boolean bOCRErrorsPresent = false;
		String lastToken = tokens[tokens.length-1];
		// The last group must have exactly two characters: "12,50" returns 0 and "12,5" returns
		// 99.
		if(lastToken.length()!=2) return 99;
		if(!lastToken.matches("\\d\\d"))
			bOCRErrorsPresent = true;
		// Two groups: "12.50" returns 0, and "1O.50" returns 2 because of the non-digit in the
		// first group.
		if(tokens.length==2){
			if(tokens[0].length()<1)
				return 99;
			if(!tokens[0].matches("\\d+"))
				bOCRErrorsPresent = true;
			return bOCRErrorsPresent?2:0;
		}
		
		int iToken;
		// Three or more groups are read as thousands. The first group has 1-3 characters without a
		// leading zero, and middle groups have exactly 3. "1,234.50" returns 0, "1,23,456.50"
		// returns 99, and "01,234.50" returns 2.
		if(tokens[0].length()>3) return 99;
		if(!tokens[0].matches("[1-9]\\d*"))
			bOCRErrorsPresent = true;
		for(iToken=1;iToken<tokens.length-1;iToken++){
			if(tokens[iToken].length()!=3)
				return 99;
			if(!tokens[iToken].matches("\\d\\d\\d"))
				bOCRErrorsPresent = true;
		}
		return bOCRErrorsPresent?2:0;
	}
}
