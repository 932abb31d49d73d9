package com.cymelia.parc.pda.geometry;

/**
 * Read-only coordinates, available at both double and float precision.
 */
public interface IPoint {

	/**
	 * @return the x-coordinate of this point as a double
	 */
	public double getX();
	
	/**
	 * @return the y-coordinate of this point as a double
	 */
	public double getY();
	
	/**
	 * @return the x-coordinate of this point as a float
	 */
	public float getXf();
	
	/**
	 * @return the y-coordinate of this point as a float
	 */
	public float getYf();

}
