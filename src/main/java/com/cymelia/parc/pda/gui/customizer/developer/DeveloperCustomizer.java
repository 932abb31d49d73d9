/*
 * Builds a developer set of menu entries, toolbar controls and display-panel input listeners once,
 * then attaches them to an interaction pane or detaches them from it on request. The constructor
 * puts each menu's entries into its own SList, wires all items of one menu to one chained action
 * listener, and creates the panel's mouse, motion and key listeners. It also creates four buttons
 * and a zoom combo box that share one toolbar listener, which tells them apart by action command.
 * engage hands the lists to the menu bar, deletes four File entries by their text, registers six
 * items with the menu bar's indicator hooks, prepends the input listeners and fills the toolbar.
 * disEngage reverses each of these steps using the same object references, except the File
 * deletions.
 */
package com.cymelia.parc.pda.gui.customizer.developer;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

/**
 * Every component is created in the constructor and kept in a field, so engage and disEngage
 * always add and remove the very same objects rather than building new ones on each call.
 */
public class DeveloperCustomizer implements ICustomize {

	/**
	 * Each m_menu_*Listener is a ChainableActionListener around that menu's own Developer menu
	 * listener, built on the pane. Every item of a menu registers the same instance, so one
	 * wrapped listener receives all of that menu's action events.
	 */
	private ChainableActionListener m_menu_FileListener;
	private ChainableActionListener m_menu_EditListener;
	private ChainableActionListener m_menu_CreateListener;
	private ChainableActionListener m_menu_ModifyListener;
	private ChainableActionListener m_menu_OptionsListener;
	private ChainableActionListener m_menu_ExecutionListener;
	private ChainableActionListener m_menu_HelpListener;

	/**
	 * Null from construction until engage assigns it, and disEngage leaves it set.
	 * removeItemFromMenu dereferences it, so calling that method on an instance that was never
	 * engaged throws a NullPointerException.
	 */
	public CustomizableIWMenuBar m_menuBar; // used for getting to the File menu

	/**
	 * Each m_sl_menu_* list holds one menu's items and separators in the order the constructor
	 * adds them. The same list object is given to addMenu in engage and to removeMenu in
	 * disEngage.
	 */
	private SList m_sl_menu_File;
	private JMenuItem m_menuItem_FileLoadScript;

	private SList m_sl_menu_Edit;
	private JMenuItem m_menuItem_EditCopy;
	private JMenuItem m_menuItem_EditCopyRectangle;
	private JMenuItem m_menuItem_EditCutRectangle;
	private JMenuItem m_menuItem_EditCopyPath;
	private JMenuItem m_menuItem_EditCutPath;
	private JMenuItem m_menuItem_EditClassColor;

	private SList m_sl_menu_Create;
	private JMenuItem m_menuItem_CreateCurveArray;
	private JMenuItem m_menuItem_CreatePathDrag;
	private JMenuItem m_menuItem_CreatePathClick;
	private JMenuItem m_menuItem_CreatePoint;
	private JMenuItem m_menuItem_CreateBasicToken;
	private JMenuItem m_menuItem_CreateCurvilinearObject;
	private JMenuItem m_menuItem_CreateTextBitmap;
	private JMenuItem m_menuItem_CreateBinaryBitmapFromScan;

	private SList m_sl_menu_Modify;
	/**
	 * Groups the six Modify radio items so that selecting one deselects the rest; Disallow is
	 * selected at construction, so exactly one is selected at any time.
	 */
	private ButtonGroup m_menuGroup_Modify;
	private JRadioButtonMenuItem m_menuItem_ModifyDisallow;
	private JRadioButtonMenuItem m_menuItem_ModifyTranslate;
	private JRadioButtonMenuItem m_menuItem_ModifyRotate;
	private JRadioButtonMenuItem m_menuItem_ModifyScale;
	private JRadioButtonMenuItem m_menuItem_ModifyFunction;
	private JRadioButtonMenuItem m_menuItem_ModifyMouseMode;
	
	private SList m_sl_menu_Options;
	/**
	 * Declared as JMenuItem, but the constructor assigns JCheckBoxMenuItem instances to all five
	 * Options fields, so each of them carries a toggled selected state.
	 */
	private JMenuItem m_menuItem_OptionsSysIO;
	private JMenuItem m_menuItem_OptionsToStringVars;
	private JMenuItem m_menuItem_OptionsSaveShellVars;
	private JMenuItem m_menuItem_OptionsViewToDisp;
	private JMenuItem m_menuItem_OptionsInspectSelections;
	
