package com.cymelia.parc.pda.graphlattice11;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Nodes are kept per level in m_graph_lattice_nodes, and the list index is used directly as the
 * level number.
 */
public class GraphLattice extends RufConcreteObject {
    public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes;
    public HashMap<ModelRectilinearJunctionDataGraph,Integer> m_mrjdg_max_mapped_level_hm;
    public int m_total_levels_so_far;

    public boolean m_use_only_accepted_nodes_for_match_count_vectors = false;

    /**
     * Returns the summed mapping-set sizes over all data graphs, not the number of nodes matched;
     * each graph's matches are registered on the nodes as a side effect.
     */
    public int matchMRJDGsWithGLNodesAtLevelUseMappings(int matching_level, ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	int node_match_count = 0;
	for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
	    node_match_count += matchMRJDGWithGLNodesAtLevelUseMappings(matching_level, mrjdg);
	}
	return node_match_count;
    }

    public int matchMRJDGWithGLNodesAtLevelUseMappings(int matching_level, ModelRectilinearJunctionDataGraph data_graph) {
	int total_match_count = 0;
	// A level below 1 is only logged; the lookup below still runs with it.
	if (matching_level < 1) {
	    DebugOutput.println("Error: matchMRJDGWithGLNodesAtLevelUseMappings called with matching_level " + matching_level);
	}
	// Level 1 has no parent mappings to extend, so nothing is matched here and 0 is returned.
	if (matching_level == 1) {
	    DebugOutput.println("Error: matchMRJDGWithGLNodesAtLevelUseMappings called with matching_level 1, use matchMRJDGWithGLNodesAtLevelBruteForce(1, .) instead.");
	    return 0;
	}

	HashSet<GraphLatticeNode> all_nodes_at_matching_level = m_graph_lattice_nodes.get(matching_level);
	for (GraphLatticeNode gl_node : all_nodes_at_matching_level) {
	    GraphNodeMappingSet mapping_set = gl_node.matchToDataGraphUsingParentMappings(data_graph);
	    if (mapping_set != null) {
		gl_node.registerDataGraph(data_graph, mapping_set);
		// Counts every mapping in the set, so one node can add more than 1.
		int this_num_matches = mapping_set.getMappingSetSize();
		total_match_count += this_num_matches;
	    }
	}

	return total_match_count;
    }


    public long testMatchTimingPush(ModelRectilinearJunctionDataGraph data_graph, int n_times) {
	long time_sum = 0;
	for (int count = 0; count < n_times; count++) {
	    // Mappings are cleared before each run so every timed push starts from the same state; the
	    // clearing itself is not timed.
	    clearAllNodesMappings();
	    time_sum += testMatchTimingPush(data_graph);
	}
	DebugOutput.println(" total time: " + Util.formatLongWithCommas(time_sum));
	return time_sum;
    }

    public long testMatchTimingPush(ModelRectilinearJunctionDataGraph data_graph) {
	long start_time = System.nanoTime();
	matchMRJDGWithGLNodesPushUpward(data_graph);
	long stop_time = System.nanoTime();
	long elapsed_time = (stop_time - start_time);
	// Prints milliseconds, e.g. 2,500,000 ns prints 2.5.
	DebugOutput.println(" elapsed_time: " + elapsed_time/1000000.0);
	return elapsed_time;
    }

    /**
     * Returns the number of nodes mapped at levels 2 and up, not the number of mappings. Level 1
     * is not matched here: its mapping sets for data_graph must already be registered, or the
     * candidate set stays empty and nothing above level 1 is tried.
     */
    public int matchMRJDGWithGLNodesPushUpward(ModelRectilinearJunctionDataGraph data_graph) {
	int total_match_count = 0;
	HashSet<GraphLatticeNode> next_level_candidate_nodes = new HashSet<GraphLatticeNode>();

	// level 1 - find the next_level_candidate_nodes
	HashSet<GraphLatticeNode> level_1_nodes = getNodesAtLevel(1); 
	for(Iterator<GraphLatticeNode> nli = level_1_nodes.iterator(); nli.hasNext(); ) {
	    GraphLatticeNode node = nli.next();
	    GraphNodeMappingSet gnms = node.getMappingSetForDataGraph(data_graph);
	    if (gnms == null) {
		continue;
	    }
	    for(Iterator<Strut> si = node.getUpwardStruts().values().iterator(); si.hasNext(); ) {
		Strut strut = si.next();
		GraphLatticeNode next_level_node = strut.m_child;
		next_level_candidate_nodes.add(next_level_node);
	    }
	}

	// Only children (via upward struts) of nodes mapped at the previous level are tried, so a
	// level is never scanned in full.
	for (int to_level_i = 2; to_level_i <= m_total_levels_so_far; to_level_i++) {
	    HashSet<GraphLatticeNode> next_level_mapped_nodes = matchMRJDGWithGLNodesAtLevelUseMappings2(next_level_candidate_nodes, data_graph);
	    total_match_count += next_level_mapped_nodes.size();
	    // Safe to clear here because the mapped nodes are held in a separate set returned by the
	    // call above.
	    next_level_candidate_nodes.clear();
	    // now find the next level children and 
	    // put them in next_level_candidate_nodes
	    for(Iterator<GraphLatticeNode> nli = next_level_mapped_nodes.iterator(); nli.hasNext(); ) {
		GraphLatticeNode node = nli.next();
		GraphNodeMappingSet gnms = node.getMappingSetForDataGraph(data_graph);
		if (gnms == null) {
		    continue;
		}
		for(Iterator<Strut> si = node.getUpwardStruts().values().iterator(); si.hasNext(); ) {
		    Strut strut = si.next();
		    GraphLatticeNode next_level_node = strut.m_child;
		    next_level_candidate_nodes.add(next_level_node);
		}
	    }
	}

	return total_match_count;
    }

    public HashSet<GraphLatticeNode> matchMRJDGWithGLNodesAtLevelUseMappings2(HashSet<GraphLatticeNode> node_hs, ModelRectilinearJunctionDataGraph data_graph) {
	HashSet<GraphLatticeNode> actually_mapped_nodes = new HashSet<GraphLatticeNode>();
	for (GraphLatticeNode gl_node : node_hs) {
	    GraphNodeMappingSet mapping_set = gl_node.matchToDataGraphUsingParentMappings(data_graph);
	    if (mapping_set != null) {
		// Registering here lets the push loop read this mapping set back through
		// getMappingSetForDataGraph when it collects the next level's candidates.
		gl_node.registerDataGraph(data_graph, mapping_set);
		actually_mapped_nodes.add(gl_node);
	    }
	}
	return actually_mapped_nodes;
    }


    public HashSet<GraphLatticeNode> extractRepeatedNodesFromGraphLatticeAtLevel(int top_repeated, int level) {
	getNodesAtLevel(level);
	return null;
    }

     public void figureNodesMatchCountMinusLargestChildMatchCount() {
	  HashSet<GraphLatticeNode> all_nodes = getAllNodes();
	  for (Iterator<GraphLatticeNode> gln_iterator = all_nodes.iterator(); gln_iterator.hasNext(); ) {
	       GraphLatticeNode gln = gln_iterator.next();
	       gln.figureMatchCountMinusLargestChildMatchCount();
	  }
     }


     /**
      * Sorts the given list in place and returns that same list.
      */
     public static ArrayList<GraphLatticeNode> sortNodesByMatchingCount(ArrayList<GraphLatticeNode> node_list) {
	 Collections.sort(node_list, m_gln_match_count_comparator);
	 return node_list;
    }

    public static GraphLatticeNodeMatchCountComparator m_gln_match_count_comparator = new GraphLatticeNodeMatchCountComparator();
    public static GraphLatticeNodeInterestingness_A_Comparator m_gln_interestingness_A_comparator = new GraphLatticeNodeInterestingness_A_Comparator();
    public static GraphLatticeNodeInterestingness_B_Comparator m_gln_interestingness_B_comparator = new GraphLatticeNodeInterestingness_B_Comparator();

    public int m_current_sorting_comparator_type = 1; // 1 is count
    public int m_sorting_comparator_type_match_count = 1;
    public int m_sorting_comparator_type_interestingness_A = 2;
    public int m_sorting_comparator_type_interestingness_B = 3;
    public int m_sorting_comparator_type_PPDId = 4;
    /**
     * m_current_sorting_comparator_type and m_current_sorting_comparator must change together, as
     * setSortingComparatorType does.
     */
    public BinaryPredicate m_current_sorting_comparator = m_gln_match_count_comparator;

    public void setSortingComparatorType(int val) {
	if (val == m_sorting_comparator_type_match_count) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = m_gln_match_count_comparator;
	} else if (val == m_sorting_comparator_type_interestingness_A) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = m_gln_interestingness_A_comparator;
	} else if (val == m_sorting_comparator_type_interestingness_B) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = m_gln_interestingness_B_comparator;
	} else if (val == m_sorting_comparator_type_PPDId) {
	    m_current_sorting_comparator_type = val;
	    m_current_sorting_comparator = PPDRoot.ms_ppdid_comparator;
	} else {
	    // An unrecognized value leaves both the type and the comparator unchanged.
	    DebugOutput.println("unrecognized sorting_comparator_type " + val);
	}
    }

    public boolean m_histogram_profiles_of_ancestor_counts_flag = false;

    public void setHistogramProfilesOfAncestorCountsFlag(boolean val) {
	m_histogram_profiles_of_ancestor_counts_flag = val;
    }

    
    public void buildHistogramProfilesOfAncestorCounts() {
	m_count_progress = 0;
	for(int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
	    buildHistogramProfilesOfAncestorCountsForNodesAtLevel(level_i);
	}
	setHistogramProfilesOfAncestorCountsFlag(true);
    }

    public int m_count_progress; // used to print progress in buildHistogramProfilesOfAncestorCountsForNodesAtLevel(int) [used by buildHistogramProfilesOfAncestorCounts]

    public void buildHistogramProfilesOfAncestorCountsForNodesAtLevel(int level) {
	HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level);
	for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
	    GraphLatticeNode gln = gln_iterator.next();
	    gln.m_histogram_profile_of_ancestor_counts_array = gln.buildHistogramProfileOfAncestorCounts(); // the gln object collects the data
	    // m_count_progress is reset only in buildHistogramProfilesOfAncestorCounts, so dots are
	    // printed every 1000 nodes across all levels, starting with the first node.
	    if (m_count_progress++ % 1000 == 0) {
		DebugOutput.print(".");
	    }
	}
    }
    

    public ArrayList<GraphLatticeNode> pickOutNodesContainingRepeatedCells() {
	ArrayList<GraphLatticeNode> repeated_cell_nodes = new ArrayList<GraphLatticeNode>();
	
	// Histograms are built at most once; the flag is set only after every level has been built.
	if (!m_histogram_profiles_of_ancestor_counts_flag) {
	    buildHistogramProfilesOfAncestorCounts();
	}

	// Only even levels are visited, because the repeated cell is half the level.
	for (int level_i = 2; level_i <= m_total_levels_so_far; level_i = level_i + 2) {
	    HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level_i);
	    // Level 2 reads index 0 and level 4 reads index 1, i.e. the histogram for ancestors of
	    // size level_i/2.
	    int target_hpac_subgraph_size_index = (level_i/2)-1;

	    for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
		GraphLatticeNode gln = gln_iterator.next();
		int [] level_i2_ancestor_count_hist = gln.m_histogram_profile_of_ancestor_counts_array.get(target_hpac_subgraph_size_index);
		if (level_i2_ancestor_count_hist[2] == 1) { // has a cell repeated once at level i/2 in level i
		    repeated_cell_nodes.add(gln);
		}
	    }
	}

	return repeated_cell_nodes;
    }

	
    /**
     * Unlike pickOutNodesContainingRepeatedCells, this needs no histogram profiles.
     */
    public ArrayList<GraphLatticeNode> pickOutNodesComprisedOfATwoRepeatingUnit() { 
	ArrayList<GraphLatticeNode> repeated_cell_nodes = new ArrayList<GraphLatticeNode>();
	
	for (int level_i = 2; level_i <= m_total_levels_so_far; level_i = level_i + 2) {
	    HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level_i);

	    for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
		GraphLatticeNode gln = gln_iterator.next();
		ArrayList<GraphLatticeNode> this_gln_repeating_ancestor = gln.findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN();
		if (this_gln_repeating_ancestor != null) {
		    repeated_cell_nodes.add(gln);
		}
	    }
	}

	return repeated_cell_nodes;
    }

    
    
    /**
     * Never returns null; nodes are appended level by level from level 1 upward.
     */
    public ArrayList<GraphLatticeNode> getNodesMappingToOnlyOneDataGraph() {
	ArrayList<GraphLatticeNode> ok_node_list = new ArrayList<GraphLatticeNode>();
	ArrayList<GraphLatticeNode> this_ok_node_list = new ArrayList<GraphLatticeNode>();
	for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
	    this_ok_node_list = getNodesMappingToOnlyOneDataGraphAtLevel(level_i); 
	    if (this_ok_node_list != null) {
		ok_node_list.addAll(this_ok_node_list);
	    }
	}
	return ok_node_list;
    }

    public ArrayList<GraphLatticeNode> getNodesMappingToOnlyOneDataGraphAtLevel(int level_i) {
	ArrayList<GraphLatticeNode> ok_node_list = new ArrayList<GraphLatticeNode>();
	HashSet<GraphLatticeNode> node_list = getNodesAtLevel(level_i);
	for(Iterator<GraphLatticeNode> gln_iterator = node_list.iterator(); gln_iterator.hasNext(); ) {
	    GraphLatticeNode gln = gln_iterator.next();
	    // Keeps nodes registered against exactly one data graph.
	    if (gln.getAllMappingSets().size() == 1) {
		ok_node_list.add(gln);
	    }
	}
	return ok_node_list;
    }



    public double compareJunctionNormalizedMatchCountVectorsForDataGraphs(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2) {
	return compareJunctionNormalizedMatchCountVectorsForDataGraphs(mrjdg1, mrjdg2, false);
    }


    public double compareJunctionNormalizedMatchCountVectorsForDataGraphs(ModelRectilinearJunctionDataGraph mrjdg1, 
									  ModelRectilinearJunctionDataGraph mrjdg2,
									  boolean tell) {
	return compareJunctionNormalizedMatchCountVectorsForDataGraphs(mrjdg1, mrjdg2, 1, m_total_levels_so_far, tell);
    }

    public double compareJunctionNormalizedMatchCountVectorsForDataGraphs(ModelRectilinearJunctionDataGraph mrjdg1, 
									  ModelRectilinearJunctionDataGraph mrjdg2,
									  int from_level, int to_level, 
									  boolean tell) {
	// Both sweeps must run before figureNormFactor, which unboxes entries of
	// m_mrjdg_max_mapped_level_hm; a missing entry throws NullPointerException there.
	matchMRJDGWithGLNodesSweepUpward(mrjdg1); // do this first to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] mcv1 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg1, from_level, to_level);

	matchMRJDGWithGLNodesSweepUpward(mrjdg2); // do this second to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] mcv2 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg2, from_level, to_level);
	
	double norm_factor = figureNormFactor(mrjdg1, mrjdg2, from_level, to_level);
	return compareJunctionNormalizedMatchCountVectors(mcv1, mcv2, norm_factor, tell);
    }

    public double figureNormFactor(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2,
				   int from_level, int to_level) {
	double norm_factor;
	// With the full level range, the deepest mapped level is used instead of the number of levels.
	// For example, sizes 12 and 9 with max mapped levels 5 and 3 give 12 * 5 = 60. The range 2..4
	// gives 12 * 3 = 36 instead.
	if (from_level <= 1 && to_level >= m_total_levels_so_far) {
	    // full level range: scale by the deepest level either data graph was mapped to
	    int mrjdg1_max_max_level = m_mrjdg_max_mapped_level_hm.get(mrjdg1);
	    int mrjdg2_max_max_level = m_mrjdg_max_mapped_level_hm.get(mrjdg2);
	    int deepest_mapped_level = Fmath.max(mrjdg1_max_max_level, mrjdg2_max_max_level);
	    norm_factor = Fmath.max(mrjdg1.getSize(), mrjdg2.getSize()) * deepest_mapped_level;
	} else {
	    norm_factor = Fmath.max(mrjdg1.getSize(), mrjdg2.getSize()) * (to_level - from_level + 1);
	}
	return norm_factor;
    }

    /**
     * Same rule as figureNormFactor, for one data graph against a given size; the graph must
     * already have an entry in m_mrjdg_max_mapped_level_hm.
     */
    public double figureNormFactor2(ModelRectilinearJunctionDataGraph mrjdg1, int other_size, int from_level,
				    int to_level) {
	double norm_factor;
	if (from_level <= 1 && to_level >= m_total_levels_so_far) {
	    int mrjdg1_max_max_level = m_mrjdg_max_mapped_level_hm.get(mrjdg1);
	    norm_factor = Fmath.max(mrjdg1.getSize(), other_size) * mrjdg1_max_max_level;
	} else {
	    norm_factor = Fmath.max(mrjdg1.getSize(), other_size) * (to_level - from_level + 1);
	}
	return norm_factor;
    }

    public static final int ms_similarity_distance_type_CMD = 1; // vector_difference(v1,v2)/nf
    public static final int ms_similarity_distance_type_COSINE = 2; // cosine distance
    public static final int ms_similarity_distance_type_DICE = 3; // Dice coefficient
    public int ms_current_similarity_distance_type = ms_similarity_distance_type_CMD; // 1 for vectorDiff, 2 for cosineDistance, 3 for diceCoefficient

    public int getSimilarityDistance() {
	return ms_current_similarity_distance_type;
    }

    public static final String [] ms_simiarlity_distance_type_names;
    public String getSimilarityDistanceName() { 
	// The type code is used directly as the array index, so any value set through
	// setSimilarityDistanceType must fall inside the names array.
	return ms_simiarlity_distance_type_names[ms_current_similarity_distance_type];
    }

    public void setSimilarityDistanceType(int type) {
	ms_current_similarity_distance_type = type;
    }

    public void setSimilarityDistanceType_CMD() { 
	ms_current_similarity_distance_type = ms_similarity_distance_type_CMD;
    }

    public void setSimilarityDistanceType_COSINE() { 
	ms_current_similarity_distance_type = ms_similarity_distance_type_COSINE;
    }

    public void setSimilarityDistanceType_DICE() { 
	ms_current_similarity_distance_type = ms_similarity_distance_type_DICE;
    }

    public double compareJunctionNormalizedMatchCountVectors(double [] jnmcv1, double [] jnmcv2, double norm_factor) {
	return compareJunctionNormalizedMatchCountVectors(jnmcv1, jnmcv2, norm_factor, false);
    }

    /**
     * Only the CMD type uses norm_factor; a zero norm_factor yields Infinity or NaN. For any type
     * code other than 1, 2 or 3 the result is 0.
     */
    public double compareJunctionNormalizedMatchCountVectors(double [] jnmcv1, double [] jnmcv2, double norm_factor, boolean tell) {
	double dist = 0;
	if (ms_current_similarity_distance_type == ms_similarity_distance_type_CMD) {
	    double vd = vectorDiff(jnmcv1, jnmcv2);
	    dist = vd/norm_factor; // scale by norm_factor
	} else if (ms_current_similarity_distance_type == ms_similarity_distance_type_COSINE) {
	    dist = ArrayUtils.cosineDistance(jnmcv1, jnmcv2); 
	} else if (ms_current_similarity_distance_type == ms_similarity_distance_type_DICE) {
	    dist = diceCoefficient(jnmcv1, jnmcv2); 
	}

	if (tell) {
	    ArrayUtils.print1dArray(jnmcv1, 0, 200);
	    ArrayUtils.print1dArray(jnmcv2, 0, 200);
	}

	return dist;
    }

    /**
     * Returns the last level l such that every level from 1 through l has a node with mapping sets
     * for both data graphs. The result is 0 if level 1 has none and m_total_levels_so_far if every
     * level has one.
     */
    public int findDeepestCommonMatchLevel(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2) {
	int level_i;
	for (level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
	    HashSet<GraphLatticeNode> nodes_at_level;
	    if (m_use_only_accepted_nodes_for_match_count_vectors) {
		nodes_at_level = getAcceptedNodesAtLevel(level_i);
	    } else {
		nodes_at_level = getNodesAtLevel(level_i); 
	    }

	    boolean common_match_found_p = false;
	    for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator(); gln_iterator.hasNext(); ) {
		GraphLatticeNode gln = gln_iterator.next();
		GraphNodeMappingSet gnms1 = gln.getMappingSetForDataGraph(mrjdg1);
		GraphNodeMappingSet gnms2 = gln.getMappingSetForDataGraph(mrjdg2);
		if (gnms1 != null && gnms2 != null) {
		    ArrayList<GraphNodeMapping> mappings1 = gnms1.getMappingList();
		    ArrayList<GraphNodeMapping> mappings2 = gnms2.getMappingList();
		    // Both mapping sets must exist, but only one of them needs to be non-empty.
		    if (mappings1.size() > 0 || mappings2.size() > 0) {
			common_match_found_p = true;
			break;
		    }
		}
	    }
	    if (!common_match_found_p) {
		return level_i - 1;
	    }
	}
	return level_i - 1;
    }


    public double compareJNMatchCountVectorsPrintDetailed(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2, int from_level, int to_level) {
	// Same order as in compareJunctionNormalizedMatchCountVectorsForDataGraphs: both sweeps must
	// run before figureNormFactor.
	matchMRJDGWithGLNodesSweepUpward(mrjdg1); // do this first to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] jnmcv1 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg1, from_level, to_level);
	matchMRJDGWithGLNodesSweepUpward(mrjdg2); // do this second to ensure m_mrjdg_max_mapped_level_hm is filled
	double[] jnmcv2 =
	    extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg2, from_level, to_level);


	double norm_factor = figureNormFactor(mrjdg1, mrjdg2, from_level, to_level);
	return compareJunctionNormalizedMatchCountVectorsPrintDetailed(jnmcv1, jnmcv2, from_level, to_level, norm_factor);
    }

}
