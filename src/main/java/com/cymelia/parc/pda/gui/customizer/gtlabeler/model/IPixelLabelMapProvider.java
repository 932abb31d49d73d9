/*
 * Declares two ways to obtain an IPixelLabelMap: from an existing map, or from an image.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.awt.image.BufferedImage;

public interface IPixelLabelMapProvider {
	public IPixelLabelMap getPixeLabelMap(IPixelLabelMap old_pix_map);	
	public IPixelLabelMap getPixelLabelMap(BufferedImage buffered_image, int[] colors, String[] labels);
}
