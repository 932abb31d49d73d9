/*
 * Converts a directory tree of page images into PNG copies with fixed-height JPEG thumbnails, and
 * exports the training images listed in a DCCM project XML file as TIFFs grouped by category.
 * Callers first fill the public fields through the setters, then call prepForDCCM or
 * prepForSCT2Training, which read only those fields. Both paths load images through loadImage, so
 * the binarize flag affects both. Failures are printed to stderr and folded into a false result,
 * and processing carries on past a bad image.
 */
package com.cymelia.parc.pda.applications.dccm;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Prepares page images for the DCCM classification program and for SCT2 training, as driven
 * through DataPrepService.
 *
 * prepForDCCM: every image under the source dir becomes <dest>/<relative dir>/<name>.png (the
 * ".tif to .png" mapping of GraphLattice.modifyFilepathForDCCMDataPreppedPath) plus a thumbnail
 * <name>_thumb.jpg of the set height (as DCCMUtils makes them).
 *
 * prepForSCT2Training: reads the DCCM project file; in its ClassifierStagesTree of the set tree
 * type, the SubcategoryPackets of the named ClassifierStage give the categories, and the Docs of
 * each packet's SUBCATEGORY_GT_TRAINING_DOCL DocList are written as TIFF into
 * <SCT2 dest parent>/<stage name>/<category name>/, the training data directory layout that
 * SCT2's createTrainingWorkspace reads (see TestSCT2). A Doc whose TIFF original lies in the aux
 * TIFF image dir is taken from there.
 */
public class DataPrep
{
	/**
	 * Indexes into DCCM_TREE_TYPE_NAMES; any other value in m_dccm_tree_type makes
	 * findClassifierStage throw, which prepForSCT2Training catches and turns into false.
	 */
	public static final int DCCM_TREE_CATEGORY_HIERARCHY = 0;
	public static final int DCCM_TREE_CLASSIFIER_STAGES = 1;
	public static final String[] DCCM_TREE_TYPE_NAMES = {"CategoryHierarchy", "ClassifierStages"};

	public String m_source_dirpath;
	public String m_dest_dirpath;
	/**
	 * Thumbnail height in pixels; the width follows the aspect ratio. Zero or less makes
	 * scaleToHeight throw, so every image fails and prepForDCCM returns false.
	 */
	public int m_thumbnail_height = 150;
	public boolean m_binarize_images = false;

	public String m_dccm_project_filepath;
	public int m_dccm_tree_type = DCCM_TREE_CATEGORY_HIERARCHY;
	/**
	 * Matched against the name attribute of ClassifierStage elements, and also used as the stage
	 * directory name under the SCT2 destination parent.
	 */
	public String m_sct2_classifier_stage_name = "Root";
	public String m_sct2_dest_parent_dirpath;
	public String m_sct2_aux_tiff_image_dir;

	public DataPrep()
	{
	}

	/**
	 * The path is stored even when it is null or not a directory; the return only reports
	 * validity, and prepForDCCM checks again.
	 */
	public boolean setSourceDir(String source_dirpath)
	{
		m_source_dirpath = source_dirpath;

		return source_dirpath != null && new File(source_dirpath).isDirectory();
	}

	public boolean setDestDir(String dest_dirpath)
	{
		m_dest_dirpath = dest_dirpath;

		if (dest_dirpath == null)
			return false;

		File dest_dir = new File(dest_dirpath);

		return dest_dir.isDirectory() || dest_dir.mkdirs();
	}

	public void setThumbnailHeight(int height)
	{
		m_thumbnail_height = height;
	}

	public void setBinarizeImages(boolean val)
	{
		m_binarize_images = val;
	}

	public void setDCCMProjectFile(String dccm_project_filepath)
	{
		m_dccm_project_filepath = dccm_project_filepath;
	}

	public void setDCCMTreeType(int dccm_tree_type)
	{
		m_dccm_tree_type = dccm_tree_type;
	}

	public void setSCT2ClassifierStageNameInDCCMProject(String dccm_classifier_stage_name)
	{
		m_sct2_classifier_stage_name = dccm_classifier_stage_name;
	}

	public void setSCT2DestParentDirpath(String sct2_dest_parent_dirpath)
	{
		m_sct2_dest_parent_dirpath = sct2_dest_parent_dirpath;
	}

