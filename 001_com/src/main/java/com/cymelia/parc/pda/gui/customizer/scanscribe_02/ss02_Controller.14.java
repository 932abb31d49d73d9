package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.ITextEntrySource;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.gui.SimpleTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RemoveObjectsOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.util.Enumeration;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * This is the controller for the ss02_Customizer.
 */

public class ss02_Controller extends Controller implements ITextEntryRecipient {

   InteractionPane m_interaction_pane;
   DisplayPanel m_display_panel;
   public ss02_Customizer m_customizer;

   public DList m_dl_selected_objects_list = new DList();

   public CompositeObject m_provisional_composite_object = null;

   public int m_i_text_entry_condition;
   public TextStringBitmapObject m_tsbo_for_text_edit;
   RufConcreteObject m_rco_for_text_edit;
   DList m_dl_selections_for_text_edit;
   public String m_text_entry_font_family;
   public int m_default_text_entry_font_size;
   public String m_str_text_entry_font_color;
   public int m_current_text_entry_font_size;


public void textEntryCompleted( ITextEntrySource iote, boolean b_keep_text_p) {
   AddObjectsOperation add_objects_op;

   // Modifier flags are cleared before anything else so no modifier stays held once text entry
   // ends.
   setShiftKeyDown( false);
   setAltKeyDown( false);
   setCtrlKeyDown( false);

   iote.setVisible( false);

   // return focus back to DisplayPanel
   getInteractionPane().getDisplayPanel().requestFocus();

   // The size is applied to the existing text before the document is rebuilt, so the rebuilt
   // styles carry the current entry size.
   iote.adjustFontSizeOfExistingText( m_current_text_entry_font_size);
   // rebuild the entry's document and default style, then reset the toolbar to the text entry defaults
   {
      InvisibleOverlayTextEntry iote_iote;
      DefaultStyledDocument docTemp; 
      Style defaultStyle;
      AttributedText attributed_textTemp;
      iote_iote = (InvisibleOverlayTextEntry) iote;
      attributed_textTemp = iote.getAttributedText();
      attributed_textTemp.setDefaultFontSize( m_current_text_entry_font_size);
      docTemp = iote_iote.makeDefaultStyledDocument( attributed_textTemp);
      iote_iote.setStyledDocument( docTemp);

      defaultStyle = iote_iote.getDefaultStyle();
      StyleConstants.setFontFamily( defaultStyle, attributed_textTemp.getDefaultFontFamily());
      StyleConstants.setFontSize( defaultStyle, attributed_textTemp.getDefaultFontSize() );
      StyleConstants.setForeground( defaultStyle, new Color( attributed_textTemp.getDefaultFontColor()) );

      // The flag is true only while the toolbar is set from code, marking these changes as resets
      // rather than user choices. It must be cleared again on the last line of the block.
      m_b_just_resetting_toolbar = true;
         m_customizer.m_box_toolbar_Font_family.setSelectedItem( m_text_entry_font_family);
         Integer fjd = new Integer(m_default_text_entry_font_size);
         setFontSizeSelectedItem( fjd.toString());
         m_customizer.m_box_toolbar_Font_color.setSelectedItem( m_str_text_entry_font_color);
         // The toolbar is revalidated after the button is removed so Swing lays it out again
         // without the button.
         m_interaction_pane.getToolbar().remove( m_customizer.m_button_toolbar_enterText);
         m_interaction_pane.getToolbar().revalidate();
         m_interaction_pane.repaint();
      m_b_just_resetting_toolbar = false;
   }

         
   if( !b_keep_text_p) {
      // When the entry is cancelled in condition 0, the object being edited is put back on the
      // display unchanged.
      if( m_i_text_entry_condition == 0) {
         getInteractionPane().addDisplayObject( m_tsbo_for_text_edit);
      }
        clearSelectedObjectsList();
        refreshSelectedObjectsViewObjects();
      return;
   }

   Bitmap bitmap_of_text = iote.getBitmap();
   AttributedText attributed_text = iote.getAttributedText();

   // Condition 0 edits an existing text object, 1 places new text at the overlay, and 2 replaces a
   // selection or a single object with the typed text.
   if( m_i_text_entry_condition == 0) {
      // An edited text object is kept if its bitmap is at least 2 by 2, and it is cut otherwise.
      // New text in conditions 1 and 2 needs at least 4 by 4.
      if( bitmap_of_text == null || bitmap_of_text.getWidth() <= 1 || bitmap_of_text.getHeight() <= 1) {
         DList cut_tsbo_dlist = new DList();
         cut_tsbo_dlist.add( m_tsbo_for_text_edit);
         cutItems( cut_tsbo_dlist, true, null, false);
         new DList();
      }
      else {
         // The rendered bitmap is shifted to the existing object's upper-left so the edited text
         // stays where it was.
         bitmap_of_text.translate( m_tsbo_for_text_edit.getBoundingBoxUpperLeftX(), m_tsbo_for_text_edit.getBoundingBoxUpperLeftY());
         m_tsbo_for_text_edit.setBitmapAndText( bitmap_of_text, attributed_text);
         getInteractionPane().addDisplayObject( m_tsbo_for_text_edit);
      }
   }
   else if( m_i_text_entry_condition == 1) {

      // do not allow empty strings
      if( attributed_text.m_str_chars == null || attributed_text.m_str_chars.length() <= 0 || attributed_text.m_str_chars.equals("\n")) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }

      // do not allow a missing or tiny bitmap
      if( bitmap_of_text == null || bitmap_of_text.getHeight() < 4 || bitmap_of_text.getWidth() < 4) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }
      TextStringBitmapObject new_tsbo = new TextStringBitmapObject( bitmap_of_text, attributed_text);
      java.awt.Point location = iote.getLocation();
      // The overlay location is in screen pixels, so dividing by zoom gives document coordinates,
      // and 4 is added on each axis. For example, x = 200 at zoom 2 places the text at 100 + 4 =
      // 104.
      new_tsbo.translate( location.x / m_display_panel.getZoom() + 4.0f, location.y / m_display_panel.getZoom() + 4.0f );
      new_tsbo.setSelfSelectable( true);
      // A new text object is selectable through itself and through the null object.
      new_tsbo.addSelectable( RufObject.m_null_ruf_object);
      new_tsbo.addSelectable( new_tsbo);
      getInteractionPane().addDisplayObject( new_tsbo);
      addPrimaryObject( new_tsbo);

