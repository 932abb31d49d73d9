/*
 * Handles a press and release on a popup target in one of three modes. On press it sets operation
 * mode 5 plus the popup mode and tests for a hit: in modes 0 and 2 the nearest selectable must
 * already be selected, and in mode 1 the press must be near the selection rectangle. A hit
 * installs an is0_PopupMouseMotionListener ahead of the motion chain, and a miss registers this
 * listener for removal with the controller. retVal carries the press outcome to mouseReleased,
 * which only after a hit removes both listeners and shows the popup button again.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.event.MouseEvent;

public class is0_ChainedMouseListenerPopup extends ChainedMouseListener {

 protected is0_Controller m_Controller_controller = null;
 protected DisplayPanel m_displayPanel;
 protected int m_i_mode;

 /**
  * Created on a hit in mousePressed and removed from the motion chain in mouseReleased.
  */
 protected is0_PopupMouseMotionListener newMotionListener=null;
 
 protected
     SelectionRectangle
	 m_SelectionRect_selectRect;

 protected
     int m_i_currentPriority;

 float m_f_zoom;
    
 /**
  * Starts true and is only ever set to false, on a miss; once false, mouseReleased on this
  * instance returns false and skips its cleanup from then on.
  */
 protected boolean retVal=true;


    public
	is0_ChainedMouseListenerPopup(is0_Controller theController,
	     int mode) {
	m_Controller_controller = theController;
	m_displayPanel = theController.getPanel();
	m_i_mode=mode;
    }

    public
	boolean mousePressed(MouseEvent e) {

	// operation modes for popups start at 5, offset by the popup mode
	m_Controller_controller.setOperationMode(5+m_i_mode);

	m_f_zoom = m_Controller_controller.getZoom();
	int i_x = e.getX();
	int i_y = e.getY();
	// Modes 0 and 2 look up selectables with coordinates divided by the panel's zoom, while mode 1
	// uses abs_x/abs_y, divided by the controller's zoom and truncated to int.
	float f_x = (i_x)/m_displayPanel.getZoom();
	float f_y = (i_y)/m_displayPanel.getZoom();

	int abs_x = (int) (e.getX()/m_f_zoom);
	int abs_y = (int) (e.getY()/m_f_zoom);
       if (( m_i_mode==0 ) ||
   ( m_i_mode==2 ))
        {
   
	 IPPDRoot aRoot;

	 DList selections = m_displayPanel.getSelections();

	 aRoot = m_displayPanel.getInteractionPane().
	       getNearestSelectable(f_x,f_y,m_displayPanel.getSelectionDistance());
	  // On a hit, the press point is stored in raw panel coordinates and the panel center is set
	  // to the selections box's default pivot center before the motion listener is installed.
	  if(selections.contains(aRoot)) {
		m_displayPanel.setLastX(i_x);
		m_displayPanel.setLastY(i_y);
		m_displayPanel.setCenter(((BoundingBox) 
		      (m_displayPanel.getSelectionsBox())).getDefaultPivotCenter());
		    newMotionListener = new is0_PopupMouseMotionListener(m_Controller_controller,m_i_mode);
		m_displayPanel.getMouseMotionListener().prependBeforeListener(newMotionListener);
		return true;
	    } else {
	      m_Controller_controller.registerListenerToRemove(this);
	      retVal=false;
	     return false;
  
	    }
        }
       else if ( m_i_mode==1 )
 	{
 	  // Mode 1 needs a rectangle from setSelectionRect beforehand; the press counts as a hit when
 	  // its distance to the rectangle is below the panel's selection distance.
 	  if( m_SelectionRect_selectRect.distanceTo(abs_x,abs_y) <
 	      m_displayPanel.getSelectionDistance()) {
 		m_displayPanel.setLastX(abs_x);
 		m_displayPanel.setLastY(abs_y);
		newMotionListener = new is0_PopupMouseMotionListener(m_Controller_controller,m_i_mode);
 		m_displayPanel.getMouseMotionListener().
 		    prependBeforeListener(newMotionListener);
		newMotionListener.setSelectionRect(m_SelectionRect_selectRect);
		// The panel's selections box is cleared once the motion listener holds the rectangle.
		m_displayPanel.setSelectionsBox(null);
 		return(true);
 	    }

	  m_Controller_controller.registerListenerToRemove(this);	  
	  // On a miss in mode 1, the rectangle is also removed from the selections and the panel is
	  // repainted.
	  m_displayPanel.removeSelection(m_SelectionRect_selectRect);
	  m_displayPanel.repaint();
	  retVal=false;
  	  return(false);
 	}
       else { return(true);
	   }
	}


    public
	boolean mouseReleased(MouseEvent e) {
      if(retVal) {
	m_displayPanel.removeSelection(m_SelectionRect_selectRect);
	m_displayPanel.getMouseListener().removeBeforeListener(this);
	m_displayPanel.getMouseMotionListener().removeBeforeListener(newMotionListener);
	m_Controller_controller.showPopupButton();
      }
	return(retVal);
    }

    public
	void setSelectionRect(SelectionRectangle sr) {
	m_SelectionRect_selectRect = sr;
    }
}
