/*
 * Scores how well one candidate text field matches a single reference field, using the reference
 * page's context. The constructor stores the reference, its context and a score calculator, and
 * builds a fixed list of eleven item features. score turns the candidate into a feature vector
 * through ComputeFeatures and passes it to the calculator. ComputeFeatures, GetWeightPriors,
 * getFeatureNames and FeatureName all walk the same list, so index i in any returned array always
 * refers to the i-th feature added in the constructor.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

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

// one-shot field model: scores a candidate against a single reference field
public class FieldModelOneShot implements IFieldModelSL
{
	/**
	 * Keeps the given reference field, context and calculator, and fills the feature list. The
	 * order of the add calls fixes the index of each feature in every array this class returns.
	 */
	public FieldModelOneShot(ITextField refField, Context refContext, IScoreCalculator scoreCalculator)
	{
		m_reference = refField;
		m_referenceContext = refContext;
		this.m_ScoreCalculator = scoreCalculator;
		
		m_features = new ArrayList<Feature>();
		
		m_features.add(new LeftAlignmentFeature());	
		// HorizontalOverlapFeature, StackedDigitsFeature and MaxUnfilledSpaceFeature take the
		// constructor argument 1.0e-100; the other features take none.
		m_features.add(new HorizontalOverlapFeature(1.0e-100));
		m_features.add(new WhitespaceToLeftFeature());
		m_features.add(new WhitespaceToRightFeature());
		m_features.add(new WhitespaceUpFeature());
		m_features.add(new WhitespaceDownFeature());
		m_features.add(new StackedDigitsFeature(1.0e-100));	
		m_features.add(new MaxHorizGapFeature());
		m_features.add(new MaxVertGapFeature());
		m_features.add(new MaxUnfilledSpaceFeature(1.0e-100));
		m_features.add(new IsFieldPresentFeature());
	}
	
	/**
	 * Reduces the eleven-value feature vector, in constructor order, to a single number through
	 * the injected calculator.
	 */
	@Override
	public double score(ITextField candBlock, Context CandidateContext) 
	{
		return m_ScoreCalculator.computeScore(this.ComputeFeatures(candBlock, CandidateContext));	
	}
	/**
	 * Binds the stored reference field and reference context, so callers pass only the candidate
	 * side.
	 */
	public double[] ComputeFeatures(ITextField candBlock, Context candContext)
	{
		return ComputeFeatures(m_reference, candBlock, this.m_referenceContext, candContext);		
	}
	/**
	 * Can compare any reference and candidate, not just the stored reference. Each feature gets
	 * its own ModelField wrapper around refBlock, built inside the loop.
	 */
	public double[] ComputeFeatures(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext)
	{		
		// One slot per feature: ret[i] holds the value of m_features.get(i).
		double[] ret = new double[m_features.size()];
		for (int i=0; i<m_features.size(); ++i)
			ret[i] = m_features.get(i).compute(new ModelField(refBlock, ""), candBlock, ReferenceContext, CandidateContext);	
		
		return ret;
	}
	/**
	 * Returns one prior per feature at the same index as ComputeFeatures, so priors and feature
	 * values line up entry by entry.
	 */
	public FeatureWeightPrior[] GetWeightPriors()
	{
		FeatureWeightPrior[] ret = new FeatureWeightPrior [m_features.size()];
		for (int i=0; i<m_features.size(); ++i)
			ret[i] = m_features.get(i).prior();
				
		return ret;
	}
	/**
	 * Names line up with the feature vector. For example, names[1] describes the
	 * HorizontalOverlapFeature value in ret[1].
	 */
	public String[] getFeatureNames()
	{
		String [] ret = new String[m_features.size()];
		
		for (int i=0; i<m_features.size(); ++i)			
			ret[i] = m_features.get(i).description();						
		
		return ret;
	}
	/**
	 * iFeature must be between 0 and the feature count minus one, otherwise ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public String FeatureName(int iFeature)
	{
		return m_features.get(iFeature).description();
	}	
	
	/**
	 * Reference field and context, set once in the constructor and read by the two-argument
	 * ComputeFeatures.
	 */
	protected ITextField m_reference;
	protected Context	m_referenceContext;	
	private IScoreCalculator m_ScoreCalculator;
	/**
	 * Feature list built in the constructor. It is protected, so subclasses can read or extend it,
	 * and any change alters the length of every returned array.
	 */
	protected ArrayList<Feature> m_features;	
}
