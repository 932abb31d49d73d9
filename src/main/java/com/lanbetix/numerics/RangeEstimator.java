/*
 * Accumulates the running minimum, maximum, sum and count of values passed to add(); with nothing
 * added, mean() returns 0 and range() is negative infinity.
 */
package com.lanbetix.numerics;

public class RangeEstimator {
	public double min = Double.POSITIVE_INFINITY;
	public double max = Double.NEGATIVE_INFINITY;
	public double sum = 0.0;
	public int num = 0;
	public final double min() { return min; }
	public final double max() { return max; }
	public final double range() { return max - min; }
	public final double mean() { return (num==0 ? 0.0 : sum/num); }
	public void add( double x) {
		min = (x<min ? x : min);
		max = (x>max ? x : max);
		sum += x;
		num++;
	}
}
