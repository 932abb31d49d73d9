/*
 * Records a keystone correction that replaces one bitmap object with another after a four-point
 * transform of the old object's bitmap. The constructor snapshots that bitmap's image, cached
 * processed original and upper-left position, so undo returns the bitmap to the state it had when
 * the operation was built. Undo restores that snapshot and swaps the new object out for the old
 * one; redo reruns the transform on the same bitmap and swaps the other way.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.FourPointTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import jigl.image.Image;

public class KeystoneOperation extends AbstractOperation
{
  ss02_Controller m_controller;

  Bitmap m_bitmap;
  BitmapObject m_old_bo,  m_new_bo;
  FourPointTransform m_fpt_params;
  BoundingBox m_clip_bbox;

  AlphaColorImage2
    m_aci2_originalProcessedImageCache,
    m_o_image;

  Image jigl_image;
    
  float 
    bitmap_ul_x,
    bitmap_ul_y;

  boolean
   m_self_selectable_p;

 
  public KeystoneOperation(BitmapObject old_bo,
			   BitmapObject new_bo,
			   FourPointTransform fpt_params,
			   BoundingBox clip_bbox,
			   ss02_Controller controller)
  {
    super();
    m_bitmap = old_bo.getBitmap();
    m_old_bo = old_bo;
    m_new_bo = new_bo;

    m_fpt_params = fpt_params;

    m_clip_bbox = clip_bbox;

    m_controller = controller;
 
    m_aci2_originalProcessedImageCache = m_bitmap.m_aci2_originalProcessedImageCache;
    m_self_selectable_p = old_bo.isSelfSelectable(); 
    bitmap_ul_x = m_bitmap.getX();	
    bitmap_ul_y = m_bitmap.getY();




    jigl_image = m_bitmap.getJiglImage();
    // If the image is not an AlphaColorImage2, m_o_image stays null and only a debug line is
    // printed.
    if(jigl_image instanceof AlphaColorImage2)
      m_o_image = (AlphaColorImage2) m_bitmap.getJiglImage();
    else
      DebugOutput.println("bitmap "+ m_bitmap.toString()+" image type not AlphaColorImage2");

    // compute boundingbox of the old bitmap object
    m_old_bo.setBBoxAndPose();

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  public void undoop()
  {
    DebugOutput.println("undoop called on KeystoneOperation ");

 


    m_bitmap.m_aci2_originalProcessedImageCache =  m_aci2_originalProcessedImageCache;
    m_bitmap.setImage (m_o_image);
    m_bitmap.setX( bitmap_ul_x);
    m_bitmap.setY( bitmap_ul_y);


    // The new object leaves both the controller's primary objects and the display before the old
    // one is added to each, so the two are never shown together.
    m_controller.removePrimaryObject(m_new_bo);
    m_controller.getInteractionPane().removeDisplayObject(m_new_bo);          
			 
    m_controller.addPrimaryObject(m_old_bo);
    m_controller.getInteractionPane().addDisplayObject(m_old_bo);   





    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }

  public void redoop()
  {
    DebugOutput.println("redoop called on KeystoneOperation ");

    // Reapply the four point transform, then swap the old bitmap object for the new one.
    try
      {
	Viewer.showActivityIndicator();
	Viewer.showActivity("Keystone Correction");

	// The thread's priority is raised for the transform, and the inner finally restores the
	// previous value even if the transform throws.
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
	// The outer finally hides the indicator in every case; if the transform throws, the exception
	// propagates and the object swap below does not happen.
	Viewer.hideActivityIndicator();
      }



    m_controller.removePrimaryObject(m_old_bo);
    m_controller.getInteractionPane().removeDisplayObject(m_old_bo);          
			 
    m_controller.addPrimaryObject(m_new_bo);
    m_controller.getInteractionPane().addDisplayObject(m_new_bo);          

    m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
  }

 

  public String getPresentationName()
  {
    return(  "KeystoneOperation");
  }

}
