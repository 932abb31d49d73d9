/*
 * Represents one node of a lattice of junction subgraphs: a small graph of typed rectilinear
 * junctions, each with up to four directional links, plus per-type counts that serve as a lookup
 * key. Nodes are joined by struts, with upward struts keyed by a string of the added junction's
 * descriptor and downward struts indexed by the junction the strut adds; the ancestor walks,
 * parent-based matching and histogram measures all follow these struts. matching3 is the shared
 * subgraph matcher, and each node-to-node test starts it from a junction chosen by
 * GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount. Mapping sets are kept per data
 * graph in a HashMap, where they are extended from a parent's mappings, counted and cleared. The
 * node can also be written to and read back from XML and drawn in a viewer.
 */
package com.cymelia.parc.pda.graphlattice11;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Graphics;
import java.io.BufferedWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Node;



/*
	Simple functional assumption.
	Always uphill.
	allow as many struts at a time as possible , at same level, if able to be on same graph.
	*/

@SuppressWarnings("unused")
public class GraphLatticeNode extends RufConcreteObject implements Cloneable{

	
	/**
	 * Data graph this node was built from, set only by the data-graph constructor. drawSelf draws
	 * through it and clone rebuilds from it, so when it is null drawSelf only logs.
	 */
	public ModelRectilinearJunctionDataGraph m_reference_MRJDG_subgraph;
	
	/**
	 * One mapping set per data graph. registerDataGraph stores only nonempty sets built for a node
	 * of the same size, and clearAllMappings and the maxed-out check empty or replace this map.
	 * Every mapping count and extension option is read from here.
	 */
	public HashMap<ModelRectilinearJunctionDataGraph,GraphNodeMappingSet> m_data_graph_to_mapping_sets_hm;

		
	public int m_subgraph_size; // number of junction nodes in this graph

	/**
	 * Indexed by primitive type 0..12. Joined with commas, it forms the key that
	 * addNonParentStruts uses to find nodes one junction smaller.
	 */
	public int m_primitive_junction_type_counts[]; // counts of instances of each primitive type: used for matching data-graphs

	/**
	 * Holds junction i's primitive type, an index into ms_primitive_type_string_array; its length
	 * equals m_subgraph_size.
	 */
	public int m_junction_type_array[]; // typed junction objects

	/**
	 * Row i holds, for each of the four directions, the index of the junction linked that way or
	 * -1. validate checks that each link is mirrored by the partner.
	 */
	public int m_link_array[][]; // index values of junction object nodes.

	/**
	 * Keyed by Util.concatenateIntArrayToString of the strut's extension descriptor, so two struts
	 * with the same descriptor can't both be kept; the later put replaces the earlier one.
	 */
	public HashMap<String,Strut> m_upward_struts;

	/**
	 * Slot i holds the strut whose m_primitive_index is i, meaning the strut from a parent that
	 * adds junction i. A new strut for the same slot replaces the old one.
	 */
	public Strut m_downward_struts[]; // one strut for each junction index of this graph

	
	public GraphLattice m_owning_graph_lattice;
	
	/**
	 * Leaves every array and map null because init is not called, so m_subgraph_size must be set
	 * and init run before the node is used.
	 */
	public GraphLatticeNode()
		{
		m_reference_MRJDG_subgraph = null;
		}
	
// primitive type indices from 0 to 12
	public static final int PRIMITIVE_TYPE_COUNT = 13;
	/**
	 * Display names for primitive types 0..12, used by describe. They are labels for the indices
	 * only.
	 */
	public static String ms_primitive_type_string_array[] =
		{
		"left_end",			"up_end",			"right_end",		"down_end",
		    "ur_L",	 			"lr_L",				"ll_L",				"ul_L",
		 "down_T",			"left_T",			  "up_T",			"right_T",
			"cross"
		};

	public static final int GNM_INDEX_MAX = 9;

	/**
	 * Builds an empty graph of num_mrjs junctions. Java zero-fills new int arrays, so every type
	 * is 0 and every link slot is 0 rather than -1, and the type counts stay zero; the caller has
	 * to fill both arrays.
	 */
	public GraphLatticeNode(int num_mrjs)
		{
		m_subgraph_size = num_mrjs;
		init();
		}
	
	
	/**
	 * Allocates every per-node array and map from m_subgraph_size, so it must run after the size
	 * is set. Calling it again drops all struts and mapping sets.
	 */
	public void init()
		{
		m_junction_type_array = new int[m_subgraph_size];
		m_link_array          = new int[m_subgraph_size][4];
		m_primitive_junction_type_counts = new int[PRIMITIVE_TYPE_COUNT];
		for(int i=0; i<PRIMITIVE_TYPE_COUNT; i++)
			m_primitive_junction_type_counts[i] = 0;
		m_data_graph_to_mapping_sets_hm = new HashMap<ModelRectilinearJunctionDataGraph,GraphNodeMappingSet>();
		m_upward_struts   = new HashMap<String,Strut>();
		m_downward_struts = new Strut[m_subgraph_size];
		}
	
// create a GraphLatticeNode that is just a primitive type, no other junctions or links	
	public GraphLatticeNode(String t, int primitiveType)
		{
		if(t != "primitive")
			{
			DebugOutput.println("construct a GraphLatticeNode of one primitive type junction - usage: GraphLatticeNode( \" primitive \", int primitiveType)");
			return;
			}
		if(primitiveType < 0 || primitiveType >= PRIMITIVE_TYPE_COUNT)
			{
			DebugOutput.println("construct a GraphLatticeNode of one primitive type junction: primitiveType 0-12)");
			return;
			}
		m_subgraph_size = 1; // number of junctions in this descendent graph
		init();

		for(int i=0; i<m_subgraph_size; i++)
			for(int j=0; j<4; j++)
				m_link_array[i][j] = -1;
		m_junction_type_array[0] = primitiveType;
		m_primitive_junction_type_counts[primitiveType]++;
		}
	
	
	
	/**
	 * Builds a node from a data graph. Its junction types, links and type counts come through
	 * ArrayUtils and replace what init allocated, while init still supplies the maps and the strut
	 * array. The bounding box is taken from the data graph, and a horizontal pose is built from it
	 * for drawSelf.
	 */
	public GraphLatticeNode(ModelRectilinearJunctionDataGraph mrjdg)
		{
		m_subgraph_size = mrjdg.getJunctionCount();
		init();

		m_junction_type_array = ArrayUtils.copy1dArray(mrjdg.getJunctionTypeArray());
		m_link_array          = ArrayUtils.copy2dArray(mrjdg.getLinkArray());
		m_primitive_junction_type_counts = ArrayUtils.copy1dArray(mrjdg.m_primitive_junction_type_counts);
		m_reference_MRJDG_subgraph = mrjdg;
		m_bbox = mrjdg.m_bbox;
		m_pose = new Pose(m_bbox, Geometry.HORIZONTAL);
		// When validation on creation is on, an inconsistent link table is logged together with
		// this node's string.
		if(ms_validate_on_creation)
			{
			boolean valid_p = validate(true);
			if(! valid_p)
				{
				DebugOutput.println("Invalid GraphLatticeNode "+toString());
				s.pause();
				}
			}
		}
	
	/**
	 * Global switch read only by the data-graph and array constructors; the primitive and size
	 * constructors never validate.
	 */
	public static boolean ms_validate_on_creation = true;
	public static void setValidateOnCreation(boolean val) {ms_validate_on_creation = val;}
	
	
	/**
	 * Builds a node around the given arrays without copying them, so later changes by the caller
	 * show through. Type counts are rebuilt from the types, and any type outside 0..12 makes the
	 * count update throw. No reference data graph, bbox or pose is set. parseGLNsNodeList builds
	 * nodes through this constructor.
	 */
	public GraphLatticeNode(int [] junction_type_array, int [][] link_array)
		{
		m_subgraph_size = junction_type_array.length;
		m_junction_type_array = junction_type_array;
		m_link_array          = link_array;
		m_data_graph_to_mapping_sets_hm = new HashMap<ModelRectilinearJunctionDataGraph,GraphNodeMappingSet>();
		m_upward_struts   = new HashMap<String,Strut>();
		m_downward_struts = new Strut[m_subgraph_size];
		m_primitive_junction_type_counts = new int[PRIMITIVE_TYPE_COUNT];
		for(int i=0; i<m_subgraph_size; i++)
			{
			int type = junction_type_array[i];
			m_primitive_junction_type_counts[type]++;
			}
		m_reference_MRJDG_subgraph = null;
		if(ms_validate_on_creation)
			{
			boolean valid_p = validate(true);
			if(! valid_p)
				{
				DebugOutput.println("Invalid GraphLatticeNode "+toString());
				s.pause();
				}
			}
		}
	
	/**
	 * Returns the thirteen counts joined by commas, the same format
	 * intArrayToPrimitiveTypeCountsString produces. For example, a node holding a single left_end
	 * gives "1,0,0,0,0,0,0,0,0,0,0,0,0".
	 */
	public String primitiveTypeCountsToString()
		{
		String primitive_type_count_string_array[] = intArrayToStringArray(m_primitive_junction_type_counts);
		String primitive_count_string = stringArrayToString(primitive_type_count_string_array,",");
		return primitive_count_string;
		}
	
	public String [] primitiveTypeCountsArrayToStringArray()
		{
		String a[] = new String[PRIMITIVE_TYPE_COUNT];
		for(int i=0; i<PRIMITIVE_TYPE_COUNT; i++)
			a[i] = Integer.toString(m_primitive_junction_type_counts[i]);
		return a;
		}
	
	
    /**
     * Forms the lookup key for the lattice's count-to-node maps. Equal count arrays always give
     * the same string, so nodes with the same type counts find each other.
     */
    public static String intArrayToPrimitiveTypeCountsString(int int_array[])
    	{
    	String a[] = intArrayToStringArray(int_array);
    	return stringArrayToString(a, ",");
    	}

	public static String[] intArrayToStringArray(int int_array[])
		{
		String a[] = new String[int_array.length];
		for(int i=0; i<int_array.length; i++)
			a[i] = Integer.toString(int_array[i]);
		return a;
		}


