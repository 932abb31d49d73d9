/*
 * Dispatches the ground-truth pixel labeler's menu commands to the controller and the interaction
 * pane. Before branching, each command resets the action mode, draws the current label's objects
 * fully opaque again and hides unassigned boxes. Command strings that match no known command are
 * treated as file names to load. Opening, loading, closing and exiting all go through
 * checkForDirty. A Yes answer there calls fileSave, and the action continues only if that save
 * cleared the dirty flag. The controller keeps a source stack for comparison: index 0 is the map
 * that can be edited and saved, and higher entries are maps added by Compare and shown with
 * editing disabled.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.IWAppletCustom;
import com.cymelia.parc.pda.gui.IWFileChooser;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.PageSetupParams;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IGTMapper;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IPixelLabelMap;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.PixelLabelIndexedColorMap;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Handles Events from Menu
 * 
 * 
 */
public class GTL_MenuFileListener implements ActionListener {

	/**
	 * Caches the controller's interaction pane once. Scan, Print, Page Setup and the applet check
	 * use this cached pane, while the file methods ask the controller for it again.
	 */
	public GTL_MenuFileListener(GTL_Controller controller) {
		m_controller = controller;
		m_interactionPane = controller.getInteractionPane();
	}

	private InteractionPane m_interactionPane;

	public GTL_Controller m_controller;

	private static String gtSubdir = "pixGT";

