/*
 * Runs a native OCR engine through JNI on TIFF images and turns its flat per-character results
 * into TextObject lists: words, single characters, words with attached characters, or
 * word/character pairs. The bitmap entry points first save the image under m_image_dir. A bitmap
 * wider than MAX_TOCR_WIDTH is split into overlapping vertical strips, and each strip's size and
 * offset go into a SavedOCRImageInfo record. The image-file entry points run the engine on each
 * saved file; when several strips were recognized, they shift each result by its strip offset and
 * merge the strips left to right, keeping the reading farther from a strip edge where two boxes
 * overlap. Results are finally translated by the bitmap's own position, and a batch mode caches
 * word results as XML files in a mirrored directory tree.
 */
package com.cymelia.parc.pda.ocrutils.tocr;

import LorroNo.Pair;

import com.objectspace.jgl.DList;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.JAICodecs;
import com.cymelia.parc.pda.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.filechooser.FileNameExtensionFilter;

public class TOCRRecognizeImage {

	/**
	 * Plain record filled by the native call, one per returned character or separator. The
	 * builders below read ocrCha and confidence, and use xPos/yPos as the left and top pixel and
	 * xDim/yDim as the width and height of the character box; structId is not read anywhere in
	 * this class.
	 */
	public static class TOCRResultItem {
		public int structId;
		public char ocrCha;
		public float confidence;
		public int xPos;
		public int yPos;
		public int xDim;
		public int yDim;
	}

 	/**
 	 * Widest image, in pixels, handed to the engine in one piece; saveImageToDir splits anything
 	 * wider, and splitImageWithOverlap sizes its strips from this value.
 	 */
 	private static final int MAX_TOCR_WIDTH = 6000;
	/**
	 * Fraction of MAX_TOCR_WIDTH that adjacent strips share; with 0.1 the overlap is (int)(6000 *
	 * 0.1) = 600 pixels. It is public and mutable, so a change affects every later split.
	 */
	public static double m_overlap_ratio = 0.1;
	private static String separator = File.separator;
	public static String m_default_image_dir = "c:" + separator + "temp"
											+ separator;
	/**
	 * Directory for the temporary input image and for saved images whose recorded path does not
	 * exist, taken from the TOCRImageDir system property when set. Paths are built by plain string
	 * concatenation, so a property value must end with a separator.
	 */
	public static String m_image_dir = System.getProperty("TOCRImageDir",
			m_default_image_dir);
	/**
	 * Extension of the temporary input image, also assumed when a saved file name has no
	 * extension.
	 */
	public static String m_local_image_file_type = "tif";

	/**
	 * Source codes passed as the first argument of tocrDoJob; the callers inside this class always
	 * pass TIFFFILE.
	 */
	public static int TIFFFILE = 0;
	public static int DIBFILE = 1;
	public static int DIBCLIPBOARD = 2;
	public static int MMFILEHANDLE = 3;

	/**
	 * Outer list of per-image word lists collected by the most recent word-level run over saved
	 * images, assigned before any merging; each such run replaces it.
	 */
	public static DList m_raw_tos;

	static {
		// Loads the JNI library when the class is initialized; if the library cannot be found,
		// class loading fails with UnsatisfiedLinkError and none of these methods can be used.
		System.loadLibrary("tocrjni");
	}

	/**
	 * Native call that runs the engine on the image named by info and returns a sequence of
	 * character items, including ' ' and '\r' separator items that the builders below use to split
	 * words; every caller treats null as no result.
	 */
	public static native TOCRResultItem[] tocrDoJob(int source, String info);

	public static String performTOCROnImageFileReturnString(
			String image_file_name) {
		// The result string concatenates every returned character with separators included, so the
		// engine's spaces and carriage returns are kept; null from the engine gives null here.
		TOCRResultItem[] ocrResults = tocrDoJob(TIFFFILE, image_file_name);
		if (ocrResults == null) {
			return null;
		}
		StringBuffer ocrResult = new StringBuffer();
		for (TOCRResultItem ocrItem : ocrResults) {
			ocrResult.append(ocrItem.ocrCha);
		}

		return ocrResult.toString();
	}

	/*
	 * Compute (and return) DL<TextObject>(list) on word-level basis from TOCR
	 * out, using image_file_name.
	 */
	public static DList performTOCROnImageFileReturnTextObjects(
			String image_file_name) {
		// Single-file word path: no offset correction or merging happens, so boxes stay in the
		// image's own pixel coordinates.
		DList tos = tocrDoJobReturnTextObjects(TIFFFILE, image_file_name);
		return tos;
	}

	/**
	 * Compute (and return) list of TextObject on word-level basis from TOCR out
	 * on TIFF File <tt>tiffFile</tt>.
	 * The TOCR output will be read in as XML from <tt>textObjectsFile</tt>.
	 * The TOCR output is saved to <tt>textObjectsFile</tt>
	 * if it has not been produced yet.
	 */
	public static ArrayList<TextObject> toTextObjects(File tiffFile,
			File textObjectsFile) {
		DList tos;
		// The XML file acts as a cache. Any exception while reading it, such as a missing or
		// unreadable file, falls through to a fresh recognition run whose result is written back.
		try {
			// try reading in TOCR output from XML
			tos = TextObject.readTextObjectsFromXMLFile(textObjectsFile.getAbsolutePath());
		} catch (Exception e) {
			// TOCR output has not been computed
			// do the TOCR processing and save its output to textObjectsFile
			tos = tocrDoJobReturnTextObjects(TIFFFILE, tiffFile.getAbsolutePath());
			try {
				// Parent directories are created first so the first write into a new mirrored tree
				// can succeed; a failed write is swallowed and only loses the cache, while the
				// freshly computed words are still returned.
				textObjectsFile.getParentFile().mkdirs();
				TextObject.writeTextObjectsToXMLFile(tos, textObjectsFile.getAbsolutePath());
			} catch (IOException e1) {
				// ignore
			}
		}

		ArrayList<TextObject> tobjList = new ArrayList<TextObject>();
		// Copies the DList into an ArrayList in enumeration order.
		for (Enumeration itr = tos.elements(); itr.hasMoreElements(); ) {
			tobjList.add((TextObject)itr.nextElement());
		}

		return tobjList;
	}
	
	/**
	 * Runs TOCR on every TIFF file below <tt>tiffBaseDir</tt> and saves the
	 * results under <tt>textObjectBaseDir</tt>.
	 */
	public static void batchProcess(File tiffBaseDir, File textObjectBaseDir) {
		StopWatch sw = new StopWatch();
		// find all Tiff files in a directory recursively
		System.out.print("Search for files ... ");
		// Collects files recursively (the true flag) whose extension matches any of the four
		// listed spellings of the TIFF extension.
		Iterable<File> tiffFiles = FileIO.findFiles(
							tiffBaseDir,
							new FileNameExtensionFilter(
									"Tiff file",
									"tif", "TIF", "tiff", "TIFF"),
							true);
		System.out.println(""+sw.readout()+"msec");

		String tiffBaseDirName = tiffBaseDir.getAbsolutePath();
		for (File tiff : tiffFiles) {
			System.out.print("Processing " + tiff + " ... ");
			String tiffPath = tiff.getAbsolutePath();
			// Cuts the base directory prefix off the image path so the tree is mirrored under
			// textObjectBaseDir. With base /data/in, image /data/in/a/b.tif and output base
			// /data/out, the cache name is /data/out + separator + /a/b.tif + .tocr_tobj.
			int index = tiffPath.indexOf(tiffBaseDirName) + tiffBaseDirName.length();
			String tobjFileName =
					textObjectBaseDir
					+ File.separator
					+ tiffPath.substring(index)
					+ ".tocr_tobj";

			// An existing cache file is reused and the engine runs only when none can be read, so
			// rerunning a batch skips finished images.
			toTextObjects(tiff, new File(tobjFileName));

			System.out.println(""+sw.readout()+"msec");
		}
	}

