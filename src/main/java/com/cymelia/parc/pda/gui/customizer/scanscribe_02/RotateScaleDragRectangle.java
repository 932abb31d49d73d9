/*
 * Maintains a rotatable, resizable rectangle around a group of drawn objects (bitmaps, pen strokes
 * and rigid-pose objects), plus twelve drag handles: eight boxes at the corners and side
 * midpoints, and four rotation circles just outside the side midpoints. Construction takes the
 * union bounding box of the objects for the center and half sizes. It saves those values as both
 * the initial state and the current drag segment's starting state, records each object's starting
 * location and any bitmap transform, then creates and places the handles. Stretch methods and
 * setters change only the geometry fields, so positionRSDragRectangleElements must be called
 * afterward to move the handles before getHandleUnderLocation hit-tests them. Copies build fresh
 * handles bound to the copy.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.geom.AffineTransform;
import java.util.Enumeration;

public class RotateScaleDragRectangle extends PPDRoot {
  public float m_x;      // x position of center of bounding box
  public float m_y;      // y position of center of bounding box
  /**
   * Set to 0 by initialize, so a new rectangle starts axis-aligned; the handle formulas read it
   * through sin and cos.
   */
  public float m_or;     // rotated by this many radians
  public float m_hheight;   // height is 2 * m_hheight
  public float m_hwidth;    // width is 2 * m_hwidth

  /**
   * Holds the twelve handles in hit-test order: the eight boxes first, then the four circles.
   */
  public DList m_handle_list;

  /**
   * Geometry recorded at construction; the stretch methods scale the half sizes from these values
   * rather than the current ones, so repeated calls with the same factor give the same size
   * instead of compounding.
   */
  public float m_initial_x;
  public float m_initial_y;
  public float m_initial_or;
  public float m_initial_hheight;  // half height
  public float m_initial_hwidth;   // half width

  /**
   * The five-argument stretch and the three-argument stretchX and stretchY move the center from
   * these x and y values; copyRSDRList can reset them to a source's current geometry.
   */
  public float m_this_segment_beginning_hheight;  // values at the start of the current segment of drag action, so they can be picked up for the next segment
  public float m_this_segment_beginning_hwidth;
  public float m_this_segment_beginning_or;
  public float m_this_segment_beginning_x;
  public float m_this_segment_beginning_y;

  /**
   * Start at identity values (stretch 1, rotation 0) and are carried over by the copy constructor;
   * nothing in this class changes them afterward.
   */
  public float m_cumulative_width_stretch = 1.0f;
  public float m_cumulative_height_stretch = 1.0f;
  public float m_cumulative_dor = 0.0f;

  /**
   * The objects the rectangle surrounds; the two arrays below are indexed in this list's
   * enumeration order.
   */
  DList m_object_list;
  /**
   * Entry i is object i's location (bitmap) or default pivot center (stroke or rigid-pose object)
   * at construction; it stays null for an object of any other type.
   */
  Point[] m_bo_original_loc_array;
  /**
   * Entry i is bitmap i's total transform at construction, and null for every non-bitmap object.
   */
  AffineTransform[] m_bitmap_toDate_affine_Transform_array;


  public RSDragRectangleElement m_tl_box;
  public RSDragRectangleElement m_tm_box;
  public RSDragRectangleElement m_tr_box;
  public RSDragRectangleElement m_lm_box;
  public RSDragRectangleElement m_rm_box;
  public RSDragRectangleElement m_bl_box;
  public RSDragRectangleElement m_bm_box;
  public RSDragRectangleElement m_br_box;

  public RSDragRectangleElement m_l_rotater_circle;
  public RSDragRectangleElement m_r_rotater_circle;
  public RSDragRectangleElement m_t_rotater_circle;
  public RSDragRectangleElement m_b_rotater_circle;


  /**
   * Role codes tag each handle; getOppositeHandle and positionRSDragRectangleElements(int) switch
   * on them, and only 0 to 7 are resize boxes.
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
   * Half side of a handle's reported bounding box, making it 6 units square; hit testing pads it
   * by a further 1.5.
   */
  public static final float m_isf_bbox_hsize = 3.0f; // half size, so bbox is 2x this size


  /**
   * Wraps one object in a one-element list; the object must also be a RufObject, or the cast in
   * initialize throws ClassCastException.
   */
  public RotateScaleDragRectangle (IBoundingBox ibbox) {
    DList object_list = new DList();
    object_list.add(ibbox);
    initialize(object_list);
  }

  public RotateScaleDragRectangle (DList object_list) {
    initialize(object_list);
  }

  /**
   * Shared setup for the list-based constructors: fills the per-object arrays, derives geometry
   * from the union bounding box, then builds and places the handles.
   */
  private void initialize(DList object_list) {
    m_object_list = object_list;
    int index = 0;
    m_bo_original_loc_array = new Point [object_list.size()];
    m_bitmap_toDate_affine_Transform_array = new AffineTransform [object_list.size()]; // beware of possible nulls for this
    Point point;

    // index advances for every element, even ones matching no branch, so array slot i always
    // belongs to the i-th list element.
    Enumeration iterator = object_list.elements();
    while(iterator.hasMoreElements()) {
      RufObject ro = (RufObject) iterator.nextElement();
      // Branch order matters: an object that is both a BitmapObject and a PenStroke or
      // IRigidPoseTransform is handled only as a bitmap.
      if (ro instanceof BitmapObject) {
        BitmapObject bo = (BitmapObject) ro;
        point = new Point(bo.getXLoc(), bo.getYLoc());
        m_bo_original_loc_array[index] = point;
        m_bitmap_toDate_affine_Transform_array[index] = bo.getBitmap().getTotalTransform();
      }
      else if (ro instanceof PenStroke) {
        PenStroke ps = (PenStroke) ro;
        point = ps.getDefaultPivotCenter();
        m_bo_original_loc_array[index] = point;
      }
      else if (ro instanceof IRigidPoseTransform) {
        IRigidPoseTransform irpt = (IRigidPoseTransform) ro;
        point = irpt.getDefaultPivotCenter();
        m_bo_original_loc_array[index] = point;
      }
      index++;
    }

    // Example: corners (10, 20) and (50, 40) give center (30, 30), half width 20 and half height
    // 10.
    BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes(object_list);
    m_x = (bbox.getBoundingBoxUpperLeftX() + bbox.getBoundingBoxLowerRightX())/ 2;
    m_y = (bbox.getBoundingBoxUpperLeftY() + bbox.getBoundingBoxLowerRightY())/ 2;
    float dx = bbox.getBoundingBoxLowerRightX() - bbox.getBoundingBoxUpperLeftX();
    float dy = bbox.getBoundingBoxLowerRightY() - bbox.getBoundingBoxUpperLeftY();
    m_or = 0;
    m_hheight = dy / 2;
    m_hwidth = dx / 2;
    m_initial_hheight = m_hheight;
    m_initial_hwidth = m_hwidth;
    m_initial_x = m_x;
    m_initial_y = m_y;
    m_initial_or = m_or;
    m_this_segment_beginning_hheight = m_hheight;
    m_this_segment_beginning_hwidth = m_hwidth;
    m_this_segment_beginning_or = 0.0f;
    m_this_segment_beginning_x = m_x;
    m_this_segment_beginning_y = m_y;



    m_tl_box = new RSDragRectangleElement(this, ROLE_TL_BOX);
    m_tm_box = new RSDragRectangleElement(this, ROLE_TM_BOX);
    m_tr_box = new RSDragRectangleElement(this, ROLE_TR_BOX);
    m_lm_box = new RSDragRectangleElement(this, ROLE_LM_BOX);
    m_rm_box = new RSDragRectangleElement(this, ROLE_RM_BOX);
    m_bl_box = new RSDragRectangleElement(this, ROLE_BL_BOX);
    m_bm_box = new RSDragRectangleElement(this, ROLE_BM_BOX);
    m_br_box = new RSDragRectangleElement(this, ROLE_BR_BOX);

    m_l_rotater_circle = new RSDragRectangleElement(this, ROLE_L_CIRCLE);
    m_r_rotater_circle = new RSDragRectangleElement(this, ROLE_R_CIRCLE);
    m_t_rotater_circle = new RSDragRectangleElement(this, ROLE_T_CIRCLE);
    m_b_rotater_circle = new RSDragRectangleElement(this, ROLE_B_CIRCLE);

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

    // Handles are created without a position, so this call must run before they are drawn or
    // hit-tested.
    positionRSDragRectangleElements();
  }

  /**
   * Prints current, initial and segment-start tuples; the w and h values printed are half sizes.
   */
  public void describe() {
    DebugOutput.println(toString() +
                        " (x, y, or, w, h) " +
                        " this: (" + m_x + ", " + m_y + ", " + m_or + ", " + m_hwidth + ", " + m_hheight + ")" +
                        " initial: (" + m_initial_x + ", " + m_initial_y + ", " + m_initial_or + ", " + m_initial_hwidth + ", " + m_initial_hheight + ")" +
                        " beginning: (" + m_this_segment_beginning_x + ", " + m_this_segment_beginning_y + ", " + m_this_segment_beginning_or + ", " + m_this_segment_beginning_hwidth + ", " + m_this_segment_beginning_hheight + ")"
                        );
  }

  /**
   * Goes through the copy constructor, so the copy gets its own handles pointing back at the copy
   * rather than at this rectangle.
   */
  public Object clone() {
    RotateScaleDragRectangle copy = new RotateScaleDragRectangle(this);
    return copy;
  }

  /**
   * Copies every field from the source and builds its own handles; it does not re-read the
   * objects, so the copy keeps the source's current, initial and segment-start geometry.
   */
  public RotateScaleDragRectangle (RotateScaleDragRectangle from_rsdr) {
    m_object_list = (DList) from_rsdr.getObjectList().clone();

    int n_objects = m_object_list.size();
    m_bo_original_loc_array = new Point [n_objects];
    m_bitmap_toDate_affine_Transform_array = new AffineTransform [n_objects];
    for (int i=0; i<n_objects; i++) {
      // The Point references are shared with the source, not duplicated.
      m_bo_original_loc_array[i] = from_rsdr.m_bo_original_loc_array[i];
      if (from_rsdr.m_bitmap_toDate_affine_Transform_array[i] == null) {
        m_bitmap_toDate_affine_Transform_array[i] = null;
      }
      else {
        // AffineTransform.clone yields an independent transform, so later changes to one
        // rectangle's transform entry do not reach the other's.
        m_bitmap_toDate_affine_Transform_array[i] = (AffineTransform)from_rsdr.m_bitmap_toDate_affine_Transform_array[i].clone();
      }
    }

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

    m_l_rotater_circle = new RSDragRectangleElement(this, ROLE_L_CIRCLE);
    m_r_rotater_circle = new RSDragRectangleElement(this, ROLE_R_CIRCLE);
    m_t_rotater_circle = new RSDragRectangleElement(this, ROLE_T_CIRCLE);
    m_b_rotater_circle = new RSDragRectangleElement(this, ROLE_B_CIRCLE);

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

    positionRSDragRectangleElements();
  }

  /**
   * Returns a list of copies, one per source rectangle in order; every element must be a
   * RotateScaleDragRectangle or the cast throws.
   */
  static public DList copyRSDRList(DList from_rsdr_list, boolean b_copy_beginning_vars_pick_up_next_segment) {
    DList new_rsdr_list = new DList();
    Enumeration iterator = from_rsdr_list.elements();
    while(iterator.hasMoreElements()) {
      RotateScaleDragRectangle from_rsdr = (RotateScaleDragRectangle)iterator.nextElement();
      RotateScaleDragRectangle new_rsdr = new RotateScaleDragRectangle(from_rsdr);
      // When true, each copy's segment start becomes the source's current geometry, so the next
      // drag segment continues from where the last one ended; when false, the source's own segment
      // start is kept.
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
   * Concatenates each rectangle's object list, in list order, through Util.append, reusing the
   * returned list as the accumulator each time.
   */
  static public DList collectRSDRListObjects(DList rsdr_list) {
    DList object_list = new DList();  // new as in newly created copy of the list, not new individual objects
    Enumeration iterator = rsdr_list.elements();
    while (iterator.hasMoreElements()) {
      RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle)iterator.nextElement();
      object_list = Util.append(object_list, rsdr.m_object_list);
    }
    return object_list;
  }

    /**
     * A local offset (lx, ly) from the center maps to (m_x + lx*cos + ly*sin, m_y - lx*sin +
     * ly*cos). Example: center (100, 50), half width 20, half height 10, m_or 0 puts the top-left
     * box at (80, 40) and the bottom-right box at (120, 60).
     */
    public void positionRSDragRectangleElements() {
      m_tl_box.setX(m_x - m_hwidth * Fmath.cos(m_or) - m_hheight * Fmath.sin(m_or));
      m_tl_box.setY(m_y + m_hwidth * Fmath.sin(m_or) - m_hheight * Fmath.cos(m_or));
      m_tm_box.setX(m_x - m_hheight * Fmath.sin(m_or));
      m_tm_box.setY(m_y               - m_hheight * Fmath.cos(m_or));
      m_tr_box.setX(m_x + m_hwidth * Fmath.cos(m_or) - m_hheight * Fmath.sin(m_or));
      m_tr_box.setY(m_y - m_hwidth * Fmath.sin(m_or) - m_hheight * Fmath.cos(m_or));
      m_lm_box.setX(m_x - m_hwidth * Fmath.cos(m_or));
      m_lm_box.setY(m_y + m_hwidth * Fmath.sin(m_or));
      m_rm_box.setX(m_x + m_hwidth * Fmath.cos(m_or));
      m_rm_box.setY(m_y - m_hwidth * Fmath.sin(m_or));
      m_bl_box.setX(m_x - m_hwidth * Fmath.cos(m_or) + m_hheight * Fmath.sin(m_or));
      m_bl_box.setY(m_y + m_hwidth * Fmath.sin(m_or) + m_hheight * Fmath.cos(m_or));
      m_bm_box.setX(m_x               + m_hheight * Fmath.sin(m_or));
      m_bm_box.setY(m_y               + m_hheight * Fmath.cos(m_or));
      m_br_box.setX(m_x + m_hwidth * Fmath.cos(m_or) + m_hheight * Fmath.sin(m_or));
      m_br_box.setY(m_y - m_hwidth * Fmath.sin(m_or) + m_hheight * Fmath.cos(m_or));

      // Circles sit at 1.2 times the half size from the center, 20% beyond the side midpoints;
      // with the example above the left circle is at (76, 50).
      m_l_rotater_circle.setX(m_x - ((float)1.2) * m_hwidth * Fmath.cos(m_or));
      m_l_rotater_circle.setY(m_y + ((float)1.2) * m_hwidth * Fmath.sin(m_or));
      m_r_rotater_circle.setX(m_x + ((float)1.2) * m_hwidth * Fmath.cos(m_or));
      m_r_rotater_circle.setY(m_y - ((float)1.2) * m_hwidth * Fmath.sin(m_or));
      m_t_rotater_circle.setX(m_x - ((float)1.2) * m_hheight * Fmath.sin(m_or));
      m_t_rotater_circle.setY(m_y               - ((float)1.2) * m_hheight * Fmath.cos(m_or));
      m_b_rotater_circle.setX(m_x + ((float)1.2) * m_hheight * Fmath.sin(m_or));
      m_b_rotater_circle.setY(m_y               + ((float)1.2) * m_hheight * Fmath.cos(m_or));
    }

  // positions all handles except the box with the given role; rotater circles are always positioned
  public void positionRSDragRectangleElements(int except_role) {
    // Uses the same formulas as the no-argument version; only the box matching except_role keeps
    // its current position, and a circle role or any other value repositions all eight boxes.
    if (except_role != ROLE_TL_BOX) {
      m_tl_box.setX(m_x - m_hwidth * Fmath.cos(m_or) - m_hheight * Fmath.sin(m_or));
      m_tl_box.setY(m_y + m_hwidth * Fmath.sin(m_or) - m_hheight * Fmath.cos(m_or));
    }

    if (except_role != ROLE_TM_BOX) {
      m_tm_box.setX(m_x - m_hheight * Fmath.sin(m_or));
      m_tm_box.setY(m_y               - m_hheight * Fmath.cos(m_or));
    }

    if (except_role != ROLE_TR_BOX) {
      m_tr_box.setX(m_x + m_hwidth * Fmath.cos(m_or) - m_hheight * Fmath.sin(m_or));
      m_tr_box.setY(m_y - m_hwidth * Fmath.sin(m_or) - m_hheight * Fmath.cos(m_or));
    }

    if (except_role != ROLE_LM_BOX) {
      m_lm_box.setX(m_x - m_hwidth * Fmath.cos(m_or));
      m_lm_box.setY(m_y + m_hwidth * Fmath.sin(m_or));
    }

    if (except_role != ROLE_RM_BOX) {
      m_rm_box.setX(m_x + m_hwidth * Fmath.cos(m_or));
      m_rm_box.setY(m_y - m_hwidth * Fmath.sin(m_or));
    }

    if (except_role != ROLE_BL_BOX) {
      m_bl_box.setX(m_x - m_hwidth * Fmath.cos(m_or) + m_hheight * Fmath.sin(m_or));
      m_bl_box.setY(m_y + m_hwidth * Fmath.sin(m_or) + m_hheight * Fmath.cos(m_or));
    }

    if (except_role != ROLE_BM_BOX) {
      m_bm_box.setX(m_x               + m_hheight * Fmath.sin(m_or));
      m_bm_box.setY(m_y              + m_hheight * Fmath.cos(m_or));
    }

    if (except_role != ROLE_BR_BOX) {
      m_br_box.setX(m_x + m_hwidth * Fmath.cos(m_or) + m_hheight * Fmath.sin(m_or));
      m_br_box.setY(m_y - m_hwidth * Fmath.sin(m_or) + m_hheight * Fmath.cos(m_or));
    }

    m_l_rotater_circle.setX(m_x - ((float)1.2) * m_hwidth * Fmath.cos(m_or));
    m_l_rotater_circle.setY(m_y + ((float)1.2) * m_hwidth * Fmath.sin(m_or));
    m_r_rotater_circle.setX(m_x + ((float)1.2) * m_hwidth * Fmath.cos(m_or));
    m_r_rotater_circle.setY(m_y - ((float)1.2) * m_hwidth * Fmath.sin(m_or));
    m_t_rotater_circle.setX(m_x - ((float)1.2) * m_hheight * Fmath.sin(m_or));
    m_t_rotater_circle.setY(m_y               - ((float)1.2) * m_hheight * Fmath.cos(m_or));
    m_b_rotater_circle.setX(m_x + ((float)1.2) * m_hheight * Fmath.sin(m_or));
    m_b_rotater_circle.setY(m_y               + ((float)1.2) * m_hheight * Fmath.cos(m_or));
  }


  /**
   * Tests each handle against a 9-unit square (half side 3 + 1.5) around it and returns the first
   * hit in list order, so a box wins over a circle when both contain the point.
   */
  public RSDragRectangleElement getHandleUnderLocation(float image_x, float image_y) {
    float lr_x;
    float lr_y;
    float ul_x = 0.0f;
    float ul_y = 0.0f;

    lr_x = 0.0f;
    lr_y = 0.0f;

    Enumeration iterator = getHandleList().elements();
    while(iterator.hasMoreElements()){
      RSDragRectangleElement rsdre = (RSDragRectangleElement) iterator.nextElement();
      ul_x = rsdre.getXf() - (m_isf_bbox_hsize + 1.5f);
      ul_y = rsdre.getYf() - (m_isf_bbox_hsize + 1.5f);
      lr_x = rsdre.getXf() + (m_isf_bbox_hsize + 1.5f);
      lr_y = rsdre.getYf() + (m_isf_bbox_hsize + 1.5f);

      if (Geometry.rectContainsPoint(ul_x, ul_y, lr_x, lr_y, image_x, image_y)) {
        return rsdre;
      }
    }

    // No handle contains the point.
    return null;
  }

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
  /**
   * Geometry setters only store the value; handles move only on the next positioning call.
   */
  public void setX(float x_loc){
    m_x = x_loc;
  }
  public void setY(float y_loc){
    m_y = y_loc;
  }

  public float getOr() {
    return m_or;
  }
  public void setOr(float or) {
    m_or = or;
  }

  public float getHheight(){
    return m_hheight;
  }
  public void setHheight(float hheight){
    m_hheight = hheight;
  }
  public float getHwidth(){
    return m_hwidth;
  }
  public void setHwidth(float hwidth){
    m_hwidth = hwidth;
  }

  public float getInitialX(){
    return m_initial_x;
  }
  public float getInitialY(){
    return m_initial_y;
  }
  public float getInitialOr(){
    return m_initial_or;
  }
  public float getInitialHHeight(){
    return m_initial_hheight;
  }
  public float getInitialHWidth(){
    return m_initial_hwidth;
  }

  /**
   * May return null for an object that is neither a bitmap, a pen stroke nor a rigid-pose object;
   * index must be below the object count.
   */
  public Point getIthBOLoc(int index) {
    return m_bo_original_loc_array[index];
  }

  /**
   * Returns null for any object that is not a bitmap.
   */
  public AffineTransform getIthBitmapAffineTransform(int index){
    return m_bitmap_toDate_affine_Transform_array[index];
  }



  /**
   * Width becomes initial half width times x_scale_factor, e.g. 20 * 1.5 = 30; the center is
   * scaled about center from the segment start by x_loc_scale_factor on both axes, e.g. start x
   * 100, center x 80, factor 2 gives x 120.
   */
  public void stretchX(float x_scale_factor, float x_loc_scale_factor, Point center){
    setHwidth(m_initial_hwidth * x_scale_factor);
    float x = getX();
    float y = getY();
    setX( (m_this_segment_beginning_x - center.getXf()) * x_loc_scale_factor + center.getXf() );
    setY( (m_this_segment_beginning_y - center.getYf()) * x_loc_scale_factor + center.getYf() );
  }

  /**
   * Same as stretchX but sets the half height; y_loc_scale_factor scales both coordinates of the
   * center.
   */
  public void stretchY(float y_scale_factor, float y_loc_scale_factor, Point center){
    setHheight(m_initial_hheight * y_scale_factor);
    float x = getX();
    float y = getY();
    setX( (m_this_segment_beginning_x - center.getXf()) * y_loc_scale_factor + center.getXf() );
    setY( (m_this_segment_beginning_y - center.getYf()) * y_loc_scale_factor + center.getYf() );
  }

  /**
   * Like the three-argument stretchX and stretchY together, but with separate location factors for
   * x and y.
   */
  public void stretch(float xsf, float ysf, float x_loc_sf, float y_loc_sf, Point center){
    setHheight(m_initial_hheight * ysf);
    setHwidth(m_initial_hwidth * xsf);
    setX( (m_this_segment_beginning_x - center.getXf()) * x_loc_sf + center.getXf() );
    setY( (m_this_segment_beginning_y - center.getYf()) * y_loc_sf + center.getYf() );
  }



  /**
   * Delegates with a y factor of 1, which also resets the half height and center y to their
   * initial values.
   */
  public void stretchX(float x_scale_factor, Point center){
    stretch(x_scale_factor, 1.0f, center);
  }

  /**
   * Delegates with an x factor of 1, which also resets the half width and center x to their
   * initial values.
   */
  public void stretchY(float y_scale_factor, Point center){
    stretch(1.0f, y_scale_factor, center);
  }

  /**
   * Scales from the initial center, not the segment start, using the size factors for position
   * too. Example: initial x 100, half width 20, center x 80 (the left edge), xsf 2 gives x 120 and
   * half width 40, so the left edge stays at 80.
   */
  public void stretch(float xsf, float ysf, Point center){
    setHheight(m_initial_hheight * ysf);
    setHwidth(m_initial_hwidth * xsf);
    setX( (m_initial_x - center.getXf()) * xsf + center.getXf() );
    setY( (m_initial_y - center.getYf()) * ysf + center.getYf() );
  }





  /**
   * A handle: a Point holding its position, plus its role code and the rectangle it belongs to. It
   * reports a fixed 6-unit square as its bounding box.
   */
  public class RSDragRectangleElement extends Point implements IBoundingBox {
    public int m_role;
    public RotateScaleDragRectangle m_rsdr;

    /**
     * Sets the inherited coordinates directly; handles built by the owning rectangle use the
     * role-only constructor instead.
     */
    public RSDragRectangleElement(RotateScaleDragRectangle rsdr, float f_x, float f_y, int role) {
      m_rsdr = rsdr;
      m_f_x = f_x;
      m_f_y = f_y;
      m_role = role;
    }

    /**
     * Leaves the position to be set by positionRSDragRectangleElements.
     */
    public RSDragRectangleElement(RotateScaleDragRectangle rsdr, int role) {
      m_rsdr = rsdr;
      m_role = role;
    }

    public int getRole() {
      return m_role;
    }

    public RotateScaleDragRectangle getRSDR() {
      return m_rsdr;
    }

    /**
     * Maps a box to the one diagonally or directly across the rectangle, e.g. top-left to
     * bottom-right.
     */
    public RSDragRectangleElement getOppositeHandle() {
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
      }
      // Rotation circles, and any unknown role, have no opposite.
      return null;
    }


    /**
     * Each edge is derived from the current position, so the box follows the handle whenever it is
     * repositioned.
     */
    public float getBoundingBoxUpperLeftX()     {
      return m_f_x - m_isf_bbox_hsize;
    }
    /**
     * Bounding box setters ignore their argument; the box can only change by moving the handle.
     */
    public void setBoundingBoxUpperLeftX(float f_x) {}
    public float getBoundingBoxUpperLeftY()     {
      return m_f_y - m_isf_bbox_hsize;
    }
    public void setBoundingBoxUpperLeftY(float f_y) {}
    public float getBoundingBoxLowerRightX()     {
      return m_f_x + m_isf_bbox_hsize;
    }
    public void setBoundingBoxLowerRightX(float f_x) {}
    public float getBoundingBoxLowerRightY()     {
      return m_f_y + m_isf_bbox_hsize;
    }
    public void setBoundingBoxLowerRightY(float f_y) {}
    /**
     * Prints a debug message and returns null; only the four edge getters describe the handle's
     * extent.
     */
    public BoundingBox getBoundingBox() {
      DebugOutput.println("Trying to get away with not returning a bounding box for a RSDragRectangleElement");
      return null;
    }
    // yes, this is supposed to be vacuous, we're just tricking it into working as if
    // it's a real bounding box


  }




}