    /**
     * Puts the separator only between items. An array of one item comes back as that item alone,
     * and an empty array gives an empty string.
     */
    public static String stringArrayToString(String a[], String separator) 
    	{
	    StringBuffer result = new StringBuffer();
	    if (a.length > 0)
	    	{
	        result.append(a[0]);
	        for (int i=1; i<a.length; i++)
	        	{
	            result.append(separator);
	            result.append(a[i]);
	        	}
	    	}
	    return result.toString();
	    }


// match this GraphLatticeNode to a data_graph
	public GraphNodeMappingSet matchToADataGraph(ModelRectilinearJunctionDataGraph data_graph)
		{
		GraphNodeMappingSet mapping_set = GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(this,data_graph);
		return mapping_set;
		}
	
	
// obtains a list of all the graphs mapped to this graph lattice node
	public ArrayList<GraphNodeMappingSet> getAllMappingSets()
		{
		ArrayList<GraphNodeMappingSet> mapping_set_list = new ArrayList<GraphNodeMappingSet>();
		Iterator<GraphNodeMappingSet> gnms_iterator = m_data_graph_to_mapping_sets_hm.values().iterator();
		while(gnms_iterator.hasNext())
			{
			GraphNodeMappingSet mapping_set = gnms_iterator.next();
			mapping_set_list.add(mapping_set);
			}
		return mapping_set_list;
		}
	
// obtains a HashMap of all the graphs mapped to this graph lattice node
	public HashMap<ModelRectilinearJunctionDataGraph,GraphNodeMappingSet> getAllMappingSetsHM(){return m_data_graph_to_mapping_sets_hm;}


	/**
	 * Returns null when no set is registered for that data graph.
	 */
	public GraphNodeMappingSet getMappingSetForDataGraph(ModelRectilinearJunctionDataGraph mrjdg)
		{
		return m_data_graph_to_mapping_sets_hm.get(mrjdg);
		}


    /**
     * Removes by the set's data-graph key, so whatever set is stored for that graph is removed,
     * whether or not it is gnms itself.
     */
    public void removeMappingSet(GraphNodeMappingSet gnms)
    	{
    	m_data_graph_to_mapping_sets_hm.remove(gnms.getDataGraph());
    	}


    /**
     * Does nothing if no set is stored for mrjdg.
     */
    public void clearMappingSetsForDataGraph(ModelRectilinearJunctionDataGraph mrjdg)
    	{
    	GraphNodeMappingSet dg_mapping_set = getMappingSetForDataGraph(mrjdg);
    	if(dg_mapping_set != null)
    		removeMappingSet(dg_mapping_set);
    	}
    
	
	/**
	 * Returns a snapshot list of the keys, in HashMap order.
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> getDataGraphsMappedTo()
		{
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = m_data_graph_to_mapping_sets_hm.keySet().iterator();
		ArrayList<ModelRectilinearJunctionDataGraph> dg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		while(mrjdg_iterator.hasNext())
			{
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			dg_list.add(mrjdg);
			}
		return dg_list;
		}


	/**
	 * Same keys as getDataGraphsMappedTo, but in a HashSet for membership tests.
	 */
	public HashSet<ModelRectilinearJunctionDataGraph> getDataGraphsMappedToHS()
		{
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = m_data_graph_to_mapping_sets_hm.keySet().iterator();
		HashSet<ModelRectilinearJunctionDataGraph> dg_hs = new HashSet<ModelRectilinearJunctionDataGraph>();
		while(mrjdg_iterator.hasNext())
			{
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			dg_hs.add(mrjdg);
			}
		return dg_hs;
		}

	/**
	 * Sorts the snapshot with PPDRoot.ms_ppdid_comparator_c, giving a repeatable order that the
	 * HashMap keys lack.
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> getDataGraphsMappedToInSortedOrder()
		{
		ArrayList<ModelRectilinearJunctionDataGraph> dg_list = getDataGraphsMappedTo();
		Collections.sort(dg_list,PPDRoot.ms_ppdid_comparator_c);
		return dg_list;
		}
	
	
	
	/*

	3 types of data structures to organize the information.
	Best organized as HM of mapping sets
	then mapping set has an ArrayList of mappings.

	Convenience
						GraphLatticeNode GraphNodeNode mapping table
						GraphLatticeNode GraphLatticeNode mapping table

			??  a boolean[] that indicated  which data graph nodes are generally mapped.
			 - no, too much trouble to keep up to date.
	 
		Strut objects have a GLN->GLN mapping table, derived in direction from parent to child.
		-- needed to resolve regeneration of a GLN from step to step.
		
		Internally GNM objects have a GLNN->DGN mapping table.
		- maybe there should be an explicit class describing a specific mapping, which stashes each one mapping info, and is kept in just one list.

	 */
	
	public HashMap<String, int[]> m_extension_options = null;
	

	/**
	 * Recomputes the cache from every mapping set registered at this moment.
	 */
	public void establishExtensionOptionsFromAllMappingSets()
		{
		m_extension_options = determineExtensionOptionsFromAllMappingSets();
		}

	/**
	 * Fills the cache lazily, once. Mapping sets added or removed later are not reflected until
	 * establishExtensionOptionsFromAllMappingSets runs again.
	 */
	public HashMap<String, int[]> getExtensionOptions()
		{
		if(m_extension_options == null)
			establishExtensionOptionsFromAllMappingSets();
		return m_extension_options;
		}
	
// for a GLN note the extension options
//	 not just parent struts
	public HashMap<String, int[]> determineExtensionOptionsFromAllMappingSets()
		{
		// Gathers everything into one map, so an extension seen in several data graphs or mappings
		// appears once under its string key.
		HashMap<String, int[]> extension_options_hashmap = new HashMap<String, int[]>();
		Iterator<GraphNodeMappingSet> gnms_iterator = m_data_graph_to_mapping_sets_hm.values().iterator();
		while(gnms_iterator.hasNext())
			{
			GraphNodeMappingSet mapping_set = gnms_iterator.next();
			determineExtensionOptions(mapping_set, extension_options_hashmap);
			}
		return extension_options_hashmap;
		}


	/**
	 * Adds the options of every mapping in the set. A null map is replaced by a new one that is
	 * then returned, so callers should use the return value.
	 */
	public HashMap<String, int[]> determineExtensionOptions(GraphNodeMappingSet mapping_set, HashMap<String, int[]> extension_options_hashmap)
		{
	// the extension options could include options already used by a strut as a parent
	// So check each time - ??
		if(extension_options_hashmap == null)
			extension_options_hashmap = new HashMap<String, int[]>();
		Iterator<GraphNodeMapping> gnm_iterator = mapping_set.getMappingList().iterator();
		while(gnm_iterator.hasNext())
			{
			GraphNodeMapping mapping = gnm_iterator.next();
			determineExtensionOptionsForMapping(mapping, extension_options_hashmap);
			}
		return extension_options_hashmap;
		}

	
	/**
	 * For each junction of this node, and each direction where this node has no link but the
	 * mapped data-graph junction does, the data-graph neighbour becomes a candidate extension. Its
	 * descriptor is the neighbour's type followed by, for directions 0..3, the node index of the
	 * junction the neighbour links to that way, found through lookupGLNIndexFromDGIndex. For
	 * example, if node junction 2 maps to data junction 7 and junction 7 links in an open
	 * direction to data junction 9 of type 4, the descriptor starts with 4.
	 */
	public void determineExtensionOptionsForMapping(GraphNodeMapping mapping, HashMap<String, int[]> extension_options_hashmap)
		{
		int extension_descriptor[] = new int[5];
		int dg_link_array[][] = mapping.m_data_graph.m_link_array;
		int dg_type_array[] = mapping.m_data_graph.m_junction_type_array;
		for(int gln_junction_index = 0; gln_junction_index < m_subgraph_size; gln_junction_index++)
			{
			// The mapping has to cover every junction of this node; dg_junction_index indexes the
			// data graph's own arrays.
			int dg_junction_index = mapping.lookupDGIndexFromGLNIndex(gln_junction_index);
			for(int direction_index = 0; direction_index < 4; direction_index++)
				{
				// Only open directions of this node can be extended, since a linked direction is
				// already part of the subgraph.
				if(m_link_array[gln_junction_index][direction_index] >= 0)
					continue;
				int extension_dg_index = dg_link_array[dg_junction_index][direction_index];
				if(extension_dg_index < 0)
					continue;
				int extension_type = dg_type_array[extension_dg_index];
				extension_descriptor[0] = extension_type;
				for(int dir_index = 0; dir_index < 4; dir_index++)
					{
					int extension_dg_linkto_index = dg_link_array[extension_dg_index][dir_index];
					int extension_gln_linkto_index = mapping.lookupGLNIndexFromDGIndex(extension_dg_linkto_index);
					extension_descriptor[dir_index+1] = extension_gln_linkto_index;
					}
				// A descriptor that links twice to one junction of this node is logged.
				boolean valid_extension_p = checkExtensionValidity(extension_descriptor);
				if(!valid_extension_p)
					{
					DebugOutput.println("GraphLatticeNode.determineExtensionOptionsForMapping found an invalid extension");	
					s.pause();
					}
				String extension_hash_string = Util.concatenateIntArrayToString(extension_descriptor);
				// A descriptor is stored only when no upward strut already uses that key; a later
				// put under the same key replaces an earlier option.
				if(m_upward_struts.get(extension_hash_string) == null)
					{
					// When a descriptor is not stored, the same array is refilled on the next
					// pass, which is why a fresh array is allocated only after a put.
					extension_options_hashmap.put(extension_hash_string, extension_descriptor);
					extension_descriptor = new int[5]; // reinitialize - the stored int[] must not be reused
					}
				}
			}
		}
	
