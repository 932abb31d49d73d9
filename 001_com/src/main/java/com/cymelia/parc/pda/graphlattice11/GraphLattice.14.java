package com.cymelia.parc.pda.graphlattice11;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Holds lattice nodes by level and clusterings of ModelRectilinearJunctionDataGraph. Writes them
 * as lattice XML or as a DCCM project XML.
 */
public class GraphLattice extends RufConcreteObject {

	/**
	 * Written out as the use_only_accepted_p attribute of the lattice XML.
	 */
	public boolean m_use_only_accepted_nodes_for_match_count_vectors = false;

	public int m_total_levels_so_far;
	/**
	 * List position is the cluster index used by buildMRJDGFilenameToClusterIndexHashMap and as
	 * the DCCM uid.
	 */
	public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_list;
	public ArrayList<ModelRectilinearJunctionDataGraph> m_unknown_cluster_membership_mrjdgs;
	/**
	 * Its key set supplies the candidate names in findBestMatchingGroundtruthCluster.
	 */
	public HashMap<String, ArrayList<ModelRectilinearJunctionDataGraph>> m_cluster_name_cluster_hm;
	public HashMap<ModelRectilinearJunctionDataGraph, String> m_mrjdg_cluster_name_hm;
	public static final String[] ms_simiarlity_distance_type_names;

	/**
	 * Majority vote. Each member votes for the groundtruth cluster its image filename maps to.
	 * Members with no mapping are logged and skipped. Returns "(no match)" when no votes were
	 * cast.
	 */
	public String findBestMatchingGroundtruthCluster(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster,
			GraphLattice groundtruth_cluster_gl, HashMap<String, String> mrjdg_filename_to_gt_cluster_name_hm) {

		// get the list of groundtruth cluster names from groundtruth_gl, and map names to indices
		ArrayList<String> name_array = new ArrayList<>();
		HashMap<String, Integer> name_to_index_hm = new HashMap<>();
		Iterator<String> cluster_name_iterator = groundtruth_cluster_gl.m_cluster_name_cluster_hm.keySet().iterator();
		int index = 0;
		while (cluster_name_iterator.hasNext()) {
			String cluster_name = cluster_name_iterator.next();
			name_array.add(cluster_name);
			name_to_index_hm.put(cluster_name, index);
			index++;
		}
		int[] vote_counter = new int[index]; // index is now the length of the groundtruth cluster list
		int max_votes = 0;
		int max_votes_index = -1; // unassigned

		// iterate across each mrjdg in mrjdg_cluster, get the string name of its cluster, and increment the correct
		// vote_counter
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_cluster.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			String mrjdg_filename = mrjdg.getImageFilename();
			String cluster_name = mrjdg_filename_to_gt_cluster_name_hm.get(mrjdg_filename);
			if (cluster_name == null) {
				DebugOutput
						.println(
								new StringBuilder(
										"findBestMatchingGroundtruthCluster sees a null cluster_name for mrjdg ")
												.append(mrjdg.toString()).append(" filename: ").append(mrjdg_filename)
												.toString());
				continue;
			}
			// Every name in the filename map must be a key of the groundtruth lattice's cluster
			// map. Otherwise get returns null and unboxing it throws NullPointerException.
			Integer integer = name_to_index_hm.get(cluster_name);
			// This reuses index, so after the loop it no longer holds the name count. The search
			// below uses vote_counter.length instead.
			index = integer;
			vote_counter[index]++;
		}

