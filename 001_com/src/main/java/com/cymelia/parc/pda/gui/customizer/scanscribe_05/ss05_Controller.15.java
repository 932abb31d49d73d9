package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;

import java.awt.event.KeyEvent;

/**
 * Controller for the scanscribe_05 customizer. As the text-entry recipient it shows the overlay
 * text pane and receives the result when entry completes.
 */
public class ss05_Controller extends com.cymelia.parc.pda.gui.Controller implements com.cymelia.parc.pda.gui.ITextEntryRecipient {

  public InteractionPane m_interaction_pane;
  public DisplayPanel m_display_panel;
  public com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Customizer m_customizer;

  public boolean m_b_structure_run_p = false;

  public transient InvisibleOverlayTextEntry m_textEntry = null;
  public boolean m_b_auto_font_size_mode = true;

  public int m_i_text_entry_condition; // 0 == editing/replacing text content of an existing TextStringBitmapObject (m_tsbo_for_text_edit)
                                       // 1 == entering new text
                                       // 2 == text entered over a bitmap object, a pen stroke or a set of selected objects

  public TextStringBitmapObject m_tsbo_for_text_edit; // may be null if not editing
  RufConcreteObject m_rco_for_text_edit;
  DList m_dl_selections_for_text_edit;
  public String m_text_entry_font_family;
  public String m_str_text_entry_font_color;
  public int m_current_text_entry_font_size;

  public boolean m_b_just_resetting_toolbar = false;

  /* support for virtual keyboard */
  public boolean m_b_use_virtual_keyboard = false;

