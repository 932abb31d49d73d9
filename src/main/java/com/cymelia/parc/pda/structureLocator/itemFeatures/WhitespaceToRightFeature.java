/*
 * Wraps the same-named whitespace-to-right feature from fieldAppearanceFeatures, built with or
 * without eps, in UnaryFeatureWrapper, and labels it with this class's fully qualified name.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

public class WhitespaceToRightFeature extends UnaryFeatureWrapper
{
	public WhitespaceToRightFeature(double eps) {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceToRightFeature(eps), WhitespaceToRightFeature.class.getName());
	}
	public WhitespaceToRightFeature() {
		super(new com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WhitespaceToRightFeature(), WhitespaceToRightFeature.class.getName());
	}
}
