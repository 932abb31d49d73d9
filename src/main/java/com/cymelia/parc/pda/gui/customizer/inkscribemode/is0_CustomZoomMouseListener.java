package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;

import java.awt.event.MouseEvent;

/**
 * Starts the zoom region path on press and ends it on release. Both handlers return true, so the
 * rest of the chain also receives the events.
 */
public class is0_CustomZoomMouseListener extends ChainedMouseListener {

	// Controller for InkScribe mode operations
	private is0_Controller m_controller;

	/**
	 * Create a zoom region listener
	 */
	public is0_CustomZoomMouseListener(is0_Controller controller) {

		m_controller = controller;
	}

	/** **************************
	 * Surface was pressed down.
	 */
	public boolean mousePressed(MouseEvent ev) {
	
		// Start the zoom region path
		m_controller.startZoomPath(ev.getX(), ev.getY());
		return true;
	}

	/** **************************
	 * Surface was let free.
	 */
	public boolean mouseReleased(MouseEvent ev) {
		// Finish the zoom region path
		m_controller.endZoomPath();
		// Continue delivery to the next recipient in the chain
		return true;
	}
}
