/*
 * Passes the File menu's "Load Script" command, together with its event, to the interaction pane's
 * FileLoadScript; other commands are ignored.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * Listens to the "File" menu
 */

public class TemplateMenuFileListener implements ActionListener {

    /**
     * Supplied at construction; this is the only object the listener acts on.
     */
    private InteractionPane m_interactionPane;

    public TemplateMenuFileListener(InteractionPane interactionPane) {
        super();
        m_interactionPane = interactionPane;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();

        if (str_cmd.equals("Load Script")) {
            m_interactionPane.FileLoadScript(ev);
            return;
        }
    }

}
