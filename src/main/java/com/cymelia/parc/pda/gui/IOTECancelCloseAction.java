/*
 * Cancel action for an InvisibleOverlayTextEntry: it erases the entry's pink rectangle, hides the
 * entry, marks it cancelled and then tells the recipient with false.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class IOTECancelCloseAction extends AbstractAction 
	{
    public IOTECancelCloseAction(InvisibleOverlayTextEntry textEntry, 
    		ITextEntryRecipient text_entry_recipient)
    	{
        m_textEntry = textEntry;
        m_text_entry_recipient = text_entry_recipient;
    	}
    
    public void actionPerformed(ActionEvent e)
    	{
    	m_textEntry.erasePinkRectangle();
        m_textEntry.setVisible(false);
        m_textEntry.m_b_okOrCancel = false;
        // The recipient is told last, after the entry is hidden and flagged, so it sees the
        // cancelled state.
        m_text_entry_recipient.textEntryCompleted(m_textEntry, false);
    	}
    
    InvisibleOverlayTextEntry m_textEntry;
    ITextEntryRecipient m_text_entry_recipient;
	}
