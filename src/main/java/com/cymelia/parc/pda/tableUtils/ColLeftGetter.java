/*
 * Gives, for columns, a box's left edge as an integer x and the image width as the column count.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.IBoundingBox;

public class ColLeftGetter extends SalientPointCoordGetter
{
	public int size(CColorImage img)
	{
		return img.nCols();
	}
	public int coord (IBoundingBox bbox)
	{
		// Rounded to the nearest integer, halves up, so 7.5 gives 8.
		return Math.round(bbox.getBoundingBoxUpperLeftX());
	}
	public <T> T get(T row, T col){ return col; }
}
