/*
 * Implements the region-selection state. A left drag builds a selection rectangle and path on the
 * controller, and on release the canvas under the path or rectangle is painted with the tentative
 * colour. While the state is active it registers itself and the state manager's tentative listener
 * on the display panel, plus the tentative listener on the popup menu, and removeListeners takes
 * all of them off again. A left double click passes the click position to the drop-point state and
 * switches to it, releasing space switches to the brush state, and mouse moves are forwarded to
 * the base listener for the pixel readout.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class DragROIState implements IGTState,			
							MouseInputListener, MouseMotionListener, KeyListener 
 {
	protected GTL_Controller 	m_controller;
	private DisplayPanel 		m_dp;
	private StateManager 		m_stateManager;	
	
	IGTState 					m_prevState;
	
	public DragROIState(GTL_Controller controller) {
		m_controller = controller;
		m_dp = controller.getDisplayPanel();
		m_stateManager = controller.getStateManager();
	}
		
	public boolean addListeners() {
		m_controller.getLabelBrushPopupMenu()
				.addActionListener(m_stateManager.getTentativeListener());
		m_dp.addMouseListener(m_stateManager.getTentativeListener());
		m_dp.addMouseMotionListener(m_stateManager.getTentativeListener());
		m_dp.addKeyListener(m_stateManager.getTentativeListener());		
        
		m_dp.addMouseListener(this);
		m_dp.addMouseMotionListener(this);
		m_dp.addKeyListener(this);

		return true;
	}
	public boolean removeListeners() {
		// make current region opaque
		m_controller.changeCurrentGTObjectTransparency(
				m_controller.getCurrentLabelColor(), 255, true);
		// Leaving the state makes the current region opaque and discards any drag selection in
		// progress.
		m_controller.removeDragObjects();
		
		m_controller.getLabelBrushPopupMenu().removeActionListener(
				m_stateManager.getTentativeListener());		
		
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

		// a left double click switches to the drop point state
		if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount()==2)){
			// The cast requires the state manager's drop-point state to be a DropPointROIState.
			// Its start point is set before setState so that the new state can use it on entry.
			DropPointROIState dps = (DropPointROIState) m_stateManager.getDropPointROIState();
			dps.setInitialMouseLocation(e.getX(),e.getY());			
			m_stateManager.setState(m_stateManager.getDropPointROIState());
		}		
	}

	public void mousePressed(MouseEvent e) {
		//selection		
		if (SwingUtilities.isLeftMouseButton(e)) 
		{		
			// Every left press resets the selection option to rectangle-plus-path before starting
			// a new drag at the press point.
			m_controller.m_drag_selection_option = GTL_Controller.sm_i_DRAG_RECTANGLE_PATH;
			m_controller.initiateDrag(e.getX(), e.getY());
		}
		// The press is stored in window coordinates so that mouseReleased can compare it with the
		// release point.
		m_controller.setLastPressX(e.getX());
		m_controller.setLastPressY(e.getY());
	}


	public void mouseReleased(MouseEvent e) {
		// if you only mouse pressed and released in one place (no drag). Just remove the drag objects and return.
		if (Math.abs(m_controller.getLastPressX() - e.getX()) <= 1
				&& Math.abs(m_controller.getLastPressY() - e.getY()) <= 1) {
			// A release within 1 pixel of the press on both axes counts as no drag. For example, a
			// press at (10,10) and a release at (11,9) only remove the drag objects.
			m_controller.removeDragObjects();
			return;
		}
		// create path from selection rectangle if left button was released 
		if (SwingUtilities.isLeftMouseButton(e)){
			Path path;
			// The controller decides whether the drag became a free path or a rectangle selection.
			if (m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) {
				path = m_controller.getDragPath();
			} else {
				SimpleRectangleGraphicObject dr = m_controller.getDragRectangle();
				// The box starts half a pixel above and to the left of the rectangle's corner and
				// ends at corner plus size. For example, corner (10,20) with width 5 and height 3
				// gives (9.5,19.5) to (15,23).
				BoundingBox bb = new BoundingBox(dr.getUL_X() - 0.5,
						dr.getUL_Y() - 0.5, dr.getUL_X() + dr.getWidth(),
						dr.getUL_Y() + dr.getHeight());
				path = new Polygon(bb);
			}
			// The path becomes the current path, and the canvas under it is painted in the
			// tentative colour at full alpha.
			m_controller.setCurrentPath(path);
			int tentativeColor = m_controller.getTentativeColor();
			m_controller.paintBitmapUnderPathWithColorTransparency(path,
					tentativeColor, 255);
		} 
		
	}
	
	public void mouseEntered(MouseEvent e) {
		m_dp.requestFocus();
		m_dp.saveCurrentDisplayPanelCursor();
		m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
		m_controller.getInteractionPane().repaint(); // allow any cursors to be displayed
	}

	public void mouseExited(MouseEvent e) {
	}


	public void mouseDragged(MouseEvent e) {
		int i_evX = e.getX();
		int i_evY = e.getY();
	    if (SwingUtilities.isLeftMouseButton(e)) {
			// The rectangle and the path are both extended on every drag, so either selection type
			// stays available until release.
			m_controller.adjustDragRectangle(i_evX, i_evY);
			m_controller.extendDragPath(i_evX, i_evY);

			// restart the drag if there is no drag rectangle or selection option 2 is set,
			// otherwise show the rectangle only for rectangle selection
			if (m_controller.getDragRectangle() == null || m_controller.m_drag_selection_option==GTL_Controller.sm_i_DRAG_PATH_ONLY) {
				m_controller.m_drag_selection_option = GTL_Controller.sm_i_DRAG_RECTANGLE_PATH;
				m_controller.initiateDrag(e.getX(), e.getY());
			} else if (m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) {
				m_controller.getInteractionPane().removeDisplayObject(m_controller.getDragRectangle());
			} else {
				m_controller.getInteractionPane().addDisplayObject(m_controller.getDragRectangle(),true);
			}
			m_dp.repaint(m_controller.m_i_window_drag_min_x - 1,
						m_controller.m_i_window_drag_min_y - 1, m_controller.m_i_window_drag_max_x + 2,
						m_controller.m_i_window_drag_max_y + 2);			
			}
	}
	// show the pixel value under the mouse
	public void mouseMoved(MouseEvent e){
		// Pixel readout is delegated to the base listener, so both states show the same position
		// indicator.
		m_stateManager.getBaseListener().mouseMoved(e);
	}
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		int keyCode = e.getKeyCode();
		switch (keyCode) {
		case KeyEvent.VK_SPACE:
			//set state to brush mode
			m_stateManager.setState(m_stateManager.getBrushCreationState());
			
			break;	
		default:
			break;
		}
	}

	public void keyTyped(KeyEvent e) {
	}		

	
	public IGTState getNextState() {			
		// Always the brush state, the same state that a space release switches to.
		return m_stateManager.getBrushCreationState();
	}
    @Override
    public String getStateName() {
        return "Region Mode";
    }

}
