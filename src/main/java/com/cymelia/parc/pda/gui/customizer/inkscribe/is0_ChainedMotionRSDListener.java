package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;

import java.awt.event.MouseEvent;

/**
 * Chainable Mouse Motion listener used to listen for events to rotate, scale
 * or drag.
 **/
public class is0_ChainedMotionRSDListener extends ChainedMouseMotionListener {

	// The controller

	protected is0_Controller m_controller = null;

	/**
	 * Constructor for the is0_ChainedMotionRSDListener object
	 *
	 * @param ctrler The controller
	 **/
	public is0_ChainedMotionRSDListener(is0_Controller ctrler) {
		m_controller = ctrler;

	}


	/**
	 *  Tell the controller to update the rectangles dynamically
	 *
	 * @param ev The mouse event
	 * @return The mouseDragged value
	 **/
	public boolean mouseDragged(MouseEvent ev) 
	{

		// The controller gets raw screen coordinates. Zoom is not divided out here.
		m_controller.updateRotateScaleDragRectangles(ev.getX(),ev.getY());
		return true;
	}
}
