/*
 * Bold toggle that runs the standard StyledEditorKit bold action first. When the selection is
 * empty, it then flips the bold flag of the shared default style it was given, based on that
 * style's own current value.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class TextEntryBoldAction extends StyledEditorKit.BoldAction {

  public TextEntryBoldAction(Style defaultStyle) { m_defaultStyle = defaultStyle; }

  public void actionPerformed(ActionEvent e) {

    super.actionPerformed(e);
    JEditorPane editor = getEditor(e);
    if ((editor != null) &&
        (editor.getSelectionStart() == editor.getSelectionEnd())) {

      boolean b_bold = !StyleConstants.isBold(m_defaultStyle);
      StyleConstants.setBold(m_defaultStyle, b_bold);
    }
  }

  private Style m_defaultStyle;
}
