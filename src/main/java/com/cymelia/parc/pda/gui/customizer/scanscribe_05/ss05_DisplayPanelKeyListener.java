package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * Takes a single letter and does something with it.
 * 
 */
public class ss05_DisplayPanelKeyListener extends ChainedKeyListener

{
    private ss05_Controller m_controller;
    public DisplayPanel m_dp;
    
    
    /**
     * Constructor.
     * 
     * @param controller
     */    
    public ss05_DisplayPanelKeyListener(ss05_Controller controller)
    {
        m_controller = controller;
        
        m_dp =  m_controller.getDisplayPanel();
    }
    
    
    
    /**
     * Handle a particular key press
     * 
     * @param ev    contains the key press code
     * @return true if the key press has been handled
     */
    public boolean keyPressed(KeyEvent ev)
    {
        boolean b_handled = false;
        
        int keyCode = ev.getKeyCode();
        char c_initialChar = ev.getKeyChar();        
        
        // if we were editing text, then any key press either continues or ends editing text mode,
        // and doesn't generate any other commands
        
        if (m_controller.getActionState() == ss05_Controller.sm_i_TEXT_EDIT_STATE)
        {
            // In state 8 every key is consumed; Escape ends entry with false, End and Insert with
            // true, and no arrow, delete or Ctrl-C handling below runs.
            switch (keyCode)
            {
                case KeyEvent.VK_ESCAPE:
                    m_controller.textEntryCompleted(false);
                    break;
                case KeyEvent.VK_END:
                    m_controller.textEntryCompleted(true);
                    break;
                case KeyEvent.VK_INSERT:
                    m_controller.textEntryCompleted(true);
                    break;
                default:
                    break;
            }
            b_handled = true;
            return true;
        }
        else    // not in text entry mode        
        {
            
            // In state 4 only Escape and End are consumed; any other key goes on to the checks
            // below.
            if (m_controller.getActionState() == ss05_Controller.sm_i_MOUSE_DRAW_STATE)
            {
                // All this does is it gets you out -- doesn't do any post-
                // processing.
                
                switch (keyCode)
                {
                case KeyEvent.VK_ESCAPE:
                case KeyEvent.VK_END:
                    m_controller.exitFreeformDrawMode();
                    return true;
                default:
                    break;
                }
            }
            
            
            
            
            // handle the keystroke as an attempt to switch directly into editing text
            int action_state = m_controller.getActionState() ;
            
            // Only in states 2, 100 and 105 can a key start text entry or nudge the selection with
            // the arrows.
            if ((action_state == ss05_Controller.sm_i_SOMETHING_SELECTED_STATE) ||
                (action_state == ss05_Controller.sm_INKMODE_PEN_UP_STATE) ||
                (action_state == ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE))
            {
                if (action_state == ss05_Controller.sm_INKMODE_PEN_UP_STATE)
                {
                    // if going from BRINGUP to EDIT, don't actually start editing text
                    // if there isn't an appropriate object selected for it
                    TextStringBitmapObject selected_tsbo = 
                        m_controller.getIsThereExactlyOneSelectedTSBO();
                    
                    // This return swallows every key in state 100 without a single TSBO, including
                    // Shift, Ctrl and Alt, so their down flags are not recorded for that press.
                    if (selected_tsbo == null)
                    {
                        // don't permit a transition to edit because there
                        // isn't a TSBO available to edit
                        return true;
                    }
    
                    m_controller.unShowBringUpCommandsPopupMenu();
                    
                    // delete the pie menu drawing path from the screen
                    m_controller.m_interaction_pane.removeDisplayObject(m_controller.m_draw_path);
                }
                
                if (action_state == ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE)
                {
                    m_controller.unShowCommandPopupMenu();
                    
                    // delete the pie menu drawing path from the screen
                    m_controller.m_interaction_pane.removeDisplayObject(m_controller.m_draw_path);
                }
                
                
                
                // in the special case that the user hit the backspace, then
                // if there's one selected TSBO
                // then go into edit mode as before,
                // if not, clear the selection state 
                boolean b_initiate_text_entry_on_backspace = false;
                // Backspace is an ISO control character and would not start editing. This flag
                // lets it do so when exactly one TSBO is selected; otherwise it falls through to
                // the delete case below.
                if (keyCode == KeyEvent.VK_BACK_SPACE)
                {
                    TextStringBitmapObject selected_tsbo =
                         m_controller.getIsThereExactlyOneSelectedTSBO();
                    
                    if (selected_tsbo != null)
                    {
                        b_initiate_text_entry_on_backspace = true; 
                    }
                }
                
                if ((keyCode == KeyEvent.VK_UP)    ||
                    (keyCode == KeyEvent.VK_DOWN)  ||
                    (keyCode == KeyEvent.VK_LEFT)  ||
                    (keyCode == KeyEvent.VK_RIGHT))
                {
                    // handle the arrow keys here if we have an active
                    // selection of objects
                    
                    int i_deltaX = 0;
                    // Each arrow press moves the selection 2 units, e.g. Right gives (+2, 0) and
                    // Up gives (0, -2).
                    int i_deltaY = 0;
                    switch (ev.getKeyCode())
                    {
                        case KeyEvent.VK_RIGHT: i_deltaX = 2; break;
                        case KeyEvent.VK_DOWN:  i_deltaY = 2; break;
                        case KeyEvent.VK_LEFT:  i_deltaX = -2; break;
                        case KeyEvent.VK_UP:    i_deltaY = -2; break;
                    }

                    // With an empty selection the arrow keys do nothing but are still reported as
                    // handled.
                    if (m_controller.getSelectedObjects().size() > 0)
                    {
                        // old bounding box
                        IBoundingBox oldBox = m_controller.calcSelectionsBox();
                        
                        m_controller.translateSelections(i_deltaX, i_deltaY);

                        // Measured again after the move so the repaint covers the union of old and
                        // new boxes. That also clears the vacated strip, e.g. a box moved 2 right
                        // repaints 2 units wider than either box.
                        IBoundingBox newBox = m_controller.calcSelectionsBox();

                        // mark the current window buffer as changed
                        m_controller.m_current_window_buffer.setDirty(true);

                        // If either box is missing, the whole panel is repainted.
                        if (oldBox != null && newBox != null) {
                            // union old and new boxes, and redraw the 
                            // area of the union box
                            BoundingBox invalidBox = new BoundingBox();
                        
                            Geometry.union(invalidBox, oldBox, newBox);
                            
                            m_dp.doRepaint(invalidBox);
                        }
                        else
                        {
                            // no bounding box available, repaint everything
                            m_dp.repaint();
                        }
                    }

                    b_handled = true;
                }
                else if (!Character.isISOControl(c_initialChar) ||
                           b_initiate_text_entry_on_backspace)
                {
                    // only do the following stuff if it isn't be a modifier key
                    // without a main character
                    if (keyCode != KeyEvent.VK_SHIFT &&
                        keyCode != KeyEvent.VK_ALT &&
                        c_initialChar != KeyEvent.CHAR_UNDEFINED &&
                        keyCode != KeyEvent.VK_CONTROL &&
                        keyCode != KeyEvent.VK_META && 
                        !m_controller.getAltKeyDown() &&
                        !m_controller.getCtrlKeyDown())
                    {
                        // State 8 is set before editOrInsertText so that the next key presses go
                        // to the text-entry branch at the top.
                        m_controller.setActionState(ss05_Controller.sm_i_TEXT_EDIT_STATE);
                        
                        m_controller.editOrInsertText(c_initialChar);
                        
                        b_handled = true;
                        return true;
                    }
                }
            }
            
            // handle any control characters here
            switch (ev.getKeyCode())
            {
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
                    
                case KeyEvent.VK_DELETE:
                case KeyEvent.VK_BACK_SPACE:
                    // cheat and delete the current selection set
                    m_controller.cutItems(m_controller.getSelectedObjects(),
                                          false, null, /* don't do next step */ false);
                    b_handled = true;
                    break;
                    
                case KeyEvent.VK_C:   // ctrl c copy
                    // Ctrl is detected from the controller's own flag, set by the VK_CONTROL case,
                    // not from the event's modifiers. A plain C is still reported as handled.
                    if (m_controller.getCtrlKeyDown())
                    {
                        if (m_controller.getSelectedObjects().size()>0)
                        {
                            m_controller.copyItems(m_controller.getSelectedObjects());
                        }
                        else
                        {
                            
                            // prompt for and confirm grabbing everything
                            int cmd;
                            cmd = JOptionPane.showConfirmDialog(
                                    m_controller.getInteractionPane(), 
                                    "Select all and copy to clipboard?",
                                    "Ctrl-C with no selection",
                                    JOptionPane.YES_NO_OPTION);    
                            
                            // 0 is JOptionPane.YES_OPTION; No or closing the dialog copies
                            // nothing.
                            if (cmd==0)
                            {
                                // copy all primary objects
                                m_controller.copyItems(m_controller.m_dl_primary_object_list);
                            }
                        }
                    }
                    b_handled = true;
                    break;
            }
            
        }
        
        
        return b_handled;
    }
    
    
    /**
     * Handle a particular key release
     * @param ev    contains the key release code
     * @return true if the key press has been handled
     */
    public boolean keyReleased(KeyEvent ev)
    {
        boolean b_handled = false;
        
        // The modifier flags are cleared only here, so a release this listener never sees leaves
        // the flag set.
        switch (ev.getKeyCode())
        {
            case KeyEvent.VK_SHIFT:
                m_controller.setShiftKeyDown(false);
                b_handled = true;
                break;
                
            case KeyEvent.VK_ALT:
                m_controller.setAltKeyDown(false);
                b_handled = true;
                break;
                
            case KeyEvent.VK_CONTROL:
                m_controller.setCtrlKeyDown(false);
                b_handled = true;
                break;
        }
        
        return b_handled;
    }
    
    
    
    public boolean keyTyped(KeyEvent ev)
    {
        // Typed keys are never handled here.
        return false;
    }
    
    
}
