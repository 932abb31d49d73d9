package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * Style action that asks for a font size. With no selection, the size is also written into
 * m_defaultStyle.
 */
class IOTEChooseForegroundSize extends StyledEditorKit.StyledTextAction{
    private Style m_defaultStyle;

    /**
     * Creates a new IOTEChooseForegroundSize.
     * @param str_name the name for the action
     * @param defaultStyle the top Style object of the document
     */
    public IOTEChooseForegroundSize(String str_name, Style defaultStyle) {
        super(str_name);
        m_defaultStyle = defaultStyle;        
    }

    /**
     * Asks the user for a font size and applies it.
     * @param e the event that is passed to the StyledEditorKit
     */
    public void actionPerformed(ActionEvent e) {
        final JEditorPane editor = getEditor(e);
        if (editor == null) return;
        String str_size = null;
        int i_size;
        // Asks again after an entry that cannot be parsed. Cancelling the dialog ends the action
        // with nothing changed.
        do {
            str_size = JOptionPane.showInputDialog("Size");
            if (str_size == null) {
                return;
            }
            try{
                // Integer.valueOf accepts no surrounding spaces or decimals, so " 12" and "12.5"
                // both lead to the error message and a new prompt.
                i_size = Integer.valueOf(str_size).intValue();
            }catch(NumberFormatException ex){
                JOptionPane.showMessageDialog(
                        null, ex,
                        "NumberFormatException",
                        JOptionPane.INFORMATION_MESSAGE);
                continue;
            }
            // A size of zero or less ends the action silently, without asking again.
            if (i_size <= 0) return;
            else break;
        } while (true);
        
        MutableAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setFontSize(attr, i_size);
        setCharacterAttributes(editor, attr, false);
        setParagraphAttributes(editor, attr, false);
        if (editor == null) return;
        
        if (editor.getSelectionStart() != editor.getSelectionEnd()) {
            return; // we don't change the defaults
        }
        StyleConstants.setFontSize(m_defaultStyle, i_size);
        
    }
    
}
