/*
 * Hides an InvisibleOverlayTextEntry on "Ok" or "Cancel" and records which one through
 * m_b_okOrCancel; it notifies no recipient and erases nothing.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IOTEokCancelListener implements ActionListener {
    private InvisibleOverlayTextEntry m_textEntry;

    public IOTEokCancelListener(InvisibleOverlayTextEntry tentry) {
        m_textEntry = tentry;
    }

    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();
        // Commands are matched exactly and case-sensitively; any other command leaves the entry
        // untouched.
        if (str_cmd.equals("Ok")) {
            m_textEntry.setVisible(false);
            m_textEntry.m_b_okOrCancel = true;
            return;
        }
        if (str_cmd.equals("Cancel")) {
            m_textEntry.setVisible(false);
            m_textEntry.m_b_okOrCancel = false;
            return;
        }
    }
}
