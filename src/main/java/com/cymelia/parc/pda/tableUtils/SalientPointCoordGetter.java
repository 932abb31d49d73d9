/*
 * Axis strategy that gives one integer coordinate per bounding box, the image's extent along that
 * axis, and a choice between row and column values.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.IBoundingBox;

public abstract class SalientPointCoordGetter {
  public abstract int size(CColorImage img);
  abstract public int coord(IBoundingBox bbox);
  abstract public <T> T get( T row, T col );
}
