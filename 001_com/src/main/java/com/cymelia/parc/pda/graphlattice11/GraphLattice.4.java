package com.cymelia.parc.pda.graphlattice11;
import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Grows the lattice greedily. Each iteration accepts the highest-scoring candidate, expands it
 * into new candidates, and rescores all remaining candidates.
 */
public class GraphLattice extends RufConcreteObject {
	// each mapping is required to have a correspondence score no lower than this threshold to continue
	public double m_mapping_correspondence_score_threshold = .01;


public boolean m_weighted_voting_p = true;

public double m_best_wvd_improvement_so_far = 0.0;

/**
 * This is the array last built by growth version 3. Later iterations update it in place.
 */
public int[][] m_hamming_distance_matrix;


	
	
/**
 * Scores a candidate by summing weight/discrimination over each pair of a graph it maps and a
 * graph it does not. Small existing discrimination yields large gains.
 */
public Double scoreCandidateGLNForImprovingWVoteDiscrimination( GraphLatticeNode candidate_gln, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
double[][] wvote_discrimination_matrix ) {
	double wvote_discrimination_improvement_sum = 0.0;
	
	int len = mmrjdgs.size();
	int thousand_count = 0;
	int num_mapping_sets = candidate_gln.getDataGraphsMappedToCount();
	
	// can't map to just one so we can't improve the average
	if( num_mapping_sets == 1)
		return 0.0;
	
	// is this a good candidate gln?   it is if there are acceptable mappings
	boolean exists_acceptable_mapping_p = determineGLNMappingSetCoCorrespondence( candidate_gln, m_mapping_correspondence_score_threshold );
	if( !exists_acceptable_mapping_p )
			return 0.0;
	

	ArrayList<GraphNodeMappingSet> gnms_list = candidate_gln.getAllMappingSets();
	int num_gnmss = gnms_list.size();
	double gln_weight;
	if( m_weighted_voting_p )
		gln_weight = (1.0 / (double)num_gnmss);
	else
		gln_weight = 1.0;
	
	for( int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++ )	{
		GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
		ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
		int i = mrjdg1.getGindex();
		for( int mmj = 0; mmj < len; mmj++ ) {
			ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get( mmj );
			// cull non candidates
			if( candidate_gln.getMappingSetForDataGraph( mrjdg2 ) != null )
				continue;
			int j = mrjdg2.getGindex();
			double this_wvote_discrimination = wvote_discrimination_matrix[i][j];
			double this_wvote_discrimination_improvement;
				// A zero entry gets a fixed 1000 instead of a division by zero.
				if( this_wvote_discrimination == 0 )
					this_wvote_discrimination_improvement = 1000.0;
				else
					this_wvote_discrimination_improvement = gln_weight / this_wvote_discrimination;

			// Unlike the Hamming version, small nonzero entries can also exceed 100 here.
			if( this_wvote_discrimination_improvement > 100.0 )
				thousand_count++;
				
			wvote_discrimination_improvement_sum += this_wvote_discrimination_improvement;
		}
	}
	
	m_thousand_count_sum += thousand_count;
	
	// The best is kept with >=, so a tie replaces it.
	if( wvote_discrimination_improvement_sum >= m_best_wvd_improvement_so_far )	{
		m_best_wvd_improvement_so_far = wvote_discrimination_improvement_sum;
	}
	return wvote_discrimination_improvement_sum;
}

public int m_thousand_count_sum;
public static ArrayList<Double> collectWVoteDiscriminationsSorted( double[][] wvote_discrimination_matrix ) {
	int len = wvote_discrimination_matrix.length;
	ArrayList<Double> wvd_array = new ArrayList<Double>();
	for( int i = 0; i < len; i++ ) {
		for( int j = 0; j < len; j++ ) {
			// The diagonal is skipped, so a len x len matrix yields len*(len-1) values, each
			// unordered pair twice if the matrix is symmetric.
			if( i == j )
				continue;
			wvd_array.add( wvote_discrimination_matrix[i][j] );
		}
	}
	Collections.sort( wvd_array );
	return wvd_array;
}

public void growGraphLatticeForMaximallyDiscriminativeGLNs3( int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list = new ArrayList<SortablePair<Double,GraphLatticeNode>>();
		HashSet<GraphLatticeNode> zero_score_candidate_glns = new HashSet<GraphLatticeNode>();		// track gln's with no helpfulness (since its immutable) scores for presorting 1st
		
		// The matrix rows and columns are gindex values, so indices must be assigned before the
		// matrix is built or read.
		RufObject.gindexTokens( mmrjdgs );		

		// The matrix is built from the accepted nodes alone, before expansion adds candidates.
		int[][] hamming_distance_matrix = createHammingDistanceMatrixForGLNMappingsOntoMRJDGs( getAllAcceptedNodes(), mmrjdgs );
		m_hamming_distance_matrix = hamming_distance_matrix;
		
		expandAllAcceptedGraphLatticeNodes( mmrjdgs );
		scored_candidate_gln_list = scoreCandidateGLNsForImprovingHammingDistance( this.getAllCandidateNodes(), mmrjdgs, hamming_distance_matrix, zero_score_candidate_glns );
		
		// Sort, then reverse, so the highest-ordered pair sits at index 0, where the iteration
		// takes its top scorer.
		Collections.sort( scored_candidate_gln_list );
		Collections.reverse( scored_candidate_gln_list );
	
		iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs3( n_times, mmrjdgs, hamming_distance_matrix, scored_candidate_gln_list, zero_score_candidate_glns  );

}

public ArrayList<SortablePair<Double,GraphLatticeNode>> iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs3( 
		int n_times, 
		ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, 
		int[][] hamming_distance_matrix,
		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list,
		HashSet<GraphLatticeNode> zero_score_candidate_glns ) {

		for( int iteration_i = 0; iteration_i < n_times; iteration_i++ ) {

			// The list must hold at least one candidate on every iteration, or get(0) throws.
			// After rescoring, only nonzero scorers remain.
			SortablePair<Double,GraphLatticeNode> sp = scored_candidate_gln_list.get(0);
			scored_candidate_gln_list.remove(0);
			double top_score = sp.sortKey;
			GraphLatticeNode gln_to_accept = sp.value;

			// now, accept the top scorer.. which can access other high scorers
			acceptGraphLatticeNode( gln_to_accept );
			// This has to run before the rescoring below, which reads the same matrix. Updating in
			// place avoids rebuilding the matrix from all accepted nodes.
			addToHammingDistanceMatrixForGLNMappingOntoMRJDGs( gln_to_accept, mmrjdgs, hamming_distance_matrix );		// incremental update
			ArrayList<GraphLatticeNode> new_candidate_glns = expandGraphLatticeNode( gln_to_accept, mmrjdgs );

			DebugOutput.println( iteration_i + "  accepting " + gln_to_accept.toString() + " level: " + gln_to_accept.getSubgraphSize() + " score: "  		
					+ Util.truncateDoubleString(top_score,4) + " num mapped: " + gln_to_accept.getAllMappingSets().size() + " adding " + new_candidate_glns.size() + " new canidates " ) ;
			DebugOutput.println( " hd matrix sum: " + ArrayUtils.sumValuesIn2dArray(hamming_distance_matrix) );

			// now rescore all candidates
			scored_candidate_gln_list = scoreCandidateGLNsForImprovingHammingDistance( this.getAllCandidateNodes(), mmrjdgs, hamming_distance_matrix, zero_score_candidate_glns );
			Collections.sort( scored_candidate_gln_list );
			Collections.reverse( scored_candidate_gln_list );

		}
	return scored_candidate_gln_list;

}

