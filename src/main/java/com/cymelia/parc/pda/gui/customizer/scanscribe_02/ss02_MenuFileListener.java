/*
 * Handles File-menu and window-list commands for the controller and its interaction pane. Each
 * event first resets the controller to its nothing action mode, then matches the command string
 * against fixed labels. A command that matches none of them is treated as the name of a window
 * buffer and loaded. File loading and saving run with the thread's priority raised and restored in
 * finally blocks. Close, Revert and Exit ask about unsaved changes first and stop when the user
 * cancels, while the Save As branches keep the customizer's window menu and the current buffer's
 * name in step with the pane's file name.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.PageSetupParams;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class ss02_MenuFileListener implements ActionListener
{
    /**
     * Taken from the controller in the constructor, so the controller must already have its
     * interaction pane when this listener is built.
     */
    private InteractionPane m_interactionPane;
    public ss02_Controller m_controller;
    
    public ss02_MenuFileListener(ss02_Controller controller)
        {
            m_controller = controller;
            m_interactionPane = m_controller.getInteractionPane();
        }
    
    public void  actionPerformed(ActionEvent ev)
        {
            String str_cmd = ev.getActionCommand();
            int i_currentPriority;

            // Because the mode is reset first, any interaction mode in progress is dropped before
            // any file action, unrecognized commands included.
            m_controller.setActionMode(ss02_Controller.sm_i_NOTHING_MODE);
            DebugOutput.println("ss02_MenuFileListener action event " + str_cmd);
            if (str_cmd.equals("New"))
                {
                    // New and New Window both build the same empty list and hand it to the
                    // controller under a generated unnamed buffer name.
                    DList disp = new DList();
                    //
                    // Create a new buffer with an unnamed name and get out.
                    //
                    m_controller.acceptDisplayItems(m_controller.gensymNewUnnamedBufferName(),
                                                    disp);
                    return;
                }
            if (str_cmd.equals("Open"))
                {
                    i_currentPriority = Util.maxOutThisThreadPriority();
                    try
                        {
                            m_interactionPane.FileLoad(ev, false);
                        }
                    finally
                        {
                            Util.setThisThreadPriority(i_currentPriority);
                        }
                    return;
                }
            if (str_cmd.equals("Close"))
                {
                    DebugOutput.println("Close Current Window");
                    //
                    // First save if necessary.
                    //
                    int i_confirm=0;
                    // i_confirm starts at 0, which is not CANCEL_OPTION, so a clean buffer closes
                    // without a prompt; only a dirty buffer consults querySave, and only a cancel
                    // result keeps the window open.
                    if (m_controller.getCurrentWindowBuffer().isDirty())
                        {
                            i_confirm = m_controller.getCurrentWindowBuffer().querySave(false);
                        }
                    //
                    // Get out if canceled.
                    //
                    if (i_confirm != JOptionPane.CANCEL_OPTION)
                        {
                            m_controller.deleteWindowBuffer(m_controller.m_current_window_buffer);
                        }
                    return;
                }
            if (str_cmd.equals("Revert"))
                {
                    DebugOutput.println("Revert Current Window Buffer contents");
                    //
                    // First save if necessary.
                    //
                    int i_confirm=0;
                    if (m_controller.getCurrentWindowBuffer().isDirty())
                        {
                            // querySave receives true here and false on Close; in either case only
                            // a cancel result stops the reload.
                            i_confirm = m_controller.getCurrentWindowBuffer().querySave(true); 
                        }
                    //
                    // Get out if canceled.
                    //
                    if (i_confirm != JOptionPane.CANCEL_OPTION)
                        {
                            // Reloading by the buffer's own name replaces its contents with what
                            // FileLoad reads.
                            m_interactionPane.FileLoad(m_controller.m_current_window_buffer.getBufferName(), false);
                        }
                    return;
                }
            if (str_cmd.equals("Save"))
                {
                    i_currentPriority = Util.maxOutThisThreadPriority();
                    try
                        {
                            m_interactionPane.FileSave(ev, true);
                        }
                    finally
                        {
                            Util.setThisThreadPriority(i_currentPriority);
                        }
                    // The dirty flag is cleared only after FileSave returns normally, since an
                    // exception from the save skips this line.
                    m_controller.getCurrentWindowBuffer().setDirty(false);
                    return;
                }
            if (str_cmd.equals("SaveAs..."))
                {
                    i_currentPriority = Util.maxOutThisThreadPriority();
                    // The old name is read before saving so that its entry can be removed from the
                    // window menu afterwards.
                    String old_buffer_name = m_controller.getCurrentWindowBuffer().getBufferName();
                    try
                        {
                            m_interactionPane.FileSaveAs(ev);
                        }
                    finally
                        {
                            Util.setThisThreadPriority(i_currentPriority);
                            //
                            // XXX What to do if failed to save???   Update window buffer
                            //
                            String new_buffer_name = m_interactionPane.getFileName(); 
                            m_controller.getCustomizer().removeWindowMenuItem(old_buffer_name);
                            m_controller.getCustomizer().addNewWindowMenuItem(new_buffer_name);
                            m_controller.getCurrentWindowBuffer().setBufferName(new_buffer_name);
                        }
                    m_controller.getCurrentWindowBuffer().setDirty(false);
                    return;
                }
            if (str_cmd.equals("Save As Web Page"))
                {
                    DebugOutput.println("ScanScribe Save As Web Page");
                    // The selection is cleared before export, and unlike Save As, this branch
                    // leaves the dirty flag unchanged.
                    m_controller.clearSelectedObjectsList();
                    i_currentPriority = Util.maxOutThisThreadPriority();
                    String old_buffer_name = m_controller.getCurrentWindowBuffer().getBufferName();
                    try
                        {
                            m_interactionPane.FileSaveAsWebPage(ev);
                        }
                    finally
                        {
                            Util.setThisThreadPriority(i_currentPriority);

                            // XXX What to do if failed to save???   Update window buffer
                            //
                            String new_buffer_name = m_interactionPane.getFileName(); 
                            m_controller.getCustomizer().removeWindowMenuItem(old_buffer_name);
                            m_controller.getCustomizer().addNewWindowMenuItem(new_buffer_name);
                            m_controller.getCurrentWindowBuffer().setBufferName(new_buffer_name);
                        }
                    return;
                }
            if (str_cmd.equals("Scan..."))
                {
                    m_interactionPane.scanLoad(false);
                    return;
                }
            if (str_cmd.equals("Print..."))
                {
                    m_interactionPane.PrintDisplay();
                    return;
                }
            if (str_cmd.equals("Page Setup"))
                {
                    PageSetupParams psp = m_interactionPane.m_page_setup_params;
                    // The page setup is seeded with the display's current image size, with false
                    // as the second argument, before menuEdit lets the user change it; the
                    // resulting size is then written back to the display panel.
                    psp.setImageWidthPixels(m_interactionPane.m_panel_Display.getImageWidth(),
                                            false);
                    psp.setImageHeightPixels(m_interactionPane.m_panel_Display.getImageHeight(),
                                             false);
                    psp.menuEdit();
                    int width  = psp.getImageWidthPixels();
                    int height = psp.getImageHeightPixels();
                    m_interactionPane.m_panel_Display.setImageWidth(width);
                    m_interactionPane.m_panel_Display.setImageHeight(height);
                    //
                    // Set ruler and recompute display-only panel geometry.
                    //
                    m_interactionPane.setRulerDPI(psp.getDotsPerInch());
                    m_interactionPane.m_panel_Display.increaseDisplayPanelOnlySizeIfNecessary(width, height); 
                    return;
                }
            if (str_cmd.equals("New Window"))
                {
                    DList disp = new DList();
                    //
                    // Create a new buffer with an unnamed name and get out.
                    //
                    m_controller.acceptDisplayItems(m_controller.gensymNewUnnamedBufferName(),
                                                    disp);
                    return;
                }
            if (str_cmd.equals("Exit"))
                {
                    // Exit stops only when the all-buffers save query returns CANCEL_OPTION; any
                    // other answer exits at once.
                    if (m_controller.querySaveAllWindowBuffers() == JOptionPane.CANCEL_OPTION)
                        { return; }
                    m_interactionPane.getInteractionWindow().ExitForthwith();
                    return;
                }
            //
            // If get here, then the list item command is the name of an existing window buffer.
            //
            i_currentPriority = Util.maxOutThisThreadPriority();
            try
                {
                    m_interactionPane.FileLoad(str_cmd, false);
                }
            finally
                {
                    Util.setThisThreadPriority(i_currentPriority);
                }
            return;
        }
}
