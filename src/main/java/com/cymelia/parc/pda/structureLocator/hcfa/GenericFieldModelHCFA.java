/*
 * Scores one candidate text field against a reference ModelField by computing a feature vector and
 * passing it to the injected IScoreCalculator. The constructor stores the reference field and
 * context and builds a default list of eight features; subclasses overwrite m_features right after
 * calling it. score and scoreString use the short computeFeatures, which takes the reference text
 * and context from stored state, while the four-argument forms accept any reference.
 * getWeightPriors, getFeatureNames and featureName index the same list, so position i refers to
 * one feature everywhere.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAMaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFARightAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.TextPresentButFieldAbsentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class GenericFieldModelHCFA implements IFieldModelSL
{
	protected ModelField m_field;
	protected Context m_referenceContext;
	private IScoreCalculator m_ScoreCalculator;
	protected boolean m_bMustBePresent;
	/**
	 * Subclasses assign a fresh list here after super returns. Whatever the list holds at call
	 * time is what gets scored.
	 */
	protected ArrayList<Feature> m_features;
	
	/**
	 * indexOfFieldInModel is used only by the last default feature, so when a subclass replaces
	 * the list, the value passed here has no effect.
	 */
	public GenericFieldModelHCFA( ModelField refField, int indexOfFieldInModel, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		m_field = refField;
		m_referenceContext = refContext;
		m_ScoreCalculator = sc;
		m_bMustBePresent = bMustBePresent;
		m_features = new ArrayList<Feature>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFAMaxHorizGapFeature(1e-100));
		m_features.add( new HCFARightAlignmentFeature());
		m_features.add( new AlphanumCharCountFeature( new MonotonicPenaltyPrior()));
		m_features.add( new HCFAWhitespaceToLeftFeature());
		m_features.add( new HCFAWhitespaceToRightFeature());
		m_features.add( new IsFieldPresentFeature());
		m_features.add( new TextPresentButFieldAbsentFeature( indexOfFieldInModel));
	}
	
	public double score(ITextField b, Context CandidateContext)
	{
		return m_ScoreCalculator.computeScore(computeFeatures(b, CandidateContext));
	}
	
	public double[] computeFeatures( ITextField b, Context c )
	{
		// Delegates using the stored reference field's text. The overload below then wraps that
		// text in a new ModelField carrying this model's name.
		return computeFeatures( m_field.getTextField(), b, m_referenceContext, c );
	}
	public double[] computeFeatures( ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext )
	{
		double[] ret = new double[m_features.size()];
		for (int i = 0; i < m_features.size(); i++)
		{
			// A new ModelField is built for each feature on every call, pairing the given
			// reference text with this model's field name. A reference taken from another field is
			// therefore still labelled with this model's name.
			ret[i] = m_features.get(i).compute(new ModelField(refBlock, fieldName()), candBlock, ReferenceContext, CandidateContext);
		}
		return ret;
	}
	/**
	 * Same loop, but the caller's ModelField is passed through unchanged, so its own name reaches
	 * the features.
	 */
	public double[] computeFeatures( ModelField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext )
	{
		double[] ret = new double[m_features.size()];
		for (int i = 0; i < m_features.size(); i++)
		{
			ret[i] = m_features.get(i).compute(refBlock, candBlock, ReferenceContext, CandidateContext);
		}
		return ret;
	}

	/**
	 * The returned array is sized and ordered like the feature vector. With the default list,
	 * index 7 holds the prior of TextPresentButFieldAbsentFeature.
	 */
	public FeatureWeightPrior[] getWeightPriors()
	{
		FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
		for (int i = 0; i < m_features.size(); i++)
		{
			ret[i] = m_features.get(i).prior();
		}
		return ret;
	}
	/**
	 * Names line up index for index with the feature vector and the prior array, which is what
	 * makes score strings and priors readable per feature.
	 */
	public String[] getFeatureNames()
	{
		String[] ret = new String[m_features.size()];
		for (int i = 0; i < m_features.size(); i++)
		{
			ret[i] = m_features.get(i).description();
		}
		return ret;
	}
	/**
	 * An index outside 0 to size minus 1 throws IndexOutOfBoundsException, as ArrayList.get does.
	 */
	public String featureName(int iFeature)
	{
		return m_features.get(iFeature).description();
	}
	public String scoreString(ITextField block, Context candidateContext)
	{
		return m_ScoreCalculator.getScoreString(computeFeatures(block, candidateContext ));
	}

	/**
	 * Read from m_field on every call, so it always follows the name the stored ModelField
	 * reports.
	 */
	public String fieldName() {return m_field.getName();}

}
