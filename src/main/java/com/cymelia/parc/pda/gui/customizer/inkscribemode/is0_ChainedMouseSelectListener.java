package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.ppd.IPPDRoot;

import java.awt.event.MouseEvent;

/**
 * Press/release handler. It chooses between starting a new selection, translating already selected
 * objects, or a rotate/scale drag on the handle rectangle.
 */
public class is0_ChainedMouseSelectListener extends ChainedMouseListener
{

    //Underlying controller
	private is0_Controller m_controller;

	// The object, if any, that is in the neighborhood of the mouse position.
	private IPPDRoot m_rootObjectActedOn = null;
	
	//saves the current selections
	private DList m_tempSelectList;
	
	public is0_ChainedMouseSelectListener(is0_Controller controller) {
		m_controller = controller;
	}

	
	/**
	 * Set to 1 when the press did not land on an already selected object, so the release finishes
	 * a fresh selection. Otherwise it stays 0.
	 */
	int state = 0;
	/** *****************
	 * Mouse button pressed. Check if the point is on an object and start selecting, translating or rotating/scaling.
	 */
	public boolean mousePressed(MouseEvent e)
	{
		//Find out if the click is on one of the neighboring objects.
		m_rootObjectActedOn = m_controller.initialPositionOnSelection(e.getX(),e.getY());
		// Reset on every press so the previous press's state never carries over.
		state = 0;
		if(m_rootObjectActedOn == null){
			//did not click on an object
			m_controller.setSelections(null);
			m_controller.setTranslateFalse(new PenPoint(e.getX(),e.getY()));
			state = 1;
		}
		else
		{
			// The handle rectangle counts as a hit object, but it starts a rotate/scale drag
			// instead of selecting.
			if(m_rootObjectActedOn instanceof RotateScaleDragRectangle){
				m_controller.startRotateScaleDrag(e.getX(), e.getY());	
			}
			else{
				//clicked on an object
				m_tempSelectList = m_controller.getPanel().getSelections();
				if(m_tempSelectList == null){
					//system is in edit mode but object was not selected
					m_controller.deSelectObjects();
					m_controller.setTranslateFalse(new PenPoint(e.getX(),e.getY()));
					state = 1;
				}
				else if((m_controller.getPanel().getSelections()).contains(m_rootObjectActedOn))
					{
					//the object clicked on is already selected
					m_controller.startTranslatePath(new PenPoint(e.getX(),e.getY()));
					}
				else
					{
					//the object clicked on is not part of the selections
					m_controller.deSelectObjects();
					m_controller.setTranslateFalse(new PenPoint(e.getX(),e.getY()));
					state = 1;
					}
				}
			}
			
	
		//Return true to deliver the event to the rest of listeners
		return true;
	}
	

	
	/**
	 * **********************
	 * Mouse button released
	 */
	public boolean mouseReleased(MouseEvent e)
	{

		
		// Uses the object found at press time, so a drag that began on the handle rectangle ends
		// the rotate/scale wherever it is released.
		if(m_rootObjectActedOn instanceof RotateScaleDragRectangle){
			m_controller.performRotateScaleDrag(e.getX(), e.getY());
		}
		else{
			m_controller.showPopupButton();
			m_controller.updateRotateScaleDragRectangle();
		}
		
		if(state == 1){
			// When cleanUpSelect returns false, the saved selections are restored if there are any
			// and an object was hit. The pressed object is then added.
			if(m_controller.cleanUpSelect() == false){
				if((m_tempSelectList != null) && (m_rootObjectActedOn != null)){
					m_controller.setSelections(m_tempSelectList);
				}
				m_controller.addSelection(m_rootObjectActedOn);
			}
		}
			
		return true;
	}
}