		// find and return the name of the cluster with the most votes, else return "(no match)"
		for (index = 0; index < vote_counter.length; index++) {
			// Strict > keeps the earlier index on a tie. The order comes from HashMap key
			// iteration, which follows no sort, so a tie has no defined winner. A name with zero
			// votes can never win.
			if (vote_counter[index] > max_votes) {
				max_votes = vote_counter[index];
				max_votes_index = index;
			}
		} // end for each vote_counter
		// Index -1 remains when no member voted. That happens for an empty cluster, when every
		// filename is unmapped, or when there are no groundtruth clusters.
		if (max_votes_index >= 0) {
			String max_votes_cluster_name = name_array.get(max_votes_index);
			return max_votes_cluster_name;
		} else {
			DebugOutput.println(new StringBuilder("no matching groundtruth cluster for mrjdg_cluster of length ")
					.append(mrjdg_cluster.size()).toString());
			if (mrjdg_cluster.size() > 0) {
				Util.printRawList(mrjdg_cluster);
			}
			return "(no match)";
		}
	}

	/**
	 * Maps each image filename to the position of its cluster in m_mrjdg_cluster_list. A filename
	 * present in several clusters keeps the last cluster's index.
	 */
	public HashMap<String, Integer> buildMRJDGFilenameToClusterIndexHashMap() {
		HashMap<String, Integer> mrjdg_filename_cluster_index_hm = new HashMap<String, Integer>();

		int cluster_index = 0;
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();

			Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = cluster.iterator();
			while (mrjdg_iterator.hasNext()) {
				ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
				String mrjdg_filename = mrjdg.getImageFilename();
				mrjdg_filename_cluster_index_hm.put(mrjdg_filename, cluster_index);

			}
			cluster_index++;
		}
		return mrjdg_filename_cluster_index_hm;
	}

	/**
	 * Keeps only members whose groundtruth name equals target_class_name. Filenames without a
	 * groundtruth entry give null and are dropped. target_class_name must be non-null.
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> pullOutMRJDGsOfGroundtruthType(
			ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, String target_class_name,
			GraphLattice groundtruth_gl) {
		ArrayList<ModelRectilinearJunctionDataGraph> ok_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		HashMap<String, String> mrjdg_filename_to_gt_cluster_name_hm = buildMRJDGFilenameToGTClusterNameHashMap(
				groundtruth_gl.m_mrjdg_cluster_name_hm);

		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			String groundtruth_name = mrjdg_filename_to_gt_cluster_name_hm.get(mrjdg.getImageFilename());
			if (target_class_name.equals(groundtruth_name)) {
				ok_mrjdg_list.add(mrjdg);
			}
		}
		return ok_mrjdg_list;
	}

	/**
	 * The start and stop member indices are inclusive, so the defaults write 30 members per
	 * cluster.
	 */
	public int m_write_clusters_starting_member_n = 0; // numbered from zero
	public int m_write_clusters_stopping_member_n = 29; // numbered from zero, only used for DCCM XML file writing

	public String m_image_file_root_dirpath;
	public String m_dccm_root_dirpath;

	public static int each_display_size;
	public static int height_blank_between_levels;
	public static int graph_lattice_display_width;
	public static int graph_lattice_display_height;
	public static int bitmap_display_wideth;
	public static int bitmap_display_height;
	public static int horizontal_interval_amount;

	static {
		// entry 0 is left unset
		String[] ss = new String[4];
		ss[1] = "CMD";
		ss[2] = "COSINE";
		ss[3] = "DICE";
		// Index 0 stays null, so name lookups must use indices 1..3.
		ms_simiarlity_distance_type_names = ss;
		each_display_size = 2304;
		height_blank_between_levels = 50;
		// All display dimensions share the single each_display_size value.
		graph_lattice_display_width = each_display_size;
		graph_lattice_display_height = each_display_size;
		bitmap_display_wideth = each_display_size;
		bitmap_display_height = each_display_size;
		horizontal_interval_amount = 20;
	}

	public void setClusterMemberRangeToWriteAsXML(int starting_member_n, int stopping_member_n) {
		m_write_clusters_starting_member_n = starting_member_n;
		m_write_clusters_stopping_member_n = stopping_member_n;
	}

	// writes m_mrjdg_cluster_list as a project XML file of clusters for use with the DCCM program
	// assumes each mrjdg filename is a full file path
	public void writeClustersAsDCCMProjectXMLFile(String xml_filepath, String image_file_root_dirpath,
			String dccm_root_dirpath) {
		// Both separators become File.separator so the stored root matches paths built on this
		// platform. The DCCM root is stored as given.
		image_file_root_dirpath = image_file_root_dirpath.replace("/", File.separator);
		image_file_root_dirpath = image_file_root_dirpath.replace("\\", File.separator);

		m_image_file_root_dirpath = image_file_root_dirpath.replace("/", File.separator);
		m_image_file_root_dirpath = m_image_file_root_dirpath.replace("\\", File.separator);
		m_dccm_root_dirpath = dccm_root_dirpath;
		// Any failure is only printed to stderr. The caller gets no signal, and the file may be
		// partly written.
		try {
			FileWriter fstream = new FileWriter(xml_filepath);
			BufferedWriter bw = new BufferedWriter(fstream);
			writeClustersAsDCCMProjectXMLToBufferedWriter(bw);
			bw.close();
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	// writes m_mrjdg_cluster_list as a project XML file of clusters for use with the DCCM program
	public void writeClustersAsDCCMProjectXMLToBufferedWriter(BufferedWriter bw) {
		// cluster_index doubles as the DocList uid. The SubcategoryPacket loop and the DocList
		// loop must walk m_mrjdg_cluster_list in the same order, or packets point at the wrong
		// members.
		int cluster_index = 0; // numbered from zero
		try {
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bw.write(" <DCCM_Project>\n");

			// first come the definitions of DCCM cluster membership
			bw.write("   <ClassifierStagesTree type=\"CategoryHierarchy\">\n");
			bw.write("     <ClassifierStage name=\"Root\">\n");
			bw.write("       <DocListSlot role=\"INPUT_GT_TRAINING_DOCL\" uid=\"-101\"/>\n");
			bw.write("       <DocListSlot role=\"INPUT_GT_TESTING_DOCL\" uid=\"-102\"/>\n");
			bw.write("       <DocListSlot role=\"INPUT_PROCESSING_DOCL\" uid=\"-103\"/>\n");

			// subcategory packets
			for (cluster_index = 0; cluster_index < m_mrjdg_cluster_list.size(); cluster_index++) {
				bw.write(new StringBuilder("       <SubcategoryPacket uar_sp=\"false\" name=\"Cat_").append(
						cluster_index).append("\">\n").toString());
				bw
						.write(new StringBuilder(
								"         <DocListSlot role=\"SUBCATEGORY_GT_TRAINING_DOCL\" uid= \"").append(
								cluster_index).append("\"/>\n").toString());
				bw.write("         <DocListSlot role=\"SUBCATEGORY_GT_TESTING_DOCL\" uid=\"-104\"/>\n");
				bw.write("         <DocListSlot role=\"SUBCATEGORY_PROCESSING_DOCL\" uid=\"-105\"/>\n");
				bw.write("       </SubcategoryPacket>\n");
			}

			// add in the DoclistSlot for the unassigned_images doclist, which acts like a subcategory packet
			bw.write("       <SubcategoryPacket uar_sp=\"false\" name=\"Cat_unassigned_images\">\n");
			bw.write("         <DocListSlot role=\"SUBCATEGORY_GT_TRAINING_DOCL\" uid= \"unassigned_images\"/>\n");
			bw.write("         <DocListSlot role=\"SUBCATEGORY_GT_TESTING_DOCL\" uid=\"-104\"/>\n");
			bw.write("         <DocListSlot role=\"SUBCATEGORY_PROCESSING_DOCL\" uid=\"-105\"/>\n");
			bw.write("       </SubcategoryPacket>\n");

			bw.write("     </ClassifierStage>\n");
			bw.write("   </ClassifierStagesTree>\n");

			// classifier decision functions
			bw.write("  <ClassifierStagesTree type=\"ClassifierStages\">\n");
			bw.write("    <ClassifierStage name=\"Root\">\n");
			bw.write("      <DocListSlot role=\"INPUT_GT_TRAINING_DOCL\" uid=\"-106\"/>\n");
			bw.write("      <DocListSlot role=\"INPUT_GT_TESTING_DOCL\" uid=\"-107\"/>\n");
			bw.write("      <DocListSlot role=\"INPUT_PROCESSING_DOCL\" uid=\"-108\"/>\n");
			bw.write("      <DocClassifierSlot full_id=\"Choose\" selected=\"true\"/>\n");
			bw.write("    </ClassifierStage>\n");
			bw.write("  </ClassifierStagesTree>\n");
			// end classifier decision functions

			// write out the doclists that describe cluster membership
			bw.write("   <DocLists>\n");

			// Every uid named in a DocListSlot above needs a DocList here. These are -101..-108,
			// one per cluster index, and unassigned_images.
			bw.write("     <DocList uid=\"-101\"/>\n");
			bw.write("     <DocList uid=\"-102\"/>\n");
			bw.write("     <DocList uid=\"-103\"/>\n");
			bw.write("     <DocList uid=\"-104\"/>\n");
			bw.write("     <DocList uid=\"-105\"/>\n");
			bw.write("     <DocList uid=\"-106\"/>\n");
			bw.write("     <DocList uid=\"-107\"/>\n");
			bw.write("     <DocList uid=\"-108\"/>\n");

			// write out the DocLists for all clusters with image filenames
			for (cluster_index = 0; cluster_index < m_mrjdg_cluster_list.size(); cluster_index++) {
				bw.write(new StringBuilder("     <DocList uid=\"").append(cluster_index).append("\">\n").toString());
				ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_list.get(cluster_index);

				// write out a limited number of images per cluster, 30 by default
				int starting_mrjdg_index;
				int stopping_mrjdg_index;
				// Range rule, both ends inclusive. With the defaults 0..29, a 50-member cluster
				// writes indices 0..29. A cluster no bigger than the stop index writes its last
				// (stop - start) members instead. Size 20 gives max(0, 20-29)=0, so 0..19. Size 30
				// gives 1..29. An empty cluster gives 0..-1 and an empty DocList. When size
				// exceeds stop, start must not exceed stop.
				if (cluster.size() > m_write_clusters_stopping_member_n) {
					starting_mrjdg_index = m_write_clusters_starting_member_n;
					stopping_mrjdg_index = m_write_clusters_stopping_member_n;
				} else { // the cluster is smaller than the desired range to write, just write the end of the cluster
					starting_mrjdg_index = Fmath.max(0,
							cluster.size() - (m_write_clusters_stopping_member_n - m_write_clusters_starting_member_n));
					stopping_mrjdg_index = cluster.size() - 1;
				}

				for (int mrjdg_index = starting_mrjdg_index; mrjdg_index <= stopping_mrjdg_index; mrjdg_index++) {
					ModelRectilinearJunctionDataGraph mrjdg = cluster.get(mrjdg_index);
					String filepath = mrjdg.getImageFilename();
					String image_name = Util.extractFilenameFromFilepath(filepath);
					String filepath_dccm = modifyFilepathForDCCMDataPreppedPath(filepath);
					bw.write(
							new StringBuilder("       <Doc name=\"").append(image_name).append("\" source=\"").append(
									filepath_dccm).append("\"/>\n").toString());
				}
				bw.write("     </DocList>\n");
			}

			// add in the DocList corresponding to the unassigned_cluster_members
			bw.write("     <DocList uid=\"unassigned_images\">\n");
			// Unassigned members are written in full, with no member range limit. The list must be
			// non-null.
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_unknown_cluster_membership_mrjdgs;
			for (int mrjdg_index = 0; mrjdg_index < cluster.size(); mrjdg_index++) {
				ModelRectilinearJunctionDataGraph mrjdg = cluster.get(mrjdg_index);
				String filepath = mrjdg.getImageFilename();
				String image_name = Util.extractFilenameFromFilepath(filepath);
				String filepath_dccm = modifyFilepathForDCCMDataPreppedPath(filepath);
				bw.write(new StringBuilder("       <Doc name=\"").append(image_name).append("\" source=\"").append(
						filepath_dccm).append("\"/>\n").toString());
			}
			bw.write("     </DocList>\n");

			bw.write("   </DocLists>\n");

			// the decision function
			bw.write("  <DocClassifiers>\n");
			// A raw '>' inside an attribute value is legal XML, so "best>Thr" needs no escaping.
			bw
					.write(
							"    <DocClassifier short_id=\"Choose\" full_id=\"Choose\" creation_time=\"null\" trained_p=\"false\" dummy_p=\"false\">\n");
			bw.write("      <FeatureType>XX</FeatureType>\n");
			bw.write("      <ClassifierType>Nothing</ClassifierType>\n");
			bw.write("      <Categories/>\n");
			bw.write("      <DClassifier type=\"1\" type_name=\"Nothing\">\n");

			bw.write("        <DefaultDecisionFunctionsParams>\n");
			bw.write("          <DefaultDecisionFunctionParams df_type=\"0\">\n");
			bw.write("            <Param>0.85</Param>\n");
			bw.write("          </DefaultDecisionFunctionParams>\n");
			bw.write("          <DefaultDecisionFunctionParams df_type=\"1\">\n");
			bw.write("            <Param>0.86</Param>\n");
			bw.write("            <Param>0.09</Param>\n");
			bw.write("          </DefaultDecisionFunctionParams>\n");
			bw.write("        </DefaultDecisionFunctionsParams>\n");

			bw.write("      </DClassifier>\n");
			bw.write("      <DecisionFunctions>\n");
			bw.write(
					"        <DecisionFunction df_type=\"0\" id=\"best>Thr\" closed_p=\"false\" selected=\"true\">\n");
			bw.write("          <ParamArray/>\n");
			bw.write("        </DecisionFunction>\n");
			bw.write(
					"        <DecisionFunction df_type=\"1\" id=\"best>Thr;best>2nd\" closed_p=\"false\">\n");
			bw.write("          <ParamArray/>\n");
			bw.write("        </DecisionFunction>\n");
			bw.write("      </DecisionFunctions>\n");
			bw.write("    </DocClassifier>\n");
			bw.write("  </DocClassifiers>\n");
			// end of classifiers section

			// the list of doc thumbnails is left empty
			bw.write("  <DocThumbnailStrips>\n");

			bw.write("  </DocThumbnailStrips>\n");

			bw.write(" </DCCM_Project>\n");
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	public String modifyFilepathForDCCMDataPreppedPath(String filepath) {
		String new_filepath;
		// indexOf == 0 means the root is a prefix of filepath. m_image_file_root_dirpath must
		// already be set, as writeClustersAsDCCMProjectXMLFile does. Filepaths are not
		// separator-normalized, so they must use File.separator for the prefix to match. Root
		// "/img", DCCM root "/dccm", "/img/x/p.tif" gives "/dccm/x/p.png".
		if (filepath.indexOf(m_image_file_root_dirpath) == 0) {// image_file_root_filepath is a prefix of filepath, m_image_file_root_dirpath is defined
			// String.valueOf turns a null m_dccm_root_dirpath into the text "null" at the front of
			// the path.
			new_filepath = new StringBuilder(String.valueOf(m_dccm_root_dirpath)).append(
					filepath.substring(m_image_file_root_dirpath.length())).toString();
		} else {
			new_filepath = filepath;
		}
		// This matches only the exact lowercase ".tif" ending. ".TIF" and ".tiff" pass through
		// unchanged. The 4 removed characters are ".tif".
		if (new_filepath.endsWith(".tif")) { // modify the file extension to .png
			new_filepath = new_filepath.substring(0, new_filepath.length() - 4);
			new_filepath = new StringBuilder(String.valueOf(new_filepath)).append(".png").toString();
		}
		DebugOutput.println(new StringBuilder("modified filepath ").append(filepath).append(" to ").append(
				new_filepath).toString());

		return new_filepath;
	}

	public void writeToXMLFile(String xml_filename) {
		try {
			FileWriter fstream = new FileWriter(xml_filename);
			BufferedWriter bw = new BufferedWriter(fstream);
			writeAsXMLToBufferedWriter(bw);
			bw.close();
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	public void writeAsXMLToBufferedWriter(BufferedWriter bw) {
		// collect all the struts in the nodes in the hashset strut_hs while writing the nodes
		HashSet<Strut> strut_hs = new HashSet<Strut>();
		try {
			bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bw.write(new StringBuilder(" <GraphLattice num_levels=\"").append(m_total_levels_so_far).append(
					"\" use_only_accepted_p=\"").append(m_use_only_accepted_nodes_for_match_count_vectors).append(
					"\">\n").toString());
			bw.write("   <GraphLatticeNodes>\n");
			// Levels are numbered from 1 through m_total_levels_so_far inclusive.
			for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
				HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(level_i);

				Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();
				while (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln.writeAsXMLToBufferedWriter(bw, "     ");
					HashMap<String, Strut> this_gln_upward_struts = gln.getUpwardStruts();
					Collection<Strut> this_gln_struts = this_gln_upward_struts.values();
					strut_hs.addAll(this_gln_struts);
				}
			} // end foreach level
			bw.write("   </GraphLatticeNodes>\n");

			// now list all the (un-ordered) struts
			DebugOutput.println(new StringBuilder("strut count ").append(strut_hs.size()).toString());
			Iterator<Strut> strut_iterator = strut_hs.iterator();
			bw.write("   <Struts>\n");
			while (strut_iterator.hasNext()) {
				Strut strut = strut_iterator.next();
				strut.writeAsXMLToBufferedWriter(bw, "     ");
			}
			bw.write("   </Struts>\n");

			// now list the accepted nodes at each level
			bw.write("   <AcceptedGLNodes>\n");
			for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
				// for each level, make a usable list of separated ids
				HashSet<GraphLatticeNode> accepted_glns_at_level = getAcceptedNodesAtLevel(level_i);
				Iterator<GraphLatticeNode> gln_iterator = accepted_glns_at_level.iterator();
				// The nodes attribute is a space-separated id list. Only ids after the first get a
				// leading space. An empty level gives nodes="".
				String gln_listing_string = new String(new StringBuilder("     <NodeList level=\"").append(level_i)
						.append("\" nodes=\"").toString());

				if (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(gln.getId())
							.toString();
				}
				while (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(" ").append(
							gln.getId()).toString();
				}
				gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append("\" />\n")
						.toString();
				bw.write(gln_listing_string);
			}
			bw.write("   </AcceptedGLNodes>\n");

			// now list the candidate nodes at each level
			bw.write("   <CandidateGLNodes>\n");
			for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
				// for each level, make a usable list of separated ids
				HashSet<GraphLatticeNode> candidate_glns_at_level = getCandidateNodesAtLevel(level_i);
				Iterator<GraphLatticeNode> gln_iterator = candidate_glns_at_level.iterator();
				String gln_listing_string = new String(new StringBuilder("     <NodeList level=\"").append(level_i)
						.append("\" nodes=\"").toString());

				if (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(gln.getId())
							.toString();
				}
				while (gln_iterator.hasNext()) {
					GraphLatticeNode gln = gln_iterator.next();
					gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append(" ").append(
							gln.getId()).toString();
				}
				gln_listing_string = new StringBuilder(String.valueOf(gln_listing_string)).append("\"/>\n")
						.toString();
				bw.write(gln_listing_string);
			}
			bw.write("   </CandidateGLNodes>\n");

			bw.write(" </GraphLattice>\n");
		} catch (Exception e) { // Catch exception if any
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Returns null when the file cannot be read as an XML document.
	 */
	public static GraphLattice readGraphLatticeFromXMLFile(String filename) {
		Document xmldocument = DOMUtils.readXMLDocumentFromFile(filename);
		if (xmldocument == null) {
			DebugOutput.println(new StringBuilder("unable to read xml file ").append(filename).toString());
			return null;
		}
		GraphLattice gl = parseGraphLatticeFromXMLDocument(xmldocument);
		return gl;
	}

};
