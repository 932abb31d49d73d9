/*
 * Forwards each drag's raw panel coordinates to the controller's updateRotateScaleDragRectangles
 * and always returns true.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;

import java.awt.event.MouseEvent;

public class is0_ChainedMotionRSDListener extends ChainedMouseMotionListener {

    protected is0_Controller m_controller = null;

    public boolean mouseDragged(MouseEvent ev) {

	m_controller.updateRotateScaleDragRectangles(ev.getX(), ev.getY());
	return true;
    }

    public is0_ChainedMotionRSDListener(is0_Controller ctrler) {
	m_controller = ctrler;
    }
}
