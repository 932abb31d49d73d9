/*
 * Builds the File, Edit and Help menu items once per instance, wires them to file, edit and help
 * listeners bound to one InteractionPane, and puts them on or takes them off a
 * CustomizableIWMenuBar through engage and disEngage. engage must run before addMRUFile or
 * clearMRUFiles, because only engage sets the menu bar those methods edit. The recently used file
 * names are kept in m_sl_MRUFiles and shown as menu items between the two separators above Exit.
 * Each such item's action command is its file name, which StandardMenuFileListener treats as a
 * file to load. A position indicator listener is also built here and joined to the display panel's
 * mouse motion listener on engage.
 */
package com.cymelia.parc.pda.gui.customizer.standard;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.IMRUHandler;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

/**
 * engage registers this object with the menu bar through addMRUHandler, so the bar can call
 * addMRUFile and clearMRUFiles on it.
 */
public class StandardCustomizer implements ICustomize, IMRUHandler
{
    /**
     * Recently used file names, newest at the front; addMRUFile keeps each name once and caps the
     * list at sm_i_MAX_MRU_FILES entries.
     */
    protected SList m_sl_MRUFiles = new SList(  );
    /**
     * Cap on m_sl_MRUFiles; once the list holds this many names, adding a new one first drops the
     * oldest one at the back.
     */
    public static final int sm_i_MAX_MRU_FILES = 20;


