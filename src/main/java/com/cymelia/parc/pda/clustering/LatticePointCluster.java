/*
 * Builds a cluster node by merging two children, each either a single ClusterablePoint or an
 * earlier LatticePointCluster, and supports comparing, ranking and drawing the resulting nodes.
 * Every node records its members twice. A boolean array indexed by each point's gindex makes
 * unions and subset tests cheap. A SupportL list, rebuilt from that array and the caller's
 * cp_indexed_array, is what the distance scans and drawing code iterate. The caller must pass the
 * same cp_indexed_array to every merge, with each point stored at its own gindex, so that the
 * arrays line up and the list holds the right points.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * A cluster node in a hierarchical binary merge of ClusterablePoints.
 * Its center is the support-weighted mean of the merged parts, and its score
 * is the largest closest-pair distance seen along the merges.
 */
public class LatticePointCluster extends ClusterablePoint
	implements ILatticeCluster
	{
	/**
	 * The LatticePointCluster test must come first: since this class extends ClusterablePoint, a
	 * cluster would otherwise match the second test and be merged as a single point of weight 1.
	 * Any other ILatticeCluster type is logged and yields null, so callers must handle a null
	 * node.
	 */
	public static LatticePointCluster makeLatticePointCluster(LatticePointCluster sc1, 
												ILatticeCluster arg, ILatticeCluster[] cp_indexed_array)
		{
		if(arg instanceof LatticePointCluster)
			return new LatticePointCluster(sc1, (LatticePointCluster)arg, cp_indexed_array);
		if(arg instanceof ClusterablePoint)
			return new LatticePointCluster(sc1, (ClusterablePoint)arg, cp_indexed_array);
		DebugOutput.println("makeLatticePointCluster doesn't recognize type of arg "+arg.toString());
		return null;
		}
		
	/**
	 * Both children are clusters, so the support size is counted from the merged array rather than
	 * summed, and a point present in both children is counted once. Example: children of sizes 3
	 * and 1 centred at x = 2 and x = 6 give x = (2*3 + 6*1) / 4 = 3.
	 */
	public LatticePointCluster(LatticePointCluster sc1, LatticePointCluster sc2, ILatticeCluster[] cp_indexed_array)
		{
		float n1 = sc1.getSupportSize();
		float n2 = sc2.getSupportSize();
		m_f_x = ( sc1.getXf() * n1 + sc2.getXf() * n2 ) / (n1 + n2);
		m_f_y = ( sc1.getYf() * n1 + sc2.getYf() * n2 ) / (n1 + n2);
		m_score = figureNewClusterScore(sc1, sc2);
		m_support_size = 0;
		m_support_array = new boolean[cp_indexed_array.length];
			// Each child ORs its own flags in, so the new array is the union of both supports;
			// neither child's array may be longer than cp_indexed_array.
			sc1.mergeInSupportArray(m_support_array);
			sc2.mergeInSupportArray(m_support_array);
			m_support_l = new SupportL(true);
			// Rebuilding the list from the array yields members in gindex order, whatever the
			// merge order.
			for(int i = 0; i < cp_indexed_array.length; i++)
				{
				if(m_support_array[i])
					{
					m_support_l.add(cp_indexed_array[i]);
					m_support_size++;
					}
				}
		}
	/**
	 * A lone point counts with weight 1 and is marked at its own gindex; the score comes from the
	 * point-to-cluster overload, which keeps the cluster's score as a floor.
	 */
	public LatticePointCluster(ClusterablePoint sc1, LatticePointCluster sc2, ILatticeCluster[] cp_indexed_array)
		{
		float n1 = 1f;
		float n2 = sc2.getSupportSize();
		m_f_x = ( sc1.getXf() * n1 + sc2.getXf() * n2 ) / (n1 + n2);
		m_f_y = ( sc1.getYf() * n1 + sc2.getYf() * n2 ) / (n1 + n2);
		m_score = figureNewClusterScore(sc1, sc2);
		// The size is summed rather than counted, so it holds only if the point is not already in
		// sc2's support.
		m_support_size = 1 + sc2.getSupportSize();
		m_support_array = new boolean[cp_indexed_array.length];
			sc2.mergeInSupportArray(m_support_array);
			m_support_array[sc1.getGindex()] = true;
			m_support_l = new SupportL(true);
			for(int i = 0; i < cp_indexed_array.length; i++)
				{
				if(m_support_array[i])
					m_support_l.add(cp_indexed_array[i]);
				}
		}
	/**
	 * Mirror of the point-plus-cluster merge with the roles swapped; the score call resolves to
	 * the overload that swaps its arguments back.
	 */
	public LatticePointCluster(LatticePointCluster sc1, ClusterablePoint sc2, ILatticeCluster[] cp_indexed_array)
		{
		float n1 = sc1.getSupportSize();
		float n2 = 1f;
		m_f_x = ( sc1.getXf() * n1 + sc2.getXf() * n2 ) / (n1 + n2);
		m_f_y = ( sc1.getYf() * n1 + sc2.getYf() * n2 ) / (n1 + n2);
		m_score = figureNewClusterScore(sc1, sc2);
		m_support_size = sc1.getSupportSize() + 1;
		m_support_array = new boolean[cp_indexed_array.length];
			sc1.mergeInSupportArray(m_support_array);
			m_support_array[sc2.getGindex()] = true;
			m_support_l = new SupportL(true);
			for(int i = 0; i < cp_indexed_array.length; i++)
				{
				if(m_support_array[i])
					m_support_l.add(cp_indexed_array[i]);
				}
		}
	/**
	 * Leaf-level merge: the centre is the midpoint and the score is the plain distance, since
	 * there is no child score to carry; the size of 2 holds only if the two points have different
	 * gindex values.
	 */
	public LatticePointCluster(ClusterablePoint point1, ClusterablePoint point2, ILatticeCluster[] cp_indexed_array)
		{
		float n1 = 1f;
		float n2 = 1f;
		m_f_x = ( point1.getXf() * n1 + point2.getXf() * n2 ) / (n1 + n2);
		m_f_y = ( point1.getYf() * n1 + point2.getYf() * n2 ) / (n1 + n2);
		m_score = figureNewClusterScore(point1, point2);
		m_support_size = 2;
		m_support_array = new boolean[cp_indexed_array.length];
			m_support_array[point1.getGindex()] = true;
			m_support_array[point2.getGindex()] = true;
			m_support_l = new SupportL(true);
			for(int i = 0; i < cp_indexed_array.length; i++)
				{
				if(m_support_array[i])
					m_support_l.add(cp_indexed_array[i]);
				}
		}
		
	/**
	 * ORs this node's flags into support_array without clearing it, so a caller can accumulate
	 * several children; the target must be at least as long as this node's array.
	 */
	public void mergeInSupportArray(boolean[] support_array)
		{
		for(int i = 0; i < m_support_array.length; i++)
			{
			if(m_support_array[i])
				support_array[i] = true;
			}
		}
		
	public double getScore()
		{
		return m_score;
		}
	public int getSupportSize()
		{
		return m_support_size;
		}
	public DList getSupportObjects()
		{
		return m_support_l.getSupportObjects();
		}
	public SupportL getSupportAtomsSupportL()
		{
		return m_support_l;
		}
	public Enumeration elements()
		{
		return m_support_l.elements();
		}
		
	public int getGindex()
		{
		return m_gindex;
		}
	public void setGindex(int gindex)
		{
		m_gindex = gindex;
		}
	/**
	 * Returns the live array, so a caller that changes it alters this node's support.
	 */
	public boolean[] getSupportArray()
		{
		return m_support_array;
		}
		
	/**
	 * Overloads are chosen at compile time from declared types, so two clusters passed as
	 * ClusterablePoint also land here and get their centre distance.
	 */
	public static float figureNewClusterScore(ClusterablePoint sc1, ClusterablePoint sc2)
		{
		return Geometry.twoPointDistance(sc1, sc2);
		}
	public static float figureNewClusterScore(LatticePointCluster sc, ClusterablePoint point)
		{
		return figureNewClusterScore(point, sc);
		}
	/**
	 * Single-link distance from the point to the nearest member of sc2, raised to sc2's own score
	 * so a merge never scores below its child. Example: a point at (0,0) and members at (3,4) and
	 * (6,8) with score 5 give sqrt(25) = 5, then max(5, 5) = 5. The start value 100000000 caps the
	 * result at 10000 when no member is closer, including an empty support.
	 */
	public static float figureNewClusterScore(ClusterablePoint point, LatticePointCluster sc2)
		{
		float this_distsq;
		float best_distsq = 100000000f;
		ClusterablePoint best_point2 = null;
		
		Enumeration iterator = sc2.elements();
		while(iterator.hasMoreElements())
			{
			ClusterablePoint point2 = (ClusterablePoint)iterator.nextElement();
			this_distsq = Geometry.twoPointDistanceSquared(point, point2);
			if(this_distsq < best_distsq)
				{
				best_distsq = this_distsq;
				best_point2 = point2;
				}
			}
		if(LatticeCluster.tell_cluster)
			s.viewLineSegment(point, best_point2, s.pink);
		float this_best_dist = Fmath.sqrt(best_distsq);
		return (float)Fmath.max(this_best_dist, sc2.getScore());
		}
	/**
	 * Tries every pair across the two supports, so cost grows with the product of their sizes; the
	 * closest pair distance is then raised to the larger child score.
	 */
	public static float figureNewClusterScore(LatticePointCluster sc1, LatticePointCluster sc2)
		{
		float this_distsq;
		float best_distsq = 100000000f;
		ClusterablePoint best_point1 = null;
		ClusterablePoint best_point2 = null;
		
		Enumeration iterator1 = sc1.elements();
		while(iterator1.hasMoreElements())
			{
			ClusterablePoint point1 = (ClusterablePoint)iterator1.nextElement();
			Enumeration iterator2 = sc2.elements();
			while(iterator2.hasMoreElements())
				{
				ClusterablePoint point2 = (ClusterablePoint)iterator2.nextElement();
				this_distsq = Geometry.twoPointDistanceSquared(point1, point2);
				if(this_distsq < best_distsq)
					{
					best_distsq = this_distsq;
					best_point1 = point1;
					best_point2 = point2;
					}
				}
			}
		if(LatticeCluster.tell_cluster)
			{
			DebugOutput.println("bp1: "+best_point1.toString()+" bp2: "+best_point2.toString());
			s.viewLineSegment(best_point1, best_point2, s.magenta);
			}
		float this_best_dist = Fmath.sqrt(best_distsq);
		return (float)Fmath.max(this_best_dist, Fmath.max(sc1.getScore(), sc2.getScore()) );
		}
	
	/**
	 * Casts its argument, so only LatticePointCluster nodes are accepted. True when the
	 * LatticeCluster subset check passes for this node's support array against the other's and
	 * this node scores at least as high.
	 */
	public boolean subsumedBy(ILatticeCluster test_object)
		{
		LatticePointCluster test_lc = (LatticePointCluster)test_object;
		if( LatticeCluster.supportArrayASubsetOfSupportArray_p(this.getSupportArray(), test_lc.getSupportArray())
			&&
			this.getScore() >= test_lc.getScore() )
			return true;
		return false;
		}
	
	/**
	 * The root, having no parent, gets 0. The division is done in double, so a zero own score
	 * gives infinity, or NaN when the parent's score is also zero.
	 */
	public float getNodeStability()
		{
		if(m_parent_cluster == null)
			return 0f;
		return (float)(m_parent_cluster.getScore() / m_score);
		}
		
	// for debugging
	
	public void describe()
		{
		DebugOutput.println(this.toString()+" npts: "+this.getSupportSize()+" score: "+m_score);
		Enumeration iterator = elements();
		while(iterator.hasMoreElements())
			{
			DebugOutput.print(" " + iterator.nextElement().toString());
			}
		DebugOutput.print("\n");
		}
	
	public String getPrintString()
		{
		return new String(" "+this.toString()+" n:" + this.getSupportSize() +
				" sc:" + m_score +" ");
		}
		
	public static void indentN(int N)
		{
		for(int i = 0; i < N; i++)
			DebugOutput.print(" ");
		}

	
	/**
	 * The radius-4 circle at the centre is drawn in every case; the perspective only adds the
	 * members or lines from the centre to each member, and an unknown perspective draws the circle
	 * alone.
	 */
	public Object show(long perspective,
						long mode)
		{
		s.viewCircle(m_f_x, m_f_y, 4f, mode);
		if(perspective == LatticeCluster.CLUSTER_CENTER)
			;
		else if(perspective == LatticeCluster.CLUSTER_CENTER_AND_SUPPORT)
			viewLeaves(mode);
		else if(perspective == LatticeCluster.HIERARCHY)
			viewLinesToLeaves(this, mode);
		return this;
		}
	/**
	 * Must be given the same perspective that show used, since only the matching branch erases
	 * what was drawn.
	 */
	public Object unShow(long perspective)
		{
		s.unViewCircle(m_f_x, m_f_y, 4f);
		if(perspective == LatticeCluster.CLUSTER_CENTER)
			;
		else if(perspective == LatticeCluster.CLUSTER_CENTER_AND_SUPPORT)
			unViewLeaves();
		else if(perspective == LatticeCluster.HIERARCHY)
			unViewLinesToLeaves(this);
		return this;
		}

	/**
	 * Casts each member to PPDRoot, so every member must be one here, while the other drawing
	 * methods only need Point.
	 */
	public void viewLeaves(long mode)
		{
		Enumeration iterator = elements();
		while(iterator.hasMoreElements())
			{
			PPDRoot ppdrls = (PPDRoot)iterator.nextElement();
			ppdrls.view(0, mode);
			}
		}
	public void unViewLeaves()
		{
		Enumeration iterator = elements();
		while(iterator.hasMoreElements())
			{
			Point leaf = (Point)iterator.nextElement();
			leaf.unView(0);
			}
		}
	/**
	 * Lines run from cc, cast to LatticePointCluster, to the members of this node rather than of
	 * cc; show passes this.
	 */
	public void viewLinesToLeaves(ILatticeCluster cc, long mode)
		{
		Enumeration iterator = elements();
		while(iterator.hasMoreElements())
			{
			Point leaf = (Point)iterator.nextElement();
			s.viewLineSegment((LatticePointCluster)cc, leaf, mode);
			}
			
		}
	public void unViewLinesToLeaves(ILatticeCluster cc)
		{
		Enumeration iterator = elements();
		while(iterator.hasMoreElements())
			{
			Point leaf = (Point)iterator.nextElement();
			s.unViewLineSegment((LatticePointCluster)cc, leaf);
			}
			
		}
		
		
	double m_score;
	/**
	 * Set only through setGindex; the constructors leave it at 0.
	 */
	int m_gindex;
	/**
	 * Counted or summed by the constructors rather than read from m_support_l.
	 */
	int m_support_size;
	SupportL m_support_l;
	DList m_supported_hypotheses;
	DList m_supported_accepteds;
		/**
		 * We need an indexed version in order to manage the intersections between clusters
		 */
	boolean[] m_support_array; // of ClusterablePoint's being clustered; "indexed" by m_gindex
	}
