package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 *  Represents a line segment, not a line
 */
public class LineSegment extends GeometryDataObject implements IMatch, IBoundingBox {
    /**
     * The -1 values stay only for the no-argument constructor, which also never calls syncBox.
     * Such a segment keeps the default box until a setter runs.
     */
    float m_f_x1 = -1;
    float m_f_y1 = -1;
    float m_f_x2 = -1;
    float m_f_y2 = -1;
    /**
     * Lazily built caches. The endpoint setters clear m_p1 or m_p2, translate, rotate and scale
     * clear both, and syncBox clears m_midpoint, so they are rebuilt from the new coordinates.
     */
    public Point m_midpoint = null;
    public Point m_p1 = null;
    public Point m_p2 = null;
    

    public LineSegment() {
    }
  
    /**
     *  Creates a LineSegment by specifying the x and y end point locations
     *  @param x1 X location of first end point
     *  @param y1 Y location of first end point
     *  @param x2 X location of second end point
     *  @param y2 Y location of second end point
     */
    public LineSegment(float x1, float y1, float x2, float y2)
    {
      m_f_x1 = x1;
      m_f_y1 = y1;
      m_f_x2 = x2;
      m_f_y2 = y2;
  
      syncBox();
    }

    public LineSegment(double x1, double y1, double x2, double y2)
    {
      m_f_x1 = (float) x1;
      m_f_y1 = (float) y1;
      m_f_x2 = (float) x2;
      m_f_y2 = (float) y2;
  
      syncBox();
    }


    /**
     *  Creates a LineSegment by specifying two points as Points
     *  @param p1 first endpoint of line segment
     *  @param p2 second endpoint of line segment
     */

    public LineSegment(IPoint p1, IPoint p2) {
      m_f_x1 = p1.getXf();
      m_f_y1 = p1.getYf();
      m_f_x2 = p2.getXf();
      m_f_y2 = p2.getYf();
  
      syncBox();
    }

    /**
     *  Creates a LineSegment by specifying two points as Points
     *  @param p1 first endpoint of line segment
     *  @param p2 second endpoint of line segment
     */

    public LineSegment(Point p1, Point p2) {
      // Keeps the caller's Point objects, so getP1 and getP2 return those same instances. The
      // IPoint constructor copies only the coordinates.
      m_p1 = p1;
      m_p2 = p2;
      m_f_x1 = p1.getXf();
      m_f_y1 = p1.getYf();
      m_f_x2 = p2.getXf();
      m_f_y2 = p2.getYf();
  
      syncBox();
    }

    public LineSegment( LSegment lsegment ) {
      Point p1 = new Point();
      Point p2 = new Point();
      // The arguments are passed as (p2, p1), so the ends are stored in the reverse of the order
      // that call fills them.
      Geometry.endpointsOfLSegment(lsegment, p2, p1);
      m_f_x1 = p1.getXf();
      m_f_y1 = p1.getYf();
      m_f_x2 = p2.getXf();
      m_f_y2 = p2.getYf();
  
      syncBox();
    }
  
    @Override
    public void describe() {
      DebugOutput.println(toString()+" P1:("+m_f_x1+", "+m_f_y1+") P2:("+m_f_x2+", "+m_f_y2+")");
    }
    
    public int getHashIndex()
    {
        // Casts truncate toward zero before combining. Example: (1.7,2.2) and (3.9,4.1) give
        // (1+3)*(2+4) = 24. Swapping the ends gives the same value, which matches
        // matchesLineSegment accepting either order.
        int hash_index = ((int)m_f_x1 + (int)m_f_x2) * ((int)m_f_y1 + (int)m_f_y2);
        return hash_index;
    }

    /**
     *  Returns x location of first end point
     *  @return X location of first end point
     */

    public float getX1() {
        return m_f_x1;
    }
    /**
     *  Returns y location of first end point
     *  @return Y location of first end point
     */

    public float getY1() {
        return m_f_y1;
    }

    /**
     *  Returns x location of second end point
     *  @return X location of second end point
     */

    public float getX2() {
        return m_f_x2;
    }

    /**
     *  Returns y location of second end point
     *  @return Y location of second end point
     */

    public float getY2() {
        return m_f_y2;
    }

    /**
     *  sets x location of first end point
     */
    public void setX1( float x1 ) {
      m_f_x1 = x1;
      m_p1 = null;
      syncBox();
    }
    /**
     *  sets y location of first end point
     */
    public void setY1( float y1 ) {
      m_f_y1 = y1;
      m_p1 = null;
      syncBox();
    }

