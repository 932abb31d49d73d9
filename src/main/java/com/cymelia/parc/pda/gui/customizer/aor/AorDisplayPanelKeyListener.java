/*
 * Turns key presses on the display panel into AorController actions, returning true when a key is
 * consumed so the listener chain can stop there. What happens depends on the controller's action
 * mode. In freeform draw mode, Escape or End leaves drawing. In the nothing-selected and
 * something-selected modes, arrow keys nudge the selection and repaint only the changed area.
 * Shift, Control and Alt state is copied into the controller on press and release in every mode,
 * and typed characters are never consumed.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedKeyListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;

import java.awt.event.KeyEvent;

public class AorDisplayPanelKeyListener
	extends ChainedKeyListener
{
    private AorController m_controller;
    public DisplayPanel m_dp;
     
    public AorDisplayPanelKeyListener(AorController controller) {
	m_controller = controller;
	m_dp = m_controller.getDisplayPanel();
    }
    
    /**
     * Checks run in a fixed order: draw-mode keys return first, then arrow keys in the two
     * selection modes, and only keys that fall through both reach the modifier switch at the end.
     */
    public boolean keyPressed(KeyEvent ev)
    {
	boolean b_handled = false;
	int keyCode = ev.getKeyCode();
	char c_keyChar = ev.getKeyChar();	
	if (m_controller.getActionMode() == AorController.sm_i_MOUSE_DRAW_MODE) {
	    switch(keyCode) {
	    case KeyEvent.VK_ESCAPE:
	    case KeyEvent.VK_END:
		m_controller.exitFreeformDrawMode();
		return true;
	    }
	}

	if ((m_controller.getActionMode() == AorController.sm_i_SOMETHING_SELECTED_MODE)
	    ||
	    (m_controller.getActionMode() == AorController.sm_i_NOTHING_MODE)) {
		
	    boolean b_initiate_text_entry_on_backspace = false;
	    if (keyCode == KeyEvent.VK_BACK_SPACE) {
		// note whether the selection is exactly one text object
		DList selected_objects = m_controller.getSelectedObjects();
		if (selected_objects.size() == 1) {
		    RufConcreteObject rco = (RufConcreteObject) selected_objects.at(0);
		    if (rco instanceof TextStringBitmapObject) {
			b_initiate_text_entry_on_backspace = true;
		    }
		}
	    }

	    // An arrow key in these modes is always reported as handled, even with nothing selected;
	    // for example LEFT gives deltaX -2 and deltaY 0, moving every selected object two units
	    // left.
	    if (
		(keyCode == KeyEvent.VK_UP) ||
		(keyCode == KeyEvent.VK_DOWN) ||
		(keyCode == KeyEvent.VK_LEFT) ||
		(keyCode == KeyEvent.VK_RIGHT)
		) {
		int i_deltaX = 0;
		int i_deltaY = 0;
		switch (ev.getKeyCode())
		    {
		    case (KeyEvent.VK_LEFT):  i_deltaX = -2; break;
		    case (KeyEvent.VK_RIGHT): i_deltaX = 2; break;
		    case (KeyEvent.VK_UP):    i_deltaY = -2; break;
		    case (KeyEvent.VK_DOWN):  i_deltaY = 2; break;
		    default:
		    }
		if (m_controller.getSelectedObjects().size() > 0) {
		    // The selection box is taken before and after the move so the repaint covers both the
		    // vacated and the new area; if either box is null the whole panel is repainted
		    // instead.
		    IBoundingBox oldBox = m_controller.calcSelectionsBox();
		    m_controller.translateSelections(i_deltaX, i_deltaY);
		    IBoundingBox newBox = m_controller.calcSelectionsBox();
		    if (oldBox == null || newBox == null) {
			m_dp.repaint();
		    }
		    else {
			BoundingBox invalidBox = new BoundingBox();
			Geometry.union(invalidBox, oldBox, newBox);
			m_dp.doRepaint(invalidBox);
		    }
		}
		b_handled = true;
		return b_handled;
	    }
	}
	switch (ev.getKeyCode()) {
	case (KeyEvent.VK_SHIFT): m_controller.setShiftKeyDown(true); b_handled = true; break;
	case (KeyEvent.VK_CONTROL): m_controller.setCtrlKeyDown(true);  b_handled = true; break;
	case (KeyEvent.VK_ALT): m_controller.setAltKeyDown(true);  b_handled = true; break;
	default: break;
	}
	return b_handled;
    } // end keyPressed

    /**
     * Clears the controller's modifier flags so they follow the physical keys; releases of any
     * other key are not handled.
     */
    public boolean keyReleased(KeyEvent ev) {
	boolean b_handled = false;
	switch (ev.getKeyCode()) {
 	case (KeyEvent.VK_SHIFT): m_controller.setShiftKeyDown(false);
 	    b_handled = true;
 	    break;
	case (KeyEvent.VK_CONTROL): m_controller.setCtrlKeyDown(false);
 	    b_handled = true;
 	    break;
	case (KeyEvent.VK_ALT): m_controller.setAltKeyDown(false);
 	    b_handled = true;
 	    break;
	default: break;
	}
 	return b_handled;
    } // end keyReleased

    /**
     * Typed characters are always left to later listeners in the chain.
     */
    public boolean keyTyped(KeyEvent ev) {
	return false;
    } // end keyTyped

}
