/*
 * Model endpoint stub: a location on a curve to which a ModelJunction attaches, plus a small
 * fixed-size mock pose and bounding box derived from that location and its orientation. Its
 * location (m_loc) and its pose are separate objects; each transform moves both, so they stay in
 * step. Mapping onto data goes through setMappedRCOEnd rather than mapOntoNearestData, and
 * ModelDef skips instances of this class when it maps, withdraws or transforms its slots.
 */
package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;

/**  ModelEndToken is a ModelSlot version of EndToken.  ModelEndTokens are not mapped onto the 
 *    data directly; they serve as stubs on curves for attachment to ModelJunctions.
 */
public class ModelEndToken extends ModelSlot {
	public Point m_loc;

	/**
	 * The location, pose and bounding box are not set here; they are left for setLoc, setPose and
	 * setBoundingBox.
	 */
	public ModelEndToken(ModelDef parent_model) {
		super(parent_model);
	}

	public static float ms_model_end_token_default_pose_length = 10.0f;
	public static float ms_model_end_token_default_pose_aspect_ratio = 0.2f;

	public ModelEndToken(OrientedPoint op_init, ModelDef parent_model) {
		super(parent_model);
		m_loc = new Point(op_init);
		// create a mock-up pose with the default length and aspect ratio
		m_pose_delegate = new Pose(m_loc.getXf() - ms_model_end_token_default_pose_length*Fmath.cos(op_init.getOr())/2.0f, m_loc.getYf() + ms_model_end_token_default_pose_length*Fmath.sin(op_init.getOr())/2.0f, op_init.getOr(), ms_model_end_token_default_pose_length, ms_model_end_token_default_pose_aspect_ratio);
		m_bbox = new BoundingBox(m_pose_delegate);
	}

	public ModelEndToken(SimpleEndToken t) {
		// The end is built with no parent model.
		super(null);
		m_loc = new Point(t.m_op_endpoint);
		// create a mock-up pose with the default length and aspect ratio
		m_pose_delegate = new Pose(m_loc.getXf() - ms_model_end_token_default_pose_length*Fmath.cos(t.m_op_endpoint.getOr())/2.0f, m_loc.getYf() + ms_model_end_token_default_pose_length*Fmath.sin(t.m_op_endpoint.getOr())/2.0f, t.m_op_endpoint.getOr(), ms_model_end_token_default_pose_length, ms_model_end_token_default_pose_aspect_ratio);
		m_bbox = new BoundingBox(m_pose_delegate);
	}

	public void describe() {
		DebugOutput.println(toString() + "(" + m_loc.getXf() + ", " + m_loc.getYf() + ", " + getPoseOr() + ")");
	}

	public void setMappedRCOEnd(EndToken rco_end_token) {
		// Any EndToken other than a SimpleEndToken fails this cast with a ClassCastException.
		m_mapped_rco = (SimpleEndToken)rco_end_token;
	}

	public EndToken getMappedRCOEnd() {
		return (SimpleEndToken)m_mapped_rco;
	}

	/**  Not supported for ModelEndTokens; only reports that.
	  */
	public void mapOntoNearestData(DList data_object_list) {
		// ModelDef.mapSlotsOntoNearestData never calls this for end tokens, so it is reached only
		// by a direct call, which maps nothing.
		DebugOutput.println("mapOntoNearestData not implemented for ModelEndTokens directly");
		// ends get their mapped data through setMappedRCOEnd instead
	}

	public void withdrawMappingOntoData() {
		m_mapped_rco = null;
	}


	/**  ITokenPose -- extracts relevant parts of pose from model-internal Point and Pose delegates
	  */
	public float getXLoc() {
		// Returns the endpoint, not the pose location, so ModelDef.initializePose fits its pose to
		// endpoints for these slots.
		return m_loc.getXf();
	}
	public void setXLoc(float val) {
		m_loc.setX(val);
	}
	public float getYLoc() {
		return m_loc.getYf();
	}
	public void setYLoc(float val) {
		m_loc.setY(val);
	}
	public Point getLoc() {
		return m_loc;
	}
	public void setLoc(Point val) {
		// Stores the given Point itself, so later changes to it through either reference affect
		// both.
		m_loc = val;
	} 
	public float getPoseOr() {
		return m_pose_delegate.getOr();
	}
	public float getPoseScaleLoc() {
		return TokenGeometry.sizeLengthToScale(m_pose_delegate.getLength());
	}
	public float getPoseSize() {
		return m_pose_delegate.getLength();
	}
	public float getPoseLength() {
		return m_pose_delegate.getLength();
	}
	public float getPoseWidth() {
		return m_pose_delegate.getWidth();
	}
	public float getPoseAspectRatio() {
		return m_pose_delegate.getAspectRatio();
	}
	public Pose getPose() {
		return m_pose_delegate;
	}
	public void setPose(Pose val) {
		m_pose_delegate = val;
	}
	public void setBoundingBox(BoundingBox bbox) {
		m_bbox = bbox;
	}


	/**  IRigidPoseTransform methods (simple delegation methods)
	  */
	public void translate(float f_x, float f_y) {
		m_loc.translate(f_x, f_y);
		m_pose_delegate.translate(f_x, f_y);
		// Translation shifts the box directly; the other transforms rebuild it from the moved
		// pose.
		m_bbox.translate(f_x, f_y);
	}
	public void rotate(float f_dtheta, Point pivot) {
		m_loc.rotate(f_dtheta, pivot);
		m_pose_delegate.rotate(f_dtheta, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void scale(float f_magFactor, Point pivot) {
		m_loc.scale(f_magFactor, pivot);
		m_pose_delegate.scale(f_magFactor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void stretchX(float x_scale_factor, Point pivot) {
		m_loc.stretchX(x_scale_factor, pivot);
		m_pose_delegate.stretchX(x_scale_factor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void stretchY(float y_scale_factor, Point pivot) {
		m_loc.stretchY(y_scale_factor, pivot);
		m_pose_delegate.stretchY(y_scale_factor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void stretch(float x_scale_factor, float y_scale_factor, Point pivot) {
		m_loc.stretch(x_scale_factor, y_scale_factor, pivot);
		m_pose_delegate.stretch(x_scale_factor, y_scale_factor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void getDefaultPivotCenter(Point pivot) {
		// The pivot is the endpoint rather than the pose location, so rotating or scaling about
		// the default pivot leaves the endpoint fixed.
		pivot.setX(m_loc.getXf());
		pivot.setY(m_loc.getYf());
	}
	public Point getDefaultPivotCenter() {
		// Returns a copy, so the caller can change the pivot without moving the end.
		return new Point(m_loc);
	}


}
