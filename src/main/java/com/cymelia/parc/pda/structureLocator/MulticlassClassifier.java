/*
 * Base class for classifiers that map a feature vector to a class label, with a helper that
 * measures accuracy on labeled examples.
 */
package com.cymelia.parc.pda.structureLocator;

import java.util.ArrayList;

public abstract class MulticlassClassifier {
	public abstract int classify(double[] featureValues);
			
	public double computeFractionCorrect(ArrayList<? extends ILabeledExample> testExamples) {
		double nCorrect = 0;
		for (int i = 0; i < testExamples.size(); i++) {
			int label = classify(testExamples.get(i).getFeatureValues());
			if (label == testExamples.get(i).getClassLabel()) {
				nCorrect += 1.0;
			}
		}
		// An empty list returns 0 instead of dividing by zero.
		if (!testExamples.isEmpty()) {
			nCorrect /= testExamples.size();
		}
		return nCorrect;
	}
}
