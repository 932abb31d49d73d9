/*
 * Wraps the same-named whitespace-to-left feature from fieldAppearanceFeatures, built with or
 * without eps, in UnaryFeatureWrapper, and labels it with this class's fully qualified name.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class WhitespaceToLeftFeature extends UnaryFeatureWrapper
{
	public WhitespaceToLeftFeature(double eps) {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceToLeftFeature(eps), WhitespaceToLeftFeature.class.getName());
	}
	public WhitespaceToLeftFeature() {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceToLeftFeature(), WhitespaceToLeftFeature.class.getName());
	}
}
