package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * This is the listener that is triggered when the user
 * hits a ``toggle underline'' event within the TextPane.
 * Note that this won't necessarily change the underlineness of any text
 * if there is a selection.  Note also that if the default style
 * is changed, newly inserted text will have the same underlineness.
 */
class TextEntryUnderlineAction extends StyledEditorKit.UnderlineAction
{
    private Style m_defaultStyle;
    
    public TextEntryUnderlineAction( Style defaultStyle )
    {
	super();
	m_defaultStyle = defaultStyle;
    }

    public void actionPerformed(ActionEvent e)
    {
	// The inherited action toggles underline from the editor's own attributes before the default
	// style is considered.
	super.actionPerformed( e );
	JEditorPane editor = getEditor( e );
	if( editor != null )
	{
	    // The action only needs to be done to the defaultStyle if there's
	    // no current selection
	    if( editor.getSelectionStart() == editor.getSelectionEnd() )
	    {
		// toggle the underline-ness of the default style
		boolean b_underline = !StyleConstants.isUnderline( m_defaultStyle );
		// The toggle reads the default style's own flag, not the editor's attributes, so the two
		// stay in step only if they started equal.
		StyleConstants.setUnderline( m_defaultStyle, b_underline );
	    }
	}
    }    
}
