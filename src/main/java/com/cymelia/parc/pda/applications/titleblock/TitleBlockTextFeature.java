/*
 * Turns OCR text from a drawing's title block into numeric scores used to label each item as a
 * drawing title, title indicator, number indicator, drawing number or irrelevant. Keyword scores
 * clean and tokenize the text, compare tokens with word lists by Levenshtein distance, and map the
 * normalized distance into [0,1]. The number score is a whole-string regular expression match
 * under a length cap. The title word lists are static state shared by all callers:
 * m_title_keywords_dir must be set before the constructor or generateKeywordsFiles loads them from
 * files built out of ground-truth text. Other helpers build drawing-number and drawing-title
 * feature vectors and rewrite common OCR misreadings in drawing numbers.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.EditDistance;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeSet;

/* This class implements text features  for classifying the title block items.
Dynamic programming string matching is used for title block titles and a reg exp for the drawing number.
For drawing number: 
1. match a regular expression for the drawing number itself.
2. match a set of key phrases that are likely to accompany the drawing number in the title block.

For drawing title:
1. use dynamic programming edit distance to match a list of potential drawing title keywords.
2. use dynamic programming edit distance to match the title words built from the ground truth of a training set.
*/


public class TitleBlockTextFeature
{
	public static String line_separator = System.getProperty("line.separator");

	// the should_have arrays are matched against every token, the must_have ones against the last token
	public static String[] m_number_indicator_should_have = { "sheet", "drawing", "number", "no" };
	public static String[] m_number_indicator_must_have = { "drawing", "number", "no", "sheet", "#" };
	/**
	 * Each entry is used as a regular expression after upper-casing by
	 * getDNIndicatorMergedPattern, which returns the first match. Longer phrases such as "sheet
	 * number" therefore come before the bare "sheet", and "no[\\.:]?" accepts an optional dot or
	 * colon after NO.
	 */
	public static String[] m_number_indicators = { "drawing number", "sheet number", "sheet #", "drawing #",
			"sheet no[\\.:]?", "drawing no[\\.:]?", "sheet", "drawing" };

	public static String[] m_title_indicator_should_have = { "sheet", "drawing", "title", "name", "contents" };
	public static String[] m_title_indicator_must_have = { "title", "name", "contents" };

	/**
	 * Stays null until the constructor or generateKeywordsFiles reads the keyword files, and
	 * readWordsFromFile can also leave it null. Feature index 1 and gatherDrawingTitleFeatures
	 * read it.
	 */
	public static String[] m_title_should_have = null;
	public static String[] m_title_must_have = null;

	/**
	 * Used with String.matches, so the whole trimmed text must fit. It allows one to three word
	 * characters, an optional separator-and-digits group, an optional separator, then digits and
	 * one optional word character, or else the literal "index". For example "A-101" fits as "A",
	 * "-", "10", "1", and "E2.1" fits as "E2", ".", "1".
	 */
	public static String m_numberPattern = "(^\\w{1,3}?((-|[.]|\\s)\\d+)?(-|[.]|\\s)?\\d+\\w?)|(index)";

	// the number of features and their indices
	public static int m_i_num_keyword_features = 3;
	/**
	 * These indices follow the order of TB_LABEL_SET, and feature indices 0 to 3 in
	 * calculateTextFeatureScore follow the same order.
	 */
	public static int TBTI_INDEX = 0;
	public static int TBT_INDEX = 1;
	public static int TBNI_INDEX = 2;
	public static int TBN_INDEX = 3;
	public static int IRR_INDEX = 4;
	public static String keyword_feature_name_array[] = { "KW_DTI", "KW_DT", "KW_DNI" };
	public static int m_i_num_regexp_features = 1;
	public static String regexp_feature_name_array[] = { "RE_DN" };

	/**
	 * Three keyword features plus one regular expression feature give a length of 4.
	 */
	public static int m_text_feature_vector_length = m_i_num_keyword_features + m_i_num_regexp_features;

	/**
	 * Starting value for the running minimum of edit distances, so the first keyword distance
	 * always replaces it.
	 */
	public static int MAXVALUE = 1000;
	public static int MINTOKENLENGTH = 2;
	public static int MINLINELENGTH = 5;
	public static int MAXNUMBERLENGTH = 7;
	public static int MAXNAMELENGTH = 80;
	public static int MAXNAME_IDLENGTH = 15;// drawing name indicator length
	public static int MAXNUMBER_IDLENGTH = 15;// drawing number indicator length
	public static int MAXDISTANCE = 2;

	public static String m_title_should_have_file_name = "tshs.txt";
	/**
	 * File names are appended to this prefix directly, so it must end with a path separator;
	 * setTitleKeyWordsDirectory adds a trailing "/".
	 */
	public static String m_title_keywords_dir;
	public static String m_title_must_have_file_name = "tmhs.txt";

	// Possible labels for the drawing number//title indicator//drawing title//irrelavant
	public static int TB_LABEL_SET_LENGTH = 5;
	/**
	 * Order must agree with the TBTI_INDEX to IRR_INDEX constants and with TB_LABEL_SET_SHORT.
	 */
	public static String TB_LABEL_SET[] = new String[] { "DrawingTitleIndicator",
			"DrawingTitle",
			"DrawingNumberIndicator",
			"DrawingNumber",
			"Irrelevant" };

