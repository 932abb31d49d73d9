/*
 * Wraps a text component's default key action so that, once the key's edit is done, the overlay
 * entry is resized to its new text dimensions at its current zoom.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ResizeAfterKeypressAction extends AbstractAction {
	Action m_default_action;
	InvisibleOverlayTextEntry m_iote;
	public ResizeAfterKeypressAction(InvisibleOverlayTextEntry iote, Action default_action)
	{
		m_iote = iote;
		m_default_action = default_action;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs first so that the measurement below sees the edited text.
		m_default_action.actionPerformed(e);
		Dimension dim = m_iote.getTextDimensions();
		DebugOutput.println("now going to resize for string: " + m_iote.getText() +
				" w: " + dim.width + " h: " + dim.height);
		m_iote.setSize(dim.width, dim.height, m_iote.getZoom());
	}

}
