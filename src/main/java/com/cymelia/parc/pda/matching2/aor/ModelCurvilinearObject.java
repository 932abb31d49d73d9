package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.Random;

/**
 * A ModelCurvilinearObject is a linear sequence of mjs, mcos, and mets.
 * it represents a partial correspondence of a CurvilinearObject.
 */
public class ModelCurvilinearObject extends ModelDef implements IModelSlot {
  /**
   * Stay null until initializeModelSlotsAndLinkages runs; segment mcos built with a parent keep
   * them null.
   */
  public DList m_mco_list = null;
  public DList m_met_list = null;
  public DList m_mj_list = null;

  public ModelEndToken m_tail_end;
  public ModelEndToken m_head_end;
  /**
   * Null for a top-level model.
   */
  public ModelDef m_parent_model = null;

  /**
   * the token this model slot currently has mappd onto.
   */
  public RufConcreteObject m_mapped_rco;

  /**
   * Constructor.
   */
  public ModelCurvilinearObject() {
    // No pose is set here; the ends have no location until setPose or initializeToOverallPose
    // runs.
    setSelfSelectable(true);
    m_tail_end = new ModelEndToken(this);
    m_head_end = new ModelEndToken(this);
  }

  /**
   * Constructor.
   */
  public ModelCurvilinearObject(ModelDef parent_model) {
    m_parent_model = parent_model;
    setSelfSelectable(true);
    m_tail_end = new ModelEndToken(this);
    m_head_end = new ModelEndToken(this);
  }

  /**
   * Shared by every instance, so the jitter sequence depends on construction order across models.
   */
  private static Random random = new Random();

