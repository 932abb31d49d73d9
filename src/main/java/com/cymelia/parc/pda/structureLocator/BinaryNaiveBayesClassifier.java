/*
 * Turns a naive Bayes score into a binary label by its sign.
 */
package com.cymelia.parc.pda.structureLocator;

public class BinaryNaiveBayesClassifier extends BinaryClassifier {
	
	public BinaryNaiveBayesClassifier(NaiveBayesTypeScoreCalculator scoreCalculator) {
		m_scoreCalculator = scoreCalculator;
	}
	
	public int classify(double[] featureValues) {
		double score = m_scoreCalculator.computeScore(featureValues);
		// The test is strict, so a score of exactly 0 is labeled NegativeClass.
		if (score > 0) {
			return LabeledExample.PositiveClass;
		}
		return LabeledExample.NegativeClass;
	}
	
	public NaiveBayesTypeScoreCalculator scoreCalculator() {
		return m_scoreCalculator;
	}
	
	private NaiveBayesTypeScoreCalculator m_scoreCalculator;
}
