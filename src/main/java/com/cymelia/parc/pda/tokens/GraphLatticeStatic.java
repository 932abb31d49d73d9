/*
 * Static helpers that build or grow a GraphLattice from a data graph by matching lattice nodes at
 * level 1 and then expanding to a target degree, and that step through the mappings stored on
 * lattice nodes to show them one at a time. expandGraphLattice works on the shared
 * m_graph_lattice, so that field must be assigned before it is called. The example-mapping helpers
 * share one pattern: view a data graph, view one mapping, print its counts and then unview it
 * before the next node. A timing helper runs two matching routines repeatedly from the same anchor
 * junctions and prints summed nanosecond totals.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.graphlattice09.GraphLattice;
import com.cymelia.parc.pda.graphlattice09.GraphLatticeNode;
import com.cymelia.parc.pda.graphlattice09.GraphNodeMapping;
import com.cymelia.parc.pda.graphlattice09.GraphNodeMappingSet;
import com.cymelia.parc.pda.graphlattice09.ModelRectilinearJunctionDataGraph;
import com.cymelia.parc.pda.graphlattice09.Strut;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** GraphLatticeStatic holds static helpers for building, expanding and
 * inspecting a GraphLattice against data graphs.
 */
public class GraphLatticeStatic {

    /**
     * Shared lattice that both expandGraphLattice overloads dereference; as a static field with no
     * initializer it starts null, so it must be set first.
     */
    public static GraphLattice m_graph_lattice;
    /**
     * Created once at class load and shared by every caller of this class.
     */
    public static DList m_dg_list = new DList();
    public static DList GLNodes_list = new DList();

    /** expand the graph lattice to match the input data graph*/

    public static void expandGraphLattice(ModelRectilinearJunctionDataGraph mrjdg, int to_degree) {
	// Delegates with a start degree of 1, so expandGraphLattice(g, 4) matches level 1 and then
	// expands to level 4.
	int from_degree = 1;
	expandGraphLattice( mrjdg, from_degree, to_degree );
    }

    /** expand the graph lattice up to to_degree to match the input data graph; matching always starts at level 1 */

    public static void expandGraphLattice(ModelRectilinearJunctionDataGraph mrjdg, int from_degree, int to_degree) {
	// Level-1 nodes are matched against mrjdg by brute force before expandToLevel grows the
	// lattice from them up to to_degree.
	m_graph_lattice.matchMRJDGWithGLNodesAtLevelBruteForce( 1, mrjdg );
	m_graph_lattice.expandToLevel( to_degree, mrjdg );
    }

    //  build a GraphLattice level by level from a data graph
    public static GraphLattice buildGraphLatticeFromADataGraph(ModelRectilinearJunctionDataGraph mrjdg, int to_degree) {
	// A fresh lattice, so the result depends only on mrjdg and to_degree, unlike
	// expandGraphLattice, which changes the shared m_graph_lattice.
	GraphLattice gl = new GraphLattice();
	gl.matchMRJDGWithGLNodesAtLevelBruteForce( 1, mrjdg );
	gl.expandToLevel( to_degree, mrjdg );
	return( gl );
    }

    /** if mrjdg is already being viewed then do nothing, else clearDisplay and view it */

    public static void viewNewDataGraph( ModelRectilinearJunctionDataGraph mrjdg ) {
	if ( s.getInteractionPane().getDisplayObjects().contains( mrjdg ) ) return;
	s.clearDisplay();
	mrjdg.view();
    }

    /** show to user sample mappings to all data graphs saved on GraphNodeMappingSets 
     * being pointed to by this GraphLatticeNode */

    public static void runThroughGLNMappingSets( GraphLatticeNode gln ) {
	// Sets are shown in list order; runThroughMappingSet switches to each set's data graph first,
	// so consecutive sets on the same graph keep the current view.
	DList mapping_sets = gln.getAllMappingSets();
	Enumeration iterator = mapping_sets.elements();
	GraphNodeMappingSet gnms;
	while ( iterator.hasMoreElements() ) {
	    gnms = (GraphNodeMappingSet)iterator.nextElement();
	    runThroughMappingSet( gnms );
	}
    }

