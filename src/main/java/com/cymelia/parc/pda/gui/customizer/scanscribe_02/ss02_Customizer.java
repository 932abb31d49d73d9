/*
 * Builds the ScanScribe window's menus, toolbar widgets and display-panel input listeners, then
 * attaches them to a host window and detaches them again. The constructor creates an
 * ss02_Controller first. It then fills one SList per menu with items, separators and submenus, and
 * wires each menu's items to a single shared ChainableActionListener that wraps a per-menu handler
 * built around that controller. It ends by copying the starting font settings into the controller
 * and calling its initialize. engage hands the lists to the CustomizableIWMenuBar, registers edit
 * items for selection- and clipboard-driven enabling, prepends listeners on the display panel and
 * edit menu, and fills the toolbar; disEngage removes those same registrations. engage must run
 * before disEngage and before the Window-menu and lookup helpers, because all of them read
 * m_menuBar, which only engage sets.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainableMenuListener;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Customizer configures the PDA Scan Scribe application.
 * 
 * The customizer is used only to configure the interactive window:
 * its menus, toolbar and display panel listeners.
 */
public class ss02_Customizer implements ICustomize {
	//Mac size -- set this explicitly, not from screen size
	public static final int m_sfi_mac_iw_width = 600;
	/**
	 * Fixed window size used by engage when the os.name property starts with "Mac": 600 wide by
	 * 400 high, applied through the pane's interaction window rather than computed from the
	 * screen.
	 */
	public static final int m_sfi_mac_iw_height = 400;

	//use same listener on menuitems, and easily change behavior
	private ChainableActionListener m_menu_FileListener;
	/**
	 * Each menu gets one wrapper instance shared by all of its items. The wrapped handler
	 * therefore has to tell items apart by their action command, which for items without
	 * setActionCommand is the item's label text.
	 */
	private ChainableActionListener m_menu_EditListener;
	private ChainableActionListener m_menu_OptionsListener;
	private ChainableActionListener m_menu_WindowListener;
	private ChainableActionListener m_menu_HelpListener;

	/**
	 * Ordered File menu contents: engage passes this exact list to addMenu and disEngage passes it
	 * to removeMenu, so the same instance must live between the two calls.
	 */
	private SList m_sl_menu_File;
	private JMenuItem m_menuItem_FileNew;
	private JMenuItem m_menuItem_FileClose;
	private JMenuItem m_menuItem_FileRevert;
	private JMenuItem m_menuItem_FileLoad;
	private JMenuItem m_menuItem_FileSave;
	private JMenuItem m_menuItem_FileSaveAs;
	private JMenuItem m_menuItem_FileSaveAsWebPage;
	private JMenuItem m_menuItem_FileScan;
	private JMenuItem m_menuItem_FilePageSetup;
	private JMenuItem m_menuItem_FilePrint;
	private JMenuItem m_menuItem_FileExit;

	/**
	 * Edit menu contents mix plain items, check items, JSeparator dividers and two JMenu submenus,
	 * in the order they should appear.
	 */
	private SList m_sl_menu_Edit;
	private JMenuItem m_menuItem_EditSelectAll;
	/**
	 * The public and protected Edit items can be reached from outside the constructor, so their
	 * enabled and checked state can be changed after construction.
	 */
	public JMenuItem m_menuItem_EditSelectAnchored;
	public JMenuItem m_menuItem_EditRestoreUnprocessedImage;
	public JMenuItem m_menuItem_EditApplyImageProcessing;
	protected JCheckBoxMenuItem m_menuItem_EditEnhanceTextGraphicsContrast;
	public JMenuItem m_menuItem_EditSharpenBlurCommand;
	public JMenuItem m_menuItem_EditKeystoneUnwarp;
	private JMenuItem m_menuItem_EditConnectedFigures;
	private JMenuItem m_menuItem_EditStructureSelected;
	private JMenuItem m_menuItem_EditStructureExperimental;
	private JMenuItem m_menuItem_EditRSGroup;
	private JMenuItem m_menuItem_EditRSIndividual;
	public JMenuItem m_menuItem_EditUndo;
	public JMenuItem m_menuItem_EditRedo;
	private JMenuItem m_menuItem_EditCut;
	private JMenuItem m_menuItem_EditCopy;
	private JMenuItem m_menuItem_EditPaste;
	private JMenuItem m_menuItem_EditDuplicate;
	private JMenuItem m_menuItem_EditMerge;

	/**
	 * Options menu contents; the list starts with a separator before the drag-select radio items.
	 */
	private SList m_sl_menu_Options;
	/**
	 * Groups the three drag-select radio items so that selecting one deselects the others;
	 * Rectangle/Path starts selected.
	 */
	protected ButtonGroup m_menuGroup_OptionsDragSelect;
    protected JMenuItem m_menuItem_OptionsDragSelectRectanglePath;
    protected JMenuItem m_menuItem_OptionsDragSelectRectangleOnly;
    protected JMenuItem m_menuItem_OptionsDragSelectPathOnly;
    protected JMenuItem m_menuItem_OptionsBasicAutoGroup;
    protected JMenuItem m_menuItem_OptionsBasicAutoUngroup;
    protected JMenuItem m_menuItem_OptionsAdvancedAutoGroup;
    protected JMenuItem m_menuItem_OptionsImmediateRotateScale;
	protected JMenuItem m_menuItem_OptionsAutoFontSize;
    protected JMenuItem m_menuItem_OptionsMaskOnLoad;
    protected JMenuItem m_menuItem_OptionsStructureOnLoad;
    protected JMenuItem m_menuItem_OptionsTabletPCPen;
    protected JCheckBoxMenuItem m_menuItem_OptionsRuler;
    protected JCheckBoxMenuItem m_menuItem_OptionsStandardImageLoad;
	protected JCheckBoxMenuItem m_menuItem_OptionsEnhanceTextGraphicsContrast;
	protected JCheckBoxMenuItem m_menuItem_OptionsPhotographicImageLoad;

	/**
	 * Holds only the fixed Window items built in the constructor. Buffer items created later by
	 * addNewWindowMenuItem go straight into the live JMenu and never into this list.
	 */
	public SList m_sl_menu_Window;
	public JMenuItem m_menuItem_WindowDeleteCurrentWindow;
	/**
	 * Check item whose label is the controller's default initial buffer name, so the Window
	 * helpers can find it by that text like any other buffer item.
	 */
	public JCheckBoxMenuItem m_menuItem_WindowDefaultInitialBufferName;

	/**
	 * Help menu contents; the About item is held only in a constructor local, so no field refers
	 * to it.
	 */
	private SList m_sl_menu_Help;
	private JMenuItem m_menuItem_HelpMemory;
	private JMenuItem m_menuItem_HelpUse;
	private JMenuItem m_menuItem_HelpVideo;
	private JMenuItem m_menuItem_HelpManual;

	/**
	 * Editable zoom factor box; a typed or chosen value reaches the toolbar listener with action
	 * command "ZoomValue".
	 */
	public JComboBox m_box_zoom;
	private JButton m_button_clear;
	private JButton m_button_repaint;
	private JButton m_button_draw;
	private JButton m_button_text;
	public JButton m_button_zoom;
	private JButton m_button_fit;
	/**
	 * A label of spaces, used in the toolbar only to push the font boxes away from the zoom
	 * controls.
	 */
	private JLabel m_label_blank;

