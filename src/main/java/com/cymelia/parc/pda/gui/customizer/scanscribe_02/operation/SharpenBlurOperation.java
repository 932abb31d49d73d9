/*
 * Records one sharpen/blur of a bitmap as an undoable step. The constructor captures the bitmap's
 * current image and processed-image cache, and undo puts both back. Redo reruns the filter with
 * the stored amount while an activity indicator is shown and the thread priority is raised.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import jigl.image.Image;

/**
 * An Undoable edit for the scanscribe program. 
 */

public class SharpenBlurOperation extends AbstractOperation {

	ss02_Controller m_controller;
	
	Bitmap m_bitmap;
	/**
	 * Cache reference taken at construction; undo assigns it back to the bitmap.
	 */
	AlphaColorImage2 m_aci2_originalProcessedImageCache;
	
	Image jigl_image;
	/**
	 * Filter amount passed unchanged to applySharpenBlurImage on each redo.
	 */
	float m_sb_amount;
	
	public SharpenBlurOperation(Bitmap bitmap, float sb_amount, ss02_Controller controller) {
		m_bitmap = bitmap;
		m_sb_amount = sb_amount;
		m_controller = controller;
		
		m_aci2_originalProcessedImageCache = m_bitmap.m_aci2_originalProcessedImageCache;
		
		// the image, of any type, is saved for undo
		jigl_image = m_bitmap.getJiglImage();
		
		m_b_isAlive = true;
		m_b_undoable = true;	
		m_b_redoable = true;	
	}
	

	/**
	 * Restores the cache first, then the image, then makes the background transparent before
	 * repainting.
	 */
	public void undoop() {
		DebugOutput.println("undoop called on SharpenBlurOperation ");
		m_bitmap.m_aci2_originalProcessedImageCache = m_aci2_originalProcessedImageCache;
		m_bitmap.setImage(jigl_image);
		m_bitmap.setBackgroundTransparent(true);

		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
	}
	
	public void redoop() {
		DebugOutput.println("redoop called on SharpenBlurOperation ");

		// show that this operation is blocking via the activity indicator
		try {
			Viewer.showActivityIndicator();
			Viewer.showActivity("Sharpening/Blurring Image");
			
			// The old priority is saved so the inner finally can restore it even if the filter
			// throws; the outer finally then hides the indicator.
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {  // need block to unmaximize thread priority
				m_bitmap.applySharpenBlurImage(m_sb_amount);
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
		} finally {
			Viewer.hideActivityIndicator();			
		}
		
		m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();		
	}


	public String getPresentationName() {
		return "SharpenBlurOperation";
	}


}
