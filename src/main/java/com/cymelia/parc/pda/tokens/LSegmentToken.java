/*
 * Represents a straight line segment as a fitted Pose with a bounding box and two end tokens. It
 * can be built from a pose, a curve array, a connected figure's principal spine, a point list, or
 * a set of supporting dipoles or chain groups. Construction sets m_pose, then m_bbox, then the
 * tail and head ends, whose parent, direction and other-end links tie both ends to this token.
 * Tokens may also carry a counterpart object, a support sequence and model slots, which the static
 * helpers walk to gather support objects, counterpart objects and ends across token lists. For
 * bitmap objects joined by Voronoi ridge segment links, one pass builds a counterpart token per
 * object and a second pass links each token's ends to the nearest ends of neighbouring tokens with
 * alignment assertions.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelDef;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.AlignmentAssertionLink;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.LSegmentTokenCounterpartRelation;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A line segment token described by a Pose, with a head and a tail end token.
 * @see IDipole
 * @see ITokenPose
 * */
public class LSegmentToken 
  extends RufConcreteObject 
  implements IDipole, ITokenPose, IBoundingBox, IChainObject, IRigidPoseTransform, 
  IRelationCosts, IDelaunay {
  public EndToken m_head_end; // end token at the head of this LSegmentToken
  public EndToken m_tail_end; // end token at the tail of this LSegmentToken

  /**
   * the group of an LSegmentToken
   */
  public ChainGroup m_group = null;

  /**
   * Set from a chain group by the group constructors or through setSupportSeq; while null,
   * getSupportObjects returns null and getLSegmentTokensSupportObjects treats the token as its own
   * support.
   */
  public SupportSeq m_support_seq = null;

  /**
   * Assigned only by the point-list constructor, to the very list passed in rather than a copy; it
   * stays null for every other construction path.
   */
  public List m_support_list = null;

  /** indicates if this LSegmentToken stands alone; true by default */
  public boolean m_b_atomic = true;

  /**
   * Only stored and returned in this class; no logic here reads it.
   */
  public ModelDef m_justifying_model_def = null;

  /**
   * Object this token stands for; when non-null it alone answers
   * getRufConcreteObjectsSupportingThisLSegmentToken, and
   * assignEndsAssignmentAssertionLinksFromBOVRSLinks casts it to BitmapObject.
   */
  public RufConcreteObject m_rco_counterpart = null;

  public LSegmentToken() {
    // No pose, box or ends are set here, so they stay null until a caller assigns them; translate
    // and print use m_pose and the ends without checks.
    this.setSelfSelectable(true);
  }

  public LSegmentToken(Pose pose_init) {
    this.setSelfSelectable(true);
    m_pose = pose_init;

    m_bbox = m_pose.getPoseBoundingBox();
    // The returned array holds the tail end at index 0 and the head end at index 1; every
    // constructor below relies on this order.
    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
    m_tail_end = end_tokens[0];
    m_head_end = end_tokens[1];

    // Each end gets this token as primary parent, its own direction (HEAD or TAIL) and a link to
    // the opposite end; the same six calls close every constructor that makes fresh ends.
    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      

    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  public LSegmentToken(Pose pose_init, RufConcreteObject rco_counterpart) {    
    this.m_rco_counterpart = rco_counterpart;

    // The counterpart is stored first, then a LSegmentTokenCounterpartRelation is built between it
    // and this token, before the pose and ends exist; the relation object is not kept in a field
    // here.
    new LSegmentTokenCounterpartRelation(rco_counterpart,
        this,
        /*update_tail_branches*/ true); 

    this.setSelfSelectable(true);

    m_pose = pose_init;

    m_bbox = m_pose.getPoseBoundingBox();

    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);

    m_tail_end = end_tokens[0];
    m_head_end = end_tokens[1];

    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      
    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  public LSegmentToken(CurveArray ca_init) {
    this.setSelfSelectable(true);

    // The pose is fitted to the curve's points and the bounding box taken from that pose, so box
    // and ends always follow the fit.
    m_pose = ca_init.fitPose();
    m_bbox = m_pose.getPoseBoundingBox();

    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
    m_tail_end = end_tokens[0];

    m_head_end = end_tokens[1];

    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      
    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  public LSegmentToken(CurveArray ca_init, RufConcreteObject rco_counterpart) {
    this.m_rco_counterpart = rco_counterpart;

    new LSegmentTokenCounterpartRelation(rco_counterpart,
                                          this,
                                          /*update_tail_branches*/ true); 
  
    this.setSelfSelectable(true);

    m_pose = ca_init.fitPose();
    m_bbox = m_pose.getPoseBoundingBox();

    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
    m_tail_end = end_tokens[0];

    m_head_end = end_tokens[1];

    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      
    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  public LSegmentToken(CurveArray ca_init, 
                       ConnectedFigure2 cf2, 
                       RufConcreteObject rco_counterpart) {
    // The figure is passed to the RufConcreteObject constructor; the curve-array constructors
    // without a figure use the implicit no-argument one.
    super(cf2);

    this.m_rco_counterpart = rco_counterpart;

    new LSegmentTokenCounterpartRelation(rco_counterpart,
        this,
        /*update_tail_branches*/ true); 

    this.setSelfSelectable(true);

    m_pose = ca_init.fitPose();
    m_bbox = m_pose.getPoseBoundingBox();

    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
    m_tail_end = end_tokens[0];

    m_head_end = end_tokens[1];

    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      
    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  public LSegmentToken(ConnectedFigure2 cf2) {
    super(cf2);

    this.setSelfSelectable(true);

    // Only the figure's principal spine is fitted; the rest of the figure does not shape the pose.
    CurveArray ca = cf2.getPrincipalSpine();
    m_pose = ca.fitPose();
    m_bbox = m_pose.getPoseBoundingBox();

    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
    m_tail_end = end_tokens[0];
    m_head_end = end_tokens[1];

    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      
    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  public LSegmentToken(ConnectedFigure2 cf2, RufConcreteObject rco_counterpart) {
    super(cf2);

    this.setSelfSelectable(true);

    this.m_rco_counterpart = rco_counterpart;

    new LSegmentTokenCounterpartRelation(rco_counterpart,
      this,
      /*update_tail_branches*/ true);

    CurveArray ca = cf2.getPrincipalSpine();
    m_pose = ca.fitPose();

    m_bbox = m_pose.getPoseBoundingBox();

    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
    m_tail_end = end_tokens[0];
    m_head_end = end_tokens[1];

    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      
    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  /** Fits a line segment to the given points. */
  public LSegmentToken(List point_list, boolean b_nearly_horizontal) {
    LSegment l_seg;
    this.setSelfSelectable(true);

    // The nearly-horizontal fitter takes the plain List, while the general fitter needs a DList,
    // so the points are copied into one first.
    if (b_nearly_horizontal) {
      l_seg = Geometry.fitLSegmentToNearlyHorizontalPoints(point_list);
    } else {
      DList dlist = Util.listToDList(point_list);
      l_seg = Geometry.fitLSegmentToPoints(dlist);
    }

    m_pose = new Pose(l_seg, 0.0f);
    m_bbox = m_pose.getPoseBoundingBox();

    m_support_list = point_list;

    SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
    m_tail_end = end_tokens[0];
    m_head_end = end_tokens[1];

    m_head_end.setPrimaryParent(this);
    m_head_end.setSelfDirection(Geometry.HEAD);
    m_head_end.setParentsOtherEnd(this.m_tail_end);      
    m_tail_end.setPrimaryParent(this);
    m_tail_end.setSelfDirection(Geometry.TAIL);
    m_tail_end.setParentsOtherEnd(this.m_head_end);
  }

  public LSegmentToken(ChainGroup group) {
    this.setSelfSelectable(true);

    m_group = group;
    // The group's support sequence is kept so getSupportObjects can later return its members;
    // m_b_atomic is cleared after the fit, marking the token as composed of others.
    m_support_seq = group.getSupportSeq();
    initLSegmentToken(group.getSupportObjects(), false);

    m_b_atomic = false;
  }

  public LSegmentToken(CurveChainGroup group, boolean b_share_ends_with_support) {
    this.setSelfSelectable(true);

    m_group = group;
    m_support_seq = group.getSupportSeq();
    initLSegmentToken(group.getSupportObjects(), b_share_ends_with_support);

    m_b_atomic = false;
  }

  public LSegmentToken(DList idipole_list, boolean b_share_ends_with_support) {
    this.setSelfSelectable(true);

    // No support sequence is recorded on this path, so getSupportObjects returns null for tokens
    // built straight from a DList even though they were fitted to dipoles.
    initLSegmentToken(idipole_list, b_share_ends_with_support);

    m_b_atomic = false;
  }

  public LSegmentToken(DList idipole_list) {
    this.setSelfSelectable(true);
    initLSegmentToken(idipole_list, false);

    m_b_atomic = false;
  }

  /**
   * Sets this LSegmentToken's pose, bounding box and ends from the given dipoles.
   * If b_share_ends_with_support, the ends are the supporting dipoles' ends nearest to the fitted pose's ends.
   */
  void initLSegmentToken(DList idipole_list, boolean b_share_ends_with_support) {
    Enumeration iter = idipole_list.elements();
    // An empty list only produces a debug message; execution still continues into the pose fit.
    if (!iter.hasMoreElements()) {
      DebugOutput.println("Tried to call LSegmentToken(DList) constructor with an empty co_list!"); //$NON-NLS-1$
    }

    // The pose is fitted to the poses of all listed tokens together, not to their individual
    // points.
    m_pose = TokenGeometry.poseFitToTokensPoses(idipole_list);
    m_bbox = m_pose.getBoundingBox();

    if (b_share_ends_with_support) {
      // Pool of candidate ends: head and tail of every IDipole in the list, in list order.
      // returnNearestPoseEnd casts each to SimpleEndToken, so they must be SimpleEndTokens.
      DList idipole_end_list = LSegmentToken.gatherIDipoleTokensEnds(idipole_list);
      SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
      // The fitted pose's fresh ends serve only as reference locations and are then dropped.
      // Example: with supporting ends at (0,0) and (10,1) and a fitted tail at (0.2,0.1), the end
      // at (0,0) becomes m_tail_end, shared with its dipole.
      SimpleEndToken temp_ref_end = end_tokens[0];
      m_tail_end = returnNearestPoseEnd(temp_ref_end, idipole_end_list);
      // addParent adds this token beside the end's existing parents; its primary parent, direction
      // and other-end link remain those set by its own dipole. Tail and head can be the same
      // object if one supporting end is nearest to both pose ends.
      m_tail_end.addParent(this);
      temp_ref_end = end_tokens[1];
      m_head_end = returnNearestPoseEnd(temp_ref_end, idipole_end_list);
      m_head_end.addParent(this);
    } else {
      SimpleEndToken[] end_tokens = SimpleEndToken.returnSimpleEndsOfLSegment(m_pose);
      m_tail_end = end_tokens[0];
      m_head_end = end_tokens[1];

      m_head_end.setPrimaryParent(this);
      m_head_end.setSelfDirection(Geometry.HEAD);
      m_head_end.setParentsOtherEnd(this.m_tail_end);      
      m_tail_end.setPrimaryParent(this);
      m_tail_end.setSelfDirection(Geometry.TAIL);
      m_tail_end.setParentsOtherEnd(this.m_head_end);
    }
  }

  public float distanceTo(float i_x, float i_y) {
    // Delegates to the pose, so the result is the pose's distance to the point, not a distance to
    // the ends or to supporting objects.
    return (m_pose.distanceTo(i_x, i_y));
  }

  public void describe() {
    print();
  }

  public void describef() {
    print();
    // Unlike describe, also prints each end, skipping any that is null.
    if (m_head_end != null) {
      m_head_end.describe();
    }
    if (m_tail_end != null) {
      m_tail_end.describe();
    }
  }

  // prints this token, its ends, its length and its roles
  public void print() {
    // Unlike describef, this reads both ends and m_pose without null checks.
    DebugOutput.println(toString() + " Head End: " + m_head_end.toString()
        + " Tail End: " + m_tail_end.toString() + " length: " + m_pose.getLength());
    // Roles are found among this token's relations by the type name "Role"; a null set means none
    // are recorded.
    OrderedSet roles = getRelationsOfType("Role");
    if (roles != null) {
      Enumeration iterator = roles.elements();
      while (iterator.hasMoreElements()) {
        Role role = (Role)(iterator.nextElement());
        role.describe();
      }
    }
  }

  // Methods to Return Aspects of Self

  public Pose getPose() {
    return m_pose;
  }

  public boolean getIsAtomic() {
    return m_b_atomic;
  }

  public ChainGroup getGroup() {
    return m_group;
  }

  public List getSupportList() {
    return m_support_list;
  }

  /**
   * Takes a dlist of LST's and returns list of support objects to all LST's;
   * an LST without support objects is added itself.
   */
  public static DList getLSegmentTokensSupportObjects(DList lst_list) {
    // Results keep list order: the support objects of each token in turn, or the token itself when
    // it has no support sequence. Example: for [A supported by (p,q), B unsupported] the result is
    // (p, q, B).
    DList union_support_list = new DList();
    DList this_lst_support_list;
    Enumeration iterator = lst_list.elements();
    while (iterator.hasMoreElements()) {
      LSegmentToken lst = (LSegmentToken)(iterator.nextElement());
      this_lst_support_list = lst.getSupportObjects();
      if (this_lst_support_list == null) {
        union_support_list.add(lst);
      } else {
        // The support list is cloned before being joined onto the union, so nappend works on a
        // copy rather than on the list getSupportObjects returned.
        this_lst_support_list = ((DList)this_lst_support_list.clone());
        union_support_list = Util.nappend(union_support_list,this_lst_support_list);
      }
    }
    return union_support_list;	    
  }

  public RufConcreteObject getRCOCounterpart() {
    return m_rco_counterpart;
  }

  public void setRCOCounterpart(RufConcreteObject rco_counterpart) {
    m_rco_counterpart = rco_counterpart;
  }

  public static DList getLSegmentTokensCounterpartRCOs(DList lst_list) {
    // Each token contributes whatever getRufConcreteObjectsSupportingThisLSegmentToken finds for
    // it; tokens for which that returns null add nothing.
    DList rco_list = new DList();
    DList more_rcos;
    Enumeration iterator = lst_list.elements();
    while (iterator.hasMoreElements()) {
      LSegmentToken lst = (LSegmentToken)(iterator.nextElement());
      more_rcos = lst.getRufConcreteObjectsSupportingThisLSegmentToken();
      if (more_rcos != null) {
        rco_list.splice(rco_list.size()-1,more_rcos);
      }
    }
    return rco_list;	    
  }

  public DList getRufConcreteObjectsSupportingThisLSegmentToken() {
    // Resolves counterparts recursively: a token with a counterpart yields just that object;
    // otherwise each supporting object, cast to LSegmentToken, is resolved in turn, so nested
    // groups end at tokens that have counterparts.
    RufConcreteObject rco = this.getRCOCounterpart();
    if (rco != null) {
      DList rco_list = new DList();
      rco_list.add(rco);
      return rco_list;
    }

    DList supporting_lst_list = this.getSupportObjects();
    // With neither a counterpart nor support, a message is printed and null returned; both callers
    // in this class skip null results.
    if (supporting_lst_list == null) {
      DebugOutput.println("sorry, neither a single RufConcreteObject nor supporting LSegmentTokens for "+this.toString());
      return null;
    }
    DList rco_list = new DList();
    DList more_rcos;
    Enumeration iterator = supporting_lst_list.elements();
    while (iterator.hasMoreElements()) {
      LSegmentToken support_lst = (LSegmentToken)(iterator.nextElement());
      more_rcos = support_lst.getRufConcreteObjectsSupportingThisLSegmentToken();
      if (more_rcos != null) {
        rco_list.splice(rco_list.size()-1,more_rcos);
      }
    }
    return rco_list;	    
  }

  public BitmapObject mergeLSegmentTokensCounterpartBitmapObjects(DList lst_list) {
    // Only counterparts that are BitmapObjects are gathered; tokens with other or no counterparts
    // are ignored, and the receiving token itself is never read.
    DList bo_list = new DList();

    Enumeration iterator = lst_list.elements();
    while (iterator.hasMoreElements()) {
      LSegmentToken lst = (LSegmentToken)(iterator.nextElement());
      RufConcreteObject rco = lst.getRCOCounterpart();
      if (rco instanceof BitmapObject) {bo_list.add(rco);}
    }

    Bitmap bm = BitmapObject.unionBOsIntoContainingBitmap(bo_list);
    return (new BitmapObject(bm));
  }

  /**
   * Model slots this token supports, in insertion order; add does not check for duplicates, and
   * withdraw removes only the first matching entry, as ArrayList.remove does.
   */
  public ArrayList<IModelSlot> m_supported_model_slots = new ArrayList<IModelSlot>();

  public DList getSupportedModelSlots_dl() {
    // Builds a DList from the current slots for callers using the JGL containers; later changes to
    // the slots do not show in it.
    return Util.arrayListToDList(m_supported_model_slots);
  }

  public ArrayList<IModelSlot> getSupportedModelSlots() {
    // Returns the field itself, so changes made by the caller alter this token's slots.
    return m_supported_model_slots;
  }

  public void addSupportedModelSlot(IModelSlot ims) {
    m_supported_model_slots.add(ims);
  }

  public void withdrawSupportedModelSlot(IModelSlot ims) {
    m_supported_model_slots.remove(ims);
  }

  public ModelDef getJustifyingModelDef() {
    return m_justifying_model_def;
  }

  /**
   * sets m_justifying_model_def.
   */
  public void setJustifyingModelDef(ModelDef model_def) {
    m_justifying_model_def = model_def;
  }

  public SupportSeq getSupportSeq() {
    return m_support_seq;
  }

  public void setSupportSeq(SupportSeq support_seq) {
    m_support_seq = support_seq;
  }

  public DList getSupportObjects() {
    // Null whenever no support sequence was set, which holds for every constructor except the two
    // chain-group ones unless setSupportSeq is called later.
    if (m_support_seq == null) {
      return null;}
    return m_support_seq.getSupportObjects();
  }

  /** IDipole interface methods 
   * @see IDipole
   */
  public EndToken getHeadEnd() {
    return m_head_end;
  }

  /** IDipole interface method */
  public EndToken getTailEnd() {
    return m_tail_end;}

  public DList getEnds() {
    // Tail first, then head, matching the index order of returnSimpleEndsOfLSegment.
    DList res;
    res = new DList();
    res.add(m_tail_end);
    res.add(m_head_end);
    return res;
  }

  /** Returns a DList of the EndTokens of the IDipoles in idipole_list. */
  public static DList gatherIDipoleTokensEnds(DList idipole_list) {
    // Every element is cast to RufConcreteObject before the IDipole test, so the list must hold
    // only such objects, whereas gatherIDipolesEnds accepts any element. Head is added before tail
    // for each dipole.
    DList ends_list = new DList();
    Enumeration iterator = idipole_list.elements();

    while (iterator.hasMoreElements()) { 
      RufConcreteObject rco = (RufConcreteObject)(iterator.nextElement());
      if (rco instanceof IDipole) {
        IDipole this_idipole = (IDipole)rco;
        ends_list.add(this_idipole.getHeadEnd());
        ends_list.add(this_idipole.getTailEnd());
      }
    }
    return ends_list;
  }

  // IMPLEMENTING IRigidPoseTransform
  public void translate(float f_x, float f_y) {
    // Both ends are cast to SimpleEndToken and shifted with the pose and box so all four stay in
    // step. When ends are shared with supporting dipoles, those dipoles' ends move too, being the
    // same objects.
    if (m_head_end != null) {
      ((SimpleEndToken)m_head_end).translate(f_x, f_y);
    }
    if (m_tail_end != null) {
      ((SimpleEndToken)m_tail_end).translate(f_x, f_y);
    }
    m_pose.translate(f_x, f_y);
    m_bbox.translate(f_x, f_y);
  }

  public void rotate(float f_dorientation, Point pivot) {
    DebugOutput.println("IRigidPoseTransform method rotate not yet implemented on LSegmentToken");
  }

  public void scale(float f_magFactor, Point center) {
    DebugOutput.println("IRigidPoseTransform method scale not yet implemented on LSegmentToken");
  }

  public void getDefaultPivotCenter(Point pivot) {
    DebugOutput.println("IRigidPoseTransform method getDefaultPivotCenter not yet implemented on LSegmentToken");	
  }

  public Point getDefaultPivotCenter() {
    DebugOutput.println("IRigidPoseTransform method getDefaultPivotCenter not yet implemented on LSegmentToken");	
    return (new Point());
  }

  // Multiple LSegmentTokens Global Methods 

  static final long serialVersionUID = 4912907891474847352L;


  /**
   * Curve arrays with fewer points than this are skipped by casToLSegmentTokens; a 3-point curve
   * yields no token, a 4-point one does.
   */
  static public final int MIN_CA_LENGTH = 4;

  /**
   * builds LSegmentTokens from CurveArrays.
   */
  static public DList casToLSegmentTokens(DList ca_list){
    LSegmentToken this_lst;
    DList lst_list;
    Object this_object;
    CurveArray this_ca;
    lst_list = new DList();
    Enumeration iterator = ca_list.elements();
    while (iterator.hasMoreElements()) { 
      this_object = iterator.nextElement();
      // Elements that are not CurveArrays are skipped without a message; tokens built here have no
      // counterpart and no support sequence.
      if (this_object instanceof CurveArray) {
        this_ca = (CurveArray)this_object;
        if (this_ca.getNumberOfPoints() >= MIN_CA_LENGTH) { //to ignore too short CAs
          this_lst = new LSegmentToken(this_ca);
          lst_list.add(this_lst);  
        }
      }
    }
    return lst_list;

  }

  static public DList cf2sToLSTs(DList cf2_list){
    DList lst_list = new DList();
    Enumeration iterator = cf2_list.elements();
    while (iterator.hasMoreElements()) {
      Object this_object = iterator.nextElement();

      if (this_object instanceof ConnectedFigure2) {
        ConnectedFigure2 this_cf2 = (ConnectedFigure2)this_object;
        CurveArray ca = this_cf2.getPrincipalSpine();
        // The principal spine is cast to Spine to read its valid segment length, so figures
        // without a spine or with zero valid length give no token. The token is built from the
        // fitted pose alone and does not refer back to the figure.
        if ((ca != null) &&
            (((Spine)ca).getValidSegmentLength() > 0)) {
          LSegmentToken this_lst = new LSegmentToken(ca.fitPose());
          lst_list.add(this_lst);
        }
      }
    }
    return lst_list;
  }  

  /**
   * Returns the SimpleEndToken in end_list closest to the x-y location of target_end.
   * @see SimpleEndToken
   * @see EndToken
   */
  static public SimpleEndToken returnNearestPoseEnd(SimpleEndToken target_end, DList end_list) {
    float this_dist;
    float target_x;
    float target_y;
    // The search starts from a squared distance of 1000000, so only an end closer than 1000 units
    // can be chosen; if none is, or end_list is empty, null is returned. Ties keep the earlier end
    // because the test is strict.
    float best_dist = 1000000.0f;
    SimpleEndToken this_end;
    SimpleEndToken best_end = null;
    target_x = target_end.getXLoc();
    target_y = target_end.getYLoc();

    Enumeration iterator = end_list.elements();
    while (iterator.hasMoreElements()) { 
      this_end = (SimpleEndToken)iterator.nextElement();
      // Squared distances give the same ordering as plain distances while skipping the square
      // root.
      this_dist = Geometry.twoPointDistanceSquared(target_x, target_y,
                                                   this_end.getXLoc(), this_end.getYLoc());
      if (this_dist < best_dist) {
        best_dist = this_dist;
        best_end = this_end;
      }
    }
    return best_end;
  }

  /**
   * Builds chain groups from idipole_list and new LST's from those groups.
   */
  static public DList buildLSegmentTokensByChainGroupingFromSeeds(DList idipole_list, GroupSpec group_spec) {
    // Groups are built first from the seeds under group_spec, then each group is turned into a
    // token or kept as its single member.
    DList group_list = ChainGroup.buildChainGroupsFromSeeds(idipole_list,group_spec);
    DList lst_list = constructLSegmentTokensFromChainGroups(group_list);
    return lst_list;
  }

  /** 
   * Builds an LSegmentToken for each chain group of more than one element.
   * @see SimpleEndToken
   * @see EndToken
   */
  static public DList constructLSegmentTokensFromChainGroups(DList chain_group_list) {
    DList lst_list;
    lst_list = new DList();
    Enumeration iterator = chain_group_list.elements();

    while (iterator.hasMoreElements()) {
      ChainGroup group = (ChainGroup)iterator.nextElement();

      // The result mixes types, fitted tokens for larger groups and the bare first member for
      // single groups, so callers must not assume every element is an LSegmentToken.
      if (group.size() > 1) {
        LSegmentToken lst = new LSegmentToken(group);
        lst_list.add(lst);

        // A group with only 1 element is returned as its original object,
        //    not as an LSegmentToken.
      } else {
        lst_list.add(group.getFirst());
      }
    }
    return lst_list;
  }



  /**
   * Returns the ends of the IDipoles in idipole_list; other objects are skipped.
   * @see IDipole
   */
  static public DList gatherIDipolesEnds(DList idipole_list) {
    DList ends_list = new DList();
    Enumeration iterator = idipole_list.elements();
    while (iterator.hasMoreElements()) { 
      Object o = iterator.nextElement();
      if (o instanceof IDipole) {
        IDipole this_idipole = (IDipole)o;
        ends_list.add(this_idipole.getHeadEnd());
        ends_list.add(this_idipole.getTailEnd());
      }
    }
    return ends_list;
  }

  /**
   * Builds a counterpart LST for each BO, then makes alignment assertions between the new LSTs' ends.
   */

  static public DList createLSegmentTokenCounterpartsToVRSLinkedBitmapObjects(DList bo_list,
                                                                              float affinity_threshold) {        
    LSegmentToken lst;
    DList lst_list;
    lst_list = new DList();

    Enumeration iterator;
    BitmapObject bo;

    // Two passes are needed: the first loop creates every counterpart token before any end is
    // matched, because the second pass looks up each linked partner's counterpart token and reads
    // its ends.
    iterator = bo_list.elements();
    while (iterator.hasMoreElements()) {
      bo = (BitmapObject)iterator.nextElement();
      lst = createLSegmentTokenCounterpartToVRSLinkedBitmapObject(bo,
          affinity_threshold); 
      lst_list.add(lst);
    }    

    // NOW FROM INITIAL ASSEMBLY, ASSERT ENDS' ASSIGNMENTS

    iterator = lst_list.elements();
    while (iterator.hasMoreElements()) {
      lst = (LSegmentToken)iterator.nextElement();
      lst.assignEndsAssignmentAssertionLinksFromBOVRSLinks(affinity_threshold);
    } 

    return lst_list;
  }

  /**
   * Makes a new counterpart LSegmentToken for bo. If bo has VRSLinks above the affinity threshold,
   * the pose is kept or turned by 90 degrees depending on whether the links' mean orientation
   * is within 45 degrees of bo's orientation; otherwise bo's pose is used.
   * @see BitmapObjectVoronoiRidgeSegmentLink       
   */          
  static public LSegmentToken createLSegmentTokenCounterpartToVRSLinkedBitmapObject(BitmapObject bo,
                                                                                    float bovrs_localized_affinity_threshold) {
    OrderedSet relations;
    relations = bo.getRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink");
    BitmapObjectVoronoiRidgeSegmentLink bovrsl;
    BitmapObjectVoronoiRidgeSegmentLink first_ok_bovrsl;
    float link_count;
    link_count = 0.0f;
    Enumeration bovrsl_iterator;

    // With no link relations, or an empty set, the token simply gets a copy of bo's own pose.
    if (relations != null) {
      bovrsl_iterator = relations.elements();
    } else {
      LSegmentToken lst = (new LSegmentToken(new Pose(bo.getPose()),bo)
        );
      return lst;
    }

    if (!bovrsl_iterator.hasMoreElements()) {
      return (new LSegmentToken(new Pose(bo.getPose()),bo)
      );
    }

    bovrsl_iterator = relations.elements();
    first_ok_bovrsl = null;

    // Finds the first link strictly above the threshold to serve as reference. The iterator is
    // left just past it, so the loop below continues from there without counting it twice.
    while (bovrsl_iterator.hasMoreElements()) {
      bovrsl = (BitmapObjectVoronoiRidgeSegmentLink)bovrsl_iterator.nextElement();
      if (bovrsl.getLocalizedAffinity() > bovrs_localized_affinity_threshold) {
        first_ok_bovrsl = bovrsl;
        break;
      }
    }
    if (first_ok_bovrsl == null) {return (new LSegmentToken(new Pose(bo.getPose()),bo)
      );
    }

    // remaining link orientations are brought within 90 degrees of the first one before averaging
    float this_or;
    float ref_or = first_ok_bovrsl.getOrientation();
    float or_sum = ref_or;
    link_count = 1.0f;

    // Example: reference 0.2 rad and one more qualifying link at 0.4 rad give or_sum 0.6 and
    // link_count 2, so the mean before bounding is 0.3 rad.
    while (bovrsl_iterator.hasMoreElements()) {
      bovrsl = (BitmapObjectVoronoiRidgeSegmentLink)bovrsl_iterator.nextElement();
      if (bovrsl.getLocalizedAffinity() > bovrs_localized_affinity_threshold) {
        this_or = bovrsl.getOrientation();
        or_sum = or_sum + Geometry.jiveOrientation_180(this_or,ref_or);
        ++link_count;
      }
    }

    float target_pose_or = Fmath.within_180_Bounds(or_sum / link_count);
    Pose pose;
    // bo's orientation is first brought within 90 degrees of the target, so the difference
    // measures only how far the two axes are apart.
    float BO_or_diff = Fmath.abs(target_pose_or - 
                                 Geometry.jiveOrientation_180(bo.getPoseOr(),
                                                              target_pose_or));
    // 0.7853982 is pi/4 (45 degrees). Example: target 0.3 rad with bo at 1.5 rad differs by 1.2
    // rad, above pi/4, so the pose is turned by pi/2 (1.5707964); with bo at 0.5 rad the
    // difference is 0.2 and bo's pose is kept.
    if (BO_or_diff < 0.7853982f) {
      boolean b_rotate_or = false;

      pose = new Pose(bo.getXLoc(),
                      bo.getYLoc(),
                      bo.getPoseOr(),
                      bo.getPoseLength(),
                      bo.getPoseAspectRatio());
    } else {
      boolean b_rotate_or = true;

      // turn the pose by 90 degrees: width becomes length, aspect ratio is inverted
      pose = new Pose(bo.getXLoc(),
          bo.getYLoc(),
          Fmath.within_180_Bounds((bo.getPoseOr()+1.5707964f)),
          bo.getPoseWidth(),
          1.0f/(bo.getPoseAspectRatio()));
    }

    // Both branches pass a copy of the chosen pose with bo as counterpart, just as the early
    // returns do.
    LSegmentToken lst = (new LSegmentToken
                         (new Pose(pose),bo)
    );
    return lst;
  }

  /**
   * Assigns each VRSLink partner of the counterpart BO to the head or tail end whose orientation
   * is closer to the direction of the partner, then links each end to the nearest end of its
   * nearest partners' LSTs with AlignmentAssertionLinks.
   */
  public void assignEndsAssignmentAssertionLinksFromBOVRSLinks(float bovrsl_localized_affinity_threshold){
    DList head_candidate_bos;
    DList tail_candidate_bos;
    head_candidate_bos = new DList();
    tail_candidate_bos = new DList();

    // m_rco_counterpart must be a BitmapObject, as set by
    // createLSegmentTokenCounterpartToVRSLinkedBitmapObject; without link relations the method
    // returns before building anything.
    BitmapObject counterpart_bo = (BitmapObject)(this.m_rco_counterpart);

    OrderedSet bovrsl_relations;
    bovrsl_relations = counterpart_bo.getRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink");
    if (bovrsl_relations == null) {return;}
    Enumeration bovrsl_iterator;

    bovrsl_iterator = bovrsl_relations.elements();
    BitmapObjectVoronoiRidgeSegmentLink bovrsl;
    BitmapObject link_partner_bo;
    float dir_to_link_partner;
    while (bovrsl_iterator.hasMoreElements()) {

      bovrsl = (BitmapObjectVoronoiRidgeSegmentLink)bovrsl_iterator.nextElement();

      // Links with affinity below the threshold are skipped; a link exactly at the threshold is
      // still used here.
      if (bovrsl.getLocalizedAffinity() < bovrsl_localized_affinity_threshold) {
        continue;
      }

      // The partner is the object on the other side of the link; the direction from this object to
      // it decides which end it is assigned to.
      link_partner_bo = (BitmapObject)(bovrsl.getLinkedToToken(counterpart_bo));      
      dir_to_link_partner = TokenGeometry.tokenDirToToken(counterpart_bo,link_partner_bo);

      // The partner goes to whichever end's endpoint orientation is angularly closer to the
      // direction toward it, with each difference bounded before its absolute value is taken; on a
      // tie it goes to the tail.
      if (Fmath.abs(Fmath.within_180_Bounds(dir_to_link_partner
                                              - ((SimpleEndToken)this.m_head_end).getEndpointOrientation())) <                              
        Fmath.abs(Fmath.within_180_Bounds(dir_to_link_partner
                                              - ((SimpleEndToken)this.m_tail_end).getEndpointOrientation()))) {
        head_candidate_bos.add(link_partner_bo);
      } else {
        tail_candidate_bos.add(link_partner_bo);
      }  
    }

    AlignmentAssertionLink aal;
    if (head_candidate_bos.size() == 0) {
      // no candidates
    } else if (head_candidate_bos.size() == 1) {
      // With one candidate, the head end is linked to whichever partner end is nearer; equal
      // distances pick the partner's tail. Each partner must already have a counterpart token.
      link_partner_bo = (BitmapObject)(head_candidate_bos.at(0));
      LSegmentToken partner_lst = link_partner_bo.getLSegmentTokenCounterpart();
      SimpleEndToken partner_head_end = (SimpleEndToken)(partner_lst.getHeadEnd());
      SimpleEndToken partner_tail_end = (SimpleEndToken)(partner_lst.getTailEnd());
      if (TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_head_end)
          < TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_tail_end)) {
        aal = (new AlignmentAssertionLink
               ((SimpleEndToken)(this.m_head_end),
                partner_head_end,
                1.0f));
        aal.registerSelfWithSubjectToken();
      } else {
        aal = (new AlignmentAssertionLink
               ((SimpleEndToken)(this.m_head_end),
                partner_tail_end,
                1.0f));
        aal.registerSelfWithSubjectToken();
      }
    } else {
      //CASE where more than one eligible VRSLink lies on this end     
      float min_dist = 100000.0f;
      float this_dist;
      Enumeration iterator;

      iterator = head_candidate_bos.elements();
      while (iterator.hasMoreElements()) {
        link_partner_bo = (BitmapObject)(iterator.nextElement());
        LSegmentToken partner_lst = link_partner_bo.getLSegmentTokenCounterpart();
        SimpleEndToken partner_head_end = (SimpleEndToken)(partner_lst.getHeadEnd());
        SimpleEndToken partner_tail_end = (SimpleEndToken)(partner_lst.getTailEnd());

        this_dist = Fmath.min(TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_head_end),
                              TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_tail_end));
        min_dist = Fmath.min(this_dist, min_dist);
      }
      iterator = head_candidate_bos.elements();
      while (iterator.hasMoreElements()) {
        link_partner_bo = (BitmapObject)(iterator.nextElement());
        LSegmentToken partner_lst = link_partner_bo.getLSegmentTokenCounterpart();
        SimpleEndToken partner_head_end = (SimpleEndToken)(partner_lst.getHeadEnd());
        SimpleEndToken partner_tail_end = (SimpleEndToken)(partner_lst.getTailEnd());
        this_dist = Fmath.min(TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_head_end),
                              TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_tail_end));       
        // Exact float equality holds here because both passes compute this_dist with the same
        // calls on the same ends, so at least one candidate always matches unless the start value
        // was never beaten.
        if (this_dist == min_dist) { 
          if (TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_head_end)
              < TokenGeometry.tokenDistanceToToken(this.m_head_end,partner_tail_end)) {
            aal = (new AlignmentAssertionLink
                   ((SimpleEndToken)(this.m_head_end),
                    partner_head_end,
                    1.0f));
            aal.registerSelfWithSubjectToken();
          } else {
            aal = (new AlignmentAssertionLink
                   ((SimpleEndToken)(this.m_head_end),
                    partner_tail_end,
                    1.0f));
            aal.registerSelfWithSubjectToken();
          }
        }
      }
    }

    // The tail end follows the same rules as the head end above, using m_tail_end and the tail
    // candidates.
    if (tail_candidate_bos.size() == 0) {
      // no candidates
    } else if (tail_candidate_bos.size() == 1) {
      link_partner_bo = (BitmapObject)(tail_candidate_bos.at(0));
      LSegmentToken partner_lst = link_partner_bo.getLSegmentTokenCounterpart();
      SimpleEndToken partner_head_end = (SimpleEndToken)(partner_lst.getHeadEnd());
      SimpleEndToken partner_tail_end = (SimpleEndToken)(partner_lst.getTailEnd());
      if (TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_head_end)
          < TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_tail_end)) {
        aal = (new AlignmentAssertionLink
               ((SimpleEndToken)(this.m_tail_end),
                partner_head_end,
                1.0f));
        aal.registerSelfWithSubjectToken();
      } else {
        aal = (new AlignmentAssertionLink
               ((SimpleEndToken)(this.m_tail_end),
                partner_tail_end,
                1.0f));
        aal.registerSelfWithSubjectToken();
      }
    } else {
      //CASE where more than one eligible VRSLink lies on this end     
      float min_dist = 100000.0f;
      float this_dist;
      Enumeration iterator;

      iterator = tail_candidate_bos.elements();
      while (iterator.hasMoreElements()) {
        link_partner_bo = (BitmapObject)(iterator.nextElement());
        LSegmentToken partner_lst = link_partner_bo.getLSegmentTokenCounterpart();
        SimpleEndToken partner_head_end = (SimpleEndToken)(partner_lst.getHeadEnd());
        SimpleEndToken partner_tail_end = (SimpleEndToken)(partner_lst.getTailEnd());

        this_dist = Fmath.min(TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_head_end),
                              TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_tail_end));
        min_dist = Fmath.min(this_dist, min_dist);
      }
      iterator = tail_candidate_bos.elements();
      while (iterator.hasMoreElements()) {
        link_partner_bo = (BitmapObject)(iterator.nextElement());
        LSegmentToken partner_lst = link_partner_bo.getLSegmentTokenCounterpart();
        SimpleEndToken partner_head_end = (SimpleEndToken)(partner_lst.getHeadEnd());
        SimpleEndToken partner_tail_end = (SimpleEndToken)(partner_lst.getTailEnd());
        this_dist = Fmath.min(TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_head_end),
                              TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_tail_end));       
        if (this_dist == min_dist) { 
          if (TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_head_end)
              < TokenGeometry.tokenDistanceToToken(this.m_tail_end,partner_tail_end)) {
            aal = (new AlignmentAssertionLink
                   ((SimpleEndToken)(this.m_tail_end),
                    partner_head_end,
                    1.0f));
            aal.registerSelfWithSubjectToken();
          } else {
            aal = (new AlignmentAssertionLink
                   ((SimpleEndToken)(this.m_tail_end),
                    partner_tail_end,
                    1.0f));
            aal.registerSelfWithSubjectToken();
          }
        }
      }
    }
  }
}
