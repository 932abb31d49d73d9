/*
 * Follows a drag in raw panel coordinates and either draws a pen path or moves the current
 * selection. startPath chooses the mode once per drag. With no selections, it adds the new path to
 * the pane, and mouseDragged repaints each new segment. With selections, it keeps the selections
 * box and list, and mouseDragged moves by the pointer delta each selected object that implements
 * IRigidPoseTransform, together with the panel's selections box. The path collects points in both
 * modes.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class is0_ChainedMouseMotionListener extends ChainedMouseMotionListener {

    private is0_Controller m_is0Controller;
    private DisplayPanel m_displayPanel;
    private int last_x, last_y;

    /**
     * Set in startPath; chooses between drawing and translating the selection for the whole drag.
     */
    private boolean setTranslateMode;

    private int width,height;

    /**
     * The selections box at its position before the latest move, used to repaint the union of the
     * old and new areas.
     */
    private IBoundingBox m_BBox_selectionsBox = null;
    private BoundingBox mergeBox = null;
    private IBoundingBox newSelectionsBox = null;
    private DList m_DLSelections = null;
    private Enumeration iterator;

    protected PenPath m_penPath = new PenPath();

    public
	is0_ChainedMouseMotionListener( is0_Controller controller ) {
	m_is0Controller = controller;
	m_displayPanel = controller.getPanel();
	width = m_displayPanel.getWidth();
	height = m_displayPanel.getHeight();
    }

    public
	void startPath(PenPoint p) {
	last_x = (int) p.getXf();
	last_y = (int) p.getYf();
	m_penPath = new PenPath();
	p.setOwningObject( m_penPath );
	m_penPath.add(p);
	if( m_displayPanel.getSelections() == null ) {
	    setTranslateMode = false;
	    m_displayPanel.getInteractionPane().addDisplayObject(m_penPath,false);
	} else {
	    setTranslateMode = true;
	    // Wrapped in a new BoundingBox that serves as the old-position reference for the first
	    // move.
	    m_BBox_selectionsBox = new BoundingBox(m_displayPanel.getSelectionsBox());
	    m_DLSelections = m_displayPanel.getSelections();
	}
    }


    public
	PenPath getPath() {
	return( m_penPath );
    }

    public
	boolean mouseDragged(MouseEvent e) {
	int x = e.getX();
	int y = e.getY();
	if((x != last_x) || (y != last_y)) {
	    // Coordinates are not divided by zoom here, unlike the draw and select listeners.
	    PenPoint p = new PenPoint(x,y,m_penPath);
	    m_penPath.add(p);

	    // translate selections box && prims
	    if(setTranslateMode) {
		iterator = m_DLSelections.elements();
		while(iterator.hasMoreElements()) {
		    PPDRoot aRoot = (PPDRoot) iterator.nextElement();
		    // Selected objects that do not implement IRigidPoseTransform stay put while the box
		    // moves.
		    if(aRoot instanceof IRigidPoseTransform) {
			((IRigidPoseTransform) aRoot).translate(x-last_x,y-last_y);
		    }
		}
		
		// This local shadows the field of the same name; the panel's own box is translated, so the
		// move persists in the panel.
		IBoundingBox newSelectionsBox = m_displayPanel.getSelectionsBox();
		((BoundingBox) newSelectionsBox).translate(x-last_x,y-last_y);

		// E.g. an old box (20,20)-(60,60) moved by (5,0) to (25,20)-(65,60) repaints from (10,10)
		// to (75,70), a 65 by 60 area that includes the 10-unit margin.
		int topX = (int) Math.min(newSelectionsBox.getBoundingBoxUpperLeftX(),m_BBox_selectionsBox.getBoundingBoxUpperLeftX()) -10;
		int topY = (int) Math.min(newSelectionsBox.getBoundingBoxUpperLeftY(),m_BBox_selectionsBox.getBoundingBoxUpperLeftY()) -10;
		int botX = (int) Math.max(newSelectionsBox.getBoundingBoxLowerRightX(),m_BBox_selectionsBox.getBoundingBoxLowerRightX()) +10;
		int botY = (int) Math.max(newSelectionsBox.getBoundingBoxLowerRightY(),m_BBox_selectionsBox.getBoundingBoxLowerRightY()) +10;
		
		// mark dirty and repaint the union of old and new selection boxes at once
		m_displayPanel.getInteractionPane().setDirty(true);
		// paintImmediately paints synchronously instead of queueing a repaint, so the moved
		// objects show during the drag.
		m_displayPanel.paintImmediately(topX,topY,(botX-topX),(botY-topY));
		last_x = x;
		last_y = y;
		// The new box becomes the old-position reference for the next drag event.
		m_BBox_selectionsBox = new BoundingBox(newSelectionsBox);
		// Returning here skips the segment clip repaint, so in translate mode only the union area
		// is painted.
		return(true);
	    }

	    Rectangle clipRect = new Rectangle(Math.min(x,last_x),Math.min(y,last_y),
					       Math.abs(x - last_x),Math.abs(y - last_y));
	    clipRect.grow(2,2);
	    m_displayPanel.repaint(clipRect);
	    last_x = x;
	    last_y = y;
	}
	return( true );
    }


}
