/*
 * Handles File menu commands: loading a script, opening a stroke file into a cleared controller,
 * and saving pen paths as XML. Open and Save As both use the pane's file chooser and return early
 * when choosePPDFile returns false. The chosen path is then read back with getPath, so that call
 * must follow a successful choosePPDFile.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.conceptsketch.ConceptSketchRecognizer;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.IPSODIO;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener class for File menu
 */
public class CS_MenuFileListener implements ActionListener {

  public InteractionPane m_interaction_pane;
  
  public CS_Controller m_controller;
  

  public CS_MenuFileListener(InteractionPane interaction_pane) {
    m_interaction_pane = interaction_pane;
    // The cast assumes the pane's controller is a CS_Controller; any other controller type makes
    // construction fail with ClassCastException.
    m_controller = (CS_Controller)(interaction_pane.getController());
  }

  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    if(str_cmd.equals("Load Script")) {
      m_interaction_pane.FileLoadScript(ev);
    } else if(str_cmd.equals("Open")) {
  		if (!m_interaction_pane.m_fileChooser.choosePPDFile("Load", false, true))
					return;
			String file_path = m_interaction_pane.m_fileChooser.getPath();
			// Clearing first means the file's strokes replace the current drawing instead of being
			// added to it.
			m_controller.clearAll();
			m_controller.readAndSetRawStrokesFromIPSODFile(file_path);
    }  else if (str_cmd.equals("SaveAs...")) {
	  	if (!m_interaction_pane.m_fileChooser.choosePPDFile("Save As", true, false))
			     return;
			String file_path = m_interaction_pane.m_fileChooser.getPath();
      // Only the pen paths: after Formalize the primary objects also hold formal graphics.
      DList pen_paths = Util.getObjectsOfClass(m_controller.getPrimaryObjects(), "com.cymelia.parc.pda.geometry.PenPath");
	    // The recognizer re-glues the filtered pen paths before writing, so the file holds its
	    // reassembled paths rather than the list as stored in the primary objects.
	    DList reassembled_pen_paths = ConceptSketchRecognizer.reGluePenPaths(pen_paths);
				IPSODIO.writePenPathsToXMLFile(file_path, reassembled_pen_paths);
    }
  }

}
