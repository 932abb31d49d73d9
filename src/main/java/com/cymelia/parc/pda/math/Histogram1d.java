package com.cymelia.parc.pda.math;

import java.util.Vector;

public class Histogram1d {
	int[] m_histo = null;
	public float m_max, m_min;
	float m_data_range = 0;
	int m_total_count = 0;

	/**
	 * 1d Histogram
	 * @param data Data array
	 * @param numbins number of bins
	 */
	public Histogram1d(float[] data, int numbins) {
		m_histo = new int[numbins];

		//do a fast max and min search;
		float max = 0;
		// Max starts at 0 and min at 1e6, so m_max is never below 0 and m_min never above 1e6.
		// Empty data leaves a nonzero range and no counts.
		float min = 1e6f;

		for (int i = 0; i<data.length; i++) {

			if (max<data[i]) {
				max = data[i];
			}
			if (min>data[i]) {
				min = data[i];
			}
		}

		m_max = max;
		m_min = min;
		m_data_range = max-min;

		// With all values equal, every bin stays 0 and m_total_count stays 0, so getMeanValue
		// divides by zero.
		if (m_data_range == 0) { //can happen when computing local histograms.
			return;
		}

		for (int i = 0; i<data.length; i++) {
			// The bin is the scaled offset truncated, so only the maximum lands in the last bin.
			// Range 0..10 with 5 bins puts 9.9 in bin 3 and 10 in bin 4.
			m_histo[(int) ((data[i]-min) / (max-min) * (numbins - 1))]++;
		}
		m_total_count = data.length;

	}

	/**
	 * Histogram constructor, passing in a vector. data cannot contain
	 * negative values.
	 * @param vt
	 * @param numbins
	 */
	public Histogram1d(Vector vt, int numbins, float maxthreshold) {

		//do a fast max and min search;
		float max = 0;
		float min = (float) 1e6;
		float value;

		//along with the max and min, count the values at or below the threshold
		for (int i = 0; i<vt.size(); i++) {

			value = (Float) vt.elementAt(i);
			// The count and the binning both take values up to and including maxthreshold.
			if (value <= maxthreshold) {
				m_total_count++;
			}
			if (max<value && value<=maxthreshold) {
				max = value;
			}
			if (min>value) {
				min = value;
			}
		}

		m_max = max;
		m_min = min;

		m_data_range = max - min;

		if (numbins == 0) {
			// With numbins 0 the bin count is the truncated range, at least one, so a range of
			// 37.6 gives 37 bins.
			numbins = Math.max(1, (int) m_data_range);
		}
		m_histo = new int[numbins];

		if (m_data_range == 0) { //minimum and maximum value is the same.This can happen
			//when computing local histogram
			return;
		}
		float factor = (numbins - 1) / (max - min);
		for (int i = 0; i<vt.size(); i++) {

			value = (Float) vt.elementAt(i);
			if (value<=maxthreshold) {
				m_histo[(int) ((value - min) * factor)]++;
			}
		}
	}

	/**
	 * Searches for the index in the histogram having the largest amount
	 * of elements.
	 *
	 * @return index where the maximum value is stored in the histogram,
	 *         shift and scale index in order to get the actual value
	 */
	public int findIndexWithMaxDistribution() {
		int max = 0;
		int maxindex = 0;
		for (int i = 0; i<m_histo.length; i++) {
			if (max<m_histo[i]) {
				max = m_histo[i];
				maxindex = i;
			}
		}
		return maxindex;
	}

	public int findIndexWithMaxDistributionAfterIndex(final int index) {
		int max = 0;
		int maxindex = 0;
		// The scan starts after index; if no later bin is positive, the result is 0.
		for (int i = index + 1; i<m_histo.length; i++) {
			if (max<m_histo[i]) {
				max = m_histo[i];
				maxindex = i;
			}
		}
		return maxindex;
	}

	/**
	 * Finds the lowest value, after a given index.
	 */

	public int findFirstGlobalMinimalAfterIndex(final int index) {
		int min = java.lang.Integer.MAX_VALUE;
		int mindex = 0;
		// Unlike the other searches, this one includes index itself.
		for (int i = index; i<m_histo.length; i++) {
			if (min>m_histo[i]) {
				min = m_histo[i];
				mindex = i;
			}
		}
		return mindex;
	}

