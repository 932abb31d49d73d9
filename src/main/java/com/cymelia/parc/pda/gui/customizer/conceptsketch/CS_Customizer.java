/*
 * Builds and installs the ConceptSketch interface. The constructor creates the CS_Controller, the
 * File and Edit menu item lists with their chained listeners, the display-panel mouse listeners
 * and three toolbar buttons, then initializes the controller. engage merges these into a shared
 * menu bar and toolbar, attaches the mouse listeners to the display panel's chains and hands the
 * toolbar to the controller; disEngage detaches them again. engage must run before
 * removeItemFromMenu, which reads the menu bar that engage stores.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Objects;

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

public class CS_Customizer
  implements ICustomize
{

  // CS Controller
  private CS_Controller           m_controller;

  // File menu
  private SList            m_sl_menu_File;
  private JMenuItem        m_menuItem_FileLoadScript;
  private JMenuItem        m_menuItem_FileOpen;
  private JMenuItem        m_menuItem_FileSaveAs;
  /**
   * One chained listener instance is shared by all three File items, so the items are told apart
   * only by their action events.
   */
  private ChainableActionListener m_menu_FileListener;

  // Edit menu: cut paste...
  private SList            m_sl_menu_Edit;
  private ChainableActionListener m_menu_EditListener;

  // Remote menu:
  private SList            m_sl_menu_Remote;

  // MODE SELECTOR
  private JMenu            m_menuItem_ModeSelector;
  private ButtonGroup m_buttonGroup_modeGroup = new ButtonGroup();
  private JRadioButtonMenuItem m_JRBMI_drawMode;
  private JRadioButtonMenuItem m_JRBMI_editMode;

  // TOOLBAR Buttons
  private JComboBox    m_zoomBox;
  private JButton  m_JBDelete = new JButton("Delete Selection");
  /**
   * Set by engage and read by removeItemFromMenu; null until engage has run.
   */
  public CustomizableIWMenuBar m_menuBar;

  public CS_DisplayPanelMouseListener m_mouse_listener;
  public CS_DisplayPanelMouseMotionListener m_mouse_motion_listener;

  private JButton         m_JButton_undo = new JButton("Undo");
  private JButton         m_JButton_redo = new JButton("Redo");

  protected JButton       m_JB_zoom = new JButton("Zoom");
  private JButton         m_JB_fit = new JButton("Fit");
  private Component       m_spacer = Box.createHorizontalStrut(30);
  private JLabel          m_JL_zoomLabel = new JLabel("Current Zoom");

  private InteractionPane m_interactionPane;

  public JButton            m_button_clear;
  public JButton            m_button_repaint;
  /**
   * One listener is shared by the Clear, Preinterpret and Recognize buttons, which it tells apart
   * by their action commands.
   */
  public CS_ToolbarListener m_toolbar_listener;
  public JButton            m_button_preinterpret;
  public JButton            m_button_recognize;



  public CS_Customizer(InteractionPane interactionPane)
  {
    m_interactionPane = interactionPane;
    m_interactionPane.setTitleExplicitly("PARC ConceptSketch");

    interactionPane.getInteractionWindow();

    // The controller is created before the listeners below, because the Edit listener and both
    // mouse listeners take it as their constructor argument.
    m_controller = new CS_Controller(interactionPane, this);

    // File menu
    m_sl_menu_File = new SList();

    // Prepare the Listener for the File
    m_menu_FileListener  =
	    new ChainableActionListener(new CS_MenuFileListener(interactionPane));

    m_menuItem_FileOpen = new JMenuItem();
    m_menuItem_FileOpen.setText("Open");
    m_menuItem_FileOpen.setToolTipText("Open an XML file");
    m_menuItem_FileOpen.setMnemonic('O');
    // Items are added to the list in display order, and engage later adds the whole list to the
    // File menu.
    m_sl_menu_File.add(m_menuItem_FileOpen);
    m_menuItem_FileOpen.addActionListener( m_menu_FileListener );

    m_menuItem_FileSaveAs = new JMenuItem();
    m_menuItem_FileSaveAs.setText("SaveAs...");
    m_menuItem_FileSaveAs.setToolTipText("Save As an XML file");
    m_menuItem_FileSaveAs.setMnemonic('S');
    m_sl_menu_File.add(m_menuItem_FileSaveAs);
    m_menuItem_FileSaveAs.addActionListener( m_menu_FileListener );

    // The separator sits in the same list, so it is merged into the File menu along with the
    // items, between Save As and Load Script.
    m_sl_menu_File.add( new JSeparator() );

    m_menuItem_FileLoadScript = new JMenuItem();
    m_menuItem_FileLoadScript.setText("Load Script");
    m_menuItem_FileLoadScript.setToolTipText("Loads a Beanshell Script");
    m_menuItem_FileLoadScript.setMnemonic('L');
    m_sl_menu_File.add(m_menuItem_FileLoadScript);
    m_menuItem_FileLoadScript.addActionListener( m_menu_FileListener );

    // Edit menu
    m_sl_menu_Edit = new SList();

    // Prepare the Listener for the Edit
    m_menu_EditListener  =
      new ChainableActionListener (new CS_MenuEditListener (m_controller));

    // The Edit items are local variables; only m_sl_menu_Edit keeps them, and engage and disEngage
    // reach them through that list.
    JMenuItem m_menuItem_EditCut = new JMenuItem( "Cut");
    m_menuItem_EditCut.setToolTipText( "Cut selected items to the clipboard" );
    m_menuItem_EditCut.setMnemonic ( 'X' );
    // Binds Ctrl+X, so the shortcut fires the same Edit listener as a menu click.
    m_menuItem_EditCut.setAccelerator ( KeyStroke.getKeyStroke
                                        (KeyEvent.VK_X, KeyEvent.CTRL_MASK ) );
    m_menuItem_EditCut.setEnabled ( true );
    m_sl_menu_Edit.add( m_menuItem_EditCut );
    m_menuItem_EditCut.addActionListener( m_menu_EditListener );

    JMenuItem m_menuItem_EditPaste = new JMenuItem( "Paste");
    m_menuItem_EditPaste.setToolTipText( "Paste in items from the clipboard" );
    m_menuItem_EditPaste.setMnemonic ( 'V' );
    m_menuItem_EditPaste.setAccelerator ( KeyStroke.getKeyStroke
                                          (KeyEvent.VK_V, KeyEvent.CTRL_MASK ) );
    m_menuItem_EditPaste.setEnabled (true);
    m_sl_menu_Edit.add( m_menuItem_EditPaste );
    m_menuItem_EditPaste.addActionListener( m_menu_EditListener );

    // set up ink capture
    m_mouse_listener = new CS_DisplayPanelMouseListener( m_controller );
    // Constructing the mouse listener also builds its popup menus and registers it with the
    // controller; engage then attaches both listeners to the display panel.
    m_mouse_motion_listener = new CS_DisplayPanelMouseMotionListener( m_controller );


    // set up toolbar
	m_toolbar_listener = new CS_ToolbarListener( interactionPane  );

	// The action command, not the label, is what the shared toolbar listener receives to identify
	// the button.
	m_button_clear = new JButton( "Clear"  );
	m_button_clear.setActionCommand( "Clear" );
	m_button_clear.addActionListener(m_toolbar_listener);
	m_button_clear.setToolTipText("Clears the display");

	m_button_preinterpret = new JButton( "Preinterpret"  );
	m_button_preinterpret.setActionCommand( "Preinterpret" );
	m_button_preinterpret.addActionListener(m_toolbar_listener);
	m_button_preinterpret.setToolTipText(	"preprocess raw strokes");

	m_button_recognize = new JButton( "Recognize" );
	m_button_recognize.setActionCommand( "Recognize" );
	m_button_recognize.addActionListener(m_toolbar_listener);
	m_button_recognize.setToolTipText(	"Performs structure recognition" );

	// Initialize controller
	m_controller.initialize();
	
  }

  /**
   * Stores the menu bar first, because removeItemFromMenu reads m_menuBar, then strips six stock
   * File items before adding the ConceptSketch File list.
   */
  public void engage( InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar ) {

    m_menuBar = menuBar;
    removeItemFromMenu("File", "New");
    removeItemFromMenu("File", "Revert");
    removeItemFromMenu("File", "Save As Web Page");
    removeItemFromMenu("File", "New Window");
    removeItemFromMenu("File", "Save");
    removeItemFromMenu("File", "Close");
    menuBar.addMenu("File", 'F', m_sl_menu_File);
    menuBar.addMenu("Edit", 'E', m_sl_menu_Edit);

    interactionPane.getDisplayPanel().getMouseListener().prependBeforeListener(m_mouse_listener);
    interactionPane.getDisplayPanel().getMouseMotionListener().prependBeforeListener(m_mouse_motion_listener);

    toolBar.add (m_button_clear);
    toolBar.add (m_button_preinterpret);
    toolBar.add (m_button_recognize);

    // Tell the controller about the toolbar
     m_controller.setToolBar( toolBar );

    // Revalidate makes the toolbar lay out the buttons just added.
    toolBar.revalidate();
  }

  /**
   * Uses the same list and listener instances that engage added, so removal matches them exactly;
   * the stock File items removed in engage are not restored here.
   */
  public void disEngage( InteractionPane interactionPane, CustomizableIWMenuBar menuBar, JToolBar toolBar )
  {
    // Remove the CS menu items when no longer Engaged
    menuBar.removeMenu( "File", m_sl_menu_File );
    menuBar.removeMenu( "Edit", m_sl_menu_Edit );

    interactionPane.getDisplayPanel().getMouseListener().removeBeforeListener(m_mouse_listener);
    interactionPane.getDisplayPanel().getMouseMotionListener().removeBeforeListener(m_mouse_motion_listener);

    toolBar.remove (m_button_clear);
    toolBar.remove (m_button_preinterpret);
    toolBar.remove (m_button_recognize);
    toolBar.remove (m_JBDelete);
    
    toolBar.revalidate();
  }

  /**
   *  Removes the menu item with the given text from the given menu
   *  of the menu bar.
   *
   *  @param  menu_name               the text of the menu, e.g. "File"
   *  @param  target_item_string      the text of the menu item, e.g. "Exit"
   */
  public void removeItemFromMenu( String menu_name, String target_item_string )
  {
      // m_menuBar is null until engage has run, so calling this earlier throws
      // NullPointerException here.
      JMenu menu = m_menuBar.getNamedMenu( menu_name );
      // This counts every menu component, separators included, so the loop index lines up with
      // getItem's positions.
      int n_items = menu.getMenuComponentCount();

      for (int item_index = 0; item_index<n_items; item_index++)
      {
          // getItem returns null for a component that is not a JMenuItem, such as a separator, and
          // the instanceof test skips it.
          Object item = menu.getItem( item_index );
          if ( item instanceof JMenuItem )
          {
              JMenuItem menu_item = (JMenuItem) item;
              // Objects.equals also copes with items whose text is null.
              if ( Objects.equals( menu_item.getText(), target_item_string ) )
              {
                  menu.remove( menu_item );
                  // Only the first match is removed, and breaking also stops the loop from
                  // continuing over indices shifted by the removal.
                  break;
              }
          }
      }
  }

}
