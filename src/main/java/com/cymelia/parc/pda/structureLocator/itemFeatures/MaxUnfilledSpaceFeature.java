/*
 * Adapts the single-field MaxUnfilledSpaceFeature to pairwise use, ignoring the reference field
 * and taking its value, prior and empty default from the wrapped feature.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class MaxUnfilledSpaceFeature extends UnaryFeatureWrapper {
    public MaxUnfilledSpaceFeature(double eps) {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.MaxUnfilledSpaceFeature(eps), MaxUnfilledSpaceFeature.class.getName());
    }

    public MaxUnfilledSpaceFeature() {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.MaxUnfilledSpaceFeature(), MaxUnfilledSpaceFeature.class.getName());
    }
}
