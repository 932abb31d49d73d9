/*
 * Confirms an InvisibleOverlayTextEntry: clears its pink rectangle, hides it, marks the outcome as
 * OK and then tells the recipient, passing true.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class IOTEOKCloseAction extends AbstractAction {
    InvisibleOverlayTextEntry m_textEntry;
    ITextEntryRecipient m_text_entry_recipient;
    
    public IOTEOKCloseAction(
            InvisibleOverlayTextEntry textEntry,
            ITextEntryRecipient text_entry_recipient) {
        m_textEntry = textEntry;
        m_text_entry_recipient = text_entry_recipient;
    }
    
    public void actionPerformed(ActionEvent e) {
        m_textEntry.erasePinkRectangle();
        m_textEntry.setVisible(false);
        // The flag is set before the callback so that textEntryCompleted already sees the OK
        // outcome on the entry it receives.
        m_textEntry.m_b_okOrCancel = true;
        DebugOutput.println(
                "calling m_text_entry_recipient.textEntryCompleted(m_textEntry, true)");
        m_text_entry_recipient.textEntryCompleted(m_textEntry, true);
        
    }
}
