/*
 * Forwards the File menu's Load Script command, together with its event, to the interaction pane;
 * every other command is ignored.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AorMenuFileListener implements ActionListener {

	private InteractionPane m_interactionPane;
	
    public AorMenuFileListener(InteractionPane interactionPane) {
	m_interactionPane = interactionPane;
    }
	
    public void actionPerformed(ActionEvent ev) {
	// getActionCommand() returns the Menu item type.
	String str_cmd = ev.getActionCommand();
	if (str_cmd.equals("Load Script")) {
	    m_interactionPane.FileLoadScript(ev);
	    return;
	}
	
	
    } // end actionPerformed
}