	public static String TB_LABEL_SET_SHORT[] = new String[] { "DTI",
			"DT",
			"DNI",
			"DN",
			"IRREL" };

	/**
	 * Both keyword files must already exist under m_title_keywords_dir; otherwise it prints a hint
	 * and throws. Loading fills the static lists, so creating any instance replaces them for every
	 * user.
	 */
	public TitleBlockTextFeature() throws Exception
	{
		File shouldhave = new File(m_title_keywords_dir + m_title_should_have_file_name);
		File musthave = new File(m_title_keywords_dir + m_title_must_have_file_name);

		// The non-short-circuit | checks both files, and the outcome is the same as with ||.
		if (!shouldhave.exists() | !musthave.exists()) {
			DebugOutput.print(" title keywords files " + m_title_should_have_file_name + " or  "
					+ m_title_must_have_file_name + " do not exist under " + m_title_keywords_dir
					+ ".  Copy the two files to this directory or call TextFeautreSpec.generateKeywordsFiles first!!");
			throw new Exception();
		}
		else {
			m_title_should_have = readWordsFromFile(m_title_keywords_dir + m_title_should_have_file_name);
			m_title_must_have = readWordsFromFile(m_title_keywords_dir + m_title_must_have_file_name);
		}

	}

	/**
	 * Rebuilds both title keyword files from the plan's ground-truth folder and then reloads them
	 * into the static lists. Paths come from plain concatenation of drawing directory, "grdtruth",
	 * base name and ".txt", so any separators must already be in those strings.
	 */
	public static void generateKeywordsFiles(int plan_index, int training_type, int start, int end,
			String title_keywords_subdir)
	{
		String tbns[] = TitleBlockTraining.getBaseNameArray(plan_index);
		String drawing_dir = TitleBlockTraining.getDrawingDirectory(plan_index);
		String grddir = new String("grdtruth");
		generateTitleShouldHaveFileFromGrdTruth(drawing_dir, grddir, tbns);

		generateTitleMustHaveFileFromGrdTruth(drawing_dir, grddir, tbns);

		m_title_should_have = readWordsFromFile(m_title_keywords_dir + m_title_should_have_file_name);
		m_title_must_have = readWordsFromFile(m_title_keywords_dir + m_title_must_have_file_name);
	}

	/**
	 * Collects every token of the first line (the title) of each ground-truth file into a sorted,
	 * de-duplicated set and writes it one word per line. For example, "FLOOR PLAN - LEVEL 2"
	 * yields floor, plan and level; "-" and "2" become empty and are dropped.
	 */
	private static void generateTitleShouldHaveFileFromGrdTruth(String drawing_dir, String grddir,
			String[] base_name_array)
	{

		String truth_file_pathname = new String(drawing_dir + grddir);
		TreeSet names = new TreeSet();
		String txtLine;

		String token = "";
		int i;
		for (i = 0; i < base_name_array.length; i++) {
			String base_name = base_name_array[i];
			try {

				File file = new File(truth_file_pathname + base_name + ".txt");
				if (file.exists()) {

					BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname + base_name + ".txt"));
					txtLine = br.readLine();

					txtLine = (txtLine == null) ? "" : txtLine.trim();
					StringTokenizer st = new StringTokenizer(txtLine);

					while (st.hasMoreTokens()) {
						token = st.nextToken();
						token = token.toLowerCase();
						// Removes every non-word character; the pattern also matches empty runs,
						// which replace nothing.
						token = token.replaceAll("\\W*", "");
						// Because only word characters remain, this empties a token only when it
						// is all digits: "12" becomes "", but "a12" has no word boundary before
						// its digits and stays.
						token = token.replaceAll("\\b(\\d+)\\b", "");
						if (token.length() >= TitleBlockTextFeature.MINTOKENLENGTH) {
							names.add(token);
						}
					}

					br.close();
				}

			}
			catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

