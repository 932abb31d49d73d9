package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.PenStroke;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * The listener used for select mode. 
 * It doesn't do much except show that it can handle the mouse down.
 * On pen up there are several tasks that must be accomplished. 
 * <ol>
 * <li> It must test to see what has been selected.</li>
 * <li> Determine if it is a single object, in which case the object is added to the selection. </li>
 * <li> If it is a multiple selection, the enclosed objects are offered in a popup. </li>
 * <li> If it is nothing at all, a pen stroke is created from the path. </li>
 * <li> The operation mode of the controller must be set. </li>
 * </ol>
 **/

public class is0_ChainedMouseListenerSelect extends ChainedMouseListener 
{	
	/**
	 * The controller.
	 * 
	 **/
	protected is0_Controller m_Controller_controller;
	
    /** The panel on which the controller operates.
	 * 
	 **/
    protected DisplayPanel m_displayPanel;
    
    /** 
     * The motion listener used to build a pen path 
     * and show it to the user.
     **/
    protected is0_ChainedMotionListenerSelect m_mousedragger;
    
	/**
	 * A minimum path length.
	 * 
	 */
    protected static final float ms_f_PATHLENGTH = 4.0f;
    
	/**
	 * Root object given at construction.
	 * 
	 **/
    protected IPPDRoot m_ppdRoot;
	
    
    /**
	 * Constructor for this listener.
	 * 
	 * 
	 * @param theController The controller
	 * @param dragger The motion listener building the pen path.
	 * @param aRoot Root object kept by this listener.
	 */
    public is0_ChainedMouseListenerSelect (is0_Controller theController,
							is0_ChainedMotionListenerSelect dragger,
							IPPDRoot aRoot )
	{
        m_Controller_controller = theController;
        m_displayPanel = theController.getPanel();
        m_mousedragger = dragger;
        
		m_ppdRoot = aRoot;
    }

    
	/**
	 * Makes decisions about how to process the gesture.
	 * 
	 * Three cases:
	 * 
	 * - too small, it is selection.
	 * - big, and an enclosed polygon, it is a lasso.
	 * - big and unclosed.
	 * 
	 * @param e The MouseEvent associated with this trajectory.
	 */
    public boolean mouseReleased( MouseEvent e )
    {
		// Stuff that's true in all 3 cases.
		
        PenPath thePath = m_mousedragger.getPath();
		// The feedback path comes off the display first, so it never remains drawn in any of the
		// three cases.
		m_displayPanel.getInteractionPane().removeDisplayObject(thePath);
        
		// Hit-testing uses the centroid of the whole path, not the release point.
		Point p = thePath.getCentroid();
		DList dl_objects = new DList();
        IPPDRoot aRoot = m_displayPanel.getInteractionPane().selectables((int)(p.getXf()), (int)(p.getYf()),
                                                                            m_displayPanel.getSelectionDistance(), dl_objects);
		// The root returned by selectables is replaced by the controller's closest pick among the
		// candidates it collected. That pick may be null.
		aRoot = m_Controller_controller.getClosestObjectToXY( (int)(p.getXf()), (int)(p.getYf()), dl_objects);
		
        // Case1: too small, it is selection. 
		
		if( thePath.getPathLength() < ms_f_PATHLENGTH )
		{
            // A tap on nothing clears the selection in mode 4. A tap on an object adds it, shows
            // the popup and switches to mode 1.
            if (aRoot == null)
            {
                m_Controller_controller.setOperationMode(is0_Controller.ms_i_DESELECTMODE);
                m_Controller_controller.deSelectObjects();
            }
            else
            {   
                m_Controller_controller.addSelection(aRoot);
                m_Controller_controller.showPopupButton();
                m_Controller_controller.setOperationMode(is0_Controller.ms_i_SELECTOBJECTMODE);
                m_Controller_controller.setDrawnObject(aRoot);      
            }
		} 
		
		else // big path: either unclosed or a lasso
		{
			// A long open path becomes ink. The selection is cleared and an undoable object with
			// zero coordinates is recorded before the stroke is added.
			if( !thePath.isClosed())
			{
				// open path
				
                m_Controller_controller.setOperationMode(is0_Controller.ms_i_DESELECTMODE);            
                m_Controller_controller.deSelectObjects();
				m_Controller_controller.createUndoableObject(0,0,0,0);
                Path filledPath = thePath.fillGapsToEnsureMinPointDistance(10.0f);
				// The stroke is built from the gap-filled path, not from the raw one.
				thePath = new PenPath(filledPath);
                PenStroke ps= new PenStroke( thePath);
				m_displayPanel.getInteractionPane().addDisplayObject(ps);
				m_displayPanel.repaint();
                m_Controller_controller.setDrawnObject(ps);
                m_Controller_controller.unsetSelectShowing();
                // The mode ends at 0, replacing the temporary 4 set above.
                m_Controller_controller.setOperationMode(is0_Controller.ms_i_DRAWOBJECTMODE);
			}
			else
			{
				// closed path
				
				Polygon selectPolygon = new Polygon (thePath);
				// Both hull orientations are computed and the one with more vertices is kept. On a
				// tie the clockwise hull is used.
				Polygon poly1 = selectPolygon.figureCCWPathConvexHull();
				Polygon poly2 = selectPolygon.figureCWPathConvexHull();
				
				if (poly1.size() > poly2.size())
					selectPolygon = poly1;
				else
					selectPolygon = poly2;
					
				// set selections
				m_Controller_controller.setSelections(null);				

                DList DList_selectableObjects = m_Controller_controller.getEnclosedObjects( selectPolygon);
				if (DList_selectableObjects.size() > 0)
				{
					// line codes for building lasso
					PenStroke newStroke = new PenStroke(thePath);
                    // The lasso stroke keeps the raw path, is drawn black and is stored on the
                    // controller while the popup is offered.
                    newStroke.setColor( Color.black);
					m_Controller_controller.m_PenStroke_potentialSelectStroke = newStroke;
					m_Controller_controller.getPanel().getInteractionPane().addDisplayObject(newStroke);
					// The popup is placed at the release point in screen coordinates.
					m_Controller_controller.popUpSelect( DList_selectableObjects,e.getX(), e.getY());
				}
				
				// nothing enclosed, turn the path into a stroke
				else
				{
                    // Nothing enclosed: the closed path is turned into ink exactly as in the
                    // open-path case.
                    m_Controller_controller.setOperationMode(is0_Controller.ms_i_DESELECTMODE);
                    m_Controller_controller.deSelectObjects();
					m_Controller_controller.createUndoableObject(0,0,0,0);
                    Path filledPath = thePath.fillGapsToEnsureMinPointDistance(10.0f);
					thePath = new PenPath(filledPath);
                    PenStroke ps= new PenStroke( thePath);
					m_displayPanel.getInteractionPane().addDisplayObject(ps);
					m_displayPanel.repaint();
                    m_Controller_controller.setDrawnObject(ps);
                    m_Controller_controller.unsetSelectShowing();
                    m_Controller_controller.setOperationMode(is0_Controller.ms_i_DRAWOBJECTMODE);					
				}
			}
		}
		
				
		// Teardown runs in every case. Both listeners leave the chain, so each gesture needs them
		// registered again.
		m_displayPanel.getMouseMotionListener().removeBeforeListener(m_mousedragger);
		m_displayPanel.getMouseListener().removeBeforeListener(this);
		m_Controller_controller.unsetSelectShowing();
		return true;
	}//mouseReleased
}
