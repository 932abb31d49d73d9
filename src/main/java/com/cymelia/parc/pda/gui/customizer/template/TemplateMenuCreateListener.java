package com.cymelia.parc.pda.gui.customizer.template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * Listens to the "Create" menu items
 */

public class TemplateMenuCreateListener implements ActionListener {

    /**
     * Static, so every new instance replaces the controller seen by all instances.
     */
    public static TemplateController m_controller;

    public TemplateMenuCreateListener(TemplateController controller) {
        m_controller = controller;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {
        // Reads the command but acts on none of them.
        String str_cmd = ev.getActionCommand();
    }

}
