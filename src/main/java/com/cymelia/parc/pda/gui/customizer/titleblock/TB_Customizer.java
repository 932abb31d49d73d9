package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Customizer for titleblock appearing on IW.
 * This Class provides a means of customizing the default Inkwell Pad 
 * for Titleblock work. 
 */
public class TB_Customizer implements ICustomize {
	
	/** Action listener for File menu items */
	private ChainableActionListener m_menu_FileListener;
	/** Action listener for Edit menu items */
	private ChainableActionListener m_menu_EditListener; 
	/** Action listener for Create menu items */
	private ChainableActionListener m_menu_CreateListener;
	/** Action listener for Modify menu items */
	private ChainableActionListener m_menu_ModifyListener;
	/** Action listener for Options menu items */
	private ChainableActionListener m_menu_OptionsListener; 
	/** Action listener for Execution menu items */
	private ChainableActionListener m_menu_ExecutionListener;
	/** Action listener for Help menu items */
	private ChainableActionListener m_menu_HelpListener;
	
	/** Menu items go in this list */
	private SList m_sl_menu_File; 
	/** Menu loads a BeanShell script */
	private JMenuItem m_menuItem_FileLoadScript; 

 	/** Menu items go in this list */
	private SList m_sl_menu_Edit;
	/** Copy menu item */
	private JMenuItem m_menuItem_EditCopy;
	/** Merge menu item */
	private JMenuItem m_menuItem_EditMerge;
	/** Delete menu item */
	private JMenuItem m_menuItem_EditDelete;
	/** Rotate menu item */
	private JMenuItem m_menuItem_EditRotate;

	/** Copy Rectangle items menu item */
	private JMenuItem m_menuItem_EditCopyRectangle;
	/** Cut Rectangle items menu item */
	private JMenuItem m_menuItem_EditCutRectangle;
	/** Copy Path items menu item */
	private JMenuItem m_menuItem_EditCopyPath;
	/** Cut Path items menu item */
	private JMenuItem m_menuItem_EditCutPath;
	
	/** Edit getFigures() menu item */
	private JMenuItem m_menuItem_EditFigures;
	/** Edit bitmap with FigureMask() menu item */
	private JMenuItem m_menuItem_EditFigureMask;
	
	/** Class Color Set menu item */
	private JMenuItem m_menuItem_EditClassColor;

	/** Menu items go in this list */
	private SList m_sl_menu_Create;
	/** Create CurveArray menu item */
	private JMenuItem m_menuItem_CreateCurveArray;
	/** Create Path via drag menu item */
	private JMenuItem m_menuItem_CreatePathDrag;
	/** Create Path via click menu item */
	private JMenuItem m_menuItem_CreatePathClick;
	/** Create Point menu item */
	private JMenuItem m_menuItem_CreatePoint;
	/** Create BasicToken menu item */
	private JMenuItem m_menuItem_CreateBasicToken;
	/** Create CurvilinearObject menu item */
	private JMenuItem m_menuItem_CreateCurvilinearObject;
	/** Create Text Bitmap menu item */
	private JMenuItem m_menuItem_CreateTextBitmap;
	/** Create Binary Bitmap menu item */
	private JMenuItem m_menuItem_CreateBinaryBitmapFromScan;

	/** Menu items go in this list */
	private SList m_sl_menu_Modify;
	/** Groups the Modify radio buttons */
	private ButtonGroup m_menuGroup_Modify;
	/** Disallow Modification menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyDisallow;
	/** Modify by translation menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyTranslate;
	/** Modify by rotation menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyRotate;
	/** Modify by scale menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyScale;
	/** Modify by MouseUnaryFunction menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyFunction;
	/** Modify by MouseMode menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyMouseMode;
	/** Modify the bounding box of a selected item (BB mode) menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyBBMode;
	/** Insert new Item menu item */
	private JRadioButtonMenuItem m_menuItem_ModifyInsertNew;
	
 	/** Menu items go in this list */
	private SList m_sl_menu_Options;
	/** SysIO menu item */
	private JMenuItem m_menuItem_OptionsSysIO;
	/** ToStrings Shell Variables menu item */
	private JMenuItem m_menuItem_OptionsToStringVars;
	/** Save Shell Variables menu item */
	private JMenuItem m_menuItem_OptionsSaveShellVars;
	/** Enable persistence of Views in the DisplayList menu item */
	private JMenuItem m_menuItem_OptionsViewToDisp;
	/** Enable Inspector Interactions */
	private JMenuItem m_menuItem_OptionsInspectSelections;
	
 	/** Menu items go in this list */
	private SList m_sl_menu_Execution;
	/** Interrupt Beanshell Thread menu item */
	private JMenuItem m_menuItem_ExecutionShellInterrupt;
	/** Suspend Beanshell Thread menu item */
	private JMenuItem m_menuItem_ExecutionShellSuspend;
	/** Resume Beanshell Thread menu item */
	private JMenuItem m_menuItem_ExecutionShellResume;

	/** Developer code menu item */
	private JMenuItem m_menuItem_ExecutionDeveloper;
	/** Engage ScanScribe menu Item */
	private JMenuItem m_menuItem_ExecutionScanScribe;
	/** Engage InkScribe menu item */
	private JMenuItem m_menuItem_ExecutionInkScribe;
	/** Engage InkScribe moded menu item */
	private JMenuItem m_menuItem_ExecutionInkScribeMode;
	/** ExecuteMatcher2 menu item */
	private JMenuItem m_menuItem_ExecutionMatcher2;
	/** ExecuteAor menu item */
	private JMenuItem m_menuItem_ExecutionAor;
	