	// the extension descriptor must not link twice or more into any GLNJunction
	public static boolean checkExtensionValidity(int extension[])
		{
		// Compares each pair of link slots 1..4 and skips -1 entries; slot 0, the type, is never
		// compared. For example, [3, 2, -1, 2, -1] fails because slots 1 and 3 both name junction
		// 2, while [3, -1, -1, -1, 5] passes.
		for(int i1 = 1; i1<=4; i1++)
			{
			if(extension[i1] == -1)
				continue;
			for(int i2 = i1+1; i2<=4; i2++)
				if(extension[i1] == extension[i2])
					{
					return false;
					}
			}
		return true;
		}
	
	
	/**
	 * Resets the static counter and the nanosecond timer that addNonParentStruts accumulates
	 * across all nodes.
	 */
	public static void resetTestForNeededStrutCount() {m_test_for_needed_strut_count = 0;}
	public static void resetTestForNeededStrutTimer() {m_test_for_needed_strut_timer = 0;}
	
	
	/**
	 * Links this node to each node one junction smaller that embeds in it and is not yet a strut
	 * parent. For each type this node has, one count is removed to form the key of a possible
	 * parent; counts of two type-4 and one type-8, for instance, give keys for one type-4 plus one
	 * type-8 and for two type-4. Candidates come from the lattice's map for size n-1, each is
	 * tested once, and a strut that is found is added at both ends.
	 */
	public void addNonParentStruts(GraphLattice graph_lattice)
		{
		HashSet<GraphLatticeNode> level_nm1_glns_already_tested = new HashSet<GraphLatticeNode>();
		int decimated_primitive_type_count_array[] = new int[PRIMITIVE_TYPE_COUNT];
		// Adding this node keeps the loop from testing it, and the set also keeps a parent that is
		// reached through two keys from being tested twice.
		level_nm1_glns_already_tested.add(this);
		// The lattice list is indexed by size, so this reads the map of nodes with one junction
		// fewer.
		HashMap<String,ArrayList<GraphLatticeNode>> primitive_junction_counts_to_gl_nodes_at_level_nm1 = graph_lattice.m_primitive_junction_counts_to_gl_nodes_at_level.get(getSubgraphSize()-1);
		ArrayUtils.copy1dArray2(m_primitive_junction_type_counts, decimated_primitive_type_count_array);
		for(int junction_type_i = 0; junction_type_i < PRIMITIVE_TYPE_COUNT; junction_type_i++)
			{
			if(m_primitive_junction_type_counts[junction_type_i] <= 0)
				continue;
			// The count is decremented and then restored, so the working array equals this node's
			// counts again before the next type.
			decimated_primitive_type_count_array[junction_type_i]--;
			String primitive_type_count_hash_key = GraphLatticeNode.intArrayToPrimitiveTypeCountsString(decimated_primitive_type_count_array);
			decimated_primitive_type_count_array[junction_type_i]++;
			ArrayList<GraphLatticeNode> level_nm1_glns_with_missing_primitive = primitive_junction_counts_to_gl_nodes_at_level_nm1.get(primitive_type_count_hash_key);
			if(level_nm1_glns_with_missing_primitive != null)
				{
				Iterator<GraphLatticeNode> gln_iterator = level_nm1_glns_with_missing_primitive.iterator();
				while(gln_iterator.hasNext())
					{
					GraphLatticeNode level_nm1_gln = gln_iterator.next();
					if(level_nm1_glns_already_tested.contains(level_nm1_gln))
						continue;
					level_nm1_glns_already_tested.add(level_nm1_gln);
					// Each test is counted and timed in static totals shared by all nodes.
					m_test_for_needed_strut_count++;
					long start_time = System.nanoTime();
					int strut_def_info[][] = testForNeededStrut(level_nm1_gln); 
					long stop_time = System.nanoTime();
					long elapsed_time = stop_time - start_time;
					m_test_for_needed_strut_timer += elapsed_time;
					
					if(strut_def_info != null)
						{
						int strut_primitive_type_and_spec[] = strut_def_info[0];
						int junction_mapping_table[] = strut_def_info[1];
						// Slot 5 of the spec is this node's index of the added junction, which
						// becomes the strut's downward slot. The mapping table sends each parent
						// index to this node's index.
						Strut new_strut = new Strut(level_nm1_gln, this, strut_primitive_type_and_spec, strut_primitive_type_and_spec[5], junction_mapping_table);
						level_nm1_gln.addUpwardStrut(new_strut);
						addDownwardStrut(new_strut);
						}
					}
				}
			}
		}
	
	
	/*
	------------ validate ----------  */

