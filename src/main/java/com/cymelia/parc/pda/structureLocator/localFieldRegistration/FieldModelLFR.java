/*
 * Scores a candidate text field against one reference field that is fixed at construction. score
 * builds a vector with one value per feature, in list order, and hands it to the injected
 * IScoreCalculator. GetWeightPriors and FeatureName index the same list, so position i in the
 * feature vector, in the prior array and in the name lookup all refer to the same feature. The
 * two-argument ComputeFeatures pairs the stored reference and context with the candidate; the
 * four-argument form accepts any reference.
 */
package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.itemFeatures.BottomAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.CenterHorizAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.ConstantFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.HeightSimilarityFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.HorizontalOverlapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.LeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxUnfilledSpaceFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxVertGapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MiddleVertAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.RightAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.TextEditDistanceFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.TopAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceDownFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceUpFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WidthSimilarityFeature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

/**
 * Field model based on Local Field Registration using handcoded
 * features.
 * */
public class FieldModelLFR implements IFieldModelSL
{
	/** reference item to which other items will be compared */
	protected ITextField m_reference;
	/** reference item's context */
	protected Context    m_referenceContext;

	/**
	 * Receives the feature vector in m_features order and reduces it to one number; only score
	 * uses it.
	 */
	private IScoreCalculator m_ScoreCalculator;
	/** the list of features used for computing the score */
	protected ArrayList<Feature> m_features;

	/**
	 * Build the field model.
	 */
	public FieldModelLFR(ITextField refField, Context refContext, IScoreCalculator sc)
	{
		// The reference, its context and the calculator are stored as given, with no null check
		// here.
		m_reference = refField;
		m_referenceContext = refContext;
		m_ScoreCalculator = sc;

		// The order of these additions fixes each feature's index in ComputeFeatures output,
		// GetWeightPriors and FeatureName. Inserting, removing or reordering one shifts every
		// later index: WidthSimilarityFeature is index 3, TextEditDistanceFeature is index 17, and
		// there are 18 in all.
		m_features = new ArrayList<Feature>();
		m_features.add(new LeftAlignmentFeature());
		m_features.add(new RightAlignmentFeature());
		m_features.add(new CenterHorizAlignmentFeature());
		// Uses its default MonotonicPenaltyPrior and yields 10 times the absolute difference of
		// the widths, each divided by its context's average text height; widths 40 and 30 at
		// height 10 give 10.
		m_features.add(new WidthSimilarityFeature());
		m_features.add(new TopAlignmentFeature());
		m_features.add(new BottomAlignmentFeature());
		m_features.add(new MiddleVertAlignmentFeature());
		m_features.add(new HeightSimilarityFeature());
		m_features.add(new HorizontalOverlapFeature());
		m_features.add(new WhitespaceToLeftFeature());
		m_features.add(new WhitespaceToRightFeature());
		m_features.add(new WhitespaceUpFeature());
		m_features.add(new WhitespaceDownFeature());
		m_features.add(new MaxUnfilledSpaceFeature());
		m_features.add(new ConstantFeature());
		m_features.add(new MaxHorizGapFeature());
		m_features.add(new MaxVertGapFeature());
		m_features.add(new TextEditDistanceFeature());
	}

	/**
	 * compute a total score for the match of candidate to the reference.
	 * @param candidate the candidate item for match
	 * @return the score
	 */
	@Override
	public double score(ITextField candidate, Context candidateContext)
	{
		// Features are recomputed on every call, and nothing is cached between candidates.
		return m_ScoreCalculator.computeScore(ComputeFeatures(candidate, candidateContext));
	}

	/**
	 * compute features for the candidate against the reference.
	 */
	public double[] ComputeFeatures(ITextField candidate, Context candidateContext)
	{
		// Delegates with the stored reference and context, so the result equals calling the
		// four-argument overload with them.
		return ComputeFeatures(m_reference, candidate, m_referenceContext, candidateContext);
	}

	/**
	 * Lets callers compare against a reference other than the stored one while reusing the same
	 * feature list and order.
	 */
	public double[] ComputeFeatures(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext)
	{
		double[] ret = new double[m_features.size()];
		// A fresh ModelField is built from refBlock, with an empty string, for each feature on
		// each call, and ret[i] always holds the value of m_features.get(i).
		for(int i=0;i<m_features.size();i++)
			ret[i] = m_features.get(i).compute(new ModelField(refBlock, ""), candBlock, ReferenceContext, CandidateContext);
		return ret;
	}

	/**
	 * Returns one prior per feature, aligned by index with the ComputeFeatures output.
	 */
	public FeatureWeightPrior[] GetWeightPriors()
	{
		FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
		for(int i=0;i<m_features.size();i++)
			ret[i] = m_features.get(i).prior();
		return ret;
	}

	/**
	 * ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to size minus one,
	 * which is 0 to 17 after construction.
	 */
	public String FeatureName(int iFeature)
	{
		return m_features.get(iFeature).description();
	}

}
