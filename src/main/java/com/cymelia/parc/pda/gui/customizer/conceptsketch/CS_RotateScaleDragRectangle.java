/*
 * Keeps an oriented rectangle that encloses a group of sketch objects, with a center, an
 * orientation, half extents and twelve draggable handles: eight boxes at the corners and edge
 * midpoints, and four rotater circles placed beyond the edge midpoints. A constructor measures the
 * union bounding box of the objects and records each object's starting location, plus a bitmap's
 * transform. It then freezes those values as both the initial state and the segment-beginning
 * state, and places the handles. Stretch methods rewrite the half extents from the initial size
 * and move the center about a given point; positionRSDragRectangleElements must then be called to
 * bring the handles along. getHandleUnderLocation hit-tests a pen location against the handles,
 * and the copy helpers duplicate rectangles so the next drag segment can start where the last one
 * ended.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.geom.AffineTransform;
import java.util.Enumeration;

/**
 * Current state is m_x, m_y, m_or, m_hwidth and m_hheight. The initial and segment-beginning
 * copies are the bases the stretch methods scale from, so repeated stretches within one segment do
 * not compound.
 */
public class CS_RotateScaleDragRectangle extends PPDRoot {

  /**
   * Center of the rectangle, set at construction to the midpoint of the objects' union bounding
   * box; every handle position is computed from it.
   */
  public float m_x, m_y;

  /**
   * Orientation angle fed to Fmath.cos and Fmath.sin; it starts at 0, when the rectangle is
   * axis-aligned with its objects' bounding box.
   */
  public float m_or;

  /**
   * Half extents, not full sizes: a box spanning x 10 to 50 gives m_hwidth 20. Corner handles sit
   * at these distances along the rotated axes.
   */
  public float m_hheight, m_hwidth;

  /**
   * Twelve handles added in role order 0 to 11, so a handle's list position equals its role;
   * getHandleUnderLocation searches in this order.
   */
  public DList m_handle_list;

  /**
   * Captured once at construction, or copied by the clone constructor, and never changed by the
   * setters; the three-argument stretch scales the center from these.
   */
  public float m_initial_x, m_initial_y;

  public float m_initial_or;

  /**
   * Every stretch overload multiplies these initial half extents, not the current ones, so a
   * factor is always relative to the original size.
   */
  public float m_initial_hheight, m_initial_hwidth;

  /**
   * Starts at 1, the identity for a multiplicative stretch; carried over by the clone constructor.
   */
  public float m_cumulative_width_stretch = 1.0F;

  public float m_cumulative_height_stretch = 1.0F;

  /**
   * Starts at 0, the identity for an added orientation change; carried over by the clone
   * constructor.
   */
  public float m_cumulative_dor = 0.0F;

  /**
   * Segment-beginning state equals the initial values after construction. copyRSDRList resets it
   * to a source rectangle's current values when asked, so the stretch overloads that take separate
   * location factors move the center relative to where the current drag segment started.
   */
  public float m_this_segment_beginning_hheight;

  public float m_this_segment_beginning_hwidth;

  public float m_this_segment_beginning_or;

  public float m_this_segment_beginning_x;

  public float m_this_segment_beginning_y;

  /**
   * Objects enclosed by the rectangle; initialize keeps the list it was given, while the clone
   * constructor keeps a DList.clone of the source's list.
   */
  DList m_object_list;

  /**
   * Index i matches the i-th element of m_object_list; an entry stays null for an object that is
   * none of the four types initialize checks.
   */
  Point m_bo_original_loc_array[]; // array will contain original values for
                                   // either
                                   // BitmapObject.getXLoc(), BitmapObject.getYLoc(), or
                                   // the object's getDefaultPivotCenter().

  AffineTransform m_bitmap_toDate_affine_Transform_array[]; //only valid for
                                                            // BitmapObject children

  public RSDragRectangleElement m_tl_box; //top left

  public RSDragRectangleElement m_tm_box; //top middle

  public RSDragRectangleElement m_tr_box; //top right

  public RSDragRectangleElement m_lm_box; //left middle

  public RSDragRectangleElement m_rm_box; //right middle

  public RSDragRectangleElement m_bl_box; //bottom left

  public RSDragRectangleElement m_bm_box; //bottom middle

  public RSDragRectangleElement m_br_box; //bottom right

  public RSDragRectangleElement m_l_rotater_circle; //left

  public RSDragRectangleElement m_r_rotater_circle; //right

  public RSDragRectangleElement m_t_rotater_circle; //top

  public RSDragRectangleElement m_b_rotater_circle; //bottom