	private SList m_sl_menu_Execution;
	private JMenuItem m_menuItem_ExecutionShellInterrupt;
	private JMenuItem m_menuItem_ExecutionShellSuspend;
	private JMenuItem m_menuItem_ExecutionShellResume;
	private JMenuItem m_menuItem_ExecutionScanScribe;
	private JMenuItem m_menuItem_ExecutionScanScribe05;
	private JMenuItem m_menuItem_ExecutionInkScribe;
	private JMenuItem m_menuItem_ExecutionInkScribe2;
	private JMenuItem m_menuItem_ExecutionInkScribeMode;
	private JMenuItem m_menuItem_ExecutionMatcher2;
	private JMenuItem m_menuItem_ExecutionAor;
	private JMenuItem m_menuItem_ExecutionTitleblock;
	private JMenuItem m_menuItem_ExecutionPointAndClickSelect;
	private JMenuItem m_menuItem_ExecutionConceptSketch;

	private SList m_sl_menu_Help;
	private JMenuItem m_menuItem_HelpShellVars;
	private JMenuItem m_menuItem_HelpMemory;

	/**
	 * Bound to the pane's display panel in the constructor but attached only in engage. The fields
	 * keep the exact references that disEngage must pass back to removeBeforeListener.
	 */
	private DeveloperDisplayPanelMouseListener m_mouseListener;
	private DeveloperDisplayPanelMouseMotionListener m_mouseMotionListener;
	private DeveloperDisplayPanelKeyListener m_keyListener;

	/**
	 * Editable combo of zoom factors held as strings, starting at "1.0"; it is public, unlike the
	 * buttons.
	 */
	public JComboBox 	m_box_zoom;

	/**
	 * The four buttons share one DeveloperToolBarListener, so each is given a distinct action
	 * command that identifies it to that listener.
	 */
	private JButton		m_button_clear;
	private JButton		m_button_repaint;
	private JButton		m_button_zoom;			/* control zooming in the X and Y */
	private JButton		m_button_fit;

