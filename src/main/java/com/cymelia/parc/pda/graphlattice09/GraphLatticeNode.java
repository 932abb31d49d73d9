/*
 * Represents a small graph of rectilinear junctions as parallel arrays: a type per junction, four
 * neighbour indices per junction (-1 when absent), and a count of junctions per type. It links to
 * nodes one level up through upward struts, kept in a map keyed by the string form of each strut's
 * extension descriptor. It links to nodes one level down through downward struts, kept in an array
 * indexed by the junction the strut adds. Struts are created by addNonParentStruts, which looks up
 * level n-1 nodes through type-count keys and confirms each with testForNeededStrut and the static
 * matching3 walk. Matches against data graphs are stored per data graph, and
 * matchToDataGraphUsingParentMappings derives them by extending a parent node's matches. Ancestor
 * sets, histograms, entropy and interestingness figures are all computed from these same arrays
 * and struts.
 */
package com.cymelia.parc.pda.graphlattice09;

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
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
	A node of a graph lattice: a graph of rectilinear junctions, linked
	to nodes one level down by downward struts and to nodes one level up
	by upward struts.
 */

public class GraphLatticeNode extends RufConcreteObject implements Cloneable {

    /**
     * Data graph this node was built from by the data-graph constructor; the array constructor
     * sets it to null, and clone() rebuilds the copy from it.
     */
    public ModelRectilinearJunctionDataGraph m_reference_MRJDG_subgraph = null;

    /**
     * Created only by the array constructor; the other constructors leave it null.
     */
    public HashMap m_file_to_mappingSets;

    /**
     * Filled by registerDataGraph, which skips empty sets and sets for nodes of another degree;
     * replaced by an empty map in clearAllMappingsAndStoreCount.
     */
    public HashMap m_data_graph_to_mapping_sets_hm;         // key: data graph, value: GraphNodeMappingSet
    /**
     * Also serves as this node's level in the lattice: addNonParentStruts uses getDegree() - 1 to
     * pick the level below, and every per-junction array is sized by it.
     */
    public int m_degree;                      // num mrj's in subgraph, also number of mrj nodes

    /**
     * Histogram of junction types, one slot per primitive type. Its comma-joined string is the key
     * format used to find lattice nodes by type counts. In the primitive and array constructors
     * the entries sum to m_degree.
     */
    public int[] m_primitive_junction_type_counts;
    public int[] m_junction_type_array; 	// index: mrj number, value: type
    /**
     * validate requires that a link from junction i to j in one direction be answered by a link
     * from j back to i in the matching direction.
     */
    public int[][] m_link_array;		// index: mrj number,
    // value: array of 4 indices
 					// representing mrjs in each dir
 					// or -1

    public HashMap m_upward_struts;
    /**
     * Holds at most one strut per junction of this node, so a node has at most m_degree parents.
     * addDownwardStrut overwrites the slot, and removeDownwardStrut nulls it.
     */
    public Strut[] m_downward_struts;	// index: target node index of the strut

    public GraphLattice m_owning_graph_lattice;

    /**
     * Leaves m_degree at 0 and every array and map null.
     */
    public GraphLatticeNode() {
	m_degree = 0;
    }


    /**
     * init() leaves link entries at the Java default 0, which the rest of the class reads as a
     * link to junction 0 rather than an absent link.
     */
    public GraphLatticeNode(int num_mrjs) {
	m_degree = num_mrjs;
	init();
    }

    /**
     * Must run after m_degree is set, because every per-junction array is sized from it. Calling
     * it again discards existing mapping sets, struts and counts.
     */
    public void init()  {
	m_junction_type_array = new int[m_degree];
	m_link_array = new int[m_degree][4];
	m_primitive_junction_type_counts = new int[PRIMITIVE_TYPE_COUNT];
	for (int i = 0 ; i < PRIMITIVE_TYPE_COUNT ; i++) {
	    m_primitive_junction_type_counts[i] = 0;
	}
	m_data_graph_to_mapping_sets_hm =
	    new HashMap();
	m_upward_struts = new HashMap(); 
	m_downward_struts = new Strut[m_degree];
    }


    /**
     * Builds a one-junction node of the given type with all four links absent; for example
     * ("primitive", 4) gives a single junction of type 4 and counts[4] = 1. With a wrong tag or
     * type it prints usage and returns, leaving m_degree 0 and all arrays null.
     */
    public GraphLatticeNode(String t, int primitiveType) {
	if (!"primitive".equals(t)) {
	    DebugOutput.println("construct a GraphLatticeNode of one primitive type junction - usage: GraphLatticeNode( \" primitive \", int primitiveType)");
	    return;
	}
	// Valid types are 0 to PRIMITIVE_TYPE_COUNT - 1, i.e. 0 to 12.
	if (primitiveType < 0 
	    || primitiveType >= PRIMITIVE_TYPE_COUNT) {
	    DebugOutput.println("construct a GraphLatticeNode of one primitive type junction: primitiveType 0-12)");
	    return;
	}
	m_degree = 1;
	init();
	// Needed because init() fills links with 0, which would otherwise read as a link to junction
	// 0.
	for (int i = 0 ; i < m_degree ; i++) {
	    for (int j = 0 ; j < 4 ; j++) {
		m_link_array[i][j] = -1;
	    }
	}
	m_junction_type_array[0] = primitiveType;
	m_primitive_junction_type_counts[primitiveType]++;
    }


    /**
     * init() runs first so the maps and the downward strut array exist. Its type, link and count
     * arrays are then replaced by ones built by ArrayUtils from the data graph. The bounding box
     * is taken from the data graph and a horizontal Pose is built from it.
     */
    public GraphLatticeNode(ModelRectilinearJunctionDataGraph mrjdg) {
	m_degree = mrjdg.getJunctionCount();
	init();	    // initialize class variables from num mrjs m_degree
	m_junction_type_array = ArrayUtils.copy1dArray(mrjdg.getJunctionTypeArray());
	m_link_array = ArrayUtils.copy2dArray(mrjdg.getLinkArray());
	m_primitive_junction_type_counts = ArrayUtils.copy1dArray(mrjdg.m_primitive_junction_type_counts);
	m_reference_MRJDG_subgraph = mrjdg;
	m_bbox = mrjdg.m_bbox;
	m_pose = new Pose(m_bbox, Geometry.HORIZONTAL);
	// A failed check only reports; construction continues and no exception is thrown from here.
	if (ms_validate_on_creation) {
	    boolean valid_p = validate(true);
	    if (!valid_p) {
		DebugOutput.println("Invalid GraphLatticeNode " + this.toString());
		s.pause();
	    }
	}
    }

    /**
     * Static, so one setting governs every node; it is read by the data-graph and array
     * constructors.
     */
    public static boolean ms_validate_on_creation = true;
    public static void setValidateOnCreation(boolean val) {ms_validate_on_creation = val;}


    /**
     * Keeps the given arrays by reference, so later changes to them change this node. Type counts
     * are tallied from the types: {4, 8} gives counts[4] = 1 and counts[8] = 1. Any type outside 0
     * to 12 throws ArrayIndexOutOfBoundsException while counting.
     */
    public GraphLatticeNode(int[] junction_type_array, int[][] link_array) {
	m_degree = junction_type_array.length;
	m_junction_type_array = junction_type_array;
	m_link_array = link_array;
	m_file_to_mappingSets = new HashMap();
	m_data_graph_to_mapping_sets_hm = new HashMap();
	m_upward_struts = new HashMap(); 
	m_downward_struts = new Strut[m_degree];
	m_primitive_junction_type_counts = 
	    new int[PRIMITIVE_TYPE_COUNT];
	for (int i = 0 ; i < m_degree ; i++) {
	    int type = junction_type_array[i];
	    m_primitive_junction_type_counts[type]++;
	}
	// mapping_sets start out empty
	m_reference_MRJDG_subgraph = null;
	if (ms_validate_on_creation) {
	    boolean valid_p = validate(true);
	    if (!valid_p) {
		DebugOutput.println("Invalid GraphLatticeNode " + this.toString());
		s.pause();
	    }
	}
    }


    /**
     * Produces the same comma-joined form used as the level lookup key; for example, one left_end
     * and two crosses give "1,0,0,0,0,0,0,0,0,0,0,0,2".
     */
    public String primitiveTypeCountsToString() {
	String[] primitive_type_count_string_array = intArrayToStringArray(m_primitive_junction_type_counts);
	String primitive_count_string = stringArrayToString(primitive_type_count_string_array ,",");
	return primitive_count_string;
    }


