package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;

/**
 * Controller for text entry over the display through an invisible overlay pane, keeping the
 * customizer's font toolbar in step with the text being edited.
 */
public class ss02_Controller extends Controller implements ITextEntryRecipient  {
	InteractionPane m_interaction_pane;		// back-link, to allow control over display of data in interaction pane
	DisplayPanel m_display_panel;				// back-link, to allow control over zoom of display of data in interaction pane
	public ss02_Customizer m_customizer;
	
	// per-application flags for reusing code for various applications
	public boolean m_b_structure_run_p = false;	// size text entry to the tallest of several selected objects

	public transient InvisibleOverlayTextEntry m_textEntry = null;
	public boolean m_b_auto_font_size_mode = true; 			// size text entry from the height of the selected objects
	public int m_i_text_entry_condition;	// 0: editing a text string, 1: starting new text, 2: editing selected objects
		
	public TextStringBitmapObject m_tsbo_for_text_edit;
	RufConcreteObject   m_rco_for_text_edit;
	DList m_dl_selections_for_text_edit;		// copy of the selections being edited

	public String     m_text_entry_font_family;				// font family to use for new text entry
	public int        m_default_text_entry_font_size;			// font size to use for new text entry (not used when editing a text string)
	public String     m_str_text_entry_font_color;			// font color to use for new text entry
	
	public int        m_current_text_entry_font_size;			// font size to use for current text entry
	
	public boolean    m_b_just_resetting_toolbar = false;		// protect against re-entry while resetting toolbar from selected items rather than from user action


