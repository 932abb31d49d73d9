/*
 * Three ways to order cluster nodes, chosen by integer code through the factory method: by score,
 * by node stability, or by a combined score from HierarchicalClustering. Each subclass serves as a
 * jgl BinaryPredicate through execute, which returns true when the first node should come first,
 * and as a java.util.Comparator through compare, which always gives ascending order. So for
 * stability and the combined score, execute puts higher values first while compare puts lower
 * values first.
 */
package com.cymelia.parc.pda.clustering2;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Comparator;

/**
 *  I sit atop of the class hierarchy for comparators that order nodes in a
 *  simple clustering.
 *
 */

public abstract class BaseSimpleClusterNodeComparator implements BinaryPredicate, Comparator 
{

    /**
     * Codes accepted by createSimpleClusterNodeCompartor: 1 selects score, 2 stability, 3 the
     * combined score.
     */
    public static int NODE_SCORE_COMPARATOR = 1;
    public static int NODE_STABILITY_COMPARATOR = 2;
    public static int NODE_SCORE_STABILITY_COMBO1_COMPARATOR = 3;

    /**
     * Any other code prints a message and returns null, so callers must check the result before
     * using it.
     */
    public static BaseSimpleClusterNodeComparator createSimpleClusterNodeCompartor(int comparator_type)
    {
	if (comparator_type == NODE_SCORE_COMPARATOR) return new NodeScoreComparator();
	else if (comparator_type == NODE_STABILITY_COMPARATOR) return new NodeStabilityComparator();
	else if (comparator_type == NODE_SCORE_STABILITY_COMBO1_COMPARATOR) return new
						  NodeScoreStabilityCombo1Comparator();
	else DebugOutput.println("BaseSimpleClusterNodeComparator does not recognize type "
				 + comparator_type);
	return null;
    }

    /**
     * The base predicate returns false for every pair, so it imposes no order; each subclass
     * overrides it.
     */
    public boolean execute(Object arg0, Object arg1) 
    {
        return false; 
    }

    //lower is better
    public static class NodeScoreComparator extends BaseSimpleClusterNodeComparator
    {
	public boolean execute(Object arg0, Object arg1) 
	{
	    // True only when the first score is strictly lower: 0.2 against 0.5 gives true, so lower
	    // scores sort first, while equal scores give false either way.
	    if (((ISimpleCluster2) arg0).getScore() < ((ISimpleCluster2) arg1).getScore())
		return true;
	    return false;
	}

	public int compare(Object arg0, Object arg1) 
	{
	    if (((ISimpleCluster2) arg0).getScore() < ((ISimpleCluster2) arg1).getScore())
		return -1;
	    else if (((ISimpleCluster2) arg0).getScore() > ((ISimpleCluster2) arg1).getScore())
		return 1;
	    else return 0;
	}

	/**
	 * A two-argument overload, not an override of Object.equals(Object); it compares the doubles
	 * exactly with ==.
	 */
	public boolean equals(Object arg0, Object arg1) 
	{
	    if (((ISimpleCluster2) arg0).getScore() == ((ISimpleCluster2) arg1).getScore())
		return true;
	    return false;
	}
    }

    //higher is better
    public static class NodeStabilityComparator extends BaseSimpleClusterNodeComparator
    {
	public boolean execute(Object arg0, Object arg1) 
	{
	    // True when the first stability is strictly higher: 3.0 against 1.5 gives true, yet
	    // compare below returns 1 for the same pair.
	    if (((ISimpleCluster2) arg0).getNodeStability() > ((ISimpleCluster2) arg1).getNodeStability())
		return true;
	    return false;
	}

	public int compare(Object arg0, Object arg1) 
	{
	    if (((ISimpleCluster2) arg0).getNodeStability() < ((ISimpleCluster2) arg1).getNodeStability())
		return -1;
	    else if (((ISimpleCluster2) arg0).getNodeStability() > ((ISimpleCluster2) arg1).getNodeStability())
		return 1;
	    else return 0;	
	}

	public boolean equals(Object arg0, Object arg1) 
	{
	    if (((ISimpleCluster2) arg0).getNodeStability() == ((ISimpleCluster2) arg1).getNodeStability())
		return true;
	    return false;
	}
    }

    //higher is better.
    public static class NodeScoreStabilityCombo1Comparator extends BaseSimpleClusterNodeComparator
    {
	public boolean execute(Object arg0, Object arg1) 
	{
	    // The combined score is recomputed for both nodes on every call to execute, compare and
	    // equals, because nothing is cached.
	    double combo_score1 = HierarchicalClustering.getNodeScoreStabilityComboScore(
                               (ISimpleCluster2)arg0);
	    double combo_score2 = HierarchicalClustering.getNodeScoreStabilityComboScore(
                               (ISimpleCluster2)arg1);
	    if (combo_score1 > combo_score2) {
		return true;
	    }
	    return false;
	}

	public int compare(Object arg0, Object arg1) 
	{
	    double combo_score1 = HierarchicalClustering.getNodeScoreStabilityComboScore(
                               (ISimpleCluster2)arg0);
	    double combo_score2 = HierarchicalClustering.getNodeScoreStabilityComboScore(
                               (ISimpleCluster2)arg1);
	    if (combo_score1 < combo_score2) return -1;
	    else if (combo_score1 > combo_score2) return 1;
	    else return 0;	
	}

	public boolean equals(Object arg0, Object arg1) 
	{
	    double combo_score1 = HierarchicalClustering.getNodeScoreStabilityComboScore(
                               (ISimpleCluster2)arg0);
	    double combo_score2 = HierarchicalClustering.getNodeScoreStabilityComboScore(
                               (ISimpleCluster2)arg1);
            if (combo_score1 == combo_score2)
		return true;
	    return false;
	}
    }
}
