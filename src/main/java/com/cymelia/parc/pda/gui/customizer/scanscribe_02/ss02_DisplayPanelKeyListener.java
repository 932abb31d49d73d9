package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

public class ss02_DisplayPanelKeyListener extends ChainedKeyListener {
	
	private ss02_Controller m_controller;
	public DisplayPanel m_dp;
	
	public ss02_DisplayPanelKeyListener( ss02_Controller controller ) {
        this.m_controller = controller;
        this.m_dp = m_controller.getDisplayPanel();
    }

	/**
	 * Mode checks run in order: text entry (8) takes every key first, freeform drawing (4) takes
	 * only Esc and End, and modes 0 and 2 may start text entry before the shared shortcut switch
	 * below.
	 */
	public boolean keyPressed(KeyEvent ev) {
    	boolean b_handled = false;
     	int keyCode = ev.getKeyCode();
    	char c_initialChar = ev.getKeyChar();
    	// do this first; if in text edit mode we want to take the text regardless
    	// of cntl / alt keys being held down

		// if entering text, ESC cancels and END or INSERT complete the entry
		if (m_controller.getActionMode() == ss02_Controller.sm_i_TEXT_EDIT_MODE) {
			switch (keyCode){
				case KeyEvent.VK_ESCAPE:
					m_controller.textEntryCompleted(false);
					break;
					
				case KeyEvent.VK_END:
					m_controller.textEntryCompleted(true);
					break;
					
				case KeyEvent.VK_INSERT:
					m_controller.textEntryCompleted(true);
					break;
				
				// others are just ignored
	
			} // end switch statement
			// Every key counts as handled in mode 8, so Shift, Ctrl and Alt presses are not
			// recorded here, although keyReleased still clears their flags.
			b_handled = true;
			return b_handled;
		}
		
		// esc and end keys end freeform drawing mode
		if (m_controller.getActionMode() == ss02_Controller.sm_i_MOUSE_DRAW_MODE) {
			// Any other key in mode 4 skips the select/idle block and reaches the shortcut switch,
			// so Delete and Ctrl-C still act there.
			switch (keyCode){
				case KeyEvent.VK_ESCAPE:
				case KeyEvent.VK_END:
					m_controller.exitFreeformDrawMode();
					return true;  // b_handled is true;
				
				// others are just ignored
	
		} // end switch statement
		}
		
		// start local interpretation if action mode is select or idle
		if (m_controller.getActionMode() == ss02_Controller.sm_i_SOMETHING_SELECTED_MODE ||
			m_controller.getActionMode() == ss02_Controller.sm_i_NOTHING_MODE) {
	    	// a backspace initiates text edit if the single item currently
	    	// selected is a TextStringBitmapObject
	    	boolean b_initiate_text_entry_on_backspace = false;
	    	// Only a backspace with exactly one text object selected starts text entry; any other
	    	// backspace falls through to the cut below.
	    	if (keyCode == KeyEvent.VK_BACK_SPACE) {
	       		DList selected_objects = m_controller.getSelectedObjects();
	    		if (selected_objects.size()==1){
	    			RufConcreteObject rco = (RufConcreteObject)selected_objects.at(0);
	    			if (rco instanceof TextStringBitmapObject){
	    				b_initiate_text_entry_on_backspace=true;
	    			}
	    		}
	  	    }

	  	    // local keyCode interpretation of direction keys -- do move of selected items
	  	    if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN ||
			 	keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
				// directional key press
				int i_deltaX = 0;
				int i_deltaY = 0;
			   	// The default branch is not reached because only arrow keys get here; each press
			   	// moves the selection by 2 units on one axis.
			   	switch (ev.getKeyCode()) {
			   		case KeyEvent.VK_LEFT:
			   			i_deltaX = -2;
						break;
					case KeyEvent.VK_RIGHT:
						i_deltaX = 2;
						break;
					case KeyEvent.VK_UP:
						i_deltaY = -2;
						break;
					case KeyEvent.VK_DOWN:
					default:
						i_deltaY = 2;
				} // end switch keyCode
				// nudge selections (if any) incrementally in the display
				if (m_controller.getSelectedObjects().size() > 0) {
					IBoundingBox oldBox = m_controller.calcSelectionsBox();
					m_controller.translateSelections(i_deltaX,i_deltaY);
					IBoundingBox newBox = m_controller.calcSelectionsBox();
					m_controller.m_current_window_buffer.setDirty(true);
					// force repainting of union of old box and new box to show dragging
	 				if (oldBox!=null && newBox!=null) {
		 				BoundingBox invalidBox = new BoundingBox();
		 				Geometry.union(invalidBox, oldBox, newBox);
						m_dp.doRepaint(invalidBox);
					} else {
		    			m_dp.repaint();
		    		} // end if oldBox != null
				} // end if selection count more than 0
				b_handled = true;
				return b_handled;
			}
			
			// ignore control characters (unless backspace on a single text object),
			// modifier keys, and key presses while a modifier key is held down
   			if ( (Character.isISOControl(c_initialChar)) && 
					(!b_initiate_text_entry_on_backspace) || 
				keyCode == KeyEvent.VK_SHIFT || 
				keyCode == KeyEvent.VK_ALT ||
				c_initialChar == KeyEvent.CHAR_UNDEFINED ||
				keyCode == KeyEvent.VK_CONTROL ||
				keyCode == KeyEvent.VK_META ||
				m_controller.getAltKeyDown() ||
				m_controller.getCtrlKeyDown()) {

			} else {
				// otherwise start inserting text amid the selections
				m_controller.setActionMode(ss02_Controller.sm_i_TEXT_EDIT_MODE);
				// immediately forward these events to the text entering function
				m_controller.editOrInsertText(c_initialChar);
				b_handled = true;
				return b_handled;
			}
		}