	public JComboBox m_box_toolbar_Font_family;
	public JComboBox m_box_toolbar_Font_size;
	public JComboBox m_box_toolbar_Font_color;
	/**
	 * Red and green mode buttons built by the constructor; engage does not place them on the
	 * toolbar, and they are public so other code can show or hide them.
	 */
	public JButton m_button_toolbar_enterText;
	public JButton m_button_toolbar_exitFreeformDraw;
	public JButton m_button_toolbar_exitPolygonSelection;
	public JButton m_button_toolbar_abandonKeystoneCorrection;
	public JButton m_button_toolbar_performKeystoneCorrection;

/**
 * Created first in the constructor and passed to every menu handler and display-panel listener, so
 * all user input funnels into this one object.
 */
private ss02_Controller m_controller;
/**
 * Built in the constructor, prepended to the display panel's chained listeners by engage and
 * removed again by disEngage.
 */
private ss02_DisplayPanelMouseListener m_mouseListener;
private ss02_DisplayPanelMouseMotionListener m_mouseMotionListener;
private ss02_DisplayPanelKeyListener m_keyListener;

//add listeners -- one for each menu, then one switch inside
//this delegates to controller
//we need to declare this variable so that it can be selectively
//removed from edit menu
public EditMenuApplyProcessingEnableListener m_menu_apply_processing_enable_listener;
/**
 * Set only in engage. disEngage and the Window-menu and lookup helpers dereference it, so calling
 * any of them before engage fails.
 */
public CustomizableIWMenuBar m_menuBar;

/**
 * Options-menu background-sensitivity submenu. Its check items are labeled with the values 0 to 80
 * and all share the action command "setBackgroundSensitivity".
 */
public JMenu m_options_sensitivity_submenu; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_0_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_2_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_4_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_7_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_10_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_15_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_20_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_30_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_40_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_80_menuitem; 
public JCheckBoxMenuItem m_osubmenu_sensitivity_custom_menuitem;

/**
 * Edit-menu copy of the sensitivity submenu with the same labels and command. It starts disabled,
 * unlike the Options copy.
 */
public JMenu m_edit_sensitivity_submenu; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_0_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_2_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_4_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_7_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_10_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_15_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_20_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_30_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_40_menuitem; 
public JCheckBoxMenuItem m_esubmenu_sensitivity_80_menuitem;
public JCheckBoxMenuItem m_esubmenu_sensitivity_custom_menuitem;

/**
 * Eleven-step sharpen/blur submenu, ordered from "Max Blur" through -4..-1, a neutral item and
 * 1..4 to "Max Sharpen". Every item carries the command "sharpenBlurAmount", so only the source
 * item or its label distinguishes the amount.
 */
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

//constructor -- populate menu lists and create listeners for interaction pane
public ss02_Customizer
(InteractionPane i_interaction_pane) {
	// Builds every menu, toolbar widget and display listener for one interaction pane without
	// attaching any of them; attaching happens in engage. The controller is created right after
	// the title prefix, before any item, because the handlers, the immediate-rotate checkbox and
	// the window buffer label all read from it.
	i_interaction_pane.setTitlePrefix("PARC ScanScribe     ");

	//add controller as call back
	m_controller = new ss02_Controller(i_interaction_pane,this);

	//setup file menu
	m_sl_menu_File = new SList();

	// File items follow one pattern: label, tooltip, mnemonic, then append to the list. List
	// order, not field order, sets menu order: New, Open, Close, Revert, Save, SaveAs..., Save As
	// Web Page, Scan..., Page Setup, Print..., Exit.
	m_menuItem_FileNew = new JMenuItem();
	m_menuItem_FileNew.setText("New");
	m_menuItem_FileNew.setToolTipText("Create a new space");
	m_menuItem_FileNew.setMnemonic('N');
	m_sl_menu_File.add(m_menuItem_FileNew);

	// The Load field is labeled "Open". With no explicit action command, the File handler sees
	// "Open" as this item's command.
	m_menuItem_FileLoad = new JMenuItem();
	m_menuItem_FileLoad.setText("Open");
	m_menuItem_FileLoad.setToolTipText("Load a space from a file");
	m_menuItem_FileLoad.setMnemonic('O');
	m_sl_menu_File.add(m_menuItem_FileLoad);

	m_menuItem_FileClose = new JMenuItem();
	  m_menuItem_FileClose.setText("Close");
	  m_menuItem_FileClose.setToolTipText("Close this window buffer");
	  m_menuItem_FileClose.setMnemonic('C');
	  m_sl_menu_File.add( m_menuItem_FileClose );

	  m_menuItem_FileRevert = new JMenuItem();
	  m_menuItem_FileRevert.setText("Revert");
	  m_menuItem_FileRevert.setToolTipText("Revert to saved version of this buffer");
	  m_menuItem_FileRevert.setMnemonic('R');
	  m_sl_menu_File.add( m_menuItem_FileRevert );

	m_menuItem_FileSave = new JMenuItem();
	m_menuItem_FileSave.setText("Save");
	m_menuItem_FileSave.setToolTipText("Save the current space");
	m_menuItem_FileSave.setMnemonic('S');
	m_sl_menu_File.add(m_menuItem_FileSave);

	m_menuItem_FileSaveAs = new JMenuItem();
	m_menuItem_FileSaveAs.setText("SaveAs...");
	m_menuItem_FileSaveAs.setToolTipText("Save the current space to another file");
	  m_menuItem_FileSaveAs.setMnemonic('A');
	m_sl_menu_File.add(m_menuItem_FileSaveAs);

	  // This item gets no mnemonic, unlike its neighbours.
	  m_menuItem_FileSaveAsWebPage= new JMenuItem();
	  m_menuItem_FileSaveAsWebPage.setText("Save As Web Page");
	  m_menuItem_FileSaveAsWebPage.setToolTipText("Save the current space to a folder as index.html plus images");
	  m_sl_menu_File.add(m_menuItem_FileSaveAsWebPage);

	m_menuItem_FileScan = new JMenuItem();
	m_menuItem_FileScan.setText("Scan...");
	  m_menuItem_FileScan.setToolTipText("Scan in an image");
	  m_menuItem_FileScan.setMnemonic('c');
	m_sl_menu_File.add(m_menuItem_FileScan);


	  m_menuItem_FilePageSetup = new JMenuItem();
	  m_menuItem_FilePageSetup.setText("Page Setup");
	  m_menuItem_FilePageSetup.setToolTipText("Scan in an image");
	  m_menuItem_FilePageSetup.setMnemonic('u');
	  m_sl_menu_File.add(m_menuItem_FilePageSetup);

	m_menuItem_FilePrint = new JMenuItem();
	m_menuItem_FilePrint.setText("Print...");
	m_menuItem_FilePrint.setToolTipText("Print the space");
	m_menuItem_FilePrint.setMnemonic('P');
	m_sl_menu_File.add(m_menuItem_FilePrint);

	m_menuItem_FileExit = new JMenuItem();
	m_menuItem_FileExit.setText("Exit");
	m_menuItem_FileExit.setToolTipText("Exits program - prompts for save if needed");
	m_menuItem_FileExit.setMnemonic('x');
	m_sl_menu_File.add(m_menuItem_FileExit);

	m_menu_FileListener =
	new ChainableActionListener(new ss02_MenuFileListener(m_controller));
	//add listeners to file menu items
	m_menuItem_FileNew.addActionListener(m_menu_FileListener);
	  // Registration runs only after every File item exists, since the shared File listener is
	  // created just above. Attach order has no effect on menu position, which comes from the
	  // list.
	  m_menuItem_FileClose.addActionListener( m_menu_FileListener  );
	  m_menuItem_FileRevert.addActionListener( m_menu_FileListener  );
	m_menuItem_FileLoad.addActionListener(m_menu_FileListener);
	m_menuItem_FileSave.addActionListener(m_menu_FileListener);
	m_menuItem_FileSaveAs.addActionListener(m_menu_FileListener);
	  m_menuItem_FileSaveAsWebPage.addActionListener(m_menu_FileListener);
	m_menuItem_FileScan.addActionListener(m_menu_FileListener);
	  m_menuItem_FilePageSetup.addActionListener( m_menu_FileListener  );
	m_menuItem_FilePrint.addActionListener(m_menu_FileListener);
	m_menuItem_FileExit.addActionListener(m_menu_FileListener);

	//setup edit menu
	m_sl_menu_Edit = new SList();

	// The rotate/scale items start disabled. engage registers them with
	// addIndicateSelectionsExistItem so the menu bar can enable them when a selection exists.
	m_menuItem_EditRSGroup = new JMenuItem();
	m_menuItem_EditRSGroup.setText("Rotate/Scale Group");
	m_menuItem_EditRSGroup.setToolTipText("Rotate/Scale/Stretch all selection items as a group");
	m_menuItem_EditRSGroup.setMnemonic('G');
	// Ctrl+G fires this item even while the menu is closed, since a Swing accelerator works on the
	// window's key bindings.
	m_menuItem_EditRSGroup.setAccelerator(
	KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
	m_menuItem_EditRSGroup.setEnabled(false);
	m_sl_menu_Edit.add(m_menuItem_EditRSGroup);

	m_menuItem_EditRSIndividual = new JMenuItem();
	m_menuItem_EditRSIndividual.setText ("Rotate/Scale Individual");
	m_menuItem_EditRSIndividual.setToolTipText("Rotate/Scale/Stretch the selected items individually");
	m_menuItem_EditRSIndividual.setMnemonic('I');
	m_menuItem_EditRSIndividual.setAccelerator(
	KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
	//key accelerator I, since G is used by Rotate/Scale Group
	m_menuItem_EditRSIndividual.setEnabled(false);
	m_sl_menu_Edit.add(m_menuItem_EditRSIndividual);

	// Separators are appended like items and split the Edit menu into visual groups; they are not
	// JMenuItems, which matters to the lookup helpers further down.
	m_sl_menu_Edit.add(new JSeparator());

	m_menuItem_EditUndo = new JMenuItem();
	m_menuItem_EditUndo.setText("Undo");
	m_menuItem_EditUndo.setToolTipText("Undo edit operations");
	m_menuItem_EditUndo.setMnemonic('Z');
	m_menuItem_EditUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
	// Undo and Redo start disabled and are public, so code holding the customizer can turn them on
	// once there is history.
	m_menuItem_EditUndo.setEnabled(false);
	m_sl_menu_Edit.add(m_menuItem_EditUndo);

	m_menuItem_EditRedo = new JMenuItem();
	m_menuItem_EditRedo.setText("Redo");
	m_menuItem_EditRedo.setToolTipText("Redo edit operations");
	m_menuItem_EditRedo.setMnemonic('Y');
	m_menuItem_EditRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
	m_menuItem_EditRedo.setEnabled(false);
	m_sl_menu_Edit.add(m_menuItem_EditRedo);

	m_menuItem_EditSelectAll = new JMenuItem();
	m_menuItem_EditSelectAll.setText ("Select All");
	m_menuItem_EditSelectAll.setToolTipText("Select all image objects");
	// Select All is the one selection-related item that starts enabled and is not registered for
	// selection-driven enabling in engage.
	m_menuItem_EditSelectAll.setEnabled(true); //always enabled
	m_menuItem_EditSelectAll.setMnemonic('A');
	m_menuItem_EditSelectAll.setAccelerator(
		KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
	m_sl_menu_Edit.add(m_menuItem_EditSelectAll);

	m_menuItem_EditSelectAnchored = new JMenuItem();
	m_menuItem_EditSelectAnchored.setText("Select Anchored Image Objects");
	m_menuItem_EditSelectAnchored.setToolTipText(
		"Select anchored image objects (e.g. background); make them selectable by clicking");
	// Starts disabled and is not among the items engage registers, so only code that reaches the
	// public field changes its state.
	m_menuItem_EditSelectAnchored.setEnabled(false);
	m_menuItem_EditSelectAnchored.setMnemonic('B');
	m_sl_menu_Edit.add(m_menuItem_EditSelectAnchored);

	m_sl_menu_Edit.add(new JSeparator());

	m_menuItem_EditCut = new JMenuItem();
	m_menuItem_EditCut.setText("Cut");
	m_menuItem_EditCut.setToolTipText("Cut selected items to the clipboard");
	m_menuItem_EditCut.setMnemonic('X');
	m_menuItem_EditCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
	// The starting state comes from the static InteractionPane.getCutBuffer(), so a clip buffer
	// left by another pane enables Cut here at construction time. After engage, the selection
	// registration takes over.
	m_menuItem_EditCut.setEnabled(InteractionPane.getCutBuffer() != null);
	m_sl_menu_Edit.add(m_menuItem_EditCut);

	m_menuItem_EditCopy = new JMenuItem();
	m_menuItem_EditCopy.setText("Copy");
	m_menuItem_EditCopy.setToolTipText("Place copies of selected items on the clipboard ");
	m_menuItem_EditCopy.setMnemonic('C');
	m_menuItem_EditCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
	// Same starting test as Cut; after engage, Copy is driven by selection state too.
	m_menuItem_EditCopy.setEnabled(InteractionPane.getCutBuffer() != null);
	m_sl_menu_Edit.add(m_menuItem_EditCopy);

	m_menuItem_EditPaste = new JMenuItem();
	m_menuItem_EditPaste.setText("Paste");
	m_menuItem_EditPaste.setToolTipText("Paste in items from the clipboard");
	m_menuItem_EditPaste.setMnemonic('V');
	m_menuItem_EditPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
	// Paste uses the same starting test. engage registers it with
	// addIndicateClipBufferHasContentItem instead of the selection list, because pasting depends
	// on the clip buffer rather than on a selection.
	m_menuItem_EditPaste.setEnabled(InteractionPane.getCutBuffer() != null);
	m_sl_menu_Edit.add(m_menuItem_EditPaste);

	m_menuItem_EditDuplicate = new JMenuItem();
	m_menuItem_EditDuplicate.setText ("Duplicate");
	m_menuItem_EditDuplicate.setToolTipText("Duplicate the currently selected item(s)");
	m_menuItem_EditDuplicate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));
	m_menuItem_EditDuplicate.setMnemonic('D');
	// No setEnabled call, so Duplicate starts enabled (the Swing default) until the selection
	// registration in engage adjusts it.
	m_sl_menu_Edit.add(m_menuItem_EditDuplicate);

	m_sl_menu_Edit.add(new JSeparator());

	m_menuItem_EditMerge = new JMenuItem();
	m_menuItem_EditMerge.setText ("Merge");
	m_menuItem_EditMerge.setToolTipText("Merge the currently selected item(s)");
	m_menuItem_EditMerge.setMnemonic('M');
	// Merge has no accelerator and starts enabled until engage's selection registration controls
	// it.
	m_sl_menu_Edit.add(m_menuItem_EditMerge);

	//
	//Separate image processing and restore image with manual buttons
	//
	m_sl_menu_Edit.add(new JSeparator());

	// Restore and Apply both start disabled. Apply is meant to be re-enabled by
	// m_menu_apply_processing_enable_listener, which engage places ahead of the edit-menu
	// listener.
	m_menuItem_EditRestoreUnprocessedImage = new JMenuItem();
	m_menuItem_EditRestoreUnprocessedImage.setText("Restore Unprocessed Image");
	m_menuItem_EditRestoreUnprocessedImage.setToolTipText(
		"Restore unprocessed image without Foreground/Transparent Background separation");
	m_menuItem_EditRestoreUnprocessedImage.setEnabled(false);
	m_sl_menu_Edit.add(m_menuItem_EditRestoreUnprocessedImage);

	m_menuItem_EditApplyImageProcessing = new JMenuItem();
	//
	//Separate image processing from restore by selectively disabling Image Processing menu
	//
	m_menuItem_EditApplyImageProcessing.setText("Apply FG/BG Color Image Processing");
	m_menuItem_EditApplyImageProcessing.setToolTipText(
		"Apply image processing to normalize colors and set background transparent");
	// Disabled at construction; its state when the Edit menu opens depends on the enable listener
	// installed in engage.
	m_menuItem_EditApplyImageProcessing.setEnabled(false);
	m_sl_menu_Edit.add(m_menuItem_EditApplyImageProcessing);

	// submenu to control background removal sensitivity
	m_edit_sensitivity_submenu = new JMenu("  -Background Sensitivity:    10");

	// Each sensitivity check item's label is its numeric value, and all of them share one action
	// command. Example: choosing "15" sends command "setBackgroundSensitivity", and the value can
	// only come from the item itself.
	m_esubmenu_sensitivity_0_menuitem = new JCheckBoxMenuItem("0");
	m_esubmenu_sensitivity_0_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_0_menuitem);
	m_esubmenu_sensitivity_0_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_0_menuitem.setSelected(false);
	m_esubmenu_sensitivity_0_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_2_menuitem = new JCheckBoxMenuItem("2");
	m_esubmenu_sensitivity_2_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_2_menuitem);
	m_esubmenu_sensitivity_2_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_2_menuitem.setSelected(false);
	m_esubmenu_sensitivity_2_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_4_menuitem = new JCheckBoxMenuItem("4");
	m_esubmenu_sensitivity_4_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_4_menuitem);
	m_esubmenu_sensitivity_4_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_4_menuitem.setSelected(false);
	m_esubmenu_sensitivity_4_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_7_menuitem = new JCheckBoxMenuItem("7");
	m_esubmenu_sensitivity_7_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_7_menuitem);
	m_esubmenu_sensitivity_7_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_7_menuitem.setSelected(false);
	m_esubmenu_sensitivity_7_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_10_menuitem = new JCheckBoxMenuItem("10");
	m_esubmenu_sensitivity_10_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_10_menuitem);
	m_esubmenu_sensitivity_10_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_10_menuitem.setSelected(false);
	m_esubmenu_sensitivity_10_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_15_menuitem = new JCheckBoxMenuItem("15");
	m_esubmenu_sensitivity_15_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_15_menuitem);
	m_esubmenu_sensitivity_15_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_15_menuitem.setSelected(false);
	m_esubmenu_sensitivity_15_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_20_menuitem = new JCheckBoxMenuItem("20");
	m_esubmenu_sensitivity_20_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_20_menuitem);
	m_esubmenu_sensitivity_20_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_20_menuitem.setSelected(false);
	m_esubmenu_sensitivity_20_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_30_menuitem = new JCheckBoxMenuItem("30");
	m_esubmenu_sensitivity_30_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_30_menuitem);
	m_esubmenu_sensitivity_30_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_30_menuitem.setSelected(false);
	m_esubmenu_sensitivity_30_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_40_menuitem = new JCheckBoxMenuItem("40");
	m_esubmenu_sensitivity_40_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_40_menuitem);
	m_esubmenu_sensitivity_40_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_40_menuitem.setSelected(false);
	m_esubmenu_sensitivity_40_menuitem.setEnabled(true);

	m_esubmenu_sensitivity_80_menuitem = new JCheckBoxMenuItem("80");
	m_esubmenu_sensitivity_80_menuitem.setActionCommand("setBackgroundSensitivity");
	m_edit_sensitivity_submenu.add(m_esubmenu_sensitivity_80_menuitem);
	m_esubmenu_sensitivity_80_menuitem.addActionListener(m_menu_OptionsListener);
	m_esubmenu_sensitivity_80_menuitem.setSelected(false);
	m_esubmenu_sensitivity_80_menuitem.setEnabled(true);

	m_edit_sensitivity_submenu.setToolTipText("Set the sensitivity of detecting transparent background");
	// Disabling the submenu makes all of its enabled items unreachable until the submenu is
	// enabled through the public field.
	m_edit_sensitivity_submenu.setEnabled(false);
	m_sl_menu_Edit.add(m_edit_sensitivity_submenu);

	m_menuItem_EditEnhanceTextGraphicsContrast=new JCheckBoxMenuItem();
	// Uses the same command, "enhanceTextGraphicsContrast", as the Options-menu twin. The two
	// reach different handlers, because this one is registered with the Edit listener and the
	// other with the Options listener.
	m_menuItem_EditEnhanceTextGraphicsContrast.setText("  -Enhance Text&Graphics Contrast");
	m_menuItem_EditEnhanceTextGraphicsContrast.setActionCommand("enhanceTextGraphicsContrast");
	m_menuItem_EditEnhanceTextGraphicsContrast.setToolTipText(
		"Enhance the contrast of text and line art");
	m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(false);
	m_sl_menu_Edit.add(m_menuItem_EditEnhanceTextGraphicsContrast);

	//
	//keystone unwarping in Edit menu
	//
	m_menuItem_EditKeystoneUnwarp = new JMenuItem();
	m_menuItem_EditKeystoneUnwarp.setText("Keystone Unwarp");
	m_menuItem_EditKeystoneUnwarp.setToolTipText(
		"Unwarp image keystoning. Drag corners of rectangle");
	// Keystone Unwarp starts enabled and has no selection registration; its label doubles as its
	// action command.
	m_menuItem_EditKeystoneUnwarp.setEnabled(true);
	m_sl_menu_Edit.add(m_menuItem_EditKeystoneUnwarp);

	// Built with label "SharpenBlur" and then relabeled. The explicit command "sharpenBlurImage"
	// keeps the handler independent of the visible text.
	m_menuItem_EditSharpenBlurCommand = new JMenuItem("SharpenBlur");
	m_menuItem_EditSharpenBlurCommand.setText("Sharpen/Blur image");
	m_menuItem_EditSharpenBlurCommand.setActionCommand("sharpenBlurImage");
	m_menuItem_EditSharpenBlurCommand.setToolTipText(
		"Unsharp mask to blur or sharpen image");
	m_menuItem_EditSharpenBlurCommand.setEnabled(true);
	m_sl_menu_Edit.add(m_menuItem_EditSharpenBlurCommand);

	// The submenu title carries the current amount, starting at 3, while none of its check items
	// starts checked.
	m_sharpen_blur_amount_submenu = new JMenu("  -Sharpen/Blur amount:  3");

	// The -5 end is labeled in words. A handler reading the label gets "Max Blur", not a number;
	// the same holds for "Max Sharpen" and the neutral item.
	m_submenu_sharpen_blur_neg5_menuitem = new JCheckBoxMenuItem("Max Blur");
	m_submenu_sharpen_blur_neg5_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_neg5_menuitem);
	m_submenu_sharpen_blur_neg5_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg5_menuitem.setSelected(false);
	m_submenu_sharpen_blur_neg5_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_neg4_menuitem = new JCheckBoxMenuItem("-4");
	m_submenu_sharpen_blur_neg4_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_neg4_menuitem);
	m_submenu_sharpen_blur_neg4_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg4_menuitem.setSelected(false);
	m_submenu_sharpen_blur_neg4_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_neg3_menuitem = new JCheckBoxMenuItem("-3");
	m_submenu_sharpen_blur_neg3_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_neg3_menuitem);
	m_submenu_sharpen_blur_neg3_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg3_menuitem.setSelected(false);
	m_submenu_sharpen_blur_neg3_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_neg2_menuitem = new JCheckBoxMenuItem("-2");
	m_submenu_sharpen_blur_neg2_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_neg2_menuitem);
	m_submenu_sharpen_blur_neg2_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg2_menuitem.setSelected(false);
	m_submenu_sharpen_blur_neg2_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_neg1_menuitem = new JCheckBoxMenuItem("-1");
	m_submenu_sharpen_blur_neg1_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_neg1_menuitem);
	m_submenu_sharpen_blur_neg1_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg1_menuitem.setSelected(false);
	m_submenu_sharpen_blur_neg1_menuitem.setEnabled(true);

	// The neutral step between -1 and 1, labeled in words.
	m_submenu_sharpen_blur_null_menuitem = new JCheckBoxMenuItem("neither sharpen nor blur");
	m_submenu_sharpen_blur_null_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_null_menuitem);
	m_submenu_sharpen_blur_null_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_null_menuitem.setSelected(false);
	m_submenu_sharpen_blur_null_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_pos1_menuitem = new JCheckBoxMenuItem("1");
	m_submenu_sharpen_blur_pos1_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_pos1_menuitem);
	m_submenu_sharpen_blur_pos1_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos1_menuitem.setSelected(false);
	m_submenu_sharpen_blur_pos1_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_pos2_menuitem = new JCheckBoxMenuItem("2");
	m_submenu_sharpen_blur_pos2_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_pos2_menuitem);
	m_submenu_sharpen_blur_pos2_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos2_menuitem.setSelected(false);
	m_submenu_sharpen_blur_pos2_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_pos3_menuitem = new JCheckBoxMenuItem("3");
	m_submenu_sharpen_blur_pos3_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_pos3_menuitem);
	m_submenu_sharpen_blur_pos3_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos3_menuitem.setSelected(false);
	m_submenu_sharpen_blur_pos3_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_pos4_menuitem = new JCheckBoxMenuItem("4");
	m_submenu_sharpen_blur_pos4_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_pos4_menuitem);
	m_submenu_sharpen_blur_pos4_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos4_menuitem.setSelected(false);
	m_submenu_sharpen_blur_pos4_menuitem.setEnabled(true);

	m_submenu_sharpen_blur_pos5_menuitem = new JCheckBoxMenuItem("Max Sharpen");
	m_submenu_sharpen_blur_pos5_menuitem.setActionCommand("sharpenBlurAmount");
	m_sharpen_blur_amount_submenu.add(m_submenu_sharpen_blur_pos5_menuitem);
	m_submenu_sharpen_blur_pos5_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos5_menuitem.setSelected(false);
	m_submenu_sharpen_blur_pos5_menuitem.setEnabled(true);

	m_sharpen_blur_amount_submenu.setToolTipText("Amount to sharpen or blur the image");
	m_sl_menu_Edit.add(m_sharpen_blur_amount_submenu);

	m_sl_menu_Edit.add(new JSeparator());

	m_menuItem_EditConnectedFigures = new JMenuItem();
	m_menuItem_EditConnectedFigures.setText("Connected Figures");
	m_menuItem_EditConnectedFigures.setToolTipText("For selected material, break into" +
		"smaller connected figures");
	m_menuItem_EditConnectedFigures.setEnabled(false);
	m_menuItem_EditConnectedFigures.setMnemonic('F');
	// Hands the controller a direct reference to this item so the controller can change its state
	// itself.
	m_controller.m_menuItem_EditConnectedFigures=m_menuItem_EditConnectedFigures;
	m_sl_menu_Edit.add(m_menuItem_EditConnectedFigures);

	m_menuItem_EditStructureSelected = new JMenuItem();
	m_menuItem_EditStructureSelected.setText ("Structure Selected");
	m_menuItem_EditStructureSelected.setToolTipText("For selected material, break into smaller" +
		"connected figures and form structured objects");
	m_menuItem_EditStructureSelected.setEnabled(false);
	m_menuItem_EditStructureSelected.setMnemonic('u');
	m_sl_menu_Edit.add(m_menuItem_EditStructureSelected);

	m_menuItem_EditStructureExperimental = new JMenuItem();
	m_menuItem_EditStructureExperimental.setText ("Structure Experimental");
	m_menuItem_EditStructureExperimental.setToolTipText("For selected material, break into smaller" +
		"connected figures and form structured objects");
	m_menuItem_EditStructureExperimental.setEnabled(false);
	m_menuItem_EditStructureExperimental.setMnemonic('u');
	m_sl_menu_Edit.add(m_menuItem_EditStructureExperimental);

	//add listeners for all edit menu items
	m_menu_EditListener = new ChainableActionListener(
	new ss02_MenuEditListener(m_controller));
	// The shared Edit listener is created only after all Edit items and submenus exist. From here
	// on every Edit item, submenu check item included, is registered with it.
	m_menuItem_EditRSGroup.addActionListener(m_menu_EditListener);
	m_menuItem_EditRSIndividual.addActionListener (m_menu_EditListener);
	m_menuItem_EditUndo.addActionListener(m_menu_EditListener);
	m_menuItem_EditRedo.addActionListener(m_menu_EditListener);
	m_menuItem_EditCut.addActionListener(m_menu_EditListener);
	m_menuItem_EditCopy.addActionListener (m_menu_EditListener);
	m_menuItem_EditPaste.addActionListener (m_menu_EditListener);
	m_menuItem_EditDuplicate.addActionListener(m_menu_EditListener);
	m_menuItem_EditMerge.addActionListener(m_menu_EditListener);
	m_menuItem_EditSelectAll.addActionListener(m_menu_EditListener);
	m_menuItem_EditSelectAnchored.addActionListener(m_menu_EditListener);
	m_menuItem_EditRestoreUnprocessedImage.addActionListener(
	m_menu_EditListener);
	m_menuItem_EditApplyImageProcessing.addActionListener(
	m_menu_EditListener);
	// The Edit sensitivity items are registered with the Edit listener, so choosing a value here
	// goes to the Edit handler under the "setBackgroundSensitivity" command.
	m_esubmenu_sensitivity_0_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_2_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_4_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_7_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_10_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_15_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_20_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_30_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_40_menuitem.addActionListener(m_menu_EditListener);
	m_esubmenu_sensitivity_80_menuitem.addActionListener(m_menu_EditListener);
	m_menuItem_EditEnhanceTextGraphicsContrast.addActionListener(m_menu_EditListener);
	m_menuItem_EditKeystoneUnwarp.addActionListener(m_menu_EditListener);
	m_menuItem_EditSharpenBlurCommand.addActionListener(m_menu_EditListener);

	// Each sharpen/blur amount item also gets the Edit listener, and the handler receives the
	// "sharpenBlurAmount" command.
	m_submenu_sharpen_blur_neg5_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg4_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg3_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg2_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_neg1_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_null_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos1_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos2_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos3_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos4_menuitem.addActionListener(m_menu_EditListener);
	m_submenu_sharpen_blur_pos5_menuitem.addActionListener(m_menu_EditListener);


	m_menuItem_EditConnectedFigures.addActionListener(m_menu_EditListener);
	m_menuItem_EditStructureSelected.addActionListener(m_menu_EditListener);
	// After the last Edit registration, an EditMenuApplyProcessingEnableListener is built around
	// the controller. It is kept in a public field so engage can prepend it to the edit menu
	// listener and disEngage can take that same instance out again.
	m_menuItem_EditStructureExperimental.addActionListener(m_menu_EditListener);

	//
	//selectively enable apply image processing
	//
	m_menu_apply_processing_enable_listener =
		new EditMenuApplyProcessingEnableListener(m_controller);

	//setup options menu
	m_sl_menu_Options = new SList();

	// At most one drag-select mode can be selected at a time once all three radio items belong to
	// this group.
	m_menuGroup_OptionsDragSelect = new ButtonGroup();

	m_sl_menu_Options.add(new JSeparator());

	// The radio items are stored in JMenuItem-typed fields; setSelected still works through that
	// type.
	m_menuItem_OptionsDragSelectRectanglePath = new JRadioButtonMenuItem("Rectangle/Path");
	m_menuItem_OptionsDragSelectRectanglePath.setToolTipText("Simultaneous rectangle (diagonal stroke) or path (closed stroke) to select items");
	m_menuItem_OptionsDragSelectRectanglePath.setMnemonic('C');
	m_menuGroup_OptionsDragSelect.add(m_menuItem_OptionsDragSelectRectanglePath);
	// Rectangle/Path is the starting drag-select mode. No action event fires here because the
	// listener is attached later.
	m_menuItem_OptionsDragSelectRectanglePath.setSelected(true);
	m_sl_menu_Options.add(m_menuItem_OptionsDragSelectRectanglePath);

	m_menuItem_OptionsDragSelectRectangleOnly = new JRadioButtonMenuItem("Rectangle Only");
	m_menuItem_OptionsDragSelectRectangleOnly.setToolTipText("Drag a rectangle only to select items");
	m_menuItem_OptionsDragSelectRectangleOnly.setMnemonic('R');
	m_menuGroup_OptionsDragSelect.add(m_menuItem_OptionsDragSelectRectangleOnly);
	m_sl_menu_Options.add(m_menuItem_OptionsDragSelectRectangleOnly);

	m_menuItem_OptionsDragSelectPathOnly = new JRadioButtonMenuItem("Path Only");
	m_menuItem_OptionsDragSelectPathOnly.setToolTipText("Drag a path only to select items");
	m_menuItem_OptionsDragSelectPathOnly.setMnemonic('P');
	m_menuGroup_OptionsDragSelect.add(m_menuItem_OptionsDragSelectPathOnly);
	m_sl_menu_Options.add(m_menuItem_OptionsDragSelectPathOnly);

	m_sl_menu_Options.add(new JSeparator());

	m_menuItem_OptionsBasicAutoGroup = new JCheckBoxMenuItem();
	m_menuItem_OptionsBasicAutoGroup.setText("Basic Auto-Group");
	m_menuItem_OptionsBasicAutoGroup.setToolTipText("Automatically group selected items");
	// Basic auto-group and auto-ungroup start checked.
	m_menuItem_OptionsBasicAutoGroup.setSelected(true);
	m_menuItem_OptionsBasicAutoGroup.setMnemonic('G');
	m_sl_menu_Options.add(m_menuItem_OptionsBasicAutoGroup);

	m_menuItem_OptionsBasicAutoUngroup = new JCheckBoxMenuItem();
	m_menuItem_OptionsBasicAutoUngroup.setText("Basic Auto-Ungroup");
	m_menuItem_OptionsBasicAutoUngroup.setToolTipText("Automatically ungroup items moved away from a group");
	m_menuItem_OptionsBasicAutoUngroup.setSelected(true);
	m_menuItem_OptionsBasicAutoUngroup.setMnemonic('U');
	m_sl_menu_Options.add(m_menuItem_OptionsBasicAutoUngroup);

	m_menuItem_OptionsAdvancedAutoGroup = new JCheckBoxMenuItem();
	m_menuItem_OptionsAdvancedAutoGroup.setText("Advanced Auto-Group/Ungroup");
	m_menuItem_OptionsAdvancedAutoGroup.setToolTipText("Automatically form groups of items that look like they belong together");
	m_menuItem_OptionsAdvancedAutoGroup.setMnemonic('A');
	m_menuItem_OptionsAdvancedAutoGroup.setSelected(false);
	// Advanced auto-group starts unchecked and disabled; nothing in this class enables it.
	m_menuItem_OptionsAdvancedAutoGroup.setEnabled(false);
	m_sl_menu_Options.add(m_menuItem_OptionsAdvancedAutoGroup);

	m_sl_menu_Options.add(new JSeparator());

	m_menuItem_OptionsImmediateRotateScale = new JCheckBoxMenuItem();
	m_menuItem_OptionsImmediateRotateScale.setText("Immediate Rotate/Scale");
	m_menuItem_OptionsImmediateRotateScale.setToolTipText("Rotate/Scale image objects immediately, or wait until mouse released");
	// Mirrors the controller's current flag, which only works because the controller already
	// exists at this point in the constructor.
	m_menuItem_OptionsImmediateRotateScale.setSelected(m_controller.m_b_immediate_rotate_scale);
	m_sl_menu_Options.add(m_menuItem_OptionsImmediateRotateScale);
	
	m_sl_menu_Options.add(new JSeparator());

	m_menuItem_OptionsAutoFontSize = new JCheckBoxMenuItem();
	m_menuItem_OptionsAutoFontSize.setText("Auto Font Size");
	m_menuItem_OptionsAutoFontSize.setToolTipText("Automatically estimate font size for typed text.");
	m_menuItem_OptionsAutoFontSize.setSelected(true);
	m_sl_menu_Options.add(m_menuItem_OptionsAutoFontSize);

	//
	//The automatic image processing applied on image load
	//
	m_sl_menu_Options.add(new JSeparator());

	m_menuItem_OptionsStandardImageLoad = new JCheckBoxMenuItem();
	m_menuItem_OptionsStandardImageLoad.setText("Automatic FG/BG Color Processing on Image Load");
	m_menuItem_OptionsStandardImageLoad.setToolTipText(
		"On loading or pasting from an external image source, automatically normalize colors and set background transparent");
	// Starts unchecked. The controller receives a reference on the next line so it can read this
	// box's state, for example on image load.
	m_sl_menu_Options.add(m_menuItem_OptionsStandardImageLoad);
	m_controller.m_menuItem_OptionStandardImageLoad =
	m_menuItem_OptionsStandardImageLoad;


	// submenu to control background removal sensitivity
	m_options_sensitivity_submenu = new JMenu("  -Background Sensitivity:    10");
	// Same labels and command as the Edit sensitivity submenu, but this submenu is left enabled.
	// Each item is registered with the Options listener below.
	m_osubmenu_sensitivity_0_menuitem = new JCheckBoxMenuItem("0");
	m_osubmenu_sensitivity_0_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_0_menuitem);
	m_osubmenu_sensitivity_0_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_0_menuitem.setSelected(false);
	m_osubmenu_sensitivity_0_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_2_menuitem = new JCheckBoxMenuItem("2");
	m_osubmenu_sensitivity_2_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_2_menuitem);
	m_osubmenu_sensitivity_2_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_2_menuitem.setSelected(false);
	m_osubmenu_sensitivity_2_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_4_menuitem = new JCheckBoxMenuItem("4");
	m_osubmenu_sensitivity_4_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_4_menuitem);
	m_osubmenu_sensitivity_4_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_4_menuitem.setSelected(false);
	m_osubmenu_sensitivity_4_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_7_menuitem = new JCheckBoxMenuItem("7");
	m_osubmenu_sensitivity_7_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_7_menuitem);
	m_osubmenu_sensitivity_7_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_7_menuitem.setSelected(false);
	m_osubmenu_sensitivity_7_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_10_menuitem = new JCheckBoxMenuItem("10");
	m_osubmenu_sensitivity_10_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_10_menuitem);
	m_osubmenu_sensitivity_10_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_10_menuitem.setSelected(false);
	m_osubmenu_sensitivity_10_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_15_menuitem = new JCheckBoxMenuItem("15");
	m_osubmenu_sensitivity_15_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_15_menuitem);
	m_osubmenu_sensitivity_15_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_15_menuitem.setSelected(false);
	m_osubmenu_sensitivity_15_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_20_menuitem = new JCheckBoxMenuItem("20");
	m_osubmenu_sensitivity_20_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_20_menuitem);
	m_osubmenu_sensitivity_20_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_20_menuitem.setSelected(false);
	m_osubmenu_sensitivity_20_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_30_menuitem = new JCheckBoxMenuItem("30");
	m_osubmenu_sensitivity_30_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_30_menuitem);
	m_osubmenu_sensitivity_30_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_30_menuitem.setSelected(false);
	m_osubmenu_sensitivity_30_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_40_menuitem = new JCheckBoxMenuItem("40");
	m_osubmenu_sensitivity_40_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_40_menuitem);
	m_osubmenu_sensitivity_40_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_40_menuitem.setSelected(false);
	m_osubmenu_sensitivity_40_menuitem.setEnabled(true);

	m_osubmenu_sensitivity_80_menuitem = new JCheckBoxMenuItem("80");
	m_osubmenu_sensitivity_80_menuitem.setActionCommand("setBackgroundSensitivity");
	m_options_sensitivity_submenu.add(m_osubmenu_sensitivity_80_menuitem);
	m_osubmenu_sensitivity_80_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_80_menuitem.setSelected(false);
	m_osubmenu_sensitivity_80_menuitem.setEnabled(true);

	m_options_sensitivity_submenu.setToolTipText("Set the sensitivity of detecting transparent background");
	// The Options sensitivity submenu follows the standard-image-load item, and its title starts
	// at 10 like the Edit copy.
	m_sl_menu_Options.add(m_options_sensitivity_submenu);

	m_menuItem_OptionsEnhanceTextGraphicsContrast=new JCheckBoxMenuItem();
	m_menuItem_OptionsEnhanceTextGraphicsContrast.setText("  -Enhance Text&Graphics Contrast");
	m_menuItem_OptionsEnhanceTextGraphicsContrast.setActionCommand("enhanceTextGraphicsContrast");
	m_menuItem_OptionsEnhanceTextGraphicsContrast.setToolTipText(
		"Enhance the contrast of text and line art");
	// Unlike its Edit twin, this contrast option starts enabled.
	m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
	m_sl_menu_Options.add(m_menuItem_OptionsEnhanceTextGraphicsContrast);

	m_sl_menu_Options.add(new JSeparator());

	m_menuItem_OptionsMaskOnLoad = new JCheckBoxMenuItem();
	m_menuItem_OptionsMaskOnLoad.setText("Figures on Load");
	m_menuItem_OptionsMaskOnLoad.setToolTipText("On loading, automatically break image into smaller components");
	m_menuItem_OptionsMaskOnLoad.setMnemonic('F');
	// Figures on Load and Structure on Load both start disabled and unchecked.
	m_menuItem_OptionsMaskOnLoad.setEnabled(false);
	m_sl_menu_Options.add(m_menuItem_OptionsMaskOnLoad);

	m_menuItem_OptionsStructureOnLoad = new JCheckBoxMenuItem();
	m_menuItem_OptionsStructureOnLoad.setText("Structure on Load");
	m_menuItem_OptionsStructureOnLoad.setEnabled(false);
	m_menuItem_OptionsStructureOnLoad.setToolTipText("On loading, break image into smaller connected " +
		"figures and form structured objects from selected objects");
	m_menuItem_OptionsStructureOnLoad.setMnemonic('S');
	m_sl_menu_Options.add(m_menuItem_OptionsStructureOnLoad);

	m_menuItem_OptionsTabletPCPen = new JCheckBoxMenuItem();
	m_menuItem_OptionsTabletPCPen.setText("TabletPC Pen Sampling");
	// Tablet pen sampling starts enabled and unchecked; its label serves as its action command.
	m_menuItem_OptionsTabletPCPen.setEnabled(true);
	m_menuItem_OptionsTabletPCPen.setToolTipText("On a TabletPC computer, using a pen instead of the mouse");
	m_sl_menu_Options.add(m_menuItem_OptionsTabletPCPen);

	m_sl_menu_Options.add(new JSeparator());

	m_menuItem_OptionsRuler = new JCheckBoxMenuItem();
	m_menuItem_OptionsRuler.setText("Ruler");
	m_menuItem_OptionsRuler.setToolTipText("Show ruler");
	// Ruler starts unchecked; toggling it sends the command "Ruler" to the Options handler.
	m_menuItem_OptionsRuler.setEnabled(true);
	m_sl_menu_Options.add(m_menuItem_OptionsRuler);

	//add callbacks for this menu section
	m_menu_OptionsListener = new ChainableActionListener(new ss02_MenuOptionsListener(m_controller));
	// The Options listener now exists, and every Options item and sensitivity check item is
	// registered with it once here.
	m_menuItem_OptionsDragSelectRectanglePath.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsDragSelectRectangleOnly.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsDragSelectPathOnly.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsBasicAutoGroup.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsBasicAutoUngroup.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsAdvancedAutoGroup.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsImmediateRotateScale.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsAutoFontSize.addActionListener(m_menu_OptionsListener); 
	m_menuItem_OptionsMaskOnLoad.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsStructureOnLoad.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsTabletPCPen.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsRuler.addActionListener(m_menu_OptionsListener);
	m_menuItem_OptionsStandardImageLoad.addActionListener(m_menu_OptionsListener);
	// All ten Options sensitivity items share one command, so the Options handler must read the
	// value from the source item.
	m_osubmenu_sensitivity_0_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_2_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_4_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_7_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_10_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_15_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_20_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_30_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_40_menuitem.addActionListener(m_menu_OptionsListener);
	m_osubmenu_sensitivity_80_menuitem.addActionListener(m_menu_OptionsListener);
	// The Options contrast item shares its command with the Edit twin but reaches only the Options
	// handler.
	m_menuItem_OptionsEnhanceTextGraphicsContrast.addActionListener(m_menu_OptionsListener);

	//setup window menu
	m_sl_menu_Window = new SList();
 
	//add callbacks for this menu section
	m_menu_WindowListener = new ChainableActionListener( new ss02_MenuWindowListener(m_controller) );
	// The Window listener is created before its items, unlike the other menus. Delete Current
	// Window is the first fixed entry.
	m_menuItem_WindowDeleteCurrentWindow = new JMenuItem();
	m_menuItem_WindowDeleteCurrentWindow.setText("Delete Current Window");
	m_menuItem_WindowDeleteCurrentWindow.setEnabled(true);
	m_sl_menu_Window.add(m_menuItem_WindowDeleteCurrentWindow);

	// The separator splits the fixed command from the buffer-name check items. The helpers below
	// skip it because getItem returns null for a non-item component.
	m_sl_menu_Window.add(new JSeparator());
	m_menuItem_WindowDeleteCurrentWindow.addActionListener(m_menu_WindowListener);

	//setup new default initial buffer menu item
	m_menuItem_WindowDefaultInitialBufferName = new JCheckBoxMenuItem();
	// The label comes from the controller, so the buffer lookups by name match this item when
	// given the default buffer name.
	m_menuItem_WindowDefaultInitialBufferName.setText(m_controller.m_str_default_initial_buffer_name);
	m_menuItem_WindowDefaultInitialBufferName.setEnabled(true);
	m_sl_menu_Window.add(m_menuItem_WindowDefaultInitialBufferName);
	m_menuItem_WindowDefaultInitialBufferName.addActionListener(m_menu_WindowListener);


	//setup help menu
	m_sl_menu_Help = new SList();

	// Help items follow the File pattern; Memory, About, Video Tutorial and Manual share one Help
	// listener.
	m_menuItem_HelpMemory = new JMenuItem();
	m_menuItem_HelpMemory.setText("Memory");
	m_menuItem_HelpMemory.setToolTipText ("About memory usage");
	m_menuItem_HelpMemory.setMnemonic('M');
	m_sl_menu_Help.add(m_menuItem_HelpMemory);

	// A local variable with a field-style name: the item still joins the list and receives the
	// Help listener, but nothing outside the constructor can reach it.
	JMenuItem m_menuItem_HelpAbout = new JMenuItem();
	m_menuItem_HelpAbout.setText ("About");
	m_menuItem_HelpAbout.setToolTipText ("About PDA ScanScribe Editor v0.2");
	m_menuItem_HelpAbout.setMnemonic('A');
	m_sl_menu_Help.add(m_menuItem_HelpAbout);

	m_menuItem_HelpVideo = new JMenuItem();
	m_menuItem_HelpVideo.setText ("Video Tutorial");
	m_menuItem_HelpVideo.setToolTipText ("Video Walk-Thru and Examples");
	m_menuItem_HelpVideo.setMnemonic('T');
	m_sl_menu_Help.add (m_menuItem_HelpVideo);

	m_menuItem_HelpManual = new JMenuItem();
	m_menuItem_HelpManual.setText ("Manual");
	m_menuItem_HelpManual.setToolTipText ("ScanScribe html manual");
	m_menuItem_HelpManual.setMnemonic('U');
	m_sl_menu_Help.add (m_menuItem_HelpManual);

	//add listeners
	m_menu_HelpListener = new ChainableActionListener(
	new ss02_MenuHelpListener(m_controller));
	// Registration follows creation of the shared Help listener; the handler sees each item's
	// label as its command.
	m_menuItem_HelpMemory.addActionListener(m_menu_HelpListener);
	m_menuItem_HelpAbout.addActionListener (m_menu_HelpListener);
	m_menuItem_HelpVideo.addActionListener (m_menu_HelpListener);
	m_menuItem_HelpManual.addActionListener (m_menu_HelpListener);

	//setup display panel listeners
	m_mouseListener = new ss02_DisplayPanelMouseListener(m_controller);
	// The three display-panel listeners are created here but have no effect until engage prepends
	// them to the panel's chained listeners.
	m_mouseMotionListener = new ss02_DisplayPanelMouseMotionListener(m_controller);
	m_keyListener =new ss02_DisplayPanelKeyListener(m_controller);

	//pass toolbar data + available action listeners
	ss02_ToolBarListener toolbar_Listener = new ss02_ToolBarListener(i_interaction_pane);

	// The toolbar listener is built from the pane, not the controller. Buttons are told apart by
	// explicit action commands that can differ from labels, e.g. "Freeform Draw" sends "Draw" and
	// "Fit" sends "ZoomToFit".
	m_button_clear = new JButton ("Clear");
	m_button_clear.setActionCommand("Clear");
	m_button_clear.addActionListener (toolbar_Listener);
	m_button_clear.setToolTipText ("Clears the display");

	m_button_repaint = new JButton ("Repaint");
	m_button_repaint.setActionCommand("Repaint");
	m_button_repaint.addActionListener (toolbar_Listener);
	m_button_repaint.setToolTipText ("Forces a repaint");

	m_button_draw = new JButton ("Freeform Draw");
	m_button_draw.setActionCommand("Draw");
	m_button_draw.addActionListener (toolbar_Listener);
	m_button_draw.setToolTipText ("Draw freeform curves with the mouse");

	m_button_text = new JButton ("Text");
	m_button_text.setActionCommand("Text");
	m_button_text.addActionListener (toolbar_Listener);
	m_button_text.setToolTipText ("Coaching on how to enter text.");

	// Fit sends "ZoomToFit" while Zoom below sends "ZoomRegion"; the tooltip says Zoom expects a
	// drag after the click.
	m_button_fit = new JButton ("Fit");
	m_button_fit.setActionCommand("ZoomToFit");
	m_button_fit.addActionListener (toolbar_Listener);
	m_button_fit.setToolTipText ("Zoom such that everything is visible");

	m_button_zoom = new JButton ("Zoom");
	m_button_zoom.setActionCommand("ZoomRegion");
	m_button_zoom.addActionListener (toolbar_Listener);
	m_button_zoom.setToolTipText ("Click Zoom, then drag a region to zoom in to");

	// Zoom factors are strings. Index 3 selects "1.0", and since the box is editable a user may
	// type another factor, which the listener receives as text.
	String[] str_zoomValues = {"4.0", "3.0", "2.0", "1.0", "0.5", "0.25"};
	m_box_zoom = new JComboBox(str_zoomValues);
	m_box_zoom.setEditable(true);
	m_box_zoom.setSelectedIndex(3); //1.0 is default
	m_box_zoom.setActionCommand("ZoomValue");
	m_box_zoom.setToolTipText ("Zoom in by a specified amount");
	// The listener is attached after setSelectedIndex, so the initial selection does not send a
	// "ZoomValue" event; JComboBox fires an action event when its selection is set with listeners
	// present.
	m_box_zoom.addActionListener (toolbar_Listener);
	// Caps the box at 75 pixels wide so the toolbar layout does not stretch it.
	m_box_zoom.setMaximumSize (new java.awt.Dimension (75, 50));

	//add a blank label to take up some space
	m_label_blank = new JLabel("                  ");

	//get fonts in environment
	String[] str_fonts = Toolkit.getDefaultToolkit().getFontList();

	// Font names come from the AWT toolkit's font list. The fixed start index 1 needs at least two
	// names, or setSelectedIndex throws IllegalArgumentException.
	m_box_toolbar_Font_family = new JComboBox(str_fonts);
	m_box_toolbar_Font_family.setEditable(false);
	int initial_font_index = 1;
	m_box_toolbar_Font_family.setSelectedIndex(initial_font_index);
	m_box_toolbar_Font_family.setActionCommand("FontFamily");
	m_box_toolbar_Font_family.setToolTipText ("Select a font for typed text");
	m_box_toolbar_Font_family.addActionListener (toolbar_Listener);
	m_box_toolbar_Font_family.setMaximumSize (new java.awt.Dimension (90, 200));
	// A large row count lets the popup show up to 100 names without scrolling.
	m_box_toolbar_Font_family.setMaximumRowCount (100);
	// The controller receives the same name the box shows, because the box's initial selection
	// fired no event before its listener was attached.
	m_controller.m_text_entry_font_family = str_fonts[initial_font_index];

	String[] str_fontSizes =
        { "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
	m_box_toolbar_Font_size = new JComboBox(str_fontSizes);
	m_box_toolbar_Font_size.setEditable(true);
	//default font size is 36
	int initial_font_size_index = 13;
	// Index 13 in the size table is "36" (8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36),
	// so text entry starts at 36 points.
	m_box_toolbar_Font_size.setSelectedIndex(initial_font_size_index);
	m_box_toolbar_Font_size.setActionCommand("FontSize");
	m_box_toolbar_Font_size.setToolTipText ("Set font size");
	m_box_toolbar_Font_size.addActionListener (toolbar_Listener);
	m_box_toolbar_Font_size.setMaximumSize (new java.awt.Dimension (45, 200));
	m_box_toolbar_Font_size.setMaximumRowCount (100);
	// The chosen string is parsed to an int for the controller. With this table the parse of "36"
	// succeeds; if it ever failed, the early return would skip the color box, the mode buttons and
	// controller.initialize().
	String str_initial_font_size = str_fontSizes[initial_font_size_index];
	Integer anInt=null;
	int i_initial_font_size;
	try {
		// new Integer(String) parses the decimal text and throws NumberFormatException for
		// non-numeric text, which the catch below handles.
		anInt=new Integer (str_initial_font_size);
		i_initial_font_size = anInt.intValue();
	} catch(NumberFormatException e) {
		DebugOutput.println("Invalid initial font size "+str_initial_font_size);
		return;
	}
	// The controller keeps the parsed default size, because the box's own initial selection fired
	// no event.
	m_controller.m_default_text_entry_font_size = i_initial_font_size;


	// Color names are passed as strings; index 0 selects "Black", and the same name is copied into
	// the controller below.
	String[] str_font_colors =
        {
            "Black",
            "Blue",
            "Red",
            "Green",
            "Pink",
            "Magenta",
            "Orange",
            "Cyan",
            "Yellow",
            "Gray",
            "Dark Gray" };
	m_box_toolbar_Font_color = new JComboBox(str_font_colors);
	m_box_toolbar_Font_color.setEditable(false);
	int initial_font_color_index = 0;
	m_box_toolbar_Font_color.setSelectedIndex(initial_font_color_index);
	m_box_toolbar_Font_color.setActionCommand("FontColor");
	m_box_toolbar_Font_color.setToolTipText ("Select the color of typed text");
	m_box_toolbar_Font_color.addActionListener (toolbar_Listener);
	m_box_toolbar_Font_color.setMaximumSize (new java.awt.Dimension (80, 200));
	m_box_toolbar_Font_color.setMaximumRowCount (100);
	// Copies the starting color name into the controller for the same reason as the family and
	// size.
	m_controller.m_str_text_entry_font_color = str_font_colors[initial_font_color_index];

	// The mode buttons carry explicit commands with spaces, e.g. "Enter Text". Red marks the
	// leave/abandon actions and green marks the one that performs keystone correction.
	m_button_toolbar_enterText = new JButton ("Enter text");
	m_button_toolbar_enterText.setActionCommand("Enter Text");
	m_button_toolbar_enterText.setBackground(java.awt.Color.red);
	m_button_toolbar_enterText.addActionListener (toolbar_Listener);
	m_button_toolbar_enterText.setToolTipText ("Enter Text, (or use the End key)");

	m_button_toolbar_exitFreeformDraw = new JButton ("Exit freeform drawing mode");
	m_button_toolbar_exitFreeformDraw.setActionCommand("Exit freeform draw");
	m_button_toolbar_exitFreeformDraw.setBackground(java.awt.Color.red);
	m_button_toolbar_exitFreeformDraw.addActionListener (toolbar_Listener);
	m_button_toolbar_exitFreeformDraw.setToolTipText ("Leave mode to draw freeform curves with the mouse, or use the End key)");

	m_button_toolbar_exitPolygonSelection = new JButton ("Abandon polygon selection");
	m_button_toolbar_exitPolygonSelection.setActionCommand("Abandon polygon selection");
	m_button_toolbar_exitPolygonSelection.setBackground(java.awt.Color.red);
	m_button_toolbar_exitPolygonSelection.addActionListener (toolbar_Listener);
	m_button_toolbar_exitPolygonSelection.setToolTipText ("Exit polygon selection mode without selecting anything.  To complete the polygon, double-click.");

	m_button_toolbar_abandonKeystoneCorrection = new JButton ("Abandon Keystone correction");
	m_button_toolbar_abandonKeystoneCorrection.setActionCommand("Abandon keystone correction");
	m_button_toolbar_abandonKeystoneCorrection.setBackground(java.awt.Color.red);
	m_button_toolbar_abandonKeystoneCorrection.addActionListener (toolbar_Listener);
	m_button_toolbar_abandonKeystoneCorrection.setToolTipText ("Do not perform keystone correction.");

	m_button_toolbar_performKeystoneCorrection = new JButton ("Perform Keystone correction");
	m_button_toolbar_performKeystoneCorrection.setActionCommand("Perform keystone correction");
	m_button_toolbar_performKeystoneCorrection.setBackground(java.awt.Color.green);
	m_button_toolbar_performKeystoneCorrection.addActionListener (toolbar_Listener);
	m_button_toolbar_performKeystoneCorrection.setToolTipText ("Warp image to map pink polyline to a rectangle.");

	// Called last, after every field the controller was given (menu item references, font family,
	// size and color) has been set.
	m_controller.initialize();
}//end constructor

