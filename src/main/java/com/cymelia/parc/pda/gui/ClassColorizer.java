/*
 * Builds a modal dialog with one button per class in the viewer's class-colour table, each
 * labelled with the class name and filled with its colour. The buttons are sorted by label and
 * followed by a final "New" button. A single ColorizeClassesListener handles clicks and keys for
 * every button and the dialog, and its newButton relies on the New button being the last
 * component.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.HashMapIterator;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.viewer.GraphicsViewer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ClassColorizer
	{

	public static void colorize(Frame owner, GraphicsViewer viewer)
		{
		HashMap theColorMap = viewer.getClassColorTable();
		    
		 // Create a dialog with a gridlayout
		JDialog theDialog = new JDialog(owner, "Class Colorization", true);
		Container contentPane = theDialog.getContentPane();
		GridLayout layout = new GridLayout(0, 1);
		contentPane.setLayout(layout);

		  // Create a listener
		ColorizeClassesListener colorListener = new ColorizeClassesListener(theDialog, viewer);

		  // Iterate across the map and add an entry for each key value pair
		SList sl_sorted = new SList(); // buttons, sorted by text below
		  
		// Buttons are only collected in map order here; the display order comes from the sort that
		// follows.
		for (HashMapIterator iter = theColorMap.begin(); iter.hasMoreElements(); iter.advance())
			{ // Create a button
		    Class aClass = (Class) iter.key();
		    Color aColor = (Color) iter.value();
		    JButton aButton = new JButton(aClass.getName());
		    aButton.setBackground(aColor);
		    // A black background gets white text so the class name stays readable.
		    if (aColor.equals(Color.black))
		      aButton.setForeground(Color.white);
		    sl_sorted.add(aButton);
			}
		
		Sorting.sort(sl_sorted, new buttonTextAlphaPredicate());
		    
		Enumeration enumerator = sl_sorted.elements();
		while(enumerator.hasMoreElements())
			{
			JButton aButton = (JButton) enumerator.nextElement();
		    aButton.addActionListener(colorListener);
		    aButton.addKeyListener(colorListener);
		    contentPane.add(aButton);
			}
		  
		 // Add one more button for "new"
		JButton aButton = new JButton("New (shift click removes)");
		// The New button gets no key listener, unlike the class buttons; its label starting with
		// "New" is how the listener routes its clicks.
		aButton.addActionListener(colorListener);
		contentPane.add(aButton);
		  
		theDialog.addKeyListener(colorListener);
		theDialog.setSize(200, 200);
		// The dialog is modal and has a fixed size of 200 by 200, so show() blocks until the
		// dialog is closed.
		theDialog.show();
		}
	
	}
