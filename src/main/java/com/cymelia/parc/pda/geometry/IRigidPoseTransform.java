package com.cymelia.parc.pda.geometry;

/**
 * Pose changes that keep shape: translation, plus rotation and uniform scaling about a given
 * point.
 */
public interface IRigidPoseTransform {

	/**
	 * translate the object by delta x and delta y
	 * @param dx a delta in the x-direction
	 * @param dy a delta in the y-direction
	 */
	public void translate(float dx, float dy);
	  
	/**
	 * rotate the object about a pivot, which may
	 * be different than the object's origin.
	 * @param dorientation the delta in the orientation of the object.
	 * @param pivot the point about which the object is rotated
	 */
	public void rotate(float dorientation, Point pivot);
	/**
	 * scale the object's size around a specified center.
	 * @param mag_factor the factor by which the object is to be made
	 * either larger or smaller.
	 * @param center the center of the scaling
	 */
	public void scale(float mag_factor, Point center);
	  
	/**
	 * Fills pc in place. The no-argument form returns a Point instead.
	 */
	public void getDefaultPivotCenter(Point pc);
	
	public Point getDefaultPivotCenter();
	
}
