/*
 * Builds a copy of a timed pen path in which each point carries an estimated drawing speed, then
 * answers whether the pen was slow near a given point or path end. The constructor walks the
 * source points once, averaging the speeds of the segments before and after each interior point,
 * and records the highest of those averages. The speedSeemsConstrained methods compare the nearest
 * point's speed against a fixed fraction of that maximum.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class SpeedAttributedPath extends PenPath
{
  /**
   * The fraction of the maximum speed below which a point counts as slow; with a maximum of 10 the
   * cut-off is 4.
   */
  private static float sm_f_FACTORVALUE = 0.4f;
  /**
   * Holds the source path's point count, which can exceed the points added here because points
   * sharing a timestamp are skipped.
   */
  int       numPoints = 0;
  float     m_f_maxSpeed = 0.0f;
  float     m_f_avgSpeed;

  public SpeedAttributedPath( PenPath timedPath )
  {
    long  finalTime = ((PenPoint)( timedPath.getHeadPoint() )).getTime();
    long  initialTime = ((PenPoint)( timedPath.getTailPoint() )).getTime();
    float length = timedPath.getPathLength();
    // Head time is the end and tail time the start, so this is total length over total duration.
    m_f_avgSpeed = length / ((float) finalTime - initialTime);

    int val = 1;
    numPoints = timedPath.size();
    // A source with zero or one point leaves this path empty.
    if( numPoints > 1 )
    {
      Enumeration iterator = timedPath.elements();
      PenPoint previous = (PenPoint)(iterator.nextElement());
      // The first point gets speed zero because it has no incoming segment.
      add( new SpeedAttributedPoint( previous, 0.0f ) );

      PenPoint current = (PenPoint)(iterator.nextElement());
      float    timeDif = current.getTime() - previous.getTime();
      // avoid division by zero for identical timestamps
      if( timeDif == 0.0f )
      {
        timeDif = 1.0f;
        DebugOutput.println( "TimeDif 0 here ***" );
      }
      float    speedp2c = Geometry.twoPointDistance( previous, current ) / timeDif;  

      while( iterator.hasMoreElements() )
      {
        PenPoint next = (PenPoint)(iterator.nextElement());
        timeDif = next.getTime() - current.getTime();
        // A next point with the same timestamp as current is dropped: nothing is added and current
        // stays put, so the following point is measured from the same current.
        if( timeDif != 0.0f )
        {
          val++;

          float speedc2n = Geometry.twoPointDistance( current, next ) / timeDif;

          // For example, 10 units in 2 ticks gives 5 and 6 units in 3 ticks gives 2, so the point
          // gets 3.5.
          float averagespeed = (speedp2c + speedc2n) / 2.0f;
          if( averagespeed > m_f_maxSpeed )
          {
            m_f_maxSpeed = averagespeed;
          }

          add( new SpeedAttributedPoint( current, averagespeed ) );

          speedp2c = speedc2n;
          previous = current;
          current = next;
        }
      }
      // The last point also gets speed zero because it has no outgoing segment.
      add( new SpeedAttributedPoint( current, 0.0f ) );
    }
  }
  
  public boolean speedSeemsConstrained( Point p )
  {
    // find near point to p
    SpeedAttributedPoint nearPoint = (SpeedAttributedPoint)(getNearestPoint( p ));
    float nearSpeed = nearPoint.getSpeed();
    // Strictly less than, so if the maximum is zero no point counts as slow.
    return nearSpeed < sm_f_FACTORVALUE * m_f_maxSpeed;
  }
  
  public boolean speedSeemsConstrained( Path p )
  {
    // A path counts as constrained when either end is near a slow point.
    if( (!speedSeemsConstrained( p.getHeadPoint() )) &&
        (!speedSeemsConstrained( p.getTailPoint() )) )
    {
      return( false );
    }
    else
    {
      return( true );
    }
  }

  static final long serialVersionUID = -7492218872771237242L;
}
