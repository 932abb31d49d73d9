/*
 * Adds a fixed width and height to the point marker. The Rectangle constructor takes its x and y
 * as the corner and its width and height as the size.
 */
package com.lanbetix.pda.imageUtils;

import java.awt.Rectangle;

public class SimpleObjectMarker2D extends SimpleObjectMarker implements IObjectMarker2D
{
	protected int m_width, m_height; 

	public SimpleObjectMarker2D(String imageName, String objectName, int x, int y, int w, int h, double score)
	{
		super(imageName, objectName, x, y, score);
		m_width=w;
		m_height=h;
	}
	public SimpleObjectMarker2D(String imageName, String objectName, Rectangle r, double score)
	{
		super(imageName, objectName, r.x, r.y, score);
		m_width=r.width;
		m_height=r.height;
	}

	public int getHeight()
	{
		return m_height;
	}

	public int getWidth()
	{
		return m_width;
	}
}
