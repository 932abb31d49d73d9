/*
 * Keeps the Edit menu's image-processing and sharpen/blur items in step with the current document
 * and selection, recomputing them each time the menu is selected. The controller returns a status
 * code, and that code sets whether restore, apply/reapply, sensitivity and contrast items are
 * enabled, and sets the apply item's label. A separate selection test turns the keystone,
 * sharpen/blur command, amount submenu and all eleven amount items on or off as one group. The
 * method returns false on every path.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMenuListener;
import com.cymelia.parc.pda.util.DebugOutput;

import javax.swing.event.MenuEvent;

class EditMenuApplyProcessingEnableListener extends ChainedMenuListener 
{
    /**
     * Supplies both the status checks and the customizer whose menu fields are toggled.
     */
    ss05_Controller m_controller;
    
    public EditMenuApplyProcessingEnableListener(ss05_Controller controller)
    {
        m_controller = controller;
    }
    
    
    /**
     * State is rebuilt on every selection, so the items reflect the selection at the moment the
     * menu opens rather than when it was last changed.
     */
    public boolean menuSelected(MenuEvent ev)
    {
        DebugOutput.println(" EditMenuApplyProcessingEnableListener menuSelected");
        
        // Fetched once per call; every item changed below is a field of this customizer.
        ss05_Customizer customizer = m_controller.getCustomizer();
        
        int enablement_status = m_controller.checkStatusForEditMenuProcessingEnablement();
        
        // 0: nothing to process, 1: reprocessing possible, 2: processing can be applied
        if (enablement_status == 0)
        {
            // Status 0 turns off every processing item, including restore.
            customizer.m_menuItem_EditRestoreUnprocessedImage.setEnabled(false);
            customizer.m_menuItem_EditApplyImageProcessing.setEnabled(false);
            customizer.m_edit_sensitivity_submenu.setEnabled(false);
            customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(false);
        }
        else if (enablement_status == 1)
        {   
            customizer.m_menuItem_EditRestoreUnprocessedImage.setEnabled(true);
            // The label is set in both enabling branches because an earlier opening may have left
            // the other wording on the same item.
            customizer.m_menuItem_EditApplyImageProcessing.setText("Reapply FG/BG Image Processing");
            customizer.m_menuItem_EditApplyImageProcessing.setEnabled(true);
            customizer.m_edit_sensitivity_submenu.setEnabled(true);
            customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(true);
        }
        else if (enablement_status == 2)
        {
            customizer.m_menuItem_EditRestoreUnprocessedImage.setEnabled(false);
            // Status 2 leaves restore disabled while apply, sensitivity and contrast stay enabled,
            // so only status 1 offers restore.
            customizer.m_menuItem_EditApplyImageProcessing.setText("Apply FG/BG Image Processing");
            customizer.m_menuItem_EditApplyImageProcessing.setEnabled(true);
            customizer.m_edit_sensitivity_submenu.setEnabled(true);
            customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(true);
        }
        else
        {
            // Any other value changes nothing, so the four items keep whatever state the previous
            // opening gave them.
            DebugOutput.println(
                    "unrecognized enablement_status "+enablement_status);
        }
        
        
        // This test is independent of the status code: either a lone selected bitmap or a primary
        // object paired with its bitmap enables the whole group.
        if (m_controller.singleSelectedBitmapObject() ||
            m_controller.singlePrimaryObjectAndItsABitmapObject())
        {
            // enable keystone, sharpen/blur menu items
            customizer.m_menuItem_EditKeystoneUnwarp.setEnabled(true);
            // The command, its submenu and each amount item from neg5 through null to pos5 are
            // switched together, so none can be reached while another is disabled.
            customizer.m_menuItem_EditSharpenBlurCommand.setEnabled(true);
            customizer.m_sharpen_blur_amount_submenu.setEnabled(true);
            customizer.m_submenu_sharpen_blur_neg5_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_neg4_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_neg3_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_neg2_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_neg1_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_null_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_pos1_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_pos2_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_pos3_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_pos4_menuitem.setEnabled(true);
            customizer.m_submenu_sharpen_blur_pos5_menuitem.setEnabled(true);
        }
        else
        {
            // disable keystone, sharpen/blur menu items
            customizer.m_menuItem_EditKeystoneUnwarp.setEnabled(false);
            // Mirrors the enabling branch item for item; a new amount item must be added to both
            // branches.
            customizer.m_menuItem_EditSharpenBlurCommand.setEnabled(false);
            customizer.m_sharpen_blur_amount_submenu.setEnabled(false);
            customizer.m_submenu_sharpen_blur_neg5_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_neg4_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_neg3_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_neg2_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_neg1_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_null_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_pos1_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_pos2_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_pos3_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_pos4_menuitem.setEnabled(false);
            customizer.m_submenu_sharpen_blur_pos5_menuitem.setEnabled(false);
        }
        
        // The same value is returned whichever branches ran.
        return false;
    }
}
