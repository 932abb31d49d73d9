/*
 * Represents one skeleton curve of a stroke, with a junction at each end, per-point width data and
 * a sorted list of valid index ranges given as int pairs of start and end, both inclusive. Static
 * helpers turn curve arrays into spines and filter lists of spines by average width or by valid
 * length over width. The valid-segment methods assume the list is sorted ascending with ranges
 * that do not overlap. A null list means every point is valid, while a non-null empty list means
 * none are.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.Vector;

public class Spine extends CurveArray
{

protected Junction m_tailJunction;
protected Junction m_headJunction;
protected Junction m_firstJunction;
protected Junction m_lastJunction;

public Spine( int length, int degree )
{
  super( length, degree );
}

public Spine( Point[] point_array, int degree )
{
  super( point_array, degree );
}

public Spine( CurveArray ca, int degree )
{
  super( ca.getPoints(), degree );
  m_i_length = ca.getNumberOfPoints();
}

public Spine( Path aPath, int degree )
{
  super( aPath.asCurveArray() );
  setType( degree );
}

public Spine( int[] xys, int degree )
{
  super( new Path( xys ).asCurveArray() );
  setType( degree );
}

/**
 * Each spine returned has both end junctions, since ensureJunctions runs before it is added.
 */
public static Vector spinesFromCurveArrays( Vector  cas,
                                            int     i_type )
{
  int i_numCas = cas.size();
  Vector v_return = new Vector( i_numCas );
  for( int i = 0; i < i_numCas; i++ )
  {
    CurveArray theCurve = (CurveArray)(cas.elementAt( i ));
    Spine theSpine = new Spine( theCurve, i_type );
    theSpine.ensureJunctions();
    v_return.addElement( theSpine );
  }
  return( v_return );
}

/***
**** DEBUG
***/

public void describe()
{
  // Both junctions must be set, for example by ensureJunctions, because their toString is called
  // directly.
  DebugOutput.println( toString() +
                      " length: " + m_i_length +
                      " closed: " + m_b_closed +
                      " hole: " + m_b_hole +
                      " tail: " + m_tailJunction.toString() + 
                      " head: " +  m_headJunction.toString());
}

public void ensureJunctions()
  {
  // Only missing junctions are created, so junctions assigned earlier are kept.
  if( m_tailJunction == null )
  {
    Point tailPoint = getTailPoint();
    m_tailJunction = new Junction( tailPoint.getXf(), tailPoint.getYf(), this );
  }
  if( m_headJunction == null )
  {
    Point headPoint = getHeadPoint();
    m_headJunction = new Junction( headPoint.getXf(), headPoint.getYf(), this );
  }
}

public void assignJunctions( Junction aJunctionA, Junction aJunctionB )
{
  // Exact location matches decide first, then distance, and junction A's matches are checked
  // before B's. Say A lies on the head point and B on neither end: A becomes head and B tail.
  if( aJunctionA.getPoint().sameLoc( m_points[ 0 ] ) ) // check tail first
  {
    m_tailJunction = aJunctionA;
    m_headJunction = aJunctionB;
  }
  else if( aJunctionA.getPoint().sameLoc( m_points[ m_i_length - 1 ] ) ) // then head
  {
    m_tailJunction = aJunctionB;
    m_headJunction = aJunctionA;
  }
  else if( aJunctionB.getPoint().sameLoc( m_points[ 0 ] ) ) // check tail first
  {
    m_tailJunction = aJunctionB;
    m_headJunction = aJunctionA;
  }
  else if( aJunctionB.getPoint().sameLoc( m_points[ m_i_length - 1 ] ) ) // then head
  {
    m_tailJunction = aJunctionA;
    m_headJunction = aJunctionB;
  }
  // ...or choose based on distance
  else if( aJunctionA.distanceTo( m_points[ 0 ].getXf(), m_points[ 0 ].getYf() ) <
           aJunctionB.distanceTo( m_points[ 0 ].getXf(), m_points[ 0 ].getYf() ) )
  {
    m_tailJunction = aJunctionA;
    m_headJunction = aJunctionB;
  }
  else
  {
    m_tailJunction = aJunctionB;
    m_headJunction = aJunctionA;
  }
}

