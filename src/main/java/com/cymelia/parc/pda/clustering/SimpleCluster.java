/*
 * Builds a binary cluster tree bottom-up over a list of objects and offers helpers to filter,
 * draw, erase and inspect the result. The static cluster_rule chooses how pairs are formed and
 * scored. runTreeClustering first builds a list of candidate pairs, called hypotheses. It then
 * repeatedly takes the lowest-scoring hypothesis and drops every hypothesis that shares a child
 * with it. In the active list it replaces the two children with the merged cluster, then pairs the
 * merged cluster with its candidates to make new hypotheses. All state is static (the rule, the
 * debug switches, the score threshold and snapshot lists readable after a run), so each run
 * overwrites what the previous one left.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TokenPair;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.text.DecimalFormat;
import java.util.Enumeration;

/** Manages the procedures around doing clustering of points, which
    could be clusterable points, but also bitmap objects.  Clusters are
    built agglomeratively: the best pairwise hypothesis is repeatedly
    merged and new hypotheses are formed with the merged cluster.
*/

@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public class SimpleCluster {

    // m_tell_cluster == true will cause some feedback on StdOut about 
    // progress of clustering.
    // use setTellCluster to change

    public static boolean m_tell_cluster = false;
    public static void setTellCluster(boolean val){m_tell_cluster = val;}

    // Shared formatter for scores in the progress output; runTreeClustering raises its minimum
    // fraction digits to 2, so from then on a score of 3.5 prints as 3.50.
    public static DecimalFormat format = new DecimalFormat("#0.##");

    public static final int SIMPLE_POINT_CLUSTER_RULE = 0;                   // makes SimplePointClusters
   
    // No builder or pairing branch in this class handles this value, and the progress banner
    // reports it as an unknown rule.
    public static final int SIMPLE_CURVILINEAR_CLUSTER_RULE = 1;
   
    public static final int SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE = 2; // makes SimpleBitmapObjectProximityClusters
   
    public static final int SIMPLE_FLOW_FIELD_OBJECT_PROXIMITY_CLUSTER_RULE = 3; // makes SimpleFlowFieldObjectProximityClusters
   
    public static final int BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE = 4; // makes BitmapObjectRectilinearProximityClusters
 
    public static final int TOKEN_PAIR_CLUSTER_RULE = 5; // makes TokenPairClusters
 

    public static final int TEXT_COLUMN_CLUSTER_RULE = 6; // makes TextColumnClusters
 

    // Only the progress banner in runTreeClustering names this rule; the hypothesis builders have
    // no branch for it.
    public static final int BOUNDING_BOX_CLUSTER_RULE = 7;
 

    // Read at every dispatch in this class, and the builders cast leaves and hypotheses to the
    // classes of the chosen rule, so it must match the element types of the list given to
    // runTreeClustering.
    public static int cluster_rule = BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE; // default, but override when you want

    // Set this before runTreeClustering and leave it alone during a run, because each step reads
    // it again and a change would mix rules within one tree.
    public static void setClusterRule(int rule_code){cluster_rule = rule_code;}


    // Used as a modulus in runTreeClustering before m_tell_cluster is tested, so it must be
    // non-zero even when progress output is off; with 5, steps 0, 5, 10 and so on are printed.
    public static int PRINT_EVERY_NTH_STEP = 1; // print every nth clustering step when doing runTreeClustering

    public static void setPrintEveryNthStep(int val) {PRINT_EVERY_NTH_STEP=val;}

    // m_score_threshold is used to quit clustering if the best cluster's score is above this threshold.
    // a value of zero or less turns it off.
    public static float m_score_threshold = -10.0F;
    
    public static void setScoreThreshold(float val) {m_score_threshold=val;}

    // Returns the root of the finished tree, or null in three cases: the input has fewer than two
    // elements, no best hypothesis is found, or the score threshold stops the run. In the
    // threshold case the partial forest is left in m_bcluster_list. The merging works on a clone
    // of the input list, while hypotheses are built from its elements.
    public static ISimpleCluster runTreeClustering(DList isimplecluster_list) {
	ISimpleCluster best_cluster = null;
	DList hypotheses_list = new DList();
	DList cluster_list = new DList();
	format.setMinimumFractionDigits(2);
	int step_count = 0;
	// Prints the rule name once at the start when progress output is on.
	if (m_tell_cluster == true) {
	    DebugOutput.print("runClustering TREE ");
	    if (cluster_rule == SIMPLE_POINT_CLUSTER_RULE) {
		DebugOutput.println("  SIMPLE_POINT_CLUSTER_RULE ");
	    }
	    else if (cluster_rule == SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE) {
		DebugOutput.println("  SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE ");
	    }
	    else if (cluster_rule == SIMPLE_FLOW_FIELD_OBJECT_PROXIMITY_CLUSTER_RULE) {
		DebugOutput.println("  SIMPLE_FLOW_FIELD_OBJECT_PROXIMITY_CLUSTER_RULE ");
	    }
	    else if (cluster_rule == BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE) {
		DebugOutput.println("  BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE ");
	    }
	    else if (cluster_rule == TOKEN_PAIR_CLUSTER_RULE) {
		DebugOutput.println("  TOKEN_PAIR_CLUSTER_RULE ");
	    }
	    else if (cluster_rule == TEXT_COLUMN_CLUSTER_RULE) {
		DebugOutput.println("  TEXT_COLUMN_CLUSTER_RULE ");
	    }
	    else if (cluster_rule == BOUNDING_BOX_CLUSTER_RULE) {
		DebugOutput.println("  BOUNDING_BOX_CLUSTER_RULE ");
	    }
	    else {
		DebugOutput.println("  Unknown CLUSTER_RULE ");
	    }
	}
	// Active clusters: the list starts as the leaves, and each step removes the two children of
	// the merge and adds the merged cluster, so it shrinks by one per step; for example 5 leaves
	// need 4 merges to reach one root.
	cluster_list = (DList)isimplecluster_list.clone();
	hypotheses_list = buildInitialPairwiseClusters(isimplecluster_list);
	// Publishes the working lists in static fields so they can be inspected during or after a run;
	// they are refreshed after every merge below.
	bhypothesis_list = hypotheses_list;
	m_bcluster_list = cluster_list;
	while (cluster_list.size() > 1) {
	    // Lowest score wins; null means the hypothesis list is empty or every score is at or above
	    // 10000000.
	    best_cluster = findBestCluster(hypotheses_list);
	    if (best_cluster == null) {
		break;
	    }
	    // Must run before new hypotheses are built: it discards the chosen hypothesis itself and
	    // every other one using either of its children, since those children are now absorbed into
	    // the merged cluster.
	    hypotheses_list = pruneClusterChildrenAndTheirAssociatesFromClusterList(best_cluster,hypotheses_list);
	    cluster_list = pruneClusterChildrenFromClusterList(best_cluster,cluster_list);
	    bbest_cluster = best_cluster;
	    // Runs after the children are removed and before the merged cluster joins cluster_list.
	    // This ordering means the rules that pair against the whole active list never pair the
	    // merged cluster with itself or with its own children.
	    DList added_clusters = buildNewHypothesesWithCluster(best_cluster,cluster_list);
	    hypotheses_list = Util.nappend(added_clusters,hypotheses_list);
	    cluster_list.add(best_cluster);
	    bhypothesis_list = hypotheses_list;
	    m_bcluster_list = cluster_list;
	    // Several active clusters remain but nothing is left to merge, so the latest merge is
	    // returned as the root after parent links are set beneath it; the other active clusters
	    // are not attached to it.
	    if ((hypotheses_list.size() == 0) && (cluster_list.size() > 1)) {
		DebugOutput.println("maybe a problem, cluster_list size is "+
				    cluster_list.size() + " but hypothesis_list is empty.  Last best_cluster = "+best_cluster.toString()+ " cluster_list: ");
		Util.printRawList(cluster_list);
		if (best_cluster != null) {
		    setParentClusterRecursively(best_cluster);
		}
		return best_cluster;
	    }
	    else { // normal
		// Progress entry: active cluster count, hypothesis count and the score of this merge.
		if ((step_count % PRINT_EVERY_NTH_STEP == 0) && (m_tell_cluster == true)) {
		    DebugOutput.print("/"+cluster_list.size()+" "+hypotheses_list.size()+" "+" "+format.format(best_cluster.getScore()));
		}
		step_count++;
	    }
	    // Only a positive threshold takes effect; the default -10 never stops the run. With
	    // threshold 2.5, a merge scoring 3.1 is still applied, then parents are set on every
	    // active cluster and null is returned.
	    if ((m_score_threshold > 0.0F) && (best_cluster.getScore() > m_score_threshold)) {
		DebugOutput.println("Hit score threshold of "+m_score_threshold + " so bailing out ");
		DebugOutput.println("Find the clusters in SimpleCluster.m_bcluster_list");
		m_bcluster_list = cluster_list;
		setParentClustersRecursively(m_bcluster_list);
		return null;
	    }
	}
	// Normal end with one active cluster, which is the last merge; setting parents from it links
	// every node of the tree.
	if (best_cluster != null) {
	    setParentClusterRecursively(best_cluster);
	}
	return best_cluster;
    }


    // Holds the list being searched when findBestCluster found no node or paused on m_break_id, so
    // it can be inspected afterwards.
    public static DList stupid_cluster_list = null;

    // Debug id: findBestCluster pauses when either child of the chosen hypothesis has this id; the
    // default -1 matches only a child whose id is -1.
    public static int m_break_id = -1;

    public static DList cluster_list1;
    public static DList cluster_list2;

    public static void setBreakID(int break_id) {m_break_id=break_id;}

    // Snapshots of runTreeClustering's hypothesis list, latest merge and active list, updated
    // after each merge.
    public static DList bhypothesis_list;
    public static ISimpleCluster bbest_cluster;
    public static DList m_bcluster_list;


    // Wraps findBestClusterDListNode, returning the element at the found position, or null when no
    // position was found. The chosen cluster's children are cast to PPDRoot for the id check, so
    // they must be PPDRoot instances.
    public static ISimpleCluster findBestCluster(DList cluster_list) {
	DListIterator best_cluster_iterator = findBestClusterDListNode(cluster_list);
	if (best_cluster_iterator == null) {
	    DebugOutput.println("problem:  best_cluster_iterator is NULL ");
	    stupid_cluster_list = cluster_list;
	    return null;
	}
	ISimpleCluster best_cluster = (ISimpleCluster)best_cluster_iterator.get();
	// Debug hook: on a matching id it prints and describes the cluster, keeps the list, then calls
	// s.pause() before returning it.
	if ((((PPDRoot)best_cluster.getChild1()).getId() == m_break_id) ||
	    (((PPDRoot)best_cluster.getChild2()).getId() == m_break_id)) {
	    DebugOutput.println("pausing at best cluster "+best_cluster.toString());
	    ((SimpleFlowFieldObjectProximityCluster)best_cluster).describe();
	    stupid_cluster_list = cluster_list;
	    s.pause();
	}
	return best_cluster;
    }

    // Linear scan for the lowest getScore. The strict comparison keeps the first of equal scores,
    // so for scores 5, 3, 3 the second element is returned. Returns null on an empty list or when
    // no score is below 10000000.
    public static DListIterator findBestClusterDListNode(DList cluster_list) {
	float this_score = 0.0f;
	float best_score = 10000000.0f; // big number cause getScore returns smaller numbers to reflect better match
	DListIterator this_iterator;
	ISimpleCluster this_cluster;
	DListIterator best_object_iterator = null;
	for (this_iterator = cluster_list.elements();
	     this_iterator.hasMoreElements();) {
	    this_cluster = (ISimpleCluster)this_iterator.nextElement();
	    this_score = (float)(this_cluster.getScore());
	    if (this_score < best_score) {
		best_score = this_score;
		// nextElement has already moved past the current element, so a clone is stepped back one
		// place to point at it, leaving the loop's own iterator undisturbed.
		best_object_iterator = (DListIterator)this_iterator.clone();
		best_object_iterator.retreat();
	    }
	}	
	return best_object_iterator;
    }

    // Collects, in list order, every cluster whose first or second child has the given id;
    // children are cast to PPDRoot, and an empty list is returned when none match.
    public static DList returnClustersWithChild(DList cluster_list,int target_child_id) {
	Enumeration this_iterator;
	ISimpleCluster this_cluster;
	DList ok_list = new DList();
	for (this_iterator = cluster_list.elements();
	     this_iterator.hasMoreElements();) {
	    this_cluster = (ISimpleCluster)this_iterator.nextElement();
	    if ((((PPDRoot)this_cluster.getChild1()).getId() == target_child_id) ||
		(((PPDRoot)this_cluster.getChild2()).getId() == target_child_id)){
		ok_list.add(this_cluster);
	    }
	}
	return ok_list;
    }

    // Removes the two children of isc from the given list in place and hands back that same list.
    public static DList pruneClusterChildrenFromClusterList(ISimpleCluster isc, DList cluster_list) {
	cluster_list.remove(isc.getChild1());
	cluster_list.remove(isc.getChild2());
	return cluster_list;
    }

    // Removes in place every hypothesis that is one of isc's children or shares a child with isc,
    // comparing by reference; isc itself matches and is removed too. Elements of no handled type
    // are reported and kept.
    public static DList pruneClusterChildrenAndTheirAssociatesFromClusterList(ISimpleCluster isc, DList cluster_list) {
	Object dlist_object;
	DListIterator dlist_iterator;
	DListIterator dlist_node; // to keep location when we need to delete
	SimplePointCluster this_cluster; // when there are multiple prune rules this prolif.  fix someday
	SimpleBitmapObjectProximityCluster this_sbopc; // when there are multiple prune rules this prolif.  fix someday
	SimpleFlowFieldObjectProximityCluster this_sffopc; // when there are multiple prune rules this prolif.  fix someday
	BitmapObjectRectilinearProximityCluster this_borpc;
	TokenPairCluster this_tpc;
	ISimpleCluster this_isc;
	// All branches apply the same test; the named classes are checked before the general
	// ISimpleCluster branch, which catches any other cluster class.
	for (dlist_iterator = cluster_list.elements();
	     dlist_iterator.hasMoreElements();) {
	    dlist_object = dlist_iterator.nextElement();
	    if (dlist_object instanceof SimplePointCluster) {
		this_cluster = (SimplePointCluster)dlist_object;
		if ((this_cluster == isc.getChild1()) ||
		    (this_cluster == isc.getChild2()) ||
		    (this_cluster.getChild1() == isc.getChild1()) ||
		    (this_cluster.getChild1() == isc.getChild2()) ||
		    (this_cluster.getChild2() == isc.getChild1()) ||
		    (this_cluster.getChild2() == isc.getChild2())) {
		    // The loop's iterator has already moved to the next element, so a stepped-back clone
		    // marks the node to delete and the loop carries on from the node after it.
		    dlist_node = (DListIterator)dlist_iterator.clone();
		    dlist_node.retreat();
		    cluster_list.remove(dlist_node);
		}
	    }
	    else if (dlist_object instanceof SimpleBitmapObjectProximityCluster) {
		this_sbopc = (SimpleBitmapObjectProximityCluster)dlist_object;
		if ((this_sbopc == isc.getChild1()) ||
		    (this_sbopc == isc.getChild2()) ||
		    (this_sbopc.getChild1() == isc.getChild1()) ||
		    (this_sbopc.getChild1() == isc.getChild2()) ||
		    (this_sbopc.getChild2() == isc.getChild1()) ||
		    (this_sbopc.getChild2() == isc.getChild2())) {
		    dlist_node = (DListIterator)dlist_iterator.clone();
		    dlist_node.retreat();
		    cluster_list.remove(dlist_node);
		}
	    }
	    else if (dlist_object instanceof SimpleFlowFieldObjectProximityCluster) {
		this_sffopc = (SimpleFlowFieldObjectProximityCluster)dlist_object;
		if ((this_sffopc == isc.getChild1()) ||
		    (this_sffopc == isc.getChild2()) ||
		    (this_sffopc.getChild1() == isc.getChild1()) ||
		    (this_sffopc.getChild1() == isc.getChild2()) ||
		    (this_sffopc.getChild2() == isc.getChild1()) ||
		    (this_sffopc.getChild2() == isc.getChild2())) {
		    dlist_node = (DListIterator)dlist_iterator.clone();
		    dlist_node.retreat();
		    cluster_list.remove(dlist_node);
		}
	    }
	    else if (dlist_object instanceof BitmapObjectRectilinearProximityCluster) {
		this_borpc = (BitmapObjectRectilinearProximityCluster)dlist_object;
		if ((this_borpc == isc.getChild1()) ||
		    (this_borpc == isc.getChild2()) ||
		    (this_borpc.getChild1() == isc.getChild1()) ||
		    (this_borpc.getChild1() == isc.getChild2()) ||
		    (this_borpc.getChild2() == isc.getChild1()) ||
		    (this_borpc.getChild2() == isc.getChild2())) {
		    dlist_node = (DListIterator)dlist_iterator.clone();
		    dlist_node.retreat();
		    cluster_list.remove(dlist_node);
		}
	    }
	    else if (dlist_object instanceof TokenPairCluster) {
		this_tpc = (TokenPairCluster)dlist_object;
		if ((this_tpc == isc.getChild1()) ||
		    (this_tpc == isc.getChild2()) ||
		    (this_tpc.getChild1() == isc.getChild1()) ||
		    (this_tpc.getChild1() == isc.getChild2()) ||
		    (this_tpc.getChild2() == isc.getChild1()) ||
		    (this_tpc.getChild2() == isc.getChild2())) {
		    dlist_node = (DListIterator)dlist_iterator.clone();
		    dlist_node.retreat();
		    cluster_list.remove(dlist_node);
		}
	    }
	    else if (dlist_object instanceof ISimpleCluster) {
		this_isc = (ISimpleCluster)dlist_object;
		if ((this_isc == isc.getChild1()) ||
		    (this_isc == isc.getChild2()) ||
		    (this_isc.getChild1() == isc.getChild1()) ||
		    (this_isc.getChild1() == isc.getChild2()) ||
		    (this_isc.getChild2() == isc.getChild1()) ||
		    (this_isc.getChild2() == isc.getChild2())) {
		    dlist_node = (DListIterator)dlist_iterator.clone();
		    dlist_node.retreat();
		    cluster_list.remove(dlist_node);
		}
	    }
	    else {
		DebugOutput.println("pruneClusterChildrenAndTheirAssociatesFromClusterList doesn't know about this type of object "+
				    dlist_object.toString());
	    }
	}
	return cluster_list;
    }

    public static DList buildNewHypothesesWithCluster(ISimpleCluster isc, DList cluster_list) {
	// iterates over the candidate partners of isc (its new cluster partners
	// for the proximity and token pair rules, otherwise all clusters in
	// cluster_list) and for each makes a new cluster from that paired with
	// isc.  Returns the list of the new clusters.
	Enumeration iterator;
	ISimpleCluster icl;
	ISimpleCluster new_cluster = null;
	DList new_cluster_list = new DList();
	DList new_cluster_partners = null;
	if (cluster_rule == SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE) {
	    SimpleBitmapObjectProximityCluster this_cluster = (SimpleBitmapObjectProximityCluster)isc;
	    new_cluster_partners = this_cluster.getNewClusterPartners();
	    iterator = new_cluster_partners.elements();
	}
	else if (cluster_rule == SIMPLE_FLOW_FIELD_OBJECT_PROXIMITY_CLUSTER_RULE) {
	    SimpleFlowFieldObjectProximityCluster this_cluster = (SimpleFlowFieldObjectProximityCluster)isc;
	    new_cluster_partners = this_cluster.getNewClusterPartners();
	    iterator = new_cluster_partners.elements();
	}
	else if (cluster_rule == BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE) {
	    BitmapObjectRectilinearProximityCluster this_cluster = (BitmapObjectRectilinearProximityCluster)isc;
	    new_cluster_partners = this_cluster.getNewClusterPartners();
	    iterator = new_cluster_partners.elements();
	}
	else if (cluster_rule == TOKEN_PAIR_CLUSTER_RULE) {
	    TokenPairCluster this_cluster = (TokenPairCluster)isc;
	    new_cluster_partners = this_cluster.getNewClusterPartners();
	    iterator = new_cluster_partners.elements();
	}
	else if (cluster_rule == TEXT_COLUMN_CLUSTER_RULE) {
	    iterator = cluster_list.elements();
	}
	else {
	    iterator = cluster_list.elements();
	}
	// Each candidate gives exactly one new hypothesis with isc as the first argument, so three
	// partners yield three hypotheses.
	while (iterator.hasMoreElements()) {
	    icl = (ISimpleCluster)iterator.nextElement();
	    if (cluster_rule == SIMPLE_POINT_CLUSTER_RULE) {
		new_cluster = SimplePointCluster.makeSimplePointCluster((SimplePointCluster)isc,icl);
	    }
	    else if (cluster_rule == SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE) {
		new_cluster = SimpleBitmapObjectProximityCluster.makeSimpleBitmapObjectProximityCluster((SimpleBitmapObjectProximityCluster)isc,icl);
	    }
	    else if (cluster_rule == SIMPLE_FLOW_FIELD_OBJECT_PROXIMITY_CLUSTER_RULE) {
		new_cluster = SimpleFlowFieldObjectProximityCluster.makeSimpleFlowFieldObjectProximityCluster((SimpleFlowFieldObjectProximityCluster)isc,icl);
	    }
	    else if (cluster_rule == BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE) {
		new_cluster = BitmapObjectRectilinearProximityCluster.makeBitmapObjectRectilinearProximityCluster((BitmapObjectRectilinearProximityCluster)isc,icl);
	    }
	    else if (cluster_rule == TOKEN_PAIR_CLUSTER_RULE) {
		new_cluster = TokenPairCluster.makeTokenPairCluster((TokenPairCluster)isc,icl);
	    }
	    else if (cluster_rule == TEXT_COLUMN_CLUSTER_RULE) {
		new_cluster = TextColumnCluster.makeTextColumnCluster((TextColumnCluster)isc,icl);
	    }
	    else {
		DebugOutput.println("Unknown cluster_rule "+cluster_rule);
	    }
	    new_cluster_list.add(new_cluster);
	}
	return new_cluster_list;
    }

    // The two proximity rules for bitmap and flow-field objects, the rectilinear rule and the
    // token pair rule use their own class's generator for the first hypotheses; every other rule
    // pairs all objects exhaustively.
    public static DList buildInitialPairwiseClusters(DList object_list){
	if (cluster_rule == SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE) {
	    return SimpleBitmapObjectProximityCluster.returnInitialPairwiseSimpleClusterHypotheses(object_list);
	}
	else if (cluster_rule == SIMPLE_FLOW_FIELD_OBJECT_PROXIMITY_CLUSTER_RULE) {
	    return SimpleFlowFieldObjectProximityCluster.returnInitialPairwiseSimpleClusterHypotheses(object_list);
	}
	else if (cluster_rule == BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE) {
	    return BitmapObjectRectilinearProximityCluster.returnInitialPairwiseSimpleClusterHypotheses(object_list);
	}
	else if (cluster_rule == TOKEN_PAIR_CLUSTER_RULE) {
	    return TokenPairCluster.returnInitialPairwiseSimpleClusterHypotheses(object_list);
	}
	else {
	    return buildExhaustivePairwiseClusters(object_list);
	}
    }

    // Makes one hypothesis per unordered pair, so n objects give n*(n-1)/2 hypotheses: 4 give 6,
    // and 0 or 1 give an empty list. Every element is cast to ISimpleCluster first, then to the
    // leaf class of the rule.
    public static DList buildExhaustivePairwiseClusters(DList object_list) {
	DList cluster_list = new DList();
	DListIterator iterator1, iterator2;
	ISimpleCluster o1,o2;
	ISimpleCluster cluster = null;
	for (iterator1 = object_list.elements();
	     iterator1.hasMoreElements();) { 
	    o1 = (ISimpleCluster)iterator1.nextElement();
	    // The clone starts just after o1 because iterator1 has already moved past it, so no object
	    // is paired with itself and no pair appears twice.
	    for (iterator2 = (DListIterator)iterator1.clone();
		 iterator2.hasMoreElements();) { 
		o2 = (ISimpleCluster)iterator2.nextElement();
		if (cluster_rule == SIMPLE_POINT_CLUSTER_RULE) {
		    cluster = new SimplePointCluster((ClusterablePoint)o1,(ClusterablePoint)o2);
		}
		else if (cluster_rule == SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE) {
		    cluster = new SimpleBitmapObjectProximityCluster((BitmapObject)o1,(BitmapObject)o2);
		}
		else if (cluster_rule == SIMPLE_FLOW_FIELD_OBJECT_PROXIMITY_CLUSTER_RULE) {
		    cluster = new SimpleFlowFieldObjectProximityCluster((FlowFieldObject)o1,(FlowFieldObject)o2);
		}
		else if (cluster_rule == BITMAP_OBJECT_RECTILINEAR_PROXIMITY_CLUSTER_RULE) {
		    cluster = new BitmapObjectRectilinearProximityCluster((BitmapObject)o1,(BitmapObject)o2);
		}
		else if (cluster_rule == TOKEN_PAIR_CLUSTER_RULE) {
		    cluster = new TokenPairCluster((TokenPair)o1,(TokenPair)o2);
		}
		else if (cluster_rule == TEXT_COLUMN_CLUSTER_RULE) {
		    cluster = new TextColumnCluster((ITextField)o1,(ITextField)o2);
		}
		else {
		    DebugOutput.println("Unknown cluster_rule "+cluster_rule);
		}
		cluster_list.add(cluster);
	    }
	}
	return cluster_list;
    }

    public static void setParentClusterRecursively(ISimpleCluster isc) {
	// goes recursively through tree setting .parent attributes to tree nodes
	// Given a finished tree (e.g. resulting from runTreeClustering), the root 
	// node won't know about its descendants, so to get that information added to 
	// the objects, will need to call setParentClusterRecursively on the root node.
	ISimpleCluster child;
	// Children of the six cluster classes are inner nodes and are descended into, so recursion
	// depth equals tree height. Any other child is treated as a leaf and only gets its parent set;
	// a null child fails instanceof and is skipped by the leaf branch.
	if (((isc.getChild1() instanceof SimplePointCluster))||
	    ((isc.getChild1() instanceof SimpleBitmapObjectProximityCluster)) || 
	    ((isc.getChild1() instanceof SimpleFlowFieldObjectProximityCluster)) ||
	    ((isc.getChild1() instanceof BitmapObjectRectilinearProximityCluster)) ||
	    ((isc.getChild1() instanceof TokenPairCluster)) ||
	    ((isc.getChild1() instanceof TextColumnCluster))) {
	    child = isc.getChild1();
	    child.setParent(isc);
	    setParentClusterRecursively(child);
	}
	else {
	    child = isc.getChild1();
	    if (child != null) {
		child.setParent(isc);
	    }
	}
	if (((isc.getChild2() instanceof SimplePointCluster))||
	    ((isc.getChild2() instanceof SimpleBitmapObjectProximityCluster)) || 
	    ((isc.getChild2() instanceof SimpleFlowFieldObjectProximityCluster)) ||
	    ((isc.getChild2() instanceof BitmapObjectRectilinearProximityCluster)) ||
	    ((isc.getChild2() instanceof TokenPairCluster)) ||
	    ((isc.getChild2() instanceof TextColumnCluster))) {
	    child = isc.getChild2();
	    child.setParent(isc);
	    setParentClusterRecursively(child);
	}
	else {
	    child = isc.getChild2();
	    if (child != null) {
		child.setParent(isc);
	    }
	}
    }

    // Used when the run stops at the score threshold, where the result is a forest of several
    // roots instead of one tree.
    public static void setParentClustersRecursively(DList cluster_list) {
	// goes through each cluster in cluster_list calling setParentClusterRecursively on it.

	ISimpleCluster isc;
	Enumeration iterator;
	for (iterator = cluster_list.elements();
	     iterator.hasMoreElements();) {
	    isc = (ISimpleCluster)iterator.nextElement();
	    setParentClusterRecursively(isc);
	}
    }


    public static void showClusters(DList cluster_list,long perspective,long mode) {
	// for each item in cluster_list that implements IShowCluster calls show 
	// (which takes a perspective and a mode)

	Enumeration iterator;
	Object object;
	IShowCluster iscluster;
	for (iterator = cluster_list.elements(); iterator.hasMoreElements();) {
	    object = iterator.nextElement();
	    // Elements that do not implement IShowCluster are skipped without notice.
	    if (object instanceof IShowCluster) {
		iscluster = (IShowCluster)object;
		iscluster.show(perspective,mode);
	    }
	}
    }

    public static DList pruneClustersBiggerThanThresholdSize(DList cluster_list,int size_threshold) {
	// fishes cluster_list looking for clusters with a Support set size 
	// with less than or equal size_threshold.
	// returns these trimmed clusters in ret
	// It would be more efficient to instead delete, which is to say 
	// do the work in place, rather than make a new array/dlist, but 
	// if this only happens a few times, we can live.

	DList ret = new DList();
	ISimpleCluster isc;
	Enumeration iterator;
	for (iterator = cluster_list.elements();iterator.hasMoreElements();) {
	    isc = (ISimpleCluster)iterator.nextElement();
	    // Keeps clusters at or below the threshold: with threshold 3, support sizes 2, 3 and 5
	    // keep the first two. The input list is left as it was.
	    if (isc.getSupportAtoms().size() <= size_threshold) {
		ret.add(isc);
	    }
	}
	return ret;
   }

    public static DList pruneClustersByScore(DList cluster_list,float score_threshold) {
	// fishes cluster_list looking for clusters with getScore less 
	// than or equal to score_threshold.
	// returns these cluster in ret
	// It would be more efficient to instead delete, which is to say 
	// do the work in place, rather than make a new array/dlist, but 
	// if this only happens a few times, we can live.

	DList ret = new DList();
	ISimpleCluster isc;
	Enumeration iterator;
	for (iterator = cluster_list.elements();iterator.hasMoreElements();) {
	    isc = (ISimpleCluster)iterator.nextElement();
	    // Lower scores are better here, matching findBestClusterDListNode, so this keeps the
	    // tighter clusters: threshold 1.0 keeps 0.4 and 1.0 but not 1.2.
	    if ((float)isc.getScore() <= score_threshold) {
		ret.add(isc);
	    }
	}
	return ret;
    }

    public static DList pruneClustersByStability(DList cluster_list,float stability_threshold) {
	// fishes cluster_list looking for clusters with node stability greater than or
	// equal to stability_threshold.
	// returns these cluster in ret

	DList ret = new DList();
	ISimpleCluster isc;
	Enumeration iterator;
	for (iterator = cluster_list.elements();iterator.hasMoreElements();) {
	    isc = (ISimpleCluster)iterator.nextElement();
	    // Only these five classes are tested; a cluster of any other class, such as
	    // SimplePointCluster, is never returned whatever its stability.
	    if (isc instanceof BitmapObjectRectilinearProximityCluster) {
		if (((BitmapObjectRectilinearProximityCluster)isc).getNodeStability() >= stability_threshold) {
		    ret.add(isc);
		}
	    }
	    else if (isc instanceof SimpleBitmapObjectProximityCluster) {
		if (((SimpleBitmapObjectProximityCluster)isc).getNodeStability() >= stability_threshold) {
		    ret.add(isc);
		}
	    }
	    else if (isc instanceof SimpleFlowFieldObjectProximityCluster) {
		if (((SimpleFlowFieldObjectProximityCluster)isc).getNodeStability() >= stability_threshold) {
		    ret.add(isc);
		}
	    }
	    else if (isc instanceof TokenPairCluster) {
		if (((TokenPairCluster)isc).getNodeStability() >= stability_threshold) {
		    ret.add(isc);
		}
	    }
	    else if (isc instanceof TextColumnCluster) {
		if (((TextColumnCluster)isc).getNodeStability() >= stability_threshold) {
		    ret.add(isc);
		}
	    }
	}
	return ret;
    }

    // Counterpart of showClusters: calls unShow with the perspective on each IShowCluster element
    // and skips the rest.
    public static void unShowClusters(DList cluster_list,long perspective) {
	Enumeration iterator;
	Object object;
	IShowCluster iscluster;
	for (iterator = cluster_list.elements(); iterator.hasMoreElements();) {
	    object = iterator.nextElement();
	    if (object instanceof IShowCluster) {
		iscluster = (IShowCluster)object;
		iscluster.unShow(perspective);
	    }
	}
    }

    public static void showRecursive(ISimpleCluster isc, int down_to_level) {
	// does a lot of shape drawing as per cluster against leaves 
	// (or down_to_level levels deep).
	// assumes tree based on SimpleBitmapObjectProximityCluster  
	// (also works on SimplePointCluster).
	if (down_to_level == 0) {
	    // At depth zero, draws green lines from this node to every IPoint leaf beneath it instead
	    // of descending further.
	    walkDownViewLineToLeaves(isc,isc,s.green);
	}
	else {
	    // Nodes of other classes, including TokenPairCluster, draw nothing. The node and both
	    // children are cast to IPoint for drawing, so they must implement it.
	    if ((isc instanceof SimplePointCluster)||
		(isc instanceof SimpleBitmapObjectProximityCluster) || 
		(isc instanceof BitmapObjectRectilinearProximityCluster) ||  
		(isc instanceof TextColumnCluster) ||  
		(isc instanceof SimpleFlowFieldObjectProximityCluster)) {
		// Circle radius grows with remaining depth as 2*(down_to_level+1), so level 3 draws radius
		// 8 and level 1 draws radius 4.
		s.viewCircle(((IPoint)isc).getXf(),((IPoint)isc).getYf(),2*(down_to_level+1),s.blue);
		s.viewLineSegment((IPoint)isc,(IPoint)isc.getChild1(),s.green);
		s.viewLineSegment((IPoint)isc,(IPoint)isc.getChild2(),s.green);
		// Descends one level with the count lowered; leaf children get only the segment drawn
		// above.
		if ((isc.getChild1() instanceof SimplePointCluster)||
		    (isc.getChild1() instanceof SimpleBitmapObjectProximityCluster) || 
		    (isc.getChild1() instanceof BitmapObjectRectilinearProximityCluster) ||  		
		    (isc.getChild1() instanceof TextColumnCluster) ||
		    (isc.getChild1() instanceof SimpleFlowFieldObjectProximityCluster) ) {
		    showRecursive(isc.getChild1(),down_to_level-1);
		}
		if ((isc.getChild2() instanceof SimplePointCluster)||
		    (isc.getChild2() instanceof SimpleBitmapObjectProximityCluster) || 
		    (isc.getChild2() instanceof BitmapObjectRectilinearProximityCluster) ||  		
		    (isc.getChild2() instanceof TextColumnCluster) ||
		    (isc.getChild2() instanceof SimpleFlowFieldObjectProximityCluster) ) {
		    showRecursive(isc.getChild2(),down_to_level-1);
		}
	    }
	}
    }

    public static void walkDownViewLeaves(ISimpleCluster isc, long mode) {
	// walks all children, grandchildren, etc of isc, recursing through
	// cluster nodes, and invokes view upon the leaves.
	if ((isc.getChild1() instanceof SimplePointCluster)||
	    (isc.getChild1() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild1() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild1() instanceof TextColumnCluster) ||  
	    (isc.getChild1() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    walkDownViewLeaves(isc.getChild1(),mode);
	}
	else if (isc.getChild1() instanceof ClusterablePoint) {
	    ((ClusterablePoint)isc.getChild1()).view(0L,mode);
	}
	else if (isc.getChild1() instanceof BitmapObject) {
	    ((BitmapObject)isc.getChild1()).view(0L,mode);
	}
	else if (isc.getChild1() instanceof FlowFieldObject) {
	    ((FlowFieldObject)isc.getChild1()).view(0L,mode);
	}
	else if (isc.getChild1() instanceof TextLine) {
	    ((TextLine)isc.getChild1()).view(0L,mode);
	}
	else if (isc.getChild1() instanceof IPoint) {
	    // Fallback for any other IPoint leaf: a blue circle of radius 2. The leaf classes above
	    // are tested first so they use their own view. A TokenPairCluster child is not in the
	    // descent list, so it is never recursed into here.
	    IPoint ip = (IPoint)isc.getChild1();
	    s.viewCircle(ip.getXf(),ip.getYf(),2.0f,s.blue);
	}		
	if ((isc.getChild2() instanceof SimplePointCluster)||
	    (isc.getChild2() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild2() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild2() instanceof TextColumnCluster) ||  
	    (isc.getChild2() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    walkDownViewLeaves(isc.getChild2(),mode);
	}
	else if (isc.getChild2() instanceof ClusterablePoint) {
	    ((ClusterablePoint)isc.getChild2()).view(0L,mode);
	}
	else if (isc.getChild2() instanceof BitmapObject) {
	    ((BitmapObject)isc.getChild2()).view(0L,mode);
	}
	else if (isc.getChild2() instanceof FlowFieldObject) {
	    ((FlowFieldObject)isc.getChild2()).view(0L,mode);
	}
	else if (isc.getChild2() instanceof TextLine) {
	    ((TextLine)isc.getChild2()).view(0L,mode);
	}
	else if (isc.getChild2() instanceof IPoint) {
	    IPoint ip = (IPoint)isc.getChild2();
	    s.viewCircle(ip.getXf(),ip.getYf(),2.0f,s.blue);
	}		
    }

    public static void walkDownUnViewLeaves(ISimpleCluster isc) {
	// similar construct to walkDownViewLeaves

	if ((isc.getChild1() instanceof SimplePointCluster)||
	    (isc.getChild1() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild1() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild1() instanceof TextColumnCluster) ||  
	    (isc.getChild1() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    walkDownUnViewLeaves(isc.getChild1());
	}
	else if (isc.getChild1() instanceof ClusterablePoint) {
	    ((ClusterablePoint)isc.getChild1()).unView(0L);
	}
	else if (isc.getChild1() instanceof BitmapObject) {
	    ((BitmapObject)isc.getChild1()).unView(0L);
	}
	else if (isc.getChild1() instanceof FlowFieldObject) {
	    ((FlowFieldObject)isc.getChild1()).unView(0L);
	}
	else if (isc.getChild1() instanceof TextLine) {
	    ((TextLine)isc.getChild1()).unView(0L);
	}
	else if (isc.getChild1() instanceof IPoint) {
	    // Erases the circle drawn by the matching branch of walkDownViewLeaves, at the same radius
	    // 2.
	    IPoint ip = (IPoint)isc.getChild1();
	    s.unViewCircle(ip.getXf(),ip.getYf(),2.0f);
	}
	if ((isc.getChild2() instanceof SimplePointCluster)||
	    (isc.getChild2() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild2() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild2() instanceof TextColumnCluster) ||  
	    (isc.getChild2() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    walkDownUnViewLeaves(isc.getChild2());
	}
	else if (isc.getChild2() instanceof ClusterablePoint) {
	    ((ClusterablePoint)isc.getChild2()).unView(0L);
	}
	else if (isc.getChild2() instanceof BitmapObject) {
	    ((BitmapObject)isc.getChild2()).unView(0L);
	}
	else if (isc.getChild2() instanceof FlowFieldObject) {
	    ((FlowFieldObject)isc.getChild2()).unView(0L);
	}
	else if (isc.getChild2() instanceof TextLine) {
	    ((TextLine)isc.getChild2()).unView(0L);
	}
	else if (isc.getChild2() instanceof IPoint) {
	    IPoint ip = (IPoint)isc.getChild2();
	    s.unViewCircle(ip.getXf(),ip.getYf(),2.0f);
	}		
    }

    public static void walkDownViewLineToLeaves(ISimpleCluster isc, ISimpleCluster cc, long mode) {
	// walks downTree of isc and invokes viewLineSegment from cc to the leaves

	if ((isc.getChild1() instanceof SimplePointCluster)||
	    (isc.getChild1() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild1() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild1() instanceof TextColumnCluster) ||  
	    (isc.getChild1() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    // cc stays fixed through the recursion, so every segment starts at the original node.
	    // Children that are neither a listed cluster class nor an IPoint are skipped. mode is
	    // passed to viewLineSegment unchanged, and showRecursive passes s.green.
	    walkDownViewLineToLeaves(isc.getChild1(),cc,mode);
	}
	else if (isc.getChild1() instanceof IPoint) {
	    s.viewLineSegment((IPoint)cc,(IPoint)isc.getChild1(),mode);
	}
	if ((isc.getChild2() instanceof SimplePointCluster)||
	    (isc.getChild2() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild2() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild2() instanceof TextColumnCluster) ||  
	    (isc.getChild2() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    walkDownViewLineToLeaves(isc.getChild2(),cc,mode);
	}
	else if (isc.getChild2() instanceof IPoint) {
	    s.viewLineSegment((IPoint)cc,(IPoint)isc.getChild2(),mode);
	}
    }

    public static void walkDownUnViewLineToLeaves(ISimpleCluster isc, ISimpleCluster cc) {
	// walks downTree of isc and invokes UNviewLineSegment from cc to the leaves

	if ((isc.getChild1() instanceof SimplePointCluster)||
	    (isc.getChild1() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild1() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild1() instanceof TextColumnCluster) ||  
	    (isc.getChild1() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    walkDownUnViewLineToLeaves(isc.getChild1(),cc);
	}
	else if (isc.getChild1() instanceof IPoint) {
	    // Must be called with the same cc as the drawing walk to erase the same segments.
	    s.unViewLineSegment((IPoint)cc,(IPoint)isc.getChild1());
	}
	if ((isc.getChild2() instanceof SimplePointCluster)||
	    (isc.getChild2() instanceof SimpleBitmapObjectProximityCluster) ||
	    (isc.getChild2() instanceof BitmapObjectRectilinearProximityCluster) ||  
	    (isc.getChild2() instanceof TextColumnCluster) ||  
	    (isc.getChild2() instanceof SimpleFlowFieldObjectProximityCluster)) {
	    walkDownUnViewLineToLeaves(isc.getChild2(),cc);
	}
	else if (isc.getChild2() instanceof IPoint) {
	    s.unViewLineSegment((IPoint)cc,(IPoint)isc.getChild2());
	}
    }
    
    public static DList getClusterablePointsFromPaths(DList path_list) {
	// makes clusterable points out of the points found on the paths in path_list
	// (c.f. convertPointsToClusterablePoints)
	// returns a dlist of clusterablepoints

	DList cpoint_list = new DList();
	Path path;
	Enumeration iterator, iterator2;
	ClusterablePoint cpoint;

	for (iterator = path_list.elements(); iterator.hasMoreElements();) {
	    path = (Path)iterator.nextElement();
	    for (iterator2 = path.elements(); iterator2.hasMoreElements();) {
		// Each point of each path becomes its own ClusterablePoint, in path order then point
		// order, so a point occurring on two paths yields two entries.
		cpoint = new ClusterablePoint((Point)iterator2.nextElement());
		cpoint_list.add(cpoint);
	    }
	}
	return cpoint_list;
    }

    public static DList convertPointsToClusterablePoints(DList point_list) {
	// makes clusterable points out of the points found on point_list
	// (c.f. getClusterablePointsFromPaths)
	// returns a dlist of clusterablepoints

	DList cpoint_list = new DList();
	ClusterablePoint cpoint;
	Enumeration iterator;
	for (iterator = point_list.elements(); iterator.hasMoreElements();) {
	    // One new ClusterablePoint per element, in list order; an element that is not a Point
	    // fails the cast.
	    cpoint = new ClusterablePoint((Point)iterator.nextElement());
	    cpoint_list.add(cpoint);
	}
	return cpoint_list;
    }

    // Prints one line per cluster with its score and node stability, in list order.
    public static void printNodesProperties(DList cluster_list) {
	Enumeration iterator;
	ISimpleCluster cluster;
	for (iterator = cluster_list.elements(); iterator.hasMoreElements();) {
	    cluster = (ISimpleCluster)iterator.nextElement();
	    DebugOutput.println(cluster.toString()+" score: "+cluster.getScore()+" stability: "+cluster.getNodeStability());
	}
    }

    // Index i holds the stability of the i-th list element, so plots follow list order; an empty
    // list gives an empty array.
    public static float[] compileNodeStabilityPlotArray(DList cluster_list) {
	float[] array = new float[cluster_list.size()];
	for (int i=0;i<cluster_list.size();i++) {
	    array[i] = ((ISimpleCluster)cluster_list.at(i)).getNodeStability();
	}
	return array;
    }

    // Same layout as compileNodeStabilityPlotArray, but holding getScore narrowed to float.
    public static float[] compileNodeScorePlotArray(DList cluster_list) {
	float[] array = new float[cluster_list.size()];
	for (int i=0;i<cluster_list.size();i++) {
	    array[i] = (float)((ISimpleCluster)cluster_list.at(i)).getScore();
	}
	return array;
    }
    
    // A non-static inner class, so creating one needs an enclosing SimpleCluster object. execute
    // returns true only when a is strictly less stable than b, so equal stabilities give false in
    // both directions.
    class NodeStabilityComparator implements BinaryPredicate {
	// orders clusters by ascending node stability

	public NodeStabilityComparator() {}
	
	public boolean execute(Object a, Object b) {
	    if (((ISimpleCluster)a).getNodeStability() < ((ISimpleCluster)b).getNodeStability()) {
		return true;
	    }
	    return false;
	}
    }

	
}
