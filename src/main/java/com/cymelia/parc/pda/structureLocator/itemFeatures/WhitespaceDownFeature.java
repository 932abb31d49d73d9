/*
 * Wraps the same-named whitespace-down feature from fieldAppearanceFeatures, built with or without
 * eps, in UnaryFeatureWrapper, and labels it with this class's fully qualified name.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class WhitespaceDownFeature extends UnaryFeatureWrapper
{
	public WhitespaceDownFeature(double eps) {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceDownFeature(eps), WhitespaceDownFeature.class.getName());
	}
	public WhitespaceDownFeature() {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceDownFeature(), WhitespaceDownFeature.class.getName());
	}
}
