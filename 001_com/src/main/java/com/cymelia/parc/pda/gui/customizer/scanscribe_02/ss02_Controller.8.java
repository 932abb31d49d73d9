package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;

public class ss02_Controller extends Controller 
implements ITextEntryRecipient
{
    InteractionPane m_interaction_pane;

    public DList m_dl_primary_object_list = null;

    public void performRotateScaleTransformsOnSelections(DList rotate_scale_drag_rectangle_list, int mode)
    {
        // Every rectangle overwrites these, either in the mode 2 branch or below, before any pen
        // stroke reads them.
        float cos_or_ps = -100.0f;
        float sin_or_ps = -100.0f;
        float width_stretch_ps = 1.0f;
        float height_stretch_ps = 1.0f;
        Enumeration iterator1 = rotate_scale_drag_rectangle_list.elements();
        while (iterator1.hasMoreElements()) {
            RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
            rsdr.describe();

            // This is the stretch since the last call. For example, an initial half width of 10, a
            // current one of 15 and a cumulative 1.2 give 15 / 10 / 1.2 = 1.25.
            float incremental_xstretch_factor = rsdr.m_hwidth / rsdr.m_initial_hwidth / rsdr.m_cumulative_width_stretch;
            float incremental_ystretch_factor = rsdr.m_hheight / rsdr.m_initial_hheight / rsdr.m_cumulative_height_stretch;
            float incremental_dor = rsdr.getOr() - rsdr.m_cumulative_dor;
            // Mode 3 measures change from the start of this drag segment rather than from the
            // previous call.
            if (mode == 3) {
                incremental_xstretch_factor = rsdr.m_hwidth / rsdr.m_this_segment_beginning_hwidth;
                incremental_ystretch_factor = rsdr.m_hheight / rsdr.m_this_segment_beginning_hheight; 
                incremental_dor = rsdr.getOr() - rsdr.m_this_segment_beginning_or;
            } else if (mode == 2) {
                // pen strokes are placed using the scale/rotation at the beginning of this drag segment
                incremental_xstretch_factor = rsdr.m_this_segment_beginning_hwidth / rsdr.m_hwidth;
                // Ratios are inverted here, so the increment undoes this segment's change.
                incremental_ystretch_factor = rsdr.m_this_segment_beginning_hheight / rsdr.m_hheight;
                incremental_dor = rsdr.m_this_segment_beginning_or - rsdr.getOr();
                cos_or_ps = Fmath.cos(rsdr.m_this_segment_beginning_or);
                sin_or_ps = Fmath.sin(rsdr.m_this_segment_beginning_or);
                width_stretch_ps = rsdr.m_this_segment_beginning_hwidth / rsdr.m_initial_hwidth;
                height_stretch_ps = rsdr.m_this_segment_beginning_hheight / rsdr.m_initial_hheight;
            }

            // save the cumulative stretch and rotation for the next time through
            rsdr.m_cumulative_width_stretch = rsdr.m_hwidth / rsdr.m_initial_hwidth;
            // The cumulative values must be overwritten only after the increments above have read
            // the previous ones.
            rsdr.m_cumulative_height_stretch = rsdr.m_hheight / rsdr.m_initial_hheight;
            float cumulative_width_stretch = rsdr.m_cumulative_width_stretch;
            float cumulative_height_stretch = rsdr.m_cumulative_height_stretch;
            AffineTransform scale_stretch_transform = new AffineTransform(cumulative_width_stretch, 0.0f,
                                                                          0.0f, cumulative_height_stretch,
                                                                          0.0f, 0.0f);
            // Same for rotation, after incremental_dor has read the old value.
            rsdr.m_cumulative_dor = rsdr.getOr();
            float sin_or = Fmath.sin(rsdr.m_cumulative_dor);
            float cos_or = Fmath.cos(rsdr.m_cumulative_dor);
            if (mode != 2) {
                sin_or_ps = Fmath.sin(rsdr.m_cumulative_dor);
                cos_or_ps = Fmath.cos(rsdr.m_cumulative_dor);
                width_stretch_ps = cumulative_width_stretch;
                height_stretch_ps = cumulative_height_stretch;
            }
            // The constructor takes m00, m10, m01, m11, so this matrix maps (x, y) to (x cos + y
            // sin, -x sin + y cos), matching the bitmap placement below.
            AffineTransform rotation_transform = new AffineTransform(cos_or, -sin_or,
                                                                     sin_or, cos_or,
                                                                     0.0f, 0.0f);
            AffineTransform inverse_rotation_transform = new AffineTransform(cos_or, sin_or,
                                                                             -sin_or, cos_or,
                                                                             0.0f, 0.0f);
            // Clone so that concatenating the scale does not change rotation_transform, which is
            // reused when the incremental transform is built.
            AffineTransform tentative_current_transform = (AffineTransform) rotation_transform.clone();
            // roll the rotate/scale transform into one matrix
            tentative_current_transform.concatenate(scale_stretch_transform);

            float sin_incremental_dor = Fmath.sin(incremental_dor);
            float cos_incremental_dor = Fmath.cos(incremental_dor);
            AffineTransform incremental_rotation_transform = new AffineTransform(cos_incremental_dor, -sin_incremental_dor,
                                                                                 sin_incremental_dor, cos_incremental_dor,
                                                                                 0.0f, 0.0f);

            AffineTransform incremental_scale_stretch_transform = new AffineTransform(incremental_xstretch_factor, 0.0f, 0.0f, incremental_ystretch_factor,
                                                                                      0.0f, 0.0f);
            
            // This aliases incremental_scale_stretch_transform rather than copying it. The net map
            // is incremental rotation, then rotation, then incremental stretch, then inverse
            // rotation, so the stretch acts along the rectangle's own rotated axes.
            AffineTransform incremental_transform = incremental_scale_stretch_transform;
            incremental_transform.concatenate(inverse_rotation_transform);
            incremental_transform.preConcatenate(rotation_transform);
            incremental_transform.preConcatenate(incremental_rotation_transform);

            // now render this transform in the different objects in the rsdr list
            DList rco_list = rsdr.getObjectList();
            int bo_index = 0;
            Enumeration iterator2 = rco_list.elements();
            while (iterator2.hasMoreElements()) {
                RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
                // Bitmaps are skipped in mode 2 and pen strokes in mode 1.
                if ((rco instanceof BitmapObject) && (mode != 2)) {
                    BitmapObject bo = (BitmapObject) rco;
                    Point bo_orig_loc = rsdr.getIthBOLoc(bo_index);
                    // Bitmaps are rebuilt from their original offsets and the cumulative stretch
                    // and rotation each time, so repeated calls do not compound.
                    float x_in_rsdr_frame = bo_orig_loc.getXf() - rsdr.getInitialX();
                    float y_in_rsdr_frame = bo_orig_loc.getYf() - rsdr.getInitialY();

                    float new_x1 = x_in_rsdr_frame * cumulative_width_stretch;
                    float new_y1 = y_in_rsdr_frame * cumulative_height_stretch;
                    float new_x2 = new_x1 * cos_or + new_y1 * sin_or;
                    float new_y2 = -1.0f * new_x1 * sin_or + new_y1 * cos_or;

                    // only the linear part is needed; the location is set separately below
                    AffineTransform total_bitmap_transform = new AffineTransform(tentative_current_transform.getScaleX(),
                                                                                 tentative_current_transform.getShearY(),
                                                                                 tentative_current_transform.getShearX(),
                                                                                 tentative_current_transform.getScaleY(),
                                                                                 0.0, 0.0);
                    // The bitmap's own stored transform is applied first, then the current rotate
                    // and scale.
                    total_bitmap_transform.concatenate(rsdr.getIthBitmapAffineTransform(bo_index));

                    bo.getBitmap().transformAboutCenterFromCachedOriginal(total_bitmap_transform);
                    bo.setLocation(rsdr.getX() + new_x2, rsdr.getY() + new_y2);
                } else if ((rco instanceof PenStroke) && (mode != 1)) {
                    PenStroke ps = (PenStroke) rco;

                    Point bo_orig_loc = rsdr.getIthBOLoc(bo_index);
                    // Unlike bitmaps, pen stroke offsets are taken from the rectangle's current
                    // position and changed by the incremental transform only.
                    float x_in_rsdr_frame = bo_orig_loc.getXf() - rsdr.getX();
                    float y_in_rsdr_frame = bo_orig_loc.getYf() - rsdr.getY();

                    float new_x1 = x_in_rsdr_frame * width_stretch_ps;
                    float new_y1 = y_in_rsdr_frame * height_stretch_ps;
                    float new_x2 = new_x1 * cos_or_ps + new_y1 * sin_or_ps;
                    float new_y2 = -1.0f * new_x1 * sin_or_ps + new_y1 * cos_or_ps;
                    AffineTransform stroke_total_transform = new AffineTransform(incremental_transform.getScaleX(),
                                                                                 incremental_transform.getShearY(),
                                                                                 incremental_transform.getShearX(),
                                                                                 incremental_transform.getScaleY(),
                                                                                 0.0, 0.0);
                    ps.transformAboutPivotCenter(stroke_total_transform);
                    Point pivot_center = ps.getDefaultPivotCenter();
                    // Shift the stroke so its pivot center lands on the computed position.
                    ps.translate(rsdr.getX() + new_x2 - pivot_center.getXf(),
                                 rsdr.getY() + new_y2 - pivot_center.getYf());
                    ps.recalculatePose();
                }
                // The index advances for every object, including skipped ones, so the i-th stored
                // location and bitmap transform line up with list position.
                bo_index++;
            }

        }
        // grow the display panel and image to fit the transformed objects
        BoundingBox rcos_new_bbox = Geometry.unionOfBoundingBoxes(m_dl_primary_object_list);
        // Only the lower right corner is used, truncated to int, since the panel and image grow
        // from the origin.
        int iw = (int) rcos_new_bbox.getBoundingBoxLowerRightX();
        int ih = (int) rcos_new_bbox.getBoundingBoxLowerRightY();
        getDisplayPanel().increaseDisplayPanelSizeIfNecessary(iw, ih);
        getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible(iw, ih);
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

   
}
