package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Font size action that, with no selection, also sets the size in m_defaultStyle.
 */
class IOTextEntryFontSizeAction extends StyledEditorKit.FontSizeAction {
    private Style m_defaultStyle;
    private int m_i_size;

    /**
     * Creates a new IOTextEntryFontSizeAction.
     * @param nm the name of the action
     * @param size the font size
     * @param defaultStyle the top Style object of the document
     */
    public IOTextEntryFontSizeAction(String nm, int size, Style defaultStyle) {
        super(nm, size);
        m_i_size = size;
        m_defaultStyle = defaultStyle;
    }

    /**
     * Sets the font size.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        JEditorPane editor = getEditor(e);
        if (editor == null) return;
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        StyleConstants.setFontSize(m_defaultStyle, m_i_size);
    }
    
}
