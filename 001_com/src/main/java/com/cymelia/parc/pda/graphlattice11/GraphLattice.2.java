package com.cymelia.parc.pda.graphlattice11;
import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A GraphLattice is a collection of GraphLatticeNodes arranged in levels. The GraphLatticeNodes are mapped onto
 * ModelRectilinearJunctionDataGraphs, MRJDGs.
 */

public class GraphLattice extends RufConcreteObject {
	
	/**
	 * Set by the static selection methods to the latest matrix and accepted indices. They are
	 * shared by all callers, and each call overwrites them.
	 */
	public static int[][] ms_cac_matrix = null;
	public static HashSet<Integer> ms_accepted_index_hs = null;

    /**
     * select GraphLatticeNodes from candidate_gln_hs, adding them as long as their common ancestor level cost with the
     * already selected ones does not exceed target_max_common_ancestor_level_cost, and return the selected subset
     */

    public static HashSet<GraphLatticeNode> chooseMaximallyNonoverlappingGLNs(HashSet<GraphLatticeNode> candidate_gln_hs,
                                                                              int target_max_common_ancestor_level_cost) {
        HashSet<Integer> selected_indices = null;
        HashSet<GraphLatticeNode> candidates_to_accept = new HashSet<GraphLatticeNode>();

        // The selection step always accepts index 0, so an empty candidate set must return before
        // any matrix is built.
        if(candidate_gln_hs.size() == 0)
            return candidates_to_accept;

        ArrayList<GraphLatticeNode> candidate_gln_list = Util.hashSetToArrayList(candidate_gln_hs);

        DebugOutput.println("creating common ancestor level cost matrix for " + candidate_gln_hs.size() + " candidate GLNs");
        // n candidates cost n(n-1)/2 ancestor comparisons.
        int[][] cac_matrix = createMatrixOfCommonAncestorLevelCost(candidate_gln_list);
        DebugOutput.println("selecting GLNs until cost " + target_max_common_ancestor_level_cost + " is reached");
        // Index 0 is accepted first whenever the target is 0 or more. That is whichever GLN the
        // list holds first.
        selected_indices = selectElementsUntilTargetCostIsReached(cac_matrix, target_max_common_ancestor_level_cost);

        Iterator<Integer> index_iterator = selected_indices.iterator();

        while(index_iterator.hasNext()) {
            int accept_index = index_iterator.next();
            // The indices refer to candidate_gln_list, so that list must stay as built above.
            GraphLatticeNode gln_to_accept = candidate_gln_list.get(accept_index);
            candidates_to_accept.add(gln_to_accept);
        }

        return candidates_to_accept;
    }


    /**
     * get the cost for all pairs of GLNs, where the cost is the highest ancestor level the two GLNs have in common.
     * the matrix is symmetric, the rows and columns are indices into gln_list
     */

    public static int[][] createMatrixOfCommonAncestorLevelCost(ArrayList<GraphLatticeNode> gln_list) {
        int i=0;
        int j=0;

        int n_items = gln_list.size();

        int[][] cac_matrix = new int[n_items][n_items];

        for(i=0;i<n_items;i++) {
            GraphLatticeNode gln1 = gln_list.get(i);
            // j starts at i+1, so the diagonal keeps its default 0. Each pair is computed once and
            // mirrored.
            for(j=i+1;j<n_items;j++) {
                GraphLatticeNode gln2 = gln_list.get(j);

                int[] cac = figureTwoGraphLatticeNodesHighestAncestorLevelCount(gln1,gln2);
                
                int highest_common_level = cac[0];
                int ancestor_count_at_highest_common_level = cac[1];

                // Only the highest common level is used as the cost. The ancestor count at that
                // level does not enter the matrix.
                int cost = highest_common_level;
                cac_matrix[i][j] = cost;
                cac_matrix[j][i] = cost;
            }
        }
        // Each call replaces the shared static matrix.
        ms_cac_matrix = cac_matrix;
        return cac_matrix;
    }

    /**
     * given a list of GraphLatticeNodes, return a matrix containing the squared count of shared ancestor nodes for any two.
     * the rows and columns are indices into the GraphLatticeNode list.
     * MINIMIZING the SUM of these values over the chosen pairs favours combinations that share few ancestor nodes.
     */

