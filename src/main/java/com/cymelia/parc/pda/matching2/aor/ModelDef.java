package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ITokenPose;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**  ModelDef is the base class for shape models, which are defined compositionally 
 *    out of parts held in a list of supporting model slots (IModelSlots).
 *    Transform operations are applied to the parts (ModelEndTokens excepted) as well as 
 *    to the model's own pose and bounding box.
 */
public abstract class ModelDef extends RufObject implements ITokenPose, IRigidPoseTransform, IBoundingBox { 

	/**
	 * Holds IModelSlot entries. initializePose, initializeBoundingBox, translate, rotate and scale
	 * iterate it without a null check, while the mapping, consistency and stretch methods treat
	 * null as nothing to do.
	 */
	public DList m_supporting_model_slot_list;

	public RufConcreteObject  m_supported_rco = null;  // data object built from the mapped support (see createRufConcreteObjectFromMappedSupport)

	public Pose           m_pose_delegate;

	public BoundingBox    m_bbox;

	/**
	 * Set after any mapSlotsOntoNearestData pass, even if some slots found no data; cleared by
	 * withdrawSlotsMappingsOntoData.
	 */
	public boolean        b_slots_mapped = false;

	public DList getSupportingModelSlots() {
		return m_supporting_model_slot_list;
	}

	public boolean getSlotsMapped() {
		return b_slots_mapped;
	}


	/**
	 * Every slot's location counts toward the fit, ModelEndTokens included, so slots must have
	 * their locations set before this runs.
	 */
	public void initializePose() {
		// presumes supporting model slot list has been installed
		DList point_list = new DList();
		for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
			IModelSlot ms = (IModelSlot)iterator.nextElement();
			point_list.add(new Point(ms.getXLoc(), ms.getYLoc()));  // polymorphic getXLoc / getYLoc
		}