	/*
	 * Compute (and return) DL<TextObject>(list) on textword-level basis from
	 * TOCR out of the saved images.
	 */
	public static DList performTOCROnImageFileReturnTextObjects(
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos) {
		// Resolves each saved image's file, runs word recognition on those that exist and collects
		// one word list per image; an image whose file cannot be found is skipped without any
		// error.
		DList alltos = new DList();
		String result_file_name = "";
		for (GeneralOCRFacility.SavedOCRImageInfo info : saved_image_infos) {
			String file_name = info.getFileName();
			File file = new File(file_name);
			String extension = FileIO.getExtension(file);
			String base_file_name = FileIO
					.basename(file, new String[] { extension });

			// A name without extension is assumed to use m_local_image_file_type.
			if (extension.equals(""))
				extension = m_local_image_file_type;
			String path_name = file.getAbsoluteFile().getParent();
			// When the recorded path does not exist, the image is looked up by its base name and
			// extension in m_image_dir instead.
			if (!file.exists())
				path_name = m_image_dir;
			String image_file_name = path_name + separator + base_file_name
					+ "." + extension;
			result_file_name = path_name + separator + base_file_name + ".xml";
			File image_file = new File(image_file_name);
			DList tos = new DList();
			if (image_file.exists()) {
				tos = tocrDoJobReturnTextObjects(TIFFFILE, image_file_name);
				alltos.add(tos);
			}
		}
		m_raw_tos = alltos;

		// Several lists mean strips of one wide bitmap and are merged into common coordinates. A
		// single list is unwrapped and returned without offset correction. With no existing image,
		// the empty outer DList is returned.
		if (alltos.size() > 1) {
			alltos = mergeTosOnOverlappingImages(alltos, saved_image_infos);
		} else if (alltos.size() == 1) {
			alltos = (DList) alltos.at(0);
		}

		return alltos;
	}

	/*
	 * Compute (and return) DL<TextObject>(list) on char-level basis from TOCR
	 * out of the saved images.
	 */
	public static DList performTOCROnImageFileReturnChars(
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos) {
		// Same file resolution and merging as the word-level variant, but each list holds one
		// TextObject per character, and m_raw_tos is left untouched.
		DList alltos = new DList();
		String result_file_name = "";
		for (GeneralOCRFacility.SavedOCRImageInfo info : saved_image_infos) {
			String file_name = info.getFileName();
			File file = new File(file_name);
			String extension = FileIO.getExtension(file);
			String base_file_name = FileIO
					.basename(file, new String[] { extension });

			if (extension.equals(""))
				extension = m_local_image_file_type;
			String path_name = file.getAbsoluteFile().getParent();
			if (!file.exists())
				path_name = m_image_dir;
			String image_file_name = path_name + separator + base_file_name
					+ "." + extension;
			result_file_name = path_name + separator + base_file_name + ".xml";
			File image_file = new File(image_file_name);
			DList tos = new DList();
			if (image_file.exists()) {
				tos = tocrDoJobReturnChars(TIFFFILE, image_file_name);
				alltos.add(tos);
			}
		}

		if (alltos.size() > 1)
			alltos = mergeTosOnOverlappingImages(alltos, saved_image_infos);
		else if (alltos.size() == 1)
			alltos = (DList) alltos.at(0);

		return alltos;
	}
	
	public static ArrayList<Pair<TextObject,ArrayList<TextObject>>> performTOCROnImageFileReturnWordsAndCharsAsPairs(
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos) {
		// Pairs variant of the same loop; when no image file exists it returns a new empty list
		// rather than an empty outer container.
		ArrayList<ArrayList<Pair<TextObject,ArrayList<TextObject>>>> alltos = new ArrayList<ArrayList<Pair<TextObject,ArrayList<TextObject>>>>();
		String result_file_name = "";
		for (GeneralOCRFacility.SavedOCRImageInfo info : saved_image_infos) {
			String file_name = info.getFileName();
			File file = new File(file_name);
			String extension = FileIO.getExtension(file);
			String base_file_name = FileIO
					.basename(file, new String[] { extension });

			if (extension.equals(""))
				extension = m_local_image_file_type;
			String path_name = file.getAbsoluteFile().getParent();
			if (!file.exists())
				path_name = m_image_dir;
			String image_file_name = path_name + separator + base_file_name
					+ "." + extension;
			result_file_name = path_name + separator + base_file_name + ".xml";
			File image_file = new File(image_file_name);
			ArrayList<Pair<TextObject,ArrayList<TextObject>>> tos = new ArrayList<Pair<TextObject,ArrayList<TextObject>>>();
			if (image_file.exists()) {
				tos = tocrDoJobReturnWordsAndCharsAsPairs(TIFFFILE, image_file_name);
				alltos.add(tos);
			}
		}

		if (alltos.size() > 1)
			return mergeTosOnOverlappingImages_Pairs(alltos, saved_image_infos);
		else if (alltos.size() == 1)
			return alltos.get(0);
		return new ArrayList<Pair<TextObject,ArrayList<TextObject>>>();
	}

	/*
	 * Compute (and return) ArrayList<TextObject>(list) on word-level basis from TOCR
	 * out of the saved images.
	 */
	public static ArrayList<TextObject> performTOCROnImageFileReturnTextObjectsWithChars(
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos) {
		// Words with attached characters, under the same resolution, skipping and merging rules as
		// the other variants.
		ArrayList<ArrayList<TextObject>> alltos = new ArrayList<ArrayList<TextObject>>();
		String result_file_name = "";
		for (GeneralOCRFacility.SavedOCRImageInfo info : saved_image_infos) {
			String file_name = info.getFileName();
			File file = new File(file_name);
			String extension = FileIO.getExtension(file);
			String base_file_name = FileIO
					.basename(file, new String[] { extension });

			if (extension.equals(""))
				extension = m_local_image_file_type;
			String path_name = file.getAbsoluteFile().getParent();
			if (!file.exists())
				path_name = m_image_dir;
			String image_file_name = path_name + separator + base_file_name
					+ "." + extension;
			result_file_name = path_name + separator + base_file_name + ".xml";
			File image_file = new File(image_file_name);
			ArrayList<TextObject> tos = new ArrayList<TextObject>();
			if (image_file.exists()) {
				tos = tocrDoJobReturnTextObjectsWithChars(TIFFFILE, image_file_name);
				alltos.add(tos);
			}
		}

		if (alltos.size() > 1)
			return mergeTosOnOverlappingImages(alltos, saved_image_infos);
		else if (alltos.size() == 1)
			return alltos.get(0);
		return new ArrayList<TextObject>();
	}
			
