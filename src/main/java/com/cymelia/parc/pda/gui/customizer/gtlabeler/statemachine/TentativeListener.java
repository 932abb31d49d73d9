package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.tokens.RufConcreteObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * In order to accomodate listeners that need to remain active regardless of user state or mode.
 *
 * @see IGTState,StateManager
 */
public class TentativeListener implements MouseInputListener, MouseMotionListener, KeyListener, ActionListener {

    /** The controller that this TentativeListner will be used on */
    protected GTL_Controller m_controller;

    /** The panel that the GT Labler uses to display the imformation to the user */
    private DisplayPanel m_dp;

    /** True if the shift key is being pressed */
    private boolean m_shiftPressed;

    /**
     * Creates a new instance of TentativeListener. Only the StateManger should create this object.
     *
     * @param controller
     *            The GTL_Controller to use in this state.
     */

    public TentativeListener(GTL_Controller controller) {
        this.m_controller = controller;
        // The display panel is fetched once, so the controller must already have it when
        // StateManager.intialize runs.
        this.m_dp = controller.getDisplayPanel();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Taking focus on entry lets shift and control key events reach the panel's key listeners
        // without a prior click.
        m_dp.requestFocus();

        // set the cursor
        m_dp.saveCurrentDisplayPanelCursor();
        // The cursor in use is saved before being switched to the default.
        m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);

        // TODO: consider replacing the following line with a callback to the interaction pane that the
        // cursor has changed. The interaction pane would do a repaint() on the drawn brush.
        m_controller.getInteractionPane().repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A plain left press commits the current object at full opacity. A shift-press is skipped
        // so shift-clicks in selection mode do not commit.
        if (SwingUtilities.isLeftMouseButton(e) && !isShiftPressed()) {
            // accept the current object with full opacity
            m_controller.changeCurrentGTObjectTransparency(m_controller.getCurrentLabelColor(), 255, true);
        }
    }

    /**
     * Returns true if the shift key is currently pressed.
     *
     * @return True if the shift key is pressed.
     */
    public boolean isShiftPressed() {
        return m_shiftPressed;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        // convert event coordinates to image coordinates
        int i_x = (int) (e.getX() / m_dp.getZoom());
        // The cast truncates, so x = 25 at zoom 2.0 gives 12.
        int i_y = (int) (e.getY() / m_dp.getZoom());

        // is moused over objects?
        ArrayList<RufConcreteObject> gtos = m_controller.getObjectsUnderLocAux(i_x, i_y, m_controller
                .getPrimaryObjects());
        // Primary objects are checked first. Structured objects are searched only when none is
        // under the mouse, and either kind gives the crosshair.
        if (gtos != null && gtos.size() > 0) {
            m_dp.setDisplayPanelCursor(m_dp.m_crosshair_cursor);
        } else {
            ArrayList<RufConcreteObject> gto2s = m_controller.getObjectsUnderLocAux(i_x, i_y, m_controller
                    .getStructuredGTObjectList());
            if (gto2s != null && gto2s.size() > 0) {
                m_dp.setDisplayPanelCursor(m_dp.m_crosshair_cursor);
            } else {
                m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
            }
        }
    }

    /**
     * In case the user presses a button on the UI specifically the label buttons.
     *
     * @param e
     *            The ActionEvent to respond too.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().startsWith("label")) {
            m_controller.changeCurrentGTObjectTransparency(m_controller.getCurrentLabelColor(), 255, false);
        }
    }

    /**
     * In case a key gets pressed. This is used mainly for mode toggling
     *
     * @param e
     *            The KeyEvent to respond too.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();

        IGTState state = m_controller.getStateManager().getCurrentState();

        IGTState pointerState = m_controller.getStateManager().getSelectEditState();

        switch (keyCode) {
            case KeyEvent.VK_SHIFT:
                // Holding shift can repeat keyPressed. Without this check, re-entering would make
                // SelectEditState record itself as the state to return to.
                if (state != pointerState) {
                    m_controller.getStateManager().setState(pointerState);
                }
                // set shiftPressed true
                m_shiftPressed = true;
                // The flag is set after setState, so a reset during the transition, such as the
                // one in SelectEditState.removeListeners, does not clear it.
                break;
            case KeyEvent.VK_CONTROL:
                // ctrl pressed, show the original on top
                m_controller.setOriginalOnTop(true);
                break;
        }
    }

    /**
     * In case a key gets released. This is used mainly for mode toggling
     *
     * @param e
     *            The KeyEvent to respond too.
     */
    @Override
    public void keyReleased(KeyEvent e) {

        switch (e.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
                // set shiftPressed false
                m_shiftPressed = false;
                break;
            case KeyEvent.VK_CONTROL:
                // ctrl released, stop showing the original on top
                m_controller.setOriginalOnTop(false);
                break;
        }
    }

    /**
     * In case a key gets typed.
     *
     * @param e
     *            The KeyEvent to respond too.
     */
    @Override
    public void keyTyped(KeyEvent e) {

    }

    /**
     * Used to set the state of the shift key.
     *
     * @param b
     *            True if the shift key is pressed.
     */
    public void setShiftKeyPressed(boolean b) {
        // SelectEditState.removeListeners calls this with false when leaving, since a shift
        // release may be handled after the transition.
        m_shiftPressed = b;
    }

}
