package com.cymelia.parc.pda.clustering2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
  Performs hierarchical clustering on a list of ISimpleCluster2 leaf nodes.

 It takes as parameters minimally:

 * an arraylist of members of a class that implements ISimpleCluster2.
 * the value of a cut-off threshold

 The way it works generically is as follows:

 1. The cluster rule of the first cluster builds the initial pairwise cluster hypotheses from the list of leaf clusters.
 2. While more than one cluster remains:
    - find the best (lowest scoring) cluster in the hypothesis list; if there is none, stop.
    - prune hypotheses that share children with the best cluster, and remove its children from the cluster list.
    - form new hypotheses combining the best cluster with its partners from the cluster list, and add the best cluster to the cluster list.
    - if no hypotheses remain, or a positive score threshold is exceeded, stop and return null; the root clusters
      can then be retrieved with getRootClusters().
*/

public class HierarchicalClustering extends PPDRoot {
  public boolean tell_cluster = false;
  public void setTellCluster (boolean value) {
    tell_cluster = value;
  }

  public static DecimalFormat format = new DecimalFormat("#0.##");
  public int PRINT_EVERY_NTH_STEP = 1;
  public void setPrintEveryNthStep (int val) {
    PRINT_EVERY_NTH_STEP = val;
  }

  /**
   * A non-positive threshold disables the bailout in runTreeClustering but is still passed to the
   * cluster rules.
   */
  public double m_score_threshold = -10; // by default the threshold is -10

  public ArrayList<ISimpleCluster2> m_cluster_list1, m_cluster_list2;
  public void setScoreThreshold (double val) {
    m_score_threshold = val;
  }
  public double getScoreThreshold (){
    return m_score_threshold;
  }

  public ArrayList<ISimpleCluster2> m_cluster_list;
  public int m_hypothesis_count;
  public ISimpleCluster2 m_best_cluster;
  public ArrayList<ISimpleCluster2> m_hypothesis_list;

  /**
     Begin hierarchical clustering.  The first step is to turn the the isimplecluster_list into an ArrayList
     for easier manipulation.  See runTreeClustering(ArrayList<ISimpleCluster2> isimplecluster_list) for additional
     details on clustering.

     @param isimplecluster_list the input list of leaf clusters for the algorithm to process.
  */
  public ISimpleCluster2 runTreeClustering (DList isimplecluster_list) {
    ArrayList<ISimpleCluster2> isc2_al = Util.dListToArrayList(isimplecluster_list);
    return runTreeClustering(isc2_al);
  }