public void      drawSelfIntoArray( GeometryDataObject[][]  detectionArray,
                                    float                   f_xOffset,
                                    float                   f_yOffset )
{
  // Coordinates are shifted by the offsets and truncated to int, so the array must cover every
  // shifted point. The loop runs over the whole m_points array.
  for( int i = 0; i < m_points.length; i++ )
  {
    Point aPoint = m_points[ i ];
    detectionArray[ (int)(aPoint.getXf() + f_xOffset) ][ (int)(aPoint.getYf() + f_yOffset) ] = (GeometryDataObject)this;
  }
  if( m_tailJunction != null )
  {
    detectionArray[ (int)(m_tailJunction.getXf() + f_xOffset) ][ (int)(m_tailJunction.getYf() + f_yOffset) ] = (GeometryDataObject)this;
  }
  if( m_headJunction != null )
  {
    detectionArray[ (int)(m_headJunction.getXf() + f_xOffset) ][ (int)(m_headJunction.getYf() + f_yOffset) ] = (GeometryDataObject)this;
  }
}

static public void tellSpinesValidSegments( DList spine_list )
{
  Enumeration iterator = spine_list.elements();
  while( iterator.hasMoreElements() )
  {
    Spine spine = (Spine) iterator.nextElement();
    spine.tellValidSegments();
  }
}

public void tellValidSegments()
{
  DebugOutput.print( toString() + " length: " + getNumberOfPoints() + "  ");

  if( m_valid_segment_list != null )
  {
    Enumeration iterator = m_valid_segment_list.elements();
    while( iterator.hasMoreElements() )
    {
      int[] intpair = (int[]) iterator.nextElement();
      DebugOutput.print( " (" + intpair[ 0 ] + ", " + intpair[ 1 ] + ")" );
    }
  }
  DebugOutput.println( " " );
}

static public DList findValidSegmentAnomalies( DList spines )
{
  Enumeration iterator = spines.elements();
  DList bad_spines = new DList();
  while( iterator.hasMoreElements() )
  {
    Spine spine = (Spine)(iterator.nextElement());
    // A spine is added once for each check it fails, so one failing both appears twice.
    DList valid_segments = spine.getValidSegments();

    // grab the first element
    if( valid_segments != null && valid_segments.size() > 0 )
    {
      int[] segment = (int[]) valid_segments.at( 0 );

      // A start below zero or an end at or past the point count lies outside the spine's indices.
      if( segment[ 0 ] < 0 )
      {
        bad_spines.add( spine );
      }

      segment = (int[]) valid_segments.at( valid_segments.size() - 1 );

      if( segment[ 1 ] >= spine.getNumberOfPoints() )
      {
        bad_spines.add( spine );
      }
    }
  }

  return bad_spines;
}

public DList getValidSegmentList()
{
  return m_valid_segment_list;
}

public DList getValidSegments()
{
  return m_valid_segment_list;
}

// * sets valid points in array to true:
// * used to combine results of many spines in a stroke

public void stuffValidSegmentArray( boolean[] segment_validity_array )
{
  // With no list the array is left untouched rather than filled with true.
  if( m_valid_segment_list == null )
  {
    return;
  }

  // Tracks the first index after the previous valid range, so the gap before each range is
  // cleared. For 10 points with ranges (2,4) and (7,7): 0-1 false, 2-4 true, 5-6 false, 7 true,
  // 8-9 false.
  int last_invalid_index = 0;  

  Enumeration iterator = m_valid_segment_list.elements();
  while( iterator.hasMoreElements() )
  {
    int[] valid_segment = (int[]) iterator.nextElement();
    int segment_start = valid_segment[ 0 ];
    int segment_end   = valid_segment[ 1 ];

    int i;
    for( i = last_invalid_index; i < segment_start; i++ )
    {
      segment_validity_array[ i ] = false;
    }
    for( i = segment_start; i <= segment_end; i++ )
    {
      segment_validity_array[ i ] = true;
    }
    last_invalid_index = segment_end + 1;
  }
  // The caller's array needs at least getNumberOfPoints entries.
  for( int i = last_invalid_index; i < getNumberOfPoints(); i++ )
  {
    segment_validity_array[ i ] = false;
  } 
}

// * return num valid elements in segment array

