package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.svg.SVGReaderSAXParser;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.net.URL;
import javax.swing.TransferHandler;

/**
 * Controller for the display panel. It turns text dragged into the panel into a selectable text
 * bitmap, moves it while the drag goes on, and loads or swaps in welcome tour pages as window
 * buffers.
 */
public class ss05_Controller extends Controller
                           implements ITextEntryRecipient {

    public InteractionPane m_interaction_pane;
    public DisplayPanel m_display_panel;

    public int m_ss_or_ink_mode;

      public IDisplayPanelMouseListener m_current_dpml;

    /**
     * Objects dragged in to the display panel
     */

      public class DNDTransferHandler extends TransferHandler {

     public DataFlavor m_txtFlavor = DataFlavor.stringFlavor;

        public BitmapObject m_from_outside_bitmap_object=null;
        public BitmapObject m_ssis_bitmap_object_dragged=null;

        ss05_Controller m_controller;

// may be called over and over during one drag, so a new BitmapObject is
// only made when none is being dragged yet

     public boolean canImport_TxtFlavor(TransferHandler.TransferSupport support) {
        Transferable transferable = support.getTransferable();
        Object transfer_data =null;
           String dragged_in_text_string = null;

           java.awt.Point mouse_position = m_display_panel.getMousePosition();
             DebugOutput.print("now in ss05_Controller.canImport_ImageFlavor, mouse_position: ");

        // A null mouse position means the pointer has left the panel during the drag. The drag is
        // still accepted (true is returned), but the panel is returned to its state before this
        // drag entered it.
        if ( mouse_position == null ) {
        DebugOutput.println(" null ");
             int mouse_x = m_i_last_x;
             int mouse_y = m_i_last_y;

             if ( m_ssis_bitmap_object_dragged != null ) {
                 DebugOutput.println("mouse re-exiting...");
                 // put the dragged object back where it was picked up
                 int last_mouse_press_x = m_controller.getLastPressX();
                 int last_mouse_press_y = m_controller.getLastPressY();
                 // The first image location is the object's offset from the press point. Adding it
                 // to the last press position puts the object back exactly where it was picked up.
                 Point obj_rel_loc = (Point) m_controller.m_current_dpml.getImageLocsArray().get(0);
                 float restored_x = last_mouse_press_x + obj_rel_loc.getXf();
                 float restored_y = last_mouse_press_y + obj_rel_loc.getYf();
                 m_ssis_bitmap_object_dragged.setLocation(restored_x, restored_y);
             } else if ( m_from_outside_bitmap_object != null ) {
                 // drop the object that was dragged in from outside
                 m_controller.removePrimaryObject(m_from_outside_bitmap_object);
                 DebugOutput.println("deselectAll G");
                 m_controller.deselectAll();
                 m_controller.refreshSelectedObjectsViewObjects();
                 DList disp_list = m_interaction_pane.getDisplayObjects();
                 disp_list.remove(m_from_outside_bitmap_object);
                 m_from_outside_bitmap_object = null;
             }
             m_controller.m_current_window_buffer.setDirty(true);
             m_interaction_pane.repaintTheDisplayPanelYouTurkey();
             return true;
        }

      int mouse_x = (int) mouse_position.getX();
      int mouse_y = (int)mouse_position.getY();

        DebugOutput.println("(" + mouse_x + ", " + mouse_y +")");

        // Transfer data is read only when no object is being dragged yet. Otherwise the text
        // string stays null and the code below only moves the existing object.
        if ((m_from_outside_bitmap_object == null )&&
               ( m_ssis_bitmap_object_dragged == null )) {
              try {
        transfer_data = transferable.getTransferData(m_txtFlavor);

                 dragged_in_text_string = (String)transferable.getTransferData(m_txtFlavor);
              }
              catch(Exception e) {
                 DebugOutput.println("canImport_TxtFlavor exception in getting transfer data " +
                    e.toString());
              }
        }

           if ( dragged_in_text_string != null ){

                 // The text entry pane is created lazily and hidden at once, because here it is
                 // only used to render the dragged text into a bitmap.
                 if ( m_textEntry == null ) {
                   initInvisibleOverlayTextEntryPane();

             getInvisibleOverlayTextEntryPane(); // return value unused
             m_textEntry.setVisible(false);
             m_textEntry.erasePinkRectangle();
           }

              // This sets position, font and size and makes the pane visible. The dragged text's
              // document and fonts must be set after it, so they are not overwritten.
              doSpecialMagicToGetAnIOTEWithoutCrashing();

         AttributedText attrText =
                new AttributedText(dragged_in_text_string, m_textEntry);
          m_textEntry.setStyledDocument(
                          m_textEntry.makeDefaultStyledDocument(attrText) );

         m_textEntry.setFontFamily(m_text_entry_font_family);
         m_textEntry.setFontColor(
                         ColorUtils.stringColorToColor( m_str_text_entry_font_color));

         m_textEntry.setFontSize(m_current_text_entry_font_size);

                       // The bitmap must be taken after the font family, color and size are set,
                       // or it would render with the old style. The pane is hidden and its
                       // rectangle erased right after.
                       Bitmap txtBitmap = m_textEntry.getBitmap();
       m_textEntry.setVisible(false);
       m_textEntry.erasePinkRectangle();

                m_from_outside_bitmap_object = new
                       TextStringBitmapObject(txtBitmap,
                                               attrText);

                 m_from_outside_bitmap_object.setLocation(mouse_x, mouse_y);
                 m_from_outside_bitmap_object.setSelfSelectable(true);
                 // The object can be selected by the null object as well as by itself.
                 m_from_outside_bitmap_object.addSelectable(RufObject.m_null_ruf_object);
                 m_from_outside_bitmap_object.addSelectable(m_from_outside_bitmap_object);

                m_controller.clearSelectedObjectsList();

                 DList dup_item_list =
                   new DList();
                m_controller.addPrimaryObject(m_from_outside_bitmap_object);
                m_controller.addSelectedObject(m_from_outside_bitmap_object);
                m_controller.refreshSelectedObjectsViewObjects();

                DList disp_list = m_interaction_pane.getDisplayObjects();
                    // The action state set depends on the current scan/ink mode.
                    if ( m_ss_or_ink_mode == 1 ) {
                     m_controller.setActionState(3);
                     } else {
                       m_controller.setActionState(109);
                 }

                 dup_item_list.add(m_from_outside_bitmap_object);

                 // Appending a clone of the one-element list adds the new object at the end of the
                 // display list.
                 disp_list.splice(disp_list.size(), (DList) dup_item_list.clone());

             m_interaction_pane.repaintTheDisplayPanelYouTurkey();

                 // The last position is recorded so later moves in this drag start from the drop
                 // point.
                 setLastX(mouse_x);
                 setLastY(mouse_y);

                 DebugOutput.println("A new m_from_outside_bitmap_object: " +
                                     m_from_outside_bitmap_object.toString() +
                                    " bitmap: "+
                    m_from_outside_bitmap_object.getBitmap().toString() +
                    " aci2: " +
                m_from_outside_bitmap_object.getBitmap().getJiglImage().toString());
           return true;
    } else {
          BitmapObject dragged_bitmap_object=null;

          if ( m_ssis_bitmap_object_dragged != null ) {
           dragged_bitmap_object = m_ssis_bitmap_object_dragged;
       } else if ( m_from_outside_bitmap_object != null ) {
           dragged_bitmap_object = m_from_outside_bitmap_object;
       }
       DebugOutput.println("C dragged_bitmap_object: " +
                     dragged_bitmap_object.toString() +
            " bitmap: "+
            dragged_bitmap_object.getBitmap().toString() +
             " aci2: " +
       dragged_bitmap_object.getBitmap().getJiglImage().toString());

      // The object's location is set to the raw pointer position, with no pickup offset applied.
      m_controller.setLastX(mouse_x);
      m_controller.setLastY(mouse_y);
                 DebugOutput.println("AB setting loc ("+mouse_x +", "+ mouse_y +")");
      dragged_bitmap_object.setLocation(mouse_x, mouse_y);
          m_controller.m_current_window_buffer.setDirty(true);

             m_interaction_pane.repaintTheDisplayPanelYouTurkey();

             return true;
       }
     }
    }

    public int m_i_last_x;
    public int m_i_last_y;
    public int m_i_last_press_x;
    public int m_i_last_press_y;

    public int m_i_last_click_x;
    public int m_i_last_click_y;

    public WindowBuffer m_current_window_buffer;

// INVISIBLE OVERLAY TEXTENTRY STUFF

    public transient InvisibleOverlayTextEntry m_textEntry = null;

      public int m_i_text_entry_condition;
      public int m_current_text_entry_font_size;
      public String m_text_entry_font_family;
      public String m_str_text_entry_font_color;

      /**
       * Shows the overlay text entry at a fixed window position of (20, 20), scaled to the panel
       * zoom, and requests focus for it.
       */
      public void doSpecialMagicToGetAnIOTEWithoutCrashing() {

      float baseline_to_top_fraction=.85f;

           // fixed window position for the text entry
           int window_x = 20;
           int window_y = 20;

      m_i_text_entry_condition = 1;
      InvisibleOverlayTextEntry iote= getInvisibleOverlayTextEntryPane();

      int text_height = (int)iote.getTextDimensions().getHeight();

      int cursor_bottom = window_y + 8;

      // The pane's top is placed so its text baseline sits 8 pixels below window_y. For example,
      // text_height 20 at zoom 2 gives 28 - round(0.85*20*2) = 28 - 34 = -6.
      int window_ul_y =
      (cursor_bottom -
       Math.round(baseline_to_top_fraction*text_height*m_display_panel.getZoom()));

      int window_ul_x = window_x;

      float iote_ul_x = window_ul_x/m_display_panel.getZoom();
      float iote_ul_y = window_ul_y/m_display_panel.getZoom();

      iote.setLocation(window_ul_x, window_ul_y,
                       m_display_panel.getZoom());

      // Font size is scaled by zoom and truncated. For example, size 12 at zoom 1.5 gives 18, and
      // at zoom 1.1 gives 13.
      iote.setDocument(
                       iote.makeDefaultStyledDocument(
                         (int)(m_current_text_entry_font_size*m_display_panel.getZoom())));
      iote.setCaretPosition(0);
      iote.setFontFamily(m_text_entry_font_family);
      iote.setFontColor(
                ColorUtils.stringColorToColor( m_str_text_entry_font_color));
      iote.adjustFontSizeOfExistingText((int)(m_current_text_entry_font_size*m_display_panel.getZoom()));
      iote.setupSize(m_display_panel.getZoom());
      iote.setVisible(true);
      iote.showPinkRectangle();

      Util.requestFocusDeferred(iote);
      m_interaction_pane.repaint();

    }

      class DNDTransferable implements Transferable {

        DataFlavor m_imgFlavor = DataFlavor.imageFlavor;
        Image img=null;

        public DNDTransferable(Image inputImg) {
        img = inputImg;
    }

        /**
         * The image is returned whatever flavor is asked for.
         */
        public Object getTransferData(DataFlavor flavor) {
          return img;
    }

        public boolean isDataFlavorSupported(DataFlavor fl) {
          // This compares references, so only the shared imageFlavor instance matches. An equal
          // but separate DataFlavor object returns false.
          if (fl == m_imgFlavor) {
               return true;
          } else {
               return false;
          }
    }

        public DataFlavor[] getTransferDataFlavors() {

            DataFlavor[] flvs = new DataFlavor[1];
            flvs[0] = m_imgFlavor;
            return flvs;
        }
    }


   /**
    * Compares only the first three bands (any alpha band is ignored). It iterates over img1's
    * width and img2's height, so both rasters need at least three bands and must cover that area.
    */
   static boolean imgComparator(BufferedImage img1, BufferedImage img2) {

       Raster img1_raster =img1.getRaster();
       Raster img2_raster =img2.getRaster();

       DebugOutput.println("img1: "+img1_raster.hashCode());
       DebugOutput.println("img2: "+img2_raster.hashCode());

           for (int w = 0; w < img1_raster.getWidth(); w++) {
             for (int h = 0; h < img2_raster.getHeight(); h++) {
               for (int c = 0; c < 3; c++) {
                if ( img1_raster.getSample(w,h,c) != img2_raster.getSample(w,h,c)) {
                   DebugOutput.println("imgComparator: returning false");
                   return false;
                }
             }
         }
       }

          DebugOutput.println("imgComparator: returning true");
          return true;
   }

    /**
     * Returns true only when the object's hyperlink text names a welcome tour page and that page
     * was shown. When it returns true, zoom, all remembered positions and the action state are
     * reset.
     */
    public boolean testForSpecialWelcomeTSBO(TextStringBitmapObject tsbo) {

     // test and process welcome page redirection request here
      MetadataObject existing_hyperlink_mdo =
         MetadataObject.getMetadataObjectOfType(tsbo, 1);

         if ( existing_hyperlink_mdo == null ) return false;

         String metadata_text =  MetadataObject.getHyperlinkTextString(tsbo);

         if ( metadata_text == null ) return false;

          if (  metadata_text.indexOf("scanscribe-welcome-tour") >= 0 ) {
              // this is a reference to a page in the welcome tour
              // goto this page
              String str_welcome_page_filename = metadata_text;


           // The entire hyperlink text is used both as the window buffer name and as the file
           // name.
           if ( haveWindowBufferWithName(str_welcome_page_filename) ) {
                swapInWindowBuffer(str_welcome_page_filename);
          } else {
              DList dl_objects = getWelcomePageObjects(str_welcome_page_filename);

              // The existing buffer case was handled above, so null here means the page could not
              // be loaded.
              if ( dl_objects == null ) {
                System.out.println(tsbo.toString()+
                                  " links to welcome tour page "+
                                  str_welcome_page_filename +
                                  " but we couldn't find objects for it");
                   return false;
              }

             acceptDisplayItems(str_welcome_page_filename, dl_objects);
          }

          m_interaction_pane.setZoom(1.0f);
          // Remembered positions belong to the previous page, so they are zeroed to keep them from
          // leaking into the new one.
          m_i_last_x=m_i_last_y=m_i_last_press_x=m_i_last_press_y=m_i_last_click_x=m_i_last_click_y=0;
          setActionState(0);
          return true;
      }

         return false;
   }

   public void openInitialWelcomeTourPage() {
       DList dl_objects = getWelcomePageObjects(
                              "scanscribe-welcome-tour-1.svg");

       // A null result also comes back when a buffer of that name already exists. In that case it
       // has already been swapped in.
       if ( dl_objects != null ) {
            acceptDisplayItems("scanscribe-welcome-tour-1.svg", dl_objects);
           m_interaction_pane.setZoom(1.0f);
       }
   }


   /**
    * Returns null either after swapping in an existing buffer of that name or when loading fails.
    * Callers cannot tell these apart, and only a non-null result needs acceptDisplayItems.
    */
   public DList getWelcomePageObjects (String welcome_page_filename) {

       if ( haveWindowBufferWithName(welcome_page_filename) ) {
          swapInWindowBuffer(welcome_page_filename);
          m_interaction_pane.setZoom(1.0f);
          return null;
       }

       SVGReaderSAXParser svg_parser = null;

       String welcome_page_filepath =
           "com/cymelia/parc/pda/gui/customizer/scanscribe_05/welcome-tour" + File.separator +
           welcome_page_filename;

       // The location of a known class decides the loading path: a "classes" directory means plain
       // files, anything else is treated as a jar.
       URL iwac_url = ClassLoader.getSystemResource ("com/cymelia/parc/pda/gui/IWApplicationCustom.class");

       // running from a classes directory rather than from a jar
       if ( iwac_url.getFile().indexOf("classes") >= 0 ) {
           // "%5c" and "%20" are URL-encoded backslash and space. Every separator form is
           // normalized to the platform's separator before the file is opened.
           welcome_page_filepath = Util.stringReplaceAll(welcome_page_filepath,
                                                 "%5c",
                                                 File.separator);

           welcome_page_filepath = Util.stringReplaceAll(welcome_page_filepath,
                                                 "/",
                                                 File.separator);

           welcome_page_filepath = Util.stringReplaceAll(welcome_page_filepath,
                                                 "\\",
                                                 File.separator);

           welcome_page_filepath = Util.stringReplaceAll(welcome_page_filepath,
                                                 "%20",
                                                 " ");
           URL welcome_page_url =
             ClassLoader.getSystemResource (welcome_page_filepath);

           if ( welcome_page_url == null ) {
                System.out.println("the system_class_loader was unable to open a URL for welcome_page_filepath " +
                                      welcome_page_filepath);
               return null;
           }

           String welcome_page_url_filepath = welcome_page_url.getFile();

           welcome_page_url_filepath = Util.stringReplaceAll(welcome_page_url_filepath,
                                                 "%5c",
                                                 File.separator);

           welcome_page_url_filepath = Util.stringReplaceAll(welcome_page_url_filepath,
                                                 "/",
                                                 File.separator);

           welcome_page_url_filepath = Util.stringReplaceAll(welcome_page_url_filepath,
                                                 "\\",
                                                 File.separator);

           welcome_page_url_filepath = Util.stringReplaceAll(welcome_page_url_filepath,
                                                 "%20",
                                                 " ");

           File welcome_page_file = new File(welcome_page_url_filepath);

           // When the file is missing, the welcome-tour directory is resolved against the working
           // directory and its contents are printed for diagnosis. No page is loaded.
           if ( welcome_page_file.exists() == false ) {
               File welcome_path_dir =
                   new File("com/cymelia/parc/pda/gui/customizer/scanscribe_05/welcome-tour");

               if ( welcome_path_dir.exists() == false ) {
                   System.out.println("welcome_page_dir " +
                      "com/cymelia/parc/pda/gui/customizer/scanscribe_05/welcome-tour"+
                      " does not exist");
                   return null;
               } else {
                   System.out.println("welcome_page_file " +
                                      welcome_page_file +
                                      " does not exist");

                   File[] filepath_listing = welcome_path_dir.listFiles();

                   for(int ii=0; ii < filepath_listing.length; ii++) {
                        File the_file =filepath_listing[ii];

                        System.out.println("\n"+the_file.getName() + "   " + the_file.getAbsolutePath());
                   }
                      return null;
               }
           }

           DebugOutput.println("Loading the content of welcome page "+
                               welcome_page_url_filepath+
                               " into a new window buffer");

           svg_parser = new
               SVGReaderSAXParser(welcome_page_url_filepath,
                                  m_display_panel);
       } else {
           // Jar entry names always use '/', so backslashes of either form are converted to '/'.
           welcome_page_filepath = Util.stringReplaceAll(welcome_page_filepath,
                                                 "%5c",
                                                 "/");

           welcome_page_filepath = Util.stringReplaceAll(welcome_page_filepath,
                                                 "\\",
                                                 "/");

           welcome_page_filepath = Util.stringReplaceAll(welcome_page_filepath,
                                                 "%20",
                                                 " ");
           URL welcome_page_url =
             ClassLoader.getSystemResource (welcome_page_filepath);

           // the jar path sits between "file:" and "!" in the resource URL
           String ppd_jar_filepath = welcome_page_url.getFile();
           int index = ppd_jar_filepath.indexOf("file:");
           ppd_jar_filepath = ppd_jar_filepath.substring(index + 5);
           index = ppd_jar_filepath.indexOf("!");
           ppd_jar_filepath = ppd_jar_filepath.substring(0, index);

           // The encoded space is decoded so the jar path can be opened as a file.
           ppd_jar_filepath =
               Util.stringReplaceAll(ppd_jar_filepath, "%20", " ");

           DebugOutput.println("ppd_jar_filepath to get svg string from: " +
                               ppd_jar_filepath);

           String welcome_page_svg_jar_entry_name = welcome_page_filepath;

           DebugOutput.println("welcome_page_svg_jar_entry_name: " +
                               welcome_page_svg_jar_entry_name);

           String welcome_page_svg_string =
               Util.readStringFromJarFile(ppd_jar_filepath,
                                          welcome_page_svg_jar_entry_name);

           DebugOutput.println("welcome_page_svg_string length: " +
                               welcome_page_svg_string.length());

           svg_parser = new
                 SVGReaderSAXParser(true, // from_string
                                    welcome_page_svg_string,
                                    m_display_panel);
       }

       if ( svg_parser == null ) {
           System.out.println("openInitialWelcomeTourPage could not establish an svg parser for the welcome page "+
                              welcome_page_filepath);
           return null;
       }

        final DList dl_objects = svg_parser.getObjects();

       return dl_objects;
   }
}