    public static void runThroughMappingSet( GraphNodeMappingSet mapping_set ) {
	viewNewDataGraph( mapping_set.getDataGraph() );
	// A set whose mapping list is null still has its data graph viewed, but no tokens are stepped
	// through.
	if ( mapping_set.getMappingList() != null ) 
	    s.runThroughTokens( mapping_set.getMappingList() );
    }
	
    /**
     * Unlike runThroughMappingSet, this views every object in the set's mapping list at level 1
     * and describes it, without switching to the set's data graph or stepping through one at a
     * time.
     */
    public static void showMappingSetAtOnce( GraphNodeMappingSet mapping_set ) {
	DList rco_list = mapping_set.getMappingList();
	Enumeration iterator = rco_list.elements();
	PPDRoot rco;
	while ( iterator.hasMoreElements() ) {
	    rco = (PPDRoot)iterator.nextElement();
	    rco.view( 1, s.red );
	    rco.describe();
	}
    }

    /**
     * Wraps the node in a one-element list to reuse runThroughExampleMappings, which takes its
     * example from the node's first stored mapping set.
     */
    public static void showExampleMapping( GraphLatticeNode gln ) {
	DList dlist = new DList();
	dlist.add( gln );
	runThroughExampleMappings( dlist );
    }

    /**
     * This form matches the node against the given data graph afresh through
     * runThroughExampleMappingsOld instead of using stored mapping sets.
     */
    public static void showExampleMapping( GraphLatticeNode gln, ModelRectilinearJunctionDataGraph dg ) {
	DList dlist = new DList();
	dlist.add( gln );
	runThroughExampleMappingsOld( dlist, dg );
    }

    /**
     * Collects the nodes reached through this node's downward struts and shows an example mapping
     * for each.
     */
    public static void showDownwardStruts( GraphLatticeNode gln ) {
	Strut[] downward_struts = gln.getDownwardStruts();
	DList downward_gln_list = Strut.gatherDownwardGLNsFromStruts( downward_struts );
	runThroughExampleMappings( downward_gln_list );
    }

    /**
     * Upward struts come as a HashMap rather than an array; the nodes gathered from them are shown
     * the same way.
     */
    public static void showUpwardStruts( GraphLatticeNode gln ) {
	HashMap upward_struts = gln.getUpwardStruts();
	DList upward_gln_list = Strut.gatherUpwardGLNsFromStruts( upward_struts );
	runThroughExampleMappings( upward_gln_list );
    }

    /**
     * Without a data graph there is nothing to match against, so this form only prints the usage
     * of the two-argument form.
     */
    public static void runThroughExampleMappingsOld( DList gln_list ) {
	DebugOutput.println( "Usage: runThroughExampleMappings(DList gln_list, ModelRectilinearJunctionDataGraph dg);" );
    }

    public static void runThroughExampleMappingsOld( DList gln_list, ModelRectilinearJunctionDataGraph dg ) {
	Enumeration iterator = gln_list.elements();
	GraphLatticeNode gln;
	while ( iterator.hasMoreElements() ) {
	    gln = (GraphLatticeNode)iterator.nextElement();
	    // Matching is recomputed for each node against dg; a null result skips that node.
	    GraphNodeMappingSet gnms = GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph( gln, dg );
	    if ( gnms != null ) {
		DList mapping_list = gnms.getMappingList();
		// Only the first mapping is viewed as the example, while the printed count is the size of
		// the whole list.
		GraphNodeMapping gnm = (GraphNodeMapping)mapping_list.at(0);
		gnm.view( 0, s.red );
		DebugOutput.println( mapping_list.size() + " mappings, e.g. " 
				     + gnm.toString() + ": mapping from " + gln.toString() + 
				     " to data graph " + dg.toString() );
		DebugOutput.println( "match_count: " + gln.getMappingCount() 
				     + "  minus: " + gln.m_match_count_minus_largest_child_match_count );
		gln.showAncestorCountProfile();
		s.pause();
		// Each example is unviewed before the next node, so only one mapping is highlighted at a
		// time.
		gnm.unView();
	    }
	}
    }

