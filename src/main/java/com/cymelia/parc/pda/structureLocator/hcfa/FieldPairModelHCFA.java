/*
 * Scores a pair of candidate text fields against a fixed pair of reference fields by turning them
 * into a feature vector and handing it to the injected IScoreCalculator. score and getScoreString
 * both go through the short ComputeFeatures, which fills in the stored references and reference
 * context before calling the long form. GetWeightPriors and FeatureName read the same list by
 * index, so the vector, the priors and the names line up. By default the list holds one
 * ConstantFeature, and subclasses replace it.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldPairModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.ConstantFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class FieldPairModelHCFA implements IFieldPairModel
{
	protected ITextField m_ref1, m_ref2;
	protected Context m_referenceContext;
	private IScoreCalculator m_ScoreCalculator;
	/**
	 * Subclasses reassign this list after calling the constructor. Whatever it holds when a score
	 * is requested decides the vector's length and order.
	 */
	protected ArrayList<Feature> m_features;
	
	public FieldPairModelHCFA( ITextField ref1, ITextField ref2, Context refContext, IScoreCalculator sc )
	{ 
		m_ref1 = ref1;
		m_ref2 = ref2;
		m_referenceContext = refContext;
		m_ScoreCalculator = sc;
		m_features = new ArrayList<Feature>();
		m_features.add( new ConstantFeature() );
	}
	
	public double score(ITextField cand1, ITextField cand2, Context inputCandidateContext)
	{
		return m_ScoreCalculator.computeScore(ComputeFeatures( cand1, cand2, inputCandidateContext));
	}
	
	public String getScoreString(ITextField a, ITextField b, Context candidateContext)
	{
		return m_ScoreCalculator.getScoreString(ComputeFeatures( a, b, candidateContext));
	}
	
	public double[] ComputeFeatures( ITextField cand1, ITextField cand2, Context CandidateContext )
	{
		return ComputeFeatures( m_ref1, m_ref2, cand1, cand2, m_referenceContext, CandidateContext );
	}
	/**
	 * Each feature receives both references, both candidates and both contexts. An empty list
	 * yields a zero-length array.
	 */
	public double[] ComputeFeatures( ITextField ref1, ITextField ref2, ITextField cand1, ITextField cand2, Context ReferenceContext, Context CandidateContext )
	{
		double[] ret = new double[m_features.size()];
		for (int i = 0; i < m_features.size(); i++)
		{
			ret[i] = m_features.get(i).compute(ref1, ref2, cand1, cand2, ReferenceContext, CandidateContext);
		}
		return ret;
	}
	public FeatureWeightPrior[] GetWeightPriors()
	{
		FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
		for (int i = 0; i < m_features.size(); i++)
		{
			ret[i] = m_features.get(i).prior();
		}
		return ret;
	}
	public String FeatureName(int iFeature)
	{
		return m_features.get(iFeature).description();
	}
}