	public int[][]  createHammingDistanceMatrixForGLNMappingsOntoMRJDGs( Collection<GraphLatticeNode> glns, 
				ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

			// create the matrix containing the hamming distances between models.. starts as 0 and grows as we accept glns.. 
			int len = mmrjdgs.size();
			int[][] hamming_distance_matrix = new int[len][];

			// create matrix as a ragged upper triangular one without the diagonal - row i has length len-i-1
			for( int i = 0; i < len; i++ ) {
				// Row i has length len-i-1, so with four graphs the rows are 3, 2, 1 and 0 long.
				// The diagonal is never stored.
				int[] hd_col = new int[len-i-1];
				hamming_distance_matrix[i] =  hd_col;
			}

			Iterator<GraphLatticeNode> gln_iterator = glns.iterator();
			while( gln_iterator.hasNext() ) {
				GraphLatticeNode gln = gln_iterator.next();
				addToHammingDistanceMatrixForGLNMappingOntoMRJDGs( gln, mmrjdgs, hamming_distance_matrix );
			}

			return hamming_distance_matrix;
	 }


	// incremental upkeep of hamming distance matrix
	public void addToHammingDistanceMatrixForGLNMappingOntoMRJDGs( GraphLatticeNode gln, 
				ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, int[][] hamming_distance_matrix ) {
			int len = mmrjdgs.size();
			ArrayList<GraphNodeMappingSet> gnms_list = gln.getAllMappingSets();
			int num_gnmss = gnms_list.size();
			// Each mapping set adds one to every pair formed by its graph and a graph this node
			// does not map to. With one set per graph, an entry counts the accepted nodes found in
			// exactly one of the two graphs.
			for( int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++ ) {
					GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
					ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
					int i = mrjdg1.getGindex();
					// compute hamming distance between this and all non matching models
					for( int mmj = 0; mmj < len; mmj++ ) {
						ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get( mmj );
						// does gln map to mrjdg2?  if so, skip doing hamming distance
						if( gln.getMappingSetForDataGraph( mrjdg2 ) != null )
							continue;
						int j = mrjdg2.getGindex();
						int ii, jj;
						if( i < j )
							{ ii = i; jj = j;}
						else	
							{ ii = j; jj = i;}
						// Upper-triangular storage: pair (ii, jj) with ii < jj lives at row ii,
						// slot jj-ii-1. With four graphs, pair (1,3) is row 1, slot 1. Every
						// gindex must lie in 0..len-1, and i must differ from j, or the slot
						// becomes -1.
						hamming_distance_matrix[ii][jj-ii-1]++;
					}

				}

	}

public double m_best_hd_improvement_so_far = 0.0;