public int getValidSegmentLength()
{
  if( m_valid_segment_list == null )
  {
    // No list means the whole spine counts as valid.
    return getNumberOfPoints();
  }

  int total_valid_segment_length = 0;

  Enumeration iterator = m_valid_segment_list.elements();
  while( iterator.hasMoreElements() )
  {
    int[] valid_segment = (int[]) iterator.nextElement();

    // Each segment adds end minus start plus one, so (13,45) adds 33 and a one-point segment (5,5) adds 1.
    total_valid_segment_length += valid_segment[ 1 ] - valid_segment[ 0 ] + 1; 
  }

  return total_valid_segment_length;
}

//  *** trimOffInvalidEnds ***
// ... takes the span of valid segments and returns a new points array that
// ... includes only this, with invalid ends trimmed off.
// ... so if the valid segments were (13,45), (47,50) and (55,56), the
// ... valid part of the spine is the segment from 13 to 56.

public Spine trimOffInvalidEnds()
{
  Point[] points = getPoints();

  if( m_valid_segment_list == null )
  {
    // Returns this same object, not a copy.
    return this;
  }
  else if( getValidSegmentLength() == 0 )
  {
    // A list with no valid points yields a new spine holding every point.
    return new Spine(points, getType());
  }
  else
  {
    int[] valid_segment;
    valid_segment = (int[]) m_valid_segment_list.front();
    int v1 = valid_segment[0];

    valid_segment = (int[]) m_valid_segment_list.back();
    int v2 = valid_segment[1];

    // Spans from the first range's start to the last range's end, gaps included: 56 - 13 + 1 = 44
    // points for the example above. The new spine has no junctions, widths or valid-segment list.
    int length = (v2 - v1) + 1;
    Point[] p = new Point[length];
    System.arraycopy(points, v1, p, 0, length);

    return new Spine(p, getType());
  }
}

/*****
**** JUNCTION STUFF
*****/

public Junction getTailJunction()
{
  return( m_tailJunction );
}
 
public void     setTailJunction( Junction aJunction )
{
  m_tailJunction = aJunction;
}

public Junction getHeadJunction()
{
  return( m_headJunction );
}

public void     setHeadJunction( Junction aJunction )
{
  m_headJunction = aJunction;
}

public Junction   getSpineOtherJunction( Junction junction )
{
  // Junctions are matched by identity; one that is neither end gives null.
  if( junction == m_tailJunction )
  {
    return( m_headJunction );
  }
  else if( junction == m_headJunction )
  {
    return( m_tailJunction );
  }
  else
  {
    return( null );
  }
}


/*****
**** STUFF ABOUT WHETHER A SPINE IS A STICK OR NON
*****/

public void     setAverageWidth( float val )
{
  m_average_width = val;
}

public float    getAverageWidth()
{
  return m_average_width;
}

public float getLengthWidthRatio()
{
  // Zero width returns zero instead of dividing. Otherwise valid length over width, so 30 valid
  // points at width 4 give 7.5.
  if (m_average_width == 0) return 0;

  int valid_length = getValidSegmentLength();
  return (valid_length/ m_average_width);
}

static public DList getSpinesAboveThresholdAverageWidth(  DList spine_list,
                                                          float threshold_width )
{
  DList result = new DList();
  Enumeration iterator = spine_list.elements();
  while( iterator.hasMoreElements() )
  {
    Spine spine = (Spine)(iterator.nextElement());

    // The width test is inclusive, unlike the strict ratio test below.
    if( spine.getAverageWidth() >= threshold_width )
    {
      result.add( spine );
    }
  }
  return result;
}

static public DList getSpinesAboveThresholdAverageLengthWidthRatio(  DList spine_list,
                                                                     float threshold_ratio )
{
  Enumeration iterator = spine_list.elements();
  DList result = new DList();
  while( iterator.hasMoreElements() )
  {
    Spine spine = (Spine)(iterator.nextElement());

    float width = spine.getAverageWidth();

    // Spines with zero or negative width are left out whatever their length.
    if( width > 0 ) // avoid dangerous division by zero
    {
      int valid_segment_length = spine.getValidSegmentLength();

      if( valid_segment_length / width > threshold_ratio )
      {
        result.add( spine );
      }
    }
  }
  return result;
}

/**
 * Per-point widths.
 */
public float[] m_local_width          = null;
/**
 * Zero means no width has been set, which the ratio methods treat specially.
 */
public float   m_average_width        = 0.0f;
/**
 * Holds int[2] start and end pairs, inclusive, sorted ascending; null means every point is valid.
 */
public DList   m_valid_segment_list   = null;

static final long serialVersionUID = 2402294688391632163L;

}
