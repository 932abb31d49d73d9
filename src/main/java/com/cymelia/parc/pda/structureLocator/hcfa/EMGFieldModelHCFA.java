/*
 * Configures a single-field model of eight features and, like EPSDTBottomFieldModel, takes the
 * field's position in the model so it can hand that position to TextPresentButFieldAbsentFeature
 * as the last feature. The first seven features follow the generic defaults in the same order. The
 * one difference is that the alphanumeric count uses a TrivialPrior instead of a
 * MonotonicPenaltyPrior.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAMaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFARightAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.TextPresentButFieldAbsentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;

import java.util.ArrayList;

public class EMGFieldModelHCFA extends GenericFieldModelHCFA
{
	public EMGFieldModelHCFA( ModelField refField, int indexOfFieldInModel, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		// The superclass gets -1 instead of indexOfFieldInModel, but the list built with that
		// value is replaced on the next line. Only the index handed to
		// TextPresentButFieldAbsentFeature below reaches scoring.
		super(refField, -1, refContext, sc, bMustBePresent);
		m_features = new ArrayList<>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFAMaxHorizGapFeature(1e-100));
		m_features.add( new HCFARightAlignmentFeature());
		m_features.add( new AlphanumCharCountFeature( new TrivialPrior(1e-100)));
		m_features.add( new HCFAWhitespaceToLeftFeature());
		m_features.add( new HCFAWhitespaceToRightFeature());
		m_features.add( new IsFieldPresentFeature());
		m_features.add( new TextPresentButFieldAbsentFeature( indexOfFieldInModel));
	}
}
