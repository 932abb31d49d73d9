/*
 * Builds an AOR-specific set of menus, toolbar controls and display-panel input listeners for an
 * InteractionPane, and installs or removes them through the ICustomize engage and disEngage pair.
 * The constructor builds everything once. It creates an AorController bound to the pane and to
 * this customizer, fills one SList per top-level menu, wraps each menu's handler in a
 * ChainableActionListener, and ends by calling the controller's initialize. engage hands the lists
 * to the CustomizableIWMenuBar under fixed names, registers five option check items as indicators,
 * prepends the mouse, motion and key listeners to the display panel, and adds toolbar widgets.
 * disEngage reverses each of those steps using the same object references, so the fields must keep
 * pointing at the instances engage installed.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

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

/**
 * Holds every widget and listener it creates in fields, so disEngage can remove exactly what
 * engage added. Many fields are public, and the controller is handed this instance, so code
 * outside the class can reach them.
 */
public class AorCustomizer implements ICustomize {
    public final static int m_sfi_mac_iw_width = 600;
    public final static int m_sfi_mac_iw_height = 400;
    /**
     * Menu listeners
     */
    private ChainableActionListener m_menu_FileListener;
    /**
     * Each wrapped listener is shared by all items of its menu. No action command is set on these
     * items, so Swing reports each item's text as its command, and one handler can tell the items
     * apart.
     */
    private ChainableActionListener m_menu_EditListener;
    private ChainableActionListener m_menu_CreateListener;
    private ChainableActionListener m_menu_ViewListener;
    private ChainableActionListener m_menu_OptionsListener;
    private ChainableActionListener m_menu_ExecutionListener;
    private ChainableActionListener m_menu_HelpListener;
    // the Menus
    // File
    /**
     * File Menu
     */
    private SList m_sl_menu_File;
    /**
     * Load Script menu item
     */
    private JMenuItem m_menuItem_FileLoadScript;
    // Edit
    /**
     * The Edit Menu
     */
    private SList m_sl_menu_Edit;
    /**
     * Duplicate menu item
     */
    public JMenuItem m_menuItem_EditDuplicate;
    /**
     * Form JunctionObjects menu item
     */
    public JMenuItem m_menuItem_EditFormJOs;
    /**
     * Access ModelSlots menu item
     */
    public JCheckBoxMenuItem m_menuItem_EditAccessModelSlots;
    /**
     * Reinitialize MJs poses
     */
    public JMenuItem m_menuItem_EditReinitializeMJsPoses;
    // Create
    /**
     * The Create Menu
     */
    private SList m_sl_menu_Create;
    private JMenuItem m_menuItem_CreateCurveArray;
    private JMenuItem m_menuItem_CreatePathDrag;
    private JMenuItem m_menuItem_CreatePoint;
    private JMenuItem m_menuItem_CreateBasicToken;
    private JMenuItem m_menuItem_CreateCurvilinearObject;
    private JMenuItem m_menuItem_CreateTextBitmap;
    private JMenuItem m_menuItem_CreateBinaryBitmapFromScan;

    /**
     * Items in each of these submenus send the same action command, so only the event source,
     * labelled "1" to "5", tells a handler which slot count was picked.
     */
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

    // View
    public SList m_sl_menu_View;
    /**
     * Public check items; their selected state is readable by any code holding this customizer.
     */
    public JCheckBoxMenuItem m_menuItem_ViewModelCOs;
    public JCheckBoxMenuItem m_menuItem_ViewCompositeCOs;
    public JMenuItem m_menuItem_RefreshColorViews;
    public JCheckBoxMenuItem m_menuItem_ViewLocalizedCostTally;
    // Options
    private SList m_sl_menu_Options;
    private JMenuItem m_menuItem_OptionsSysIO;
    private JMenuItem m_menuItem_OptionsToStringVars;
    private JMenuItem m_menuItem_OptionsSaveShellVars;
    private JMenuItem m_menuItem_OptionsViewToDisp;
    private JMenuItem m_menuItem_OptionsInspectSelections;
    /**
     * Protected rather than private, unlike its neighbours in the Options menu, so subclasses and
     * classes in this package can reach it.
     */
    protected JMenuItem m_menuItem_OptionsImmediateRotateScale;
    // Execution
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
    private JMenuItem m_menuItem_ExecutionAor;
    // Help
    private SList m_sl_menu_Help;
    private JMenuItem m_menuItem_HelpShellVars;
    private JMenuItem m_menuItem_HelpMemory;
    
    // Mouse and key listeners
    private AorDisplayPanelMouseListener m_mouseListener;
    /**
     * Built once in the constructor and kept as fields because disEngage has to pass the identical
     * instances back to removeBeforeListener.
     */
    private AorDisplayPanelMouseMotionListener m_mouseMotionListener;
    private AorDisplayPanelKeyListener m_keyListener;
    