  /**
   * Role constants double as indices into m_handle_list: the eight boxes are 0 to 7 and the
   * rotater circles 8 to 11. getOppositeHandle and the except_role overload of
   * positionRSDragRectangleElements switch on them.
   */
  public static final int ROLE_TL_BOX = 0;

  public static final int ROLE_TM_BOX = 1;

  public static final int ROLE_TR_BOX = 2;

  public static final int ROLE_LM_BOX = 3;

  public static final int ROLE_RM_BOX = 4;

  public static final int ROLE_BL_BOX = 5;

  public static final int ROLE_BM_BOX = 6;

  public static final int ROLE_BR_BOX = 7;

  public static final int ROLE_L_CIRCLE = 8;

  public static final int ROLE_R_CIRCLE = 9;

  public static final int ROLE_T_CIRCLE = 10;

  public static final int ROLE_B_CIRCLE = 11;

  /**
   * Handles report a 6-unit box from this half-size, while getHandleUnderLocation hit-tests a
   * wider 9-unit square.
   */
  public static final float m_isf_bbox_hsize = 3.0F; // half-size of handle boxes

  /**
   * Wraps a single object in a one-element list so one initialize path serves both the single and
   * the group case.
   */
  public CS_RotateScaleDragRectangle(IBoundingBox ibbox) {
    DList object_list = new DList();
    object_list.add(ibbox);
    initialize(object_list);
  }

  /**
   * The list is kept by reference and must hold only IBoundingBox instances, or the cast in
   * initialize throws ClassCastException.
   */
  public CS_RotateScaleDragRectangle(DList object_list) {
    initialize(object_list);
  }

  /**
   * Order matters. Per-object locations are recorded first, then the geometry is derived from the
   * union bounding box, then the initial and segment-beginning copies are taken from it. Handles
   * are created and positioned last, because positioning reads m_x, m_y, m_or and the half
   * extents.
   */
  private void initialize(DList object_list) {

    m_object_list = object_list;

    int index = 0;

    // Both arrays run parallel to object_list and share the same running index; the transform
    // array keeps null for every non-bitmap object.
    m_bo_original_loc_array = new Point[object_list.size()];

    m_bitmap_toDate_affine_Transform_array = new AffineTransform[object_list.size()];

    Enumeration iterator = object_list.elements();
    while (iterator.hasMoreElements()) {
      IBoundingBox bbox_object = (IBoundingBox) iterator.nextElement();
      // this is the current location of a bitmap or pen stroke, etc...
      if (bbox_object instanceof BitmapObject) {
        // This test comes first, so a BitmapObject is recorded by its XLoc/YLoc and its bitmap's
        // total transform even if it would also match a later branch.
        BitmapObject bo = (BitmapObject) bbox_object;
        Point point =
            new Point(bo.getXLoc(),
                bo.getYLoc());
        m_bo_original_loc_array[index] = point;
        //stash the original affine Transform as well
        m_bitmap_toDate_affine_Transform_array[index] =
            bo.getBitmap().getTotalTransform();
      }
      else if (bbox_object instanceof PenStroke) {
        // Pen strokes, rigid-pose objects and pen paths record their default pivot center instead
        // of a location, and no transform is stored for them.
        PenStroke ps = (PenStroke) bbox_object;
        Point point =
            ps.getDefaultPivotCenter();
        m_bo_original_loc_array[index] = point;
      }
      else if (bbox_object instanceof IRigidPoseTransform) {
        IRigidPoseTransform irpt = (IRigidPoseTransform) bbox_object;
        Point point =
            irpt.getDefaultPivotCenter();
        m_bo_original_loc_array[index] = point;
      }
      else if (bbox_object instanceof PenPath) {
        Point point =
            ((PenPath) bbox_object).getDefaultPivotCenter();
        m_bo_original_loc_array[index] = point;
      }
      // Incremented for every element, matched or not, so array slots stay aligned with list
      // positions.
      index++;
    }

    // Example: a union box from (10, 20) to (50, 40) gives center (30, 30), m_hwidth 20 and
    // m_hheight 10.
    BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes(object_list);

    m_x = (bbox.getBoundingBoxUpperLeftX() + bbox.getBoundingBoxLowerRightX()) / 2;

    m_y = (bbox.getBoundingBoxUpperLeftY() + bbox.getBoundingBoxLowerRightY()) / 2;

    float dx = bbox.getBoundingBoxLowerRightX() - bbox.getBoundingBoxUpperLeftX();

    float dy = bbox.getBoundingBoxLowerRightY() - bbox.getBoundingBoxUpperLeftY();

    m_or = 0.0F; //initial orientation = 0
    m_hheight = dy / 2;
    m_hwidth = dx / 2;

    // Snapshots the starting geometry twice: once as the initial state used by the three-argument
    // stretch, and once as the first segment's beginning used by the location-factor overloads.
    m_initial_hheight = m_hheight;
    m_initial_hwidth = m_hwidth;
    m_initial_x = m_x;
    m_initial_y = m_y;
    m_initial_or = m_or;
    m_this_segment_beginning_hheight = m_hheight;
    m_this_segment_beginning_hwidth = m_hwidth;
    m_this_segment_beginning_or = 0.0F;
    m_this_segment_beginning_x = m_x;
    m_this_segment_beginning_y = m_y;

    // Each handle gets this rectangle as parent and a role; its coordinates are filled in later by
    // positionRSDragRectangleElements.
    m_tl_box = new RSDragRectangleElement(this, ROLE_TL_BOX);
    m_tm_box = new RSDragRectangleElement(this, ROLE_TM_BOX);
    m_tr_box = new RSDragRectangleElement(this, ROLE_TR_BOX);
    m_lm_box = new RSDragRectangleElement(this, ROLE_LM_BOX);
    m_rm_box = new RSDragRectangleElement(this, ROLE_RM_BOX);
    m_bl_box = new RSDragRectangleElement(this, ROLE_BL_BOX);
    m_bm_box = new RSDragRectangleElement(this, ROLE_BM_BOX);
    m_br_box = new RSDragRectangleElement(this, ROLE_BR_BOX);
    m_l_rotater_circle =
        new RSDragRectangleElement(this, ROLE_L_CIRCLE);
    m_r_rotater_circle =
        new RSDragRectangleElement(this, ROLE_R_CIRCLE);
    m_t_rotater_circle =
        new RSDragRectangleElement(this, ROLE_T_CIRCLE);
    m_b_rotater_circle =
        new RSDragRectangleElement(this, ROLE_B_CIRCLE);

    //build handle list
    m_handle_list = new DList();
    m_handle_list.add(m_tl_box);
    m_handle_list.add(m_tm_box);
    m_handle_list.add(m_tr_box);
    m_handle_list.add(m_lm_box);
    m_handle_list.add(m_rm_box);
    m_handle_list.add(m_bl_box);
    m_handle_list.add(m_bm_box);
    m_handle_list.add(m_br_box);
    m_handle_list.add(m_l_rotater_circle);
    m_handle_list.add(m_r_rotater_circle);
    m_handle_list.add(m_t_rotater_circle);
    m_handle_list.add(m_b_rotater_circle);

    //position handles for the first time
    positionRSDragRectangleElements();
  }

