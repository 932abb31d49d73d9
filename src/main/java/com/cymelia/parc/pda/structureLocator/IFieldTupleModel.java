package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.tokens.ITextField;

/** Class IFieldTupleModel is an interface that provides basic methods
 * that are used to compute the score (probability or certainty factor)
 * that a group of fields (each is a bounding box + text string) belong 
 * to the same "group" class.
 */
public interface IFieldTupleModel {
	/**
	 * Returns the probability or certainty factor (a number between -inf and +inf)
	 *  that the given textFields belong to the same class "group" 
	 *  in the context of the given context.  
	 */
	public double score(ITextField[] fields, Context context);

	/**
	 * Returns the different features 
	 *  relating to the group. 
	 */
	public double[] ComputeFeatures(ITextField[] fields, Context context);
	
	/**
	 * Returns a String containing: the different features 
	 *  relating to the group, as well as the score 
	 *  of the group. 
	 */
	public String scoreString(ITextField[] fields, Context context);
}
