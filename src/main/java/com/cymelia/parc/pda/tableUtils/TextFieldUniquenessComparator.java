/*
 * Orders text fields by their bounding rectangles alone, comparing x, then y, then width, then
 * height. It returns 0 only when all four match, so fields with identical boxes count as equal
 * whatever their text; for example, boxes at x 10 with y 5 and y 7 compare as -1.
 */
package com.cymelia.parc.pda.tableUtils;

import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;
import java.util.Comparator;

public class TextFieldUniquenessComparator implements Comparator<ITextField> {

  @Override
  public int compare(ITextField o1, ITextField o2) {
    // A null second argument sorts after any non-null first one.
    if (o2==null) return -1;
    Rectangle bbox=o1.getBoundingBox().rectangle();
    Rectangle obbox=o2.getBoundingBox().rectangle();
    if (bbox.x==obbox.x) {
      if (bbox.y==obbox.y) {
        if (bbox.width==obbox.width) {
          if (bbox.height==obbox.height)
            return 0;
          else if (bbox.height<obbox.height)
            return -1;
          else
            return 1;
        } else if (bbox.width<obbox.width)
          return -1;
        else
          return 1;
      } else if (bbox.y<obbox.y)
        return -1;
      else 
        return 1;
    } else if (bbox.x<obbox.x)
      return -1;
    else
      return 1;
  }
}