public void
engage(InteractionPane i_interaction_pane,
CustomizableIWMenuBar i_menu_bar,
JToolBar i_tool_bar) {

	String os_name = null;

	// Reads the JVM's os.name property to choose the Mac-only sizing path.
	os_name = System.getProperty("os.name");
	// On any OS whose name starts with "Mac", the window is forced to 600 by 400; other platforms
	// keep whatever size they already have.
	if (os_name.startsWith("Mac")) {
		IInteractionWindow interaction_window =
			i_interaction_pane.getInteractionWindow();
		interaction_window.setSize(new Dimension(m_sfi_mac_iw_width, m_sfi_mac_iw_height));
	}

	//add menus to menubar
	m_menuBar = i_menu_bar;
	// Each list becomes a named menu with a mnemonic. The names here must match the names
	// disEngage passes to removeMenu and the name "Window" used by the buffer helpers.
	i_menu_bar.addMenu("File", 'F', m_sl_menu_File);
	i_menu_bar.addMenu("Edit", 'E', m_sl_menu_Edit);
	i_menu_bar.addMenu("Options", 'O', m_sl_menu_Options);
	i_menu_bar.addMenu("Window", 'W', m_sl_menu_Window);
	i_menu_bar.addMenu("Help", 'H', m_sl_menu_Help);

	// Runs after the menus are added and matches by label text, so the named items disappear only
	// if they are present by then; if no label matches, nothing is removed.
	removeItemFromMenu("Edit", "Display Size");
	removeItemFromMenu("File","New Window");

	//manage enabling/disabling of the edit menu items
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditRSGroup);
	// Nine edit items are registered so the menu bar can enable them by whether a selection
	// exists; disEngage unregisters exactly these nine.
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditRSIndividual);
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditConnectedFigures);
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditStructureSelected);
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditStructureExperimental);
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditCut);
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditCopy);
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditDuplicate);
	i_menu_bar.addIndicateSelectionsExistItem(m_menuItem_EditMerge);
	// Paste is registered on the clip-buffer list instead, since its availability depends on
	// buffer content rather than on a selection.
	i_menu_bar.addIndicateClipBufferHasContentItem(m_menuItem_EditPaste);

	//install menu listener for selective enabling of image processing
	ChainableMenuListener edit_menu_listener = m_menuBar.getEditMenuListener();
	edit_menu_listener.prependBeforeListener(
		m_menu_apply_processing_enable_listener);

	//add listeners to display panel
	i_interaction_pane.getDisplayPanel().getMouseListener().prependBeforeListener(m_mouseListener);
	// The display-panel mouse, motion and key listeners are prepended ahead of the panel's
	// existing listeners; disEngage removes each one with removeBeforeListener.
	i_interaction_pane.getDisplayPanel().getMouseMotionListener().prependBeforeListener(m_mouseMotionListener);
	i_interaction_pane.getDisplayPanel().getKeyListener().prependBeforeListener(m_keyListener);

	// Nine components are added in toolbar order: Draw, Text, Fit, Zoom, zoom box, spacer, then
	// font family, size and color. The Clear and Repaint buttons are not placed here.
	i_tool_bar.add(m_button_draw);
	i_tool_bar.add(m_button_text);
	i_tool_bar.add(m_button_fit);
	i_tool_bar.add(m_button_zoom);
	i_tool_bar.add(m_box_zoom);
	i_tool_bar.add(m_label_blank);
	i_tool_bar.add(m_box_toolbar_Font_family);
	i_tool_bar.add(m_box_toolbar_Font_size);
	i_tool_bar.add(m_box_toolbar_Font_color);

	// Revalidate makes the toolbar lay out the new components now instead of waiting for another
	// layout pass.
	i_tool_bar.revalidate();
}//end engage