      clearSelectedObjectsList();
      refreshSelectedObjectsViewObjects();
      return;
   }
   else if( m_i_text_entry_condition == 2) {
      // do not allow empty strings
      if( attributed_text.m_str_chars == null || attributed_text.m_str_chars.length() <= 0 || attributed_text.m_str_chars.equals("\n")) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }
      // do not allow a missing or tiny bitmap
      if( bitmap_of_text == null || bitmap_of_text.getHeight() < 4 || bitmap_of_text.getWidth() < 4) {
         clearSelectedObjectsList();
         refreshSelectedObjectsViewObjects();
         return;
      }

      TextStringBitmapObject new_tsbo = new TextStringBitmapObject( bitmap_of_text, attributed_text);

      float f_xTranslate =0, f_yTranslate = 0;
      int i_initialFontSize = 0;

      RemoveObjectsOperation[] roo_passer;

      if( m_dl_selections_for_text_edit != null) {
         BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes( m_dl_selections_for_text_edit);
         // The new text's upper-left is moved onto the selection's upper-left plus 4. For example,
         // a selection at x = 50 and a fresh bitmap at x = 0 give a shift of 54.
         f_xTranslate = selectedBox.getBoundingBoxUpperLeftX() - new_tsbo.getBoundingBoxUpperLeftX() + 4f ;
         f_yTranslate = selectedBox.getBoundingBoxUpperLeftY() - new_tsbo.getBoundingBoxUpperLeftY() + 4f ;

         promoteAnyProvisionalCompositeSelection();
         // Only a provisional composite gets the alternative-formality link to the new text. If it
         // is null, the selection is still cut below but is only logged, and no relation is made.
         if( m_provisional_composite_object != null) {
            m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents();

               AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps( m_provisional_composite_object, new_tsbo);
         }
         else DebugOutput.println( "replacing m_dl_selections_for_text_edit list of length " + m_dl_selections_for_text_edit.size() + " with TSBO " + new_tsbo.toString() + " but found m_provisional_composite_object to be null");
      }
      else if( m_rco_for_text_edit != null) {
         f_xTranslate = m_rco_for_text_edit.getBoundingBoxUpperLeftX() - new_tsbo.getBoundingBoxUpperLeftX() + 4f ;
         f_yTranslate = m_rco_for_text_edit.getBoundingBoxUpperLeftY() - new_tsbo.getBoundingBoxUpperLeftY() + 4f ;

         AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps( m_rco_for_text_edit, new_tsbo);
         
         // A single object under edit is wrapped in a one-element list and cleared, so the cut
         // below handles both sources the same way.
         m_dl_selections_for_text_edit = new DList();
         m_dl_selections_for_text_edit.add( m_rco_for_text_edit);

         m_rco_for_text_edit = null;
      }
      new_tsbo.translate( f_xTranslate, f_yTranslate);

      new_tsbo.setSelfSelectable( true);
      new_tsbo.addSelectable( RufObject.m_null_ruf_object);
      new_tsbo.addSelectable( new_tsbo);


      // cutItems fills this one-slot array with the remove operation it builds. That operation is
      // then handed to the add operation rather than registered on its own, so the cut and the
      // insert go into the edit manager together.
      roo_passer = new RemoveObjectsOperation[1];
         cutItems( m_dl_selections_for_text_edit, false, roo_passer, true);

      DList dl_new_tsbo = new DList();
      dl_new_tsbo.add( new_tsbo);
      add_objects_op = new AddObjectsOperation( dl_new_tsbo, roo_passer[0], this);
      
      m_UndoEditAdmin_myEditManager.addEditableOperation( add_objects_op);

      m_dl_selections_for_text_edit = null;
      new DList();
      
      getInteractionPane().addDisplayObject( new_tsbo);
      addPrimaryObject( new_tsbo);
   }

   clearSelectedObjectsList();
   refreshSelectedObjectsViewObjects();
}

   
   public boolean m_b_just_resetting_toolbar = false;
   public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;

