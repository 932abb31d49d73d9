package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;

/**
 * Text label functional role. Sample attributes: boundingbox representing the
 * text; and the actual text
 */

public class TextIndicatorFunctionalRole extends BaseFunctionalRole {

	public TextIndicatorFunctionalRole(IFieldModel owning_field_model) {
		super(owning_field_model);
		// Type code 2 tells this role apart from the other functional roles;
		// TextValueFunctionalRole uses 5.
		m_this_functional_role_type = 2;
	}

	/**
	 * Return an exact copy of this object. Especially with regard to
	 * functional-role specific variables.
	 * 
	 * @param new_owning_field_model
	 * @return exact copy of this object
	 */
	public TextIndicatorFunctionalRole clone(IFieldModel new_owning_field_model) {
		// Copies the bounding boxes, the text pattern and the name. The pattern must be
		// non-null, since new String(null) throws NullPointerException.
		TextIndicatorFunctionalRole tifr_clone = new TextIndicatorFunctionalRole(
				new_owning_field_model);
		if(getBBox() != null) {
			tifr_clone.setBoundingBox(new BoundingBox(getBBox()));
		}
		if(getFieldRegionBBox() != null) {
			tifr_clone.setFieldRegionBBox(new BoundingBox(getFieldRegionBBox()));
		}
		// add the subclass variables/settings
		tifr_clone.setTextPattern(new String(getTextPattern()));
		tifr_clone.setFRName(getFRName());

		return tifr_clone;
	}// end clone

	/**
	 * Common variables are copied first; the bounding boxes are then replaced by translated and
	 * scaled ones.
	 */
	public TextIndicatorFunctionalRole createTranslatedAndScaledCopyOfSelf(
			IFieldModel owning_ifield_model, Point translation, double dpi,
			double scaling_factor) {
		// define and instantiate new one to be passed back
		TextIndicatorFunctionalRole tifr_copy = new TextIndicatorFunctionalRole(
				owning_ifield_model);
		// superclass copy
		copyCommonVariables(this, tifr_copy);
		// subclass copy
		tifr_copy.setTextPattern(new String(getTextPattern()));

		// Translate and scale all the bounding boxes
		createTranslatedAndScaledBBoxes(this, tifr_copy, translation, dpi,
				scaling_factor);

		return tifr_copy;
	}// end createTranslatedAndScaledCopyOfSelf

	public String getTextPattern() {
		return m_text_pattern;
	}

	public void setTextPattern(String text_pattern) {
		m_text_pattern = text_pattern;
	}

	public String m_text_pattern = "";

}
