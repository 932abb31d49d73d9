/*
 * Turns per-bin positive and negative frequencies into Naive Bayes log-odds weights. The base
 * class does the binning, counting and scoring; this class supplies only the per-bin weight
 * formula.
 */
package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;

import java.util.ArrayList;

public class NaiveBayesScoreCalculator extends NaiveBayesTypeScoreCalculator {
	public NaiveBayesScoreCalculator(ArrayList<double[]> FeatureValuesInPosEx, ArrayList<double[]> FeatureValuesInNegEx, FeatureWeightPrior[] WeightPriors, String[] featureNames) {
		super(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames);
	}

	/**
	 * Collects each example's feature-value array into a positive and a negative list, then trains
	 * on them. The caller chooses whether weights are shifted so each feature's largest weight
	 * becomes zero.
	 */
	public NaiveBayesScoreCalculator(ArrayList<? extends ILabeledExample> posEx, ArrayList<? extends ILabeledExample> negEx, FeatureWeightPrior[] WeightPriors, String[] featureNames, boolean bMakeAllWeightsNegative) {
		ArrayList<double[]> FeatureValuesInPosEx = new ArrayList<double[]>();
		for (int i=0; i<posEx.size(); ++i)
			FeatureValuesInPosEx.add(posEx.get(i).getFeatureValues());

		 ArrayList<double[]> FeatureValuesInNegEx = new ArrayList<double[]>();
		 for (int i=0; i<negEx.size(); ++i)
			 FeatureValuesInNegEx.add(negEx.get(i).getFeatureValues());

		 retrain(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames, bMakeAllWeightsNegative);
	}

	@Override
	public double computeWeight(double probPositiveClass, double probNegativeClass) {
		// Log of the frequency ratio: a bin twice as frequent among positives gives log 2 ≈ 0.69,
		// and an equally frequent bin gives 0.
		return Math.log(probPositiveClass / probNegativeClass);
	}

}
