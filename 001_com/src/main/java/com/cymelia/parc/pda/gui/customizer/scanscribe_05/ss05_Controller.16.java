package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.ITextEntrySource;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveObjectsOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import javax.swing.JFrame;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import virtualkeyboard.gui.DialogVirtualKeyboardReal;

/**CONTROLLER CLASS (slave to interaction pane)
 *for the ss05 Customizer
 */
public class ss05_Controller extends Controller implements ITextEntryRecipient  {

    public InteractionPane m_interaction_pane;
    public DisplayPanel m_display_panel;
    public ss05_Customizer m_customizer;
    ThumbnailUpdater m_thumbnail_updater;

    public DList m_dl_selected_objects_list = new DList();

    //-- Provisional Composite Object management
    public CompositeObject m_provisional_composite_object = null;


    //---LINEAR TEXT ENTRY RELATED VARIABLES:

    /** 0 = text edit; 1 = added text; 2 = replace with text */
    public int m_i_text_entry_condition;

    /** the TSBO object that will be revised as text edit is entered */
    public TextStringBitmapObject m_tsbo_for_text_edit;

    /** the (singular) RufConcreteObject that will be replaced with the text */
    RufConcreteObject m_rco_for_text_edit;

    /** the selected objects that will be replaced with the text */
    DList m_dl_selections_for_text_edit;



    /** tracks font family for Insertion of text (when there is nothing selected) */
    public String m_text_entry_font_family;

    /** tracks font color for Insertion of text (when there is nothing selected) */
    public String m_str_text_entry_font_color;

    /** tracks font size for Insertion of text (when there is nothing selected) */
    public int m_current_text_entry_font_size;



    /** prevents toolbar actions from getting sent back to table, where they would nullify that table's  selection or change font properties  */
    public boolean m_b_just_resetting_toolbar = false;

    public static int ms_virtual_keyboard_width;
    public static int ms_virtual_keyboard_height;


    public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;

    //--- INTERFACE ITextEntryRecipient
    @Override
    public void textEntryCompleted(ITextEntrySource iote,boolean ok_p) {
        float f_xTranslate = 0;
        float f_yTranslate = 0;

        //reset the modifier key state
        setShiftKeyDown(false);
        setAltKeyDown(false);
        setCtrlKeyDown(false);

        //#1: make the InvisibleOverlayTextEntry go away
        iote.setVisible(false);
        getInteractionPane().getDisplayPanel().requestFocus();  //return focus to the DisplayPanel now that we've done text input


        //#2: Use whatever bitmap the TextEntry produces, then remove the entry componentry
        m_customizer.m_button_text.setBackground(ss05_Customizer.m_menu_bg_color);

        // The existing text is resized before it is read back, so the attributed text and the
        // rebuilt styled document both carry the current entry font size.
        iote.adjustFontSizeOfExistingText(m_current_text_entry_font_size);


        InvisibleOverlayTextEntry iote_iote = (InvisibleOverlayTextEntry) iote;
        AttributedText attributed_textTemp = iote.getAttributedText();
        attributed_textTemp.setDefaultFontSize(m_current_text_entry_font_size);
        DefaultStyledDocument docTemp = iote_iote.makeDefaultStyledDocument(attributed_textTemp);
        iote_iote.setStyledDocument(docTemp);

        //reset the default style to the text's default font settings
        Style defaultStyle =iote_iote.getDefaultStyle();
        StyleConstants.setFontFamily(defaultStyle, attributed_textTemp.getDefaultFontFamily());
        StyleConstants.setFontSize(defaultStyle, attributed_textTemp.getDefaultFontSize());
        StyleConstants.setForeground(defaultStyle,new Color(attributed_textTemp.getDefaultFontColor()));

        
        // While this flag is true, toolbar combo-box changes must not be applied back to the
        // selection. It has to be cleared again at the end of this block.
        m_b_just_resetting_toolbar = true;  //flag that we're just twiddling the toolbar.
        m_customizer.m_box_toolbar_Font_family.setSelectedItem(m_text_entry_font_family);
        Integer fjd = new Integer (m_current_text_entry_font_size);
        setFontSizeSelectedItem(fjd.toString());

        m_customizer.m_box_toolbar_Font_color.setSelectedItem(m_str_text_entry_font_color);



        m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_enterText);
        m_interaction_pane.getToolbar().revalidate();
        m_interaction_pane.repaint();

        m_b_just_resetting_toolbar = false;


