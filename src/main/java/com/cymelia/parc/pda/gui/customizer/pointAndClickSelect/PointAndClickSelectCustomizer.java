/*
 * Builds the menus, toolbar controls and display-panel input listeners for a point-and-click
 * selection mode, then installs or removes them on request. The constructor creates a
 * PointAndClickSelectController from the InteractionPane and this object. It hands that controller
 * to the Edit and Options menu handlers and to the three display-panel listeners, and hands the
 * pane to the File, Execution, Help and toolbar handlers. It finishes by calling the controller's
 * initialize. engage later puts four menu lists and part of the toolbar into the supplied menu bar
 * and toolbar and places the panel listeners ahead of the pane's existing ones, while disEngage
 * takes the same objects back out, so the two calls work as a pair.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Every widget and listener is created once per instance and reused on each engage/disEngage
 * cycle, so the objects passed to the menu bar, toolbar and display panel on removal are the same
 * ones passed on installation; the public fields and getToolbarTallyTextField expose some controls
 * outside this class.
 */
public class PointAndClickSelectCustomizer implements ICustomize
{
  //////////////////////////////////////////////////
  // Class constants, etc.
  //////////////////////////////////////////////////
               
  // "mac internal window"
  // sized, in internal window coordinates, to fit in the mac
  // screen estate
  public static final int m_sfi_mac_iw_width = 600;
  public static final int m_sfi_mac_iw_height = 400;
       
  //////////////////////////////////////////////////
  // Members
  //////////////////////////////////////////////////
    
  private ChainableActionListener
    m_menu_FileListener,
    m_menu_EditListener,
    m_menu_CreateListener,
    m_menu_OptionsListener,
    m_menu_ExecutionListener,
    m_menu_HelpListener;
  
  // File menu
  private SList m_sl_menu_File;
  private JMenuItem m_menuItem_FileLoadScript;
  
  // Edit menu
  private SList m_sl_menu_Edit;
  public JMenuItem m_menuItem_EditDuplicate;
  public JMenuItem m_menuItem_EditFormJOs;     // merge the currently selected JOs
  public JCheckBoxMenuItem m_menuItem_EditAccessModelSlots;
  public JMenuItem m_menuItem_EditReinitializeMJsPoses;
  
  // Create menu
  private SList m_sl_menu_Create;
  private JMenuItem m_menuItem_CreateCurveArray;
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
  
  // Options menu
  private SList m_sl_menu_Options;
  /**
   * Holds the two Options radio items so that choosing one clears the other.
   */
  private ButtonGroup m_menuGroup_Options;
  private JRadioButtonMenuItem m_menuItem_OptionsTextField;
  private JRadioButtonMenuItem m_menuItem_OptionsFirstSentence;
  
  // Execution menu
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
  private JMenuItem m_menuItem_ExecutionPointAndClickSelect;

  // Help menu
  private SList m_sl_menu_Help;
  private JMenuItem m_menuItem_HelpShellVars;
  private JMenuItem m_menuItem_HelpMemory;
  
  // display panel stuff
  private PointAndClickSelectDisplayPanelMouseListener      m_mouseListener;
  /**
   * The same three instances are passed to prependBeforeListener in engage and to
   * removeBeforeListener in disEngage, so these fields must not be reassigned while the customizer
   * is engaged.
   */
  private PointAndClickSelectDisplayPanelMouseMotionListener  m_mouseMotionListener;
  private PointAndClickSelectDisplayPanelKeyListener         m_keyListener;
  
  // toolbar stuff
  private JComboBox m_box_zoom;
  private JButton m_button_clear;
  private JButton m_button_repaint;
  private JButton m_button_draw;
  public JButton m_button_zoom;
  public JButton m_button_fit;
  
  /**
   * Both buttons get red backgrounds and the toolbar listener, but engage does not put either on
   * the toolbar; they are exposed only through these public fields.
   */
  public JButton m_button_toolbar_exitFreeformDraw;
  public JButton m_button_toolbar_exitPolygonSelection;
  
