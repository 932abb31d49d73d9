/*
 * Handles the "Delete?" popup shown after an ink stroke. Choosing the item makes the controller
 * treat the last stroke as a delete gesture and returns the state to pen-up. When the popup hides
 * while the controller is still waiting on the delete choice, the state is reset and a synthesized
 * mouse press at the last pointer position is handed straight to the ink-mode listener. The shared
 * state is the controller's action state.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ss05_DeletePopupListener 
   implements ActionListener, PopupMenuListener 
{
    ss05_Controller m_controller;
    public int m_x;
    public int m_y;
    
    public ss05_DeletePopupListener(ss05_Controller controller)
    {
        m_controller = controller;
    }
    
    public void setLoc(int x, int y)
    {
        m_x = x;
        m_y = y;
        DebugOutput.println("setting Delete Popup Listener loc to ("+m_x+", "+m_y+")");
    }
    
    // for ActionListener implementation
    public void actionPerformed(ActionEvent ev) 
    {
        String str_cmd = ev.getActionCommand();
        // Any other action command is ignored.
        if (str_cmd.equals("Delete?"))
        {
            // The stroke is reinterpreted before the state is reset to pen-up.
            m_controller.heyThatWasntADrawStrokeThatWasADeleteGesture();
            m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
        }
    }
    
    
    // PopupMenuListener interface
    // for listening to whether popup in fact appears 
    
    /** 
     * Listener required by JPopupMenu
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent pme)
    {
        DebugOutput.println("Delete? menu will become visible");
    }
    
    
    /** 
     * Listener required by JPopupMenu
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent pme)
    {
        // The cast throws ClassCastException if the interaction window is not a Component.
        Component component = (Component)m_controller.m_interaction_pane
                               .getInteractionWindow();
        
        // Stored positions are scaled by zoom and truncated; zoom 1.5 with last x 101 gives 151.
        float zoom = m_controller.m_interaction_pane.m_panel_Display.getZoom();
        int mouse_x = (int)(zoom*m_controller.m_interaction_pane.m_last_x_position);
        int mouse_y = (int)(zoom*m_controller.m_interaction_pane.m_last_y_position);
        
        // If the state has already moved off delete-choice, no press is generated.
        if (m_controller.getActionState() == ss05_Controller.sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE)
        {
            // generate a fake event to unstick the buttons 

            // reset the action state
            m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
            
            // Built with no modifiers, a click count of zero and no popup trigger, at the scaled
            // position.
            MouseEvent fake_mouse_event = new MouseEvent(component,
                                                         2,
                                                         3L,0,
                                                         mouse_x, 
                                                         mouse_y,
                                                         0,
                                                         false);
            // A direct call, not posted to the event queue, so it runs before this method returns.
            m_controller.m_dpml_ink_mode.mousePressed(fake_mouse_event); 
            
            DebugOutput.println("Delete? menu will become invisible so generating a fake event for mousePressed");
        }
    }
    
    
    /** 
     * Listener required by JPopupMenu
     */
    public void popupMenuCanceled(PopupMenuEvent pme)
    {
        // Cancellation only logs; it neither resets the state nor sends a press.
        DebugOutput.println("Delete? menu cancelled");
    }
    
    
}
