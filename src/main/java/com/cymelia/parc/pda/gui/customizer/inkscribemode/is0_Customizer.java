package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.Component;
import java.awt.Dimension;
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

/** *****************************************************
 * Customizer for the InkScribe mode
 */
public class is0_Customizer implements ICustomize
{

	// Underlying controller
	private is0_Controller m_controller;

	// Sub-menus
	private SList m_sl_menu_Edit;
	private SList m_sl_menu_Remote;

	// Mode selection sub-menu
	private JMenu m_menuItem_ModeSelector;

	// Buttons for the sub-menu
	private ButtonGroup m_buttonGroup_modeGroup = new ButtonGroup();
	private JRadioButtonMenuItem m_JRBMI_drawMode;
	private JRadioButtonMenuItem m_JRBMI_editMode;
	private JComboBox m_zoomBox;
	private JButton m_JBDelete = new JButton("Delete Selection");
	
	// The drawing listeners
	private is0_ChainedMouseMotionDrawListener m_is0_MML_mousedragger;
	private is0_ChainedMouseDrawListener m_is0ML_initialDraw;
	private is0_ChainedMouseAfterListener m_is0ML_mouseAfter;
	
	// Undo button in the tool bar
	private JButton m_JButton_undo = new JButton("Undo");
	private JButton m_JButton_redo = new JButton("Redo");
	private JButton m_JB_clear = new JButton("Clear");
	
	// Zoom buttons in the tool bar
	protected JButton m_JB_zoom = new JButton("Zoom");
	private JButton m_JB_fit = new JButton("Fit");
	private Component m_spacer = Box.createHorizontalStrut(30);	
	private Component m_spacer2 = Box.createHorizontalStrut(30);
	private JLabel m_JL_zoomLabel = new JLabel("Current Zoom");
   
	// The interaction pane associated with this Inkscribe Mode
	private InteractionPane m_interactionPane;
	
	private JButton m_JButton_Draw = new JButton("Drawing Mode");
	private JButton m_JButton_Edit = new JButton("Edit Mode");
	
	

