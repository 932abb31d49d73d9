/*
 * Adapts the single-field IsNumericFeature to pairwise use; only the candidate and its context
 * reach it, and its prior and default are reused.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class IsNumericFeature extends UnaryFeatureWrapper {
    public IsNumericFeature(double eps) {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.IsNumericFeature(eps), IsNumericFeature.class.getName());
    }

    public IsNumericFeature() {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.IsNumericFeature(), IsNumericFeature.class.getName());
    }
}