    /**
     *  sets x location of second end point
     */
    public void setX2( float x2 ) {
      m_f_x2 = x2;
      m_p2 = null;
      syncBox();
    }

    /**
     *  sets y location of second end point
     */
    public void setY2( float y2 ) {
      m_f_y2 = y2;
      m_p2 = null;
      syncBox();
    }
    
    /**
     *  gets first end point as a Point
     */
    public Point getP1() {
      if (m_p1 == null)
      {
        m_p1 = new Point(m_f_x1, m_f_y1);
      }
      return m_p1;
    }
    
    /**
     *  gets second end point as a Point
     */
    public Point getP2() {
      if (m_p2 == null)
      {
        m_p2 = new Point(m_f_x2, m_f_y2);
      }
      return m_p2;
    }


    /**
     *  Returns the mid point of the line segment as a Point object
     *  @return the mid point of the this line segment
     */

    public Point getMidpoint() {
        if (m_midpoint != null)
          return m_midpoint;
        m_midpoint = new Point((m_f_x1 + m_f_x2) / 2.0, (m_f_y1 + m_f_y2) / 2.0);
        return m_midpoint;
    }

    /**
     *  Returns length of line segment
     *  @return length of line segment
     */

    public float getLength() {
        return Geometry.twoPointDistance(m_f_x1, m_f_y1, m_f_x2, m_f_y2);
    }

    /**
     *  Returns orientation of line segment
     *  @return orientation of line segment
     */
    public float getOrientation() {
        // Same convention as LSegment: y is second minus first, x is first minus second. Compare
        // getDX, which is second minus first.
        return Fmath.atan2(m_f_y2 - m_f_y1, m_f_x1 - m_f_x2);
    }

    /**
     * Equal in either end order, with exact float comparison.
     */
    public boolean matchesLineSegment(LineSegment other_ls) {
      // return true if the x and y locs of end points match
      if (
          ((other_ls.getX1() == m_f_x1) && (other_ls.getY1() == m_f_y1) &&
           (other_ls.getX2() == m_f_x2) && (other_ls.getY2() == m_f_y2))
          ||
          ((other_ls.getX1() == m_f_x2) && (other_ls.getY1() == m_f_y2) &&
           (other_ls.getX2() == m_f_x1) && (other_ls.getY2() == m_f_y1))
          )
      {
          return true;
      }
      
      return false;        
    }
     // bounding box
     protected BoundingBox m_bbox = new BoundingBox();
     /*
        * The following methods are required for implementation of IBoundingBox
        */
       
        /**
        *  @return float the x position of the upper left corner of the bounding box around this LineSegment
        */
        @Override
        public float getBoundingBoxUpperLeftX()
        {
        return m_bbox.getBoundingBoxUpperLeftX();
        }
       
        /**
        *  Sets upper left X of bounding box.
        */
        @Override
        public void setBoundingBoxUpperLeftX(float f_x)
        {
        m_bbox.setBoundingBoxUpperLeftX(f_x);
        }
       
        /**
        *  @return float the y position of the upper left corner of the bounding box around this LineSegment
        */
        @Override
        public float getBoundingBoxUpperLeftY()
        {
        return m_bbox.getBoundingBoxUpperLeftY();
        }
       
        /**
        *  Sets upper left Y of bounding box.
        */
        @Override
        public void setBoundingBoxUpperLeftY(float f_y)
        {
        m_bbox.setBoundingBoxUpperLeftY(f_y);
        }
       
        /**
        *  @return float the x position of the lower right corner of the bounding box around this LineSegment
        */
        @Override
        public float getBoundingBoxLowerRightX()
        {
        return m_bbox.getBoundingBoxLowerRightX();
        }
       
        /**
        *  Sets lower right X of bounding box.
        */
        @Override
        public void setBoundingBoxLowerRightX(float f_x)
        {
        m_bbox.setBoundingBoxLowerRightX(f_x);
        }
       
        /**
        *  @return float the y position of the lower right corner of the bounding box around this LineSegment
        */
        @Override
        public float getBoundingBoxLowerRightY()
        {
        return m_bbox.getBoundingBoxLowerRightY();
        }
       
        /**
        *  Sets lower right Y of bounding box.
        */
        @Override
        public void setBoundingBoxLowerRightY(float f_y)
        {
        m_bbox.setBoundingBoxLowerRightY(f_y);
        }