 	/** Menu items go in this list */
	private SList m_sl_menu_Help;
	/** Beanshell help menu item */
	private JMenuItem m_menuItem_HelpShellVars;
	/** Help on memory usage menu item */
	private JMenuItem m_menuItem_HelpMemory;

	// InteractionPane related 
	/** Mouse listener to handle mouse interactions */
	private TB_DisplayPanelMouseListener m_mouseListener; 
	/** Mouse motion listener to handle mouse motion interactions */
	private TB_DisplayPanelMouseMotionListener m_mouseMotionListener; 
	/** Key listener to handle keyboard interactions */
	private TB_DisplayPanelKeyListener m_keyListener;
	
	// Items that go in the toolbars
	/** Remove all from the DisplayList */
	private JButton m_button_clear;
	/** Tell the DisplayPanel to repaint */
	private JButton m_button_repaint;
	/** Zoom in on a dragged rectangular region */
	private JButton m_button_zoom;
	/** Zoom such that everything is visible */
	private JButton m_button_fit; 
	/** Zoom to a specified value */
	private JComboBox m_box_zoom; 

	
	/**
	 * Constructor builds menus described above and listener stuff..
	 */
	public TB_Customizer(InteractionPane interactionPane) {

		// Create a TB_Controller to serve as the interface between the Application and this customizer..
		new TB_Controller (interactionPane,this);

		// - - - - - - - - - 
		// File menu items
		// - - - - - - - - - 
		m_sl_menu_File = new SList();
		
		// Separator
		m_sl_menu_File.add (new JSeparator());
		
		// Menu item - Load Script
		m_menuItem_FileLoadScript = new JMenuItem();
		// No action command is set on this item, so its label text is also the command the File
		// listener sees in the event.
		m_menuItem_FileLoadScript.setText("Load Script"); 
		m_menuItem_FileLoadScript.setToolTipText("Loads a Beanshell Script"); 
		m_menuItem_FileLoadScript.setMnemonic('L'); 
		m_sl_menu_File.add(m_menuItem_FileLoadScript);

		// Setup an ActionListener 
		// to handle requests made by the menu items above...
		m_menu_FileListener = new  ChainableActionListener (new TB_MenuFileListener(interactionPane));
		// This wrapped listener is kept in a field, so the same instance serves every File item
		// registered with it.
		m_menuItem_FileLoadScript.addActionListener(m_menu_FileListener);

		// - - - - - - - - - - 
		// END - File menu items 
		// - - - - - - - - - - 

		// - - - - - - - - - 
		// Edit menu items
		// - - - - - - - - - 
		m_sl_menu_Edit = new SList();

		// Menu item - rotate selection
		m_menuItem_EditRotate = new JMenuItem();
		m_menuItem_EditRotate.setText("Rotate"); 
		m_menuItem_EditRotate.setToolTipText("Rotate the selected object"); 
		m_menuItem_EditRotate.setMnemonic('R'); 
		// Starts disabled. engage registers this item with addIndicateSelectionsExistItem, and the
		// menu bar's selection state governs it from then on.
		m_menuItem_EditRotate.setEnabled(false); 
		m_sl_menu_Edit.add(m_menuItem_EditRotate);

		// Menu item - merge
		m_menuItem_EditMerge = new JMenuItem();
		m_menuItem_EditMerge.setText("Merge"); 
		m_menuItem_EditMerge.setToolTipText("Merge the selected object"); 
		m_menuItem_EditMerge.setMnemonic('M'); 
		m_menuItem_EditMerge.setEnabled(false); 
		m_sl_menu_Edit.add(m_menuItem_EditMerge);

		// Menu item - Delete selection
		m_menuItem_EditDelete = new JMenuItem();
		m_menuItem_EditDelete.setText("Delete"); 
		m_menuItem_EditDelete.setToolTipText("Delete the selected object"); 
		m_menuItem_EditDelete.setMnemonic('D'); 
		m_menuItem_EditDelete.setEnabled(false); 
		m_sl_menu_Edit.add(m_menuItem_EditDelete);

		// Menu item - copy 
		m_menuItem_EditCopy = new JMenuItem();
		m_menuItem_EditCopy.setText("Shallow Copy"); 
		m_menuItem_EditCopy.setToolTipText("Copy an object (reference) in the space"); 
		m_menuItem_EditCopy.setMnemonic('S'); 
		m_menuItem_EditCopy.setEnabled(false); 
		m_sl_menu_Edit.add(m_menuItem_EditCopy);

		// Sep 
		m_sl_menu_Edit.add (new JSeparator());

		// Menu item - CopyRectangle
		m_menuItem_EditCopyRectangle = new JMenuItem();
		m_menuItem_EditCopyRectangle.setText("CopyRectangle"); 
		m_menuItem_EditCopyRectangle.setToolTipText("Copy items within a rectangular Rectangle"); 
		m_menuItem_EditCopyRectangle.setMnemonic('R'); 
		// Enabled from the start and never registered in engage, so its enabled state does not
		// follow the selection.
		m_menuItem_EditCopyRectangle.setEnabled(true); 
		m_sl_menu_Edit.add(m_menuItem_EditCopyRectangle);

		// Menu item - CutRectangle 
		m_menuItem_EditCutRectangle = new JMenuItem();
		m_menuItem_EditCutRectangle.setText("CutRectangle"); 
		m_menuItem_EditCutRectangle.setToolTipText("Cut items within a rectangular Rectangle"); 
		// setMnemonic(char) maps a lowercase letter to the same key as its uppercase form, so 'g'
		// picks this item with the G key.
		m_menuItem_EditCutRectangle.setMnemonic('g'); 
		m_menuItem_EditCutRectangle.setEnabled(true); 
		m_sl_menu_Edit.add(m_menuItem_EditCutRectangle);
		
		// Menu item - CopyPath 
		m_menuItem_EditCopyPath = new JMenuItem();
		m_menuItem_EditCopyPath.setText("CopyPath"); 
		m_menuItem_EditCopyPath.setToolTipText("Copy items within a closed path"); 
		m_menuItem_EditCopyPath.setMnemonic('y'); 
		m_menuItem_EditCopyPath.setEnabled(true); 
		m_sl_menu_Edit.add(m_menuItem_EditCopyPath);
		
		// Menu item - CutPath 
		m_menuItem_EditCutPath = new JMenuItem();
		m_menuItem_EditCutPath.setText("CutPath"); 
		m_menuItem_EditCutPath.setToolTipText("Cut items within a closed path"); 
		m_menuItem_EditCutPath.setMnemonic('u'); 
		m_menuItem_EditCutPath.setEnabled(true); 
		m_sl_menu_Edit.add(m_menuItem_EditCutPath);
		
		// Sep
		m_sl_menu_Edit.add (new JSeparator());
		
		// Menu item - Figures for cutBuffer
		m_menuItem_EditFigures = new JMenuItem();
		m_menuItem_EditFigures.setText("Figures"); 
		m_menuItem_EditFigures.setToolTipText("Replace with result of getFigures()"); 
		m_menuItem_EditFigures.setMnemonic('F'); 
		// enable based on whether a cutBuffer exists
		m_menuItem_EditFigures.setEnabled(InteractionPane.getCutBuffer()!=null); 
		// The enabled state above comes from the static cut buffer, read only once at
		// construction. After engage this item is also registered with
		// addIndicateSelectionsExistItem, so the menu bar's selection indication governs it from
		// then on.
		m_sl_menu_Edit.add(m_menuItem_EditFigures);

		// Menu item - FigureMask with cutBuffer
		m_menuItem_EditFigureMask = new JMenuItem();
		m_menuItem_EditFigureMask.setText("FigureMask"); 
		m_menuItem_EditFigureMask.setToolTipText("Replace with result of Masking with Figures"); 
		m_menuItem_EditFigureMask.setMnemonic('M'); 
		// enable based on whether a cutBuffer exists
		m_menuItem_EditFigureMask.setEnabled(InteractionPane.getCutBuffer()!=null); 
		// As with Figures, the cut-buffer test runs only at construction, and engage later ties
		// this item to the selection indication.
		m_sl_menu_Edit.add(m_menuItem_EditFigureMask);
		
		// Sep
		m_sl_menu_Edit.add (new JSeparator());
		
		// Menu item - Class Color
		m_menuItem_EditClassColor = new JMenuItem();
		m_menuItem_EditClassColor.setText("Class Color"); 
		m_menuItem_EditClassColor.setToolTipText("Set Color to be used for a class"); 
		m_menuItem_EditClassColor.setMnemonic('l'); 
		m_sl_menu_Edit.add(m_menuItem_EditClassColor);
		
		// Setup an ActionListener for the above Edit menu items
		m_menu_EditListener = new ChainableActionListener (new TB_MenuEditListener(interactionPane));
		// One listener instance serves every Edit item. None of these items has an action command
		// set, so each event carries the item's label text as its command. Renaming an item with
		// setText changes what this listener receives.
		m_menuItem_EditCopy.addActionListener(m_menu_EditListener);
		m_menuItem_EditMerge.addActionListener(m_menu_EditListener);
		m_menuItem_EditRotate.addActionListener(m_menu_EditListener);
		m_menuItem_EditDelete.addActionListener(m_menu_EditListener);
		m_menuItem_EditCopyRectangle.addActionListener(m_menu_EditListener);
		m_menuItem_EditCutRectangle.addActionListener(m_menu_EditListener);
		m_menuItem_EditCopyPath.addActionListener(m_menu_EditListener);
		m_menuItem_EditCutPath.addActionListener(m_menu_EditListener);
		m_menuItem_EditFigures.addActionListener(m_menu_EditListener); 
		m_menuItem_EditFigureMask.addActionListener(m_menu_EditListener); 
		m_menuItem_EditClassColor.addActionListener(m_menu_EditListener); 
		
		// - - - - - - - - - - 
		// END - Edit menu items 
		// - - - - - - - - - - 
		
		// - - - - - - - - - 
		// Create menu items
		// - - - - - - - - - 
		m_sl_menu_Create = new SList();
		// Menu item - CurveArray creation
		m_menuItem_CreateCurveArray = new JMenuItem();
		m_menuItem_CreateCurveArray.setText("CurveArray"); 
		m_menuItem_CreateCurveArray.setToolTipText("Draw a CurveArray via mouse drag"); 
		m_menuItem_CreateCurveArray.setMnemonic('C'); 
		m_sl_menu_Create.add(m_menuItem_CreateCurveArray);
		
		// Menu item - Path creation via drag
		m_menuItem_CreatePathDrag = new JMenuItem();
		m_menuItem_CreatePathDrag.setText("Path (Drag)"); 
		m_menuItem_CreatePathDrag.setToolTipText("Draw a Path via mouse drag"); 
		m_menuItem_CreatePathDrag.setMnemonic('t'); 
		m_sl_menu_Create.add(m_menuItem_CreatePathDrag);
		
		// Menu item - Path creation via clicks
		m_menuItem_CreatePathClick = new JMenuItem();
		m_menuItem_CreatePathClick.setText("Path (Click)"); 
		m_menuItem_CreatePathClick.setToolTipText("Draw a Path via (left) mouse clicks, (right click ends)"); 
		m_menuItem_CreatePathClick.setMnemonic('k'); 
		m_sl_menu_Create.add(m_menuItem_CreatePathClick);
		
		// Menu item - Point creation
		m_menuItem_CreatePoint = new JMenuItem();
		m_menuItem_CreatePoint.setText("Point"); 
		m_menuItem_CreatePoint.setToolTipText("Draw a point via mouse click"); 
		m_menuItem_CreatePoint.setMnemonic('P'); 
		m_sl_menu_Create.add(m_menuItem_CreatePoint);

		// Menu item - BasicToken creation
		m_menuItem_CreateBasicToken = new JMenuItem();
		m_menuItem_CreateBasicToken.setText("BasicToken"); 
		m_menuItem_CreateBasicToken.setToolTipText("Make BasicToken at mouse click"); 
		m_menuItem_CreateBasicToken.setMnemonic('B'); 
		m_sl_menu_Create.add(m_menuItem_CreateBasicToken);

		// Menu item - CurvilinearObject creation
		m_menuItem_CreateCurvilinearObject = new JMenuItem();
		m_menuItem_CreateCurvilinearObject.setText("CurvilinearObject"); 
		m_menuItem_CreateCurvilinearObject.setToolTipText("Make CurvilinearObject via mouse drag"); 
		m_menuItem_CreateCurvilinearObject.setMnemonic('L'); 
		m_sl_menu_Create.add(m_menuItem_CreateCurvilinearObject);

		// Menu item - Text Bitmap creation
		m_menuItem_CreateTextBitmap = new JMenuItem();
		m_menuItem_CreateTextBitmap.setText("Text Bitmap"); 
		m_menuItem_CreateTextBitmap.setToolTipText("Make a bitmap from typed text"); 
		m_menuItem_CreateTextBitmap.setMnemonic('x'); 
		m_sl_menu_Create.add(m_menuItem_CreateTextBitmap);

		// Separator 
		m_sl_menu_Create.add (new JSeparator());
		
		// Menu item - Bitmap creation from scan
		m_menuItem_CreateBinaryBitmapFromScan = new JMenuItem();
		m_menuItem_CreateBinaryBitmapFromScan.setText("Binary Bitmap from Scan"); 
		m_menuItem_CreateBinaryBitmapFromScan.setToolTipText("Make Binary Bitmap from the Scanner"); 
		m_menuItem_CreateBinaryBitmapFromScan.setMnemonic('S'); 
		m_sl_menu_Create.add(m_menuItem_CreateBinaryBitmapFromScan);


		// Setup an ActionListener for the above Create menu items
		m_menu_CreateListener = new ChainableActionListener (new TB_MenuCreateListener(interactionPane));
		// As with Edit, all Create items share one listener and are told apart only by their label
		// text.
		m_menuItem_CreateCurveArray.addActionListener(m_menu_CreateListener);
		m_menuItem_CreatePoint.addActionListener(m_menu_CreateListener);
		m_menuItem_CreatePathDrag.addActionListener(m_menu_CreateListener);
		m_menuItem_CreatePathClick.addActionListener(m_menu_CreateListener);
		m_menuItem_CreateBasicToken.addActionListener(m_menu_CreateListener);
		m_menuItem_CreateCurvilinearObject.addActionListener(m_menu_CreateListener);
 		m_menuItem_CreateTextBitmap.addActionListener(m_menu_CreateListener);
 		m_menuItem_CreateBinaryBitmapFromScan.addActionListener(m_menu_CreateListener);
  		
		// - - - - - - - - - 
		// END - Create menu items
		// - - - - - - - - - 

		// - - - - - - - - - 
		// Modify menu items
		// - - - - - - - - -

		m_sl_menu_Modify = new SList();

		// Setup a ButtonGroup for the Modify...
		m_menuGroup_Modify = new ButtonGroup (); 
		
		// Menu item RadioButton(Disallow Modify mode on left button)....
		m_menuItem_ModifyDisallow = new JRadioButtonMenuItem ("Disallow");
		// Disallow is selected before it joins the group, and as the first selected member it
		// becomes the group's selection. Later items that are also pre-selected lose that
		// selection when added, so the starting mode depends on this add order.
		m_menuItem_ModifyDisallow.setSelected(true);
		m_menuItem_ModifyDisallow.setToolTipText("Disallow translate rotate scale"); 
		m_menuItem_ModifyDisallow.setMnemonic('D'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyDisallow);
		m_sl_menu_Modify.add(m_menuItem_ModifyDisallow);

		// Modify Bounding Box (BB) mode menu item
		m_menuItem_ModifyBBMode = new JRadioButtonMenuItem ("ModifyBB");
		// ButtonGroup.add keeps only the first selected member it receives. Disallow already
		// joined this group selected, so adding this item clears its selection again, and Disallow
		// stays the initial Modify mode.
		m_menuItem_ModifyBBMode.setSelected(true);
		m_menuItem_ModifyBBMode.setToolTipText("Modify Slected Object's Bounding Box"); 
		m_menuItem_ModifyBBMode.setMnemonic('B'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyBBMode);
		m_sl_menu_Modify.add(m_menuItem_ModifyBBMode);
		
		// InsertNew menu item
		m_menuItem_ModifyInsertNew = new JRadioButtonMenuItem ("InsertNew");
		// As with ModifyBB, this setSelected(true) is undone by the group add below, because the
		// group already holds Disallow as its selection.
		m_menuItem_ModifyInsertNew.setSelected(true);
		m_menuItem_ModifyInsertNew.setToolTipText("Insert a new Item"); 
		m_menuItem_ModifyInsertNew.setMnemonic('I'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyInsertNew);
		m_sl_menu_Modify.add(m_menuItem_ModifyInsertNew);
		
		// Menu item RadioButton(Translate) mode on left button...
		m_menuItem_ModifyTranslate = new JRadioButtonMenuItem ("Translate");
		m_menuItem_ModifyTranslate.setToolTipText("Translate objects"); 
		m_menuItem_ModifyTranslate.setMnemonic('T'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyTranslate);
		m_sl_menu_Modify.add(m_menuItem_ModifyTranslate);

		// Menu item RadioButton(Rotate) mode on left button...
		m_menuItem_ModifyRotate = new JRadioButtonMenuItem ("Rotate");
		m_menuItem_ModifyRotate.setToolTipText("Rotate objects about nearest selection's pivot center"); 
		m_menuItem_ModifyRotate.setMnemonic('R'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyRotate);
		m_sl_menu_Modify.add(m_menuItem_ModifyRotate);

		// Menu item RadioButton(Scale) mode on left button...
		m_menuItem_ModifyScale = new JRadioButtonMenuItem ("Scale");
		m_menuItem_ModifyScale.setToolTipText("Scale objects about nearest selection's pivot center"); 
		m_menuItem_ModifyScale.setMnemonic('S'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyScale);
		m_sl_menu_Modify.add(m_menuItem_ModifyScale);

		// Menu item RadioButton(Function) mode on left button...
		m_menuItem_ModifyFunction = new JRadioButtonMenuItem ("Function");
		m_menuItem_ModifyFunction.setToolTipText("Apply Mouse UnaryFunction to selections"); 
		m_menuItem_ModifyFunction.setMnemonic('F'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyFunction);
		m_sl_menu_Modify.add(m_menuItem_ModifyFunction);

		// Menu item RadioButton(MouseMode) mode on left button...
		m_menuItem_ModifyMouseMode = new JRadioButtonMenuItem ("MouseMode");
		m_menuItem_ModifyMouseMode.setToolTipText("Translate (left button), Rotate (right button), Scale (shift right button), Function (alt right button)"); 
		m_menuItem_ModifyMouseMode.setMnemonic('M'); 
		m_menuGroup_Modify.add(m_menuItem_ModifyMouseMode);
		m_sl_menu_Modify.add(m_menuItem_ModifyMouseMode);

		// Setup the actionListeners for all of the Modify RadioButtons...
		m_menu_ModifyListener = new ChainableActionListener (new TB_MenuModifyListener(interactionPane));
		// The group keeps at most one Modify mode selected. All eight items share one listener,
		// which gets the label, for example "Translate", as the command.
		m_menuItem_ModifyDisallow.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyBBMode.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyInsertNew.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyTranslate.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyRotate.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyScale.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyFunction.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyMouseMode.addActionListener(m_menu_ModifyListener);
		
		// - - - - - - - - - 
		// END - Modify menu items
		// - - - - - - - - - 

		// - - - - - - - - - 
		// Options menu items
		// - - - - - - - - - 
		m_sl_menu_Options = new SList();
		// Menu item - SysIO to shell CheckBox
		m_menuItem_OptionsSysIO = new JCheckBoxMenuItem();
		// The field is typed JMenuItem, so code that reads the check state must cast to
		// JCheckBoxMenuItem.
		m_menuItem_OptionsSysIO.setText("SysIO to shell"); 
		m_menuItem_OptionsSysIO.setToolTipText("Send System.in out and err to the beanshell window"); 
		m_menuItem_OptionsSysIO.setMnemonic('I'); 
		m_sl_menu_Options.add(m_menuItem_OptionsSysIO);

		// Menu item - toStringVars CheckBox
		m_menuItem_OptionsToStringVars = new JCheckBoxMenuItem();
		m_menuItem_OptionsToStringVars.setText("toStringVars"); 
		m_menuItem_OptionsToStringVars.setToolTipText("Assign shell vars with toString() Name to Object"); 
		m_menuItem_OptionsToStringVars.setMnemonic('S'); 
		m_sl_menu_Options.add(m_menuItem_OptionsToStringVars);

		// Menu item - Save Shell Variables option 
		m_menuItem_OptionsSaveShellVars = new JCheckBoxMenuItem();
		m_menuItem_OptionsSaveShellVars.setText("SaveVars"); 
		m_menuItem_OptionsSaveShellVars.setToolTipText("Save shell vars"); 
		m_menuItem_OptionsSaveShellVars.setMnemonic('v'); 
		m_sl_menu_Options.add(m_menuItem_OptionsSaveShellVars);

		// Menu item - view() persistant into DisplayList 
		m_menuItem_OptionsViewToDisp = new JCheckBoxMenuItem();
		m_menuItem_OptionsViewToDisp.setText("view() persistent"); 
		m_menuItem_OptionsViewToDisp.setToolTipText("object.view() adds object to display list"); 
		m_menuItem_OptionsViewToDisp.setMnemonic('o'); 
		// This switches view persistence on in the pane itself, while the check box is still
		// created unselected. engage hands the check box to addIndicateViewPersistItem.
		interactionPane.viewPersist(true);
		m_sl_menu_Options.add(m_menuItem_OptionsViewToDisp);
		
		// Menu item - option enabling inspection of selections
		m_menuItem_OptionsInspectSelections = new JCheckBoxMenuItem();
		m_menuItem_OptionsInspectSelections.setText("Inspect selections"); 
		m_menuItem_OptionsInspectSelections.setToolTipText("Selected items are shown in the inspector"); 
		m_menuItem_OptionsInspectSelections.setMnemonic('p'); 
		// Selection inspection starts off in the display panel, which matches the check box's
		// default unselected state.
		interactionPane.getDisplayPanel().setInspectingSelections(false);
		m_sl_menu_Options.add(m_menuItem_OptionsInspectSelections);
		
		// Setup an ActionListener for the above Options menu items
		m_menu_OptionsListener = new  ChainableActionListener (new TB_MenuOptionsListener(interactionPane));
		m_menuItem_OptionsSysIO.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsToStringVars.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsSaveShellVars.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsViewToDisp.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsInspectSelections.addActionListener(m_menu_OptionsListener);

		// - - - - - - - - - 
		// END - Options menu items
		// - - - - - - - - - 

		// - - - - - - - - - -  
		// Execution MenuItems
		// - - - - - - - - - - 

		m_sl_menu_Execution = new SList();

		// Menu item - Interrupt Shell Thread 
		m_menuItem_ExecutionShellInterrupt = new JMenuItem();
		m_menuItem_ExecutionShellInterrupt.setText("Interrupt Beanshell"); 
		m_menuItem_ExecutionShellInterrupt.setToolTipText("Sends an interrupt to the Beanshell thread"); 
		m_menuItem_ExecutionShellInterrupt.setMnemonic('I'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellInterrupt);

		// Menu item - Suspend Shell Thread 
		m_menuItem_ExecutionShellSuspend = new JMenuItem();
		m_menuItem_ExecutionShellSuspend.setText("Suspend Beanshell"); 
		m_menuItem_ExecutionShellSuspend.setToolTipText("Suspends the Beanshell thread"); 
		m_menuItem_ExecutionShellSuspend.setMnemonic('S'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellSuspend);

		// Menu item - Resume Shell Thread 
		m_menuItem_ExecutionShellResume = new JMenuItem();
		m_menuItem_ExecutionShellResume.setText("Resume Beanshell"); 
		m_menuItem_ExecutionShellResume.setToolTipText("Resumes the Beanshell thread"); 
		m_menuItem_ExecutionShellResume.setMnemonic('R'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellResume);
		
		// Insert a separator
		m_sl_menu_Execution.add (new JSeparator());

		// Menu item - execute Developer code
		m_menuItem_ExecutionDeveloper = new JMenuItem();
		m_menuItem_ExecutionDeveloper.setText("Developer Code"); 
		m_menuItem_ExecutionDeveloper.setToolTipText("Runs developer compiled code"); 
		m_menuItem_ExecutionDeveloper.setMnemonic('D'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionDeveloper);
		
		// Menu item - InkScribe
		m_menuItem_ExecutionInkScribe = new JMenuItem();
		m_menuItem_ExecutionInkScribe.setText("InkScribe"); 
		m_menuItem_ExecutionInkScribe.setToolTipText("Disengages TB, engages InkScribe"); 
		m_menuItem_ExecutionInkScribe.setMnemonic('i'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribe);

		// Menu item - InkScribe mode 
		m_menuItem_ExecutionInkScribeMode = new JMenuItem();
		m_menuItem_ExecutionInkScribeMode.setText("ModeScribe"); 
		m_menuItem_ExecutionInkScribeMode.setToolTipText("Disengages TB, engages moded version of InkScribe"); 
		m_menuItem_ExecutionInkScribeMode.setMnemonic('o'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribeMode);

		// Menu item - ScanScribe 
		m_menuItem_ExecutionScanScribe = new JMenuItem();
		m_menuItem_ExecutionScanScribe.setText("ScanScribe"); 
		m_menuItem_ExecutionScanScribe.setToolTipText("Disengages TB, engages ScanScribe"); 
		m_menuItem_ExecutionScanScribe.setMnemonic('c'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionScanScribe);

		// Menu item - Matcher2
		m_menuItem_ExecutionMatcher2 = new JMenuItem();
		m_menuItem_ExecutionMatcher2.setText("Matcher2"); 
		m_menuItem_ExecutionMatcher2.setToolTipText("Engages Matcher2 in TB"); 
		m_menuItem_ExecutionMatcher2.setMnemonic('2'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionMatcher2);

		// Menu item - Aor
		m_menuItem_ExecutionAor = new JMenuItem();
		m_menuItem_ExecutionAor.setText("Aor"); 
		m_menuItem_ExecutionAor.setToolTipText("Engages Aor in TB"); 
		m_menuItem_ExecutionAor.setMnemonic('a'); 
		m_sl_menu_Execution.add(m_menuItem_ExecutionAor);
		
		// Setup an ActionListener for the above Execution menu items
		m_menu_ExecutionListener = new  ChainableActionListener (new TB_MenuExecutionListener(interactionPane));
		m_menuItem_ExecutionShellInterrupt.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionShellSuspend.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionShellResume.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionDeveloper.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionScanScribe.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionInkScribe.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionInkScribeMode.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionMatcher2.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionAor.addActionListener(m_menu_ExecutionListener);
		
		// - - - - - - - - - 
		// END - Execution menu additions..
		// - - - - - - - - - 

		// - - - - - - - - - 
		// Help menu items
		// - - - - - - - - - 
		m_sl_menu_Help = new SList();

		// Menu item - Beanshell how to info...
		m_menuItem_HelpShellVars = new JMenuItem();
		m_menuItem_HelpShellVars.setText("Beanshell"); 
		m_menuItem_HelpShellVars.setToolTipText("Beanshell variable and startup info"); 
		m_menuItem_HelpShellVars.setMnemonic('B'); 
		m_sl_menu_Help.add(m_menuItem_HelpShellVars);

		// Menu item - Memory usage...
		m_menuItem_HelpMemory = new JMenuItem();
		m_menuItem_HelpMemory.setText("Memory"); 
		m_menuItem_HelpMemory.setToolTipText("About memory usage"); 
		m_menuItem_HelpMemory.setMnemonic('M'); 
		m_sl_menu_Help.add(m_menuItem_HelpMemory);

		// Setup an ActionListener for the above Help menu items
		m_menu_HelpListener = new  ChainableActionListener (new TB_MenuHelpListener(interactionPane));
		m_menuItem_HelpShellVars.addActionListener(m_menu_HelpListener);
		m_menuItem_HelpMemory.addActionListener(m_menu_HelpListener);
		
		// - - - - - - - - - -  
		// END - Help menu items
		// - - - - - - - - - - 

		// Listeners for the DisplayPanel's mouse and keyboard input
		m_mouseListener = new TB_DisplayPanelMouseListener (
			interactionPane.getDisplayPanel());
		
		// These listeners are built here but attached to the panel only in engage. Until then the
		// panel does not see them.
		m_mouseMotionListener = new TB_DisplayPanelMouseMotionListener (
			interactionPane.getDisplayPanel());
		
		m_keyListener = new TB_DisplayPanelKeyListener (
			interactionPane.getDisplayPanel() );
		
		// - - - - - - - - - - - - - - - - - - - - - 
		// Setup the toolbar for changing perspective on the DisplayPanel
		// - - - - - - - - - - - - - - - - - - - - - 

		// Listener for the buttons
		TB_ToolBarListener toolbar_Listener = new TB_ToolBarListener(interactionPane);

		// Clear the display...
		m_button_clear = new  JButton("Clear");
		// All four buttons and the zoom box share one listener, so every action command here must
		// be distinct.
		m_button_clear.setActionCommand("Clear");
		m_button_clear.addActionListener(toolbar_Listener);
		m_button_clear.setToolTipText("Clears the display list, perspective and mode tables");
		
		// Repaint the Display
		m_button_repaint = new  JButton("Repaint");
		m_button_repaint.setActionCommand("Repaint");
		m_button_repaint.addActionListener(toolbar_Listener);
		m_button_repaint.setToolTipText("Forces a repaint");
		
		// Zoom to the extents of the drawings...
		m_button_fit = new  JButton("Fit");
		// The shared toolbar listener sees the action command, not the label: "Fit" sends
		// "ZoomToFit" and "Zoom" sends "ZoomRegion". Changing these strings needs a matching
		// change in TB_ToolBarListener.
		m_button_fit.setActionCommand("ZoomToFit");
		m_button_fit.addActionListener(toolbar_Listener);
		m_button_fit.setToolTipText("Zoom such that everything is visible");

		// Zoom in on a dragged region...
		m_button_zoom = new  JButton("Zoom");
		m_button_zoom.setActionCommand("ZoomRegion");
		m_button_zoom.addActionListener(toolbar_Listener);
		m_button_zoom.setToolTipText("Zoom in on a dragged rectangular region");
		
		// ZoomValue combo box
		String[] str_zoomValues = { "4.0", "3.0", "2.0", "1.0", "0.5", "0.25" }; 
		m_box_zoom = new JComboBox (str_zoomValues);
		// Because the box is editable, the listener can receive any typed string, such as "1.5" or
		// non-numeric text, not only the six listed values.
		m_box_zoom.setEditable(true);
		// The array runs from largest to smallest, so index 3 is "1.0", the unzoomed value.
		// Reordering the array changes which value this index picks.
		m_box_zoom.setSelectedIndex(3);
		m_box_zoom.setActionCommand("ZoomValue");
		m_box_zoom.setToolTipText("Zoom in by a specified amount");
		// The listener is attached after setSelectedIndex(3). Moving the selection from the
		// default first entry to "1.0" therefore fires no ZoomValue action during construction.
		// Attaching it earlier would send a zoom request while the customizer is still being
		// built.
		m_box_zoom.addActionListener(toolbar_Listener);
		// JToolBar's layout stretches children up to their maximum size, and a combo box reports
		// an unbounded maximum by default. Without this cap the box would spread across the
		// toolbar; 75 by 50 keeps it close to button size.
		m_box_zoom.setMaximumSize(new  Dimension(75,50));
		
		// - - - - - - - - - - - - - - - - - - - - - 
		// END: Setup the toolbar for changing perspective on the DisplayPanel
		// - - - - - - - - - - - - - - - - - - - - - 


	}

