package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.BinaryPredicate;

/**
 * PGS entries are ordered by ascending affinity cost. Both arguments must be
 * ProximityGroupPoint.PGS.
 */
class PGSAffinityCostComparator
	implements BinaryPredicate
	{
	public PGSAffinityCostComparator()
		{
		}

	/**
	 * Return true if the first argument is to precede the second in a sequence.
	 */
	public boolean execute(Object arg1, Object arg2)
		{
		boolean result;
		result = (((ProximityGroupPoint.PGS)arg1).m_affinity_cost
						< ((ProximityGroupPoint.PGS)arg2).m_affinity_cost);
		return result;
		}
	}
