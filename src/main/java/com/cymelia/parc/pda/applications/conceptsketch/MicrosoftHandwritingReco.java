package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;

import java.util.Enumeration;

/**
 * The constructor loads the native library and throws UnsatisfiedLinkError if it cannot be found.
 */
public class MicrosoftHandwritingReco {

  public MicrosoftHandwritingReco() {
    System.loadLibrary("MicrosoftHandwritingRecoLib");
  }
  
  public boolean useTimingData = true;
  
  public void setUseTimingData(boolean value) {
    this.useTimingData = value;
  }
  
  public boolean getUseTimingData() {
    return useTimingData;
  }
  
  /**
   * Sends the marker and the point count, then x, y and optionally time per point. With timing, 2
   * points give 2 * 3 + 2 = 8 ints. Times are sent unchanged here.
   */
  public String getRecognitionResult(PenPath penPath) {
    DList pointsList = penPath.getPoints();
    int[] int_array;
    if (useTimingData)
      // total # of ints is all points * 3 plus the timing marker
      // plus the count of points
      int_array = new int[pointsList.size() * 3 + 2];
    else
      // total # of ints is all points * 2 plus the timing marker
      // plus the count of points
      int_array = new int[pointsList.size() * 2 + 2];
    
    int array_index = 0;
    
    // timing marker: 1 with timing data, -1 without
    if (useTimingData)
      int_array[array_index++] = 1;
    else
      int_array[array_index++] = -1;

    // set the number of points
    int_array[array_index++] = pointsList.size();
    
    Enumeration itr = pointsList.elements();

    while (itr.hasMoreElements()) {
      PenPoint pt = (PenPoint)itr.nextElement();

      // The casts truncate toward zero, so 10.7 becomes 10.
      int_array[array_index++] = (int) pt.getXf();
      int_array[array_index++] = (int) pt.getYf();
      if (useTimingData)
        int_array[array_index++] = (int) pt.getTime();
    }
    
    String result = getRecognitionResult(int_array);

    return result;
  }
  
  // This function takes in a list of PEN PATHS NOT POINTS!
  public String getRecognitionResult(DList penPath_list) {
    DList pointArray = new DList();
    Enumeration stroke_itr = penPath_list.elements();

    if (useTimingData)
      pointArray.add(1);
    else
      pointArray.add(-1);
    
    while (stroke_itr.hasMoreElements()) {
      PenPath current_path = (PenPath)stroke_itr.nextElement();
      DList pointsList = current_path.getPoints();
      Enumeration point_itr = pointsList.elements();

      // Add the number of points to the list first
      pointArray.add(pointsList.size());
      
      // Times are made relative to each path's first point, so every path starts at 0.
      long startTime = -1L;

      while (point_itr.hasMoreElements()) {
        PenPoint pt = (PenPoint)point_itr.nextElement();

        if (startTime < 0L) {
          startTime = pt.getTime();
        }

        pointArray.add((int) pt.getXf());
        pointArray.add((int) pt.getYf());
        if (useTimingData)
          pointArray.add((int) (pt.getTime() - startTime));
      }
    }

    int[] pointsIntArray = new int[pointArray.size()];
    int currentInt = 0;

    DListIterator i = pointArray.begin();
    while (!i.atEnd()) {
      // Each element was autoboxed to Integer by add(int).
      pointsIntArray[currentInt++] = ( (Integer) i.get()).intValue();
      i.advance();
    }
    
    String result = getRecognitionResult(pointsIntArray);

    return result;
  }
  
  private native String getRecognitionResult(int[] pointValues);
  
  public native String getLastResultConfidence();
  
  public native String[] getLastResultAlternatives();
}