	/** 
	 * Function called by CustomizableIWMenuBar engageCustomizer(ICustomize) 
	 * the Menu Structure and InteractionPane related listeners are setup in the constructor.
	 * This routine adds the above menus, ties the selections and view options to the
	 * CustomizableIWMenuBar, prepends the DisplayPanel listeners and adds the toolbar items.
	 */
	@Override
	public void engage (InteractionPane interactionPane,CustomizableIWMenuBar menuBar,JToolBar toolBar) {

		// Add the menu items above to the menuBar provided
		menuBar.addMenu("File",'F',m_sl_menu_File);
		// Each call pairs a title and mnemonic with a list built in the constructor. The same
		// titles are expected by removeMenu in disEngage.
		menuBar.addMenu("Edit",'E',m_sl_menu_Edit);
		menuBar.addMenu("Create",'C',m_sl_menu_Create);
		menuBar.addMenu("Modify",'M',m_sl_menu_Modify);
		menuBar.addMenu("Options",'O',m_sl_menu_Options);
		menuBar.addMenu("Execution",'x',m_sl_menu_Execution);
		menuBar.addMenu("Help",'H',m_sl_menu_Help);		


		// Disable items if nothing is selected
		// -- Edit group 
		menuBar.addIndicateSelectionsExistItem (m_menuItem_EditCopy);
		menuBar.addIndicateSelectionsExistItem (m_menuItem_EditMerge);
		menuBar.addIndicateSelectionsExistItem (m_menuItem_EditRotate);
		menuBar.addIndicateSelectionsExistItem (m_menuItem_EditDelete);
		// -- Figures items
		menuBar.addIndicateSelectionsExistItem (m_menuItem_EditFigures);
		menuBar.addIndicateSelectionsExistItem (m_menuItem_EditFigureMask);
		
		// Options 
		// -- persistence of objects Views in the DisplayList
		menuBar.addIndicateViewPersistItem (m_menuItem_OptionsViewToDisp);
		
		// -- Stringified Shell Variable names..
		menuBar.addIndicateToStringVarsItem (m_menuItem_OptionsToStringVars);
		
		// -- Enable Save Restore 
		menuBar.addIndicateSaveVarsItem (m_menuItem_OptionsSaveShellVars);

		// -- SysIO to shell
		menuBar.addIndicateSysIOItem (m_menuItem_OptionsSysIO);
		
		// -- Inspect selected items
		menuBar.addIndicateInspectSelectionItem(m_menuItem_OptionsInspectSelections);

		// Listen to the displayPanel via the listeners given for DisplayPanel's mouse 
		interactionPane.getDisplayPanel().getMouseListener().prependBeforeListener(m_mouseListener); 
		// Prepending puts the TB listeners ahead of those already on the panel's chains. disEngage
		// removes these same instances, so the three listener fields must not be reassigned
		// between engage and disEngage.
		interactionPane.getDisplayPanel().getMouseMotionListener().prependBeforeListener(m_mouseMotionListener); 
		interactionPane.getDisplayPanel().getKeyListener().prependBeforeListener(m_keyListener); 
		
		// Add the toolbar stuff to the toolBar
		toolBar.add(m_button_clear);
		toolBar.add(m_button_repaint);
		toolBar.add(m_button_fit);
		toolBar.add(m_button_zoom);
		toolBar.add(m_box_zoom);
		// Components added to a toolbar that is already shown need revalidate so the layout is
		// recomputed.
		toolBar.revalidate();

	}

