package com.cymelia.parc.pda.geometry;

/**
 * An axis-aligned box given by its upper-left and lower-right corners in float coordinates. Each
 * corner getter comes in a long-named and a short-named form, and implementers supply both.
 */
public interface IBoundingBox { 
	public abstract float getBoundingBoxUpperLeftX();
	public abstract float getUL_X();
	/**
	 * set the x-coordinate of the bbox's upper left corner
	 * @param x the new x-coordinate of the bbox's upper left corner
	 */ 
	public abstract void setBoundingBoxUpperLeftX(float x);
	  
	public abstract float getBoundingBoxUpperLeftY();
	public abstract float getUL_Y();
	
	/**
	 * set the y-coordinate of the bbox's upper left corner
	 * @param y the new y-coordinate of the bbox's upper left corner
	 */	
	public abstract void setBoundingBoxUpperLeftY(float y);
	
	/**
	 * @return the x coordinate of the bbox's lower-right corner.
	 */
	public abstract float getBoundingBoxLowerRightX();
	public abstract float getLR_X();
	/**
	 * set the x-coordinate of the bbox's lower-right corner
	 * @param x the new x-coordinate of the bbox's lower-right corner
	 */
	public abstract void setBoundingBoxLowerRightX(float x);
	
	public abstract float getBoundingBoxLowerRightY();
	public abstract float getLR_Y();
	
	public abstract void setBoundingBoxLowerRightY(float y);
	
	/**
	 * check whether the bounding box is consistent -- i.e., it
	 * has values for its upper-left and lower-right corners.
	 */
	public abstract boolean bboxIsValid();
	public abstract boolean getIsValid();
	public abstract void setIsValid(boolean is_valid);
	
	/**
	 * @param point the point being considered.
	 * @return true if the point lies within the bbox
	 */
	public abstract boolean containsPoint(Point point);
	/**
	 * Coordinate form of containsPoint(Point).
	 */
	public abstract boolean containsPoint(float px, float py);
	/**
	 * 
	 * @param px the x-coordinate of a point being considered.
	 * @param py the y-coordinate of a point being considered.
	 * @return the distance from a bounding box point, if the argument point lies outside
	 * of the bbox. If it lies on the boundary, zero is expected, an epsilon may be necessary,
	 * and anything inside the bbox is negative. Usually -(distance) is expected to be returned.
	 */
	public abstract float distanceTo(float px, float py);
	
	/**
	 * Two getters for the same box role. Implementers provide both.
	 */
	public abstract BoundingBox getBoundingBox();
	public abstract BoundingBox getBBox();

}
