/*
 * Builds a plugin's six menu lists, its display-panel mouse, motion and key listeners and its
 * toolbar controls once, in the constructor, then attaches them to a shared menu bar, display
 * panel and toolbar in engage and detaches those same objects in disEngage. The constructor
 * creates a TemplateController first, because the Edit and Options menu listeners and all three
 * display-panel listeners are built from it. It calls the controller's initialize only after every
 * component exists. Menu items are grouped into JGL SList objects, one per menu, and each menu's
 * items share a single chained action listener; the toolbar controls share one plain listener and
 * each sends its own action command.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class TemplateCustomizer
	implements ICustomize
{
	public static final int m_sfi_mac_iw_width = 600, m_sfi_mac_iw_height = 400;

	/**
	 * Public reference to the controller that the Edit and Options menu listeners and the three
	 * display-panel listeners are constructed with.
	 */
	public TemplateController m_controller;


	/* Customizer plugin listeners */
	private ChainableActionListener m_menu_FileListener;
	/**
	 * Each menu gets one chained listener, shared by all of that menu's items.
	 */
	private ChainableActionListener m_menu_EditListener;
	private ChainableActionListener m_menu_CreateListener;
	private ChainableActionListener m_menu_OptionsListener;
	private ChainableActionListener m_menu_ExecutionListener;
	private ChainableActionListener m_menu_HelpListener;

	/* file menu */
	private SList m_sl_menu_File;
		private JMenuItem m_menuItem_FileLoadScript;
		// end of file menu

	/* edit menu */
	private SList m_sl_menu_Edit;
		public JMenuItem m_menuItem_EditDuplicate;
		public JMenuItem m_menuItem_EditFormJOs;
		public JCheckBoxMenuItem m_menuItem_EditAccessModelSlots;
		public JMenuItem m_menuItem_EditReinitializeMJsPoses;

	/* create menu */
	private SList m_sl_menu_Create;
    // create curve array
    private JMenuItem m_menuItem_CreateCurveArray;
	// create Path
    private JMenuItem m_menuItem_CreatePathDrag;
    private JMenuItem m_menuItem_CreatePoint;
    private JMenuItem m_menuItem_CreateBasicToken;
    private JMenuItem m_menuItem_CreateCurvilinearObject;
    private JMenuItem m_menuItem_CreateTextBitmap;
    private JMenuItem m_menuItem_CreateBinaryBitmapFromScan;

		public JMenu m_create_co_submenu;
			public JMenuItem m_create_co_1_menuitem;
			public JMenuItem m_create_co_2_menuitem;
			public JMenuItem m_create_co_3_menuitem;
			public JMenuItem m_create_co_4_menuitem;
			public JMenuItem m_create_co_5_menuitem;
			public JMenuItem m_create_co_6_menuitem;
		public JMenu m_create_mpl_submenu;
			public JMenuItem m_create_mpl_1_menuitem;
			public JMenuItem m_create_mpl_2_menuitem;
			public JMenuItem m_create_mpl_3_menuitem;
			public JMenuItem m_create_mpl_4_menuitem;
			public JMenuItem m_create_mpl_5_menuitem;
			public JMenuItem m_create_mpl_6_menuitem;
		public JMenu m_create_mpg_submenu;
			public JMenuItem m_create_mpg_1_menuitem;
			public JMenuItem m_create_mpg_2_menuitem;
			public JMenuItem m_create_mpg_3_menuitem;
			public JMenuItem m_create_mpg_4_menuitem;
			public JMenuItem m_create_mpg_5_menuitem;
			public JMenuItem m_create_mpg_6_menuitem;
		// end of create menu

	/* options menu */
	private SList m_sl_menu_Options;
		/**
		 * Declared as JMenuItem although the constructor assigns JCheckBoxMenuItem instances to
		 * the Options fields, so code that reads a checked state from these fields needs a cast.
		 */
		private JMenuItem m_menuItem_OptionsSysIO;
		private JMenuItem m_menuItem_OptionsToStringVars;
		private JMenuItem m_menuItem_OptionsSaveShellVars;
		private JMenuItem m_menuItem_OptionsViewToDisp;
		private JMenuItem m_menuItem_OptionsInspectSelections;
		protected JMenuItem m_menuItem_OptionsImmediateRotateScale;
		// end of options menu

	/* execute menu */
	private SList m_sl_menu_Execution;
	private JMenuItem m_menuItem_ExecutionShellInterrupt;
	private JMenuItem m_menuItem_ExecutionShellSuspend;
	private JMenuItem m_menuItem_ExecutionShellResume;
	private JMenuItem m_menuItem_ExecutionDeveloper;
	private JMenuItem m_menuItem_ExecutionScanScribe;
	private JMenuItem m_menuItem_ExecutionInkScribe;
	private JMenuItem m_menuItem_ExecutionInkScribeMode;
	private JMenuItem m_menuItem_ExecutionMatcher;
	private JMenuItem m_menuItem_ExecutionMatcher2;
	private JMenuItem m_menuItem_ExecutionTemplate;
		// end of execute menu

	/* help menu */
	private SList m_sl_menu_Help;
	private JMenuItem m_menuItem_HelpShellVars;
	private JMenuItem m_menuItem_HelpMemory;
		// end of help menu


	/* listeners */
	private TemplateDisplayPanelMouseListener m_mouseListener;
	private TemplateDisplayPanelMouseMotionListener m_mouseMotionListener;
	private TemplateDisplayPanelKeyListener m_keyListener;

	/* buttons etc. */	
	private JComboBox m_box_zoom;
	private JButton m_button_clear;
	private JButton m_button_repaint;
	private JButton m_button_draw;
	/**
	 * Public, unlike the other toolbar buttons, so code outside this class can reach the zoom and
	 * fit buttons directly.
	 */
	public JButton m_button_zoom, m_button_fit;

	/**
	 * Built red in the constructor, but engage never adds them to the toolbar and disEngage never
	 * removes them.
	 */
	public JButton m_button_toolbar_exitFreeformDraw;
	public JButton m_button_toolbar_exitPolygonSelection;

	/**
	 * The result field is also returned by getToolbarTallyTextField, so it is reachable both ways.
	 */
	public JButton m_button_toolbar_tally;
	public JTextField m_field_toolbar_tally_result;

	
	/**
	 * Builds everything but attaches nothing: the only direct calls on the pane are the title
	 * prefix, the view-persist flag and the inspecting-selections flag, and all menus, listeners
	 * and toolbar controls stay detached until engage.
	 */
	public TemplateCustomizer(InteractionPane interactionPane)
	{
		interactionPane.setTitlePrefix("Template   ");

		// Created before any menu because the Edit and Options listeners and the display-panel
		// listeners take it as their constructor argument; passing this hands it a customizer that
		// is still being built, which is why its initialize call waits until the end.
		m_controller = new TemplateController(interactionPane, this);

/* 	File menu			*/
		/* build the File menu */
		m_sl_menu_File = new SList();

		// Items go into each SList in the order they are added, so this separator comes ahead of
		// Load Script.
		m_sl_menu_File.add(new JSeparator());

		// Load Script menu item
		m_menuItem_FileLoadScript = new JMenuItem();
		m_menuItem_FileLoadScript.setText("Load Script");
		m_menuItem_FileLoadScript.setToolTipText("Loads a Beanshell Script");
		m_menuItem_FileLoadScript.setMnemonic('L');
		m_sl_menu_File.add(m_menuItem_FileLoadScript);

		// The File, Execution and Help listeners and the toolbar listener are built from the
		// interaction pane, while the Edit and Options listeners are built from the controller.
		m_menu_FileListener = new ChainableActionListener(new TemplateMenuFileListener(interactionPane));
		m_menuItem_FileLoadScript.addActionListener(m_menu_FileListener);
		/* END OF File menu */			




/* 	Edit  menu			*/
		/* build the Edit menu */
		m_sl_menu_Edit = new SList();

		// set up listeners
		m_menu_EditListener =
			new ChainableActionListener(new TemplateMenuEditListener(m_controller));

		// set up edit items
		m_menuItem_EditDuplicate = new JMenuItem();
		m_menuItem_EditDuplicate.setText("Duplicate");
		m_menuItem_EditDuplicate.setToolTipText("Duplicate selected items");
		m_sl_menu_Edit.add(m_menuItem_EditDuplicate);
		// Duplicate is the only item put into the Edit list.
		m_menuItem_EditDuplicate.addActionListener(m_menu_EditListener);

		/* END OF Edit menu */			


/* 	Create Menu			*/
		/* build the Create menu */
		m_sl_menu_Create = new SList();
		/* END OF Create menu */			


/* 	Options Menu		*/


		/* build the Options menu */
		m_sl_menu_Options = new SList();

		// SysIO menu item
		m_menuItem_OptionsSysIO = new JCheckBoxMenuItem();
		m_menuItem_OptionsSysIO.setText("SysIO to shell");
		m_menuItem_OptionsSysIO.setToolTipText("Send System.in out and err to the beanshell window");
		m_menuItem_OptionsSysIO.setMnemonic('I');
		m_sl_menu_Options.add(m_menuItem_OptionsSysIO);

		// toStringVars menu item
		m_menuItem_OptionsToStringVars = new JCheckBoxMenuItem();
		m_menuItem_OptionsToStringVars.setText("toStringVars");
		m_menuItem_OptionsToStringVars.setToolTipText("Assign shell vars with toString() Name to Object");
		m_menuItem_OptionsToStringVars.setMnemonic('S');
		m_sl_menu_Options.add(m_menuItem_OptionsToStringVars);

		// SaveShellVars menu item
		m_menuItem_OptionsSaveShellVars = new JCheckBoxMenuItem();
		m_menuItem_OptionsSaveShellVars.setText("SaveVars");
		m_menuItem_OptionsSaveShellVars.setToolTipText("Save shell vars");
		m_menuItem_OptionsSaveShellVars.setMnemonic('v');
		m_sl_menu_Options.add(m_menuItem_OptionsSaveShellVars);

		// view()PersistToDisplayList menu item
		m_menuItem_OptionsViewToDisp = new JCheckBoxMenuItem();
		m_menuItem_OptionsViewToDisp.setText("view() persistent");
		m_menuItem_OptionsViewToDisp.setToolTipText("object.view() adds object to display list");
		m_menuItem_OptionsViewToDisp.setMnemonic('o');
		// The pane's view-persistence flag is switched on at construction; the checkbox itself is
		// handed to the menu bar's view-persist indicate hook in engage.
		interactionPane.viewPersist(true);
		m_sl_menu_Options.add(m_menuItem_OptionsViewToDisp);

        // InspectSelection menu item
		m_menuItem_OptionsInspectSelections = new JCheckBoxMenuItem();
 		m_menuItem_OptionsInspectSelections.setText("Inspect selections");
 		m_menuItem_OptionsInspectSelections.setToolTipText("Selected items are shown in the inspector");
 		m_menuItem_OptionsInspectSelections.setMnemonic('p');
 		// Inspection of selections starts off on the display panel, matching the unchecked default
 		// of a new JCheckBoxMenuItem.
 		interactionPane.getDisplayPanel().setInspectingSelections(false);
 		m_sl_menu_Options.add(m_menuItem_OptionsInspectSelections);

		// One chained listener serves all five Options checkboxes and is attached only after all
		// five exist.
		m_menu_OptionsListener =
 			new ChainableActionListener(new TemplateMenuOptionsListener(m_controller));

		m_menuItem_OptionsSysIO.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsToStringVars.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsSaveShellVars.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsViewToDisp.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsInspectSelections.addActionListener(m_menu_OptionsListener);

		/* END OF Options menu */			




/* 	Execution menu		*/
		/* build the Execution menu */
		m_sl_menu_Execution = new SList();

		// Shell Interrupt menu item
		m_menuItem_ExecutionShellInterrupt = new JMenuItem();
		m_menuItem_ExecutionShellInterrupt.setText("Interrupt Beanshell");
		m_menuItem_ExecutionShellInterrupt.setToolTipText("Sends an interrupt to the Beanshell thread");
		m_menuItem_ExecutionShellInterrupt.setMnemonic('I');
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellInterrupt);

		// Shell Suspend menu item
		m_menuItem_ExecutionShellSuspend = new JMenuItem();
		m_menuItem_ExecutionShellSuspend.setText("Suspend Beanshell");
		m_menuItem_ExecutionShellSuspend.setToolTipText("Suspends the Beanshell thread");
		m_menuItem_ExecutionShellSuspend.setMnemonic('S');
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellSuspend);

		// Shell Resume menu item
		m_menuItem_ExecutionShellResume = new JMenuItem();
		m_menuItem_ExecutionShellResume.setText("Resume Beanshell");
		m_menuItem_ExecutionShellResume.setToolTipText("Resumes the Beanshell thread");
		m_menuItem_ExecutionShellResume.setMnemonic('R');
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellResume);
		
		// Separates the three shell-thread controls from the mode items that follow.
		m_sl_menu_Execution.add(new JSeparator());

		// Developer Code
		m_menuItem_ExecutionDeveloper = new JMenuItem();
		m_menuItem_ExecutionDeveloper.setText("Developer Code");
		m_menuItem_ExecutionDeveloper.setToolTipText("Runs developer compiled code");
		m_menuItem_ExecutionDeveloper.setMnemonic('D');
		m_sl_menu_Execution.add(m_menuItem_ExecutionDeveloper);

		// InkScribe menu
		m_menuItem_ExecutionInkScribe = new JMenuItem();
		m_menuItem_ExecutionInkScribe.setText("InkScribe");
		m_menuItem_ExecutionInkScribe.setToolTipText("Disengages Developer, engages InkScribe");
		m_menuItem_ExecutionInkScribe.setMnemonic('i');
		m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribe);

		// ModeScribe menu
		m_menuItem_ExecutionInkScribeMode = new JMenuItem();
		m_menuItem_ExecutionInkScribeMode.setText("ModeScribe");
		m_menuItem_ExecutionInkScribeMode.setToolTipText("Disengages Developer, engages moded version of InkScribe");
		m_menuItem_ExecutionInkScribeMode.setMnemonic('o');
		m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribeMode);

		// ScanScribe menu item
		m_menuItem_ExecutionScanScribe = new JMenuItem();
		// ScanScribe is added after the two InkScribe items, so its place in the menu comes from
		// this list order, not from the order the fields are declared.
		m_menuItem_ExecutionScanScribe.setText("ScanScribe");
		m_menuItem_ExecutionScanScribe.setToolTipText("Disengages Developer, engages ScanScribe");
		m_menuItem_ExecutionScanScribe.setMnemonic('c');
		m_sl_menu_Execution.add(m_menuItem_ExecutionScanScribe);

		// Matcher menu
		m_menuItem_ExecutionMatcher = new JMenuItem();
		m_menuItem_ExecutionMatcher.setText("Matcher");
		m_menuItem_ExecutionMatcher.setToolTipText("Engages Matcher in Developer");
		m_menuItem_ExecutionMatcher.setMnemonic('m');
		m_sl_menu_Execution.add(m_menuItem_ExecutionMatcher);

		// Matcher2 menu
		m_menuItem_ExecutionMatcher2 = new JMenuItem();
		m_menuItem_ExecutionMatcher2.setText("Matcher2");
		m_menuItem_ExecutionMatcher2.setToolTipText("Engages Matcher2 in Developer");
		m_menuItem_ExecutionMatcher2.setMnemonic('2');
		m_sl_menu_Execution.add(m_menuItem_ExecutionMatcher2);

		// Template menu
		m_menuItem_ExecutionTemplate = new JMenuItem();
		m_menuItem_ExecutionTemplate.setText("Template");
		m_menuItem_ExecutionTemplate.setToolTipText("Engages Template in Developer");
		m_menuItem_ExecutionTemplate.setMnemonic('a');
		m_sl_menu_Execution.add(m_menuItem_ExecutionTemplate);

		// One listener for all ten Execution items, built from the pane rather than the
		// controller.
		m_menu_ExecutionListener =
			new ChainableActionListener(new TemplateMenuExecutionListener(interactionPane));
		m_menuItem_ExecutionShellInterrupt.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionShellSuspend.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionShellResume.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionDeveloper.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionScanScribe.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionInkScribe.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionInkScribeMode.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionMatcher.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionMatcher2.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionTemplate.addActionListener(m_menu_ExecutionListener);
		
		/* END OF Execution menu */			





