/*
 * Handles Edit menu commands for one InteractionPane, choosing the action by the event's command
 * string: Cut, Paste, Copy and Display Size, the texts StandardCustomizer gives those items. Cut
 * and Copy act on the display panel's current selections and do nothing when there are none. Paste
 * takes either an image from the system clipboard or the pane's native cut buffer. Display Size
 * asks for a new width and height in a dialog. Any other command is ignored.
 */
package com.cymelia.parc.pda.gui.customizer.standard;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.PPDClipboard;
import com.cymelia.parc.pda.util.Util;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

// ------------------------------------------------------------------------------
//    -- << StandardMenuEditListener >> --
//!
//!    Implements the standard listener for PPD's menus.
//!
//!
// ------------------------------------------------------------------------------

public class StandardMenuEditListener implements ActionListener {

    // ------------------------------------------------------------------------------
    //    -- << StandardMenuEditListener( ) >> --
    //!
    // ------------------------------------------------------------------------------

    public StandardMenuEditListener( InteractionPane i_interactionPane ) {
        this.m_interactionPane = i_interactionPane;
    }


    // ------------------------------------------------------------------------------
    //    -- << actionPerformed( ) >> --
    //!
    // ------------------------------------------------------------------------------

    public void actionPerformed( ActionEvent e ) {

        String str_cmd = e.getActionCommand();
        DisplayPanel i_panel_Display = m_interactionPane.getDisplayPanel();
        // May be null; Cut and Copy check for both null and empty before using it.
        DList dl_selections = i_panel_Display.getSelections();


        if ( str_cmd.equals( "Cut" )  ) {
            if ( dl_selections != null && !dl_selections.isEmpty() ) {
                i_panel_Display.setSelections( null );
                m_interactionPane.cut( dl_selections );
            }
        } else if ( str_cmd.equals( "Paste" )  ) {
            DList dl_nativeClipBuffer = InteractionPane.getCutBuffer();            // first, try the native cut buffer

            boolean b_nativeClipBoardHasContent = ( ( dl_nativeClipBuffer != null ) && ( !dl_nativeClipBuffer.isEmpty() ) );

            // The system clipboard is examined on every Paste and its code picks the source; the
            // native buffer is used only when the code is 1 and the buffer is non-empty, so with
            // any other code a non-empty native buffer pastes nothing.
            int i_systemClip = PPDClipboard.examineSystemClipboard();            // next, possibly try the system clipboard

            if ( i_systemClip == 2
                 ||
                 i_systemClip == 4 )
                {
                    // For codes 2 and 4 the native buffer is ignored: the clipboard image is
                    // wrapped in a Bitmap and pasted as a new one-element list, and a null image
                    // ends the command with nothing pasted.
                    Image i_awtImage = PPDClipboard.systemClipboardToImage();

                    if ( i_awtImage == null ) {
                        return;
                    } else {
                        dl_nativeClipBuffer = new DList();
                        Bitmap i_bitmap = new Bitmap( i_awtImage, ( byte ) 2, 10.0f, 10.0f );
                        i_bitmap.fixACI2TransparentPixels();
                        dl_nativeClipBuffer.add( i_bitmap );

                        m_interactionPane.paste( dl_nativeClipBuffer );

                        return;
                    }
                }  else if ( b_nativeClipBoardHasContent
                             &&
                             i_systemClip == 1 ) {
                    m_interactionPane.paste( dl_nativeClipBuffer );
                }
        } else if ( str_cmd.equals( "Copy" )  ) {
            // Each selection must be a PPDRoot, or the cast throws ClassCastException. Copies are
            // made with Util.cloneBySerialization in selection order, and the new list replaces
            // the cut buffer; the selections stay selected and in place.
            if ( dl_selections != null && !dl_selections.isEmpty() )
                {
                    PPDRoot i_root;
                    DList dl_copy = new DList();

                    for ( Enumeration i_enum = dl_selections.elements();  i_enum.hasMoreElements();  ) {

                        i_root = ( PPDRoot ) i_enum.nextElement();

                        dl_copy.add( Util.cloneBySerialization( i_root ));
                    }

                    m_interactionPane.setCutBuffer( dl_copy );
                }
        } else if ( str_cmd.equals( "Display Size" )  ) {

            // The width and height fields start with the panel's current size, so pressing Enter
            // without edits keeps that size.
            Dimension i_displaySize = i_panel_Display.getDisplayPanelSize();
            
            Object[] obj_labels = new Object[4];
            
            //create input prompts
            obj_labels[0] = new JLabel( "Width" );
            
            //create text input fields
            String str_width = Integer.toString( i_displaySize.width );
            JTextField i_widthField = new JTextField( str_width );
            obj_labels[1] = i_widthField;
            
            //create input prompts
            obj_labels[2] = new JLabel( "Height" );
            
            //create text input field
            String str_height = Integer.toString( i_displaySize.height );
            JTextField i_heightField = new JTextField( str_height );
            obj_labels[3] = i_heightField;
            
            //define buttons
            Object[] obj_buttons = {"Enter", "Cancel"};
            
            //define pane
            JOptionPane i_optionPane = new JOptionPane( obj_labels,
                                                        JOptionPane.QUESTION_MESSAGE,
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        null,
                                                        obj_buttons,
                                                        obj_buttons[0] ); //the titles of buttons
            
            //pop up an input dialog with user's input
            JDialog i_dialog = i_optionPane.createDialog( m_interactionPane, "Enter Values" );
            
            Object obj_value;
            Dimension i_newDim = new Dimension();
            
            //make sure user doesn't push the cancel button
            while ( true ) {
            
                // The dialog from createDialog is modal, so show blocks until a button is pressed
                // or the window is closed; getValue then returns the chosen button object itself,
                // which is why Cancel is tested by identity, and closing the window yields null.
                i_dialog.show();
            
                obj_value = i_optionPane.getValue();
            
                if ( obj_value == null || obj_value == obj_buttons[1])
                    return;
            
                try {
                    // Both fields must parse as whole numbers; text such as "80a" or an empty
                    // field throws, the exception is shown, and the loop shows the same dialog
                    // again with the typed text kept.
                    i_newDim.width = Integer.valueOf( i_widthField.getText() ).intValue();
                    i_newDim.height = Integer.valueOf( i_heightField.getText() ).intValue();
                } catch( NumberFormatException i_exception ) {
                
                    JOptionPane.showMessageDialog( m_interactionPane, i_exception, "NumberFormatException", JOptionPane.INFORMATION_MESSAGE );
            
                    continue;
                }
            
                // Only the preferred size is set here; the panel takes that size when its
                // container next lays it out.
                i_panel_Display.setPreferredSize( i_newDim );
                return;
            }
        }
    }


    // ------------------------------------------------------------------------------
    //    -- << fields >> --
    // ------------------------------------------------------------------------------

    private InteractionPane m_interactionPane;



}
