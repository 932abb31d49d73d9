/*
 * Handles File menu commands for the controller's current window buffer and the InteractionPane's
 * file, print and page-setup features. Before any command it resets the controller's action state:
 * in ScanScribe mode to the nothing state, otherwise by finishing pending ink paths, resetting
 * selection indices and entering the pen-up state. Loads and saves run with the thread priority
 * raised and restored in finally. A save clears the buffer's dirty flag, and save-as operations
 * also rename the buffer and its Window menu entry. Any command text that matches no label is
 * itself passed to FileLoad as a file name.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.PageSetupParams;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ss05_MenuFileListener implements ActionListener {

	/**
	 * Taken from the controller at construction and used for file dialogs, printing, page setup
	 * and exit.
	 */
	private InteractionPane m_interactionPane;

	public ss05_Controller m_controller;

	public ss05_MenuFileListener(ss05_Controller p_controller) {
		m_controller = p_controller;
		m_interactionPane = p_controller.getInteractionPane();
	}

	/** Handle the various menu item selections.
         */

	public void actionPerformed(ActionEvent ev){

		String str_cmd = ev.getActionCommand();

		// The state reset runs before the command is examined, so even unrecognized commands leave
		// the controller in a neutral state.
		if(m_controller.m_ss_or_ink_mode == ss05_Controller.SCANSCRIBE_GUI_MODE) {
			m_controller.setActionState(ss05_Controller.sm_i_NOTHING_STATE);
                } else {
                    m_controller.ensureProcessingOfInkScribePathsIsComplete();
                    m_controller.resetAllObjectsCurrentSelectionIndices();
                    m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
                }


		DebugOutput.println("ss05_MenuFileListener action event " + str_cmd);


		if(str_cmd.equals("New")) {
			DList dlist = new DList();
			// New and New Window behave identically: an empty DList is shown under a freshly
			// generated unnamed buffer name.
			m_controller.acceptDisplayItems(m_controller.gensymNewUnnamedBufferName(),dlist);
			return;
		}

		if(str_cmd.equals("Open")) {
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				m_interactionPane.FileLoad(ev,false);
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			return;
		}

		if(str_cmd.equals("Close")) {
			DebugOutput.println("Close Current Window");
			// YES is the default so a clean buffer closes without a prompt; for a dirty one only a
			// CANCEL reply from querySave aborts the close.
			int i_confirm = JOptionPane.YES_OPTION;
			if(m_controller.getCurrentWindowBuffer().isDirty()) {
				i_confirm = m_controller.getCurrentWindowBuffer().querySave(false);
			}
			if(i_confirm == JOptionPane.CANCEL_OPTION) return;
			m_controller.deleteWindowBuffer(m_controller.m_current_window_buffer);
			return;
		}


		if(str_cmd.equals("Revert")) {
			DebugOutput.println("Revert Current Window Buffer contents");
			int i_confirm = JOptionPane.YES_OPTION;
			if(m_controller.getCurrentWindowBuffer().isDirty()) {
				i_confirm = m_controller.getCurrentWindowBuffer().querySave(true);
			}
			if(i_confirm == JOptionPane.CANCEL_OPTION) return;
			// Revert reloads the buffer from its own name, discarding in-memory edits once the
			// user has not cancelled.
			m_interactionPane.FileLoad(m_controller.m_current_window_buffer.getBufferName(),false);
			return;
		}

		if(str_cmd.equals("Save")) {
			ss05_Controller.WindowBuffer window_buffer = m_controller.getCurrentWindowBuffer();
			String window_buffer_name = window_buffer.getBufferName();
			// Any buffer whose name contains "scanscribe-welcome-tour" is refused with a message
			// and never saved.
			if(window_buffer_name.indexOf("scanscribe-welcome-tour") >= 0) {
				JOptionPane.showMessageDialog(m_interactionPane,"The program is declining to overwrite Welcome Tutorial pages");
				return;
			}
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				m_interactionPane.FileSave(ev,true);
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			// The dirty flag is cleared only when FileSave returns normally.
			m_controller.getCurrentWindowBuffer().setDirty(false);
			return;
		}

		if(str_cmd.equals("SaveAs...")) {
			int i_currentPriority = Util.maxOutThisThreadPriority();
			String old_buffer_name = m_controller.getCurrentWindowBuffer().getBufferName();
			try {
				m_interactionPane.FileSaveAs(ev);
			} finally {
				Util.setThisThreadPriority(i_currentPriority);

				// These steps run in finally, so the Window menu entry and buffer name are updated
				// from getFileName whether or not FileSaveAs completes normally.
				String new_buffer_name = m_interactionPane.getFileName();
				m_controller.getCustomizer().removeWindowMenuItem(old_buffer_name);
				m_controller.getCustomizer().addNewWindowMenuItem(new_buffer_name);
				m_controller.getCurrentWindowBuffer().setBufferName(new_buffer_name);
			}
			m_controller.getCurrentWindowBuffer().setDirty(false);
			return;
		}

		if(str_cmd.equals("Save As Web Page")) {
			DebugOutput.println("ScanScribe Save As Web Page");
			// The selection is cleared before the page is exported as a web page.
			m_controller.clearSelectedObjectsList();
			int i_currentPriority = Util.maxOutThisThreadPriority();
			String old_buffer_name = m_controller.getCurrentWindowBuffer().getBufferName();
			try {
				m_interactionPane.FileSaveAsWebPage(ev);
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
				String new_buffer_name = m_interactionPane.getFileName();
				m_controller.getCustomizer().removeWindowMenuItem(old_buffer_name);
				m_controller.getCustomizer().addNewWindowMenuItem(new_buffer_name);
				m_controller.getCurrentWindowBuffer().setBufferName(new_buffer_name);
			}
			// This does not change the dirty state of the data.
			return;
		}

		if(str_cmd.equals("Scan...")) {
			JOptionPane.showMessageDialog(m_interactionPane,"Let us know how you would like ScanScribe\n to import images directly from a camera or scanner!");
			return;
		}

		if(str_cmd.equals("Print...")) {
			m_interactionPane.PrintDisplay();
			return;
		}

		if(str_cmd.equals("Page Setup")) {
			// The page setup parameters are seeded with the display's current image size; after
			// menuEdit the possibly edited width, height and DPI are copied back to the display
			// panel and rulers.
			PageSetupParams psp = m_interactionPane.m_page_setup_params;
			psp.setImageWidthPixels(m_interactionPane.m_panel_Display.getImageWidth(),false);
			psp.setImageHeightPixels(m_interactionPane.m_panel_Display.getImageHeight(),false);
			psp.menuEdit();
			int width = psp.getImageWidthPixels();
			int height = psp.getImageHeightPixels();
			m_interactionPane.m_panel_Display.setImageWidth(width);
			m_interactionPane.m_panel_Display.setImageHeight(height);
			m_interactionPane.setRulerDPI(psp.getDotsPerInch());
                        // Make room on the display panel if the new page size needs it.
                        m_interactionPane.m_panel_Display.
                            increaseDisplayPanelOnlySizeIfNecessary(width, height);
			return;
		}

		if(str_cmd.equals("New Window")) {
			DList dlist = new DList();
			m_controller.acceptDisplayItems(m_controller.gensymNewUnnamedBufferName(),dlist);
			return;
		}

		if(str_cmd.equals("Exit")) {
			// Exit is abandoned if the save query for all buffers returns CANCEL_OPTION.
			if(m_controller.querySaveAllWindowBuffers() == JOptionPane.CANCEL_OPTION) return;
			m_interactionPane.getInteractionWindow().ExitForthwith();
			return;
		}

		// The command text is treated as a file name and loaded with raised priority.
		int i_currentPriority = Util.maxOutThisThreadPriority();
		try {
			m_interactionPane.FileLoad(str_cmd,false);
		} finally {
			Util.setThisThreadPriority(i_currentPriority);
		}
	}
}