		try {
			// Create file
			String should_have_filename = new String(m_title_keywords_dir + m_title_should_have_file_name);
			BufferedWriter bw = new BufferedWriter(new FileWriter(should_have_filename));

			Object[] oa = names.toArray();
			String has_name[] = new String[oa.length];
			for (i = 0; i < oa.length; i++) {
				has_name[i] = oa[i].toString();
				bw.write(has_name[i]);
				bw.newLine();
			}
			// Close the output stream
			bw.close();
		}
		catch (IOException e) {// catch exception if any
			e.printStackTrace();
		}
	}

	/**
	 * Same cleaning as the should-have builder, but only the last token of each title line is
	 * kept, which is the word calculateTextFeature compares with the must-have list.
	 */
	public static void generateTitleMustHaveFileFromGrdTruth(String drawing_dir, String grddir,
			String[] base_name_array)
	{

		String truth_file_pathname = new String(drawing_dir + grddir);
		TreeSet names = new TreeSet();
		String txtLine;

		String token = "";

		for (int i = 0; i < base_name_array.length; i++) {
			String base_name = base_name_array[i];
			try {

				File file = new File(truth_file_pathname + base_name + ".txt");
				if (file.exists()) {

					BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname + base_name + ".txt"));
					txtLine = br.readLine();

					txtLine = (txtLine == null) ? "" : txtLine.trim();
					StringTokenizer st = new StringTokenizer(txtLine);

					while (st.hasMoreTokens()) {
						token = st.nextToken();
					}

					token = token.toLowerCase();
					token = token.replaceAll("\\W*", "");
					token = token.replaceAll("\\b(\\d+)\\b", "");
					if (token.length() >= TitleBlockTextFeature.MINTOKENLENGTH) {
						names.add(token);
					}

					br.close();
				}

			}
			catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

		try {
			// Create file
			String must_have_filename = new String(m_title_keywords_dir + m_title_must_have_file_name);
			BufferedWriter bw = new BufferedWriter(new FileWriter(must_have_filename));

			Object[] oa = names.toArray();
			String has_name[] = new String[oa.length];
			for (int i = 0; i < oa.length; i++) {
				has_name[i] = oa[i].toString();
				bw.write(has_name[i]);
				bw.newLine();
			}
			// Close the output stream
			bw.close();
		}
		catch (IOException e) {// catch exception if any
			e.printStackTrace();
		}
	}

	/**
	 * Writes the two-line ground-truth format the other readers expect, with the title first and
	 * the number second, for base names from start to end inclusive. Both come from the first
	 * non-blank line of the matching .dat file, split on "|".
	 */
	public static void generatePlans2GrdTruth(String drawing_dir, String datdir, String outdir, String[] base_name_array,
			int start, int end)
	{

		String truth_file_pathname = new String(drawing_dir + "/" + outdir + "/");
		String dat_file_pathname = new String(drawing_dir + "/" + datdir + "/");
		String txtLine;

		String token = "";
		for (int i = start; i <= end; i++) {
			String base_name = base_name_array[i];
			try {
				File file = new File(dat_file_pathname + base_name + ".dat");
				if (file.exists()) {
					BufferedReader br = new BufferedReader(new FileReader(dat_file_pathname + base_name + ".dat"));
					// The empty body is intended: the loop skips blank lines and stops either at
					// end of file (txtLine null) or on the first non-blank line, already trimmed.
					while ((txtLine = br.readLine()) != null && (txtLine = txtLine.trim()).equals(""))
						;
					br.close();

					if (txtLine != null) {
						StringTokenizer st = new StringTokenizer(txtLine, "|");

						// Only the second and fourth fields are kept. StringTokenizer merges
						// consecutive "|" characters, so an empty field shifts later fields left,
						// and fewer than four fields throws NoSuchElementException, which the
						// catch below absorbs for that file.
						st.nextToken();
						String number = st.nextToken();
						st.nextToken();
						String title = st.nextToken();

						BufferedWriter bw = new BufferedWriter(new FileWriter(truth_file_pathname + base_name + ".txt"));
						bw.write(title);
						bw.newLine();
						bw.write(number);
						bw.close();
					}
				}
				else {
					DebugOutput.println(dat_file_pathname + base_name + ".dat" + " does not exist");
				}

			}
			catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

	}

	/**
	 * Index 0 returns the shared base-name array itself. Index 1 keeps the first length/2 entries
	 * (7 names give indices 0 to 2), index 2 keeps the even positions, and any other index gives
	 * an empty array. Subsets come back sorted by the TreeSet, not in their original order.
	 */
	public static String[] getTrainingBaseNameArray(int index)
	{
		String base_name_array[] = TitleBlockItem.m_base_name_string_array;
		TreeSet tns = new TreeSet();
		if (index == 0) {// means the same
			return base_name_array;
		}

		for (int i = 0; i < base_name_array.length; i++) {
			if (index == 1) {
				if (i < base_name_array.length / 2) {
					tns.add(base_name_array[i]);
				}

			}
			else if (index == 2) {
				if ((i % 2) == 0) {
					tns.add(base_name_array[i]);
				}

			}

		}

		Object[] oa = tns.toArray();
		String has_name[] = new String[oa.length];
		for (int i = 0; i < oa.length; i++) {
			has_name[i] = oa[i].toString();
		}

		return has_name;
	}

	public static void setTitleKeyWordsDirectory(int plan_index, String dir)
	{
		m_title_keywords_dir = new String(TitleBlockTraining.getDrawingDirectory(plan_index) + "/" + dir + "/");
	}

	/**
	 * Writes "index title" lines to titles.txt, where index is the position in base_name_array;
	 * missing files are skipped, so numbering can have gaps. One IOException ends the whole run.
	 */
	public static void getAllTitleText(String drawing_dir, String grddir, String[] base_name_array)
	{

		String truth_file_pathname = new String(drawing_dir + grddir);
		String out_file_name = new String(drawing_dir + grddir + "titles.txt");
		String txtLine;

		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(out_file_name));
			for (int i = 0; i < base_name_array.length; i++) {
				String base_name = base_name_array[i];

				File file = new File(truth_file_pathname + base_name + ".txt");
				if (file.exists()) {

					BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname + base_name + ".txt"));
					txtLine = br.readLine();

					br.close();
					txtLine = (txtLine == null) ? "" : txtLine.trim();
					bw.write(i + " " + txtLine);
					bw.newLine();
				}
			}

			bw.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the second line (the number) of each ground-truth file for every known base name and
	 * returns the trimmed values sorted and without duplicates; unreadable files are skipped.
	 */
	public static String[] getNumbersFromGrdTruth(String drawing_dir, String grddir)
	{

		String base_name_array[] = TitleBlockItem.m_base_name_string_array;
		String truth_file_pathname = new String(drawing_dir + grddir);
		TreeSet names = new TreeSet();

		String token = "";
		for (int i = 0; i < base_name_array.length; i++) {
			String base_name = base_name_array[i];
			try {

				BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname + base_name + ".txt"));
				br.readLine();
				String txtLine = br.readLine();
				br.close();
				if (txtLine != null) {
					txtLine = txtLine.trim();
					names.add(txtLine);
				}
			}
			catch (Exception e) {
				System.out.println(e.getStackTrace());
			}
		}

		Object[] oa = names.toArray();
		String has_name[] = new String[oa.length];
		for (int i = 0; i < oa.length; i++) {
			has_name[i] = oa[i].toString();
		}

		return has_name;
	}

	/**
	 * Returns every whitespace-separated token from all lines, sorted and de-duplicated, with no
	 * case change. Any I/O failure yields null, and the reader is closed in every case.
	 */
	public static String[] readWordsFromFile(String fn)
	{
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(fn));
			TreeSet names = new TreeSet();
			String txtLine;

			while ((txtLine = br.readLine()) != null) {
				txtLine = txtLine.trim();
				StringTokenizer st = new StringTokenizer(txtLine);

				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					names.add(token);
				}
			}
			Object[] oa = names.toArray();
			String has_name[] = new String[oa.length];
			for (int i = 0; i < oa.length; i++) {
				has_name[i] = oa[i].toString();
			}

			return has_name;
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (br != null) {
				try {
					br.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public void describe()
	{
		DebugOutput.print("TitleBlockTextFeature " + this + line_separator
				+ " m_number_indicator_should_have:    ");
		Util.printStringArray(m_number_indicator_should_have, false);
		DebugOutput.print(" m_title_indicator_should_have:    ");
		Util.printStringArray(m_title_indicator_should_have, false);
		DebugOutput.print(" m_title_indicator_must_have:    ");
		Util.printStringArray(m_title_indicator_must_have, false);
		DebugOutput.print(" m_title_should_have:    ");
		Util.printStringArray(m_title_should_have, false);
		DebugOutput.print(" m_title_must_have:    ");
		Util.printStringArray(m_title_must_have, false);
		DebugOutput.println(" m_numberPattern:    " + m_numberPattern);
	}

	/**
	 * Index 0 scores title indicators (text up to 15 characters), 1 scores drawing titles against
	 * the loaded lists (up to 80), 2 scores number indicators (up to 15), and 3 applies the number
	 * pattern (up to 7). Any other index prints a message and scores 0.
	 */
	public static float calculateTextFeatureScore(String ocr_text_string, int feature_index)
	{

		if (feature_index == 0) {
			return calculateTextFeature(ocr_text_string, m_title_indicator_should_have, m_title_indicator_must_have,
					MAXNAME_IDLENGTH);
		}
		else if (feature_index == 1) {
			return calculateTextFeature(ocr_text_string, m_title_should_have, m_title_must_have, MAXNAMELENGTH);
		}
		else if (feature_index == 2) {
			return calculateTextFeature(ocr_text_string, m_number_indicator_should_have, m_number_indicator_must_have,
					MAXNUMBER_IDLENGTH);
		}
		else if (feature_index == 3) {
			return calculateEditDistanceByRegularExpression(ocr_text_string, m_numberPattern, MAXNUMBERLENGTH);
		}
		else {
			DebugOutput.println("do not recognize feature_index " + feature_index);
			return 0.0f;
		}
	}

	/**
	 * Trims first; text longer than maxlen scores 0 without matching. For example, "A-101" (5
	 * characters) scores 1, while "A-101 REV" (9 characters) scores 0 when maxlen is 7.
	 */
	public static float calculateEditDistanceByRegularExpression(String test_string, String numberPattern, int maxlen)
	{
		boolean found = false;

		test_string = test_string.trim();
		if (test_string.length() <= maxlen) {
			found = test_string.matches(numberPattern);
		}

		if (found) {
			return 1.0f;
		}
		else {
			return 0.0f;
		}
	}

	/**
	 * For each cleaned token of at least two characters, adds its smallest distance to any keyword
	 * and its length; edShouldHave is total distance over total length. The last token's smallest
	 * distance to a must-have word, divided by its own length, gives edMustHave. The two are
	 * averaged and the score is 1 minus that, clamped to [0,1]. For "SHEET N0" with the number
	 * lists: "sheet" costs 0, "n0" costs 1 against "no", so 1/7 = 0.143; the must-have part is 1/2
	 * = 0.5; the score is 1 - 0.321 = 0.679.
	 */
	public static float calculateTextFeature(String test_string, String[] keywords, String[] mustHaveKeywords,
			int maxlength)
	{
		float length = 0.0f;
		float result = 1.0f;
		float distance = 0;
		String txtLine = "";

		test_string = test_string.trim();
		// Text outside the length range leaves result at 1, so the returned score is 0.
		if (test_string.length() >= MINLINELENGTH && test_string.length() <= maxlength) {
			StringTokenizer st = new StringTokenizer(test_string);

			String token = null;
			float edShouldHave = 1f;
			while (st.hasMoreTokens()) {
				token = st.nextToken().toLowerCase();
				token = token.trim();
				token = token.replaceAll("\\W*", "");
				token = token.replaceAll("\\b(\\d+)\\b", "");

				if (token.length() >= MINTOKENLENGTH && keywords != null) {
					int ed = MAXVALUE;
					for (int ii = 0; ii < keywords.length; ii++) {
						ed = Math.min(EditDistance.levenshteinDistance(keywords[ii], token), ed);
					}
					distance += ed;
					length += token.length();
				}
			}
			if (length != 0.0f && keywords != null) {
				edShouldHave = distance / length;
			}

			// the last token is compared with the must-have keywords, normalized by its length
			float edMustHave = 1f;
			// token is the last token seen, already cleaned; the length check above guarantees at
			// least one token. If it is shorter than two characters, edMustHave stays 1.
			if (mustHaveKeywords != null && token.length() >= MINTOKENLENGTH) {
				for (int ii = 0; ii < mustHaveKeywords.length; ii++) {
					edMustHave = Math.min((float) EditDistance.levenshteinDistance(mustHaveKeywords[ii], token)
							/ (token.length()), edMustHave);
							// A distance of 0 cannot be improved, so the remaining must-have words
							// are skipped.
							if (edMustHave == 0.f) break;
				}
			}

			if (keywords != null && mustHaveKeywords != null) {
				result = (edShouldHave + edMustHave) / 2;
			}
			else if (keywords != null) {
				result = edShouldHave;
			}
			else if (mustHaveKeywords != null) {
				result = edMustHave;
			}

		}
		// Distances can exceed token length, giving a ratio above 1; clamping keeps the score at 0
		// in that case.
		return Fmath.max(0, Fmath.min(1, 1 - result));
	}

	// this method calculates the edit distance by dynamic programming
	// and returns one minus the length normalized edit distance
	public static float stringMatching(String teststr, String grdtruth)
	{
		float distance = 0f;

		if (grdtruth != null && grdtruth != "") {
			distance = (EditDistance.levenshteinDistance(teststr, grdtruth)) / Math.max((float) grdtruth.length(),
					(float) teststr.length());
			return Fmath.max(0, 1f - distance);
		}
		return 0f;
	}

	// this method calculates the edit distance with per-character costs
	// and returns one minus the length normalized edit distance
	public static float stringMatchingWithDifferentCost(String teststr, String grdtruth, double err[][])
	{
		float distance = 0f;

		if (grdtruth != null && grdtruth != "") {
			distance =
					((float) EditDistance.LDDifferentCost(teststr, grdtruth, err) / Math.max((float) grdtruth.length(),
							(float) teststr.length()));
			return Fmath.max(0, 1f - distance);
		}
		return 0f;
	}

	/**
	 * Single-letter prefixes tried by gatherDrawingNumberFeature when rebuilding a candidate
	 * drawing number.
	 */
	public static String[] DNStartStrs = { "A", "C", "D", "E", "F", "G", "H", "L", "M", "P", "R", "S", "T", "V" };

	/**
	 * Multi-letter prefixes tried the same way; each is used only when the text is longer than the
	 * prefix.
	 */
	public static String[] DNSecondaryStrs = { "ASP", "AV", "AVC", "AW", "CS", "EE", "ES", "FS", "FP", "HC", "MD", "MP",
			"PA", "PD", "PGD", "PME", "SP", "SD", "SE", "SC", "RA" };

	public static String[] DNSeps = { "-" };

	public static String[] DNNumberSeps = { "." };

	public static String[] DNTrailingStrs = { "EC", "AV" };

	public int DNMaxLength = 7;
	public int DNMinLength = 2;
	public static int DNFEATURESIZE = 5;

	public static String m_dn_dataSetName = "TitleBlockNumber";

	/**
	 * Static fields initialize in textual order, so DNFEATURESIZE must be declared above this
	 * line; otherwise it would still be 0 here and the array would be empty.
	 */
	public static String[] m_dn_featureNames = createFeatureNames();

	public static String[] createFeatureNames()
	{
		String[] feature_names = new String[DNFEATURESIZE];
		for (int i = 0; i < DNFEATURESIZE; i++)
			feature_names[i] = "feature-" + i;
		return feature_names;
	}

	public static String[] m_dn_classValues = new String[] { "not-number", "number" };

	public static String m_dt_dataSetName = "TitleBlockTitle";

	/**
	 * Names follow the order of the four values gatherDrawingTitleFeatures returns.
	 */
	public static String[] m_dt_featureNames = new String[] { "mun_lines", "length", "keyword", "dictionaryword" };

	public static String[] m_dt_classValues = new String[] { "not-title", "title" };

	// generate a error table
	public static double[][] m_prim_err = createPrimeOCRErrorTable();
	/**
	 * A table indexed by two ASCII character codes and passed to LDDifferentCost. Only the listed
	 * pairs are nonzero and every other entry is 0.0, so characters at or above code 128 cannot be
	 * looked up.
	 */
	public static double[][] createPrimeOCRErrorTable()
	{
		double ht[][] = new double[128][128];
		char a = 'a';
		ht['o']['0'] = 0.2;
		ht['i']['1'] = 0.2;
		ht['l']['1'] = 0.2;
		ht['b']['6'] = 0.2;
		ht['s']['8'] = 0.1;
		ht['q']['9'] = 0.2;
		ht['5']['S'] = 0.3;
		ht['6']['C'] = 0.2;
		ht['6']['G'] = 0.1;
		ht['q']['9'] = 0.2;
		ht[',']['.'] = 0.5;
		ht['D']['0'] = 0.2;

		return ht;
	}

	public static Hashtable m_replaceTable = createReplaceTable();
	/**
	 * Maps every ASCII character to itself, then maps lowercase c and o to 0, i and l to 1, b to
	 * 6, s to 8 and q to 9. Uppercase letters keep their identity mapping, and characters at or
	 * above 128 have no entry, which is why callers check ch < 128 before lookup.
	 */
	public static Hashtable createReplaceTable()
	{
		Hashtable ht = new Hashtable();
		for (char i = 0; i < 128; i++)
			ht.put(String.valueOf(i), String.valueOf(i));
		ht.put("c", "0");
		ht.put("o", "0");
		ht.put("i", "1");
		ht.put("l", "1");
		ht.put("b", "6");
		ht.put("s", "8");
		ht.put("q", "9");
		return ht;
	}

	/**
	 * Returns five values: the cleaned length; three flags for increasingly loose patterns of one
	 * to three uppercase letters followed by digits; and the best cost-weighted similarity between
	 * the text and candidates made from a known prefix plus an OCR-corrected remainder. Null, or
	 * text that is empty after cleaning, gives all zeros.
	 */
	public static float[] gatherDrawingNumberFeature(String nstr)
	{
		float[] features = new float[DNFEATURESIZE];
		int index = 0;

		if (nstr == null) {
			return features;
		}

		nstr = nstr.replaceAll(" ", "");

		// clear the invisible symbols
		nstr = nstr.replaceAll("[^\\p{Graph}]", "");

		if (nstr.equals("")) {
			return features;
		}

		features[index++] = nstr.length();

		// Strictest form: letters, an optional dash, digits and an optional ".digits", with
		// nothing else; "A-101" and "E2.1" set this flag.
		if (nstr.matches("([A-Z]{1,3}\\d+\\.\\d+)|([A-Z]{1,3}-\\d+\\.\\d+)|([A-Z]{1,3}\\d+)|([A-Z]{1,3}-\\d+)"))
		{
			features[index] = 1;
		}
		index++;

		// Allows any text after the digits, so "A101B" fails the strict flag but sets this one.
		if (nstr.matches("([A-Z]{1,3}\\d+.*\\.\\d+.*)|([A-Z]{1,3}-\\d+.*\\.\\d+.*)|([A-Z]{1,3}\\d+.*)|([A-Z]{1,3}-\\d+.*)"))
		{
			features[index] = 1;
		}
		index++;

		// Allows anything between the letters and the digits as well, so "AB X3" sets only this
		// flag and the next one.
		if (nstr.matches("([A-Z]{1,3}.*\\d+.*\\..*\\d+.*)|([A-Z]{1,3}-.*\\d+.*\\..*\\d+.*)|([A-Z]{1,3}.*\\d+.*)|([A-Z]{1,3}-.*\\d+.*)"))
		{
			features[index] = 1;
		}
		index++;

		// matching with the draftsmen table
		System.out.println(nstr);
		float max = 0;
		// The remainder after the first character is the same for every prefix, so prefixes
		// compete only on how well they match the first character. For "A101b", the remainder
		// "101b" becomes "1016" and prefix "A" gives the candidate "A1016".
		for (int i = 0; i < DNStartStrs.length; i++) {
			if (nstr.length() > 1) {
				String text = nstr.substring(1);
				// replace all possible OCR errors into numbers
				for (int l = 0; l < text.length(); l++) {
					char ch = text.charAt(l);
					if (ch > '9' || ch < '0')
						if (ch != '.' && ch != ' ' && ch < 128 && ch > 0) {
							char replacement = ((String) m_replaceTable.get(String.valueOf(ch))).charAt(0);
							// A mapped character is kept only if it lies between '0' and '9'
							// inclusive or is a dot. Anything else, including a letter or dash that maps
							// to itself, becomes a space. String.replace swaps every occurrence of
							// ch in text.
							if (replacement <= '9' && replacement >= '0' || replacement == '.') {
								text = text.replace(ch, replacement);
							}
							else {
								text = text.replace(ch, ' ');
							}
						}
				}
				max =
						Math.max(max, stringMatchingWithDifferentCost(nstr, DNStartStrs[i] + text, m_prim_err));
			}
		}

		// Drops as many leading characters as the prefix has, applies the same OCR mapping to the
		// rest, and keeps the best score across both prefix tables.
		for (int i = 0; i < DNSecondaryStrs.length; i++) {
			if (nstr.length() > DNSecondaryStrs[i].length()) {
				String text = nstr.substring(DNSecondaryStrs[i].length()); // replace all possible OCR errors into
																																		// numbers
				for (int l = 0; l < text.length(); l++) {
					char ch = text.charAt(l);
					if (ch > '9' || ch < '0')
						if (ch != '.' && ch != ' ' && ch < 128 && ch > 0) {
							char replacement = ((String) m_replaceTable.get(String.valueOf(ch))).charAt(0);
							if (replacement <= '9' && replacement >= '0' || replacement == '.') {
								text = text.replace(ch, replacement);
							}
							else {
								text = text.replace(ch, ' ');
							}
						}
				}
				max =
						Math.max(max, stringMatchingWithDifferentCost(nstr, DNSecondaryStrs[i] + text, m_prim_err));
			}
		}

		// Stays 0 when the cleaned text is a single character, because neither loop runs.
		features[index++] = max;

		return features;
	}

	/**
	 * Compared token by token in gatherDrawingTitleFeatures; the best score across these and the
	 * phrases becomes the third feature.
	 */
	public static String[] DTMustHaveKeyWords = { "abbreveations", "compliance", "conditions", "controls", "details",
			"dtls", "diagram", "diagrams", "drawings", "elev", "elevations", "excerpts", "guidelines", "index",
			"landscape", "legend", "legends", "list", "notes", "plat", "panels", "plan", "plans", "risers", "roughins",
			"reference", "schdl", "schedule", "schedules", "schematics", "sections", "specifications", "spec",
			"symbols", "types",

	};

	/**
	 * Compared against the whole joined title rather than single tokens.
	 */
	public static String[] DTMustHavePhrase = new String[] { "title sheet", "cover sheet", "index sheet",
			"general information sheet", "general notes", "site survey" };

	public static String[] drawingTitleOtherKeywords = new String[] {

	"construction", "conmunication", "demolition", "electrical", "finish", "general", "power", "partition",
			"mechanical", "landscape", "fire", "havc", "audio", "visual", "system", "security", "site", "civil",
			"architectual", "plumbing", "structual", "security", "infrastructure", "foundation", "framing", "loading",
			"interior", "exterior", "reflected", "dimension", "partiion", "fixture", "bldg", "level", };

	public static String itemnames[] = new String[] { "door", "hardware", "floor", "furniture", "millwork", "cieling",
			"hall", "parking", "corridor", "roof", "canopy", "penthouse", "steel", "column", "wall", "drainage",
			"line", "lighting", "window", "kicken", "panelboard", "building", "room", "stair", "toilet", "" };

	/**
	 * Returns the number of non-empty lines, the length with lines joined by spaces, the best
	 * match to the must-have words or phrases, and the mean per-token best match to
	 * m_title_should_have, which must already be loaded. Tokens are compared as they are, without
	 * case folding, so "plans" scores 1 against the keyword while "PLANS" does not.
	 */
	public float[] gatherDrawingTitleFeatures(String instr)
	{
		float[] features = new float[4];
		int index = 0;
		String title = instr.replaceAll(line_separator, " ");
		if (title == null || title.length() == 0) {
			return features;
		}
		else {
			// StringTokenizer treats each character of the separator as a delimiter and skips
			// empty pieces, so blank lines are not counted.
			StringTokenizer st = new StringTokenizer(instr, line_separator);
			int num_lines = st.countTokens();
			features[index++] = (float) num_lines;

			features[index++] = title.length();

			// matching with the must have words
			st = new StringTokenizer(title);
			float maxscore = 0,score;
			int maxindex = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				for (int i = 0; i < DTMustHaveKeyWords.length; i++) {
					score = stringMatching(DTMustHaveKeyWords[i], token);
					if (score > maxscore) {
						maxscore = score;
						maxindex = i;
					}
				}
			}

			for (int i = 0; i < DTMustHavePhrase.length; i++) {
				score = stringMatching(DTMustHavePhrase[i], title);
				if (score > maxscore) {
					maxscore = score;
					maxindex = i;
				}
			}

			features[index++] = maxscore;

			// average over the tokens of the best match with the title keywords
			st = new StringTokenizer(title);
			maxscore = 0;
			int count = st.countTokens();
			while (st.hasMoreTokens()) {
				float maxscore2 = 0;
				int maxindex2 = 0;
				String token = st.nextToken();
				for (int i = 0; i < m_title_should_have.length; i++) {
					score = stringMatching(m_title_should_have[i], token);
					if (score > maxscore2) {
						maxscore2 = score;
						maxindex2 = i;
					}
				}
				maxscore += maxscore2;
			}
			features[index++] = maxscore / count;

			return features;
		}
	}

	/**
	 * Counts characters that are neither letters, digits nor underscore, excluding '&'; "A-1 & B"
	 * gives 3, for the dash and two spaces.
	 */
	public static int countNonAlphaNumericChars(String text)
	{
		int nanc = 0;
		for (int i = 0; i < text.length(); i++) {
			String tchar = text.substring(i, i + 1);
			if (tchar.matches("[\\W&&[^&]]"))
				nanc++;
		}
		return nanc;
	}

	public static int countNumericChars(String text)
	{
		int nanc = 0;
		for (int i = 0; i < text.length(); i++) {
			String tchar = text.substring(i, i + 1);
			if (tchar.matches("\\d"))
				nanc++;
		}
		return nanc;
	}

	/**
	 * c is a regular expression applied to each single character, so "\\." counts dots while "."
	 * counts every character.
	 */
	public static int countSpecificChars(String text, String c)
	{
		int nanc = 0;
		for (int i = 0; i < text.length(); i++) {
			String tchar = text.substring(i, i + 1);
			if (tchar.matches(c)) {
				nanc++;
			}
		}
		return nanc;
	}

	public static int countAlphaNumericChars(String text)
	{
		int nanc = 0;
		for (int i = 0; i < text.length(); i++) {
			String tchar = text.substring(i, i + 1);
			if (tchar.matches("\\w")) {
				nanc++;
			}
		}
		return nanc;
	}

	public static int countAlphaChars(String text)
	{
		int nanc = 0;
		for (int i = 0; i < text.length(); i++) {
			String tchar = text.substring(i, i + 1);
			if (tchar.matches("[a-zA-Z]")) {
				nanc++;
			}
		}
		return nanc;
	}

	/**
	 * Applies ordered rewrites. Sheet-count text containing " OF ", or text known to start with a
	 * digit, gets leading letters turned into digits; any text containing "OF" is then returned
	 * with only that step. Otherwise a leading digit becomes a letter when the text has a dot,
	 * spaces go, commas become dots, carets become dashes, letters next to dots (and optionally
	 * dashes) become digits, and recusivelyFixDNOCRErrors finishes. For "5-1O.S" with only
	 * afterdash_is_number set: "S-1O.S", then "S-1O.5", then "S-10.5".
	 */
	public static String fixDrawingNumberOCRError(String text, boolean start_with_number, boolean afterdash_is_number,
			boolean beforedot_is_number)
	{
		String dntext = text;
		if (text.contains(" OF ") || start_with_number) {
			dntext = dntext.replaceAll("^B", "8");
			dntext = dntext.replaceAll("^[iI]", "1");
			dntext = dntext.replaceAll("^S", "8");
			dntext = dntext.replaceAll("^Z", "2");
		}

		if (text.contains("OF")) {
			return dntext;
		}

		if (!start_with_number && text.length() > 1) {
			// turn a leading digit back into the letter it was misread from
			if (dntext.contains(".")) {
				// Each rule is anchored to the first character and produces a letter, so after one
				// applies none of the later digit rules can match again.
				dntext = dntext.replaceAll("^5", "S");
				dntext = dntext.replaceAll("^8", "S");
				dntext = dntext.replaceAll("^9", "S");
				dntext = dntext.replaceAll("^3", "S");
				dntext = dntext.replaceAll("^6", "S");

				dntext = dntext.replaceAll("^7", "I");
				dntext = dntext.replaceAll("^0", "D");
				dntext = dntext.replaceAll("^1", "I");

				dntext = dntext.replaceAll("^<", "K");
			}
		}
		dntext = dntext.replaceAll(" ", "");
		dntext = dntext.replaceAll(",", ".");

		// A leading caret is dropped and the next caret becomes a dash, so "^A^101" becomes
		// "A-101".
		dntext = dntext.replaceAll("^\\^", "");
		dntext = dntext.replaceFirst("\\^", "-");

		if (beforedot_is_number) {
			if (dntext.contains(".")) {
				dntext = dntext.replaceAll("[Oo]\\.", "0\\.");
				dntext = dntext.replaceAll("[Ss]\\.", "5\\.");
				dntext = dntext.replaceAll("[Ili]\\.", "1\\.");
				dntext = dntext.replaceAll("[B]\\.", "8\\.");
				dntext = dntext.replaceAll("[Uu]\\.", "11\\.");
				dntext = dntext.replaceAll("Z\\.", "2.");
			}
		}
		dntext = dntext.replaceAll("\\.[OoD]", "\\.0");
		dntext = dntext.replaceAll("\\.[Ss]", "\\.5");
		dntext = dntext.replaceAll("\\.[Ili]", "\\.1");
		dntext = dntext.replaceAll("\\.[B]", "\\.8");
		dntext = dntext.replaceAll("\\.[Uu]", "\\.11");
		dntext = dntext.replaceAll("\\.Z", "\\.2");

		if (afterdash_is_number) {
			if (dntext.contains("-")) {
				dntext = dntext.replaceAll("-[OoD]", "-0");
				dntext = dntext.replaceAll("-[Ss]", "-5");
				dntext = dntext.replaceAll("-[Ili]", "-1");
				dntext = dntext.replaceAll("-[B]", "-8");
				dntext = dntext.replaceAll("-[Uu]", "-11");
				dntext = dntext.replaceAll("-Z", "-2");

			}
		}

		dntext = recusivelyFixDNOCRErrors(dntext);

		return dntext;
	}

	/**
	 * Rewrites letters beside digits (or between two digits) into the digits they resemble, and
	 * repeats until nothing changes, because one rewrite can expose a new digit-letter pair. For
	 * "1OO", the first pass gives "10O" and the second gives "100". Every rule removes a letter,
	 * so each changed pass leaves fewer letters and the recursion ends.
	 */
	public static String recusivelyFixDNOCRErrors(String dntext)
	{
		String result = dntext;
		for (int i = 0; i < 10; i++) {
			result = result.replaceAll(i + "[Oo]", i + "0");
			result = result.replaceAll("[OoQ]" + i, "0" + i);
			result = result.replaceAll(i + "[Ss]", i + "8");
			result = result.replaceAll(i + "[Ili]", i + "1");
			result = result.replaceAll(i + "[J]", i + ".1");
			result = result.replaceAll(i + "Z", i + "2");

			for (int j = 0; j < 10; j++) {
				result = result.replaceAll(i + "[D]" + j, i + "0" + j);
				result = result.replaceAll(i + "[Cc]" + j, i + "6" + j);
				result = result.replaceAll(i + "[G]" + j, i + "6" + j);
				result = result.replaceAll(i + "Z" + j, i + "2" + j);
			}
		}

		if (!result.equals(dntext)) {
			result = recusivelyFixDNOCRErrors(result);
		}
		return result;
	}

	// string match used for drawing title
	public static float drawingTitleStringMatching(String text, String drawing_title)
	{
		float score_orig = stringMatching(text, drawing_title);
			return score_orig;

	}

	// using regular expression for the number indicators
	public static String getDNIndicatorMergedPattern(String text)
	{
		for (int i = 0; i < m_number_indicators.length; i++) {
			if (text.matches(m_number_indicators[i].toUpperCase() + "\\s.*")) {
				return m_number_indicators[i].toUpperCase() + "\\s";
			}
		}
		return null;
	}

}
