package com.cymelia.parc.pda.structureLocator;

/**
 * an example for training a classifier
 */
public class LabeledExample implements ILabeledExample {
    /** Labels should be: 
     *    1 for positive class (PositiveClass)
     *  - 1 for negative class (NegativeClass)
     *    0 for "Unknown" class (UnknownClass)
     */
	public static final int PositiveClass = 1;
	/**
	 * Binary classifiers here return only PositiveClass or NegativeClass, never UnknownClass.
	 */
	public static final int NegativeClass = -1;
	public static final int UnknownClass = 0;

	/** Constructs an object of type LabeledExample, wrapping the given parameters into the object 
     * @param classLabel a valid class label 
     * @param featureValues feature values are represented as a histogram, i.e. featureValues[i] is 
     *        the number of times feature i appears in the given example (feature values should be non-negative)
     */
	public LabeledExample(int classLabel, double[] featureValues, String descr) {
		m_classLabel = classLabel;
		// The array is stored by reference, so later changes to the caller's array show through
		// getFeatureValues.
		m_featureValues = featureValues;
		// May be empty; the all-vs-all classifier builds its test examples with an empty
		// description.
		m_descr = descr;
	}
	
	public double[] getFeatureValues() {
		return m_featureValues;
	}
	public int getClassLabel() {
		return m_classLabel;
	}
	public String description() {
		return m_descr;
	}
	private int m_classLabel;
	private double[] m_featureValues;
	private String m_descr;
}