		// Fit a pose based on the constituent part locations
		m_pose_delegate = Pose.fitPose(point_list);
	}

	/**
	 * Union over every slot, ModelEndTokens included; later rotate, scale and stretch replace it
	 * with a box derived from the pose instead.
	 */
	public void initializeBoundingBox() {
		m_bbox = BoundingBox.unionObjectsBoundingBoxes(m_supporting_model_slot_list);
	}

	/**  Subclasses should implement this
	  */
	public ModelDef duplicateSelfMDef(float x_offset, float y_offset) {
		// The base returns null, so callers get null for any subclass that does not override this.
		return null;
	}

	/**  Maps slots onto the nearest candidate data objects.
	  */
	public void mapSlotsOntoNearestData(DList data_object_list) {
		if (m_supporting_model_slot_list == null) {
			return;
		}
		// slots are mapped in list order, so curves listed before junctions are mapped first
		for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
			IModelSlot ms = (IModelSlot)iterator.nextElement();
			if (!(ms instanceof ModelEndToken)) {
				// endtokens are not mapped directly
				ms.mapOntoNearestData(data_object_list);
			}
		}
		b_slots_mapped = true;
	}

	/**  Withdraw slots' mappings onto the data.
	  */
	public void withdrawSlotsMappingsOntoData() {
		if (m_supporting_model_slot_list == null) {
			return;
		}
		for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
			IModelSlot ms = (IModelSlot)iterator.nextElement();
			if (!(ms instanceof ModelEndToken)) {
				// endtokens are not mapped directly
				ms.withdrawMappingOntoData();
			}
		}
		b_slots_mapped = false;
	}

	/**
	 * Static and shared by every model, so changing either cost changes the totals returned for
	 * all models.
	 */
	public static float ms_model_slot_missing_mapping_cost = 10.0f;

	public static float ms_model_slot_missing_link_cost = 10.0f;

	/**  checks for mapping(s) & inter-slot linkage presence: 
	  *  For each model slot: 
	  *  (1)  see if the slot has any mapping on the data 
	  *  (2)  if so and it is a ModelJunction, check for each of its ModelEndTokens that the 
	  *       parent curve is mapped, and that its mapped data curve is among the parents of 
	  *       the corresponding end of the junction's mapped data
	  *  @return the sum of the missing mapping and missing link costs
	  */
	public float checkMappingStructuralConsistency() {
		// Example: two unmapped non-end slots plus one broken junction link give 10 + 10 + 10 =
		// 30.0 with the default costs.
		float missing_mapping_cost_sum = 0.0f;
		float missing_link_cost_sum = 0.0f;
		if (m_supporting_model_slot_list == null) {
			return 0.0f;
		}
		for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
			IModelSlot ms = (IModelSlot)iterator.nextElement();
			if (ms.getMappedRCO() == null) {
				if (!(ms instanceof ModelEndToken)) {
					// endtokens are stubs on their parent curvilinear objects, so an unmapped 
					//   endtoken is not counted as a mapping failure
					DebugOutput.println(toString() + " mapping failure for " + ms.toString());
					missing_mapping_cost_sum += ms_model_slot_missing_mapping_cost;
				}
			} else {
				// ms/mapped_rco are present; if it's a ModelJunction then check if the parents (& linkage) are present in the mapping
				if (ms instanceof ModelJunction) {
					ModelJunction mj = (ModelJunction)ms;
					// A mapped ModelJunction is assumed to map onto a MatchableJunctionObject; any
					// other mapped type throws ClassCastException here.
					MatchableJunctionObject jo = (MatchableJunctionObject)mj.getMappedRCO();
					// Walks getDegree() ends, so m_met_array and m_i_end_mapping must each hold at
					// least that many entries.
					for (int mj_met_index = 0; mj_met_index < mj.getDegree(); mj_met_index++) {
						ModelEndToken met = mj.m_met_array[mj_met_index];
						// Each junction end token's parent model is assumed to be a
						// ModelCurvilinearObject.
						ModelCurvilinearObject mco = (ModelCurvilinearObject)met.getParentModel(); 
						RufConcreteObject mco_mapped_rco = mco.getMappedRCO();
						if (mco_mapped_rco == null) {
							DebugOutput.println(mj.toString() + " links to " + mco.toString() + " via " + met.toString() + " but " + mco.toString() + " mapped onto null data ");
							// Charged once per junction end, so a curve left unmapped but attached
							// to two mapped junction ends adds the link cost twice.
							missing_link_cost_sum += ms_model_slot_missing_link_cost;
						} else {
							// if the mapped rufconcreteobject is actually in the parents list of the corresponding EndToken at the mapped junction at 
							//   the mapped end index
							CurvilinearObject mco_mapped_co = (CurvilinearObject)mco_mapped_rco;
							// The data junction's ends need not be in the model junction's order,
							// so m_i_end_mapping gives, for each model end index, the end index on
							// the mapped data junction to check against.
							int jo_et_index = mj.m_i_end_mapping[mj_met_index];
							EndToken set = jo.m_end_array[jo_et_index];
							// is set a parentlink of mco_mapped_co?
							DList parent_co_list = set.getParents();
							if (!parent_co_list.contains(mco_mapped_co)) { 
								DebugOutput.println(mj.toString() + " links to " + mco.toString() + " via " + met.toString() + " but " + mco.toString() + " is mapped onto " + mco_mapped_co.toString() + " while ");
								// The size branches only change what is printed; every mismatch
								// adds the link cost exactly once.
								if (parent_co_list.size() == 0) {
									DebugOutput.println("   " + mj.toString() + " is mapped onto " + jo.toString() + " corresponding end " + set.toString() + " with co parents ");
								} else if (parent_co_list.size() == 1) {
									DebugOutput.println("   " + mj.toString() + " is mapped onto " + jo.toString() + " corresponding end " + set.toString() + " with co parents " + parent_co_list.at(0).toString());
								} else if (parent_co_list.size() == 2) {
									DebugOutput.println("   " + mj.toString() + " is mapped onto " + jo.toString() + " corresponding end " + set.toString() + " with co parents (" + parent_co_list.at(0).toString() + ", " + parent_co_list.at(1).toString() + ")");
								} else if (parent_co_list.size() == 3) {
									DebugOutput.println("   " + mj.toString() + " is mapped onto " + jo.toString() + " corresponding end " + set.toString() + " with co parents (" + parent_co_list.at(0).toString() + ", " + parent_co_list.at(1).toString() + ", " + parent_co_list.at(2).toString() + ")");
								} else if (parent_co_list.size() == 4) {
									DebugOutput.println("   " + mj.toString() + " is mapped onto " + jo.toString() + " corresponding end " + set.toString() + " with co parents (" + parent_co_list.at(0).toString() + ", " + parent_co_list.at(1).toString() + ", " + parent_co_list.at(2).toString() + ", " + parent_co_list.at(3).toString() + ")");
								} else if (parent_co_list.size() == 5) {
									DebugOutput.println("   " + mj.toString() + " is mapped onto " + jo.toString() + " corresponding end " + set.toString() + " with co parents (" + parent_co_list.at(0).toString() + ", " + parent_co_list.at(1).toString() + ", " + parent_co_list.at(2).toString() + ", " + parent_co_list.at(3).toString() + ", " + parent_co_list.at(4).toString() + ")");
								} else {
									DebugOutput.println("   " + mj.toString() + " is mapped onto " + jo.toString() + " corresponding end " + set.toString() + " with co parents ");
									Util.printRawList(parent_co_list);
								}
								missing_link_cost_sum += ms_model_slot_missing_link_cost;
							}
						}
					}
				}
			}
		}
		float total_cost_sum = missing_mapping_cost_sum + missing_link_cost_sum;
		return total_cost_sum;
	}


	/**  ITokenPose */
	public float getXLoc() {
		// The ITokenPose getters all read m_pose_delegate, which is only set by initializePose.
		return m_pose_delegate.getXf();
	}
	public float getYLoc() {
		return m_pose_delegate.getYf();
	}
	public Point getLoc() {
		// Returns the pose object itself rather than a copy, so moving the returned point moves
		// the model's pose.
		return m_pose_delegate;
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

	public void initializeToOverallPose(Pose overall_pose) {
		// subclasses may implement this by rescaling their constituents to lie within the given pose
	}

	/**  IRigidPoseTransform methods implemented.
	  */
	public void translate(float f_x, float f_y) {
		// ModelEndTokens in the list are left untouched here; only the other parts, the pose and
		// the box move.
		for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
			IModelSlot ms = (IModelSlot)iterator.nextElement();
			if (!(ms instanceof ModelEndToken)) {
				ms.translate(f_x, f_y);
			}
		}
		m_pose_delegate.translate(f_x, f_y);
		// A translation keeps extent, so the box is shifted in place; the other transforms rebuild
		// it from the updated pose.
		m_bbox.translate(f_x, f_y);
	}
	public void rotate(float f_dtheta, Point pivot) {
		for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
			IModelSlot ms = (IModelSlot)iterator.nextElement();
			if (!(ms instanceof ModelEndToken)) {
				ms.rotate(f_dtheta, pivot);
			}
		}
		m_pose_delegate.rotate(f_dtheta, pivot);
		// From here on the box follows the pose, not the union of slot boxes built by
		// initializeBoundingBox.
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void scale(float f_magFactor, Point pivot) {
		for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
			IModelSlot ms = (IModelSlot)iterator.nextElement();
			if (!(ms instanceof ModelEndToken)) {
				ms.scale(f_magFactor, pivot);
			}
		}
		m_pose_delegate.scale(f_magFactor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void stretchX(float x_scale_factor, Point pivot) {
		if (m_supporting_model_slot_list != null) {
			for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
				IModelSlot ms = (IModelSlot)iterator.nextElement();
				if (!(ms instanceof ModelEndToken)) {
					ms.stretchX(x_scale_factor, pivot);
				}
			}
		}
		m_pose_delegate.stretchX(x_scale_factor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void stretchY(float y_scale_factor, Point pivot) {
		if (m_supporting_model_slot_list != null) {
			for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
				IModelSlot ms = (IModelSlot)iterator.nextElement();
				if (!(ms instanceof ModelEndToken)) {
					ms.stretchY(y_scale_factor, pivot);
				}
			}
		}
		m_pose_delegate.stretchY(y_scale_factor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void stretch(float x_scale_factor, float y_scale_factor, Point pivot) {
		if (m_supporting_model_slot_list != null) {
			for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements(); ) {
				IModelSlot ms = (IModelSlot)iterator.nextElement();
				if (!(ms instanceof ModelEndToken)) {
					ms.stretch(x_scale_factor, y_scale_factor, pivot);
				}
			}
		}
		m_pose_delegate.stretch(x_scale_factor, y_scale_factor, pivot);
		m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
	}
	public void getDefaultPivotCenter(Point pivot) {
		m_pose_delegate.getDefaultPivotCenter(pivot);
	}
	public Point getDefaultPivotCenter() {
		return m_pose_delegate.getDefaultPivotCenter();
	}

	/**  IBoundingBox methods implemented.
	  */
	public float getBoundingBoxUpperLeftX() {
		return m_bbox.getBoundingBoxUpperLeftX();
	}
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
	public float getBoundingBoxUpperLeftY() {
		return m_bbox.getBoundingBoxUpperLeftY();
	}
	public float getBoundingBoxLowerRightX() {
		return m_bbox.getBoundingBoxLowerRightX();
	}
	public float getBoundingBoxLowerRightY() {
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


	public RufConcreteObject getSupportedRCO() {
		return m_supported_rco;
	}

	public void setSupportedRCO(RufConcreteObject val) {
		m_supported_rco = val;
	}

	public void clearSupportedRCO() {
		m_supported_rco = null;
	}


	/**
	 * Overwrites m_supported_rco every call, so for non-curvilinear models this clears any value
	 * set through setSupportedRCO.
	 */
	public RufConcreteObject createRufConcreteObjectFromMappedSupport() {
		if (this instanceof ModelCurvilinearObject) {
			ModelCurvilinearObject mco = (ModelCurvilinearObject)this;
			m_supported_rco = mco.createCurvilinearObjectFromMappedSupport();
		} else {
			// only ModelCurvilinearObject has this functionality; null otherwise
			m_supported_rco = null;
		}
		return m_supported_rco;
	}

	/**
	 * The base only logs; no poses change.
	 */
	public void reinitializeMJsPoses(boolean b_reassign_met_linkage) {
		DebugOutput.println("reinitializeMJsPoses not implemented for " + toString());	
	}

	/**  Distance from the given point to the pose location.
	  */
	public float distanceTo(float i_x, float i_y) {
		// Measured to the pose location only, not to the bounding box or to any slot.
		return Geometry.twoPointDistance(i_x, i_y, m_pose_delegate.getXf(), m_pose_delegate.getYf());
	}

}
