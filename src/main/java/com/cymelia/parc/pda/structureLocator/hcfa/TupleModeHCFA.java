package com.cymelia.parc.pda.structureLocator.hcfa;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.baseline.TupleModelBaseline;
import com.cymelia.parc.pda.structureLocator.recordFeatures.HCFAUnexplainedTokensAreaFeature;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

/**
 * Tuple model of an HCFA line item: the record is penalized by the area of the text it leaves
 * unexplained.
 */
public class TupleModeHCFA extends TupleModelBaseline {

	public TupleModeHCFA(ITextField[] refFields, Context refContext, IScoreCalculator sc) {
		super(refFields, refContext, sc);
		m_features = new ArrayList<>();
		m_features.add(new HCFAUnexplainedTokensAreaFeature());
	}
}