public void restoreToolbarFontDefaults() {
   // marks the following toolbar updates as a reset
   m_b_just_resetting_toolbar = true;
      m_customizer.m_box_toolbar_Font_family.setSelectedItem( m_text_entry_font_family);
      Integer fjd = new Integer(m_default_text_entry_font_size);
      setFontSizeSelectedItem( fjd.toString());
      m_customizer.m_box_toolbar_Font_color.setSelectedItem( m_str_text_entry_font_color);
   m_b_just_resetting_toolbar = false;
}


public void setFontSizeSelectedItem( String str_item) {
   // An uneditable JComboBox ignores setSelectedItem for a value not in its list. Making it
   // uneditable for this call means a size missing from the list leaves the selection as it was.
   // The previous editability is then restored.
   boolean b_currentlyEditable = m_customizer.m_box_toolbar_Font_size.isEditable();
   m_customizer.m_box_toolbar_Font_size.setEditable( false);
   m_customizer.m_box_toolbar_Font_size.setSelectedItem( str_item);
   m_customizer.m_box_toolbar_Font_size.setEditable( b_currentlyEditable);
}



public void setToolbarFontPropertiesToThatOfTSBO( RufConcreteObject rco) {
   if( ! (rco instanceof TextStringBitmapObject) ) return;
   TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;


   m_b_just_resetting_toolbar = true;
      m_customizer.m_box_toolbar_Font_family.setSelectedItem( tsbo.getAttributedText().getDefaultFontFamily());
      Integer fjd = new Integer(tsbo.getAttributedText().getDefaultFontSize());
      setFontSizeSelectedItem( fjd.toString());
      String str_temp_font_color = ColorUtils.getStringForRGBColor( tsbo.getAttributedText().getDefaultFontColor());
      m_customizer.m_box_toolbar_Font_color.setSelectedItem( str_temp_font_color);
   m_b_just_resetting_toolbar = false;
}


/**
 * Classes are compared exactly, so a subclass of any listed class falls through to 0. A null
 * argument throws before any check is made.
 */
