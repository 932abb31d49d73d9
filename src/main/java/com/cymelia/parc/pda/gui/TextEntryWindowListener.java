/*
 * Gives the TextEntry's text pane keyboard focus whenever its window is activated, and does
 * nothing on closing.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TextEntryWindowListener extends WindowAdapter
{
    private TextEntry m_textEntry;
    
    public TextEntryWindowListener( TextEntry textEntry )
    {
	super();
	m_textEntry = textEntry;
    }

    public void windowClosing( WindowEvent e )
    {	
    }
    
    public void windowActivated( WindowEvent e )
    {
	// Checks the event ID so that only true activation events move focus.
	if( e.getID() == WindowEvent.WINDOW_ACTIVATED )
	{
	    // set the focus to the textpane.
	    m_textEntry.m_textPane.requestFocus();
	}
    }
}
