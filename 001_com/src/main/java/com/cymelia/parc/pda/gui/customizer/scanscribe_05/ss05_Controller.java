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
      setActionState(0);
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
    return (String) ms_state_statename_hm.get(new Integer(action_state));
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
          m_dpml.m_i_cycle_add_or_remove_selection = 0;
          m_dpml.m_i_release_mode = 0;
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
          m_dpml.m_i_cycle_add_or_remove_selection = 0;
          m_dpml.m_i_release_mode = 0;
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
          m_dpml.m_i_cycle_add_or_remove_selection = 0;
          m_dpml.m_i_release_mode = 0;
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

        m_i_state_push = m_action_state; // this way we remember the state prior to entering zoom mode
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
    m_i_state_push = getActionState();
    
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
      m_dpml.m_i_cycle_add_or_remove_selection = 0;
      m_dpml.m_i_release_mode = 0;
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

    }
