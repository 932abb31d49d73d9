/*
 * Pair model scored by a single MoreTextBetweenFeature, which replaces the ConstantFeature added
 * by the parent constructor. The constructor is package-private, so instances can only be created
 * from within this package.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.pairwiseFeatures.MoreTextBetweenFeature;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class FromDateToDateFieldPairModel extends FieldPairModelHCFA
{
	FromDateToDateFieldPairModel( ITextField ref1, ITextField ref2, Context refContext, IScoreCalculator sc )
	{ 
		super(ref1, ref2, refContext, sc );
		m_features = new ArrayList<>();
		m_features.add( new MoreTextBetweenFeature() );
	}
}
