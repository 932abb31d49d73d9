package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.RufConcreteObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A lattice of junction subgraphs (GraphLatticeNodes) by level, level n holding the subgraphs of n
 * junctions. Level 1 holds the 13 primitive junction types; a level is grown from the one below by
 * extending each node, where it maps onto a data graph, with one more junction of that data graph,
 * keeping only extensions not already in the lattice under some relabeling. New nodes are joined
 * to their parents by struts. Nodes are also indexed by their primitive junction counts per level
 * (a DList of nodes per counts string) for the equivalence tests.
 */
public class GraphLattice extends RufConcreteObject {

	public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes;
	public ArrayList<HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes;
	public ArrayList<HashMap<String, DList>> m_primitive_junction_counts_to_gl_nodes_at_level;
	public int m_total_levels_so_far;

	// clusters of data graphs, as read from a project file
	public DList m_mrjdg_cluster_list;
	public DList m_unknown_cluster_membership_mrjdgs;
	public HashMap m_mrjdg_cluster_hm;
	public HashMap m_cluster_name_cluster_hm;
	public HashMap m_mrjdg_cluster_name_hm;

	public GraphLattice() {
		m_graph_lattice_nodes = new ArrayList<HashSet<GraphLatticeNode>>();
		m_accepted_graph_lattice_nodes = new ArrayList<HashSet<GraphLatticeNode>>();
		m_primitive_junction_counts_to_gl_nodes_at_level = new ArrayList<HashMap<String, DList>>();
		// slot 0 stays empty: levels are 1-based
		m_graph_lattice_nodes.add(null);
		m_accepted_graph_lattice_nodes.add(null);
		m_primitive_junction_counts_to_gl_nodes_at_level.add(null);
		m_total_levels_so_far = 0;
		m_mrjdg_cluster_list = new DList();
		m_unknown_cluster_membership_mrjdgs = new DList();
		m_mrjdg_cluster_hm = new HashMap();
		m_cluster_name_cluster_hm = new HashMap();
		m_mrjdg_cluster_name_hm = new HashMap();
		for (int i = 0; i < GraphLatticeNode.PRIMITIVE_TYPE_COUNT; i++) {
			GraphLatticeNode node = new GraphLatticeNode("primitive", i);
			addGraphLatticeNodeToLattice(node);
			acceptGraphLatticeNode(node);
		}
		m_total_levels_so_far = 1;
	}

	/** EAST 0 <-> WEST 2, NORTH 1 <-> SOUTH 3. */
	public static int oppositeDirection(int dir) {
		return (dir + 2) % 4;
	}

	/** Grows the lattice level by level up to expand_to_level from the data graph, then matches the graph at that level. */
	public void expandToLevel(int expand_to_level, ModelRectilinearJunctionDataGraph mrjdg) {
		for (int i = 2; i <= expand_to_level; i++)
			expandOneLevelUpFrom(i - 1, mrjdg);
		matchMRJDGWithGLNodesAtLevelBruteForce(expand_to_level, mrjdg);
	}

	/** Adds (and accepts) the extensions of every node at previous_level found in the data graph; returns their number. */
	public int expandOneLevelUpFrom(int previous_level, ModelRectilinearJunctionDataGraph mrjdg) {
		int nodes_added_count = 0;
		GraphLatticeNode.resetTestForNeededStrutCount();
		GraphLatticeNode.resetTestForNeededStrutTimer();
		if (previous_level == 1)
			matchMRJDGWithGLNodesAtLevelBruteForce(previous_level, mrjdg);
		else
			matchMRJDGWithGLNodesAtLevelUseMappings(previous_level, mrjdg);

		HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(previous_level);
		if (glns_at_level == null)
			return 0;
		// the set is copied because new nodes may join the lattice while it is walked
		for (GraphLatticeNode gln : new ArrayList<GraphLatticeNode>(glns_at_level)) {
			HashMap extension_options = gln.determineExtensionOptionsFromAllMappingSets();
			ArrayList<GraphLatticeNode> new_glns = generateExtensionsToGraphLatticeNode(gln, extension_options);
			nodes_added_count += new_glns.size();
			for (GraphLatticeNode new_gln : new_glns) {
				addGraphLatticeNodeToLattice(new_gln);
				acceptGraphLatticeNode(new_gln);
			}
		}
		m_total_levels_so_far = Math.max(m_total_levels_so_far, previous_level + 1);
		return nodes_added_count;
	}

