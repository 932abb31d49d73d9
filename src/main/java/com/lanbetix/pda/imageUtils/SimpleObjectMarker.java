/*
 * Holds one labelled point on a named image with a confidence score, all fixed at construction.
 * getLoadedImage always returns null, so this marker never supplies pixels.
 */
package com.lanbetix.pda.imageUtils;

import java.awt.image.BufferedImage;

public class SimpleObjectMarker implements IObjectMarker
{
	private double confidence;
	private String imageName;
	private String objectName;
	private int x, y;
	
	public SimpleObjectMarker(String imageName, String objectName, int x, int y, double score)
	{
		this.imageName = imageName;
		this.objectName = objectName;
		this.x=x;
		this.y=y;
		this.confidence = score;
	}
	
	public double getConfidence()
	{
		return confidence;
	}

	public String getImageName()
	{
		return imageName;
	}

	public BufferedImage getLoadedImage()
	{
		return null;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
