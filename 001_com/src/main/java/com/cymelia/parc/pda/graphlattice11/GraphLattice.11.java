package com.cymelia.parc.pda.graphlattice11;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GraphLattice extends RufConcreteObject {

    public HashMap<ModelRectilinearJunctionDataGraph, double[]> m_mrjdg_jnmcv_hm;

    public int m_cluster_gl_from_level = 0;


    public int m_cluster_gl_to_level = 0;


    /**
     * The per-cluster lists below (contributors, sums, centroids, counts, max sizes) share this
     * list's index; createNewCentroidCluster appends to all of them together.
     */
    public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_list;
    public ArrayList<ModelRectilinearJunctionDataGraph> m_unknown_cluster_membership_mrjdgs; // members of formCentroidClusters(...) and followons
    public HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_hm;
    public HashMap<ModelRectilinearJunctionDataGraph, Integer> m_mrjdg_cluster_index_hm;
    public ArrayList<ModelRectilinearJunctionDataGraph> m_mrjdg_list;

    public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_per_cluster_centroid_contributor_mrjdg_list;

    public ArrayList<double[]> m_mrjdg_centroid_cluster_centroid_array; // members of formCentroidClusters(...) and followons
    public ArrayList<double[]> m_mrjdg_centroid_cluster_feature_sum_array; // members of formCentroidClusters(...) and followons
    public ArrayList<Integer> m_mrjdg_centroid_cluster_mrjdg_count_array; // indexed by cluster_index
    public ArrayList<Integer> m_cluster_max_mrjdg_size_array;

    public boolean m_freeze_clusters = false;

    /**
     * Similarity scores above this join the best cluster.
     */
    public double m_clear_cluster_dist_threshold = 0.5;

    /**
     * In similarity mode, scores below this start a new cluster; scores between the two thresholds
     * are left unknown.
     */
    public double m_clear_not_cluster_dist_threshold = 0.4;

    public int m_cluster_core_size = 20;

    public boolean m_dist_score_p =false;

    public boolean m_similarity_score_p = true;

    /**
     * Cap on centroid contributors per cluster; later members join without moving the centroid or
     * its max size.
     */
    public int m_centroid_max_mrjdg_count = 200;


    public void setCentroidMaxMRJDGCount(int val) {
        m_centroid_max_mrjdg_count = val;
    }


    public void iterateFormCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list, boolean force_all_at_the_end) {
        int last_unknowns_count = -1;
        int pass_number = 1;

        DebugOutput.println("pass " + pass_number++);
        buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);
        formCentroidClusters(mrjdg_list);

        // The clone gives each pass a fixed input, separate from the unknowns list that the pass
        // appends to.
        ArrayList<ModelRectilinearJunctionDataGraph> unknowns_clone = (ArrayList<ModelRectilinearJunctionDataGraph>) m_unknown_cluster_membership_mrjdgs.clone();
        int this_unknowns_count = unknowns_clone.size();
        // Repeats only while unknowns remain and the last pass changed their number; a pass that
        // resolves none ends the loop.
        while (this_unknowns_count > 0 && last_unknowns_count != this_unknowns_count) {
            last_unknowns_count = this_unknowns_count;
            setUnknowns(new ArrayList());

            DebugOutput.println("pass " + pass_number++);
            // Later passes reuse the vectors built for the full list, since the unknowns come from
            // it.
            formCentroidClusters(unknowns_clone);
            unknowns_clone = (ArrayList<ModelRectilinearJunctionDataGraph>) m_unknown_cluster_membership_mrjdgs.clone();
            this_unknowns_count = unknowns_clone.size();
        }

        if (force_all_at_the_end) {
            // this means run a final pass on the remaining after having a trial assignment to the clusters, whilst lowering the threshold to minimum to avoid bouncing some samples back out to unknown again.
            double clear_cluster_dist_threshold_storage = m_clear_cluster_dist_threshold;
            double clear_not_cluster_dist_threshold_storage = m_clear_not_cluster_dist_threshold;
            // With -1000, any similarity score above it clears the join test, so each remaining
            // mrjdg joins its best cluster instead of returning to unknown. The saved thresholds
            // are restored after this pass.
            m_clear_cluster_dist_threshold = -1000;
            m_clear_not_cluster_dist_threshold = -1000;
            setUnknowns(new ArrayList());
            DebugOutput.println("final pass " + pass_number++ + " forced choice with " + unknowns_clone.size() + " remaining unknown mrjdgs");
            formCentroidClusters(unknowns_clone);
            m_clear_cluster_dist_threshold = clear_cluster_dist_threshold_storage;
            m_clear_not_cluster_dist_threshold = clear_not_cluster_dist_threshold_storage;
        }
    }

    public void formCentroidClustersPlus(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);
        formCentroidClusters(mrjdg_list);
    }

    // assigns each mrjdg to its best cluster, starts a new cluster, or marks it as unknown
    public void formCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        int mrjdg_count = 0;
        ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
        int best_cluster_index = -1;
        // Only sizes are checked: a map at least as large as the list passes even if some entries
        // belong to other mrjdgs.
        if ((m_mrjdg_jnmcv_hm == null) || (m_mrjdg_jnmcv_hm.keySet().size() < mrjdg_list.size())) {
            DebugOutput.println("You need to run buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list); before calling formCentroidClusterCenters()");
            return;
        }
        double best_cluster_dist;
        double cluster_dist;
        for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
            mrjdg_count++;
            // Sentinels lie far outside the expected score range so the first scored cluster
            // becomes the best.
            if (m_dist_score_p) {
                best_cluster_dist = 10000000;
            }   else {
                best_cluster_dist = -10000000;
            }
            int cluster_index = 0;
            for (ArrayList<ModelRectilinearJunctionDataGraph> cluster : m_mrjdg_cluster_list) {
                cluster_dist = scoreToCentroidCluster(mrjdg, cluster_index);
                if ((m_dist_score_p && cluster_dist < best_cluster_dist) || (m_similarity_score_p &&  cluster_dist > best_cluster_dist)) {
                    best_cluster_dist = cluster_dist;
                    best_cluster = cluster;
                    best_cluster_index = cluster_index;
                }
                cluster_index++;
            }
            // now classify based on best found
            if ((m_dist_score_p && best_cluster_dist < m_clear_cluster_dist_threshold) || (m_similarity_score_p && best_cluster_dist > m_clear_cluster_dist_threshold)) {
                // When clusters are frozen, a clear match is neither recorded nor listed as
                // unknown, so it drops out of this pass.
                if (!m_freeze_clusters) {
                    maybeAddMRJDGToCentroidCluster(mrjdg, best_cluster_index); // this means cluster centers are now dynamic
                    m_mrjdg_list.add(mrjdg);
                    m_mrjdg_cluster_hm.put(mrjdg, best_cluster);
                    m_mrjdg_cluster_index_hm.put(mrjdg, best_cluster_index);
                    // Per-mrjdg logging is limited to lists of at most 200.
                    if (mrjdg_list.size() <= 200)
                        DebugOutput.println(mrjdg_count+" adding "+mrjdg.toString()+" "+mrjdg.getImageFilename()+" to cluster "+best_cluster_index+" of size " + best_cluster.size() + "     " + Util.truncateDoubleString(best_cluster_dist, 4));
                }
            }
            else if ((m_dist_score_p && best_cluster_dist > m_clear_not_cluster_dist_threshold) ||  (m_similarity_score_p && best_cluster_dist < m_clear_not_cluster_dist_threshold)) {
                createNewCentroidCluster(mrjdg);
                DebugOutput.println(mrjdg_count+"  "+mrjdg.toString()+" starting a new cluster " + (m_mrjdg_cluster_list.size() - 1) + "  " + Util.truncateDoubleString(best_cluster_dist, 4));
            }
            else {
                DebugOutput.println(" cannot tell about membership in an existing cluster "+mrjdg.toString()+"  " + Util.truncateDoubleString(best_cluster_dist, 4));
                m_unknown_cluster_membership_mrjdgs.add(mrjdg);
            }
        }
    }

    public void reworkCentroidClusterMemberships(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        int mrjdg_count = 0;
        ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
        int best_cluster_index = -1;
        double best_cluster_dist;
        double cluster_dist;
        for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
            mrjdg_count++;
            if (m_dist_score_p) {
                best_cluster_dist = 10000000;
            }   else {
                best_cluster_dist = -10000000;
            }
            int cluster_index = 0;
            for (ArrayList<ModelRectilinearJunctionDataGraph> cluster : m_mrjdg_cluster_list) {
                cluster_dist = scoreToCentroidCluster(mrjdg, cluster_index);
                if ((m_dist_score_p && cluster_dist < best_cluster_dist) || (m_similarity_score_p &&  cluster_dist > best_cluster_dist)) {
                    best_cluster_dist = cluster_dist;
                    best_cluster = cluster;
                    best_cluster_index = cluster_index;
                }
                cluster_index++;
            }

            // now reclassify based on best cluster found
            int existing_cluster_assignment_index = m_mrjdg_cluster_index_hm.get(mrjdg);
            ArrayList<ModelRectilinearJunctionDataGraph> currently_assigned_cluster = m_mrjdg_cluster_list.get(existing_cluster_assignment_index);
            // Retract from the old centroid before adding to the new one. The mrjdg may still
            // count in its current centroid while being scored, and later mrjdgs see centroids
            // already moved by earlier ones, so list order affects the outcome.
            if (best_cluster_index != existing_cluster_assignment_index) {
                DebugOutput.println("reassigning " + mrjdg.toString() + "  " + mrjdg.getImageFilename() + " from cluster " + existing_cluster_assignment_index + " to " + best_cluster_index);
                maybeRemoveMRJDGFromCentroidCluster(mrjdg, existing_cluster_assignment_index);
                maybeAddMRJDGToCentroidCluster(mrjdg, best_cluster_index); // this means cluster centers are now dynamic
                m_mrjdg_cluster_hm.remove(mrjdg);
                m_mrjdg_cluster_index_hm.remove(mrjdg);
                m_mrjdg_cluster_hm.put(mrjdg, best_cluster);
                m_mrjdg_cluster_index_hm.put(mrjdg, best_cluster_index);
            }
        }
    }


    // this one assigns to existing clusters without updating their centroids
    public void classifyIntoCentroidClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
        int mrjdg_count = 0;
        ArrayList<ModelRectilinearJunctionDataGraph> best_cluster = null;
        int best_cluster_index = -1;
        double best_cluster_dist;
        double cluster_dist;
        int cluster_list_size = m_mrjdg_centroid_cluster_centroid_array.size();
        // Vectors are built here for the given list, unlike formCentroidClusters, which expects
        // them already built.
        buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);
        for (ModelRectilinearJunctionDataGraph mrjdg : mrjdg_list) {
            mrjdg_count++;
            if (m_dist_score_p) {
                best_cluster_dist = 10000000;
            }   else {
                best_cluster_dist = -10000000;
            }

                int cluster_index = 0;
                for (ArrayList<ModelRectilinearJunctionDataGraph> cluster : m_mrjdg_cluster_list) {
                    cluster_dist = scoreToCentroidCluster(mrjdg, cluster_index);
                    if ((m_dist_score_p && cluster_dist < best_cluster_dist) || (m_similarity_score_p &&  cluster_dist > best_cluster_dist)){
                        best_cluster_dist = cluster_dist;
                        best_cluster = cluster;
                        best_cluster_index = cluster_index;
                    }
                    cluster_index++;
                }

                // now classify based on best cluster found
                if ((m_dist_score_p && best_cluster_dist < m_clear_cluster_dist_threshold) || (m_similarity_score_p && best_cluster_dist > m_clear_cluster_dist_threshold)) {
                    m_mrjdg_list.add(mrjdg);
                    // Appends to membership only; sums, counts, contributors and max size stay as
                    // they were. No new cluster is ever started here, so anything short of the
                    // join threshold becomes unknown.
                    best_cluster.add(mrjdg);
                    m_mrjdg_cluster_hm.put(mrjdg, best_cluster);
                    m_mrjdg_cluster_index_hm.put(mrjdg, best_cluster_index);
                }
                else {
                    m_unknown_cluster_membership_mrjdgs.add(mrjdg);
            }
        }
    }

    public double scoreToCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg, int cluster_index) {
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        double[] cluster_centroid_jnmcv = m_mrjdg_centroid_cluster_centroid_array.get(cluster_index);
        int cluster_max_mrjdg_size = m_cluster_max_mrjdg_size_array.get(cluster_index);
        // Normalization depends on the mrjdg, the largest contributor size recorded for the
        // cluster and the cluster level range.
        double norm_factor = figureNormFactor2(mrjdg, cluster_max_mrjdg_size, m_cluster_gl_from_level, m_cluster_gl_to_level);
        double this_score = compareJunctionNormalizedMatchCountVectors(mrjdg_jnmcv, cluster_centroid_jnmcv, norm_factor);
        return this_score;
    }


    /**
     * Membership always grows, but only the first m_centroid_max_mrjdg_count contributors feed the
     * running mean and the max size; later members leave both untouched. Example: sums [3,1] with
     * count 2 give centroid [1.5,0.5]; adding [1,1] gives sums [4,2], count 3, centroid
     * [1.33,0.67].
     */
    public void maybeAddMRJDGToCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg, int add_to_cluster_index) {
        ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_list.get(add_to_cluster_index);
		cluster.add(mrjdg); // do this even if the centroiding is full
        int cluster_mrjdg_count = m_mrjdg_centroid_cluster_mrjdg_count_array.get(add_to_cluster_index);
        if (cluster_mrjdg_count >= m_centroid_max_mrjdg_count) {
            return;
        }
        ArrayList<ModelRectilinearJunctionDataGraph> this_cluster_centroid_contributor_mrjdg_list = m_per_cluster_centroid_contributor_mrjdg_list.get(add_to_cluster_index);
        this_cluster_centroid_contributor_mrjdg_list.add(mrjdg); // keep a list of contributors to be able to retract it when we move it out
        cluster_mrjdg_count++;
        m_mrjdg_centroid_cluster_mrjdg_count_array.set(add_to_cluster_index, cluster_mrjdg_count);
        double[] cluster_jnmcv_sums = m_mrjdg_centroid_cluster_feature_sum_array.get(add_to_cluster_index);
        double[] cluster_jnmcv_centroid = m_mrjdg_centroid_cluster_centroid_array.get(add_to_cluster_index);
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        for (int i = 0; i < mrjdg_jnmcv.length; i++) {
            cluster_jnmcv_sums[i] += mrjdg_jnmcv[i];
            cluster_jnmcv_centroid[i] = cluster_jnmcv_sums[i] / cluster_mrjdg_count;
        }
        // fix max size
        int cluster_max_mrjdg_size = m_cluster_max_mrjdg_size_array.get(add_to_cluster_index);
        cluster_max_mrjdg_size = Fmath.max(cluster_max_mrjdg_size, mrjdg.getSize());
        m_cluster_max_mrjdg_size_array.set(add_to_cluster_index, cluster_max_mrjdg_size);
    }

    /**
     * Membership is always dropped, but the centroid is retracted only if the mrjdg is in the
     * contributor list, so members added after the cap never move the centroid on removal. If the
     * last contributor leaves, the count becomes 0 and the double division yields NaN or infinity
     * rather than throwing.
     */
    public void maybeRemoveMRJDGFromCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg, int remove_from_cluster_index) {
        ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_list.get(remove_from_cluster_index);
        cluster.remove(mrjdg); // remove anyway
        ArrayList<ModelRectilinearJunctionDataGraph> this_cluster_centroid_contributor_mrjdg_list = m_per_cluster_centroid_contributor_mrjdg_list.get(remove_from_cluster_index);
        if (!this_cluster_centroid_contributor_mrjdg_list.contains(mrjdg))
            return;
        int cluster_mrjdg_count = m_mrjdg_centroid_cluster_mrjdg_count_array.get(remove_from_cluster_index);

        cluster_mrjdg_count--;

        m_mrjdg_centroid_cluster_mrjdg_count_array.set(remove_from_cluster_index, cluster_mrjdg_count);
        double[] cluster_jnmcv_sums = m_mrjdg_centroid_cluster_feature_sum_array.get(remove_from_cluster_index);
        double[] cluster_jnmcv_centroid = m_mrjdg_centroid_cluster_centroid_array.get(remove_from_cluster_index);
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        for (int i = 0; i < mrjdg_jnmcv.length; i++) {
            cluster_jnmcv_sums[i] -= mrjdg_jnmcv[i];
            cluster_jnmcv_centroid[i] = cluster_jnmcv_sums[i] / cluster_mrjdg_count;
        }
    // leave max size alone
    }

    public ArrayList<ModelRectilinearJunctionDataGraph> createNewCentroidCluster(ModelRectilinearJunctionDataGraph mrjdg) {
        ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
        cluster.add(mrjdg);
        m_mrjdg_list.add(mrjdg);
        m_mrjdg_cluster_hm.put(mrjdg, cluster);
        // Read before the add so it equals the new cluster's index. Every per-cluster list below
        // is appended once here, keeping all of them aligned by cluster index.
        m_mrjdg_cluster_index_hm.put(mrjdg, m_mrjdg_cluster_list.size());
        m_mrjdg_cluster_list.add(cluster);
        // keep a list of every thing that is centroid averaged for any particular cluster to retract if ever subsequently assign to another cluster
        ArrayList<ModelRectilinearJunctionDataGraph> this_cluster_centroid_contributor_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
        this_cluster_centroid_contributor_mrjdg_list.add(mrjdg);
        m_per_cluster_centroid_contributor_mrjdg_list.add(this_cluster_centroid_contributor_mrjdg_list);
        m_mrjdg_centroid_cluster_mrjdg_count_array.add(1);
        double[] mrjdg_jnmcv = m_mrjdg_jnmcv_hm.get(mrjdg);
        int jnmcv_length = mrjdg_jnmcv.length;
        double[] jnmcv_sum_array = new double[jnmcv_length];
        double[] jnmcv_centroid_array = new double[jnmcv_length];
        // With a count of 1 the centroid equals the mrjdg's vector; sum and centroid are separate
        // arrays so later centroid updates leave the sums intact.
        for (int i = 0; i < mrjdg_jnmcv.length; i++) {
            jnmcv_sum_array[i] += mrjdg_jnmcv[i];
            jnmcv_centroid_array[i] = jnmcv_sum_array[i];
        }
        m_mrjdg_centroid_cluster_feature_sum_array.add(jnmcv_sum_array);
        m_mrjdg_centroid_cluster_centroid_array.add(jnmcv_centroid_array);
        m_cluster_max_mrjdg_size_array.add(mrjdg.getSize());
        return cluster;
    }



    public ArrayList<ModelRectilinearJunctionDataGraph> retryUnknownClusterMembershipMRJDGs() {
        ArrayList<ModelRectilinearJunctionDataGraph> first_m_cluster_core_size_mrjdgs_list = new  ArrayList<ModelRectilinearJunctionDataGraph>();
        // An empty unknown list returns a new empty list without building any vectors.
        if (m_unknown_cluster_membership_mrjdgs.size() == 0)
            return new ArrayList<ModelRectilinearJunctionDataGraph>();
        for (ArrayList<ModelRectilinearJunctionDataGraph> cluster: m_mrjdg_cluster_list) {
            ArrayList<ModelRectilinearJunctionDataGraph> first_m = Util.firstn(m_cluster_core_size, cluster);
            first_m_cluster_core_size_mrjdgs_list.addAll(first_m);  	// collect the core members of each cluster
        }
        DebugOutput.println("retry... building m_mrjdg_jnmcv_hm from " + first_m_cluster_core_size_mrjdgs_list.size()+" core cluster mrjdgs");
        // form the vector
        buildMRJDGJunctionNormalizedCountVectorHashmap(first_m_cluster_core_size_mrjdgs_list, m_cluster_gl_from_level, m_cluster_gl_to_level);
        // assign the unknowns to the existing clusters
        ArrayList<ModelRectilinearJunctionDataGraph> new_unknowns = assignMRJDGsToExistingClusters(m_unknown_cluster_membership_mrjdgs);
        // The unknown list is replaced by the mrjdgs that still could not be assigned.
        m_unknown_cluster_membership_mrjdgs = new_unknowns;
        return new_unknowns;
    }

    public ArrayList<ModelRectilinearJunctionDataGraph> assignMRJDGsToExistingClusters(ArrayList<ModelRectilinearJunctionDataGraph> to_assign_mrjdg_list) {
        ArrayList<ModelRectilinearJunctionDataGraph> unassignable_mjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();
        // Counter starts at 1 and serves log numbering only.
        int mrjdg_count = 1;
        for (ModelRectilinearJunctionDataGraph mrjdg : to_assign_mrjdg_list) {
            DebugOutput.println(mrjdg_count++ + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());
            boolean assigned_to_cluster_p = assignMRJDGToExistingClusters(mrjdg);
            if (!assigned_to_cluster_p)
                unassignable_mjdgs.add(mrjdg);
        }
        return unassignable_mjdgs;
    }

}
