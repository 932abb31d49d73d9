package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Clusters are ordered by ascending node stability. Equal values precede neither way.
 */
public class NodeStabilityComparator
	implements BinaryPredicate
	{


	/*
		Return true if the first argument is to precede the second
		in a sequence.
		*/
	public boolean execute(Object arg1, Object arg2)
		{
		if(((ISimpleCluster)arg1).getNodeStability()
			< ((ISimpleCluster)arg2).getNodeStability())
			return true;
		else
			return false;
		}
	}