public void
disEngage(InteractionPane i_interaction_pane,
CustomizableIWMenuBar i_menu_bar,
JToolBar i_tool_bar) {
	//remove things we are pre-pending
	i_menu_bar.removeMenu("File", m_sl_menu_File);
	// Menus are removed by the same names and list instances that engage added.
	i_menu_bar.removeMenu("Edit", m_sl_menu_Edit);
	i_menu_bar.removeMenu("Options", m_sl_menu_Options);
	i_menu_bar.removeMenu("Window", m_sl_menu_Window);
	i_menu_bar.removeMenu("Help", m_sl_menu_Help);

	// Unregisters the same nine selection-driven items engage registered, then Paste from the
	// clip-buffer list.
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditRSGroup);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditRSIndividual);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditConnectedFigures);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditStructureSelected);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditStructureExperimental);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditCut);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditCopy);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditDuplicate);
	i_menu_bar.removeIndicateSelectionsExistItem(m_menuItem_EditMerge);
	i_menu_bar.removeIndicateClipBufferHasContentItem(m_menuItem_EditPaste);

	// Reads the edit-menu listener through m_menuBar, which engage stored, rather than through the
	// i_menu_bar argument; disEngage therefore needs a prior engage.
	ChainableMenuListener edit_menu_listener = m_menuBar.getEditMenuListener();
	edit_menu_listener.removeBeforeListener(m_menu_apply_processing_enable_listener);

	//dis-engage listeners
	i_interaction_pane.getDisplayPanel().getMouseListener().removeBeforeListener(m_mouseListener);
	// Each display-panel listener is removed by instance, so disEngage needs the same customizer
	// object that ran engage.
	i_interaction_pane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_mouseMotionListener);
	i_interaction_pane.getDisplayPanel().getKeyListener().removeBeforeListener(m_keyListener);

	//remove toolbar items
	i_tool_bar.remove(m_button_draw);
	// Removes exactly the nine components engage added, then revalidates so the toolbar lays out
	// again.
	i_tool_bar.remove(m_button_text);
	i_tool_bar.remove(m_button_fit);
	i_tool_bar.remove(m_button_zoom);
	i_tool_bar.remove(m_box_zoom);
	i_tool_bar.remove(m_label_blank);
	i_tool_bar.remove(m_box_toolbar_Font_family);
	i_tool_bar.remove(m_box_toolbar_Font_size);
	i_tool_bar.remove(m_box_toolbar_Font_color);

	i_tool_bar.revalidate();
}
//============================================
public void
addNewWindowMenuItem(String i_buffer_name) {
	// Appends a check item for a new buffer directly to the live Window JMenu, not to
	// m_sl_menu_Window. It shares the Window listener, so the handler identifies the buffer by the
	// label; a repeated name produces a second item with the same text.
	JCheckBoxMenuItem new_menu_item = new JCheckBoxMenuItem();
	new_menu_item.setText(i_buffer_name);
	new_menu_item.setEnabled( true );
	// Needs engage to have stored m_menuBar and the bar to hold a menu named "Window".
	JMenu window_menu = m_menuBar.getNamedMenu("Window");
	new_menu_item.addActionListener(m_menu_WindowListener );
	window_menu.add(new_menu_item);
}

