/*
 * Wraps one or more drawing objects in a rectangle that can be stretched and rotated, with twelve
 * handles around it: eight boxes on corners and edge midpoints and four rotater circles beyond the
 * edge midpoints. Construction unions the objects' bounding boxes into a centre, half-width,
 * half-height and an orientation of zero, and records each object's starting location (and a
 * bitmap's transform) by list index. Stretch methods rewrite the pose from the initial size and a
 * saved segment-start centre, and positionRSDragRectangleElements must then be called to move the
 * handles to match. Copies get fresh handles, and copyRSDRList can make a copy's current pose the
 * start of the next drag segment.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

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
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;

// Rotate-scale drag rectangle
public class RotateScaleDragRectangle extends PPDRoot {

  /**
   * Current pose: centre, orientation angle as passed to Fmath.cos/sin, and half-height and
   * half-width, so the full size is twice each.
   */
  public float m_x, m_y, m_or, m_hheight, m_hwidth;
  /**
   * Holds all twelve handles in a fixed order: eight boxes, then four circles.
   * getHandleUnderLocation searches in this order.
   */
  public DList m_handle_list;
  /**
   * Pose at construction. The size-based stretch methods scale from the initial half sizes, so
   * their factors are absolute rather than stacking on the current size.
   */
  public float m_initial_x, m_initial_y, m_initial_or;
  public float m_initial_hheight, m_initial_hwidth;
  /**
   * Pose at the start of the current drag segment. The five-argument stretch methods scale the
   * centre from here, and copyRSDRList may reset these fields to a copy's current pose.
   */
  public float m_this_segment_beginning_hheight;
  public float m_this_segment_beginning_hwidth;
  public float m_this_segment_beginning_or;
  public float m_this_segment_beginning_x, m_this_segment_beginning_y;
  /**
   * Start at identity values (1 for the stretches, 0 for the orientation change) and are carried
   * over by the copy constructor.
   */
  public float m_cumulative_width_stretch = 1.0f;
  public float m_cumulative_height_stretch = 1.0f;
  public float m_cumulative_dor = 0;

  /**
   * Objects being manipulated. The two arrays below are indexed in the same order as this list.
   */
  DList m_object_list;

  // original locations and bitmap transforms, one entry per object in m_object_list
  Point[] m_bo_original_loc_array;
  /**
   * Null at any index whose object is not a BitmapObject.
   */
  AffineTransform[] m_bitmap_toDate_affine_Transform_array;

  /**
   * Each handle is owned by this rectangle and is rebuilt rather than shared when a copy is made.
   */
  public RSDragRectangleElement m_tl_box, m_tm_box, m_tr_box, m_lm_box, m_rm_box, m_bl_box, m_bm_box, m_br_box;
  public RSDragRectangleElement m_l_rotater_circle, m_r_rotater_circle, m_t_rotater_circle, m_b_rotater_circle;

  /**
   * Roles 0 to 7 are boxes and 8 to 11 are circles. drawSelf depends on this split, since it draws
   * a box for any role below ROLE_L_CIRCLE.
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
   * Half-size of a handle's box, giving a 6 by 6 square. Hit-testing widens it by another 1.5.
   */
  public static final float m_isf_bbox_hsize = 3.0f;

  /**
   * Wraps a single object in a new list so both constructors share initialize.
   */
  public RotateScaleDragRectangle(IBoundingBox ibbox) {
    DList object_list = new DList();
    object_list.add(ibbox);
    initialize(object_list);
  }

  public RotateScaleDragRectangle(DList object_list) {
    initialize(object_list);
  }


  /**
   * Every element is cast to RufObject, so each must be one. A RufObject that is not a
   * BitmapObject, PenStroke or IRigidPoseTransform leaves null in both arrays at its index.
   */
  private void initialize(DList object_list) {
    m_object_list = object_list;
    int idx = 0;
    m_bo_original_loc_array = new Point[object_list.size()];
    m_bitmap_toDate_affine_Transform_array = new AffineTransform[object_list.size()];
    Enumeration ee = object_list.elements();
    while (ee.hasMoreElements()) {
      RufObject ro = (RufObject)ee.nextElement();
      if (ro instanceof BitmapObject) {
        BitmapObject bo = (BitmapObject)ro;
        Point a_point = new Point(bo.getXLoc(), bo.getYLoc());
        m_bo_original_loc_array[idx] = a_point;
        m_bitmap_toDate_affine_Transform_array[idx] = bo.getBitmap().getTotalTransform();
      } else if (ro instanceof PenStroke) {
        PenStroke ps = (PenStroke)ro;
        Point a_point = ps.getDefaultPivotCenter();
        m_bo_original_loc_array[idx] = a_point;
      } else if (ro instanceof IRigidPoseTransform) {
        IRigidPoseTransform irpt = (IRigidPoseTransform)ro;
        Point a_point = irpt.getDefaultPivotCenter();
        m_bo_original_loc_array[idx] = a_point;
      }
      // Advanced for every element, not only matched ones, so array slots stay aligned with list
      // positions.
      idx++;
    }

    // Centre and half sizes come from the union of all objects' boxes. For example, corners (10,
    // 20) and (50, 40) give centre (30, 30), half-width 20 and half-height 10.
    BoundingBox bbox = BoundingBox.unionObjectsBoundingBoxes(object_list);

    m_x = (bbox.getBoundingBoxUpperLeftX() + bbox.getBoundingBoxLowerRightX()) / 2.0f;
    m_y = (bbox.getBoundingBoxUpperLeftY() + bbox.getBoundingBoxLowerRightY()) / 2.0f;
    float dx = bbox.getBoundingBoxLowerRightX() - bbox.getBoundingBoxUpperLeftX();
    float dy = bbox.getBoundingBoxLowerRightY() - bbox.getBoundingBoxUpperLeftY();
    m_or = 0.0f;
    m_hheight = dy / 2.0f;
    m_hwidth = dx / 2.0f;

    // Initial and segment-start poses both begin equal to the current pose, so a first stretch
    // with factor 1 leaves everything in place.
    m_initial_hheight = m_hheight;
    m_initial_hwidth = m_hwidth;
    m_initial_x = m_x;
    m_initial_y = m_y;
    m_initial_or = m_or;
    m_this_segment_beginning_hheight = m_hheight;
    m_this_segment_beginning_hwidth = m_hwidth;
    m_this_segment_beginning_or = 0;
    m_this_segment_beginning_x = m_x;
    m_this_segment_beginning_y = m_y;


    // Handles must exist before positionRSDragRectangleElements runs, because it dereferences
    // every one of them.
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

    // Puts the handles at their rectangle positions. Until this call a handle built with only a
    // role has no set location.
    positionRSDragRectangleElements();
  }


  /**
   * Logs current, initial and segment-start poses. The w and h values are half sizes.
   */
  public void describe() {
    DebugOutput.println(toString() + " (x, y, or, w, h) " +
                        " this: (" + m_x + ", " + m_y + ", " + m_or + ", " + m_hwidth + ", " + m_hheight + ")" +
                        " initial: (" + m_initial_x + ", " + m_initial_y + ", " + m_initial_or + ", " + m_initial_hwidth + ", " + m_initial_hheight + ")" +
                        " beginning: (" + m_this_segment_beginning_x + ", " + m_this_segment_beginning_y + ", " + m_this_segment_beginning_or + ", " + m_this_segment_beginning_hwidth + ", " + m_this_segment_beginning_hheight + ")");
  }


  /**
   * Goes through the copy constructor, so the clone gets its own handles that point back to the
   * clone.
   */
  public Object clone() {
    RotateScaleDragRectangle copy = new RotateScaleDragRectangle(this);
    return copy;
  }

  /**
   * The object list is cloned with DList.clone. Location Points are shared with the source, while
   * non-null bitmap transforms are copied with AffineTransform.clone, so changing one in the copy
   * leaves the source's untouched.
   */
  public RotateScaleDragRectangle(RotateScaleDragRectangle from_rsdr) {

    m_object_list = (DList)from_rsdr.getObjectList().clone();
    
    int n_objects = m_object_list.size();
    m_bo_original_loc_array = new Point[n_objects];
    m_bitmap_toDate_affine_Transform_array = new AffineTransform[n_objects];
    for (int i=0; i < n_objects; i++) {
      m_bo_original_loc_array[i] = from_rsdr.m_bo_original_loc_array[i];
      if (from_rsdr.m_bitmap_toDate_affine_Transform_array[i] == null) {
        m_bitmap_toDate_affine_Transform_array[i] = null;
      } else {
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

    
    // New handles are bound to this copy, not to from_rsdr, so dragging the copy's handles never
    // moves the source's.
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

    // Places the new handles from the pose just copied.
    positionRSDragRectangleElements();
    
  }

  
  /**
   * With the flag set, each copy's segment-start pose becomes its source's current pose, so the
   * next stretch continues from where the last segment ended. Without it, the copy keeps the
   * source's segment-start values.
   */
  public static DList copyRSDRList(DList from_rsdr_list, boolean b_copy_beginning_vars_pick_up_next_segment) {
    DList new_rsdr_list = new DList();
    Enumeration ee = from_rsdr_list.elements();
    while (ee.hasMoreElements()) {
      RotateScaleDragRectangle from_rsdr = (RotateScaleDragRectangle)ee.nextElement();
      RotateScaleDragRectangle new_rsdr = new RotateScaleDragRectangle(from_rsdr);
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
   * Builds one list of all wrapped objects by appending each rectangle's object list in turn via
   * Util.append, keeping the order of rsdr_list.
   */
  public static DList collectRSDRListObjects(DList rsdr_list) {
    DList object_list = new DList();
    Enumeration ee = rsdr_list.elements();
    while (ee.hasMoreElements()) {
      RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle)ee.nextElement();
      object_list = Util.append(object_list, rsdr.m_object_list);
    }
    return object_list;
  }


  /**
   * Maps each local offset (dx, dy) from the centre to (dx cos + dy sin, -dx sin + dy cos). With
   * centre (100, 50), half sizes 20 by 10 and angle 0, the top-left box lands at (80, 40) and the
   * bottom-right at (120, 60).
   */
  public void positionRSDragRectangleElements() {
    m_tl_box.setX(m_x - m_hwidth*Fmath.cos(m_or) - m_hheight*Fmath.sin(m_or));
    m_tl_box.setY(m_y + m_hwidth*Fmath.sin(m_or) - m_hheight*Fmath.cos(m_or));
    m_tm_box.setX(m_x - m_hheight*Fmath.sin(m_or));
    m_tm_box.setY(m_y - m_hheight*Fmath.cos(m_or));
    m_tr_box.setX(m_x + m_hwidth*Fmath.cos(m_or) - m_hheight*Fmath.sin(m_or));
    m_tr_box.setY(m_y - m_hwidth*Fmath.sin(m_or) - m_hheight*Fmath.cos(m_or));
    m_lm_box.setX(m_x - m_hwidth*Fmath.cos(m_or));
    m_lm_box.setY(m_y + m_hwidth*Fmath.sin(m_or));
    m_rm_box.setX(m_x + m_hwidth*Fmath.cos(m_or));
    m_rm_box.setY(m_y - m_hwidth*Fmath.sin(m_or));
    m_bl_box.setX(m_x - m_hwidth*Fmath.cos(m_or) + m_hheight*Fmath.sin(m_or));
    m_bl_box.setY(m_y + m_hwidth*Fmath.sin(m_or) + m_hheight*Fmath.cos(m_or));
    m_bm_box.setX(m_x + m_hheight*Fmath.sin(m_or));
    m_bm_box.setY(m_y + m_hheight*Fmath.cos(m_or));
    m_br_box.setX(m_x + m_hwidth*Fmath.cos(m_or) + m_hheight*Fmath.sin(m_or));
    m_br_box.setY(m_y - m_hwidth*Fmath.sin(m_or) + m_hheight*Fmath.cos(m_or));
    // Rotater circles sit 1.2 times the half size out from the centre along the edge axes. For the
    // example pose, the left circle is at (76, 50) and the top circle at (100, 38).
    m_l_rotater_circle.setX(m_x - 1.2f * m_hwidth*Fmath.cos(m_or));
    m_l_rotater_circle.setY(m_y + 1.2f * m_hwidth*Fmath.sin(m_or));
    m_r_rotater_circle.setX(m_x + 1.2f * m_hwidth*Fmath.cos(m_or));
    m_r_rotater_circle.setY(m_y - 1.2f * m_hwidth*Fmath.sin(m_or));
    m_t_rotater_circle.setX(m_x - 1.2f * m_hheight*Fmath.sin(m_or));
    m_t_rotater_circle.setY(m_y - 1.2f * m_hheight*Fmath.cos(m_or));
    m_b_rotater_circle.setX(m_x + 1.2f * m_hheight*Fmath.sin(m_or));
    m_b_rotater_circle.setY(m_y + 1.2f * m_hheight*Fmath.cos(m_or));
    
  }


  /**
   * Same placement as the no-argument form, except that the box whose role equals except_role
   * keeps its current coordinates. Circles are always repositioned, so passing a circle role or an
   * unknown role repositions every handle.
   */
  public void positionRSDragRectangleElements(int except_role) {
    if (except_role != ROLE_TL_BOX) {
      m_tl_box.setX(m_x - m_hwidth*Fmath.cos(m_or) - m_hheight*Fmath.sin(m_or));
      m_tl_box.setY(m_y + m_hwidth*Fmath.sin(m_or) - m_hheight*Fmath.cos(m_or));
    }
    if (except_role != ROLE_TM_BOX) {
      m_tm_box.setX(m_x - m_hheight*Fmath.sin(m_or));
      m_tm_box.setY(m_y - m_hheight*Fmath.cos(m_or));
    }
    if (except_role != ROLE_TR_BOX) {
      m_tr_box.setX(m_x + m_hwidth*Fmath.cos(m_or) - m_hheight*Fmath.sin(m_or));
      m_tr_box.setY(m_y - m_hwidth*Fmath.sin(m_or) - m_hheight*Fmath.cos(m_or));
    }
    if (except_role != ROLE_LM_BOX) {
      m_lm_box.setX(m_x - m_hwidth*Fmath.cos(m_or));
      m_lm_box.setY(m_y + m_hwidth*Fmath.sin(m_or));
    }
    if (except_role != ROLE_RM_BOX) {
      m_rm_box.setX(m_x + m_hwidth*Fmath.cos(m_or));
      m_rm_box.setY(m_y - m_hwidth*Fmath.sin(m_or));
    }
    if (except_role != ROLE_BL_BOX) {
      m_bl_box.setX(m_x - m_hwidth*Fmath.cos(m_or) + m_hheight*Fmath.sin(m_or));
      m_bl_box.setY(m_y + m_hwidth*Fmath.sin(m_or) + m_hheight*Fmath.cos(m_or));
    }
    if (except_role != ROLE_BM_BOX) {
      m_bm_box.setX(m_x + m_hheight*Fmath.sin(m_or));
      m_bm_box.setY(m_y + m_hheight*Fmath.cos(m_or));
    }
    if (except_role != ROLE_BR_BOX) {
      m_br_box.setX(m_x + m_hwidth*Fmath.cos(m_or) + m_hheight*Fmath.sin(m_or));
      m_br_box.setY(m_y - m_hwidth*Fmath.sin(m_or) + m_hheight*Fmath.cos(m_or));
    }
    m_l_rotater_circle.setX(m_x - 1.2f * m_hwidth*Fmath.cos(m_or));
    m_l_rotater_circle.setY(m_y + 1.2f * m_hwidth*Fmath.sin(m_or));
    m_r_rotater_circle.setX(m_x + 1.2f * m_hwidth*Fmath.cos(m_or));
    m_r_rotater_circle.setY(m_y - 1.2f * m_hwidth*Fmath.sin(m_or));
    m_t_rotater_circle.setX(m_x - 1.2f * m_hheight*Fmath.sin(m_or));
    m_t_rotater_circle.setY(m_y - 1.2f * m_hheight*Fmath.cos(m_or));
    m_b_rotater_circle.setX(m_x + 1.2f * m_hheight*Fmath.sin(m_or));
    m_b_rotater_circle.setY(m_y + 1.2f * m_hheight*Fmath.cos(m_or));
  }


  /**
   * Tests a square of half-size 4.5 (m_isf_bbox_hsize plus 1.5) around each handle and returns the
   * first hit in handle-list order. Where boxes and circles overlap the box wins, and null means
   * no handle is there.
   */
  public RSDragRectangleElement getHandleUnderLocation(float image_x, float image_y) {
    Enumeration ee;
    RSDragRectangleElement rsdr_el;
    float ul_x = 0, ul_y = 0, lr_x = 0, lr_y = 0;
    ee = getHandleList().elements();
    while (ee.hasMoreElements()) {
      rsdr_el = (RSDragRectangleElement)ee.nextElement();
      ul_x = rsdr_el.getXf() - (m_isf_bbox_hsize + 1.5f);
      ul_y = rsdr_el.getYf() - (m_isf_bbox_hsize + 1.5f);
      lr_x = rsdr_el.getXf() + (m_isf_bbox_hsize + 1.5f);
      lr_y = rsdr_el.getYf() + (m_isf_bbox_hsize + 1.5f);
      if (Geometry.rectContainsPoint(ul_x, ul_y, lr_x, lr_y, image_x, image_y)) {
        return rsdr_el;
      }
    }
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
   * Index follows m_object_list order. The value is null for an object of an unrecognised type.
   */
  public Point getIthBOLoc(int i) {
    return m_bo_original_loc_array[i];
  }

  /**
   * Null unless the object at index i was a BitmapObject at construction.
   */
  public AffineTransform getIthBitmapAffineTransform(int i) {
    return m_bitmap_toDate_affine_Transform_array[i];
  }

  /**
   * Half-width is set from the initial half-width, so a factor of 1.5 on an initial 20 gives 30
   * whatever the current size. The centre is scaled about center from the segment start, using
   * x_loc_scale_factor on both coordinates. With start x 100, centre x 60 and factor 1.5, x
   * becomes 40 * 1.5 + 60 = 120.
   */
  public void stretchX(float x_scale_factor, float x_loc_scale_factor, Point center) {
    setHwidth(m_initial_hwidth * x_scale_factor);
    float x = getX();
    float y = getY();
    setX((m_this_segment_beginning_x - center.getXf()) * x_loc_scale_factor + center.getXf());
    setY((m_this_segment_beginning_y - center.getYf()) * x_loc_scale_factor + center.getYf());

  }

  /**
   * Same as stretchX but sets the half-height. y_loc_scale_factor scales both centre coordinates
   * about center.
   */
  public void stretchY(float y_scale_factor, float y_loc_scale_factor, Point center) {
    setHheight(m_initial_hheight * y_scale_factor);
    float x = getX();
    float y = getY();
    setX((m_this_segment_beginning_x - center.getXf()) * y_loc_scale_factor + center.getXf());
    setY((m_this_segment_beginning_y - center.getYf()) * y_loc_scale_factor + center.getYf());
  }

  /**
   * Sets both half sizes from the initial ones. The centre moves from the segment start about
   * center, with x_loc_sf on x and y_loc_sf on y, so each axis can scale differently.
   */
  public void stretch(float xsf, float ysf, float x_loc_sf, float y_loc_sf, Point center) {
    setHheight(m_initial_hheight * ysf);
    setHwidth(m_initial_hwidth * xsf);
    setX((m_this_segment_beginning_x - center.getXf()) * x_loc_sf + center.getXf());
    setY((m_this_segment_beginning_y - center.getYf()) * y_loc_sf + center.getYf());    
  }


  /**
   * Delegates to the three-argument stretch with the other axis factor at 1.
   */
  public void stretchX(float x_scale_factor, Point center) {
    stretch(x_scale_factor, 1.0f, center);
  }
  public void stretchY(float y_scale_factor, Point center) {
    stretch(1.0f, y_scale_factor, center);
  }

  /**
   * Unlike the five-argument form, the centre is scaled from the initial centre, not the segment
   * start, using the size factors themselves. With initial x 100, center x 60 and xsf 2, x becomes
   * 40 * 2 + 60 = 140.
   */
  public void stretch(float xsf, float ysf, Point center) {
    setHheight(m_initial_hheight * ysf);
    setHwidth(m_initial_hwidth * xsf);
    setX((m_initial_x - center.getXf()) * xsf + center.getXf());
    setY((m_initial_y - center.getYf()) * ysf + center.getYf());
  }

  /**
   * A handle point. Its position lives in the inherited m_f_x and m_f_y, and it refers back to its
   * rectangle through m_rsdr.
   */
  public class RSDragRectangleElement extends Point implements IBoundingBox {

    public int m_role;
    public RotateScaleDragRectangle m_rsdr;
    public BoundingBox m_bbox;
    
    /**
     * Builds a 6 by 6 m_bbox around the given point. This box is not updated if the point later
     * moves.
     */
    public RSDragRectangleElement(RotateScaleDragRectangle rsdr, float f_x, float f_y, int role) {
      m_rsdr = rsdr;
      m_f_x = f_x;
      m_f_y = f_y;
      m_role = role;
      m_bbox = new BoundingBox(m_f_x - m_isf_bbox_hsize, m_f_y - m_isf_bbox_hsize,
                               m_f_x + m_isf_bbox_hsize, m_f_y + m_isf_bbox_hsize);
    }

    /**
     * Used by the rectangle, which places the handle afterwards through setX and setY. m_bbox is
     * left as a default BoundingBox.
     */
    public RSDragRectangleElement(RotateScaleDragRectangle rsdr, int role) {
      m_rsdr = rsdr;
      m_role = role;
      m_bbox = new BoundingBox();
    }

    public int getRole() { return m_role; }

    public RotateScaleDragRectangle getRSDR() { return m_rsdr; }

    /**
     * Returns the box diagonally or directly across the centre. Circles, and any role outside 0 to
     * 7, get null.
     */
    public RSDragRectangleElement getOppositeHandle() {
      RSDragRectangleElement rv = null;
      switch (m_role) {
        case ROLE_TL_BOX:
          rv = m_rsdr.m_br_box;
          break;
        case ROLE_TM_BOX:
          rv = m_rsdr.m_bm_box;
          break;
        case ROLE_TR_BOX:
          rv = m_rsdr.m_bl_box;
          break;
        case ROLE_LM_BOX:
          rv = m_rsdr.m_rm_box;
          break;
        case ROLE_RM_BOX:
          rv = m_rsdr.m_lm_box;
          break;
        case ROLE_BL_BOX:
          rv = m_rsdr.m_tr_box;
          break;
        case ROLE_BM_BOX:
          rv = m_rsdr.m_tm_box;
          break;
        case ROLE_BR_BOX:
          rv = m_rsdr.m_tl_box;
          break;
      }
      return rv;
    }

    /**
     * The four bound getters work from the current coordinates on every call, so they track moves,
     * unlike m_bbox.
     */
    public float getBoundingBoxUpperLeftX() {
      return m_f_x - m_isf_bbox_hsize;
    }
    /**
     * The bound setters ignore their arguments, because a handle's bounds always follow its point.
     */
    public void setBoundingBoxUpperLeftX(float f_x) {}
    public float getBoundingBoxUpperLeftY() {
      return m_f_y - m_isf_bbox_hsize;
    }
    public void setBoundingBoxUpperLeftY(float f_y) {}
    public float getBoundingBoxLowerRightX() {
      return m_f_x + m_isf_bbox_hsize;
    }
    public void setBoundingBoxLowerRightX(float f_x) {}
    public float getBoundingBoxLowerRightY() {
      return m_f_y + m_isf_bbox_hsize;
    }
    public void setBoundingBoxLowerRightY(float f_y) {}
    public BoundingBox getBoundingBox() {
      return m_bbox;
    }

    /**
     * The viewer has no view() for this class, so a handle draws itself as the viewer draws the
     * scanscribe_02 handles: a 6-pixel square for a box, a circle for a rotater.
     */
    public boolean drawSelfNotView() {
      return true;
    }

    /**
     * Converts the handle's position to screen pixels through the viewer's zoom and draws a 6 by 6
     * rectangle for a box role or an oval for a circle role, centred on that pixel.
     */
    public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
      GraphicsViewerInternal gv = (GraphicsViewerInternal)viewer;
      try {
        Graphics g = gv.getGraphics();
        int i_x = gv.scaleToZoom(getXf());
        int i_y = gv.scaleToZoom(getYf());
        gv.modeSet(this, l_mode);
        if (m_role < ROLE_L_CIRCLE) {
          g.drawRect(i_x - 3, i_y - 3, 6, 6);
        } else {
          g.drawOval(i_x - 3, i_y - 3, 6, 6);
        }
      } finally {
        // Releases the graphics in finally, so it happens even if drawing throws.
        gv.releaseGraphics();
      }
      return this;
    }

  };

}
