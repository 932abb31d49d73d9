/*
 * Column side of DimensionGetter. Sizes come from the image's column count, coordinates from a
 * box's left and right x, and the row-or-column selectors always return the column argument. The
 * generic code can then run the same logic on columns that it runs on rows.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.IBoundingBox;

import java.util.ArrayList;

/**
 * DimensionGetter implementation for columns: uses x coordinates and picks the column argument
 */
public class ColDimensionGetter extends DimensionGetter
{
	public int size(CColorImage img)
	{
		return img.nCols();
	}
	public int SmallerCoord(IBoundingBox bbox)
	{
		// Math.round rounds half up, so a left x of 12.5 becomes 13.
		return Math.round(bbox.getBoundingBoxUpperLeftX());
	}
	public int LargerCoord(IBoundingBox bbox)
	{
		return Math.round(bbox.getBoundingBoxLowerRightX());
	}
	public SalientPointCoordGetter newMidGetter()
	{
		return new ColMidGetter();
	}
	public <T> T get(T row, T col){ return col; }
	public boolean bRow(){ return false; };
	/**
	 * The row list is ignored. An index past the end of arr2 throws IndexOutOfBoundsException.
	 */
	public <T> T get (ArrayList<T> arr1, ArrayList<T> arr2, int i){return arr2.get(i);}
	public String name(){return "col";}
}