  public JButton m_button_toolbar_tally;
  /**
   * No listener is attached to this field; getToolbarTallyTextField hands out this same instance.
   */
  public JTextField m_field_toolbar_tally_result;
  
  /**
   * Assigned as the constructor's second step, with this customizer as an argument, and shared by
   * the Edit, Options and display-panel handlers.
   */
  public PointAndClickSelectController m_controller;
  
  //////////////////////////////////////////////////
  // Methods
  //////////////////////////////////////////////////
    
    
  public PointAndClickSelectCustomizer (final InteractionPane interactionPane)
  {
    interactionPane.setTitlePrefix("PointAndClickSelect   ");
    
    // Must run before the Edit, Options and display listeners are built, because each takes
    // m_controller, and the key listener's constructor calls getDisplayPanel on it at once, so a
    // null controller would fail there; initialize is left to the constructor's last line, after
    // every widget field here is assigned.
    m_controller = new PointAndClickSelectController(interactionPane, this);
    
    //
    // construct our custom Swing menu
    //

    // File menu
    m_sl_menu_File = new SList();
    
    m_sl_menu_File.add (new JSeparator() );
    
    m_menuItem_FileLoadScript = new JMenuItem();
    m_menuItem_FileLoadScript.setText("Load Script");
    m_menuItem_FileLoadScript.setToolTipText ("Loads a Beanshell Script");
    m_menuItem_FileLoadScript.setMnemonic ('L');
    m_sl_menu_File.add (m_menuItem_FileLoadScript);
    
    // add the listener for the File menu stuff
    m_menu_FileListener = new ChainableActionListener ( new PointAndClickSelectMenuFileListener (interactionPane) );
    // The File, Execution, Help and toolbar handlers are built from the pane, while the Edit and
    // Options handlers are built from the controller.
    m_menuItem_FileLoadScript.addActionListener ( m_menu_FileListener );
    
    // Edit menu
    m_sl_menu_Edit = new SList();
    // One Edit wrapper is made up front so later Edit items can share it; Duplicate is the only
    // item attached to it here.
    m_menu_EditListener = new ChainableActionListener ( new PointAndClickSelectMenuEditListener (m_controller) );

    // Edit/Duplicate
    m_menuItem_EditDuplicate = new JMenuItem();
    m_menuItem_EditDuplicate.setText("Duplicate");
    m_menuItem_EditDuplicate.setToolTipText("Duplicate selected items");
    m_sl_menu_Edit.add(m_menuItem_EditDuplicate);
    m_menuItem_EditDuplicate.addActionListener (m_menu_EditListener);
    
    // JO Create menu
    m_sl_menu_Create = new SList();

    // Options menu
    m_sl_menu_Options = new SList();
    
    m_menuGroup_Options = new ButtonGroup();
    
    m_menuItem_OptionsTextField = new JRadioButtonMenuItem();
    m_menuItem_OptionsTextField.setToolTipText("Relatively isolated text field");
    m_menuItem_OptionsTextField.setText ("TextField");
    // TextField is selected before joining the group, and ButtonGroup.add adopts an
    // already-selected button as the group's choice, so the group starts with TextField chosen and
    // Sentence off.
    m_menuItem_OptionsTextField.setSelected (true);
    m_menuGroup_Options.add (m_menuItem_OptionsTextField);
    m_sl_menu_Options.add(m_menuItem_OptionsTextField);
    
    m_menuItem_OptionsFirstSentence = new JRadioButtonMenuItem();
    m_menuItem_OptionsFirstSentence.setToolTipText("First sentence of a paragraph");
    m_menuItem_OptionsFirstSentence.setText ("Sentence");
    m_menuGroup_Options.add (m_menuItem_OptionsFirstSentence);
    m_sl_menu_Options.add(m_menuItem_OptionsFirstSentence);
    
    
    // add the listener for the Options menu stuff
    m_menu_OptionsListener = new ChainableActionListener ( new PointAndClickSelectMenuOptionsListener (m_controller) );
    // Both radio items share one listener and set no action command, so each reports its text,
    // "TextField" or "Sentence", as the command that listener receives.
    m_menuItem_OptionsTextField.addActionListener ( m_menu_OptionsListener );
    m_menuItem_OptionsFirstSentence.addActionListener ( m_menu_OptionsListener );
    
    // Execution menu
    m_sl_menu_Execution = new SList();
    
    // Execution/Shell/Interrupt
    m_menuItem_ExecutionShellInterrupt = new JMenuItem();
    m_menuItem_ExecutionShellInterrupt.setText("Interrupt Beanshell");
    m_menuItem_ExecutionShellInterrupt.setToolTipText ("Sends an interrupt to the Beanshell thread");
    m_menuItem_ExecutionShellInterrupt.setMnemonic ('I');
    m_sl_menu_Execution.add (m_menuItem_ExecutionShellInterrupt);
    
    // Execution/Shell/Suspend
    m_menuItem_ExecutionShellSuspend = new JMenuItem();
    m_menuItem_ExecutionShellSuspend.setText("Suspend Beanshell");
    m_menuItem_ExecutionShellSuspend.setToolTipText ("Suspends the Beanshell thread");
    m_menuItem_ExecutionShellSuspend.setMnemonic ('S');
    m_sl_menu_Execution.add (m_menuItem_ExecutionShellSuspend);
 
    // Execution/Shell/Resume
    m_menuItem_ExecutionShellResume = new JMenuItem();
    m_menuItem_ExecutionShellResume.setText("Resume Beanshell");
    m_menuItem_ExecutionShellResume.setToolTipText ("Resumes the Beanshell thread");
    m_menuItem_ExecutionShellResume.setMnemonic ('R');
    m_sl_menu_Execution.add (m_menuItem_ExecutionShellResume);
    
    // The separator splits the three Beanshell thread controls from the mode-switching items
    // below.
    m_sl_menu_Execution.add (new JSeparator() );
    
    // Execution/Developer
    m_menuItem_ExecutionDeveloper = new JMenuItem();
    m_menuItem_ExecutionDeveloper.setText("Developer Code");
    m_menuItem_ExecutionDeveloper.setToolTipText ("Runs developer compiled code");
    m_menuItem_ExecutionDeveloper.setMnemonic ('D');
    m_sl_menu_Execution.add (m_menuItem_ExecutionDeveloper);
    
    // Execution/InkScribe
    m_menuItem_ExecutionInkScribe = new JMenuItem();
    m_menuItem_ExecutionInkScribe.setText("InkScribe");
    m_menuItem_ExecutionInkScribe.setToolTipText ("Disengages Developer, engages InkScribe");
    m_menuItem_ExecutionInkScribe.setMnemonic ('i');
    m_sl_menu_Execution.add (m_menuItem_ExecutionInkScribe);
    
    // Execution/InkScribeMode
    m_menuItem_ExecutionInkScribeMode = new JMenuItem();
    m_menuItem_ExecutionInkScribeMode.setText("ModeScribe");
    m_menuItem_ExecutionInkScribeMode.setToolTipText ("Disengages Developer, engages moded version of InkScribe");
    m_menuItem_ExecutionInkScribeMode.setMnemonic ('o');
    m_sl_menu_Execution.add (m_menuItem_ExecutionInkScribeMode);
    
    // Execution/ScanScribe
    m_menuItem_ExecutionScanScribe = new JMenuItem();
    m_menuItem_ExecutionScanScribe.setText("ScanScribe");
    m_menuItem_ExecutionScanScribe.setToolTipText ("Disengages Developer, engages ScanScribe");
    m_menuItem_ExecutionScanScribe.setMnemonic ('c');
    m_sl_menu_Execution.add (m_menuItem_ExecutionScanScribe);
    
    // Execution/Matcher
    m_menuItem_ExecutionMatcher = new JMenuItem();
    m_menuItem_ExecutionMatcher.setText("Matcher");
    m_menuItem_ExecutionMatcher.setToolTipText ("Engages Matcher in Developer");
    m_menuItem_ExecutionMatcher.setMnemonic ('m');
    m_sl_menu_Execution.add (m_menuItem_ExecutionMatcher);
    
    // Execution/Matcher2
    m_menuItem_ExecutionMatcher2 = new JMenuItem();
    m_menuItem_ExecutionMatcher2.setText("Matcher2");
    m_menuItem_ExecutionMatcher2.setToolTipText ("Engages Matcher2 in Developer");
    m_menuItem_ExecutionMatcher2.setMnemonic ('2');
    m_sl_menu_Execution.add (m_menuItem_ExecutionMatcher2);
    
    // Execution/PointAndClickSelect
    m_menuItem_ExecutionPointAndClickSelect = new JMenuItem();
    m_menuItem_ExecutionPointAndClickSelect.setText ("PointAndClickSelect");
    m_menuItem_ExecutionPointAndClickSelect.setToolTipText ("Engages PointAndClickSelect in Developer");
    m_menuItem_ExecutionPointAndClickSelect.setMnemonic ('a');
    m_sl_menu_Execution.add (m_menuItem_ExecutionPointAndClickSelect);
    
    
    // add the listener for the Execution menu stuff
    m_menu_ExecutionListener = new ChainableActionListener ( new PointAndClickSelectMenuExecutionListener (interactionPane) );

    // All ten Execution items share this one wrapper and none sets an action command, so a
    // JMenuItem reports its text instead; for example, Suspend sends "Suspend Beanshell". Changing
    // a label therefore changes the command string the shared handler sees.
    m_menuItem_ExecutionShellInterrupt.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionShellSuspend.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionShellResume.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionDeveloper.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionScanScribe.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionInkScribe.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionInkScribeMode.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionMatcher.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionMatcher2.addActionListener ( m_menu_ExecutionListener );
    m_menuItem_ExecutionPointAndClickSelect.addActionListener ( m_menu_ExecutionListener );
    
    // Help menu
    m_sl_menu_Help = new SList();
    
    // Help/Beanshell
    m_menuItem_HelpShellVars = new JMenuItem();
    m_menuItem_HelpShellVars.setText("Beanshell");
    m_menuItem_HelpShellVars.setToolTipText ("Beanshell variable and startup info");
    m_menuItem_HelpShellVars.setMnemonic ('B');
    m_sl_menu_Help.add(m_menuItem_HelpShellVars);
    
    // Help/Memory
    m_menuItem_HelpMemory = new JMenuItem();
    m_menuItem_HelpMemory.setText("Memory");
    m_menuItem_HelpMemory.setToolTipText ("About memory usage");
    m_menuItem_HelpMemory.setMnemonic ('M');
    m_sl_menu_Help.add(m_menuItem_HelpMemory);
    
    
    // add the listener for the Help menu stuff
    m_menu_HelpListener = new ChainableActionListener ( new PointAndClickSelectMenuHelpListener (interactionPane) );

    // As with Execution, the two Help items share one listener and are told apart only by their
    // text, "Beanshell" or "Memory".
    m_menuItem_HelpShellVars.addActionListener ( m_menu_HelpListener );
    m_menuItem_HelpMemory.addActionListener ( m_menu_HelpListener );
    

    // ok- now the display panel mouse action
    
    m_mouseListener = new PointAndClickSelectDisplayPanelMouseListener (m_controller);
    // The three display-panel listeners are inert until engage prepends them to the panel's
    // chains; the key listener reports true only for Shift, Control and Alt presses and releases.
    m_mouseMotionListener = new PointAndClickSelectDisplayPanelMouseMotionListener (m_controller);
    m_keyListener = new PointAndClickSelectDisplayPanelKeyListener (m_controller);
    
    
    // now the fancy new JToolBar
    // first the listener
    PointAndClickSelectToolBarListener toolbar_Listener = new PointAndClickSelectToolBarListener (interactionPane);
    
    // The toolbar listener is a local variable, so the components it is attached to hold the only
    // references to it. Each control sets an explicit action command that can differ from its
    // label; for example, "Freeform Draw" sends "Draw" and "Fit" sends "ZoomToFit".
    m_button_clear = new JButton ("Clear");
    m_button_clear.setActionCommand ("Clear");
    m_button_clear.addActionListener (toolbar_Listener);
    m_button_clear.setToolTipText("Clears the display list, perspective and mode tables");
    
    m_button_repaint = new JButton ("Repaint");
    m_button_repaint.setActionCommand ("Repaint");
    m_button_repaint.addActionListener (toolbar_Listener);
    m_button_repaint.setToolTipText("Forces a repaint");
    
    // Built and wired here, but engage does not add this button to the toolbar.
    m_button_draw = new JButton ("Freeform Draw");
    m_button_draw.setActionCommand ("Draw");
    m_button_draw.addActionListener (toolbar_Listener);
    m_button_draw.setToolTipText("Draw freeform curves with the mouse");
    
    m_button_fit = new JButton ("Fit");
    m_button_fit.setActionCommand ("ZoomToFit");
    m_button_fit.addActionListener (toolbar_Listener);
    m_button_fit.setToolTipText("Zoom such that everything is visible");
    
    m_button_zoom = new JButton ("Zoom");
    m_button_zoom.setActionCommand ("ZoomRegion");
    m_button_zoom.addActionListener (toolbar_Listener);
    m_button_zoom.setToolTipText("Zoom in on a dragged rectangular region");
    
    m_button_toolbar_exitFreeformDraw = new JButton ("Exit freeform drawing mode");
    m_button_toolbar_exitFreeformDraw.setActionCommand ("Exit freeform draw");
    m_button_toolbar_exitFreeformDraw.setBackground(Color.red);
    // this one might not be displayed- if it is, make sure it's red
    m_button_toolbar_exitFreeformDraw.addActionListener (toolbar_Listener);
    m_button_toolbar_exitFreeformDraw.setToolTipText("Leave mode to draw freeform curves with the mouse, or use the End key)");

    m_button_toolbar_exitPolygonSelection = new JButton ("Abandon polygon selection");
    m_button_toolbar_exitPolygonSelection.setActionCommand ("Abandon polygon selection");
    m_button_toolbar_exitPolygonSelection.setBackground(Color.red);
    // this one might not be displayed- if it is, make sure it's red
    m_button_toolbar_exitPolygonSelection.addActionListener (toolbar_Listener);
    m_button_toolbar_exitPolygonSelection.setToolTipText("Exit polygon selection mode without selecting anything.  To complete the polygon, double-click.");

    // combo box for overall zoom level
    String[] str_zoomValues = {"4.0", "3.0", "2.0", "1.0", "0.5", "0.25"};
    // Values run from 4.0 down to 0.25, and index 3 selects "1.0"; because the box is editable it
    // also accepts typed values outside this list.
    m_box_zoom = new JComboBox (str_zoomValues);
    m_box_zoom.setEditable (true);
    // The selection is made before addActionListener. JComboBox fires an action event when its
    // selection is set, so doing it first keeps the starting "1.0" from reaching the toolbar
    // listener.
    m_box_zoom.setSelectedIndex (3);
    m_box_zoom.setActionCommand ("ZoomValue");
    m_box_zoom.setToolTipText ("Zoom in by a specified amount");
    m_box_zoom.addActionListener (toolbar_Listener);
    // The maximum size caps how far the toolbar's box-style layout can stretch the combo box; the
    // tally button and tally field get the same kind of cap.
    m_box_zoom.setMaximumSize ( new Dimension (75, 50) );
    
    m_button_toolbar_tally = new JButton ("Tally");
    m_button_toolbar_tally.setActionCommand ("Tally");
    m_button_toolbar_tally.setToolTipText("Tally up costs");
    m_button_toolbar_tally.addActionListener (toolbar_Listener);
    m_button_toolbar_tally.setMaximumSize( new Dimension (50, 50) );
    
    // Twenty columns sets the preferred width, and the 180-pixel maximum below bounds how wide the
    // toolbar can make it.
    m_field_toolbar_tally_result = new JTextField (20);
    m_field_toolbar_tally_result.setMaximumSize( new Dimension (180, 50) );
    
    // and finally tell the controller to initialize
    m_controller.initialize();
  }
  
