/*
 * Adapts the single-field PriceResemblanceFeature to pairwise use, scoring only the candidate.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class PriceResemblanceFeature extends UnaryFeatureWrapper {
    public PriceResemblanceFeature() {
        super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.PriceResemblanceFeature(), PriceResemblanceFeature.class.getName());
    }
}
