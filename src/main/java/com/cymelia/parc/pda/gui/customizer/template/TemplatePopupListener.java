package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * Listens to Cut and Duplicate popup menu items
 */

public class TemplatePopupListener implements ActionListener {

    TemplateController m_controller;
    public int m_x; // x loc to paste Cut or dup'd items
    public int m_y; // y loc to paste Cut or dup'd items

    public TemplatePopupListener(TemplateController controller) {
        super();
        m_controller = controller;
    }

    /**
     * Stores the point that later Cut or Duplicate items can paste at, and logs it.
     */
    public void setLoc(int x, int y) {
        m_x = x;
        m_y = y;
        DebugOutput.println(
            "setting Popup Listener loc to (" + m_x + ", " + m_y + ")");
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();

        // Cut and Duplicate act on the controller's current selection.
        if (str_cmd.equals("Cut")) {
            m_controller.cutSelection();
            return;
        }

        if (str_cmd.equals("Duplicate")) {
            m_controller.duplicateSelectedItems();
            return;
        }
    }
}