    public String[] primitiveTypeCountsArrayToStringArray() {
	String[] array = new String[PRIMITIVE_TYPE_COUNT];
	for (int i = 0 ; i < PRIMITIVE_TYPE_COUNT ; i++) {
	    array[i] = Integer.toString(m_primitive_junction_type_counts[i]);
	}
	return array;
    }


    /**
     * Used by addNonParentStruts to turn a decremented count array into the lookup key for the
     * level below.
     */
    public static String intArrayToPrimitiveTypeCountsString(int[] int_array) {
	return stringArrayToString(intArrayToStringArray(int_array),",");
    }

    public static String[] intArrayToStringArray(int[] int_array) {
	String[] array = new String[int_array.length];
	for (int i = 0 ; i < int_array.length ; i++) {
	    array[i] = Integer.toString(int_array[i]);
	}
	return array;
    }


    /**
     * An empty array yields ""; {"1","0","2"} with "," yields "1,0,2", with the separator only
     * between elements.
     */
    public static String stringArrayToString(String[] strings, String separator) {
	StringBuffer result = new StringBuffer();
	if (strings.length > 0) {
	    result.append(strings[0]);
	    for (int i = 1; i < strings.length ; i++) {
		result.append(separator);
		result.append(strings[i]);
	    }
	}
	
	return result.toString();
    }


    /**
     * The result is not stored on this node; registerDataGraph has to be called to keep it.
     */
    public GraphNodeMappingSet matchToADataGraph(ModelRectilinearJunctionDataGraph data_graph) {
	GraphNodeMappingSet mapping_set = 
	    GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(this, data_graph);
	return mapping_set;
    } 

    /**
     * Order follows HashMap iteration, not the order in which sets were registered.
     */
    public DList getAllMappingSets() {
	DList mapping_set_list = new DList();
	Iterator iterator = m_data_graph_to_mapping_sets_hm.values().iterator();
	while (iterator.hasNext()) {
	    GraphNodeMappingSet mapping_set = (GraphNodeMappingSet) (iterator.next());
	    mapping_set_list.add(mapping_set);
	}
	return mapping_set_list;
    }


