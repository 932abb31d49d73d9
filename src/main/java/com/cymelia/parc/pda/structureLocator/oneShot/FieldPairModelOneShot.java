/*
 * Scores a pair of candidate fields against a fixed pair of reference fields taken from one
 * reference context. The constructor builds three pairwise features. ComputeFeatures evaluates
 * each feature on the reference pair and the candidate pair together. score and getScoreString
 * both pass that vector to the injected score calculator. Priors and names come from the same
 * list, so their indices match the feature vector.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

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

public class FieldPairModelOneShot implements IFieldPairModel
{
	/**
	 * ref1 and ref2 are passed to every feature in the same positions as cand1 and cand2, so the
	 * candidate pair must be given in the same order as the reference pair.
	 */
	public FieldPairModelOneShot(ITextField ref1, ITextField ref2, Context refContext, IScoreCalculator sc)
	{
		m_ref1 = ref1;
		m_ref2 = ref2;
		m_referenceContext = refContext;
		m_ScoreCalculator = sc;		
		
		m_features = new ArrayList<Feature>();
		// Fixed order: horizontal left offset, vertical top offset, then text between. The first
		// two take the argument 1e-100.
		m_features.add(new HorizOffsetLeftFeature(1e-100));
		m_features.add(new VertOffsetTopFeature(1e-100));
		m_features.add(new MoreTextBetweenFeature());			
	}
	
	@Override
	public double score(ITextField cand1, ITextField cand2, Context inputCandidateContext)
	{
		return m_ScoreCalculator.computeScore(ComputeFeatures(cand1, cand2, inputCandidateContext));	
	}
	
	/**
	 * Builds the feature vector again instead of reusing the one from score, so calling both
	 * methods evaluates the features twice.
	 */
	@Override
	public String getScoreString(ITextField cand1, ITextField cand2, Context candidateContext) 
	{
		return m_ScoreCalculator.getScoreString(ComputeFeatures(cand1, cand2, candidateContext));
	}
	
	/**
	 * Binds the stored reference pair and reference context to the general overload.
	 */
	public double[] ComputeFeatures(ITextField cand1, ITextField cand2, Context CandidateContext)
	{
		return ComputeFeatures(m_ref1, m_ref2, cand1, cand2, this.m_referenceContext, CandidateContext);
	}
	
	/**
	 * General form: the reference pair and context come from the caller, so the features can be
	 * evaluated against references other than the stored ones.
	 */
	public double[] ComputeFeatures(ITextField ref1, ITextField ref2, ITextField cand1, ITextField cand2, Context ReferenceContext, Context CandidateContext)
	{		
		double[] ret = new double[m_features.size()];
		
		for (int i=0; i<m_features.size(); ++i)
			ret[i] = m_features.get(i).compute(ref1, ref2, cand1, cand2, ReferenceContext, CandidateContext);		
		
		return ret;
	}

	/**
	 * One prior per feature, in the same index order as ComputeFeatures.
	 */
	public FeatureWeightPrior[] GetWeightPriors()
	{
		FeatureWeightPrior[] ret = new FeatureWeightPrior [m_features.size()];
		for (int i=0; i<m_features.size(); ++i)
			ret[i] = m_features.get(i).prior();
		
		return ret;		
	}
	
	/**
	 * Valid indices are 0 to 2; any other index makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public String FeatureName(int iFeature)
	{
		return m_features.get(iFeature).description();
	}

	public String[] getFeatureNames()
	{
		String[] names = new String[ this.m_features.size() ];
		
		for (int i=0; i<this.m_features.size(); ++i)
			names [i] = m_features.get(i).description();		
		
		return names;
	}
	
	/**
	 * Reference pair and context, fixed at construction and used by the three-argument
	 * ComputeFeatures.
	 */
	protected ITextField m_ref1;
	protected ITextField m_ref2;
	
	protected Context m_referenceContext;	
	
	private IScoreCalculator m_ScoreCalculator;
	
	protected ArrayList<Feature> m_features;
}
