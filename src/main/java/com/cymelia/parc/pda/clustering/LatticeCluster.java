package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
<p>
LatticeCluster drives a greedy lattice clustering of ClusterablePoints or
BitmapObjects.  The cluster_rule selects which cluster class builds the
hypotheses: LatticePointCluster, CurvilinearCluster (both for
ClusterablePoints) or BitmapObjectWordCluster (for BitmapObjects).
<p>
Starting from all pairwise clusters, the best scoring hypothesis is
repeatedly accepted, every hypothesis and accepted cluster it subsumes is
pruned, and new hypotheses are built by combining it with the remaining
accepteds.
<p>
The support of a cluster is kept as a boolean array whose size is the size
of the entire universe of objects to be clustered.  Tried hypotheses are
recorded by their support arrays so that no combination is built twice.
</p>
  
**/
public class LatticeCluster  
{
 
  ////////////////////////////////////////////////////////////////
  // GLOBALS 
  ////////////////////////////////////////////////////////////////

  /** show clustering as it goes **/
  public static boolean tell_cluster = false;
  /**
   * These are the values for cluster_rule, and each selects which cluster class builds pairs and
   * combinations. The objects must match the rule: ClusterablePoints for the first two,
   * BitmapObjects for the third.
   */
  public static final int LATTICE_POINT_CLUSTER_RULE = 0;
  public static final int CURVILINEAR_LATTICE_CLUSTER_RULE = 1;
  public static final int BITMAP_OBJECT_WORD_LATTICE_CLUSTER_RULE = 2;
  public static void setTellCluster(boolean val) { tell_cluster = val; }


  // KLUDGE
  public static int cluster_rule = CURVILINEAR_LATTICE_CLUSTER_RULE;
  /**
   * Each run overwrites these so the last run can be inspected. They hold references, not copies,
   * so last_acc_list follows the accepted list as pruning changes it.
   */
  public static TTN last_ttn;
  public static DList last_acc_list;
  public static DList last_hyp_list;
  public static ILatticeCluster[] last_cp_indexed_array;

  /**
   * The rule is static, so it applies to every later run until it is changed.
   */
  public static void setClusterRule(int rule_code) {
    cluster_rule = rule_code;
  }


  /** tuning parameter **/
  public static int count_threshold = 1000000;

  /**
   * Caps how far the accepted list may grow past its starting size within one run.
   */
  public static void setCountThreshold(int n) {
    count_threshold = n;
  }


  ////////////////////////////////////////////////////////////////
  // DRIVER METHODS 
  ////////////////////////////////////////////////////////////////

  /**
   * Needs a score upper limit; use the two argument form.
   * Always returns null.
   */
  public static DList runLatticeClustering(DList point_list) {
    DebugOutput.println("need to call this with a second float arg, score_upper_limit");
    return null;
  }