    public GraphNodeMappingSet getMappingSetForDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
	GraphNodeMappingSet gnms = 
	    (GraphNodeMappingSet) m_data_graph_to_mapping_sets_hm.get(mrjdg);
	return gnms;
    }

    /**
     * Removes by the set's data graph key, so whatever set is currently stored for that data graph
     * is dropped.
     */
    public void removeMappingSet(GraphNodeMappingSet gnms) {
	m_data_graph_to_mapping_sets_hm.remove(gnms.getDataGraph());
    }


    public DList getDataGraphsMappedTo() {
	Iterator iterator = m_data_graph_to_mapping_sets_hm.keySet().iterator();
	DList dg_list = new DList();
	while (iterator.hasNext()) {
	    ModelRectilinearJunctionDataGraph mrjdg = 
		(ModelRectilinearJunctionDataGraph) iterator.next();
	    dg_list.add(mrjdg);
	}
	return dg_list;
    }

    /**
     * Sorting by PPDRoot.ms_ppdid_comparator gives callers a fixed order instead of hash order.
     */
    public DList getDataGraphsMappedToInSortedOrder() {
	DList dg_list = getDataGraphsMappedTo();
	com.objectspace.jgl.algorithms.Sorting.sort(dg_list,
						  PPDRoot.ms_ppdid_comparator);
	return dg_list;
    }


    /**
     * Cache filled on the first getExtensionOptions call. Nothing shown resets it to null, so
     * later changes to mapping sets or upward struts are seen only after
     * establishExtensionOptionsFromAllMappingSets runs again.
     */
    public HashMap m_extension_options = null;
    

    public void establishExtensionOptionsFromAllMappingSets() {
	m_extension_options = determineExtensionOptionsFromAllMappingSets();
    }

    public HashMap getExtensionOptions() {
	if (m_extension_options == null) establishExtensionOptionsFromAllMappingSets();
	return m_extension_options;
    }

    
    /**
     *	Determine possible first extension strut options from each mapping
     */

    public  HashMap determineExtensionOptionsFromAllMappingSets() {

	// A single map is shared by all mapping sets, so the same extension found through several data
	// graphs ends up as one entry.
	HashMap extension_options_hashmap = new HashMap();

	Iterator mapping_set_iterator = m_data_graph_to_mapping_sets_hm.values().iterator();

	while (mapping_set_iterator.hasNext()) {
	    GraphNodeMappingSet mapping_set = (GraphNodeMappingSet) mapping_set_iterator.next();
	    determineExtensionOptions(mapping_set, extension_options_hashmap);
	}

	return extension_options_hashmap;
    }

    /**
     * With a null map, a new one is created and returned; otherwise entries are added to the
     * caller's map, which is also returned.
     */
    public HashMap determineExtensionOptions(GraphNodeMappingSet mapping_set, HashMap extension_options_hashmap) {
	
	if (extension_options_hashmap == null) {
	    extension_options_hashmap = new HashMap();
	}

	Enumeration iterator = mapping_set.m_mapping_list.elements();

	while (iterator.hasMoreElements()) {

	    GraphNodeMapping mapping = (GraphNodeMapping) iterator.nextElement();

	    determineExtensionOptionsForMapping(mapping, extension_options_hashmap);
	}
	
	return extension_options_hashmap;
    }


    /**
     *	Examine the mapped data graph for links absent from this node.
     *	Store one copy of each extension in a hashmap of
     *	5-index arrays:
     *		[	extension junction type,
     *			GLN index linked to in each of the 4 directions
     *		]
     *	unless an upward strut with that extension already exists.
     */

    public void determineExtensionOptionsForMapping(GraphNodeMapping mapping, HashMap extension_options_hashmap) {

	// One array is filled for each candidate and reused until it is stored. After a put, a fresh
	// array is allocated so later writes cannot change the stored entry.
	int[] extension_descriptor = new int[5];	// not used unless new extension found

	int[][] dg_link_array = mapping.m_data_graph.m_link_array;
	int[] dg_type_array = mapping.m_data_graph.m_junction_type_array;

	for (int gln_junction_index = 0 ; gln_junction_index < m_degree ; gln_junction_index++) {
	    
	    // The data graph junction that this mapping assigns to the node junction; its neighbours
	    // are inspected for links this node lacks.
	    int dg_junction_index = mapping.lookupDGIndexFromGLNIndex(gln_junction_index);

	    // go around junction and look for any links that don't correspond to links in GLN
	    for (int direction_index = 0 ; direction_index < 4 ; direction_index++) {
		
		// only check direction if link is absent in GLN
		if (m_link_array[gln_junction_index][direction_index] < 0) {

		    // The data graph junction across the missing link is the candidate added junction; its
		    // type becomes element 0 of the descriptor.
		    int extension_dg_index = dg_link_array[dg_junction_index][direction_index];
		    if (extension_dg_index < 0) continue; // no DG link

		    int extension_type = dg_type_array[extension_dg_index];
		    extension_descriptor[0] = extension_type;
		    
		    // go around rim and fill in values
		    for (int dir_index = 0 ; dir_index < 4 ; dir_index++) {
			// store associated GLN index if present, else indicate absent link
			int extension_dg_linkto_index = dg_link_array[extension_dg_index][dir_index];
			
			// Each neighbour of the candidate is recorded in this node's indices, so different
			// mappings that reach the same extension shape produce identical descriptors and keys.
			// For example, a type 8 junction linked to node junction 2 in direction 1 and to
			// junction 0 in direction 3 gives {8, -1, 2, -1, 0} if the other two lookups yield -1.
			int extension_gln_linkto_index =
			    mapping.lookupGLNIndexFromDGIndex(extension_dg_linkto_index);
			
			extension_descriptor[dir_index + 1] = extension_gln_linkto_index;
		    }

		    // addUpwardStrut keys struts with the same function applied to strut.m_extension, so
		    // an option is skipped when a strut with an identical descriptor already exists.
		    String extension_hash_string = 
		 	Util.concatenateIntArrayToString(extension_descriptor);
		    
		    // A descriptor already present under the same key is overwritten with equal contents,
		    // which is why duplicates collapse to one entry.
		    if (m_upward_struts.get(extension_hash_string) == null) {
			extension_options_hashmap.put(extension_hash_string, extension_descriptor);
			extension_descriptor = new int[5];
		    }
		}
	    }
	}
    }


    /**
     * Static totals over all nodes: how many testForNeededStrut calls addNonParentStruts made, and
     * their summed time in nanoseconds. They grow until the reset methods set them back to zero.
     */
    public static int m_test_for_needed_strut_count = 0;
    public static long m_test_for_needed_strut_timer = 0;
    public static void resetTestForNeededStrutCount() { m_test_for_needed_strut_count = 0; }
    public static void resetTestForNeededStrutTimer() { m_test_for_needed_strut_timer = 0; }

    /**
     * For each junction type present here, removes one junction of that type from the counts and
     * looks up level n-1 nodes with exactly those counts. For example, counts of two ur_L and one
     * cross give the keys for one ur_L plus one cross, and for two ur_L alone. Each candidate is
     * tested once, and a needed strut is attached to both ends. It expects the lattice to hold a
     * count map for level getDegree() - 1.
     */
    public void addNonParentStruts(GraphLattice graph_lattice) {

	HashSet level_nm1_glns_already_tested = new HashSet();


	Strut initial_parent_strut = null;

	int[] decimated_primitive_type_count_array = new int[PRIMITIVE_TYPE_COUNT];
	// Seeding with this node keeps it out of its own candidate list.
	level_nm1_glns_already_tested.add(this);
	HashMap primitive_junction_counts_to_gl_nodes_at_level_nm1 = graph_lattice.m_primitive_junction_counts_to_gl_nodes_at_level.get(getDegree() - 1);


	// A working copy of the counts, decremented for one type and restored before the next.
	ArrayUtils.copy1dArray2(m_primitive_junction_type_counts, decimated_primitive_type_count_array);
	    
	// look up level n-1 nodes whose primitive counts lack one junction of a type present here
	for (int junction_type_i = 0 ; junction_type_i < PRIMITIVE_TYPE_COUNT ; junction_type_i++) {
	    // now, only do counts for primitive type junctions that this GLN has

	    if (m_primitive_junction_type_counts[junction_type_i] > 0) {
		// Decrement, build the key, then restore, so each type is tried against this node's own
		// counts rather than a running total.
		decimated_primitive_type_count_array[junction_type_i]--;
		String primitive_type_count_hash_key = 
		    intArrayToPrimitiveTypeCountsString(decimated_primitive_type_count_array);
		decimated_primitive_type_count_array[junction_type_i]++;

		DList level_nm1_glns_with_missing_primitive = 
		    (DList) primitive_junction_counts_to_gl_nodes_at_level_nm1.get(primitive_type_count_hash_key);
		if (level_nm1_glns_with_missing_primitive != null) {

		    Enumeration iterator = level_nm1_glns_with_missing_primitive.elements();
		    while (iterator.hasMoreElements()) {
			GraphLatticeNode level_nm1_gln =
			    (GraphLatticeNode) iterator.nextElement();
			// Skips nodes already tested, so each level n-1 node is tested at most once per call.
			if (level_nm1_glns_already_tested.contains(level_nm1_gln)) {
			    continue;
			}
			level_nm1_glns_already_tested.add(level_nm1_gln);
			m_test_for_needed_strut_count++;
			// The timing covers only testForNeededStrut and is added to the static total.
			long start_time = System.nanoTime();
			int[][] strut_def_info = testForNeededStrut(level_nm1_gln);
			long stop_time = System.nanoTime();
			long elapsed_time = stop_time - start_time;
			m_test_for_needed_strut_timer += elapsed_time;
			// Null means the counts do not differ by one junction, no placement matched, or the
			// strut already exists. Otherwise element 5 of the descriptor is passed to Strut as
			// the index of the added junction, and addDownwardStrut uses m_target_node_index as
			// its slot.
			if (strut_def_info != null) {
			    int[] strut_primitive_type_and_spec = strut_def_info[0]; // 1 dim array
			    int[] junction_mapping_table = strut_def_info[1];
			    Strut new_strut = new Strut(level_nm1_gln, this, strut_primitive_type_and_spec, strut_primitive_type_and_spec[5], junction_mapping_table);
			    level_nm1_gln.addUpwardStrut(new_strut);
			    addDownwardStrut(new_strut);
			}
		    }
		}
	    }
	}
    }


    // junction index at which the last failed validation stopped
    public static int m_invalid_junction_index;
    /**
     * Checks each junction against the link directions its type allows. It uses the junction's
     * orientations from ms_junction_type_to_orientation_array and maps each one to a link
     * direction. A partner in a used direction must link back in that orientation's direction, and
     * directions no orientation uses must hold no link. The first failure records the junction in
     * m_invalid_junction_index and returns false.
     */
    public boolean validate(boolean verbose) {
	// One flag array is reused and cleared for each junction.
	boolean[] link_dir_used_p = new boolean[4];
	for (int junction_i = 0 ; junction_i < m_junction_type_array.length ; junction_i++) {

	    int junction_type = m_junction_type_array[junction_i];
	    int[] link_opposite_dir_array = MatchableRectilinearJunctionObject.ms_junction_type_to_orientation_array[junction_type];
	    // mark all as unused, i.e. no orientations seen in these link dirs
	    for (int i = 0 ; i < 4 ; i++) {
		link_dir_used_p[i] = false;
	    }

	    for (int or_index = 0 ; or_index < link_opposite_dir_array.length ; or_index++) {
		int or_i = link_opposite_dir_array[or_index];
		int link_dir = ModelRectilinearJunctionDataGraph.ms_corresponding_direction[or_i];
		int partner_junction_j = m_link_array[junction_i][link_dir];
		link_dir_used_p[link_dir] = true;
		// A negative entry in a used direction passes, so a junction may leave an allowed
		// direction empty.
		if (partner_junction_j >= 0 
		    && m_link_array[partner_junction_j][or_i] != junction_i) {
		    if (verbose) DebugOutput.println("junction "  + junction_i + " of type " + junction_type + " " + ModelRectilinearJunction.ms_primitive_type_string_array[junction_type] + " sees partner_junction " + partner_junction_j + " in link_dir " + link_dir + " but that junction links to " 
					 + m_link_array[partner_junction_j][or_i]
					 + " in direction " + or_i);
		    m_invalid_junction_index = junction_i;
		    return false;
		}
	    }
	    // confirm that unused link dirs have no links
	    for (int link_dir = 0 ; link_dir < 4 ; link_dir++) {
		// Catches a link in a direction that the junction's type never uses.
		if (! link_dir_used_p[link_dir] && m_link_array[junction_i][link_dir] >= 0) {
		    if (verbose) DebugOutput.println("junction "  + junction_i + " of type " 
						     + junction_type + " " + ModelRectilinearJunction.ms_primitive_type_string_array[junction_type] + " sees partner_junction " 
						     + m_link_array[junction_i][link_dir] 
						     + " in link_dir " + link_dir + " but should have no link in that direction");
		    m_invalid_junction_index = junction_i;
		    return false;
		}
	    }
	}
	return true;	
    }


    /**
     * Returns the descriptor of the single added junction plus the lower-to-this index mapping, or
     * null. The counts must differ in exactly one type, by exactly one: this {ur_L:2, cross:1}
     * against lower {ur_L:1, cross:1} gives missing type ur_L. A type differing by two, a second
     * differing type, a lower count that is higher, or identical counts all give null.
     */
    public int[][] testForNeededStrut(GraphLatticeNode level_nm1_gln) {

	int this_level = getDegree();
	
	// only consider GLNs with one less primitive
	// return the added junction's int[6] descriptor and the level n-1 to this mapping,
	// or null if it's not necessary to make a strut

	// count primitive types that differ by 1 between lower node and this node
	int missing_primitive_type = -1;

	for (int i = 0 ; i < PRIMITIVE_TYPE_COUNT ; i++) {
	    if (m_primitive_junction_type_counts[i] 
		!= level_nm1_gln.m_primitive_junction_type_counts[i]) {
		if (m_primitive_junction_type_counts[i] 
		    != (level_nm1_gln.m_primitive_junction_type_counts[i] + 1)) {
		    return null;	// difference too big, struts can't arrive here
		} else if (missing_primitive_type >= 0) {
		    return null;   		// more than one missing primitive
		} else {
		    missing_primitive_type = i; // found first and only missing primitive
		}
	    }
	}
	// Identical counts leave no added junction, so no strut.
	if (missing_primitive_type < 0) {
	    return null;		// found no missing primitive - should be same graph
	}


	// Given a least-primitive-type
	// start with an instantiation of that primitive type and try to *match*
	int[] primitive_type_and_index_pair =
	    GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(level_nm1_gln.m_primitive_junction_type_counts, level_nm1_gln.m_junction_type_array);
	
	// Element 0 is a junction type and element 1 the index of a junction of that type in the lower
	// node; the walk starts there.
	int start_gln_junction_type = primitive_type_and_index_pair[0];
	int start_gln_junction_index = primitive_type_and_index_pair[1];


	// tool for matching3
	int[] level_nm1_gln_to_this_gln_mapping_array = 
	    new int[this_level - 1];

	boolean[] node_mapped_flag_array = new boolean[this_level];

	// Tries each junction of this node that has the start type as the image of the lower start
	// junction. The first successful matching3 is used; later placements are not tried.
	for (int this_gln_junction_index = 0 ; this_gln_junction_index < this_level ; this_gln_junction_index++) {
	    if (m_junction_type_array[this_gln_junction_index] == start_gln_junction_type) { 
		boolean match_result =
		    matching3(level_nm1_gln.m_junction_type_array, level_nm1_gln.m_link_array, start_gln_junction_index, m_junction_type_array, m_link_array, this_gln_junction_index, level_nm1_gln_to_this_gln_mapping_array, node_mapped_flag_array);
		if (match_result) {
		    
		    // create strut_def_info_added_junction[6] array
		    int[] strut_def_info_added_junction = new int[6];
		    // first index is the type of the primitive
		    strut_def_info_added_junction[0] = missing_primitive_type;

		    // determine what indices in the extension the links to the parent
		    // point to
		    HashMap this_gln_to_level_nm1_gln_hashmap = new HashMap();
		    // Inverts the mapping (this index to lower index) so the added junction's links can be
		    // expressed in the lower node's indices.
		    for (int i = 0 ; i < this_level - 1 ; i++) {
			this_gln_to_level_nm1_gln_hashmap.put(level_nm1_gln_to_this_gln_mapping_array[i], i);
		    }


		    // now we need to fill in the indices of the missing primitive for each direction
		    for (int i = 0 ; i < this_level ; i++) {
			// find the mapped/unmapped primitive
			if (! node_mapped_flag_array[i]) {
			    // We have found the one node that's missing
			    // The need-to-be-added primitive.
			    int missing_primitive_this_gln_junction_index = i;
			    strut_def_info_added_junction[5] =
				missing_primitive_this_gln_junction_index;
			    for (int dir = 0 ; dir < 4 ; dir++) {
				// for each direction, find out if one of this GLN's linkage points to the
				// parent level nm1 GLN mapped earlier, which level nm1 GLN index it is
				// so we can create a hash key for comparing with 
				// the upward strut array of level_nm1_gln
				
				int this_index = m_link_array[missing_primitive_this_gln_junction_index][dir];
				
				// An absent link stays -1 in the descriptor, the same marker
				// determineExtensionOptionsForMapping uses for absent links.
				if (this_index == -1) { // link is absent
				    strut_def_info_added_junction[dir + 1] = -1;
				} else { // link is present, note encoded index
				    Object mapped_value = this_gln_to_level_nm1_gln_hashmap.get(this_index);
				    Integer integer_value = (Integer) mapped_value;

				    int lm1_index = integer_value.intValue();
				    strut_def_info_added_junction[dir + 1] = lm1_index;
				}
			    }
			}
		    }

		    // check the hash of level_nm1_gln
		    String extension_hash_string = 
			Util.concatenateIntArrayToString(strut_def_info_added_junction, 5);
		    if (level_nm1_gln.getUpwardStruts().get(extension_hash_string) != null) {
			return null;
		    }

		    // return strut_def_info_added_junction as a 1-dim array [6] inside a 2-dim array [2]
		    // together with the level_nm1-to-this mapping table
		    int[][] strut_def_info = new int[2][];
		    strut_def_info[0] = strut_def_info_added_junction;
		    strut_def_info[1] = level_nm1_gln_to_this_gln_mapping_array;
		    return strut_def_info; 
		}
		// match failed, prune
	    }
	}
	// no matches, no strut indicated
	return null;
    }
	

    /**
     * One slot per junction type; it must match the 13 names below and every count array's length.
     * For example, index 4 is "ur_L" and index 12 is "cross".
     */
    public final static int PRIMITIVE_TYPE_COUNT = 13;
      public static String[] ms_primitive_type_string_array =
      { "left_end", "up_end", "right_end", "down_end",
      "ur_L", "lr_L", "ll_L", "ul_L",
      "down_T", "left_T", "up_T", "right_T",
      "cross" };


    /**
     * One static stack serves every matching3 call; each call clears it first. Entries go on in
     * pairs, lower index then upper index, and come off in the reverse order.
     */
    public static ArrayDeque<Integer> match_stack = new ArrayDeque<Integer>();


    /* match level n-1 structure, lm1, to level l structure, starting from
     * the given pair of junctions. Record node mapping from lm1 to l
     * and which l nodes got mapped.
     */


    public static boolean matching3(int[] lm1_junction_type_array, int[][] lm1_link_array, int lm1_starting_junction_index, int[] l_junction_type_array, int[][] l_link_array, int l_starting_junction_index, int[] lm1_to_l_mapping_array, boolean[] l_node_mapped_flag_array) {

	// Walks depth first from the start pair, following each lower link to the upper link in the
	// same direction. Linked junctions must share a type, and a lower junction already mapped must
	// keep the same image. An upper neighbour of a mapped junction in a direction where the lower
	// junction has no link must stay unmapped. Example: lower 0 (type 4) links to 1 in direction
	// 1, upper 3 (type 4) links to 5 in direction 1 and to 6 in direction 2; then 0→3, 1→5, and 6
	// is barred.
	match_stack.clear();
	HashSet better_not_map_hs = new HashSet();
	// Both output arrays are reset on every call, so callers reuse them across attempts; lower
	// junctions never reached stay -1.
	for (int i = 0 ; i < lm1_to_l_mapping_array.length ; i++) {
	    lm1_to_l_mapping_array[i] = -1;
	}
	for (int i = 0 ; i < l_node_mapped_flag_array.length ; i++) {
	    l_node_mapped_flag_array[i] = false;
	}

	// A type mismatch at the start fails at once, with the outputs already reset.
	if (lm1_junction_type_array[lm1_starting_junction_index] !=
	    l_junction_type_array[l_starting_junction_index]) {
	    return false;
	}


	l_node_mapped_flag_array[l_starting_junction_index] = true;

	lm1_to_l_mapping_array[lm1_starting_junction_index] = l_starting_junction_index;
	match_stack.push(lm1_starting_junction_index);
	// The upper index is pushed last so it is popped first.
	match_stack.push(l_starting_junction_index);
	while (! match_stack.isEmpty()) {

	    int l_junction_index = match_stack.pop().intValue();
	    int lm1_junction_index = match_stack.pop().intValue();

	    for (int dir = 0 ; dir < 4 ; dir++) {

		int lm1_junction_linkto_index = lm1_link_array[lm1_junction_index][dir];
		int l_junction_linkto_index = l_link_array[l_junction_index][dir];

		// if there is no link in this lower direction
		if (lm1_junction_linkto_index == -1) {
		    // if there is a link to the upper graph at that node
		    if (l_junction_linkto_index != -1) {
			// the linked l node must not end up mapped
			better_not_map_hs.add(l_junction_linkto_index);
		    }
		} else {
		    // there is a link to a lower graph at this node. If there is no corresponding upper link
		    // then these graphs can't match.
		    if (l_junction_linkto_index == -1) {
			    // A lower link with no upper link in the same direction cannot be matched.
			    return false;
		    } else {
			if (lm1_junction_type_array[lm1_junction_linkto_index] !=
			    l_junction_type_array[l_junction_linkto_index]) {
			    return false;
			}
			// A lower junction reached again must land on the same upper junction, or the mapping
			// is inconsistent.
			if (lm1_to_l_mapping_array[lm1_junction_linkto_index] != -1) {
			    if (l_junction_linkto_index != 
				lm1_to_l_mapping_array[lm1_junction_linkto_index]) {
				return false;
			    }
			} else { // this node needs to be pushed onto stack
			    // First visit: record the image and push the pair so its links are explored.
			    lm1_to_l_mapping_array[lm1_junction_linkto_index] = l_junction_linkto_index;
			    l_node_mapped_flag_array[l_junction_linkto_index] = true;
			    match_stack.push(lm1_junction_linkto_index);
			    match_stack.push(l_junction_linkto_index);
			}
		    }
		}
	    }
	}
	// check for better-not-to-map
	for (int i = 0 ; i < lm1_to_l_mapping_array.length ; i++) {
	    int l_junction_index = lm1_to_l_mapping_array[i];
	    if (better_not_map_hs.contains(l_junction_index)) return false;
	}
	return true;
    }

    /**
     * 
     * @param other_gln	should be the same number of primitives	
     * @return		int[] mapping array or null
     */

    public int [] matchToAnotherGraphLatticeNode(GraphLatticeNode other_gln) {

 	int match_count = 0;
 	// Returns the first mapping of other_gln onto this node found from any start placement, or
 	// null. The returned array is the one matching3 filled; other_gln may have fewer junctions
 	// than this node.
 	int this_level = getDegree();

	// Given a least-primitive-type
	// start with an instantiation of that primitive type 
	// and try to *match*


	int[] primitive_type_and_index_pair =
	    GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(other_gln.m_primitive_junction_type_counts, other_gln.m_junction_type_array);

	int start_gln_junction_type = primitive_type_and_index_pair[0];
	int start_gln_junction_index = primitive_type_and_index_pair[1];


	// tool for matching3
	int[] other_gln_to_this_gln_mapping_array = 
	    new int[other_gln.getDegree()];

	boolean[] node_mapped_flag_array = new boolean[this_level];

	for (int this_gln_junction_index = 0 ; this_gln_junction_index < this_level ;
	     this_gln_junction_index++) {
	    if (m_junction_type_array[this_gln_junction_index] == start_gln_junction_type) { 
		boolean match_result =
		    matching3(other_gln.m_junction_type_array,
			      other_gln.m_link_array,
			      start_gln_junction_index,
			      m_junction_type_array,
			      m_link_array,
			      this_gln_junction_index,
			      other_gln_to_this_gln_mapping_array,
			      node_mapped_flag_array);
		if (match_result) {
		    return other_gln_to_this_gln_mapping_array;
		}
	    }
	}
	return null;
    }


    /** use mappings in the parent GLN and a downward strut leading to this GLN
	to create the mapping set for a data graph being matched
     */
    public GraphNodeMappingSet matchToDataGraphUsingParentMappings(ModelRectilinearJunctionDataGraph data_graph) {  

	// Only the first non-null downward strut is used; other parents of this node are not
	// consulted.
	Strut a_strut = null;
	GraphNodeMappingSet new_mapping_set = null;
	int possible_dg_target_index = -2;

	data_graph.getCorrespondingFilename();

	// if pre-existing mapping set, just return it
	GraphNodeMappingSet existing_mapping_set = getMappingSetForDataGraph(data_graph);
	if (existing_mapping_set != null) {
	    return existing_mapping_set;
	}

	Strut[] downward_struts = m_downward_struts;
	
	for (int strut_i = 0 ; strut_i < downward_struts.length ; strut_i++ ) {
	    a_strut = downward_struts[strut_i];
	    if (a_strut != null) break;
	}
	// A node with no downward struts, such as a single-junction node, cannot borrow parent
	// mappings.
	if (a_strut == null) {
	    DebugOutput.println("matchMRJDGWithGLNodesAtLevelUseMappings found that " + toString() +
			       " has no downward struts");
	    return null;
	}

	GraphLatticeNode parent_gl_node = a_strut.m_source;
	GraphNodeMappingSet parent_mapping_set = 
	    parent_gl_node.getMappingSetForDataGraph(data_graph);
	
	// The parent must already hold a mapping set for this data graph, so lower levels have to be
	// matched first.
	if (parent_mapping_set == null) {
	    return null;
	}
	    
	// m_extension holds the added junction's type at 0 and, at 1 to 4, the parent junction it
	// links to in each direction, or a negative value.
	int extension_junction_type = a_strut.m_extension[0];
	DList parent_mapping_list = parent_mapping_set.getMappingList();

	    Enumeration mapping_iterator = parent_mapping_list.elements();
	    while (mapping_iterator.hasMoreElements()) {
		// Reset for each parent mapping; it is set by the first linked direction and must agree
		// across all of them.
		int dg_target_index = -1;		// end point of extension, if all agree

		GraphNodeMapping parent_mapping = (GraphNodeMapping) mapping_iterator.nextElement();

		boolean valid_extension_mapping_p = true;

		// check in-bound constraints first
		for (int extension_link_dir = 0 ; extension_link_dir < 4 ; extension_link_dir++ ) {

		    int parent_gln_link_to_junction_index = a_strut.m_extension[extension_link_dir + 1];
		    if (parent_gln_link_to_junction_index < 0) continue;

		    // look up dg index for link in that direction
		    int dg_link_to_junction_index = 
			parent_mapping.lookupDGIndexFromGLNIndex(parent_gln_link_to_junction_index);

		    possible_dg_target_index =
		    	data_graph.m_link_array[dg_link_to_junction_index][GraphLattice.oppositeDirection(extension_link_dir)];

		    if (possible_dg_target_index < 0) {
			// failed, no link where GLN says there must be
			valid_extension_mapping_p = false;
			break;
		    }
		    if (dg_target_index < 0) {
			// first one checked
			int target_junction_type = data_graph.m_junction_type_array[possible_dg_target_index];
			// check to see if extension junction types agree from parent perspective
			if (target_junction_type != extension_junction_type) {
			    valid_extension_mapping_p = false;
			    break;
			}
			dg_target_index = possible_dg_target_index;
		    } else if (dg_target_index != possible_dg_target_index) {
			// some previous extension target index didn't agree with this one
			valid_extension_mapping_p = false;
			break;
		    }
		}
		// For directions with no parent link, a data graph link from the target must not reach a
		// junction this parent mapping covers, since the node has no such edge.
		if (valid_extension_mapping_p) {
		    // then check absent-link constraints
		    for (int extension_link_dir = 0 ; extension_link_dir < 4 ; extension_link_dir++ ) {

			int parent_gln_link_to_junction_index = a_strut.m_extension[extension_link_dir + 1];

			if (parent_gln_link_to_junction_index >= 0) continue;
			int dg_target_link_to_junction = 
			    data_graph.m_link_array[dg_target_index][extension_link_dir];
			if (dg_target_link_to_junction >= 0) {
			    // a DG link not stipulated by the strut must not lead
			    // to a junction mapped by parent_mapping
			    int dg_target_link_to_junction_gln_index = parent_mapping.lookupGLNIndexFromDGIndex(dg_target_link_to_junction);
			    // A non-negative result means the data graph junction is one the parent mapping
			    // covers.
			    if (dg_target_link_to_junction_gln_index >= 0) {
				valid_extension_mapping_p = false;
				break;
			    }


			}
		    }
		}
		    // Parent junction p is placed at m_junction_mapping_table[p] in the new array; the
		    // added junction, at m_target_node_index, gets the agreed target.
		    if (valid_extension_mapping_p) {
			int[] new_gln_to_dg_mapping_array = new int[m_degree];
			// translate indices from parent_gln to this_gln
			for (int parent_junction_index = 0 ; 
			     parent_junction_index < m_degree - 1 ;
			     parent_junction_index++ ) {

			    int gln_junction_index = a_strut.m_junction_mapping_table[parent_junction_index];
			    // fill in the data_graph junction indices corresponding to the parent_mapping
			    // using the index translation table
			    new_gln_to_dg_mapping_array[gln_junction_index] =
				parent_mapping.lookupDGIndexFromGLNIndex(parent_junction_index);
			}
			// the added junction maps to dg_target_index
			new_gln_to_dg_mapping_array[a_strut.m_target_node_index] = dg_target_index;
			
			GraphNodeMapping new_gln_mapping = new GraphNodeMapping(this, data_graph,
						   new_gln_to_dg_mapping_array);
			// Created on the first valid extension, so the method returns null when no parent
			// mapping extends. The new set is not registered here.
			if (new_mapping_set == null) new_mapping_set = new GraphNodeMappingSet(this, data_graph);
			new_mapping_set.addMapping(new_gln_mapping);
		    }
	    }
	    return new_mapping_set;
    }

    
    /**
     * A later call for the same data graph replaces the earlier set.
     */
    public void registerDataGraph(ModelRectilinearJunctionDataGraph mrjdg, GraphNodeMappingSet mapping_set) {
	if (m_degree != mapping_set.m_gln.m_degree) return;
	if (mapping_set.getMappingSetSize() == 0) return; // don't register empty mapping set on this GLN
	m_data_graph_to_mapping_sets_hm.put(mrjdg, mapping_set);
    }
	    

    /**
     * Linear scan in hash order; returns the first strut found that reaches next_level_gln.
     */
    public Strut getStrutTo(GraphLatticeNode next_level_gln) {
	for (Iterator iterator = m_upward_struts.values().iterator() ; iterator.hasNext() ; ) {
		Strut strut = (Strut) iterator.next();
		if (strut.m_target == next_level_gln) {
		    return strut;
		}
	    }
	return null;
    }


    /**
     * Keyed by the extension string, so a second strut with an equal extension replaces the first.
     * removeUpwardStrut needs a strut with the same extension to find the entry.
     */
    public void addUpwardStrut(Strut strut) {
	String extension_hash_string = 
	    Util.concatenateIntArrayToString(strut.m_extension);
	m_upward_struts.put(extension_hash_string, strut);
    }
	
    public void removeUpwardStrut(Strut strut) {
	String extension_hash_string = 
	    Util.concatenateIntArrayToString(strut.m_extension);
	m_upward_struts.remove(extension_hash_string);
    }


    /**
     * The slot is the index of the junction the strut adds in this node; a strut already in that
     * slot is replaced.
     */
    public void addDownwardStrut(Strut strut) {
	m_downward_struts[strut.m_target_node_index] = strut;
    }

    public void removeDownwardStrut(Strut strut) {
	m_downward_struts[strut.m_target_node_index] = null;
    }


    public int getNumMRJNodes() {
 	return m_degree;
    }

    public int getDegree() {
	return m_degree;
    }

    public HashMap getUpwardStruts() {
	return m_upward_struts;
    }
    public int getUpwardStrutCount() {
	return m_upward_struts.size();
    }

    public DList printUpwardStruts() {
	DList strut_list = new DList();
	for (Iterator iterator = m_upward_struts.values().iterator() ;
	     iterator.hasNext() ; ) {
	    Strut strut = (Strut) iterator.next();
	    strut_list.add(strut);
	    strut.describe();
	}
	return strut_list;
    }
    
    public Strut[] getDownwardStruts() {
 	return m_downward_struts;
    }

    /**
     * Counts only the filled slots of m_downward_struts.
     */
    public int getDownwardStrutCount() {
	int count = 0;
	for (int i = 0 ; i < m_degree ; i++) {
	    if (m_downward_struts[i] != null) count++;
	}
	return count;
    }

    public DList printDownwardStruts() {
	DList strut_list = new DList();
	for (int i = 0 ; i < m_degree ; i++) {
	    Strut strut = m_downward_struts[i];
	    if (strut != null) {
		strut_list.add(strut);
		strut.describe();
	    }
	}
	return strut_list;
    }


    public int getNumMJNodes() {
	return m_degree;
    }

    /**
     * Returns the node's own array, so changes made through it change this node.
     */
    public int[] getPrimitiveJunctionCountsArray() {
	return m_primitive_junction_type_counts;
    }

    public int[] getJunctionTypeArray() {
	return m_junction_type_array;
    }

    public int[][] getLinkArray () {
 	return m_link_array;
    }

    @Override
    public void describe() {
	describe(false);
    }
    
    
    /**
     * A one-junction node prints its type name; larger nodes print the junction count and types,
     * plus links when asked.
     */
    public void describe(boolean print_link_array) {
	int primitive_type = isPrimitiveType();
	if (primitive_type >= 0) {
	    DebugOutput.println(this.toString() + " primitive type " + primitive_type + " : " + ms_primitive_type_string_array[primitive_type]);
	} else {
	    DebugOutput.println(this.toString() + " num junctions: " + m_degree);
	    ArrayUtils.print1dArray(m_junction_type_array);
	    if (print_link_array) {
		ArrayUtils.print2dArray(m_link_array);
	    }
	}
    }
	

    /**
     * Returns the single junction's type when the counts total one, else -1. For example,
     * counts[9] = 1 alone gives 9, and counts[4] = 2 totals 2 and gives -1.
     */
    public int isPrimitiveType() {
	if (ArrayUtils.sumValuesInArray(m_primitive_junction_type_counts) != 1) return -1;
	for (int i = 0 ; i < PRIMITIVE_TYPE_COUNT ; i++) {
	    if (m_primitive_junction_type_counts[i] == 1) return i;
	}
	return -1;
    }

    

    /**
     * -1 means not stored; once set to zero or more, getMappingCount and
     * getDataGraphsMappedToCount return these instead of counting.
     */
    public int m_mapping_count_storage = -1;
    public int m_dgs_mapped_to_count_storage = -1;

    /** 
	Free up space now that these counts are known.
     */
    
    
    public void clearAllMappingsAndStoreCount() {
	// Cleared first so the two getters below count the live map rather than returning earlier
	// stored values.
	m_mapping_count_storage = -1;
	m_dgs_mapped_to_count_storage = -1;
	
	// crunch these numbers now
	m_mapping_count_storage = getMappingCount();
	m_dgs_mapped_to_count_storage = getDataGraphsMappedToCount();
	// Afterwards the counts come from storage, while getAllMappingSets,
	// getTotalMatchCountOfCertainFilename and matching lookups see an empty map.
	m_data_graph_to_mapping_sets_hm = new HashMap();    
    }

    @Override
    public Object clone() {
	// The copy's arrays, bounding box and pose come from the reference data graph, not from this
	// node's fields. Struts and stored counts are not carried over. The mapping map is a shallow
	// HashMap clone, so both nodes share the same mapping set objects.
	GraphLatticeNode new_node = new GraphLatticeNode(m_reference_MRJDG_subgraph);
	new_node.m_data_graph_to_mapping_sets_hm = 
	    (HashMap) 
	    m_data_graph_to_mapping_sets_hm.clone();
	// the copy keeps the same id
	new_node.m_i_id = m_i_id;
	return new_node;
    }



    /**
     *	returns total mapping count for all mapping sets stored at this node
     *
     * @return the mappingCount value
     */

    public int getMappingCount() {
	int total_matching_count = 0;
	// A stored count wins over recounting.
	if (m_mapping_count_storage >= 0) return m_mapping_count_storage;
	if (m_data_graph_to_mapping_sets_hm != null) {
	    Iterator iterator = m_data_graph_to_mapping_sets_hm.values().iterator();
	    while (iterator.hasNext()) {
		GraphNodeMappingSet gnms = (GraphNodeMappingSet) iterator.next();
		// Sums the number of mappings in each data graph's set.
		total_matching_count += gnms.getMappingSetSize();
	    }
	    return total_matching_count;
	} else {
	    return 0;
	}
    }


    public int getDataGraphsMappedToCount() {
	if (m_dgs_mapped_to_count_storage >= 0) return m_dgs_mapped_to_count_storage;
	if (m_data_graph_to_mapping_sets_hm != null) {
	    return m_data_graph_to_mapping_sets_hm.size();
	}
	return 0;
    }

    // mapping count over data graphs whose image filename contains file_indicator
    public int getTotalMatchCountOfCertainFileType(String file_indicator) {

	// Matches by substring of the image filename, so one indicator can select many files.
	return getTotalMatchCountOfCertainFilename(file_indicator);
    }
    
    // mapping count over data graphs whose image filename contains file_indicator
    public int getTotalMatchCountOfCertainFilename(String file_indicator) {
	// Unlike getMappingCount, this ignores the stored count and reads only the live map.
	int total_matching_count = 0;
	if (m_data_graph_to_mapping_sets_hm != null) {
	    Iterator iterator = m_data_graph_to_mapping_sets_hm.values().iterator();
	    while (iterator.hasNext()) {
		GraphNodeMappingSet gnms = (GraphNodeMappingSet) iterator.next();
		ModelRectilinearJunctionDataGraph mrjdg = gnms.getDataGraph();
		String filename = mrjdg.getImageFilename();
		if (filename.contains(file_indicator)) {
		    total_matching_count += gnms.getMappingSetSize();
		}
	    }
	    return total_matching_count;
	} else {
	    return 0;
	}
    }
    
    /**
     * Prints each node's mapping count and returns their sum.
     */
    public static int tellGLNsMappingCounts(DList gln_list) {
	int total_mapping_count = 0;
	Enumeration iterator = gln_list.elements();
	while (iterator.hasMoreElements()) {
	    GraphLatticeNode gln =
		(GraphLatticeNode) iterator.nextElement();
	    int this_gln_mapping_count = gln.getMappingCount();
	    DebugOutput.println(gln.toString()
				+ " mapping count: " + this_gln_mapping_count);
	    total_mapping_count += this_gln_mapping_count;
	}
	return total_mapping_count;
    }


    /**
     * Upward struts plus filled downward slots.
     */
    public int getStrutCount() {
	return getUpwardStrutCount() + getDownwardStrutCount();
    }


    public DList getLowerLevelLinkedNodes() {
	return null;
    }


    /** 
	fill array of histograms of the number of mappings of each ancestor
	node onto this node, one histogram per ancestor level
     */


    public ArrayList<int[]> buildHistogramProfileOfAncestorCounts() {
	// Produces one histogram per ancestor level, from m_degree - 1 down to 1, each reached by one
	// more step along downward struts. For each ancestor at a level,
	// countMappingsOfAncestorGLNOntoThisGLN gives how many placements succeed, and that count's
	// slot is incremented. For degree 3, the result holds the level 2 histogram, then the level 1
	// histogram.
	ArrayList ancestor_count_histogram_array = new ArrayList();
	HashSet ancestor_hs = new HashSet();
	ancestor_hs.add(this);
	for (int ancestor_level = m_degree - 1 ;
	     ancestor_level > 0 ;
	     ancestor_level--) {
	    HashSet interm_hs = ancestor_hs;
	    ancestor_hs = new HashSet();
	    for (Iterator interm_iterator = interm_hs.iterator() ;
		 interm_iterator.hasNext() ; ) {
		GraphLatticeNode interm_gln = (GraphLatticeNode) interm_iterator.next();
		Strut[] downward_struts = interm_gln.getDownwardStruts();
		for (int strut_i = 0 ; strut_i < interm_gln.getDegree() ; strut_i++) {
		    Strut strut = downward_struts[strut_i];
		    if (strut != null) {
			GraphLatticeNode ancestor_gln = strut.m_source;
			ancestor_hs.add(ancestor_gln);
		    }
		}
	    }
	    // A count cannot exceed this node's junction count, so m_degree + 1 slots cover every
	    // value.
	    int[] histogram_at_level = new int[getDegree() + 1];
	    for (Iterator ancestor_iterator = ancestor_hs.iterator() ;
		 ancestor_iterator.hasNext() ; ) {
		GraphLatticeNode ancestor_gln = (GraphLatticeNode) ancestor_iterator.next();
		int mapping_count = countMappingsOfAncestorGLNOntoThisGLN(ancestor_gln);
		histogram_at_level[mapping_count]++;
	    }
	    ancestor_count_histogram_array.add(histogram_at_level);
	}
	return ancestor_count_histogram_array;
    }

    /**
     * showAncestorCountProfile prints nothing while this is null.
     */
    public ArrayList<int[]> m_histogram_profile_of_ancestor_counts_array;

    /**
     * Stored result of collectAllAncestors, indexed by level; cleared only by
     * clearOutAllAncestorsMemory.
     */
    public HashSet[] m_all_ancestors;
    
    public void showAncestorCountProfile() {
	if (m_histogram_profile_of_ancestor_counts_array == null) return;
	for (int i = 0 ; i < m_histogram_profile_of_ancestor_counts_array.size() ; i++) {
	    int[] histogram = m_histogram_profile_of_ancestor_counts_array.get(i);
	    ArrayUtils.print1dArray(histogram);
	}
    }
    
    /**
     * Counts the junctions of this node, of the chosen start type, from which matching3 succeeds.
     * Each start is counted separately, so a symmetric ancestor placed the same way from two
     * starts adds two.
     */
    public int countMappingsOfAncestorGLNOntoThisGLN(GraphLatticeNode ancestor_gln) {
	int match_count = 0;
 	int this_level = getDegree();

	// Given a least-primitive-type
	// start with an instantiation of that primitive type 
	// and try to *match*
	int[] primitive_type_and_index_pair =
	    GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(ancestor_gln.m_primitive_junction_type_counts, ancestor_gln.m_junction_type_array);
	
	int start_gln_junction_type = primitive_type_and_index_pair[0];
	int start_gln_junction_index = primitive_type_and_index_pair[1];

	// tool for matching3
	int[] ancestor_gln_to_this_gln_mapping_array = 
	    new int[ancestor_gln.getDegree()];
	boolean[] node_mapped_flag_array = new boolean[this_level];

	for (int this_gln_junction_index = 0 ; this_gln_junction_index < this_level ;
	     this_gln_junction_index++) {
	    if (m_junction_type_array[this_gln_junction_index] == start_gln_junction_type) { 
		boolean match_result =
		    matching3(ancestor_gln.m_junction_type_array,
			      ancestor_gln.m_link_array,
			      start_gln_junction_index,
			      m_junction_type_array,
			      m_link_array,
			      this_gln_junction_index,
			      ancestor_gln_to_this_gln_mapping_array,
			      node_mapped_flag_array);
		if (match_result) {
		    match_count++;
		}
		// match failed, prune
	    }
	}
	return match_count;
    }
 

    /**
     * Shannon entropy of the junction type mix, in bits. For example, degree 4 with counts 2, 1, 1
     * gives p = 0.5, 0.25, 0.25 and 0.5 + 0.5 + 0.5 = 1.5. A node of all one type gives 0.
     */
    public double getJunctionTypeEntropy() {
	double entropy = 0.0;
	double d_degree = getDegree();
	for (int i = 0 ; i < PRIMITIVE_TYPE_COUNT ; i++) {
	    int this_type_count = m_primitive_junction_type_counts[i];
	    // Also keeps a degree 0 node at 0 instead of dividing by zero.
	    if (this_type_count == 0) continue; // entropy contributed by this type is 0
	    double p = (double) this_type_count / d_degree;
	    double this_h = -p * Fmath.log(p) / 0.6931471805599453;	// ln 2, giving bits
	    entropy += this_h;
	}
	return entropy;
    }


    // memoize this
    public HashSet[] getAllAncestors() {
	// Computed once; later strut changes are not reflected until clearOutAllAncestorsMemory resets
	// it.
	if (m_all_ancestors == null) {
	    m_all_ancestors = collectAllAncestors();
	}
	return m_all_ancestors;
    }


    public void clearOutAllAncestorsMemory() {
	m_all_ancestors = null;
    }


    public HashSet[] collectAllAncestors() {
	// Indexed by level, so slot 0 stays null; for degree 4, slots 1 to 3 are filled.
	HashSet[] ancestor_collection = new HashSet[getDegree()];

	int level_m1 = getDegree() - 1;

	HashSet ancestors_at_level = collectGLNAncestorsAtLevel(level_m1);
	ancestor_collection[level_m1] = ancestors_at_level;

	// Each lower level is built from the one above it rather than starting again from this node.
	for (int level_i = level_m1 - 1 ; level_i >= 1 ; level_i--) {
	    HashSet ancestors_at_lower_level =
		collectAncestorsAtNextLowerLevel(ancestors_at_level);
	    ancestor_collection[level_i] = ancestors_at_lower_level;
	    ancestors_at_level = ancestors_at_lower_level;
	}

	return ancestor_collection;
    }
    
    
    /**
     * Steps down getDegree() - target_level times; a target at or above this node's degree returns
     * a set holding only this node.
     */
    public HashSet collectGLNAncestorsAtLevel(int target_level) {
	HashSet this_level_hs = new HashSet(1);
	this_level_hs.add(this);
	HashSet ancestors_at_level = this_level_hs;
	for (int level_i = getDegree() ;
	     level_i > target_level ;
	     level_i--) {
	    HashSet ancestors_at_lower_level =
		collectAncestorsAtNextLowerLevel(ancestors_at_level);
	    ancestors_at_level = ancestors_at_lower_level;
	    
	}
	return ancestors_at_level;
    }


    /**
     * Unions the sources of every filled downward slot, bounding each scan by that ancestor's own
     * degree.
     */
    public HashSet collectAncestorsAtNextLowerLevel(HashSet ancestors_at_level_l_hs) {
	HashSet ancestor_parent_hs = new HashSet();

	for (Iterator level_l_ancestor_iterator =
		 ancestors_at_level_l_hs.iterator() ;
	     level_l_ancestor_iterator.hasNext() ; ) {
	    GraphLatticeNode ancestor_gln =
		(GraphLatticeNode) level_l_ancestor_iterator.next();

	    Strut[] downward_struts = ancestor_gln.getDownwardStruts();
	    for (int strut_i = 0 ; strut_i < ancestor_gln.getDegree() ; strut_i++) {
		Strut strut = downward_struts[strut_i];
		if (strut != null) {
		    GraphLatticeNode ancestor_parent_gln =
			strut.m_source;
		    ancestor_parent_hs.add(ancestor_parent_gln);
		}
	    }
	}
	return ancestor_parent_hs;
    }


    public void describeAncestorCollection() {
	HashSet[] ancestor_collection = collectAllAncestors();
	describeAncestorCollection(ancestor_collection);
    }

    /**
     * Starts at 1 because collectAllAncestors leaves level 0 null.
     */
    public static void describeAncestorCollection(HashSet[] ancestor_collection) {
	for (int i = 1 ; i < ancestor_collection.length ; i++) {
	    DebugOutput.println("level: " + i + "  num_ancestors: " + ancestor_collection[i].size());
	}
    }


    
    public DList findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN() {
	// Two equal halves need an even degree; odd degrees return null.
	if (getDegree() % 2 != 0 ) return null;

	HashSet level_half_ancestor_hs = collectGLNAncestorsAtLevel(getDegree() / 2);
	return findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN(level_half_ancestor_hs);
    }



    /**
     * Returns null, not an empty list, when no ancestor qualifies.
     */
    public DList findLevelHalfAncestorGLNsComprisingTwoNonoverlappingMappingsOntoThisGLN(HashSet level_half_ancestor_hs) {
	DList result_list = null;

	for (Iterator iterator = level_half_ancestor_hs.iterator() ;
	     iterator.hasNext() ; ) {
	    GraphLatticeNode ancestor_gln =
		(GraphLatticeNode) iterator.next();
	    if (detectTwoNonoverlappingMappingsOfAncestorGLNOntoThisGLN(ancestor_gln)) {
		if (result_list == null) result_list = new DList();
		result_list.add(ancestor_gln);
	    }
	}
	return result_list;
    }


    /**
     * True when two placements of the ancestor, from different start junctions, cover
     * complementary junction sets, so each junction of this node is covered exactly once. For
     * example, degree 4 with one placement covering {0,1} and the other {2,3} gives flags TTFF
     * against FFTT. The second start is always later than the first.
     */
    public boolean detectTwoNonoverlappingMappingsOfAncestorGLNOntoThisGLN(GraphLatticeNode ancestor_gln) {
	int match_count = 0;
 	int this_level = getDegree();

	// Given a least-primitive-type
	// start with an instantiation of that primitive type 
	// and try to *match* at least two times
	int[] primitive_type_and_index_pair =
	    GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount(ancestor_gln.m_primitive_junction_type_counts, ancestor_gln.m_junction_type_array);
	
	int start_gln_junction_type = primitive_type_and_index_pair[0];
	int start_gln_junction_index = primitive_type_and_index_pair[1];

	// tool for matching3
	int[] ancestor_gln_to_this_gln_mapping_array = 
	    new int[ancestor_gln.getDegree()];
	int[] second_ancestor_gln_to_this_gln_mapping_array = 
	    new int[ancestor_gln.getDegree()];
	boolean[] node_mapped_flag_array = new boolean[this_level];
	boolean[] second_node_mapped_flag_array = new boolean[this_level];

	for (int this_gln_junction_index = 0 ; this_gln_junction_index < this_level ;
	     this_gln_junction_index++) {
	    if (m_junction_type_array[this_gln_junction_index] == start_gln_junction_type) { 
		boolean match_result =
		    matching3(ancestor_gln.m_junction_type_array,
			      ancestor_gln.m_link_array,
			      start_gln_junction_index,
			      m_junction_type_array,
			      m_link_array,
			      this_gln_junction_index,
			      ancestor_gln_to_this_gln_mapping_array,
			      node_mapped_flag_array);
		if (match_result) {
		    // found first mapping, look for second one using same start point
		    for (int second_gln_junction_index = this_gln_junction_index + 1;
			 second_gln_junction_index < this_level ;
			 second_gln_junction_index++) {
			if (m_junction_type_array[second_gln_junction_index] == 
			    start_gln_junction_type) { 
			    match_result =
				matching3(ancestor_gln.m_junction_type_array,
					  ancestor_gln.m_link_array,
					  start_gln_junction_index,
					  m_junction_type_array,
					  m_link_array,
					  second_gln_junction_index,
					  second_ancestor_gln_to_this_gln_mapping_array,
					  second_node_mapped_flag_array);
			    if (match_result) {
				// the two mappings must cover complementary nodes
				boolean nonoverlapping_p = true;
				// Any junction with equal flags in both placements is either covered twice or not
				// covered at all, and that pair is rejected.
				for (int ii = 0 ; ii < this_level ; ii++) {
				    if (node_mapped_flag_array[ii] 
					== second_node_mapped_flag_array[ii]) {
					nonoverlapping_p = false;
					break;
				    }
				}
				if (nonoverlapping_p) {
				    return true;
				}
			    }
			}
		    }
		}
		// match failed, prune
	    }
	}
	// did not find two nonoverlapping legs
	return false;
    }

    /**
     * Mapping count times the square root of degree; for example, 10 mappings at degree 4 give
     * 20.0.
     */
    public double getInterestingness_A_Measure() {
	double interestingness_a = getMappingCount() * Math.sqrt(getDegree());
	return interestingness_a;
    }


    public int m_match_count_minus_largest_child_match_count;

    /**
     * Reads the field set by figureMatchCountMinusLargestChildMatchCount; it is 0 until that runs.
     */
    public double getInterestingness_B_Measure() {
	return m_match_count_minus_largest_child_match_count;
    }


    /**
     * Own mapping count minus the largest count among upward strut targets. For example, 30 here
     * with children of 12 and 25 gives 5. The result is negative if a child has more mappings, and
     * 0 when there are no upward struts.
     */
    public int figureMatchCountMinusLargestChildMatchCount() {
	int largest_child_match_count = 0;
	if (m_upward_struts.size() == 0) { // no nodes at the next level up
	    m_match_count_minus_largest_child_match_count = 0;
	    return m_match_count_minus_largest_child_match_count;
	}
	int match_count = getMappingCount();
	for (Iterator iterator = m_upward_struts.values().iterator() ;
	     iterator.hasNext() ; ) {
	    Strut strut = (Strut) iterator.next();
	    GraphLatticeNode child_gln = strut.m_target;
	    int child_match_count = child_gln.getMappingCount();
	    largest_child_match_count = Fmath.max(child_match_count, largest_child_match_count);
	}
	m_match_count_minus_largest_child_match_count = match_count - largest_child_match_count;
	return m_match_count_minus_largest_child_match_count;
    }


    public DList getUpperLevelLinkedNodes() {
	return null;
    }
    /**
     * Targets of upward struts, in hash order.
     */
    public DList getSupportedUpperLevelNodes() {
	DList linked_upper_level_nodes = new DList();
	for (Iterator	iterator = m_upward_struts.values().iterator() ;
	     iterator.hasNext() ; ) {
	    Strut strut = (Strut) iterator.next();
	    linked_upper_level_nodes.add(strut.m_target);
	}
	return  linked_upper_level_nodes;
    }


    /**
     * Sources of filled downward slots, in junction index order.
     */
    public DList getSupportLowerLevelNodes() {
	DList linked_lower_level_nodes = new DList();
	for (int i = 0 ; i < m_degree ; i++) {
	    Strut strut = m_downward_struts[i];
	    if (strut != null) {
		linked_lower_level_nodes.add(strut.m_source);
	    }
	}
	return linked_lower_level_nodes;
    }


    /**
     * Writes the node as one element with type, link and strut attributes. Any exception,
     * including I/O errors and an out-of-bounds read on a degree 0 node, is printed to standard
     * error and not rethrown, so partial output may remain in the writer.
     */
    public void writeAsXMLToBufferedWriter(BufferedWriter bw, String str_indentation) {

	try {
	    bw.write(str_indentation + "<GraphLatticeNode degree=\""
		     + m_degree + "\"");

	    String string = "[";

	    // The first type is written before the loop so values are space-separated; types {4, 12}
	    // give "[4 12]".
	    string += m_junction_type_array[0];
	    for (int i = 1 ; i < m_degree ; i++) {
		string += " ";
		string += m_junction_type_array[i];
	    }
	    string += "]";
	    bw.write(" j_type_array=\"" + string + "\"");

	    string = "[";

	    for (int i = 0 ; i < m_degree; i++) {
		// Rows are written back to back with no separator, as in "[[-1 1 -1 -1][0 -1 -1 -1]]".
		string += new String("[" + m_link_array[i][0] + " " + m_link_array[i][1] + " " + m_link_array[i][2] + " " + m_link_array[i][3] + "]");
	    }
	    string += "]";

	    bw.write(" link_array=\"" + string + "\"" + "\n");



	    string = "{";

	    // Upward strut ids, space-separated, in hash order.
	    Iterator iterator = m_upward_struts.values().iterator();
	    if (iterator.hasNext()) {
		Strut strut = (Strut) iterator.next();
		string += strut.getId();
	    }
	    while (iterator.hasNext()) {
		Strut strut = (Strut) iterator.next();
		string += " ";
		string += strut.getId();
	    }

	    string += "}";
	    
	    bw.write(str_indentation + "  upward_struts=\"" +
		     string + "\"");





	    string = "{";

	    // Each filled downward slot is written as "[index id]"; empty slots are omitted.
	    for (int strut_i = 0 ; strut_i < m_downward_struts.length ; strut_i++) {
		Strut strut = m_downward_struts[strut_i];
		if (strut != null) {
		    string += 
			new String("[" + strut_i + " " + strut.getId() + "]");
		}
	    }

	    string += "}";

	    bw.write("  downward_struts=\"" + string
		     + "\"" + "\n");

	    bw.write(str_indentation + "</GraphLatticeNode>\n");
	}
	catch (Exception e) {
	    System.err.println ("Error: " + e.getMessage());
	}
    }

  
} // GraphLatticeNode
