package com.cymelia.parc.pda.structureLocator;

import java.util.Comparator;

/** This comparator allows to compare two record matches, based on the matches' normalized final scores (higher scores first).
 */
public class MatchComparatorByScore implements Comparator<RecordMatch> {
	
	public int compare(RecordMatch arr1, RecordMatch arr2) {
		Double y1 = arr1.m_NormalizedFinalScore;
		Double y2 = arr2.m_NormalizedFinalScore;
		// Arguments are swapped to sort in descending order. Double.compareTo ranks NaN above all
		// values, so NaN scores come first.
		return (y2.compareTo(y1));
	}
	
}