	public int getHammingDistanceBetweenMRJDGs( ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2, int[][] hamming_distance_matrix ) {
		int i = mrjdg1.getGindex();
		int j = mrjdg2.getGindex();
		if( i > j ) {
			int temp = i;
			i = j;
			j = temp;
		}
		// Passing the same graph twice gives j2 = -1 and throws.
		int j2 = j - i - 1;
		int hd = hamming_distance_matrix[i][j2];
		return hd;
	}

	/**
	 * Only nonzero scores are returned. Zero scorers are added to the shared set, which this
	 * method both reads and extends.
	 */
	public ArrayList<SortablePair<Double,GraphLatticeNode>> scoreCandidateGLNsForImprovingHammingDistance( 
			Collection<GraphLatticeNode> candidate_glns, 
			ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
			int[][] hamming_distance_matrix,
			HashSet<GraphLatticeNode> zero_score_candidate_glns ) {

		Iterator<GraphLatticeNode> candidate_gln_iterator = candidate_glns.iterator();
		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_glns = new ArrayList<SortablePair<Double,GraphLatticeNode>>();
		// Both trackers are reset, so they reflect only this scoring pass.
		m_thousand_count_sum = 0;
		m_best_hd_improvement_so_far = 0.0;
		while( candidate_gln_iterator.hasNext() ) {

			GraphLatticeNode candidate_gln = candidate_gln_iterator.next();	

			if( zero_score_candidate_glns.contains(candidate_gln) )
				continue;
			Double score = scoreCandidateGLNForImprovingHammingDistance( candidate_gln, mmrjdgs, hamming_distance_matrix );
			// track of 0 scores - these won't be scored again since they arent helpful
			if( score == 0.0 )
				zero_score_candidate_glns.add(candidate_gln);	// these can be removed from future sorting as they'll never have positive score after the graphlatticenode is no longer a candidate... ie immutable
			else	// ONLY KEEP NON ZERO!!
			{
				SortablePair<Double,GraphLatticeNode> sp = new SortablePair<Double,GraphLatticeNode>(score, candidate_gln);
				scored_candidate_glns.add( sp );
			}
		}

		return scored_candidate_glns;
	}


