package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

/**
 * Clusters are ordered by ascending score. Equal scores precede neither way.
 */
public class NodeScoreComparator
	implements BinaryPredicate
	{
	protected NodeScoreComparator()
		{
		}


	/*
		Return true if the first argument is to precede the second
		in a sequence.
		*/
	public boolean execute(Object arg1, Object arg2)
		{
		if(((ISimpleCluster)arg1).getScore()
			< ((ISimpleCluster)arg2).getScore())
			return true;
		else
			return false;
		}
	}
