/*
 * JGL less-than predicate that orders Voronoi ridge segments by their direction to m_ref_object,
 * smallest angle first; call setRefObject before sorting.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class VoronoiRidgeSegmentDirComparator implements BinaryPredicate {
	Object m_ref_object;

	public void setRefObject(Object ref_object) {
		m_ref_object = ref_object;
	}

	public boolean execute(Object ovrs1, Object ovrs2) {
		float dir1 = 0.0f;
		float dir2 = 0.0f;
		VoronoiRidgeSegment vrs1 = (VoronoiRidgeSegment) ovrs1;
		VoronoiRidgeSegment vrs2 = (VoronoiRidgeSegment) ovrs2;
		dir1 = vrs1.getDirToObject(m_ref_object);
		// Adding 2π moves negative angles up, so -1.0 becomes about 5.28 and sorts after 3.0.
		if (dir1 < 0) {
			dir1 = dir1 + 6.2831855f;
		}
		dir2 = vrs2.getDirToObject(m_ref_object);
		if (dir2 < 0) {
			dir2 = dir2 + 6.2831855f;
		}

		if (dir1 < dir2)
			return true;
		else
			return false;
	}
}