	/**
	 * Sums, over each graph this node maps and each graph it does not, the gain that accepting the
	 * node would give their Hamming distance.
	 */
	public Double scoreCandidateGLNForImprovingHammingDistance( GraphLatticeNode candidate_gln,
			ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
			int[][] hamming_distance_matrix ) {

			double hamming_distance_improvement_sum = 0.0;	
			int len = mmrjdgs.size();
			int thousand_count = 0;
			int num_mapping_sets = candidate_gln.getDataGraphsMappedToCount();
			
			// can't map to just one so we can't improve the average
			if( num_mapping_sets == 1)
				return 0.0;

			// is this a good candidate gln?   it is if there are acceptable mappings
			boolean exists_acceptable_mapping_p = determineGLNMappingSetCoCorrespondence( candidate_gln, m_mapping_correspondence_score_threshold );
			if( !exists_acceptable_mapping_p )
					return 0.0;

			ArrayList<GraphNodeMappingSet> gnms_list = candidate_gln.getAllMappingSets();
			int num_gnmss = gnms_list.size();
			for( int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++ )	{
				GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
				ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
				int i = mrjdg1.getGindex();
				// how much does 'gnms' change the 'shape' of the hamming distance for gnms1's model?  
				int[] hd_col = hamming_distance_matrix[i];
				for( int mmj = 0; mmj < len; mmj++ ) {
					ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get( mmj );
					// cull non candidates
					if( candidate_gln.getMappingSetForDataGraph( mrjdg2 ) != null )
						continue;
					int j = mrjdg2.getGindex();
					int ii, jj;
					if( i < j )
						{ ii = i; jj = j;}
					else	
						{ ii = j; jj = i;}
					int this_hamming_distance = hamming_distance_matrix[ii][jj-ii-1];							

					double this_hamming_distance_improvement;
					if( this_hamming_distance == 0 )
						this_hamming_distance_improvement = 1000.0;
					else
						this_hamming_distance_improvement = ((double)(this_hamming_distance+1) / (double)this_hamming_distance) - 1.0;

					// Because 1/h never exceeds 1, only zero-distance pairs pass this test.
					if( this_hamming_distance_improvement > 100.0 )
						thousand_count++;

					hamming_distance_improvement_sum += this_hamming_distance_improvement;

				}
			}

			m_thousand_count_sum += thousand_count;

			if( hamming_distance_improvement_sum >= m_best_hd_improvement_so_far )	{
				m_best_hd_improvement_so_far = hamming_distance_improvement_sum;
			}
			return hamming_distance_improvement_sum;
	}

	/**
	 * Rows hold only off-diagonal pairs with i < j, so each unordered pair appears once.
	 */
	public static ArrayList<Integer> collectHammingDistancesSorted( int[][] hamming_distance_matrix ) {
		int len = hamming_distance_matrix.length;
		ArrayList<Integer> hd_array = new ArrayList<Integer>();
		for( int i = 0; i < len; i++ ) {
			// leaving out diag
			int[] col = hamming_distance_matrix[i];
			int col_len = col.length;
			for( int j = 0; j < col_len; j++ ) {
				hd_array.add( col[j] );
			}
		}
		Collections.sort( hd_array );
		return hd_array;
	}

