/*
 * Builds the InkScribe2 user interface pieces and installs or removes them on request. The
 * constructor creates one is2_Controller, File and Edit menu item lists, mouse and motion
 * listeners bound to that controller, and a Clear toolbar button, then initializes the controller.
 * engage adds the menu lists to the menu bar, puts the mouse listeners ahead of the display
 * panel's existing ones, adds the Clear button and hands the toolbar to the controller. disEngage
 * takes the same objects back out, so the instances kept in fields are what tie the two calls
 * together.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Customizer that installs the InkScribe2 menus, toolbar button and display
 * panel listeners.
 */
public class is2_Customizer implements ICustomize {

	/**
	 * Single controller shared by the Edit menu actions and both display panel listeners; it is
	 * created with a reference back to this customizer.
	 */
	private is2_Controller m_controller;

	// InteractionPane (a private copy)
	private InteractionPane m_interactionPane;

	//  References to Menu Skeleton
	/**
	 * The One "Edit" Menu (created internally)
	 */
	private SList m_sl_menu_Edit;

	/**
	 * The "Remote" Menu (a kind of submenu)
	 */
	private SList m_sl_menu_Remote;

	/**
	 * File Menu
	 */
	private SList m_sl_menu_File;

	private JMenuItem m_menuItem_FileLoadScript;

	/**
	 * The wrapper is kept in a field, and that same instance is the listener attached to the Load
	 * Script item.
	 */
	private ChainableActionListener m_menu_FileListener;

	private JMenu m_menuItem_ModeSelector;

	/**
	 * Grouping the two radio items means selecting one clears the other.
	 */
	private ButtonGroup m_buttonGroup_modeGroup = new ButtonGroup();

	private JRadioButtonMenuItem m_JRBMI_drawMode;

	private JRadioButtonMenuItem m_JRBMI_editMode;

	private JComboBox m_zoomBox;

	private JButton m_JBDelete = new JButton("Delete Selection");

	// Listeners
	public is2_DisplayPanelMouseListener m_mouse_listener;

	public is2_DisplayPanelMouseMotionListener m_mouse_motion_listener;

	private JButton m_JButton_undo = new JButton("Undo");

	private JButton m_JButton_redo = new JButton("Redo");

	protected JButton m_JB_zoom = new JButton("Zoom");

	private JButton m_JB_fit = new JButton("Fit");

	private Component m_spacer = Box.createHorizontalStrut(30);

	private JLabel m_JL_zoomLabel = new JLabel("Current Zoom");

	// gui:

	public JButton m_button_clear;

	public JButton m_button_repaint;

	// Listeners
	public is2_ToolbarListener m_toolbar_listener;