  /**
   * Every object must already be an ILatticeCluster of the kind cluster_rule expects, and lower
   * scores are better. The returned list includes the original objects that no accepted cluster
   * subsumed.
   */
  public static DList runLatticeClustering(DList object_list,float score_upper_limit) {

    ILatticeCluster best_cluster = null;
    DList subsumed_hyp_list = new DList();
    DList subsumed_acc_list = new DList();
    // This starts at 0, so the loop runs at least once when there are hypotheses and
    // score_upper_limit is positive.
    float last_best_cluster_score = 0;

    DebugOutput.print("runClustering LATTICE ");
    if (cluster_rule==LATTICE_POINT_CLUSTER_RULE) {
      DebugOutput.println("  LATTICE_POINT_CLUSTER_RULE ");
    } else if (cluster_rule==CURVILINEAR_LATTICE_CLUSTER_RULE) {
      DebugOutput.println("  CURVILINEAR_LATTICE_CLUSTER_RULE ");
    } else if (cluster_rule==BITMAP_OBJECT_WORD_LATTICE_CLUSTER_RULE) {
      DebugOutput.println("  BITMAP_OBJECT_WORD_LATTICE_CLUSTER_RULE ");
    }

    // The array length fixes the support array size for the whole run.
    ILatticeCluster[] cp_indexed_array =
        ClusterablePoint.gindexClusterablePoints(object_list);

    // support_pool size is number of points we might cluster
    int support_pool_size = cp_indexed_array.length;
    boolean[] zippo_support_array = new boolean[support_pool_size];
    // Every support array tested against this tree must be support_pool_size long.
    TTN tried_hypothesis_ttn = new TTN(zippo_support_array);
    // KLUDGE:  so I want them inspectable
    last_ttn = tried_hypothesis_ttn;
    // Each object starts as its own accepted cluster, and removals go to the clone rather than to
    // object_list.
    DList accepted_list = (DList)object_list.clone();
    // all pairwise hyps
    DList hypothesis_list = 
        buildExhaustivePairwiseClusters(object_list,
            tried_hypothesis_ttn,
            cp_indexed_array);
    // KLUDGE:  so I want them inspectable
    last_acc_list = accepted_list;
    last_hyp_list = hypothesis_list;
    last_cp_indexed_array = cp_indexed_array;

    // Growth is measured as a net change, since pruning removes accepteds as well as adding the
    // best one.
    int starting_accepted_list_size = accepted_list.size();

    // move best hypothesis to accepted, prune others, find all hypotheses with
    // this added to base
    // stop if no more hyps...
    while((hypothesis_list.size()>0) &&
        ((accepted_list.size()-starting_accepted_list_size)<count_threshold) &&
        (last_best_cluster_score<score_upper_limit)) {

      // now find best hypothesis
      best_cluster = findBestCluster(hypothesis_list);
      // The limit is checked against the previous best score. So a best cluster at or over
      // score_upper_limit is still accepted, and the loop ends after that pass.
      last_best_cluster_score = (float)best_cluster.getScore();
      DebugOutput.println(accepted_list.size()+" accepteds, "+
          hypothesis_list.size()+" hypotheses "+tried_hypothesis_ttn.size()+" trieds"+
          " best_cluster: "+best_cluster.toString()+
          " "+best_cluster.getScore());
      Util.printRawList(best_cluster.getSupportAtoms());

      // returns all hyps subsumed by the best_cluster
      subsumed_acc_list = 
          accumulateSubsumedNodes(best_cluster,accepted_list);
      subsumed_hyp_list = 
          accumulateSubsumedNodes(best_cluster,hypothesis_list);
      // prune this FIRST (look)
      hypothesis_list = 
          pruneSubsumedHypotheses(subsumed_hyp_list,hypothesis_list);
      accepted_list = 
          pruneSubsumedAccepteds(subsumed_acc_list,accepted_list);
      // now union best_cluster in to all and add to hypotheses
      DList added_hypotheses = 
          buildHypothesesWithCluster(best_cluster,accepted_list,
              tried_hypothesis_ttn,
              cp_indexed_array,score_upper_limit);
      hypothesis_list = Util.nappend(hypothesis_list,added_hypotheses);
      // The best cluster moves from hypotheses to accepteds only after its combinations have been
      // built.
      hypothesis_list.remove(best_cluster);
      accepted_list.add(best_cluster); 

    }
    return accepted_list;
  }


  ////////////////////////////////////////////////////////////////
  // TESTERS
  ////////////////////////////////////////////////////////////////

  // debugging
  public static DList stupid_cluster_list = null;

  /**
   * Greedy sweep finds the best scoring cluster in the cluster_list
   * We return just the LatticeCluster
   */
  public static ILatticeCluster findBestCluster(DList cluster_list) {
    // cluster_list must be non-empty and must hold at least one score below 10000000.
    DListIterator best_cluster_iterator = findBestClusterDListNode(cluster_list);
    if (best_cluster_iterator==null) {
      DebugOutput.println("problem:  best_cluster_iterator is NULL ");
      // store for examination
      stupid_cluster_list = cluster_list; 
      s.pause();
    }
    ILatticeCluster best_cluster = (ILatticeCluster)best_cluster_iterator.get();
    return best_cluster;
  }


