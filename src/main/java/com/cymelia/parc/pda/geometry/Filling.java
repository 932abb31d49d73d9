package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import jigl.image.BinaryImage;
import jigl.image.Image;

/**
 * Scanline polygon filling into binary or gray bitmaps. When no bitmap is given, one is allocated
 * from the shape's bounding box.
 */
public class Filling {
  // static variables for describing deep internals of filling.
  // if filling is not executing then these are null.
  // do not set these values, they are set internally to help for debugging
  // when the action gets to the depths of code.
  public static CurveArray m_s_last_filling_curve = null;
  public static Path m_s_last_filling_path = null;
  public static Bitmap m_s_last_filling_bitmap = null;

  // general methods
  public static Bitmap fillBinaryOrGrayPolygon (CurveArray curve, byte by_fg_color, byte by_bg_color, Bitmap bitmap)
  {
    float f_holder[][] = new float[2][];
    curve.getXYArrays(f_holder);
    // These debug statics are set while the fill runs and reset to null once it returns.
    m_s_last_filling_curve = curve;
    m_s_last_filling_bitmap = bitmap;
    if (bitmap==null) {
      BoundingBox bbox = curve.getBoundingBox();
      int i_minX = (int) Math.floor(bbox.getBoundingBoxUpperLeftX());
      int i_minY = (int) Math.floor(bbox.getBoundingBoxUpperLeftY());
      int i_maxX = Fmath.ceil(bbox.getBoundingBoxLowerRightX());
      int i_maxY = Fmath.ceil(bbox.getBoundingBoxLowerRightY());
      // The box is widened to whole pixels: a box from 2.7 to 5.2 gives 2 and 6, a width of 4.
      int i_width = i_maxX-i_minX;
      int i_height = i_maxY-i_minY;
      // A foreground of 0 or 1 selects a binary image starting at 0. Any other value gets a gray
      // image pre-filled with the background value.
      if ((by_fg_color==0) || (by_fg_color==1)) {
        BinaryImage bimg = new BinaryImage(i_width,i_height, (byte) 0);
        bitmap = new Bitmap(bimg, bbox.getBoundingBoxUpperLeftX()+0.5f, bbox.getBoundingBoxUpperLeftY()+0.5f);
      } else {
        GrayImage2 gi2 = new GrayImage2(i_width,i_height, by_bg_color);
        bitmap = new Bitmap(gi2, bbox.getBoundingBoxUpperLeftX()+0.5f, bbox.getBoundingBoxUpperLeftY()+0.5f);
      }
    }
    bitmap = fillBinaryOrGrayPolygon(f_holder[0], f_holder[1], by_fg_color, bitmap);
    m_s_last_filling_curve = null;
    m_s_last_filling_bitmap = null;
    return bitmap;
  }

  public static Bitmap fillBinaryOrGrayPolygon (Path path, byte by_fg_color, byte by_bg_color, Bitmap bitmap)
  {
    float f_holder[][] = new float[2][];
    path.getXYArrays(f_holder);
    m_s_last_filling_path = path;
    m_s_last_filling_bitmap = bitmap;
    if (bitmap==null) {
      BoundingBox bbox = path.getBoundingBox();
      int i_minX = (int) Math.floor(bbox.getBoundingBoxUpperLeftX());
      int i_minY = (int) Math.floor(bbox.getBoundingBoxUpperLeftY());
      int i_maxX = Fmath.ceil(bbox.getBoundingBoxLowerRightX());
      int i_maxY = Fmath.ceil(bbox.getBoundingBoxLowerRightY());
      int i_width = i_maxX-i_minX;
      int i_height = i_maxY-i_minY;
      if ((by_fg_color==0) || (by_fg_color==1)) {
        BinaryImage bimg = new BinaryImage(i_width,i_height, (byte) 0);
        bitmap = new Bitmap(bimg, i_minX+0.5f, i_minY+0.5f);
      } else {
        GrayImage2 gi2 = new GrayImage2(i_width,i_height, by_bg_color);
        bitmap = new Bitmap(gi2, bbox.getBoundingBoxUpperLeftX()+0.5f, bbox.getBoundingBoxUpperLeftY()+0.5f);
      }
    }
    bitmap = fillBinaryOrGrayPolygon(f_holder[0], f_holder[1], by_fg_color, bitmap);
    m_s_last_filling_path = null;
    m_s_last_filling_bitmap = null;
    return bitmap;
  }
  
