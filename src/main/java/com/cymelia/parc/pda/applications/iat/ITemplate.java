/*
 * A template image with its region of interest and a data setting that can be replaced.
 */
package com.cymelia.parc.pda.applications.iat;

import com.cymelia.parc.pda.formsparsing.model.IDataSetting;
import com.cymelia.parc.pda.geometry.BoundingBox;

import java.awt.Image;

public interface ITemplate
{
	public Image getImage();
	public BoundingBox getROI();
	public IDataSetting getDataSetting();
	public void setDataSetting(IDataSetting setting);
}