	public static String performTOCROnImageFileAndSaveOutResult(
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos)
			throws IOException {
		String result_file_name = "";
		// Only the first info is examined, because the loop breaks after one pass. The output name
		// is that image's base name with .xml, placed next to the image or in m_image_dir.
		for (GeneralOCRFacility.SavedOCRImageInfo info : saved_image_infos) {
			String file_name = info.getFileName();
			File file = new File(file_name);
			String extension = FileIO.getExtension(file);
			String base_file_name = FileIO
					.basename(file, new String[] { extension });

			if (extension.equals(""))
				extension = m_local_image_file_type;
			String path_name = file.getAbsoluteFile().getParent();
			if (!file.exists())
				path_name = m_image_dir;
			String image_file_name = path_name + separator + base_file_name
					+ "." + extension;
			result_file_name = path_name + separator + base_file_name + ".xml";
			break;
		}
		// Recognition itself covers all infos through the word-level path, strip merging included.
		DList alltos = performTOCROnImageFileReturnTextObjects(saved_image_infos);
		// The XML style is a static setting on TextObject, so it stays in force for later writes
		// made elsewhere.
		TextObject.setXMLSpec(TextObject.TO_XML_SPEC_VERY_ELABORATE);
		TextObject.writeTextObjectsToXMLFile(alltos, result_file_name);
		return result_file_name;
	}

	/**
	 * Pair-list counterpart of the list merges below: offsets are corrected per pair, and overlap
	 * is judged on each pair's word, so each word's character list travels with it.
	 */
	private static ArrayList<Pair<TextObject,ArrayList<TextObject>>> mergeTosOnOverlappingImages_Pairs(
			ArrayList<ArrayList<Pair<TextObject,ArrayList<TextObject>>>> tosList,
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos) {

		// Callers reach this only with two or more lists; a single list is returned as it is.
		if (tosList.size() <= 1) {
			return tosList.get(0);
		}

		GeneralOCRFacility.SavedOCRImageInfo[] infos =
			(GeneralOCRFacility.SavedOCRImageInfo[]) saved_image_infos
				.toArray(new GeneralOCRFacility.SavedOCRImageInfo[0]);

		ArrayList<Pair<TextObject,ArrayList<TextObject>>> tos = tosList.get(0);
		GeneralOCRFacility.SavedOCRImageInfo info = (GeneralOCRFacility.SavedOCRImageInfo) infos[0];
		tos = GeneralOCRFacility.correctTosOffset_Pairs(tos, (int) info
				.getXOffset(), (int) info.getYOffset());

		ArrayList<Pair<TextObject,ArrayList<TextObject>>> tos1 = tosList.get(1);
		GeneralOCRFacility.SavedOCRImageInfo info1 = (GeneralOCRFacility.SavedOCRImageInfo) infos[1];
		tos1 = GeneralOCRFacility.correctTosOffset_Pairs(tos1, (int) info1.getXOffset(),
				(int) info1.getYOffset());

		tos = mergeTosBasedOnDistanceToEdge_Pairs(tos, info, tos1, info1);
		// This writes into the first SavedOCRImageInfo of the caller's list, so after the call its
		// width spans all merged strips. For example, a first offset of 0 with a second strip at
		// offset 4400 and width 5600 gives 4400 + 5600 - 0 = 10000.
		info.setWidth((int) info1.getXOffset() + (int) info1.getWidth() - (int) info.getXOffset());

		for (int i = 2; i < infos.length; i++) {
			tos1 = tosList.get(i);
			info1 = (GeneralOCRFacility.SavedOCRImageInfo) infos[i];
			tos1 = GeneralOCRFacility.correctTosOffset_Pairs(tos1, (int) info1.getXOffset(),
					(int) info1.getYOffset());

			tos = mergeTosBasedOnDistanceToEdge_Pairs(tos, info, tos1, info1);
			info.setWidth((int) info1.getXOffset() + (int) info1.getWidth() - (int) info.getXOffset());
		}

		return tos;
	}

	/**
	 * Folds the per-strip lists from left to right. The first two are shifted into common
	 * coordinates with correctTosOffset and merged, then each further strip is shifted and merged
	 * into the running result. Lists and infos are paired by position, so entry i of tosList must
	 * belong to entry i of saved_image_infos.
	 */
	private static DList mergeTosOnOverlappingImages(DList tosList,
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos) {
		if (tosList.size() <= 1)
			return (DList) tosList.at(0);
		GeneralOCRFacility.SavedOCRImageInfo[] infos = (GeneralOCRFacility.SavedOCRImageInfo[]) saved_image_infos
				.toArray(new GeneralOCRFacility.SavedOCRImageInfo[0]);
		DList tos = (DList) tosList.at(0);
		GeneralOCRFacility.SavedOCRImageInfo info = (GeneralOCRFacility.SavedOCRImageInfo) infos[0];
		tos = GeneralOCRFacility.correctTosOffset(tos, (int) info
				.getXOffset(), (int) info.getYOffset());
		DList tos1 = (DList) tosList.at(1);
		GeneralOCRFacility.SavedOCRImageInfo info1 = (GeneralOCRFacility.SavedOCRImageInfo) infos[1];
		tos1 = GeneralOCRFacility.correctTosOffset(tos1, (int) info1
				.getXOffset(), (int) info1.getYOffset());
		tos = mergeTosBasedOnDistanceToEdge(tos, info, tos1, info1);
		// From here on info stands for everything merged so far. Its width is extended to the right
		// edge of each new piece, so the next distance test measures against the right edge of the combined image.
		info.setWidth((int) info1.getXOffset() + (int) info1.getWidth() - (int) info.getXOffset());

		// Each later strip is merged against the whole accumulated result, with info now
		// describing the combined extent rather than a single strip.
		for (int i = 2; i < infos.length; i++) {
			tos1 = (DList) tosList.at(i);
			info1 = (GeneralOCRFacility.SavedOCRImageInfo) infos[i];
			tos1 = GeneralOCRFacility.correctTosOffset(tos1, (int) info1
					.getXOffset(), (int) info1.getYOffset());
			tos = mergeTosBasedOnDistanceToEdge(tos, info, tos1, info1);
			info.setWidth((int) info1.getXOffset()
					+ (int) info1.getWidth() - (int) info.getXOffset());
		}

		return tos;
	}

