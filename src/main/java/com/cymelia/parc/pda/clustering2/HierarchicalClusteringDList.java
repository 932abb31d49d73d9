package com.cymelia.parc.pda.clustering2;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.IShowCluster;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Drives agglomerative clustering over ISimpleCluster2 objects. Merge candidates ("hypotheses")
 * and the current top-level clusters live in two DLists. Each step takes the lowest-scoring
 * hypothesis and retires its children. It then pairs the winner with the remaining top-level
 * clusters and puts the winner back as a top-level cluster.
 */
public class HierarchicalClusteringDList extends PPDRoot {

	public boolean tell_cluster = false;

    /**
     * Sets whether the clustering should report events of interest like hypothesis creation.
     * Caveat about turning it on:  optimization of parameters in clustering rules
     * will be much easier if "no news is good news"
     *
     * @param  val - should the cluster return events of interest like hypothesis creation etc.?
     *               Default is off.
     *
     */
    public void setTellCluster(boolean val) { tell_cluster = val; }

    ////////////////////////////////////////////////////////////////////////
    public static DecimalFormat format = new DecimalFormat("#0.##");

    ////////////////////////////////////////////////////////////////////////
    public int PRINT_EVERY_NTH_STEP = 1;
    /**
     * Must not be zero, because the progress check takes step_count modulo this value and would
     * throw ArithmeticException.
     */
    public void setPrintEveryNthStep(int val) { PRINT_EVERY_NTH_STEP = val; }

    ////////////////////////////////////////////////////////////////////////
    public DList m_cluster_list;
    public DList m_hypothesis_list;

    ////////////////////////////////////////////////////////////////////////
    public ISimpleCluster2 m_best_cluster;

    ////////////////////////////////////////////////////////////////////////
    public int m_hypothesis_count;

    ////////////////////////////////////////////////////////////////////////
    public double m_score_threshold = -10.0;
    public DList m_cluster_list1;
    public DList m_cluster_list2;
    /**
     * The threshold is handed to the cluster rules for building hypotheses. It only stops the main
     * loop when it is positive, so the default of -10.0 never ends clustering early.
     */
    public void setScoreThreshold(double val) { m_score_threshold = val; }
    public double getScoreThreshold() { return m_score_threshold; }

