package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptor;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorTextLine;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperDisplayPanelMouseMotionListener;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/***
 * Class <code>TB_DisplayPanelMouseMotionListener</code>
 * - title block custom mouse motion events are specified here
 */
public class TB_DisplayPanelMouseMotionListener 
	extends DeveloperDisplayPanelMouseMotionListener
{

	// ****************************** constructors *****************************
  /***
   * create a new <code>TB_DisplayPanelMouseMotionListener</code> object
   * 
   */
	public TB_DisplayPanelMouseMotionListener(DisplayPanel panel_Display)
  {
    super( panel_Display );
  }  // TB_DisplayPanelMouseMotionListener( panel_Display )

  
  // ****************************** other methods *****************************
	
	
  /**
   * Invoked when a mouse button is pressed on a component and then 
   * dragged.  <code>MOUSE_DRAGGED</code> events will continue to be 
   * delivered to the component where the drag originated until the 
   * mouse button is released (regardless of whether the mouse position 
   * is within the bounds of the component).
   * <p>
   * Due to platform-dependent Drag&Drop implementations, 
   * <code>MOUSE_DRAGGED</code> events may not be delivered during a native 
   * Drag&Drop operation.
   */
  public boolean mouseDragged( MouseEvent ev ) {
  	// The cast runs before the switch, so every drag needs a TB_Controller on the interaction
  	// pane, even in modes passed to the superclass.
  	boolean b_handled = false;
  	TB_Controller tb_controller =
  		(TB_Controller) m_panel_Display.getInteractionPane().getController();
    switch (m_panel_Display.getActionMode()) {

      case TB_Controller.sm_i_SELECTION_MODIFYBB:
        
        // The corner index is set only by mouseMoved on a corner hit; it is -1 otherwise, and then
        // the drag is consumed without resizing.
        if ( tb_controller.isCornerIndexSet()) {
        	
        	DList selections = m_panel_Display.getSelections();
      		PPDRoot selected = null;
      		if (selections != null) 
      			selected = (PPDRoot)selections.at(0);
      		BoundingBox dragRect = tb_controller.getDragRectangle();
      		// Only title block text lines are resized; the first selection is the one used.
      		if ( selected != null && selected instanceof TitleBlockDescriptorTextLine &&
 		           dragRect != null) {
      			
	          // remember the area of the drag rectangle before it is changed
	        	
	        	Rectangle dispRect = new Rectangle(
	        		Fmath.round(dragRect.getBoundingBoxUpperLeftX()), 
 	          Fmath.round(dragRect.getBoundingBoxUpperLeftY()), 
 	          Fmath.round(dragRect.getWidth()), 
 	          Fmath.round(dragRect.getHeight()) 
 	         );
	        	
	        	// Moves the corner found in mouseMoved to the mouse position. The old area is
	        	// captured above first so the repaint also erases what the rectangle leaves.
	        	tb_controller.adjustDragRectangle(ev.getX(), 
	        		ev.getY(),tb_controller.getCornerIndex() );
	          BoundingBox bb = new BoundingBox(tb_controller.getDragRectangle());
	          // area of the new drag rectangle in display coordinates
	          Rectangle newRect = new Rectangle(
	        		Fmath.round(bb.getBoundingBoxUpperLeftX()), 
	        		Fmath.round(bb.getBoundingBoxUpperLeftY()), 
	        		Fmath.round(bb.getWidth()), 
	        		Fmath.round(bb.getHeight()) 
	          );
	          // Dividing by the zoom turns display pixels back into model units about the origin,
	          // undoing the scale in mouseMoved. For example, at zoom 2 a box 100 pixels wide
	          // becomes 50 wide.
	          bb.scale(1F / m_panel_Display.getZoom(), new Point(0,0) );
 	        TitleBlockDescriptor.modifyDescriptorTextLine(selected,bb, false, false);
 	        // Repainting the union of old and new areas erases and redraws in one call. For
 	        // example, old (10,10,20,20) and new (10,10,30,25) repaint (10,10,30,25).
 	        dispRect = dispRect.union(newRect);
	        m_panel_Display.repaint(dispRect);
	      }
	        	
        }
        // Mode 17 drags are always reported as handled, so the superclass never sees them.
        b_handled = true;
        break;
      case TB_Controller.sm_i_SELECTION_INERTNEW:
        // now dragging a selection rectangle
        int i_x = ev.getX(), i_y = ev.getY();
  
        Rectangle dispDragRect = m_panel_Display.getDragRectangle();
        // Null means no selection rectangle is being dragged; the event is still consumed.
        if ( dispDragRect != null ) {
        	
          // erase the old selection rectangle
          Rectangle rect = new Rectangle( dispDragRect );
  
          // adjust display drag rectangle to new mouse location
          m_panel_Display.adjustDragRectangle( i_x, i_y );
          rect = rect.union(m_panel_Display.getDragRectangle());
          // Growing by one pixel on each side covers the outline's edge pixels. For example,
          // (5,5,10,10) becomes (4,4,12,12).
          rect.grow(1,1);
          m_panel_Display.repaint( rect );
        } //if   
        b_handled = true;
        break;
      default:
        // Modes other than 17 and 18 keep the developer behavior.
        b_handled = super.mouseDragged( ev );
    } // switch
    return b_handled;
  } //mouseDragged

	/**
	 * Invoked when the mouse button has been moved on a component
	 * (with no buttons no down).
	 */
	public boolean mouseMoved(MouseEvent ev) {
		int i_x = ev.getX(), i_y = ev.getY( );
		// if it was handled or not
		boolean b_handled = false; 
		TB_Controller tb_controller =
			(TB_Controller) m_panel_Display.getInteractionPane().getController();
		// Only mode 17 is handled here; other modes return false and are not passed to the
		// superclass.
		switch ( m_panel_Display.getActionMode() ) {

	    // ----------------------------------------------------------------------------
	    case TB_Controller.sm_i_SELECTION_MODIFYBB:
	  
    		// check for hits on the bounding box of the selected item 
    		DList selections = m_panel_Display.getSelections();
    		// Corner hits are tested only when exactly one item is selected.
    		if (  selections != null && selections.size() == 1 ) {
    			PPDRoot selected = null;
    			selected = (PPDRoot)selections.at(0);
    			if (selected != null && selected instanceof TitleBlockDescriptorTextLine) {
    			// if it is on the bounding box of the selected item then set the
    			// corner of the selected bounding box as the last x,y, and drag
    			// rectangle
    			
    			float minDistance = 16777215F;
    			
    			BoundingBox bb = new BoundingBox((IBoundingBox)selected);
    			Point center = new Point(0,0);
    			// Scaled by the zoom about the origin into display pixels so it can be compared
    			// with mouse coordinates.
    			bb.scale( m_panel_Display.getZoom(), center );
    			Point pcur = new Point(i_x, i_y);
    			// Corners are numbered clockwise: 0 upper left, 1 upper right, 2 lower right, 3
    			// lower left. The index is handed to adjustDragRectangle, so this order must stay.
    			Point p[]= new Point[4];
    			p[2] = new Point( bb.getBoundingBoxLowerRightX( ), 
    						bb.getBoundingBoxLowerRightY( ));
    			
    			p[0] = new Point( bb.getBoundingBoxUpperLeftX( ), 
    									bb.getBoundingBoxUpperLeftY( ));
    			p[3] = new Point( bb.getBoundingBoxUpperLeftX( ), 
    									bb.getBoundingBoxLowerRightY( ));
    			
    			p[1] = new Point( bb.getBoundingBoxLowerRightX( ), 
    															bb.getBoundingBoxUpperLeftY( ));
    			
    			float distance = 0F;
    			for (int i=0; i < p.length; i++) {
    				// The first corner within 2 pixels wins, even if a later corner is closer.
    				if ( pcur.isAtOrCloseTo(p[i], 2F) ) {
    					m_panel_Display.setLastX((int)p[i].getXf());
    					m_panel_Display.setLastY((int)p[i].getYf());
  						tb_controller.setCornerIndex(i);
  						// Opposite corners share a diagonal: 0 and 2 stretch northwest to
  						// southeast, 1 and 3 northeast to southwest.
  						switch (tb_controller.getCornerIndex()) {
  						case 0:
  						case 2:
  							m_panel_Display.setCursor( m_panel_Display.m_stretch_nwse_cursor ); 
  							break;
  						case 1:
  						case 3:
    						m_panel_Display.setCursor( m_panel_Display.m_stretch_nesw_cursor );
    					default:
    					}
  						// The zoomed box, in display coordinates, becomes the rectangle
  						// mouseDragged starts from.
  						tb_controller.setDragRectangle(bb);
  						b_handled = true;
  						// Returning here skips the reset below, which would clear the corner just
  						// found.
  						return b_handled;
    				}
    			}
    			
   			}
   		} 
    		// otherwise clear the drag rectangle and the corner index and 
    		// reset the cursor
    		m_panel_Display.setDragRectangle( null );
    		// -1 means no corner, so a following drag does not resize anything.
    		tb_controller.setCornerIndex( -1 );
    	  m_panel_Display.setCursor( m_panel_Display.m_crosshair_cursor );
    		b_handled = true;
    		break;
    	// ----------------------------------------------------------------------------	

    
    default:
      b_handled = false;
    } // switch
    return b_handled;
  } //mouseMoved


} //class TB_DisplayPanelMouseMotionListener