	public boolean validate(boolean verbose)
		{
		// For each junction, the type's orientation table gives the directions it must link along.
		// Each partner in such a direction, if present, must link back along the paired direction,
		// and every other direction must hold a negative value. The first failing junction is
		// stored in m_invalid_junction_index and false is returned; true means every junction
		// passed.
		boolean link_dir_used_p[] = new boolean[4];
		
		for(int junction_i = 0; junction_i < m_junction_type_array.length; junction_i++)
			{
			int junction_type = m_junction_type_array[junction_i];
			
			// or_i is the direction the partner uses to point back, and link_dir is the direction
			// from this junction, mapped through ms_corresponding_direction.
			int link_opposite_dir_array[] = MatchableRectilinearJunctionObject.ms_junction_type_to_orientation_array[junction_type];
			for(int i=0; i<4; i++)
				link_dir_used_p[i] = false;
			
			for(int or_index = 0; or_index < link_opposite_dir_array.length; or_index++)
				{
				int or_i = link_opposite_dir_array[or_index];
				
				int link_dir = ModelRectilinearJunctionDataGraph.ms_corresponding_direction[or_i];
				int partner_junction_j = m_link_array[junction_i][link_dir];
				link_dir_used_p[link_dir] = true;
				// An empty required direction (-1) is accepted; only a one-sided link fails.
				if(partner_junction_j >= 0)
					{
					if(m_link_array[partner_junction_j][or_i] != junction_i)
						{
						if(verbose)
							DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+ModelRectilinearJunction.ms_primitive_type_string_array[junction_type]+" sees partner_junction "+partner_junction_j+" in link_dir "+link_dir+" but that junction links to "+m_link_array[partner_junction_j][or_i] + " in direction "+or_i);
						m_invalid_junction_index = junction_i;
						return false;
						}
					}
				}
			// Directions the type does not require must be empty, and any link there is an error.
			for(int link_dir = 0; link_dir < 4; link_dir++)
				{
				if(!link_dir_used_p[link_dir])
					{
					if(m_link_array[junction_i][link_dir]>=0)
						{
						if(verbose)
							DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+ModelRectilinearJunction.ms_primitive_type_string_array[junction_type]+" sees partner_junction "+m_link_array[junction_i][link_dir]+" in link_dir "+link_dir+" but should have no link in that direction");
						m_invalid_junction_index = junction_i;
						return false;
						}
					}
				}
			}
		return true;
		}
	
	
	/**
	 * Static totals across all nodes, not per node; the reset methods clear them.
	 */
	public static int m_test_for_needed_strut_count;
	public static long  m_test_for_needed_strut_timer; // in ns
	public static int m_invalid_junction_index; // junction index at which the last failed validation stopped
	
	
	// return the strut needed added to level_m1_gln to get to this_gln, and the mapping array.
	// this test is called for level_m1_gln count(s) less than this_gln count(s)
	// but it is ordered at the same level.
	
	public int [][] testForNeededStrut(GraphLatticeNode level_nm1_gln)
		{
		// Returns {spec, mapping}. spec has six ints: the added type, then for directions 0..3 the
		// parent index the added junction links to (or -1), then this node's index of the added
		// junction. mapping gives each parent junction's index here. Returns null when the counts
		// differ in any way other than one extra junction of one type, when no embedding is found,
		// or when the parent already has an upward strut with that descriptor.
		int this_level = getSubgraphSize();
		
		/* 
								The missing primitive type is chosen to be the primitive type (count) to be one shy and those in the level_m1_gln. 
										if there is not exactly one of them, null is returned.
			*/
			
		int missing_primitive_type = -1;
		// For example, if this node counts type 4 twice and type 8 once, and the parent counts
		// each of them once, only type 4 differs and by exactly 1, so missing_primitive_type
		// becomes 4. A difference of 2, or two types each one higher, gives null.
		for(int i = 0; i<PRIMITIVE_TYPE_COUNT; i++)
			{
			if(m_primitive_junction_type_counts[i] != level_nm1_gln.m_primitive_junction_type_counts[i])
				{
				if(m_primitive_junction_type_counts[i] == level_nm1_gln.m_primitive_junction_type_counts[i] + 1)
					if(missing_primitive_type < 0)
						missing_primitive_type = i;
					else return null;
				else return null;
				}
			}
		// Equal counts everywhere leave no missing type.
		if(missing_primitive_type < 0)
			return null;
	
		/*                                             present primitive type index, get mapping with this_gln
	
					Make mapping level_m1_gln -> this_gln : find this_gln mapping nodes
					Does it have exactly one unfilled node that matches missing primitive type? */
			
	// loosely: For all possible mappings of that level_m1 onto this_gln
	// Find all matching primitive nodes, on the level_m1_gln and on the this_gln
	// Say there are MP nodes
	// then on the this_gln
	// there are MP+1 nodes
	// AND with the right links
	// then the chosen object type can be one of the MP+1 that is not mapped 
		int[] primitive_type_and_index_pair = GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(level_nm1_gln.m_primitive_junction_type_counts, level_nm1_gln.m_junction_type_array); 
			
		int start_gln_junction_type = primitive_type_and_index_pair[0]; // the least nonzero primitive type
		int start_gln_junction_index = primitive_type_and_index_pair[1];
		// The parent has this_level-1 junctions, so this array covers each parent junction, while
		// the flag array covers this node's junctions.
		int level_nm1_gln_to_this_gln_mapping_array[] = new int[this_level-1];
		boolean node_mapped_flag_array[] = new boolean[this_level]; // any unmapped node will get the added junction.
		// Tries each junction of the start type here as the image of the parent's start junction,
		// and stops at the first embedding found; later embeddings are not tried.
		for(int this_gln_junction_index = 0; this_gln_junction_index < this_level; this_gln_junction_index++)
			{
			if(m_junction_type_array[this_gln_junction_index] == start_gln_junction_type)  // doesnt have to be the least represented type, but it should be best
				{
				boolean match_result = matching3(level_nm1_gln.m_junction_type_array, level_nm1_gln.m_link_array, start_gln_junction_index,
												m_junction_type_array ,m_link_array, this_gln_junction_index,
												level_nm1_gln_to_this_gln_mapping_array,node_mapped_flag_array);
				if(match_result)
					{
	// extract missing junction type, and links, to build a strut def request 			
					int strut_def_info_added_junction[] = new int[6]; // 0: primitive type, 1 - 4: lookup lm1 index from this_gln index (-1 for null), 5 - this_gln index of unmapped node (may not be needed)
					strut_def_info_added_junction[0] = missing_primitive_type;
					HashMap<Integer,Integer> this_gln_to_level_nm1_gln_hashmap = new HashMap<Integer,Integer>();
					// Builds the inverse of the mapping array, from this node's index to the
					// parent's index, so the added junction's links can be rewritten in parent
					// indices.
					for(int i=0; i<this_level-1; i++)
						{
				// build the lookup table to access the links from the level_nm1_gln in the link array
						this_gln_to_level_nm1_gln_hashmap.put(level_nm1_gln_to_this_gln_mapping_array[i],i); // using Java autoboxing
						}
					// When the embedding reaches every parent junction, exactly one junction here
					// stays unmapped, and its links to mapped junctions are translated into parent
					// indices.
					for(int i=0; i<this_level; i++)
						{
						if(!node_mapped_flag_array[i])
							{
							int missing_primitive_this_gln_junction_index = i;
							strut_def_info_added_junction[5] = missing_primitive_this_gln_junction_index;
							for(int dir=0; dir<4; dir++)
								{
								int this_index = m_link_array[missing_primitive_this_gln_junction_index][dir];
								if(this_index == -1) // mapped value would not be allowed to be minus 1 either. ?? test before resolve.
									{
									strut_def_info_added_junction[dir+1] = -1;
									continue;
									}
								Object mapped_value = this_gln_to_level_nm1_gln_hashmap.get(this_index); // autoboxing
								int lm1_index = (Integer)mapped_value;
								strut_def_info_added_junction[dir+1] = lm1_index;
								}
							}
						}
	// check that this link is not already present
					String extension_hash_string = Util.concatenateIntArrayToString(strut_def_info_added_junction,5);
					HashMap<String,Strut> upward_struts = level_nm1_gln.getUpwardStruts();
					if(upward_struts.get(extension_hash_string) != null)
						return null;
					int strut_def_info[][] = new int[2][]; 
					strut_def_info[0] = strut_def_info_added_junction;
					strut_def_info[1] = level_nm1_gln_to_this_gln_mapping_array;
					return strut_def_info;
					}
				}
			}
		return null; // fail to find mapping
		}

	
	/**
	 * Shared by every matching3 call and cleared at the start of each one. It holds pairs pushed
	 * as parent index then child index, so the child index pops first.
	 */
	public static ArrayDeque<Integer> match_stack = new ArrayDeque<Integer>();
	
	/**
	 * Grows a mapping from the lm1 graph into the l graph outward from the two start junctions,
	 * following the same direction in both graphs at each step. It fills lm1_to_l_mapping_array,
	 * leaving -1 where a junction was not reached, and flags each l junction used; both arrays are
	 * reset first, so the caller's contents are lost. Only junctions reachable through links are
	 * mapped. It returns false on a type clash, a link the l graph lacks, a conflicting image, or
	 * an image that an l link marked as off-limits.
	 */
	public static boolean matching3(int lm1_junction_type_array[], int lm1_link_array[][], int lm1_starting_junction_index,
									int l_junction_type_array[]  ,int l_link_array[][], int l_starting_junction_index,
									int lm1_to_l_mapping_array[], boolean l_node_mapped_flag_array[])
		{
		match_stack.clear();
		// Collects l junctions that a mapped l junction links to in directions where the lm1
		// counterpart has no link. None of them may end up in the image, so links present in l but
		// absent in lm1 lead only to unmapped junctions.
		HashSet<Integer> better_not_map_hs = new HashSet<Integer>();
		for(int i=0; i<lm1_to_l_mapping_array.length; i++)
			lm1_to_l_mapping_array[i] = -1;
		for(int i=0; i<l_node_mapped_flag_array.length; i++)
			l_node_mapped_flag_array[i] = false;
		// Start junctions of different types can never match.
		if(lm1_junction_type_array[lm1_starting_junction_index] != l_junction_type_array[l_starting_junction_index])
			return false;
		l_node_mapped_flag_array[l_starting_junction_index] = true;
		lm1_to_l_mapping_array[lm1_starting_junction_index] = l_starting_junction_index;

		match_stack.push(lm1_starting_junction_index);
		match_stack.push(l_starting_junction_index);

		while(!match_stack.isEmpty())
			{
			int l_junction_index   = match_stack.pop();
			int lm1_junction_index = match_stack.pop();
			// For example, if lm1 junction 0 links in direction 2 to junction 1, and l junction 3
			// links in direction 2 to junction 5, then with equal types and lm1 junction 1
			// unmapped, 1 maps to 5 and the pair is pushed. If 1 had already been mapped to 6, the
			// clash would return false.
			for(int dir=0; dir<4; dir++)
				{
				int lm1_junction_linkto_index = lm1_link_array[lm1_junction_index][dir];
				int l_junction_linkto_index   = l_link_array[l_junction_index][dir];
				/* lm1		l
			  	  -1	    -1	ok
			  	   x		y	in map	
			  	   x		y	not in	map
			  	   
			  	  -1 		+ve		Add to not mapped hs -prevents mapping.  If null linked to by non null, is a mismatch. 
			  	  +ve		-1	No Match
				*/
				if(lm1_junction_linkto_index == -1)
					{
					if(l_junction_linkto_index != -1)
						better_not_map_hs.add(l_junction_linkto_index);
					continue;
					}
					
				if(l_junction_linkto_index == -1)
					return false;
				if(lm1_junction_type_array[lm1_junction_linkto_index] != l_junction_type_array[l_junction_linkto_index])
					return false;
				// An lm1 junction reached twice must meet the same l junction each time, which
				// keeps cycles consistent.
				if(lm1_to_l_mapping_array[lm1_junction_linkto_index] != -1)
					{
					if(l_junction_linkto_index != lm1_to_l_mapping_array[lm1_junction_linkto_index])
						return false;
					}
				else
					{
					lm1_to_l_mapping_array[lm1_junction_linkto_index] = l_junction_linkto_index;
					l_node_mapped_flag_array[l_junction_linkto_index] = true;
					match_stack.push(lm1_junction_linkto_index);
					match_stack.push(l_junction_linkto_index);
					}
				}
			}
	// check for 'better_not_map_hs": did mappings come along to occupy required-for-breaking-symmetry locations ??
		for(int i=0; i<lm1_to_l_mapping_array.length; i++)
			{
			int l_junction_index = lm1_to_l_mapping_array[i];
			if(better_not_map_hs.contains(l_junction_index))
				return false;
			}
		return true;
		}    
	
// returns the first mapping of other_gln onto this gln, or null if none is found
	public int[] matchToAnotherGraphLatticeNode(GraphLatticeNode other_gln)
		{
		// Returns the array mapping other_gln's indices to this node's, from the first start
		// junction that embeds. The same array is refilled on each try. Unlike testForNeededStrut,
		// this needs no count relation between the two nodes.
		int this_level = getSubgraphSize();
		int[] primitive_type_and_index_pair = GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(other_gln.m_primitive_junction_type_counts, other_gln.m_junction_type_array); 
		int start_gln_junction_type = primitive_type_and_index_pair[0]; // the least nonzero primitive type
		int start_gln_junction_index = primitive_type_and_index_pair[1];
		int other_gln_to_this_gln_mapping_array[] = new int[other_gln.getSubgraphSize()];
		boolean node_mapped_flag_array[] = new boolean[this_level]; // any unmapped node will get the added junction.
		for(int this_gln_junction_index = 0; this_gln_junction_index < this_level; this_gln_junction_index++)
			{
			if(m_junction_type_array[this_gln_junction_index] == start_gln_junction_type)  // doesnt have to be the least represented type, but it should be best
				{
				boolean match_result = matching3(other_gln.m_junction_type_array, other_gln.m_link_array, start_gln_junction_index,
												m_junction_type_array ,m_link_array, this_gln_junction_index,
												other_gln_to_this_gln_mapping_array,node_mapped_flag_array);
				if(match_result)
					return other_gln_to_this_gln_mapping_array;
				}
			}
		return null;
		}

	
	
	
	
	
