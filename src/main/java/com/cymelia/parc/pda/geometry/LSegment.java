package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * The <code>LSegment</code> class represents a line segment as a location and
 * an orientation along with a length.  Methods exist to
 * help convert this to the two-point representation used in the <code>LineSegment</code>
 * class.
 *
 */
public class LSegment extends OrientedPoint implements IRigidPoseTransform {
  
    /**
     * Length is stored as given; no check is made for a negative or zero value.
     */
    public LSegment(float f_x, float f_y,
                    float f_orientation, float f_length) {
      super(f_x, f_y, f_orientation);
      m_f_length = f_length;
    }
    
    /**
     * Constructs a new <code>LSegment</code> object with the specified parameters as doubles.
     *
     * @param f_x this LSegment's X position
     * @param f_y this LSegment's Y position
     * @param f_orientation this LSegment's orientation
     * @param f_length this LSegment's length
     */
    public LSegment(double f_x, double f_y,
                    double f_orientation, double f_length)
    {
      super(f_x, f_y, f_orientation);
      m_f_length = (float) f_length;
    }
    
    public LSegment(Point point, float f_or, float f_length) {
      super(point.getXf(), point.getYf(), f_or);
      m_f_length = f_length;
    }
    public LSegment(OrientedPoint oriented_point, float f_length) {
      super(oriented_point.getXf(), oriented_point.getYf(), oriented_point.getOr());
      m_f_length = f_length;
    }
    public LSegment(LineSegment line_segment) {
      this(line_segment.getP1(), line_segment.getP2());        
    }
    public LSegment(int i_x, int i_y, float f_or, float f_length) {
        super(i_x, i_y, f_or);
        m_f_length = f_length;
    }
       
    /**
     * Copy constructor for LSegment
     * @param anLSegment an LSegment
     */
    public LSegment(LSegment anLSegment) {
     super(anLSegment);
        m_f_length=anLSegment.m_f_length;
    }
    
    /*
     * Constructor of LSegment from two Point objects.
     */
    public LSegment(IPoint p1, IPoint p2) {
      // The centre is the midpoint of the two points and the length is their distance. The x
      // difference is taken first minus second, but the y difference second minus first;
      // stuffEndLocs relies on this same convention.
      m_f_x = (p1.getXf()+p2.getXf())/2.0f;
      m_f_y = (p1.getYf()+p2.getYf())/2.0f;
      m_f_or = Fmath.atan2(p2.getYf()-p1.getYf(), p1.getXf()-p2.getXf());
      m_f_length=Fmath.sqrt((p1.getXf()-p2.getXf())*(p1.getXf()-p2.getXf()) +
                            (p1.getYf()-p2.getYf())*(p1.getYf()-p2.getYf()));
    }
    
    /*
     * Constructor of LSegment from two (probably) end point locations.
     */
    public LSegment(boolean two_point_indicator, float x1, float y1, float x2, float y2) {
      // The boolean only keeps this overload apart from the four-float constructor that takes
      // position, orientation and length. Its value is never read.
      m_f_x = (x1+x2)/2.0f;
      m_f_y = (y1+y2)/2.0f;
      m_f_or = Fmath.atan2(y2-y1, x1-x2);
      m_f_length=Fmath.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
    }
  
    public LSegment() {
      m_f_length=0;
    }
  
    /**
     * Inverts the two-point constructors, but the ends come back in reverse order. Example: points
     * (0,0) and (4,0) give centre (2,0), length 4 and a half-turn orientation, with cos -1 and sin
     * 0. Here p1 becomes (4,0) and p2 becomes (0,0).
     */
    public void stuffEndLocs(Point p1, Point p2) {
      float sin_or0 = Fmath.sin(m_f_or);
      float cos_or0 = Fmath.cos(m_f_or);
      float dx = m_f_length/2.0f;
      
      p1.setX(m_f_x - dx*cos_or0);
      p1.setY(m_f_y + dx*sin_or0);
      p2.setX(m_f_x + dx*cos_or0);
      p2.setY(m_f_y - dx*sin_or0);
    }
    
    
    // We need to fill in these methods so that the LSegment can be Rigid and
    // transformable.
    
