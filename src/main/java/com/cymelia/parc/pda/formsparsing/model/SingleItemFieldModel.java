package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

/*******************************************************************
 * SingleItemFieldModel is an instantiation of the IFieldModel
 * interface. It represents a field for which a user action resulted
 * in the creation of a single data value.
 ********************************************************************/
public class SingleItemFieldModel extends BaseFieldModel {
	/** stores the functional role that represent this field's data value */
	public IFunctionalRole m_data_value_role;

	/** stores the functional role that represents the "indicator" value for this field */
	public IFunctionalRole m_indicator_role;

	// ------------------- constructors -------------------------
	/** constructor */
	public SingleItemFieldModel(PageModel owning_page_model, String field_name) {
		super(owning_page_model, field_name);
	}

	public IFunctionalRole getDataValueFunctionalRole() {
		return m_data_value_role;
	}
	/** returns this field's data value role (it's unique)*/
	public IFunctionalRole getDataValueRole() {
		return m_data_value_role;
	}

	/**
	 * Earlier roles are not removed, so a second call leaves the previous role in
	 * m_functional_roles. A null role is added to that list too.
	 */
	public void setDataValueFunctionalRole(IFunctionalRole data_value_role) {
		m_data_value_role = data_value_role;
		m_functional_roles.add(data_value_role);
		updateBBoxAfterNewRoleAdded();
	}

	public IFunctionalRole getIndicatorFunctionalRole() {
		return m_indicator_role;
	}
	/** returns this field's indicator role (it's unique) */
	public IFunctionalRole getIndicatorRole() {
		return m_indicator_role;
	}

	/**
	 * Earlier roles are not removed, so a second call leaves the previous role in
	 * m_functional_roles.
	 */
	public void setIndicatorFunctionalRole(IFunctionalRole indicator_role) {
		m_indicator_role = indicator_role;
		m_functional_roles.add(indicator_role);
		updateBBoxAfterNewRoleAdded();
	}

  /**
   * m_bbox covers the data value and indicator region boxes. If neither is available, m_bbox is
   * left unchanged.
   */
  public void updateBBoxAfterNewRoleAdded() {
		BoundingBox data_value_field_region_bbox=null;
		BoundingBox indicator_field_region_bbox=null;

		if (m_data_value_role!=null) {
			data_value_field_region_bbox = m_data_value_role.getFieldRegionBBox();
		}
		if (m_indicator_role!=null) {
			indicator_field_region_bbox = m_indicator_role.getFieldRegionBBox();
		}

		if ((indicator_field_region_bbox!=null) && (data_value_field_region_bbox!=null)) {
			m_bbox=BoundingBox.unionBoundingBoxes(data_value_field_region_bbox, indicator_field_region_bbox);
		} else if (data_value_field_region_bbox != null) {
			m_bbox=data_value_field_region_bbox;
		} else if (indicator_field_region_bbox != null) {
			m_bbox=indicator_field_region_bbox;
		}
  }

	/** The data field region is the region occupied by the data field, that is the data value, ignoring the indicator.
		 This method returns this boundingbox. */
	public BoundingBox getDataFieldRegionBBox() {
		BoundingBox field_region_bbox;

		// Requires a data value role to be set. Unlike m_bbox, this leaves out the indicator.
		field_region_bbox=m_data_value_role.getFieldRegionBBox();
		return field_region_bbox;
	}

	/*
	 * clone() makes a clone of itself, and all of its data fields.
	 */
	public SingleItemFieldModel clone() {
		SingleItemFieldModel clone_sifm = new SingleItemFieldModel(m_owning_page_model, m_field_name);
	  IFunctionalRole fr_clone;
		if (m_data_value_role!=null) {
			fr_clone = m_data_value_role.clone(clone_sifm);
			clone_sifm.setDataValueFunctionalRole(fr_clone);
		}
		if (m_indicator_role!=null) {
			fr_clone = m_indicator_role.clone(clone_sifm);
			clone_sifm.setIndicatorFunctionalRole(fr_clone);
		}
		return clone_sifm;
	}

	public SingleItemFieldModel createTranslatedAndScaledCopyOfSelf(Point translation, double dpi, double scaling_factor) {
		SingleItemFieldModel sifm_copy = new SingleItemFieldModel(m_owning_page_model, m_field_name);
		BoundingBox bbox_copy;
		IFunctionalRole fr_copy;

		sifm_copy.setStandardFieldName(getStandardFieldName());
		sifm_copy.setStandardFieldRule(getStandardFieldRule());

		// The box is scaled by dpi times scaling_factor, e.g. 300 and 0.5 give 150. The role
		// setters below recompute m_bbox after this.
		bbox_copy=getBoundingBox().createTranslatedAndScaledCopyOfSelf(translation, dpi*scaling_factor);
		sifm_copy.setBoundingBox(bbox_copy);

		if (m_data_value_role != null) {
			fr_copy=m_data_value_role.createTranslatedAndScaledCopyOfSelf(sifm_copy, translation, dpi, scaling_factor);
			sifm_copy.setDataValueFunctionalRole(fr_copy);
		}

		if (m_indicator_role != null) {
			fr_copy=m_indicator_role.createTranslatedAndScaledCopyOfSelf(sifm_copy, translation, dpi, scaling_factor);
			sifm_copy.setIndicatorFunctionalRole(fr_copy);
		}

		return sifm_copy;
	}


 	// -------------- debug methods -----------------------
	public StringGraphicObject m_name_sgo=null;  // used to display the data field name next to the data field bbox
	public int m_view_char_height=20;
	public void setViewCharHeight(int val) { m_view_char_height=val;}

	/**
	 * Draws only on a GraphicsViewerInternal. The indicator is drawn before the data value, and a
	 * failed view is logged without stopping the rest.
	 */
	public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
    BoundingBox bbox;
		GraphicsViewerInternal gvi=null;
		if (viewer instanceof GraphicsViewerInternal) {
			gvi=(GraphicsViewerInternal)viewer;
			gvi.getGraphics();

			if (m_indicator_role!=null) {
				bbox = m_indicator_role.getFieldRegionBBox();
				try {
					if (bbox != null) gvi.view(bbox, l_perspective, l_mode);
				} catch (ViewingException e) {
					DebugOutput.println( this.toString() + " DataField.drawSelf exception "+e.toString());
				}
			}

			if (m_data_value_role!=null) {
				bbox = m_data_value_role.getFieldRegionBBox();
				if (bbox != null) {
					try {
						gvi.view(bbox, l_perspective, l_mode);
					} catch (ViewingException e) {
						DebugOutput.println( this.toString() + " DataField.drawSelf exception "+e.toString());
					}
					// The label shows the field name, placed as in the multi-item model: a label
					// 60 by 20 on a box with upper left (100, 200) goes at (130, 188).
					m_name_sgo=new StringGraphicObject(0, 0, getFieldName(), m_view_char_height);
					m_name_sgo.setCharHeight(m_view_char_height);
					m_name_sgo.setLoc(bbox.getUL_X()+m_name_sgo.getBoundingBox().getWidth()/2,
							bbox.getUL_Y()-m_name_sgo.getBoundingBox().getHeight()/2-2);
					try {
						gvi.view(m_name_sgo, l_perspective, l_mode);
					} catch (ViewingException e) {
						DebugOutput.println(this.toString() + " DataField.drawSelf exception "+e.toString());
					}
				}
			}
		}
		return this;
	}

} // end of class SingleItemFieldModel