  /**
   * Greedy sweep finds the best scoring cluster in the cluster_list
   */
  public static DListIterator findBestClusterDListNode(DList cluster_list) {
    DListIterator best_object_iterator = null;
    // Only scores below this starting value can be chosen; if there are none, the result is null.
    float best_score = (float) 10000000;
    DListIterator iterator = cluster_list.elements();
    while(iterator.hasMoreElements()){
      ILatticeCluster this_cluster = (ILatticeCluster)iterator.nextElement();
      float this_score = (float)this_cluster.getScore();
      // The strict comparison keeps the first of several equal scores.
      if (this_score<best_score) {
        // The iterator is cloned so the walk can go on while the best position is held.
        best_object_iterator = (DListIterator)iterator.clone(); 
        // adjust for fact that nextElement gone too far
        best_object_iterator.retreat(); 
        best_score = this_score;
      }
    }
    return best_object_iterator;
  }


  /**
   * Walk (linearly) through node_list and return all nodes subsumed
   * by given H
   */
  public static DList accumulateSubsumedNodes(ILatticeCluster ilc, 
      DList node_list) {
    // Keeps node_list order and leaves node_list unchanged.
    DList subsumed_list = new DList();
    Enumeration iterator = node_list.elements();
    while (iterator.hasMoreElements()) {
      ILatticeCluster object = (ILatticeCluster)iterator.nextElement();
      if (object.subsumedBy(ilc)) {
        subsumed_list.add(object);
      } 
    }
    return subsumed_list;
  }


  /**
   *   remove  all hypotheses in the subsumed_hypothesis_list 
   *  from  hypothesis_list
   *
   **/
  public static DList pruneSubsumedHypotheses(DList subsumed_hypothesis_list,
      DList hypothesis_list) {
    // Changes hypothesis_list in place and returns that same list.
    Enumeration iterator = subsumed_hypothesis_list.elements();
    if (iterator!=null) {
      while(iterator.hasMoreElements()) {
        ILatticeCluster hyp = (ILatticeCluster) iterator.nextElement();
        hypothesis_list.remove(hyp);
      }
      return hypothesis_list;
    } else {
      return hypothesis_list;
    }
  }


  /**
   * remove all accepteds in the subsumed_acc_list 
   *  from  cluster_list
   * 
   */
  public static DList pruneSubsumedAccepteds(DList subsumed_acc_list,
      DList cluster_list) {
    // Changes cluster_list in place and returns that same list.
    Enumeration iterator = subsumed_acc_list.elements();
    if (iterator!=null) {
      while(iterator.hasMoreElements()) {
        ILatticeCluster acc = (ILatticeCluster) iterator.nextElement();
        cluster_list.remove(acc);
      }
      return cluster_list;
    } else {
      return cluster_list;
    }
  }


  ///////////////////////////////////////////////////////////////
  // METHODS
  ///////////////////////////////////////////////////////////////