  /**
     Starts with every isimplecluster in its own cluster and repeatedly merges along the best scoring hypothesis.
     Returns the root of the tree, or null if clustering stopped before a single tree was formed.
  */
  public ISimpleCluster2 runTreeClustering (ArrayList<ISimpleCluster2> isimplecluster_list) {
    int step_count = 0;
    ISimpleCluster2 best_cluster = null;
    // format is static, so this setting is shared by every instance and every run.
    format.setMinimumFractionDigits(2);

    m_hypothesis_count = 0;
    // ArrayList.clone is shallow, so removals and additions below never touch the caller's list,
    // but the cluster objects themselves are shared.
    ArrayList<ISimpleCluster2> cluster_list = (ArrayList<ISimpleCluster2>) isimplecluster_list.clone();

    // An empty input list throws IndexOutOfBoundsException here. Only the first cluster's rule
    // builds the initial hypotheses, which are built from the caller's list, not the copy.
    ISimpleCluster2 cc = cluster_list.get(0); // the first cluster's rule is used to create the initial hypotheses
    // The threshold is passed to the rule even when it is not positive, so the rule's own use of
    // it applies regardless of the bailout check below.
    ArrayList<ISimpleCluster2> hypothesis_list = cc.getClusterRule().buildInitialPairwiseClusters(isimplecluster_list, m_score_threshold);
    m_hypothesis_list = hypothesis_list;
    m_hypothesis_count = m_hypothesis_list.size();
    m_cluster_list = cluster_list;

    while ( cluster_list.size() > 1) {
      // find_best_cluster()
      best_cluster = findBestCluster(hypothesis_list);
      if (best_cluster == null) {
        // stop clustering: the remaining roots are kept and their parents set
        DebugOutput.println("Retrieve root clusters found by calling hc.getRootClusters()");
        m_cluster_list = cluster_list;
        setParentClustersRecursively(m_cluster_list); // so that all the children know who thier parents are/
        DebugOutput.println("Number of hypotheses considered: " +m_hypothesis_count);
        return null;
      }

      // Prune out hypotheses that used up the children of the currently selected best_cluster.
      hypothesis_list = pruneClusterChildrenAndTheirAssociatesFromClusterList(best_cluster, hypothesis_list);
      cluster_list = pruneClusterChildrenFromClusterList(best_cluster, cluster_list);

      m_best_cluster = best_cluster;
      // Combine best_cluster with other clusters in cluster_list
      ArrayList<ISimpleCluster2> added_clusters = buildNewHypothesesWithCluster (best_cluster,  cluster_list);
      m_hypothesis_count += added_clusters.size();
      hypothesis_list.addAll( added_clusters );
      cluster_list.add(best_cluster); // might as well always add this cluster as it either had no other possible partner, or had only crappy possible partners.
      m_hypothesis_list = hypothesis_list;
      m_cluster_list = cluster_list;

      // After every merge this catches the case where clusters remain but no hypothesis can join
      // them. Parents are set on each remaining root so every subtree is linked before returning
      // null.
      if (hypothesis_list.size() == 0 && cluster_list.size() > 1)  {
        DebugOutput.println("stopping clustering because cluster_list size is "+cluster_list.size()+ " and hypothesis_list is empty.  cluster_list: ");
        DebugOutput.println("Retrieve root clusters found by calling hc.getRootClusters()");
        if (cluster_list.size() < 100) Util.printRawList(cluster_list);
        m_cluster_list = cluster_list;
        setParentClustersRecursively(m_cluster_list); // so that all the children know who thier parents are/
        DebugOutput.println("Number of hypotheses considered: " +m_hypothesis_count);
        return null;
      } else {
        // PRINT_EVERY_NTH_STEP must be at least 1; zero makes this integer modulo throw
        // ArithmeticException.
        if (step_count % PRINT_EVERY_NTH_STEP == 0) {
          DebugOutput.print("/"+cluster_list.size()+" "+hypothesis_list.size()+" "+" "+format.format(best_cluster.getScore()));
        }
      }
      step_count++;
      // The check applies only for a positive threshold, so the default of -10 never stops the
      // loop here. It runs after the merge is committed, so the cluster that crossed the threshold
      // is already one of the returned roots.
      if (m_score_threshold > 0 && best_cluster.getScore() > m_score_threshold) {
        DebugOutput.println("Hit score threshold of "+m_score_threshold+" so bailing out ");
        DebugOutput.println("Retrieve root clusters found by calling hc.getRootClusters()");
        m_cluster_list = cluster_list;
        setParentClustersRecursively(m_cluster_list); // so that all the children know who thier parents are/
        DebugOutput.println("Number of hypotheses considered: " +m_hypothesis_count);
        return null;
      }
    }
    // After a normal finish, best_cluster is the last merge and the only entry in cluster_list,
    // i.e. the root. If the loop never ran because there was one input, best_cluster is null.
    // Then null is returned and getRootClusters yields a list holding only null.
    if (best_cluster != null) setParentClusterRecursively(best_cluster); // make sure the parents pointers are set in the otherwise leaf clusters.

    DebugOutput.println(" HierarchicalClustering:  Number of hypotheses considered: " +m_hypothesis_count);
    // On success the root list is replaced by the single root, so getRootClusters returns it after
    // a full tree is built.
    m_cluster_list = new ArrayList<ISimpleCluster2>();
    m_cluster_list.add(best_cluster);
    return best_cluster;
  }

  /**
     Return the root clusters that were found by hierarchical clustering if clustering was stopped without finding a single tree.
   */
  public ArrayList<ISimpleCluster2> getRootClusters() {
    return m_cluster_list;
  }
  /**
     Returns the cluster with the lowest score, or null if the list is empty.
   */
  public ISimpleCluster2 findBestCluster(ArrayList<ISimpleCluster2> cluster_list) {
    ISimpleCluster2 best_cluster = null;
    // Clusters scoring 10000000 or more are never chosen, and if every hypothesis scores that high
    // the result is null and clustering stops. Ties keep the earliest in the list because the
    // comparison is strict.
    double best_score = 10000000;
    for (Iterator<ISimpleCluster2> cluster_iterator = cluster_list.iterator() ; cluster_iterator.hasNext() ; ) {
      ISimpleCluster2 this_cluster = cluster_iterator.next();
      double this_score = this_cluster.getScore();
      if (this_score < best_score) {best_score = this_score; best_cluster = this_cluster; }
    }
    return best_cluster;
  }

