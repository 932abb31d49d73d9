package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * The label map as XStream writes it, under the element name PixelLabelMap (see GTXStreamSetup):
 * the same labels, RGB colors and pixel labels as the indexed color map.
 */
public class PixelLabelRGBMap extends PixelLabelIndexedColorMap {

	private static final long serialVersionUID = 1L;

	public PixelLabelRGBMap(File imageFile, LinkedHashMap<String, Integer> labelColorMap) {
		super(imageFile, labelColorMap);
	}
}