	public void growGraphLatticeForMaximallyDiscriminativeGLNs2( int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list = new ArrayList<SortablePair<Double,GraphLatticeNode>>();

		expandAllAcceptedGraphLatticeNodes( mmrjdgs );
		scored_candidate_gln_list = scoreCandidateGLNsForMaximalDiscriminativeness( this.getAllCandidateNodes(), mmrjdgs );
		Collections.sort( scored_candidate_gln_list );
		Collections.reverse( scored_candidate_gln_list );

		iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs2( n_times, mmrjdgs, scored_candidate_gln_list );

}

public ArrayList<SortablePair<Double,GraphLatticeNode>> iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs2( 
	int n_times, 
	ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
	ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_gln_list ) {

		for( int iteration_i = 0; iteration_i < n_times; iteration_i++ ) {

			SortablePair<Double,GraphLatticeNode> sp = scored_candidate_gln_list.get(0);
			scored_candidate_gln_list.remove(0);
			double top_score = sp.sortKey;
			GraphLatticeNode gln_to_accept = sp.value;

			// now, accept the top scorer.. which can access other high scorers
			acceptGraphLatticeNode( gln_to_accept );
			ArrayList<GraphLatticeNode> new_candidate_glns = expandGraphLatticeNode( gln_to_accept, mmrjdgs );

			// now score them all
			scored_candidate_gln_list = scoreCandidateGLNsForMaximalDiscriminativeness( this.getAllCandidateNodes(), mmrjdgs );
			Collections.sort( scored_candidate_gln_list );
			Collections.reverse( scored_candidate_gln_list );

			DebugOutput.println( iteration_i + "  accepting " + gln_to_accept.toString() + " level: " + gln_to_accept.getSubgraphSize() + " score: "  + Util.truncateDoubleString(top_score,4) + " num mapped: " + gln_to_accept.getAllMappingSets().size() + " adding " + new_candidate_glns.size() + " new canidates " ) ;

		}
	return scored_candidate_gln_list;

}