  /**
   * Combines subject with every object not yet tried and keeps the new
   * clusters whose score is below the pruning threshold
   */
  public static DList buildHypothesesWithCluster(ILatticeCluster subject,
      DList object_list,
      TTN tried_hypothesis_ttn,
      ILatticeCluster[] cp_indexed_array,
      float score_upper_limit) {
    // subject must be of the class that cluster_rule selects. Each combination's support is
    // recorded as tried even if the threshold later drops it, so it is never rebuilt.
    Enumeration iterator = object_list.elements();
    DList new_cluster_list = new DList();
    DList ok_new_cluster_list = new DList(); 
    int support_pool_size = cp_indexed_array.length;
    ILatticeCluster new_cluster = null;
    float best_new_cluster_score = (float) 100000;

    // first lay down all
    while(iterator.hasMoreElements()) {
      ILatticeCluster icl = (ILatticeCluster) iterator.nextElement();
      if (cluster_rule==LATTICE_POINT_CLUSTER_RULE) {
        if(!(hypothesisTriedAlready_p(subject,icl, tried_hypothesis_ttn,support_pool_size))) {
          // makes psuedo base node 
          new_cluster = 
              LatticePointCluster.makeLatticePointCluster
              ((LatticePointCluster) subject, icl, cp_indexed_array);
          new_cluster_list.add(new_cluster); 
          best_new_cluster_score = Fmath.min((float)new_cluster.getScore(),best_new_cluster_score);
        }
      } else if (cluster_rule==CURVILINEAR_LATTICE_CLUSTER_RULE) {
        if(!(hypothesisTriedAlready_p(subject,icl, tried_hypothesis_ttn,support_pool_size))) {
          // makes psuedo base node 
          new_cluster = 
              CurvilinearCluster.makeCurvilinearCluster
              ((CurvilinearCluster) subject, icl, cp_indexed_array);
          new_cluster_list.add(new_cluster); 
          best_new_cluster_score = Fmath.min((float)new_cluster.getScore(),best_new_cluster_score);
        }
      } else if (cluster_rule==BITMAP_OBJECT_WORD_LATTICE_CLUSTER_RULE) {
        if(!(hypothesisTriedAlready_p(subject,icl, tried_hypothesis_ttn,support_pool_size))) {
          // makes psuedo base node 
          new_cluster = 
              BitmapObjectWordCluster.makeBitmapObjectWordCluster
              ((BitmapObjectWordCluster) subject, icl,
                  cp_indexed_array);
          new_cluster_list.add(new_cluster); 
          best_new_cluster_score = Fmath.min((float)new_cluster.getScore(),best_new_cluster_score);
        }
      } else {
        // An unknown rule builds nothing, so the result is empty.
        DebugOutput.println("Unknown cluster_rule "+cluster_rule);
      }
    }

    // now prune
    float score_threshold = 
        Fmath.min(score_upper_limit,Fmath.max((float) 4.0,(best_new_cluster_score*5)));

    // The threshold is five times the best new score, at least 4 and at most score_upper_limit. A
    // best of 0.6 gives 4, and a best of 2 gives 10, or 8 if the limit is 8. Only scores strictly
    // below the threshold are kept.
    iterator = new_cluster_list.elements();
    while(iterator.hasMoreElements()) {
      new_cluster = (ILatticeCluster) iterator.nextElement(); 
      if (((float)new_cluster.getScore())<score_threshold) {
        ok_new_cluster_list.add(new_cluster);
      }
    }
    return ok_new_cluster_list;
  }


  /**
   * Heart of Lattice clustering
   * O(n^2) clustring
   *
   *
   */
  public static DList buildExhaustivePairwiseClusters(DList object_list,
      TTN tried_hypothesis_ttn,
      ILatticeCluster[] cp_indexed_array) {
    // Each object is paired with every later one, so n objects give n(n-1)/2 clusters (5 give 10)
    // and there are no self pairs.
    DList cluster_list = new DList();
    ILatticeCluster cluster = null;
    ILatticeCluster o1,o2;
    DListIterator iterator1 = object_list.elements();
    while(iterator1.hasMoreElements()){
      o1 = (ILatticeCluster)iterator1.nextElement();
      // advance base by one
      DListIterator iterator2 = (DListIterator)iterator1.clone();
      // Cloned after o1 was read, so it starts at the element that follows o1.
      while(iterator2.hasMoreElements()) {
        o2 = (ILatticeCluster)iterator2.nextElement();
        // make and push onto list
        if (cluster_rule==LATTICE_POINT_CLUSTER_RULE) {
          ClusterablePoint p1 = (ClusterablePoint)o1;
          ClusterablePoint p2 = (ClusterablePoint)o2;
          cluster = new LatticePointCluster(p1,p2,cp_indexed_array);
          // Every pair's support is recorded, so a later combination with the same support is not
          // rebuilt.
          tried_hypothesis_ttn.testArrayAndAdd(cluster.getSupportArray());
        } else if (cluster_rule==CURVILINEAR_LATTICE_CLUSTER_RULE) {
          ClusterablePoint p1 = (ClusterablePoint)o1;
          ClusterablePoint p2 = (ClusterablePoint)o2;
          cluster = new CurvilinearCluster(p1,p2,cp_indexed_array);
          tried_hypothesis_ttn.testArrayAndAdd(cluster.getSupportArray());
        } else if (cluster_rule==BITMAP_OBJECT_WORD_LATTICE_CLUSTER_RULE) {
          BitmapObject bo1 = (BitmapObject)o1;
          BitmapObject bo2 = (BitmapObject)o2;
          cluster = new BitmapObjectWordCluster(bo1,bo2,cp_indexed_array);
          tried_hypothesis_ttn.testArrayAndAdd(cluster.getSupportArray());
        } else {
          DebugOutput.println("Unknown cluster_rule "+cluster_rule);
        }
        cluster_list.add(cluster);
      }
    }
    return cluster_list;
  }


