/*
 * Maps separator on/off configurations to a Double score, and adds a lookup that matches keys by
 * the contents of their row and column status arrays instead of by object identity.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import java.util.Enumeration;
import java.util.Hashtable;

public class RowColSeparatorStatusHashtable extends
		Hashtable<RowColSeparatorStatus, Double> {
	public RowColSeparatorStatusHashtable() {
		new Hashtable<RowColSeparatorStatus, Double>();
	}

	/**
	 * Scans every key in turn and returns the stored key whose row and column arrays are equal
	 * element by element, or null if none is; a caller can then pass that key to get.
	 */
	public RowColSeparatorStatus containsKey(RowColSeparatorStatus status) {
		Enumeration<RowColSeparatorStatus> statusIter = keys();
		while (statusIter.hasMoreElements()) {
			boolean isEqual = true;
			RowColSeparatorStatus akey = (RowColSeparatorStatus) statusIter
					.nextElement();

			// first compare the number of separators
			int nNumRow = akey.getRowSepStatus().length;
			int nNumCol = akey.getColSepStatus().length;

			// Arrays of different lengths cannot match, so they are skipped before the loops,
			// which also keeps the loops inside both arrays.
			if (nNumRow != status.getRowSepStatus().length
					|| nNumCol != status.getColSepStatus().length) {
				continue;
			}

			// compare the two status vectors.
			int i;
			for (i = 0; i < nNumRow; i++) {
				if (akey.getRowSepStatus()[i] != status.getRowSepStatus()[i]) {
					isEqual = false;
					break;
				}
			}

			if (isEqual) {
				// compare the status
				for (i = 0; i < nNumCol; i++) {
					if (akey.getColSepStatus()[i] != status.getColSepStatus()[i]) {
						isEqual = false;
						break;
					}
				}

				if (isEqual) {
					return akey;
				}
			}
		}

		return null;
	}
}
