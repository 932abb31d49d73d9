package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Point;

/**
 * Used to contain unique information for an IAT image indicator functional role.
 * normally the image indicator is located to the left or above, in the field model's field region bbox
 * specifies presence of an image indicator to the left or above the field's field region
 * N.B. m_field_region_bbox is in this case the non-overlapping set of things to the left and above
 * Implements IFunctionalRole.
 */

public class IATIndicatorFunctionalRole
extends BaseFunctionalRole {

	/**
	 * Not carried over by clone or createTranslatedAndScaledCopyOfSelf; copies start with a null
	 * image.
	 */
	public Bitmap m_target_image; // saved image used to detect matching image indicators 
	
	public IATIndicatorFunctionalRole(IFieldModel owning_field_model) {
		super(owning_field_model);
		// Replaces the UNKNOWN default set by the base field initialiser.
		m_this_functional_role_type = IATIndicatorFunctionalRole.IAT_INDICATOR_FUNCTIONAL_ROLE_TYPE;
	}
	
	public IATIndicatorFunctionalRole clone(IFieldModel new_owning_field_model) {
		// Only the name is carried over. Boxes, prior, standard fields and target image stay at
		// their defaults.
		IATIndicatorFunctionalRole new_clone_iatifr = new IATIndicatorFunctionalRole(new_owning_field_model);
		new_clone_iatifr.setFRName(this.getFRName());
		return new_clone_iatifr;
	}
	
	public IATIndicatorFunctionalRole createTranslatedAndScaledCopyOfSelf(
			IFieldModel owning_ifield_model, 
			Point translation, 
			double dpi, 
			double scaling_factor) {
		IATIndicatorFunctionalRole iatifr_copy = new IATIndicatorFunctionalRole(owning_ifield_model);
		// Unlike clone, this carries the common fields and rescaled boxes to the new owner.
		copyCommonVariables(this, iatifr_copy);
		createTranslatedAndScaledBBoxes(this, iatifr_copy, translation, dpi, scaling_factor);
		return iatifr_copy;
	}	
	

	/**
	 * used to create Image templates that can be used to detect not-previously-seen files of this type.
	 * @return the saved target image
	 */
	public Bitmap getTargetImage() { return m_target_image; }
	public void setTargetImage(Bitmap target_image) { m_target_image = target_image; }
	
}