  //////////////////////////////////////////////////////////////
  // UTILITY
  //////////////////////////////////////////////////////////////


  /**
   * test whether adding added_object to base_object already 
   * exists in list
   */
  public static boolean hypothesisTriedAlready_p(ILatticeCluster base_object,
      ILatticeCluster added_object,
      TTN tried_hypothesis_ttn,
      int support_pool_size) {

    // create a new support_array to be for the new_cluster
    boolean[] new_support_array = new boolean[support_pool_size];
    boolean new_cluster_not_already_tried_p = true;

    // be sneaky and use the (new) mergein support array utilities
    mergeInSupportArray(base_object,new_support_array);
    // check if base_object already a cluster 
    // this could still be clusterable point 
    if (added_object instanceof LatticeCluster) {
      mergeInSupportArray(added_object,new_support_array);
    } else {
      // other ClusterablePoint object.  Just set
      new_support_array[added_object.getGindex()]=true;
    }
    //now use TT
    boolean ret_val = 
        tried_hypothesis_ttn.testArrayAndAdd(new_support_array);
    // The tree tests and records the union in one step. After this call, the same support set
    // reports as tried.
    return ret_val; 

  }


  /**
   * hypothesisTriedAlready_p is passed a base_node and the added_point
   * the tried_hypothesis_list is a DList of all previously tried hyps
   */
  public static boolean hypothesisTriedAlready_p(ILatticeCluster base_object,
      ILatticeCluster added_object,
      DList tried_hypothesis_list,
      int support_pool_size) {

    // create a new support_array to be for the new_cluster
    boolean[] new_support_array = new boolean[support_pool_size];
    // Unlike the TTN form, this only scans and records nothing, so the caller must add the new
    // cluster to tried_hypothesis_list.
    Enumeration iterator;
    boolean[] tried_hyp_support_array;
    boolean new_cluster_not_already_tried_p = true;

    // be sneaky and use the (new) mergein support array utilities
    mergeInSupportArray(base_object,new_support_array);
    // check if base_object already a cluster 
    // this could still be clusterable point 
    if (added_object instanceof LatticePointCluster) {
      ((LatticePointCluster)added_object).mergeInSupportArray(new_support_array);
    } else if (added_object instanceof CurvilinearCluster) {
      ((CurvilinearCluster)added_object).mergeInSupportArray(new_support_array);
    } else {
      // other ClusterablePoint object.  Just set
      new_support_array[added_object.getGindex()]=true;
    }
    // But NOW run down the tried_hypothesis_list
    iterator = (Enumeration)tried_hypothesis_list.elements();
    // Stops at the first equal support array; the cost grows with the number of tried hypotheses
    // times the pool size.
    while (iterator.hasMoreElements() && new_cluster_not_already_tried_p) {
      tried_hyp_support_array = ((ILatticeCluster)iterator.nextElement()).getSupportArray();
      if (supportArraysEqual_p(new_support_array,tried_hyp_support_array)) {
        // found a match!
        new_cluster_not_already_tried_p = false;
      }
    }
    // now
    return (!new_cluster_not_already_tried_p);
  }


