/*
 * Records a sharpen/blur of one Bitmap so it can be undone and redone. The constructor captures
 * the bitmap's processed-image cache and its JIGL image. Undo puts those two captured objects
 * back. Redo runs the filter again with the stored amount. Both directions repaint the interaction
 * pane.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import jigl.image.Image;

public class SharpenBlurOperation extends AbstractOperation {

    ss05_Controller m_controller;
    Bitmap m_bitmap;
    //cached processed image of the Bitmap before the operation
    AlphaColorImage2 m_aci2_originalProcessedImageCache;
    //JIGL copy of Bitmap image, of any type
    Image jigl_image;

    /**
     * Passed unchanged to applySharpenBlurImage on every redo.
     */
    float m_sb_amount;

    public SharpenBlurOperation(Bitmap bitmap, float sb_amount, ss05_Controller controller) {
        m_bitmap = bitmap;
        m_sb_amount = sb_amount;
        m_controller = controller;

        // Captured at construction, so the operation must be created before the effect is applied;
        // otherwise undo would restore the already processed state.
        m_aci2_originalProcessedImageCache = m_bitmap.m_aci2_originalProcessedImageCache;

        jigl_image = m_bitmap.getJiglImage();

        m_b_isAlive    = true;
        m_b_undoable   = true;
        m_b_redoable   = true;
    }


    @Override
    public void undoop( ) {
        DebugOutput.println("undoop called on SharpenBlurOperation ");
        m_bitmap.m_aci2_originalProcessedImageCache = m_aci2_originalProcessedImageCache;
        // Undo computes nothing. It reinstates both captured objects and sets the background
        // transparent again.
        m_bitmap.setImage(jigl_image);
        m_bitmap.setBackgroundTransparent(true);

        m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    }

    @Override
    public void redoop() {
        DebugOutput.println("redoop called on SharpenBlurOperation ");

       try {
                    // start rotating Viewer activity indicator
                    Viewer.showActivityIndicator();
                    Viewer.showActivity("Sharpening/Blurring Image");
                    // The inner finally restores this priority even if applySharpenBlurImage
                    // throws. The outer finally hides the indicator in every case, including a
                    // failure while showing it.
                    int i_currentPriority = Util.maxOutThisThreadPriority();
                    try {

                        // Redo recomputes from the bitmap's current image instead of reinstating a
                        // saved result.
                        m_bitmap.applySharpenBlurImage(m_sb_amount);

                    } finally {
                    // Restore this thread's previous priority.
                    Util.setThisThreadPriority(i_currentPriority);
                }
            } finally {
                // stop rotating Viewer activity indicator
                Viewer.hideActivityIndicator();
            }

        m_controller.getInteractionPane().repaintTheDisplayPanelYouTurkey();
    }

    @Override
    public String getPresentationName() {
        return "SharpenBlurOperation";
    }


}