    ////////////////////////////////////////////////////////////////////////
    //
    //  publics
    /**
     * This method takes in an ArrayList of ISimpleCluster2, converts it into a 
     * DList and hands it to the main clustering method (runTreeClustering).
     * 
     */
    public ISimpleCluster2 runTreeClustering(ArrayList<ISimpleCluster2> isimplecluster_al) {
        // Same as the DList overload; the list is only converted, not filtered.
        DList isimplecluster_dl = Util.arrayListToDList(isimplecluster_al);
        return runTreeClustering(isimplecluster_dl);
    }
    
    
    /**
     *  Use this method to set off an agglomerative clustering process and retrieve
     *  the root cluster found, or null if clustering stopped before a single root was built.
     * 
     *  @param isimplecluster_list is a DList of ISimpleCluster2 objects to cluster. 
     *   
     * 
     */
    public ISimpleCluster2 runTreeClustering(DList isimplecluster_list) {

        // The input must be non-empty, because its first element supplies the clustering rule for
        // the whole run. The passed list is not modified; the loop works on a clone.
        ISimpleCluster2  best_cluster  = null;

        // format is static, so this changes output for every instance. Afterwards 3 prints as
        // "3.00" rather than "3".
        format.setMinimumFractionDigits(2);

        int step_count = 0;

        m_hypothesis_count = 0;

        //  clone the cluster list so that we don't stomp on the passed in cluster list
        DList cluster_list = (DList) isimplecluster_list.clone();

        //  I'm going to use the first cluster in the list as an arbiter
        //  about what kind of clustering rule to use to search
        ISimpleCluster2 cc = (ISimpleCluster2) cluster_list.at(0); 

        //  run initial pairwise clustering
        DList hypothesis_list = Util.arrayListToDList(cc.getClusterRule().buildInitialPairwiseClusters(Util.dListToArrayList(isimplecluster_list),m_score_threshold));
        // The initial pairs are built from the full input with the same threshold. The count below
        // starts from that number of pairs.
        m_hypothesis_list = hypothesis_list;

        // start the hypothesis count with the initial pairwise hypotheses
        m_hypothesis_count = m_hypothesis_list.size();

        m_cluster_list = cluster_list;

        // The loop ends normally only when one top-level cluster remains, and the last winner is
        // then the root. With a single input cluster it never runs.
        while (cluster_list.size() > 1) {

            // Decide which hypothesis is the winner (lowest score)
            best_cluster = findBestCluster(hypothesis_list);

            // A null winner means the hypothesis list was empty or held no score below
            // Double.MAX_VALUE. The remaining top-level clusters are kept as roots with their
            // parents set, and null is returned.
            if (best_cluster == null) {
                m_cluster_list = cluster_list;
                setParentClustersRecursively(m_cluster_list);
                return null;
            }

            // Delete the hypotheses that use the children of the new winner
            hypothesis_list = pruneClusterChildrenAndTheirAssociatesFromClusterList(best_cluster,
                    hypothesis_list);

            // You can be a child only once, so once you've used a child the child node can no
            // longer be used to create more hypotheses
            cluster_list    = pruneClusterChildrenFromClusterList(                  best_cluster, cluster_list);

            // Both children are now off cluster_list and the winner is not yet back on it. So the
            // partner search below cannot pair the winner with itself or with its own children.
            // Reordering these steps would break that.
            m_best_cluster = best_cluster;

            //  use best_cluster to build possibly several new hypotheses
            DList added_clusters = buildNewHypothesesWithCluster(best_cluster,cluster_list);

            //  count the number of hypotheses created by this cluster.
            m_hypothesis_count += added_clusters.size();

            //  put added clusters back on hypothesis list
            hypothesis_list = Util.nappend(added_clusters, hypothesis_list);
            //  put the cluster we used to build hypotheses back on the cluster list
            cluster_list.add(best_cluster);

            // Mirror the working lists into the fields on every step, so they reflect the latest
            // merge even after an early return.
            m_hypothesis_list = hypothesis_list;
            m_cluster_list = cluster_list;

            ////////////////////////////////////////////////////////////////////
            // stop clustering if there are no more hypotheses in the hypothesis list
            if ((hypothesis_list.size() == 0) && (cluster_list.size() > 1)) {

                // Several top-level clusters remain but nothing can merge them, so the result is a
                // forest rather than one tree.
                DebugOutput.println("stopping clustering because cluster_list size is "
                        +cluster_list.size()+" and hypothesis_list is empty.  cluster_list: ");
                DebugOutput.println("Retrieve root clusters found by calling hc.getRootClusters()");

                // Crude check to avoid dumping a huge structure to the screen
                if (cluster_list.size() < 100) {
                	Util.printRawList(cluster_list);
                }

                // then store cluster list, in case somebody wants to call methods
                // on it 
                m_cluster_list = cluster_list;

                // set parent values for all clusters so users of hierarchy
                // won't make an error
                setParentClustersRecursively(m_cluster_list);

                DebugOutput.println("Number of hypotheses considered: "+m_hypothesis_count);

                // Null means the tree is incomplete. getRootClusters() then holds the remaining
                // top-level clusters, each with parents set below it.
                return null;

            }

            //  Print information on this loop through the clusterer
            //
            if ((step_count % PRINT_EVERY_NTH_STEP) == 0) {
                // Progress line: "/", then the top-level cluster count, the hypothesis count and
                // the winner's score.
                DebugOutput.print("/"+cluster_list.size()+" "+hypothesis_list.size()+" "+" "+format.format(best_cluster.getScore()));
            }

            step_count++;

            //
            //  STOPPING CHECK:
            //
            //  Hit score threshold, so stop it!
            //
            if ((m_score_threshold > 0) &&
                    (best_cluster.getScore() > m_score_threshold)) {

                // The winner that crossed the threshold has already been merged into cluster_list,
                // so it is among the stored roots.
                DebugOutput.println("Hit score threshold of "+m_score_threshold+" "+"so bailing out ");

                DebugOutput.println("Retrieve root clusters found by calling hc.getRootClusters()");

                // then store cluster list, in case somebody wants to call methods
                // on it 
                m_cluster_list = cluster_list;

                // set parent values for all clusters so users of hierarchy
                // won't make an error
                setParentClustersRecursively(m_cluster_list);

                DebugOutput.println("Number of hypotheses considered: "+m_hypothesis_count);

                return null;

            }

        } // end of while loop on cluster list

        //  set up parent cluster variables for all clusters
        if (best_cluster != null) {
            // Sets parents only below the root; the root's own parent is left as it was.
            setParentClusterRecursively(best_cluster);
        }

        DebugOutput.println(" HierarchicalClustering:  "+ "Number of hypotheses considered: "+m_hypothesis_count);

        //  keep the final root in the cluster list so getRootClusters() returns it
        m_cluster_list = new DList();
        // If the loop never ran, best_cluster is null and this list holds a single null entry.
        m_cluster_list.add(best_cluster);

        return best_cluster;

    }

    
    /**
     * This method, with no parameters, returns the root clusters inferred in this hierarchical 
     * clustering object. 
     * 
     */
    public DList getRootClusters() {
        // Returns the live field. It is null before any run, holds one root after a full run, and
        // holds the remaining top-level clusters after an early stop.
        return m_cluster_list;
    }


    /**
     * Finds cluster with lowest score.
     * 
     */
    public ISimpleCluster2 findBestCluster(DList cluster_list) {

        //  Ask a helper function to find the best cluster
        DListIterator best_cluster_iterator = findBestClusterDListNode(cluster_list);

        // Null when the list is empty or no score beats Double.MAX_VALUE.
        if (best_cluster_iterator == null) {
            DebugOutput.println("problem:  best_cluster_iterator is NULL ");
            return null;
        }

        //  Extract the best cluster from the node/iterator
        ISimpleCluster2 best_cluster = (ISimpleCluster2) best_cluster_iterator.get();

        return best_cluster;

    }

    /**
     * Finds node in DList with lowest score.
     * 
     */
    public DListIterator findBestClusterDListNode(DList cluster_list) {

        // Returns a node iterator rather than the value, so callers can remove the winner from the
        // DList in place.
        DListIterator best_object_iterator    = null;

        // Starting at MAX_VALUE means a list whose scores are all MAX_VALUE, infinite or NaN
        // yields null.
        double          best_score           = Double.MAX_VALUE;

        //  Loop through possible clusters
        DListIterator iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            ISimpleCluster2 this_cluster = (ISimpleCluster2) iterator.nextElement();

            double this_score = this_cluster.getScore();

            // Strict comparison keeps the first of equal scores, and NaN scores are never chosen.
            if (this_score < best_score) {

                // Clone the iterator so the original can keep advancing, and
                // step the clone back so it points at the current cluster.
                best_object_iterator = (DListIterator) iterator.clone();
                best_object_iterator.retreat();

                best_score    = this_score;


            }
        }

