/*
 * Handles Edit menu commands on the display panel's current selection list and the interaction
 * pane's cut buffer. It also sets the region and path cut/copy modes, which the panel's mouse
 * handling then carries out, and runs the display-size dialog and the class-color dialog. Each
 * handled command returns, so at most one branch runs per event, and an unmatched command does
 * nothing.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.ClassColorizer;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** DefaultMenuEditListener.java
	Edit menu (cut, copy, paste, etc.)
	*/
public class DefaultMenuEditListener implements ActionListener
{
    private InteractionPane m_interactionPane;
	public DefaultMenuEditListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}

	public void actionPerformed(ActionEvent ev)
	{
		String str_cmd = ev.getActionCommand();
		DisplayPanel panel_Display = m_interactionPane.getDisplayPanel();
		// The selection list is read once up front and shared by the selection branches. Each of
		// those returns early when it is null or empty, so an empty selection leaves the cut
		// buffer untouched.
		DList dl_selections = panel_Display.getSelections();

        if (str_cmd.equals("Cut"))
        {
        	if (dl_selections == null || dl_selections.isEmpty())
        		return;
			// The panel's selection is cleared before cut runs, while the local reference still
			// hands the same list to the pane.
			panel_Display.setSelections(null);
            m_interactionPane.cut(dl_selections);
            return;
		}
        if (str_cmd.equals("Copy"))
        {
        	if (dl_selections == null || dl_selections.isEmpty())
        		return;
			// Copy stores a clone of the selection list, whereas Deep Copy below passes each
			// element through Util.cloneBySerialization.
			m_interactionPane.setCutBuffer((DList) dl_selections.clone());
            return;
		}
        if (str_cmd.equals("Paste"))
        {
			// Reads the buffer through the static accessor and pastes it without any emptiness
			// check of its own.
			m_interactionPane.paste(InteractionPane.getCutBuffer());
            return;
		}
        if (str_cmd.equals("Deep Copy"))
        {
        	if (dl_selections == null || dl_selections.isEmpty())
        		return;
        	DList dl_copy = new DList();
        	Enumeration enumerator = dl_selections.elements();
        	while(enumerator.hasMoreElements())
        	{
        		PPDRoot aRoot = (PPDRoot)enumerator.nextElement();
        		// Each selected element must be a PPDRoot, or the cast throws ClassCastException.
        		dl_copy.add(Util.cloneBySerialization(aRoot));
        	}

            m_interactionPane.setCutBuffer(dl_copy);
            return;
        }

        if (str_cmd.equals("CopyRectangle"))
        {
            panel_Display.setActionMode(DisplayPanel.sm_i_REGION_COPY);	// rectangle copy mode
            return;
        }
        if (str_cmd.equals("CutRectangle"))
        {
            panel_Display.setActionMode(DisplayPanel.sm_i_REGION_CUT);	// rectangle cut mode
            return;
        }

        if (str_cmd.equals("CopyPath"))
        {
            panel_Display.setActionMode(DisplayPanel.sm_i_PATH_COPY);	// path copy mode
            return;
        }
        if (str_cmd.equals("CutPath"))
        {
            panel_Display.setActionMode(DisplayPanel.sm_i_PATH_CUT);	// path cut mode
            return;
        }
        
        if (str_cmd.equals("Display Size")) {
        	
        	Dimension dim = panel_Display.getDisplayPanelSize();
        	
        	JLabel widthLabel = new JLabel("Width");
        	String str_width = Integer.toString(dim.width);
        	JTextField widthField = new JTextField(str_width);
        	
        	JLabel heightLabel = new JLabel("Height");
        	String str_height = Integer.toString(dim.height);
        	JTextField heightField = new JTextField(str_height);
        	
        	Object[] array = { widthLabel, widthField, heightLabel, heightField };
      
            // Create an array specifying the number of dialog buttons
            // and their text.
            String[] options = {"Enter", "Cancel"};
      
            // Create the JOptionPane.
            JOptionPane oPane = new JOptionPane(array,
                                     JOptionPane.QUESTION_MESSAGE,
                                     JOptionPane.OK_CANCEL_OPTION,
                                     null,
                                     options,
                                     options[0]);
      
            JDialog dialog = oPane.createDialog(m_interactionPane, "Enter Values");
            
            Dimension newdim = new Dimension();
            
         	// The same dialog is shown again and again until the user cancels or enters two valid
         	// integers.
         	while (true) {
               dialog.show();
               Object selectedValue = oPane.getValue();
      
               // getValue returns the chosen option object itself, so an identity test against
               // options[1] detects Cancel, and null means the dialog closed without a choice.
               if(selectedValue == null || selectedValue == options[1])
                    //If there is not an initialized component or cancel, or if the user
                    //selected the option corresponding to "Cancel"...
                    return;
               else {
               	try {
                   	// If width parses and height does not, newdim keeps the new width but is never
                   	// applied, because the loop continues and both fields are parsed again. For
                   	// example, width 800 with height "abc" shows the error and then the dialog
                   	// again.
                   	newdim.width = Integer.valueOf(widthField.getText());
						newdim.height = Integer.valueOf(heightField.getText());
					} catch (java.lang.NumberFormatException e) {
						JOptionPane.showMessageDialog(m_interactionPane,
							e,
							"NumberFormatException",
						    JOptionPane.INFORMATION_MESSAGE);
                  continue;
                  }  
               }
            
               // The panel's preferred size is set only after both values have parsed.
               panel_Display.setPreferredSize(newdim);
            
               return;
         	}
		} 
        
	    if (str_cmd.equals("Class Color"))
        {
			Frame theframe = null;
			// The dialog's owner is the parent frame when the pane sits directly in one, and null
			// otherwise.
			if (m_interactionPane.getParent() instanceof Frame) {
				theframe = (Frame) m_interactionPane.getParent();
			}
	        ClassColorizer.colorize(theframe, panel_Display.getGraphicsViewer());
            m_interactionPane.repaint();
            return;
        }
    }
}
