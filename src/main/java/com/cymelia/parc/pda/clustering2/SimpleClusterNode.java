package com.cymelia.parc.pda.clustering2;

import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public abstract class SimpleClusterNode extends PPDRoot
implements ISimpleCluster2, IShowCluster2 {
	/** 
	 * support objects of all leaf nodes below this node,
	 * computed lazily and cached
	 */
	public SupportL m_support_l;

/** parent node; null for top node */
	protected ISimpleCluster2 m_parent;

	/** 
	 * true for nodes built directly from a single cluster object
	 */
	protected boolean m_is_leaf;

	/**
	 * object representing this cluster.
	 * in the case of a leaf node it is the clustered object itself
	 */
	protected PPDRoot m_cluster_object;

	/** rule used to form the clusters */
	protected ISimpleClusterRule m_cluster_rule;

	// information about subclusters
	/** score for merging subclusters */
	double m_score;
	/** subcluster 1 */
	public ISimpleCluster2 m_child1;
	/** subcluster 2 */
	public ISimpleCluster2 m_child2;

	/**
	 * builds a leaf node wrapping the given cluster object
	 */
	public SimpleClusterNode(PPDRoot ppdroot_object,
			ISimpleClusterRule rule) {
		super();
		m_parent = null;
		m_child1 = null;
		m_child2 = null;
		// A leaf has no merge, so its score stays at the largest double.
		m_score = Double.MAX_VALUE;
		m_support_l = null;

		m_cluster_object = ppdroot_object;
		m_cluster_rule = rule;
		m_is_leaf = true;
	}

	public SimpleClusterNode(ISimpleCluster2 child1, ISimpleCluster2 child2,
			PPDRoot cluster_object, double score) {
		// child1 must not be null, since the rule is read from it below. The two-child constructor
		// does not set the children's parent; callers link them with setParent.
		super();
		m_parent = null;
		m_child1 = null;
		m_child2 = null;
		m_score = Double.MAX_VALUE;
		m_support_l = null;

		m_child1 = child1;
		m_child2 = child2;
		m_is_leaf = false;

		// grab rule from children
		m_cluster_rule = m_child1.getClusterRule();
		m_cluster_object = cluster_object;

		m_score = score;
	}

	/**
	 * The parent is the interal node (or not root) above.
	 * In a proper tree with two children, there is only one parent.
	 * With multiple rootes (trees/forests) some parents might be null.
	 */
	public ISimpleCluster2 getParent() {
		return m_parent;
	}
	/**
	 * The parent is the interal node (or not root) above.
	 * In a proper tree with two children, there is only one parent.
	 * With multiple rootes (trees/forests) some parents might be null.
	 */
	public void setParent(ISimpleCluster2 isc) {
		// Nothing in this class sets the parent, so a node stays parentless until this is called.
		m_parent = isc;
	}


	public PPDRoot getClusterObject() {
		return m_cluster_object;
	}

	public double getScore() {
		return m_score;
	}

	/**
	 * the number of non-nonleaf nodes at the bottom of the tree 
	 */
	public int getSupportSize() {
		// Support is built on first use; getSupportL and elements see it only after this,
		// getSupportObjects or getSortedSupportObjects has run.
		if (m_support_l == null)
			figureSupportObjects(this);
		return m_support_l.size();
	}
	/**
	 * all of the atomic parts underneath this branch; 
	 * all of the distint IPPDRoots/ClusterObjects(?)
	 */
	public ArrayList<IPPDRoot> getSupportObjects() {
		if (m_support_l == null)
			figureSupportObjects(this);
		return Util.dListToArrayList(m_support_l.getSupportObjects());
	}

	/**
	 * Collects the cluster objects of every leaf below scn and stores them in this node's
	 * m_support_l, whichever node is passed in; the wrappers here always pass this. The cache is
	 * never cleared, so later changes to the children are not reflected.
	 */
	public void figureSupportObjects(ISimpleCluster2 scn) {
	
		// gather the cluster objects of the leaf descendants into m_support_l
		ArrayList<ISimpleCluster2> leaf_descendants = HierarchicalClustering.collectLeafDescendants(scn);
		ArrayList<IPPDRoot> support_objects = getSCNsClusterObjects(leaf_descendants);
m_support_l = new SupportL(Util.arrayListToDList(support_objects), false);
	}

	/**
	 * @return ArrayList of IPPDRoots sorted lexigraphically
	 */
	public ArrayList<IPPDRoot> getSortedSupportObjects() {
		if (m_support_l == null)
			figureSupportObjects(this);
		return Util.dListToArrayList(m_support_l.getLexigraphicallySortedSupportObjects());
	}


	public SupportL getSupportL() {
		return m_support_l;
	}

	/**
	 * enumerates the leaf objects, or null if the support has not been computed yet
	 */
	public Enumeration elements() {
		// Unlike the getters above, this never triggers the computation.
		if (m_support_l == null)
			return null;
		return m_support_l.elements();
	}


	/**
	* returns if the node was built directly from a single object.
	*/
	public boolean getIsLeafNode() {
		return m_is_leaf;
	}

	/**
	* not supported by this node; does nothing
	*/
	public void setTopLevelSupportedCluster(ISimpleCluster2 isc) {}
	/**
	* not supported by this node; always returns null
	*/
	public ISimpleCluster2 getTopLevelSupportedCluster() { return null; }

	public ISimpleCluster2 getChild1() {
		return m_child1;
	}
	public ISimpleCluster2 getChild2() {
		return m_child2;
	}
	public ISimpleClusterRule getClusterRule() {
		return m_cluster_rule;
	}
	public void setClusterRule(ISimpleClusterRule cluster_rule) {
		m_cluster_rule = cluster_rule;
	}

  /* 
   * Given a cluster rule,
   * for each object passed in, construct a SCP from
   * the object using the cluster rule.
   */
  public static ArrayList<SimpleClusterNode> convertObjectsToLeafNodes(ArrayList<IPPDRoot> object_list, 
																												ISimpleClusterRule rule) {
    ArrayList<SimpleClusterNode> cp_list;
		
		cp_list = new ArrayList<SimpleClusterNode>();
		
    for (IPPDRoot ippdroot : object_list) {
			// Passes the rule's own getClassOfNonleafNode result even though leaf nodes are built;
			// the output keeps the input order, and an empty input gives an empty list.
			SimpleClusterNode cp = rule.constructNodeFromObject(rule.getClassOfNonleafNode(), ippdroot);
			cp_list.add(cp);
    }
		
    return cp_list;
  }
	
  public static ArrayList<IPPDRoot> getSCNsClusterObjects(ArrayList<ISimpleCluster2> scn_list) {
    ArrayList<IPPDRoot> ppdroot_cluster_object_list;
		
		ppdroot_cluster_object_list = new ArrayList<IPPDRoot>();
    for (ISimpleCluster2 isc2 : scn_list) {
			if (isc2 instanceof SimpleClusterNode) {
				SimpleClusterNode scn = (SimpleClusterNode)isc2;
				IPPDRoot cluster_object = scn.getClusterObject();
				// The declared type already makes this an IPPDRoot, so the check only skips nodes
				// whose cluster object is null. Entries that are not SimpleClusterNodes are
				// skipped too, so the result can be shorter than the input.
				if (cluster_object instanceof IPPDRoot) {
					ppdroot_cluster_object_list.add(cluster_object);
				}
			}
		}
		return ppdroot_cluster_object_list;
	}

  /**
   * Look up a Simple Cluster Node (wrapper) for a particular
   * ClusterObject from a list of SCN's.
   */	  
  public static SimpleClusterNode getClusterNodeForClusterObject(ArrayList<SimpleClusterNode> scn_list, 
																																 PPDRoot target_object) {
		// quick and dirty linear find that particular scn
		for (Iterator iterator = scn_list.iterator(); iterator.hasNext(); ) {
			SimpleClusterNode scn = (SimpleClusterNode)iterator.next();
			// Matches by reference, not equals; the first match wins, and null means no node wraps
			// this exact object.
			if (scn.getClusterObject() == target_object)
				return scn;
		}
		return null;
  }

	/**
	 * show and unShow compare their perspective against these values; any other value shows or
	 * hides only the cluster object.
	 */
	public static int CLUSTER_CENTER = 0;
	public static int CLUSTER_CENTER_AND_SUPPORT = 1;
	public static int LINE_TO_LEAVES = 2;
	public static int HIERARCHY = 3;

	public IPoint getLoc() {
		// A subclass that is itself a point is its own location; a bounding box gives its center;
		// otherwise the location is null.
		if (this instanceof IPoint) {
			return (IPoint)this;
		} else if (this instanceof IBoundingBox) {
			IBoundingBox ibbox = (IBoundingBox)this;
			Point scn_loc = ibbox.getBoundingBox().getCenter();
			return scn_loc;
		}
		return null;
	}

	public double getNodeStability() {
		return HierarchicalClustering.getNodeStability(this);
	}


	public double getNodeFunctionValue(int function_type) {
			// Always returns the score and stability combo score, whatever function_type is.
			return HierarchicalClustering.getNodeScoreStabilityComboScore(this);
		
	}

	public Object show(long perspective, long mode) {
		if (perspective == CLUSTER_CENTER) {
			// only the cluster object itself is shown
		} else if (perspective == CLUSTER_CENTER_AND_SUPPORT) {
			HierarchicalClustering.walkDownViewLeaves(this, s.cyan);
		} else if (perspective == LINE_TO_LEAVES) {
			HierarchicalClustering.walkDownViewLineToLeaves(this, mode);
		} else if (perspective == HIERARCHY) {
			HierarchicalClustering.showRecursive(this, 1000);
		}
		// The extras for the perspective are drawn before the cluster object itself.
		showObject(mode);
		return this;
	}

	public Object unShow(long perspective) {
		// The cluster object is hidden first, the reverse of the order used by show.
		unShowObject();
		if (perspective == CLUSTER_CENTER) {
			// only the cluster object itself was shown
		} else if (perspective == CLUSTER_CENTER_AND_SUPPORT) {
			HierarchicalClustering.walkDownUnViewLeaves(this);
		} else if (perspective == LINE_TO_LEAVES) {
			HierarchicalClustering.walkDownUnViewLineToLeaves(this);
		} else if (perspective == HIERARCHY) {
			HierarchicalClustering.unShowRecursive(this, 1000);
		}
		return this;
	}


	public void showObject() {
		showObject(s.black);
	}
	public void showObject(long mode) {
		getClusterObject().view(0, mode);
	}
	public void unShowObject() {
		getClusterObject().unView(0);
	}

	public void describe() {
		String child1_string, child2_string;
		if (m_child1 == null)
			child1_string = "null";
		else
			child1_string = m_child1.toString();

		if (m_child2 == null)
			child2_string = "null";
		else
			child2_string = m_child2.toString();

		// make a debug log which you can use to view 
		// metrics on the cluster more quickly
		DebugOutput.println(this.toString()
												+ " "
												+ "nchild: " + this.getSupportSize()
											+ " score: " + Util.truncateDoubleString(m_score, 4)
												+ " "
												+ "child1: " + child1_string + " "
												+ "child2: " + child2_string + " "
												+ "stab: " + Util.truncateDoubleString(getNodeStability(), 4) + " "
												+ "   combo: " + Util.truncateDoubleString(getNodeFunctionValue(BaseSimpleClusterNodeComparator.NODE_SCORE_STABILITY_COMBO1_COMPARATOR), 4)
												);
	}
	public String getPrintString() {
		// Like describe, this computes and caches the support on first call.
		return new String(" " + this.toString() + " "
						 						+ "n:" + getSupportSize() + " "
												+ "sc:" + m_score + " ");
	}


	public ArrayList<ISimpleCluster2> returnMostStableDescendants(double stability_threshold) {
		return HierarchicalClustering.returnMostStableDescendants(this, stability_threshold);
	}
	public ArrayList<ISimpleCluster2> returnBestScoringDescendants(double score_cost_threshold) {
		return HierarchicalClustering.returnBestScoringDescendants(this, score_cost_threshold);
	}

	public ArrayList<ISimpleCluster2> returnDescendantsSortedByStability() {
		return HierarchicalClustering.returnDescendantsSortedByStability(this, 1000000);
	}
	public ArrayList<ISimpleCluster2> returnDescendantsSortedByStability(int npick_best) {
		return HierarchicalClustering.returnDescendantsSortedByStability(this, npick_best);
	}
	public ArrayList<ISimpleCluster2> returnDescendantsSortedByScore() {
		return HierarchicalClustering.returnDescendantsSortedByScore(this, 1000000);
	}
	public ArrayList<ISimpleCluster2> returnDescendantsSortedByScore(int npick_best) {
		return HierarchicalClustering.returnDescendantsSortedByScore(this, npick_best);
	}

	public ArrayList<ISimpleCluster2> collectLeafDescendants() {
		return HierarchicalClustering.collectLeafDescendants(this);
	}
	public ArrayList<ISimpleCluster2> collectNonleafDescendants() {
		return HierarchicalClustering.collectNonleafDescendants(this);
	}

	public void describeRecursive(int down_to_level) {
		HierarchicalClustering.describeRecursive(this, down_to_level);
	}
	public void describeRecursive(int down_to_level, int nlevels) {
		HierarchicalClustering.describeRecursive(this, down_to_level, nlevels);
	}
	public void describeFull() {
		HierarchicalClustering.describeFull(this);
	}


}
