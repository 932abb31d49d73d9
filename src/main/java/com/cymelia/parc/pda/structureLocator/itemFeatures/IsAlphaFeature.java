/*
 * Adapts the single-field IsAlphaFeature from fieldAppearanceFeatures to pairwise use, scoring
 * only the candidate and reusing its prior and empty-case default.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class IsAlphaFeature extends UnaryFeatureWrapper {
    public IsAlphaFeature(double eps) {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.IsAlphaFeature(eps), IsAlphaFeature.class.getName());
    }

    public IsAlphaFeature() {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.IsAlphaFeature(), IsAlphaFeature.class.getName());
    }
}
