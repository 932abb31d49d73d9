/*
 * Mirrors the Control, Shift and Alt keys into the display panel's modifier flags, which the mouse
 * listener reads to choose adding versus replacing a selection and the scale or function modes;
 * all other keys are ignored.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class DefaultDisplayPanelKeyListener implements KeyListener
{
  private DisplayPanel m_panel_Display;
  
  public DefaultDisplayPanelKeyListener(DisplayPanel panel_Display)
  {
  	m_panel_Display = panel_Display;
  }

	@Override
	public void keyPressed(KeyEvent ev)
	{
		switch(ev.getKeyCode())
		{
			case KeyEvent.VK_CONTROL:
				m_panel_Display.setCtrlKeyDown(true);
				break;
			case KeyEvent.VK_SHIFT:
				m_panel_Display.setShiftKeyDown(true);
				break;
			case KeyEvent.VK_ALT:
				m_panel_Display.setAltKeyDown(true);
				break;
			default:
				break;
		}
	}  	
	  	
	/**
	 * The mouse listener detaches this listener and clears all three flags when the pointer
	 * leaves, so releases made outside the panel cannot leave a flag stuck.
	 */
	@Override
	public void keyReleased(KeyEvent ev)
	{
		switch(ev.getKeyCode())
		{
			case KeyEvent.VK_CONTROL:
				m_panel_Display.setCtrlKeyDown(false);
				break;
			case KeyEvent.VK_SHIFT:
				m_panel_Display.setShiftKeyDown(false);
				break;
			case KeyEvent.VK_ALT:
				m_panel_Display.setAltKeyDown(false);
				break;
		}
	} 
	
	@Override
	public void keyTyped(KeyEvent ev) {}

}
