/*
 * Follows pointer motion over the template display panel for the same controller as the button
 * listener, and the constructor registers this listener as m_dpmml. While dragging in mode 1, it
 * resizes the controller's drag rectangle and repaints only the area around that rectangle. In
 * mode 0, a drag is only logged. A move event stores the new pointer position in the controller,
 * skips events at the position already stored, and always returns true.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

public final class TemplateDisplayPanelMouseMotionListener
extends ChainedMouseMotionListener {
    public DisplayPanel m_dp;
    public TemplateController m_controller;

    public TemplateDisplayPanelMouseMotionListener(TemplateController controller) {
        super();
        m_controller = controller;
        m_dp = controller.getDisplayPanel();
        controller.m_dpmml = this;
    }

    static public int m_s_i_mouse_event_count = 0;
    public static int m_s_i_tablet_pc_mouse_event_mod = 3;

    public boolean mouseDragged(MouseEvent ev) {

        int i_evX = ev.getX();
        int i_evY = ev.getY();

        boolean b_handled = false;
        switch (m_controller.getActionMode()) {

            case 0:  // no action
                // The logged message differs only in whether the controller reports the shift key
                // as held.
                if (m_controller.getShiftKeyDown()) {
                    DebugOutput.println
                    ("Cannot drag in " +
                            m_controller.getActionMode()
                            + " mode, shift key is down");
                } else {
                    DebugOutput.println
                    ("don't expect a mouseDragged event in " +
                            m_controller.getActionMode()
                            + " mode");
                }
                break;

            case 1:  // the zoom tool
                // The repaint region reaches 1 pixel below the drag minimums and 2 beyond the
                // maximums, so the edge of the rubber band is redrawn as well.
                m_controller.adjustDragRectangle(i_evX, i_evY);
                // repaint the rubber band region
                m_dp.repaint(m_controller.m_i_window_drag_min_x - 1
                        ,m_controller.m_i_window_drag_min_y - 1
                        ,m_controller.m_i_window_drag_max_x + 2
                        ,m_controller.m_i_window_drag_max_y + 2
                );
                b_handled = true;
                break;

        }
        return b_handled;
    }

    public boolean mouseMoved(MouseEvent ev) {
        // NB: this event is sometimes resent even if the pointer has not moved
        int i_evX = ev.getX();
        int i_evY = ev.getY();

        // A repeated event at the stored point returns at once. For example, two events at (40,25)
        // in a row leave the state untouched on the second.
        if (m_controller.getLastX() == i_evX &&
            m_controller.getLastY() == i_evY) {
            return true;
        }

        // convert mouse coordinates to f_x f_y logical display
        // coordinates

        float f_x = ((float) i_evX) / m_dp.getZoom();
        // Same pixel-to-logical conversion as the click handler: x = 90 at zoom 1.5 gives 60.0.
        float f_y = ((float) i_evY) / m_dp.getZoom();

        // The stored position stays in screen pixels, matching what the press and release handlers
        // record.
        m_controller.setLastX(i_evX);
        m_controller.setLastY(i_evY);

        int i_x = (int) f_x;
        int i_y = (int) f_y;

        return true;
    }

}