	@Override
    public float getUL_X() {
      return m_bbox.getBoundingBoxUpperLeftX();
    }
	@Override
    public float getUL_Y() {
      return m_bbox.getBoundingBoxUpperLeftY();
    }
	@Override
    public float getLR_X() {
      return m_bbox.getBoundingBoxLowerRightX();
    }
	@Override
    public float getLR_Y() {
      return m_bbox.getBoundingBoxLowerRightY();
    }
    
    @Override
    public BoundingBox getBoundingBox() // implementation of IBoundingBox interface
    {
    	// Kept current by syncBox after every endpoint change shown here. Clients that change it
    	// through the setters bypass the endpoints.
    	return m_bbox;
    }
    @Override
    public BoundingBox getBBox() {
      return m_bbox;
    }
    
	@Override
    public boolean bboxIsValid() {
      return m_bbox.bboxIsValid();
    }  
	@Override
    public boolean getIsValid() {
      return m_bbox.getIsValid();
    }
	@Override
    public void setIsValid (boolean val) {
      m_bbox.setIsValid(val);
    }
	@Override
    public boolean containsPoint (float x, float y) {
      return m_bbox.containsPoint(x,y);
    }
	@Override
    public boolean containsPoint (Point point) {
      return m_bbox.containsPoint(point);
    }
    
    /**
     * The upper-left corner takes the smaller coordinates and the lower-right the larger,
     * whichever end they come from.
     */
    protected void syncBox() 
    {
    	m_midpoint = null;
    	setBoundingBoxUpperLeftX(Fmath.min(m_f_x1, m_f_x2));
    	setBoundingBoxUpperLeftY(Fmath.min(m_f_y1, m_f_y2));
    	setBoundingBoxLowerRightX(Fmath.max(m_f_x1, m_f_x2));
    	setBoundingBoxLowerRightY(Fmath.max(m_f_y1, m_f_y2));
    }
    

	@Override
    public float distanceTo(float x, float y) 
    {
      Point midpoint = getMidpoint();
      // Measures to the midpoint, not to the nearest point of the segment. A point at one end of a
      // 10-long segment gets 5.
      return Geometry.twoPointDistance(x,y, midpoint.getXf(), midpoint.getYf());
    }
	
	@Override
    public void translate(float f_x, float f_y)
    {
      m_f_x1 = m_f_x1+f_x;
      m_f_y1 = m_f_y1+f_y;
      m_f_x2 = m_f_x2+f_x;
      m_f_y2 = m_f_y2+f_y;
      m_p1 = null;
      m_p2 = null;
      syncBox();
    }

	@Override
    public void rotate(float f_dorientation, Point pivot)
    {
      // Rotates copies of the ends, then writes them back and rebuilds the box.
      Point p1 = new Point(m_f_x1, m_f_y1);
      Point p2 = new Point(m_f_x2, m_f_y2);
      
      Geometry.rotateLoc(p1, f_dorientation, pivot);
      Geometry.rotateLoc(p2, f_dorientation, pivot);
      m_p1 = null;
      m_p2 = null;
      
      m_f_x1 = p1.getXf();
      m_f_y1 = p1.getYf();
      m_f_x2 = p2.getXf();
      m_f_y2 = p2.getYf();
      syncBox();
    }
	
	@Override
    public void scale(float f_magFactor, Point center)
    {
      Point p1 = new Point(m_f_x1, m_f_y1);
      Point p2 = new Point(m_f_x2, m_f_y2);
      
      Geometry.scaleLoc(p1, f_magFactor, center);
      Geometry.scaleLoc(p2, f_magFactor, center);
      m_p1 = null;
      m_p2 = null;
      
      m_f_x1 = p1.getXf();
      m_f_y1 = p1.getYf();
      m_f_x2 = p2.getXf();
      m_f_y2 = p2.getYf();      
      syncBox();
    }
	
	@Override
    public void getDefaultPivotCenter( Point pivot )
    {
      pivot.setX((m_f_x1+m_f_x2)/2.0f);
      pivot.setY((m_f_y1+m_f_y2)/2.0f);
    }
	
	@Override
    public Point getDefaultPivotCenter() {
	  // Builds a new Point on every call. LSegment instead returns itself.
	  float f_x = (m_f_x1+m_f_x2) / 2.0f;
	  float f_y = (m_f_y1+m_f_y2) / 2.0f;
      return new Point( f_x, f_y);
    }
    
    @Override
    public boolean matches(Object obj) {
      // obj must not be null, since getClass is called on it. Unlike matchesLineSegment, the ends
      // must be in the same order and the class must be exactly the same.
      if (getClass() != obj.getClass())
        return false;
      LineSegment seg = (LineSegment)obj;
      if (m_f_x1 == seg.m_f_x1
          && m_f_y1 == seg.m_f_y1
          && m_f_x2 == seg.m_f_x2
          && m_f_y2 == seg.m_f_y2)
      {
        return true;
      }
      else {
        return false;
      }
    }
    
