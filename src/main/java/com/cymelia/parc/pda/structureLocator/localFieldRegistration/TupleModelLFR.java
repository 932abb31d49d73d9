/*
 * Scores a full assignment of target blocks as a whole. It computes a feature vector by running
 * each registered feature on the reference fields, the chosen blocks and both contexts. That
 * vector is passed to the score calculator for the score and its text form. The priors and names
 * are looked up by the same feature index. The only registered feature is
 * UnexplainedTokensAreaFeature, so the vector has length 1.
 */
package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldTupleModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.structureLocator.recordFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.recordFeatures.UnexplainedTokensAreaFeature;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class TupleModelLFR implements IFieldTupleModel {

	protected ITextField[] m_referenceFields;
	protected Context m_referenceContext;
	private IScoreCalculator m_ScoreCalculator;
	protected ArrayList<Feature> m_features;
	
	public TupleModelLFR(ITextField[] refFields, Context refContext, IScoreCalculator sc) 
	{
		m_referenceFields = refFields;
		m_referenceContext = refContext;
		// score and scoreString call this directly, so it must be non-null before either is used;
		// RecordModelLFR passes null when it has no training data.
		m_ScoreCalculator = sc;
		
		// The order of this list fixes the feature-vector indices that the priors, names and
		// calculator weights all rely on.
		m_features = new ArrayList<Feature>();
		m_features.add(new UnexplainedTokensAreaFeature());		
	}
	
	public double score(ITextField[] blocks, Context candidateContext)
	{
		return m_ScoreCalculator.computeScore(ComputeFeatures(blocks, candidateContext));
	}
	
	public String scoreString(ITextField[] blocks, Context candidateContext)
	{
		return m_ScoreCalculator.getScoreString(ComputeFeatures(blocks, candidateContext));
	}
	
	public double[] ComputeFeatures(ITextField[] blocks, Context CandidateContext) 
	{
		double[] ret = new double[m_features.size()];
		for(int i = 0; i < m_features.size(); i ++)
		{
			ret[i] = m_features.get(i).compute(m_referenceFields, blocks, m_referenceContext, CandidateContext);
		}
		return ret;
	}
	
	public FeatureWeightPrior[] GetWeightPriors() 
	{
		FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
		for(int i = 0; i < m_features.size(); i ++)
		{
			// The priors array lines up with ComputeFeatures' output, index for index.
			ret[i] = m_features.get(i).prior();
		}
		return ret;
	}

	public String FeatureName(int iFeature) 
	{
		// iFeature must lie in 0 to m_features.size()-1, which is only 0 here.
		return m_features.get(iFeature).description();
	}
}
