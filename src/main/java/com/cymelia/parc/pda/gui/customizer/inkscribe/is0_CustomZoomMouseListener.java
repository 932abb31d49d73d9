/*
 * Brackets a zoom-region drag: a press tells the controller to start a zoom path at the pointer,
 * and the release tells it to end that path.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;

import java.awt.event.MouseEvent;

public class is0_CustomZoomMouseListener extends ChainedMouseListener
  {
  private is0_Controller m_controller;

  public is0_CustomZoomMouseListener(is0_Controller controller)
    { m_controller = controller; }

  public boolean mousePressed(MouseEvent ev)
    {
    m_controller.startZoomPath(ev.getX(),ev.getY());
    return true;
    }

  public boolean mouseReleased(MouseEvent ev)
    {
    m_controller.endZoomPath();
    return true;
    }
  }