  /**
   * mergeInSupportArray takes TRUE bits from support array of subject 
   * and turns them on in new_support array
   */
  public static void mergeInSupportArray(ILatticeCluster subject,
      boolean[] new_support_array) {
    // ORs the subject's bits into new_support_array and never clears any. new_support_array must
    // be at least as long as the subject's array.
    boolean[] subject_support_array = subject.getSupportArray(); 
    // support_pool_size = subject_support_array.length
    for(int i=0;i<subject_support_array.length;i++) {
      if (subject_support_array[i]) {
        new_support_array[i]=true;
      }
    }
  }



  ////////////////////////////////////////////////////////////////
  // LOW LEVEL UTILITIES 
  ////////////////////////////////////////////////////////////////

  /**                                                        
   * Compare these two support_arrays contain the same bits on
   *
   */
  public static boolean supportArraysEqual_p(boolean[] arr1,
      boolean[] arr2) {
    // Only arr1.length entries are compared, so arr2 must be at least that long, and any extra
    // entries are ignored.
    int size = arr1.length;
    boolean equal_p = true;
    for (int i=0;i<size && equal_p;i++) {
      if (arr1[i]!=arr2[i]) {
        return false;
      }
    }
    // no unequals found in test
    return true;
  }


  /**
   * Tests whether every bit on in arr1 is also on in arr2
   */
  public static boolean supportArrayASubsetOfSupportArray_p(boolean[] arr1,
      boolean[] arr2) {
    // The same length rule applies as in supportArraysEqual_p.
    int size = arr1.length;
    boolean equal_p = true;
    for (int i=0;i<size && equal_p;i++) {
      if (arr1[i] && !arr2[i]) { 
        // arr1[i] is on but not in arr2
        return false;
      }
    }
    // no unequals found in test
    return true;
  }


  /**
   * arrayAllOnes_p
   */
  public static boolean arrayAllOnes_p(boolean[] array) {
    // An empty array counts as all ones.
    for (int i=0;i<array.length;i++) {
      if (array[i]==false) {
        return false;
      }
    }
    return true;
  }


  //////////////////////////////////////////////////////////////
  // GARBAGE COLLECTING THE CLUSTER LIST
  //////////////////////////////////////////////////////////////

  /**
   * removePairwiseClusters returns just that part of cluster_list
   * where the supportSize is at least 2
   */
  public static DList removePairwiseClusters(DList cluster_list) {
    return removeSmallClusters(cluster_list,2);
  }


  /**
   * removeSmallClusters returns just that part of cluster_list
   * where the supportSize is at least n
   */
  public static DList removeSmallClusters(DList cluster_list,int n) {
    // Returns a new list and leaves cluster_list as it is.
    DList ok_list = new DList();
    Enumeration iterator = (Enumeration)cluster_list.elements();
    while (iterator.hasMoreElements()) {
      ILatticeCluster cluster = (ILatticeCluster) iterator.nextElement();
      if (cluster.getSupportSize()>=n) {
        ok_list.add(cluster);
      }
    }
    return ok_list;
  }

  /**
   * thresholdPruneClusters prunes clusters whose 
   * scores exceed threshold score
   */
  public static DList thresholdPruneClusters(DList cluster_list,float threshold) {
    DList ok_list = new DList();
    Enumeration iterator = (Enumeration)cluster_list.elements();
    while (iterator.hasMoreElements()) {
      ILatticeCluster cluster = (ILatticeCluster) iterator.nextElement();
      // This cut is inclusive, unlike the strict cut in buildHypothesesWithCluster.
      if ((float)cluster.getScore()<=threshold) {
        ok_list.add(cluster);
      }
    }
    return ok_list;
  }

  ////////////////////////////////////////////////////////////////
  // DISPLAY
  ////////////////////////////////////////////////////////////////

  public static int CLUSTER_CENTER = 0;
  public static int CLUSTER_CENTER_AND_SUPPORT = 1;
  public static int HIERARCHY = 2;


