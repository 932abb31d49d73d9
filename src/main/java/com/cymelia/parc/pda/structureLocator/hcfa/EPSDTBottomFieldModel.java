/*
 * Configures a single-field model of eight features that replace the superclass defaults. It
 * combines left alignment, the maximum horizontal gap, an alphanumeric count under a TrivialPrior,
 * binary whitespace checks on each side, an IsAlphaFeature and a presence check. The field index
 * given to the constructor goes to TextPresentButFieldAbsentFeature, so the same class can serve
 * fields at different positions in the model.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAMaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftBinaryFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightBinaryFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.TextPresentButFieldAbsentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsAlphaFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;

import java.util.ArrayList;

public class EPSDTBottomFieldModel extends GenericFieldModelHCFA
{
	public EPSDTBottomFieldModel( ModelField refField, int indexOfFieldInModel, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		// Only the list assembled below is used. The -1 passed here affects just the default list,
		// which is discarded on the next line.
		super(refField, -1, refContext, sc, bMustBePresent);
		m_features = new ArrayList<>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFAMaxHorizGapFeature(1e-100));
		m_features.add( new AlphanumCharCountFeature( new TrivialPrior(1e-100),  1));
		m_features.add( new HCFAWhitespaceToLeftBinaryFeature());
		m_features.add( new HCFAWhitespaceToRightBinaryFeature());
		m_features.add( new IsAlphaFeature() );
		m_features.add( new IsFieldPresentFeature());
		m_features.add( new TextPresentButFieldAbsentFeature( indexOfFieldInModel));
	}
}
