package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.KeyEvent;

// this is a listener for keypresses
// on the main display panel
public class PointAndClickSelectDisplayPanelKeyListener extends ChainedKeyListener
{
  private PointAndClickSelectController m_controller;
  public DisplayPanel m_dp;
  
  /**
   * The controller must already be set up enough to return its display panel, which is read once
   * here.
   */
  public PointAndClickSelectDisplayPanelKeyListener (PointAndClickSelectController controller)
  {
    m_controller = controller;
    m_dp = m_controller.getDisplayPanel();
  }
  
  // when a ctrl- alt- or shift- key has been pressed, set a variable that gets sent to
  // the controller; when one of the keys is released, reset the variable.
  // this means that it is possible to press the control key followed by another key (meaning ctrl-f-down, then ctrl-f-up, then ctrl-up)...
  // presumably this will only result in having ctrl pressed when it wasn't meant to be.
  
  public boolean keyPressed (KeyEvent ev)
  {
      
    // Only Shift, Ctrl and Alt are reported as handled. Every other key returns false.
    boolean b_handled = false;
    char c = ev.getKeyChar();
    int i_keyCode = ev.getKeyCode();

    // Auto-repeat sends the same press many times. Setting a flag to true again leaves it
    // unchanged, so repeated presses do no harm.
    switch (ev.getKeyCode())
    {
      case KeyEvent.VK_SHIFT:
          m_controller.setShiftKeyDown (true);
                    b_handled = true;
          break;

      case KeyEvent.VK_CONTROL:
          m_controller.setCtrlKeyDown (true);
                    b_handled = true;
          break;
          
      case KeyEvent.VK_ALT:
          m_controller.setAltKeyDown (true);
                    b_handled = true;
          break;

    }
      
    return b_handled;
    
  }
    
  /**
   * This mirrors keyPressed. A release clears only the flag for that modifier.
   */
  public boolean keyReleased (KeyEvent ev)
  {
      
    boolean b_handled = false;
      
    switch (ev.getKeyCode())
    {
                
      case KeyEvent.VK_SHIFT:
          m_controller.setShiftKeyDown (false);
                    b_handled = true;
           break;
          
      case KeyEvent.VK_CONTROL:
          m_controller.setCtrlKeyDown (false);
                    b_handled = true;
          break;
          
      case KeyEvent.VK_ALT:
          m_controller.setAltKeyDown (false);
                    b_handled = true;
          break;
    }
      
    return b_handled;
    
  }
  
  // the keypressed () and keyreleased () events:
  // you will get multiple of the same key while it is being held down
  
  // typed keys are never handled here
  public boolean keyTyped (KeyEvent ev)
  {
   return false;
  }
}
