/*
 * Orders ClosedPathObject values by descending score: execute returns true only when the first
 * scores strictly higher.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;

class ClosedPathObjectScorePredicate implements BinaryPredicate {
	public ClosedPathObjectScorePredicate() { }
	
	public boolean execute(Object o1, Object o2) {
		if (((ClosedPathObject) o1).getScore() > ((ClosedPathObject) o2).getScore()) {
			return true; // true because of reversed (descending) order
		} else {
			return false;
		}
	}
}
