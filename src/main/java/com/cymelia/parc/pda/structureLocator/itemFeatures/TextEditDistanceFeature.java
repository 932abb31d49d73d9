/*
 * Scores the pair by EditDistance.distance between reference and candidate text; when either side
 * is an empty placeholder the inherited default 0.0 is returned instead of a distance.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import LorroNo.EditDistance;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class TextEditDistanceFeature extends Feature {
    public TextEditDistanceFeature() {
        super(TextEditDistanceFeature.class.getName(), new TrivialPrior());
    }

    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        return EditDistance.distance(refBlock.getText(), candBlock.getText());
    }
}
