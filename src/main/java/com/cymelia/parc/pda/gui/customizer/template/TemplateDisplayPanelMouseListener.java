/*
 * Turns mouse button events on the template display panel into controller actions inside a
 * listener chain, where returning false lets the next listener see the event. The constructor
 * registers this listener with the controller as m_dpml and caches the controller's display panel.
 * A press records the press point and shift state, and in mode 1 starts a zoom drag. The matching
 * release in mode 1 applies the zoom and restores the mode held in m_i_mode_push. Press and
 * release both update the controller's last x and y, which the motion listener compares against to
 * skip repeated move events.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

public class TemplateDisplayPanelMouseListener
    extends ChainedMouseListener {
    /**
     * Fetched once in the constructor, so this is the panel the controller held at that moment.
     */
    private DisplayPanel m_dp;  // convenience(s)
    public TemplateController m_controller;

    public TemplateDisplayPanelMouseListener(TemplateController controller) {
        super();
        m_controller = controller;
        m_dp = controller.getDisplayPanel();
        controller.m_dpml = this;
    }

    /**
     * Rewritten on every press from the controller's shift flag, so it reflects only the most
     * recent press.
     */
    public boolean m_b_shift_key_down_on_last_mouse_press = false;

    public boolean mouseClicked(MouseEvent ev) {

        s.last_event = ev;

        // convert mouse coordinates to logical display

        int i_x = (int) (ev.getX() / m_dp.getZoom());
        // Dividing by the zoom maps panel pixels to logical units, and the cast truncates: y = 301
        // at zoom 2.0 gives 150.
        int i_y = (int) (ev.getY() / m_dp.getZoom());

        boolean b_handled = false;

        // Only a default branch exists, so b_handled stays false and every click is passed on down
        // the chain.
        switch (m_controller.getActionMode()) {
            default:
                break;
        }

        return b_handled;
    }

    public boolean mouseEntered(MouseEvent ev) {
        // Taking focus on entry lets the panel receive key events. The current cursor is saved
        // before the default cursor is set, so mouseExited can restore it.
        m_dp.requestFocus();
        m_dp.saveCurrentDisplayPanelCursor();
        m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
        m_controller.m_interaction_pane.repaint();
        return false;  // allow others to see this event
    }

    public boolean mouseExited(MouseEvent ev) {
        // Modifier flags are cleared on exit, so a key still held when the pointer left counts as
        // up when the pointer returns.
        m_controller.setShiftKeyDown(false);
        m_controller.setAltKeyDown(false);
        m_controller.setCtrlKeyDown(false);
        m_dp.restoreSavedDisplayPanelCursor();
        return false;
    }

    /**
     * Distance in pixels below which a release counts as being at the press point. A press at
     * (10,10) and a release at (12,12) are about 2.83 apart, which is under 3.
     */
    static public float MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3.0f;

    public boolean mousePressed(MouseEvent ev) {
        m_controller.setLastX(ev.getX());
        m_controller.setLastY(ev.getY());
        boolean b_handled = false;

        if (m_controller.getShiftKeyDown()) {
            m_b_shift_key_down_on_last_mouse_press = true;
        } else {
            m_b_shift_key_down_on_last_mouse_press = false;
        }

        switch (m_controller.getActionMode()) {

            case 1:  // the zoom tool
                m_controller.initiateDragForZoom(ev.getX(), ev.getY());
                b_handled = true;
                break;

        }

        // Stored after the switch; mouseReleased measures the release distance from this point.
        m_controller.setLastPressX(ev.getX());
        m_controller.setLastPressY(ev.getY());
        return b_handled;
    }


    public boolean mouseReleased(MouseEvent ev) {

        boolean b_handled = false;

        // The distance is computed between the stored press point and the release point, both in
        // screen pixels.
        boolean released_where_pressed_p =
            (Geometry.twoPointDistance((float) m_controller.getLastPressX(),
            (float) m_controller.getLastPressY(),
            (float) ev.getX(),
            (float) ev.getY()) <
            MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD);

        switch (m_controller.getActionMode()) {

            // A release in mode 0 is only logged and left unhandled.
            case 0:  // no action
                DebugOutput.println
                    ("don't expect a mouseReleased event in " +
                     m_controller.getActionMode() + " mode");
                break;

            case 1:  // the zoom tool
                {
                    // The zoom is applied before the previous mode is restored from m_i_mode_push.
                    // This ends the drag that mousePressed started with initiateDragForZoom.
                    m_controller.executeZoom();
                    m_controller.setActionMode(m_controller.m_i_mode_push);
                    b_handled = true;
                }
                break;
        }

        // Updating the last position here lets mouseMoved skip a later move event reported at the
        // release point.
        m_controller.setLastX(ev.getX());
        m_controller.setLastY(ev.getY());
        return b_handled;
    }
}
