/*
 * Serves point-and-click text selection on scanned images through static, shared state. A click at
 * a point, or a dragged region, loads the image (cached by filename) and runs the analysis for the
 * current specialty, giving a list of candidate text groups. The first group comes back as point
 * count, polygon coordinates and recognized text, joined by commas. Later requests on the same
 * file that land near the previous one cycle through the remaining groups without re-analyzing.
 * Control parameters come from an XML file, parsed with SAX into a Hashtable, and are copied into
 * the OCR method and the text-field analysis settings.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class PointAndClickStateMachine
{

// current local data structures

   ///  state machine
   public static final int INITIAL_STATE = 1;
   /**
    * After a successful analysis the machine sits in this state, and a close repeat request
    * advances to the next candidate group.
    */
   public static final int PRESS_SELECT_STATE = 2;

   /**
    * Shared by the point and region entry points; each compares a new request only against its own
    * last-request fields.
    */
   public static int m_state = INITIAL_STATE;

   /**
    * Last point click, kept so a new click can be judged near or far.
    */
   public static int m_last_x;
   public static int m_last_y;
   /**
    * Corners of the last region request, compared one by one against the new corners.
    */
   public static int m_last_ul_x;
   public static int m_last_ul_y;
   public static int m_last_lr_x;
   public static int m_last_lr_y;

   /**
    * Name of the image now held in m_current_buffered_image; loadFile skips reloading when asked
    * for this same name.
    */
   public static String m_current_filename = "";
   public static BufferedImage m_current_buffered_image = null;

   /**
    * Index into m_text_regions of the group last returned; it wraps to 0 past the end of the list.
    */
   public static int m_nth_text_group;
   /**
    * Each element is itself a DList of text objects, as the cast in encodeResultsForSimple
    * requires.
    */
   public static DList m_text_regions;

   /**
    * A repeat request farther than this from the previous one, measured by
    * Geometry.twoPointDistance, restarts the analysis.
    */
   public static final int m_distance_threshold = 20;  //  point and click distance threshold in pixels


   /// port on which the PPD web services are running
   static public int ms_web_service_port = 8585;


   /**
    * These values index m_specialty_name_list, so they must stay 0 and 1 in that order.
    */
   public static final int TEXT_FIELD = 0;
   public static final int SENTENCE = 1;

   /// default specialty is for regular text fields (not sentences)
   public static int m_specialty = TEXT_FIELD;
   public static final String[] m_specialty_name_list = { "TEXT_FIELD", "SENTENCE" };


   /**
    * val must be TEXT_FIELD or SENTENCE, because it indexes m_specialty_name_list: any other value
    * is stored and then throws ArrayIndexOutOfBoundsException in the print.
    */
   public static void setSpecialty(int val)
   {
       m_specialty = val;
       DebugOutput.println("speciality set to " + m_specialty_name_list[m_specialty]);
   }

   public static int getSpecialty(){ return m_specialty;};

//// currently used for handling search orientation when finding MRU region
/// to be used for handling finding region when click in region already recorded.
/// see getNextCandidateTextItemVertical( ) and getNextCandidateTextItemHorizontal( )


   public static int m_qor_handling = -1;  //  uninitialized default setting


   /**
    * The region entry point passes this value to the analysis, while point clicks overwrite it
    * with their own direction.
    */
   public static void setQorHandling(int val)
   {
      m_qor_handling = val;
   }


   public static int getQorHandling(){ return m_qor_handling;};


//////////////////////////////////
//////////////////////////////////


///  default directory for ppd-point-and-click-control-params.xml file

   public static String m_point_and_click_control_params_directory_path = System.getProperty("user.home");

   /**
    * Joined to the directory with the platform file separator by the no-argument reader.
    */
   public static String m_point_and_click_control_params_filename = "ppd-point-and-click-control-params.xml";

///  folder whose images the point and click web services open: the PointAndClickImageDir system property, or the user home directory

   public static String m_served_image_directory_path = System.getProperty( "PointAndClickImageDir", System.getProperty( "user.home"));