// return complete mapping_set for mrjdg, if the complete set of backlinks exist
// get the graph mapping set from the gln and then verify the mapping
	public GraphNodeMappingSet matchToDataGraphUsingParentMappings(ModelRectilinearJunctionDataGraph data_graph)
		{
		// Builds this node's mappings into data_graph from the parent of its first non-null
		// downward strut, extending each parent mapping by the one data-graph junction that plays
		// the strut's added junction. An existing set is returned as it is. Null comes back when
		// there is no downward strut, no parent set, or no parent mapping that extends. The new
		// set is not registered here.
		int i, possible_dg_child_index, dg_child_index, link_dir;
		Strut a_strut = null;
		GraphNodeMappingSet new_mapping_set = null;
		
		possible_dg_child_index = -2;
		data_graph.getCorrespondingFilename();
		GraphNodeMappingSet existing_mapping_set = getMappingSetForDataGraph(data_graph);
		if(existing_mapping_set != null)
			{
			return existing_mapping_set;
			}
		// Only the lowest-indexed downward strut is used.
		Strut downward_struts[] = m_downward_struts;
		for(i = 0; i< downward_struts.length; i++)
			{
			a_strut = downward_struts[i];
			if(a_strut != null)
				break;
			}
		if(a_strut == null)
			{
			DebugOutput.println("matchMRJDGWithGLNodesAtLevelUseMappings found that "+toString()+" has no downward struts");	
			return null;
			}
		GraphLatticeNode parent_gl_node = a_strut.m_parent;
		GraphNodeMappingSet parent_mapping_set = parent_gl_node.getMappingSetForDataGraph(data_graph);
		if(parent_mapping_set == null)  // ?? not necessarily a fail that should abort all future machs.
			return null;
		
		// m_extension follows the descriptor layout: slot 0 holds the added type, and slots 1..4
		// hold the parent index linked in each direction, or -1.
		int extension_junction_type = a_strut.m_extension[0];
		ArrayList<GraphNodeMapping> parent_mapping_list = parent_mapping_set.getMappingList();
		Iterator<GraphNodeMapping> mapping_iterator = parent_mapping_list.iterator();
		while(mapping_iterator.hasNext())
			{
			dg_child_index = -1; // reset variables
			GraphNodeMapping parent_mapping = mapping_iterator.next();
			boolean valid_extension_mapping_p = true;
	 /* 	 Correspond the links
	   testing variables are rather relaxed: must correspond properly, but if parent is lesser element may be null.
	   	  but can be invalidated by providing an actual non null in place where the parent has null (enforced by subset testing at end)
	 */
			
			for(link_dir = 0; link_dir < 4; link_dir++)
				{
				// For each direction where the added junction links to parent junction p, the data
				// junction mapped from p must link back along the opposite direction, and that
				// neighbour is the candidate child. All such directions must agree on one
				// candidate of the added type. For example, with extension [8, 2, -1, 0, -1], the
				// data junctions mapped from parents 2 and 0 must each point to the same type-8
				// junction.
				int parent_gln_link_to_junction_index = a_strut.m_extension[link_dir+1];
				if(parent_gln_link_to_junction_index >= 0)
					{
					int dg_link_to_junction_index = parent_mapping.lookupDGIndexFromGLNIndex(parent_gln_link_to_junction_index);
					possible_dg_child_index = data_graph.m_link_array[dg_link_to_junction_index][GraphLattice.oppositeDirection(link_dir)];
					if(possible_dg_child_index < 0)
						{
						valid_extension_mapping_p = false;
						break;
						}
					if(dg_child_index < 0)
						{
						if(data_graph.m_junction_type_array[possible_dg_child_index] != extension_junction_type)
							{
							valid_extension_mapping_p = false;
							break;
							}
						dg_child_index = possible_dg_child_index;
						}
					else if(dg_child_index != possible_dg_child_index)
						{
						valid_extension_mapping_p = false;
						break;
						}
					}
				}
			if(valid_extension_mapping_p) // the downward extension to the mapping already used to find the strut, had extra links added to primitives where it is null.
				{
				// In the second pass, where the added junction has no parent link, the child may
				// still have a data neighbour, but that neighbour must not be one of the parent
				// mapping's junctions, or the data would hold a link this node lacks.
				for(link_dir = 0; link_dir < 4; link_dir++)
					{
					int parent_gln_link_to_junction_index = a_strut.m_extension[link_dir+1];
					if(parent_gln_link_to_junction_index < 0)
						{
						int dg_child_link_to_junction = data_graph.m_link_array[dg_child_index][link_dir];
						if(dg_child_link_to_junction >= 0)
							{
							int dg_child_link_to_junction_gln_index = parent_mapping.lookupGLNIndexFromDGIndex(dg_child_link_to_junction);
							if(dg_child_link_to_junction_gln_index >= 0)
								{
								valid_extension_mapping_p = false;  // will be parents were null yet data was given by a non null node.
								break;
								}
							}
						}
					}
				}
			
			
			
			
			if(valid_extension_mapping_p)  // a valid downward extension to the mapping
				{
				// Parent junction j goes to node index m_junction_mapping_table[j] with the same
				// data junction, and the strut's m_primitive_index slot gets the child. The loop
				// runs once for each of the m_subgraph_size-1 parent junctions.
				int[] new_gln_to_dg_mapping_array =  new int[m_subgraph_size];  // only regenerating 
				for(int parent_junction_index = 0; parent_junction_index < m_subgraph_size-1; parent_junction_index++)
					{  
					int gln_junction_index = a_strut.m_junction_mapping_table[parent_junction_index];
					new_gln_to_dg_mapping_array[gln_junction_index] = parent_mapping.lookupDGIndexFromGLNIndex(parent_junction_index);
					}
				new_gln_to_dg_mapping_array[a_strut.m_primitive_index] = dg_child_index;
				GraphNodeMapping new_gln_mapping = new GraphNodeMapping(this,data_graph,new_gln_to_dg_mapping_array);
				// The set is created on the first valid extension only, so when no extension is
				// valid the result stays null.
				if(new_mapping_set == null)
					new_mapping_set = new GraphNodeMappingSet(this,data_graph);
				new_mapping_set.addMapping(new_gln_mapping);
				}
			}
		return new_mapping_set;
		}

	/**
	 * Ignores a set built for a node of a different size, and ignores empty sets. Otherwise it
	 * replaces any set already stored for mrjdg.
	 */
	public void registerDataGraph(ModelRectilinearJunctionDataGraph mrjdg, GraphNodeMappingSet mapping_set)
		{
		if(m_subgraph_size != mapping_set.m_gln.m_subgraph_size)
			return;
		if(mapping_set.getMappingSetSize() != 0)
			m_data_graph_to_mapping_sets_hm.put(mrjdg, mapping_set);
		}
	
	/**
	 * Scans the upward struts linearly, comparing the child by identity. When several struts lead
	 * to one child, the first one in HashMap order is returned.
	 */
	public Strut getStrutTo(GraphLatticeNode next_level_gln)   // hmm this could be a multi-function.
		{
		Iterator<Strut> strut_iterator = m_upward_struts.values().iterator();
		while(strut_iterator.hasNext())
			{
			Strut strut = strut_iterator.next();
			if(strut.m_child == next_level_gln)
				return strut;
			}
		return null;
		}
	
	
	/**
	 * Keyed by the extension string. removeUpwardStrut rebuilds the same key, so the extension
	 * must not change while the strut is stored.
	 */
	public void addUpwardStrut(Strut strut)
		{
		String extension_hash_string = Util.concatenateIntArrayToString(strut.m_extension);
		m_upward_struts.put(extension_hash_string, strut);  // ?? make a new hm for the next level of nodes
			}
	
	public void removeUpwardStrut(Strut strut)
		{
		String extension_hash_string = Util.concatenateIntArrayToString(strut.m_extension);
		m_upward_struts.remove(extension_hash_string);
		}
	
	
	/**
	 * The slot is the added junction's index, so m_primitive_index must be below this node's size.
	 */
	public void addDownwardStrut(Strut strut)
		{
		m_downward_struts[strut.m_primitive_index] = strut;
		}

	/**
	 * Clears the slot by index without checking that it held this strut.
	 */
	public void removeDownwardStrut(Strut strut)
		{
		m_downward_struts[strut.m_primitive_index] = null;
		}

	public int getNumMRJNodes(){return m_subgraph_size;}
	
	public int getSubgraphSize(){return m_subgraph_size;}
	
	public HashMap<String,Strut> getUpwardStruts(){return m_upward_struts;}
	public int getUpwardStrutCount(){return m_upward_struts.size();}
	
	/**
	 * Describes each upward strut and also returns them as a list.
	 */
	public  ArrayList<Strut> printUpwardStruts()
		{
		ArrayList<Strut> strut_list = new ArrayList<Strut>();
		Iterator<Strut> strut_iterator = m_upward_struts.values().iterator();
		while(strut_iterator.hasNext())
			{
			Strut strut = strut_iterator.next();
			strut_list.add(strut);
			strut.describe();
			}
		return strut_list;
		}

	public Strut[] getDownwardStruts(){return m_downward_struts	;}
	
	/**
	 * Counts the non-null slots; a node with no known parents gives 0.
	 */
	public int getDownwardStrutCount()
		{
		int count = 0;
		for(int i=0; i<m_subgraph_size; i++)
			if(m_downward_struts[i] != null)
				count++;
		return count;
		}

	public  ArrayList<Strut> printDownwardStruts()
		{
		ArrayList<Strut> strut_list = new ArrayList<Strut>();
		for(int i=0; i<m_subgraph_size; i++)
			{
			Strut strut = m_downward_struts[i];
			if(strut != null)
				{
				strut_list.add(strut);
				strut.describe();
				}
			}
		return strut_list;
		}

	
	public int getNumMJNodes(){return m_subgraph_size;}
	public int[] getPrimitiveJunctionCountsArray(){return m_primitive_junction_type_counts;}
	public int[] getJunctionTypeArray(){return m_junction_type_array;}
	public int[][] getLinkArray(){return m_link_array;}
	
	public void describe(){describe(false);}
	/**
	 * A single-junction node prints its type name. A larger node prints its type array and, if
	 * asked, its link table.
	 */
	public void describe(boolean print_link_array)
		{
		int primitive_type = isPrimitiveType();
		if(primitive_type >= 0)
			DebugOutput.println(toString()+" primitive type "+primitive_type+" : "+ms_primitive_type_string_array[primitive_type]);
		else
			{
			DebugOutput.println(toString()+" num junctions: "+m_subgraph_size);
			ArrayUtils.print1dArray(m_junction_type_array);
			if(print_link_array)
				ArrayUtils.print2dArray(m_link_array);
			}
		}
	
	/**
	 * Returns the type only when the counts total exactly 1, which is a one-junction node, and -1
	 * otherwise. A node of two junctions of the same type gives -1.
	 */
	public int isPrimitiveType()
		{
		if(ArrayUtils.sumValuesInArray(m_primitive_junction_type_counts) != 1)
			return -1;
		for(int i=0; i<PRIMITIVE_TYPE_COUNT; i++)
			if(m_primitive_junction_type_counts[i] == 1)
				return i;
		return -1;
		}
	
	
	/*
	-------------- MATCHING COUNT STORED STRUCTURE ACCESS METHODS -------------- */

	
	public int m_mapping_count_storage = -1;
	/**
	 * Counts saved by clearAllMappings(true). A value of -1 means no snapshot, so the getters
	 * count the live mappings.
	 */
	public int m_dgs_mapped_to_count_storage = -1;

	/**
	 * Drops the snapshots, so the getters go back to the live map.
	 */
	public void clearMappingCountStorage()
		{
		m_mapping_count_storage = -1;
		m_dgs_mapped_to_count_storage = -1;
		}
	
	
	/**
	 * Replaces the mapping map with an empty one. With store_count_p, the counts are taken first,
	 * so getMappingCount and getDataGraphsMappedToCount keep reporting them. The snapshot takes
	 * precedence over any mappings added later, until clearMappingCountStorage runs.
	 */
	public void clearAllMappings(boolean store_count_p)
		{
		if(store_count_p)
			{
			m_mapping_count_storage       = getMappingCount();
			m_dgs_mapped_to_count_storage = getDataGraphsMappedToCount();
			}
		else
			{
			m_mapping_count_storage = -1;
			m_dgs_mapped_to_count_storage = -1;
			}
		m_data_graph_to_mapping_sets_hm = new HashMap<ModelRectilinearJunctionDataGraph,GraphNodeMappingSet>();
		}
	
	/**
	 * Rebuilds the node from its reference data graph, which therefore must be non-null. The
	 * mapping map is a shallow HashMap copy that shares the same sets, the id is copied, and
	 * struts are not carried over.
	 */
	public Object clone()
		{
		GraphLatticeNode new_node = new GraphLatticeNode(m_reference_MRJDG_subgraph);
		new_node.m_data_graph_to_mapping_sets_hm = (HashMap<ModelRectilinearJunctionDataGraph, GraphNodeMappingSet>) m_data_graph_to_mapping_sets_hm.clone();
		new_node.m_i_id = m_i_id;
		return new_node;
		}

	/**
	 * Sums the set sizes over all data graphs; sets of 3 and 2 give 5. A snapshot of 0 or more is
	 * returned instead when one is present.
	 */
	public int getMappingCount()
		{
		int total_matching_count = 0;
		if(m_mapping_count_storage >= 0) // count has been stored before clearing of hm mapping sets
			return m_mapping_count_storage;
		if(m_data_graph_to_mapping_sets_hm != null)
			{
			Iterator<GraphNodeMappingSet> gnms_iterator = m_data_graph_to_mapping_sets_hm.values().iterator();
			while(gnms_iterator.hasNext())
				{
				GraphNodeMappingSet gnms = gnms_iterator.next();
				total_matching_count += gnms.getMappingSetSize();
				}
			return total_matching_count;
			}
		else return 0;
		}	
	
	/**
	 * Returns the number of data graphs that have a set, or the snapshot when one is present.
	 */
	public int getDataGraphsMappedToCount()
		{
		if(m_dgs_mapped_to_count_storage >= 0) // count has been stored before clearing of hm mapping sets
			return m_dgs_mapped_to_count_storage;
		if(m_data_graph_to_mapping_sets_hm != null)
			return m_data_graph_to_mapping_sets_hm.size();
		else
			return 0;
		}

	/**
	 * Simply forwards to getTotalMatchCountOfCertainFilename.
	 */
	public int getTotalMatchCountOfCertainFileType(String file_indicator)
		{
		return getTotalMatchCountOfCertainFilename(file_indicator);
		}
	
	
	/**
	 * Sums the sizes of the sets whose data graph's image filename contains file_indicator as a
	 * substring. This always reads the live map and ignores any snapshot.
	 */
	public int getTotalMatchCountOfCertainFilename(String file_indicator)
		{
		int total_matching_count = 0;
		if(m_data_graph_to_mapping_sets_hm != null)
			{
			Iterator<GraphNodeMappingSet> gnms_iterator = m_data_graph_to_mapping_sets_hm.values().iterator();
			while(gnms_iterator.hasNext())
				{
				GraphNodeMappingSet gnms = gnms_iterator.next();
				ModelRectilinearJunctionDataGraph mrjdg = gnms.getDataGraph();
				String filename = mrjdg.getImageFilename();
				if(filename.contains(file_indicator))
					total_matching_count += gnms.getMappingSetSize();
				}
			return total_matching_count;
			}
		else return 0;
		}	
	

	
	/**
	 * Logs each node's count and returns the total. A node's snapshot counts the same as its live
	 * mappings.
	 */
	public static int tellGLNsMappingCounts(ArrayList<GraphLatticeNode> gln_list)
		{
		int this_gln_mapping_count;
		int total_mapping_count = 0;
		Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator();
		while(gln_iterator.hasNext())
			{
			GraphLatticeNode gln = gln_iterator.next();
			this_gln_mapping_count = gln.getMappingCount();
			DebugOutput.println(gln.toString()+" mapping count: "+this_gln_mapping_count);
			total_mapping_count += this_gln_mapping_count;
			}
		return total_mapping_count;
		}
	
	/* -------------------------- MAPPING MANAGEMENT ---------------------------------- */	
	
	public int m_num_mapping_sets_to_keep_limit = 100;
	/**
	 * Set when the clearing check finds that the limit has been reached; nothing in this class
	 * resets it.
	 */
	public boolean m_gln_has_maxed_out_num_mappings;
	
	public void setNumMappingSetsToKeepLimit(int val)
		{
		m_num_mapping_sets_to_keep_limit = val;
		}
	
	/**
	 * Once the map reaches the limit (100 unless changed), it is emptied and the node is flagged.
	 * A flagged node has its map emptied again at every later call, before the size test.
	 */
	public void checkForMaxedOutMappingSetCountAndClearExcessMappings()
		{
		if(m_gln_has_maxed_out_num_mappings)
    		{
    		m_data_graph_to_mapping_sets_hm.clear();   // ?? should not happen
    		}
		int num_mapping_sets = m_data_graph_to_mapping_sets_hm.size();
		if(num_mapping_sets >= m_num_mapping_sets_to_keep_limit)
			{
			m_data_graph_to_mapping_sets_hm.clear();
			m_gln_has_maxed_out_num_mappings = true;
			}
		}
	
	
	/* --------------------- ------------------------------------ */
	
	public int getStrutCount()
		{
		// Adds the upward struts to the filled downward slots.
		return getUpwardStrutCount() + getDownwardStrutCount();
		}


	public DList getLowerLevelLinkedNodes() { return null; }
	
