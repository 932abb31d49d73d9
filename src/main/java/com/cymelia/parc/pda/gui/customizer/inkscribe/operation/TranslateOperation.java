package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

/**
 * 
 * An "undoable edit" for Undo, Redo; it represents an Translate Operation for
 * the selections in the panel
 * 
 * 
 */
public class TranslateOperation extends AbstractOperation {
	/**
	 * Smallest move, in the units of xmove and ymove and before any zoom correction, that counts
	 * as a real translation.
	 */
	public static final float m_sf_TO_SIGNIFICANTTRANSLATEDISTANCE = (float) 40.0;

	InteractionPane m_interactionPane;

	DisplayPanel m_displayPanel;

	int deltax, deltay;

	is0_Controller m_Controller;

	float m_f_zoom;

	/**
	 * Initialize the translate operation
	 * 
	 * @param xmove
	 *            distance at x axis
	 * @param ymove
	 *            distance at y axis
	 * @param aPanel
	 *            display panel
	 * @param ctrler
	 *            controller
	 */
	public TranslateOperation(int xmove, int ymove, DisplayPanel aPanel,
			is0_Controller ctrler) {
		super();

		m_displayPanel = aPanel;
		m_interactionPane = aPanel.getInteractionPane();
		// set flags && dependent variables
		m_b_isAlive = true;
		m_b_undoable = true;
		m_b_redoable = true;

		deltax = xmove;
		deltay = ymove;

		m_Controller = ctrler;
		// The zoom at creation is kept so undo and redo can rescale the deltas if the zoom has
		// changed since.
		m_f_zoom = m_Controller.getZoom();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cymelia.parc.pda.gui.customizer.inkscribe.operation.AbstractOperation#getPresentationName()
	 */
	public String getPresentationName() {
		return "Translate Operation";
	}

	/*
	 * undo the tranlate opration
	 */
	public void undoop() {

		float f_currentZoom = m_Controller.getZoom();
		// Example: recorded at zoom 1 and now at zoom 2, the deltas are doubled. The int cast
		// truncates toward zero either way, so undo moves by exactly the negation of redo at the
		// same zoom.
		float f_scaleFactor = (f_currentZoom) / (m_f_zoom);

		m_displayPanel.translateSelections((int) -(deltax * f_scaleFactor),
				(int) -(deltay * f_scaleFactor));
		m_Controller.unShowButtons();
		m_Controller.updateRotateScaleDragRectangle();
		m_displayPanel.repaint();
	}

	/*
	 * redo the translate operation
	 */
	public void redoop() {
		float f_currentZoom = m_Controller.getZoom();
		float f_scaleFactor = (f_currentZoom) / (m_f_zoom);

		m_displayPanel.translateSelections((int) (deltax * f_scaleFactor),
				(int) (deltay * f_scaleFactor));
		m_Controller.unShowButtons();
		m_Controller.updateRotateScaleDragRectangle();
		m_displayPanel.repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cymelia.parc.pda.gui.customizer.inkscribe.operation.AbstractOperation#changesState()
	 */
	public boolean changesState() {
		// Uses the raw recorded deltas, not zoom-scaled ones. Example: deltas 30 and 40 give 50,
		// which is above 40.
		if (Math.sqrt(deltax * deltax + deltay * deltay) > m_sf_TO_SIGNIFICANTTRANSLATEDISTANCE) {
			return true;
		} else {
			return false;
		}
	}
}