  /**
     Returns an arraylist containing clusters which share a child (object) with target_child_id.
  */
  public ArrayList<ISimpleCluster2> returnClustersWithChild(ArrayList<ISimpleCluster2> cluster_list, int target_child_id) {
    ISimpleCluster2 this_cluster;
    ArrayList<ISimpleCluster2>  ok_list = new ArrayList<ISimpleCluster2>();
    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      this_cluster = iterator.next();
      // Both children must be non-null PPDRoot instances, otherwise this throws. Matching is by
      // id, not by reference.
      if (((PPDRoot)this_cluster.getChild1()).getId() == target_child_id ||
          (((PPDRoot)this_cluster.getChild2()).getId() == target_child_id)) {
        ok_list.add(this_cluster);
      }
    }
    return ok_list;
  }

  /**
     Removes children of isc (children_clusters) and returns the remainder of the cluster list.
  */
  public ArrayList<ISimpleCluster2> pruneClusterChildrenFromClusterList(ISimpleCluster2 isc,  ArrayList<ISimpleCluster2> cluster_list) {
    cluster_list.remove(isc.getChild1());
    cluster_list.remove(isc.getChild2());
    return  cluster_list;
  }

  /**
     Removes from the provided list of clusters children_clusters and any clusters that share those children_clusters.

  */
  public ArrayList<ISimpleCluster2> pruneClusterChildrenAndTheirAssociatesFromClusterList(ISimpleCluster2 isc,  ArrayList<ISimpleCluster2> cluster_list) {
    ISimpleCluster2 this_cluster;
    Iterator<ISimpleCluster2> iterator = cluster_list.iterator();
    ArrayList<ISimpleCluster2> isc2s_to_remove = new ArrayList<ISimpleCluster2>();

    while (iterator.hasNext()) {
      this_cluster = iterator.next();
      // Matching here is by reference (==). The removal from cluster_list in
      // pruneClusterChildrenFromClusterList uses ArrayList.remove, which matches by equals and
      // drops only the first occurrence.
      if (this_cluster == isc.getChild1() || this_cluster == isc.getChild2()|| // clusters that were used as the best_clusters children
          this_cluster.getChild1() == isc.getChild1() || this_cluster.getChild1() == isc.getChild2() || // clusters with child1 the same as one of the best_clusters children
          this_cluster.getChild2() == isc.getChild1() || this_cluster.getChild2() == isc.getChild2() ) { // clusters with child2 the same as one of the best_clusters children
        isc2s_to_remove.add(this_cluster);
      }
    }
    ArrayList<ISimpleCluster2> ok_isc2s = Util.setDifference(cluster_list, isc2s_to_remove);
    return ok_isc2s;
  }

  /**
     Returns an ArrayList of new cluster hypotheses formed from isc and the partners its cluster rule finds in cluster_list.
  */
  public ArrayList<ISimpleCluster2> buildNewHypothesesWithCluster (ISimpleCluster2 isc,  ArrayList<ISimpleCluster2> cluster_list) {
    ArrayList<ISimpleCluster2> new_cluster_list = new ArrayList<ISimpleCluster2>();
    ISimpleCluster2 new_cluster = null;
    ArrayList<ISimpleCluster2> new_cluster_partners = null;
    ISimpleClusterRule cluster_rule = isc.getClusterRule();

    new_cluster_partners = cluster_rule.getNewClusterPartners(isc, cluster_list);
    for (Iterator<ISimpleCluster2> iterator = new_cluster_partners.iterator() ; iterator.hasNext() ; ) {
      ISimpleCluster2 icl = iterator.next();
      // A rule may decline a pairing by returning null; such pairs are simply not added.
      new_cluster = cluster_rule.formNewClusterHypothesis(isc, icl, m_score_threshold);
      if (new_cluster != null) {
        new_cluster_list.add(new_cluster);
      }
    }
    return new_cluster_list;
  }

  /**
     Builds the initial pairwise cluster hypotheses by reflectively calling returnInitialPairwiseSimpleClusterHypotheses
     on the class of the first object in object_list.  Returns null for a null or empty list.
  */
  public ArrayList<ISimpleCluster2> buildInitialPairwiseClusters(ArrayList<ISimpleCluster2> object_list)
    throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
    // A null or empty list yields null rather than an empty list.
    if (object_list == null || object_list.size() == 0) return null;
    Object cluster = object_list.get(0);
    Class[] parameters = new Class[2];
    parameters[0] = ArrayList.class;
    parameters[1] = Double.TYPE;
    Object[] p = new Object[2];
    p[0] = object_list;
    // The threshold is autoboxed to Double here, and reflection unboxes it to match the
    // Double.TYPE parameter declared above.
    p[1] = m_score_threshold;
    Method m = cluster.getClass().getMethod("returnInitialPairwiseSimpleClusterHypotheses",parameters);
    // Method.invoke ignores its receiver when the method is static, so
    // returnInitialPairwiseSimpleClusterHypotheses must be declared static on the element's class.
    // Passing the Class object to an instance method throws IllegalArgumentException.
    return (ArrayList<ISimpleCluster2>) m.invoke(cluster.getClass(), p);
  }

  /**
    sets children of the tree as pointing to their respective parents by walking down the tree recursively, and telling each child who its parent is.
  */
  public void setParentClusterRecursively(ISimpleCluster2 isc) {
    ISimpleCluster2  child;
    // Leaves get their parent set but are not descended into.
    if (isc.getChild1() != null) {
      child = isc.getChild1();
      child.setParent(isc);
      if (!child.getIsLeafNode()) setParentClusterRecursively(child);
    }
    if (isc.getChild2() != null) {
      child = isc.getChild2();
      child.setParent(isc);
      if (!child.getIsLeafNode()) setParentClusterRecursively(child);
    }
  }

  /**
   * Sets parent links under each root in turn; roots themselves keep whatever parent they had.
   */
  public void setParentClustersRecursively(ArrayList<ISimpleCluster2> cluster_list) {
    ISimpleCluster2 isc;
    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      isc = iterator.next();
      setParentClusterRecursively(isc);
    }
  }

