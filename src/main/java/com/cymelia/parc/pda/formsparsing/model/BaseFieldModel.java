/*
 * Shared base for the field models of a page. It holds the field's name, an optional standard name
 * and rule, its functional roles, its owning page and its bounding box. The IBoundingBox methods
 * forward straight to that box, so they need it set through setBoundingBox first. Static helpers
 * find field models by name, order them by name, make translated and scaled copies, and set view
 * character heights. drawSelf hands the box to a graphics viewer.
 */
package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public abstract class BaseFieldModel extends PPDRoot implements IFieldModel,
		IBoundingBox {

	/**
	 * Starts with an empty role list, while the bounding box and the standard name and rule stay
	 * null until set.
	 */
	public BaseFieldModel(PageModel owning_page_model, String field_name) {
		m_owning_page_model = owning_page_model;
		m_field_name = field_name;
		m_functional_roles = new ArrayList<IFunctionalRole>();
	}

	public PageModel getOwningPageModel() {
		return m_owning_page_model;
	}

	public String getFieldName() {
		return m_field_name;
	}

	public void setFieldName(String new_name) {
		m_field_name = new_name;
	}

	public String getStandardFieldName() {
		return m_standard_field_name;
	}

	public void setStandardFieldName(String new_name) {
		m_standard_field_name = new_name;
	}

	public String getStandardFieldRule() {
		return m_standard_field_rule;
	}

	public void setStandardFieldRule(String rule_string) {
		m_standard_field_rule = rule_string;
	}

	public boolean getMaybeOkToIgnore() {
		return m_maybe_ok_to_ignore;
	}

	public void setMaybeOkToIgnore(boolean val) {
		m_maybe_ok_to_ignore = val;
	}

	/**
	 * getRoles and getFunctionalRoles return the same live list, so adding to it changes this
	 * model's roles.
	 */
	public ArrayList<IFunctionalRole> getRoles() {
		return m_functional_roles;
	}
	
	public ArrayList<IFunctionalRole> getFunctionalRoles() {
		return m_functional_roles;
	}


	/**
	 * Prints one debug line. The rule text carries the ")" that closes the "(Standard name:" text,
	 * and without a standard name both parts stay empty.
	 */
	public void describe() {
		String standard_name_string = "";
		String standard_field_rule_string = "";
		String bbox_string;
		if (m_bbox != null) {
			bbox_string = m_bbox.toString() + ": " + m_bbox.describeString();
		} else {
			bbox_string = "(no bounding box)";
		}
		if (m_standard_field_name != null) {
			standard_name_string = " (Standard name: " + m_standard_field_name;
		}
		if (m_standard_field_rule != null) {
			standard_field_rule_string = " rule: " + m_standard_field_rule + ")";
		} else if (m_standard_field_name != null) {
			standard_field_rule_string = ")";
		} else {
			standard_field_rule_string = "";
		}
		DebugOutput.println(toString() + " " + m_field_name + " standard_name: "
				+ standard_name_string + " standard_rule: "
				+ standard_field_rule_string + " " + bbox_string);
	}

	//*********
	// UTILITY METHODS
	public static IFieldModel getFieldModelWithName(
			ArrayList<IFieldModel> ifield_models, String target_ifm_name) {
		// Linear scan that returns the first model whose name equals the target, or null when none
		// does. Each model in the list must have a non-null name for equals to be called on it.
		Iterator<IFieldModel> ifm_iterator = ifield_models.iterator();
		while (ifm_iterator.hasNext()) {
			IFieldModel ifm = ifm_iterator.next();
			if (ifm.getFieldName().equals(target_ifm_name)) {
				return ifm;
			}
		}
		return null;
	}

	public static IFieldModel getFieldModelWithName(
			ArrayList<IFieldModel> ifield_models, String[] target_ifm_name_list) {
		// The outer loop runs over the models, so the first model matching any listed name wins,
		// not the first name in the list. For example, models [B, A] searched with names {A, B}
		// return B.
		Iterator<IFieldModel> ifm_iterator = ifield_models.iterator();
		while (ifm_iterator.hasNext()) {
			IFieldModel ifm = ifm_iterator.next();
			for (int name_list_i = 0; name_list_i < target_ifm_name_list.length; name_list_i++) {
				String target_ifm_name = target_ifm_name_list[name_list_i];
				if (ifm.getFieldName().equals(target_ifm_name)) {
					return ifm;
				}
			}
		}
		return null;
	}

	public static FieldModelNameComparator ms_field_model_name_comparator = new FieldModelNameComparator();

	/**
	 * Raw Comparator that orders models by field name. A non-model, or a null name, compares as
	 * equal (0) after a debug message instead of throwing.
	 */
	public static class FieldModelNameComparator implements Comparator {
		public FieldModelNameComparator() {
			super();
		}

		public int compare(Object o1, Object o2) {
			if (!(o1 instanceof IFieldModel)) {
				DebugOutput.println("problem in BaseFieldModel.FieldModelNameComparator: o1 "
						+ o1.toString() + " is not an IFieldModel");
				return 0;
			}
			if (!(o2 instanceof IFieldModel)) {
				DebugOutput.println("problem in BaseFieldModel.FieldModelNameComparator: o2 "
						+ o2.toString() + " is not an IFieldModel");
				return 0;
			}
			IFieldModel ifm1 = (IFieldModel) o1;
			IFieldModel ifm2 = (IFieldModel) o2;
			String name1 = ifm1.getFieldName();
			String name2 = ifm2.getFieldName();
			if (name1 == null) {
				DebugOutput.println("problem in BaseFieldModel.FieldModelNameComparator: o1 "
						+ o1.toString() + " has null name");
				return 0;
			} else if (name2 == null) {
				DebugOutput.println("problem in BaseFieldModel.FieldModelNameComparator: o1 "
						+ o2.toString() + " has null name");
				return 0;
			}
			return name1.compareTo(name2);
		}
	}

	/**
	 * Builds a new list in the same order. Each element is whatever that model's own copy method
	 * returns, which in this base class is null after a debug message.
	 */
	public static ArrayList<IFieldModel> createTranslatedAndScaledFieldModels(
			ArrayList<IFieldModel> from_ifms, Point translation, double dpi,
			double scaling_factor) {
		ArrayList<IFieldModel> new_ifms = new ArrayList<IFieldModel>();
		Iterator<IFieldModel> ifm_iterator = from_ifms.iterator();
		while (ifm_iterator.hasNext()) {
			IFieldModel ifm = ifm_iterator.next();
			IFieldModel new_ifm = ifm.createTranslatedAndScaledCopyOfSelf(
					translation, dpi, scaling_factor);
			new_ifms.add(new_ifm);
		}
		return new_ifms;
	}

	/**
	 * Subclasses override this, and the base version only logs and returns null.
	 */
	public IFieldModel createTranslatedAndScaledCopyOfSelf(Point translation,
			double dpi, double scaling_factor) {
		DebugOutput.println("createTranslatedAndScaledCopyOfSelf not implemented for "
				+ this.toString());
		return null;
	}

	/**
	 * Measures from the given point to the box center with Geometry.twoPointDistance, so m_bbox
	 * must be set.
	 */
	public float distanceTo(float i_x, float i_y) {
		Point bbox_center = getBBox().getCenter();
		float dist = Geometry.twoPointDistance(i_x, i_y, bbox_center.getXf(),
				bbox_center.getYf());
		return dist;
	}

	//**********************
	// From IBoundingBox
	public float getBoundingBoxUpperLeftX() {
		return m_bbox.getBoundingBoxUpperLeftX();
	}

	public float getBoundingBoxUpperLeftY() {
		return m_bbox.getBoundingBoxUpperLeftY();
	}

	public float getBoundingBoxLowerRightX() {
		return m_bbox.getBoundingBoxLowerRightX();
	}

	public float getBoundingBoxLowerRightY() {
		return m_bbox.getBoundingBoxLowerRightY();
	}

	/**
	 * getUL_X and the other short names read the same corners as the long getters above.
	 */
	public float getUL_X() {
		return m_bbox.getBoundingBoxUpperLeftX();
	}

	public float getUL_Y() {
		return m_bbox.getBoundingBoxUpperLeftY();
	}

	public float getLR_X() {
		return m_bbox.getBoundingBoxLowerRightX();
	}

	public float getLR_Y() {
		return m_bbox.getBoundingBoxLowerRightY();
	}

	public void setBoundingBoxUpperLeftX(float f_x) {
		m_bbox.setBoundingBoxUpperLeftX(f_x);
	}

	public void setBoundingBoxUpperLeftY(float f_y) {
		m_bbox.setBoundingBoxUpperLeftY(f_y);
	}

	public void setBoundingBoxLowerRightX(float f_x) {
		m_bbox.setBoundingBoxLowerRightX(f_x);
	}

	public void setBoundingBoxLowerRightY(float f_y) {
		m_bbox.setBoundingBoxLowerRightY(f_y);
	}

	public BoundingBox getBoundingBox() {
		return m_bbox;
	}

	public BoundingBox getBBox() {
		return m_bbox;
	}

	/**
	 * Stores the reference it is given, so the setters here later change that same box object.
	 */
	public void setBoundingBox(BoundingBox bbox) {
		m_bbox = bbox;
	}

	public boolean bboxIsValid() {
		return m_bbox.bboxIsValid();
	}

	public boolean getIsValid() {
		return m_bbox.getIsValid();
	}

	public void setIsValid(boolean val) {
		m_bbox.setIsValid(val);
	}
	

	public boolean containsPoint(float x, float y) {
		return m_bbox.containsPoint(x, y);
	}
	

	public boolean containsPoint(Point point) {
		return m_bbox.containsPoint(point);
	}
	//****************
	
	
	
	
	public void setViewCharHeight(int val) {
	}

	/**
	 * Casts each entry to BaseFieldModel, so the list must hold only such models. The base
	 * setViewCharHeight does nothing, which leaves the effect to subclasses.
	 */
	public static void setDataFieldsViewCharHeights(
			ArrayList<IFieldModel> ifield_model_list, int new_char_height) {
		Iterator<IFieldModel> ifm_iterator = ifield_model_list.iterator();
		while (ifm_iterator.hasNext()) {
			IFieldModel ifm = ifm_iterator.next();
			BaseFieldModel df = (BaseFieldModel) ifm;
			df.setViewCharHeight(new_char_height);
		}
	}
	
	  /**
	   * Draws only on a GraphicsViewerInternal and only when a box is set. Otherwise, and also
	   * after a ViewingException, which is only logged, it returns this unchanged.
	   */
	  public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
	        GraphicsViewerInternal gvi = null;
	        if (!(viewer instanceof GraphicsViewerInternal)) {
	        	return this;
	        }
	        gvi = (GraphicsViewerInternal) viewer;
	        gvi.getGraphics();
	        BoundingBox bbox = this.getBoundingBox();
	        if (bbox == null) {
	        	return this;
	        }
	
	        try {
	            	gvi.view(bbox, l_perspective, l_mode);
	        } catch (ViewingException e) {
	            DebugOutput.println(toString() + " DataField.drawSelf exception " + e.toString());
	        }
	        return this;
	    }


	//**********
	// Data
	public String m_field_name;
	/**
	 * These fields are public, so code elsewhere may set them directly and bypass the setters.
	 */
	public PageModel m_owning_page_model;
	public ArrayList<IFunctionalRole> m_functional_roles;
	//
	public BoundingBox m_bbox;
	//
	public String m_standard_field_name = null;
	public String m_standard_field_rule = null;
	public boolean m_maybe_ok_to_ignore = false;
}
