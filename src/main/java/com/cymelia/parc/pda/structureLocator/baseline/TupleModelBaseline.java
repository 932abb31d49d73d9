/*
 * Scores a whole tuple of candidate fields against the reference tuple as one record. The feature
 * list holds only UnexplainedTokensAreaFeature, so each feature vector has a single entry computed
 * from both arrays and both contexts. score and scoreString pass that vector to the score
 * calculator. Priors and names come from the same list in the same order.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldTupleModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.structureLocator.recordFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.recordFeatures.UnexplainedTokensAreaFeature;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class TupleModelBaseline implements IFieldTupleModel {
  
  /**
   * Reference tuple, handed to every feature together with the candidate array.
   */
  protected ITextField[] m_referenceBlocks;
  protected Context m_referenceContext;
  private IScoreCalculator m_ScoreCalculator;
  protected ArrayList<Feature> m_features;
  
  public TupleModelBaseline(ITextField[] refFields,
                            Context refContext, 
                            IScoreCalculator sc) {
    m_referenceBlocks = refFields;
    m_referenceContext = refContext;
    m_ScoreCalculator = sc;
    m_features = new ArrayList<Feature>();
    
    m_features.add(new UnexplainedTokensAreaFeature());
  }

  /**
   * Uses the stored references and reference context; only the candidate tuple and its context
   * vary between calls.
   */
  public double score(ITextField[] blocks, Context candidateContext) {
    return m_ScoreCalculator.computeScore(ComputeFeatures(m_referenceBlocks,blocks,m_referenceContext,candidateContext));
  }
    
  public String scoreString(ITextField[] blocks, Context candidateContext) {
    return m_ScoreCalculator.getScoreString(ComputeFeatures(m_referenceBlocks,blocks,m_referenceContext,candidateContext));
  }
    
  public double[] ComputeFeatures(ITextField[] blocks, Context candidateContext) {
    return ComputeFeatures(m_referenceBlocks,blocks,m_referenceContext,candidateContext);
  }
  
  /**
   * The result length equals the feature count, one with the current list.
   */
  public double[] ComputeFeatures(ITextField[] refBlocks, ITextField[] candBlocks, Context refContext, Context CandidateContext) {
    double[] ret = new double[m_features.size()];
    for (int i=0;i<m_features.size();i++){
      ret[i]=m_features.get(i).compute(refBlocks,candBlocks, refContext, CandidateContext);
    }
    return ret;
  }

  /**
   * One prior per feature, aligned with the vector.
   */
  public FeatureWeightPrior[] GetWeightPriors() {
    FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
    for (int i=0;i<m_features.size();i++){
      ret[i]=m_features.get(i).prior();
    }
    return ret;
  }
  
  public String FeatureName(int iFeature) {
    return m_features.get(iFeature).description();
  }
  
  public String[] getFeatureNames() {
    String[] names = new String[m_features.size()];
    for (int i=0;i<m_features.size();i++){
      names[i]=m_features.get(i).description();
    }
    return names;
  }
  
}
