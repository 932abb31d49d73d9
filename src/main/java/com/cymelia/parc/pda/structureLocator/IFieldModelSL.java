package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.tokens.ITextField;

/** Class IFieldModel is an interface that provides basic methods
 * that are used to compute the score (probability or certainty factor)
 * of a field (bounding box + text string) in the extraction model. 
 */
public interface IFieldModelSL {
	/**
	 * Returns the probability or certainty factor (a number between -inf and +inf)
	 *  that the given textField belongs to a particular class (for which this field model was trained)
	 *  in the context of the given context.  
	 */
	public double score(ITextField textField, Context context);
}
