/*
 * Drives batch title-block processing, matching and classifier training over numbered scanned
 * drawing files, selected by a plan index from 1 to 6. Static tables give each plan a directory,
 * file-name prefix, digit count and first and last file number; getBaseNameArray expands these
 * into one gap-free array of names, and most loops turn a file number into a slot by subtracting
 * the numeric part of the first name. The plans 2, 3 and 5 batch tables split the files into
 * drawing sets, which createDrawingSetInfo turns into TitleBlockDrawingSetInfo objects for the
 * index-table, matching, validation and ground-truth steps. Preprocessing, OCR and parsing form a
 * chain over XML files in a caller-named subdirectory; each step reloads the XML written by the
 * one before and overwrites it. OCR-driving methods set Page.m_batch_processing and load or unload
 * the ABBYY engine around their loops, and the interactive methods read answers from standard
 * input.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering2.ISimpleCluster2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.connectedfigureclassifier.WekaRun;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.math.Histogram1d;
import com.cymelia.parc.pda.ocrutils.abbyyocr.ABBYYOcrJobSubmission;
import com.cymelia.parc.pda.tokens.Page;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.Pauser;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TreeSet;

import weka.classifiers.functions.Logistic;

/***
 * 
 * Title Block Processing related Batch , Training and Testing
 */
public class TitleBlockTraining {

	/**
	 * Answer codes returned by manualInput and switched on in
	 * createWekaTrainingInstancesForNumbers; TRUE (1) and FALSE (0) are also written as the class
	 * value of a training instance.
	 */
	final static int EXIT = 2;
	final static int TRUE = 1;
	final static int FALSE = 0;
	final static int SKIP = 3;

	/**
	 * Holds whatever getBaseNameArray built most recently; every call overwrites it, so it
	 * reflects only the last plan asked for.
	 */
	public static String[] m_base_name_array = null;

	/***
	 * plans2 batch id to drawing file indexes
	 */
	public static int[][] m_plans2_batch_indexes =
	{
		{2,54},{55,89},{90,107},{108,146},{172,180},{181,186},
		{187,199},{202,274},{276,407},{510,562},{564,599},{600,680},
		{681,810},{812,958},{983,1090}

	};

	/***
	 * plans 3 batch id to drawing file indexes
	 *
	 */
	public static int[][] m_plans3_batch_indexes =
	{
		{5316,5442},{5444,5646},{6609,6774},{6803,6893},{6896,6962},{6964,7067},
		{7068,7197},{7198,7319},{7321,7523},{7524,7617},{7619,7682},{7684,7820},
		{7821,7832},{7833,7874},{8105,8192},{8194,8227},{8229,8299},{8300,8473},
		{8475,8582},{8585,8770},{8779,8970},{8973,9125},{9128,9165},{9166,9219},
		{9221,9336},{9338,9410},{9411,9437},{9462,9511},{9513,9615},{9617,9690},
		{9736,9756},{9759,9804},{9805,9980}

	};

	/**
	 * One relation per plans 3 batch, parallel to m_plans3_batch_indexes (33 entries each, six per
	 * row and three in the last); createDrawingSetInfo reads entry batch_index, so adding a batch
	 * to one array without the other shifts or breaks the pairing.
	 */
	public static TitleBlockDrawingSetInfo.DN_DT_RELATION[] m_plans3_batch_dn_dt_relations =
	{
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,

		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,

		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,

		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,

		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,

		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
		TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT,
	};

	/***
	 * plans 5 batch id to drawing file indexes
	 *
	 */
	public static int[][] m_plans5_batch_indexes =
	{
		{184,291},{292,573},{574,695},{696,867},{868,1039},{1040,1150},{1151,1226},
		{1227,1323},{1324,1495},{1619,1730},{1731,1853},{1857,1869},{2195,2317},{2318,2444},
		{2445,2558},{2559,2617},{2699,2907},{3026,3151},{3152,3259},{3260,3326},{3327,3410},
		{3511,3611},{3760,3889},{3890,4007},{4008,4190},{4191,4207},{4208,4222},{4260,4279},
		{4729,5314}

	};

	/**
	 * Index-table page number for each plans 5 batch, parallel to m_plans5_batch_indexes (29
	 * entries each); for example batch 0 covers files 184 to 291 and its table sits on page 185.
	 * createDrawingSetInfo uses this number in place of the batch start when the plan has such a
	 * table.
	 */
	public static int[] m_plans5_indextable_indexes =
	{
		185,293,574,696,868,1040,1152,1228,1324,1619,1731,1857,2196,
		2318,2445,2559,2700,3027,3153,3262,3330,3511,3760,3890,4008,
		4192,4208,4260,4730

	};

	/**
	 * Extra index-table pages, keyed by batch index rather than plan index; createDrawingSetInfo
	 * looks here only when the index-table number it picked is negative.
	 */
	public static Hashtable<Integer, int[]> m_more_index_pages = new Hashtable<Integer, int[]>();

	static
	{
		int[] temp = {6021,6022,6023};
		// Key 5 is looked up with batch_index in createDrawingSetInfo, so it belongs to the sixth
		// batch of whichever plan reaches that branch.
		m_more_index_pages.put(5, temp);
	}

	/**
	 * Per-plan lookup tables keyed by plan index and filled by the second static block; a plan
	 * with no entry gets null, and the intValue() calls in getBaseNameArray and its siblings then
	 * throw NullPointerException.
	 */
	public static Hashtable<Integer, int[][]> m_batch_indexes = new Hashtable<Integer, int[][]>();

	/**
	 * Width in digits of the numeric part of each file name, per plan.
	 */
	public static Hashtable<Integer, Integer> m_base_name_num_digits_settings = new Hashtable<Integer, Integer>();

	/**
	 * Image root per plan; every value ends with the separator so callers can append a
	 * subdirectory or file name directly.
	 */
	public static Hashtable<Integer, String> m_drawing_directories = new Hashtable<Integer, String>();

	/**
	 * Text placed before the number in each file name; the numeric part is recovered later by
	 * stripping all non-digits, so the prefix must contain no digits.
	 */
	public static Hashtable<Integer, String> m_base_file_prefixes = new Hashtable<Integer, String>();

	/**
	 * First file number per plan; getBaseNameArray starts its array here, so slot 0 always holds
	 * this number.
	 */
	public static Hashtable<Integer, Integer> m_base_start_settings = new Hashtable<Integer, Integer>();

	/**
	 * Last file number per plan, inclusive; plan 5 spans 184 to 5315, giving 5132 names.
	 */
	public static Hashtable<Integer, Integer> m_base_end_settings = new Hashtable<Integer, Integer>();

	/**
	 * Only plan 3 has an entry; other plans fall back to DN_LEFT in createDrawingSetInfo.
	 */
	public static Hashtable<Integer, TitleBlockDrawingSetInfo.DN_DT_RELATION[]> m_dn_dt_relations = new Hashtable<Integer, TitleBlockDrawingSetInfo.DN_DT_RELATION[]>();

	/**
	 * Only plan 5 has an entry; other plans use the first file of each batch as the index-table
	 * page.
	 */
	public static Hashtable<Integer, int[]> m_indextable_indexes = new Hashtable<Integer, int[]>();

	/**
	 * Short alias for the platform separator, used for every path in this class and by callers as
	 * TitleBlockTraining.s.
	 */
	static String s = File.separator;

	/**
	 * The plan number is appended to this prefix, so plan 2 resolves to the prefix followed by "2"
	 * and a separator.
	 */
	public static String m_default_drawing_dir_prefix = "c:"+s+"tbf"+s+"images"+s+"xis"+s+"plans";

	/**
	 * The TBFDrawingDir system property overrides the prefix for plans 1 and 2; plans 3 to 6 use
	 * m_drawing_dir_prefix_pda, which the TBFDrawingDirPDA system property overrides.
	 */
	public static String m_drawing_dir_prefix = System.getProperty("TBFDrawingDir", m_default_drawing_dir_prefix);

	/**
	 * Both prefixes are read once when the class loads, so the system properties must be set
	 * before first use of this class.
	 */
	public static String m_drawing_dir_prefix_pda = System.getProperty("TBFDrawingDirPDA", "s:"+s+"data"+s+"xis"+s+"plans");

	public static int m_number_of_drawing_sides_to_test;

	public static int[] m_drawing_test_edge_order_list;


