/*
 * Builds a single-field scoring model that swaps the default feature list set up by
 * GenericFieldModelHCFA for six features: alignment and whitespace on both sides, a date-string
 * check and a presence check. Scoring, naming and priors all come from the inherited methods,
 * which walk this list in insertion order.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFALeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFARightAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.DateStringFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;

import java.util.ArrayList;

public class DateFieldModelHCFA extends GenericFieldModelHCFA
{
	public DateFieldModelHCFA( ModelField refField, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		// The superclass receives -1 as the field index, but its default list, including the
		// feature built with that index, is thrown away on the next line.
		super(refField, -1, refContext, sc, bMustBePresent);
		m_features = new ArrayList<>();
		
		m_features.add( new HCFALeftAlignmentFeature());
		m_features.add( new HCFARightAlignmentFeature());
		m_features.add( new HCFAWhitespaceToLeftFeature());
		m_features.add( new HCFAWhitespaceToRightFeature());
		m_features.add( new DateStringFeature(1e-100));
		m_features.add( new IsFieldPresentFeature());
	}
}