	/** 
	 * Undoes engage(): removes the menus, the item indications, the DisplayPanel
	 * listeners and the toolbar items.
	 */
	@Override
	public void disEngage (InteractionPane interactionPane,CustomizableIWMenuBar menuBar,JToolBar toolBar) {

		// Remove the menu items provided to the menuBar provided
		menuBar.removeMenu("File",m_sl_menu_File);
		// The titles passed here must match those given to addMenu in engage. removeMenu takes no
		// mnemonic.
		menuBar.removeMenu("Edit",m_sl_menu_Edit);
		menuBar.removeMenu("Create",m_sl_menu_Create);
		menuBar.removeMenu("Modify",m_sl_menu_Modify);
		menuBar.removeMenu("Options",m_sl_menu_Options);
		menuBar.removeMenu("Execution",m_sl_menu_Execution);
		menuBar.removeMenu("Help",m_sl_menu_Help);
	
		// Stop tying these items to the selection state
		menuBar.removeIndicateSelectionsExistItem (m_menuItem_EditCopy);
		// This set of items must match the ones registered in engage; only the order may differ.
		menuBar.removeIndicateSelectionsExistItem (m_menuItem_EditMerge);
		menuBar.removeIndicateSelectionsExistItem (m_menuItem_EditDelete);
		menuBar.removeIndicateSelectionsExistItem (m_menuItem_EditRotate);
		// -- Figures items
		menuBar.removeIndicateSelectionsExistItem (m_menuItem_EditFigures);
		menuBar.removeIndicateSelectionsExistItem (m_menuItem_EditFigureMask);

		// Options 
		// -- persistence of objects Views in the DisplayList
		menuBar.removeIndicateViewPersistItem (m_menuItem_OptionsViewToDisp);
		
		// -- Stringified Shell Variable names..
		menuBar.removeIndicateToStringVarsItem (m_menuItem_OptionsToStringVars);
		
		// -- Enable Save Restore 
		menuBar.removeIndicateSaveVarsItem (m_menuItem_OptionsSaveShellVars);

		// -- SysIO to shell
		menuBar.removeIndicateSysIOItem (m_menuItem_OptionsSysIO);
		
		// -- Inspect
		menuBar.removeIndicateInspectSelectionItem(m_menuItem_OptionsInspectSelections);

		// Stop listening to the DisplayPanel
 		interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_mouseListener); 
		// Removal is by instance, so these must be the very objects that engage prepended.
		interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_mouseMotionListener); 
		interactionPane.getDisplayPanel().getKeyListener().removeBeforeListener(m_keyListener); 
		
		// Remove the DisplayPanel stuff from the toolBar
		toolBar.remove(m_button_clear);
		toolBar.remove(m_button_repaint);
		toolBar.remove(m_button_fit);
		toolBar.remove(m_button_zoom);
		toolBar.remove(m_box_zoom);
		// The same applies after removal. Without it the toolbar keeps its old layout until
		// something else revalidates it.
		toolBar.revalidate();
		
	}

}