        return best_object_iterator;
    } 

    /**
     * Given a cluster list and a target_child_id, return those clusters on the cluster list
     * that have target_child_id as a child.
     * 
     */
    public DList returnClustersWithChild(DList cluster_list, int target_child_id) {
        DList ok_list = new DList();

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            ISimpleCluster2 this_cluster = (ISimpleCluster2) iterator.nextElement();

            // Matches by id, not identity, so both children must be non-null PPDRoot instances.
            if ( ((PPDRoot)this_cluster.getChild1()).getId() == target_child_id ||
                    ((PPDRoot)this_cluster.getChild2()).getId() == target_child_id ){
                ok_list.add(this_cluster);
            }
        }
        return ok_list;
    } 


    /**
     *
     *  Once you make a cluster that uses a child, the child can't be used to make any more clusters.
     *  Since it's used up, it is removed from the cluster list, which provides the top-level clusters
     *  for the final hierarchy.
     * 
     * 
     */
    public DList pruneClusterChildrenFromClusterList(ISimpleCluster2 isc, DList cluster_list) {

        // Mutates the given list in place and returns that same list.
        cluster_list.remove(isc.getChild1());
        cluster_list.remove(isc.getChild2());

        return cluster_list;

    }

    /**
     *  Prune those hypotheses that are one of the input cluster's children
     *  or that use one of these children;
     *  this assures that you don't use the same child twice 
     * 
     * 
     */
    public DList pruneClusterChildrenAndTheirAssociatesFromClusterList(ISimpleCluster2 isc,DList cluster_list){

        DListIterator iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            Object dlist_object = iterator.nextElement();

            ISimpleCluster2 this_cluster = (ISimpleCluster2) dlist_object;

            // Compared by reference. The winner itself shares both children, so it is removed here
            // too, along with every rival that would reuse either child.
            if (this_cluster == isc.getChild1() ||
                    this_cluster == isc.getChild2() ||
                    this_cluster.getChild1() == isc.getChild1() ||
                    this_cluster.getChild1() == isc.getChild2() ||
                    this_cluster.getChild2() == isc.getChild1() ||
                    this_cluster.getChild2() == isc.getChild2()
            ) {

                //  This cluster is or uses one of our two children, so it needs
                //  to be cleaned out of the hypotheses.  Since we are operating on the
                //  DList directly we need a reference to the node 
                DListIterator dlist_node = (DListIterator) iterator.clone();
                dlist_node.retreat();
                // The main iterator has already moved past this node, so removing it through the
                // copy does not disturb the walk.
                cluster_list.remove(dlist_node);
            }

        }

        return cluster_list;
    }


    /**
     *
     *  Find partners for this cluster among the cluster list and
     *  make new cluster hypotheses that include this one.
     * 
     * 
     */
    public DList buildNewHypothesesWithCluster(ISimpleCluster2 isc, DList cluster_list) {

        DList new_cluster_list = new DList();

        ISimpleCluster2 new_cluster = null;
        DList new_cluster_partners = null;

        //  Ask the cluster rule of this object to take care of the dirty
        //  details of how these get formed
        ISimpleClusterRule cluster_rule = isc.getClusterRule();

        // The partner set is chosen entirely by the winner's own rule. The list passed in holds
        // the top-level clusters without the winner.
        new_cluster_partners = Util.arrayListToDList(cluster_rule.getNewClusterPartners(isc,Util.dListToArrayList(cluster_list)));
        java.util.Enumeration iterator = new_cluster_partners.elements();

        while (iterator.hasMoreElements()) {

            // Loop through the cluster partners
            ISimpleCluster2 icl = (ISimpleCluster2) iterator.nextElement();
            // The rule may decline a pair by returning null, and such partners add nothing. If
            // nothing is formed, the returned list is empty.
            new_cluster = cluster_rule.formNewClusterHypothesis(isc, icl, m_score_threshold);

            // skip partners that yield no hypothesis
            if (new_cluster == null) continue;

            new_cluster_list.add(new_cluster);

        } // end of cluster_list loop 

        //  if you find nothing new, the returned list is empty
        return new_cluster_list;
    }

    /**
     * Builds all pairwise clusters found by clustering rule obtained from first element of object list.
     * 
     * 
     */
    public DList buildInitialPairwiseClusters(DList object_list) throws IllegalArgumentException, IllegalAccessException,
    InvocationTargetException, SecurityException, NoSuchMethodException {

        //  first, validate the object list
        if ((object_list == null) || (object_list.size() == 0)) return null;

        // peek at the first element of this collection and call the
        // method that determines which class defines the rule for
        // initial pairwise cluster building
        Object c = object_list.at(0);

        // Look the method up by reflection
        Class[] parameters = new Class[2];
        // getMethod finds only a public method with exactly these parameter types, (DList,
        // double).
        parameters[0] = DList.class;
        parameters[1] = double.class;

        Object[] p =  new Object[2];

        p[0] = object_list;
        // Autoboxed to Double and unboxed by reflection to match the double parameter.
        p[1] = m_score_threshold;

        Method m = c.getClass().getMethod("returnInitialPairwiseSimpleClusterHypotheses",parameters);
        // The Class object is passed as the receiver. Reflection ignores the receiver only for
        // static methods, so the looked-up method must be static. Null or empty input returns null
        // before any lookup.
        return (DList)  m.invoke(c.getClass(),p);



    }

    /**
     * Points each child at its parent through the whole subtree. Leaves get a parent but are not
     * descended into.
     */
    public void setParentClusterRecursively(ISimpleCluster2 isc) {

        ISimpleCluster2 child;

        if (isc.getChild1() != null) {
            child = isc.getChild1();
            child.setParent(isc);
            // recurse, if not leaf
            if (child.getIsLeafNode() == false) {
                setParentClusterRecursively(child);
            }
        }
        if (isc.getChild2() != null) {
            child = isc.getChild2();
            child.setParent(isc);
            // recurse, if not leaf
            if (child.getIsLeafNode() == false) {
                setParentClusterRecursively(child);
            }
        }
    }

    /**
     * Each top-level cluster is handled as its own root; null entries are not skipped.
     */
    public void setParentClustersRecursively(DList cluster_list) {

        ISimpleCluster2 isc;

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            isc = (ISimpleCluster2) iterator.nextElement();
            setParentClusterRecursively(isc);
        }

        return;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Drawing code for debugging
    //

    //////////////////////////////////////////////////////////////////////////////////////////
    //  Default draw tree function stuff
    //

    public static long m_draw_tree_link_color = s.green;

    public static void setDrawTreeLinkColor(long val) { m_draw_tree_link_color = val; }

    public static long m_draw_tree_object_loc_color = s.blue;

    public static void setDrawTreeObjectLocColor(long val) { m_draw_tree_object_loc_color = val; }


    //////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Utility to show a hypothesis tree
     *
     */
    public static void showRecursive(ISimpleCluster2 isc, int down_to_level) {

        // Draws this node and its links to its children, then recurses with the level reduced by
        // one.
        IPoint isc_loc = null;
        IPoint isc_child1_loc = null;
        IPoint isc_child2_loc = null;

        ISimpleCluster2 isc_child1 = isc.getChild1();
        ISimpleCluster2 isc_child2 = isc.getChild2();

        isc_loc = isc.getLoc();

        // At level 0 the rest of the subtree is drawn as straight lines from this node to every
        // leaf. A negative starting level never reaches 0, so recursion runs to the leaves.
        if (down_to_level == 0) {
            HierarchicalClusteringDList.walkDownViewLineToLeaves(isc,m_draw_tree_link_color);
            return;
        }

        // Leaves and nodes without a location get no circle. The radius is 2*(level+1), e.g. 8 at
        // level 3, so nodes nearer the top are drawn larger.
        if ((isc == null)||(isc.getIsLeafNode()) || (isc_loc == null)) {
            return;
        }

        //  This isc must be valid, draw it too
        s.viewCircle(isc_loc.getXf(), isc_loc.getYf(),2*(down_to_level+1),m_draw_tree_object_loc_color);

        if (isc_child1 != null) {
            isc_child1_loc = isc_child1.getLoc();
            if (isc_child1_loc != null) {
                s.viewLineSegment(isc_loc,isc_child1_loc,m_draw_tree_link_color);
            }
            if (isc_child1.getIsLeafNode() == false) {
                showRecursive(isc_child1,down_to_level-1);
            }
        }
        if (isc_child2 != null) {
            isc_child2_loc = isc_child2.getLoc();
            if (isc_child2_loc != null) {
                s.viewLineSegment(isc_loc,isc_child2_loc,m_draw_tree_link_color);
            }
            if (isc_child2.getIsLeafNode() == false) {
                showRecursive(isc_child2,down_to_level-1);
            }
        }
    }

    /**
     * Erases what showRecursive drew. Call it with the same node and level, or different shapes
     * are removed.
     */
    public static void unShowRecursive(ISimpleCluster2 isc, int down_to_level) {

        IPoint isc_loc = null;
        IPoint isc_child1_loc = null;
        IPoint isc_child2_loc = null;

        ISimpleCluster2 isc_child1 = isc.getChild1();
        ISimpleCluster2 isc_child2 = isc.getChild2();

        isc_loc = isc.getLoc();

        if (down_to_level == 0) {
            HierarchicalClusteringDList.walkDownUnViewLineToLeaves(isc);
            return;
        }

        if ((isc == null)||(isc.getIsLeafNode()) || (isc_loc == null)) {
            return;
        }

        //  This isc must be valid, undraw it too
        s.unViewCircle(isc_loc.getXf(), isc_loc.getYf(),2*(down_to_level+1));

        if (isc_child1 != null) {
            isc_child1_loc = isc_child1.getLoc();
            if (isc_child1_loc != null) {
                s.unViewLineSegment(isc_loc,isc_child1_loc);
            }
            if (isc_child1.getIsLeafNode() == false) {
                unShowRecursive(isc_child1,down_to_level-1);
            }
        }
        if (isc_child2 != null) {
            isc_child2_loc = isc_child2.getLoc();
            if (isc_child2_loc != null) {
                s.unViewLineSegment(isc_loc,isc_child2_loc);
            }
            if (isc_child2.getIsLeafNode() == false) {
                unShowRecursive(isc_child2,down_to_level-1);
            }
        }
    }


    /**
     * Shows only the leaves, recursing through non-leaf children. Leaves that are not
     * SimpleClusterNode are cast to PPDRoot.
     */
    public static void walkDownViewLeaves(ISimpleCluster2 isc, long mode) {
        ISimpleCluster2 child1 = isc.getChild1();
        ISimpleCluster2 child2 = isc.getChild2();
        if ((child1 != null) && (child1.getIsLeafNode() == false)) {
            walkDownViewLeaves(child1,mode);
        }
        else if ((child1 != null) && child1.getIsLeafNode()) {
            if (child1 instanceof SimpleClusterNode) {
                ((SimpleClusterNode) child1).showObject(mode);
            } else {
                // Generic PPDRoot
                ((PPDRoot)child1).view(0L,mode);
            }
        }
        if ((child2 != null) && (child2.getIsLeafNode() == false)) {
            walkDownViewLeaves(child2,mode);
        }
        else if ((child2 != null) && child2.getIsLeafNode()) {
            if (child2 instanceof SimpleClusterNode) {
                ((SimpleClusterNode) child2).showObject(mode);
            } else {
                //Generic PPDRoot
                ((PPDRoot)child2).view(0L,mode);
            }
        }
    }

    /**
     * Erases leaves shown by walkDownViewLeaves, with the same PPDRoot cast for other leaf types.
     */
    public static void walkDownUnViewLeaves(ISimpleCluster2 isc) {
        ISimpleCluster2 child1 = isc.getChild1();
        ISimpleCluster2 child2 = isc.getChild2();
        if ((child1 != null) && (child1.getIsLeafNode() == false)) {
            walkDownUnViewLeaves(child1);
        }
        else if ((child1 != null) && child1.getIsLeafNode()) {
            if (child1 instanceof SimpleClusterNode) {
                ((SimpleClusterNode) child1).unShowObject();
            } else {
                // Generic PPDRoot
                ((PPDRoot)child1).unView(0L);
            }
        }
        if ((child2 != null) && (child2.getIsLeafNode() == false)) {
            walkDownUnViewLeaves(child2);
        }
        else if ((child2 != null) && child2.getIsLeafNode()) {
            if (child2 instanceof SimpleClusterNode) {
                ((SimpleClusterNode) child2).unShowObject();
            } else {
                //Generic PPDRoot
                ((PPDRoot)child2).unView(0L);
            }
        }
    }


    /**
     * Every line goes from a leaf to this starting node's location, not to the leaf's own parent.
     */
    public static void walkDownViewLineToLeaves(ISimpleCluster2 isc, long mode) {
        IPoint center_loc = isc.getLoc();
        walkDownViewLineToLeavesAux(isc,center_loc,mode);
        return;
    }

    /**
     * center_loc is passed down unchanged so all lines meet at the top node.
     */
    public static void walkDownViewLineToLeavesAux(ISimpleCluster2 isc, IPoint center_loc, long mode) {

        ISimpleCluster2 child1 = isc.getChild1();
        ISimpleCluster2 child2 = isc.getChild2();

        IPoint child1_loc = null;
        IPoint child2_loc = null;

        if ((child1 != null) && (child1.getIsLeafNode() == false)) {
            walkDownViewLineToLeavesAux(child1, center_loc, mode);
        }
        else if ((child1 != null) && child1.getIsLeafNode()) {
            child1_loc = child1.getLoc();
            if (child1_loc != null) {
                s.viewLineSegment(child1_loc,center_loc,mode);
            }
        }
        if ((child2 != null) && (child2.getIsLeafNode() == false)) {
            walkDownViewLineToLeavesAux(child2, center_loc, mode);
        }
        else if ((child2 != null) && child2.getIsLeafNode()) {
            child2_loc = child2.getLoc();
            if (child2_loc != null) {
                s.viewLineSegment(child2_loc,center_loc,mode);
            } 
        }
        return;
    }


    /**
     * Mirror of walkDownViewLineToLeaves, erasing the same leaf-to-top lines.
     */
    public static void walkDownUnViewLineToLeaves(ISimpleCluster2 isc) {
        IPoint center_loc = isc.getLoc();
        walkDownUnViewLineToLeavesAux(isc,center_loc);
        return;
    }

    public static void walkDownUnViewLineToLeavesAux(ISimpleCluster2 isc, IPoint center_loc) {

        ISimpleCluster2 child1 = isc.getChild1();
        ISimpleCluster2 child2 = isc.getChild2();

        IPoint child1_loc = null;
        IPoint child2_loc = null;

        if ((child1 != null) && (child1.getIsLeafNode() == false)) {
            walkDownUnViewLineToLeavesAux(child1, center_loc);
        }
        else if ((child1 != null) && child1.getIsLeafNode()) {
            child1_loc = child1.getLoc();
            if (child1_loc != null) {
                s.unViewLineSegment(child1_loc,center_loc);
            }
        }
        if ((child2 != null) && (child2.getIsLeafNode() == false)) {
            walkDownUnViewLineToLeavesAux(child2, center_loc);
        }
        else if ((child2 != null) && child2.getIsLeafNode()) {
            child2_loc = child2.getLoc();
            if (child2_loc != null) {
                s.unViewLineSegment(child2_loc,center_loc);
            } 
        }
        return;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Display of cluster lists
    //

    public static void showClusters(DList isc_cluster_list) {

        // Defaults to the hierarchy perspective drawn in green.
        HierarchicalClusteringDList.showClusters(isc_cluster_list,SimpleClusterNode.HIERARCHY,s.green);

    }

    public static void showClusters(DList cluster_list, long perspective, long mode) {

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            Object object = iterator.nextElement();

            IShowCluster2 iscluster;
     
            // Elements that do not implement IShowCluster2 are skipped silently.
            if (object instanceof IShowCluster2) {
                iscluster = (IShowCluster2) object;
                iscluster.show(perspective,mode);
            }

        }

    }


    public static void unShowClusters(DList cluster_list, long perspective) {

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            Object object = iterator.nextElement();

            IShowCluster2 iscluster;
     
            if (object instanceof IShowCluster2) {
                iscluster = (IShowCluster2) object;
                iscluster.unShow(perspective);
            }

        }

    }

    ////////////////////////////////////////////////////////////////////////
    //
    //  Redisplay

    //  Show a cluster list through the cluster interface
    public static void runThroughClusters(DList cluster_list) {
        // Defaults to perspective 2.
        runThroughClusters(cluster_list,2);
    }


    public static void runThroughClusters(DList cluster_list, int perspective) {

        int count = 0;

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            Object object = iterator.nextElement();

            IShowCluster icluster;
            IShowCluster2 iscluster2;
            Point point;

            // IShowCluster is tested first, so an object implementing both interfaces is shown and
            // hidden through IShowCluster.
            if (object instanceof IShowCluster) {
                icluster = (IShowCluster) object; 
                icluster.describe();
                icluster.show(perspective,s.blue);
            }
            else if (object instanceof IShowCluster2) {
                iscluster2 = (IShowCluster2) object; 
                iscluster2.describe();
                iscluster2.show(perspective,s.blue);
            }
            else if (object instanceof Point) {
                point = (Point) object;
                point.view(0L,s.blue);
            }
            s.repaintDisplay();
            // Pauses after each element so it can be inspected before it is hidden again.
            s.pause();

            if (object instanceof IShowCluster) {
                icluster = (IShowCluster) object; 
                icluster.unShow(perspective);
            } else if (object instanceof IShowCluster2) {
                iscluster2 = (IShowCluster2) object; 
                iscluster2.unShow(perspective);
            } else if (object instanceof Point) {
                // Points are restored in their default color rather than left erased.
                point = (Point) object; 
                point.unView(0L);
                // View in default color now
                point.view();
            }
        }
        s.repaintDisplay();

    }


    ////////////////////////////////////////////////////////////////////////
    //
    //  Node stability
    //


    /**
     *  Return non-leaf descendants of this clustering node whose stability is at least
     *  the stability threshold argument
     *
     */
    public static DList returnMostStableDescendants(ISimpleCluster2 isc,
            double stability_threshold) {
        // Includes isc itself when it is not a leaf. The threshold is inclusive.
        DList descendants = collectNonleafDescendants(isc);

        DList stable_descendants = new DList();

        Enumeration iterator = descendants.elements();

        while (iterator.hasMoreElements()) {
            ISimpleCluster2 descendant_isc = (ISimpleCluster2) iterator.nextElement();
            if (descendant_isc.getNodeStability() >= stability_threshold) {
                stable_descendants.add(descendant_isc);
            }
        }

        return stable_descendants;
    }


    /**
     *  Return non-leaf descendants of this clustering node whose score cost
     *  is not above the score cost threshold
     *
     */
    public static DList returnBestScoringDescendants(ISimpleCluster2 isc,
            double score_cost_threshold) {
        // Keeps scores at or below the threshold, so equal scores pass.
        DList descendants = collectNonleafDescendants(isc); 

        DList low_score_cost_descendants = new DList();

        Enumeration iterator = descendants.elements();

        while (iterator.hasMoreElements()) {
            ISimpleCluster2 descendant_isc = (ISimpleCluster2) iterator.nextElement();
            if (descendant_isc.getScore() <= score_cost_threshold) {
                low_score_cost_descendants.add(descendant_isc);
            }
        }

        return low_score_cost_descendants;
    }


    /**
     *  Return the non-leaf descendants of this clustering node sorted by stability.
     *
     */
    public static DList returnDescendantsSortedByStability(ISimpleCluster2 isc, int n) {

        DList descendants = collectNonleafDescendants(isc); 

        // Sorts in place; the list returned is the one collected above.
        descendants = sortISCsByStability(descendants);

        return descendants;
    }


    /**
     *  Return the non-leaf descendants of this clustering node sorted by score.
     *
     */
    public static DList returnDescendantsSortedByScore(ISimpleCluster2 isc, int n) {

        DList descendants = collectNonleafDescendants(isc); 

        sortISCsByScore(descendants);

        return descendants;
    }


    public static DList sortISCsByScore(DList isc_list){
        return sortISCsByFunction(isc_list,BaseSimpleClusterNodeComparator.NODE_SCORE_COMPARATOR);
    }


    public static DList sortISCsByStability(DList isc_list){
        return sortISCsByFunction(isc_list,BaseSimpleClusterNodeComparator.NODE_STABILITY_COMPARATOR);
    }


    /**
     *  Order a list of ISCs in place using the comparator of the given type
     *
     */
    public static DList sortISCsByFunction(DList isc_list,int comparator_type) {

        BaseSimpleClusterNodeComparator comparator = BaseSimpleClusterNodeComparator.createSimpleClusterNodeCompartor(comparator_type);

        // Sorts the DList in place and returns the same list.
        Sorting.sort(isc_list, comparator);

        return isc_list;

    }


    /**
     *  Order a list of ISCs in place using the given comparator
     *
     */
    public static DList sortISCsByFunction(DList isc_list,BaseSimpleClusterNodeComparator comparator){

        Sorting.sort(isc_list, comparator); 

        return isc_list;

    }

    ////////////////////////////////////////////////////////////////////////
    //
    //  Code for collecting leaf descendents of clustering node
    // 
    //

    public static DList collectLeafDescendants(ISimpleCluster2 isc) {

        // Leaves are collected child1 before child2.
        DList descendant_list = new DList();

        collectLeafDescendantsAux(isc,descendant_list);

        return descendant_list;
    }


    private static void collectLeafDescendantsAux(ISimpleCluster2 isc,
            DList descendant_list) {

        // Every non-leaf reached here must have two non-null children.
        if (isc.getIsLeafNode()) {
            descendant_list.add(isc);
        } else {

            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();

            collectLeafDescendantsAux(child1,descendant_list);
            collectLeafDescendantsAux(child2,descendant_list);
        }
    }


    /**
     * Pre-order, with a node before its subtrees. A leaf start yields an empty list.
     */
    public static DList collectNonleafDescendants(ISimpleCluster2 isc) {

        DList descendant_list = new DList();

        collectNonleafDescendantsAux(isc,descendant_list);

        return descendant_list;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    //  Code for collecting non-leaf descendents of clustering node 
    // 
    //

    private static void collectNonleafDescendantsAux(ISimpleCluster2 isc,
            DList descendant_list) {

        ISimpleCluster2 child1 = isc.getChild1();
        ISimpleCluster2 child2 = isc.getChild2();

        if (!isc.getIsLeafNode()) {
            descendant_list.add(isc);
            if ((child1 != null) && (child1.getIsLeafNode() == false)) {
                collectNonleafDescendantsAux(child1,descendant_list);
            }
            if ((child2 != null) && (child2.getIsLeafNode() == false)) {
                collectNonleafDescendantsAux(child2,descendant_list);
            }
        }
    }


    /**
     * Take a dlist of hierarchies of these things and return all the nonleaf nodes
     * 
     * 
     */
    public static DList collectNonleafDescendants(DList isc2_list) {

        DList descendant_list = new DList();
        DList this_root_and_descendants;

        ISimpleCluster2 root;

        java.util.Enumeration root_iterator = isc2_list.elements();

        while (root_iterator.hasMoreElements()) {

            root = (ISimpleCluster2) root_iterator.nextElement();

            // Null roots are skipped.
            if (root == null) {
                continue;
            } 

            this_root_and_descendants = collectNonleafDescendants(root);

            descendant_list = Util.nappend(descendant_list,this_root_and_descendants);

        }

        return descendant_list;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    //  Debug describe functions
    //

    public static void describeRecursive(ISimpleCluster2 isc, int down_to_level) {
        // Indentation starts at 0 for the top node.
        describeRecursive(isc,down_to_level,down_to_level);
    }

    public static void describeRecursive(ISimpleCluster2 isc, int down_to_level,
            int nlevels) {

        String child1_string   = " ";
        String child2_string   = " ";

        ISimpleCluster2 child1 = isc.getChild1();
        ISimpleCluster2 child2 = isc.getChild2();

        if (child1 != null) child1_string = child1.toString();
        if (child2 != null) child2_string = child2.toString();

        // At level 0 nothing is printed for this node. Its parent has already printed a leaf or
        // missing child on its own line.
        if (down_to_level == 0) {
            return;
        }

        // Three spaces per level, e.g. nlevels 4 at level 2 gives 6 spaces.
        int indent = (nlevels - down_to_level)*3;
        HierarchicalClusteringDList.indentN(indent);

        DebugOutput.println(isc.toString() + " " +
                isc.getSupportSize() + " " +
                Util.truncateDoubleString(isc.getScore(),4) + " " +
                child1_string + " " +
                child2_string + " stab: " +
                Util.truncateDoubleString(isc.getNodeStability(),4));

        // A missing child is printed as " " on its own line.
        if ((child1 != null) && (child1.getIsLeafNode() == false)) { 
            describeRecursive(child1,down_to_level-1,nlevels);
        } else {
            HierarchicalClusteringDList.indentN(indent+3);
            DebugOutput.println(child1_string);
        }
        if ((child2 != null) && (child2.getIsLeafNode() == false)) { 
            describeRecursive(child2,down_to_level-1,nlevels);
        } else {
            HierarchicalClusteringDList.indentN(indent+3);
            DebugOutput.println(child2_string);
        }
    }

    public static void describeFull(ISimpleCluster2 isc) {
        describeFull(isc,0);
    }


    /**
     * Unlike describeRecursive, there is no depth limit; the walk always goes to the leaves.
     */
    private static void describeFull(ISimpleCluster2 isc, int indent) {

        HierarchicalClusteringDList.indentN(indent);
        String child1_string   = " ";
        String child2_string   = " ";

        ISimpleCluster2 child1 = isc.getChild1();
        ISimpleCluster2 child2 = isc.getChild2();

        if (child1 != null) child1_string = child1.toString();
        if (child2 != null) child2_string = child2.toString();

        DebugOutput.println(isc.toString() + " " +
                isc.getSupportSize() + " " +
                Util.truncateDoubleString(isc.getScore(),4) + " " +
                child1_string + " " +
                child2_string + " stab: " +
                Util.truncateDoubleString(isc.getNodeStability(),4));

        if ((child1 != null) && (child1.getIsLeafNode() == false)) { 
            describeFull(child1,indent+3);
        } else { 
            HierarchicalClusteringDList.indentN(indent+3);
            DebugOutput.println(child1_string);
        }
        if ((child2 != null) && (child2.getIsLeafNode() == false)) { 
            describeFull(child2,indent+3);
        } else { 
            HierarchicalClusteringDList.indentN(indent+3);
            DebugOutput.println(child2_string);
        }
    }


    public static void indentN(int indent) {
        for (int i=0; i < indent; i++) {
            DebugOutput.print(" ");
        }
    }


    /**
     *  This method takes a list of ISimpleCluster2 objects and
     *  an integer size threshold, and returns those clusters whose support size
     *  is not bigger than that threshold.
     * 
     */
    public static DList pruneClustersBiggerThanThresholdSize(DList cluster_list, int size_threshold) {

        DList result = new DList();

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            ISimpleCluster2 isc = (ISimpleCluster2) iterator.nextElement();

            // Counts getSupportObjects(), not getSupportSize(). The bound is inclusive.
            if (isc.getSupportObjects().size() <= size_threshold) {
                result.add(isc);
            }
        }

        return result;

    }


    /**
     *  This method takes a list of ISimpleCluster2 objects and
     *  a score threshold, and returns those clusters with scores not above
     *  that threshold.
     * 
     */
    public static DList pruneClustersByScore(DList cluster_list, double score_threshold) {

        DList result = new DList();

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            ISimpleCluster2 isc = (ISimpleCluster2) iterator.nextElement();

            // Inclusive, so a score equal to the threshold is kept.
            if (isc.getScore() <= score_threshold) {
                result.add(isc);
            }
        }

        return result;

    }


    /**
     *  This method takes a list of ISimpleCluster2 objects and
     *  a stability threshold, and returns those clusters with stabilities
     *  at least that threshold.
     * 
     */
    public static DList pruneClustersByStability(DList cluster_list, double stability_threshold) {

        DList result = new DList();

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            ISimpleCluster2 isc = (ISimpleCluster2) iterator.nextElement();

            // Inclusive lower bound.
            if (isc.getNodeStability() >= stability_threshold) {
                result.add(isc);
            }
        }

        return result;

    }


    /////////////////////////////////////////////////////////////////////////
    //
    //  Keep the clusters whose node function value reaches the threshold
    //
    public static DList pruneClustersByFunction(DList cluster_list, int function_type, double threshold) {

        // Always keeps values at or above the threshold, whatever the function. For the score
        // function that keeps the higher-cost clusters, the opposite of pruneClustersByScore.
        DList result = new DList();

        double function_value;

        java.util.Enumeration iterator = cluster_list.elements();

        while (iterator.hasMoreElements()) {

            ISimpleCluster2 isc = (ISimpleCluster2) iterator.nextElement();
            function_value = isc.getNodeFunctionValue(function_type);

            if (function_value >= threshold) {
                result.add(isc);
            }

        }

        return result;

    }


    public static double getNodeFunctionValue(ISimpleCluster2 isc, int function_type) {

        // Unknown types yield -0.1e8, i.e. -10,000,000, so any threshold above that excludes them.
        if (function_type == BaseSimpleClusterNodeComparator.NODE_SCORE_COMPARATOR) return isc.getScore();
        else if (function_type == BaseSimpleClusterNodeComparator.NODE_STABILITY_COMPARATOR) return isc.getNodeStability();
        else if (function_type == BaseSimpleClusterNodeComparator.NODE_SCORE_STABILITY_COMBO1_COMPARATOR) return getNodeScoreStabilityComboScore(isc);
        else return -0.1e8;

    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Score and node stability evaluation
    //

    public static double getNodeStability(ISimpleCluster2 isc) {

        // A root has no parent, so its stability is 0.0.
        ISimpleCluster2 parent = isc.getParent();
        double score = isc.getScore();

        if (parent == null) return 0.0;

        //
        //  ratio of the parent's score to this node's score
        //  (the node score is floored at 0.0001)
        //
        double stability = (parent.getScore()/Fmath.max(0.0001,score));

        // Parent score over this score, with the denominator floored at 0.0001. E.g. 0.5 over 0.1
        // gives 5.0, and 0.5 over 0 gives 5000.
        return stability;
    }


    /**
     * The target score is 0 at stability 0.25 and rises linearly to 0.20 at stability 1.0.
     */
    public static double m_good_stability_for_0_score = 0.25;
    public static double m_good_score_for_1_stability = 0.20;

    public static double getNodeScoreStabilityComboScore(ISimpleCluster2 isc) {

        double stability = isc.getNodeStability();

        // With the defaults: 0.20/(1.0-0.25) = 0.2667.
        double slope = (m_good_score_for_1_stability - 0)/(1.0 - m_good_stability_for_0_score);

        double target_good_score_for_node_stability = (0.0 + (stability - m_good_stability_for_0_score)*slope);

        //  if you get the stability you want and you are equal to the target score,
        //  this gets you 0.0, the magic number

        double combo = (target_good_score_for_node_stability - isc.getScore());

        // Positive when the score is under the target for its stability. E.g. stability 1.0 and
        // score 0.1 give 0.20-0.1 = 0.1.
        return combo;

    }

}
