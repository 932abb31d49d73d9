/*
 * Wraps the record chosen as best match together with the appearance, pairwise, record and final
 * scores behind that choice, both as numbers and as display strings. It can describe the match as
 * text, outline and number its fields on a color image, compute the rectangle covering its fields,
 * and shift the record vertically.
 */
package com.cymelia.parc.pda.structureLocator;

import AlriNex.CColor;
import AlriNex.CColorImage;
import AlriNex.TextToImageConverter;

import LorroNo.CMatrix;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;

import java.awt.Color;
import java.awt.Rectangle;

public class RecordMatch extends PPDRoot {
	private static final long serialVersionUID = 8491351779191834603L;
	private Record m_bestMatch;
	public String [] m_appearanceScores;
	public double m_totalAppearanceScore;
	public String m_pairwiseScoreString;
	public String m_sTupleScore;
	public double m_FinalScore;
	public double m_NormalizedFinalScore;
	public String m_NormalizedFinalScoreString;

	public RecordMatch(Record bestMatch, String[] appearanceScores, double totalAppearanceScore,
			String pairwiseScoreString, String recordScoreString, double finalScore, double NormalizedFinalScore, String NormalizedFinalScoreString) {
		m_bestMatch = bestMatch;
		m_appearanceScores = appearanceScores;
		m_totalAppearanceScore = totalAppearanceScore;
		m_pairwiseScoreString = pairwiseScoreString;
		// The record score string is stored as m_sTupleScore.
		m_sTupleScore = recordScoreString;
		m_FinalScore = finalScore;
		m_NormalizedFinalScore=NormalizedFinalScore;
		m_NormalizedFinalScoreString=NormalizedFinalScoreString;
	}

	public Record matchingRecord() {return m_bestMatch;}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Writes one line per field with its index and text, then the covering area.
		for (int i = 0; i < m_bestMatch.nFields(); ++i) {
			sb.append("Block ").append(i).append(": \"").append(m_bestMatch.field(i).getText()).append("\" ");
			sb.append("\n");
		}
		sb.append("area: ").append(area()).append("\n");
		return sb.toString();
	}
	
	public void annotateImage(CColorImage OrigImg, CColor clr) {
		for (int i = 0; i < m_bestMatch.nFields(); ++i) {
			// Null fields are skipped, so no outline or label is drawn for them.
			if (m_bestMatch.field(i) == null)
				continue;
			Rectangle rect = m_bestMatch.field(i).getBoundingBox().rectangle();
			OrigImg.DrawRectangle(rect.y, rect.y+rect.height, rect.x, rect.x+rect.width,clr,5);
			// Labels the field with its one-based index in blue, placed 5 below the top edge
			// starting at the box's horizontal middle.
			OrigImg.PutSub(rect.y+5, rect.x + rect.width/2, (CMatrix) TextToImageConverter.string2imageColor(Integer.toString(i + 1) , 36, Color.blue)); 
		}
	}

	public Rectangle area() {		
		Rectangle curr=null;
		
		// start from the first non-placeholder item so that an empty item (placeholder)
		// does not affect the result of rect.add
		for (int i=0; i < m_bestMatch.nFields(); ++i)
			if (!(m_bestMatch.field(i) instanceof EmptyPlaceholderToken)) {
				curr=new Rectangle(m_bestMatch.field(i).getBoundingBox().rectangle());
				break;
			}
		// With no fields, or only placeholders, there is nothing to cover, so an empty rectangle
		// at the origin is returned.
		if (curr==null)
			return new Rectangle(0,0,0,0);
		// Adding the first item again leaves the union unchanged. For example, boxes (0,0,10,10)
		// and (20,5,10,10) give (0,0,30,15).
		for (int i=0; i < m_bestMatch.nFields(); ++i){
			if (!(m_bestMatch.field(i) instanceof EmptyPlaceholderToken))
				curr.add(m_bestMatch.field(i).getBoundingBox().rectangle());
		}
		
		return curr;
	}

	/**
	 * @see Record#shiftVertically
	 */
	public void shiftVertically(int offset){
		// Moves the wrapped record's field boxes, so area() and annotateImage use the new
		// positions afterwards.
		m_bestMatch.shiftVertically(offset);
	}
	
}
