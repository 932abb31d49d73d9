/*
 * Holds the state of one drawing set, a run of page images numbered from a start to an end index,
 * as it goes through title-block processing, and saves or restores that state as XML through
 * XStream. Page image names are built from a prefix plus a padded page number. Index table rows
 * are gathered with addParsedIndexTable and must be in place before
 * createDrawingSetMatchingInfomation turns a page-to-row assignment into one MatchingInfo per
 * page, kept sorted by base name. The correction passes, threshold cut and validation then read
 * and change those MatchingInfo entries in place.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.thoughtworks.xstream.io.StreamException;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.util.Util;

import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public class TitleBlockDrawingSetInfo {
	/**
	 * Processing stages in declaration order; the shown code only sets the initial START value.
	 */
	public enum PROCESSING_STATUS {START, SUBDIR_CREATED, IMAGE_CROPPED_AND_SCALED, DRAWING_SET_RIGHT_SIDE_IMAGES_PROCESSED, DRAWING_SET_BOTTOM_SIDE_IMAGES_PROCESSED, INDEX_TABLE_PROCESSED, MATCHING_COMPLETED, END}; 
	
	public static class IndexTableInfoComparator implements Comparator<IndexTableInfo> {
		public int compare(IndexTableInfo arg0, IndexTableInfo arg1) {
			// Orders index tables by page number, so the TreeSet holding them keeps at most one
			// entry per page and ignores a later add with a page number already present.
			return ((new Integer(arg0.page_number)).compareTo(new Integer(arg1.page_number)));
		}
	}

	public static class MatchingInfoComparator implements Comparator<MatchingInfo> {
		public int compare(MatchingInfo m1, MatchingInfo m2) {
			// Orders matches by base name string, so iteration visits pages in the order their
			// names sort and a second entry with the same base name is not added.
			return (m1.base_name.compareTo(m2.base_name));
		}
	}

	public static class IndexTableInfo {
		/**
		 * -1 means no index page is known, which validateTBDSI rejects.
		 */
		int page_number = -1;
		/**
		 * validateTBDSI treats (ulx, uly) and (llx, lly) as opposite corners of the table's
		 * bounding box, so all-zero defaults describe an empty box.
		 */
		int ulx = 0;
		int uly = 0;
		int llx = 0;
		int lly = 0;
			
		/**
		 * Kept with each index table; the page-number-only constructor leaves it at DN_LEFT.
		 */
		TitleBlockDrawingSetInfo.DN_DT_RELATION dn_dt_relation = DN_DT_RELATION.DN_LEFT;

		IndexTableInfo(int ipage_number, int iulx, int iuly, int illx, int illy, DN_DT_RELATION idn_dt_relation) {
			page_number = ipage_number;
			ulx = iulx;
			uly = iuly;
			llx = illx;
			lly = illy;
			dn_dt_relation = idn_dt_relation;
		}

		IndexTableInfo(int ipage_number) {
			page_number = ipage_number;
		}
		
	}

	
	/**
	 * Non-static inner class, so each instance is tied to the enclosing drawing set info that
	 * created it in createDrawingSetMatchingInfomation.
	 */
	public class MatchingInfo {
		String base_name = "";
		/**
		 * Row in parsed_index_table this page is matched to, or -1 when the page has no match.
		 */
		int table_index = -1;
		String drawing_number = "";
		String drawing_title = "";
		String sheet_drawing_number = "";
		String sheet_drawing_title = "";
		/**
		 * Set to 1 minus the cost divided by the processing factor: a zero cost gives 1 and a cost
		 * equal to the factor gives 0.
		 */
		double matching_weight = 0;
		/**
		 * Filled only by fixMatchingResultAssumingSequentialMatching for low-weight pages between
		 * two matched pages; -1 otherwise.
		 */
		int potential_table_index = -1;
		
		/**
		 * Four null slots until replaced by the split coordinate tokens of the matched row.
		 */
		String dn_coordinates[] = new String[4]; 
		String dt_coordinates[] = new String[4];
		
		MatchingInfo(String ibase_name, int itable_index, String idrawing_number, String idrawing_title,
				double imatching_weight) {
			base_name = ibase_name;
			table_index = itable_index;
			drawing_number = idrawing_number;
			drawing_title = idrawing_title;
			matching_weight = imatching_weight;
		}
		
		MatchingInfo(String ibase_name, int itable_index, String idrawing_number, String idrawing_title,
						double imatching_weight, String dncs[], String dtcs[]) {
				base_name = ibase_name;
				table_index = itable_index;
				drawing_number = idrawing_number;
				drawing_title = idrawing_title;
				matching_weight = imatching_weight;
				// The given arrays are stored as they are, not copied.
				dn_coordinates = dncs;
				dt_coordinates = dtcs;
			}
		
		/**
		 * Takes the title first and the number second, the reverse of the field order above.
		 */
		public void setSheetDTDN(String title, String number) {
			sheet_drawing_number = number;
			sheet_drawing_title = title;
		}
	}	
	
	
	public PROCESSING_STATUS processing_status = PROCESSING_STATUS.START;
	
	// directory of the drawing set
	public String drawing_set_directory = "";
	
	// common prefix of the image names in this drawing set
	public String drawing_set_name_prefix = "";
	
	// extension for the individual images, default is .tif. One needs it to create image names.
	public String drawing_set_name_extension = ".tif";
	
	// number of digits of the zero-padded page number in the individual image names.
	public int drawing_set_numof_digits = 5;
	
	// the start index for this drawing set
	public int drawing_set_start_index = -1;
	
	// the end index for this drawing set
	public int drawing_set_end_index = -1;
	
	// each page in the set may have its own index table info.
	public TreeSet<IndexTableInfo> index_sheet_info_list = new TreeSet<IndexTableInfo>(new IndexTableInfoComparator());
	
	public boolean matching_successful = false;
	
	// obtained by merging all the sheet drawing_number_title_pairs lists
	public String parsed_index_table[][] = null;
	
	/**
	 * Parallel to parsed_index_table; each cell is one string of space-separated coordinate values
	 * for the title (column 0) or number (column 1).
	 */
	public String parsed_index_table_coordinates[][] = null;
	
	public TreeSet<MatchingInfo> drawing_set_match_list = new TreeSet<MatchingInfo>(new MatchingInfoComparator());
	
	public double[][] index_table_match_with_drawing_set_pages_matrix = null;
	
	/**
	 * Transient, so XStream leaves these flags out of the XML and they come back as Java defaults
	 * (false) after fromXML, not the initial values shown here.
	 */
	public transient boolean dn_start_with_number = false;
	public transient boolean dn_afterdash_is_number = true;
	public transient boolean dn_beforedot_is_number = true;

	// if match-weight is above this, than we say it is matched.
	public double matching_confidence_threshold = 0.8;
	
	public enum DN_DT_RELATION {DN_LEFT, DN_RIGHT, DN_2_LEFT, DN_2_RIGHT};
	
	/**
	 * Static, so these folder names are shared by all instances and never written to the XML.
	 */
	public transient static String log_dir = "result";
	public transient static String drawing_set_result_dir = "result";
	public transient static String reduced_image_dir = "reduced_images";
	
	
	public TitleBlockDrawingSetInfo() {
	}
	
	public TitleBlockDrawingSetInfo(String drawing_dir) {
		drawing_set_directory = drawing_dir;
	}
	
	
	static public TitleBlockDrawingSetInfo fromXML(String full_name) throws IOException, StreamException {
		try {
			// Aliases are registered before reading so element names in the file map to the same
			// classes used when it was written.
			TitleBlockXStreamOutputSetup.createAliases();
			TitleBlockDrawingSetInfo dsi = (TitleBlockDrawingSetInfo)XStreamSerialization.fromXML(full_name);
			return dsi;
		}
		catch(IOException e) {
			System.out.println("Problem in trying to read file "+full_name+" as xml");
			throw(e);
		} catch(StreamException se) {
			System.out.println("File "+full_name+" does not appear to be a valid xml file for TitleBlockDrawingSetInfo");
			throw(se);
		} 
	}
	

	public void toXML(String full_name) throws Exception {
		try {
			TitleBlockXStreamOutputSetup.createAliases();
			XStreamSerialization.toXML(this, full_name);
		}
		catch(IOException e) {
			e.printStackTrace();
			throw(e);
		} 

	}

	/**
	 * Writes nothing and returns null when the start index is unset, since no default name can be
	 * built.
	 */
	public String toXMLWithDefaultName(String top_dir) throws Exception {
		try {
			TitleBlockXStreamOutputSetup.createAliases();
			String name = getDrawingSetDefaultOutputXMLName(top_dir);
			if(name != null) {
				XStreamSerialization.toXML(this, name);
			}
			return name;
		}
		catch(IOException e) {
			e.printStackTrace();
			throw(e);
		} 

	}
	
	public String getDrawingSetDefaultOutputXMLName(String top_dir) {
		if(drawing_set_start_index == -1) return null;
		// For top_dir "/data" and start index 120 this yields /data/result/batch120_info.xml using
		// the platform separator.
		String name =  top_dir + File.separator + drawing_set_result_dir + File.separator 
						+ "batch" + drawing_set_start_index + "_info.xml";
		return name;
	}
	
	public String getDrawingSetDefaultLogFileName(String top_dir) {
		if(drawing_set_start_index == -1) return null;
		String name =  top_dir + File.separator + log_dir + File.separator 
						+ "batch" + drawing_set_start_index + ".log";
		return name;
	}
	
	public String[] getBaseNameArray() {
		// With both indices still -1 the size is 1 and the single entry is null, because
		// getBaseName returns null for negative pages.
		int set_size = getDrawingSetSize();
		String[] base_name_array = new String[set_size];
		for(int i = 0; i < set_size; i++){
			base_name_array[i] = getBaseName(drawing_set_start_index+i);
		}
		return base_name_array;
	}
	
	/**
	 * created the image page name. The extension part is missing.
	 * @param pagenumber
	 * @return image file base name in the set
	 */
	public String getBaseName(int pagenumber) {
		// Negative page numbers, including the -1 "unset" value, give null.
		if(pagenumber < 0) return null;
		String base_name = drawing_set_name_prefix+ 
		Util.formatIntForNDigitsLeadingZeros(pagenumber, drawing_set_numof_digits);
		return base_name;
	}

	/**
	 * creates a drawing set info with the directory, prefix, index range and index page info
	 * 
	 * @param drawing_dir directory of the drawing set
	 * @param prefix common prefix for the image names in the drawing set
	 * @param batch_start starting index of the batch
	 * @param batch_end ending index of the batch
	 * @param batch_num_digits number of digits of the page number in the image names
	 * @param table_info_list a list of objects describing the index table location (index page number, etc)
	 *
	 */
	public static TitleBlockDrawingSetInfo createDrawingSetInfo(String drawing_dir, String prefix, int batch_start, int batch_end, 
			int batch_num_digits, TreeSet<IndexTableInfo> table_info_list) {
		TitleBlockDrawingSetInfo tbbi = new TitleBlockDrawingSetInfo();
		tbbi.drawing_set_directory = drawing_dir;
		tbbi.drawing_set_name_prefix = prefix;
		tbbi.drawing_set_start_index = batch_start;
		tbbi.drawing_set_end_index = batch_end;
		tbbi.drawing_set_numof_digits = batch_num_digits;
		// Keeps the caller's set itself, so later changes to it show up here.
		tbbi.index_sheet_info_list = table_info_list;
		return tbbi;
	}
	
	public int getDrawingSetSize(){
		// Both ends are inclusive: pages 3 to 5 give a size of 3.
		int size = (drawing_set_end_index-drawing_set_start_index+1);
		return size;
	}
	
	public void createDrawingSetMatchingInfomation(DList maxscorelist, long cost_matrix[][], int[] mates) {
		// The list is rebuilt from scratch on each call, so earlier matches and corrections are
		// dropped.
		if(this.drawing_set_match_list == null ) {
			this.drawing_set_match_list = new TreeSet<MatchingInfo>(new MatchingInfoComparator());;
		} else {
			this.drawing_set_match_list.clear();
		}
		
		
		// parsed_index_table must already be filled through addParsedIndexTable.
		int ntable_entries = parsed_index_table.length;

		int start = drawing_set_start_index;
		int end = drawing_set_end_index;
		for(int i=start; i<= end; i++){
			String base_name = getBaseName(i);
			// The second half of mates is taken to be the table rows, so a page's mate is shifted
			// down by half the length; with 20 mates, a mate of 13 gives table row 3.
			int table_index = mates[i-start]-(mates.length/2);
			double weight = 0;
			// Mates that land outside the parsed table are treated as no match, keeping weight 0
			// and empty strings.
			if(table_index < ntable_entries && table_index >= 0) {
				weight = 1.0 - (double)cost_matrix[i-start][table_index]/TitleBlockDrawingSetProcessing.factor;
			}else {
				table_index = -1;
			}
			String table_dn = "";
			String table_dt = "";
			String[] dnxys = new String[4];
			String[] dtxys = new String[4];
			
			if(table_index >= 0) {
				table_dn = parsed_index_table[table_index][1];
				table_dt = parsed_index_table[table_index][0];
				
				if(parsed_index_table_coordinates != null){
					String dnc = parsed_index_table_coordinates[table_index][1];
					String dtc = parsed_index_table_coordinates[table_index][0];
					 // Splits on single spaces, so a row without coordinates leaves the four-null
					 // defaults in place.
					 dnxys = dnc.split(" ");
					 dtxys = dtc.split(" ");
				}
			}
			 
			MatchingInfo mi = new MatchingInfo(base_name, table_index, table_dn, table_dt, weight, dnxys, dtxys);
			drawing_set_match_list.add(mi);
			// maxscorelist holds one String[][] per page, in page order; columns 2 and 3 of the
			// matched row give the title and number read from the sheet itself.
			if(table_index >= 0) {
				String maxscores[][] = (String[][])maxscorelist.at(i-start);
				String page_dt = maxscores[table_index][2];
				String page_dn = maxscores[table_index][3];
				mi.setSheetDTDN(page_dt, page_dn);
			}else{
				System.out.println(base_name+"\t -----------------------------");
			}
		}
	}
	
	
	public String getDrawingSetMatchingInfomation() {
		int start = drawing_set_start_index;
		int end = drawing_set_end_index;
		String result = "";
		// Builds one line per page in base-name order: base name, table number and title, the
		// sheet's number and title in parentheses, then the weight.
		Iterator it = drawing_set_match_list.iterator();
		
		while ( it.hasNext() ) {
			MatchingInfo mi = (MatchingInfo)it.next();
			result +=  mi.base_name + " " +  mi.drawing_number + " , " + mi.drawing_title + 
			" ( " + mi.sheet_drawing_number + " , " + mi.sheet_drawing_title + " ) "+ mi.matching_weight + "\n";
		}
		return result;
	}

	public void addParsedIndexTable(String[][] dt_dns, String dt_dn_coordinates[][]) {
		// A null table is ignored; otherwise its rows are appended after rows from earlier calls.
		if(dt_dns == null) return;
		if(parsed_index_table == null) {
			parsed_index_table = new String[dt_dns.length][2];
			// Copies row references into the new array, so the caller's row arrays are shared, not
			// duplicated.
			System.arraycopy(dt_dns, 0, parsed_index_table, 0, dt_dns.length);
			
			if(dt_dn_coordinates != null){
				parsed_index_table_coordinates = new String[dt_dn_coordinates.length][2];
				System.arraycopy(dt_dn_coordinates, 0, parsed_index_table_coordinates, 0, dt_dn_coordinates.length);
			}
		}else{
			String temp[][] = new String[parsed_index_table.length+dt_dns.length][2];
			System.arraycopy(parsed_index_table, 0,  temp, 0,  parsed_index_table.length);
			System.arraycopy(dt_dns, 0,  temp, parsed_index_table.length,  dt_dns.length);
			parsed_index_table = temp;
			
			if(dt_dn_coordinates != null){
				// Coordinates are appended only when given, grown the same way as the table rows.
				temp = new String[parsed_index_table_coordinates.length + dt_dn_coordinates.length][2];
				System.arraycopy(parsed_index_table_coordinates, 0, temp, 0, parsed_index_table_coordinates.length);
				System.arraycopy(dt_dn_coordinates, 0, temp, parsed_index_table_coordinates.length, dt_dn_coordinates.length);
				parsed_index_table_coordinates = temp;
			}
		}
	}

	public String[][] getParsedTable(){
		// Returns the internal array itself, not a copy.
		return parsed_index_table;
	}

	public String[][] getParsedTableCoordinates(){
		return parsed_index_table_coordinates;
	}

	/**
	 * tries to align the matching based on the following rule
	 * if( drawing_i = Q; drawing_j = R; drawing_k = S, d_k - d_i = 2 and d_j - d_i != 1, d_i >= 0 ) 
	 *   where d_i, d_j and d_k are the matching table index for drawing_i, drawing_j and drawing_k respectively
	 *   then { Possible_corrections:
	 *            swap(d_j, d_m) where d_m - d_i = 1;
	 *            set d_j to -1 (no match);
	 *         }
	 */
	public void fixMatchingBySequenceCorrection() {
		// Works on an array snapshot, but the MatchingInfo objects are shared with the set, so
		// edits show up in drawing_set_match_list; sort order is unaffected since only base_name
		// drives it.
		if( ( drawing_set_match_list == null ) || (drawing_set_match_list.size() == 0)) return;
		int index1, index2, index3;
		Object[] matchings = drawing_set_match_list.toArray();
		// Windows of three consecutive pages start at positions 0 through length-4.
		for(int i = 0; i < matchings.length-3; i ++ )  {
			MatchingInfo mi1 = (MatchingInfo)matchings[i];
			MatchingInfo mi2 = (MatchingInfo)matchings[i+1];
			MatchingInfo mi3 = (MatchingInfo)matchings[i+2];
			
			index1 = mi1.table_index;
			index2 = mi2.table_index;
			String drawing_number = mi2.drawing_number;
			String drawing_title = mi2.drawing_title;
			index3 = mi3.table_index;

			// For table rows 4, 9, 6 the outer pages are two apart and the middle one is not 5, so
			// the page matched to row 5 trades row, number and title with the middle page and both
			// weights are halved.
			if( (index3 - index1 == 2) && (index2 - index1 != 1) && (index1 >= 0) ) {
				for(int j = 0; j < matchings.length; j++) {
					MatchingInfo mi4 = (MatchingInfo)matchings[j];
					int index = mi4.table_index;
					// Only the first page found with the missing row takes part in the swap; sheet
					// number and title stay with their pages.
					if(index == index1 + 1) {
						mi2.table_index = mi4.table_index;
						mi2.drawing_number = mi4.drawing_number;
						mi2.drawing_title = mi4.drawing_title;
						mi2.matching_weight = mi2.matching_weight/2;
						
						mi4.table_index = index2;
						mi4.drawing_number = drawing_number;
						mi4.drawing_title = drawing_title;
						mi4.matching_weight = mi4.matching_weight/2;

						break;
					}
				}
				
			}
			
			// Uses index2 as read before any swap, so a middle row not strictly between its
			// neighbours marks the middle page unmatched; for 4, 9, 6 the page ends at -1 even
			// after the swap above.
			if(( index3 > index1 && (index2 >= index3 || index2 <= index1)) ) {
				mi2.table_index = -1;
			}
			
		}
		
	}
	
	public int validateMatchingResult() {
		
		// Gives one slot per page with the row or -1, so matched counts slots that passed the
		// threshold.
		int matching_pairs[] = createMatchingPairsBasedOnThreshold(matching_confidence_threshold);
		if( matching_pairs == null ) {
			this.matching_successful = false;
			return 0;
		}
		
		int matched = 0;
		for(int i  = 0; i < matching_pairs.length; i++) {
			if( matching_pairs[i] != -1) matched++;
		}
		System.out.println("matching rate "+(double)matched/(double)matching_pairs.length);
		// At least half the pages must pass; 4 of 10 gives 0.4 and marks the matching as failed.
		if( (double)matched/(double)matching_pairs.length < 0.5 ) {
			System.out.println("matching failed");
			this.matching_successful = false;
		}else{
			this.matching_successful = true;
		}
		
		return matched;
	}
	
	/**
	 * sets a potential table index for the unmatched entries lying between two matched runs
	 * whose table indices are consistent with sequential matching.
	 */
	public void fixMatchingResultAssumingSequentialMatching() {
		// Fixed cut-off, independent of matching_confidence_threshold.
		double threshold = 0.8; 
		if ( ( drawing_set_match_list == null ) || (drawing_set_match_list.size() == 0)) return;
		int first_matched = -1;
		int second_matched = -1;
		
		Object[] match_list = drawing_set_match_list.toArray();
		for(int i = 0; i < match_list.length-1; i++) {
			MatchingInfo dsm0 = (MatchingInfo) match_list[i];
			MatchingInfo dsm1 = (MatchingInfo) match_list[i + 1];
			// A strong-to-weak step marks the last strong page before a gap, and a weak-to-strong
			// step marks the first strong page after it.
			if( (dsm0.matching_weight >= threshold) && (dsm1.matching_weight < threshold) ) {
				first_matched = i;
			}
			
			if( (dsm0.matching_weight < threshold) && (dsm1.matching_weight >= threshold) ) {
				second_matched = i + 1;
			}
			
			if( (first_matched != -1) && (second_matched != -1 ) && (second_matched > first_matched) ) {
				// Fills the gap only when the rows advance exactly with the page distance: rows 7
				// at position 2 and 10 at position 5 give potential rows 8 and 9 to positions 3
				// and 4.
				if( ( ( ( (MatchingInfo) match_list[second_matched]).table_index - ((MatchingInfo) match_list[first_matched]).table_index )
						 	== (second_matched - first_matched) ) ) {
					for(int j = first_matched+1; j <= second_matched - 1; j++ ) {
						MatchingInfo dsm2 = (MatchingInfo) match_list[j];
						dsm2.potential_table_index = ((MatchingInfo) match_list[first_matched]).table_index +  (j -first_matched);
					}
				}
				
				// Both markers reset after each examined gap, whether it was filled or not.
				first_matched = -1;
				second_matched = -1;
			}
		}
		
	}
	
	/**
	 * prints the matching result; entries with a weight of at least 0.8 are flagged as matched.
	 */
	public void printOutMatchingResult() {
		
		 Iterator it = this.drawing_set_match_list.iterator();  
		 while(it.hasNext()) {
			 MatchingInfo mi = (MatchingInfo) it.next();
			 String ok = "";
			 // Uses a fixed 0.8 for the marker, not matching_confidence_threshold.
			 if( mi.matching_weight >= 0.8 ) {
				 ok = "++++++++++++++++";
			 } else {
				 ok = "-----------------";
			 }
			 System.out.println(mi.base_name+"\t" + mi.table_index+"("+mi.drawing_title+"\t"+mi.drawing_number+")"+ "\t * " + "{"+mi.sheet_drawing_number+"\t"+mi.sheet_drawing_title+")"+ "\t "+mi.matching_weight+"   "+ok);
		 }
	}
	
	/**
	 * a threshold is used to cut off the matching on weight.
	 * 
	 * @param threshold a number ranging from 0 to 1
	 */
	public int[] createMatchingPairsBasedOnThreshold(double threshold) {
		// Returns null when there is no match list or it is empty.
		if( ( drawing_set_match_list != null ) && (drawing_set_match_list.size() != 0)){
			
			// Slots are filled in base-name iteration order, so the list must not hold more
			// entries than getDrawingSetSize.
			int match_by_threshold[] = new int[this.getDrawingSetSize()];
			int i = 0;
			for(MatchingInfo mi : this.drawing_set_match_list) {
				if( mi.table_index >= 0) {
					double weight = mi.matching_weight;
					if( weight >= threshold ) {
						match_by_threshold[i] = mi.table_index;
					}else{
						match_by_threshold[i] = -1;
					}
				}else{
					match_by_threshold[i] = -1;
				}
				i++;
			}
			
			return match_by_threshold;
		} else {
			return null;
		}	
	}

	public String getNumTitlePair(int table_index) {
		// Returns "" for rows outside the table; otherwise the number comes before the title,
		// separated by a space.
		if( table_index < 0 || table_index >= parsed_index_table.length) return "";
		String result = parsed_index_table[table_index][1] + " " + parsed_index_table[table_index][0];
		return result;
	}

	/**
	 * Checks fields in a fixed order and writes only the first problem found to bw when it is
	 * given; a missing set of index tables fails, while an empty one passes.
	 */
	static public boolean validateTBDSI(TitleBlockDrawingSetInfo tbdsi, BufferedWriter bw) throws IOException {
		if(tbdsi == null) return false;
		
		if(tbdsi.drawing_set_start_index == -1 ) {
			if(bw != null) bw.write("Missing start page. ");
			return false;
		}
		if(tbdsi.drawing_set_end_index == -1 ) {
			if(bw != null) bw.write("Missing end page. ");
			return false;
		}
		if(tbdsi.index_sheet_info_list == null ) {
			if(bw != null) bw.write("Missing index page. ");
			return false;
		}
		
		Iterator tbdsi_iti_iter = tbdsi.index_sheet_info_list.iterator();
		while(tbdsi_iti_iter.hasNext()) {
			IndexTableInfo tbdsi_iti = ((IndexTableInfo) tbdsi_iti_iter.next());
			if(tbdsi_iti.page_number == -1 ) {
				if(bw != null) bw.write("Missing index page. ");
				return false;
			}
			
			// Width and height come from the two corners, so ulx 100 with llx 100 gives width 0,
			// which Rectangle.isEmpty reports as empty and rejects.
			Rectangle bb = new Rectangle(tbdsi_iti.ulx, tbdsi_iti.uly, tbdsi_iti.llx-tbdsi_iti.ulx, tbdsi_iti.lly-tbdsi_iti.uly);
			if(bb.isEmpty() == true){
				if(bw != null) bw.write("Missing bounding box for index table. ");
				return false;
			}
		}
		
		
		
		return true;
	}
	
	
}