/*	Help Menu			*/
		/* build the Help menu */
		m_sl_menu_Help = new SList();

		// Help Shell Variables
		m_menuItem_HelpShellVars = new JMenuItem();
		m_menuItem_HelpShellVars.setText("Beanshell");
		m_menuItem_HelpShellVars.setToolTipText("Beanshell variable and startup info");
		m_menuItem_HelpShellVars.setMnemonic('B');
		m_sl_menu_Help.add(m_menuItem_HelpShellVars);

		// Memory menu item
		m_menuItem_HelpMemory = new JMenuItem();
		m_menuItem_HelpMemory.setText("Memory");
		m_menuItem_HelpMemory.setToolTipText("About memory usage");
		m_menuItem_HelpMemory.setMnemonic('M');
		m_sl_menu_Help.add(m_menuItem_HelpMemory);

		m_menu_HelpListener = 
			new ChainableActionListener(new TemplateMenuHelpListener(interactionPane));

		m_menuItem_HelpShellVars.addActionListener(m_menu_HelpListener);
		m_menuItem_HelpMemory.addActionListener(m_menu_HelpListener);

		/* END OF Help menu */			



		/* Initialize listeners */
		m_mouseListener = new TemplateDisplayPanelMouseListener(m_controller);
		// The three display-panel listeners are made once and kept in fields so that disEngage can
		// remove the exact instances that engage prepended.
		m_mouseMotionListener = new TemplateDisplayPanelMouseMotionListener(m_controller);
		m_keyListener = new TemplateDisplayPanelKeyListener(m_controller);



		// Build the ToolBar
		TemplateToolBarListener toolbar_Listener = new TemplateToolBarListener(interactionPane);

		// All toolbar controls share one unchained listener, and each sets a distinct action
		// command, which is the string that listener receives in the ActionEvent for that control;
		// renaming a command changes what the listener is sent.
		m_button_clear = new JButton("Clear");
		m_button_clear.setActionCommand("Clear");
		m_button_clear.addActionListener(toolbar_Listener);
		m_button_clear.setToolTipText("Clears the display list, perspective and mode tables");

		m_button_repaint = new JButton("Repaint");
		m_button_repaint.setActionCommand("Repaint");
		m_button_repaint.addActionListener(toolbar_Listener);
		m_button_repaint.setToolTipText("Forces a repaint");

		m_button_draw = new JButton("Freeform Draw");
		// The command differs from the label: this button sends "Draw", and Fit below sends
		// "ZoomToFit".
		m_button_draw.setActionCommand("Draw");
		m_button_draw.addActionListener(toolbar_Listener);
		m_button_draw.setToolTipText("Draw freeform curves with the mouse");
		
		m_button_fit = new JButton("Fit");
		m_button_fit.setActionCommand("ZoomToFit");
		m_button_fit.addActionListener(toolbar_Listener);
		m_button_fit.setToolTipText("Zoom such that everything is visible");
		
		m_button_zoom = new JButton("Zoom");
		m_button_zoom.setActionCommand("ZoomRegion");
		m_button_zoom.addActionListener(toolbar_Listener);
		m_button_zoom.setToolTipText("Zoom in on a dragged rectangular region");
		
		m_button_toolbar_exitFreeformDraw = new JButton("Exit freeform drawing mode");
		m_button_toolbar_exitFreeformDraw.setActionCommand("Exit freeform draw");
		m_button_toolbar_exitFreeformDraw.setBackground(Color.red);
		m_button_toolbar_exitFreeformDraw.addActionListener(toolbar_Listener);
		m_button_toolbar_exitFreeformDraw.setToolTipText
			("Leave mode to draw freeform curves with the mouse, or use the End key)");

		m_button_toolbar_exitPolygonSelection = new JButton("Abandon polygon selection");
		m_button_toolbar_exitPolygonSelection.setActionCommand("Abandon polygon selection");
		m_button_toolbar_exitPolygonSelection.setBackground(Color.red);
		m_button_toolbar_exitPolygonSelection.addActionListener(toolbar_Listener);
		m_button_toolbar_exitPolygonSelection.setToolTipText
			("Exit polygon selection mode without selecting anything.  To complete the polygon, double-click.");

		// Zoom factors offered in the box; because the box is made editable, a user can also type
		// any other string, which then becomes the selected item.
		String[] str_zoomValues = { "4.0", "3.0", "2.0", "1.0", "0.5", "0.25" };
		m_box_zoom = new JComboBox(str_zoomValues);
		m_box_zoom.setEditable(true);
		// Index 3 selects "1.0", so the box starts at unit zoom; this selection is made before the
		// listener is added, so it fires no ZoomValue event during construction.
		m_box_zoom.setSelectedIndex(3);
		m_box_zoom.setActionCommand("ZoomValue");
		m_box_zoom.setToolTipText("Zoom in by a specified amount");
		m_box_zoom.addActionListener(toolbar_Listener);
		// Caps the box at 75 pixels wide so it does not stretch across the toolbar; the Tally
		// button and result field are capped the same way, at 50 and 180.
		m_box_zoom.setMaximumSize(new Dimension(75,50));

		m_button_toolbar_tally = new JButton("Tally");
		m_button_toolbar_tally.setActionCommand("Tally");
		m_button_toolbar_tally.setToolTipText("Tally up costs");
		m_button_toolbar_tally.addActionListener(toolbar_Listener);
		m_button_toolbar_tally.setMaximumSize(new Dimension(50,50));

		// Twenty columns wide, with no listener attached here; getToolbarTallyTextField returns
		// this same field.
		m_field_toolbar_tally_result = new JTextField(20);
		m_field_toolbar_tally_result.setMaximumSize(new Dimension(180,50));

		// Runs last, after every menu, listener and toolbar control exists, so the controller's
		// set-up sees a fully built customizer.
		m_controller.initialize();
	}

	public JTextField getToolbarTallyTextField()
		{
			return m_field_toolbar_tally_result;
		}


	/* This only sets up the customizer's stuff, not the controller */
	@Override
	public void engage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar)
	{
		// Each SList is handed over with its title and menu mnemonic; Execution uses 'x', which
		// leaves 'E' to Edit.
		menuBar.addMenu("File", 'F', m_sl_menu_File);
		menuBar.addMenu("Edit", 'E', m_sl_menu_Edit);
		menuBar.addMenu("Create", 'C', m_sl_menu_Create);
		menuBar.addMenu("Options", 'O', m_sl_menu_Options);
		menuBar.addMenu("Execution", 'x', m_sl_menu_Execution);
		menuBar.addMenu("Help", 'H', m_sl_menu_Help);

		// Registers the five Options checkboxes with the bar's matching indicate hooks, one per
		// setting; disEngage removes the same five.
		menuBar.addIndicateViewPersistItem(m_menuItem_OptionsViewToDisp);
		menuBar.addIndicateToStringVarsItem(m_menuItem_OptionsToStringVars);
		menuBar.addIndicateSaveVarsItem(m_menuItem_OptionsSaveShellVars);
		menuBar.addIndicateSysIOItem(m_menuItem_OptionsSysIO);
		menuBar.addIndicateInspectSelectionItem(m_menuItem_OptionsInspectSelections);


		// Add listeners to our components
		interactionPane.getDisplayPanel().getMouseListener().prependBeforeListener(m_mouseListener);
		interactionPane.getDisplayPanel().getMouseMotionListener().prependBeforeListener(m_mouseMotionListener);
		interactionPane.getDisplayPanel().getKeyListener().prependBeforeListener(m_keyListener);


		// Adds the toolbar controls in this order, without the two red exit buttons; revalidate
		// makes the toolbar lay out its new children.
		toolBar.add(m_button_clear);
		toolBar.add(m_button_repaint);
		toolBar.add(m_button_draw);
		toolBar.add(m_button_fit);
		toolBar.add(m_button_zoom);
		toolBar.add(m_box_zoom);
		toolBar.add(m_button_toolbar_tally);
		toolBar.add(m_field_toolbar_tally_result);
		toolBar.revalidate();


	}

	/**
	 * Undoes engage step by step, passing the same titles, lists, items, listeners and components,
	 * so what it removes is exactly what engage added.
	 */
	@Override
	public void disEngage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar)
	{
		menuBar.removeMenu("File", m_sl_menu_File);
		menuBar.removeMenu("Edit", m_sl_menu_Edit);
		menuBar.removeMenu("Create", m_sl_menu_Create);
		menuBar.removeMenu("Options", m_sl_menu_Options);
		menuBar.removeMenu("Execution", m_sl_menu_Execution);
		menuBar.removeMenu("Help", m_sl_menu_Help);

		menuBar.removeIndicateViewPersistItem(m_menuItem_OptionsViewToDisp);
		menuBar.removeIndicateToStringVarsItem(m_menuItem_OptionsToStringVars);
		menuBar.removeIndicateSaveVarsItem(m_menuItem_OptionsSaveShellVars);
		menuBar.removeIndicateSysIOItem(m_menuItem_OptionsSysIO);
		menuBar.removeIndicateInspectSelectionItem(m_menuItem_OptionsInspectSelections);


		// Remove listeners from our components
		interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_mouseListener);
		interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_mouseMotionListener);
		interactionPane.getDisplayPanel().getKeyListener().removeBeforeListener(m_keyListener);

		// The closing revalidate lays out the toolbar again without these controls.
		toolBar.remove(m_button_clear);
		toolBar.remove(m_button_repaint);
		toolBar.remove(m_button_draw);
		toolBar.remove(m_button_fit);
		toolBar.remove(m_button_zoom);
		toolBar.remove(m_box_zoom);
		toolBar.remove(m_button_toolbar_tally);
		toolBar.remove(m_field_toolbar_tally_result);
		toolBar.revalidate();
	}

}