	/**
	 * ArrayList twin of the DList merge, with the same order of steps and the same change to the
	 * first info's width.
	 */
	private static ArrayList<TextObject> mergeTosOnOverlappingImages(
			ArrayList<ArrayList<TextObject>> tosList,
			ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos) {
		if (tosList.size() <= 1)
			return tosList.get(0);
		GeneralOCRFacility.SavedOCRImageInfo[] infos = (GeneralOCRFacility.SavedOCRImageInfo[]) saved_image_infos
				.toArray(new GeneralOCRFacility.SavedOCRImageInfo[0]);
		ArrayList<TextObject> tos = tosList.get(0);
		GeneralOCRFacility.SavedOCRImageInfo info = (GeneralOCRFacility.SavedOCRImageInfo) infos[0];
		tos = GeneralOCRFacility.correctTosOffset(tos, (int) info
				.getXOffset(), (int) info.getYOffset());
		
		ArrayList<TextObject> tos1 = tosList.get(1);
		GeneralOCRFacility.SavedOCRImageInfo info1 = (GeneralOCRFacility.SavedOCRImageInfo) infos[1];
		tos1 = GeneralOCRFacility.correctTosOffset(tos1, (int) info1
				.getXOffset(), (int) info1.getYOffset());
		tos = mergeTosBasedOnDistanceToEdge(tos, info, tos1, info1);
		info.setWidth((int) info1.getXOffset()
				+ (int) info1.getWidth() - (int) info.getXOffset());

		for (int i = 2; i < infos.length; i++) {
			tos1 = tosList.get(i);
			info1 = (GeneralOCRFacility.SavedOCRImageInfo) infos[i];
			tos1 = GeneralOCRFacility.correctTosOffset(tos1, (int) info1
					.getXOffset(), (int) info1.getYOffset());
			tos = mergeTosBasedOnDistanceToEdge(tos, info, tos1, info1);
			info.setWidth((int) info1.getXOffset()
					+ (int) info1.getWidth() - (int) info.getXOffset());
		}

		return tos;
	}
	
