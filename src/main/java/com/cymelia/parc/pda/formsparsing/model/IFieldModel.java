package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;

import java.util.ArrayList;

/**
 * A template for form parsing.
 *
 * in effect, a placeholder for data found on a form of a specific type.
 * Allows form records to be compared with each other and clustered.
 */

public interface IFieldModel {
	
	public com.cymelia.parc.pda.formsparsing.model.PageModel getOwningPageModel();

	/**
	 * BaseFunctionalRole reads this to give a new role its starting name.
	 */
	public String getFieldName();
	public void setFieldName(String name);

	public String getStandardFieldName();
		
	public String getStandardFieldRule();
		
	/**
	* Returns the functional roles of this field model.
	*/
	public ArrayList<IFunctionalRole> getFunctionalRoles();

	/**
	 * Builds a copy for a new page. Roles take the same arguments, and their boxes are scaled by
	 * dpi * scaling_factor.
	 */
	public IFieldModel createTranslatedAndScaledCopyOfSelf(
			Point translation, double dpi, double scaling_factor);

	public BoundingBox getDataFieldRegionBBox();

}
