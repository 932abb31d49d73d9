/*
 * Cancel action for a TextEntry: it hides the entry and sets m_b_okOrCancel to false, marking it
 * as cancelled rather than confirmed.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelCloseAction extends AbstractAction 
	{
    public CancelCloseAction(TextEntry textEntry)
    	{
        m_textEntry = textEntry;
    	}
    
    public void actionPerformed(ActionEvent e)
    	{
        m_textEntry.setVisible(false);
        m_textEntry.m_b_okOrCancel = false;
    	}
    
    TextEntry m_textEntry;
	}