    // ToolBar
    private JComboBox m_box_zoom;
    private JButton m_button_clear;
    private JButton m_button_repaint;
    private JButton m_button_draw;
    public JButton m_button_zoom;
    public JButton m_button_fit;
    public JButton m_button_toolbar_exitFreeformDraw;
    public JButton m_button_toolbar_exitPolygonSelection;
    public JButton m_button_toolbar_tally;
    /**
     * The text field where the tally result is shown. It is also returned by
     * getToolbarTallyTextField.
     */
    public JTextField m_field_toolbar_tally_result;

    // Controller
    public AorController m_controller;
    
    /**
     * The order of steps matters. The controller is created first because the Edit, Create, View
     * and Options listeners, the display listeners and the Options check item all need it. The
     * controller's initialize runs last, after every widget field has been assigned.
     */
    public AorCustomizer(InteractionPane interactionPane) {
        // Sets the prefix used for the pane's title while this customizer is in use.
        interactionPane.setTitlePrefix("PARC AOR experimental   ");

        // Passes this customizer to the controller before any widget field is assigned. During the
        // AorController constructor all menu items, buttons and the tally field are still null, so
        // that constructor can't rely on them.
        m_controller = new AorController(interactionPane, this);
        
        // Menus
        // File
        m_sl_menu_File = new SList();
        // The File list begins with a separator placed ahead of Load Script. How these entries
        // combine with any existing File menu is decided by the menu bar's addMenu.
        m_sl_menu_File.add(new JSeparator());
        m_menuItem_FileLoadScript = new JMenuItem();
        m_menuItem_FileLoadScript.setText("Load Script");
        m_menuItem_FileLoadScript.setToolTipText("Loads a Beanshell Script");
        // Mnemonic 'L' underlines the L in "Load Script" and lets the keyboard pick it while the
        // menu is open.
        m_menuItem_FileLoadScript.setMnemonic('L');
        m_sl_menu_File.add(m_menuItem_FileLoadScript);
        // Unlike most menus here, the File handler is built on the interaction pane rather than on
        // the controller.
        m_menu_FileListener = new ChainableActionListener(new AorMenuFileListener(interactionPane));
        m_menuItem_FileLoadScript.addActionListener(m_menu_FileListener);
        // Edit
        m_sl_menu_Edit = new SList();
        // A single Edit listener serves all four Edit items. Because none of them sets an action
        // command, the events carry "Duplicate", "Form JunctionObjects", "Access Model Slots" or
        // "Reinitialize MJs Poses".
        m_menu_EditListener = new ChainableActionListener(new AorMenuEditListener(m_controller));
        // Duplicate 
        m_menuItem_EditDuplicate = new JMenuItem();
        m_menuItem_EditDuplicate.setText("Duplicate");
        m_menuItem_EditDuplicate.setToolTipText("Duplicate selected items");
        m_sl_menu_Edit.add(m_menuItem_EditDuplicate);
        m_menuItem_EditDuplicate.addActionListener(m_menu_EditListener);
        // FormJOs
        m_menuItem_EditFormJOs = new JMenuItem();
        m_menuItem_EditFormJOs.setText("Form JunctionObjects");
        m_menuItem_EditFormJOs.setToolTipText("Form JunctionObjects from atomic CurvilinearObjects");
        m_sl_menu_Edit.add(m_menuItem_EditFormJOs);
        m_menuItem_EditFormJOs.addActionListener(m_menu_EditListener);        
        // EditAccessModelSlots
        m_menuItem_EditAccessModelSlots = new JCheckBoxMenuItem();
        m_menuItem_EditAccessModelSlots.setText("Access Model Slots");
        m_menuItem_EditAccessModelSlots.setToolTipText("Able to select and edit ModelDef objects' ModelSlots");
        // Starts unchecked. Each toggle fires an action event to the Edit listener, and the item's
        // new selected state can be read from the event source.
        m_menuItem_EditAccessModelSlots.setSelected(false);
        m_sl_menu_Edit.add(m_menuItem_EditAccessModelSlots);
        m_menuItem_EditAccessModelSlots.addActionListener(m_menu_EditListener);        
        // EditMJsReinitializePoses
        m_menuItem_EditReinitializeMJsPoses = new JMenuItem();
        m_menuItem_EditReinitializeMJsPoses.setText("Reinitialize MJs Poses");
        m_menuItem_EditReinitializeMJsPoses.setToolTipText("Adjust Model Junctions' poses according to ModelCurvilinearObjects");
        m_sl_menu_Edit.add(m_menuItem_EditReinitializeMJsPoses);
        m_menuItem_EditReinitializeMJsPoses.addActionListener(m_menu_EditListener);        

        // Create
        m_sl_menu_Create = new SList();
        // CreateModelCurvilinearObject
        m_create_co_submenu =
        new JMenu("ModelCurvilinearObject");
        // Listener
        m_menu_CreateListener = new ChainableActionListener(new AorMenuCreateListener(m_controller));
        // CO 1 Slots
        m_create_co_1_menuitem =
        new JMenuItem("1");
        // The command names the object type, and the label "1" carries the slot count. For
        // example, picking "3" sends "createModelCurvilinearObject" from the item labelled "3".
        m_create_co_1_menuitem.setActionCommand("createModelCurvilinearObject");
        m_create_co_submenu.add(m_create_co_1_menuitem);
        m_create_co_1_menuitem.addActionListener(m_menu_CreateListener);
        m_create_co_1_menuitem.setEnabled(true);
        // CO 2 Slots
        m_create_co_2_menuitem =
        new JMenuItem("2");
        m_create_co_2_menuitem.setActionCommand("createModelCurvilinearObject");
        m_create_co_submenu.add(m_create_co_2_menuitem);
        m_create_co_2_menuitem.addActionListener(m_menu_CreateListener);
        m_create_co_2_menuitem.setEnabled(true);
        // CO 3 Slots
        m_create_co_3_menuitem =
        new JMenuItem("3");
        m_create_co_3_menuitem.setActionCommand("createModelCurvilinearObject");
        m_create_co_submenu.add(m_create_co_3_menuitem);
        m_create_co_3_menuitem.addActionListener(m_menu_CreateListener);
        m_create_co_3_menuitem.setEnabled(true);
        // CO 4 Slots
        m_create_co_4_menuitem =
        new JMenuItem("4");
        m_create_co_4_menuitem.setActionCommand("createModelCurvilinearObject");
        m_create_co_submenu.add(m_create_co_4_menuitem);
        m_create_co_4_menuitem.addActionListener(m_menu_CreateListener);
        m_create_co_4_menuitem.setEnabled(true);
        // CO 5 Slots
        m_create_co_5_menuitem =
        new JMenuItem("5");
        m_create_co_5_menuitem.setActionCommand("createModelCurvilinearObject");
        m_create_co_submenu.add(m_create_co_5_menuitem);
        m_create_co_5_menuitem.addActionListener(m_menu_CreateListener);
        m_create_co_5_menuitem.setEnabled(true);
        // Add co submenu to menu
        m_create_co_submenu.setToolTipText("Set how many CO slots for this ModelCurvilinearObject");
        m_create_co_submenu.setEnabled(true);
        m_create_co_submenu.addActionListener(m_menu_CreateListener);
        // The submenu itself, not its items, goes into the Create list, so the Create menu shows
        // nested entries for ModelCurvilinearObject, ModelPolyline and ModelPolygon.
        m_sl_menu_Create.add(m_create_co_submenu);

        // CreateModelPolyline
        m_create_mpl_submenu =
        new JMenu("ModelPolyline");
        // Listener
        m_menu_CreateListener = new ChainableActionListener(new AorMenuCreateListener(m_controller));
        // CO 1 Slots
        m_create_mpl_1_menuitem =
        new JMenuItem("1");
        // A fresh create listener was stored in the shared field just before this point. The
        // polyline items attach to that instance, not to the one used by the curvilinear-object
        // items.
        m_create_mpl_1_menuitem.setActionCommand("createModelPolyline");
        m_create_mpl_submenu.add(m_create_mpl_1_menuitem);
        m_create_mpl_1_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpl_1_menuitem.setEnabled(true);
        // CO 2 Slots
        m_create_mpl_2_menuitem =
        new JMenuItem("2");
        m_create_mpl_2_menuitem.setActionCommand("createModelPolyline");
        m_create_mpl_submenu.add(m_create_mpl_2_menuitem);
        m_create_mpl_2_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpl_2_menuitem.setEnabled(true);
        // CO 3 Slots
        m_create_mpl_3_menuitem =
        new JMenuItem("3");
        m_create_mpl_3_menuitem.setActionCommand("createModelPolyline");
        m_create_mpl_submenu.add(m_create_mpl_3_menuitem);
        m_create_mpl_3_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpl_3_menuitem.setEnabled(true);
        // CO 4 Slots
        m_create_mpl_4_menuitem =
        new JMenuItem("4");
        m_create_mpl_4_menuitem.setActionCommand("createModelPolyline");
        m_create_mpl_submenu.add(m_create_mpl_4_menuitem);
        m_create_mpl_4_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpl_4_menuitem.setEnabled(true);
        // CO 5 Slots
        m_create_mpl_5_menuitem =
        new JMenuItem("5");
        m_create_mpl_5_menuitem.setActionCommand("createModelPolyline");
        m_create_mpl_submenu.add(m_create_mpl_5_menuitem);
        m_create_mpl_5_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpl_5_menuitem.setEnabled(true);
        // Add mpl submenu to menu
        m_create_mpl_submenu.setToolTipText("Set how many CO slots for this ModelPolyline");
        m_create_mpl_submenu.setEnabled(true);
        m_create_mpl_submenu.addActionListener(m_menu_CreateListener);
        // Adds ModelPolyline as the second nested submenu of the Create list.
        m_sl_menu_Create.add(m_create_mpl_submenu);

        // CreateModelPolygon
        m_create_mpg_submenu =
        new JMenu("ModelPolygon");
        // Listener
        m_menu_CreateListener = new ChainableActionListener(new AorMenuCreateListener(m_controller));
        // CO 1 Slots
        m_create_mpg_1_menuitem =
        new JMenuItem("1");
        // The polygon items attach to the third create listener stored in the field. After the
        // constructor, the field refers to this last instance only.
        m_create_mpg_1_menuitem.setActionCommand("createModelPolygon");
        m_create_mpg_submenu.add(m_create_mpg_1_menuitem);
        m_create_mpg_1_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpg_1_menuitem.setEnabled(true);
        // CO 2 Slots
        m_create_mpg_2_menuitem =
        new JMenuItem("2");
        m_create_mpg_2_menuitem.setActionCommand("createModelPolygon");
        m_create_mpg_submenu.add(m_create_mpg_2_menuitem);
        m_create_mpg_2_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpg_2_menuitem.setEnabled(true);
        // CO 3 Slots
        m_create_mpg_3_menuitem =
        new JMenuItem("3");
        m_create_mpg_3_menuitem.setActionCommand("createModelPolygon");
        m_create_mpg_submenu.add(m_create_mpg_3_menuitem);
        m_create_mpg_3_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpg_3_menuitem.setEnabled(true);
        // CO 4 Slots
        m_create_mpg_4_menuitem =
        new JMenuItem("4");
        m_create_mpg_4_menuitem.setActionCommand("createModelPolygon");
        m_create_mpg_submenu.add(m_create_mpg_4_menuitem);
        m_create_mpg_4_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpg_4_menuitem.setEnabled(true);
        // CO 5 Slots
        m_create_mpg_5_menuitem =
        new JMenuItem("5");
        m_create_mpg_5_menuitem.setActionCommand("createModelPolygon");
        m_create_mpg_submenu.add(m_create_mpg_5_menuitem);
        m_create_mpg_5_menuitem.addActionListener(m_menu_CreateListener);
        m_create_mpg_5_menuitem.setEnabled(true);
        // Add mpg submenu to menu
        m_create_mpg_submenu.setToolTipText("Set how many CO slots for this ModelPolygon");
        m_create_mpg_submenu.setEnabled(true);
        m_create_mpg_submenu.addActionListener(m_menu_CreateListener);
        // Adds ModelPolygon as the third and last nested submenu of the Create list.
        m_sl_menu_Create.add(m_create_mpg_submenu);

        // View
        m_sl_menu_View = new SList();
        // The View listener is shared by three check items and one plain item, and all of them
        // fire under their text.
        m_menu_ViewListener = new ChainableActionListener(new AorMenuViewListener(m_controller));
        // ViewModelCOs
        m_menuItem_ViewModelCOs = new JCheckBoxMenuItem();        
        m_menuItem_ViewModelCOs.setText("View ModelCurvilinearObjects");
        // The two view check items and the localized-cost item start selected. Clicking one flips
        // the state before the listener sees the event.
        m_menuItem_ViewModelCOs.setSelected(true);
        m_menuItem_ViewModelCOs.addActionListener(m_menu_ViewListener);
        m_sl_menu_View.add(m_menuItem_ViewModelCOs);
        // ViewCompositeCOs
        m_menuItem_ViewCompositeCOs = new JCheckBoxMenuItem();        
        m_menuItem_ViewCompositeCOs.setText("View Composite CurvilinearObjects");
        m_menuItem_ViewCompositeCOs.setSelected(true);
        m_menuItem_ViewCompositeCOs.addActionListener(m_menu_ViewListener);
        m_sl_menu_View.add(m_menuItem_ViewCompositeCOs);
        // RefreshColorViews
        m_menuItem_RefreshColorViews = new JMenuItem();        
        m_menuItem_RefreshColorViews.setText("Refresh Color Views");
        // A plain item rather than a check item, so each click is a one-shot action with no stored
        // on/off state.
        m_menuItem_RefreshColorViews.addActionListener(m_menu_ViewListener);
        m_sl_menu_View.add(m_menuItem_RefreshColorViews);
        // ViewLocalizedCostTallies
        m_menuItem_ViewLocalizedCostTally = new JCheckBoxMenuItem();        
        m_menuItem_ViewLocalizedCostTally.setText("View Localized Costs");
        m_menuItem_ViewLocalizedCostTally.setSelected(true);
        m_menuItem_ViewLocalizedCostTally.addActionListener(m_menu_ViewListener);
        m_sl_menu_View.add(m_menuItem_ViewLocalizedCostTally);
                
        // Options
        m_sl_menu_Options = new SList();
        // SysIO
        m_menuItem_OptionsSysIO = new JCheckBoxMenuItem();
        // The field is typed JMenuItem, but the object is a JCheckBoxMenuItem, so code needing its
        // checked state must cast. The same pattern holds for the other Options items.
        m_menuItem_OptionsSysIO.setText("SysIO to shell");
        m_menuItem_OptionsSysIO.setToolTipText("Send System.in out and err to the beanshell window");
        m_menuItem_OptionsSysIO.setMnemonic('I');
        m_sl_menu_Options.add(m_menuItem_OptionsSysIO);
        // ToStringVars
        m_menuItem_OptionsToStringVars = new JCheckBoxMenuItem();
        m_menuItem_OptionsToStringVars.setText("toStringVars");
        m_menuItem_OptionsToStringVars.setToolTipText("Assign shell vars with toString() Name to Object");
        m_menuItem_OptionsToStringVars.setMnemonic('S');
        m_sl_menu_Options.add(m_menuItem_OptionsToStringVars);
        // Save Shell Vars
        m_menuItem_OptionsSaveShellVars = new JCheckBoxMenuItem();
        m_menuItem_OptionsSaveShellVars.setText("SaveVars");
        m_menuItem_OptionsSaveShellVars.setToolTipText("Save shell vars");
        m_menuItem_OptionsSaveShellVars.setMnemonic('v');
        m_sl_menu_Options.add(m_menuItem_OptionsSaveShellVars);
        // View To Display List
        m_menuItem_OptionsViewToDisp = new JCheckBoxMenuItem();
        m_menuItem_OptionsViewToDisp.setText("view() persistent");
        m_menuItem_OptionsViewToDisp.setToolTipText("object.view() adds object to display list");
        m_menuItem_OptionsViewToDisp.setMnemonic('o');
        // Turns persistent view on in the pane itself while the menu is being built. The check
        // item's own selected state is not set here.
        interactionPane.viewPersist(true);
        m_sl_menu_Options.add(m_menuItem_OptionsViewToDisp);
        // Inspect selections
        m_menuItem_OptionsInspectSelections = new JCheckBoxMenuItem();
        m_menuItem_OptionsInspectSelections.setText("Inspect selections");
        m_menuItem_OptionsInspectSelections.setToolTipText("Selected items are shown in the inspector");
        m_menuItem_OptionsInspectSelections.setMnemonic('p');
        // Selection inspecting starts off on the display panel. This item's selected state is
        // likewise left at its default.
        interactionPane.getDisplayPanel().setInspectingSelections(false);
        m_sl_menu_Options.add(m_menuItem_OptionsInspectSelections);
                
        // Immediate Rotate Scale
        m_sl_menu_Options.add(new JSeparator());
        m_menuItem_OptionsImmediateRotateScale = new JCheckBoxMenuItem();
        m_menuItem_OptionsImmediateRotateScale.setText("Immediate Rotate/Scale");
        m_menuItem_OptionsImmediateRotateScale.setToolTipText("Rotate/Scale image objects immediately, or wait until mouse released");
        // The initial checked state is copied from the controller's field, which is why the
        // controller must already exist at this point.
        m_menuItem_OptionsImmediateRotateScale.setSelected(m_controller.m_b_immediate_rotate_scale);
        m_sl_menu_Options.add(m_menuItem_OptionsImmediateRotateScale);        

        // Options Listener
        m_menu_OptionsListener = new ChainableActionListener(new AorMenuOptionsListener(m_controller));
        // Attached only after all six Options items exist. All of them share one listener and are
        // told apart by their text.
        m_menuItem_OptionsSysIO.addActionListener(m_menu_OptionsListener);
        m_menuItem_OptionsToStringVars.addActionListener(m_menu_OptionsListener);
        m_menuItem_OptionsSaveShellVars.addActionListener(m_menu_OptionsListener);
        m_menuItem_OptionsViewToDisp.addActionListener(m_menu_OptionsListener);
        m_menuItem_OptionsInspectSelections.addActionListener(m_menu_OptionsListener);
        m_menuItem_OptionsImmediateRotateScale.addActionListener(m_menu_OptionsListener);

        // Execute
        m_sl_menu_Execution = new SList();
        // Shell Interrupt
        m_menuItem_ExecutionShellInterrupt = new JMenuItem();
        // The three Beanshell control items come first in the Execution list. Developer Code
        // follows a separator, then the InkScribe, ModeScribe, ScanScribe, Matcher, Matcher2 and
        // Aor entries.
        m_menuItem_ExecutionShellInterrupt.setText("Interrupt Beanshell");
        m_menuItem_ExecutionShellInterrupt.setToolTipText("Sends an interrupt to the Beanshell thread");
        m_menuItem_ExecutionShellInterrupt.setMnemonic('I');
        m_sl_menu_Execution.add(m_menuItem_ExecutionShellInterrupt);
        // Shell Suspend
        m_menuItem_ExecutionShellSuspend = new JMenuItem();
        m_menuItem_ExecutionShellSuspend.setText("Suspend Beanshell");
        m_menuItem_ExecutionShellSuspend.setToolTipText("Suspends the Beanshell thread");
        m_menuItem_ExecutionShellSuspend.setMnemonic('S');
        m_sl_menu_Execution.add(m_menuItem_ExecutionShellSuspend);
        // Shell Resume
        m_menuItem_ExecutionShellResume = new JMenuItem();
        m_menuItem_ExecutionShellResume.setText("Resume Beanshell");
        m_menuItem_ExecutionShellResume.setToolTipText("Resumes the Beanshell thread");
        m_menuItem_ExecutionShellResume.setMnemonic('R');
        m_sl_menu_Execution.add(m_menuItem_ExecutionShellResume);
        // Developer Code
        m_sl_menu_Execution.add(new JSeparator());
        // Mnemonics within this menu are case-insensitive in Swing. 'D', 'i', 'o', 'c', 'm', '2'
        // and 'a' pick distinct letters from each label, while 'I' and 'S' were already taken by
        // the two Beanshell items above.
        m_menuItem_ExecutionDeveloper = new JMenuItem();
        m_menuItem_ExecutionDeveloper.setText("Developer Code");
        m_menuItem_ExecutionDeveloper.setToolTipText("Runs developer compiled code");
        m_menuItem_ExecutionDeveloper.setMnemonic('D');
        m_sl_menu_Execution.add(m_menuItem_ExecutionDeveloper);
        // Ink Scribe
        m_menuItem_ExecutionInkScribe = new JMenuItem();
        m_menuItem_ExecutionInkScribe.setText("InkScribe");
        m_menuItem_ExecutionInkScribe.setToolTipText("Disengages Developer, engages InkScribe");
        m_menuItem_ExecutionInkScribe.setMnemonic('i');
        m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribe);
        // Ink Scribe Mode
        m_menuItem_ExecutionInkScribeMode = new JMenuItem();
        m_menuItem_ExecutionInkScribeMode.setText("ModeScribe");
        m_menuItem_ExecutionInkScribeMode.setToolTipText("Disengages Developer, engages moded version of InkScribe");
        m_menuItem_ExecutionInkScribeMode.setMnemonic('o');
        m_sl_menu_Execution.add(m_menuItem_ExecutionInkScribeMode);
        // Scan Scribe
        m_menuItem_ExecutionScanScribe = new JMenuItem();
        m_menuItem_ExecutionScanScribe.setText("ScanScribe");
        m_menuItem_ExecutionScanScribe.setToolTipText("Disengages Developer, engages ScanScribe");
        m_menuItem_ExecutionScanScribe.setMnemonic('c');
        m_sl_menu_Execution.add(m_menuItem_ExecutionScanScribe);
        // Matcher
        m_menuItem_ExecutionMatcher = new JMenuItem();
        m_menuItem_ExecutionMatcher.setText("Matcher");
        m_menuItem_ExecutionMatcher.setToolTipText("Engages Matcher in Developer");
        m_menuItem_ExecutionMatcher.setMnemonic('m');
        m_sl_menu_Execution.add(m_menuItem_ExecutionMatcher);
        // Matcher2
        m_menuItem_ExecutionMatcher2 = new JMenuItem();
        m_menuItem_ExecutionMatcher2.setText("Matcher2");
        m_menuItem_ExecutionMatcher2.setToolTipText("Engages Matcher2 in Developer");
        m_menuItem_ExecutionMatcher2.setMnemonic('2');
        m_sl_menu_Execution.add(m_menuItem_ExecutionMatcher2);
        // Aor
        m_menuItem_ExecutionAor = new JMenuItem();
        m_menuItem_ExecutionAor.setText("Aor");
        m_menuItem_ExecutionAor.setToolTipText("Engages Aor in Developer");
        m_menuItem_ExecutionAor.setMnemonic('a');
        m_sl_menu_Execution.add(m_menuItem_ExecutionAor);

