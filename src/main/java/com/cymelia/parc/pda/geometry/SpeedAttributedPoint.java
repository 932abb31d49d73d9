/*
 * A pen point carrying a speed value, built from another point's coordinates.
 */
package com.cymelia.parc.pda.geometry;

public class SpeedAttributedPoint extends PenPoint
{
  protected float m_f_speed;
  public SpeedAttributedPoint( PenPoint timedPoint, float speed )
  {
    super( timedPoint.getXf(), timedPoint.getYf() );
    m_f_speed = speed;
  }
  
  public float getSpeed()
  {
    return( m_f_speed );
  }

  static final long serialVersionUID = -6944300586136214395L;
}
