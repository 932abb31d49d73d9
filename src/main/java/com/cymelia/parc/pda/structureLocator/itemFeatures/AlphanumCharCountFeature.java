/*
 * Scores a candidate block by how many alphanumeric characters its text holds, as counted by
 * strings.nAlphanumericCharacters; the reference block and both contexts play no part in the
 * value.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import LorroNo.strings;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class AlphanumCharCountFeature extends Feature {
    /**
     * Value returned when the reference or the candidate is an empty placeholder; it stays zero
     * unless the two-argument constructor sets it.
     */
    private int m_nDefaultChars;

    public AlphanumCharCountFeature(FeatureWeightPrior prior) {
        super(AlphanumCharCountFeature.class.getName(), prior);
        m_nDefaultChars = 0;
    }

    public AlphanumCharCountFeature(FeatureWeightPrior prior, int nDefaultChars) {
        super(AlphanumCharCountFeature.class.getName(), prior);
        m_nDefaultChars = nDefaultChars;
    }

    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return strings.nAlphanumericCharacters(candBlock.getText());
    }

    public double defaultValue() { return m_nDefaultChars; }
}
