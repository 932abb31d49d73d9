package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAMaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;

import java.util.ArrayList;

/**
 * Field model for the top ID-qualifier item. It replaces the base class feature list with its own.
 */
public class IDQualifierTopFieldModel extends GenericFieldModelHCFA {

	/**
	 * c'tor
	 * 
	 * @param refField this is the item in the corresponding reference record.
	 * @param indexOfFieldInModel index of this field, used by none of this model's features; the base class always gets -1
	 * @param refContext
	 * @param sc
	 * @param bMustBePresent
	 */
	public IDQualifierTopFieldModel(ModelField refField, int indexOfFieldInModel, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{
		// The base gets -1, and none of the features below takes the real index.
		super(refField, -1, refContext, sc, bMustBePresent);
		// Feature order sets the weight index in the trained calculator, so reordering invalidates
		// saved parameters.
		m_features = new ArrayList<>();
		m_features.add(new HCFALeftAlignmentFeature()); // this is an HCFA-specific feature
		m_features.add(new HCFAMaxHorizGapFeature(1e-100));
		// the prior for the feature below is ad hoc:
		m_features.add(new AlphanumCharCountFeature(new TrivialPrior(1e-100), 2));
		m_features.add(new HCFAWhitespaceToLeftFeature());
		m_features.add(new HCFAWhitespaceToRightFeature());
	}
}
