package com.cymelia.parc.pda.graphlattice11;

import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class GraphLattice extends RufConcreteObject {
	public int m_total_levels_so_far;

	public HashMap<ModelRectilinearJunctionDataGraph,Integer> m_mrjdg_max_mapped_level_hm;
	
	/**
	 * The level range that stored vectors were extracted over. Later extractions must use the same
	 * range so the vectors are comparable.
	 */
	public int m_cluster_gl_from_level = 0;
	public int m_cluster_gl_to_level = 0;
	
	// use this to distinguish if a mrjdg is a close match
	// or we should start our own cluster
	public double m_clear_cluster_dist_threshold = .5;
	
	/**
	 * These select the scoring direction. Distance keeps the lowest score and similarity keeps the
	 * highest.
	 */
	public boolean m_dist_score_p = false;
	public boolean m_similarity_score_p = true;
	
	public boolean assignMRJDGToExistingClusters(ModelRectilinearJunctionDataGraph mrjdg) {
		ModelRectilinearJunctionDataGraph closest_mrjdg=null;
		double best_dist_passer[] = new double[1];
		double best_dist = -1.010101;
		int cluster_index = 0;
		int best_cluster_index = -1;
		double best_cluster_dist;
		// Sentinels that any real score beats: lower is better when scoring distances, higher is
		// better when scoring similarity.
		if (m_dist_score_p==true) {
			best_cluster_dist = 10000000;
		} else {
			best_cluster_dist = -10000000;
		}
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();
			ModelRectilinearJunctionDataGraph this_cluster_closest_mrjdg = findClosestKnownMRJDG(mrjdg,best_dist_passer,cluster,m_mrjdg_jnmcv_hm);
			best_dist = best_dist_passer[0];
			// In distance mode the smallest score wins; in similarity mode the largest wins.
			if ( ((m_dist_score_p==true)&&(best_dist < best_cluster_dist)) || ((m_similarity_score_p==true)&&(best_dist > best_cluster_dist)) ) {
				best_cluster_dist = best_dist;
				closest_mrjdg = this_cluster_closest_mrjdg;
				ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = cluster;
				best_cluster_index = cluster_index;
			}
			cluster_index++;
		}
		// closest_mrjdg must be non-null here, so at least one cluster has to yield a candidate
		// that beats the starting sentinel.
		DebugOutput.println(toString() + "  " + mrjdg.getImageFile() + " closest mrjdg: " + closest_mrjdg.toString() + "  " + closest_mrjdg.getImageFile() + " dist: " + best_cluster_dist);
		// In distance mode the graph joins only if the score is below
		// m_clear_cluster_dist_threshold; in similarity mode only if above it.
		if ( ((m_dist_score_p==true)&&(best_cluster_dist < m_clear_cluster_dist_threshold)) || ((m_similarity_score_p==true)&&(best_cluster_dist > m_clear_cluster_dist_threshold)) ) {
			// Every member maps to its own cluster list in m_mrjdg_cluster_hm, so looking up
			// closest_mrjdg gives the best cluster's list.
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);
			cluster.add(mrjdg);
			matchMRJDGWithGLNodesSweepUpward(mrjdg);
			// The vector is extracted between the sweep and clearAllNodesMappings, because
			// extraction reads the mappings the sweep leaves. Clearing afterwards lets the next
			// graph start from no mappings.
			double jn_match_count_vector[] = extractJunctionNormalizedMatchCountVectorForDataGraph(
					mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
			clearAllNodesMappings();
			m_mrjdg_jnmcv_hm.put(mrjdg,jn_match_count_vector);
			m_mrjdg_list.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,cluster);
			// The stored index is the cluster's position in m_mrjdg_cluster_list.
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(best_cluster_index));
			DebugOutput.println(" adding to cluster ");
			Util.printRawList(cluster);
			return true;
		}
		DebugOutput.println(" close cluster not found ");
		return false;
	}
	public ArrayList<ModelRectilinearJunctionDataGraph> m_unknown_cluster_membership_mrjdgs;

	/**
	 * The unknown list is replaced by whatever still cannot be assigned, so repeated calls shrink
	 * it or leave it as it is.
	 */
	public ArrayList<ModelRectilinearJunctionDataGraph> retryUnknownCentroidClusterMembershipMRJDGs() {
		ArrayList<ModelRectilinearJunctionDataGraph> new_unknowns = assignMRJDGsToExistingCentroidClusters(m_unknown_cluster_membership_mrjdgs);
		m_unknown_cluster_membership_mrjdgs = new_unknowns;
		return new_unknowns;
	}
	
	public ArrayList<ModelRectilinearJunctionDataGraph> assignMRJDGsToExistingCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> to_assign_mrjdg_list) {
		ArrayList<ModelRectilinearJunctionDataGraph> unassignable_mjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();
		int mrjdg_count = 1;
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = to_assign_mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			DebugOutput.print(mrjdg_count++ + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());
			boolean assigned_to_cluster_p = assignMRJDGToExistingCentroidClusters(mrjdg);
			if (assigned_to_cluster_p==false) {
				unassignable_mjdgs.add(mrjdg);
			}
		}
		return unassignable_mjdgs;
	}
	public boolean assignMRJDGToExistingCentroidClusters(ModelRectilinearJunctionDataGraph mrjdg) {
		double best_cluster_dist = -1.010101;
		ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
		int cluster_index = 0;
		int best_cluster_index = -1;
		if (m_dist_score_p==true) {
			best_cluster_dist = 10000000;
		} else {
			best_cluster_dist = -10000000;
		}
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();
			double cluster_dist = scoreToCentroidCluster(mrjdg,cluster_index);
			if ( ((m_dist_score_p==true)&&(cluster_dist < best_cluster_dist)) || ((m_similarity_score_p==true)&&(cluster_dist > best_cluster_dist)) ) {
				best_cluster_dist = cluster_dist;
				best_cluster = cluster;
				best_cluster_index = cluster_index;
			}
			cluster_index++;
		}
		DebugOutput.println(best_cluster_index + "  " + best_cluster_dist);
		if ( ((m_dist_score_p==true)&&(best_cluster_dist < m_clear_cluster_dist_threshold))
				||
			 ((m_similarity_score_p==true)&&(best_cluster_dist > m_clear_cluster_dist_threshold)) ) {
			m_mrjdg_list.add(mrjdg);
			best_cluster.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,best_cluster);
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(best_cluster_index));
			return true;
		}
		DebugOutput.println(" close cluster not found ");
		return false;
	}
	
	public HashMap<ModelRectilinearJunctionDataGraph,double[]> buildMRJDGJunctionNormalizedCountVectorHashmap(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
		// The default level range runs from 1 to m_total_levels_so_far.
		return buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list,1,m_total_levels_so_far);
	}

	public HashMap<ModelRectilinearJunctionDataGraph,double[]> buildMRJDGJunctionNormalizedCountVectorHashmap(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,int from_level,int to_level) {
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		// Both maps are replaced, so vectors from an earlier call are dropped. The level range is
		// recorded so later comparisons use the same range as the stored vectors.
		m_mrjdg_jnmcv_hm = new HashMap<ModelRectilinearJunctionDataGraph,double[]>();
		m_mrjdg_max_mapped_level_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();
		m_cluster_gl_from_level = from_level;
		m_cluster_gl_to_level = to_level;
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			matchMRJDGWithGLNodesSweepUpward(mrjdg);
			double junction_normalized_match_count_vector[] = extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg,from_level,to_level);
			clearAllNodesMappings();
			DebugOutput.print(".");
			m_mrjdg_jnmcv_hm.put(mrjdg, junction_normalized_match_count_vector);
		}
		DebugOutput.println("");
		return (m_mrjdg_jnmcv_hm);
	}
	
	public ModelRectilinearJunctionDataGraph classifyOneJNCVMethod(ModelRectilinearJunctionDataGraph test_mrjdg) {
		// A cluster is picked only if its score beats -1.010101 in the active direction. If none
		// does, best_cluster stays null and null is returned.
		double best_cluster_dist = -1.010101;
		ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
		int cluster_index = 0;
		int best_cluster_index = -1;
		ModelRectilinearJunctionDataGraph cluster_mrjdg=null;
		
		matchMRJDGWithGLNodesSweepUpward(test_mrjdg);
		double junction_normalized_match_count_vector[] = extractJunctionNormalizedMatchCountVectorForDataGraph(test_mrjdg,1,m_total_levels_so_far);
		// The test vector sits in m_mrjdg_jnmcv_hm only while the clusters are scored, and it is
		// removed at 174 so it does not stay among the known vectors.
		m_mrjdg_jnmcv_hm.put(test_mrjdg, junction_normalized_match_count_vector);
		
		cluster_index = 0;
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();
			double cluster_dist = scoreToCentroidCluster(test_mrjdg,cluster_index);
			if ( ((m_dist_score_p==true)&&(cluster_dist < best_cluster_dist)) || ((m_similarity_score_p==true)&&(cluster_dist > best_cluster_dist)) ) {
				best_cluster_dist = cluster_dist;
				best_cluster = cluster;
				best_cluster_index = cluster_index;
			}
			cluster_index++;
		}		
		m_mrjdg_jnmcv_hm.remove(test_mrjdg);
		clearAllMappingsForDataGraph(test_mrjdg);
		if (best_cluster!=null) {
			// The cluster's first member stands for the whole cluster.
			cluster_mrjdg = best_cluster.get(0);
		} 
		return cluster_mrjdg;
	}
	

	
	public void expandToLevelSelectivelyWhileClusteringOld1(int expand_to_level,ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		ModelRectilinearJunctionDataGraph mrjdg = null;
		int mrjdg_count = 1;
		double best_dist_passer[] = new double[1];
		m_mrjdg_cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>>();
		m_mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph,ArrayList<ModelRectilinearJunctionDataGraph>>();
		m_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		mrjdg_iterator = mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			mrjdg = mrjdg_iterator.next();
			// each new mrjdg is added as it comes in
			DebugOutput.println(mrjdg_count++ + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());
			// For the first graph the known list is empty, so no graph is found and the sentinel
			// comes back as the score. In distance mode, 10000000 is not below the threshold, so a
			// new cluster is started.
			ModelRectilinearJunctionDataGraph closest_mrjdg = findClosestKnownMRJDG(mrjdg,best_dist_passer);
			// The graph joins m_mrjdg_list before the cluster decision, so matchMRJDGs below
			// covers it too.
			m_mrjdg_list.add(mrjdg);
			double best_dist = best_dist_passer[0];
			if (best_dist < m_cluster_dist_threshold) {
				ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);
				cluster.add(mrjdg);
				m_mrjdg_cluster_hm.put(mrjdg, cluster);
				DebugOutput.println(" adding to cluster ");
				Util.printRawList(cluster);
				// With the default of 100000, the lattice keeps growing for practically every
				// cluster size.
				if (cluster.size()<m_cluster_size_to_not_grow_graphlattice) {
					DebugOutput.println(" growing graphlattice ");
					expandToLevelSelectively(expand_to_level,mrjdg);
					matchMRJDGs(m_mrjdg_list);
				} 
			} else {
				ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
				cluster.add(mrjdg);
				m_mrjdg_cluster_hm.put(mrjdg, cluster);
				m_mrjdg_cluster_list.add(cluster);
				DebugOutput.println(" starting a new cluster " );
				DebugOutput.println(" growing graphlattice ");
				expandToLevelSelectively(expand_to_level,mrjdg);
				matchMRJDGs(m_mrjdg_list);
			}
		}
	}
	public ModelRectilinearJunctionDataGraph findClosestKnownMRJDG(ModelRectilinearJunctionDataGraph target_mrjdg,double best_dist_passer[]) {
		return findClosestKnownMRJDG(target_mrjdg,best_dist_passer,m_mrjdg_list,null);
	}
	// the best score found is returned through best_dist_passer[0]
	public ModelRectilinearJunctionDataGraph findClosestKnownMRJDG(ModelRectilinearJunctionDataGraph target_mrjdg,double best_dist_passer[],ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,HashMap<ModelRectilinearJunctionDataGraph, double[]> known_mrjdg_jnmcv_hm) {
		ModelRectilinearJunctionDataGraph best_matching_known_mrjdg=null;
		int count=0;
		double best_dist;
		if (m_dist_score_p==true) {
			best_dist = 10000000;
		} else {
			best_dist = -10000000;
		}
		
		matchMRJDGWithGLNodesSweepUpward(target_mrjdg);
		double target_jnmcv[] = extractJunctionNormalizedMatchCountVectorForDataGraph(target_mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
		clearAllNodesMappings();
		
		Iterator<ModelRectilinearJunctionDataGraph> known_mrjdg_iterator = mrjdg_list.iterator();
		
		// count is bumped before the self check at 245, so when the target is itself in mrjdg_list
		// it uses up one of the m_cluster_core_size slots. With the default 20, at most 19 other
		// graphs are then compared. Only the first entries of the list are ever looked at.
		while (known_mrjdg_iterator.hasNext() && (count++<m_cluster_core_size)) {
			ModelRectilinearJunctionDataGraph known_mrjdg = known_mrjdg_iterator.next();
			if (known_mrjdg==target_mrjdg) continue;
			
			double known_mrjdg_jnmcv[];
			// Without a precomputed map, the known graph's vector is extracted over the same level
			// range as the target's.
			if (known_mrjdg_jnmcv_hm!=null) {
				known_mrjdg_jnmcv = known_mrjdg_jnmcv_hm.get(known_mrjdg);
			} else {
				known_mrjdg_jnmcv = extractJunctionNormalizedMatchCountVectorForDataGraph(known_mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
			}
			double norm_factor = figureNormFactor(target_mrjdg,known_mrjdg,m_cluster_gl_from_level,m_cluster_gl_to_level);
			double this_dist = compareJunctionNormalizedMatchCountVectors(target_jnmcv,known_mrjdg_jnmcv,norm_factor);
			if ( ((m_dist_score_p==true)&&(this_dist < best_dist)) || ((m_similarity_score_p==true)&&(this_dist > best_dist)) ) {
				best_dist = this_dist;
				best_matching_known_mrjdg = known_mrjdg;
			}
		}
		// If nothing beat the sentinel, the sentinel is passed back and null is returned.
		best_dist_passer[0] = best_dist;
		return best_matching_known_mrjdg;
	}
	public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_list;
	public HashMap<ModelRectilinearJunctionDataGraph,ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_hm;
	public HashMap<ModelRectilinearJunctionDataGraph,Integer> m_mrjdg_cluster_index_hm;
	/**
	 * 100000 is far above any usual cluster size, so growth is rarely stopped.
	 */
	public int m_cluster_size_to_not_grow_graphlattice = 100000;
	public int m_cluster_core_size = 20;
	
	public ArrayList<ModelRectilinearJunctionDataGraph> m_mrjdg_list;
	public HashMap<ModelRectilinearJunctionDataGraph,double[]> m_mrjdg_jnmcv_hm;
	/**
	 * Used only by the incremental clustering, where a score below 1.0 joins an existing cluster.
	 */
	public double m_cluster_dist_threshold = 1.0;
	public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> formGraphLatticeClusterListFromModelMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> model_mrjdgs) {
		int index =0;
		resetClusters();
		resetClusterCentroids();
		m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = model_mrjdgs.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			// Each model graph is recorded as mapped up to m_total_levels_so_far.
			m_mrjdg_max_mapped_level_hm.put(mrjdg,new Integer(m_total_levels_so_far));
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
			cluster.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,cluster);
			m_mrjdg_cluster_list.add(cluster);
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(index));
			index++;
		}
		return m_mrjdg_cluster_list;
	}
	public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> formGraphLatticeClusterListFromModelMRJDGsWithJNCVs(ArrayList<ModelRectilinearJunctionDataGraph> model_mrjdgs) {
		int index =0;
		resetClusters();
		resetClusterCentroids();
		m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();
		buildMRJDGJunctionNormalizedCountVectorHashmap(model_mrjdgs);
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = model_mrjdgs.iterator();
		while (mrjdg_iterator.hasNext()) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
			m_mrjdg_max_mapped_level_hm.put(mrjdg,new Integer(m_total_levels_so_far));
			ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
			cluster.add(mrjdg);
			m_mrjdg_cluster_hm.put(mrjdg,cluster);
			m_mrjdg_cluster_list.add(cluster);
			m_mrjdg_cluster_index_hm.put(mrjdg,new Integer(index));
			// A new centroid cluster starts with a count of 1, and its sum equals the member's
			// vector, so the centroid is that vector. For example, [0.2, 0.5] gives sum [0.2, 0.5]
			// and centroid [0.2, 0.5]. Sum and centroid are separate arrays so that changing one
			// does not change the other.
			m_mrjdg_centroid_cluster_mrjdg_count_array.add(new Integer(1));
			double mrjdg_jnmcv[] = m_mrjdg_jnmcv_hm.get(mrjdg);
			double jnmcv_sum_array[] = new double[mrjdg_jnmcv.length];
			double jnmcv_center_array[] = new double[jnmcv_sum_array.length];
			for (int i=0;i<mrjdg_jnmcv.length;i++) {
				jnmcv_sum_array[i] += mrjdg_jnmcv[i];
				jnmcv_center_array[i] = jnmcv_sum_array[i];
			}
			m_mrjdg_centroid_cluster_feature_sum_array.add(jnmcv_sum_array);
			m_mrjdg_centroid_cluster_centroid_array.add(jnmcv_center_array);
			// The largest member size starts as the single member's size.
			m_cluster_max_mrjdg_size_array.add(new Integer(mrjdg.getSize()));
			index++;
		}
		return m_mrjdg_cluster_list;
	}
	public double compareMRJDGToModel(
			ModelRectilinearJunctionDataGraph test_mrjdg,
			ModelRectilinearJunctionDataGraph model_mrjdg) {
		return compareMRJDGToModel(test_mrjdg,model_mrjdg,1,m_total_levels_so_far);
	}
	public ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> compareMRJDGToModels(ModelRectilinearJunctionDataGraph test_mrjdg) {
		return compareMRJDGToModels(test_mrjdg,1,m_total_levels_so_far);
	}
	public  ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> compareMRJDGToModels(
			ModelRectilinearJunctionDataGraph test_mrjdg,int from_level, int to_level) {
		ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>  scored_list = new ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>();
		matchMRJDGWithGLNodesSweepUpward(test_mrjdg);
		double test_jnmcv[] = extractJunctionNormalizedMatchCountVectorForDataGraph(test_mrjdg,from_level,to_level);
		// The test graph is recorded as mapped up to to_level.
		m_mrjdg_max_mapped_level_hm.put(test_mrjdg,new Integer(to_level));
		Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();
		while (cluster_iterator.hasNext()) {
			ArrayList<ModelRectilinearJunctionDataGraph> this_cluster = cluster_iterator.next();
			// Each cluster is compared through its first member alone, whose vector must already
			// be in m_mrjdg_jnmcv_hm.
			ModelRectilinearJunctionDataGraph this_cluster_mrjdg = this_cluster.get(0);
			double this_cluster_jnmcv[] = m_mrjdg_jnmcv_hm.get(this_cluster_mrjdg);
			double norm_factor = figureNormFactor(test_mrjdg,this_cluster_mrjdg,from_level,to_level);
			double this_cluster_sim_score = compareJunctionNormalizedMatchCountVectors(test_jnmcv,this_cluster_jnmcv,norm_factor);
			SortablePair<Double,ModelRectilinearJunctionDataGraph> score_pair = new SortablePair<Double,ModelRectilinearJunctionDataGraph>(this_cluster_sim_score,this_cluster_mrjdg);
			scored_list.add(score_pair);
		}
		// Mappings are cleared only after every cluster has been scored.
		clearAllNodesMappings();
		// Sorting ascending and then reversing puts the highest score first. Scores 0.3, 0.9 and
		// 0.6 come out as 0.9, 0.6, 0.3.
		Collections.sort(scored_list);
		Collections.reverse(scored_list);
		return scored_list;
	}
	
	
	
	/////	CENTROIDS
	
	public ArrayList<double[]> m_mrjdg_centroid_cluster_centroid_array;
	/**
	 * These lists run parallel to m_mrjdg_cluster_list, and position i holds cluster i's data.
	 * They are appended in the same order as the clusters, so the cluster_index passed to
	 * scoreToCentroidCluster lines up with them.
	 */
	public ArrayList<double[]> m_mrjdg_centroid_cluster_feature_sum_array;
	public ArrayList<Integer> m_mrjdg_centroid_cluster_mrjdg_count_array;
	public ArrayList<Integer> m_cluster_max_mrjdg_size_array;
	
}
