/*
 * Builds a fixed list of per-field features and evaluates each one on a candidate field against a
 * stored reference field and its context, producing a feature vector whose positions match the
 * list order. score hands that vector to the supplied score calculator. GetWeightPriors,
 * getFeatureNames and FeatureName read the same list, so their entries line up index by index with
 * the vector.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.HorizontalOverlapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.LeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxUnfilledSpaceFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxVertGapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.StackedDigitsFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceDownFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceUpFeature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class FieldModelBaseline implements IFieldModelSL {
  
  protected ITextField m_reference;
  protected Context m_referenceContext;
  private IScoreCalculator m_ScoreCalculator;
  /**
   * The order of this list is the vector layout; BaselineTokenGrouper reads positions 3, 6, 7, 8
   * and 9 directly, so inserting or reordering entries changes its filter.
   */
  protected ArrayList<Feature> m_features;
  
  public FieldModelBaseline(ITextField refField, Context refContext, IScoreCalculator sc) {
    m_reference = refField;
    m_referenceContext = refContext;
    m_ScoreCalculator = sc;
    m_features = new ArrayList<Feature>();
    
    m_features.add(new LeftAlignmentFeature());
    m_features.add(new HorizontalOverlapFeature(1e-100));
    m_features.add(new WhitespaceToLeftFeature());
    m_features.add(new WhitespaceToRightFeature());
    m_features.add(new WhitespaceUpFeature());
    m_features.add(new WhitespaceDownFeature());

    m_features.add(new StackedDigitsFeature(1e-100));
    m_features.add(new MaxHorizGapFeature());
    m_features.add(new MaxVertGapFeature());
    m_features.add(new MaxUnfilledSpaceFeature(1e-100));
    
    m_features.add(new IsFieldPresentFeature());
  }
  
  /**
   * Returns a score that the given field b is a match for this model,
   * given the context of the field.
   */
  public double score(ITextField b, Context CandidateContext) {
    // Requires the score calculator given to the constructor to be non-null; the grouper's
    // instance is built with null and only calls ComputeFeatures.
    return m_ScoreCalculator.computeScore(ComputeFeatures(b,CandidateContext));
  }

  /**
   * Computes the feature values of field b against the reference field;
   * used by score(ITextField, Context).
   */
  public double[] ComputeFeatures(ITextField b, Context CandidateContext) {
    return ComputeFeatures(m_reference,b,m_referenceContext,CandidateContext);
  }
  
  /**
   * Compares the candidate field and its context with the given reference. Each feature receives a
   * fresh ModelField that wraps refBlock with an empty string, and the result has one entry per
   * feature, eleven with the current list.
   */
  public double[] ComputeFeatures(ITextField refBlock, ITextField candBlock, Context refContext, Context CandidateContext) {
    double[] ret = new double[m_features.size()];
    for (int i=0;i<m_features.size();i++){
      ret[i]=m_features.get(i).compute(new ModelField(refBlock,""),candBlock, refContext, CandidateContext);
    }
    return ret;
  }

  /**
   * One prior per feature, in vector order, so each prior pairs with the feature value at the same
   * index.
   */
  public FeatureWeightPrior[] GetWeightPriors() {
    FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
    for (int i=0;i<m_features.size();i++){
      ret[i]=m_features.get(i).prior();
    }
    return ret;
  }
  
  /**
   * Descriptions in vector order, used to label feature values.
   */
  public String[] getFeatureNames() {
    String [] ret = new String[m_features.size()];
    for (int i=0;i<m_features.size();i++){
      ret[i]=m_features.get(i).description();
    }
    return ret;
  }
  
  public String FeatureName(int iFeature) {
    return m_features.get(iFeature).description();
  }
  
  
}
