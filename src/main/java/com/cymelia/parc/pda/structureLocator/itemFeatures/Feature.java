/*
 * Base for features that score a candidate text block against a reference model field, each
 * holding a description and a FeatureWeightPrior. Callers use compute, which routes empty
 * placeholders on either side to defaultValue and every other pair to the subclass's
 * computeForNonempty.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;

public abstract class Feature {
    private FeatureWeightPrior m_prior;
    private String m_description;


    public Feature(String description, FeatureWeightPrior prior) {
        m_description = description;
        m_prior = prior;
    }

    public FeatureWeightPrior prior() {
        return m_prior;
    }

    public String description() {
        return m_description;
    }

    /**
     * compute calls this only after checking that neither block is an EmptyPlaceholderToken, so
     * implementations reached through compute need not handle placeholders.
     */
    public abstract double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext);

    public double defaultValue() {
        return 0.0;
    }

    /**
     * The reference side is unwrapped from the ModelField with getTextField both for the
     * placeholder check and for the call.
     */
    public double compute(ModelField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        if ((refBlock.getTextField() instanceof EmptyPlaceholderToken) || (candBlock instanceof EmptyPlaceholderToken)) // if one of the blocks is empty string.
            return defaultValue();
        else
            // all other situations have special feature value...
            return computeForNonempty(refBlock.getTextField(), candBlock, ReferenceContext, CandidateContext);
    }

}