    /** run through the nodes, showing the first mapping of the first mapping set of each */

    public static void runThroughExampleMappings( DList gln_list ) {
	Enumeration iterator = gln_list.elements();
	GraphLatticeNode gln;
	while ( iterator.hasMoreElements() ) {
	    gln = (GraphLatticeNode)iterator.nextElement();
	    // Uses mapping sets already stored on the node; nodes with none are skipped.
	    DList mapping_sets = gln.getAllMappingSets();
	    if ( mapping_sets.size() > 0 ) {
		GraphNodeMappingSet gnms = (GraphNodeMappingSet)mapping_sets.at(0);
		DList mapping_list = gnms.getMappingList();
		GraphNodeMapping gnm = (GraphNodeMapping)mapping_list.at(0);
		// The data graph comes from the mapping itself, so successive nodes may be shown on
		// different graphs.
		ModelRectilinearJunctionDataGraph dg = gnm.m_data_graph;
		s.clearDisplay();
		dg.view();
		gnm.view( 0, s.red );
		// The count printed here is the node's getMappingCount(), not the size of this mapping
		// list as in runThroughExampleMappingsOld.
		DebugOutput.println( gln.getMappingCount() + " mappings, e.g. " 
				     + gnm.toString() + ": mapping from " + gln.toString() + 
				     " to data graph " + dg.toString() );
		DebugOutput.println( "match_count: " + gln.getMappingCount() 
				     + "  minus: " + gln.m_match_count_minus_largest_child_match_count );
		gln.showAncestorCountProfile();
		s.pause();
		gnm.unView();
	    }
	}
    }

    /** describe the graph lattice as it is mapped onto one data graph
     *  @param gl Graph Lattice
     *  @param mrjdg data graph to test
    */
    public static void describeGraphLatticeMappings( GraphLattice gl, 
					       ModelRectilinearJunctionDataGraph mrjdg ) {
	GraphLatticeNode maxm_gln = null;
	GraphLatticeNode minm_gln = null;
	// Levels run from 1 to m_total_levels_so_far inclusive, and the trackers reset per level so
	// each printed line covers one level only.
	for ( int level_i=1; level_i <= gl.m_total_levels_so_far; level_i++ ) {
	    HashSet glns_at_level = gl.getAcceptedNodesAtLevel( level_i );
	    Iterator gln_iterator = glns_at_level.iterator();
	    maxm_gln = null;
	    minm_gln = null;
	    int maxm = 0;
	    // With maxm starting at 0 and minm at 10000, mapping-set sizes 3, 7 and 2 give a max of 7
	    // and a min of 2.
	    int minm = 10000;
	    while ( gln_iterator.hasNext() ) {
		int num_mappings;
		GraphLatticeNode gln = (GraphLatticeNode)gln_iterator.next();
		GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph( mrjdg );
		// Nodes with no mapping set for mrjdg take no part in either extreme.
		if ( gnms == null )
		    continue;
		DList mappings = gnms.getMappingList();
		num_mappings = mappings.size();
		if ( num_mappings > maxm ) {
		    maxm = num_mappings;
		    maxm_gln = gln;
		}
		if ( num_mappings < minm ) {
		    minm = num_mappings;
		    minm_gln = gln;
		}
	    }
	    // A tracker stays null when no node at this level has a set for mrjdg, the max one also
	    // when every set found is empty, and the min one when every size is at least 10000; then
	    // only the node count is printed.
	    if ( maxm_gln == null || minm_gln == null )
		DebugOutput.println(level_i + " num_glns: " + glns_at_level.size());
	    else
		DebugOutput.println(level_i + " num_glns: " + glns_at_level.size() +
			    " max_mappings_gln: "  + maxm_gln.toString() + " " + maxm
			    + " min_mappings_gln: " + minm_gln.toString() + " " + minm );
	}
    }

