package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Pen state machine for the display panel. Press and release always report the event as handled.
 */
public class CS_DisplayPanelMouseListener extends ChainedMouseListener
{
  protected static final float ms_f_PATHLENGTH = 5.0F;

  public    CS_Controller m_controller;
  public    DisplayPanel       m_dp;

  public JPopupMenu                  m_select_popup_menu;
  public CS_SelectPopupListener      m_select_popup_listener;
  public JMenuItem                   m_popup_Select_menuitem;

  public JPopupMenu                  m_delete_popup_menu;
  public CS_DeletePopupListener      m_delete_popup_listener;
  public JMenuItem                   m_popup_Delete_menuitem;

  public JPopupMenu                  m_bringup_command_menu_popup_menu;
  public CS_BringupCommandMenuPopupListener  m_bringup_command_menu_popup_listener;
  public JMenuItem                   m_bringup_command_menu_popup_menuitem;

  public JPopupMenu                  m_command_popup_menu;
  public CS_SelectedObjectsCommandListener
          m_selected_objects_command_listener;
  public JMenuItem                   m_popup_Formalize_menuitem;
  public JMenuItem                   m_popup_Roughen_menuitem;
  public JMenuItem                   m_popup_Cut_menuitem;


  public CS_DisplayPanelMouseListener (CS_Controller theController)
  {
    m_controller = theController;
    m_dp         = theController.getDisplayPanel();

    // All four popups are built before this listener is handed to the controller, since other
    // listeners reach these popups through the controller.
    initSelectPopupMenu();
    initDeletePopupMenu();
    initCommandPopupMenu();
    initBringupCommandMenuPopupMenu();

    m_controller.setDisplayPanelMouseListener (this);
  }

  public void initSelectPopupMenu()
  {
    DebugOutput.println("initPopupMenu");
    // Initialize our popup menu
    m_select_popup_menu = new JPopupMenu();

    // Dream up a listener to pay attention to the popup menu

    m_select_popup_listener = new CS_SelectPopupListener (m_controller);

    // Add some menu items
    m_popup_Select_menuitem = new JMenuItem("Select?");
    m_select_popup_menu.add( m_popup_Select_menuitem );
    m_popup_Select_menuitem.setToolTipText("Select enclosed objects?");
    m_popup_Select_menuitem.addActionListener( m_select_popup_listener );
  }

  public void initDeletePopupMenu()
  {
    DebugOutput.println("initPopupMenu");
    // Initialize our popup menu
    m_delete_popup_menu = new JPopupMenu();

    // Dream up a listener to pay attention to the popup menu
    m_delete_popup_listener = new CS_DeletePopupListener (m_controller);

    // Add some menu items
    m_popup_Delete_menuitem = new JMenuItem("Delete?");
    m_delete_popup_menu.add( m_popup_Delete_menuitem );
    m_popup_Delete_menuitem.setToolTipText("Delete selected objects?");
    m_popup_Delete_menuitem.addActionListener( m_delete_popup_listener );
  }

  public void initBringupCommandMenuPopupMenu()
  {
    DebugOutput.println("initBringpuCommandMenuPopupMenu");
    // Initialize our popup menu
    m_bringup_command_menu_popup_menu = new JPopupMenu();

    // Dream up a listener to pay attention to the popup menu
    m_bringup_command_menu_popup_listener = new CS_BringupCommandMenuPopupListener (m_controller);

    // Add some menu items
    m_bringup_command_menu_popup_menuitem = new JMenuItem("Cmds?");
    m_bringup_command_menu_popup_menu.add(m_bringup_command_menu_popup_menuitem);
    m_bringup_command_menu_popup_menuitem.setToolTipText("Bring up a menu of commands \nto operate on selected objects?");
    m_bringup_command_menu_popup_menuitem.addActionListener(m_bringup_command_menu_popup_listener );
  }

  public void initCommandPopupMenu()
  {
    DebugOutput.println("initCommandMenu");
    // Initialize our popup menu
    m_command_popup_menu = new JPopupMenu();

    // Dream up a listener to pay attention to menu button pressing
    m_selected_objects_command_listener = new CS_SelectedObjectsCommandListener (m_controller);

    // Add some menu items and a listener
    m_popup_Formalize_menuitem = new JMenuItem("Formalize");
    m_command_popup_menu.add( m_popup_Formalize_menuitem );
    m_popup_Formalize_menuitem.setToolTipText("Replace with recognized text and graphical objects");

    m_popup_Roughen_menuitem = new JMenuItem("Roughen");
    m_command_popup_menu.add( m_popup_Roughen_menuitem );
    m_popup_Roughen_menuitem.setToolTipText("Restore original ink strokes");

    m_popup_Cut_menuitem = new JMenuItem("Cut");
    m_command_popup_menu.add( m_popup_Cut_menuitem );
    m_popup_Cut_menuitem.setToolTipText("Remove selected ink strokes");

    m_popup_Formalize_menuitem.addActionListener( m_selected_objects_command_listener );
    m_popup_Roughen_menuitem.addActionListener( m_selected_objects_command_listener );
    m_popup_Cut_menuitem.addActionListener( m_selected_objects_command_listener );
  }

  public static float PEN_DOWN_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3;

