/*
 * Applies the Options menu's check-box items by passing each item's selected state to the matching
 * interaction pane setter. "Inspect selections" goes to the pane's display panel instead, and
 * other commands are ignored.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 *
 * Listens to the "Options" menu
 */

public class TemplateMenuOptionsListener implements ActionListener {

    private InteractionPane m_interactionPane;
    TemplateController m_controller;
    boolean b_checked;

    public TemplateMenuOptionsListener(TemplateController controller) {
        super();
        m_controller = controller;
        // The pane is taken from the controller once, at construction.
        m_interactionPane = m_controller.getInteractionPane();
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();

        // Every event source must be a JCheckBoxMenuItem, or the cast throws before any command is
        // checked. Swing toggles the item before firing, so isSelected gives the new state.
        boolean b_checked = ((JCheckBoxMenuItem) ev.getSource()).isSelected();

        if (str_cmd.equals("SysIO to shell")) {
            m_interactionPane.sysIOtoConsole(b_checked);
            return;
        }

        if (str_cmd.equals("toStringVars")) {
            m_interactionPane.toStringVars(b_checked);
            return;
        }

        if (str_cmd.equals("SaveVars")) {
            m_interactionPane.saveShellVars(b_checked);
            return;
        }

        if (str_cmd.equals("view() persistent")) {
            m_interactionPane.viewPersist(b_checked);
            return;
        }

        if (str_cmd.equals("Inspect selections")) {
            m_interactionPane.getDisplayPanel().setInspectingSelections
                (b_checked);
            return;
        }
    }

}
