/*
 * Keeps a running weighted mean and variance for each dimension on its own, updating them one
 * value at a time with a weighted Welford step. Per dimension it stores the total weight, the mean
 * and the weighted sum of squared deviations, which the getters divide by the weight to give a
 * population variance.
 */
package com.lanbetix.pda.stats;

import java.util.Arrays;

/**
 *
 * Estimate sequentially mean/variance moments.
 *
 */
public class MeanVarianceEstimatorOnline {

  private int m_numDimensions;
  private double[] m_obsWeights;
  private double[] m_variance;
  private double[] m_mean;

  /**
   * Moment estimation delegated to the estimation of the moments for each dimension.
   *
   * @param numDimensions
   */
  public MeanVarianceEstimatorOnline(int numDimensions) {
    m_numDimensions = numDimensions;
    m_mean = new double[m_numDimensions];
    m_variance = new double[m_numDimensions];
    m_obsWeights = new double[m_numDimensions];
  }

  public MeanVarianceEstimatorOnline() {
    this(1);
  }

  public void addSample(double... sample) {
    addWeightedSample(1.0, sample);
  }

  /**
   * A sample shorter than numDimensions updates only its leading dimensions, so the total weights
   * of the dimensions can differ.
   */
  public void addWeightedSample(double weight, double... sample) {
    int d = sample.length;
    while (--d >= 0) {
      addWeightedSamplesToDimension(d, weight, sample[d]);
    }
  }

  public void addSamplesToDimension(int dimension, double sample) {
    addWeightedSamplesToDimension(dimension, 1.0, sample);
  }

  /**
   * Each value adds weight once. Example: after two zeros (weight 2, mean 0, sum 0), adding 1 with
   * weight 2 gives weight 4, mean 0+1*2/4=0.5 and sum 1*2*(1-0.5)=1, so the variance is 1/4=0.25.
   */
  public void addWeightedSamplesToDimension(int dimension, double weight, double... sample) {
    double w = m_obsWeights[dimension];

    double mean = m_mean[dimension];
    double var = m_variance[dimension];

    for (double x : sample) {

      w += weight;
      double deviation = x - mean;
      mean += deviation * weight / w;
      // Uses the deviation from both the old and the new mean, so it must follow the mean update.
      var += deviation * weight * (x - mean);
    }

    m_mean[dimension] = mean;
    m_variance[dimension] = var;
    m_obsWeights[dimension] = w;
  }

  public double[] getMean() {
    return m_mean.clone();
  }

  public double getMean(int dimension) {
    return m_mean[dimension];
  }

  public double[] getVariance() {
    double[] result = new double[m_numDimensions];

    int i = m_numDimensions;
    while (--i >= 0) {
      // A dimension with no weight yet gives 0/0, which is NaN.
      result[i] = m_variance[i] / m_obsWeights[i]; //POP
    }

    return result;
  }

  public double getVariance(int dimension) {
    return m_variance[dimension] / m_obsWeights[dimension]; //POP
  }

  public double[] getCounts() {
    return m_obsWeights.clone();
  }

  public double getCounts(int dimension) {
    return m_obsWeights[dimension];
  }

  public static void main(String[] args) {
    MeanVarianceEstimatorOnline mve = new MeanVarianceEstimatorOnline(2);

    mve.addSample(0);
    mve.addSample(0);
    mve.addSample(0, 0);
    mve.addSample(0, 0);
    mve.addWeightedSample(2, 1);
    mve.addWeightedSample(2, 1, 1);
    System.out.println(Arrays.toString(mve.getMean()));
    System.out.println(Arrays.toString(mve.getVariance()));
  }
}
