/*
 * Row-axis salient-point getter that takes a box's top edge, its upper-left Y rounded to the
 * nearest integer, and measures size in image rows.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.IBoundingBox;

public class RowTopGetter extends SalientPointCoordGetter {
  @Override
  public int size(CColorImage img) {
    return img.nRows();
  }

  @Override
  public int coord(IBoundingBox bbox) {
    return Math.round(bbox.getBoundingBoxUpperLeftY());
  }

  @Override
  public <T> T get( T row, T col ) {
    return row;
  }
}