    public static int[][] createMatrixOfAncestorOverlapCounts(ArrayList<GraphLatticeNode> gln_list) {
        int i=0;
        int j=0;

        int n_items = gln_list.size();

        int[][] overlap_count_matrix = new int[n_items][n_items];

        for(i=0;i<n_items;i++) {
            GraphLatticeNode gln1 = gln_list.get(i);
            for(j=i+1;j<n_items;j++) {
                GraphLatticeNode gln2 = gln_list.get(j);

                // Squaring makes two overlaps of 1 cost 1 + 1 = 2, while a single overlap of 2
                // costs 4.
                int overlap_count = figureTwoGraphLatticeNodesTotalAncestorOverlap(gln1,gln2);

                overlap_count_matrix[i][j] = overlap_count * overlap_count;  // squaring penalizes large overlaps more strongly
                overlap_count_matrix[j][i] = overlap_count * overlap_count;
            }
        }
        return overlap_count_matrix;
    }

    /**
     * choose num_to_accept columns (or rows) whose values summed over the other chosen columns are LOW,
     * i.e. a combination whose elements share as few ancestor nodes between them as possible.
     * starts with the first num_to_accept indices and repeatedly swaps the worst accepted index for the best not accepted one
     * while that lowers the score
     */

    public static HashSet selectElementsMinimizingMatrixSums(int[][] overlap_count_matrix, int num_to_accept) {
        int worst_accepted_index = 0;
        int best_not_accepted_index = 0;

        int ocm_length = overlap_count_matrix.length;

        HashSet<Integer> not_accepted_index_hs = new HashSet<Integer>();
        HashSet<Integer> accepted_index_hs = new HashSet<Integer>();

        // handle trivial case: e.g. accept 5 from a ocm_length of 3

        if(num_to_accept >= ocm_length) {
            for(int i=0;i<ocm_length;i++)
                accepted_index_hs.add(i);
            // This early return leaves ms_accepted_index_hs unchanged.
            return accepted_index_hs;
        }

        // we should accept num_to_accept columns

        int i=0;

        // With num_to_accept 0, nothing is accepted, no swap can happen, and an empty set is
        // returned.
        for(i=0;i<num_to_accept;i++) {  // arbitrarily say the first num_to_accept with the lowest index are accepted
            accepted_index_hs.add(i);
        }
        for(i=num_to_accept;i<ocm_length;i++) {
            not_accepted_index_hs.add(i);
        }

        // 10 only forces the first pass, since best_not_accepted_count starts at 0. Both counts
        // are recomputed inside the loop.
        int worst_accepted_count = 10;
        int best_not_accepted_count = 0;

        /*
         * go until best_not_accepted_count is no longer smaller than worst_accepted_count
         */

        while(best_not_accepted_count < worst_accepted_count) {
            worst_accepted_count = 0;

            Iterator<Integer> index_iterator = accepted_index_hs.iterator();
            
            // find the worst_accepted_index

            while(index_iterator.hasNext()) {
                int this_index = (int) index_iterator.next();

                // find the "committed cost" of this index, i.e. the sum of its costs with every accepted index

                int this_index_count = 0;

                for(int j=0;j<ocm_length;j++) {
                    if(j == this_index)
                        continue;
                    if (accepted_index_hs.contains(j)) {
                        this_index_count += overlap_count_matrix[this_index][j];
                    }
                }
                // Strict > means that if every accepted index has count 0, worst_accepted_index
                // keeps its old value. No candidate can score below 0 with non-negative costs, so
                // the loop then ends without a swap.
                if(this_index_count > worst_accepted_count) {
                    worst_accepted_count = this_index_count;
                    worst_accepted_index = this_index;
                }
            }

            // SWAP BEST NOT_ACCEPTED INDEX FOR THE WORST ACCEPTED_INDEX

            // find the best_not_accepted_index

            best_not_accepted_count = 1000000000;   // larger than any expected sum

            index_iterator = not_accepted_index_hs.iterator();
            
            while(index_iterator.hasNext()) {
                int this_index = (int) index_iterator.next();

                // find the "committed cost" of this index, i.e. the sum of its costs with every accepted index

                int this_index_count = 0;

                for(int j=0;j<ocm_length;j++) {
                    if(j == this_index)
                        continue;
                    if (accepted_index_hs.contains(j))
                        this_index_count += overlap_count_matrix[this_index][j];
                }
                if(this_index_count < best_not_accepted_count) {
                    best_not_accepted_count = this_index_count;
                    best_not_accepted_index = this_index;
                }
            }

            // The candidate's count includes its cost with the worst accepted index, which is
            // about to leave. For example, with accepted {0,1}, m[0][1]=4, m[2][0]=1 and
            // m[2][1]=0, candidate 2 scores 1 against 4, and the swap is made.
            if(best_not_accepted_count < worst_accepted_count) {
                // do the necessary swapping in hs's
                accepted_index_hs.remove(worst_accepted_index);
                accepted_index_hs.add(best_not_accepted_index);
                not_accepted_index_hs.remove(best_not_accepted_index);
                not_accepted_index_hs.add(worst_accepted_index);
                DebugOutput.println("replacing worst accepted " + worst_accepted_count + " with best not accepted " + best_not_accepted_count);
            }
            else {
                DebugOutput.println("accepting " + num_to_accept + " nodes, worst accepted score: " + worst_accepted_count);
            }
        }
        ms_accepted_index_hs = accepted_index_hs;
        return accepted_index_hs;
    }

