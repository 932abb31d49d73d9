/*
 * Creates new model objects from menu choices, reading the number of slots from the chosen menu
 * item's own label. Each of the three commands parses that label as an integer and passes it to
 * the matching AorController factory method. A label that does not parse is logged, and nothing is
 * created.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class AorMenuCreateListener implements ActionListener {
    /**
     * Static, so each newly constructed listener replaces the controller used by every instance.
     */
    public static AorController m_controller;
    public AorMenuCreateListener(AorController controller) {
	m_controller = controller;	
    }

    public void actionPerformed(ActionEvent ev) {
	// getActionCommand() returns the Menu item type.
	String str_command = ev.getActionCommand();
	
	// The event source must be a JMenuItem whose text is a whole number; for example, the label
	// "5" creates a curvilinear object with 5 slots. Unrecognised commands fall through and do
	// nothing.
	if (str_command.equals("createModelCurvilinearObject")) {
	    JMenuItem menu_item = (JMenuItem) ev.getSource();
      	    String str_n_slots = menu_item.getText();
      	    Integer anInt = null;
      	    try	{
      		anInt = new Integer(str_n_slots);
      	    } catch (NumberFormatException e) {
      		DebugOutput.println("Invalid n_slots "+str_n_slots);
      		return;
      	    }

	    int n_slots = anInt.intValue();
	    m_controller.createNewModelCurvilinearObject(n_slots);
	    
	    return;
	}
	if (str_command.equals("createModelPolyline")) {
	    JMenuItem menu_item = (JMenuItem) ev.getSource();
	    String str_n_slots = menu_item.getText();
      	    Integer anInt = null;
      	    try	{
      		anInt = new Integer(str_n_slots);
      	    } catch (NumberFormatException e) {
      		DebugOutput.println("Invalid n_slots "+str_n_slots);
      		return;
      	    }

	    int n_slots = anInt.intValue();
	    
	    m_controller.createNewModelPolyline(n_slots);
	    
	    return;
	}
	if (str_command.equals("createModelPolygon")) {


	    JMenuItem menu_item = (JMenuItem) ev.getSource();
	    String str_n_slots = menu_item.getText();
      	    Integer anInt = null;
      	    try	{
      		anInt = new Integer(str_n_slots);
      	    } catch (NumberFormatException e) {
      		DebugOutput.println("Invalid n_slots "+str_n_slots);
      		return;
      	    }

	    int n_slots = anInt.intValue();

	    m_controller.createNewModelPolygon(n_slots);
	    return;
	}


    }
}
