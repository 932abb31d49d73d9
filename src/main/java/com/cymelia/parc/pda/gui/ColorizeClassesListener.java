package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewer;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Handles clicks and shift state for the class colorization dialog.
 */
class ColorizeClassesListener implements ActionListener, KeyListener 
	{
    public ColorizeClassesListener(JDialog theColorDialog, GraphicsViewer theViewer) 
    	{
        m_viewer = theViewer;
        m_dialog = theColorDialog;
    	}

    public void actionPerformed(ActionEvent ev) 
    	{
        m_b_shiftKeyDown = (ev.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
        String str_cmd = ev.getActionCommand();
        if (str_cmd.startsWith("New"))
            newButton(ev); // handle new buttons
        else 
        	{
            existingButton((JButton)ev.getSource()); // handle existing class buttons
        	}
    	}
    
    /**
     * The button text is the fully qualified class name. A shift-click asks to remove the mapping;
     * a plain click picks a new color.
     */
    protected void existingButton(JButton aButton) 
    	{
        Class theClass;
        try 
	        {
	        theClass = Class.forName(aButton.getText());
	        if (m_b_shiftKeyDown == true)  // REMOVE this class-color mapping
	        	{
	            int i_result = 
	                JOptionPane.showConfirmDialog(m_dialog, 
	                                              "Remove " + aButton.getText(),
	                                              "Remove Colorization",
	                                              JOptionPane.YES_NO_OPTION);
	            if (i_result != JOptionPane.YES_OPTION)
	                return;
	            else 
	            	{
	                // Removal drops the button, passes a null color to the viewer, then lays out
	                // the dialog again.
	                m_dialog.getContentPane().remove(aButton);
	                m_viewer.setClassColor(theClass, null);
	                m_dialog.validate();
	                return;
	            	}
	        	}       
	        // else change this class-color mapping
	        Color newColor = JColorChooser.showDialog(m_dialog, "Select Color", aButton.getBackground());
	        if (newColor != null) 
	        	{
	            m_viewer.setClassColor(theClass, newColor);
	            aButton.setBackground(newColor);
	            if (newColor.equals(Color.black))
	                aButton.setForeground(Color.white);
	            else
	                aButton.setForeground(UIManager.getColor("Button.foreground"));
	        	}       
		    } 
	    catch (ClassNotFoundException e) 
		    {
		    	// An unloadable name is only logged, and the button stays.
		    	DebugOutput.println(aButton.getText() + " not found! " + e);
		    }
    	}
    
    /**
     * Asks for a class name until one loads or the user cancels, then adds its button and picks
     * its color.
     */
    protected void newButton(ActionEvent ev) 
    	{
        JLabel classNameLabel = new JLabel("Class Name");
        // Prefilled package prefix for the user to complete.
        String str_className = "com.cymelia.parc.pda.";
        JTextField classNameField = new JTextField(str_className);
        Object[] array = { classNameLabel, classNameField };
        // Create an option dialog
        String[] options = new String[] { "Enter", "Cancel" };
        JOptionPane oPane = new JOptionPane(array,
                                            JOptionPane.QUESTION_MESSAGE,
                                            JOptionPane.OK_CANCEL_OPTION,
                                            null,
                                            options,
                                            options[0]);
        // Create a dialog from the option pane
        JDialog dialog = oPane.createDialog(m_dialog, "Enter New Class to Color");
        // Until valid name entered or cancel pressed
        while (true) 
        	{
            // Show the dialog box
            dialog.show();
            // getValue returns the chosen option string itself, so the identity test against
            // options[1] detects Cancel; null means the dialog was closed.
            Object selectedValue = oPane.getValue();
            // If cancel is pressed, then just return
            if (selectedValue == null || selectedValue == options[1])
                return;

            try 
            	{
                // See if the class is a good one
                str_className = classNameField.getText();
                Class.forName(str_className);
                break; // proceed to get/set new color for str_className
            	} 
            catch (ClassNotFoundException e) 
            	{
                // Complain, loop again
                JOptionPane.showMessageDialog(m_dialog, e, 
                                              "ClassNotFound", 
                                              JOptionPane.INFORMATION_MESSAGE);
            	}
        	}
        
        // Create a new button
        JButton newButton = new JButton(str_className);
        newButton.addActionListener(this);
        newButton.addKeyListener(this);
        
        // Add before the last button (new button) so it appears in the list
        Container contentPane = m_dialog.getContentPane();
        // The New button is always last. With three class buttons it sits at index 3; it is
        // removed, the new button takes index 3 and New is added back at 4.
        int i_newButtonIndex = contentPane.getComponentCount() - 1;
        JButton theNewButton = (JButton)contentPane.getComponent(i_newButtonIndex);
        contentPane.remove(i_newButtonIndex);
        contentPane.add(newButton);
        contentPane.add(theNewButton);

         // Relayout the dialog now that the new button has been added
        m_dialog.validate();

        // If shift is still held, this asks about removal instead of a color.
        existingButton(newButton);
    	}
    
    /**
     * Track the shift key being pressed, so a click removes a mapping
     */
    public void keyPressed(KeyEvent ev) 
    	{
        switch(ev.getKeyCode()) 
	        {
	        case KeyEvent.VK_SHIFT:
	            m_b_shiftKeyDown = true;
	            break;
	        }
    	}
   /**
     * Track the shift key being released
     */
    public void keyReleased(KeyEvent ev)
    	{
        switch(ev.getKeyCode()) 
	        {
	        case KeyEvent.VK_SHIFT:
	            m_b_shiftKeyDown = false;
	            break;
	        }
	    }    
    
    public void keyTyped(KeyEvent ev) 
    	{
    	}

    /**
     * Changed by key events delivered to the dialog or its buttons, and set from each click's modifiers.
     */
    private boolean m_b_shiftKeyDown = false;

    private GraphicsViewer m_viewer;
    private JDialog m_dialog;
	}
