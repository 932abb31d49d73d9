package com.lanbetix.pda.stats;

import com.lanbetix.numerics.ArrayUtils;

/**
 * This class computes the basic statistics on a 1-D dataset, optionally weighted.
 * 
 * @see WeightVector
 */

public class StatsComputer1D {
	/**
	 * Each cached statistic is valid only while its matching Available flag is true. The data
	 * array is kept by reference, so changing its contents after setData leaves stale cached
	 * values.
	 */
	private double[] data = null;
	private WeightVector weight = null;
	/**
	 * True only when data and weights are both set and have equal length. The weighted getters
	 * return NaN otherwise.
	 */
	private boolean dataWeightCompatible = false;
	private double mean = Double.NaN;
	private boolean meanAvailable = false;
	private double stdDev = Double.NaN;
	private boolean stdDevAvailable = false;
	private double variance = Double.NaN;
	private boolean varianceAvailable = false;
	private double skew = Double.NaN;
	private boolean skewAvailable = false;
	private double kurtosis = Double.NaN;
	private boolean kurtosisAvailable = false;
	private double weightedMean = Double.NaN;
	private boolean weightedMeanAvailable = false;
	private double weightedStdDev = Double.NaN;
	private boolean weightedStdDevAvailable = false;
	private double weightedVariance = Double.NaN;
	private boolean weightedVarianceAvailable = false;
	private double weightedSkew = Double.NaN;
	private boolean weightedSkewAvailable = false;
	private double weightedKurtosis = Double.NaN;
	private boolean weightedKurtosisAvailable = false;
	private double dataMax = Double.NaN;
	private boolean dataMaxAvailable = false;
	private double dataMin = Double.NaN;
	private boolean dataMinAvailable = false;
	private double dataMedian = Double.NaN;
	private boolean dataMedianAvailable = false;
	
	/*
	 * * Create a new statistics computer specific to a data set.
	 * 
	 * * @param d The double array containing the data.
	 */
	public StatsComputer1D(double[] d) {
		setData(d);
	}

	/*
	 * * Create a new statistics computer specific to a data set with given double
	 * array and weight vector.
	 * 
	 * * @param d The double array containing the data. * @param w The weight
	 * vector.
	 */
	public StatsComputer1D(double[] d, WeightVector w) {
		setData(d);
		setWeights(w);
	}

	/*
	 * * Set the double array whose statistics we're measuring. The weights are
	 * preserved.
	 * 
	 * * @param d The double array.
	 */
	public void setData(double[] d) {
		data = d;
		setNoneAvailable();
		dataWeightCompatible = (data != null) && (weight != null)
				&& (data.length == weight.length());
	}

	/*
	 * * Set the weights. * @param w The weights.
	 */
	public void setWeights(WeightVector w) {
		weight = w;
		// Min, max and median do not depend on the weights, so their cached values survive a
		// change of weights.
		boolean minAvailable = dataMinAvailable;
		boolean maxAvailable = dataMaxAvailable;
		boolean medianAvailable = dataMedianAvailable;
		setNoneAvailable();
		dataMinAvailable = minAvailable;
		dataMaxAvailable = maxAvailable;
		dataMedianAvailable = medianAvailable;
		dataWeightCompatible = (data != null) && (weight != null)
				&& (data.length == weight.length());
	}

	private void setNoneAvailable() {
		meanAvailable = false;
		stdDevAvailable = false;
		varianceAvailable = false;
		skewAvailable = false;
		kurtosisAvailable = false;
		weightedMeanAvailable = false;
		weightedStdDevAvailable = false;
		weightedVarianceAvailable = false;
		weightedSkewAvailable = false;
		weightedKurtosisAvailable = false;
		dataMaxAvailable = false;
		dataMinAvailable = false;
		dataMedianAvailable = false;
	}