  /**
   * Constructor.
   */
  public ModelCurvilinearObject(ModelDef parent_model, boolean initPose) {
    setSelfSelectable(true);
    // r1 and r2 fall in 0..19, so the centre lands in 90..109 on each axis.
    int r1 = random.nextInt(20);
    int r2 = random.nextInt(20);
    m_parent_model = parent_model;
    m_pose_delegate = new Pose(90 + r1, 90 + r2, 0f, 100f, .1f);
    m_bbox = new BoundingBox(m_pose_delegate);
    SimpleEndToken[] th_ends = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose_delegate);
    m_tail_end = new ModelEndToken(th_ends[0].getEndpoint(), this);
    m_head_end = new ModelEndToken(th_ends[1].getEndpoint(), this);
  }

  /**
   * constructor.
   */
  public ModelCurvilinearObject(Pose initial_pose) {
    setSelfSelectable(true);
    m_pose_delegate = new Pose(initial_pose);
    m_bbox = new BoundingBox(m_pose_delegate);
    SimpleEndToken[] th_ends = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose_delegate);
    m_tail_end = new ModelEndToken(th_ends[0].getEndpoint(), this);
    m_head_end = new ModelEndToken(th_ends[1].getEndpoint(), this);
  }

  /**
   * Constructor.
   */
  public ModelCurvilinearObject(ModelDef parent_model, Pose initial_pose) {
    setSelfSelectable(true);
    m_parent_model = parent_model;
    m_pose_delegate = new Pose(initial_pose);
    m_bbox = new BoundingBox(m_pose_delegate);
    SimpleEndToken[] th_ends = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose_delegate);
    m_tail_end = new ModelEndToken(th_ends[0].getEndpoint(), this);
    m_head_end = new ModelEndToken(th_ends[1].getEndpoint(), this);
  }

  // default overall pose used by the n_segments constructor
  public static Pose m_initial_overall_pose = new Pose(200f, 100f, 0f, 150f, .1f);

  /**
   * Constructor.
   */
  public ModelCurvilinearObject(int n_segments) {
    setSelfSelectable(true);
    m_parent_model = null;
    m_tail_end = new ModelEndToken(this);
    m_head_end = new ModelEndToken(this);
    initializeModelSlotsAndLinkages(n_segments);
    initializeToOverallPose(m_initial_overall_pose);
  } // constructor

  /**
   * Establish mcos, their linkage, which mets apply to each mco.
   */
  public void initializeModelSlotsAndLinkages(int n_segments) {
    // Below one segment, nothing is built and the lists stay null.
    if (n_segments < 1) {
      return;
    }
    m_mco_list = new DList();
    m_met_list = new DList();
    m_mj_list = new DList();
    ModelCurvilinearObject mco;
    // The first mco is made before the loop, so n segments give n mcos, 2n mets and n-1 mjs; for n
    // = 3 that is 3, 6 and 2.
    ModelCurvilinearObject last_mco = new ModelCurvilinearObject(this);
    m_mco_list.add(last_mco);
    m_met_list.add(last_mco.getTailEnd());
    m_met_list.add(last_mco.getHeadEnd());
    for (int segment_number = 2; segment_number <= n_segments; segment_number++) {
      mco = new ModelCurvilinearObject(this);
      m_mco_list.add(mco);
      m_met_list.add(mco.getTailEnd());
      m_met_list.add(mco.getHeadEnd());
      ModelJunction mjunction = new ModelJunction(this, ModelJunction.MJ_TYPE_I);
      m_mj_list.add(mjunction);
      // connect the junction to the last mco and the current mco
      mjunction.linkShapeModelEnd(last_mco.getHeadEnd(), 0);
      mjunction.linkShapeModelEnd(mco.getTailEnd(), 1);
      last_mco = mco;
    }
    // yield the combined list of model slots supported by me
    m_supporting_model_slot_list = Util.append(m_mco_list, Util.append(m_met_list, m_mj_list));
  } // initializeModelSlotsAndLinkages

  /**
   * Set all Poses so that this model corresponds to a map.
   */
  public void initializeToOverallPose(Pose overall_pose) {
    // This local Random shadows the static one.
    Random random = new Random();
    // Requires m_mco_list to be built; with no segments built this list is null.
    int n_segments = m_mco_list.size();
    float or = overall_pose.getOr();
    // Each segment takes an equal share of the overall length, and x, y start at the first
    // segment's centre. For the default pose (200, 100, 0, 150) with 3 segments: length 50, x =
    // 200 - (75 - 25) * cos 0 = 150, y = 100.
    float length = overall_pose.getLength() / n_segments;
    float x = overall_pose.getXf()
            - ((overall_pose.getLength() / 2f) - (length / 2f))
              * Fmath.cos(or);
    float y = overall_pose.getYf()
            + ((overall_pose.getLength() / 2f) - (length / 2f))
              * Fmath.sin(or);
    // initialize the poses for the mcos
    ModelCurvilinearObject mco;
    for (Enumeration iterator = m_mco_list.elements(); iterator.hasMoreElements();) {
      mco = (ModelCurvilinearObject) iterator.nextElement();
      mco.setPose(new Pose(x, y, or, length, .1f));
      // rx and ry fall in -5..4, and the offsets add up along the chain, so later segments drift
      // further.
      int rx = random.nextInt(10) - 5;
      int ry = random.nextInt(10) - 5;
      x += length * Fmath.cos(or) + rx;
      y += ry - length * Fmath.sin(or);
    }
    // initialize the poses for the mjs
    ModelJunction mjunction;
    // Junction poses are taken from the linked ends, so this must run after the mco poses are set.
    for (Enumeration iterator = m_mj_list.elements(); iterator.hasMoreElements();) {
      mjunction = (ModelJunction) iterator.nextElement();
      mjunction.initializePoseFromLinkedModelSlotEnds(false);
    }
    // set BB of me
    setPose(new Pose(overall_pose));
    initializeBoundingBox();
  } // initializeToOverallPose

  /**
   * Re-position all MJs.
   * This can be used for reshaping the assembly.
   */
  public void reinitializeMJsPoses(boolean b_reassign_met_linkage) {
    if (m_mj_list == null) {
      return;
    }
    ModelJunction mjunction;
    for (Enumeration iterator = m_mj_list.elements(); iterator.hasMoreElements();) {
      mjunction = (ModelJunction) iterator.nextElement();
      mjunction.initializePoseFromLinkedModelSlotEnds(b_reassign_met_linkage);
    }
  }

  /**
   * Set pose, and initialize bb, met_list bbs, and met poses.
   */
  public void setPose(Pose pose) {
    float default_pose_length = ModelEndToken.ms_model_end_token_default_pose_length;
    // Stored by reference, not copied: later changes to the caller's Pose move this slot without
    // updating bbox or ends.
    m_pose_delegate = pose;
    m_bbox = new BoundingBox(m_pose_delegate);
    SimpleEndToken[] th_ends = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose_delegate);
    OrientedPoint op_init = new OrientedPoint(th_ends[0].getXLoc(), th_ends[0].getYLoc(),
            th_ends[0].getEndpointOrientation());
    // The end token's pose is centred half a default length back from the endpoint along the
    // endpoint orientation. The x offset is subtracted along cos and the y offset added along sin.
    // Its loc is the exact endpoint.
    Pose met_pose = new Pose(
            op_init.getXf() - (default_pose_length * Fmath.cos(op_init.getOr())) / 2f,
            op_init.getYf() + (default_pose_length * Fmath.sin(op_init.getOr())) / 2f,
            op_init.getOr(),
            ModelEndToken.ms_model_end_token_default_pose_length,
            ModelEndToken.ms_model_end_token_default_pose_aspect_ratio);
    m_tail_end.setPose(met_pose);
    m_tail_end.setBoundingBox(new BoundingBox(met_pose));
    Point met_loc = new Point(th_ends[0].getEndpoint().getXf(), th_ends[0].getEndpoint().getYf());
    m_tail_end.setLoc(met_loc);
    op_init = new OrientedPoint(th_ends[1].getXLoc(), th_ends[1].getYLoc(),
            th_ends[1].getEndpointOrientation());
    met_pose = new Pose(
            op_init.getXf() - (default_pose_length * Fmath.cos(op_init.getOr())) / 2f,
            op_init.getYf() + (default_pose_length * Fmath.sin(op_init.getOr())) / 2f,
            op_init.getOr(),
            ModelEndToken.ms_model_end_token_default_pose_length,
            ModelEndToken.ms_model_end_token_default_pose_aspect_ratio);
    m_head_end.setPose(met_pose);
    m_head_end.setBoundingBox(new BoundingBox(met_pose));
    met_loc = new Point(th_ends[1].getEndpoint().getXf(), th_ends[1].getEndpoint().getYf());
    m_head_end.setLoc(met_loc);
  }

  /**
   * Stretch the pose length, rotate it by dor, and re-lay out the segments.
   */
  public void adjustPose(float width_stretch_factor, float length_stretch_factor, float dor) {
    // Mutates the current pose in place, then lays the whole chain out again, which draws new
    // random jitter for every segment.
    float length = m_pose_delegate.getLength();
    length *= length_stretch_factor;
    m_pose_delegate.setLength(length);
    m_pose_delegate.setOr(m_pose_delegate.getOr() + dor);
    initializeToOverallPose(m_pose_delegate);
  }

  /**
   * Print pose, ends and mapping of this slot.
   */
  public void describe() {
    String mapped_onto_string;
    if (m_mapped_rco == null) {
      mapped_onto_string = "null";
    } else if (b_slots_mapped) {
      mapped_onto_string = composeSlotMappingString();
    } else {
      mapped_onto_string = m_mapped_rco.toString();
    }
    DebugOutput.println(toString() + "(" + getXLoc() + ", " + getYLoc() + ", "
            + getPoseOr() + ", " + getPoseLength() + ") " + " tail_end: "
            + m_tail_end.toString() + " head_end: " + m_head_end.toString()
            + " mapped onto: " + mapped_onto_string);
  }

  /**
   * Compose a string of the mco slots and the tokens they are mapped onto.
   */
  public String composeSlotMappingString() {
    IModelSlot ms;
    String return_string = new String(" ");
    for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements();) {
      ms = (IModelSlot) iterator.nextElement();
      if (ms instanceof ModelCurvilinearObject) {
        // A slot with no mapped token contributes only "[" and its name.
        return_string = return_string.concat(new String("[" + ms.toString()));
        RufConcreteObject mapped_rco = ms.getMappedRCO();
        if (mapped_rco != null) {
          return_string = return_string.concat(new String(" : " + mapped_rco.toString() + "]"));
        }
      }
    }
    return return_string;
  }

  /**
   * only good for CurvilinearObject models
   * clone self and create a new (different) ModelCurvilinearObject model.
   * note that duplicate_mco will be floating, with no slots mapped to any concrete
   */
  public ModelCurvilinearObject duplicateSelf(float x_offset, float y_offset) {
    // Serialization copies the whole reachable object graph, so the copy shares no slots with this
    // model.
    ModelCurvilinearObject duplicate_mco = (ModelCurvilinearObject) Util
            .cloneBySerialization(this);
    // Mappings on the copy are withdrawn before it is moved.
    duplicate_mco.withdrawSlotsMappingsOntoData();
    duplicate_mco.translate(x_offset, y_offset);
    return duplicate_mco;
  }

  /**
   * only good for CurvilinearObject models
   * clone self and create a new (different) ModelCurvilinearObject model.
   * note that duplicate_mco will be floating, with no slots mapped to any concrete
   */
  public ModelDef duplicateSelfMDef(float x_offset, float y_offset) {
    ModelCurvilinearObject duplicate_mco = (ModelCurvilinearObject) Util
            .cloneBySerialization(this);
    duplicate_mco.withdrawSlotsMappingsOntoData();
    duplicate_mco.translate(x_offset, y_offset);
    return duplicate_mco;
  }

  /**
   * Farm out.
   */
  public ModelEndToken getTailEnd() {
    return m_tail_end;
  }

  /**
   * Farm out.
   */
  public ModelEndToken getHeadEnd() {
    return m_head_end;
  }

  /**
   * Farm out.
   */
  public ModelDef getParentModel() {
    return m_parent_model;
  }

  /**
   * Farm out.
   */
  public RufConcreteObject getMappedRCO() {
    return m_mapped_rco;
  }

  /**
   * Farm out.
   */
  public void setMappedRCO(RufConcreteObject rco) {
    m_mapped_rco = rco;
  }

  /**
   * Farm out.
   */
  public void setMappedRCOCO(CurvilinearObject rco_co) {
    m_mapped_rco = rco_co;
  }

  /**
   * Farm out.
   */
  public CurvilinearObject getMappedRCOCO() {
    return (CurvilinearObject) m_mapped_rco;
  }

  /**
   * parameter.
   */
  public static float m_mapping_ndistance_threshold = .4f;

  /**
   * Make mutable.
   */
  public static void setMappingNDistanceThreshold(float val) {
    m_mapping_ndistance_threshold = val;
  }

  /**
   * characteristic method of IModelSlot interface.
   * map this slot onto the CurvilinearObject in rco_list with the most similar pose,
   * provided it lies within the ndistance threshold, and pair up the ends.
   */
  public void mapOntoNearestData(DList rco_list) {
    Class co_class = null;
    try {
      // The lookup is by name through the system class loader; on failure, the method returns
      // without touching b_slots_mapped.
      co_class = ClassLoader.getSystemClassLoader().loadClass(
              "com.cymelia.parc.pda.tokens.CurvilinearObject");
    } catch (ClassNotFoundException e) {
      DebugOutput.println("ClassNotFoundException: + com.cymelia.parc.pda.tokens.CurvilinearObject");
      return;
    }
    CurvilinearObject best_matching_co = (CurvilinearObject) returnNearestPoseRCOOfType(co_class,
            rco_list);
    if (best_matching_co == null) {
      withdrawMappingOntoData();
      b_slots_mapped = false;
      return;
    }
    // check the ndistance relation and set b_slots_mapped false if it doesn't hold
    float ndist = TokenGeometry.tokenNDistanceToToken(this, best_matching_co);
    // A distance equal to the threshold still maps; only a strictly larger distance rejects.
    if (ndist > m_mapping_ndistance_threshold) {
      DebugOutput.println(toString() + " ndistance to nearest "
              + best_matching_co.toString() + " = " + ndist + " > "
              + m_mapping_ndistance_threshold + " so not mapping");
      withdrawMappingOntoData();
      b_slots_mapped = false;
      return;
    }
    if (m_mapped_rco == best_matching_co) { // already mapped onto this token
      DebugOutput.println(toString() + " already mapped to "
              + best_matching_co.toString());
      b_slots_mapped = true;
      return;
    }
    // The old token must be withdrawn before m_mapped_rco is overwritten, because withdrawal uses
    // m_mapped_rco to deregister.
    if (m_mapped_rco != null) {
      DebugOutput.println(toString() + " already mapped to "
              + m_mapped_rco.toString() + " but now withdrawing and mapping to "
              + best_matching_co);
      withdrawMappingOntoData();
    }
    m_mapped_rco = best_matching_co;
    b_slots_mapped = true;
    // Registers this slot with the token so the token knows which slots support it.
    best_matching_co.addSupportedModelSlot(this);
    // NOW ASSIGN THE NEAREST ENDS
    // if hae_diff is (in first or fourth quadrants) then the met mapping is t--> t, h --> h, otherwise, t --> h, h --> t.
    float hae_diff = Fmath.within_180_Bounds(
            getPoseOr()
                    - Geometry.straightenOutOrientation(best_matching_co.getPoseOr(),
                            getPoseOr()));
    // 1.5707964 is pi/2 as a float. A difference under 90 degrees either way pairs tail with tail;
    // otherwise the ends are swapped. For example, 30 degrees keeps the pairing and 150 degrees
    // swaps it.
    if (Fmath.abs(hae_diff) < 1.5707964f) {
      m_tail_end.setMappedRCOEnd(best_matching_co.getTailEnd());
      m_head_end.setMappedRCOEnd(best_matching_co.getHeadEnd());
    } else {
      m_tail_end.setMappedRCOEnd(best_matching_co.getHeadEnd());
      m_head_end.setMappedRCOEnd(best_matching_co.getTailEnd());
    }
  } // mapOntoNearestData

  /**
   * characteristic method of IModelSlot interface.
   */
  public void withdrawMappingOntoData() {
    // Guarded by the flag, so it does nothing while b_slots_mapped is false, even if m_mapped_rco
    // is set.
    if (b_slots_mapped) {
      ((IRelationCosts) m_mapped_rco).withdrawSupportedModelSlot(this);
      m_mapped_rco = null;
      m_tail_end.withdrawMappingOntoData();
      m_head_end.withdrawMappingOntoData();
      b_slots_mapped = false;
    }
  }

  /**
   * characteristic method of IModelSlot interface.
   * find rco in the user supplied list that is of type Class and with pose most similar to the
   * pose of this ModelSlot.
   * return the best match, or null if none is of that type.
   */
  public RufConcreteObject returnNearestPoseRCOOfType(Class class_type, DList rco_list) {
    RufConcreteObject rco;
    RufConcreteObject best_rco = null;
    float this_cost;
    // A candidate whose cost is 100000 or more is never chosen; on ties, the first in list order
    // wins.
    float best_cost = 100000f;

    for (Enumeration iterator = rco_list.elements(); iterator.hasMoreElements();) {
      Object object = iterator.nextElement();
      // Exact class match: instances of subclasses are skipped. A null element throws here.
      if (object.getClass() == class_type) {
        rco = (RufConcreteObject) object;
        this_cost = Pose.twoPoseGrossSimilarityCost(m_pose_delegate, rco.getPose(),
                false);
        if (this_cost < best_cost) {
          best_cost = this_cost;
          best_rco = rco;
        }
      }
    }
    return best_rco;
  } // returnNearestPoseRCOOfType

  /**
   * grab out all the mcos, build up a list, then callthe CurvilinearObject (dl)
   * constructor to create the high degree token
   */
  public CurvilinearObject createCurvilinearObjectFromMappedSupport() {
    DList co_string = new DList();
    if (m_mco_list == null) {
      return null;
    }
    if (m_mco_list.size() == 0) {
      return null;
    }
    ModelCurvilinearObject mco_slot;
    // Tokens are collected in segment order, tail to head. One unmapped segment aborts with null,
    // and no partial token is built.
    for (Enumeration iterator = m_mco_list.elements(); iterator.hasMoreElements();) {
      mco_slot = (ModelCurvilinearObject) iterator.nextElement();
      if (mco_slot.getMappedRCOCO() == null) {
        DebugOutput.println("incomplete mapping of " + toString() + " slot "
                + mco_slot.toString());
        return null;
      }
      co_string.add(mco_slot.getMappedRCOCO());
    }
    CurvilinearObject new_co = new CurvilinearObject(co_string, true);
    // The new token is recorded as this model's supported token before it is told which model
    // justifies it.
    m_supported_rco = new_co;
    // this is the token for this model instance
    new_co.setJustifyingModelDef(this);
    return new_co;
  } // createCurvilinearObjectFromMappedSupport

  /**
   * characteristic method of IStretch interface
   * translate according to f_x and f_y.
   */
  public void translate(float f_x, float f_y) {
    if (m_supporting_model_slot_list != null) {
      for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements();) {
        IModelSlot ms = (IModelSlot) iterator.nextElement();
        // Mets are skipped because every met belongs to some mco that moves its own ends; moving
        // them here too would move them twice.
        if (!(ms instanceof ModelEndToken)) {
          ms.translate(f_x, f_y);
        }
      }
    }
    this.m_pose_delegate.translate(f_x, f_y);
    // A translated box is still axis-aligned, so it is moved directly. The other transforms
    // rebuild it from the new pose instead.
    this.m_bbox.translate(f_x, f_y);
    this.m_tail_end.translate(f_x, f_y);
    this.m_head_end.translate(f_x, f_y);
  }

  /**
   * characteristic method of IStretch interface
   * rotate by the angle f_dtheta radians about pivot xP, yP.
   */
  public void rotate(float f_dtheta, Point pivot) {
    if (m_supporting_model_slot_list != null) {
      for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements();) {
        IModelSlot ms = (IModelSlot) iterator.nextElement();
        if (!(ms instanceof ModelEndToken)) {
          ms.rotate(f_dtheta, pivot);
        }
      }
    }
    // Pose first, then the box rebuilt from it; the reverse order would size the box from the old
    // pose.
    this.m_pose_delegate.rotate(f_dtheta, pivot);
    this.m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
    this.m_tail_end.rotate(f_dtheta, pivot);
    this.m_head_end.rotate(f_dtheta, pivot);
  }

  /**
   * characteristic method of IStretch interface
   * scale by f_magFactor about pivot.
   */
  public void scale(float f_magFactor, Point pivot) {
    if (m_supporting_model_slot_list != null) {
      for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements();) {
        IModelSlot ms = (IModelSlot) iterator.nextElement();
        if (!(ms instanceof ModelEndToken)) {
          ms.scale(f_magFactor, pivot);
        }
      }
    }
    this.m_pose_delegate.scale(f_magFactor, pivot);
    this.m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
    this.m_tail_end.scale(f_magFactor, pivot);
    this.m_head_end.scale(f_magFactor, pivot);
  }

  public void stretchX(float x_scale_factor, Point pivot) {
    if (m_supporting_model_slot_list != null) {
      for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements();) {
        IModelSlot ms = (IModelSlot) iterator.nextElement();
        if (!(ms instanceof ModelEndToken)) {
          ms.stretchX(x_scale_factor, pivot);
        }
      }
    }
    this.m_pose_delegate.stretchX(x_scale_factor, pivot);
    this.m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
    this.m_tail_end.stretchX(x_scale_factor, pivot);
    this.m_head_end.stretchX(x_scale_factor, pivot);
  }

  public void stretchY(float y_scale_factor, Point pivot) {
    if (m_supporting_model_slot_list != null) {
      for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements();) {
        IModelSlot ms = (IModelSlot) iterator.nextElement();
        if (!(ms instanceof ModelEndToken)) {
          ms.stretchY(y_scale_factor, pivot);
        }
      }
    }
    this.m_pose_delegate.stretchY(y_scale_factor, pivot);
    this.m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
    this.m_tail_end.stretchY(y_scale_factor, pivot);
    this.m_head_end.stretchY(y_scale_factor, pivot);
  }

  public void stretch(float x_scale_factor, float y_scale_factor, Point pivot) {
    if (m_supporting_model_slot_list != null) {
      for (Enumeration iterator = m_supporting_model_slot_list.elements(); iterator.hasMoreElements();) {
        IModelSlot ms = (IModelSlot) iterator.nextElement();
        if (!(ms instanceof ModelEndToken)) {
          ms.stretch(x_scale_factor, y_scale_factor, pivot);
        }
      }
    }
    this.m_pose_delegate.stretch(x_scale_factor, y_scale_factor, pivot);
    this.m_bbox.updateBoundingBoxDelegateForPose(m_pose_delegate);
    this.m_tail_end.stretch(x_scale_factor, y_scale_factor, pivot);
    this.m_head_end.stretch(x_scale_factor, y_scale_factor, pivot);
  }

  /**
   * leave return value in pivot
   */
  public void getDefaultPivotCenter(Point pivot) {
    m_pose_delegate.getDefaultPivotCenter(pivot);
  }

  /**
   * will allocate a new Point
   */
  public Point getDefaultPivotCenter() {
    return m_pose_delegate.getDefaultPivotCenter();
  }

  /**
   * return a list of all slot (mj, met, and mco)
   */
  public DList gall() {
    // Order here is mcos, mjs, mets, unlike m_supporting_model_slot_list, which has mets before
    // mjs.
    DList all_list = Util.append(m_mco_list, Util.append(m_mj_list, m_met_list));
    return all_list;
  }

  /**
   * list of mcos and mjs
   */
  public DList gal() {
    // Mets are left out; each mco reaches its own ends.
    DList all_list = Util.append(m_mco_list, m_mj_list);
    return all_list;
  }
} // class ModelCurvilinearObject
