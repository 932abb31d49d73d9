/*
 * Each time menuSelected runs, it asks the controller for a processing status code. From that code
 * it sets the enabled state of the customizer's restore item, apply item, sensitivity submenu and
 * contrast item, and relabels the apply item as Apply or Reapply. The controller alone decides the
 * status, and this listener maps it onto the menu components.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMenuListener;
import com.cymelia.parc.pda.util.DebugOutput;

import javax.swing.event.MenuEvent;

// enables or disables the edit menu's image processing items when the menu is opened
class EditMenuApplyProcessingEnableListener extends ChainedMenuListener {
	/**
	 * Supplies both the status code and the customizer whose menu components are changed; it is
	 * set once in the constructor.
	 */
	ss02_Controller m_controller;
	
    public EditMenuApplyProcessingEnableListener( ss02_Controller controller ) {
        this.m_controller = controller;
    }
	
	public boolean menuSelected(MenuEvent ev) {
		DebugOutput.println(" EditMenuApplyProcessingEnableListener menuSelected");
		ss02_Customizer customizer = m_controller.getCustomizer();
		// The status is fetched fresh on every call, so the items reflect the controller's state
		// at that moment rather than a cached value.
		int enablement_status = m_controller.checkStatusForEditMenuProcessingEnablement();
		// 0: nothing to process, 1: already processed, 2: not yet processed
		if (enablement_status == 0) {
			customizer.m_menuItem_EditRestoreUnprocessedImage.setEnabled(false);
			customizer.m_menuItem_EditApplyImageProcessing.setEnabled(false);
			customizer.m_edit_sensitivity_submenu.setEnabled(false);
			customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(false);
		} else if (enablement_status == 1){
			customizer.m_menuItem_EditRestoreUnprocessedImage.setEnabled(true);
			// Status 1 enables the restore item and relabels the apply item Reapply.
			customizer.m_menuItem_EditApplyImageProcessing.setText("Reapply FG/BG Color Image Processing");
			customizer.m_menuItem_EditApplyImageProcessing.setEnabled(true);
			customizer.m_edit_sensitivity_submenu.setEnabled(true);
			customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(true);
		} else if (enablement_status == 2){
			customizer.m_menuItem_EditRestoreUnprocessedImage.setEnabled(false);
			// The label is set back to Apply here because an earlier status-1 call may have left
			// Reapply on the item.
			customizer.m_menuItem_EditApplyImageProcessing.setText("Apply FG/BG Color Image Processing");
			customizer.m_menuItem_EditApplyImageProcessing.setEnabled(true);
			customizer.m_edit_sensitivity_submenu.setEnabled(true);
			customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(true);
		} else {
			// Any other status leaves all four components in whatever state the previous call set,
			// and the value is only logged.
			DebugOutput.println("unrecognized enablement_status "+enablement_status);
		}
		return false;
	}		
}
