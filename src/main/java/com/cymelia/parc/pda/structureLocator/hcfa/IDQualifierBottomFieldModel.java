package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAMaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.TextPresentButFieldAbsentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;

import java.util.ArrayList;

/**
 * Field model for the bottom ID-qualifier item. It replaces the base class feature list with its
 * own.
 */
public class IDQualifierBottomFieldModel extends GenericFieldModelHCFA {

	/**
	 * c'tor
	 * 
	 * @param refField this is the item in the corresponding reference record.
	 * @param indexOfFieldInModel index of this field, used by the text-present feature; the base class always gets -1
	 * @param refContext
	 * @param sc
	 * @param bMustBePresent
	 */
	public IDQualifierBottomFieldModel(ModelField refField, int indexOfFieldInModel, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{
		// The base gets -1. The real index is used only by TextPresentButFieldAbsentFeature.
		super(refField, -1, refContext, sc, bMustBePresent);
		// Feature order sets the weight index in the trained calculator and in describe(), so
		// reordering invalidates saved parameters.
		m_features = new ArrayList<>();
		m_features.add(new HCFALeftAlignmentFeature()); // this is an HCFA-specific feature
		m_features.add(new HCFAMaxHorizGapFeature(1e-100));
		// the prior for the feature below is ad hoc:
		m_features.add(new AlphanumCharCountFeature(new TrivialPrior(1e-100), 2));
		m_features.add(new HCFAWhitespaceToLeftFeature());
		m_features.add(new HCFAWhitespaceToRightFeature());
		// Unlike the top qualifier, this model also scores presence.
		m_features.add(new IsFieldPresentFeature());
		m_features.add(new TextPresentButFieldAbsentFeature(indexOfFieldInModel));
	}

}
