/*
 * Represents a node in a binary hierarchy built by merging points and clusters. Each node stores
 * the support-size-weighted centroid of its two children, the union of their support points, and a
 * score equal to the smallest distance between a point of one child and a point of the other.
 * Children learn of the new node through addSupportedHypothesis, while the parent link is set only
 * by setParentCluster, which node stability depends on. Traversal helpers collect the non-leaf
 * nodes under a node to search, filter or sort them, and debug printers walk the same child links.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class SimplePointCluster extends ClusterablePoint
implements IShowCluster {
	/**
	 * Merge distance between the two children, set once at construction.
	 */
	double m_score;
	boolean m_accepted_p=false;
	SupportL m_support_l;
	ClusterablePoint m_child1=null;
	ClusterablePoint m_child2=null;
	public SimplePointCluster () {
		super(); 
	}
	
	/**
	 * The SimplePointCluster test must come first because a SimplePointCluster is also a
	 * ClusterablePoint; any other type is logged and gives null.
	 */
	public static SimplePointCluster makeSimplePointCluster (SimplePointCluster spc1, ISimpleCluster arg) {
		if (arg instanceof SimplePointCluster) {
			return new SimplePointCluster(spc1, (SimplePointCluster)arg);
		}
		else if (arg instanceof ClusterablePoint) 
			return new SimplePointCluster(spc1, (ClusterablePoint) arg);
		else {
			DebugOutput.println("makeSimplePointCluster doesn\'t recognize type of arg "+arg.toString());
			return null;
		}
	}
	
	public SimplePointCluster (SimplePointCluster spc1, SimplePointCluster spc2) {
		super();
		// Weights each centroid by its support size, e.g. 3 points at x=0 and 1 point at x=4 give
		// x=(0*3+4*1)/4=1.
		float n1=spc1.getSupportSize();
		float n2=spc2.getSupportSize();
		m_f_x=(spc1.getXf()*n1+spc2.getXf()*n2)/(n1+n2);
		m_f_y=(spc1.getYf()*n1+spc2.getYf()*n2)/(n1+n2);
		// The static argument types select the cluster-to-cluster overload, so the score is the
		// closest pair across both supports.
		m_score=figureNewClusterScore(spc1, spc2);
		m_child1=spc1;
		m_child2=spc2;
		m_support_l=new SupportL(spc1.getSupportObjects(), /*destructive*/false);
		m_support_l.append(spc2.getSupportObjects());
		m_supported_hypotheses = new DList();
		m_supported_accepteds = new DList();
		// Registers this node with both children while the constructor is still running, after all
		// of its own fields are set.
		spc1.addSupportedHypothesis((ISimpleCluster) this);
		spc2.addSupportedHypothesis((ISimpleCluster) this);
 	}
	public SimplePointCluster (ClusterablePoint spc1, SimplePointCluster spc2) {
		super();
		// A bare point counts as one support object.
		float n1=1;
		float n2=spc2.getSupportSize();
		m_f_x=(spc1.getXf()*n1+spc2.getXf()*n2)/(n1+n2);
		m_f_y=(spc1.getYf()*n1+spc2.getYf()*n2)/(n1+n2);
		m_score=figureNewClusterScore(spc1, spc2);
		m_child1=spc1;
		m_child2=spc2;
		m_support_l=new SupportL(spc2.getSupportObjects(), /*destructive*/false);
		m_support_l.add(spc1);
		m_supported_hypotheses = new DList();
		m_supported_accepteds = new DList();
		spc1.addSupportedHypothesis((ISimpleCluster) this);
		spc2.addSupportedHypothesis((ISimpleCluster) this);
 	}
	public SimplePointCluster (SimplePointCluster spc1, ClusterablePoint spc2) {
		super();
		float n1=spc1.getSupportSize();
		float n2=1;
		m_f_x=(spc1.getXf()*n1+spc2.getXf()*n2)/(n1+n2);
		m_f_y=(spc1.getYf()*n1+spc2.getYf()*n2)/(n1+n2);
		m_score=figureNewClusterScore(spc1, spc2);
		m_child1=spc1;
		m_child2=spc2;
		m_support_l=new SupportL(spc1.getSupportObjects(), /*destructive*/false);
		m_support_l.add(spc2);
		m_supported_hypotheses = new DList();
		m_supported_accepteds = new DList();
		spc1.addSupportedHypothesis((ISimpleCluster) this);
		spc2.addSupportedHypothesis((ISimpleCluster) this);
 	}
	public SimplePointCluster (ClusterablePoint point1, ClusterablePoint point2) {
		super();
		float n1=1;
		float n2=1;
		m_f_x=(point1.getXf()*n1+point2.getXf()*n2)/(n1+n2);
		m_f_y=(point1.getYf()*n1+point2.getYf()*n2)/(n1+n2);
		m_score=figureNewClusterScore(point1, point2);
		m_child1=point1;
		m_child2=point2;
		// With two bare points, the support starts from point1 and then gets point2, and the score
		// is their plain distance.
		m_support_l=new SupportL(point1, /*destructive*/false);
		m_support_l.add(point2);
		m_supported_hypotheses = new DList();
		m_supported_accepteds = new DList();
		point1.addSupportedHypothesis((ISimpleCluster) this);
		point2.addSupportedHypothesis((ISimpleCluster) this);
	}
	public double getScore () {
		return m_score;
	}
	public int getSupportSize () {	
		return m_support_l.size();
	}
	public DList getSupportObjects () { 
		return m_support_l.getSupportObjects();
	}
	public DList getSortedSupportObjects () { 
		return m_support_l.getLexigraphicallySortedSupportObjects();
	}
	public SupportL getSupportAtomsSupportL () { 
		return m_support_l;
	}
	public Enumeration elements () {
		return m_support_l.elements();
	}
	public ISimpleCluster getParent () {
		return m_parent_cluster;
	}
	public ISimpleCluster getChild1 () {
		return m_child1;
	}
	public ISimpleCluster getChild2 () {
		return m_child2;
	}
	public boolean leafLevel_p () { 
		return false;
	}
	public void setTopLevelSupportedCluster (ISimpleCluster isc) { 
	}
	public ISimpleCluster getTopLevelSupportedCluster () {
		return null;
	}
	/**
	 * Until this is called getNodeStability returns 0, because none of the constructors here sets
	 * the parent.
	 */
	public void setParentCluster (SimplePointCluster spc) {
		m_parent_cluster=spc; 
	}
	public static float figureNewClusterScore (ClusterablePoint spc1, ClusterablePoint spc2) {
		return Geometry.twoPointDistance(spc1, spc2);
	}
	public static float figureNewClusterScore (SimplePointCluster spc, ClusterablePoint point) {
		// Swaps the arguments so the point-to-cluster search below serves both argument orders.
		return figureNewClusterScore(point, spc);
	}
	public static float figureNewClusterScore (ClusterablePoint point, SimplePointCluster spc2) {
		// With a starting bound of 1e8 squared, the result never exceeds 10000; an empty support
		// returns exactly 10000 with no best point.
		float best_distsq=(float)100000000.0;
		ClusterablePoint best_point2=null;
		Enumeration iterator = spc2.elements();
		while (iterator.hasMoreElements()) {
			ClusterablePoint point2 = (ClusterablePoint) iterator.nextElement();
			// Compares squared distances and takes one square root at the end, which picks the
			// same nearest point.
			float this_distsq=Geometry.twoPointDistanceSquared(point, point2);				
			if (this_distsq < best_distsq) {
				best_distsq=this_distsq;
				best_point2=point2;
			}
		}
		if (SimpleCluster.m_tell_cluster) s.viewLineSegment(point, best_point2, s.pink); 
		return Fmath.sqrt(best_distsq);
	}
	public static float figureNewClusterScore (SimplePointCluster spc1, SimplePointCluster spc2) {
		// Checks every pair across the two supports, giving the single-linkage distance, at a cost
		// that grows with the product of the support sizes.
		float best_distsq=(float)100000000.0;
		ClusterablePoint best_point1=null;
		ClusterablePoint best_point2=null;
		Enumeration iterator1 = spc1.elements();
		while (iterator1.hasMoreElements()) {
			ClusterablePoint point1 = (ClusterablePoint) iterator1.nextElement();
			Enumeration iterator2 = spc2.elements();
			while (iterator2.hasMoreElements()) {
				ClusterablePoint point2 = (ClusterablePoint) iterator2.nextElement();
				float this_distsq=Geometry.twoPointDistanceSquared(point1, point2);				
				if (this_distsq < best_distsq) {
					best_distsq=this_distsq;
					best_point1=point1;
					best_point2=point2;
				}
			}
		}
		if (SimpleCluster.m_tell_cluster) {
			DebugOutput.println("bp1: " + best_point1.toString() + " bp2: " + best_point2.toString());
			s.viewLineSegment(best_point1, best_point2, s.magenta);
		}
		return Fmath.sqrt(best_distsq);
	}
	
	public float getNodeStability () {
		// A node with no parent, such as the root, has stability 0. Otherwise stability is the
		// parent's merge distance over this node's own, e.g. 12/3=4, so a high value means this
		// cluster is much tighter than the merge that absorbed it. An own score of 0 gives float
		// infinity, or NaN if the parent's score is also 0.
		if (m_parent_cluster==null) return (float)0.0;
		return (float)(m_parent_cluster.getScore()/m_score);
	}
	/////////////// printing routines ///////////////
	
	public void describe () {
		DebugOutput.println(toString() + " npts: " + getSupportSize() + " score: " + m_score + " child1: " + m_child1.toString() + " child2: " + m_child2.toString());
	}
	public String getPrintString () {
		return new String(" " + toString() + " n:" + getSupportSize() + " sc:" + m_score +" "); 
	}
	public void describeRecursive (int down_to_level) {
		describeRecursive(down_to_level, down_to_level);
	}
	
	/**
	 * down_to_level counts the levels still to print and nlevels the starting depth, so the indent
	 * grows by 3 per level. Child clusters are recursed into and print only while levels remain,
	 * while leaf children are printed directly one step further in.
	 */
	public void describeRecursive (int down_to_level, int nlevels) {
		if (down_to_level==0) return;
		int indent=(nlevels-down_to_level)*3;
		indentN(indent);
		DebugOutput.println(toString() + " " + getSupportSize() + " " + m_score + " " + m_child1.toString() + " " + m_child2.toString());
		if (m_child1 instanceof SimplePointCluster) {
			((SimplePointCluster)m_child1).describeRecursive(down_to_level-1, nlevels);
		}
		else {
			indentN(indent+3);
			DebugOutput.println(m_child1.toString());
		}
		if (m_child2 instanceof SimplePointCluster) {
			((SimplePointCluster)m_child2).describeRecursive(down_to_level-1, nlevels);
		}
		else {
			indentN(indent+3);
			DebugOutput.println(m_child2.toString());
		}
	}
	public void describeFull() {
    		describeFull (0);
	}
    	/**
    	 * Unlike describeRecursive, this has no depth limit and walks every cluster down to the
    	 * leaves.
    	 */
    	public void describeFull (int indent) {
    		indentN(indent);
		DebugOutput.println(toString() + " " + getSupportSize() + " " + m_score + " " + m_child1.toString() + " " + m_child2.toString());
		if (m_child1 instanceof SimplePointCluster) {
			((SimplePointCluster)m_child1).describeFull(indent+3);
		}
		else {
			indentN(indent+3);
			DebugOutput.println(m_child1.toString());
		}
		if (m_child2 instanceof SimplePointCluster) {
			((SimplePointCluster)m_child2).describeFull(indent+3);
		}
		else {
			indentN(indent+3);
			DebugOutput.println(m_child2.toString());
		}
    	}
	public static void indentN (int indent) {
		for (int i=0; i < indent; i++) DebugOutput.print(" ");
	}
		
	/**
	 * Gathers this node and every SimplePointCluster below it in preorder: this node first, then
	 * child1's subtree, then child2's. Bare points are not included.
	 */
	public DList collectNonleafDescendents () {
    		DList descendent_list = new DList();
    		collectNonleafDescendentsAux(descendent_list);
	    	return descendent_list;
    	}
    	private void collectNonleafDescendentsAux (DList descendent_list) {
    		if (this instanceof SimplePointCluster) {
    	    		descendent_list.add(this);
    	    		if (m_child1 instanceof SimplePointCluster) {
    	    			((SimplePointCluster) m_child1).collectNonleafDescendentsAux(descendent_list);
    	    		}
    	    		if (m_child2 instanceof SimplePointCluster) {
    				((SimplePointCluster) m_child2).collectNonleafDescendentsAux(descendent_list);
    	    		}
    		}
	}
    	/** returns the nonleaf node in this hierarchy whose center is closest to loc */
         public SimplePointCluster returnNodeNearestLoc (ClusterablePoint loc) {
    		DList node_list = collectNonleafDescendents();
    		Enumeration iterator = node_list.elements();
    		SimplePointCluster best_node=null;
    		// This node is itself a candidate; if every center is 1e6 or farther from loc, the
    		// result is null.
    		float best_dist=(float)1000000;
    		while (iterator.hasMoreElements()) {
    			SimplePointCluster this_node=(SimplePointCluster) iterator.nextElement();
    			float this_dist=Geometry.twoPointDistance(this_node, loc);
    			if (this_dist < best_dist) {
    				best_dist=this_dist;
    				best_node=this_node;
    			}
    		}
    		return best_node;
    	}
    	public DList returnMostStableDescendents (float stability_threshold) {
    		DList descendents=collectNonleafDescendents();
    		DList stable_descendents=new DList();
    		Enumeration iterator=descendents.elements();
    		while (iterator.hasMoreElements()) {
    			SimplePointCluster sc=(SimplePointCluster)iterator.nextElement();
    			// The test is strictly greater than the threshold, so nodes without a parent
    			// (stability 0) pass only with a negative threshold.
    			if (sc.getNodeStability()>stability_threshold) {
    				stable_descendents.add(sc);
    			}
    		}
    		return stable_descendents;
    	}
	
	public static NodeStabilityComparator node_stability_comparator = new NodeStabilityComparator();
	
	public DList returnDescendentsSortedByStability (int n) {
		DList descendents=collectNonleafDescendents();
		// Sorts every non-leaf node in this subtree, including this one, with the shared static
		// comparator.
		Sorting.sort(descendents, node_stability_comparator);
		return descendents;
	}
	
	/** the viewing methods are for use when the clusters are drawn in 2d. **/
		
		public static int CLUSTER_CENTER=0;
		public static int CLUSTER_CENTER_AND_SUPPORT=1;
		public static int HIERARCHY=2;
		/**
		 * Always draws a radius-2 circle at the center. CLUSTER_CENTER stops there, the other two
		 * perspectives also draw the supporting leaves or lines from this node to them, and any
		 * other value draws only the circle.
		 */
		public Object show (long perspective, long mode) {
			s.viewCircle(m_f_x, m_f_y, (float)2.0, mode);
			if (perspective==CLUSTER_CENTER) return this;
			else if (perspective==CLUSTER_CENTER_AND_SUPPORT) SimpleCluster.walkDownViewLeaves(this, mode);
			else if (perspective==HIERARCHY) SimpleCluster.walkDownViewLineToLeaves(this, this, mode);
			return this;
		}
		public Object unShow (long perspective) {
			// Mirrors show, removing the same circle and then the leaves or lines that match the
			// perspective.
			s.unViewCircle(m_f_x, m_f_y, (float)2.0);
			if (perspective==CLUSTER_CENTER) return this;
			else if (perspective==CLUSTER_CENTER_AND_SUPPORT) SimpleCluster.walkDownUnViewLeaves(this);
			else if (perspective==HIERARCHY) SimpleCluster.walkDownUnViewLineToLeaves(this, this);
			return this;
		}
	
	}