  /**
   * Prints the current, initial and segment-beginning tuples in the order x, y, or, half-width,
   * half-height; the w and h values printed are half extents.
   */
  public void describe() {
    DebugOutput.println(toString()
        + " (x, y, or, w, h) "
        + " this: ("
        + m_x
        + ", "
        + m_y
        + ", "
        + m_or
        + ", "
        + m_hwidth
        + ", "
        + m_hheight
        + ")"
        + " initial: ("
        + m_initial_x
        + ", "
        + m_initial_y
        + ", "
        + m_initial_or
        + ", "
        + m_initial_hwidth
        + ", "
        + m_initial_hheight
        + ")"
        + " beginning: ("
        + m_this_segment_beginning_x
        + ", "
        + m_this_segment_beginning_y
        + ", "
        + m_this_segment_beginning_or
        + ", "
        + m_this_segment_beginning_hwidth
        + ", "
        + m_this_segment_beginning_hheight
        + ")");

  }

  /**
   * Delegates to the copy constructor, so the copy gets its own handles whose parent is the copy,
   * not this rectangle.
   */
  public Object clone() {

    CS_RotateScaleDragRectangle copy = new CS_RotateScaleDragRectangle(this);

    return copy;

  }

  /**
   * Copies the geometry and per-object records of from_rsdr, then builds fresh handles, since the
   * source's handles would report the source as their parent.
   */
  public CS_RotateScaleDragRectangle(CS_RotateScaleDragRectangle from_rsdr) { // clone constructor

    // DList.clone gives this copy its own list object; the original-location Points copied below
    // are the same references as in the source.
    m_object_list = (DList) from_rsdr.getObjectList().clone();

    int n_objects = m_object_list.size();

    m_bo_original_loc_array = new Point[n_objects];

    m_bitmap_toDate_affine_Transform_array = new AffineTransform[n_objects];

    for (int i = 0; i < n_objects; i++) {
      m_bo_original_loc_array[i] = from_rsdr.m_bo_original_loc_array[i];
      // AffineTransform.clone gives the copy its own transform, so changing one rectangle's
      // stashed transform does not reach the other; null entries stay null.
      if (from_rsdr.m_bitmap_toDate_affine_Transform_array[i] == null) // for
                                                                      // non-bitmap objects
        m_bitmap_toDate_affine_Transform_array[i] = null;
      else
        // for BitmapObjects
        m_bitmap_toDate_affine_Transform_array[i] =
            (AffineTransform) from_rsdr.m_bitmap_toDate_affine_Transform_array[i].clone();
    }

    // All current, initial, cumulative and segment-beginning values are copied unchanged, some
    // through accessors and some through fields.
    m_x = from_rsdr.getX();
    m_y = from_rsdr.getY();
    m_or = from_rsdr.getOr();
    m_initial_x = from_rsdr.getInitialX();
    m_initial_y = from_rsdr.getInitialY();
    m_initial_or = from_rsdr.getInitialOr();
    m_initial_hheight = from_rsdr.m_initial_hheight;
    m_initial_hwidth = from_rsdr.m_initial_hwidth;
    m_hheight = from_rsdr.m_hheight;
    m_hwidth = from_rsdr.m_hwidth;
    m_cumulative_width_stretch = from_rsdr.m_cumulative_width_stretch;
    m_cumulative_height_stretch = from_rsdr.m_cumulative_height_stretch;
    m_cumulative_dor = from_rsdr.m_cumulative_dor;
    m_this_segment_beginning_hheight = from_rsdr.m_this_segment_beginning_hheight;
    m_this_segment_beginning_hwidth = from_rsdr.m_this_segment_beginning_hwidth;
    m_this_segment_beginning_or = from_rsdr.m_this_segment_beginning_or;
    m_this_segment_beginning_x = from_rsdr.m_this_segment_beginning_x;
    m_this_segment_beginning_y = from_rsdr.m_this_segment_beginning_y;

    m_tl_box = new RSDragRectangleElement(this, ROLE_TL_BOX);
    m_tm_box = new RSDragRectangleElement(this, ROLE_TM_BOX);
    m_tr_box = new RSDragRectangleElement(this, ROLE_TR_BOX);
    m_lm_box = new RSDragRectangleElement(this, ROLE_LM_BOX);
    m_rm_box = new RSDragRectangleElement(this, ROLE_RM_BOX);
    m_bl_box = new RSDragRectangleElement(this, ROLE_BL_BOX);
    m_bm_box = new RSDragRectangleElement(this, ROLE_BM_BOX);
    m_br_box = new RSDragRectangleElement(this, ROLE_BR_BOX);
    m_l_rotater_circle =
        new RSDragRectangleElement(this, ROLE_L_CIRCLE);
    m_r_rotater_circle =
        new RSDragRectangleElement(this, ROLE_R_CIRCLE);
    m_t_rotater_circle =
        new RSDragRectangleElement(this, ROLE_T_CIRCLE);
    m_b_rotater_circle =
        new RSDragRectangleElement(this, ROLE_B_CIRCLE);

    m_handle_list = new DList();
    m_handle_list.add(m_tl_box);
    m_handle_list.add(m_tm_box);
    m_handle_list.add(m_tr_box);
    m_handle_list.add(m_lm_box);
    m_handle_list.add(m_rm_box);
    m_handle_list.add(m_bl_box);
    m_handle_list.add(m_bm_box);
    m_handle_list.add(m_br_box);
    m_handle_list.add(m_l_rotater_circle);
    m_handle_list.add(m_r_rotater_circle);
    m_handle_list.add(m_t_rotater_circle);
    m_handle_list.add(m_b_rotater_circle);

    // now all of the member variables have been set and
    // all that's left is to set the positions of m_tl_box -> m_b_rotater_circle
    // according the contents of the above member variables

    positionRSDragRectangleElements();

  }