    /**
     * Creates every menu item and listener up front, so engage and disEngage only move ready-made
     * lists on and off the menu bar; the pane is handed to the three menu listeners and used once
     * to reach its display panel for the motion listener.
     */
    public StandardCustomizer( InteractionPane i_interactionPane )
    {
        /*
         * =============== Main Menubar File Menu =====================
         */
        //#Begin
        this.m_menuItem_FileNew.setText("New");
        m_menuItem_FileNew.setToolTipText("Create a new space");
        m_menuItem_FileNew.setMnemonic('N');
        //#End
        m_sl_menu_File.add(m_menuItem_FileNew);

        //#Begin
        this.m_menuItem_FileLoad =  new javax.swing.JMenuItem();
        // The menu texts double as action commands: StandardMenuFileListener dispatches on these
        // exact strings, so changing a text such as "Open" or "SaveAs..." needs the same change
        // there.
        this.m_menuItem_FileLoad.setText("Open");
        this.m_menuItem_FileLoad.setToolTipText("Load a space from a file");
        this.m_menuItem_FileLoad.setMnemonic('O');
        //#End
        m_sl_menu_File.add(m_menuItem_FileLoad);


        //#Begin
        this.m_menuItem_FileClose =  new javax.swing.JMenuItem();
        this.m_menuItem_FileClose.setText("Close");
        this.m_menuItem_FileClose.setToolTipText("Close a file buffer");
        this.m_menuItem_FileClose.setMnemonic('C');
        //#End
        m_sl_menu_File.add(m_menuItem_FileClose);

        //#Begin
        this.m_menuItem_FileRevert =  new javax.swing.JMenuItem();
        this.m_menuItem_FileRevert.setText("Revert");
        this.m_menuItem_FileRevert.setToolTipText("Revert to saved version of this file buffer");
        this.m_menuItem_FileRevert.setMnemonic('R');
        //#End
        m_sl_menu_File.add(m_menuItem_FileRevert);

        //#Begin
        m_sl_menu_File.add(new  javax.swing.JSeparator());  
        //#End

        //#Begin
        this.m_menuItem_FileSave =  new javax.swing.JMenuItem();
        this.m_menuItem_FileSave.setText("Save");
        this.m_menuItem_FileSave.setToolTipText("Save the current space");
        this.m_menuItem_FileSave.setMnemonic('S');
        //#End
        m_sl_menu_File.add(m_menuItem_FileSave);

        //#Begin
        this.m_menuItem_FileSaveAs =  new javax.swing.JMenuItem();
        this.m_menuItem_FileSaveAs.setText("SaveAs...");
        this.m_menuItem_FileSaveAs.setToolTipText("Save the current space to another file");
        this.m_menuItem_FileSaveAs.setMnemonic('A');
        //#End
        m_sl_menu_File.add(m_menuItem_FileSaveAs);

        //#Begin
        this.m_menuItem_FileSaveAsWebPage =  new javax.swing.JMenuItem();
        this.m_menuItem_FileSaveAsWebPage.setText("Save As Web Page");
        this.m_menuItem_FileSaveAsWebPage.setToolTipText("Save the current space to another file");
        //#End
        m_sl_menu_File.add(m_menuItem_FileSaveAsWebPage);

        //#Begin
        m_sl_menu_File.add(new  javax.swing.JSeparator());  
        //#End

        //#Begin
        this.m_menuItem_FileScan =  new javax.swing.JMenuItem();
        this.m_menuItem_FileScan.setText("Scan...");
        this.m_menuItem_FileScan.setToolTipText("Scan in an image");
        this.m_menuItem_FileScan.setMnemonic('c');
        //#End
        m_sl_menu_File.add(m_menuItem_FileScan);

        //#Begin
        this.m_menuItem_FilePrint =  new javax.swing.JMenuItem();
        this.m_menuItem_FilePrint.setText("Print...");
        this.m_menuItem_FilePrint.setToolTipText("Print the space");
        this.m_menuItem_FilePrint.setMnemonic('P');
        //#End
        m_sl_menu_File.add(m_menuItem_FilePrint);

        //#Begin
        m_sl_menu_File.add(new  javax.swing.JSeparator());  
        //#End

        //#Begin
        this.m_menuItem_FileNewWindow =  new javax.swing.JMenuItem();
        this.m_menuItem_FileNewWindow.setText("New Window");
        this.m_menuItem_FileNewWindow.setToolTipText("Create a new Interaction Window");
        this.m_menuItem_FileNewWindow.setMnemonic('W');
        //#End
        m_sl_menu_File.add(m_menuItem_FileNewWindow);

        //#Begin
        m_sl_menu_File.add(new  javax.swing.JSeparator());  
        // The two separators in a row frame the MRU entries: addMRUFile inserts its items between
        // them, and its removal loop stops at the first separator it meets while walking up from
        // the bottom.
        m_sl_menu_File.add(new  javax.swing.JSeparator());  
        //#End

        //#Begin
        this.m_menuItem_FileExit =  new javax.swing.JMenuItem();
        this.m_menuItem_FileExit.setText("Exit");
        this.m_menuItem_FileExit.setToolTipText("Exits program - prompts for save if needed");
        this.m_menuItem_FileExit.setMnemonic('x');
        //#End
        m_sl_menu_File.add(m_menuItem_FileExit);





        /* 
         * =============== Main Menubar Edit Menu =====================
         */

        m_sl_menu_Edit = new SList();

        //#Begin
        m_menuItem_EditUndo = new javax.swing.JMenuItem();
        m_menuItem_EditUndo.setText("Undo");
        m_menuItem_EditUndo.setToolTipText("Undo edit operations");
        m_menuItem_EditUndo.setMnemonic('Z');
        m_menuItem_EditUndo.setAccelerator(javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_Z, java.awt.event.KeyEvent.CTRL_MASK ));
        m_menuItem_EditUndo.setEnabled( false );
       //#End
        m_sl_menu_Edit.add(m_menuItem_EditUndo);