        // Execution listener
        m_menu_ExecutionListener = new ChainableActionListener(new AorMenuExecutionListener(interactionPane));
        // The Execution handler is built on the interaction pane, not the controller. All ten
        // Execution items share it and are distinguished by their text.
        m_menuItem_ExecutionShellInterrupt.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionShellSuspend.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionShellResume.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionDeveloper.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionScanScribe.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionInkScribe.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionInkScribeMode.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionMatcher.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionMatcher2.addActionListener(m_menu_ExecutionListener);
        m_menuItem_ExecutionAor.addActionListener(m_menu_ExecutionListener);

        // Help
        m_sl_menu_Help = new SList();
        // Shell Vars
        m_menuItem_HelpShellVars = new JMenuItem();
        m_menuItem_HelpShellVars.setText("Beanshell");
        m_menuItem_HelpShellVars.setToolTipText("Beanshell variable and startup info");
        m_menuItem_HelpShellVars.setMnemonic('B');
        m_sl_menu_Help.add(m_menuItem_HelpShellVars);
        // Memory
        m_menuItem_HelpMemory = new JMenuItem();
        m_menuItem_HelpMemory.setText("Memory");
        m_menuItem_HelpMemory.setToolTipText("About memory usage");
        m_menuItem_HelpMemory.setMnemonic('M');
        m_sl_menu_Help.add(m_menuItem_HelpMemory);
        