	/**
	 * Listen for action events
	 * 
	 * @param ev
	 *            the ActionEvent object
	 */
	public void actionPerformed(ActionEvent ev) {
		String str_cmd;
		str_cmd = ev.getActionCommand();
		// Runs before any command, so dialogs and loads always start with no active edit mode and
		// the current label drawn at alpha 255.
		m_controller.setActionMode(GTL_Controller.sm_i_NOTHING_MODE);
		m_controller.changeCurrentGTObjectTransparency(m_controller.getCurrentLabelColor(), 255, true);
		DebugOutput.println("GTL_MenuFileListener action event " + str_cmd);
		m_controller.hideUnassignedBBs();
		if (str_cmd.equals("Close")) {
			fileClose();
			return;
		} else if (str_cmd.equals("Revert")) {
			new JOptionPane("Revert Not Implemeted");
			JOptionPane.showMessageDialog(null, "Revert not implemented.");
			return;
		} else if (str_cmd.equals("Open")) {
			// Thread priority is raised for the file work and restored in finally, so an exception
			// still restores it. An IOException is only printed.
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				m_controller.getInteractionPane();

				fileOpen();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			return;
		} else if (str_cmd.equals("Compare")) {
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				m_controller.getInteractionPane();
				fileCompare();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			return;
		} else if (str_cmd.startsWith("SwitchCompareSource ")) {
			// The file name is everything after the command word and one space. For example,
			// "SwitchCompareSource a.xml" gives substring(20), which is "a.xml".
			String file_name = str_cmd.substring("SwitchCompareSource".length() + 1);
			IPixelLabelMap plm = m_controller.getCompareSourcePixelLabelMap(file_name);
			// If the name matches no stacked map, or that map has no bitmap, the view stays as it
			// was.
			if (plm == null) {
				return;
			}
			Bitmap bmp;
			bmp = m_controller.getSourceBitmap(plm);
			if (bmp == null) {
				return;
			}
			// Shows the chosen map. It then hides the old result, recomputes the comparison
			// against every stacked map and rebuilds the result box list before showing it.
			m_controller.acceptItem(plm, bmp, false);
			m_controller.hideCompareResult();
			m_controller.compareAll();
			m_controller.createCompareResultBBList();
			m_controller.viewCompareResult();
			// A comparison map (index above 0) is view-only, so editing is disabled and the state
			// machine returns to its initial state. The base map re-enables editing in the
			// drag-ROI state.
			if (m_controller.getSourceIndex(plm) > 0) {
				m_controller.setEnableAll(false);
				m_controller.getStateManager().setState(m_controller.getStateManager().getInitalState());
			} else {
				m_controller.setEnableAll(true);
				m_controller.getStateManager().setState(m_controller.getStateManager().getDragROIState());
			}
			return;
		} else if (str_cmd.equals("ExitCompare")) {
			m_controller.clearCompareObjects();
			m_controller.resetSourceStack();
			return;
		} else if (str_cmd.equals("Hide Compare Result")) {
			m_controller.hideCompareResult();
			return;
		} else if (str_cmd.equals("View Compare Result")) {
			m_controller.viewCompareResult();
			return;
		} else if (str_cmd.equals("Save")) {
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				fileSave();
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			return;
		} else if (str_cmd.equals("SaveAs...")) {
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				InteractionPane ip = m_controller.getInteractionPane();
				IGTMapper gtMapper = m_controller.getGTMapper();
				String str_filename = ip.getFileName();
				File inFile = new File(str_filename);
				File xmlFile = gtMapper.getGTXMLFile(inFile);
				// The chooser opens in the folder where the GT mapper would put the current file's
				// XML. File.mkdir creates only that last folder, not any missing parents.
				File default_dir = xmlFile.getParentFile();	if (!default_dir.exists() ||  ! default_dir.isDirectory()) {
				
				default_dir.mkdir();
				}
				IWFileChooser chooser = new IWFileChooser(null, default_dir.getPath());
				// Cancelling the chooser returns here, and the finally block still restores the
				// thread priority.
				if (!chooser.chooseXMLFile("Save As PNG Embedded XML file", true, false))
					return;
				str_filename = chooser.getPath();
				// Appends ".xml" when the chosen name has another extension or none. For example,
				// "run1" becomes "run1.xml".
				if (!FileIO.getExtension(new File(str_filename)).equals("xml"))
					str_filename += ".xml";
				fileSaveAs(str_filename);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}
			return;
		} else if (str_cmd.equals("Scan...")) {
			m_interactionPane.scanLoad(false);
			return;
		} else if (str_cmd.equals("Print...")) {
			m_interactionPane.PrintDisplay();
			return;
		} else if (str_cmd.equals("Page Setup")) {
			// The page setup dialog is seeded with the display's current image size. The size it
			// returns is written back to the display panel, and its DPI goes to the rulers.
			PageSetupParams psp = m_interactionPane.m_page_setup_params;

			// Update size
			psp.setImageWidthPixels(m_interactionPane.m_panel_Display.getImageWidth(), false);
			psp.setImageHeightPixels(m_interactionPane.m_panel_Display.getImageHeight(), false);

			psp.menuEdit();

			int width = psp.getImageWidthPixels();
			int height = psp.getImageHeightPixels();

			// Store in Display Panel
			m_interactionPane.m_panel_Display.setImageWidth(width);
			m_interactionPane.m_panel_Display.setImageHeight(height);

			// Store in InteractionPane
			m_interactionPane.setRulerDPI(psp.getDotsPerInch());

			// Grows the display panel for the new width and height, per the method's own
			// condition.
			m_interactionPane.m_panel_Display.increaseDisplayPanelOnlySizeIfNecessary(width, height);

			return;
		} else if (str_cmd.equals("Exit")) {
			// The source stack is reset before the dirty prompt, so this happens even when the
			// user then cancels the exit.
			m_controller.resetSourceStack();

			// Yes saves and exits (or stays when the save fails), Cancel aborts the exit, and No
			// or closing the dialog exits without saving.
			int ret = checkForDirty(m_interactionPane);

			// SAVE
			if (ret == JOptionPane.YES_OPTION) {
				fileSave();
				// a save that could not write keeps the changes: stay, as on Cancel
				if (m_interactionPane.isDirty())
					return;
			}

			// CANCEL
			else if (ret == JOptionPane.CANCEL_OPTION) {
				return;
			}

			// Reached on No, on a closed dialog, after a successful save, or when nothing was
			// unsaved.
			m_interactionPane.getInteractionWindow().ExitForthwith();
			return;
		} else {
			int i_currentPriority = Util.maxOutThisThreadPriority();
			try {
				// Any other command string is a file name. Inside the applet window it is read as
				// a class resource instead of from disk.
				if (m_controller.getInteractionPane().getInteractionWindow() instanceof IWAppletCustom) {
					loadFileFromInputImageStream(str_cmd);
				} else {
					loadFile(str_cmd);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Util.setThisThreadPriority(i_currentPriority);
			}

			return;
		}

	}

