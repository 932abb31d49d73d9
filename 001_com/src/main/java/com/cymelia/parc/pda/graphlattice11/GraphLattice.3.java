package com.cymelia.parc.pda.graphlattice11;
import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class GraphLattice extends RufConcreteObject {

  public ArrayList<GraphNodeMapping> getGraphNodeMappingsOntoMRJDGJunction(Collection<GraphLatticeNode> glns, ModelRectilinearJunctionDataGraph target_mrjdg, ModelRectilinearJunction target_mrj) {
    // Stays empty when no node has a mapping set for target_mrjdg.
    ArrayList<GraphNodeMapping> ok_gnms = new ArrayList();
    int target_junction_index = target_mrjdg.getIndexOfJunction(target_mrj);
    Iterator<GraphLatticeNode> gln_iterator = glns.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();
      Iterator<GraphNodeMappingSet> gln_mapping_set_iterator = gln_mapping_sets.iterator();
      while (gln_mapping_set_iterator.hasNext()) {
        GraphNodeMappingSet gln_mapping_set = gln_mapping_set_iterator.next();
        ModelRectilinearJunctionDataGraph mrjdg = gln_mapping_set.getDataGraph();
        // Compared by identity, not equality.
        if (mrjdg == target_mrjdg) {
          Iterator<GraphNodeMapping> gnm_iterator = gln_mapping_set.getMappingList().iterator();
          while (gnm_iterator.hasNext()) {
            GraphNodeMapping gnm = gnm_iterator.next();
            // A negative index means this mapping does not cover the target junction.
            if (gnm.lookupGLNIndexFromDGIndex(target_junction_index) >= 0) {
              ok_gnms.add(gnm);
            }
          }
        }
      }
    }
    return (ok_gnms);
  }

  public void filterGraphLatticeNodeMappingsByMappingToAllExemplars(ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> mrjdg_group_list) {
    Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> mrjdg_group_iterator = mrjdg_group_list.iterator();
    while (mrjdg_group_iterator.hasNext()) {
      ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_group = mrjdg_group_iterator.next();
      // Groups smaller than two are skipped. The first element is the model and the rest are
      // exemplars.
      if (mrjdg_group.size() < 2) {
        continue; // need at least two graphs: one model and at least one exemplar
      }

        ModelRectilinearJunctionDataGraph model_mrjdg = mrjdg_group.get(0);
        ArrayList<ModelRectilinearJunctionDataGraph> exemplar_list = Util.nthCdr(1, mrjdg_group);
        DebugOutput.println("filtering this graphlattice for model " + model_mrjdg.toString() + " " + model_mrjdg.getImageFilepath());
        for (int i = 0; i < exemplar_list.size(); i++) {
          ModelRectilinearJunctionDataGraph exemplar_mrjdg = exemplar_list.get(i);
          DebugOutput.println("     " + exemplar_mrjdg.toString() + " " + exemplar_mrjdg.getImageFilepath());
        }
        int filtered_out_count = filterModelMRJDGGraphLatticeNodeMappingsByMappingToAllExemplars(model_mrjdg, exemplar_list);
        DebugOutput.println("filtered out " + filtered_out_count + " mappings");
      
    }
  }

  /**
   * Passed as the score threshold to doesThereExistAnAcceptableMapping.
   */
  public double m_mapping_correspondence_score_threshold = 0.01;
  public ArrayList<GraphLatticeNode> m_last_removed_glns;

  public void setMappingCorrespondenceScoreThreshold(double val) {
    m_mapping_correspondence_score_threshold = val;
  }

  /**
   * Exemplars are matched onto the lattice only for this check and unmapped at the end. The count
   * returned is the number of nodes whose reference mappings were cleared.
   */
  public int filterModelMRJDGGraphLatticeNodeMappingsByMappingToAllExemplars(ModelRectilinearJunctionDataGraph ref_mrjdg, ArrayList<ModelRectilinearJunctionDataGraph> exemplar_mrjdg_list) {
    int num_unmapped = 0;
    // Replaced on every call, so it lists only the nodes cleared by the latest call.
    m_last_removed_glns = new ArrayList();
    // first: match the exemplar graphs onto the lattice.
    matchMRJDGs(exemplar_mrjdg_list);

    HashSet<GraphLatticeNode> all_glns = getAllAcceptedNodes();
    Iterator<GraphLatticeNode> gln_iterator = all_glns.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      GraphNodeMappingSet ref_gnms = gln.getMappingSetForDataGraph(ref_mrjdg);
      if (ref_gnms == null) {
        continue; // if no ref mapping glnms, we cannot filter this one with respect to the exemplars
      }

        boolean remove_mapping_p = true;
        // second: consider exemplar mappings
        Iterator<ModelRectilinearJunctionDataGraph> exemplar_mrjdg_iterator = exemplar_mrjdg_list.iterator();
        while (exemplar_mrjdg_iterator.hasNext()) {
          ModelRectilinearJunctionDataGraph exemplar_mrjdg = exemplar_mrjdg_iterator.next();
          GraphNodeMappingSet exemplar_gnms = gln.getMappingSetForDataGraph(exemplar_mrjdg);
          // A node with no mapping onto this exemplar gives no evidence. If no exemplar accepts,
          // the reference mapping is removed.
          if (exemplar_gnms == null) {
            continue; // skip it
          }

            // third: if the ref gnms maps correspond with any exemplar mapping glnms, then accept this ref gnms.
            boolean exists_acceptable_mapping_p = GraphNodeMapping.doesThereExistAnAcceptableMapping(exemplar_gnms, ref_gnms, m_mapping_correspondence_score_threshold);
            if (exists_acceptable_mapping_p) {
              remove_mapping_p = false;
              break;
            }
          
        }
        // fourth: otherwise, unmap the ref gnms.
        if (remove_mapping_p) {
          num_unmapped++;
          // Only the reference graph's mappings are dropped. The node itself stays in the lattice.
          gln.clearMappingSetsForDataGraph(ref_mrjdg);
          m_last_removed_glns.add(gln);
        }
      
    }
    unmapMRJDGs(exemplar_mrjdg_list);
    return (num_unmapped);
  }

  public ArrayList<ArrayList<String>> m_duplicate_mrjdg_groups;
  public HashMap<ModelRectilinearJunctionDataGraph, Double> m_mrjdg_self_match_hm;

  public int[] buildHistogramOfSimilarities(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
    int[] sim_histogram = new int[10];
    double relative_sim_threshold_for_duplicate = 0.8;
    m_duplicate_mrjdg_groups = new ArrayList();
    m_mrjdg_self_match_hm = new HashMap();

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    // This pass must finish before the second loop. Line 149 looks up the self-score of whichever
    // graph ranked next, and that graph may appear later in the list.
    while (mrjdg_iterator.hasNext()) { // compute self-similarity of each mrjdg. used as divisor to estimate relative similarity
      ModelRectilinearJunctionDataGraph test_mrjdg = mrjdg_iterator.next();
      ModelRectilinearJunctionDataGraph test_mrjdg_copy = test_mrjdg.copySelf();
      ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> sim_spal = compareMRJDGToModelsByVoting(test_mrjdg_copy);
      // Entry 0 of the result is taken as the graph's score against itself. The second loop also
      // reads entry 1, so each result needs at least two entries.
      SortablePair<Double, ModelRectilinearJunctionDataGraph> sim_sp = sim_spal.get(0);
      double score_match_to_self = (Double) sim_sp.sortKey;
      m_mrjdg_self_match_hm.put(test_mrjdg, (Double) sim_sp.sortKey);
    }

    mrjdg_iterator = mrjdg_list.iterator();
    while (mrjdg_iterator.hasNext()) {
      ModelRectilinearJunctionDataGraph test_mrjdg = mrjdg_iterator.next();
      ModelRectilinearJunctionDataGraph test_mrjdg_copy = test_mrjdg.copySelf();
      ArrayList<SortablePair<Double, ModelRectilinearJunctionDataGraph>> sim_spal = compareMRJDGToModelsByVoting(test_mrjdg_copy);
      SortablePair<Double, ModelRectilinearJunctionDataGraph> sim_sp = sim_spal.get(0);
      double score_match_to_self = (Double) sim_sp.sortKey;
      m_mrjdg_self_match_hm.put(test_mrjdg, (Double) sim_sp.sortKey);
      sim_sp = sim_spal.get(1);
      double score_match_to_next = (Double) sim_sp.sortKey;
      ModelRectilinearJunctionDataGraph next_matching_mrjdg = (ModelRectilinearJunctionDataGraph) sim_sp.value;
      // Every graph returned by the comparison must be a key in m_mrjdg_self_match_hm, that is, a
      // member of mrjdg_list.
      double next_match_to_itself = m_mrjdg_self_match_hm.get(next_matching_mrjdg).doubleValue();
      double denom = Fmath.min(score_match_to_self, next_match_to_itself);
      // Ratio of the score against the next graph to the smaller of the two self-scores. For
      // example, 6.0 / min(10.0, 8.0) = 0.75, which line 152 puts in bin 7.
      double relative_sim = score_match_to_next / denom;
      // Scales the ratio to a bin from 0 to 9 and caps it at 9, so a ratio of 1.0 or more lands in
      // the last bin. For example, 1.2 gives 12, which becomes 9.
      int hist_bin = (int) Fmath.min(9.0, relative_sim * 10);

      String test_mrjdg_name = test_mrjdg.getImageFilepath();
      // Groups are keyed by the path from its last separator onward, with the separator kept. Two
      // graphs whose files share a name in different directories end up under the same key.
      int index = test_mrjdg_name.lastIndexOf(File.separator);
      test_mrjdg_name = test_mrjdg_name.substring(index);
      String next_matching_mrjdg_name = next_matching_mrjdg.getImageFilepath();
      index = next_matching_mrjdg_name.lastIndexOf(File.separator);
      next_matching_mrjdg_name = next_matching_mrjdg_name.substring(index);
      DebugOutput.println(test_mrjdg_name + "  " + Util.truncateDoubleString(score_match_to_next, 4) + " / min(" + Util.truncateDoubleString(score_match_to_self, 4) + ", " + Util.truncateDoubleString(next_match_to_itself, 4) + ") = " + Util.truncateDoubleString(relative_sim, 4) + "  " + hist_bin + "               next best: " + next_matching_mrjdg_name);
      sim_histogram[hist_bin]++;

      if (test_mrjdg_name.equals(next_matching_mrjdg_name)) {
        int i = 4;
      }
      ArrayList<String> this_mrjdg_dup_group = null;
      Iterator<ArrayList<String>> dup_group_iterator = m_duplicate_mrjdg_groups.iterator();
      while (dup_group_iterator.hasNext()) {
        ArrayList<String> dup_group = dup_group_iterator.next();
        if (dup_group.contains(test_mrjdg_name)) {
          this_mrjdg_dup_group = dup_group;
        }
      }
      if (this_mrjdg_dup_group == null) {
        this_mrjdg_dup_group = new ArrayList();
        this_mrjdg_dup_group.add(test_mrjdg_name);
        m_duplicate_mrjdg_groups.add(this_mrjdg_dup_group);
      }
      ArrayList<ArrayList<String>> clusters_to_merge = new ArrayList();
      Iterator<SortablePair<Double, ModelRectilinearJunctionDataGraph>> sim_sp_iterator = sim_spal.iterator();
      // The scan assumes the list is ordered best first. It stops at the first entry below 0.8,
      // and everything ranked after that is never considered a duplicate.
      while (sim_sp_iterator.hasNext()) {
        sim_sp = sim_sp_iterator.next();
        score_match_to_next = (Double) sim_sp.sortKey;
        next_matching_mrjdg = (ModelRectilinearJunctionDataGraph) sim_sp.value;
        next_matching_mrjdg_name = next_matching_mrjdg.getImageFilepath();
        index = next_matching_mrjdg_name.lastIndexOf(File.separator);
        next_matching_mrjdg_name = next_matching_mrjdg_name.substring(index);
        next_match_to_itself = m_mrjdg_self_match_hm.get(next_matching_mrjdg).doubleValue();
        denom = Fmath.min(score_match_to_self, next_match_to_itself);
        relative_sim = score_match_to_next / denom;
        if (relative_sim < relative_sim_threshold_for_duplicate) {
          break;
        }
        // otherwise, this it belongs in same equivalence class as test_mrjdg.
        if (this_mrjdg_dup_group.contains(next_matching_mrjdg_name)) {
          continue; // next_matching_mrjdg already in equiv class. continue to next one down
        }
        // if next_matching_mrjdg already in an existing dup group, then store subsumed group and merge the remaining lists
        Iterator<ArrayList<String>> iterator2 = m_duplicate_mrjdg_groups.iterator();
        while (iterator2.hasNext()) {
          ArrayList<String> dup_group = iterator2.next();
          if (dup_group.contains(next_matching_mrjdg_name) && !clusters_to_merge.contains(dup_group)) { // found an existing duplicate group containing next_matching_mrjdg
            clusters_to_merge.add(dup_group);
          }
        }
      }
      // merge such duplicate groups and record them for removal from top-level.
      Iterator<ArrayList<String>> clusters_to_merge_iterator = clusters_to_merge.iterator();
      // Folds the gathered groups into this graph's group and drops them from the top-level list.
      // This keeps every name in exactly one group.
      while (clusters_to_merge_iterator.hasNext()) {
        ArrayList<String> cluster_to_merge = clusters_to_merge_iterator.next();
        this_mrjdg_dup_group.addAll(cluster_to_merge);
        m_duplicate_mrjdg_groups.remove(cluster_to_merge);
      }
    }

    return (sim_histogram);
  }

  // Maximally Discriminative GraphLatticeNodes by Weighted Voting
  public boolean m_weighted_voting_p = true;
  public double[][] m_wvote_discrimination_matrix;
  public double m_best_wvd_improvement_so_far;

  public void setUseWeightedVoting(boolean val) {
    m_weighted_voting_p = val;
  }

  public void growGraphLatticeForMaximallyDiscriminativeGLNs4(int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
    ArrayList<SortablePair<Double, GraphLatticeNode>> scored_candidate_gln_list = new ArrayList();
    HashSet<GraphLatticeNode> zero_score_candidate_glns = new HashSet();

    // Assigns the gindex values that serve as matrix row and column indices. It must run before
    // the matrix is built, and every graph reached through a node's mapping sets needs a gindex
    // below mmrjdgs.size().
    RufObject.gindexTokens(mmrjdgs);
    // The matrix is built from the accepted nodes before expansion adds the new candidates that
    // get scored against it.
    double[][] wvote_discrimination_matrix = createWVoteDiscriminationMatrixForGLNMappingsOntoMRJDGs(getAllAcceptedNodes(), mmrjdgs);
    m_wvote_discrimination_matrix = wvote_discrimination_matrix;
    this.expandAllAcceptedGraphLatticeNodes(mmrjdgs); // add children of accepted gln's
    scored_candidate_gln_list = scoreCandidateGLNsForImprovingWVoteDiscrimination(getAllCandidateNodes(), mmrjdgs, wvote_discrimination_matrix, zero_score_candidate_glns);
    // Sorting ascending and then reversing puts the highest score at index 0, which is where the
    // iteration takes its pick.
    Collections.sort(scored_candidate_gln_list);
    Collections.reverse(scored_candidate_gln_list);

    iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs4(n_times, mmrjdgs, wvote_discrimination_matrix, scored_candidate_gln_list, zero_score_candidate_glns);
  }

  public ArrayList<SortablePair<Double, GraphLatticeNode>> iterateGrowGraphLatticeForMaximallyDiscriminativeGLNs4(int n_times,
      ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs,
      double[][] wvote_discrimination_matrix,
      ArrayList<SortablePair<Double, GraphLatticeNode>> scored_candidate_gln_list,
      HashSet<GraphLatticeNode> zero_score_candidate_glns) {
    for (int iteration_i = 0; iteration_i < n_times; iteration_i++) {
      // find the max scoring gln in candidate space which adds the most WVote distinction.
      SortablePair<Double, GraphLatticeNode> sp = scored_candidate_gln_list.get(0);
      scored_candidate_gln_list.remove(0);
      double top_score = (Double) sp.sortKey;
      GraphLatticeNode gln_to_accept = (GraphLatticeNode) sp.value;

      acceptGraphLatticeNode(gln_to_accept); // move it to accepted pool

      // The matrix is updated in place before rescoring, so the new scores reflect the node just
      // accepted.
      addToWVoteDiscriminationMatrixForGLNMappingOntoMRJDGs(gln_to_accept, mmrjdgs, wvote_discrimination_matrix);
      ArrayList<GraphLatticeNode> new_candidate_glns = expandGraphLatticeNode(gln_to_accept, mmrjdgs);
      DebugOutput.println(iteration_i + "  accepting " + gln_to_accept.toString() + " level: " + gln_to_accept.getSubgraphSize()
          + " score: " + Util.truncateDoubleString(top_score, 4) + " num mapped: " + gln_to_accept.getAllMappingSets().size() + " adding " + new_candidate_glns.size() + " new canidates ");
      DebugOutput.println(" wvd matrix sum: " + ArrayUtils.sumValuesIn2dArray(wvote_discrimination_matrix));

      // rescore the gln's in candidate space.
      scored_candidate_gln_list = scoreCandidateGLNsForImprovingWVoteDiscrimination(getAllCandidateNodes(), mmrjdgs, wvote_discrimination_matrix, zero_score_candidate_glns);
      Collections.sort(scored_candidate_gln_list);
      Collections.reverse(scored_candidate_gln_list);
    }

    return (scored_candidate_gln_list);
  }

  public double[][] createWVoteDiscriminationMatrixForGLNMappingsOntoMRJDGs(Collection<GraphLatticeNode> glns, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
    int len = mmrjdgs.size();
    double[][] wvote_discrimination_matrix = new double[len][len];

    Iterator<GraphLatticeNode> gln_iterator = glns.iterator();
    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();
      addToWVoteDiscriminationMatrixForGLNMappingOntoMRJDGs(gln, mmrjdgs, wvote_discrimination_matrix);
    }
    return (wvote_discrimination_matrix);
  }

  public void addToWVoteDiscriminationMatrixForGLNMappingOntoMRJDGs(GraphLatticeNode gln, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, double[][] wvote_discrimination_matrix) {
    int len = mmrjdgs.size();
    // Number of data graphs this node is mapped onto, used to set the vote weight.
    int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
    // Returning here also keeps the weight below from dividing by zero.
    if (ref_dgs_mapped_count == 0) {
      return; // no need to waste time. there are no accepted mappings to which we can add wvd
    }
    double weight;
    if (m_weighted_voting_p) {
      // A node mapped onto fewer graphs casts heavier votes. For example, a node mapped to 4
      // graphs adds 0.25 per pair.
      weight = 1.0 / ref_dgs_mapped_count;
    } else {
      weight = 1.0;
    }
    ArrayList<GraphNodeMappingSet> gnms_list = gln.getAllMappingSets();
    int num_gnmss = gnms_list.size();
    for (int gnms1_i = 0; gnms1_i < num_gnmss; gnms1_i++) {
      GraphNodeMappingSet gnms1 = gnms_list.get(gnms1_i);
      ModelRectilinearJunctionDataGraph mrjdg1 = gnms1.getDataGraph();
      int i = mrjdg1.getGindex();

      // Adds weight to [i][j] when the node maps onto graph i but not onto graph j, so the matrix
      // is not symmetric. For example, with a node mapped to A and B out of A, B, C and D,
      // weighted, the cells [A][C], [A][D], [B][C] and [B][D] each gain 0.5.
      for (int mmj = 0; mmj < len; mmj++) {
        ModelRectilinearJunctionDataGraph mrjdg2 = mmrjdgs.get(mmj);
        if (gln.getMappingSetForDataGraph(mrjdg2) == null) {
          int j = mrjdg2.getGindex();
          wvote_discrimination_matrix[i][j] += weight;
        }
      }
    }
  }

  /**
   * The argument order matters. The value counts evidence present in mrjdg1 and absent from
   * mrjdg2.
   */
  public double getWVoteDiscriminationBetweenMRJDGs(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2, double[][] wvote_discrimination_matrix) {
    int i = mrjdg1.getGindex();
    int j = mrjdg2.getGindex();
    double wvd = wvote_discrimination_matrix[i][j];
    return (wvd);
  }

  public ArrayList<SortablePair<Double, GraphLatticeNode>> scoreCandidateGLNsForImprovingWVoteDiscrimination(Collection<GraphLatticeNode> candidate_glns, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs, double[][] wvote_discrimination_matrix, HashSet<GraphLatticeNode> zero_score_candidate_glns) {
    Iterator<GraphLatticeNode> candidate_gln_iterator = candidate_glns.iterator();
    ArrayList<SortablePair<Double, GraphLatticeNode>> scored_candidate_glns = new ArrayList();
    // Both counters are reset at the start of every scoring pass.
    m_thousand_count_sum = 0;
    m_best_wvd_improvement_so_far = 0.0;
    while (candidate_gln_iterator.hasNext()) {
      GraphLatticeNode candidate_gln = candidate_gln_iterator.next();
      if (zero_score_candidate_glns.contains(candidate_gln)) {
        continue;
      }
      Double score = scoreCandidateGLNForImprovingWVoteDiscrimination(candidate_gln, mmrjdgs, wvote_discrimination_matrix);
      // Zero-scoring candidates are cached so later passes skip them. They are left out of the
      // returned list.
      if (score == 0.0) {
        zero_score_candidate_glns.add(candidate_gln);
        continue;
      }
      SortablePair<Double, GraphLatticeNode> sp = new SortablePair(score, candidate_gln);
      scored_candidate_glns.add(sp);
    }
    return (scored_candidate_glns);
  }

  public int[][] m_hamming_distance_matrix;
  public int m_thousand_count_sum;
  public double m_best_hd_improvement_so_far;

}
