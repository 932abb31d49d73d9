/*
 * Records how a multi-item field model was matched on a page: a score plus mappings from
 * functional roles to the concrete zones that fill them. Role mappings come in as (role, zone)
 * pairs, singly or as a list, and are stored through the inherited addRoleMapping, which
 * getRoleMappings later reads back. drawSelf uses those mappings to draw, for each data-value role
 * of the model, the object filled for the session chosen by the perspective. It also draws the
 * role's box and lines that join it to that object. describe prints the field name, the mapping
 * count and the score for debugging.
 */
package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.MultiItemFieldModel;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MultiItemFieldInterpretation extends BaseFieldInterpretation {

	/**
	 * Set by RSFMultiItemFieldModelMatcher from a record match's normalized final score; plain 0.0
	 * until setScore is called.
	 */
	public double m_score;
	
	public MultiItemFieldInterpretation(PageInterpretation owning_page_interpretation, IFieldModel reference_field_model) {
		super(owning_page_interpretation, reference_field_model);
		if (reference_field_model instanceof MultiItemFieldModel) {
			MultiItemFieldModel mifm = (MultiItemFieldModel)reference_field_model;
			ArrayList<IFunctionalRole> data_value_frs = mifm.getDataValueFunctionalRoles();			
		}
		// Falls back to the model's own box only when the base constructor left m_bbox null, which
		// requires the model to be a BaseFieldModel for the cast to succeed.
		if (m_bbox == null) m_bbox = ((BaseFieldModel)reference_field_model).getBoundingBox();
	}
	
	/**
	 * The zone is cast to RufConcreteObject before storing, so a pair whose zone is some other
	 * ITextField throws ClassCastException here.
	 */
	public void addRoleMapping(TemplateFormParser.FRZonePair fr_zone_pair) {
		IFunctionalRole ifr = fr_zone_pair.getFunctionalRole();
		ITextField zone = fr_zone_pair.getZone();
		addRoleMapping(ifr, (RufConcreteObject)zone);
	}
	
	/**
	 * Pairs are stored in list order through the same inherited call as the single-pair overload,
	 * with the same cast on each zone.
	 */
	public void addRoleMappings(ArrayList<TemplateFormParser.FRZonePair> fr_zone_pairs) {
		Iterator<TemplateFormParser.FRZonePair> frzp_iterator = fr_zone_pairs.iterator();
		while (frzp_iterator.hasNext()) {
			TemplateFormParser.FRZonePair frzp = frzp_iterator.next();
			IFunctionalRole ifr = frzp.getFunctionalRole();
			ITextField zone = frzp.getZone();
			addRoleMapping(ifr, (RufConcreteObject)zone);
		}
	}
	
	public void setScore(double val) { m_score = val; }
	public double getScore() { return m_score; }
	
	public void describe() {
		// The score is shown truncated to four digits, and the count is the number of roles that
		// currently have a fillment.
		DebugOutput.println(toString()+" "+getFieldName()+" model: "+m_reference_field_model.toString()+" "+getRoleMappings().size()+" role observed data objects"+" score: "+Util.truncateDoubleString(m_score,4));
	}
	
	/**
	 * The reference model is cast to MultiItemFieldModel, so this only works for interpretations
	 * built from such a model. The perspective is turned into a session id string, which decides
	 * which of a role's data objects gets drawn.
	 */
	public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
		try {
			BoundingBox df_bb = null;
			IFieldModel ifield_model = getReferenceFieldModel();		
			MultiItemFieldModel mifm = (MultiItemFieldModel)ifield_model;
			ArrayList<IFunctionalRole> data_value_frs = mifm.getDataValueFunctionalRoles();
			ArrayList<IFunctionalRole> indicator_frs = mifm.getIndicatorFunctionalRoles();
			HashMap<IFunctionalRole, RoleFillment> role_fillment_hm = getRoleMappings();

			String preferred_session_string = GraphicsViewerInternal.mapPerspectiveToSessionIDString(l_perspective);
			
			if (indicator_frs != null) {
				Iterator<IFunctionalRole> ifr_iterator = indicator_frs.iterator();
				while (ifr_iterator.hasNext()) {
					IFunctionalRole role = ifr_iterator.next();
				}
			}
			
			if (data_value_frs != null) {
				Iterator<IFunctionalRole> ifr_iterator = data_value_frs.iterator();
				while (ifr_iterator.hasNext()) {
					IFunctionalRole data_value_fr = ifr_iterator.next();
					RoleFillment role_fillment = role_fillment_hm.get(data_value_fr);
					RufConcreteObject dv_rco = null;
					// A role with no fillment, or with no object for this session, still has its
					// box drawn below but gets no connector lines.
					if (role_fillment != null) dv_rco = role_fillment.getDataObjectForSessionID(preferred_session_string);
					// for the moment we are only drawing data_value_fr
					if (dv_rco != null) dv_rco.view(4194304L, l_mode);
					df_bb = data_value_fr.getBoundingBox();
					// A role without a bounding box is skipped; drawing goes on with the remaining
					// roles.
					if (df_bb == null) continue;
					viewer.view(df_bb, 0, GraphicsViewerInternal.sm_l_blue);
					if (dv_rco == null || ifield_model == null) continue;
					BoundingBox itf_bb = dv_rco.getBoundingBox();
					// Four segments join matching corners of the role box and the object box. For
					// example, role box (10,10)-(50,30) and object box (100,12)-(140,32) give an
					// upper-left line from (10,10) to (100,12) and a lower-right line from (50,30)
					// to (140,32).
					LineSegment ls_ul = new LineSegment(df_bb.getUL_X(), df_bb.getUL_Y(), itf_bb.getUL_X(), itf_bb.getUL_Y());
					LineSegment ls_ur = new LineSegment(df_bb.getLR_X(), df_bb.getUL_Y(), itf_bb.getLR_X(), itf_bb.getUL_Y());
					LineSegment ls_ll = new LineSegment(df_bb.getUL_X(), df_bb.getLR_Y(), itf_bb.getUL_X(), itf_bb.getLR_Y());
					LineSegment ls_lr = new LineSegment(df_bb.getLR_X(), df_bb.getLR_Y(), itf_bb.getLR_X(), itf_bb.getLR_Y());				
					viewer.view(ls_ul, 0, GraphicsViewerInternal.sm_l_orange);
					viewer.view(ls_ur, 0, GraphicsViewerInternal.sm_l_orange);
					viewer.view(ls_ll, 0, GraphicsViewerInternal.sm_l_orange);
					viewer.view(ls_lr, 0, GraphicsViewerInternal.sm_l_orange);
				}
			}
			
		} catch (ViewingException ve) {
			// A viewing failure ends drawing at the role where it happened, and the method returns
			// the same value as on success.
			return this;
		}
		return this;
	}

	public String construct_WebDE_FormatXMLRecordsString(int indent) {
		DebugOutput.println("MultiItemFieldInterpretation does not yet implemnet construct_WebDE_FormatXMLRecordsString()");
		return "";
	}

}