  /**
   * Returns the instance held in the public field, which the constructor assigns, so it is
   * non-null once construction finishes.
   */
  public JTextField getToolbarTallyTextField()
  {
   return m_field_toolbar_tally_result;
  }
  
  /**
   * Adds four of the six menu lists built in the constructor, File, Options, Execution and Help,
   * with mnemonics F, O, x and H; the Edit and Create lists are not added here. On the toolbar,
   * only Clear, Repaint, Fit, Zoom and the zoom box are added.
   */
  public void engage (final InteractionPane interactionPane, final CustomizableIWMenuBar menuBar, final JToolBar toolBar)
  { 
    menuBar.addMenu ("File", 'F', m_sl_menu_File);
    menuBar.addMenu ("Options", 'O', m_sl_menu_Options);
    menuBar.addMenu ("Execution", 'x', m_sl_menu_Execution);
    menuBar.addMenu ("Help", 'H', m_sl_menu_Help);
    
    // the display panel listeners go in front of the existing ones
    interactionPane.getDisplayPanel().getMouseListener().prependBeforeListener (m_mouseListener);
    interactionPane.getDisplayPanel().getMouseMotionListener().prependBeforeListener (m_mouseMotionListener);
    interactionPane.getDisplayPanel().getKeyListener().prependBeforeListener (m_keyListener);
    
    // the toolbar
    toolBar.add (m_button_clear);
    toolBar.add (m_button_repaint);
    toolBar.add (m_button_fit);
    toolBar.add (m_button_zoom);
    toolBar.add (m_box_zoom);
    // revalidate forces the toolbar to lay out again after the additions; without it the new
    // controls may not show until some later layout pass.
    toolBar.revalidate();
  }
  
