package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;

import java.util.ArrayList;

/**
 * Gives access to coordinates, image size and the row or column of a table
 * for one dimension, so that callers need not know whether it is rows or columns
 *
 */
public abstract class DimensionGetter
{

public abstract int size (CColorImage img);
public abstract int SmallerCoord(IBoundingBox bbox);
public abstract int LargerCoord(IBoundingBox bbox);
public abstract SalientPointCoordGetter newMidGetter();
/**
 * Rows give true here; ColDimensionGetter returns false.
 */
public abstract boolean bRow();
/**
 * Both coordinates are ints, so the sum is halved by integer division before widening: 3 and 8
 * give 5, not 5.5.
 */
public float MidlineForBBox(BoundingBox bbox){ return (SmallerCoord(bbox) + LargerCoord(bbox))/2; }

/**
 * Get either row or col of a cell, depending on the implementation
 */
public abstract <T> T get(T row, T col);

/**
 * Get either row or col of a table;
 *  If it's a row, then get the row at the specified index from T1; if it's a col, then get the object at the specified index from T2
 */
public abstract <T> T get(ArrayList<T> T1, ArrayList<T> T2, int i);

/**
 * Short label for the dimension, such as "col" for columns.
 */
public abstract String name ();

}
