package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.SharpenBlurOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import javax.swing.JOptionPane;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the ScanScribe GUI state (option flags, mouse and modifier-key positions, selection
 * lists), persists the option flags to an XML file in the state directory, hit-tests objects under
 * a location and runs sharpen/blur on one raster object.
 */
public class ss05_Controller extends Controller
  implements ITextEntryRecipient
{

 /*+-+-+-+ Components +-+-+-+*/

  public InteractionPane    m_interaction_pane;
  public DisplayPanel       m_display_panel;
  public ss05_Customizer        m_customizer;


 /*+-+-+-+ Global State +-+-+-+*/

  // These are transient global state variables

  // How close in GUI pixel coordinates the mouse must be to an object to select it
  public int        m_ss_selection_distance       = 10;

  // 1: ScanScribe mode, 2: InkScribe mode
  public int                m_ss_or_ink_mode;
  // Control if user drag selects rectangle or lasso region
  // (0: rect and lasso, 1: rect only, 2: lasso only)
  public int                m_drag_selection_option = 0;


  /* These are the option flags for the basic behavior on strokes and rectangular selection areas
   * These are basic grouping or ungrouping of strokes. */
  public boolean          m_b_basic_auto_group_mode             = true;
  public boolean          m_b_basic_auto_ungroup_mode           = true;


  // The Automatic Foreground/Background processing option
  public boolean         m_b_automaticFGBGProcessingOnImageLoad = false;

  // convenience global state variables
  public DList           m_dl_primary_object_list               = null;

  public DList           m_dl_selected_objects_list             = new DList();

  // Transient ceri feedback objects, also searched when hit-testing
  public DList           m_dl_ceri_list                         = new DList();

  // Tied to Options menu entry "immediate rotate/scale"
  public boolean          m_b_immediate_rotate_scale            = false;

  // Tied to Options menu entry "auto font size"
  public boolean          m_b_auto_font_size_mode               = true;


  /*+-+-+-+ UNDO Global State +-+-+-+*/
  // Undo/redo manager for editable operations
  public ss05_UndoEditAdmin     m_UndoEditAdmin_myEditManager;

 /*+-+-+-+ All-important switch for switching state +-+-+-+*/

  // Resets the action state to the nothing state of the current mode
  public void     returnToNothingState()
    {
      // Mode 1 maps to action state 0 and mode 2 to action state 100. Any other mode leaves the
      // action state unchanged and only logs.
      if (m_ss_or_ink_mode == 1)
      {
        setActionState(0);
      }
      else if (m_ss_or_ink_mode == 2)
      {
        setActionState(100);
      }
      else
      {
        DebugOutput.println("Problem: call to returnToNothingState() when in m_ss_or_ink_mode "+m_ss_or_ink_mode+
                            " which is neither ScanScribe nor InkScribe mode");
      }
    }

 /*+-+-+-+ Global State file name +-+-+-+*/

  protected String getStateFilename() { return (new StringBuilder(String.valueOf(m_interaction_pane.getStateDirectory())).append(System.getProperty("file.separator")).append("ss10ini.jos").toString()); }

  /**
   * The state file is written on every exit; a failed write does not stop the exit.
   */
  @Override
  public void exiting()
  {
    // Put the ScanScribe state save into its own new well-formed xml file
    saveScanScribeGUIStateAsXML();
  }


  // Name of the external .xml file that stores the state of the ScanScribe GUI
  String m_ss_guiStateXMLFilename = "scanscribe_gui_state.xml";

  // Full path of the GUI state xml file in the state directory
  public String getScanScribeGUIStateXMLFilename()
  {
    return (new StringBuilder(String.valueOf(m_interaction_pane.getStateDirectory())).append(System.getProperty("file.separator")).append(m_ss_guiStateXMLFilename).toString());
  }

  public boolean saveScanScribeGUIStateAsXML()
  {
    // fileStateName is a full path + filename
    String str_fileStateName = getScanScribeGUIStateXMLFilename();

    // Composed outside the try, so an exception while composing propagates instead of returning
    // false.
    String gui_state_xml_string = composeScanScribeGUIStateXMLString();
    try
    {
      // Create file
      FileWriter fstream = new FileWriter(str_fileStateName);
      BufferedWriter out = new BufferedWriter(fstream);
      out.write(gui_state_xml_string);
      //Close the output stream
      out.close();
      return true;
    }
    catch (Exception e) // Catch exception if any
    {
      // Any write failure is reported on stderr and turns into false. exiting() ignores that
      // result.
      System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
      return false;
    }
  }


  public String composeScanScribeGUIStateXMLString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("<?xml version=\"1.0\"?>\n");
    // Element names and value formats must match those read in
    // parseScanScribeGUIStateDOMIntoGUIState; a renamed element makes restoring throw.
    sb.append("<ScanScribeGUIState GUIStateVersion=\"5.0\">\n");
    sb.append(new StringBuilder("  <drag_selection_option value=\"").append(m_drag_selection_option).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <b_basic_auto_group_mode value=\"").append(m_b_basic_auto_group_mode).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <b_basic_auto_ungroup_mode value=\"").append(m_b_basic_auto_ungroup_mode).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <b_immediate_rotate_scale value=\"").append(m_b_immediate_rotate_scale).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <b_auto_font_size_mode value=\"").append(m_b_auto_font_size_mode).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <b_automatic_fgbg_processing value=\"").append(m_b_automaticFGBGProcessingOnImageLoad).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <background_sensitivity value=\"").append(Bitmap.getStandardProcessing2SensitivityThreshold()).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <boost_high_freq_contrast value=\"").append(Bitmap.getBoostSP2HFContrast()).append("\"/>\n").toString());
    sb.append(new StringBuilder("  <show_welcome_tour value=\"").append(m_customizer.m_menuItem_HelpShowTour.isSelected()).append("\"/>\n").toString());
    sb.append("</ScanScribeGUIState>\n");

    String xml_string = new String(sb);
    return xml_string;
  }


  // try to restore from inside a setting and parsing of an xml file;
  // if succeed return true else false if exception or cannot find filename
  public boolean restoreScanScribeGUIStateFromXML()
  {
    String str_fileStateName = getScanScribeGUIStateXMLFilename();

    // Handle the case where there is no string
    if (str_fileStateName == null)
    {
      System.out.println("InteractionPane.restoreScanScibeGUIStateFromXML found a null str_fileStateName so could not restore ScanScribe GUI state from an xml file");
      return false;
    }

    // Create a DOM tree parser
    DOMParser parser = new DOMParser();

    // Do not resolve external entities or DTDs from the state file
    try
    {
      // All three settings share one try, so if one is rejected, the ones after it are not
      // applied.
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (SAXException e)
    {
      // parser does not support one of these features; keep its defaults
    }

    try
    {
      parser.parse(str_fileStateName);

      // Get a handle on the document tree
      Document doc = parser.getDocument();
      // True only if parsing and applying both finish. A missing element or root makes the apply
      // step throw, and that exception is not caught here, so it propagates instead of returning
      // false.
      parseScanScribeGUIStateDOMIntoGUIState(doc);
      return true;
    }
    catch (SAXException e)
    {
      System.out.println(new StringBuilder(str_fileStateName).append(" is not a well-formed xml file.").toString());
      return false;
    }
    catch (IOException e)
    {
      System.out.println(new StringBuilder("Due to an IOException, the parser could not check ").append(str_fileStateName).toString());
      return false;
    }
  }


  public void parseScanScribeGUIStateDOMIntoGUIState(Document ss_gui_state_doc)
  {

    // Get the element ranked under (i.e., children of) document
    NodeList ssguistate_nodelist = ss_gui_state_doc.getElementsByTagName("ScanScribeGUIState");
    // there should be exactly one ScanScribeGUIState node thus it should occupy entry at index 0
    Node ssguistate_node = ssguistate_nodelist.item(0);

    int the_int_val;
    ArrayList<Node> the_nl;
    Node the_node;
    String the_string_val;
     
    // drag_selection_option
    // The matching Options menu items are set here as well
    // drag_selection_option values: RECT_AND_LASSO==0; RECT_ONLY==1; LASSO_ONLY==2
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "drag_selection_option");
    // Every element except show_welcome_tour is required: an empty list makes get(0) throw
    // IndexOutOfBoundsException.
    the_node = the_nl.get(0); // there should be exactly 1 or else there's a bug in the xml
    the_int_val = DOMUtils.getNodeIntAttributeOfName(the_node, "value");
    // A value outside 0..2 is still passed on, but then no menu item's state is changed.
    setDragSelectionOption(the_int_val);
    if (the_int_val == 0) // RECT_AND_LASSO
    {
      m_customizer.m_menuItem_OptionsDragSelectRectangleLasso.setSelected(true);
      m_customizer.m_menuItem_OptionsDragSelectRectangleOnly.setSelected(false);
      m_customizer.m_menuItem_OptionsDragSelectLassoOnly.setSelected(false);
    }
    else if (the_int_val == 1) // RECT_ONLY
    {
      m_customizer.m_menuItem_OptionsDragSelectRectangleLasso.setSelected(false);
      m_customizer.m_menuItem_OptionsDragSelectRectangleOnly.setSelected(true);
      m_customizer.m_menuItem_OptionsDragSelectLassoOnly.setSelected(false);
    }
    else if (the_int_val == 2) // LASSO_ONLY
    {
      m_customizer.m_menuItem_OptionsDragSelectRectangleLasso.setSelected(false);
      m_customizer.m_menuItem_OptionsDragSelectRectangleOnly.setSelected(false);
      m_customizer.m_menuItem_OptionsDragSelectLassoOnly.setSelected(true);
    }

     
    // b_basic_auto_group_mode
    // The matching Options menu item is set here as well
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "b_basic_auto_group_mode");
    the_node = the_nl.get(0);
    the_string_val = DOMUtils.getNodeAttributeOfName(the_node, "value");
    // Only the exact, case-sensitive text "true" sets the flag; any other value clears it. This
    // matches the Boolean text written by composeScanScribeGUIStateXMLString.
    if (the_string_val.equals("true"))
    {
      m_b_basic_auto_group_mode = true;
      m_customizer.m_menuItem_OptionsBasicAutoGroup.setSelected(true);
    }
    else
    {
      m_b_basic_auto_group_mode = false;
      m_customizer.m_menuItem_OptionsBasicAutoGroup.setSelected(false);
    }
     
     
    // b_basic_auto_ungroup_mode
    // The matching Options menu item is set here as well
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "b_basic_auto_ungroup_mode");
    the_node = the_nl.get(0);
    the_string_val = DOMUtils.getNodeAttributeOfName(the_node, "value");
    if (the_string_val.equals("true"))
    {
      m_b_basic_auto_ungroup_mode = true;
      m_customizer.m_menuItem_OptionsBasicAutoUngroup.setSelected(true);
    }
    else
    {
      m_b_basic_auto_ungroup_mode = false;
      m_customizer.m_menuItem_OptionsBasicAutoUngroup.setSelected(false);
    }
     
    // b_immediate_rotate_scale
    // The matching Options menu item is set here as well
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "b_immediate_rotate_scale");
    the_node = the_nl.get(0);
    the_string_val = DOMUtils.getNodeAttributeOfName(the_node, "value");
    if (the_string_val.equals("true"))
    {
      m_b_immediate_rotate_scale = true;
      m_customizer.m_menuItem_OptionsImmediateRotateScale.setSelected(true);
    }
    else
    {
      m_b_immediate_rotate_scale = false;
      m_customizer.m_menuItem_OptionsImmediateRotateScale.setSelected(false);
    }


    // b_auto_font_size_mode
    // The matching Options menu item is set here as well
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "b_auto_font_size_mode");
    the_node = the_nl.get(0);
    the_string_val = DOMUtils.getNodeAttributeOfName(the_node, "value");
    if (the_string_val.equals("true"))
    {
      m_b_auto_font_size_mode = true;
      m_customizer.m_menuItem_OptionsAutoFontSize.setSelected(true);
    }
    else
    {
      m_b_auto_font_size_mode = false;
      m_customizer.m_menuItem_OptionsAutoFontSize.setSelected(false);
    }


    // b_automatic_fgbg_processing
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "b_automatic_fgbg_processing");
    the_node = the_nl.get(0);
    the_string_val = DOMUtils.getNodeAttributeOfName(the_node, "value");
    // This flag also enables or disables the Options sensitivity submenu and the Options contrast
    // item. The Edit counterparts are not touched here.
    if (the_string_val.equals("true"))
    {
      m_b_automaticFGBGProcessingOnImageLoad = true;
      m_customizer.m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad.setSelected(true);
      m_customizer.m_options_sensitivity_submenu.setEnabled(true);
      m_customizer.m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
    }
    else
    {
      m_b_automaticFGBGProcessingOnImageLoad = false;
      m_customizer.m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad.setSelected(false);
      m_customizer.m_options_sensitivity_submenu.setEnabled(false);
      m_customizer.m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);
    }


    // background_sensitivity
    // Update both Edit > background_sensitivity and Options > background_sensitivity
    // (This menu item is is selectively enabled/disabled by b_automatic_fgbg_processing)
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "background_sensitivity");
    the_node = the_nl.get(0);
    the_int_val = DOMUtils.getNodeIntAttributeOfName(the_node, "value");
    // Applied after the FG/BG flag; this only sets text and does not change whether the submenu is
    // enabled.
    setBackgroundSensitivity(the_int_val);


    // boost_high_freq_contrast
    // Update both Edit > enhancing text and graphics and Options > enhancing text and graphics
    // (This menu item is is selectively enabled/disabled by b_automatic_fgbg_processing)
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "boost_high_freq_contrast");
    the_node = the_nl.get(0);
    the_string_val = DOMUtils.getNodeAttributeOfName(the_node, "value");
    if (the_string_val.equals("true"))
    { setEnhanceTextGraphicsContrast(true); }
    else
    { setEnhanceTextGraphicsContrast(false); }


    // show_welcome_tour
    the_nl = DOMUtils.getChildNodesOfTagName(ssguistate_node, "show_welcome_tour");
    // Optional, so a state file without this element still loads and the menu item keeps its
    // current selection.
    if (the_nl.size()>0) // in case there is one in xml file
{
      the_node = the_nl.get(0);
      the_string_val = DOMUtils.getNodeAttributeOfName(the_node, "value");
      if (the_string_val.equals("true"))
      {
        m_customizer.m_menuItem_HelpShowTour.setSelected(true);
      }
      else
{
        m_customizer.m_menuItem_HelpShowTour.setSelected(false);
      }
    }
    
  }


  /**
   * Sets the threshold through a static Bitmap setter, then keeps the Options and Edit submenu
   * labels showing the same value.
   */
  public void setBackgroundSensitivity(int sensitivity)
  {
    Bitmap.setStandardProcessing2SensitivityThreshold(sensitivity);
    String new_sensitivity_text = new String("  -Background Sensitivity:    "+sensitivity);
    m_customizer.m_options_sensitivity_submenu.setText(new_sensitivity_text);
    m_customizer.m_edit_sensitivity_submenu.setText(new_sensitivity_text);
  }


  /**
   * Keeps the Bitmap setting and both the Edit and Options menu items in step.
   */
  public void setEnhanceTextGraphicsContrast(boolean val)
  {
    Bitmap.setBoostSP2HFContrast(val);
    m_customizer.m_menuItem_EditEnhanceTextGraphicsContrast.setSelected(val);
    m_customizer.m_menuItem_OptionsEnhanceTextGraphicsContrast.setSelected(val);
  }




 /*+-+-+-+ Global State for Image Processing +-+-+-+*/
  public float m_sharpen_blur_amount             = 3f;

 /*+-+-+-+ Global State for Mouse +-+-+-+*/
  public int  m_i_last_x                        = 0;
  public int  m_i_last_y                        = 0;
 // Where the mouse button was pressed down at
  public int  m_i_last_press_x                  = 0;
  public int  m_i_last_press_y                  = 0;
 // the location the last click was at
  public int  m_i_last_click_x = 0;
  public int  m_i_last_click_y = 0;

 /*+-+-+-+ Global State for Keys +-+-+-+*/
  // Modifier key down states
  private boolean        m_b_shift_down                   = false;
  private boolean        m_b_alt_down                     = false;
  private boolean        m_b_ctrl_down                    = false;


  // The amount by which the image will be sharpened/blured
  public void setSharpenBlurAmount(int val)   { m_sharpen_blur_amount = val; }
  // The amount by which the image will be sharpened/blured
  public void setSharpenBlurAmount(float val) { m_sharpen_blur_amount = val; }

  // Sharpens or blurs the single selected raster object, or the only object when none is selected;
  // a negative amount is mapped to a factor below 1
  public void sharpenBlurImage()
  {
    BitmapObject selected_bo;
    float sb_amount;
    if (m_sharpen_blur_amount < 0.0f)
    {
      // A negative amount becomes a factor between 0 and 1, e.g. -3 gives 1/(1+3) = 0.25 and -1
      // gives 0.5. Zero and positive amounts pass through unchanged, so 0 gives a factor of 0, not
      // 1.
      sb_amount = 1/(1-m_sharpen_blur_amount);
    } else {
      sb_amount = m_sharpen_blur_amount;
    }
    // if only one selected object
    if (m_dl_selected_objects_list.size() == 1)
    {
      RufConcreteObject rco = (RufConcreteObject)m_dl_selected_objects_list.at(0);
      if (!(rco instanceof BitmapObject))
      {
        DebugOutput.println("Can only apply sharpening and blurring to raster objects.");
        JOptionPane.showMessageDialog(m_interaction_pane, "Can only apply image processing to raster objects");
        return;
      }
      selected_bo = (BitmapObject)rco;
    }
    else if (m_dl_selected_objects_list.size() > 1)
    {
      DebugOutput.println("Problem: Sharpen/Blur called but more than one selected object");
      JOptionPane.showMessageDialog(m_interaction_pane, "Cannot Sharpen/Blur: multiple selected objects");
      return;
    }
    else if (m_dl_primary_object_list.size() != 1) // no selected objects
    {
      DebugOutput.println("Problem: Sharpen/Blur called but more than one m_dl_primary_object");
      s.printRawList(m_dl_primary_object_list);
      JOptionPane.showMessageDialog(m_interaction_pane, "Cannot Sharpen/Blur: multiple objects, none selected");
      return;
    }
    else
    {
      RufConcreteObject rco = (RufConcreteObject)m_dl_primary_object_list.at(0);
      if (!(rco instanceof BitmapObject))
      {
        DebugOutput.println("Can only apply sharpening and blurring to raster objects.");
        JOptionPane.showMessageDialog(m_interaction_pane, "Can only apply image processing to raster objects");
        return;
      }
      selected_bo = (BitmapObject)rco;
    }

    Bitmap unproc_bitmap = selected_bo.getBitmap();

    // Registered with the undo manager before processing. It is given the same Bitmap instance on
    // which applySharpenBlurImage is called next.
    SharpenBlurOperation sharpen_blur_op = new SharpenBlurOperation(unproc_bitmap, sb_amount, this);
    m_UndoEditAdmin_myEditManager.addEditableOperation(sharpen_blur_op);

    try
    {
      Viewer.showActivityIndicator();
      Viewer.showActivity("Sharpening/Blurring Image");
      // The raised thread priority is restored in the inner finally even if processing throws. The
      // activity indicator is hidden afterwards by the outer finally.
      int i_currentPriority = Util.maxOutThisThreadPriority();
      try
      {
        unproc_bitmap.applySharpenBlurImage(sb_amount);
      }
      finally
      {
        Util.setThisThreadPriority(i_currentPriority);
      }
    }
    finally
    {
      Viewer.hideActivityIndicator();
    }

    // Repainted only after the processing has finished.
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }


