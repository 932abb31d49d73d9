package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.xscribe.StrokeQueue;
import com.cymelia.parc.pda.applications.xscribe.XScribeRecognizer;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.IWAppletCustom;
import com.cymelia.parc.pda.gui.IWFileChooser;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddObjectsOperation;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Cursor;
import java.util.HashMap;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.SharpenBlurOperation;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DOMUtils;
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
import com.cymelia.parc.pda.gui.PMTable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.ApplyImageProcessingOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.svg.SVGGenerator;
import com.cymelia.parc.pda.svg.SVGReaderSAXParser;
import java.awt.image.BufferedImage;
import jigl.image.BinaryImage;
import com.cymelia.parc.pda.geometry.FourPointTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.KeystoneOperation;
import com.cymelia.parc.pda.tokens.CompositeObject;
import java.awt.Rectangle;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.tokens.graphicObjects.ClosedGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AbstractOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.SplitObjectOperation;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RotateScaleObjectsOperation;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.ICutCopyPaths;
import java.util.HashSet;
import java.awt.geom.AffineTransform;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveObjectsOperation;
import com.cymelia.parc.pda.util.PPDClipboard;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.ChangeCOMembershipOperation;
import com.cymelia.parc.pda.tokens.AttributedText;
import java.awt.Image;
import java.util.Vector;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.clustering.SimpleCluster;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.geometry.CurveArray;
import java.awt.event.KeyEvent;
import com.cymelia.parc.pda.gui.ITextEntrySource;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JFrame;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import virtualkeyboard.gui.DialogVirtualKeyboardReal;
import com.cymelia.parc.pda.gui.SimpleTextEntry;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.TranslateObjectsOperation;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import java.awt.image.Raster;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

public class ss05_Controller extends Controller implements ITextEntryRecipient
{

  public InteractionPane m_interaction_pane;
  public DisplayPanel m_display_panel;
  public ss05_Customizer m_customizer;

  public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;

  public String m_fbusername;
  public int m_fbss05_id;

  public boolean m_b_applet_mode;
  public IWAppletCustom m_applet = null;

  public Runtime m_runtime = Runtime.getRuntime();

  public XScribeRecognizer m_xs_recognizer;
  public Thread m_xs_recognizer_thread;
  public StrokeQueue m_raw_stroke_queue;
  public StrokeQueue m_finished_stroke_queue;
  public boolean m_b_ok_to_call_recognizer = true;

  public Cursor m_default_cursor;
  public Cursor m_wait_cursor = new Cursor(Cursor.WAIT_CURSOR);
  
  public Hashtable m_ppdid_to_raw_penpath_hashtable;
  
  Thread m_update_thumbnail_thread;

  ThumbnailUpdater m_thumbnail_updater;

  public boolean m_tell_state = false;

  /**
   * m_dpml_ink_mode must already be set, or this throws a NullPointerException.
   */
  public void setTellState(boolean val)
  {
    m_tell_state = val;
    m_dpml_ink_mode.setTellState(val);
  }
  
  public int m_ss_selection_distance = 10;

  /**
   * Constructor that sets the applet mode explicitly
   **/
  public ss05_Controller(InteractionPane interaction_pane, ss05_Customizer customizer, boolean b_applet_mode)
  {
    m_interaction_pane = interaction_pane;
    m_customizer = customizer;
    m_b_applet_mode = b_applet_mode;
    init();
  }

  /**
   * Constructor for running as an application (applet mode off)
   */
  public ss05_Controller(InteractionPane interaction_pane, ss05_Customizer customizer)
  {
    m_interaction_pane = interaction_pane;
    m_customizer = customizer;
    m_b_applet_mode = false;
    init();
  }

  public void init()
  { 
    // The user name and id default to an empty string and 0 until setFbParams is called.
    m_fbusername = "";
    m_fbss05_id = 0;
    
    m_display_panel = m_interaction_pane.getDisplayPanel();
    DNDTransferHandler dndHandler = new DNDTransferHandler(this);
    m_display_panel.setTransferHandler(dndHandler);
      
    m_interaction_pane.setController(this);
    m_display_panel.repaint();

    m_raw_stroke_queue = new StrokeQueue();
    m_finished_stroke_queue = new StrokeQueue();
    m_raw_stroke_queue.start();
    m_finished_stroke_queue.start();

    // 200 is only the initial capacity; the table grows as needed.
    m_ppdid_to_raw_penpath_hashtable = new Hashtable(200);

	  // The recognizer takes the panel size as it is at this point, and both queues are already
	  // started so the recognizer thread can use them as soon as it runs.
	  m_xs_recognizer = new XScribeRecognizer(m_raw_stroke_queue, m_finished_stroke_queue, m_display_panel.getWidth(), m_display_panel.getHeight());
    m_xs_recognizer.setController(this);
	  m_xs_recognizer_thread = new Thread(m_xs_recognizer);

    // Cleared before the recognizer thread starts, so nothing calls the recognizer until another
    // caller sets it back to true.
    setOkToCallRecognizer(false);

  	m_xs_recognizer_thread.start();

    initInvisibleOverlayTextEntryPane();

    cleanupFileChooseFilters();
    
    
    setInteractionPaneHtmlTitleString();

    // Started last, once the panel, queues and recognizer exist, because the updater is given this
    // controller.
    m_thumbnail_updater = new ThumbnailUpdater(this);
    m_update_thumbnail_thread = new Thread(m_thumbnail_updater);
    m_update_thumbnail_thread.start();

  }

  public void setOkToCallRecognizer(boolean val) { m_b_ok_to_call_recognizer = val; }

  public void setApplet(IWAppletCustom applet)
  {
    m_applet = applet;
  }

  /**
   * These filter lists are static, so the change applies to every IWFileChooser in the process,
   * not just this controller.
   */
  public void cleanupFileChooseFilters()
  {
    IWFileChooser.sm_dl_load_filters.remove(IWFileChooser.sm_filterJos);

    IWFileChooser.sm_dl_save_filters.remove(IWFileChooser.sm_filterJos);
    
    IWFileChooser.sm_dl_save_filters.remove(IWFileChooser.sm_filterPnm);

    // removed and added again so that SVG ends up after HTML
    IWFileChooser.sm_dl_save_filters.remove(IWFileChooser.sm_filterSvg);

    IWFileChooser.sm_dl_save_filters.add(IWFileChooser.sm_filterHtml);
      
    IWFileChooser.sm_dl_save_filters.add(IWFileChooser.sm_filterSvg);
  }
   
  public String m_html_title_string = "<!-- Generated by ScanScribe05a1.  Example Labs (EXL) -->\n" ;


  public void setInteractionPaneHtmlTitleString()
  {
    m_interaction_pane.setHtmlTitleString(m_html_title_string);
  }

  static public final int SCANSCRIBE_GUI_MODE = 1;
  static public final int INKSCRIBE_GUI_MODE = 2;
  /**
   * Not assigned in init, so it starts at 0, which is neither GUI mode;
   * ensureProcessingOfInkScribePathsIsComplete then does nothing until InkScribe mode is engaged.
   */
  public int m_ss_or_ink_mode;

  /**
   * This switches the listener and customization but does not assign m_ss_or_ink_mode.
   */
  public void engageScanScribeMode()
  {
      // pending InkScribe pen paths have to be processed before the calls below
      ensureProcessingOfInkScribePathsIsComplete();

      resetAllObjectsCurrentSelectionIndices();
    
      deselectAll();

      refreshSelectedObjectsViewObjects();
      unShowBringUpCommandsPopupMenu();
    
      m_xs_recognizer.preInterpretPenPathsInInputQueue();
      replaceBrokenUpStrokesOnCanvas();
    
      m_customizer.swapInScanScribeCustomization();
    
      m_current_dpml = m_dpml;
    
      // 0 is sm_i_NOTHING_STATE.
      setActionState(sm_i_NOTHING_STATE);
  }

  /**
   * Order matters: ensureProcessingOfInkScribePathsIsComplete tests m_ss_or_ink_mode, so the mode
   * must be switched only after it runs, or the pending paths would be skipped.
   */
  public void engageInkScribeMode()
  {
      // pending InkScribe pen paths have to be processed before the calls below
      ensureProcessingOfInkScribePathsIsComplete();
    
      resetAllObjectsCurrentSelectionIndices();
    
      deselectAll();
    
      refreshSelectedObjectsViewObjects();
      unShowBringUpCommandsPopupMenu();
    
      m_customizer.swapInInkScribeCustomization();
    
      m_current_dpml = m_dpml_ink_mode;
    
      m_ss_or_ink_mode = INKSCRIBE_GUI_MODE;

      setActionState(sm_INKMODE_PEN_UP_STATE);
  }

  /**
   * Flushes queued ink paths into recognized strokes on the canvas, but only while in InkScribe
   * mode; in ScanScribe mode it does nothing.
   */
  public void ensureProcessingOfInkScribePathsIsComplete()
  {
    // this has to happen BEFORE we move to another mode
    if (m_ss_or_ink_mode == INKSCRIBE_GUI_MODE)
    {
      m_xs_recognizer.preInterpretPenPathsInInputQueue();
      replaceBrokenUpStrokesOnCanvas();
    }
  }


  public ss05_DisplayPanelMouseListener m_dpml;
  public ss05_DisplayPanelMouseMotionListener m_dpmml;
  public ss05_DisplayPanelMouseListenerInkMode m_dpml_ink_mode;
  public IDisplayPanelMouseListener m_current_dpml;
  
  static public final int sm_i_DRAG_RECTANGLE_LASSO = 0;
  static public final int sm_i_DRAG_RECTANGLE_ONLY  = 1;
  static public final int sm_i_DRAG_LASSO_ONLY      = 2;

  static public final String ms_drag_selection_option_name_list[] = 
  {
    "sm_i_DRAG_RECTANGLE_LASSO",
    "sm_i_DRAG_RECTANGLE_ONLY", 
    "sm_i_DRAG_LASSO_ONLY"
  };

  /**
   * Starts with both rectangle and lasso drag selection allowed.
   */
  public int m_drag_selection_option = sm_i_DRAG_RECTANGLE_LASSO;
  
  /**
   * Values outside 0..2 are ignored and the previous option is kept; the name list below is
   * indexed by the same values.
   */
  public void setDragSelectionOption(int drag_option)
  {
    if ((drag_option >= sm_i_DRAG_RECTANGLE_LASSO) && (drag_option <= sm_i_DRAG_LASSO_ONLY))
    {
      m_drag_selection_option = drag_option;
    }
  }

  

  public boolean m_b_basic_auto_group_mode = true;
  public boolean m_b_basic_auto_ungroup_mode = true;
  public boolean m_b_advanced_auto_group_ungroup_mode = false;
  
  protected boolean m_b_maskOnLoad = false;
  protected boolean m_b_structureOnLoad = false;

  /**
   * Should we perform foreground and background separation when an image is loaded?
   */
  public boolean m_b_automaticFGBGProcessingOnImageLoad = false;


  // keep track of what the cursor looked like before 'showWaitCursor' was called
  public Cursor m_cursor_push;
  public Cursor m_supposed_to_be_cursor;

  public DisplayPanel getDisplayPanel()
  {
    return m_display_panel;
  }

  public InteractionPane getInteractionPane()
  {
    return m_interaction_pane;
  }

  public ss05_Customizer getCustomizer()
  {
    return m_customizer;
  }

  public String getFbUsername()
  {
    return m_fbusername;
  }

  public int getFbss05Id()
  {
    return m_fbss05_id;
  }

  public void setFbParams(String user, int id)
  {
    m_fbusername = user;
    m_fbss05_id = id;
  }

  /**
   * Calls must pair with restoreCursorFromWaitCursor. A second call before the restore records the
   * wait cursor as the one to restore, so the panel would stay in the wait cursor.
   */
  public void showWaitCursor()
  {
    m_cursor_push = m_display_panel.getDisplayPanelCursor();
    m_supposed_to_be_cursor = m_display_panel.m_wait_cursor; 
    m_display_panel.setDisplayPanelCursor(m_display_panel.m_wait_cursor);
  }

  /**
   * The supposed cursor becomes the default even if the cursor saved in m_cursor_push was
   * something else.
   */
  public void restoreCursorFromWaitCursor()
  {
    m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
    m_display_panel.setDisplayPanelCursor(m_cursor_push);
  }
  
  /**
   * Falls back to the panel's default cursor when no wait or restore call has set a value yet, and
   * keeps that choice for later calls.
   */
  public Cursor getSupposedToBeCursor()
  {
    if (m_supposed_to_be_cursor != null)
      return m_supposed_to_be_cursor;
    else
    {
      m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
      return m_supposed_to_be_cursor;
    }
  }

  public static final int sm_i_NOTHING_STATE = 0;
  public static final int sm_i_DRAG_PATH_SELECTION_STATE = 1;
  public static final int sm_i_SOMETHING_SELECTED_STATE = 2;
  public static final int sm_i_MOUSE_MOVE_SELECTIONS_STATE = 3;
  public static final int sm_i_MOUSE_DRAW_STATE = 4;
  public static final int sm_i_MOUSE_DRAG_ZOOM_STATE = 5;
  public static final int sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING = 6;
  public static final int sm_i_MOUSE_UP_POPUP_MENU_SHOWING = 17;
  public static final int sm_i_DRAG_SELECT_POLYGON_STATE = 7;
  public static final int sm_i_TEXT_EDIT_STATE = 8;
  public static final int sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE = 9;
  public static final int sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE = 10;
  public static final int sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE = 11;
  public static final int sm_i_EDIT_SELECTION_POLYGON_STATE = 12;
  public static final int sm_i_DRAG_EDIT_POLYGON_VERTEX_STATE = 13;
  public static final int sm_i_EDIT_KEYSTONE_POLYGON_STATE = 14;
  public static final int sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE = 15;
  public static final int sm_i_PLACE_TEXT_CURSOR_STATE = 16;
  public static final int sm_i_MOUSE_DOWN_DO_NOTHING_STATE = 18;

  /**
   * Ink-mode states start at 100 and the ScanScribe states sit between 0 and 18, so the two sets
   * never share a value.
   */
  public static final int sm_INKMODE_PEN_UP_STATE = 100;
  public static final int sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE = 101;
  public static final int sm_INKMODE_RIGHT_PRESS_FOR_COMMAND_MENU_STATE = 102;
  public static final int sm_INKMODE_PEN_UP_COMMAND_MENU_STATE = 105;
  public static final int sm_INKMODE_PEN_DRAW_PATH_STATE = 107;
  public static final int sm_INKMODE_PEN_MOVE_SELECTIONS_STATE = 109;
  public static final int sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE = 110;
  public static final int sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE = 112;
  public static final int sm_INKMODE_PEN_DOWN_COMPLETED_TEXT_ENTRY_STATE = 113;

  public static HashMap<Integer, String> ms_state_statename_hm = new HashMap<Integer, String>();
  public int m_action_state;
  public int m_i_state_push;  // the state prior to entering drag-zoom mode

  private BoundingBox m_selectionsBox;

  /**
   * Returns null for any state that has no entry in ms_state_statename_hm, which is what the debug
   * output then shows.
   */
  static public String getActionStateName(int action_state)
  {
    return ms_state_statename_hm.get(new Integer(action_state));
  }

  public int getActionState() { return m_action_state; }

  public int getScanScribeOrInkScribeMode() { return m_ss_or_ink_mode; }
  

  /**
   * Central state transition. Entering a drag-zoom, persistent-zoom or text-cursor state returns
   * early after its own setup. Any other target except nothing or ink pen-up only resets the zoom
   * button and stores the new state, so callers must clean up the state they leave, as
   * enterFreeformDrawMode does. Only the nothing and ink pen-up targets reach the second switch at
   * the end.
   */
  public void setActionState(int i_new_state) 
  {

    if (i_new_state == sm_i_SOMETHING_SELECTED_STATE)
    {
      int x_temp = 44;
      int x_temp_sum = x_temp + 4;
    }
    
    DebugOutput.println("controller setActionState from "+
                        m_action_state+ " "+
                        getActionStateName(m_action_state)+
                        " to "+i_new_state + " " + getActionStateName(i_new_state));

    // m_action_state still holds the old state throughout this switch and is only assigned in the
    // chosen branch, so the inner switches can inspect the state being left.
    switch(i_new_state)
    {
    case sm_i_NOTHING_STATE:
        resetAllObjectsCurrentSelectionIndices();

        // clean up the state we are leaving
        switch(m_action_state)
        {
        case sm_i_DRAG_PATH_SELECTION_STATE:
          if (m_drag_path != null)
          {
            m_interaction_pane.removeDisplayObject(m_drag_path, false);
          }
          if (m_drag_rectangle != null)
          {
            m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
          }
          m_interaction_pane.repaintTheDisplayPanelYouTurkey();
          break;

        case sm_i_SOMETHING_SELECTED_STATE:
        case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE:
        case sm_i_MOUSE_UP_POPUP_MENU_SHOWING:
          // A fresh list replaces the selection rather than clearing the old one, so a reference
          // to the previous list still holds the old objects.
          m_dl_selected_objects_list = new DList();
          m_interaction_pane.selectionsExist(false);
          refreshSelectedObjectsViewObjects();
          setLastPressedRCO(null);
          restoreToolbarFontDefaults();
          m_interaction_pane.repaintTheDisplayPanelYouTurkey();
          break;

        case  sm_i_MOUSE_DRAW_STATE:
          m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
          m_interaction_pane.getToolbar().revalidate();;
          m_interaction_pane.repaint();  
          break;

        case sm_i_MOUSE_DRAG_ZOOM_STATE:
        case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE:
          m_customizer.m_button_zoom.setBackground(ss05_Customizer.m_menu_bg_color);
          break;

        case sm_i_DRAG_SELECT_POLYGON_STATE:
          if (m_drag_polyline != null)
          {
            m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
          }
          m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
          m_interaction_pane.getToolbar().revalidate();
          // The polygon-selection add/remove cycle and the release mode go back to 0, so the next
          // selection starts fresh.
          m_dpml.m_i_cycle_add_or_remove_selection = ss05_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
          m_dpml.m_i_release_mode = ss05_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_STATE;
          m_interaction_pane.repaintTheDisplayPanelYouTurkey();
          break;
    
        case sm_i_TEXT_EDIT_STATE:
          textEntryCompleted(true);
          break;

        case sm_i_EDIT_SELECTION_POLYGON_STATE:
          if (m_drag_polygon != null)
          {
            m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
          }
          m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
          m_interaction_pane.getToolbar().revalidate();
          m_dpml.m_i_cycle_add_or_remove_selection = ss05_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
          m_dpml.m_i_release_mode = ss05_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_STATE;
          m_interaction_pane.repaintTheDisplayPanelYouTurkey();
          break;

        case sm_i_EDIT_KEYSTONE_POLYGON_STATE:
        case sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE:
          if (m_drag_polygon != null)
          {
            m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
          }
          m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_abandonKeystoneCorrection);
          m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_performKeystoneCorrection);
          m_interaction_pane.getToolbar().revalidate();
          m_dpml.m_i_cycle_add_or_remove_selection = ss05_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
          m_dpml.m_i_release_mode = ss05_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_STATE;
          m_interaction_pane.getToolbar().repaint();
          m_interaction_pane.repaintTheDisplayPanelYouTurkey();
          break;

        default:
          break;
        }
      break;

    case sm_i_MOUSE_DRAG_ZOOM_STATE:
        // pending InkScribe pen paths have to be processed before we move to another mode
        ensureProcessingOfInkScribePathsIsComplete();

        if (m_action_state != sm_i_MOUSE_DRAG_ZOOM_STATE) m_i_state_push = m_action_state; // this way we remember the state prior to entering zoom mode
        m_customizer.m_button_zoom.setBackground(Color.pink);
        // Entering zoom deliberately skips the cleanup of the old state, so the selection and
        // toolbar survive and the state saved in m_i_state_push can be resumed.
        m_action_state = sm_i_MOUSE_DRAG_ZOOM_STATE;
        return;

    // Unlike the plain drag zoom, this does not update m_i_state_push.
    case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE:
        ensureProcessingOfInkScribePathsIsComplete();

        m_customizer.m_button_zoom.setBackground(Color.red);
        m_action_state = sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE;
        return;

    case sm_i_PLACE_TEXT_CURSOR_STATE: 
    case sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE:
        ensureProcessingOfInkScribePathsIsComplete();

        deselectAll();
        refreshSelectedObjectsViewObjects();
        resetAllObjectsCurrentSelectionIndices();
  
        m_action_state = i_new_state;
        return;

    // Pen-up does none of the cleanup of the nothing branch and only falls through to the final
    // switch below.
    case sm_INKMODE_PEN_UP_STATE:
      break;

