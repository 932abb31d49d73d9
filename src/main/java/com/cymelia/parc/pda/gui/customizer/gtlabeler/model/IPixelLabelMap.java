/*
 * Extends IPixLabelMap with a label-to-color map, x and y offsets, color and label-name arrays,
 * raw short label data and a displayable Image.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.awt.Image;
import java.util.LinkedHashMap;

public interface IPixelLabelMap extends IPixLabelMap  {
	
	public LinkedHashMap<String, Integer> getLabelColorMap();	
	
    public double getXOffset() ;
	public double getYOffset() ;
	
	public void setXOffset(double dd);
	public void setYOffset(double dd);

	public int[] getColorMapping();
	public void setColorMapping(int[] mapping);
	
	public String[] getLabelMapping();
	public void    setLabelMapping(String[] label_mapping);	
	
	public short[] getLabelData();
	public void    setLabelData(short[] label_data);
	
	public Image getImage();
}