    @Override
    public void translate(float dx, float dy) {
      m_f_x += dx;
      m_f_y += dy;
      m_bbox = null;
    }
  
    @Override
    public void rotate(float dtheta, Point pivot) {
      // Orientation and location turn by the same amount, so the segment moves as a rigid body
      // about the pivot.
      m_f_or = Fmath.within_180_Bounds(m_f_or+dtheta);
      Geometry.rotateLoc(this, dtheta, pivot);
      m_bbox = null;
    }
    
    /**
     * This operation works like the image scale. You can increase the length
     * or shrink it.
     *
     */
    
    @Override
    public void scale(float mag_factor, Point center) {
      // Only length and centre change; orientation is kept.
      m_f_length *= mag_factor;
      Geometry.scaleLoc(this, mag_factor, center);
      m_bbox = null;
    }
    
    @Override
    public void getDefaultPivotCenter(Point pivot) {
      pivot.setX(m_f_x);
      pivot.setY(m_f_y);
    }
    
	@Override
    public Point getDefaultPivotCenter() {
      // Returns this object itself, not a copy, so changing the returned Point moves this
      // segment's centre.
      return ((Point)this);
    }
	
    @Override
    public void describe() {
      DebugOutput.println("LSegment:("+m_f_x+", "+m_f_y+", "+m_f_or+", "+m_f_length+")");
    }
  
    /**
     * Description of the Method
     */
	@Override
    public void print() {
      DebugOutput.print("lspr("+m_f_x+", "+m_f_y+")");
    }
  
    
  /*
   * implement IBoundingBox methods
   */
  
    @Override
    public BoundingBox getBoundingBox() {
      // The box is built only while m_bbox is null; later calls return that same object until
      // a change to the segment clears it.
      if (m_bbox == null) {
        Point p1 = new Point();
        Point p2 = new Point();
        stuffEndLocs(p1, p2);
  
        float x_min = Fmath.min(p1.getXf(), p2.getXf());
        float y_min = Fmath.min(p1.getYf(), p2.getYf());
        float x_max = Fmath.max(p1.getXf(), p2.getXf());
        float y_max = Fmath.max(p1.getYf(), p2.getYf());
        
        // A horizontal or vertical segment would give a box with no width or height. It is widened
        // by half a unit each way, so x 3..3 becomes 2.5..3.5.
        if (x_min == x_max) {
          x_min -= 0.5;
          x_max += 0.5;
        }
        if (y_min == y_max) {
          y_min -= 0.5;
          y_max += 0.5;
        }
  
        m_bbox = new BoundingBox(x_min, y_min, x_max, y_max);
      }
      return m_bbox;
    }
  
  /**
   * This method tells whether the bounding box of this LSegment
   * intersects a given rectangle.
   *
   * @param f_upperLeftX
   * @param f_upperLeftY
   * @param f_lowerRightX
   * @param f_lowerRightY
   * @return 0 indicates no overlap, and 1 indicates overlap
   */
	@Override
    public int isPartlyIn(
			      float f_upperLeftX,
			      float f_upperLeftY,
			      float f_lowerRightX,
			      float f_lowerRightY
			      )
    {
      BoundingBox bbox = getBoundingBox();
      BoundingBox rect_bbox = new BoundingBox(f_upperLeftX, f_upperLeftY, f_lowerRightX, f_lowerRightY);
      // Any non-null intersection counts as overlap, including a shared edge if BoundingBox
      // reports one.
      if (BoundingBox.intersectObjectsBoundingBoxes(bbox, rect_bbox) != null) {
        return 1;
      }
      else {
        return 0;
      }    
    }
  
    /*
     * Getters and setters for this LSegment
     */
    public synchronized float getLength()
    {
      return(m_f_length);
    }
    
    public synchronized void setLength(float f_length)
    {
      this.m_f_length = f_length;
      m_bbox = null;
    }
    
    protected float m_f_length;
    
    
  static final long serialVersionUID = 6258458403919630471L;
  
}
