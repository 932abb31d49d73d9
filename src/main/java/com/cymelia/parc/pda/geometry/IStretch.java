package com.cymelia.parc.pda.geometry;

public interface IStretch extends IRigidPoseTransform{

	/**
	 * stretch an object in the X direction, by h_scale_factor *
	 * current object width, about a pivot
	 * @param h_scale_factor
	 * @param pivot the point about which the object is stretched
	 */
	public abstract void stretchX(float h_scale_factor, Point pivot);

	/**
	 * Y-axis counterpart of stretchX, scaling the height about pivot.
	 */
	public abstract void stretchY(float v_scale_factor, Point pivot);

	/**
	 * Stretches both axes at once about the same pivot.
	 */
	public abstract void stretch(float h_scale_factor, float v_scale_factor, Point pivot);

}