        // On cancel, only condition 0 restores anything: the TSBO under edit is put back on
        // display unchanged. Conditions 1 and 2 leave the scene as it was.
        if (!ok_p) {
            if (m_i_text_entry_condition == 0) {
                getInteractionPane().addDisplayObject(m_tsbo_for_text_edit);
            }//else nothing to put back in place!
            clearSelectedObjectsList();
            refreshSelectedObjectsViewObjects();
            setToolbarPropertiesForSelectedItems();
            returnToNothingState();
            return;
        }

        Point shrink_ul_offset = new Point();
        // shrink_ul_offset is filled in by getBitmap. It is needed later to place a new TSBO
        // (condition 1).
        Bitmap bitmap_of_text = iote.getBitmap(true,true,shrink_ul_offset);
        AttributedText attributed_text = iote.getAttributedText();


        if (m_i_text_entry_condition == 0) {
            //reuse the placeholder TSBO we made earlier

            if (bitmap_of_text == null || bitmap_of_text.getWidth() <= 1 || bitmap_of_text.getHeight() <= 1) {
                //no usable bitmap: cut the edited TSBO
                DList cut_tsbo_dlist = new DList();
                cut_tsbo_dlist.add(m_tsbo_for_text_edit);
                RemoveObjectsOperation[] remove_objects_operation_passer = null;
                boolean replacing_p = false;
                cutItems(cut_tsbo_dlist,true,remove_objects_operation_passer,replacing_p);
                DList dl_tsbo_addresses = new DList();
            } else {
                // The bitmap is shifted to the edited TSBO's upper left so the revised text stays
                // where the old text was.
                bitmap_of_text.translate(m_tsbo_for_text_edit.getBoundingBoxUpperLeftX(),m_tsbo_for_text_edit.getBoundingBoxUpperLeftY());
                m_tsbo_for_text_edit.setBitmapAndText(bitmap_of_text, attributed_text);
                getInteractionPane().addDisplayObject(m_tsbo_for_text_edit);
            }

        } else if (m_i_text_entry_condition == 1) {
            // A null string, an empty string or a lone newline all count as no text.
            if (attributed_text.m_str_chars == null || attributed_text.m_str_chars.length() <= 0 || attributed_text.m_str_chars.equals("\n")) {
                //no text was entered
                clearSelectedObjectsList();  //just in case
                returnToNothingState();
                refreshSelectedObjectsViewObjects();
                setToolbarPropertiesForSelectedItems();
                m_thumbnail_updater.scheduleThumbnailUpdate();
                return;
            }

            if (bitmap_of_text == null || bitmap_of_text.getHeight() < 4 || bitmap_of_text.getWidth() < 4) {
                //no usable bitmap: nothing to add
                clearSelectedObjectsList();  //just in case
                refreshSelectedObjectsViewObjects();  //just in case tool changed while text was active
                setToolbarPropertiesForSelectedItems();
                returnToNothingState();

                m_thumbnail_updater.scheduleThumbnailUpdate();
                return;
            }

            {
                TextStringBitmapObject new_tsbo = new TextStringBitmapObject(bitmap_of_text, attributed_text);
                java.awt.Point location = iote.getLocation();
                DebugOutput.println("text line height: " + iote.getTextDimensions().getHeight());
                // iote.getLocation() is in panel pixels, so it is divided by the zoom to reach
                // world coordinates, and then the trim offset that getBitmap reported is added.
                // For example, x = 300 at zoom 2.0 with an offset of 5 gives 155.
                new_tsbo.translate(location.x/m_display_panel.getZoom() + shrink_ul_offset.getXf(),location.y/m_display_panel.getZoom() + shrink_ul_offset.getYf());
                new_tsbo.setSelfSelectable(true);
                new_tsbo.addSelectable(RufObject.m_null_ruf_object);
                new_tsbo.addSelectable(new_tsbo);

                getInteractionPane().addDisplayObject(new_tsbo);
                addPrimaryObject(new_tsbo);

                clearSelectedObjectsList();
                returnToNothingState();
                refreshSelectedObjectsViewObjects();
                setToolbarPropertiesForSelectedItems();
                m_thumbnail_updater.scheduleThumbnailUpdate();
            }
            return;
        }
        else if (m_i_text_entry_condition == 2) {
            if (attributed_text.m_str_chars == null || attributed_text.m_str_chars.length() <= 0 || attributed_text.m_str_chars.equals("\n")) {
                //no text was entered
                clearSelectedObjectsList();  //just in case
                returnToNothingState();
                refreshSelectedObjectsViewObjects();
                setToolbarPropertiesForSelectedItems();
                m_thumbnail_updater.scheduleThumbnailUpdate();
                return;
            }

            if (bitmap_of_text == null || bitmap_of_text.getHeight() < 4 || bitmap_of_text.getWidth() < 4) {
                //no usable bitmap: nothing to replace the selection with
                clearSelectedObjectsList();  //just in case
                returnToNothingState();
                refreshSelectedObjectsViewObjects();
                setToolbarPropertiesForSelectedItems();
                m_thumbnail_updater.scheduleThumbnailUpdate();
                return;
            }
            {
                TextStringBitmapObject new_tsbo = new TextStringBitmapObject(bitmap_of_text, attributed_text);

                //position it near the upper left of what it replaces
                float x_translation_into_ScanScribe_world_coords = 0;
                float y_translation_into_ScanScribe_world_coords = 0;

                if (m_dl_selections_for_text_edit != null) {
                    BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_selections_for_text_edit);

                    // Moves the new TSBO so its upper left lands 4 units inside the selection's
                    // upper left. For example, a selection at x = 50 and a TSBO at x = 0 gives a
                    // translation of 54.
                    x_translation_into_ScanScribe_world_coords = selectedBox.getBoundingBoxUpperLeftX() - new_tsbo.getBoundingBoxUpperLeftX() + 4.0F;
                    y_translation_into_ScanScribe_world_coords = selectedBox.getBoundingBoxUpperLeftY() - new_tsbo.getBoundingBoxUpperLeftY() + 4.0F;

                    // The provisional composite is promoted before it is tested, so that it can
                    // become the formality counterpart of the new text.
                    promoteAnyProvisionalCompositeSelection();
                    if (m_provisional_composite_object != null) {
                        m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
                        //this next verb sets up the m_provisional_composite_object to become the formality counterpart of the newly created tsbo object
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(m_provisional_composite_object, new_tsbo);
                    } else {
                        DebugOutput.println("replacing m_dl_selections_for_text_edit list of length " + m_dl_selections_for_text_edit.size()
                                            + " with TSBO " + new_tsbo.toString() + " but found m_provisional_composite_object to be null");
                    }
                } else if (m_rco_for_text_edit != null) {
                    x_translation_into_ScanScribe_world_coords = m_rco_for_text_edit.getBoundingBoxUpperLeftX() - new_tsbo.getBoundingBoxUpperLeftX() + 4.0F;
                    y_translation_into_ScanScribe_world_coords = m_rco_for_text_edit.getBoundingBoxUpperLeftY() - new_tsbo.getBoundingBoxUpperLeftY() + 4.0F;
                    //tell the new Text String that it is an AFRI for the RCO
                    AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(m_rco_for_text_edit, new_tsbo);
                    //thereafter, set the m_dl_selections_for_text_edit list to contain this solitary m_rco
                    m_dl_selections_for_text_edit = new DList();
                    m_dl_selections_for_text_edit.add(m_rco_for_text_edit);
                    m_rco_for_text_edit = null;
                }

                new_tsbo.translate(x_translation_into_ScanScribe_world_coords,y_translation_into_ScanScribe_world_coords);

                new_tsbo.setSelfSelectable(true);
                new_tsbo.addSelectable(RufObject.m_null_ruf_object);
                new_tsbo.addSelectable(new_tsbo);
                // This one-element array is an out parameter. cutItems fills slot 0 with its
                // remove operation, and the AddObjectsOperation below bundles that operation, so
                // the cut and the insert are recorded as one undoable edit.
                RemoveObjectsOperation roo_passer [] = new RemoveObjectsOperation[1];
                cutItems(m_dl_selections_for_text_edit, false, roo_passer, true);
                DList dl_new_tsbo = new DList();
                dl_new_tsbo.add(new_tsbo);
                AddObjectsOperation add_objects_op = new AddObjectsOperation(dl_new_tsbo, roo_passer[0], this);
                m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);                
                // Cleared so that a later text entry cannot cut these objects again.
                m_dl_selections_for_text_edit = null;
                
