package com.cymelia.parc.pda.applications.alignmentmatch;

import LorroNo.Pair;

import com.lanbetix.pda.CollectionUtils.CollectionUtils;
import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveArrayIterator;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.graphlattice11.GraphLattice;
import com.cymelia.parc.pda.graphlattice11.GraphLatticeNode;
import com.cymelia.parc.pda.graphlattice11.GraphNodeMapping;
import com.cymelia.parc.pda.graphlattice11.GraphNodeMappingSet;
import com.cymelia.parc.pda.graphlattice11.ModelRectilinearJunctionDataGraph;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * MatchByAlignmentClassification Class for sets of 
 *  MatchByAlignmentLines and MatchByAlignmentResult 
 *  and interface to write/read these to/from xml
 */
public class MatchByAlignmentClassification 
{

	/**
	 * Computes the similarities between all the test images found in test_dirname 
	 * with those references found in reference_dirname. It relies on precomputed 
	 * horizontal and vertical COs (curvilinear objects), using these files to 
	 * compute the similarity values between the test_image filenames and the 
	 * reference images filenames. The similarity score for every image in the 
	 * reference set is written to an xml file in xml_dest_dirname. 
	 * 
	 * example:
	 *  if test_image_dirpath/img1.tif
	 * then xml_dest_dirname/img1.xml
	 * 
	 * @param reference_dirname
	 * @param reference_xml_dirname
	 * @param reference_number_of_chunks
	 * @param reference_chunk_to_process
	 * @param test_dirname
	 * @param test_xml_dirname
	 * @param test_number_of_chunks
	 * @param test_chunk_to_process
	 * @param xml_dest_dirname
	 * @return
	 */
	public static boolean computeSimilarityUsingPrecomputedCOsResultsToXML(String reference_dirname, 
			String reference_xml_dirname, int reference_number_of_chunks, int reference_chunk_to_process, 
			String test_dirname, String test_xml_dirname, int test_number_of_chunks, int test_chunk_to_process, 
			String xml_dest_dirname )
	{	
		String image_full_name = "";
		String image_name = "";

		// determine the list of images under test
		List<File> tst_images = getFileListByChunk(test_dirname, test_number_of_chunks, test_chunk_to_process);
		
		// determine the list of images that are references
		List<File> ref_images = getFileListByChunk(reference_dirname, reference_number_of_chunks, reference_chunk_to_process);
		
		// read in the precomputed reference images data
		DebugOutput.println("Loading precomputed reference COs from: " + reference_xml_dirname);
		ArrayList<MatchByAlignmentLines> ref_lines 
			= readPrecomputedCOsFromXMLFiles(ref_images, reference_xml_dirname, 0, ref_images.size());

		// A reference whose CO files could not be read has a null slot; it is left out.
		if (ref_lines != null) ref_lines.removeAll(Collections.singleton(null));
		DebugOutput.println("Loaded precomputed reference COs : " + (ref_lines == null ? 0 : ref_lines.size()));
		// This catches both a read failure and an empty reference chunk. For an empty image list,
		// start index 0 is already out of range and null comes back.
		if (ref_lines == null || ref_lines.size() == 0){
			DebugOutput.println("computeSimilarityUsingPrecomputedCOsResultsToXML(): Could not read reference COs");
			return false;
		}

		// cycle through listed tests
		// similarities between all tests w/respect to reference set
		int num_references = ref_lines.size();
		// The array is reused for every test image. The inner loop writes all num_references
		// entries each pass, so no value from an earlier image is left behind.
		float[] similarities = new float[num_references];
		for(File tst_image : tst_images){
			image_full_name = tst_image.getAbsolutePath();
			image_name = tst_image.getName();
			DebugOutput.println("Processing: " + image_full_name);
			
			// read in curvilinear object data for test image
			MatchByAlignmentLines tst_lines = readHorizontalAndVerticalCOsFromXMLFile(tst_image, test_xml_dirname);
			if (tst_lines == null){
				DebugOutput.println("computeSimilarityUsingPrecomputedCOsResultsToXML(): Could not read test COs");
				continue;				
			}
			
			// is there enough COs to work with ? 
			if (!tst_lines.hasEnoughCandidates(MatchByAlignment.getNumHorizontalCandidates(),
					MatchByAlignment.getNumVerticalCandidates())){
				DebugOutput.println("computeSimilarityUsingPrecomputedCOsResultsToXML(): Not enough COs to process");
				continue;
			}
			
			// process the current test image to compute the alignment match score 
			// for each and every reference image			
			for(int i = 0; i < num_references; i++){
				DebugOutput.println(ref_lines.get(i).getName());
				MatchByAlignmentResult match_result = MatchByAlignment.computeSingleMatch(ref_lines.get(i), tst_lines);
				if(match_result == null){
					// ms_maxScore stands for "no match". Lower scores are the better matches
					// elsewhere in this class, so a failed match sorts last.
					similarities[i] = MatchByAlignment.ms_maxScore;
				} else {
					similarities[i] = match_result.getAverageScore();
				}
			}
			
			// write the similarities to xml_dest_dirname
			String xml_filename = FileIO.replaceSuffix(image_name, ".tif", ".xml");
			String xml_filepath = xml_dest_dirname + File.separator + xml_filename;
			// Entry names here are the names stored in each MatchByAlignmentLines, which come from
			// the filename element of the CO file.
			writeSimilaritiesToXMLFile(xml_filepath, image_full_name, ref_lines, similarities);
			DebugOutput.println("for " + image_full_name + " similarities on " + xml_filepath);
			
		}

		return true;
	}
	
	
	/**
	 * Select the expected chunk of files in this directory and return it
	 * 
	 * @param test_dirname 
	 * @param number_of_chunks
	 * @param chunk_to_process
	 * @return list of Files
	 */
	public static List<File> getFileListByChunk(String test_dirname, int number_of_chunks, int chunk_to_process){
	
		// determine the list of images that are under test
		List<File> all_images = FileIO.findFilesRecursive(test_dirname, ImageUtils.loadableImageFileFilter);
		int num_images = all_images.size();
		DebugOutput.println("Read images: " + num_images);
		
		// Chunks are numbered from 1, so chunk_to_process must lie in 1..number_of_chunks. The
		// last chunk also takes the remainder. For example, 10 images in 3 chunks gives chunk_size
		// 3 and residual 1, so chunk 1 is [0,3), chunk 2 is [3,6) and chunk 3 is [6,10). If there
		// are fewer images than chunks, chunk_size is 0 and only the last chunk gets any files. A
		// number_of_chunks of 0 throws ArithmeticException.
		int chunk_size = num_images / number_of_chunks;
		int residual = num_images - (chunk_size * number_of_chunks);
		int start = (chunk_to_process-1) * chunk_size;
		int stop =  (number_of_chunks == chunk_to_process)? start + chunk_size + residual : start + chunk_size; 
		List<File> chunk_of_images = new ArrayList<File> ();
		for(int i = start; i < stop; i++){
			chunk_of_images.add(all_images.get(i));
		} 
		
		return chunk_of_images;
	}
	
	
	/**
	 * Computes the similarities between all the test images found in test_dirname 
	 * with those references found in reference_dirname. It relies on precomputed 
	 * horizontal and vertical COs (curvilinear objects), using these files to 
	 * compute the similarity values between the test_image filenames and the 
	 * reference images filenames. The similarity score for every image in the 
	 * reference set is written to an xml file in xml_dest_dirname. 
	 * 
	 * example:
	 *  if test_image_dirpath/img1.tif
	 * then xml_dest_dirname/img1.xml
	 * 
	 * @param reference_dirname
	 * @param reference_xml_dirname
	 * @param test_dirname
	 * @param test_xml_dirname
	 * @param xml_dest_dirname
	 * @return
	 */
	public static boolean computeSimilarityUsingPrecomputedCOsResultsToXML(String reference_dirname, 
			String reference_xml_dirname, String test_dirname, String test_xml_dirname, 
			String xml_dest_dirname )
	{	
		String image_full_name = "";
		String image_name = "";
		int i = 0;

		// determine the list of images that are under test
		List<File> tst_images = FileIO.findFilesRecursive(test_dirname, ImageUtils.loadableImageFileFilter);
		
		// determine the list of images that are references
		List<File> ref_images = FileIO.findFilesRecursive(reference_dirname, ImageUtils.loadableImageFileFilter);
		 
		// one similarity per reference image
		float[] similarities = new float[ref_images.size()];
		
		// This variant reads every reference's CO files again for each test image. Disk work grows
		// with the number of tests times the number of references.
		for(File tst_image : tst_images){
		
			image_full_name = tst_image.getAbsolutePath();
			image_name = tst_image.getName();
			DebugOutput.println("Processing: " + image_full_name);
			
			// read in curvilinear object data for test image
			MatchByAlignmentLines tst_lines = readHorizontalAndVerticalCOsFromXMLFile(tst_image, test_xml_dirname);
			if (tst_lines == null) continue;
			
			// is there enough to work with ? 
			if (!tst_lines.hasEnoughCandidates(MatchByAlignment.getNumHorizontalCandidates(),
					MatchByAlignment.getNumVerticalCandidates())) continue;
			
			// process the current test image to compute the alignment match score w.r.t. each and every 
			// reference image
			for(i = 0; i < ref_images.size(); i++){
				File ref_image = ref_images.get(i);
				MatchByAlignmentLines ref_lines = readHorizontalAndVerticalCOsFromXMLFile(ref_image, reference_xml_dirname);
				if (ref_lines == null){
					// An unreadable reference or one with too few candidates gets ms_maxScore
					// instead of being skipped, so entry i still belongs to reference i.
					similarities[i] = MatchByAlignment.ms_maxScore;
					continue;
				}
				
				// is there enough to work with ? 
				if (!ref_lines.hasEnoughCandidates(MatchByAlignment.getNumHorizontalCandidates(),
						MatchByAlignment.getNumVerticalCandidates())){
					similarities[i] = MatchByAlignment.ms_maxScore;
					continue;
				}
								    
				MatchByAlignmentResult match_result = MatchByAlignment.computeSingleMatch(ref_lines, tst_lines);
				
				if(match_result == null)
					similarities[i] = MatchByAlignment.ms_maxScore;
				else
					similarities[i] = match_result.getAverageScore();
			}
			
			// write the similarities to xml_dest_dirname
			String xml_filename = FileIO.replaceSuffix(image_name, ".tif", ".xml");
			String xml_filepath = xml_dest_dirname + File.separator + xml_filename;
			// Names written here are the absolute paths of the reference images, not the names
			// stored in their CO files.
			writeSimilaritiesToXMLFile(xml_filepath, image_full_name, ref_images, similarities);
			DebugOutput.println("for " + image_full_name + " similarities on " + xml_filepath);
		}

		return true;
	}
	
	
	
	
	/**
	 * In memory version: takes a page already processed into MatchByAlignmentLines and a 
	 * ref_lines list of reference classes, and returns the average score for each reference 
	 * in the ref_lines list. 
	 * 
	 * There is no check that tst_lines has enough COs to process (ie hasEnoughCandidates).
	 * When no match can be computed for a reference, its score is set to the maximum score. 
	 * 
	 * @param ref_lines
	 * @param tst_lines
	 * @return
	 */
	public static ArrayList<Float> computeSimilarityMatchToReferenceListReturnScore(ArrayList<MatchByAlignmentLines> ref_lines, 
			MatchByAlignmentLines tst_lines) 
	{	
		// compare entire collection of reference classes with one
		// example, scan page. 
		
		// determine the list of images that are references
		int num_refs = ref_lines.size();
		// The list keeps reference order, so entry i is the score for ref_lines entry i. tst_lines
		// is not checked for null or for enough candidates.
		ArrayList<Float> similarities = new ArrayList<Float>(num_refs);
		
		// process the current test image to compute the alignment match score 
		// for each and every reference image			
		for(int i = 0; i < num_refs; i++){
			MatchByAlignmentResult match_result = MatchByAlignment.computeSingleMatch(ref_lines.get(i), tst_lines);
			if(match_result == null){				
				similarities.add(MatchByAlignment.ms_maxScore);
			} else {
				similarities.add(match_result.getAverageScore());
			}
		}
		
		return similarities;
	}
	
	
	/**
	 * Returns the list of match results without an acceptance threshold.
	 * @param ref_lines
	 * @param tst_lines
	 * @return
	 */
	public static ArrayList<MatchByAlignmentResult> computeSimilarityMatchToReferenceListReturnMatch(ArrayList<MatchByAlignmentLines> ref_lines, 
			MatchByAlignmentLines tst_lines) 
	{
		// With -1 as the threshold, the early stop fires only for an average score below -1.
		return computeSimilarityMatchToReferenceListReturnMatch(ref_lines, tst_lines, -1);
	}
	
	/**
	 * In memory version: takes a page already processed into MatchByAlignmentLines and a 
	 * ref_lines list of reference classes, and returns the match result for each reference 
	 * in the ref_lines list. 
	 * 
	 * There is no check that tst_lines has enough COs to process (ie hasEnoughCandidates).
	 * When no match can be computed for a reference, a result with the maximum score is used. 
	 * Processing stops at the first result whose average score is below score_acceptance_threshold.
	 * 
	 * @param ref_lines
	 * @param tst_lines
	 * @param score_acceptance_threshold
	 * @return
	 */
	public static ArrayList<MatchByAlignmentResult> computeSimilarityMatchToReferenceListReturnMatch(ArrayList<MatchByAlignmentLines> ref_lines, 
			MatchByAlignmentLines tst_lines, double score_acceptance_threshold) 
	{
		// compare entire collection of reference classes with one
		// example, scan page. 
	
		// determine the list of images that are references
		int num_refs = ref_lines.size();

		ArrayList<MatchByAlignmentResult> similarities = new ArrayList<MatchByAlignmentResult>(num_refs);
		
		// process the current test image to compute the alignment match score 
		// for each and every reference image			
		for(int i = 0; i < num_refs; i++){
			MatchByAlignmentResult match_result = MatchByAlignment.computeSingleMatch(ref_lines.get(i), tst_lines);
			// A placeholder result with ms_maxScore keeps one entry per processed reference, so
			// index i of the returned list still matches ref_lines index i.
			if(match_result == null){	
				// no match could be computed, produce a result with the maximum score
				match_result = new MatchByAlignmentResult(MatchByAlignment.ms_maxScore, null, ref_lines.get(i).getName(), tst_lines.getName());
			}
			
			similarities.add(match_result);
			
			// The result that crosses the threshold is added before the break. When an early stop
			// happens, the last element of the returned list is the accepted match, and the
			// references after it are not scored at all.
			if (match_result.getAverageScore() < score_acceptance_threshold) break;
		}
		
		return similarities;
	}	

	
	/**
	 * Same as readPrecomputedCOsFromXMLFiles, the only difference being that the 
	 * MatchByAlignmentLines are returned in a map whose label is computed by the 
	 * getFormTypeFromImagePath() function.
	 * 
	 * @param xml_dirname
	 * @return
	 */
	public static Map<String, MatchByAlignmentLines> 
	readPrecomputedCOsFromXMLFilesReturnMap(String xml_dirname){
		
		ArrayList<MatchByAlignmentLines> lines = readPrecomputedCOsFromXMLFiles(xml_dirname);
		if (lines == null || lines.size() == 0) return null;
		
		// Labels come from getFormTypeFromImagePath. Two lines whose file names differ only in
		// directory, extension or letter case get the same label, and the later one replaces the
		// earlier.
		Map<String, MatchByAlignmentLines> map_lines = new HashMap<String, MatchByAlignmentLines>(lines.size());
		String label;
		for(MatchByAlignmentLines line : lines){
			label = getFormTypeFromImagePath(line.getName());
			map_lines.put(label, line);
		}
		
		return map_lines;
	}
	

	
	/**
	 * Reads all pairs of hor/ver xml COs files found in xml_dirname and returns 
	 * the list of MatchByAlignmentLines (null entries where a pair was incomplete).
	 * 
	 * @param xml_dirname A fully qualified pathname to a directory
	 * @return
	 */
	public static ArrayList<MatchByAlignmentLines> readPrecomputedCOsFromXMLFiles(String xml_dirname){
        
		int count = 0;

		// read in precomputed line data
		List<File> xml_files = FileIO.findFilesRecursive(xml_dirname, FileIO.xmlFileByNameFilter);
		if ( xml_files == null || xml_files.size() == 0) {
			DebugOutput.println("readPrecomputedCOsFromXMLFiles(): no xml files in: " + xml_dirname);
			return null;
		}
		
		// we expect an even number of hor, ver files
		if (xml_files.size() % 2 != 0) {
			// Every xml file under xml_dirname counts toward this parity check, not just the CO
			// files.
			DebugOutput.println("readPrecomputedCOsFromXMLFiles(): missing pairs of xml files in: " 
					+ xml_dirname + " cannot read odd number of COs xml files ");
			return null;			
		}
		
		int total = xml_files.size();
		int num_to_read = xml_files.size() / 2;
		ArrayList<MatchByAlignmentLines> bmplines_list = new ArrayList<MatchByAlignmentLines>(num_to_read);

		// Files are paired by position. The .hor. and .ver. files of one image must sit at i and
		// i+1 in the order returned by findFilesRecursive. If two neighbours are both .hor. or
		// both .ver., a null entry is added and the pairing may stay shifted for the remaining
		// files.
		for(int i = 0; i < total; i+= 2) {
			// read in two at a time
			MatchByAlignmentLines matchByAlignmentLines;
			String ver_xml_file = null;
			String hor_xml_file = null;
			
			if (xml_files.get(i).getAbsolutePath().contains(".hor.")) {
				hor_xml_file = xml_files.get(i).getAbsolutePath();
			}
			if (xml_files.get(i).getAbsolutePath().contains(".ver.")) {
				ver_xml_file = xml_files.get(i).getAbsolutePath();
			}
			if (xml_files.get(i+1).getAbsolutePath().contains(".hor.")) {
				hor_xml_file = xml_files.get(i+1).getAbsolutePath();
			}
			if (xml_files.get(i+1).getAbsolutePath().contains(".ver.")) {
				ver_xml_file = xml_files.get(i+1).getAbsolutePath();
			}
			
			if(hor_xml_file != null && ver_xml_file != null){
				matchByAlignmentLines = readHorizontalAndVerticalCOsFromXMLFile(hor_xml_file, ver_xml_file, MatchByAlignmentImageProcessing.isUseChaincodeStorage());
				bmplines_list.add(matchByAlignmentLines);
				DebugOutput.print(".");
				// Two progress counters are printed. The one every 500 appears only for lists of
				// more than 200 pairs, and the one every 20 always appears.
				if (num_to_read > 200 && count % 500 == 0) DebugOutput.print(new Integer(count).toString());
				count++;
				DebugOutput.print(".");
				if (count % 20 == 0) DebugOutput.print(new Integer(count).toString());
			} else {
				// The null placeholder keeps one list entry per file pair, so callers can still
				// count pairs. Callers that use the entries must skip the nulls.
				bmplines_list.add(null);
				DebugOutput.println("readPrecomputedCOsFromXMLFiles(): there was a problem finding hor or ver xml file for:" 
			+ xml_files.get(i).getAbsolutePath());				
			}
		}
		
		return bmplines_list;
	}
	
	
	/**
	 * Reads the precomputed COs for every image in image_list.
	 *
	 * @param image_list A File list of images of the references (for which corresponding COs have been computed and stored in xml format)
	 * @param xml_dirname A fully qualified pathname to a directory
	 * @return
	 */
	public static ArrayList<MatchByAlignmentLines> readPrecomputedCOsFromXMLFiles(List<File> image_list, String xml_dirname){
		return readPrecomputedCOsFromXMLFiles( image_list,  xml_dirname, 0, image_list.size());
	}

