package com.cymelia.parc.pda.graphlattice11;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class GraphLattice extends RufConcreteObject {

  // model and data graph match information
  public HashMap<ModelRectilinearJunctionDataGraph, double[]> m_mrjdg_jnmcv_hm;
  public HashMap<ModelRectilinearJunctionDataGraph, Integer> m_mrjdg_max_mapped_level_hm;

  public int m_total_levels_so_far;

  /**
   * These bounds feed only figureNormFactor in the cluster histograms.
   */
  public int m_cluster_gl_from_level = 0;
  public int m_cluster_gl_to_level = 0;

  // Prints per-level sums and the nodes whose match counts differ notably, then returns the
  // normalized vector difference.
  public double compareJunctionNormalizedMatchCountVectorsPrintDetailed(double[] jnmcv1, double[] jnmcv2,
                                                                        int from_level, int to_level, double norm_factor) {
    int i = 0;
    int nonzero_count = 0;
    boolean tell_glns_p = true;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      HashSet<GraphLatticeNode> nodes_at_level;
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
        nodes_at_level = getAcceptedNodesAtLevel(level_i);
      }
      else {
        nodes_at_level = getNodesAtLevel(level_i);
      }
      Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();
      if (tell_glns_p) {
        DebugOutput.println(String.valueOf(level_i));
      }
      double sum1 = 0.0;
      double sum2 = 0.0;
      double diff_sum = 0.0;
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        // i runs across all levels without resetting. Both vectors must come from the same level
        // range and accepted-only setting, or they will not line up or will be too short.
        double v1 = jnmcv1[i];
        double v2 = jnmcv2[i];
        sum1 += v1;
        sum2 += v2;
        // The score is the shared amount minus the mismatch. For 3 and 1 it is 1 - 2 = -1, and for
        // 2 and 2 it is 2 - 0 = 2.
        double this_diff = Fmath.min(v1, v2) - Fmath.abs(v1 - v2);
        diff_sum += this_diff;
        if ((v1 > 0.0 || v2 > 0.0) && tell_glns_p && Fmath.abs(this_diff) > 0.5) {
          DebugOutput.println(gln.toString() + "    " + Util.truncateDoubleString(v1, 4) + "    "
                  + Util.truncateDoubleString(v2, 4) + "    " + "  diff: "
                  + Util.truncateDoubleString(this_diff, 4));
        }
        i++;
      }
      if (tell_glns_p) {
        DebugOutput.println("            " + Util.truncateDoubleString(sum1, 4) + "    "
                + Util.truncateDoubleString(sum2, 4) + "     " + Util.truncateDoubleString(diff_sum, 4));
      }
      else {
        DebugOutput.println(level_i + "       " + Util.truncateDoubleString(sum1, 4) + "    "
                + Util.truncateDoubleString(sum2, 4) + "     " + Util.truncateDoubleString(diff_sum, 4));
      }
    }
    double vd = vectorDiff(jnmcv1, jnmcv2);
    for (i = 0; i < jnmcv1.length; i++) {
      if (jnmcv1[i] > 0.0 || jnmcv2[i] > 0.0) {
        nonzero_count++;
      }
    }
    DebugOutput.println("vd: " + vd);
    // The vector difference is only divided at the end, so the per-level sums printed above are
    // not normalized.
    return vd / norm_factor;
  }

  // Sum over elements of min(a, b) - |a - b|, returned negated.
  public int vectorDiff(int[] v1, int[] v2) {
    int diff_sum = 0;
    int length = v1.length;
    for (int i = 0; i < length; i++) {
      int this_diff = Fmath.min(v1[i], v2[i]) - Fmath.abs(v1[i] - v2[i]);
      diff_sum += this_diff;
    }
    // Negating makes larger results mean more different. The double version below returns the
    // unnegated sum, where larger means more alike.
    return -diff_sum;
  }

  // Sum over elements of min(a, b) - |a - b|.
  public double vectorDiff(double[] v1, double[] v2) {
    double diff_sum = 0.0;
    int length = v1.length;
    for (int i = 0; i < length; i++) {
      double this_diff = Fmath.min(v1[i], v2[i]) - Fmath.abs(v1[i] - v2[i]);
      diff_sum += this_diff;
    }
    return diff_sum;
  }

    /**
     * Computes the Dice coefficient, 2 * sum(min) / sum(a + b). For (2, 0) against (1, 1) this
     * gives 2 / 4 = 0.5. Identical non-negative vectors give 1. If both sums are zero, the result
     * is NaN.
     */
    public double diceCoefficient(double[] v1, double[] v2) {
        double num_sum = 0.0;
        double denom_sum = 0.0;
        int length = v1.length;
        for (int i = 0; i < length; i++) {
            num_sum += 2.0 * Fmath.min(v1[i], v2[i]);
            denom_sum += v1[i] + v2[i];
        }
        double coeff = num_sum / denom_sum;
        return coeff;
    }

    /**
     * Matches both graphs first so the lattice nodes carry their mapping sets. A node is skipped
     * when both counts fall below the minimum, or both exceed the maximum, or they differ by more
     * than max_mapping_count_diff. With min 2, max 10 and diff 3: (1, 1) is skipped, (1, 3) is
     * kept, (12, 11) is skipped and (0, 5) is skipped.
     */
    public ArrayList<GraphLatticeNode> getCommonCountGLNs(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2,
                                        int min_target_mapping_count, int max_target_mapping_count, int max_mapping_count_diff) {
        ArrayList<GraphLatticeNode> ok_glns = new ArrayList<>();
        matchMRJDGWithGLNodesSweepUpward(mrjdg1);
        matchMRJDGWithGLNodesSweepUpward(mrjdg2);
        for (int level_i = 1; level_i <= m_total_levels_so_far; level_i++) {
            HashSet<GraphLatticeNode> nodes_at_level;
            if (m_use_only_accepted_nodes_for_match_count_vectors) {
                nodes_at_level = getAcceptedNodesAtLevel(level_i);
            } else {
                nodes_at_level = getNodesAtLevel(level_i);
            }
            Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();
            while (gln_iterator.hasNext()) {
                GraphLatticeNode gln = gln_iterator.next();
                GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg1);
                int mrjdg1_mapping_count;
                if (gnms == null) mrjdg1_mapping_count = 0;
                else mrjdg1_mapping_count = gnms.getMappingSetSize();
                gnms = gln.getMappingSetForDataGraph(mrjdg2);
                int mrjdg2_mapping_count;
                if (gnms == null) mrjdg2_mapping_count = 0;
                else mrjdg2_mapping_count = gnms.getMappingSetSize();
                if (((mrjdg1_mapping_count < min_target_mapping_count) &&
                        (mrjdg2_mapping_count < min_target_mapping_count)) ||
                        ((mrjdg1_mapping_count > max_target_mapping_count) &&
                                (mrjdg2_mapping_count > max_target_mapping_count))) continue;
                if (Fmath.abs(mrjdg1_mapping_count - mrjdg2_mapping_count) > max_mapping_count_diff) continue;
                ok_glns.add(gln);
            }//while (gln_iterator...

        }//for (int level_i...

        return ok_glns;
    }


    public int compareMatchCountVectorsForDataGraphsRaw(ModelRectilinearJunctionDataGraph mrjdg1, ModelRectilinearJunctionDataGraph mrjdg2) {
        int[] mcv1 = extractMatchCountVectorForDataGraph(mrjdg1);
        int[] mcv2 = extractMatchCountVectorForDataGraph(mrjdg2);
        // Sum of squared differences over all levels from 1. A result of 0 means every node has
        // the same match count for both graphs.
        int ssd = ArrayUtils.sumSquaredDifference(mcv1, mcv2);
        return ssd;
    }


  public int[] extractMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
    return extractMatchCountVectorForDataGraph(mrjdg, 1, m_total_levels_so_far);
  }



  public double[] extractJunctionNormalizedMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg) {
    return extractJunctionNormalizedMatchCountVectorForDataGraph(mrjdg, 1, m_total_levels_so_far);
  }


  public boolean m_use_only_accepted_nodes_for_match_count_vectors = false;



  public void setUseOnlyAcceptedNodesForMatchCountVectors(boolean val) {
      m_use_only_accepted_nodes_for_match_count_vectors = val;
  }

  public void setAcceptedOnly(boolean val) { m_use_only_accepted_nodes_for_match_count_vectors = val; }


  public int[] extractMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg, int from_level, int to_level) {
    int num_glns = 0;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
          num_glns += getAcceptedNodesAtLevel(level_i).size();
      }
      else {
          num_glns += getNodesAtLevel(level_i).size();
      }
    }

    // The first loop only sizes the array. Positions follow level order, then the set's iteration
    // order within a level. Vectors are comparable position by position only when taken from the
    // same node sets under the same accepted-only setting.
    int[] match_count_vector = new int[num_glns];
    int mcv_index = 0;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      HashSet<GraphLatticeNode> nodes_at_level;
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
          nodes_at_level = getAcceptedNodesAtLevel(level_i);
      }
      else {
          nodes_at_level = getNodesAtLevel(level_i);
      }
      Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
        int this_gln_match_count_for_mrjdg;
        // A node with no mapping set for the graph counts as 0 matches, so every node keeps a
        // slot.
        if (gnms == null) this_gln_match_count_for_mrjdg = 0;
        else this_gln_match_count_for_mrjdg = gnms.getMappingSetSize();
        match_count_vector[mcv_index] = this_gln_match_count_for_mrjdg;
        mcv_index++;
      }

    }
    return match_count_vector;
  }


  public double[] extractJunctionNormalizedMatchCountVectorForDataGraph(ModelRectilinearJunctionDataGraph mrjdg, int from_level, int to_level) {
    int num_glns = 0;
    int deepest_mapped_level = -1;
    int mrjdg_size = mrjdg.getSize();
    double[] junction_weight_vector = new double[mrjdg_size];


    for (int level_i = from_level; level_i <= to_level; level_i++) {
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
        num_glns += getAcceptedNodesAtLevel(level_i).size();
      }
      else {
        num_glns += getNodesAtLevel(level_i).size();
      }
    }

    double[] junction_normalized_match_count_vector = new double[num_glns];
    int mcv_index = 0;
    for (int level_i = from_level; level_i <= to_level; level_i++) {
      // Weights are rebuilt for each level, so a junction's influence is shared only among nodes
      // of the same level.
      ArrayUtils.setArrayValues(junction_weight_vector, 0.0);
      HashSet<GraphLatticeNode> nodes_at_level;
      if (m_use_only_accepted_nodes_for_match_count_vectors) {
        nodes_at_level = getAcceptedNodesAtLevel(level_i);
      }
      else {
        nodes_at_level = getNodesAtLevel(level_i);
      }
      Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();

      // first pass: get influence for each DataGraph junction
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
        if (gnms == null) {// no mapping for mrjdg at this gln, so nothing contributed.
          continue;
        }
        ArrayList<GraphNodeMapping> gln_mappings = gnms.getMappingList();
        Iterator<GraphNodeMapping> gnm_iterator = gln_mappings.iterator();
        while (gnm_iterator.hasNext()) {
          GraphNodeMapping gnm = gnm_iterator.next();
          // A node at level k stands for k junctions, so each of its mappings names k data graph
          // junctions and each adds one to that junction's tally. For example, three mappings at
          // level 2 add six counts in total.
          for (int gln_index = 0; gln_index < level_i; gln_index++) {
            int dg_junction_index = gnm.lookupDGIndexFromGLNIndex(gln_index);
            junction_weight_vector[dg_junction_index] += 1;
          }
        }
      }
      for (int dg_junction_index = 0; dg_junction_index < mrjdg_size; dg_junction_index++) {
        if (junction_weight_vector[dg_junction_index] > 0) {
          // Reciprocal weights make every covered junction contribute a total of exactly 1 across
          // the level. A junction hit by 4 mappings is worth 0.25 in each of them. Junctions never
          // hit stay at 0, which avoids dividing by zero.
          junction_weight_vector[dg_junction_index] = 1 / junction_weight_vector[dg_junction_index];
        }
      }

      // second pass: get normalized match counts based on weighted junction contributions
      gln_iterator = nodes_at_level.iterator();
      while (gln_iterator.hasNext()) {
        GraphLatticeNode gln = gln_iterator.next();
        double this_gln_junction_normalized_match_count = 0.0;
        GraphNodeMappingSet gnms = gln.getMappingSetForDataGraph(mrjdg);
        if (gnms == null) {
          // no mapping for mrjdg at this gln, so no match count.
        }
        else {
          // Levels run upward, so this ends as the highest level with any mapping set for the
          // graph. It stays -1 if no node at any level maps it.
          deepest_mapped_level = level_i;
          ArrayList<GraphNodeMapping> gln_mappings = gnms.getMappingList();
          Iterator<GraphNodeMapping> gnm_iterator = gln_mappings.iterator();
          while (gnm_iterator.hasNext()) {
            GraphNodeMapping gnm = gnm_iterator.next();
            for (int gln_index = 0; gln_index < level_i; gln_index++) {
              int dg_junction_index = gnm.lookupDGIndexFromGLNIndex(gln_index);
              this_gln_junction_normalized_match_count += junction_weight_vector[dg_junction_index];
            }
          }
        }
        junction_normalized_match_count_vector[mcv_index] = this_gln_junction_normalized_match_count;
        mcv_index++;
      }
    }
    // The deepest mapped level is recorded only for the full level range, and this needs
    // m_mrjdg_max_mapped_level_hm to exist already. Partial ranges change nothing here.
    if ((from_level == 1) && (to_level == m_total_levels_so_far)) {
      m_mrjdg_max_mapped_level_hm.put(mrjdg, Integer.valueOf(deepest_mapped_level));
    }
    return junction_normalized_match_count_vector;

  }

    // for histogramming cluster stats
    public double m_cluster_stats_histogram_min = -2.0;
    public double m_cluster_stats_histogram_max = 1.0;
    public void setClusterStatsHistogramMin(double val) { m_cluster_stats_histogram_min = val; }
    public void setClusterStatsHistogramMax(double val) { m_cluster_stats_histogram_max = val; }


    public int[] histogramWithinClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        return histogramWithinClusterDistances(mrjdg_list, null);
    }


    /**
     * A histogram passed in is added to, not cleared, and needs at least
     * m_cluster_stats_histogram_num_bins entries. Only pairs with index2 > index1 are counted, so
     * each unordered pair appears once and no graph is compared with itself.
     */
    public int[] histogramWithinClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, int[] histogram) {
        int num_mrjdgs = mrjdg_list.size();
        if (histogram == null) histogram = new int[m_cluster_stats_histogram_num_bins];
        HashMap<ModelRectilinearJunctionDataGraph, double[]> mrjdg_jnmcv_hm = m_mrjdg_jnmcv_hm;
        for (int index1 = 0; index1 < num_mrjdgs; index1++) {
            ModelRectilinearJunctionDataGraph mrjdg1 = mrjdg_list.get(index1);
            double[] jnmcv1 = mrjdg_jnmcv_hm.get(mrjdg1);
            for (int index2 = index1 + 1; index2 < num_mrjdgs; index2++) {
                ModelRectilinearJunctionDataGraph mrjdg2 = mrjdg_list.get(index2);
                double[] jnmcv2 = mrjdg_jnmcv_hm.get(mrjdg2);
                double norm_factor = figureNormFactor(mrjdg1, mrjdg2, m_cluster_gl_from_level, m_cluster_gl_to_level);
                double val = compareJunctionNormalizedMatchCountVectors(jnmcv1, jnmcv2, norm_factor);

                // Shifting by min and scaling maps [min, max) onto the bins. With the defaults -2,
                // 1 and 800 bins, 0 lands in bin floor(2 * 800 / 3) = 533. Values outside the
                // range are clamped into the first or last bin.
                val -= m_cluster_stats_histogram_min;
                int index = Fmath.max(0, Fmath.min(m_cluster_stats_histogram_num_bins - 1,
                        (int) Fmath.floor(
                                val * m_cluster_stats_histogram_num_bins / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min)
                        )
                ));
                histogram[index]++;
            }
        }
        return histogram;
    }


    public int[] histogramBetweenTwoClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster1,
                                                     ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster2) {
        return histogramBetweenTwoClusterDistances(mrjdg_cluster1, mrjdg_cluster2, null);
    }

    /**
     * Every cross pair is counted, so this gives size1 * size2 entries, added into the given
     * histogram when one is passed.
     */
    public int[] histogramBetweenTwoClusterDistances(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster1,
                                                     ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster2, int[] histogram) {
        HashMap<ModelRectilinearJunctionDataGraph, double[]> mrjdg_jnmcv_hm = m_mrjdg_jnmcv_hm;
        if (histogram == null) histogram = new int[m_cluster_stats_histogram_num_bins];
        for (int index1 = 0; index1 < mrjdg_cluster1.size(); index1++) {
            ModelRectilinearJunctionDataGraph mrjdg1 = mrjdg_cluster1.get(index1);
            double[] jnmcv1 = mrjdg_jnmcv_hm.get(mrjdg1);
            for (int index2 = 0; index2 < mrjdg_cluster2.size(); index2++) {
                ModelRectilinearJunctionDataGraph mrjdg2 = mrjdg_cluster2.get(index2);
                double[] jnmcv2 = mrjdg_jnmcv_hm.get(mrjdg2);
                double norm_factor = figureNormFactor(mrjdg1, mrjdg2, m_cluster_gl_from_level, m_cluster_gl_to_level);
                double val = compareJunctionNormalizedMatchCountVectors(jnmcv1, jnmcv2, norm_factor);

                val -= m_cluster_stats_histogram_min;
                int index = Fmath.max(0, Fmath.min(m_cluster_stats_histogram_num_bins - 1,
                        (int) Fmath.floor(
                                val * m_cluster_stats_histogram_num_bins / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min)
                        )
                ));
                histogram[index]++;
            }
        }
        return histogram;
    }


    public int[] histogramAllBetweenClusterDistances(ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_list) {

        int[] histogram = new int[m_cluster_stats_histogram_num_bins];

        for (int index1 = 0; index1 < cluster_list.size(); index1++) {
            ArrayList<ModelRectilinearJunctionDataGraph> cluster1 = cluster_list.get(index1);
            for (int index2 = index1 + 1; index2 < cluster_list.size(); index2++) {
                ArrayList<ModelRectilinearJunctionDataGraph> cluster2 = cluster_list.get(index2);
                histogramBetweenTwoClusterDistances(cluster1, cluster2, histogram);
            }
        }
        // The end bins collect every clamped out-of-range value. Capping them keeps those bins
        // from dominating the plot.
        clipHistogramLastBin(histogram);
        return histogram;
    }


    public int[] histogramAllWithinClusterDistances(ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_list) {

        int[] histogram = new int[m_cluster_stats_histogram_num_bins];

        for (int i = 0; i < cluster_list.size(); i++) {
            ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_list.get(i);
            histogramWithinClusterDistances(cluster, histogram);
        }
        clipHistogramLastBin(histogram);
        return histogram;
    }


    public int[] histogramMRJDGsToClusterCentroids(ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs, ArrayList<Integer> cluster_index_list) {
        int[] histogram = new int[m_cluster_stats_histogram_num_bins];
        Iterator<Integer> cluster_iterator = cluster_index_list.iterator();
        while (cluster_iterator.hasNext()) {
            int cluster_index = cluster_iterator.next().intValue();
            int[] this_cluster_hist = histogramMRJDGsToClusterCentroids(mrjdgs, cluster_index);
            // Sums the per-cluster histograms. A cluster index listed twice is counted twice.
            ArrayUtils.addArrayIntoArray(this_cluster_hist, histogram);
        }//while
        return histogram;
    }



    public int[] histogramMRJDGsToClusterCentroids(ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs, int cluster_index) {
        int count = 0;
        int[] histogram = new int[m_cluster_stats_histogram_num_bins];
        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdgs.iterator();
        while (mrjdg_iterator.hasNext()) {
            ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
            double score = scoreToCentroidCluster(mrjdg, cluster_index);
            DebugOutput.println(count++ + "  " + mrjdg.toString() + " " + score);
            score -= m_cluster_stats_histogram_min;
            // Uses the same clamped binning as the pairwise histograms, so the results are
            // directly comparable.
            int index =
                    Fmath.max(0, Fmath.min(m_cluster_stats_histogram_num_bins - 1,
                            (int) Fmath.floor(
                                    score * m_cluster_stats_histogram_num_bins / (m_cluster_stats_histogram_max - m_cluster_stats_histogram_min))));
            histogram[index]++;
        }//while
        return histogram;
    }

    public int m_cluster_stats_histogram_num_bins = 800;


    public ArrayList<ModelRectilinearJunctionDataGraph> m_last_augmented_mrjdg_list;

    // Caps the first and last bins at the largest count among the inner bins.
    public void clipHistogramLastBin(int[] histogram) {
        // Only the inner bins set the cap. For a histogram of length 2 the cap is 0, so both bins
        // become 0 for non-negative counts.
        int max_val = 0;
        for (int i = 1; i < histogram.length - 1; i++) {
            max_val = Fmath.max(histogram[i], max_val);
        }
        histogram[histogram.length - 1] =
                Fmath.min(histogram[histogram.length - 1], max_val);
        histogram[0] =
                Fmath.min(histogram[0], max_val);
    }



    public void plotSimsAndThresholds(int[] sim_histogram) {
        int[] histogram_loc_passer = new int[2];
        Fplot.setPlotDisplayWindowHeight(2000);
        Fplot.setGraphSize(800, 120);
        // The two-element array receives two histogram locations, which are later passed to
        // showThresholdLocations. They must be found before that call.
        findClearClusterThresholds(sim_histogram, histogram_loc_passer);
        Fplot.fplot(sim_histogram);
        showThresholdLocations(sim_histogram, histogram_loc_passer[0], histogram_loc_passer[1]);
    }


}//GraphLattice