	/**
	 * The new nodes, one junction larger than gln, for the extension options (junction type, then
	 * the index in gln linked in each direction or -1), leaving out those equivalent to a node
	 * already in the lattice or made earlier in this call. Each is joined to gln by a strut and to
	 * its other parents by addNonParentStruts.
	 */
	public ArrayList<GraphLatticeNode> generateExtensionsToGraphLatticeNode(GraphLatticeNode gln, HashMap extension_options) {
		ArrayList<GraphLatticeNode> new_extension_glns = new ArrayList<GraphLatticeNode>();
		HashMap<String, ArrayList<GraphLatticeNode>> local_primitive_count_hashmap = new HashMap<String, ArrayList<GraphLatticeNode>>();
		int new_size = gln.getDegree() + 1;
		int extension_index = new_size - 1;
		Iterator eo_iterator = extension_options.values().iterator();
		while (eo_iterator.hasNext()) {
			int[] extension_option = (int[]) eo_iterator.next();
			int[] new_junction_type_array = new int[new_size];
			int[][] new_link_array = new int[new_size][];
			System.arraycopy(gln.m_junction_type_array, 0, new_junction_type_array, 0, new_size - 1);
			new_junction_type_array[extension_index] = extension_option[0];
			for (int i = 0; i < new_size - 1; i++)
				new_link_array[i] = gln.m_link_array[i].clone();
			new_link_array[extension_index] = new int[4];
			for (int dir = 0; dir < 4; dir++) {
				int link_to_gln_index = extension_option[1 + dir];
				if (link_to_gln_index >= 0) {
					new_link_array[link_to_gln_index][oppositeDirection(dir)] = extension_index;
					new_link_array[extension_index][dir] = link_to_gln_index;
				}
				else
					new_link_array[extension_index][dir] = -1;
			}
			GraphLatticeNode new_gln = new GraphLatticeNode(new_junction_type_array, new_link_array);

			if (isEquivalentGLNAlreadyThere(new_gln) != null)
				continue;
			String primitive_count_string = new_gln.primitiveTypeCountsToString();
			ArrayList<GraphLatticeNode> primitive_count_list = local_primitive_count_hashmap.get(primitive_count_string);
			boolean redundant_p = false;
			if (primitive_count_list != null) {
				for (GraphLatticeNode other : primitive_count_list)
					if (new_gln.matchToAnotherGraphLatticeNode(other) != null) {
						redundant_p = true;
						break;
					}
			}
			else {
				primitive_count_list = new ArrayList<GraphLatticeNode>();
				local_primitive_count_hashmap.put(primitive_count_string, primitive_count_list);
			}
			if (redundant_p)
				continue;
			primitive_count_list.add(new_gln);
			new_extension_glns.add(new_gln);

			// the old junctions keep their indices in the new node
			int[] junction_mapping_table = new int[new_size - 1];
			for (int i = 0; i < new_size - 1; i++)
				junction_mapping_table[i] = i;
			Strut new_strut = new Strut(gln, new_gln, extension_option, extension_index, junction_mapping_table);
			gln.addUpwardStrut(new_strut);
			new_gln.addDownwardStrut(new_strut);
			new_gln.addNonParentStruts(this);
		}
		return new_extension_glns;
	}

