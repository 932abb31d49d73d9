package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;

import java.util.ArrayList;

/**
 * BinaryNaiveBayesClassifier treats only scores strictly above zero as the positive class.
 */
public interface IScoreCalculator {
	/** computes the score given the feature values. Assumes the score is defined as 
	 *   sum_i w_i * f_i
	 * where f_i is the value of the i'th feature and w_i its weight, 
	 * positive value means positive class, negative value means negative class 
	 */
	public double computeScore(double[] featureValues);

	/** returns a string describing the score */
	String getScoreString(double[] featureValues);

	/** trains/re-trains the score-calculating object from example feature value vectors.
	 */
	void retrain(ArrayList<double[]> featureValuesInPosEx,
			ArrayList<double[]> featureValuesInNegEx,
			FeatureWeightPrior[] weightPriors, String[] featureNames);

	/** computes the worst possible score, which the field can earn. This is useful, as logistic 
	 * regression has an intercept (AKA constant) value associated with it. In order to properly 
	 * compare different candidate groups, we sometimes want to keep them in sorted priority 
	 * queue with values after all regression terms have been computed. Yet, in order to see 
	 * whether a group is promising, we have to have an initial assumption on the best possible 
	 * regression values, which we use here to compare to the worst possible value, and decide
	 * whether it is obviously hopeless. 
	 */
	double computeWorstPossibleScore();

}
