/*
 * Routes Edit-menu commands to the shared controller by comparing each event's action command
 * string against fixed labels. It returns after the first match, so at most one branch runs per
 * event. Most branches pass the controller's current selection to a controller operation, and a
 * few read the source menu item's text to choose a parameter. The sharpen/blur branch maps the
 * clicked label to a number through two parallel static arrays read at the same index, updates the
 * customizer's submenu label, stores the amount and offers to apply it at once. The structuring
 * branches raise thread priority, restore it in a finally block, then clear and refresh the
 * selection.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

/**
 * Dispatches only on command strings; every change of state happens in the controller or in the
 * menu item that fired the event.
 */
public class ss02_MenuEditListener implements ActionListener
{
    /**
     * Controller that every branch delegates to, set once in the constructor; it is public, so
     * other code can replace it.
     */
    public ss02_Controller m_controller;
    
    public ss02_MenuEditListener(ss02_Controller controller)
        {
            m_controller = controller;
        }
    
    public void  actionPerformed(ActionEvent ev)
        {
            // Commands are compared with equals, so a string that matches no label falls through
            // to the final debug message; a null command would throw NullPointerException here.
            String str_cmd = ev.getActionCommand();
            if (str_cmd.equals("Rotate/Scale Group"))
                {
                    DebugOutput.println("Rotate/Scale Group Edit menu");
                    // true selects group mode, and the next branch passes false for individual
                    // mode; both use the same controller entry point.
                    m_controller.initiateRotateScaleSelection(true);
                    return;
                }
            if (str_cmd.equals("Rotate/Scale Individual"))
                {
                    DebugOutput.println("Rotate/Scale Individual Edit menu");
                    m_controller.initiateRotateScaleSelection(false);
                    return;
                }
            if (str_cmd.equals("Undo"))
                {
                    DebugOutput.println("Undo menu");
                    // The original event is forwarded unchanged to the controller's edit manager,
                    // which handles it as its own action.
                    m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
                    return;
                }
            if (str_cmd.equals("Redo"))
                {
                    DebugOutput.println("Redo menu");
                    //
                    // Clear the selected list before redoing.
                    //
                    m_controller.setSelectedObjects(new DList());
                    // Refreshing after the selection is emptied makes the views match the
                    // now-empty selection before the edit manager redoes the edit.
                    m_controller.refreshSelectedObjectsViewObjects(); 
                    m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
                    return;
                }
            if (str_cmd.equals("Cut"))
                {
                    DebugOutput.println("Cut menu");
                    // Cut, Copy, Duplicate and Merge all act on whatever getSelectedObjects
                    // returns when the menu fires; an empty selection is passed through as it is.
                    m_controller.cutItems(m_controller.getSelectedObjects());
                    return;
                }
            if (str_cmd.equals("Copy"))
                {
                    DebugOutput.println("Copy menu");
                    m_controller.copyItems(m_controller.getSelectedObjects());
                    return;
                }
            if (str_cmd.equals("Paste"))
                {
                    DebugOutput.println("Paste menu");
                    m_controller.paste();
                    return;
                }
            if (str_cmd.equals("Duplicate"))
                {
                    DebugOutput.println("Duplicate menu");
                    m_controller.duplicateItems(m_controller.getSelectedObjects());
                    return;
                }
            if (str_cmd.equals("Merge"))
                {
                    DebugOutput.println("Merge menu");
                    m_controller.mergeItems(m_controller.getSelectedObjects());
                    return;
                }
            if (str_cmd.equals("Select All"))
                {
                    m_controller.selectAll();
                    return;
                }
            if (str_cmd.equals("Select Anchored Image Objects"))
                {
                    m_controller.selectAnchoredObjects();
                    return;
                }
            if (str_cmd.equals("Restore Unprocessed Image"))
                {
                    // Restore passes 0 as the first argument, while Apply and Reapply both pass 1,
                    // so those two commands currently behave identically.
                    m_controller.applyFGBGImageProcessing(0, true);
                    return;
                }
            if (str_cmd.equals("Apply FG/BG Color Image Processing"))
                {
                    m_controller.applyFGBGImageProcessing(1, true);
                    return;
                }
            if (str_cmd.equals("Reapply FG/BG Color Image Processing"))
                {
                    m_controller.applyFGBGImageProcessing(1, true);
                    return;
                }
            //
            // Handle background sensitivity.
            //
            if (str_cmd.equals("setBackgroundSensitivity"))
                {
                    // The cast assumes this command comes only from a JCheckBoxMenuItem, and any
                    // other source raises ClassCastException; the item's visible text is the
                    // sensitivity number itself.
                    JCheckBoxMenuItem menu_item = (JCheckBoxMenuItem )ev.getSource();
                    DebugOutput.println("setting sensitivity to something!!!");
                    String str_sensitivity = menu_item.getText();
                    // The item is unchecked at once, so these entries act as one-shot choices
                    // rather than lasting toggles.
                    menu_item.setSelected(false);
                    int    sensitivity     = 0;
                    try
                        {
                            Integer anInt = null;
                            // Example: the text "12" yields 12, while non-numeric text throws
                            // NumberFormatException and leaves the controller unchanged.
                            anInt = new Integer(str_sensitivity);
                            sensitivity = anInt.intValue();
                        }
                    catch (NumberFormatException e)
                        {
                            DebugOutput.println("Invalid sensitivity " + str_sensitivity);
                            return;
                        }
                    m_controller.setBackgroundSensitivity(sensitivity);
                    return;
                }
            //
            // Handle setting to enhance text/graphics regions.
            //
            if (str_cmd.equals("enhanceTextGraphicsContrast"))
                {
                    JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem )ev.getSource();
                    // Unlike the sensitivity items, this checkbox keeps its checked state, and
                    // that state is passed straight to the controller as the new setting.
                    boolean b_checked = menuItem.isSelected();
                    m_controller.setEnhanceTextGraphicsContrast(b_checked);

                    return;
                }
            //
            // Handle keystone unwarping.
            //
            if (str_cmd.equals("Keystone Unwarp"))
                {
                    m_controller.initiateKeystoneUnwarp();
                    return;
                }
            //
            // Handle the sharpening/blurring of the display image.
            //
            if (str_cmd.equals("sharpenBlurImage"))
                {
                    m_controller.sharpenBlurImage();
                    return;
                }
            if (str_cmd.equals("sharpenBlurAmount"))
                {
                    JCheckBoxMenuItem menu_item = (JCheckBoxMenuItem )ev.getSource();
                    DebugOutput.println("sharpening/blurring");
                    String str_sb_amount            = menu_item.getText();
                    // These defaults hold only until a label matches; the float is a sentinel that
                    // no entry of sb_amount_value_array equals, so it marks that no match was
                    // found.
                    String new_sb_amount_text       = "3"; // --> alter customizer label.
                    float  new_sb_amount            = -1.010101E06F;
                    
                    menu_item.setSelected(false);
                    //
                    // Compare the given menu item text with the list of
                    // our menu items to determine the value corresponding
                    // to that menu label.
                    //
                    for (int i=0; i<n_sharpen_blur_values; i++)
                        {
                            if (str_sb_amount.equals(sb_amount_string_array[i]))
                                {
                                    new_sb_amount      = sb_amount_value_array[i];
                                    new_sb_amount_text = str_sb_amount;
                                    break;
                                }
                            // Resetting the sentinel on each miss keeps new_sb_amount at the
                            // sentinel until a hit, and on a hit break skips this line.
                            new_sb_amount = -1.010101E06F;
                        }
                    //
                    // If invalid value, print error and exit.  Otherwise, continue.
                    //
                    if (new_sb_amount == -1.010101E06F)
                        {
                            // Reached only when the label matched no entry, so neither the submenu
                            // label nor the controller setting has changed yet.
                            DebugOutput.println("Invalid sharpen/blur amount " + str_sb_amount);
                            return;
                        }

                    DebugOutput.println("setting sharpen/blur amount to " + new_sb_amount);
                    //
                    // Alter the customizer menu label to indicate again the current
                    // sharpen/blur amount.
                    //
                    new_sb_amount_text = new String("  -Sharpen/Blur amount:    " + new_sb_amount_text);
                    // The submenu label is rebuilt from the matched label, for example "
                    // -Sharpen/Blur amount:    Max Blur", so the menu shows the current choice.
                    m_controller.getCustomizer().m_sharpen_blur_amount_submenu.setText(new_sb_amount_text);
                    //
                    // Set the new sharpen/blur amount.
                    //
                    m_controller.setSharpenBlurAmount(new_sb_amount);
                    //
                    // Provide option to apply blur/sharpen right away.
                    //
                    int i_apply = JOptionPane.showOptionDialog(m_controller.getInteractionPane(),
                                                               //message
                                                               "Apply sharpen/blur operation?",
                                                               // title
                                                               "Apply Opertion Option",
                                                               // option type
                                                               JOptionPane.YES_NO_OPTION,
                                                               // message type
                                                               JOptionPane.QUESTION_MESSAGE,
                                                               // icon
                                                               null,
                                                               // options
                                                               null,
                                                               // init option
                                                               null);
                    // With no custom options, the dialog returns 0 for Yes and 1 for No, and -1 if
                    // closed; only 0 applies the amount now, and otherwise the stored amount waits
                    // for a later sharpenBlurImage call.
                    if (i_apply == 0)
                        {

                            //
                            // Sharpen/blur the displayed image.
                            //
                            m_controller.sharpenBlurImage();
                        }
                    return;
                }
            //
            // Handle structuring.
            //
            if (str_cmd.equals("Connected Figures"))
                {
                    // maxOutThisThreadPriority returns the previous priority, which the finally
                    // block restores even if the component split throws; an exception still skips
                    // the clearing and refreshing that follow.
                    int i_currentPriority = Util.maxOutThisThreadPriority();
                    try
                        {
                            m_controller.breakSelectedBitmapObjectsIntoConnectedComponents();
                        }
                    finally
                        {
                            Util.setThisThreadPriority(i_currentPriority);
                        }
                    m_controller.clearSelectedObjectsList();
                    //
                    // The following just as necessary for selected image objects, which are left selected
                    // after the action is over.
                    //
                    m_controller.refreshSelectedObjectsViewObjects();        
                    return;
                }
            //
            // Split overlapping handwriting structuring.
            //
            if (str_cmd.equals("Structure Selected"))
                {
                    // The wait cursor is set before priority is raised and is restored only after
                    // the selection has been refreshed.
                    m_controller.showWaitCursor();
                    int i_currentPriority = Util.maxOutThisThreadPriority();
                    try
                        {
                            m_controller.structureSelectedObjects();
                        }
                    finally
                        {
                            Util.setThisThreadPriority(i_currentPriority);
                        }
                    // XXX Should be in Controller.structureSelectedObjects().
                    m_controller.clearSelectedObjectsList();
                    //
                    // The following just as necessary for selected image objects, which are left selected
                    // after the action is over.
                    //
                    m_controller.refreshSelectedObjectsViewObjects();
                    m_controller.restoreCursorFromWaitCursor();
                    // Split records are cleared last, after the cursor has been restored.
                    m_controller.clearLatestSplitOperations();
                    return;
                }
            if (str_cmd.equals("Structure Experimental"))
                {
                    // Follows the same sequence as Structure Selected, but the protected body only
                    // prints a debug message, so the visible effects are a cleared selection and
                    // cleared split records.
                    m_controller.showWaitCursor();
                    int i_currentPriority = Util.maxOutThisThreadPriority();
                    try
                        {
                            DebugOutput.println("Structure Experimental is broken until ConnectedFigure2 classification and splitting can be repaired.");
                        }
                    finally
                        {
                            Util.setThisThreadPriority(i_currentPriority);
                        }
                    m_controller.clearSelectedObjectsList();
                    //
                    // The following just as necessary for selected image objects, which are left selected
                    // after the action is over.
                    //
                    m_controller.refreshSelectedObjectsViewObjects();   
                    m_controller.restoreCursorFromWaitCursor();
                    m_controller.clearLatestSplitOperations();
                    return;
                }
            
            
            // Reached only when no label above matched; apart from this message, the event is
            // ignored.
            DebugOutput.println(" Edit Menu command not recognized " + str_cmd);
        }

    //
    // Menu lists for providing enumerated choice of sharpen/blur amounts.
    //
    public static final int n_sharpen_blur_values = 11;
    /**
     * Labels exactly as they appear on the sharpen/blur menu items. Each position matches
     * sb_amount_value_array, and both arrays must hold n_sharpen_blur_values (11) entries, so a
     * new choice means updating all three together.
     */
    public static final String[] sb_amount_string_array = {"Max Blur",
                                                           "-4",
                                                           "-3",
                                                           "-2",
                                                           "-1",
                                                           "neither sharpen nor blur",
                                                           "1",
                                                           "2",
                                                           "3",
                                                           "4",
                                                           "Max Sharpen"};

    /**
     * Amounts run from -5 (Max Blur) to 5 (Max Sharpen) in steps of 1, with 0 for neither.
     */
    public static final float[] sb_amount_value_array = {-5.0f,
                                                          -4.0f,
                                                          -3.0f,
                                                          -2.0f,
                                                          -1.0f,
                                                          0,
                                                          1.0f,
                                                          2.0f,
                                                          3.0f,
                                                          4.0f,
                                                          5.0f};
   



}
