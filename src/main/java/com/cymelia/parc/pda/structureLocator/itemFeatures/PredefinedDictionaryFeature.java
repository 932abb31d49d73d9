/*
 * Rejects candidate text holding a letter or digit outside a fixed character set built from the
 * constructor string; other characters are skipped, and the scan stops at the first offender.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.HashSet;

// check if all letters and digits in the text belong
// to the specified dictionary; 1.0 if any does not
public class PredefinedDictionaryFeature extends Feature {
    private HashSet<Character> m_dictionary;

    /**
     * Each character of dict is stored once, so duplicates collapse; dict must be non-null, and
     * matching is case-sensitive, so "abc" does not admit 'A'.
     */
    public PredefinedDictionaryFeature(String dict) {
        super(PredefinedDictionaryFeature.class.getName(), new TrivialPrior());
        m_dictionary = new HashSet<Character>();
        for (int i = 0; i < dict.length(); i++) m_dictionary.add(dict.charAt(i));
    }

    /**
     * Example: with dict "0123456789", "12-34" gives 0.0 because '-' is skipped, while "12A" gives
     * 1.0.
     */
    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        String str = candBlock.getText();
        for (int i = 0; i < str.length(); i++)
            if (Character.isLetterOrDigit(str.charAt(i)))
                if (!m_dictionary.contains(str.charAt(i)))
                    return 1.0;
        return 0.0;
    }
}
