package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldPairModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.ConstantFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.HorizOffsetLeftFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.HorizOffsetRightFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.MoreTextBetweenFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.VertOffsetBottomFeature;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.VertOffsetTopFeature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

/**
 * Field pair model based on Local Field Registration using handcoded
 * features.
 * */
public class FieldPairModelLFR implements IFieldPairModel
{
	/** first reference item to which other items will be compared */
	protected ITextField m_ref1;
	/** second reference item to which other items will be compared */
	protected ITextField m_ref2;
	/** reference items' context */
	protected Context    m_referenceContext;

	private IScoreCalculator m_ScoreCalculator;
	/** the list of features used for computing the score */
	protected ArrayList<Feature> m_features;

	/**
	 * Build the field pair model.
	 */
	public FieldPairModelLFR(ITextField ref1, ITextField ref2, Context refContext, IScoreCalculator sc)
	{
		m_ref1 = ref1;
		m_ref2 = ref2;
		m_referenceContext = refContext;
		m_ScoreCalculator = sc;

		// The order of this list fixes the index of every entry in the feature vector, in the
		// priors and in FeatureName. Each ConstantFeature takes its own slot, at indexes 2, 3, 6
		// and 7, giving nine entries in all. Removing one shifts every later index, so the score
		// calculator's weights must change to match.
		m_features = new ArrayList<Feature>();
		m_features.add(new HorizOffsetLeftFeature());
		m_features.add(new HorizOffsetRightFeature());
		m_features.add(new ConstantFeature());
		m_features.add(new ConstantFeature());
		m_features.add(new VertOffsetTopFeature());
		m_features.add(new VertOffsetBottomFeature());
		m_features.add(new ConstantFeature());
		m_features.add(new ConstantFeature());
		m_features.add(new MoreTextBetweenFeature());
	}

	/**
	 * compute a total score for the match of the candidate pair to the reference pair.
	 * @param cand1 the first candidate item for match
	 * @param cand2 the second candidate item for match
	 * @return the score
	 */
	@Override
	public double score(ITextField cand1, ITextField cand2, Context inputCandidateContext)
	{
		return m_ScoreCalculator.computeScore(ComputeFeatures(cand1, cand2, inputCandidateContext));
	}

	/**
	 * Uses the same feature vector as score, so the text describes the same computation.
	 */
	@Override
	public String getScoreString(ITextField a, ITextField b, Context candidateContext)
	{
		return m_ScoreCalculator.getScoreString(ComputeFeatures(a, b, candidateContext));
	}

	/**
	 * compute features for the candidate pair against the reference pair.
	 */
	public double[] ComputeFeatures(ITextField cand1, ITextField cand2, Context CandidateContext)
	{
		return ComputeFeatures(m_ref1, m_ref2, cand1, cand2, m_referenceContext, CandidateContext);
	}

	/**
	 * Every feature receives both references and both candidates. The result has the same length
	 * and order as m_features.
	 */
	public double[] ComputeFeatures(ITextField ref1, ITextField ref2, ITextField cand1, ITextField cand2,
									Context ReferenceContext, Context CandidateContext)
	{
		double[] ret = new double[m_features.size()];
		for(int i=0;i<m_features.size();i++)
			ret[i] = m_features.get(i).compute(ref1, ref2, cand1, cand2, ReferenceContext, CandidateContext);
		return ret;
	}
	/**
	 * The prior at index i belongs to the feature at index i, matching the order of
	 * ComputeFeatures.
	 */
	public FeatureWeightPrior[] GetWeightPriors()
	{
		FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
		for(int i=0;i<m_features.size();i++)
			ret[i] = m_features.get(i).prior();
		return ret;
	}

	/**
	 * iFeature must lie in 0 to 8, otherwise ArrayList throws IndexOutOfBoundsException.
	 */
	public String FeatureName(int iFeature)
	{
		return m_features.get(iFeature).description();
	}

}