	/**
	 * Reads the precomputed COs for a range of images in image_list.
	 * 
	 * @param image_list A File list of images of the references 
	 * (for which corresponding COs have been computed and stored in xml format)
	 * @param xml_dirname A fully qualified pathname to a directory
	 * @param start_index The index of image_list from where to start processing, zero-based
	 * @param num_to_read The number of images to process 
	 * @return
	 */
	public static ArrayList<MatchByAlignmentLines> readPrecomputedCOsFromXMLFiles(
			List<File> image_list, 
			String xml_dirname,
			int start_index,
			int num_to_read){
	
		// start_index must be below the list size, so an empty image_list always gives null here.
		if (start_index < 0 || start_index >= image_list.size()){
			DebugOutput.println("readPrecomputedCOsFromXMLFiles(): start index to read precomputed COs invalid: " + start_index);
			return null;
		}
		
		if (num_to_read < 0 || num_to_read > image_list.size()) {
			DebugOutput.println("readPrecomputedCOsFromXMLFiles(): number to read precomputed COs invalid: " + num_to_read);
			return null;
		}
		
		ArrayList<MatchByAlignmentLines> bmplines_list = new ArrayList<MatchByAlignmentLines>(num_to_read);
		int total = start_index + num_to_read;
		for(int i = start_index; i < total; i++) {
			File image = image_list.get(i);
			MatchByAlignmentLines matchByAlignmentLines;
			matchByAlignmentLines = readHorizontalAndVerticalCOsFromXMLFile(image, xml_dirname);
			DebugOutput.print(".");
			if (i % 20 == 0) DebugOutput.print(new Integer(i).toString());
			// Failed reads are added as null, so entry k always belongs to image_list entry
			// start_index + k.
			bmplines_list.add(matchByAlignmentLines);
		}
		
		return bmplines_list;
	}

	/**
	 * Reads in the hor.xml and ver.xml data files for the image and assembles them
	 * into a MatchByAlignmentLines object
	 * @param   image
	 * @param   xml_dirname
	 * @return  MatchByAlignmentLines
	 */
	public static MatchByAlignmentLines readHorizontalAndVerticalCOsFromXMLFile(File image, String xml_dirname){
		// This uses the global storage setting, so the reader expects the same format the
		// extractor used when it wrote the files.
		return readHorizontalAndVerticalCOsFromXMLFile( image,  xml_dirname, MatchByAlignmentImageProcessing.isUseChaincodeStorage());
	}
	
	/**
	 * Reads in the hor.xml and ver.xml data files for the image and assembles them
	 * into a MatchByAlignmentLines object
	 * @param   image
	 * @param   xml_dirname
	 * @param   use_chaincode_storage
	 * @return  MatchByAlignmentLines
	 */
	public static MatchByAlignmentLines readHorizontalAndVerticalCOsFromXMLFile(File image, String xml_dirname, boolean use_chaincode_storage){
		String image_name = image.getName();
		// Both files are found next to each other in xml_dirname. For example, image scan01.tif
		// with directory /cos gives /cos/scan01.hor.xml and /cos/scan01.ver.xml.
		String hor_xml_file = xml_dirname + File.separator;
		
		// do the hor and ver descriptions separately
		hor_xml_file += FileIO.replaceSuffix(image_name, ".tif", ".hor.xml");
		String ver_xml_file = xml_dirname + File.separator;
		ver_xml_file += FileIO.replaceSuffix(image_name, ".tif", ".ver.xml");
		
		return readHorizontalAndVerticalCOsFromXMLFile(hor_xml_file, ver_xml_file, use_chaincode_storage);
	}
	
	/**
	 * image_file_name and image_dimension are output parameters shared by the hor and ver reads.
	 * Each read clears the name and overwrites both dimensions, so the values kept are those of
	 * the ver file.
	 */
	public static MatchByAlignmentLines readHorizontalAndVerticalCOsFromXMLFile(String hor_xml_file, String ver_xml_file, boolean use_chaincode_storage){
		
		StringBuilder image_file_name = new StringBuilder();
		Dimension image_dimension = new Dimension();
		MatchByAlignmentLines matchByAlignmentLines;
		if (use_chaincode_storage){
			matchByAlignmentLines = readHorizontalandVerticalChaincodeCOsFromXMLFile(image_file_name, hor_xml_file,
					ver_xml_file, image_dimension);
		} else {
			matchByAlignmentLines = readHorizontalandVerticalPointCOsFromXMLFile(image_file_name, hor_xml_file,
					ver_xml_file, image_dimension);
		}
			
		return matchByAlignmentLines;			
	}

	/**
	 * Reads a MatchByAlignmentLines from chaincode descriptions of the horizontal and 
	 * vertical COs, filling in the image file name and dimensions.
	 * 
	 * @param image_file_name
	 * @param hor_xml_file
	 * @param ver_xml_file
	 * @param image_dimension
	 * @return
	 */
	public static MatchByAlignmentLines readHorizontalandVerticalChaincodeCOsFromXMLFile(StringBuilder image_file_name, String hor_xml_file,
			String ver_xml_file, Dimension image_dimension){
		MatchByAlignmentLines matchByAlignmentLines;
		List<ICurvilinearObject> hor_cos = new ArrayList<ICurvilinearObject>();
		List<ICurvilinearObject> ver_cos = new ArrayList<ICurvilinearObject>();
		// The && short-circuits, so the ver file is read only if the hor file read succeeded. A
		// failure on either side yields null rather than a half-filled MatchByAlignmentLines.
		if (readCurvilinearObjectChaincodesFromXMLFile(hor_xml_file, hor_cos, image_file_name, image_dimension)
				&& readCurvilinearObjectChaincodesFromXMLFile(ver_xml_file, ver_cos, image_file_name, image_dimension)){
			matchByAlignmentLines = new MatchByAlignmentLines(hor_cos, ver_cos, image_dimension, image_file_name.toString());
		} else {
			matchByAlignmentLines = null;				
		}
		return matchByAlignmentLines;		
	}

	/**
	 * Reads a MatchByAlignmentLines from point descriptions of the horizontal and 
	 * vertical COs, filling in the image file name and dimensions.
	 * 
	 * @param image_file_name
	 * @param hor_xml_file
	 * @param ver_xml_file
	 * @param image_dimension
	 * @return
	 */
	public static MatchByAlignmentLines readHorizontalandVerticalPointCOsFromXMLFile(StringBuilder image_file_name, String hor_xml_file,
			String ver_xml_file, Dimension image_dimension){
		MatchByAlignmentLines matchByAlignmentLines;
		List<ICurvilinearObject> hor_cos = new ArrayList<ICurvilinearObject>();
		List<ICurvilinearObject> ver_cos = new ArrayList<ICurvilinearObject>();
		if (readCurvilinearObjectPointsFromXMLFile(hor_xml_file, hor_cos, image_file_name, image_dimension)
				&& readCurvilinearObjectPointsFromXMLFile(ver_xml_file, ver_cos, image_file_name, image_dimension)){
			matchByAlignmentLines = new MatchByAlignmentLines(hor_cos, ver_cos, image_dimension, image_file_name.toString());
		} else {
			matchByAlignmentLines = null;				
		}
		return matchByAlignmentLines;		
	}
	
	
	/**
	 * Extract the COs found in images and saves the horizontal and vertical cos 
	 * in hor.xml and ver.xml files respectively 
	 * 
	 * @param image_dirname
	 * @param xml_dirname
	 */
	public static void extractCOsListAndWriteToXMLFile(String image_dirname, String xml_dirname){
		extractCOsListAndWriteToXMLFile( image_dirname,  xml_dirname, MatchByAlignmentImageProcessing.isUseChaincodeStorage());
	}
	