	/**
	 * Asks for a file and passes it to loadFile, which does the dirty check. A cancelled chooser
	 * returns before any prompt.
	 */
	public void fileOpen() throws IOException {

		// Get file name
		InteractionPane ip = m_controller.getInteractionPane();
		// FileChooser ui
		if (!ip.getFileChooser().choosePPDFile("Open", false, true))
			return;

		String str_filename = ip.getFileChooser().getPath();

		loadFile(str_filename);

		return;
	}

	
	/**
	 * Acts on the map being shown. Closing the base map (index 0) ends the whole session after a
	 * dirty check. Closing a comparison map only removes it from the stack and shows the entry
	 * below it.
	 */
	public  void fileClose() {
		InteractionPane ip = m_controller.getInteractionPane();
	    IPixelLabelMap plm= m_controller.getPixelLabelMap();
	    // With no map loaded, Close does nothing.
	    if (plm == null) return ;
		int index = m_controller.getSourceIndex( plm);
		if (index == 0){ 

			// The comparison overlay is hidden while the save prompt is open and shown again if
			// the close is cancelled.
			m_controller.hideCompareResult();
			
			// A closed dialog returns CLOSED_OPTION, which is neither Yes nor Cancel, so the
			// session is cleared without saving.
			int ret = checkForDirty(ip);
			
			// SAVE
			if (ret == JOptionPane.YES_OPTION) {
				fileSave();
				// a save that could not write keeps the changes: go on as on Cancel
				if (ip.isDirty())
					ret = JOptionPane.CANCEL_OPTION;
			}

			// CANCEL
			if (ret == JOptionPane.CANCEL_OPTION) {
				m_controller.viewCompareResult();
				return;
			}
			m_controller.clearCompareObjects();
			m_controller.clearSourceStatck();
			m_controller.clearItem(true);
		} 
		
		// A negative index matches neither branch, so nothing is closed.
		if (index > 0) {
			// remove current image from the source image stack
			m_controller.removeItemFromSourceStack( plm);
			m_controller.hideCompareResult();
			// Recomputes the comparison without the removed map before another entry is shown.
			m_controller.compareAll();
			m_controller.viewCompareResult();
			// After the removal, index - 1 is the entry just below the closed one. Closing index 2
			// shows entry 1, and closing index 1 shows the base map.
			IPixelLabelMap plm2 = m_controller.getPixelLabelMapFromSourceStack(index -1);
			m_controller.acceptItem(plm2,  m_controller.getSourceBitmap(plm2), false);
		}
	}

	
	/**
	 * Loads a file as the new base map. It resets the source stack, asks about unsaved changes,
	 * refuses names with no type extension, and then lets the controller load the file.
	 */
	public void loadFile(String str_filename) throws IOException {
		InteractionPane ip = m_controller.getInteractionPane();

		m_controller.resetSourceStack();
		int ret = checkForDirty(ip);

		// SAVE
		if (ret == JOptionPane.YES_OPTION) {
			fileSave();
			// a save that could not write keeps the changes: stay, as on Cancel
			if (ip.isDirty())
				return;
		}

		// CANCEL
		else if (ret == JOptionPane.CANCEL_OPTION) {
			return;
		}

		// permissibleSaveFileName serves as the extension check, so a bare name such as "scan" is
		// refused with a message.
		if (!ip.permissibleSaveFileName(str_filename)) {
			JOptionPane.showMessageDialog(ip, "To open file " + str_filename
					+  " please add a type extension ( .png, .tif, .xml etc ).");
			return;
		}
		m_controller.loadFile(str_filename);
	}

	/**
	 * Pushes a chosen file onto the source stack as a comparison map and compares it with what is
	 * shown. Nothing is pushed if the controller returns no bitmap.
	 */
	public void fileCompare() throws IOException {

		// Get file name
		InteractionPane ip = m_controller.getInteractionPane();
		// FileChooser ui
		if (!ip.getFileChooser().choosePPDFile("Open", false, true))
			return;

		String str_filename = ip.getFileChooser().getPath();
		// if there is no extension on the file, notify user and return
		if (!ip.permissibleSaveFileName(str_filename)) {
			JOptionPane.showMessageDialog(ip, "To open file " + str_filename
					+  " please add a type extension ( .jpg, .gif, etc ).");
			return;
		}

		Bitmap bmp = null;
		IGTMapper gtMapper = m_controller.getGTMapper();
		File inFile = new File(str_filename);
		gtMapper.getGTDataFile(inFile);

		File source_file = gtMapper.getImageFile(inFile);

		gtMapper.getGTXMLFile(inFile);
		// The map pairs the chosen file with the image file the GT mapper derives from it, and
		// colours labels with the controller's label colour map.
		PixelLabelIndexedColorMap plm = new PixelLabelIndexedColorMap(inFile, source_file,
				m_controller.getLabelColorMap());
		bmp = m_controller.loadFile(inFile, plm);
		if (bmp != null) {
			m_controller.addItemToSourceStatck(plm, bmp, false);
			m_controller.hideCompareResult();

			m_controller.compare(bmp);
			m_controller.viewCompareResult();

		}

	}

