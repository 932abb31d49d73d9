/*
 * Mirrors the Shift, Ctrl and Alt keys onto the display panel's modifier flags, setting each on
 * press and clearing it on release, so the mouse listeners can test them; every handler returns
 * false, reporting the key event as not handled.
 */
package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.KeyEvent;

/** KeyListener that tracks the state of the modifier keys on the panel. */
public class DeveloperDisplayPanelKeyListener extends ChainedKeyListener {
   /**
    * The panel whose modifier flags are written; the mouse listener also clears these flags when
    * the mouse exits it.
    */
   protected DisplayPanel m_panel_Display;

   /**
    * @param panel_Display The panel with the image to watch.
    */
   public DeveloperDisplayPanelKeyListener(DisplayPanel panel_Display) {
      m_panel_Display = panel_Display;
   }

   @Override
   public boolean keyPressed(KeyEvent ev) {
		// Any other key code matches no case and leaves the flags unchanged.
		switch (ev.getKeyCode()) {
			case KeyEvent.VK_SHIFT:
				m_panel_Display.setShiftKeyDown(true);
				break;
			case KeyEvent.VK_CONTROL:
				m_panel_Display.setCtrlKeyDown(true);
				break;
			case KeyEvent.VK_ALT:
				m_panel_Display.setAltKeyDown(true);
				break;
			}
   	return false;
	}
   @Override
   public boolean keyReleased(KeyEvent ev) {

		switch (ev.getKeyCode()) {
			case KeyEvent.VK_SHIFT:
				m_panel_Display.setShiftKeyDown(false);
				break;
			case KeyEvent.VK_CONTROL:
				m_panel_Display.setCtrlKeyDown(false);
				break;
			case KeyEvent.VK_ALT:
				m_panel_Display.setAltKeyDown(false);
				break;
			}
		return false;
   	}

   @Override
   public boolean keyTyped(KeyEvent ev) {
			// Typed events carry no modifier state change here, so nothing is recorded.
			return false;
    }
}
