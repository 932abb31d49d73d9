package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

/**
 * The colors of the ground-truth labels. Label 0 is the background and label 1 the unassigned
 * pixels (see IPixLabelMap); gt_colors holds the default colors of the labels in that order.
 */
public class GTLabel {

	/** Transparent white: canvas pixels that carry no label and are never overlaid. */
	public static final int BACKGROUNDCOLOR = 0x00FFFFFF;

	/** Black: foreground pixels that have not been given a label yet. */
	public static final int UNASSIGNEDCOLOR = 0x00000000;

	/**
	 * Default label colors: background, unassigned, then the colors of the regular labels. None
	 * is close to white, since white pixels become transparent when a label image is loaded.
	 */
	public static int[] gt_colors = {
		0xFFFFFF, 0x000000, 0xFF0000, 0x0000FF, 0x00A000, 0xFF8C00,
		0xA000A0, 0x00A0A0, 0xA0A000, 0x8B4513, 0xFF1493, 0x4682B4
	};

	/**
	 * The color a region shows before its label is committed: the label color blended halfway
	 * with white, e.g. 0xFF0000 gives 0xFF7F7F.
	 */
	public static int getTentativeColor(int labelColor) {
		return (((labelColor & 0x00FEFEFE) >> 1) + 0x007F7F7F) & 0x00FFFFFF;
	}
}
