/*
 * Trains an all-pairs ("one versus one") multiclass classifier from labeled examples and predicts
 * a class by majority vote. The constructor gathers the distinct labels, numbers them 0..m-1 in
 * the HashSet's iteration order, and groups the examples by class. It then trains one binary naive
 * Bayes classifier for each class pair (i, j) with i < j, and logs each classifier's accuracy on
 * its own training data. classify() runs every pairwise classifier and maps the internal class
 * with the most votes back to its original label.
 */
package com.cymelia.parc.pda.structureLocator;

import LorroNo.CMatrix;
import LorroNo.CollectionUtils;

import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class AllVsAllMulticlassNaiveBayesClassifier extends BinaryClassifier {
	
	// Internal classes are numbered 0, 1, ..., (m_nClasses-1)
	private int m_nClasses;
	/**
	 * Maps each internal index to its original label; classify() needs it to translate the winning
	 * index back.
	 */
	private HashMap<Integer, Integer> m_internalClassIndexToOriginalClassIndex;
	
	public AllVsAllMulticlassNaiveBayesClassifier(Collection<? extends ILabeledExample> examples, FeatureWeightPrior[] weightPriors, String[] featureNames) {
		
		// Compute the number of classes m_nClasses
		HashSet<Integer> classLabels = new HashSet<Integer>();
		for (ILabeledExample le : examples) {
			classLabels.add(le.getClassLabel());
		}
		m_nClasses = classLabels.size();
		
		m_internalClassIndexToOriginalClassIndex = new HashMap<Integer, Integer>();
		int iCurrInternalClassIndex = 0;
		for (int c : classLabels) {
			m_internalClassIndexToOriginalClassIndex.put(iCurrInternalClassIndex, c);
			iCurrInternalClassIndex++;
		}
		
		
		// For each class, collect the examples of that class
		ArrayList<ArrayList<ILabeledExample>> examplesForClass = new ArrayList<ArrayList<ILabeledExample>>();
		for (int iClass = 0; iClass < m_internalClassIndexToOriginalClassIndex.size(); iClass++) {
			int iOrigClass = m_internalClassIndexToOriginalClassIndex.get(iClass);
			ArrayList<ILabeledExample> currClassExamples = new ArrayList<ILabeledExample>();
			for (ILabeledExample le : examples) {
				if (le.getClassLabel() == iOrigClass) {
					currClassExamples.add(le);
				}
			}
			examplesForClass.add(currClassExamples);
		}
		
		// Only the upper triangle (iClass1 < iClass2) is filled, so m classes give m(m-1)/2
		// classifiers, e.g. 3 for 3 classes.
		m_classifiers = new CMatrix(m_nClasses, m_nClasses);
		for (int iClass1 = 0; iClass1 < m_nClasses; iClass1++) {
			for (int iClass2 = iClass1+1; iClass2 < m_nClasses; iClass2++) {
				// Examples of iClass1 act as the positive side and examples of iClass2 as the
				// negative side, so a positive prediction is a vote for iClass1.
				BinaryNaiveBayesClassifier clsf = new BinaryNaiveBayesClassifier(
						new NaiveBayesScoreCalculator(examplesForClass.get(iClass1), examplesForClass.get(iClass2), 
												      weightPriors, featureNames, false)
				);
				m_classifiers.set(iClass1, iClass2, clsf);
				
				// Output the quality of the classifier, both for debugging purposes and just to be sure ...
				ArrayList<LabeledExample> testEx = new ArrayList<LabeledExample>();
				// The training examples are relabeled PositiveClass/NegativeClass so they match
				// the binary classifier's output; the reported fraction is therefore accuracy on
				// the training data.
				for (int i = 0; i < examplesForClass.get(iClass1).size(); i++) {
					testEx.add(new LabeledExample(LabeledExample.PositiveClass, examplesForClass.get(iClass1).get(i).getFeatureValues(), "")); 
				}
				for (int i = 0; i < examplesForClass.get(iClass2).size(); i++) {
					testEx.add(new LabeledExample(LabeledExample.NegativeClass, examplesForClass.get(iClass2).get(i).getFeatureValues(), "")); 
				}
				DebugOutput.println("In class " + iClass1 + " vs. " + iClass2 + ": fraction correct = " + clsf.computeFractionCorrect(testEx));
				DebugOutput.println("Features are: ");
				clsf.scoreCalculator().describe();
			}
		}
	}
	
	public int classify(double[] featureValues) {
		// Holds one vote counter per internal class, each starting at 0.
		ArrayList<Integer> nVotesForClass = CollectionUtils.newArray(m_nClasses, 0);
		for (int iClass1 = 0; iClass1 < m_nClasses; iClass1++) {
			for (int iClass2 = iClass1+1; iClass2 < m_nClasses; iClass2++) {
				int iClass = 0;
				// With 3 classes the pairs (0,1), (0,2) and (1,2) each cast one vote; if class 0
				// wins both of its pairs, it gets 2 of the 3 votes.
				if (m_classifiers.get(iClass1, iClass2).classify(featureValues) == LabeledExample.PositiveClass) {
					iClass = iClass1;
				} else {
					iClass = iClass2;
				}
				nVotesForClass.set(iClass, nVotesForClass.get(iClass) + 1);
			}
		}
		int iFinalClass = CollectionUtils.iMaxElement(nVotesForClass);
		return m_internalClassIndexToOriginalClassIndex.get(iFinalClass);
	}
	
	CMatrix<BinaryNaiveBayesClassifier> m_classifiers;
}
