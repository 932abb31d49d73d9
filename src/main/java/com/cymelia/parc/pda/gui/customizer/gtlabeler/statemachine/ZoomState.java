/*
 * Lets the user zoom by dragging a rectangle on the DisplayPanel, then returns to the state that
 * was active before. A toolbar "toolBarZoomRegion" action switches to this state. When the
 * StateManager activates it, addListeners remembers the previous state and attaches the mouse
 * listeners. A press starts the drag rectangle and each drag grows it. The release runs the zoom
 * and restores the remembered state.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.event.MouseInputListener;

/**
 * This state is enabled when the user switches to Zoom mode.
 * From here, the user can only switch back to the previous state.
 *
 */
public class ZoomState implements IGTState, MouseInputListener, MouseMotionListener, ActionListener {

    /** A reference to the GTL_Controller. */
    protected GTL_Controller m_controller;
    /** A reference to the DisplayPanel. */
    private DisplayPanel m_dp;
    /** A reference to the StateManager. */
    private StateManager m_stateManager;
    /** The previous state before switching to this state. */
    IGTState m_prevState;

    /**
     * Constructor.
     * @param controller The <code>GTL_Controller</code>.
     */
    public ZoomState(GTL_Controller controller) {
        m_controller = controller;
        m_dp = controller.getDisplayPanel();
        m_stateManager = controller.getStateManager();
        // Registered once for the object's lifetime, so toolbar events reach this state even while
        // it is inactive.
        m_controller.getCustomizer().getToolBarListener().addActionListener(this);
    }

    @Override
    public boolean addListeners() {
        // Read before this state's listeners are attached, so it holds the state to return to
        // after the zoom.
        m_prevState = m_stateManager.getCurrentState();
        m_dp.addMouseListener(this);
        m_dp.addMouseMotionListener(this);
        return true;
    }

    @Override
    public boolean removeListeners() {
        m_dp.removeMouseListener(this);
        m_dp.removeMouseMotionListener(this);
        return true;
    }

// MOUSE LISTENER

    public void mouseEntered(MouseEvent e) {
        m_dp.requestFocus();
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        m_controller.initiateDragForZoom(e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e) {
        // The zoom runs before the state is restored, so the drag rectangle built from
        // mousePressed and mouseDragged is still in place.
        m_controller.executeZoom();
        m_stateManager.setState(m_prevState);
    }

    public void mouseClicked(MouseEvent e) {
        m_controller.setLastClickX(e.getX());
        m_controller.setLastClickY(e.getY());
    }
// MOUSE MOTION LISTENER

    public void mouseDragged(MouseEvent e) {
        m_controller.adjustDragRectangle(e.getX(), e.getY());
        // Only the area around the current drag bounds is repainted, widened by a pixel on the low
        // side and two on the high side, instead of the whole panel.
        m_dp.repaint(m_controller.m_i_window_drag_min_x -1, m_controller.m_i_window_drag_min_y -1,
                m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2);
    }

    public void mouseMoved(MouseEvent arg0) {
    }
// ACTION LISTENER

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the exact command "toolBarZoomRegion" passes this test.
        if (e.getActionCommand().startsWith("toolBar") && e.getActionCommand().equals("toolBarZoomRegion")){
            if (m_stateManager.getCurrentState() != this){
                // Zoom cannot be entered from InitialState, and re-entering from this state is
                // skipped so m_prevState is not overwritten with this state.
                if (!(m_stateManager.getCurrentState() instanceof InitialState))
                    m_stateManager.setState(this);
            }
        }
    }

    @Override
    public IGTState getNextState() {
        return m_prevState;
    }

    @Override
    public String getStateName() {
        return "Zoom Mode";
    }
}
