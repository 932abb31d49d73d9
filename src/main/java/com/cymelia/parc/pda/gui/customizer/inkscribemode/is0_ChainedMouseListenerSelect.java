/*
 * Decides, when a selection gesture ends, what the path drawn by is0_ChainedMotionListenerSelect
 * meant. A path shorter than ms_f_PATHLENGTH is a tap: it selects the object closest to the path's
 * centroid, or deselects everything if none is found. A longer open path, or a closed path that
 * encloses nothing, becomes a PenStroke built from a gap-filled copy of the path. A closed path
 * that encloses objects becomes a lasso selection recorded for undo. In every case both chained
 * listeners are removed afterwards, so they serve a single gesture.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.NewPathSelect;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.PenStroke;

import java.awt.event.MouseEvent;

public class is0_ChainedMouseListenerSelect extends ChainedMouseListener {

	/**
	 * Paths shorter than 4 units are treated as taps rather than strokes or lassos.
	 */
	protected static final float ms_f_PATHLENGTH  = 4.0f;
 protected is0_Controller m_Controller_controller = null;
 protected DisplayPanel m_displayPanel = null;
 protected is0_ChainedMotionListenerSelect m_mousedragger = null;
 protected IPPDRoot m_ppdRoot = null;
    

    public
	is0_ChainedMouseListenerSelect(is0_Controller theController,
				       is0_ChainedMotionListenerSelect dragger,
				       IPPDRoot 	      aRoot
				       ) {
	 m_Controller_controller = theController;
	 m_displayPanel = theController.getPanel();
	 m_mousedragger = dragger;
	 m_ppdRoot = aRoot;
    }

    public
	boolean mouseReleased(MouseEvent e) {

	PenPath thePath = m_mousedragger.getPath();

	// The gray feedback path is taken off the pane before it is interpreted.
	m_displayPanel.getInteractionPane().removeDisplayObject(thePath);
	// find the object closest to the centroid of the path
	Point p = thePath.getCentroid(); 
	
	DList dl_objects = new DList();
	// The value returned here is overwritten on the next line; only dl_objects, passed in here,
	// feeds getClosestObjectToXY.
	IPPDRoot aRoot = m_displayPanel.getInteractionPane().selectables((int)(p.getXf()),(int)(p.getYf()),m_displayPanel.getSelectionDistance(), dl_objects);
	aRoot = m_Controller_controller.getClosestObjectToXY((int)(p.getXf()),(int)(p.getYf()), dl_objects);
	// E.g. a tap whose path is 3 units long gives 3 < 4 and lands here.
	if(thePath.getPathLength()<ms_f_PATHLENGTH) { // select???
	    if(aRoot==null) {
		m_Controller_controller.setOperationMode(is0_Controller.ms_i_DESELECTMODE);
		m_Controller_controller.deSelectObjects();
	    } else {
		m_Controller_controller.addSelection(aRoot);
		m_Controller_controller.showPopupButton();
		m_Controller_controller.setOperationMode(is0_Controller.ms_i_SELECTOBJECTMODE);
		m_Controller_controller.setDrawnObject(aRoot);
	    }
	} else {
	    // Open path: deselect, record an undo point with zero coordinates, then add the stroke.
	    if(!thePath.isClosed()) 
		{//draws a stroke
	    m_Controller_controller.setOperationMode(is0_Controller.ms_i_DESELECTMODE);
	    m_Controller_controller.deSelectObjects();
		m_Controller_controller.createUndoableObject(0,0,0,0);

		//let's fill gaps between the points of the path
		 PenPath ppath;
		 // The stroke is built from a gap-filled copy, with parameter 10, rather than from the raw
		 // drag points.
		 Path filledPath=thePath.fillGapsToEnsureMinPointDistance(10.0f);
		 ppath=new PenPath(filledPath);

		 PenStroke ps = new PenStroke(ppath);
		 m_displayPanel.getInteractionPane().addDisplayObject(ps);
		 m_displayPanel.repaint();

		m_Controller_controller.setDrawnObject(ps);
		m_Controller_controller.unsetSelectShowing();
		
		 // The mode goes to deselect first and to draw-object last, with the new stroke set as the
		 // controller's drawn object.
		 m_Controller_controller.setOperationMode(is0_Controller.ms_i_DRAWOBJECTMODE);
	    } else {// selects what has been lassoed
		Polygon selectPolygon = new Polygon(thePath); // closed 
		// Only the count matters here; doEncircleSelection then performs the selection from the
		// same polygon.
		DList DList_selectableObjects = m_Controller_controller.getEnclosedObjects(selectPolygon);
		
		if (DList_selectableObjects.size()>0) {
		    // The path-select operation is fetched before the selection and given clones of the
		    // selections and display objects after it, then handed to the edit manager for undo.
		    NewPathSelect pso = m_Controller_controller.getPathSelectObject();
		    m_Controller_controller.setOperationMode(is0_Controller.ms_i_PATHSELECTMODE);
		    m_Controller_controller.doEncircleSelection(selectPolygon);
		    // No undo entry is added when the panel reports null selections.
		    if( m_displayPanel.getSelections() != null ) {
			pso.afterClones( (DList) m_displayPanel.getSelections().clone(),
					 (DList) m_displayPanel.getInteractionPane().getDisplayObjects().clone() );
			m_Controller_controller.m_UndoEditAdmin_myEditManager.addEditableOperation( pso );
		    }
		} else {
		    //it's not a selection; revert to draw stroke
		    m_Controller_controller.setOperationMode(is0_Controller.ms_i_DESELECTMODE);
		    m_Controller_controller.deSelectObjects();
			m_Controller_controller.createUndoableObject(0,0,0,0);

			//TODO: duplicated code. Package as a function
			 PenPath ppath;
			 Path filledPath=thePath.fillGapsToEnsureMinPointDistance(10.0f);
			 ppath=new PenPath(filledPath);

			 PenStroke ps = new PenStroke(ppath);
			 m_displayPanel.getInteractionPane().addDisplayObject(ps);
			 m_displayPanel.repaint();
			 m_Controller_controller.setDrawnObject(ps);
			m_Controller_controller.unsetSelectShowing();
		
			m_Controller_controller.setOperationMode(is0_Controller.ms_i_DRAWOBJECTMODE);
		}
	    }
	}

	// Both listeners are unhooked whichever branch ran, and the method always returns true.
	m_displayPanel.getMouseMotionListener().removeBeforeListener(m_mousedragger);
	m_displayPanel.getMouseListener().removeBeforeListener(this);
	m_Controller_controller.unsetSelectShowing();

	return(true);
    }


}