	public void setSCT2AuxTiffImageDir(String aux_tif_image_dir)
	{
		m_sct2_aux_tiff_image_dir = aux_tif_image_dir;
	}

	// converts every image under the source dir; false if a dir is unset or an image fails
	public boolean prepForDCCM()
	{
		if (m_source_dirpath == null || m_dest_dirpath == null || !new File(m_source_dirpath).isDirectory())
			return false;

		return prepDirForDCCM(new File(m_source_dirpath), new File(m_dest_dirpath));
	}

	/**
	 * Mirrors src_dir under dest_dir recursively: src/a/p1.tif becomes dest/a/p1.png and
	 * dest/a/p1_thumb.jpg. Files without an image suffix are skipped and do not affect the result.
	 */
	boolean prepDirForDCCM(File src_dir, File dest_dir)
	{
		boolean ok = true;
		File[] files = src_dir.listFiles();

		if (files == null)
			return false;

		// Sorting fixes the order, so when two files share a base name (p1.png and p1.tif) the
		// later one overwrites the earlier one's outputs.
		java.util.Arrays.sort(files);

		for (File file : files)
		{
			if (file.isDirectory())
			{
				// The &= still evaluates the recursive call after a failure, so every subdirectory
				// is processed.
				ok &= prepDirForDCCM(file, new File(dest_dir, file.getName()));

				continue;
			}

			String name = file.getName();
			int dot_index = name.lastIndexOf('.');

			if (dot_index < 0 || !isImageSuffix(name.substring(dot_index + 1)))
				continue;

			String image_name = name.substring(0, dot_index);

			try
			{
				BufferedImage image = loadImage(file);

				// Created only after an image loads, so a source directory without readable images
				// gets no destination directory.
				dest_dir.mkdirs();
				ok &= ImageIO.write(image, "png", new File(dest_dir, image_name + ".png"));
				ok &= ImageIO.write(scaleToHeight(image, m_thumbnail_height), "jpg",
						new File(dest_dir, image_name + "_thumb.jpg"));

				System.out.println("prepped " + file);
			}
			catch (Exception e)
			{
				System.err.println("DataPrep: cannot prep " + file + ": " + e);

				ok = false;
			}
		}

		return ok;
	}

	// writes the training docs of each category of the classifier stage as TIFFs, one dir per category
	public boolean prepForSCT2Training()
	{
		if (m_dccm_project_filepath == null || m_sct2_dest_parent_dirpath == null)
			return false;

		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(m_dccm_project_filepath));
			Element stage = findClassifierStage(doc);

			if (stage == null)
			{
				System.err.println("DataPrep: no classifier stage " + m_sct2_classifier_stage_name + " in "
						+ m_dccm_project_filepath);

				return false;
			}

			// Maps each trimmed DocList uid to its element for the packet lookups below; with
			// duplicate uids the later DocList in document order wins.
			HashMap<String, Element> doclist_hm = new HashMap<String, Element>();
			NodeList doclists = doc.getElementsByTagName("DocList");

			for (int i = 0; i < doclists.getLength(); i++)
			{
				Element doclist = (Element) doclists.item(i);

				doclist_hm.put(doclist.getAttribute("uid").trim(), doclist);
			}

			File stage_dir = new File(m_sct2_dest_parent_dirpath, m_sct2_classifier_stage_name);
			boolean ok = true;
			int n_categories = 0;

			// Walks only the direct children of the stage, so packets nested deeper are ignored.
			for (Node n = stage.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (!(n instanceof Element) || !"SubcategoryPacket".equals(n.getNodeName()))
					continue;

				Element packet = (Element) n;
				Element doclist = doclist_hm.get(getTrainingDocListUid(packet));

				// Packets with no training DocList reference, or whose uid matches no DocList, are
				// skipped and create no directory.
				if (doclist == null)
					continue;

				File category_dir = new File(stage_dir, packet.getAttribute("name"));

				category_dir.mkdirs();
				n_categories++;

				NodeList docs = doclist.getElementsByTagName("Doc");

				for (int i = 0; i < docs.getLength(); i++)
					ok &= writeSCT2TrainingImage(((Element) docs.item(i)).getAttribute("source"), category_dir);
			}

