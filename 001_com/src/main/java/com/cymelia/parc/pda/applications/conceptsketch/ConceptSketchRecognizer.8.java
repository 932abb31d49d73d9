package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.IScore;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Stack;

public class ConceptSketchRecognizer extends PPDRoot implements IConceptSketchRecognizer, Runnable {
    public DList m_text_object_hypotheses = new DList();
    public DList m_closed_path_object_hypotheses = new DList();
    public HashSet m_primary_object_hs;
    public HashSet m_groups_and_support_hs;
    
    
    public static FirstPointTimeComparator m_first_point_time_comparator = new FirstPointTimeComparator();
    /**
     * This orders by the time of each path's tail point, strictly earlier first. It accepts pen
     * strokes or dots and bare PenPaths; any other object fails the cast.
     */
    public static class FirstPointTimeComparator implements BinaryPredicate {
    	 public boolean execute(Object o1, Object o2) {
            PenPath penpath1;
            PenPath penpath2;
            IPenStrokeOrDot ipsod1;
    		IPenStrokeOrDot ipsod2;
    		if (o1 instanceof IPenStrokeOrDot) {
              ipsod1 = (IPenStrokeOrDot) o1;
              penpath1 = ipsod1.getPenPath();
              
            } else {
              penpath1 = (PenPath) o1;
            }  
            if (o2 instanceof IPenStrokeOrDot) {
               ipsod2 = (IPenStrokeOrDot) o2;
               penpath2 = ipsod2.getPenPath();
              
            } else {
              penpath2 = (PenPath) o2;
            }
             
            PenPoint penpath1_tail = (PenPoint) penpath1.getTailPoint();
            PenPoint penpath2_tail = (PenPoint) penpath2.getTailPoint();        
            boolean result = penpath1_tail.getTime() < penpath2_tail.getTime();
            return result;
    	}
    }
    
    

    /*
     * Finds the accepted hypotheses given the current m_text_object_hypotheses,
     * m_closed_path_object_hypotheses, and m_primary_object_hs (these are the atoms).
     */
    public DList searchForAcceptedFlatHypotheses() {
        double score = 0.0;    
      
        DList all_group_hypotheses = Util.append(m_text_object_hypotheses,
                                                m_closed_path_object_hypotheses);
    
        int num_primary_objects = m_primary_object_hs.size();
        int num_group_objects = all_group_hypotheses.size();
    
        // With zero or one hypothesis there is nothing to choose between, and the search is only
        // run with two or more groups.
        if (num_group_objects <= 1) {
            return all_group_hypotheses; 
        }
    
        // Sorting fixes the row indices, which are also the order in which the search branches.
        Sorting.sort(all_group_hypotheses, m_ruf_object_score_comparator);
        
        //print the sorted list/scores to the output

        DebugOutput.println("RufObject scoresF:");
        for (int i = 0; i < all_group_hypotheses.size(); i++) {
            DebugOutput.print(getROScore((RufObject) all_group_hypotheses.at(i)) + " ");
        }
        DebugOutput.println("");
        // Only the side effect matters here. The atoms receive the indices read back as matrix
        // columns below, so this must run before the matrix is filled.
        RufObject.gindexTokens(m_primary_object_hs);
        RufObject[] gindexed_group_object_array =
                       RufObject.gindexTokens(all_group_hypotheses);
        
        boolean [][] support_relation_matrix =
                        new boolean[num_group_objects][num_primary_objects];
        double [ ] go_score_array =
                        new double[num_group_objects];
    
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
            RufObject ro = gindexed_group_object_array[go_index];
            Enumeration support_iterator = ro.getSupportAtoms().elements();
            while (support_iterator.hasMoreElements()) {
                IPenStrokeOrDot ipsod = (IPenStrokeOrDot) support_iterator.nextElement();
                int po_index = ((RufObject) ipsod).getGindex();
                support_relation_matrix [go_index][po_index] = true;
            }
            score = getROScore(ro);
            // Scores are floored at zero because the search bound relies on no score being
            // negative.
            go_score_array[go_index] = Fmath.max(score, 0.0);
        }
    
