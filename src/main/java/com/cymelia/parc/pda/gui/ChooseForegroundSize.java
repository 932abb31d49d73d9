/*
 * Editor action that prompts for a point size and applies it to the character and paragraph
 * attributes at the selection. With only a caret, the size also goes into the shared default style
 * for later typing.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class ChooseForegroundSize extends StyledEditorKit.StyledTextAction
	{
    public ChooseForegroundSize(String str_name, Style defaultStyle)
    	{
        super(str_name);
        m_defaultStyle = defaultStyle;
    	}

    public void actionPerformed(ActionEvent e)
    	{
        JEditorPane editor = getEditor(e);
        if (editor == null) return;
        
        // The loop repeats only after input that is not a number, for example "12x", which shows
        // the exception and asks again; a null from Cancel or ESC exits.
        while (true) // until error is cleared or Cancel or ESC pressed
        	{
			String str_size = JOptionPane.showInputDialog("Size");
			if (str_size == null) return;
			int i_size;
			try
				{
				i_size = Integer.valueOf(str_size).intValue();
				}
			catch (NumberFormatException ex)
				{
				JOptionPane.showMessageDialog(null, ex, "NumberFormatException",  JOptionPane.INFORMATION_MESSAGE);
				continue;
				}
			// Zero or a negative size ends the action with nothing changed, whereas text that is
			// not a number gets a new prompt.
			if (i_size <= 0)
				return;
            MutableAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setFontSize(attr, i_size);
            setCharacterAttributes(editor, attr, false);
            // Unlike ChooseForegroundAction, the paragraph size is set even when text is selected.
            setParagraphAttributes(editor, attr, false);
            	
            if ( (editor != null) && 
            		(editor.getSelectionStart() == editor.getSelectionEnd()) ) // only a caret, no selection
            	{
            	// affect insertion point size for subsequent typing
            	StyleConstants.setFontSize(m_defaultStyle, i_size);
            	}
            // One valid size is applied once and then ends the loop.
            break;
        	}
    	}
	    
	private Style m_defaultStyle;
	}