//========================================================
public void
removeWindowMenuItem(String i_buffer_name) {
	// Removes the first Window item whose label equals the buffer name; nothing happens if none
	// matches.
	JMenu window_menu = m_menuBar.getNamedMenu("Window");

	// The component count includes separators, and getItem returns null for them, which is why
	// null items are skipped below.
	int n_buffers = window_menu.getMenuComponentCount();
	for( int item_index = 0; item_index < n_buffers; item_index++  ) {
		//iterate through items in the menu, looking for a match with passed-in string
		JMenuItem menu_item = window_menu.getItem(item_index);
		if( menu_item != null ) {
			if( i_buffer_name.equals(menu_item.getText())) {
				// Stopping after the first removal matters because the count was taken before the
				// loop. Continuing would read an index past the shrunken menu, and any later
				// duplicate label stays in place.
				window_menu.remove(item_index);
				break;
			}
		}
	}
}
//========================================================
public void
setSelectedWindowMenuItem(String i_buffer_name) {

	// Applies radio-like checking by hand across the Window menu: the matching item is checked and
	// every other item is unchecked.
	JMenu window_menu = m_menuBar.getNamedMenu("Window");


	// Separators return null from getItem and are skipped; every other component, Delete Current
	// Window included, has its selected state set.
	int n_buffers = window_menu.getMenuComponentCount();
	int item_index;
	for( item_index = 0; item_index < n_buffers; item_index++  ) {
		//iterate through items in the menu, looking for a match with passed-in string
		JMenuItem menu_item = window_menu.getItem(item_index);
		if( menu_item != null ) {
			// Example: with buffers "scan1" and "scan2", passing "scan2" checks scan2 and unchecks
			// scan1 and the default-buffer item. Duplicate labels would all be checked.
			if( i_buffer_name.equals(menu_item.getText())) {
				menu_item.setSelected(true);
			} else {
				menu_item.setSelected(false);
			}
		}
	}

}
//========================================================
public int
getMenuItemIndex(String i_target_menu_string, String i_target_item_string) {

	// Returns the position of the first item in the named menu whose label matches, or -1. The
	// named menu must exist on the bar stored by engage.
	JMenu menu = m_menuBar.getNamedMenu(i_target_menu_string);

	int n_items;

	// The count covers all components, so the returned index counts separators too. If the Window
	// menu held only the built items, the default-buffer item would be at index 2, after the
	// delete item and the separator.
	n_items=menu.getMenuComponentCount();
	int item_index;
	for(item_index = 0; item_index < n_items; item_index++) {
		Object item= menu.getItem(item_index);
		// instanceof rejects the null that getItem gives for separators, so only real items are
		// compared.
		if( item instanceof JMenuItem ) {
			JMenuItem menu_item = (JMenuItem)(item);
			//use the text of the item, not the item
			if(i_target_item_string.equals(menu_item.getText())) {
				return(item_index);
			}//fi
		}//fi
	}//end for loop
	// Returned when no item label matches; callers must check for -1 before using the index.
	return -1; //indicates failure
}
//========================================================
public void
removeItemFromMenu(String i_target_menu_string, String i_target_item_string) {
	// Deletes the first item in the named menu whose label matches and stops; if none matches, the
	// menu is unchanged. engage uses it to take inherited items out by their visible text.
	JMenu menu = m_menuBar.getNamedMenu(i_target_menu_string);

	int n_items = menu.getMenuComponentCount();

	int item_index;
	for(item_index = 0; item_index < n_items; item_index++) {
		Object item= menu.getItem(item_index);
		if( item instanceof JMenuItem ) {
			JMenuItem menu_item = (JMenuItem)(item);
			// Logs every item label checked, so the debug output lists the menu contents up to the
			// match.
			DebugOutput.println(" menu text: "+menu_item.getText());
			//use the text of the item, not the item
			if(i_target_item_string.equals(menu_item.getText())) {
				DebugOutput.println(" removing "+menu_item.getText());
				// Removal is by component, not index. Returning right away ends the scan before
				// the reduced menu size can matter.
				menu.remove(menu_item);
				return;
			}//fi
		}//fi
	}//end for loop
}
}
