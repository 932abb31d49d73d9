package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Polygon;

import java.util.ArrayList;

/** Implemented by RufObjects that are composed of paths that can be 
 * split by a polygon.
 */
public interface ICutCopyPaths extends Cloneable{
	/**
	 * Pieces are themselves ICutCopyPaths, so they can be split again.
	 */
	public ArrayList<ICutCopyPaths>[] splitByPolygon( Polygon poly );
	/**
	 * Makes clone public, since Object.clone is protected.
	 */
	public Object clone();
}
