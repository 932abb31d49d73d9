package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Window menu listener.
 */
public class ss05_MenuWindowListener implements ActionListener
{
    
    public ss05_MenuWindowListener(ss05_Controller ctlr)
    { m_controller = ctlr; }
    

    /*
     * actionPerformed gets called when any of the Customizer Window Menu items is selected:
     * either the delete current window item or the name of an open window buffer.
     */
    public void actionPerformed(ActionEvent ev)
    {
	String str_cmd = ev.getActionCommand();
	// cancel any current action
	if( m_controller.m_ss_or_ink_mode == ss05_Controller.SCANSCRIBE_GUI_MODE)
	{ m_controller.setActionState(ss05_Controller.sm_i_NOTHING_STATE);}
	else // ink mode
	{ 
		// In ink mode, path processing is finished and selection indices are reset before the
		// action state changes.
		m_controller.ensureProcessingOfInkScribePathsIsComplete();
		m_controller.resetAllObjectsCurrentSelectionIndices();
		m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
	}
	if (str_cmd.equals("Delete Current Window"))
	    {

		 DebugOutput.println("Delete Current Window");

		// offer to save a dirty buffer; 2 means the user cancelled
		int this_query_save_return_val = 0;
		// A buffer that is not dirty skips the save prompt and is deleted directly.
		if( m_controller.getCurrentWindowBuffer().isDirty() == true )
			this_query_save_return_val = m_controller.getCurrentWindowBuffer().querySave( false);
		if (this_query_save_return_val != 2)
		  m_controller.deleteWindowBuffer(m_controller.m_current_window_buffer);

		return;
	    }

	else
	    {
		// Any other item is the name of an open window buffer;
		// swap that buffer in

		DebugOutput.println("Window menu attempting to swap in window buffer named:" + str_cmd );
		// Every other command is taken as a buffer name, so the menu item labels must equal the
		// buffer names.
		m_controller.swapInWindowBuffer(str_cmd);
		return;
	    }

    } // end actionPerformed(ActionEvent ev)




    public ss05_Controller m_controller;

} // end class ss05_MenuWindowListener
