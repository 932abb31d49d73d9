/*
 * Scores a tuple of candidate fields against stored reference fields. Each registered Feature is
 * computed from the reference blocks, the candidate blocks and both contexts into one vector. The
 * injected IScoreCalculator then turns that vector into a score or a score string. The constructor
 * registers only UnexplainedTokensAreaFeature, so every vector, prior array and name array has one
 * entry, in registration order.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldTupleModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.structureLocator.recordFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.recordFeatures.UnexplainedTokensAreaFeature;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class TupleModelOneShot implements IFieldTupleModel {
	
	protected ITextField[] m_referenceBlocks;
	protected Context m_referenceContext;
	private IScoreCalculator m_ScoreCalculator;
	protected ArrayList<Feature> m_features;

	public TupleModelOneShot(ITextField[] refFields, Context refContext, IScoreCalculator sc) {
		m_referenceBlocks = refFields;
		m_referenceContext = refContext;
		m_ScoreCalculator = sc;
		m_features = new ArrayList<Feature>();
		m_features.add(new UnexplainedTokensAreaFeature());
	}

	/**
	 * Always compares against the reference blocks and context fixed at construction.
	 */
	public double score(ITextField[] blocks, Context candidateContext) {
		return m_ScoreCalculator.computeScore(
				ComputeFeatures(m_referenceBlocks, blocks, m_referenceContext, candidateContext));
	}

	public String scoreString(ITextField[] blocks, Context candidateContext) {
		return m_ScoreCalculator.getScoreString(
				ComputeFeatures(m_referenceBlocks, blocks, m_referenceContext, candidateContext));
	}

	public double[] ComputeFeatures(ITextField[] blocks, Context candidateContext) {
		return ComputeFeatures(m_referenceBlocks, blocks, m_referenceContext, candidateContext);
	}

	/**
	 * Index i of the result holds the value of m_features.get(i). This matches the ordering of
	 * GetWeightPriors and getFeatureNames.
	 */
	public double[] ComputeFeatures(ITextField[] refBlocks, ITextField[] candBlocks, Context refContext, Context CandidateContext)
	{
		double[] ret = new double[m_features.size()];
		for(int i = 0; i < m_features.size(); i++) {
			ret[i] = m_features.get(i).compute(refBlocks, candBlocks, refContext, CandidateContext);
		}
		return ret;
	}

	public FeatureWeightPrior[] GetWeightPriors() {
		FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
		for(int i = 0; i < m_features.size(); i++) {
			ret[i] = m_features.get(i).prior();
		}
		return ret;
	}

	/**
	 * An index outside 0..m_features.size()-1 makes the underlying ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public String FeatureName(int iFeature){ 
		return m_features.get(iFeature).description();
	}

	public String[] getFeatureNames(){
		String[] names = new String[m_features.size()];
		for (int i = 0; i < m_features.size(); i++) {
			names[i] = m_features.get(i).description();
		}
		return names;
	}
}