		switch (ev.getKeyCode()) {
		    case KeyEvent.VK_SHIFT:
		    	m_controller.setShiftKeyDown(true);
		        b_handled = true;
		    	break;
		    case KeyEvent.VK_CONTROL:
		        m_controller.setCtrlKeyDown(true);
		        b_handled = true;
		        break;
		    case KeyEvent.VK_ALT:
		        m_controller.setAltKeyDown(true);
		        b_handled = true;
		        break;
		    // C copies, but only if Ctrl key is pressed
		    case KeyEvent.VK_C:
		    	if (m_controller.getCtrlKeyDown()){
				    // copy key combo
			    	// ask for confirmation if there is no current
			    	// selection before copying all objects
					if (m_controller.getSelectedObjects().size() > 0){
						m_controller.copyItems(m_controller.getSelectedObjects());
					} else {
						int cmd = JOptionPane.showConfirmDialog(m_controller.getInteractionPane(), "Select all and copy to clipboard?", "Ctrl-C with no selection", JOptionPane.YES_NO_OPTION);
						if (cmd == JOptionPane.YES_OPTION ){
							m_controller.copyItems(m_controller.m_dl_primary_object_list);
						}
					}
				}
		        b_handled = true;
		        break;
			case KeyEvent.VK_BACK_SPACE:
		    case KeyEvent.VK_DELETE:
		        m_controller.cutItems(m_controller.getSelectedObjects(), false, null, false);
		        b_handled = true;
		        break;
		} // end switch
		
	    return b_handled;
	}
	
	public boolean keyReleased(KeyEvent ev) {
    	boolean b_handled = false;
		switch (ev.getKeyCode()) {
			case KeyEvent.VK_CONTROL:
				m_controller.setCtrlKeyDown(false);
				b_handled = true;
				break;
			case KeyEvent.VK_ALT:
				m_controller.setAltKeyDown(false);
				b_handled = true;
				break;
			case KeyEvent.VK_SHIFT:
				m_controller.setShiftKeyDown(false);
				b_handled = true;
				break;
		}
	    return b_handled;
	}
	
    /**
     * Characters are read in keyPressed through getKeyChar, so typed events are never handled
     * here.
     */
    public boolean keyTyped(KeyEvent e) {
    	return false;
    }
}
