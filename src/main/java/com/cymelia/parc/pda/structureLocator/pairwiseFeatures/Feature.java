package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * Scores how the layout of a reference pair of blocks differs from that of a candidate pair. Every
 * subclass shown passes its own class name as the description.
 */
public abstract class Feature
{
    private FeatureWeightPrior m_prior;
    private String m_description;

    public Feature(String description, FeatureWeightPrior prior)
    {
        m_description = description;
        m_prior = prior;
    }

    public FeatureWeightPrior prior(){ return m_prior; }
    public String description(){ return m_description; }

    abstract public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                              ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext);

    /**
     * Returned when any block is an empty placeholder; subclasses may override it to score such
     * pairs differently.
     */
    public double defaultValue()
    {
        return 0.0;
    }

    /**
     * Describes the dissimilarity in "shape" between the fragment refBlock1-refBlock2 and the fragment candBlock1-candBlock2.
     * If any of the blocks is an empty placeholder, the default value is returned.
     * @return The constraint imposed on the relative locations of the blocks
     */
    public double compute(ITextField refBlock1, ITextField refBlock2,
                          ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        // A placeholder in any one of the four slots skips computeForNonempty, so subclasses never
        // have to handle placeholders.
        if ( (refBlock1 instanceof EmptyPlaceholderToken) || (refBlock2 instanceof EmptyPlaceholderToken) ||
             (candBlock1 instanceof EmptyPlaceholderToken) || (candBlock2 instanceof EmptyPlaceholderToken) )
            return defaultValue();
        else
            return computeForNonempty(refBlock1, refBlock2, candBlock1, candBlock2, ReferenceContext, CandidateContext);
    }
}