    default:
        switch (m_action_state)
        {
          case sm_i_MOUSE_DRAG_ZOOM_STATE:
          case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE:
            m_customizer.m_button_zoom.setBackground(ss05_Customizer.m_menu_bg_color);
            break;

          default:
            break;
        }
        m_action_state = i_new_state;
        return;
    }

    // finish leaving the old state before entering the nothing or pen-up state
    switch (m_action_state)
    {
      case sm_i_MOUSE_DRAG_ZOOM_STATE:
      case sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE:
        m_customizer.m_button_zoom.setBackground(ss05_Customizer.m_menu_bg_color);
        m_action_state = i_new_state;
        break;

      case sm_i_TEXT_EDIT_STATE:
        textEntryCompleted(true);
        m_action_state = i_new_state;
        break;

      case sm_i_EDIT_KEYSTONE_POLYGON_STATE:
      case sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE:
        if (m_drag_polygon != null)
        {
          m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
        }
        m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_abandonKeystoneCorrection);
        m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_performKeystoneCorrection);
        m_interaction_pane.getToolbar().revalidate();
        m_interaction_pane.getToolbar().repaint();
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
        m_action_state = i_new_state;
        break;

      default:
        m_action_state = i_new_state;
        break;
    }
  }




  /**
   * should we go to setActionState(sm_i_NOTHING_STATE) or
   * to setActionState(sm_i_SOMETHING_SELECTED_STATE)
   */
  public void setMouseUpStateAfterOperation()
  {
    // only applies in ScanScribe mode
    if (m_ss_or_ink_mode != SCANSCRIBE_GUI_MODE)
       return;

    if (m_dl_selected_objects_list.size() > 0)
    {
      setActionState(sm_i_SOMETHING_SELECTED_STATE);
      refreshSelectedObjectsViewObjects();
    }
    else
    {
      setActionState(sm_i_NOTHING_STATE);
      refreshSelectedObjectsViewObjects();
    }
  }



  /**
   * Keep track of whether we are drawing a rectangle, polygon, or polyline
   */ 
  public int m_i_draw_what_mode;
  public static final int sm_i_MOUSE_CLICK_DRAW_LINE     = 0;
  public static final int sm_i_MOUSE_CLICK_DRAW_POLYLINE = 1;
  public static final int sm_i_MOUSE_CLICK_DRAW_POLYGON  = 2;
  public static final int sm_i_MOUSE_DRAG_DRAW_CURVE     = 3;
  public static final int sm_i_MOUSE_DRAG_DRAW_RECTANGLE = 4;
  public static final int sm_i_MOUSE_DRAG_DRAW_OVAL      = 5;

  public static final int sm_i_STRETCH_NS   = 0;
  public static final int sm_i_STRETCH_EW   = 1;
  public static final int sm_i_STRETCH_NESW = 2;
  public static final int sm_i_STRETCH_NWSE = 3;

  public int getDrawWhatMode() { return m_i_draw_what_mode; }

  public void setDrawWhatMode(int i_mode) { m_i_draw_what_mode = i_mode; }




  
  public void enterMouseDragZoomMode()
  {
    if (getActionState() != sm_i_MOUSE_DRAG_ZOOM_STATE) m_i_state_push = getActionState();
    
    m_customizer.m_button_zoom.setBackground(java.awt.Color.pink);
    setActionState(sm_i_MOUSE_DRAG_ZOOM_STATE);
  }

  /**
   * state after entering: sm_i_MOUSE_DRAW_STATE, "Freeform drawing mode"
   **/
  public void enterFreeformDrawMode()
  {
    // first clean up for old state ...
    int current_mode = getActionState();
    switch(current_mode)
    {
    case sm_i_NOTHING_STATE:
      // no op
        break;
    case sm_i_TEXT_EDIT_STATE:
      textEntryCompleted(true);
      break;
    case  sm_i_SOMETHING_SELECTED_STATE:
    case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE:
    case sm_i_MOUSE_UP_POPUP_MENU_SHOWING:
      clearSelectedObjectsList();
      refreshSelectedObjectsViewObjects();
      setLastPressedRCO(null);
      restoreToolbarFontDefaults();
      break;
    case sm_i_MOUSE_DRAW_STATE:
      DebugOutput.println("not sure how to enter MOUSE_DRAW_STATE from mode "+current_mode);
      break;
    case sm_i_DRAG_SELECT_POLYGON_STATE:
      if (m_drag_polyline != null)
      {
        m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
      }
      m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
      m_interaction_pane.getToolbar().revalidate();
      m_dpml.m_i_cycle_add_or_remove_selection = ss05_DisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
      m_dpml.m_i_release_mode = ss05_DisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_STATE;
      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
      
      break;
    }
    
    // then do actual work to enter freeform draw mode
    setActionState(sm_i_MOUSE_DRAW_STATE);
    setDrawWhatMode(sm_i_MOUSE_DRAG_DRAW_CURVE);
    // now change the toolbar buttons around
    m_interaction_pane.getToolbar().remove(m_customizer.m_button_draw);
    m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_exitFreeformDraw);
    m_interaction_pane.getToolbar().revalidate();;
    m_interaction_pane.repaint();
    
  }
  
  /**
   * Leaving the draw state through setActionState removes the exit button a second time; removing
   * a component that is not a child of the container does nothing.
   */
  public void exitFreeformDrawMode()
  {
    // first change the toolbar buttons back ...
    m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
    m_interaction_pane.getToolbar().add(m_customizer.m_button_draw);
    m_interaction_pane.getToolbar().revalidate();;
    m_interaction_pane.repaint(); 
    // then return to the nothing state
    setActionState(sm_i_NOTHING_STATE);
  }
  

  /**
   *  Stuff used to select objects and to draw paths, polylines, polygons, etc.
   */
  

  public DList m_dl_selected_objects_list = new DList();
  public SimpleRectangleGraphicObject m_drag_rectangle;
  public Path m_drag_path;

  public Path m_drag_polyline;
  public Polygon m_drag_polygon;
  public String m_str_text_entry_font_color;

  

  

  /**
   * A drag of zero or one point gives no stroke, and null is returned.
   */
  public PenStroke createPenStrokeFromDrag()
  {
    if (getDragPath().getPoints().size() > 1)
    {
      PenStroke new_penstroke = new PenStroke(getDragPath());
      
      new_penstroke.setSelfSelectable(true);
      // The stroke can be selected as itself as well as through the null object.
      new_penstroke.addSelectable(RufObject.m_null_ruf_object);
      new_penstroke.addSelectable(new_penstroke);
      // The stroke takes the current text-entry font colour, so m_str_text_entry_font_color must
      // hold a colour string before this runs.
      new_penstroke.setColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
      // The addition is registered with the undo manager so it can be undone;
      // m_UndoEditAdmin_myEditManager must be set before this is called.
      AddObjectsOperation add_objects_op = new AddObjectsOperation(new_penstroke, this);
      m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);
      return new_penstroke;
    }
    else
      return null;
  }

  // convenience global state variables
  public DList           m_dl_primary_object_list               = null;

  // Transient ceri feedback objects, also searched when hit-testing
  public DList           m_dl_ceri_list                         = new DList();

  // Tied to Options menu entry "immediate rotate/scale"
  public boolean          m_b_immediate_rotate_scale            = false;

  // Tied to Options menu entry "auto font size"
  public boolean          m_b_auto_font_size_mode               = true;

 /*+-+-+-+ All-important switch for switching state +-+-+-+*/

  // Resets the action state to the nothing state of the current mode
  public void     returnToNothingState()
    {
      // Mode 1 maps to action state 0 and mode 2 to action state 100. Any other mode leaves the
      // action state unchanged and only logs.
      if (m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE)
      {
        setActionState(sm_i_NOTHING_STATE);
      }
      else if (m_ss_or_ink_mode == INKSCRIBE_GUI_MODE)
      {
        setActionState(sm_INKMODE_PEN_UP_STATE);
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

	
    ////// #2 end of  Global State Variables //////////////////////////////////////////////////////////////////

    ////// #3: The state-specific variables /////////
	
    public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
    /* m_bo_associated_with_last_unprocessed_image is the BitmapObject tied to m_aci2_last_unprocessed_image;
       deleteWindowBuffer nulls both out when the buffer holding that object is deleted.
     */
    public BitmapObject m_bo_associated_with_last_unprocessed_image;
    public BitmapObject m_bo_to_process;

    public IBoundingBox getRSDRHandleUnderLoc (float image_x, float image_y, DList rsdr_list) {
	float ul_x, ul_y, lr_x, lr_y;
	ul_x = ul_y = lr_x = lr_y = 0.0f;  
	// The hit box half-size is divided by zoom so handles stay the same size on screen: 4.5 at
	// zoom 1 is a 9-pixel box, and at zoom 2 the half-size is 2.25 image units.
	float box_hsize = 4.5f / m_display_panel.getZoom();

	if (rsdr_list == null) {return null;}
	RotateScaleDragRectangle.RSDragRectangleElement rsdre;
	for (Enumeration iterator1 = rsdr_list.elements(); iterator1.hasMoreElements(); ) {
	    RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle)iterator1.nextElement(); 
	    // walk over the RSDR handle list.
	    for (Enumeration iterator2= rsdr.getHandleList().elements();iterator2.hasMoreElements();) {
		rsdre = (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
		ul_x = rsdre.getXf() - box_hsize;
		ul_y = rsdre.getYf() - box_hsize;
		lr_x = rsdre.getXf() + box_hsize;
		lr_y = rsdre.getYf() + box_hsize;
		// Returns the first handle that contains the point, in list order, so earlier rectangles
		// win where handles overlap.
		if (Geometry.rectContainsPoint(ul_x,ul_y,lr_x,lr_y,image_x,image_y)) {
		    return rsdre;
		}
	    }
	}
	return null;
    }

    ////////////////////////////////    start of window-unique data members.
    public class WindowBuffer {
	public String m_str_buffer_name;
	public DList m_dl_object_list;
	public float[] m_zoom_params = {0.0f, 0.0f, 1.0f};
	public ss05_UndoEditAdmin m_undo_manager;
	public boolean m_b_dirty = false;

	public boolean m_b_float_image_size = true;

	public boolean m_b_yoke_height_width = true;
	public int m_i_dp_image_width;
	public int m_i_dp_image_height;
	public float m_f_dots_per_inch;
	public PMTable m_pm_table;

	public WindowBuffer (String buffer_name, 
		      DList object_list, 
		      ss05_UndoEditAdmin undo_manager,
		      PMTable pm_table) {

	    m_str_buffer_name = buffer_name;
	    m_dl_object_list = object_list;
	    m_undo_manager = undo_manager;
	    m_b_float_image_size = true;
	    m_b_yoke_height_width = true;

	    // The size is the lower-right corner of the union of all boxes, measured from the origin,
	    // not the span of the objects: objects covering (100,50) to (400.7,300.2) give 400 by 300
	    // after truncation.
	    if (object_list.size() > 0) {
		BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
		m_i_dp_image_width = (int)(bbox.getBoundingBoxLowerRightX());
		m_i_dp_image_height = (int)(bbox.getBoundingBoxLowerRightY());
	    } else {
		m_i_dp_image_width = InteractionPane.smf_i_IMAGE_WIDTH;
		m_i_dp_image_height = InteractionPane.smf_i_IMAGE_HEIGHT;
	    }

	    m_pm_table = pm_table;
	}

	/**
	 * Reads the outer m_customizer, so the customizer must be set before this constructor runs.
	 * This form creates its own undo manager and PMTable and takes dots per inch from the screen.
	 */
	public WindowBuffer (String buffer_name, DList object_list) {
	    m_str_buffer_name = buffer_name;
	    m_dl_object_list = object_list;
	    m_undo_manager = new ss05_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
						    m_customizer.m_menuItem_EditRedo,
						    m_customizer.m_button_undo);
			
	    m_b_float_image_size = true;
	    m_b_yoke_height_width = true;

	    m_f_dots_per_inch = Toolkit.getDefaultToolkit().getScreenResolution();

	    if (object_list.size() > 0) {
		BoundingBox bbox = Geometry.unionOfBoundingBoxes (object_list);
		m_i_dp_image_width = (int)(bbox.getBoundingBoxLowerRightX());
		m_i_dp_image_height = (int)(bbox.getBoundingBoxLowerRightY());
	    } else {
		m_i_dp_image_width = InteractionPane.smf_i_IMAGE_WIDTH;
		m_i_dp_image_height = InteractionPane.smf_i_IMAGE_HEIGHT;
	    }

	    m_pm_table = new PMTable();
	}

	public String getBufferName () {return m_str_buffer_name;}
	public void  setBufferName (String str_name) {m_str_buffer_name = str_name;}
			
	public boolean isDirty () {return m_b_dirty;}
	/**
	 * The check is a substring match, so any buffer whose name contains that text ignores
	 * setDirty.
	 */
	public final void setDirty (boolean b_dirty){ 
	    // the welcome tour buffer is never marked dirty.
	    if (m_str_buffer_name.indexOf ("scanscribe-welcome-tour") >= 0) {return;}
	    m_b_dirty = b_dirty;
	}

	public boolean getFloatImageSize ()     {return m_b_float_image_size;}
	public void setFloatImageSize (boolean val)     {m_b_float_image_size = val;}

	public boolean getYokeHeightWidth ()     {return m_b_yoke_height_width;}
	public void setYokeHeightWidth (boolean val)     {m_b_yoke_height_width = val;}

	public int getDPImageWidth ()                {return m_i_dp_image_width;}
	public void setDPImageWidth (int val)                {m_i_dp_image_width = val;}

	public int getDPImageHeight ()                {return m_i_dp_image_height;}
	public void setDPImageHeight (int val)                {m_i_dp_image_height = val;}

	public float getDotsPerInch ()                {return m_f_dots_per_inch;}
	public void setDotsPerInch (float val)                {m_f_dots_per_inch = val;}

	public PMTable getPMTable ()                {return m_pm_table;}
	public void setPMTable (PMTable val)                {m_pm_table = val;}

	public void setZoomParams (float[] zoom_params) {
	    m_zoom_params[0] = zoom_params[0];
	    m_zoom_params[1] = zoom_params[1];
	    m_zoom_params[2] = zoom_params[2];
	}

	/**
	 * Returns CANCEL_OPTION without asking when the buffer is clean. Only YES saves and clears the
	 * dirty flag; NO or a closed dialog leaves the buffer dirty.
	 */
	public int querySave(boolean b_revert) {
	    int i_confirm = JOptionPane.CANCEL_OPTION;

	    if (isDirty()) {
		String query_string;
		if (b_revert) {
		    query_string = new String ("Buffer " + m_str_buffer_name +
					       " has been changed."  +
					       "  \n Save it as something else before reverting the buffer?");
		} else {
		    query_string = new String ("Buffer " + m_str_buffer_name +
					       " has been changed."  +
					       "  Save it?");
		}

		i_confirm = JOptionPane.showOptionDialog (m_interaction_pane, query_string, "Safety Check", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
	    }

	    if (i_confirm == JOptionPane.YES_OPTION) {
		// FileSave and FileSaveAs write whatever the pane is displaying, so the pane is pointed at
		// this buffer's objects for the save and restored afterwards.
		DList interaction_pane_current_display_objects = m_interaction_pane.getDisplayObjects();
		m_interaction_pane.setDisplayObjects (m_dl_object_list);
		
		if (b_revert) {
		    m_interaction_pane.FileSaveAs(null);
		} else {
		    m_interaction_pane.FileSave(m_str_buffer_name, true);
		}

		m_interaction_pane.setDisplayObjects (interaction_pane_current_display_objects);
		setDirty (false);
	    }

	    return i_confirm;
	}

    }						// end of class WindowBuffer.

    public String m_str_default_initial_buffer_name = "Document1";
    public String m_str_unnamed_buffer_base_name = "Document";
    public int m_i_current_unnamed_base_buffer_number = 2;
    public DList m_dl_window_buffer_list; // of WindowBuffer.

    public WindowBuffer m_current_window_buffer;

    /**
     * The counter starts at 2 because the first buffer is named Document1, so the first generated
     * name is Document2. The counter only grows, so names are not reused after a deletion.
     */
    public String gensymNewUnnamedBufferName () {
	Integer buffer_number_integer = new Integer (m_i_current_unnamed_base_buffer_number);
	m_i_current_unnamed_base_buffer_number++;
	return new String (m_str_unnamed_buffer_base_name + buffer_number_integer.toString());
    }

    public void initialize () {
	m_dl_primary_object_list = new DList();

	m_UndoEditAdmin_myEditManager = new ss05_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
							       m_customizer.m_menuItem_EditRedo,
							       m_customizer.m_button_undo);
		
	m_current_window_buffer = new WindowBuffer (m_str_default_initial_buffer_name,
						    m_dl_primary_object_list, 
						    m_UndoEditAdmin_myEditManager,
						    m_interaction_pane.getPMTable());

		
	m_current_window_buffer.m_zoom_params[0] = 0.0f;
	m_current_window_buffer.m_zoom_params[1] = 0.0f;
	m_current_window_buffer.m_zoom_params[2] = 1.0f;
		
	m_dl_window_buffer_list = new DList();
	m_dl_window_buffer_list.add (m_current_window_buffer);

	// The flag is read after this restore, so any value set while restoring decides whether the
	// menus below are enabled.
	restoreScanScribeGUIStateFromXML();

	if (m_b_automaticFGBGProcessingOnImageLoad) {
	    getCustomizer().m_options_sensitivity_submenu.setEnabled(true);
	    getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
	} else {
	    getCustomizer().m_options_sensitivity_submenu.setEnabled(false);
	    getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);
	}
    }

    /* call this after the Customizer is packed.
     */
    public void postCustomizerPackInitialize () {
	if (m_customizer.m_menuItem_HelpShowTour.isSelected()) {
	    openInitialWelcomeTourPage();
	}
    }

    public WindowBuffer getCurrentWindowBuffer() {return m_current_window_buffer;}

    public void swapInWindowBuffer (String target_buffer_name) {
	WindowBuffer selected_window_buffer = null;
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer wb = (WindowBuffer) iterator.nextElement();
	    if (wb.m_str_buffer_name.equals(target_buffer_name)) {
		selected_window_buffer = wb;
		break;
	    }
	}
		
	if (selected_window_buffer == null) {
	    DebugOutput.println ("Problem, cannot find a window buffer named " + target_buffer_name
				 + " in the list of window buffers");
	    return;
	}

	// Must run before the swap, because swapInWindowBuffer(WindowBuffer) replaces the primary list
	// and display settings without saving the outgoing ones. Swapping to the current buffer's own
	// name still stores and reloads it.
	storeCurrentValuesInOutgoingWindowBuffer (m_current_window_buffer);
	swapInWindowBuffer (selected_window_buffer);
    }

    public boolean haveWindowBufferWithName(String target_buffer_name) {
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer wb = (WindowBuffer) iterator.nextElement();
	    if (wb.m_str_buffer_name.equals(target_buffer_name)) {
		return true;
	    }
	}
	return false;
    }

    public void storeCurrentValuesInOutgoingWindowBuffer (WindowBuffer outgoing_window_buffer) {
	DebugOutput.println ("storeCurrentValuesInOutgoingWindowBuffer");

	// In mode 2, pending pen paths are interpreted and broken-up strokes replaced before the list
	// is handed to the buffer.
	if (m_ss_or_ink_mode == INKSCRIBE_GUI_MODE) {
	    m_xs_recognizer.preInterpretPenPathsInInputQueue();
	    replaceBrokenUpStrokesOnCanvas ();
	} 

	// wait until the recognizer has finished running.
	while (XScribeRecognizer.getRunningStatus()) {
	    try {
		Thread.sleep (10);
	    } catch (Exception e) {
		DebugOutput.println ("Exception in ss05_Controller.storeCurrentValues..." + e.toString());
	    }
	}

	/* flush the highlight image cache and the AWT images of every BitmapObject's Bitmap,
	   so they can be garbage collected.
*/
	Enumeration iterator = m_dl_primary_object_list.elements();
	while (iterator.hasMoreElements()) {
	    RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
	    if (rco instanceof BitmapObject) {
		BitmapObject bo = (BitmapObject) rco;
		Bitmap bitmap = bo.getBitmap();
		bitmap.flushHighlightImageCacheAndAWTImages();
	    }
	}
		
	// The buffer keeps a reference to the same list, not a copy.
	outgoing_window_buffer.m_dl_object_list = m_dl_primary_object_list;
		
	outgoing_window_buffer.m_b_float_image_size = m_display_panel.getFloatImageSize();
	outgoing_window_buffer.m_b_yoke_height_width = m_interaction_pane.getPageSetupParams().getYokeHeightWidth();
	outgoing_window_buffer.m_f_dots_per_inch = m_interaction_pane.getPageSetupParams().getDotsPerInch();
		
	outgoing_window_buffer.m_i_dp_image_width = m_display_panel.getImageWidth();
	outgoing_window_buffer.m_i_dp_image_height = m_display_panel.getImageHeight();

	outgoing_window_buffer.setZoomParams (m_interaction_pane.getZoomParams());
    }

    public void swapInWindowBuffer (WindowBuffer incoming_window_buffer) {
	WindowBuffer outgoing_window_buffer = m_current_window_buffer;

	if (incoming_window_buffer == null) {
	    DebugOutput.println ("Problem, a null selected_window_buffer was passed");
	    return;
	}
		
	m_bo_to_process = null;

	clearSelectedObjectsList();

	/* make sure you're in nothing state.
*/
	returnToNothingState();
			
	refreshSelectedObjectsViewObjects();

	nullifyAnyProvisionalCompositeSelection();

	undoAndClearLatestSplitOperations();

	// plug in the saved object list:
	m_dl_primary_object_list = incoming_window_buffer.m_dl_object_list;

	// Each buffer owns its own undo history, so the undo and redo items are re-enabled from the
	// incoming manager.
	m_UndoEditAdmin_myEditManager = incoming_window_buffer.m_undo_manager;

	if (m_UndoEditAdmin_myEditManager.m_UM_undoManager.canUndo()) {
	    m_customizer.m_menuItem_EditUndo.setEnabled (true);
	} else {
	    m_customizer.m_menuItem_EditUndo.setEnabled (false);
	}
		
	if (m_UndoEditAdmin_myEditManager.m_UM_undoManager.canRedo()) {
	    m_customizer.m_menuItem_EditRedo.setEnabled (true);
	} else {
	    m_customizer.m_menuItem_EditRedo.setEnabled (false);
	}

	m_customizer.m_menuItem_EditSelectAnchored.setEnabled (anyAnchoredObjectsHere(m_dl_primary_object_list));
	if (anyAnchoredObjectsHere(m_dl_primary_object_list)) {
	    m_customizer.addAnchorButton();
	} else {
	    m_customizer.removeAnchorButton();
	}
		
	if (! m_b_applet_mode) {
	    m_customizer.setSelectedWindowMenuItem (incoming_window_buffer.m_str_buffer_name);
	}

	// The incoming buffer becomes current before the size, zoom and display updates below, which
	// read from it.
	m_current_window_buffer = incoming_window_buffer;

	/* increase the size of the DisplayPanel, and then if permissible the image size,
	   to fit the incoming objects.
*/
		
	if (m_dl_primary_object_list.size() > 0) {
	    // The panel and image are only ever enlarged here, never shrunk, to reach the objects'
	    // lower-right corner.
	    BoundingBox rcos_new_bbox = Geometry.unionOfBoundingBoxes (m_dl_primary_object_list);
	    int iw = (int)(rcos_new_bbox.getBoundingBoxLowerRightX());
	    int ih = (int) (rcos_new_bbox.getBoundingBoxLowerRightY());

	    getDisplayPanel().increaseDisplayPanelSizeIfNecessary (iw, ih);
	    getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible (iw, ih);
	}

	m_interaction_pane.setFileName (incoming_window_buffer.getBufferName());

	m_interaction_pane.setZoomParams (incoming_window_buffer.m_zoom_params);
	m_customizer.m_box_zoom.setSelectedIndex (-1);

	// The pane gets a separate list object, so changes to the pane's list do not alter the
	// buffer's list.
	m_interaction_pane.setDisplayObjects ((DList) m_dl_primary_object_list.clone());

	// The pane's dirty flag follows the incoming buffer's.
	m_interaction_pane.setDirty (m_current_window_buffer.isDirty());
		
	m_display_panel.setFloatImageSize (incoming_window_buffer.getFloatImageSize());
	m_interaction_pane.getPageSetupParams().setYokeHeightWidth (incoming_window_buffer.getYokeHeightWidth());
	m_interaction_pane.getPageSetupParams().setDotsPerInch (incoming_window_buffer.getDotsPerInch());

	// These stored sizes are applied after the enlarging calls above, so they are the sizes the
	// panel ends with.
	m_display_panel.setImageWidth (incoming_window_buffer.getDPImageWidth());
	m_display_panel.setImageHeight (incoming_window_buffer.getDPImageHeight());

	m_interaction_pane.setPMTable (incoming_window_buffer.getPMTable());
	
	// repaint the Display Panel:
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

    public void deleteWindowBuffer (String target_buffer_name) {

	WindowBuffer selected_window_buffer = null;
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer wb = (WindowBuffer) iterator.nextElement();
	    if (wb.m_str_buffer_name == target_buffer_name) {
		selected_window_buffer = wb;
		break;
	    }
	}
		
	if (selected_window_buffer == null) {
	    DebugOutput.println ("Problem, a null selected_window_buffer was passed in delete");
	    return;
	}
		
	deleteWindowBuffer(selected_window_buffer);
    }

    public void deleteWindowBuffer (WindowBuffer selected_window_buffer) {
	if (selected_window_buffer == null) {
	    DebugOutput.println ("Problem, a null selected_window_buffer was passed in delete");
	    return;
	}
		
	// Drop the unprocessed image pair when its object lives in the buffer being deleted, so it no
	// longer points into a discarded list.
	if ((m_bo_associated_with_last_unprocessed_image != null)
	    && (selected_window_buffer.m_dl_object_list.contains (m_bo_associated_with_last_unprocessed_image))) {
	    DebugOutput.println ("nulling out m_aci2_last_unprocessed_image");
	    m_bo_associated_with_last_unprocessed_image = null;
	    m_aci2_last_unprocessed_image = null;
	}
		
	m_customizer.removeWindowMenuItem (selected_window_buffer.m_str_buffer_name);
	m_dl_window_buffer_list.remove (selected_window_buffer);

	// Deleting the current buffer picks a replacement without storing the deleted buffer's state.
	// If no buffer remains, a fresh empty one with a new unique name is made, so the list never
	// stays empty; otherwise the last buffer in the list becomes current.
	if (m_current_window_buffer == selected_window_buffer) {
	    if (m_dl_window_buffer_list.size() == 0) {		
		// change the name to something unique:
		String name = gensymNewUnnamedBufferName ();

		m_current_window_buffer = new WindowBuffer (name,
							    new DList(),
							    new ss05_UndoEditAdmin(m_customizer.m_menuItem_EditUndo,
										   m_customizer.m_menuItem_EditRedo,
										   m_customizer.m_button_undo),
							    new PMTable()); 
						
		m_dl_window_buffer_list = new DList();
		m_dl_window_buffer_list.add (m_current_window_buffer);

		m_customizer.addNewWindowMenuItem (name);
	    } else {
		m_current_window_buffer = (WindowBuffer) m_dl_window_buffer_list.at (m_dl_window_buffer_list.size() - 1);
	    }
	    m_dl_primary_object_list = m_current_window_buffer.m_dl_object_list;
	    swapInWindowBuffer (m_current_window_buffer);
	}
    }

    /**
     * Returns 0, which equals YES_OPTION, when every dirty buffer was answered or none was dirty.
     * A cancel stops at once and leaves the remaining buffers unasked; clean buffers are skipped.
     */
    public int querySaveAllWindowBuffers() {
	int this_query_save_return_val=0;
	for (Enumeration iterator = m_dl_window_buffer_list.elements(); iterator.hasMoreElements();) {
	    WindowBuffer window_buffer = (WindowBuffer) iterator.nextElement();			
	    if (window_buffer.isDirty()) {
		// ask whether to save this buffer; stop on cancel.
		this_query_save_return_val = window_buffer.querySave(false);
		if (this_query_save_return_val == JOptionPane.CANCEL_OPTION) { return JOptionPane.CANCEL_OPTION;}
	    }
	}
		
	return 0;
    }
	///// end of window buffer admin methods
	
    /////////////////////////////////////////////////

    public ActionEvent m_stupid;



    //=================================================================================================================

    @Override
    public void acceptDisplayItems(String buffer_name, DList display_items) {
        // Applet mode keeps a single buffer, so loading discards the current contents instead of
        // adding a window.
        if (m_b_applet_mode) {
            acceptDisplayItemsAppletMode(buffer_name, display_items);
            return;
        }
        // catch the case that the list is larger than one (multiple items), or if it contains a single RufConcreteObject
        if (display_items.size() > 1 ||
            (display_items.size() == 1 && (display_items.at(0) instanceof RufConcreteObject))) {

            // if list is more than one or the single okay thing is a RufConcreteObject, then copy the list and save it with entries
            // for all the data which is loaded as supposed to be in as SVG

            DList new_primary_object_list = (DList) display_items.clone();

            m_interaction_pane.setZoomToFit(new_primary_object_list);
            // warn about anything that is not a RufConcreteObject

            Enumeration iterator = display_items.elements();

            // Items that are not RufConcreteObjects are only logged; they stay in the copied list.
            while (iterator.hasMoreElements()) {
                Object object = iterator.nextElement();
                if ((object instanceof RufConcreteObject) == false) {
                    // copy over and warn - things look weird
                    DebugOutput.println("puzzled in acceptDisplayItems, loading " +
                                                       display_items.size() + " items but this one is not a RufConcreteObject");
                }
            }

            // The outgoing buffer is stored while m_current_window_buffer still refers to it, so
            // this must come before swapInWindowBuffer.
            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                                                              new_primary_object_list);
            // position the contents in the upper left
            new_window_buffer.setZoomParams(m_interaction_pane.
                                            getZoomParamsForPositioningInUpperLeft(
                    1.0f));
            m_dl_window_buffer_list.add(new_window_buffer);
            m_customizer.addNewWindowMenuItem(buffer_name);
            storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
            swapInWindowBuffer(new_window_buffer);
        }
        // if the list is zero, then replace with a blank page
        else if (display_items.size() == 0) {
            DList new_primary_object_list = new DList();
            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            m_dl_window_buffer_list.add(new_window_buffer);
            m_customizer.addNewWindowMenuItem(buffer_name);
            storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
            swapInWindowBuffer(new_window_buffer);
        }
        // if the list contains just one thing which is a Bitmap, then wrap it in a BitmapObject
        else if (display_items.size() == 1 &&
                 display_items.at(0) instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) display_items.at(0);
            BitmapObject bo;

              // Depth 0 is converted to an AlphaColorImage2 bitmap placed at 0,0, so the copy
              // below can be taken. If the image is not a BinaryImage, the code only logs and
              // keeps the original bitmap. Either way, no threshold type is set on this path.
              if (bitmap.getImageDepth() == Bitmap.sm_by_BINARY) {
                // check if is noninverted packedbinaryimage
                if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
                    DebugOutput.println(
                            "ss05_Controller expected a jigl.image.BinaryImage but instead found " +
                            bitmap.getJiglImage().toString());
                }
                else {
                    DebugOutput.print("replacing binary bitmap " + bitmap.toString());
                    BinaryImage jigl_binary_image = (BinaryImage)
                                                      bitmap.getJiglImage();
                    AlphaColorImage2 aci2 = AlphaColorImage2.
                      createAlphaColorImage2FromBinaryBytes(jigl_binary_image.
                      getData1d(false),
                      bitmap.getWidth(), bitmap.getHeight(),false);
                    bitmap = new Bitmap(aci2, 0.0f, 0.0f);
                    DebugOutput.println(" with new aci2 bitmap " + bitmap.toString());
                }

            }  else {
                // non-binary bitmap
                jigl.image.Image jigl_image = bitmap.getJiglImage();
                if (jigl_image instanceof AlphaColorImage2) {
                    AlphaColorImage2 aci2 = (AlphaColorImage2) jigl_image;
                    // An image that already has transparent pixels gets type 2, the same type
                    // applySpecifiedImageProcessing uses for NO_PROCESSING.
                    if (aci2.containsTransparentPixel())  {
                        bitmap.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
                    } else {
                        // apply the standard automatic FG/BG routine, unless this is turned off
                        if (!m_b_automaticFGBGProcessingOnImageLoad) {
                            DebugOutput.println("bitmap.setBackgroundThresholdType(NO_PROCESSING) for "  + bitmap.toString());
                            // With automatic processing off, this matches what NO_PROCESSING does
                            // in applySpecifiedImageProcessing: type 2 plus
                            // conditionPhotographicWhite.
                            bitmap.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
                            bitmap.conditionPhotographicWhite();
                        } else if (m_b_automaticFGBGProcessingOnImageLoad) {
                            bitmap.setBackgroundThresholdType(Bitmap.STANDARD);
                            DebugOutput.println("STANDARD processing for "  + bitmap.toString());
                            m_current_window_buffer.setDirty(true);
                        }
                    }
                } else {
                    // this default should be fine for getting unknown stuff to work as well
                    bitmap.setBackgroundThresholdType(Bitmap.STANDARD);
                    DebugOutput.println("unknown processing for "  + bitmap.toString() + " setting to STANDARD processing");
                }
             }


            // set state to allow the standard automatic FG/BG processing to be undone/redone by the specified BitmapObject
            m_str_last_loaded_window_buffer_name = buffer_name;

            // if this is an AlphaColorImage, then make a copy of its pixelarray
            jigl.image.Image jigl_image = bitmap.getJiglImage();
            if (jigl_image instanceof AlphaColorImage2) {
                // The copy is taken before makeBackgroundTransparent, so the pre-processing pixels
                // survive for applyFGBGImageProcessing to rebuild from. Non-AlphaColorImage2
                // images leave nothing to rebuild from.
                m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
            } else {
                 m_aci2_last_unprocessed_image = null;
            }


            // Priority is raised for the long transparency pass. The finally block restores it
            // even if the pass throws, but the progress flag is reset only on a normal return.
            int i_currentPriority = Util.maxOutThisThreadPriority();
            try {
              Bitmap.setShowBitmapProcessingProgress(true);
              bitmap.makeBackgroundTransparent();
              Bitmap.setShowBitmapProcessingProgress(false);
            } finally {
              Util.setThisThreadPriority(i_currentPriority);
            }

            // The object is not self-selectable; its selectables are the null object and itself.
            bo = new BitmapObject(bitmap);
            bo.setSelfSelectable(false);
            bo.addSelectable(RufObject.m_null_ruf_object);
            bo.addSelectable(bo);

            // Remembering this object lets applyFGBGImageProcessing reprocess it without the type
            // check.
            m_bo_associated_with_last_unprocessed_image = bo;   // the one which was last created

            DList new_primary_object_list = new DList();
            new_primary_object_list.add(bo);
            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            // A single bitmap is framed by its own extent, unlike the multi-item branch, which
            // positions contents in the upper left.
            new_window_buffer.setZoomParams(m_interaction_pane.
                                            returnZoomParamsToFrameObjects(
                    new_primary_object_list));
              float[] zp = new_window_buffer.m_zoom_params;
              DebugOutput.println("acceptDisplayItems setZoomParams: (" + zp[0] + ", " + zp[1] + ", " + zp[2] + ")");
            m_dl_window_buffer_list.add(new_window_buffer);
            m_customizer.addNewWindowMenuItem(buffer_name);
            storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);

            // The swap comes before structuring or masking so those operations run on the new
            // buffer's objects.
            swapInWindowBuffer(new_window_buffer);

            // Structure takes precedence over mask; only one runs. The selection is a clone, so
            // clearing it leaves the primary list intact.
            if (m_b_structureOnLoad) {
                m_dl_selected_objects_list = (DList) new_primary_object_list.clone();
                structureSelectedObjects();
                clearSelectedObjectsList();
                returnToNothingState();
            } else if (m_b_maskOnLoad) {
                //set object selected for mask operation
                m_dl_selected_objects_list = (DList) new_primary_object_list.clone();
                breakSelectedBitmapObjectsIntoConnectedComponents();
                clearSelectedObjectsList();
                returnToNothingState();
            }
        } else {
            // Any other input, such as a single object that is neither a RufConcreteObject nor a
            // Bitmap, is logged and no buffer is created.
            DebugOutput.println(
                    " Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
            return;
        }
    }

    /**
     * acceptDisplayItems, except for only one buffer, so destructively removes buffer
     * and then swaps in
     *
     * @param buffer_name String
     * @param display_items DList
     */
    public void acceptDisplayItemsAppletMode(String buffer_name, DList display_items) {
        // catch the case that the list is larger than one (multiple items), or if it contains a single RufConcreteObject
        if (display_items.size() > 1 ||
            (display_items.size() == 1 && (display_items.at(0) instanceof RufConcreteObject))) {

            // if list is more than one, then copy the list and save it with entries
            // for all the data which is loaded as supposed to be in as SVG (which really means, as just RufObjects)

            DList new_primary_object_list = (DList) display_items.clone();

            Enumeration iterator = display_items.elements();

            while (iterator.hasMoreElements()) {
                Object object = iterator.nextElement();
                if ( (object instanceof RufConcreteObject) == false) {
                    DebugOutput.println("puzzled in acceptDisplayItems, loading " +
                                                       display_items.size() +
                                                       " items but this one is not a RufConcreteObject");
                }
            }

            // The old contents are dropped and the current buffer reference cleared before the new
            // buffer is built. Nothing is stored for the outgoing buffer, and no menu item or
            // buffer-list entry is added.
            totallyClearCurrentContents();
            m_current_window_buffer = null;
            // Two collections are requested so the discarded images can be reclaimed before the
            // new ones are allocated.
            m_runtime.gc(); // save the space for this new puppy
            m_runtime.gc();

            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            swapInWindowBuffer(new_window_buffer);

        }
        // if the list is zero, then clear out and replace with a blank page
        else if (display_items.size() == 0) {
            DList new_primary_object_list = new DList();

            totallyClearCurrentContents();

            m_current_window_buffer = null;
            m_runtime.gc(); // get all the space available to run this
            m_runtime.gc();

            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            swapInWindowBuffer(new_window_buffer);
        }
        // if the list contains just one thing which is a Bitmap, then wrap it in a BitmapObject
        else if (display_items.size() == 1 &&
                 display_items.at(0) instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) display_items.at(0);
            BitmapObject bo;
            // Unlike the non-applet path, non-binary bitmaps get no threshold type here and
            // makeBackgroundTransparent is never called.
            if (bitmap.getImageDepth() == Bitmap.sm_by_BINARY) {
                // check if is noninverted packedbinaryimage
                if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
                    DebugOutput.println(
                            "ss05_Controller expected a jigl.image.BinaryImage but instead found " +
                            bitmap.getJiglImage().toString());
                }
                else {
                    DebugOutput.print("replacing binary bitmap " + bitmap.toString());
                    BinaryImage jigl_binary_image = (BinaryImage)
                                                      bitmap.getJiglImage();
                    AlphaColorImage2 aci2 = AlphaColorImage2.
                      createAlphaColorImage2FromBinaryBytes(jigl_binary_image.
                      getData1d(false),
                      bitmap.getWidth(), bitmap.getHeight(),false);
                    bitmap = new Bitmap(aci2, 0.0f, 0.0f);
                    DebugOutput.println(" with new aci2 bitmap " + bitmap.toString());
                }


            }
            m_str_last_loaded_window_buffer_name = buffer_name;

            // if this is an AlphaColorImage, then make a copy of its pixelarray
            jigl.image.Image jigl_image = bitmap.getJiglImage();
            if (jigl_image instanceof AlphaColorImage2) {
                m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
            } else {
                 m_aci2_last_unprocessed_image = null;
            }


            // the background is not cleared in this situation
            bo = new BitmapObject(bitmap);
            bo.setSelfSelectable(false);
            bo.addSelectable(RufObject.m_null_ruf_object);
            bo.addSelectable(bo);

            m_bo_associated_with_last_unprocessed_image = bo;

            DList new_primary_object_list = new DList();
            new_primary_object_list.add(bo);



            // Clearing comes after the BitmapObject is built; the new list still holds it, so it
            // survives the clear.
            totallyClearCurrentContents();

            m_current_window_buffer = null;
            m_runtime.gc(); // get all the space available to run this
            m_runtime.gc();



            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            // No zoom parameters are set on the buffer in applet mode.
            swapInWindowBuffer(new_window_buffer);


            if (m_b_structureOnLoad) {
                m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
                structureSelectedObjects();
                clearSelectedObjectsList();
                returnToNothingState();
            } else if (m_b_maskOnLoad) {
                m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
                breakSelectedBitmapObjectsIntoConnectedComponents();
                clearSelectedObjectsList();
                returnToNothingState();
            }


        } else {
            DebugOutput.println(
                    " Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
            return;
        }
    }

    /**
     * clearSelectedObjectsList runs while the old selection is still in place. The lists are then
     * replaced with empty ones and the views and toolbar refreshed to match.
     */
    public void totallyClearCurrentContents() {
        clearSelectedObjectsList();
        m_dl_primary_object_list = new DList();
        m_dl_selected_objects_list = new DList();

        refreshSelectedObjectsViewObjects();
        m_interaction_pane.clearDisplayObjects();

        setToolbarPropertiesForSelectedItems();

    }

    /**
    returns an SVG serialization of the m_dl_primary_object_list
     */
    @Override
    public String returnSVGSerializationOfCanvasContent() {
        SVGGenerator svg_generator = new SVGGenerator();

        // Pending pen paths are interpreted and broken strokes replaced before the empty check, so
        // ink still in the queue reaches the list and can make it non-empty.
        m_xs_recognizer.preInterpretPenPathsInInputQueue();

        replaceBrokenUpStrokesOnCanvas();

        if (m_dl_primary_object_list.size() == 0) {
            return "";
        }

        try {
            String string = svg_generator.writeSVGToString(
                    m_dl_primary_object_list,
                    gatherCOsSupportedByRCOs(
                    m_dl_primary_object_list));
            return string;
        } catch (Exception e) {
            System.out.println("Exception in writeSVGToString " + e.toString());
            return "problem writing svg";
        }
    }

    int temp_val = 0;

  static public int m_thumbnail_width = 136;
  static public int m_thumbnail_height = 63;

    /**
    returns a base64 serialization of a snapshot of the canvas
     */
    public String returnBase64SerializationOfCanvasImage() {
        String string;

        // Unlike the thumbnail method, there is no empty-canvas check; an empty canvas is still
        // snapshotted.
        Bitmap bitmap = takeSnapshotImageOfObjectsOnCanvas();
        try {
            string = SVGGenerator.getBase64Encoding(bitmap);
            return string;
        } catch (Exception e) {
            DebugOutput.println("problem calling SVGGenerator." +
                                               "getBase64Encoding(" +
                                               bitmap.toString() + ")");
            return "something wrong not returning anything";
        }
    }



    /**
    returns a base64 serialization of a shrunken snapshot of the canvas
     */
    @Override
    public String returnBase64SerializationOfCanvasThumbnailImage(int max_width,
            int max_height) {
        String string;
        // An empty canvas returns "" without taking a snapshot.
        if (m_dl_primary_object_list.size() == 0) {
            return "";
        }

        Bitmap shrunken_bitmap = getBitmapOfCanvasShrunkenToDim(max_width,
                max_height);
        try {
            string = SVGGenerator.getBase64Encoding(shrunken_bitmap);
            return string;
        } catch (Exception e) {
            DebugOutput.println("problem calling SVGGenerator." +
                                               "getBase64Encoding(" +
                                               shrunken_bitmap.toString() +
                                               ")");
            return "something wrong not returning anything";
        }
    }

    public Bitmap getBitmapOfCanvasShrunkenToDim(int max_width, int max_height) {

        m_xs_recognizer.preInterpretPenPathsInInputQueue();

        replaceBrokenUpStrokesOnCanvas();

        Bitmap bitmap = takeSnapshotImageOfObjectsOnCanvas();

        // take the smaller of the width and height ratios
        float scale_factor = Fmath.min((float) max_width / bitmap.getWidth(),
                                       (float) max_height / bitmap.getHeight());
        // never enlarge
        scale_factor = Fmath.min(1.0f, scale_factor);
        Point zero_point = new Point(0.0f, 0.0f);
        Bitmap shrunk_bitmap = bitmap.shrinkCheaply(scale_factor);
        return shrunk_bitmap;
    }

    public Bitmap takeSnapshotImageOfObjectsOnCanvas() {
        // command the display to give you a buffered image,
        // with the display panel decorations pushed aside meanwhile

        pushDisplayPanelDecorations();

        System.out.println("calling m_display_panel.getBufferedImageOfDisplay();");

        BufferedImage bi = m_display_panel.getBufferedImageOfDisplay(true);

        AlphaColorImage2 aci2 = new AlphaColorImage2(bi);
        Bitmap bitmap = new Bitmap(aci2, 0.0f, 0.0f);

        popDisplayPanelDecorations();

        return bitmap;
    }

    /**
    puts the objects of the SVG serialization string onto the canvas;
    if the serialization string is null or "", just shows a blank page
     */
    @Override
    public void acceptSVGSerializationOfCanvasContent(
            String to_canvas_svg) {
        DList object_list;

        unShowBringUpCommandsPopupMenu();
        // Null or "" gives an empty list, which acceptDisplayItems turns into a blank page. Every
        // call uses the same buffer name.
        if (to_canvas_svg == null || to_canvas_svg.equals("")) {
            object_list = new DList();
        } else {
            SVGReaderSAXParser svg_reader = new SVGReaderSAXParser(true,
                    to_canvas_svg, m_display_panel);
            object_list = svg_reader.getObjectsFromString();
        }
        acceptDisplayItems("new buffer", object_list);

    }

    /**
     * Polls once a second. After scheduleThumbnailUpdate it waits at least 5 s, then tells the
     * page only when the controller is idle; otherwise it retries 5 s later. The loop never ends.
     */
    class ThumbnailUpdater implements Runnable {
        public boolean
                m_run_tell = false;
        public ss05_Controller m_controller;
        public long next_update_applet_thumbnail_time;

        public ThumbnailUpdater(ss05_Controller controller1) {
            m_controller = controller1;
        }

        public void run() {
            while (true) {
                long current_time = System.currentTimeMillis();
                if (m_run_tell && (current_time > next_update_applet_thumbnail_time)) {
                    // and if the executive part of the system is in the nothing state, then
                    // update the thumbnail image, otherwise try again later
                    if (((m_controller.m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE) &&
                         (m_controller.getActionState() == sm_i_NOTHING_STATE)) ||
                        ((m_controller.m_ss_or_ink_mode == INKSCRIBE_GUI_MODE) &&
                         (m_controller.getActionState() == sm_INKMODE_PEN_UP_STATE))) {
                        tellSurroundingJavaScriptToUpdateAppletThumbnail();
                        // Cleared so each schedule produces at most one update.
                        m_run_tell = false;
                    } else {
                        next_update_applet_thumbnail_time = current_time +
                                5000;
                    }
                }
                try {
                    // An interrupt or other exception is only logged, and polling continues.
                    Thread.sleep(1000l);
                } catch (Exception e) {
                    System.out.println("ThumbnailUpdater exception " +
                                       e.toString());
                }
            }

        }

        public void scheduleThumbnailUpdate() {
            // Scheduling again while an update is pending pushes the deadline to 5 s from now.
            next_update_applet_thumbnail_time = System.currentTimeMillis() +
                    5000;
            m_run_tell = true;
        }
    }

    /**
     * Makes call to thumbnail updater
     *
     */
    public void scheduleThumbnailUpdate() {
        m_thumbnail_updater.scheduleThumbnailUpdate();
    }

    /**
    currently empty
     */
    public void tellSurroundingJavaScriptToUpdateAppletThumbnail() {
        String thumbnail_string = " test string";
        Object[] obj_passer = new Object[1];
    }
     public String m_str_last_loaded_window_buffer_name = null;
    /**
     * applySpecifiedImageProcessing checks for NO_PROCESSING and APPLY_PROCESSING; any other value
     * is treated like APPLY_PROCESSING.
     */
    public static final int NO_PROCESSING = 0;
    public static final int APPLY_PROCESSING = 1;
    public static final int REAPPLY_PROCESSING_OK = 1;
    public static final int APPLY_PROCESSING_OK = 2;



    //=============================================================
    public BitmapObject m_bo_to_unwarp;

    public BoundingBox m_clip_bbox;

    /**
     * b_create_apply_image_processing_op tells us whether to actually build the
     * ApplyImageProcessingOperation for the undo system
     * @param processing_type
     * @param b_create_apply_image_processing_op
     */
    public void applyFGBGImageProcessing(int processing_type, boolean b_create_apply_image_processing_op) {

        boolean b_ok_to_process = false;

        // m_bo_to_process must be set with setBOToProcess first; when it is null the call only
        // logs.
        if (m_bo_to_process == null) {
            DebugOutput.println("applyFGBGImageProcessing m_bo_to_process is null");
            return;
        }
        // if already match, we can go on to do new processing of this
        if (m_bo_to_process == m_bo_associated_with_last_unprocessed_image) {
            b_ok_to_process = true;
        } else {
            // only a bitmap which has not been processed can be taken over
            if (m_bo_to_process.getBitmap().getImageProcessingType() != Bitmap.NO_PROCESSING) {
                // just return
                DebugOutput.println("Unable to apply image processing because bo " + m_bo_to_process.toString() + " is not the last bo whose image was processed " + m_bo_associated_with_last_unprocessed_image.toString());
                return;
            } else {
                // make the current bo the last unprocessed one and store its aci2,
                // provided the bitmap is an ACI2
                m_bo_associated_with_last_unprocessed_image = m_bo_to_process;
                jigl.image.Image jigl_image = m_bo_to_process.getBitmap().getJiglImage();
                // On this path tracking has already moved to m_bo_to_process. The stored image is
                // set to null, and the method returns without processing and without clearing
                // m_bo_to_process.
                if (!(jigl_image instanceof AlphaColorImage2)) {
                    m_aci2_last_unprocessed_image = null;
                    return;
                } else {
                    m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image;
                }
                b_ok_to_process = true;
            }



        }

        // call op to replace bitmap with transparency adjusted one
        Bitmap prior_bitmap = m_bo_to_process.getBitmap();
        // work on a copy so the unprocessed image is kept
        AlphaColorImage2 aci2_copy = new AlphaColorImage2(m_aci2_last_unprocessed_image);
        // The processed bitmap keeps the x and y of the bitmap it replaces.
        Bitmap processed_bitmap = applySpecifiedImageProcessing(processing_type, aci2_copy, prior_bitmap.getX(), prior_bitmap.getY());

        m_current_window_buffer.setDirty(true);

        m_bo_to_process.setBitmap(processed_bitmap);

        // make the op corresponding to this action
        if (b_create_apply_image_processing_op) {
            ApplyImageProcessingOperation apply_image_processing_op = new
                    ApplyImageProcessingOperation(processing_type, this);
            m_UndoEditAdmin_myEditManager.addEditableOperation(apply_image_processing_op);
        }

        // Cleared after one use, so each call needs a fresh setBOToProcess.
        m_bo_to_process = null;

    }

    /**
     * Builds a new Bitmap from the given image at x,y. The activity indicator is hidden in the
     * finally block even if processing throws.
     */
    public Bitmap applySpecifiedImageProcessing( int processing_type, AlphaColorImage2 aci2, float x, float y) {


        try {
            Viewer.showActivityIndicator();
            Viewer.showActivity("Image Processing");
            Bitmap new_bitmap = new Bitmap(aci2, x, y);

            if (processing_type == NO_PROCESSING) {
                new_bitmap.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
                new_bitmap.conditionPhotographicWhite();
            } else if (processing_type == APPLY_PROCESSING) {
                new_bitmap.setBackgroundThresholdType(Bitmap.STANDARD);
            } else {
                new_bitmap.setBackgroundThresholdType(Bitmap.STANDARD);
            }

            // Priority is raised only for the transparency pass and restored even on failure.
            int i_currentPriority = Util.maxOutThisThreadPriority();
            try {
              Bitmap.setShowBitmapProcessingProgress(true);
              new_bitmap.makeBackgroundTransparent();
              Bitmap.setShowBitmapProcessingProgress(false);
            } finally {
              Util.setThisThreadPriority(i_currentPriority);
            }
            return new_bitmap;
       }
                  finally {
               Viewer.hideActivityIndicator();
           }

    }

    public void setBOToProcess(BitmapObject bo) {
        m_bo_to_process = bo;
    }

    /**
     * existing composite object representing current selected-objects, if any.
     **/
    public CompositeObject m_existing_composite_object=null;


    // Limits, in window coordinates, for dragging the polygon.
    public int m_i_window_drag_min_x;
    public int m_i_window_drag_min_y;
    public int m_i_window_drag_max_x;
    public int m_i_window_drag_max_y;

    /**
      * Picks the single bitmap to consider: the only selected object, or, when
      * nothing is selected, the only primary object.
      *
      * The return value tells the caller what has been decided:
      *
      * 0 no bitmap to process
      * 1 the bitmap of the last unprocessed image, which contains transparent pixels
      * 2 a bitmap without transparent pixels
    **/
    public int checkStatusForEditMenuProcessingEnablement(    )
    {
        // Cleared first so that every 0 return leaves no bitmap chosen.
        m_bo_to_process = null;

        BitmapObject bo_of_interest;


        // A selection takes precedence: two or more selected objects give 0 even when there is
        // exactly one primary object. A selected element that is not a RufConcreteObject throws
        // ClassCastException.
        if (m_dl_selected_objects_list.size()==1) {

            RufConcreteObject rco=(RufConcreteObject)m_dl_selected_objects_list.at    (0    );
            if (rco instanceof BitmapObject) {
                bo_of_interest=(BitmapObject)rco;
            } else {
                return 0;
            }

        } else if (m_dl_selected_objects_list.size()>1) {
            return 0;
        } else if (m_dl_primary_object_list.size()==1) {

            // Unlike the selected list, primary elements are type-checked before the cast, so a
            // foreign object yields 0 rather than an exception.
            Object object=m_dl_primary_object_list.at(0);
            if (object instanceof RufConcreteObject) {
                RufConcreteObject rco=(RufConcreteObject)object;
                if (rco instanceof BitmapObject) {
                    bo_of_interest=(BitmapObject)rco;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }

        } else {
            return 0;
        }

        //if we get here, then there is exactly one bitmap to consider.
        if (!bo_of_interest.getBitmap().containsTransparentPixel()) {

            m_bo_to_process=bo_of_interest;
            return 2;

        } else if (bo_of_interest==m_bo_associated_with_last_unprocessed_image) {

            m_bo_to_process=bo_of_interest;
            return 1;

        }

        return 0;
    }

    /**
     * Allows the user to perform a keystone correction on the single primary
     * or selected bitmap.
     **/
    public void initiateKeystoneUnwarp() {
        m_bo_to_unwarp=null;
        // The order here is the reverse of checkStatusForEditMenuProcessingEnablement: a single
        // primary object wins over a single selection.
        if (m_dl_primary_object_list.size()==1) {

            RufConcreteObject rco=(RufConcreteObject)m_dl_primary_object_list.at(0);

            if (rco instanceof BitmapObject) {
                m_bo_to_unwarp=(BitmapObject)rco;
            }

        } else if (m_dl_selected_objects_list.size()==1) {

            RufConcreteObject rco=(RufConcreteObject)m_dl_selected_objects_list.at(0);
            if (rco instanceof BitmapObject) {
                m_bo_to_unwarp=(BitmapObject)rco;
            }

        }

        if (m_bo_to_unwarp==null) {
            JOptionPane.showMessageDialog(m_interaction_pane, "Not a single object specified to keystone unwarp");
            return;
        }
        initiateEditKeystonePolygon();
    }

    /**
     *
     * This function sets up the keystone-process so to the FSM can do its work.
     **/

    public void initiateEditKeystonePolygon()
    {

        // Worked example: an 800x600 viewport gives a polygon from (50,50) to (750,550) in window
        // coordinates. Dragging is limited to x 50..760 and y 50..560.
        Rectangle viewport_rectangle=m_interaction_pane.m_scroll_Display.getViewport().getViewRect();

        int window_in_ul_x;
        int window_in_ul_y;
        int window_in_height;
        int window_in_width;

        // Keep the polygon away from the edges of the window;

        window_in_ul_x=50;
        window_in_ul_y=50;
        window_in_width=(int)viewport_rectangle.getWidth()-100;
        window_in_height=(int)viewport_rectangle.getHeight()-100;

        m_i_window_drag_min_x=window_in_ul_x;
        m_i_window_drag_min_y=window_in_ul_y;
        m_i_window_drag_max_x=(int)viewport_rectangle.getWidth()-40;
        m_i_window_drag_max_y=(int)viewport_rectangle.getHeight()-40;

        float image_in_ul_x;
        float image_in_ul_y;
        float image_in_lr_x;
        float image_in_lr_y;

        // Dividing by the zoom converts window units to image units. At zoom 2 the upper-left
        // corner becomes (25,25) and the 700-wide span becomes 350.
        image_in_ul_x=window_in_ul_x/m_display_panel.getZoom();
        image_in_ul_y=window_in_ul_y/m_display_panel.getZoom();
        image_in_lr_x=image_in_ul_x+window_in_width/m_display_panel.getZoom();
        image_in_lr_y=image_in_ul_y+window_in_height/m_display_panel.getZoom();

        Path polyline;

        // Corners are added as upper-left, lower-left, lower-right, upper-right, and
        // performKeystoneCorrection reads them back by these indices.
        polyline=new Path(image_in_ul_x, image_in_ul_y);
        polyline.extend(image_in_ul_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_ul_y);
        m_drag_polygon=new Polygon(polyline);

        // Show the drag-polygon in pink

        m_interaction_pane.setViewSinglePerspectiveMode(
            m_drag_polygon,
            0L,
            s.pink
        );

        m_interaction_pane.addDisplayObject(m_drag_polygon);

        // The perform and abandon buttons are added to the toolbar before the action state
        // switches, so the next step can be triggered from them.
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_abandonKeystoneCorrection);
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_performKeystoneCorrection);
        m_interaction_pane.getToolbar().revalidate();

        //get ready to listen for the next step
        setActionState(sm_i_EDIT_KEYSTONE_POLYGON_STATE);

    }

    /**
     * Unwarps the given bitmap by the quadrilateral of the drag polygon and
     * returns the object replacing it, or null if the polygon is not usable.
     **/
    public BitmapObject performKeystoneCorrection(BitmapObject           bo_to_unwarp) {

        DebugOutput.println(
                "performing keystone correction on "+
                m_drag_polygon.toString()
                );

        float kx1,ky1; //polygon coordinates
        float kx2,ky2; //polygon coordinates
        float kx3,ky3; //polygon coordinates
        float kx4,ky4; //polygon coordinates

        float c=0,f=0,h_sign,g_sign;
        h_sign=1f;
        g_sign=1f;

        if (bo_to_unwarp==null) {
            DebugOutput.println("problem: ss05_Controller.performKeystoneCorrection() called with null bo_to_unwarp");
            return null;
        }


        Point    center,origin,vanish_h,vanish_v,p1,p2,p3,p4,pt,pl,pr,pb,mh,mv;
        center=new Point();
        origin=new Point();
        vanish_h=new Point();
        vanish_v=new Point();

        // Indices follow the build order in initiateEditKeystonePolygon (0 upper-left, 1
        // lower-left, 2 lower-right, 3 upper-right), so p1..p4 are UL, UR, LL, LR, which is the
        // order of the output corners rx1..rx4.
        p1=m_drag_polygon.getIthPoint(0);
        p2=m_drag_polygon.getIthPoint(3);
        p3=m_drag_polygon.getIthPoint(1);
        p4=m_drag_polygon.getIthPoint(2);

        // Make sure the points form a real quadrilateral.

        if (Geometry.twoLineSegmentIntersectionPoint(p1,p4,p2,p3,center)!=Geometry.DO_INTERSECT) {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return null;
        }

        float    xt,yt;      // Point in the middle of the top edge.
        float    xl,yl;      // Point in the middle of the left edge.
        float    xb,yb;      // Point in the middle of the bottom edge.
        float    xr,yr;      // Point in the middle of the right edge.
        xt=(p1.getXf()+p2.getXf())/2;
        yt=(p1.getYf()+p2.getYf())/2;
        xl=(p1.getXf()+p3.getXf())/2;
        yl=(p1.getYf()+p3.getYf())/2;
        xb=(p3.getXf()+p4.getXf())/2;
        yb=(p3.getYf()+p4.getYf())/2;
        xr=(p2.getXf()+p4.getXf())/2;
        yr=(p2.getYf()+p4.getYf())/2;
        pt=new Point(xt,yt);
        pl=new Point(xl,yl);
        pr=new Point(xr,yr);
        pb=new Point(xb,yb);

        // Make sure the midpoints form a real quadrilateral.

        if (Geometry.twoLineSegmentIntersectionPoint(pt,pb,pl,pr,center)!=Geometry.DO_INTERSECT) {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return null;
        }


        // Find the horizontal and vertical vanishing points, relative to the center.
        // If the edges don't intersect, use a far away point instead.

        float    da;      // Angle of the first edge.
        float    db;      // Angle of the opposite edge.

        // Corners are taken relative to center so that the signs of the vanishing points below
        // give their direction.
        kx1=p1.getXf()-center.getXf(); ky1=p1.getYf()-center.getYf();
        kx2=p2.getXf()-center.getXf(); ky2=p2.getYf()-center.getYf();
        kx3=p3.getXf()-center.getXf(); ky3=p3.getYf()-center.getYf();
        kx4=p4.getXf()-center.getXf(); ky4=p4.getYf()-center.getYf();
        da=Fmath.atan2(ky2-ky1,kx1-kx2); db=Fmath.atan2(ky4-ky3,kx3-kx4);
        // The top edge (p1,p2) and bottom edge (p3,p4) meet at the horizontal vanishing point;
        // parallel edges get a point 100000 units out at the height of p1.
        if (!Geometry.twoLineIntersectionPoint(kx1,ky1, da, kx3,ky3, db, vanish_h)){ vanish_h.setX(100000f); vanish_h.setY(ky1); /*fail*/ }
        da=Fmath.atan2(ky3-ky1,kx1-kx3); db=Fmath.atan2(ky4-ky2,kx2-kx4);
        // The left edge (p1,p3) and right edge (p2,p4) give the vertical vanishing point, with the
        // same far-away fallback along y.
        if (!Geometry.twoLineIntersectionPoint(kx1,ky1, da, kx2,ky2, db, vanish_v)){ vanish_v.setX(kx1); vanish_v.setY(100000f); /*fail*/ }



        // Match up the edges to well-known sides and corners of the
        // quadrilateral based on the vanishing-point directions.

        mh=null;
        mv=null;
        // The origin is the corner on the side away from both vanishing points; mh is its
        // horizontal neighbour and mv its vertical one. With both vanishing coordinates >= 0,
        // origin is p1 (UL), mh p2 (UR) and mv p3 (LL). A zero coordinate is handled by the first
        // branch that matches.
        if (vanish_h.getXf()<=0 && vanish_v.getYf()<=0) { c=kx4; f=ky4; origin.setX(kx4);origin.setY(ky4); mh=new Point(kx3, ky3); mv=new Point(kx2, ky2); }
        else if (vanish_h.getXf()<=0 && vanish_v.getYf()>=0)  { c=kx2; f=ky2; origin.setX(kx2);origin.setY(ky2); mh=new Point(kx1, ky1); mv=new Point(kx4, ky4); }
        else if (vanish_h.getXf()>=0 && vanish_v.getYf()<=0)  { c=kx3; f=ky3; origin.setX(kx3);origin.setY(ky3); mh=new Point(kx4, ky4); mv=new Point(kx1, ky1); }
        else if (vanish_h.getXf()>=0 && vanish_v.getYf()>=0)  { c=kx1; f=ky1; origin.setX(kx1);origin.setY(ky1); mh=new Point(kx2, ky2); mv=new Point(kx3, ky3); }

        if (mh==null || mv==null) {
            DebugOutput.println(" mh or mv are null");
        }

        Bitmap bitmap_to_unwarp=bo_to_unwarp.getBitmap();

        float ff, dd;
        // ff and dd are both the larger side of the bitmap in pixels, e.g. 1000 for a 1000x700
        // image.
        ff=Fmath.max(bitmap_to_unwarp.getWidth(),bitmap_to_unwarp.getHeight());
        dd=ff;
        float vh_dist, vv_dist, mh_dist, mv_dist;
        vh_dist=Geometry.twoPointDistance(origin, vanish_h);
        vv_dist=Geometry.twoPointDistance(origin, vanish_v);
        mh_dist=Geometry.twoPointDistance(origin, mh);
        mv_dist=Geometry.twoPointDistance(origin, mv);

        // Estimate the range to the objects.
        float lh;  // Range to the object whose image is mh_dist wide.
        float lv;  // Range to the object whose image is mv_dist tall.

        float theta_h,theta_v;
        theta_h=Fmath.atan2(ff, vh_dist);
        // Worked example for parallel edges: ff=dd=1000, vh_dist=100000, so theta_h is about 0.01.
        // With mh_dist=400 this gives -800000/(4-1000), about 803. As theta goes to 0, lh tends to
        // 2*mh_dist, so an undistorted rectangle keeps its own aspect ratio.
        lh = (-1f * mh_dist * (dd+ff)/(mh_dist*Fmath.sin(theta_h)-ff*Fmath.cos(theta_h)));
        theta_v=Fmath.atan2(ff, vv_dist);
        lv = (-1f * mv_dist * (dd+ff)/(mv_dist*Fmath.sin(theta_v)-ff*Fmath.cos(theta_v)));

        DebugOutput.println("vh_dist: "+vh_dist+" theta_h: "+theta_h+" mh_dist: "+mh_dist+" lh: "+lh);
        DebugOutput.println("vv_dist: "+vv_dist+" theta_v: "+theta_v+" mv_dist: "+mv_dist+" lv: "+lv);

        // Figure the dimensions of the output rectangle with the
        // polygon's area but with the correct aspect ratio.

        float aspect_ratio;
        aspect_ratio=lh/lv;

        float width, height, area;

        float area_perimeter[]=m_drag_polygon.closedPathAreaAndPerimeter();
        // abs keeps the area positive whichever way the polygon winds.
        area            =Fmath.abs(   area_perimeter[0]       );// Area of the output rectangle.
        // width*height equals area and width/height equals aspect_ratio. For example, area 120000
        // with ratio 1.2 gives width about 379.5 and height about 316.2.
        width = Fmath.sqrt(area*aspect_ratio);
        height = area/width;

        float ul_x, ul_y;
        ul_x = center.getXf()-width/2;
        ul_y = center.getYf()-height/2;

        // Define the coordinates of the rectangle's corners.

        float rx1,ry1;      // Upper left corner of the output rectangle.
        float rx2,ry2;      // Upper right corner of the output rectangle.
        float rx3,ry3;      // Lower left corner of the output rectangle.
        float rx4,ry4;      // Lower right corner of the output rectangle.

        rx1 = ul_x; ry1 = ul_y;

        rx2 = ul_x+width; ry2 = ul_y;

        rx3 = ul_x;
        ry3 = ul_y+height;

        rx4 = ul_x+width;
        ry4 = ul_y+height;


        DebugOutput.println("aspect_ratio: "+aspect_ratio+" area: "+area+"width: "+width+" height: "+height+" center: ("+center.getXf()+", "+center.getYf()+")");

        //The clip box spans the output rectangle
        m_clip_bbox=new BoundingBox(rx1, ry1, rx4, ry4);

        // The transform maps the original absolute corners onto the rectangle corners. The
        // center-relative values were needed only for the vanishing-point analysis.
        kx1=p1.getXf(); ky1=p1.getYf();
        kx2=p2.getXf(); ky2=p2.getYf();
        kx3=p3.getXf(); ky3=p3.getYf();
        kx4=p4.getXf(); ky4=p4.getYf();

        //Reckon the parameters of a fourPointTransform.
        //they are used to fix the bitmap, and also put onto the undo-stack.

        FourPointTransform fpt=FourPointTransform.figureFPTParamsForKeystoneCorners(
            kx1 , ky1 , // k1
            kx2 , ky2 , // k2
            kx3 , ky3 , // k3
            kx4 , ky4 , // k4
            rx1 , ry1 , // k1_p
            rx2 , ry2 , // k2_p
            rx3 , ry3 , // k3_p
            rx4 , ry4   // k4_p
            );

        DebugOutput.println("clip_bbox:");
        m_clip_bbox.describe();

        //the following creates a new object to replace bo_to_unwarp
        BitmapObject new_bo=new BitmapObject(bitmap_to_unwarp);
        new_bo.setSelfSelectable(true);
        new_bo.addSelectable(RufObject.m_null_ruf_object);
        new_bo.addSelectable(new_bo);

        //the following creates the undoable operation.
        KeystoneOperation keystone_op=
            new KeystoneOperation(
                    bo_to_unwarp,
                    new_bo,
                    fpt,
                    m_clip_bbox  ,
                    this
                    );
        // The operation goes onto the undo stack before the pixels are transformed, and it holds
        // the same fpt and clip box that the transform uses.
        m_UndoEditAdmin_myEditManager.addEditableOperation(keystone_op);


        //this call actually does the work
        m_current_window_buffer.setDirty(true);
        try {
            // show the activity indicator
            Viewer.showActivityIndicator();
            Viewer.showActivity("Keystone Correction");

            //THIS LINE SETS MAX. the corresponding set is IN THE FINALLY TO FOLLOW THE NEXT LINE.
            int i_currentPriority=Util.maxOutThisThreadPriority();
                //do this work with new priority
                    try {
                        bitmap_to_unwarp.fourPointTransformCurrentImageReplaceCachedOriginal(
                            fpt  , m_clip_bbox
                            );
                    }
            finally {
                    Util.setThisThreadPriority(i_currentPriority);
                }
        }
        finally {
            // this happens after the call has finished and regardless of success or fail
            Viewer.hideActivityIndicator();
        }

        return new_bo;

    }

    /**
     * replaces the unwarped object with the new one in the primary objects,
     * the display and the selection.
    **/
    public void setStuffAfterKeystoneUnwarp(BitmapObject bo_to_unwarp, BitmapObject new_bo)
    {
        boolean bo_to_unwarp_was_selected_p=false;

        if (bo_to_unwarp==null) {
            DebugOutput.println("Problem: ss05_Controller.setStuffAfterKeystoneUnwarp called with null bo_to_unwarp");
            return;
        }
        // A null new_bo means the polygon was rejected. The pending bitmap is cleared and the
        // object lists stay unchanged.
        if (new_bo==null) {
            m_bo_to_unwarp=null;
            return;
        }

        //if the unwarped object is the only selected one,
        //select the new object too.
        if (m_dl_selected_objects_list.size()==1) {
            // Whether the old object was selected must be recorded before removeSelectedObject
            // changes the list.
            RufConcreteObject selected_object= (RufConcreteObject)m_dl_selected_objects_list.at(0);
            if (selected_object==bo_to_unwarp) {
                bo_to_unwarp_was_selected_p=true;
            }
        }

        //replace primary object and selection, if necessary;
        removePrimaryObject(m_bo_to_unwarp);
        m_interaction_pane.removeDisplayObject(m_bo_to_unwarp);
        removeSelectedObject(m_bo_to_unwarp);

        // new_bo is freshly created, so adding it directly cannot produce a duplicate.
        m_dl_primary_object_list.add (new_bo);
        m_interaction_pane.addDisplayObject(new_bo);
        if (bo_to_unwarp_was_selected_p) {
            addSelectedObject(new_bo);
        }

        //its "self-selectable" flag should be set as it was.
        if (!bo_to_unwarp.isSelfSelectable()) {
            new_bo.setSelfSelectable(false);
        } else {
            new_bo.setSelfSelectable(true);
        }

        setMenuEnablementsAfterSelectionChanges();

        m_bo_to_unwarp=null;

        m_interaction_pane.repaintTheDisplayPanelYouTurkey();

        return;

    }

    public void abandonKeystoneCorrection()
    {
        // Clears the pending bitmap so that a later setStuffAfterKeystoneUnwarp call has nothing
        // to remove.
        m_bo_to_unwarp=null;
        if (m_ss_or_ink_mode==SCANSCRIBE_GUI_MODE) {
            setActionState(sm_i_NOTHING_STATE);
        } else {
            setActionState(sm_INKMODE_PEN_UP_STATE);
        }
        return;
    }
    public DList getPrimaryObjects()
    {
        return m_dl_primary_object_list;
    }
    public void addPrimaryObjects(DList rco_list)
    {
        Enumeration iterator=rco_list.elements();
        while (iterator.hasMoreElements()) {
            // Each element must be a PPDRoot; otherwise the cast throws partway through, leaving
            // the earlier elements already added.
            addPrimaryObject((PPDRoot)iterator.nextElement());
        }
    }
    public void addPrimaryObject(PPDRoot po)
    {
        // Duplicates are ignored. The check is by contains, so adding costs a scan of the list.
        if (!m_dl_primary_object_list.contains(po)) {
            m_dl_primary_object_list.add(po);
        }
    }
    public void removePrimaryObjects(DList rco_list) {
        Enumeration iterator=rco_list.elements();
        while (iterator.hasMoreElements()) {
            removePrimaryObject((PPDRoot)iterator.nextElement());
        }
    }

    public void removePrimaryObject(PPDRoot po)
    {
        m_dl_primary_object_list.remove(po);
    }
    public DList getSelectedObjects(    ) {
        return m_dl_selected_objects_list;
    }
    public void setSelectedObjects(DList list) {
        // The caller's list itself is kept, so the caller's later changes to it show up here
        // without menus being refreshed.
        m_dl_selected_objects_list=list;
        if (m_dl_selected_objects_list.size()>0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }
        setMenuEnablementsAfterSelectionChanges();
    }


    public boolean singleSelectedBitmapObject( ) 
    {
        if (m_dl_selected_objects_list.size()!=1) {
            return false;
        }
        RufConcreteObject rco=(RufConcreteObject)m_dl_selected_objects_list.at  (0);
        if (rco instanceof BitmapObject) {
            return true;
        } else {
            return false;
        }
    }

    public boolean singlePrimaryObjectAndItsABitmapObject( )
    {
        if (m_dl_primary_object_list.size()!=1) {
            return false;
        }
        RufConcreteObject rco=(RufConcreteObject)m_dl_primary_object_list.at  (0);
        if (rco instanceof BitmapObject) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * This function allows the correct items on the popup menu to be
     * enabled/disabled, on the basis of the states that the UI is in.
     * Only the ink mode popup menu is handled.
     **/
    public void setMenuEnablementsAfterSelectionChanges(){

        // Only the ink-mode popup is updated; in other modes the menu items keep their previous
        // enablement.
        if (m_ss_or_ink_mode==INKSCRIBE_GUI_MODE) {
            if (anyUnanchoredObjectsHere(m_dl_primary_object_list)) {
                m_dpml_ink_mode.m_popup_Anchor_menuitem.setEnabled(true);
            } else {
                m_dpml_ink_mode.m_popup_Anchor_menuitem.setEnabled(false);
            }

            if (getIsThereExactlyOneSelectedTSBO()!=null) {
                m_dpml_ink_mode.m_popup_EditText_menuitem.setEnabled(true);
            } else {
                m_dpml_ink_mode.m_popup_EditText_menuitem.setEnabled(false);
            }

            if (m_dl_selected_objects_list.size()==0) {
                m_dpml_ink_mode.m_order_submenu.setEnabled(false);
            } else {
                m_dpml_ink_mode.m_order_submenu.setEnabled(true);
            }

            //merge and group need several selected objects; ungroup needs
            //an existing composite object representing them.
            if (m_dl_selected_objects_list.size()<=1) {

                m_dpml_ink_mode.m_popup_Merge_menuitem.setEnabled(false);
                m_dpml_ink_mode.m_popup_Group_menuitem.setEnabled(false);
                m_dpml_ink_mode.m_popup_Ungroup_menuitem.setEnabled(false);

            } else {

                // This also caches the composite for later use by ungroup. With one or no
                // selection the field keeps its previous value.
                m_existing_composite_object=returnExistingCompositeObjectRepresentingObjects(m_dl_selected_objects_list);

                if (m_existing_composite_object==null) {
                    m_dpml_ink_mode.m_popup_Merge_menuitem.setEnabled(true);
                    m_dpml_ink_mode.m_popup_Group_menuitem.setEnabled(true);
                    m_dpml_ink_mode.m_popup_Ungroup_menuitem.setEnabled(false);
                } else {
                    m_dpml_ink_mode.m_popup_Merge_menuitem.setEnabled(false);
                    m_dpml_ink_mode.m_popup_Group_menuitem.setEnabled(false);
                    m_dpml_ink_mode.m_popup_Ungroup_menuitem.setEnabled(true);
                }

            }

            // Beautify and Roughen need exactly one selected object.
            // If its formality is 1, enable Beautify. If its formality
            // is 2, enable Roughen. A plain PenStroke (formality 0) can
            // be beautified too.

            m_dpml_ink_mode.m_popup_Beautify_menuitem.setEnabled(false);
            m_dpml_ink_mode.m_popup_Roughen_menuitem.setEnabled(false);
            if (m_dl_selected_objects_list.size()==1) {
                RufObject ro=(RufObject)m_dl_selected_objects_list.at(0);
                int formality=ro.getObjectFormalityLevel();
                if (formality==1) {
                    m_dpml_ink_mode.m_popup_Beautify_menuitem.setEnabled(true);
                    // Returns early; only one of Beautify and Roughen is ever enabled.
                    return;
                } else if (formality==2) {
                    m_dpml_ink_mode.m_popup_Roughen_menuitem.setEnabled(true);
                    return;
                } else if (formality!=0) {
                    // A formality outside 0..2 is logged, and both items stay disabled.
                    DebugOutput.println("ss05_Controller.setSelectedObjects sees "+ro.toString()+" has illegal formality "+formality);
                    return;
                }
                // With formality 0, only a PenStroke enables Beautify; any other object leaves
                // both items disabled.
                if (ro instanceof PenStroke) {
                    PenStroke pen_stroke=(PenStroke)ro;

                    m_dpml_ink_mode.m_popup_Beautify_menuitem.setEnabled(true);
                }
            }
        }

        return;
    }

    public float m_polyline_split_and_merge_distance_tol=4f;
    public DList m_dl_added_selections;
    public DList m_dl_removed_selections;


    public void setPolylineSplitAndMergeDistanceTol(float val){
        m_polyline_split_and_merge_distance_tol=val;
    }

    /**
     * Always returns true. Only the first AlternativeFormalityRelatedInterpretation relation is
     * checked. If its counterpart is not a GraphicObject, a new formal object is built even though
     * a relation already exists.
     */
    public boolean verifyOrCreateGraphicObjectForSinglePenStroke(PenStroke pen_stroke) {
        // a stroke that already has a graphic-object interpretation needs nothing new
        OrderedSet afri_roles = pen_stroke.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

        if (afri_roles != null) {
            Enumeration roles_iterator = afri_roles.elements();

            if (roles_iterator.hasMoreElements()) {
                AlternativeFormalityRelatedInterpretation afri =
                    (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
                RufConcreteObject counterpart_rco = (RufConcreteObject) afri.getRelatedToObject();

                if (counterpart_rco instanceof GraphicObject) {
                    return (true);
                }
            }
        }

        PenPath pen_path = pen_stroke.getPath();
        boolean penpath_appears_closed_p = pen_path.penPathAppearsClosed();
        RufConcreteObject formal_rco;

        // Closed-looking strokes are fitted as a closed shape. Open ones are simplified to a
        // polyline within m_polyline_split_and_merge_distance_tol units. In both branches the
        // stroke gets formality 1 and the formal object 2, and the selectable list starts with the
        // null object followed by the object itself.
        if (penpath_appears_closed_p) {
            Polygon polygon = new Polygon(pen_path);
            ClosedGraphicObject closed_go = GraphicObject.fitGraphicObjectToPolygon(polygon);

            formal_rco = closed_go;
            formal_rco.addSelectable(RufObject.m_null_ruf_object);
            formal_rco.addSelectable(formal_rco);
            formal_rco.setSelfSelectable(true);
            pen_stroke.setFormalityLevel(RufObject.sm_i_ROUGH);
            formal_rco.setFormalityLevel(RufObject.sm_i_FORMAL);
        } else {
            Path beautified_path = pen_path.splitAndMergeApproximate(m_polyline_split_and_merge_distance_tol);

            formal_rco = new PolylineGraphicObject(beautified_path);
            formal_rco.addSelectable(RufObject.m_null_ruf_object);
            formal_rco.addSelectable(formal_rco);
            formal_rco.setSelfSelectable(true);
            pen_stroke.setFormalityLevel(RufObject.sm_i_ROUGH);
            formal_rco.setFormalityLevel(RufObject.sm_i_FORMAL);
        }
        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(pen_stroke,
            formal_rco);
        return (true);
    }

    public void addSelectedObjects(DList list) {
        Enumeration selected_objects_erator = list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            Object each_object = selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(each_object)) {
                m_dl_selected_objects_list.add(each_object);
            }
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }

        setMenuEnablementsAfterSelectionChanges();
    }

    /**
     * Each listed object flips state. An object listed twice flips twice and ends where it
     * started.
     */
    public void toggleSelectedObjects(DList list) {
        Enumeration selected_objects_erator = list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            Object each_object = selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(each_object)) {
                m_dl_selected_objects_list.add(each_object);
            } else {
                m_dl_selected_objects_list.remove(each_object);
            }
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }

        setMenuEnablementsAfterSelectionChanges();
    }

    /**
     * Unlike the list-taking variants, this does not update selectionsExist on the interaction
     * pane. Callers must keep that flag right themselves.
     */
    public void addSelectedObject(RufConcreteObject rco) {
        if (!m_dl_selected_objects_list.contains(rco)) {
            m_dl_selected_objects_list.add(rco);
        }
        setMenuEnablementsAfterSelectionChanges();
    }

    /**
     * As with addSelectedObject, selectionsExist is left unchanged.
     */
    public void removeSelectedObject(RufConcreteObject rco) {
        m_dl_selected_objects_list.remove(rco);
        setMenuEnablementsAfterSelectionChanges();
    }

    public void removeSelectedObjects(DList list) {
        Enumeration selected_objects_erator = list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            Object each_object = selected_objects_erator.nextElement();

            m_dl_selected_objects_list.remove(each_object);
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }
        setMenuEnablementsAfterSelectionChanges();
    }


    /**
     * Every primary object becomes self-selectable again, which clears any anchoring. The
     * selection is a clone, so later changes to it leave the primary list unchanged. Requires
     * m_dl_primary_object_list to be set.
     */
    public void selectAll() {
        Enumeration selected_objects_erator = m_dl_primary_object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            rco.setSelfSelectable(true);
        }

        m_dl_selected_objects_list = (DList) m_dl_primary_object_list.clone();
        refreshSelectedObjectsViewObjects();
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        m_customizer.removeAnchorButton();

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
            // A provisional composite object is made only when two or more objects are selected.
            if (m_dl_selected_objects_list.size() > 1) {
                createProvisionalCompositeObjectForSelection();
            }
            if (m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE) {
                setActionState(sm_i_SOMETHING_SELECTED_STATE);
            } else {
                setActionState(sm_INKMODE_PEN_UP_STATE);
            }
        } else {
            m_interaction_pane.selectionsExist(false);
            setMenuEnablementsAfterSelectionChanges();
            returnToNothingState();
        }
        // In mode 2 the command popup appears even when nothing was selected.
        if (m_ss_or_ink_mode == INKSCRIBE_GUI_MODE) {
            showBringUpCommandsPopupMenuForSelectedObjects();
        }
        setMenuEnablementsAfterSelectionChanges();
    }


    /**
     * The display panel gets a clone, so it never shares the controller's list. Unlike
     * clearSelectedObjectsList, selection indices are not reset and the action state is unchanged.
     */
    public void deselectAll() {
        // set m_dl_selected_objects_list to empty list
        m_dl_selected_objects_list = new DList();
        m_display_panel.setSelections((DList) m_dl_selected_objects_list.clone());
        m_interaction_pane.selectionsExist(false);
        clearCeris();
        m_display_panel.repaint();
    }

    /**
     * An anchored object is one that is not self-selectable. The selection is cleared before the
     * overlays are rebuilt, so no markers remain for the objects just anchored.
     */
    public void anchorObjects(DList object_list) {
        clearLatestSplitOperations();

        Enumeration selected_objects_erator = object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            rco.setSelfSelectable(false);
        }
        deselectAll();
        // The menu item and the anchor button are enabled only when something was actually
        // anchored.
        if (object_list.size() > 0) {
            m_customizer.m_menuItem_EditSelectAnchored.setEnabled(true);
            m_customizer.addAnchorButton();
        }
        refreshSelectedObjectsViewObjects();
    }

    /**
     * True as soon as one object is anchored. An empty list gives false.
     */
    public boolean anyAnchoredObjectsHere(DList object_list) {
        Enumeration selected_objects_erator = object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            if (!rco.m_self_selectable_p) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * True as soon as one object is not anchored. An empty list gives false.
     */
    public boolean anyUnanchoredObjectsHere(DList object_list) {
        Enumeration selected_objects_erator = object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            if (rco.m_self_selectable_p) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * Holding shift adds to the existing selection instead of replacing it. Each anchored object
     * is unanchored as it is selected.
     */
    public void selectAnchoredObjects() {
        if (!getShiftKeyDown()) {
            m_dl_selected_objects_list = new DList();
        }
        Enumeration selected_objects_erator = m_dl_primary_object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            if (!rco.m_self_selectable_p) {
                rco.setSelfSelectable(true);
                m_dl_selected_objects_list.add(rco);
            }
        }

        if (m_dl_selected_objects_list.size() > 0) {
            m_interaction_pane.selectionsExist(true);
            if (m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE) {
                setActionState(sm_i_SOMETHING_SELECTED_STATE);
            } else {
                showBringUpCommandsPopupMenuForSelectedObjects();
                setActionState(sm_INKMODE_PEN_UP_STATE);
            }
        } else {
            m_interaction_pane.selectionsExist(false);
            returnToNothingState();
        }
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        m_customizer.removeAnchorButton();
        refreshSelectedObjectsViewObjects();
    }

    public void clearSelectedObjectsList() {
        // Indices must be reset while the old list is still reachable, because it is discarded on
        // the next line.
        RufObject.resetROsCurrentSelectionIndices(m_dl_selected_objects_list);
        m_dl_selected_objects_list = new DList();
        clearCeris();
        m_interaction_pane.selectionsExist(false);
        returnToNothingState();
    }

    public void resetAllObjectsCurrentSelectionIndices() {
        Enumeration selected_objects_erator = m_dl_primary_object_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) selected_objects_erator.nextElement();

            rco.resetCurrentSelectionIndex();
        }
    }

    /**
     * Replaces the whole selection with the object's next option. addSelectedObjects then updates
     * the pane flag and the menus.
     */
    public void cycleSelection(RufConcreteObject object) {
        m_dl_selected_objects_list = new DList();
        DList sel_list = object.getNextSelectionOption();

        addSelectedObjects(sel_list);
    }

    /**
     * Only objects not already selected are recorded in m_dl_added_selections. The next cycle step
     * then undoes just those. For example, with A selected and an option of {A, B}, only B is
     * recorded.
     */
    public void initiateCycleAddToSelection(RufConcreteObject object) {
        DList sel_list = object.getNextSelectionOption();

        m_dl_added_selections = new DList();
        Enumeration selected_objects_erator = sel_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(rco)) {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }

    /**
     * The objects added by the previous cycle step are removed before the next option is added.
     * Objects selected before cycling began were never recorded, so they stay selected.
     */
    public void cycleAddToSelection(RufConcreteObject object) {
        // unselect last cyclic selections
        Enumeration selected_objects_erator = m_dl_added_selections.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            m_dl_selected_objects_list.remove(rco);
        }

        DList sel_list = object.getNextSelectionOption();

        m_dl_added_selections = new DList();
        selected_objects_erator = sel_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (!m_dl_selected_objects_list.contains(rco)) {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }

    /**
     * Only objects that were selected when removed are recorded, so the next step reselects
     * exactly those.
     */
    public void initiateCycleRemoveFromSelection(RufConcreteObject object) {
        DList sel_list = object.getNextSelectionOption();

        m_dl_removed_selections = new DList();
        Enumeration selected_objects_erator = sel_list.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (m_dl_selected_objects_list.contains(rco)) {
                m_dl_removed_selections.add(rco);
            }
            m_dl_selected_objects_list.remove(rco);
        }
    }

    /**
     * The objects removed by the previous step are reselected first. Only those that were actually
     * selected were recorded, so this restores the selection as it was before that step.
     */
    public void cycleRemoveFromSelection(RufConcreteObject object) {
        // reselect last cyclic deselections
        Enumeration selected_objects_erator = m_dl_removed_selections.elements();

        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            addSelectedObject(rco);
        }

        DList sel_list = object.getNextSelectionOption();

        m_dl_removed_selections = new DList();
        selected_objects_erator = sel_list.elements();
        while (selected_objects_erator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)
                selected_objects_erator.nextElement();

            if (m_dl_selected_objects_list.contains(rco)) {
                m_dl_removed_selections.add(rco);
            }
            m_dl_selected_objects_list.remove(rco);
        }
        DebugOutput.println("finally m_dl_selected_objects_list: ");
        s.printRawList(m_dl_selected_objects_list);
    }

    
    public boolean m_trigger = false;
    public boolean m_mouse_has_exited = false;
    
    public boolean getMouseHasExited() {
        return m_mouse_has_exited;
    }

    public void setMouseHasExited(boolean val) {
        m_mouse_has_exited = val;
    }

    /**
     * When m_trigger is set, this call moves nothing and only clears the flag, so exactly one
     * translate request is skipped. Screen deltas are divided by the zoom, so a 10 pixel drag at
     * zoom 2.0 moves objects 5.0 units.
     */
    public void translateSelections(int delta_x, int delta_y) {
        if (m_trigger) {
            DebugOutput.println("actually not translateSelections(" + delta_x + ", " + delta_y + ")");
            m_trigger = false;
        } else {
            // Only the selection list is checked for null. The overlay and indicator lists are
            // never null here, since each is always assigned a new DList.
            if (m_dl_selected_objects_list == null)
                return;
            float f_zoom = m_display_panel.getZoom();
            float f_delta_x = delta_x / f_zoom;
            float f_delta_y = delta_y / f_zoom;

            // the ordinary selections get translated
            for (Enumeration erator = m_dl_selected_objects_list.elements(); erator.hasMoreElements();) {
                PPDRoot aRoot = (PPDRoot) erator.nextElement();

                if (aRoot instanceof IRigidPoseTransform) {
                    ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
                    ((IBoundingBox) aRoot).getBoundingBox();
                } else
                    DebugOutput.println("Can't translate " + aRoot);
            }

            // the view mode overlays get translated
            for (Enumeration erator = m_dl_overlay_object_list.elements(); erator.hasMoreElements();) {
                PPDRoot aRoot = (PPDRoot) erator.nextElement();

                if (aRoot instanceof IRigidPoseTransform) {
                    ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
                    ((IBoundingBox) aRoot).getBoundingBox();
                } else
                    DebugOutput.println("Can't translate " + aRoot);
            }

            // the encircling region indicators get translated
            for (Enumeration erator = m_dl_ceri_list.elements(); erator.hasMoreElements();) {
                PPDRoot aRoot = (PPDRoot) erator.nextElement();

                if (aRoot instanceof IRigidPoseTransform)
                    ((IRigidPoseTransform) aRoot).translate(f_delta_x, f_delta_y);
                else
                    DebugOutput.println("Can't translate " + aRoot);
            }
        }
    }
    public void setSelectionsBox(BoundingBox selectionsBox) { m_selectionsBox = selectionsBox; }
    /**
     * Selected and overlay boxes are unioned and then grown by the highlight radius plus one, so a
     * radius of 3 grows the box by 4 on each side. The encircling box is added after growing, so
     * it is not grown. The result is stored and is what getSelectionsBox returns later.
     */
    public IBoundingBox calcSelectionsBox() {
        BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list);
        
        BoundingBox overlayBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_overlay_object_list);
        BoundingBox encirclingBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_ceri_list);
        if (selectedBox != null) {
            if (overlayBox != null) {
                m_selectionsBox = new BoundingBox();
                Geometry.union(m_selectionsBox, selectedBox, overlayBox);
            } else
                m_selectionsBox = selectedBox;
        } else if (overlayBox != null) {
            m_selectionsBox = overlayBox;
        } else
            m_selectionsBox = null;

        if (m_selectionsBox != null) // given a value, grow it for improved redraw
            m_selectionsBox.grow(Bitmap.sm_i_highlightRadius + 1);

        if (encirclingBox != null) // factor in the round encircling region indicator objects
            Geometry.union(m_selectionsBox, m_selectionsBox, encirclingBox);

        return m_selectionsBox;
    }
    public BoundingBox getSelectionsBox() { return m_selectionsBox; }
    
    public DList m_dl_overlay_object_list = new DList();
    public DList getOverlayObjects() {return m_dl_overlay_object_list;}
    
    /**
     * A 1 by 1 rectangle at the origin that only records which bitmap it stands for. Its geometry
     * is not derived from the bitmap.
     */
    private class BitmapObjectMarker extends SimpleRectangleGraphicObject {
        protected BitmapObject m_bitmapObjectWeMark;

        protected BitmapObjectMarker(BitmapObject bitmapObjectWeMark) {
            super((float) 0.0, (float) 0.0, (float) 1.0, (float) 1.0);
            m_bitmapObjectWeMark = bitmapObjectWeMark;

        }
    }
    private class PenStrokeMarker extends SimpleRectangleGraphicObject {
        protected PenStroke m_PenStrokeWeMark;

        protected PenStrokeMarker(PenStroke PenStrokeWeMark) {
            super((float) 0.0, (float) 0.0, (float) 1.0, (float) 1.0);
            m_PenStrokeWeMark = PenStrokeWeMark;

        }
    }
    private class GraphicObjectMarker extends SimpleRectangleGraphicObject {
        protected GraphicObject m_GraphicObjectWeMark;

        protected GraphicObjectMarker(GraphicObject GraphicObjectWeMark) {
            super((float) 0.0, (float) 0.0, (float) 1.0, (float) 1.0);
            m_GraphicObjectWeMark = GraphicObjectWeMark;

        }
    }

    /**
     * Indicators are removed from the pane before the list is dropped. Otherwise they would stay
     * displayed with no reference left to remove them.
     */
    public void clearCeris() {
        for (Enumeration erator = m_dl_ceri_list.elements(); erator.hasMoreElements();) {
            EncirclingRegionIndicator ceri = (EncirclingRegionIndicator) erator.nextElement();

            m_interaction_pane.removeDisplayObject(ceri);
        }
        m_dl_ceri_list = new DList();
    }

    /**
     * Indicators are self-selectable as soon as they are created.
     */
    public static class EncirclingRegionIndicator extends BitmapObject {
        public EncirclingRegionIndicator(Bitmap bitmap) {
            super(bitmap);
            m_self_selectable_p = true;
        }
    }
    
    /**
     * The first pass returns each marked object to perspective mode 0, 0 and takes other overlays
     * off the pane. This must finish before the list is replaced, because the old markers are the
     * only record of which objects were put into the selected mode.
     */
    public void refreshSelectedObjectsViewObjects()
    /** creates/updates a parallel list of view-objects for the selected objects,
     * for drawing in DisplayPanel
     */ {
        /* clear out the old one*/
        for (Enumeration erator = m_dl_overlay_object_list.elements(); erator.hasMoreElements();) {
            PPDRoot vo = (PPDRoot) erator.nextElement();
            if (vo instanceof BitmapObjectMarker)
                m_interaction_pane.setViewPerspectiveMode(((BitmapObjectMarker) vo).m_bitmapObjectWeMark, 0L, 0L);
            else if (vo instanceof PenStrokeMarker)
                m_interaction_pane.setViewPerspectiveMode(((PenStrokeMarker) vo).m_PenStrokeWeMark, 0L, 0L);
                else if (vo instanceof GraphicObjectMarker)
                m_interaction_pane.setViewPerspectiveMode(((GraphicObjectMarker) vo).m_GraphicObjectWeMark, 0L, 0L);
            else {
                m_interaction_pane.removeDisplayObject(vo);
            }
        }
        m_dl_overlay_object_list = new DList();

        /* create a new one*/
        for (Enumeration erator = m_dl_selected_objects_list.elements(); erator.hasMoreElements();) {
            RufConcreteObject ro = (RufConcreteObject) erator.nextElement();

            // Bitmaps, strokes and graphic objects are drawn through a marker that holds the
            // object. Any other selected object is placed in the overlay list itself.
            if (ro instanceof BitmapObject) {
                m_interaction_pane.setViewPerspectiveMode(ro, 0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new BitmapObjectMarker((BitmapObject) ro));
            } else if (ro instanceof PenStroke) {
                m_interaction_pane.setViewPerspectiveMode(ro, 0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new PenStrokeMarker((PenStroke) ro));
            } else if (ro instanceof GraphicObject) {
                m_interaction_pane.setViewPerspectiveMode(ro, 0L, -4611686018427387904L);
                m_dl_overlay_object_list.add(new GraphicObjectMarker((GraphicObject) ro));
            } else
                m_dl_overlay_object_list.add(ro);

        }

        if (m_dl_selected_objects_list.size() == 0)
            m_interaction_pane.selectionsExist(false);
        else
            m_interaction_pane.selectionsExist(true);

        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }

    public void pushDisplayPanelDecorations() {

        //first, clean out the old overlay list
        Enumeration iterator = m_dl_overlay_object_list.elements();
	while ( iterator.hasMoreElements() ) {
	    PPDRoot vo = ( PPDRoot )iterator.nextElement();
	    if ( vo instanceof BitmapObjectMarker ) {
		m_interaction_pane.setViewPerspectiveMode( 
                    ( (BitmapObjectMarker )vo ).m_bitmapObjectWeMark,
                    0L,
                    0L );    
	    } else if ( vo instanceof PenStrokeMarker ) {
		m_interaction_pane.setViewPerspectiveMode( 
                    ( (PenStrokeMarker )vo ).m_PenStrokeWeMark,
                    0L,
                    0L );    
	    } else if ( vo instanceof GraphicObjectMarker ) {
		m_interaction_pane.setViewPerspectiveMode( 
                    ( (GraphicObjectMarker )vo ).m_GraphicObjectWeMark,
                    0L,
                    0L );    
	    } else {
		m_interaction_pane.removeDisplayObject( vo );
	    }
	}
        m_dl_overlay_object_list = new DList();

	iterator = m_dl_selected_objects_list.elements();
	while ( iterator.hasMoreElements() ) {
	    RufConcreteObject ro = ( RufConcreteObject )iterator.nextElement();

	    // Marked types get their view mode set to 0 and a marker that remembers them. Other
	    // selected objects go into the overlay list as they are, so the next push removes them
	    // from the display.
	    if ( ro instanceof BitmapObject ) {
		m_interaction_pane.setViewPerspectiveMode( ro, 0L, 0L );    
		m_dl_overlay_object_list.add( new BitmapObjectMarker(
                                                     ( BitmapObject )ro ) );
	    } else if ( ro instanceof PenStroke ) {
		m_interaction_pane.setViewPerspectiveMode( ro, 0L, 0L );    
		m_dl_overlay_object_list.add( new PenStrokeMarker(
                                                     ( PenStroke )ro ) );
	    } else if ( ro instanceof GraphicObject ) {
		m_interaction_pane.setViewPerspectiveMode( ro, 0L, 0L );    
		m_dl_overlay_object_list.add( new GraphicObjectMarker(
                                                     ( GraphicObject)ro ) );
	    } else {
		m_dl_overlay_object_list.add( ro );
	    }
        }

	//repaint and wait briefly until the display panel has painted at least once
	
	int repaint_tries = 0;

	m_display_panel.setPaintCount( 0 );
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	// setPaintCount(0) above means only a paint after this repaint request counts. The loop waits
	// at most about 1000 one-millisecond sleeps, and interruptions are ignored. On timeout the
	// printed count is 1001, because the failing test still increments it.
	while ( m_display_panel.getPaintCount() < 1
		&& repaint_tries++ < 1000 ) {
	    try {
		Thread.sleep( 1 );
	    } catch (Exception e) {}
        }
	System.out.println( "repaint_tries: "+repaint_tries );
    }

    public void popDisplayPanelDecorations() {
	refreshSelectedObjectsViewObjects();
    }


    public void bringSelectedItemsToFront() {

        DList disp = m_interaction_pane.getDisplayObjects();

	DList bring_to_front_list = new DList();
	RufConcreteObject rco;
	Enumeration iterator;

	// Reordering discards the recorded split operations, so undoAndClearLatestSplitOperations
	// cannot undo splits made before this.
	clearLatestSplitOperations();

	// Collect first, in primary-list order, so the primary list is not changed while it is being
	// enumerated and the selected items keep their relative stacking.
	iterator = m_dl_primary_object_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    if ( m_dl_selected_objects_list.contains(rco) ) {
		bring_to_front_list.add( rco ); 
	    }
	}
	iterator = bring_to_front_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_dl_primary_object_list.remove( rco );
	    m_dl_primary_object_list.add( rco );

	    disp.remove( rco );
	    disp.add( rco );
	}
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }


    public void sendSelectedItemsToBack() {

        DList disp = m_interaction_pane.getDisplayObjects();

	DList send_to_back_list = new DList();
	RufConcreteObject rco;
	Enumeration iterator;

	clearLatestSplitOperations();

	iterator = m_dl_primary_object_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    if ( m_dl_selected_objects_list.contains(rco) ) {
		send_to_back_list.add( rco ); 
	    }
	}
	//repeated calls to insert at the same point
	//require that we call the selected items
	//to the back in reverse sequential order
	send_to_back_list.reverse();

	iterator = send_to_back_list.elements();
	while ( iterator.hasMoreElements() ) {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_dl_primary_object_list.remove( rco );
	    m_dl_primary_object_list.insert( 0, rco );

	    disp.remove( rco );
	    disp.insert( 0, rco );

	}
	m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }


    /////////////////////////////////////////////////////////////////
    //composite group support


    public RufConcreteObject m_last_pressed_rco = null;

    public void setLastPressedRCO( RufConcreteObject rco ) { m_last_pressed_rco = rco; }

    public RufConcreteObject getLastPressedRCO( ) { return m_last_pressed_rco; }



    public CompositeObject m_provisional_composite_object = null;


    /**
     * For a selection of two or more objects, records the existing composite object representing
     * them, or a newly created one, as the provisional composite selection. It is installed in its
     * support atoms only by a subsequent call to promoteAnyProvisionalCompositeSelection().
     *
     *@see nullifyAnyProvisionalCompositeSelection
     *@see promoteAnyProvisionalCompositeSelection
     *@see resizeAnyProvisionalCompositeSelection
     */
    public void createProvisionalCompositeObjectForSelection() {

	// Fewer than two selected objects never form a composite, so any previous provisional
	// composite is dropped.
	if ( m_dl_selected_objects_list.size() < 2 )
	{
	    DebugOutput.println("createProvisional... zero or one object ("+m_dl_selected_objects_list.size()
		    +"), no need to deal with provisional composites");
	    m_provisional_composite_object = null;
        }
	else
	{
	    // This call also sorts m_dl_selected_objects_list by ppdid, so the copy made below is in
	    // that order.
	    m_provisional_composite_object = returnExistingCompositeObjectRepresentingObjects( m_dl_selected_objects_list );
	    if( m_provisional_composite_object == null )
	    {
		// Built over a copy, so later changes to the selection list do not change this composite's
		// support list.
		m_provisional_composite_object = new CompositeObject( ( DList )m_dl_selected_objects_list.clone(), false );
		m_provisional_composite_object.setSelfSelectable( true );

		DebugOutput.println("created new provisional_composite_object: "+m_provisional_composite_object.toString());
	    }
	    else
	    {
		DebugOutput.println("provisional_composite_object exists already: "+m_provisional_composite_object.toString());
	    }
        }
    }

    public void nullifyAnyProvisionalCompositeSelection() {

	m_provisional_composite_object = null;

    }


    public boolean promoteAnyProvisionalCompositeSelection() {

	if ( m_provisional_composite_object != null )
	{
            // if the first support atom already directly supports the composite,
            // the composite is already installed and there is nothing to promote
	    RufConcreteObject rco = ( RufConcreteObject )( m_provisional_composite_object.getSupportAtoms().at( 0 ) ); 
	    if ( rco.getDirectlySupportedRufObjects().contains( m_provisional_composite_object ) ) {
		return false;
	    }
	    // Returns true only when this call installed the composite.
	    m_provisional_composite_object.addSelfSupportRoleToSupportAtoms();
	    return true;
       }
	return false;
    }


    public void resizeAnyProvisionalCompositeSelection() {

	if ( m_provisional_composite_object != null )
	{
	    DebugOutput.println("resizing provisional composite selection "+m_provisional_composite_object.toString());

	    m_provisional_composite_object.resizeBBoxForCurrentSupport();
        }
	else
	{
	    DebugOutput.println("no  provisional composite selection to resize ");
	}
    }

    public void unGroupCompositeObject( CompositeObject co ) {
	if ( co == null ) {
	    DebugOutput.println("Unexpected null CompositeObject co in unGroupCompositeObject");
	}
	co.eliminateSelfSupportRoleFromSupportAtoms();
    }

    public void removeRCOsGroupMemberships( DList rco_list ) {

	DList co_list = gatherCOsSupportedByRCOs( rco_list );

	Enumeration iterator = co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    CompositeObject co = ( CompositeObject )iterator.nextElement();
	    unGroupCompositeObject( co );
	}
    }


    public CompositeObject returnExistingCompositeObjectRepresentingObjects( DList rco_list ) {

	RufConcreteObject first_selected_rco = ( RufConcreteObject )rco_list.at( 0 );
	boolean composite_exists_already_p = false;

        // Sorts rco_list in place, so the caller's list, including m_dl_selected_objects_list,
        // comes back in ppdid order. first_selected_rco is taken before the sort, and the list
        // must not be empty. The sort is needed because equals() at the comparison below matches
        // members in order.
        Sorting.sort( rco_list, PPDRoot.ms_ppdid_comparator );

	// Only composites selectable from the first object are candidates. A composite representing
	// the whole list must include that object, so this search is enough.
	Enumeration iterator = first_selected_rco.getSelectables().elements();
	while ( iterator.hasMoreElements() ) {
	    RufObject ro = ( RufObject )iterator.nextElement();
	    if ( ro instanceof CompositeObject ) {
		if ( rco_list.equals( ( ( CompositeObject )ro ).getSupportAtomsSupportL().getLexigraphicallySortedSupportObjects() ) ) {
		    return ( CompositeObject ) ro; 
		}
	    }
	}
	return null;
    }





    /**
     * For each composite supported by any moved object, the composite is eliminated and zero, one
     * or two replacement composites are installed in its place. Returns a RemoveCOOperation for
     * each eliminated composite and an AddCOOperation for each added one. Nothing is recorded for
     * objects that support no composite.
     */
    public DList restructureCompositeObjectsForMovedRCOs( DList moved_rco_list, boolean removed_p, boolean replacing_p ) {

	DList eliminated_co_list = new DList();
	DList added_co_list = new DList();
	DList operation_list = new DList();

	DList co_list = gatherCOsSupportedByRCOs( moved_rco_list );
	DebugOutput.println( "restructureCompositeObjectsForMovedRCOs   co_list: " );
	s.printRawList( co_list );
	s.utility_list = co_list;

	Enumeration iterator = co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    boolean eliminate_co_p = true;

	    CompositeObject co = ( CompositeObject )iterator.nextElement();

	    DList moved_support_rcos =  Util.setIntersection( moved_rco_list, co.getSupportAtoms() );

	    DebugOutput.println( "!!RCOs outside BBOx of CO "+co.toString()+" : "+" removed_p flag: "+removed_p );
	    s.printRawList( co.returnRCOsOutsideBBox( moved_support_rcos ) );

	    if ( removed_p )
	    {
		DList remaining_supporting_rcos;
		remaining_supporting_rcos =  Util.setDifference( co.getSupportAtoms(),
				moved_rco_list );
		// Rebuild over the remaining objects only if at least two remain and no composite other
		// than co already represents them. A single remaining object gets no composite.
		if ( ( remaining_supporting_rcos.size() > 1 )
				&&( ( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == null )
						||( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == co ) ) ) {
		    CompositeObject replacement_co;

		    replacement_co = new CompositeObject( remaining_supporting_rcos, false );
		    replacement_co.setSelfSelectable( true );
		    replacement_co.replaceOtherWithSelfInSupportingROs( co );
		    added_co_list.add( replacement_co );
		    DebugOutput.println( " new CO: "+replacement_co.toString()+" for "+remaining_supporting_rcos.size()+" remaining RCOs" );
		}
		// When replacing and every support atom was moved, co keeps its support role and gets no
		// RemoveCOOperation.
		if ( replacing_p && ( remaining_supporting_rcos.size() == 0 ) ) {
		    eliminate_co_p = false;
		}
	    }
	    else if ( co.returnRCOsOutsideBBox( moved_support_rcos ).size() == moved_support_rcos.size() )
	    {
		//create a CO for the moved rcos and one for the remaining rcos,
		//each only if it holds more than one rco and
		//no other CO exists to represent it already
		CompositeObject replacement_co;
		DList remaining_supporting_rcos;
		if ( ( moved_support_rcos.size() > 1 )
				&&( ( returnExistingCompositeObjectRepresentingObjects( moved_support_rcos ) == null )
						||( returnExistingCompositeObjectRepresentingObjects( moved_support_rcos ) == co ) ) ) {
		    replacement_co = new CompositeObject( moved_support_rcos, false );
		    replacement_co.setSelfSelectable( true );
		    replacement_co.replaceOtherWithSelfInSupportingROs( co );
		    added_co_list.add( replacement_co );
		    DebugOutput.println( " new CO: "+replacement_co.toString()+" for "+moved_support_rcos.size()+" moved RCOs" );
		}

		remaining_supporting_rcos =  Util.setDifference( co.getSupportAtoms(),
				moved_rco_list );
		if ( ( remaining_supporting_rcos.size() > 1 )
				&&( ( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == null )
						||( returnExistingCompositeObjectRepresentingObjects( remaining_supporting_rcos ) == co ) ) ) {
		    replacement_co = new CompositeObject( remaining_supporting_rcos, false );
		    replacement_co.setSelfSelectable( true );
		    replacement_co.replaceOtherWithSelfInSupportingROs( co );
		    added_co_list.add( replacement_co );
		    DebugOutput.println( " new CO: "+replacement_co.toString()+" for "+remaining_supporting_rcos.size()+" remaining RCOs" );
		}  
	    }
	    else
	    {
		//replace the CO with a copy over the same support atoms

		CompositeObject replacement_co;

		replacement_co = new CompositeObject( co.getSupportAtoms(), false );
		replacement_co.setSelfSelectable( true );
		DebugOutput.println( " new CO: "+replacement_co.toString()+" replacing "+
				co.toString()+" support size: "+co.getSupportAtoms().size() );
		replacement_co.replaceOtherWithSelfInSupportingROs( co );
		added_co_list.add( replacement_co );
	    }
	    // Runs after replaceOtherWithSelfInSupportingROs, so the replacement is already in place
	    // before co drops its support role.
	    if ( eliminate_co_p )
	    {
		co.eliminateSelfSupportRoleFromSupportAtoms();
		eliminated_co_list.add( co );
	    }
        }

	DebugOutput.println( " eliminated "+eliminated_co_list.size()+" COs  and added "+added_co_list.size()+" COs"  );
	s.printRawList( eliminated_co_list );

	iterator = eliminated_co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    AbstractOperation operation;
	    CompositeObject eliminated_co = ( CompositeObject )iterator.nextElement();
	    operation = new RemoveCOOperation( eliminated_co , this );
	    operation_list.add( operation ); 
        }

	iterator = added_co_list.elements();
	while( iterator.hasMoreElements() )
	{
	    AbstractOperation operation;
	    CompositeObject replacement_co = ( CompositeObject )iterator.nextElement();
	    operation = new AddCOOperation( replacement_co , this );
	    operation_list.add( operation ); 
        }

	// Before reversing, the list holds all removals followed by all additions. After reversing,
	// the additions come first in reverse order, then the removals in reverse order.
	operation_list.reverse();

	return operation_list;
    }



    public DList gatherCOsSupportedByRCOs( DList rco_list ) {
	DList co_list = new DList();

	//for each member rco of the rco_list, find all COs that it supports
	Enumeration iterator = rco_list.elements();
	while ( iterator.hasMoreElements() ) {

	    RufConcreteObject rco = ( RufConcreteObject )iterator.nextElement();

	    // Returns null when the object has no support roles. Composites shared by several objects
	    // are listed once, in first-seen order.
	    OrderedSet cosr_roles = rco.getRelationsOfType("RufObjectSupportRole");
	    if (  cosr_roles != null ) {
		Enumeration iterator2 = cosr_roles.elements();
		while ( iterator2.hasMoreElements() ) {
		    RufObjectSupportRole cosr = ( RufObjectSupportRole )iterator2.nextElement();
		    CompositeObject co = ( CompositeObject )cosr.getSupportedObject();
		    // don't add a CO twice
		    if ( ! co_list.contains( co ) ) {
			co_list.add( co );
		    }
                }
            }
        }
	return co_list;

    }

    /**
     * Single-object form of gatherCOsSupportedByRCOs with the same null and duplicate handling.
     */
    public DList gatherCOsSupportedByRCO( RufConcreteObject rco ) {
	DList co_list = new DList();

	OrderedSet cosr_roles = rco.getRelationsOfType("RufObjectSupportRole");
	if (  cosr_roles != null ) {
	    Enumeration iterator2 = cosr_roles.elements();
	    while ( iterator2.hasMoreElements() ) {
		RufObjectSupportRole cosr = ( RufObjectSupportRole )iterator2.nextElement();
		CompositeObject co = ( CompositeObject )cosr.getSupportedObject();
		// don't add a CO twice
		if ( ! co_list.contains( co ) ) {
		    co_list.add( co );
		}
            }
        }
	return co_list;

    }


    public DList m_split_objects_op_list = new DList();

    public int m_i_drag_rectangle_quadrant;

    public float m_f_image_drag_start_x;
    public float m_f_image_drag_start_y;

    public float m_f_image_drag_min_x;
    public float m_f_image_drag_min_y;
    public float m_f_image_drag_max_x;
    public float m_f_image_drag_max_y;

    public Point m_polygon_vertex_current_being_edited;
    public Point m_polygon_edit_focal_point;
    public Point m_polygon_edit_point_array[];
    public int m_polygon_edit_npoints;

    public static final float m_f_drag_back_frac = 0.75f;


    /**
     * Static, so it is shared by every controller instance.
     */
    public static DList m_split_off_rcos = null;

    public DList m_dl_previous_rotate_scale_drag_rectangle_list;
    public DList m_dl_rotate_scale_drag_rectangle_list;
    public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;

    public void setLatestSplitOperations( DList split_objects_op_list ) {
	m_split_objects_op_list = split_objects_op_list;
    }

    /**
     * Appends into the current list, so later split operations follow earlier ones.
     */
    public void addToLatestSplitOperations( DList split_objects_op_list ) {
	Util.nappend( m_split_objects_op_list, split_objects_op_list );
    }

    public DList getLatestSplitOperations( ) { return m_split_objects_op_list; }

    public void clearLatestSplitOperations( ) { 
	m_split_objects_op_list = new DList();
    }

    /**
     * Undoes the operations in recorded order, then starts an empty list.
     */
    public void undoAndClearLatestSplitOperations( ) {
	Enumeration iterator = m_split_objects_op_list.elements();
	while ( iterator.hasMoreElements() ) {
	    SplitObjectOperation split_op = ( SplitObjectOperation )iterator.nextElement();
	    split_op.undoop();
	}
	m_split_objects_op_list = new DList();
    }

    public SimpleRectangleGraphicObject getDragRectangle( ) { return m_drag_rectangle; }

    public void setDragRectangle( SimpleRectangleGraphicObject aRectangle ) { m_drag_rectangle = aRectangle; }

    public Path getDragPath( ) { return m_drag_path; }

    public void setDragPath( Path aPath ) { m_drag_path = aPath; }

    public Path getDragPolyline( ) { return m_drag_polyline; }

    public void setDragPolyline( Path aPath ) { m_drag_polyline = aPath; }

    public Path getDragPolygon( ) { return m_drag_polygon; }

    public void initiateDrag( int window_x, int window_y ) 
    {
	// Window to image coordinates: at zoom 2, window x 100 becomes image x 50.
	float image_x = window_x / m_display_panel.getZoom();
	float image_y = window_y / m_display_panel.getZoom();


	// The rectangle starts with zero size, and min, max and start all equal the press point until
	// the drag extends them.
	m_drag_rectangle = new SimpleRectangleGraphicObject( image_x, image_y, 0, 0 );
	m_drag_path = new Path( image_x, image_y );


	m_i_window_drag_min_x = window_x;
	m_i_window_drag_min_y = window_y;
	m_i_window_drag_max_x = window_x;
	m_i_window_drag_max_y = window_y;

	m_f_image_drag_min_x = image_x;
	m_f_image_drag_min_y = image_y;
	m_f_image_drag_max_x = image_x;
	m_f_image_drag_max_y = image_y;

	m_f_image_drag_start_x = image_x;
	m_f_image_drag_start_y = image_y;


	// In action state 4 only the drag path is shown, drawn in the text entry font colour, whatever
	// m_drag_selection_option holds.
	if ( m_action_state == sm_i_MOUSE_DRAW_STATE )
	{
	    // draw the drag path in the text entry font colour
	    long color_as_mode = ColorUtils.stringColorToColor(m_str_text_entry_font_color).getRGB();
	    // Keeps the low 24 RGB bits and drops the alpha byte, so 0xFF336699 becomes 0x336699.
	    color_as_mode = color_as_mode & 0xFFFFFF;
	    m_interaction_pane.setViewSinglePerspectiveMode( m_drag_path, 0L, color_as_mode );
	    m_interaction_pane.addDisplayObject( m_drag_path );
	}
	else
	{
	    if ( m_drag_selection_option == 0 )
	    {
		// drag rectangle and drag path
		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_rectangle, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_rectangle, false );

		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_path, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_path );
	    }
	    else if ( m_drag_selection_option == 1 )
	    {
		// drag rectangle only
		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_rectangle, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_rectangle, true );
	    }
	    else if ( m_drag_selection_option == 2 )
	    {
		// drag path only
		m_interaction_pane.setViewSinglePerspectiveMode( m_drag_path, 0L, s.lightGray );
		m_interaction_pane.addDisplayObject( m_drag_path );
	    }
	}
    }

    public void initiateDragForZoom(int window_x, int window_y) {
        // Window pixels divided by the zoom give image units. Example: zoom 2 and window x 100
        // give image x 50.
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_rectangle = new SimpleRectangleGraphicObject(image_x, image_y, 0.0f, 0.0f);
        m_i_window_drag_min_x = window_x;
        m_i_window_drag_min_y = window_y;
        m_i_window_drag_max_x = window_x;
        m_i_window_drag_max_y = window_y;
        m_f_image_drag_min_x = image_x;
        m_f_image_drag_min_y = image_y;
        m_f_image_drag_max_x = image_x;
        m_f_image_drag_max_y = image_y;
        m_f_image_drag_start_x = image_x;
        m_f_image_drag_start_y = image_y;
        m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle, 0L, s.red);
        m_interaction_pane.addDisplayObject(m_drag_rectangle);
    }
    public void executeZoom() {
        // Converts image units back to window pixels, truncating toward zero.
        int window_ul_x = (int)(m_drag_rectangle.getUL_X()*m_display_panel.getZoom());
        int window_ul_y = (int)(m_drag_rectangle.getUL_Y()*m_display_panel.getZoom());
        int window_width = (int)(m_drag_rectangle.getWidth()*m_display_panel.getZoom());
        int window_height = (int)(m_drag_rectangle.getHeight()*m_display_panel.getZoom());
        m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
        Rectangle rectangle = new Rectangle(window_ul_x, window_ul_y, window_width, window_height);        
        // A drag of 3 window pixels or less in either dimension, such as a plain click, does not
        // zoom. The drag rectangle is removed from the display either way.
        if ((rectangle.height > 3) && (rectangle.width > 3)) {
            m_interaction_pane.setZoom(rectangle);
            // The window buffer takes the pane's parameters only after setZoom has applied them.
            m_current_window_buffer.setZoomParams( m_interaction_pane.getZoomParams());
        }
    }
    @Override
    public float getZoom() {
        return m_display_panel.getZoom();
    }
    public void adjustDragRectangle(int window_x, int window_y) {
        float f_zoom = m_display_panel.getZoom();
        float image_x = window_x/f_zoom;
        float image_y = window_y/f_zoom;
        // A pointer exactly on the start x counts as right (1 or 4), and exactly on the start y
        // counts as lower (3 or 4). Window y grows downward, so smaller y is "upper".
        if (image_x < m_f_image_drag_start_x) {
            if (image_y < m_f_image_drag_start_y) m_i_drag_rectangle_quadrant = 2;
            else m_i_drag_rectangle_quadrant = 3;
        } else {
            if (image_y < m_f_image_drag_start_y) m_i_drag_rectangle_quadrant = 1;
            else m_i_drag_rectangle_quadrant = 4;
        }
        float width = Fmath.max(0.0f, image_x - m_f_image_drag_start_x);
        float height = Fmath.max(0.0f, image_y - m_f_image_drag_start_y);
        if (width==0.0f || height==0.0f) width = height = 0.0f;
        m_drag_rectangle.setSize(width, height);
        m_i_window_drag_min_x = window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x;
        m_i_window_drag_min_y = window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y;
        m_i_window_drag_max_x = window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x;
        m_i_window_drag_max_y = window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y;
        m_f_image_drag_min_x = image_x < m_f_image_drag_min_x ? image_x : m_f_image_drag_min_x;
        m_f_image_drag_min_y = image_y < m_f_image_drag_min_y ? image_y : m_f_image_drag_min_y;
        m_f_image_drag_max_x = image_x > m_f_image_drag_max_x ? image_x : m_f_image_drag_max_x;
        m_f_image_drag_max_y = image_y > m_f_image_drag_max_y ? image_y : m_f_image_drag_max_y;
        m_drag_rectangle.setWidth(Math.abs(image_x - m_f_image_drag_start_x));
        m_drag_rectangle.setHeight(Math.abs(image_y - m_f_image_drag_start_y));
        // Places the upper-left corner so the rectangle always spans from the start to the
        // pointer. Example: start (10,10), pointer (4,16) gives quadrant 3, width 6, height 6, and
        // upper-left (4,10).
        switch (m_i_drag_rectangle_quadrant) {
        case 1: // UR
            m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
            m_drag_rectangle.setUL_Y(m_f_image_drag_start_y - m_drag_rectangle.getHeight());
            break;
        case 2: // UL
            m_drag_rectangle.setUL_X(image_x);
            m_drag_rectangle.setUL_Y(image_y);
            break;
        case 3: // LL
            m_drag_rectangle.setUL_X(m_f_image_drag_start_x - m_drag_rectangle.getWidth());
            m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
            break;
        case 4: // LR
            m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
            m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
            break;
        default: break;
        }
    }
    public void adjustDragRectangleULToLR(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        float width = Fmath.max(0.0f, image_x - m_f_image_drag_start_x);
        float height = Fmath.max(0.0f, image_y - m_f_image_drag_start_y);
        // Dragging up or left of the start collapses both sides to zero. Example: start (10,10),
        // pointer (5,20) gives width max(0,-5)=0, so the height becomes 0 as well.
        if (width==0.0f || height==0.0f) width = height = 0.0f;
        m_drag_rectangle.setSize(width, height);
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
        m_f_image_drag_min_x = Fmath.min(image_x, m_f_image_drag_min_x);
        m_f_image_drag_min_y = Fmath.min(image_y, m_f_image_drag_min_y);
        m_f_image_drag_max_x = Fmath.max(image_x, m_f_image_drag_max_x);
        m_f_image_drag_max_y = Fmath.max(image_y, m_f_image_drag_max_y);
    }
    /**
     * Only the window bounds are updated here; the image bounds used by
     * returnTrueIfPathSectionFalseIfRectangleSelection are not.
     */
    public void extendDragPath(int window_x, int window_y) {
        float f_zoom = m_display_panel.getZoom();
        m_drag_path.extend(window_x/f_zoom, window_y/f_zoom);
        m_i_window_drag_min_x = window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x;
        m_i_window_drag_min_y = window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y;
        m_i_window_drag_max_x = window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x;
        m_i_window_drag_max_y = window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y;
    }
    public void initiateDragSelectionPolyline(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_polyline = new Path(image_x, image_y);
        m_f_image_drag_start_x = image_x;
        m_f_image_drag_start_y = image_y;
        m_f_image_drag_min_x = image_x;
        m_f_image_drag_min_y = image_y;
        m_f_image_drag_max_x = image_x;
        m_f_image_drag_max_y = image_y;
        // Adds a second point at the start so there is a separate head point for
        // showPolylineDragSelectionToMouseLoc to move.
        addEndpointToDragSelectionPolyline(window_x, window_y);
        m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polyline, 0L, s.red);
        m_interaction_pane.addDisplayObject(m_drag_polyline);
    }
    public void initiateDragSelectionPolygon(SimpleRectangleGraphicObject drag_rectangle) {
        // The corner order here is UL, LL, LR, UR.
        Path polyline = new Path(drag_rectangle.getUL_X(), drag_rectangle.getUL_Y());
        polyline.add(new Point(drag_rectangle.getUL_X(), drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
        polyline.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(), drag_rectangle.getUL_Y() + drag_rectangle.getHeight()));
        polyline.add(new Point(drag_rectangle.getUL_X() + drag_rectangle.getWidth(), drag_rectangle.getUL_Y()));
        m_drag_polygon = new Polygon(polyline);
        m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon, 0L, s.red);
        m_interaction_pane.addDisplayObject(m_drag_polygon);
    }
    public void addEndpointToDragSelectionPolyline(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_polyline.add(new Point(image_x, image_y));
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
    }
    public void extendDragSelectionPolyline(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        m_drag_polyline.extend(image_x, image_y);
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
    }
    public void showPolylineDragSelectionToMouseLoc(int window_x, int window_y) {
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        Point endpoint = m_drag_polyline.getHeadPoint();
        m_i_window_drag_min_x = Fmath.min(window_x, m_i_window_drag_min_x);
        m_i_window_drag_min_y = Fmath.min(window_y, m_i_window_drag_min_y);
        m_i_window_drag_max_x = Fmath.max(window_x, m_i_window_drag_max_x);
        m_i_window_drag_max_y = Fmath.max(window_y, m_i_window_drag_max_y);
        // Moves the existing head point in place. Only addEndpointToDragSelectionPolyline adds a
        // new vertex.
        endpoint.setX(image_x);
        endpoint.setY(image_y);
    }
    public void selectPolygonPointsToEdit(int window_x, int window_y) {
        // select a point from the polygon
        float image_x = window_x/m_display_panel.getZoom();
        float image_y = window_y/m_display_panel.getZoom();
        int nearest_point_index = 0;
        int this_index = -1;
        int start_index = 0;
        int end_index = 0;
        int npoints = 0;
        Point nearest_point = null;
        Point last_point = null;
        Point this_point = null;
        // Squared distances keep the same order as real distances, so no square root is needed. A
        // vertex farther than about 3162 image units from the pointer is never picked, and
        // nearest_point then stays null.
        float best_dist = 10000000.0f;
        float this_dist = 0.0f;
        IPointSeqIterator ipsi = m_drag_polygon.elements();
        while (ipsi.hasMoreElements()) {
            this_point = (Point)ipsi.nextElement();
            this_index += 1;
            this_dist = Geometry.twoPointDistanceSquared(image_x, image_y, this_point.getXf(), this_point.getYf());
            if (this_dist < best_dist) { 
                   best_dist = this_dist;
                   nearest_point_index = this_index;
                   nearest_point = this_point;
            }
        }
        m_polygon_edit_focal_point = nearest_point;
        // scan the points next to this one.
        ipsi = m_drag_polygon.elements();
        this_index = 0;
        while (ipsi.hasMoreElements() && (this_index < nearest_point_index)) {
            ipsi.nextElement();
            this_index += 1;
        }
        this_point = (Point)ipsi.nextElement();
        // ipsi2 keeps the position just after the nearest point, so the forward scan below starts
        // at its successor.
        IPointSeqIterator ipsi2 = (IPointSeqIterator)ipsi.clone();
        if (nearest_point == null) {
            DebugOutput.println("safety!!  nearest_point = null ");
            // m_polygon_edit_point_array keeps its earlier contents here; only the count is
            // cleared.
            m_polygon_edit_npoints = 0;
            return;
        }
        start_index = this_index = nearest_point_index;
        this_point = nearest_point;
        ipsi.nextElementBackwards();
        ipsi.nextElementBackwards();
        // Neighbours join the edited run while consecutive points are at most 4 image units apart.
        // A larger gap ends the run in that direction.
        while (ipsi.hasMoreElementsBackwards()) {
            last_point = this_point;
            this_point = (Point)ipsi.nextElementBackwards();
            if (Geometry.twoPointDistance(this_point, last_point) > 4.0f)
                break; // new component
            start_index -= 1;
        }
        end_index = this_index = nearest_point_index;
        this_point = nearest_point;
        while (ipsi2.hasMoreElements()) {
            last_point = this_point;
            this_point = (Point)ipsi2.nextElement();
            if (Geometry.twoPointDistance(this_point, last_point) > 4.0f)
                break;
            end_index += 1;
        }
        // Example: nearest index 5, two close points before it and one after gives start 3, end 6
        // and 4 points.
        npoints = end_index - start_index + 1;
        m_polygon_edit_npoints = npoints;
        // copy the points from start_index to end_index.
        m_polygon_edit_point_array = new Point[npoints];
        ipsi = m_drag_polygon.elements();
        this_index = 0;
        while (ipsi.hasMoreElements() && (this_index < start_index)) {
            ipsi.nextElement();
            this_index += 1;
        }
        this_index = 0;
        // If the polygon ends first, the remaining array entries stay null.
        while (ipsi.hasMoreElements() && (this_index < npoints)) {
            this_point = (Point)ipsi.nextElement();
            m_polygon_edit_point_array[this_index] = this_point;
            DebugOutput.println("stuffing: " + this_index + "   " + this_point.getPrintString());
            this_index += 1;
        }
    }

    /**
     * The selection uses the drag_rectangle and drag_path arguments, while the display removal
     * uses the fields.
     */
    public DList selectDragPathObjects(SimpleRectangleGraphicObject drag_rectangle, Path drag_path, DList split_ops_list, Bitmap[] mask_bitmap_passer) {
        //
        // Remove the drag objects from the display, then select
        // with the drag path or with the drag rectangle, each
        // turned into a polygon.
        //
                   if (m_drag_rectangle!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_rectangle, false);
                   if (m_drag_path!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_path, false);
                   if (m_drag_polygon!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_polygon, true);
                   if (m_drag_polyline!= null)
                         m_interaction_pane.removeDisplayObject(m_drag_polyline, true);
                    // Repaints once, after all drag objects are removed.
                    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
                    m_drag_path.getHeadPoint();
                // This action state always cuts with the freehand path, whatever
                // m_drag_selection_option is.
                if (this.getActionState() == sm_i_DRAG_SELECT_POLYGON_STATE) {
                    Polygon drag_polygon = new Polygon(drag_path);
                    return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
                } else if ((m_drag_selection_option == 2) || 
                                        ((m_drag_selection_option == 0) && (returnTrueIfPathSectionFalseIfRectangleSelection()))) {
                             // simple handling for the freehand path selection mode:
                             // create a polygon and return the intersections with the drag
                             // polygon.
                    Polygon drag_polygon = new Polygon(drag_path);
                    return selectCutAux(drag_polygon, split_ops_list, mask_bitmap_passer);
                } else {
                    //
                    //  create a polygon from the rectangle
                    //
                         DList dl_points = new DList();
                         m_display_panel.getZoom();
                         float f_ulx = drag_rectangle.getUL_X();
                         float f_uly = drag_rectangle.getUL_Y();
                         float f_width = drag_rectangle.getWidth();
                         float f_height = drag_rectangle.getHeight();
                         // The rectangle is already in image coordinates, so its corners are used
                         // without any zoom conversion. The corner order is UL, UR, LR, LL.
                         dl_points.add(new Point(f_ulx, f_uly));
                         dl_points.add(new Point(f_ulx + f_width, f_uly));
                         dl_points.add(new Point(f_ulx + f_width, f_uly + f_height));
                         dl_points.add(new Point(f_ulx, f_uly + f_height));
                         Polygon rectangle_polygon = new Polygon(dl_points);
                    return selectCutAux(rectangle_polygon, split_ops_list, mask_bitmap_passer);
                }
    }
    /**
     * Chooses freehand-path selection when the path's last point ends closer to the start than
     * 0.75 of the distance from the start to the bounding-box corner in the drag's quadrant.
     * Example: start (0,0), quadrant 4, max (100,100) gives a corner distance of about 141.4 and a
     * threshold of about 106.1. Ending at (10,20), about 22.4 away, selects by path; ending at
     * (90,90), about 127.3 away, selects by rectangle.
     */
    public boolean returnTrueIfPathSectionFalseIfRectangleSelection() {
                Point last_point = m_drag_path.getHeadPoint();
                switch (this.m_i_drag_rectangle_quadrant) {
                case 1: // UR
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_max_x, m_f_image_drag_min_y)) 
                        return true;
                    else return false;
                case 2: // UL
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_min_x, m_f_image_drag_min_y)) 
                        return true;
                    else return false;
                case 3: // LL
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_min_x, m_f_image_drag_max_y)) 
                        return true;
                    else return false;
                case 4: // LR
                    if (Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, last_point.getXf(), last_point.getYf()) < 
                        0.75f * Geometry.twoPointDistance(m_f_image_drag_start_x, m_f_image_drag_start_y, m_f_image_drag_max_x, m_f_image_drag_max_y)) 
                        return true;
                    else return false;
                // When no quadrant has been set (still 0), the path is used.
                default: 
                    break;
                }
                return true;
    }

   /** Returns the objects selected by the drag polygon.  Objects that straddle
       the polygon boundary are split; the pieces replace the original object in
       the primary and display lists, and a SplitObjectOperation is added to
       split_ops_list for each split.  The mask bitmap is passed back in outInfo[0].
   */
    public DList selectCutAux(Polygon dragPolygon, DList split_ops_list, Bitmap[] outInfo){
  	DebugOutput.println("selectCutAux entry");
      DList dl_selected_items = new DList();

      IBoundingBox dragBBox = dragPolygon.getBoundingBox();

      // <primary list iterator, display list iterator, pieces> for every split object
      DList dlRemapPairs = new DList();
      DList disp = m_interaction_pane.getDisplayObjects(); //shorthand, notational convenience
      DList dlPrimariesToRemove = new DList(); // objects for deleting from the dl_primaries at end
      Bitmap maskBitmap = null;

      DListIterator primaryIter = m_dl_primary_object_list.elements();

      // The thread priority is raised for the whole selection pass and restored in the finally
      // block, even if a split or cut throws.
      int currentPriority = Util.maxOutThisThreadPriority();

      try {
  	    // One mask is built from the filled drag polygon and shared by every cut and every
  	    // SplitObjectOperation of this pass.
  	    maskBitmap = Bitmap.binaryBitmapFromFilledPath( dragPolygon );
  	    outInfo[0] = maskBitmap;

           while (primaryIter.hasMoreElements()){
           RufConcreteObject currentObject = (RufConcreteObject) primaryIter.nextElement();

  	     if (currentObject instanceof ICutCopyPaths){

  	     		ICutCopyPaths iccp = (ICutCopyPaths) currentObject;

  	     		ArrayList[] splitTarget = iccp.splitByPolygon( dragPolygon );
  	     	DebugOutput.println("splitByPolygon results inside:");
  	     	Util.printRawList( splitTarget[0]);
  	     	DebugOutput.println(" outside:");
  				Util.printRawList(splitTarget[1]);

                  DList disp_pieces = Util.arrayListToDList(splitTarget[0]);	// inside-object pieces
                  DList other_pieces = Util.arrayListToDList(splitTarget[1]);	// outside-object pieces
                  // An object with no piece inside the polygon is left untouched and unselected.
                  if (disp_pieces.size() == 0) continue;			// if there were no interior (selectable) pieces, forget about it
                  if (other_pieces.size() == 0) {
                      // entirely inside: select it as a whole
                      dl_selected_items.add(disp_pieces.at(0));
                      continue;
                      }

                  dlPrimariesToRemove.add(currentObject);
                  // Inside pieces come first, then outside ones; with inside [a,b] and outside [c]
                  // both lists get a,b,c.
                  DList dlNewElements = Util.append(disp_pieces, other_pieces);
                  // The selection receives a copy of the inside pieces, not the list used for
                  // remapping.
                  dl_selected_items = Util.nappend(dl_selected_items, (DList) disp_pieces.clone());
                  // The operation gets its own reversed copy: c,b,a for the example above.
                  DList dlNewElements2 = (DList) dlNewElements.clone();
                  dlNewElements2.reverse();

                   // Create an operation which can be performed or undone
                     SplitObjectOperation split_objects_op=new SplitObjectOperation(currentObject,dlNewElements2,maskBitmap, this);
                     split_ops_list.add(split_objects_op);

                     // Advancing past the original makes the display splice insert the pieces
                     // right after it, matching the primary list.
                     DListIterator remapDisplayIter = disp.find(currentObject);
                     remapDisplayIter.advance();
                     if (remapDisplayIter == null){
                           DebugOutput.println("Problem! disp_iterator is null for primary_object: " +
  				  currentObject.toString());
                            }

                     // primaryIter was cloned after nextElement had moved it past currentObject,
                     // so the later splice puts the pieces right after the original in the primary
                     // list.
                     DListIteratorDListPair dlIdlp = new DListIteratorDListPair((DListIterator) primaryIter.clone(), remapDisplayIter, dlNewElements);
                     dlRemapPairs.add(dlIdlp);

              Enumeration enumElements = dlNewElements.elements();
              while(enumElements.hasMoreElements()){
                    RufConcreteObject splitOffObject = (RufConcreteObject) enumElements.nextElement();
                     // Each piece is self-selectable; it is added to its own selectables only
                     // after the composites are rewired.
                     splitOffObject.setSelfSelectable(true);
                     splitOffObject.addSelectable(RufObject.m_null_ruf_object);

                     // Composites supported by the original object get the piece as a
                     // support atom instead of the original.
                     HashSet hsSels = currentObject.getDirectlySupportedRufObjects();
                     DList selector = Util.hashSetToDList(hsSels);
  			if (selector != null){
  					Enumeration timelyEnum = selector.elements();
                        while (timelyEnum.hasMoreElements()){
                              CompositeObject cp = (CompositeObject) timelyEnum.nextElement();
                              cp.addSupportAtomDealWithSupportRole(splitOffObject);
                              // The composite's box is recomputed from its support atoms every
                              // time a piece is added.
                              BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(cp.getSupportAtoms());
                              cp.setBoundingBox(new_bbox);
                              cp.removeSupportAtomDealWithSupportRole(currentObject);
                         	    	}
  		   }
                     splitOffObject.addSelectable(splitOffObject);
            }
              continue;
  	     }

            // Objects that cannot be cut are selected by their location point only, never split.
            if (!(currentObject instanceof ICutCopy)) {
          if (dragPolygon.polygonEnclosesPoint_p( currentObject.getLoc() ))
  				dl_selected_items.add(currentObject);
              continue;
  			}

  	         // An object whose box lies wholly inside the polygon is selected intact, without
  	         // cutting.
  	         if (dragPolygon.polygonEnclosesBBox_p( currentObject.getBoundingBox() ))
  	        	 {
                    dl_selected_items.add(currentObject);
                    continue;
                 }
             // Only objects whose box overlaps the drag box are cut; the rest are neither split
             // nor selected.
             if (currentObject.isPartlyIn(dragBBox) != 0) {
  		 	DList splitRCOs = ((ICutCopy) currentObject).cut(maskBitmap);
  		 	// This static field holds the most recent cut result and is shared by all controllers.
  		 	m_split_off_rcos = splitRCOs;
  		 	// The cut may hand back the source object itself; then it is simply selected.
  	     if ((splitRCOs!=null)&&(splitRCOs.size()==1)&&(splitRCOs.at(0)==currentObject)){
  	     	    	    DebugOutput.println("Condition Danny");
  	      	 	dl_selected_items.add(currentObject);
  	      	 	continue;
  	      	 }
  	     // A null cut result leaves the object unselected and unchanged.
  	     if (splitRCOs != null){
                    DList dlist = (DList)splitRCOs.clone();
                    dlist.reverse();
                    // Cut pieces enter the selection in reverse of the order cut returned them.
                    dl_selected_items = Util.nappend(dl_selected_items, dlist);
                    DList splitRCOs2 = (DList)splitRCOs.clone();
                    splitRCOs2.reverse();

                    SplitObjectOperation split_objects_op=new SplitObjectOperation(currentObject,splitRCOs2,maskBitmap, this);
                    split_ops_list.add(split_objects_op);

                    		DListIterator remapDisplayIter = disp.find( currentObject );
 			remapDisplayIter.advance();
                    		if (remapDisplayIter == null){
                    			DebugOutput.println("Problem! disp_iterator is null for primary_object: " +
  					  currentObject.toString());
  		 	  }

                    		// The remap keeps the cut pieces in the order cut returned them.
                    		DListIteratorDListPair dlIdlp = new DListIteratorDListPair((DListIterator) primaryIter.clone(), remapDisplayIter, splitRCOs);
                    		dlRemapPairs.add(dlIdlp);

                    Enumeration enumElements = splitRCOs.elements();
                    while(enumElements.hasMoreElements()){
                        RufConcreteObject splitOffObject = (RufConcreteObject) enumElements.nextElement();
                        splitOffObject.setSelfSelectable(true);
                        splitOffObject.addSelectable(RufObject.m_null_ruf_object);
                        splitOffObject.addSelectable(splitOffObject);
                        HashSet hsSels = currentObject.getDirectlySupportedRufObjects();
                        DList selector = Util.hashSetToDList(hsSels);
                        if (selector != null){
                            Enumeration timelyEnum = selector.elements();
                            while (timelyEnum.hasMoreElements()){
                                CompositeObject cp = (CompositeObject) timelyEnum.nextElement();
                                cp.addSupportAtomDealWithSupportRole(splitOffObject);
                                BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(cp.getSupportAtoms());
                                cp.setBoundingBox(new_bbox);
                                }
                            }
                        }
                         }
  	     }
  			}
  	 } finally {
  	      Util.setThisThreadPriority(currentPriority);
  	 }

  	    // Replace the split objects by their pieces in the primary and display lists.
  	    Enumeration enumElements = dlRemapPairs.elements();
  		while( enumElements.hasMoreElements()){
      		    DListIteratorDListPair dlIdlp = (DListIteratorDListPair) enumElements.nextElement();

      		    if (dlIdlp.m_disp_iterator == null){
      				 DebugOutput.println( "Problem 22! dlidlp.m_disp_iterator is null");
      				 }

      		    // JGL splice moves the elements out of the list it is given, so the primary list
      		    // takes a clone; otherwise m_dlist would already be empty when the display list is
      		    // spliced below.
      		    m_dl_primary_object_list.splice(
      						dlIdlp.m_primary_object_list_iterator,
      						(DList) dlIdlp.m_dlist.clone());
      				 disp.splice(dlIdlp.m_disp_iterator, dlIdlp.m_dlist);
                    }

               // Originals leave the primary, selection and display lists only after their pieces
               // are in place.
               removePrimaryObjects(dlPrimariesToRemove);
         removeSelectedObjects(dlPrimariesToRemove);

               enumElements = dlPrimariesToRemove.elements();
               while (enumElements.hasMoreElements())
                  {
                  m_interaction_pane.removeDisplayObject((PPDRoot)enumElements.nextElement());
                  }

  			DebugOutput.println("selectCutAux returning dl_selected_items: ");
  	    	    s.printRawList(dl_selected_items);

  				return dl_selected_items;
    }

  /**
   * Holds where to insert one split object's pieces in the primary and display lists, and the
   * pieces themselves.
   */
  static class DListIteratorDListPair
  {

      DListIterator m_primary_object_list_iterator;
      DListIterator m_disp_iterator;
      DList m_dlist;

      DListIteratorDListPair(
          DListIterator primary_object_list_iterator,
          DListIterator disp_iterator, DList dlist)
          {
          m_primary_object_list_iterator = primary_object_list_iterator;
          m_disp_iterator = disp_iterator;
          m_dlist = dlist;
          }
  }

  /** Builds rotate/scale drag rectangles for the current selection, either one per
      selected object or one for the whole group, and shows their handles. */
  public void initiateRotateScaleSelection(boolean b_group)
      {
      // Both lists are rebuilt on every call; the previous list holds copies, so dragging the
      // current rectangles leaves the starting shapes intact.
      m_dl_previous_rotate_scale_drag_rectangle_list = new DList();
      m_dl_rotate_scale_drag_rectangle_list = new DList();
      m_rotate_scale_handle = null;
      if (!b_group)
          {
          Enumeration iterator1 = m_dl_selected_objects_list.elements();
          while (iterator1.hasMoreElements())
              {
              RotateScaleDragRectangle rsdr = new RotateScaleDragRectangle((IBoundingBox) iterator1.nextElement());
              m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
              m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
              }
          }
      else
          {
          // Group mode makes a single rectangle around the whole selection.
          RotateScaleDragRectangle rsdr = new RotateScaleDragRectangle(m_dl_selected_objects_list);
          m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
          m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
          }
      addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);
      setActionState(sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE);
      }

  /**
   * Besides showing the handles, this makes rsdr_list the current drag rectangle list.
   */
  public void addRotateScaleHandlesToDisplay(DList rsdr_list)
      {
      Enumeration iterator1 = rsdr_list.elements();
      while (iterator1.hasMoreElements())
          {
          RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
          Enumeration iterator2 = rsdr.getHandleList().elements();
          while (iterator2.hasMoreElements())
              {
              RotateScaleDragRectangle.RSDragRectangleElement handle_element = (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
              m_interaction_pane.addDisplayObject(handle_element);
              m_dl_overlay_object_list.add(handle_element);
              }
          }
      m_dl_rotate_scale_drag_rectangle_list = rsdr_list;
      }

  /**
   * Only the handles are removed; the current drag rectangle list field is left as it is.
   */
  public void clearRotateScaleHandlesFromDisplay(DList rsdr_list)
      {
      Enumeration iterator1 = rsdr_list.elements();
      while (iterator1.hasMoreElements())
          {
          RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) iterator1.nextElement();
          Enumeration iterator2 = rsdr.getHandleList().elements();
          while (iterator2.hasMoreElements())
              {
              RotateScaleDragRectangle.RSDragRectangleElement handle_element = (RotateScaleDragRectangle.RSDragRectangleElement) iterator2.nextElement();
              m_interaction_pane.removeDisplayObject(handle_element);
              m_dl_overlay_object_list.remove(handle_element);
              }
          }
      }

  public RotateScaleDragRectangle test_rsdr = null;
  /**
   * Transform modes; executeRotateScaleSelections passes 0, the plain forward transform.
   */
  public static final int sm_i_APPLY_FORWARD_TRANSFORM_STATE = 0;
  public static final int sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_STATE = 1;
  public static final int sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_STATE = 2;
  public static final int sm_i_REAPPLY_FORWARD_TRANSFORM_STATE = 3;

  public void setTestRSDR(RotateScaleDragRectangle rsdr)
      {
      test_rsdr = rsdr;
      }

  /** Records an undoable rotate/scale operation for the current drag rectangles,
      applies the transforms and refreshes the handles. */
  public void executeRotateScaleSelections(DList associated_co_ops)
      {
      // Both lists must hold at least one rectangle, so initiateRotateScaleSelection has to run
      // first.
      DebugOutput.println("copying "
              + ((RotateScaleDragRectangle) m_dl_rotate_scale_drag_rectangle_list.at(0)).toString()
              + " and previous "
              + ((RotateScaleDragRectangle) m_dl_previous_rotate_scale_drag_rectangle_list.at(0)).toString());
      // The copy is taken before the operation is recorded, so the operation keeps the current
      // lists while the controller goes on with the copy.
      DList rsdr_list_copy = RotateScaleDragRectangle.copyRSDRList(m_dl_rotate_scale_drag_rectangle_list, false);
      RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list, false);
      RotateScaleObjectsOperation rotate_scale_objects_op = new RotateScaleObjectsOperation(m_dl_rotate_scale_drag_rectangle_list,
              m_dl_previous_rotate_scale_drag_rectangle_list, m_provisional_composite_object, associated_co_ops, this);
      // The operation is registered with the edit manager before the transform is applied.
      m_UndoEditAdmin_myEditManager.addEditableOperation(rotate_scale_objects_op);
      clearRotateScaleHandlesFromDisplay(m_dl_rotate_scale_drag_rectangle_list);
      m_dl_rotate_scale_drag_rectangle_list = rsdr_list_copy;
      clearLatestSplitOperations();
      performRotateScaleTransformsOnSelections(m_dl_rotate_scale_drag_rectangle_list, sm_i_APPLY_FORWARD_TRANSFORM_STATE);
      // The transformed rectangles become the new starting shapes, and a fresh copy becomes the
      // editable list for the next drag.
      m_dl_previous_rotate_scale_drag_rectangle_list = m_dl_rotate_scale_drag_rectangle_list;
      m_dl_rotate_scale_drag_rectangle_list = RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list,
              true);
      clearRotateScaleHandlesFromDisplay(m_dl_previous_rotate_scale_drag_rectangle_list);
      // Handles are shown for the fresh list, which is what the next drag edits.
      addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);
      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
      }

    /**
     * Applies each drag rectangle's rotation and stretch to the objects attached to it. Bitmaps
     * are skipped in mode 2 and pen strokes in mode 1. Mode 2 undoes the current segment. Mode 3
     * measures the change from the segment start rather than from the previous call.
     */
    public void performRotateScaleTransformsOnSelections(DList rotate_scale_drag_rectangle_list, int mode) {

        // ************* ROTATE AND STRETCH TRANSFORM ON THE ADJOINED BITMAPS AND PENSTROKES!

        float cos_or_ps = -100, sin_or_ps = -100;
        // Every path sets the four pen-stroke values before use: mode 2 sets them from the segment
        // start, and any other mode sets them from the new cumulative values.
        float width_stretch_ps = 1.0f, height_stretch_ps = 1.0f;



        Enumeration iterator1 = rotate_scale_drag_rectangle_list.elements();
        while (iterator1.hasMoreElements()) {
            RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle)iterator1.nextElement();
            rsdr.describe();

            //**********************************************************************************
            // CALCULATE THE user change
            // (compare the current width,height,or with the last recorded cumulative width,height,or)
            //**********************************************************************************

            // initial transform object from width, height, or, x, y
            // must concatenate differences between the drag rectangle's current width and original width,
            // as well as differences in height and in rotation orientation
            float incremental_xstretch_factor = rsdr.m_hwidth/rsdr.m_initial_hwidth/rsdr.m_cumulative_width_stretch;
            // Dividing out the cumulative stretch stored by the previous call gives the change
            // since that call. With initial 50, previous 75 (cumulative 1.5) and now 100, the
            // factor is 100/50/1.5 ≈ 1.33. These must be read before the cumulative fields are
            // overwritten below. A zero divisor gives an infinite or NaN float, not an exception.
            float incremental_ystretch_factor = rsdr.m_hheight/rsdr.m_initial_hheight/rsdr.m_cumulative_height_stretch;
            float incremental_dor = rsdr.getOr() - rsdr.m_cumulative_dor;

            // ...use this if mode 3 is dragging segment by segment.
            // Important to use these, and NOT the incremental from user start values.

            if (mode == sm_i_REAPPLY_FORWARD_TRANSFORM_STATE) {
                // With segment start 80 and now 100, the factor is 1.25 no matter how many calls
                // happened in between.
                incremental_xstretch_factor = rsdr.m_hwidth/rsdr.m_this_segment_beginning_hwidth;
                incremental_ystretch_factor = rsdr.m_hheight/rsdr.m_this_segment_beginning_hheight;
                incremental_dor = rsdr.getOr() - rsdr.m_this_segment_beginning_or;
            }

            // ...use this if mode 2 is dragging segment by segment.
            // Important to use these, and NOT the incremental from user start values.
            else if (mode == sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_STATE) {
                // The inverted ratio and negated angle map the current state back to the segment
                // start. Current 100 over start 80 gives 0.8.
                incremental_xstretch_factor = rsdr.m_this_segment_beginning_hwidth/rsdr.m_hwidth; // reverse
                incremental_ystretch_factor = rsdr.m_this_segment_beginning_hheight/rsdr.m_hheight;
                incremental_dor = rsdr.m_this_segment_beginning_or-rsdr.getOr(); // reverse

                // Pen-stroke positions in mode 2 are placed with the segment-start rotation and
                // stretch, not the current ones.
                cos_or_ps = Fmath.cos(rsdr.m_this_segment_beginning_or);
                sin_or_ps = Fmath.sin(rsdr.m_this_segment_beginning_or);

                // compare the user original width and stretch
                // with the drag rectangle's segment start width and stretch
                width_stretch_ps = rsdr.m_this_segment_beginning_hwidth/rsdr.m_initial_hwidth;
                height_stretch_ps = rsdr.m_this_segment_beginning_hheight/rsdr.m_initial_hheight;
            }

            //**********************************************************************************
            // CALCULATE THE NEW CUMULATIVE TRANSFORM (FOR BITMAPS)
            //**********************************************************************************

            // The cumulative stretch is measured against the initial size,
            // since the bitmap is remade each time from the original non-stretched bitmap.
            rsdr.m_cumulative_width_stretch = rsdr.m_hwidth/rsdr.m_initial_hwidth;
            rsdr.m_cumulative_height_stretch = rsdr.m_hheight/rsdr.m_initial_hheight;
            float cumulative_width_stretch = rsdr.m_cumulative_width_stretch;
            float cumulative_height_stretch = rsdr.m_cumulative_height_stretch;

            // note the order of applying the transforms:
            // (1) stretch, and then (2) rotate.

            AffineTransform scale_stretch_transform;
            scale_stretch_transform = new AffineTransform(cumulative_width_stretch,0,0,cumulative_height_stretch,0,0);

            //**********************************************************************************
            // CALCULATE THE NEW CUMULATIVE ROTATION
            //**********************************************************************************

            rsdr.m_cumulative_dor = rsdr.getOr();
            // This is the absolute orientation used for bitmaps, so bitmap rotation never
            // accumulates rounding.
            float sin_or = Fmath.sin(rsdr.m_cumulative_dor);
            float cos_or = Fmath.cos(rsdr.m_cumulative_dor);

            if (mode != sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_STATE) {
                // variables used for the penstrokes only;
                // outside mode 2 these aren't set above, so need to set them here
                sin_or_ps = Fmath.sin(rsdr.m_cumulative_dor);
                cos_or_ps = Fmath.cos(rsdr.m_cumulative_dor);
                width_stretch_ps = cumulative_width_stretch;
                height_stretch_ps = cumulative_height_stretch;
            }

            AffineTransform rotation_transform;
            // Java's argument order is m00, m10, m01, m11, so this maps x' = x·cos + y·sin and y'
            // = −x·sin + y·cos. That is the same formula applied by hand to object centres below.
            // The inverse is its transpose.
            rotation_transform = new AffineTransform( cos_or,-sin_or,sin_or,cos_or,0,0);
            AffineTransform inverse_rotation_transform;
            inverse_rotation_transform = new AffineTransform( cos_or,sin_or,-sin_or,cos_or,0,0);
            AffineTransform tentative_current_transform;
            // concatenate changes the transform in place, so a clone keeps rotation_transform
            // intact for the incremental transform.
            tentative_current_transform = (AffineTransform)rotation_transform.clone();
            tentative_current_transform.concatenate(scale_stretch_transform); // stretch first, then rotate

            //**********************************************************************************
            // CALCULATE THE INCREMENTAL TRANSFORM
            // (This only applies to penstrokes and allows us to apply ONLY the difference from
            // previous to current states to calculate where the final transformed penstrokes get.
            // no such similar trick can be applied for the bitmaps)
            // release rotation, then stretch, then rotation, then incremental rotation
            //**********************************************************************************

            float sin_incremental_dor = Fmath.sin(incremental_dor);
            float cos_incremental_dor = Fmath.cos(incremental_dor);

            AffineTransform incremental_rotation_transform;
            incremental_rotation_transform =
                    new AffineTransform( cos_incremental_dor,-sin_incremental_dor,
                            sin_incremental_dor,cos_incremental_dor,0,0);

            AffineTransform incremental_scale_stretch_transform;
            incremental_scale_stretch_transform =
                    new AffineTransform(incremental_xstretch_factor,0,0,
                            incremental_ystretch_factor,0,0);

            // This aliases the stretch transform and mutates it. The result is incRot · rot ·
            // incStretch · rot⁻¹, so a point is unrotated, stretched along the rectangle axes,
            // rotated back, then given the incremental rotation.
            AffineTransform incremental_transform = incremental_scale_stretch_transform;
            incremental_transform.concatenate(inverse_rotation_transform);
            incremental_transform.preConcatenate(rotation_transform);
            incremental_transform.preConcatenate(incremental_rotation_transform);

            //**********************************************************************************
            // APPLY THE TRANSFORMS TO EACH OBJECT
            //**********************************************************************************

            DList rco_list = rsdr.getObjectList();
            // The index advances for every object, including skipped ones, so it stays aligned
            // with the rectangle's per-object location and transform lists.
            int bo_index = 0;
            Enumeration iterator2 = rco_list.elements();
            while (iterator2.hasMoreElements()) {
                RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
                if (rco instanceof BitmapObject && mode != sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_STATE) {
                    BitmapObject bo = (BitmapObject)rco;
                    // now apply transform to bitmap in place
                    /// get original non-rotated non-translated location, adjusted for translation rotation on the rectangle
                    Point bo_orig_loc = rsdr.getIthBOLoc(bo_index);

                    // Bitmaps are rebuilt from their original offset against the rectangle's
                    // initial position, so each call is absolute, not incremental.
                    float x_in_rsdr_frame = bo_orig_loc.getXf()-rsdr.getInitialX();
                    float y_in_rsdr_frame = bo_orig_loc.getYf()-rsdr.getInitialY();
                    float new_x1 = x_in_rsdr_frame*cumulative_width_stretch;
                    float new_y1 = y_in_rsdr_frame*cumulative_height_stretch;
                    float new_x2 =  new_x1*cos_or+new_y1*sin_or;
                    float new_y2 = -new_x1*sin_or+new_y1*cos_or;
                    // ^^^ now this is the new center location within the rotated-scaled rectangle

                    // CONSTRUCT a transform without translations that does rotation-scale.

                    AffineTransform total_bitmap_transform = new AffineTransform(tentative_current_transform.getScaleX(),
                            tentative_current_transform.getShearY(),
                            tentative_current_transform.getShearX(),
                            tentative_current_transform.getScaleY(),
                            0,
                            0);
                    // The bitmap's own stored transform runs first, then stretch, then rotation.
                    // Translation is dropped and restored by setLocation.
                    total_bitmap_transform.concatenate(rsdr.getIthBitmapAffineTransform(bo_index));
                    // Remaking from the cached original avoids compounding resampling over
                    // repeated drags.
                    bo.getBitmap().transformAboutCenterFromCachedOriginal(total_bitmap_transform);
                    bo.setLocation(rsdr.getX()+new_x2, rsdr.getY()+new_y2);
                } // end if BO

                else if (rco instanceof PenStroke && mode != sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_STATE) {
                    PenStroke ps = (PenStroke)rco;
                    Point ps_orig_loc = rsdr.getIthBOLoc(bo_index);
                    float x_in_rsdr_frame = ps_orig_loc.getXf()-rsdr.getX();
                    float y_in_rsdr_frame = ps_orig_loc.getYf()-rsdr.getY();
                    float new_x1 = x_in_rsdr_frame*width_stretch_ps;
                    float new_y1 = y_in_rsdr_frame*height_stretch_ps;
                    float new_x2 =  new_x1*cos_or_ps+new_y1*sin_or_ps;
                    float new_y2 = -new_x1*sin_or_ps+new_y1*cos_or_ps;
                    // now apply transform to penstroke about its pivot center
                    AffineTransform total_bitmap_transform = new AffineTransform(incremental_transform.getScaleX(),
                            incremental_transform.getShearY(),
                            incremental_transform.getShearX(),
                            incremental_transform.getScaleY(),
                            0,
                            0);
                    ps.transformAboutPivotCenter(total_bitmap_transform);

                    // move the penstroke from its current pivot center to the desired center.
                    Point pivot_center = ps.getDefaultPivotCenter();
                    // Moves the stroke's pivot onto the computed centre, since the transform above
                    // keeps the pivot fixed.
                    ps.translate(rsdr.getX()+new_x2 - pivot_center.getXf(),
                            rsdr.getY()+new_y2 - pivot_center.getYf());

                    // following calls need to come after all translations.

                    ps.recalculatePose();
                    ps.recalculateBoundingBox();
                }
                bo_index++;
            }

        }


        // The bounds cover the whole primary object list, not only the moved selections.
        BoundingBox rcos_new_bbox = Geometry.unionOfBoundingBoxes(m_dl_primary_object_list);

        int iw,ih;
        // The int cast truncates the lower-right corner toward zero.
        iw = (int)rcos_new_bbox.getBoundingBoxLowerRightX();
        ih = (int)rcos_new_bbox.getBoundingBoxLowerRightY();
        getDisplayPanel().increaseDisplayPanelSizeIfNecessary(iw,ih);

        getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible(iw,ih);

        // Repaints once, after all rectangles have been processed.
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }


	/**
	 * Resizes or rotates every drag rectangle according to the grabbed handle being moved to the given position.
	 * @param window_x int
	 * @param window_y int
	 */
	public void updateRotateScaleDragRectangles(int window_x, int window_y) {

		// convert to familiar image coords

		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();

		float dx_adjustment_fraction = 1.0f;
		float dy_adjustment_fraction = 1.0f;

		float dtheta = 0.0f;

		// various intermediate variables needed in the code.

		RotateScaleDragRectangle.RSDragRectangleElement opposite_handle;
		// m_rotate_scale_handle must be non-null while a drag is under way.
		RotateScaleDragRectangle handle_rsdr = m_rotate_scale_handle.getRSDR();
		Point stationary_point = new Point();
		RotateScaleDragRectangle rsdr;
		float dist, diag, hwidth, hheight, hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor;

		// Roles 0 to 7 are the resize handles; corners scale both axes and middles scale one axis.
		// Roles 8 to 11 rotate.
		switch (m_rotate_scale_handle.getRole()) {

			case RotateScaleDragRectangle.ROLE_TL_BOX: // TL

				// point to point distance...

				opposite_handle = handle_rsdr.m_br_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				// diag is the full diagonal, twice the half-diagonal. Both half-sizes are scaled
				// by dist/diag, so the aspect ratio is kept. Example: hwidth 30 and hheight 40
				// give diag 100; a drag 150 from the opposite corner gives 45 and 60.
				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				// Factors are taken from the grabbed rectangle only and applied to every rectangle
				// in the list, so all of them scale by the same ratio. A zero initial or
				// segment-start size gives an infinite or NaN factor.
				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					// The stationary point is each rectangle's own opposite corner, not the
					// grabbed rectangle's. Each rectangle therefore stretches about its own
					// anchor.
					stationary_point.setX(rsdr.m_br_box.getXf());
					stationary_point.setY(rsdr.m_br_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					// Handle roles pair up as role and 7 - role (0/7, 1/6, 2/5, 3/4). The number
					// passed is always the opposite handle, which stays fixed while the others are
					// repositioned.
					rsdr.positionRSDragRectangleElements(7); // 7 = br (bottom right handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_TM_BOX: // TM

				// point to line distance...

				opposite_handle = handle_rsdr.m_bm_box;

				// The distance is measured from the line through the opposite handle at
				// orientation m_or. That gives the full height along the rotated axis, whatever
				// the rotation.
				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or,
						image_x, image_y
				);

				// Fmath.abs drops any sign, so a drag past the opposite edge still gives a
				// non-negative half-height.
				dist = Fmath.abs(dist);

				// dist spans the whole height, so halving it gives the half-height.
				hheight = dist / 2.0f;

				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();

					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);

					stationary_point.setX(rsdr.m_bm_box.getXf());
					stationary_point.setY(rsdr.m_bm_box.getYf());

					rsdr.stretchY(hheight_factor, hheight_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(6); // 6 = bm (bottom middle handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_TR_BOX: // TR

				// point to point distance...

				opposite_handle = handle_rsdr.m_bl_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_bl_box.getXf());
					stationary_point.setY(rsdr.m_bl_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					rsdr.positionRSDragRectangleElements(5); // 5 = bl (bottom left handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_LM_BOX: // LM

				// point to line distance...

				opposite_handle = handle_rsdr.m_rm_box;

				// 1.5707964 is a quarter turn, so this line runs across the rectangle and the
				// distance measured is the rotated width.
				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or + 1.5707964f,
						image_x, image_y
				);

				dist = Fmath.abs(dist);

				hwidth = dist / 2.0f;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_rm_box.getXf());
					stationary_point.setY(rsdr.m_rm_box.getYf());

					rsdr.stretchX(hwidth_factor, hwidth_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(4); // 4 = rm (right middle handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_RM_BOX: // RM

				// point to line distance...

				opposite_handle = handle_rsdr.m_lm_box;

				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or + 1.5707964f,
						image_x, image_y
				);

				dist = Fmath.abs(dist);

				hwidth = dist / 2.0f;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_lm_box.getXf());
					stationary_point.setY(rsdr.m_lm_box.getYf());

					rsdr.stretchX(hwidth_factor, hwidth_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(3); // 3 = lm (left middle handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_BL_BOX: // BL

				// point to point distance...

				opposite_handle = handle_rsdr.m_tr_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_tr_box.getXf());
					stationary_point.setY(rsdr.m_tr_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					rsdr.positionRSDragRectangleElements(2); // 2 = tr (top right handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_BM_BOX: // BM

				// point to line distance...

				opposite_handle = handle_rsdr.m_tm_box;

				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or,
						image_x, image_y
				);

				dist = Fmath.abs(dist);

				hheight = dist / 2.0f;

				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();

					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);

					stationary_point.setX(rsdr.m_tm_box.getXf());
					stationary_point.setY(rsdr.m_tm_box.getYf());

					rsdr.stretchY(hheight_factor, hheight_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(1); // 1 = tm (top middle handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_BR_BOX: // BR

				// point to point distance...

				opposite_handle = handle_rsdr.m_tl_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_tl_box.getXf());
					stationary_point.setY(rsdr.m_tl_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					rsdr.positionRSDragRectangleElements(0); // 0 = tl (top left handle, the opposite handle)
				}

				break;

			case RotateScaleDragRectangle.ROLE_L_CIRCLE: // rotation handle
			{
				// The result is an absolute orientation, not a change from the current one. Every
				// rectangle is set to the same angle.
				float or = Fmath.atan2(image_y - handle_rsdr.getY(), handle_rsdr.getX() - image_x);
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			case RotateScaleDragRectangle.ROLE_R_CIRCLE: // rotation handle
			{
				// Both atan2 arguments are negated relative to role 8, so this angle is half a
				// turn from role 8's for the same pointer position.
				float or = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX());
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			case RotateScaleDragRectangle.ROLE_T_CIRCLE: // rotation handle, a quarter turn offset
			{
				// This is role 8's angle plus a quarter turn. Role 11 is role 9's angle plus a
				// quarter turn.
				float or = Fmath.atan2(image_y - handle_rsdr.getY(), handle_rsdr.getX() - image_x) +
						1.5707964f;
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			case RotateScaleDragRectangle.ROLE_B_CIRCLE: // rotation handle, a quarter turn offset
			{
				float or = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX()) +
						1.5707964f;
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			// An unknown role only logs. The display is still repainted below.
			default:
				DebugOutput.println("no box type recognized");
				break;

		}

		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}

	/**
	 * Rounds to the nearest multiple of pi/4 (0.7853982). Example: 0.9 / 0.785 ≈ 1.15, which
	 * rounds to 1 and returns 0.785.
	 */
	public float snapOrientationToNearest45(float orientation) {
		float or;
		// number of 45 degree (pi/4) steps
		int quarters = Fmath.round(orientation / 0.7853982f);
		or = 0.7853982f * ((float) quarters);
		return or;
	}

	/**
	 * System clipboard codes 2, 4 and 5 enable paste by themselves. Codes 1 and below enable paste
	 * only when the internal cut buffer is non-null and non-empty. Every other code disables
	 * paste.
	 */
	public boolean getPasteEnabled() {
		DList dl_cutBuffer = InteractionPane.getCutBuffer();

		int i_systemClip = PPDClipboard.examineSystemClipboard();
		boolean b_clipBoardHasContent =
				((i_systemClip == 2) ||
						(i_systemClip == 4) ||
						(i_systemClip == 5) ||
						(i_systemClip == 1 && dl_cutBuffer != null &&
								!dl_cutBuffer.isEmpty()) || // use internal clipboard
						(i_systemClip <= 0 && dl_cutBuffer != null &&
								!dl_cutBuffer.isEmpty()) // use internal clipboard
		);
		return b_clipBoardHasContent;
	}

	public boolean b_something_to_paste = false;

	public static final float DUPLICATION_RCO_OFFSET = 30.0F;

	// get the shared cut buffer
	public DList getCutBuffer() {
		return InteractionPane.getCutBuffer();
	}


	/**
	 * Cut the items into the cut buffer and add the operation to the ss05_UndoEditAdmin.
	 */
	public void cutItems(final DList rco_list) {
		cutItems(rco_list, true, null, false);
	}

	/**
	 * Same as <code>cutItems(DList rco_list)</code>, except that the cut buffer is only set when
	 * <code>b_toBuffer</code> is true, and, when <code>remove_objects_operation_passer</code> is given,
	 * the created operation is stored in its first element instead of being added to the undo manager.
	 */
	public void cutItems(DList rco_list, boolean b_toBuffer,
						  RemoveObjectsOperation[] remove_objects_operation_passer,
						  boolean replacing_p) {
		DList co_operation_list = restructureCompositeObjectsForMovedRCOs(rco_list, true, replacing_p);
		DList cut_buffer_contents_duplicate;
		// The shared buffer is cloned before the new contents are set further down, so undo can
		// bring back the earlier buffer. Moving this below that point would record the new
		// contents instead.
		if (b_toBuffer && (InteractionPane.getCutBuffer()) != null) {
			// the cut buffer is shared, so keep a copy of its current contents for undo
			cut_buffer_contents_duplicate = (DList) InteractionPane.getCutBuffer().clone();
		} else {
			cut_buffer_contents_duplicate = null;
		}

		// Add SplitOperations if they are present.
		co_operation_list = Util.nappend(co_operation_list, getLatestSplitOperations());

		// The operation is given its own list object, separate from rco_list.
		RemoveObjectsOperation remove_objects_op =
				new RemoveObjectsOperation((DList) rco_list.clone(), cut_buffer_contents_duplicate,
										   co_operation_list, this);
		// When a passer array is given, only element 0 is written and the undo manager is not
		// told. The array must have length 1 or more.
		if (remove_objects_operation_passer == null) {
			m_UndoEditAdmin_myEditManager.addEditableOperation(remove_objects_op);
		} else {
			remove_objects_operation_passer[0] = remove_objects_op;
		}
		// Pending split operations are cleared after they are appended, so a later operation does
		// not record them again.
		clearLatestSplitOperations();  // clean up after adding SplitOperations to the operation_list.

		if (b_toBuffer) {
			m_interaction_pane.setCutBuffer(rco_list);
			// An empty cut disables paste.
			if (rco_list.size() > 0) {
				m_interaction_pane.enablePaste(true);
				b_something_to_paste = true;
			} else {
				m_interaction_pane.enablePaste(false);
				b_something_to_paste = false;
			}
		}
		// remove physical presence
		removePrimaryObjects(rco_list);

		// clear selected objects
		clearSelectedObjectsList();

		//clear the selected objects view from the canvas
		refreshSelectedObjectsViewObjects();

		// clear any associations between the toolbar and the canvas
		setToolbarPropertiesForSelectedItems();

		// remove cut objects from the canvas
		for (Enumeration iterator = rco_list.elements(); iterator.hasMoreElements(); ) {
			// Every element of rco_list must be a PPDRoot, or this cast throws.
			m_interaction_pane.removeDisplayObject((PPDRoot) iterator.nextElement());
		}

		// update the thumbnail for changes
		m_thumbnail_updater.scheduleThumbnailUpdate();

	}

	public void copyItems(final DList rco_list) {
		DList duplicate_item_list = new DList();

		for (Enumeration iterator = rco_list.elements(); iterator.hasMoreElements(); ) {
			// Every element must be a RufConcreteObject. Only BitmapObject and PenStroke are
			// duplicated, and each duplicate is made self-selectable.
			RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
			if (rco instanceof BitmapObject) {
				RufConcreteObject duplicate_rco = (RufConcreteObject) ((BitmapObject) rco).clone();
				duplicate_rco.setSelfSelectable(true);
				duplicate_item_list.add(duplicate_rco);
			} else if (rco instanceof PenStroke) {
				RufConcreteObject duplicate_rco = new PenStroke((PenStroke) rco);
				duplicate_rco.setSelfSelectable(true);
				duplicate_item_list.add(duplicate_rco);
			}
			// other object types are not copied
		}

		// Copy records no undo operation, so pending split operations are dropped here instead of
		// being appended.
		clearLatestSplitOperations();  // discard any pending SplitOperations.

		// The cut buffer is given duplicates, so later edits to the originals do not change what
		// is pasted.
		m_interaction_pane.setCutBuffer(duplicate_item_list);
		if (rco_list.size() > 0) {
			m_interaction_pane.enablePaste(true);
			b_something_to_paste = true;
		} else {
			m_interaction_pane.enablePaste(false);
			b_something_to_paste = false;
		}
	}

	/**
	 * Marked transient, so Java serialization skips the text entry pane.
	 */
	public transient InvisibleOverlayTextEntry m_textEntry = null;
	public String m_text_entry_font_family;
	public int m_current_text_entry_font_size;


	/** Reads and interprets cut buffers from the system clipboard or internal, and possibly image buffers from the system clipboard as well.
	*/
	public void paste() {
		Bitmap bitmap_to_paste = null;
		DList bitmap_object_list = new DList();  // used here as a convenient temporary holding place for the bitmap_objects even though they should end up in m_dl_primary_object_list
		DList the_internal_cut_buffer = InteractionPane.getCutBuffer();
		DList display_objects = m_interaction_pane.getDisplayObjects();

		int i_systemClip = PPDClipboard.examineSystemClipboard();
		
		DList co_operation_list = new DList();
		
		// handle System clipboard (the external universe)
		if (( i_systemClip == 2 )
		||  ( i_systemClip == 4 )
		||  ( i_systemClip == 5 ))
		{
			// get vector of objects (images and Strings) from system clipboard
			Vector objectsFromSystemClipboard = PPDClipboard.objectsFromSystemClipboard();
			
			if(objectsFromSystemClipboard==null)
			{
				DebugOutput.println(" Something wrong in getting an awtImage from PPDClipboard.systemClipboardToImage()");
				return;
			}

			Image my_system_image1 = null;
			String my_system_string = null;
			
			// Only the first Image and the first String are kept. Any later ones are ignored.
			for (int i = 0; i<objectsFromSystemClipboard.size(); i++)
			{
				Object tempObject = objectsFromSystemClipboard.elementAt(i);
				if((tempObject instanceof Image) && (my_system_image1 == null))
				{
					my_system_image1 = (Image)tempObject;
				}
				else if ((tempObject instanceof String)&&( my_system_string == null))
				{
					my_system_string = (String)tempObject;
				}
			}

			if(my_system_image1 != null) {
				bitmap_to_paste = new Bitmap(my_system_image1, (byte) 2, 10.0F, 10.0F);

				// take the transparent pixels found in this Bitmap and reset them to be opaque
				bitmap_to_paste.fixACI2TransparentPixels();

				// images that still contain transparency, or any image when automatic processing is off, get no background processing
				jigl.image.Image pasted_image = bitmap_to_paste.getJiglImage();
				// For an AlphaColorImage2, threshold type 2 is set if transparency survived or
				// automatic processing is off. Otherwise the type is left as the Bitmap chose it.
				if (pasted_image instanceof AlphaColorImage2) {
					AlphaColorImage2 aci2_incoming = (AlphaColorImage2) pasted_image;
					if (aci2_incoming.containsTransparentPixel()) {
						bitmap_to_paste.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
					}
					if (m_b_automaticFGBGProcessingOnImageLoad == false) {
						bitmap_to_paste.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
					}
				} else {
					if (m_b_automaticFGBGProcessingOnImageLoad == true) {
						DebugOutput.println(" STANDARD processing for " + bitmap_to_paste.toString());
						bitmap_to_paste.setBackgroundThresholdType(Bitmap.STANDARD);
					} else {
						DebugOutput.println("NO_PROCESSING processing for " + bitmap_to_paste.toString());
						bitmap_to_paste.setBackgroundThresholdType(Bitmap.NO_PROCESSING);
						bitmap_to_paste.conditionPhotographicWhite();
					}
				}

				pasted_image = bitmap_to_paste.getJiglImage();
				if (pasted_image instanceof AlphaColorImage2) {
					// The copy is taken before makeBackgroundTransparent runs, so it keeps the
					// pixels as pasted, after the threshold and white conditioning calls above.
					m_aci2_last_unprocessed_image = (AlphaColorImage2) pasted_image.copy();
				} else {
					m_aci2_last_unprocessed_image = null;
				}

				// Nested finally blocks restore the thread priority and hide the activity
				// indicator even if makeBackgroundTransparent throws.
				try {
					Viewer.showActivityIndicator();
					int original_thread_priority = Util.maxOutThisThreadPriority();
					try {
						Bitmap.setShowBitmapProcessingProgress(true);
						bitmap_to_paste.makeBackgroundTransparent();
						Bitmap.setShowBitmapProcessingProgress(false);
					} finally {
						// do this even in the event of a crash
						Util.setThisThreadPriority(original_thread_priority);
					}
				} finally {
					// do this even in the event of a crash
					Viewer.hideActivityIndicator();
				}
			}
			
			// Code 2 yields a BitmapObject from the image, code 4 a TextStringBitmapObject pairing
			// the image with the string, and code 5 text rendered by the text entry pane.
			if (i_systemClip == 2) {
				BitmapObject bitmap_object = new BitmapObject(bitmap_to_paste);
				bitmap_object.setSelfSelectable(true);
				bitmap_object.addSelectable(RufObject.m_null_ruf_object);
				bitmap_object.addSelectable(bitmap_object);
				bitmap_object_list.add(bitmap_object);
				// Only this branch updates the association, so it names the object built from the
				// image just stored in m_aci2_last_unprocessed_image.
				m_bo_associated_with_last_unprocessed_image = bitmap_object;
			}
			else if (i_systemClip == 4) {
				initInvisibleOverlayTextEntryPane();
				AttributedText asr = new AttributedText(my_system_string, m_textEntry);
				TextStringBitmapObject text_string_bitmap_object = new TextStringBitmapObject(bitmap_to_paste, asr);
				text_string_bitmap_object.setSelfSelectable(true);
				text_string_bitmap_object.addSelectable(RufObject.m_null_ruf_object);
				text_string_bitmap_object.addSelectable(text_string_bitmap_object);
				bitmap_object_list.add(text_string_bitmap_object);
			}
			else if (i_systemClip == 5) {
				getInvisibleOverlayTextEntryPane();
				if (m_textEntry.isVisible()) {
					// behavior when text entry pane is visible:  just paste the text
					m_textEntry.insertText(my_system_string);
					// Returns before any selection, undo or display change. The text goes into the
					// visible pane only.
					return;
				} else {
					// behavior when text entry pane is invisible:  create a new TextStringBitmapObject
					AttributedText asr = new AttributedText(my_system_string, m_textEntry);

					// Style, family, color and size are set before getBitmap so the rendered
					// bitmap uses the current text entry settings.
					m_textEntry.setStyledDocument(m_textEntry.makeDefaultStyledDocument(asr));
					m_textEntry.setFontFamily(m_text_entry_font_family);
					m_textEntry.setFontColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
					m_textEntry.setFontSize(m_current_text_entry_font_size);
					bitmap_to_paste = m_textEntry.getBitmap();
					TextStringBitmapObject text_string_bitmap_object = new TextStringBitmapObject(bitmap_to_paste, asr);
					text_string_bitmap_object.setSelfSelectable(true);
					text_string_bitmap_object.addSelectable(RufObject.m_null_ruf_object);
					text_string_bitmap_object.addSelectable(text_string_bitmap_object);
					bitmap_object_list.add(text_string_bitmap_object);
				}
			}
			else {
				DebugOutput.println("ss05_Controller.paste() sees unexpected value of i_systemClip " + i_systemClip);
			}
		}
		else if (( the_internal_cut_buffer == null )
			 ||  (the_internal_cut_buffer.isEmpty()))
		{
			return;
		}
		else
		{
			// handle all of the internal cut_buffer objects (PenStrokes and BitmapObjects)
			Enumeration o = the_internal_cut_buffer.elements();
			RufConcreteObject rco;
			RufConcreteObject newRco = null;	
			while(o.hasMoreElements())
			{
				// Every cut buffer element must be a RufConcreteObject or the cast throws. Other
				// subtypes are skipped.
				rco =(RufConcreteObject)o.nextElement();

				if (rco instanceof BitmapObject)
				{
					// Cloned so the cut buffer keeps its own objects and can be pasted again.
					newRco = (RufConcreteObject)((BitmapObject)rco).clone();
					newRco.setSelfSelectable(true);
					newRco.addSelectable(RufObject.m_null_ruf_object);
					newRco.addSelectable(newRco);
					bitmap_object_list.add(newRco);
				}
				else if (rco instanceof PenStroke)
				{
					newRco =(RufConcreteObject) new PenStroke((PenStroke)rco);
					newRco.setSelfSelectable(true);
					newRco.addSelectable(RufObject.m_null_ruf_object);
					newRco.addSelectable(newRco);
					bitmap_object_list.add(newRco);
				}	
			}
		}

		// The selection must be set before createProvisionalCompositeObjectForSelection, which
		// works from it.
		setSelectedObjects(bitmap_object_list);
		
		refreshSelectedObjectsViewObjects();
		setToolbarPropertiesForSelectedItems();
		createProvisionalCompositeObjectForSelection();

		m_interaction_pane.selectionsExist(true);
		
		// make it so that this paste operation is CO-aware -- but only if "basic auto-group" is turned on
		if (m_b_basic_auto_group_mode == true) {
			if (promoteAnyProvisionalCompositeSelection()) {
				AddCOOperation add_a_co_operation = new AddCOOperation(m_provisional_composite_object, this);
				// added as a sub-operation of the AddObjectsOperation created below
				co_operation_list.add(add_a_co_operation);
			}
			
			if (m_provisional_composite_object != null) {
				m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
			}
		}
		// record the paste for undo/redo
		AddObjectsOperation add_objects_operation = new AddObjectsOperation((DList) bitmap_object_list.clone(),co_operation_list, this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_operation );
		
		if (m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE) {
			// here's where we make a quick semi-transparent rectangle bitmap
		        BoundingBox bbox = Geometry.unionOfBoundingBoxes(bitmap_object_list);

			Bitmap encircling_mask_highlight_bitmap  = Bitmap.makeSemitransparentRectangleBitmap(bbox);

			EncirclingRegionIndicator encircling_region_indicator = new EncirclingRegionIndicator(encircling_mask_highlight_bitmap);
			// so that it may be found and removed again
			m_dl_ceri_list.add(encircling_region_indicator);
			m_interaction_pane.addDisplayObject(encircling_region_indicator);
		}
		addPrimaryObjects(bitmap_object_list);
		// this is what allows the view to see the current stuff	
		
		display_objects.splice(display_objects.size(),(DList)bitmap_object_list.clone());
		m_thumbnail_updater.scheduleThumbnailUpdate();
		
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}



	/** Create duplicate items in the viewing framework and then set those to be selected.
	*/
	public void duplicateItems (DList _rco_list) {
		RufConcreteObject rco;
		RufConcreteObject newRco = null;  // need this declaration here because of big if-else below
		DList bitmap_object_list = new DList();  // used here as a convenient temporary holding place for the bitmap_objects even though they should end up in m_dl_primary_object_list
		DList display_objects = m_interaction_pane.getDisplayObjects();
		
		// for each Selectable in current selection, create an eqvt Selectable
		Enumeration o = _rco_list.elements();
		while(o.hasMoreElements())
		{
			rco =(RufConcreteObject) o.nextElement();

			if (rco instanceof BitmapObject)
			{
				newRco = (RufConcreteObject)((BitmapObject)rco).clone();
				newRco.setSelfSelectable(true);
				newRco.addSelectable(RufObject.m_null_ruf_object);
				newRco.addSelectable(newRco);
				((BitmapObject)newRco).translate(30,30);
				bitmap_object_list.add(newRco);
			}
			else if (rco instanceof PenStroke)
			{
				newRco =(RufConcreteObject) new PenStroke((PenStroke)rco);
				((PenStroke)newRco).translate(30,30);
				
				newRco.setSelfSelectable(true);
				newRco.addSelectable(RufObject.m_null_ruf_object);
				newRco.addSelectable(newRco);
				bitmap_object_list.add(newRco);
			}	
		}
		
		// set a selection
		setSelectedObjects(bitmap_object_list);
		
		refreshSelectedObjectsViewObjects();
		setToolbarPropertiesForSelectedItems();
		createProvisionalCompositeObjectForSelection();
		// make it so that this duplicate operation is CO-aware -- but only if "basic auto-group" is turned on
		if (m_b_basic_auto_group_mode == true) {
			// Unlike paste, the AddCOOperation is registered as its own undo step ahead of the
			// AddObjectsOperation.
			if (promoteAnyProvisionalCompositeSelection()) {
				AddCOOperation add_a_co_operation = new AddCOOperation(m_provisional_composite_object, this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(add_a_co_operation);
			}
			
			if (m_provisional_composite_object != null) {
				m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
			}
		}
		// record the duplication for undo/redo
		AddObjectsOperation add_objects_operation = new AddObjectsOperation((DList) bitmap_object_list.clone(),new DList(),this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_operation );		
		
		addPrimaryObjects(bitmap_object_list);
		display_objects.splice(display_objects.size(),(DList)bitmap_object_list.clone());
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();		
		m_thumbnail_updater.scheduleThumbnailUpdate();
	}
	
	/**
	   Merges the given RufConcreteObjects into a single PenStroke or, failing that, a single BitmapObject,
	   and updates the CompositeObjects that they support.
	*/
	public void mergeItems(DList _rco_list) {
		RufConcreteObject rco = null;
		RufConcreteObject merged_rco = null;
		
		DList union_co_list = new DList();
		DList ok_union_co_list = new DList();
		DList bitmap_list = new DList();
		DList old_pstroke_path_list = new DList();
		DList co_operation_list = new DList();

		// first align the selected list with the primary object list
		RufConcreteObject.alignRCOsOrderWithReferenceDList(_rco_list, m_dl_primary_object_list);

		boolean b_all_rcos_are_penstrokes = true;
		Enumeration e = _rco_list.elements();
		while(e.hasMoreElements())
		{
			rco =(RufConcreteObject)e.nextElement();
			
			union_co_list = Util.setUnion(union_co_list, gatherCOsSupportedByRCO(rco));
			
			if (!(rco instanceof PenStroke)) {
				b_all_rcos_are_penstrokes = false;
			}
		}
		
		if (b_all_rcos_are_penstrokes) {
			merged_rco = PenStroke.attemptToMergePenStrokes(_rco_list);
			if (merged_rco == null) {
				// a merge error occurred -- fall back to merging by bitmap
				b_all_rcos_are_penstrokes = false;
			}
		}
		
		// Also reached when the PenStroke merge returned null. Objects that are neither
		// BitmapObject nor PenStroke are skipped. If none remain, merged_rco stays null and the
		// method returns below with nothing changed.
		if (!b_all_rcos_are_penstrokes) {
			Enumeration bitmaps =_rco_list.elements();
			while(bitmaps.hasMoreElements())
			{
				rco =(RufConcreteObject)bitmaps.nextElement();
				if(rco instanceof BitmapObject) {
					BitmapObject bitmap_object_rco = (BitmapObject)rco;
					Bitmap temp_bitmap = bitmap_object_rco.getBitmap();
					bitmap_list.add(temp_bitmap);
				} else if(rco instanceof PenStroke) {
					PenStroke penStrokeCO = (PenStroke) rco;
					Bitmap temp_bitmap = Bitmap.createAndRenderPathIntoColorBitmap(penStrokeCO.getPath(), penStrokeCO.getColor().getRGB());
					bitmap_list.add(temp_bitmap);
				} else {
					continue;
				}
				// The union is recomputed over the growing list on each pass, so the BitmapObject
				// left after the loop covers every contributing object.
				Bitmap merged_bitmap = Bitmap.union(bitmap_list);
				BitmapObject merged_bitmap_object = new BitmapObject(merged_bitmap);
				merged_rco = merged_bitmap_object;
			}
		}
		
		if (merged_rco == null) {
			return;
		}
		
		merged_rco.setSelfSelectable(true);
		merged_rco.addSelectable(RufObject.m_null_ruf_object);
		merged_rco.addSelectable(merged_rco);

		// keep only the CompositeObjects that also have support atoms outside _rco_list
		e = union_co_list.elements();
		while (e.hasMoreElements()) {
			CompositeObject co = (CompositeObject) e.nextElement();
			DList supportAtoms = co.getSupportAtoms();

			// - return a list representing the set difference of two lists.
			DList sd_result = Util.setDifference(supportAtoms, _rco_list);
			
			if(sd_result.size()>0){
				ok_union_co_list.add(co);
			}
		}
		
		e = ok_union_co_list.elements();
		while (e.hasMoreElements()) {
			CompositeObject affected_co = (CompositeObject) e.nextElement();

			// replace the merged support atoms with the merged object
			DList obsolete_rco_list = Util.setIntersection(affected_co.getSupportAtoms(), _rco_list);
			Enumeration obsolete = obsolete_rco_list.elements();
			while (obsolete.hasMoreElements()) {
				rco = (RufConcreteObject) obsolete.nextElement();
				affected_co.removeSupportAtomDealWithSupportRole(rco);
			}
			affected_co.addSupportAtomDealWithSupportRole(merged_rco);

			// must adjust bounding box
			BoundingBox updated_bbox = BoundingBox.unionObjectsBoundingBoxes(affected_co.getSupportAtoms());
			affected_co.setBoundingBox(updated_bbox);
				
			DList merged_rco_dlist = new DList();
			merged_rco_dlist.add(merged_rco);
			ChangeCOMembershipOperation change_co_op = new ChangeCOMembershipOperation(affected_co, obsolete_rco_list, merged_rco_dlist, this);
			co_operation_list.add(change_co_op);
		}
			
		RemoveObjectsOperation remove_objects_operation = new RemoveObjectsOperation(_rco_list, null, co_operation_list, this);
		DList merged_rco_dlist = new DList();
		merged_rco_dlist.add(merged_rco);
		// The removal, with its membership changes, is nested inside the add operation, so a merge
		// is recorded as a single undo step.
		AddObjectsOperation add_objects_operation = new AddObjectsOperation(merged_rco_dlist, remove_objects_operation, this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_operation);

		// we changed the world -- remove the old selectable objects
		removePrimaryObjects(_rco_list);
				
		Enumeration display = _rco_list.elements();
		RufConcreteObject next_element;
		while(display.hasMoreElements())
		{
			next_element =(RufConcreteObject)display.nextElement();
			m_interaction_pane.removeDisplayObject(next_element);
		}
		
		// the new selection refers to the final merged object
		merged_rco_dlist = new DList();
		merged_rco_dlist.add(merged_rco);
		setSelectedObjects(merged_rco_dlist);
		refreshSelectedObjectsViewObjects();
		setToolbarPropertiesForSelectedItems();
		
		addPrimaryObject(merged_rco);
		// this is what allows the view to see the current stuff	
		m_interaction_pane.addDisplayObject(merged_rco);
			
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}
	
	/** Replaces the first BitmapObject in the current selection by one new BitmapObject
	    per connected component of its bitmap.
	*/
	public void breakSelectedBitmapObjectsIntoConnectedComponents() {
		// Group memberships of the whole selection are dropped before any object is split.
		removeRCOsGroupMemberships(m_dl_selected_objects_list);
		Enumeration rco = m_dl_selected_objects_list.elements();
		try {
			Viewer.showActivityIndicator();
			while(rco.hasMoreElements()) {
				RufConcreteObject this_rco = null;
				BitmapObject original_bitmap_object = null;
				Object t_obj = rco.nextElement();
				if (t_obj instanceof BitmapObject) {
					this_rco = (BitmapObject) t_obj;
					original_bitmap_object = (BitmapObject) this_rco;
					Bitmap original_bitmap = original_bitmap_object.getBitmap();
					DebugOutput.println("calling bitmap.connectedFiguresMask() on " + original_bitmap.toString());

					// Transparency must be applied before masking. A bitmap already transparent is
					// not processed again.
					if (original_bitmap.m_b_backgroundTransparent != true) {
						original_bitmap.makeBackgroundTransparent();
					}
					
					Viewer.showActivity("Masking");
					
					DList connected_component_bitmap_list = original_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
					Enumeration component = connected_component_bitmap_list.elements();

					// The original is removed before its components are added, so it is not left
					// alongside them.
					removePrimaryObject(original_bitmap_object);
					m_interaction_pane.removeDisplayObject(original_bitmap_object);
					Viewer.showActivity("BitmapObjects");
					while (component.hasMoreElements()) {
						Bitmap component_bitmap = (Bitmap) component.nextElement();
				
						BitmapObject bitmap_object = new BitmapObject(component_bitmap);
						bitmap_object.setSelfSelectable(true);
						bitmap_object.addSelectable(RufObject.m_null_ruf_object);
						bitmap_object.addSelectable(bitmap_object);
				
						addPrimaryObject(bitmap_object);
						m_interaction_pane.addDisplayObject(bitmap_object);
					}
				}
			}
		} finally {
			Viewer.hideActivityIndicator();
		}
		
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}

	public float CLUSTER_SCORE_THRESHOLD = 0.6F;
	public float CLUSTER_STABILITY_THRESHOLD = 0.4F;
	public boolean m_b_structure_run_p = false;

	public static DList db_vrss;
	public static DList db_boss;
	public static DList db_bors;
	public static DList db_borps;
	public static DList db_bors2;
	public static DList db_bors3;
	public static DList db_borps3;
	public static DList db_bors4;
	public static DList db_borps4;
	public static DList db_bors5;
	public static DList db_borps5;
	public static DList db_wgrs; 
	public static DList db_bors6;
	public static DList db_sc;
	public static DList db_sc0802; 

    /**
     * Re-segments the selected bitmaps into connected figures and groups them into text lines and
     * word groups as composite objects. An empty selection returns at once; pen strokes are only
     * put back as primary and display objects.
     */
    public void structureSelectedObjects() {
      DebugOutput.println(" in structureSelectedObjects...");
      try {
        if (m_dl_selected_objects_list.size()<1) { return; }

        // Selected objects are taken out of the primary set, the display and their groups before
        // new objects are built from them.
        removePrimaryObjects(m_dl_selected_objects_list);
        m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list, false);
        removeRCOsGroupMemberships(m_dl_selected_objects_list);

        Enumeration iterator;
        for (iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements(); ) {
           RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
           if (rco instanceof PenStroke) {
             addPrimaryObject(rco);
             m_interaction_pane.addDisplayObject(rco);
             m_dl_selected_objects_list.remove(rco);
           }
           if (rco instanceof BitmapObject) {
             BitmapObject bo = (BitmapObject)rco;
             // Backgrounds are made transparent before the union, because the binary bitmap below
             // is taken from the alpha plane.
             if (!bo.getBitmap().isBackgroundTransparent()) { bo.getBitmap().makeBackgroundTransparent(); }
           } else {
             DebugOutput.println(" problem: encountered a non-BitmapObject: "+rco.toString());
           }
        }
        Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);
        Viewer.showActivityIndicator();
        // This binary bitmap, not the connected figures, is what the ridge segments are computed
        // from.
        Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();
        DebugOutput.println("calling bitmap.connectedFiguresMask() on "+orig_bitmap.toString());
        Viewer.showActivity("Masking");

        DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
        Viewer.showActivity("Dusting");

        connected_component_bitmaps = VoronoiRidgeSegment.filterOutDustBitmaps(connected_component_bitmaps);
        iterator = connected_component_bitmaps.elements();
        // The menu item may not exist, hence the null check.
        if (m_customizer.m_menuItem_EditConnectedFigures != null) {
            m_customizer.m_menuItem_EditConnectedFigures.setEnabled(false);
        }
        Viewer.showActivity("BitmapObject");

        DList bos = new DList();
        while (iterator.hasMoreElements()) {
          Bitmap bitmap = (Bitmap)iterator.nextElement();
          BitmapObject bo = new BitmapObject(bitmap);
          bos.add(bo);
          // A new BitmapObject can select itself and the null object.
          bo.setSelfSelectable(true);
          bo.addSelectable(RufObject.m_null_ruf_object);
          bo.addSelectable(bo);
          addPrimaryObject(bo);
          m_interaction_pane.addDisplayObject(bo);
        }

        // Only the size-filtered list goes on to ridges and clustering; every BitmapObject built
        // above has already been made primary and displayed.
        DList boss = BitmapObject.filterOutlierSizeBitmapObjects(bos);

        Viewer.showActivity("Ridges");

        // This weighting is a static setting, so it also applies to any later ridge computation
        // until something changes it.
        VoronoiRidgeSegment.setOrWeightingFactor((float)5.);
        // The ridge results are read back from VoronoiRidgeSegment's static fields right after
        // this call, so they must be read before any later call replaces them; the returned list
        // itself is discarded.
        DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap, boss); vrs = VoronoiRidgeSegment.vrss;
        bos = VoronoiRidgeSegment.boss;
        DList cass = VoronoiRidgeSegment.cass;
        db_vrss = vrs;
        Viewer.showActivity("consolidating links");

        // Consolidation runs after the ridge segments are computed and before tree clustering.
        BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);

        Viewer.showActivity("Clusters");

        // The cluster rule is a static setting that stays in effect for later clustering calls.
        SimpleCluster.setClusterRule(SimpleCluster.SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE);
        SimpleBitmapObjectProximityCluster root_cluster = (SimpleBitmapObjectProximityCluster) SimpleCluster.runTreeClustering(boss);
        // With no root cluster the method returns without setting m_b_structure_run_p; the finally
        // block still hides the activity indicator.
        if (root_cluster == null) { return; }

        Viewer.showActivity("grouping clusters");

        DList sc = root_cluster.returnDescendentsSortedByScore();
        // Score pruning runs first, then stability pruning on what remains.
        DList sc0802 = SimpleCluster.pruneClustersByStability(SimpleCluster.pruneClustersByScore(sc, .8F), .2F);
        DList bors = BORiver.makeBORiversFromClusters(sc0802);
        db_bors = (DList)bors.clone();
        DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
        db_borps = (DList)borps.clone();
        DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
        db_bors2 = (DList)bors2.clone();
        DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2);
        // This changes bors3 in place and its result is unused, so the snapshot below is taken
        // after the mop-up.
        BORiver.mopUpContainedBOs(bors3);

        db_bors3 = (DList)bors3.clone();
        // Support pairs are found again from boss before each merge round rather than reusing the
        // earlier pairs.
        DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
        DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
        DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4);
        DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
        DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5);

        DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6);
          //// Procedure
          ////  1)  cluster the bos
          ////    IMPLICIT GROUPINGS
          ////  2)  find the bo.river pairs that share support
          ////  3)  merge compatible overlapping bo.river pairs best first
          ////  4)  handle alignment groupings
          ////    BO COHERENCE FILTERING
          ////  5)  find bo.river pairs that share support
          ////  6)  merge compatible overlapping bo.river pairs best first
          ////  7)  handle alignment groupings
          ////    TEXT STRING GROUPINGS
        db_boss = boss;
        // These static snapshots keep each stage's list after the run; all instances share them
        // and each run overwrites them.
        db_sc = sc;
        db_sc0802 = sc0802;
        db_borps = borps;
        db_bors2 = bors2;
        db_bors3 = bors3;
        db_borps3 = borps3;
        db_bors = bors;
        db_bors4 = bors4;
        db_bors5 = bors5;
        db_borps5 = borps5;
        db_bors6 = bors6;
        db_wgrs = wgrs;
        DList composite_object_list = new DList();

        Viewer.showActivity("resulting structures");

        // Both text-line rivers and word groups become composites, so every element of wgrs must
        // be a BORiver.
        DList all_groups = Util.append(bors6, wgrs);
        for (iterator = all_groups.elements(); iterator.hasMoreElements(); ) {
          BORiver bor = (BORiver)iterator.nextElement();
          CompositeObject composite_object = new CompositeObject(bor.getMemberBOs(), true);
          composite_object.setSelfSelectable(true);
          composite_object_list.add(composite_object);
          // Each support atom gets the composite as a selectable, so the group can be reached from
          // any of its members.
          for (Enumeration iterator2 = composite_object.getSupportAtoms().elements(); iterator2.hasMoreElements(); ) {
            RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
            rco.addSelectable(composite_object);
          }
        }

        // The display is repainted once, after all composites are built.
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();

        // Set only when every stage has completed.
        m_b_structure_run_p = true;
      } finally {
        Viewer.hideActivityIndicator();
      }
    }

  public DList problem_cfs = null;
  public DList cf2_chars, cf2_strokes, cf2_longbitmaps;

    /**
     * Sorts connected figures into chars, strokes and long bitmaps, builds curvilinear objects
     * from the strokes, and makes composites from closures and alignments. Unlike
     * structureSelectedObjects, it disables the menu item even when the selection is empty.
     */
    public void structureSelectedObjectsExperimental() {
      problem_cfs = new DList();
      DebugOutput.println(" in structureSelectedObjects...");
      DebugOutput.println("classifier loaded");
      try {
          if (m_customizer.m_menuItem_EditConnectedFigures != null) {
              m_customizer.m_menuItem_EditConnectedFigures.setEnabled(false);
          }
        if (m_dl_selected_objects_list.size()<1) { return; }

        removePrimaryObjects(m_dl_selected_objects_list);
        m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list, false);
        removeRCOsGroupMemberships(m_dl_selected_objects_list);

        Enumeration iterator;
        for (iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements(); ) {
           RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
           if (rco instanceof PenStroke) {
             addPrimaryObject(rco);
             m_interaction_pane.addDisplayObject(rco);
             m_dl_selected_objects_list.remove(rco);
           }
           if (rco instanceof BitmapObject) {
             BitmapObject bo = (BitmapObject)rco;
             if (!bo.getBitmap().isBackgroundTransparent()) { bo.getBitmap().makeBackgroundTransparent(); }
           } else {
             DebugOutput.println(" problem: encountered a non-BitmapObject: "+rco.toString());
           }
        }
        Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);
        Viewer.showActivityIndicator();

        orig_bitmap.makeBinaryBitmapOfAlphaPlane();
        DebugOutput.println("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on "+orig_bitmap.toString());
        Viewer.showActivity("ConnectedFigures");

       DList cf2s = null;
       DList [] cf2s_by_type = ConnectedFigure2.collectPrincipalConnectedFiguresTypes(cf2s, ConnectedFigure2.DEFAULT_THRESHOLD_ARRAY);
       // Index 0 holds chars, 1 strokes and 2 long bitmaps.
       cf2_chars = cf2s_by_type[0];
       cf2_strokes = cf2s_by_type[1];
       cf2_longbitmaps = cf2s_by_type[2];

        iterator = cf2s.elements();
        Viewer.showActivity("Sorting "+cf2_chars.size()+" "+cf2_strokes.size()+" "+cf2_longbitmaps.size());

        DList bos = new DList();
        DList char_bos = new DList();
        DList crvos = new DList();
        while (iterator.hasMoreElements()) {
          ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
          // The region is carved before the source bitmap is read from the figure.
          cf2.carveSourceBitmapRegion(orig_bitmap);
          BitmapObject bo = new BitmapObject(cf2.getSourceBitmap());
          if (bo == null) {
            problem_cfs.add(cf2);
          }
          bos.add(bo);
          bo.setSelfSelectable(true);
          bo.addSelectable(RufObject.m_null_ruf_object);
          bo.addSelectable(bo);
          addPrimaryObject(bo);
          m_interaction_pane.addDisplayObject(bo);

          // Only stroke figures become CurvilinearObjects; chars and long bitmaps go to char_bos,
          // and a figure in no list still gets a BitmapObject.
          if (cf2_strokes.contains(cf2)) {
             CurvilinearObject crvo = new CurvilinearObject(cf2, bo);
             crvos.add(crvo);
          }
          if (cf2_chars.contains(cf2) || cf2_longbitmaps.contains(cf2) ) {
             char_bos.add(bo);
          }
        }
        Viewer.showActivity("CurvilinearObjects");
        DList crvosr = crvos;

        Viewer.showActivity("Closures");


          // Ends are linked before closed paths are searched for.
          SimpleEndLink.linkCOs(crvosr);
          DList cpos = ClosedPathObject.findClosedPathObjects(crvosr, 0);
          s.cpos = cpos;

          Viewer.showActivity("Alignments");

          DList crvos_alex = s.alignmentAndExtendedGroupCOs(crvosr);
          s.cos_alex = crvos_alex;

          DList new_cos = new DList();
          Viewer.showActivity("Composite Objects");
          DebugOutput.println("**** Creating Closure Composite Objects ***");
          for (iterator = cpos.elements(); iterator.hasMoreElements();) {
            ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
            DList support_crvos = cpo.getSupportAtoms();
            // A path or curve with no support atoms yields no composite.
            if (support_crvos == null || support_crvos.size()<=0) { continue; }
            DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
            // check for doubles
            CompositeObject existing_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
            if (existing_co == null) {
              // Closure composites are made self-selectable but, unlike the alignment ones below,
              // are not given the null object or themselves as selectables.
              CompositeObject co = new CompositeObject((DList)support_bos.clone(), true);
              co.setSelfSelectable(true);
              DebugOutput.println("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of ClosedPathObject "+cpo.toString());
              new_cos.add(co);
              for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements(); ) {
                RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
                rco.addSelectable(co);
              }
            }
          }

          DebugOutput.println("**** Creating Alignment and Continuity Composite Objects ***");
          for (iterator = crvos_alex.elements(); iterator.hasMoreElements();) {
            CurvilinearObject crvo = (CurvilinearObject)iterator.nextElement();
            DList support_crvos = crvo.getSupportAtoms();
            if (support_crvos == null || support_crvos.size()<=0) { continue; }
            DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
            // check for doubles
            CompositeObject existing_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
            if (existing_co == null) {
              CompositeObject co = new CompositeObject((DList)support_bos.clone(), true);
              co.setSelfSelectable(true);
              co.addSelectable(RufObject.m_null_ruf_object);
              co.addSelectable(co);
              DebugOutput.println("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of CurvilinearObject "+crvo.toString());
              new_cos.add(co);
              for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements(); ) {
                RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
                rco.addSelectable(co);
              }
            }
          }

          s.cpos4 = new_cos;
      } finally {
        Viewer.hideActivityIndicator();
      }
    }
     public static DList m_ccrvos;
     public static DList m_char_type_bitmaps;

  ////////////////////////////////////////////////////////
  public    void              structureSelectedObjectsExperimentalOldMethod()
  {
    DebugOutput.println(" in structureSelectedObjects...");
    try
    {
      if (m_customizer.m_menuItem_EditConnectedFigures != null)
      { m_customizer.m_menuItem_EditConnectedFigures.setEnabled(false); }
      // An empty selection returns here, and the finally block still calls hideActivityIndicator
      // even though no indicator was shown.
      if (m_dl_selected_objects_list.size() < 1) { return; }
      // The selected objects leave the primary and display lists before the derived objects are
      // added, so the originals are not shown underneath what replaces them.
      removePrimaryObjects(m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list,
      false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);

      Enumeration iterator = m_dl_selected_objects_list.elements();
      while (iterator.hasMoreElements())
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof PenStroke)
        { addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject))
        { DebugOutput.println(" problem: encountered a non-BitmapObject: "
          + rco.toString());
          continue;
        }
        BitmapObject bo = (BitmapObject) rco;
        // Backgrounds are made transparent before the union, because the binary bitmap below is
        // read from the alpha plane of that union.
        if (!bo.getBitmap().isBackgroundTransparent())
        { bo.getBitmap().makeBackgroundTransparent(); }
      }

      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap
      (m_dl_selected_objects_list);

      //ensure alpha plane has decisions
      Viewer.showActivityIndicator();
      // This binary bitmap is kept for the ridge computation near the end of the run.
      Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();

      DebugOutput.println
      ("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on "
        + orig_bitmap.toString());
      Viewer.showActivity("ConnectedFigures");
      DList bos = new DList();
      DList crvos = new DList();
      DList char_bos = new DList();
      DList curve_arrays = new DList();
      DList char_type_bitmaps = new DList();

      Geometry.translateObjects
		(orig_bitmap.getX(), orig_bitmap.getY(), char_type_bitmaps);
      Geometry.translateObjects
		(orig_bitmap.getX(), orig_bitmap.getY(), curve_arrays);
      char_type_bitmaps = VoronoiRidgeSegment.filterOutDustBitmaps
		(char_type_bitmaps);
      m_char_type_bitmaps = char_type_bitmaps;
      // With no character bitmaps and no curves nothing would replace the selection, so it goes
      // back on the primary list and the display (its groups stay dissolved).
      if (char_type_bitmaps.size() < 1 && curve_arrays.size() < 1)
      { addPrimaryObjects(m_dl_selected_objects_list);
        m_interaction_pane.addDisplayObjects(m_dl_selected_objects_list, true);
        return;
      }

      Viewer.showActivity("CharacterObjects");
      iterator = char_type_bitmaps.elements();
      while (iterator.hasMoreElements())
      { Bitmap bitmap = (Bitmap) iterator.nextElement();
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe
        (bitmap);
        BitmapObject bo = new BitmapObject(source_bitmap_region);
        bos.add(bo);
        char_bos.add(bo);
        bo.setSelfSelectable(true);
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);

        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
      }

      Viewer.showActivity("CurvilinearObjects");
      iterator = curve_arrays.elements();
      while (iterator.hasMoreElements())
      { CurveArray ca = (CurveArray) iterator.nextElement();
        Bitmap bitmap = ca.drawRadiusedCirclesIntoBitmap(true);
        bitmap = bitmap.thresholdBitmap();
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe
        (bitmap);
        // Carving can yield null, and that curve array then produces no BitmapObject and no
        // CurvilinearObject.
        if (source_bitmap_region != null)
        { BitmapObject bo = new BitmapObject(source_bitmap_region);
          m_interaction_pane.addDisplayObject(bo);
          CurvilinearObject crvo = new CurvilinearObject(ca, bo);
          bo.setCurvilinearObjectCounterpart(crvo);
          bos.add(bo);
          bo.setSelfSelectable(true);
          bo.addSelectable(RufObject.m_null_ruf_object);
          bo.addSelectable(bo);
          addPrimaryObject(bo);
          m_interaction_pane.addDisplayObject(bo);
          crvos.add(crvo);
        }
      }

      //link COs
      DList crvosr = crvos;
      // m_ccrvos, crvosr and crvos are one list object, so anything linkCOs changes in place shows
      // in all three.
      m_ccrvos = crvos;

      Viewer.showActivity("Closures");
      SimpleEndLink.linkCOs(crvosr);

      // do ClosedPathObjects
      DList cpos = ClosedPathObject.findClosedPathObjects(crvosr,
      0);

      s.cpos = cpos;

      Viewer.showActivity("Alignments");
      // do alignment and continuity
      DList crvos_alex = CurvilinearObject.
      alignmentAndExtendedGroupCOs(crvosr);

      s.cos_alex = crvos_alex;

      DList new_cos = new DList();

      Viewer.showActivity("Composite Objects");
      DebugOutput.println("**** Creating Closure Composite Objects ***");

      iterator = cpos.elements();
      while (iterator.hasMoreElements())
      { ClosedPathObject cpo = (ClosedPathObject) iterator.nextElement();
        DList support_crvos = cpo.getSupportAtoms();
        // Closed paths with no support atoms get no composite object.
        if (support_crvos == null || support_crvos.size() <= 0)
        { continue; }

        DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);

        // A support set that an existing composite already represents is not wrapped a second
        // time.
        if (returnExistingCompositeObjectRepresentingObjects
        (support_bos) != null)
        { continue; }

        // The clone gives the composite its own list, separate from the one getBOsForCOs returned.
        CompositeObject co = new CompositeObject((DList) support_bos.clone(),
        true);
        co.setSelfSelectable(true);
        co.setAssociatedGroupingObject(cpo);
        DebugOutput.println("creating CO " + co.toString()
        + " for support of size " + support_bos.size()
        + " of ClosedPathObject " + cpo.toString());
        Enumeration iterator2 = support_bos.elements();
        while (iterator2.hasMoreElements())
        { RufConcreteObject rco =
          (RufConcreteObject) (iterator2.nextElement());
          // Each supporting object lists the new composite among its selectables.
          rco.addSelectable(co);
        }
        new_cos.add(co);
      }

      DebugOutput.println("**** Creating Alignment and Continuity"
      + " Composite Objects ***");

      iterator = crvos_alex.elements();
      while (iterator.hasMoreElements())
      { CurvilinearObject crvo = (CurvilinearObject) iterator.nextElement();
        DList support_crvos = crvo.getSupportAtoms();
        if (support_crvos == null || support_crvos.size() <= 0)
        { continue; }

        DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);

        // Same duplicate rule as for closed paths: one composite per support set.
        if (returnExistingCompositeObjectRepresentingObjects
        (support_bos) != null)
        { continue; }

        CompositeObject co = new CompositeObject((DList) support_bos.clone(),
        true);
        co.setSelfSelectable(true);
        co.setAssociatedGroupingObject(crvo);
        DebugOutput.println("creating CO " + co.toString()
        + " for support of size " + support_bos.size()
        + " of CurvilinearObject " + crvo.toString());
        Enumeration iterator2 = support_bos.elements();
        while (iterator2.hasMoreElements())
        { RufConcreteObject rco =
          (RufConcreteObject) (iterator2.nextElement());
          rco.addSelectable(co);
        }
        new_cos.add(co);
      }

      s.cpos4 = new_cos;

      Viewer.showActivity("Characters");

      Viewer.showActivity("Ridges");
      // do VoronoiRidgeSegment
      DList boss = char_bos;

      // This weighting factor is static, so it stays at 5.0 for any later ridge computation as
      // well.
      VoronoiRidgeSegment.setOrWeightingFactor(5.0f);
      // Only the character BitmapObjects take part in the ridges and clustering below; curvilinear
      // ones do not.
      DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap, boss);
      db_vrss = vrs;

      // consolidate link info
      Viewer.showActivity("consolidating links");
      BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);

      String viewer_string = new String( "Clusters " + boss.size() );
      Viewer.showActivity(viewer_string);

      // The cluster rule is static and has to be set before runTreeClustering.
      SimpleCluster.setClusterRule(SimpleCluster.SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE);

      SimpleBitmapObjectProximityCluster root_cluster =
      (SimpleBitmapObjectProximityCluster)
      SimpleCluster.runTreeClustering(boss);

      // With no root cluster the run ends here: m_b_structure_run_p stays false, and every db_
      // field except db_vrss keeps its value from the previous run.
      if (root_cluster == null) { return; }

      Viewer.showActivity("grouping clusters");

      DList sc = root_cluster.returnDescendentsSortedByScore();

      DList sc0802 = null;

      // Score pruning at 0.8 runs first, then stability pruning at 0.2 on what is left.
      sc0802 = SimpleCluster.pruneClustersByStability
      (SimpleCluster.pruneClustersByScore(sc, 0.8f), 0.2f);

      // group contiguous BitmapObjects into BORivers
      DList bors= BORiver.makeBORiversFromClusters(sc0802);

      // Only boss is passed, so river pairs are looked up again after each merge and alignment
      // pass rather than reused.
      DList borps = BORiver.findBORiverPairsThatShareSupport(boss);

      DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs
      (borps, bors);

      DList bors3 = BORiver.performAlignmentGroupingOnBORivers
      (bors2);

      // The return value is not used, so any effect lands on bors3 or its members in place.
      BORiver.mopUpContainedBOs(bors3);

      DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);

      DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs
      (borps3, bors3);

      DList bors5 = BORiver.performAlignmentGroupingOnBORivers
      (bors4);

      DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);

      DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs
      (borps5, bors5);

      DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld
      (bors6);

      // These fields are assigned only after every clustering stage has returned.
      db_boss = boss;

      db_sc = sc;
      db_sc0802 = sc0802;

      db_bors = bors;
      db_borps = borps;
      db_bors2 = bors2;
      db_bors3 = bors3;
      db_borps3 = borps3;
      db_bors = bors;
      db_bors4 = bors4;
      db_bors5 = bors5;
      db_borps5 = borps5;
      db_bors6 = bors6;
      db_wgrs = wgrs;

      // wrap each river and word group in a selectable CompositeObject
      DList composite_object_list = new DList();

      Viewer.showActivity("resulting structures");

      // Every element of both lists is cast to BORiver in the loop below, so any other type in
      // either list throws ClassCastException.
      DList all_groups = Util.append(bors6, wgrs);

      iterator = all_groups.elements();
      while (iterator.hasMoreElements())
      { BORiver bor = (BORiver) iterator.nextElement();

        CompositeObject composite_object = new CompositeObject
        (bor.getMemberBOs(), true);
        composite_object.setSelfSelectable(true);
        composite_object.setAssociatedGroupingObject(bor);
        composite_object_list.add(composite_object);
        Enumeration iterator2 = composite_object.getSupportAtoms().elements();
        while (iterator2.hasMoreElements())
        { RufConcreteObject rco =
          (RufConcreteObject) (iterator2.nextElement());
          rco.addSelectable(composite_object);
        }

      }

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();

      // Set only when the whole run finishes without an early return or an exception.
      m_b_structure_run_p = true;
    }
    finally // cleanup
    { Viewer.hideActivityIndicator(); }
  }

  /**
   * Holds one of the TEXT_ENTRY_CONDITION_ values below.
   */
  public  int                 m_i_text_entry_condition;

  public  static final int    TEXT_ENTRY_CONDITION_EDIT_EXISTING_TSBO = 0;
  public  static final int    TEXT_ENTRY_CONDITION_INSERT_NEW_TEXT = 1;
  public  static final int    TEXT_ENTRY_CONDITION_REPLACE_SELECTED = 2;

  public  TextStringBitmapObject m_tsbo_for_text_edit;
  RufConcreteObject
  m_rco_for_text_edit;
  DList
  m_dl_selections_for_text_edit;

  public  InvisibleOverlayTextEntry	getInvisibleOverlayTextEntryPane()
  {
    getInteractionPane().getInteractionWindow();
    DisplayPanel dp = getInteractionPane().getDisplayPanel();
    initInvisibleOverlayTextEntryPane();
    // This runs on every call; AWT takes a component out of its old parent when it is added again,
    // so the overlay is not duplicated.
    dp.add(m_textEntry);
    dp.validate();
    return m_textEntry;
  }

  public  void initInvisibleOverlayTextEntryPane()
  {
    // The overlay is created once, hidden and non-opaque, and is shared with
    // TextStringBitmapObject through a static setter.
    if (m_textEntry == null)
    { m_textEntry = new InvisibleOverlayTextEntry(this,0);
      m_textEntry.setOpaque(false);
      m_textEntry.setVisible(false);
      TextStringBitmapObject.setInvisibleOverlayTextEntry(this.m_textEntry);
    }
  }

  public boolean m_b_just_resetting_toolbar = false;

  public  boolean             m_b_use_virtual_keyboard = false;
  public  boolean             m_b_user_has_set_virtual_keyboard_usage_this_session = false;

  
  static public int ms_virtual_keyboard_width = 836;
  static public int ms_virtual_keyboard_height = 311;

  public  static final float  ms_f_SHORTLINECUTOFF = 5.0f;
  public  static final float  ms_f_SHORTLINECUTOFF2 = 10.0f;

  static public int m_millis_allowed_to_accept_relatively_short_path_as_stroke = 250;

  public  static final float  ms_f_SELECTIONCUTOFF = 5.0f;
  public  static final float  ms_f_INKSCRIBESELECTDISTANCE = 8.0f;
  public  DList               m_processed_IPSODs;
  public  static final float  DEFAULT_MIN_PATH_LENGTH = 5.0f;

  public  void setUseVirtualKeyboard(boolean val)
  {
    m_b_use_virtual_keyboard = val;
    m_b_user_has_set_virtual_keyboard_usage_this_session = true;
  }

  /**   Usage: Toolbar calls here when FontTypeChooserComboBox action
                       occurrs.
        @param   str_font_family --  font family name                       */
  public  void setOrChangeFontFamily(String str_font_family)
  {
    boolean selected_tsbos_p = false;
    boolean change_default = true;

    // Toolbar events that arrive while the toolbar is being reset are ignored, so they change
    // neither the selection nor the defaults.
    if (m_b_just_resetting_toolbar) { return; }
    // The first font change creates the overlay hidden with its rectangle erased, so the
    // visibility check below is false on that call.
    if (m_textEntry == null)
    { getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }
    // Text that is currently being typed takes the new family as well as any selected text
    // objects.
    if (m_textEntry != null && m_textEntry.isVisible())
    { m_textEntry.adjustFontFamilyOfExistingText(str_font_family);
    }

    DList  // of TextStringBitmapObject
    tsbos = new DList();

    Enumeration iterator = m_dl_selected_objects_list.elements();
    while (iterator.hasMoreElements())
    { RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        tsbo.changeFontFamily(str_font_family);
        selected_tsbos_p = true;
      }
    }
    // The default family for new text changes only when no text object is selected.
    if (!selected_tsbos_p)
    { m_text_entry_font_family = str_font_family; }
    setToolbarPropertiesForSelectedItems();
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }

  /**   Usage: Toolbar calls here when FontSizeChooserComboBox action
                       occurrs.
        @param   new_font_size --  font size                       */
  public  void setOrChangeFontSize(int new_font_size)
  {
    boolean selected_tsbos_p = false;
    boolean change_default = true;
    if (m_b_just_resetting_toolbar) { return; }
    if (m_textEntry == null)
    { getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }
    if (m_textEntry != null && m_textEntry.isVisible())
    { m_textEntry.adjustFontSizeOfExistingText(new_font_size);
    }
    DList  // of TextStringBitmapObject
    tsbos = new DList();
    Enumeration iterator = m_dl_selected_objects_list.elements();
    while (iterator.hasMoreElements())
    { RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        tsbo.changeFontSize(new_font_size);
        selected_tsbos_p = true;
      }
    }
    if (!selected_tsbos_p || !change_default)
    { m_current_text_entry_font_size = new_font_size; }
    setToolbarPropertiesForSelectedItems();
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }

  /**   Usage: Toolbar calls here when FontColorChooserComboBox action
                       occurrs.
        @param   str_font_color --  font color name                       */
  public  void setOrChangeFontColor(String str_font_color)
  {
    boolean selected_tsbos_p = false;
    boolean change_default = true;

    // The color string is converted before the toolbar-reset guard, so this conversion runs even
    // when the event is ignored.
    Color color = ColorUtils.stringColorToColor(str_font_color);

    if (m_b_just_resetting_toolbar) { return; }
    if (m_textEntry == null)
    { getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }
    if (m_textEntry != null && m_textEntry.isVisible())
    { m_textEntry.adjustFontColorOfExistingText
      (ColorUtils.stringColorToColor(str_font_color));
    }
    Enumeration iterator = m_dl_selected_objects_list.elements();
    while (iterator.hasMoreElements())
    { RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        tsbo.changeFontColor(str_font_color);
        selected_tsbos_p = true;
      }
      else if (rco instanceof PenStroke)
      { PenStroke ps = (PenStroke) rco;
        ps.setColor(color);
        selected_tsbos_p = true;
      }
    }
    if (!selected_tsbos_p)
    { m_str_text_entry_font_color = str_font_color; }
    setToolbarPropertiesForSelectedItems();
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }

  /** Returns the selected TSBO if it is the only selected object,
  otherwise null. */
  public  TextStringBitmapObject
  getIsThereExactlyOneSelectedTSBO()
  {
    DList selected_objects = getSelectedObjects();
    // A selection of any size other than one returns null, even when it contains text objects.
    if (selected_objects.size() == 1)
    { RufConcreteObject rco = (RufConcreteObject) selected_objects.at(0);
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        return tsbo;
      }
    }
    return null;
  }

  /**   Starts text entry without an initial character; '\uffff' marks
        that none was typed.                       */
  public  void editOrInsertText()
  { editOrInsertText(Character.MAX_VALUE); }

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
          bringUpVirtualKeyboard (iote.getX(), iote.getY() + iote.getHeight() + 10);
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
        m_dl_selections_for_text_edit = null;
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

    /**
     * Checks whether the current selection has a formality counterpart.
     * The first slot is set for a counterpart of formality level 2, the
     * second slot for a counterpart of formality level 1.
     */
    public boolean[] assessProspectsForSwappingInFormalityCounterpartsForSelectedObjects()
	{
	boolean[] formality_possibilities = new boolean[2];

	//first deal with the case that the current selection includes a general CompositeObject.
	//If it does not, then check for the stroke-group special case.
	RufObject co = returnExistingCompositeObjectRepresentingObjects(m_dl_selected_objects_list);
	if (co != null)
	    {
	    RufObject counterpart_ro = co.getFormalityCounterpart();
	    if (counterpart_ro != null)
		{
		int counterpart_ro_formality_level = counterpart_ro.getObjectFormalityLevel();
		if (counterpart_ro_formality_level == 2)
		    {
		    formality_possibilities[0] = true;
		    }
		else
		    if (counterpart_ro_formality_level == 1)
			{
			formality_possibilities[1] = true;
			}
		// This returns as soon as any counterpart exists, even one of another level, which leaves
		// both slots false.
		return(formality_possibilities);
		}
	    }

	//check the special case of a stroke-based group.
	RufConcreteObject rco;
	Enumeration iterator = m_dl_selected_objects_list.elements();
	while (iterator.hasMoreElements())
	    {
	    // Every selected object is cast to RufConcreteObject, so any other type here throws
	    // ClassCastException.
	    rco = (RufConcreteObject) iterator.nextElement();
	    OrderedSet afri_roles = rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
	    if (afri_roles != null)
		{
		Enumeration roles_iterator = afri_roles.elements();
		// Only the first such relation of each object is examined. Flags from all selected objects
		// accumulate, and none are cleared.
		if (roles_iterator.hasMoreElements())
		    {
		    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
		    RufObject counterpart_ro = afri.getRelatedToObject();
		    int counterpart_ro_formality_level = counterpart_ro.getObjectFormalityLevel();
		    if (counterpart_ro_formality_level == 2)
			{
			formality_possibilities[0] = true;
			}
		    if (counterpart_ro_formality_level == 1)
			{
			formality_possibilities[1] = true;
			}
		    }
		}
	    }
	//special case -- if there is exactly one PenStroke object in the current selection,
	//we'll just return a "true" in the first slot.
	if (m_dl_selected_objects_list.size() ==  1)
	    {
	    RufObject ro = (RufObject) m_dl_selected_objects_list.at(0);
	    if (ro instanceof PenStroke)
		{
		PenStroke pen_stroke = (PenStroke) ro;
		formality_possibilities[0] = true;
		}
	    }
	return(formality_possibilities);
	}

    /**
     * Opens a dialog to edit the text tag metadata of ro, creating a MetadataLink if none exists.
     */
    public void editTextTag(RufObject ro)
    {
	String metadata_text = null;
	MetadataObject mdo = null;
	MetadataObject existing_text_tag_mdo = null;

	getInteractionPane().getDisplayPanel();

	ro.getRelationsOfType("MetadataLink");
	// Metadata type 0 is also used when creating a new tag below, so a later edit finds and
	// updates the same object.
	existing_text_tag_mdo = MetadataObject.getMetadataObjectOfType(ro, 0);
	metadata_text = MetadataObject.getTextTagString(ro);

	//bring up simple text-entry dialog
	SimpleTextEntry ste_dialog = null;
	if (metadata_text != null)
	    {
	    DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
	    ste_dialog = new SimpleTextEntry("Edit Text Tag", true, metadata_text);
	    }
	else
	    {
	    ste_dialog = new SimpleTextEntry("Edit Text Tag", true);
	    }
	ste_dialog.setVisible(true);
	// On cancel nothing is changed and split operations are kept.
	if (!ste_dialog.wasOkClose())
	    {
	    return;
	    }

	//extract the metadata text string from the text-entry dialog
	metadata_text = ste_dialog.getText();

	    clearLatestSplitOperations();

	DebugOutput.println("ste: " + ste_dialog.toString() + " text: " + metadata_text);

	//if there is an existing text tag metadata object, use its
	//setMetadataString method
	if (existing_text_tag_mdo != null)
	    {
	    // Updating in place keeps a single text tag per object instead of adding another link.
	    existing_text_tag_mdo.setMetadataString(metadata_text);
	    }
	else
	    {
	    //metadata object was not found, make a new instance and add
	    //it to the RufObject metadata:
	    mdo = new MetadataObject(0, metadata_text);
	    MetadataLink mdl = new MetadataLink(ro, mdo);
	    ro.addRelation(mdl);
	    }
    }

    /**
     * Opens a dialog to edit the hyperlink metadata of ro, creating a MetadataLink if none exists.
     */
    public void editHyperlink(RufObject ro)
    {
	String metadata_text = null;
	MetadataObject mdo = null;
	MetadataObject existing_hyperlink_mdo = null;

	getInteractionPane().getDisplayPanel();

	ro.getRelationsOfType("MetadataLink");
	// Metadata type 1 matches the type used when a new hyperlink object is created below.
	existing_hyperlink_mdo = MetadataObject.getMetadataObjectOfType(ro, 1);
	metadata_text = MetadataObject.getHyperlinkTextString(ro);

	//bring up simple text-entry dialog
	SimpleTextEntry ste_dialog = null;
	if (metadata_text != null)
	    {
	    DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
	    ste_dialog = new SimpleTextEntry("Edit Hyperlink", true, metadata_text);
	    }
	else
	    {
	    ste_dialog = new SimpleTextEntry("Edit Hyperlink", true);
	    }
	ste_dialog.setVisible(true);
	// On cancel nothing is changed and split operations are kept.
	if (!ste_dialog.wasOkClose())
	    {
	    return;
	    }

	//extract the metadata text string from the text-entry dialog
	metadata_text = ste_dialog.getText();

	    // Hyperlink text is trimmed before storing, while text tags are stored as entered.
	    metadata_text = metadata_text.trim();
	    clearLatestSplitOperations();

	DebugOutput.println("ste: " + ste_dialog.toString() + " text: " + metadata_text);

	//if there is an existing hyperlink metadata object, use its
	//setMetadataString method
	if (existing_hyperlink_mdo != null)
	    {
	    existing_hyperlink_mdo.setMetadataString(metadata_text);
	    }
	else
	    {
	    //metadata object was not found, make a new instance and add
	    //it to the RufObject metadata:
	    mdo = new MetadataObject(1, metadata_text);
	    MetadataLink mdl = new MetadataLink(ro, mdo);
	    ro.addRelation(mdl);
	    }
    }

    public void setUndoEditAdmin(ss05_UndoEditAdmin uea)
    {
	m_UndoEditAdmin_myEditManager = uea;
    }

    /**
     * Discards all undo history. setUndoEditAdmin must have been called first.
     */
    public void resetEditManager()
    {
	m_UndoEditAdmin_myEditManager.discardAllEdits();
    }

    public boolean m_b_TabletPCPen = false;
    //keep track of the last 2 fully collected and accepted pen paths:
    public PenPath m_last_accepted_pen_path;
    public PenPath m_previous_to_last_accepted_pen_path;
    //keep track of the corresponding PenStroke instances too:
    public PenStroke m_last_accepted_pen_stroke;
    public PenStroke m_previous_to_last_accepted_pen_stroke;

    //keep track of the last closed (non-scratchout) path
    public PenPath m_last_closed_pen_path = null;
    //keep track of the last "possible" scratchout
    public PenStroke m_last_possible_scratchout_pen_stroke = null;

    //try keeping current selection polygon as persistant member
    public Polygon m_last_selection_polygon = null;

    public int m_command_menu_x_loc;
    public int m_command_menu_y_loc;

    public PenPath m_draw_path;
    public float m_i_window_drag_start_x;
    public float m_i_window_drag_start_y;
    public long m_drag_start_time;

    public void showBringUpCommandsPopupMenuForSelectedObjects()
    {
	//bounding box union of all selected objects
	BoundingBox selected_objects_bbox = new BoundingBox();
	BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list, selected_objects_bbox);

	int x = (int) selected_objects_bbox.getLR_X() + 20;
	int y = (int) selected_objects_bbox.getUL_Y() - 20;

	// The +20/-20 offset is applied in image units and the result is scaled to window pixels. For
	// example, LR_X 100 at zoom 2 gives 240.
	m_command_menu_x_loc = (int) (x * m_display_panel.getZoom());
	m_command_menu_y_loc = (int) (y * m_display_panel.getZoom());

	//keep the menu inside the visible area
	m_command_menu_x_loc = Fmath.min(m_command_menu_x_loc, m_display_panel.getParent().getWidth() - m_dpml_ink_mode.m_bringup_command_menu_popup_menu.getWidth() - 4);
	m_command_menu_y_loc = Fmath.max(m_command_menu_y_loc, 4);

	DebugOutput.println("ss05_Controller.showBringUpCommandsPopupMenuForSelectedObjects() (" + m_command_menu_x_loc + ", " +  m_command_menu_y_loc + ")");

	m_display_panel.setComponentPopupMenu(m_dpml_ink_mode.m_bringup_command_menu_popup_menu);
	m_dpml_ink_mode.m_bringup_command_menu_popup_menu.show(getDisplayPanel(), m_command_menu_x_loc, m_command_menu_y_loc);
	m_display_panel.requestFocus();
    }

    public void unShowBringUpCommandsPopupMenu()
    {
	m_dpml_ink_mode.m_bringup_command_menu_popup_menu.setVisible(false);
    }


    public void unShowCommandPopupMenu()
    {
	m_dpml_ink_mode.m_command_popup_menu.setVisible(false);
    }

    public void printFocusOwner()
    {
	DebugOutput.println("Focus owner: " + ((JFrame) m_interaction_pane.getParent().getParent().getParent()).getFocusOwner());
    }

    public PenPath getDrawPath()
    {
	return(m_draw_path);
    }

    /**
     * Starts a new draw path at the press point and records the start time and color.
     */
    public void initiateDrag(int window_x, int window_y, boolean display_the_path)
    {
	//convert to image coordinates
	float image_x = window_x / m_display_panel.getZoom();
	float image_y = window_y / m_display_panel.getZoom();
	Path path = new Path(image_x, image_y);

	m_draw_path = new PenPath(path);
	// The window and image bounds all start at the press point, so a drag that never moves has
	// zero extent.
	m_i_window_drag_min_x = window_x;
	m_i_window_drag_min_y = window_y;
	m_i_window_drag_max_x = window_x;
	m_i_window_drag_max_y = window_y;

	m_f_image_drag_min_x = image_x;
	m_f_image_drag_min_y = image_y;
	m_f_image_drag_max_x = image_x;
	m_f_image_drag_max_y = image_y;

	m_f_image_drag_start_x = image_x;
	m_f_image_drag_start_y = image_y;

	m_i_window_drag_start_x = window_x;
	m_i_window_drag_start_y = window_y;
	m_drag_start_time = System.currentTimeMillis();

	//provide a color for the PenPath to appear in
	//check the current value stored for m_str_text_entry_font_color
	//and convert it to a Color instance
	int color_as_a_mode = ColorUtils.stringColorToColor(m_str_text_entry_font_color).getRGB();
	// getRGB packs alpha into the top byte, so opaque colors are negative ints. The widening cast
	// sign-extends them, e.g. 0xFFFF0000 becomes 0xFFFFFFFFFFFF0000, and the mask below reduces it
	// to 0xFF0000.
	long true_mode = (long) color_as_a_mode;
	true_mode = true_mode & 0x00FFFFFFL; //strip off the alpha component

	// The alpha-free color is passed as the perspective mode. The full Color is set on the path
	// separately.
	m_interaction_pane.setViewSinglePerspectiveMode(m_draw_path, 0L, true_mode);
	m_draw_path.setColor(ColorUtils.stringColorToColor(m_str_text_entry_font_color));
	if (display_the_path)
	    {
	    m_interaction_pane.addDisplayObject(m_draw_path);
	    }
    }

    /**
     * Adds a point and grows the window-space bounds of the drag.
     */
    public void extendDrawPath(int window_x, int window_y)
    {
	float f_zoom = m_display_panel.getZoom();

	// Points are stored in image coordinates, while the bounds below stay in window pixels.
	m_draw_path.extend(window_x / f_zoom, window_y / f_zoom);

	m_i_window_drag_min_x = window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x;
	m_i_window_drag_min_y = window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y;
	m_i_window_drag_max_x = window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x;
	m_i_window_drag_max_y = window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y;
    }

    public static final float MIN_INTERPOINT_DISTANCE = 10.0f;
    public Path m_last_draw_path;
    /**
     * Classifies the finished path as a tap, a move of the selection, or a stroke.
     */
    public int dealWithPenPath(int current_state)
    {
	//very short paths are treated as taps
	if (m_draw_path.getPathLength() < 5.0f)
	    {
	    return(analyzePenPathAsTap(m_draw_path));
	    }
	long path_duration_millis = m_draw_path.getStopTime() -
	    m_draw_path.getStartTime();
	//a relatively short path drawn quickly is also treated as a tap, not a stroke
	if ((m_draw_path.getPathLength() < 10) &&
	    (path_duration_millis < m_millis_allowed_to_accept_relatively_short_path_as_stroke))
	    {
	    return(analyzePenPathAsTap(m_draw_path));
	    }
	else
	    {
	    // In state 109 the path is recorded as a translate operation for undo and the command menu
	    // is shown, instead of being analyzed as a stroke.
	    if (current_state == sm_INKMODE_PEN_MOVE_SELECTIONS_STATE)
		{
		m_last_operation_was_select_objects = false;
		DList associated_co_ops = new DList();

		resizeAnyProvisionalCompositeSelection();
		if (promoteAnyProvisionalCompositeSelection())
		    {
		    AddCOOperation add_co_op = new AddCOOperation(m_provisional_composite_object, this);
		    associated_co_ops.add(add_co_op);
		    }

		//make the newly added or refreshed selection boundary underline the selected objects:
		if (m_provisional_composite_object != null)
		    {
		    m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
		    }

		// The list is started over here, so only the operations gathered from this point on go
		// into the translate operation.
		associated_co_ops = new DList();
		resizeAnyProvisionalCompositeSelection();
		if (m_b_basic_auto_group_mode)
		    {
		    if (promoteAnyProvisionalCompositeSelection())
			{
			AddCOOperation add_co_op = new AddCOOperation(m_provisional_composite_object, this);
			associated_co_ops.add(add_co_op);
			}

		    //make the newly added or refreshed selection boundary underline the selected objects:
		    if (m_provisional_composite_object != null)
			{
			m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents(1);
			}
		    }

		if (m_b_basic_auto_ungroup_mode)
		    {
		    //replace the currently existing composite objects
		    //(if any) of the moved objects
		    DList operation_list = restructureCompositeObjectsForMovedRCOs(getSelectedObjects(), false, false);
		    // Restructuring operations come first in the combined list, and the latest split
		    // operations are appended after them.
		    associated_co_ops = Util.nappend(operation_list, associated_co_ops);
		    }
		
		associated_co_ops = Util.nappend(associated_co_ops, getLatestSplitOperations());			

		getLastImageX();
		getLastImageY();
		getLastPressImageX();
		getLastPressImageY();

		TranslateObjectsOperation translate_objects_op = null;
		// A copy of the selection list is recorded, so later selection changes do not alter this
		// undoable operation.
		translate_objects_op = new TranslateObjectsOperation(
		    (DList) (getSelectedObjects().clone()),
		    m_provisional_composite_object,
		    associated_co_ops,
		    getLastImageX() - getLastPressImageX(),
		    getLastImageY() - getLastPressImageY(),
		    this);
		m_UndoEditAdmin_myEditManager.addEditableOperation(translate_objects_op);

		showBringUpCommandsPopupMenuForSelectedObjects();
		return(sm_INKMODE_PEN_UP_STATE);
		}
	    else
		{
		int result = analyzePenPathAsStroke(m_draw_path);
		return(result);
		}
	    }
    }

    /**
     * All timestamps start at construction time, so the first interval is measured from then.
     */
    public long m_baseline_time = System.currentTimeMillis();
    public long m_time_of_last_tap = System.currentTimeMillis();
    public long m_time_of_previous_to_last_mouse_press = System.currentTimeMillis();
    public long m_time_of_last_mouse_press = System.currentTimeMillis();
    public long m_time_of_last_mouse_release = System.currentTimeMillis();

  static public long m_min_millis_between_successive_taps = 200l;
  static public long m_min_millis_between_stroke_and_tap = 500l;
  static public long m_min_millis_for_non_bounce_pen_tap = 20l;

    public long m_time_of_last_draw_point;
    /**
     * Minimum pen-up time in milliseconds.
     */
    public long m_min_pen_up_millis_before_scratchout = 600L;

  static public long m_min_pen_up_millis_before_encircling = 250l;

    /**
      * Interprets the pen path as a tap: selects the objects at the tap point
      * and shows or hides the command popup menu accordingly.
      */
    public int analyzePenPathAsTap(PenPath draw_path)
    {
	Point tap_point = draw_path.getCentroid();

	m_interaction_pane.removeDisplayObject(draw_path);

	long current_time = System.currentTimeMillis();
	// A tap starting too soon after the last accepted stroke only updates the menu and leaves the
	// selection unchanged. For example, a stroke stopping at 1000 and a tap starting at 1150 with
	// a threshold of 200 gives 150 < 200.
	if (((m_last_accepted_pen_path != null) &&
	      ((draw_path.getStartTime() - m_last_accepted_pen_path.getStopTime()) <
	       m_min_millis_between_stroke_and_tap)))

	    {
	    //tap follows the last stroke too closely: just show regular menu
	    if (m_dl_selected_objects_list.size() > 0)
		{
		showBringUpCommandsPopupMenuForSelectedObjects();
		}
	    else
		{
		unShowBringUpCommandsPopupMenu();
		}

	    m_time_of_last_tap = current_time;
	    return(sm_INKMODE_PEN_UP_STATE);
	    }
	else
	    {
	    long tap_duration = m_time_of_last_mouse_release - m_time_of_last_mouse_press;
	    long release_previous_press_duration = m_time_of_last_mouse_release - m_time_of_previous_to_last_mouse_press;
	    m_time_of_last_tap = current_time;
	    }

	m_xs_recognizer.preInterpretPenPathsInInputQueue();

	replaceBrokenUpStrokesOnCanvas();

	int num_tap_selected_objects = -1;
	DList tap_selected_objects;
	// A null result means nothing was hit. The selection is then cleared and the selection indices
	// are reset.
	tap_selected_objects = m_xs_recognizer.selectTap(tap_point, m_last_operation_was_select_objects);

	if (tap_selected_objects == null)
	    {
	    m_last_operation_was_select_objects = false;
	    tap_selected_objects = new DList();
	    resetAllObjectsCurrentSelectionIndices();
	    }
	else
	    {
	    m_last_operation_was_select_objects = true;
	    num_tap_selected_objects = tap_selected_objects.size();
	    }
	// The selection is set first so the view refresh, the toolbar and the provisional composite
	// all work from the new selection.
	setSelectedObjects(tap_selected_objects);
	refreshSelectedObjectsViewObjects();
	setToolbarPropertiesForSelectedItems();
	createProvisionalCompositeObjectForSelection();

	//show regular menu
	if (tap_selected_objects.size() > 0)
	    {
	    showBringUpCommandsPopupMenuForSelectedObjects();
	    }
	else
	    {
	    unShowBringUpCommandsPopupMenu();
	    }
	return(sm_INKMODE_PEN_UP_STATE);
    }

    public boolean m_last_operation_was_select_objects = false;


    // recognition

    // classifies a finished pen path: 100 = ink stroke, 101 = possible selection, 110 = scratchout
    public int analyzePenPathAsStroke( PenPath draw_path )
    {
        draw_path.getCentroid();

        // Pen-up gap is the start of this path minus the stop of the one analyzed before it. For
        // the first path the reference time is still 0, so the gap equals the start time and
        // passes both timing tests.
        long pen_up_time_before_this_draw_path = draw_path.getStartTime() - m_time_of_last_draw_point;

        m_last_draw_path = draw_path;
        // The reference time moves forward for every analyzed path, whatever it is classified as,
        // so the next gap is measured from this path.
        m_time_of_last_draw_point = draw_path.getStopTime();
        // we are going to treat it as a stroke
        m_interaction_pane.removeDisplayObject(draw_path);

        if ( pen_up_time_before_this_draw_path > m_min_pen_up_millis_before_scratchout && draw_path.size()>10 && draw_path.penPathCouldBeScratchoutGesture() ) {
            // find objects in area
            Polygon draw_path_convex_hull = Geometry.figureConvexHullOfPoints( draw_path.getPointList() );
            DList objects_covered_by_possible_scratchout = getPrimaryObjectsIntersectingPolygon( draw_path_convex_hull );
            int path_convex_hull_width = (int) draw_path_convex_hull.getBBox().getWidth();
            int path_convex_hull_height = (int) draw_path_convex_hull.getBBox().getHeight();
            // The area limit is twice the hull's bounding-box area. For a hull box of 50 by 20 the
            // limit is 2000. Only the first list returned replaces the candidates.
            DList[] filter_result = BoundingBox.filterIBBoxesByArea( objects_covered_by_possible_scratchout, 0.0f, path_convex_hull_width * path_convex_hull_height * 2.0f );
            objects_covered_by_possible_scratchout = filter_result[0];
            DebugOutput.println("objects covered: "+objects_covered_by_possible_scratchout.size());

            // Queued raw strokes are checked only when no primary object survived the area filter.
            if ( objects_covered_by_possible_scratchout.size() == 0 && m_raw_stroke_queue.hasObjects() ) {
                // perhaps this gesture is covering unrecognized pen strokes
                // that are still waiting in the raw stroke queue
                DList raw_stroke_queue_objects  = m_raw_stroke_queue.getAllObjects();
                objects_covered_by_possible_scratchout = getObjectsIntersectingPolygon( draw_path_convex_hull, raw_stroke_queue_objects );
            }

            if ( objects_covered_by_possible_scratchout.size() > 0 ) {
              // we are probably scratching to delete
              // promote aggregated strokes

              m_xs_recognizer.preInterpretPenPathsInInputQueue();
              replaceBrokenUpStrokesOnCanvas();

              // recognize the pen path as a scratchout gesture against this new, more complete list of objects
              PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
              // Giving the filled path its own id as parent id makes it look up to itself in
              // m_ppdid_to_raw_penpath_hashtable, where tentativelyAcceptPenPathAsInk stores paths
              // under getId(). replaceBrokenUpStrokesOnCanvas relies on that lookup to find and
              // remove the raw path behind each finished stroke.
              filled_path.setParentPathId( filled_path.getId() ); // to make it look like it isn't derived from anything

              DList newly_selected_objects = m_xs_recognizer.scratchOut( filled_path );

              PenStroke filled_path_penstroke = new PenStroke(filled_path);
              // scratchout, add self as its own selectable so that we can
              // withdraw scratchout operation as ink
              filled_path_penstroke.addSelectable( RufObject.m_null_ruf_object );
              filled_path_penstroke.addSelectable( filled_path_penstroke );
              // Kept so heyThatWasntADrawStrokeThatWasADeleteGesture can withdraw this stroke. It
              // is set even when the stroke turns out to be plain ink.
              m_last_possible_scratchout_pen_stroke = filled_path_penstroke;
             DebugOutput.println("Analyze as stroke replacing filled_path "+filled_path.toString()+" with filled_path_penstroke "+filled_path_penstroke.toString());

              removePrimaryObject( filled_path );

              // A null result means ink. The stroke is added directly, without entering the raw
              // stroke queue or updating the last accepted stroke.
              if (newly_selected_objects==null) {
                    DebugOutput.println("no objects under scratchout gesture, it must be a stroke");

                    // store it as a penstroke
                    addPrimaryObject( filled_path_penstroke );
                    m_interaction_pane.addDisplayObject( filled_path_penstroke );
                    m_last_operation_was_select_objects = false;

                      return sm_INKMODE_PEN_UP_STATE; // stroke
              } else { // scratch out
                  // set as selection objects,
                  // and invite the user to scratch again to delete

                  DebugOutput.println( "selected object IDs for scratchout: ");

                  // add path to strokes but do NOT put it in the recognizer queue,
                  // since in this case it is a selection.
                  tentativelyAcceptPenStrokeAsInk( filled_path_penstroke );

                  // make the selected objects selectable themselves
                  RufObject.setROsSelfSelectable( newly_selected_objects, true  );
                  addSelectedObjects( newly_selected_objects );
                  // The scratch stroke joins the selection next to the covered objects.
                  // heyThatWasntADrawStrokeThatWasADeleteGesture takes it out of the selection
                  // again before cutting.
                  addSelectedObject( filled_path_penstroke );

                  refreshSelectedObjectsViewObjects();
                  setToolbarPropertiesForSelectedItems();

                  showBringUpCommandsPopupMenuForSelectedObjects();
                  return sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE; // scratchout
              }
            } else {
                DebugOutput.println( "draw_path "+draw_path.toString()+" could be a scratchout gesture but doesn't cover any objects" );
            }
        }

        // Open paths are always ink. Any current selection is dropped first.
        if ( ! draw_path.penPathAppearsClosed() ) {
            // we are probably drawing to draw with no possibility of selection
              if ( m_dl_selected_objects_list.size()>0 ) {
                  DebugOutput.println("deselectAll C");

                  deselectAll();
                  refreshSelectedObjectsViewObjects();
                  setToolbarPropertiesForSelectedItems();
                  unShowBringUpCommandsPopupMenu();
             }
            PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_path.setParentPathId( filled_path.getId() ); // to make it look like it isn't derived from anything

            tentativelyAcceptPenPathAsInk( filled_path, true );
            return sm_INKMODE_PEN_UP_STATE; // stroke handled
        }

        // if the area/perimeter ratio makes no sense for a selection
        if ( !draw_path.areaPerimeterRatioOkForEnclosure( ) ) {
            PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_path.setParentPathId( filled_path.getId() ); // to make it look like it isn't derived from anything

            tentativelyAcceptPenPathAsInk( filled_path, true );
            return sm_INKMODE_PEN_UP_STATE; // stroke handled
        }

        /////////////////////////////////////
        // otherwise the path appears to be a closed area
        ///////////////////////////////////////

        // ensure that it wasn't simply too soon after the last stroke
        if ( pen_up_time_before_this_draw_path < m_min_pen_up_millis_before_encircling ) {
            DebugOutput.println("rejected encircling too soon after last draw "+pen_up_time_before_this_draw_path);
            PenPath filled_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_path.setParentPathId( filled_path.getId() );
            tentativelyAcceptPenPathAsInk( filled_path, true );
            return sm_INKMODE_PEN_UP_STATE; // strokehandled
        }

        // otherwise we might be selecting objects;
        // promote aggregated strokes first so they can be enclosed
        m_xs_recognizer.preInterpretPenPathsInInputQueue();
        replaceBrokenUpStrokesOnCanvas();

            PenPath filled_draw_path = draw_path.fillGapsToEnsureMinPointDistance( 10.0f );
            filled_draw_path.setParentPathId( filled_draw_path.getId() ); // to make it look like it isn't derived from anything

        // The selection polygon is built from the unfilled draw path. The filled copy is the one
        // kept as ink.
        Polygon selection_polygon = getSelectionPolygonFromPath(draw_path);
        DList possibly_enclosed_objects = getPrimaryObjectsIntersectingPolygon( selection_polygon );

        if (possibly_enclosed_objects.size()==0) {

            if ( m_dl_selected_objects_list.size()>0 ) {
                  DebugOutput.println("deselectAll D");

                deselectAll();
                refreshSelectedObjectsViewObjects();
    	          setToolbarPropertiesForSelectedItems();
                unShowBringUpCommandsPopupMenu();
            }

          tentativelyAcceptPenPathAsInk( filled_draw_path, true );

          DebugOutput.println( "closed stroke, nothing selected" );
              return sm_INKMODE_PEN_UP_STATE; // drawn to no selection
        }

        // With nothing selected yet, a closed path that overlaps objects is kept as ink but
        // remembered, so it can later be turned into a selection.
        if (getSelectedObjects().size()==0) {

          tentativelyAcceptPenPathAsInk(  filled_draw_path, false );

            DebugOutput.println("possibly_enclosed_objects:");
            Util.printRawList(possibly_enclosed_objects);

		        // These two fields are what heyThatWasntADrawStrokeThatWasASelectionGesture
		        // withdraws and selects with. They stay set until the next 101 result overwrites
		        // them.
		        m_last_closed_pen_path = filled_draw_path;
            m_last_selection_polygon = selection_polygon;

            setLocForSelectChoiceButton(filled_draw_path);

            return sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE; // possible selection
        }

        // Right after a selection, another enclosing stroke extends the selection. In this branch
        // the path is neither kept as ink nor remembered, although 100 is returned.
        if ( m_last_operation_was_select_objects ) {
            // then possibly this stroke was intended to change the current selection

            // get list of objects we overlap with but are not already selected
            DList split_ops_list = new DList();
            // The one-element array is an out parameter for a mask bitmap. Its result is not used
            // here.
            Bitmap[] mask_bitmap_passer = new Bitmap[1];
            DList newly_selected_objects = selectCutAux( selection_polygon, split_ops_list, mask_bitmap_passer );
            addToLatestSplitOperations( split_ops_list );

            if (newly_selected_objects==null) {
               DebugOutput.println("newly_selected_objects is null");
            } else {
                RufObject.setROsSelfSelectable( newly_selected_objects, true  );
                addSelectedObjects( newly_selected_objects );

                refreshSelectedObjectsViewObjects();

                setToolbarPropertiesForSelectedItems();

                showBringUpCommandsPopupMenuForSelectedObjects();

                DebugOutput.println("calling createProvisional E");
                createProvisionalCompositeObjectForSelection();

           }

              return sm_INKMODE_PEN_UP_STATE;
        }


        // deselect
          DebugOutput.println("deselectAll E");
        // A selection exists but the last step was not a selection, so the old selection is
        // dropped and this path becomes a new possible selection.
        deselectAll();
        refreshSelectedObjectsViewObjects();
        setToolbarPropertiesForSelectedItems();
        unShowBringUpCommandsPopupMenu();

        tentativelyAcceptPenPathAsInk( filled_draw_path, false );

        // these are later used when we make this a selection
        m_last_closed_pen_path = filled_draw_path;
        m_last_selection_polygon = selection_polygon;

        setLocForSelectChoiceButton(filled_draw_path);

        return sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE; // possible selection
    }

    public void tentativelyAcceptPenPathAsInk( PenPath pen_path, boolean b_call_recognizer )
    {
        addPrimaryObject( pen_path );
        // the view mode is keyed by the path's color
        long color_as_mode = pen_path.getColor() & 0xffffff;
        m_interaction_pane.setViewSinglePerspectiveMode( pen_path, 0L, color_as_mode );
        m_interaction_pane.addDisplayObject( pen_path );

        m_previous_to_last_accepted_pen_path = m_last_accepted_pen_path;
        m_last_accepted_pen_path = pen_path;

        // queue the raw path for recognition
        m_raw_stroke_queue.addObject(pen_path);
        // Keys are the path ids, boxed as Integer. The withdraw handler removes by Integer.valueOf
        // of the same id.
        m_ppdid_to_raw_penpath_hashtable.put( pen_path.getId(), pen_path );

        m_last_operation_was_select_objects = false;
    }

    public void tentativelyAcceptPenStrokeAsInk( PenStroke pen_stroke )
    {
        addPrimaryObject( pen_stroke );
        m_interaction_pane.addDisplayObject( pen_stroke );

        m_previous_to_last_accepted_pen_stroke = m_last_accepted_pen_stroke;
        m_last_accepted_pen_stroke = pen_stroke;

        m_last_operation_was_select_objects = false;
    }

    /////////////////
    // handlers that withdraw the last stroke accepted as ink
    /////////////////

    public void heyThatWasntADrawStrokeThatWasASelectionGesture() {
        removeAnyDrawPathFromCanvas();
        // Precondition: a previous analysis must have returned 101. Otherwise
        // m_last_closed_pen_path is still null and this line throws.
        DebugOutput.println("hey withdrawing  last closed pen_path: "+m_last_closed_pen_path.toString()+" as ink");
        removePrimaryObject(m_last_closed_pen_path);
        m_interaction_pane.removeDisplayObject(m_last_closed_pen_path);
        // Removing the path from the raw queue keeps the recognizer from turning the withdrawn ink
        // into strokes.
        m_raw_stroke_queue.removeObject(m_last_closed_pen_path);  // stop pending recognizer jobs
        m_ppdid_to_raw_penpath_hashtable.remove( Integer.valueOf( m_last_closed_pen_path.getId() ) );

        // Only one step of history is kept. A second withdraw without a new accept restores the
        // same path again.
        m_last_accepted_pen_path = m_previous_to_last_accepted_pen_path;

        // selection

            // get list of objects we overlap with but are not already selected
            DList split_ops_list = new DList();
            Bitmap[] mask_bitmap_passer = new Bitmap[1];
            DList path_selected_objects = selectCutAux( m_last_selection_polygon, split_ops_list, mask_bitmap_passer );
            addToLatestSplitOperations( split_ops_list );

            if (path_selected_objects==null) {
               DebugOutput.println("path_selected objects is null");
            } else if (path_selected_objects.size()==0) {
               DebugOutput.println("path_selected objects is size 0");
            } else {
             addSelectedObjects( path_selected_objects );
             RufObject.setROsSelfSelectable( path_selected_objects, true  );

       	         refreshSelectedObjectsViewObjects();
	             setToolbarPropertiesForSelectedItems();

               DebugOutput.println("calling createProvisional F");
               createProvisionalCompositeObjectForSelection();
            }

          // The selection flag is true only when something ended up selected, so the next
          // enclosing stroke extends the selection only in that case.
          if ( m_dl_selected_objects_list.size()>0 ) {
              showBringUpCommandsPopupMenuForSelectedObjects();
              m_last_operation_was_select_objects = true;
         } else {
              m_last_operation_was_select_objects = false;
         }
    }

    public void heyThatWasntADrawStrokeThatWasADeleteGesture() {

        // Precondition: a previous analysis took the scratchout path. Otherwise
        // m_last_possible_scratchout_pen_stroke is null and this line throws.
        DebugOutput.println("hey withdrawing  last possible scratchout pen_path: "+m_last_possible_scratchout_pen_stroke.toString()+" as ink");
        removeAnyDrawPathFromCanvas();

        removePrimaryObject(m_last_possible_scratchout_pen_stroke);
        m_interaction_pane.removeDisplayObject(m_last_possible_scratchout_pen_stroke);
        // Taking the gesture stroke out of the selection makes the cut remove only the objects it
        // covered.
        removeSelectedObject(m_last_possible_scratchout_pen_stroke);

        m_last_accepted_pen_stroke = m_previous_to_last_accepted_pen_stroke;

        DList selected_objects = getSelectedObjects(); // all selected objects

         DebugOutput.println(" cutting selected items: ");
         Util.printRawList( selected_objects );

        cutItems( selected_objects );
        m_last_operation_was_select_objects = false;
    }

    public void removeAnyDrawPathFromCanvas() {
        if ( m_draw_path != null ) {
             m_interaction_pane.removeDisplayObject( m_draw_path );
        }

        return;
    }

    public PPDRoot getObjectUnderPoint(Point tap_point, DList candidate_object_list)
    {
        // pick the nearest candidate within 8 units, first testing bounding boxes
        IBoundingBox best_ibb = null;
        float best_distance = 1000000.0f;

        // A null list yields null, the same as having no hit.
        if (candidate_object_list == null) return null;

        Enumeration iterator = candidate_object_list.elements();
        while (iterator.hasMoreElements())
        {
            IBoundingBox ibb = (IBoundingBox)iterator.nextElement();
            // The cheap bounding-box distance rejects far candidates before the exact distance is
            // computed.
            if (ibb.getBoundingBox().distanceTo((int)tap_point.getXf(), (int)tap_point.getYf()) > 8)
                continue;

            float this_distance = ibb.distanceTo((int)tap_point.getXf(), (int)tap_point.getYf());
            // The limit is strict: a distance of exactly 8 is not a hit. On ties the earlier
            // candidate wins.
            if (this_distance < 8 && this_distance < best_distance)
            {
                best_distance = this_distance;
                best_ibb = ibb;
            }
        }

        return (PPDRoot) best_ibb;
    }

    // replaces the raw pen paths on the canvas with the finished strokes recognized from them
    public void replaceBrokenUpStrokesOnCanvas() {

        DList raw_parents_already_removed = new DList();

        // each finished stroke is added through an add objects operation
        while (m_finished_stroke_queue.hasObjects()) {
            // The finished queue is drained completely on each call.
            IPenStrokeOrDot ipsod = (IPenStrokeOrDot) m_finished_stroke_queue.getNextObject();

            // Each promoted stroke is registered as an undoable add before it is placed on the
            // canvas.
            AddObjectsOperation add_objects_op = new AddObjectsOperation ((RufConcreteObject) ipsod, this);
            m_UndoEditAdmin_myEditManager.addEditableOperation(add_objects_op);

            addPrimaryObject( (PPDRoot) ipsod );
            m_interaction_pane.addDisplayObject( (PPDRoot) ipsod );

            // get the pen path corresponding to this stroke
            PenPath finished_pen_path = ipsod.getPenPath();

            int raw_parent_id = finished_pen_path.getParentPathId();
            PenPath raw_pen_path = (PenPath) m_ppdid_to_raw_penpath_hashtable.get(raw_parent_id);
            if ( raw_pen_path == null )
               DebugOutput.println(" problem, raw_pen_path for raw_parent_id "+raw_parent_id+" is null");

            // it could be identical for multiple finished penpaths, so store it in a list
            if ( !raw_parents_already_removed.contains(raw_pen_path)) {
                removePrimaryObject( raw_pen_path );
                m_interaction_pane.removeDisplayObject(raw_pen_path);
                raw_parents_already_removed.add(raw_pen_path);
            }
        }
    }


    public Polygon getSelectionPolygonFromPath(Path the_path) {
        // Pigtails are clipped first, then the ends are trimmed until the polygon no longer
        // crosses itself.
        Polygon selection_polygon = Polygon.getPolygonFromPathClipPigtails( the_path );
        selection_polygon = selection_polygon.clipBackEndsToMakePolygonNonSelfIntersecting();
        return selection_polygon;
    }


    protected DList m_DL_noSplit = new DList();
    protected DList m_DL_split = new DList();

    /** The list of objects enclosed by potential selection.
     *  Not thread safe: resets the split lists.
     */
    public DList getEnclosedObjects(Polygon select_polygon) {
        m_DL_noSplit = new DList();
        m_DL_split = new DList();
        // Thread priority is raised for the scan and restored in the finally block, even if the
        // scan throws.
        int i_currentPriority = Util.maxOutThisThreadPriority();

        try {
            DList returnObjects = new DList();

            Enumeration iterator = m_dl_primary_object_list.elements();

                   while(iterator.hasMoreElements()) {
                Object object = iterator.nextElement();
                if (object instanceof IBoundingBox) {
                    IBoundingBox ibb = (IBoundingBox) object;
                    // An enclosed bounding box admits an object of any type. Only such objects go
                    // into m_DL_noSplit.
                    if (select_polygon.polygonEnclosesBBox_p(ibb.getBoundingBox())) {
                        returnObjects.add(ibb);
                        m_DL_noSplit.add(ibb);
                    }
                    else if (((PPDRoot) ibb).isPartlyIn(select_polygon.getBoundingBox()) != 0) {
                            if ( ibb instanceof PenPath ) {

                                PenPath path = (PenPath) ibb;
                                // A path with no points keeps this flag true, so it is returned as
                                // enclosed.
                                boolean allPointsInside = true;
                                Enumeration iterator2 = path.elements();
                                while(iterator2.hasMoreElements()) {

                                    PenPoint point = (PenPoint) iterator2.nextElement();

                                    if (select_polygon.polygonEnclosesPoint_p(point)) {
                                        continue;
                                    } else {
                                        allPointsInside = false;
                                        break;
                                    }
                                }

                                if (allPointsInside) {
                                    returnObjects.add(path);
                               }
                              } else if ( (ibb instanceof PenPoint) ) {
                                 if ( select_polygon.polygonEnclosesPoint_p((PenPoint) ibb ) ) {
                                    returnObjects.add( ibb );
                               }
                         } else  if ( (ibb instanceof PolygonGraphicObject) ) {
                               PolygonGraphicObject pgo = (PolygonGraphicObject)ibb;
                             if ( select_polygon.polygonEnclosesPath_p(pgo.getPolygon()) )
                                  returnObjects.add( pgo  );
                          } else  if ( (ibb instanceof PolylineGraphicObject) ) {
                              PolylineGraphicObject plgo = (PolylineGraphicObject)ibb;
                             if ( select_polygon.polygonEnclosesPath_p(plgo.getPath()) )
                                  returnObjects.add( plgo  );
                          } else if ( ibb instanceof ICutCopy ) {
                             returnObjects.add( ibb  );
                        }
            }
        }
        }

        return returnObjects;
        } finally {
            Util.setThisThreadPriority(i_currentPriority);
        }
    }


    public DList getPrimaryObjectsIntersectingPolygon(Polygon test_polygon) {
	    return getObjectsIntersectingPolygon( test_polygon, m_dl_primary_object_list );
    }
    /**
     * Test order matters. Pen paths and polygon objects are checked against their own outline,
     * other bounding-box objects by their box, and objects without a box are skipped. The result
     * is a new list.
     */
    public DList getObjectsIntersectingPolygon(Polygon test_polygon, DList object_list) {

	    DList return_objects = new DList();

        Enumeration iterator = object_list.elements();
        while(iterator.hasMoreElements()) {
            Object object = iterator.nextElement();

            if (object instanceof PenPath) {
		        PenPath pen_path = (PenPath)object;
		        if ( test_polygon.polygonIntersectsPath_p(pen_path) ) {
		           return_objects.add( pen_path );
		        }
            } else if (object instanceof PolygonGraphicObject) {
                PolygonGraphicObject pgo = (PolygonGraphicObject)object;
                if ( test_polygon.polygonIntersectsPath_p( pgo.getPolygon() ) ) {
                    return_objects.add( object );
            }
            } else if (object instanceof IBoundingBox) {
                // other objects are tested by their bounding box
                BoundingBox bbox = ((IBoundingBox)object).getBoundingBox();
                Polygon ibb_polygon = new Polygon(bbox);
		        if ( Polygon.intersectConvexPolygons( test_polygon, ibb_polygon) != null ) {
		           return_objects.add( object );
            }
            }
        }

	    return return_objects;
    }


    /**
     * True only when a selected object lies strictly within 8 units of the point.
     */
    public boolean mousePressOnSelectedObject( float x, float y) {
        boolean yesPlease = true;

        // is there a selected object near this point
        Point point = new Point( x, y );
        PPDRoot nearby_object = getObjectUnderPoint(point, this.getSelectedObjects());
        DebugOutput.println("ss05_Controller.mousePressOnSelectedObject("+x+", "+y+"): "+nearby_object);
        DebugOutput.println("this.getSelectedObjects():");
        Util.printRawList(this.getSelectedObjects());

        if (nearby_object==null) {
            yesPlease = false;
        }

        return yesPlease;
    }

      ////////////////////////
    // selection choice popup
    ///////////////////////

    /** where the select choice button is shown
     */
    public Point m_loc_for_select_choice_button = new Point();

    public int m_pretty_narrow_selection_path_width = 60;

    public int m_select_popup_nudge_right_dist = 70;

  static public Image m_draggedin_image = null;
  static public Object m_stored_image = null;

    /////////////////////////////////////////////////////////////
    // ss05 welcome tour
    //////////////////////////////////////////////////////////////

    /** programmatic search prefix for the auto-displayed welcome tour
     */
    public final static String ms_welcome_page_prefix_string = "scanscribe-welcome-tour";
    /** the searchable filepath of the first welcome page to show on clean launch
     */
    public final static String ms_welcome_tour_page_1_filename = ms_welcome_page_prefix_string + "-1.svg";
    /** the directory holding the welcome tour pages
     */
    public final static String ms_welcome_page_dirpath = "com/cymelia/parc/pda/gui/customizer/scanscribe_05/welcome-tour";

  static public String ms_ppd_jar_filename = "ppd.jar";

  // a transferable carrying a single image
  class DNDTransferable implements Transferable
  {
    DataFlavor m_imgFlavor = DataFlavor.imageFlavor;
    Image img = null;

    public DNDTransferable( Image inputImg )
    {
      img = inputImg;
    }

    public Object getTransferData( DataFlavor flavor )
    {
      return img;
    }

    /**
     * This is an identity comparison with DataFlavor.imageFlavor. getTransferData returns the
     * image whatever flavor is asked for.
     */
    public boolean isDataFlavorSupported( DataFlavor fl )
    {
      if( fl == m_imgFlavor )
        return true;
      return false;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
      DataFlavor[] flvs = new DataFlavor[1];
      flvs[0] = m_imgFlavor;
      return flvs;
    }
  }

  // debug names of the action states
  static
  {
    ms_state_statename_hm.put( sm_i_NOTHING_STATE, "sm_i_NOTHING_STATE" );
    ms_state_statename_hm.put( sm_i_DRAG_PATH_SELECTION_STATE, "sm_i_DRAG_PATH_SELECTION_STATE" );
    ms_state_statename_hm.put( sm_i_SOMETHING_SELECTED_STATE, "sm_i_SOMETHING_SELECTED_STATE" );
    ms_state_statename_hm.put( sm_i_MOUSE_MOVE_SELECTIONS_STATE, "sm_i_MOUSE_MOVE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( sm_i_MOUSE_DRAW_STATE, "sm_i_MOUSE_DRAW_STATE" );
    ms_state_statename_hm.put( sm_i_MOUSE_DRAG_ZOOM_STATE, "sm_i_MOUSE_DRAG_ZOOM_STATE" );
    ms_state_statename_hm.put( sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING, "sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING" );
    ms_state_statename_hm.put( sm_i_DRAG_SELECT_POLYGON_STATE, "sm_i_DRAG_SELECT_POLYGON_STATE" );
    ms_state_statename_hm.put( sm_i_TEXT_EDIT_STATE, "sm_i_TEXT_EDIT_STATE" );
    ms_state_statename_hm.put( sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE, "sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE, "sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE, "sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE" );
    ms_state_statename_hm.put( sm_i_EDIT_SELECTION_POLYGON_STATE, "sm_i_EDIT_SELECTION_POLYGON_STATE" );
    ms_state_statename_hm.put( sm_i_DRAG_EDIT_POLYGON_VERTEX_STATE, "sm_i_DRAG_EDIT_POLYGON_VERTEX_STATE" );
    ms_state_statename_hm.put( sm_i_EDIT_KEYSTONE_POLYGON_STATE, "sm_i_EDIT_KEYSTONE_POLYGON_STATE" );
    ms_state_statename_hm.put( sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE, "sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE" );
    ms_state_statename_hm.put( sm_i_PLACE_TEXT_CURSOR_STATE, "sm_i_PLACE_TEXT_CURSOR_STATE" );
    ms_state_statename_hm.put( sm_i_MOUSE_UP_POPUP_MENU_SHOWING, "sm_i_MOUSE_UP_POPUP_MENU_SHOWING" );
    ms_state_statename_hm.put( sm_i_MOUSE_DOWN_DO_NOTHING_STATE, "sm_i_MOUSE_DOWN_DO_NOTHING_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_PEN_UP_STATE, "sm_INKMODE_PEN_UP_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE, "sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_RIGHT_PRESS_FOR_COMMAND_MENU_STATE, "sm_INKMODE_RIGHT_PRESS_FOR_COMMAND_MENU_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_PEN_UP_COMMAND_MENU_STATE, "sm_INKMODE_PEN_UP_COMMAND_MENU_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_PEN_DRAW_PATH_STATE, "sm_INKMODE_PEN_DRAW_PATH_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_PEN_MOVE_SELECTIONS_STATE, "sm_INKMODE_PEN_MOVE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE, "sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE, "sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE" );
    ms_state_statename_hm.put( sm_INKMODE_PEN_DOWN_COMPLETED_TEXT_ENTRY_STATE, "sm_INKMODE_PEN_DOWN_COMPLETED_TEXT_ENTRY_STATE" );
  }
  
  // drag and drop transfer handling for the display panel
	public class DNDTransferHandler extends TransferHandler
	{
		public DataFlavor m_imgFlavor = DataFlavor.imageFlavor;
		public DataFlavor m_txtFlavor = DataFlavor.stringFlavor;
		public BitmapObject m_from_outside_bitmap_object = null;
		public BitmapObject m_ssis_bitmap_object_dragged = null;
		public TextStringBitmapObject m_tsbo = null;
		ss05_Controller m_controller;

		public DNDTransferHandler(ss05_Controller controller) 
		{ 
			super(); 
			m_controller = controller;
		}

		public int getSourceActions(JComponent c) { return COPY; }
		public BitmapObject getFromOutsideBitmapObject() { return m_from_outside_bitmap_object; }
		public void setFromOutsideBitmapObject( BitmapObject bo ) { m_from_outside_bitmap_object = bo; } 
		public BitmapObject getSSISBitmapObjectDragged() { return m_ssis_bitmap_object_dragged; }
		public void setSSISBitmapObjectDragged( BitmapObject bo ) { m_ssis_bitmap_object_dragged = bo; } 

		/**
		 * The single-object branches produce either text or an image. A single object of any other
		 * type yields a null transferable.
		 */
		protected Transferable createTransferable(JComponent c) 
		{
			Transferable newT = null;
			System.out.println( "createTransferable called" );
			DList objs = m_controller.getSelectedObjects();
			if( objs.size() == 1 )
			{
				Object obj = m_controller.getSelectedObjects().at(0);
				if( obj instanceof TextStringBitmapObject )
				{
					newT = (Transferable) ( new StringSelection( ((TextStringBitmapObject) obj).getAttributedText().getText() ) );
				}
				else if( obj instanceof BitmapObject )  // not a text string
				{
					BitmapObject bo = (BitmapObject) ((BitmapObject) obj).clone();
					bo.setSelfSelectable( true );            
					newT = (Transferable) ( new DNDTransferable( bo.getBitmap().getAwtImage2() ) );
				}
			}
			else
			{
				// duplicate all objects for the drag image
				DList duplicate_item_list = new DList();
				for( Enumeration iterator = objs.elements(); iterator.hasMoreElements(); )
				{
					RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
					if( rco instanceof BitmapObject )
					{
						RufConcreteObject duplicate_rco = (RufConcreteObject) ((BitmapObject) rco).clone();
						duplicate_rco.setSelfSelectable( true );
						duplicate_item_list.add( duplicate_rco );
					}
					else if( rco instanceof PenStroke )
					{
						RufConcreteObject duplicate_rco = new PenStroke( (PenStroke) rco );
						duplicate_rco.setSelfSelectable( true );
						duplicate_item_list.add( duplicate_rco );
					}
				}
				BoundingBox fullBox = Geometry.unionOfBoundingBoxes( duplicate_item_list );
				// There is nothing to render, so null is returned and no drag is offered.
				if( fullBox == null )
					return null;
				// The origin is truncated and the size rounded up. For example, a box at (3.7,
				// 2.0) with width 10.2 gives an 11-pixel-wide image starting at x 3.
				Image awtImage = m_display_panel.getAwtImage( (int) fullBox.getBoundingBoxUpperLeftX(), (int) fullBox.getBoundingBoxUpperLeftY(), 
																											Fmath.ceil( fullBox.getWidth() ), Fmath.ceil( fullBox.getHeight() ), 
																											true, duplicate_item_list, true, false );
				newT = (Transferable) ( new DNDTransferable( awtImage ) );
			}

			return newT;
		}

		public boolean importData(TransferSupport support) 
		{
			// Runs once per completed drop. Mode 1 goes to state 2 (something selected); every
			// other mode goes to state 100 (ink-mode pen up), so the dropped object stays
			// selected.
			if( m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE )
				m_controller.setActionState( sm_i_SOMETHING_SELECTED_STATE );
			else
			 m_controller.setActionState( sm_INKMODE_PEN_UP_STATE );
			
			// expand the display panel and image to make the image completely visible
			BoundingBox selecteds_new_bbox = Geometry.unionOfBoundingBoxes( m_controller.getSelectedObjects() );
			// A null union means nothing is selected. The drop is then refused without changing
			// the panel size.
			if( selecteds_new_bbox == null )
			{
				DebugOutput.println( "ss05_Controller.importData() sees no selected objects, doing nothing" );
				return false;
			}
			// Only the lower-right corner matters, because the panel and the image grow from the
			// origin to contain it.
			int iw = (int) selecteds_new_bbox.getBoundingBoxLowerRightX();
			int ih = (int) selecteds_new_bbox.getBoundingBoxLowerRightY();
			m_controller.getDisplayPanel().increaseDisplayPanelSizeIfNecessary( iw, ih );
			m_controller.getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible( iw, ih );				
			
			// Clearing both dragged-object fields makes the next drag that enters start from
			// scratch and fetch fresh transfer data.
			m_from_outside_bitmap_object = m_ssis_bitmap_object_dragged = null;
			m_tsbo = null;
	  	DebugOutput.println( "===============IMPORTDATA=================" );
	  	return true;
		}
		public int m_can_import_call_count = 0;
	  public boolean canImport(TransferSupport support) 
	  { 
	  	int mouse_x = 0;
	  	int mouse_y = 0;
	  	Transferable transferable = null;
	  	IBoundingBox oldBox = null;
	  	IBoundingBox newBox = null;

	  	
	  	DebugOutput.println( "now in ss05_Controller.canImport for DND TransferHandler" );
	    // Every offered flavor is checked for image before any is checked for text, so an image
	    // wins when a source offers both.
	    DataFlavor[] flavors = support.getDataFlavors();
	    for( int i=0; i < flavors.length; i++ ) 
	    {
	      if( m_imgFlavor.equals( flavors[i] ) ) 
	      { 
	      	// image got dragged in
	      	return canImport_ImageFlavor( support );
	      }
	    }
	    for( int i=0; i < flavors.length; i++ ) 
	    {
	      if( m_txtFlavor.equals( flavors[i] ) ) 
	      { 
	      	// text string got dragged in
	      	return canImport_TxtFlavor( support );
	      }
	    }
      return false; 
	  }
	    
	  /**
	   * Swing calls this repeatedly while a drag hovers over the panel. The first call with an
	   * image builds and inserts a new BitmapObject. Later calls only move whichever object is
	   * being dragged. A null position means the pointer left the panel, so the drag is undone.
	   */
	  public boolean canImport_ImageFlavor( TransferSupport support )
	  {
			int mouse_x = 0;
			int mouse_y = 0;
			Transferable transferable = support.getTransferable();
			Object transfer_data = null;
			BufferedImage dragged_in_bimg = null;
			java.awt.Point mouse_position = m_display_panel.getMousePosition();
			
				if( mouse_position == null )
				{
					DebugOutput.println( "canImport_ImageFlavor saw a null mouse position so appealing to getDropLocation()" );
					mouse_position = support.getDropLocation().getDropPoint();
				}

			DebugOutput.print("now in ss05_Controller.canImport_ImageFlavor, mouse_position: " );
				
			if( mouse_position == null ) // mouse exited window
			{
				DebugOutput.println(" null ");
				mouse_x = m_i_last_x;
				mouse_y = m_i_last_y;
				
				// An object that was already on the panel goes back to where it was picked up: the
				// last press point plus the first stored image offset. A press at (100, 50) with
				// offset (-20, -10) restores it to (80, 40).
				if( m_ssis_bitmap_object_dragged != null )
				{
					DebugOutput.println( "mouse re-exiting..." );
					// restore the location for a m_ssis_bitmap_object_dragged
					int last_mouse_press_x = m_controller.getLastPressX();
					int last_mouse_press_y = m_controller.getLastPressY();
					Point obj_rel_loc = m_controller.m_current_dpml.getImageLocsArray().get( 0 );
					float restored_x = last_mouse_press_x + obj_rel_loc.getXf();
					float restored_y = last_mouse_press_y + obj_rel_loc.getYf();
					m_ssis_bitmap_object_dragged.setLocation( restored_x, restored_y );
				}
				else if( m_from_outside_bitmap_object != null )
				{
					// remove the object that was dragged in from outside
					m_controller.removePrimaryObject( m_from_outside_bitmap_object );
					DebugOutput.println( "deselectAll F" );
					m_controller.deselectAll();
					m_controller.refreshSelectedObjectsViewObjects();
					DList disp_list = m_interaction_pane.getDisplayObjects();
					disp_list.remove( m_from_outside_bitmap_object );
					m_from_outside_bitmap_object = null;
				}

				m_controller.m_current_window_buffer.setDirty( true );
				m_interaction_pane.repaintTheDisplayPanelYouTurkey();
			  
				// Returning true even after the exit keeps the panel accepting the drag if the
				// pointer comes back.
				return true;
			}
			
			mouse_x = (int) mouse_position.getX();
			mouse_y = (int) mouse_position.getY();
	  	DebugOutput.println( "(" + mouse_x +", " + mouse_y +")" ); 
	  		
	  	// Transfer data is fetched and processed only while nothing is being dragged, so the
	  	// costly background processing runs once per drag, not once per mouse move.
	  	if( m_from_outside_bitmap_object == null && m_ssis_bitmap_object_dragged == null )
	  	{
		  	// get the transfer data as an image
		  	try
		  	{
			  	transfer_data = transferable.getTransferData( m_imgFlavor );
				  // If the data is not a BufferedImage, the cast throws and is caught here. The
				  // image stays null, and the else branch returns false when nothing is being
				  // dragged yet.
				  dragged_in_bimg = (BufferedImage) transfer_data;
		  	}
		  	catch(Exception e)
		  	{
		  		DebugOutput.println( "canImport_ImageFlavor exception in getting transfer data " + e.toString() );
		  	}
	  	}

	  	if( dragged_in_bimg != null )
	  	{
					// create a new Bitmap
					Bitmap bitmap = new Bitmap( dragged_in_bimg, (byte) 2, 10.0f, 10.0f );
					// initialize its threshold
					if( m_b_automaticFGBGProcessingOnImageLoad )
					{
						DebugOutput.println( " STANDARD processing for " + bitmap.toString() );
						bitmap.setBackgroundThresholdType( Bitmap.STANDARD );
					}
					else
					{
						DebugOutput.println( "NO_PROCESSING processing for " + bitmap.toString() );
						bitmap.setBackgroundThresholdType( Bitmap.NO_PROCESSING );
						bitmap.conditionPhotographicWhite();
					}

					// save the unprocessed image
				  jigl.image.Image jigl_image = bitmap.getJiglImage();
					if( jigl_image instanceof AlphaColorImage2 )
					{
						m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
					}
					else
						m_aci2_last_unprocessed_image = null;
					
					// change its background to transparent
					try
					{
						Viewer.showActivityIndicator();
						// The nested finally blocks restore the thread priority and then hide the
						// activity indicator, even if processing throws.
						final int i_currentPriority = Util.maxOutThisThreadPriority(); 
						try
						{
							Bitmap.setShowBitmapProcessingProgress( true );
							bitmap.makeBackgroundTransparent();
							Bitmap.setShowBitmapProcessingProgress( false );
						}
						finally
						{
							Util.setThisThreadPriority( i_currentPriority );
						}
					}
					finally
					{
						Viewer.hideActivityIndicator();
					}

					// create a new BitmapObject
					m_from_outside_bitmap_object = new BitmapObject( bitmap );
					m_from_outside_bitmap_object.setLocation( mouse_x, mouse_y );
					m_from_outside_bitmap_object.setSelfSelectable( true );
					m_from_outside_bitmap_object.addSelectable( RufObject.m_null_ruf_object );
					m_from_outside_bitmap_object.addSelectable( m_from_outside_bitmap_object );
					// deselect all
					m_controller.clearSelectedObjectsList();
					DList dup_item_list = new DList();
					// add the new object as a primary and selected object
					m_controller.addPrimaryObject( m_from_outside_bitmap_object );
					m_controller.addSelectedObject( m_from_outside_bitmap_object );
					m_controller.refreshSelectedObjectsViewObjects();
			  	// splice in the new BitmapObject into the display buffer
					DList disp_list = m_interaction_pane.getDisplayObjects();
					// States 3 and 109 are the mouse-mode and ink-mode move-selections states, so
					// the next movement carries the new object.
					if( m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE )
						m_controller.setActionState( sm_i_MOUSE_MOVE_SELECTIONS_STATE );
					else
				 m_controller.setActionState( sm_INKMODE_PEN_MOVE_SELECTIONS_STATE );

				 dup_item_list.add( m_from_outside_bitmap_object );
					// Splicing at size() appends the new object at the end of the display list.
					disp_list.splice( disp_list.size(), (DList) dup_item_list.clone() );

					m_interaction_pane.repaintTheDisplayPanelYouTurkey();
					
					setLastX( mouse_x );
					setLastY( mouse_y );
					DebugOutput.println( "A new m_from_outside_bitmap_object: " + m_from_outside_bitmap_object.toString() + " bitmap: " + m_from_outside_bitmap_object.getBitmap().toString() 
															+ " aci2: " + m_from_outside_bitmap_object.getBitmap().getJiglImage().toString() );
		  }
		  else	// simply change the position of the object already being dragged
		  {
		  		BitmapObject dragged_bitmap_object = null;
		  		if( m_ssis_bitmap_object_dragged != null )
		  			dragged_bitmap_object = m_ssis_bitmap_object_dragged;
		  		else if( m_from_outside_bitmap_object != null )
		  			dragged_bitmap_object = m_from_outside_bitmap_object;

		  		// no image could be obtained and nothing is being dragged
		  		if( dragged_bitmap_object == null )
		  			return false;
		  		
					DebugOutput.println( "B dragged_bitmap_object: " + dragged_bitmap_object.toString() + " bitmap: " + dragged_bitmap_object.getBitmap().toString() 
																		+ " aci2: " + dragged_bitmap_object.getBitmap().getJiglImage().toString() );
					
					m_controller.setLastX( mouse_x );
					m_controller.setLastY( mouse_y );

					// move the object in the display buffer
					DebugOutput.println( "AB setting loc (" + mouse_x + ", " + mouse_y + ")");

		  		dragged_bitmap_object.setLocation(mouse_x, mouse_y);

		  		m_controller.m_current_window_buffer.setDirty( true );
					m_interaction_pane.repaintTheDisplayPanelYouTurkey();
			}
		 	    	
  	  return true; 
	  }  	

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
                 Point obj_rel_loc = m_controller.m_current_dpml.getImageLocsArray().get(0);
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
                    if ( m_ss_or_ink_mode == SCANSCRIBE_GUI_MODE ) {
                     m_controller.setActionState(sm_i_MOUSE_MOVE_SELECTIONS_STATE);
                     } else {
                       m_controller.setActionState(sm_INKMODE_PEN_MOVE_SELECTIONS_STATE);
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
		
    /**
     * Placements are tried in order. First, a narrow path (narrower than 60) goes 70 to the right
     * of its box if the menu fits. Next, the menu goes 10 right of the head point. Next, it goes
     * left of the box. Last, it goes flush against the right edge. For example, a 40-wide box
     * ending at x 500, with a 200-wide menu on a 900-wide panel, gives 500 + 200 + 70 = 770 < 900,
     * so x is 570. The top is always the box's upper Y.
     */
    public void setLocForSelectChoiceButton( Path draw_path )
    {
 			if( draw_path.getBBox().getWidth() < m_pretty_narrow_selection_path_width
			 		  													&& ( draw_path.getBBox().getLR_X() + m_dpml_ink_mode.m_select_popup_menu_width + m_select_popup_nudge_right_dist < m_display_panel.getDisplayPanelWidth() ) )
 			{
				m_loc_for_select_choice_button.setLoc( draw_path.getBBox().getLR_X() + m_select_popup_nudge_right_dist,
						draw_path.getBBox().getUL_Y() );
 			}
 	  	else if( ( draw_path.getHeadPoint().getXf() + m_dpml_ink_mode.m_select_popup_menu_width + 10 ) < m_display_panel.getDisplayPanelWidth() )
			{
				m_loc_for_select_choice_button.setLoc( draw_path.getHeadPoint().getXf() + 10,
						draw_path.getBBox().getUL_Y() );
				DebugOutput.println( " setLocforSelectChoiceButton settingLoc (" + m_loc_for_select_choice_button.getXf() +", " + m_loc_for_select_choice_button.getYf() +")" );
 			}
			else if( ( draw_path.getBBox().getUL_X() - m_dpml_ink_mode.m_select_popup_menu_width ) > 0 )
			{ 
				m_loc_for_select_choice_button.setLoc( draw_path.getBBox().getUL_X() - m_dpml_ink_mode.m_select_popup_menu_width,
						draw_path.getBBox().getUL_Y() );
			}
			else  // force onscreen against the right edge of the display panel
			{
				m_loc_for_select_choice_button.setLoc( m_display_panel.getDisplayPanelWidth() - m_dpml_ink_mode.m_select_popup_menu_width,
						draw_path.getBBox().getUL_Y() );
			}
 	}

 	public void cutSelectedObjects() { cutItems( getSelectedObjects() ); }
 	public void copySelectedObjects() { copyItems( getSelectedObjects() ); }
 	public void duplicateSelectedObjects() { duplicateItems( getSelectedObjects() ); }

    /**
     * Float division never throws here. With f = 0 and v > 0, theta is 0 and the denominator is 0.
     * So m = 2, d = 3 gives -Infinity, and m*d = 0 gives NaN.
     */
    public static float testl( float m, float v, float d, float f )
    {
      float theta = Fmath.atan2( f, v );
      float l = -1 * ( m * ( d + f ) / ( m* Fmath.sin(theta) - f * Fmath.cos(theta) ) );
      return( l );
    }
    
	/**
	 * These accessors assume the display panel's transfer handler is a DNDTransferHandler. Any
	 * other handler makes the cast throw ClassCastException.
	 */
	public BitmapObject getTransferHandler_FromOutsideBitmapObject()
	{
		return( ((DNDTransferHandler)m_display_panel.getTransferHandler()).getFromOutsideBitmapObject() );
	}
	public BitmapObject getTransferHandler_SSISBitmapObjectDragged()
	{
		return( ((DNDTransferHandler)m_display_panel.getTransferHandler()).getSSISBitmapObjectDragged() );
	}
	public void setTransferHandler_FromOutsideBitmapObject( BitmapObject bo )
	{
		((DNDTransferHandler)m_display_panel.getTransferHandler()).setFromOutsideBitmapObject( bo );
	}
	public void setTransferHandler_SSISBitmapObjectDragged( BitmapObject bo )
	{
		((DNDTransferHandler)m_display_panel.getTransferHandler()).setSSISBitmapObjectDragged( bo );
	}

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
          setActionState(sm_i_NOTHING_STATE);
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