        //#Begin
        m_menuItem_EditRedo = new javax.swing.JMenuItem();
        m_menuItem_EditRedo.setText( "Redo" );
        m_menuItem_EditRedo.setToolTipText( "Redo edit operations" );
        m_menuItem_EditRedo.setMnemonic( 'Y' );
        m_menuItem_EditRedo.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_Y, java.awt.event.KeyEvent.CTRL_MASK ) );
        m_menuItem_EditRedo.setEnabled( false );
       //#End
        m_sl_menu_Edit.add( m_menuItem_EditRedo );

        //#Begin
        m_sl_menu_Edit.add( new  javax.swing.JSeparator() );
        //#End

        //#Begin
        m_menuItem_EditCut = new javax.swing.JMenuItem();
        m_menuItem_EditCut.setText("Cut");
        m_menuItem_EditCut.setToolTipText("Cut an object from the space");
        m_menuItem_EditCut.setMnemonic('X');
        m_menuItem_EditCut.setAccelerator(javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_X, java.awt.event.KeyEvent.CTRL_MASK ));
        m_menuItem_EditCut.setEnabled( false );
       //#End
        m_sl_menu_Edit.add(m_menuItem_EditCut);

        //#Begin
        m_menuItem_EditDeepCopy = new javax.swing.JMenuItem();
        // The item is labelled "Copy", the command StandardMenuEditListener matches for it, even
        // though the field and tooltip speak of a deep copy.
        m_menuItem_EditDeepCopy.setText("Copy");
        m_menuItem_EditDeepCopy.setToolTipText("Deep Copy an object in the space");
        m_menuItem_EditDeepCopy.setMnemonic('C');
        m_menuItem_EditDeepCopy.setAccelerator(javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_C, java.awt.event.KeyEvent.CTRL_MASK ));
        m_menuItem_EditDeepCopy.setEnabled( false );
       //#End
        m_sl_menu_Edit.add(m_menuItem_EditDeepCopy);

        //#Begin
        m_menuItem_EditPaste = new javax.swing.JMenuItem();
        m_menuItem_EditPaste.setText("Paste");
        m_menuItem_EditPaste.setToolTipText("Paste an object to the space");
        m_menuItem_EditPaste.setMnemonic('V');
        m_menuItem_EditPaste.setAccelerator(javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_V, java.awt.event.KeyEvent.CTRL_MASK ));
        // Paste starts enabled only if the shared cut buffer is non-null when this customizer is
        // built; engage then hands the item to the menu bar's clip-buffer indicator list.
        m_menuItem_EditPaste.setEnabled( InteractionPane.getCutBuffer() != null );
       //#End
        m_sl_menu_Edit.add(m_menuItem_EditPaste);

        //#Begin
        m_sl_menu_Edit.add(new  javax.swing.JSeparator());  
        //#End

        //#Begin
        m_menuItem_EditDisplaySize = new javax.swing.JMenuItem();
        m_menuItem_EditDisplaySize.setText("Display Size");
        m_menuItem_EditDisplaySize.setToolTipText("Change size of the space");
        m_menuItem_EditDisplaySize.setMnemonic('S');
       //#End
        m_sl_menu_Edit.add(m_menuItem_EditDisplaySize);




        /*
         * ============================ HELP MENU ===========================
		 */

        m_sl_menu_Help = new SList();

        //#Begin
        m_menuItem_HelpAbout = new javax.swing.JMenuItem();
        m_menuItem_HelpAbout.setText("About");
        m_menuItem_HelpAbout.setToolTipText("About this program");
        m_menuItem_HelpAbout.setMnemonic('A');
        //#End
        m_sl_menu_Help.add(m_menuItem_HelpAbout);


        // Each menu listener is wrapped in a ChainableActionListener; the wrappers are what the
        // items register with and what the getters return.
        m_menu_FileListener = new ChainableActionListener( new StandardMenuFileListener( i_interactionPane ));

        m_menuItem_FileNew.addActionListener( m_menu_FileListener );
        m_menuItem_FileLoad.addActionListener( m_menu_FileListener );
        m_menuItem_FileClose.addActionListener( m_menu_FileListener );
        m_menuItem_FileRevert.addActionListener( m_menu_FileListener );
        m_menuItem_FileSave.addActionListener( m_menu_FileListener );
        m_menuItem_FileSaveAs.addActionListener( m_menu_FileListener );
        m_menuItem_FileSaveAsWebPage.addActionListener( m_menu_FileListener );
        m_menuItem_FileScan.addActionListener( m_menu_FileListener );
        m_menuItem_FilePrint.addActionListener( m_menu_FileListener );
        m_menuItem_FileNewWindow.addActionListener( m_menu_FileListener );
        m_menuItem_FileExit.addActionListener( m_menu_FileListener );


        m_menu_EditListener = new ChainableActionListener( new StandardMenuEditListener( i_interactionPane ));

        m_menuItem_EditCut.addActionListener( m_menu_EditListener );
        m_menuItem_EditPaste.addActionListener( m_menu_EditListener );
        m_menuItem_EditDeepCopy.addActionListener( m_menu_EditListener );
        
        m_menuItem_EditDisplaySize.addActionListener( m_menu_EditListener );


        m_menu_HelpListener = new ChainableActionListener( new StandardMenuHelpListener( i_interactionPane ));

        m_menuItem_HelpAbout.addActionListener( m_menu_HelpListener );

        // Built here, but only attached to the display panel in engage and detached again in
        // disEngage.
        m_mouseMotionListener = new StandardDisplayPanelMouseMotionListener( i_interactionPane.getDisplayPanel() );
    }


    /**
     * Hands the prebuilt item lists to the menu bar under the names File, Edit and Help with their
     * mnemonics, registers this as the MRU handler, and lists Paste, Cut and Copy with the bar's
     * indicator lists.
     */
    public void engage( InteractionPane i_interactionPane, CustomizableIWMenuBar i_menuBar, JToolBar i_toolBar )
    {
        // Stored for addMRUFile and clearMRUFiles, which look up the File menu by name on this
        // bar.
        this.m_menuBar = i_menuBar;
        i_menuBar.addMenu("File", 'F', m_sl_menu_File );
        i_menuBar.addMenu("Edit", 'E', m_sl_menu_Edit );
        i_menuBar.addMenu("Help", 'H', m_sl_menu_Help );
        i_menuBar.addMRUHandler( this );
        i_menuBar.addIndicateClipBufferHasContentItem( m_menuItem_EditPaste );
        i_menuBar.addIndicateSelectionsExistItem( m_menuItem_EditCut );
        i_menuBar.addIndicateSelectionsExistItem( m_menuItem_EditDeepCopy );

        // Adds the position indicator through appendAfterListener on the display panel's motion
        // listener; disEngage removes the same object.
        i_interactionPane.getDisplayPanel().getMouseMotionListener().appendAfterListener( m_mouseMotionListener );
    }


    /**
     * Reverses engage step for step, using the same list objects and menu item objects, so any
     * registration added to engage needs a matching removal here.
     */
    public void disEngage( InteractionPane i_interactionPane, CustomizableIWMenuBar i_menuBar, JToolBar i_toolBar )
    {
        i_menuBar.removeMenu("File", m_sl_menu_File );
        i_menuBar.removeMenu("Edit", m_sl_menu_Edit );
        i_menuBar.removeMenu("Help", m_sl_menu_Help );
        i_menuBar.removeMRUHandler( this );
        i_menuBar.removeIndicateClipBufferHasContentItem( m_menuItem_EditPaste );
        i_menuBar.removeIndicateSelectionsExistItem( m_menuItem_EditCut );
        i_menuBar.removeIndicateSelectionsExistItem( m_menuItem_EditDeepCopy );

        i_interactionPane.getDisplayPanel().getMouseMotionListener().removeAfterListener( m_mouseMotionListener );
    }


    /**
     * Moves str_filename to the front of the MRU list and rebuilds the File menu's MRU entries
     * from it. For the list [a, b, c], adding b gives [b, a, c]; adding d to a full list of 20
     * first drops the last name. Each rebuilt item gets i_listener, or the file menu listener when
     * i_listener is null, so in the null case a click reaches StandardMenuFileListener's load
     * branch.
     */
    public void addMRUFile( String str_filename, ActionListener i_listener )
    {
        // Removing an equal name first keeps each name once, so reopening a file moves its entry
        // to the front instead of duplicating it.
        if ( m_sl_MRUFiles.contains( str_filename )) m_sl_MRUFiles.remove(str_filename);
        // The size check runs after the duplicate removal, so re-adding a name already in a full
        // list drops nothing.
        if ( m_sl_MRUFiles.size() == sm_i_MAX_MRU_FILES ) m_sl_MRUFiles.popBack();
        m_sl_MRUFiles.pushFront(str_filename);
        
        JMenu menuFile = m_menuBar.getNamedMenu("File");
        Enumeration i_enum;        
        JComponent obj_j;
        int i_count = menuFile.getItemCount(  );

        // Get rid of old ones, leaving Exit
        for (i_count = menuFile.getItemCount(  ) - 3;  i_count > 0;  i_count--) {
            if ( ( obj_j = menuFile.getItem( i_count ) ) == null || obj_j == menuFile ) break;
            menuFile.remove( (JMenuItem) obj_j );    
        }

        // Add the new ones
        i_count++;
        String str_MRUfilename;
        for (i_enum = m_sl_MRUFiles.elements(  );  i_enum.hasMoreElements(  );   )
            {
                // Inserts in list order at rising indices, so the menu shows the newest file
                // first; i_count-1 then addresses the item just inserted.
                menuFile.insert(new javax.swing.JMenuItem((str_MRUfilename = (String) i_enum.nextElement())), i_count++);
                ((JMenuItem)menuFile.getMenuComponent(i_count-1)).setToolTipText("Load " + str_MRUfilename);
                if ( i_listener == null ) {
                    ((JMenuItem)menuFile.getMenuComponent(i_count-1)).addActionListener( m_menu_FileListener );
                }
                else {
                    ((JMenuItem)menuFile.getMenuComponent(i_count-1)).addActionListener( i_listener );
                }

            }
    }


    /**
     * Removes the MRU entries with the same walk as addMRUFile, then empties the list; like
     * addMRUFile it needs engage to have set the menu bar.
     */
    public void clearMRUFiles()
    {
        JMenu menuFile = m_menuBar.getNamedMenu("File");
        JComponent obj_j;
        int i_count = menuFile.getItemCount(  );

                // Get rid of old ones, leaving Exit
        for (i_count = menuFile.getItemCount(  ) - 3;  i_count > 0;  i_count--) {
            if ( ( obj_j = menuFile.getItem( i_count ) ) == null || obj_j == menuFile ) break;
            menuFile.remove( (JMenuItem) obj_j );    
        }

        m_sl_MRUFiles.clear(  );
    }


    /**
     * Returns the list object itself, so changes made through it alter what the next addMRUFile
     * rebuilds.
     */
    public SList getMRUFiles() {
        return m_sl_MRUFiles;
    }


    /**
     * The same wrapper that the File items listen to and that MRU items receive when addMRUFile
     * gets a null listener.
     */
    public ChainableActionListener getFileMenuListener() {
        return m_menu_FileListener;
    }


    public ChainableActionListener getEditMenuListener() {
        return m_menu_EditListener;
    }


    public ChainableActionListener getHelpMenuListener() {
        return m_menu_HelpListener;
    }


    /**
     * Set only by engage and not cleared by disEngage.
     */
    private CustomizableIWMenuBar m_menuBar;

    private ChainableActionListener   m_menu_FileListener;
    private ChainableActionListener   m_menu_EditListener;
    private ChainableActionListener   m_menu_HelpListener;

    private SList m_sl_menu_File = new SList();
    /**
     * The only menu item created by its field initializer; the constructor configures it without
     * creating it, while it creates every other item itself.
     */
    private javax.swing.JMenuItem m_menuItem_FileNew = new  javax.swing.JMenuItem();
    private javax.swing.JMenuItem m_menuItem_FileLoad;
    private javax.swing.JMenuItem m_menuItem_FileClose;
    private javax.swing.JMenuItem m_menuItem_FileRevert;
    private javax.swing.JMenuItem m_menuItem_FileSave;
    private javax.swing.JMenuItem m_menuItem_FileSaveAs;
    private javax.swing.JMenuItem m_menuItem_FileSaveAsWebPage;
    private javax.swing.JMenuItem m_menuItem_FileScan;
    private javax.swing.JMenuItem m_menuItem_FilePrint;
    private javax.swing.JMenuItem m_menuItem_FileNewWindow;
    private javax.swing.JMenuItem m_menuItem_FileExit;

    private SList m_sl_menu_Edit;
    private javax.swing.JMenuItem m_menuItem_EditUndo;
    private javax.swing.JMenuItem m_menuItem_EditRedo;
    private javax.swing.JMenuItem m_menuItem_EditCut;
    private javax.swing.JMenuItem m_menuItem_EditPaste;
    private javax.swing.JMenuItem m_menuItem_EditDeepCopy;
    private javax.swing.JMenuItem m_menuItem_EditDisplaySize;

    private SList m_sl_menu_Help;
    private javax.swing.JMenuItem m_menuItem_HelpAbout;

    private StandardDisplayPanelMouseMotionListener m_mouseMotionListener;

}
