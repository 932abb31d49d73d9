package com.cymelia.parc.pda.geometry;

/*
 * The CurveArray may use chain code storage. If so, this has to take all that into consideration.
 */
public class CurveArrayIterator implements IPointSeqIterator {
  
  /**
   * Covers the whole array, from 0 to the last index inclusive. Chain-code decoding starts from
   * the coordinates of getTailPoint(), which the walk treats as index 0.
   */
  public CurveArrayIterator(CurveArray the_curvearray) {
    m_array_length = the_curvearray.getNumberOfPoints();
    m_i_index = 0;
    m_i_start_index = 0;
    m_i_stop_index = m_array_length-1;
    m_curvearray = the_curvearray;
    m_previous_x = the_curvearray.getTailPoint().getXf();
    m_previous_y = the_curvearray.getTailPoint().getYf();       
  }

  /**
   * stop_index is inclusive. The running position is seeded from the start point so that chain
   * codes can be added on from there.
   */
  public CurveArrayIterator(CurveArray the_curvearray, 
                            int start_index,
                            int stop_index) {
    // in this case this will be a subrange curve array.
    m_array_length = the_curvearray.getNumberOfPoints();
    m_i_index = start_index;
    m_i_start_index = start_index;
    m_i_stop_index = stop_index;
    m_curvearray = the_curvearray;
    Point start_index_point = the_curvearray.getIthPoint(start_index);
    m_previous_x = start_index_point.getXf();
    m_previous_y = start_index_point.getYf();
  }

  public boolean hasMoreElements() {
    // The stop index is inclusive, so the range 3..8 yields six points.
    if (m_i_index <= m_i_stop_index) {
      return true;
    } else {
      return false;
    }
  }
  
  public Object nextElement() {
    // In chain-code mode the iterator returns the current accumulated position, then steps it by
    // one code.
    if (m_curvearray.getIsChaincodeStorage()) {
      Point new_ith_point = new Point(m_previous_x, m_previous_y);
      // Code i+1 is the step from point i to point i+1: at index 0, code[1] gives point 1. On the
      // stop point no further code is read, so nothing past the range is touched.
      if (m_i_index < m_i_stop_index) {
        int dir = m_curvearray.getOpenChainCodes()[m_i_index+1];
        m_previous_x = m_previous_x + CurveArray.CC_DIR_X_OFFSET_TABLE[dir];
        m_previous_y = m_previous_y + CurveArray.CC_DIR_Y_OFFSET_TABLE[dir];
      }
      m_i_index++;
      return new_ith_point;
    } else {
      Point obj = m_curvearray.getIthPoint(m_i_index);
      m_i_index++;
      return obj;
    }
  }
  
  // A tail-chasing sort of pseudo-interface.  This tries 
  // to get the same object onNext() rather than create 
  // one like above.
  public void nextElement(Point the_point) {
    if (m_curvearray.getIsChaincodeStorage()) {
      the_point.setLoc(m_previous_x, m_previous_y);
      if (m_i_index < m_i_stop_index) {
        int dir = m_curvearray.getOpenChainCodes()[m_i_index+1];
        m_previous_x = m_previous_x + CurveArray.CC_DIR_X_OFFSET_TABLE[dir];
        m_previous_y = m_previous_y + CurveArray.CC_DIR_Y_OFFSET_TABLE[dir];
      }
      m_i_index++;
    } else {
      Point obj = m_curvearray.getIthPoint(m_i_index);
      the_point.setLoc(obj.getXf(),obj.getYf());
      m_i_index++;
    }
  }
  
/**
 * Advances the iterator by advance_amount points.
 */
  public Object nextElement(int advance_amount) {
    int count = 0;
    // A chain-coded position is only known by summing every step, so skipping n points costs n
    // lookups. Steps taken at or past the stop index leave the position unchanged but still
    // advance the index.
    if (m_curvearray.getIsChaincodeStorage()) {
      Point new_ith_point = new Point(m_previous_x, m_previous_y);
      //have to compute all the way up 
      while (count++ < advance_amount) {
        if (m_i_index < m_i_stop_index) {
          int dir = m_curvearray.getOpenChainCodes()[m_i_index+1];
          m_previous_x = m_previous_x + CurveArray.CC_DIR_X_OFFSET_TABLE[dir];
          m_previous_y = m_previous_y + CurveArray.CC_DIR_Y_OFFSET_TABLE[dir];
        }
        m_i_index++;
      }           
      return new_ith_point;      
    } else {
      Point obj = m_curvearray.getIthPoint(m_i_index);
      // The index may move past the stop index, after which hasMoreElements returns false.
      m_i_index += advance_amount;
      return obj;
    }
  }

