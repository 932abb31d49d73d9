/*
 * Abstract base for a field model's functional roles. It holds the owning field model, a name, a
 * standard field name and rule, a prior fill probability, a localizer and two boxes: the role's
 * own box m_bbox and a separate field region box. The IBoundingBox methods all delegate to m_bbox,
 * so it must be set before they are called. A subclass such as IATIndicatorFunctionalRole sets its
 * type code in its constructor, and builds translated and scaled copies by calling
 * copyCommonVariables and then createTranslatedAndScaledBBoxes. drawSelf renders the field region
 * and the role name on a graphics viewer, and a shared comparator orders roles by name.
 */
package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Defines basic functionality and information common to all functional roles. Implements IFunctionalRole.
 */


public abstract class BaseFunctionalRole
extends PPDRoot
implements IFunctionalRole, IBoundingBox {

	/**
	 * The owning field model must be non-null, because the initial role name is read from its
	 * field name. Later renaming of the field does not change this role's name.
	 */
	public BaseFunctionalRole(IFieldModel owning_field_model) {
		m_owning_field_model = owning_field_model;
		m_fr_name = owning_field_model.getFieldName();
	}
	
	/**
	 * Prints one debug line. Each null box is replaced by a marker text, so this works before any
	 * box has been set.
	 */
	public void describe() {
		
		String bbox_string;
		if (m_bbox != null)
			bbox_string = m_bbox.toString();
		else
			bbox_string = "(m_bbox is null)";
		
		String fr_bbox_string;
		if (m_field_region_bbox != null)
			fr_bbox_string = m_field_region_bbox.toString();
		else
			fr_bbox_string = "(m_field_region_bbox is null)";
		
		DebugOutput.println(toString() +
				" name: " + m_fr_name +
				" type: " + m_this_functional_role_type +
				" bbox: " + bbox_string +
				" field_region_bbox: " + fr_bbox_string
		);

	}
	
	public BaseFunctionalRole clone(IFieldModel new_owning_ifm) {
		// can't clone this outside the context of subclass;
		// placeholder
		return null;
	}
	
	/**
	 * @param frs one or more IFunctionalRoles (IFRs) that have the same owning IFile
	 * @param new_owning_ifm new owning IFile for the clones
	 * @return an ArrayList of clones of the input IFRs.
	 */
	public static ArrayList<IFunctionalRole> cloneFunctionalRoles(ArrayList<IFunctionalRole> frs, IFieldModel new_owning_ifm) {
		// Clones are added in input order, one per element, so an empty list yields an empty list.
		ArrayList<IFunctionalRole> clone_fr_al = new ArrayList<IFunctionalRole>();
		Iterator<IFunctionalRole> fr_iterator = frs.iterator();
		while (fr_iterator.hasNext()) {
			// Each element must be a BaseFunctionalRole or the cast throws ClassCastException.
			// clone dispatches to the subclass override, so what each clone holds depends on that
			// subclass.
			BaseFunctionalRole fr = (BaseFunctionalRole) fr_iterator.next();
			BaseFunctionalRole fr_clone = fr.clone(new_owning_ifm);
			clone_fr_al.add(fr_clone);
		}
		return clone_fr_al;
	}

	
	public IFieldModel getOwningFieldModel() { return m_owning_field_model; }
	
	public int getFunctionalRoleType() { return m_this_functional_role_type; }

	public ImageObjectLocalizer getLocalizer() {
		return m_localizer;
	}
	
	public void setLocalizer(ImageObjectLocalizer localizer) {
		m_localizer = localizer;
	}

	
	public BoundingBox getFieldRegionBBox() {
		return m_field_region_bbox;
	}
	
	public void setFieldRegionBBox(BoundingBox region_bbox) {
		m_field_region_bbox = region_bbox;
	}

	public String getFRName() { return m_fr_name; }
	public void setFRName(String new_name) { m_fr_name = new_name; }

	public String getStandardFieldName() { return m_standard_field_name; }
	public void setStandardFieldName(String val) { m_standard_field_name = val; }
	
	public String getStandardFieldRule() { return m_standard_field_rule; }
	public void setStandardFieldRule(String val) { m_standard_field_rule = val; }

	
	public double getPriorProbRoleIsFilled() { return m_prior_prob_role_is_filled; }
	public void setPriorProbRoleIsFilled(double val) { m_prior_prob_role_is_filled = val; }

	
	public IFunctionalRole createTranslatedAndScaledCopyOfSelf(
			IFieldModel owning_field_model, 
			Point translation, 
			double dpi, 
			double scaling_factor) {
		DebugOutput.println("createTranslatedAndScaledCopyOfSelf not implemented for " + 
				toString());
		return null;
	}	
	
	/**
	 * Copies only the name, the standard field name and rule, and the prior probability. The
	 * boxes, localizer, type and owning model come from the copy's own constructor and from
	 * createTranslatedAndScaledBBoxes.
	 */
	public static void copyCommonVariables(BaseFunctionalRole orig_fr, BaseFunctionalRole copy_fr) {
		copy_fr.setFRName(orig_fr.getFRName());
		copy_fr.setStandardFieldName(orig_fr.getStandardFieldName());
		copy_fr.setStandardFieldRule(orig_fr.getStandardFieldRule());
		copy_fr.setPriorProbRoleIsFilled(orig_fr.getPriorProbRoleIsFilled());
	}
	
	/**
	 * 
	 * @param orig_ifr - the current IFR
	 * @param new_ifr - the IFR we want to compute bboxes for, usually a new copy of orig_ifr scaled and translated
	 * @param translation - translation to move new page to
	 * @param dpi - target DPI
	 * @param scaling_factor - factor applied to dpi when scaling the bboxes
	 */
	public static void createTranslatedAndScaledBBoxes(IFunctionalRole orig_ifr, IFunctionalRole new_ifr, Point translation, double dpi, double scaling_factor) {
		
		// A box that is null on the original is skipped, which leaves whatever new_ifr already
		// holds. Both boxes get the same translation and the product of dpi and scaling_factor:
		// dpi 300 with factor 0.5 passes 150.
		if (orig_ifr.getBBox() != null) {
			BoundingBox new_bbox = orig_ifr.getBBox().createTranslatedAndScaledCopyOfSelf(translation,
					dpi * scaling_factor);
			new_ifr.setBoundingBox(new_bbox);
		}

		if (orig_ifr.getFieldRegionBBox() != null) {
			BoundingBox new_field_region_bbox = orig_ifr.getFieldRegionBBox().createTranslatedAndScaledCopyOfSelf(translation,
					dpi * scaling_factor);
			new_ifr.setFieldRegionBBox(new_field_region_bbox);
		}

		
	}

	
	public float distanceTo(float i_x, float i_y) {
		// Measures from the center of m_bbox, using Geometry.twoPointDistance, so m_bbox must be
		// set or this throws NullPointerException.
		Point bbox_center = this.getBBox().getCenter();
		float dist = Geometry.twoPointDistance(i_x, i_y, bbox_center.getXf(), bbox_center.getYf());
		return dist;
	}

	/**
	 * @return Returns the upper left x of m_bbox.
	 */
	public float getBoundingBoxUpperLeftX() {
		// Like every corner accessor and setter below, this delegates to m_bbox and throws
		// NullPointerException while m_bbox is null.
		return m_bbox.getBoundingBoxUpperLeftX();
	}
	/**
	 * @return Returns the upper left y of m_bbox.
	 */
	public float getBoundingBoxUpperLeftY() {
		return m_bbox.getBoundingBoxUpperLeftY();
	}
	/**
	 * @return Returns the lower right x of m_bbox.
	 */
	public float getBoundingBoxLowerRightX() {
		return m_bbox.getBoundingBoxLowerRightX();
	}
	/**
	 * @return Returns the lower right y of m_bbox.
	 */
	public float getBoundingBoxLowerRightY() {
		return m_bbox.getBoundingBoxLowerRightY();
	}
	
	/**
	 * Short aliases that read the same m_bbox corners as the four getters above.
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
	/**
	 * getBoundingBox and getBBox return the same field, and setBoundingBox and setBBox both
	 * replace it. The box is kept by reference, so later changes to that object show through here.
	 */
	public BoundingBox getBoundingBox() {
		return m_bbox;
	}
	public BoundingBox getBBox() {
		return m_bbox;
	}
	public void setBoundingBox(BoundingBox bbox) {
		m_bbox = bbox;
	}
	public void setBBox(BoundingBox bbox) {
		m_bbox = bbox;
	}
	/**
	 * The validity checks and containment tests also go straight to m_bbox.
	 */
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

	/**
	 * Character height of the role name label drawn by drawSelf. It is 20 unless setViewCharHeight
	 * changes it.
	 */
	public int m_view_char_height = 20;
	public void setViewCharHeight(int val) { m_view_char_height = val; }
	
	/**
	 * Only a GraphicsViewerInternal viewer gets any output. Roles without a field region box draw
	 * nothing, m_bbox itself is never drawn, and the method returns this in every case.
	 */
	public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
		GraphicsViewerInternal gvi = null;
		StringGraphicObject name_sgo = null;
		
		// first check to see if the viewer is the right type
		if (viewer instanceof GraphicsViewerInternal) {
			gvi = (GraphicsViewerInternal) viewer;
			gvi.getGraphics();
		} else {
			// can only draw on GraphicsViewer
			return this;
		}

		// if there is an existing field region, just draw it
		BoundingBox bbox = getFieldRegionBBox();
		if (bbox != null) {
			try {
				// A viewing failure is logged and not rethrown, so the name label is still
				// attempted after the region fails to draw.
				gvi.view(bbox, l_perspective, l_mode);  // draw field region
			}
			catch(ViewingException e) {
				DebugOutput.println(toString() + " DataField.drawSelf exception " + e.toString());
			}
			// The label position is offset from the region's upper-left corner by half the label's
			// own size, then 2 more units up. With upper-left (100, 50) and a 40 by 20 label,
			// setLoc gets (120, 38).
			name_sgo = new StringGraphicObject(0, 0, m_fr_name, m_view_char_height);
			name_sgo.setCharHeight(m_view_char_height);
			// set up name_sgo in upper left of field region
			name_sgo.setLoc(bbox.getUL_X() + name_sgo.getBoundingBox().getWidth()/2,
					bbox.getUL_Y() - name_sgo.getBoundingBox().getHeight()/2 - 2);
			try {
				gvi.view(name_sgo, l_perspective, l_mode);  // draw field region name
			}
			catch(ViewingException e) {
				DebugOutput.println(toString() + " DataField.drawSelf exception " + e.toString());
			}
		}

		return this;	
	}


	
	public IFieldModel	m_owning_field_model;
	public ImageObjectLocalizer m_localizer;

	/**
	 * m_bbox serves every IBoundingBox method. m_field_region_bbox is separate, is read by
	 * drawSelf and the copy helpers, and may be null.
	 */
	public BoundingBox				m_bbox;
	public BoundingBox				m_field_region_bbox;
	public String 					m_fr_name;
	public String        m_standard_field_name = null;
	public String        m_standard_field_rule = null;
	/**
	 * Stays UNKNOWN_FUNCTIONAL_ROLE_TYPE unless a subclass constructor assigns one of the codes
	 * below, as IATIndicatorFunctionalRole does.
	 */
	public int						m_this_functional_role_type = UNKNOWN_FUNCTIONAL_ROLE_TYPE;
	
	/*
	 * probability that any IFileRecord from this job's form type
	 * has this field filled in 
	 */
	public double	m_prior_prob_role_is_filled;
	
	// FunctionalRole types
	
	public static final int UNKNOWN_FUNCTIONAL_ROLE_TYPE = 0;
	/**
	 * Type codes returned by getFunctionalRoleType. They are plain ints, so a new type needs a
	 * value not already in this list.
	 */
	public static final int IAT_INDICATOR_FUNCTIONAL_ROLE_TYPE = 1;
	public static final int TEXT_INDICATOR_FUNCTIONAL_ROLE_TYPE = 2;
	public static final int GRAPHIC_INDICATOR_FUNCTIONAL_ROLE_TYPE = 3;
	public static final int ROI_VALUE_FUNCTIONAL_ROLE_TYPE = 4;
	public static final int TEXT_VALUE_FUNCTIONAL_ROLE_TYPE = 5;
	public static final int FIELDMODEL_FUNCTIONAL_ROLE_TYPE = 7;
	public static final int TABLE_COLUMN_FUNCTIONAL_ROLE_TYPE = 8;
	public static final int TABLE_ROW_FUNCTIONAL_ROLE_TYPE = 9;

	
	/**
	 * The comparator keeps no state, so this one shared instance serves every sort.
	 */
	public static FunctionalRoleNameComparator ms_functional_role_name_comparator = new FunctionalRoleNameComparator();
	
	static public class FunctionalRoleNameComparator
	implements Comparator {
		public int compare(Object o1, Object o2) {

			// A non-role argument or a null name is logged and reported as equal (0), so such
			// entries get no defined order against the others.
			if (! (o1 instanceof IFunctionalRole)) {
				DebugOutput.println("problem in BaseFunctionalRole.FunctionalRoleNameComparator: o1 " + o1.toString() + " is not an IFunctionalRole");
				return 0;
			}
			if (! (o2 instanceof IFunctionalRole)) {
				DebugOutput.println("problem in BaseFunctionalRole.FunctionalRoleNameComparator: o2 " + o2.toString() + " is not an IFunctionalRole");
				return 0;
			}
			IFunctionalRole ifr1 = (IFunctionalRole) o1;
			IFunctionalRole ifr2 = (IFunctionalRole) o2;
			String name1 = ifr1.getFRName();
			String name2 = ifr2.getFRName();
			
			if (name1 == null) {
				DebugOutput.println("problem in BaseFunctionalRole.FunctionalRoleNameComparator: o1 " + o1.toString() + " has null name");
				return 0;
			}

			if (name2 == null) {
				DebugOutput.println("problem in BaseFunctionalRole.FunctionalRoleNameComparator: o1 " + o2.toString() + " has null name");
				return 0;
			}

			// Names compare with String.compareTo, which is case-sensitive: "Zip" sorts before
			// "amount".
			return name1.compareTo(name2);
		}
		
	}

}
