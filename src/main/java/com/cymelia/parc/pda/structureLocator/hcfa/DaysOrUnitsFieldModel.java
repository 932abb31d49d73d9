/*
 * Configures an inherited single-field model with its own seven features, which replace the
 * defaults the superclass constructor built. The set uses the binary whitespace variants instead
 * of the graded ones, adds a quasi-numeric check and counts alphanumeric characters under a
 * TrivialPrior. The inherited score and computeFeatures walk this list in insertion order, so each
 * position in the resulting vector matches one add call below.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAMaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftBinaryFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightBinaryFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsQuasiNumericFeature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;

import java.util.ArrayList;

public class DaysOrUnitsFieldModel extends GenericFieldModelHCFA
{
	public DaysOrUnitsFieldModel( ModelField refField, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		super(refField, -1, refContext, sc, bMustBePresent);
		// Reassigning the list drops every feature the superclass added, so only the features
		// added below take part in scoring.
		m_features = new ArrayList<>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFAMaxHorizGapFeature(1e-100));
		m_features.add( new AlphanumCharCountFeature( new TrivialPrior(),  1));
		m_features.add( new HCFAWhitespaceToLeftBinaryFeature());
		m_features.add( new HCFAWhitespaceToRightBinaryFeature());
		m_features.add( new IsQuasiNumericFeature());
		m_features.add( new IsFieldPresentFeature());
	}
}