	/**
	 * Only accepted nodes are expanded. The new candidates do not feed back into this loop.
	 */
	public void expandAllAcceptedGraphLatticeNodes( ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {
		ArrayList<GraphLatticeNode> newly_expanded_glns = new ArrayList<GraphLatticeNode>();
		Iterator<GraphLatticeNode> accepted_gln_iterator = this.getAllAcceptedNodes().iterator();				// adding candidate nodes to this itr screws it up - will expand more than once!
		while( accepted_gln_iterator.hasNext() ) {
			GraphLatticeNode accepted_gln = accepted_gln_iterator.next();	
			expandGraphLatticeNode( accepted_gln, mmrjdgs );
		}
	}

	public void expandAllAcceptedGraphLatticeNodesKeepOnlyDiscriminatingCandidates( ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {
		ArrayList<GraphLatticeNode> newly_expanded_glns = new ArrayList<GraphLatticeNode>();
		Iterator<GraphLatticeNode> accepted_gln_iterator = this.getAllAcceptedNodes().iterator();				// adding candidate nodes to this itr screws it up - will expand more than once!
		while( accepted_gln_iterator.hasNext() ) {
			GraphLatticeNode accepted_gln = accepted_gln_iterator.next();	
			expandGraphLatticeNodeKeepOnlyDiscriminatingCandidates( accepted_gln, mmrjdgs );
		}
	}

	/**
	 * Exclusivity weights are taken once from the accepted nodes, so every candidate in one pass
	 * is scored against the same weights.
	 */
	public ArrayList<SortablePair<Double,GraphLatticeNode>> scoreCandidateGLNsForMaximalDiscriminativeness( Collection<GraphLatticeNode> candidate_glns, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		Iterator<GraphLatticeNode> candidate_gln_iterator = candidate_glns.iterator();
		ArrayList<SortablePair<Double,GraphLatticeNode>> scored_candidate_glns = new ArrayList<SortablePair<Double,GraphLatticeNode>>();

		// exclusivity weights of the data graphs are computed once from the accepted nodes
		HashMap<ModelRectilinearJunctionDataGraph,Double> mmrjdg_exclusivity_weight_hm = getGLNExclusivityWeightsHashMapForDataGraphs( mmrjdgs );

		while( candidate_gln_iterator.hasNext() ) {

			GraphLatticeNode candidate_gln = candidate_gln_iterator.next();	

			Double score = scoreCandidateGLNForMaximalDiscriminativeness( candidate_gln, mmrjdgs, mmrjdg_exclusivity_weight_hm );
			SortablePair<Double,GraphLatticeNode> sp = new SortablePair<Double,GraphLatticeNode>(score, candidate_gln);
			scored_candidate_glns.add( sp );

		}

		return scored_candidate_glns;
	}

	// mapping restriction weight per data graph

	public HashMap<ModelRectilinearJunctionDataGraph,Double> getGLNExclusivityWeightsHashMapForDataGraphs( ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs ) {

		HashMap<ModelRectilinearJunctionDataGraph,Double> weight_mrjdg_hm = new HashMap<ModelRectilinearJunctionDataGraph,Double>();
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mmrjdgs.iterator();
		while( mrjdg_iterator.hasNext() ) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			double weight = getGLNExclusivityWeightForDataGraph( mrjdg );
			weight_mrjdg_hm.put( mrjdg, weight );
		}

		return weight_mrjdg_hm;

	}


	// accumulate
	// if 1 mapping, weight = 1
	// if N mapping, weight = 1/N
	public double getGLNExclusivityWeightForDataGraph( ModelRectilinearJunctionDataGraph ref_mrjdg ) {

		double weight_sum = 0.0;

		// collect all of the gln's that map to this data graph
		HashSet<GraphLatticeNode> all_glns = getAllAcceptedNodes();
		Iterator<GraphLatticeNode> gln_iterator = all_glns.iterator();
		while( gln_iterator.hasNext() ) {
			GraphLatticeNode gln = gln_iterator.next();
			GraphNodeMappingSet ref_gnms	= gln.getMappingSetForDataGraph( ref_mrjdg );
			// set of gln's  that map to this datagraph
			if( ref_gnms == null )
				continue;
			// rules on weights:
			// 1. if it only maps to one, s/he's exclusive - weight 1.0 to that dg
			// 2. if more, weight is diluted by count of mappings in that model to all others 
			int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
			// This skip prevents dividing by zero.
			if( ref_dgs_mapped_count == 0 )
				continue;
			// A node mapping 4 graphs adds 0.25 to each of them. A node that is exclusive to one
			// graph adds 1.0.
			double weight = 1.0 / (double)ref_dgs_mapped_count;
			weight_sum += weight;
		}
		return weight_sum;
	}

	// for each data graph mapped to in this gln, divide the gln's exclusivity by that data graph's exclusivity weight
	// final score is then sum of each of these
	public Double scoreCandidateGLNForMaximalDiscriminativeness( 
			GraphLatticeNode candidate_gln, 
			ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, 
			HashMap<ModelRectilinearJunctionDataGraph,Double> mmrjdg_exclusivity_weight_hm ) {

			double candidate_gln_helpfulness_score = 0.0;	

			ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs_mapped_to_by_gln = candidate_gln.getDataGraphsMappedTo();
			int num_mapping_sets = candidate_gln.getDataGraphsMappedToCount();
			
			// can't map to just one so we can't improve the average
			if( num_mapping_sets == 1)
				return 0.0;

			// criterion for continuing: there's a mapping set for this gln such that the map score satisfies the threshold
			boolean exists_acceptable_mapping_p = determineGLNMappingSetCoCorrespondence( candidate_gln, m_mapping_correspondence_score_threshold );
			if( !exists_acceptable_mapping_p )
					return 0.0;

			// A candidate mapping 3 graphs has exclusivity 1/3. On a graph whose weight is 0.5 it
			// contributes 0.667.
			double gln_exclusivity = 1.0 / (double)num_mapping_sets;

			// for all mrjdgs that this gln 'covers' or maps, sum gln-exclusivity over gln-overlap
			// ie freedom from restriction divided by restriction on mrjdg, summed over all mrjdgs
			Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdgs_mapped_to_by_gln.iterator();
			while( mrjdg_iterator.hasNext() ) {
				ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
				// Every graph this candidate maps to must be a key here, or unboxing the null
				// throws. A graph that no accepted node maps to has weight 0, which makes this
				// term Infinity and ranks the candidate above every finite score.
				double mrjdg_exclusivity_weight = mmrjdg_exclusivity_weight_hm.get( mrjdg );
				double candidate_gln_helpfulness_on_this_mrjdg = gln_exclusivity / mrjdg_exclusivity_weight; 
				candidate_gln_helpfulness_score += candidate_gln_helpfulness_on_this_mrjdg;
			}
			return candidate_gln_helpfulness_score;

	}

}
