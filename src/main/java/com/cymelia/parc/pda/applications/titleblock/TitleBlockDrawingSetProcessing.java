/*
 * Runs a staged pipeline over one drawing set: it makes the output subdirectories, cuts the right
 * and bottom strips and the index-table region out of each page image, OCRs index pages and strips
 * into XML, then pairs pages with index-table entries by minimum-cost bipartite matching. After
 * each stage, TitleBlockDrawingSetInfo.processing_status is advanced and saved to the default
 * output XML, so runEndToEndProcess can resume from the saved status. Between stages a one-line
 * status log is rewritten, and checkStatus reads it back. The pipeline runs on a thread made by
 * start(), and stop() only sets a flag that is polled between stages.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering2.ISimpleCluster2;
import com.cymelia.parc.pda.graph.weightedmatching.WeightedBipartiteGraphImpl;
import com.cymelia.parc.pda.graph.weightedmatching.WeightedBipartiteMatching;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.tokens.Page;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class TitleBlockDrawingSetProcessing implements Runnable {
	/**
	 * Volatile handle to the worker thread; start() creates it only while it is null, so a second
	 * start() on the same instance does nothing.
	 */
	private volatile Thread m_thread = null;

	/**
	 * Index page and per-page TitleBlockPage list read by printOutResult; m_tbps entries are cast
	 * to TitleBlockPage in page order.
	 */
	TitleBlockIndexPage m_tip=new TitleBlockIndexPage();
	DList m_tbps = new DList();

	/**
	 * Matching result indexed by page position; printOutResult subtracts the image count from each
	 * value to get an index-table row.
	 */
	private int [] m_mates;
	private float m_normalized_cost;
	
	/**
	 * Input info XML path and output root, set by the static factory methods before start() and
	 * read once by runEndToEndProcess on the worker thread.
	 */
	private String drawing_set_info_xml;
	private String output_top_dir;
	private boolean first_entered = true;
	
	/**
	 * Scales score-based weights into long integer costs; a weight of 0.8 becomes 80000 before
	 * inversion, and padding cells get factor*10 = 1000000.
	 */
	public static long factor=100000;
	/**
	 * Polled by runEndToEndProcess only after a stage finishes, so a stop request never interrupts
	 * a stage already running.
	 */
	public volatile boolean stop_requested = false;
	
	/**
	 * Subdirectory names under the output root for title-block page XML and index page XML;
	 * createProcessingSubDirs creates both.
	 */
	public static String drawing_set_pages_xml_dir="xmls300";
	public static String index_pages_xml_dir="xmls150";
        
	/**
	 * Builds a square cost matrix with rows for pages and columns for index-table entries, sized
	 * max(pages, entries) so the assignment is complete. Each page's table row i holds strings
	 * [title score, number score, title text, number text]. The list must be non-empty because
	 * entry 0 sets the column count, and every page table is assumed to have that many rows.
	 * Padding cells all get the same high cost, so whichever dummy vertex takes an unmatched page
	 * adds the same amount.
	 */
	private static long[][] createCostMatrix(DList maxscorelist) {
		int fromsize = maxscorelist.size();
		String[][] maxscore_first = (String [][]) maxscorelist.at(0);
		int tosize = maxscore_first.length;
		
		int matrix_size = Math.max(fromsize, tosize);
		long [][] cost = new long[matrix_size][matrix_size];
		for (int j=0; j<matrix_size; j++) {
			for (int i=0; i<matrix_size; i++) {
				cost[j][i] = factor*10;
			}
		}
		for (int j=0; j<fromsize; j++) {
			String[][] maxscore = (String [][]) maxscorelist.at(j);
			for (int i=0; i<tosize; i++) {
				double weight_dt = Double.parseDouble(maxscore[i][0]);
				double weight_dn = Double.parseDouble(maxscore[i][1]);
				
				String dt_text = maxscore[i][2];
				String dn_text = maxscore[i][3];
				
				// Dashes and dots are stripped first, so "A-101" becomes "A101" and counts as
				// letter-led. A plain short number such as "12" fails both tests and takes the
				// blended score below.
				dn_text = dn_text.replaceAll("[-\\.]", "");
				if (dn_text.matches("[A-Z]+.*") || dn_text.length() > 3) {
					// rely on dn score only when it is at least as high as the dt score
					if (weight_dn < weight_dt) {
						// Blend weighting title twice as much as number: dt 0.9 and dn 0.6 give
						// (1.8+0.6)/3 = 0.8, so the cell is 80000 before inversion and 20000
						// after. With dt 0.9 and dn 0.95 the number score alone gives 95000, then
						// 5000.
						cost[j][i] = (long)(factor * ((2.0*weight_dt + weight_dn)/3.0));
					} else {
						cost[j][i] = (long)(factor * weight_dn);
					}
				} else {
					cost[j][i] = (long)(factor * ((2.0*weight_dt + weight_dn)/3.0));
				}
				// normally we use minimal cost matching but the pair with highest matching cost is the most likely pair. Therefore we have to 
				// reverse the cost here	
				cost[j][i] = factor - cost[j][i];
			}
		}
		
		return cost;
	}

	/**
	 * Merges right-side and bottom-side score tables page by page. For each index entry, the title
	 * score and text come from whichever side has the higher title score, and the number score and
	 * text are chosen separately by the same rule, so one entry can mix sides. Ties go to the
	 * right side. Both lists must be aligned by page and have equal row counts, and the output
	 * keeps the same four-column layout that createCostMatrix reads.
	 */
	private static DList selectSide(DList maxscore_right, DList maxscore_bottom) {
		DList maxscorelist = new DList();
		for (int tbp_num=0; tbp_num<maxscore_right.size(); tbp_num ++) {
			String[][] scores_right = (String[][]) maxscore_right.at(tbp_num);
			String[][] scores_bottom = (String[][]) maxscore_bottom.at(tbp_num);
			
			String[][] new_scores = new String[scores_right.length][4];
			
			for (int table_index=0; table_index < scores_right.length; table_index ++) {
				float bottom_dt_score = Float.parseFloat(scores_bottom[table_index][0]);
				float bottom_dn_score = Float.parseFloat(scores_bottom[table_index][1]);

				float right_dt_score = Float.parseFloat(scores_right[table_index][0]);
				float right_dn_score = Float.parseFloat(scores_right[table_index][1]);
				
				if (bottom_dt_score > right_dt_score) {
					new_scores[table_index][0] = scores_bottom[table_index][0];
					new_scores[table_index][2] = scores_bottom[table_index][2];
				} else {
					new_scores[table_index][0] = scores_right[table_index][0];
					new_scores[table_index][2] = scores_right[table_index][2];
				}
				if (bottom_dn_score > right_dn_score) {
					new_scores[table_index][1] = scores_bottom[table_index][1];
					new_scores[table_index][3] = scores_bottom[table_index][3];
				} else {
					new_scores[table_index][1] = scores_right[table_index][1];					
					new_scores[table_index][3] = scores_right[table_index][3];					
				}
			}
			maxscorelist.add(new_scores);
		}
		return maxscorelist;
	}
	
	/**
	 * Product of the two scores, so both must be high for a high result: 0.8 and 0.5 give 0.4.
	 */
	private static float combineMatchingScore(float dt_score, float dn_score) {
		return dt_score * dn_score;
	}

	/**
	 * Writes one line per page to stdout and to bw, giving the expected title and number, the best
	 * matching text columns found, their scores, and "---" or "------" markers for low confidence.
	 * A summary of counts and ratios follows.
	 */
	private void printOutResult(BufferedWriter bw) throws IOException {
		int nimage = 0;
		DList tbps_list = m_tbps;
		int nindex = m_tip.getTableLength();
		int count=0;
		int counttitle=0;
		int countnumber=0;
		for (int i=0; i<nimage; i++) {
			TitleBlockPage tbp = (TitleBlockPage)tbps_list.at(i);
			// Table vertices are numbered after the image vertices, so subtracting nimage gives a
			// table row; a value outside [0, nindex) is printed as an unmatched line of dashes.
			int table_index = m_mates[i] - nimage;
			if (table_index < nindex && table_index >=0) {
				String title = m_tip.m_dt_dns[table_index][0];
				String number = m_tip.m_dt_dns[table_index][1];

				String found_title = "";
				String found_number = "";

				TitleBlockTextColumn dttc = tbp.getBestMatchingTC(TitleBlockTextFeature.TBT_INDEX, table_index);
				TitleBlockTextColumn dntc = tbp.getBestMatchingTC(TitleBlockTextFeature.TBN_INDEX, table_index);
				found_title = dttc.getText();
				found_number = dntc.getText();
				float title_score = dttc.getBestMatchingFeature(table_index)[TitleBlockTextFeature.TBT_INDEX];
				float number_score = dntc.getBestMatchingFeature(table_index)[TitleBlockTextFeature.TBN_INDEX];
				
				String ok = "";
				String oktitle = "";
				String oknumber = "";
				// High confidence needs title above 0.5 and number above 0.6. The per-field
				// counters below are tallied independently, so counttitle and countnumber can each
				// exceed count.
				if(title_score > 0.5 && number_score > 0.6)
				{
					ok = "";
					count++;
				}
				else
					ok = "------";

			   	if(title_score > 0.5) {
					oktitle = "";
					counttitle++;
				} else {
					oktitle = "---";
				}

				if(number_score > 0.6) {
					oknumber = "";
					countnumber++;
				} else {
					oknumber = "---";
				}
				System.out.println(tbp.getBaseName()+"\t ("+table_index+" "+title+"\t"+number+")\t * {"+found_title+" "+oktitle+"\t"+found_number+" "+oknumber+")\t ("+title_score+","+number_score+")"+ok);
				bw.write(tbp.getBaseName()+"\t ("+table_index+" "+title+"\t"+number+")\t * {"+found_title+" "+oktitle+"\t"+found_number+" "+oknumber+")\t ("+title_score+","+number_score+")"+ok);
				bw.newLine();
			}
			else {
				System.out.println(tbp.getBaseName()+"\t -----------------------------");
				bw.write(tbp.getBaseName()+"\t -----------------------------");
				bw.newLine();
			}
		}
		System.out.println("total title-number pair "+nindex);
		System.out.println("total batch images "+nimage);
		// Float division, so an index table with zero entries prints NaN rather than throwing.
		System.out.println("total with high confidence "+count+" percentage "+((float)count)/nindex);
		System.out.println("total with high confidence on titles "+counttitle+" percentage "+((float)counttitle)/nindex);
		System.out.println("total with confidence on numbers "+countnumber+" percentage "+((float)countnumber)/nindex);
		System.out.println("total cost"+m_normalized_cost);
		bw.write("total title-number pair "+nindex);
		bw.newLine();
		bw.write("total batch images "+nimage);
		bw.newLine();
		bw.write("total with high confidence "+count+" percentage "+((float)count)/nindex);
		bw.newLine();
		bw.write("total with high confidence on titles "+counttitle+" percentage "+((float)counttitle)/nindex);
		bw.newLine();
		bw.write("total with confidence on numbers "+countnumber+" percentage "+((float)countnumber)/nindex);
		bw.newLine();
		bw.write("total cost "+m_normalized_cost);
		bw.newLine();
	}
	/**
	 * Wraps graph construction and solving: the cost matrix and the missing marker go to the graph
	 * unchanged, and the returned matcher already holds the computed matching. The only caller
	 * here passes -1 as missing.
	 */
	static  WeightedBipartiteMatching weighted_match(int fromsize, int tosize, long[][] cost, int missing) {
    	// build bipartite graph
    	WeightedBipartiteGraphImpl wg = new WeightedBipartiteGraphImpl();
    	wg.setGraph(fromsize, tosize, "matching", cost, missing);
    	    	
    	WeightedBipartiteMatching wbm = new WeightedBipartiteMatching(wg);
    	wbm.computeMatching();
    	
    	return wbm;
	}
	
	/**
	 * For pages start..end inclusive, loads each page's right strip (side 2) from XML and scores
	 * it against the parsed index table. When process_bottom is set it repeats this for the bottom
	 * strip (side 3) and merges the two with selectSide. The resulting score tables drive the cost
	 * matrix, the matching, and the results stored in tbdsi. An empty or absent parsed table
	 * returns before any loading and leaves tbdsi untouched.
	 */
	public static void matchingTBPsWithIndexTableBasedOnMatrix(String drawing_dir, String batch_xml_dir, TitleBlockDrawingSetInfo tbdsi, boolean load_image, boolean process_bottom) {
		DList maxscorelist = new DList();
		int start=tbdsi.drawing_set_start_index;
		int end=tbdsi.drawing_set_end_index;

		String [][] dt_dns = tbdsi.getParsedTable();
		if (dt_dns == null || dt_dns.length == 0) {
			return;
		}
		
		try {
			DList maxscore_right = new DList();
			for (int j=start; j<=end; j++) {
				String base_name = tbdsi.getBaseName(j);
				TitleBlockPage tbp = TitleBlockTraining.loadTBPFromXML(drawing_dir, batch_xml_dir, base_name, 2, load_image);
				
				String [][] matchingscore = tbp.calculatePageMatchingScoreWithIndexTables(tbdsi);
				maxscore_right.add(matchingscore);
			}
			// With process_bottom false, the right-side tables are used as they are.
			maxscorelist = maxscore_right;

			if (process_bottom) {
				DList maxscore_bottom = new DList();
				for (int j=start; j<=end; j++) {
					String base_name = tbdsi.getBaseName(j);
					TitleBlockPage tbp = TitleBlockTraining.loadTBPFromXML(drawing_dir, batch_xml_dir, base_name, 3, load_image);

					String [][] matchingscore = tbp.calculatePageMatchingScoreWithIndexTables(tbdsi);
					maxscore_bottom.add(matchingscore);
				}
				maxscorelist = selectSide(maxscore_right, maxscore_bottom);
			}

			long [][] cost = createCostMatrix(maxscorelist);
			// The matrix is square, so both sizes equal the larger of page count and entry count.
			WeightedBipartiteMatching wbm = weighted_match(cost.length, cost[0].length, cost, -1);
			int [] mates = wbm.getMatching();
			System.out.println("Matching Weight " + wbm.getMatchingWeight());
							
			// The matching is stored first, because the sequence correction and printing that
			// follow work on what tbdsi holds.
			tbdsi.createDrawingSetMatchingInfomation(maxscorelist, cost, mates);
			tbdsi.fixMatchingBySequenceCorrection();
			tbdsi.printOutMatchingResult();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while loading, scoring or matching is printed and rethrown unchecked, so
			// the caller's stage stops and no status is advanced.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Matching stage of the pipeline. Returns the saved XML name, or null if an index sheet's page
	 * number has no base name; in that case status is not advanced.
	 */
	public static String matchingTBPsWithIndexTablesPerSet(
			TitleBlockDrawingSetInfo tbdsi,
			String top_dir, 
			String index_table_xml_dir, 
			String batch_xml_dir)
			throws Exception
	{
		System.out.println("Match drawing set with index table...");
		
		// With no index sheets the status is set to INDEX_TABLE_PROCESSED rather than
		// MATCHING_COMPLETED before saving.
		if (tbdsi.index_sheet_info_list == null) {
			tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.INDEX_TABLE_PROCESSED;
			String tbdsi_name = tbdsi.toXMLWithDefaultName(top_dir);
			return tbdsi_name;
		}
		
		// find matching
		Iterator it = tbdsi.index_sheet_info_list.iterator();
		int index_sheet_number = -1;
		// Copies each index page's number-format flags onto tbdsi; with several index sheets, the
		// last one's flags are the ones kept.
		while (it.hasNext()) {
			TitleBlockDrawingSetInfo.IndexTableInfo tbdsi_iti = (TitleBlockDrawingSetInfo.IndexTableInfo) it.next();
			index_sheet_number = tbdsi_iti.page_number;
			String index_table_base_name = tbdsi.getBaseName(index_sheet_number);
			if (index_table_base_name == null) {
				return null;
			}
			
			TitleBlockIndexPage tip = TitleBlockIndexPage.fromXML(top_dir, index_table_xml_dir, index_table_base_name, false);
			tbdsi.dn_start_with_number = tip.m_dn_start_with_number;
			tbdsi.dn_afterdash_is_number = tip.m_dn_afterdash_is_number;
			tbdsi.dn_beforedot_is_number = tip.m_dn_beforedot_is_number;
		}
		
		// do matching
		matchingTBPsWithIndexTableBasedOnMatrix(top_dir, batch_xml_dir, tbdsi, false, true);
		tbdsi.validateMatchingResult();
		tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.MATCHING_COMPLETED;
		String tbdsi_name = tbdsi.toXMLWithDefaultName(top_dir);
		return tbdsi_name;
	}
	
	/**
	 * Delegates with a fixed 0.9 confidence threshold; an IOException is printed and turned into a
	 * null return, so callers must handle null.
	 */
	public static ISimpleCluster2 correctDrawingSetMatchingResultBasedOnHighConfidentMatches(
			TitleBlockDrawingSetInfo tbdsi,
			String top_dir)
	{
		try {
			return TitleBlockPage.getHighConfidentDNDTClusters(top_dir, tbdsi, 0.9f);		
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Revalidation over the first index sheet only: the sheet's XML is parsed again, the matching
	 * is validated, and the parsed index page is rewritten.
	 */
	public static String validateDrawingSetMatchingResult(
			TitleBlockDrawingSetInfo tbdsi,
			String top_dir, 
			String index_table_xml_dir)
			throws Exception
	{
		if (tbdsi.index_sheet_info_list == null) {
			String tbdsi_name = tbdsi.toXMLWithDefaultName(top_dir);
			return tbdsi_name;
		}
		
		Iterator it = tbdsi.index_sheet_info_list.iterator();
		int index_sheet_number = -1;
		if (it.hasNext()) {
			TitleBlockDrawingSetInfo.IndexTableInfo tbdsi_iti = (TitleBlockDrawingSetInfo.IndexTableInfo) it.next();
			index_sheet_number = tbdsi_iti.page_number;
			String index_table_base_name = tbdsi.getBaseName(index_sheet_number);
			if (index_table_base_name == null) {
				return null;
			}
			
			TitleBlockIndexPage tip = TitleBlockIndexPage.fromXML(top_dir, index_table_xml_dir, index_table_base_name, false);
			
			// parse get a final table
			tip.parseIndexPage();
			tbdsi.validateMatchingResult();
			
			// Same "i"-prefixed name that processDrawingSetIndexTableAndSaveToXML writes, but
			// joined with TitleBlockTraining.s instead of File.separator.
			String xml_full_name = top_dir+TitleBlockTraining.s+index_table_xml_dir+TitleBlockTraining.s+"i"+index_table_base_name+".xml";
			String default_tbdsi_name = tbdsi.getDrawingSetDefaultOutputXMLName(top_dir);
			
			// The local tbdsi now refers to the copy read from the default output XML, so the
			// final save below writes that copy's state.
			tbdsi = TitleBlockDrawingSetInfo.fromXML(default_tbdsi_name);
			tip.toXML(xml_full_name);
		}
		
		String tbdsi_name = tbdsi.toXMLWithDefaultName(top_dir);
		return tbdsi_name;
	}		
	
	/**
	 * Sums the negated title and number scores of every page whose table index is below nindex, so
	 * better matches give a lower total; title 0.7 and number 0.9 add -1.6. Each best-column table
	 * is looked up with the page position i as key, and the first column listed is used. A missing
	 * table or missing list leaves a zero feature array, which adds nothing.
	 */
	private static float getTotalCost(int [] mates, int nindex, DList tbps_list, int dimension, TitleBlockIndexPage tip) {
		float total_score = 0;
		int nimage = tbps_list.size();
		for (int i=0; i<nimage; i++) {
			int table_index = mates[i] - dimension;
			TitleBlockPage tbp = (TitleBlockPage)tbps_list.at(i);

			// images matched to no table entry are left out of the total
			if (table_index < nindex) {
				Hashtable dnht = tbp.m_best_tcs[TitleBlockTextFeature.TBN_INDEX];
				Hashtable dtht = tbp.m_best_tcs[TitleBlockTextFeature.TBT_INDEX];
				float[] dn_feature = new float[4];
				if (dnht != null) {
					DList dntc_list = (DList)dnht.get(i);
					if (dntc_list != null) {
						TitleBlockTextColumn dntc = (TitleBlockTextColumn)dntc_list.at(0);
						dn_feature = (float[])dntc.m_best_text_feautes.get(i);
					}
				}
				float[] dt_feature = new float[4];
				if (dtht != null) {
					DList dttc_list = (DList)dtht.get(i);
					if (dttc_list != null) {
						TitleBlockTextColumn dttc = (TitleBlockTextColumn)dttc_list.at(0);
						dt_feature = (float[])dttc.m_best_text_feautes.get(i);
					}
				}
				
				float title_score = dt_feature[TitleBlockTextFeature.TBT_INDEX];
				float number_score = dn_feature[TitleBlockTextFeature.TBN_INDEX];
				
				total_score += (-title_score - number_score);
			}
		}

		return total_score;
	}
		
	/**
	 * Index-table stage: each index sheet's page is either OCRed from its image (ocr true) or
	 * reloaded from its existing XML. It is then given its number/title relation, parsed,
	 * rewritten as "i"-prefixed XML, and appended to tbdsi's parsed table.
	 */
	public static void processDrawingSetIndexTableAndSaveToXML(
			TitleBlockDrawingSetInfo tbdsi,
			String top_dir, 
			boolean ocr, 
			boolean preprocess, 
			String xml_dir, 
			int page_resolution)
	throws Exception
	{
		System.out.println("Process index table...");

		// With no index sheets the status still advances to INDEX_TABLE_PROCESSED, so a resumed
		// run goes straight to the side strips.
		if (tbdsi.index_sheet_info_list == null)
		{
			tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.INDEX_TABLE_PROCESSED;
			tbdsi.toXMLWithDefaultName(top_dir);
			return;
		}
		
		if (ocr) {
			if (!GeneralOCRFacility.isOCRFacilityInited()) {
				GeneralOCRFacility.initializeOCRFacility();
			}
		}
		
		// process index pages
		Iterator itisi = tbdsi.index_sheet_info_list.iterator();
		// Cleared before the loop so the parsed table holds only entries added in this call, in
		// index-sheet order.
		tbdsi.parsed_index_table = null;
		while (itisi.hasNext()) {
			TitleBlockDrawingSetInfo.IndexTableInfo tbdsi_iti = (TitleBlockDrawingSetInfo.IndexTableInfo) itisi.next();
			int pagenumber = tbdsi_iti.page_number;
			String base_name = tbdsi.getBaseName(pagenumber);
			String xml_full_name = top_dir+File.separator+xml_dir+File.separator+"i"+base_name+".xml";
			
			System.out.println("Process "+base_name);
			if (ocr) {
				TitleBlockIndexPage tip = TitleBlockIndexPage.processPageFromImage(top_dir, base_name, page_resolution, preprocess);
				tip.setDNDTRelation(tbdsi_iti.dn_dt_relation);
				tip.parseIndexPage();
				tip.toXML(xml_full_name);
				
				// save parsed table
				tbdsi.addParsedIndexTable(tip.getNumTitle(), tip.getNumTitleCoordinates());
			}
			else { // load from existing xml
				TitleBlockIndexPage tip = TitleBlockIndexPage.fromXML(top_dir, xml_dir, base_name, false);
				tip.setDNDTRelation(tbdsi_iti.dn_dt_relation);
				tip.parseIndexPage();
				tip.toXML(xml_full_name);
				
				// save parsed table
				tbdsi.addParsedIndexTable(tip.getNumTitle(), tip.getNumTitleCoordinates());				
			}
		}

		if (ocr) {
			// Kept loaded while Page.m_batch_processing is set; otherwise the facility initialised
			// above is released here.
			if (!Page.m_batch_processing) {
				GeneralOCRFacility.unloadOCRFacility();
			}
		}

		tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.INDEX_TABLE_PROCESSED;
		// Saved only after every index sheet succeeds, so a failure partway leaves the earlier
		// status on disk.
		tbdsi.toXML(tbdsi.getDrawingSetDefaultOutputXMLName(top_dir));		
	}

	/**
	 * Creates the seven output subdirectories: side names 2, 3 and 8, the two XML directories, the
	 * result directory and the reduced-image directory. If dest_top_dir is not an existing
	 * directory, nothing is created and no status is saved. Each mkdir makes a single level and
	 * its return value is ignored, so directories that already exist are not an error.
	 */
	public static void createProcessingSubDirs(TitleBlockDrawingSetInfo tbdsi, String dest_top_dir)
	throws Exception
	{
		System.out.println("Create sub dirs if necessary...");

		File f = new File(dest_top_dir);
		if (f.isDirectory()) {
			File prf = new File(dest_top_dir+File.separator+TitleBlockPage.m_drawing_side_names[2]+File.separator);
			prf.mkdir();
			File pbf = new File(dest_top_dir+File.separator+TitleBlockPage.m_drawing_side_names[3]+File.separator);
			pbf.mkdir();

			File ptf = new File(dest_top_dir+File.separator+TitleBlockPage.m_drawing_side_names[8]+File.separator);
			ptf.mkdir();

			File fd = new File(dest_top_dir+File.separator+drawing_set_pages_xml_dir+File.separator);
			fd.mkdir();
			File fd2 = new File(dest_top_dir+File.separator+index_pages_xml_dir+File.separator);
			fd2.mkdir();

			File tbdsi_dir = new File(dest_top_dir+File.separator+TitleBlockDrawingSetInfo.drawing_set_result_dir+File.separator);
			tbdsi_dir.mkdir();
			
			File rid_dir = new File(dest_top_dir+File.separator+TitleBlockDrawingSetInfo.reduced_image_dir+File.separator);
			rid_dir.mkdir();
			
			if (tbdsi != null) {
				tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.SUBDIR_CREATED;
				tbdsi.toXML(tbdsi.getDrawingSetDefaultOutputXMLName(dest_top_dir));	
			} 
		}
	}
	
	/**
	 * OCRs the strip for side_index on every page start..end at the given resolution, saving each
	 * as XML named with that side's prefix. Page.m_batch_processing is set for the whole loop,
	 * which keeps processDrawingSetIndexTableAndSaveToXML from unloading OCR while it is set.
	 */
	public static void processDrawingSetTBPsAndSaveToXML(TitleBlockDrawingSetInfo tbdsi, String top_dir, int side_index, int resolution, String xml_dir)
	throws Exception
	{
		int start=tbdsi.drawing_set_start_index;
		int end=tbdsi.drawing_set_end_index;
		
		System.out.println("Process drawing set..."+tbdsi.drawing_set_start_index);
		Page.m_batch_processing = true;
		if (!GeneralOCRFacility.isOCRFacilityInited()) {
			GeneralOCRFacility.initializeOCRFacility();
		}

		try {
			for (int i=start; i<=end; i++) {
				String base_name = tbdsi.getBaseName(i);
				TitleBlockPage tbp = TitleBlockPage.processPageFromTitleSideImage(
					top_dir, 
					base_name, 
					side_index, 
					resolution, 
					true);
				
				String xml_full_name = top_dir+File.separator+xml_dir+File.separator+TitleBlockPage.m_drawing_side_prefixes[side_index]+base_name+".xml";
				tbp.toXML(xml_full_name);		
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Page.m_batch_processing = false;
			if (GeneralOCRFacility.isOCRFacilityInited()) {
				GeneralOCRFacility.unloadOCRFacility();
			}
			throw e;
		}

		// The flag was set at the top of this method, so this unload runs only if the flag was
		// cleared while pages were processed.
		if (GeneralOCRFacility.isOCRFacilityInited() && !Page.m_batch_processing) {
			GeneralOCRFacility.unloadOCRFacility();
		}
		Page.m_batch_processing = false;
		// Side 2 maps to the right-side status; any other side index is recorded as bottom side.
		if (side_index == 2) {
			tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.DRAWING_SET_RIGHT_SIDE_IMAGES_PROCESSED;
		}
		else {
			tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.DRAWING_SET_BOTTOM_SIDE_IMAGES_PROCESSED;
		}
		
		tbdsi.toXML(tbdsi.getDrawingSetDefaultOutputXMLName(top_dir));
	}

	/**
	 * For each page: the full image is loaded, any index-sheet region is cut out at full
	 * resolution, the image is halved with nearest-neighbour scaling, and the right and bottom 20%
	 * strips of the halved image are written. Every output is encoded as TIFF, whatever extension
	 * the file name carries.
	 */
	public static void cropAndDownSampleDrawingSetImages(TitleBlockDrawingSetInfo tbdsi, String dest_top_dir)
	throws Exception
	{
		System.out.println("Crop and down sample drawing set images...");
		
		int start=tbdsi.drawing_set_start_index;
		int end=tbdsi.drawing_set_end_index;
		
		for (int i=start; i<=end; i++) {
			String base_name = tbdsi.getBaseName(i);
			System.out.println("crop and scale "+base_name);

			String file_name = tbdsi.drawing_set_directory+File.separator+base_name+tbdsi.drawing_set_name_extension;
			String right_filename = dest_top_dir+File.separator+TitleBlockPage.m_drawing_side_names[2]+File.separator +TitleBlockPage.m_drawing_side_prefixes[2]+base_name+tbdsi.drawing_set_name_extension;
			String bottom_filename = dest_top_dir+File.separator+TitleBlockPage.m_drawing_side_names[3]+File.separator+TitleBlockPage.m_drawing_side_prefixes[3]+base_name+tbdsi.drawing_set_name_extension;
			String index_table_filename = dest_top_dir+File.separator+TitleBlockPage.m_drawing_side_names[8]+File.separator+TitleBlockPage.m_drawing_side_prefixes[8]+base_name+tbdsi.drawing_set_name_extension;		

			PlanarImage plImage = JAI.create("fileload", file_name);
			BufferedImage image = plImage.getAsBufferedImage();
			
			if (tbdsi.index_sheet_info_list != null) {
				Iterator ii = tbdsi.index_sheet_info_list.iterator();
				while (ii.hasNext()) {
					TitleBlockDrawingSetInfo.IndexTableInfo tbdsi_iti = (TitleBlockDrawingSetInfo.IndexTableInfo) ii.next();
					int index_sheet_number = tbdsi_iti.page_number;
					if (i == index_sheet_number) {
						// process index table
						ParameterBlock params = new ParameterBlock();
						params.addSource(image);  // Source 0
						// Width and height come from ulx/uly and llx/lly as stored. A region with
						// non-positive width or height is skipped without writing a file.
						float width = tbdsi_iti.llx - tbdsi_iti.ulx;
						float height = tbdsi_iti.lly - tbdsi_iti.uly;
						
						params.add((float) tbdsi_iti.ulx); // xStart
						params.add((float) tbdsi_iti.uly); // yStart
						if (width > 0 && height > 0) { 
							params.add(width); // width
							params.add(height); // height 

							RenderedOp result_crop = JAI.create("crop", params);
							FileOutputStream os  = new FileOutputStream(index_table_filename);
							try {
								JAI.create("encode",result_crop.getAsBufferedImage(),os,"TIFF", null);
							} finally {
								os.close();
							}
						}
					}
				}
			}
			
			ParameterBlock params = new ParameterBlock();
			params.addSource(image);  // Source 0
			params.add(.5F); // x scale factor 
			params.add(.5F); // y scale factor 
			params.add(0.0F); // x translate 
			params.add(0.0F); // y translate 
			InterpolationNearest in = new InterpolationNearest();
			params.add(in);  // interpolation method
	                
			// now scale the image
			RenderedOp result_scale = JAI.create("scale", params);
			image = result_scale.getAsBufferedImage();
			
			float width = image.getWidth();
			float height = image.getHeight();
			
			// Worked example: a 4000x3000 scan halves to 2000x1500. The right strip then starts at
			// x = 2000-400-1 = 1599 with width 400 and full height, and the bottom strip starts at
			// y = 1500-300-1 = 1199 with height 300 and full width.
			float new_width = width * .2f;
			float new_height = height * .2f;

			params = new ParameterBlock();
			params.addSource(image);  // Source 0
			
			params.add(width - new_width - 1); // xStart
			params.add(0.0f); // yStart
			params.add(new_width); // width
			params.add(height); // height 

			RenderedOp result_crop = JAI.create("crop", params);
			FileOutputStream os = new FileOutputStream(right_filename);
			try {
				JAI.create("encode", result_crop.getAsBufferedImage(), os, "TIFF", null);
			} finally {
				os.close();
			}

			params = new ParameterBlock();
			params.addSource(image);  // Source 0
			
			params.add(0.0f); // xStart
			params.add(height - new_height - 1); // yStart
			params.add(width); // width
			params.add(new_height); // height 

			result_crop = JAI.create("crop", params);			
			os = new FileOutputStream(bottom_filename);
			try {
				JAI.create("encode", result_crop.getAsBufferedImage(), os, "TIFF", null);
			} finally {
				os.close();
			}
		}

		// Status is saved only after every page is cropped; a failure midway leaves
		// SUBDIR_CREATED, and the next run redoes every page.
		tbdsi.processing_status = TitleBlockDrawingSetInfo.PROCESSING_STATUS.IMAGE_CROPPED_AND_SCALED;
		tbdsi.toXML(tbdsi.getDrawingSetDefaultOutputXMLName(dest_top_dir));	
	}

	/**
	 * Starts the end-to-end processing in a background thread and returns immediately.
	 */
	public static boolean runEndToEndProcess(String drawing_set_info_xml, String output_top_dir)
	throws IOException
	{
		// Always returns true, since processing happens later on the new thread; exceptions there
		// are printed by runEndToEndProcess and never reach this caller.
		TitleBlockDrawingSetProcessing tbdsp = new TitleBlockDrawingSetProcessing();
		tbdsp.drawing_set_info_xml = drawing_set_info_xml;
		tbdsp.output_top_dir = output_top_dir;
		tbdsp.start();
		return true;
	}

	/**
	 * Same as runEndToEndProcess but returns the instance, so the caller can later call stop() on
	 * it.
	 */
	public static TitleBlockDrawingSetProcessing runEndToEndProcessReturnProcess(String drawing_set_info_xml, String output_top_dir)
	throws IOException
	{
		TitleBlockDrawingSetProcessing tbdsp = new TitleBlockDrawingSetProcessing();
		tbdsp.drawing_set_info_xml = drawing_set_info_xml;
		tbdsp.output_top_dir = output_top_dir;
		tbdsp.start();
		return tbdsp;
	}
	
	public void start() {
	    if (m_thread == null) {
	    	m_thread = new Thread(this);
	    	m_thread.start();
	    }
	}

	/**
	 * Sets the flag and returns true at once; the current stage runs to completion before the
	 * worker returns.
	 */
	public boolean stop()
	{
		stop_requested = true;
		return true;
	}
	
	public void run()
	{
		runEndToEndProcess();
	}
	
	/**
	 * Drives the pipeline on the worker thread. When the default output XML already exists, it is
	 * loaded instead of the input XML, and its saved processing_status decides which stages
	 * remain. Full order: subdirectories, crop and scale, index tables, right strips, bottom
	 * strips, matching. After every stage the log is rewritten and the stop flag checked.
	 */
	public void runEndToEndProcess()
	{	
		try {
			GeneralOCRFacility.setOCRMethod();
			
			// Index pages are OCRed at 150, or at 300 when the TOCR method is selected;
			// title-block strips always use 300.
			int index_page_resolution = 150;
			if (GeneralOCRFacility.getOCRMethod() == GeneralOCRFacility.TOCR) {
				index_page_resolution = 300;
			}

			String drawing_set_info_xml = this.drawing_set_info_xml;
			String output_top_dir = this.output_top_dir;
			
			TitleBlockDrawingSetInfo tbdsii;
			
			tbdsii = TitleBlockDrawingSetInfo.fromXML(drawing_set_info_xml);
			String output_tbdsi_name = tbdsii.getDrawingSetDefaultOutputXMLName(output_top_dir);
			File tbdsiof = new File(output_tbdsi_name);
			
			TitleBlockDrawingSetInfo tbdsi = null;
			if (tbdsiof.exists()) {
				tbdsi = TitleBlockDrawingSetInfo.fromXML(output_tbdsi_name); // pick up where we left off
			}
			else {
				tbdsi = tbdsii;
			}
			
			// An invalid info file is reported through the log and stdout, and no stage runs.
			if (!TitleBlockDrawingSetInfo.validateTBDSI(tbdsi, null)) {
				this.createProcessingLog(output_top_dir, tbdsi);
				System.out.println("Found invalid existing drawing set xml file "+drawing_set_info_xml+", quitting without processing");
				String log_file_name = tbdsi.getDrawingSetDefaultLogFileName(output_top_dir);
				System.out.println("See log file "+log_file_name+" for details");
				return;
			}

			// Each branch runs the stages after the saved status, in pipeline order.
			// INDEX_TABLE_PROCESSED resumes with the right strips because
			// processDrawingSetIndexTableAndSaveToXML saves that status on success.
			if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.START)
			{
				createProcessingSubDirs(tbdsi, output_top_dir);
				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				cropAndDownSampleDrawingSetImages(tbdsi, output_top_dir); // break up the page and scale it

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetIndexTableAndSaveToXML(tbdsi, output_top_dir, true, false, index_pages_xml_dir, index_page_resolution);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 2, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 3, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				matchingTBPsWithIndexTablesPerSet(tbdsi, output_top_dir, index_pages_xml_dir, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
			} 
			else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.SUBDIR_CREATED)
			{
				cropAndDownSampleDrawingSetImages(tbdsi, output_top_dir); // break up the page and scale it

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetIndexTableAndSaveToXML(tbdsi, output_top_dir, true, false, index_pages_xml_dir, index_page_resolution);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 2, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 3, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				matchingTBPsWithIndexTablesPerSet(tbdsi, output_top_dir, index_pages_xml_dir, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
			} 
			else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.IMAGE_CROPPED_AND_SCALED)
			{
				processDrawingSetIndexTableAndSaveToXML(tbdsi, output_top_dir, true, false, index_pages_xml_dir, index_page_resolution);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 2, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 3, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				matchingTBPsWithIndexTablesPerSet(tbdsi, output_top_dir, index_pages_xml_dir, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
			} 
			else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.DRAWING_SET_RIGHT_SIDE_IMAGES_PROCESSED)
			{
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 3, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				matchingTBPsWithIndexTablesPerSet(tbdsi, output_top_dir, index_pages_xml_dir, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
			} 
			else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.DRAWING_SET_BOTTOM_SIDE_IMAGES_PROCESSED)
			{
				matchingTBPsWithIndexTablesPerSet(tbdsi, output_top_dir, index_pages_xml_dir, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
			} 
			else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.INDEX_TABLE_PROCESSED) {
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 2, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				processDrawingSetTBPsAndSaveToXML(tbdsi, output_top_dir, 3, 300, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
				
				matchingTBPsWithIndexTablesPerSet(tbdsi, output_top_dir, index_pages_xml_dir, drawing_set_pages_xml_dir);

				this.createProcessingLog(output_top_dir, tbdsi);
				if (this.stop_requested) return;
			} 
			else if (tbdsii.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.MATCHING_COMPLETED)
			{
				// nothing left to do
			}
			
		}
		catch (Exception e) {
			// print out error log
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first line of the status log written by createProcessingLog, or null if the file
	 * is empty. FileReader throws if the log does not exist yet.
	 */
	public static String checkStatus(String drawing_set_info_name, String output_top_dir) throws IOException{
		
		TitleBlockDrawingSetInfo tbdsi = TitleBlockDrawingSetInfo.fromXML(drawing_set_info_name);
		String log_file_name = tbdsi.getDrawingSetDefaultLogFileName(output_top_dir);
		File logfile = new File(log_file_name);
		BufferedReader br = new BufferedReader(new FileReader(logfile));
		try {
			String status = br.readLine();
			return status;
		} finally {
			br.close();
		}
	}
	
	/**
	 * Overwrites the log each time, because FileWriter is opened without append, so it holds only
	 * the latest state. The status text names the stage about to run next, not the one just
	 * finished.
	 */
	public static void createProcessingLog(String output_top_dir, TitleBlockDrawingSetInfo tbdsi)
	throws IOException
	{
		String log_file_name = tbdsi.getDrawingSetDefaultLogFileName(output_top_dir);
		File logfile = new File(log_file_name);
		BufferedWriter bw = new BufferedWriter(new FileWriter(logfile));
		try {
		String status = "Starting";
		
		// Validation gets the log writer; on failure only a newline follows whatever it wrote, and
		// no status line is added.
		if (!TitleBlockDrawingSetInfo.validateTBDSI(tbdsi, bw)) {
			bw.newLine();
			return;
		}

		if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.START)
		{
			status = "Starting";
		}
		else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.SUBDIR_CREATED)
		{
			status = "Subdir created, cropping and scaling Images";
		}
		else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.IMAGE_CROPPED_AND_SCALED)
		{
			status = "Images cropped and scaled, processing index table";
		}
		else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.DRAWING_SET_RIGHT_SIDE_IMAGES_PROCESSED)
		{
			status = "Right side images processed, processing bottom side images";
		}
		else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.DRAWING_SET_BOTTOM_SIDE_IMAGES_PROCESSED)
		{
			status = "Bottom side images processed, doing matching";
		}
		else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.INDEX_TABLE_PROCESSED)
		{
			status = "Index tables processed, processing right side images";
		}
		else if (tbdsi.processing_status == TitleBlockDrawingSetInfo.PROCESSING_STATUS.MATCHING_COMPLETED)
		{
			status = "Matching completed";
		}
		
		bw.write(status);
		bw.newLine();
		} finally {
			bw.close();
		}
	}
	
	/**
	 * Reads the input info XML only to compute the default output XML path; it does not check that
	 * the file exists yet.
	 */
	public static String getResultFileName(String drawing_set_info_name, String output_top_dir) throws IOException
	{
		TitleBlockDrawingSetInfo tbdsi = TitleBlockDrawingSetInfo.fromXML(drawing_set_info_name);
		String file_name = tbdsi.getDrawingSetDefaultOutputXMLName(output_top_dir);
		return file_name;
	}
}
