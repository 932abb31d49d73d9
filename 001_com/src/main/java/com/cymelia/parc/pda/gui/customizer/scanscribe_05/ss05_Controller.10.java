package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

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

public class ss05_Controller extends Controller implements ITextEntryRecipient {
    public InteractionPane m_interaction_pane;

    public DList m_dl_primary_object_list = null;

    /**
     * Applies each drag rectangle's rotation and stretch to the objects attached to it. Bitmaps
     * are skipped in mode 2 and pen strokes in mode 1. Mode 2 undoes the current segment. Mode 3
     * measures the change from the segment start rather than from the previous call.
     */
    public void performRotateScaleTransformsOnSelections(DList rotate_scale_drag_rectangle_list, int mode) {

        // ************* ROTATE AND STRETCH TRANSFORM ON THE ADJOINED BITMAPS AND PENSTROKES!

        float cos_or_ps = -100, sin_or_ps = -100;
        // Every path sets the four pen-stroke values before use: mode 2 sets them from the segment
        // start, and any other mode sets them from the new cumulative values.
        float width_stretch_ps = 1.0f, height_stretch_ps = 1.0f;



        Enumeration iterator1 = rotate_scale_drag_rectangle_list.elements();
        while (iterator1.hasMoreElements()) {
            RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle)iterator1.nextElement();
            rsdr.describe();

            //**********************************************************************************
            // CALCULATE THE user change
            // (compare the current width,height,or with the last recorded cumulative width,height,or)
            //**********************************************************************************

            // initial transform object from width, height, or, x, y
            // must concatenate differences between the drag rectangle's current width and original width,
            // as well as differences in height and in rotation orientation
            float incremental_xstretch_factor = rsdr.m_hwidth/rsdr.m_initial_hwidth/rsdr.m_cumulative_width_stretch;
            // Dividing out the cumulative stretch stored by the previous call gives the change
            // since that call. With initial 50, previous 75 (cumulative 1.5) and now 100, the
            // factor is 100/50/1.5 ≈ 1.33. These must be read before the cumulative fields are
            // overwritten below. A zero divisor gives an infinite or NaN float, not an exception.
            float incremental_ystretch_factor = rsdr.m_hheight/rsdr.m_initial_hheight/rsdr.m_cumulative_height_stretch;
            float incremental_dor = rsdr.getOr() - rsdr.m_cumulative_dor;

            // ...use this if mode 3 is dragging segment by segment.
            // Important to use these, and NOT the incremental from user start values.

            if (mode == 3) {
                // With segment start 80 and now 100, the factor is 1.25 no matter how many calls
                // happened in between.
                incremental_xstretch_factor = rsdr.m_hwidth/rsdr.m_this_segment_beginning_hwidth;
                incremental_ystretch_factor = rsdr.m_hheight/rsdr.m_this_segment_beginning_hheight;
                incremental_dor = rsdr.getOr() - rsdr.m_this_segment_beginning_or;
            }

            // ...use this if mode 2 is dragging segment by segment.
            // Important to use these, and NOT the incremental from user start values.
            else if (mode == 2) {
                // The inverted ratio and negated angle map the current state back to the segment
                // start. Current 100 over start 80 gives 0.8.
                incremental_xstretch_factor = rsdr.m_this_segment_beginning_hwidth/rsdr.m_hwidth; // reverse
                incremental_ystretch_factor = rsdr.m_this_segment_beginning_hheight/rsdr.m_hheight;
                incremental_dor = rsdr.m_this_segment_beginning_or-rsdr.getOr(); // reverse

                // Pen-stroke positions in mode 2 are placed with the segment-start rotation and
                // stretch, not the current ones.
                cos_or_ps = Fmath.cos(rsdr.m_this_segment_beginning_or);
                sin_or_ps = Fmath.sin(rsdr.m_this_segment_beginning_or);

                // compare the user original width and stretch
                // with the drag rectangle's segment start width and stretch
                width_stretch_ps = rsdr.m_this_segment_beginning_hwidth/rsdr.m_initial_hwidth;
                height_stretch_ps = rsdr.m_this_segment_beginning_hheight/rsdr.m_initial_hheight;
            }

            //**********************************************************************************
            // CALCULATE THE NEW CUMULATIVE TRANSFORM (FOR BITMAPS)
            //**********************************************************************************

            // The cumulative stretch is measured against the initial size,
            // since the bitmap is remade each time from the original non-stretched bitmap.
            rsdr.m_cumulative_width_stretch = rsdr.m_hwidth/rsdr.m_initial_hwidth;
            rsdr.m_cumulative_height_stretch = rsdr.m_hheight/rsdr.m_initial_hheight;
            float cumulative_width_stretch = rsdr.m_cumulative_width_stretch;
            float cumulative_height_stretch = rsdr.m_cumulative_height_stretch;

            // note the order of applying the transforms:
            // (1) stretch, and then (2) rotate.

            AffineTransform scale_stretch_transform;
            scale_stretch_transform = new AffineTransform(cumulative_width_stretch,0,0,cumulative_height_stretch,0,0);

            //**********************************************************************************
            // CALCULATE THE NEW CUMULATIVE ROTATION
            //**********************************************************************************

            rsdr.m_cumulative_dor = rsdr.getOr();
            // This is the absolute orientation used for bitmaps, so bitmap rotation never
            // accumulates rounding.
            float sin_or = Fmath.sin(rsdr.m_cumulative_dor);
            float cos_or = Fmath.cos(rsdr.m_cumulative_dor);

            if (mode != 2) {
                // variables used for the penstrokes only;
                // outside mode 2 these aren't set above, so need to set them here
                sin_or_ps = Fmath.sin(rsdr.m_cumulative_dor);
                cos_or_ps = Fmath.cos(rsdr.m_cumulative_dor);
                width_stretch_ps = cumulative_width_stretch;
                height_stretch_ps = cumulative_height_stretch;
            }

            AffineTransform rotation_transform;
            // Java's argument order is m00, m10, m01, m11, so this maps x' = x·cos + y·sin and y'
            // = −x·sin + y·cos. That is the same formula applied by hand to object centres below.
            // The inverse is its transpose.
            rotation_transform = new AffineTransform( cos_or,-sin_or,sin_or,cos_or,0,0);
            AffineTransform inverse_rotation_transform;
            inverse_rotation_transform = new AffineTransform( cos_or,sin_or,-sin_or,cos_or,0,0);
            AffineTransform tentative_current_transform;
            // concatenate changes the transform in place, so a clone keeps rotation_transform
            // intact for the incremental transform.
            tentative_current_transform = (AffineTransform)rotation_transform.clone();
            tentative_current_transform.concatenate(scale_stretch_transform); // stretch first, then rotate

            //**********************************************************************************
            // CALCULATE THE INCREMENTAL TRANSFORM
            // (This only applies to penstrokes and allows us to apply ONLY the difference from
            // previous to current states to calculate where the final transformed penstrokes get.
            // no such similar trick can be applied for the bitmaps)
            // release rotation, then stretch, then rotation, then incremental rotation
            //**********************************************************************************

            float sin_incremental_dor = Fmath.sin(incremental_dor);
            float cos_incremental_dor = Fmath.cos(incremental_dor);

            AffineTransform incremental_rotation_transform;
            incremental_rotation_transform =
                    new AffineTransform( cos_incremental_dor,-sin_incremental_dor,
                            sin_incremental_dor,cos_incremental_dor,0,0);

            AffineTransform incremental_scale_stretch_transform;
            incremental_scale_stretch_transform =
                    new AffineTransform(incremental_xstretch_factor,0,0,
                            incremental_ystretch_factor,0,0);

            // This aliases the stretch transform and mutates it. The result is incRot · rot ·
            // incStretch · rot⁻¹, so a point is unrotated, stretched along the rectangle axes,
            // rotated back, then given the incremental rotation.
            AffineTransform incremental_transform = incremental_scale_stretch_transform;
            incremental_transform.concatenate(inverse_rotation_transform);
            incremental_transform.preConcatenate(rotation_transform);
            incremental_transform.preConcatenate(incremental_rotation_transform);

            //**********************************************************************************
            // APPLY THE TRANSFORMS TO EACH OBJECT
            //**********************************************************************************

            DList rco_list = rsdr.getObjectList();
            // The index advances for every object, including skipped ones, so it stays aligned
            // with the rectangle's per-object location and transform lists.
            int bo_index = 0;
            Enumeration iterator2 = rco_list.elements();
            while (iterator2.hasMoreElements()) {
                RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
                if (rco instanceof BitmapObject && mode != 2) {
                    BitmapObject bo = (BitmapObject)rco;
                    // now apply transform to bitmap in place
                    /// get original non-rotated non-translated location, adjusted for translation rotation on the rectangle
                    Point bo_orig_loc = rsdr.getIthBOLoc(bo_index);

                    // Bitmaps are rebuilt from their original offset against the rectangle's
                    // initial position, so each call is absolute, not incremental.
                    float x_in_rsdr_frame = bo_orig_loc.getXf()-rsdr.getInitialX();
                    float y_in_rsdr_frame = bo_orig_loc.getYf()-rsdr.getInitialY();
                    float new_x1 = x_in_rsdr_frame*cumulative_width_stretch;
                    float new_y1 = y_in_rsdr_frame*cumulative_height_stretch;
                    float new_x2 =  new_x1*cos_or+new_y1*sin_or;
                    float new_y2 = -new_x1*sin_or+new_y1*cos_or;
                    // ^^^ now this is the new center location within the rotated-scaled rectangle

                    // CONSTRUCT a transform without translations that does rotation-scale.

                    AffineTransform total_bitmap_transform = new AffineTransform(tentative_current_transform.getScaleX(),
                            tentative_current_transform.getShearY(),
                            tentative_current_transform.getShearX(),
                            tentative_current_transform.getScaleY(),
                            0,
                            0);
                    // The bitmap's own stored transform runs first, then stretch, then rotation.
                    // Translation is dropped and restored by setLocation.
                    total_bitmap_transform.concatenate(rsdr.getIthBitmapAffineTransform(bo_index));
                    // Remaking from the cached original avoids compounding resampling over
                    // repeated drags.
                    bo.getBitmap().transformAboutCenterFromCachedOriginal(total_bitmap_transform);
                    bo.setLocation(rsdr.getX()+new_x2, rsdr.getY()+new_y2);
                } // end if BO

                else if (rco instanceof PenStroke && mode != 1) {
                    PenStroke ps = (PenStroke)rco;
                    Point ps_orig_loc = rsdr.getIthBOLoc(bo_index);
                    float x_in_rsdr_frame = ps_orig_loc.getXf()-rsdr.getX();
                    float y_in_rsdr_frame = ps_orig_loc.getYf()-rsdr.getY();
                    float new_x1 = x_in_rsdr_frame*width_stretch_ps;
                    float new_y1 = y_in_rsdr_frame*height_stretch_ps;
                    float new_x2 =  new_x1*cos_or_ps+new_y1*sin_or_ps;
                    float new_y2 = -new_x1*sin_or_ps+new_y1*cos_or_ps;
                    // now apply transform to penstroke about its pivot center
                    AffineTransform total_bitmap_transform = new AffineTransform(incremental_transform.getScaleX(),
                            incremental_transform.getShearY(),
                            incremental_transform.getShearX(),
                            incremental_transform.getScaleY(),
                            0,
                            0);
                    ps.transformAboutPivotCenter(total_bitmap_transform);

                    // move the penstroke from its current pivot center to the desired center.
                    Point pivot_center = ps.getDefaultPivotCenter();
                    // Moves the stroke's pivot onto the computed centre, since the transform above
                    // keeps the pivot fixed.
                    ps.translate(rsdr.getX()+new_x2 - pivot_center.getXf(),
                            rsdr.getY()+new_y2 - pivot_center.getYf());

                    // following calls need to come after all translations.

                    ps.recalculatePose();
                    ps.recalculateBoundingBox();
                }
                bo_index++;
            }

        }


        // The bounds cover the whole primary object list, not only the moved selections.
        BoundingBox rcos_new_bbox = Geometry.unionOfBoundingBoxes(m_dl_primary_object_list);

        int iw,ih;
        // The int cast truncates the lower-right corner toward zero.
        iw = (int)rcos_new_bbox.getBoundingBoxLowerRightX();
        ih = (int)rcos_new_bbox.getBoundingBoxLowerRightY();
        getDisplayPanel().increaseDisplayPanelSizeIfNecessary(iw,ih);

        getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible(iw,ih);

        // Repaints once, after all rectangles have been processed.
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
}