	/**
	 * Starts overlay text entry depending on the selection: edits a selected text string, enters
	 * text over a selected bitmap, stroke or group, or starts new text at the last point. Every
	 * path sets m_i_text_entry_condition and m_current_text_entry_font_size before showing the
	 * overlay.
	 */
	public void editOrInsertText(char c_initialChar) {
		//		if only 1 item selected, 
		//			& item is a TSBO, then edit it
		//			& item is a BitmapObj, then edit it 
		//			& item is a PenStroke, then start text entry at the last x,y
		//			else start new text entry
		//		if no item selected, start new text entry
		//		if >1 item selected, start text entry over all of them
		DList dl_selections = getSelectedObjects();
		if (dl_selections.size() == 1) {
			Object obj = dl_selections.at(0);

			if (obj instanceof TextStringBitmapObject) {
				// start editing displayed TextStringBitmapObject
				TextStringBitmapObject tsbo = (TextStringBitmapObject) obj;
				// Condition 0 marks this case; m_rco_for_text_edit and the selection copy are not
				// reset here.
				m_tsbo_for_text_edit = tsbo;
				m_i_text_entry_condition = 0;
				InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
				AttributedText attrText = tsbo.getAttributedText();
				iote.setStyledDocument(iote.makeDefaultStyledDocument(attrText, c_initialChar));
				m_current_text_entry_font_size = ((TextStringBitmapObject) obj).getAttributedText().getDefaultFontSize();
				iote.setLocation(
						(int)(tsbo.getBitmap().getX()*m_display_panel.getZoom()), 
						(int)(tsbo.getBitmap().getY()*m_display_panel.getZoom()), 
						m_display_panel.getZoom());
				// Sizes are kept unzoomed and scaled only for the overlay; e.g. size 12 at zoom
				// 1.5 gives 18, and the cast truncates 12 at zoom 1.3 from 15.6 to 15.
				iote.adjustFontSizeOfExistingText((int) 
						(m_current_text_entry_font_size * m_display_panel.getZoom()));
						// change size of existing text to the zoomed entry font size
				iote.setFontFamily(tsbo.getAttributedText().getDefaultFontFamily());
				iote.setFontColor( new Color(tsbo.getAttributedText().getDefaultFontColor()) );
				// Caret goes to the end of the existing text, one further when an initial
				// character was typed in; e.g. "abc" with initial 'x' puts the caret at 4.
				int i_textLength = attrText.m_str_chars.length() + ((
						(c_initialChar != (char)0xFFFF)
						)? 1 : 0);
					// add 1 if there is an initial character
				iote.setCaretPosition(i_textLength);  // Hit the *end* by default.
	
				// The flag stays true only while the toolbar boxes are set from the edited
				// object's attributes, so their listeners can tell this apart from a user choice;
				// keep each set call between the two assignments.
				m_b_just_resetting_toolbar = true;
				m_customizer.m_box_toolbar_Font_family.setSelectedItem(tsbo.getAttributedText().getDefaultFontFamily());
				Integer fjd = new Integer((tsbo.getAttributedText().getDefaultFontSize()));
				setFontSizeSelectedItem(fjd.toString());
				String str_temp_font_color = ColorUtils.getStringForRGBColor(tsbo.getAttributedText().getDefaultFontColor());
				m_customizer.m_box_toolbar_Font_color.setSelectedItem(str_temp_font_color);
				m_b_just_resetting_toolbar = false;
	
				// undisplay object itself while typing
				getInteractionPane().removeDisplayObject(tsbo);
				iote.setupSize(m_display_panel.getZoom());
				iote.setVisible(true);
				iote.showPinkRectangle();
				Util.requestFocusDeferred(iote);
					// give the text pane the keyboard focus
				m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
				m_interaction_pane.getToolbar().revalidate();
				m_interaction_pane.repaint();

				return;
			} else if (obj instanceof BitmapObject) {
				// start text entry over displayed BitmapObject
				BitmapObject bo = (BitmapObject) obj;
				m_rco_for_text_edit = bo;
				// Condition 2 with a single object: m_rco_for_text_edit is set and the selection
				// list is null.
				m_dl_selections_for_text_edit = null;
				
				m_i_text_entry_condition = 2;
				InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
				if (m_b_auto_font_size_mode) {
					// Font size follows the object's height, truncated; e.g. a height of 23.7
					// gives 23.
					m_current_text_entry_font_size = (int) bo.getBoundingBox().getHeight();
				} else {
					m_current_text_entry_font_size = m_default_text_entry_font_size;
				}
				iote.setLocation( 
						(int)(bo.getBoundingBoxUpperLeftX()*m_display_panel.getZoom()), 
						(int)(bo.getBoundingBoxUpperLeftY()*m_display_panel.getZoom()),
						m_display_panel.getZoom());
				iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
						(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
				// (char)0xFFFF means no initial character; any other value is placed first in the
				// new document, so the caret goes after it at 1.
				if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
				iote.setFontFamily(m_text_entry_font_family);
				iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
				iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
					// change size of existing text to the zoomed entry font size
				iote.setupSize(m_display_panel.getZoom());
				iote.setVisible(true);
				iote.showPinkRectangle();
				Util.requestFocusDeferred(iote);
					// give the text pane the keyboard focus
	
				m_b_just_resetting_toolbar = true;
				Integer fjd = new Integer(m_current_text_entry_font_size);
				setFontSizeSelectedItem(fjd.toString());
				m_b_just_resetting_toolbar = false;
	
				m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
				m_interaction_pane.getToolbar().revalidate();
				m_interaction_pane.repaint();
				
				return;
			} else if (obj instanceof PenStroke) {
				// start text entry for displayed PenStroke, at last x,y
				m_rco_for_text_edit = (RufConcreteObject) obj;
				m_i_text_entry_condition = 2;

				InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();

				m_current_text_entry_font_size = m_default_text_entry_font_size;
				// Places the overlay's top one font height above the last point and 4 left of it;
				// e.g. last point (100, 200) with size 12 gives (96, 188).
				iote.setLocation(getLastX()-4, getLastY()-m_current_text_entry_font_size, m_display_panel.getZoom());

				iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
						(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
				if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
				iote.setFontFamily(m_text_entry_font_family);
				iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
				iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
					// change size of existing text to the zoomed entry font size
				iote.setupSize(m_display_panel.getZoom());
				iote.setVisible(true);
				iote.showPinkRectangle();
				Util.requestFocusDeferred(iote);
					// give the text pane the keyboard focus
	
				m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
				m_interaction_pane.getToolbar().revalidate();
				m_interaction_pane.repaint();

				return;
			} else {
				DebugOutput.println("editOrInsertText doesn't recognize type of object " + obj.toString() + ", will just enter new text as usual");
				// fall through to the case that starts new text entry
			}
		}

		// Reached with no selection, or with one object of an unrecognized type that fell through
		// above.
		if (dl_selections.size() <= 1) {
			// easy case of starting solo text object
			m_i_text_entry_condition = 1;
			InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();

			m_current_text_entry_font_size = m_default_text_entry_font_size;
			iote.setLocation(getLastX()-4, getLastY()-m_current_text_entry_font_size, m_display_panel.getZoom());

			iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
					(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
			if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
			iote.setFontFamily(m_text_entry_font_family);
			iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
			iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
				// change size of existing text to the zoomed entry font size
			iote.setupSize(m_display_panel.getZoom());
			iote.setVisible(true);
			iote.showPinkRectangle();
			Util.requestFocusDeferred(iote);
				// give the text pane the keyboard focus

			m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
			m_interaction_pane.getToolbar().revalidate();
			m_interaction_pane.repaint();

			return;
		} else {
			// start text entry over all selected objects, sized to the tallest one
			m_dl_selections_for_text_edit = (DList)dl_selections.clone();
			// Condition 2 over several objects: the list is set and m_rco_for_text_edit is null,
			// the reverse of the single-object case.
			m_rco_for_text_edit = null;
			m_i_text_entry_condition = 2;

			// construct bbox of all selected items
			BoundingBox union_bbox = Geometry.unionOfBoundingBoxes(dl_selections);

			InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
			// The tallest height is used only when both flags are set; otherwise the default size
			// applies.
			if (m_b_auto_font_size_mode && m_b_structure_run_p) {
				m_current_text_entry_font_size = BoundingBox.maxBoundingBoxesHeight(dl_selections);
			} else {
				m_current_text_entry_font_size = m_default_text_entry_font_size;
			}

			iote.setLocation( 
					(int)(union_bbox.getBoundingBoxUpperLeftX()*m_display_panel.getZoom()), 
					(int)(union_bbox.getBoundingBoxUpperLeftY()*m_display_panel.getZoom()),
					m_display_panel.getZoom());
			iote.setDocument(iote.makeDefaultStyledDocument(c_initialChar,
					(int) (m_current_text_entry_font_size * m_display_panel.getZoom())));
			if (c_initialChar != (char)0xFFFF) iote.setCaretPosition(1);	// place caret after the initial character
			iote.setFontFamily(m_text_entry_font_family);
			iote.setFontColor( ColorUtils.stringColorToColor(m_str_text_entry_font_color) );
			iote.adjustFontSizeOfExistingText((int) (m_current_text_entry_font_size * m_display_panel.getZoom()));
				// change size of existing text to the zoomed entry font size
			iote.setupSize(m_display_panel.getZoom());
			iote.setVisible(true);
			iote.showPinkRectangle();
			Util.requestFocusDeferred(iote);
				// give the text pane the keyboard focus

			m_b_just_resetting_toolbar = true;
			Integer fjd = new Integer(m_current_text_entry_font_size);
			setFontSizeSelectedItem(fjd.toString());
			m_b_just_resetting_toolbar = false;

			m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_enterText); // add "return" button
			m_interaction_pane.getToolbar().revalidate();
			m_interaction_pane.repaint();

			return;
		}

	}
	
	/**
	 * Does nothing when the overlay is hidden, so a repeated completion is ignored; the pink
	 * rectangle is erased before the overload finishes the entry.
	 */
	public void textEntryCompleted(boolean ok_p) {
		// finish text entry only if the overlay is showing
		if (m_textEntry.isVisible()) {
			m_textEntry.erasePinkRectangle();
			textEntryCompleted(m_textEntry, ok_p);
		}
	}

}
