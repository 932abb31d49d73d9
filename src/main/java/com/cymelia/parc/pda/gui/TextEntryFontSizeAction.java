package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * This is the listener that is triggered when the user
 * hits a ``change font size'' event within the TextPane.
 * Note that this won't necessarily change the font size of any text
 * if there is a selection.  Note also that if the default style
 * is changed, newly inserted text will have the same font size.
 */
class TextEntryFontSizeAction extends StyledEditorKit.FontSizeAction
{
    private Style m_defaultStyle;
    private int m_i_size;
    
    public TextEntryFontSizeAction( String nm, int size, Style defaultStyle )
    {
	super( nm, size );
	m_i_size = size;
	m_defaultStyle = defaultStyle;
    }

    public void actionPerformed(ActionEvent e)
    {
	// The inherited action applies the size to the selection, or to the input attributes when
	// nothing is selected; the default style is only updated afterwards.
	super.actionPerformed( e );
	JEditorPane editor = getEditor( e );
	if( editor != null )
	{
	    // The action only needs to be done to the defaultStyle if there's
	    // no current selection
	    if( editor.getSelectionStart() == editor.getSelectionEnd() )
	    {
		// This changes the passed-in Style object itself, so every holder of the same Style sees
		// the new size.
		StyleConstants.setFontSize( m_defaultStyle, m_i_size );
	    }
	}
    }
}