  //-----------------------------------------------
  public static DList copyRSDRList(DList from_rsdr_list,
      boolean b_copy_beginning_vars_pick_up_next_segment) {
    //copies all of the rsdr's present in from_rsdr_list into a new list

    DList new_rsdr_list = new DList();

    // Every element must be a CS_RotateScaleDragRectangle. Each copy comes from the copy
    // constructor, so it gets its own handles and transforms.
    Enumeration iterator = from_rsdr_list.elements();
    while (iterator.hasMoreElements()) {
      CS_RotateScaleDragRectangle from_rsdr =
          (CS_RotateScaleDragRectangle) iterator.nextElement();
      CS_RotateScaleDragRectangle new_rsdr = new CS_RotateScaleDragRectangle(from_rsdr);
      // With the flag set, the copy's segment-beginning values become the source's current values,
      // so the next drag segment measures from where the last one ended. For example, a source
      // whose center was dragged from (30, 30) to (50, 50) yields a copy whose beginning center is
      // (50, 50). Without the flag, the source's beginning values are kept.
      if (b_copy_beginning_vars_pick_up_next_segment) {
        new_rsdr.m_this_segment_beginning_hheight = from_rsdr.m_hheight;
        new_rsdr.m_this_segment_beginning_hwidth = from_rsdr.m_hwidth;
        new_rsdr.m_this_segment_beginning_or = from_rsdr.m_or;
        new_rsdr.m_this_segment_beginning_x = from_rsdr.getX();
        new_rsdr.m_this_segment_beginning_y = from_rsdr.getY();
      }
      new_rsdr_list.add(new_rsdr);
    }
    return new_rsdr_list;
  }