	/**
	 * Reads the named image from the class path, resolved relative to GTL_Applet, and makes it the
	 * only entry on the source stack. The same name serves as both the map file and its source
	 * image file.
	 */
	public void loadFileFromInputImageStream(String name) {
		PixelLabelIndexedColorMap plm = new PixelLabelIndexedColorMap(new File(name), new File(name),
				m_controller.getLabelColorMap());
		InputStream is = GTL_Applet.class.getResourceAsStream(name);

		BufferedImage bimg = null;
		try {
			// A read error is printed and leaves bimg null. A null result from ImageIO.read, when
			// no reader fits, has the same effect: nothing changes.
			bimg = ImageIO.read(ImageIO.createImageInputStream(is));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bmp = null;
		if (bimg != null) {
			bmp = GTL_Util.convertBitmapFromAWTImage(bimg);
		}
		if (bmp != null) {
			// After acceptItem, the stack is cleared and refilled with the controller's canvas
			// bitmap rather than with bmp.
			m_controller.acceptItem(plm, bmp, true);
			m_controller.clearSourceStatck();
			m_controller.addItemToSourceStatck(plm, m_controller.getCanvasBitmap(), true);
		}

	}

	/**
	 * Returns NO_OPTION without a dialog when nothing is unsaved. Otherwise it returns the user's
	 * YES, NO or CANCEL answer, or CLOSED_OPTION (-1) if the dialog is closed.
	 */
	protected int checkForDirty(InteractionPane ip) {
		if (ip.isDirty()) {
			int i_confirm = JOptionPane.showOptionDialog(ip, "Save Current Changes?", "Save?",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

			return i_confirm;
		}
		return JOptionPane.NO_OPTION;
	}

	/**
	 * Writes the label map as two files whose paths derive from the current file name: the XML map
	 * and the PNG label data. A write error is shown to the user and leaves the MRU entry, file
	 * name and dirty flag as they were.
	 */
	protected void fileSave() {
		InteractionPane ip = m_controller.getInteractionPane();
		String fileName = ip.getFileName();
		IGTMapper gtMapper = m_controller.getGTMapper();
		// All three paths are derived from the pane's current file name. After a successful save
		// that name is the XML path, so later saves derive their paths from it.
		File imageFile = gtMapper.getImageFile(new File(fileName));
		// create two files PNG image for data and XML file to transform the
		// PNG background to colors
		File xmlFile = gtMapper.getGTXMLFile(new File(fileName));
		File dataFile = gtMapper.getGTDataFile(new File(fileName));
		BufferedImage buffered_image;

		// Label data is taken from the display panel's image, replacing what the map held before
		// writing.
		buffered_image = ip.getDisplayPanel().getBufferedImageFitDimension(false);
		// The controller's map must be a PixelLabelIndexedColorMap, or this cast throws
		// ClassCastException.
		PixelLabelIndexedColorMap pl = (PixelLabelIndexedColorMap) m_controller.getPixelLabelMap();
		pl.setLabelData(buffered_image);
		pl.setSourceImageFile(imageFile);
		try {
			pl.saveCurrentMap(xmlFile);
			ImageUtils.saveImage(pl.getImage(), "png", dataFile);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(ip, "Could not save " + fileName + ": " + e);
			return;
		}
		// Reached only after both writes succeed.
		ip.addMRUFile(xmlFile.getPath());
		ip.setFileName(xmlFile.getPath());
		ip.setDirty(false);
	}

	/**
	 * Writes the map to the XML and PNG paths derived from the chosen name and keeps the map's
	 * current source image. Both files are written twice. The first pass writes the map as stored,
	 * with the current label colour set as its next label. The second pass writes after the
	 * display's image is loaded as label data. If either pass fails, a message is shown and the
	 * file name and dirty flag are left as they were.
	 */
	protected void fileSaveAs(String str_filename) throws IOException {
		InteractionPane ip = m_controller.getInteractionPane();

		IGTMapper gtMapper = m_controller.getGTMapper();
		File inFile = new File(str_filename);
		// Unlike fileSave, the source image comes from the map itself, not from the new name.
		File imageFile = m_controller.getPixelLabelMap().getSourceImageID();
		// create two files PNG image for data and XML file to transform the
		// PNG background to colors
		File xmlFile = gtMapper.getGTXMLFile(inFile);

		File dataFile = gtMapper.getGTDataFile(inFile);

		BufferedImage buffered_image;

		buffered_image = ip.getDisplayPanel().getBufferedImageFitDimension(false);
		PixelLabelIndexedColorMap pl = (PixelLabelIndexedColorMap) m_controller.getPixelLabelMap();
		pl.setNextLabel(m_controller.getCurrentLabelColor());
		pl.setSourceImageFile(imageFile);
		try {
			pl.saveCurrentMap(xmlFile);
			ImageUtils.saveImage(pl.getImage(), "png", dataFile);
		} catch (Exception e) {

			e.printStackTrace();
			JOptionPane.showMessageDialog(ip, "Could not save " + str_filename + ": " + e);
			return;
		}
		// this sets the image used to initialize the editor afterwards
		pl.setLabelData(buffered_image);
		// write out to disk
		try {
			pl.saveCurrentMap(xmlFile);
			ImageUtils.saveImage(pl.getImage(), "png", dataFile);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(ip, "Could not save " + str_filename + ": " + e);
			return;
		}
		// The file name becomes the new XML path, so a later Save writes beside it.
		ip.addMRUFile(xmlFile.getPath());
		ip.setFileName(xmlFile.getPath());
		ip.setDirty(false);

	}

}
