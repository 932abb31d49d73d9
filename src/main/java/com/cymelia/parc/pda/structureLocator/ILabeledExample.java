package com.cymelia.parc.pda.structureLocator;

/**
 * An object that stores a labeled (positive or negative) example 
 * for a classifier to train on 
 * <p>
 */
public interface ILabeledExample {
	/**
	 * returns the feature values of the example. Assumes that while 
	 * this method can be called several times, the histogram itself
	 * is returned by reference and thus should not be altered. 
	 * histogram[i] is the number of occurrences of feature i in the 
	 * histogram. 
	 */
	public double[] getFeatureValues();
	
	/**
	 * returns the class label of the example. This is kept general
	 * for multi-class classification, although the binary classifiers
	 * only use the positive and negative labels.
	 */
	public int getClassLabel();
}
