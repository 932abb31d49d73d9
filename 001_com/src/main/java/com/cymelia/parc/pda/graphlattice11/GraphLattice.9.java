package com.cymelia.parc.pda.graphlattice11;

import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class GraphLattice extends RufConcreteObject {

	public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes;
	public ArrayList<HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes;
	public int m_total_levels_so_far;
	
	public boolean m_use_only_accepted_nodes_for_match_count_vectors = false;
	
	public double m_cluster_stats_histogram_min = -2.0;
	public double m_cluster_stats_histogram_max = 1.0;
	public ArrayList<ModelRectilinearJunctionDataGraph> m_last_augmented_mrjdg_list;
	
	public void plotSimsAndThresholds(int[] sim_histogram, int s_min, int s_max) {
		int[] histogram_loc_passer = new int[2];
		Fplot.setPlotDisplayWindowHeight(2000);
		Fplot.setGraphSize(800, 120);

		findClearClusterThresholds(sim_histogram, s_min, s_max, histogram_loc_passer);
		Fplot.fplot(sim_histogram);
		showThresholdLocations(sim_histogram, histogram_loc_passer[0], histogram_loc_passer[1]);
	}

	
	public int[] buildTroughScoreArray(int[] histogram) {
		int[] trough_score_array = new int[histogram.length];
		for (int i = 0; i < histogram.length; i++) {
			trough_score_array[i] = figureTroughScore(histogram, i);
		}
		return trough_score_array;
	}
	
	public int figureTroughScore(int[] histogram, int center_i) {

		double left_trough_score = 0;
		double right_trough_score = 0;
		int hist_max = ArrayUtils.minAndMaxValueIn1dArray(histogram)[1];
		// When the tallest bucket is under 20, mm is 0. An empty bucket then makes the divisor 0,
		// the double division yields infinity, and the int cast at the end turns that into
		// Integer.MAX_VALUE.
		int mm = (int)(5.0 * hist_max / 100.0);
		int hist_center_val = histogram[center_i];
		
		int min_threshold = -100000;
		int max_threshold = 100000;
		
		for (int i = center_i; i >= 0; i--) {
			int hist_val = histogram[i];
			// A side's sum stops at the first bucket outside the range -100000 to 100000.
			if (histogram[i] < min_threshold || histogram[i] > max_threshold) break;
			// mm, 5% of the tallest bucket, is the lowest count a bucket can contribute, so
			// near-empty buckets do not swamp the sum. Distance is floored at 2, so the center
			// bucket and its two neighbours weigh the same. Example: hist_max 400 gives mm 20, and
			// a bucket of 3 at distance 1 adds 10000/(2*20) = 250.
			double this_ts = 10000.0 / (Fmath.max(2, (center_i - i)) * Fmath.max(histogram[i], mm));
			left_trough_score += this_ts;
		}
		for (int i = center_i; i < histogram.length; i++) {
			int hist_val = histogram[i];
			if (histogram[i] < min_threshold || histogram[i] > max_threshold) break;
			double this_ts = 10000.0 / (Fmath.max(2, (i - center_i)) * Fmath.max(histogram[i], mm));
			right_trough_score += this_ts;
		}
		// Multiplying the two sides means a bucket scores well only with low, near neighbours on
		// both sides. Each side also counts the center bucket itself.
		double trough_score = left_trough_score * right_trough_score;
		return (int)trough_score;
	}

	/**
	 * Uses a simple heuristic to find a pair of clear cluster thresholds
	 * inside a similarity histogram.
	 * <p>
	 * Each candidate bucket gets a trough score that grows as the buckets on
	 * either side of it are nearer and emptier. The bucket with the highest
	 * trough score is taken as the point of peak ambiguity.
	 */
	public double[] findClearClusterThresholds(int[] sim_histogram) {
		int[] histogram_loc_passer = new int[2];
		// The default search takes centers from 60% of the length up to, but not including, the
		// last bucket. For 100 buckets that is 60 to 98.
		return findClearClusterThresholds(sim_histogram, (int)(0.6*sim_histogram.length), sim_histogram.length-1, histogram_loc_passer);
	}
	public double[] findClearClusterThresholds(int[] sim_histogram, int[] histogram_loc_passer) {
		return findClearClusterThresholds(sim_histogram, (int)(0.6*sim_histogram.length), sim_histogram.length-1, histogram_loc_passer);
	}

	/**
	 * Uses a simple heuristic to find a pair of clear cluster thresholds
	 * inside a similarity histogram.
	 * <p>
	 * Each candidate bucket gets a trough score that grows as the buckets on
	 * either side of it are nearer and emptier. The bucket with the highest
	 * trough score is taken as the point of peak ambiguity.
	 * 
	 * @param sim_histogram to be analyzed
	 * @param min bucket to consider as the lowest possible center
	 * @param max bucket to consider as the highest possible center
	 * @param histogram_loc_passer receives the left and right threshold bucket indices
	 * @return pair of cluster threshold values
	 */
	public double[] findClearClusterThresholds(int[] sim_histogram, int min, int max, int[] histogram_loc_passer) {
		int best_trough_score = 0;
		int best_trough_index = -1;
		int length = sim_histogram.length;
		int left_i = 0;
		int right_i = 0;
		max = Fmath.min(max, length);
		// max is exclusive. Only a score above 0 replaces the best, so if none does,
		// best_trough_index stays -1 and the read of sim_histogram below throws
		// ArrayIndexOutOfBoundsException.
		for (int i = min; i < max; i++) {
			int trough_score = figureTroughScore(sim_histogram, i);
			if (trough_score > best_trough_score) {
				best_trough_score = trough_score;
				best_trough_index = i;
			}
		}
		DebugOutput.println("best_trough_index: " + best_trough_index + " best_trough_score: " + best_trough_score);
		int sum = 0;
		int count = 0;
		// Averages up to 20 buckets around the trough, from index-10 to index+9, and never reaches
		// the last bucket.
		for (int i = Fmath.max(0, (best_trough_index - 10)); i < Fmath.min((best_trough_index + 10), (sim_histogram.length-1)); i++) {
			sum += sim_histogram[i];
			count++;
		}
		DebugOutput.println("sum: " + sum + " count: " + count);
		double ave = (double)sum / (double)count;
		int v1 = sim_histogram[best_trough_index];
		// A bucket counts as a cluster edge once it reaches twice the local average, or the
		// average plus 6 when that is larger. ave 3 gives th 9, and ave 10 gives th 20.
		int th = (int)Fmath.round(Fmath.max(ave * 2.0, ave + 6.0));
		
		DebugOutput.println("ave: " + ave + " th: " + th);
		
		// left_i and right_i stay 0 when no bucket reaches th on that side. The right scan stops
		// before max.
		for (int i = best_trough_index; i >= 0; i--) {
			if (sim_histogram[i] >= th) { left_i = i; break; };
		}
		for (int i = best_trough_index; i < max; i++) {
			if (sim_histogram[i] >= th) { right_i = i; break; };
		}
		
		double[] ret = new double[2];
		// Bucket indices map linearly onto the range from m_cluster_stats_histogram_min to
		// m_cluster_stats_histogram_max. With 100 buckets and the default range, index 70 gives -2
		// + 0.7*3 = 0.1.
		double center_th = m_cluster_stats_histogram_min + ((double)best_trough_index / (double)sim_histogram.length) * (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min);
		double left_trough_threshold = m_cluster_stats_histogram_min + ((double)left_i / (double)sim_histogram.length) * (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min);
		double right_trough_threshold = m_cluster_stats_histogram_min + ((double)right_i / (double)sim_histogram.length) * (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min);
		
		DebugOutput.println("before adjustment left_trough_index: " + left_i + " right_trough_index: " + right_i);
		DebugOutput.println("before adjustment left_trough_threshold: " + left_trough_threshold  + " right_trough_threshold: " + right_trough_threshold);
		
		// Pulls each threshold 10% toward the trough center. A left threshold of -0.2 with a
		// center of 0.1 becomes -0.17.
		left_trough_threshold = 0.9*left_trough_threshold + 0.1*center_th;
		right_trough_threshold = 0.9*right_trough_threshold + 0.1*center_th;
		
		ret[0] = left_trough_threshold;
		ret[1] = right_trough_threshold;
		
		// Converts the adjusted thresholds back to bucket indices, truncated. With 100 buckets,
		// -0.17 becomes 1.83*100/3, which truncates to 61.
		left_i = (int)( (left_trough_threshold-m_cluster_stats_histogram_min) * (double)sim_histogram.length / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min));
		right_i = (int)( (right_trough_threshold-m_cluster_stats_histogram_min) * (double)sim_histogram.length / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min));

		DebugOutput.println("after adjustment left_trough_index: " + left_i + " right_trough_index: " + right_i);
		DebugOutput.println("left_trough_threshold: " + left_trough_threshold  + " right_trough_threshold: " + right_trough_threshold);
		

		// histogram_loc_passer needs at least two slots. It receives the adjusted indices, not the
		// ones from before adjustment.
		histogram_loc_passer[0] = left_i;
		histogram_loc_passer[1] = right_i;
		
		return ret;
	}

	public void showThresholdLocations(int[] sim_histogram, int left, int right) {
		int y0 = Fplot.GRAPH_Y0;
		int y1 = y0 + 10;
		
		// Map histogram index into x coord
		int left_x = (int)( Fplot.GRAPH_X0 + ((double)Fplot.m_GRAPH_WIDTH * (double)left/(double)sim_histogram.length) );
		int right_x = (int)( Fplot.GRAPH_X0 + ((double)Fplot.m_GRAPH_WIDTH * (double)right/(double)sim_histogram.length) );
		DebugOutput.println("left_x: " + left_x + " right_x: " + right_x);
		
		LineSegment ls1 = new LineSegment(left_x, y0, left_x, y1);
		LineSegment ls2 = new LineSegment(right_x, y0, right_x, y1);
		ls1.view();
		ls2.view();
	}

	/**
	 * Figure out maximal mapping GLNs across every possible pair in mrjdg_list
	 */
	public void findMaximalMappingGLNsPairwise(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
		int count = 1;
		for (int i1 = 0; i1 < mrjdg_list.size(); i1++) {
			ModelRectilinearJunctionDataGraph mrjdg1 = mrjdg_list.get(i1);
			for (int i2 = i1+1; i2 < mrjdg_list.size(); i2++) {
				ModelRectilinearJunctionDataGraph mrjdg2 = mrjdg_list.get(i2);
				ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_pair = new ArrayList<ModelRectilinearJunctionDataGraph>();
				mrjdg_pair.add(mrjdg1);
				mrjdg_pair.add(mrjdg2);
				// getNodeCount reports the whole lattice, which keeps growing across pairs.
				DebugOutput.println(""+(count++)+" mrjdg1: " + mrjdg1.toString() + " mrjdg2: " + mrjdg2.toString() + "  num_nodes: " + getNodeCount());
				// 100000 only caps the iterations; the loop also ends when no peak GLN is found.
				findMaximalMappingGLNs(mrjdg_pair, 100000);
				// This pair's mappings are cleared before the next pair, so they do not carry
				// over.
				clearAllNodesMappings();
				System.gc();
			}
		}
	}


	/**
	 * Drives the rest of the GraphLattice to find and return the maximal
	 * mapping subgraphs for a list of already constructed
	 * ModelRectilinearJunctionDataGraph objects.
	 * 
	 */
	public ArrayList<GraphLatticeNode> findMaximalMappingGLNs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, int n_times) {
		// List of data graphs which gets whittled down with each iteration
		ArrayList<ModelRectilinearJunctionDataGraph> augmented_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		ArrayList<ModelRectilinearJunctionDataGraph> last_augmented_mrjdg_list = null;
		
		// Maximal subgraph list is built up as the algorithm runs.
		ArrayList<GraphLatticeNode> maximal_subgraph_list = new ArrayList<GraphLatticeNode>();

		augmented_mrjdg_list = mrjdg_list;
		// Primitive GLNs are seeded once, from the original graphs. Later iterations work on
		// whittled copies.
		jumpstartPrimitiveGLNs(augmented_mrjdg_list);
		
		for (int count = 0; count < n_times; count++) { 
			
			matchMRJDGs(augmented_mrjdg_list);
			GraphLatticeNode peak_gln  = expandMaximalSubgraphNodeGLNChain(augmented_mrjdg_list, 100000);
			if (peak_gln == null) break;
			maximal_subgraph_list.add(peak_gln);

			// whittle down the augmented_mrjdg_list based on what peak_gln maps to
			last_augmented_mrjdg_list = augmented_mrjdg_list;
			
			// Whittling reads peak_gln's mappings to the current list, so it must run before those
			// graphs are unmapped.
			augmented_mrjdg_list = whittleDataGraphsByGraphLatticeChain(augmented_mrjdg_list, peak_gln);
			
			unmapMRJDGs(last_augmented_mrjdg_list);
			
			// Keeps the latest whittled list available after the run.
			m_last_augmented_mrjdg_list = augmented_mrjdg_list;
		}
		if ( last_augmented_mrjdg_list != null ) unmapMRJDGs(last_augmented_mrjdg_list);
		
		// Rematching the original list leaves the lattice's mappings referring to the caller's
		// graphs rather than to whittled copies.
		matchMRJDGs(mrjdg_list);
		
		return maximal_subgraph_list;
	}
	
	/**
	 * Given a maximal mapping GLN, return a list of data graphs, one per data
	 * graph, that are the whittled down versions of the orig data graphs. That is,
	 * graphs where the junctions participating in any peak_gln mapping are
	 * removed from that data graph.
	 * 
	 * @param orig_mrjdg_list - original list of candidate data graphs
	 * @param gln_to_whittle_by - a graph lattice node (GLN) for which
	 *            mappings exist to all data graphs in orig_mrjdg_list
	 * 
	 * @return whittled down list of data graphs
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> whittleDataGraphsByGraphLatticeChain(ArrayList<ModelRectilinearJunctionDataGraph> orig_mrjdg_list, GraphLatticeNode gln_to_whittle_by) {
		ArrayList<ModelRectilinearJunctionDataGraph> whittled_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		
		ModelRectilinearJunctionDataGraph whittled_mrjdg = null;
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = orig_mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			// Relies on gln_to_whittle_by mapping to every graph in the list; a null set here
			// would throw.
			GraphNodeMappingSet gnms = gln_to_whittle_by.getMappingSetForDataGraph(mrjdg);
			ArrayList<GraphNodeMapping> mappings = gnms.getMappingList();
			Iterator<GraphNodeMapping> mappings_iterator = mappings.iterator();
			
			ArrayList<Integer> junctions_to_whittle_index_arraylist = new ArrayList<Integer>();
			HashSet<Integer> junctions_to_whittle_index_hs = new HashSet<Integer>();
			while (mappings_iterator.hasNext()) {
				GraphNodeMapping gnm = mappings_iterator.next();
				
				for (int i = 0; i < gnm.m_gln_to_dg_mapping.length; i++) {
					int junction_to_whittle = gnm.m_gln_to_dg_mapping[i];
					if (!junctions_to_whittle_index_hs.contains(junction_to_whittle)) {
						junctions_to_whittle_index_arraylist.add(junction_to_whittle);
						junctions_to_whittle_index_hs.add(junction_to_whittle);
					}
				}
					
				// Indices are gathered across all mappings without duplicates and passed to
				// whittleAwayJunctions in ascending order. The call runs once per mapping, and the
				// result from the last mapping, which covers the full union, is the one kept.
				Collections.sort(junctions_to_whittle_index_arraylist);
				
				int num_junctions_to_whittle = junctions_to_whittle_index_arraylist.size();
				int[] junctions_to_whittle_array = new int[num_junctions_to_whittle];
				for (int i = 0; i < num_junctions_to_whittle; i++) {
					junctions_to_whittle_array[i] = junctions_to_whittle_index_arraylist.get(i);
				}
				
				whittled_mrjdg = mrjdg.whittleAwayJunctions(junctions_to_whittle_array);
			}
			whittled_mrjdg_list.add(whittled_mrjdg);
		}
		return whittled_mrjdg_list;
	}
	
	
	/**
	 * Starting at level 2 and going up to to_level, picks at each level the
	 * candidate GLN which maps to everything in mrjdg_list with the largest
	 * minimum mapping count, accepts it and expands it; stops when no such
	 * candidate exists.
	 * <p>
	 * Also removes candidates at the levels it passes through.
	 * 
	 * @param mrjdg_list is a list of data graphs to find maximal mapping(s) to
	 * @param to_level is the highest level in the lattice to search in.
	 * @return the last GLN expanded, or null if none was
	 */
	public GraphLatticeNode expandMaximalSubgraphNodeGLNChain(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, int to_level) {
		GraphLatticeNode last_gln_expanded = null;
		int iteration = 1;
		
		// Each time through, build up the next gln in a chain.
		for (int level_i = 2; level_i <= to_level; level_i++) {

			HashSet<GraphLatticeNode> candidate_glns_at_level = getNodesAtLevel(level_i); 
			// The chain ends when the lattice has no nodes at this level.
			if ( (candidate_glns_at_level == null) || (candidate_glns_at_level.size() == 0) ) return last_gln_expanded;
			Iterator<GraphLatticeNode> candidate_glns_iterator = candidate_glns_at_level.iterator();

			// Identify a candidate node that maps to all of the data graphs in mrjdg_list
			// and whose smallest mapping count over those data graphs is the largest.
			int max_min_mappings_count = 0;
			GraphLatticeNode max_min_mappings_gln = null;
			while (candidate_glns_iterator.hasNext()) {
				GraphLatticeNode gln = candidate_glns_iterator.next();
				boolean maps_to_all_dgs = true;
				// The start value lets the first graph's count set the minimum.
				int min_mappings_count = 1000000;
				Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
				while (mrjdg_iterator.hasNext()) {
					ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
					GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
					if (gnms == null) { maps_to_all_dgs = false; break; }
					int mapping_count = gnms.getMappingList().size();
					min_mappings_count = Fmath.min(min_mappings_count, mapping_count);
				}
				// Because the best starts at 0, a winner needs at least one mapping in every
				// graph. Ties keep the first candidate seen, and HashSet iteration order is
				// unspecified.
				if ((maps_to_all_dgs) && (min_mappings_count > max_min_mappings_count)) {
					max_min_mappings_count = min_mappings_count;
					max_min_mappings_gln = gln;
				}
			}
			
			GraphLatticeNode gln_to_expand = max_min_mappings_gln;
			
			// No candidate maps to all data graphs, so the chain ends here.
			if ( gln_to_expand == null ) {
				// Candidates at level 2 are never removed here; only levels 3 and up are cleared.
				if (level_i >= 3) removeAllCandidateGLNsAtLevel(level_i);
				return last_gln_expanded;
			}

			last_gln_expanded = gln_to_expand;
			acceptGraphLatticeNode(gln_to_expand);

			if (level_i >= 3) removeAllCandidateGLNsAtLevel(level_i);

			// Expand this node into candidate nodes one level higher
			expandGraphLatticeNode(gln_to_expand, mrjdg_list).size();
		}
		
		return last_gln_expanded;
	}

	/**
	 * Find the accepted GLNs which map to a data graph while none of the GLNs
	 * reached by their upward struts map to it.
	 * 
	 * @param mrjdg - data graph to find local peak GLNs for
	 * @return ArrayList<GraphLatticeNode> 
	 */
	public ArrayList<GraphLatticeNode> findLocalPeakLevelGLNsMappingToDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
		
		ArrayList<GraphLatticeNode> local_peak_glns = new ArrayList<GraphLatticeNode>();
		// Levels are numbered from 1; index 0 of the level lists is not read by these loops.
		for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
			HashSet<GraphLatticeNode> glns_at_level = getAcceptedNodesAtLevel(level_i);
			
			Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();
			while (gln_iterator.hasNext()) {
				GraphLatticeNode gln = gln_iterator.next();

				// Take a look if this GLN maps to the data graph
				if (gln.getMappingSetForDataGraph(mrjdg) == null) continue;

				// This GLN maps to the data graph; it is a local peak only if no upward strut leads to a GLN that also maps to it
				boolean local_peak_p = true;
				HashMap<String, Strut> upward_struts = gln.getUpwardStruts();
				if (upward_struts.size() > 0) {
					Iterator<Strut> strut_iterator = upward_struts.values().iterator();
					while (strut_iterator.hasNext()) {
						Strut strut = strut_iterator.next();
						// A mapping on the GLN an upward strut leads to means this GLN is not the
						// top match for mrjdg.
						GraphLatticeNode child_gln = strut.m_child;
						if (child_gln.getMappingSetForDataGraph(mrjdg) != null) {
							local_peak_p = false;
							break;
						}
					}
				}
				if (local_peak_p) local_peak_glns.add(gln);
				
			}
		}
		return local_peak_glns;
	}

	public int getTotalMatchCount() {
		int total_mapping_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			total_mapping_count += getMatchingCountAtLevel(level);
		}
		return total_mapping_count;
	}
	
	public int getMatchingCountAtLevel(int level) {
		int count = 0;
		HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
		Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();
		while (gln_iterator.hasNext()) {
			GraphLatticeNode node = gln_iterator.next();
			count += node.getMappingCount();
		}
		return count; 
	}

	public void showTotalMatchingCount() {
		DebugOutput.println("Total matching count: " + getTotalMatchCount());
	}

	public int getMatchingFileCount() {
		int total_mapping_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			int mapped_at_level_count = 0;
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			HashSet<ModelRectilinearJunctionDataGraph> mrjdgs_this_level = new HashSet<ModelRectilinearJunctionDataGraph>();
			Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();
			while (gln_iterator.hasNext()) {
				GraphLatticeNode gln = gln_iterator.next();
				int this_gln_mapped_count = gln.getDataGraphsMappedToCount();
				// The total counts a data graph once for every GLN that maps to it. Only the
				// printed per-level figure counts distinct graphs.
				mrjdgs_this_level.addAll(gln.getDataGraphsMappedTo());
				total_mapping_count += this_gln_mapped_count;
				mapped_at_level_count += this_gln_mapped_count;
			}
			DebugOutput.println("level: " + level + " n_mapped: " + mapped_at_level_count + "   data graphs mapped to: " + mrjdgs_this_level.size());
		}
		return total_mapping_count; 
	}

	public void showMatchingFileCount() {
		DebugOutput.println("Total node/file matching count: " + getMatchingFileCount());
	}

	public void printNodeCountAtEachLevel() {
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			HashSet<GraphLatticeNode> accepted_nodes_this_level = m_accepted_graph_lattice_nodes.get(level);
			// Accepted node counts are printed only when this flag is set.
			if (m_use_only_accepted_nodes_for_match_count_vectors) {
				DebugOutput.println("Level " + level + " has " + nodes_this_level.size() + " nodes,    " + accepted_nodes_this_level.size());
			}
			else {
				DebugOutput.println("Level " + level + " has " + nodes_this_level.size() + " nodes.");
			}
		}
	}

	public void printStats() {
		// The last level is excluded here and printed separately below, with its node count only
		// and no strut count.
		for (int level = 1; level < m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_at_this_level = m_graph_lattice_nodes.get(level);
			int num_nodes_at_level = nodes_at_this_level.size();
			Iterator<GraphLatticeNode> gln_iterator = nodes_at_this_level.iterator();
			int num_struts_from_level_to_next = 0;
			while (gln_iterator.hasNext()) {
				GraphLatticeNode gln = gln_iterator.next();
				num_struts_from_level_to_next += gln.getUpwardStrutCount();
			}
			DebugOutput.println("Level " + level + " nodes: " + num_nodes_at_level + "      struts:  " + num_struts_from_level_to_next);
		}
		HashSet<GraphLatticeNode> nodes_at_this_level = m_graph_lattice_nodes.get(m_total_levels_so_far);
		int num_nodes_at_level = nodes_at_this_level.size();
		DebugOutput.println("Level " + m_total_levels_so_far + " nodes: " + num_nodes_at_level);
	}

	public int getTotalStrutCount() {
		int total_structs_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();
			while (gln_iterator.hasNext()) {
				GraphLatticeNode ANode = gln_iterator.next();
				total_structs_count += ANode.getUpwardStrutCount();
			}
		}
		return total_structs_count; 
	}

	public int getNodeCount() {
		int node_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			node_count += nodes_this_level.size();
		}
		return node_count; 
	}

	public int getAcceptedNodeCount() {
		int node_count = 0;
		for (int level = 1; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_accepted_graph_lattice_nodes.get(level);
			node_count += nodes_this_level.size();
		}
		return node_count; 
	}

	public int getNodeCountAtLevelsAtAndAbove(int at_and_above_level) {
		int node_count = 0;
		for (int level = at_and_above_level; level <= m_total_levels_so_far; level++) {
			HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);
			node_count += nodes_this_level.size();
		}
		return node_count; 
	}


}
