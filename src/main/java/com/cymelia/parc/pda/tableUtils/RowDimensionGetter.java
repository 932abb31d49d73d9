/*
 * Row-axis dimension getter in which a box spans its rounded upper-left Y to its rounded
 * lower-right Y and sizes are image row counts. Both get overloads return the row-side argument,
 * so GetTableElementMappings with this getter pairs table rows.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.IBoundingBox;

import java.util.ArrayList;

public class RowDimensionGetter extends DimensionGetter {
  @Override
  public int size(CColorImage img) {
    return img.nRows();
  }
  
  @Override
  public int SmallerCoord(IBoundingBox bbox) {
    return Math.round(bbox.getBoundingBoxUpperLeftY());
  }

  @Override
  public int LargerCoord(IBoundingBox bbox) {
    return Math.round(bbox.getBoundingBoxLowerRightY());
  }
  
  @Override
  public SalientPointCoordGetter newMidGetter() {
    return new RowMidGetter();
  }

  @Override
  public <T> T get( T row, T col ) {
    return row;
  }

  @Override
  public boolean bRow( ) {
    return true;
  }

  @Override
  public <T> T get( ArrayList<T> arr1, ArrayList<T> arr2, int i ) {
    return arr1.get(i);
  }

  @Override
  public String name() {
    return "row";
  }
}