	/**
	 * Runs after the field initialisers above, in textual order, so the directory prefixes and the
	 * plans arrays are already set when they are copied into the tables.
	 */
	static
	{


		// Batch tables exist only for plans 2, 3 and 5; createDrawingSetInfo and every method
		// built on it need one of these.
		m_batch_indexes.put(2, m_plans2_batch_indexes);
		m_batch_indexes.put(3, m_plans3_batch_indexes);
		m_batch_indexes.put(5, m_plans5_batch_indexes);
		m_indextable_indexes.put(5, m_plans5_indextable_indexes);


		// For example plan 3 becomes m_drawing_dir_prefix_pda + "3" + separator, while plans 1 and
		// 2 use the other prefix.
		m_drawing_directories.put(2, m_drawing_dir_prefix+"2" + s); // plans2
		m_drawing_directories.put(1, m_drawing_dir_prefix+"1" + s); // plans
		m_drawing_directories.put(3, m_drawing_dir_prefix_pda+"3" + s);//plans3
		m_drawing_directories.put(4, m_drawing_dir_prefix_pda+"4" + s);//plans4
		m_drawing_directories.put(5, m_drawing_dir_prefix_pda+"5" + s);//plans 5
		m_drawing_directories.put(6, m_drawing_dir_prefix_pda+"6" + s);//plans 6


		// Plan 3, for instance, combines prefix "pf" with 6 digits, and its numbers run from 5316.
		m_base_name_num_digits_settings.put(1, new Integer(3));
		m_base_name_num_digits_settings.put(2, new Integer(5));
		m_base_name_num_digits_settings.put(3, new Integer(6));
		m_base_name_num_digits_settings.put(4, new Integer(8));
		m_base_name_num_digits_settings.put(5, new Integer(6));
		m_base_name_num_digits_settings.put(6, new Integer(5));

		m_base_file_prefixes.put(1,	"");
		m_base_file_prefixes.put(2,	"");
		m_base_file_prefixes.put(3, "pf");
		m_base_file_prefixes.put(4, "_");
		m_base_file_prefixes.put(5, "pf");
		m_base_file_prefixes.put(6, "");

		// Start and end values must match the files on disk with no gaps, because slot lookups
		// subtract the start number from a file number.
		m_base_start_settings.put(1, new Integer(1));
		m_base_start_settings.put(2, new Integer(1));
		m_base_start_settings.put(3, new Integer(5316));
		m_base_start_settings.put(4, new Integer(825));
		m_base_start_settings.put(5, new Integer(184));
		m_base_start_settings.put(6, new Integer(1));

		m_base_end_settings.put(1, new Integer(200));
		m_base_end_settings.put(2, new Integer(1090));
		m_base_end_settings.put(3, new Integer(9980));
		m_base_end_settings.put(4, new Integer(1020));
		m_base_end_settings.put(5, new Integer(5315));
		m_base_end_settings.put(6, new Integer(183));

		// Registered only for plan 3, so dn_dt_relations is null for every other plan.
		m_dn_dt_relations.put(3, m_plans3_batch_dn_dt_relations);

		// Four sides are listed in the order 2, 3, 1, 0; the list length matches the side count.
		m_number_of_drawing_sides_to_test = 4;
		m_drawing_test_edge_order_list = new int[] {2, 3, 1, 0};
	}


	//drawing list from a 1-based range of the string array
	public static DList makeBaseNameList(String[] string_array,
			int start, int stop)
	{
		// start and stop are 1-based and inclusive: start 1, stop 3 copies array elements 0 to 2
		// in order; a stop beyond the array length throws.
		DList string_list = new DList();
		for (int i= start -1; i<=stop -1; i++)
			string_list.add(string_array[i]);
		return string_list;
	}


	/*** generate string arrays that consists of
	 * combining string numbers within certain range
	 * set of numbers and a basefile name
	 * @param start
	 * @param end
	 * @param target_num_digits
	 * @param base_file_prefix
	 * @return
	 */
	public static String[] generateNumberListStringArray(int start, int end,
			int target_num_digits, String base_file_prefix)
	{
		// One slot per number in the inclusive range, so start 5 and end 7 give three names; start
		// equal to end + 1 gives an empty array, and start above that throws
		// NegativeArraySizeException.
		String[] string_array = new String[end -start +1];
		for (int num=start,i=0; num<= end; num++,i++)
		{
			// The formatted number, sized by target_num_digits, follows the prefix; i tracks the
			// slot while num tracks the file number.
			String num_string = new String(Util.formatIntForNDigitsLeadingZeros(
					num, target_num_digits));
			string_array[i] = base_file_prefix + num_string;
		}
		return string_array;
	}



	/***
	 *
	 * @param plan_index
	 * @param xml_dir
	 * @param start
	 * @param end
	 * @param side_index
	 * @param loadImage
	 * @return
	 * @throws Exception
	 */
	public static DList loadTBPsFromXML(int plan_index, String xml_dir, int start, int end,
			int side_index, boolean loadImage)
			throws Exception
	{
		// start and end are file numbers, not slots; each page is loaded from XML in turn and
		// appended to the returned list.
		DList tbps = new DList();
		// Rebuilds the name array and overwrites m_base_name_array.
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		String drawing_dir = getDrawingDirectory(plan_index);
		for (int j= start; j<= end; j++)
		{
			//compute the actual index, assuming they are continuous
			int index = j - Integer.parseInt(base_name_array[0].replaceAll("\\D", ""));
			if (j < 0) return tbps;
			// The slot is the file number minus the digits of the first name; plan 3 starts at
			// 5316, so j = 5320 reads slot 4. This works only because the names form a gap-free
			// run.
			String base_name = base_name_array[index];
			TitleBlockPage tbp = loadTBPFromXML(drawing_dir, xml_dir, base_name, side_index,
					loadImage);
			tbps.add(tbp);
		}
		return tbps;
	}

	/**
	 * Prints the base name and the side-prefixed name, loads the page from XML and, when the image
	 * is loaded, displays it.
	 */
	public static TitleBlockPage loadTBPFromXML(String drawing_dir, String xml_dir, String base_name,
			int side_index, boolean loadImage)
	throws Exception
	{
		System.out.println(base_name);
		// side_index must be a valid index into m_drawing_side_prefixes; the same array supplies
		// the XML file name prefix elsewhere.
		System.out.println("load " + TitleBlockPage.m_drawing_side_prefixes[side_index]
		               								+ base_name);
		TitleBlockPage tbp = TitleBlockPage.fromXML(drawing_dir, xml_dir,
				base_name, side_index, loadImage);
		if ( loadImage) tbp.view();
		return tbp;
	}


	public static void processPlansTBPs(int plan_index, int start, int end,
			int resolution, String xml_dir)
	{
		// Side 2 first, then side 3; each call loads and unloads the OCR engine on its own.
		processTBPs(plan_index, start, end, 2, resolution, xml_dir);
		processTBPs(plan_index, 1, end, 3, resolution, xml_dir);
	}


	/***
	 * create text object arrays for every title block
	 * and save them to XML
	 *
	 * @param start
	 * @param end
	 */
	public static void processTBPs(int plan_index, int start, int end,
			int side_index, int resolution, String xml_dir)
	{
		// The batch flag is raised for the whole run and lowered at the end, whether or not an
		// exception occurred.
		Page.m_batch_processing = true;
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		String drawing_dir = getDrawingDirectory(plan_index);
		// Loads the OCR engine only once; the unload after the try block releases it.
		if (!ABBYYOcrJobSubmission.isInited()) ABBYYOcrJobSubmission.initABBYY();
		try
		{
			for (int j= start; j<= end; j++)
			{
				// Always the first name of the plan; it serves only to find the start number for
				// the slot calculation below.
				String base_name = base_name_array[0];
				//compute the actual index, assuming they are continuous
				int index = j - Integer.parseInt(base_name.replaceAll("\\D", ""));
				//for each drawing side process
				if (side_index > 0)
				{
					// Output path is the plan directory, xml_dir and the side prefix plus base
					// name with ".xml"; later steps rebuild the same path to reload the page.
					String xml_full_name = getDrawingDirectory(plan_index) + TitleBlockTraining.s
					+ xml_dir + TitleBlockTraining.s + TitleBlockPage.m_drawing_side_prefixes[side_index]
															+ base_name_array[index] + ".xml";
					TitleBlockPage tbp = TitleBlockPage.processPageFromTitleSideImage(drawing_dir,
							base_name_array[index], side_index, resolution, true);
					tbp.toXML(xml_full_name);
					tbp.view();
				}
				else//do both sides
				{
					// side_index 0 or below processes sides 2 and 3 into two separate XML files
					// without displaying them.
					String xml_full_name = getDrawingDirectory(plan_index) + TitleBlockTraining.s
					+ xml_dir + TitleBlockTraining.s + TitleBlockPage.m_drawing_side_prefixes[2]
															+ base_name_array[index] + ".xml";
					TitleBlockPage tbp = TitleBlockPage.processPageFromTitleSideImage(drawing_dir,
							base_name_array[index], 2, resolution, true);
					tbp.toXML(xml_full_name);

					xml_full_name = getDrawingDirectory(plan_index) + TitleBlockTraining.s
					+ xml_dir + TitleBlockTraining.s + TitleBlockPage.m_drawing_side_prefixes[3]
															+ base_name_array[index] + ".xml";
					tbp = TitleBlockPage.processPageFromTitleSideImage(drawing_dir,
							base_name_array[index], 3, resolution, true);
					tbp.toXML(xml_full_name);
				}
			}
		}
		catch(Exception e)
		{
			// The try block surrounds the whole loop, so the first failing page ends the rest of
			// the range.
			e.printStackTrace();
			Page.m_batch_processing = false;
			if (ABBYYOcrJobSubmission.isInited())
				ABBYYOcrJobSubmission.unloadABBYY();
		}
		// After the catch has unloaded the engine, isInited() is false here, so the engine is not
		// unloaded twice.
		if (ABBYYOcrJobSubmission.isInited())
			ABBYYOcrJobSubmission.unloadABBYY();
		Page.m_batch_processing = false;
	}

	/***
	 * Sequential pre-processing of title block pages for ABBYY OCR
	 *
	 * @param start
	 * @param end
	 */
	public static void preprocessTBPsAndSaveImagesToOCR(int plan_index, int start, int end,
			int side_index, int resolution, String xml_dir)
	{
		// start and end are file numbers; each page is preprocessed so its side image is ready for
		// the separate OCR step.
		Page.m_batch_processing = true;
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		String drawing_dir = getDrawingDirectory(plan_index);
		for (int j= start; j<= end; j++)
		{
			String base_name = base_name_array[0];
			//compute the actual index, assuming they are continuous
			int index = j - Integer.parseInt(base_name.replaceAll("\\D", ""));
			//for each drawing side process
			try
			{

				// Preprocessing produces the page object, which is saved to XML so
				// ocrTBPsAndSaveToFiles can reload it.
				TitleBlockPage tbp = TitleBlockPage.preprocessPageFromTitleSideImageAndSaveToOCR(
						drawing_dir, base_name_array[index], side_index, resolution,true);
				String xml_full_name = getDrawingDirectory(plan_index) + TitleBlockTraining.s
				+ xml_dir + TitleBlockTraining.s + TitleBlockPage.m_drawing_side_prefixes[side_index]
														+ base_name_array[index] + ".xml";
				tbp.toXML(xml_full_name);
			}
			catch(Exception e)
			{
				// The try sits inside the loop, so a failing page is reported and the next page
				// still runs.
				e.printStackTrace();
			}
		}
	}


