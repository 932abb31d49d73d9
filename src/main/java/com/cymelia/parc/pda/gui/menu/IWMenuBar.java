/*
 * Builds and keeps up to date the Swing menu bar of an interaction window, with File, Edit,
 * Create, Modify, Options, Execution and Help menus. DefaultInit must run first. It creates every
 * item and sets its text, tool tip, mnemonic and a few Ctrl accelerators. It also gives each menu
 * one ChainableActionListener, wrapped around a default listener built from the InteractionPane.
 * Other code reads those listeners back through the getters and pushes state into the menus
 * through the indicate methods. addMRUFile keeps a list of file names, newest first and capped at
 * 20, and rebuilds the matching entries inside the File menu.
 */
package com.cymelia.parc.pda.gui.menu;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.listeners.DefaultMenuCreateListener;
import com.cymelia.parc.pda.gui.listeners.DefaultMenuEditListener;
import com.cymelia.parc.pda.gui.listeners.DefaultMenuExecutionListener;
import com.cymelia.parc.pda.gui.listeners.DefaultMenuFileListener;
import com.cymelia.parc.pda.gui.listeners.DefaultMenuHelpListener;
import com.cymelia.parc.pda.gui.listeners.DefaultMenuModifyListener;
import com.cymelia.parc.pda.gui.listeners.DefaultMenuOptionsListener;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

// does not implement clean up
public class IWMenuBar extends JMenuBar {

   /**
    * Held from construction; none of the methods shown read it.
    */
   private IInteractionWindow m_iInteractionWindow;

   /**
    * Only stores the window; no menus exist until DefaultInit runs. Calling an indicate method or
    * addMRUFile before then dereferences null item fields and throws NullPointerException.
    */
   public IWMenuBar(IInteractionWindow iInteractionWindow){
      m_iInteractionWindow = iInteractionWindow;
   }

