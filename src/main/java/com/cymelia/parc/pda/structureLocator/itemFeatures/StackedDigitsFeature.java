/*
 * Adapts the single-field StackedDigitsFeature to pairwise use, ignoring the reference field and
 * reusing the wrapped feature's value, prior and empty default.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class StackedDigitsFeature extends UnaryFeatureWrapper {
    public StackedDigitsFeature(double eps) {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.StackedDigitsFeature(eps), StackedDigitsFeature.class.getName());
    }

    public StackedDigitsFeature() {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.StackedDigitsFeature(), StackedDigitsFeature.class.getName());
    }

}