        // Help Listener
        m_menu_HelpListener = new ChainableActionListener(new AorMenuHelpListener(interactionPane));
        // The Help handler, also built on the pane, receives "Beanshell" or "Memory" as the
        // command.
        m_menuItem_HelpShellVars.addActionListener(m_menu_HelpListener);
        m_menuItem_HelpMemory.addActionListener(m_menu_HelpListener);
        
        // Mouse and key listeners
        m_mouseListener = new AorDisplayPanelMouseListener(m_controller);
        // Created here but attached only in engage. Until then none of the three listeners sees
        // any display-panel input.
        m_mouseMotionListener = new AorDisplayPanelMouseMotionListener(m_controller);
        m_keyListener = new AorDisplayPanelKeyListener(m_controller);

        // ToolBar listener
        AorToolBarListener toolbar_Listener = 
        new AorToolBarListener(interactionPane);
        // Clear button
        m_button_clear = new JButton("Clear");
        // Toolbar commands are set explicitly, and several differ from the button labels.
        // "Freeform Draw" sends "Draw", "Fit" sends "ZoomToFit" and "Zoom" sends "ZoomRegion". The
        // toolbar listener is a local variable, so it stays attached to the buttons even after
        // disEngage removes them from the toolbar.
        m_button_clear.setActionCommand("Clear");
        m_button_clear.addActionListener(toolbar_Listener);
        m_button_clear.setToolTipText("Clears the display list, perspective and mode tables");
        // Repaint button
        m_button_repaint = new JButton("Repaint");
        m_button_repaint.setActionCommand("Repaint");
        m_button_repaint.addActionListener(toolbar_Listener);
        m_button_repaint.setToolTipText("Forces a repaint");
        // Draw button
        m_button_draw = new JButton("Freeform Draw");
        m_button_draw.setActionCommand("Draw");
        m_button_draw.addActionListener(toolbar_Listener);
        m_button_draw.setToolTipText("Draw freeform curves with the mouse");
        // Fit button
        m_button_fit = new JButton("Fit");
        m_button_fit.setActionCommand("ZoomToFit");
        m_button_fit.addActionListener(toolbar_Listener);
        m_button_fit.setToolTipText("Zoom such that everything is visible");
        // Zoom button
        m_button_zoom = new JButton("Zoom");
        m_button_zoom.setActionCommand("ZoomRegion");
        m_button_zoom.addActionListener(toolbar_Listener);
        m_button_zoom.setToolTipText("Zoom in on a dragged rectangular region");
        // ExitFreeformDraw button
        m_button_toolbar_exitFreeformDraw = new JButton("Exit freeform drawing mode");
        m_button_toolbar_exitFreeformDraw.setActionCommand("Exit freeform draw");
        // A red background marks this mode-exit button. engage does not place either red button on
        // the toolbar; since the fields are public, other code can add them.
        m_button_toolbar_exitFreeformDraw.setBackground(Color.red);
        m_button_toolbar_exitFreeformDraw.addActionListener(toolbar_Listener);
        m_button_toolbar_exitFreeformDraw.setToolTipText("Leave mode to draw freeform curves with the mouse, or use the End key)");
        // ExitPolygonSelection button
        m_button_toolbar_exitPolygonSelection = new JButton("Abandon polygon selection");
        m_button_toolbar_exitPolygonSelection.setActionCommand("Abandon polygon selection");
        m_button_toolbar_exitPolygonSelection.setBackground(Color.red);
        m_button_toolbar_exitPolygonSelection.addActionListener(toolbar_Listener);
        m_button_toolbar_exitPolygonSelection.setToolTipText("Exit polygon selection mode without selecting anything.  To complete the polygon, double-click.");
        // Zoom combo box
        String[] str_zoomValues =
        {"4.0","3.0","2.0","1.0","0.5","0.25"};
        // Zoom factors are listed from largest to smallest, from "4.0" down to "0.25".
        m_box_zoom = new JComboBox(str_zoomValues);
        // Editable, so a typed value not in the list can also be chosen. It reaches the listener
        // under the same "ZoomValue" command.
        m_box_zoom.setEditable(true);
        // Index 3 selects "1.0". This is done before the listener is added, so setting the initial
        // choice sends no "ZoomValue" event.
        m_box_zoom.setSelectedIndex(3);
        m_box_zoom.setActionCommand("ZoomValue");
        m_box_zoom.setToolTipText("Zoom in by a specified amount");
        m_box_zoom.addActionListener(toolbar_Listener);
        // JToolBar lays out with BoxLayout, which stretches a component up to its maximum size.
        // Capping it at 75 by 50 keeps the combo box from filling the bar. The tally button and
        // result field are capped the same way.
        m_box_zoom.setMaximumSize(new Dimension(75,50));
        // Toolbar tally
        m_button_toolbar_tally = new JButton("Tally");
        m_button_toolbar_tally.setActionCommand("Tally");
        m_button_toolbar_tally.setToolTipText("Tally up costs");
        m_button_toolbar_tally.addActionListener(toolbar_Listener);
        m_button_toolbar_tally.setMaximumSize(new Dimension(50,50));
        // Toolbar tally result
        m_field_toolbar_tally_result = new JTextField(20);
        m_field_toolbar_tally_result.setMaximumSize(new Dimension(180,50));
        