                DList swap_out_objects = new DList();
                getInteractionPane().addDisplayObject(new_tsbo);
                addPrimaryObject(new_tsbo);
            }
        }
        // Common finish for condition 2 and for condition 0. Condition 1 returns on its own.
        clearSelectedObjectsList();
        returnToNothingState();
        refreshSelectedObjectsViewObjects();
        setToolbarPropertiesForSelectedItems();
        m_thumbnail_updater.scheduleThumbnailUpdate();

    }





    /**
     * put up a virtual keyboard dialog that types into the text entry pane
     *
     * @param x x position on base frame at which to show the virtual keyboard
     * @param y y position on base frame at which to show the virtual keyboard
     */
    public void bringUpVirtualKeyboard (int x, int y) {

        InvisibleOverlayTextEntry iote = getInvisibleOverlayTextEntryPane();
        JFrame iwac = (JFrame) m_interaction_pane.getInteractionWindow();


        DialogVirtualKeyboardReal dialog_virtual_keyboard = new DialogVirtualKeyboardReal (iwac,false,iote);
        dialog_virtual_keyboard.addWindowListener(new ss05_Controller.DVKWindowAdapter(this));

        // The 50 pixel drop keeps the keyboard from opening on top of the text being typed.
        Point ul_loc = determineVirtualKeyboardPlacement(x, y + 50);

        int xx = (int) ul_loc.getX();
        int yy = (int) ul_loc.getY();

        dialog_virtual_keyboard.show(m_interaction_pane, xx, yy);
    }

    static public class DVKWindowAdapter extends WindowAdapter {
        public ss05_Controller m_controller;

        public DVKWindowAdapter(ss05_Controller controller) {
            m_controller = controller;
        }

        @Override
        public void windowClosed(WindowEvent e) {
            // Closing the keyboard dialog by any means ends text entry through
            // textEntryCompleted(true).
            m_controller.textEntryCompleted(true);
        }
    }

    public Point determineVirtualKeyboardPlacement (int text_x, int text_y) {
        // big_number is a sentinel meaning "not yet placed". A real coordinate never reaches it.
        int big_number = 10000000;
        int ul_x = big_number;
        int ul_y = big_number;

        int dp_width = m_interaction_pane.getWidth();
        int dp_height = m_interaction_pane.getHeight();

        // When the pane is narrower than the keyboard, ul_x goes negative so the keyboard's right
        // edge meets the pane's right edge. For example, a 600 wide pane and an 800 wide keyboard
        // give -200.
        if (dp_width < ms_virtual_keyboard_width) {
            //just flush it up and left so as to use all the room available
            ul_x = dp_width - ms_virtual_keyboard_width;
        }

        if (dp_height < ms_virtual_keyboard_height) {
            ul_y = dp_height - ms_virtual_keyboard_height;
        }


        // Otherwise the keyboard starts at text_x, pulled left only as far as needed to fit. For
        // example, text_x = 500 in a 1000 wide pane with a 600 wide keyboard gives 400.
        if (ul_x == big_number) {
            ul_x = Fmath.min(text_x, dp_width - ms_virtual_keyboard_width);
        }

        Point point = new Point(ul_x, ul_y);

        // The vertical rule is the same as the horizontal one, using text_y. The caller has
        // already added 50 to text_y to start below the text.
        if (ul_y == big_number) {
            ul_y = Fmath.min(text_y, dp_height - ms_virtual_keyboard_height);
        }

        point = new Point(ul_x, ul_y);

        return (point);
    }

    /** set toolbar font family, size and color to the text entry defaults, such as after a completed text entry.  sets the flag that marks this as just a toolbar reset */
    public void restoreToolbarFontDefaults() {
        m_b_just_resetting_toolbar = true;
        m_customizer.m_box_toolbar_Font_family.setSelectedItem(m_text_entry_font_family);
        Integer fjd = new Integer (m_current_text_entry_font_size);

        setFontSizeSelectedItem(fjd.toString());

        m_customizer.m_box_toolbar_Font_color.setSelectedItem(m_str_text_entry_font_color);
        m_b_just_resetting_toolbar = false;
    }

    /** set the font size combo box's selected item with editing turned off meanwhile, then restore its editable state */
    public void setFontSizeSelectedItem(String str_item) {
        // The editable state is read first so it can be restored whatever it was. Editing stays
        // off only while the item is set.
        boolean b_currentlyEditable = m_customizer.m_box_toolbar_Font_size.isEditable();
        m_customizer.m_box_toolbar_Font_size.setEditable(false);
        m_customizer.m_box_toolbar_Font_size.setSelectedItem(str_item);
        m_customizer.m_box_toolbar_Font_size.setEditable(b_currentlyEditable);
    }


    /** change toolbar font family, size, and color to reflect that of TSBO argument */
    public void setToolbarFontPropertiesToThatOfTSBO(RufConcreteObject rco) {
        if (rco instanceof TextStringBitmapObject) {
            TextStringBitmapObject tsbo = (TextStringBitmapObject)rco;
            m_b_just_resetting_toolbar = true;  //flag that we're just twiddling the toolbar.
            m_customizer.m_box_toolbar_Font_family.setSelectedItem(tsbo.getAttributedText().getDefaultFontFamily());
            Integer fjd = new Integer (tsbo.getAttributedText().getDefaultFontSize());
            setFontSizeSelectedItem(fjd.toString());
            String str_temp_font_color = ColorUtils.getStringForRGBColor(tsbo.getAttributedText().getDefaultFontColor());
            m_customizer.m_box_toolbar_Font_color.setSelectedItem(str_temp_font_color);
            m_b_just_resetting_toolbar = false;
        }
    }

    /** set the toolbar font color, size and family boxes to the values shared by all selected objects, or blank where they differ */
    public void setToolbarPropertiesForSelectedItems() {

        //check the font characteristics of all selected objects.  A box takes on a non-blank value only if all selected objects agree.

        int int_color = -1; //an initialization if.. construct
        int font_size = -1; //an initialization if.. construct
        // "undefined" means no family seen yet, and "invalid" means mixed families or a pen
        // stroke. They are compared by identity, so they must only ever be assigned from these
        // literals.
        String font_family = "undefined"; //an initialization if.. construct

        boolean b_all_tsbos = true;

        //advertise that we're just resetting the toolbar --- we will turn this off before every return.
        m_b_just_resetting_toolbar = true;

        // With an empty selection the boxes show the text entry defaults instead of blanks.
        if (this.getSelectedObjects().size() == 0) {
            //nothing selected: show the text entry defaults
            m_customizer.m_box_toolbar_Font_color.setSelectedItem(m_str_text_entry_font_color);
            m_customizer.m_box_toolbar_Font_size.setSelectedItem(new String(m_current_text_entry_font_size +""));
            m_customizer.m_box_toolbar_Font_family.setSelectedItem(m_text_entry_font_family);
            m_b_just_resetting_toolbar = false;
            return;
        }


        Enumeration iterator = this.getSelectedObjects().elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            int this_int_color;
            int this_font_size;
            String this_font_family;

            // A pen stroke has a color but no font, so any pen stroke in the selection blanks the
            // size and family boxes. The color box can still show a shared color.
            if (rco instanceof PenStroke) {
                PenStroke ps = (PenStroke)rco;
                b_all_tsbos = false;
                this_int_color = ps.getColor().getRGB();
                this_font_size = 0; //invalid
                this_font_family = "invalid";  //absurd, but truthful
            }else if (rco instanceof TextStringBitmapObject) {
                TextStringBitmapObject tsbo = (TextStringBitmapObject)rco;
                this_int_color = tsbo.getAttributedText().getDefaultFontColor();
                this_font_size = tsbo.getAttributedText().getDefaultFontSize();
                this_font_family = tsbo.getAttributedText().getDefaultFontFamily();

            } else {
                //nothing really valid selected, reset toolbar
                m_customizer.m_box_toolbar_Font_color.setSelectedItem(m_customizer.m_str_blank_color);
                m_customizer.m_box_toolbar_Font_size.setSelectedItem(m_customizer.m_str_blank_font_size);
                m_customizer.m_box_toolbar_Font_family.setSelectedItem(m_customizer.m_str_blank_font_family);
                m_interaction_pane.getToolbar().revalidate();
                m_interaction_pane.repaint();
                m_b_just_resetting_toolbar = false;
                return;
            }

            //int_color
            if (int_color == -1) {
                int_color = this_int_color;
            } else if (int_color != this_int_color) {
                int_color = 0;
            }

            //font size
            if (this_font_size == 0 || font_size == 0) {
                font_size = 0;
            } else if (font_size == -1) {
                font_size = this_font_size;
            } else if (font_size != this_font_size) {
                font_size = 0;
            }

            //font_family
            if (this_font_family == "invalid" || font_family == "invalid") {
                font_family = "invalid";
            } else if (font_family == "undefined") {
                font_family = this_font_family;
            } else if (font_family == this_font_family || (font_family != null && font_family.equals(this_font_family))) {
                //do nothing;
            } else {
                font_family = "invalid";
            }

        }

        String toolbar_color;
        if (int_color == -1 || int_color == 0) {
            toolbar_color = m_customizer.m_str_blank_color;
        } else {
            toolbar_color = ColorUtils.getStringForRGBColor(int_color);
        }
        m_customizer.m_box_toolbar_Font_color.setSelectedItem(toolbar_color);


        String toolbar_font_size;
        if (font_size <= 0) {
            toolbar_font_size = m_customizer.m_str_blank_font_size;
        } else {
            toolbar_font_size = new String(font_size + "");
        }
        m_customizer.m_box_toolbar_Font_size.setSelectedItem(toolbar_font_size);


        String toolbar_font_family;
        if (font_family == "invalid" || font_family == "undefined") {
            toolbar_font_family = m_customizer.m_str_blank_font_family;
        } else {
            toolbar_font_family = font_family;
        }
        m_customizer.m_box_toolbar_Font_family.setSelectedItem(toolbar_font_family);


        m_interaction_pane.getToolbar().revalidate();
        m_interaction_pane.repaint();

        //regardless of how we got here, clear the flag.
        m_b_just_resetting_toolbar = false;

    }


    public void swapInFormalityCounterpartsForSelectedObjects(int to_formality) {

        DList swap_out_objects = new DList();
        DList swap_in_objects = new DList();


        boolean aok = false;
        // Fast path: only when the selection is exactly what an existing composite stands for, and
        // that composite's counterpart has the requested formality. The composite's support atoms
        // are swapped out as a group.
        CompositeObject co = returnExistingCompositeObjectRepresentingObjects(m_dl_selected_objects_list);

        if (co != null) {
            //fast way!  using previously created composite object
            RufObject counterpart_ro = co.getFormalityCounterpart();
            if (counterpart_ro != null) {

                int counterpart_ro_formality_level = counterpart_ro.getObjectFormalityLevel();
                if (to_formality == counterpart_ro_formality_level) {
                    swap_out_objects = Util.append(swap_out_objects,co.getSupportAtoms());
                    swap_in_objects.add(counterpart_ro);

                    aok = true;
                }

            }


        }


        if (!aok) {

            //now, walk the selected atoms and swap each for its counterpart of the requested formality
            Enumeration iterator = m_dl_selected_objects_list.elements();
            while (iterator.hasMoreElements()) {
                RufConcreteObject selected_rco = (RufConcreteObject) iterator.nextElement();


                if (selected_rco instanceof PenStroke) {
                    PenStroke pen_stroke = (PenStroke)selected_rco;
                    // A pen stroke gets its graphic object verified or created before its
                    // relations are looked up.
                    verifyOrCreateGraphicObjectForSinglePenStroke(pen_stroke);
                }

                OrderedSet afri_roles = selected_rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
                if (afri_roles != null) {


                    java.util.Enumeration roles_iterator = afri_roles.elements();
                    // Only the first AlternativeFormalityRelatedInterpretation of each atom is
                    // consulted.
                    if (roles_iterator.hasMoreElements()) {
                        AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
                        RufObject counterpart_ro = afri.getRelatedToObject();

                        int counterpart_ro_formality_level = counterpart_ro.getObjectFormalityLevel();
                        if (to_formality == counterpart_ro_formality_level) {

                            // A composite counterpart is brought in as its support atoms, while a
                            // concrete counterpart is brought in as itself. Atoms with no
                            // counterpart at the requested level stay as they are.
                            if (counterpart_ro instanceof CompositeObject) {

                                co = (CompositeObject) counterpart_ro;
                                swap_out_objects.add(selected_rco);
                                swap_in_objects = Util.append(swap_in_objects, co.getSupportAtoms());


                            } else if (counterpart_ro instanceof RufConcreteObject) {
                                swap_out_objects.add(selected_rco);
                                swap_in_objects.add(counterpart_ro);
                            }

                        }

                    }
                }
            }
        }


        //swap the formality for the display form of the selected objects
        m_interaction_pane.removeDisplayObjects(swap_out_objects,false);  //false means don't issue repaint

        removePrimaryObjects(swap_out_objects);

        m_interaction_pane.addDisplayObjects(swap_in_objects,false);  //false means don't issue repaint

        addPrimaryObjects(swap_in_objects);


        //need to add the new things to the selected atoms
        removeSelectedObjects(swap_out_objects);
        addSelectedObjects(swap_in_objects);

        // The removal is attached to the add operation so the whole swap is recorded as one edit.
        RemoveObjectsOperation remove_objects_op = new RemoveObjectsOperation(swap_out_objects,null, this);
        DList associated_ops = new DList();
        associated_ops.add(remove_objects_op);
        AddObjectsOperation add_objects_op = new AddObjectsOperation(swap_in_objects, associated_ops, this);
        m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);

    }


}