public int getObjectFormalityLevel( RufObject ro) {
   // 1 for text objects, 0 for anything else, -1 if a class cannot be loaded
   try {
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.TextStringBitmapObject"))) return(1);
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.BitmapObject"))) return(0);
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.PenStroke"))) return(0);
   if( ro.getClass().equals( Class.forName("com.cymelia.parc.pda.tokens.CompositeObject"))) return(0);
   }
   catch( ClassNotFoundException e) {
      DebugOutput.println( "getObjectFormality... class not found for rco " + ro.toString());
      return(-1);
   }
   return(0);
}


public void swapInFormalityCounterpartsForSelectedObjects( int to_formality) {
   DList swap_out_objects = new DList();
   DList swap_in_objects = new DList();

   boolean aok = false;
   // A composite standing for the whole selection takes precedence. Objects are only examined one
   // by one when it has no counterpart at the requested level.
   CompositeObject co = returnExistingCompositeObjectRepresentingObjects( m_dl_selected_objects_list);
   if( co != null) {
      RufObject counterpart_ro = co.getFormalityCounterpart();
      if( counterpart_ro != null) {
         int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
         if( to_formality == counterpart_ro_formality_level) {
            swap_out_objects = Util.append( swap_out_objects, co.getSupportAtoms());
            swap_in_objects.add( counterpart_ro);
            aok = true;
         }
      }
   }
   if( aok == false) {
      Enumeration iterator = m_dl_selected_objects_list.elements();
      while( iterator.hasMoreElements() ) {
         RufConcreteObject selected_rco = (RufConcreteObject) iterator.nextElement();
         OrderedSet afri_roles = selected_rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
         if( afri_roles != null) {
            Enumeration roles_iterator = afri_roles.elements();
            // Only the first alternative-formality relation of each object is used.
            if( roles_iterator.hasMoreElements()) {
               AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();

               RufObject counterpart_ro = afri.getRelatedToObject();
               int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
               if( to_formality == counterpart_ro_formality_level) {
                  // A composite counterpart swaps in its support atoms rather than the composite
                  // itself.
                  if( counterpart_ro instanceof CompositeObject) {
                     co = (CompositeObject) counterpart_ro;
                        swap_out_objects.add( selected_rco);
                        swap_in_objects = Util.append( swap_in_objects, co.getSupportAtoms());
                  }
                  else if( counterpart_ro instanceof RufConcreteObject) {
                     swap_out_objects.add( selected_rco);
                     swap_in_objects.add( counterpart_ro);
                  }
               }
            }
         }
      }
   }
   // Outgoing objects are removed from the display and primary lists before incoming ones are
   // added, and the selection follows the same order. Undo is recorded as one add operation
   // carrying the remove as its associated operation.
   m_interaction_pane.removeDisplayObjects( swap_out_objects, false);
   removePrimaryObjects( swap_out_objects);
   m_interaction_pane.addDisplayObjects( swap_in_objects, false);
   addPrimaryObjects( swap_in_objects);

   removeSelectedObjects( swap_out_objects);
   addSelectedObjects( swap_in_objects);

   RemoveObjectsOperation remove_objects_op = new RemoveObjectsOperation( swap_out_objects, null, this);
   DList associated_ops = new DList();
   associated_ops.add( remove_objects_op);
   AddObjectsOperation add_objects_op = new AddObjectsOperation( swap_in_objects, associated_ops, this);
   m_UndoEditAdmin_myEditManager.addEditableOperation( add_objects_op);
}



public boolean[] assessProspectsForSwappingInFormalityCounterpartsForSelectedObjects() {
   // 0 means TSBO, 1 means BitmapObject or any other RufConcreteObject
   boolean[] formality_possibilities = new boolean[2];
   RufObject co = returnExistingCompositeObjectRepresentingObjects( m_dl_selected_objects_list);
   if( co != null) {
      RufObject counterpart_ro = co.getFormalityCounterpart();
      if( counterpart_ro != null) {
         int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
         if( counterpart_ro_formality_level == 1) formality_possibilities[0] = true;
         else if( counterpart_ro_formality_level == 0) formality_possibilities[1] = true;
         // A composite counterpart decides the answer alone, and the per-object scan is skipped.
         return(formality_possibilities);
      }
   }
   Enumeration iterator = m_dl_selected_objects_list.elements();
   while( iterator.hasMoreElements() ) {
      RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      OrderedSet afri_roles = rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
      if( afri_roles != null) {
         Enumeration roles_iterator = afri_roles.elements();
         if( roles_iterator.hasMoreElements()) {
            AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
            RufObject counterpart_ro = afri.getRelatedToObject();
            int counterpart_ro_formality_level = getObjectFormalityLevel( counterpart_ro);
            if( counterpart_ro_formality_level == 1) formality_possibilities[0] = true;
            if( counterpart_ro_formality_level == 0) formality_possibilities[1] = true;
         }
      }
   }
   return(formality_possibilities);
}