	/*
	 * * Return the mean of the data addressed by this class. * @return The
	 * resulting double value.
	 */
	public double getMean() {
		if (data == null)
			return Double.NaN;
		if (!meanAvailable) {
			mean = 0;
			int i = (data.length);
			while ((--i) >= 0)
				mean += data[i];
			// An empty array gives 0/0, so the mean is NaN.
			mean /= (double) data.length;
			meanAvailable = true;
		}
		return mean;
	}

	/*
	 * * Return the variance of the data addressed by this class. * @return The
	 * resulting double value.
	 */
	public double getVariance() {
		if (data == null)
			return Double.NaN;
		getMean();
		if (!varianceAvailable) {
			variance = 0;
			int i = (data.length);
			while ((--i) >= 0) {
				double z = data[i] - mean;
				variance += z * z;
			}
			// Divides by n, not n-1, so this is the population variance. Example: {1,3} gives mean
			// 2 and variance (1+1)/2 = 1.
			variance /= (double) data.length;
			varianceAvailable = true;
		}
		return variance;
	}

	/*
	 * * Return the standard deviation of the data addressed by this class. *
	 * @return The resulting double value.
	 */
	public double getStdDev() {
		if (data == null)
			return Double.NaN;
		if (!stdDevAvailable) {
			stdDev = Math.sqrt(getVariance());
			stdDevAvailable = true;
		}
		return stdDev;
	}

	/*
	 * * Return the skew of the data addressed by this class. * @return The
	 * resulting double value.
	 */
	public double getSkew() {
		if (data == null)
			return Double.NaN;
		getMean();
		getStdDev();
		// If all values are equal the standard deviation is 0, and each z is 0 times infinity,
		// i.e. NaN.
		double inverseStdDev = 1. / stdDev;
		if (!skewAvailable) {
			skew = 0;
			int i = (data.length);
			while ((--i) >= 0) {
				double z = (data[i] - mean) * inverseStdDev;
				skew += z * z * z;
			}
			skew /= (double) data.length;
			skewAvailable = true;
		}
		return skew;
	}

	/*
	 * * Return the kurtosis of the data addressed by this class. * @return The
	 * resulting double value.
	 */
	public double getKurtosis() {
		if (data == null)
			return Double.NaN;
		if (!kurtosisAvailable) {
			kurtosis = 0;
			getMean();
			getStdDev();
			double inverseStdDev = 1. / stdDev;
			int i = (data.length);
			while ((--i) >= 0) {
				double z = (data[i] - mean) * inverseStdDev;
				z *= z;
				kurtosis += z * z;
			}
			// The fourth standardized moment with no 3 subtracted, so a normal distribution gives
			// about 3.
			kurtosis /= (double) data.length;
			kurtosisAvailable = true;
		}
		return kurtosis;
	}

	/*
	 * * Return the weighted mean of the data addressed by this class. * @return
	 * The resulting double value.
	 */
	public double getWeightedMean() {
		if (!dataWeightCompatible)
			return Double.NaN;
		if (!weightedMeanAvailable) {
			weightedMean = 0;
			int i = (data.length);
			while ((--i) >= 0)
				weightedMean += data[i] * weight.at(i);
			// Weights need not sum to 1. A zero sum makes the result infinite or NaN.
			weightedMean /= weight.getSumOfWeights();
			weightedMeanAvailable = true;
		}
		return weightedMean;
	}

	/*
	 * * Return the weighted variance of the data addressed by this class. *
	 * @return The resulting double value.
	 */
	public double getWeightedVariance() {
		if (!dataWeightCompatible)
			return Double.NaN;
		getWeightedMean();
		if (!weightedVarianceAvailable) {
			weightedVariance = 0;
			int i = (data.length);
			while ((--i) >= 0) {
				double z = data[i] - weightedMean;
				weightedVariance += z * z * weight.at(i);
			}
			weightedVariance /= weight.getSumOfWeights();
			weightedVarianceAvailable = true;
		}
		return weightedVariance;
	}