// 0 for unhandled level
	
	public ArrayList<int[]> m_histogram_profile_of_ancestor_counts_array;
	
	/**
	 * For levels n-1 down to 1, gathers the parents of the previous level's nodes through downward
	 * struts. For each ancestor it then counts how many start junctions here give a matching3
	 * embedding. Each level gets an array of n+1 bins indexed by that count, and the list's first
	 * entry is level n-1. For n=4 with parents A (2 embeddings) and B (1), the first array is
	 * [0,1,1,0,0]. The result is returned, not stored.
	 */
	public ArrayList<int[]> buildHistogramProfileOfAncestorCounts()
		{
		ArrayList<int[]> ancestor_count_histogram_array = new ArrayList<int[]>();
		HashSet<GraphLatticeNode> ancestor_hs = new HashSet<GraphLatticeNode>();
		ancestor_hs.add(this);
		for(int ancestor_level = m_subgraph_size-1; ancestor_level > 0; ancestor_level--)
			{
			HashSet<GraphLatticeNode> interm_hs = ancestor_hs;
			ancestor_hs = new HashSet<GraphLatticeNode>();
			Iterator<GraphLatticeNode> interm_iterator = interm_hs.iterator();
			while(interm_iterator.hasNext())
				{
				GraphLatticeNode interm_gln = interm_iterator.next();
				Strut downward_struts[] = interm_gln.getDownwardStruts();
				for(int strut_i = 0; strut_i<interm_gln.getSubgraphSize(); strut_i++)
					{
					Strut strut = downward_struts[strut_i];
					if(strut == null)
						continue;
					GraphLatticeNode ancestor_gln = strut.m_parent;
					ancestor_hs.add(ancestor_gln); // keep the HashSet of strut-parents
					}
				}
			// A count can't exceed n, the number of junctions here, so n+1 bins are enough.
			int histogram_at_level[] = new int[getSubgraphSize()+1];
			Iterator<GraphLatticeNode> ancestor_iterator = ancestor_hs.iterator();
			while(ancestor_iterator.hasNext())
				{
				GraphLatticeNode ancestor_gln = ancestor_iterator.next();
				int mapping_count = countMappingsOfAncestorGLNOntoThisGLN(ancestor_gln);
				histogram_at_level[mapping_count]++;
				}
			ancestor_count_histogram_array.add(histogram_at_level);
			}
		return ancestor_count_histogram_array;
		}

	/**
	 * Prints each stored level histogram, and prints nothing while the field is null.
	 * buildHistogramProfileOfAncestorCounts does not fill this field.
	 */
	public void showAncestorCountProfile()
		{
		if(m_histogram_profile_of_ancestor_counts_array == null)
			return;
		for(int i=0; i<m_histogram_profile_of_ancestor_counts_array.size(); i++)
			{
			int histogram[] = m_histogram_profile_of_ancestor_counts_array.get(i);
			ArrayUtils.print1dArray(histogram);
			}
		}
	
	/**
	 * Tries each junction here of the ancestor's start type once and counts the successes, so the
	 * result is at most the number of such junctions.
	 */
	public int countMappingsOfAncestorGLNOntoThisGLN(GraphLatticeNode ancestor_gln)
		{
		int match_count = 0;
		int this_level = getSubgraphSize();
			int[] primitive_type_and_index_pair = GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(ancestor_gln.m_primitive_junction_type_counts, ancestor_gln.m_junction_type_array); 
			int start_gln_junction_type = primitive_type_and_index_pair[0]; // the least nonzero primitive type
			int start_gln_junction_index = primitive_type_and_index_pair[1];
			int ancestor_gln_to_this_gln_mapping_array[] = new int[ancestor_gln.getSubgraphSize()];
			boolean node_mapped_flag_array[] = new boolean[this_level]; // any unmapped node will get the added junction.

			for(int this_gln_junction_index = 0; this_gln_junction_index < this_level; this_gln_junction_index++)
				{
				if(m_junction_type_array[this_gln_junction_index] == start_gln_junction_type)  // doesnt have to be the least represented type in matching_gln, but it should be best
					{
					boolean match_result = matching3(ancestor_gln.m_junction_type_array, ancestor_gln.m_link_array, start_gln_junction_index,
													m_junction_type_array ,m_link_array, this_gln_junction_index,
													ancestor_gln_to_this_gln_mapping_array,node_mapped_flag_array);
					if(match_result)
						match_count++;
					}
				}
		
		return match_count;
		}
	
	
	/**
	 * Computes the Shannon entropy, in bits, of the junction type distribution. Types 4,4,8,8 give
	 * p=0.5 twice, so the total is 2 × 0.5 = 1.0, while four junctions of one type give 0.
	 */
	public double getJunctionTypeEntropy()
		{
		double entropy = 0.0;
		double d_degree = getSubgraphSize(); 
		for(int i= 0; i<PRIMITIVE_TYPE_COUNT; i++)
			{
			int this_type_count = m_primitive_junction_type_counts[i];
			if(this_type_count == 0)
				continue;
			double p = this_type_count/d_degree;
			double this_h = -p * Fmath.log(p) / 0.6931471805599453;  // divide by ln 2 for log_2
			entropy += this_h;
			}
		return entropy;
		}
	
	// includes towards level m and level absmin
	
	public HashSet<GraphLatticeNode> [] m_all_ancestors;
	
	/**
	 * Computed once and cached. clearOutAllAncestorsMemory forces a recompute after struts change.
	 */
	public HashSet<GraphLatticeNode>[] getAllAncestors()
		{
		if(m_all_ancestors == null)
			m_all_ancestors = collectAllAncestors();
		return m_all_ancestors;
		}
	
	public void clearOutAllAncestorsMemory()
		{
		m_all_ancestors = null;
		}
	
	/**
	 * Returns an array indexed by level. Slot n-1 holds the direct strut parents, and each lower
	 * slot holds the parents of the slot above, down to slot 1. Slot 0 stays null, except for a
	 * one-junction node, whose slot 0 receives an empty parent set.
	 */
	public HashSet<GraphLatticeNode>[] collectAllAncestors()
		{
		HashSet<GraphLatticeNode>[] ancestor_collection = new HashSet[getSubgraphSize()];
		
		int level_m1 = getSubgraphSize()-1;
		HashSet<GraphLatticeNode> ancestors_at_level = collectGLNAncestorsAtLevel(level_m1);
		ancestor_collection[level_m1] = ancestors_at_level;
		for(int level_i = level_m1-1; level_i>=1; level_i--)
			{
			HashSet<GraphLatticeNode> ancestors_at_lower_level = collectAncestorsAtNextLowerLevel(ancestors_at_level);
			ancestor_collection[level_i] = ancestors_at_lower_level;
			ancestors_at_level = ancestors_at_lower_level;
			}
		return ancestor_collection;
		}

	/**
	 * Steps down size minus child_level times from this node; size 6 and level 3 give the nodes
	 * three strut steps down. A child_level at or above the size returns a set holding only this
	 * node.
	 */
	public HashSet<GraphLatticeNode> collectGLNAncestorsAtLevel(int child_level)
		{
		HashSet<GraphLatticeNode> this_level_hs = new HashSet<GraphLatticeNode>(1);
		this_level_hs.add(this);
		HashSet<GraphLatticeNode> ancestors_at_level = this_level_hs;
		for(int level_i = getSubgraphSize(); level_i > child_level; level_i--)
			{
			HashSet<GraphLatticeNode> ancestors_at_lower_level = collectAncestorsAtNextLowerLevel(ancestors_at_level);
			ancestors_at_level = ancestors_at_lower_level;
			}
		return ancestors_at_level;
		}
	
	
	/**
	 * Returns the union of the strut parents of all the given nodes; duplicates collapse in the
	 * set.
	 */
	public HashSet<GraphLatticeNode> collectAncestorsAtNextLowerLevel(HashSet<GraphLatticeNode> ancestors_at_level_l_hs)
		{
		HashSet<GraphLatticeNode> ancestor_parent_hs = new HashSet<GraphLatticeNode>();
		Iterator<GraphLatticeNode> level_l_ancestor_iterator = ancestors_at_level_l_hs.iterator();
		while(level_l_ancestor_iterator.hasNext())
			{
			GraphLatticeNode ancestor_gln = level_l_ancestor_iterator.next();
			Strut downward_struts[] = ancestor_gln.getDownwardStruts();
			for(int strut_i = 0; strut_i<ancestor_gln.getSubgraphSize(); strut_i++)
				{
				Strut strut = downward_struts[strut_i];
				if(strut == null)
					continue;
				GraphLatticeNode ancestor_parent_gln = strut.m_parent;
				ancestor_parent_hs.add(ancestor_parent_gln); // keep the HashSet of strut-parents
				}
			}
		return ancestor_parent_hs;
		}

	public void describeAncestorCollection()
		{
		HashSet<GraphLatticeNode>[] ancestor_collection = collectAllAncestors();
		describeAncestorCollection(ancestor_collection);
		}
	
	/**
	 * Prints the set size for each level from 1 upward, skipping slot 0.
	 */
	public static void describeAncestorCollection(HashSet<GraphLatticeNode>[] ancestor_collection)
		{
		for(int i=1; i<ancestor_collection.length; i++)
			DebugOutput.println("level: "+i+"  num_ancestors: "+ancestor_collection[i].size());
		}
	
	/**
	 * Only even sizes qualify. For size 6 the candidates are the ancestors of size 3; odd sizes
	 * return null.
	 */
	public ArrayList<GraphLatticeNode> findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN()
		{
		if(getSubgraphSize() % 2 != 0)
			return null;
		HashSet<GraphLatticeNode> level_half_ancestor_hs = collectGLNAncestorsAtLevel(getSubgraphSize()/2);
		return findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN(level_half_ancestor_hs);
		}
	
	/**
	 * Keeps each candidate that detectTwoNonoverlappingMappingsOfAncestorGLNOntoThisGLN accepts,
	 * and returns an empty list rather than null when none do.
	 */
	public ArrayList<GraphLatticeNode> findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN(HashSet<GraphLatticeNode> level_half_ancestor_hs)
		{
		ArrayList<GraphLatticeNode> result_list = new ArrayList<GraphLatticeNode>();
		Iterator<GraphLatticeNode> gln_iterator = level_half_ancestor_hs.iterator();
		while(gln_iterator.hasNext())
			{
			GraphLatticeNode ancestor_gln = gln_iterator.next();
			if(detectTwoNonoverlappingMappingsOfAncestorGLNOntoThisGLN(ancestor_gln))
				{
				if(result_list == null)
					result_list = new ArrayList<GraphLatticeNode>();
				result_list.add(ancestor_gln);
				}
			}
		return result_list;
		}
	
	
	
	/**
	 * Looks for two embeddings from start junctions j<k whose flag arrays differ at every junction
	 * of this node, so each junction is covered by exactly one of the two. For a size-4 node where
	 * one embedding covers {0,1} and the other {2,3}, the flags TTFF and FFTT differ everywhere,
	 * so the result is true. Only the first embedding from each start is tried.
	 */
	public boolean detectTwoNonoverlappingMappingsOfAncestorGLNOntoThisGLN(GraphLatticeNode ancestor_gln)
		{
		int this_level = getSubgraphSize();
			int[] primitive_type_and_index_pair = GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(ancestor_gln.m_primitive_junction_type_counts, ancestor_gln.m_junction_type_array); 
			int start_gln_junction_type = primitive_type_and_index_pair[0]; // the least nonzero primitive type
			int start_gln_junction_index = primitive_type_and_index_pair[1];
			int ancestor_gln_to_this_gln_mapping_array[] = new int[ancestor_gln.getSubgraphSize()];
			int second_ancestor_gln_to_this_gln_mapping_array[] = new int[ancestor_gln.getSubgraphSize()];
			boolean node_mapped_flag_array[] = new boolean[this_level]; // any unmapped node will get the added junction.
			boolean second_node_mapped_flag_array[] = new boolean[this_level]; // any unmapped node will get the added junction.

			for(int this_gln_junction_index = 0; this_gln_junction_index < this_level; this_gln_junction_index++)
				{
				if(m_junction_type_array[this_gln_junction_index] == start_gln_junction_type)  // doesnt have to be the least represented type in matching_gln, but it should be best
					{
					boolean match_result = matching3(ancestor_gln.m_junction_type_array, ancestor_gln.m_link_array, start_gln_junction_index,
													m_junction_type_array ,m_link_array, this_gln_junction_index,
													ancestor_gln_to_this_gln_mapping_array,node_mapped_flag_array);
					if(match_result)
						{
					for(int second_gln_junction_index = this_gln_junction_index+1; second_gln_junction_index < this_level; second_gln_junction_index++)
						{
						if(m_junction_type_array[second_gln_junction_index] == start_gln_junction_type)
							{
							match_result = matching3(ancestor_gln.m_junction_type_array, ancestor_gln.m_link_array, start_gln_junction_index,
									m_junction_type_array ,m_link_array, second_gln_junction_index,
									second_ancestor_gln_to_this_gln_mapping_array,second_node_mapped_flag_array);
							if(match_result)
								{
								boolean nonoverlapping_p = true;
								for(int ii=0; ii<this_level; ii++)
									{
									// Equal flags at an index mean that junction is covered by
									// both embeddings or by neither, so the pair is rejected.
									if(node_mapped_flag_array[ii] == second_node_mapped_flag_array[ii])
										{
										nonoverlapping_p = false;
										break;
										}
									}
								if(nonoverlapping_p)
									return true;
								}
							}
						}
						}
					}
				}
		return false;
		}
	
	/**
	 * Scales the mapping count by the square root of the size; 10 mappings on a 4-junction node
	 * give 20.
	 */
	public double getInterestingness_A_Measure()
		{
		double interestingness_a = getMappingCount() * Math.sqrt(getSubgraphSize());
		return interestingness_a;
		}
	
	/**
	 * Returns the value last stored by figureMatchCountMinusLargestChildMatchCount, or 0 until
	 * that method runs.
	 */
	public double getInterestingness_B_Measure()
		{
		return m_match_count_minus_largest_child_match_count;
		}

	public int m_match_count_minus_largest_child_match_count;
	
	
	/**
	 * Subtracts the largest mapping count among the upward-strut children from this node's count,
	 * and stores the result for getInterestingness_B_Measure; with no upward struts it is 0. For
	 * example, 30 mappings with children of 12 and 25 give 5, and the value goes negative if a
	 * child has more mappings.
	 */
	public int figureMatchCountMinusLargestChildMatchCount()
		{
		int largest_child_match_count = 0; // best available in case of no upward struts
		if(m_upward_struts.size() == 0)
			{
			m_match_count_minus_largest_child_match_count = 0;
			return m_match_count_minus_largest_child_match_count;
			}
		int match_count = getMappingCount();
		Iterator<Strut> strut_iterator = m_upward_struts.values().iterator();
		while(strut_iterator.hasNext())
			{
			Strut strut = strut_iterator.next();
			GraphLatticeNode child_gln = strut.m_child;
			int child_match_count = child_gln.getMappingCount();
			largest_child_match_count = Fmath.max(child_match_count, largest_child_match_count);
			}
		m_match_count_minus_largest_child_match_count = match_count - largest_child_match_count;
		return m_match_count_minus_largest_child_match_count;
		}

	
	public ArrayList<GraphLatticeNode> getUpperLevelLinkedNodes(){ return null;}
	/**
	 * Lists the children through upward struts, one entry per strut, so a child reached by two
	 * struts appears twice.
	 */
	public ArrayList<GraphLatticeNode> getSupportedUpperLevelNodes()
		{
		ArrayList<GraphLatticeNode> linked_upper_level_nodes = new ArrayList<GraphLatticeNode>(); // ?? dlist
		Iterator<Strut> strut_iterator = m_upward_struts.values().iterator();
		while(strut_iterator.hasNext())
			{
			Strut strut = strut_iterator.next();
			linked_upper_level_nodes.add(strut.m_child);
			}
		return linked_upper_level_nodes;
		}

	/**
	 * Lists the parents through filled downward slots, one entry per strut, so a parent with two
	 * struts here appears twice.
	 */
	public  ArrayList<GraphLatticeNode> getSupportLowerLevelNodes() // false Strut nodes
		{
		ArrayList<GraphLatticeNode> linked_lower_level_nodes = new ArrayList<GraphLatticeNode>(); // ?? dlist
		for(int i=0; i<m_subgraph_size; i++)
			{
			Strut strut = m_downward_struts[i];
			if(strut != null)
				linked_lower_level_nodes.add(strut.m_parent);
			}
		return linked_lower_level_nodes;
		}