	/**
	 * Extract the COs found in images and saves them in xml files
	 * 
	 * @param image_dirname
	 * @param xml_dirname
	 * @param use_chaincode_storage - if true then it saves the line data in chaincode format, else as points
	 */
	public static void extractCOsListAndWriteToXMLFile(String image_dirname, String xml_dirname, boolean use_chaincode_storage){
		String image_name = "";
		String hor_xml_file = "";
		String ver_xml_file = "";
		String image_full_name = "";

		// determine the list of images 
		List<File> images = FileIO.findFilesRecursive(image_dirname, ImageUtils.loadableImageFileFilter);
		
		// extract the COs for all images
		for(File image : images){
			image_name = image.getName();
			image_full_name = image.getAbsolutePath();
			
			hor_xml_file = xml_dirname + File.separator;
			hor_xml_file += FileIO.replaceSuffix(image_name, ".tif", ".hor.xml");
			ver_xml_file = xml_dirname + File.separator;
			ver_xml_file += FileIO.replaceSuffix(image_name, ".tif", ".ver.xml");

			DebugOutput.println("Processing: " + image_full_name);

			// determine the set of COs from bitmap
			Bitmap bitmap = Util.loadImageReturnBitmap(image_full_name);
			List<ICurvilinearObject> cos = MatchByAlignmentImageProcessing.extractCurvilinearObjectsFromBitmap(bitmap);
			// A null CO list skips the image entirely, so neither its hor nor its ver file is
			// written.
			if (cos == null) {

				DebugOutput.println("extractCOsListAndWriteToXMLFile(): There is not CurvilinearObject list to process, no XML file will be generated");
				continue;
			}
			
			// Width and height are passed on so the stored files carry the image size needed to
			// rebuild MatchByAlignmentLines.
			MatchByAlignmentLines hor_ver_cos = MatchByAlignment.extractHorizontalAndVerticalSortedCOs(cos, bitmap.getWidth(), bitmap.getHeight(), image_full_name);
			if (use_chaincode_storage){
				// save COs as chaincodes (compact)
				writeCurvilinearObjectChaincodesToXMLFile(hor_xml_file, image_full_name, hor_ver_cos.getHorizontalCOs(), bitmap.getWidth(), bitmap.getHeight());
				writeCurvilinearObjectChaincodesToXMLFile(ver_xml_file, image_full_name, hor_ver_cos.getVerticalCOs(), bitmap.getWidth(), bitmap.getHeight());
			} else {
				// save COs as points (easy readable but large disk space)
				writeCurvilinearObjectPointsToXMLFile(hor_xml_file, image_full_name, hor_ver_cos.getHorizontalCOs(), bitmap.getWidth(), bitmap.getHeight());
				writeCurvilinearObjectPointsToXMLFile(ver_xml_file, image_full_name, hor_ver_cos.getVerticalCOs(), bitmap.getWidth(), bitmap.getHeight());
			}
		}
	}
	
	
	/**
	 * writeCurvilinearObjectPointsToXMLFile writes the points to an xml file
	 * 
	 * @param xml_filepath
	 * @param source_filepath
	 * @param cos_list
	 * @param reference_width
	 * @param reference_height
	 */
	public static void writeCurvilinearObjectPointsToXMLFile(String xml_filepath, String source_filepath, List<ICurvilinearObject> cos_list, int reference_width, int reference_height){

		// A single Point is reused as the output buffer of nextElement for every point, so its
		// values are valid only until the next call.
		Point pts = new Point();
		BufferedWriter out = null;
		try {
			// Create file 
			FileWriter fstream = new FileWriter(xml_filepath);
			out = new BufferedWriter(fstream);
		
			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE CurveArrayPointsInCurvilinearObjectList[\n");
			out.write("]>\n");
			out.write("<COs_list>\n");
			out.write(" <filename>" + source_filepath + "</filename>\n");     // this could be an absolute path
			out.write(" <width>" + reference_width + "</width>\n");
			out.write(" <height>" + reference_height + "</height>\n");
			out.write(" <num_cos>" + cos_list.size() + "</num_cos>\n");
			for(int i = 0; i < cos_list.size(); i++){
				CurveArray ca = cos_list.get(i).getCurveArray();
				CurveArrayIterator cai = new CurveArrayIterator(ca);
				int num_points = ca.getNumberOfPoints();
				out.write(" <CO index = \"co_" + i  +"\">\n");
				out.write("  <num_points>" + num_points + "</num_points>\n");
				for(int j = 0; j < num_points; j++){
					cai.nextElement(pts);
					out.write("  <point xLoc=\"" + pts.getXf() + "\" yLoc=\"" + pts.getYf() + "\"/>\n");
				}
				out.write(" </CO>\n");
			}
			out.write("</COs_list>\n");
		
			//Close the output stream
			out.close();

		}catch (Exception e){//Catch exception if any
			// Failures are reported only on standard error. The method returns normally, so the
			// caller cannot tell that the file is missing or truncated.
			System.err.println("Error: " + e.getMessage());
			closeQuietly(out);
		}
		
	}

	/**
	 * Closes the writer if it was opened, reporting any error on close.
	 */
	private static void closeQuietly(BufferedWriter out){
		if (out == null) return;
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a DOM parser that does not resolve external entities or load external DTDs.
	 * 
	 * @return
	 */
	private static DOMParser createDOMParser(){
		DOMParser parser = new DOMParser();
		try {
			// Turning off external entities and external DTD loading means parsing reads only the
			// file itself. The files written here carry an empty internal DOCTYPE, so they need
			// neither.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not supported by this parser, keep its defaults
		}
		// If the parser rejects one of the features, the SAXException is swallowed and the
		// remaining features keep the parser's defaults.
		return parser;
	}

	/**
	 * Reads the points into a list of curvilinear objects and returns the information needed
	 * to reconstruct the MatchByAlignmentLines from the points. 
	 * 
	 * @param xml_filepath
	 * @param cos_list
	 * @param image_file_name
	 * @param image_dimension
	 * @return
	 */
	public static boolean readCurvilinearObjectPointsFromXMLFile(String xml_filepath, List<ICurvilinearObject> cos_list, StringBuilder image_file_name, Dimension image_dimension){

		// The name is cleared before anything else, so on a false return the caller sees an empty
		// name, not one left over from a previous read.
		image_file_name.delete(0, image_file_name.length());
		boolean exists = (xml_filepath != null) ? new File(xml_filepath).exists() : false;
		// For a null path, exists is false, so the || returns before length() is ever called on
		// null.
		if (!exists || xml_filepath.length() <= 0) {
			DebugOutput.println(xml_filepath + " null document");
			return false;      
		}

		DOMParser parser = createDOMParser();
		try {
			parser.parse(xml_filepath);

			Document doc = parser.getDocument();
			int i;

			image_file_name.append(DOMUtils.getStringItemByTagName(doc, "filename"));
			int image_width = DOMUtils.getIntItemByTagName(doc, "width");
			int image_height = DOMUtils.getIntItemByTagName(doc, "height");
			image_dimension.width = image_width;
			image_dimension.height = image_height;

			// need to process the CO nodes one by one
			NodeList co_nodes = doc.getElementsByTagName("CO");            		
			int num_nodes = co_nodes.getLength();
			int num_items = DOMUtils.getIntItemByTagName(doc, "num_cos");
			// A count mismatch is only logged. Parsing goes on over the CO elements actually
			// present.
			if (num_nodes != num_items){
				DebugOutput.println("Problem in parsing " + xml_filepath + " num_similarity_values " + num_items + " != num_similarity_nodes " + num_nodes);
			}
			// loop over CO nodes
			for(i = 0; i < num_nodes; i++){
				Node co_node = co_nodes.item(i);
				ArrayList<Node> num_pts_nodes =  DOMUtils.getChildNodesOfTagName(co_node, "num_points");
				// A CO element without num_points makes get(0) throw IndexOutOfBoundsException.
				// Only SAXException and IOException are caught below, so that exception reaches
				// the caller. The same holds for NumberFormatException from Float.parseFloat.
				int num_pts = DOMUtils.getIntValueFromNode(num_pts_nodes.get(0));

				ArrayList<Node> pt_nodes = DOMUtils.getChildNodesOfTagName(co_node, "point");
				int num_pt_nodes = pt_nodes.size();
				// A CO whose point elements disagree with its num_points is dropped. The method
				// still returns true, so the resulting list can be shorter than num_cos.
				if (num_pt_nodes == num_pts){
					Point[] points = new Point[num_pt_nodes];
					for(int j = 0; j < num_pt_nodes; j++){
						String xloc_str  = DOMUtils.getNodeAttributeOfName(pt_nodes.get(j), "xLoc");
						String yloc_str  = DOMUtils.getNodeAttributeOfName(pt_nodes.get(j), "yLoc");
						float xloc = Float.parseFloat(xloc_str);
						float yloc = Float.parseFloat(yloc_str);
						Point point = new Point(xloc, yloc);
						points[j] = point;
					}
					
					// create a new CO from points
					CurveArray ca = new CurveArray(points);
					CurvilinearObject co = new CurvilinearObject(ca);
					cos_list.add(co);
					
				} else {
					DebugOutput.println("Problem in parsing " + xml_filepath + " num_points " + num_pts + " != num_point nodes " + num_pt_nodes);
				}

			}
			return true;
		} catch (SAXException e) {
			System.out.println(xml_filepath + " is not a well-formed xml file.");
			return false;
		} catch (IOException e) {
			System.out.println("Due to an IOException, the parser could not check " + xml_filepath);
			return false;
		}

	}

	/**
	 * writeCurvilinearObjectChaincodesToXMLFile writes the chaincodes to an xml file
	 * 
	 * @param xml_filepath
	 * @param source_filepath
	 * @param cos_list
	 * @param reference_width
	 * @param reference_height
	 */
	public static void writeCurvilinearObjectChaincodesToXMLFile(String xml_filepath, String source_filepath, List<ICurvilinearObject> cos_list, 
			int reference_width, int reference_height){

		BufferedWriter out = null;
		try {
			// Create file 
			FileWriter fstream = new FileWriter(xml_filepath);
			out = new BufferedWriter(fstream);
		
			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE CurveArrayChaincodesInCurvilinearObjectList[\n");
			out.write("]>\n");
			out.write("<COs_list>\n");
			out.write(" <filename>" + source_filepath + "</filename>\n");     // this could be an absolute path
			out.write(" <width>" + reference_width + "</width>\n");
			out.write(" <height>" + reference_height + "</height>\n");
			out.write(" <num_cos>" + cos_list.size() + "</num_cos>\n");
			for(int i = 0; i < cos_list.size(); i++){
				CurveArray ca = cos_list.get(i).getCurveArray();
				int num_points = ca.getNumberOfPoints();
				byte[] chaincode = ca.getOpenChainCodes();
				// A CO with a null chaincode is left out of the file, but num_cos was already
				// written as cos_list.size(). The reader then logs a count mismatch for this file.
				if (chaincode != null) {
					out.write(" <CO index = \"co_" + i  +"\">\n");
					out.write("  <num_points>" + num_points + "</num_points>\n");
					// Only the first point is stored with coordinates. The chaincode written after
					// it carries the rest of the curve.
					out.write("  <first_point xLoc=\"" + ca.getFirstPoint().getXf() + "\" yLoc=\"" + ca.getFirstPoint().getYf() + "\"/>\n");
					StringBuilder chaincode_string = new StringBuilder();
					for(int j = 0; j < num_points; j++){
						chaincode_string.append(chaincode[j]).append(" ");
					}
					out.write("  <chaincode value=\"" + chaincode_string.toString() + "\"/>\n");
					out.write(" </CO>\n");
				} else {
					// can not process
					DebugOutput.println("CurvilinearObject has null chaincode: " + i);
				}
			}
			out.write("</COs_list>\n");
		
			//Close the output stream
			out.close();

		}catch (Exception e){//Catch exception if any
			System.err.println("Error: " + e.getMessage());
			closeQuietly(out);
		}
		
	}

	/**
	 * Reads the chaincodes into a list of curvilinear objects and returns the information needed
	 * to reconstruct the MatchByAlignmentLines from the chaincodes. 
	 * 
	 * @param xml_filepath
	 * @param cos_list
	 * @param image_file_name
	 * @param image_dimension
	 * @return
	 */
	public static boolean readCurvilinearObjectChaincodesFromXMLFile(String xml_filepath, List<ICurvilinearObject> cos_list, StringBuilder image_file_name, Dimension image_dimension){

		image_file_name.delete(0, image_file_name.length());
		boolean exists = (xml_filepath != null) ? new File(xml_filepath).exists() : false;
		if (!exists || xml_filepath.length() <= 0) {
			DebugOutput.println(xml_filepath + " null document");
			return false;      
		}

		DOMParser parser = createDOMParser();
		try {
			parser.parse(xml_filepath);

			Document doc = parser.getDocument();
			int i;

			image_file_name.append(DOMUtils.getStringItemByTagName(doc, "filename"));
			int image_width = DOMUtils.getIntItemByTagName(doc, "width");
			int image_height = DOMUtils.getIntItemByTagName(doc, "height");
			image_dimension.width = image_width;
			image_dimension.height = image_height;

			// need to process the CO nodes one by one
			NodeList co_nodes = doc.getElementsByTagName("CO");            		
			int num_nodes = co_nodes.getLength();
			int num_items = DOMUtils.getIntItemByTagName(doc, "num_cos");
			if (num_nodes != num_items){
				DebugOutput.println("Problem in parsing " + xml_filepath + " num_similarity_values " + num_items + " != num_similarity_nodes " + num_nodes);
			}
			// loop over CO nodes
			for(i = 0; i < num_nodes; i++){
				Node co_node = co_nodes.item(i);
				ArrayList<Node> num_pts_nodes =  DOMUtils.getChildNodesOfTagName(co_node, "num_points");
				int num_pts = DOMUtils.getIntValueFromNode(num_pts_nodes.get(0));

				ArrayList<Node> pt_nodes = DOMUtils.getChildNodesOfTagName(co_node, "first_point");
				String xloc_str  = DOMUtils.getNodeAttributeOfName(pt_nodes.get(0), "xLoc");
				String yloc_str  = DOMUtils.getNodeAttributeOfName(pt_nodes.get(0), "yLoc");
				float first_xloc = Float.parseFloat(xloc_str);
				float first_yloc = Float.parseFloat(yloc_str);

				ArrayList<Node> chaincode_nodes = DOMUtils.getChildNodesOfTagName(co_node, "chaincode");
				String chaincode_str = DOMUtils.getNodeAttributeOfName(chaincode_nodes.get(0), "value");
				Scanner sc = new Scanner(chaincode_str);
				// The array has num_pts slots. If the chaincode attribute has fewer values, the
				// remaining slots stay 0. If it has more, chaincode[j++] throws
				// ArrayIndexOutOfBoundsException. Reading stops at the first token that is not a
				// byte in -128..127.
				byte[] chaincode = new byte[num_pts];
				int j = 0;
				while(sc.hasNextByte()) {
					chaincode[j++] = sc.nextByte();
				}
				
				// create a new CO from the first point and chaincode
				CurveArray ca = new CurveArray(first_xloc, first_yloc, chaincode, -1, true);
				CurvilinearObject co = new CurvilinearObject(ca);
				cos_list.add(co);					

			}
			return true;
		} catch (SAXException e) {
			System.out.println(xml_filepath + " is not a well-formed xml file.");
			return false;
		} catch (IOException e) {
			System.out.println("Due to an IOException, the parser could not check " + xml_filepath);
			return false;
		}

	}


	/**
	 * Saves a classification result (source file, matched label and its similarity) to an xml file.
	 * 
	 * @param xml_filepath
	 * @param source_filepath
	 * @param label
	 * @param similarity
	 */
	public static void writeClassificationResultToXMLFile(String xml_filepath, String source_filepath, String label, Float similarity){
		
		BufferedWriter out = null;
		try {
			
			out = new BufferedWriter(new FileWriter(xml_filepath));
		
			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE ClassifyPages_ClassificationResult[\n");
			out.write("]>\n");
			out.write("<ClassificationResult>\n");
			out.write("  <filename>" + source_filepath + "</filename>\n");     // this could be an absolute path
			out.write("  <label>" + label + "</label>\n");
			// A null similarity is concatenated as the text "null".
			// readClassificationResultFromXMLFile then fails in Float.parseFloat with a
			// NumberFormatException that it does not catch.
			out.write("  <similarity>" + similarity + "</similarity>\n");
			out.write("</ClassificationResult>\n");
		
			out.close();
			
		}catch (Exception e){//Catch exception if any
			// The writer is closed on both paths, so a failed write does not leave the file handle
			// open.
			if(out != null) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				out = null;
			}
			System.err.println("Error: " + e.getMessage());
		}
		
	}
	
	
	/**
	 * This reads an xml file saved by writeClassificationResultToXMLFile and extracts the matching 
	 * test score and the matched reference label
	 * 
	 * @param xml_pathname
	 * @return The matched reference form label and its similarity score
	 */
	public static Map.Entry<String, Float> readClassificationResultFromXMLFile(String xml_pathname){
		// test for null file     		
		if (xml_pathname.length() <= 0 || !(new File(xml_pathname).exists())) {
			// xml_pathname must not be null, since length() is called on it first.
			DebugOutput.println("null document"); 
			return null;
		}

		DOMParser parser = createDOMParser();
        try {
            parser.parse(xml_pathname);
            
            Document doc = parser.getDocument();
            
            String label = DOMUtils.getStringItemByTagName(doc, "label");
            // process text                			
    		String text_string = DOMUtils.getStringItemByTagName(doc, "similarity");
    		float similarity = Float.parseFloat(text_string);

    		// The entry holds the label exactly as written, next to its parsed similarity.
    		Map.Entry<String, Float> result = new AbstractMap.SimpleEntry<String, Float> (label, similarity);
    		
    		return result;  
            
        } catch (SAXException e) {
            System.out.println(xml_pathname + " is not a well-formed xml file.");
            return null;
        } catch (IOException e) {
            System.out.println("Due to an IOException, the parser could not check " + xml_pathname);
            return null;
        }   		
        
	}
	
	/**
	 * Writes the reference name and average score of every match result to an xml file.
	 * 
	 * @param xml_filepath
	 * @param source_filepath
	 * @param match_result_list
	 */
	public static void writeSimilaritiesToXMLFile(String xml_filepath, String source_filepath, ArrayList<MatchByAlignmentResult> match_result_list){

		int num_similarities = match_result_list.size();

		BufferedWriter out = null;
		try {
			// Create file 
			FileWriter fstream = new FileWriter(xml_filepath);
			out = new BufferedWriter(fstream);

			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE DocPageFinderPPD_Similarity_Values[\n");
			out.write("]>\n");

			out.write("<SimilarityValues>\n");
			out.write("  <filename>" + source_filepath + "</filename>\n");     // this could be an absolute path
			out.write("  <num_similarity_values>" + num_similarities + "</num_similarity_values>\n");
			for(int i = 0; i< num_similarities; i++){     	
				String filename = match_result_list.get(i).getReferenceName();
				Float similarity = match_result_list.get(i).getAverageScore();
				out.write("  <similarity file=\"" + filename + "\" val=\"" + similarity + "\"/>\n");

			}
			out.write("</SimilarityValues>\n");

			//Close the output stream
			out.close();

		}catch (Exception e){//Catch exception if any
			System.err.println("Error in MatchByAlignmentClassifiation.writeSimilaritiesToXMLFile A : " + e.getMessage());
			closeQuietly(out);
		}

	}

	
	/**
	 * Writes the name of every MatchByAlignmentLines with its similarity value to an xml file.
	 * 
	 * @param xml_filepath
	 * @param source_filepath
	 * @param lines_list
	 * @param similarity_list
	 */
	public static void writeSimilaritiesToXMLFile(String xml_filepath, String source_filepath, ArrayList<MatchByAlignmentLines> lines_list, float[] similarity_list){

		// The count is taken from similarity_list. lines_list must hold at least that many
		// entries, in the same order.
		int num_similarities = similarity_list.length;

		BufferedWriter out = null;
		try {
			// Create file 
			FileWriter fstream = new FileWriter(xml_filepath);
			out = new BufferedWriter(fstream);

			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE DocPageFinderPPD_Similarity_Values[\n");
			out.write("]>\n");

			out.write("<SimilarityValues>\n");
			out.write("  <filename>" + source_filepath + "</filename>\n");     // this could be an absolute path
			out.write("  <num_similarity_values>" + num_similarities + "</num_similarity_values>\n");
			for(int i = 0; i< num_similarities; i++){     	
				String filename = lines_list.get(i).getName();
				Float similarity = similarity_list[i];
				out.write("  <similarity file=\"" + filename + "\" val=\"" + similarity + "\"/>\n");

			}
			out.write("</SimilarityValues>\n");

			//Close the output stream
			out.close();

		}catch (Exception e){//Catch exception if any
			System.err.println("Error in MatchByAlignmentClassifiation.writeSimilaritiesToXMLFile B : " + e.getMessage());
			closeQuietly(out);
		}

	}

	
	public static void writeSimilaritiesToXMLFile(String xml_filepath, String source_filepath, List<File> filename_list, float[] similarity_list){

		// The count is taken from similarity_list. filename_list must hold at least that many
		// entries, in the same order.
		int num_similarities = similarity_list.length;

		BufferedWriter out = null;
		try {
			// Create file 
			FileWriter fstream = new FileWriter(xml_filepath);
			out = new BufferedWriter(fstream);

			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE DocPageFinderPPD_Similarity_Values[\n");
			out.write("]>\n");

			out.write("<SimilarityValues>\n");
			out.write("  <filename>" + source_filepath + "</filename>\n");     // this could be an absolute path
			out.write("  <num_similarity_values>" + num_similarities + "</num_similarity_values>\n");
			for(int i = 0; i< num_similarities; i++){     	
				String filename = filename_list.get(i).getAbsolutePath();
				Float similarity = similarity_list[i];
				out.write("  <similarity file=\"" + filename + "\" val=\"" + similarity + "\"/>\n");
			}
			out.write("</SimilarityValues>\n");

			//Close the output stream
			out.close();

		}catch (Exception e){//Catch exception if any
			System.err.println("Error in MatchByAlignmentClassifiation.writeSimilaritiesToXMLFile C : " + e.getMessage());
			closeQuietly(out);
		}

	}

	
	/**
	 * Takes a filename list and a similarity score list and writes them to an xml file
	 * @param xml_filepath
	 * @param source_filepath
	 * @param filename_list
	 * @param similarity_list
	 */
	public static void writeSimilaritiesToXMLFile(String xml_filepath, String source_filepath, ArrayList<String> filename_list, ArrayList<Float> similarity_list){

		BufferedWriter out = null;
		try {
			// Create file 
			FileWriter fstream = new FileWriter(xml_filepath);
			out = new BufferedWriter(fstream);

			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE DocPageFinderPPD_Similarity_Values[\n");
			out.write("]>\n");

			out.write("<SimilarityValues>\n");
			out.write("  <filename>" + source_filepath + "</filename>\n");     // this could be an absolute path
			// The count is taken from similarity_list. filename_list must hold at least that many
			// entries, in the same order.
			out.write("  <num_similarity_values>" + similarity_list.size() + "</num_similarity_values>\n");
			for(int i = 0; i< similarity_list.size(); i++){     	
				String filename = filename_list.get(i);
				Float similarity = similarity_list.get(i);
				out.write("  <similarity file=\"" + filename + "\" val=\"" + similarity + "\"/>\n");

			}
			out.write("</SimilarityValues>\n");

			//Close the output stream
			out.close();

		}catch (Exception e){//Catch exception if any
			System.err.println("Error in MatchByAlignmentClassifiation.writeSimilaritiesToXMLFile D : " + e.getMessage());
			closeQuietly(out);
		}

	}
	
	/**
	 * 
	 * @param xml_pathname
	 * @return
	 */
	public static Map<String, Float> readSimilaritiesFromXMLFile(String xml_pathname){
		return readSimilaritiesFromXMLFile(xml_pathname, false);		
	}

	
	/**
	 * readSimilaritiesFromXMLFile, this function takes the same output generated by writeSimilaritiesToXMLFile
	 * and reads out and returns the map of the computed similarities
	 * 
	 * @param xml_pathname
	 * @param tell
	 * @return a HashMap of similarity values
	 */
	public static Map<String, Float> readSimilaritiesFromXMLFile(String xml_pathname, boolean tell){

		Map<String, Float> similaritiesList = new HashMap<String, Float>();
		// test for null file     		
		if (xml_pathname.length() <= 0 || !(new File(xml_pathname).exists())) {
			DebugOutput.println("null document"); 
			return null;
		}

		DOMParser parser = createDOMParser();
        try {
            parser.parse(xml_pathname);
            
            Document doc = parser.getDocument();
            if (tell) System.out.println(xml_pathname + " is a well-formed xml file.");
            
            // need to process the line by line similarity values
            int num_items = DOMUtils.getIntItemByTagName(doc, "num_similarity_values");
            NodeList fingerprint_node_list = doc.getElementsByTagName("similarity");            		
            int num_nodes = fingerprint_node_list.getLength();
            if (num_nodes != num_items){
            	DebugOutput.println("Problem in parsing " + xml_pathname + " num_similarity_values " + num_items + " != num_similarity_nodes " + num_nodes);
            }
            // loop over similarity nodes
            for(int i = 0; i < num_nodes; i++){
            	Node fingerprint_node = fingerprint_node_list.item(i);
            			
                NamedNodeMap attribute_map=fingerprint_node.getAttributes();
                Node text_node = attribute_map.getNamedItem("val");
        		String text_string = text_node.getNodeValue();
                // Only the text after the first '=' is used. When there is no '=', indexOf gives
                // -1 and substring(0) keeps the whole value. The writers in this class never put
                // '=' in val, so the full number is parsed.
                int index = text_string.indexOf("=");
        		text_string = text_string.substring(index + 1);
        		Float similarity = Float.parseFloat(text_string);
        		text_node = attribute_map.getNamedItem("file");
        		text_string = text_node.getNodeValue();
                index = text_string.indexOf("=");
        		// The same '=' rule applies to the file attribute. A file name that contains '='
        		// loses everything up to and including its first '='.
        		String filename = text_string.substring(index + 1);
        		
        		// The map is keyed by file name, so duplicate file entries collapse and the last
        		// one read wins. A HashMap keeps no order, so callers must sort the values
        		// themselves.
        		similaritiesList.put(filename, similarity);
            }       		
        	return similaritiesList;  
            
        } catch (SAXException e) {
            System.out.println(xml_pathname + " is not a well-formed xml file.");
            return null;
        } catch (IOException e) {
            System.out.println("Due to an IOException, the parser could not check " + xml_pathname);
            return null;
        }   		
        
	}
	
	/**
	 * Reads out the similarities with template filenames and returns the source_filepath
	 * @param xml_pathname
	 * @param source_filepath
	 * @param tell
	 * @return A <String, Float> hashmap of similarities
	 */
	public static Map<String, Float> readSimilaritiesFromXMLFile(String xml_pathname, StringBuilder source_filepath, boolean tell){

		Map<String, Float> similaritiesList = new HashMap<String, Float>();
		// test for null file     		
		if (xml_pathname.length() <= 0 || !(new File(xml_pathname).exists())) {
			DebugOutput.println("null document"); 
			return null;
		}

		DOMParser parser = createDOMParser();
        try {
            parser.parse(xml_pathname);
            
            Document doc = parser.getDocument();
            if (tell) System.out.println(xml_pathname + " is a well-formed xml file.");
            
            // assign the image source
            source_filepath.delete(0, source_filepath.length());
            // The builder is cleared only after a successful parse. When the file is missing or
            // not well-formed, the caller's previous content is left in place.
            source_filepath.append(DOMUtils.getStringItemByTagName(doc, "filename"));
           
            // need to process the line by line similarity values
            int num_items = DOMUtils.getIntItemByTagName(doc, "num_similarity_values");
            NodeList fingerprint_node_list = doc.getElementsByTagName("similarity");            		
            int num_nodes = fingerprint_node_list.getLength();
            if (num_nodes != num_items){
            	DebugOutput.println("Problem in parsing " + xml_pathname + " num_similarity_values " + num_items + " != num_similarity_nodes " + num_nodes);
            }
            // loop over similarity nodes
            for(int i = 0; i < num_nodes; i++){
            	Node fingerprint_node = fingerprint_node_list.item(i);
            			
                NamedNodeMap attribute_map=fingerprint_node.getAttributes();
                Node text_node = attribute_map.getNamedItem("val");
        		String text_string = text_node.getNodeValue();
                int index = text_string.indexOf("=");
        		text_string = text_string.substring(index + 1);
        		Float similarity = Float.parseFloat(text_string);
        		text_node = attribute_map.getNamedItem("file");
        		text_string = text_node.getNodeValue();
                index = text_string.indexOf("=");
        		String filename = text_string.substring(index + 1);
        		
        		similaritiesList.put(filename, similarity);
            }       		
        	return similaritiesList;  
            
        } catch (SAXException e) {
            System.out.println(xml_pathname + " is not a well-formed xml file.");
            return null;
        } catch (IOException e) {
            System.out.println("Due to an IOException, the parser could not check " + xml_pathname);
            return null;
        }   		
        
	}
		
	
	/**
	 * readSimilaritiesMappedByTemplateNameOnlyFromXMLFile specifically breaks down the
	 * template label on the file path by retaining only the unadorned filename. To put 
	 * it another way it discards everything except the stuff before the dot delimited
	 * file suffix (if any)
	 * 
	 * @param xml_pathname
	 * @param tell
	 * @return
	 */
	public static Map<String, Float> readSimilaritiesMappedByTemplateNameOnlyFromXMLFile(String xml_pathname, boolean tell){

		Map<String, Float> similaritiesList = new HashMap<String, Float>();
		// test for null file     		
		if (xml_pathname.length() <= 0 || !(new File(xml_pathname).exists())) {
			DebugOutput.println("null document"); 
			return null;
		}

		DOMParser parser = createDOMParser();
        try {
            parser.parse(xml_pathname);
            
            Document doc = parser.getDocument();
            if (tell) System.out.println(xml_pathname + " is a well-formed xml file.");
            
           
            // need to process the line by line similarity values
            int num_items = DOMUtils.getIntItemByTagName(doc, "num_similarity_values");
            NodeList fingerprint_node_list = doc.getElementsByTagName("similarity");            		
            int num_nodes = fingerprint_node_list.getLength();
            if (num_nodes != num_items){
            	DebugOutput.println("Problem in parsing " + xml_pathname + " num_similarity_values " + num_items + " != num_similarity_nodes " + num_nodes);
            }
            // loop over similarity nodes
            for(int i = 0; i < num_nodes; i++){
            	Node fingerprint_node = fingerprint_node_list.item(i);
            			
                NamedNodeMap attribute_map=fingerprint_node.getAttributes();
                Node text_node = attribute_map.getNamedItem("val");
        		String text_string = text_node.getNodeValue();
                int index = text_string.indexOf("=");
        		text_string = text_string.substring(index + 1);
        		Float similarity = Float.parseFloat(text_string);
        		
        		// name/label of template
        		text_node = attribute_map.getNamedItem("file");
        		text_string = text_node.getNodeValue();
                index = text_string.indexOf("=");
        		String filename = text_string.substring(index + 1);
        		filename = getFormTypeFromImagePath(filename);
        		similaritiesList.put(filename, similarity);
            }       		
        	return similaritiesList;  
            
        } catch (SAXException e) {
            System.out.println(xml_pathname + " is not a well-formed xml file.");
            return null;
        } catch (IOException e) {
            System.out.println("Due to an IOException, the parser could not check " + xml_pathname);
            return null;
        }   		
        
	}
	
	/**
	 * getFormTypeFromImagePath
	 * @param image_path
	 * @return
	 */
	public static String getFormTypeFromImagePath(String image_path){

		// here is where we break the template label down, we 
		// discard everything except the stuff before the dot 
		// delimited file suffix (if any)
		String filename = Util.extractFilenameFromFilepath(image_path); 	// the filename may contain both . and _
		// For example, "/refs/form_a.tif" becomes "FORM_A". Upper-casing makes the label match
		// regardless of letter case.
		filename = Util.stripExtensionFromFilename(filename);
		filename = filename.toUpperCase();

		return filename;
	}
	
	
	/**
	 * readSimilaritiesFromXMLFileWriteTopNToXMLFile, this function takes the same output generated by 
	 * writeSimilaritiesToXMLFile and simplifies the result to be a subset of those with the best 
	 * scores.  
	 * 
	 * @param source_similarity_dir
	 * @param dest_similarity_dir
	 * @param topN, if positive then select the topN values, otherwise select none
	 * @param select_smallest_scores
	 * @return
	 */
	public static boolean readSimilaritiesFromXMLFileWriteTopNToXMLFile(String source_similarity_dir, String dest_similarity_dir, int topN, boolean select_smallest_scores){

		ArrayList<String> template_names = new ArrayList<String>();
		ArrayList<Float> similarity_values = new ArrayList<Float>();
		StringBuilder source_filepath = new StringBuilder();
		
		List<File> in_similarities = FileIO.findFilesRecursive(source_similarity_dir, FileIO.xmlFileByNameFilter);
		for(File file : in_similarities){
			String xml_file = file.getAbsolutePath();
			DebugOutput.println("Processing: " + xml_file);
			
			// read in the map of values in the xml file 
			Map<String, Float> similarities = readSimilaritiesFromXMLFile(xml_file, source_filepath, false);
			if (similarities == null){
				System.out.println("Failed to read classification similarity file: " + xml_file);
				continue;
			}
			
			int sizeSimilarityMap = similarities.size();
			ArrayList<Map.Entry<String, Float>> sorted_similarities = CollectionUtils.sortHashMapByValues(similarities);

			// take top N from the head or the tail of the sorted list
			template_names.clear();
			similarity_values.clear();
			// max_size is the smaller of the map size and topN. For example, with 5 scores and
			// topN 3, the smallest-first branch takes indices 0, 1, 2 and the other branch takes
			// 4, 3, 2, listing the largest first. A topN of zero or less writes a file with no
			// entries.
			int max_size = (sizeSimilarityMap < topN) ? sizeSimilarityMap : topN;
			
			if (select_smallest_scores){
				for(int i = 0; i < max_size; i++){
					template_names.add(sorted_similarities.get(i).getKey());
					similarity_values.add(sorted_similarities.get(i).getValue());
				}
			} else { 
				for(int i = sizeSimilarityMap - 1; i >= (sizeSimilarityMap - max_size); i--){
					template_names.add(sorted_similarities.get(i).getKey());
					similarity_values.add(sorted_similarities.get(i).getValue());
				}
			}

			// write out the truncated map
			String dst_file = dest_similarity_dir + File.separator + file.getName();
			// Only the file name is kept for the destination. Same-named files from different
			// source subdirectories overwrite one another in dest_similarity_dir.
			writeSimilaritiesToXMLFile(dst_file, source_filepath.toString(), template_names, similarity_values);
			
		}
		
		return true;
	}
	
	
	/**
	 * computeTopScoreSimilarityHistogramFromXMLFiles, this function reads only the best 
	 * score by position and builds a histogram
	 * 
	 * @param similarity_dir
	 * @param min_value
	 * @param max_value
	 * @param nbins
	 * @param reject_threshold
	 * @param select_smallest_scores
	 * @return
	 */
	public static int[] computeTopScoreSimilarityHistogramFromXMLFiles(String similarity_dir, double min_value, double max_value, int nbins, double reject_threshold, boolean select_smallest_scores){

		ArrayList<String> template_names = new ArrayList<String>();
		ArrayList<Float> similarity_values = new ArrayList<Float>();
		StringBuilder source_filepath = new StringBuilder();
		
		ArrayList<Float> scores = new ArrayList<Float>();
		List<File> in_similarities = FileIO.findFilesRecursive(similarity_dir, FileIO.xmlFileByNameFilter);
		for(File file : in_similarities){
			String xml_file = file.getAbsolutePath();
			DebugOutput.println("Processing: " + xml_file);
			
			// read in the map of values in the xml file 
			Map<String, Float> similarities = readSimilaritiesFromXMLFile(xml_file, source_filepath, false);
			if (similarities == null){
				System.out.println("Failed to read classification similarity file: " + xml_file);
				continue;
			}
			
			int sizeSimilarityMap = similarities.size();
			ArrayList<Map.Entry<String, Float>> sorted_similarities = CollectionUtils.sortHashMapByValues(similarities);

			// take the head or the tail of the sorted list
			Map.Entry<String, Float> similarity;
			if (select_smallest_scores){
				similarity = sorted_similarities.get(0);
				// Rejection depends on the direction. In smallest-first mode the best entry is
				// rejected when it is above reject_threshold, otherwise when it is below. Each
				// file must hold at least one score, or get throws IndexOutOfBoundsException.
				if(similarity.getValue() > reject_threshold){
					DebugOutput.println("Rejected: " + similarity.getValue());
					continue;
				}
			} else { 
				similarity = sorted_similarities.get(sizeSimilarityMap - 1);
				if(similarity.getValue() < reject_threshold){
					DebugOutput.println("Rejected: " + similarity.getValue());
					continue;
				}
				
			}
			
			scores.add(similarity.getValue());

		}
		
		// The float scores are widened to double because the histogram routine takes a double
		// array. Rejected files contribute nothing.
		double scores_array[] = new double[scores.size()];
		for(int i = 0; i < scores.size(); i++)
			scores_array[i] = scores.get(i).floatValue();
		
		int hist[] = ArrayUtils.histogramArrayValues(scores_array, min_value, max_value, nbins);
		return hist;
	}

	/**
	 * computeScoreDifferenceHistrogramOnTopNSimilarityResults
	 * 
	 * @param reference_similarity_scores_dir
	 * @param test_similarity_scores_dir
	 * @param topN
	 * @param reject_threshold
	 * @return
	 */
	public static ArrayList<int[]> computeScoreDifferenceHistrogramOnTopNSimilarityResults(String reference_similarity_scores_dir, 
			String test_similarity_scores_dir, int topN, double reject_threshold){

		HashMap <String, String> dcn_to_filepath_hm = new HashMap <String, String> ();

		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";
		int i;
		int handled_ref_cnt = 0;
		int null_test_cnt = 0;
		int reject_ref_cnt = 0;
		StringBuilder image_name = new StringBuilder();
		ArrayList<int[]> hists = new ArrayList<int[]>(topN);

		ArrayList<ArrayList<Double>> list_topn_diffs = new ArrayList<ArrayList<Double>>(topN);
		ArrayList<ArrayList<Double>> list_topn_mba_scores_fp_ranking = new ArrayList<ArrayList<Double>>(topN);
		for(i = 0; i < topN; i++){
			ArrayList<Double> tmp = new ArrayList<Double> ();
			list_topn_diffs.add(tmp);
			tmp = new ArrayList<Double> ();
			list_topn_mba_scores_fp_ranking.add(tmp);
		}

		// read in the file listing 
		ArrayList<String> test_filename_list =
			Util.compileListOfFilesInDirectoryRecursively(test_similarity_scores_dir, 100000, 100000, include_ext_array, null);
		ArrayList<String> groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(reference_similarity_scores_dir, 100000, 1000000, include_ext_array, null);

		DebugOutput.println("gt_filename_list size: " + groundtruth_filename_list.size());
		DebugOutput.println("test_filename_list size: " + test_filename_list.size());
		// build the hash map of unique baselines (ignoring file path)
		for(int test_i = 0; test_i < test_filename_list.size(); test_i++){
			String test_xml_filepath = test_filename_list.get(test_i);
			// Test files are keyed by DCN, ignoring their directory. When two test files share a
			// DCN, the later one in the listing replaces the earlier.
			String dcn_name = pullOutDCNName(test_xml_filepath);
			dcn_to_filepath_hm.put(dcn_name, test_xml_filepath);    							
		}

		// for every point in the groundtruth find the top n in the test and figure their groundtruth rank
		for(int gt_i = 0; gt_i < groundtruth_filename_list.size(); gt_i++){
			String ref_xml_filepath = groundtruth_filename_list.get(gt_i);
			String dcn_name = pullOutDCNName(ref_xml_filepath);
			String test_xml_filepath  = dcn_to_filepath_hm.get(dcn_name);    							
			DebugOutput.println("Processing: " + ref_xml_filepath);

			if (test_xml_filepath == null){
				null_test_cnt++;
				continue;
			}

			Map<String, Float> ref_sim_scores = readSimilaritiesFromXMLFile(ref_xml_filepath, image_name, false); 
			Map<String, Float> test_sim_scores=readSimilaritiesFromXMLFile(test_xml_filepath);

			// the best reference result is at the head of the sorted list
			ArrayList<Map.Entry<String, Float>> sorted_ref_results = CollectionUtils.sortHashMapByValues(ref_sim_scores);
			// Index 0 of the ascending sort holds the lowest reference score, which is treated as
			// the best. The reference file must hold at least one entry.
			Map.Entry<String, Float> best_ref_result = sorted_ref_results.get(0);

			// check the rejection threshold for this success evaluation
			if (best_ref_result.getValue() > reject_threshold){
				DebugOutput.println("Rejected: " + best_ref_result.getValue());
				reject_ref_cnt++;
				continue;
			}

			// we want the very best one at the head of the list
			ArrayList<Map.Entry<String, Float>> sorted_test_results = CollectionUtils.sortHashMapByValues(test_sim_scores);
			
			// After the reverse, the largest test score is at index 0, so "top N" of the test
			// means its N largest values.
			Collections.reverse(sorted_test_results);		
			
			// for each of the top matches in the test, look up the reference score
			for(i = 0; i < topN; i++) {
				// sort via this structure
				ArrayList<SortablePair<Double, String>> mba_scores_fp_ranking = new ArrayList<SortablePair<Double, String>> ();
				// For rank i, the top i+1 test templates are considered. The test file must list
				// at least topN templates, or get(j) throws IndexOutOfBoundsException.
				int top_i = i + 1;
				for(int j = 0; j < top_i; j++){
					Map.Entry<String, Float> test_result = sorted_test_results.get(j);
					if(ref_sim_scores.containsKey(test_result.getKey())){
						// what is MBA's ranking of its score
						float test_mba_score = ref_sim_scores.get(test_result.getKey());
						// examine the MBA job of ranking
						SortablePair<Double, String> sp = new SortablePair<Double, String>((double)test_mba_score, test_result.getKey());
						mba_scores_fp_ranking.add(sp);									
					}
				}

				double diff;
				double best_test_score;
				// Among the top i+1 test templates that also have a reference score, the one with
				// the lowest reference score is taken. For example, with a best reference score of
				// 2.0 and reference scores {5.0, 3.5, absent} for the top 3, the pick is 3.5 and
				// diff is 1.5. When none has a reference score, both values fall back to
				// ms_alignment_match_ok_score_threshold, which is 10.0 by default.
				if (mba_scores_fp_ranking.size() != 0) {
					// sort lowest score to highest and take the HEAD
					Collections.sort(mba_scores_fp_ranking);

					// how much greater (on "ALIGN" scale) is the successful ground truth
					// compared to the top false positive.
					diff = Math.abs(best_ref_result.getValue() - mba_scores_fp_ranking.get(0).sortKey);
					best_test_score = mba_scores_fp_ranking.get(0).sortKey;
				} else {
					// none of the top test results has a reference score
					diff = MatchByAlignmentClassification.ms_alignment_match_ok_score_threshold;
					best_test_score = MatchByAlignmentClassification.ms_alignment_match_ok_score_threshold;
					DebugOutput.println("top_i: " + top_i + " Empty mba_scores_fp_ranking: " + ref_xml_filepath);
				}
				// update the accumulator
				list_topn_diffs.get(i).add(diff);
				list_topn_mba_scores_fp_ranking.get(i).add(best_test_score);
			
				// debug
				if(top_i == 20 && diff >= 1.0 && mba_scores_fp_ranking.size() != 0)
					DebugOutput.println("Dbg: " + ref_xml_filepath + 
							" diff: " + diff + " temp: " + best_ref_result.getKey() + " score: " + best_ref_result.getValue() + 
							" test: " +  mba_scores_fp_ranking.get(0).value + " score: " + mba_scores_fp_ranking.get(0).sortKey);
			}
			handled_ref_cnt++;
		} 

		// show what we found
		for(i = 0; i < list_topn_diffs.size(); i++){
			List<Double> scores = list_topn_diffs.get(i);
			double[] scores_array = new double[scores.size()];
			for(int j = 0; j < scores.size(); j++){
				scores_array[j] = scores.get(j).doubleValue();
			}

			// Both groups of histograms use a fixed 0.0 to 10.0 range with 10 bins. The returned
			// list holds topN diff histograms followed by topN score histograms, 2·topN in all.
			int[] hist = ArrayUtils.histogramArrayValues(scores_array, 0.0, 10.0, 10);
			int top_i = i+1;
			DebugOutput.println("Top : " + top_i);
			ArrayUtils.print1dArray(hist);
			hists.add(hist);
		}
		
		// TopN FP corresponding MBA histograms
		DebugOutput.println("TopN FP corresponding MBA histograms");
		for(i = 0; i < list_topn_diffs.size(); i++){
			List<Double> scores = list_topn_mba_scores_fp_ranking.get(i);
			double[] scores_array = new double[scores.size()];
			for(int j = 0; j < scores.size(); j++){
				scores_array[j] = scores.get(j).doubleValue();
			}

			int[] hist = ArrayUtils.histogramArrayValues(scores_array, 0.0, 10.0, 10);
			int top_i = i+1;
			DebugOutput.println("Top : " + top_i);
			ArrayUtils.print1dArray(hist);
			hists.add(hist);
		}
		
		DebugOutput.println("handled-references: " + handled_ref_cnt + " rejected-references: " + reject_ref_cnt + " null-tests: " + null_test_cnt);
		return hists;
	}

	
	/**
	 * Reads a list of test-reference pairs (a given test might have multiple references),
	 * computes the similarities and writes one similarity file per test.
	 * 
	 * @param tst_ref_file
	 * @param ref_cos_dir
	 * @param tst_cos_dir if null, the COs of the test are extracted from the image
	 * @param similarity_dir
	 * @return  number of matched images
	 */
	public static int computeSimilaritiesFromTestReferenceList(String tst_ref_file, String ref_cos_dir, String tst_cos_dir, String similarity_dir) {
		// read in the arraylist for the tests

		int tst_counter = 0;
		int image_match_counter = 0;
		Map<String, ArrayList<String>> tst_ref_map = readTestReferenceTextFileReturnMapTestVSReferenceList(tst_ref_file);

		// The tests come out of a HashMap, so they are processed in no fixed order. Each test's
		// references keep their order from the input file.
		for(String tst_name : tst_ref_map.keySet()){
			DebugOutput.print("Processing: " + tst_name);
			File tst_file = new File(tst_name);
			MatchByAlignmentLines tst_lines;
			// With a null tst_cos_dir, the test's COs are extracted from the image itself instead
			// of read from disk.
			if (tst_cos_dir != null){
				tst_lines = readHorizontalAndVerticalCOsFromXMLFile(tst_file, tst_cos_dir);
			} else {
				// in the case that the precomputed COs are not available just always extract them
				Bitmap bitmap = Util.loadImageReturnBitmap(tst_name);
				tst_lines = MatchByAlignment.extractMatchByAlignmentLinesFromBitmap(bitmap, tst_name);				
			}
			
			ArrayList<String> file_name_list = tst_ref_map.get(tst_name);
			ArrayList<MatchByAlignmentLines> ref_lines = readHorizontalAndVerticalCOsListFromXMLFile(file_name_list, ref_cos_dir);
			ArrayList<Float> similarityList = computeSimilarityMatchToReferenceListReturnScore(ref_lines, tst_lines);

			String xml_file_path = Util.extractFilenameFromFilepath(tst_name);
			String xml_file_name = FileIO.replaceSuffix(xml_file_path, ".tif", ".xml"); 
			xml_file_path = similarity_dir + File.separator + xml_file_name;
			// file_name_list and similarityList are aligned by index, because both reading and
			// scoring keep one entry per reference name.
			writeSimilaritiesToXMLFile(xml_file_path, tst_name, file_name_list, similarityList);					
			DebugOutput.println("Wrote similarity file: " + xml_file_path);

			// counting
			image_match_counter += file_name_list.size();
			tst_counter++;

		}
		
		DebugOutput.println("Processed test images: " + tst_counter);
		DebugOutput.println("Processed image matches: " + image_match_counter);
		return image_match_counter;
	} 

	
	/**
	 * Reads a test-reference list and returns a map of test to its list of references
	 * 
	 * @param tst_ref_file
	 * @return
	 */
	public static Map<String, ArrayList<String>> readTestReferenceTextFileReturnMapTestVSReferenceList(String tst_ref_file){
		BufferedReader input = null;
		String line = "";
		Map<String, ArrayList<String>> tst_ref_map = new HashMap<String, ArrayList<String>>();
		
		try {
			input = new BufferedReader( new FileReader(tst_ref_file));
			
			// The first pass runs on the initial empty string. split(" ") on "" gives one field,
			// so that pass adds nothing, and the first real line is read by the while condition at
			// the end of the loop.
			do {
				
				String[] fields = line.split(" ");
				// A line counts only if a single space splits it into exactly two fields and the
				// first contains "tif" anywhere. Lines with doubled spaces or a leading space give
				// extra or empty fields and are skipped without notice. Trailing spaces are
				// harmless because split drops trailing empty strings.
				if (fields.length == 2 && fields[0].contains("tif")){
					String tst_file = fields[0];
					String ref_file = fields[1];
					if (!tst_ref_map.containsKey(tst_file)){
						ArrayList<String> ref_list = new ArrayList<String>();
						ref_list.add(ref_file);
						tst_ref_map.put(tst_file, ref_list);
					} else {
						tst_ref_map.get(tst_file).add(ref_file);
					}

				}
			} while((line = input.readLine()) != null);
		} catch (Exception e) {
			// Any read error is only logged. The map built so far is returned, so a truncated file
			// gives a partial mapping rather than a failure.
			DebugOutput.println("readTestReferenceTextFileReturnMapTestVSReferenceList :" + e.getMessage());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return tst_ref_map;
	}


	/**
	 * Reads a list of test-reference pairs (space delimited) and, every 
	 * numberOfComputedScoresPerImageByAL entries, computes the similarities of the 
	 * current test to the collected references and writes a similarity file.
	 * 
	 * @param tst_ref_file 	Input file specifying test / reference file pairs (space delimited)
	 * @param ref_cos_dir   Directory where the COs for the references are stored
	 * @param tst_cos_dir   Directory where the COs for the tests are stored
	 * @param similarityDirPath The output directory where similarity scores (.xml files) are created
	 * @param numberOfComputedScoresPerImageByAL number, minimum is 1, of scores to compute per test image
	 */
	public static int computeSimilaritiesFromTestReferenceList(String tst_ref_file, 
			String ref_cos_dir, String tst_cos_dir, String similarityDirPath,
			int numberOfComputedScoresPerImageByAL) throws IOException{
		// A count below 1 would never reach the write condition, so it is rejected before the
		// input file is opened.
		if(numberOfComputedScoresPerImageByAL < 1){
			throw new IllegalArgumentException("Number of scores to classify range [1," 
					+ numberOfComputedScoresPerImageByAL + "]");
		}
		int scoreCounter = 0;
		int imageCounter = 0;
		String annliftTemplate = null;
		String tst_file = null;
		ArrayList<String> filenameList = new ArrayList<String>(numberOfComputedScoresPerImageByAL);
		// The reader is opened before the try block. A missing input file throws
		// FileNotFoundException to the caller, and the finally clause only ever closes a reader
		// that was actually opened.
		BufferedReader input = new BufferedReader( new FileReader(tst_ref_file));
		String line = "";
		try {
			do {
				String[] fields = line.split(" ");
				if (fields.length == 2 && fields[0].contains("tif")){
					annliftTemplate = fields[1];
					tst_file = fields[0];
					filenameList.add(annliftTemplate);
					scoreCounter++;
					// Valid lines are consumed in runs of exactly
					// numberOfComputedScoresPerImageByAL. The test name of the run is taken from
					// its last line, so every run is assumed to belong to one test image. For
					// example, with N = 3 and 7 valid lines, two similarity files are written and
					// the seventh line is never scored.
					if(scoreCounter == numberOfComputedScoresPerImageByAL){									
						File tst = new File(tst_file);
						MatchByAlignmentLines tst_lines = readHorizontalAndVerticalCOsFromXMLFile(tst, tst_cos_dir);

						ArrayList<MatchByAlignmentLines> ref_lines = readHorizontalAndVerticalCOsListFromXMLFile(filenameList, ref_cos_dir);
						ArrayList<Float> similarityList = computeSimilarityMatchToReferenceListReturnScore(ref_lines, tst_lines);
						String xml_file_path = Util.extractFilenameFromFilepath(tst_file);
						String xml_file_name = FileIO.replaceSuffix(xml_file_path, ".tif", ".xml"); 
						xml_file_path = similarityDirPath + File.separator + xml_file_name;
						MatchByAlignmentClassification.writeSimilaritiesToXMLFile(xml_file_path, tst_file, filenameList, similarityList);
						DebugOutput.println("Wrote similarity file: " + xml_file_path);
						
						// The counter and the list are reset together, so the next run starts from
						// an empty reference list. The list object is reused, so it must not be
						// kept by anything that outlives this call.
						scoreCounter = 0;
						filenameList.clear();
						imageCounter++;
					}
				}
			}
			while((line = input.readLine()) != null);
		}finally {
			input.close();
		}
		return imageCounter;
	}
	

	/**
	 * Read the COs for all the filenames and return the list of MatchByAlignmentLines
	 * @param file_list
	 * @param ref_cos_dir
	 * @return
	 */
	public static ArrayList<MatchByAlignmentLines> readHorizontalAndVerticalCOsListFromXMLFile(ArrayList<String> file_list, String ref_cos_dir){
		
		ArrayList<MatchByAlignmentLines> lines = new ArrayList<MatchByAlignmentLines>();
		for(String file_name : file_list){
			File file = new File(file_name);
			// A null is kept for a file whose COs could not be read, so the returned list stays
			// aligned with file_list.
			MatchByAlignmentLines line = readHorizontalAndVerticalCOsFromXMLFile(file, ref_cos_dir);
			lines.add(line);
		}
		return lines;
	}
	
	
	/**
	 * computeBitmapToTemplateListMatching
	 * @param bitmap_th
	 * @param topN_templates
	 * @param score_acceptance_threshold
	 * @return
	 */
	public static ArrayList<MatchByAlignmentResult> computeBitmapToTemplateListMatching(
			Bitmap bitmap_th,
			ArrayList<MatchByAlignmentLines> topN_templates,
			double score_acceptance_threshold) {
		// A null name is passed, so these test lines carry no image name.
		MatchByAlignmentLines tst_lines = MatchByAlignment.extractMatchByAlignmentLinesFromBitmap(bitmap_th, null);
		
		ArrayList<MatchByAlignmentResult> match_list	
			= computeSimilarityMatchToReferenceListReturnMatch( topN_templates, tst_lines, score_acceptance_threshold);		
		
		return match_list;
	}
		
	
	/**
	 * compareTestAndReferenceSimilarityResults
	 * 
	 * @param groundtruth_similarity_scores_filepath
	 * @param test_similarity_scores_filepath
	 * @return number of cases where the test has a better score
	 */
	public static int compareTestAndReferenceSimilarityResults(String groundtruth_similarity_scores_filepath, String test_similarity_scores_filepath){

		HashMap <String, String> dcn_to_filepath_hm = new HashMap <String, String> ();
		
		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";
		int best_test_counter = 0;
		Map<String, Float> test_sim_scores;
		StringBuilder image_name = new StringBuilder();

		// read in the file listing 
		ArrayList<String> test_filename_list =
				Util.compileListOfFilesInDirectoryRecursively(test_similarity_scores_filepath, 100000, 100000, include_ext_array, null);
		ArrayList<String> groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(groundtruth_similarity_scores_filepath, 100000, 1000000, include_ext_array, null);
		
		DebugOutput.println("gt_filename_list size: " + groundtruth_filename_list.size());
		DebugOutput.println("test_filename_list size: " + test_filename_list.size());

		// read the first test file
		String test_xml_filepath = test_filename_list.get(0);
		// test_filename_list must hold at least one file, or get(0) throws
		// IndexOutOfBoundsException before any comparison is made.
		test_sim_scores=readSimilaritiesFromXMLFile(test_xml_filepath);
		String groundtruth_xml_filepath;
		// build the hash map of unique baselines (ignoring file path)
		for(int test_i = 0; test_i < test_filename_list.size(); test_i++){
			test_xml_filepath = test_filename_list.get(test_i);
			String dcn_name = pullOutDCNName(test_xml_filepath);
			dcn_to_filepath_hm.put(dcn_name, test_xml_filepath);    							
		}
		
		// for every point in the groundtruth, can the test find a better score
		for(int gt_i = 0; gt_i < groundtruth_filename_list.size(); gt_i++){
			groundtruth_xml_filepath = groundtruth_filename_list.get(gt_i);
			String dcn_name = pullOutDCNName(groundtruth_xml_filepath);
			test_xml_filepath  = dcn_to_filepath_hm.get(dcn_name);    							
			if (test_xml_filepath == null) continue;
			
			Map<String, Float> gt_sim_scores = readSimilaritiesFromXMLFile(groundtruth_xml_filepath, image_name, false); 
			test_sim_scores = readSimilaritiesFromXMLFile(test_xml_filepath);
			
			ArrayList<Map.Entry<String, Float>> sorted_gt_template_names = CollectionUtils.sortHashMapByValues(gt_sim_scores);
			ArrayList<Map.Entry<String, Float>> sorted_test_template_names = CollectionUtils.sortHashMapByValues(test_sim_scores);
			
			Map.Entry<String, Float> best_gt_template_name_sp = sorted_gt_template_names.get(0);
			Map.Entry<String, Float> best_test_sp = sorted_test_template_names.get(0);
			// A test counts as better only when its lowest score is strictly below the
			// groundtruth's lowest score. Equal scores are not counted.
			if (best_gt_template_name_sp.getValue() > best_test_sp.getValue()){
				DebugOutput.println("Image: " + image_name + " template: " + best_gt_template_name_sp.getKey() + " score: " + best_gt_template_name_sp.getValue() + 
						" new-template: " + best_test_sp.getKey() + " score: " + best_test_sp.getValue());
				best_test_counter++;			
			}			
			
		}
		
		DebugOutput.println("Total cases where test is better: " + best_test_counter);
		return best_test_counter;
	}

	// ====================================================================================================================================
	// misc methods to characterize how the best fit MatchByAlignment DCN lines up with the groundtruth
		
	

	// configuration settable - score threshold above which a groundtruth match is rejected
	public static double ms_alignment_match_ok_score_threshold = 10.0;
	public static ArrayList<SortablePair<Integer, String>> ms_not_in_top_n_tally_spal;
	

	public static void setAlignmentMatchOkScoreThreshold(double val){
		ms_alignment_match_ok_score_threshold = val;
	}
	
	/**
	 * This defaults to true, so test score lists are read largest first unless set otherwise.
	 */
	public static boolean m_test_rankings_are_largest_to_smallest_p = true;
	public static HashMap<String, int[]> ms_category_by_score_hm;

	
	public static void setTestRankingsAreLargestToSmallest(boolean val){
		m_test_rankings_are_largest_to_smallest_p = val;
	}
	
	
	/**
	 * Prints the categories tallied by figureBestCategoryRankingInTopNScores, sorted by 
	 * their summary histogram score 
	 */
	public static void printEvaluationOfCategoryQualities(){
		ArrayList<SortablePair<Double, Pair<String, int[]>>> sumscore_pair_sp = new ArrayList<SortablePair<Double, Pair<String, int[]>>>();
		// ms_category_by_score_hm must have been filled by figureBestCategoryRankingInTopNScores
		// first. It is null until then.
		Iterator<String> catname_iterator = ms_category_by_score_hm.keySet().iterator();
		while(catname_iterator.hasNext()){
			String catname = catname_iterator.next();
			int[] hist = ms_category_by_score_hm.get(catname);
			double score = summaryScoreForHistogram(hist);
			Pair<String, int[]> psi = new Pair<String, int[]> (catname, hist);
			SortablePair<Double, Pair<String, int[]>> sp = new SortablePair<Double, Pair<String, int[]>> (score, psi);
			sumscore_pair_sp.add(sp);
		}
		// Sorting ascending and then reversing prints the category with the highest summary score
		// first.
		Collections.sort(sumscore_pair_sp);
		Collections.reverse(sumscore_pair_sp);
		
		Iterator<SortablePair<Double, Pair<String, int[]>>> sp_iterator = sumscore_pair_sp.iterator();
		while(sp_iterator.hasNext()){
			SortablePair<Double, Pair<String, int[]>> sp = sp_iterator.next();
			double score = sp.sortKey;
			Pair<String, int[]> psi = sp.value;
			String catname = psi.first;
			int[] hist = psi.second;
			DebugOutput.print(Util.padOrClipStringToLength(catname, 40) + "     " + Util.truncateDoubleString(score, 4) + "  hist: ");
			for(int i = 0; i < hist.length; i++) {
				DebugOutput.print(" " + Util.padOrClipStringToLength(new String("" + hist[i]), 3));
			}
			DebugOutput.println(" ");
			
		}
	}
	
	
	/**
	 * figureBestCategoryRankingInTopNScores finds, for every groundtruth DCN, the index of its 
	 * best groundtruth category in the corresponding test scores and returns the histogram of 
	 * these indices, the last (+1) location counting the cases where it is not in the topN 
	 * 
	 * @param groundtruth_similarity_scores_dirpath
	 * @param test_similarity_scores_dirpath
	 * @param not_in_topn_filepath
	 * @return
	 */
	public static int[] figureBestCategoryRankingInTopNScores(String groundtruth_similarity_scores_dirpath, String test_similarity_scores_dirpath, 
			String not_in_topn_filepath){

		HashMap <String, String> dcn_to_filepath_hm = new HashMap <String, String> ();
		
		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";
		int mba_reject_count = 0;
		int gl_miss_count = 0;
		int gl_reject_count = 0;
		Map<String, Float> test_sim_scores;
		StringBuilder image_name = new StringBuilder();

		// read in the file listing 
		ArrayList<String> test_filename_list =
				Util.compileListOfFilesInDirectoryRecursively(test_similarity_scores_dirpath, 100000, 100000, include_ext_array, null);
		ArrayList<String> groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(groundtruth_similarity_scores_dirpath, 100000, 1000000, include_ext_array, null);
		// These statics are rebuilt on every call. printEvaluationOfCategoryQualities and any
		// reader of the tally see only the results of the most recent run.
		ms_not_in_top_n_tally_spal = new ArrayList<SortablePair<Integer, String>> ();
		ms_category_by_score_hm = new HashMap<String, int[]>();
			
		DebugOutput.println("gt_filename_list size: " + groundtruth_filename_list.size());
		DebugOutput.println("test_filename_list size: " + test_filename_list.size());

		// the first test file gives the number of top N scores
		String test_xml_filepath = test_filename_list.get(0);
		test_sim_scores=readSimilaritiesFromXMLFile(test_xml_filepath);
	
		// the histogram has the score count PLUS one, the extra
		// location tallies the cases not listed in the top N
		int n_top_n = test_sim_scores.size();		
		// The histogram has n_top_n + 1 slots. Index k counts groundtruth templates found at rank
		// k of the test list, and the extra last slot counts misses. n_top_n comes from the first
		// test file only, so every test file is expected to list the same number of scores.
		int[] histogram = new int[n_top_n + 1];

		String groundtruth_xml_filepath;
		// build the hash map of unique baselines (ignoring file path)
		for(int test_i = 0; test_i < test_filename_list.size(); test_i++){
			test_xml_filepath = test_filename_list.get(test_i);
			String dcn_name = pullOutDCNName(test_xml_filepath);
			dcn_to_filepath_hm.put(dcn_name, test_xml_filepath);    							
		}
		
		// cycle through all groundtruth DCNs and find where they fall in their corresponding match test
		for(int gt_i = 0; gt_i < groundtruth_filename_list.size(); gt_i++){
			groundtruth_xml_filepath = groundtruth_filename_list.get(gt_i);
			String dcn_name = pullOutDCNName(groundtruth_xml_filepath);
			test_xml_filepath  = dcn_to_filepath_hm.get(dcn_name);    							
			if (test_xml_filepath == null) {
				DebugOutput.println("test_xml_filepath " + test_xml_filepath + " not found ");
				gl_reject_count++;
				continue;
			}
			
			Map<String, Float> gt_sim_scores = readSimilaritiesFromXMLFile(groundtruth_xml_filepath, image_name, false); 
			test_sim_scores = readSimilaritiesFromXMLFile(test_xml_filepath);
			
			ArrayList<SortablePair<Double, String>> sorted_gt_template_names = getSortedTemplateNamesFromScoreMap(gt_sim_scores);
			
			// take the top groundtruth score, ties are not handled
			SortablePair<Double, String> best_gt_template_name_sp = sorted_gt_template_names.get(0);
			Double the_double = (Double) best_gt_template_name_sp.sortKey;
			double best_gt_template_score =  the_double.doubleValue();
			// A groundtruth file whose best (lowest) score exceeds the threshold is skipped. It is
			// counted in mba_reject_count and does not enter the histogram.
			if (best_gt_template_score > ms_alignment_match_ok_score_threshold) {
				DebugOutput.println("rejecting " + best_gt_template_score);
				mba_reject_count++;
				continue;
			}
			String best_gt_template_name = (String) best_gt_template_name_sp.value;
			
			ArrayList<SortablePair<Double, String>> sorted_test_template_names = getSortedTemplateNamesFromScoreMap(test_sim_scores);
			
			// put the most desired test score at the head
			if(m_test_rankings_are_largest_to_smallest_p) { 
				// With the flag set, the test list is reversed so that index 0 holds the largest
				// test score. The rank written to the histogram then counts from the largest score
				// down.
				Collections.reverse(sorted_test_template_names);
			}

			boolean found_it = false;
			for(int test_scores_i = 0; test_scores_i < sorted_test_template_names.size(); test_scores_i++) {
				SortablePair<Double, String> test_sp = sorted_test_template_names.get(test_scores_i);
				String test_name = (String) test_sp.value;
				// Names are compared exactly, so the groundtruth and test files must use the same
				// spelling and path form for a template to count as found.
				if(test_name.equals(best_gt_template_name)) {
					histogram[test_scores_i]++;
					DebugOutput.print(2, test_scores_i + " ");
					
					// tally the number of appearances this groundtruth name has in the 
					// positioned list of test results
					int[] category_by_score_hist = ms_category_by_score_hm.get(best_gt_template_name);
					if (category_by_score_hist == null){
						category_by_score_hist = new int[n_top_n + 1];
						ms_category_by_score_hm.put(best_gt_template_name, category_by_score_hist);
					}
					category_by_score_hist[test_scores_i]++;
					
					found_it = true;
					break;
				}
			}			
			if(!found_it) {
				// treat as the miss case
				histogram[n_top_n]++;
								
				// now provide the tally of categories and their scores
				int[] category_by_score_hist = ms_category_by_score_hm.get(best_gt_template_name);
				if (category_by_score_hist == null){
					category_by_score_hist = new int[n_top_n + 1];
					ms_category_by_score_hm.put(best_gt_template_name, category_by_score_hist);
				}
				category_by_score_hist[n_top_n]++;
				
				gl_miss_count++;
				DebugOutput.println("\n" + groundtruth_xml_filepath + " best_gt_template_name " + best_gt_template_name + " best_gt_score " + best_gt_template_score + " not found in test scores");
				// When a path is given, each miss is appended to that file. The file is never
				// truncated here, so repeated runs accumulate lines.
				if(not_in_topn_filepath != null){
					String didnt_find_it_string = groundtruth_xml_filepath + " best_gt_template_name " + best_gt_template_name + " best_gt_score " + best_gt_template_score + 
							" not found in test scores\n";
					Util.appendStringToFile(not_in_topn_filepath, didnt_find_it_string);
				}

				// add to the tally
				SortablePair<Integer, String> not_in_top_n_sp = SortablePair.getByValue(ms_not_in_top_n_tally_spal, best_gt_template_name);
				if (not_in_top_n_sp == null){
					not_in_top_n_sp = new SortablePair<Integer, String>(1, best_gt_template_name);
					ms_not_in_top_n_tally_spal.add(not_in_top_n_sp);
				} else {
					int current_val = not_in_top_n_sp.sortKey;
					int new_val = current_val + 1;
					not_in_top_n_sp.putSortKey(new_val);
				}

			}
		}
		
		// total failures ... 
        DebugOutput.println("mba_reject_count: " + mba_reject_count + " gl_reject_count: " + gl_reject_count + "   gl_miss_count: " + gl_miss_count); 
		return histogram;
	}



	/**
	 * Takes in a histogram as returned by figureBestCategoryRankingInTopNScores and computes the
	 * average of the counts weighted by 1 / (rank + 1), treating the missed cases as the last entry.
	 * 
	 * @param hist_array
	 * @return
	 */
	public static double summaryScoreForHistogram(int[] hist_array){

		double weighted_sum = 0.0;
		double sum = 0.0;
		double weight;
		
		for(int i = 0; i < hist_array.length; i++){
			int count_i = hist_array[i];
			weight = 1.0 / (i + 1);
			weighted_sum += (count_i * weight);
			sum += (double) count_i;		
		}

		// This is the average of the counts weighted by 1/(rank+1). For example, hist {3,1,0,2}
		// gives (3·1 + 1·½ + 0·⅓ + 2·¼)/6 = 4.0/6 ≈ 0.667. The miss slot at the end still has
		// weight 1/length, not 0. An all-zero histogram gives 0/0 = NaN.
		return weighted_sum / sum;
	}
	
	/**
	 * Constructs sorted sortable pairs from a map of name-score pairs
	 * 
	 * @param score_map
	 * @return
	 */
	public static ArrayList<SortablePair<Double, String>> getSortedTemplateNamesFromScoreMap(Map<String, Float> score_map)
	{
		ArrayList<SortablePair<Double, String>> sp_al = new ArrayList<SortablePair<Double, String>> (); 
		Iterator<String>score_map_name_iterator = score_map.keySet().iterator();
		while(score_map_name_iterator.hasNext()){
			String the_name = score_map_name_iterator.next();
			Float the_float = score_map.get(the_name);
			double float_value =  the_float.floatValue();
			SortablePair<Double, String> sp = new SortablePair<Double, String>(float_value, the_name);
			sp_al.add(sp);
		}
		// Sorted by SortablePair's ordering. Callers take index 0 as the lowest score and reverse
		// the list when they want the largest first. A null score value makes the unboxing throw
		// NullPointerException.
		Collections.sort(sp_al);
		return sp_al;
	}

	
	// statics used by pullOutDCNName - keep the list current as it changes !!!!
	public static String ms_similarity_score_post_dcn_indicators[] = {
		".001-topNScores.xml",
		".001.scores.xml",
		".001.xml"
	};

	/**
	 * Appends an indicator to the list used by pullOutDCNName
	 * @param new_indicator
	 */
	public static void addSimilarityScoreDCNIndicator(String new_indicator){
		String[] new_indicators = new String[ms_similarity_score_post_dcn_indicators.length + 1];
		int i;
		for(i = 0; i < ms_similarity_score_post_dcn_indicators.length; i++){
			new_indicators[i] = ms_similarity_score_post_dcn_indicators[i];
		}
		// The new indicator goes last, so it is tried only after every existing one has failed to
		// match. The array is replaced rather than grown in place.
		new_indicators[i] = new_indicator;
		ms_similarity_score_post_dcn_indicators = new_indicators;
	}
	
	
	/**
	 * The DCN is the actual document ID, it can be found from looking in the 
	 * location of the filepath, there is an indicator that marks where it ends.
	 * @param filepath_string
	 * @return
	 */
	public static String pullOutDCNName(String filepath_string){
	
		int indicator_index = -1;
		
		// Indicators are tried in array order and the first one found past position 0 wins. For
		// example, "/gt/batch7/D123.001.scores.xml" gives "D123". An indicator found at position 0
		// is treated as not found. Only File.separator is searched, so on a platform whose
		// separator is '\', a path written with '/' keeps its directory part.
		for(int indicators_i = 0; indicators_i < ms_similarity_score_post_dcn_indicators.length; indicators_i++){
			String indicator = ms_similarity_score_post_dcn_indicators[indicators_i];
			indicator_index = filepath_string.indexOf(indicator);
			if (indicator_index > 0) break;
		} 
		
		// A null return means none of the indicators occurs. The callers that build DCN maps store
		// it as the HashMap's single null key, so every such file lands on that key and the last
		// one stored wins.
		if(indicator_index < 0) return null;

		String dcn_string = filepath_string.substring(0, indicator_index);
		
		int other_index = dcn_string.lastIndexOf(File.separator);
		
		dcn_string = dcn_string.substring(other_index + 1); // skip fwd over separator
		return dcn_string;
	}

	
	/**
	 * Returns the batch name and the DCN name from the filepath
	 * @param filepath_string
	 * @return
	 */
	public static String[] pullOutBatchAndDCNName(String filepath_string){
	
		int indicator_index = -1;
		String[] res = new String [2];
		
		for(int indicators_i = 0; indicators_i < ms_similarity_score_post_dcn_indicators.length; indicators_i++){
			String indicator = ms_similarity_score_post_dcn_indicators[indicators_i];
			indicator_index = filepath_string.indexOf(indicator);
			if (indicator_index > 0) break;
		} 
		
		if(indicator_index < 0) return null;

		// first find the dcn
		String dcn_string = filepath_string.substring(0, indicator_index);
		int other_index = dcn_string.lastIndexOf(File.separator);		
		dcn_string = dcn_string.substring(other_index + 1); // skip fwd over separator

		// then find the batch, the directory containing the dcn
		int index = filepath_string.indexOf(dcn_string);
		String batch_string = filepath_string.substring(0, index - 1);
		index = batch_string.lastIndexOf(File.separator);
		batch_string = batch_string.substring(index + 1);

		// return the results
		res[0] = batch_string;
		res[1] = dcn_string;
		return res;
	}


	/**
	 * figureRankingSimilarityOfTestVersusGroundtruthSimilarityScores
	 * 
	 * It computes the similarity (1.0 means identical, 0.0 means no relationship) in the ordering
	 * of item names as a out of 1.0 measure. 
	 * 
	 * @param groundtruth_similarity_scores_dirpath
	 * @param test_similarity_scores_dirpath
	 * @param batch_name
	 * @param dcn_name
	 * @param groundtruth_dcn_indicator
	 * @param test_dcn_indicator
	 * @return
	 */
	public static double figureRankingSimilarityOfTestVersusGroundtruthSimilarityScores(String groundtruth_similarity_scores_dirpath, 
			String test_similarity_scores_dirpath, String batch_name, String dcn_name, String groundtruth_dcn_indicator, 
			String test_dcn_indicator){

		String groundtruth_sims_filepath = groundtruth_similarity_scores_dirpath + 
				File.separator + batch_name + 
				File.separator + dcn_name + groundtruth_dcn_indicator;
		String test_sims_filepath = test_similarity_scores_dirpath + 
				File.separator + batch_name + 
				File.separator + dcn_name + test_dcn_indicator;
	
		Map<String, Float> gt_sim_scores = readSimilaritiesFromXMLFile(groundtruth_sims_filepath);
		Map<String, Float> test_sim_scores = readSimilaritiesFromXMLFile(test_sims_filepath);
		
		if(gt_sim_scores == null) {
			DebugOutput.println("MatchByAlignmentClassification.figureRankingSimilarityOfTestVersusGroundtruthSimilarityScores could not get gt_sim_scores from " + groundtruth_sims_filepath);
			// -1.0 marks an unreadable file. A real ranking score lies between 0.0 and 1.0, so it
			// cannot be confused with this.
			return -1.0;
		}
		if(test_sim_scores == null) {
			DebugOutput.println("MatchByAlignmentClassification.figureRankingSimilarityOfTestVersusGroundtruthSimilarityScores could not get test_sim_scores from " + test_sims_filepath);
			return -1.0;			
		}
		ArrayList<SortablePair<Double, String>> sorted_gt_template_sps = getSortedTemplateNamesFromScoreMap(gt_sim_scores);
		ArrayList<SortablePair<Double, String>> sorted_test_template_sps = getSortedTemplateNamesFromScoreMap(test_sim_scores);
		
		// Only the test list follows the direction flag. The groundtruth list always stays lowest
		// first.
		if(m_test_rankings_are_largest_to_smallest_p) { 
			Collections.reverse(sorted_test_template_sps);
		}

		double ranking_score = SortablePair.figureBilateralTopRankingComparisonScore(sorted_gt_template_sps, sorted_test_template_sps);

		return ranking_score;
		
	}

	
	public static int[] ms_average_ranking_score_hist;
	
	/**
	 * figureAverageRankingSimilarityOfTestVersusGroundtruthSimilarityScores
	 * 
	 * It computes the average similarity (1.0 means identical, 0.0 means no relationship) in the ordering
	 * of item names as a out of 1.0 measure. 
	 * 
	 * @param groundtruth_similarity_scores_dirpath
	 * @param test_similarity_scores_dirpath
	 * @param groundtruth_dcn_indicator
	 * @param test_dcn_indicator
	 * @return
	 */
	public static double figureAverageRankingSimilarityOfTestVersusGroundtruthSimilarityScores(String groundtruth_similarity_scores_dirpath, 
			String test_similarity_scores_dirpath, String groundtruth_dcn_indicator, String test_dcn_indicator){


		HashMap <String, String> dcn_to_filepath_hm = new HashMap <String, String> ();

		double ranking_score_sum = 0.0;
		double count_sum = 0.0;
	
		// these errors occur with the sanity test (!!!)
		int gl_reject_count = 0;
		int mba_reject_count=0;

		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";
		int test_i, gt_i;
		
		StringBuilder image_name = new StringBuilder();
		StringBuilder ranking_scores_stringb = new StringBuilder();

		File gt_dir = new File(groundtruth_similarity_scores_dirpath);
		if(!gt_dir.exists()){
			DebugOutput.println("groundtruth_similarity_scores_dirpath " + groundtruth_similarity_scores_dirpath + " does not exist");
			// The distinct negative codes tell the caller which directory was missing: -2.0 means
			// the groundtruth directory and -2.5 means the test directory. Both are below the -1.0
			// used by the single-file variant.
			return -2.0;
		}
		File test_dir = new File(test_similarity_scores_dirpath);
		if(!test_dir.exists()){
			DebugOutput.println("test_similarity_scores_dirpath " + test_similarity_scores_dirpath + " does not exist");
			return -2.5;
		}

		
		// read in the file listing 
		ArrayList<String> test_filename_list =
				Util.compileListOfFilesInDirectoryRecursively(test_similarity_scores_dirpath, 100000, 100000, include_ext_array, null);
		ArrayList<String> groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(groundtruth_similarity_scores_dirpath, 100000, 1000000, include_ext_array, null);
		
		DebugOutput.println("gt_filename_list size: " + groundtruth_filename_list.size());
		DebugOutput.println("test_filename_list size: " + test_filename_list.size());

		
		// build the hash map of unique baselines (ignoring file path)
		for(test_i = 0; test_i < test_filename_list.size(); test_i++){
			String test_sims_filepath = test_filename_list.get(test_i);
			String dcn_name = pullOutDCNName(test_sims_filepath);
			dcn_to_filepath_hm.put(dcn_name, test_sims_filepath);    							
		}

		double ranking_score;
		
		ms_average_ranking_score_hist = new int[10];
		
		String groundtruth_sims_filepath;
		String test_sims_filepath;
	
		// for every point in the groundtruth, compare the rankings
		for(gt_i = 0; gt_i < groundtruth_filename_list.size(); gt_i++){
			
			groundtruth_sims_filepath = groundtruth_filename_list.get(gt_i);
			String dcn_name = pullOutDCNName(groundtruth_sims_filepath);
			test_sims_filepath  = dcn_to_filepath_hm.get(dcn_name);    							
			if (test_sims_filepath == null) {
				DebugOutput.println("test_xml_filepath " + groundtruth_sims_filepath + " not found ");
				gl_reject_count++;
				continue;
			}
			
			Map<String, Float> gt_sim_scores = readSimilaritiesFromXMLFile(groundtruth_sims_filepath, image_name, false); 
			Map<String, Float> test_sim_scores = readSimilaritiesFromXMLFile(test_sims_filepath);

			ArrayList<SortablePair<Double, String>> sorted_gt_template_sps = getSortedTemplateNamesFromScoreMap(gt_sim_scores);

			// find the cutoff on the groundtruth
			int ii_cutoff = 1000;
			// The groundtruth list is cut at the first entry whose score exceeds
			// ms_alignment_match_ok_score_threshold. For example, scores {1.2, 4.0, 11.5, 20} with
			// threshold 10 give a cutoff of 2. If the first entry already exceeds it, the cutoff
			// is 0, the list becomes empty and the file is rejected. If no entry exceeds it, the
			// cutoff stays at 1000.
			for(int ii = 0; ii < sorted_gt_template_sps.size(); ii++){
				SortablePair<Double, String> best_gt_template_name_sp = sorted_gt_template_sps.get(ii);
				Double the_double = (Double) best_gt_template_name_sp.sortKey;
				double best_gt_template_score =  the_double.doubleValue();
				if (best_gt_template_score > ms_alignment_match_ok_score_threshold) {
					ii_cutoff = ii;
					break;
				}
			}
			sorted_gt_template_sps = Util.firstn(ii_cutoff, sorted_gt_template_sps);

			if(sorted_gt_template_sps.size() == 0){
				mba_reject_count++;
				continue;
			}

			ArrayList<SortablePair<Double, String>> sorted_test_template_sps = getSortedTemplateNamesFromScoreMap(test_sim_scores);

			if(m_test_rankings_are_largest_to_smallest_p) { 
				Collections.reverse(sorted_test_template_sps);
			}
			
			SortablePair.values(sorted_gt_template_sps);
			SortablePair.values(sorted_test_template_sps);

			ranking_score = SortablePair.figureBilateralTopRankingComparisonScore(sorted_gt_template_sps,
					sorted_test_template_sps);
			
			
			String score_string = new String(Util.truncateDoubleString(ranking_score, 5) + "   " + 
					groundtruth_sims_filepath + "\n");
			ranking_scores_stringb.append(score_string);
			
			// separation into #10 bins
			int hist_index  = Fmath.max(0, Fmath.min(9, (int)Fmath.floor(ranking_score * 10.0)));
			ms_average_ranking_score_hist[hist_index]++;
			
			ranking_score_sum += ranking_score;
			count_sum += 1.0;	
		}

		
		String ranking_scores_string = new String(ranking_scores_stringb);
		try {
			Util.writeStringToFile(System.getProperty("RankingScoresFile", "C:/data/Org/ExampleDental/Acme100Batches/ranking-scores.text"), ranking_scores_string);
		} catch (Exception e) { }
		 
		// compute averages
		double ranking_score_average = ranking_score_sum / count_sum;
		
		// If every groundtruth file was rejected or unmatched, count_sum is 0, and the average
		// printed and returned is NaN.
		DebugOutput.println("test dir: " + test_similarity_scores_dirpath);
		DebugOutput.println("gt rejected count: " + mba_reject_count + " bilateral_top_ranking_score_average: " + 
				Util.truncateDoubleString(ranking_score_average, 5) + " gl_reject_count: " + gl_reject_count + " count: " + count_sum);
		ArrayUtils.print1dArray(ms_average_ranking_score_hist);
		// plot the histogram of ranking scores
		Fplot.setPlotLocation(0, 200);
		Fplot.setGraphSize(800, 200);
		Fplot.fplot(ms_average_ranking_score_hist, 0, 9, 0, 3500, true, s.blue);
		return ranking_score_average;
		
	}	
	
	/**
	 * Returns the templates of test_similarities that do not appear in reference_similarities
	 * 
	 * @param reference_similarities
	 * @param test_similarities
	 * @return
	 */
	public static List<String> findTemplatesNotConsideredByReferenceSimilarityResults(Map<String, Float> reference_similarities, Map<String, Float> test_similarities){
		
		List<String> not_considered_templates = new ArrayList<String>();
		for(String test_template : test_similarities.keySet()){
			// Templates are returned in the iteration order of test_similarities. Only keys are
			// compared, not scores.
			if(!reference_similarities.containsKey(test_template)) not_considered_templates.add(test_template);
		}
	
		return not_considered_templates;
	}
	
	/**
	 * Just show the templates 
	 * @param image_path
	 * @param template_list
	 * @return
	 */
	public static int printImageAndTemplateList(String image_path, List<String> template_list){
		 // An empty or null list prints nothing and reports 0.
		 if (template_list == null || template_list.size() == 0) return 0;
		 
		 for(String template : template_list){
			 DebugOutput.println(1, image_path + " " + template);
		 }
		return template_list.size();
	}

	
	/**
	 * Finds the similarity files in which the target template appears within the top_n ranks.
	 * 
	 * @param similarity_scores_dirpath
	 * @param target_similarity_file_string_fragment
	 * @param top_n
	 * @param largest_to_smallest_p
	 * @return
	 */
	public static ArrayList<String> findExemplarsOfBestMatchToModel(String similarity_scores_dirpath, 
			String target_similarity_file_string_fragment, int top_n, boolean largest_to_smallest_p) {
		
		// read in the list of similarity files
		String[] include_xml = new String[1];
		String[] exclude_xml = new String[1];
		include_xml[0] = ".xml";
		exclude_xml[0] = ".zip";
		
		ArrayList<String> sims_xml_filepath_list = 
				Util.compileListOfFilesInDirectoryRecursively(similarity_scores_dirpath, 1000000, 100000, include_xml, exclude_xml);
		return findExemplarsOfBestMatchToModelFPL(sims_xml_filepath_list, target_similarity_file_string_fragment, top_n, largest_to_smallest_p);
	}
		
		

	public static ArrayList<String> findExemplarsOfBestMatchToModelFPL(ArrayList<String> sims_xml_filepath_list, 
			String target_similarity_file_string_fragment, int top_n, boolean largest_to_smallest_p) {
		
		ArrayList<String> ok_xml_filepath_list = new ArrayList<String>();
		int stop_at_n = 10;
		DebugOutput.println("testing " + sims_xml_filepath_list.size() + " files");
		
		Iterator<String>sims_xml_filepath_iterator = sims_xml_filepath_list.iterator();
		while(sims_xml_filepath_iterator.hasNext()){
			String sims_xml_filepath = sims_xml_filepath_iterator.next();
			// get the rank of the target in the similarities list
			int rank = getRankOfTargetStringInSimilaritiesList(sims_xml_filepath, target_similarity_file_string_fragment, largest_to_smallest_p);

			// Ranks 0 through top_n are accepted, both ends included. For example, a top_n of 2
			// accepts 0, 1 and 2. A rank of -1 means the target was not found.
			if (rank < 0 || rank > top_n) continue;

			ok_xml_filepath_list.add(sims_xml_filepath);
			// The check is strictly greater than stop_at_n, so at most 11 paths are returned.
			if(ok_xml_filepath_list.size() > stop_at_n) return ok_xml_filepath_list;
		}

		return ok_xml_filepath_list;
	}
	
	
		/**
		 * This function reads in the similarities list file and tells you in what ordered location 
		 * the target is found 
		 * 
		 * @param similarities_xml_filepath
		 * @param target_similarity_file_string_fragment
		 * @param largest_to_smallest_p
		 * @return
		 */
		public static int getRankOfTargetStringInSimilaritiesList(String similarities_xml_filepath, String target_similarity_file_string_fragment, boolean largest_to_smallest_p) {
		
		ArrayList<SortablePair<Float, String>> spal = new ArrayList<SortablePair<Float, String>>();
		float value_threshold = 10000f;
		
		// read in the xml file of scores
		Map<String, Float> similarity_map = readSimilaritiesFromXMLFile(similarities_xml_filepath);
		
		// load it into the sortable pair list
		Iterator<String> map_iterator = similarity_map.keySet().iterator(); 
		while(map_iterator.hasNext()){
			String filepath_string = map_iterator.next();
			Float similarity_float = similarity_map.get(filepath_string);
			SortablePair<Float, String> sp = new SortablePair<Float, String> (similarity_float, filepath_string);
			spal.add(sp);
		}
		
		// sort it 
		Collections.sort(spal);
		if (largest_to_smallest_p) Collections.reverse(spal);
		
		// find the target in the ordered results, skipping values above the threshold
		for(int i = 0; i < spal.size(); i++){
			SortablePair<Float, String> sp = spal.get(i);
			Float similarity_float = sp.sortKey;
			float similarity_value = similarity_float.floatValue();
			// Entries above value_threshold are passed over, but i still counts them. The rank
			// returned is a position in the full sorted list.
			if(similarity_value > value_threshold) continue;
			
			String filepath_string = sp.value;
			// The target is matched as a substring, and the first sorted entry that contains it
			// wins.
			if(filepath_string.indexOf(target_similarity_file_string_fragment) >= 0) return i;			
		}
			
		return -1;
	}


		/**
		 * Takes a list of filenames of similarities files, loads the source image of each and views it,
		 * waiting for a keypress
		 * @param sims_xml_filepaths
		 * @return
		 */
		
		public static int runThroughSimilaritiesFilenamesShowImages(ArrayList<String> sims_xml_filepaths) {
			
			Iterator<String>sims_xml_filepath_iterator = sims_xml_filepaths.iterator();
			StringBuilder source_image_filepath_sb = new StringBuilder();
			while(sims_xml_filepath_iterator.hasNext()){
				String sims_xml_filepath = sims_xml_filepath_iterator.next();
				readSimilaritiesFromXMLFile(sims_xml_filepath, source_image_filepath_sb, false);
				String source_image_filepath = new String(source_image_filepath_sb);
				// map the source path into the batches directory
				int index = source_image_filepath.indexOf("PreOCR");
				// The source path must contain "PreOCR". Otherwise indexOf gives -1 and substring
				// throws StringIndexOutOfBoundsException. The extra directory is inserted just
				// before that segment.
				source_image_filepath = source_image_filepath.substring(0, index) + "Acme100Batches" + File.separator + source_image_filepath.substring(index);	
				Bitmap bitmap = Util.loadImageReturnBitmap(source_image_filepath); 
				DebugOutput.println(source_image_filepath + "");

				if (bitmap != null) {
					s.clearDisplay();
					bitmap.view();
					int ret = s.pause();
					// A negative value from the pause call ends the walk, and that value is
					// returned to the caller.
					if (ret < 0) return ret;
				} else {
					DebugOutput.println("loading " + source_image_filepath + " returns a null bitmap");
				}
			}
			
			return 0;
		}


		
	public static String ms_suspicious_fdent_types_1[] = {"FDent081.tif", 
		"FDent085.tif", "FDent087.tif", "FDent090.tif", "FDent093.tif", "FDent095.tif", 
		"FDent102.tif", "FDent108.tif", "FDent109.tif",
		"FDent142.tif",	"FDent145.tif", "FDent149.tif", 
		"FDent154.tif", 
		"FDent163.tif",	"FDent165.tif", 
		"FDent170.tif", "FDent171.tif", "FDent173.tif", "FDent174.tif", "FDent175.tif", 
		"FDent176.tif", "FDent177.tif", "FDent178.tif",	
		"FDent183.tif",
		"FDent190.tif",
		};

	public static String ms_suspicious_fdent_types_2[] = {
		"FDent0601.tif",
		"FDent0602.tif",
		"FDent0603.tif",
		"FDent0604.tif",
		"FDent0605.tif",
		"FDent0606.tif",
		"FDent0607.tif",
		"FDent0608.tif",
		"FDent0609.tif",
		"FDent0610.tif",
		"FDent0611.tif",
		"FDent0612.tif",
		"FDent0613.tif",
		"FDent0614.tif",
		"FDent0615.tif"		
	};
	
	public static void countCategoriesOfType(String groundtruth_similarity_scores_dirpath){

		StringBuilder image_filepath_sb = new StringBuilder();
		
		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";

		int no_image_count = 0;
		int type1_count = 0;
		int type2_count = 0;
		int type_other_count = 0;
		int reject_count = 0;
		
		// read in the file listing 
		ArrayList<String> groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(groundtruth_similarity_scores_dirpath, 100000, 1000000, include_ext_array, null);
		
		DebugOutput.println("gt_filename_list size: " + groundtruth_filename_list.size());
		
		// classify the top groundtruth template of every file
		for(int gt_i = 0; gt_i < groundtruth_filename_list.size(); gt_i++){
			
			String groundtruth_xml_filepath = groundtruth_filename_list.get(gt_i);
			String[] batch_and_dcn= pullOutBatchAndDCNName(groundtruth_xml_filepath);
			if (batch_and_dcn == null) continue;
			String batch_name = batch_and_dcn[0];
			String dcn_name = batch_and_dcn[1];
			
			int erroneous_gt_files_removed_count = 0;
			
			Map<String, Float> gt_sim_scores = readSimilaritiesFromXMLFile(groundtruth_xml_filepath, image_filepath_sb, false); 
			ArrayList<SortablePair<Double, String>> sorted_gt_template_names = getSortedTemplateNamesFromScoreMap(gt_sim_scores);

			// examine the first entry
			SortablePair<Double, String> sp = sorted_gt_template_names.get(0);
			double score = sp.sortKey;
			String gt_template_name = sp.value;
			Double gt_top_score = Double.valueOf(score);

			// The exact 1000.0 check runs before the threshold test. With the default threshold of
			// 10.0, those files would otherwise be counted as rejects. The printed total leaves
			// out the no-image count.
			if(gt_top_score == 1000.0){
				// no image noted
				no_image_count++;
				continue;				
			}
			
			// reject it 
			if(gt_top_score >= ms_alignment_match_ok_score_threshold){
				reject_count++;
				continue;				
			}

			// The type 1 list is checked first, so a name matching both lists counts as type 1.
			if (Util.doesStringContainListedString(gt_template_name, ms_suspicious_fdent_types_1)) {
				type1_count++;
				continue;
			} 
			
			if (Util.doesStringContainListedString(gt_template_name, ms_suspicious_fdent_types_2)) { 
				type2_count++;
				continue;
			} 
			
			type_other_count++;

		}
		DebugOutput.println("type 1: " + type1_count + "  type 2: " + type2_count + " type other: " + type_other_count + 
				" no_image: " + no_image_count + " reject: " + reject_count + 
				"  total: " +  (type1_count + type2_count + type_other_count + reject_count));

	}

	
	/**
	 * Copies the similarity scores files into the destination directory, reducing the
	 * template names to the part from "FDent" up to ".tif"
	 *  
	 * @param source_similarity_scores_dirpath
	 * @param dest_similarity_scores_dirpath
	 * @return number of copied scores files
	 */
	public static int copySimilarityScoresFiles(String source_similarity_scores_dirpath, String dest_similarity_scores_dirpath){

		StringBuilder image_filepath_sb = new StringBuilder();
		
		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";

		int no_image_count = 0;
		int type1_count = 0;
		int type2_count = 0;
		int type_other_count = 0;
		int reject_count = 0;
		
		int count = 0;
		// read in the file listing 
		ArrayList<String> source_gt_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(source_similarity_scores_dirpath, 100000, 1000000, include_ext_array, null);
		
		DebugOutput.println("source_filename_list size: " + source_gt_filename_list.size());
		
		for(int gt_i = 0; gt_i < source_gt_filename_list.size(); gt_i++){
			
			String source_xml_filepath = source_gt_filename_list.get(gt_i);
			String[] batch_and_dcn= pullOutBatchAndDCNName(source_xml_filepath);
			if (batch_and_dcn == null) continue;
			String batch_name = batch_and_dcn[0];
			String dcn_name = batch_and_dcn[1];
			
			Map<String, Float> source_gt_sim_scores = readSimilaritiesFromXMLFile(source_xml_filepath, image_filepath_sb, false); 
			ArrayList<SortablePair<Double, String>> sorted_source_gt_template_names = getSortedTemplateNamesFromScoreMap(source_gt_sim_scores);

			// copy all of these over and reformat the filenames for ease in review
			ArrayList<String> dest_model_filename_al = new ArrayList<String> ();
			ArrayList<Float> score_al = new ArrayList<Float> ();
			
			for(Iterator<SortablePair<Double, String>> source_gt_template_names_iterator = sorted_source_gt_template_names.iterator();
					source_gt_template_names_iterator.hasNext();){
				SortablePair<Double, String> sp = source_gt_template_names_iterator.next();
				double score = sp.sortKey;
				String source_gt_template_name = sp.value;

				// keep the name from "FDent" up to ".tif"
				int index = source_gt_template_name.indexOf("FDent");
				// Each template name must contain "FDent" and, after it, ".tif". Otherwise indexOf
				// returns -1 and substring throws StringIndexOutOfBoundsException. For example,
				// "/refs/FDent081.tif" becomes "FDent081".
				String source_gt_template_name_dest_format = source_gt_template_name.substring(index);
				index = source_gt_template_name_dest_format.indexOf(".tif");
				source_gt_template_name_dest_format = source_gt_template_name_dest_format.substring(0, index);
				
				float scoref = (float)score;
				
				dest_model_filename_al.add(source_gt_template_name_dest_format);
				// Entries are appended in the ascending score order of the sorted list, so the
				// output file lists the best-to-worst ordering as sorted here.
				score_al.add(Float.valueOf(scoref));
			}
			
			new String(image_filepath_sb);
			
			// make the batch directory if need be
			String dest_batch_dirpath = dest_similarity_scores_dirpath + File.separator + batch_name;
			Util.createDirPathIfItDoesntExist(dest_batch_dirpath);

			// now write out the file
			String dest_xml_filepath = dest_similarity_scores_dirpath + File.separator + batch_name + File.separator + dcn_name + "-scores.xml";
			String test_filepath = batch_name + File.separator + dcn_name;
			writeSimilaritiesToXMLFile(dest_xml_filepath, test_filepath, dest_model_filename_al, score_al);
			count++;
		}


		return count;
	}

	

	// ====== Figure which categories are mixed up, using MRJDGs =============================================================


	/**
	 * For groundtruth files whose top template is a suspicious type, determines the class type
	 * (automatically, or manually when undecided) and writes a new scores file without the
	 * templates of the other suspicious type.
	 *  
	 * @param orig_groundtruth_similarity_scores_filepath
	 * @param new_groundtruth_similarity_scores_filepath
	 * @param mrjdgs_filepath
	 * @param suspicious_type_1_strings
	 * @param suspicious_type_2_strings
	 * @param gl
	 * @param class1_indicator_gnms
	 * @param class2_indicator_gnms
	 */
	public static void correctSuspiciousSimScoresFiles(String orig_groundtruth_similarity_scores_filepath, 
			String new_groundtruth_similarity_scores_filepath, String mrjdgs_filepath, 
			String[] suspicious_type_1_strings, String[] suspicious_type_2_strings,
			GraphLattice gl, 
			ArrayList<GraphNodeMapping> class1_indicator_gnms, 
			ArrayList<GraphNodeMapping> class2_indicator_gnms){
		

		StringBuilder image_filepath_sb = new StringBuilder();
		
		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";

		// read in the file listing 
		ArrayList<String> orig_groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(orig_groundtruth_similarity_scores_filepath, 100000, 1000000, include_ext_array, null);
		
		DebugOutput.println("gt_filename_list size: " + orig_groundtruth_filename_list.size());
		
		for(int gt_i = 0; gt_i < orig_groundtruth_filename_list.size(); gt_i++){
			
			String orig_groundtruth_xml_filepath = orig_groundtruth_filename_list.get(gt_i);
			
			String[] batch_and_dcn= pullOutBatchAndDCNName(orig_groundtruth_xml_filepath);
			if (batch_and_dcn == null) continue;
			String batch_name = batch_and_dcn[0];
			String dcn_name = batch_and_dcn[1];
			
			int erroneous_gt_files_removed_count = 0;
			
			String new_sim_scores_filepath = new_groundtruth_similarity_scores_filepath + File.separator + batch_name + 
					File.separator + dcn_name + ".001.scores.xml"; 
			
			Map<String, Float> orig_gt_sim_scores = readSimilaritiesFromXMLFile(orig_groundtruth_xml_filepath, image_filepath_sb, false); 
			String image_filepath = new String(image_filepath_sb);
			int index = image_filepath.indexOf("PreOCR");
			image_filepath = image_filepath.substring(0, index) + "Acme100Batches" + File.separator + image_filepath.substring(index);	
			
			ArrayList<SortablePair<Double, String>> sorted_orig_gt_template_names = getSortedTemplateNamesFromScoreMap(orig_gt_sim_scores);
			
			// examine the first entry
			SortablePair<Double, String> orig_sp;
			orig_sp = sorted_orig_gt_template_names.get(0);
			String gt_template_name = orig_sp.value;
			Double gt_top_score = orig_sp.sortKey;
			
			// reject it
			if(gt_top_score >=  100.0){
				// Files whose top score is 100.0 or more are left out entirely, and nothing is
				// written for them.
				continue;				
			}


			ArrayList<String> new_gt_template_names = new ArrayList<String> (); 
			ArrayList<Float> new_scores = new ArrayList<Float> (); 

			// determine suspicious type
			int suspicious_class_type;
			// Only files whose top template is in one of the suspicious lists are classified. All
			// others get type 3 and keep every template.
			if (Util.doesStringContainListedString(gt_template_name, ms_suspicious_fdent_types_1)
					|| Util.doesStringContainListedString(gt_template_name, ms_suspicious_fdent_types_2)){ 
				Bitmap bitmap = Util.loadImageReturnBitmap(image_filepath);
				String mrjdg_filepath = mrjdgs_filepath + File.separator + batch_name + 
						File.separator + dcn_name + ".001.xml"; 

				ModelRectilinearJunctionDataGraph mrjdg = ModelRectilinearJunctionDataGraph.readMRJDGFromXMLFile(mrjdg_filepath);
				if (mrjdg == null) continue;

				suspicious_class_type = determineSuspiciousClassTypeAutomatic(bitmap, mrjdg, gl, class1_indicator_gnms, class2_indicator_gnms);
	
				// Type 3 from the automatic check means both or neither class matched, so the user
				// decides from the displayed image and overlay.
				if (suspicious_class_type == 3) {
					// undecided automatically, ask the user
		
					if (bitmap == null) continue;
					s.clearDisplay();
					bitmap.view();
					mrjdg.view(0, s.red);
		
					suspicious_class_type = determineSuspiciousClassTypeManual(bitmap, mrjdg);
				}
			} else {
				// a type of non-suspicious
				suspicious_class_type = 3;
			}

			for(Iterator<SortablePair<Double, String>> orig_gt_template_names_iterator = sorted_orig_gt_template_names.iterator();
					orig_gt_template_names_iterator.hasNext();){
				orig_sp = orig_gt_template_names_iterator.next();
				
				gt_template_name = orig_sp.value;
				float float_value = (float)orig_sp.sortKey.doubleValue();
				
				// Type 1 drops every type 2 template and type 2 drops every type 1 template. Types
				// 0 and 3 keep all templates.
				if (suspicious_class_type == 1 && Util.doesStringContainListedString(gt_template_name, ms_suspicious_fdent_types_2)){
					erroneous_gt_files_removed_count++;
					continue;
				}

				if (suspicious_class_type == 2 && Util.doesStringContainListedString(gt_template_name, ms_suspicious_fdent_types_1)){
					erroneous_gt_files_removed_count++;
					continue;
				}

				new_gt_template_names.add(gt_template_name);
				new_scores.add(Float.valueOf(float_value));
			}
			String batch_dirpath = new_groundtruth_similarity_scores_filepath + File.separator + batch_name; 
			Util.createDirPathIfItDoesntExist(batch_dirpath, true);

			DebugOutput.println("writing " + new_sim_scores_filepath + " erroneous gt removed: " + erroneous_gt_files_removed_count);
			// A file is written only if at least one template was removed. Unchanged groundtruth
			// files do not appear in the new directory.
			if(erroneous_gt_files_removed_count > 0){
				writeSimilaritiesToXMLFile(new_sim_scores_filepath, image_filepath, new_gt_template_names, new_scores);
			}
		}
	}


	/**
	 * This function queries the user for the class type (0 to 3) respecting the displayed image and 
	 * the displayed MRJDG (overlaid on said image)
	 * 
	 * @param bitmap
	 * @param mrjdg
	 * @return
	 */
	public static int determineSuspiciousClassTypeManual(Bitmap bitmap, ModelRectilinearJunctionDataGraph mrjdg) {
		//  so what is the value...
		Integer val = Util.readSystemInInt();
		if (val == null){
			// try again
			return determineSuspiciousClassTypeManual(bitmap, mrjdg);
		}
		int the_val = val.intValue();

		// Only 0 to 3 is returned. A non-integer or out-of-range entry prompts again through
		// another recursive call.
		if (the_val < 0 || the_val > 3){
			DebugOutput.println("enter 1, 2, or 3");
			return determineSuspiciousClassTypeManual(bitmap, mrjdg);
		}

		return the_val;
	}

	
	
	/**
	 * Matches the MRJDG against the graph lattice and checks whether it maps acceptably to any of 
	 * the class 1 or class 2 indicator mappings. Returns 1 or 2 when only that class matches, 
	 * otherwise 3.
	 * 
	 * @param bitmap
	 * @param mrjdg
	 * @param gl
	 * @param class1_indicator_gnms
	 * @param class2_indicator_gnms
	 * @return
	 */
	public static int determineSuspiciousClassTypeAutomatic(Bitmap bitmap, ModelRectilinearJunctionDataGraph mrjdg, 
			GraphLattice gl,
			ArrayList<GraphNodeMapping> class1_indicator_gnms, 
			ArrayList<GraphNodeMapping> class2_indicator_gnms) {

		boolean maps_to_indicator1_gln = false;
		boolean maps_to_indicator2_gln = false;
		
		// The lattice's mappings are cleared before the sweep, so the mapping sets read below come
		// from this MRJDG's match.
		gl.clearAllMappings();
		gl.matchMRJDGWithGLNodesSweepUpward(mrjdg);
		
		int ret_val;

		for(Iterator<GraphNodeMapping> gnm_iterator = class1_indicator_gnms.iterator(); gnm_iterator.hasNext();){
			
			GraphNodeMapping indicator_gnm = gnm_iterator.next();
			// Each indicator mapping is wrapped in a set of its own, because
			// doesThereExistAnAcceptableMapping compares two mapping sets.
			GraphNodeMappingSet indicator_gnms = new GraphNodeMappingSet(indicator_gnm.getGLN(), indicator_gnm.getDataGraph());
			indicator_gnms.addMapping(indicator_gnm);
			
			GraphLatticeNode gln = indicator_gnms.getGLN();
			GraphNodeMappingSet this_mrjdg_gnms = gln.getMappingSetForDataGraph(mrjdg);
			if(this_mrjdg_gnms == null) continue;
				
			if(GraphNodeMapping.doesThereExistAnAcceptableMapping(indicator_gnms, this_mrjdg_gnms, 0.04)){
				maps_to_indicator1_gln = true;
				break;
			}				
		}
		
		for(Iterator<GraphNodeMapping> gnm_iterator = class2_indicator_gnms.iterator(); gnm_iterator.hasNext();){
			
			GraphNodeMapping indicator_gnm = gnm_iterator.next();
			GraphNodeMappingSet indicator_gnms = new GraphNodeMappingSet(indicator_gnm.getGLN(), indicator_gnm.getDataGraph());
			indicator_gnms.addMapping(indicator_gnm);
			
			GraphLatticeNode gln = indicator_gnms.getGLN();
			GraphNodeMappingSet this_mrjdg_gnms = gln.getMappingSetForDataGraph(mrjdg);
			if(this_mrjdg_gnms == null) continue;
				
			if(GraphNodeMapping.doesThereExistAnAcceptableMapping(indicator_gnms, this_mrjdg_gnms, 0.04)){
				maps_to_indicator2_gln = true;
				break;
			}				
		}

		// The result is decisive only when exactly one class matches. Both matching or neither
		// matching gives 3.
		if(maps_to_indicator1_gln && !maps_to_indicator2_gln) {
			ret_val = 1;
		} else if(maps_to_indicator2_gln && !maps_to_indicator1_gln) {
			ret_val = 2;
		} else {
			ret_val = 3;
		}

		DebugOutput.println("M1: " + maps_to_indicator1_gln + " M2: " + maps_to_indicator2_gln + "  ret_val: " + ret_val);
		return ret_val;
	}

	


	/**
	 * For groundtruth files whose corrected top template and test top template are of opposite
	 * suspicious types, asks the user for the class type and writes a new scores file without 
	 * the templates of the other suspicious type.
	 * 
	 * @param orig_groundtruth_similarity_scores_dirpath
	 * @param corrected_groundtruth_similarity_scores_dirpath
	 * @param test_similarity_scores_dirpath
	 * @param corrected2_groundtruth_similarity_scores_dirpath
	 * @param mrjdgs_filepath
	 * @param suspicious_type_1_strings
	 * @param suspicious_type_2_strings
	 */
	public static void correctSuspiciousSimScoresFiles2(String orig_groundtruth_similarity_scores_dirpath, 
			String corrected_groundtruth_similarity_scores_dirpath,
			String test_similarity_scores_dirpath, 
			String corrected2_groundtruth_similarity_scores_dirpath,
			String mrjdgs_filepath,
			String[] suspicious_type_1_strings, 
			String[] suspicious_type_2_strings){
	
		StringBuilder image_filepath_sb = new StringBuilder();
		
		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";

		// read in the file listing 
		ArrayList<String> orig_groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(orig_groundtruth_similarity_scores_dirpath, 100000, 1000000, include_ext_array, null);
		
		DebugOutput.println("gt_filename_list size: " + orig_groundtruth_filename_list.size()); 
		
		for(int gt_i = 0; gt_i < orig_groundtruth_filename_list.size(); gt_i++){
			
			String orig_groundtruth_xml_filepath = orig_groundtruth_filename_list.get(gt_i);
			
			String[] batch_and_dcn= pullOutBatchAndDCNName(orig_groundtruth_xml_filepath);
			if (batch_and_dcn == null) continue;
			String batch_name = batch_and_dcn[0];
			String dcn_name = batch_and_dcn[1];
			
			int erroneous_gt_files_removed_count = 0;
			
			String corrected_groundtruth_xml_filepath = corrected_groundtruth_similarity_scores_dirpath + File.separator + batch_name + 
					File.separator + dcn_name + ".001.scores.xml"; 
			
			String test_xml_filepath = 
					test_similarity_scores_dirpath + File.separator + batch_name + 
					File.separator + dcn_name + ".001-topNScores.xml"; 
			
			String corrected2_groundtruth_xml_filepath = corrected2_groundtruth_similarity_scores_dirpath + File.separator + batch_name + 
					File.separator + dcn_name + ".001.scores.xml"; 
			
			Map<String, Float> test_sim_scores = readSimilaritiesFromXMLFile(test_xml_filepath, image_filepath_sb, false);
			Map<String, Float> corrected_gt_sim_scores = readSimilaritiesFromXMLFile(corrected_groundtruth_xml_filepath, image_filepath_sb, false); 
			// The first pass writes only changed files, so a missing one means the original
			// groundtruth stands.
			if(corrected_gt_sim_scores == null)
				corrected_gt_sim_scores = readSimilaritiesFromXMLFile(orig_groundtruth_xml_filepath, image_filepath_sb, false);
	
			if(test_sim_scores == null) {
				DebugOutput.println("test reject " + test_xml_filepath);
				continue;
			}
			if(corrected_gt_sim_scores == null) {
				DebugOutput.println("corrected groundtruth reject " + corrected_groundtruth_xml_filepath);
				continue;
			}
			
			// The reads share the builder, so the filename element of the groundtruth file read
			// last replaces the one from the test file. A corrected file written by the first pass
			// already holds the mapped path, so only an unmapped one is mapped here.
			String image_filepath = new String(image_filepath_sb);
			if(image_filepath.indexOf("Acme100Batches") < 0) {
				int index = image_filepath.indexOf("PreOCR");
				image_filepath = image_filepath.substring(0, index) + "Acme100Batches" + File.separator + image_filepath.substring(index);	
			}
			
			ArrayList<SortablePair<Double, String>> sorted_test_template_names = getSortedTemplateNamesFromScoreMap(test_sim_scores);
			// The test list is reversed here whatever the direction flag says, so index 0 is
			// always the largest test score.
			Collections.reverse(sorted_test_template_names);

			SortablePair<Double, String> test_sp = sorted_test_template_names.get(0);
			String test_template_name = test_sp.value;
			
			ArrayList<SortablePair<Double, String>> sorted_corrected_gt_template_names = getSortedTemplateNamesFromScoreMap(corrected_gt_sim_scores);
			
			// examine the first entry
			SortablePair<Double, String> corrected_sp;
			corrected_sp = sorted_corrected_gt_template_names.get(0);
			String corrected_gt_template_name = corrected_sp.value;
			
			// the groundtruth top template and the test top template are of opposite suspicious types
			ArrayList<String> corrected2_gt_template_names = new ArrayList<String> (); 
			ArrayList<Float> corrected2_scores = new ArrayList<Float> (); 
			// Only files where the corrected groundtruth's top template and the test's top
			// template fall in opposite suspicious lists go to the user.
			if((Util.doesStringContainListedString(corrected_gt_template_name, ms_suspicious_fdent_types_1) 
						&& Util.doesStringContainListedString(test_template_name, ms_suspicious_fdent_types_2)) ||
					(Util.doesStringContainListedString(corrected_gt_template_name, ms_suspicious_fdent_types_2) 
									&& Util.doesStringContainListedString(test_template_name, ms_suspicious_fdent_types_1))){
			
			
				File image_file = new File(image_filepath); 
				DebugOutput.println("file " + image_file + " exists: " + image_file.exists());
				Bitmap bitmap = Util.loadImageReturnBitmap(image_filepath);
				if (bitmap == null) continue;
				s.clearDisplay();
				bitmap.view();		
				

				// show the MRJDG over the image
				String mrjdg_filepath = mrjdgs_filepath + File.separator + batch_name + 
						File.separator + dcn_name + ".001.xml"; 
				
				ModelRectilinearJunctionDataGraph mrjdg = ModelRectilinearJunctionDataGraph.readMRJDGFromXMLFile(mrjdg_filepath);
				if (mrjdg == null) continue;
				
				mrjdg.view(0, s.red);
				
				int suspicious_class_type = determineSuspiciousClassTypeManual(bitmap, mrjdg);
				
				
				// The filtering starts from the original groundtruth scores, not the corrected
				// ones, and its result goes to the corrected2 directory.
				Map<String, Float> orig_gt_sim_scores = readSimilaritiesFromXMLFile(orig_groundtruth_xml_filepath, image_filepath_sb, false); 
				ArrayList<SortablePair<Double, String>> sorted_orig_gt_template_names = getSortedTemplateNamesFromScoreMap(orig_gt_sim_scores);
				SortablePair<Double, String> orig_sp;
				for(Iterator<SortablePair<Double, String>> orig_gt_template_names_iterator = sorted_orig_gt_template_names.iterator();
						orig_gt_template_names_iterator.hasNext();){
					orig_sp = orig_gt_template_names_iterator.next();
					
					String orig_gt_template_name = orig_sp.value;
					float float_value = (float)orig_sp.sortKey.doubleValue();
					
					if (suspicious_class_type == 1 && Util.doesStringContainListedString(orig_gt_template_name, ms_suspicious_fdent_types_2)){
						erroneous_gt_files_removed_count++;
						continue;
					}
	
					if (suspicious_class_type == 2 && Util.doesStringContainListedString(orig_gt_template_name, ms_suspicious_fdent_types_1)){
						erroneous_gt_files_removed_count++;
						continue;
					}
	
					corrected2_gt_template_names.add(orig_gt_template_name);
					corrected2_scores.add(Float.valueOf(float_value));
				}
				String batch_dirpath = corrected2_groundtruth_similarity_scores_dirpath + File.separator + batch_name; 
				Util.createDirPathIfItDoesntExist(batch_dirpath, true);
	
				DebugOutput.println("writing " + corrected2_groundtruth_xml_filepath + " erroneous gt removed: " + erroneous_gt_files_removed_count);
				// As in the first correction pass, a file is written only if at least one template
				// was removed.
				if(erroneous_gt_files_removed_count > 0){
					writeSimilaritiesToXMLFile(corrected2_groundtruth_xml_filepath, image_filepath, corrected2_gt_template_names, corrected2_scores);
				}
			}
		}		
	}	


	/**
	 * Shows the images where the ranking scores of two test outputs against the groundtruth
	 * differ by more than 0.2
	 * 
	 * @param groundtruth_similarity_scores_dirpath
	 * @param test1_similarity_scores_dirpath
	 * @param test2_similarity_scores_dirpath
	 */
	public static void showDifferencesInTestOutputs(String groundtruth_similarity_scores_dirpath,
			String test1_similarity_scores_dirpath, String test2_similarity_scores_dirpath) {
		
		StringBuilder image_filepath_sb = new StringBuilder();
		
		String include_ext_array[] = new String[1];
		include_ext_array[0] = ".xml";

		// read in the file listing
		ArrayList<String> groundtruth_filename_list = 
			Util.compileListOfFilesInDirectoryRecursively(groundtruth_similarity_scores_dirpath, 100000, 1000000, include_ext_array, null);
		
		DebugOutput.println("gt_filename_list size: " + groundtruth_filename_list.size());
		
		for(int gt_i = 0; gt_i < groundtruth_filename_list.size(); gt_i++){
			
			String groundtruth_xml_filepath = groundtruth_filename_list.get(gt_i);
			
			String[] batch_and_dcn = pullOutBatchAndDCNName(groundtruth_xml_filepath);
			if (batch_and_dcn == null) continue;
			String batch_name = batch_and_dcn[0];
			String dcn_name = batch_and_dcn[1];
			
			Bitmap bitmap = null;
			
			String test1_xml_filepath = 
					test1_similarity_scores_dirpath + File.separator + batch_name + 
					File.separator + dcn_name + ".001-topNScores.xml"; 
			
			String test2_xml_filepath = 
					test2_similarity_scores_dirpath + File.separator + batch_name + 
					File.separator + dcn_name + ".001-topNScores.xml"; 
			
			Map<String, Float> test1_sim_scores = readSimilaritiesFromXMLFile(test1_xml_filepath, image_filepath_sb, false); 
			Map<String, Float> test2_sim_scores = readSimilaritiesFromXMLFile(test2_xml_filepath, image_filepath_sb, false);
			// All three reads share the builder. The image path kept is the one from the last read
			// that parsed successfully.
			Map<String, Float> gt_sim_scores = readSimilaritiesFromXMLFile(groundtruth_xml_filepath, image_filepath_sb, false);
	
			
			// handle fail results here
			if(test1_sim_scores == null) {
				DebugOutput.println("test1 reject " + test1_xml_filepath);
				continue;
			}
			if(test2_sim_scores == null) {
				DebugOutput.println("test2 reject " + test2_xml_filepath);
				continue;
			}
			
			String image_filepath = new String(image_filepath_sb);
			// The extra directory is inserted only when it is not already in the path, so paths
			// already mapped are not changed twice.
			if(image_filepath.indexOf("Acme100Batches") < 0) {
				int index = image_filepath.indexOf("PreOCR");
				image_filepath = image_filepath.substring(0, index) + "Acme100Batches" + File.separator + image_filepath.substring(index);	
			}
			
			ArrayList<SortablePair<Double, String>> sorted_test1_template_sps = getSortedTemplateNamesFromScoreMap(test1_sim_scores);
			Collections.reverse(sorted_test1_template_sps);
			ArrayList<SortablePair<Double, String>> sorted_test2_template_sps = getSortedTemplateNamesFromScoreMap(test2_sim_scores);
			Collections.reverse(sorted_test2_template_sps);
			ArrayList<SortablePair<Double, String>> sorted_gt_template_sps = getSortedTemplateNamesFromScoreMap(gt_sim_scores);
			
			double ranking_score1 = SortablePair.figureBilateralTopRankingComparisonScore(sorted_gt_template_sps, sorted_test1_template_sps);
			double ranking_score2 = SortablePair.figureBilateralTopRankingComparisonScore(sorted_gt_template_sps, sorted_test2_template_sps);
			List<String> gt_names = SortablePair.getFirstEquivalentSet(sorted_gt_template_sps);
			List<String> names1 = SortablePair.getFirstEquivalentSet(sorted_test1_template_sps);
			List<String> names2 = SortablePair.getFirstEquivalentSet(sorted_test2_template_sps);
			
			// display any differences significant
			if(ranking_score1 - ranking_score2 > 0.2) {
				DebugOutput.print("! " + image_filepath + "\n");				
				Util.printStringArray(gt_names, false, true);
				Util.printStringArray(names1, false, false);
				DebugOutput.print(" score1: " + Util.truncateDoubleString(ranking_score1, 4) + "\n");
				Util.printStringArray(names2, false, false);
				DebugOutput.print(" score2: " + Util.truncateDoubleString(ranking_score2, 4) + "\n");	
				
				bitmap = Util.loadImageReturnBitmap(image_filepath);
			};
	
			if(ranking_score2 - ranking_score1 > 0.2) {
				DebugOutput.print("! " + image_filepath + "\n");				
				Util.printStringArray(gt_names, false, true);
				Util.printStringArray(names1, false, false);
				DebugOutput.print(" score1: " + Util.truncateDoubleString(ranking_score1, 4) + "\n");
				Util.printStringArray(names2, false, false);
				DebugOutput.print(" score2: " + Util.truncateDoubleString(ranking_score2, 4) + "\n");	

				bitmap = Util.loadImageReturnBitmap(image_filepath);
			};
			
			// display and pause on any significant difference
			if(bitmap != null) {
				s.clearDisplay();
				bitmap.view();		
		
				s.pause();			
			}
			
		} 
		
		
	}	
	
}
