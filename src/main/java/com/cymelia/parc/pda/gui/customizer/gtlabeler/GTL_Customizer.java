/*
 * Builds and manages the labeling window's menus and toolbar: the constructor creates a
 * GTL_Controller, fills File, Edit and Help lists of menu items, creates the toolbar buttons and a
 * zoom combo, and routes their actions to listeners built around the controller or the window
 * container. engage later puts these lists into the window's menu bar, removes some default
 * entries, prepends an Edit-menu listener and lays out the toolbar; disEngage takes the menus,
 * listener and toolbar items back out. setEnabledAll and setSegmentationModeEnabled switch which
 * controls are usable or visible as the labeling state changes. engage must run before disEngage
 * or removeItemFromMenu, because only engage stores m_menuBar.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainableMenuListener;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.IWAppletCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * <p>Title: GTL_Customizer</p>
 *
 * <p>Description: Customize the interaction window for the Ground Truth Labeler
 * </p>
 */
public class GTL_Customizer
	implements ICustomize
{
  	/**
  	 * Interaction window size in pixels (600 by 400), applied by engage only when the os.name
  	 * system property starts with "Mac".
  	 */
  	public static final int m_sfi_mac_iw_width=600;
	public static final int m_sfi_mac_iw_height=400;

	/**
	 * One listener shared by Fit, Zoom, the zoom combo, Undo, the mode button, Find Unassigned,
	 * Delete, Previous, Next and Eyedropper; each source sets its own action command so the
	 * listener can tell them apart.
	 */
	GTL_ToolBarListener m_toolbar_listener;
	/**
	 * Holds a JCheckBoxMenuItem; its checked and enabled state is driven by
	 * setSegmentationModeEnabled.
	 */
	public JMenuItem m_menuItem_EditSegmentationMode;
	public JMenuItem m_menuItem_EditAutomaticallyAdvanceLabel;
	
    /**
     * File menu.
     */
    private ChainableActionListener m_menu_FileListener;
    /**
     * Chain shared by the Edit items (except the advance-label checkbox) and, for Help, by all
     * three Help items.
     */
    private ChainableActionListener m_menu_EditListener;
    private ChainableActionListener m_menu_HelpListener;
    
    /**
     * Lists of items handed to the menu bar's addMenu in engage; disEngage passes the same list
     * objects to removeMenu, so these lists must not be replaced between the two calls.
     */
    private SList m_sl_menu_File;
    private JMenuItem m_menuItem_FileClose;

    private JMenuItem m_menuItem_FileRevert;

    private JMenuItem m_menuItem_FileLoad;
    private JMenuItem m_menuItem_FileCompare;
    private JMenuItem m_menuItem_FileSave;
    private JMenuItem m_menuItem_FileSaveAs;
    private JMenuItem m_menuItem_FileScan;
    private JMenuItem m_menuItem_FilePageSetup;
    private JMenuItem m_menuItem_FilePrint;
    private JMenuItem m_menuItem_FileExit;
    
    private SList m_sl_menu_Edit;
    public JMenuItem m_menuItem_EditHVLineFinder;
    public JMenuItem m_menuItem_EditBootStrap;
    public JMenuItem m_menuItem_EditInfo;
    public JMenuItem m_menuItem_EditUndo;
    public JMenuItem m_menuItem_EditRedo;

    private SList m_sl_menu_Help;
    private JMenuItem m_menuItem_HelpMemory;
    private JMenuItem m_menuItem_HelpManual;

    /**
     * Editable zoom box; its entries are strings, and a typed value reaches the toolbar listener
     * under the "ZoomValue" command.
     */
    public JComboBox   m_box_zoom;
    public JButton m_button_open;
    public JButton m_button_save;
    public JButton m_button_zoom;
    public JButton m_button_undo;
    public JButton m_button_unassigned;
    public JButton m_button_delete;
    public JButton m_button_previous;
    public JButton m_button_next;
    public JButton m_button_eyedropper;
    public JButton m_button_fit;
    /**
     * Shows the current mode as its text, starting at "Initial Mode"; exposed through
     * getStateButton so its text can be changed from outside.
     */
    public JButton m_button_state;
    /**
     * Starts hidden and disabled with a blank label and has no action listener; exposed through
     * getTentativeButton, and setEnabledAll never changes it.
     */
    public JButton m_button_tentative;

    /**
     * Created first in the constructor; every menu listener is built around it.
     */
    private GTL_Controller m_controller;

	/**
	 * Not attached to any item in the constructor; engage prepends it to the menu bar's Edit
	 * listener chain and disEngage removes it again.
	 */
	public EditMenuApplyProcessingEnableListener m_menu_apply_processing_enable_listener;
	
	/**
	 * Set only by engage; removeItemFromMenu and disEngage read it, so calling either before
	 * engage fails on a null reference.
	 */
	public CustomizableIWMenuBar m_menuBar;

	public JMenu m_edit_sensitivity_submenu;
	public JMenu m_sharpen_blur_amount_submenu;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_neg5_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_neg4_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_neg3_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_neg2_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_neg1_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_null_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_pos1_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_pos2_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_pos3_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_pos4_menuitem;
	public JCheckBoxMenuItem m_submenu_sharpen_blur_pos5_menuitem;

    /**
     * Constructor
     */
    public GTL_Customizer(InteractionPane p_interaction_window_container)
    {
		// title
		p_interaction_window_container.setTitlePrefix("PARC PixLabeler    ");
		p_interaction_window_container.setTitleExplicitly("PARC PixLabeler    ");	
		
    	// controller, models, views
    	m_controller=new GTL_Controller(p_interaction_window_container,this);

		/*
		 * customize menus
		 */
		m_sl_menu_File=new SList();
		// load
		m_menuItem_FileLoad=new JMenuItem();
		// With no explicit action command, Swing uses the item's text, so this item reports
		// "Open", the same command the Open toolbar button sets.
		m_menuItem_FileLoad.setText("Open");
		m_menuItem_FileLoad.setToolTipText("Load a file to ground truth.");
		m_menuItem_FileLoad.setMnemonic('O');
		m_sl_menu_File.add( m_menuItem_FileLoad );

   		// compare
		m_menuItem_FileCompare=new JMenuItem();
		m_menuItem_FileCompare.setText("Compare");
		m_menuItem_FileCompare.setToolTipText("Compare with another ground truth file");
		m_menuItem_FileCompare.setMnemonic('O');
		m_sl_menu_File.add( m_menuItem_FileCompare );

		// close
		m_menuItem_FileClose=new JMenuItem();
		m_menuItem_FileClose.setText("Close");
		m_menuItem_FileClose.setToolTipText("Close this window buffer");
		m_menuItem_FileClose.setMnemonic('C');
		m_sl_menu_File.add( m_menuItem_FileClose );
	
		// revert
		m_menuItem_FileRevert=new JMenuItem();
		m_menuItem_FileRevert.setText("Revert");
		m_menuItem_FileRevert.setToolTipText("Revert to saved version of this buffer");
		m_menuItem_FileRevert.setMnemonic('R');
		m_sl_menu_File.add( m_menuItem_FileRevert );

		// save (space)
		m_menuItem_FileSave=new JMenuItem();
		m_menuItem_FileSave.setText("Save");
		m_menuItem_FileSave.setToolTipText("Save GT XML File");
		m_menuItem_FileSave.setMnemonic('S');
		m_sl_menu_File.add( m_menuItem_FileSave );
		
		// save as (space)
		m_menuItem_FileSaveAs=new JMenuItem();
		m_menuItem_FileSaveAs.setText("SaveAs...");
		m_menuItem_FileSaveAs.setToolTipText("Save the current space to another file");
		m_menuItem_FileSaveAs.setMnemonic('A');
		m_sl_menu_File.add( m_menuItem_FileSaveAs );
		
		//	Scan image
		m_menuItem_FileScan = new JMenuItem();
		m_menuItem_FileScan.setText("Scan...");
		m_menuItem_FileScan.setToolTipText("Scan in an image");
		m_menuItem_FileScan.setMnemonic('c');
		m_sl_menu_File.add( m_menuItem_FileScan );
		
		//	Page Setup
		m_menuItem_FilePageSetup = new JMenuItem();
		m_menuItem_FilePageSetup.setText("Page Setup");
		m_menuItem_FilePageSetup.setToolTipText("Scan in an image");
		m_menuItem_FilePageSetup.setMnemonic('u');
		m_sl_menu_File.add( m_menuItem_FilePageSetup );
		
		// print (page)
		m_menuItem_FilePrint=new JMenuItem();
		m_menuItem_FilePrint.setText("Print...");
		m_menuItem_FilePrint.setToolTipText("Print the space");
		m_menuItem_FilePrint.setMnemonic('P');
		m_sl_menu_File.add( m_menuItem_FilePrint );

		// exit (application)
		m_menuItem_FileExit=new JMenuItem();
		m_menuItem_FileExit.setText("Exit");
		m_menuItem_FileExit.setToolTipText("Exits program - prompts for save if needed");
		m_menuItem_FileExit.setMnemonic('x');
		m_sl_menu_File.add( m_menuItem_FileExit );

		// add action listeners
		m_menu_FileListener = new ChainableActionListener(new GTL_MenuFileListener(m_controller));
		m_menuItem_FileClose.addActionListener( m_menu_FileListener );
		m_menuItem_FileRevert.addActionListener( m_menu_FileListener );
		m_menuItem_FileLoad.addActionListener( m_menu_FileListener );
		m_menuItem_FileCompare.addActionListener( m_menu_FileListener );
		m_menuItem_FileSave.addActionListener( m_menu_FileListener );
		m_menuItem_FileSaveAs.addActionListener( m_menu_FileListener );
		m_menuItem_FileScan.addActionListener( m_menu_FileListener );
		m_menuItem_FilePageSetup.addActionListener( m_menu_FileListener );
		m_menuItem_FilePrint.addActionListener( m_menu_FileListener );
		m_menuItem_FileExit.addActionListener( m_menu_FileListener );
		
		/*
		 * Edit menu
		 */
		m_sl_menu_Edit=new SList();
		// undo
		m_menuItem_EditUndo=new JMenuItem();
		m_menuItem_EditUndo.setText("Undo");
		m_menuItem_EditUndo.setToolTipText("Undo edit operations");
		m_menuItem_EditUndo.setMnemonic('Z');
		// Ctrl+Z triggers Undo from the keyboard even when the Edit menu is closed, but only while
		// the item is enabled.
		m_menuItem_EditUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.CTRL_MASK));
		// Undo and Redo start disabled; setEnabledAll later switches both together with the rest
		// of the editing controls.
		m_menuItem_EditUndo.setEnabled( false );
		m_sl_menu_Edit.add( m_menuItem_EditUndo );

		// redo
		m_menuItem_EditRedo=new JMenuItem();
		m_menuItem_EditRedo.setText("Redo");
		m_menuItem_EditRedo.setToolTipText("Redo edit operations");
		m_menuItem_EditRedo.setMnemonic('Y');
		m_menuItem_EditRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,InputEvent.CTRL_MASK));
		m_menuItem_EditRedo.setEnabled( false );
		m_sl_menu_Edit.add( m_menuItem_EditRedo );

		// seg mode
		m_menuItem_EditSegmentationMode=new JCheckBoxMenuItem();
		m_menuItem_EditSegmentationMode.setText("Segmentation mode");
		m_menuItem_EditSegmentationMode.setToolTipText("Labelling mode with lots of labels");
		// Starts disabled; setSegmentationModeEnabled(false) enables it, while passing true checks
		// it and disables it so it cannot be unchecked by hand.
		m_menuItem_EditSegmentationMode.setEnabled(false);
		m_sl_menu_Edit.add( m_menuItem_EditSegmentationMode );	

		// advance label automatically
		m_menuItem_EditAutomaticallyAdvanceLabel=new JCheckBoxMenuItem();
		m_menuItem_EditAutomaticallyAdvanceLabel.setText("Advance label automatically");
		m_menuItem_EditAutomaticallyAdvanceLabel.setToolTipText("Change to next label after every selection");
		m_menuItem_EditAutomaticallyAdvanceLabel.setEnabled(true);
		m_sl_menu_Edit.add( m_menuItem_EditAutomaticallyAdvanceLabel );	

		// Separators sit in the same list as the items; removeItemFromMenu skips them, because
		// JMenu.getItem returns null for non-item components.
		m_sl_menu_Edit.add(new JSeparator());
	
		// line and cc finder
		m_menuItem_EditHVLineFinder = new JMenuItem();
		m_menuItem_EditHVLineFinder.setText("Line And CC Auto Finder");
		m_menuItem_EditHVLineFinder.setToolTipText("Automatically finding Horizontal Veritcal Lines");
		m_menuItem_EditHVLineFinder.setEnabled( false );
		m_sl_menu_Edit.add( m_menuItem_EditHVLineFinder );

		// bootstrap
		m_menuItem_EditBootStrap=new JMenuItem();
		m_menuItem_EditBootStrap.setText("Bootstrap");
		m_menuItem_EditBootStrap.setToolTipText("Automatically label objects");
		m_menuItem_EditBootStrap.setEnabled( false );
		m_sl_menu_Edit.add( m_menuItem_EditBootStrap );
		
		m_sl_menu_Edit.add(new JSeparator());
	
    	// show edit info
		m_menuItem_EditInfo = new JMenuItem();
		m_menuItem_EditInfo.setText("View Edit / Metadata");
		m_menuItem_EditInfo.setToolTipText("View edit metadata");
		m_menuItem_EditInfo.setEnabled( false );
		m_sl_menu_Edit.add( m_menuItem_EditInfo );

		// A separate chain from the File one, so Edit actions go to GTL_MenuEditListener even when
		// the command text resembles a File command.
		m_menu_EditListener=new ChainableActionListener(new GTL_MenuEditListener(m_controller));
		m_menuItem_EditUndo.addActionListener(m_menu_EditListener);
		m_menuItem_EditRedo.addActionListener(m_menu_EditListener);
		m_menuItem_EditSegmentationMode.addActionListener(m_menu_EditListener);
    	m_menuItem_EditHVLineFinder.addActionListener(m_menu_EditListener);
    	m_menuItem_EditBootStrap.addActionListener(m_menu_EditListener);
       	m_menuItem_EditInfo.addActionListener(m_menu_EditListener);
	 		
		// listener to enable/disable the apply menuitem
		m_menu_apply_processing_enable_listener= new EditMenuApplyProcessingEnableListener(m_controller);

		/*
		 * Help menu 
		 */
		m_sl_menu_Help=new SList();
		// memory use
		m_menuItem_HelpMemory=new JMenuItem();
		m_menuItem_HelpMemory.setText("Memory");
		m_menuItem_HelpMemory.setToolTipText("About memory usage");
		m_menuItem_HelpMemory.setMnemonic('M');
		m_sl_menu_Help.add(m_menuItem_HelpMemory);
		
		// about me
		JMenuItem m_menuItem_HelpAbout=new JMenuItem();
		m_menuItem_HelpAbout.setText("About");
		m_menuItem_HelpAbout.setToolTipText( "About PDA GTLabeler Editor v0.2" );
		m_menuItem_HelpAbout.setMnemonic( 'A' );
		m_sl_menu_Help.add(m_menuItem_HelpAbout);
				
		// UI guide
		m_menuItem_HelpManual=new JMenuItem();
		m_menuItem_HelpManual.setText("UI Guide");
		m_menuItem_HelpManual.setToolTipText("GTLabeler UI Guide");
		m_menuItem_HelpManual.setMnemonic('U');
		m_sl_menu_Help.add(m_menuItem_HelpManual);

		m_menu_HelpListener=new ChainableActionListener(new GTL_MenuHelpListener(m_controller));
		m_menuItem_HelpMemory.addActionListener(m_menu_HelpListener);
	    m_menuItem_HelpAbout.addActionListener((m_menu_HelpListener));
	    m_menuItem_HelpManual.addActionListener((m_menu_HelpListener));

		// toolbar listener
		m_toolbar_listener = new GTL_ToolBarListener(p_interaction_window_container );

		// Open
		m_button_open = new JButton("Open");
	 	// Sends "Open" to the File chain, the same command as the Open menu item, so the button
	 	// and the menu item act alike.
	 	m_button_open.setActionCommand("Open");
		m_button_open.setEnabled( false );
		m_button_open.setBorder(BorderFactory.createBevelBorder(0));
		m_button_open.addActionListener(m_menu_FileListener);
		m_button_open.setToolTipText("Open image / ground truth file");

    	// Save
	 	m_button_save = new JButton( "Save" );
		m_button_save.setActionCommand("Save");
		m_button_save.setEnabled( false );
		m_button_save.setBorder(BorderFactory.createBevelBorder(0));
		m_button_save.addActionListener(m_menu_FileListener);		
		m_button_save.setToolTipText("Save ground truth file");

		// Fit
		m_button_fit = new JButton("Fit");
	 	// Uses the toolbar listener with "ZoomToFit", whereas Open and Save above go through the
	 	// File menu chain.
	 	m_button_fit.setActionCommand("ZoomToFit");
		m_button_fit.setEnabled( false );
		m_button_fit.setBorder(BorderFactory.createBevelBorder(0));
		m_button_fit.addActionListener(m_toolbar_listener);
		m_button_fit.setToolTipText("Zoom such that everything is visible");
		
		//Add the Zoom button to the toolbar.
		m_button_zoom = new JButton("Zoom");
		m_button_zoom.setBorder(BorderFactory.createBevelBorder(0));
		m_button_zoom.setEnabled ( false );
		m_button_zoom.setActionCommand("ZoomRegion");
		m_button_zoom.addActionListener(m_toolbar_listener);
		m_button_zoom.setToolTipText("Click Zoom, then drag a region to zoom in to");
		
		// Zoom factors offered in the combo, from largest to smallest.
		String str_zoomValues[] = { "4.0", "3.0", "2.0", "1.0", "0.5", "0.25" };  //zoom values
		
		//Add the zoom value combobox to the toolbar.
        m_box_zoom = new JComboBox(str_zoomValues);
        m_box_zoom.setEnabled( false );
		m_box_zoom.setEditable( true );
        // Index 3 picks "1.0" as the starting zoom; selecting before the listener is added below
        // means this first selection fires no event to the toolbar listener.
        m_box_zoom.setSelectedIndex(3);
		m_box_zoom.setActionCommand("ZoomValue");
		m_box_zoom.setToolTipText("Zoom in by a specified amount");
        m_box_zoom.addActionListener(m_toolbar_listener); 
		// Caps the combo at 70 pixels wide so the toolbar's box layout does not stretch it across
		// the free space.
		m_box_zoom.setMaximumSize(new Dimension( 70,50 ));
		m_box_zoom.setPreferredSize(new Dimension( 70,20 ));

		//Add the Undo button to the toolbar.
	   	m_button_undo = new JButton("Undo");
	   	m_button_undo.setBorder(BorderFactory.createBevelBorder(0));
	   	m_button_undo.setEnabled( false );
	   	// The toolbar Undo goes to the toolbar listener as "Undo", while the Edit-menu Undo goes
	   	// to the Edit chain, so the two are handled by different listeners.
	   	m_button_undo.setActionCommand("Undo");
	   	m_button_undo.addActionListener(m_toolbar_listener);
	  	m_button_undo.setToolTipText("Undo previous action");

		//Add mode for user to know.
		m_button_state = new JButton("Initial Mode");
		m_button_state.setBorder(BorderFactory.createBevelBorder(0));
		m_button_state.setEnabled( false );
		m_button_state.setActionCommand("ChangeState");
		m_button_state.addActionListener(m_toolbar_listener);
		m_button_state.setToolTipText("Click to change mode");
		
		//Add tentative mode indicator for user to know.
		m_button_tentative = new JButton( " " );
		m_button_tentative.setBorder(BorderFactory.createBevelBorder(0));
		m_button_tentative.setEnabled(false);
		m_button_tentative.setVisible(false);
		m_button_tentative.setBorderPainted(true);
		m_button_tentative.setToolTipText("Indicate tentative mode and color");
		
	    //Add the Unassigned button to the toolbar.
	   	m_button_unassigned = new JButton("Find Unassigned");
	   	m_button_unassigned.setBorder(BorderFactory.createBevelBorder(0));
	   	m_button_unassigned.setEnabled( false );
		m_button_unassigned.setBorderPainted(true);
	   	m_button_unassigned.setActionCommand("FindUnassigned");
	   	m_button_unassigned.addActionListener(m_toolbar_listener);
	  	m_button_unassigned.setToolTipText("Find unassgiend pixels");

		//Add the Delete button to the toolbar.
	   	m_button_delete = new JButton("Delete Selection");
	   	m_button_delete.setBorder(BorderFactory.createBevelBorder(0));
	   	m_button_delete.setEnabled( false );
	   	m_button_delete.setActionCommand("Delete");
	   	m_button_delete.addActionListener(m_toolbar_listener);
	  	m_button_delete.setToolTipText("Delete Selected Objects");

		//Add the Previous Label button to the toolbar.
		m_button_previous = new JButton("Previous Label");
		m_button_previous.setBorder(BorderFactory.createBevelBorder(0));
		m_button_previous.setEnabled ( false );
		m_button_previous.setVisible( false );
		m_button_previous.setActionCommand("PreviousLabel");
		m_button_previous.addActionListener(m_toolbar_listener);
		m_button_previous.setToolTipText("Select previous label as current label");
					
		//Add the Next Label button to the toolbar.
		m_button_next = new JButton("Next Label");
		m_button_next.setBorder(BorderFactory.createBevelBorder(0));
		m_button_next.setEnabled ( false );
		m_button_next.setVisible( false );
		m_button_next.setActionCommand("NextLabel");
		m_button_next.addActionListener(m_toolbar_listener);
		m_button_next.setToolTipText("Select next label as current label");
					
		// add eyedropper button
		m_button_eyedropper=new JButton("Eyedropper");
		m_button_eyedropper.setBorder( BorderFactory.createBevelBorder( 0 ) );
	   	m_button_eyedropper.setEnabled( false );
	   	m_button_eyedropper.setActionCommand("Eyedropper");
		m_button_eyedropper.addActionListener( m_toolbar_listener );
		m_button_eyedropper.setToolTipText("Select label by clicking on labeled pixel");
		
    
    // disable everything
		setEnabledAll( false );		
    // Runs last, after all controls exist and are disabled, so the controller starts with the full
    // set of fields filled in.
    m_controller.initialize();        
    }

	/**
	 * Edit the look and feel of the interaction window.
	 * @param p_interaction_window_container - contains the interaction window
	 * @param p_customizable_menu_bar
	 * @param p_tool_bar
	 */
	@Override
	public void engage( InteractionPane p_interaction_window_container,
                      CustomizableIWMenuBar p_customizable_menu_bar,
                      JToolBar p_tool_bar )
	{
		// set window size for specific architectures
		String os_name = System.getProperty("os.name");

		if ( os_name.startsWith("Mac"))
		{
			IInteractionWindow iw ;
			iw = p_interaction_window_container.getInteractionWindow();
			// Only the window size changes on Mac; other systems keep whatever size the window
			// already has.
			iw.setSize( new Dimension( m_sfi_mac_iw_width, m_sfi_mac_iw_height ) );
		}
		
    // Add our menu item(s) to the menubar.
		m_menuBar = p_customizable_menu_bar;
    p_customizable_menu_bar.addMenu( "File", 'F', m_sl_menu_File );
    p_customizable_menu_bar.addMenu( "Edit", 'E', m_sl_menu_Edit );
    p_customizable_menu_bar.addMenu( "Help", 'H', m_sl_menu_Help );

		// remove these menuitems     	
		removeItemFromMenu("Edit","Display Size");
		removeItemFromMenu("File","New Window");
		removeItemFromMenu("File","New");
		removeItemFromMenu("File","Revert");
		removeItemFromMenu("File","Save As Web Page");
    removeItemFromMenu("File","Scan...");
    removeItemFromMenu("File","Page Setup");

  	// these are disabled and we do not have an JITextComponent selected	
  	removeItemFromMenu("Edit", "Copy") ;					
  	removeItemFromMenu("Edit", "Paste") ;					
  	removeItemFromMenu("Edit", "Cut") ;					
  	
		ChainableMenuListener edit_menu_listener =m_menuBar.getEditMenuListener();
	        
		// prepend the menu listener to enable/disable the apply region option
		edit_menu_listener.prependBeforeListener(m_menu_apply_processing_enable_listener);
			
    // Build the toolbar
    int strut_width=3;
    // Buttons are added left to right with a 3-pixel horizontal strut after each one; the
    // tentative indicator is last and has no strut after it.
    p_tool_bar.setMargin(new Insets(2,2,2,2));
    p_tool_bar.add( m_button_open );
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );
    p_tool_bar.add( m_button_save );
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );
    p_tool_bar.add( m_button_fit );
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );
    p_tool_bar.add( m_button_zoom );
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );
    p_tool_bar.add( m_box_zoom );
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );
    p_tool_bar.add(  m_button_undo);
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );  
    p_tool_bar.add(  m_button_unassigned);
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );  
    p_tool_bar.add(  m_button_state);
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );  
    p_tool_bar.add(  m_button_previous);
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );   
    p_tool_bar.add(  m_button_next);
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );   
    p_tool_bar.add(  m_button_eyedropper);
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );   
    p_tool_bar.add(  m_button_delete);
    p_tool_bar.add( Box.createHorizontalStrut(strut_width) );    
	p_tool_bar.add(  m_button_tentative);
    // Needed so the toolbar lays out the newly added components right away.
    p_tool_bar.revalidate();
  }

	
	/**
	 * Undo any changes to the look and feel of the interaction window.
	 * @param p_interaction_window_container - contains the interaction window
	 * @param p_customizable_menu_bar
	 * @param p_tool_bar
	 */
	@Override
	public void disEngage( InteractionPane p_interaction_window_container,
                         CustomizableIWMenuBar p_customizable_menu_bar,
                         JToolBar p_tool_bar )
  {
		// remove the new menus
		p_customizable_menu_bar.removeMenu( "File", m_sl_menu_File );
		p_customizable_menu_bar.removeMenu( "Edit", m_sl_menu_Edit );
		p_customizable_menu_bar.removeMenu( "Help", m_sl_menu_Help );
		
		// Uses the menu bar stored by engage rather than the parameter, so it must be the bar the
		// listener was prepended to.
		ChainableMenuListener edit_menu_listener = m_menuBar.getEditMenuListener();
		
		// remove the listener to enable/disable the apply menuitem
		edit_menu_listener.removeBeforeListener(m_menu_apply_processing_enable_listener);

		// remove toolbar items
		p_tool_bar.removeAll();
    p_tool_bar.revalidate();
	}

	/**
	 * Looks up the named menu on the stored menu bar and walks its components from the first,
	 * logging each item's text through DebugOutput.
	 */
	public void removeItemFromMenu(String str_menu, String str_menuItem_name) 
	{
		JMenu fileMenu = m_menuBar.getNamedMenu(str_menu);
		JMenuItem menuItem;
		
		int nitems = fileMenu.getMenuComponentCount();
		for(int i=0; i < nitems; i++) {
				// JMenu.getItem returns null for separators and other non-item components, and the
				// instanceof test skips them.
				Component comp = fileMenu.getItem(i);
				if(comp instanceof JMenuItem){
					menuItem = (JMenuItem)comp;
					DebugOutput.println(" menu text: " + menuItem.getText());
					if(menuItem.getText() == str_menuItem_name){
						DebugOutput.println(" removing " + menuItem.getText());
						// Returns right after removing, so the loop never reads indexes that
						// shifted; only the first match is removed, and a name that is not found
						// changes nothing.
						fileMenu.remove(menuItem);
						return;
					}
			}
		}
	} 

    
  /**
	 * Get the GTL controller
	 */
	public GTL_Controller getController()
	{
		return m_controller;
	}
	
	public JButton getStateButton()
	{
	    return m_button_state;
	}
	
	public JButton getTentativeButton()
	{
		return m_button_tentative;
	}

	public GTL_ToolBarListener getToolBarListener() 
	{
		return m_toolbar_listener;
	}
	
	/**
	 * Returns what getDefaultListener yields from the File chain, not the ChainableActionListener
	 * itself that is attached to the File items and the Open and Save buttons.
	 */
	public ActionListener getMenuFileListener()
	{
		return m_menu_FileListener.getDefaultListener();
	}
	
    /**
     * Switches the controls that need loaded content as one group; segmentation mode, Revert, Exit
     * in desktop windows, and the tentative button are left alone.
     */
    public void setEnabledAll(boolean value)
    {
      	// An applet-style window always gets Save, Save As, Open and Exit turned off, whatever
      	// value is passed.
      	if ( m_controller.getInteractionPane().getInteractionWindow() instanceof IWAppletCustom )
      	{
        	m_menuItem_FileSave.setEnabled(false); 
        	m_menuItem_FileSaveAs.setEnabled(false); 
        	m_button_save.setEnabled( false );
	   	m_menuItem_FileCompare.setEnabled(false);
	   	m_button_open.setEnabled(false);
        m_menuItem_FileLoad.setEnabled(false);
        m_menuItem_FileExit.setEnabled(false);
      } else {
        	m_menuItem_FileSave.setEnabled(value); 
        	m_menuItem_FileSaveAs.setEnabled(value); 
        	m_menuItem_FileScan.setEnabled(value); 
        	m_button_save.setEnabled( value );
	    	// In a desktop window, Open stays usable even when value is false, so a file can still
	    	// be loaded while everything else is disabled.
	    	m_button_open.setEnabled(true);
      }

        // Applies to both window kinds, after the branch above.
        m_menuItem_FileCompare.setEnabled(value);
        m_menuItem_FilePageSetup.setEnabled(value); 
        m_menuItem_FilePrint.setEnabled(value); 
        m_menuItem_EditHVLineFinder.setEnabled(value);
         m_menuItem_EditBootStrap.setEnabled(value);
		  m_menuItem_FileClose.setEnabled(value); 
	   	m_menuItem_EditUndo.setEnabled(value);
	    	m_menuItem_EditRedo.setEnabled(value);
	    	m_menuItem_EditInfo.setEnabled( value );
			m_menuItem_EditAutomaticallyAdvanceLabel.setEnabled(value);
         m_box_zoom.setEnabled( value ); 	
    	   m_button_undo.setEnabled(value);
    	   m_button_zoom.setEnabled(value);
    	   m_button_state.setEnabled(value);
			m_button_previous.setEnabled(value);
			m_button_next.setEnabled(value);
			m_button_eyedropper.setEnabled(value);
	  	m_button_fit.setEnabled(value);
    	   m_button_unassigned.setEnabled(value);
    }
    
    /**
     * true checks segmentation mode and disables its item, checks advance-label and shows Previous
     * and Next; false reverses all four and hides the two buttons.
     */
    public void setSegmentationModeEnabled(boolean value)
    {
        m_menuItem_EditSegmentationMode.setSelected(value);			
        m_menuItem_EditSegmentationMode.setEnabled( !value );			
 	   	m_menuItem_EditAutomaticallyAdvanceLabel.setSelected(value);
		m_button_next.setVisible(value);
		m_button_previous.setVisible(value);
   }
  }