        boolean [] accepted_go_array =
                        searchForOptimalFlatGroupsWithDisjointSupport(support_relation_matrix,
                                                              go_score_array);
    
        DList accepted_grouping_objects = new DList();
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
             if (accepted_go_array[go_index]) {
                 RufObject accepted_ro = gindexed_group_object_array[go_index];
                 accepted_grouping_objects.add(accepted_ro);
            }
        }
    
        return accepted_grouping_objects;
    }
    
    public static int m_leaf_node_evaluation_count = 0;
    public boolean [][] m_support_relation_matrix;
    public double [] m_go_score_array;

    public static void setLeafNodeEvaluationCount(int val) {
    	m_leaf_node_evaluation_count = val;
    }
    
    //main search method
    public static boolean[] searchForOptimalFlatGroupsWithDisjointSupport(
        boolean [][] support_relation_matrix,
        double [] go_score_array) {
    
    double cum_score_to_level = 0;
    double this_score = 0;
    double best_you_could_do = 0;
    // This is below any reachable total because every score is at least zero, so the first leaf
    // always becomes the best.
    double best_score = -1001;
    double g_cum_score_for_not_using_groups = 0;
    
    // This counter is shared by both searches and reset at the start of each, so it reports only
    // the most recent run.
    m_leaf_node_evaluation_count = 0;
    
    ArrayUtils.print1dArray(go_score_array);
    
    int num_gos = support_relation_matrix.length;
    int num_gos_m1 = num_gos - 1;
    // Reading row 0 requires at least one group. The callers only reach here with two or more.
    int num_sos = support_relation_matrix[0].length;
    
    int [ ] veto_count = new int[num_gos]; // zeroes by default
    // Per level, 1 means not yet expanded and 2 means the true branch has been taken, with the
    // false branch next. 3 means both branches are done, or the group was vetoed and only false
    // was possible. The search ends when level 0 reaches 3 with the cursor back at 0.
    int [ ] bb_level_state = new int[num_gos];
    boolean [ ] this_assignment_array = new boolean[num_gos];
    boolean [ ] best_assignment_array = new boolean[num_gos];
    int current_branch_i = 0;
    
    bb_level_state [0] = 1; 
    ArrayUtils.setArrayValues(bb_level_state, 1, 0, num_gos_m1);
    
    //in this loop "AND" is "one of its supporting atoms is veto already, so it won't be
    // an accepted grouping element" and is implemented with counters
    while (!(current_branch_i == 0 && bb_level_state[0] == 3)) {
        // At the last level only one leaf is tried. The group is taken whenever it is not vetoed,
        // because with non-negative scores leaving it out can never score higher.
        if (current_branch_i == num_gos_m1) {
            // have the complete assignment
            if (veto_count[current_branch_i] == 0) {
                this_score = cum_score_to_level + go_score_array[current_branch_i];
                this_assignment_array[current_branch_i] = true;
            } else {
                    this_score = cum_score_to_level;
                this_assignment_array[current_branch_i] = false;
            }           
            m_leaf_node_evaluation_count++;
            int i = m_leaf_node_evaluation_count%1000;
            
            // The strict comparison keeps the first of equally scoring assignments. True is tried
            // before false at each level, so the kept one accepts the earlier-indexed groups.
            if (this_score > best_score) {
                // a new best assignment, it must be copied
                best_assignment_array =
                    ArrayUtils.copy1dArray(this_assignment_array, best_assignment_array);
                best_score = this_score;
            }
            // After a leaf the cursor returns to the parent. The parent's state, 2 or 3, decides
            // whether its false branch still has to be tried.
            current_branch_i--;
        } else {
            // not at lowest level
            if (bb_level_state [current_branch_i] == 1) {
                // expand this level, checking the bound first
                best_you_could_do = cum_score_to_level;
                for (int i = current_branch_i; i < num_gos; i++) {
                    if (veto_count[i] == 0) {
                        best_you_could_do += go_score_array[i];
                    }
                }
                // The bound is the current sum plus every later unvetoed score, none of them
                // negative. Example: cum_score_to_level 1.5 with remaining unvetoed scores 0.4 and
                // 0.3 gives 2.2, and against a best of 2.5 the branch is pruned. An equal bound is
                // still explored, although a tie can never replace the best because the leaf
                // comparison is strict.
                if (best_you_could_do < best_score) {
                    // pruning this branch
                    current_branch_i--;
                } else {
                    if (veto_count[current_branch_i] == 0) {
                        // has not been vetoed, try assigning it true
                        cum_score_to_level += go_score_array[current_branch_i];
                        this_assignment_array[current_branch_i] = true;
                        
                        //
                        //   here the veto_count of all gos not yet decided below
                        //   the go that we are assigning true should be incremented
                        //
                        
                        for (int po_index = 0; po_index < num_sos; po_index++) {
                            // Each later group gains one veto per atom it shares with this one.
                            // Example: if this group uses atoms {a, b}, a later group using {b, c}
                            // gets 1 and one using {a, b} gets 2. The false branch subtracts
                            // exactly the same amounts. Groups at or before this level are already
                            // decided and are left alone.
                            if (support_relation_matrix[current_branch_i][po_index]) {
                                // update the veto count for all later nodes impacted
                                for (int go_index = current_branch_i+1; go_index < num_gos; go_index++) {
                                    if (support_relation_matrix[go_index][po_index]) {
                                        veto_count[go_index]++;
                                    }
                                } // go_index
                            }
                        } // the po_index
                        
                        bb_level_state[current_branch_i] = 2;
                        // Resetting the child to 1 makes it re-expand, and recompute its bound,
                        // each time it is reached from this level.
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                        
                        
                    } else {
                        // has been vetoed, must make this false (and has no impact on tree)
                        this_assignment_array[current_branch_i] = false;
                        bb_level_state[current_branch_i] = 3;
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                    }
                }
            } else {
                if (bb_level_state[current_branch_i] == 2) {
                    // this level has been visited once, make the value at this level false,
                    // undo the updating of veto counts
                    cum_score_to_level -= go_score_array[current_branch_i];
                    this_assignment_array [current_branch_i] = false;
                    
                    //   iterate over the supporting elements of this group
                    //   and revert the appropriate veto_counts
                    
                    for (int po_index = 0; po_index < num_sos; po_index++) {
                        if (support_relation_matrix[current_branch_i][po_index]) {
                            // update the impacted veto counts
                            for (int go_index = current_branch_i + 1; go_index < num_gos; go_index++) {
                                if (support_relation_matrix[go_index][po_index]) {
                                    veto_count[go_index]--;
                                }
                            } // go_index
                        }
                    } // po_index
                    
                    bb_level_state[current_branch_i+1] = 1;
                    bb_level_state[current_branch_i] = 3;
                    current_branch_i++;
                    
                } else {
                    if (bb_level_state[current_branch_i] == 3) {
                        // both values at this level have been visited, back up
                        current_branch_i--;
                    }
                }
            }
        } 
    }
    
    DebugOutput.println("leaf nodes evaluated: " + m_leaf_node_evaluation_count + " best_score: " + best_score);
    
    return best_assignment_array;
    }
    
    //main search method
    public DList searchForAcceptedHierarchicalHypotheses (DList group_hypotheses)  {
        double score = 0.0;
        
        RufObject.clearGIndices(m_text_object_hypotheses);
        
        // Zero or one hypothesis needs no search, and a copy is returned rather than the input
        // list itself.
        if (group_hypotheses.size() <= 1) {
            return (DList) group_hypotheses.clone();
        }
        
        DebugOutput.println("\n**** searchForAcceptedHierarchicalHypotheses() ****");
        
        Util.printRawList(group_hypotheses);
        
        //
        // find what is fully supported by atoms
        //
        HashSet supportable_group_hypotheses =
                    RufObject.returnObjectsFullySupportedByAtoms(
                                           Util.dListToHashSet(group_hypotheses),
                                           m_primary_object_hs);
        
        // The atoms found here are removed from the hypothesis set below, so only non-atomic
        // groups remain as candidates.
        HashSet support_atoms_hs = RufObject.collectROsSupportAtoms(supportable_group_hypotheses);
        // the support atoms themselves are removed from the group set
        supportable_group_hypotheses =
                  Util.setDifference(supportable_group_hypotheses, support_atoms_hs);
                 
        //now collect up their support objects
      
        HashSet direct_support_hs = RufObject.collectROsDirectSupportObjectsRecursively(supportable_group_hypotheses);
        HashSet groups_and_support_hs = Util.setUnion(supportable_group_hypotheses,
                                                      direct_support_hs);
        // This set feeds only the upward score assignment. The search rows are built from
        // all_group_hypotheses_dl below.
        groups_and_support_hs = RufObject.returnNonAtomicRufObjects(groups_and_support_hs);
        
        
        DebugOutput.println("direct_support_hs");
       
        Util.printRawList(direct_support_hs);
        
        HashSet support_groups_only_hs =
               RufObject.returnNonAtomicRufObjects(direct_support_hs);
       
        // keep only the support groups that are fully supported by atoms
        support_groups_only_hs = RufObject.returnObjectsFullySupportedByAtoms(support_groups_only_hs,m_primary_object_hs);
        
        DebugOutput.println("support_groups_only_hs");
        
        Util.printRawList(support_groups_only_hs);
        
        
        m_groups_and_support_hs = groups_and_support_hs;
        assignGroupScoresUpwardRecursively(groups_and_support_hs);
        
        DebugOutput.println("groups_and_support_hs");
        Util.printRawList(groups_and_support_hs);
        
        // The rows are the supportable groups plus those support groups that are fully supported
        // by atoms.
        DList all_group_hypotheses_dl = Util.setUnionReturnDList(supportable_group_hypotheses,
                                                              support_groups_only_hs);     
        
        DebugOutput.println("all_group_hypotheses");
        Util.printRawList(all_group_hypotheses_dl);
        
        
        // Sorting before indexing fixes the row order, which is also the order in which the search
        // branches.
        Sorting.sort(all_group_hypotheses_dl, m_ruf_object_tscore_comparator);
        
        DList support_groups_only_dlist = Util.hashSetToDList(support_groups_only_hs);
        Sorting.sort(support_groups_only_dlist, m_ruf_object_tscore_comparator);
        
        // The columns hold the support atoms first, then the support groups in tscore order. A
        // group column's index is therefore always past every atom column.
        DList support_column_dlist =
                         Util.append(Util.hashSetToDList(support_atoms_hs),
                                     support_groups_only_dlist);
       
        // If filtering leaves at most one group, a copy of the unfiltered input list is returned,
        // not the filtered one.
        if (all_group_hypotheses_dl.size() <= 1) {
            return (DList) group_hypotheses.clone();
        }
        
        
        DebugOutput.println("RufObject scoresH:");
        for (int i = 0; i < all_group_hypotheses_dl.size(); i++) {
        	RufObject tro = (RufObject) all_group_hypotheses_dl.at(i);
        	IScore is = (IScore) tro;
        	
            DebugOutput.print("  //"+i+"  "+tro.toString()+" : " + Util.truncateDoubleString(is.getTScore(),3));
        }
        DebugOutput.println("\n so indices: ");
        for (int i = 0; i < support_column_dlist.size(); i++) {
        	RufObject ro = (RufObject) support_column_dlist.at(i);
         	DebugOutput.print(" //"+i+"  " + ro.toString());
        }
        
        RufObject[] gindexed_group_hypothesis_array =
                   RufObject.gindexTokens(all_group_hypotheses_dl);
        // RufObjects now have global grouping object index
        RufObject[] gindexed_support_column_array =
                     RufObject.gindex2Tokens(support_column_dlist);
    
        // maps the group index of a group that is also a support object to its support column index
        Hashtable group_is_support_hashtable = new Hashtable();
        // This maps the row index (gindex) to the column index (gindex2) for groups that are also
        // support objects, so both indexings above must run first. Keys are boxed ints, matching
        // the boxed go_index used for lookup during the search.
        Enumeration iterator = support_groups_only_dlist.elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject) iterator.nextElement();
            group_is_support_hashtable.put(ro.getGindex(), ro.getGindex2());
        }
        
        int num_group_objects = all_group_hypotheses_dl.size();
        int num_support_objects = support_column_dlist.size();
        
        boolean [][] support_relation_matrix =
                      new boolean[num_group_objects][num_support_objects];
        double [] go_score_array = new double[num_group_objects];
    
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
            RufObject group_ro = gindexed_group_hypothesis_array[go_index];
            Enumeration support_iterator =
                         group_ro.getDirectSupportObjects(true).elements();
            while (support_iterator.hasMoreElements()) {
                RufObject support_ro = (RufObject) support_iterator.nextElement();
                int po_index = support_ro.getGindex2();
                // This check only logs; an index outside the matrix still throws at the assignment
                // below.
                if ((go_index >= support_relation_matrix.length) ||
                    (po_index >= support_relation_matrix[0].length)) {
                    DebugOutput.println("problem with group_ro " +
                                       group_ro.toString() + " support_ro: " +
                                       support_ro.toString() + " go_index: " + go_index +
                                       " po_index: " + po_index + " support_relation_matrix dim :[" + support_relation_matrix.length +" "+ support_relation_matrix[0].length +"]");
                   
                }
                support_relation_matrix[go_index][po_index] = true;
            }
            score = ((IScore) group_ro).getTScore() ;
            // Scores are floored at zero because the search bound relies on no score being
            // negative.
            go_score_array[go_index] = Fmath.max(score, 0.0);
           
        }
        
        m_support_relation_matrix = support_relation_matrix;
        m_go_score_array = go_score_array;
    
        // ============ searching ==============
        boolean [] accepted_go_array =
            searchForOptimalHierarchicalGroupsWithDisjointSupport(
                                           support_relation_matrix,
                                           go_score_array,
                                           group_is_support_hashtable,
                                           gindexed_group_hypothesis_array,
                                           gindexed_support_column_array);
        DebugOutput.println("accepted_go_array: ");
        ArrayUtils.print1dArray(accepted_go_array);
    
        DList accepted_grouping_objects1 = new DList();
        for (int go_index = 0; go_index < num_group_objects; go_index++) {
            if (accepted_go_array[go_index]) {
                RufObject accepted_ro = gindexed_group_hypothesis_array[go_index];
                accepted_grouping_objects1.add(accepted_ro);
            }
        }
       
        DList accepted_grouping_objects2 = secondStageNonoverlappingSupportResolution(accepted_grouping_objects1);
        
        DList accepted_grouping_objects3 = thirdStageNonoverlappingSupportResolution(accepted_grouping_objects2);
        
        return accepted_grouping_objects3;
    }
    
    /**
     * The value is in milliseconds, compared against differences of System.currentTimeMillis, so
     * 20000L is 20 seconds.
     */
    public static long m_time_limit_for_search = 20000L;

    //main search method, where groups may also act as support of other groups
    public static boolean[] searchForOptimalHierarchicalGroupsWithDisjointSupport(
        boolean [][] support_relation_matrix,
        double [] go_score_array,
        Hashtable group_is_support_hashtable,
        RufObject[] gindexed_group_hypothesis_array,
        RufObject[] gindexed_support_column_array) {
    
    double cum_score_to_level = 0;
    double this_score = 0;
    double best_you_could_do = 0;
    double best_score = -1002;
    double g_cum_score_for_not_using_groups = 0;
    
    m_leaf_node_evaluation_count = 0;
    
    Stack consumed_support_index_stack = new Stack();
    
    DebugOutput.println("\n go_score_array:");
    ArrayUtils.print1dArray(go_score_array);
    
    int num_gos = support_relation_matrix.length;
    int num_gos_m1 = num_gos - 1;
    int num_sos = support_relation_matrix[0].length;
    
    int [ ] veto_count = new int[num_gos]; // zeroes by default
    // Same level states as the flat search: 1 unexpanded, 2 true branch taken, 3 finished.
    int [ ] bb_level_state = new int[num_gos];
    boolean [ ] this_assignment_array = new boolean[num_gos];
    boolean [ ] best_assignment_array = new boolean[num_gos];
    long search_start_time = System.currentTimeMillis();
    int current_branch_i = 0;
    
    bb_level_state [0] = 1; 
    ArrayUtils.setArrayValues(bb_level_state, 1, 0, num_gos_m1);
    
    while (true) {
        long current_time = System.currentTimeMillis();
        // The limit is checked once per loop step. When it is hit before any leaf has been
        // evaluated, the returned array is the initial one, with every group rejected.
        if (current_time - search_start_time > m_time_limit_for_search) {
            // give up and return the best assignment found so far
            DebugOutput.println("!!!! Search time limit exceeded, the recognition result returned may not be optimal !!!!");
            return best_assignment_array;
        }
        if (current_branch_i == 0 && bb_level_state[0] == 3) {
            DebugOutput.println("leaf nodes evaluated: " + m_leaf_node_evaluation_count + " best_score: " + best_score);
            return best_assignment_array;
        }
        // As in the flat search, the last group is taken whenever it is not vetoed, giving one
        // leaf per path.
        if (current_branch_i == num_gos_m1) {
            // have the complete assignment
            if (veto_count[current_branch_i] == 0) {
                this_score = cum_score_to_level + go_score_array[current_branch_i];
                this_assignment_array[current_branch_i] = true;
            } else {
                this_score = cum_score_to_level;
                this_assignment_array[current_branch_i] = false;
            }
            m_leaf_node_evaluation_count++;
            if (m_leaf_node_evaluation_count%1000 == 0) {
                DebugOutput.print(".");
            }
            
            if (this_score > best_score) {
                // a new best assignment, it must be copied
                best_assignment_array =
                    ArrayUtils.copy1dArray(this_assignment_array, best_assignment_array);
                best_score = this_score;
            }
            current_branch_i--;
        } else {
            // not at lowest level
            if (bb_level_state [current_branch_i] == 1) {
                // expand this level, checking the bound first
                best_you_could_do = cum_score_to_level;
                for (int i = current_branch_i; i < num_gos; i++) {
                    if (veto_count[i] == 0) {
                        best_you_could_do += go_score_array[i];
                    }
                }
                // Same bound as the flat search: current sum plus all later unvetoed, non-negative
                // scores.
                if (best_you_could_do < best_score) {
                    // pruning this branch
                    current_branch_i--;
                } else {
                    if (veto_count[current_branch_i] == 0) {
                        // has not been vetoed, try assigning it true
                        cum_score_to_level += go_score_array[current_branch_i];
                        this_assignment_array[current_branch_i] = true;
                        
                        // The stack is drained after each push pass here and in the undo pass, so
                        // it is always empty when a level starts.
                        for (int so_index = 0; so_index < num_sos; so_index++) {
                            if (support_relation_matrix[current_branch_i][so_index]) {
                                consumed_support_index_stack.push(so_index);
                            }
                        }
                        
                        // veto the later groups sharing a consumed support; a vetoed group that is
                        // itself a support object passes the veto on to the groups it supports
                        while (!consumed_support_index_stack.empty()) {
                            int consumed_so_index = (Integer) consumed_support_index_stack.pop();
                            boolean b_support_is_ipsod;
                            boolean b_already_supporting_to;
                            // b_already_supporting_to follows the kind of the group at the current
                            // level, not of the group whose column was propagated. This holds even
                            // for columns pushed during propagation.
                            if (gindexed_support_column_array[consumed_so_index] instanceof IPenStrokeOrDot) {
                                b_support_is_ipsod = true;
                                if (gindexed_group_hypothesis_array[current_branch_i] instanceof TextObject) {
                                    b_already_supporting_to = true;
                                } else {
                                    b_already_supporting_to = false;
                                }
                            } else {
                                b_already_supporting_to = false;
                                b_support_is_ipsod = false;
                            }
                            for (int go_index = current_branch_i+1; go_index < num_gos; go_index++) {
                                // With the flags above, an atom consumed by a TextObject vetoes
                                // only later TextObject groups that share it. An atom consumed by
                                // any other kind of group, or a consumed group column, vetoes only
                                // later non-TextObject groups. A text group and a non-text group
                                // may therefore share an atom.
                                if (support_relation_matrix[go_index][consumed_so_index]
                                        && (!b_support_is_ipsod
                                            || !b_already_supporting_to
                                            || gindexed_group_hypothesis_array[go_index] instanceof TextObject)
                                        && (b_already_supporting_to
                                            || !(gindexed_group_hypothesis_array[go_index] instanceof TextObject))) {
                                    veto_count[go_index]++;
                                    // A vetoed group that is also a support object pushes its own
                                    // column, so the veto reaches the later groups built on it. A
                                    // group vetoed through several shared supports pushes its
                                    // column once per veto.
                                    Integer group_is_also_support_index_integer =
                                        (Integer) group_is_support_hashtable.get(go_index);
                                    if (group_is_also_support_index_integer != null) {
                                        int group_is_also_support_index = group_is_also_support_index_integer;
                                        consumed_support_index_stack.push(group_is_also_support_index);
                                    }
                                }
                            } // go_index
                        }
                        
                        bb_level_state[current_branch_i] = 2;
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                        
                    } else {
                        // has been vetoed, must make this false (and has no impact on tree)
                        this_assignment_array[current_branch_i] = false;
                        bb_level_state[current_branch_i] = 3;
                        bb_level_state[current_branch_i+1] = 1;
                        current_branch_i++;
                    }
                }
            } else {
                if (bb_level_state[current_branch_i] == 2) {
                    // this level has been visited once, make the value at this level false,
                    // undo the updating of veto counts
                    cum_score_to_level -= go_score_array[current_branch_i];
                    this_assignment_array [current_branch_i] = false;
                    
                    for (int so_index = 0; so_index < num_sos; so_index++) {
                        if (support_relation_matrix[current_branch_i][so_index]) {
                            consumed_support_index_stack.push(so_index);
                        }
                    }
                    
                    // This pass must make exactly the same choices as the pass that assigned the
                    // group true, so that every increment is matched by a decrement. The flags
                    // depend only on object kinds and the matrix, never on veto_count, which keeps
                    // the two passes symmetric.
                    while (!consumed_support_index_stack.empty()) {
                        int consumed_so_index = (Integer) consumed_support_index_stack.pop();
                        boolean b_support_is_ipsod;
                        boolean b_already_supporting_to;
                        if (gindexed_support_column_array[consumed_so_index] instanceof IPenStrokeOrDot) {
                            b_support_is_ipsod = true;
                            if (gindexed_group_hypothesis_array[current_branch_i] instanceof TextObject) {
                                b_already_supporting_to = true;
                            } else {
                                b_already_supporting_to = false;
                            }
                        } else {
                            b_support_is_ipsod = false;
                            b_already_supporting_to = false;
                        }
                        for (int go_index = current_branch_i + 1; go_index < num_gos; go_index++) {
                            if (support_relation_matrix[go_index][consumed_so_index]
                                    && (!b_support_is_ipsod
                                        || !b_already_supporting_to
                                        || gindexed_group_hypothesis_array[go_index] instanceof TextObject)
                                    && (b_already_supporting_to
                                        || !(gindexed_group_hypothesis_array[go_index] instanceof TextObject))) {
                                veto_count[go_index]--;
                                Integer group_is_also_support_index_integer =
                                    (Integer) group_is_support_hashtable.get(go_index);
                                if (group_is_also_support_index_integer != null) {
                                    int group_is_also_support_index = group_is_also_support_index_integer;
                                    consumed_support_index_stack.push(group_is_also_support_index);
                                }
                            }
                        } // go_index
                    }
                    
                    bb_level_state[current_branch_i+1] = 1;
                    bb_level_state[current_branch_i] = 3;
                    current_branch_i++;
                    
                } else {
                    if (bb_level_state[current_branch_i] == 3) {
                        // both values at this level have been visited, back up
                        current_branch_i--;
                    }
                }
            }
        }
    }
    }
    
    public static RufObjectScoreComparator m_ruf_object_score_comparator = new RufObjectScoreComparator();
    public static RufObjectTScoreComparator m_ruf_object_tscore_comparator = new RufObjectTScoreComparator();

}
