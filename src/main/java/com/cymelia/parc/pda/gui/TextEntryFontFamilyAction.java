/*
 * Font family action that applies its family through the standard StyledEditorKit behaviour. When
 * nothing is selected, it also writes the same family, kept in m_str_family, into the shared
 * default style passed to the constructor, so that style's default follows the menu choice.
 */
package com.cymelia.parc.pda.gui;

import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

class TextEntryFontFamilyAction extends StyledEditorKit.FontFamilyAction {

  // nm is the name of the action
  // family is the family of the font
  public TextEntryFontFamilyAction(String nm, String family, Style defaultStyle) {

    super(nm, family);
    m_str_family = family;
    m_defaultStyle = defaultStyle;
  }


  public void actionPerformed(ActionEvent e) {

    super.actionPerformed(e);

    JEditorPane editor = getEditor(e);
    if ((editor != null) &&
        (editor.getSelectionStart() == editor.getSelectionEnd())) {

      StyleConstants.setFontFamily(m_defaultStyle, m_str_family);
    }
  }

  private String m_str_family;
  private Style m_defaultStyle;
}
