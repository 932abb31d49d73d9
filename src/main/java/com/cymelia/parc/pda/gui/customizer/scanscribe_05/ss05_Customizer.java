/*
 * Builds the Swing menus, toolbar widgets and display-panel listeners for an editing window with
 * two UI modes, ScanScribe and InkScribe, and installs or swaps them on a host menubar and
 * toolbar. The constructor creates one ss05_Controller and passes it to every menu, toolbar, mouse
 * and key listener, then builds every menu item list and toolbar control once. engage installs the
 * presentation for the mode chosen at construction; the two swap methods take one presentation
 * down and put up the other, using the menubar, toolbar and pane stored at engagement. The anchor,
 * checkerboard and mode buttons sit in static fields shared by every instance, while the
 * Window-menu helpers find items in the installed Window menu by their text.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainableMenuListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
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
import javax.swing.border.EmptyBorder;

/**
 * One instance serves one InteractionPane. m_menuBar and m_toolBar stay null until engage runs, so
 * engage must be called before the anchor-button methods, the swap methods or the Window-menu
 * helpers, all of which read those fields rather than taking parameters.
 */
public class ss05_Customizer implements ICustomize {
	
	/**
	 * After each presentation change the parent of this pane is repainted, so by engagement the
	 * pane must already sit inside a container.
	 */
	public InteractionPane m_interaction_pane = null;		// injected at instantiation
	public CustomizableIWMenuBar m_menuBar = null;			// set at engagement
	public JToolBar m_toolBar = null;						// set at engagement
	
	/**
	 * When true, both engage methods skip adding the Window menu and both disengage methods skip
	 * removing it, so the two stay in step.
	 */
	public boolean m_b_applet_mode = false;	 // automatically initialized at instantiation
	
	/**
	 * Each blank string is appended as the last entry of its toolbar combo box (color, size or
	 * family). The initial selections in the constructor pick other indices, so the blank entry is
	 * never the starting value.
	 */
	public String m_str_blank_color = " ";			// blank tool bar color menu item
	public String m_str_blank_font_size = " ";			// blank tool bar font size menu item
	public String m_str_blank_font_family = " ";		// blank tool bar font menu item
	
	/**
	 * Background for the toolbar buttons and combo boxes built in the constructor. The field is
	 * not final, but the components copy the Color reference at the moment they are built.
	 */
	public static Color m_iw_edit_tab_color = new Color( 248, 249, 237 );
	/**
	 * Takes the Color object held by m_iw_edit_tab_color during class initialization; assigning a
	 * new Color to that field later does not change this constant.
	 */
	static final Color m_menu_bg_color = m_iw_edit_tab_color;
	
	/**
	 * Read only by engage to pick which presentation to install first, and passed to the toolbar
	 * listener; the swap methods do not update it.
	 */
	public boolean m_b_initializing_in_inkscribe_mode = false;	// intialized at instantiation 
	
