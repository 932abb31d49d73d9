package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ITokenLoc;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 *
 *  A two dimensional point class.  This class represents a two
 * dimensional point defined by a pair of (x,y) coordinates.
 *
 */


public class Point extends Vertex implements IPoint, IDelaunay, IMatch, IBoundingBox {
	
  public BoundingBox m_bbox = null;
	
  protected transient Object m_owning_object = null;
	
  protected static int sm_i_pointIdCount = 1;
	
  public Point() {
    super();
    setPointSpaceId();
  }

  public Point(float f_x, float f_y) {
    super(f_x, f_y);
    setPointSpaceId();
    m_f_x = f_x;
    m_f_y = f_y;
  }
	
  public Point(double f_x, double f_y) {
    super(f_x,f_y);
    setPointSpaceId();
  }
	
  public Point(int i_x, int i_y) {
    super(i_x, i_y);
    setPointSpaceId();
  }
	
  /**
   * Copies location and owner but gets its own id; the IPoint constructor does not copy an owner.
   */
  public Point(Point aPoint) {
    super(aPoint);
    setPointSpaceId();
    m_owning_object = aPoint.m_owning_object;
  }
	
  public Point(IPoint iPoint) {
    super(iPoint);
    setPointSpaceId();
  }
	
  public Point(float n_x, float n_y, Object owning_object) {
    super(n_x, n_y);
    setPointSpaceId();
    m_owning_object = owning_object;
  }
	
  public Point(Point aPoint, Object owning_object) {
    super(aPoint);
    setPointSpaceId();
    m_owning_object = owning_object;
  }
	