	/***
	 *
	 * serial OCR of title block pages, results are saved to files
	 * @param plan_index
	 * @param start
	 * @param end
	 */
	public static void ocrTBPsAndSaveToFiles(int plan_index, int start, int end,
			int side_index, int resolution, String xml_dir)
	{
		// Unlike the preprocessing and parsing steps, start and end here are 1-based slots: start
		// 1, end 10 reads slots 0 to 9.
		Page.m_batch_processing = true;
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		String drawing_dir = getDrawingDirectory(plan_index);
		// Caps the range at the array length so the loop cannot run past the last name.
		end = Math.min(end, base_name_array.length);
		for (int j= start -1; j< end; j++)
		{
			try
			{
				String xml_full_name = getDrawingDirectory(plan_index) + TitleBlockTraining.s
				+ xml_dir + TitleBlockTraining.s + TitleBlockPage.m_drawing_side_prefixes[side_index]
														+ base_name_array[j] + ".xml";
				// Reloads the XML that preprocessTBPsAndSaveImagesToOCR wrote, without loading the
				// image.
				TitleBlockPage tbp = TitleBlockPage.fromXML(drawing_dir, xml_dir,
						base_name_array[j], side_index, false);
				// Runs OCR on the side image, saves the result to file, then rewrites the page XML
				// in place.
				tbp.ocrPageSideImageAndSaveToFile();
				tbp.toXML(xml_full_name);
			}
			catch(Exception e)
			{
				// The engine is unloaded and the flag lowered, but the loop continues with the
				// next page.
				Page.m_batch_processing = false;
				if (ABBYYOcrJobSubmission.isInited())
					ABBYYOcrJobSubmission.unloadABBYY();
				e.printStackTrace();
			}
		}
		if (ABBYYOcrJobSubmission.isInited())
			ABBYYOcrJobSubmission.unloadABBYY();
		Page.m_batch_processing = false;
	}

	/***
	 * Parse the OCR results of the title block pages and save them to XML
	 * @param start
	 * @param end
	 */
	public static void parseTBPOCRResults(int plan_index, int start, int end,
			int side_index, int resolution, String xml_dir)
	{
		// Third step of the chain; it reads the XML left by the OCR step, with start and end again
		// taken as file numbers.
		Page.m_batch_processing = true;
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		String drawing_dir = getDrawingDirectory(plan_index);
		try
		{
			for (int j= start; j<= end; j++)
			{
				String base_name = base_name_array[0];
				//compute the actual index, assuming they are continuous
				int index = j - Integer.parseInt(base_name.replaceAll("\\D", ""));
				String xml_full_name = getDrawingDirectory(plan_index)
								+ TitleBlockTraining.s
								+ xml_dir + TitleBlockTraining.s
								+ TitleBlockPage.m_drawing_side_prefixes[side_index]
														+ base_name_array[index] + ".xml";
				TitleBlockPage tbp = TitleBlockPage.fromXML(drawing_dir, xml_dir,
						base_name_array[index], side_index, false);

				// Results must be attached to the page zones before structureGrouping works on
				// them; the grouped page then overwrites the same XML.
				tbp.parsePageOCRResultAndSetToPageZones();
				tbp.structureGrouping();
				tbp.toXML(xml_full_name);
			}
		}
		catch(Exception e)
		{
			// A failure ends the remaining range, because the loop sits inside this try.
			Page.m_batch_processing = false;
			if (ABBYYOcrJobSubmission.isInited())
				ABBYYOcrJobSubmission.unloadABBYY();
			e.printStackTrace();
		}
		if (ABBYYOcrJobSubmission.isInited())
			ABBYYOcrJobSubmission.unloadABBYY();
		Page.m_batch_processing = false;
	}

	/***
	 * Plot the neighbour distance ratio histograms of the
	 * plans 2 index table pages
	 *
	 * @param xml_dir
	 * @param start
	 * @param end
	 *
	 */
	public static void getIndexTableStatistics(String xml_dir,
			int start, int end)
	{
		// Fixed to plan 2; each batch's first file is taken as its index-table page and formatted
		// with 5 digits, the plans 2 width.
		int plan_index = 2;
		Page.m_batch_processing = true;
		try
		{
			// Tall plot window so each batch can occupy its own 300-pixel row.
			Fplot.setPlotDisplayWindowHeight(5000);
			// i is a 0-based batch index; start 1 begins with batch 0 (files 2 to 54).
			for (int i = start-1 ; i < end ; i ++)
			{
				int num = m_plans2_batch_indexes[i][0];
				String base_name = new String(Util.formatIntForNDigitsLeadingZeros(
						num, 5));
				String drawing_dir = (String)m_drawing_directories.get(plan_index);
				System.out.println(i +
						"Process  " + base_name);
				TitleBlockIndexPage tip = TitleBlockIndexPage.fromXML(drawing_dir, xml_dir, base_name, false);
				DList tos = tip.getAllSingleTextObjects();
				//coarse word seperation

				Histogram1d hist = TitleBlockIndexPage.getTOsNeighbourDistanceRatioHistogram(tos,
						null, Geometry.HORIZONTAL, 10.0f, -1);
				// curve smooth, textline formation
				hist.simpleSmoothHistogram();
				// The word-gap threshold is the first global minimum after the histogram peak; it
				// must be set on the page before createTextLines builds lines with it.
				int index1 = hist.findIndexWithMaxDistribution();
				int threshold_index = hist.findFirstGlobalMinimalAfterIndex(index1);

				tip.m_inline_word_dist_ratio_thresh = hist.getValue(threshold_index);

				tip.createTextLines();
				DList tls = tip.getAllTextLines();

				// Lines are rebuilt after noise removal so the vertical histogram sees only the
				// remaining lines.
				tip.removeLineNoises();
				tls = tip.getAllTextLines();

				// Vertical spacing between text lines, computed with different parameters from the
				// horizontal word spacing above.
				Histogram1d vert_hist = TitleBlockIndexPage.getTOsNeighbourDistanceRatioHistogram(
						tls, null, Geometry.VERTICAL, 4.0f, 10);

				// Row i*300, column 0 shows the vertical histogram; columns 700 and 1400 show the
				// horizontal one after its second and third smoothing.
				Fplot.setPlotLocation(0, i*300);
				Fplot.fplot(vert_hist.getHisto());

				hist.simpleSmoothHistogram();

				Fplot.setPlotLocation(700, i*300);
				Fplot.fplot(hist.getHisto());
				hist.simpleSmoothHistogram();

				Fplot.setPlotLocation(1400, i*300);
				Fplot.fplot(hist.getHisto());

			}
			Page.m_batch_processing = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (ABBYYOcrJobSubmission.isInited())
				ABBYYOcrJobSubmission.unloadABBYY();
			Page.m_batch_processing = false;
		}
	}


	/***
	 * get base name based on the integer number and the plan index
	 * @param plan_index
	 * @param digits
	 * @return
	 */
	public static String getBaseNameFromDigits(int plan_index, int digits)
	{
		// Works for any number, inside or outside the plan's start and end range; plan 5 with 185
		// gives "pf" followed by the 6-digit form of 185.
		int numdigits = m_base_name_num_digits_settings.get(plan_index).intValue();
		String base_file_prefix =  m_base_file_prefixes.get(plan_index);
		String base_name = base_file_prefix +
		Util.formatIntForNDigitsLeadingZeros(digits, numdigits);
		return base_name;
	}

	/***
	 * base name array for a particular digit range, based on the digit ranges
	 * the base name array can only be continuous
	 *
	 * note start is not index
	 *
	 * @param plan_index
	 * @param start
	 * @param end
	 * @return
	 */
	public static String[] getBaseNameArrayFromDigitRanges(int plan_index, int start, int end )
	{
		// Slot i - start holds number i, so start 10, end 12 gives three names for 10, 11 and 12.
		String[] base_names = new String[end - start +1 ];
		int numdigits = TitleBlockTraining.m_base_name_num_digits_settings.get(plan_index).intValue();
		String base_file_prefix = TitleBlockTraining.m_base_file_prefixes.get(plan_index);
		for (int i = start ; i <= end; i++)
		{
			String base_name = base_file_prefix +
			Util.formatIntForNDigitsLeadingZeros(i, numdigits);
			base_names[i-start] = base_name;
		}
		return base_names;
	}


	public static void preprocessingPlansImages(int plan_index, int start, int end)
	throws Exception
	{
		// The drawing-set info describes an arbitrary inclusive file range in the plan's images
		// subdirectory.
		TitleBlockDrawingSetInfo tbdsi = new TitleBlockDrawingSetInfo();
		String drawing_dir = getDrawingDirectory(plan_index);
		int numdigits = m_base_name_num_digits_settings.get(plan_index).intValue();
		String prefix =  m_base_file_prefixes.get(plan_index);
		tbdsi.drawing_set_directory = drawing_dir + File.separator + "images";
		tbdsi.drawing_set_numof_digits = numdigits;
		tbdsi.drawing_set_name_prefix = prefix;
		tbdsi.drawing_set_start_index = start;
		tbdsi.drawing_set_end_index = end;
		// Subdirectories are created before processing, which writes side 2 at resolution 300 into
		// "xmls300".
		TitleBlockDrawingSetProcessing.createProcessingSubDirs(tbdsi, drawing_dir);
		TitleBlockDrawingSetProcessing.processDrawingSetTBPsAndSaveToXML(tbdsi,
				drawing_dir, 2, 300, "xmls300");
	}



