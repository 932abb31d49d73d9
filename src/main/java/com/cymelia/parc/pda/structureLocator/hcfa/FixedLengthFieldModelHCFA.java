/*
 * Configures a single-field model whose seven features replace the superclass defaults: alignment
 * on both sides, the maximum horizontal gap, an alphanumeric count, whitespace on both sides and a
 * presence check. Compared with the generic list, it swaps the count's MonotonicPenaltyPrior for a
 * TrivialPrior and leaves out TextPresentButFieldAbsentFeature, so no field index is involved.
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
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;

import java.util.ArrayList;

public class FixedLengthFieldModelHCFA extends GenericFieldModelHCFA
{
	public FixedLengthFieldModelHCFA( ModelField refField, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		super(refField, -1, refContext, sc, bMustBePresent);
		// Discards the default list, including the TextPresentButFieldAbsentFeature the superclass
		// built with index -1.
		m_features = new ArrayList<>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFAMaxHorizGapFeature(1e-100));
		m_features.add( new HCFARightAlignmentFeature());
		m_features.add( new AlphanumCharCountFeature( new TrivialPrior(1e-100)));
		m_features.add( new HCFAWhitespaceToLeftFeature());
		m_features.add( new HCFAWhitespaceToRightFeature());
		m_features.add( new IsFieldPresentFeature());
	}
}
