/*
 * Declares adding, removing and listing AWT ActionListeners, plus firing an action event from a
 * message string.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.awt.event.ActionListener;
import java.util.ArrayList;

public interface IListenerRegister {
	
  ArrayList<ActionListener> getActionListeners();
  void addActionListeners(ArrayList<ActionListener> listeners);
  void addActionListener(ActionListener listener);
  void fireActionEvent(String message);
  void removeActionListener(ActionListener listener);

}
