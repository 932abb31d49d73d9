/*
 * Holds a template image, an AWT rectangle region and a data setting, each filled in through its
 * setter.
 */
package com.cymelia.parc.pda.applications.iat;

import com.cymelia.parc.pda.formsparsing.model.IDataSetting;
import com.cymelia.parc.pda.geometry.BoundingBox;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RectangleTemplate implements ITemplate 
{
	BufferedImage m_image;
	Rectangle m_roi;
	IDataSetting m_setting;
	public RectangleTemplate()
	{
		
	}
	public BufferedImage getImage()
	{
		return m_image;
	}
	public BoundingBox getROI()
	{
		
		// Turns width and height into far-corner coordinates, so x 10, y 20, width 30 and height
		// 40 give 10, 20, 40, 60; this throws NullPointerException if setROI was never called.
		return new BoundingBox(m_roi.x,m_roi.y,m_roi.width + m_roi.x,m_roi.height+m_roi.y);
	}
	public void setROI(Rectangle roi)
	{
		m_roi = roi;
	}
	public void setImage(BufferedImage buffered_image)
	{
		m_image = buffered_image;
	}
	public IDataSetting getDataSetting() 
	{
		return m_setting;
	}
	public void setDataSetting(IDataSetting setting) 
	{
		m_setting = setting;
	}
}
