/*
 * Gives, for columns, a box's horizontal centre as an integer x, with the image width taken as the
 * column count.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.IBoundingBox;

public class ColMidGetter extends SalientPointCoordGetter
{
	public int size(CColorImage img)
	{
		return img.nCols();
	}
	public int coord (IBoundingBox bbox)
	{
		// Averages left and right x before rounding: left 10 and right 15 give 12.5, which rounds
		// to 13.
		return Math.round((bbox.getBoundingBoxUpperLeftX() + bbox.getBoundingBoxLowerRightX())/2);
	}
	public <T> T get(T row, T col){ return col; }
}