	/**
	 * Create the Customizer for "PDA" (Personal Digital Assistant) like
	 * behavior
	 * 
	 * @param interactionPane
	 *            Interaction pane
	 */
	public is2_Customizer(InteractionPane interactionPane) {
		//  Keep the interaction Pane
		m_interactionPane = interactionPane;
		// The controller is made first because every later listener and menu action captures it.
		// It gets this customizer while most fields are still unset, and its initialize call is
		// left for the end of the constructor.
		m_controller = new is2_Controller(interactionPane, this);

		//  First, create the File Menu
		m_sl_menu_File = new SList();
		// The File list starts with a separator, so once merged into the menu bar the Load Script
		// item comes after a divider.
		m_sl_menu_File.add(new JSeparator());
		m_menuItem_FileLoadScript = new JMenuItem();
		m_menuItem_FileLoadScript.setText("Load Script");
		m_menuItem_FileLoadScript.setToolTipText("Loads a Beanshell Script");
		m_menuItem_FileLoadScript.setMnemonic('L');
		m_sl_menu_File.add(m_menuItem_FileLoadScript);
		DebugOutput.println(" adding Load Script");
		// Script loading is handled by is2_MenuFileListener, reached through this chainable
		// wrapper.
		m_menu_FileListener = new ChainableActionListener(
				new is2_MenuFileListener(interactionPane));
		m_menuItem_FileLoadScript.addActionListener(m_menu_FileListener);

		//  Now, create the Edit Menu
		m_sl_menu_Edit = new SList();
		JMenuItem m_menuItem_EditCut = new JMenuItem("Cut");
		m_menuItem_EditCut
				.setToolTipText("Cut selected items to the clipboard");
		m_menuItem_EditCut.setMnemonic('X');
		m_menuItem_EditCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
				InputEvent.CTRL_MASK));
		m_menuItem_EditCut.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditCut);
		m_menuItem_EditCut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The anonymous listener reads m_controller when clicked, so cut goes to whichever
				// controller the field holds at that time.
				m_controller.cutObjects();
			}
		});

		JMenuItem m_menuItem_EditPaste = new JMenuItem("Paste");
		m_menuItem_EditPaste.setToolTipText("Paste in items from the clipboard");
		m_menuItem_EditPaste.setMnemonic('V');
		m_menuItem_EditPaste.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_V, InputEvent.CTRL_MASK));
		m_menuItem_EditPaste.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditPaste);
		m_menuItem_EditPaste.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_controller.pasteObjects();
			}
		});

		m_sl_menu_Edit.add(new JSeparator());
		// Mode submenu with two radio items, Standard InkScribe selected at start. No action
		// listeners are attached to them here.
		m_menuItem_ModeSelector = new JMenu("Set Mode");
		m_menuItem_ModeSelector
				.setToolTipText("Switch between drawing and editing mode");
		m_menuItem_ModeSelector.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_ModeSelector);
		m_JRBMI_drawMode = new JRadioButtonMenuItem("Standard InkScribe", true);
		m_JRBMI_editMode = new JRadioButtonMenuItem("Intelligent Selection",
				false);
		m_buttonGroup_modeGroup.add(m_JRBMI_drawMode);
		m_buttonGroup_modeGroup.add(m_JRBMI_editMode);
		m_menuItem_ModeSelector.add(m_JRBMI_drawMode);
		m_menuItem_ModeSelector.add(m_JRBMI_editMode);

		// Both listeners take the display panel from the controller when constructed, so the
		// controller must already exist.
		m_mouse_listener = new is2_DisplayPanelMouseListener(m_controller);
		m_mouse_motion_listener = new is2_DisplayPanelMouseMotionListener(
				m_controller);
		m_toolbar_listener = new is2_ToolbarListener(interactionPane);

		m_button_clear = new JButton("Clear");
		// The toolbar listener gets the Clear button's clicks with the action command "Clear".
		m_button_clear.setActionCommand("Clear");
		m_button_clear.addActionListener(m_toolbar_listener);
		m_button_clear.setToolTipText("Clears the display");

		// Called last, once the menus, listeners and Clear button all exist.
		m_controller.initialize();
	}

	/**
	 * Called to install modifications to the InteractionPane
	 * 
	 * @param interactionPane
	 *            The InteractionPane
	 * @param menuBar
	 *            The customizable menu bar
	 * @param toolBar
	 *            The toolbar
	 */
	public void engage(InteractionPane interactionPane,
			CustomizableIWMenuBar menuBar, JToolBar toolBar) {
		// Add the Standard Customizer Menus and ListeneRs
		menuBar.addMenu("File", 'F', m_sl_menu_File);
		// The menus are added under the names File and Edit with mnemonics F and E. disEngage must
		// pass these same list objects to remove them.
		menuBar.addMenu("Edit", 'E', m_sl_menu_Edit);

		// Add the mouse listeners
		interactionPane.getDisplayPanel().getMouseListener().prependBeforeListener(m_mouse_listener);
		// Prepending puts these listeners ahead of any already on the display panel, so they see
		// each press, release and drag first.
		interactionPane.getDisplayPanel().getMouseMotionListener().prependBeforeListener(
				m_mouse_motion_listener);

		toolBar.add(m_button_clear);
		m_controller.setToolBar(toolBar);

		// Revalidate so the toolbar lays itself out again after the button is added.
		toolBar.revalidate();
	}

	/**
	 * called to remove modifactions to the InteractionPane
	 * 
	 * @param interactionPane
	 *            The InteractionPane
	 * @param menuBar
	 *            The customizable menubar
	 * @param toolBar
	 *            The toolbar
	 */
	public void disEngage(InteractionPane interactionPane,
			CustomizableIWMenuBar menuBar, JToolBar toolBar) {
		// Remove the Standard Customizer Menus and ListeneRs
		menuBar.removeMenu("File", m_sl_menu_File);
		// Removal uses the list instances added in engage.
		menuBar.removeMenu("Edit", m_sl_menu_Edit);

		// Remove the mouse listeners
		interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_mouse_listener);
		// Detaches the same listener instances that engage prepended.
		interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(
				m_mouse_motion_listener);

		toolBar.remove(m_button_clear);
		toolBar.remove(m_JBDelete);

		// Revalidate so the toolbar lays itself out again without the removed buttons.
		toolBar.revalidate();
	}
}
