package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;

/**
 * Model using functional roles for page elements to understand
 * instances and assemble data 
 * 
 */

public abstract interface IFunctionalRole
extends IBoundingBox {
	
	/**
	 * The field model this role belongs to, fixed when the role is built.
	 */
	public IFieldModel getOwningFieldModel();

	/**
	 * @return Returns abstract integer value identifying specific FunctionalRole.
	 */
	public int getFunctionalRoleType();
	
	/**
	 * @return Returns any image object localizer.
	 */
	public ImageObjectLocalizer getLocalizer();
	
	/**
	 * Sets the bounding box for this IFunctionalRole
	 * @param bbox
	 */
	public void setBoundingBox(BoundingBox bbox);
	
	/**
	 * Gets any field region bounding box.
	 * For example, this is an image when the functional role is an image template.
	 * This is where candidate image template matches are located in derived IFileRecords.
	 */
	public BoundingBox getFieldRegionBBox();
	/**
	 * Sets the field region bounding box.
	 * For example, this is an image when the functional role is an image template.
	 * This is where candidate image template matches are located in derived IFileRecords.
	 */
	public void setFieldRegionBBox(BoundingBox region_bbox);
	
	/**
	 * Returns the name for this IFunctionalRole.
	 * @return
	 */
	public String getFRName();
	public void setFRName(String new_name);
	
	public double getPriorProbRoleIsFilled();
	public void setPriorProbRoleIsFilled(double val);
	
	
	/**
	 * The copy belongs to new_ifield_model; what else it carries depends on the implementation.
	 */
	public IFunctionalRole clone(IFieldModel new_ifield_model);
	
	/**
	 * Returns a new role owned by owning_field_model; this role is left unchanged.
	 */
	public IFunctionalRole createTranslatedAndScaledCopyOfSelf(
			IFieldModel owning_field_model, 
			Point translation, 
			double dpi, 
			double scaling_factor);
	
}