  /**
   * showClusters shows every cluster in cluster_list, each in
   * the next color of the revolving color scheme
   */
  public static void showClusters(DList cluster_list, long perspective, long mode) {
    Enumeration iterator = (Enumeration)cluster_list.elements();
    while (iterator.hasMoreElements()) {
      Object object = iterator.nextElement();
      if (object instanceof ILatticeCluster) {
        ILatticeCluster sc = (ILatticeCluster) object;
        // revolveColor is called once per cluster, so each cluster gets the next color. Objects
        // that are not clusters are skipped.
        sc.show(perspective,s.revolveColor(mode));
      }
    }
  }

  /**
   * unShowClusters removes every cluster in cluster_list from display
   *
   */
  public static void unShowClusters(DList cluster_list, long perspective) {
    Enumeration iterator = (Enumeration)cluster_list.elements();
    while (iterator.hasMoreElements()) {
      Object object = iterator.nextElement();
      if (object instanceof ILatticeCluster) {
        ILatticeCluster sc = (ILatticeCluster) object;
        sc.unShow(perspective);
      }
    }
  }


  /**
   * runThroughClusters shows and describes each cluster in turn,
   * pausing before removing it from display
   */
  public static void runThroughClusters(DList cluster_list, long perspective, long mode) {
    Enumeration iterator = (Enumeration)cluster_list.elements();
    while (iterator.hasMoreElements()) {
      Object object = iterator.nextElement();
      if (object instanceof ILatticeCluster) {
        ILatticeCluster sc = (ILatticeCluster) object;
        sc.show(perspective,mode);
        sc.describe();
        // Waits before unShow so each cluster stays on display while it is examined.
        s.pause();
        sc.unShow(perspective);
      }
    }
  }



  ////////////////////////////////////////////////////////////////
  // SHARED UTILITIES AS METHODS
  ////////////////////////////////////////////////////////////////

  /**
   * <pre>getClusterablePointsFromPaths
   *
   * ClusterablePoints are created for each Point on each Path
   * </pre>
   * @param path_list DList
   * @return DList
   */
  public static DList getClusterablePointsFromPaths(DList path_list) {
    DList cpoint_list = new DList();
    Enumeration iterator,iterator2;
    ClusterablePoint cpoint;
    Path path;
    iterator = (Enumeration)path_list.elements();
    while (iterator.hasMoreElements()) {
      path = (Path)iterator.nextElement();
      iterator2 = (Enumeration)path.elements();
      while (iterator2.hasMoreElements()) {
        // One point is made per Point, in path order; empty paths add nothing.
        cpoint = new ClusterablePoint((Point)iterator2.nextElement());
        cpoint_list.add(cpoint);
      }
    }
    return cpoint_list;
  }


  /**
   * <pre>getClusterablePointsFromRufConcreteObjects
   *
   * A ClusterablePoint is created at the location of each RufConcreteObject
   * </pre>
   * @param rco_list DList
   * @return DList
   */
  public static DList getClusterablePointsFromRufConcreteObjects(DList rco_list) {
    DList cpoint_list = new DList();
    Enumeration iterator;
    ClusterablePoint cpoint;
    RufConcreteObject rco;
    iterator = (Enumeration)rco_list.elements();
    while (iterator.hasMoreElements()) {
      rco = (RufConcreteObject)iterator.nextElement();
      // Only the location is used; the new point holds no reference to rco.
      cpoint = new ClusterablePoint(rco.getXLoc(),rco.getYLoc());
      cpoint_list.add(cpoint);
    }
    return cpoint_list;
  }


  /**
   * <pre>convertPointsToClusterablePoints
   *
   * </pre>
   * @param point_list DList
   * @return DList
   */
  public static DList convertPointsToClusterablePoints(DList point_list) {
    DList cpoint_list = new DList();
    Enumeration iterator;
    ClusterablePoint cpoint;
    iterator = (Enumeration)point_list.elements();
    while (iterator.hasMoreElements()) {
      cpoint = new ClusterablePoint((Point)iterator.nextElement());
      cpoint_list.add(cpoint);
    }
    return cpoint_list;
  }

}