	// Constructor
	public is0_Customizer(InteractionPane interactionPane) {
		// Create new controller;
		m_interactionPane = interactionPane;
		// The controller is created first because every listener below is bound to it.
		m_controller = new is0_Controller(interactionPane, this);
		
		// The toolbar buttons and the radio menu items both switch modes through the same
		// controller.
		m_JButton_Draw.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_controller.switchToDrawMode();
					}
				});

			m_JButton_Edit.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_controller.switchToEditMode();
					}
				}); 

		// Edit menu items with a listener each			
		m_sl_menu_Edit = new SList();
		//Cut Menu
		JMenuItem m_menuItem_EditCut = new JMenuItem("Cut");
		m_menuItem_EditCut.setToolTipText("Cut selected items to the clipboard");
		m_menuItem_EditCut.setMnemonic('X');
		m_menuItem_EditCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		m_menuItem_EditCut.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditCut);
		m_menuItem_EditCut.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								m_controller.cutObjects();
							}
						});
				
		
		//Paste Menu
		JMenuItem m_menuItem_EditPaste = new JMenuItem("Paste");
		m_menuItem_EditPaste.setToolTipText("Paste in items from the clipboard");
		m_menuItem_EditPaste.setMnemonic('V');
		m_menuItem_EditPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		m_menuItem_EditPaste.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditPaste);
		m_menuItem_EditPaste.addActionListener(
								new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										m_controller.pasteObjects();
									}
								});
				
		// Divider
		m_sl_menu_Edit.add(new JSeparator());
				
		// Mode selection submenu
		m_menuItem_ModeSelector = new JMenu("Set Mode");
		m_menuItem_ModeSelector.setToolTipText("Switch between drawing and editing mode");
		m_menuItem_ModeSelector.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_ModeSelector);
				
		// Standard InkScribe starts selected. The button group keeps only one of the two items
		// selected.
		m_JRBMI_drawMode = new JRadioButtonMenuItem("Standard InkScribe", true);
		m_JRBMI_editMode = new JRadioButtonMenuItem("Intelligent Selection", false);				

		// Add buttons to button group
		m_buttonGroup_modeGroup.add(m_JRBMI_drawMode);
		m_buttonGroup_modeGroup.add(m_JRBMI_editMode);
				
		// Add the buttons
		m_menuItem_ModeSelector.add(m_JRBMI_drawMode);
		m_menuItem_ModeSelector.add(m_JRBMI_editMode);

		JMenuItem strokeTester = new JMenuItem("Test Strokes");
		m_sl_menu_Edit.add(strokeTester);		
		strokeTester.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_controller.engagePathTester();
				}
			});
				
		// Divider
		m_sl_menu_Edit.add(new JSeparator());
				
		// Structure submenu                      
		JMenuItem m_menuItem_structure = new JMenuItem("Structure Selected");
		m_menuItem_structure.setToolTipText("Structures selected objects into groups and words");
				
		// Activate the listener
		m_menuItem_structure.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_controller.structureSelectedObjects();
				}
			});
		// Add the item to the panel
		m_sl_menu_Edit.add(m_menuItem_structure);

		// Remote menu items with a listener 
		m_sl_menu_Remote = new SList();
		// One listener serves both remote items. The action commands Host and Client tell them
		// apart.
		is0_RemoteMenuListener remote_menu_listener = new is0_RemoteMenuListener(m_controller);
		// Host Menu
		JMenuItem m_remoteHost = new JMenuItem("Hosting Service");
		m_remoteHost.setToolTipText("Accept connections for remote collaboration");
		m_remoteHost.addActionListener(remote_menu_listener);
		m_remoteHost.setActionCommand("Host");
		// Client Menu
		JMenuItem m_remoteClient = new JMenuItem("Connect");
		m_remoteClient.setToolTipText("Connect to a remote host application");
		m_remoteClient.addActionListener(remote_menu_listener);
		m_remoteClient.setActionCommand("Client");

		// Add to the menu
		m_sl_menu_Remote.add(m_remoteHost);
		m_sl_menu_Remote.add(m_remoteClient);
			
		// Zoom buttons
		m_JB_zoom.setToolTipText("Drag a region to Zoom to");	
		m_JB_zoom.setActionCommand("ZoomRegion");	
		m_JB_zoom.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_controller.zoomToRegion();
					}
				});
			
		// Zoom to fit
		m_JB_fit.setToolTipText("Fit display size such that all items are visible");	
		m_JB_fit.setActionCommand("ZoomToFit");
		m_JB_fit.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						m_controller.fitDisplay();
					}
				});
				
		// Create the chained mouse listeners
		m_is0_MML_mousedragger = new is0_ChainedMouseMotionDrawListener(m_controller);
		m_is0ML_mouseAfter = new is0_ChainedMouseAfterListener(m_controller);
		
		// Initial drawing listener
		m_is0ML_initialDraw = new is0_ChainedMouseDrawListener(m_controller);
		// Hands the drawing listeners to the controller before engage installs them on the display
		// panel.
		m_controller.setMotionAndDrawListener(m_is0_MML_mousedragger, m_is0ML_initialDraw);

		//Create the undo/redo admin and attach the buttons to it
		is0_UndoEditAdmin uea;
		// The admin receives the undo, redo and clear clicks. Undo and redo start disabled.
		uea = new is0_UndoEditAdmin(m_JButton_undo, m_JButton_redo, m_controller);

		// Give the same undoEdit admin accessible to the controller
	 	m_controller.setUndoEditAdmin(uea);
			
		//Add the listeners to the buttons
		m_JButton_undo.addActionListener(uea);		
		m_JButton_redo.addActionListener(uea);
		m_JB_clear.addActionListener(uea);
		// Disable them to start with
		m_JButton_undo.setEnabled(false);
		m_JButton_redo.setEnabled(false);

		// Zoom settings
		String[] str_zoomValues = {"4.0", "3.0", "2.0", "1.0", "0.5", "0.25"};

		// Zoom box			
		m_zoomBox = new JComboBox(str_zoomValues);
		// Editable so typed zoom factors reach is0_ComboBoxListener, which ignores text that is
		// not a number.
		m_zoomBox.setEditable(true);
		// Index 3 is "1.0". The listener is added after this call, so the initial selection does
		// not trigger a zoom change.
		m_zoomBox.setSelectedIndex(3);
		m_zoomBox.setActionCommand("ZoomValue");
		m_zoomBox.setToolTipText("Zoom in by a specified amount");
		m_zoomBox.addActionListener(new is0_ComboBoxListener(interactionPane));
	   // Caps the size so the toolbar does not stretch the combo box.
	   m_zoomBox.setMaximumSize(new Dimension(75, 50));
		
		// Listener for the mode selection
		m_JRBMI_drawMode.addActionListener(new is0_SelectModeListener(m_controller));
		// Each radio item gets its own is0_SelectModeListener on the same controller.
		m_JRBMI_editMode.addActionListener(new is0_SelectModeListener(m_controller));
		
		// Delete button listener
		m_JBDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_controller.deleteSelectedObjects();
			}
		});
	}

	// METHODS of the ICustomize interface

	/**
	 * Method to engage the customizer
	 */
	public void engage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar) {

		// Add the menu items to the Edit menu
		menuBar.addMenu("Edit", 'E', m_sl_menu_Edit);
		menuBar.addMenu("Collaboration", 'C', m_sl_menu_Remote);
				
		// Replace the listeners
		interactionPane.getDisplayPanel().getMouseListener().appendBeforeListener(m_is0ML_initialDraw);
		// The drawing listeners go at the end of the before-lists, and the after listener goes at
		// the front of the after-list. disEngage removes these same instances, which is why they
		// are kept in fields.
		interactionPane.getDisplayPanel().getMouseMotionListener().appendBeforeListener(m_is0_MML_mousedragger);
		interactionPane.getDisplayPanel().getMouseListener().prependAfterListener(m_is0ML_mouseAfter);
		
		// Add the button on the toolbar
		toolBar.add(m_JB_clear);
		// This fixes the toolbar order. disEngage removes exactly these components, so every
		// addition here needs a matching removal there.
		toolBar.add(m_JButton_undo);
		toolBar.add(m_JButton_redo);
		toolBar.add(m_JBDelete);
		toolBar.add(m_spacer); // white space
				
		toolBar.add(m_JL_zoomLabel);
		toolBar.add(m_zoomBox);
		toolBar.add(m_JB_zoom);
		toolBar.add(m_JB_fit);
		toolBar.add(m_spacer2);
		toolBar.add(m_JButton_Draw);
		toolBar.add(m_JButton_Edit);
		
		
				
		// Set the toolbar to the controller
		m_controller.setToolBar(toolBar);
		
		// Update the toolbar
		toolBar.revalidate();
	}

	/** *************************
	 * Method to disengage the customizer
	 */
	public void disEngage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar) {

		// Remove the menu items
		menuBar.removeMenu("Edit", m_sl_menu_Edit);
		menuBar.removeMenu("Collaboration", m_sl_menu_Remote);
		
		// Remove the listeners
		interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_is0ML_initialDraw);
		interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_is0_MML_mousedragger);
		interactionPane.getDisplayPanel().getMouseListener().removeAfterListener(m_is0ML_mouseAfter);
		
		// Take off the buttons from the toolbar
		toolBar.remove(m_JB_clear);
		toolBar.remove(m_JButton_undo);
		toolBar.remove(m_JButton_redo);
		toolBar.remove(m_JBDelete);
		toolBar.remove(m_spacer);
		toolBar.remove(m_JL_zoomLabel);
		toolBar.remove(m_zoomBox);
		toolBar.remove(m_JB_zoom);
		toolBar.remove(m_JB_fit);
		toolBar.remove(m_spacer2);
		toolBar.remove(m_JButton_Draw);
		toolBar.remove(m_JButton_Edit);		
		// Update the toolbar
		toolBar.revalidate();		
	}
}
