/*
 * A naive Bayes score calculator whose weight is the log of the positive class's share of the two
 * probabilities.
 */
package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;

import java.util.ArrayList;

public class ESScoreCalculator extends NaiveBayesTypeScoreCalculator {
	
	public ESScoreCalculator(ArrayList<double[]> FeatureValuesInPosEx, ArrayList<double[]> FeatureValuesInNegEx, FeatureWeightPrior[] WeightPriors, String[] featureNames) {
		super(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames);
	}
	/**
	 * For example, 0.3 and 0.1 give log(0.75) ≈ -0.29. The weight is never above 0 for
	 * non-negative inputs, and two zero probabilities give NaN.
	 */
	public double computeWeight(double probPositiveClass, double probNegativeClass) {
		return Math.log( probPositiveClass / (probPositiveClass + probNegativeClass) );
	}
}