/**********************************************************************************************************
  drawing routines for objects that use hiearchical clustering as part of their visualizaton.
**********************************************************************************************************/

  public static long m_draw_tree_link_color = s.green;
  public static void setDrawTreeLinkColor( long val) {m_draw_tree_link_color = val;}

  public static long m_draw_tree_object_loc_color = s.blue;
  public static void setDrawTreeObjectLocColor (long val) {m_draw_tree_object_loc_color = val;}

  /**
     views a hierarchical cluster from the entry routine isc down to the level of the leafs, depending on the value down_to_level.
     This routine can be thought of a more graphics oriented version of describeRecursive, but one which right now
     doesn't print the dangling leaf nodes.
  */
  public static void showRecursive(ISimpleCluster2 isc, int down_to_level) {
    IPoint isc_loc = null;
    IPoint isc_child1_loc = null;
    IPoint isc_child2_loc = null;
    // isc is dereferenced here, so the null check on isc further down never prevents a
    // NullPointerException.
    ISimpleCluster2 isc_child1 = isc.getChild1();
    ISimpleCluster2 isc_child2 = isc.getChild2();

    isc_loc = isc.getLoc();
    // Level 0 draws lines from this node straight to every leaf instead of recursing. A negative
    // level never reaches 0, so the whole tree is drawn with circles.
    if (down_to_level == 0) {
      walkDownViewLineToLeaves(isc, m_draw_tree_link_color);
    }
    else if (isc != null && !isc.getIsLeafNode() && isc_loc != null ) {
        // The circle size shrinks with depth: down_to_level 3 gives 8 and level 1 gives 4.
        s.viewCircle(isc_loc.getXf(), isc_loc.getYf(), ((down_to_level + 1) * 2), m_draw_tree_object_loc_color);
        if (isc_child1 != null) {
          isc_child1_loc = isc_child1.getLoc();
          if (isc_child1_loc != null) {
            s.viewLineSegment(isc_loc, isc_child1_loc, m_draw_tree_link_color);
          }
          if (!isc_child1.getIsLeafNode()) {
            showRecursive(isc_child1, down_to_level-1);
          }
        }
        if (isc_child2 != null) {
          isc_child2_loc = isc_child2.getLoc();
          if (isc_child2_loc != null) {
            s.viewLineSegment(isc_loc, isc_child2_loc, m_draw_tree_link_color);
          }
          if (!isc_child2.getIsLeafNode()) {
            showRecursive(isc_child2, down_to_level-1);
          }
        }
      }
  }
  /**
     unviews a hierarchical cluster from the entry routine isc down to the level of the leafs, depending on the value down_to_level.
     This routine is the counterpart of showRecursive.
  */
  public static void unShowRecursive(ISimpleCluster2 isc, int down_to_level) {
    IPoint isc_loc = null;
    IPoint isc_child1_loc = null;
    IPoint isc_child2_loc = null;
    ISimpleCluster2 isc_child1 = isc.getChild1();
    ISimpleCluster2 isc_child2 = isc.getChild2();

    isc_loc = isc.getLoc();
    if (down_to_level == 0) {
      walkDownUnViewLineToLeaves(isc);
    }
    else if (isc != null && !isc.getIsLeafNode() && isc_loc != null ) {
        // The size formula must match showRecursive so the same circle is erased.
        s.unViewCircle(isc_loc.getXf(), isc_loc.getYf(), ((down_to_level + 1) * 2));
        if (isc_child1 != null) {
          isc_child1_loc = isc_child1.getLoc();
          if (isc_child1_loc != null) {
            s.unViewLineSegment(isc_loc, isc_child1_loc);
          }
          if (!isc_child1.getIsLeafNode()) {
            unShowRecursive(isc_child1, down_to_level-1);
          }
        }
        if (isc_child2 != null) {
          isc_child2_loc = isc_child2.getLoc();
          if (isc_child2_loc != null) {
            s.unViewLineSegment(isc_loc, isc_child2_loc);
          }
          if (!isc_child2.getIsLeafNode()) {
            unShowRecursive(isc_child2, down_to_level-1);
          }
        }
      }
  }
  public static void walkDownViewLeaves(ISimpleCluster2 isc, long mode) {
    ISimpleCluster2 child1 = isc.getChild1();
    ISimpleCluster2 child2 = isc.getChild2();

    if (child1 != null && !child1.getIsLeafNode()) {
      walkDownViewLeaves(child1, mode);
    }
    else if (child1 != null && child1.getIsLeafNode()) {
      // A leaf that is not a SimpleClusterNode must be a PPDRoot, or the cast throws
      // ClassCastException.
      if (child1 instanceof SimpleClusterNode) {
        ((SimpleClusterNode) child1).showObject(mode);
      }
      else {
        ((PPDRoot) child1).view(0, mode);
      }

    }

    if (child2 != null && !child2.getIsLeafNode()) {
      walkDownViewLeaves(child2,mode);
    }
    else if (child2 != null && child2.getIsLeafNode()) {
      if (child2 instanceof SimpleClusterNode) {
        ((SimpleClusterNode) child2).showObject(mode);
      }
      else {
        ((PPDRoot) child2).view(0, mode);
      }
    }
  }

  public static void walkDownUnViewLeaves(ISimpleCluster2 isc) {
    ISimpleCluster2 child1 = isc.getChild1();
    ISimpleCluster2 child2 = isc.getChild2();

    if (child1 != null && !child1.getIsLeafNode()) {
      walkDownUnViewLeaves(child1);
    }
    else if (child1 != null && child1.getIsLeafNode()) {
      // Leaves are erased the same way walkDownViewLeaves shows them, so the two must stay in
      // step.
      if (child1 instanceof SimpleClusterNode) {
        ((SimpleClusterNode) child1).unShowObject();
      }
      else {
        ((PPDRoot) child1).unView(0);
      }
    }

    if (child2 != null && !child2.getIsLeafNode()) {
      walkDownUnViewLeaves(child2);
    }
    else if (child2 != null && child2.getIsLeafNode()) {
      if (child2 instanceof SimpleClusterNode) {
        ((SimpleClusterNode) child2).unShowObject();
      }
      else {
        ((PPDRoot) child2).unView(0);
      }
    }
  }

  /**
     This is a routine for viewing a root SimpleClusterNode by drawing a line between this object and all its dangling leaves.
  */
  public static void walkDownViewLineToLeaves(ISimpleCluster2 isc, long mode) {
    IPoint center_loc = isc.getLoc();
    walkDownViewLineToLeavesAux(isc, center_loc, mode);
  }

  public static void walkDownViewLineToLeavesAux(ISimpleCluster2 isc, IPoint center_loc, long mode) {
    ISimpleCluster2 child1 = isc.getChild1();
    ISimpleCluster2 child2 = isc.getChild2();
    IPoint child1_loc, child2_loc;

    if (child1 != null && !child1.getIsLeafNode()) {
      walkDownViewLineToLeavesAux(child1, center_loc, mode);
    }
    else if (child1 != null && child1.getIsLeafNode()) {
      child1_loc = child1.getLoc();
      if (child1_loc != null) {s.viewLineSegment(child1_loc, center_loc, mode);}
    }

    if (child2 != null && !child2.getIsLeafNode()) {
      walkDownViewLineToLeavesAux(child2, center_loc, mode);
    }
    else if (child2 != null && child2.getIsLeafNode()) {
      child2_loc = child2.getLoc();
      if (child2_loc != null) {s.viewLineSegment(child2_loc, center_loc, mode);}
    }
  }

  /**
     This is a routine for unviewing a root SimpleClusterNode by erasing the lines between this object and all its dangling leaves.
  */
  public static void walkDownUnViewLineToLeaves(ISimpleCluster2 isc) {
    IPoint center_loc = isc.getLoc();
    walkDownUnViewLineToLeavesAux(isc, center_loc);
  }

  public static void walkDownUnViewLineToLeavesAux(ISimpleCluster2 isc, IPoint center_loc) {
    ISimpleCluster2 child1 = isc.getChild1();
    ISimpleCluster2 child2 = isc.getChild2();
    IPoint child1_loc, child2_loc;

    if (child1 != null && !child1.getIsLeafNode()) {
      walkDownUnViewLineToLeavesAux(child1, center_loc);
    }
    else if (child1 != null && child1.getIsLeafNode()) {
      child1_loc = child1.getLoc();
      if (child1_loc != null) {s.unViewLineSegment(child1_loc, center_loc);}
    }

    if (child2 != null && !child2.getIsLeafNode()) {
      walkDownUnViewLineToLeavesAux(child2, center_loc);
    }
    else if (child2 != null && child2.getIsLeafNode()) {
      child2_loc = child2.getLoc();
      if (child2_loc != null) {s.unViewLineSegment(child2_loc, center_loc);}
    }
  }

  public static void showClusters(ArrayList<ISimpleCluster2> isc_cluster_list) {
    // Defaults to the hierarchy perspective drawn in green.
    showClusters(isc_cluster_list, SimpleClusterNode.HIERARCHY, s.green);
  }

  public static void showClusters(ArrayList<ISimpleCluster2> cluster_list, long perspective, long mode) {
    Object object;
    IShowCluster2 iscluster;

    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      object = iterator.next();
      if (object instanceof IShowCluster2) {
        iscluster = (IShowCluster2) object;
        iscluster.show(perspective, mode);
      }
    }
  }

  public static void unShowClusters(ArrayList<ISimpleCluster2> cluster_list, long perspective) {
    Object object;
    IShowCluster2 iscluster;

    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      object = iterator.next();
      if (object instanceof IShowCluster2) {
        iscluster = (IShowCluster2) object;
        iscluster.unShow(perspective);
      }
    }
  }

  public static void runThroughClusters(ArrayList<IShowCluster2> cluster_list) {
    // Perspective defaults to 2.
    runThroughClusters(cluster_list,2);
  }

  public static void runThroughClusters(ArrayList<IShowCluster2> cluster_list,int perspective) {
    IShowCluster2 cluster2;
    int count = 0;
    for (Iterator<IShowCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      cluster2 =  iterator.next();
      cluster2.describe();
      cluster2.show(perspective, s.blue);
    }

  }

  /******************************************************
    Useful routines to call at runtime for plotting interesting stuff appropriately scaled
  *******************************************************/
  public static ArrayList<ISimpleCluster2> returnMostStableDescendants(ISimpleCluster2 isc, double stability_threshold) {
    ISimpleCluster2 descendant_isc;
    ArrayList<ISimpleCluster2> descendants = collectNonleafDescendants(isc);
    ArrayList<ISimpleCluster2> stable_descendants = new ArrayList<ISimpleCluster2>();
    for (Iterator<ISimpleCluster2> iterator = descendants.iterator() ; iterator.hasNext() ; ) {
      descendant_isc = iterator.next();
      if (descendant_isc.getNodeStability() >= stability_threshold) stable_descendants.add(descendant_isc);
    }
    return stable_descendants;
  }

  public static ArrayList<ISimpleCluster2> returnBestScoringDescendants(ISimpleCluster2 isc, double score_cost_threshold) {
    ISimpleCluster2 descendant_isc;
    ArrayList<ISimpleCluster2> descendants = collectNonleafDescendants(isc);
    ArrayList<ISimpleCluster2> low_score_cost_descendants = new ArrayList<ISimpleCluster2>();
    for (Iterator<ISimpleCluster2> iterator = descendants.iterator() ; iterator.hasNext() ; ) {
      descendant_isc = iterator.next();
      if (descendant_isc.getScore() <= score_cost_threshold) low_score_cost_descendants.add(descendant_isc);
    }
    return low_score_cost_descendants;
  }

  public static ArrayList<ISimpleCluster2> returnDescendantsSortedByStability(ISimpleCluster2 isc, int n) {
    ArrayList<ISimpleCluster2> descendants = collectNonleafDescendants(isc);
    descendants = sortISCsByStability(descendants);
    return descendants;
  }

  public static ArrayList<ISimpleCluster2> returnDescendantsSortedByScore(ISimpleCluster2 isc, int n) {
    ArrayList<ISimpleCluster2> descendants = collectNonleafDescendants(isc);
    descendants = sortISCsByScore(descendants);
    return descendants;
  }

  public static ArrayList<ISimpleCluster2> sortISCsByScore(ArrayList<ISimpleCluster2> isc_list) {
     isc_list = sortISCsByFunction(isc_list, BaseSimpleClusterNodeComparator.NODE_SCORE_COMPARATOR);
    return isc_list;
  }

  public static ArrayList<ISimpleCluster2> sortISCsByStability(ArrayList<ISimpleCluster2> isc_list) {
     isc_list = sortISCsByFunction(isc_list, BaseSimpleClusterNodeComparator.NODE_STABILITY_COMPARATOR);
    return isc_list;
  }

  public static ArrayList<ISimpleCluster2> sortISCsByFunction(ArrayList<ISimpleCluster2> isc_list, int comparator_type) {
    BaseSimpleClusterNodeComparator  comparator = BaseSimpleClusterNodeComparator.createSimpleClusterNodeCompartor(comparator_type);
    // This sorts in place; the returned list is the same object as the argument.
    Collections.sort(isc_list, comparator) ;
    return isc_list;
  }

  public static ArrayList<ISimpleCluster2> sortISCsByFunction(ArrayList<ISimpleCluster2> isc_list, BaseSimpleClusterNodeComparator comparator) {
    Collections.sort(isc_list, comparator) ;
    return isc_list;
  }

  public static ArrayList<ISimpleCluster2> collectLeafDescendants(ISimpleCluster2 isc) {
    ArrayList<ISimpleCluster2> descendant_list = new ArrayList<ISimpleCluster2>();
    collectLeafDescendantsAux(isc, descendant_list);
    return descendant_list;
  }

  private static void collectLeafDescendantsAux(ISimpleCluster2 isc, ArrayList<ISimpleCluster2> descendant_list) {
    if (isc.getIsLeafNode()) {
      descendant_list.add(isc);
    }
    else{
      ISimpleCluster2  child1 = isc.getChild1();
      ISimpleCluster2  child2 = isc.getChild2();
      // Every non-leaf node must have two non-null children; a null child throws
      // NullPointerException on the recursive call.
      collectLeafDescendantsAux(child1, descendant_list);
      collectLeafDescendantsAux(child2, descendant_list);
    }
  }

  public static ArrayList<ISimpleCluster2> collectNonleafDescendants(ISimpleCluster2 isc) {
    ArrayList<ISimpleCluster2> descendant_list = new ArrayList<ISimpleCluster2>();
    collectNonleafDescendantsAux(isc, descendant_list);
    return descendant_list;
  }

  private static void collectNonleafDescendantsAux(ISimpleCluster2 isc, ArrayList<ISimpleCluster2> descendant_list) {
    ISimpleCluster2  child1 = isc.getChild1();
    ISimpleCluster2  child2 = isc.getChild2();

    // Nodes are added before their subtrees, so the node passed in comes first and leaves are
    // never included.
    if (!isc.getIsLeafNode()) {
      descendant_list.add(isc);
       if (child1 != null && !child1.getIsLeafNode()) collectNonleafDescendantsAux(child1, descendant_list);
       if (child2 != null && !child2.getIsLeafNode()) collectNonleafDescendantsAux(child2, descendant_list);
    }
  }

  public static ArrayList<ISimpleCluster2> collectNonleafDescendants(ArrayList<ISimpleCluster2> isc2_list) {
    ArrayList<ISimpleCluster2> descendant_list = new ArrayList<ISimpleCluster2>();
    ISimpleCluster2 root;
    for (Iterator<ISimpleCluster2> root_iterator = isc2_list.iterator() ; root_iterator.hasNext() ; ) {
      root = root_iterator.next();
      // Null roots are skipped, such as the single null left by a run that never merged.
      if (root == null) continue;
      ArrayList<ISimpleCluster2> this_root_and_descendants = collectNonleafDescendants(root);
      descendant_list.addAll(this_root_and_descendants);
    }
    return descendant_list;
  }

  /**********************************************************************************************************
                                            DEBUGGING OUTPUT
  **********************************************************************************************************/

  public static void describeRecursive(ISimpleCluster2 isc, int down_to_level) {
    describeRecursive(isc, down_to_level, down_to_level);
  }

  public static void describeRecursive(ISimpleCluster2 isc, int down_to_level, int nlevels) {
    String child1_string = " ";
    String child2_string = " ";

    ISimpleCluster2 child1 = isc.getChild1();
    ISimpleCluster2 child2 = isc.getChild2();

    if (child1 != null) {child1_string = child1.toString();}
    if (child2 != null) {child2_string = child2.toString();}
    // Level 0 prints nothing. The indent counts levels already descended: with nlevels 3 and
    // down_to_level 1 it is 6 spaces.
    if (down_to_level == 0) {
     return;
    }
    else {
      int indent = (nlevels-down_to_level) * 3;
      indentN(indent);
      DebugOutput.println(isc.toString()+" "+isc.getSupportSize()+" "+Util.truncateDoubleString(isc.getScore(), 4)+" "+child1_string+" "+child2_string+" stab: "+Util.truncateDoubleString(isc.getNodeStability(),4));
      if (child1 != null && !child1.getIsLeafNode()) {
        describeRecursive(child1, down_to_level-1, nlevels);
      }
      else {
        // This branch also runs for a null child and then prints a single space.
        indentN(indent+3);DebugOutput.println(child1_string);
      }
      if (child2 != null && !child2.getIsLeafNode()) {
        describeRecursive(child2, down_to_level-1, nlevels);
      }
      else {
        indentN(indent+3);DebugOutput.println(child2_string);
      }
    }
  }

  /**
     Prints the whole tree below isc.
  */
  public static void describeFull(ISimpleCluster2 isc) {
    describeFull(isc, 0);
  }

  private static void describeFull(ISimpleCluster2 isc, int indent) {
    indentN(indent);
    String child1_string = " ";
    String child2_string = " ";

    ISimpleCluster2 child1 = isc.getChild1();
    ISimpleCluster2 child2 = isc.getChild2();

    if (child1 != null) {child1_string = child1.toString();}
    if (child2 != null) {child2_string = child2.toString();}

    DebugOutput.println(isc.toString()+" "+isc.getSupportSize()+" "+Util.truncateDoubleString(isc.getScore(),4)+" "+child1_string+" "+child2_string+" stab: "+Util.truncateDoubleString(isc.getNodeStability(),4));
    if (child1 != null && !child1.getIsLeafNode()) {
      describeFull(child1, indent+3);
    }
    else {
      indentN(indent+3);DebugOutput.println(child1_string);
    }
    if (child2 != null && !child2.getIsLeafNode()) {
      describeFull(child2, indent+3);
    }
    else {
      indentN(indent+3);DebugOutput.println(child2_string);
    }
  }
   /**
      Simple indent method for debugging print location
  */
  public static void indentN(int indent) {
    for (int i=0; i<indent; i++) DebugOutput.print(" ");
  }

  /***************************************************************************
                                        Screening
  ****************************************************************************/

  public static ArrayList<ISimpleCluster2>  pruneClustersBiggerThanThresholdSize(ArrayList<ISimpleCluster2>  cluster_list, int size_threshold) {
    ArrayList<ISimpleCluster2> result = new ArrayList<ISimpleCluster2>();

    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      ISimpleCluster2 isc = iterator.next();
      // Size is measured by support objects, and clusters exactly at the threshold are kept.
      if (isc.getSupportObjects().size() <= size_threshold) result.add(isc);
    }
    return result;
  }

  public static ArrayList<ISimpleCluster2>  pruneClustersByScore(ArrayList<ISimpleCluster2>  cluster_list, double score_threshold) {
    ArrayList<ISimpleCluster2> result = new ArrayList<ISimpleCluster2>();

    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      ISimpleCluster2 isc = iterator.next();
      // Lower scores are better here, so clusters at or below the threshold are kept.
      if (isc.getScore() <= score_threshold) result.add(isc);
    }
    return result;
  }

  public static ArrayList<ISimpleCluster2>  pruneClustersByStability(ArrayList<ISimpleCluster2>  cluster_list, double stability_threshold) {
    ArrayList<ISimpleCluster2> result = new ArrayList<ISimpleCluster2>();

    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      ISimpleCluster2 isc = iterator.next();
      if (isc.getNodeStability() >= stability_threshold) result.add(isc);
    }
    return result;
  }


  /**
   * This calls the instance getNodeFunctionValue on the cluster, not the static method below. It
   * keeps values at or above the threshold, so for the score type it keeps high scores, the
   * reverse of pruneClustersByScore.
   */
  public static ArrayList<ISimpleCluster2>  pruneClustersByFunction(ArrayList<ISimpleCluster2>  cluster_list, int function_type, double threshold) {
    ArrayList<ISimpleCluster2> result = new ArrayList<ISimpleCluster2>();
    double function_value;

    for (Iterator<ISimpleCluster2> iterator = cluster_list.iterator() ; iterator.hasNext() ; ) {
      ISimpleCluster2 isc = iterator.next();
      function_value = isc.getNodeFunctionValue(function_type);
      if (function_value >= threshold) result.add(isc);
    }
    return result;
  }

  public static double getNodeFunctionValue (ISimpleCluster2 isc, int function_type) {
    if (function_type == BaseSimpleClusterNodeComparator.NODE_SCORE_COMPARATOR) {
      return isc.getScore();
    }
    if (function_type == BaseSimpleClusterNodeComparator.NODE_STABILITY_COMPARATOR) {
      return isc.getNodeStability();
    }
    if (function_type == BaseSimpleClusterNodeComparator.NODE_SCORE_STABILITY_COMBO1_COMPARATOR) {
      return getNodeScoreStabilityComboScore(isc);
    }
    else return -10000000; // function type unknown.
  }

  /***************************************************************************
                                 Quality Scoring Methods
  ****************************************************************************/

   /**
     a stability score is the ratio of the parent's cost to the node cost
  */
  public static double getNodeStability(ISimpleCluster2 isc) {
    ISimpleCluster2 parent = isc.getParent();
    double score = isc.getScore();

    // there is no parent, therefore, a 0.0 score for stability.
    if (parent == null) {
      // Roots have no parent, so their stability is 0.0, which ranks them lowest under any
      // positive stability threshold.
      return 0.0;
    }
    // The divisor is Fmath.max(0.0001, score), so a zero or negative node score is treated as
    // 0.0001. For example, parent 0.5 over node 0.2 gives 2.5, and parent 0.5 over node 0 gives
    // 5000.
    double stability = parent.getScore() / Fmath.max(0.0001, score);
    return stability;
  }

  public static double m_good_stability_for_0_score = 0.25;  // going for a score of 0 for the node, what stability would indicate pretty good node quality
  public static double m_good_score_for_1_stability = 0.2; // for a node stability of 1, what is a good score for said node?

  /**
    Returns a score for how stable the node is and how good its own score is.
  */
  public static double getNodeScoreStabilityComboScore(ISimpleCluster2 isc) {
    double stability = isc.getNodeStability();
    double target_good_score_for_node_stability;
    // target score rises linearly with stability, from 0 at m_good_stability_for_0_score to m_good_score_for_1_stability at 1
    double slope = (m_good_score_for_1_stability - 0.0) / (1.0 - m_good_stability_for_0_score);
    target_good_score_for_node_stability = 0.0 + ((stability - m_good_stability_for_0_score) * slope);

    // okay, now how good is our score...
    double combo = target_good_score_for_node_stability - isc.getScore();  // the higher the better
    return combo;
  }

}
