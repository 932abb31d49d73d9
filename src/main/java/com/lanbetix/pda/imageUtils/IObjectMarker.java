package com.lanbetix.pda.imageUtils;

import java.awt.image.BufferedImage;

/**
 * This interface specifies the common behavior of object markers.
 * 
 *
 */
public interface IObjectMarker
{
	
	
	/**
	 * 
	 * @return the label assigned to the pixels marked by the object marker.
	 */
	public String getObjectName();
	
	/**
	 * 
	 * @return the name of the image from which the object marker was drawn.
	 */
	public String getImageName();
	
	/**
	 * @return the RGB image, if it's been cached, or NULL.
	 */
	public BufferedImage getLoadedImage();
	/**
	 * 
	 * @return the X coordinate of the object marker.  
	 */
	public int getX();
	
	/**
	 * 
	 * @return the Y coordinate of the object marker.
	 */
	public int getY();
	
	/**
	 * 
	 * @return a value indicating the object marker's "goodness".
	 */
	public double getConfidence();
	
	
}