    /**
     * choose elements from the cost_matrix supplied, starting with element 0: keep adding the element whose highest cost
     * with any accepted element is lowest, as long as that cost does not exceed target_max_cost.
     * return a HashSet containing the accepted indices
     */

    public static HashSet<Integer> selectElementsUntilTargetCostIsReached(int[][] cost_matrix, int target_max_cost) {
        int worst_candidate_index = 0;

        int ocm_length = cost_matrix.length;

        HashSet<Integer> accepted_index_hs = new HashSet<Integer>();
        HashSet<Integer> not_accepted_index_hs = new HashSet<Integer>();
        // Mirrors accepted_index_hs so the inner loop can test membership by array index.
        boolean [] accepted_index_flag_array = new boolean[ocm_length];

        int i=0;

        for(i=0;i<ocm_length;i++) {  // start with nothing accepted, add one element at a time
            not_accepted_index_hs.add(i);
            accepted_index_flag_array[i] = false;
        }

        /*
         * each round accepts the chosen element, then looks among the not accepted elements for the one whose
         * highest cost with the accepted elements is lowest; the loop ends when that cost exceeds target_max_cost
         */

        int worst_candidate_cost = 0;  // start at 0 so that element 0 is accepted first

        // Element 0 is always accepted first when target_max_cost is 0 or more. If target_max_cost
        // is negative, nothing is accepted and the set comes back empty. The matrix must have at
        // least one row, because index 0 is used unconditionally.
        while((worst_candidate_cost <= target_max_cost)) {
            not_accepted_index_hs.remove(worst_candidate_index);
            accepted_index_hs.add(worst_candidate_index);
            accepted_index_flag_array[worst_candidate_index] = true;
            // find the best candidate index to add

            worst_candidate_cost = 1000000;  // within the loop use this as HIGH number
            // -1 survives only when every element is already accepted. The cost then stays at
            // 1000000 and ends the loop, which requires target_max_cost below 1000000.
            worst_candidate_index = -1;

            Iterator<Integer> index_iterator = not_accepted_index_hs.iterator();
            
            while(index_iterator.hasNext()) {
                int this_index = (int) index_iterator.next();

                // find the worst cost of this index with any accepted element

                int this_index_cost = 0;  // lower is better

                for(int j=0;j<ocm_length;j++) {
                    if(j == this_index)
                        continue;
                    if (accepted_index_flag_array[j]) {
                        // A candidate's cost is its highest cost with any accepted element. For
                        // example, costs 3 and 1 with the two accepted elements give 3. The lowest
                        // such cost is chosen next.
                        this_index_cost = Fmath.max(this_index_cost,cost_matrix[this_index][j]);
                    }
                }

                // On equal costs, the first index in HashSet iteration order wins.
                if(this_index_cost < worst_candidate_cost) {
                    worst_candidate_cost = this_index_cost;
                    worst_candidate_index = this_index;
                }
            }
        }

        ms_accepted_index_hs = accepted_index_hs;
        return accepted_index_hs;
    }


