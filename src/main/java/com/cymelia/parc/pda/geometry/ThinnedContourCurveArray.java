/*
 * Represents a thinned version of a contour that remembers, for each thinned point, the index of
 * its source point on the original contour. This mapping lets it measure how far thinning moved
 * the points and find which original contour points cover a given pixel.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.ObjectIntPair;

import java.util.Vector;

public class ThinnedContourCurveArray extends CurveArray
{
  public CurveArray m_originalContour;
  /**
   * Entry i is the original-contour index matched with thinned point i, so it needs one entry per
   * point.
   */
  public int[]    m_originalContourIndices;
  
  public ThinnedContourCurveArray( float[]  xArray,
                                   float[]  yArray,
                                   int      type,
                                   CurveArray originalArray,
                                   int[]    originalArrayIndices )
  {
    super( xArray, yArray, type );
    m_originalContour = originalArray;
    m_originalContourIndices = originalArrayIndices;
  }

  public CurveArray getOriginalContour()
  {
    return( m_originalContour );
  }

  public void setOriginalContour( CurveArray originalContour )
  {
    m_originalContour = originalContour;
  }
  
  public int[] getOriginalContourIndices()
  {
    return( m_originalContourIndices );
  }
  
  
  public float maxDistanceToOriginalContour()
  {
    // Float.MIN_VALUE is the smallest positive float, so an array with no points returns that tiny
    // value rather than zero.
    float f_max = Float.MIN_VALUE;
    
    for (int i=0; i<m_points.length; i++)
    {
      // distance from each point to its matching point on the original contour
      float f_temp = Geometry.twoPointDistance(m_points[i],
                                               m_originalContour.m_points[m_originalContourIndices[i]]);
      if (f_temp > f_max) f_max = f_temp;
    }

    return (f_max);
  }
  
  
  // ********  getEdgePixelsOfLocation ********
  // collects up to four original contour points covering the given pixel

  public int getEdgePixelsOfLocation(int i_x, int i_y, Vector contourIntPairs)
  {
    Point thePoint = new Point();
    
    for (int i=0; i<m_i_length; i++)
    {
      // Zero offsets take the covered pixel as is; the coordinates are truncated to int before
      // comparing.
      getCoveredPixelLocation(i, thePoint, 0.0f, 0.0f);
      int i_xCovered = (int) thePoint.getXf();
      int i_yCovered = (int) thePoint.getYf();
      if ((i_xCovered == i_x)  &&  (i_yCovered == i_y))
      {
        // Each hit adds an original contour paired with the matching index.
        contourIntPairs.addElement(new ObjectIntPair(m_originalContour,
                                                     m_originalContourIndices[i]));
      }
      // The count includes anything the caller's vector already held. The return value is the
      // vector's final size.
      if (contourIntPairs.size() == 4)
      {
        return 4;
      }
    }
    return contourIntPairs.size();
  }

}