/*+-+-+-+ Mouse state +-+-+-+*/

  public final void setLastX(int i_x) { m_i_last_x = i_x; }
  public final void setLastY(int i_y) { m_i_last_y = i_y; }

  public final int getLastX() { return( m_i_last_x ); }
  public final int getLastY() { return( m_i_last_y ); }

  // Last mouse position in image coordinates
  public float getLastImageX() { return(m_i_last_x/m_display_panel.getZoom()); }
  public float getLastImageY() { return(m_i_last_y/m_display_panel.getZoom()); }


  // Where the mouse button was pressed down at
  public void setLastPressX(int i_x)            { m_i_last_press_x = i_x;                         }
  public void setLastPressY(int i_y)            { m_i_last_press_y = i_y;                         }
  public int  getLastPressX()                   { return( m_i_last_press_x );                     }
  public int  getLastPressY()                   { return( m_i_last_press_y );                     }
  public float getLastPressImageX()             { return(m_i_last_press_x/m_display_panel.getZoom());}
  public float getLastPressImageY()             { return(m_i_last_press_y/m_display_panel.getZoom());}

  /*-+-+-+ Handle last click state (not down, not up but single click) +-+-+-+ */

  public void setLastClickX(int i_x) { m_i_last_click_x = i_x; }
  public int  getLastClickX()        { return m_i_last_click_x; }
  public void setLastClickY(int i_y) { m_i_last_click_y = i_y; }
  public int  getLastClickY()        { return m_i_last_click_y; }


  /*-+-+-+ shift state +-+-+-+ */

  public void setShiftKeyDown(boolean b_down) { m_b_shift_down = b_down; }
  public boolean getShiftKeyDown()            { return( m_b_shift_down ); }


  /*-+-+-+ alt state +-+-+-+ */

  public void setAltKeyDown(boolean b_down) { m_b_alt_down = b_down; }
  public boolean getAltKeyDown()            { return( m_b_alt_down ); }


  /*-+-+-+ ctrl state +-+-+-+ */
  public void setCtrlKeyDown(boolean b_down) { m_b_ctrl_down = b_down; }
  public boolean getCtrlKeyDown()            { return( m_b_ctrl_down ); }


 /*+-+-+-+ Object utilities +-+-+-+*/

  // See what object covers the current location, if any
  public RufObject getObjectUnderLoc(float image_x, float image_y)
  {
    // Search over the top level as a list
    RufObject real_object = getObjectUnderLocAux(image_x, image_y, m_dl_primary_object_list);
    // Primary objects take precedence; ceri feedback objects are searched only when no primary
    // object is hit.
    if (real_object != null) return real_object;

    // Then search the ceri feedback objects
    return getObjectUnderLocAux(image_x, image_y, m_dl_ceri_list);
  }

  public boolean mouseOverForegroundP(float image_x, float image_y) {
    // Search over the top level as a list
    RufObject real_object = getObjectUnderLocAux(image_x, image_y, m_dl_primary_object_list);
    if (real_object != null) return true;

    // Then search the ceri feedback objects
    if (m_dl_ceri_list.size() > 0 && getObjectUnderLocAux(image_x, image_y, m_dl_ceri_list) != null) {
      return true;
    } else {
      return false;
    }
  }

  // Determines what the user intended to click on: the closest non-raster object within the
  // selection distance, otherwise a self-selectable raster object with an opaque pixel under the location
  public RufObject getObjectUnderLocAux(float image_x, float image_y, DList object_list)
  {
    float ul_x = 0;
    float ul_y = 0;
    float lr_x = 0;
    float lr_y = 0;

    // Any distance within the threshold is smaller than this, so the first close object always
    // replaces it.
    float                               best_dist                  = 10000000; // Large enough
    RufObject                           best_object                = null;
    BitmapObject                        bo_under_loc               = null;
    // The pixel threshold is converted to image units, e.g. 10 GUI pixels at zoom 2 is 5 image
    // pixels, so selecting stays equally easy on screen at any zoom.
    float selection_distance_threshold = m_ss_selection_distance/m_display_panel.getZoom();

    // A null list means no hit. getObjectUnderLoc then goes on to the ceri list.
    if (object_list == null) { return null; }  // no list to search
    for (Enumeration iterator = object_list.elements(); iterator.hasMoreElements(); )
{
      IBoundingBox  ibb = (IBoundingBox)iterator.nextElement();
      // The bounding-box distance is a cheap first filter. The coordinates are truncated to int
      // here and in the per-object distance below.
      if (ibb.getBoundingBox().distanceTo((int)image_x, (int)image_y) <= selection_distance_threshold) {

        // TextStringBitmapObject is excluded, so text bitmaps are hit-tested by distance like
        // strokes rather than by pixel alpha.
        if (ibb instanceof BitmapObject && !(ibb instanceof TextStringBitmapObject))
        {
          // Hit only on a non-transparent pixel of the highlight image
          BitmapObject bo    = (BitmapObject)ibb;
          Bitmap bitmap     = bo.getBitmap();
          ul_x = bitmap.getHighlightBoundingBoxUpperLeftX();
          ul_y = bitmap.getHighlightBoundingBoxUpperLeftY();
          lr_x = bitmap.getHighlightBoundingBoxLowerRightX() - 1;
          lr_y = bitmap.getHighlightBoundingBoxLowerRightY() - 1;
          if (Geometry.rectContainsPoint(ul_x, ul_y, lr_x, lr_y, image_x, image_y))
{
            jigl.image.Image jigl_image = bitmap.getJiglHighlightImage();
            // Offsets are taken relative to the highlight box's upper left, so the alpha lookup
            // indexes the highlight image, not the page. Only a nonzero alpha counts as a hit.
            if (((AlphaColorImage2)jigl_image).getAlpha((int)(image_x - ul_x), (int)(image_y - ul_y)) != 0)
{
              bo_under_loc = bo;
            }
          }
        }
        else
{
          // Every element that is not a plain raster object must be a PPDRoot and a RufObject, or
          // these casts throw ClassCastException. Every element must also implement IBoundingBox.
          float   dist   = ((PPDRoot)ibb).distanceTo((int)image_x, (int)image_y);
          if (dist <= selection_distance_threshold)
          {
            // A strict comparison keeps the earliest object in list order when distances tie.
            if (dist < best_dist)
            {
              best_dist   = dist;
              best_object = (RufObject)ibb;
            }
          }
        }
      }
    }
    // Only the last raster object hit in list order is kept in bo_under_loc. The self-selectable
    // test applies to that one alone, so an earlier self-selectable raster hit is dropped if a
    // later non-self-selectable one also covers the point.
    if (bo_under_loc != null && !bo_under_loc.m_self_selectable_p) {
      bo_under_loc = null;
    }
    // Any non-raster object within the threshold wins over a raster hit; the raster object is
    // returned only when no non-raster object is near.
    if (best_object == null) {
      return bo_under_loc;
    } else {
      RufConcreteObject rco = (RufConcreteObject)best_object;
      return rco;
    }
  }




}