	/**
	 * Merges two lists already in common coordinates. An item whose box has no valid intersection
	 * with any item of the other list is kept unconditionally. Of each overlapping pair, the item
	 * lying farther from its own strip's boundary is kept, which favors a reading taken well
	 * inside a strip.
	 */
	private static DList mergeTosBasedOnDistanceToEdge(
			DList tos1,
			GeneralOCRFacility.SavedOCRImageInfo info1,
			DList tos2,
			GeneralOCRFacility.SavedOCRImageInfo info2) {
		int i, j;
		BoundingBox box;
		TextObject to1, to2;
		DList newlist = new DList();
		DList newlist2 = new DList();
		DList overlappinglist = new DList();
		boolean found;

		// remove tos1 not overlapped with tos2
		for (i = 0; i < tos1.size(); i++) {
			to1 = (TextObject) tos1.at(i);
			found = false;
			for (j = 0; j < tos2.size(); j++) {
				to2 = (TextObject) tos2.at(j);
				box = BoundingBox.intersectBoundingBoxes(to1.getBBox(), to2
						.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (!newlist.contains(to1))
					newlist.add(to1);
			}
		}
		// They are taken out of tos1 so that the last pass only sees contested items.
		Util.removeSubList(tos1, newlist);
		// remove tos2 not overlapped with tos1
		for (i = 0; i < tos2.size(); i++) {
			to2 = (TextObject) tos2.at(i);
			found = false;
			for (j = 0; j < tos1.size(); j++) {
				to1 = (TextObject) tos1.at(j);
				box = BoundingBox.intersectBoundingBoxes(to2.getBBox(), to1
						.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (!newlist.contains(to2))
					newlist2.add(to2);
			}
		}
		Util.removeSubList(tos2, newlist2);
		// prefer text objects that are on the far ends of the overlap.
		for (i = 0; i < tos1.size(); i++) {
			to1 = (TextObject) tos1.at(i);
			found = false;
			// check if there is any text object in tos2 overlapped with tos1
			for (j = 0; j < tos2.size(); j++) {
				to2 = (TextObject) tos2.at(j);
				box = BoundingBox.intersectBoundingBoxes(to1.getBBox(), to2
						.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					// On equal distances the else branch keeps the tos2 item.
					if (Math.abs(to1.getXf() - info1.getWidth() + 1) > Math
							.abs(to2.getXf() - info2.getXOffset())) {
						if (!overlappinglist
								.contains(to1))
							overlappinglist.add(to1);
					} else {
						if (!overlappinglist
								.contains(to2))
							overlappinglist.add(to2);
					}
					break;
				}
			}
		}
		// The result is built from the three kept groups; a contested tos2 item survives only if
		// some tos1 item's first overlap chose it.
		newlist = Util.setUnion(newlist, newlist2);
		newlist = Util.setUnion(newlist, overlappinglist);
		return newlist;
	}
	
	/**
	 * ArrayList twin of the DList merge above, with the same three passes and distance rule; here
	 * tos1 and tos2 are reassigned to the lists returned by setDifference.
	 */
	private static ArrayList<TextObject> mergeTosBasedOnDistanceToEdge(
			ArrayList<TextObject> tos1,
			GeneralOCRFacility.SavedOCRImageInfo info1,
			ArrayList<TextObject> tos2,
			GeneralOCRFacility.SavedOCRImageInfo info2) {
		int i, j;
		BoundingBox box;
		TextObject to1, to2;
		ArrayList<TextObject> newlist = new ArrayList<TextObject>();
		ArrayList<TextObject> newlist2 = new ArrayList<TextObject>();
		ArrayList<TextObject> overlappinglist = new ArrayList<TextObject>();
		boolean found;

		// remove tos1 not overlapped with tos2
		for (i = 0; i < tos1.size(); i++) {
			to1 = tos1.get(i);
			found = false;
			for (j = 0; j < tos2.size(); j++) {
				to2 = tos2.get(j);
				box = BoundingBox.intersectBoundingBoxes(to1.getBBox(), to2
						.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (!newlist.contains(to1))
					newlist.add(to1);
			}
		}
		tos1 = Util.setDifference(tos1, newlist);
		// remove tos2 not overlapped with tos1
		for (i = 0; i < tos2.size(); i++) {
			to2 = tos2.get(i);
			found = false;
			for (j = 0; j < tos1.size(); j++) {
				to1 = tos1.get(j);
				box = BoundingBox.intersectBoundingBoxes(to2.getBBox(), to1
						.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (!newlist.contains(to2))
					newlist2.add(to2);
			}
		}
		tos2 = Util.setDifference(tos2, newlist2);
		// prefer text objects that are on the far ends of the overlap.
		for (i = 0; i < tos1.size(); i++) {
			to1 = tos1.get(i);
			found = false;
			// check if there is any text object in tos2 overlapped with tos1
			for (j = 0; j < tos2.size(); j++) {
				to2 = tos2.get(j);
				box = BoundingBox.intersectBoundingBoxes(to1.getBBox(), to2
						.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					if (Math.abs(to1.getXf() - info1.getWidth() + 1) > Math
							.abs(to2.getXf() - info2.getXOffset())) {
						if (!overlappinglist
								.contains(to1))
							overlappinglist.add(to1);
					} else {
						if (!overlappinglist
								.contains(to2))
							overlappinglist.add(to2);
					}
					break;
				}
			}
		}
		newlist = Util.setUnion(newlist, newlist2);
		newlist = Util.setUnion(newlist, overlappinglist);
		return newlist;
	}
	
	/**
	 * Pairs twin of the merge: overlap and distance are judged on each pair's word, and whole
	 * pairs are kept or dropped.
	 */
	private static ArrayList<Pair<TextObject,ArrayList<TextObject>>> mergeTosBasedOnDistanceToEdge_Pairs(
			ArrayList<Pair<TextObject,ArrayList<TextObject>>> tos1,
			GeneralOCRFacility.SavedOCRImageInfo info1,
			ArrayList<Pair<TextObject,ArrayList<TextObject>>> tos2,
			GeneralOCRFacility.SavedOCRImageInfo info2) {
		int i, j;
		TextObject to1, to2;
		ArrayList<Pair<TextObject,ArrayList<TextObject>>> newlist = new ArrayList<Pair<TextObject,ArrayList<TextObject>>>();
		ArrayList<Pair<TextObject,ArrayList<TextObject>>> newlist2 = new ArrayList<Pair<TextObject,ArrayList<TextObject>>>();
		ArrayList<Pair<TextObject,ArrayList<TextObject>>> overlappinglist = new ArrayList<Pair<TextObject,ArrayList<TextObject>>>();
		BoundingBox box;
		boolean found;

		// remove tos1 not overlapped with tos2
		for (i = 0; i < tos1.size(); i++) {
			to1 = tos1.get(i).first;
			found = false;
			for (j = 0; j < tos2.size(); j++) {
				to2 = tos2.get(j).first;
				box = BoundingBox.intersectBoundingBoxes(to1.getBBox(),
						to2.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (!newlist.contains(tos1.get(i)))
					newlist.add(tos1.get(i));
			}
		}
		// removeAll edits the lists passed in, so the caller's tos1 and tos2 lose their
		// uncontested pairs.
		tos1.removeAll(newlist);
		// remove tos2 not overlapped with tos1
		for (i = 0; i < tos2.size(); i++) {
			to2 = tos2.get(i).first;
			found = false;
			for (j = 0; j < tos1.size(); j++) {
				to1 = tos1.get(j).first;
				box = BoundingBox.intersectBoundingBoxes(to2.getBBox(),
						to1.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					break;
				}
			}
			if (!found) {
				if (!newlist.contains(tos2.get(i)))
					newlist2.add(tos2.get(i));
			}
		}
		tos2.removeAll(newlist2);
		// prefer text objects that are on the far ends of the overlap.
		for (i = 0; i < tos1.size(); i++) {
			to1 = tos1.get(i).first;
			found = false;
			// check if there is any text object in tos2 overlapped with tos1
			for (j = 0; j < tos2.size(); j++) {
				to2 = tos2.get(j).first;
				box = BoundingBox.intersectBoundingBoxes(to1.getBBox(), to2
						.getBBox());
				if (box != null && box.bboxIsValid()) {
					found = true;
					if (Math.abs(to1.getXf() - info1.getWidth() + 1) > Math
							.abs(to2.getXf() - info2.getXOffset())) {
						if (!overlappinglist.contains(tos1.get(i)))
							overlappinglist.add(tos1.get(i));
					} else {
						if (!overlappinglist.contains(tos2.get(j)))
							overlappinglist.add(tos2.get(j));
					}
					break;
				}
			}
		}
		newlist = Util.setUnion(newlist, newlist2);
		newlist = Util.setUnion(newlist, overlappinglist);
		return newlist;
	}
	
	/**
	 * Returns the word TextObjects as an ArrayList.
	 */
	public static ArrayList<TextObject> performTOCROnBitmapReturnTextObjectsAL(
			Bitmap bitmap, double resolution_dpi) {
		// Converts the DList from the word path into an ArrayList in enumeration order.
		ArrayList<TextObject> tos_al = new ArrayList<TextObject>();
		DList tos_dl = performTOCROnBitmapReturnTextObjects(bitmap,
				resolution_dpi);
		for (Enumeration iterator = tos_dl.elements(); iterator
				.hasMoreElements();) {
			TextObject to = (TextObject) iterator.nextElement();
			tos_al.add(to);
		}
		return tos_al;
	}

	public static DList performTOCROnBitmapReturnTextObjects(Bitmap bitmap,
			double resolution_dpi) {
		// All bitmap entry points write to the fixed name tocr_input in m_image_dir, and a file
		// from an earlier run is deleted before the new image is saved.
		String image_file_name = m_image_dir + "tocr_input" + "."
				+ m_local_image_file_type;
		File f2 = new File(image_file_name);
		if (f2.exists())
			f2.delete();
		int resolution_dpm = (int) (resolution_dpi * 39.3700787);
		ArrayList<GeneralOCRFacility.SavedOCRImageInfo> infos = saveImageToDir(
				image_file_name, bitmap, (int) resolution_dpi);
		// Recognizes the saved file or strips and merges strips, then shifts every word by the
		// bitmap's own x and y.
		DList tos = performTOCROnImageFileReturnTextObjects(infos);
		float x_offset = bitmap.getX();
		float y_offset = bitmap.getY();
		for (Enumeration iterator = tos.elements(); iterator.hasMoreElements();) {
			TextObject to = (TextObject) iterator.nextElement();
			to.translate(x_offset, y_offset);
		}
		return tos;
	}

	public static DList performTOCROnBitmapReturnChars(Bitmap bitmap,
			double resolution_dpi) {
		String image_file_name = m_image_dir + "tocr_input" + "."
				+ m_local_image_file_type;
		File f2 = new File(image_file_name);
		if (f2.exists())
			f2.delete();
		// Same save and translate steps as the word-level bitmap method, on per-character objects.
		ArrayList<GeneralOCRFacility.SavedOCRImageInfo> infos = saveImageToDir(
				image_file_name, bitmap, (int) resolution_dpi);
		DList tos = performTOCROnImageFileReturnChars(infos);
		float x_offset = bitmap.getX();
		float y_offset = bitmap.getY();
		for (Enumeration iterator = tos.elements(); iterator.hasMoreElements();) {
			TextObject to = (TextObject) iterator.nextElement();
			to.translate(x_offset, y_offset);
		}
		return tos;
	}
	
	/**
	 *   Returns an ArrayList of Pairs of Words and their corresponding Characters
	 */
	public static ArrayList<Pair<TextObject,ArrayList<TextObject>>> performTOCROnBitmapReturnWordsAndCharsAsPairs(
			Bitmap bitmap, double resolution_dpi) {
		String image_file_name = m_image_dir + "tocr_input" + "."
										+ m_local_image_file_type;
		File f2 = new File(image_file_name);
		if (f2.exists())
			f2.delete();
		ArrayList<GeneralOCRFacility.SavedOCRImageInfo> infos = saveImageToDir(
				image_file_name, bitmap, (int) resolution_dpi);
		ArrayList<Pair<TextObject,ArrayList<TextObject>>> tos = performTOCROnImageFileReturnWordsAndCharsAsPairs(infos);
		float x_offset = bitmap.getX();
		float y_offset = bitmap.getY();
		// A word and each of its characters are separate objects, so each one is translated on its
		// own.
		for( int i = 0; i < tos.size(); i++ ) {
			tos.get(i).first.translate(x_offset, y_offset);
			for( int j = 0; j < tos.get(i).second.size(); j++ ) {
				tos.get(i).second.get(j).translate(x_offset, y_offset);
			}
		}
		return tos;
	}

	/**
	 * Returns the word TextObjects, each with its characters attached.
	 */
	public static ArrayList<TextObject> performTOCROnBitmapReturnTextObjectsWithChars(
			Bitmap bitmap, double resolution_dpi) {
		String image_file_name = m_image_dir + "tocr_input" + "."
				+ m_local_image_file_type;
		File f2 = new File(image_file_name);
		if (f2.exists())
			f2.delete();
		ArrayList<GeneralOCRFacility.SavedOCRImageInfo> infos = saveImageToDir(
				image_file_name, bitmap, (int) resolution_dpi);
		ArrayList<TextObject> tos = performTOCROnImageFileReturnTextObjectsWithChars(infos);
		float x_offset = bitmap.getX();
		float y_offset = bitmap.getY();
		// Only the word objects are translated here.
		for (int i = 0; i < tos.size(); i++) {
			tos.get(i).translate(x_offset, y_offset);
		}
		return tos;
	}

	/*
	 * Groups the TOCR characters into word TextObjects.
	 */
	public static DList tocrDoJobReturnTextObjects(int job_type,
			String fileName) {
		DList txt_objs = new DList();
		// A character box wider than max_xdim pixels is only reported on debug output and is still
		// used.
		int max_xdim = 2000;

		TOCRResultItem[] items = tocrDoJob(job_type, fileName);
		if (items == null)
			return txt_objs;

		// Word state: cindex counts characters within the current word, wordText and text_att_list
		// collect its text and per-character attributes, and wordbb grows to cover every character
		// box.
		int cindex = 0;
		String wordText = "";
		DList text_att_list = new DList();
		// flags for the first and last character of the current word
		boolean word_start = true; 
		boolean word_end = false;  
		BoundingBox wordbb = null; 
		char curchar, prechar = ' ', nextchar = ' ';
		// Only ' ' and '\r' separate words, so any other character, a newline included, belongs to
		// a word. Because prechar starts as ' ' and the last item sees nextchar ' ', the first
		// character always begins a word and the final word is always closed. Example: a, b, ' ',
		// c, d, '\r' yields the words "ab" and "cd".
		for (int i = 0; i < items.length; i++) {
			curchar = items[i].ocrCha;
			if (i < items.length - 1) {
				nextchar = items[i + 1].ocrCha;
			} else {
				nextchar = ' ';
			}
			if (i > 0)
				prechar = items[i - 1].ocrCha;
			if (curchar != '\r' && curchar != ' ') {
				if (prechar == '\r' || prechar == ' ') {
					word_start = true;
					word_end = false;
				} else {
					word_start = false;
				}
				if (nextchar == '\r' || nextchar == ' ')
					word_end = true;
				if (word_start) {
					cindex = 0;
					wordText = "";
					text_att_list = new DList();
					wordbb = null;
				}
				// Each box spans from half a pixel before xPos to half a pixel before xPos + xDim:
				// xPos 10 with xDim 8 gives 9.5 to 17.5, and likewise vertically.
				BoundingBox bb = new BoundingBox();
				bb.setBoundingBoxUpperLeftX(items[i].xPos-0.5f);
				bb.setBoundingBoxUpperLeftY(items[i].yPos-0.5f);
				if (items[i].xDim > max_xdim){
					DebugOutput.println("Problem in TOCRRecognizeImage.tocrDoJobReturnTextObjects: Char has xDim " 
					 + items[i].xDim + " > reasonable ");
					}
				bb.setBoundingBoxLowerRightX(items[i].xPos+ items[i].xDim-0.5f);
				bb.setBoundingBoxLowerRightY(items[i].yPos+ items[i].yDim-0.5f);
				// The float confidence is multiplied by ten before the cast truncates it:
				// 0.87 gives 8 and 3.6 gives 36. The same holds in the other three builders.
				int confidence = (int) (items[i].confidence * 10);
				// The first two arguments are cindex and cindex + 1, so for the third letter of a
				// word they are 2 and 3.
				text_att_list.add(new AttributedText.TextAttribute(cindex,
						cindex + 1, null, 0, false, false, false, 0, bb,
						confidence));
				cindex++;
				// The first character's box seeds wordbb by copy, and every box, that one
				// included, is then unioned into it.
				if (wordbb == null) {
					wordbb = new BoundingBox();
					BoundingBox.copyBoundingBoxDelegate(bb, wordbb);
				}
				Geometry.union(wordbb, wordbb, bb);

				wordText = wordText + curchar;

				// A word is emitted only on its last character. word_start is cleared here, and
				// the next non-separator character recomputes it from prechar.
				if (word_end) {
					AttributedText att_text = new AttributedText(wordText,
							null, 0);
					att_text.setAttributes(text_att_list);
					TextObject to = new TextObject(att_text);
					to.setBoundingBox(wordbb);
					txt_objs.add(to);
					word_start = false;
				}
			}
		}
		return txt_objs;
	}

	/**
	 * Character-level variant of the word builder: it uses the same start and end detection, but
	 * every non-separator item becomes its own TextObject, whose space flags record whether it
	 * begins or ends a word.
	 */
	public static DList tocrDoJobReturnChars(int job_type, String fileName) {
		DList txt_objs = new DList();
		int max_xdim = 2000;

		TOCRResultItem[] items = tocrDoJob(job_type, fileName);
		if (items == null)
			return txt_objs;

		int cindex = 0;
		String wordText = "";
		DList text_att_list = new DList();
		// flags for the first and last character of the current word
		boolean word_start = true; 
		boolean word_end = false;  
		BoundingBox wordbb = null; 
		char curchar, prechar = ' ', nextchar = ' ';
		for (int i = 0; i < items.length; i++) {
			curchar = items[i].ocrCha;
			if (i < items.length - 1) {
				nextchar = items[i + 1].ocrCha;
			} else {
				nextchar = ' ';
			}
			if (i > 0)
				prechar = items[i - 1].ocrCha;
			if (curchar != '\r' && curchar != ' ') {
				if (prechar == '\r' || prechar == ' ') {
					word_start = true;
					word_end = false;
				} else {
					word_start = false;
				}
				if (nextchar == '\r' || nextchar == ' ')
					word_end = true;
				// every character becomes its own TextObject
					cindex = 0;
					wordText = "";
					text_att_list = new DList();
					wordbb = null;
				BoundingBox bb = new BoundingBox();
				bb.setBoundingBoxUpperLeftX(items[i].xPos-0.5f);
				bb.setBoundingBoxUpperLeftY(items[i].yPos-0.5f);
				if (items[i].xDim > max_xdim){
					DebugOutput.println("Problem in TOCRRecognizeImage.tocrDoJobReturnChars: Char has xDim " 
					 + items[i].xDim + " > reasonable ");
					}
				bb.setBoundingBoxLowerRightX(items[i].xPos+ items[i].xDim-0.5f);
				bb.setBoundingBoxLowerRightY(items[i].yPos+ items[i].yDim-0.5f);
				int confidence = (int) (items[i].confidence * 10);
				text_att_list.add(new AttributedText.TextAttribute(cindex,
						cindex + 1, null, 0, false, false, false, 0, bb,
						confidence));
				cindex++;
				if (wordbb == null) {
					wordbb = new BoundingBox();
					BoundingBox.copyBoundingBoxDelegate(bb, wordbb);
				}
				Geometry.union(wordbb, wordbb, bb);
				wordText = wordText + curchar;

				AttributedText att_text = new AttributedText(wordText, null, 0);
				att_text.setAttributes(text_att_list);
				TextObject to = new TextObject(att_text);
				to.setBoundingBox(wordbb);
				// Example: in "ab cd", a and c are marked as preceded by space, and b and d as
				// followed by space.
				if(word_start) {
					to.m_preceeded_by_space = true;
				}
				else {
					to.m_preceeded_by_space = false;
				}
				if(word_end) {
					to.m_followed_by_space = true;
				}
				else {
					to.m_followed_by_space = false;
				}
				txt_objs.add(to);
				if (word_end) {
					word_start = false;
				}
			}
		}
		return txt_objs;
	}
	
	/**
	 *   Returns an ArrayList of Pairs where each corresponds to a word and the corresponding
	 *   characters. Each pair is of the form <Word,ArrayList<Characters>>
	 */
	public static ArrayList<Pair<TextObject,ArrayList<TextObject>>> tocrDoJobReturnWordsAndCharsAsPairs(
			int job_type, String fileName) {
		// Builds each word as tocrDoJobReturnTextObjects does, together with a one-character
		// TextObject per letter; on the word's last character the word and its character list are
		// added as one pair.
		ArrayList<Pair<TextObject,ArrayList<TextObject>>> txt_objs = new ArrayList<Pair<TextObject,ArrayList<TextObject>>>();
		int max_xdim = 2000;

		TOCRResultItem[] items = tocrDoJob(job_type, fileName);
		if (items == null)
			return txt_objs;

		int cindex = 0;
		String wordText = "";
		ArrayList<TextObject> currWordChars = new ArrayList<TextObject>();
		DList text_att_list = new DList();
		// flags for the first and last character of the current word
		boolean word_start = true; 
		boolean word_end = false;  
		BoundingBox wordbb = null; 
		char curchar, prechar = ' ', nextchar = ' ';
		for (int i = 0; i < items.length; i++) {
			curchar = items[i].ocrCha;
			if (i < items.length - 1) {
				nextchar = items[i + 1].ocrCha;
			} else {
				nextchar = ' ';
			}
			if (i > 0)
				prechar = items[i - 1].ocrCha;
			if (curchar != '\r' && curchar != ' ') {
				if (prechar == '\r' || prechar == ' ') {
					word_start = true;
					word_end = false;
				} else {
					word_start = false;
				}
				if (nextchar == '\r' || nextchar == ' ')
					word_end = true;
				if (word_start) {
					cindex = 0;
					wordText = "";
					currWordChars = new ArrayList<TextObject>();
					text_att_list = new DList();
					wordbb = null;
				}
				BoundingBox bb = new BoundingBox();
				bb.setBoundingBoxUpperLeftX(items[i].xPos-0.5f);
				bb.setBoundingBoxUpperLeftY(items[i].yPos-0.5f);
				if (items[i].xDim > max_xdim){
					DebugOutput.println("Problem in TOCRRecognizeImage.tocrDoJobReturnWordsAndCharsAsPairs: Char has xDim " 
					 + items[i].xDim + " > reasonable ");
					}
				bb.setBoundingBoxLowerRightX(items[i].xPos+ items[i].xDim-0.5f);
				bb.setBoundingBoxLowerRightY(items[i].yPos+ items[i].yDim-0.5f);
				int confidence = (int) (items[i].confidence * 10);
				// The same attribute instance goes into both the word's attribute list and the
				// character's own list.
				AttributedText.TextAttribute currCharAttribute = new AttributedText.TextAttribute(cindex,
						cindex + 1, null, 0, false, false, false, 0, bb,
						confidence);
				text_att_list.add(currCharAttribute);
				cindex++;
				if (wordbb == null) {
					wordbb = new BoundingBox();
					BoundingBox.copyBoundingBoxDelegate(bb, wordbb);
				}
				Geometry.union(wordbb, wordbb, bb);
				wordText = wordText + curchar;
				
				AttributedText att_text = new AttributedText(curchar + "", null, 0);
				DList char_att_list = new DList();
				char_att_list.add(currCharAttribute);
				att_text.setAttributes(char_att_list);
				TextObject currCharTO = new TextObject(att_text);
				currCharTO.setBoundingBox(bb);
				if(word_start) {
					currCharTO.m_preceeded_by_space = true;
				}
				else {
					currCharTO.m_preceeded_by_space = false;
				}
				if(word_end) {
					currCharTO.m_followed_by_space = true;
				}
				else {
					currCharTO.m_followed_by_space = false;
				}
				currWordChars.add(currCharTO);

				 if (word_end) {
				AttributedText att_text2 = new AttributedText(wordText, null, 0);
				att_text2.setAttributes(text_att_list);
				TextObject to = new TextObject(att_text2);
				to.setBoundingBox(wordbb);
				txt_objs.add(new Pair<TextObject,ArrayList<TextObject>>(to, currWordChars));
				word_start = false;
				}
			}
		}
		return txt_objs;
	}
	
	/**
	 *  essentially same as above, except returns TextObject
	 */
	public static ArrayList<TextObject> tocrDoJobReturnTextObjectsWithChars(int job_type,
			String fileName) {
		// Same construction as the pairs builder, but the characters are attached to their word
		// with setChars and only words are returned.
		ArrayList<TextObject> txt_objs = new ArrayList<TextObject>();
		int max_xdim = 2000;

		TOCRResultItem[] items = tocrDoJob(job_type, fileName);
		if (items == null)
			return txt_objs;

		int cindex = 0;
		String wordText = "";
		ArrayList<TextObject> currWordChars = new ArrayList<TextObject>();
		DList text_att_list = new DList();
		// flags for the first and last character of the current word
		boolean word_start = true; 
		boolean word_end = false;  
		BoundingBox wordbb = null; 
		char curchar, prechar = ' ', nextchar = ' ';
		for (int i = 0; i < items.length; i++) {
			curchar = items[i].ocrCha;
			if (i < items.length - 1) {
				nextchar = items[i + 1].ocrCha;
			} else {
				nextchar = ' ';
			}
			if (i > 0)
				prechar = items[i - 1].ocrCha;
			if (curchar != '\r' && curchar != ' ') {
				if (prechar == '\r' || prechar == ' ') {
					word_start = true;
					word_end = false;
				} else {
					word_start = false;
				}
				if (nextchar == '\r' || nextchar == ' ')
					word_end = true;
				if (word_start) {
					cindex = 0;
					wordText = "";
					currWordChars = new ArrayList<TextObject>();
					text_att_list = new DList();
					wordbb = null;
				}
				BoundingBox bb = new BoundingBox();
				bb.setBoundingBoxUpperLeftX(items[i].xPos-0.5f);
				bb.setBoundingBoxUpperLeftY(items[i].yPos-0.5f);
				if (items[i].xDim > max_xdim){
					DebugOutput.println("Problem in TOCRRecognizeImage.tocrDoJobReturnTextObjectsWithChars: Char has xDim " 
					 + items[i].xDim + " > reasonable ");
					}
				bb.setBoundingBoxLowerRightX(items[i].xPos+ items[i].xDim-0.5f);
				bb.setBoundingBoxLowerRightY(items[i].yPos+ items[i].yDim-0.5f);
				int confidence = (int) (items[i].confidence * 10);
				AttributedText.TextAttribute currCharAttribute = new AttributedText.TextAttribute(cindex,
						cindex + 1, null, 0, false, false, false, 0, bb,
						confidence);
				text_att_list.add(currCharAttribute);
				cindex++;
				if (wordbb == null) {
					wordbb = new BoundingBox();
					BoundingBox.copyBoundingBoxDelegate(bb, wordbb);
				}
				Geometry.union(wordbb, wordbb, bb);
				wordText = wordText + curchar;
				
				AttributedText att_text = new AttributedText(curchar + "", null, 0);
				DList char_att_list = new DList();
				char_att_list.add(currCharAttribute);
				att_text.setAttributes(char_att_list);
				TextObject currCharTO = new TextObject(att_text);
				currCharTO.setBoundingBox(bb);
				if(word_start) {
					currCharTO.m_preceeded_by_space = true;
				}
				else {
					currCharTO.m_preceeded_by_space = false;
				}
				if(word_end) {
					currCharTO.m_followed_by_space = true;
				}
				else {
					currCharTO.m_followed_by_space = false;
				}
				currWordChars.add(currCharTO);
				// end chars

				 if (word_end) {
				AttributedText att_text2 = new AttributedText(wordText, null, 0);
				att_text2.setAttributes(text_att_list);
				TextObject to = new TextObject(att_text2);
				// Each emitted word has both space flags set, since by construction it is bounded
				// by separators or by the ends of the item sequence.
				to.m_preceeded_by_space = true;
				to.m_followed_by_space = true;
				to.setBoundingBox(wordbb);
				to.setChars(currWordChars);
				txt_objs.add(to);
				word_start = false;
				}
			}
		}
		return txt_objs;
	}

	public static String getImageDir() {
		return m_image_dir;
	}

	/**
	 * Reads words previously written as XML, for example by
	 * performTOCROnImageFileAndSaveOutResult; an IOException propagates to the caller.
	 */
	public static DList parseTOCRResultReturnTextObjects(
			String ocr_result_file_name) throws IOException {
		DList tos = TextObject.readTextObjectsFromXMLFile(ocr_result_file_name);
		return tos;
	}

	/**
	 * Saves the bitmap whole or as overlapping strips and returns one SavedOCRImageInfo per
	 * written file, holding its name, width, height and x/y offset. The merge methods rely on
	 * these offsets and on the list order, which for strips runs left to right.
	 */
	public static ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saveImageToDir(
			String saved_image_path, Bitmap bitmap, int dpi) {
		String extension = FileIO.getExtension(new File(saved_image_path));
		String file_name_prefix = FileIO.getFilePrefixString(new File(
				saved_image_path));
		// dpi is converted to dots per meter using 39.37 inches to the meter: 300 dpi gives 11811.
		int dpm = (int) (dpi * 39.3700787);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		ArrayList<GeneralOCRFacility.SavedOCRImageInfo> saved_image_infos;
		saved_image_infos = new ArrayList<GeneralOCRFacility.SavedOCRImageInfo>();

		// Group 4 compression is selected before either branch saves, so both the whole image and
		// every strip use it.
		JAICodecs.setTiffCompressionType(JAICodecs.COMPRESSION_GROUP4);
		// if width exceeds the maximum that TOCR can possibly take, split image
		// and save each split image to dir
		// record offsets and image sizes so positions of TextObjects can be
		// fixed later.
		if (width > MAX_TOCR_WIDTH) {
			Bitmap[] bmps = splitImageWithOverlap(bitmap);
			for (int i = 0; i < bmps.length; i++) {

				// Strips are named prefix_i.extension, with i counting from 0.
				String name = file_name_prefix + "_" + i + "." + extension;
				Util.saveAwtImage(name, bmps[i].getAwtImage2(), dpm, false);
				// A strip records its getX as its x offset, while the unsplit image records its
				// upper-left corner; the offsets are applied only when several lists are merged.
				saved_image_infos
						.add(new GeneralOCRFacility.SavedOCRImageInfo(name, (int) bmps[i].getWidth(),
								(int) bmps[i].getHeight(), (int) bmps[i]
										.getX(), (int) bmps[i].getBoundingBoxUpperLeftY()));
			}
		} else {
			Util.saveAwtImage(saved_image_path, bitmap.getAwtImage2(), dpm, false);
			saved_image_infos.add(new GeneralOCRFacility.SavedOCRImageInfo(
					saved_image_path, (int) bitmap.getWidth(), (int) bitmap
							.getHeight(), (int) bitmap
							.getBoundingBoxUpperLeftX(), (int) bitmap
							.getBoundingBoxUpperLeftY()));
		}

		return saved_image_infos;
	}

	/**
	 * Cuts the bitmap into full-height vertical strips; the strip count keeps each strip near
	 * MAX_TOCR_WIDTH, and neighboring strips share overlap columns.
	 */
	private static Bitmap[] splitImageWithOverlap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int num_of_split;
		int step_width;
		int overlap = (int) (MAX_TOCR_WIDTH * m_overlap_ratio);
		int ulx;
		int lrx = 0;
		// Example: width 15000 with an overlap of 600 gives ceil(15000 / 5400) = 3 strips and
		// step_width 15000 / 3 = 5000.
		num_of_split = (int) Math.ceil((double) width
				/ (MAX_TOCR_WIDTH - overlap));
		step_width = width / num_of_split;
		Bitmap[] bmps = new Bitmap[num_of_split];
		int i = 0;
		for (i = 0; i < num_of_split - 1; i++) {
			// Every piece after the first starts overlap pixels before the previous piece ended.
			// Continuing the example, the first two pieces span 0 to 5000 and 4400 to 10000.
			ulx = Math.max(0, lrx - overlap);
			lrx = (i + 1) * step_width;
			bmps[i] = (Bitmap) bitmap
					.copySimple(new BoundingBox(ulx, 0, lrx, height - 1)).at(0);
		}
		// The last piece always runs to the right edge, so no columns are lost to the integer
		// division behind step_width. In the example it spans 9400 to 14999.
		ulx = Math.max(0, lrx - overlap);
		lrx = width - 1;
		bmps[i] = (Bitmap) bitmap.copySimple(new BoundingBox(ulx, 0, lrx,
				height - 1)).at(0);
		return bmps;
	}

	public static void main(String[] args) {
		// The input and output bases come from the same TOCRBatchDir property with the same
		// default, so the .tocr_tobj files are written into the image tree itself.
		batchProcess(
				new File(System.getProperty("TOCRBatchDir", "O:\\pda\\client\\benchmarking-nov-2009\\forms-batch")),
				new File(System.getProperty("TOCRBatchDir", "O:\\pda\\client\\benchmarking-nov-2009\\forms-batch"))
				);
	}
}
