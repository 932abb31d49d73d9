/*
 * Runs a path-drawing experiment from lists of display items read from files. The constructor
 * loads those files into four DLists, one per experiment kind. The Experiment button calls getData
 * and then addObject, which shows the first list of the chosen kind. After that, each mouse
 * release calls doNextInstance, which steps the shared iterator through the rest of that kind's
 * lists. After the last list it displays every stroke collected in StrokeDataAnalysis and calls
 * FileSave. acceptDisplayItems can file further item lists under a kind at run time.
 */
package com.cymelia.parc.pda.gui.customizer.PathTester;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.PMTable;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

import javax.swing.JOptionPane;

public class PT_Controller extends Controller {
	protected InteractionPane m_interactionPane;
	protected DisplayPanel m_myPanel;
	protected float radius1;
	protected float radius2;
	protected float width;
	protected float width2;
	protected float width3;
	/**
	 * Selected experiment kind: 1 to 4 pick a list, and any other value is reported as not
	 * supported.
	 */
	int option;
	protected DList unConstrained;
	protected DList fixedTunnel;
	protected DList variableTunnel;
	protected DList curvedTunnel;
	/**
	 * Position within the running experiment's list, replaced by each run method and advanced by
	 * doNextInstance.
	 */
	Enumeration iterator;

	/**
	 * Receives the InteractionPane to control and loads the experiment data.
	 */
	public PT_Controller(InteractionPane myPane, PT_Customizer inCustomizer) {
		super();
		this.m_interactionPane = myPane;
		m_interactionPane.setController(this);
		this.m_myPanel = myPane.getDisplayPanel();
		//data variables
		unConstrained = new DList();
		fixedTunnel = new DList();
		variableTunnel = new DList();
		curvedTunnel = new DList();
		
		// Runs last because loadaDList writes the PMTable and color table through
		// m_interactionPane and m_myPanel, so both must already be set.
		loadData();
	}
	public DisplayPanel getPanel() {
		return m_myPanel;
	}
	/**
	 * Dispatches on the option set by getData; the Experiment button always calls getData first.
	 */
	public void addObject() {

		if (option == 1) {
			runUnconstrained();
			} else if (option == 2) {
				runFixedTunnel();
				} else if (option == 3) {
					runVariableTunnel();
					} else if (option == 4) {
						runCurvedTunnel();
						
						} else JOptionPane.showMessageDialog(m_myPanel, "Experiment not supported");
	}
	public void getData() {
		String s = JOptionPane.showInputDialog(m_myPanel,"Which experiment?\n 1 = unconstrained\n 2 = fixed tunnel\n 3 = variable straight tunnel\n 4 = curved fixed width tunnel");
		// Non-numeric input, or null when the dialog is cancelled, sets 0, which addObject reports
		// as not supported.
		try {
			option = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			option = 0;
		}
	}

	/**
	 * Each run method restarts at the first list of its kind and shows it. If that kind is empty,
	 * nothing is shown, but the iterator is still replaced, so the next doNextInstance goes
	 * straight to the collected strokes.
	 */
	public void runUnconstrained() {// unconstrained
		iterator = unConstrained.elements();
		if (iterator.hasMoreElements())	{
			m_interactionPane.setDisplayObjects((DList)iterator.nextElement());
		}
	}
	
