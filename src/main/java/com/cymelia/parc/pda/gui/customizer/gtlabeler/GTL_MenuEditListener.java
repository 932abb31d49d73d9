/*
 * Dispatches Edit-menu commands to the GTL_Controller: undo and redo, segmentation mode, automatic
 * line and connected-component detection, bootstrap, and edit or metadata viewing. Before any
 * dispatch, every command first makes the current label colour's objects fully opaque and hides
 * unassigned boxes. It also holds the sharpen/blur labels and their numeric amounts.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IGTObjectFinder;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** ActionEvents from the Edit menu of the GTL 
 */
public class GTL_MenuEditListener implements ActionListener{
	
	 //Parent Controller 
	  public GTL_Controller m_controller;
	
	  //Sharpen Blur parameters
	  public final static int n_sharpen_blur_values = 11;
	  /**
	   * Paired by index with the array below, 11 entries each, matching n_sharpen_blur_values; for
	   * example, index 0 "Max Blur" maps to -5.0f and index 5 maps to 0.0f.
	   */
	  public final static String sb_amount_string_array[] = {"Max Blur","-4","-3","-2","-1","neither sharpen nor blur","1","2","3","4","Max Sharpen"}; 
	  public final static float sb_amount_value_array[] = {-5.0f,-4.0f,-3.0f,-2.0f,-1.0f,0.0f,1.0f,2.0f,3.0f,4.0f,5.0f};
	  
    
   
	 
	   /** Construct the MenuEditListener 
	    * @param controller --> Parent Controller of this MenuEditListener 
	    */
		public GTL_MenuEditListener(GTL_Controller controller){
			m_controller = controller;
		}
	  
		public void actionPerformed(ActionEvent ev){
		    
		  String command = ev.getActionCommand();
		  
		  // Runs before the command check, so even unrecognized commands restore opacity 255 and
		  // hide unassigned boxes.
		  m_controller.changeCurrentGTObjectTransparency(m_controller.getCurrentLabelColor(),255,true);
          m_controller.hideUnassignedBBs();
		  	   
		   if (command.equals("Undo")){
		   	DebugOutput.println("Undo menu");
		   	// Undo and Redo both forward the unchanged event, so the edit manager sees the
		   	// original command string.
		   	m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
		   }
		   else if (command.equals("Redo")){
		   	DebugOutput.println("Redo menu");
		   	m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
		   }
		   else if(command.equals("Segmentation mode")){
			  m_controller.activateSegmentationMode();
		   }
		   else if (command.equals("Line And CC Auto Finder")){
			  // Detection runs on the current background bitmap.
			  IGTObjectFinder finder = new LineAndCCGTObjectFinder(m_controller.getBackGroundBitmapObject().getBitmap());
			  if(finder == null)
				  return;
			  DList list = Util.arrayListToDList(finder.getGTObjects());
			  // Detected objects replace the structured list rather than being appended to it.
			  m_controller.clearStructuredGTObjectList();
			  m_controller.addToStructuredGTObjectList(list);
		   }
		   else if (command.equals("Bootstrap")){
			  m_controller.bootStrap();
		   }
		   else if (command.equals("View Edit / Metadata")){
			   m_controller.viewEditInfo();
		   }
		   		   
		   else{
		   	DebugOutput.println(" Edit Menu command not recognized " + command);
		   }
		}
	  
 
  
}
