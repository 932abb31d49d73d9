package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Bold toggle that, with no selection, also flips bold in m_defaultStyle.
 */
class IOTextEntryBoldAction extends StyledEditorKit.BoldAction {
    private Style m_defaultStyle;

    /**
     * Creates a new IOTextEntryBoldAction.
     * @param defaultStyle the top Style object of the document
     */
    public IOTextEntryBoldAction(Style defaultStyle) {
        m_defaultStyle = defaultStyle;
    }

    /**
     * Toggles the bold attribute.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        // The superclass toggles bold on the selection, or on the input attributes at the caret.
        super.actionPerformed(e);
        JEditorPane editor = getEditor(e);
        if (editor == null) return;
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        // The new value comes from m_defaultStyle's own bold flag, not from the text at the caret.
        boolean b_bold = ! StyleConstants.isBold(m_defaultStyle);
        StyleConstants.setBold(m_defaultStyle, b_bold); 
    }
    
}
