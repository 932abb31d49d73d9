/*
 * Declares a provider that takes a BufferedImage and yields label names and per-pixel labels as
 * shorts.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.awt.image.BufferedImage;

public interface IPixLabelMapProvider {
	public static final int BACKGROUND = 0; 
	public static final int UNASSIGNED = 1;
	
	public void setImage(BufferedImage buffered_image);
	public short[] getLabels(short[] res);
	public String[] getLabelStrings();
}
