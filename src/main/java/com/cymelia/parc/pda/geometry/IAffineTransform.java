package com.cymelia.parc.pda.geometry;

import java.awt.geom.AffineTransform;

/**
 * Objects that can apply a general affine transform about a pivot they choose.
 */
public interface IAffineTransform {

	/**
	 * transform the objects position, shape, and size, based
	 * on a java.awt.geom.AffineTransform. The pivot for all
	 * rotations, reflections, and scalings is not necessarily
	 * the object's origin.
	 * @param at the affine transformation which will be applied
	 */
	public void transformAboutPivotCenter(AffineTransform at);

}
