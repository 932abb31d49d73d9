/*
 * Base class for classifiers that map a feature vector to a label, with a helper that measures
 * accuracy on labeled examples.
 */
package com.cymelia.parc.pda.structureLocator;

import java.util.Collection;

public abstract class BinaryClassifier {
	public abstract int classify(double[] featureValues);
			
	public double computeFractionCorrect(Collection<? extends ILabeledExample> testExamples) {
		double nCorrect = 0;
		for (ILabeledExample te : testExamples) {
			int label = classify(te.getFeatureValues());
			if (label == te.getClassLabel()) {
				nCorrect += 1.0;
			}
		}
		// An empty collection returns 0 rather than dividing by zero.
		if (!testExamples.isEmpty()) {
			nCorrect /= testExamples.size();
		}
		return nCorrect;
	}
}
