/*
 * Wraps the same-named whitespace-up feature from fieldAppearanceFeatures, built with or without
 * eps, in UnaryFeatureWrapper, and labels it with this class's fully qualified name.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class WhitespaceUpFeature extends UnaryFeatureWrapper
{
	public WhitespaceUpFeature(double eps) {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceUpFeature(eps), WhitespaceUpFeature.class.getName());
	}
	public WhitespaceUpFeature() {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceUpFeature(), WhitespaceUpFeature.class.getName());
	}
}
