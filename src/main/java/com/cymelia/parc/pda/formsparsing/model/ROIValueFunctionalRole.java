package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.Point;

/********************************************************************
 * This functional role indicates that the value it's applied to is a "Region of Interest" value, not a value for this data field.
 ********************************************************************/
public class ROIValueFunctionalRole extends BaseFunctionalRole {


	public ROIValueFunctionalRole(IFieldModel owning_field_model) {
		super(owning_field_model);
		// Role-type code for this class, set after the base constructor has run.
		m_this_functional_role_type=4;
	}

  /* --------------- cloning methods ----------------------------------- */
	public ROIValueFunctionalRole clone(IFieldModel new_owning_field_model) {
		// Only the name is copied. Boxes and other role state are not, unlike
		// createTranslatedAndScaledCopyOfSelf.
		ROIValueFunctionalRole new_clone_roivfr = new ROIValueFunctionalRole(new_owning_field_model);
		new_clone_roivfr.setFRName(getFRName());
		return new_clone_roivfr;
	}

	public ROIValueFunctionalRole createTranslatedAndScaledCopyOfSelf(IFieldModel owning_ifield_model, Point translation, double dpi, double scaling_factor) {
		ROIValueFunctionalRole roivfr_copy = new ROIValueFunctionalRole(owning_ifield_model);

		BaseFunctionalRole.copyCommonVariables(this, roivfr_copy);
		// Done after the common variables are copied, so the scaled boxes take the place of any
		// boxes copied with them.
		BaseFunctionalRole.createTranslatedAndScaledBBoxes(this, roivfr_copy, translation, dpi, scaling_factor);

		return roivfr_copy;
	}

} // end of class ROIValueFunctionalRole
