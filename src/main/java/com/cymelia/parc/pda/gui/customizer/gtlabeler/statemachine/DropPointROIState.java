package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Region selection by clicking the corners of a polygon. DragROIState enters it on a double
 * click, which gives the first corner. Each left click adds a corner, the last edge follows the
 * mouse, and a left double click closes the polygon: the pixels under it get the tentative color
 * and the state returns to region mode. Escape abandons the polygon.
 */
public class DropPointROIState implements IGTState, MouseInputListener, MouseMotionListener, KeyListener {

	protected GTL_Controller m_controller;
	private DisplayPanel m_dp;
	private StateManager m_stateManager;

	private int m_initial_x;
	private int m_initial_y;

	public DropPointROIState(GTL_Controller controller) {
		m_controller = controller;
		m_dp = controller.getDisplayPanel();
		m_stateManager = controller.getStateManager();
	}

	/** The window location of the first corner. */
	public void setInitialMouseLocation(int x, int y) {
		m_initial_x = x;
		m_initial_y = y;
	}

	public boolean addListeners() {
		m_controller.getLabelBrushPopupMenu().addActionListener(m_stateManager.getTentativeListener());
		m_dp.addMouseListener(m_stateManager.getTentativeListener());
		m_dp.addMouseMotionListener(m_stateManager.getTentativeListener());
		m_dp.addKeyListener(m_stateManager.getTentativeListener());

		m_dp.addMouseListener(this);
		m_dp.addMouseMotionListener(this);
		m_dp.addKeyListener(this);

		m_controller.initiateDragSelectionPolyline(m_initial_x, m_initial_y);
		return true;
	}

	/**
	 * Mirrors addListeners after taking the polygon off the display. A region just painted stays
	 * tentative, so its label can still be changed in region mode.
	 */
	public boolean removeListeners() {
		m_controller.removeDragObjects();
		m_controller.setDragPolyline(null);

		m_controller.getLabelBrushPopupMenu().removeActionListener(m_stateManager.getTentativeListener());
		m_dp.removeMouseListener(m_stateManager.getTentativeListener());
		m_dp.removeMouseMotionListener(m_stateManager.getTentativeListener());
		m_dp.removeKeyListener(m_stateManager.getTentativeListener());

		m_dp.removeMouseListener(this);
		m_dp.removeMouseMotionListener(this);
		m_dp.removeKeyListener(this);
		return true;
	}

	public void mouseClicked(MouseEvent e) {
		m_controller.setLastClickX(e.getX());
		m_controller.setLastClickY(e.getY());
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		if (e.getClickCount() == 2) {
			closePolygon();
		} else {
			m_controller.addEndpointToDragSelectionPolyline(e.getX(), e.getY());
			m_dp.repaint();
		}
	}

	/** Paints the tentative color under the polygon and goes back to region mode. */
	private void closePolygon() {
		Path polyline = m_controller.getDragPolyline();
		// fewer than three corners enclose nothing
		if (polyline != null && polyline.size() >= 3) {
			Path path = new Polygon(polyline);
			m_controller.setCurrentPath(path);
			m_controller.paintBitmapUnderPathWithColorTransparency(path, m_controller.getTentativeColor(), 255);
		}
		m_stateManager.setState(m_stateManager.getDragROIState());
	}

	public void mouseMoved(MouseEvent e) {
		m_controller.showPolylineDragSelectionToMouseLoc(e.getX(), e.getY());
		m_dp.repaint();
		m_stateManager.getBaseListener().mouseMoved(e);
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		m_dp.requestFocus();
	}

	public void mouseExited(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			m_stateManager.setState(m_stateManager.getDragROIState());
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public IGTState getNextState() {
		return m_stateManager.getDragROIState();
	}

	public String getStateName() {
		return "Point Region Mode";
	}
}