	public void runFixedTunnel() { // fixed width tunnels
		iterator = fixedTunnel.elements();
		if (iterator.hasMoreElements())	{
			m_interactionPane.setDisplayObjects((DList)iterator.nextElement());
		}
	}
	public void runVariableTunnel() { // variable width tunnels
		iterator = variableTunnel.elements();
		if (iterator.hasMoreElements())	{
			m_interactionPane.setDisplayObjects((DList)iterator.nextElement());
		}
	}
	public void runCurvedTunnel() { // curved fixed width tunnels
		iterator = curvedTunnel.elements();
		if (iterator.hasMoreElements())	{
			m_interactionPane.setDisplayObjects((DList)iterator.nextElement());
		}
	}
	/**
	 * Used to register for getting all selected items.
	 */
	public void acceptDisplayItems(DList dl_items) {
		// Asks with the same prompt as getData, overwriting option. The items are appended after
		// the lists loaded from files, so they are shown last in that experiment.
		String s = JOptionPane.showInputDialog(m_myPanel,"Which experiment?\n 1 = unconstrained\n 2 = fixed tunnel\n 3 = variable straight tunnel\n 4 = curved fixed width tunnel");
		try {
			option = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			option = 0;
		}

		 if (option == 1) {
			unConstrained.add(dl_items);
			} else if (option == 2) {
				fixedTunnel.add(dl_items);
				} else if (option == 3) {
					variableTunnel.add(dl_items);
					} else if (option == 4) {
						curvedTunnel.add(dl_items);
						} else JOptionPane.showMessageDialog(m_myPanel, "Experiment not supported");
	}
	public void doNextInstance() {
		// Does nothing until a run method has set iterator.
		if (iterator == null) {
			return;
		}
		if (iterator.hasMoreElements())	{
			m_interactionPane.setDisplayObjects((DList)iterator.nextElement());
			
		}
		else {
			// Reached once the current experiment's lists are used up. getPaths returns the static
			// DList itself, so strokes recorded later also appear in the displayed list.
			DList dataItems = StrokeDataAnalysis.getPaths();
			m_interactionPane.setDisplayObjects(dataItems);
			m_interactionPane.FileSave((String) null);
			m_myPanel.repaint();
		}
	}
	public void loadData() {
		// Base directory comes from the PathTester.dir system property, with a fixed default. With
		// the default, the first file read is C:/researcher/experiments/unconstrained/p2p1.jos.
		String dir = System.getProperty("PathTester.dir", "C:/researcher/experiments");
		String pathuc = dir + "/unconstrained/";
		String pathft = dir + "/fixedtunnel/";
		String pathvt = dir + "/variabletunnel/";
		String pathct = dir + "/curvedtunnel/";
	
		// Loads 13 unconstrained lists (5 p2p, 5 oval, 3 x-), 6 fixed-tunnel lists (0 to 5), 10
		// variable-tunnel lists (0 to 9) and 7 curved lists. They are shown in exactly this add
		// order. A file that fails to load is stored as a null entry.
		for (int i = 1; i <= 5; i++)
		unConstrained.add(loadaDList(pathuc+"p2p"+i+".jos"));
	
		for (int i = 1; i <= 5; i++)
			unConstrained.add(loadaDList(pathuc+"oval"+i+".jos"));

		for (int i = 1; i <= 3; i++)
			unConstrained.add(loadaDList(pathuc+"x-"+i+".jos"));
			
			for (int i = 0; i <=5; i++)
			fixedTunnel.add(loadaDList(pathft+i+".jos"));
	
			for (int i = 0; i <=9; i++)
			variableTunnel.add(loadaDList(pathvt+i+".jos"));
			
		curvedTunnel.add(loadaDList(pathct+"2/cft-150-350-20.jos"));
		curvedTunnel.add(loadaDList(pathct+"4/cft-275-100-40.jos"));
		curvedTunnel.add(loadaDList(pathct+"1/cft-150-250-10.jos"));
		curvedTunnel.add(loadaDList(pathct+"2/cft-275-100-20.jos"));
		curvedTunnel.add(loadaDList(pathct+"4/cft-150-350-40.jos"));
		curvedTunnel.add(loadaDList(pathct+"1/cft-275-100-10.jos"));
		curvedTunnel.add(loadaDList(pathct+"1/cft-300-80-10.jos"));

	}
	
	/**
	 * Reads an SList in a fixed order: an Integer version, the item DList, a PMTable, a color
	 * HashMap, a Boolean flag, one optional extra element, then two Integers for the panel's
	 * minimum preferred size. Each call replaces the pane's PMTable and the viewer's color table,
	 * so the last file loaded sets both. Any exception, such as a missing file or a wrong cast,
	 * shows a dialog, marks the pane dirty and returns null.
	 */
	public DList loadaDList(String str_filename) {
		try {
			// load file into ObjectSpace data structure
			SList sl_restored = (SList)Util.UnSerializeObjectRelationsAside(str_filename);
			// restore data into workspace
			Enumeration enumerator = sl_restored.elements();
			// document version number, not used
			((Integer)enumerator.nextElement()).intValue();
			DList dl_loaded = (DList)enumerator.nextElement();
			PMTable pmTable = (PMTable)enumerator.nextElement();
			m_interactionPane.setPMTable(pmTable);
			HashMap colorTable = (HashMap)enumerator.nextElement();
			m_myPanel.getGraphicsViewer().setClassColorTable(colorTable);
			Boolean B_savedVars = (Boolean)enumerator.nextElement();				 
			if (B_savedVars) {
				// skip the saved variable list
				enumerator.nextElement();
			}
			// Java evaluates arguments left to right, so the first stored Integer becomes the
			// first argument.
			m_myPanel.setMinimumPreferredSize(((Integer)enumerator.nextElement()).intValue(),((Integer)enumerator.nextElement()).intValue());
	
			m_interactionPane.setDirty(false);
			return dl_loaded;
		} catch (Exception e) {
			m_interactionPane.setDirty(true);
			JOptionPane.showMessageDialog(m_myPanel,"Exception "+e);
			m_myPanel.repaint();
		}
		return null;
	}

}