  /**
   * Walks the rectangles in list order and passes the accumulated list and each rectangle's object
   * list to Util.append, keeping whatever list it returns.
   */
  public static DList collectRSDRListObjects(DList rsdr_list) {
    // goes thru all of the rsdr's, collects all of their member objects,
    // and returns the set of these objects.

    DList object_list = new DList();

    Enumeration iterator = rsdr_list.elements();
    while (iterator.hasMoreElements()) {

      CS_RotateScaleDragRectangle rsdr = (CS_RotateScaleDragRectangle) iterator.nextElement();

      object_list = Util.append(object_list, rsdr.m_object_list);
    }

    return object_list;

  }

  /**
   * Places the twelve handles in the rotated frame: the local x axis points along (cos, -sin) of
   * m_or and local down along (sin, cos), with y growing downward. Example: center (100, 50),
   * m_hwidth 20, m_hheight 10 and m_or 0 put tl at (80, 40), br at (120, 60), rm at (120, 50) and
   * the right rotater circle at (124, 50).
   */
  public void positionRSDragRectangleElements() {
    // not a static_method

    m_tl_box.setX(m_x
        - m_hwidth
        * Fmath.cos(m_or)
        - m_hheight
        * Fmath.sin(m_or));

    // Corners combine both axes: tl lies minus one half-width along local x and minus one
    // half-height along local down.
    m_tl_box.setY(m_y
        + m_hwidth
        * Fmath.sin(m_or)
        - m_hheight
        * Fmath.cos(m_or));

    m_tm_box.setX(m_x
        - m_hheight
        * Fmath.sin(m_or));

    m_tm_box.setY(m_y
        - m_hheight
        * Fmath.cos(m_or));

    m_tr_box.setX(m_x
        + m_hwidth
        * Fmath.cos(m_or)
        - m_hheight
        * Fmath.sin(m_or));

    m_tr_box.setY(m_y
        - m_hwidth
        * Fmath.sin(m_or)
        - m_hheight
        * Fmath.cos(m_or));

    m_lm_box.setX(m_x
        - m_hwidth
        * Fmath.cos(m_or));

    m_lm_box.setY(m_y
        + m_hwidth
        * Fmath.sin(m_or));

    m_rm_box.setX(m_x
        + m_hwidth
        * Fmath.cos(m_or));

    m_rm_box.setY(m_y
        - m_hwidth
        * Fmath.sin(m_or));

    m_bl_box.setX(m_x
        - m_hwidth
        * Fmath.cos(m_or)
        + m_hheight
        * Fmath.sin(m_or));

    m_bl_box.setY(m_y
        + m_hwidth
        * Fmath.sin(m_or)
        + m_hheight
        * Fmath.cos(m_or));

    m_bm_box.setX(m_x
        + m_hheight
        * Fmath.sin(m_or));

    m_bm_box.setY(m_y
        + m_hheight
        * Fmath.cos(m_or));

    m_br_box.setX(m_x
        + m_hwidth
        * Fmath.cos(m_or)
        + m_hheight
        * Fmath.sin(m_or));

    m_br_box.setY(m_y
        - m_hwidth
        * Fmath.sin(m_or)
        + m_hheight
        * Fmath.cos(m_or));

    // Rotater circles sit on the axes at 1.2 times the half extent, beyond the edge midpoints; a
    // half-width of 20 puts the left and right circles 24 units from the center.
    m_l_rotater_circle.setX(m_x
        - 1.2F
        * m_hwidth
        * Fmath.cos(m_or));

    m_l_rotater_circle.setY(m_y
        + 1.2F
        * m_hwidth
        * Fmath.sin(m_or));

    m_r_rotater_circle.setX(m_x
        + 1.2F
        * m_hwidth
        * Fmath.cos(m_or));

    m_r_rotater_circle.setY(m_y
        - 1.2F
        * m_hwidth
        * Fmath.sin(m_or));

    m_t_rotater_circle.setX(m_x
        - 1.2F
        * m_hheight
        * Fmath.sin(m_or));

    m_t_rotater_circle.setY(m_y
        - 1.2F
        * m_hheight
        * Fmath.cos(m_or));

    m_b_rotater_circle.setX(m_x
        + 1.2F
        * m_hheight
        * Fmath.sin(m_or));

    m_b_rotater_circle.setY(m_y
        + 1.2F
        * m_hheight
        * Fmath.cos(m_or));
  }