	/*
	 * * Return the weighted standard deviation of the data addressed by this
	 * class. * @return The resulting double value.
	 */
	public double getWeightedStdDev() {
		// There is no compatibility check here. getWeightedVariance returns NaN in that case, and
		// the NaN is cached until the data or weights change.
		if (!weightedStdDevAvailable) {
			weightedStdDev = Math.sqrt(getWeightedVariance());
			weightedStdDevAvailable = true;
		}
		return weightedStdDev;
	}

	/*
	 * * Return the weighted skew of the data addressed by this class. * @return
	 * The resulting double value.
	 */
	public double getWeightedSkew() {
		if (!dataWeightCompatible)
			return Double.NaN;
		getWeightedMean();
		getWeightedStdDev();
		double inverseStdDev = 1. / weightedStdDev;
		if (!weightedSkewAvailable) {
			weightedSkew = 0;
			int i = (data.length);
			while ((--i) >= 0) {
				double z = (data[i] - weightedMean) * inverseStdDev;
				weightedSkew += (z * z * z * weight.at(i));
			}
			weightedSkew /= weight.getSumOfWeights();
			weightedSkewAvailable = true;
		}
		return weightedSkew;
	}

	/*
	 * * Return the weighted kurtosis of the data addressed by this class. *
	 * @return The resulting double value.
	 */
	public double getWeightedKurtosis() {
		if (!dataWeightCompatible)
			return Double.NaN;
		if (!weightedKurtosisAvailable) {
			weightedKurtosis = 0;
			getWeightedMean();
			getWeightedStdDev();
			double inverseStdDev = 1. / weightedStdDev;
			int i = (data.length);
			while ((--i) >= 0) {
				double z = (data[i] - weightedMean) * inverseStdDev;
				z *= z;
				weightedKurtosis += z * z * weight.at(i);
			}
			weightedKurtosis /= weight.getSumOfWeights();
			weightedKurtosisAvailable = true;
		}
		return weightedKurtosis;
	}

	/*
	 * * Return the maximum of the data addressed by this class. * @return The
	 * resulting double value.
	 */
	public double getMax() {
		if (data == null)
			return Double.NaN;
		if (!dataMaxAvailable) {
			// An empty array throws here. The loop stops above index 0 because data[0] is the
			// seed. A NaN at index 0 is kept, and any other NaN is skipped.
			double dMax = data[0];
			int i = (data.length);
			while ((--i) > 0)
				if (dMax < data[i])
					dMax = data[i];
			dataMax = dMax;
			dataMaxAvailable = true;
		}
		return dataMax;
	}

	/*
	 * * Return the minimum of the data addressed by this class. * @return The
	 * resulting double value.
	 */
	public double getMin() {
		if (data == null)
			return Double.NaN;
		if (!dataMinAvailable) {
			double dMin = data[0];
			int i = (data.length);
			while ((--i) > 0)
				if (dMin > data[i])
					dMin = data[i];
			dataMin = dMin;
			dataMinAvailable = true;
		}
		return dataMin;
	}

	/*
	 * * Return the median of the data addressed by this class. * @return The
	 * resulting double value.
	 */
	public double getMedian() {
		if (data == null)
			return Double.NaN;
		int len = data.length;
		// Selection works on a copy so the order of the caller's data is left untouched.
		double[] copy = new double[len];
		if (!dataMedianAvailable) {
			// For len 5 the rank selected is 3. For len 4 the rank selected is 3, and it is
			// averaged with copy[1].
			int medianIdx = (len + 1) / 2;
			System.arraycopy(data, 0, copy, 0, len);
			double median;
			if (len % 2 == 0) {
				double minKth = ArrayUtils.selectMinKth(copy, medianIdx + 1);
				// This reads the copy after selection, so it depends on selectMinKth rearranging
				// copy in place around the selected rank.
				double minKthminus1 = copy[medianIdx - 1];
				median = (minKth + minKthminus1) / 2;
			} else {
				double minKth = ArrayUtils.selectMinKth(copy, medianIdx);
				median = minKth;
			}
			dataMedian = median;
			dataMedianAvailable = true;
		}
		return dataMedian;
	}
}