    /** use this GraphLatticeNode and its ModelRectilinearJunctionDataGraph to 
     * form GraphNodeMappingsSets, and then display them one-by-one */

    public static void formAndShowMappings( GraphLatticeNode node, ModelRectilinearJunctionDataGraph graph ) {
	// Null inputs return here, before getMappingSet (which also returns null for them), so the
	// mapping list is never read from a null set.
	if ( node == null || graph == null ) return;
	GraphNodeMappingSet mapping_set = getMappingSet( node, graph );
	s.runThroughTokens( mapping_set.m_mapping_list );
    }

    /** use this GraphLatticeNode and its ModelRectilinearJunctionDataGraph to 
     * form a GraphNodeMappingSet and print its size */

    public static GraphNodeMappingSet getMappingSet( GraphLatticeNode node, ModelRectilinearJunctionDataGraph graph ) {
	if ( node == null || graph == null ) return(null);
	// The set is built from the node and graph, its size is printed, and it is returned whatever
	// that size, including zero.
	GraphNodeMappingSet mapping_set = new GraphNodeMappingSet( node, graph );
	int mappingNum = mapping_set.getMappingSetSize();
	DebugOutput.println("matching mapping numbers : " + mappingNum);
	return( mapping_set );
    }


    /** test function that catches clicks on a mouse in the graphics window and highlights the clicked nodes */

    public static DList testMouseFunction() {
	InteractionPane iw = s.getInteractionPane();
	// Installs testMouseFunctionFunction as the mouse handler; the method itself always returns
	// null.
	iw.setMouseFunction( testMouseFunctionFunction );
	return( null );
    }

    /**
     * Kept across handler calls so the previously highlighted node can be unviewed before the next
     * one is viewed.
     */
    public static GraphLatticeNode m_last_node = null;

    static public BinaryFunction testMouseFunctionFunction = new BinaryFunction() {
	    public Object execute( Object arg, Object arg_2 ) {
		// arg is taken as a DList of GraphLatticeNodes; each is viewed in turn and the one before
		// it unviewed, so after a click on several nodes only the last stays highlighted.
		if ( arg != null ) {
		    Enumeration node_enumeration = ((DList)arg).elements();
		    while ( node_enumeration.hasMoreElements() ) {
			if ( m_last_node != null ) 	m_last_node.unView(0);
			GraphLatticeNode node = (GraphLatticeNode)(node_enumeration.nextElement() );
			node.view( 0, s.red );
			m_last_node = node;
		    }
		}
		MouseEvent ev = (MouseEvent)arg_2;
		return( null );
	    }
	};