    public boolean isVertical()
    {
      if (m_f_x1==m_f_x2){return true;}
      // A nonzero y change over a tiny x change can overflow to infinity. That case also counts as
      // vertical.
      float k = (m_f_y1-m_f_y2)/(m_f_x1-m_f_x2);
      if (Math.abs(k) >= Float.MAX_VALUE){return true;}
      return false;
    }
    
    public boolean isHorizontal()
    {
      // Uses a tolerance, unlike the exact x test in isVertical.
      if (Math.abs(m_f_y1 - m_f_y2) < 0.00001){return true;}
      return false;
    }
    
    
    /** Method: intersectionOfTwoLineSegments
     *  Here we express the line origins as y = k1x + b1, and y = k2x + b2.
     *  So...lets assume 
     *  - k1 is not equal to k2
     *  - neither k1 nor k2 is vertical (infinite)
     *  - endpoints of linesegment 1 are (x1,y1) and (x2,y2)
     *  - endoints of linesegment 2 are similarly (x3,y3) and (x4,y4) 
     *  
     *  Finally, lnseg1 and lnseg2 should each roughly contain the intersection point.
     *  If not, no intersection point is returned, simply because they dont' otherwise intersect.
     *  
     *  Implicitly, the more parallel the linesegments are, the less accurate the solution of intersection
     *  point will be. 
     * 
     * @param lnseg1  linesegment 1
     * @param lnseg2  linesegment 2
     * @return Point: The point of intersection of lnseg1 and lnseg2,
     *         or null if they do not intersect or are parallel. 
     */
    public static Point intersectionOfTwoLineSegments(LineSegment lnseg1, LineSegment lnseg2)
    {
      /** 
       * step 0: rule out trivial cases, vertical or horizontal lines 
       */
      
      if (lnseg1.isHorizontal()&&lnseg2.isHorizontal()){return null;}
      if (lnseg1.isVertical()&&lnseg2.isVertical()){return null;}
      
      /** 
       * step 1: express the two line origins as y = kx + b
       */
      float k1 = (lnseg1.getY1()-lnseg1.getY2()) / (lnseg1.getX1()-lnseg1.getX2());    //slope1
      // A vertical segment gives an infinite slope here, or NaN if both ends coincide. Its b is
      // then unusable, so the branches below take x from that segment and y from the other line
      // only.
      float k2 = (lnseg2.getY1()-lnseg2.getY2()) / (lnseg2.getX1()-lnseg2.getX2());    //slope2
      // A vertical segment passes this test, because its infinite slope gives an infinite
      // difference.
      if (Math.abs(k1-k2) <= 0.00001 ) {return null;}
      // Intercept from two points. Example: (0,1) and (2,5) give k = (1-5)/(0-2) = 2 and b = (0*5
      // - 2*1)/(0-2) = 1, so y = 2x + 1.
      float b1 = (lnseg1.getX1() * lnseg1.getY2()  -  lnseg1.getX2() * lnseg1.getY1()) / (lnseg1.getX1() - lnseg1.getX2()); 
      float b2 = (lnseg2.getX1() * lnseg2.getY2()  -  lnseg2.getX2() * lnseg2.getY1()) / (lnseg2.getX1() - lnseg2.getX2());
      
      /** 
       * step 2: inverse functions; if a numerical value is to be plugged in for x,
       *              we know x = (y-b1) / k1 and x = (y - b2) / k2;
       */
        
      float x;
      float y;
      float flexibility = 1;   //containment in the bounding box can be expanded by a certain pixel value...
      /** find the intersecting point */
      if (Math.abs(k1) >= Float.MAX_VALUE)
      {
        x = lnseg1.getX1();
        y = k2 * x + b2;
      }
      else if (Math.abs(k2) >= Float.MAX_VALUE)
      {
        x = lnseg2.getX1();
        y = k1 * x + b1;
      }
      else
      {
        // Solves k1*x + b1 = k2*x + b2. With y = 2x+1 and y = -x+4, x = (4-1)/(2+1) = 1 and y = 3.
        x = (b2 - b1) / (k1 - k2);
        y = k1 * x + b1;
      }
      // The result must lie within both bounding boxes grown by the 1-unit margin. This also gives
      // a horizontal or vertical segment, whose box has zero height or width, room for rounding.
      if (lnseg1.roughlyContainsPoint(x,y,flexibility) && lnseg2.roughlyContainsPoint(x,y,flexibility))
      {
        return new Point(x,y);
      }
      else
      {
        return null;
      }
    }
    