	/**
	 * This method find a local mininum on the right side of an histogram
	 * from an index passed in. We know it's a minimum if a value is followed
	 * by one or more of the same value and then followed by a higher value.
	 */
	public int findFirstLocaMinimalAfterIndex(final int index) {
		int mindex = 0;
		int index1 = 0;
		int index2 = 0;
		boolean found_left = false; // in the way to the local min.
		boolean found_right = false;

		// The first loop finds where a drop reaches a floor and the second finds where that floor
		// rises again; the result is the floor's middle. 5, 3, 2, 2, 2, 4 from index 0 gives 2 and
		// 4, so 3.
		for (int i = index + 1; i<m_histo.length - 2; i++) {

			if ( (m_histo[i]<m_histo[i - 1]) && (m_histo[i]<=m_histo[i + 1])) {
				index1 = i;
				found_left = true;
				break;
			}
		}
		if (found_left == false) {
			return m_histo.length - 1;
		}

		//let's look for the first greater value
		for (int i = index1; i<m_histo.length - 1; i++) {

			if ( (m_histo[i]<=m_histo[i - 1]) && (m_histo[i]<m_histo[i + 1])) {
				index2 = i;
				found_right = true;
				break;
			}
		}

		//even if we did not find this value, let's return an offset from index1
		//this means that there a a decreasing hill until the end...
		if ( (found_left == true) && (found_right == true)) {
			mindex = (index1 + index2) / 2;
			return mindex;
		} else {
			return (index1 + m_histo.length) / 2;

		}
	}

	/**
	 * This method find a local mininum on the left side of an histogram
	 * from an index passed in. We know it's a minimum if a value is followed
	 * by one or more of the same value and then followed by a higher value.
	 */
	public int findFirstLocaMinimalBeforeIndex(final int index) {
		int mindex = 0;
		int index1 = 0;
		int index2 = 0;
		boolean found_left = false;
		boolean found_right = false;

		for (int i = index - 1; i>0; i--) {

			if ( (m_histo[i]<m_histo[i - 1]) && (m_histo[i]<=m_histo[i + 1])) {
				index1 = i;
				found_right = true;
				break;
			}
		}
		if (found_right == false) {
			return 0;
		}

		for (int i = index1; i>0; i--) {

			if ( (m_histo[i]<=m_histo[i - 1]) && (m_histo[i]<m_histo[i + 1])) {
				index2 = i;
				found_left = true;
				break;
			}
		}

		//even if we did not find this value, let's return an offset from index1
		//this means that there a a decreasing hill until the end...
		if ( (found_left == true) && (found_right == true)) {
			mindex = (index1 + index2) / 2;
		} else {
			mindex = index1 / 2;
		}

		return mindex;
	}

	/**
	 * @return Returns the data_range.
	 */
	public float getDataRange() {
		return m_data_range;
	}

	/**
	 * @param data_range The data_range to set.
	 */
	public void setDataRange(float data_range) {
		m_data_range = data_range;
	}

	/**
	 * @return Returns the histo.
	 */
	public int[] getHisto() {
		// Returns the live array, so changes to it alter this histogram.
		return m_histo;
	}

	/**
	 * @param histo The histo to set.
	 */
	public void setHisto(int[] histo) {
		m_histo = histo;
	}

	/**
	 * This functions converts an index into a value.
	 */
	public float getValue(int index) {

		// A bin maps to m_min plus its share of the range over the bin count less one; 0..10 with
		// 5 bins gives bin 4 = 10.
		return m_min + index * (m_max - m_min) / Math.max(m_histo.length - 1, 1);
	}

	/**
	 * Find the median of the distribution
	 */
	public float getMedianValue() {
		int count = 0;
		for (int i = 0; i<m_histo.length; i++) {
			if (count<m_total_count/2)
				count += m_histo[i];
			if (count>=m_total_count/2)
				return getValue(i);
		}
		return getValue(m_histo.length-1);
	}

	/**
	 * Compute simple mean distribution
	 */
	public float getMeanValue() {
		float sum = 0;
		for (int i = 0; i<m_histo.length; i++)
			sum += getValue(i) * m_histo[i];

		return sum/m_total_count;
	}

	/**
	 * Averages each bin with the next one.
	 */
	public void simpleSmoothHistogram() {
		int size = m_histo.length;
		for (int i = 0; i<size-1; i++) {
			// Bin i+1 is still unchanged when bin i is updated, so each bin averages an original
			// pair. The last bin is kept, and halves truncate.
			m_histo[i] = (m_histo[i] + m_histo[i+1])/2;
		}
	}

	public void boxFilter() {
		double m, l;
		m = m_histo[0];
		double r = m_histo[1];
		for(int i = 1; i < m_histo.length - 1; i++) {
			// l, m and r hold unmodified neighbours because each bin is overwritten only after
			// being read. The first and last bins are kept, and at least two bins are needed.
			l = m;
			m = r;
			r = m_histo[i+1];
			m_histo[i] = (int)((l+m+r)/3.0);
		}
	}
}