  // A tail-chasing sort of pseudo-interface.  This tries 
  // to get the same object onNext() rather than create 
  // one like above.
  public void nextElement(int advance_amount, Point the_point) {
    int count = 0;
    if (m_curvearray.getIsChaincodeStorage()) {
      the_point.setLoc(m_previous_x, m_previous_y);
      //have to compute all the way up 
      while (count++ < advance_amount) {
        if (m_i_index < m_i_stop_index) {
          int dir = m_curvearray.getOpenChainCodes()[m_i_index+1];
          m_previous_x = m_previous_x + CurveArray.CC_DIR_X_OFFSET_TABLE[dir];
          m_previous_y = m_previous_y + CurveArray.CC_DIR_Y_OFFSET_TABLE[dir];
        }
        m_i_index++;
      }           
    } else {
      Point obj = m_curvearray.getIthPoint(m_i_index);
      the_point.setLoc(obj.getXf(),obj.getYf());
      m_i_index += advance_amount;
    }
  }
  
  public java.lang.Object clone() 
                               { 
    // The clone restarts at the start index with a fresh chain-code position. It does not copy the
    // current index.
    return new CurveArrayIterator(m_curvearray, m_i_start_index, m_i_stop_index);
  }
  
  /**
   * Returns an IPoint corresponding to the first Point in the set iterated over.  
   * Implements the IPointSeqIterator interface.
   *
   * @return
   */
  public IPoint getFirstPoint() {
    return m_curvearray.getIthPoint(m_i_start_index);
  }

  /**
   * Returns an IPoint corresponding to the mid Point in the set iterated over.  
   * Implements the IPointSeqIterator interface.
   *
   * @return
   */
  public IPoint getMidPoint() {
    // Integer division: a range of 3..8 gives point 5.
    return m_curvearray.getIthPoint((m_i_start_index + m_i_stop_index)/2);
  }

  /**
   * Returns an IPoint corresponding to the last Point in the set iterated over.  
   * Implements the IPointSeqIterator interface.
   *
   * @return
   */
  public IPoint getLastPoint() {
    return m_curvearray.getIthPoint(m_i_stop_index);
  }

  /**
   * Returns an IPoint corresponding to the current point and moves
   * the iterator one point backwards.  Implements the IPointSeqIterator interface.
   *
   * @return
   */
  public IPoint nextElementBackwards() {
    // Reads the point through getIthPoint and does not change m_previous_x or m_previous_y. The
    // index may reach start - 1, which ends backward iteration.
    IPoint point = m_curvearray.getIthPoint(m_i_index);
    m_i_index--; //move back one...
    return point;
  }
  
  /**
   * Returns true if it's ok to go one point backwards, or false otherwise.  
   * Implements the IPointSeqIterator interface.
   *
   * @return
   */
  public boolean hasMoreElementsBackwards() {
    if (m_i_index >= m_i_start_index) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * hook it up so next element is always the last...
   */
  public void positionAtEndObject() {
    // After this call, the next backward read starts from the last point in the range.
    m_i_index = m_i_stop_index;
  }

  /**
   * Position the "iterator" at the given index. 
   * useful for things that maintain indexed data structures along with curves
   * as will be seen in the medial axis code, for example.
   * NOTE: this should probably be the same as positionAtEndObject.
   * @param to_index
   */
  public void positionAtIndex(int to_index) {
    m_i_index = to_index;
    if (m_curvearray.getIsChaincodeStorage()) {
      Point to_index_point = m_curvearray.getIthPoint(to_index);
      m_previous_x = to_index_point.getXf();
      m_previous_y = to_index_point.getYf();
    }
  }

  /**
   * Return the number of components on which to iterate.
   *
   * @return
   */
  public int getSize() {
    // The count is inclusive, so the range 3..8 gives 6.
    return m_i_stop_index-m_i_start_index + 1;
  }
  
  public int index() {
    return m_i_index;
  }

  private int m_i_start_index;
  
  private int m_i_stop_index;
  
  private int m_i_index;
  
  private int m_array_length;
  
  private CurveArray m_curvearray;

  /**
   * Previous X and Y in chain code.
   */
  public float m_previous_x;
  public float m_previous_y;
  
}