// degree="2" id="41" j_type_array="[4 4]" link_array="[[-1 1][0 -1 -1 -1]]"

	public void writeAsXMLToBufferedWriter(BufferedWriter bw, String str_indentation) 
		{
		// Writes one self-closing GraphLatticeNode element over three lines. It holds degree, id,
		// j_type_array such as "[4 4]" and link_array such as "[[-1 1 -1 -1][0 -1 -1 -1]]", then
		// upward strut ids separated by spaces in HashMap order, then downward struts as
		// "[junction strut_id]" pairs. Junction 0 is read first, so the size has to be at least 1.
		try
			{
			bw.write(str_indentation+"<GraphLatticeNode degree=\""+m_subgraph_size+"\" id=\""+getId()+"\"");
			String string = "[";
			string += m_junction_type_array[0];
			for(int i=1; i<m_subgraph_size; i++)
				{
				string += " ";
				string += m_junction_type_array[i];
				}
			string += "]";
			bw.write(" j_type_array=\""+string+"\"");
			string = "[";
			for(int i=0; i<m_subgraph_size; i++)
				{
				// Each row writes all four directions and ends with "]", which
				// parseLinkArrayString uses to split the rows.
				string += (new String("["+m_link_array[i][0]+" "+m_link_array[i][1]+" "+m_link_array[i][2]+" "+m_link_array[i][3]+"]"));
				}
			string +="]";
			bw.write(" link_array=\""+string+"\"\n");
			Iterator<Strut> strut_iterator;
			strut_iterator = m_upward_struts.values().iterator();
			string = "";
			if(strut_iterator.hasNext())
				{
				Strut strut = strut_iterator.next();
				string += strut.getId();
				}
			while(strut_iterator.hasNext())
				{
				Strut strut = strut_iterator.next();
				string += " ";
				string += strut.getId();
				}
			bw.write(str_indentation+"  upward_struts=\""+string+"\"\n");
			
 // for each junction index where there is a downward strut present, give the strut id.
 //  result string
 //  [junction_index strut_id]
			string = "";
			Strut[] downward_struts = m_downward_struts;
			for(int strut_i = 0; strut_i<downward_struts.length; strut_i++)
				{
				Strut strut = downward_struts[strut_i];
				if(strut != null)
  				string += (new String("["+strut_i+" "+strut.getId()+"]"));
				}
			bw.write(str_indentation+"  downward_struts=\""+string+"\"/>\n");
			} 
		catch (Exception e) 
				{
				// Write errors are reported and passed on to the caller, since the element may be left partly written.
				System.err.println("Error: " + e.getMessage());
				throw new RuntimeException(e);
				}	
		}


	/**
	 * Reads every GraphLatticeNode child and rebuilds each node from its j_type_array and
	 * link_array through the array constructor, which validates when that is enabled. Each node is
	 * mapped by its XML id. Struts are not rebuilt here.
	 */
	public static HashMap<Integer, GraphLatticeNode> parseGLNsNodeList(Node glns_node)
		{
		HashMap<Integer, GraphLatticeNode> xml_id_to_gln_hm = new HashMap<Integer, GraphLatticeNode>();
		ArrayList<Node> gln_node_al = DOMUtils.getChildNodesOfTagName(glns_node, "GraphLatticeNode");
		Iterator<Node> gln_node_iterator = gln_node_al.iterator();
		while(gln_node_iterator.hasNext())
			{
			Node gln_node = gln_node_iterator.next();
			DOMUtils.getNodeIntAttributeOfName(gln_node, "level");
			int xml_id = DOMUtils.getNodeIntAttributeOfName(gln_node, "id");
			String j_type_array_string = DOMUtils.getNodeAttributeOfName(gln_node, "j_type_array");
			String link_array_string = DOMUtils.getNodeAttributeOfName(gln_node, "link_array");
			int j_type_array[];
			int link_array[][];
			// Strips the outer brackets before number parsing; "[4 4]" becomes "4 4".
			j_type_array_string = j_type_array_string.substring(1); // remove leading and trailing [ ]
			j_type_array_string = j_type_array_string.substring(0, j_type_array_string.length()-1);
			j_type_array = Util.parseNumbersInStringToIntArray(j_type_array_string);
			link_array = parseLinkArrayString(j_type_array.length, link_array_string);
			GraphLatticeNode gln = new GraphLatticeNode(j_type_array ,link_array);
			xml_id_to_gln_hm.put(xml_id, gln);
			}
		return xml_id_to_gln_hm;
		}
	
	
	/**
	 * Splits "[[a b c d][e f g h]]" into rows. The outer brackets are stripped; each row but the
	 * last is cut at its first "]" and loses its leading "["; the final row loses both brackets.
	 * n_junctions must match the row count.
	 */
	public static int[][] parseLinkArrayString(int n_junctions, String link_array_string)
		{
		int link_array[][] = new int[n_junctions][4];
		link_array_string = link_array_string.substring(1); // remove leading and trailing [ ]
		link_array_string = link_array_string.substring(0, link_array_string.length()-1);
	// link_array_string  [-1 1][0 -1 -1 -1]]  ...

		for(int i=0; i<n_junctions-1; i++)
			{
			int break_index = link_array_string.indexOf("]");
			String leftstr = link_array_string.substring(1,break_index); // skip opening "["
			int[] linkar = Util.parseNumbersInStringToIntArray(leftstr);
			link_array[i] = linkar;
			link_array_string = link_array_string.substring(break_index+1);
			}
		link_array_string = link_array_string.substring(1,link_array_string.length()-1);
		int[] linkar = Util.parseNumbersInStringToIntArray(link_array_string);
		link_array[n_junctions-1] = linkar;

		return link_array;
		}

	
	/*
    -------------------------- ----------------------- ---------------- */
	   

    public boolean drawSelfNotView(){return true;}

	/**
	 * Draws only in a GraphicsViewerInternal and returns null for any other viewer. For one
	 * perspective value, the node is drawn as a circle from its pose: the diameter is the pose
	 * width, it is centred on the pose x and y, and it is scaled to the viewer zoom. For other
	 * values the reference data graph draws itself and this node takes its bbox; with no reference
	 * the node only logs.
	 */
	public Object drawSelf(Viewer viewer, long l_perspective, long mode) 
		{
		if(! (viewer instanceof GraphicsViewerInternal ))
            return null;
        GraphicsViewerInternal gv = (GraphicsViewerInternal )viewer;
        if(l_perspective == 1048576L)
        	{
			Pose pose = m_pose;
			// Refreshes the bbox from the pose before drawing.
			m_bbox = pose.getPoseBoundingBox();
			try
				{
				Graphics g = gv.getGraphics();
				float f_radius     = pose.getWidth()/2.0f;
				float f_rectX      = pose.getXf() - f_radius;
				float f_rectY      = pose.getYf() - f_radius;
				float f_widthHeight = 2.0f*f_radius;

				// modeSet and modeUnSet bracket the drawing, and releaseGraphics in the finally
				// block runs even if drawing throws.
				gv.modeSet(this, mode);
				g.drawOval(gv.scaleToZoom(f_rectX),
						   gv.scaleToZoom(f_rectY),
						   gv.scaleToZoom(f_widthHeight),  // make sure it is scaled to zoom state
						   gv.scaleToZoom(f_widthHeight));
				
				gv.modeUnSet(mode);
				return this;
				}
			finally{gv.releaseGraphics();}
        	}
        
        ModelRectilinearJunctionDataGraph mapped_DG = m_reference_MRJDG_subgraph;
        if(mapped_DG == null)
        	{
        	DebugOutput.println("null mapped_DataGraph");
        	if(m_subgraph_size == 1)
        		{
        		DebugOutput.println("primitive type nodes");
        		this.describe();
        		}
        	}
        else
        	{
			m_bbox = m_reference_MRJDG_subgraph.m_bbox;
			try
				{
				// Acquires the graphics so the finally block has a matching release; the drawing
				// itself goes through mapped_DG.view.
				gv.getGraphics();
				gv.modeSet(this, mode);
				mapped_DG.view(l_perspective, mode);
				gv.modeUnSet(mode);
				}
			finally{gv.releaseGraphics();}

        	}
		return this;
		}

	}
