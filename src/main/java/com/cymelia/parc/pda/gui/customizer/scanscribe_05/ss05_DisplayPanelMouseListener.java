/*
 * Drives the display panel's mouse handling as a state machine kept in the controller. Each
 * handler switches on the controller's action state, does that state's work and sets the next
 * state. Presses pick objects, arm selection cycling, start drag paths, zooms, text entry or
 * rotate/scale, and show a context popup whose items are enabled to fit the selection. Releases
 * finish those actions: they run drag-path and polygon selection, record moves and rotate/scale
 * edits as undoable operations, and cycle the selection after a press and release in one place.
 * Presses also save each selected object's offset from the mouse, which mouseExited uses to export
 * a single bitmap object as a drag or to put it back.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.SplitObjectOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.TranslateObjectsOperation;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Acts as one link in a chained mouse listener on the display panel. Each handler returns true
 * when it consumed the event for the current action state and false otherwise.
 */
public class ss05_DisplayPanelMouseListener
    extends ChainedMouseListener
    implements IDisplayPanelMouseListener
{
  
  /**
   * Panel the events come from, taken from the controller once at construction. It supplies the
   * zoom, cursors, focus, repaint, the popup anchor and the transfer handler used for drag-out.
   */
  private DisplayPanel m_dp;
  
  /**
   * Controller that owns the action state, the selection and the press, click and last positions
   * these handlers read and write.
   */
  public ss05_Controller m_controller;
  
  /**
   * Values for m_i_cycle_add_or_remove_selection. A non-repeat shift-press on an unselected object
   * records ADD, and one on a selected object records REMOVE.
   */
  public static final int sm_i_NEITHER_CYCLE_STATE = 0;
  public static final int sm_i_CYCLE_ADD_STATE = 1;           // SHIFT-CLICK on unselected object
  public static final int sm_i_CYCLE_REMOVE_STATE = 2;        // SHIFT-CLICK on selected object
  
  // for detecting drag versus cycle click
  
  public int m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
  
  /**
   * Values for m_i_release_mode, the action a press arms for the following release. The release
   * performs it only when it lands within the same-place threshold of the press; otherwise
   * mouseReleased resets the mode to NINGUNA.
   */
  public static final int sm_i_NINGUNA_RELEASE_STATE = 0;
  public static final int sm_i_CYCLE_SELECTION_RELEASE_STATE = 1;
  public static final int sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_STATE = 2;
  public static final int sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_STATE = 3;
  
  /**
   * Armed by mousePressed and consumed by mouseReleased, which resets it to NINGUNA after acting
   * on it.
   */
  public int m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
  
  /**
   * Set by mouseClicked and read by mouseReleased to recognise a second stationary left click near
   * the last recorded click. A release that moves away from its press clears it.
   */
  public boolean b_mouse_left_clicked = false;
  
  
  /**
   * Holds the thread priority returned by Util.maxOutThisThreadPriority, so the selection work in
   * mouseReleased can restore it afterwards.
   */
  int i_currentPriority;
  
  
  /**
   * m_controller must be assigned before initPopupWindow runs, because the popup listener is built
   * from it.
   */
  public ss05_DisplayPanelMouseListener( ss05_Controller controller ) {
    m_controller = controller;
    m_dp = controller.getDisplayPanel();
    initPopupWindow();
    
    // Registers this listener with the controller both as its listener and as its current one, so
    // controller code can reach the popup items and drag-out offsets.
    controller.m_dpml = this;
    controller.m_current_dpml = this;
    // Created here and never replaced. Presses refill it and releases clear it, so it holds data
    // only between a press and its release.
    m_obj_rel_locs = new ArrayList<Point>();
    
  } // constructor
  
  
  /**
   * Snapshot of the controller's shift flag at the last press. mouseReleased compares it with the
   * current flag to tell that shift went down during a rectangle drag.
   */
  public boolean m_b_shift_key_down_on_last_mouse_press = false;
  
  /**
   * One-element array used as an out-parameter. selectDragPathObjects is handed it, and the
   * release code then reads slot 0 as the selection mask for the encircling-region highlight.
   */
  public Bitmap[] m_mask_bitmap_passer = new Bitmap[1];
  
  
  /**
   * Offsets of each selected object's location from the mouse point at the press, in selection
   * order. mouseExited reads only index 0, when exactly one bitmap object is being dragged out.
   */
  public ArrayList<Point> m_obj_rel_locs = null;
  
  /**
   * Returns the live list rather than a snapshot, so callers see it cleared on every release.
   */
  @Override
  public ArrayList getImageLocsArray() { return m_obj_rel_locs; }
  
  /**
   * Empties the offset list in place. The list object itself stays the same.
   */
  public void clearImageLocsArray() { m_obj_rel_locs.clear(); }
  
  
  
  // ------------------------------------------------------------------------ 
  
  // ========== DISPLAY PANEL POPUP WINDOW CODE ==========
  
  public JPopupMenu m_popup_menu;
  /**
   * One listener object serves every menu item's action and the popup menu's own show and hide
   * events.
   */
  public ss05_PopupListener m_popup_listener;
  
  /**
   * Popup items are public so that the enabling logic in mousePressed, and controller code, can
   * toggle them. Their enabled states set here are overwritten on each right-button press.
   */
  public JMenuItem m_popup_Cut_menuitem;
  public JMenuItem m_popup_Copy_menuitem;
  public JMenuItem m_popup_Paste_menuitem;
  public JMenuItem m_popup_RotateScaleGroup_menuitem;
  public JMenuItem m_popup_RotateScaleIndividual_menuitem;
  public JMenuItem m_popup_Duplicate_menuitem;
  
  /**
   * Items whose availability depends on what is selected. mousePressed recomputes them for every
   * right-button popup.
   */
  public JMenuItem m_popup_Text_menuitem;
  public JMenuItem m_popup_Anchor_menuitem;
  public JMenuItem m_popup_EditText_menuitem;
  public JMenuItem m_popup_Merge_menuitem;
  public JMenuItem m_popup_Group_menuitem;
  public JMenuItem m_popup_Ungroup_menuitem;
  
  /**
   * Tag and link items. The Tag item is enabled for any right-click on a selection, while Link is
   * enabled only when there is no existing composite and at most one object is selected.
   */
  public JMenuItem m_popup_Tag_menuitem;
  public JMenuItem m_popup_Link_menuitem;
  
  
  // special formality swap-ing items
  
  public JMenuItem m_popup_SwapInRough_menuitem;
  /**
   * Beautify and Roughen items. Their enabled states come from the controller's assessment of the
   * current selection, slot 0 for formal and slot 1 for rough.
   */
  public JMenuItem m_popup_SwapInFormal_menuitem;
  
  
  /**
   * Order submenu holding Bring To Front and Send To Back. The submenu as a whole is enabled only
   * while a selection is right-clicked.
   */
  public JMenu m_order_submenu;
  public JMenuItem m_order_submenu_BringToFront_menuitem;
  public JMenuItem m_order_submenu_SendToBack_menuitem;
  
  
  /**
   * Builds the popup menu once, in display order. Separators split it into clipboard,
   * rotate/scale, text, anchor, grouping and order, tag and link, and formality sections, and
   * every item forwards to m_popup_listener.
   */
  public void initPopupWindow() {
    
    m_popup_menu = new JPopupMenu();
    
    // Depends on m_controller already being set by the constructor.
    m_popup_listener = new ss05_PopupListener( m_controller );
   
    m_popup_Cut_menuitem = new JMenuItem("Cut");
    m_popup_menu.add( m_popup_Cut_menuitem );
    m_popup_Cut_menuitem.setToolTipText("Cut selected items to the clipboard");
    m_popup_Cut_menuitem.addActionListener( m_popup_listener );
    
    m_popup_Copy_menuitem = new JMenuItem("Copy");
    m_popup_menu.add( m_popup_Copy_menuitem );
    m_popup_Copy_menuitem.setToolTipText("Place copies of selected items on the clipboard ");
    m_popup_Copy_menuitem.addActionListener( m_popup_listener );
    
    m_popup_Paste_menuitem = new JMenuItem("Paste");
    m_popup_menu.add( m_popup_Paste_menuitem );
    m_popup_Paste_menuitem.setToolTipText("Paste in items from the clipboard");
    m_popup_Paste_menuitem.addActionListener( m_popup_listener );
    
    m_popup_Duplicate_menuitem = new JMenuItem("Duplicate");
    m_popup_menu.add( m_popup_Duplicate_menuitem );
    m_popup_Duplicate_menuitem.setToolTipText("Duplicate the selelected items");
    m_popup_Duplicate_menuitem.addActionListener( m_popup_listener );
   
    m_popup_menu.add( new JSeparator() );
    
    m_popup_RotateScaleIndividual_menuitem = new JMenuItem("Rotate/Scale Individual");
    m_popup_menu.add( m_popup_RotateScaleIndividual_menuitem );
    m_popup_RotateScaleIndividual_menuitem.setToolTipText("Rotate/Scale/Stretch the selected items individually");
    m_popup_RotateScaleIndividual_menuitem.addActionListener( m_popup_listener );
    
    m_popup_RotateScaleGroup_menuitem= new JMenuItem("Rotate/Scale Group");
    m_popup_menu.add( m_popup_RotateScaleGroup_menuitem );
    m_popup_RotateScaleGroup_menuitem.setToolTipText("Rotate/Scale/Stretch the selected items as a group");
    m_popup_RotateScaleGroup_menuitem.addActionListener( m_popup_listener );
    
    
    m_popup_menu.add( new JSeparator() );
    
    
    m_popup_Text_menuitem = new JMenuItem("Text");
    m_popup_menu.add( m_popup_Text_menuitem );
    m_popup_Text_menuitem.setToolTipText("Text entry mode");
    m_popup_Text_menuitem.addActionListener( m_popup_listener );
    
    // Starts disabled. The empty-area right-click branch in mousePressed is the only place that
    // enables Text entry.
    m_popup_Text_menuitem.setEnabled( false );
    
    m_popup_EditText_menuitem = new JMenuItem("Edit Text");
    m_popup_menu.add( m_popup_EditText_menuitem );
    m_popup_EditText_menuitem.addActionListener( m_popup_listener );
    m_popup_EditText_menuitem.setToolTipText("Edit selected text object");
    m_popup_EditText_menuitem.setEnabled( false );
    
    m_popup_menu.add( new JSeparator() );
    
    m_popup_Anchor_menuitem = new JMenuItem("Anchor");
    m_popup_menu.add( m_popup_Anchor_menuitem );
    m_popup_Anchor_menuitem.addActionListener( m_popup_listener );
    m_popup_Anchor_menuitem.setToolTipText(
        "Anchor the selected items.  Make selectable by clicking again using the Edit Menu 'Select Anchored' choice.");
    m_popup_Anchor_menuitem.setEnabled( false );
    
    m_popup_menu.add( new JSeparator() );
    
    m_popup_Merge_menuitem = new JMenuItem("Merge");
    m_popup_menu.add( m_popup_Merge_menuitem );
    m_popup_Merge_menuitem.addActionListener( m_popup_listener );
    m_popup_Merge_menuitem.setToolTipText("Merge the selected items into a single object");
    m_popup_Merge_menuitem.setEnabled( false );
    
    m_popup_Group_menuitem = new JMenuItem("Group");
    m_popup_menu.add( m_popup_Group_menuitem );
    m_popup_Group_menuitem.addActionListener( m_popup_listener );
    m_popup_Group_menuitem.setToolTipText("Form a group of the selected items");
    m_popup_Group_menuitem.setEnabled( false );
    
    m_popup_Ungroup_menuitem = new JMenuItem("Ungroup");
    m_popup_menu.add( m_popup_Ungroup_menuitem );
    m_popup_Ungroup_menuitem.addActionListener( m_popup_listener );
    m_popup_Ungroup_menuitem.setToolTipText("Destroy the group formed by the selected items");
    m_popup_Group_menuitem.setEnabled( false );
    
    // Unlike the leaf items, the submenu itself also gets the action listener, and it starts
    // disabled until a selection is right-clicked.
    m_order_submenu = new JMenu("Order");
    m_popup_menu.add( m_order_submenu );
    m_order_submenu.setEnabled( false );
    
    m_order_submenu.addActionListener( m_popup_listener );
    m_order_submenu.setToolTipText("Arrange depth order of selected items");
    
    
    m_order_submenu_BringToFront_menuitem = new JMenuItem("Bring To Front");
    m_order_submenu.add( m_order_submenu_BringToFront_menuitem );
    m_order_submenu_BringToFront_menuitem.setToolTipText("Bring selected items to the Front");
    m_order_submenu_BringToFront_menuitem.addActionListener( m_popup_listener );
    m_order_submenu_BringToFront_menuitem.setEnabled( true );
    
    m_order_submenu_SendToBack_menuitem = new JMenuItem("Send To Back");
    m_order_submenu.add( m_order_submenu_SendToBack_menuitem );
    m_order_submenu_SendToBack_menuitem.setToolTipText("Send selected items to the Back");
    m_order_submenu_SendToBack_menuitem.addActionListener( m_popup_listener );
    m_order_submenu_SendToBack_menuitem.setEnabled( true );
    
    m_popup_menu.add( new JSeparator() );
    
    m_popup_Tag_menuitem = new JMenuItem("Text Tag...");
    m_popup_menu.add( m_popup_Tag_menuitem );
    m_popup_Tag_menuitem.addActionListener( m_popup_listener );
    m_popup_Tag_menuitem.setToolTipText("Edit an invisible text tag associated with the selected items as a group");
    m_popup_Tag_menuitem.setEnabled( true );
    
    m_popup_Link_menuitem = new JMenuItem("Link...");
    m_popup_menu.add( m_popup_Link_menuitem );
    m_popup_Link_menuitem.addActionListener( m_popup_listener );
    m_popup_Link_menuitem.setToolTipText("Associate a hyperlink with the selected item");
    m_popup_Link_menuitem.setEnabled( false );
    
    m_popup_menu.add( new JSeparator() );
    
    m_popup_SwapInFormal_menuitem = new JMenuItem("Beautify");
    m_popup_menu.add( m_popup_SwapInFormal_menuitem );
    m_popup_SwapInFormal_menuitem.addActionListener( m_popup_listener );
    m_popup_SwapInFormal_menuitem.setToolTipText("Swap in beautified formal counterparts for image objects");
    m_popup_SwapInFormal_menuitem.setEnabled( false );
    
    m_popup_SwapInRough_menuitem = new JMenuItem("Roughen");
    m_popup_menu.add( m_popup_SwapInRough_menuitem );
    m_popup_SwapInRough_menuitem.addActionListener( m_popup_listener );
    m_popup_SwapInRough_menuitem.setToolTipText("Swap in original rough counterparts for image objects");
    m_popup_SwapInRough_menuitem.setEnabled( false );

    // Registers the shared listener for popup visibility changes as well as item actions.
    m_popup_menu.addPopupMenuListener( m_popup_listener );
    
  } // initPopupWindow 
  
  
  /**
   * Records whether the click was a left click and where it happened, in panel coordinates, but
   * only in the selection and polygon-editing states. mouseReleased later compares a release with
   * this position to recognise a repeated click in place.
   */
  @Override
  public boolean mouseClicked( MouseEvent ev )
  {

    s.m_last_event = ev;

    int i_x =  (int) ( ev.getX() / m_dp.getZoom() );
    int i_y =  (int) ( ev.getY() / m_dp.getZoom() );
    
    boolean b_handled = false;
   
    // The MOUSE_MOVE_SELECTIONS state and any other state leave the left-click flag and last click
    // position untouched and report the event unhandled.
    switch( m_controller.getActionState() ) {
 
    case ss05_Controller.sm_i_NOTHING_STATE:
    case ss05_Controller.sm_i_DRAG_PATH_SELECTION_STATE:
    case ss05_Controller.sm_i_SOMETHING_SELECTED_STATE:
    case ss05_Controller.sm_i_DRAG_SELECT_POLYGON_STATE:
    case ss05_Controller.sm_i_EDIT_SELECTION_POLYGON_STATE:
    case ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE:
      
      // Any non-left button clears the flag, so a right click cannot satisfy the repeated-click
      // tests in mouseReleased.
      if( SwingUtilities.isLeftMouseButton( ev ) ) {
        b_mouse_left_clicked = true;
      } else {
        b_mouse_left_clicked = false;
      }
      
      b_handled = true;
      
      // Stored unscaled, matching the raw event coordinates that mouseReleased measures against.
      m_controller.setLastClickX( ev.getX() );
      m_controller.setLastClickY( ev.getY() );
      
      break;
    
    case ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE:
      
      DebugOutput.println( "don't expect a mouseClicked event in " + m_controller.getActionState() + " mode" );
 
      break;

    default:
      break;
      
    } // switch
    
    return b_handled;
  }

  /**
   * Prepares the panel when the pointer comes in. It grabs focus, saves the current cursor for
   * mouseExited to restore, picks the text or default cursor, and ends a selection move whose
   * button was released outside the panel.
   */
  @Override
  public boolean mouseEntered( MouseEvent ev ) {
    
    // Requesting focus on entry directs keyboard events to the panel while the pointer is over it.
    m_dp.requestFocus();
    
    // Saved before the cursor is replaced, so mouseExited can put the earlier cursor back.
    m_dp.saveCurrentDisplayPanelCursor();
    m_controller.setMouseHasExited( false );
    
    // text entry state
    if( m_controller.getActionState() == ss05_Controller.sm_i_PLACE_TEXT_CURSOR_STATE ) {
      m_dp.setDisplayPanelCursor( m_dp.m_text_cursor );
    } else {
      m_dp.setDisplayPanelCursor( m_dp.m_default_cursor ); 
    }
    
    // BUTTON1_DOWN_MASK is bit 10 of the extended modifiers, value 1024, so the masked value
    // equals 1024 exactly when the left button is held.
    boolean left_button_pressed_p = ( ( ev.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK ) == 1024 );
    DebugOutput.println("mouseEntered  action state: " + m_controller.getActionState() + " left_button_pressed_p: " 
        + left_button_pressed_p);
    
    // a drag-out that came back without the button held ends here
    if( ( m_controller.getActionState() == ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE ) && ! left_button_pressed_p ) {
      m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
    } 
    
   // Repaints the interaction pane so the state and cursor change show at once.
   m_controller.m_interaction_pane.repaint();
    
    return false;
  } // mouseEntered
  
  
  /**
   * Transferable backed by two parallel vectors: flavor i is served by data element i. The
   * no-argument form starts empty for addFlavor to fill, and the two single-value forms start with
   * one image or one string flavor.
   */
  public class DnDTransferable implements Transferable {
  
    /**
     * Index-aligned with m_data. Both vectors grow only together, in the constructors and
     * addFlavor, which keeps flavor i paired with value i.
     */
    private Vector<DataFlavor> m_dataFlavors;
    private Vector<Object> m_data;
    
    DataFlavor imgFlavor = DataFlavor.imageFlavor;
    DataFlavor txtFlavor = DataFlavor.stringFlavor;
    
    public DnDTransferable() {
      m_dataFlavors = new Vector<DataFlavor>();
      m_data = new Vector<Object>();
    }
    
    /**
     * Example: a transferable built from an image answers imageFlavor with that image. A request
     * for stringFlavor falls through the search and throws UnsupportedFlavorException.
     */
    public DnDTransferable( Image theImage ) {
      m_dataFlavors = new Vector<DataFlavor>();
      m_dataFlavors.addElement( imgFlavor );
      m_data = new Vector<Object>();
      m_data.addElement( theImage );
    }
    
    //---------
    
    public DnDTransferable( String theString ) {
      m_dataFlavors = new Vector<DataFlavor>();
      m_dataFlavors.addElement( txtFlavor );
      m_data = new Vector<Object>();
      m_data.addElement( theString );
    }

    /**
     * Appends a flavor with its value. If a flavor is added twice, lookups return the value from
     * its first occurrence, because the search stops at the first equal flavor.
     */
    public void addFlavor( DataFlavor flavor, Object obj) {
        m_dataFlavors.add( flavor );
        m_data.add( obj );
    }
    
    /**
     * Linear search by DataFlavor.equals. It returns the value stored at the matching index and
     * throws UnsupportedFlavorException when no flavor matches, including when the transferable is
     * empty.
     */
    @Override
    public Object getTransferData( DataFlavor flavor ) 
      throws UnsupportedFlavorException, IOException 
    {
        int i_numFlavors = m_dataFlavors.size(); 
        for (int i=0 ; i < i_numFlavors ; i++ ) {
            if (m_dataFlavors.elementAt( i ).equals( flavor ) ) {
                return m_data.elementAt( i );
            }
        }
        throw new UnsupportedFlavorException( flavor );
    }
    
    /**
     * Copies the flavors into a fresh array in the order they were added. An empty transferable
     * yields a zero-length array.
     */
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        
      int i_numFlavors = m_dataFlavors.size();
      DataFlavor flavors[] = new DataFlavor[i_numFlavors];
      for( int i=0 ; i < i_numFlavors ; i++ ) {
        flavors[i] = m_dataFlavors.elementAt( i );
      }
      return flavors;
    }
    
    /**
     * Uses the same equality search as getTransferData, so it is true exactly for the flavors
     * getTransferData can serve.
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      
        int i_numFlavors = m_dataFlavors.size(); 
        for (int i=0 ; i < i_numFlavors ; i++ ) {
            if ( m_dataFlavors.elementAt( i ).equals( flavor ) )
              return true;
        }
        return false;
    }

  } // DnDTransferable
  
  // ---------------------------------------------------------------------
  // ---------------------------------------------------------------------
  

  @Override
  public boolean mouseExited( MouseEvent ev )
  {
    
    // Read before the state test. It is used only in the drag-out branch, which requires exactly
    // one selected object.
    DList selected_objects = m_controller.getSelectedObjects();

    
    DebugOutput.println("Mouse exiting: " + m_controller.getActionState());
    
    
    // Tells the controller the pointer is outside. mouseEntered sets the flag back to false.
    m_controller.setMouseHasExited( true );
    // dragging the selection out of the panel
    if( m_controller.getActionState() == ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE ) {
      
      // Drag-out handles a single object. Returning here also skips the modifier reset and cursor
      // restore at the end of this method.
      if( selected_objects.size() != 1 ) {
        DebugOutput.println( "can only drag out a single object for now" );
        return false;
      }
      
      // Objects of any other type take no action here, and the method goes on to the modifier
      // reset.
      if( selected_objects.at( 0 ) instanceof BitmapObject ) {
        
        // Assumes the panel's transfer handler is the controller's DNDTransferHandler. Any other
        // handler would make this cast throw ClassCastException.
        ss05_Controller.DNDTransferHandler trh =   
          (ss05_Controller.DNDTransferHandler) m_dp.getTransferHandler();
        
        System.out.println("about to export image as drag");
        
        JComponent c = (JComponent) ev.getSource();
        // Starts a system drag of the panel (the event source) as a copy, handing over the current
        // mouse event.
        trh.exportAsDrag( c, ev, TransferHandler.COPY );
        
        // When the controller holds a bitmap object registered as coming from outside, the drag
        // takes it back off the page. It is removed from the primary objects and the display list,
        // the selection is cleared, the reference is dropped, and the window buffer is marked
        // dirty before repainting.
        if( m_controller.getTransferHandler_FromOutsideBitmapObject() 
            != null   ) {
          
          BitmapObject from_outside_bitmap_object =
              m_controller.getTransferHandler_FromOutsideBitmapObject();
          
          // Removed from the model first, then from the interaction pane's display list below.
          // That way neither the model nor the drawing keeps the object.
          m_controller.removePrimaryObject( from_outside_bitmap_object );
          
          m_controller.deselectAll();
          m_controller.refreshSelectedObjectsViewObjects();
          
          DList disp_list = m_controller.m_interaction_pane.getDisplayObjects();
          
          disp_list.remove( from_outside_bitmap_object );
          
          // Cleared so a later exit does not repeat the removal for the same object.
          m_controller.setTransferHandler_FromOutsideBitmapObject( null );
          
          // Marks the window buffer dirty so the repaint redraws the page without the removed
          // object.
          m_controller.m_current_window_buffer.setDirty(true);
          m_controller.m_interaction_pane.repaintTheDisplayPanelYouTurkey();
          
        } else if( m_controller.getTransferHandler_SSISBitmapObjectDragged() != null ) {
          
          // put the dragged object back where it was relative to the last press
          
          BitmapObject bo = (BitmapObject) selected_objects.at( 0 );
          
          // The press position and the saved offset put the object back where it sat relative to
          // the press. Example: press at (100, 80) with saved offset (-10, -12) gives a location
          // of (90, 68).
          int last_mouse_press_x = m_controller.getLastPressX();
          int last_mouse_press_y = m_controller.getLastPressY();
          
          // Index 0 is this object's offset, since newSaveSelectedObjectsLocsForDragOut filled the
          // list from a one-object selection.
          Point obj_rel_loc = m_obj_rel_locs.get( 0 );
          
          
          float restored_x = last_mouse_press_x + obj_rel_loc.getXf();
          float restored_y = last_mouse_press_y + obj_rel_loc.getYf();
          
          
          DebugOutput.print(  
              "restoringA " + bo.toString()
          + "last_mouse_press: {" + last_mouse_press_x  
          + ", " + last_mouse_press_y 
          + ") rel_loc: {" + obj_rel_loc.getXf() 
          + ", " + obj_rel_loc.getYf()
          + ")  to {" + restored_x
          + ", " + restored_y + ")" );
          
          // Moves the object back so that the drag copy leaves the page unchanged. The repaint
          // below shows the restored position.
          bo.setLocation( restored_x, restored_y );
          m_controller.m_trigger = true;
          
          DebugOutput.println( " (" + bo.getXLoc() + ", " + bo.getYLoc() + ")" );
          
          m_dp.repaint();
        }
        
      }
      
    } else {
      
      // Outside a selection move, both drag-out references are dropped, so a later exit cannot act
      // on a stale object.
      m_controller.setTransferHandler_SSISBitmapObjectDragged( null );
      m_controller.setTransferHandler_FromOutsideBitmapObject( null );
    }
    
    // Clears the controller's stored modifier flags on every exit, apart from the early return
    // above. A press after re-entry therefore sees shift, alt and ctrl as up until they are set
    // again.
    m_controller.setShiftKeyDown( false );
    m_controller.setAltKeyDown( false );
    m_controller.setCtrlKeyDown( false );
    
    // Restores the cursor saved by mouseEntered.
    m_dp.restoreSavedDisplayPanelCursor();
    
    return false;
  } // mouseExited
  
  // maximum distance for a click versus a drag
  
  public static float MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD = 3f;
  

  /**
   * Dispatches a press on the action state. getLastPressX and getLastPressY still hold the
   * previous press while the switch runs, because they are updated only at the end; this is what
   * repeat_press_p compares. Example: previous press (50, 50) and this press (51, 52) are about
   * 2.24 apart, under the threshold of 3, so the press counts as a repeat.
   */
  @Override
  public boolean mousePressed( MouseEvent ev )
  {
    
    // Updates the controller's last position before any branch reads the last image coordinates.
    m_controller.setLastX( ev.getX() );
    m_controller.setLastY( ev.getY() );
    
    boolean b_handled = false;
    
    // The shift state at press time is kept for mouseReleased, which turns a rectangle drag into a
    // polygon only if shift went down after the press.
    if (m_controller.getShiftKeyDown() ) {
      m_b_shift_key_down_on_last_mouse_press = true;
    } else {
      m_b_shift_key_down_on_last_mouse_press = false;
    }
    
    DebugOutput.println( "dpml mousePressed action state: " + m_controller.getActionState()
        + " " + ss05_Controller.getActionStateName( m_controller.getActionState() ) );
    
    // The text-edit and rotate/scale states may change the state and call this method again, so
    // the press is handled in whatever state results.
    switch( m_controller.getActionState() ) {
      
    case ss05_Controller.sm_i_NOTHING_STATE:
      
      // Looks up the object at the controller's last image position. A non-self-selectable object
      // is treated below as empty space.
      RufConcreteObject rco_under_mouse = (RufConcreteObject) m_controller.getObjectUnderLoc( m_controller.getLastImageX(), m_controller.getLastImageY() );
      
      if( rco_under_mouse != null ) {
        if( ! rco_under_mouse.m_self_selectable_p ) {
          rco_under_mouse = null;
        }
      }
      
      // A left press on a text object the controller recognises as special ends the press here.
      // The early return also skips recording the press position at the end.
      if( rco_under_mouse instanceof TextStringBitmapObject ) {
        
        
        if( SwingUtilities.isLeftMouseButton( ev ) ) {
        
          // special welcome text object
         
          TextStringBitmapObject tsbo = (TextStringBitmapObject) rco_under_mouse;
          if( m_controller.testForSpecialWelcomeTSBO( tsbo ) ) { return true; }
          
        }
        
      }
      
      // Pressing a self-selectable object selects whatever the object gives as its next selection
      // option, then saves the drag offsets for that selection.
      if( rco_under_mouse != null ) {
        
        DList next_selection_option = rco_under_mouse.getNextSelectionOption();
        m_controller.setSelectedObjects( next_selection_option );
        // Must run after setSelectedObjects, because the offsets and the drag-out registration are
        // computed from the new selection.
        newSaveSelectedObjectsLocsForDragOut( ev );
        
        // A non-empty selection starts a move. An empty option list makes the press behave like
        // one on empty space and start a drag path.
        if( m_controller.getSelectedObjects().size() > 0 ) {
          
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE );
          m_controller.setLastPressedRCO( rco_under_mouse );
          
          m_controller.setToolbarPropertiesForSelectedItems();
          
        } else {
          // object must not be self-selectable or otherwise useless
          
          DebugOutput.println("clicked on a nonselectable object " + rco_under_mouse.toString() + ", doing drag path instead");
          DebugOutput.println("L1B");
          // Starts the drag path at the raw event position and leaves no last-pressed object.
          m_controller.initiateDrag( ev.getX(), ev.getY() );
          m_controller.setActionState( ss05_Controller.sm_i_DRAG_PATH_SELECTION_STATE );
          
          m_controller.setLastPressedRCO( null );
          m_controller.restoreToolbarFontDefaults();
          
        }
        
      } else {
        
        // A right press on empty space shows the popup with only Paste, if the controller allows
        // it, and Text enabled, since nothing is selected.
        if( SwingUtilities.isRightMouseButton( ev ) ) {
          // pop-up menu case
          
          m_popup_Cut_menuitem.setEnabled( false );
          m_popup_Copy_menuitem.setEnabled( false );
          
          m_popup_Paste_menuitem.setEnabled( m_controller.getPasteEnabled() );   // nothing is selected
          
          m_popup_Duplicate_menuitem.setEnabled( false );
          
          m_popup_Group_menuitem.setEnabled( false );
          m_popup_Anchor_menuitem.setEnabled( false );
          m_popup_Merge_menuitem.setEnabled( false );
          m_popup_Ungroup_menuitem.setEnabled( false );
          m_popup_Text_menuitem.setEnabled( true );
          m_popup_EditText_menuitem.setEnabled( false );
          
          m_popup_RotateScaleGroup_menuitem.setEnabled( false );
          m_popup_RotateScaleIndividual_menuitem.setEnabled( false );
          
          m_order_submenu.setEnabled( false );
          
          m_popup_Tag_menuitem.setEnabled( false );
          m_popup_Link_menuitem.setEnabled( false );
          
          m_popup_SwapInRough_menuitem.setEnabled( false );
          m_popup_SwapInFormal_menuitem.setEnabled( false );
          
          // Shows the popup at the press position on the panel and enters the popup-showing state.
          // The next press or release in that state decides where the state machine goes.
          m_popup_menu.show( m_dp, ev.getX(), ev.getY() );
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING );
          
        } else {
        
          // normal drag path case
          
          boolean mouse_over_foreground_p = 
              m_controller.mouseOverForegroundP( m_controller.getLastImageX(), m_controller.getLastImageY() );
          
          // Foreground under the mouse that could not be selected only produces a log line. The
          // press still starts a drag path.
          if( mouse_over_foreground_p )  {
            DebugOutput.println("mouse over an object it cannot select, doing drag path instead");
          }
          
          
          DebugOutput.println("L1");
          
          // Any non-right press on empty space begins a drag-path selection, which mouseReleased
          // completes.
          m_controller.initiateDrag( ev.getX(), ev.getY() );
          m_controller.setActionState( ss05_Controller.sm_i_DRAG_PATH_SELECTION_STATE );
          
          m_controller.setLastPressedRCO( null );
          m_controller.restoreToolbarFontDefaults();
          
        } // right button event
        
      }
      
      
      // The NOTHING state reports every press as handled, except the special text object case,
      // which returns early.
      b_handled = true;
      
      break;
      
    // With objects selected, the outcome depends on three tests: whether shift is down, whether
    // the object under the mouse is selected, and whether this press repeats the previous one in
    // place.
    case ss05_Controller.sm_i_SOMETHING_SELECTED_STATE:
      
      // objects are selected
      
      Object object_under_mouse = m_controller.getObjectUnderLoc( m_controller.getLastImageX(), m_controller.getLastImageY() );
      
      // As in the NOTHING state, a non-self-selectable object is treated as empty space.
      if( object_under_mouse instanceof RufConcreteObject ) {
        if( ! ( (RufConcreteObject) object_under_mouse ).m_self_selectable_p ) {
          object_under_mouse = null;
        }
      }
      
      // Uses the threshold of 3 in panel pixels. Example: previous press (10, 10) and this press
      // (13, 10) are exactly 3 apart, which is not under 3, so the press is not a repeat.
      boolean repeat_press_p = 
        ( Geometry.twoPointDistance( 
            (float) m_controller.getLastPressX(), (float) m_controller.getLastPressY(), (float) ev.getX(), (float) ev.getY() ) 
        < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD );
      
      // A shift press on empty space starts a drag path that keeps the current selection. The
      // drag-path release then toggles its result into that selection.
      if( ( object_under_mouse == null ) && m_controller.getShiftKeyDown() ) {
        
        // start dragging a path
        
        m_controller.initiateDrag( ev.getX(), ev.getY() );
        m_controller.setActionState( ss05_Controller.sm_i_DRAG_PATH_SELECTION_STATE );
        
        m_controller.setLastPressedRCO( null );
        m_controller.restoreToolbarFontDefaults();
        
      } else if( ( object_under_mouse == null ) && ( ! m_controller.getShiftKeyDown() ) ) {
        
        // start dragging a path, off with the current selection
        
        m_controller.initiateDrag( ev.getX(), ev.getY() );
        // A plain press on empty space drops the selection. It also discards any provisional
        // composite and undoes the splits made by the last drag selection before the new drag path
        // starts.
        m_controller.clearSelectedObjectsList();
        m_controller.setActionState( ss05_Controller.sm_i_DRAG_PATH_SELECTION_STATE );
        
        m_controller.nullifyAnyProvisionalCompositeSelection();
        m_controller.undoAndClearLatestSplitOperations();
        m_controller.refreshSelectedObjectsViewObjects();
        m_controller.setToolbarPropertiesForSelectedItems();
        
        m_controller.setLastPressedRCO( null );
        m_controller.restoreToolbarFontDefaults();
        
      } else {
        
        // Reached only when an object is under the mouse; the branches below are tested in order.
        RufConcreteObject rco_under_mouse_A = (RufConcreteObject) object_under_mouse;
        
        CompositeObject m_provisional_composite_object;
        // Copied into a local here but not read again in this method.
        m_provisional_composite_object = m_controller.m_provisional_composite_object;
        
        
        // right pop-up result case
        
        if( SwingUtilities.isRightMouseButton( ev ) &&
            ( m_controller.getSelectedObjects().contains( rco_under_mouse_A ) || 
                ( rco_under_mouse_A instanceof ss05_Controller.EncirclingRegionIndicator ) ) ) {
          
          // A right press on a selected object or on an encircling-region highlight shows the
          // selection popup. A right press on an unselected object instead falls through to the
          // branch that replaces the selection.
          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
          // Asks the controller whether an existing composite already stands for exactly this
          // selection. The answer picks between the grouping and ungrouping menu layouts below.
          m_controller.m_existing_composite_object = m_controller.returnExistingCompositeObjectRepresentingObjects( m_controller.getSelectedObjects() );
          
          
          m_popup_Cut_menuitem.setEnabled( true );
          m_popup_Copy_menuitem.setEnabled( true );
          
          m_popup_Duplicate_menuitem.setEnabled( true );
          
          m_popup_RotateScaleGroup_menuitem.setEnabled( true );
          m_popup_RotateScaleIndividual_menuitem.setEnabled( true );
          
          m_popup_Text_menuitem.setEnabled( false );
          
          // With no matching composite and several objects selected, Group and Merge are offered
          // and Ungroup is not.
          if( ( m_controller.m_existing_composite_object == null ) && 
              ( m_controller.getSelectedObjects().size() > 1 ) )   {
            
            m_popup_Text_menuitem.setEnabled( false );
            m_popup_EditText_menuitem.setEnabled( false );
            
            m_popup_Anchor_menuitem.setEnabled( true );
            m_popup_Group_menuitem.setEnabled( true );
            m_popup_Merge_menuitem.setEnabled( true );
            m_popup_Ungroup_menuitem.setEnabled( false );
            
            m_order_submenu.setEnabled( true );
            
            m_popup_Tag_menuitem.setEnabled( true );
            m_popup_Link_menuitem.setEnabled( false );
            
            m_popup_Text_menuitem.setEnabled( false );
          
          } else if( ( m_controller.m_existing_composite_object == null ) &&
              ( m_controller.getSelectedObjects().size() <= 1 ) ) {
            
            m_popup_Anchor_menuitem.setEnabled( true );
            
            m_popup_Text_menuitem.setEnabled( false );
            
            // Edit Text is enabled only when the controller reports exactly one selected text
            // object. Link is offered only for a single, ungrouped selection.
            if( m_controller.getIsThereExactlyOneSelectedTSBO() != null ) {
              m_popup_EditText_menuitem.setEnabled( true );
            } else {
              m_popup_EditText_menuitem.setEnabled( false );
            }
            
            m_popup_Group_menuitem.setEnabled( false );
            m_popup_Merge_menuitem.setEnabled( false );
            m_popup_Ungroup_menuitem.setEnabled( false );
            
            m_order_submenu.setEnabled( true );
            
            m_popup_Tag_menuitem.setEnabled( true );
            m_popup_Link_menuitem.setEnabled( true );
            
            m_popup_Text_menuitem.setEnabled( false );
                      
          } else {
            
            // When an existing composite represents the selection, Ungroup and Merge are offered
            // and Group is not.
            m_popup_Anchor_menuitem.setEnabled( true );
            
            m_popup_Text_menuitem.setEnabled( false );
            
            m_popup_EditText_menuitem.setEnabled( false );
            
            m_popup_Group_menuitem.setEnabled( false );
            m_popup_Merge_menuitem.setEnabled( true );
            m_popup_Ungroup_menuitem.setEnabled( true );
            
            m_order_submenu.setEnabled( true );
            
            m_popup_Tag_menuitem.setEnabled( true );
            m_popup_Link_menuitem.setEnabled( false );
            
            m_popup_Text_menuitem.setEnabled( false );
          }
          
          
          //----------------------------------------
          
          boolean formality_possibilities[] = m_controller.assessProspectsForSwappingInFormalityCounterpartsForSelectedObjects();
          // Slot 1 of the controller's answer enables Roughen and slot 0 enables Beautify.
          m_popup_SwapInRough_menuitem.setEnabled( formality_possibilities[1] );   
          m_popup_SwapInFormal_menuitem.setEnabled( formality_possibilities[0] );  
          //----------------------------------------
          
          m_popup_menu.show( m_dp, ev.getX(), ev.getY() );
          // Ends the press in the popup-showing state. The break leaves the switch, so the shared
          // b_handled assignment after the branches is skipped; it was already set above.
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING );
          
          b_handled = true;
          break;
          
        } else if( ( ! m_controller.getShiftKeyDown() ) && ( m_controller.getSelectedObjects().contains( rco_under_mouse_A ) ) && ! repeat_press_p ) {
          
          // A plain press on a selected object, away from the previous press, starts moving the
          // selection without changing it.
          DebugOutput.println("S1");
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE );
          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
          newSaveSelectedObjectsLocsForDragOut( ev );
          
        } else if( ( ! m_controller.getShiftKeyDown() ) && 
            ( rco_under_mouse_A instanceof ss05_Controller.EncirclingRegionIndicator ) ) {
          
          // A plain press on an encircling-region highlight moves the current selection even
          // though the highlight is not one of the selected objects. This test comes before the
          // unselected-object branch, so the selection is not replaced.
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE );
          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
          newSaveSelectedObjectsLocsForDragOut( ev );
          
        } else if( ( ! m_controller.getShiftKeyDown() ) && 
            ! m_controller.getSelectedObjects().contains( rco_under_mouse_A ) ) {
          // select the object under the mouse instead of the current selection

          m_controller.clearSelectedObjectsList();
          
          // Replaces the selection with the pressed object's next selection option. The
          // provisional composite, the last splits and the encircling highlights are then
          // discarded before the move starts.
          m_controller.setSelectedObjects( rco_under_mouse_A.getNextSelectionOption() );
          
          newSaveSelectedObjectsLocsForDragOut( ev );
          
          
          // Removes the encircling-region highlights from the previous selection.
          m_controller.clearCeris();
          
          m_controller.nullifyAnyProvisionalCompositeSelection();
          m_controller.undoAndClearLatestSplitOperations();
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setToolbarPropertiesForSelectedItems();
          
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE );
          
          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
        } else if( ( ! m_controller.getShiftKeyDown() ) && 
            ( m_controller.getSelectedObjects().contains( rco_under_mouse_A ) ) && repeat_press_p ) {
          // repeated press on a selected object cycles the selection on release

          m_i_release_mode = sm_i_CYCLE_SELECTION_RELEASE_STATE;
          
          // A plain repeat press on a selected object arms a cycle for the release. The state is
          // still set to moving so that a drag moves the selection instead; mouseReleased cycles
          // only if the button comes up in place.
          m_controller.clearCeris();
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE );
          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
          newSaveSelectedObjectsLocsForDragOut( ev );
         
 
          // ======== shift click case ========
        } else if( m_controller.getShiftKeyDown() && 
            ( ! m_controller.getSelectedObjects().contains( rco_under_mouse_A ) ) && ! repeat_press_p ) {
          
          // A first shift press on an unselected object records ADD. A later repeat shift-press
          // then arms cycling through the add options rather than the remove options.
          m_i_cycle_add_or_remove_selection =
            sm_i_CYCLE_ADD_STATE;
          
          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;

          // Starts adding the object to the selection, then rebuilds the selection views and a
          // provisional composite for the enlarged selection before a possible move.
          m_controller.initiateCycleAddToSelection( rco_under_mouse_A );
          
          newSaveSelectedObjectsLocsForDragOut( ev );
          
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setToolbarPropertiesForSelectedItems();
          
          m_controller.clearCeris();
          // Builds a provisional composite for the enlarged selection, so a drag from this press
          // moves it as a group.
          m_controller.createProvisionalCompositeObjectForSelection();
         
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE );
          
          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
        } else if( m_controller.getShiftKeyDown() && 
            m_controller.getSelectedObjects().contains( rco_under_mouse_A ) && repeat_press_p ) {
          // A repeat shift-press on a selected object arms whichever cycle the earlier shift-press
          // chose. With the NEITHER state it arms nothing.
          newSaveSelectedObjectsLocsForDragOut( ev );
          // shift click case
          
          m_controller.clearCeris();
          
          // Example: a shift-press on an unselected object recorded ADD. Pressing again in place
          // arms CYCLE_ADD_TO_SELECTION, and the release then calls cycleAddToSelection on the
          // last pressed object.
          if( m_i_cycle_add_or_remove_selection ==
            sm_i_CYCLE_ADD_STATE ) {
            m_i_release_mode = sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_STATE;
          } else if( m_i_cycle_add_or_remove_selection ==
            sm_i_CYCLE_REMOVE_STATE ) {
            m_i_release_mode = sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_STATE;
          }
        
          m_controller.setActionState( ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE );

          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
        } else if( m_controller.getShiftKeyDown() && 
            m_controller.getSelectedObjects().contains( rco_under_mouse_A ) && ! repeat_press_p ) {
          // shift click case


          m_controller.clearCeris();

          // A first shift press on a selected object records REMOVE and removes the object at
          // once. The state is set to NOTHING or SOMETHING_SELECTED rather than moving, so this
          // press starts no drag.
          m_i_cycle_add_or_remove_selection =
            sm_i_CYCLE_REMOVE_STATE;

          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
          
          
          // Starts removing the object from the selection. The views and the provisional composite
          // are rebuilt below for what remains.
          m_controller.initiateCycleRemoveFromSelection( rco_under_mouse_A );

          
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setToolbarPropertiesForSelectedItems();

          m_controller.createProvisionalCompositeObjectForSelection();

          // Removing the last selected object leaves nothing selected, so the state falls back to
          // NOTHING.
          if( m_controller.getSelectedObjects().size() == 0 ) {
            m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
          } else {
            m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
          }

          m_controller.setLastPressedRCO( rco_under_mouse_A );
          
        } else if( m_controller.getShiftKeyDown() && 
            ! m_controller.getSelectedObjects().contains( rco_under_mouse_A ) && repeat_press_p ) {
          // shift click case

          m_controller.clearCeris();

          // A repeat shift-press on an unselected object arms the same pending cycle, but leaves
          // the state at SOMETHING_SELECTED. The release is then handled by that case's cycle
          // code, not the move code.
          if( m_i_cycle_add_or_remove_selection ==
            sm_i_CYCLE_ADD_STATE ) {
            m_i_release_mode = sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_STATE;
          } else if( m_i_cycle_add_or_remove_selection ==
            sm_i_CYCLE_REMOVE_STATE ) {
            m_i_release_mode = sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_STATE;
          }

          m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );

          m_controller.setLastPressedRCO( rco_under_mouse_A );

        } else {
          // Logs the press details. The fields read here include the last pressed object, whose
          // toString would throw if that object were null.
          DebugOutput.println( "uncaught mouse press " );
          DebugOutput.println(  " last press: (" + m_controller.getLastPressX()
              + ", " + m_controller.getLastPressY()
              + ") this press: (" + ev.getX() + ", " + ev.getY() + ")"
              + " rco_under_mouse: " + rco_under_mouse_A.toString()
              + " last pressed object: " + m_controller.getLastPressedRCO().toString()
              + " shift key down: " + m_controller.getShiftKeyDown() + " repeat_press_p: " + repeat_press_p );
        }
        
      }
      
      b_handled = true;
      break;

    // A press while already moving is not expected. It is logged and left unhandled.
    case ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE:
      
      DebugOutput.println( "don't expect a mousePressed event in "
          + m_controller.getActionState() + " state" );
      
      break;
      
    // Freehand drawing starts a drag path at the press. The state stays the same and the press is
    // reported unhandled; mouseReleased turns the path into a pen stroke.
    case ss05_Controller.sm_i_MOUSE_DRAW_STATE:
      
      m_controller.initiateDrag( ev.getX(), ev.getY() );
      
      break;
      
    // Both zoom modes start the zoom rectangle on press. They differ only in what mouseReleased
    // does afterwards.
    case ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE:
    case ss05_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE:
      
      // zoom
      
      m_controller.initiateDragForZoom( ev.getX(), ev.getY() );
      b_handled = true;
      break;
      
    // A press while the popup is showing: if the popup is still visible the state becomes
    // MOUSE_UP_POPUP_MENU_SHOWING, otherwise MOUSE_DOWN_DO_NOTHING, which the release resolves by
    // selection size.
    case ss05_Controller.sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING:
      
      // popup menu is showing
      
      int click_count = ev.getClickCount();  
     
      DebugOutput.println("mouse pressed in action state " + m_controller.getActionState() 
          + " flag click count: " + click_count );
      
      // Combines a comparison of the click count against a fixed constant with the popup's
      // visibility.
      if( click_count != 1020304 && m_popup_menu.isVisible() ) {
        DebugOutput.println( " popup menu remains visible " );
        m_controller.setActionState( ss05_Controller.sm_i_MOUSE_UP_POPUP_MENU_SHOWING );
      } else {
        DebugOutput.println( " popup menu is not visible " );
        m_controller.setActionState( ss05_Controller.sm_i_MOUSE_DOWN_DO_NOTHING_STATE );
      }
      
      b_handled = true;  
      break;
      
    case ss05_Controller.sm_i_TEXT_EDIT_STATE:
      
      // finish the text entry, then handle the press in the new state
      
      m_controller.textEntryCompleted( true );
      // textEntryCompleted must move the state off TEXT_EDIT, or this recursion would not end. The
      // inner call's result is discarded, so the outer press reports unhandled.
      this.mousePressed( ev );
      
      break;
      
    // While rotate/scale handles are shown, a press on a handle starts a rotate/scale drag. A
    // press elsewhere removes the handles and is re-handled as an ordinary selected-state press.
    case ss05_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE:
      
      // rotate/scale handles are showing
      
      RotateScaleDragRectangle.RSDragRectangleElement handle_object_under_mouse = (RotateScaleDragRectangle.RSDragRectangleElement) 
          m_controller.getRSDRHandleUnderLoc( m_controller.getLastImageX(), m_controller.getLastImageY(), 
              m_controller.m_dl_rotate_scale_drag_rectangle_list );
      
      if( handle_object_under_mouse != null ) {
        
        // Stores the grabbed handle on the controller, for the drag that follows and for
        // executeRotateScaleSelections on release.
        m_controller.m_rotate_scale_handle = handle_object_under_mouse;
        
        // Builds a provisional composite so that the rotate/scale applies to the selection as a
        // group.
        m_controller.createProvisionalCompositeObjectForSelection();

        m_controller.setActionState( ss05_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE );
        
        b_handled = true;
      } else {

        // clear the rotate/scale handles and handle the press as a selected-state press
        
        m_controller.clearRotateScaleHandlesFromDisplay( m_controller.m_dl_rotate_scale_drag_rectangle_list );

        // The state must change before the recursive call so that it takes the SOMETHING_SELECTED
        // branch. The recursive call records the press position itself.
        m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );

        return this.mousePressed( ev );

      }

      break;

    // A press on the editable selection polygon picks the vertices to drag; the release returns to
    // editing or, on a repeated click, finishes the selection.
    case ss05_Controller.sm_i_EDIT_SELECTION_POLYGON_STATE:

      m_controller.selectPolygonPointsToEdit( ev.getX(), ev.getY() );
      
      m_controller.setActionState( ss05_Controller.sm_i_DRAG_EDIT_POLYGON_VERTEX_STATE );

     break;
    
    // Same as polygon editing, but for the keystone polygon. A repeated click on release runs the
    // keystone correction.
    case ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE:

      m_controller.selectPolygonPointsToEdit( ev.getX(), ev.getY() );
      
      m_controller.setActionState( ss05_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE );

      break;

    // Places a text cursor at the press and switches to text editing. The next press in TEXT_EDIT
    // completes the entry before it is handled.
    case ss05_Controller.sm_i_PLACE_TEXT_CURSOR_STATE:

      // text entry
      
      m_controller.initiateTextAtPenTapLoc( ev.getX(), ev.getY() );
      m_controller.setActionState( ss05_Controller.sm_i_TEXT_EDIT_STATE );

      // The on-screen keyboard is shown only when the controller's virtual-keyboard option is on,
      // and it opens at the press point.
      if( m_controller.m_b_use_virtual_keyboard ) {
        m_controller.bringUpVirtualKeyboard( ev.getX(), ev.getY() );
      }

      // Records the press here as well as at the end of the method, so the position is set before
      // any later step that reads it.
      m_controller.setLastPressX( ev.getX() );
      m_controller.setLastPressY( ev.getY() );
 
      break;
      
    default:
      break;

    } // switch
    
    
    // Updated only after the switch, so the tests above compared against the previous press.
    // Branches that return early do not reach this.
    m_controller.setLastPressX( ev.getX() );
    m_controller.setLastPressY( ev.getY() );
    
    return b_handled;
  }
  
  
  // ===========================================================================
  // ===========================================================================
  
  
  @Override
  public boolean mouseReleased( MouseEvent ev )
  {
    // Dispatches a release on the action state. Most branches compare the release with the last
    // press, and some also compare it with the last click, using the same threshold of 3.
    boolean b_handled = false;
    
    // Measured against the press recorded at the end of mousePressed. Example: press at (200, 150)
    // and release at (201, 151) are about 1.41 apart, so the release counts as in place.
    boolean released_where_pressed_p = 
      ( Geometry.twoPointDistance( 
          (float) m_controller.getLastPressX(), (float) m_controller.getLastPressY(), (float) ev.getX(), (float) ev.getY() ) 
       < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD );
    
    // bookkeeping
    m_obj_rel_locs.clear();
    
    DebugOutput.println( "dpml mouseReleased in action state " + m_controller.getActionState()
        + " " + ss05_Controller.getActionStateName( m_controller.getActionState() ) );
    
    // Any drag cancels a pending cycle, the shift add/remove memory and the left-click flag. A
    // press followed by a drag never cycles the selection.
    if( ! released_where_pressed_p ) {
      m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
      m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
      
      b_mouse_left_clicked = false;
    }
    
    // Each case below ends in a next state or re-dispatches. The end of the method records the
    // release position and schedules a thumbnail update.
    switch( m_controller.getActionState() ) {
   
    // A release in these states is only logged and reported unhandled.
    case ss05_Controller.sm_i_NOTHING_STATE:
    case ss05_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE:
     
      DebugOutput.println(
          "don't expect a mouseReleased event in " + m_controller.getActionState() + " mode" );
      
      break;
      
    // mouseClicked runs after the release in AWT's event order, so the click data read here comes
    // from the previous click. The test therefore matches a second stationary left click close to
    // the first, which switches to polyline selection and adds the exit button to the toolbar.
    case ss05_Controller.sm_i_DRAG_PATH_SELECTION_STATE:
      
      // end of a drag path
      
      if( released_where_pressed_p && b_mouse_left_clicked &&
          ( Geometry.twoPointDistance( 
              (float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(), (float) ev.getX(), (float) ev.getY() ) 
              < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD ) ) {
        
        // a click starts a polyline selection
        
        m_controller.initiateDragSelectionPolyline( ev.getX(), ev.getY() );  
        
        m_controller.setActionState( ss05_Controller.sm_i_DRAG_SELECT_POLYGON_STATE );
        
        // Adds the button that leaves polygon selection. The selection code below removes it once
        // a polygon selection finishes.
        m_controller.m_interaction_pane.getToolbar().add( m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection   );
   
        m_controller.m_interaction_pane.getToolbar().revalidate();

        m_controller.m_interaction_pane.repaint();
        
        b_handled = true;
        
        break;
      }
      

      // If shift went down during a rectangle drag (it was up at the press), the rectangle becomes
      // an editable polygon instead of selecting. A path drag selects normally.
      if( m_controller.getShiftKeyDown() && ! m_b_shift_key_down_on_last_mouse_press &&
         ! m_controller.returnTrueIfPathSectionFalseIfRectangleSelection() ) {
          
        // turn the drag rectangle into an editable polygon
          
        m_controller.initiateDragSelectionPolygon( m_controller.m_drag_rectangle );
        
        m_controller.m_interaction_pane.removeDisplayObject( m_controller.m_drag_rectangle );
        
        m_controller.setActionState( ss05_Controller.sm_i_EDIT_SELECTION_POLYGON_STATE );
        
        m_controller.m_interaction_pane.getToolbar().add( m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection   );
        
        m_controller.m_interaction_pane.getToolbar().revalidate();
        
        m_controller.m_interaction_pane.repaint();
        
        b_handled = true;
        break;
      }
      

      // Filled by selectDragPathObjects with one SplitObjectOperation for each object the path cut
      // into pieces.
      DList split_objects_op_list = new DList();

      // Raises the thread priority around the selection work. The finally block restores it even
      // if the selection throws.
      i_currentPriority = Util.maxOutThisThreadPriority();

      DList selection;
      try {
        // Selects with both the drag rectangle and the drag path, and passes back the splits and
        // the mask.
        selection =
          m_controller.selectDragPathObjects( 
            m_controller.getDragRectangle(), 
              m_controller.getDragPath(), split_objects_op_list, m_mask_bitmap_passer );
      } finally {
        Util.setThisThreadPriority( i_currentPriority );
      }
      
      if( split_objects_op_list != null ) {
      
        // Keeps split objects whole in the selection: when an already selected object was split by
        // the path, its split-off pieces are added to the selection too.
        DList current_selected_objects_list = m_controller.getSelectedObjects();
        
        for( Enumeration iterator = split_objects_op_list.elements();
          iterator.hasMoreElements(); ) {

          SplitObjectOperation so_op =
            (SplitObjectOperation) iterator.nextElement();

          if( current_selected_objects_list.contains( so_op.m_original_rco ) ) {
            m_controller.addSelectedObjects( so_op.m_split_off_rcos );
          }
        }
      } // also select pieces split off from already selected objects
      
      
      // With nothing selected by the path and nothing selected before, the state returns to
      // NOTHING and both cycle memories are reset.
      if( ( selection == null || selection.size() == 0 ) && 
            ( m_controller.getSelectedObjects().size() == 0 ) ) {
        
        m_controller.restoreToolbarFontDefaults();
        
        m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
        m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
        m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
      } else {
        
        // Toggles the path's result into the selection, so objects already selected are deselected
        // and new ones added, as far as toggleSelectedObjects does.
        m_controller.toggleSelectedObjects( selection );
        
        // Expects selectDragPathObjects to have stored the selection mask in slot 0. It becomes a
        // semitransparent highlight drawn as an encircling-region indicator.
        Bitmap encircling_mask_highlight_bitmap = m_mask_bitmap_passer[0].makeSemitransparentBitmapOfBinaryMask();
       
        ss05_Controller.EncirclingRegionIndicator eri = new
          ss05_Controller.EncirclingRegionIndicator( encircling_mask_highlight_bitmap );
        // Kept on the controller's list as well as the display, so clearCeris can remove the
        // highlights on later presses.
        m_controller.m_dl_ceri_list.add( eri );
        m_controller.m_interaction_pane.addDisplayObject( eri );

        m_controller.refreshSelectedObjectsViewObjects();
        m_controller.setToolbarPropertiesForSelectedItems();

        // A single selected object is made self-selectable, so later presses on it pick it instead
        // of treating it as empty space.
        if( selection.size() == 1 ) {
          RufConcreteObject selected_primary = (RufConcreteObject) selection.at(0);
          selected_primary.m_self_selectable_p = true;
        }
        
        // Several selected objects get a provisional composite, so a following move treats them
        // together.
        if( m_controller.getSelectedObjects().size() > 1 ) {
          m_controller.createProvisionalCompositeObjectForSelection();
        }

        m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );

        // Remembers this drag's splits so that a later press elsewhere can undo them with
        // undoAndClearLatestSplitOperations.
        m_controller.addToLatestSplitOperations( split_objects_op_list );
      }
      
      b_handled = true;
      
      break;
      
    // Reached after a repeat shift-press on an unselected object, which left the state at
    // SOMETHING_SELECTED. A release in place performs the armed add or remove cycle on the last
    // pressed object.
    case ss05_Controller.sm_i_SOMETHING_SELECTED_STATE:
      
      // With nothing armed, or after a drag, the release changes nothing here.
      if( released_where_pressed_p && m_i_release_mode != sm_i_NINGUNA_RELEASE_STATE ) {
        
        if( m_i_release_mode == sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_STATE ) {
          
          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
          m_controller.nullifyAnyProvisionalCompositeSelection();
          m_controller.clearLatestSplitOperations();
          m_controller.cycleAddToSelection( m_controller.getLastPressedRCO() );
          m_controller.setToolbarPropertiesForSelectedItems();
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.createProvisionalCompositeObjectForSelection();
          m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
          
        } else if( m_i_release_mode == sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_STATE ) {
          
          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
          m_controller.nullifyAnyProvisionalCompositeSelection();
          m_controller.clearLatestSplitOperations();
          m_controller.cycleRemoveFromSelection( m_controller.getLastPressedRCO() );
          m_controller.setToolbarPropertiesForSelectedItems();
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.createProvisionalCompositeObjectForSelection();
          
          if( m_controller.getSelectedObjects().size() == 0 ) {
            m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
          } else {
            m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
          }
          
        } else {
          m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
        }
      }
      
      b_handled = true;
      break;
      
    // Ends a press that started moving the selection. In place, it performs any armed cycle or
    // just settles the state; after a drag, it records the move as one undoable translate
    // operation.
    case ss05_Controller.sm_i_MOUSE_MOVE_SELECTIONS_STATE:
      
      // Each cycle first discards the provisional composite and the last splits, cycles from the
      // last pressed object, then rebuilds the composite and views. The state follows from whether
      // anything remains selected.
      if( released_where_pressed_p ) {
        
        // a click without a drag cycles the selection
        
        if( m_i_release_mode == sm_i_CYCLE_SELECTION_RELEASE_STATE ) {
          
          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
          m_controller.nullifyAnyProvisionalCompositeSelection();
          m_controller.clearLatestSplitOperations();
          m_controller.cycleSelection( m_controller.getLastPressedRCO() );
          m_controller.createProvisionalCompositeObjectForSelection();
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setToolbarPropertiesForSelectedItems();
          
          if( m_controller.getSelectedObjects().size() == 0 ) {
            m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
          } else {
            m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
          }
          
        } else if( m_i_release_mode == sm_i_CYCLE_ADD_TO_SELECTION_RELEASE_STATE ) {
          
          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
          m_controller.nullifyAnyProvisionalCompositeSelection();
          m_controller.clearLatestSplitOperations();
          m_controller.cycleAddToSelection( m_controller.getLastPressedRCO() );
          m_controller.createProvisionalCompositeObjectForSelection();
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setToolbarPropertiesForSelectedItems();
          
          if( m_controller.getSelectedObjects().size() == 0 ) {
            m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
          } else {
            m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
          }
          
        } else if( m_i_release_mode == sm_i_CYCLE_REMOVE_FROM_SELECTION_RELEASE_STATE ) {
          
          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
          m_controller.nullifyAnyProvisionalCompositeSelection();
          m_controller.clearLatestSplitOperations();
          m_controller.cycleRemoveFromSelection( m_controller.getLastPressedRCO() );
          m_controller.createProvisionalCompositeObjectForSelection();
          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setToolbarPropertiesForSelectedItems();
          
          if( m_controller.getSelectedObjects().size() == 0 ) {
            m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
          } else {
            m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
          }
          
        } else {
          
          // A plain in-place release on a multi-object selection enables Group and Merge and
          // disables Ungroup.
          if( m_controller.getSelectedObjects().size() > 1 ) {
            m_popup_Group_menuitem.setEnabled( true );
            m_popup_Merge_menuitem.setEnabled( true );
            m_popup_Ungroup_menuitem.setEnabled( false );
          }
          
          if( m_controller.getSelectedObjects().size() > 0 ) {
            m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
          } else {
            m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
          }
        }
        
      } else {
        
        // end of dragging the selection: record the move for undo
        
        if( ev.getX() != m_controller.getLastX() || ev.getY() != m_controller.getLastY() ) {
          // If the pointer moved after the last drag event was processed, one more mouseDragged
          // brings the objects to the release point before the move is recorded.
          System.out.println( "synchronizing with one last mouseDragged event" );
          m_controller.m_dpmml.mouseDragged( ev );
        }
        
        // Collects the grouping and split operations that must undo together with this move.
        DList associated_co_ops = new DList();        // Bookkeeping for Undo
        
        // Resizes any provisional composite to the moved objects before it is promoted or
        // recorded.
        m_controller.resizeAnyProvisionalCompositeSelection();
        
        // In auto-group mode a provisional composite may become a real one. The operation is
        // recorded only when promoteAnyProvisionalCompositeSelection reports that it made a new
        // composite.
        if( m_controller.m_b_basic_auto_group_mode ) {
          
          if( m_controller.promoteAnyProvisionalCompositeSelection() ) {
            AddCOOperation add_co_op =
              new AddCOOperation(
                  m_controller.m_provisional_composite_object, m_controller );
            associated_co_ops.add( add_co_op );
          }
          
          if( m_controller.m_provisional_composite_object != null ) {
            // Called with argument 1 on any remaining provisional composite.
            m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents( 1 );
          }
        }
        
        // In auto-ungroup mode the controller restructures the composites around the moved
        // objects, and its operations join the undo bundle.
        if( m_controller.m_b_basic_auto_ungroup_mode ) {
          
          DList operation_list = 
              m_controller.restructureCompositeObjectsForMovedRCOs( 
                  m_controller.getSelectedObjects(), false, false );
          
          associated_co_ops = Util.nappend( operation_list, associated_co_ops );
        }
        
        // Adds the last drag selection's splits, so undoing the move also reverses the splits the
        // move was based on.
        associated_co_ops = Util.nappend( associated_co_ops, m_controller.getLatestSplitOperations() );
        
        // The offset is the last image position minus the press image position. Example: press at
        // (40, 30) and last position (55, 28) record a translation of (15, -2).
        TranslateObjectsOperation translate_objects_op = 
          new TranslateObjectsOperation( (DList) m_controller.getSelectedObjects().clone(),
              m_controller.m_provisional_composite_object, associated_co_ops,
              m_controller.getLastImageX() - m_controller.getLastPressImageX(),
              m_controller.getLastImageY() - m_controller.getLastPressImageY(), m_controller );
        
        // Hands the operation to the undo manager so the whole move, with its grouping and split
        // steps, undoes as one edit.
        m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation( translate_objects_op );
        
        // The union bounding box of the moved selection is null when there is nothing to measure,
        // and then no resizing is tried.
        BoundingBox selecteds_new_bbox = Geometry.unionOfBoundingBoxes( m_controller.getSelectedObjects() );
        
        if( selecteds_new_bbox != null ) {
          // Truncates the lower-right corner so the panel and image can grow to cover moved
          // objects. Example: corner (812.6, 400.2) asks for at least 812 by 400.
          int iw = (int) selecteds_new_bbox.getBoundingBoxLowerRightX();
          int ih = (int) selecteds_new_bbox.getBoundingBoxLowerRightY();
          m_controller.getDisplayPanel().increaseDisplayPanelSizeIfNecessary( iw, ih );
          m_controller.getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible( iw, ih );
        }
        
        m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
      }
      
      b_handled = true;
      break;
      
    // Ends freehand drawing. The path's preview is removed and, if the controller builds a stroke
    // from the drag, the stroke becomes a primary object and is displayed. The state is unchanged.
    case ss05_Controller.sm_i_MOUSE_DRAW_STATE:
      
      m_controller.m_interaction_pane.removeDisplayObject( m_controller.getDragPath() );
      
      // Can return null, in which case nothing is added.
      RufConcreteObject ps = 
          m_controller.createPenStrokeFromDrag(); 
      
      if( ps != null ) {
        m_controller.addPrimaryObject( ps );
        m_controller.getInteractionPane().addDisplayObject( ps );
      }
      
      break;
      
    // A one-time zoom applies the rectangle, resets the zoom button's background and returns to
    // the state saved in m_i_state_push.
    case ss05_Controller.sm_i_MOUSE_DRAG_ZOOM_STATE:
      m_controller.executeZoom();
      m_controller.getCustomizer().m_button_zoom.setBackground( Color.lightGray );
      m_controller.setActionState( m_controller.m_i_state_push );
      b_handled = true;
      break;
      
    // Same visibility test as on press: a visible popup moves to the mouse-up popup state,
    // otherwise the state follows the selection size.
    case ss05_Controller.sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING:
      
      int click_count = ev.getClickCount();  
      
      DebugOutput.println("mouse released in action state " + m_controller.getActionState() 
          + " flag click count: " + click_count );
     
      if( click_count != 1020304 && m_popup_menu.isVisible() ) {
        DebugOutput.println( " popup menu remains visible " );
        m_controller.setActionState( ss05_Controller.sm_i_MOUSE_UP_POPUP_MENU_SHOWING );
      } else {
        DebugOutput.println( " popup menu is not visible " );
        
        if( m_controller.getSelectedObjects().size() > 0 ) {
          m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
        } else {
          m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
        }
      }
      
      b_handled = true;
      break;
      
    // During polyline selection, a second stationary left click near the previous click finishes
    // the selection. Any other release adds a vertex at the release point.
    case ss05_Controller.sm_i_DRAG_SELECT_POLYGON_STATE:
      
      // polyline selection in progress
      
      if( released_where_pressed_p && b_mouse_left_clicked &&
          ( Geometry.twoPointDistance( 
              (float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(), (float) ev.getX(), (float) ev.getY() ) 
              < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD ) ) {
        
        // Holding shift at that click makes the polyline an editable polygon instead of selecting.
        // When no polyline exists, the existing polygon is kept.
        if( m_controller.getShiftKeyDown() ) {
          
          // turn the polyline into an editable polygon
          
          if( m_controller.m_drag_polyline != null ) {
            m_controller.m_drag_polygon = new Polygon( m_controller.m_drag_polyline );
          }
          
          // Sets the interaction pane's single-perspective mode on the polygon before the polyline
          // is swapped out for it.
          m_controller.m_interaction_pane.setViewSinglePerspectiveMode( m_controller.m_drag_polygon, 0L, s.red );
          m_controller.m_interaction_pane.removeDisplayObject( m_controller.m_drag_polyline );
          m_controller.m_drag_polyline = null;
          m_controller.m_interaction_pane.addDisplayObject( m_controller.m_drag_polygon );
          
          m_controller.setActionState( ss05_Controller.sm_i_EDIT_SELECTION_POLYGON_STATE );
          
          b_handled = true;
          break;
        }

        // The same selection steps as a drag-path release, but without a rectangle, using the
        // polyline or else the polygon.
        DList split_objects_op_list_B = new DList();

        i_currentPriority = Util.maxOutThisThreadPriority();

        DList selection_B;
        try {
          // The polyline is null when this case is re-entered from vertex editing, and then the
          // edited polygon is used.
          if( m_controller.m_drag_polyline != null ) {
            selection_B =
              m_controller.selectDragPathObjects( 
                  null, m_controller.m_drag_polyline, split_objects_op_list_B, m_mask_bitmap_passer );
          } else {
            selection_B =
              m_controller.selectDragPathObjects( 
                  null, m_controller.m_drag_polygon, split_objects_op_list_B, m_mask_bitmap_passer );
          }
        } finally {
          Util.setThisThreadPriority( i_currentPriority );
        }

        if( split_objects_op_list_B != null ) {

          DList current_selected_objects_list_B = m_controller.getSelectedObjects();

          for( Enumeration iterator_B = split_objects_op_list_B.elements();
          iterator_B.hasMoreElements(); ) {
          
            SplitObjectOperation so_op_B = (SplitObjectOperation) iterator_B.nextElement();

            if( current_selected_objects_list_B.contains( so_op_B.m_original_rco ) ) {
              m_controller.addSelectedObjects( so_op_B.m_split_off_rcos );  
            }
          }
        } // also select pieces split off from already selected objects


        // Removes the exit button added when polygon selection began.
        m_controller.m_interaction_pane.getToolbar().remove( m_controller.getCustomizer().m_button_toolbar_exitPolygonSelection );
        m_controller.m_interaction_pane.getToolbar().revalidate();
        m_controller.m_interaction_pane.repaint();

        if( ( selection_B == null || selection_B.size() == 0 ) && 
          ( m_controller.getSelectedObjects().size() == 0 ) ) {

          m_controller.restoreToolbarFontDefaults();

          m_i_cycle_add_or_remove_selection = sm_i_NEITHER_CYCLE_STATE;
          m_i_release_mode = sm_i_NINGUNA_RELEASE_STATE;
          m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
        } else {

          m_controller.toggleSelectedObjects( selection_B );

          Bitmap encircling_mask_highlight_bitmap = m_mask_bitmap_passer[0].makeSemitransparentBitmapOfBinaryMask();

          ss05_Controller.EncirclingRegionIndicator eri = new
            ss05_Controller.EncirclingRegionIndicator( encircling_mask_highlight_bitmap );
          m_controller.m_dl_ceri_list.add( eri );
          m_controller.m_interaction_pane.addDisplayObject( eri );

          m_controller.refreshSelectedObjectsViewObjects();
          m_controller.setToolbarPropertiesForSelectedItems();

          if( selection_B.size() == 1 ) {
            RufConcreteObject selected_primary = (RufConcreteObject) selection_B.at(0);
            selected_primary.m_self_selectable_p = true;
          }

          if( m_controller.getSelectedObjects().size() > 1 ) {
            m_controller.createProvisionalCompositeObjectForSelection();
          }

          m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );

          m_controller.addToLatestSplitOperations( split_objects_op_list_B );
        }
        
      } else {
        
        // Not a finishing click, so the release point becomes the next vertex of the polyline.
        m_controller.addEndpointToDragSelectionPolyline( ev.getX(), ev.getY() );
        
        // Repaints only the panel area derived from the controller's drag extents, not the whole
        // panel.
        m_dp.repaint( 
            m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1, 
            m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2 );
      }

      b_handled = true;
      break;

    // Ends a rotate/scale drag. When the release point differs from the last recorded position,
    // the transform is applied with the same grouping and split bookkeeping as a move, then the
    // handles stay up for another drag.
    case ss05_Controller.sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE:
      
      // end of dragging a rotate/scale handle
      
      if( ( ev.getX() != m_controller.getLastX() ) || 
          ( ev.getY() != m_controller.getLastY() ) ) {

        // Operations that undo together with the rotate/scale, as in a move.
        DList associated_co_ops = new DList();        // Bookkeeping for Undo

        m_controller.resizeAnyProvisionalCompositeSelection();
        
        if( m_controller.m_b_basic_auto_group_mode ) { 
          boolean b_new_composite_created = m_controller.promoteAnyProvisionalCompositeSelection();

          if( b_new_composite_created ) {
            AddCOOperation add_co_op =
              new AddCOOperation(
                  m_controller.m_provisional_composite_object, m_controller );
            associated_co_ops.add( add_co_op );
          }
        
         if( m_controller.m_provisional_composite_object != null ) {
          m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents( 1 );
         }
          
        }
        
        if( m_controller.m_b_basic_auto_ungroup_mode ) {

          DList operation_list = 
              m_controller.restructureCompositeObjectsForMovedRCOs( 
                  m_controller.getSelectedObjects(), false, false );

          associated_co_ops = Util.nappend( operation_list, associated_co_ops );
          
        }
        associated_co_ops = Util.nappend( associated_co_ops, m_controller.getLatestSplitOperations() );
        
        // The controller applies the transform and receives the grouping and split operations to
        // bundle with it.
        m_controller.executeRotateScaleSelections( associated_co_ops );
        
      }
      
      // Returns to awaiting a handle, so the handles stay available until a press lands elsewhere.
      m_controller.setActionState( ss05_Controller.sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE );

      b_handled = true;
      break;
      
    // A persistent zoom applies the rectangle but keeps its state, so the next drag zooms again.
    case ss05_Controller.sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE:
      m_controller.executeZoom();
      b_handled = true;
      break;
      
    // A second stationary left click near the previous click ends vertex editing. The polyline is
    // nulled so the polygon is used, and the release is re-handled as a polygon-selection finish.
    case ss05_Controller.sm_i_DRAG_EDIT_POLYGON_VERTEX_STATE:

      if( released_where_pressed_p && b_mouse_left_clicked && 
          ( Geometry.twoPointDistance( 
              (float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(), (float) ev.getX(), (float) ev.getY() ) 
              < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD ) ) {
          
         // a click finishes the polygon selection
          
         m_controller.m_drag_polyline = null;
         // Because the polyline is now null, the re-handled release either selects with the
         // polygon or, with shift held, keeps it editable.
         m_controller.setActionState( ss05_Controller.sm_i_DRAG_SELECT_POLYGON_STATE );
         
         // Returns the re-handled release's result, which already recorded the release position
         // and scheduled the thumbnail update.
         return this.mouseReleased( ev );
      }  
       
      // Any other release returns to vertex editing for the next press.
      m_controller.setActionState( ss05_Controller.sm_i_EDIT_SELECTION_POLYGON_STATE );

      break;

    // Keystone vertex editing ends the same way: a second stationary left click near the previous
    // click runs the correction on the controller's stored bitmap object.
    case ss05_Controller.sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE:
      
      if( released_where_pressed_p && b_mouse_left_clicked && 
          ( Geometry.twoPointDistance( 
              (float) m_controller.getLastClickX(), (float) m_controller.getLastClickY(), (float) ev.getX(), (float) ev.getY() ) 
              < MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD ) ) {
        
        // Without a bitmap object to unwarp, the problem is logged, but the mouse-up state is
        // still set below.
        if( m_controller.m_bo_to_unwarp == null ) {
          
          DebugOutput.println( "ss05_DisplayPanelMouseListener problem: double " 
              + "click to perform keystone correction called but controller " +
              "has null m_bo_to_unwarp" );
          
        } else {
          // The state is set to NOTHING before the correction runs. The controller then receives
          // the old and new objects to finish the swap.
          m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
          
          BitmapObject new_bo = 
              m_controller.performKeystoneCorrection(
                  m_controller.m_bo_to_unwarp );
          
          m_controller.setStuffAfterKeystoneUnwarp( m_controller.m_bo_to_unwarp, new_bo );
          
        }
        
        // Sets the post-operation state. The early return skips recording the release position and
        // scheduling the thumbnail update.
        m_controller.setMouseUpStateAfterOperation();

        return true;
      }
      
      // Any other release returns to keystone polygon editing.
      m_controller.setActionState( ss05_Controller.sm_i_EDIT_KEYSTONE_POLYGON_STATE );
      break;
    
    // Reached after a press while the popup had closed. The state follows the selection size, with
    // no other effect.
    case ss05_Controller.sm_i_MOUSE_DOWN_DO_NOTHING_STATE:

      if( m_controller.getSelectedObjects().size() > 0 ) {
        m_controller.setActionState( ss05_Controller.sm_i_SOMETHING_SELECTED_STATE );
      } else {
        m_controller.setActionState( ss05_Controller.sm_i_NOTHING_STATE );
      }

      break;
    
    default:
      break;
      
    } // switch
    
    
    // Recorded for the next drag or release comparison, and used by the move and rotate/scale
    // cases on the following release.
    m_controller.setLastX( ev.getX() );
    m_controller.setLastY( ev.getY() );
    
    // Every release that reaches here asks the controller to refresh the thumbnail.
    m_controller.scheduleThumbnailUpdate();
    
    return b_handled;
  }
  
    
  /**
   * Refills m_obj_rel_locs with each selected object's location minus the mouse point, truncated
   * to int. Example: location (120.7, 45.2) and mouse (100, 50) give (20, -4). A single selected
   * BitmapObject is registered as the drag-out candidate; anything else clears that registration.
   */
  public void newSaveSelectedObjectsLocsForDragOut( MouseEvent ev ) {
    
    DList selected_objects = m_controller.getSelectedObjects();
    
    RufConcreteObject selected_object =
        null;
    // Only a one-object selection can become the drag-out candidate; for other sizes the reference
    // stays null.
    if( selected_objects.size() == 1 ) {
       selected_object = (RufConcreteObject) selected_objects.at( 0 );
    }
    // The mouse point is in panel coordinates, taken straight from the event.
    java.awt.Point mousePt = ev.getPoint();
   
    // Cleared first so offsets from an earlier press never mix with the new selection's.
    m_obj_rel_locs.clear();  
      
      if( m_obj_rel_locs.isEmpty() ) {    // should always be true
        for( int so = 0 ; so < selected_objects.size(); so++ ) {
          
          Object o = selected_objects.at( so );
          // Assumes every selected element is a RufConcreteObject; the cast throws otherwise.
          Point pt = ( (RufConcreteObject) o ).getLoc();

          // location of each object relative to the mouse

          float img_ptX = pt.getXf();
          float img_ptY = pt.getYf();

          // The offset plus the press position gives back the object location; mouseExited relies
          // on this.
          float delta_X = img_ptX - (float) mousePt.getX();
          float delta_Y = img_ptY - ( (float) mousePt.getY() );

          // The int cast truncates toward zero, so an offset of -4.8 is stored as -4.
          Point new_pt = new Point( (int) delta_X, (int) delta_Y );
          
          m_obj_rel_locs.add( new_pt );
          
        }
      }
         
      // A null selected_object fails instanceof, so a multi-object or empty selection clears the
      // drag-out registration.
      if( selected_object instanceof BitmapObject ) {
        m_controller.setTransferHandler_SSISBitmapObjectDragged( (BitmapObject) selected_object );
      } else {
        m_controller.setTransferHandler_SSISBitmapObjectDragged( null );
      }
      
  } // newSaveSelectedObjectsLocsForDragOut
  
  

  /**
   * Logs the transfer handler's m_tsbo as null or by its string form.
   */
  @Override
  public void showDpmlStates() {
    
    
    // Assumes the panel's transfer handler is the controller's DNDTransferHandler; any other
    // handler makes the cast throw.
    if( ((ss05_Controller.DNDTransferHandler) m_dp.getTransferHandler()).m_tsbo == null ) {
      DebugOutput.println( "tsbo=null" );
    } else {
      DebugOutput.println( "tsbo=" + 
          ((ss05_Controller.DNDTransferHandler) m_dp.getTransferHandler()).m_tsbo.toString() );
    }
    
  }
  
  
  } // class
