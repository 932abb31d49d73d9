/*
 * Makes a keystone (four-point) correction of a bitmap object undoable. The constructor snapshots
 * the bitmap's current image, its cached processed original and its upper-left position. Redo runs
 * the four-point transform on that bitmap in place, then swaps the old bitmap object for the new
 * one in the controller's primary objects and the interaction pane's display list. Undo puts the
 * snapshot back and swaps the two objects the other way.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.FourPointTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import jigl.image.Image;

/**
 * Handles Keystoning operations.
 *
 */
public class KeystoneOperation extends AbstractOperation
{
  ss05_Controller       m_controller;
  Bitmap                m_bitmap;
  BitmapObject          m_old_bo;
  BitmapObject          m_new_bo;
  FourPointTransform    m_fpt_params;
  BoundingBox           m_clip_bbox;
  /**
   * These snapshot fields are taken at construction, and redo's transform replaces the bitmap's
   * image and cache, so the operation has to be built before the transform runs.
   */
  AlphaColorImage2      m_aci2_originalProcessedImageCache;
  AlphaColorImage2      m_o_image;
  Image                 jigl_image;
  float                 bitmap_ul_x;
  float                 bitmap_ul_y;
  boolean               m_self_selectable_p;
  
  
  
  public KeystoneOperation(BitmapObject old_bo, BitmapObject new_bo, FourPointTransform fpt_params, BoundingBox clip_bbox, ss05_Controller controller)
  {
    m_bitmap                  = old_bo.getBitmap();
    m_old_bo                  = old_bo;
    m_new_bo                  = new_bo; 
    m_fpt_params              = fpt_params;
    m_clip_bbox               = clip_bbox;
    m_controller              = controller;
    m_aci2_originalProcessedImageCache  = m_bitmap.m_aci2_originalProcessedImageCache;
    m_self_selectable_p       = old_bo.isSelfSelectable();
    bitmap_ul_x               = m_bitmap.getX();
    bitmap_ul_y               = m_bitmap.getY();
    
    jigl_image = m_bitmap.getJiglImage();
    if (jigl_image instanceof AlphaColorImage2)
      {
          
        // m_o_image is captured only when the image is an AlphaColorImage2; for other image types
        // the mismatch is printed and the field is left unset.
        m_o_image = (AlphaColorImage2) m_bitmap.getJiglImage();
      }
    else
      DebugOutput.println("bitmap " + m_bitmap.toString() + " image type not AlphaColorImage2");
    
    // Called on the old object at construction time, before any redo swaps it out.
    m_old_bo.setBBoxAndPose();
    
    m_b_isAlive               = true;
    m_b_undoable              = true;
    m_b_redoable              = true;
  }

  
  public void undoop()
  {
    DebugOutput.println("undoop called on KeystoneOperation ");
    
    m_bitmap.m_aci2_originalProcessedImageCache = m_aci2_originalProcessedImageCache;
    m_bitmap.setImage(m_o_image);
    m_bitmap.setX(bitmap_ul_x);
    m_bitmap.setY(bitmap_ul_y);
    
    m_controller.removePrimaryObject(m_new_bo);
    m_controller.getInteractionPane().removeDisplayObject(m_new_bo);
    m_controller.addPrimaryObject(m_old_bo);
    m_controller.getInteractionPane().addDisplayObject(m_old_bo);

    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();

  }
  
  
  public void redoop()
  {
    DebugOutput.println("redoop called on KeystoneOperation ");
    try
      {
        Viewer.showActivityIndicator();
        Viewer.showActivity("Keystone Correction");
      
        // Priority is raised only around the transform and restored in the inner finally, even if
        // the transform throws. The outer finally hides the activity indicator in every case.
        int i_currentPriority = Util.maxOutThisThreadPriority();
        try
          {
            m_bitmap.fourPointTransformCurrentImageReplaceCachedOriginal(m_fpt_params, m_clip_bbox);
          }
        finally
          {
            Util.setThisThreadPriority(i_currentPriority);
          }
      } 
    finally
      {
        Viewer.hideActivityIndicator();
      }

    
    // The object swap happens only after the transform returns; if the transform throws, the
    // exception leaves redo before the old object is removed.
    m_controller.removePrimaryObject(m_old_bo);
    m_controller.getInteractionPane().removeDisplayObject(m_old_bo);
    m_controller.addPrimaryObject(m_new_bo);
    m_controller.getInteractionPane().addDisplayObject(m_new_bo);
    
    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    
  }
  
  
  public String getPresentationName() 
  {
    return "KeystoneOperation";
  }

}