public void editTextTag( RufObject ro) {
   String metadata_text = null;
   MetadataObject mdo = null;
   MetadataObject existing_text_tag_mdo = null;
   SimpleTextEntry ste;

   getInteractionPane().getDisplayPanel();

   // check for pre-existing text tag
   ro.getRelationsOfType("MetadataLink");
   existing_text_tag_mdo = MetadataObject.getMetadataObjectOfType( ro, 0);
   metadata_text = MetadataObject.getTextTagString( ro);
   if( metadata_text != null) {
      DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
      ste = new SimpleTextEntry( "Edit Text Tag", true, metadata_text);
   }
   else {
      ste = new SimpleTextEntry( "Edit Text Tag", true);
   }

   ste.setVisible(true);

   // A cancelled dialog returns before anything changes, including the split operations.
   if( !ste.wasOkClose()) {
      return;
   }
   metadata_text = ste.getText();

   clearLatestSplitOperations();

   DebugOutput.println("ste: " + ste.toString() + " text: " + metadata_text);

   // An existing tag object is updated in place, so a second link of the same type is never added.
   // Type 0 is the text tag here and type 1 the hyperlink.
   if( existing_text_tag_mdo != null ) {
      existing_text_tag_mdo.setMetadataString( metadata_text);
   }
   else {
      mdo = new MetadataObject( 0, metadata_text);
      MetadataLink mdl = new MetadataLink( ro, mdo);
      ro.addRelation( mdl);
   }
}

public void editHyperlink( RufObject ro) {
   String metadata_text = null;

   MetadataObject mdo = null;
   MetadataObject existing_hyperlink_mdo = null;
   SimpleTextEntry ste;

   getInteractionPane().getDisplayPanel();

   // check for pre-existing hyperlink
   ro.getRelationsOfType("MetadataLink");
   existing_hyperlink_mdo = MetadataObject.getMetadataObjectOfType( ro, 1);
   metadata_text = MetadataObject.getHyperlinkTextString( ro);
   if( metadata_text != null) {
      DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
      ste = new SimpleTextEntry( "Edit Hyperlink", true, metadata_text);
   }
   else {
      ste = new SimpleTextEntry( "Edit Hyperlink", true);
   }

   ste.setVisible(true);

   if( !ste.wasOkClose()) return;
   metadata_text = ste.getText();
   // Hyperlink text is trimmed, while text tag strings are stored as typed.
   metadata_text = metadata_text.trim();
   clearLatestSplitOperations();

   DebugOutput.println("ste: " + ste.toString() + " text: " + metadata_text);

   if( existing_hyperlink_mdo != null) {
      existing_hyperlink_mdo.setMetadataString( metadata_text);
   }
   else {
      mdo = new MetadataObject( 1, metadata_text);
      MetadataLink mdl = new MetadataLink( ro, mdo);
      ro.addRelation( mdl);
   }
}
   

public void setUndoEditAdmin( ss02_UndoEditAdmin uea) {
   m_UndoEditAdmin_myEditManager = uea;
}

public void resetEditManager() {
   m_UndoEditAdmin_myEditManager.discardAllEdits();
}


/**
 * Computes l = -m(d+f) / (m sin θ - f cos θ) with θ = atan2(f, v). For example, m = 2, v = 0, d =
 * 1, f = 1 gives θ = π/2 and a divisor of 2, so l = -4/2 = -2. When m sin θ equals f cos θ the
 * divisor is zero, and float division yields infinity or NaN rather than an exception.
 */
public static float testl( float m, float v, float d, float f) {
   float theta, l;

   theta = Fmath.atan2( f, v);

   l = -1 * (( m * ( d+f)) / ( m * Fmath.sin( theta) -  f * Fmath.cos( theta)));

   return(l);
}


}
