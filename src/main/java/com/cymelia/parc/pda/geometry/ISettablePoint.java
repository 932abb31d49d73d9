package com.cymelia.parc.pda.geometry;

/**
 * A mutable IPoint. The setters take floats, while the getters also offer doubles.
 */
public interface ISettablePoint extends IPoint {

	/**
	 * set the x-coordinate of this Point
	 * @param x the new x coordinate of this point
	 */
	public void setX(float x);
	
	/**
	 * set the y-coordinate of this Point
	 * @param y the new y coordinate of this point
	 */
	public void setY(float y);
	
	/**
	 * set the x and y coordinates of this Point at the same time
	 * @param x the new x coordinate of this point
	 * @param y the new y coordinate of this point
	 */
	public void setLoc(float x, float y);
	
}