  /**
   * Reverses engage with the same menu names, lists and listener instances; it is meant to follow
   * an engage on the same menu bar, toolbar and pane.
   */
  public void disEngage (final InteractionPane interactionPane, final CustomizableIWMenuBar menuBar, final JToolBar toolBar)
  { 
    menuBar.removeMenu ("File", m_sl_menu_File);
    menuBar.removeMenu ("Options", m_sl_menu_Options);
    menuBar.removeMenu ("Execution", m_sl_menu_Execution);
    menuBar.removeMenu ("Help", m_sl_menu_Help);
    
    // Removal passes the exact objects that engage prepended, which is why the listener fields are
    // assigned only once.
    interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener (m_mouseListener);
    interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener (m_mouseMotionListener);
    interactionPane.getDisplayPanel().getKeyListener().removeBeforeListener (m_keyListener);
    
    // the toolbar
    toolBar.remove(m_button_clear);
    toolBar.remove (m_button_repaint);
    // Draw, the tally button and the tally field are removed even though engage never adds them.
    // Container.remove does nothing for a component that is not a child, so these lines change the
    // toolbar only if something else put those controls there.
    toolBar.remove (m_button_draw);
    toolBar.remove (m_button_fit);
    toolBar.remove (m_button_zoom);
    toolBar.remove (m_box_zoom);
    toolBar.remove (m_button_toolbar_tally);
    toolBar.remove (m_field_toolbar_tally_result);
    // As in engage, revalidate makes the toolbar lay out again now that the controls are gone.
    toolBar.revalidate();
  }
  
  
  
} // end of class PointAndClickSelectCustomizer
