package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Underline toggle that, with no selection, also flips underline in m_defaultStyle.
 */
class IOTextEntryUnderlineAction extends StyledEditorKit.UnderlineAction {
    private Style m_defaultStyle;

    /**
     * Creates a new IOTextEntryUnderlineAction.
     * @param defaultStyle the top Style object of the document
     */
    public IOTextEntryUnderlineAction(Style defaultStyle) {
        m_defaultStyle = defaultStyle;
    }

    /**
     * Toggles the underline attribute.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        // The superclass toggles underline on the selection, or on the input attributes at the
        // caret.
        super.actionPerformed(e);
        JEditorPane editor = getEditor(e);
        
        if (editor == null) return;
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        // The new value comes from m_defaultStyle's own underline flag, not from the text at the
        // caret.
        boolean b_underline = ! StyleConstants.isUnderline(m_defaultStyle);
        StyleConstants.setUnderline(m_defaultStyle, b_underline); 
    }
    
}