	/**
	 * Builds every component but shows nothing; the only changes made to the pane itself are
	 * turning view persistence on and selection inspection off. The pane is also passed to every
	 * menu listener and to the toolbar listener, and its display panel to the three input
	 * listeners. A null pane fails here with a NullPointerException no later than the viewPersist
	 * call.
	 */
	public DeveloperCustomizer(InteractionPane interactionPane) {
		//FileMenu
		m_sl_menu_File = new SList();
		m_sl_menu_File.add(new JSeparator());
		m_menuItem_FileLoadScript = new JMenuItem();
		m_menuItem_FileLoadScript.setText("Load Script");
		m_menuItem_FileLoadScript.setToolTipText("Loads a Beanshell Script");
		m_menuItem_FileLoadScript.setMnemonic('L');
		m_sl_menu_File.add(m_menuItem_FileLoadScript);

		// Only Load Script is wired to the file listener; the separator ahead of it in the list is
		// not a button and takes no listener.
		m_menu_FileListener = new ChainableActionListener(new DeveloperMenuFileListener(interactionPane));
		m_menuItem_FileLoadScript.addActionListener(m_menu_FileListener);

		//EditMenu
		m_sl_menu_Edit = new SList();
		m_menuItem_EditCopy = new JMenuItem();
		m_menuItem_EditCopy.setText("Shallow Copy");
		m_menuItem_EditCopy.setToolTipText("Copy an object (reference) in the space");
		m_menuItem_EditCopy.setMnemonic('S');
		// Shallow Copy is the only Edit item created disabled. engage hands this same item to
		// addIndicateSelectionsExistItem, and disEngage withdraws it.
		m_menuItem_EditCopy.setEnabled(false);
		m_sl_menu_Edit.add(m_menuItem_EditCopy);
		m_sl_menu_Edit.add(new JSeparator());
		m_menuItem_EditCopyRectangle = new JMenuItem();
		m_menuItem_EditCopyRectangle.setText("CopyRectangle");
		m_menuItem_EditCopyRectangle.setToolTipText("Copy items within a rectangular Rectangle");
		m_menuItem_EditCopyRectangle.setMnemonic('R');
		// The four rectangle and path items are enabled explicitly, which is also the JMenuItem
		// default; Class Color simply keeps that default.
		m_menuItem_EditCopyRectangle.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditCopyRectangle);
		m_menuItem_EditCutRectangle = new JMenuItem();
		m_menuItem_EditCutRectangle.setText("CutRectangle");
		m_menuItem_EditCutRectangle.setToolTipText("Cut items within a rectangular Rectangle");
		// Swing matches a mnemonic against the label without regard to case, so 'g' underlines the
		// g in CutRectangle, 'y' the y in CopyPath and 'u' the u in CutPath, while 'R' stays with
		// CopyRectangle.
		m_menuItem_EditCutRectangle.setMnemonic('g');
		m_menuItem_EditCutRectangle.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditCutRectangle);
		m_menuItem_EditCopyPath = new JMenuItem();
		m_menuItem_EditCopyPath.setText("CopyPath");
		m_menuItem_EditCopyPath.setToolTipText("Copy items within a closed path");
		m_menuItem_EditCopyPath.setMnemonic('y');
		m_menuItem_EditCopyPath.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditCopyPath);
		m_menuItem_EditCutPath = new JMenuItem();
		m_menuItem_EditCutPath.setText("CutPath");
		m_menuItem_EditCutPath.setToolTipText("Cut items within a closed path");
		m_menuItem_EditCutPath.setMnemonic('u');
		m_menuItem_EditCutPath.setEnabled(true);
		m_sl_menu_Edit.add(m_menuItem_EditCutPath);
		m_sl_menu_Edit.add(new JSeparator());
		m_menuItem_EditClassColor = new JMenuItem();
		m_menuItem_EditClassColor.setText("Class Color");
		m_menuItem_EditClassColor.setToolTipText("Set Color to be used for a class");
		m_menuItem_EditClassColor.setMnemonic('l');
		m_sl_menu_Edit.add(m_menuItem_EditClassColor);

		// One Edit listener instance serves all six Edit items.
		m_menu_EditListener = new ChainableActionListener(new DeveloperMenuEditListener(interactionPane));
		m_menuItem_EditCopy.addActionListener(m_menu_EditListener);
		m_menuItem_EditCopyRectangle.addActionListener(m_menu_EditListener);
		m_menuItem_EditCutRectangle.addActionListener(m_menu_EditListener);
		m_menuItem_EditCopyPath.addActionListener(m_menu_EditListener);
		m_menuItem_EditCutPath.addActionListener(m_menu_EditListener);
		m_menuItem_EditClassColor.addActionListener(m_menu_EditListener);

		//Create Menu
		m_sl_menu_Create = new SList();
		m_menuItem_CreateCurveArray = new JMenuItem();
		m_menuItem_CreateCurveArray.setText("CurveArray");
		m_menuItem_CreateCurveArray.setToolTipText("Draw a CurveArray via mouse drag");
		m_menuItem_CreateCurveArray.setMnemonic('C');
		m_sl_menu_Create.add(m_menuItem_CreateCurveArray);
		
		m_menuItem_CreatePathDrag = new JMenuItem();
		m_menuItem_CreatePathDrag.setText("Path (Drag)");
		m_menuItem_CreatePathDrag.setToolTipText("Draw a Path via mouse drag");
		m_menuItem_CreatePathDrag.setMnemonic('t');
		m_sl_menu_Create.add(m_menuItem_CreatePathDrag);
		
		m_menuItem_CreatePathClick = new JMenuItem();
		m_menuItem_CreatePathClick.setText("Path (Click)");
		m_menuItem_CreatePathClick.setToolTipText("Draw a Path via (left) mouse clicks, (right click ends)");
		m_menuItem_CreatePathClick.setMnemonic('k');
		m_sl_menu_Create.add(m_menuItem_CreatePathClick);
		
		m_menuItem_CreatePoint = new JMenuItem();
		m_menuItem_CreatePoint.setText("Point");
		m_menuItem_CreatePoint.setToolTipText("Draw a point via mouse click");
		m_menuItem_CreatePoint.setMnemonic('P');
		m_sl_menu_Create.add(m_menuItem_CreatePoint);

		m_menuItem_CreateBasicToken = new JMenuItem();
		m_menuItem_CreateBasicToken.setText("BasicToken");
		m_menuItem_CreateBasicToken.setToolTipText("Make BasicToken at mouse click");
		m_menuItem_CreateBasicToken.setMnemonic('B');
		m_sl_menu_Create.add(m_menuItem_CreateBasicToken);

		m_menuItem_CreateCurvilinearObject = new JMenuItem();
		m_menuItem_CreateCurvilinearObject.setText("CurvilinearObject");
		m_menuItem_CreateCurvilinearObject.setToolTipText("Make CurvilinearObject via mouse drag");
		m_menuItem_CreateCurvilinearObject.setMnemonic('L');
		m_sl_menu_Create.add(m_menuItem_CreateCurvilinearObject);

		m_menuItem_CreateTextBitmap = new JMenuItem();
		m_menuItem_CreateTextBitmap.setText("Text Bitmap");
		m_menuItem_CreateTextBitmap.setToolTipText("Make a bitmap from typed text");
		m_menuItem_CreateTextBitmap.setMnemonic('x');
		m_sl_menu_Create.add(m_menuItem_CreateTextBitmap);

		// The separator divides the seven drawing and typing items above it from the scanner item
		// below it.
		m_sl_menu_Create.add(new JSeparator());

		m_menuItem_CreateBinaryBitmapFromScan = new JMenuItem();
		m_menuItem_CreateBinaryBitmapFromScan.setText("Binary Bitmap from Scan");
		m_menuItem_CreateBinaryBitmapFromScan.setToolTipText("Make Binary Bitmap from the Scanner");
		m_menuItem_CreateBinaryBitmapFromScan.setMnemonic('S');
		m_sl_menu_Create.add(m_menuItem_CreateBinaryBitmapFromScan);

		// The registration order differs from the list order (Point comes before the two Path
		// items). Only the list order decides what the menu shows; each item has exactly one
		// listener, so registration order has no visible effect.
		m_menu_CreateListener = new ChainableActionListener(new DeveloperMenuCreateListener(interactionPane));
		m_menuItem_CreateCurveArray.addActionListener(m_menu_CreateListener);
		m_menuItem_CreatePoint.addActionListener(m_menu_CreateListener);
		m_menuItem_CreatePathDrag.addActionListener(m_menu_CreateListener);
		m_menuItem_CreatePathClick.addActionListener(m_menu_CreateListener);
		m_menuItem_CreateBasicToken.addActionListener(m_menu_CreateListener);
		m_menuItem_CreateCurvilinearObject.addActionListener(m_menu_CreateListener);
		m_menuItem_CreateTextBitmap.addActionListener(m_menu_CreateListener);
		m_menuItem_CreateBinaryBitmapFromScan.addActionListener(m_menu_CreateListener);

		//Modify Menu
		m_sl_menu_Modify = new SList();
		m_menuGroup_Modify = new ButtonGroup();
		// Disallow is the only preselected Modify item. Calling setSelected on a button fires no
		// ActionEvent, and the Modify listener is attached only later in any case, so that
		// listener is never notified of this default.
		m_menuItem_ModifyDisallow = new JRadioButtonMenuItem("Disallow");	// default selection
		m_menuItem_ModifyDisallow.setSelected(true);
		m_menuItem_ModifyDisallow.setToolTipText("Disallow translate rotate scale");
		m_menuItem_ModifyDisallow.setMnemonic('D');
		m_menuGroup_Modify.add(m_menuItem_ModifyDisallow);
		m_sl_menu_Modify.add(m_menuItem_ModifyDisallow);
		m_menuItem_ModifyTranslate = new JRadioButtonMenuItem("Translate");
		m_menuItem_ModifyTranslate.setToolTipText("Translate objects");
		m_menuItem_ModifyTranslate.setMnemonic('T');
		m_menuGroup_Modify.add(m_menuItem_ModifyTranslate);
		m_sl_menu_Modify.add(m_menuItem_ModifyTranslate);
		m_menuItem_ModifyRotate = new JRadioButtonMenuItem("Rotate");
		m_menuItem_ModifyRotate.setToolTipText("Rotate objects about nearest selection's pivot center");
		m_menuItem_ModifyRotate.setMnemonic('R');
		m_menuGroup_Modify.add(m_menuItem_ModifyRotate);
		m_sl_menu_Modify.add(m_menuItem_ModifyRotate);
		m_menuItem_ModifyScale = new JRadioButtonMenuItem("Scale");
		m_menuItem_ModifyScale.setToolTipText("Scale objects about nearest selection's pivot center");
		m_menuItem_ModifyScale.setMnemonic('S');
		m_menuGroup_Modify.add(m_menuItem_ModifyScale);
		m_sl_menu_Modify.add(m_menuItem_ModifyScale);
		m_menuItem_ModifyFunction = new JRadioButtonMenuItem("Function");
		m_menuItem_ModifyFunction.setToolTipText("Apply Mouse UnaryFunction to selections");
		m_menuItem_ModifyFunction.setMnemonic('F');
		m_menuGroup_Modify.add(m_menuItem_ModifyFunction);
		m_sl_menu_Modify.add(m_menuItem_ModifyFunction);
		m_menuItem_ModifyMouseMode = new JRadioButtonMenuItem("MouseMode");
		m_menuItem_ModifyMouseMode.setToolTipText("Translate (left button), Rotate (right button), Scale (shift right button), Function (alt right button)");
		m_menuItem_ModifyMouseMode.setMnemonic('M');
		m_menuGroup_Modify.add(m_menuItem_ModifyMouseMode);
		m_sl_menu_Modify.add(m_menuItem_ModifyMouseMode);
		
		// The six radio items share one Modify listener, which receives each selection through its
		// ActionEvent.
		m_menu_ModifyListener = new ChainableActionListener(new DeveloperMenuModifyListener(interactionPane));
		m_menuItem_ModifyDisallow.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyTranslate.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyRotate.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyScale.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyFunction.addActionListener(m_menu_ModifyListener);
		m_menuItem_ModifyMouseMode.addActionListener(m_menu_ModifyListener);
		
		//Options Menu
		m_sl_menu_Options = new SList();
		// Clicking a JCheckBoxMenuItem toggles its selected state before its listeners get the
		// ActionEvent, so the new state is already readable from the item when the Options
		// listener runs.
		m_menuItem_OptionsSysIO = new JCheckBoxMenuItem();
		m_menuItem_OptionsSysIO.setText("SysIO to shell");
		m_menuItem_OptionsSysIO.setToolTipText("Send System.in out and err to the beanshell window");
		m_menuItem_OptionsSysIO.setMnemonic('I');
		m_sl_menu_Options.add(m_menuItem_OptionsSysIO);

		m_menuItem_OptionsToStringVars = new JCheckBoxMenuItem();
		m_menuItem_OptionsToStringVars.setText("toStringVars");
		m_menuItem_OptionsToStringVars.setToolTipText("Assign shell vars with toString() Name to Object");
		m_menuItem_OptionsToStringVars.setMnemonic('S');
		m_sl_menu_Options.add(m_menuItem_OptionsToStringVars);

		m_menuItem_OptionsSaveShellVars = new JCheckBoxMenuItem();
		m_menuItem_OptionsSaveShellVars.setText("SaveVars");
		m_menuItem_OptionsSaveShellVars.setToolTipText("Save shell vars");
		m_menuItem_OptionsSaveShellVars.setMnemonic('v');
		m_sl_menu_Options.add(m_menuItem_OptionsSaveShellVars);

		m_menuItem_OptionsViewToDisp = new JCheckBoxMenuItem();
		m_menuItem_OptionsViewToDisp.setText("view() persistent");
		m_menuItem_OptionsViewToDisp.setToolTipText("object.view() adds object to display list");
		m_menuItem_OptionsViewToDisp.setMnemonic('o');
		// Turns view persistence on in the pane itself during construction, before any Options
		// event can arrive; the checkbox's own selected state is not changed here.
		interactionPane.viewPersist(true); // to Set the state
		m_sl_menu_Options.add(m_menuItem_OptionsViewToDisp);

		m_menuItem_OptionsInspectSelections = new JCheckBoxMenuItem();
		m_menuItem_OptionsInspectSelections.setText("Inspect selections");
		m_menuItem_OptionsInspectSelections.setToolTipText("Selected items are shown in the inspector");
		m_menuItem_OptionsInspectSelections.setMnemonic('p');
		// Turns selection inspection off on the display panel, which matches the checkbox being
		// created unselected.
		interactionPane.getDisplayPanel().setInspectingSelections(false);
		m_sl_menu_Options.add(m_menuItem_OptionsInspectSelections);

		m_menu_OptionsListener = new ChainableActionListener(new DeveloperMenuOptionsListener(interactionPane));
		m_menuItem_OptionsSysIO.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsToStringVars.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsSaveShellVars.addActionListener(m_menu_OptionsListener);
		m_menuItem_OptionsViewToDisp.addActionListener(m_menu_OptionsListener);
		// The five checkbox items share one Options listener.
		m_menuItem_OptionsInspectSelections.addActionListener(m_menu_OptionsListener);

		//Execution Menu
		m_sl_menu_Execution = new SList();

		m_menuItem_ExecutionShellInterrupt = new JMenuItem();
		m_menuItem_ExecutionShellInterrupt.setText("Interrupt Beanshell");
		m_menuItem_ExecutionShellInterrupt.setToolTipText("Sends an interrupt to the Beanshell thread");
		m_menuItem_ExecutionShellInterrupt.setMnemonic('I');
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellInterrupt);

		m_menuItem_ExecutionShellSuspend = new JMenuItem();
		m_menuItem_ExecutionShellSuspend.setText("Suspend Beanshell");
		m_menuItem_ExecutionShellSuspend.setToolTipText("Suspends the Beanshell thread");
		m_menuItem_ExecutionShellSuspend.setMnemonic('S');
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellSuspend);

		m_menuItem_ExecutionShellResume = new JMenuItem();
		m_menuItem_ExecutionShellResume.setText("Resume Beanshell");
		m_menuItem_ExecutionShellResume.setToolTipText("Resumes the Beanshell thread");
		m_menuItem_ExecutionShellResume.setMnemonic('R');
		m_sl_menu_Execution.add(m_menuItem_ExecutionShellResume);

		// The separator divides the three Beanshell thread items above it from the ten items below
		// it that switch or engage other modes.
		m_sl_menu_Execution.add(new JSeparator());

		// The InkScribe items are added ahead of the ScanScribe items even though they are
		// declared after them; the menu always shows the order in which items are added.
		m_menuItem_ExecutionInkScribe = new JMenuItem();
		m_menuItem_ExecutionInkScribe.setText("InkScribe");
		m_menuItem_ExecutionInkScribe.setToolTipText("Disengages Developer, engages InkScribe");
		m_menuItem_ExecutionInkScribe.setMnemonic('i');
		m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribe);

		m_menuItem_ExecutionInkScribe2 = new JMenuItem();
		m_menuItem_ExecutionInkScribe2.setText("InkScribe2");
		m_menuItem_ExecutionInkScribe2.setToolTipText("Disengages Developer, engages InkScribe2");
		m_menuItem_ExecutionInkScribe2.setMnemonic('i');
		m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribe2);

		m_menuItem_ExecutionInkScribeMode = new JMenuItem();
		m_menuItem_ExecutionInkScribeMode.setText("ModeScribe");
		m_menuItem_ExecutionInkScribeMode.setToolTipText("Disengages Developer, engages moded version of InkScribe");
		m_menuItem_ExecutionInkScribeMode.setMnemonic('o');
		m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribeMode);

		m_menuItem_ExecutionScanScribe = new JMenuItem();
		m_menuItem_ExecutionScanScribe.setText("ScanScribe");
		m_menuItem_ExecutionScanScribe.setToolTipText("Disengages Developer, engages ScanScribe");
		m_menuItem_ExecutionScanScribe.setMnemonic('c');
		m_sl_menu_Execution.add(m_menuItem_ExecutionScanScribe);

		m_menuItem_ExecutionScanScribe05 = new JMenuItem();
		m_menuItem_ExecutionScanScribe05.setText("ScanScribe05");
		m_menuItem_ExecutionScanScribe05.setToolTipText("Disengages Developer, engages ScanScribe05");
		m_menuItem_ExecutionScanScribe05.setMnemonic('c');
		m_sl_menu_Execution.add(m_menuItem_ExecutionScanScribe05);

		m_menuItem_ExecutionMatcher2 = new JMenuItem();
		m_menuItem_ExecutionMatcher2.setText("Matcher2");
		m_menuItem_ExecutionMatcher2.setToolTipText("Engages Matcher2 in Developer");
		m_menuItem_ExecutionMatcher2.setMnemonic('2');
		m_sl_menu_Execution.add(m_menuItem_ExecutionMatcher2);

		m_menuItem_ExecutionAor = new JMenuItem();
		m_menuItem_ExecutionAor.setText("Aor");
		m_menuItem_ExecutionAor.setToolTipText("Engages Aor in Developer");
		m_menuItem_ExecutionAor.setMnemonic('a');
		m_sl_menu_Execution.add(m_menuItem_ExecutionAor);

		m_menuItem_ExecutionTitleblock = new JMenuItem();
		m_menuItem_ExecutionTitleblock.setText("Titleblock");
		m_menuItem_ExecutionTitleblock.setToolTipText("Engages Titleblock in Developer");
		m_menuItem_ExecutionTitleblock.setMnemonic('a');
		m_sl_menu_Execution.add(m_menuItem_ExecutionTitleblock);

		m_menuItem_ExecutionPointAndClickSelect = new JMenuItem();
		m_menuItem_ExecutionPointAndClickSelect.setText("PointAndClickSelect");
		m_menuItem_ExecutionPointAndClickSelect.setToolTipText("Engages PointAndClickSelect in Developer");
		m_menuItem_ExecutionPointAndClickSelect.setMnemonic('p');
		m_sl_menu_Execution.add(m_menuItem_ExecutionPointAndClickSelect);

		m_menuItem_ExecutionConceptSketch = new JMenuItem();
		m_menuItem_ExecutionConceptSketch.setText("ConceptSketch");
		m_menuItem_ExecutionConceptSketch.setToolTipText("Engages ConceptSketch in Developer");
		m_menuItem_ExecutionConceptSketch.setMnemonic('k');
		m_sl_menu_Execution.add(m_menuItem_ExecutionConceptSketch);

		// All thirteen Execution items share one listener instance.
		m_menu_ExecutionListener = new ChainableActionListener(new DeveloperMenuExecutionListener(interactionPane));
		m_menuItem_ExecutionShellInterrupt.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionShellSuspend.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionShellResume.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionScanScribe.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionScanScribe05.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionInkScribe.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionInkScribe2.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionInkScribeMode.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionMatcher2.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionAor.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionTitleblock.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionPointAndClickSelect.addActionListener(m_menu_ExecutionListener);
		m_menuItem_ExecutionConceptSketch.addActionListener(m_menu_ExecutionListener);

		//HelpMenu
		m_sl_menu_Help = new SList();
		m_menuItem_HelpShellVars = new JMenuItem();
		m_menuItem_HelpShellVars.setText("Beanshell");
		m_menuItem_HelpShellVars.setToolTipText("Beanshell variable and startup info");
		m_menuItem_HelpShellVars.setMnemonic('B');
		m_sl_menu_Help.add(m_menuItem_HelpShellVars);

		m_menuItem_HelpMemory = new JMenuItem();
		m_menuItem_HelpMemory.setText("Memory");
		m_menuItem_HelpMemory.setToolTipText("About memory usage");
		m_menuItem_HelpMemory.setMnemonic('M');
		m_sl_menu_Help.add(m_menuItem_HelpMemory);

		// Both Help items share one Help listener.
		m_menu_HelpListener = new ChainableActionListener(new DeveloperMenuHelpListener(interactionPane));
		m_menuItem_HelpShellVars.addActionListener(m_menu_HelpListener);
		m_menuItem_HelpMemory.addActionListener(m_menu_HelpListener);

		//DisplayPanel Listeners
		m_mouseListener = new DeveloperDisplayPanelMouseListener(interactionPane.getDisplayPanel());
		m_mouseMotionListener = new DeveloperDisplayPanelMouseMotionListener(interactionPane.getDisplayPanel());
		m_keyListener = new DeveloperDisplayPanelKeyListener(interactionPane.getDisplayPanel());

		// ToolBar Button Listener
       	DeveloperToolBarListener toolbar_Listener = new DeveloperToolBarListener(interactionPane);
		
		// Clear Button
       	m_button_clear = new JButton("Clear");
		m_button_clear.setActionCommand("Clear");
		m_button_clear.addActionListener(toolbar_Listener);
		m_button_clear.setToolTipText("Clears the display list, perspective and mode tables");

		// Repaint Button
       	m_button_repaint = new JButton("Repaint");
		m_button_repaint.setActionCommand("Repaint");
		m_button_repaint.addActionListener(toolbar_Listener);
		m_button_repaint.setToolTipText("Forces a repaint");

		// Fit Button
		m_button_fit = new JButton("Fit");
		// The label reads Fit, but the listener receives "ZoomToFit" from getActionCommand; these
		// command strings, not the labels, identify each control to it.
		m_button_fit.setActionCommand("ZoomToFit");
		m_button_fit.addActionListener(toolbar_Listener);
		m_button_fit.setToolTipText("Zoom such that everything is visible");

		// Zoom Button
		m_button_zoom = new JButton("Zoom");
		m_button_zoom.setActionCommand("ZoomRegion");
		m_button_zoom.addActionListener(toolbar_Listener);
		m_button_zoom.setToolTipText("Zoom in on a dragged rectangular region");

		// Zoom Value Combo Box
		String[] zoomValues = { "4.0", "3.0", "2.0", "1.0", "0.5", "0.25" };

		// A raw JComboBox of String items, so selections arrive as strings. Because the box is
		// editable, the user may also enter text that is not in this list.
		m_box_zoom = new JComboBox(zoomValues);
		m_box_zoom.setEditable(true);
		// Index 3 selects "1.0". This happens before addActionListener below, so the selection
		// event it fires reaches no toolbar listener.
		m_box_zoom.setSelectedIndex(3);
		// Replaces JComboBox's default command "comboBoxChanged", so the shared toolbar listener
		// can tell the combo box apart from the buttons.
		m_box_zoom.setActionCommand("ZoomValue");
		m_box_zoom.setToolTipText("Zoom in by a specified amount");
		m_box_zoom.addActionListener(toolbar_Listener);
		// JToolBar's layout lets a component grow to its maximum size; capping it at 75 by 50
		// pixels keeps the combo box from stretching across the toolbar's free space.
		m_box_zoom.setMaximumSize(new Dimension(75,50));

	}

	/** Engage this customizer in user_interface <code>interactionPane</code>.
	 *
	 * @param interactionPane	user_interface to operate on
	 * @param menuBar			object used to interact with menubar
	 * @param toolBar			JToolBar to put buttons onto
	 */
	@Override
	public void engage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar) {
		// Must come before the removeItemFromMenu calls below, because that method reads
		// m_menuBar.
		m_menuBar = menuBar; // these menus are customized;  I need access to them.
		// Each list is passed with a menu name and a mnemonic. disEngage passes the same seven
		// names to removeMenu, together with the same list objects.
		menuBar.addMenu("File",'F',m_sl_menu_File);
		menuBar.addMenu("Edit",'E',m_sl_menu_Edit);
		menuBar.addMenu("Create",'C',m_sl_menu_Create);
		menuBar.addMenu("Modify",'M',m_sl_menu_Modify);
		menuBar.addMenu("Options",'O',m_sl_menu_Options);
		menuBar.addMenu("Execution",'x',m_sl_menu_Execution);
		menuBar.addMenu("Help",'H',m_sl_menu_Help);
		// Each call deletes at most the first File entry whose text equals the string exactly,
		// case included; if no entry matches, the call does nothing.
		removeItemFromMenu("File", "New");
		removeItemFromMenu("File", "Revert");
		removeItemFromMenu("File", "Save As Web Page");
		removeItemFromMenu("File", "New Window");
		// Six items go to the menu bar's indicator hooks, one per hook. disEngage passes each of
		// them to the matching remove method.
		menuBar.addIndicateSelectionsExistItem(m_menuItem_EditCopy);
		menuBar.addIndicateViewPersistItem(m_menuItem_OptionsViewToDisp);
		menuBar.addIndicateToStringVarsItem(m_menuItem_OptionsToStringVars);
		menuBar.addIndicateSaveVarsItem(m_menuItem_OptionsSaveShellVars);
		menuBar.addIndicateSysIOItem(m_menuItem_OptionsSysIO);
		menuBar.addIndicateInspectSelectionItem(m_menuItem_OptionsInspectSelections);

		// Each developer listener is registered through prependBeforeListener on the panel's
		// chained listener of the same kind. disEngage passes these same instances to
		// removeBeforeListener.
		interactionPane.getDisplayPanel().getMouseListener().prependBeforeListener(m_mouseListener);
		interactionPane.getDisplayPanel().getMouseMotionListener().prependBeforeListener(m_mouseMotionListener);
		interactionPane.getDisplayPanel().getKeyListener().prependBeforeListener(m_keyListener);

		// adding buttons to toolBar
		toolBar.add(m_button_clear);
		toolBar.add(m_button_repaint);
		toolBar.add(m_button_fit);
		toolBar.add(m_button_zoom);
		toolBar.add(m_box_zoom);
		// Revalidating makes the toolbar lay out again with its new components.
		toolBar.revalidate();
	}

	/** Disengage this customizer from user_interface <code>interactionPane</code>.
	 *
	 * @param interactionPane	user_interface to operate on
	 * @param menuBar			object used to interact with menubar
	 * @param toolBar			JToolBar to remove buttons from
	 */
	@Override
	public void disEngage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar) {
		// Passes the same name and list object given to addMenu, so the menu bar can find exactly
		// what engage added.
		menuBar.removeMenu("File",m_sl_menu_File);
		menuBar.removeMenu("Edit",m_sl_menu_Edit);
		menuBar.removeMenu("Create",m_sl_menu_Create);
		menuBar.removeMenu("Modify",m_sl_menu_Modify);
		menuBar.removeMenu("Options",m_sl_menu_Options);
		menuBar.removeMenu("Execution",m_sl_menu_Execution);
		menuBar.removeMenu("Help",m_sl_menu_Help);

		// Withdraws the same six items that engage registered with the indicator hooks.
		menuBar.removeIndicateSelectionsExistItem(m_menuItem_EditCopy);
		menuBar.removeIndicateViewPersistItem(m_menuItem_OptionsViewToDisp);
		menuBar.removeIndicateToStringVarsItem(m_menuItem_OptionsToStringVars);
		menuBar.removeIndicateSaveVarsItem(m_menuItem_OptionsSaveShellVars);
		menuBar.removeIndicateSysIOItem(m_menuItem_OptionsSysIO);
		menuBar.removeIndicateInspectSelectionItem(m_menuItem_OptionsInspectSelections);

		// Removes the very instances prepended in engage; the input listeners stay bound to the
		// panel and can be prepended again.
		interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_mouseListener);
		interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_mouseMotionListener);
		interactionPane.getDisplayPanel().getKeyListener().removeBeforeListener(m_keyListener);

		// removing buttons from toolBar
		toolBar.remove(m_button_clear);
		toolBar.remove(m_button_repaint);
		toolBar.remove(m_button_fit);
		toolBar.remove(m_button_zoom);
		toolBar.remove(m_box_zoom);
		toolBar.revalidate();
	}
	
	/**
	 * Removes the first item of the named menu whose text equals target_item_string. The loop runs
	 * over getMenuComponentCount positions, which include separators; getItem returns null at a
	 * separator, and null fails the instanceof test, so separators are skipped. Example: for a
	 * menu [New, separator, Open] and target "Open", index 0 fails the text check, index 1 is null
	 * and skipped, and index 2 matches and is removed.
	 */
	public void removeItemFromMenu(String menu_name, String target_item_string) {
		JMenu menu = m_menuBar.getNamedMenu(menu_name);
		int n_items = menu.getMenuComponentCount();
		for (int item_index = 0; item_index < n_items; item_index++) {
			JMenuItem menu_item = menu.getItem(item_index);
			// Objects.equals also handles an item whose text is null, returning false unless the
			// target is null too.
			if(menu_item instanceof JMenuItem && Objects.equals(menu_item.getText(), target_item_string)) {
				menu.remove(menu_item);
				// Stopping after the first removal leaves later duplicates in place, and it avoids
				// reading positions beyond the now-shorter menu while n_items still holds the old
				// count.
				break;
			}		
		}
	}
}