	/** The node of the lattice equivalent to gln under some relabeling of its junctions, or null. */
	public GraphLatticeNode isEquivalentGLNAlreadyThere(GraphLatticeNode gln) {
		int subgraph_size = gln.getDegree();
		if (subgraph_size >= m_primitive_junction_counts_to_gl_nodes_at_level.size())
			return null;
		DList same_primitive_count_glns = m_primitive_junction_counts_to_gl_nodes_at_level.get(subgraph_size).get(gln.primitiveTypeCountsToString());
		if (same_primitive_count_glns == null)
			return null;
		int[] mapping_array = new int[subgraph_size];
		boolean[] node_mapped_flag_array = new boolean[subgraph_size];
		int[] primitive_type_and_index_pair =
			GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(gln.m_primitive_junction_type_counts, gln.m_junction_type_array);
		int start_gln_junction_type = primitive_type_and_index_pair[0];
		int start_gln_junction_index = primitive_type_and_index_pair[1];
		Enumeration e = same_primitive_count_glns.elements();
		while (e.hasMoreElements()) {
			GraphLatticeNode spc_gln = (GraphLatticeNode) e.nextElement();
			for (int j = 0; j < subgraph_size; j++) {
				if (spc_gln.m_junction_type_array[j] != start_gln_junction_type)
					continue;
				if (GraphLatticeNode.matching3(gln.m_junction_type_array, gln.m_link_array, start_gln_junction_index,
						spc_gln.m_junction_type_array, spc_gln.m_link_array, j, mapping_array, node_mapped_flag_array))
					return spc_gln;
			}
		}
		return null;
	}

	/** Matches each node at the level directly against the data graph (nodes already matched to it are only counted); returns the number of mappings. */
	public int matchMRJDGWithGLNodesAtLevelBruteForce(int matching_level, ModelRectilinearJunctionDataGraph data_graph) {
		HashSet<GraphLatticeNode> nodes = getNodesAtLevel(matching_level);
		if (nodes == null)
			return 0;
		int total_match_count = 0;
		for (GraphLatticeNode gl_node : nodes) {
			GraphNodeMappingSet existing_mapping_set = gl_node.getMappingSetForDataGraph(data_graph);
			if (existing_mapping_set != null) {
				total_match_count += existing_mapping_set.getMappingSetSize();
				continue;
			}
			GraphNodeMappingSet mapping_set = GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(gl_node, data_graph);
			if (mapping_set != null) {
				gl_node.registerDataGraph(data_graph, mapping_set);
				total_match_count += mapping_set.getMappingSetSize();
			}
		}
		return total_match_count;
	}

	/** Matches each node at the level (above 1) by extending its parents' mappings; returns the number of mappings. */
	public int matchMRJDGWithGLNodesAtLevelUseMappings(int matching_level, ModelRectilinearJunctionDataGraph data_graph) {
		HashSet<GraphLatticeNode> nodes = getNodesAtLevel(matching_level);
		if (matching_level <= 1 || nodes == null)
			return 0;
		int total_match_count = 0;
		for (GraphLatticeNode gl_node : nodes) {
			GraphNodeMappingSet mapping_set = gl_node.matchToDataGraphUsingParentMappings(data_graph);
			if (mapping_set != null) {
				gl_node.registerDataGraph(data_graph, mapping_set);
				total_match_count += mapping_set.getMappingSetSize();
			}
		}
		return total_match_count;
	}

	/** The nodes at the level, or null above the top level. */
	public HashSet<GraphLatticeNode> getNodesAtLevel(int level) {
		if (level > m_total_levels_so_far || level >= m_graph_lattice_nodes.size())
			return null;
		return m_graph_lattice_nodes.get(level);
	}

	public HashSet<GraphLatticeNode> getAcceptedNodesAtLevel(int level) {
		return m_accepted_graph_lattice_nodes.get(level);
	}

	/** Puts the node in its level (its degree) and in that level's primitive counts index. */
	public void addGraphLatticeNodeToLattice(GraphLatticeNode gln) {
		int level = gln.getDegree();
		while (m_graph_lattice_nodes.size() <= level) {
			m_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
			m_accepted_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
			m_primitive_junction_counts_to_gl_nodes_at_level.add(new HashMap<String, DList>());
		}
		if (!m_graph_lattice_nodes.get(level).add(gln))
			return;
		HashMap<String, DList> counts_hm = m_primitive_junction_counts_to_gl_nodes_at_level.get(level);
		String counts = gln.primitiveTypeCountsToString();
		DList same_counts = counts_hm.get(counts);
		if (same_counts == null) {
			same_counts = new DList();
			counts_hm.put(counts, same_counts);
		}
		same_counts.add(gln);
	}

	public void acceptGraphLatticeNode(GraphLatticeNode gln) {
		m_accepted_graph_lattice_nodes.get(gln.getDegree()).add(gln);
	}
}
