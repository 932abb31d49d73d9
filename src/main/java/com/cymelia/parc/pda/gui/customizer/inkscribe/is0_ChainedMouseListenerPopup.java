package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.event.MouseEvent;

/**
 * Handles chained mouse presses for the popup exposing
 * rotation, scaling and dragging.  Attached at press time 
 * to listen for region drawing.  Removed at release time.
 **/

public class is0_ChainedMouseListenerPopup extends ChainedMouseListener 
{
    /**
	 * The controller object.
	 **/
    protected is0_Controller m_Controller_controller;
	

    /** 
	 * The DisplayPanel containing this MouseListener.
	 **/
    protected DisplayPanel m_displayPanel;


    /** 		
	 * Integer representing mode of operation.
	 * Permits one MotionListener to handle a spectrum
	 * of operations.
	 * 
	 * 
	 * 	0 : Rotate
	 *	1 : Stretch
	 *	2 : Drag
	 * 
	 * @see setSelectionRect
	 **/
    protected int m_i_mode;


    /** 
	 * MotionListener added to the chain on mouse press.
	 * 
	 **/
    protected is0_PopupMouseMotionListener newMotionListener = null;
	

    /** 
	 * SelectionRectangle used for the 
	 * geometric containment tests.
	 * 
	 * @see setSelectionRect
	 **/
    protected SelectionRectangle m_SelectionRect_selectRect;
 
	
    /**
	 * Priority of this listener in the processing chain.
	 * 
	 **/
    protected int m_i_currentPriority;
    
    
    /**
	 * Needed to divide out the zoom.
	 */
    float m_f_zoom; 	
	
    /* Holds the value returned on mouse release */
    protected boolean retVal = true;
   

	/**
	 *  Constructor for the is0_ChainedMouseListenerPopup object
	 *
	 * @param theController The controller object
	 * @param mode Integer representing mode of operation
	 * 0 : Rotate
	 * 1 : Stretch
	 * 2 : Drag
	 */
	public is0_ChainedMouseListenerPopup(is0_Controller theController, int mode)
    {
        m_Controller_controller = theController;
        m_displayPanel = theController.getPanel();
        m_i_mode = mode;
    } //is0_ChainedMouseListenerPopup()


	/**
	 *  Mouse Pressed Callback.
	 *
	 * 
	 * @param e MouseEvent for this MouseListener
	 * @return A boolean to signal if finished or not
	 */
	public boolean mousePressed(MouseEvent e)
    {
        // Modes 0, 1 and 2 (rotate, stretch, drag) map to controller operation modes 5, 6 and 7.
        m_Controller_controller.setOperationMode(5+m_i_mode);
		
		m_f_zoom = m_Controller_controller.getZoom();
		
        int i_x = e.getX();
		int i_y = e.getY();
		
		// Rotate and drag hit-test with the panel's zoom. Stretch uses the controller's zoom in
		// abs_x/abs_y. For example, x 300 at zoom 1.5 gives 200.
		float f_x = i_x / m_displayPanel.getZoom();
		float f_y = i_y / m_displayPanel.getZoom();
		
		int abs_x = (int)(e.getX()/m_f_zoom);
        int abs_y = (int)(e.getY()/m_f_zoom);
		
        // Rotate and drag start only when the press lands on an object that is already selected.
        if (m_i_mode == 0 || m_i_mode == 2)
		{
			DList selections = m_displayPanel.getSelections();
			IPPDRoot rootObject = m_displayPanel.getInteractionPane().getNearestSelectable(f_x,f_y,m_displayPanel.getSelectionDistance());  
			if (selections.contains(rootObject))
			{
				// Rotate and drag store raw screen coordinates as the last position. Stretch
				// stores unzoomed ones.
				m_displayPanel.setLastX(i_x);
				m_displayPanel.setLastY(i_y);
				// The pivot is set before the motion listener is attached, so the first drag
				// already has a center.
				m_displayPanel.setCenter(((BoundingBox)(m_displayPanel.getSelectionsBox())).getDefaultPivotCenter());
				newMotionListener = new is0_PopupMouseMotionListener(m_Controller_controller , m_i_mode);
				// Prepending puts the new motion listener ahead of existing ones, so it sees drags
				// first.
				m_displayPanel.getMouseMotionListener().prependBeforeListener(newMotionListener);
				return true;
			}
			else
			{
				m_Controller_controller.registerListenerToRemove(this);
				// A miss asks the controller to remove this listener. retVal false makes
				// mouseReleased skip its cleanup. Nothing here sets retVal back to true.
				retVal = false;
				return false;
			}

		}
		else if (m_i_mode == 1)
		{
			// Stretch needs setSelectionRect to have been called first. The press must fall within
			// selection distance of that rectangle.
			if (m_SelectionRect_selectRect.distanceTo(abs_x,abs_y)<m_displayPanel.getSelectionDistance())
			{	
				m_displayPanel.setLastX(abs_x);
				m_displayPanel.setLastY(abs_y);
				newMotionListener = new is0_PopupMouseMotionListener( m_Controller_controller , m_i_mode);
				m_displayPanel.getMouseMotionListener().prependBeforeListener(newMotionListener);
				newMotionListener.setSelectionRect(m_SelectionRect_selectRect);
				
				m_displayPanel.setSelectionsBox(null);
				return true;
			}
			else
			{
				m_Controller_controller.registerListenerToRemove(this);
				// On a stretch miss the rectangle is taken off the display right away, since
				// release cleanup will not run.
				m_displayPanel.removeSelection(m_SelectionRect_selectRect);
				m_displayPanel.repaint();
				retVal = false;
				return false;
			}
		}
		// Any other mode leaves the chain unchanged.
		return true;
    }


	/**
	 *  Mouse Released Call Back.
	 *
	 * @param e The mouse event
	 *
	 * @return The results of the operation
	 */
	public boolean mouseReleased(MouseEvent e)
	{
		// Cleanup reverses what a hit in mousePressed set up. The rectangle, this listener and its
		// motion listener are removed, then the popup button is shown again.
		if (retVal)
		{
			m_displayPanel.removeSelection(m_SelectionRect_selectRect); 
			m_displayPanel.getMouseListener().removeBeforeListener(this); 
            
			m_displayPanel.getMouseMotionListener().removeBeforeListener(newMotionListener); 
            m_Controller_controller.showPopupButton(); 
		}
			
		return retVal;
	}	

	/**
	 * Set the selection rectangle.
	 * 
	 * @param sr Selection rectangle.
	 * 
	 **/
	public void setSelectionRect(SelectionRectangle sr)
    {
        this.m_SelectionRect_selectRect = sr;
    }
}
