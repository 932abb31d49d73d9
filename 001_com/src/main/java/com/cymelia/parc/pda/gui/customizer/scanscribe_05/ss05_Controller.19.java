package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class ss05_Controller extends Controller implements ITextEntryRecipient
{
  public InteractionPane m_interaction_pane;
  public DisplayPanel m_display_panel;
  public int m_ss_or_ink_mode;
  public ss05_DisplayPanelMouseListenerInkMode m_dpml_ink_mode;
  public IDisplayPanelMouseListener m_current_dpml;
  public boolean m_b_automaticFGBGProcessingOnImageLoad = false;

  static public HashMap<Integer, String> ms_state_statename_hm = new HashMap<Integer, String>();
  public int m_i_last_x;
  public int m_i_last_y;
  public WindowBuffer m_current_window_buffer;

  static public int m_thumbnail_width = 136;
  static public int m_thumbnail_height = 63;

  public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
  
  static public int ms_virtual_keyboard_width = 836;
  static public int ms_virtual_keyboard_height = 311;

  static public int m_millis_allowed_to_accept_relatively_short_path_as_stroke = 250;
  static public long m_min_millis_between_successive_taps = 200l;
  static public long m_min_millis_between_stroke_and_tap = 500l;
  static public long m_min_millis_for_non_bounce_pen_tap = 20l;
  static public long m_min_pen_up_millis_before_encircling = 250l;

  public Point m_loc_for_select_choice_button = new Point();
  public int m_pretty_narrow_selection_path_width = 60;
  public int m_select_popup_nudge_right_dist = 70;

  static public Image m_draggedin_image = null;
  static public Object m_stored_image = null;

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
    ms_state_statename_hm.put( 0, "sm_i_NOTHING_STATE" );
    ms_state_statename_hm.put( 1, "sm_i_DRAG_PATH_SELECTION_STATE" );
    ms_state_statename_hm.put( 2, "sm_i_SOMETHING_SELECTED_STATE" );
    ms_state_statename_hm.put( 3, "sm_i_MOUSE_MOVE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( 4, "sm_i_MOUSE_DRAW_STATE" );
    ms_state_statename_hm.put( 5, "sm_i_MOUSE_DRAG_ZOOM_STATE" );
    ms_state_statename_hm.put( 6, "sm_i_MOUSE_DOWN_POPUP_MENU_SHOWING" );
    ms_state_statename_hm.put( 7, "sm_i_DRAG_SELECT_POLYGON_STATE" );
    ms_state_statename_hm.put( 8, "sm_i_TEXT_EDIT_STATE" );
    ms_state_statename_hm.put( 9, "sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( 10, "sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( 11, "sm_i_MOUSE_DRAG_PERSISTENT_ZOOM_STATE" );
    ms_state_statename_hm.put( 12, "sm_i_EDIT_SELECTION_POLYGON_STATE" );
    ms_state_statename_hm.put( 13, "sm_i_DRAG_EDIT_POLYGON_VERTEX_STATE" );
    ms_state_statename_hm.put( 14, "sm_i_EDIT_KEYSTONE_POLYGON_STATE" );
    ms_state_statename_hm.put( 15, "sm_i_DRAG_EDIT_KEYSTONE_VERTEX_STATE" );
    ms_state_statename_hm.put( 16, "sm_i_PLACE_TEXT_CURSOR_STATE" );
    ms_state_statename_hm.put( 17, "sm_i_MOUSE_UP_POPUP_MENU_SHOWING" );
    ms_state_statename_hm.put( 18, "sm_i_MOUSE_DOWN_DO_NOTHING_STATE" );
    ms_state_statename_hm.put( 100, "sm_INKMODE_PEN_UP_STATE" );
    ms_state_statename_hm.put( 101, "sm_INKMODE_PEN_UP_SELECT_CHOICE_STATE" );
    ms_state_statename_hm.put( 102, "sm_INKMODE_RIGHT_PRESS_FOR_COMMAND_MENU_STATE" );
    ms_state_statename_hm.put( 105, "sm_INKMODE_PEN_UP_COMMAND_MENU_STATE" );
    ms_state_statename_hm.put( 107, "sm_INKMODE_PEN_DRAW_PATH_STATE" );
    ms_state_statename_hm.put( 109, "sm_INKMODE_PEN_MOVE_SELECTIONS_STATE" );
    ms_state_statename_hm.put( 110, "sm_INKMODE_PEN_UP_DELETE_CHOICE_STATE" );
    ms_state_statename_hm.put( 112, "sm_INKMODE_TAP_FOR_TEXT_CURSOR_STATE" );
    ms_state_statename_hm.put( 113, "sm_INKMODE_PEN_DOWN_COMPLETED_TEXT_ENTRY_STATE" );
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
																											(int) Fmath.ceil( fullBox.getWidth() ), (int) Fmath.ceil( fullBox.getHeight() ), 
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
			if( m_ss_or_ink_mode == 1 )
				m_controller.setActionState( 2 );
			else
			 m_controller.setActionState( 100 );
			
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
					Point obj_rel_loc = (Point) m_controller.m_current_dpml.getImageLocsArray().get( 0 );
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
						bitmap.setBackgroundThresholdType( 1 );
					}
					else
					{
						DebugOutput.println( "NO_PROCESSING processing for " + bitmap.toString() );
						bitmap.setBackgroundThresholdType( 2 );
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
					if( m_ss_or_ink_mode == 1 )
						m_controller.setActionState( 3 );
					else
				 m_controller.setActionState( 109 );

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
}