    /**
     * Calls clearOutAllAncestorsMemory on every node at this level.
     */
    public void clearOutAllAncestorsMemoryAtLevel(int level) {
        HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level);

        Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();
            gln.clearOutAllAncestorsMemory();
        }
    }

    /**
     * for each iteration, go through the MRJDGs in mmrjdgs, weakest (lowest exclusivity weight) first,
     * and expand the accepted GLNs with the highest exclusivity score on that MRJDG (all tied ones together).
     * as soon as expansions generate candidates, accept them into the lattice and go on with the next iteration
     */

    public void growGraphLatticeForMaximallyDiscriminativeGLNs(int n_times, ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
        ArrayList<GraphLatticeNode> glns_to_expand = null;
        int max_to_expand_per_mrjdg = 10000;

        for(int iteration_i=0;iteration_i < n_times;iteration_i++) {
            // Weights are recomputed at the start of every iteration, after the previous
            // iteration's acceptGraphLatticeNodes call.
            ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> weight_mmrjdg_spal = getGLNExclusivityWeightsForDataGraphs(mmrjdgs);
            Iterator<SortablePair<Double,ModelRectilinearJunctionDataGraph>> weight_mmrjdg_sp_iterator = weight_mmrjdg_spal.iterator();
            while(weight_mmrjdg_sp_iterator.hasNext()) {
                SortablePair<Double,ModelRectilinearJunctionDataGraph> weight_mmrjdg_sp = weight_mmrjdg_sp_iterator.next();
                ModelRectilinearJunctionDataGraph weakest_mrjdg = weight_mmrjdg_sp.value;

                // The tried set is rebuilt for each data graph, so a GLN that produced nothing for
                // one data graph can be expanded again for the next.
                HashSet<GraphLatticeNode> gln_tried_already_hs = new HashSet<GraphLatticeNode>();
                GraphLatticeNode gln;

                DebugOutput.println("iteration " + iteration_i + "  weakest for " + weakest_mrjdg.getImageFilename() + " : " + weight_mmrjdg_sp.sortKey);

                ArrayList<SortablePair<Double,GraphLatticeNode>> weakest_mmrjdg_gln_exclusivity_scores_spal = getGLNExclusivityScoresForDataGraph(weakest_mrjdg);

                glns_to_expand = new ArrayList<GraphLatticeNode>();

                // expand the GLNs with the highest exclusivity score on weakest_mrjdg
                // note EQUALS not GREATER THAN in the examination of scores, this allows more than one to be added to glns_to_expand
                // elements must be skipped if they're already in gln_tried_already_hs

                int num_added = 0;

                int index_a = 0;
                // Each pass of this loop takes one group of GLNs tied for the highest remaining
                // score. It ends when a group yields candidates or when the list is used up. The
                // score list must not be empty, because get(index_a) is called before any size
                // check.
                while(num_added == 0) {
                    SortablePair<Double,GraphLatticeNode> gln_exclusivity_scores_sp = weakest_mmrjdg_gln_exclusivity_scores_spal.get(index_a);
                    double highest_score = gln_exclusivity_scores_sp.sortKey;
                    gln = gln_exclusivity_scores_sp.value;
                    // The first GLN of a group is added without the tried check. The expansion
                    // loop below skips it if it was already expanded.
                    glns_to_expand.add(gln);
                    int index_b = index_a + 1;
                    while(index_b < weakest_mmrjdg_gln_exclusivity_scores_spal.size()) {
                        gln_exclusivity_scores_sp = weakest_mmrjdg_gln_exclusivity_scores_spal.get(index_b);
                        double score = gln_exclusivity_scores_sp.sortKey;
                        if(score == highest_score) { // populate glns_to_expand with the GLNs tied for the highest score
                            gln = gln_exclusivity_scores_sp.value;
                            if(gln_tried_already_hs.contains(gln)) {
                                   index_b++;
                                   continue;
                                }
                            glns_to_expand.add(gln);
                            // When the 10000 cap is hit, index_a is not advanced, so the next pass
                            // rescans the same tie group. GLNs already expanded are skipped at
                            // that point, so the next untried members of the group are picked up.
                            if(glns_to_expand.size() >= max_to_expand_per_mrjdg) {
                            break;
                            }
                        index_b++;
                        }
                        else {
                        // Moving index_a to the first lower score makes the next pass start on the
                        // next tie group down.
                        index_a = index_b;
                        break;
                       }
                   }
    
                    // iterate through the list and expand the GLNs that have the highest scores
    
                   if(glns_to_expand.size() == 0)
                       continue;
    
                   DebugOutput.println("expanding " + glns_to_expand.size() + " GraphLatticeNodes for " + weakest_mrjdg.toString() + " with score of " + highest_score);
                   Iterator<GraphLatticeNode> gln_iterator = glns_to_expand.iterator();
    
                    while(gln_iterator.hasNext()) {
                        gln = gln_iterator.next();
                        if(gln_tried_already_hs.contains(gln))
                            continue;
                        int this_gln_num_added = expandGraphLatticeNode(gln,mmrjdgs).size();
                        num_added += this_gln_num_added;
                        gln_tried_already_hs.add(gln);
                        DebugOutput.println("  expanded  " + gln.toString() + " at level " + gln.getSubgraphSize() + "   num candidates generated: " + num_added);
                    }

                    int aa = 6;
                    ArrayList<GraphLatticeNode> glns_to_expand_copy = glns_to_expand;
                    glns_to_expand = new ArrayList<GraphLatticeNode>(); // failsafe to not expand the same thing twice
                    // Once any candidates exist, they are all accepted and no further GLNs are
                    // expanded for this data graph. Otherwise the next tie group is tried until
                    // index_b reaches the end of the list.
                    if(num_added > 0) {
                        acceptGraphLatticeNodes(getAllCandidateNodes());  // put the weakness plugs into the lattice
                        break;  // exit out of foreach weakee
                    }
                    else {
                        int i = 5;
                        // no GLNs left to expand for this weakee, go to the next one
                        if(index_b >= weakest_mmrjdg_gln_exclusivity_scores_spal.size())
                            break;
                   }
                }
                // Propagates the stop, so each iteration accepts candidates for at most one data
                // graph, the weakest one that produced any.
                if(num_added > 0)
                    break;   // exit out of foreach weaker mrjdg
            }
        }
    }


    /**
     * Returns only accepted GLNs that have a mapping set for ref_mrjdg and at least one mapped
     * data graph, highest weight first.
     */
    public ArrayList<SortablePair<Double,GraphLatticeNode>> getGLNExclusivityScoresForDataGraph(ModelRectilinearJunctionDataGraph ref_mrjdg) {
        GraphLatticeNode gln;

        // pair each accepted GLN that maps to ref_mrjdg with its exclusivity weight

        ArrayList<SortablePair<Double,GraphLatticeNode>> glns_by_exclusivity_spal = new ArrayList<SortablePair<Double,GraphLatticeNode>>();

        double weight_sum = 0.0;
        HashSet<GraphLatticeNode> all_glns = getAllAcceptedNodes();
        Iterator<GraphLatticeNode> gln_iterator = all_glns.iterator();

        while(gln_iterator.hasNext()) {
            gln = gln_iterator.next();

            // skip GLNs without a mapping set for ref_mrjdg or without any mapped data graphs

            GraphNodeMappingSet ref_gnms = gln.getMappingSetForDataGraph(ref_mrjdg);
            if(ref_gnms == null)
                continue;
            // This count covers all data graphs, not only ref_mrjdg. Skipping zero keeps 1.0/0
            // from producing an infinite weight.
            int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
            if(ref_dgs_mapped_count == 0)
                continue;
            // For example, a GLN mapped to 4 data graphs with subgraph size 5 gets 0.25 +
            // 0.0000005 = 0.2500005. The size term only separates equal counts while it stays
            // below the gap between 1/n and 1/(n+1). At n = 100 that gap is about 0.000099, so
            // sizes under about 990 stay tie-breakers.
            double weight = 1.0/ref_dgs_mapped_count + 0.0000001 * gln.getSubgraphSize();  // the subgraph size term only breaks ties, favouring larger subgraphs
            SortablePair<Double,GraphLatticeNode> gln_exclusivity_sp = new SortablePair<Double,GraphLatticeNode>(weight,gln);

            glns_by_exclusivity_spal.add(gln_exclusivity_sp);
        }
        // sort the list with the highest weights first
        Collections.sort(glns_by_exclusivity_spal);
        // After the ascending sort, reversing puts the highest weights first. This is the order
        // the expansion loop walks, comparing scores for exact equality.
        Collections.reverse(glns_by_exclusivity_spal);

        return glns_by_exclusivity_spal;
    }

    /**
     * return a SORTED (lowest weight first, as a SortablePair<Double,MRJDG> ArrayList) list of mmrjdgs by GLNExclusivityWeight
     */

    public ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> getGLNExclusivityWeightsForDataGraphs(ArrayList<ModelRectilinearJunctionDataGraph> mmrjdgs) {
        // Lowest weight first, so the data graph whose GLNs are least exclusive is expanded first.
        ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> weight_mrjdg_spal = new ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>();

        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mmrjdgs.iterator();
        while(mrjdg_iterator.hasNext()) {
            ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
            double weight = getGLNExclusivityWeightForDataGraph(mrjdg);
            SortablePair<Double,ModelRectilinearJunctionDataGraph> weight_mrjdg_sp = new SortablePair<Double,ModelRectilinearJunctionDataGraph>(weight,mrjdg);
            weight_mrjdg_spal.add(weight_mrjdg_sp);
        }

        // now sort, the mrjdgs with the lowest exclusivity weights come first
        // and therefore have the highest priority for glns_to_expand

        Collections.sort(weight_mrjdg_spal);
        
        return weight_mrjdg_spal;
    }


    /**
     * arrange the GraphLatticeNodes at a given level by the number of MRJDGs that they map onto
     */

    public ArrayList<SortablePair<Integer,GraphLatticeNode>> sortGLNsByNumberOfMRJDGsMapped(int level_for_glns) {
        ArrayList<SortablePair<Integer,GraphLatticeNode>> glns_mapping_count_sps = new ArrayList<SortablePair<Integer,GraphLatticeNode>>();

        HashSet glns_at_level = getNodesAtLevel(level_for_glns);

        Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();
            int dgs_mapped_to_count = gln.getDataGraphsMappedToCount();
            SortablePair<Integer,GraphLatticeNode> sp = new SortablePair<Integer,GraphLatticeNode>(new Integer(dgs_mapped_to_count),gln);
            glns_mapping_count_sps.add(sp);
        }
        // The ascending order puts counts 0 and 1 first. tallyNumberOfUniquelyMappedGLNsPerMRJDG
        // depends on this to stop at the first count above 1.
        Collections.sort(glns_mapping_count_sps);

        return glns_mapping_count_sps;
    }

    /**
     * only accept 1:1 mapping matches, RETURN A SORTED LIST of mrjdgs and the number of these UNIQUE GLNs that they have
     */

    public ArrayList<SortablePair<Integer,ModelRectilinearJunctionDataGraph>> tallyNumberOfUniquelyMappedGLNsPerMRJDG(ArrayList<SortablePair<Integer,GraphLatticeNode>> glns_mapping_count_sps) {
        HashMap<ModelRectilinearJunctionDataGraph,Integer> uniquely_mapped_mrjdg_by_count_hm = new HashMap<ModelRectilinearJunctionDataGraph,Integer>();

        Iterator<SortablePair<Integer,GraphLatticeNode>> glns_mapping_count_iterator = glns_mapping_count_sps.iterator();
        while(glns_mapping_count_iterator.hasNext()) {
            SortablePair<Integer,GraphLatticeNode> glns_mapping_count_sp = glns_mapping_count_iterator.next();
            Integer the_integer = glns_mapping_count_sp.sortKey;
            int int_value = the_integer.intValue();

            // The input must be sorted ascending by mapping count, as
            // sortGLNsByNumberOfMRJDGsMapped returns it. Otherwise uniquely mapped GLNs after the
            // first larger count are not tallied.
            if(int_value > 1)   // OK, we got to non-unique mappings, these aren't counted
                break;          // the list is sorted, so no use continuing

            // dig the mrjdg out of the non-ambiguously mapped GLN and if it's the first encountered, put it into the hashmap with a 1, if it's already there, increment it and store again

            GraphLatticeNode gln = glns_mapping_count_sp.value;

            ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();

            if(gln_mapping_sets.size() > 0) {
                // Only the first mapping of the first mapping set identifies the data graph. That
                // mapping list must not be empty.
                GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);

                ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();

                // take the first GraphNodeMapping and extract the DataGraph from it

                GraphNodeMapping graph_node_mapping = mapping_list.get(0);
                ModelRectilinearJunctionDataGraph mrjdg = graph_node_mapping.getDataGraph();

                // add this uniquely mapped mrjdg into the HashMap with a count of 1, add one to an existing count, etc.

                Integer the_integer2 = uniquely_mapped_mrjdg_by_count_hm.get(mrjdg);

                if (the_integer2 == null) {
                    uniquely_mapped_mrjdg_by_count_hm.put(mrjdg, 1);
                }
                else {
                    int_value = the_integer2.intValue();
                    int_value++;
                    uniquely_mapped_mrjdg_by_count_hm.put(mrjdg, int_value);
                }
            }
        }

        // return a SORTED ArrayList of SortablePair<Integer,MRJDG>s

        ArrayList<SortablePair<Integer,ModelRectilinearJunctionDataGraph>> mrjdg_unique_count_sp_al = new ArrayList<SortablePair<Integer,ModelRectilinearJunctionDataGraph>>();

        Iterator<ModelRectilinearJunctionDataGraph> hm_keys = uniquely_mapped_mrjdg_by_count_hm.keySet().iterator();

        while(hm_keys.hasNext()) {
            ModelRectilinearJunctionDataGraph mrjdg = hm_keys.next();
            Integer the_integer = (Integer) uniquely_mapped_mrjdg_by_count_hm.get(mrjdg);
            SortablePair<Integer,ModelRectilinearJunctionDataGraph> mrjdg_unique_count_sp = new SortablePair<Integer,ModelRectilinearJunctionDataGraph>(the_integer,mrjdg);
            mrjdg_unique_count_sp_al.add(mrjdg_unique_count_sp);
        }
        Collections.sort(mrjdg_unique_count_sp_al);
        // GLNs with no mapping sets are skipped, so data graphs without uniquely mapped GLNs do
        // not appear at all.
        Collections.reverse(mrjdg_unique_count_sp_al);   // NOTE THE INVERSION, THIS LIST NOW SORTS BIGGEST TALLY TO LOWEST

        return mrjdg_unique_count_sp_al;
    }

    /**
     * given a Collection of GraphLatticeNodes, create and return the subset of them that map to target_mrjdg
     */

    public ArrayList<GraphLatticeNode> getGLNsThatMapToMRJDG(Collection<GraphLatticeNode> glns, ModelRectilinearJunctionDataGraph target_mrjdg) {
        ArrayList<GraphLatticeNode> ok_glns = new ArrayList<GraphLatticeNode>();

        Iterator<GraphLatticeNode> gln_iterator = glns.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();

            ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();
            Iterator<GraphNodeMappingSet> gln_mapping_set_iterator = gln_mapping_sets.iterator();

            while(gln_mapping_set_iterator.hasNext()) {
                GraphNodeMappingSet gln_mapping_set = gln_mapping_set_iterator.next();
    
                ModelRectilinearJunctionDataGraph mrjdg = gln_mapping_set.getDataGraph();
                // Data graphs are compared by identity, not equals.
                if(mrjdg == target_mrjdg) {
                    ok_glns.add(gln);
                    break;  // add each GLN only once
                }
            }
        }
        return ok_glns;
    }

    /**
     * given a Collection of GraphLatticeNodes, create and return the subset of them that map to target_mrjdg AND contain target_mrj in that mapping
     */

    public ArrayList<GraphLatticeNode> getGLNsThatMapToMRJDGJunction(Collection<GraphLatticeNode> glns, ModelRectilinearJunctionDataGraph target_mrjdg, ModelRectilinearJunction target_mrj) {
        ArrayList<GraphLatticeNode> ok_glns = new ArrayList<GraphLatticeNode>();
        // Looked up once, because every GLN is checked against the same data graph.
        int target_junction_index = target_mrjdg.getIndexOfJunction(target_mrj);

        Iterator<GraphLatticeNode> gln_iterator = glns.iterator();

        while(gln_iterator.hasNext()) {
            GraphLatticeNode gln = gln_iterator.next();

            ArrayList<GraphNodeMappingSet> gln_mapping_sets = gln.getAllMappingSets();
            Iterator<GraphNodeMappingSet> gln_mapping_set_iterator = gln_mapping_sets.iterator();

            while(gln_mapping_set_iterator.hasNext()) {
                GraphNodeMappingSet gln_mapping_set = gln_mapping_set_iterator.next();

                ModelRectilinearJunctionDataGraph mrjdg = gln_mapping_set.getDataGraph();
                if(mrjdg == target_mrjdg) {

                    // scan mappings for target_junction_index in the GraphNodeMapping
                    // on each mapping in this particular gnms, find out if it contains a mapping for the target_junction_index

                    ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
                    Iterator<GraphNodeMapping> gnm_iterator = mapping_list.iterator();
                    while(gnm_iterator.hasNext()) {
                        GraphNodeMapping gnm = gnm_iterator.next();
                        int mapping_index = gnm.lookupGLNIndexFromDGIndex(target_junction_index);

                        // found it, add to list

                        if(mapping_index >= 0) {
                            ok_glns.add(gln);
                        }
                    }
                }
            }
        }
        return ok_glns;
    }
}
