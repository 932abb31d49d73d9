/*
 * Adapts the single-field MaxVertGapFeature to pairwise use, ignoring the reference field and
 * taking value, prior and empty default from it.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class MaxVertGapFeature extends UnaryFeatureWrapper {
    public MaxVertGapFeature(double eps) {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.MaxVertGapFeature(eps), MaxVertGapFeature.class.getName());
    }

    public MaxVertGapFeature() {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.MaxVertGapFeature(), MaxVertGapFeature.class.getName());
    }
}
