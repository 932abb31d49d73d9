/*
 * Sets up a single-field model whose seven features replace the superclass defaults: left and
 * right alignment, an alphanumeric count under a MonotonicPenaltyPrior, a predefined dictionary
 * lookup, whitespace on both sides and a presence check. Priors and names from the inherited
 * getters follow the same order, so index 3 in the vector, the prior array and the name array is
 * the dictionary lookup.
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
import com.cymelia.parc.pda.structureLocator.itemFeatures.PredefinedDictionaryFeature;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;

import java.util.ArrayList;

public class DiagnosisCodeFieldModelHCFA extends GenericFieldModelHCFA
{
	public DiagnosisCodeFieldModelHCFA( ModelField refField, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		// With -1 as the index, the superclass builds a TextPresentButFieldAbsentFeature that is
		// then dropped along with the rest of the default list.
		super(refField, -1, refContext, sc, bMustBePresent);
		m_features = new ArrayList<>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFARightAlignmentFeature());
		m_features.add( new AlphanumCharCountFeature( new MonotonicPenaltyPrior()));
		m_features.add( new PredefinedDictionaryFeature("1234"));
		m_features.add( new HCFAWhitespaceToLeftFeature());
		m_features.add( new HCFAWhitespaceToRightFeature());
		m_features.add( new IsFieldPresentFeature());
	}
}
