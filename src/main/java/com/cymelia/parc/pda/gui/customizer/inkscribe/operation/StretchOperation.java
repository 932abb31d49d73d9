package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Enumeration;

/**
 * 
 * An "undoable edit" for Undo, Redo; it represents an Stretch Operation for the
 * selections in the panel. The stretching can be along x-Axis or y-Axis.
 * 
 * 
 */
public class StretchOperation extends AbstractOperation {
	/**
	 * Smallest relative change in width or height that changesState treats as a real stretch. 0.15
	 * means a change of more than 15%.
	 */
	public static final float m_sf_SOSIGSTRETCH = (float) 0.15;

	InteractionPane m_interactionPane;

	DisplayPanel m_displayPanel;

	Point m_P_initial, m_P_final, m_P_center;

	int m_i_xmf, m_i_ymf;

	float finalWidth, finalHeight, initialWidth, initialHeight;

	is0_Controller m_Controller;

	float m_f_zoom;

	/**
	 * Initialize the Stretch Operation
	 * 
	 * @param initialPoint
	 *            start point
	 * @param finalPoint
	 *            end point
	 * @param aPanel
	 *            display panel
	 * @param xmf
	 *            size different multiple at x axis
	 * @param ymf
	 *            size different multiple at y axis
	 */
	public StretchOperation(Point initialPoint, Point finalPoint,
			DisplayPanel aPanel, int xmf, int ymf, is0_Controller ctrler) {
		super();

		// set flags && dependent variables
		m_b_isAlive = true;
		m_b_undoable = true;
		m_b_redoable = true;

		// set parameters
		m_i_xmf = xmf;
		m_i_ymf = ymf;
		m_displayPanel = aPanel;
		m_interactionPane = aPanel.getInteractionPane();

		m_f_zoom = ctrler.getZoom();

		m_P_initial = initialPoint;
		m_P_final = finalPoint;
		m_P_center = m_displayPanel.getCenter();

		// calculate variables
		finalWidth = Math.abs(m_P_final.getXf() / m_f_zoom
				- m_P_center.getXf());
		finalHeight = Math.abs(m_P_final.getYf() / m_f_zoom
				- m_P_center.getYf());

		initialWidth = Math.abs(m_P_initial.getXf() / m_f_zoom
				- m_P_center.getXf());
		initialHeight = Math.abs(m_P_initial.getYf() / m_f_zoom
				- m_P_center.getYf());

		m_Controller = ctrler;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cymelia.parc.pda.gui.customizer.inkscribe.operation.AbstractOperation#getPresentationName()
	 */
	public String getPresentationName() {
		return "Stretch Operation";
	}

	/*
	 * Execute a undo opeartion
	 */
	public void undoop() {
		Enumeration iterator = m_displayPanel.getSelections().elements();
		while (iterator.hasMoreElements()) {
			PPDRoot aRoot = (PPDRoot) iterator.nextElement();
			// Only selected roots that implement IStretch are scaled; others are left alone. The
			// cast assumes every selection is a PPDRoot.
			if (aRoot instanceof IStretch) {
				IStretch stretchable = ((IStretch) aRoot);
				// Undo applies the inverse ratio initial/final about the same center, so it
				// cancels redo's final/initial. A zero distance makes the float ratio infinite or
				// NaN.
				if (m_i_xmf != 0)
					stretchable.stretchX(initialWidth / finalWidth, m_P_center);
				if (m_i_ymf != 0)
					stretchable.stretchY(initialHeight / finalHeight, m_P_center);
			}
		}
		m_Controller.unShowButtons();
		m_Controller.showPopupButton();
		// The drag rectangle is refreshed after the geometry changes, so it is current before the
		// repaint.
		m_Controller.updateRotateScaleDragRectangle();
		m_displayPanel.repaint();
	}

	/*
	 * Execute a redo opreation
	 */
	public void redoop() {
		Enumeration iterator = m_displayPanel.getSelections().elements();
		while (iterator.hasMoreElements()) {
			PPDRoot aRoot = (PPDRoot) iterator.nextElement();
			if (aRoot instanceof IStretch) {
				IStretch stretchable = ((IStretch) aRoot);
				if (m_i_xmf != 0)
					stretchable.stretchX(finalWidth / initialWidth, m_P_center);
				if (m_i_ymf != 0)
					stretchable.stretchY(finalHeight / initialHeight, m_P_center);
			}
		}
		m_Controller.unShowButtons();
		m_Controller.showPopupButton();
		m_Controller.updateRotateScaleDragRectangle();
		m_displayPanel.repaint();
	}

	/*
	 * return b_changesState (non-Javadoc)
	 * 
	 * @see com.cymelia.parc.pda.gui.customizer.inkscribe.operation.AbstractOperation#changesState()
	 */
	public boolean changesState() {
		// Example: initial width 40 and final 50 give |1.25 - 1| = 0.25, above 0.15, so this
		// counts as a change.
		float fwidth = Fmath.abs((finalWidth / (initialWidth) - 1));
		float fheight = Fmath.abs((finalHeight / (initialHeight) - 1));

		if ((fwidth > m_sf_SOSIGSTRETCH) || (fheight > m_sf_SOSIGSTRETCH)) {
			return true;
		} else {
			return false;
		}
	}
}
