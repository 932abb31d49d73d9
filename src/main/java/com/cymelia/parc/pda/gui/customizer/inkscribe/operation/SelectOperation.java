package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.ppd.IPPDRoot;

/**
 * 
 * An "undoable edit" for Undo, Redo to use, it represents the selection of a PPDRoot;
 * 
 * 
 */
public class SelectOperation extends AbstractOperation {
	IPPDRoot m_PPDRoot_aRoot;
	InteractionPane m_interactionPane;
	DisplayPanel m_displayPanel;
	is0_Controller m_Controller;

	/**
	 * Initialize the selection operation
	 * 
	 * @param aRoot
	 * @param aPanel
	 * @param ctrler
	 */
	public SelectOperation(IPPDRoot aRoot, DisplayPanel aPanel,
			is0_Controller ctrler) {
		super();
		m_PPDRoot_aRoot = aRoot;
		m_displayPanel = aPanel;
		m_interactionPane = aPanel.getInteractionPane();

		// set flags && dependent variables
		m_b_isAlive = true;
		m_b_undoable = true;
		m_b_redoable = true;
		m_Controller = ctrler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cymelia.parc.pda.gui.customizer.inkscribe.operation.AbstractOperation#getPresentationName()
	 */
	public String getPresentationName() {
		return "Select Operation";
	}

	/**
	 * Cancel out this operation
	 */
	public void undoop() {

		// Undo removes this root from the selection and hides the buttons. The popup button comes
		// back only if the panel still returns a non-null selection list.
		m_Controller.removeSelection(m_PPDRoot_aRoot);
		m_Controller.unShowButtons();
		if (m_displayPanel.getSelections() != null) {
			m_Controller.showPopupButton();
		}
		m_displayPanel.repaint();

	}

	/**
	 * Redo this operation
	 */
	public void redoop() {
		// Redo adds the root back and always shows the popup button, since at least this root is
		// selected again.
		m_Controller.addSelection(m_PPDRoot_aRoot);
		m_Controller.unShowButtons();
		m_Controller.showPopupButton();
		m_displayPanel.repaint();
	}
}
