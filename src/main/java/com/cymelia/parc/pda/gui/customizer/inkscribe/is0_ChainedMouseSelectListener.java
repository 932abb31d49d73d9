/*
 * Sends a press on the display to one of three controller actions, chosen by the object under the
 * pointer. It keeps that object in m_rootObjectActedOn so the matching release can finish the same
 * gesture. mouseReleased therefore depends on mousePressed having run first for the same drag.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.ppd.IPPDRoot;

import java.awt.event.MouseEvent;

public class is0_ChainedMouseSelectListener extends ChainedMouseListener
  {
  private IPPDRoot m_rootObjectActedOn = null;

  private is0_Controller   m_controller;

  public is0_ChainedMouseSelectListener(is0_Controller controller)
    { m_controller = controller; }

  public boolean mousePressed(MouseEvent e)
    {
    m_rootObjectActedOn = m_controller.initialPositionOnSelection(e.getX(),e.getY());
    // With nothing under the pointer, the controller switches to analyze mode at that point and no
    // move starts.
    if (this.m_rootObjectActedOn == null)
      {
      m_controller.switchModeAnalyze(e.getX(),e.getY());
      }
    else if (this.m_rootObjectActedOn instanceof RotateScaleDragRectangle)
      {
      m_controller.startRotateScaleDrag(e.getX(),e.getY());
      }
    else
      {
      m_controller.startTranslatePath(new PenPoint(e.getX(),e.getY()));
      }
    return true;
    }

   public boolean mouseReleased(MouseEvent e)
     {
     // After an empty press the field is null, and instanceof is false for null, so that release
     // takes the else branch.
     if (this.m_rootObjectActedOn instanceof RotateScaleDragRectangle)
       {
       m_controller.performRotateScaleDrag(e.getX(),e.getY());
       }
     else
       {
       m_controller.checkForShortTranslate(m_rootObjectActedOn);
       m_controller.showPopupButton();
       }
     return true;
     }


  }
