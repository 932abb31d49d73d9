package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Foreground action that also writes its fixed color into m_defaultStyle when there is no
 * selection.
 */
class IOTextEntryForegroundAction extends StyledEditorKit.ForegroundAction {
    private Style m_defaultStyle;
    private Color m_color;
    
    /**
     * Creates a new IOTextEntryForegroundAction.
     * @param nm the name for the action
     * @param fg the foreground color to set
     * @param defaultStyle the top Style object of the document
     */
    public IOTextEntryForegroundAction(
            String    nm,
            Color     fg, 
            Style defaultStyle) {
        super(nm,fg);
        m_defaultStyle = defaultStyle;
        // Kept here so the same color can be written into the default style after the superclass
        // runs.
        m_color = fg;
    }
    
    /**
     * Sets the foreground color attribute.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        // Colors the selection, or sets the input attributes at the caret.
        super.actionPerformed(e);
        JEditorPane editor = getEditor(e);
        
        if (editor == null) return;
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        StyleConstants.setForeground(m_defaultStyle, m_color);
    }
    
}