  public static Bitmap fillBinaryOrGrayPolygon (
      float[] f_xValues, float f_yValues[],
      byte by_color, Bitmap bitmap)
    {
    int i;
    float y;
    // Vertices are shifted by the bitmap's upper-left corner so that they land in array
    // coordinates.
    float f_xOffset = -bitmap.getBoundingBoxUpperLeftX();
    float f_yOffset = -bitmap.getBoundingBoxUpperLeftY();
    int i_numPoints = f_xValues.length;

    //-- generalized color operation 
    int i_height = bitmap.getHeight();
    byte bimg[][] = null;
    Image jigl_image = bitmap.getJiglImage();
    if (jigl_image instanceof BinaryImage) {
      bimg = ((BinaryImage) bitmap.getJiglImage()).getData();
    } else if (jigl_image instanceof GrayImage2) {
      bimg = ((GrayImage2) bitmap.getJiglImage()).getData();
    } else {
      bimg = null;
      DebugOutput.println("Filling.fillBinaryOrGrayPolygon called with a non BinaryImage or GrayImage2 Bitmap "+bitmap.toString());
      // Only BinaryImage and GrayImage2 data can be written. Any other image yields null, which
      // the two wrapper overloads return unchanged.
      return null;
    }
    //-- establish a PolyEdge array with i_y as the index
    SortedPolyEdgeVector[] scanlines;
    scanlines = new SortedPolyEdgeVector[i_height];
    SortedPolyEdgeVector activeEdgeList = new SortedPolyEdgeVector(i_height);
    //-- go through points and create the edges sorted in ranking
    y = f_yValues[0];
    // Adding half a pixel and then flooring rounds each vertex to the nearest pixel in bitmap
    // coordinates. With a bitmap corner at 1.0, y=3.4 gives floor(2.9)=2 and y=3.6 gives
    // floor(3.1)=3.
    double d_xOffsetPlusHalf = ((double) f_xOffset)+0.5;
    double d_yOffsetPlusHalf = ((double) f_yOffset)+0.5;
    for (i=1; i<i_numPoints; i++) {
      float f_lasty = y;
      y = f_yValues[i];
      int i_roundedLasty = (int) Math.floor(f_lasty+d_yOffsetPlusHalf);
      int i_roundedy = (int) Math.floor(y+d_yOffsetPlusHalf);
      // Edges whose two ends round to the same row are dropped. Horizontal runs therefore add no
      // crossings and never upset the left/right pairing.
      if (i_roundedLasty != i_roundedy) {
        PolyEdge anEdge = new PolyEdge((int) Math.floor(f_xValues[i-1]+d_xOffsetPlusHalf),
            i_roundedLasty,
            (int) Math.floor(f_xValues[i]+d_xOffsetPlusHalf),
            i_roundedy);
        // choose the edge start based on y-value, not x-value:
        // the lowest y value is the actual anchor.
        int i_minY = ((f_lasty<y) ? i_roundedLasty : i_roundedy);
        // Edges are bucketed by their upper row, which must lie in 0..height-1 or the array index
        // throws. A bucket is created only for a row that receives an edge.
        if (scanlines[i_minY]==null) {
          scanlines[i_minY] = new SortedPolyEdgeVector(2);
        }
        scanlines[i_minY].addSortedElement(anEdge);
      }
    }
    //-- throw in the segment between the last and first point
    {
      float f_lasty = y;
      y = f_yValues[0];
      int i_roundedLasty = (int) Math.floor(f_lasty+d_yOffsetPlusHalf);
      int i_roundedy = (int) Math.floor(y+d_yOffsetPlusHalf);
      if (i_roundedLasty!=i_roundedy) {
        PolyEdge anEdge = new PolyEdge((int) Math.floor(f_xValues[i_numPoints-1]+d_xOffsetPlusHalf), i_roundedLasty,
            (int) Math.floor(f_xValues[0]+d_xOffsetPlusHalf), i_roundedy);
        int i_minY = ((f_lasty<y) ? i_roundedLasty : i_roundedy);
        if (scanlines[i_minY]==null) {
          scanlines[i_minY] = new SortedPolyEdgeVector(2);
        }
        scanlines[i_minY].addSortedElement(anEdge);
      }
    }    
    //-- now for each scan-line, move from scaline index to another
    // scaline mode of operation is to look at the updated active list, 
    // fill between appropriate nodes, and drop the edges that have expired.
    for (i=0; i<i_height; i++) {
      //-- right away add any start points to accumulating list
      SortedPolyEdgeVector aVec = scanlines[i];
      if (aVec!=null) {
        Enumeration enumerator = aVec.elements();
        while (enumerator.hasMoreElements()) {
          PolyEdge anEdge = (PolyEdge) enumerator.nextElement();
          activeEdgeList.addSortedElement(anEdge);
        }
      }
      if (activeEdgeList!=null) {
        Enumeration enumerator = activeEdgeList.elements();
        // start left side, then alternate
        boolean b_left = true;
        while (enumerator.hasMoreElements()) {
          // pair up alternating spans
          PolyEdge anEdge = (PolyEdge) enumerator.nextElement();
          anEdge.setEdgeType(((b_left = !b_left)) ? 1 : -1);
          // An odd number of active edges leaves the last left edge without a partner. This is
          // logged, and the spans already drawn on the row are kept.
          try {
            PolyEdge edge2 = (PolyEdge) enumerator.nextElement();
            // fill from the left edge up to, but not including, the right edge
            for (int j=anEdge.m_i_x; j<edge2.m_i_x; j++) {
              bimg[i][j] = by_color;
            }
          } catch (NoSuchElementException except) {
            DebugOutput.println("A problem in filling spans has occurred.");
            DebugOutput.println("No right node for left node: ");
            anEdge.describe();
          }
        }
        //-- before next iteration, remove any expired edges
        enumerator = activeEdgeList.elements();
        SortedPolyEdgeVector oldlist = activeEdgeList;
        activeEdgeList = new SortedPolyEdgeVector(oldlist.size());        
        while (enumerator.hasMoreElements()) {
          PolyEdge anEdge = (PolyEdge) enumerator.nextElement();
          if (anEdge.update()) {
            activeEdgeList.addSortedElement(anEdge);
          }
        }        
      }
    }
    return bitmap;
  }
}
