/*
 * Dispatches Edit menu commands to the controller by comparing the event's action command against
 * fixed labels; each matched branch returns, and unmatched text is only logged. Most branches
 * first call ensureProcessingOfInkScribePathsIsComplete so pending ink strokes are finished before
 * selection, clipboard, undo or image operations act on the objects. Selection-based commands read
 * the controller's current selection list, and several branches clear it and refresh its view
 * objects afterwards. The sharpen/blur amount branch maps the clicked menu label to a numeric
 * amount through the parallel arrays at the end of the class.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

/**
 * Stateless apart from the controller reference, so one instance can serve every Edit menu item
 * and the anchor button.
 */
public class ss05_MenuEditListener implements ActionListener {

	/**
	 * Every action is delegated through this controller, which is set once by the constructor.
	 */
	public ss05_Controller m_controller;

	public ss05_MenuEditListener(ss05_Controller  p_controller){
		m_controller = p_controller;
	}

	public void actionPerformed(ActionEvent ev) {
		String str_cmd = ev.getActionCommand();
		// Group and individual rotate/scale share one controller entry point; the flag is true for
		// the whole group and false for per-object transforms.
		if(str_cmd.equals("Rotate/Scale Group")) {
			DebugOutput.println("Rotate/Scale Group Edit menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.initiateRotateScaleSelection(true);
			return;
		}
		
		if(str_cmd.equals("Rotate/Scale Individual")) {
			DebugOutput.println("Rotate/Scale Individual Edit menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.initiateRotateScaleSelection(false);
			return;
		}

		if(str_cmd.equals("Undo")) {
			DebugOutput.println("Undo menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			// The original event is handed on unchanged, so the undo edit manager receives the
			// same "Undo" action command.
			m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
			return;
		}

		if(str_cmd.equals("Redo")) {
			DebugOutput.println("Redo menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
                        // Unlike Undo, Redo first replaces the selection with an empty DList and
                        // refreshes the selection views before the edit manager acts on the event.
                        m_controller.setSelectedObjects(new DList());
                        m_controller.refreshSelectedObjectsViewObjects();
			m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
			return;
		}

		if(str_cmd.equals("Cut")) {
			DebugOutput.println("Cut menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			// Cut, Copy, Duplicate and Merge all act on whatever getSelectedObjects returns at the
			// moment of the click.
			m_controller.cutItems(m_controller.getSelectedObjects());
			return;
		}

		if(str_cmd.equals("Copy")) {
			DebugOutput.println("Copy menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.copyItems(m_controller.getSelectedObjects());
			return;
		}

		if(str_cmd.equals("Paste")) {
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			DebugOutput.println("Paste menu");
			m_controller.paste();
                        // After pasting, the controller's mouse state is reset to the
                        // post-operation mouse-up state.
                        m_controller.setMouseUpStateAfterOperation();
			return;
		}

		if(str_cmd.equals("Duplicate")) {
			DebugOutput.println("Duplicate menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.duplicateItems(m_controller.getSelectedObjects());
			return;
		}

		if(str_cmd.equals("Merge")) {
			DebugOutput.println("Merge menu");
                        m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.mergeItems(m_controller.getSelectedObjects());
			return;
		}

		if(str_cmd.equals("Select All")) {
			m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.selectAll();
			return;
		}

		// The anchor button is matched by event source identity rather than by its command text,
		// so it reaches this branch whatever command string it carries.
		if( (str_cmd.equals("Select Anchored Image Objects")) ||
                    (ev.getSource() == m_controller.m_customizer.m_anchor_button) ) {
			m_controller.ensureProcessingOfInkScribePathsIsComplete();
                    m_controller.selectAnchoredObjects();
			return;
		}

                if(str_cmd.equals("Restore Unprocessed Image")) {
                    m_controller.ensureProcessingOfInkScribePathsIsComplete();
                    // The first argument selects the mode: 0 restores the unprocessed image, while
                    // both Apply and Reapply pass 1; all three pass true as the second argument.
                    m_controller.applyFGBGImageProcessing(0,true);
                    return;
                }

		if(str_cmd.equals("Apply FG/BG Image Processing")) {
			m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.applyFGBGImageProcessing(1,true);
			return;
		}

		if(str_cmd.equals("Reapply FG/BG Image Processing")) {
			m_controller.ensureProcessingOfInkScribePathsIsComplete();
			m_controller.applyFGBGImageProcessing(1,true);
			return;
		}

                // The clicked check box item's text is the sensitivity itself, e.g. text "5" gives
                // 5; the item is unchecked at once so it acts as a one-shot choice, and
                // non-numeric text is logged and leaves the setting unchanged.
                if(str_cmd.equals("setBackgroundSensitivity")) {
                    JCheckBoxMenuItem menu_item = (JCheckBoxMenuItem) ev.getSource();
                    DebugOutput.println("setting sensitivity to something!!!");
                    String str_sensitivity = menu_item.getText();
                    menu_item.setSelected(false);
                    Integer anInt = null;
                    int sensitivity;
                    try {
                        anInt = new Integer(str_sensitivity);
                        sensitivity = anInt.intValue();
                    } catch (NumberFormatException e) {
                        DebugOutput.println("Invalid sensitivity " + str_sensitivity);
                        return;
                    }
                    m_controller.setBackgroundSensitivity(sensitivity);
                    return;

                }

                if(str_cmd.equals("enhanceTextGraphicsContrast")) {
                    // The check box state is read after Swing has toggled it, so the new state is
                    // passed straight to the controller.
                    boolean b_checked = ((JCheckBoxMenuItem) ev.getSource()).isSelected();
                    m_controller.setEnhanceTextGraphicsContrast(b_checked);
                    return;
                }

                if(str_cmd.equals("Keystone Unwarp")) {
                    m_controller.ensureProcessingOfInkScribePathsIsComplete();
                    m_controller.initiateKeystoneUnwarp();
                    return;
                }

                if(str_cmd.equals("sharpenBlurImage")) {
                    m_controller.ensureProcessingOfInkScribePathsIsComplete();
                    m_controller.sharpenBlurImage();
                    return;
                }

                // The item's label is looked up in sb_amount_string_array and the value at the
                // same index is taken, e.g. "-2" sits at index 3 and yields -2.0f, "Max Sharpen"
                // at index 10 yields 5.0f; -1010101 is the no-match marker.
                if(str_cmd.equals("sharpenBlurAmount")) {
                    JCheckBoxMenuItem menu_item = (JCheckBoxMenuItem) ev.getSource();
                    DebugOutput.println("sharpening/blurring");
                    String str_sb_amount = menu_item.getText();
                    String new_sb_amount_text = "3";
                    float new_sb_amount = -1010101;
                    menu_item.setSelected(false);
                    // The loop stops at the first matching label; each mismatch resets the marker,
                    // so the marker remains only if no label matches.
                    for (int i = 0; i < n_sharpen_blur_values; i++) {
                        if (str_sb_amount.equals(sb_amount_string_array[i])) {
                            new_sb_amount = sb_amount_value_array[i];
                            new_sb_amount_text=str_sb_amount;
                            break;
                        } else {
                            new_sb_amount = -1010101;
                        }
                    }
                    if (new_sb_amount == -1010101) {
                        DebugOutput.println("Invalid sharpen/blur amount " + str_sb_amount);
                        return;
                    }
                    DebugOutput.println("setting sharpen/blur amount to " + new_sb_amount);
                    // The submenu title shows the chosen label, e.g. "Max Blur" becomes "
                    // -Sharpen/Blur amount:    Max Blur".
                    new_sb_amount_text=new String( "  -Sharpen/Blur amount:    " + new_sb_amount_text);
                    m_controller.getCustomizer().m_sharpen_blur_amount_submenu.setText(new_sb_amount_text);
                    // The amount is stored before the dialog is shown, so it stays set even if the
                    // user declines to apply it now.
                    m_controller.setSharpenBlurAmount(new_sb_amount);
                    int i_apply = JOptionPane.showOptionDialog(m_controller.getInteractionPane(),
                                                               "Apply sharpen/blur operation?",
                                                               "Apply Opertion Option",
                                                               JOptionPane.YES_NO_OPTION,
                                                               JOptionPane.QUESTION_MESSAGE,
                                                               null,     //don't use a custom Icon
                                                               null,     //the titles of buttons
                                                               null);    //default button title
                    // Only YES applies the operation; NO or closing the dialog leaves the image as
                    // it is.
                    if (i_apply == JOptionPane.YES_OPTION) {
                        m_controller.sharpenBlurImage();
                    }
                    return;
                }

		if(str_cmd.equals("Connected Figures")) {
			// Thread priority is raised for the decomposition and restored in finally even if it
			// throws; the selection is then cleared and its views refreshed.
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				m_controller.breakSelectedBitmapObjectsIntoConnectedComponents();
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			m_controller.clearSelectedObjectsList();
			m_controller.refreshSelectedObjectsViewObjects();
			return;
		}   // Connected Figures
        
		if(str_cmd.equals("Structure Selected")) {
			// The wait cursor is shown before pending ink paths are finished and structuring runs,
			// and it is restored only after the selection is cleared and refreshed.
			m_controller.showWaitCursor();
			m_controller.ensureProcessingOfInkScribePathsIsComplete();

			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				m_controller.structureSelectedObjects();
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			m_controller.clearSelectedObjectsList();
			m_controller.refreshSelectedObjectsViewObjects();
                	m_controller.restoreCursorFromWaitCursor();
                        // Recorded split operations are cleared once structuring has finished.
                        m_controller.clearLatestSplitOperations();
			return;

		}

                // This branch only logs a message inside the raised-priority block, then performs
                // the same cleanup steps as Structure Selected.
                if(str_cmd.equals("Structure Experimental")) {
                    m_controller.showWaitCursor();
                    int i_currentPriority = Util.maxOutThisThreadPriority();
                    try {
                        DebugOutput.println("Structure Experimental is broken until ConnectedFigure2 classification and splitting can be repaired.");
                    } finally {
                        Util.setThisThreadPriority(i_currentPriority);
                    }
                    m_controller.ensureProcessingOfInkScribePathsIsComplete();
                    m_controller.clearSelectedObjectsList();
                    m_controller.refreshSelectedObjectsViewObjects();
                    m_controller.restoreCursorFromWaitCursor();
                    m_controller.clearLatestSplitOperations();
                    return;
                }



		// Unrecognized commands fall through to here and are logged, not thrown.
		DebugOutput.println(" Edit Menu command not recognized " + str_cmd);
	

		
	}


    /**
     * The loop bound for the label lookup; it must equal the length of both arrays below, which
     * pair label and value by index, from -5.0f (Max Blur) through 0.0f to 5.0f (Max Sharpen).
     */
    public static final int n_sharpen_blur_values=11;
    public static final String[] sb_amount_string_array=new String[]
    {"Max Blur","-4","-3","-2","-1","neither sharpen nor blur","1","2","3","4","Max Sharpen"};
    public static final float[] sb_amount_value_array={-5.0f,-4.0f,-3.0f,-2.0f,-1.0f,0.0f,1.0f,2.0f,3.0f,4.0f,5.0f};


}