			// True needs at least one category directory and every image written; a category with
			// no Docs still counts.
			return ok && n_categories > 0;
		}
		catch (Exception e)
		{
			System.err.println("DataPrep: cannot prep for SCT2 training: " + e);

			return false;
		}
	}

	Element findClassifierStage(Document doc)
	{
		String tree_type = DCCM_TREE_TYPE_NAMES[m_dccm_tree_type];
		NodeList trees = doc.getElementsByTagName("ClassifierStagesTree");

		for (int i = 0; i < trees.getLength(); i++)
		{
			Element tree = (Element) trees.item(i);

			if (!tree_type.equals(tree.getAttribute("type")))
				continue;

			// Searches stages at any depth of each matching tree; the first stage with the wanted
			// name in document order is returned.
			NodeList stages = tree.getElementsByTagName("ClassifierStage");

			for (int j = 0; j < stages.getLength(); j++)
			{
				Element stage = (Element) stages.item(j);

				if (stage.getAttribute("name").equals(m_sct2_classifier_stage_name))
					return stage;
			}
		}

		return null;
	}

	/**
	 * Returns the trimmed uid of the first direct child whose role is
	 * SUBCATEGORY_GT_TRAINING_DOCL, or null when there is none.
	 */
	static String getTrainingDocListUid(Element packet)
	{
		for (Node n = packet.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "SUBCATEGORY_GT_TRAINING_DOCL".equals(((Element) n).getAttribute("role")))
				return ((Element) n).getAttribute("uid").trim();

		return null;
	}

	boolean writeSCT2TrainingImage(String source, File category_dir)
	{
		File file = new File(source);
		String name = file.getName();
		int dot_index = name.lastIndexOf('.');
		// Source /scans/p7.png gives image_name p7 and the output category_dir/p7.tif, so Docs
		// sharing a base name overwrite each other.
		String image_name = dot_index < 0 ? name : name.substring(0, dot_index);

		if (m_sct2_aux_tiff_image_dir != null)
		{
			File tif_file = new File(m_sct2_aux_tiff_image_dir, image_name + ".tif");

			// A same-named TIFF in the aux dir takes precedence; otherwise the source path itself
			// is read.
			if (tif_file.exists())
				file = tif_file;
		}

		try
		{
			return ImageIO.write(loadImage(file), "tif", new File(category_dir, image_name + ".tif"));
		}
		catch (Exception e)
		{
			System.err.println("DataPrep: cannot write training image for " + source + ": " + e);

			return false;
		}
	}

	// loads an image, made bilevel when binarizing is on
	BufferedImage loadImage(File file) throws java.io.IOException
	{
		BufferedImage image = ImageIO.read(file);

		// ImageIO.read returns null when no reader accepts the file; turning that into an
		// IOException lets the callers' catch blocks handle it.
		if (image == null)
			throw new java.io.IOException("unreadable image " + file);

		if (!m_binarize_images || image.getType() == BufferedImage.TYPE_BYTE_BINARY)
			return image;

		BufferedImage binary = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);

		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
			{
				int rgb = image.getRGB(x, y);
				// Plain average of red, green and blue, alpha ignored, thresholded at 128: rgb
				// (100,150,200) averages 150 and becomes white.
				int gray = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;

				binary.setRGB(x, y, gray < 128 ? 0xff000000 : 0xffffffff);
			}

		return binary;
	}

	static BufferedImage scaleToHeight(BufferedImage image, int target_height)
	{
		// A 600x900 image at height 150 scales by 1/6 to width 100; a 10x2000 strip would truncate
		// to width 0, hence the clamp to 1.
		double scale_factor = (double) target_height / image.getHeight();
		int target_width = Math.max(1, (int) (scale_factor * image.getWidth()));
		BufferedImage thumbnail = new BufferedImage(target_width, target_height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumbnail.createGraphics();

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, target_width, target_height, null);
		g.dispose();

		return thumbnail;
	}

	static boolean isImageSuffix(String suffix)
	{
		suffix = suffix.toLowerCase();

		return suffix.equals("tif") || suffix.equals("tiff") || suffix.equals("png") || suffix.equals("jpg")
				|| suffix.equals("jpeg") || suffix.equals("gif") || suffix.equals("bmp");
	}
}