///  SAX handler for reading the control parameters xml file
   public static PointAndClickControlSAXHandler m_handler;


////////////////////////////////////
////////////////////////////////////

   /// reading control parameter files

   public static boolean readControlParametersFromXMLFile()
   {
      String file_path = m_point_and_click_control_params_directory_path + System.getProperty( "file.separator") + m_point_and_click_control_params_filename;

      return readControlParametersFromXMLFile( file_path);
   }



   /**
    * Returns false only when the Hashtable cannot be read. Each key overwrites its local value
    * only when present with the expected boxed type; for example, resolution_dpi stored as an
    * Integer rather than a Double is ignored and the prior value kept.
    */
   public static boolean readControlParametersFromXMLFile( String file_path)
   {
      String s_ocr_method_name = null;


      ///  default settings in case they are not read in from control parameters file
      double d_resolution_dpi = 10000.0;
      int i_web_service_port = 8585;
      boolean b_auto_determine_resolution = false;
      double d_selection_region_inches_up_from_click = 1.0;
      double d_selection_region_inches_down_from_click = 1.0;
      double d_selection_region_inches_left_from_click = 1.0;
      double d_selection_region_inches_right_from_click = 1.0;

      // For text fields the starting values are the analysis class's current settings, so keys
      // missing from the file leave those settings unchanged when they are written back below.
      if( getSpecialty() == TEXT_FIELD )
      {
         d_resolution_dpi = TextFieldPointAndClickImageAnalysis2.m_resolution_dpi;
         b_auto_determine_resolution = TextFieldPointAndClickImageAnalysis2.m_auto_determine_resolution;
         d_selection_region_inches_up_from_click = TextFieldPointAndClickImageAnalysis2.m_selection_region_inches_up_from_click;
         d_selection_region_inches_down_from_click = TextFieldPointAndClickImageAnalysis2.m_selection_region_inches_down_from_click;
         d_selection_region_inches_left_from_click = TextFieldPointAndClickImageAnalysis2.m_selection_region_inches_left_from_click;
         d_selection_region_inches_right_from_click = TextFieldPointAndClickImageAnalysis2.m_selection_region_inches_right_from_click;
      }

      Hashtable hashtable = readControlParameterHashtableFromXMLFile( file_path);

      if( hashtable == null)
         return false;

      Object obj_val = hashtable.get( "ocr_method");

      if( obj_val instanceof String)
         s_ocr_method_name = (String) obj_val;


      obj_val = hashtable.get( "resolution_dpi");
      if( obj_val instanceof Double)
         d_resolution_dpi = ( (Double) obj_val).doubleValue();


      obj_val = hashtable.get( "web_service_port");
      if( obj_val instanceof Integer)
      {
         i_web_service_port = ( (Integer) obj_val).intValue();
         // The port is applied at once, whatever the specialty.
         ms_web_service_port = i_web_service_port;
      }


      obj_val = hashtable.get( "auto_determine_resolution");
      if( obj_val instanceof Boolean)
         b_auto_determine_resolution = ( (Boolean) obj_val).booleanValue();


      obj_val = hashtable.get( "selection_region_inches_up_from_click");
      if( obj_val instanceof Double)
         d_selection_region_inches_up_from_click= ( (Double) obj_val).doubleValue();


      obj_val = hashtable.get( "selection_region_inches_down_from_click");
      if( obj_val instanceof Double)
         d_selection_region_inches_down_from_click = ( (Double) obj_val).doubleValue();


      obj_val = hashtable.get( "selection_region_inches_left_from_click");
      if( obj_val instanceof Double)
         d_selection_region_inches_left_from_click= ( (Double) obj_val).doubleValue();


      obj_val = hashtable.get( "selection_region_inches_right_from_click");
      if( obj_val instanceof Double)
         d_selection_region_inches_right_from_click= ( (Double) obj_val).doubleValue();


      if( s_ocr_method_name != null)
      {
         int i_ocr_method = GeneralOCRFacility.lookUpOCRMethodName( s_ocr_method_name);
         // Only a positive lookup result counts as a known method; otherwise the OCR method stays
         // as it was.
         if( i_ocr_method > 0)
            GeneralOCRFacility.setOCRMethod( i_ocr_method);
      }

      // Only the text-field specialty receives these values; under SENTENCE the values read above
      // are dropped.
      if( getSpecialty() == TEXT_FIELD )
      {
         TextFieldPointAndClickImageAnalysis2.setResolutionDPI( d_resolution_dpi);
         TextFieldPointAndClickImageAnalysis2.setAutoDetermineResolution( b_auto_determine_resolution);
         TextFieldPointAndClickImageAnalysis2.setSelectionRegionInchesUpFromClick( d_selection_region_inches_up_from_click);
         TextFieldPointAndClickImageAnalysis2.setSelectionRegionInchesDownFromClick( d_selection_region_inches_down_from_click);
         TextFieldPointAndClickImageAnalysis2.setSelectionRegionInchesLeftFromClick( d_selection_region_inches_left_from_click);
         TextFieldPointAndClickImageAnalysis2.setSelectionRegionInchesRightFromClick( d_selection_region_inches_right_from_click);
      }

      return true;
   }


