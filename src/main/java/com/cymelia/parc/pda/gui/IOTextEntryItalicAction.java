package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Italic toggle that, with no selection, also flips italic in m_defaultStyle.
 */
class IOTextEntryItalicAction extends StyledEditorKit.ItalicAction {
    private Style m_defaultStyle;

    /**
     * Creates a new IOTextEntryItalicAction.
     * @param defaultStyle the top Style object of the document
     */
    public IOTextEntryItalicAction(Style defaultStyle) {
        m_defaultStyle = defaultStyle;
    }

    /**
     * Toggles the italic attribute.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        JEditorPane editor = getEditor(e);
        if (editor == null) return;
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        boolean b_italic = ! StyleConstants.isItalic(m_defaultStyle);
        StyleConstants.setItalic(m_defaultStyle, b_italic);
    }
    
}
