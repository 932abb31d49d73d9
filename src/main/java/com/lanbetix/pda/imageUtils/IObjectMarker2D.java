/*
 * Adds a width and height to an object marker.
 */
package com.lanbetix.pda.imageUtils;

public interface IObjectMarker2D extends IObjectMarker
{
	public int getWidth();
	
	public int getHeight();
}