        // Called only after every menu item, button and the tally field exist, so initialize can
        // use any of the public widget fields.
        m_controller.initialize();
    }

    /**
     * Gives callers the tally result field without exposing the toolbar itself.
     */
    public JTextField getToolbarTallyTextField() {
        return m_field_toolbar_tally_result;
    }
    
    /**
     * Adds menus, menu items and listeners
     * @param interactionPane The interaction pane
     * @param menuBar The menu bar
     * @param toolBar The tool bar
     */
    @Override
    public void engage(
    InteractionPane interactionPane, 
    CustomizableIWMenuBar menuBar, 
    JToolBar toolBar) {
        // Add menus
        menuBar.addMenu("File",'F',m_sl_menu_File);
        // Each menu is added under a fixed name and mnemonic. disEngage removes it by the same
        // name and list, so a name changed here must be changed there too. Execution uses 'x' as
        // its mnemonic.
        menuBar.addMenu("Edit",'E',m_sl_menu_Edit);
        menuBar.addMenu("Create",'C',m_sl_menu_Create);
        menuBar.addMenu("View",'V',m_sl_menu_View);
        menuBar.addMenu("Options",'O',m_sl_menu_Options);
        menuBar.addMenu("Execution",'x',m_sl_menu_Execution);
        menuBar.addMenu("Help",'H',m_sl_menu_Help);
                
        // Add check item listeners for menu
        menuBar.addIndicateViewPersistItem(m_menuItem_OptionsViewToDisp);
        // Registers five Options check items with the menu bar under their specific roles.
        // Immediate Rotate/Scale is not registered and relies only on its listener.
        menuBar.addIndicateToStringVarsItem(m_menuItem_OptionsToStringVars);
        menuBar.addIndicateSaveVarsItem(m_menuItem_OptionsSaveShellVars);
        menuBar.addIndicateSysIOItem(m_menuItem_OptionsSysIO);
        menuBar.addIndicateInspectSelectionItem(
        m_menuItem_OptionsInspectSelections);
        
        // Add the display panel listeners
        interactionPane.getDisplayPanel().getMouseListener().prependBeforeListener(m_mouseListener);
        // Prepending puts these AOR listeners ahead of the ones the display panel already holds,
        // so each mouse, motion or key event reaches the controller's listeners first.
        interactionPane.getDisplayPanel().getMouseMotionListener().prependBeforeListener(m_mouseMotionListener);
        interactionPane.getDisplayPanel().getKeyListener().prependBeforeListener(m_keyListener);

        // Add toolbar buttons
        toolBar.add(m_button_clear);
        // Only eight controls go on the toolbar, in this left-to-right order. disEngage removes
        // the same eight.
        toolBar.add(m_button_repaint);
        toolBar.add(m_button_draw);
        toolBar.add(m_button_fit);
        toolBar.add(m_button_zoom);
        toolBar.add(m_box_zoom);
        toolBar.add(m_button_toolbar_tally);
        toolBar.add(m_field_toolbar_tally_result);
        // revalidate makes the toolbar redo its layout so the newly added children appear without
        // waiting for another layout pass.
        toolBar.revalidate();
    }
    
    /**
     * Removes menus, menu items and listeners
     * @param interactionPane The interaction pane
     * @param menuBar The menu bar
     * @param toolBar The tool bar
     */
    @Override
    public void disEngage(
    InteractionPane interactionPane,
    CustomizableIWMenuBar menuBar, 
    JToolBar toolBar) {
        // Passes back the same names and lists that engage added, so the menu bar can find and
        // take out exactly those entries.
        menuBar.removeMenu("File",m_sl_menu_File);
        menuBar.removeMenu("Edit",m_sl_menu_Edit);
        menuBar.removeMenu("Create",m_sl_menu_Create);
        menuBar.removeMenu("View",m_sl_menu_View);
        menuBar.removeMenu("Options",m_sl_menu_Options);
        menuBar.removeMenu("Execution",m_sl_menu_Execution);
        menuBar.removeMenu("Help",m_sl_menu_Help);
              
        // Remove check item listeners for menu
        menuBar.removeIndicateViewPersistItem(m_menuItem_OptionsViewToDisp);
        // Unregisters the five indicator items that engage registered, matching them by the same
        // object references.
        menuBar.removeIndicateToStringVarsItem(m_menuItem_OptionsToStringVars);
        menuBar.removeIndicateSaveVarsItem(m_menuItem_OptionsSaveShellVars);
        menuBar.removeIndicateSysIOItem(m_menuItem_OptionsSysIO);
        menuBar.removeIndicateInspectSelectionItem(
        m_menuItem_OptionsInspectSelections);
        
        // Remove the display panel listeners
        interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_mouseListener);
        // Removing by instance works only because engage prepended these very objects, created
        // once in the constructor.
        interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_mouseMotionListener);
        interactionPane.getDisplayPanel().getKeyListener().removeBeforeListener(m_keyListener);
        
        // Remove toolbar buttons
        toolBar.remove(m_button_clear);
        // Takes off the eight controls engage added. The widgets and their listeners stay alive in
        // the fields, so a later engage can reuse them.
        toolBar.remove(m_button_repaint);
        toolBar.remove(m_button_draw);
        toolBar.remove(m_button_fit);
        toolBar.remove(m_button_zoom);
        toolBar.remove(m_box_zoom);
        toolBar.remove(m_button_toolbar_tally);
        toolBar.remove(m_field_toolbar_tally_result);
        // Lays the toolbar out again so the space left by the removed controls is reclaimed.
        toolBar.revalidate();
    }
}