  /**
   * The constructor chain may already have taken an id from sm_i_IdCount; when that counter sits
   * exactly one past this object's id it is stepped back. The point then draws its id from
   * sm_i_pointIdCount, so every constructor (including copies) consumes a fresh point id.
   */
  private void setPointSpaceId() {
    if (sm_i_IdCount == (m_i_id + 1)) {
      sm_i_IdCount--;
    }
    m_i_id = sm_i_pointIdCount++;
  }
	
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    // Ids are reassigned after reading, so a deserialized point gets a new id from this run's
    // counter. The transient owner and Delaunay graph point come back null.
    in.defaultReadObject();
    setPointSpaceId();
  }
	
  public int isInside(float f_upperLeftX, float f_upperLeftY, float cur_lowerRightX,
                      float cur_lowerRightY) {
		
    // Inclusive on all four edges. If the upper-left values exceed the lower-right ones, the
    // result is always 0.
    if (m_f_x >= f_upperLeftX && m_f_x <= cur_lowerRightX &&
        m_f_y >= f_upperLeftY && m_f_y <= cur_lowerRightY) {
      return (1);
    } else {
      return (0);
    }
  }
	
  public int isPartlyIn(float f_upperLeftX, float f_upperLeftY,
                        float cur_lowerRightX, float cur_lowerRightY) {
		
    if (Geometry.rectContainsPoint(f_upperLeftX, f_upperLeftY, cur_lowerRightX, cur_lowerRightY, m_f_x, m_f_y)) {
			
      return (1);
    } else {
      return (0);
    }
  }
	
  /**
   * Needs one coordinate exactly equal and the other within 1, so a point counts as connected to
   * itself and diagonal neighbours do not.
   */
  public boolean isAtOr4ConnectedTo(Point aPoint) {
    if ((m_f_x == aPoint.m_f_x &&
         Fmath.abs(m_f_y - aPoint.m_f_y) <= 1) ||
        (m_f_y == aPoint.m_f_y &&
         Fmath.abs(m_f_x - aPoint.m_f_x) <= 1)) {
      return (true);
    }
    return (false);
  }
	
  /**
   * Square (not circular) tolerance, inclusive: (0,0) and (2,2) are close at threshold 2.
   */
  public boolean isAtOrCloseTo(Point aPoint, float threshold) {
    if ((Math.abs(m_f_y - aPoint.m_f_y) <= threshold) &&
        (Math.abs(m_f_x - aPoint.m_f_x) <= threshold)) {
      return (true);
    }
    return (false);
  }
	
  public synchronized void translate(float f_x, float f_y) {
    m_f_x += f_x;
    m_f_y += f_y;
  }
	
  public synchronized void rotate(float dtheta, Point pivot) {
    Geometry.rotateLoc(this, dtheta, pivot);
  }
	
  public synchronized void scale(float mag_factor, Point center) {
    Geometry.scaleLoc(this, mag_factor, center);
  }

  public synchronized void stretchX(float x_stretch_factor, Point center) {
    Geometry.stretchLocX(this, x_stretch_factor, center);
  }

  public synchronized void stretchY(float y_stretch_factor, Point center) {
    Geometry.stretchLocY(this, y_stretch_factor, center);
  }

  public synchronized void stretch(float x_stretch_factor, float y_stretch_factor, Point center) {
    Geometry.stretchLoc(this, x_stretch_factor, y_stretch_factor, center);
  }

  public void getDefaultPivotCenter(Point pivot) {
    pivot.setX(m_f_x);
    pivot.setY(m_f_y);
  }
	
  public Point getDefaultPivotCenter() {
    // Returns this rather than a copy, so moving the returned pivot moves the point.
    return this;
  }
	
  public void applyAffineTransform(AffineTransform affine_transform, Point pivot) {
    // Input and output are the same object. Only this method clears m_bbox; translate, rotate,
    // scale and stretch leave it as it is.
    Point.affineTransformPoint(this, affine_transform, pivot, this);
    m_bbox = null;
  }
	
  /**
   * affineTransformPoint
   * apply an affine transform on a point. returns the transformed point
   *
   * @param point
   * @param affine_transform
   * @param pivot
   * @return
   */
  public static Point affineTransformPoint(Point point,
                                           AffineTransform affine_transform,
                                           Point pivot) {
    // This result is a fresh Point, so each call also uses up a point id.
    Point new_point = new Point();
    Point.affineTransformPoint(point, affine_transform, pivot, new_point);
    return new_point;
  }
	
  /**
   * affineTransformPoint
   * apply an affine transform on a point. puts transformed point in new
   * point.
   *
   * NOTE: this is just a wrapper for the function that does not use
   * AffineTransform objects.
   *
   * @param point
   * @param affine_transform
   * @param pivot
   */
  public static void affineTransformPoint(Point point,
                                          AffineTransform affine_transform,
                                          Point pivot,
                                          Point new_point) {
    double[] flatmatrix = new double[6];
		
    // getMatrix fills {m00, m10, m01, m11, m02, m12}, which is the order the array overload
    // indexes. A pure translation {1,0,0,1,3,4} moves (5,5) to (8,9) whatever the pivot.
    affine_transform.getMatrix(flatmatrix);
		
    affineTransformPoint(point, flatmatrix, pivot, new_point);
  }
	
  /**
   * affineTransformPoint
   *
   * Apply an affine transformation to a point.  This method
   * assumes that the supplied transformation matrix is an affine
   * transform, so the homogeneous coordinate is assumed to be 1.
   * In particular, the bottom row of the matrix is assumed to be:
   * [0 0 1].  The result of the affine transformation is placed
   * in the supplied point.
   *
   * @param   point               point to apply transformation to
   * @param   atfm                affine transformation matrix
   * @param   pivot               the center of the rotation
   * @param   new_point           resulting transformed point
   */
  public static void affineTransformPoint(Point point, double[] atfm,
                                          Point pivot, Point new_point)
  {
    // Coordinates are read into locals before new_point is written, which is what lets
    // applyAffineTransform pass the same point as input and output. Example: 90 degree matrix
    // {0,1,-1,0,0,0}, point (2,1), pivot (1,1): offset (1,0) maps to (0,1), result (1,2).
    double xmpiv = point.getXf() - pivot.getXf();
    double ympiv = point.getYf() - pivot.getYf();
    double xprmpiv = (atfm[0]*xmpiv) + (atfm[2]*ympiv) + atfm[4];
    double yprmpiv = (atfm[1]*xmpiv) + (atfm[3]*ympiv) + atfm[5];


    new_point.setX(xprmpiv + pivot.getXf());
    new_point.setY(yprmpiv + pivot.getYf());
  }

  /*
    c c location of point to transform (xloc, yloc)
    c transformation matrix:
    c (atfm[0] atfm[2] atfm[4])
    c (atfm[1] atfm[3] atfm[5])
    c (0       0       1     )
    c (xloc)     (new_xloc)
    c (yloc)  =  (new_yloc)
    c (1)        (1)
  */

  public float distanceTo(float f_x, float f_y) {
    return(Geometry.twoPointDistance(m_f_x, m_f_y, f_x, f_y));
  }
	
  public float distanceTo(Point aPoint) {
    return(distanceTo(aPoint.getXf(), aPoint.getYf()));
  }
	
  public boolean sameLoc(Point otherPoint) {
    if (this.m_f_x == otherPoint.m_f_x && this.m_f_y == otherPoint.m_f_y) {
      return(true);
    } else {
      return(false);
    }
  }
	
  public boolean matches(Object obj) {
    // Only the exact runtime class matches, so a subclass instance never matches a plain Point. A
    // null obj throws.
    if (this.getClass() != obj.getClass()) return(false);
    Point otherPoint = (Point)obj;
    if (this.m_f_x == otherPoint.m_f_x && this.m_f_y == otherPoint.m_f_y) {
      return(true);
    } else {
      return(false);
    }
  }

  public Object getOwningObject() {
    return (m_owning_object);
  }
	
  public void setOwningObject(Object owning_object) {
    m_owning_object = owning_object;
  }
	
  public void printMinimal() {
    DebugOutput.print("pm("+m_f_x+", "+m_f_y+")");
  }

  public void print() {
    DebugOutput.print("pr("+m_f_x+", "+m_f_y+")");
  }
	
  public void describe() {
    DebugOutput.println("pr("+m_f_x+", "+m_f_y+")");
  }
	
  public String getPrintString() {
    return(new String("pr(" + m_f_x + ", " + m_f_y + ")"));
  }

  public static DList returnPointsForObjectsLocs(DList object_list) {
    DList new_list = new DList();
    Point point;
		
    Enumeration<?> iterator = object_list.elements();
    while (iterator.hasMoreElements()) {
      Object object = iterator.nextElement();
      // IPoint is tested first, so an object that is both uses its IPoint coordinates. Objects
      // that are neither are dropped, so the result can be shorter than the input.
      if (object instanceof IPoint) {
        IPoint ip = (IPoint)object;
        point = new Point(ip.getXf(), ip.getYf());
        new_list.add(point);
      } else if (object instanceof ITokenLoc) {
        ITokenLoc itl = (ITokenLoc)object;
        point = new Point(itl.getXLoc(), itl.getYLoc());
        new_list.add(point);
      }
    }

    return(new_list);
  }

  /**
   * returnPointsForObjectsLocs
   *
   * @param <T> The list type
   * @param object_list Some list
   * @return A list of points created from the Locations in the object list
   */
  public static <T extends IPoint> ArrayList<Point> returnPointsForObjectsLocs(List<T> object_list) {
    ArrayList<Point> new_list = new ArrayList<Point>();
		
    Iterator<T> object_iterator = object_list.iterator();
    while (object_iterator.hasNext()) {
      IPoint ip = object_iterator.next();
      Point new_point = new Point(ip.getXf(), ip.getYf());
      new_list.add(new_point);
    }

    return(new_list);
  }
	
  public static ArrayList<Point> generateRandomPoints(int how_many) {
    return(generateRandomPoints(how_many, 100, 100, 400, 400));
  }
	
  public static ArrayList<Point> generateRandomPoints(int how_many,
                                                      int min_x,
                                                      int min_y,
                                                      int max_x,
                                                      int max_y) {
    int x, y, i = 0;
    Random random = new Random();
    ArrayList<Point> point_list = new ArrayList<Point>();


    // The loop only ends after how_many distinct hash indices are found. If how_many exceeds the
    // indices the range can produce, it never returns.
    HashSet<Integer> collision_set = new HashSet<Integer>();

    int width = max_x - min_x;
    int height = max_y - min_y;

    for (i = 0; i < how_many; i++) {
      // nextInt throws IllegalArgumentException unless width and height are positive; max_x and
      // max_y themselves are never produced.
      x = min_x + random.nextInt(width);
      y = min_y + random.nextInt(height);
      // Default region: width and height are 300, x is in [100,400), index = (y-100)*300 + (x-100).
      int hash_index = ((y - min_y) * width) + (x - min_x);
      if (collision_set.contains(hash_index)) {
        // duplicate location: retry this index
        i--;
      } else {
        collision_set.add(hash_index);
        Point point = new Point(x, y);
        point_list.add(point);
      }
    }

    return(point_list);
  }

  public static class PointXLocComparator implements Comparator<IPoint> {

    /**
     * Only ordering on x; a NaN coordinate compares equal to everything.
     */
    public int compare(IPoint p1, IPoint p2) {
      float x1 = p1.getXf();
      float x2 = p2.getXf();

      if (x1 < x2) {
        return(-1);
      } else if (x2 < x1) {
        return(1);
      } else {
        return(0);
      }
    }
  }

  public static class PointYLocComparator implements Comparator<IPoint> {

    public int compare(IPoint p1, IPoint p2) {
      float y1 = p1.getYf();
      float y2 = p2.getYf();

      if (y1 < y2) {
        return(-1);
      } else if (y2 < y1) {
        return(1);
      } else {
        return(0);
      }
    }
  }

  public transient IDelaunayGraphPoint m_idelaunay_graph_point = null;
  public IDelaunayGraphPoint getIDelaunayGraphPoint() { return(m_idelaunay_graph_point); }
  public void setIDelaunayGraphPoint(IDelaunayGraphPoint idelaunay_graph_point) {
    m_idelaunay_graph_point = idelaunay_graph_point;
  }

  /**
   * Needs setIDelaunayGraphPoint first; the field is transient and starts null, so these neighbour
   * calls throw without it.
   */
  public DList getDelaunayNeighborsDL() {
    return(Util.arrayListToDList(m_idelaunay_graph_point.computeIDGPDelaunayNeighborsFromDelaunayLinks()));
  }

  public <T extends IDelaunay> ArrayList<T> getDelaunayNeighbors() {
    return(m_idelaunay_graph_point.computeIDGPDelaunayNeighborsFromDelaunayLinks());
  }
	
  public DList getDelaunayQuadNeighborsDL() {
    return(Util.arrayListToDList(m_idelaunay_graph_point.computeIDGPDelaunayQuadNeighborsFromDelaunayLinks()));
  }

  public <T extends IDelaunay> ArrayList<T> getDelaunayQuadNeighbors() {
    return(m_idelaunay_graph_point.computeIDGPDelaunayQuadNeighborsFromDelaunayLinks());
  }
	
  /**
   * A point is its own degenerate box, so every corner getter returns the point's location.
   */
  public float getBoundingBoxUpperLeftX() {
    return(m_f_x);
  }
	
  public float getUL_X() {
    return(m_f_x);
  }
	
  /**
   * Ignored; the box corners always follow the point's coordinates.
   */
  public void setBoundingBoxUpperLeftX(float f_x) {
  }
	
  public float getBoundingBoxUpperLeftY() {
    return(m_f_y);
  }

  public float getUL_Y() {
    return(m_f_y);
  }

  public void setBoundingBoxUpperLeftY(float f_y) {
  }


  public float getBoundingBoxLowerRightX() {
    return(m_f_x);
  }

  public float getLR_X() {
    return(m_f_x);
  }

  public void setBoundingBoxLowerRightX(float f_x) {
  }

  public float getBoundingBoxLowerRightY() {
    return(m_f_y);
  }

  public float getLR_Y() {
    return(m_f_y);
  }

  public void setBoundingBoxLowerRightY(float f_y) {
  }
	
  /**
   * Returns the degenerate bounding box of this point, built from its current location.
   *
   * @return
   */
  public BoundingBox getBoundingBox() {
    // The box is rebuilt on each call, so it always holds the point's current location.
    m_bbox = new BoundingBox(m_f_x, m_f_y, m_f_x, m_f_y);
    return(m_bbox);
  }
	
  public BoundingBox getBBox() {
	  if (m_bbox == null) {
		  m_bbox = new BoundingBox(m_f_x, m_f_y, m_f_x, m_f_y);
	  }
	  return(m_bbox);
  }
	  
  /**
   * Checks whether the bounding box is valid.
   * 
   * @return always <code>true</code> for points.
   */
  public boolean bboxIsValid() {
    return true;
  }
 
  /**
   * Checks whether the point is valid.
   * 
   * @return always <code>true</code> for points.
   */
  public boolean getIsValid(){
    return true;
  }
 
  /**
   * Does nothing; points are always valid.
   * 
   * @param val a boolean, neglected.
   */
  public void setIsValid(boolean val) {
	  
  }
  
  /**
   * Checks whether the given point coincides with this point.
   * 
   * @see com.cymelia.parc.pda.geometry.IBoundingBox#containsPoint(float, float)
   * @param pf_x
   * @param pf_y
   * @return returns <code>true</code> if the the point coincides with this point, <code>false</code> otherwise.
   */
  public boolean containsPoint(float pf_x , float pf_y) {
    // Exact float equality, with no tolerance.
    if ((pf_x == m_f_x)&&(pf_y == m_f_y)){
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Checks whether the given point coincides with this point.
   * 
   * @see com.cymelia.parc.pda.geometry.IBoundingBox#containsPoint(com.cymelia.parc.pda.geometry.Point)
   * @param point a point 
   * @return returns <code>true</code> if the given point coincides with this point,
   * 		   <code>false</code> otherwise.
   */
  public boolean containsPoint(Point point) {
    if ((point.getXf() == m_f_x)&&(point.getYf() == m_f_y)){
      return true;
    }
    else {
      return false;
    }
  }
  
  public static PointYLocComparator m_point_y_loc_comparator = new PointYLocComparator();
  public static PointXLocComparator m_point_x_loc_comparator = new PointXLocComparator();
	
  static final long serialVersionUID = 1502317205220510163L;
}