   /**
    * Builds the menus in bar order File, Edit, Create, Modify, Options, Execution, Help, each
    * added to the bar with add(). Each menu's listener is created right after its items, and that
    * same instance is registered on every item of the menu. Calling this twice appends a second
    * full set of menus and replaces the listener fields, so it is meant to run once per bar. It
    * also changes the pane by turning on view persistence and selection inspection.
    */
   public void DefaultInit( InteractionPane interactionPane) {

      // File
      m_menu_File = new JMenu();
      m_menu_File.setText("File");
      m_menu_File.setToolTipText("File based operations");
      m_menu_File.setMnemonic('F');
         add(m_menu_File);
      m_menuItem_FileNew = new JMenuItem();
      m_menuItem_FileNew.setText("New");
      m_menuItem_FileNew.setToolTipText("Create a new space");
      m_menuItem_FileNew.setMnemonic('N');
         m_menu_File.add(m_menuItem_FileNew);
      m_menuItem_FileLoad = new JMenuItem();
      m_menuItem_FileLoad.setText("Open");
      m_menuItem_FileLoad.setToolTipText("Load a space from a file");
      m_menuItem_FileLoad.setMnemonic('O');
         m_menu_File.add(m_menuItem_FileLoad);
      m_menu_File.add( new JSeparator());
      m_menuItem_FileSave = new JMenuItem();
      m_menuItem_FileSave.setText("Save");
      m_menuItem_FileSave.setToolTipText("Save the current space");
      m_menuItem_FileSave.setMnemonic('S');
         m_menu_File.add(m_menuItem_FileSave);
      m_menuItem_FileSaveAs = new JMenuItem();
      m_menuItem_FileSaveAs.setText("SaveAs...");
      m_menuItem_FileSaveAs.setToolTipText("Save the current space to another file");
      m_menuItem_FileSaveAs.setMnemonic('A');
         m_menu_File.add(m_menuItem_FileSaveAs);
      m_menuItem_FilePrint = new JMenuItem();
      m_menuItem_FilePrint.setText("Print...");
      m_menuItem_FilePrint.setToolTipText("Print the space");
      m_menuItem_FilePrint.setMnemonic('P');
         m_menu_File.add(m_menuItem_FilePrint);
      m_menu_File.add( new JSeparator());
      m_menuItem_FileLoadScript = new JMenuItem();
      m_menuItem_FileLoadScript.setText("Load Script");
      m_menuItem_FileLoadScript.setToolTipText("Loads a Beanshell Script");
      m_menuItem_FileLoadScript.setMnemonic('L');
         m_menu_File.add(m_menuItem_FileLoadScript);
         m_menu_File.add( new JSeparator());
         m_menuItem_FileNewWindow = new JMenuItem();
         m_menuItem_FileNewWindow.setText( "New Window");
         m_menuItem_FileNewWindow.setToolTipText( "Create a new Interaction Window");
         m_menuItem_FileNewWindow.setMnemonic( 'W');
            m_menu_File.add( m_menuItem_FileNewWindow);
         // Two separators in a row are added here on purpose, because addMRUFile inserts
         // recent-file items between them. After this method the File menu has 13 components: Exit
         // is at index 12, the lower separator at 11 and the upper one at 10.
         m_menu_File.add( new JSeparator());

      m_menu_File.add( new JSeparator());
      m_menuItem_FileExit = new JMenuItem();
      m_menuItem_FileExit.setText("Exit");
      m_menuItem_FileExit.setToolTipText("Exits program - prompts for save if needed");
      m_menuItem_FileExit.setMnemonic('x');
         m_menu_File.add(m_menuItem_FileExit);

         // The File listener is also handed to every recent-file item that addMRUFile creates, so
         // those entries report to the same chained handler as New, Open and the rest.
         m_menu_FileListener =
          new ChainableActionListener(
               new DefaultMenuFileListener( interactionPane));
      m_menuItem_FileNew.addActionListener( m_menu_FileListener);
      m_menuItem_FileLoad.addActionListener( m_menu_FileListener);
      m_menuItem_FileSave.addActionListener( m_menu_FileListener);
      m_menuItem_FileSaveAs.addActionListener( m_menu_FileListener);
      m_menuItem_FilePrint.addActionListener( m_menu_FileListener);
      m_menuItem_FileLoadScript.addActionListener( m_menu_FileListener);
      m_menuItem_FileNewWindow.addActionListener( m_menu_FileListener);
      m_menuItem_FileExit.addActionListener( m_menu_FileListener);

      // Edit
      m_menu_Edit = new JMenu();
      m_menu_Edit.setText("Edit");
      m_menu_Edit.setToolTipText("Edit Objects in the space");
      m_menu_Edit.setMnemonic('E');
         add(m_menu_Edit);
      m_menuItem_EditCut = new JMenuItem();
      m_menuItem_EditCut.setText("Cut");
      m_menuItem_EditCut.setToolTipText("Cut an object from the space");
      m_menuItem_EditCut.setMnemonic('t');
        // The one KeyStroke variable is reassigned for Cut, Copy and Paste, which get Ctrl+X,
        // Ctrl+C and Ctrl+V. Only these three Edit items have accelerators.
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK);
      m_menuItem_EditCut.setAccelerator(ks);
      // Cut, Copy and Deep Copy start disabled, because nothing is selected yet;
      // indicateSelectionsExist switches them on and off later.
      m_menuItem_EditCut.setEnabled(false);
         m_menu_Edit.add(m_menuItem_EditCut);
      m_menuItem_EditCopy = new JMenuItem();
      m_menuItem_EditCopy.setText("Copy");
      m_menuItem_EditCopy.setToolTipText("Copy an object (reference) in the space");
      m_menuItem_EditCopy.setMnemonic('C');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
      m_menuItem_EditCopy.setAccelerator(ks);
      m_menuItem_EditCopy.setEnabled(false);
         m_menu_Edit.add(m_menuItem_EditCopy);
      m_menuItem_EditPaste = new JMenuItem();
      m_menuItem_EditPaste.setText("Paste");
      m_menuItem_EditPaste.setToolTipText("Paste an object to the space");
      m_menuItem_EditPaste.setMnemonic('P');
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK);
      m_menuItem_EditPaste.setAccelerator(ks);
      // Paste starts enabled only if the static cut buffer of InteractionPane already holds
      // something, such as a cut made in another window. After that, indicateEnablePaste controls
      // it.
      m_menuItem_EditPaste.setEnabled(InteractionPane.getCutBuffer() !=
null);
         m_menu_Edit.add(m_menuItem_EditPaste);

      m_menu_Edit.add( new JSeparator());
         m_menuItem_EditDeepCopy = new JMenuItem();
         m_menuItem_EditDeepCopy.setText( "Deep Copy");
         m_menuItem_EditDeepCopy.setToolTipText( "Deep Copy an object in the space");
         m_menuItem_EditDeepCopy.setMnemonic( 'D');
         m_menuItem_EditDeepCopy.setEnabled( false);
            m_menu_Edit.add( m_menuItem_EditDeepCopy);
      m_menu_Edit.add( new JSeparator());
         m_menuItem_EditCopyRectangle = new JMenuItem();
         m_menuItem_EditCopyRectangle.setText( "CopyRectangle");
         m_menuItem_EditCopyRectangle.setToolTipText("Copy items within a rectangular Rectangle");
         m_menuItem_EditCopyRectangle.setMnemonic( 'R');
         // The rectangle and path cut/copy items are always enabled, and indicateSelectionsExist
         // never touches them.
         m_menuItem_EditCopyRectangle.setEnabled(true);
            m_menu_Edit.add( m_menuItem_EditCopyRectangle);
         m_menuItem_EditCutRectangle = new JMenuItem();
         m_menuItem_EditCutRectangle.setText( "CutRectangle");
         m_menuItem_EditCutRectangle.setToolTipText("Cut items within a rectangular Rectangle");
         m_menuItem_EditCutRectangle.setMnemonic( 'g');
         m_menuItem_EditCutRectangle.setEnabled(true);
            m_menu_Edit.add( m_menuItem_EditCutRectangle);
         m_menuItem_EditCopyPath = new JMenuItem();
         m_menuItem_EditCopyPath.setText( "CopyPath");
         m_menuItem_EditCopyPath.setToolTipText("Copy items within a closed path");
         m_menuItem_EditCopyPath.setMnemonic( 'y');
         m_menuItem_EditCopyPath.setEnabled(true);
            m_menu_Edit.add( m_menuItem_EditCopyPath);
         m_menuItem_EditCutPath = new JMenuItem();
         m_menuItem_EditCutPath.setText( "CutPath");
         m_menuItem_EditCutPath.setToolTipText("Cut items within a closed path");
         m_menuItem_EditCutPath.setMnemonic( 'u');
         m_menuItem_EditCutPath.setEnabled( true);
            m_menu_Edit.add( m_menuItem_EditCutPath);
      m_menu_Edit.add( new JSeparator());
         m_menuItem_EditFigures = new JMenuItem();
         m_menuItem_EditFigures.setText( "Figures");
         m_menuItem_EditFigures.setToolTipText("Replace with result of getFigures()");
         m_menuItem_EditFigures.setMnemonic( 'F');
         // Figures and FigureMask start out tied to the cut buffer, like Paste, but after startup
         // indicateSelectionsExist enables them according to whether a selection exists.
         m_menuItem_EditFigures.setEnabled( InteractionPane.getCutBuffer() != null);
            m_menu_Edit.add( m_menuItem_EditFigures);
         m_menuItem_EditFigureMask = new JMenuItem();
         m_menuItem_EditFigureMask.setText( "FigureMask");
         m_menuItem_EditFigureMask.setToolTipText("Replace with result of Masking with Figures");
         m_menuItem_EditFigureMask.setMnemonic( 'M');
         m_menuItem_EditFigureMask.setEnabled( InteractionPane.getCutBuffer() != null);
            m_menu_Edit.add( m_menuItem_EditFigureMask);
      m_menu_Edit.add( new JSeparator());
         m_menuItem_EditDisplaySize = new JMenuItem();
         m_menuItem_EditDisplaySize.setText( "Display Size");
         m_menuItem_EditDisplaySize.setToolTipText("Change size of the space");
         m_menuItem_EditDisplaySize.setMnemonic( 'S');
            m_menu_Edit.add( m_menuItem_EditDisplaySize);
         m_menuItem_EditClassColor = new JMenuItem();
         m_menuItem_EditClassColor.setText( "Class Color");
         m_menuItem_EditClassColor.setToolTipText("Set Color to be used for a class");
         m_menuItem_EditClassColor.setMnemonic( 'l');
            m_menu_Edit.add( m_menuItem_EditClassColor);

      // One listener instance serves all twelve Edit items, which includes the disabled ones, so
      // it is already wired up when they get enabled.
      m_menu_EditListener =
       new ChainableActionListener(
            new DefaultMenuEditListener( interactionPane));
      m_menuItem_EditCut.addActionListener( m_menu_EditListener);
      m_menuItem_EditCopy.addActionListener( m_menu_EditListener);
      m_menuItem_EditPaste.addActionListener( m_menu_EditListener);
      m_menuItem_EditDeepCopy.addActionListener( m_menu_EditListener);
      m_menuItem_EditCopyRectangle.addActionListener( m_menu_EditListener);
      m_menuItem_EditCutRectangle.addActionListener( m_menu_EditListener);
      m_menuItem_EditCopyPath.addActionListener( m_menu_EditListener);
      m_menuItem_EditCutPath.addActionListener( m_menu_EditListener);
      m_menuItem_EditFigures.addActionListener( m_menu_EditListener);
      m_menuItem_EditFigureMask.addActionListener( m_menu_EditListener);
      m_menuItem_EditDisplaySize.addActionListener( m_menu_EditListener);
      m_menuItem_EditClassColor.addActionListener( m_menu_EditListener);

      // Create
      m_menu_Create = new JMenu();
      m_menu_Create.setText("Create");
      m_menu_Create.setToolTipText("Create Objects");
      m_menu_Create.setMnemonic('C');
         add(m_menu_Create);
      m_menuItem_CreateCurveArray = new JMenuItem();
      m_menuItem_CreateCurveArray.setText("CurveArray");
      m_menuItem_CreateCurveArray.setToolTipText("Draw a CurveArray via mouse drag");
      m_menuItem_CreateCurveArray.setMnemonic('C');
         m_menu_Create.add(m_menuItem_CreateCurveArray);
      m_menuItem_CreatePathDrag = new JMenuItem();
      m_menuItem_CreatePathDrag.setText("Path (Drag)");
      m_menuItem_CreatePathDrag.setToolTipText("Draw a Path via mouse drag");
      m_menuItem_CreatePathDrag.setMnemonic('t');
         m_menu_Create.add(m_menuItem_CreatePathDrag);
      m_menuItem_CreatePathClick = new JMenuItem();
      m_menuItem_CreatePathClick.setText("Path (Click)");
      m_menuItem_CreatePathClick.setToolTipText("Draw a Path via (left) mouse clicks, (right click ends)");
      m_menuItem_CreatePathClick.setMnemonic('k');
         m_menu_Create.add(m_menuItem_CreatePathClick);
      m_menuItem_CreatePoint = new JMenuItem();
      m_menuItem_CreatePoint.setText("Point");
      m_menuItem_CreatePoint.setToolTipText("Draw a point via mouse click");
      m_menuItem_CreatePoint.setMnemonic('P');
         m_menu_Create.add(m_menuItem_CreatePoint);
      m_menuItem_CreateBasicToken = new JMenuItem();
      m_menuItem_CreateBasicToken.setText("BasicToken");
      m_menuItem_CreateBasicToken.setToolTipText("Make BasicToken at mouse click");
      m_menuItem_CreateBasicToken.setMnemonic('B');
         m_menu_Create.add(m_menuItem_CreateBasicToken);
         m_menuItem_CreateCurvilinearObject = new JMenuItem();
         m_menuItem_CreateCurvilinearObject.setText("CurvilinearObject");
         m_menuItem_CreateCurvilinearObject.setToolTipText("Make CurvilinearObject via mouse drag");
         m_menuItem_CreateCurvilinearObject.setMnemonic('L');
            m_menu_Create.add(m_menuItem_CreateCurvilinearObject);
         m_menu_Create.add( new JSeparator());
         m_menuItem_CreateBinaryBitmapFromScan = new JMenuItem();
         m_menuItem_CreateBinaryBitmapFromScan.setText("Binary Bitmap from Scan");
         m_menuItem_CreateBinaryBitmapFromScan.setToolTipText("Make Binary Bitmap from the Scanner");
         m_menuItem_CreateBinaryBitmapFromScan.setMnemonic('S');
            m_menu_Create.add(m_menuItem_CreateBinaryBitmapFromScan);

      m_menu_CreateListener =
       new ChainableActionListener(
         new DefaultMenuCreateListener( interactionPane));
      m_menuItem_CreateCurveArray.addActionListener( m_menu_CreateListener);
      m_menuItem_CreatePoint.addActionListener( m_menu_CreateListener);
      m_menuItem_CreatePathDrag.addActionListener( m_menu_CreateListener);
      m_menuItem_CreatePathClick.addActionListener( m_menu_CreateListener);
      m_menuItem_CreateBasicToken.addActionListener( m_menu_CreateListener);
      m_menuItem_CreateCurvilinearObject.addActionListener( m_menu_CreateListener);
      m_menuItem_CreateBinaryBitmapFromScan.addActionListener(
         m_menu_CreateListener);

      // Modify
      m_menu_Modify = new JMenu();
      m_menu_Modify.setText("Modify");
      m_menu_Modify.setToolTipText("Modify Objects");
      m_menu_Modify.setMnemonic('M');
         add(m_menu_Modify);
      // The ButtonGroup makes the six Modify radio items mutually exclusive, so choosing one
      // clears the previous choice.
      m_menuGroup_Modify = new ButtonGroup();
      m_menuItem_ModifyDisallow = new JRadioButtonMenuItem("Disallow");
         // Disallow is the only item selected at startup, so translate, rotate and scale are off
         // until the user picks another mode.
         m_menuItem_ModifyDisallow.setSelected(true);
         m_menuItem_ModifyDisallow.setToolTipText("Disallow translate rotate scale");
         m_menuItem_ModifyDisallow.setMnemonic('D');
         m_menuGroup_Modify.add(m_menuItem_ModifyDisallow);
      m_menu_Modify.add(m_menuItem_ModifyDisallow);
      m_menuItem_ModifyTranslate = new JRadioButtonMenuItem("Translate");
         m_menuItem_ModifyTranslate.setToolTipText("Translate objects");
         m_menuItem_ModifyTranslate.setMnemonic('T');
         m_menuGroup_Modify.add(m_menuItem_ModifyTranslate);
      m_menu_Modify.add(m_menuItem_ModifyTranslate);
      m_menuItem_ModifyRotate = new JRadioButtonMenuItem("Rotate");
         m_menuItem_ModifyRotate.setToolTipText("Rotate objects about nearest selection's pivot center");
         m_menuItem_ModifyRotate.setMnemonic('R');
         m_menuGroup_Modify.add(m_menuItem_ModifyRotate);
      m_menu_Modify.add(m_menuItem_ModifyRotate);
      m_menuItem_ModifyScale = new JRadioButtonMenuItem("Scale");
         m_menuItem_ModifyScale.setToolTipText("Scale objects about nearest selection's pivot center");
         m_menuItem_ModifyScale.setMnemonic('S');
         m_menuGroup_Modify.add(m_menuItem_ModifyScale);
      m_menu_Modify.add(m_menuItem_ModifyScale);
      m_menuItem_ModifyFunction = new JRadioButtonMenuItem("Function");
         m_menuItem_ModifyFunction.setToolTipText("Apply Mouse UnaryFunction to selections");
         m_menuItem_ModifyFunction.setMnemonic('F');
         m_menuGroup_Modify.add(m_menuItem_ModifyFunction);
      m_menu_Modify.add(m_menuItem_ModifyFunction);
      m_menuItem_ModifyMouseMode = new JRadioButtonMenuItem("MouseMode");
         m_menuItem_ModifyMouseMode.setToolTipText("Translate (left button), Rotate (right button), Scale (shift right button), Function (alt right button)");
         m_menuItem_ModifyMouseMode.setMnemonic('M');
         m_menuGroup_Modify.add(m_menuItem_ModifyMouseMode);
      m_menu_Modify.add(m_menuItem_ModifyMouseMode);

      m_menu_ModifyListener =
       new ChainableActionListener(
         new DefaultMenuModifyListener( interactionPane));
      // Every radio item reports to the same Modify listener, including Disallow. Reselecting
      // Disallow therefore still fires an action event.
      m_menuItem_ModifyDisallow.addActionListener( m_menu_ModifyListener);
      m_menuItem_ModifyTranslate.addActionListener( m_menu_ModifyListener);
      m_menuItem_ModifyRotate.addActionListener( m_menu_ModifyListener);
      m_menuItem_ModifyScale.addActionListener( m_menu_ModifyListener);
      m_menuItem_ModifyFunction.addActionListener( m_menu_ModifyListener);
      m_menuItem_ModifyMouseMode.addActionListener( m_menu_ModifyListener);


      // Options
      m_menu_Options = new JMenu();
      m_menu_Options.setText("Options");
      m_menu_Options.setToolTipText("Options");
      m_menu_Options.setMnemonic('O');
         add(m_menu_Options);
      // The check box items are kept in fields of type JMenuItem. setSelected still works on them
      // because it is inherited from AbstractButton.
      m_menuItem_OptionsSysIO = new JCheckBoxMenuItem();
      m_menuItem_OptionsSysIO.setText("SysIO to shell");
      m_menuItem_OptionsSysIO.setToolTipText(
         "Send System.in out and err to the beanshell window");
      m_menuItem_OptionsSysIO.setMnemonic('I');
         m_menu_Options.add(m_menuItem_OptionsSysIO);
      m_menuItem_OptionsToStringVars = new JCheckBoxMenuItem();
      m_menuItem_OptionsToStringVars.setText("toStringVars");
      m_menuItem_OptionsToStringVars.setToolTipText(
         "Assign shell vars with toString() Name to Object");
      m_menuItem_OptionsToStringVars.setMnemonic('S');
         m_menu_Options.add(m_menuItem_OptionsToStringVars);
      m_menuItem_OptionsSaveShellVars = new JCheckBoxMenuItem();
      m_menuItem_OptionsSaveShellVars.setText("SaveVars");
      m_menuItem_OptionsSaveShellVars.setToolTipText("Save shell vars");
      m_menuItem_OptionsSaveShellVars.setMnemonic('v');
         m_menu_Options.add(m_menuItem_OptionsSaveShellVars);
         m_menuItem_OptionsViewToDisp = new JCheckBoxMenuItem();
         m_menuItem_OptionsViewToDisp.setText("view() persistent");
         m_menuItem_OptionsViewToDisp.setToolTipText(
            "object.view() adds object to display list");
         m_menuItem_OptionsViewToDisp.setMnemonic('o');
         // View persistence is switched on in the pane here, during menu setup, while this check
         // box's mark is left unset; indicateViewPersist is the method that sets the mark.
         interactionPane.viewPersist( true);
         m_menu_Options.add( m_menuItem_OptionsViewToDisp);
      m_menuItem_OptionsInspectSelections = new JCheckBoxMenuItem();
      m_menuItem_OptionsInspectSelections.setText("Inspect selections");
      m_menuItem_OptionsInspectSelections.setToolTipText("Selected items are shown in the inspector");
      m_menuItem_OptionsInspectSelections.setMnemonic('p');
      // Selection inspection is likewise turned on directly in the display panel. The check box
      // mark is set separately through indicateInspectingSelections.
      interactionPane.getDisplayPanel().setInspectingSelections( true);
      m_menu_Options.add( m_menuItem_OptionsInspectSelections);

      m_menu_OptionsListener =
       new ChainableActionListener(
             new DefaultMenuOptionsListener( interactionPane));
      m_menuItem_OptionsSysIO.addActionListener( m_menu_OptionsListener);
      m_menuItem_OptionsToStringVars.addActionListener(
         m_menu_OptionsListener);
      m_menuItem_OptionsSaveShellVars.addActionListener(
         m_menu_OptionsListener);
      m_menuItem_OptionsViewToDisp.addActionListener(
         m_menu_OptionsListener);
      m_menuItem_OptionsInspectSelections.addActionListener(
         m_menu_OptionsListener);

      // Execution
      m_menu_Execution = new JMenu();
      m_menu_Execution.setText("Execution");
      m_menu_Execution.setToolTipText("Execution Control");
      m_menu_Execution.setMnemonic('x');
         add( m_menu_Execution);
      // The three Beanshell control items act on the shell thread through the Execution listener.
      // The menu itself keeps no state about whether the shell is suspended, and it never enables
      // or disables these items.
      m_menuItem_ExecutionShellInterrupt = new JMenuItem();
      m_menuItem_ExecutionShellInterrupt.setText("Interrupt Beanshell");
      m_menuItem_ExecutionShellInterrupt.setToolTipText(
         "Sends an interrupt to the Beanshell thread");
      m_menuItem_ExecutionShellInterrupt.setMnemonic('I');
         m_menu_Execution.add(m_menuItem_ExecutionShellInterrupt);
      m_menuItem_ExecutionShellSuspend = new JMenuItem();
      m_menuItem_ExecutionShellSuspend.setText("Suspend Beanshell");
      m_menuItem_ExecutionShellSuspend.setToolTipText(
         "Suspends the Beanshell thread");
      m_menuItem_ExecutionShellSuspend.setMnemonic('S');
         m_menu_Execution.add(m_menuItem_ExecutionShellSuspend);
      m_menuItem_ExecutionShellResume = new JMenuItem();
      m_menuItem_ExecutionShellResume.setText("Resume Beanshell");
      m_menuItem_ExecutionShellResume.setToolTipText(
         "Resumes the Beanshell thread");
      m_menuItem_ExecutionShellResume.setMnemonic('R');
         m_menu_Execution.add(m_menuItem_ExecutionShellResume);

      m_menu_ExecutionListener =
       new ChainableActionListener(
         new DefaultMenuExecutionListener( interactionPane));
      m_menuItem_ExecutionShellInterrupt.addActionListener(
         m_menu_ExecutionListener);
      m_menuItem_ExecutionShellSuspend.addActionListener(
         m_menu_ExecutionListener);
      m_menuItem_ExecutionShellResume.addActionListener(
         m_menu_ExecutionListener);

      // Help
      m_menu_Help = new JMenu();
      m_menu_Help.setText("Help");
      m_menu_Help.setToolTipText("Help and About");
      m_menu_Help.setMnemonic('H');
         add(m_menu_Help);
         m_menuItem_HelpShellVars = new JMenuItem();
         m_menuItem_HelpShellVars.setText("Beanshell");
         m_menuItem_HelpShellVars.setToolTipText(
            "Beanshell variable and startup info");
         m_menuItem_HelpShellVars.setMnemonic('B');
            m_menu_Help.add(m_menuItem_HelpShellVars);
      m_menuItem_HelpMemory = new JMenuItem();
      m_menuItem_HelpMemory.setText("Memory");
      m_menuItem_HelpMemory.setToolTipText("About memory usage");
      m_menuItem_HelpMemory.setMnemonic('M');
         m_menu_Help.add(m_menuItem_HelpMemory);
      m_menuItem_HelpAbout = new JMenuItem();
      m_menuItem_HelpAbout.setText("About");
      m_menuItem_HelpAbout.setToolTipText("About this program");
      m_menuItem_HelpAbout.setMnemonic('A');
         m_menu_Help.add(m_menuItem_HelpAbout);

      // Help is the last menu built, so it sits rightmost on the bar. Its three items share one
      // listener, like every other menu.
      m_menu_HelpListener =
       new ChainableActionListener(
          new DefaultMenuHelpListener( interactionPane));
      m_menuItem_HelpShellVars.addActionListener( m_menu_HelpListener);
      m_menuItem_HelpMemory.addActionListener( m_menu_HelpListener);
      m_menuItem_HelpAbout.addActionListener( m_menu_HelpListener);
   }

   /**
    * Sets only the Paste item. Figures and FigureMask, which also start out tied to the cut
    * buffer, are left alone here.
    */
   public void indicateEnablePaste( boolean b_enable){
         m_menuItem_EditPaste.setEnabled( b_enable);
   }//indicateEnablePaste

   /**
    * Toggles the five Edit items that act on the current selection. The rectangle and path items,
    * Paste, Display Size and Class Color keep their own state.
    */
   public void indicateSelectionsExist( boolean b_exist){
      m_menuItem_EditCut.setEnabled( b_exist);
      m_menuItem_EditCopy.setEnabled( b_exist);
      m_menuItem_EditDeepCopy.setEnabled( b_exist);
      m_menuItem_EditFigures.setEnabled( b_exist);
      m_menuItem_EditFigureMask.setEnabled( b_exist);
   }//indicateSelectionsExist

   /**
    * Updates the recent-file list and then rebuilds that block of the File menu from the list,
    * removing every old entry and inserting fresh items. The menu always ends up matching the
    * list, newest entry on top.
    */
   public void addMRUFile( String str_filename){

      // A name that is already present is moved rather than duplicated. For example, adding b to
      // [a, b, c] gives [b, a, c].
      if( m_sl_MRUFiles.contains( str_filename)){
         m_sl_MRUFiles.remove( str_filename);
      }
      // The trim happens only when the list is exactly at the cap. If the name was just removed as
      // a duplicate, the size has dropped below 20 and nothing is popped, so the list never grows
      // past 20.
      if( m_sl_MRUFiles.size() == sm_i_MAX_MRU_FILES){
         m_sl_MRUFiles.popBack();
      }
      // Newest first: the head of the list becomes the top recent-file item in the menu.
      m_sl_MRUFiles.pushFront( str_filename);

      int i_count = m_menu_File.getItemCount();

      // remove the old MRU entries, walking back from just above Exit until a separator is hit
      i_count = m_menu_File.getItemCount()-3;
      // Trace with n recent files: the menu has 13+n components and the walk starts at 10+n, which
      // is the last recent item just above the lower separator and Exit. JMenu.getItem returns
      // null for a JSeparator, so the loop removes the items at 10+n down to 11 and stops at the
      // upper separator at index 10. On the first call n is 0 and the loop stops at once.
      while( i_count > 0){
         JComponent item = m_menu_File.getItem( i_count);
         if( item == null || item == m_menu_File) break;
         m_menu_File.remove( (JMenuItem) item );
         i_count--;
      }
      // Steps from the separator where the walk stopped to the slot just below it, which is index
      // 11 after DefaultInit, so new items land between the two separators.
      i_count++;

      String str_MRUfilename;
      // The list is walked head first, and the insert index is bumped after each item, so the menu
      // order matches the list order.
      Enumeration enumerator = m_sl_MRUFiles.elements();
      while( enumerator.hasMoreElements()){
         str_MRUfilename = (String)enumerator.nextElement();
         JMenuItem jItem = new JMenuItem( str_MRUfilename);
         m_menu_File.insert( jItem, i_count++);
         jItem.setToolTipText( "Load "+str_MRUfilename);
         // Each new recent-file item is attached to the same chained File listener as the fixed
         // File items.
         jItem.addActionListener( m_menu_FileListener);
      }
   }//addMRUFile

   /**
    * Returns the live list itself, not a copy. Editing it directly does not change the menu until
    * the next addMRUFile call rebuilds the entries.
    */
   public SList getMRUFiles(){
      return m_sl_MRUFiles;
   }

   /**
    * Sets only the check mark. setSelected on a menu item fires no action event, so the Options
    * listener is not called and the pane setting is not changed here.
    */
   public void indicateViewPersist( boolean b_viewAdds){
      m_menuItem_OptionsViewToDisp.setSelected(b_viewAdds);
   }

   public void indicateToStringVars( boolean b_toString){
      m_menuItem_OptionsToStringVars.setSelected(b_toString);
   }

   public void indicateSaveShellVars( boolean b_saveVars){
      m_menuItem_OptionsSaveShellVars.setSelected(b_saveVars);
   }

   public void indicateSysIOtoConsole( boolean b_toConsole){
      m_menuItem_OptionsSysIO.setSelected(b_toConsole);
   }

   /**
    * Like the other indicate methods, this only reflects state that is held elsewhere, here the
    * display panel's inspecting flag, into the check box.
    */
   public void indicateInspectingSelections( boolean b_inspectingSelections) {
      m_menuItem_OptionsInspectSelections.setSelected(b_inspectingSelections);
   }

   /**
    * The seven getters return the ChainableActionListener instances built in DefaultInit, and they
    * return null before it runs. Each instance is the one registered on its menu's items, so code
    * that gets it reaches the handler that every item of that menu calls.
    */
   public ChainableActionListener getFileMenuListener(){
      return m_menu_FileListener;
   }

   public ChainableActionListener getEditMenuListener(){
      return m_menu_EditListener;
   }

   public ChainableActionListener getCreateMenuListener(){
      return m_menu_CreateListener;
   }

   public ChainableActionListener getModifyMenuListener(){
      return m_menu_ModifyListener;
   }

   public ChainableActionListener getOptionsMenuListener(){
      return m_menu_OptionsListener;
   }

   public ChainableActionListener getExecutionMenuListener(){
      return m_menu_ExecutionListener;
   }

   public ChainableActionListener getHelpMenuListener(){
      return m_menu_HelpListener;
   }

   /**
    * This cap bounds both the list and the number of recent-file items in the File menu;
    * addMRUFile trims the oldest entry once the list reaches it.
    */
   static public final int sm_i_MAX_MRU_FILES = 20;
   /**
    * Kept newest first by addMRUFile. It is created with the bar, so getMRUFiles never returns
    * null, even before any file has been added.
    */
   protected SList m_sl_MRUFiles = new SList();

   /**
    * Each field is set once in DefaultInit and then shared by every item of its menu, and for File
    * by every recent-file item as well.
    */
   private ChainableActionListener m_menu_FileListener;
   private ChainableActionListener m_menu_EditListener;
   private ChainableActionListener m_menu_CreateListener;
   private ChainableActionListener m_menu_ModifyListener;
   private ChainableActionListener m_menu_OptionsListener;
   private ChainableActionListener m_menu_ExecutionListener;
   private ChainableActionListener m_menu_HelpListener;

   /**
    * The File menu's component order matters to addMRUFile, which finds the recent-file block by
    * counting back from the end past Exit and its separator. Adding items after Exit, or changing
    * the separators around the block, moves that block.
    */
   private JMenu m_menu_File;
   private JMenuItem  m_menuItem_FileNew;
   private JMenuItem  m_menuItem_FileLoad;
   private JMenuItem  m_menuItem_FileSave;
   private JMenuItem  m_menuItem_FileSaveAs;
   private JMenuItem  m_menuItem_FilePrint;
   private JMenuItem  m_menuItem_FileLoadScript;
   private JMenuItem  m_menuItem_FileNewWindow;
   private JMenuItem  m_menuItem_FileExit;

   private JMenu m_menu_Edit;
   private JMenuItem  m_menuItem_EditCut;
   private JMenuItem  m_menuItem_EditCopy;
   private JMenuItem  m_menuItem_EditPaste;
   private JMenuItem  m_menuItem_EditDeepCopy;
   private JMenuItem m_menuItem_EditCopyRectangle;
   private JMenuItem m_menuItem_EditCutRectangle;
   private JMenuItem  m_menuItem_EditCopyPath;
   private JMenuItem m_menuItem_EditCutPath;
   private JMenuItem m_menuItem_EditFigures;
   private JMenuItem m_menuItem_EditFigureMask;
   private JMenuItem m_menuItem_EditDisplaySize;
   private JMenuItem m_menuItem_EditClassColor;

   private JMenu m_menu_Create;
   private JMenuItem m_menuItem_CreateCurveArray;
   private JMenuItem m_menuItem_CreatePathDrag;
   private JMenuItem m_menuItem_CreatePathClick;
   private JMenuItem m_menuItem_CreatePoint;
   private JMenuItem m_menuItem_CreateBasicToken;
   private JMenuItem m_menuItem_CreateCurvilinearObject;
   private JMenuItem m_menuItem_CreateBinaryBitmapFromScan;


   private JMenu m_menu_Modify;
   /**
    * Kept only to group the Modify radio items; nothing else in this class reads it after
    * DefaultInit.
    */
   private ButtonGroup m_menuGroup_Modify;
   private JRadioButtonMenuItem m_menuItem_ModifyDisallow;
   private JRadioButtonMenuItem m_menuItem_ModifyTranslate;
   private JRadioButtonMenuItem m_menuItem_ModifyRotate;
   private JRadioButtonMenuItem m_menuItem_ModifyScale;
   private JRadioButtonMenuItem m_menuItem_ModifyFunction;
   private JRadioButtonMenuItem m_menuItem_ModifyMouseMode;

   private JMenu m_menu_Options;
   private JMenuItem m_menuItem_OptionsSysIO;
   private JMenuItem m_menuItem_OptionsToStringVars;
   private JMenuItem m_menuItem_OptionsSaveShellVars;
   private JMenuItem m_menuItem_OptionsViewToDisp;
   private JMenuItem m_menuItem_OptionsInspectSelections;

   private JMenu m_menu_Execution;
   private JMenuItem m_menuItem_ExecutionShellInterrupt;
   private JMenuItem m_menuItem_ExecutionShellSuspend;
   private JMenuItem m_menuItem_ExecutionShellResume;

   private JMenu m_menu_Help;
   private JMenuItem m_menuItem_HelpAbout;
   private JMenuItem m_menuItem_HelpShellVars;
   private JMenuItem m_menuItem_HelpMemory;

}
