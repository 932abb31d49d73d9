package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * This is the listener that is triggered when the user
 * hits a ``change font color'' event within the TextPane.
 * Note that this won't necessarily change the font color of any text
 * if there is a selection.  Note also that if the default style
 * is changed, newly inserted text will have the same font color.
 */
class TextEntryForegroundAction extends StyledEditorKit.ForegroundAction
{
    private Style m_defaultStyle;
    private Color m_color;
    
    public TextEntryForegroundAction( String nm, java.awt.Color fg, Style defaultStyle )
    {
	super( nm, fg );
	m_defaultStyle = defaultStyle;
	m_color = fg;
    }

    public void actionPerformed(ActionEvent e)
    {
	// The inherited action colours the selection, or sets the input attributes when nothing is
	// selected; the default style follows only in the no-selection case.
	super.actionPerformed( e );
	JEditorPane editor = getEditor( e );
	if( editor != null )
	{
	    // The action only needs to be done to the defaultStyle if there's
	    // no current selection
	    if( editor.getSelectionStart() == editor.getSelectionEnd() )
	    {
		// This changes the passed-in Style object itself, so every holder of the same Style sees
		// the new colour.
		StyleConstants.setForeground( m_defaultStyle, m_color );
	    }
	}
    }
}
