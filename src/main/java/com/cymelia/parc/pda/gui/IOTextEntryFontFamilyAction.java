package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Font family action that also writes the family into m_defaultStyle when there is no selection.
 */
class IOTextEntryFontFamilyAction extends StyledEditorKit.FontFamilyAction {
    private Style m_defaultStyle;
    private String m_str_family;

    /**
     * Creates a new IOTextEntryFontFamilyAction.
     * @param nm the name for the action
     * @param family the font family to set
     * @param defaultStyle the top Style object of the document
     */
    public IOTextEntryFontFamilyAction(
            String  nm,
            String family,
            Style defaultStyle) {
        super(nm,family);
        // Kept here because the superclass's copy of the family is not used by this class.
        m_str_family = family;
        m_defaultStyle = defaultStyle;
    }

    /**
     * Sets the font family attribute.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        // Applies the family to the selection, or to the input attributes at the caret.
        super.actionPerformed(e);
        JEditorPane editor = getEditor(e);
        if (editor == null) return;
        // With a selection, only that text changes. The default style is updated only when the
        // caret is collapsed.
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        StyleConstants.setFontFamily(m_defaultStyle, m_str_family); 
    }
    
}