    public static void testMatchingSpeed(GraphLatticeNode gln, 
				      ModelRectilinearJunctionDataGraph mrjdg,
				      int num_iterations ) {
	// The gln degree sizes the lattice-to-data mapping array, and the data graph's junction count
	// sizes the mapped-flag array.
	int gln_level = gln.getDegree();
	int mrjdg_degree = mrjdg.getJunctionCount();
	boolean match_result=false, match_p;
	long start_time, stop_time, elapsed_time = 0,
	    total_true_time2 = 0, total_false_time2 = 0,
	    total_true_time3 = 0, total_false_time3 = 0;
	int[] gln_junction_type_array = gln.m_junction_type_array;
	int[] mrjdg_junction_type_array = mrjdg.m_junction_type_array;
	int[][] gln_link_array = gln.m_link_array;
	int[][] mrjdg_link_array = mrjdg.m_link_array;

	/* find the junction type with the least number of nonzero counts */
	int[] primitive_type_and_index_pair = 
	    GraphNodeMappingSet.chooseNodeWithLeastNonzeroPrimitiveTypeCount( 
		      gln.m_primitive_junction_type_counts, gln_junction_type_array );

	// Element 0 is the junction type to search for in the data graph; element 1 is the index of
	// that junction in gln, the start point for both matchers.
	int start_gln_junction_type = primitive_type_and_index_pair[0];
	 // gln junction with the least count 
	int start_gln_junction_index = primitive_type_and_index_pair[1]; 

	// for matching3
	int[] gln_to_dg_mapping_array = new int[ gln_level ];
	boolean[] node_mapped_flag_array = new boolean[ mrjdg_degree ];	

	 // in the data graph, look for matching junction types
	int backward_direction;
	for ( int mrjdg_junction_index=0; 
	      mrjdg_junction_index < mrjdg_degree; 
	      mrjdg_junction_index++ ) {
	    // Only data-graph junctions of the chosen starting type are tried as anchors, and each
	    // anchor is timed with both routines.
	    if ( mrjdg_junction_type_array[ mrjdg_junction_index ] != start_gln_junction_type ) continue;

	    // Each run's nanoseconds go to the true or false total by its result, and the totals add
	    // up over all anchors; for example, 2 anchors with 10 iterations sum 20 runs per routine.
	    for ( int count = 0; count < num_iterations; count++ ) {
		start_time = System.nanoTime();
		match_result = 
		    GraphLatticeNode.
		    matching3( gln_junction_type_array,
			       gln_link_array,
			       start_gln_junction_index, 
			       mrjdg_junction_type_array,
			       mrjdg_link_array,
			       mrjdg_junction_index, 
			       gln_to_dg_mapping_array,
			       node_mapped_flag_array );

		stop_time = System.nanoTime();
		elapsed_time = (stop_time - start_time);
		if ( match_result == true ) total_true_time3 += elapsed_time;
		else total_false_time3 += elapsed_time;
	    }
	    long matching3_time = elapsed_time;
	    ArrayUtils.print1dArray(gln_to_dg_mapping_array);
	    // test matching2()

	    for ( int count = 0; count < num_iterations; count++ ) {	    
		backward_direction = -1;  // No backward arc

		start_time = System.nanoTime();
		// The flag arrays and the mapping array are reset inside the timed span before every
		// matching2 run, so the reset cost is counted in matching2's totals.
		GraphNodeMappingSet.initializeFlagArrays( mrjdg_degree );
		ArrayUtils.setArrayValues( gln_to_dg_mapping_array, -1 );
		match_p = GraphNodeMappingSet.matching2( gln_junction_type_array,
					   gln_link_array,
					   start_gln_junction_index, 
					   mrjdg_junction_type_array,
					   mrjdg_link_array,
					   mrjdg_junction_index,
					   gln_to_dg_mapping_array,
					   backward_direction
					   );

		stop_time = System.nanoTime();
		elapsed_time = (stop_time - start_time);
		if ( match_p == true ) total_true_time2 += elapsed_time;
		else total_false_time2 += elapsed_time;
	    }
	    long matching2_time = elapsed_time;
	    ArrayUtils.print1dArray(gln_to_dg_mapping_array);
	}
	// Totals are nanosecond sums from System.nanoTime, printed with comma grouping.
	DebugOutput.println("matching3_true_time: " + Util.formatLongWithCommas( total_true_time3 ) + " " + 
			    " matching3_false_time: " + Util.formatLongWithCommas( total_false_time3 ) + " " + 
			    " matching3_total_time: " + Util.formatLongWithCommas(total_true_time3 + total_false_time3));

	DebugOutput.println("matching2_true_time: " + Util.formatLongWithCommas( total_true_time2 ) + " " + 
			    " matching2_false_time: " + Util.formatLongWithCommas( total_false_time2 ) + " " + 
			    " matching2_total_time: " + Util.formatLongWithCommas(total_true_time2 + total_false_time2));

	return;
    }

}