  /**
   * Same placement as the no-argument overload, except that the box whose role equals except_role
   * keeps its current coordinates, such as one being dragged. Rotater circles are always
   * repositioned, so passing a circle role or -1 moves every handle.
   */
  public void positionRSDragRectangleElements(int except_role) {
    // not a static_method

    // specifying except_role == -1 in a call to this makes the method call be
    // identical to positionRSDragRectangleElements().  So you can call that way.

    if (except_role != ROLE_TL_BOX) {

      m_tl_box.setX(m_x
          - m_hwidth
          * Fmath.cos(m_or)
          - m_hheight
          * Fmath.sin(m_or));

      m_tl_box.setY(m_y
          + m_hwidth
          * Fmath.sin(m_or)
          - m_hheight
          * Fmath.cos(m_or));
    }

    if (except_role != ROLE_TM_BOX) {

      m_tm_box.setX(m_x
          - m_hheight
          * Fmath.sin(m_or));

      m_tm_box.setY(m_y
          - m_hheight
          * Fmath.cos(m_or));
    }

    if (except_role != ROLE_TR_BOX) {

      m_tr_box.setX(m_x
          + m_hwidth
          * Fmath.cos(m_or)
          - m_hheight
          * Fmath.sin(m_or));

      m_tr_box.setY(m_y
          - m_hwidth
          * Fmath.sin(m_or)
          - m_hheight
          * Fmath.cos(m_or));
    }

    if (except_role != ROLE_LM_BOX) {

      m_lm_box.setX(m_x
          - m_hwidth
          * Fmath.cos(m_or));

      m_lm_box.setY(m_y
          + m_hwidth
          * Fmath.sin(m_or));
    }

    if (except_role != ROLE_RM_BOX) {

      m_rm_box.setX(m_x
          + m_hwidth
          * Fmath.cos(m_or));

      m_rm_box.setY(m_y
          - m_hwidth
          * Fmath.sin(m_or));
    }

    if (except_role != ROLE_BL_BOX) {

      m_bl_box.setX(m_x
          - m_hwidth
          * Fmath.cos(m_or)
          + m_hheight
          * Fmath.sin(m_or));

      m_bl_box.setY(m_y
          + m_hwidth
          * Fmath.sin(m_or)
          + m_hheight
          * Fmath.cos(m_or));
    }

    if (except_role != ROLE_BM_BOX) {

      m_bm_box.setX(m_x
          + m_hheight
          * Fmath.sin(m_or));

      m_bm_box.setY(m_y
          + m_hheight
          * Fmath.cos(m_or));
    }

    if (except_role != ROLE_BR_BOX) {

      m_br_box.setX(m_x
          + m_hwidth
          * Fmath.cos(m_or)
          + m_hheight
          * Fmath.sin(m_or));

      m_br_box.setY(m_y
          - m_hwidth
          * Fmath.sin(m_or)
          + m_hheight
          * Fmath.cos(m_or));
    }

    // now the rotater circles
    m_l_rotater_circle.setX(m_x
        - 1.2F
        * m_hwidth
        * Fmath.cos(m_or));

    m_l_rotater_circle.setY(m_y
        + 1.2F
        * m_hwidth
        * Fmath.sin(m_or));

    m_r_rotater_circle.setX(m_x
        + 1.2F
        * m_hwidth
        * Fmath.cos(m_or));

    m_r_rotater_circle.setY(m_y
        - 1.2F
        * m_hwidth
        * Fmath.sin(m_or));

    m_t_rotater_circle.setX(m_x
        - 1.2F
        * m_hheight
        * Fmath.sin(m_or));

    m_t_rotater_circle.setY(m_y
        - 1.2F
        * m_hheight
        * Fmath.cos(m_or));

    m_b_rotater_circle.setX(m_x
        + 1.2F
        * m_hheight
        * Fmath.sin(m_or));

    m_b_rotater_circle.setY(m_y
        + 1.2F
        * m_hheight
        * Fmath.cos(m_or));

  }

