package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.tokens.ITextField;

/** Class IFieldPairModel is an interface that provides basic methods
 * that are used to compute the score (probability or certainty factor)
 * that a pair of fields (each is a bounding box + text string (!)) belong 
 * to the same "group", that is the "group" class.
 */
public interface IFieldPairModel {
	/**
	 * Returns the probability or certainty factor (a number between -inf and +inf)
	 *  that the two given textFields belong to the same class "group" 
	 *  in the context of the given context.  
	 */
	public double score(ITextField field1, ITextField field2, Context context);
	
	/** returns the part of the score that is "explainable" i.e. the 
	 * various features of the object that we know affected the score. 
	 * In addition, also returns the final score. 
	 */
	public String getScoreString(ITextField field1, ITextField field2, Context context);
}
