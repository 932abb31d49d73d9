/*
 * Builds the seven scoring features for the physician NPI field on the HCFA form. They cover left
 * and right alignment, alphanumeric character count, numeric content, whitespace on each side, and
 * presence. The constructor replaces the list the base class set up, so only these seven apply to
 * this field.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFARightAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.AlphanumCharCountFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsNumericFeature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;

import java.util.ArrayList;

/**
 * The physician's NPI: a ten-digit number, scored on alignment, length, digits, surrounding
 * whitespace and presence.
 */
public class PhysNPIFieldModel extends GenericFieldModelHCFA
{
	public PhysNPIFieldModel( ModelField refField, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		// -1 only reaches the base default list, which is replaced on the next line.
		super(refField, -1, refContext, sc, bMustBePresent);
		m_features = new ArrayList<>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFARightAlignmentFeature());
		// Unlike the modifiers model, which gives this feature only a monotonic prior, this one
		// passes a trivial prior built with 1e-100 and the count 10, which matches the ten-digit
		// number the class describes.
		m_features.add( new AlphanumCharCountFeature( new TrivialPrior(1e-100), 10));
		// Digits are tested here separately, because the count feature above counts letters as
		// well as digits.
		m_features.add( new IsNumericFeature());
		m_features.add( new HCFAWhitespaceToLeftFeature());
		m_features.add( new HCFAWhitespaceToRightFeature());
		m_features.add( new IsFieldPresentFeature());
	}
}
