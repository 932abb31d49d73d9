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

/**
 * Style action that lets the user pick a text color. With no selection, the chosen color is also
 * written into m_defaultStyle.
 */
class IOTEChooseForegroundAction extends StyledEditorKit.StyledTextAction {
    private Style m_defaultStyle;

    /**
     * Creates a new IOTEChooseForegroundAction.
     * @param str_name the name for the action
     * @param defaultStyle the top Style object of the document
     */
    public IOTEChooseForegroundAction(String str_name, Style defaultStyle) {
        super(str_name);
        m_defaultStyle = defaultStyle;
    }

    /**
     * Lets the user pick a foreground color and applies it.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        JEditorPane editor = getEditor(e);
        if (editor == null) {
            return;
        }
        // The dialog opens on black. It returns null when the user cancels, and that ends the
        // action with nothing changed.
        Color newColor = JColorChooser.showDialog(
                editor,
                "Select Color", Color.black);
        if (newColor == null) {
            return;
        }
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setForeground(attr, newColor);
        // Passing false merges the color into the existing attributes instead of replacing them,
        // so the font, size and other settings stay.
        setCharacterAttributes(editor, attr, false);
        if (editor.getSelectionStart() == editor.getSelectionEnd()) {
            setParagraphAttributes(editor, attr, false);
        }
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        StyleConstants.setForeground(m_defaultStyle, newColor);
    }
    
}
