package com.lanbetix.numerics;

import java.util.Arrays;

public class Functions {

	/** This method implements a non-linear transfer function, i.e. x in, y out, where
	 * y is +1 at x=+inf, -1 at x=-inf, passes through 0 at x=0, and is strictly
	 * monotonic in x.
	 * 
	 * @param x  The input value of the analog function
	 * @return  The output of the analog function
	 */
    public static final double sigmoid(double x) {
		// tanh supplies exactly these properties.
		return Math.tanh(x);
    }
    
    /**
	 * Given the mean and std deviation of two y populations, gives the mean and std deviation
	 * of the population consisting of their concatenation.
	 * 
	 * @param mean1  Mean of the y values in part 1
	 * @param sigma1   Std deviation of the y values in part 1
	 * @param sampleSize1 The number of samples in part 1
	 * @param mean2 Mean of the y values in part 2
	 * @param sigma2 Std deviation of the y values in part 2
	 * @param sampleSize2 The number of samples in part 2
	 * @return a double[3] containing the mean, std deviation, and sampleSize of the concatenated population
	 */
	public static final double[] meanAndSigmaWhole(double mean1, double sigma1, double sampleSize1, 
				   double mean2, double sigma2, double sampleSize2) {
		
		// These are population variances. Each part adds n*(sigma^2 + mean^2) to the sum of
		// squares, and the whole variance is that sum over n minus mean^2. With (0,1,10) and
		// (1,2,20), the mean is 20/30 ≈ 0.667 and the variance is 110/30 - 0.444 ≈ 3.222, giving
		// sigma ≈ 1.795. Two empty parts divide zero by zero and give NaN.
		double variance1 = sigma1*sigma1;
		double variance2 = sigma2*sigma2;
		
		double sampleSize = sampleSize1 + sampleSize2;
		double mean = (sampleSize1*mean1 + sampleSize2*mean2)/sampleSize;
		
		double variance = -(mean*mean) + (1/sampleSize)*
				(sampleSize1*(variance1+mean1*mean1) + sampleSize2*(variance2+mean2*mean2));
		
		return new double[] {mean, Math.sqrt(variance), sampleSize};
	}

	/** 
	 * Given the mean,  std deviation, and sample size of a population, and given
	 * the mean, std devn, and sample size of a part of that population, return the
	 * mean std devn, and sample size for the remainder.
	 * 
	 * @param mean Mean of all the y values
	 * @param sigma Std deviation of all the y values
	 * @param sampleSize The number of samples altogether
	 * @param mean1  Mean of the y values in part 1
	 * @param sigma1   Std deviation of the y values in part 1
	 * @param sampleSize1 The number of samples in part 1
	 * @return a double[3] containing the mean, std deviation, and sampleSize of the remaining population
	 */
	static public final double[] meanAndSigmaPart(
			double mean, double sigma, double sampleSize,
			double mean1, double sigma1, double sampleSize1) {
		// The remainder must be non-empty, otherwise sampleSize2 would be zero or negative.
		if ( sampleSize <= sampleSize1 ) {
			throw new RuntimeException("sampleSizeWhole must exceed sampleSize1 of part");
		}
		
		double sampleSize2 = sampleSize - sampleSize1;
		
		double variance = sigma*sigma;
		double variance1 = sigma1*sigma1;
		
		// This reverses meanAndSigmaWhole by subtracting the part's sums from the whole's.
		// Removing (0,1,10) from the whole above gives back about (1,2,20).
		double mean2 = (sampleSize * mean - sampleSize1 * mean1)/sampleSize2 ;
		double variance2 = (sampleSize * (variance + mean*mean) -
				            sampleSize1 * (variance1 + mean1*mean1))/sampleSize2
				            - mean2*mean2;

		return new double[] { mean2, Math.sqrt(variance2), sampleSize2 };
	}

	/**
	 * Round trip: the last line printed should match part2 up to rounding.
	 */
	public static void main(String[] args) {
		double[] part1 = new double[] { 0.0, 1.0, 10.0 };
		double[] part2 = new double[] { 1.0, 2.0, 20.0 };
		
		double[] whole = Functions.meanAndSigmaWhole(part1[0], part1[1], part1[2], part2[0], part2[1], part2[2]);
		System.out.println(Arrays.toString(part1));
		System.out.println(Arrays.toString(part2));
		System.out.println(Arrays.toString(whole));
		
		part2 = Functions.meanAndSigmaPart(whole[0], whole[1], whole[2], part1[0], part1[1], part1[2]);
		System.out.println(Arrays.toString(part2));
	}
}