////////////////////////////////////////
//////////////////////////////////////

   public static Hashtable readControlParameterHashtableFromXMLFile( String file_path)
   {
      boolean file_reading_error;

      File file = new File( file_path);

      // A missing file is reported and gives null without attempting a parse.
      if( ! file.exists())
      {
            DebugOutput.println( "Point and Click control parameters xml file_name " + file_path + " does not exist!");
            return null;
      }

      try
      {
         ///  create a new SAXHandler to read control parameters
         DefaultHandler handler = new PointAndClickControlSAXHandler();

         ///  cast handler to SAXHandler for point and click control parameters so getHashtable( ) method is accessible
         m_handler = (PointAndClickControlSAXHandler) handler;


         //// invoke the default SAXParserFactory, with external entities disabled
         SAXParserFactory factory = SAXParserFactory.newInstance();
         factory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser saxParser = factory.newSAXParser();
         // Parsing fills the handler's table, which is fetched right after.
         saxParser.parse( file, handler);

         //// get Hashtable from the handler
         Object object = ( (PointAndClickControlSAXHandler) handler).getHashtable();

         if( ! (object instanceof Hashtable))
         {
            DebugOutput.println( "object returned from handler is not a Hashtable: " + object.toString());
            return null;
         }

         return (Hashtable) object;
      }
      catch( Exception e)
      {
        e.printStackTrace();
        file_reading_error = true;
      }


      if( file_reading_error)
         DebugOutput.println( "readXMLData unable to load xml file " + file_path);

      return null;
   }



   public static int getWebServicePort(){ return ms_web_service_port;};


   /**
    * True when filename, as it is opened, lies inside m_served_image_directory_path; the web
    * services refuse the other names their clients send.
    */
   public static boolean isInServedImageDirectory( String filename) throws IOException
   {
      return Util.isInDirectory( filename, m_served_image_directory_path);
   }


   /*
      Load file if not already loaded.

      Return null in either case or
         Throw IOException if the image could not be loaded
   */
   public static String loadFile( String filename) throws IOException
   {
      // filename must not be null, since equals is called on it. A matching name returns at once
      // and the cached image is reused.
      if( filename.equals( m_current_filename))
      {
         DebugOutput.println( "file " + filename + " already loaded");
         return null;
      }


      long start_time = System.currentTimeMillis();


      ///  load the selected file as buffered image
      BufferedImage bufimg = Util.loadBufferedImage( filename);

      long stop_time = System.currentTimeMillis();


      DebugOutput.println( " load image time: " + (float) (stop_time - start_time)/1000.0f);

      // On failure, both the cached image and its name keep their earlier values, so the previous
      // file is still treated as loaded.
      if( bufimg == null)
      {
         DebugOutput.println( "problem loading image file " + filename);
         throw new IOException( "File not found");
      }

      // Both fields are set only after a successful load, keeping name and image in step.
      m_current_buffered_image = bufimg;

      m_current_filename = filename;

      // The return value is always null; callers read m_current_buffered_image instead.
      return null;
   }


   public static String getNextCandidateTextItemHorizontal( String filename, int x, int y) throws IOException
   {
      return getNextCandidateTextItemAnyDirection( filename, x, y, Geometry.HORIZONTAL);
   }



   public static String getNextCandidateTextItemVertical( String filename, int x, int y) throws IOException
   {
      return getNextCandidateTextItemAnyDirection( filename, x, y, Geometry.VERTICAL);
   }


   /**
    * In INITIAL_STATE it analyzes around the click and returns group 0. In PRESS_SELECT_STATE, a
    * request on the same file, in the same direction and within the threshold returns the next
    * group. For example, with three groups, successive nearby clicks return 0, 1, 2, then 0 again.
    */
   protected static String getNextCandidateTextItemAnyDirection( String filename, int x, int y, int qor) throws IOException
   {
      switch( m_state)
      {
         case INITIAL_STATE:
            {
               m_last_x = x;
               m_last_y = y;

               // A load failure throws IOException out of this method while m_state is still
               // INITIAL_STATE.
               loadFile( filename);

               if( m_specialty == TEXT_FIELD )
               {
                  m_qor_handling = qor;

                  m_text_regions = TextFieldPointAndClickImageAnalysis2.analyzeTextInNewRegion( m_current_buffered_image, x, y, m_qor_handling);
               }
               else if( m_specialty == SENTENCE )
               {
                  m_qor_handling = qor;

                  // The sentence analysis takes no direction argument, so a non-horizontal request
                  // is only logged.
                  if( qor != Geometry.HORIZONTAL)
                     DebugOutput.println( "Unimplemented point and click specialty " + m_specialty + "and direction " + m_qor_handling + "combination");

                  ///  convert buffered image to Bitmap and invoke the new image SentencePointAndClickImageAnalysis method.
                  Bitmap bitmap = Util.awtImageToBitmap( m_current_buffered_image);

                  m_text_regions = SentencePointAndClickImageAnalysis.analyzeTextInNewRegion( bitmap, x, y);
               }
               else
               {
                  DebugOutput.println( "Unknown point and click specialty " + m_specialty);
               }


               // A null or empty result leaves m_state at INITIAL_STATE, so the next click
               // analyzes afresh.
               if( m_text_regions == null)
                  return null;

               if( m_text_regions.size() == 0)
                  return null;


               m_nth_text_group = 0;

               m_state = PRESS_SELECT_STATE;

               return encodeResultsForSimple( m_nth_text_group, m_text_regions);
            }

         case PRESS_SELECT_STATE:
            // A different file, a change of direction, or a click too far away all count as a new
            // selection.
            if( ! filename.equals( m_current_filename) || (qor != m_qor_handling) || (Geometry.twoPointDistance( x, y, m_last_x, m_last_y) > m_distance_threshold))
            {
               m_state = INITIAL_STATE;

               /// handle change in filename, orientation or click position by restarting from the initial state.

               m_qor_handling = qor;

               // This recursion runs once only, because m_state is now INITIAL_STATE.
               return getNextCandidateTextItemAnyDirection( filename, x, y, m_qor_handling);
            }

            // m_text_regions was non-empty when this state was entered, so this only guards
            // against a list emptied since.
            if( m_text_regions.size() == 0)
               return null;

            m_nth_text_group++;

            // Wrap-around: with 2 groups and index 1, the increment gives 2, which resets to 0.
            if( m_nth_text_group >= m_text_regions.size())
               m_nth_text_group = 0;

            return encodeResultsForSimple( m_nth_text_group, m_text_regions);
      }

      return null;
   }


   /**
    * Works like the point version but takes no direction; it uses m_qor_handling as last set by
    * setQorHandling or by a point click. Both corners must stay within the threshold for a repeat
    * request to cycle.
    */
   public static String getTextItemsInRegion( String filename, int ul_x, int ul_y, int lr_x, int lr_y) throws IOException
   {
      switch( m_state)
      {
         case INITIAL_STATE:
            {
               m_last_ul_x = ul_x;
               m_last_ul_y = ul_y;
               m_last_lr_x = lr_x;
               m_last_lr_y = lr_y;

               loadFile( filename);

               if( m_specialty == TEXT_FIELD )
               {
                  m_text_regions = TextFieldPointAndClickImageAnalysis2.analyzeTextInNewRegion( m_current_buffered_image,
                                                                                                ul_x, ul_y, lr_x, lr_y, m_qor_handling);
               }
               else if( m_specialty == SENTENCE )
               {
                  // Region selection under SENTENCE gives null and leaves m_state at
                  // INITIAL_STATE.
                  DebugOutput.println( "No implementation of getTextItemsInRegion for sentence selection " + m_specialty);
                  m_text_regions = null;
               }
               else
               {
                  DebugOutput.println( "Unknown point and click specialty " + m_specialty);
               }

               if( m_text_regions == null)
                  return null;

               if( m_text_regions.size() == 0)
                  return null;

               m_nth_text_group = 0;

               m_state = PRESS_SELECT_STATE;

               return encodeResultsForSimple( m_nth_text_group, m_text_regions);
            }

         case PRESS_SELECT_STATE:
            if( ! filename.equals( m_current_filename) || (Geometry.twoPointDistance( ul_x, ul_y, m_last_ul_x, m_last_ul_y) > m_distance_threshold) || (Geometry.twoPointDistance( lr_x, lr_y, m_last_lr_x, m_last_lr_y) > m_distance_threshold))
            {
               m_state = INITIAL_STATE;

               // One recursion, landing in INITIAL_STATE.
               return getTextItemsInRegion( filename, ul_x, ul_y, lr_x, lr_y);
            }

            if( m_text_regions.size() == 0)
               return null;

            m_nth_text_group++;

            if( m_nth_text_group >= m_text_regions.size())
               m_nth_text_group = 0;

            return encodeResultsForSimple( m_nth_text_group, m_text_regions);
      }

      return null;
   }




   /**
   return polygon point count, polygon coordinates and recognized text as one comma separated string.
   */
   static public String encodeResultsForSimple(int nth_text_group, DList text_regions)
   {
      /// get nth text object group from list and compose into string
      DList selected_text = (DList) text_regions.at(nth_text_group);
      // nth_text_group must be a valid index into text_regions, and its element must be a DList.
      String text_string = TextObject.extractStringFromTOs( selected_text);

      Polygon polygon;

      if( m_specialty == TEXT_FIELD )
      {
          polygon = TextFieldPointAndClickImageAnalysis2.createHighlightDisplayPolygon( selected_text);
      }

     else if( m_specialty == SENTENCE )
      {
          polygon = SentencePointAndClickImageAnalysis.createHighlightDisplayPolygon( selected_text);
      }

      else
      {
         DebugOutput.println( "Unknown point and click specialty " + m_specialty);
         // An empty polygon makes the result start with a count of 0, followed directly by the
         // text.
         polygon = new Polygon();
      }



      //// encode the (image) polygon
      int[] xcorr = polygon.getXArrayInts();
      int[] ycorr = polygon.getYArrayInts();

      // For a triangle (1,2),(3,4),(5,6) with text abc the result is 3,1,2,3,4,5,6,abc. The
      // leading count tells a reader how many numbers to take before the text, so commas inside
      // the text do not confuse the split.
      String coordinates = "" + polygon.size() + ",";

      for (int i = 0; i < polygon.size(); i++ )
      {
         coordinates += "" + xcorr[i] + "," + ycorr[i] + ",";
      }

      /// add in text
      return coordinates + text_string;
   }


}
