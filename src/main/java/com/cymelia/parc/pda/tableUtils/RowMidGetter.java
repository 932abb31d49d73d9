/*
 * Row-axis salient-point getter that takes the vertical centre of a box, the mean of its top and
 * bottom Y rounded; for example, 10 and 15 give 12.5, which rounds to 13.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.IBoundingBox;

public class RowMidGetter extends SalientPointCoordGetter {
  @Override
  public int size(CColorImage img) {
    return img.nRows();
  }
  
  @Override
  public int coord(IBoundingBox bbox) {
    return Math.round(( bbox.getBoundingBoxUpperLeftY() + bbox.getBoundingBoxLowerRightY() )/2F);
  }

  @Override
  public <T> T get( T row, T col ) {
    return row;
  }
}
