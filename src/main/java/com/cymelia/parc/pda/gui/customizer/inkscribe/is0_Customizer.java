/*
 * Builds the InkScribe toolset once, in the constructor, and later attaches or detaches it on
 * demand. The constructor creates the is0_Controller, the Edit and Collaboration menu item lists,
 * the mode radio items, the toolbar buttons and zoom box, and the drawing mouse listeners. It
 * wires every action to a controller call. engage adds the menus, hooks the listeners into the
 * display panel's mouse chains and fills the toolbar. disEngage removes exactly those pieces, so
 * anything added in engage needs a matching removal there.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class is0_Customizer implements ICustomize
  {
  /**
   * This controller is created with this customizer and shared by every listener and menu action
   * built here.
   */
  private is0_Controller m_controller;
  /**
   * These item lists are given whole to the menu bar in engage and passed back to removeMenu in
   * disEngage, so the same list objects identify the menus to take down.
   */
  private SList m_sl_menu_Edit;
  private SList m_sl_menu_Remote;

  private JMenu m_menuItem_ModeSelector;
  /**
   * Grouping the two mode radio items means choosing one unselects the other; draw mode starts
   * selected.
   */
  private ButtonGroup m_buttonGroup_modeGroup = new ButtonGroup();
  private JRadioButtonMenuItem m_JRBMI_drawMode;
  private JRadioButtonMenuItem m_JRBMI_editMode;

  private JComboBox  m_zoomBox;

  private JButton m_JBDelete = new JButton("Delete Selection");

  /**
   * The listeners are kept in fields so disEngage can remove the same instances that engage added.
   */
  private is0_ChainedMouseMotionDrawListener   m_is0_MML_mousedragger;
  private is0_ChainedMouseDrawListener     m_is0ML_initialDraw;
  private is0_ChainedMouseAfterListener     m_is0ML_mouseAfter;

  private JButton m_JButton_undo = new JButton("Undo");
  private JButton m_JButton_redo = new JButton("Redo");
  private JButton m_JB_clear = new JButton("Clear");
  protected JButton m_JB_zoom = new JButton("Zoom");
  private JButton m_JB_fit  = new JButton("Fit");
  /**
   * A fixed 30-pixel gap that separates the edit buttons from the zoom controls on the toolbar.
   */
  private Component m_spacer = Box.createHorizontalStrut(30);

  private JLabel    m_JL_zoomLabel = new JLabel("Current Zoom");

  // Interaction pane
  private InteractionPane m_interactionPane;

  public is0_Customizer(InteractionPane interactionPane)
    {
    m_interactionPane = interactionPane;

    // The controller exists before any listener below is built; each anonymous listener reads
    // m_controller when it fires.
    m_controller = new is0_Controller(interactionPane,this);

    m_sl_menu_Edit = new SList();

    JMenuItem m_menuItem_EditCut = new JMenuItem("Cut");
    m_menuItem_EditCut.setToolTipText("Cut selected items to the clipboard");
    m_menuItem_EditCut.setMnemonic('X');
    // Ctrl+X fires the item from anywhere in the window, while the mnemonic X only works when the
    // Edit menu is open.
    m_menuItem_EditCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
    m_menuItem_EditCut.setEnabled(true);
    m_sl_menu_Edit.add(m_menuItem_EditCut);
    m_menuItem_EditCut.addActionListener(
      new ActionListener()
        {
        public void actionPerformed(ActionEvent e) { m_controller.cutObjects(); }
        }
      );

    JMenuItem m_menuItem_EditPaste = new JMenuItem("Paste");
    m_menuItem_EditPaste.setToolTipText("Paste in items from the clipboard");
    m_menuItem_EditPaste.setMnemonic('V');
    m_menuItem_EditPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
    m_menuItem_EditPaste.setEnabled(true);
    m_sl_menu_Edit.add(m_menuItem_EditPaste);
    m_menuItem_EditPaste.addActionListener(
      new ActionListener()
        {
        public void actionPerformed(ActionEvent e) { m_controller.pasteObjects(); }
        }
      );

    m_sl_menu_Edit.add(new JSeparator());

    m_menuItem_ModeSelector = new JMenu("Set Mode");
    m_menuItem_ModeSelector.setToolTipText("Switch between drawing and editing mode");
    m_menuItem_ModeSelector.setEnabled(true);
    m_sl_menu_Edit.add(m_menuItem_ModeSelector);
    m_JRBMI_drawMode = new JRadioButtonMenuItem("Standard InkScribe",true);
    m_JRBMI_editMode = new JRadioButtonMenuItem("Intelligent Selection",false);
    m_buttonGroup_modeGroup.add(m_JRBMI_drawMode);
    m_buttonGroup_modeGroup.add(m_JRBMI_editMode);
    m_menuItem_ModeSelector.add(m_JRBMI_drawMode);
    m_menuItem_ModeSelector.add(m_JRBMI_editMode);

    // Test Strokes has no tooltip or accelerator and only starts the controller's path tester.
    JMenuItem strokeTester = new JMenuItem("Test Strokes");
    m_sl_menu_Edit.add(strokeTester);
    strokeTester.addActionListener(
       new ActionListener()
        { public void actionPerformed(ActionEvent e) { m_controller.engagePathTester(); }
        }
      );

    m_sl_menu_Edit.add(new JSeparator());

    JMenuItem m_menuItem_structure = new JMenuItem("Structure Selected");
    m_menuItem_structure.setToolTipText("Structures selected objects into groups and words");
    m_menuItem_structure.addActionListener(
      new ActionListener()
        {
        public void actionPerformed(ActionEvent e) { m_controller.structureSelectedObjects(); }
        }
      );
    m_sl_menu_Edit.add(m_menuItem_structure);

    m_sl_menu_Remote = new SList();

    //Create the remote menu listener by passing the
    //controller to it
    is0_RemoteMenuListener remote_menu_listener = new is0_RemoteMenuListener(m_controller);

    // Both remote items share one listener, which tells them apart by their action commands, Host
    // and Client.
    JMenuItem m_remoteHost   = new JMenuItem("Hosting Service");
    m_remoteHost.setToolTipText("Accept connections for remote collaboration");
    m_remoteHost.addActionListener(remote_menu_listener);
    m_remoteHost.setActionCommand("Host");

    JMenuItem m_remoteClient = new JMenuItem("Connect");
    m_remoteClient.setToolTipText("Connect to a remote host application");
    m_remoteClient.addActionListener(remote_menu_listener);
    m_remoteClient.setActionCommand("Client");


    m_sl_menu_Remote.add(m_remoteHost);
    m_sl_menu_Remote.add(m_remoteClient);


    //the button for zooming in
    m_JB_zoom.setToolTipText("Drag a region to Zoom to");
    // The anonymous listener below does not read this command; it always calls zoomToRegion.
    m_JB_zoom.setActionCommand("ZoomRegion");
    m_JB_zoom.addActionListener(
      new ActionListener() 
        { public void actionPerformed(ActionEvent e) {m_controller.zoomToRegion(); } //calls the controller object
        }
      );

    //the button for fitting the display to all items
    m_JB_fit.setToolTipText("Fit display size such that all items are visible");
    m_JB_fit.setActionCommand("ZoomToFit");
    m_JB_fit.addActionListener(
      new ActionListener() 
        { public void actionPerformed(ActionEvent e) { m_controller.fitDisplay(); } //calls the controller object 
        }
      );

    // create the drawing mouse listeners
    m_is0_MML_mousedragger = new is0_ChainedMouseMotionDrawListener(m_controller);
    // The after listener is not handed to the controller; it is only placed in the mouse chain in
    // engage.
    m_is0ML_mouseAfter     = new is0_ChainedMouseAfterListener(m_controller);
    m_is0ML_initialDraw    = new is0_ChainedMouseDrawListener(m_controller);

    //set listeners to be montored by Controller
    m_controller.setMotionAndDrawListener(m_is0_MML_mousedragger,m_is0ML_initialDraw);

    // add undo/redo action listeners
    is0_UndoEditAdmin uea = new is0_UndoEditAdmin(m_JButton_undo, m_JButton_redo, m_controller);
    // One is0_UndoEditAdmin serves Undo, Redo and Clear, and the controller keeps a reference to
    // it; undo and redo start disabled.
    m_controller.setUndoEditAdmin(uea);
    m_JButton_undo.addActionListener(uea);
    m_JButton_redo.addActionListener(uea);
    m_JB_clear.addActionListener(uea);
    m_JButton_undo.setEnabled(false);
    m_JButton_redo.setEnabled(false);

    // used for obtaining box of zoom values
    String str_zoomValues[] = {"4.0","3.0","2.0","1.0","0.5","0.25"};
    // Index 3 selects "1.0", so the box opens unzoomed. Because the box is editable, typed text
    // also reaches is0_ComboBoxListener, which drops any value that does not parse as a float.
    m_zoomBox = new JComboBox(str_zoomValues);
    m_zoomBox.setEditable(true);
    m_zoomBox.setSelectedIndex(3);
    m_zoomBox.setActionCommand("ZoomValue");
    m_zoomBox.setToolTipText("Zoom in by a specified amount");
    m_zoomBox.addActionListener(new is0_ComboBoxListener(interactionPane));
    // The size cap stops the toolbar layout from stretching the box across spare space.
    m_zoomBox.setMaximumSize(new Dimension(75,50));

    // Each mode item gets its own is0_SelectModeListener, and both are bound to the same
    // controller.
    m_JRBMI_drawMode.addActionListener(new is0_SelectModeListener(m_controller));
    m_JRBMI_editMode.addActionListener(new is0_SelectModeListener(m_controller));

    m_JBDelete.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) { m_controller.deleteSelectedObjects(); }
        }
      );
    }

  public void engage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar,JToolBar toolBar)
    {
    //add these menus to the menubar (provided by the InkWell)
    menuBar.addMenu("Edit"   ,'E',m_sl_menu_Edit  );
    //add collaboration menu
    menuBar.addMenu("Collaboration",'C',m_sl_menu_Remote);

    //add listeners to event chain
    interactionPane.getDisplayPanel().getMouseListener().appendBeforeListener(m_is0ML_initialDraw);
    // The press and drag draw listeners are appended, so they sit after any before listeners
    // already in those chains.
    interactionPane.getDisplayPanel().getMouseMotionListener().appendBeforeListener(m_is0_MML_mousedragger);
    //make sure the JPopupMenu of the after listener is on top of stack
    interactionPane.getDisplayPanel().getMouseListener().prependAfterListener(m_is0ML_mouseAfter);

    // The order of these add calls is the on-screen order: clear, undo, redo, delete, gap, zoom
    // label, zoom box, Zoom, Fit.
    toolBar.add(m_JB_clear);
    toolBar.add(m_JButton_undo);
    toolBar.add(m_JButton_redo);
    toolBar.add(m_JBDelete);
    toolBar.add(m_spacer);
    toolBar.add(m_JL_zoomLabel);
    toolBar.add(m_zoomBox);
    toolBar.add(m_JB_zoom);
    toolBar.add(m_JB_fit);
    // let the controller have a handle on the tool bar
    m_controller.setToolBar(toolBar);

    // revalidate lays out the toolbar again so the newly added components show at once.
    toolBar.revalidate();
    }

  public void disEngage(InteractionPane interactionPane, CustomizableIWMenuBar menuBar,JToolBar toolBar)
    {
    // The SList objects given in engage are passed back so the menu bar can find the menus it
    // added.
    menuBar.removeMenu("Edit",m_sl_menu_Edit);
    //remove collaboration menu
    menuBar.removeMenu("Collaboration",m_sl_menu_Remote);

    // Removal uses the listener instances held in fields, so the ones attached in engage are the
    // ones detached.
    interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_is0ML_initialDraw);
    interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_is0_MML_mousedragger);
    interactionPane.getDisplayPanel().getMouseListener().removeAfterListener(m_is0ML_mouseAfter);

    // Every toolbar component that engage added is removed, including the spacer and label, so a
    // later engage does not duplicate them.
    toolBar.remove(m_JB_clear);
    toolBar.remove(m_JButton_undo);
    toolBar.remove(m_JButton_redo);
    toolBar.remove(m_JBDelete);
    toolBar.remove(m_spacer);
    toolBar.remove(m_JL_zoomLabel);
    toolBar.remove(m_zoomBox);
    toolBar.remove(m_JB_zoom);
    toolBar.remove(m_JB_fit);

    // Lays out the toolbar again so the removed components disappear without waiting for another
    // layout pass.
    toolBar.revalidate();
    }

  }
