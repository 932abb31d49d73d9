package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import weka.classifiers.Classifier;
import weka.classifiers.CostMatrix;
import weka.classifiers.Evaluation;
import weka.classifiers.meta.MetaCost;
import weka.core.Instance;
import weka.core.Instances;

/**
 * An Evaluation that also totals the cost expected under each predicted distribution.
 */
public class PPDWekaEvaluation extends Evaluation {

  /** An Evaluation that additionally keeps a distribution-based
   total cost, computed from the cost matrix of a MetaCost classifier
   used in cross-validation, alongside the regular cost.
   */
  public PPDWekaEvaluation (Instances data, CostMatrix cost_matrix)
    throws Exception {
    super(data, cost_matrix);
    // The total stays -1 until a cost matrix is available.
    if (m_CostMatrix != null) {
      m_d_distributionBasedTotalCost = 0;
    }
  }

  public double getDistributionBasedTotalCost() {
    return m_d_distributionBasedTotalCost;
  }
  public double getDistributionBasedCostAverage() {
    // Before any instance with a class value is evaluated, m_WithClass is 0 and the result is not
    // finite.
    return m_d_distributionBasedTotalCost / m_WithClass;
  }
  
  /** The (particularly meta-classifier) cost according to the
   misclassification costs weighted by the predicted distribution
   over the classes.
   */
  protected double m_d_distributionBasedTotalCost = -1;

  /** Needed because the outer class methods that
   call updateStatsForClassifier
   don't pass the cost matrix in to us.
   */
  protected CostMatrix m_MetaCostMatrix;
  
  /** Just call the super version and accumulate
   this special cost for distribution based,
   if the relevant cost matrix instance var has been filled in.
   (MetaCost use.)
   @exception Exception if model could not be evaluated successfully.
   */
  protected void updateStatsForClassifier(double [] predictedDistribution,
                                          Instance instance)
    throws Exception {
    super.updateStatsForClassifier(predictedDistribution, instance);
    if (m_MetaCostMatrix != null && !instance.classIsMissing()) {
      // Expected cost summed over predicted classes. Weight 1, distribution {0.8, 0.2} and cost
      // row {0, 5} add 1.0.
      int actualClass = (int)instance.classValue();
      for (int i = 0; i < m_NumClasses; i++) {
        m_d_distributionBasedTotalCost +=
          instance.weight() * predictedDistribution[i] *
          m_MetaCostMatrix.getElement(actualClass, i);
      }
    }
  }

  /** We have to keep a pointer to the cost matrix
   to use in updateStatsForClassifier.
   Initiates a cross-validation.
   @param classifier the Classifier to cross-validate.
   @param data the Instances (actual data) to do the cross-validation.
   @param numFolds the number of CV folds. 
   @param random the random numbers that split the data into folds.
   */
  public void crossValidateModel(Classifier classifier, Instances data,
                                 int numFolds, java.util.Random random, Object... forPrinting) throws Exception {
    if (classifier instanceof MetaCost) {
      // Must be set before super.crossValidateModel, which drives updateStatsForClassifier.
      if (m_CostMatrix == null && m_MetaCostMatrix == null) {
        m_d_distributionBasedTotalCost = 0;
      }
      m_MetaCostMatrix = ((MetaCost)classifier).getCostMatrix();
    }
    super.crossValidateModel(classifier, data, numFolds, random, forPrinting);
  }
}
