package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Handles the "Cmds?" choice from the bringup-command popup, and when that popup closes in state
 * 100 feeds a synthetic press to the ink-mode listener.
 */
public class ss05_BringupCommandMenuPopupListener 
   implements ActionListener, PopupMenuListener 
{
    ss05_Controller m_controller;
    public int m_x;
    public int m_y;
    
    public DisplayPanel m_dp;
    
    
    /** 
     * When true, a fake mouse press event is generated when the
     * menu goes away; reset to true after each use.
     */
    public boolean m_generate_fake_event = true;
    
    public ss05_BringupCommandMenuPopupListener(ss05_Controller controller)
    {
        m_controller = controller;
        m_dp = controller.getDisplayPanel();
    }
    
    public void setLoc(int x, int y)
    {
        m_x = x;
        m_y = y;
    }
    
   
    
    // for ActionListener implementation
    public void actionPerformed(ActionEvent ev) 
    {
        String str_cmd = ev.getActionCommand();
        if (str_cmd.equals("Cmds?"))
        {
            // get rid of potential leftovers from pie menu use
            m_controller.removeAnyDrawPathFromCanvas();
            
            // Set before hiding the bringup popup: its close handler sends the fake press only in
            // state 100, so switching to 105 first suppresses it.
            m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_COMMAND_MENU_STATE);
            
            // getting rid of bringup-command menu, now show the simple menu
            // of readable text commands (not just a gesture)
            m_controller.m_dpml_ink_mode.m_bringup_command_menu_popup_menu.setVisible(false);
            
            // X is capped so the menu's right edge stays 4 pixels inside the parent, e.g. location
            // 700 with parent width 800 and menu width 150 gives min(800, 646) = 646. Y is at
            // least 4.
            m_controller.m_dpml_ink_mode.m_command_popup_menu
                  .show(m_dp,
                        Fmath.min(m_controller.m_command_menu_x_loc+100,
                                  (m_controller.m_display_panel.getParent().getWidth()-
                                   m_controller.m_dpml_ink_mode.m_command_popup_menu.getWidth()-4)),
                        Fmath.max(m_controller.m_command_menu_y_loc,4));
            
            
            m_dp.requestFocus();
            DebugOutput.println("Bringup listener display_panel has focus: "+m_dp.hasFocus());
        }
    }
    
    
    
    
    
    /** for debugging */
    public boolean keyPressed(KeyEvent ev)
    {
        DebugOutput.println("keypress seen by BringupCommandMenuPopupListener");
        return false;
    }
    
    
    
    
    // PopupMenuListener interface
    // for listening to whether popup in fact appears 
    
    /** 
     * Listener required by JPopupMenu
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent pme)
    {
        DebugOutput.println("Cmd? menu will become visible");
    }
    
    
    /** 
     * Listener required by JPopupMenu
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent pme)
    {
        Component component = (Component)m_controller.m_interaction_pane
                 .getInteractionWindow();
        
        int action_state = m_controller.getActionState();
        
        float zoom = m_controller.m_interaction_pane.m_panel_Display.getZoom();
        // Last position is scaled by the display zoom and truncated, e.g. zoom 2.0 and last x
        // 150.7 gives 301.
        int mouse_x = (int)(zoom*m_controller.m_interaction_pane.m_last_x_position);
        int mouse_y = (int)(zoom*m_controller.m_interaction_pane.m_last_y_position);
        
        // generate a fake mouse press to unstick the buttons,
        // but only while still in the bringup-command state
        
        DebugOutput.println("Cmd? menu will become invisible  action_state: "+action_state);
        
        if (action_state == ss05_Controller.sm_INKMODE_PEN_UP_STATE)
        {
            m_controller.setActionState(ss05_Controller.sm_INKMODE_PEN_UP_STATE);
            
            if (m_generate_fake_event)
            {
                DebugOutput.println("Cmd? menu will become invisible so generating "+
                                    "a fake event ("+mouse_x+", "+mouse_y+") for mousePressed (ss05_Br..)");
                
                // The event is handed straight to the ink-mode listener's mousePressed rather than
                // posted to the event queue, so no other listener sees it.
                MouseEvent fake_mouse_event = new MouseEvent(component,
                                                             2,
                                                             3L,0,
                                                             mouse_x, 
                                                             mouse_y,
                                                             0,
                                                             false);
                m_controller.m_dpml_ink_mode.mousePressed(fake_mouse_event);
            }
            
            // by default, want to generate a fake event
            m_generate_fake_event = true;
        }
        
        DebugOutput.println("Cmd? menu will become invisible  dropping through ");
    }
    
    
    
    /** Suppresses the fake mouse press the next time the menu goes away. */
    public void doNotGenerateFakeMouseEventThisTime()
    {
        m_generate_fake_event = false;
    }
    
    
    
    
    /** 
     * Listener required by JPopupMenu
     */
    public void popupMenuCanceled(PopupMenuEvent pme)
    {
        DebugOutput.println("Cmd? menu cancelled");
    }
    
    
    
}
