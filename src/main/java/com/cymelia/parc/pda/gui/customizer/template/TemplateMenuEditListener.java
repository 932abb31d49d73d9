/*
 * Routes Edit menu commands to the controller: "Duplicate" duplicates the selected items and "Cut"
 * cuts the selection, while other commands do nothing.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * Listens to the "Edit" menu items
 */

public class TemplateMenuEditListener implements ActionListener {

    TemplateController m_controller;

    public TemplateMenuEditListener(TemplateController controller) {
        m_controller = controller;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();

        // This branch has no return, but the command cannot also equal "Cut", so falling through
        // has no effect.
        if (str_cmd.equals("Duplicate")) {
            m_controller.duplicateSelectedItems();
        }

        if (str_cmd.equals("Cut")) {
            m_controller.cutSelection();
            return;
        }
    }
}