	/**
	 * Builds every menu list, listener and toolbar widget once; nothing is attached to a menubar
	 * or toolbar until engage. The steps run in a fixed order: the controller is made first and
	 * its mode set, each ActionListener wrapper is made before the items register it in bulk, and
	 * m_controller.initialize runs last, after the font family, size and color defaults have been
	 * copied into the controller.
	 */
	public ss05_Customizer( InteractionPane aInteractionPanel, boolean b_applet_mode, boolean b_initialize_in_inkscribe_mode ) {
		m_b_applet_mode = b_applet_mode;
		
		aInteractionPanel.setTitlePrefix("PARC ScanScribe v5     ");
		aInteractionPanel.setTitleExplicitly("PARC ScanScribe v5 ");
		
		m_interaction_pane = aInteractionPanel;
		m_controller = new ss05_Controller( aInteractionPanel, this, b_applet_mode );
			// make controller before UI event handlers
		
		if( b_initialize_in_inkscribe_mode ){ 
			// The flag and the controller's mode are set together so the controller reports the
			// right mode before any listener exists; whichever engage method runs later sets the
			// controller mode again to the same value.
			m_b_initializing_in_inkscribe_mode = true;
			m_controller.m_ss_or_ink_mode = ss05_Controller.INKSCRIBE_GUI_MODE;
		} else {
			m_b_initializing_in_inkscribe_mode = false;
			m_controller.m_ss_or_ink_mode = ss05_Controller.SCANSCRIBE_GUI_MODE;
		}
		
		// Items are appended to each SList in the order written below, and the whole list is
		// handed to the menubar only at engagement, so building it here has no visible effect yet.
		m_sl_menu_File = new SList();
		m_menuItem_FileNew = new JMenuItem();
		m_menuItem_FileNew.setText("New");
		m_menuItem_FileNew.setToolTipText("Create a new space");
		// KeyEvent virtual key codes for letters equal their uppercase ASCII codes, so
		// (char)KeyEvent.VK_N is 'N'.
		m_menuItem_FileNew.setMnemonic( (char)KeyEvent.VK_N );
		m_sl_menu_File.add(m_menuItem_FileNew);
		m_menuItem_FileLoad = new JMenuItem();
		m_menuItem_FileLoad.setText("Open");
		m_menuItem_FileLoad.setToolTipText("Load a space from a file");
		m_menuItem_FileLoad.setMnemonic( (char)KeyEvent.VK_O );
		m_sl_menu_File.add(m_menuItem_FileLoad);		
		m_menuItem_FileClose = new JMenuItem();
		m_menuItem_FileClose.setText("Close");
		m_menuItem_FileClose.setToolTipText("Close this window buffer");
		m_menuItem_FileClose.setMnemonic( (char)KeyEvent.VK_C );
		m_sl_menu_File.add(m_menuItem_FileClose);	
		m_menuItem_FileRevert = new JMenuItem();
		m_menuItem_FileRevert.setText("Revert");
		m_menuItem_FileRevert.setToolTipText("Revert to saved version of this buffer");
		m_menuItem_FileRevert.setMnemonic( (char)KeyEvent.VK_R);
		m_sl_menu_File.add(m_menuItem_FileRevert);	
		m_menuItem_FileSave = new JMenuItem();
		m_menuItem_FileSave.setText("Save");
		m_menuItem_FileSave.setToolTipText("Save the current space");
		m_menuItem_FileSave.setMnemonic( (char)KeyEvent.VK_S );
		m_sl_menu_File.add(m_menuItem_FileSave);		
		m_menuItem_FileSaveAs = new JMenuItem();
		m_menuItem_FileSaveAs.setText("SaveAs...");
		m_menuItem_FileSaveAs.setToolTipText("Save the current space to another file");
		m_menuItem_FileSaveAs.setMnemonic( (char)KeyEvent.VK_A );
		m_sl_menu_File.add(m_menuItem_FileSaveAs);
		m_menuItem_FileScan = new JMenuItem();
		m_menuItem_FileScan.setText("Scan...");
		m_menuItem_FileScan.setToolTipText("Scan in an image");
		// setMnemonic(char) maps a lowercase letter to its uppercase key code, so 'c' acts the
		// same as VK_C.
		m_menuItem_FileScan.setMnemonic( 'c' );
		m_sl_menu_File.add(m_menuItem_FileScan);
		m_menuItem_FilePageSetup = new JMenuItem();
		m_menuItem_FilePageSetup.setText("Page Setup");
		m_menuItem_FilePageSetup.setToolTipText("Scan in an image");
		m_menuItem_FilePageSetup.setMnemonic( 'u' );
		m_sl_menu_File.add(m_menuItem_FilePageSetup);
		m_menuItem_FilePrint = new JMenuItem();
		m_menuItem_FilePrint.setText("Print...");
		m_menuItem_FilePrint.setToolTipText("Print the space");
		m_menuItem_FilePrint.setMnemonic((char) KeyEvent.VK_P );
		m_sl_menu_File.add(m_menuItem_FilePrint);
		m_menuItem_FileExit = new JMenuItem();
		m_menuItem_FileExit.setText("Exit");
		m_menuItem_FileExit.setToolTipText("Exits program - prompts for save if needed");
		m_menuItem_FileExit.setMnemonic( 'x' );
		m_sl_menu_File.add(m_menuItem_FileExit);
			
		// adding listeners to File menu items
		m_menu_FileListener = new ChainableActionListener(new ss05_MenuFileListener( m_controller ));
		// One wrapper instance is registered on every File item, so every File action reaches a
		// single ss05_MenuFileListener that holds the shared controller.
		m_menuItem_FileNew.addActionListener(m_menu_FileListener);
		m_menuItem_FileClose.addActionListener(m_menu_FileListener);
		m_menuItem_FileRevert.addActionListener(m_menu_FileListener);
		m_menuItem_FileLoad.addActionListener(m_menu_FileListener);
		m_menuItem_FileSave.addActionListener(m_menu_FileListener);
		m_menuItem_FileSaveAs.addActionListener(m_menu_FileListener);
		m_menuItem_FileScan.addActionListener(m_menu_FileListener);
		m_menuItem_FilePageSetup.addActionListener(m_menu_FileListener);
		m_menuItem_FilePrint.addActionListener(m_menu_FileListener);
		m_menuItem_FileExit.addActionListener(m_menu_FileListener);
	
		
		/*** Creating and displaying the Edit menu ***/		
		m_sl_menu_Edit = new SList();
		
		// Starts disabled. In ScanScribe mode the engage method registers it with the menubar as
		// an item that is enabled only while a selection exists; InkScribe mode does not register
		// it.
		m_menuItem_EditRSGroup = new JMenuItem();
		m_menuItem_EditRSGroup.setText("Rotate/Scale Group");
		m_menuItem_EditRSGroup.setToolTipText("Rotate/Scale/Stretch all selection items as a group");
		m_menuItem_EditRSGroup.setMnemonic((char) KeyEvent.VK_G);
		// The accelerator is Ctrl+G, built from the key code and ActionEvent.CTRL_MASK; the
		// menubar makes it active once the list is installed.
		m_menuItem_EditRSGroup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));
		m_menuItem_EditRSGroup.setEnabled(false);
		m_sl_menu_Edit.add(m_menuItem_EditRSGroup);
		m_menuItem_EditRSIndividual = new JMenuItem();
		m_menuItem_EditRSIndividual.setText("Rotate/Scale Individual");
		m_menuItem_EditRSIndividual.setToolTipText("Rotate/Scale/Stretch the selected items individually");
		m_menuItem_EditRSIndividual.setMnemonic((char) KeyEvent.VK_I);
		m_menuItem_EditRSIndividual.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
		m_menuItem_EditRSIndividual.setEnabled(false);
		m_sl_menu_Edit.add(m_menuItem_EditRSIndividual);		
		
		// Separators are plain JSeparator objects placed in the SList between items, so the item
		// list mixes menu items and separators.
		m_sl_menu_Edit.add(new JSeparator());
		
		// Undo and Redo both start disabled; the toolbar Undo button built later also starts
		// disabled.
		m_menuItem_EditUndo = new JMenuItem();
		m_menuItem_EditUndo.setText("Undo");
		m_menuItem_EditUndo.setToolTipText("Undo edit operations");
		m_menuItem_EditUndo.setMnemonic((char) KeyEvent.VK_Z );
		m_menuItem_EditUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		m_menuItem_EditUndo.setEnabled(false);
		m_sl_menu_Edit.add(m_menuItem_EditUndo);
		
		m_menuItem_EditRedo = new JMenuItem();
		m_menuItem_EditRedo.setText("Redo");
		m_menuItem_EditRedo.setToolTipText("Redo edit operations");
		m_menuItem_EditRedo.setMnemonic((char) KeyEvent.VK_Y );
		m_menuItem_EditRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
		m_menuItem_EditRedo.setEnabled(false);
		m_sl_menu_Edit.add(m_menuItem_EditRedo);	
		
		// Select All is the only item in this group that starts enabled.
		m_menuItem_EditSelectAll = new JMenuItem();
		m_menuItem_EditSelectAll.setText("Select All");
		m_menuItem_EditSelectAll.setToolTipText("Select all image objects");
		m_menuItem_EditSelectAll.setEnabled(true);
		m_menuItem_EditSelectAll.setMnemonic((char)   KeyEvent.VK_A);
		m_menuItem_EditSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		m_sl_menu_Edit.add(m_menuItem_EditSelectAll);
		
		m_menuItem_EditSelectAnchored = new JMenuItem();
		m_menuItem_EditSelectAnchored.setText("Select Anchored Image Objects");
		m_menuItem_EditSelectAnchored.setToolTipText("Select anchored image objects (e.g. background); make them selectable by clicking");
		m_menuItem_EditSelectAnchored.setEnabled(false);
		m_menuItem_EditSelectAnchored.setMnemonic((char)  KeyEvent.VK_B);
		m_sl_menu_Edit.add(m_menuItem_EditSelectAnchored);

		m_sl_menu_Edit.add(new JSeparator());
		
		m_menuItem_EditCut = new JMenuItem();
		m_menuItem_EditCut.setText("Cut");
		m_menuItem_EditCut.setToolTipText("Cut selected items to the clipboard");
		m_menuItem_EditCut.setMnemonic((char) KeyEvent.VK_X );
		m_menuItem_EditCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		// Cut, Copy and Paste start enabled only if InteractionPane's static cut buffer is
		// non-null at construction. Once engaged, the menubar's selection and clip-buffer
		// registrations take over their enabled state.
		m_menuItem_EditCut.setEnabled( InteractionPane.getCutBuffer() != null );
		m_sl_menu_Edit.add(m_menuItem_EditCut);
		m_menuItem_EditCopy = new JMenuItem();
		m_menuItem_EditCopy.setText("Copy");
		m_menuItem_EditCopy.setToolTipText("Place copies of selected items on the clipboard ");
		m_menuItem_EditCopy.setMnemonic((char) KeyEvent.VK_C );
		m_menuItem_EditCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		m_menuItem_EditCopy.setEnabled( InteractionPane.getCutBuffer() != null );
		m_sl_menu_Edit.add(m_menuItem_EditCopy);
		m_menuItem_EditPaste = new JMenuItem();
		m_menuItem_EditPaste.setText("Paste");
		m_menuItem_EditPaste.setToolTipText("Paste in items from the clipboard");
		m_menuItem_EditPaste.setMnemonic((char) KeyEvent.VK_V );
		m_menuItem_EditPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		m_menuItem_EditPaste.setEnabled( InteractionPane.getCutBuffer() != null );
		m_sl_menu_Edit.add(m_menuItem_EditPaste);

		// Duplicate has no setEnabled call, so it starts enabled until the menubar's selection
		// registration changes it.
		m_menuItem_EditDuplicate = new JMenuItem();
		m_menuItem_EditDuplicate.setText("Duplicate");
		m_menuItem_EditDuplicate.setToolTipText("Duplicate the currently selected item(s)");
		m_menuItem_EditDuplicate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
		m_menuItem_EditDuplicate.setMnemonic((char) KeyEvent.VK_D );
		m_sl_menu_Edit.add(m_menuItem_EditDuplicate);
		
		m_sl_menu_Edit.add(new JSeparator());
		
		m_menuItem_EditMerge = new JMenuItem();
		m_menuItem_EditMerge.setText("Merge");
		m_menuItem_EditMerge.setToolTipText("Merge the currently selected item(s)");
		m_menuItem_EditMerge.setMnemonic((char) KeyEvent.VK_M );
		m_sl_menu_Edit.add(m_menuItem_EditMerge);
		
		m_sl_menu_Edit.add(new JSeparator());
		
		// Restore and Apply both start disabled; m_menu_apply_processing_enable_listener, built
		// from the controller, is prepended to the Edit menu listener at engagement.
		m_menuItem_EditRestoreUnprocessedImage = new JMenuItem();
		m_menuItem_EditRestoreUnprocessedImage.setText("Restore Unprocessed Image");
		m_menuItem_EditRestoreUnprocessedImage.setToolTipText("Restore unprocessed image without Foreground/Transparent Background separation");
		m_menuItem_EditRestoreUnprocessedImage.setEnabled(false);
		m_sl_menu_Edit.add(m_menuItem_EditRestoreUnprocessedImage);

		m_menuItem_EditApplyImageProcessing = new JMenuItem();
		m_menuItem_EditApplyImageProcessing.setText("Apply FG/BG Image Processing");
		m_menuItem_EditApplyImageProcessing.setToolTipText("Apply image processing to normalize colors and set background transparent");
		m_menuItem_EditApplyImageProcessing.setEnabled(false);
		m_sl_menu_Edit.add(m_menuItem_EditApplyImageProcessing);
		
		//add background sensitivity submenu
		String sensitivity_submenu_prefix = "  -Background Sensitivity: "; 
		// The title is the prefix plus "   10", so the submenu shows 10 as the current sensitivity
		// while none of its ten check items is selected.
		m_edit_sensitivity_submenu = new JMenu(sensitivity_submenu_prefix+"   10");
		
		m_esubmenu_sensitivity_0_menuitem = new JCheckBoxMenuItem( "0" );
		// All ten sensitivity items carry the same action command, setBackgroundSensitivity; only
		// the item text, "0" through "80", tells them apart.
		m_esubmenu_sensitivity_0_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_0_menuitem );
		m_esubmenu_sensitivity_0_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_0_menuitem.setSelected(false);
		m_esubmenu_sensitivity_0_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_2_menuitem = new JCheckBoxMenuItem( "2" );
		m_esubmenu_sensitivity_2_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_2_menuitem );
		m_esubmenu_sensitivity_2_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_2_menuitem.setSelected(false);
		m_esubmenu_sensitivity_2_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_4_menuitem = new JCheckBoxMenuItem( "4" );
		m_esubmenu_sensitivity_4_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_4_menuitem );
		m_esubmenu_sensitivity_4_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_4_menuitem.setSelected(false);
		m_esubmenu_sensitivity_4_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_7_menuitem = new JCheckBoxMenuItem( "7" );
		m_esubmenu_sensitivity_7_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_7_menuitem );
		m_esubmenu_sensitivity_7_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_7_menuitem.setSelected(false);
		m_esubmenu_sensitivity_7_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_10_menuitem = new JCheckBoxMenuItem( "10" );
		m_esubmenu_sensitivity_10_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_10_menuitem ); 
		m_esubmenu_sensitivity_10_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_10_menuitem.setSelected(false);
		m_esubmenu_sensitivity_10_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_15_menuitem = new JCheckBoxMenuItem( "15" );
		m_esubmenu_sensitivity_15_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_15_menuitem ); 
		m_esubmenu_sensitivity_15_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_15_menuitem.setSelected(false);
		m_esubmenu_sensitivity_15_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_20_menuitem = new JCheckBoxMenuItem( "20" );
		m_esubmenu_sensitivity_20_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_20_menuitem ); 
		m_esubmenu_sensitivity_20_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_20_menuitem.setSelected(false);
		m_esubmenu_sensitivity_20_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_30_menuitem = new JCheckBoxMenuItem( "30" );
		m_esubmenu_sensitivity_30_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_30_menuitem ); 
		m_esubmenu_sensitivity_30_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_30_menuitem.setSelected(false);
		m_esubmenu_sensitivity_30_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_40_menuitem = new JCheckBoxMenuItem( "40" );
		m_esubmenu_sensitivity_40_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_40_menuitem ); 
		m_esubmenu_sensitivity_40_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_40_menuitem.setSelected(false);
		m_esubmenu_sensitivity_40_menuitem.setEnabled(true);
		m_esubmenu_sensitivity_80_menuitem = new JCheckBoxMenuItem( "80" );
		m_esubmenu_sensitivity_80_menuitem.setActionCommand("setBackgroundSensitivity");
		m_edit_sensitivity_submenu.add( m_esubmenu_sensitivity_80_menuitem ); 
		m_esubmenu_sensitivity_80_menuitem.addActionListener(m_menu_OptionsListener);
		m_esubmenu_sensitivity_80_menuitem.setSelected(false);
		m_esubmenu_sensitivity_80_menuitem.setEnabled(true);

		// The Edit sensitivity submenu starts disabled as a whole although each of its items is
		// enabled; the Options menu has a twin submenu built from separate item objects.
		m_edit_sensitivity_submenu.setToolTipText("Set the sensitivity of detecting transparent background");
		m_edit_sensitivity_submenu.setEnabled(false);
		m_sl_menu_Edit.add(m_edit_sensitivity_submenu);

		// Uses the action command enhanceTextGraphicsContrast, the same one as the Options twin
		// built later. This copy starts disabled, while the Options copy starts enabled.
		m_menuItem_EditEnhanceTextGraphicsContrast = new JCheckBoxMenuItem();
		m_menuItem_EditEnhanceTextGraphicsContrast.setText("  -Enhance Text&Graphics Contrast");
		m_menuItem_EditEnhanceTextGraphicsContrast.setActionCommand( "enhanceTextGraphicsContrast" );
		m_menuItem_EditEnhanceTextGraphicsContrast.setToolTipText("Enhance the contrast of text and line art");
		m_menuItem_EditEnhanceTextGraphicsContrast.setEnabled(false);
		m_sl_menu_Edit.add( m_menuItem_EditEnhanceTextGraphicsContrast );

		// Keystone Unwarp starts enabled. The toolbar buttons that abandon or perform keystone
		// correction are built later but are not placed on the toolbar by this class.
		m_menuItem_EditKeystoneUnwarp = new JMenuItem();
		m_menuItem_EditKeystoneUnwarp.setText("Keystone Unwarp");
		m_menuItem_EditKeystoneUnwarp.setToolTipText("Unwarp image keystoning. Drag corners of rectangle");
		m_menuItem_EditKeystoneUnwarp.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditKeystoneUnwarp);
		
		// Built with the text SharpenBlur, then given new display text. The explicit action
		// command sharpenBlurImage keeps the command string independent of the label, because a
		// JMenuItem with no command set reports its text instead.
		m_menuItem_EditSharpenBlurCommand = new JMenuItem( "SharpenBlur" );
		m_menuItem_EditSharpenBlurCommand.setText("Sharpen/Blur image");
		m_menuItem_EditSharpenBlurCommand.setActionCommand( "sharpenBlurImage" );
		m_menuItem_EditSharpenBlurCommand.setToolTipText("Unsharp mask to blur or sharpen image");
		m_menuItem_EditSharpenBlurCommand.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditSharpenBlurCommand);
		
		//add sharpen submenu
		String sharpen_submenu_prefix = "  -Sharpen/Blur amount:  "; 
		// The title shows 3 as the starting amount. The eleven items run from Max Blur through -4
		// to -1, a neutral entry, 1 to 4, and Max Sharpen. None starts selected.
		m_sharpen_blur_amount_submenu = new JMenu(sharpen_submenu_prefix+"3");
		m_submenu_sharpen_blur_neg5_menuitem = new JCheckBoxMenuItem( "Max Blur" );
		// All eleven amount items share the sharpenBlurAmount command, so a handler must use the
		// item text or the event source to read the chosen amount.
		m_submenu_sharpen_blur_neg5_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_neg5_menuitem );
		m_submenu_sharpen_blur_neg5_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_neg5_menuitem.setSelected(false);
		m_submenu_sharpen_blur_neg5_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_neg4_menuitem = new JCheckBoxMenuItem( "-4" );
		m_submenu_sharpen_blur_neg4_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_neg4_menuitem ); 
		m_submenu_sharpen_blur_neg4_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_neg4_menuitem.setSelected(false);
		m_submenu_sharpen_blur_neg4_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_neg3_menuitem = new JCheckBoxMenuItem( "-3" );
		m_submenu_sharpen_blur_neg3_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_neg3_menuitem );
		m_submenu_sharpen_blur_neg3_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_neg3_menuitem.setSelected(false);
		m_submenu_sharpen_blur_neg3_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_neg2_menuitem = new JCheckBoxMenuItem( "-2" );
		m_submenu_sharpen_blur_neg2_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_neg2_menuitem );
		m_submenu_sharpen_blur_neg2_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_neg2_menuitem.setSelected(false);
		m_submenu_sharpen_blur_neg2_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_neg1_menuitem = new JCheckBoxMenuItem( "-1" );
		m_submenu_sharpen_blur_neg1_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_neg1_menuitem );
		m_submenu_sharpen_blur_neg1_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_neg1_menuitem.setSelected(false);
		m_submenu_sharpen_blur_neg1_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_null_menuitem = new JCheckBoxMenuItem( "neither sharpen nor blur" );
		m_submenu_sharpen_blur_null_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_null_menuitem ); 
		m_submenu_sharpen_blur_null_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_null_menuitem.setSelected(false);
		m_submenu_sharpen_blur_null_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_pos1_menuitem = new JCheckBoxMenuItem( "1" );
		m_submenu_sharpen_blur_pos1_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_pos1_menuitem ); 
		m_submenu_sharpen_blur_pos1_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_pos1_menuitem.setSelected(false);
		m_submenu_sharpen_blur_pos1_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_pos2_menuitem = new JCheckBoxMenuItem( "2" );
		m_submenu_sharpen_blur_pos2_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_pos2_menuitem );
		m_submenu_sharpen_blur_pos2_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_pos2_menuitem.setSelected(false);
		m_submenu_sharpen_blur_pos2_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_pos3_menuitem = new JCheckBoxMenuItem( "3" );
		m_submenu_sharpen_blur_pos3_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_pos3_menuitem );
		m_submenu_sharpen_blur_pos3_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_pos3_menuitem.setSelected(false);
		m_submenu_sharpen_blur_pos3_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_pos4_menuitem = new JCheckBoxMenuItem( "4" );
		m_submenu_sharpen_blur_pos4_menuitem.setActionCommand("sharpenBlurAmount");
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_pos4_menuitem );
		m_submenu_sharpen_blur_pos4_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_pos4_menuitem.setSelected(false);
		m_submenu_sharpen_blur_pos4_menuitem.setEnabled(true);
		m_submenu_sharpen_blur_pos5_menuitem = new JCheckBoxMenuItem( "Max Sharpen" );
		m_submenu_sharpen_blur_pos5_menuitem.setActionCommand("sharpenBlurAmount"); 
		m_sharpen_blur_amount_submenu.add( m_submenu_sharpen_blur_pos5_menuitem );
		m_submenu_sharpen_blur_pos5_menuitem.addActionListener(m_menu_EditListener);
		m_submenu_sharpen_blur_pos5_menuitem.setSelected(false);
		m_submenu_sharpen_blur_pos5_menuitem.setEnabled(true);
		
		// Unlike the sensitivity submenu, this submenu is never disabled here, so it is usable
		// from the start.
		m_sharpen_blur_amount_submenu.setToolTipText("Amount to sharpen or blur the image");
		m_sl_menu_Edit.add(m_sharpen_blur_amount_submenu);

		
		m_sl_menu_Edit.add(new JSeparator());
		
		// Connected Figures and both Structure items start disabled; in ScanScribe mode engage
		// registers all three as items enabled only while a selection exists.
		m_menuItem_EditConnectedFigures = new JMenuItem();
		m_menuItem_EditConnectedFigures.setText("Connected Figures");
		m_menuItem_EditConnectedFigures.setToolTipText("For selected material, break into" +
				"smaller connected figures");
		m_menuItem_EditConnectedFigures.setEnabled(false);
		m_menuItem_EditConnectedFigures.setMnemonic((char) KeyEvent.VK_F );
		m_sl_menu_Edit.add(m_menuItem_EditConnectedFigures);
		
		m_menuItem_EditStructureSelected = new JMenuItem();
		m_menuItem_EditStructureSelected.setText("Structure Selected");
		m_menuItem_EditStructureSelected.setToolTipText("For selected material, break into " +
				"smallerconnected figures and form structured objects");
		m_menuItem_EditStructureSelected.setEnabled(false);
		m_menuItem_EditStructureSelected.setMnemonic( 'u' );
		m_sl_menu_Edit.add(m_menuItem_EditStructureSelected);

		m_menuItem_EditStructureExperimental = new JMenuItem();
		m_menuItem_EditStructureExperimental.setText("Structure Experimental");
		m_menuItem_EditStructureExperimental.setToolTipText("For selected material, break into " +
				"smallerconnected figures and form structured objects");
		m_menuItem_EditStructureExperimental.setEnabled(false);
		m_menuItem_EditStructureExperimental.setMnemonic( 'u' );
		m_sl_menu_Edit.add(m_menuItem_EditStructureExperimental);
		
		// adding listeners to Edit menu items
		m_menu_EditListener = new ChainableActionListener(new ss05_MenuEditListener( m_controller ));
		
		m_menuItem_EditRSGroup.addActionListener(m_menu_EditListener);
		m_menuItem_EditRSIndividual.addActionListener(m_menu_EditListener);
		m_menuItem_EditUndo.addActionListener(m_menu_EditListener);
		m_menuItem_EditRedo.addActionListener(m_menu_EditListener);
		m_menuItem_EditCut.addActionListener(m_menu_EditListener);
		m_menuItem_EditCopy.addActionListener(m_menu_EditListener);
		m_menuItem_EditPaste.addActionListener(m_menu_EditListener);
		m_menuItem_EditDuplicate.addActionListener(m_menu_EditListener);
		m_menuItem_EditMerge.addActionListener(m_menu_EditListener);
		m_menuItem_EditSelectAll.addActionListener(m_menu_EditListener);
		m_menuItem_EditSelectAnchored.addActionListener(m_menu_EditListener);
		m_menuItem_EditRestoreUnprocessedImage.addActionListener(m_menu_EditListener);
		m_menuItem_EditApplyImageProcessing.addActionListener(m_menu_EditListener);
		// The Edit copies of the sensitivity items are registered with the Edit listener here,
		// while their Options twins go to the Options listener.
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
		m_menuItem_EditSharpenBlurCommand.addActionListener( m_menu_EditListener );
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
		m_menuItem_EditStructureExperimental.addActionListener(m_menu_EditListener);

		// Stored in a field so that engage can prepend this exact instance to the Edit menu
		// listener and disengageScanScribeCustomization can remove the same object.
		m_menu_apply_processing_enable_listener = 
			new EditMenuApplyProcessingEnableListener( m_controller );
		
		
		/*** Creating and displaying the Options menu ***/
		m_sl_menu_Options = new SList();
		
		// A ButtonGroup lets at most one member be selected; together with the initial selection
		// of Rectangle/Lasso, exactly one drag-select choice is always checked.
		m_menuGroup_OptionsDragSelect = new ButtonGroup();
		
		// Kept only in a local variable; the Options listener registered on it later is its only
		// link to the rest of the code.
		JMenuItem menuItem_Options_InkScribeMode = new JMenuItem();
		menuItem_Options_InkScribeMode.setText("Goto InkScribe UI mode");
		menuItem_Options_InkScribeMode.setToolTipText("Switch UI mode to favor drawing");
		m_sl_menu_Options.add(menuItem_Options_InkScribeMode);
				
		m_sl_menu_Options.add(new JSeparator());
		
		m_menuItem_OptionsDragSelectRectangleLasso = new JRadioButtonMenuItem( "Rectangle/Lasso" );
		m_menuItem_OptionsDragSelectRectangleLasso.setToolTipText(
			"Simultaneous rectangle (diagonal stroke) or lasso (closed stroke) to select items");
		m_menuItem_OptionsDragSelectRectangleLasso.setMnemonic((char)  KeyEvent.VK_C);
		m_menuGroup_OptionsDragSelect.add(m_menuItem_OptionsDragSelectRectangleLasso);
		// Rectangle/Lasso is the starting drag-select mode; selecting another radio item clears it
		// through the group.
		m_menuItem_OptionsDragSelectRectangleLasso.setSelected(true);
		m_sl_menu_Options.add(m_menuItem_OptionsDragSelectRectangleLasso);
		
		m_menuItem_OptionsDragSelectRectangleOnly = new JRadioButtonMenuItem( "Rectangle Only" );
		m_menuItem_OptionsDragSelectRectangleOnly.setToolTipText(
			"Drag a rectangle only to select items");
		m_menuItem_OptionsDragSelectRectangleOnly.setMnemonic((char)  KeyEvent.VK_R);
		m_menuGroup_OptionsDragSelect.add(m_menuItem_OptionsDragSelectRectangleOnly);
		m_sl_menu_Options.add(m_menuItem_OptionsDragSelectRectangleOnly);
		
		m_menuItem_OptionsDragSelectLassoOnly = new JRadioButtonMenuItem( "Lasso Only" );
		m_menuItem_OptionsDragSelectLassoOnly.setToolTipText(
			"Drag a lasso only to select items");
		m_menuItem_OptionsDragSelectLassoOnly.setMnemonic((char)  KeyEvent.VK_L);
		m_menuGroup_OptionsDragSelect.add(m_menuItem_OptionsDragSelectLassoOnly);
		m_sl_menu_Options.add(m_menuItem_OptionsDragSelectLassoOnly);
		
		m_sl_menu_Options.add(new JSeparator());
		
		m_menuItem_OptionsBasicAutoGroup = new JCheckBoxMenuItem();
		m_menuItem_OptionsBasicAutoGroup.setText("Basic Auto-Group");
		m_menuItem_OptionsBasicAutoGroup.setToolTipText("Automatically group selected items");
		// Basic auto-group and auto-ungroup start checked, while the advanced option starts
		// unchecked and disabled.
		m_menuItem_OptionsBasicAutoGroup.setSelected(true);
		m_menuItem_OptionsBasicAutoGroup.setMnemonic((char) KeyEvent.VK_G );
		m_sl_menu_Options.add(m_menuItem_OptionsBasicAutoGroup);
		
		m_menuItem_OptionsBasicAutoUngroup = new JCheckBoxMenuItem();
		m_menuItem_OptionsBasicAutoUngroup.setText("Basic Auto-Ungroup");
		m_menuItem_OptionsBasicAutoUngroup.setToolTipText("Automatically ungroup items moved away from a group");
		m_menuItem_OptionsBasicAutoUngroup.setSelected(true);
		m_menuItem_OptionsBasicAutoUngroup.setMnemonic((char) KeyEvent.VK_U );
		m_sl_menu_Options.add(m_menuItem_OptionsBasicAutoUngroup);
		
		m_menuItem_OptionsAdvancedAutoGroup = new JCheckBoxMenuItem();
		m_menuItem_OptionsAdvancedAutoGroup.setText("Advanced Auto-Group/Ungroup");
		m_menuItem_OptionsAdvancedAutoGroup.setToolTipText("Automatically form groups of items that look like they belong together");
		m_menuItem_OptionsAdvancedAutoGroup.setMnemonic((char) KeyEvent.VK_A );
		m_menuItem_OptionsAdvancedAutoGroup.setSelected(false);
		m_menuItem_OptionsAdvancedAutoGroup.setEnabled(false);
		m_sl_menu_Options.add(m_menuItem_OptionsAdvancedAutoGroup);
		
		m_sl_menu_Options.add(new JSeparator());
		
		m_menuItem_OptionsImmediateRotateScale = new JCheckBoxMenuItem();
		m_menuItem_OptionsImmediateRotateScale.setText("Immediate Rotate/Scale");
		m_menuItem_OptionsImmediateRotateScale.setToolTipText("Rotate/Scale image objects immediately, or wait until mouse released");
		// The check state copies the controller's value at construction, so the menu and the
		// controller agree when the window opens.
		m_menuItem_OptionsImmediateRotateScale.setSelected( m_controller.m_b_immediate_rotate_scale );
		m_sl_menu_Options.add(m_menuItem_OptionsImmediateRotateScale);

		m_sl_menu_Options.add(new JSeparator());
		
		// Starts unchecked. Its state is separate from m_controller.m_b_use_virtual_keyboard,
		// which the engage methods set to a per-mode default unless the user has chosen this
		// session.
		m_menuItem_OptionsVirtualKeyboard = new JCheckBoxMenuItem();
		m_menuItem_OptionsVirtualKeyboard.setText("Soft Keyboard");
		m_menuItem_OptionsVirtualKeyboard.setToolTipText("Bring up virtual keyboard to tap characters for text entry.");
		m_menuItem_OptionsVirtualKeyboard.setSelected( false );
		m_sl_menu_Options.add(m_menuItem_OptionsVirtualKeyboard);
		
		// Auto Font Size starts checked.
		m_menuItem_OptionsAutoFontSize = new JCheckBoxMenuItem();
		m_menuItem_OptionsAutoFontSize.setText("Auto Font Size");
		m_menuItem_OptionsAutoFontSize.setToolTipText("Automatically estimate font size for typed text that replaces image material.");
		m_menuItem_OptionsAutoFontSize.setSelected( true );
		m_sl_menu_Options.add(m_menuItem_OptionsAutoFontSize);
		
		m_menuItem_OptionsAutoFontSize.setSelected( true );
		
		m_sl_menu_Options.add(new JSeparator());
		
		m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad = new JCheckBoxMenuItem();
		m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad.setText("Automatic FG/BG Color Processing on Image Load");
		m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad.setToolTipText("On loading or pasting from an external image source, automatically normalize colors and set background transparent");
		// Copies the controller's current setting, as the rotate/scale item does, so the check
		// mark matches the controller at construction.
		m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad.setSelected( m_controller.m_b_automaticFGBGProcessingOnImageLoad );
		m_sl_menu_Options.add(m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad);

		//add background sensitivity submenu
		m_options_sensitivity_submenu = new JMenu(sensitivity_submenu_prefix+"   10");
					
		m_osubmenu_sensitivity_0_menuitem = new JCheckBoxMenuItem( "0" );
		m_osubmenu_sensitivity_0_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_0_menuitem );
		m_osubmenu_sensitivity_0_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_0_menuitem.setSelected(false);
		m_osubmenu_sensitivity_0_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_2_menuitem = new JCheckBoxMenuItem( "2" );
		m_osubmenu_sensitivity_2_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_2_menuitem );
		m_osubmenu_sensitivity_2_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_2_menuitem.setSelected(false);
		m_osubmenu_sensitivity_2_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_4_menuitem = new JCheckBoxMenuItem( "4" );
		m_osubmenu_sensitivity_4_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_4_menuitem );
		m_osubmenu_sensitivity_4_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_4_menuitem.setSelected(false);
		m_osubmenu_sensitivity_4_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_7_menuitem = new JCheckBoxMenuItem( "7" );
		m_osubmenu_sensitivity_7_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_7_menuitem );
		m_osubmenu_sensitivity_7_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_7_menuitem.setSelected(false);
		m_osubmenu_sensitivity_7_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_10_menuitem = new JCheckBoxMenuItem( "10" );
		m_osubmenu_sensitivity_10_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_10_menuitem ); 
		m_osubmenu_sensitivity_10_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_10_menuitem.setSelected(false);
		m_osubmenu_sensitivity_10_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_15_menuitem = new JCheckBoxMenuItem( "15" );
		m_osubmenu_sensitivity_15_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_15_menuitem ); 
		m_osubmenu_sensitivity_15_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_15_menuitem.setSelected(false);
		m_osubmenu_sensitivity_15_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_20_menuitem = new JCheckBoxMenuItem( "20" );
		m_osubmenu_sensitivity_20_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_20_menuitem ); 
		m_osubmenu_sensitivity_20_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_20_menuitem.setSelected(false);
		m_osubmenu_sensitivity_20_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_30_menuitem = new JCheckBoxMenuItem( "30" );
		m_osubmenu_sensitivity_30_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_30_menuitem ); 
		m_osubmenu_sensitivity_30_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_30_menuitem.setSelected(false);
		m_osubmenu_sensitivity_30_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_40_menuitem = new JCheckBoxMenuItem( "40" );
		m_osubmenu_sensitivity_40_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_40_menuitem ); 
		m_osubmenu_sensitivity_40_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_40_menuitem.setSelected(false);
		m_osubmenu_sensitivity_40_menuitem.setEnabled(true);
		m_osubmenu_sensitivity_80_menuitem = new JCheckBoxMenuItem( "80" );
		m_osubmenu_sensitivity_80_menuitem.setActionCommand("setBackgroundSensitivity");
		m_options_sensitivity_submenu.add( m_osubmenu_sensitivity_80_menuitem ); 
		m_osubmenu_sensitivity_80_menuitem.addActionListener(m_menu_OptionsListener);
		m_osubmenu_sensitivity_80_menuitem.setSelected(false);
		m_osubmenu_sensitivity_80_menuitem.setEnabled(true);

		m_options_sensitivity_submenu.setToolTipText("Set the sensitivity of detecting transparent background");
		m_sl_menu_Options.add(m_options_sensitivity_submenu);

		// Starts enabled, unlike its Edit twin, and is shared with the InkScribe options list.
		m_menuItem_OptionsEnhanceTextGraphicsContrast = new JCheckBoxMenuItem();
		m_menuItem_OptionsEnhanceTextGraphicsContrast.setText("  -Enhance Text&Graphics Contrast");
		m_menuItem_OptionsEnhanceTextGraphicsContrast.setActionCommand( "enhanceTextGraphicsContrast" );
		m_menuItem_OptionsEnhanceTextGraphicsContrast.setToolTipText("Enhance the contrast of text and line art");
		m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
		m_sl_menu_Options.add( m_menuItem_OptionsEnhanceTextGraphicsContrast );

		
		m_sl_menu_Options.add(new JSeparator());
		
		// Figures on Load and Structure on Load both start disabled and unchecked.
		m_menuItem_OptionsMaskOnLoad = new JCheckBoxMenuItem();
		m_menuItem_OptionsMaskOnLoad.setText("Figures on Load");
		m_menuItem_OptionsMaskOnLoad.setToolTipText("On loading, automatically break image " +
				"into smaller components");
		m_menuItem_OptionsMaskOnLoad.setMnemonic((char) KeyEvent.VK_F );
		m_menuItem_OptionsMaskOnLoad.setEnabled(false);
		m_sl_menu_Options.add(m_menuItem_OptionsMaskOnLoad);
		
		m_menuItem_OptionsStructureOnLoad = new JCheckBoxMenuItem();
		m_menuItem_OptionsStructureOnLoad.setText("Structure on Load");
		m_menuItem_OptionsStructureOnLoad.setEnabled(false);
		m_menuItem_OptionsStructureOnLoad.setToolTipText("On loading, break image into " +
				"smaller connected figures and form structured objects from selected objects");
		m_menuItem_OptionsStructureOnLoad.setMnemonic((char) KeyEvent.VK_S );
		m_sl_menu_Options.add(m_menuItem_OptionsStructureOnLoad);
		
		m_sl_menu_Options.add(new JSeparator());
		
		m_menuItem_OptionsRuler = new JCheckBoxMenuItem();
		m_menuItem_OptionsRuler.setText("Ruler");
		m_menuItem_OptionsRuler.setToolTipText("Show ruler");
		m_menuItem_OptionsRuler.setEnabled(true);
		m_sl_menu_Options.add(m_menuItem_OptionsRuler);
		
		m_sl_menu_Options.add(new JSeparator());
				
		// Checked by default. It is separate from the shared checkerboard toolbar button, which is
		// wired to the toolbar listener instead.
		m_menuItem_OptionsCheckerboardBackground = new JCheckBoxMenuItem();
		m_menuItem_OptionsCheckerboardBackground.setText("Checkerboard background");
		m_menuItem_OptionsCheckerboardBackground.setToolTipText("Checkerboard background " +
				"to show tranparency");
		m_menuItem_OptionsCheckerboardBackground.setEnabled(true);
		m_menuItem_OptionsCheckerboardBackground.setSelected(true);
		m_sl_menu_Options.add(m_menuItem_OptionsCheckerboardBackground);
		
		// adding listeners to the Options menu items 
		m_menu_OptionsListener = new ChainableActionListener(new ss05_MenuOptionsListener( m_controller ));
		
		menuItem_Options_InkScribeMode.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsDragSelectRectangleLasso.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsDragSelectRectangleOnly.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsDragSelectLassoOnly.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsBasicAutoGroup.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsBasicAutoUngroup.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsAdvancedAutoGroup.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsImmediateRotateScale.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsVirtualKeyboard.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsAutoFontSize.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsMaskOnLoad.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsStructureOnLoad.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsRuler.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsCheckerboardBackground.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad.addActionListener(m_menu_OptionsListener);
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
		m_menuItem_OptionsEnhanceTextGraphicsContrast.addActionListener(m_menu_OptionsListener);

		// options menu for ink mode  
		m_sl_ink_menu_Options = new SList();

		JMenuItem ink_menuItem_Options_ScanScribeMode = new JMenuItem();
		ink_menuItem_Options_ScanScribeMode.setText("Goto ScanScribe UI mode");
		ink_menuItem_Options_ScanScribeMode.setToolTipText("Switch UI mode to favor mouse edit operations");
		ink_menuItem_Options_ScanScribeMode.setMnemonic((char) KeyEvent.VK_M );
		m_sl_ink_menu_Options.add(ink_menuItem_Options_ScanScribeMode);

		m_sl_ink_menu_Options.add(new JSeparator());
		
		// An alias of the ScanScribe Options wrapper, so the switch back to ScanScribe mode is
		// handled by the same ss05_MenuOptionsListener.
		m_ink_menu_OptionsListener = m_menu_OptionsListener;
		ink_menuItem_Options_ScanScribeMode.addActionListener(m_ink_menu_OptionsListener);
		
		m_sl_ink_menu_Options.add(m_menuItem_OptionsImmediateRotateScale);
		m_sl_ink_menu_Options.add(m_menuItem_OptionsVirtualKeyboard);
		m_sl_ink_menu_Options.add(m_menuItem_OptionsAutoFontSize);
		m_sl_ink_menu_Options.add(m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad);
		m_sl_ink_menu_Options.add(m_options_sensitivity_submenu);
		m_sl_ink_menu_Options.add(m_menuItem_OptionsEnhanceTextGraphicsContrast);
		m_sl_ink_menu_Options.add(new JSeparator());
		m_sl_ink_menu_Options.add(m_menuItem_OptionsRuler);
		m_sl_ink_menu_Options.add(m_menuItem_OptionsCheckerboardBackground);
		
		/*** Creating and displaying the Window menu ***/		
		m_sl_menu_Window = new SList();
		
		// One wrapper serves the Delete item, the default buffer item and every buffer item that
		// addNewWindowMenuItem adds later.
		m_menu_WindowListener = new ChainableActionListener(new ss05_MenuWindowListener(m_controller));
		
		m_menuItem_WindowDeleteCurrentWindow = new JMenuItem();
		m_menuItem_WindowDeleteCurrentWindow.setText("Delete Current Window");
		m_menuItem_WindowDeleteCurrentWindow.setEnabled(true);
		m_sl_menu_Window.add(m_menuItem_WindowDeleteCurrentWindow);

		m_sl_menu_Window.add(new JSeparator());

		m_menuItem_WindowDeleteCurrentWindow.addActionListener(m_menu_WindowListener);
		
		// A check box labeled with the controller's default buffer name. setSelectedWindowMenuItem
		// later checks or unchecks it by matching this text.
		m_menuItem_WindowDefaultInitialBufferName = new JCheckBoxMenuItem();
		m_menuItem_WindowDefaultInitialBufferName.setText(m_controller.m_str_default_initial_buffer_name);
		m_menuItem_WindowDefaultInitialBufferName.setEnabled(true);
		m_sl_menu_Window.add(m_menuItem_WindowDefaultInitialBufferName);

		m_menuItem_WindowDefaultInitialBufferName.addActionListener(m_menu_WindowListener);
		
		
		/*** Creating and displaying the Help menu ***/		
		m_sl_menu_Help = new SList();
		m_menuItem_HelpMemory = new JMenuItem();
		m_menuItem_HelpMemory.setText("Memory");
		m_menuItem_HelpMemory.setToolTipText("About memory usage");
		m_menuItem_HelpMemory.setMnemonic( (char)KeyEvent.VK_M );
		m_sl_menu_Help.add(m_menuItem_HelpMemory);
		// About is kept only in a local variable and reaches its handler solely through the Help
		// listener.
		JMenuItem menuItem_HelpAbout = new JMenuItem();
		menuItem_HelpAbout.setText("About");
		menuItem_HelpAbout.setToolTipText("About PDA ScanScribe Editor v0.2");
		menuItem_HelpAbout.setMnemonic( (char)KeyEvent.VK_A );
		m_sl_menu_Help.add(menuItem_HelpAbout);
		m_menuItem_HelpVideo = new JMenuItem();
		m_menuItem_HelpVideo.setText("Video Tutorial");
		m_menuItem_HelpVideo.setToolTipText("Video Walk-Thru and Examples");
		m_menuItem_HelpVideo.setMnemonic( (char)KeyEvent.VK_T );
		m_sl_menu_Help.add( m_menuItem_HelpVideo );
		m_menuItem_HelpManual = new JMenuItem();
		m_menuItem_HelpManual.setText("Help Manual");
		m_menuItem_HelpManual.setToolTipText("ScanScribe html manual");
		m_menuItem_HelpManual.setMnemonic( (char)KeyEvent.VK_U );
		m_sl_menu_Help.add(m_menuItem_HelpManual);
		// Show Welcome Tour starts checked.
		m_menuItem_HelpShowTour = new JCheckBoxMenuItem();
		m_menuItem_HelpShowTour.setText("Show Welcome Tour");
		m_menuItem_HelpShowTour.setToolTipText("Open the Welcome Tour when ScanScribe starts up.");
		m_menuItem_HelpShowTour.setMnemonic((char) KeyEvent.VK_W );
		m_menuItem_HelpShowTour.setEnabled(true);
		m_menuItem_HelpShowTour.setSelected(true);
		m_sl_menu_Help.add(m_menuItem_HelpShowTour);
			
		m_menu_HelpListener = new ChainableActionListener(new ss05_MenuHelpListener( m_controller ));
		m_menuItem_HelpMemory.addActionListener(m_menu_HelpListener);
		menuItem_HelpAbout.addActionListener(m_menu_HelpListener);
		m_menuItem_HelpVideo.addActionListener(m_menu_HelpListener);
		m_menuItem_HelpManual.addActionListener(m_menu_HelpListener);
		m_menuItem_HelpShowTour.addActionListener(m_menu_HelpListener);
		
		
		// making additional menubar items
		m_own_scanscribe_mode_button = new JButton( m_scanscribe_mode_label );
		m_scanscribe_mode_button = m_own_scanscribe_mode_button;
		// Both mode buttons are also published in static fields, which each new customizer
		// replaces; every instance adds and removes its own buttons.
		m_own_inkscribe_mode_button = new JButton( m_inkscribe_mode_label );
		m_inkscribe_mode_button = m_own_inkscribe_mode_button;
		
		// create common listeners
		m_mouse_listener_ss_mode = new ss05_DisplayPanelMouseListener( m_controller );
		m_mouse_motion_listener_ss_mode = new ss05_DisplayPanelMouseMotionListener( m_controller );
		m_keyListener = new ss05_DisplayPanelKeyListener( m_controller );
		
		m_mouse_listener_ink_mode = 
			new ss05_DisplayPanelMouseListenerInkMode( m_controller );
		m_mouse_motion_listener_ink_mode = 
			new ss05_DisplayPanelMouseMotionListenerInkMode( m_controller );			
		
		// One toolbar listener, told the starting mode, serves every toolbar widget, the shared
		// checkerboard button and both of this instance's mode buttons.
		ss05_ToolBarListener toolbar_listener = 
			new ss05_ToolBarListener( aInteractionPanel, m_b_initializing_in_inkscribe_mode  );
		m_toolbar_listener = toolbar_listener;
		
		/*** Creating and displaying the Toolbar buttons ***/		
		m_button_undo = new JButton("Undo");
		m_button_undo.setBackground(m_iw_edit_tab_color);
		m_button_undo.setActionCommand("Undo");
		m_button_undo.setEnabled(false);
		m_button_undo.addActionListener(toolbar_listener);
		m_button_undo.setToolTipText("Undo, for Redo see the Edit menu");
		
		// Uses the pen icon loaded in the static block. Only the ScanScribe presentation places
		// this button on the toolbar.
		m_button_draw = new JButton(m_inkpen_icon);
		m_button_draw.setBorder(BorderFactory.createLineBorder(Color.black));
		m_button_draw.setBackground(m_iw_edit_tab_color);
		m_button_draw.setActionCommand("Draw");
		m_button_draw.addActionListener(toolbar_listener);
		m_button_draw.setToolTipText("Draw ink mode");
		
		m_button_text = new JButton("Text");
		m_button_text.setBackground(m_iw_edit_tab_color);
		m_button_text.setActionCommand("Text");
		m_button_text.addActionListener(toolbar_listener);
		m_button_text.setToolTipText("Enter text from the keyboard.");
		
		m_button_fit = new JButton("Fit");
		m_button_fit.setBackground(m_iw_edit_tab_color);
		m_button_fit.setActionCommand("ZoomToFit");
		m_button_fit.addActionListener(toolbar_listener);
		m_button_fit.setToolTipText("Zoom such that everything is visible");
 	
		m_button_zoom = new JButton("Zoom");
		m_button_zoom.setBackground(m_iw_edit_tab_color);
		m_button_zoom.setActionCommand("ZoomRegion");
		m_button_zoom.addActionListener(toolbar_listener);
		m_button_zoom.setToolTipText("Click Zoom, then drag a region to zoom in to");
		
		// Zoom factors listed from largest to smallest; index 3 selects "1.0", so the window
		// starts at unit zoom.
		String[] str_zoomValues = { "4.0", "3.0", "2.0" , "1.0" , "0.5" , "0.25" };
		m_box_zoom = new JComboBox<Object>(str_zoomValues);   
		m_box_zoom.setBackground(m_iw_edit_tab_color);
		// The box is editable, so a typed factor that is not in the list still fires the ZoomValue
		// command to the toolbar listener.
		m_box_zoom.setEditable(true);
		m_box_zoom.setSelectedIndex(3);
		m_box_zoom.setActionCommand("ZoomValue");
		m_box_zoom.setToolTipText("Zoom in by a specified amount");
		m_box_zoom.addActionListener(toolbar_listener);		
		m_box_zoom.setMaximumSize( new Dimension(75,50));

		// m_checkerboard_button is static and built once in the static block. Each constructor
		// call adds another toolbar listener to that same button, and m_anchor_button below is
		// handled the same way; disEngage removes both.
		m_checkerboard_button.setBorder(BorderFactory.createLineBorder(Color.black));
		m_checkerboard_button.addActionListener(toolbar_listener);
		
		m_label_blank = new JLabel("          ");
		// The copy makes an array one slot longer than the toolkit's font list and puts the blank
		// entry in the last slot; for example, with 5 names the array has 6 slots and the blank
		// sits at index 5.
		String[] str_fonts_raw = Toolkit.getDefaultToolkit().getFontList();
		String[] str_fonts = new String[str_fonts_raw.length+1];
		for( int font_i = 0; font_i < str_fonts_raw.length; font_i++ ){
			str_fonts[font_i] = str_fonts_raw[font_i];
		}
		str_fonts[ str_fonts.length-1 ] = m_str_blank_font_family;
		m_box_toolbar_Font_family = new JComboBox<Object>(str_fonts);
		m_box_toolbar_Font_family.setBackground(m_iw_edit_tab_color);
		m_box_toolbar_Font_family.setEditable(false);
		// Index 1 is the second name from the toolkit list, and the same string is copied into the
		// controller so the box and the controller start out agreeing.
		int initial_font_index = 1;		// do not let initial font family be blank
		m_box_toolbar_Font_family.setSelectedIndex(initial_font_index);
		m_box_toolbar_Font_family.setActionCommand("FontFamily");
		m_box_toolbar_Font_family.setToolTipText("Select a font for typed text");
		m_box_toolbar_Font_family.addActionListener(toolbar_listener);		
		m_box_toolbar_Font_family.setMaximumSize( new Dimension(90,200));
		m_box_toolbar_Font_family.setMaximumRowCount( 100 );
		m_controller.m_text_entry_font_family = str_fonts[ initial_font_index ]; 

		// extract and validate initial font size 
		String[] str_fontSizes = 
			{ "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72", m_str_blank_font_size };
		m_box_toolbar_Font_size = new JComboBox<Object>(str_fontSizes);
		m_box_toolbar_Font_size.setBackground(m_iw_edit_tab_color);
		m_box_toolbar_Font_size.setEditable(true);
		// Index 6 of the size list is "16" (8, 9, 10, 11, 12, 14, 16), so the starting size is 16.
		int initial_font_size_index = 6;
		m_box_toolbar_Font_size.setSelectedIndex(initial_font_size_index);
		m_box_toolbar_Font_size.setActionCommand("FontSize");
		m_box_toolbar_Font_size.setToolTipText("Set font size");
		m_box_toolbar_Font_size.addActionListener(toolbar_listener);	
		m_box_toolbar_Font_size.setMaximumSize( new Dimension(45,200));
		m_box_toolbar_Font_size.setMaximumRowCount( 100 );
		String str_initial_font_size = str_fontSizes[ initial_font_size_index ];
		Integer initial_font_size_boxed = null;
		int i_initial_font_size;
		// new Integer(String) parses the text as a decimal number; "16" becomes 16, which is
		// written into the controller below.
		try { initial_font_size_boxed = new Integer( str_initial_font_size );
			i_initial_font_size = initial_font_size_boxed.intValue();
		} catch ( java.lang.NumberFormatException e ){ 
			// If the chosen entry were not a number, the constructor would log it and return here,
			// before the color box, the remaining toolbar buttons and m_controller.initialize were
			// set up.
			DebugOutput.println("Invalid initial font size "
									+str_initial_font_size);
			return;
		} 
		m_controller.m_current_text_entry_font_size = i_initial_font_size;

		
		String[] str_font_colors = 
			{ "Black", "Blue", "Red", "Green", "Pink", "Magenta", "Orange", "Cyan", "Yellow", "Gray", "Dark Gray", m_str_blank_color };
		m_box_toolbar_Font_color = new JComboBox<Object>(str_font_colors);
		setComboBoxBackground( m_box_toolbar_Font_color, m_iw_edit_tab_color );
		m_box_toolbar_Font_color.setEditable(false);
		int initial_font_color_index = 0;
		m_box_toolbar_Font_color.setSelectedIndex(initial_font_color_index);
		m_box_toolbar_Font_color.setActionCommand("FontColor");
		m_box_toolbar_Font_color.setToolTipText("Select the color of typed text");
		m_box_toolbar_Font_color.addActionListener(toolbar_listener);	
		m_box_toolbar_Font_color.setMaximumSize( new Dimension(80,200));
		m_box_toolbar_Font_color.setMaximumRowCount( 100 );
		m_controller.m_str_text_entry_font_color = str_font_colors[ initial_font_color_index ];

		
		// These five context buttons get red or green backgrounds and are wired to the toolbar
		// listener, but neither engage method places them on the toolbar.
		m_button_toolbar_enterText = new JButton("Enter text");
		m_button_toolbar_enterText.setActionCommand("Enter Text");
		m_button_toolbar_enterText.setBackground(Color.red);
		m_button_toolbar_enterText.addActionListener(toolbar_listener);	
		m_button_toolbar_enterText.setToolTipText("Enter Text, (or use the End key)");
		
		m_button_toolbar_exitFreeformDraw = new JButton("Exit draw ink mode");
		m_button_toolbar_exitFreeformDraw.setActionCommand("Exit draw ink");
		m_button_toolbar_exitFreeformDraw.setBackground(Color.red);
		m_button_toolbar_exitFreeformDraw.addActionListener(toolbar_listener);	
		m_button_toolbar_exitFreeformDraw.setToolTipText("Return to ScanScribe selection and editing mode, or use the End key)");
				
		m_button_toolbar_exitPolygonSelection = new JButton("Abandon polygon selection");
		m_button_toolbar_exitPolygonSelection.setActionCommand("Abandon polygon selection");
		m_button_toolbar_exitPolygonSelection.setBackground(Color.red);
		m_button_toolbar_exitPolygonSelection.addActionListener(toolbar_listener);	
		m_button_toolbar_exitPolygonSelection.setToolTipText("Exit polygon selection mode without selecting anything.  To complete the polygon, double-click.");
		
		m_button_toolbar_abandonKeystoneCorrection = new JButton("Abandon Keystone correction");
		m_button_toolbar_abandonKeystoneCorrection.setActionCommand("Abandon keystone correction");
		m_button_toolbar_abandonKeystoneCorrection.setBackground(Color.red);
		m_button_toolbar_abandonKeystoneCorrection.addActionListener(toolbar_listener);	
		m_button_toolbar_abandonKeystoneCorrection.setToolTipText("Do not perform keystone correction.");
		
		m_button_toolbar_performKeystoneCorrection = new JButton("Perform Keystone correction");
		m_button_toolbar_performKeystoneCorrection.setActionCommand("Perform keystone correction");
		m_button_toolbar_performKeystoneCorrection.setBackground(Color.green);
		m_button_toolbar_performKeystoneCorrection.addActionListener(toolbar_listener);	
		m_button_toolbar_performKeystoneCorrection.setToolTipText("Warp image to map pink polyline to a rectangle.");
		
		// At this point the static mode-button fields hold this instance's own buttons, assigned
		// just above, so the listener attaches to them.
		m_scanscribe_mode_button.addActionListener(toolbar_listener);
		m_inkscribe_mode_button.addActionListener(toolbar_listener);

		// The anchor button is static and shared; each constructor call adds this instance's Edit
		// wrapper to it, and disEngage removes that wrapper again.
		m_anchor_button.setBorder( new EmptyBorder(0,0,0,0) );
		m_anchor_button.setToolTipText("One or more image objects are anchored. Click to select");
		m_anchor_button.addActionListener(m_menu_EditListener);
		
		// Runs last so the controller starts with the font family, size and color defaults already
		// copied in.
		m_controller.initialize();
	}
	
	/**
	 * Only forwards to the controller; this class does no post-pack work of its own.
	 */
	public void postPackInitializeCustomizer(){
		m_controller.postCustomizerPackInitialize();
	}
	
	/**
	 * Stores the menubar and toolbar before installing anything, because the engage methods,
	 * addAnchorButton and the Edit-menu-listener lookup read m_menuBar and m_toolBar rather than
	 * the parameters.
	 */
	public void engage(
			InteractionPane aInteractionPanel, 
			CustomizableIWMenuBar aMenu,
			JToolBar aToolbar ){
		
		m_menuBar  = aMenu;
		m_toolBar   = aToolbar;
		
		if( m_b_initializing_in_inkscribe_mode ){
			engageInkScribeCustomization( aInteractionPanel, aMenu, aToolbar );
		} else {
			engageScanScribeCustomization( aInteractionPanel, aMenu, aToolbar );
		}
		
		// Called only after the chosen presentation is fully installed.
		m_controller.setTellState( true );
	}

	/**
	 * Detaches this customizer's listeners from the shared checkerboard and anchor buttons;
	 * anything attached by engage stays attached when this customizer is dropped.
	 */
	public void disEngage( 
			InteractionPane aInteractionPanel, 
			CustomizableIWMenuBar aMenu,
			JToolBar aToolbar ){
		// Only this instance's own wrappers are removed, so listeners that other customizers
		// attached to the shared static buttons stay in place.
		m_checkerboard_button.removeActionListener( m_toolbar_listener );
		m_anchor_button.removeActionListener( m_menu_EditListener );
		// no initialization is to be undone, when this ICustomize is no 
		//   longer needed
	}
	
	/**
	 * Must only be called while the ScanScribe presentation is installed, since it removes exactly
	 * the ScanScribe set of menus, listeners and toolbar items before adding the InkScribe set.
	 */
	public void swapInInkScribeCustomization(){
	
		// dis-engage the scanscribe presentation
		disengageScanScribeCustomization(
			m_interaction_pane, m_menuBar, m_toolBar );

		// engage the inkscribe presentation
		engageInkScribeCustomization(
			m_interaction_pane, m_menuBar,  m_toolBar );
	}
	
	/**
	 * Must only be called while the InkScribe presentation is installed; its removal step matches
	 * what engageInkScribeCustomization added.
	 */
	public void swapInScanScribeCustomization(){
	
		// dis-engage the inkscribe presentation
		disengageInkScribeCustomization(
			m_interaction_pane, m_menuBar, m_toolBar );

		// engage the scanscribe presentation
		engageScanScribeCustomization(
			m_interaction_pane, m_menuBar,  m_toolBar );
	}

	/**
	 * A spacer label. The engage methods add it with foreground and background both set to the
	 * menubar background, so the dots take the background color; the disengage methods remove it
	 * by this same string.
	 */
	public static String m_menubar_spacing_label_string = 
		// find out how to make a gap without this hack
						"...............................";
	/**
	 * A spacer of blanks placed before the anchor button; addAnchorButton and removeAnchorButton
	 * both refer to it by this exact string.
	 */
	public static String m_menubar_spacing_label_string2 = 
		// find out how to make a gap without this hack
						"                               ";
	/**
	 * Background and foreground colors used for the mode button on the menubar.
	 */
	public static Color m_menubar_label_bg_color = new Color( 210, 222, 224 );
	public static Color m_menubar_label_fg_color = new Color( 100, 0, 0 ); // dark red
	
	/**
	 * The text of the two mode buttons built in the constructor.
	 */
	public static String m_scanscribe_mode_label = " //   ScanScribe Mode   // ";
	public static String m_inkscribe_mode_label = " //   InkScribe Mode   // ";
	
	public static String ms_anchor_icon_filename = "ss-anchor-icon-trbkg.png";
	public static String ms_checkerboard_icon_filename = "ss-checkerboard-icon.png";
	public static String ms_pen_icon_filename = "ss-pen-icon.png";
	/**
	 * A directory name that is joined to each icon file name to form a resource path.
	 */
	public static String m_iwac_resources_relative_filepath = "resources";
	public static URL anchor_icon_filepath_url;
	public static URL checkerboard_icon_filepath_url;
	public static URL pen_icon_filepath_url;

	public static ImageIcon m_anchor_icon;
	public static JButton m_anchor_button;
	public static ImageIcon m_checkerboard_icon;
 	public static JButton m_checkerboard_button; 		
	public static ImageIcon m_inkpen_icon;

	static {
		// icons are looked up relative to the IWApplicationCustom class
		Class iwapplication_custom_class = IWApplicationCustom.class;
		iwapplication_custom_class.getResource("");
		
		String anchor_icon_path =
			m_iwac_resources_relative_filepath+"/"+ms_anchor_icon_filename; 
		// A relative name is resolved against the class's package, for example
		// com/cymelia/parc/pda/gui/resources/ss-anchor-icon-trbkg.png on the class path.
		anchor_icon_filepath_url = iwapplication_custom_class.getResource(anchor_icon_path);
		String checkerboard_icon_path =
			m_iwac_resources_relative_filepath+"/"+ms_checkerboard_icon_filename;
		checkerboard_icon_filepath_url = iwapplication_custom_class.getResource(checkerboard_icon_path);
		
		String pen_icon_path =
			m_iwac_resources_relative_filepath+"/"+ms_pen_icon_filename; 
		pen_icon_filepath_url = iwapplication_custom_class.getResource(pen_icon_path);
		// The icons and buttons are built once, when the class is loaded and before any
		// constructor runs, so every constructor can wire listeners to the shared checkerboard and
		// anchor buttons and use the pen icon.
		m_anchor_icon = new ImageIcon( anchor_icon_filepath_url );
 		m_anchor_button = new JButton( m_anchor_icon ); 
		m_checkerboard_icon = new ImageIcon( checkerboard_icon_filepath_url );
 		m_checkerboard_button = new JButton( m_checkerboard_icon ); 		
 		m_inkpen_icon = new ImageIcon( pen_icon_filepath_url ); 
	}
	
	/**
	 * Resolves "." and ".." against the working directory and joins the two labelled canonical
	 * paths with no separator between them. If getCanonicalPath throws, the exception is swallowed
	 * and whatever was appended so far is returned, possibly an empty string.
	 */
	public static String getCurrentDir(){
		File dir1 = new File (".");
		File dir2 = new File ("..");
		String res = "";
				try {
					res += new String("Current dir : " +
						dir1.getCanonicalPath());
					res += new String("Parent  dir : " +
						dir2.getCanonicalPath());
				} catch ( Exception e ){ 
				}
		return res;
	}

	/**
	 * True while this instance's menubar holds the anchor button and its spacer; it stops the
	 * button being added or removed twice.
	 */
	public boolean m_anchor_button_showing = false;
	/**
	 * Written by the disengage methods to record whether the anchor button was showing, so the
	 * next engage method can put it back after a mode swap. It starts false, so the first
	 * engagement never adds the button.
	 */
	public boolean m_swapping_modes_is_anchor_button_showing = false;
	
	
	
	/**
	 * Adds the blank spacer and then the button, so the gap comes before the icon. The menubar is
	 * revalidated and the pane's parent repainted to show the change. Requires m_menuBar, which is
	 * set by engage.
	 */
	public void addAnchorButton(){

		// make sure button is not already there
		if(  m_anchor_button_showing ) return;
			
		m_menuBar.addLabel(  m_menubar_spacing_label_string2, null, null );
		m_menuBar.addButton( m_anchor_button, null, null );
		m_anchor_button_showing = true;
		m_menuBar.revalidate();
		m_interaction_pane.getParent().repaint();
	}
	
	/**
	 * Removes the button and its spacer label in the reverse order of addAnchorButton, then clears
	 * the flag so a later add is allowed.
	 */
	public void removeAnchorButton(){

		// make sure button is indeed there
		if(  ! m_anchor_button_showing ) return;
			
		m_menuBar.removeButton( m_anchor_button );
		m_menuBar.removeLabel(  m_menubar_spacing_label_string2 );
		m_anchor_button_showing = false;
		m_menuBar.revalidate();
		m_interaction_pane.getParent().repaint();
	}

	
	public void engageScanScribeCustomization( 
			InteractionPane aInteractionPanel, 
			CustomizableIWMenuBar aMenu,
			JToolBar aToolbar ){
	
		String os_name = java.lang.System.getProperty( "os.name" );
		// Resizes the window to 600 by 400 only on the first engagement of this instance when
		// os.name starts with "Mac" (for example "Mac OS X"); the flag is shared by both engage
		// methods, so a later mode swap never resizes.
		if( m_b_first_initialization_p && os_name.startsWith( "Mac" )){
			IInteractionWindow interaction_window = aInteractionPanel.getInteractionWindow();
			interaction_window.setSize( new Dimension( m_sfi_mac_iw_width, m_sfi_mac_iw_height ));
			m_b_first_initialization_p = false;
		} 
			
		// menubar items (menus and buttons)
		aMenu.addMenu( "File", 'F', m_sl_menu_File, m_menu_bg_color );
		aMenu.addMenu( "Edit", 'E', m_sl_menu_Edit, m_menu_bg_color );
		aMenu.addMenu( "Options", 'O', m_sl_menu_Options, m_menu_bg_color );
		if( ! m_b_applet_mode ){
			aMenu.addMenu( "Window", 'W', m_sl_menu_Window, m_menu_bg_color );
		}
		aMenu.addMenu( "Help", 'H', m_sl_menu_Help,m_menu_bg_color );
		// Adds the spacer, then the mode button, then the anchor button if it was showing before a
		// swap, which keeps the anchor button to the right of the mode button.
		aMenu.addLabel( m_menubar_spacing_label_string, aMenu.getBackground(), aMenu.getBackground() );
		aMenu.addButton(m_own_scanscribe_mode_button, m_menubar_label_bg_color, m_menubar_label_fg_color );
		if( m_swapping_modes_is_anchor_button_showing ){
			addAnchorButton();
		}

		// remove unwanted menu items
		removeItemFromMenu( "Edit", "Display Size" );
		removeItemFromMenu( "File", "New Window" );
		removeItemFromMenu( "File", "Save As Web Page" );
		
		// menu items enabled only while selections exist
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditRSGroup );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditRSIndividual );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditConnectedFigures );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditStructureSelected );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditStructureExperimental );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditCut );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditCopy );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditDuplicate );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditMerge );
		
		// menu items enabled only while the clip buffer has content
		aMenu.addIndicateClipBufferHasContentItem( m_menuItem_EditPaste );

		// Looked up on m_menuBar rather than aMenu; prepending puts the enable listener ahead of
		// the menu's other listeners.
		ChainableMenuListener edit_menu_listener = m_menuBar.getEditMenuListener();

		edit_menu_listener.prependBeforeListener( m_menu_apply_processing_enable_listener );

		// mouse listeners
		m_current_mouse_listener = m_mouse_listener_ss_mode;
		m_current_mouse_motion_listener = m_mouse_motion_listener_ss_mode;
		m_controller.m_ss_or_ink_mode = ss05_Controller.SCANSCRIBE_GUI_MODE;
		// The controller's action state is reset to its idle value each time this presentation is
		// engaged.
		m_controller.m_action_state = ss05_Controller.sm_i_NOTHING_STATE;

		// add listeners before the default (e.g. InteractionPanel) listeners
		aInteractionPanel.getDisplayPanel().getMouseListener().prependBeforeListener(
				m_current_mouse_listener );
		// Prepended so these handlers run before the display panel's default listeners.
		aInteractionPanel.getDisplayPanel().getMouseMotionListener().prependBeforeListener(
				m_current_mouse_motion_listener );
		aInteractionPanel.getDisplayPanel().getKeyListener().prependBeforeListener(
				m_keyListener );

		// set virtual keyboard usage default iff user have not set it 
		if( ! m_controller.m_b_user_has_set_virtual_keyboard_usage_this_session ){
			// Applies the ScanScribe default only when the user has not chosen this session, so a
			// user's choice survives mode swaps.
			m_controller.m_b_use_virtual_keyboard =
				// set to false in ScanScribe mode
				false;
		}
				
		// toolbar buttons
		aToolbar.add( m_button_undo );
		aToolbar.add( m_button_fit );
		aToolbar.add( m_button_zoom );
		aToolbar.add( m_box_zoom );
		// The checkerboard button is a shared static component. Swing gives a component only one
		// parent, so adding it here takes it out of any other container that held it.
		aToolbar.add( m_checkerboard_button );
		aToolbar.add( m_label_blank );
		aToolbar.add( m_button_text );
		aToolbar.add( m_box_toolbar_Font_family );
		aToolbar.add( m_box_toolbar_Font_size );
		aToolbar.add( m_box_toolbar_Font_color );
		// The draw button is the one toolbar item that only the ScanScribe presentation shows.
		aToolbar.add( m_button_draw );
		// Revalidating the toolbar and the menubar and then repainting the pane's parent makes the
		// new layout show at once.
		aToolbar.revalidate();
		
		aMenu.revalidate();
		
		m_interaction_pane.getParent().repaint();
	}
	
	/**
	 * Removes exactly what engageScanScribeCustomization added, using this instance's own mode
	 * button and recorded listeners.
	 */
	public void disengageScanScribeCustomization(
			InteractionPane aInteractionPanel, 
			CustomizableIWMenuBar aMenu,
			JToolBar aToolbar ){

		aMenu.removeMenu( "File", m_sl_menu_File );
		aMenu.removeMenu( "Edit", m_sl_menu_Edit );
		aMenu.removeMenu( "Options", m_sl_menu_Options );
		if( ! m_b_applet_mode ){
			aMenu.removeMenu( "Window", m_sl_menu_Window );
		}
		aMenu.removeMenu( "Help", m_sl_menu_Help );
		// Removes the spacer by the same string that engage used to add it.
		aMenu.removeLabel( m_menubar_spacing_label_string );
		// Records whether the anchor button was showing before removing it, so the next engage
		// method can restore it; removeAnchorButton then clears the showing flag.
		if( m_anchor_button_showing ){
			m_swapping_modes_is_anchor_button_showing = true;
			removeAnchorButton();	// set anchor_button_showing false
		} else {
			m_swapping_modes_is_anchor_button_showing = false;
		}
		aMenu.removeButton(m_own_scanscribe_mode_button);
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditRSGroup );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditRSIndividual );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditConnectedFigures );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditStructureSelected );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditStructureExperimental );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditCut );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditCopy );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditDuplicate );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditMerge );
		aMenu.removeIndicateClipBufferHasContentItem( m_menuItem_EditPaste );
		
		ChainableMenuListener edit_menu_listener = m_menuBar.getEditMenuListener();
		// Removes the same enable-listener instance that engage prepended.
		edit_menu_listener.removeBeforeListener( m_menu_apply_processing_enable_listener );

		aInteractionPanel.getDisplayPanel().getMouseListener().removeBeforeListener(
			m_current_mouse_listener );
		// Uses the listeners recorded at engagement, which are the ScanScribe pair while this
		// presentation is installed.
		aInteractionPanel.getDisplayPanel().getMouseMotionListener().removeBeforeListener(
			m_current_mouse_motion_listener );
		aInteractionPanel.getDisplayPanel().getKeyListener().removeBeforeListener(
			m_keyListener );
		
		aToolbar.remove( m_button_undo );
		aToolbar.remove( m_button_fit );
		aToolbar.remove( m_button_zoom );
		aToolbar.remove( m_box_zoom );
		// Removing the shared checkerboard button frees it to be added again by the next engage
		// call.
		aToolbar.remove( m_checkerboard_button );
		aToolbar.remove( m_label_blank );
		aToolbar.remove( m_button_text );
		aToolbar.remove( m_box_toolbar_Font_family );
		aToolbar.remove( m_box_toolbar_Font_size );
		aToolbar.remove( m_box_toolbar_Font_color );
		aToolbar.remove( m_button_draw );
		aToolbar.revalidate();
		
		aMenu.revalidate();
		
		m_interaction_pane.getParent().repaint();
	}
	
	/**
	 * Differs from the ScanScribe version in several ways: it uses the InkScribe options list,
	 * registers fewer selection-dependent items, removes no menu items by text, uses the ink-mode
	 * mouse listeners, starts in the pen-up state, defaults the virtual keyboard on, and leaves
	 * out the draw button.
	 */
	public void engageInkScribeCustomization( 
			InteractionPane aInteractionPanel, 
			CustomizableIWMenuBar aMenu,
			JToolBar aToolbar ){
		
		String os_name = java.lang.System.getProperty( "os.name" );
		// Shares the once-per-instance Mac resize flag with engageScanScribeCustomization.
		if( m_b_first_initialization_p && os_name.startsWith( "Mac" )){
			IInteractionWindow interaction_window = aInteractionPanel.getInteractionWindow();
			interaction_window.setSize( new Dimension( m_sfi_mac_iw_width, m_sfi_mac_iw_height ));
			m_b_first_initialization_p = false;
		} 
			
		// menubar items (menus and buttons)
		aMenu.addMenu( "File", 'F', m_sl_menu_File, m_menu_bg_color );
		aMenu.addMenu( "Edit", 'E', m_sl_menu_Edit, m_menu_bg_color );
		// The InkScribe Options list shares most of its item objects with the ScanScribe list, so
		// checked options keep their state across the swap.
		aMenu.addMenu( "Options", 'O', m_sl_ink_menu_Options, m_menu_bg_color );
		if( ! m_b_applet_mode ){
			aMenu.addMenu( "Window", 'W', m_sl_menu_Window, m_menu_bg_color );
		}
		aMenu.addMenu( "Help", 'H', m_sl_menu_Help,m_menu_bg_color);

		// Only these four items follow the selection state in this mode; Rotate/Scale, Connected
		// Figures and the Structure items are left to their own enabled state.
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditCut );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditCopy );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditDuplicate );
		aMenu.addIndicateSelectionsExistItem( m_menuItem_EditMerge );
		aMenu.addIndicateClipBufferHasContentItem( m_menuItem_EditPaste );
		
		// The spacer goes after the selection registrations, but on the menubar it still comes
		// after the menus and before the mode button and the anchor button.
		aMenu.addLabel( m_menubar_spacing_label_string,
		aMenu.getBackground(), aMenu.getBackground() );

		aMenu.addButton(m_own_inkscribe_mode_button, m_menubar_label_bg_color, m_menubar_label_fg_color );
		if( m_swapping_modes_is_anchor_button_showing ){
			addAnchorButton();
		}
		
		ChainableMenuListener edit_menu_listener = m_menuBar.getEditMenuListener();
		edit_menu_listener.prependBeforeListener( m_menu_apply_processing_enable_listener );

		// mouse listeners
		m_current_mouse_listener = m_mouse_listener_ink_mode;
		// The recorded ink pair is what disengageInkScribeCustomization removes later.
		m_current_mouse_motion_listener = m_mouse_motion_listener_ink_mode;
		m_controller.m_ss_or_ink_mode = ss05_Controller.INKSCRIBE_GUI_MODE;
		// The ink mode starts in the pen-up state instead of the idle state used by ScanScribe
		// mode.
		m_controller.m_action_state = ss05_Controller.sm_INKMODE_PEN_UP_STATE;

		// add listeners before the default (e.g. InteractionPanel) listeners
		aInteractionPanel.getDisplayPanel().getMouseListener().prependBeforeListener(
				m_current_mouse_listener );
		aInteractionPanel.getDisplayPanel().getMouseMotionListener().prependBeforeListener(
				m_current_mouse_motion_listener );
		aInteractionPanel.getDisplayPanel().getKeyListener().prependBeforeListener(
				m_keyListener );

		// set virtual keyboard usage default iff user have not set it 
		if( ! m_controller.m_b_user_has_set_virtual_keyboard_usage_this_session ){
					// Turns the virtual keyboard on by default in this mode, unless the user has
					// chosen a setting this session.
					m_controller.m_b_use_virtual_keyboard =
						// set to true in InkScribe mode
						true;
				}
		
		// toolbar buttons
		aToolbar.add( m_button_undo );
		aToolbar.add( m_button_fit );
		aToolbar.add( m_button_zoom );
		aToolbar.add( m_box_zoom );
		aToolbar.add( m_checkerboard_button );
		aToolbar.add( m_label_blank );
		aToolbar.add( m_button_text );
		aToolbar.add( m_box_toolbar_Font_family );
		aToolbar.add( m_box_toolbar_Font_size );
		aToolbar.add( m_box_toolbar_Font_color );
		// The toolbar gets the same items as in ScanScribe mode, except the draw button.
		aToolbar.revalidate();
		
		aMenu.revalidate();
		
		m_interaction_pane.getParent().repaint();
	}
	
	/**
	 * Mirrors engageInkScribeCustomization, removing the same menus, registrations, listeners and
	 * toolbar items, and in addition clears the display panel's popup menu.
	 */
	public void disengageInkScribeCustomization(
			InteractionPane aInteractionPanel, 
			CustomizableIWMenuBar aMenu,
			JToolBar aToolbar ){
		
		aMenu.removeMenu( "File", m_sl_menu_File );
		aMenu.removeMenu( "Edit", m_sl_menu_Edit );
		// Removes the ink options list that engageInkScribeCustomization installed, not the
		// ScanScribe one.
		aMenu.removeMenu( "Options", m_sl_ink_menu_Options );
		if( ! m_b_applet_mode ){
			aMenu.removeMenu( "Window", m_sl_menu_Window );
		}
		aMenu.removeMenu( "Help", m_sl_menu_Help );
		aMenu.removeLabel( m_menubar_spacing_label_string );
		// Saves whether the anchor button was showing before removing it, the same as the
		// ScanScribe disengage does, so the next engage restores it.
		if( m_anchor_button_showing ){
				m_swapping_modes_is_anchor_button_showing = true;
			removeAnchorButton();	// set anchor_button_showing false
		} else {
			m_swapping_modes_is_anchor_button_showing = false;
		}
		aMenu.removeButton(m_own_inkscribe_mode_button);

		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditCut );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditCopy );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditDuplicate );
		aMenu.removeIndicateSelectionsExistItem( m_menuItem_EditMerge );
		aMenu.removeIndicateClipBufferHasContentItem( m_menuItem_EditPaste );

		// Removes the ink-mode listeners recorded at engagement.
		aInteractionPanel.getDisplayPanel().getMouseListener().removeBeforeListener(
			m_current_mouse_listener );
		aInteractionPanel.getDisplayPanel().getMouseMotionListener().removeBeforeListener(
			m_current_mouse_motion_listener );
		aInteractionPanel.getDisplayPanel().getKeyListener().removeBeforeListener(
			m_keyListener );
		
		aToolbar.remove( m_button_undo );
		aToolbar.remove( m_button_fit );
		aToolbar.remove( m_button_zoom );
		aToolbar.remove( m_box_zoom );
		aToolbar.remove( m_checkerboard_button );
		aToolbar.remove( m_button_text );
		aToolbar.remove( m_label_blank );
		aToolbar.remove( m_box_toolbar_Font_family );
		aToolbar.remove( m_box_toolbar_Font_size );
		aToolbar.remove( m_box_toolbar_Font_color );
		aToolbar.revalidate();
		
		aMenu.revalidate();
		m_interaction_pane.getParent().repaint();
	
		// Setting the display panel's component popup menu to null leaves no popup menu attached
		// once InkScribe mode is left.
		m_interaction_pane.getDisplayPanel().setComponentPopupMenu( null );
	}
	
	/**
	 * Sets only the background of the combo box; the constructor uses it for the font color box.
	 */
	public void setComboBoxBackground( JComboBox combo_box, Color bg_color ){
		combo_box.setBackground( bg_color );
	}
	
	// parameter buffer_name should be unique within window menu
	public void addNewWindowMenuItem( String buffer_name ){
		// The new check box goes at the end of the Window menu, starts unchecked and uses the
		// shared Window listener; the other Window helpers find it later by this exact text.
		JCheckBoxMenuItem new_menu_item = new JCheckBoxMenuItem();
		new_menu_item.setText( buffer_name );
		new_menu_item.setEnabled( true );
		
		JMenu window_menu = m_menuBar.getNamedMenu( "Window" );

		new_menu_item.addActionListener(m_menu_WindowListener);
		window_menu.add( new_menu_item );
	}
	
	// parameter buffer_name should be unique within window menu
	public void removeWindowMenuItem( String buffer_name ){
		// Scans the menu's component positions; getItem returns null for a separator, which is
		// skipped. Only the first item whose text matches is removed, and the loop returns at
		// once, so the count read before the loop never goes stale. No match leaves the menu
		// unchanged.
		JMenu window_menu = m_menuBar.getNamedMenu( "Window" );
		int n_buffers  = window_menu.getMenuComponentCount();
		for( int item_index = 0; item_index < n_buffers; item_index++ ){
			JMenuItem menu_item = window_menu.getItem( item_index );
			if(  menu_item == null ) continue;
			if(  buffer_name.equals( menu_item.getText() ) ){
				window_menu.remove( item_index );
				return;
			}
		}
	}
	
	/**
	 * Every item whose text matches is checked and every other item is unchecked. For [Delete
	 * Current Window, separator, default buffer, "a"] with "a", Delete and the default buffer are
	 * unchecked, the separator is skipped and "a" is checked.
	 */
	public void setSelectedWindowMenuItem( String buffer_name ){
		JMenu window_menu = m_menuBar.getNamedMenu( "Window" );
		int n_buffers  = window_menu.getMenuComponentCount();
		for( int item_index = 0; item_index < n_buffers; item_index++ ){
			JMenuItem menu_item = window_menu.getItem( item_index );
			if(  menu_item == null ) continue;
			if(  buffer_name.equals( menu_item.getText() ) ){
				menu_item.setSelected( true );
			} else {
				menu_item.setSelected( false );
			}
		}
	}
	
	// index of the menu item with the given text
	// return -1 if not found
	public int getMenuItemIndex( String menu_name, String target_item_string ){
		// getItem returns null for a component that is not a JMenuItem, so the instanceof test
		// skips separators. The index still counts them, so for a menu [A, separator, B] a lookup
		// of B returns 2, and a label with no match returns -1.
		JMenu menu = m_menuBar.getNamedMenu( menu_name );
		int n_items = menu.getMenuComponentCount();
		for( int item_index = 0; item_index < n_items; item_index++ ){

			Object object = menu.getItem( item_index );
			if( ! ( object instanceof JMenuItem ) ) continue;

			JMenuItem menu_item = (JMenuItem)object;
			
			if( target_item_string.equals( menu_item.getText() ) ){
				return item_index;
			}
		}
		return -1;
	}
	
	/**
	 * Removes only the first item whose text matches, by component reference; separators are
	 * skipped, and a label with no match leaves the menu unchanged.
	 */
	public void removeItemFromMenu( String menu_name, String target_item_string ){
		JMenu menu = m_menuBar.getNamedMenu( menu_name );
		int n_items = menu.getMenuComponentCount();
		for( int item_index = 0; item_index < n_items; item_index++ ){

			Object object = menu.getItem( item_index );
			if( ! ( object instanceof JMenuItem ) ) continue;

			JMenuItem menu_item = (JMenuItem)object;
			
			if( target_item_string.equals( menu_item.getText() ) ){
				menu.remove( menu_item );
				return;
			}
		}
	}
	
	
	
	/**
	 * Per-instance flag cleared by the first engage on the Mac, so the window is resized at most
	 * once.
	 */
	public boolean m_b_first_initialization_p = true;
		
	// initial interaction window size on the Mac
	public static final int m_sfi_mac_iw_width = 600;
	public static final int m_sfi_mac_iw_height = 400;
	
	/**
	 * The one controller shared by every listener built in the constructor; the engage methods
	 * write its mode, action state and keyboard default.
	 */
	public ss05_Controller m_controller;
	
	public ss05_DisplayPanelMouseListener m_mouse_listener_ss_mode;
	public ss05_DisplayPanelMouseMotionListener m_mouse_motion_listener_ss_mode;
	private ss05_DisplayPanelKeyListener m_keyListener;

	public ss05_DisplayPanelMouseListenerInkMode m_mouse_listener_ink_mode;
	public ss05_DisplayPanelMouseMotionListenerInkMode m_mouse_motion_listener_ink_mode;

	/**
	 * Holds whichever mouse-listener pair the last engage method prepended, so the matching
	 * disengage method removes the same objects.
	 */
	public ChainedMouseListener m_current_mouse_listener;
	public ChainedMouseMotionListener m_current_mouse_motion_listener;
	
	/**
	 * The instance that both engage methods prepend to the Edit menu listener.
	 */
	public EditMenuApplyProcessingEnableListener m_menu_apply_processing_enable_listener;
	public EditMenuApplyProcessingEnableListener m_ink_menu_apply_processing_enable_listener;

	/**
	 * Kept so that disEngage can remove this instance's listener from the shared checkerboard
	 * button.
	 */
	public ss05_ToolBarListener m_toolbar_listener;

	// sensitivity submenu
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

	// sharpen submenu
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
	 * Each wrapper is built once in the constructor and shared by every item of its menu; the Edit
	 * wrapper also serves the anchor button, and the ink Options field aliases the Options
	 * wrapper.
	 */
	private ChainableActionListener m_menu_FileListener;
	private ChainableActionListener m_menu_EditListener;
	private ChainableActionListener m_ink_menu_EditListener;
	private ChainableActionListener m_menu_OptionsListener;
	private ChainableActionListener m_ink_menu_OptionsListener;
	private ChainableActionListener m_menu_WindowListener;
	private ChainableActionListener m_menu_HelpListener;

	// File menu
	private SList m_sl_menu_File;
	private javax.swing.JMenuItem m_menuItem_FileNew;
	private javax.swing.JMenuItem m_menuItem_FileClose;
	private javax.swing.JMenuItem m_menuItem_FileRevert;
	private javax.swing.JMenuItem m_menuItem_FileLoad;
	private javax.swing.JMenuItem m_menuItem_FileSave;
	private javax.swing.JMenuItem m_menuItem_FileSaveAs;
	private javax.swing.JMenuItem m_menuItem_FileSaveOnServer;
	private javax.swing.JMenuItem m_menuItem_FileLoadFromServer;
	private javax.swing.JMenuItem m_menuItem_FileScan;
	private javax.swing.JMenuItem m_menuItem_FilePageSetup;
	private javax.swing.JMenuItem m_menuItem_FilePrint;
	private javax.swing.JMenuItem m_menuItem_FileExit;
	
	private SList m_sl_menu_Edit;
	private javax.swing.JMenuItem m_menuItem_EditSelectAll;
	public javax.swing.JMenuItem m_menuItem_EditSelectAnchored;
	public javax.swing.JMenuItem m_menuItem_EditRestoreUnprocessedImage;
	public javax.swing.JMenuItem m_menuItem_EditApplyImageProcessing;
	protected javax.swing.JCheckBoxMenuItem m_menuItem_EditEnhanceTextGraphicsContrast;
	public javax.swing.JMenuItem m_menuItem_EditSharpenBlurCommand;
	public javax.swing.JMenuItem m_menuItem_EditKeystoneUnwarp;
	public javax.swing.JMenuItem m_menuItem_EditConnectedFigures;
	public javax.swing.JMenuItem m_menuItem_EditStructureSelected;
	public javax.swing.JMenuItem m_menuItem_EditStructureExperimental;
	public javax.swing.JMenuItem m_menuItem_EditRSGroup;
	public javax.swing.JMenuItem m_menuItem_EditRSIndividual;
	public javax.swing.JMenuItem m_menuItem_EditUndo;
	public javax.swing.JMenuItem m_menuItem_EditRedo;
	private javax.swing.JMenuItem m_menuItem_EditCut;
	private javax.swing.JMenuItem m_menuItem_EditCopy;
	private javax.swing.JMenuItem m_menuItem_EditPaste;
	private javax.swing.JMenuItem m_menuItem_EditDuplicate;
	private javax.swing.JMenuItem m_menuItem_EditMerge;
	
	private SList m_sl_menu_Options;
	protected javax.swing.ButtonGroup m_menuGroup_OptionsDragSelect;
	protected javax.swing.JMenuItem m_ink_menuItem_Options_InkScribeMode;
	protected javax.swing.JMenuItem m_menuItem_OptionsDragSelectRectangleLasso;
	protected javax.swing.JMenuItem m_menuItem_OptionsDragSelectRectangleOnly;
	protected javax.swing.JMenuItem m_menuItem_OptionsDragSelectLassoOnly;
	protected javax.swing.JMenuItem m_menuItem_OptionsBasicAutoGroup;
	protected javax.swing.JMenuItem m_menuItem_OptionsBasicAutoUngroup;
	protected javax.swing.JMenuItem m_menuItem_OptionsAdvancedAutoGroup;
	protected javax.swing.JMenuItem m_menuItem_OptionsImmediateRotateScale;
	protected javax.swing.JMenuItem m_menuItem_OptionsAutoFontSize;
	protected javax.swing.JMenuItem m_menuItem_OptionsVirtualKeyboard;
	protected javax.swing.JMenuItem m_menuItem_OptionsMaskOnLoad;
	protected javax.swing.JMenuItem m_menuItem_OptionsStructureOnLoad;
	protected javax.swing.JCheckBoxMenuItem m_menuItem_OptionsRuler;
	protected javax.swing.JCheckBoxMenuItem m_menuItem_OptionsCheckerboardBackground;
	protected javax.swing.JCheckBoxMenuItem m_menuItem_OptionsAutomaticFGBGProcessingOnImageLoad;
	protected javax.swing.JCheckBoxMenuItem m_menuItem_OptionsEnhanceTextGraphicsContrast;
	
	/**
	 * The InkScribe Options list, installed in place of m_sl_menu_Options while the ink
	 * presentation is up.
	 */
	private SList m_sl_ink_menu_Options;
	protected javax.swing.JMenuItem m_ink_menuItem_Options_ScanScribeMode;

	public SList m_sl_menu_Window;
	public javax.swing.JMenuItem m_menuItem_WindowDeleteCurrentWindow;
	public javax.swing.JCheckBoxMenuItem m_menuItem_WindowDefaultInitialBufferName;
	
	private SList m_sl_menu_Help;
	private javax.swing.JMenuItem m_menuItem_HelpMemory;
	private javax.swing.JMenuItem m_menuItem_HelpUse;
	private javax.swing.JMenuItem m_menuItem_HelpVideo;
	private javax.swing.JMenuItem m_menuItem_HelpManual;
	public javax.swing.JMenuItem m_menuItem_HelpShowTour;


	
	
	
	/**
	 * Editable zoom box; it starts at "1.0" and sends the ZoomValue command to the toolbar
	 * listener.
	 */
	public javax.swing.JComboBox m_box_zoom;

	private javax.swing.JButton m_button_clear;
	private javax.swing.JButton m_button_repaint;
	public javax.swing.JButton m_button_undo;
	public javax.swing.JButton m_button_draw;
	private javax.swing.JButton m_button_inkscribe_mode;
	private javax.swing.JButton m_button_scanscribe_mode;
	public javax.swing.JButton m_button_text;
	public javax.swing.JButton m_button_zoom;
	private javax.swing.JButton m_button_fit;
	
	private javax.swing.JLabel m_label_blank;
	public javax.swing.JComboBox m_box_toolbar_Font_family;
	public javax.swing.JComboBox m_box_toolbar_Font_size;
	public javax.swing.JComboBox m_box_toolbar_Font_color;
	public javax.swing.JButton m_button_toolbar_enterText;
	public javax.swing.JButton m_button_toolbar_exitFreeformDraw;
	public javax.swing.JButton m_button_toolbar_exitPolygonSelection;
	public JButton m_button_toolbar_abandonKeystoneCorrection;
	public JButton m_button_toolbar_performKeystoneCorrection;

	public static JButton m_scanscribe_mode_button;
	public static JButton m_inkscribe_mode_button;
	/**
	 * This instance's own mode buttons; the engage and disengage methods use these rather than the
	 * static fields, so a later instance replacing the statics does not change which buttons this
	 * one adds or removes.
	 */
	private JButton m_own_scanscribe_mode_button;
	private JButton m_own_inkscribe_mode_button;
}
