package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.UtilityViewWindow;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;

/**
 * A junction whose mapped model junctions and per-degree interpretation costs select among the
 * prototype interpretations for its degree.
 */
public class MatchableJunctionObject extends JunctionObject
    implements IRelationCosts {
    
    //	Reference to all mapped model junctions
    public ArrayList<ModelJunction> m_mapped_model_junctions = null;

    /**
     * Entry i is the cost of jpi_array_array[m_i_degree][i]. Null means the costs are not yet
     * computed, and readers compute them on first use.
     */
    public float[] m_interpretation_cost_array = null;

	public int m_i_interp_to_display = -1;
    public static RelationCostStructSortPredicate rcs_sort_predicate = new RelationCostStructSortPredicate();

	public int m_i_degree;

	/******************
	 *  JPI instances
	 ******************/
    
//	The degree 2 JPI instances
    public static final JunctionPrototypeInterpretation JPI_F1F2 =
	new JunctionPrototypeInterpretation("JPI_F1F2",
					    2,
					    new ModelJunction(0, MatchableJunctionObject.JPI_F1F2_1F_mapping),
					    new ModelJunction(0, MatchableJunctionObject.JPI_F1F2_2F_mapping));

    public static final JunctionPrototypeInterpretation JPI_I12;
    public static final JunctionPrototypeInterpretation JPI_L12;

//  The degree 3 instances of JPI's
    public static final JunctionPrototypeInterpretation JPI_F1F2F3;
    public static final JunctionPrototypeInterpretation JPI_T123;
    public static final JunctionPrototypeInterpretation JPI_T231;
    public static final JunctionPrototypeInterpretation JPI_T312;
    public static final JunctionPrototypeInterpretation JPI_Y123;
    public static final JunctionPrototypeInterpretation JPI_I23F1;
    public static final JunctionPrototypeInterpretation JPI_I13F2;
    public static final JunctionPrototypeInterpretation JPI_I12F3;
    public static final JunctionPrototypeInterpretation JPI_L23F1;
    public static final JunctionPrototypeInterpretation JPI_L13F2;
    public static final JunctionPrototypeInterpretation JPI_L12F3;
    public static final JunctionPrototypeInterpretation JPI_I13L12;
    public static final JunctionPrototypeInterpretation JPI_I12L23;
    public static final JunctionPrototypeInterpretation JPI_I23L13;
    public static final JunctionPrototypeInterpretation JPI_I12L13;
    public static final JunctionPrototypeInterpretation JPI_I23L12;
    public static final JunctionPrototypeInterpretation JPI_I13L23;
    public static final JunctionPrototypeInterpretation JPI_L13L23;
    public static final JunctionPrototypeInterpretation JPI_L12L13;
    public static final JunctionPrototypeInterpretation JPI_L12L23;
    public static final JunctionPrototypeInterpretation JPI_L12L13L23;
    public static final JunctionPrototypeInterpretation JPI_I12L13L23;
    public static final JunctionPrototypeInterpretation JPI_I23L12L13;
    public static final JunctionPrototypeInterpretation JPI_I13L12L23;
    public static final JunctionPrototypeInterpretation JPI_I12I13;
    public static final JunctionPrototypeInterpretation JPI_I12I23;
    public static final JunctionPrototypeInterpretation JPI_I13I23;

//	Degree 4 Prototype Junction Interpretations
    
	public static final JunctionPrototypeInterpretation JPI_F1F2F3F4;
    public static final JunctionPrototypeInterpretation JPI_Q1234;
    public static final JunctionPrototypeInterpretation JPI_T241F3;
    public static final JunctionPrototypeInterpretation JPI_T123F4;
    public static final JunctionPrototypeInterpretation JPI_T234F1;
    public static final JunctionPrototypeInterpretation JPI_T134F2;
    public static final JunctionPrototypeInterpretation JPI_L12L34;
    public static final JunctionPrototypeInterpretation JPI_L23L14;
    public static final JunctionPrototypeInterpretation JPI_I13F2F4;
    public static final JunctionPrototypeInterpretation JPI_I24F1F3;
    public static final JunctionPrototypeInterpretation JPI_L12F3F4;
    public static final JunctionPrototypeInterpretation JPI_L23F1F4;
    public static final JunctionPrototypeInterpretation JPI_L34F1F2;
    public static final JunctionPrototypeInterpretation JPI_L14F2F3;
    public static final JunctionPrototypeInterpretation JPI_L14L34F2;
    public static final JunctionPrototypeInterpretation JPI_L12L14F3;
    public static final JunctionPrototypeInterpretation JPI_L12L23F4;
    public static final JunctionPrototypeInterpretation JPI_L23L34F1;
    public static final JunctionPrototypeInterpretation JPI_I13L23F4;
    public static final JunctionPrototypeInterpretation JPI_I13L12F4;
    public static final JunctionPrototypeInterpretation JPI_I24L23F1;
    public static final JunctionPrototypeInterpretation JPI_I24L34F1;
    public static final JunctionPrototypeInterpretation JPI_I13L34F2;
    public static final JunctionPrototypeInterpretation JPI_I13L14F2;
    public static final JunctionPrototypeInterpretation JPI_I24L12F3;
    public static final JunctionPrototypeInterpretation JPI_I24L14F3;
    public static final JunctionPrototypeInterpretation JPI_L12L23L34L14;
    public static final JunctionPrototypeInterpretation JPI_I13I24;

	/*************************************************
	 *  Table of number of JPI's per junction degree
	 *************************************************/
	public static int[] num_prototype_interpretations_per_junction_degree_table;

	/*************************************************
	 *  JPI arrays indexed by junction degree
	 *************************************************/
    public static JunctionPrototypeInterpretation[][] jpi_array_array;

    public static UtilityViewWindow m_uvw;

	/**************************************************************************
	 *  Maps a JPI name-string to its JPI instance.  Degree-4 names carry
	 *  the "JPI_" prefix, lower degree names do not.
	 **************************************************************************/
	public static JunctionPrototypeInterpretation lookupJPI(String name_string) {
	    // equals is called on the argument, so a null name throws instead of returning null.
	    if (name_string.equals("F1F2F3")) {
			return JPI_F1F2F3;
	    }
	    if (name_string.equals("I12")) {
			return JPI_I12;
	    }
	    if (name_string.equals("L12")) {
			return JPI_L12;
	    }
	    if (name_string.equals("F1F2")) {
			return JPI_F1F2;
	    }	
	    if (name_string.equals("T123")) {
			return JPI_T123;
	    }	
	    if (name_string.equals("T231")) {
			return JPI_T231;
	    }	
	    if (name_string.equals("T312")) {
			return JPI_T312;
	    }	
	    if (name_string.equals("Y123")) {
			return JPI_Y123;
	    }	
	    if (name_string.equals("I23F1")) {
			return JPI_I23F1;
	    }	
	    if (name_string.equals("I13F2")) {
			return JPI_I13F2;
	    }	
	    if (name_string.equals("I12F3")) {
			return JPI_I12F3;
	    }	
	    if (name_string.equals("L23F1")) {
			return JPI_L23F1;
	    }
	    if (name_string.equals("L13F2")) {
			return JPI_L13F2;
	    }	
	    if (name_string.equals("L12F3")) {
			return JPI_L12F3;
	    }	
	    if (name_string.equals("I13L12")) {
			return JPI_I13L12;
	    }	
	    if (name_string.equals("I12L23")) {
			return JPI_I12L23;
	    }	
	    if (name_string.equals("I23L13")) {
			return JPI_I23L13;
	    }	
	    if (name_string.equals("I12L13")) {
			return JPI_I12L13;
	    }	
	    if (name_string.equals("I23L12")) {
			return JPI_I23L12;
	    }	
	    if (name_string.equals("I13L23")) {
			return JPI_I13L23;
	    }	
	    if (name_string.equals("L13L23")) {
			return JPI_L13L23;
	    }	
	    if (name_string.equals("L12L13")) {
			return JPI_L12L13;
	    }	
	    if (name_string.equals("L12L23")) {
			return JPI_L12L23;
	    }	
	    if (name_string.equals("L12L13L23")) {
			return JPI_L12L13L23;
	    }
	    if (name_string.equals("I12L13L23")) {
			return JPI_I12L13L23;
	    }	
	    if (name_string.equals("I23L12L13")) {
			return JPI_I23L12L13;
	    }
	    if (name_string.equals("I13L12L23")) {
			return JPI_I13L12L23;
	    }	
	    if (name_string.equals("I12I13")) {
			return JPI_I12I13;
	    }	
	    if (name_string.equals("I12I23")) {
			return JPI_I12I23;
	    }	
	    if (name_string.equals("I13I23")) {
			return JPI_I13I23;
	    }
			
            // Degree-4 names match only with the prefix: "F1F2F3F4" returns null, while
            // "JPI_F1F2F3F4" does not.
            if (name_string.equals("JPI_F1F2F3F4")) {
		return JPI_F1F2F3F4;
	    }
            if (name_string.equals("JPI_Q1234")) {
		return JPI_Q1234;
	    }
            if (name_string.equals("JPI_T241F3")) {
		return JPI_T241F3;
	    }
            if (name_string.equals("JPI_T123F4")) {
		return JPI_T123F4;
	    }
            if (name_string.equals("JPI_T234F1")) {
		return JPI_T234F1;
	    }
            if (name_string.equals("JPI_T134F2")) {
		return JPI_T134F2;
	    }
            if (name_string.equals("JPI_L12L34")) {
		return JPI_L12L34;
	    }
            if (name_string.equals("JPI_L23L14")) {
		return JPI_L23L14;
	    }
            if (name_string.equals("JPI_I13F2F4")) {
		return JPI_I13F2F4;
	    }
            if (name_string.equals("JPI_I24F1F3")) {
		return JPI_I24F1F3;
	    }
            if (name_string.equals("JPI_L12F3F4")) {
		return JPI_L12F3F4;
	    }
            if (name_string.equals("JPI_L23F1F4")) {
		return JPI_L23F1F4;
	    }
            if (name_string.equals("JPI_L34F1F2")) {
		return JPI_L34F1F2;
	    }
            if (name_string.equals("JPI_L14F2F3")) {
		return JPI_L14F2F3;
	    }
            if (name_string.equals("JPI_L14L34F2")) {
		return JPI_L14L34F2;
	    }
            if (name_string.equals("JPI_L12L14F3")) {
		return JPI_L12L14F3;
	    }
            if (name_string.equals("JPI_L12L23F4")) {
		return JPI_L12L23F4;
	    }
            if (name_string.equals("JPI_L23L34F1")) {
		return JPI_L23L34F1;
	    }
            if (name_string.equals("JPI_I13L23F4")) {
		return JPI_I13L23F4;
	    }
            if (name_string.equals("JPI_I13L12F4")) {
		return JPI_I13L12F4;
	    }
            if (name_string.equals("JPI_I24L23F1")) {
		return JPI_I24L23F1;
	    }
            if (name_string.equals("JPI_I24L34F1")) {
		return JPI_I24L34F1;
	    }
            if (name_string.equals("JPI_I13L34F2")) {
		return JPI_I13L34F2;
	    }
            if (name_string.equals("JPI_I13L14F2")) {
		return JPI_I13L14F2;
	    }
            if (name_string.equals("JPI_I24L12F3")) {
		return JPI_I24L12F3;
	    }
            if (name_string.equals("JPI_I24L14F3")) {
		return JPI_I24L14F3;
	    }
            if (name_string.equals("JPI_L12L23L34L14")) {
		return JPI_L12L23L34L14;
	    }
            if (name_string.equals("JPI_I13I24")) {
		return JPI_I13I24;
	    }

	    //  if you get to here, the string was not a recognized JPI name
	    return null;
	}
	
	// this function looks at the member <m_mapped_model_junctions>
	// to decide which JPI would accept the junction ordering.  Note
	// that this is different from the <chooseMostLikelyInterp>
	// because this function does not check the distance score, it
	// only looks at mapping correctness.
	//
	// returns null if no JPI's match the current mapping
    public JunctionPrototypeInterpretation findJPIMatchingCurrentMJMapping()
    {
		int jpi_index = 0;
	    JunctionPrototypeInterpretation[] jpi_array = (JunctionPrototypeInterpretation[])null;
	    JunctionPrototypeInterpretation jpi = null;

	    // Both tables are indexed directly by degree, so they must hold entries for every degree
	    // from 0 to 4; only the upper bound is checked.
	    if (m_i_degree > 4)
	    {
			DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle " +
					"junctions of degree greater than 4");
			return null;
	    }

		// pull out the number of prototype junction interps for this
		// degree
		int n_prototype_interps = num_prototype_interpretations_per_junction_degree_table[m_i_degree];

		// get the pointer to the correct prototype interp array based on degree
		jpi_array = jpi_array_array[m_i_degree];

		// loop through all the junction prototype interps
		for ( ; jpi_index < n_prototype_interps; jpi_index++)
		{
			// The first JPI in table order that accepts the mapping wins, so the order of
			// jpi_array_array[m_i_degree] decides among several that accept it.
			jpi = jpi_array[jpi_index];
			// mjMappingMatchesJPI reads m_mapped_model_junctions, so that list must be set before
			// this call.
			if (mjMappingMatchesJPI(jpi))
				return jpi;
		}
	
		return null;
    }
	// this method takes a JPI and determines if 
	// all of the mjs in <m_mapped_model_junctions> match this JPI, that is
	// if there are the same number of mjs and each one is matched by a
	// distinct mj of the JPI.  Otherwise returns false.
	// Note that this function should only be called when m_mapped_model_junctions
	// is not null
	public boolean mjMappingMatchesJPI(JunctionPrototypeInterpretation jpi)
	{
		Iterator mapped_mj_iterator;
		Iterator jpi_mj_iterator;
		ModelJunction mapped_mj = null;
		ModelJunction jpi_mj = null;
		// The shallow clone is what gets consumed, so the JPI's own list, shared by every junction
		// through the static JPI instances, stays intact. The clone is taken before the size
		// check, so the JPI list must be non-null even when the sizes differ.
		ArrayList jpi_remaining_mjs = (ArrayList)jpi.m_jpi_mapped_model_junctions.clone();

		// if the number of mapped mj's is not the same as the number 
		// in the jpi, then automatically this jpi does not match
		// the mapping
		if (m_mapped_model_junctions.size() != jpi.m_jpi_mapped_model_junctions.size())
			return false;

		for (mapped_mj_iterator = m_mapped_model_junctions.iterator(); 
			 mapped_mj_iterator.hasNext(); )
		{
			mapped_mj = (ModelJunction)mapped_mj_iterator.next();
			boolean found_p = false;

			for (jpi_mj_iterator = jpi_remaining_mjs.iterator(); jpi_mj_iterator.hasNext();)
			{
				jpi_mj = (ModelJunction)jpi_mj_iterator.next();
				// Matching is greedy: the first remaining candidate with equal type and matching
				// mapping is taken, with no backtracking. When several candidates fit one mapped
				// junction, the outcome can depend on list order.
				if (mapped_mj.getType() == jpi_mj.getType() && 
					ModelJunction.mjsMappingsMatch(mapped_mj, jpi_mj))
				{
					// Removing from the list while iterating is sound only because the break
					// follows at once; the iterator is never advanced after the change, so no
					// ConcurrentModificationException arises.
					jpi_remaining_mjs.remove(jpi_mj);
					found_p = true;
					break;
				}
			}

			// if we could never find this mj, then automatically do not accept
			// this jpi
			if (found_p == false)
				return false;
		}

		return true;
	}
	
	/*************
	 *  This JDIInterp object packages up a 2D integer array.
	 **************/
	public static class JDIInterp
	{
	    /**
	     * The constructors store the caller's arrays without copying, so later changes by the
	     * caller show through. The outer length is 1 to 4, set by the constructor used.
	     */
	    public int[][] m_jdi_items;
    
	    public JDIInterp(int[] item1)
	    {
			m_jdi_items = new int[1][];
			m_jdi_items[0] = item1;
	    }
    
	    public JDIInterp(int[] item1, int[] item2)
	    {
			m_jdi_items = new int[2][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
	    }

	    public JDIInterp(int[] item1, int[] item2, int[] item3)
	    {
			m_jdi_items = new int[3][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
			m_jdi_items[2] = item3;
		}

	    public JDIInterp(int[] item1, int[] item2, int[] item3, int[] item4)
	    {
			m_jdi_items = new int[4][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
			m_jdi_items[2] = item3;
			m_jdi_items[3] = item4;
	    }
	}

    
//	This method shows all the JPI's that have costs at or below cost_threshold 
//    in a Utility View window
	public void showInterps(float cost_threshold, InteractionPane ip)
	{
		UtilityViewWindow uvw = new UtilityViewWindow((JFrame)ip.getInteractionWindow());
    
		// we display all interps whose cost is within the threshold
		if (m_interpretation_cost_array == null)
		    assignPrototypeInterpretationCosts();

		// This path needs a degree of at most 4; a higher degree yields null from gatherOkInterps,
		// and size() then throws.
		DList ok_interps_dlist = gatherOkInterps(cost_threshold);
		int n_ok_interps = ok_interps_dlist.size();
		
		// sort ok_interps based on cost
		Sorting.sort(ok_interps_dlist, rcs_sort_predicate);
		
		int n_cells_wide, n_cells_high;
		if (n_ok_interps < 10)
		    n_cells_wide = 4;
		else
		    n_cells_wide = 5;		
		// Integer division plus one always gives at least one row. 12 interps give 5 wide and 3
		// high, and 0 interps give one row. An exact multiple such as 8 (4 wide) gives 3 rows,
		// though only 2 are filled.
		n_cells_high = n_ok_interps / n_cells_wide + 1;

		// Cells are 50 pixels with 10-pixel gaps, so 4 wide is 4*50 + 3*10 = 230 and 5 wide is
		// 290.
		int uvw_width = n_cells_wide * 50 + (n_cells_wide - 1) * 10;
		int uvw_height = n_cells_high * 50 + (n_cells_high - 1) * 10;

		int cell_loc_x = 25, cell_loc_y = 25;

		Enumeration iterator = ok_interps_dlist.elements();
		while(iterator.hasMoreElements())
		{
		    RelationCostStruct rcs = (RelationCostStruct)iterator.nextElement();

		    displayThisInterpretation(rcs, uvw, cell_loc_x, cell_loc_y);

		    cell_loc_x += 50 + 10;
		    // The wrap keeps the cells per row equal to n_cells_wide. With 4 wide the width is 230
		    // and x runs 25, 85, 145, 205; then 265 exceeds 230 and wraps. With 5 wide (290) the
		    // fifth cell at 265 fits, and 325 wraps.
		    if (cell_loc_x > uvw_width)
		    {
				cell_loc_x = 25;
				cell_loc_y += 50 + 10;
		    }
		}

		uvw.getContentPane().setSize(uvw_width, uvw_height);
		uvw.setSize(uvw_width + 10, uvw_height + 40);

		uvw.setVisible(true);
		uvw.repaint();
    
		// m_uvw is static, so it holds the window from the most recent call on any junction; each
		// call opens a new window.
		m_uvw = uvw;    
		
		uvw.repaint();
	}
    
//	Returns a list of the interpretations whose cost is <= cost_threshold
	public DList gatherOkInterps(float cost_threshold)
	{
		int jpi_index = 0, n_ok_interps = 0;
	    int n_prototype_interps = 0;
	    
	    DList ok_interps = new DList();
	    JunctionPrototypeInterpretation[] jpi_array = (JunctionPrototypeInterpretation[])null;
	    
	    if (m_i_degree > 4)
	    {
			DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle " +
					"junctions of degree greater than 4");
			// Returns null rather than an empty list for an unhandled degree; an empty list means
			// nothing met the threshold.
			return null;
	    }
	      
	    // pull out the number of prototype junction interps for this
	    // degree
	    n_prototype_interps = num_prototype_interpretations_per_junction_degree_table[m_i_degree];

	    // get the pointer to the correct prototype interp array based on degree
	    jpi_array = jpi_array_array[m_i_degree];

	    if (m_interpretation_cost_array == null)
	    	assignPrototypeInterpretationCosts();

	    // loop through all the junction prototype interps
	    for (jpi_index = 0; jpi_index < n_prototype_interps; jpi_index++)
	    {	
			// The threshold is inclusive. The index stored in the struct is the position in the
			// degree's JPI array.
			if (m_interpretation_cost_array[jpi_index] <= cost_threshold)
			{
			    // allocate a < RelationCostStruct > to hold this analysis
			    RelationCostStruct this_rcs = new RelationCostStruct(jpi_index, 
								jpi_array[jpi_index], 
								m_interpretation_cost_array[jpi_index]);
	    
			    // insert the new ok interp into the ok_interps DList
			    ok_interps.add(this_rcs);
			}
	    }
	    
	    return ok_interps;
	}
	
	public int getInterpIndexToDisplay(boolean refigure)
	{
		// -1 marks that no interpretation has been chosen yet. refigure forces both the costs and
		// the choice to be recomputed.
		if (refigure || m_i_interp_to_display == -1)
		{
			RelationCostStruct most_likely_rcs = getMostLikelyInterp(refigure);
			// getMostLikelyInterp gives null for a degree above 4, so this path needs a degree of
			// at most 4.
			m_i_interp_to_display = most_likely_rcs.m_interpretation_index;
		}
		return m_i_interp_to_display;
	}
	
	
    public RelationCostStruct getMostLikelyInterp(boolean refigure)
    {
    	// The chosen struct is cached; without refigure, a later change in costs is not seen.
    	if (refigure || m_rcs_most_likely_interp == null)
    		m_rcs_most_likely_interp = chooseMostLikelyInterp(refigure);
    	
    	return m_rcs_most_likely_interp;
    }
	
	/***************************************************************
	 *  This routine simply returns the most likely interpretation, 
	 *  as maintained by this object's m_interpretation_cost_array.
	 */
	public RelationCostStruct chooseMostLikelyInterp(boolean refigure)
	{
			int jpi_index = 0, n_ok_interps = 0, best_i = 0;
			// Costs at or above this bound are never chosen; if every cost is, best_i stays 0 and
			// the first JPI is returned. The strict < keeps the earliest index on ties. Index 0 is
			// read even when the degree has no prototypes.
			float lowest_cost = (float)1000000;
			DList ok_interps_dlist = new DList();
			RelationCostStruct rcs;
	
			JunctionPrototypeInterpretation[] jpi_array = (JunctionPrototypeInterpretation[])null;
	    
			if (m_i_degree > 4)
			{
				DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle " +
						"junctions of degree greater than 4");
				return null;
			}
	    
			// pull out the number of prototype junction interps for this
			// degree
			int n_prototype_interps = num_prototype_interpretations_per_junction_degree_table[m_i_degree];
	
			// get the pointer to the correct prototype interp array based on degree
			jpi_array = jpi_array_array[m_i_degree];
	
			// make sure we have an interp cost array
			if (refigure || m_interpretation_cost_array == null)
				assignPrototypeInterpretationCosts();
	    
			// loop through all the junction prototype interps
			// choose the one that has lowest cost
			for (jpi_index = 0 ; jpi_index < n_prototype_interps; jpi_index++)
			{
				if (m_interpretation_cost_array[jpi_index] < lowest_cost)
				{
					lowest_cost = m_interpretation_cost_array[jpi_index];
					best_i = jpi_index;
				}
			}
	    
			// allocate a < RelationCostStruct > to hold this analysis
			rcs = new RelationCostStruct(best_i, 
						jpi_array[best_i], 
						m_interpretation_cost_array[best_i]);
			return rcs;
	}

}