  /**
   * Tests handles in m_handle_list order, so where hit areas overlap, boxes win over rotater
   * circles and tl wins over later boxes. Returns null when no handle is near the point.
   */
  public RSDragRectangleElement getHandleUnderLocation(float image_x, float image_y) {
    //returns ONLY THE FIRST one that it finds!!!

    Enumeration iterator = getHandleList().elements();

    float ul_x = 0.0F, ul_y = 0.0F, lr_x = 0.0F, lr_y = 0.0F;

    while (iterator.hasMoreElements()) {

      RSDragRectangleElement rsdre = (RSDragRectangleElement) iterator.nextElement();

      //compute upper left and lower right image coordinates
      // (hit area is somewhat larger than the handle box)

      ul_x = rsdre.getXf() - 4.5F;
      // Each hit area is a 9-by-9 square centred on the handle; a handle at (80, 40) is tested
      // over (75.5, 35.5) to (84.5, 44.5).
      ul_y = rsdre.getYf() - 4.5F;
      lr_x = rsdre.getXf() + 4.5F;
      lr_y = rsdre.getYf() + 4.5F;

      if (Geometry.rectContainsPoint(ul_x, ul_y, lr_x, lr_y, image_x,
          image_y))
        return rsdre;
    }

    return null;

  }

  // simple accessors and setters.

  public DList getHandleList() {
    return m_handle_list;
  }

  public DList getObjectList() {
    return m_object_list;
  }

  public float getX() {
    return m_x;
  }

  public float getY() {
    return m_y;
  }

  public void setX(float x_loc) {
    m_x = x_loc;
  }

  public void setY(float y_loc) {
    m_y = y_loc;
  }

  public float getOr() {
    return m_or;
  }

  public void setOr(float or) {
    m_or = or;
  }

  public float getHheight() {
    return m_hheight;
  }

  public void setHheight(float hheight) {
    m_hheight = hheight;
  }

  public float getHwidth() {
    return m_hwidth;
  }

  public void setHwidth(float hwidth) {
    m_hwidth = hwidth;
  }

  public float getInitialX() {
    return m_initial_x;
  }

  public float getInitialY() {
    return m_initial_y;
  }

  public float getInitialOr() {
    return m_initial_or;
  }

  public float getInitialHHeight() {
    return m_initial_hheight;
  }

  public float getInitialHWidth() {
    return m_initial_hwidth;
  }

  /**
   * May be null for an object that matched none of the four types in initialize; the index follows
   * m_object_list order.
   */
  public Point getIthBOLoc(int index) {
    return m_bo_original_loc_array[index];
  }

  /**
   * Non-null only for BitmapObject entries: the bitmap's total transform as recorded at
   * construction, or a clone of it in copies.
   */
  public AffineTransform getIthBitmapAffineTransform(int index) {
    return m_bitmap_toDate_affine_Transform_array[index];

  }

  /**
   * Sets the half-width from the initial half-width times x_scale_factor. Moves the center from
   * the segment-beginning center, scaled about center by x_loc_scale_factor in both coordinates;
   * beginning (30, 30), center (10, 10) and factor 2 give (50, 50). Half-height is untouched, and
   * handles do not move until positionRSDragRectangleElements runs.
   */
  public void stretchX(float x_scale_factor, float x_loc_scale_factor, Point center) {
    //assume that the scalers/sq-roots are computed

    setHwidth(m_initial_hwidth * x_scale_factor);

    float xx = getX();
    float yy = getY();

    setX((m_this_segment_beginning_x - center.getXf())
        * x_loc_scale_factor
        + center.getXf());

    setY((m_this_segment_beginning_y - center.getYf())
        * x_loc_scale_factor
        + center.getYf());

  }

  /**
   * Height counterpart of the three-argument stretchX: half-height is the initial value times
   * y_scale_factor, the center is scaled about center by y_loc_scale_factor in both coordinates,
   * and half-width is untouched.
   */
  public void stretchY(float y_scale_factor, float y_loc_scale_factor, Point center) {
    //assume that the scalers/sq-roots are computed

    setHheight(m_initial_hheight * y_scale_factor);

    float xx = getX();
    float yy = getY();

    setX((m_this_segment_beginning_x - center.getXf())
        * y_loc_scale_factor
        + center.getXf());

    setY((m_this_segment_beginning_y - center.getYf())
        * y_loc_scale_factor
        + center.getYf());

  }

  /**
   * Scales both half extents from their initial values and moves the center from the
   * segment-beginning center, using x_loc_sf for x and y_loc_sf for y, so the location factors can
   * differ from the size factors.
   */
  public void stretch(float xsf, float ysf, float x_loc_sf, float y_loc_sf, Point center) {
    //assume that the scalers/sq-roots are computed

    setHheight(m_initial_hheight * ysf);
    setHwidth(m_initial_hwidth * xsf);

    setX((m_this_segment_beginning_x - center.getXf())
        * x_loc_sf
        + center.getXf());

    setY((m_this_segment_beginning_y - center.getYf())
        * y_loc_sf
        + center.getYf());

  }

