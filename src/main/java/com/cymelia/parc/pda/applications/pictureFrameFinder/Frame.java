/*
 * Builds a polygon either from the corners of frame line pairs or from a bare point list, and
 * scores it with a strength that is computed lazily and cached. The strength combines an
 * aspect-ratio cut with the product of the line pair strengths. The comparator sorts frames by
 * that strength. The scaling helpers make new point-list frames, which carry no line pairs.
 */
package com.cymelia.parc.pda.applications.pictureFrameFinder;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.HoughLinePPD;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;

public class Frame extends Polygon 
{
  /**
   * Stays null for frames built from a point list, so callers of getLinePairs and getLines must
   * handle null.
   */
  transient ArrayList<FrameLinePair> m_line_pairs;
  /**
   * The value -1 means the strength has not been computed yet. It is only replaced once line pairs
   * exist or setFrameStrength is called.
   */
  double m_frame_strength=-1;
  int m_direction=0;

  //!
  //! @brief Constructs from the corners of line pairs
  //!
  public Frame( ArrayList<FrameLinePair> line_pairs, int direction )
  {
    m_line_pairs=line_pairs;
    m_direction=direction;
    
    // Construct a polygon from the corners of the line pairs
    
    DList ps = new DList();
            
    for( FrameLinePair line_pair  : m_line_pairs )
    {
      
      Point p = line_pair.getCorner();
      
      
      // A null corner is skipped, so the polygon can end up with fewer points than there are line
      // pairs.
      if( p!=null)
        ps.add(p);
      else
        System.out.println("Null Point!!");

    }
    // The points must be set before the strength is computed, because getFrameStrength reads them
    // back through getCorners.
    super.setPoints(ps );
        
    // Get the strenght of this frame
    getFrameStrength();
  }
  
  //!
  //! @brief Constructs from point list
  //!
  public Frame( DList point_list )
  {
    super(point_list);
  }
  

  //!
  //! @brief Getters/setters
  public ArrayList<FrameLinePair> getLinePairs()
  {
    return m_line_pairs;
  }
  public ArrayList<HoughLinePPD>  getLines()
  {
    if( m_line_pairs==null ) return null;
    ArrayList<HoughLinePPD> hlines = new ArrayList<HoughLinePPD>();
    
    for( FrameLinePair line_pair : m_line_pairs )
    {
      // Only the first line of each pair is returned, so there is one line per corner.
      hlines.add(line_pair.getLine1());
    }
    
    return hlines;
    
  }
  public ArrayList<Point> getCorners()
  {
    return Util.dListToArrayList(this.getPoints());
  }
  public void setFrameStrength(double value)
  {
    m_frame_strength=value;
  }
  

  public double getFrameStrength()
  {
    
    
    // The result is cached, so changes made to the corners afterwards do not update it.
    if( m_frame_strength==-1 && m_line_pairs!=null)
    {
      Point[] points = getCorners().toArray(new Point[0]);
      
      // this is right-handed coordinate system, y down.
      //  0 -- 1
      //  |    |
      //  3 -- 2 
      
      int p0i = 0;
      int p1i = 1;
      int p2i = 2;
      int p3i = 3;
      
      // Width is taken between the midpoints of the left edge (0,3) and the right edge (1,2).
      // Fewer than four corners give zero sizes, so the frame fails the aspect cut below.
      double width  = points.length<4 ? 0 : Math.abs((points[p0i].getXf()+points[p3i].getXf())/2.0f - (points[p1i].getXf()+points[p2i].getXf())/2.0f);
      double height = points.length<4 ? 0 : Math.abs((points[p0i].getYf()+points[p1i].getYf())/2.0f - (points[p3i].getYf()+points[p2i].getYf())/2.0f);
      
      // For example, a width of 100 and a height of 40 give 0.4, which is below 0.48, so strength
      // keeps its near-zero start.
      double aspect_ratio = Math.min(width, height)/Math.max(width, height);
      
      double strength = 0.00000001;
      
      if( aspect_ratio>0.48 )  
        strength=1;

      
      // Multiplies each line pair strength
      for( FrameLinePair line_pair : m_line_pairs )
      {
        strength*=line_pair.getLinePairStrength();
      }
      // For example, with a passing aspect ratio and two pairs of strength 0.5 and 0.8, the result
      // is 1 times 0.5 times 0.8 times 100, which is 40.
      m_frame_strength=strength*100;
    
    }
    
    return m_frame_strength;
  }
 
  public static class FrameScoreComparator implements BinaryPredicate
  {
    private static final long serialVersionUID = -7258202949832637404L;

    @Override
    public boolean execute(Object o1, Object o2) 
    {
      if (! (o1 instanceof Frame)) return false;
      if (! (o2 instanceof Frame)) return false;
      Frame f1 = (Frame) o1;
      Frame f2 = (Frame) o2;

      // The test is strict, so frames with equal strength return false, and the predicate orders
      // the strongest frames first.
      if (f1.getFrameStrength()>f2.getFrameStrength()) return true;
      return false;
    }
  }


  @Override
  public void describe()
  {
    DebugOutput.println(toString()+" Frame Strength "+m_frame_strength);
    if( m_line_pairs!=null )
    {
      for( FrameLinePair line_pair : m_line_pairs )
        line_pair.describe();
    }
  }
  
  public boolean isCloseTo(Frame frame2,int threshold)
  {
    DList cplist = getPointList();
    DList cplist2 = frame2.getPointList();
    
    // Corners are matched by index, so both frames need at least four points listed in the same
    // order.
    if( ((Point)cplist2.at(0)).isAtOrCloseTo(((Point)cplist.at(0)),threshold) &&
        ((Point)cplist2.at(1)).isAtOrCloseTo(((Point)cplist.at(1)),threshold) &&
        ((Point)cplist2.at(2)).isAtOrCloseTo(((Point)cplist.at(2)),threshold) &&
        ((Point)cplist2.at(3)).isAtOrCloseTo(((Point)cplist.at(3)),threshold) 
    )
    {
      return true;
    }
    return false;
      
  }
  
  
  public static ArrayList<Frame> scaleFramesSizes(ArrayList<Frame> frame_list, double scale_factor )
  {
    ArrayList<Frame> resized_frame_list = new ArrayList<Frame>(); 
    
    for( int i=0; i<frame_list.size(); i++ )
    {
      Frame frame = frame_list.get(i);
      Frame resized_frame = frame.scaleFrameSize(scale_factor);
      resized_frame_list.add(resized_frame);
    }
    
    return resized_frame_list;
  }


  public Frame scaleFrameSize(double scale_factor )
  {
    
    DList point_list = getPointList();
    DList scaled_point_list = new DList();
    
    Point origin_point = new Point(0.0f,0.0f);
    
    Enumeration iterator = point_list.elements();
    
    while( iterator.hasMoreElements() )
    {
      Point point = (Point)iterator.nextElement();
      Point scaled_point = new Point(point.getXf(),point.getYf());
      // Each point is scaled about (0,0), so the frame's offset scales along with its size.
      scaled_point.scale((float)scale_factor, origin_point);
      scaled_point_list.add(scaled_point);
    }
    
    // The new frame is built from points only, so its strength stays -1 unless it is set.
    Frame scaled_frame = new Frame(scaled_point_list);
    
    return scaled_frame;
  }



}
