package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;

import java.io.File;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * The file chooser of an InteractionPane. Each choose method shows an open or save dialog with
 * the filters for its kind of file, starting in the last directory used, and returns true when a
 * file was chosen; getPath then gives it.
 */
public class IWFileChooser extends JFileChooser
{
	private static final long serialVersionUID = -2185689235931133604L;

	public static IWFileFilter sm_filterJos  = new IWFileFilter("jos",  "Serialized display (*.jos)");
	public static IWFileFilter sm_filterSvg  = new IWFileFilter("svg",  "SVG drawing (*.svg)");
	public static IWFileFilter sm_filterHtml = new IWFileFilter("html", "Web page (*.html)");
	public static IWFileFilter sm_filterPng  = new IWFileFilter("png",  "PNG image (*.png)");
	public static IWFileFilter sm_filterGif  = new IWFileFilter("gif",  "GIF image (*.gif)");
	public static IWFileFilter sm_filterJpg  = new IWFileFilter("jpg",  "JPEG image (*.jpg)");
	public static IWFileFilter sm_filterBmp  = new IWFileFilter("bmp",  "BMP image (*.bmp)");
	public static IWFileFilter sm_filterPcx  = new IWFileFilter("pcx",  "PCX image (*.pcx)");
	public static IWFileFilter sm_filterTif  = new IWFileFilter("tif",  "TIFF image (*.tif)");
	public static IWFileFilter sm_filterPnm  = new IWFileFilter("pnm",  "PNM image (*.pnm)");
	public static IWFileFilter sm_filterXml  = new IWFileFilter("xml",  "XML file (*.xml)");
	public static IWFileFilter sm_filterBsh  = new IWFileFilter("bsh",  "BeanShell script (*.bsh)");
	public static IWFileFilter sm_filterTrn  = new IWFileFilter("trn",  "Training set (*.trn)");

	/**
	 * Filters offered by choosePPDFile, shared by every chooser. Customizers may change them.
	 */
	public static DList sm_dl_load_filters = new DList();
	public static DList sm_dl_save_filters = new DList();
	static
	{
		IWFileFilter[] load_filters = { sm_filterJos, sm_filterSvg, sm_filterPng, sm_filterGif,
				sm_filterJpg, sm_filterBmp, sm_filterPcx, sm_filterTif, sm_filterPnm };
		IWFileFilter[] save_filters = { sm_filterJos, sm_filterSvg, sm_filterPng, sm_filterGif,
				sm_filterJpg, sm_filterBmp, sm_filterPcx, sm_filterTif, sm_filterPnm };
		for (int i = 0; i < load_filters.length; i++)
			sm_dl_load_filters.add(load_filters[i]);
		for (int i = 0; i < save_filters.length; i++)
			sm_dl_save_filters.add(save_filters[i]);
	}

	protected InteractionPane m_interactionPane;
	protected File            m_file_lastDirectory;
	protected boolean         m_b_save;

	/**
	 * @param interactionPane  the pane the dialogs are centred on; may be null
	 * @param str_startDir     the first directory shown; null for the user's default
	 */
	public IWFileChooser(InteractionPane interactionPane, String str_startDir)
	{
		super(str_startDir);
		m_interactionPane = interactionPane;
		m_file_lastDirectory = getCurrentDirectory();
	}

	public boolean choosePPDFile(String str_title, boolean b_save, boolean b_mustExist)
	{
		return choosePPDFile(str_title, b_save, b_mustExist, false);
	}

	/**
	 * @param b_dirsOnly  choose a directory rather than a file
	 */
	public boolean choosePPDFile(String str_title, boolean b_save, boolean b_mustExist, boolean b_dirsOnly)
	{
		return choose(str_title, b_save, b_mustExist, b_dirsOnly,
				b_save ? sm_dl_save_filters : sm_dl_load_filters);
	}

	public boolean chooseScriptFile(String str_title, boolean b_save)
	{
		return choose(str_title, b_save, !b_save, false, new DList(1, sm_filterBsh));
	}

	public boolean chooseXMLFile(String str_title, boolean b_save, boolean b_mustExist)
	{
		return choose(str_title, b_save, b_mustExist, false, new DList(1, sm_filterXml));
	}

	public boolean chooseTrnFile(String str_title, boolean b_save, boolean b_mustExist)
	{
		return choose(str_title, b_save, b_mustExist, false, new DList(1, sm_filterTrn));
	}

	public boolean chooseJosFile(String str_title, boolean b_save, boolean b_mustExist)
	{
		return choose(str_title, b_save, b_mustExist, false, new DList(1, sm_filterJos));
	}

	/**
	 * Shows the dialog until a file is chosen or it is cancelled. A chosen file that must exist
	 * and does not is reported and the dialog shown again.
	 */
	protected boolean choose(String str_title, boolean b_save, boolean b_mustExist,
							 boolean b_dirsOnly, DList dl_filters)
	{
		m_b_save = b_save;
		setDialogTitle(str_title);
		setFileSelectionMode(b_dirsOnly ? DIRECTORIES_ONLY : FILES_ONLY);
		resetChoosableFileFilters();
		if (!b_dirsOnly)
		{
			for (Enumeration enumerator = dl_filters.elements(); enumerator.hasMoreElements(); )
				addChoosableFileFilter((FileFilter) enumerator.nextElement());
		}
		setFileFilter(getAcceptAllFileFilter());
		setCurrentDirectory(m_file_lastDirectory);

		while (true)
		{
			int i_result = b_save ? showSaveDialog(m_interactionPane) : showOpenDialog(m_interactionPane);
			if (i_result != APPROVE_OPTION || getSelectedFile() == null)
				return false;
			m_file_lastDirectory = getCurrentDirectory();
			if (!b_mustExist || getSelectedFile().exists())
				return true;
			JOptionPane.showMessageDialog(m_interactionPane, "File " + getSelectedFile() + " does not exist");
		}
	}

	/**
	 * The absolute path of the chosen file. When saving through a file type filter, a name with
	 * no extension gets that filter's extension.
	 */
	public String getPath()
	{
		File file = getSelectedFile();
		if (file == null)
			return null;
		String str_path = file.getAbsolutePath();
		if (m_b_save && getFileSelectionMode() == FILES_ONLY
			&& getFileFilter() instanceof IWFileFilter
			&& IWFileFilter.getExtension(file) == null)
		{
			str_path += "." + ((IWFileFilter) getFileFilter()).getSpecifiedExtension();
		}
		return str_path;
	}

	public File getLastDirectory()
	{
		return m_file_lastDirectory;
	}

	public void setLastDirectory(File file_directory)
	{
		// The chooser falls back to an existing directory, which is the one kept.
		setCurrentDirectory(file_directory);
		m_file_lastDirectory = getCurrentDirectory();
	}
}
