/*
 * Models a field that is scored only by the whitespace to its left and right. The superclass's
 * default list is replaced by these two features, so no alignment, content or presence feature
 * takes part.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.HCFAWhitespaceToRightFeature;

import java.util.ArrayList;

public class DetailedDescriptionFieldModel extends GenericFieldModelHCFA
{
	public DetailedDescriptionFieldModel( ModelField refField, Context refContext, IScoreCalculator sc, boolean bMustBePresent)
	{ 
		super(refField, -1, refContext, sc, bMustBePresent);
		m_features = new ArrayList<>();
		
		m_features.add( new HCFAWhitespaceToLeftFeature());
		m_features.add( new HCFAWhitespaceToRightFeature());
	}
}
