/*
 * Editor action that asks for a colour and applies it as the foreground of the selection. With
 * only a caret, it also colours the current paragraph and the shared default style that later
 * typing uses.
 */
package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class ChooseForegroundAction extends StyledEditorKit.StyledTextAction
	{
    public ChooseForegroundAction(String str_name, Style defaultStyle)
    	{
        super(str_name);
        m_defaultStyle = defaultStyle;
    	}
    
    public void actionPerformed(ActionEvent e)
    	{
        JEditorPane editor = getEditor(e);
        if (editor == null)
            return;

        // A cancelled chooser returns null and nothing changes; the chooser always opens on black,
        // not on the current colour.
        Color newColor = JColorChooser.showDialog(editor, "Select Color", Color.black);
        if (newColor == null)
            return;
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setForeground(attr, newColor);
        setCharacterAttributes(editor, attr, false);
        // The paragraph is recoloured only when there is no selection, so a selected range keeps
        // its paragraph attributes.
        if (editor.getSelectionStart() == editor.getSelectionEnd())
            setParagraphAttributes(editor, attr, false);
        
        if (editor.getSelectionStart() != editor.getSelectionEnd()) // only a selection was recolored; leave the insertion point color alone
            return;
        else
        	{
        	// affect insertion point color for subsequent typing
        	StyleConstants.setForeground(m_defaultStyle, newColor);
        	}	
    	}

	private Style m_defaultStyle;
	}