  public boolean mousePressed( MouseEvent ev )
  {
    // Note the current x and y
    m_controller.setLastX(ev.getX());
    m_controller.setLastY(ev.getY());

    boolean b_handled = false;

    int action_state = m_controller.getActionState();
    // states 0, 1, 3, 5 and 10 are the pen up states
    if ( (action_state != CS_Controller.ms_PEN_UP_STATE)   &&
         (action_state != CS_Controller.ms_PEN_UP_SELECT_CHOICE_STATE )   &&
         (action_state != CS_Controller.ms_PEN_UP_BRINGUP_COMMAND_MENU_STATE )   &&
         (action_state != CS_Controller.ms_PEN_UP_COMMAND_MENU_STATE) &&
         (action_state != CS_Controller.ms_PEN_UP_DELETE_CHOICE_STATE) )
    {
        DebugOutput.println
            (" problem: mousePressed when controller is in state : " + m_controller.getActionState() +
             " which is not any Controller pen up state ");
    }

    // A right click with a non-empty selection takes priority over every other branch, including
    // state 1 and zoom, and opens the command menu in state 2.
    if ( m_controller.getSelectedObjects().size() > 0 &&
            SwingUtilities.isRightMouseButton(ev) )
    {
        // bring up the commands menu for the selection
        m_controller.setActionState( CS_Controller.ms_PEN_DOWN_SELECT_CHOICE_STATE );
        m_command_popup_menu.show( m_dp,
                                   ev.getX(),
                                   ev.getY() );
        return true;
    }

    // After the reset to 0 the repeated call cannot re-enter this branch, so it recurses only
    // once. Its result is ignored and true is returned regardless.
    if (action_state == CS_Controller.ms_PEN_UP_SELECT_CHOICE_STATE)
    {
        // newly selected: hide the select popup, reset and handle the press again
        m_select_popup_menu.setVisible(false);
        m_controller.setActionState( CS_Controller.ms_PEN_UP_STATE );
        b_handled = this.mousePressed(ev);
        return true;
    }

    // While the zoom button is pressed, a press starts a zoom region in state 8, which release
    // case 8 completes.
    if ( m_controller.getZoomButtonPressedState() )
    {
     // Set to zoom dragging state
     m_controller.setActionState( CS_Controller.ms_PEN_DRAG_ZOOM_STATE );

     // Remember this point as the first point of the zoom region
     m_controller.initiateDragForZoom (ev.getX(), ev.getY());

      return true; // we handled the event and want no one behind or in front getting the artifact
    }


    // A press on an already selected object starts a move in state 9 (initiateDrag false). Any
    // other press starts a selector path in state 7 (initiateDrag true).
    if ( m_controller.mousePressOnSelectedObject(ev.getX(), ev.getY()) )
    {
        // Mouse button has just been pushed down on ALREADY Selected Object
        m_controller.initiateDrag(ev.getX(), ev.getY(), false);
        m_controller.setActionState( CS_Controller.ms_PEN_MOVE_SELECTIONS_STATE );
    }
    else
    {
        // Set to selector dragging state
        m_controller.setActionState( CS_Controller.ms_PEN_DRAW_PATH_STATE );

        // Remember this point as the first point in the selector
        m_controller.initiateDrag(ev.getX(), ev.getY(), true);
    }
    return true;
  }

    
  /**
   * Only states 2, 7, 8 and 9 have release handling. Pen-up states such as 1, 3, 5 and 10 fall
   * through to the logged default.
   */
  public boolean mouseReleased ( MouseEvent ev )
  {
    int next_state;
    int action_state = m_controller.getActionState();

    switch ( action_state )
    {
      case CS_Controller.ms_PEN_UP_STATE:
            DebugOutput.println (" Problem: mouse released in ms_PEN_UP_STATE " + action_state);
            break;

      case CS_Controller.ms_PEN_DOWN_SELECT_CHOICE_STATE:            // commands menu brought up for the selection
            {
                // State 1 makes the next press hide the select popup and restart from state 0.
                m_controller.setActionState( CS_Controller.ms_PEN_UP_SELECT_CHOICE_STATE );
            }
            break;

      case CS_Controller.ms_PEN_DRAW_PATH_STATE:            // finished drawing selector
            {
                // dealWithPenPath decides the next state. State 1 shows the select popup and state
                // 10 the delete popup at the release point. Any other value is set with no popup.
                next_state = m_controller.dealWithPenPath( action_state );
                if ( next_state == CS_Controller.ms_PEN_UP_SELECT_CHOICE_STATE )
                {
                    m_select_popup_menu.show( m_controller.getDisplayPanel(),
                                             ev.getX(),
                                             ev.getY());
                }
                else if ( next_state == CS_Controller.ms_PEN_UP_DELETE_CHOICE_STATE )
                {
                    m_delete_popup_menu.show( m_controller.getDisplayPanel(),
                                             ev.getX(),
                                             ev.getY());
                }
                m_controller.setActionState( next_state );
            }
            break;

      case CS_Controller.ms_PEN_DRAG_ZOOM_STATE:            // finished drawing zoom region
            {
                m_controller.dealWithPenZoom();
                m_controller.setActionState( CS_Controller.ms_PEN_UP_STATE );
            }
            break;

      case CS_Controller.ms_PEN_MOVE_SELECTIONS_STATE:            // finished dragging selected objects
            {
                // The returned state is ignored. A finished move always returns to state 0.
                m_controller.dealWithPenPath( action_state );
                m_controller.setActionState( CS_Controller.ms_PEN_UP_STATE );
            }
            break;

       default:
            DebugOutput.println (" Problem: mouse released in unrecognized state " + action_state);
    }
    return true; // we handled it
  }

}