  // --------------------------------------------------------
  public void editOrInsertText (char c_initialChar) {
    // Get context of that which is about to be edited/entered - is it just that there's no selection, just a bare text-entry start command?
    // Or is it, say a TextStringBitmapObject selected, the only selected thing, for which we're about to replace the text via entry of new?
    // Or is it, say, 5 ink objects selected?
    DList dl_selections = getSelectedObjects();
    if (dl_selections.size() == 1) {
      Object obj = dl_selections.at(0);
      if (obj instanceof TextStringBitmapObject) {
        TextStringBitmapObject tsbo = (TextStringBitmapObject)obj;
        m_tsbo_for_text_edit = tsbo;
        m_i_text_entry_condition = 0; // indicate that a text replacement of a TextStringBitmapObject is what will be occurring at completion time
        // Setup a text-entry display and example attributes, and wait for parsing at the end
        InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
        // update document as well, for initial text contents
        AttributedText at = tsbo.getAttributedText();
        iote.setStyledDocument(iote.makeDefaultStyledDocument(at, c_initialChar)); // styled, starting from the existing text
        m_current_text_entry_font_size = tsbo.getAttributedText().getDefaultFontSize();   
        // Bitmap coordinates are in document units and are scaled by zoom into window pixels: x
        // 100 at zoom 1.5 gives 150.
        iote.setLocation((int)(tsbo.getBitmap().getX() * m_display_panel.getZoom()), 
                         (int)(tsbo.getBitmap().getY() * m_display_panel.getZoom()),
                         m_display_panel.getZoom());
        // Stored font sizes are unzoomed; the pane shows them scaled, so size 12 at zoom 2 is
        // drawn at 24.
        iote.adjustFontSizeOfExistingText ((int)(m_current_text_entry_font_size * m_display_panel.getZoom())); // any existing text is also sized
        iote.setFontFamily(tsbo.getAttributedText().getDefaultFontFamily());
        iote.setFontColor(new java.awt.Color(tsbo.getAttributedText().getDefaultFontColor()));
        // The caret goes after the existing text, plus one for a typed initial character: "abc"
        // with 'd' typed puts it at 4.
        int i_textLength = at.m_str_chars.length();
        if (c_initialChar != KeyEvent.CHAR_UNDEFINED) {
          i_textLength += 1;
        }
        iote.setCaretPosition (i_textLength);
        // This flag is true only between here and the reset below, while the toolbar boxes are set
        // from the edited object's own attributes.
        m_b_just_resetting_toolbar = true;
        m_customizer.m_box_toolbar_Font_family.setSelectedItem (tsbo.getAttributedText().getDefaultFontFamily());
        Integer fjd = new Integer (tsbo.getAttributedText().getDefaultFontSize());
        setFontSizeSelectedItem (fjd.toString());
        String str_temp_font_color = ColorUtils.getStringForRGBColor (tsbo.getAttributedText().getDefaultFontColor());
        m_customizer.m_box_toolbar_Font_color.setSelectedItem (str_temp_font_color);
        m_b_just_resetting_toolbar = false;
        // Remove the TSBO from the display while it is being edited
        getInteractionPane().removeDisplayObject(tsbo);
        iote.setupSize(m_display_panel.getZoom());
        iote.setVisible(true);
        iote.showPinkRectangle();
        com.cymelia.parc.pda.util.Util.requestFocusDeferred (iote);
        // need to show the button on the toolbar for text entry submission
        m_interaction_pane.getToolbar().add (m_customizer.m_button_toolbar_enterText);
        m_interaction_pane.getToolbar().revalidate();
        m_interaction_pane.repaint();
        // bring up virtual keyboard, if in that mode
        if (m_b_use_virtual_keyboard) {
          // place the keyboard just below the text entry pane
          bringUpVirtualKeyboard ((int)(iote.getX()), (int)(iote.getY() + iote.getHeight() + 10));
        }
        return;
      } else if (obj instanceof BitmapObject) {
        BitmapObject bo = (BitmapObject)obj;
        m_rco_for_text_edit = bo;
        // Completion should work from m_rco_for_text_edit alone, not from a leftover
        // multi-selection list.
        m_dl_selections_for_text_edit = null; // just in case
        m_i_text_entry_condition = 2; // indicate that a conversion from a BitmapObject to TextStringBitmapObject/Group of is what will be occurring at completion time
        // Setup a text-entry display and example attributes, and wait for parsing at the end
        InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
        int font_size;
        // Auto mode sizes text to the object's bounding-box height, truncated: 18.7 becomes 18.
        // That size replaces the current size only through the adjustment below.
        if (m_b_auto_font_size_mode) {
          font_size = (int) bo.getBoundingBox().getHeight();
        } else {
          font_size = m_current_text_entry_font_size;
        }
        iote.setLocation((int)(bo.getBoundingBoxUpperLeftX() * m_display_panel.getZoom()), (int)(bo.getBoundingBoxUpperLeftY() * m_display_panel.getZoom()),m_display_panel.getZoom());
        iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar, (int)(m_current_text_entry_font_size * m_display_panel.getZoom())));
        if (c_initialChar != KeyEvent.CHAR_UNDEFINED) {
          iote.setCaretPosition (1);
        }
        iote.setFontFamily(m_text_entry_font_family);
        iote.setFontColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
        iote.adjustFontSizeOfExistingText ((int)(font_size * m_display_panel.getZoom())); // any existing text is also sized
        iote.setupSize(m_display_panel.getZoom());
        iote.setVisible(true);
        iote.showPinkRectangle();
        com.cymelia.parc.pda.util.Util.requestFocusDeferred (iote);
        // need to show the button on the toolbar for text entry submission
        setToolbarPropertiesForSelectedItems();
        m_interaction_pane.getToolbar().add (m_customizer.m_button_toolbar_enterText);
        m_interaction_pane.getToolbar().revalidate();
        m_interaction_pane.repaint();
        return;
      } else if (obj instanceof PenStroke) {
        m_rco_for_text_edit = (RufConcreteObject)obj;
        m_i_text_entry_condition = 2; // indicate that a conversion from a PenStroke to TextStringBitmapObject/Group of is what will be occurring at completion time
        // Setup a text-entry display and example attributes, and wait for parsing at the end
        InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
        // The pen location is used as given, without zoom scaling. The pane starts 4 pixels left
        // of it and one font size above it: last point (200, 300) with size 20 gives (196, 280).
        iote.setLocation(getLastX() - 4, getLastY() - m_current_text_entry_font_size, m_display_panel.getZoom()); // start slightly left of the last pen location
        iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar, (int)(m_current_text_entry_font_size * m_display_panel.getZoom())));
        if (c_initialChar != KeyEvent.CHAR_UNDEFINED) {
          iote.setCaretPosition (1);
        }        iote.setFontFamily(m_text_entry_font_family);
        iote.setFontColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
        iote.adjustFontSizeOfExistingText ((int)(m_current_text_entry_font_size * m_display_panel.getZoom())); // any existing text is also sized
        iote.setupSize(m_display_panel.getZoom());
        iote.setVisible(true);
        iote.showPinkRectangle();
        com.cymelia.parc.pda.util.Util.requestFocusDeferred (iote);
        // need to show the button on the toolbar for text entry submission
        m_interaction_pane.getToolbar().add (m_customizer.m_button_toolbar_enterText);
        m_interaction_pane.getToolbar().revalidate();
        m_interaction_pane.repaint();
        return;
      } else { // a type of object not recognized - treat it as entry of new text
        com.cymelia.parc.pda.util.DebugOutput.println ("editOrInsertText doesn't recognize type of object " + obj.toString() + ", will just enter new text as usual");
        m_i_text_entry_condition = 1; // indicate that this will be a new text object
        // Setup a text-entry display and example attributes, and wait for parsing at the end
        InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
        iote.setLocation(getLastX() - 4, getLastY() - m_current_text_entry_font_size, m_display_panel.getZoom()); // start slightly left of the last pen location
        iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar, (int)(m_current_text_entry_font_size * m_display_panel.getZoom())));
        if (c_initialChar != KeyEvent.CHAR_UNDEFINED) {
          iote.setCaretPosition (1);
        }
        iote.setFontFamily(m_text_entry_font_family);
        iote.setFontColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
        iote.adjustFontSizeOfExistingText ((int)(m_current_text_entry_font_size * m_display_panel.getZoom())); // any existing text is also sized
        iote.setupSize(m_display_panel.getZoom());
        iote.setVisible(true);
        iote.showPinkRectangle();
        com.cymelia.parc.pda.util.Util.requestFocusDeferred (iote);
        // need to show the button on the toolbar for text entry submission
        m_interaction_pane.getToolbar().add (m_customizer.m_button_toolbar_enterText);
        m_interaction_pane.getToolbar().revalidate();
        m_interaction_pane.repaint();
        return;
      }
    } else if (dl_selections.size() == 0) { // no selection - enter new text at the last pen location
      m_i_text_entry_condition = 1; // indicate that this will be a new text object
      // Setup a text-entry display and example attributes, and wait for parsing at the end
      InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
      iote.setLocation(getLastX() - 4, getLastY() - m_current_text_entry_font_size, m_display_panel.getZoom()); // start slightly left of the last pen location
      iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar, (int)(m_current_text_entry_font_size * m_display_panel.getZoom())));
      if (c_initialChar != KeyEvent.CHAR_UNDEFINED) {
        iote.setCaretPosition (1);
      }
      iote.setFontFamily(m_text_entry_font_family);
      iote.setFontColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
      iote.adjustFontSizeOfExistingText ((int)(m_current_text_entry_font_size * m_display_panel.getZoom())); // any existing text is also sized
      iote.setupSize(m_display_panel.getZoom());
      iote.setVisible(true);
      iote.showPinkRectangle();
      com.cymelia.parc.pda.util.Util.requestFocusDeferred (iote);
      // need to show the button on the toolbar for text entry submission
      m_interaction_pane.getToolbar().add (m_customizer.m_button_toolbar_enterText);
      m_interaction_pane.getToolbar().revalidate();
      m_interaction_pane.repaint();
    } else { // more than one item selected - the entered text goes over the union of the selections
      // This is a copy, so changes to the live selection before completion do not alter the
      // objects that will be converted.
      m_dl_selections_for_text_edit = (DList)dl_selections.clone();
      // Completion should use the list, not a leftover single object.
      m_rco_for_text_edit = null;
      m_i_text_entry_condition = 2; // indicate that a conversion of the selected objects to a TextStringBitmapObject is what will be occurring at completion time
      // Setup a text-entry display and example attributes, and wait for parsing at the end
      BoundingBox union_bbox = Geometry.unionOfBoundingBoxes(dl_selections);
      InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
      int font_size;
      // Unlike the single-bitmap case, auto sizing here also needs m_b_structure_run_p. It uses
      // the tallest selected box.
      if (m_b_auto_font_size_mode && m_b_structure_run_p) {
        font_size = BoundingBox.maxBoundingBoxesHeight(dl_selections);
      } else {
        font_size = m_current_text_entry_font_size;
      }
      iote.setLocation((int)(union_bbox.getBoundingBoxUpperLeftX() * m_display_panel.getZoom()), (int)(union_bbox.getBoundingBoxUpperLeftY() * m_display_panel.getZoom()),m_display_panel.getZoom());
      iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar, (int)(font_size * m_display_panel.getZoom())));
      if (c_initialChar != KeyEvent.CHAR_UNDEFINED) {
        iote.setCaretPosition (1);
      }
      iote.setFontFamily(m_text_entry_font_family);
      iote.setFontColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
      iote.adjustFontSizeOfExistingText ((int)(font_size * m_display_panel.getZoom())); // any existing text is also sized
      iote.setupSize(m_display_panel.getZoom());
      iote.setVisible(true);
      iote.showPinkRectangle();
      com.cymelia.parc.pda.util.Util.requestFocusDeferred (iote);
      // need to show the button on the toolbar for text entry submission
      setToolbarPropertiesForSelectedItems();
      m_interaction_pane.getToolbar().add (m_customizer.m_button_toolbar_enterText);
      m_interaction_pane.getToolbar().revalidate();
      m_interaction_pane.repaint();
    }
  }

  // --------------------------------------------------------
  public void initiateTextAtPenTapLoc(int window_x, int window_y) {
    // The pane's top is raised by 85% of the zoomed text height so the typed baseline lands near
    // the tap. Tap y 100, height 20 and zoom 1 give a bottom of 108 and a top of 108 - 17 = 91.
    float baseline_to_top_fraction = 0.85f; // makes typed text look as if it sits on the baseline that was tapped
    m_i_text_entry_condition = 1; // indicate that this will be a new text object
    // Setup a text-entry display and example attributes, and wait for parsing at the end
    InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
    // Move the upper left corner up by most of the text height, so that the text baseline sits at the tap location.
    int text_height = (int) iote.getTextDimensions().getHeight();
    // The 8 pixels are an estimate of how far the cursor reaches below the tap point.
    int cursor_bottom = window_y + 8; // estimated bottom of the cursor
    int window_ul_y = cursor_bottom - Math.round(baseline_to_top_fraction*text_height*m_display_panel.getZoom());
    int window_ul_x = window_x;
    float iote_ul_x = window_ul_x/m_display_panel.getZoom();
    float iote_ul_y = window_ul_y/m_display_panel.getZoom();
    iote.setLocation(window_ul_x, window_ul_y, m_display_panel.getZoom());
    // No initial character is passed, so the caret starts at 0.
    iote.setDocument(iote.makeDefaultStyledDocument((int)(m_current_text_entry_font_size * m_display_panel.getZoom())));
    iote.setCaretPosition (0);
    iote.setFontFamily(m_text_entry_font_family);
    iote.setFontColor (ColorUtils.stringColorToColor(m_str_text_entry_font_color));
    iote.adjustFontSizeOfExistingText ((int)(m_current_text_entry_font_size * m_display_panel.getZoom())); // any existing text is also sized
    iote.setupSize(m_display_panel.getZoom());
    iote.setVisible(true);
    iote.showPinkRectangle();
    com.cymelia.parc.pda.util.Util.requestFocusDeferred (iote);
    // need to show the button on the toolbar for text entry submission
    if (!m_b_use_virtual_keyboard) {
      m_interaction_pane.getToolbar().add (m_customizer.m_button_toolbar_enterText);
    }
    m_interaction_pane.getToolbar().revalidate();
    m_interaction_pane.repaint();
  }

  // ------------------------------------------------------------
  public void textEntryCompleted (boolean ok_p) {
    // While the pane is hidden, this call does nothing, so a late duplicate event is ignored.
    if (m_textEntry.isVisible()) { // sometimes the pending focus event still shows up
      m_textEntry.erasePinkRectangle (); // otherwise, this stays drawn over everything
      textEntryCompleted (m_textEntry, ok_p);
    }
  }
}
