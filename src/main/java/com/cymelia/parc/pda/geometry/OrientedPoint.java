package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
  A Point having, in addition, a (float) orientation. Operations
  similar to Point are available. The orientation is whatever the
  user says it is!
*/

public class OrientedPoint extends Point {

   /**
    * Orientation is stored as a float, so the double constructors narrow it. Its unit is neither
    * checked nor normalized.
    */
   protected float m_f_or;

   /** unique identifier for this class, needed by Serializable mechanism */
   static final long serialVersionUID = 207777777912788384L;

  /** default constructor, set point to (0,0)
    */
   public OrientedPoint() {
       super( 0.0F, 0.0F );
       m_f_or = 0;
   }

  /** constructor with x, y, orientation coordinates
    * @param f_x x coordinate
    * @param f_y y coordinate
    * @param f_or orientation angle, expected to be in radians (user's choice)
    */
   public OrientedPoint( float f_x, float f_y, float f_or ) {
     super( f_x, f_y );
     m_f_or = f_or;
   }

  /** constructor with x, y orientation coordinates
    * @param d_x x coordinate
    * @param d_y y coordinate
    * @param d_or orientation angle, expected to be in radians (user's choice)
    */
   public OrientedPoint( double d_x, double d_y, double d_or ) {
     super( d_x, d_y );
     m_f_or = (float) d_or;
   }

  /** constructor usefull for applying orientation to an existing point
    * @param point Point instance from which to construct OrientedPoint
    * @param f_or orientation angle, expected to be in radians (user's choice)
    */
  public OrientedPoint( Point point, float f_or ) {
    super( point );
    m_f_or = f_or;
  }

  /** constructor usefull for applying orientation to an existing point
    * @param point Point instance from which to construct OrientedPoint
    * @param f_or orientation angle, expected to be in radians (user's choice)
    */
  public OrientedPoint( Point point, double f_or ) {
    super( point );
    m_f_or = (float) f_or;
  }

  /**
   * Integer coordinates go to Point's int constructor; the orientation is kept as given.
   */
  public OrientedPoint( int i_x, int i_y, float f_or )
  {
    super( i_x, i_y );
    m_f_or = f_or;
  }

  /** constructor usefull for duplicating an existing oriented point
    * @param anOrientedPoint OrientedPoint instance from which to copy the coordinates
    */
  public OrientedPoint( OrientedPoint anOrientedPoint ) {
    super( anOrientedPoint );
    m_f_or = anOrientedPoint.m_f_or;
  }

  /** displace the point sideways (w.r.t. its orientation) by the given amount
    * @param f_dsw amount to displace
    */
  public void displaceSideways( float f_dsw ) {
     // Sine scales the x shift and cosine the y shift. The orientation itself is left unchanged.
     this.m_f_x += ( f_dsw *  Fmath.sin( m_f_or ) );
     this.m_f_y += ( f_dsw *  Fmath.cos( m_f_or ) );
  }

  /** print point coordinates
    */
  public void print() {
     // Prints only the coordinates, not the orientation.
     DebugOutput.print( "opr(" + m_f_x + ", " + m_f_y + ")" );
  }

  /** retrieve orientation value
    * @return orientation value
    */
  synchronized public float getOr() {
       // Only these accessors lock. The constructors and displaceSideways read and write the
       // fields without synchronization.
       return m_f_or;
  }

  /** set orientation value
    * @param f_or orientation value
    */
  synchronized public void setOr( float f_or ) {
    m_f_or = f_or;
  }

} // end of class
