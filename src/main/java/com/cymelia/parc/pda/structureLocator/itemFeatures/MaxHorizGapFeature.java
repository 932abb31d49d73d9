/*
 * Adapts the single-field MaxHorizGapFeature to pairwise use, ignoring the reference field and
 * taking value, prior and empty default from it.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class MaxHorizGapFeature extends UnaryFeatureWrapper {
    public MaxHorizGapFeature(double eps) {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.MaxHorizGapFeature(eps), MaxHorizGapFeature.class.getName());
    }

    public MaxHorizGapFeature() {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.MaxHorizGapFeature(), MaxHorizGapFeature.class.getName());
    }
}
