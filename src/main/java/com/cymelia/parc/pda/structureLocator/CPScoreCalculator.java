/*
 * A naive Bayes score calculator whose per-feature weight uses only the positive-class
 * probability.
 */
package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;

import java.util.ArrayList;

public class CPScoreCalculator extends NaiveBayesTypeScoreCalculator {
	
	public CPScoreCalculator(ArrayList<double[]> FeatureValuesInPosEx, ArrayList<double[]> FeatureValuesInNegEx, FeatureWeightPrior[] WeightPriors, String[] featureNames) {
		super(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames);
	}
	
	/**
	 * The negative-class probability is ignored; a positive probability of 0 gives a weight of
	 * negative infinity.
	 */
	public double computeWeight(double probPositiveClass, double probNegativeClass) {
		return Math.log(probPositiveClass);
	}
}
