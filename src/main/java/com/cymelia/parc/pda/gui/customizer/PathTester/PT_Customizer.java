/*
 * Wires the path tester into an InteractionPane. The constructor creates the controller, which
 * loads all experiment files, and a mouse listener that drives a shared motion listener. It also
 * creates an Experiment button that prompts for a kind and shows its first list. engage puts both
 * listeners into the display panel's chains with appendBeforeListener and adds the button.
 * disEngage undoes each of those steps.
 */
package com.cymelia.parc.pda.gui.customizer.PathTester;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class PT_Customizer implements ICustomize {

  private PT_Controller m_controller;
  private is0_ChainedMouseMotionListener m_is0_MML_mousedragger;
  private is0_ChainedMouseListener1 m_is0ML_mouse1;
	private JButton m_JB_drawButton;
  public PT_Customizer(InteractionPane interactionPane) {
    
		m_controller = new PT_Controller(interactionPane, this);
    
	
	// The motion listener is created first because the mouse listener needs it to start paths and
	// read them back.
	m_is0_MML_mousedragger = new is0_ChainedMouseMotionListener(m_controller);
    m_is0ML_mouse1 = new is0_ChainedMouseListener1(m_controller, m_is0_MML_mousedragger);

		m_JB_drawButton = new JButton("Experiment");

		m_JB_drawButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_controller.getData();
				m_controller.addObject();
			}
		});
    
  }

  public void engage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar,JToolBar toolBar) {

    interactionPane.getDisplayPanel().getMouseListener().appendBeforeListener(m_is0ML_mouse1);
    interactionPane.getDisplayPanel().getMouseMotionListener().appendBeforeListener(m_is0_MML_mousedragger);
     
		toolBar.add(m_JB_drawButton);
		
		// Revalidate so the tool bar lays itself out again after the button is added or removed.
		toolBar.revalidate();
  }

  public void disEngage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar,JToolBar toolBar) {
    interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_is0ML_mouse1);
    interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_is0_MML_mousedragger);
    
		toolBar.remove(m_JB_drawButton);
		
		toolBar.revalidate();
  }
  
 }