	/**
	 * Builds the drawing-set description for one 0-based batch: the batch's file range plus the
	 * index-table pages that list its drawings. Plans without a batch table make batch_indexes
	 * null, and the lookups below throw.
	 */
	public static TitleBlockDrawingSetInfo createDrawingSetInfo(int plan_index, int batch_index )
	{

		String drawing_dir = getDrawingDirectory(plan_index)+File.separator + "images";
		int numdigits = m_base_name_num_digits_settings.get(plan_index).intValue();
		String prefix =  m_base_file_prefixes.get(plan_index);
		int[][] batch_indexes = m_batch_indexes.get(plan_index);
		TitleBlockDrawingSetInfo.DN_DT_RELATION[] dn_dt_relations =
			m_dn_dt_relations.get(plan_index);
		int[] index_table_indexes = m_indextable_indexes.get(plan_index);
		int num =0;
		// Plan 5 uses its index-table page, for example batch 1 gives 293 in the range 292 to 573;
		// other plans use the batch's first file, such as 5316 for plans 3 batch 0.
		if (index_table_indexes != null) num = index_table_indexes[batch_index];
		else num = batch_indexes[batch_index][0];
		int batch_start = batch_indexes[batch_index][0];
		int batch_end = batch_indexes[batch_index][1];
		int[] more_indexes ={num};
		// A negative number selects the extra pages table instead, and the batch start moves to
		// the first extra page.
		if (num<0)
		{
			more_indexes = m_more_index_pages.get(batch_index);
			batch_start =more_indexes[0];
		}
		// The comparator decides both the order of the table pages and which entries count as
		// duplicates.
		TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo> table_info_list = new TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo>(
			new TitleBlockDrawingSetInfo.IndexTableInfoComparator());
		for (int j=0;j<more_indexes.length; j++)
		{
			num = more_indexes[j];
			// Corner coordinates start at zero.
			int ulx =0;
			int uly =0;
			int llx =0;
			int lly =0;
			TitleBlockDrawingSetInfo.DN_DT_RELATION dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT;
			// Per-batch relation for plan 3; DN_LEFT for every other plan.
			if (dn_dt_relations != null) dn_dt_relation = dn_dt_relations[batch_index];
			TitleBlockDrawingSetInfo.IndexTableInfo index_table_info
				= new TitleBlockDrawingSetInfo.IndexTableInfo(num, ulx, uly, llx, lly, dn_dt_relation);
			table_info_list.add(index_table_info);
		}

		TitleBlockDrawingSetInfo tbbi =
			TitleBlockDrawingSetInfo.createDrawingSetInfo(drawing_dir, prefix, batch_start, batch_end, numdigits,
					table_info_list);
			return tbbi;
	}
	/***
	 * Process the index table pages of each drawing set
	 * and save the results to XML
	 *
	 * @param plan_index
	 * @param ocr
	 * @param preprocess
	 * @param xml_dir
	 * @param page_resolution
	 * @param start
	 * @param end
	 *
	 */
	public static void processIndexTables(int plan_index, boolean ocr,
			boolean preprocess, String xml_dir, int page_resolution, int start, int end)
	{
		// Batches run from start to end, 1-based; each writes its index-table XML and then the
		// drawing-set info under its default name.
		Page.m_batch_processing = true;
		String drawing_dir = getDrawingDirectory(plan_index);
		try
		{
			// The OCR engine is loaded only when OCR is requested.
			if (ocr && !ABBYYOcrJobSubmission.isInited())
					ABBYYOcrJobSubmission.initABBYY();
			Pauser pauser = new Pauser();
			for (int i = start-1; i< end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo(plan_index, i);
				TitleBlockDrawingSetProcessing.processDrawingSetIndexTableAndSaveToXML(tbdsi,
						drawing_dir, ocr, preprocess, xml_dir, page_resolution);
				tbdsi.toXMLWithDefaultName(drawing_dir);
				// Waits on the pauser between sets.
				pauser.pause();
			}
			if (ocr && ABBYYOcrJobSubmission.isInited())
					ABBYYOcrJobSubmission.unloadABBYY();
			Page.m_batch_processing = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (ABBYYOcrJobSubmission.isInited())
				ABBYYOcrJobSubmission.unloadABBYY();
			Page.m_batch_processing = false;
		}
	}


