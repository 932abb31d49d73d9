/*
 * Scores a pair of candidate fields by how they relate compared with a pair of reference fields.
 * Each of the three pairwise features is computed from both reference fields, both candidates and
 * the two contexts. The resulting vector goes to the score calculator, either as a numeric score
 * or as its text form. Priors and names are read from the same list in the same order.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldPairModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.HorizOffsetLeftFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.MoreTextBetweenFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.VertOffsetTopFeature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class FieldPairModelBaseline implements IFieldPairModel {
  
  protected ITextField m_ref1;
  protected ITextField m_ref2;
  protected Context m_referenceContext;
  private IScoreCalculator m_ScoreCalculator;
  /**
   * The order of this list fixes the layout of the feature vector and of the priors and names
   * arrays.
   */
  protected ArrayList<Feature> m_features;
  
  public FieldPairModelBaseline(ITextField ref1, ITextField ref2, Context refContext, IScoreCalculator sc) {
    m_ref1 = ref1;
    m_ref2 = ref2;
    m_referenceContext = refContext;
    m_ScoreCalculator = sc;
    m_features = new ArrayList<Feature>();
    
    m_features.add(new HorizOffsetLeftFeature(1e-100));
    m_features.add(new VertOffsetTopFeature(1e-100));
    m_features.add(new MoreTextBetweenFeature());
  }

  /**
   * cand1 and cand2 are passed to each feature in the same argument positions as m_ref1 and
   * m_ref2.
   */
  public double score(ITextField cand1, ITextField cand2, Context inputCandidateContext) {
    return m_ScoreCalculator.computeScore(ComputeFeatures(cand1,cand2,inputCandidateContext));
  }

  /**
   * Builds the same feature vector as score and has the calculator render it as text.
   */
  public String getScoreString(ITextField a,ITextField b, Context candidateContext) {
    return m_ScoreCalculator.getScoreString(ComputeFeatures(a,b,candidateContext));
  }
  
  public double[] ComputeFeatures(ITextField cand1,ITextField cand2,Context CandidateContext) {
    return ComputeFeatures(m_ref1,m_ref2,cand1,cand2,m_referenceContext,CandidateContext);
  }

  /**
   * Takes explicit references and contexts, so any pair can be measured; the result holds one
   * value per feature, three with the current list.
   */
  public double[] ComputeFeatures(ITextField ref1,ITextField ref2, ITextField cand1, ITextField cand2, Context ReferenceContext, Context CandidateContext) {
    double[] ret = new double[m_features.size()];
    for (int i=0;i<m_features.size();i++){
      ret[i]=m_features.get(i).compute(ref1,ref2,cand1, cand2, ReferenceContext, CandidateContext);
    }
    return ret;
  }

  /**
   * Priors are listed in feature order, matching the vector positions.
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
