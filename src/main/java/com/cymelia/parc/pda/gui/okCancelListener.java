/*
 * Hides the TextEntry on an Ok or Cancel command and records the choice in m_b_okOrCancel: true
 * for Ok, false for Cancel.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class okCancelListener implements ActionListener
{
    private TextEntry m_textEntry;
    
    public okCancelListener( TextEntry tentry )
    {
	m_textEntry = tentry;
    }
    
    public void actionPerformed( ActionEvent ev )
    {
	String str_cmd = ev.getActionCommand();
	if( str_cmd.equals("Ok") )
	{
	    m_textEntry.setVisible( false );
	    m_textEntry.m_b_okOrCancel = true;
	    return;
	}

	// Commands other than these two fall through and change nothing.
	if( str_cmd.equals("Cancel") )
	{
	    m_textEntry.setVisible( false );
	    m_textEntry.m_b_okOrCancel = false;
	    return;
	}
    }

}
