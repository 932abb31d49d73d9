/*
 * Records Shift, Ctrl and Alt presses and releases in the template controller's key-down flags,
 * returning true for those three keys and false for every other key event.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.KeyEvent;

/**
 * Tracks the Shift, Ctrl and Alt key state for the template controller.
 */
public class TemplateDisplayPanelKeyListener extends ChainedKeyListener
{
	private TemplateController m_controller;
    public DisplayPanel m_dp;

    /**
     * Instantiates a new template display panel key listener.
     *
     * @param controller the controller
     */
    public TemplateDisplayPanelKeyListener(TemplateController controller)
    {
    
        m_controller = controller;
        // The display panel is fetched from the controller once, at construction.
        m_dp = m_controller.getDisplayPanel();
    }

    /* (non-Javadoc)
     * @see com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public boolean keyPressed(KeyEvent ev)
	{
		boolean b_handled = false;
		ev.getKeyCode();
		ev.getKeyChar();

		// Only Shift, Ctrl and Alt set a flag and return true; any other key code leaves b_handled
		// false.
		switch(ev.getKeyCode())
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
		} 
	
		return b_handled;
	}

    /* (non-Javadoc)
     * @see com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public boolean keyReleased(KeyEvent ev)
	{
		boolean b_handled = false;

		// A release clears the same flag that the press set, so a held modifier reads as down
		// until its key comes up.
		switch(ev.getKeyCode())
		{
			case KeyEvent.VK_SHIFT:
				m_controller.setShiftKeyDown(false);
				b_handled = true;
				break;
			case KeyEvent.VK_CONTROL:
				m_controller.setCtrlKeyDown(false);
				b_handled = true;
				break;
			case KeyEvent.VK_ALT:
				m_controller.setAltKeyDown(false);
				b_handled = true;
				break;
		} 

		return b_handled;
	}

    /* (non-Javadoc)
     * @see com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public boolean keyTyped(KeyEvent ev)
	{
		// Typed keys are never claimed.
		return false;
	}

}
