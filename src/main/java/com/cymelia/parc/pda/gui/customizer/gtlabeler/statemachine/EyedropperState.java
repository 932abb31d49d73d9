package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Entered from the toolbar's Eyedropper button. A click on a labeled pixel makes that pixel's
 * label the current label; any click then returns to the previous state.
 */
public class EyedropperState extends MouseAdapter implements IGTState, ActionListener {

    /** A reference to the GTL_Controller. */
    protected GTL_Controller m_controller;
    /** A reference to the DisplayPanel. */
    private DisplayPanel m_dp;
    /** A reference to the StateManager. */
    private StateManager m_stateManager;
    /** The previous state before switching to this state. */
    IGTState m_prevState;

    public EyedropperState(GTL_Controller controller) {
        m_controller = controller;
        m_dp = controller.getDisplayPanel();
        m_stateManager = controller.getStateManager();
        m_controller.getCustomizer().getToolBarListener().addActionListener(this);
    }

    @Override
    public boolean addListeners() {
        // a zoom taken from here returns here; keep the state from before
        IGTState current = m_stateManager.getCurrentState();
        if (!(current instanceof ZoomState)) {
            m_prevState = current;
        } else if (current.getNextState() != this) {
            m_prevState = current.getNextState();
        }
        m_dp.addMouseListener(this);
        m_dp.setDisplayPanelCursor(m_dp.m_crosshair_cursor);
        return true;
    }

    @Override
    public boolean removeListeners() {
        m_dp.removeMouseListener(this);
        m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
        return true;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int color = m_controller.getLabelColorAtLocation(e.getX(), e.getY());
        // only the colors of labels select a label; transparent pixels are unlabeled
        if ((color & 0xFF000000) != 0
                && m_controller.getLabelColorMap().containsValue(Integer.valueOf(color & 0x00FFFFFF))) {
            m_controller.setCurrentLabelColor(color);
        }
        m_stateManager.setState(m_prevState);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // like ZoomState: not from the initial state, and not again while active
        if (e.getActionCommand().equals("toolBarEyedropper")) {
            if (m_stateManager.getCurrentState() != this
                    && !(m_stateManager.getCurrentState() instanceof InitialState)) {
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
        return "Eyedropper Mode";
    }
}