	/***
	 * Assume index tables are OCR'ed, the method creates the grd truth data,
	 * Or corrects the index table results
	 *
	 * @param plan_index
	 * @param index_table_xml_dir
	 * @param create : if true, create grd truth data,
	 *                 otherwise, correct existing grd truth data
	 * @param start
	 * @param end
	 */
	public static void createAndcorrectIndexTablesGrdTruthData( int plan_index,
			String index_table_xml_dir, boolean create, int start, int end )
	{
		// Needs processIndexTables to have saved each set's info XML, because the saved copy
		// replaces the freshly built one.
		Pauser pauser = new Pauser();
		try
		{
			for (int i = start-1; i< end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo( plan_index, i);
				String drawing_dir = getDrawingDirectory(plan_index);
				// The new info only supplies the default XML name; the object actually used is the
				// one reloaded from that file.
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi
						.getDrawingSetDefaultOutputXMLName(drawing_dir));
				// Ground-truth files are named after the first page of the set.
				String grd_base_name = tbdsi.getBaseName(tbdsi.drawing_set_start_index);
				// In create mode a set with no parsed table is skipped; in correction mode it goes
				// ahead with the existing ground truth.
				if (create && tbdsi.parsed_index_table == null)
				{
					System.out.println("Invaid index table, skipping...");
					continue;
				}
				TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo> info_list = tbdsi.index_sheet_info_list;
				// Each index page is re-parsed with its drawing-number relation and displayed for
				// the operator to compare.
				for (Iterator it=info_list.iterator(); it.hasNext();)
				{
					TitleBlockDrawingSetInfo.IndexTableInfo tbditi =
						(TitleBlockDrawingSetInfo.IndexTableInfo)it.next();
					String base_name = TitleBlockTraining.getBaseNameFromDigits(
							plan_index, tbditi.page_number);
					System.out.println("Process " + base_name);
					TitleBlockIndexPage tip = TitleBlockIndexPage.fromXML(drawing_dir, index_table_xml_dir, base_name, false);
					tip.setDNDTRelation(tbditi.dn_dt_relation);
					tip.parseIndexPage();
					tip.view();
				}
				if (create)
				TitleBlockIndexPage.createGrdTruthAndSaveToXML(tbdsi.parsed_index_table,
						drawing_dir, "grdtruth", grd_base_name);

				// Reloaded from "grdtruth" in both modes, so correction mode edits whatever a
				// previous run saved.
				TitleBlockIndexPage tipg = TitleBlockIndexPage.fromXML(drawing_dir, "grdtruth", grd_base_name, false);

				for (int k=0; k<tipg.m_dt_dns.length -1; k++)
				{
					//ask for a correction when the drawing numbers are missing digits,
					//decrease within the same prefix or contain unexpected characters
					String dn2text = tipg.m_dt_dns[k+1][1];
					// Only digits are compared: "A-101" then "A-99" gives 101 and 99, which drop
					// within prefix 'A' and prompt, while "A-101" then "B-5" does not. The pattern
					// flags any non-word character except '-' and '.', so "A/101" or "A 101"
					// prompts but "A-1.2" does not.
					String dn1 = tipg.m_dt_dns[k][1].replaceAll("\\D", "");
					String dn2 = tipg.m_dt_dns[k+1][1].replaceAll("\\D", "");
					if(dn1.length()==0 || dn2.length()==0 || ((Integer.valueOf(dn2).intValue() -
							Integer.valueOf(dn1).intValue() < 0 &&
							tipg.m_dt_dns[k][1].charAt(0) == tipg.m_dt_dns[k+1][1].charAt(0)))
							||
							dn2text.matches(".*[\\W&&[^-.]].*"))
					{
						System.out.println(tipg.m_dt_dns[k][1]);
						System.out.println(tipg.m_dt_dns[k+1][1]);
						System.out.println("Enter correct dn");
						// Typing ";" keeps the current value; anything else replaces the following
						// row's number.
						String token = readFromInputStream();
						if (!token.equals(";"))
						tipg.m_dt_dns[k+1][1] = token;
					}

				}
				// Only the table data is written back to the ground-truth directory.
				tipg.toXMLTableDataOnly(drawing_dir, "grdtruth");
			}
			pauser.pause();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/***
	 * Assume the index table and the batch matching are OCR'ed, the method creates
	 * matching grd truth data (batch to table matching),
	 * Or corrects the index table results
	 *
	 *
	 * @param plan_index
	 * @param create : if true, create grd truth data,
	 *                 otherwise, correct existing grd truth data
	 * @param start
	 * @param end
	 * @param matching_threshold
	 * @param index_table_xml_dir
	 * @param grdtruth_dir, target dir for grd truth files
	 */
	public static void createAndCorrectBatchMatchingGrdTruthDataFromMatchingResults(
			int plan_index, boolean create, int start, int end, float matching_threshold,
			String index_table_xml_dir, String grdtruth_dir)
	{
		// Needs each set's saved info XML and an existing ground-truth file named after the set's
		// first page.
		Pauser pauser = new Pauser();
		try
		{
			for (int i = start-1 ; i< end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo(plan_index, i);
				String drawing_dir = getDrawingDirectory(plan_index);
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi.getDrawingSetDefaultOutputXMLName(
						drawing_dir));
				String grd_base_name = tbdsi.getBaseName(tbdsi.drawing_set_start_index);
				//always load grd truth
				TitleBlockIndexPage tip_grd = TitleBlockIndexPage.fromXML(drawing_dir, grdtruth_dir,
						grd_base_name, false);
				String[] batch_base_name_array = tbdsi.getBaseNameArray();
				// In create mode a failed matching asks the operator; "x" leaves the set loop
				// without saving the current set.
				if (create && !tbdsi.matching_successful)
				{
					System.out.println("invalid batch matching, " +
							"Press x to exit, Press any other key to continue");
					String token = readFromInputStream();
					if (token.equals("x")) break;


				}
				TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo> info_list = tbdsi.index_sheet_info_list;
				for (Iterator it=info_list.iterator(); it.hasNext();)
				{
					TitleBlockDrawingSetInfo.IndexTableInfo tbditi =
						(TitleBlockDrawingSetInfo.IndexTableInfo)it.next();
					String base_name = TitleBlockTraining.getBaseNameFromDigits(
							plan_index, tbditi.page_number);
					System.out.println("Process " + base_name);
					TitleBlockIndexPage tip = null;
					// Index pages are parsed and shown only in create mode, for visual checking.
					if (create)
					{
						tip = TitleBlockIndexPage.fromXML(drawing_dir, index_table_xml_dir, base_name, false);
						tip.setDNDTRelation(tbditi.dn_dt_relation);
						tip.parseIndexPage();
						tip.view();
					}
				}//end for each set

				System.out.println("##### batch_matching_result#####");
				System.out.print(tbdsi.getDrawingSetMatchingInfomation());
				System.out.println("##### ground_ truth#####");
				System.out.print(tip_grd.getDrawingNumberDrawingTitles());

				// A set already marked as matched asks before being redone; "x" stops the whole
				// run.
				if (tip_grd.getGrdTruthProcessStatus()== TitleBlockIndexPage.MATCHING_GRDTRUTHED)
				{
					System.out.println("This matching has already been grdtruthed, continue? ");
					System.out.println("Press x to exit, Press any other key to continue");
					String token = readFromInputStream();
					if (token.equals("x")) break;
				}
				if (create)
				{
					//only matches that pass the threshold are recorded
					tip_grd.setGrdTruthProcessStatus(TitleBlockIndexPage.INDEXTABLE_GRDTRUTHED);
					// Maps each row of the parsed table to its ground-truth row.
					Hashtable match_with_grdtruth_table =
						TitleBlockIndexPage.matchIndexTableWithGrdTruth(
									tbdsi.parsed_index_table, tip_grd);
					// One entry per page of the batch, holding a table row or a negative value
					// when no match clears the threshold.
					int[] matching_pairs = tbdsi.createMatchingPairsBasedOnThreshold(matching_threshold);
					if (tip_grd.m_match_with_batch_pages_by_dn != null)
						tip_grd.m_match_with_batch_pages_by_dn.clear();
					if (tip_grd.m_match_with_batch_pages != null)
						tip_grd.m_match_with_batch_pages.clear();

					// Entry k is paired with batch page k, so the matching result and the
					// base-name array must be in the same order.
					for (int k=0; k<matching_pairs.length; k++)
					{
						int table_index = matching_pairs[k];
						String batch_base_name = batch_base_name_array[k];
						if (table_index >=0)
						{
							int grdtruth_index = ((Integer)match_with_grdtruth_table.get(table_index)).intValue();
							tip_grd.addMatchingPairByDN(batch_base_name, grdtruth_index);
							if ( grdtruth_index != -1)
								System.out.println(batch_base_name + "***"+grdtruth_index
									+ " " + tip_grd.m_dt_dns[grdtruth_index][1]);
							else
								System.out.println(batch_base_name + "***"+grdtruth_index);

						}
						else
						{
							// Pages with no match above the threshold are stored as -1.
							tip_grd.addMatchingPairByDN(batch_base_name, -1);
							System.out.println(batch_base_name + "***"+"-1");
						}
					}
				}
				//check the continuity of consecutive matches
				for (int k=0; k< batch_base_name_array.length -2; k++)
				{
					String batch_base_name = batch_base_name_array[k];
					String batch_base_name2 = batch_base_name_array[k+1];
					String batch_base_name3 = batch_base_name_array[k+2];

					String dn = (String)tip_grd.m_match_with_batch_pages_by_dn.get(batch_base_name);
					String dn2 = (String)tip_grd.m_match_with_batch_pages_by_dn.get(batch_base_name2);
					String dn3 = (String)tip_grd.m_match_with_batch_pages_by_dn.get(batch_base_name3);

					int table_index = tip_grd.getTableIndex(dn);
					int table_index2 = tip_grd.getTableIndex(dn2);
					int table_index3 = tip_grd.getTableIndex(dn3);
					if ((table_index2 - table_index !=1) || (table_index3 - table_index2 !=1))
					{
						System.out.println(batch_base_name + " " + table_index +
								" " + ((table_index >= 0)? tip_grd.m_dt_dns[table_index][1]: " NOT FOUND")
								);
						System.out.println(batch_base_name2 + " " + table_index2 +
								" " + ((table_index2 >= 0)? tip_grd.m_dt_dns[table_index2][1]: " NOT FOUND")
								);
						System.out.println(batch_base_name3 + " " + table_index3 +
								" " + ((table_index3 >= 0)? tip_grd.m_dt_dns[table_index3][1]: " NOT FOUND")
								);
						System.out.println("Enter correct  DN for " + batch_base_name2
								+ " Enter x to exit without saving, s to exit and save");
						// "x" returns without saving, "s" saves and returns, ";" keeps the pair,
						// and any other input is parsed as the row number for the middle page.
						String token = readFromInputStream();
						if (token.equals("x")) return;
						if (token.equals("s"))
						{
							tip_grd.toXMLTableDataOnly(drawing_dir, grdtruth_dir);
							return;
						}
						if (!token.equals(";"))
							tip_grd.addMatchingPairByDN(batch_base_name2, Integer.valueOf(token));

					}

				}
				// Marks the set as matched and saves only once every triple has been checked.
				tip_grd.setGrdTruthProcessStatus(TitleBlockIndexPage.MATCHING_GRDTRUTHED);
				tip_grd.toXMLTableDataOnly(drawing_dir, grdtruth_dir);
				pauser.pause();
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public static String readFromInputStream()
	{
		// Reads one chunk of up to 500 characters from standard input and trims it, so the line
		// terminator is dropped.
		InputStreamReader br = new InputStreamReader( System.in );
		int ret = 0;
		char[] input = new char[500];
		try
		{
			ret = br.read(input, 0, input.length);

		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		return new String(input, 0, ret).trim();
	}

	/**
	 * Loads and unloads the OCR engine around every page so memory can be watched across repeated
	 * cycles; start and end are 1-based slots.
	 */
	public static void testABBYYMemoryLeak(int plan_index, int start, int end,
			int drawing_side_index)
	{
		Page.m_batch_processing = true;
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		String drawing_dir = getDrawingDirectory(plan_index);
		end = Math.min(end, base_name_array.length);
		// Initial load before the loop; inside the loop the engine is unloaded after each page and
		// reloaded before the next.
		if (!ABBYYOcrJobSubmission.isInited())
			ABBYYOcrJobSubmission.initABBYY();

		for (int j= start -1; j< end; j++)
		{
			String base_name = base_name_array[j];
			String file_name = TitleBlockPage.getDrawingFullPathName(drawing_dir, base_name, drawing_side_index);
			try
			{
				System.out.println(base_name);
				if (!ABBYYOcrJobSubmission.isInited())
				ABBYYOcrJobSubmission.initABBYY();
				ABBYYOcrJobSubmission.performAbbyyOCROnImageFileReturnTextObjects(
					file_name, 0.0f, 0.0f, false);
				if (ABBYYOcrJobSubmission.isInited())
					ABBYYOcrJobSubmission.unloadABBYY();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Util.TimeOutException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * compare batch_matching with grd truth matching
	 * @param plan_index
	 * @param grdtruth_dir
	 * @param start
	 * @param end
	 * @param outdir
	 * @param testfile
	 */
	public static void compareBatchMatchingResultWithGrdTruth( int plan_index, String grdtruth_dir,
			int start, int end, String outdir, String testfile)
	{
		// Writes one tab-separated row per set and threshold to drawing_dir + outdir + separator +
		// testfile.
		int[][] batch_indexes = (int[][])m_batch_indexes.get(plan_index);
		try
		{
			String drawing_dir = TitleBlockTraining.getDrawingDirectory(plan_index);
			String test_file_name = new String(drawing_dir + outdir + TitleBlockTraining.s + testfile);

			BufferedWriter bw = new BufferedWriter(new FileWriter(test_file_name));
			DecimalFormat ff = new DecimalFormat("###.###");
			bw.write("Batch:\t" + "Threshold:\t" + "Total:\t" + "Reject\t" +"Percentage:\t" + "False Pos:\t" + "Percentage:\t" + "Correct: \tPercentage:");
			bw.newLine();
			int plans_total = 0;
			int processed_total = 0;
			int processed_batch = 0;
			try
			{
			for (int i= start -1; i<end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo(plan_index, i);
				String tbdsi_full_xml = tbdsi.getDrawingSetDefaultOutputXMLName(drawing_dir);
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi_full_xml);
				// Sequence correction is applied in memory only; the info XML on disk is not
				// rewritten.
				tbdsi.fixMatchingBySequenceCorrection();
				// Counted before the validity checks, so skipped sets still add to the plans
				// total.
				plans_total += tbdsi.getDrawingSetSize();
				if (tbdsi.parsed_index_table == null)
				{
					System.out.println("Invaid index table, skipping..." + i);
					continue;
				}
				if (!tbdsi.matching_successful)
				{
					System.out.println("Invaid matching, skipping..." + i);
					continue;
				}
				String base_name = tbdsi.getBaseName(tbdsi.drawing_set_start_index);

				System.out.println("Process Batch " + i + " and " +base_name);
				TitleBlockIndexPage tipg = TitleBlockIndexPage.fromXML(drawing_dir, grdtruth_dir, base_name, false);
				// Only sets whose ground truth holds a batch matching count as processed.
				if (tipg.m_match_with_batch_pages_by_dn != null)
				{
					processed_total += tbdsi.getDrawingSetSize();
					processed_batch ++;
					Hashtable compare_result =
						TitleBlockIndexPage.matchIndexTableWithGrdTruth(
								tbdsi.parsed_index_table, tipg);
					// Eleven thresholds from 0.0 to 1.0 in steps of 0.1; the 1.01 bound keeps the
					// last one despite rounding in the repeated additions.
					for (double threshold = 0.0; threshold < 1.01; threshold += 0.1)
					{
						int[] match_result = tbdsi.createMatchingPairsBasedOnThreshold(threshold);
						//Compare
						TitleBlockIndexPage tip = TitleBlockIndexPage.compareBatchMatchingResultWithGrdTruth(
								tbdsi, tipg, compare_result, match_result);
						// Each percentage is a count over the set size: 3 rejects in 120 pages
						// prints 0.025 with the "###.###" format.
						bw.write( i + "\t " + ff.format(threshold) + "\t\t " + tbdsi.getDrawingSetSize() +
								"\t " + tip.getMatchingReject()+ "\t " +
								ff.format((float)tip.getMatchingReject()/tbdsi.getDrawingSetSize())
								+	"\t\t" + tip.getMatchingFalsePossitive()+
								"\t\t" + ff.format((float)tip.getMatchingFalsePossitive()/tbdsi.getDrawingSetSize())
								+ "\t\t" + tip.getMatchingCorrect() +"\t\t"+
								ff.format((float)tip.getMatchingCorrect()/tbdsi.getDrawingSetSize()));
						bw.newLine();

					}
				}
				else
					System.out.println("invalide grdtruth " + tipg.m_base_name);

			}
			}
			finally
			{
				// Closes the report even when a set throws partway through.
				bw.close();
			}
			System.out.println("Plans total " + plans_total + "\t Processed total " + processed_total +
					"\t Processed Batch " + processed_batch);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Page.m_batch_processing = false;
		}
	}

	/*** Create grd truth matching for plan 2 only
	 * plans 2 titles and digits are grd truthed
	 *
	 * @param plan_index
	 * @param grdtruth_dir
	 * @param start
	 * @param end
	 *
	 * @throws IOException
	 */
	public static void createBatchMatchingGrdTruthForPlans2(int plan_index, String grdtruth_dir,
			int start, int end)
	throws IOException
	{
		// For plan 2, whose titles and numbers have hand-made ground-truth text files; each
		// batch's pages are matched by drawing number against the ground-truth table.
		String[] batch_base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		int[][] batch_indexes = (int[][])m_batch_indexes.get(plan_index);
		try
		{
			String drawing_dir = TitleBlockTraining.getDrawingDirectory(plan_index);
			for (int i= start-1; i<end; i++)
			{
				//obtain all the drawing numbers in this batch
				Hashtable batch_numbers = readGrdTruthTitlesAndNumbersReturnHashTable(
						plan_index, batch_indexes[i][0], batch_indexes[i][1]);
				int num = batch_indexes[i][0];
				String base_name = TitleBlockTraining.getBaseNameFromDigits(plan_index, num);
				System.out.println("Process " + base_name);
				TitleBlockIndexPage tip_grd = TitleBlockIndexPage.fromXML(drawing_dir, grdtruth_dir, base_name, false);
				// Earlier pairs are cleared so the saved table reflects only this run.
				tip_grd.m_match_with_batch_pages.clear();
				//matching by string, the batch pages should be
				//subset of grd truth pages
				for (int index = batch_indexes[i][0] ; index< batch_indexes[i][1];)
				{
					String batch_base_name = batch_base_name_array[index];
					//look for number
					boolean found = false;
					String batch_number = (String)batch_numbers.get(batch_base_name);
					// Normalises case and removes dots and hyphens, so "a-101.2" becomes "A1012"
					// before the exact comparison.
					batch_number = batch_number.toUpperCase().replaceAll("[\\.-]", "");
					// Every exact match adds a pair, so a number repeated in the table adds one
					// pair per occurrence.
					for (int j=0; j<tip_grd.m_dt_dns.length; j++)
					{
						String grd_number = tip_grd.m_dt_dns[j][1].toUpperCase().replaceAll("[.-]", "");
						if (batch_number.equals((grd_number)))
						{
							found = true;
							tip_grd.addMatchingPair(batch_base_name, j);
							System.out.println(batch_base_name + "***" +
									((String)batch_numbers.get(batch_base_name))
									+ "***" +tip_grd.m_dt_dns[j][1]);

						}
					}//end for each index table elem
					// With no exact match, the best fuzzy score is printed for the operator, but
					// the pair stored is -1.
					if (!found)
					{
						float max_score = 0;
						int max_index = -1;
						for (int j=0; j<tip_grd.m_dt_dns.length; j++)
						{
							String grd_number = tip_grd.m_dt_dns[j][1].toUpperCase().replaceAll("[\\.|-]", "");
							float score =TitleBlockTextFeature.
							stringMatching( batch_number, grd_number);
							if (max_score < score)
							{
								max_score = score;
								max_index = j;
							}
						}
						tip_grd.addMatchingPair(batch_base_name, -1);
						System.out.println(batch_base_name + " has no matching"
								+ "***" +
								((String)batch_numbers.get(batch_base_name))
								+ "***" + ((max_index >= 0) ?
								tip_grd.m_dt_dns[max_index][1] : "no match")
								+ "***" + max_index);
					}
					index++;
				}
				//save the corrected content to xml file
				tip_grd.toXMLTableDataOnly(drawing_dir, grdtruth_dir);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (ABBYYOcrJobSubmission.isInited())
				ABBYYOcrJobSubmission.unloadABBYY();
			Page.m_batch_processing = false;
		}
	}

	public static String getDrawingDirectory(int plan_index)
	{
		// Returns null for a plan index with no directory entry.
		return m_drawing_directories.get(plan_index);
	}

	/***
	 * return the time in number of milliseconds since 1 jan 1970
	 * @return
	 */
	public static long getTime()
	{
		// Wall-clock milliseconds, used only for timing differences.
		Date date = new Date();
		return date.getTime();
	}

	/***
	 * match title block pages with index table pages for
	 * each drawing set and report the elapsed time
	 *
	 */
	public static void  matchingTBPsWithIndexTables(int plan_index,
			String batch_xml_dir, String index_table_xml_dir, int start, int end)
	{
		// Per set: process the index table without OCR or preprocessing at resolution 150, reload
		// the saved info, match the set's pages against it and save the info again.
		try
		{
			long t1 = getTime();
			String drawing_dir = m_drawing_directories.get(plan_index);
			for (int i = start-1; i< end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo(plan_index, i);
				TitleBlockDrawingSetProcessing.processDrawingSetIndexTableAndSaveToXML( tbdsi,
						drawing_dir, false, false, index_table_xml_dir, 150);
				String tbdsi_full_name = tbdsi.getDrawingSetDefaultOutputXMLName(drawing_dir);
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi_full_name);
				TitleBlockDrawingSetProcessing.matchingTBPsWithIndexTablesPerSet(tbdsi, drawing_dir,
						index_table_xml_dir, batch_xml_dir);
				tbdsi.toXML(tbdsi_full_name);
			}
			long t2 = getTime();
			float difference = t2 - t1;
			// Milliseconds divided by 1000: a 65400 ms run prints 65.4.
			System.out.println("Elapsed seconds: " + difference/1000.0f);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/***
	 *
	 * @param plan_index
	 * @param start
	 * @param end
	 * @param threshold
	 */
	public static void validateMatchingResults( int plan_index, int start, int end, double threshold)
	{
		try
		{
			// Reloads each set's saved info, applies the given confidence threshold and counts the
			// sets whose matching fails.
			long t1 = getTime();
			String drawing_dir = m_drawing_directories.get(plan_index);
			int count =0;
			int npages = 0;
			for (int i = start-1; i< end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo(plan_index, i);
				String tbdsi_full_name = tbdsi.getDrawingSetDefaultOutputXMLName(drawing_dir);
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi_full_name);
				// The threshold must be set before validation reads it.
				tbdsi.matching_confidence_threshold = threshold;
				tbdsi.validateMatchingResult();

				// Inclusive page count: a set from 184 to 291 adds 108 pages.
				npages += (tbdsi.drawing_set_end_index - tbdsi.drawing_set_start_index) + 1;

				if (!tbdsi.matching_successful)
				{
					System.out.println("Failed matching" +tbdsi.drawing_set_start_index);
					count++;
				}
			}
			System.out.println("Total set " + end);
			System.out.println("Total failed " + count);
			System.out.println("Total pages " + npages);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Reloads each set, applies sequence correction, prints the result and overwrites the saved
	 * info.
	 */
	public static void fixMatchingsBySequenceCorrection( int plan_index, int start, int end, double threshold)
	{
		try
		{
			String drawing_dir = m_drawing_directories.get(plan_index);
			int count =0;
			for (int i = start-1; i< end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo(plan_index, i);
				String tbdsi_full_name = tbdsi.getDrawingSetDefaultOutputXMLName(drawing_dir);
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi_full_name);
				tbdsi.fixMatchingBySequenceCorrection();
				tbdsi.printOutMatchingResult();
				tbdsi.toXMLWithDefaultName(drawing_dir);

			}
			System.out.println("Total failed " + count);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns the clustering result for one set, or null when the range is empty or an exception
	 * occurs.
	 */
	public static ISimpleCluster2 correctDrawingSetMatchingResultBasedOnHighConfidentMatches(
			int plan_index, int start, int end, double threshold)
	{
		try
		{
			String drawing_dir = m_drawing_directories.get(plan_index);
			int count =0;
			//only the first set in the range is processed
			for (int i = start-1; i< end; i++)
			{
				TitleBlockDrawingSetInfo tbdsi = createDrawingSetInfo(plan_index, i);
				String tbdsi_full_name = tbdsi.getDrawingSetDefaultOutputXMLName(drawing_dir);
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi_full_name);
				return TitleBlockDrawingSetProcessing.correctDrawingSetMatchingResultBasedOnHighConfidentMatches(
						tbdsi, drawing_dir);
			}
			System.out.println("Total failed " + count);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/*** Process the title block pages and serialize them
	 *
	 * @param plan_index
	 * @param start
	 * @param end
	 * @param outdir
	 * @param out_file_name
	 */
	public static void  getTitleFieldSizeHistogram(int plan_index, int start, int end,
			String outdir, String out_file_name)
	{
		// start and end are 0-based slots here: each page's side 2 is processed at 300 and
		// serialised to the "jos" subdirectory.
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		end = Math.min(end, base_name_array.length);
		String drawing_dir = getDrawingDirectory(plan_index);
		String test_file_name = new String(drawing_dir + outdir + TitleBlockTraining.s + out_file_name);

		try
		{
			// Opening the writer creates or truncates the named file; the finally block closes it
			// even if a page fails.
			BufferedWriter bw = new BufferedWriter(new FileWriter(test_file_name));
			float maxsizeh = 0.0f;
			float maxsizew = 0.0f;
			LinkedList title_lables = new LinkedList();
			int maxindexw = 0;
			int maxindexh = 0;
			try
			{
			for (int i = start; i< end; i++)
			{
				TitleBlockPage tbp = TitleBlockPage.processPageFromTitleSideImage(
						drawing_dir, base_name_array[i], 2,300, true);
				String full_name = getDrawingDirectory(plan_index) + "jos" + TitleBlockTraining.s + base_name_array[i] + ".jos";
				tbp.serialize(full_name);


			}
			}
			finally
			{
				bw.close();
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole array on each call, for plan 5 that is 5132 names, so callers keep the
	 * result rather than calling it per page.
	 */
	public static String[] getBaseNameArray(int plan_index)
	{
		int base_name_num_digits = m_base_name_num_digits_settings.get(plan_index).intValue();
		int start =  m_base_start_settings.get(plan_index).intValue();
		int end = m_base_end_settings.get(plan_index).intValue();
		String file_prefix = m_base_file_prefixes.get(plan_index);
		m_base_name_array =generateNumberListStringArray(start, end,
				base_name_num_digits, file_prefix);
		return m_base_name_array;
	}

	public static String getDrawingName(int plan_index, String subdir, String base_name, int drawing_side_index)
	{
		// The side-name default is looked up before a negative side index is replaced, so it uses
		// the index as passed.
		if (subdir == null || subdir.equals(""))
			subdir = TitleBlockPage.m_drawing_side_names[drawing_side_index];
		// Negative side indexes map to entry 15 of the prefix table.
		if (drawing_side_index < 0)
			drawing_side_index = 15;
		String drawing_name =  new String(
				TitleBlockPage.m_drawing_side_prefixes[drawing_side_index]
		                                       + base_name);
		// The result ends with "." so the caller can append a file extension.
		String bitmap_file_pathname =
			new String(
					getDrawingDirectory(plan_index)+
					File.separator + File.separator
					+ subdir + File.separator + File.separator
					+ drawing_name + ".");
		return bitmap_file_pathname;
	}

	/*** Read grdtruth of index list for plans,
	 *
	 * @param plan_index
	 * @param start
	 * @param end
	 * @return
	 * @throws IOException
	 */
	private static String[][] readGrdTruthTitlesAndNumbers(int plan_index, int start, int end)
	throws IOException
	{
		// Row i - start holds slot i; rows start to end - 1 are filled, and the last row, like any
		// page with no file, stays null.
		String[] base_name_array = getBaseNameArray(plan_index);
		end = Math.min(end, base_name_array.length);
		String[][] grdtn = new String[end -start + 1][2];
		for (int i= start; i<end; i++)
		{
			String grd_file_name =  new String(getDrawingDirectory(plan_index)
					+ File.separator + "grdtruth/" +
					base_name_array[i] +".txt");
			File file = new File(grd_file_name);
			if (file.exists())
			{
				BufferedReader br = new BufferedReader( new FileReader(grd_file_name));
				try
				{
				// Each file holds a title line then a number line, both lowercased; titles ";" or
				// "index" leave the row null.
				String title = br.readLine().trim().toLowerCase();
				String number = br.readLine().trim().toLowerCase();
				if (!title.equals(";") && !title.equals("index"))
				{
					grdtn[i-start][0] = title;
					grdtn[i-start][1] = number;
				}
				}
				finally
				{
					br.close();
				}
			}

		}
		return grdtn;
	}

	/*** Read grdtruth of index numbers for plans,
	 *
	 * @param plan_index
	 * @param start
	 * @param end
	 * @return
	 * @throws IOException
	 */
	private static Hashtable readGrdTruthTitlesAndNumbersReturnHashTable(int plan_index, int start, int end)
	throws IOException
	{
		// Same reading rules as readGrdTruthTitlesAndNumbers, but stores base name to number and
		// leaves out skipped pages entirely.
		String[] base_name_array = getBaseNameArray(plan_index);
		end = Math.min(end, base_name_array.length);
		Hashtable grdth = new Hashtable();
		for (int i= start; i<end;  i++)
		{
			String grd_file_name =  new String(getDrawingDirectory(plan_index)
					+ File.separator + "grdtruth/" +
					base_name_array[i] +".txt");
			File file = new File(grd_file_name);
			if (file.exists())
			{
				BufferedReader br = new BufferedReader( new FileReader(grd_file_name));
				try
				{
				String title = br.readLine().trim().toLowerCase();
				String number = br.readLine().trim().toLowerCase();
				if (!title.equals(";") && !title.equals("index"))
					grdth.put(base_name_array[i], number);
				}
				finally
				{
					br.close();
				}
			}
		}
		return grdth;
	}



	/***
	 *
	 * @param plan_index
	 * @param base_name
	 * @param outdir
	 * @param outfilename
	 * @return
	 */
	public static WekaRun createWekaTrainingInstancesForNumbers(int plan_index,
			String base_name, String outdir, String outfilename)
	{
		// Interactive labelling: each OCR text object on the first page zone is shown and the
		// operator labels it as a drawing number or not.
		try
		{
			WekaRun wkr = new WekaRun(TitleBlockTextFeature.m_dn_dataSetName, TitleBlockTextFeature.m_dn_featureNames,
					TitleBlockTextFeature.m_dn_classValues, 200);
			String drawing_dir = getDrawingDirectory(plan_index);
			TitleBlockPage tbp = TitleBlockIndexPage.processPageFromImage(drawing_dir,
					base_name, 300, false);
			tbp.getSourceImage().view();
			PageZone pz = (PageZone)tbp.m_page_zones.at(0);
			DList tos = pz.m_text_objects;
			boolean exit = false;
			for (Enumeration it = tos.elements(); it.hasMoreElements() && !exit; )
			{
				boolean skip = false;
				TextObject to = (TextObject)it.nextElement();
				to.view();
				float[] features = TitleBlockTextFeature.gatherDrawingNumberFeature(to.getText());
				double[] d_values = new double[features.length + 1];
				int i_featureIndex = 0;
				for (i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++)
				{
					d_values[i_featureIndex] = features[i_featureIndex];
				}
				// y adds the instance with class 1, any other key adds it with class 0, s adds
				// nothing, and x stops the loop.
				int ret = manualInput();
				switch (ret)
				{
					// TRUE falls through into the FALSE case, which writes the same value and adds
					// the instance.
					case TRUE:
						d_values[features.length] = ret;
					case FALSE:
						d_values[features.length] = ret;
						wkr.addInstance(d_values);
						break;
					case EXIT: exit = true; break;
					case SKIP: skip = true; break;
					default:
				}

			}
			// The instances are written as text only when a file name is given; training then runs
			// on them either way.
			if (outfilename != null)
			{
				String training_file_name =  new String(getDrawingDirectory(plan_index)
							+ File.separator + outdir + File.separator + outfilename);
				BufferedWriter bw = new BufferedWriter(
										new FileWriter(training_file_name));
				bw.write(wkr.instancesToString());
				bw.close();
			}
			Logistic lgr = wkr.LogisticRegressionTraining();
			return wkr;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/***
	 *
	 * @param plan_index
	 * @param start
	 * @param end
	 * @param outdir
	 * @param outfilename
	 * @return
	 */
	public static WekaRun createWekaTrainingInstancesForTitles(int plan_index, int start,
			int end, String outdir, String outfilename)
	{
		// start and end are 0-based slots; each page is processed, serialised to "tbp", and its
		// fields labelled using ground truth with a 0.5 matching level.
		String[] base_name_array = TitleBlockTraining.getBaseNameArray(plan_index);
		end = Math.min(end, base_name_array.length);
		String drawing_dir = getDrawingDirectory(plan_index);
		try
		{
			WekaRun wkr = new WekaRun(TitleBlockTextFeature.m_dt_dataSetName, TitleBlockTextFeature.m_dt_featureNames,
					TitleBlockTextFeature.m_dt_classValues, 2000);
			TitleBlockTextFeature tftf = new TitleBlockTextFeature();
			for (int i = start; i< end; i++)
			{
				String base_name = base_name_array[i];

				TitleBlockPage tbp = TitleBlockPage.processPageFromTitleSideImage(
						drawing_dir, base_name, 2,300, true);
				String full_name = drawing_dir + "tbp" + File.separator + base_name
				+ ".jos";
				tbp.serialize(full_name);
				int ret = tbp.searchTitleAndNumberFieldBasedOnGroundTruthMatch(drawing_dir,
						"grdtruth", 0.5f);
				// Reset per page, so subsampling restarts on each page.
				int count =1;
				if (ret == TitleBlockPage.FOUND)
				{
					DList tcs = tbp.getAllTextFields();
					int add_instance = 0;
					for (Enumeration it = tcs.elements(); it.hasMoreElements();)
					{
						boolean skip = false;
						TitleBlockTextColumn tc = (TitleBlockTextColumn)it.nextElement();
						float[] features = tftf.gatherDrawingTitleFeatures(
								tc.getTextWidthLineSeparator());
						double[] d_values = new double[features.length + 1];
						int i_featureIndex = 0;
						for (i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++)
						{
							d_values[i_featureIndex] = features[i_featureIndex];
						}
						//subsample the nonindex instances
						if (tc.getLabel() == TitleBlockTextFeature.TBT_INDEX)
						{
							d_values[i_featureIndex] = 1.0;
							add_instance = 0;
						}
						else
						{
							d_values[i_featureIndex] = 0.0;
							// 5 % count with count 1, 2, 3, 4, 5, 6 gives 0, 1, 2, 1, 0, 5, and 5
							// from then on, so only the first and fifth non-index fields on a page
							// are added.
							add_instance = 5 % (count++);
						}
						if (add_instance == 0) wkr.addInstance(d_values);
					}
				}

			}
			// Trains on all collected instances before the WekaRun is serialised as a ".jos" file.
			Logistic lgr = wkr.LogisticRegressionTraining();
			if (outfilename != null)
			{
				String drawing_directory = getDrawingDirectory(plan_index);
				String tbd_file_pathname =
					new String(drawing_directory + TitleBlockTraining.s
							+ outdir + TitleBlockTraining.s + outfilename + ".jos");
				wkr.serialize(tbd_file_pathname);
			}
			return wkr;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}



	/*** Training with grd truth instances
	 *
	 * @param plan_index
	 * @param start
	 * @param end
	 * @param outdir
	 * @param outfilename
	 * @return
	 */
	public static WekaRun createWekaTrainingInstancesForDNsFromGrdTruth(int plan_index,
			int start, int end, String outdir, String outfilename)
	{
		// Caps the number of instances taken from ground truth; the generated ones added later are
		// not counted.
		int capacity = 100000;
		try
		{
			WekaRun wkr = new WekaRun(TitleBlockTextFeature.m_dn_dataSetName, TitleBlockTextFeature.m_dn_featureNames,
					TitleBlockTextFeature.m_dn_classValues, capacity);
			//read grd truth files
			String[][] index_title_numbers = readGrdTruthTitlesAndNumbers(plan_index, start, end);
			int count = 0;
			// Positives: the number of every fifth page, class 1; i <= end reaches the last row,
			// which the reader leaves null, so the check below skips it.
			for (int i= start; i<=end; i = i + 5)
			{
				if (index_title_numbers[i-start][1] == null) continue;
				float[] features = TitleBlockTextFeature.gatherDrawingNumberFeature(
						index_title_numbers[i-start][1].toUpperCase());
				double[] d_values = new double[features.length + 1];
				int i_featureIndex = 0;
				for (i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++)
				{
					d_values[i_featureIndex] = features[i_featureIndex];
				}
				d_values[features.length] = 1.0;
				wkr.addInstance(d_values);
				if (count++ > capacity) break;
			}

			// Negatives: each word of every tenth page's title, class 0.
			for (int i= start; i<=end; i = i + 10)
			{
				if (index_title_numbers[i-start][0] == null) continue;
				StringTokenizer st = new StringTokenizer(index_title_numbers[i-start][0]);
				while (st.hasMoreElements() && count++ <= capacity)
				{
					String token = st.nextToken();

					float[] features1 = TitleBlockTextFeature.gatherDrawingNumberFeature(
							token.toUpperCase());
					double[] d_values1 = new double[features1.length + 1];
					int i_featureIndex1 = 0;
					for (i_featureIndex1 = 0; i_featureIndex1 < features1.length; i_featureIndex1++)
					{
						d_values1[i_featureIndex1] = features1[i_featureIndex1];
					}
					d_values1[features1.length] = 0.0;
					wkr.addInstance(d_values1);
				}
			}
			// Generated samples are added before training so they influence the model.
			AddWekaTrainingInstancesForDNsFromAutoData(wkr);
			Logistic lgr = wkr.LogisticRegressionTraining();
			if (outfilename != null)
			{
				String drawing_directory = getDrawingDirectory(plan_index);
				String tbd_file_pathname =
					new String(drawing_directory + TitleBlockTraining.s
							+ outdir + TitleBlockTraining.s + outfilename + ".jos");
				wkr.serialize(tbd_file_pathname);
			}
			return wkr;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/***
	 * Utilizing some programmatically generated numeric characters
	 * to bootstrap training
	 * @param wkr
	 */
	public static void AddWekaTrainingInstancesForDNsFromAutoData(WekaRun wkr)
	{
		// Builds prefixed numbers as positives and plain numbers and letter runs as negatives.
		DList vt = new DList();
		for (int i=0; i<TitleBlockTextFeature.DNStartStrs.length; i++)
		{
			String start = TitleBlockTextFeature.DNStartStrs[i];
			String d="";

			// d grows "0", "01", "012" and d2 likewise, so prefix "A" yields "A0", "A-0", "A0.0",
			// "A-0.01" and so on: 24 strings per prefix, all class 1.
			for (int k=0; k < 3; k++)
			{
				d = d + k;
				vt.add(start + d);

				vt.add(start + "-" +d);
				String d2 = "";
				for (int j=0; j < 3; j++)
				{
					d2 = d2 +j;
					vt.add(start + d + "." + d2);
					vt.add(start + "-" +d + "." + d2);
				}
			}
		}

		for (int i=0; i<TitleBlockTextFeature.DNSecondaryStrs.length; i++)
		{
			String start = TitleBlockTextFeature.DNSecondaryStrs[i];
			String d="";

			for (int k=0; k < 3; k++)
			{
				d = d + k;
				vt.add(start + d);
				vt.add(start + "-" +d);
				String d2 = "";
				for (int j=0; j < 3; j++)
				{
					d2 = d2 +j;
					vt.add(start + d + "." + d2);
					vt.add(start + "-" +d + "." + d2);
				}
			}
		}
		for (Enumeration it= vt.elements(); it.hasMoreElements();)
		{
			String text = (String)it.nextElement();
			float[] features = TitleBlockTextFeature.gatherDrawingNumberFeature(
					text.toUpperCase());
			double[] d_values = new double[features.length + 1];
			int i_featureIndex = 0;
			for (i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++)
			{
				d_values[i_featureIndex] = features[i_featureIndex];
			}
			d_values[features.length] = 1.0;
			wkr.addInstance(d_values);
		}

		// Negatives 1, 10, 100, 1000 and 10000: five instances.
		for (int i = 1; i <= 10000; i *= 10)
		{
			String text = String.valueOf(i);

			float[] features = TitleBlockTextFeature.gatherDrawingNumberFeature(
					text.toUpperCase());
			double[] d_values = new double[features.length + 1];
			int i_featureIndex = 0;
			for (i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++)
			{
				d_values[i_featureIndex] = features[i_featureIndex];
			}
			d_values[features.length] = 0.0;
			wkr.addInstance(d_values);
		}

		String text = "";
		char letter = 'A';
		// Letters run from A to Y (the loop stops before Z): "A", "AB" and so on, each added plain
		// and with a trailing ".", giving 50 negatives.
		for (letter = 'A'; letter < 'Z'; letter++)
		{
			text = text + String.valueOf(letter);
			float[] features = TitleBlockTextFeature.gatherDrawingNumberFeature(text);
			double[] d_values = new double[features.length + 1];
			int i_featureIndex = 0;
			for (i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++)
			{
				d_values[i_featureIndex] = features[i_featureIndex];
			}
			d_values[features.length] = 0.0;
			wkr.addInstance(d_values);
			features = TitleBlockTextFeature.gatherDrawingNumberFeature(text + ".");
			d_values = new double[features.length + 1];
			i_featureIndex = 0;
			for (i_featureIndex = 0; i_featureIndex < features.length; i_featureIndex++)
			{
				d_values[i_featureIndex] = features[i_featureIndex];
			}
			d_values[features.length] = 0.0;
			wkr.addInstance(d_values);
		}

	}



	/**
	 * testing and optimization of the logistic regressions
	 * @param plan_index
	 * @param wekasubdir
	 * @param wekafilename
	 * @return
	 * @throws Exception
	 */
	public static Logistic logisticRegressionTraining(int plan_index, String wekasubdir, String wekafilename)
	throws Exception
	{
		 // The path is the plan directory, wekasubdir, separator and wekafilename joined directly.
		 WekaRun wkr = new WekaRun(getDrawingDirectory(plan_index)+wekasubdir + TitleBlockTraining.s +
				 wekafilename);


		Logistic lgr = wkr.LogisticRegressionTraining();
		return lgr;


	}

	/***
	 *
	 * @return
	 */
	public static int manualInput()
	{
		// Reads up to 50 characters and trims them; only an exact "x", "s" or "y" is recognised,
		// so "Y" or "yes" counts as false.
		System.out.println("Enter 'x' to exit");
		System.out.println("Enter 'y' to indicate true");
		System.out.println("Enter 's' to indicate skip");
		System.out.println("Enter other key to indicate false");
		InputStreamReader br = new InputStreamReader( System.in );
		int ret = 0;
		char[] input = new char[50];
		try
		{
			ret = br.read(input, 0, input.length);

		} catch (IOException e1)
		{
			e1.printStackTrace();
		}
		String token = new String(input, 0, ret).trim();
		if (token.equals("x")) return EXIT;
		if (token.equals("s")) return SKIP;
		if (token.equals("y")) return TRUE;
		return FALSE;
	}

}