  /**
   * Goes through stretch with a y factor of 1, which also resets m_hheight to its initial value
   * and m_y to the initial center y.
   */
  public void stretchX(float x_scale_factor, Point center) {
    //assume that the scalers/sq-roots are computed

    stretch(x_scale_factor, 1.0F, center);

  }

  /**
   * Goes through stretch with an x factor of 1, which likewise resets m_hwidth to its initial
   * value and m_x to the initial center x.
   */
  public void stretchY(float y_scale_factor, Point center) {
    //assume that the scalers/sq-roots are computed

    stretch(1.0F, y_scale_factor, center);

  }

  /**
   * Uses the initial center, not the segment beginning, and reuses the size factors as location
   * factors. Example: initial center (30, 30), half extents 20 by 10, center (10, 10), xsf 2 and
   * ysf 1 give half extents 40 by 10 and center (50, 30).
   */
  public void stretch(float xsf, float ysf, Point center) {
    //assume that the scalers/sq-roots are computed

    setHheight(m_initial_hheight * ysf);
    setHwidth(m_initial_hwidth * xsf);

    setX((m_initial_x - center.getXf()) * xsf + center.getXf());

    setY((m_initial_y - center.getYf()) * ysf + center.getYf());

  }

  //-----------------------------------------------

  public class RSDragRectangleElement extends Point implements IBoundingBox {

    /**
     * Set from the constructor argument; getOppositeHandle looks up the opposite box on this
     * rectangle.
     */
    public CS_RotateScaleDragRectangle m_rsdr; //parent rotate scale-drag rectangle

    public int m_role; //ROLE_TL_BOX, etc

    /**
     * Stores the coordinates into the m_f_x and m_f_y fields inherited from Point.
     */
    public RSDragRectangleElement(CS_RotateScaleDragRectangle rsdr, float f_x, float f_y, int role) {
      m_rsdr = rsdr;
      m_f_x = f_x;
      m_f_y = f_y;
      m_role = role;
    }

    /**
     * Leaves the coordinates as Point's constructor sets them; the parent's
     * positionRSDragRectangleElements supplies them right after construction.
     */
    public RSDragRectangleElement(CS_RotateScaleDragRectangle rsdr, int role) {
      m_rsdr = rsdr;
      m_role = role;
    }

    public int getRole() {
      return m_role;
    }

    public CS_RotateScaleDragRectangle getRSDR() {
      return m_rsdr;
    }

    /**
     * Maps each box to the one mirrored through the center, corners diagonally and mid boxes
     * across; lm gives rm. Circle roles fall to the default and return null, so callers must check
     * for null.
     */
    public RSDragRectangleElement getOppositeHandle() {
      // returns null if not possible (rotater circles), else returns the box
      // handle opposite to this one; e.g., tl_box -> br_box.

      switch (m_role) {
      case ROLE_TL_BOX:
        return m_rsdr.m_br_box;
      case ROLE_TM_BOX:
        return m_rsdr.m_bm_box;
      case ROLE_TR_BOX:
        return m_rsdr.m_bl_box;
      case ROLE_LM_BOX:
        return m_rsdr.m_rm_box;
      case ROLE_RM_BOX:
        return m_rsdr.m_lm_box;
      case ROLE_BL_BOX:
        return m_rsdr.m_tr_box;
      case ROLE_BM_BOX:
        return m_rsdr.m_tm_box;
      case ROLE_BR_BOX:
        return m_rsdr.m_tl_box;
      default:
        return null;
      }
    }

    // axis-aligned bounding box around the handle center; setters are no-ops

    public float getBoundingBoxUpperLeftX() {
      // The box is the handle position plus or minus 3, so a handle at (80, 40) reports (77, 37)
      // to (83, 43). The four setters ignore their argument, so the box always follows the
      // handle's position.
      return m_f_x - m_isf_bbox_hsize;
    }

    public void setBoundingBoxUpperLeftX(float f_x) {
    }

    public float getBoundingBoxUpperLeftY() {
      return m_f_y - m_isf_bbox_hsize;
    }

    public void setBoundingBoxUpperLeftY(float f_y) {
    }

    public float getBoundingBoxLowerRightX() {
      return m_f_x + m_isf_bbox_hsize;
    }

    public void setBoundingBoxLowerRightX(float f_x) {
    }

    public float getBoundingBoxLowerRightY() {
      return m_f_y + m_isf_bbox_hsize;
    }

    public void setBoundingBoxLowerRightY(float f_y) {
    }

    /**
     * Prints a debug message and returns null; callers need the four coordinate getters instead.
     */
    public BoundingBox getBoundingBox() {
      DebugOutput.println("Trying to get away with not returning a bounding box for a RSDragRectangleElement");
      return null;
    }

  }

}
