package com.cymelia.parc.pda.graphlattice11;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Lattice of graph nodes grouped into levels by subgraph size. Nodes are joined by struts, with
 * upward struts leading to larger nodes and downward struts leading to smaller ones.
 */
public class GraphLattice
    extends RufConcreteObject
{

    // an ArrayList of HashSets of GraphLatticeNode.
    // The n-th HashSet contains all the nodes with n site_models.
    public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes;

    // m_candidate_graph_lattice_nodes are nodes that are canidates
    // for acceptance: they are GLNs that can be in a parse.  The are
    // indexed by subgraph_size - a hashset containing all nodes of a
    // particular subgraph_size.
    public ArrayList<HashSet<GraphLatticeNode>> m_candidate_graph_lattice_nodes;

    // m_accepted_graph_lattice_nodes are nodes that have
    // progressed far enough to be accpeted: they are GLNs at a
    // certain level that are actually in a parse - or a portion of
    // it.  The are indexed by subgraph_size - a hashset containing
    // all nodes of a particular subgraph_size.
    public ArrayList<HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes;

    // The total number of levels that have
    // been constructed so far.
    public int m_total_levels_so_far;

    // one HashMap per level, from a primitive type count string to the
    // ArrayList of GraphLatticeNodes at that level with those counts.
    public ArrayList<HashMap<String, ArrayList<GraphLatticeNode>>> m_primitive_junction_counts_to_gl_nodes_at_level;

    // counters for timings for adding more levels
    public long m_check_for_redundancy_time;
    public long m_add_nonparent_struts_time;
    public int m_redundant_gln_count;
    public static ArrayList<GraphLatticeNode> m_redundant_glns;

    /** Removes a candidate node and its struts from the lattice.
     *  If the node supports an accepted node that has no accepted
     *  parent, nothing is removed and false is returned, otherwise
     *  true is returned.
     */

    public boolean removeCandidateGraphLatticeNode(GraphLatticeNode gln) {
	// Upward struts lead to the nodes this one supports. The refusal check is done in full before
	// anything is unlinked, so a refused removal leaves the lattice unchanged.
	HashMap<String, Strut> upward_struts = gln.getUpwardStruts();
	if (upward_struts.size() > 0) {
	    // if this node supports an accepted node that has no
	    // accepted parent, this node cannot be removed.
	    ArrayList<GraphLatticeNode> supported_glns =
		Strut.gatherUpwardGLNsFromStruts(upward_struts);
	    Iterator<GraphLatticeNode> supported_gln_iterator =
		supported_glns.iterator();
	    while (supported_gln_iterator.hasNext()) {
		GraphLatticeNode
		    supported_gln = supported_gln_iterator.next();
		if (m_accepted_graph_lattice_nodes.contains(supported_gln) &&
		    !isAnyParentGLNAccepted(supported_gln)) {
		    DebugOutput.println("cannot removeCandidateGraphLatticeNode " +
					gln.toString() + " at level " +
					gln.getSubgraphSize() +
					" because it supports an accepted " +
					"GLN that has no accepted support");
		    return false;
		}
	    }
	}

	// Each supported node loses its downward strut back to gln. Then each parent below loses its
	// upward strut to gln. After both steps, no strut refers to gln.
	if (upward_struts.size() > 0) {
	    Iterator<Strut> strut_iterator =
		upward_struts.values().iterator();
	    while (strut_iterator.hasNext()) {
		Strut strut = strut_iterator.next();
		GraphLatticeNode supported_gln = strut.m_child;
		// remove the downward strut from the supported node
		supported_gln.removeDownwardStrut(strut);

		DebugOutput.print("!");
	    }
	}
	Strut[] downward_struts = gln.getDownwardStruts();
	for (int i=0; i<downward_struts.length; i++) {
	    Strut strut = downward_struts[i];
	    // Downward strut arrays may hold null entries, which are skipped.
	    if(strut == null) {
		continue;
	    }

	    GraphLatticeNode parent_gln = strut.m_parent;

	    // remove the upward strut from the parent node
	    parent_gln.removeUpwardStrut(strut);
	}
	int gln_subgraph_size = gln.getSubgraphSize();
	if (m_graph_lattice_nodes.size() <= gln_subgraph_size) {
	    m_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
	    m_candidate_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
	    m_accepted_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
	}

	HashSet<GraphLatticeNode> nodes_at_level =
	    m_graph_lattice_nodes.get(gln_subgraph_size);
	HashSet<GraphLatticeNode> candidate_nodes_at_level =
	    m_candidate_graph_lattice_nodes.get(gln_subgraph_size);
	HashMap<String, ArrayList<GraphLatticeNode>> primitive_junction_counts_to_gl_nodes_at_level_hm =
	    m_primitive_junction_counts_to_gl_nodes_at_level.get(gln_subgraph_size);

	// The node leaves the all-nodes and candidate sets only. The accepted sets are not touched
	// here.
	nodes_at_level.remove(gln);
	candidate_nodes_at_level.remove(gln);
	String primitive_count_string =
	    gln.primitiveTypeCountsToString();
	// remove only this node from the list of nodes with the same counts
	ArrayList<GraphLatticeNode> same_primitive_count_glns =
	    primitive_junction_counts_to_gl_nodes_at_level_hm.get(primitive_count_string);
	if (same_primitive_count_glns != null) {
	    same_primitive_count_glns.remove(gln);
	    // The emptied key is dropped so that a later equivalence check at this level returns null
	    // at once instead of iterating an empty list.
	    if (same_primitive_count_glns.isEmpty()) {
		primitive_junction_counts_to_gl_nodes_at_level_hm.remove(primitive_count_string);
	    }
	}

	return true;
    }

    /**
     * Returns true as soon as any non-null downward strut leads to a parent found in the accepted
     * collection.
     */
    public boolean isAnyParentGLNAccepted(GraphLatticeNode supported_gln) {
	Strut[] downward_struts = supported_gln.getDownwardStruts();
	for (int strut_i=0; strut_i<downward_struts.length; strut_i++) {
	    Strut downward_strut = downward_struts[strut_i];
	    if(downward_strut == null) {
		continue;
	    }
	    GraphLatticeNode parent_gln = downward_strut.m_parent;
	    if(m_accepted_graph_lattice_nodes.contains(parent_gln)) {
		return true;
	    }
	}
	return false;
    }

    public ArrayList<GraphLatticeNode>
	generateExtensionsToGraphLatticeNode(GraphLatticeNode gln,
					     HashMap<String, int[]> hm_extension_options) {
	
	ArrayList<GraphLatticeNode> new_extension_glns =
	    new ArrayList<GraphLatticeNode>();
	// the existing extension glns are hashed by primitive type count string
	HashMap<String, ArrayList<GraphLatticeNode>> local_primitive_count_hashmap =
	    new HashMap<String, ArrayList<GraphLatticeNode>>();
	// This field is static, so it is shared by every lattice. It is replaced on each call, so it
	// holds only the redundant nodes of the latest call.
	m_redundant_glns = new ArrayList<GraphLatticeNode>();
	int i;

	// an extension option holds the junction type of the new junction
	// followed by one link index per direction.
	// if a link index is -1, the corresponding direction is unconnected in
	// the new gln.

	int new_size = gln.getSubgraphSize() + 1;

	Iterator<int[]> eo_iterator =
	    hm_extension_options.values().iterator();
	while (eo_iterator.hasNext()) {
	    int[] extension_option = eo_iterator.next();
	    int[] new_junction_type_array = new int[new_size];
	    int[][] new_link_array = new int[new_size][4];
	    ArrayUtils.copy1dArray(gln.m_junction_type_array,
			       new_junction_type_array);
	    // add in the new junction type to the end of the new_junction_type_array
	    int extension_junction_type = extension_option[0];
	    // The new junction always goes last, so the old indices keep their places. For example, a
	    // 3-junction gln gives new_size 4, with the new junction at index 3 and junctions 0..2
	    // unchanged. This is why the strut below can use an identity mapping table of length 3.
	    int extension_index = new_size-1;
	    new_junction_type_array[extension_index] = extension_junction_type;
	    
	    // copy all the links from gln
	    for (i=0;i<gln.getSubgraphSize();i++) {
		ArrayUtils.copy1dArray(gln.m_link_array[i],
			       new_link_array[i]);
	    }
	    // next add in the links to the uniquely new site_model and reciprocal
	    int link_to_gln_index;
	    // for each direction
	    for (int dir=0; dir<4; dir++) {
		// this junction index to link to this direction is contained
		// in the extension option.
		// note:
		// this index into gln is the same as the index into the new
		// gln 
		link_to_gln_index = extension_option[1+dir];
		// A link index of 0 or more names a junction of gln, and that index is the same in the new
		// node. For example, an option {t, 2, -1, -1, 0} joins direction 0 to junction 2 and
		// direction 3 to junction 0, and writes the reciprocal links in the opposite directions.
		if(link_to_gln_index >= 0) {
		    // add the reciprocal link to existing gln
		    new_link_array[link_to_gln_index][oppositeDirection(dir)]
			= extension_index;
		    // add the link from the new junction
		    new_link_array[extension_index][dir]
			= link_to_gln_index;
		} else {
		    // if this direction does not connect to anything,
		    // make its link index -1 (unknown.)
		    new_link_array[extension_index][dir] = -1;
		}
	    }
	    
	    GraphLatticeNode new_gln =
		new GraphLatticeNode(new_junction_type_array, new_link_array);

	    // did this gln exist already at this level, or is there one
	    // already in the subgraph being constructed?

	    long start_time = System.nanoTime();

	    // The node is first checked against the lattice level of size new_size. A hit there is
	    // recorded in m_redundant_glns and counted. The check against extensions made earlier in
	    // this call comes below; a duplicate found there is skipped without being recorded or
	    // counted.
	    boolean redundant_p =
		isEquivalentGLNAlreadyThere(new_gln) != null;
	    long stop_time = System.nanoTime();
	    long elapsed_time = stop_time - start_time;
	    m_check_for_redundancy_time += elapsed_time;

	    if(redundant_p) {
		m_redundant_glns.add(new_gln);
		m_redundant_gln_count += 1;
		continue;
	    }


	    String primitive_count_string =
		new_gln.primitiveTypeCountsToString();
	    ArrayList<GraphLatticeNode> primitive_count_list =
		local_primitive_count_hashmap.get(primitive_count_string);
	    if (primitive_count_list != null) {
		// this count vector is already there.
		// for each gln with the same primitive count vector
		// check if they are equivalent under relabelings
		Iterator<GraphLatticeNode> same_primitive_count_gln_eterator =
		    primitive_count_list.iterator();
		GraphLatticeNode already_with_primitive_count_gln;
		while (same_primitive_count_gln_eterator.hasNext()) {
		    already_with_primitive_count_gln =
			same_primitive_count_gln_eterator.next();
		    // A null result means there is no relabeling under which the two nodes match.
		    if (new_gln.matchToAnotherGraphLatticeNode(already_with_primitive_count_gln)
			== null) {
			// no match under relabeling
			continue;
		    }
		    // this gln is equivalent to the new_gln
		    redundant_p = true;
		    break;
		}
	    } else {
		// first gln with these counts
		primitive_count_list = new ArrayList<GraphLatticeNode>();
		local_primitive_count_hashmap.put(primitive_count_string,
						  primitive_count_list);
	    }
	    
	    if (redundant_p) {
		continue;
	    }

	    // this is a new node
	    primitive_count_list.add(new_gln);
	    
	    new_extension_glns.add(new_gln);

	    // make the strut with an identity mapping table

	    int[] junction_mapping_table = new int[new_size-1];
	    
	    for (i=0;i<new_size-1; i++) {
		junction_mapping_table[i] = i;
	    }

	    Strut new_strut =
		new Strut(gln, new_gln,
			  extension_option, 
			  new_size-1,     // index of the new junction
			  junction_mapping_table);

	    // The strut is registered on both ends, so it can be walked upward from gln and downward
	    // from new_gln.
	    gln.addUpwardStrut(new_strut);
	    new_gln.addDownwardStrut(new_strut);

	    // time adding the non-parent struts
	    start_time = System.nanoTime();
	    // This runs after the parent strut is in place.
	    new_gln.addNonParentStruts(this);
	    stop_time = System.nanoTime();
	    elapsed_time = stop_time - start_time;
	    m_add_nonparent_struts_time += elapsed_time;

	}
	return new_extension_glns;
    }

    /**
     * Builds a node from the data graph and returns the equivalent lattice node, or null if the
     * lattice has none.
     */
    public GraphLatticeNode getGraphLatticeNodeToMatchDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
	GraphLatticeNode target_gln = new GraphLatticeNode(mrjdg);

	return isEquivalentGLNAlreadyThere(target_gln);
    }


    public HashSet<GraphLatticeNode> getGraphLatticeNodesThatMatchToDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
	return getGLNsThatMatchToDataGraph(mrjdg);
    }
    public HashSet<GraphLatticeNode> getGLNsThatMatchToDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
	return getGLNsThatMatchToDataGraph(getAllNodes(),
					   mrjdg);
    }
   
    /** returns the nodes in gln_list that have a mapping set for mrjdg.
     */
    public HashSet<GraphLatticeNode> getGLNsThatMatchToDataGraph(Collection<GraphLatticeNode> gln_list,
							  ModelRectilinearJunctionDataGraph mrjdg) {
    
	HashSet<GraphLatticeNode> matching_gln_list = new HashSet<GraphLatticeNode>();
	GraphLatticeNode gln;
	GraphNodeMappingSet map_set;

	Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
	while (gln_iterator.hasNext()) {
	    gln = gln_iterator.next();
	    // A node counts only if a mapping set for mrjdg is already registered, so matching must
	    // have run first.
	    map_set = gln.getMappingSetForDataGraph(mrjdg);
	    if(map_set != null) {
		matching_gln_list.add(gln);
	    }
	}
	return matching_gln_list;
    }

    /** Check if a gln equivalent to gln already exists.
     * Check if an existing gln has the same number of each junction types
     * and an equivalent topology.  
     * Iterate over existing nodes that have the same
     * sizes and primitive type counts.
     * Returns the equivalent gln, or null if there is none.
     */
    public GraphLatticeNode isEquivalentGLNAlreadyThere(GraphLatticeNode gln) { 

	int subgraph_size = gln.getSubgraphSize();
	// These arrays are allocated once and passed to every matching3 call below.
	int[] mapping_array = new int[subgraph_size];
	boolean[] node_mapped_flag_array = new boolean[subgraph_size];

	String primitive_count_string =
	    gln.primitiveTypeCountsToString();
	HashMap<String, ArrayList<GraphLatticeNode>> primitive_count_gln_hashmap =
	    m_primitive_junction_counts_to_gl_nodes_at_level.get(subgraph_size);
	ArrayList<GraphLatticeNode> same_primitive_count_glns =
	    primitive_count_gln_hashmap.get(primitive_count_string);
	// When no node at this level has the same primitive counts, none can be equivalent.
	if (same_primitive_count_glns == null) {
	    return null;
	}
	Iterator<GraphLatticeNode> gln_iterator = same_primitive_count_glns.iterator();
	// The start junction is taken from the primitive type with the fewest nonzero occurrences in
	// gln. Only junctions of that type in spc_gln can be its image, so the other junctions are
	// skipped before the costly match. The result holds the type at [0] and the index at [1].
	int[] primitive_type_and_index_pair = 
	    GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(gln.m_primitive_junction_type_counts, gln.m_junction_type_array);
	int start_gln_junction_type = primitive_type_and_index_pair[0];
	int start_gln_junction_index = primitive_type_and_index_pair[1];
	while (gln_iterator.hasNext()) {
	    GraphLatticeNode spc_gln = gln_iterator.next();
	    for (int spc_gln_junction_index=0; spc_gln_junction_index<subgraph_size; spc_gln_junction_index++) {
		if(spc_gln.m_junction_type_array[spc_gln_junction_index] !=
		   start_gln_junction_type) {
		    continue;
		}
		boolean matching3_res =
		    GraphLatticeNode.matching3(gln.m_junction_type_array,
					       gln.m_link_array,
					       start_gln_junction_index,
					       spc_gln.m_junction_type_array,
					       spc_gln.m_link_array,
					       spc_gln_junction_index,
					       mapping_array,
					       node_mapped_flag_array
					       );
		if (matching3_res) {
		    return spc_gln;
		}
	    }
	}
	return null;
	
    }

    /* compare the sweep-up and the brute force matching times over multiple mrjdgs
     */

    public void compareMatchTimings(ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs,
				    int how_many_mrjdgs_to_use,
				    int how_many_runs_per_mrjdg) {
	int mrjdg_count = 0;
	
	double time_sum = 0.0;
	double bf_time_sum = 0.0;

	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdgs.iterator();

	while (mrjdg_iterator.hasNext() &&
	       (mrjdg_count++ < how_many_mrjdgs_to_use)) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();

	    double time;
	    time = testMatchTiming(mrjdg, how_many_runs_per_mrjdg, false);
	    time_sum += time;

	    double bf_time;
	    bf_time = testMatchTimingBruteForce(mrjdg, how_many_runs_per_mrjdg,
						false);
	    bf_time_sum += bf_time;
	}
	// If mrjdgs is empty, the loop never runs and both averages become 0.0/0.0, which is NaN.
	time_sum /= (double)mrjdg_count;
	bf_time_sum /= (double)mrjdg_count;
	DebugOutput.println("final averages levels " + m_total_levels_so_far);
	DebugOutput.println(" time: " + Util.truncateDoubleString(time_sum, 3) +
			    " bf_time: " + Util.truncateDoubleString(bf_time_sum, 3));
	
    }


    public double testMatchTimingBruteForce(ModelRectilinearJunctionDataGraph data_graph,
					    int n_times) {
	return testMatchTimingBruteForce(data_graph, n_times, true);
    }

    public double testMatchTimingBruteForce(ModelRectilinearJunctionDataGraph data_graph,
			    int n_times,
			    boolean tell) {
	long time_sum = 0;
	long min_time = Long.MAX_VALUE;
	// Every run starts with all mappings cleared, so each one matches from scratch. The fastest
	// run is the one reported.
	for (int count=0; count<n_times; count++) {
	    clearAllNodesMappings();
	    long this_time =
		testMatchTimingBruteForce(data_graph);
	    time_sum += this_time;
	    min_time =
		Fmath.min(min_time,
			  this_time);
	}
	// The minimum time in nanoseconds is turned into microseconds per node. For example, 2,000,000
	// ns over 500 nodes gives 4.0. With n_times 0, min_time stays Long.MAX_VALUE.
	double microseconds_per_node = min_time/(1000.0*getNodeCount());
	if (tell) {
	    DebugOutput.println(" total time: " +
				Util.formatLongWithCommas(time_sum) +
				" average time seconds: " + 1.0 * 
				time_sum/(1000000.0*n_times) + "   " +
				(time_sum/(1000.0*n_times*
					   getNodeCount())) + " microseconds / node");
	    DebugOutput.println(" min time: " +
				Util.formatLongWithCommas(min_time) +
				" min time seconds: " + 1.0 * 
				min_time/(1000000.0) + "   " +
				(min_time/(1000.0*getNodeCount())) +
				" microseconds / node");
	}
	return microseconds_per_node;

    }

    /** testMatchTimingBruteForce measures the performance for
     * matching by brute force.
     */

    public long testMatchTimingBruteForce(ModelRectilinearJunctionDataGraph data_graph) {
	long start_time = System.nanoTime();
	matchMRJDGWithGLNodesBruteForce(data_graph);
	long stop_time = System.nanoTime();
	long elapsed_time = stop_time - start_time;
	return elapsed_time;
    }

    public int matchMRJDGWithGLNodesBruteForce(ModelRectilinearJunctionDataGraph data_graph) {
	int this_level_match_count;
	int total_match_count = 0;

	// Levels are indexed by subgraph size starting at 1, so index 0 is never matched.
	for (int level_i=1; level_i <= m_total_levels_so_far; level_i++) {
	    this_level_match_count =
		matchMRJDGWithGLNodesAtLevelBruteForce(level_i, data_graph);
	    total_match_count += this_level_match_count;
	}

	return total_match_count;

    }

    /** matchMRJDGWithGLNodesAtLevelBruteForce links graph lattice nodes at a
     * given level with a data graph by matching each node directly
     * to the data graph, reusing mapping sets that already exist.
     * Returns the total number of matches.
     */

    public int matchMRJDGWithGLNodesAtLevelBruteForce(int matching_level,
				    ModelRectilinearJunctionDataGraph data_graph) {

	HashSet<GraphLatticeNode> all_nodes_at_matching_level =
	    m_graph_lattice_nodes.get(matching_level);

	Iterator<GraphLatticeNode> gln_iterator =
	    all_nodes_at_matching_level.iterator();

	int total_match_count = 0;
	while (gln_iterator.hasNext()) {
	    GraphLatticeNode gl_node = gln_iterator.next();

	    GraphNodeMappingSet existing_mapping_set =
		gl_node.getMappingSetForDataGraph(data_graph);

	    // An existing mapping set is only counted, not recomputed. This is why the timing runs
	    // clear all mappings before each run.
	    if(existing_mapping_set != null) {
		total_match_count += existing_mapping_set.getMappingSetSize();
		continue;
	    }

	    // if there is no mapping set for this gln, create one.
	    // find all mappings of gl_node to data_graph
	    GraphNodeMappingSet mapping_set = 
		GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(gl_node,
									data_graph);

	    // A null set means no match. Nothing is registered, so a later call will try this node
	    // again.
	    if (mapping_set != null) {
		gl_node.registerDataGraph(data_graph, mapping_set);
		int this_num_matches =
		    mapping_set.getMappingSetSize();
		total_match_count += this_num_matches;
	    }

	}
	return total_match_count;
    }

    /** measures the performance for
     * matching of one data graph across the whole lattice
     * using the sweep-up algorithm.
     */

    public double testMatchTiming(ModelRectilinearJunctionDataGraph data_graph,
				  int n_times) {
	return testMatchTiming(data_graph, n_times, true);
    }

    public double testMatchTiming(ModelRectilinearJunctionDataGraph data_graph,
			    int n_times,
			    boolean tell) {
	long time_sum = 0;
	long min_time = Long.MAX_VALUE;
	for (int count=0; count<n_times; count++) {
	    clearAllNodesMappings();
	    long this_time =
		testMatchTiming(data_graph);
	    time_sum += this_time;
	    min_time =
		Fmath.min(min_time,
			  this_time);
	}
	// This uses the same per-node figure as the brute force timing, so the two results can be
	// compared directly.
	double microseconds_per_node = min_time/(1000.0*getNodeCount());
	if (tell) {
	    DebugOutput.println(" total time: " +
				Util.formatLongWithCommas(time_sum) +
				" average time seconds: " + 1.0 * 
				time_sum/(1000000.0*n_times) + "   " +
				(time_sum/(1000.0*n_times*
					   getNodeCount())) + " microseconds / node");
	    DebugOutput.println(" min time: " +
				Util.formatLongWithCommas(min_time) +
				" min time seconds: " + 1.0 * 
				min_time/(1000000.0) + "   " +
				(min_time/(1000.0*getNodeCount())) +
				" microseconds / node");
	}
	return microseconds_per_node;

    }

    /** testMatchTiming measures the performance for
     * matching of one data graph across the whole lattice
     * using the sweep-up algorithm.
     */

    public long testMatchTiming(ModelRectilinearJunctionDataGraph data_graph) {
	long start_time = System.nanoTime();
	matchMRJDGWithGLNodesSweepUpward(data_graph);
	long stop_time = System.nanoTime();
	long elapsed_time = stop_time - start_time;
	return elapsed_time;
    }

    public void matchMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    matchMRJDGWithGLNodesSweepUpward(mrjdg);
	}
    }

    public void matchMRJDGsRetainOnlyLevelNMappings(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,
						    int retain_mappings_only_at_level_n) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    matchMRJDGWithGLNodesSweepUpward(mrjdg);
	    // The clear runs after each data graph's sweep, so that sweep still sees the lower-level
	    // mappings it builds on.
	    clearAllMappingsUpToLevelN(retain_mappings_only_at_level_n - 1);
	}
    }

    public void matchMRJDGsLimitMappings(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    matchMRJDGWithGLNodesSweepUpward(mrjdg);
	    // The excess mappings are trimmed after each data graph's sweep, not once at the end.
	    checkForGLNsMaxedOutMappingSetCountAndClearExcessMappings();
	}
    }

    public void unmapMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
	Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator =
	    mrjdg_list.iterator();
	while (mrjdg_iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg =
		mrjdg_iterator.next();
	    unmapMRJDGToGLNodesSweepUpward(mrjdg);
	}
    }


    /**
     * Matching first gives every reachable level its mapping set for mrjdg. Removal then starts at
     * level 1 and climbs through upward struts. It climbs only through nodes that had a mapping
     * set, so a node with none stops the climb along that path.
     */
    public void unmapMRJDGToGLNodesSweepUpward(ModelRectilinearJunctionDataGraph mrjdg) {
	// match it upward then unmap it from the bottom level upward
	matchMRJDGWithGLNodesSweepUpward(mrjdg);

	HashSet<GraphLatticeNode> possibly_mapped_glns_next_level =
		new HashSet<GraphLatticeNode>();
	GraphLatticeNode possibly_mapped_gln_next_level;

	// first unmap all of the lowest level mappings.
	HashSet<GraphLatticeNode> level1_glns = getNodesAtLevel(1);
	Iterator<GraphLatticeNode> level1_gln_iterator =
		level1_glns.iterator();
	while (level1_gln_iterator.hasNext()) {
	    GraphLatticeNode gln = level1_gln_iterator.next();
	    GraphNodeMappingSet gnms =
		gln.getMappingSetForDataGraph(mrjdg);
	    if(gnms != null) {		    
		// remove the mapping set
		gln.removeMappingSet(gnms);

		Iterator<Strut> strut_iterator =
		    gln.getUpwardStruts().values().iterator();
		while (strut_iterator.hasNext()) {
		    Strut strut = strut_iterator.next();
		    possibly_mapped_gln_next_level = strut.m_child;

		    // this might be added more than once to possibly_mapped_glns_next_level,
		    // but that is OK because it is a hashset.

		    possibly_mapped_glns_next_level.add(possibly_mapped_gln_next_level);
		}
	    }
	}

	// now propagate unmapping up from lower level mapped nodes.
	while (possibly_mapped_glns_next_level.size() > 0) {
	    // the nodes gathered on the previous pass are processed on this pass,
	    // while the nodes they support are gathered into a new set.
	    HashSet<GraphLatticeNode> possibly_mapped_glns_this_level =
		possibly_mapped_glns_next_level;
	    // The set gathered on the last pass becomes this pass's work, and a fresh set collects the
	    // next level.
	    possibly_mapped_glns_next_level =
		new HashSet<GraphLatticeNode>();

	    Iterator<GraphLatticeNode> gln_iterator =
		possibly_mapped_glns_this_level.iterator();
	    while (gln_iterator.hasNext()) {
		GraphLatticeNode gln = gln_iterator.next();
		GraphNodeMappingSet gnms =
		    gln.getMappingSetForDataGraph(mrjdg);
		if(gnms != null) {		    
		    // remove the mapping set
		    gln.removeMappingSet(gnms);

		    Iterator<Strut> strut_iterator =
			gln.getUpwardStruts().values().iterator();
		    while (strut_iterator.hasNext()) {
			Strut strut = strut_iterator.next();
			possibly_mapped_gln_next_level = strut.m_child;

			// this might be added more than once to possibly_mapped_glns_next_level,
			// but that is OK because it is a hashset.

			possibly_mapped_glns_next_level.add(possibly_mapped_gln_next_level);
		    }

		}

	    }
	}

    }

    /**
     * Level 1 is matched by brute force. Each higher level is matched from the mappings of the
     * level below, so levels must be visited in ascending order.
     */
    public int matchMRJDGWithGLNodesSweepUpward(ModelRectilinearJunctionDataGraph data_graph) {
	int this_level_match_count;
	int total_match_count = 0;

	// first match at level 1 - the lowest level without any struts leading down.
	// use the BruteForce procedure
	total_match_count =
	    matchMRJDGWithGLNodesAtLevelBruteForce(1, data_graph);

	// now link to higher levels of site_models using the UseMappings procedure.
	for (int to_level_i=2; to_level_i <= m_total_levels_so_far; to_level_i++) {
	    this_level_match_count =
		matchMRJDGWithGLNodesAtLevelUseMappings(to_level_i, data_graph);
	    total_match_count += this_level_match_count;
	}

	return total_match_count;
    }

   
}