    /* 
     * method boolean roughlyContainsPoint()
     * This method tests whether this linesegment roughly contains the given point
     * If this line segment's bounding box contains the point as well
     * (with the given flexibility),
     * then a true is returned.
     * 
     * @param x x location of the point
     * @param y y location of the point
     * @param flexibility The flexibility of the bounding box which expands the
     *            containment range to a certain pixel value towards the outside.  
     */
     public boolean roughlyContainsPoint(float x, float y, float flexibility) {
      // The box is widened by flexibility on all four sides. A flexibility of 0 tests the plain
      // box.
      BoundingBox lnsegbbox = new BoundingBox(
                             m_bbox.getUL_X()-flexibility, 
                             m_bbox.getUL_Y()-flexibility, 
                             m_bbox.getLR_X()+flexibility,
                             m_bbox.getLR_Y()+flexibility);
      lnsegbbox.containsPoint(new Point(x,y));
      return lnsegbbox.containsPoint(new Point(x,y));
    }
     
    public double computeLength()
    {
        // Same value as getLength, but computed in double.
        return Math.sqrt(
                (m_f_x1 - m_f_x2) * (m_f_x1 - m_f_x2) + (m_f_y1 - m_f_y2) * (m_f_y1 - m_f_y2));
    }
    
    /**
     * This method provides the basics for adding two line segments
     * as if they were motion vectors.  A line segment's length is
     * interpreted as a motion vector, and the first line segment is
     * moved by the second one.
     * 
     * @param base_ls the first line segment, which gets moved
     * @param added_ls the second line segment, providing the motion vector
     * @return a new line segment representing the combination of vectors
     */
    public static LineSegment addLineSegmentsAsMotionVectors(LineSegment base_ls, LineSegment added_ls)
    {
        // Keeps base_ls's start and moves its end by added_ls's displacement. Example: base
        // (0,0)-(2,1) plus (5,5)-(6,8) gives (0,0)-(3,4).
        float new_x2 = base_ls.getX2() + (added_ls.getX2() - added_ls.getX1());
        float new_y2 = base_ls.getY2() + (added_ls.getY2() - added_ls.getY1());
        LineSegment new_ls = new LineSegment(base_ls.getX1(), base_ls.getY1(), new_x2, new_y2);
        return new_ls;
    }

    /**
     * This method provides the basics for subtracting two line segments
     * as if they were motion vectors.  A line segment's length is
     * interpreted as a motion vector, and the first line segment is
     * moved by the second one, but where the second one's vector direction
     * is reversed and the length is unchanged.
     * 
     * @param base_ls the first line segment, which gets moved
     * @param subtracted_ls the second line segment, providing the negated motion vector
     * @return a new line segment representing the combination of vectors
     */
    public static LineSegment subtractLineSegmentsAsMotionVectors(LineSegment base_ls, LineSegment subtracted_ls)
    {
        // Moves base_ls's end by the opposite displacement. With the example above, the result is
        // (0,0)-(1,-2).
        float new_x2 = base_ls.getX2() - (subtracted_ls.getX2() - subtracted_ls.getX1());
        float new_y2 = base_ls.getY2() - (subtracted_ls.getY2() - subtracted_ls.getY1());
        LineSegment new_ls = new LineSegment(base_ls.getX1(), base_ls.getY1(), new_x2, new_y2);
        return new_ls;
    }

    public float getDX()
    {
      return (m_f_x2-m_f_x1);
    }

    public float getDY()
    {
      return (m_f_y2-m_f_y1);
    }

   public static LineSegment extendMotionVector(LineSegment motion_vector_ls, double extension_factor)
    {
        // Scales the displacement from the fixed start. Example: (1,1)-(3,2) with factor 2 gives
        // end (5,3). A factor of 0 collapses onto the start, and a negative factor points the
        // other way.
        float new_x2 = (float)(motion_vector_ls.getX1() + (motion_vector_ls.getX2() - motion_vector_ls.getX1()) * extension_factor);
        float new_y2 = (float)(motion_vector_ls.getY1() + (motion_vector_ls.getY2() - motion_vector_ls.getY1()) * extension_factor);
        LineSegment new_ls = new LineSegment(motion_vector_ls.getX1(), motion_vector_ls.getY1(), new_x2, new_y2);
        return new_ls;
    }
    
    
	static final long serialVersionUID = 7462876129389401696L;
}
