package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import jigl.image.BinaryImage;

/**
 * Static helpers for plane geometry in screen coordinates, where y grows downward. Orientations
 * flip y so that a positive angle points up the screen: a segment end at orientation PI/2 lies
 * above its center. Angles are radians except in the Ttheta family, which works in degrees.
 */
public final class Geometry
//====================
{

  /**
   * 3.1416 is just above PI (3.14159...), so a difference of exactly PI still passes the <= tests
   * that use it. The PI/2 and PI/4 constants are chosen the same way.
   */
  public static final float PI_PLUS_EPSILON = 3.1416f;
  public static final double PI_PLUS_EPSILON_D = 3.1416;
  public static final float PI_OVER_2_PLUS_EPSILON = 1.5708f;
  public static final double PI_OVER_2_PLUS_EPSILON_D = 1.5708;
  public static final float PI_OVER_4_PLUS_EPSILON = 0.7854f;

  /**
   * NORTH to WEST are 0 to 3 in clockwise order, so the opposite direction is (d + 2) % 4. HEAD
   * and TAIL reuse 0 and 2 so the same call swaps them. VERTICAL and HORIZONTAL share their values
   * with NORTH_OR_SOUTH and EAST_OR_WEST.
   */
  public static final int UNDEFINED = -1;
  public static final int NORTH = 0;
  public static final int EAST = 1;
  public static final int SOUTH = 2;
  public static final int WEST = 3;
  public static final int NORTH_OR_SOUTH = 101;
  public static final int VERTICAL = 101;
  public static final int EAST_OR_WEST = 202;
  public static final int HORIZONTAL = 202;
  public static final int HEAD = 0;
  public static final int TAIL = 2;
  public static final int HEAD_OR_TAIL = 101;
  public static final int FW = 0; 	public static final int FORWARD = 0;
  public static final int RW = 1; 	public static final int REARWARD = 1;
  public static final int BW = 1;   public static final int BACKWARD = 1;
  /**
   * 0 and 1, so oppositeRotation swaps them with (r + 1) % 2.
   */
  public static final int CW = 0;  	
  public static final int CCW = 1;
  public static final int ALIGNMENT = 2;
  public static final int RIGHTALIGNED = 0;
  public static final int LEFTALIGNED = 1;
  public static final int CENTERALIGNED = 2;
  /**
   * These three values match the return codes of lines_intersect.
   */
  public static final int DONT_INTERSECT = 0;
  public static final int DO_INTERSECT = 1;
  public static final int PARALLEL = 2;
  //*** point between tolerance
  protected static final float POINT_BETWEEN_TOL = 0.001f;

  /**
   * Curvatures below this (a radius above 10000) are treated as straight by the arc methods.
   */
  public static final double STRAIGHT_CURVATURE_THRESHOLD = 1.0e-4;
  


//==================================================================

  public static String returnQORDescriptionString(int qor)
  {
    // Only VERTICAL, HORIZONTAL and UNDEFINED have names; NORTH to WEST and other values give
    // "UNKNOWN QOR".
    if (qor == VERTICAL)
    {
      return ("VERTICAL");
    } else if (qor == HORIZONTAL)
    {
      return ("HORIZONATAL");
    } else if (qor == UNDEFINED)
    {
      return ("UNDEFINED");
    }
    return ("UNKNOWN QOR");
  }

  /**
   * Meaningful only for 0 to 3; UNDEFINED (-1) gives 1.
   */
  public static int oppositeDirection(int direction) 
  {return((direction+2)%4);}
  public static int oppositeRotation(int rotation) 
  {return((rotation+1)%2);}
  public static int oppositeQDir(int qdirection)
  {
    // Any value other than the two axis codes maps to UNDEFINED.
    if (qdirection == HORIZONTAL)
    {
      return (VERTICAL);
    } else if (qdirection == VERTICAL)
    {
      return (HORIZONTAL);
    } else
    {
      return (UNDEFINED);
    }
  }
  public static int orToQor(float or)
  // quantize an orientation to one of eight orientations (multiples of PI/4)
  {
    float fqor;
    int qor;

    or = Fmath.within_180_Bounds(or);
    // Negative angles are shifted up a full turn so the index counts counterclockwise from 0.
    if (or < 0)
    {
      or += Fmath.F_2PI;
    }
    // Example: an angle of 1.0 gives 1.0 / 0.7854 = 1.27, index 1. A value just below 2PI rounds
    // to 8, which % 8 folds back to 0.
    fqor = Fmath.round(or / Fmath.F_PI_OVER_4);
    qor = (int) fqor % 8;

    return qor;
  }
  //===================================================

  public static float straightenOutOrientation(float this_orientation, float prev_orientation,
    int straighten_out_180_degrees_p)
  //===========================================================================
  //<The purpose of this function is to make this_or relative to the coordinates
  // of base_or (which must have a value between -PI and PI).
  //>relative orientation
  {
    return straightenOutOrientationAux(this_orientation, prev_orientation, straighten_out_180_degrees_p, 0);
  }

  /**
   * Shifts this_orientation by whole turns (2PI) until it lies within PI of prev_orientation.
   * Example: this 7.0, prev 0.5 gives 7.0 - 6.283 = 0.717. With straighten_out_180_degrees_p
   * nonzero, an exact PI difference returns prev_orientation instead. This only happens on the
   * first call, because the recursive calls pass 0 for the flag.
   */
  public static float straightenOutOrientationAux(float this_orientation, float prev_orientation,
    int straighten_out_180_degrees_p, int overflow_count)
  {
    float absdor;
    // The count is incremented after the test. More than 100 nested shifts (about 628 radians of
    // difference) log a message and return 0.
    if (overflow_count++ > 100)
    {
      DebugOutput.println("straightenOutOrientationAux is in an infinite loop: this_orientation: "+this_orientation+" prev_orientation: "+prev_orientation);
      return(0.0f); // safety valve
    }
    
    absdor = Fmath.abs(this_orientation - prev_orientation);
    // Exact float equality, so a difference one rounding step away from Fmath.F_PI is handled as
    // an ordinary difference.
    if (absdor == Fmath.F_PI && straighten_out_180_degrees_p != 0)
    {
      return (prev_orientation);
    }
    if (absdor <= PI_PLUS_EPSILON)
    {
      return (this_orientation);
    }
    if (this_orientation > prev_orientation)
    {
      return straightenOutOrientationAux(this_orientation - Fmath.F_2PI, prev_orientation, 0, overflow_count);
    } else //   (this_orientation <= prev_orientation) 
    {
      return straightenOutOrientationAux(this_orientation + Fmath.F_2PI, prev_orientation, 0, overflow_count);
    }
  } // end straightenOutOrientationAux


  /**
   * No 180-degree handling: a difference of exactly PI is returned unchanged.
   */
  public static float straightenOutOrientation(float this_orientation, float prev_orientation)
  //==================================================================
  {
    return(straightenOutOrientationAux(this_orientation, prev_orientation, 0));
  }


  /**
   * In this three-argument overload the third argument is the recursion count, not the 180-degree
   * flag; the flagged variant takes four arguments.
   */
  public static float straightenOutOrientationAux(float this_orientation, float prev_orientation,
    int overflow_count)
  //=========================================================================
  //<The purpose of this function is to make this_or relative to the coordinates
  // of base_or (which must have a value between -PI and PI).
  //> relative or 
  {
    float absdor;
    // Gives up after more than 100 nested shifts, logging and returning 123.456f.
    if (overflow_count++ > 100)
    {
      DebugOutput.println("straightenOutOrientationAux is in an infinite loop: this_orientation: "+this_orientation+" prev_orientation: "+prev_orientation);
      s.pause();
      return(123.456f); // safety valve
    }
    
    absdor = Fmath.abs(this_orientation - prev_orientation);
    if (absdor <= PI_PLUS_EPSILON)
    {
      return (this_orientation);
    }
    if (this_orientation > prev_orientation)
    {
      return straightenOutOrientationAux(this_orientation - Fmath.F_2PI, prev_orientation, overflow_count);
    } else
    { //* don't need check here - must be <= prev_orientation
      return straightenOutOrientationAux(this_orientation + Fmath.F_2PI, prev_orientation, overflow_count);
    }
  } // end straightenOutOrientationAux

  public static double straightenOutOrientation(double this_orientation, double prev_orientation,
    int straighten_out_180_degrees_p)
  //==================================================
  {
    return(straightenOutOrientationAux(this_orientation, prev_orientation, straighten_out_180_degrees_p, 0));
  }

  public static double straightenOutOrientationAux(double this_orientation, double prev_orientation,
    int straighten_out_180_degrees_p, int overflow_count)
  //==================================================
  {
    double absdor;
    if (overflow_count++ > 100)
    {
      DebugOutput.println("straightenOutOrientationAux is in an infinite loop: this_orientation: "+this_orientation+" prev_orientation: "+prev_orientation);
      return(0.0); // safety valve
    }
    
    absdor = Fmath.abs(this_orientation - prev_orientation);
    if (absdor == Math.PI && straighten_out_180_degrees_p != 0)
    {
      return (prev_orientation);
    }
    if (absdor <= PI_PLUS_EPSILON_D)
    {
      return (this_orientation);
    }
    // The recursive calls pass overflow_count as the third argument. They therefore resolve to the
    // three-argument double overload, which has no 180-degree test.
    if (this_orientation > prev_orientation)
    {
      return straightenOutOrientationAux(this_orientation - 2.0 * Math.PI, prev_orientation, overflow_count);
    } else
    {
      return straightenOutOrientationAux(this_orientation + 2.0 * Math.PI, prev_orientation, overflow_count);
    }
  } // end straightenOutOrientationAux

  public static double straightenOutOrientation(double this_orientation, double prev_orientation)
  //==================================================
  {
    return(straightenOutOrientationAux(this_orientation, prev_orientation, 0));
  }

  public static double straightenOutOrientationAux(double this_orientation, double prev_orientation,
    int overflow_count)
  //=========================================================================
  {
    double absdor;
    if (overflow_count++ > 100)
    {
      DebugOutput.println("straightenOutOrientationAux is in an infinite loop: this_orientation: "+this_orientation+" prev_orientation: "+prev_orientation);
      return(0.0); // safety valve
    }
    
    absdor = Fmath.abs(this_orientation - prev_orientation);
    if (absdor <= PI_PLUS_EPSILON_D)
    {
      return (this_orientation);
    }
    if (this_orientation > prev_orientation)
    {
      return straightenOutOrientationAux(this_orientation - 2.0 * Math.PI, prev_orientation, overflow_count);
    } else
    { //* don't need check here - must be <= prev_orientation
      return straightenOutOrientationAux(this_orientation + 2.0 * Math.PI, prev_orientation, overflow_count);
    }
  } // end straightenOutOrientationAux

  public static float sOO(float this_orientation, float prev_orientation)
  //===========================================================================
  //<The purpose of this function is to make this_or relative to the coordinates
  // of base_or (which must have a value between -PI and PI).
  //>relative orientation
  {
    // Like straightenOutOrientation with the flag set, except that the exact-PI test here is
    // unconditional. After one shift the rest is delegated to the two-argument float version.
    float absdor;

    absdor = Fmath.abs(this_orientation - prev_orientation);
    if (absdor == Fmath.F_PI)
    {

      return (prev_orientation);
    }
    if (absdor <= PI_PLUS_EPSILON)
    {
      return (this_orientation);
    }
    if (this_orientation > prev_orientation)
    {
      return straightenOutOrientation(this_orientation - Fmath.F_2PI,
        prev_orientation);
    } else // this_orientation < prev_orientation
    {
      return straightenOutOrientation(this_orientation + Fmath.F_2PI,
        prev_orientation);
    }
  } // end sOO

  /* this function shifts angle by multiples of PI until it lies within
   +/- PI/2 of reference_angle.
   */
  public static float jiveOrientation_180(float angle, float reference_angle)
  {
    // Shifts by PI rather than 2PI, since theta and theta + PI describe the same line. Example:
    // angle 3.0 with reference 0 becomes 3.0 - 3.1416 = -0.142.
    float x;

    x = Math.abs(angle - reference_angle);
    if (x < PI_OVER_2_PLUS_EPSILON)
    {
      return (angle);
    }
    if (angle > reference_angle)
    {
      return (jiveOrientation_180(angle - Fmath.F_PI, reference_angle));
    } else // must be angle <= orientation
    {
      return (jiveOrientation_180(angle + Fmath.F_PI, reference_angle));
    }
  }

  public static double jiveOrientation_180(double angle, double reference_angle)
  //==================================================
  {
    double x;
    x = Math.abs(angle - reference_angle);
    if (x < PI_OVER_2_PLUS_EPSILON_D)
    {
      return (angle);
    }
    if (angle > reference_angle)
    {
      return (jiveOrientation_180(angle - Math.PI, reference_angle, 0));
    } else // must be angle <= orientation
    {
      return (jiveOrientation_180(angle + Math.PI, reference_angle, 0));
    }
  } // end jiveOrientation_180

  public static double jiveOrientation_180(double angle, double reference_angle, int count)
  //==================================================
  {
    double x;
    x = Math.abs(angle - reference_angle);
    // After more than 20 shifts each further call logs a message, but shifting continues until the
    // angle is in range.
    if (count++ > 20)
    {
      DebugOutput.println("jiveOrientation_180 is out of control angle: "+angle+" reference_angle: "+reference_angle);
      s.pause();
    }
    if (x < PI_OVER_2_PLUS_EPSILON_D)
    {
      return (angle);
    }
    if (angle > reference_angle)
    {
      return (jiveOrientation_180(angle - Math.PI, reference_angle, count));
    } else // must be angle <= orientation
    {
      return (jiveOrientation_180(angle + Math.PI, reference_angle, count));
    }
  } // end jiveOrientation_180

  /* this function shifts angle by multiples of PI/2 until it lies within
   +/- PI/4 of reference_angle.
   */
  public static float jiveOrientation_90(float angle, float reference_angle)
  {
    // Quarter-turn version: directions a multiple of PI/2 apart are treated as equivalent.
    // Example: angle 2.0 with reference 0 becomes 2.0 - 1.5708 = 0.429.
    float x;

    x = Math.abs(angle - reference_angle);
    if (x < PI_OVER_4_PLUS_EPSILON)
    {
      return (angle);
    }
    if (angle > reference_angle)
    {
      return (jiveOrientation_90(angle - Fmath.F_PI_OVER_2, reference_angle));
    } else // must be angle <= orientation
    {
      return (jiveOrientation_90(angle + Fmath.F_PI_OVER_2, reference_angle));
    }
  }

  /* this function is like the straighten orientation function, only works 
   better for near-parallel lines.  */
  public static float jiveOrientation_180_Weakly(float angle, float reference_angle)
  {
    float x;

    x = Math.abs(angle - reference_angle);
    // The first test wraps the raw difference with within_180_Bounds. An angle about a full turn
    // from the reference can therefore be returned unshifted; otherwise the work goes to
    // jiveOrientation_180.
    if (Fmath.abs(Fmath.within_180_Bounds(x)) < Fmath.F_PI_OVER_2)
    {
      return (angle);
    }
    if (angle > reference_angle)
    {
      return (jiveOrientation_180(angle - Fmath.F_PI, reference_angle));
    } else // must be angle <= orientation
    {
      return (jiveOrientation_180(angle + Fmath.F_PI, reference_angle));
    }
  }


//*****************************************************************

  public static float angleBetweenTwoLines(Point pointL1Start, Point pointL1End,
    Point pointL2Start, Point pointL2End)
  //*****************************************************************
  {
    double d_a1, d_a2;
    float f_diff;

    // atan of the slope gives the line direction in (-PI/2, PI/2), and adding PI to negative
    // values maps it to [0, PI). A vertical segment divides by zero in float, giving an infinite
    // slope and atan +/-PI/2.
    d_a1 = (Math.atan((pointL1End.getYf() - pointL1Start.getYf()) /
      (pointL1End.getXf() - pointL1Start.getXf())));
    d_a2 = (Math.atan((pointL2End.getYf() - pointL2Start.getYf()) /
      (pointL2End.getXf() - pointL2Start.getXf())));
    if (d_a1 < 0.0)
    {
      d_a1 += Math.PI;
    }
    if (d_a2 < 0.0)
    {
      d_a2 += Math.PI;
    }
    f_diff = Fmath.abs((float) (d_a1 - d_a2));
    // Folds the difference to the acute angle in [0, PI/2]. Example: directions of 10 and 170
    // degrees differ by 160, reported as 20.
    if (f_diff > Fmath.F_PI_OVER_2)
    { //* get acuteness
      f_diff = Fmath.F_PI - f_diff;
    }
    return f_diff;
  }

//*****************************************************************
  public static float counterclockwiseMeasuredDirection(float angle)
  //*****************************************************************
  {
    angle = Fmath.within_180_Bounds(angle);
    if (angle < 0)
    {
      angle += Fmath.F_2PI;
    }
    return angle;
  }
//*****************************************************************
  public static float clockwiseMeasuredDirection(float angle)
  //*****************************************************************
  {
    // Subtracts a single turn, so only inputs up to 2PI come out non-positive.
    if (angle > 0)
    {
      angle -= Fmath.F_2PI;
    }
    return angle;
  }

  public static float angleBetweenRadials(Point p_center,
    Point p_one, Point p_two)
  //**************************
// this function takes three radial vertices and calculates the angular
// component between the two.>
  {
    // Difference of two angles in [0, 2PI), so the result lies in (-2PI, 2PI) and is not wrapped.
    return (angleRadial(p_center, p_two) - angleRadial(p_center, p_one));
  }
  public static float angleRadial(IPoint p_center, IPoint p_one)
  //*************************************************************
// this function takes two radial vertices and calculates a corresponding
// angle with 0 orientation at the x-axis.>
  {
    float f_xcenter;
    float f_ycenter;
    float f_xone;
    float f_yone;
    float f_angle;

    f_xcenter = p_center.getXf();
    f_ycenter = p_center.getYf();
    f_xone = p_one.getXf();
    f_yone = p_one.getYf();

    //*** calculate orientation
    f_angle = Fmath.atan(Fmath.abs(f_ycenter - f_yone) /
      Fmath.abs(f_xcenter - f_xone));
    // y is flipped (a smaller y is north), and the quadrant angle from atan is placed by the
    // signs, so the result is in [0, 2PI). Example: center (0,0) with point (1,-1) gives PI/4;
    // with point (-1,1) it gives 5PI/4.
    if (f_xone >= f_xcenter)
    { //** east angle, need to do trig transform
      if (f_yone <= f_ycenter)
      { //*** in northeast quadrant, return the calculated angle
        return f_angle;
      }
      //*** in southeast quadrant, return corresponding angle
      return Fmath.F_2PI - f_angle;
    } //** west angle, need to do trig transform
     else if (f_yone <= f_ycenter)
    { //*** in northwest quadrant, return corresponding angle
      return Fmath.F_PI - f_angle;
    }
    //*** in southwest quadrant, return corresponding angle
    return f_angle + Fmath.F_PI;
  } //** end angleRadial


//================================================
  public static int getQuadrantForDirection(double direction)
  //================================================
  {
    // quadrants are defined like this:
    // counterclockwise, starting at north east (0, 0)
    //   2  :   1
    //      :
    // ---------------
    //      :
    //   3  :   4
    //      :
    
    direction = Fmath.within_180_Bounds(direction);
    // Boundaries: -PI/2 belongs to quadrant 3, while 0 and PI/2 belong to 1. A value no range
    // covers, such as NaN, logs a message and returns 0.
    if (direction >= -Fmath.F_PI && direction <= -Fmath.F_PI_OVER_2)
    {
      return (3);
    }
    if (direction > -Fmath.F_PI_OVER_2 && direction < 0)
    {
      return (4);
    }
    if (direction >= 0 && direction <= Fmath.F_PI_OVER_2)
    {
      return (1);
    }
    if (direction > Fmath.F_PI_OVER_2 && direction < Fmath.F_PI)
    {
      return (2);
    }
    DebugOutput.println("Geometry.getQuadrantForDirection could not determine the direction of "+direction);
    return (0);
  } // end getQuadrantForDirection


//===========================================================
  public static float Ttheta(IPoint p1, IPoint p2)
  //===========================================================
  {
    // Pseudo-angle in degrees in [0, 360) from p1 toward p2, with y flipped so up is positive. It
    // maps t = dy / (|dx| + |dy|) onto quarters. It is not a true angle, but it increases with the
    // true angle, which is enough for ordering directions as the convex hull does. Examples: up
    // 90, left 180, down 270, (3 right, 3 up) 45, (3 right, 1 up) 22.5 where the true angle is
    // 18.4. Coincident points give 0.
    float dx, dy, ax, ay, t;

    dx = p2.getXf() - p1.getXf();
    ax = Fmath.abs(dx);
    dy = p1.getYf() - p2.getYf();
    ay = Fmath.abs(dy);
    if ((dx == 0) && (dy == 0))
    {
      t = 0;
    } else
    {
      t = dy / (ax + ay);
    }
    // dx < 0 covers the left half (90 to 270); dy < 0 with dx >= 0 covers the lower right quarter
    // (270 to 360).
    if (dx < 0)
    {
      t = 2 - t;
    } else if (dy < 0)
    {
      t = 4 + t;
    }
    return t * 90;
  } // end Ttheta

//===========================================================
  public static double TthetaD(IPoint p1, IPoint p2)
  //===========================================================
  {
    // Same as Ttheta in double; the coordinates are still read as floats.
    double dx, dy, ax, ay, t;

    dx = p2.getXf() - p1.getXf();
    ax = Fmath.abs(dx);
    dy = p1.getYf() - p2.getYf();
    ay = Fmath.abs(dy);
    if ((dx == 0) && (dy == 0))
    {
      t = 0;
    } else
    {
      t = dy / (ax + ay);
    }
    if (dx < 0)
    {
      t = 2 - t;
    } else if (dy < 0)
    {
      t = 4 + t;
    }
    return t * 90;
  } // end TthetaD

//===========================================================
  public static float TthetaRevX(IPoint p1, IPoint p2)
  //===========================================================
// this is like Ttheta, only dx is taken as p1.x - p2.x
  {
    float dx, dy, ax, ay, t;

    // Negating dx mirrors left and right: a point to the left of p1 reads as 0 and one to the
    // right as 180.
    dx = p1.getXf() - p2.getXf();
    ax = Fmath.abs(dx);
    dy = p1.getYf() - p2.getYf();
    ay = Fmath.abs(dy);
    if ((dx == 0) && (dy == 0))
    {
      t = 0;
    } else
    {
      t = dy / (ax + ay);
    }
    if (dx < 0)
    {
      t = 2 - t;
    } else if (dy < 0)
    {
      t = 4 + t;
    }
    return t * 90;
  } // end TthetaRevX

//===========================================================
  public static float Ttheta_Within_180_Bounds(float ttheta)
  //===========================================================
  {
    // A single 360 shift: inputs in (-540, 540) come out in [-180, 180], so Ttheta's [0, 360)
    // becomes (-180, 180].
    if (ttheta > 180)
    {
      return (ttheta - 360);
    } else if (ttheta < -180)
    {
      return (ttheta + 360);
    }
    return ttheta;
  }


//=========================================
  public static float twoPointDistance(IPoint p1, IPoint p2)
  //=========================================
  {
    float x, y;

    x = p1.getXf() - p2.getXf();
    y = p1.getYf() - p2.getYf();
    return Fmath.sqrt(x * x + y * y);
  }

//=========================================
  public static float twoPointDistance(float x1, float y1, float x2, float y2)
  //=========================================
  {
    float x, y;

    x = x1 - x2;
    y = y1 - y2;
    return Fmath.sqrt(x * x + y * y);
  }

//=========================================
  public static double twoPointDistance(double x1, double y1, double x2, double y2)
  //=========================================
  {
    double x, y;

    x = x1 - x2;
    y = y1 - y2;
    return Fmath.sqrt(x * x + y * y);
  }

//=========================================
  public static float twoPointDistance(int x1, int y1, int x2, int y2)
  //=========================================
  {
    // The squares are summed in int, so the result is exact only while x*x + y*y stays below 2^31.
    // With both differences at 32768 it overflows.
    int x, y;

    x = x1 - x2;
    y = y1 - y2;
    return Fmath.sqrt(x * x + y * y);
  }

//**********************************************
  public static float twoPointDistanceSquared(IPoint p1, IPoint p2)
  //**********************************************
  {
    // Squared distance keeps the same ordering as distance, without the square root.
    float x, y;

    x = p1.getXf() - p2.getXf();
    y = p1.getYf() - p2.getYf();
    return (x * x + y * y);
  }

//**********************************************
  public static float twoPointDistanceSquared(float x1, float y1, float x2, float y2)
  //**********************************************
  {
    float x, y;

    x = x1 - x2;
    y = y1 - y2;
    return (x * x + y * y);
  }


//======================================================
  public static Point chooseNearestOfTwoPoints(Point p1,
    Point p2, Point target_point)
  //======================================================
// returns the nearer of p1 and p2>
  {
    float dist1, dist2;

    dist1 = twoPointDistanceSquared(p1, target_point);
    dist2 = twoPointDistanceSquared(p2, target_point);
    // Ties go to p2.
    if (dist1 < dist2)
    {
      return p1;
    };
    return p2;
  } // end chooseNearestOfTwoPoints

//======================================================
  public static Point twoPointsMidpoint(IPoint p1, IPoint p2)
  //======================================================
  {
    Point midpoint;

    midpoint = new Point((p1.getXf() + p2.getXf()) / 2.0f, (p1.getYf() + p2.getYf()) / 2.0f);
    return (midpoint);
  } // end twoPointsMidpoint

//======================================================
  public static float intervalOverlap(float a1, float a2, float b1, float b2)
  //======================================================
  {
    float a_l, a_r;  // left and right endpoints of a (i.e. a1 and a2)
    float b_l, b_r;  // left and right endpoints of b (i.e. b1 and b2)
    
    // Endpoints may come in either order. Example: a = (5, 2) and b = (3, 8) give 5 - 3 = 2.
    // Intervals that only touch fall through to these branches and give 0.
    a_l = Fmath.min(a1, a2); // left endpoint of a
    a_r = Fmath.max(a1, a2); // right endpont of a
    b_l = Fmath.min(b1, b2); // left endpoint of b
    b_r = Fmath.max(b1, b2); // right endpoint of b
    if (a_r < b_l) // a is entirely to the left of b and overlap will be zero
    {
      return 0;
    } else if (b_r < a_l) // b is entirely to the left of a and overlap will be zero 
    {
      return 0;
    } else if (a_l < b_l)
    {
      if (a_r < b_r) // a starts left of b and ends inside b
      {
        return (a_r - b_l);
      } else // a spans all of b
      {
        return (b_r - b_l);
      }
    } else // (a_l >= b_l) 
    {
      if (a_r < b_r) // b spans all of a 
      {
        return (a_r - a_l);
      } else // b starts left of a and ends inside a
      {
        return (b_r - a_l);
      }
    }
  }

//======================================================
  public static float intervalDistance(float a1, float a2, float b1, float b2)
  //======================================================
  {
    float a_l, a_r;  // left and right endpoints of a (i.e. a1 and a2)
    float b_l, b_r;  // left and right endpoints of b (i.e. b1 and b2)
    
    // Gap between the intervals, 0 when they overlap or touch. Example: (1, 2) and (7, 5) give 5 -
    // 2 = 3.
    a_l = Fmath.min(a1, a2); // left endpoint of a
    a_r = Fmath.max(a1, a2); // right endpont of a
    b_l = Fmath.min(b1, b2); // left endpoint of b
    b_r = Fmath.max(b1, b2); // right endpoint of b
    if (a_r < b_l) // a is entirely to the left of b
    {
      return b_l-a_r;
    } else if (b_r < a_l) // b is entirely to the left of a
    {
      return a_l-b_r;
    } else if (a_l < b_l)
    {
      if (a_r < b_r)
      {
        return(0); // overlap, no distance separating
      } else
      {
        return(0); // overlap, no distance separating
      }
    } else // (a_l >= b_l) 
    {
      if (a_r < b_r)
      {
        return(0); // overlap, no distance separating
      } else
      {
        return(0); // overlap, no distance separating
      }
    }
  }

//*****************************************************************************
  public static void projectPointOntoAxis(IPoint p0, float theta0, IPoint p,
    Point p_result)
  //*****************************************************************************
//*** p_result receives the coordinates of p along and across the axis; it may be the same object as p>
  {
    float cos_theta;
    float sin_theta;
    float dx;
    float dy;

    // Rotates p - p0 into the axis frame, with dy flipped so angles count up the screen. X is the
    // distance along theta0. Y is the distance across it and is negative to the left of the
    // direction, the side pointIsInLeftHalfPlaneDefinedByOP tests. Example: p0 (0,0), theta0 0, p
    // (3,-2) give (3, -2). All of p is read before p_result is written, which is why p_result may
    // be p.
    cos_theta = Fmath.cos(theta0);
    sin_theta = Fmath.sin(theta0);
    dx = p.getXf() - p0.getXf();
    dy = p0.getYf() - p.getYf();
    p_result.setX(dx * cos_theta + dy * sin_theta);
    p_result.setY(dx * sin_theta - dy * cos_theta);
  }

//*****************************************************************************
  public static void projectPointOntoAxis(OrientedPoint p0, IPoint p,
    Point p_result)
  //*****************************************************************************
//*** p_result receives the coordinates of p along and across the axis; it may be the same object as p>
  {
    float cos_theta;
    float sin_theta;
    float dx;
    float dy;

    cos_theta = Fmath.cos(p0.getOr());
    sin_theta = Fmath.sin(p0.getOr());
    dx = p.getXf() - p0.getXf();
    dy = p0.getYf() - p.getYf();
    p_result.setX(dx * cos_theta + dy * sin_theta);
    p_result.setY(dx * sin_theta - dy * cos_theta);
  } //** end projectPointOntoAxis


//*****************************************************************************
  public static void projectPointOntoAxis(OrientedPoint p0,
    float x, float y, Point p_result)
  //*****************************************************************************
//*** p_result receives the coordinates of (x,y) along and across the axis>
  {
    float cos_theta;
    float sin_theta;
    float dx;
    float dy;

    cos_theta = Fmath.cos(p0.getOr());
    sin_theta = Fmath.sin(p0.getOr());
    dx = x - p0.getXf();
    dy = p0.getYf() - y;
    p_result.setX(dx * cos_theta + dy * sin_theta);
    p_result.setY(dx * sin_theta - dy * cos_theta);
  } //** end projectPointOntoAxis
//*****************************************************************************
  public static void projectPointOntoAxis(float x0, float y0, float sin_theta,
    float cos_theta, float x, float y, Point p_result)
  //*****************************************************************************
//*** p_result receives the coordinates of (x,y) along and across the axis>
  {
    // Takes the sine and cosine already computed, so no trig is done here.
    float dx;
    float dy;
    dx = x - x0;
    dy = y0 - y;
    p_result.setX(dx * cos_theta + dy * sin_theta);
    p_result.setY(dx * sin_theta - dy * cos_theta);
  }
  public static void projectPointOntoAxis(float x0, float y0,
    float theta0, float sin_theta, float cos_theta, float x, float y, Point p_result)
  //*****************************************************************************
//*** p_result receives the coordinates of (x,y) along and across the axis>
  {
    float dx;
    float dy;

    dx = x - x0;
    dy = y0 - y;
    p_result.setX(dx * cos_theta + dy * sin_theta);
    p_result.setY(dx * sin_theta - dy * cos_theta);
  }
  public static void transformDXYToFrame(float x0, float y0, float orientation0,
    float x, float y, Point result)
  //******************************************************************************
  {
    float sin_or0;
    float cos_or0;

    // Maps frame coordinates to world coordinates. The local y is positive to the left of
    // orientation0, the opposite sign to the across value of projectPointOntoAxis. Example: frame
    // at (10,10) with orientation PI/2 (up the screen) and local (2, 0) give (10, 8).
    sin_or0 = Fmath.sin(orientation0);
    cos_or0 = Fmath.cos(orientation0);
    result.setX(x0 + (x * cos_or0 - y * sin_or0));
    result.setY(y0 - (x * sin_or0 + y * cos_or0));
  }

  public static void transformDXYToFrame(float x0, float y0, float sin_or0, float cos_or0,
    float x, float y, Point result)
  //*****************************************************************************
  {
    result.setX(x0 + (x * cos_or0 - y * sin_or0));
    result.setY(y0 - (x * sin_or0 + y * cos_or0));
  }
  public static void rotateLoc(Point subject_point, float dtheta, Point pivot)
  //===================================================================
  {
    float hyp, theta;

    // Rotates about pivot by dtheta, with positive values turning counterclockwise on screen; y is
    // flipped for atan2. Example: pivot (0,0), point (1,0), dtheta PI/2 move the point to (0,-1),
    // straight up.
    hyp = Geometry.twoPointDistance(subject_point, pivot);
    theta = Fmath.atan2(pivot.getYf() - subject_point.getYf(),
    		subject_point.getXf() - pivot.getXf());
    subject_point.setX(pivot.getXf() + hyp * Fmath.cos(dtheta + theta));
    subject_point.setY(pivot.getYf() - hyp * Fmath.sin(dtheta + theta));
  }
  public static void rotateLoc(Point subject_point, double dtheta, Point pivot)
  //===================================================================
  {
    double hyp;
    double theta;

    hyp = Geometry.twoPointDistance(subject_point, pivot);
    theta = Fmath.atan2(pivot.getYf() - subject_point.getYf(),
    		subject_point.getXf() - pivot.getXf());
    subject_point.setX(pivot.getXf() + hyp * Fmath.cos(dtheta + theta));
    subject_point.setY(pivot.getYf() - hyp * Fmath.sin(dtheta + theta));
  }
  public static void rotateLoc(OrientedPoint subject_point, float dtheta, Point pivot)
  //===================================================================
// like rotateLoc, but also rotates the orientation of the point
  {
    float hyp, theta;

    hyp = Geometry.twoPointDistance(subject_point, pivot);
    theta = Fmath.atan2(pivot.getYf() - subject_point.getYf(),
    		subject_point.getXf() - pivot.getXf());
    subject_point.setX(pivot.getXf() + hyp * Fmath.cos(dtheta + theta));
    subject_point.setY(pivot.getYf() - hyp * Fmath.sin(dtheta + theta));
    // The orientation turns by the same dtheta and is wrapped with within_180_Bounds.
    subject_point.setOr(Fmath.within_180_Bounds(subject_point.getOr() + dtheta));
  }

//===================================================================
  public static void scaleLoc(Point subject_point,
    float mag_factor, Point center)
//===================================================================
  {
    float dx, dy;

    // mag_factor 1 leaves the point in place, 0 collapses it onto center, and negative values
    // mirror it through center.
    dx = subject_point.getXf() - center.getXf();
    dy = subject_point.getYf() - center.getYf();
    subject_point.setX(center.getXf() + mag_factor * dx);
    subject_point.setY(center.getYf() + mag_factor * dy);
  } //**** end scaleLoc

//===================================================================
  public static void stretchLocX(Point subject_point,
    float x_stretch_factor, Point center)
//===================================================================
  {
    float dx;

    dx = subject_point.getXf() - center.getXf();
    subject_point.setX(center.getXf() + x_stretch_factor * dx);
  } //**** end stretchLocX

//===================================================================
  public static void stretchLocY(Point subject_point,
    float y_stretch_factor, Point center)
//===================================================================
  {
    float dy;

    dy = subject_point.getYf() - center.getYf();
    subject_point.setY(center.getYf() + y_stretch_factor * dy);
  } //**** end stretchLocY

//===================================================================
  public static void stretchLoc(Point subject_point,
    float x_stretch_factor, float y_stretch_factor, Point center)
//===================================================================
  {
    float dx, dy;

    dx = subject_point.getXf() - center.getXf();
    dy = subject_point.getYf() - center.getYf();
    subject_point.setX(center.getXf() + x_stretch_factor * dx);
    subject_point.setY(center.getYf() + y_stretch_factor * dy);
  } //**** end stretchLoc


  // transformXYToDXYInFrame
  // given a point (in world coordinates) and a local frame (expressed as an oriented point)
  // this method calculates the point expressed in local frame coordinates
  //   op0 - frame in which the new coordinates are expressed
  //   p_point - point to transform
  public static void transformXYToDXYInFrame( OrientedPoint op0, 
    IPoint p_point, Point p_result )
  {
    float xtr, ytr;
    float sin_or, cos_or;
    
    // The result Y is positive to the left of op0's direction, the negative of
    // projectPointOntoAxis's Y. This makes the method the exact inverse of
    // transformDXYInFrameToScreenXY. Example: op0 at (10,10) with orientation PI/2 and the point
    // (10,8) give (2, 0).
    xtr = p_point.getXf() - op0.getXf();
    ytr = op0.getYf() - p_point.getYf();
    sin_or = Fmath.sin(op0.getOr());
    cos_or = Fmath.cos(op0.getOr());
    p_result.setX(xtr*cos_or  + ytr*sin_or);
    p_result.setY(-xtr*sin_or  + ytr*cos_or);
  } //***** transformXYToDXYInFrame


  // transformXYToDXYInFrame
  // given a point (in world coordinates) and a local frame (origin p0, with the sine and cosine
  // of its orientation) this method calculates the point expressed in local frame coordinates
  //   p_point - point to transform
  public static void transformXYToDXYInFrame( IPoint p0, 
    float sin_or, float cos_or, IPoint p_point, Point p_result )
  {
    float xtr, ytr;
    
    xtr = p_point.getXf() - p0.getXf();
    ytr = p0.getYf() - p_point.getYf();
    p_result.setX(xtr*cos_or  + ytr*sin_or);
    p_result.setY(-xtr*sin_or  + ytr*cos_or);
  } //***** transformXYToDXYInFrame

  // transformDXYInFrameToScreenXY.
  //    this method takes a frame object (contains location x,y and orientation or
  // relative to global coordinate frame) and a point p_dxy (contains x,y
  // values relative to local coordinate frame) and calculates the corresponding
  // screen location (expressed in global frame
  // coordinates) and stores it in p_result
  public static void transformDXYInFrameToScreenXY( OrientedPoint op0, IPoint p_dxy,
    Point p_result
  ) {
  //IN   -op0 - describes the local frame
  //     - p_dxy - describes the coordinate locations to transform
  //OUT  -p_result - point in screen coordinates corresponding to p_dxy
    float sin_or, cos_or;
    
    sin_or = Fmath.sin(op0.getOr());
    cos_or = Fmath.cos(op0.getOr());
    // Same mapping as transformDXYToFrame, undoing transformXYToDXYInFrame.
    p_result.setX(op0.getXf() + p_dxy.getXf() * cos_or  - p_dxy.getYf() * sin_or);
    p_result.setY(op0.getYf() - p_dxy.getXf() * sin_or  - p_dxy.getYf() * cos_or);
    
  } //**** transformDXYInFrameToScreenXY 


  public static void transformDXYInFrameToScreenXY( IPoint p0, 
    float sin_or, float cos_or, IPoint p_dxy,
    Point p_result )
  {    
    p_result.setX(p0.getXf() + p_dxy.getXf() * cos_or  - p_dxy.getYf() * sin_or);
    p_result.setY(p0.getYf() - p_dxy.getXf() * sin_or  - p_dxy.getYf() * cos_or);
  } //***** transformDXYInFrameToScreenXY


//=============================================
  public static void scaleIRPTsAboutLoc(DList IRPT_list,
    float mag_factor, Point center)
//=============================================
//*** scales each object about center and invalidates its bounding box>
  {
    Enumeration iterator;
    IRigidPoseTransform irpt;

    iterator = IRPT_list.elements();
    while (iterator.hasMoreElements())
    {
      // Every element must implement both IRigidPoseTransform and IBoundingBox, or a cast fails.
      // The box is invalidated because scaling changes the object's extent.
      irpt = (IRigidPoseTransform) iterator.nextElement();
      irpt.scale(mag_factor, center);
      ((IBoundingBox) irpt).getBoundingBox().invalidate();
    };
  } //***** end scaleIRPTsAboutLoc



//=============================================
  public static void endpointsOfLSegment(float x0, float y0, float orientation, float length,
    Point p_result_head, Point p_result_tail)
//=============================================
  {
    float dx, dy;
    float length_over_2;

    // (x0, y0) is the midpoint, and the head lies half the length along orientation, up the screen
    // for positive angles. Example: center (0,0), orientation PI/2, length 4 give head (0,-2) and
    // tail (0,2).
    length_over_2 = length / 2.0f;
    dx = Fmath.cos(orientation) * length_over_2;
    dy = Fmath.sin(orientation) * length_over_2;
    p_result_head.setX(x0 + dx);
    p_result_head.setY(y0 - dy);
    p_result_tail.setX(x0 - dx);
    p_result_tail.setY(y0 + dy);
  } //**** end endpointsOfLSegment


//=============================================
  public static void endpointsOfLSegment(LSegment lsegment, Point p_result_head,
    Point p_result_tail)
//=============================================
  {
    float dx, dy;
    float length_over_2;
    float x0, y0, or;

    length_over_2 = lsegment.getLength() / 2.0f;
    or = lsegment.getOr();
    x0 = lsegment.getXf();
    y0 = lsegment.getYf();
    dx = Fmath.cos(or) * length_over_2;
    dy = Fmath.sin(or) * length_over_2;
    p_result_head.setX(x0 + dx);
    p_result_head.setY(y0 - dy);
    p_result_tail.setX(x0 - dx);
    p_result_tail.setY(y0 + dy);
  } //**** end endpointsOfLSegment

//======================================================================
  public static boolean twoLineIntersectionPoint(float x1,
    float y1, float theta1, float x2, float y2, float theta2, Point p_result)
//======================================================================
  {
    float t_theta1, t_theta2; // the tangent of the orientation of a line

    // first check for the case where the lines are parallel, which we define as being within
    // an epsilon of each other
    if ( Fmath.abs(theta1-jiveOrientation_180(theta2,theta1)) < 0.00001f)
    {
      // Lines within 0.00001 radians count as parallel. Orientations a multiple of PI apart, or
      // nearly so, also come back as parallel, since they give the same line. p_result is
      // not written in this case.
      return (false);
    }

    // tan(-theta) is the slope dy/dx in screen coordinates. Setting y1 + (x - x1)t1 equal to y2 +
    // (x - x2)t2 gives the x below. Example: a line through (0,0) at 0 and one through (3,-3) at
    // PI/4 (t2 = -1) meet at x = 0.
    t_theta1 = Fmath.tan(- theta1);  // negation of theta accomodates the
    t_theta2 = Fmath.tan(- theta2);  // left-right-hand coord system
    p_result.setX((y2 - y1 + x1 * t_theta1 - x2 * t_theta2) /
      (t_theta1 - t_theta2));
    
    // now that we have the x-location of the intersection (p_result.getXf()), we can
    // solve for the y-location by sliding the x-location into either line segment, I
    // just choose the one with the lowest t_theta of the two for precision sake.
    if (Fmath.abs(t_theta1) < Fmath.abs(t_theta2))
    {
      p_result.setY(y1 + ((p_result.getXf() - x1) * t_theta1));
    } else
    {
      p_result.setY(y2 + ((p_result.getXf() - x2) * t_theta2));
    }

    return (true);
  } // end twoLineIntersectionPoint


//======================================================================
  public static boolean twoLineIntersectionPoint(OrientedPoint op1,
    OrientedPoint op2, Point p_result)
//======================================================================
  {
    float x1, y1, theta1, x2, y2, theta2;
    float t_theta1, t_theta2; // the tangent of the orientation of a line

    x1 = op1.getXf();
    y1 = op1.getYf();
    theta1 = op1.getOr();
    x2 = op2.getXf();
    y2 = op2.getYf();
    theta2 = op2.getOr();

    // first check for the case where the lines are parallel, which we define as being within
    // an epsilon of each other
    if ( Fmath.abs(theta1-jiveOrientation_180(theta2,theta1)) < 0.00001f)
    {
      return (false);
    }

    t_theta1 = Fmath.tan(- theta1);  // negation of theta accomodates the
    t_theta2 = Fmath.tan(- theta2);  // left-right-hand coord system
    p_result.setX((y2 - y1 + x1 * t_theta1 - x2 * t_theta2) /
      (t_theta1 - t_theta2));
    
    // now that we have the x-location of the intersection (p_result.getXf()), we can
    // solve for the y-location by sliding the x-location into either line segment, I
    // just choose the one with the lowest t_theta of the two for precision sake.
    if (Fmath.abs(t_theta1) < Fmath.abs(t_theta2))
    {
      p_result.setY(y1 + ((p_result.getXf() - x1) * t_theta1));
    } else
    {
      p_result.setY(y2 + ((p_result.getXf() - x2) * t_theta2));
    }

    return (true);
  } //**** end twoLineIntersectionPoint


//===================================================================
  public static int twoLineSegmentIntersectionPoint
    (Point p0, Point p1, Point s0, Point s1, Point p_result)
//===================================================================
  { 
    // Returns the lines_intersect code: 0 apart, 1 crossing with p_result set, 2 colinear and
    // overlapping with p_result untouched.
    return lines_intersect(p0.getXf(), p0.getYf(), p1.getXf(), p1.getYf(),
      s0.getXf(), s0.getYf(), s1.getXf(), s1.getYf(), p_result);    
  } // end twoLineSegmentIntersectionPoint
  
//===================================================================
  static int lines_intersect(float x1, float y1, float x2, float y2,
		                     float x3, float y3, float x4, float y4,
		                     Point p)
//===================================================================
  
//**
//**  Here is code for testing line segment intersections.  
//**  "lines_intersect" returns 1 if the lines intersect, 0 if they don't,
//**  and 2 if they are parallel and overlap.
//**  If the lines intersect, the intersection point is stored
//** in the point that p points to."
  {
	// Tests segment (x1,y1)-(x2,y2) against (x3,y3)-(x4,y4). Each segment is a start point plus a
	// parameter times a direction. The segments cross when both parameters, d/f for the first and
	// e/f for the second, lie in [0, 1]. The sign tests below check that without dividing. The
	// return values match DONT_INTERSECT, DO_INTERSECT and PARALLEL, and p is written only when 1
	// is returned.
	float Ax, Bx, Cx;
	float Ay, By, Cy;
    float d, f;
	float e, num;
        
    Ax = x2 - x1;
    // Bx runs backward along the second segment (x3 - x4), the sign convention the determinant
    // terms below depend on.
    Bx = x3 - x4;

    
    // X bounding box test
    float x1lo, x1hi;
    // Cheap rejection first: if the x extents do not overlap, the segments cannot meet. The
    // comparisons are strict, so touching extents pass and a shared endpoint can still count as a
    // crossing.
    if (Ax < 0.f) 
    {
      x1lo = x2 ; 
      x1hi = x1 ;
    }
    else 
    {
      x1hi = x2 ; 
      x1lo = x1;
    }
    // Bx > 0 means x3 > x4, so x4 is the low end and x3 the high end of the second segment.
    if (Bx > 0.f) 
    {
      if (x1hi < x4 || x3 < x1lo) return(DONT_INTERSECT);
    } 
    else 
    {
      if (x1hi < x3 || x4 < x1lo) return(DONT_INTERSECT);
    } 
     
   
    Ay = y2 - y1;
    By = y3 - y4;
       
    float y1lo, y1hi;
    if (Ay < 0.f) 
    {
      y1lo = y2;
      y1hi = y1;
    } 
    else 
    {
      y1hi = y2 ; 
      y1lo = y1 ;
    }
    if (By > 0.f) 
    {
      if (y1hi < y4 || y3 < y1lo) return(DONT_INTERSECT);
    } 
    else 
    {
      if (y1hi < y3 || y4 < y1lo) return(DONT_INTERSECT);
    } 

        	   
    Cx = x1 - x3;
    Cy = y1 - y3;
    d = By*Cx - Bx*Cy;  /* alpha numerator*/
    // f is the cross product of the two directions; it is zero exactly when the segments are
    // parallel.
    f = Ay*Bx - Ax*By;  /* both denominator*/

    // alpha tests
    if(f > 0.f)
    {
      // With f > 0 the parameter d/f lies in [0, 1] when 0 <= d <= f. With f < 0 both inequalities
      // flip, which the else branch handles. Both ends are inclusive.
      if(d < 0.f || d > f) return(DONT_INTERSECT);
    }
    else 
    {
      if(d > 0.f || d < f) return(DONT_INTERSECT);
    }

    // beta tests
    e = Ax*Cy -Ay*Cx;   /*beta numerator*/
    // To reach the parallel check, both range tests must pass. With f == 0 they force d == 0 and e
    // == 0, meaning the segments are colinear with overlapping bounding boxes, which is what the
    // return value 2 reports.
    if(f > 0.f) 
    {
      if(e < 0.f || e > f) return(DONT_INTERSECT);
    } 
    else 
    {
      if(e > 0.f || e < f) return(DONT_INTERSECT);
    }
	
    
    // check if they're parallel (and overlap must have been proven)
    if(f == 0.f) return(PARALLEL);


    /*compute intersection coordinates */
    num = d*Ax;                      /* numerator */
    p.setX(x1 + num / f);
    num = d*Ay;
    p.setY(y1 + num / f);
    return(DO_INTERSECT); 
  } //**** end lines_intersect


  // pointToLineDistance
  // calculates the distance between x1,y1 and the line defined by x0,y0, theta0
  public static float pointToLineDistance(float x0, float y0, float theta0, float x1, float y1)
  {
    OrientedPoint utility_point;
    
    utility_point = new OrientedPoint();
    // first use pointOnLineNearestPoint to calculate which point on the line is
    // closest to the location, its distance is the distance from the location 
    // to the line
    pointOnLineNearestPoint( x0, y0, theta0, x1, y1, utility_point );     
    return(Geometry.twoPointDistance(x1,y1,utility_point.getXf(),utility_point.getYf()));  
  } // end pointToLineDistance


  // pointToLineDistance
  // calculates the distance between p1 and the line defined by op0
  public static float pointToLineDistance(OrientedPoint op0, IPoint p1)
  {
    OrientedPoint utility_point;
    
    utility_point = new OrientedPoint();
    // first use pointOnLineNearestPoint to calculate which point on the line is
    // closest to the location, its distance is the distance from the location 
    // to the line
    pointOnLineNearestPoint( op0, p1, utility_point );     
    return(Geometry.twoPointDistance(p1,utility_point));  
  } // end pointToLineDistance


//===========================================================================
  public static void pointOnLineNearestPoint(float x0, float y0, float theta,
    float x1, float y1, Point p_result)
//===========================================================================
  {
    // Foot of the perpendicular from (x1, y1) to the line through (x0, y0) at theta. Lines within
    // 45 degrees of horizontal use slope tan(theta). Steeper ones use cot(theta) and solve for y
    // first, so neither branch takes the tangent of an angle near PI/2. Example: line through
    // (0,0) with slope 0.5 (theta 0.4636) and target (5,0) gives (4,-2).
    float slope, slope_sq;

    // is the orientation within the range defined by -PI/4 and PI/4
    // either positive or negative??
    if (Fmath.abs(Fmath.within_90_Bounds(theta)) < Fmath.F_PI_OVER_4)
    {
      slope = Fmath.tan(theta);
      slope_sq = slope * slope;
      // we users superposition here,  y = - ((y0 -y1)/(x0 - x1))(x - x0) + y0
      // and solve for x
      p_result.setX(((slope * (y0 - y1) + slope_sq * x0 + x1)) / (1 + slope_sq));
      // now to find y, we use superposition again for y
      p_result.setY(y0 - slope * (p_result.getXf() - x0));
    } else
    { // return perpendicular
      // -tan(theta + PI/2) equals cot(theta). For a vertical line it is near 0, and the result is
      // (x0, y1).
      slope = - Fmath.tan(theta + Fmath.F_PI_OVER_2);  // inverse of (y0 - y1)/(x0 - x1))
      slope_sq = slope * slope;
      // we users superposition here,  x = - ((x0 -x1)/(y0 - y1))(y - y0) + x0
      // and solve for y
      p_result.setY((slope * (x0 - x1) + slope_sq * y0 + y1) / (1 + slope_sq));
      // now to find x, we use superposition for x
      p_result.setX(x0 - slope * (p_result.getYf() - y0));
    }
  } // end pointOnLineNearestPoint


//===========================================================================
  public static void pointOnLineNearestPoint(OrientedPoint op0,
    IPoint p1, Point p_result)
//===========================================================================
  {
    float slope, slope_sq;
    float x0, y0, theta, x1, y1;

    x0 = op0.getXf();
    y0 = op0.getYf();
    theta = op0.getOr();
    x1 = p1.getXf();
    y1 = p1.getYf();

    // is the orientation within the range defined by -PI/4 and PI/4
    // either positive or negative??
    if (Fmath.abs(Fmath.within_90_Bounds(theta)) < Fmath.F_PI_OVER_4)
    {
      slope = Fmath.tan(theta);
      slope_sq = slope * slope;
      // we users superposition here,  y = - ((y0 -y1)/(x0 - x1))(x - x0) + y0
      // and solve for x
      p_result.setX(((slope * (y0 - y1) + slope_sq * x0 + x1)) / (1 + slope_sq));
      // now to find y, we use superposition again for y
      p_result.setY(y0 - slope * (p_result.getXf() - x0));

    } else
    { // return perpendicular
      slope = - Fmath.tan(theta + Fmath.F_PI_OVER_2);  // inverse of (y0 - y1)/(x0 - x1))
      slope_sq = slope * slope;
      // we users superposition here,  x = - ((x0 -x1)/(y0 - y1))(y - y0) + x0
      // and solve for y
      p_result.setY((slope * (x0 - x1) + slope_sq * y0 + y1) / (1 + slope_sq));
      // now to find x, we use superposition for x
      p_result.setX(x0 - slope * (p_result.getYf() - y0));
    }
  } // end pointOnLineNearestPoint


// pointOnLineSegmentSpecifiedLineNearestPoint
// projects p_target onto the infinite line through p1 and p2
  public static void pointOnLineSegmentSpecifiedLineNearestPoint
    (IPoint p1, IPoint p2, IPoint p_target, Point p_result)
//===========================================================================
  {
    float slope, slope_sq;
    float x1, y1, x2, y2, x_target, y_target, dx, dy;

    x1 = p1.getXf();
    y1 = p1.getYf();
    x2 = p2.getXf();
    y2 = p2.getYf();
    x_target = p_target.getXf();
    y_target = p_target.getYf();

    // Uses the screen slope dy/dx directly, with no angle. The mostly-horizontal test is strict,
    // so a 45-degree line takes the second branch. Coincident p1 and p2 give 0/0 in float and a
    // NaN result.
    dx = x2 - x1;
    dy = y2 - y1;
    if (Fmath.abs(dy) < Fmath.abs(dx))
    {
      slope = dy / dx ;
      slope_sq = slope * slope;
      // we use superposition here and solve for x
      p_result.setX(((slope * (y_target - y1) + slope_sq * x1 + x_target)) / (1 + slope_sq));
      // now to find y, we use superposition again for y
      p_result.setY(y1 + slope * (p_result.getXf() - x1));

    } else
    { // mostly vertical line
      slope = - (dx / dy);
      slope_sq = slope * slope;
      // we use superposition here and solve for y
      p_result.setY((slope * (x1 - x_target) + slope_sq * y1 + y_target) / (1 + slope_sq));
      // now to find x, we use superposition for x
      p_result.setX(x1 - slope * (p_result.getYf() - y1));
    }
  } // end pointOnLineSegmentSpecifiedLineNearestPoint

// pointOnLineSegmentNearestPoint
// projects p_target onto the line through p1 and p2 and clamps the result
// to the segment's endpoints
  public static void pointOnLineSegmentNearestPoint
    (IPoint p1, IPoint p2, IPoint p_target, Point p_result)
//===========================================================================
  {
    float x1, y1, x2, y2, x_target, y_target, dx, dy;

    x1 = p1.getXf();
    y1 = p1.getYf();
    x2 = p2.getXf();
    y2 = p2.getYf();
    x_target = p_target.getXf();
    y_target = p_target.getYf();
    pointOnLineSegmentSpecifiedLineNearestPoint(p1, p2, p_target, p_result);
    

    // Clamps along whichever axis the segment spans more, where the coordinate changes fastest
    // along it; a projection past either end is replaced by that endpoint. Equal spans take the
    // horizontal branch here.
    dx = x2 - x1;
    dy = y2 - y1;
    if (Fmath.abs(dy) > Fmath.abs(dx))
    { 

      if (dy > 0)
      {
        if (p_result.getYf() > y2)
        {
          p_result.setX(x2);
          p_result.setY(y2);
        } else if (p_result.getYf() < y1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      } else // dy below 0
      { 
        if (p_result.getYf() < y2)
        {
          p_result.setX(x2);
          p_result.setY(y2);

        } else if (p_result.getYf() > y1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      }
    } else
    { // mostly horizontal line
      if (dx > 0)
      {
        if (p_result.getXf() > x2)
        {
          p_result.setX(x2);
          p_result.setY(y2);
        } else if (p_result.getXf() < x1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      } else // dx not above 0
      { 

        if (p_result.getXf() < x2)
        {
          p_result.setX(x2);
          p_result.setY(y2);
        } else if (p_result.getXf() > x1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      }
    }
  } // end pointOnLineSegmentNearestPoint


  // same as above, only returns the distance between the target and its projection
  // onto the line, calculated before clamping to the segment
  public static float pointOnLineSegmentNearestPointReturnUncheckedDistance
    (IPoint p1, IPoint p2, IPoint p_target, Point p_result)
//===========================================================================
  {
    float x1, y1, x2, y2, x_target, y_target, dx, dy, unchecked_dist;

    x1 = p1.getXf();
    y1 = p1.getYf();
    x2 = p2.getXf();
    y2 = p2.getYf();
    x_target = p_target.getXf();
    y_target = p_target.getYf();
    pointOnLineSegmentSpecifiedLineNearestPoint(p1, p2, p_target, p_result);
    // Measured before clamping. This is the distance to the infinite line and can be less than the
    // distance to the returned point.
    unchecked_dist = Geometry.twoPointDistance(p_target,p_result);
    

    dx = x2 - x1;
    dy = y2 - y1;
    if (Fmath.abs(dy) > Fmath.abs(dx))
    { 

      if (dy > 0)
      {
        if (p_result.getYf() > y2)
        {
          p_result.setX(x2);
          p_result.setY(y2);
        } else if (p_result.getYf() < y1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      } else // dy below 0
      { 
        if (p_result.getYf() < y2)
        {
          p_result.setX(x2);
          p_result.setY(y2);

        } else if (p_result.getYf() > y1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      }
    } else
    { // mostly horizontal line
      if (dx > 0)
      {
        if (p_result.getXf() > x2)
        {
          p_result.setX(x2);
          p_result.setY(y2);
        } else if (p_result.getXf() < x1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      } else // dx not above 0
      { 

        if (p_result.getXf() < x2)
        {
          p_result.setX(x2);
          p_result.setY(y2);
        } else if (p_result.getXf() > x1)
        {
          p_result.setX(x1);
          p_result.setY(y1);
        }
      }
    }
    return(unchecked_dist);
  } // end pointOnLineSegmentNearestPointReturnUncheckedDistance


//===========================================================================
  public static void pointOnLSegmentNearestPoint(LSegment lsegment,
    IPoint p_target, Point p_result)
//===========================================================================
  {
    float dx, dy, l_over_2, x0, y0, orientation0;

    x0 = lsegment.getXf();
    y0 = lsegment.getYf();
    orientation0 = lsegment.getOr();
    pointOnLineNearestPoint(lsegment, p_target, p_result);
    l_over_2 = lsegment.getLength() / 2.0f;
    // (x0 + dx, y0 + dy) is the segment's tail and (x0 - dx, y0 - dy) its head, as in
    // endpointsOfLSegment. The branches replace a projection lying beyond either one with that
    // end.
    dx = - l_over_2 * Fmath.cos(orientation0);
    dy = l_over_2 * Fmath.sin(orientation0);

    if (Fmath.abs(dy) > Fmath.abs(dx))
    {

      if (dy > 0)
      {
        if (p_result.getYf() > y0 + dy)
        {
          p_result.setX(x0 + dx);
          p_result.setY(y0 + dy);
        } else if (p_result.getYf() < y0 - dy)
        {
          p_result.setX(x0 - dx);
          p_result.setY(y0 - dy);
        }
      } else // dy not above 0
      { 

        if (p_result.getYf() < y0 + dy)
        {
          p_result.setX(x0 + dx);
          p_result.setY(y0 + dy);

        } else if (p_result.getYf() > y0 - dy)
        {
          p_result.setX(x0 - dx);
          p_result.setY(y0 - dy);
        }
      }
    } else
    { // mostly horizontal segment
      if (dx > 0)
      {
        if (p_result.getXf() > x0 + dx)
        {
          p_result.setX(x0 + dx);
          p_result.setY(y0 + dy);
        } else if (p_result.getXf() < x0 - dx)
        {
          p_result.setX(x0 - dx);
          p_result.setY(y0 - dy);
        }
      } else // dx not above 0
      { 

        if (p_result.getXf() < x0 + dx)
        {
          p_result.setX(x0 + dx);
          p_result.setY(y0 + dy);
        } else if (p_result.getXf() > x0 - dx)
        {
          p_result.setX(x0 - dx);
          p_result.setY(y0 - dy);
        }
      }
    }
  } // end pointOnLSegmentNearestPoint

//=======================================
  public static boolean pointBetween_p(float x, float end1, float end2)
//=======================================
// Returns true if x is between end1 and end2, or when end1 and end2 are
// (nearly) equal>
  {
    // Strict at both ends: pointBetween_p(2, 2, 5) is false. When the ends are within 0.001 of
    // each other, any x is accepted.
    if ((x > end1 && x < end2) || (x < end1 && x > end2) ||
      (Fmath.abs(end1 - end2) < Geometry.POINT_BETWEEN_TOL))
    {
      return (true);
    }
    return (false);
  } //**** end pointBetween_p


//===========================================================
  public static boolean pointIsInLeftHalfPlaneDefinedByOP
    (OrientedPoint op, IPoint p_target)
//===========================================================
  {
    float y;
    float cos_theta, sin_theta;
    float dx, dy;

    cos_theta = Fmath.cos(op.getOr());
    sin_theta = Fmath.sin(op.getOr());
    dx = p_target.getXf() - op.getXf();
    dy = op.getYf() - p_target.getYf();
    // Same across value as projectPointOntoAxis: negative means left of op's direction with y up
    // the screen. Points on the line give false.
    y = dx * sin_theta - dy * cos_theta;
    if (y < 0)
    {
      return (true);
    } else
    {
      return (false);
    }
  } //**** end pointIsInLeftHalfPlaneDefinedByOP

//=========================================================
  public static boolean pointIsinLeftHalfPlaneDefinedByLineSegmentP
   (float x_target, float y_target, 
    float x0, float y0, float x1, float y1)
//=========================================================
// determines whether the point defined by x_target and y_target is within 
// the half plane to the left of the line defined by 
// P0 = (x0,y0) and P1 = (x1,y1).  
// The algorithm used is the standard signed area of a triangle computation
  {
    boolean return_value;
    
    // Cross product of P1 - P0 with target - P0, with the y differences flipped so y points up.
    // Example: P0 (0,0), P1 (1,0) and target (0,-1) (above on screen) give 1 > 0, so left. Points
    // on the line give false.
    return_value = ((x1 - x0) * (y0 - y_target) - (x_target - x0) * (y0 - y1) > 0);
    return(return_value);
  } //**** end pointIsinLeftHalfPlaneDefinedByLineSegmentP


//===========================================================
  public static boolean pointIsinLeftHalfPlaneDefinedByLineSegmentP
    (IPoint p_target, IPoint p0, IPoint p1)
//===========================================================
  {
    boolean return_value;
    
    return_value = ((p1.getXf() - p0.getXf()) * (p0.getYf() - p_target.getYf()) - 
      (p_target.getXf() - p0.getXf()) * (p0.getYf() - p1.getYf()) > 0);
    return(return_value);
  } //**** end pointIsinLeftHalfPlaneDefinedByLineSegmentP


//===============================================================
  public static float pointOnCircleNearestPoint(float center_x,
    float center_y, float radius, IPoint p_target, Point p_result)
//===============================================================
  {
    float x, y;
    float theta_ret;

    x = p_target.getXf();
    y = p_target.getYf();
    // A target at the center has no nearest direction, so the center itself and 0 are returned.
    if (center_x == x && center_y == y)
    {
      p_result.setX(center_x);
      p_result.setY(center_y);
      return(0.0f);
    }
    // Radial angle with y flipped. The result lies on the rim along it, and the returned tangent
    // is that angle plus PI/2. Example: center (0,0), radius 2, target (5,0) give (2,0) and PI/2.
    theta_ret = Fmath.atan2(center_y - y, x - center_x);
    p_result.setX(center_x + radius * Fmath.cos(theta_ret));
    p_result.setY(center_y - radius * Fmath.sin(theta_ret));

    // finally we calculate the orientation of the tangent
    // of the circle at the point nearest the target location, so we add HALF pi
    theta_ret += Fmath.F_PI_OVER_2;
    return(theta_ret);
  } //**** end pointOnCircleNearestPoint

  public static float pointOnCircleNearestPoint(Circle circle,
    IPoint p_target, Point p_result)
//===============================================================
  {
    float x, y;
    float theta_ret;
    float radius, center_x, center_y;

    x = p_target.getXf();
    y = p_target.getYf();
    center_x = circle.getCenterX();
    center_y = circle.getCenterY();
    radius = circle.getRadius();
    if (center_x == x && center_y == y)
    {
      p_result.setX(center_x);
      p_result.setY(center_y);
      return(0.0f);
    }
    theta_ret = Fmath.atan2(center_y - y, x - center_x);
    p_result.setX(center_x + radius * Fmath.cos(theta_ret));
    p_result.setY(center_y - radius * Fmath.sin(theta_ret));

    // finally we calculate the orientation of the tangent
    // of the circle at the point nearest the target location, so we add HALF pi
    theta_ret += Fmath.F_PI_OVER_2;
    return(theta_ret);
  } //**** end pointOnCircleNearestPoint

//===========================================================
  public static int findIntersectionOfCircles(Circle c1, Circle c2, Point result1,
    Point result2, int return_best_value_even_if_circles_dont_touch_p)
//===========================================================
// Return values:
//   3 - c1 and c2 are the same circle
//   2 - the circles intersect at two points, stored in result1 and result2
//   1 - the circles touch at exactly one point (only reported when
//       return_best_value_even_if_circles_dont_touch_p is nonzero)
//   0 - otherwise; if return_best_value_even_if_circles_dont_touch_p is nonzero
//       and the centers differ, result1 and result2 hold the point of closest approach
  {    
    float cx1, cy1;
    float cx2, cy2;
    float r1, r2;
    float d, gamma, sin_gamma, cos_gamma;
    float theta1;
    
    float xpr, ypr, s1, m;
    
    float b;
    
    cx1 = c1.getCenterX();
    cy1 = c1.getCenterY();
    r1 = c1.getRadius();
    cx2 = c2.getCenterX();
    cy2 = c2.getCenterY();
    r2 = c2.getRadius();

    // concentric circles: either the same circle or no intersection
    if (cx1 == cx2 && cy1 == cy2)
    {
      // Same center: identical radii return 3. Different radii can never meet, so the method
      // returns 0 with result1 and result2 unchanged.
      if (r1 == r2)
      {
        return (3);
      } else 
      {
        return (Geometry.DONT_INTERSECT);
      }
    }

    // figure inital features of geometry - the distance (d) and angle (gamma) between cartesian-centers
    // and the sine and cosine of gamma
    d     = Fmath.sqrt(Fmath.square(cx1 - cx2) + Fmath.square(cy1 - cy2));
    // gamma is the direction from c1's center to c2's center with y flipped, so sin_gamma is
    // positive when c2 is above c1 on screen.
    gamma = Fmath.atan2(cy1 - cy2, cx2 - cx1);
    sin_gamma = Fmath.sin(gamma);
    cos_gamma = Fmath.cos(gamma);

    // circles apart, or one inside the other
    if ( (d > r1+r2) || ( r2 > d+r1) || ( r1 > d+r2) )
    {
      // Reached when the circles are apart or one lies inside the other. Exact tangency, outer or
      // inner, makes none of these tests true. It goes on to the two-point case with b = 1 and
      // both results equal.
      if (return_best_value_even_if_circles_dont_touch_p == 0)
      {return 0; // circles don't intersect
      }
      
      if (r1 + r2 <= d) // circles dont intersect, locate midpoint along centers connecting line
      { 
        // Midpoint of the gap between c1's rim point facing c2 and c2's rim point facing c1.
        // Example: c1 at (0,0) with radius 1 and c2 at (10,0) with radius 2 give (4.5, 0).
        result1.setX(((cx1 + r1 * cos_gamma) +  (cx2 - r2 * cos_gamma)) / 2);
        result1.setY(((cy1 - r1 * sin_gamma) +  (cy2 + r2 * sin_gamma)) / 2);
        result2.setX(result1.getXf());
        result2.setY(result1.getYf());
        if (r1 + r2 == d){return (1);}else{return (Geometry.DONT_INTERSECT);}
      } else if(r1 > r2)
      { // r1 completely contains r2
        // c2 lies inside c1. This averages both circles' rim points in direction gamma, where the
        // gap between the rims is narrowest.
        result1.setX(((cx1 + r1 * cos_gamma) +  (cx2 + r2 * cos_gamma)) / 2);
        result1.setY(((cy1 - r1 * sin_gamma) +  (cy2 - r2 * sin_gamma)) / 2);
        result2.setX(result1.getXf());
        result2.setY(result1.getYf());
         if (r1 == r2 + d) {return (1);} else { return (Geometry.DONT_INTERSECT);}
      } else if (r1 < r2)
      { // r2 completely contains r1
        // c1 lies inside c2. The rim points are taken opposite to gamma, where that gap is
        // narrowest.
        result1.setX(((cx1 - r1 * cos_gamma) +  (cx2 - r2 * cos_gamma)) / 2);
        result1.setY(((cy1 + r1 * sin_gamma) +  (cy2 + r2 * sin_gamma)) / 2);
        result2.setX(result1.getXf());
        result2.setY(result1.getYf());
        if (r2 == r1 + d){return (1);}else{return (Geometry.DONT_INTERSECT);}
      }else{
        DebugOutput.println(" Couldn't find closest approach of circles "+cx1+", "+cy1+", "+r1+ ",    "+cx2+", "+cy2+", "+r2);
        return (Geometry.DONT_INTERSECT);
      }
    } // end of if statement that the two circles don't intersect

    // now if we've made it this far, we know the two circles intersect at two points
    b = ((Fmath.square(r1) + Fmath.square(d) - Fmath.square(r2)) / (2 * r1 * d));
    // b is the cosine of the angle at c1 between the center line and an intersection point (law of
    // cosines). Example: radii 5 and 5, centers (0,0) and (8,0): d = 8, b = 0.8, s1 = 4, m = 3,
    // giving results (4, -3) and (4, 3).
    theta1 = Fmath.atan2(Fmath.sqrt(1 - Fmath.square(b)), b);
    
    // s1 is the distance from c1 along the center line to the chord through both points; m is half
    // that chord's length.
    s1 = r1 * Fmath.cos(theta1);           
    m = r1 * Fmath.sin(theta1);
    
    // add x location
    xpr = cx1 + s1 * cos_gamma;
    // subtract y location
    ypr = cy1 - (s1 * sin_gamma);    
    
    result1.setX(xpr - (m * sin_gamma));
    result1.setY(ypr - (m * cos_gamma));
    result2.setX(xpr + (m * sin_gamma));                                                           
    result2.setY(ypr + (m * cos_gamma));    
    
    return(2);
    
  } // end findIntersectionOfCircles

//===========================================================
  public static int findNearestPointToPoint(Point[] points, Point p)
  //===========================================================
  {
    double dist = Double.MAX_VALUE;
    // An empty array returns 0, which is not a valid index; ties keep the earliest point.
    int index = 0;

    for (int i = 0; i < points.length; i++)
    {
      double d = p.distanceTo(points[i]);
      if (d < dist)
      {
        dist = d;
        index = i;
      }
    }
    return (index);
  }

//===========================================================
  public static IPoint returnPointNearestPoint(IPoint target_point, 
      Collection<IPoint> test_points) 
//===========================================================
  {
    // Only points within sqrt(1e11), about 316228, of the target can be chosen; an empty
    // collection returns null.
    double best_dist_sq = 1e11;
    double dx, dy, this_dist_sq;
    double target_x;
    double target_y;
    IPoint nearest_point = null;
    Iterator<IPoint> point_iterator;
    IPoint test_point;

    target_x = target_point.getXf();
    target_y = target_point.getYf();
    point_iterator = test_points.iterator();
    while (point_iterator.hasNext()) {
      test_point = point_iterator.next();
      dx = target_x - test_point.getXf();
      dy = target_y - test_point.getYf();
      this_dist_sq =  dx*dx + dy*dy;
      if (this_dist_sq < best_dist_sq) {
        best_dist_sq = this_dist_sq;
        nearest_point = test_point;
      }
    }      
    return(nearest_point);
  }

//===========================================================
  public static <T extends IPoint> T returnPointNearestPoint(T target_point,
    Collection<T> test_points, double[] best_dist_passer)
//===========================================================
  {
    double best_dist_sq = 1e11;
    double dx, dy, this_dist_sq;
    double target_x;
    double target_y;
    T nearest_point = null;
    Iterator<T> point_iterator;
    T test_point;

    target_x = target_point.getXf();
    target_y = target_point.getYf();
    point_iterator = test_points.iterator();
    while (point_iterator.hasNext()) {
      test_point = point_iterator.next();
      dx = target_x - test_point.getXf();
      dy = target_y - test_point.getYf();
      this_dist_sq =  dx*dx + dy*dy;
      if (this_dist_sq < best_dist_sq) {
        best_dist_sq = this_dist_sq;
        nearest_point = test_point;
      }
    }      
    // When no point is chosen this reports about 316228, the square root of the starting bound.
    best_dist_passer[0] = Fmath.sqrt(best_dist_sq);
    return(nearest_point);
  }

//===========================================================
  public static <T extends IPoint> T returnPointNearestPointOmitPoint(T target_point,
    Collection<T> test_points, T ignore_point, double[] best_dist_passer)
//===========================================================
  {
    double best_dist_sq = 1e11;
    double dx, dy, this_dist_sq;
    double target_x;
    double target_y;
    T nearest_point = null;
    Iterator<T> point_iterator;
    T test_point;

    target_x = target_point.getXf();
    target_y = target_point.getYf();
    point_iterator = test_points.iterator();
    while (point_iterator.hasNext()) {
      test_point = point_iterator.next();
      // Skips by reference, so a different object at the same coordinates still counts.
      if (test_point == ignore_point) { continue; }
      dx = target_x - test_point.getXf();
      dy = target_y - test_point.getYf();
      this_dist_sq =  dx*dx + dy*dy;
      if (this_dist_sq < best_dist_sq) {
        best_dist_sq = this_dist_sq;
        nearest_point = test_point;
      }
    }      
    best_dist_passer[0] = Fmath.sqrt(best_dist_sq);
    return(nearest_point);
  }


//============================================================
  public static float orientationOfCircleAtPoint(float x,
    float y, float center_x, float center_y)
//============================================================
// returns the orientation of a circle at the point passed in.
// The point passed in doesn't have to be right on the circle
// and it can be outside of the circle and it will work just
// fine>
  {
    // Radial angle plus PI/2, the tangent turning counterclockwise on screen, whether or not the
    // point lies on the circle.
    return (Fmath.atan2(center_y - y, x - center_x) + Fmath.F_PI_OVER_2);
  }

//============================================================
  public static float orientationOfCircleAtPoint(IPoint p, Circle c)
//============================================================
// returns the orientation of a circle at the point passed in.
// The point passed in doesn't have to be right on the circle
// and it can be outside of the circle and it will work just
// fine>
  {
    return (Fmath.atan2(c.getCenterY() - p.getYf(), p.getXf() - c.getCenterX()) + Fmath.F_PI_OVER_2);
  }

//============================================================
  public static int findIntersectionOfLineAndCircle(float line_x,
    float line_y, float orientation, float center_x, float center_y,
    float radius, Point result1, Point result2)
//============================================================
// this method attempts to find the intersection (or intersections)
// of a line defined by coordinate (line_x, line_y) and orientation.
// The intersections are stored in result1 and result2. The number of
// intersections are returned> If the number of intersections is 1, the
// one intersection is stored in result1>
  {
    OrientedPoint line;
    Circle circle;

    // build a line and circle and delegate to the version
    // that operates on objects rather than raw values
    line = new OrientedPoint( line_x, line_y, orientation );
    circle = new Circle(center_x, center_y, radius);    
    
    return(findIntersectionOfLineAndCircle(line, circle, result1, result2));    
  } // end findIntersectionOfLineAndCircle

//============================================================
  public static int findIntersectionOfLineAndCircle(OrientedPoint line,
    Circle c, Point result1, Point result2)
//============================================================
  {
    float line_x, line_y, orientation, center_x, center_y, radius;
    float x_proj, y_proj, x, y;
    float sin_or, cos_or, hyp;
    OrientedPoint utility_point;

    // the major axis will coincide with the orientation of line, therefore, the axis
    // transformations needed are one-dimensional -- we don't need a matrix because
    // the orientation will be identical for both the line and the major axis

    // project center location (x,y) onto line    
    line_x = line.getXf();
    line_y = line.getYf();
    orientation = line.getOr();
    
    center_x = c.getCenterX();
    center_y = c.getCenterY();
    radius = c.getRadius();
    
    sin_or = Fmath.sin(orientation);
    cos_or = Fmath.cos(orientation);
    
    utility_point = new OrientedPoint();
    // x_proj is the center's distance along the line from (line_x, line_y), and y_proj its signed
    // distance across it. The chord's half length hyp follows from Pythagoras. Example: line
    // through (0,0) at orientation 0, circle center (5,-3), radius 5: x_proj 5, y_proj -3, hyp 4,
    // intersections (1,0) and (9,0).
    Geometry.projectPointOntoAxis(line_x, line_y, orientation, 
      sin_or, cos_or, center_x, center_y, utility_point);      
    x_proj = utility_point.getXf();
    y_proj = utility_point.getYf();
    // Exact float equality, so a line one rounding step off tangent falls into one of the other
    // branches. result2 is not written here.
    if (Fmath.abs(y_proj) == radius) // then the line is simply tangent to the circle
    {
      hyp = Fmath.sqrt(Fmath.square(radius) - Fmath.square(y_proj));
      
      result1.setX(( line_x + (x_proj - hyp) * cos_or));
      result1.setY( line_y - (x_proj - hyp) * sin_or);
      
      return(1);
    } else if (Fmath.abs(y_proj) < radius) // then the line intersecets the circle at two points
    {
      hyp = Fmath.sqrt(Fmath.square(radius) - Fmath.square(y_proj));
      
      result1.setX(( line_x + (x_proj - hyp) * cos_or));
      result1.setY( line_y - (x_proj - hyp) * sin_or);
      result2.setX(( line_x + (x_proj + hyp) * cos_or));
      result2.setY( line_y - (x_proj + hyp) * sin_or);
      
      return(2);
    } else // there is no intersection, return the point of the circle nearest the line
    { 
      // No intersection. (x, y) is the foot of the perpendicular from the center; moving from the
      // center toward it by the radius gives the rim point nearest the line. Returns 1, as the
      // tangent case does, with result2 equal to result1.
      x = (line_x + x_proj * cos_or);
      y = (line_y - x_proj * sin_or);
      result1.setX(center_x - (center_x - x) * radius / Fmath.abs(y_proj));
      result1.setY(center_y - (center_y - y) * radius / Fmath.abs(y_proj));
      result2.setX(result1.getXf());
      result2.setY(result1.getYf());
        
      return (1);
    }
  } // end findIntersectionOfLineAndCircle

//============================================================
  public static float pointToCircleDistance(float x, float y,
    float center_x, float center_y, float radius)
//============================================================
  {
    float point_to_center_distance ;

    point_to_center_distance = Geometry.twoPointDistance(x, y,
      center_x, center_y);

    // Distance to the rim from either side. Inside points measure radius minus distance, so the
    // center is radius away.
    if (point_to_center_distance > radius)
    { 
      return (point_to_center_distance - radius);
    } else
    {
      return (radius - point_to_center_distance);
    }
  } // end pointToCircleDistance


//============================================================
  public static float pointToCircleDistance(IPoint p, Circle c)
//============================================================
  {
    float point_to_center_distance;
    float radius;

    radius = c.getRadius();
    point_to_center_distance = Geometry.twoPointDistance(p.getXf(), p.getYf(),
      c.getCenterX(), c.getCenterY());

    if (point_to_center_distance > radius)
    { 
      return (point_to_center_distance - radius);
    } else
    {
      return (radius - point_to_center_distance);
    }
  } // end pointToCircleDistance

//=====================================================
  public static OrientedPoint fitLineToPoints(DList point_list)
//=====================================================
  {
    PathIterator path_iterator;
    OrientedPoint op_result;
    
    path_iterator = new PathIterator(point_list);
    op_result = PointSequenceAuxClass.fitLine(path_iterator);
    
    return(op_result);
  } //****************** end fitLineToPoints
//=====================================================
  public static LSegment fitLSegmentToPoints(DList point_list)
//=====================================================
  {
    PathIterator path_iterator;
    LSegment lsegment;
    
    path_iterator = new PathIterator(point_list);
    lsegment = PointSequenceAuxClass.fitLSegment(path_iterator);
    return(lsegment);
  } //****************** end fitLSegmentToPoints

//=====================================================
  public static LSegment fitLSegmentToNearlyHorizontalPoints(List point_list)
//=====================================================
  {
    double x_min, x_max, x_mid;
    int npoints;
    Point point;
    LSegment lsegment;
    double[] slope_intercept;

    npoints = point_list.size();
    // Assumes x within +/-1e6. An empty list leaves x_min at 1e6 and x_max at -1e6.
    x_min = 1e6;
    x_max = -1e6;
    slope_intercept = new double[2];
    for (int i = 0; i < npoints; i++) {
      point = (Point) point_list.get(i);
      x_min = Fmath.min(x_min, point.getXf());
      x_max = Fmath.max(x_max, point.getXf());
    }
    x_mid = (x_min + x_max) / 2.0;
 
    Geometry.fitSlopeAndInterceptToPoints(point_list, x_mid, slope_intercept);

    // Segment centered at x_mid; its y is the intercept, because x was measured from x_mid. The
    // negated slope is passed as the orientation, which is close to the angle only for small
    // slopes: slope 0.1 is an angle of 0.0997.
    lsegment = new LSegment(x_mid, slope_intercept[1], slope_intercept[0], 
                            x_max - x_min);
    return(lsegment);    
  } // end fitLSegmentToNearlyHorizontalPoints

  
//=====================================================
  public static double[] fitSlopeAndInterceptToPoints(List point_list, double x_origin) 
//=====================================================
  {
    double[] res = new double[2];
    fitSlopeAndInterceptToPoints(point_list, x_origin, res);
    return res;
    }

//=====================================================
  public static void fitSlopeAndInterceptToPoints(List point_list,
		  double x_origin, double[] slope_intercept)
  // for line y = b + mx, you need: intercept= b = (E[xx] E[y] -E[x] E[xy])/(E[xx] - E[x]^2)
  // and slope = m = (E[xy] - E[x] E[y]) / (E[xx] - E[x]^2)
  //%% NOTE: for m_x, m-y and m_xy, x_origin is subtracted from the x_i location
  //%% NOTE: it is also assumed that the slope of the line is decidedly NON-vertical
  //%% slope_intercept[0] receives the negated slope, slope_intercept[1] the intercept
//=====================================================
  {
    double sum_y = 0.0;
    double sum_x2 = 0.0;
    double sum_x = 0.0;
    double sum_xy = 0.0;
    
    double x, y;
    int n_points;
    Point point;
    double b, m, denom;

    n_points = point_list.size();

    for (int i = 0; i < n_points; i++) {
      point = (Point) point_list.get(i);
      x = point.getXf() - x_origin;
      y = point.getYf();
      sum_y += y;
      sum_x += x;
      sum_x2 += x*x;
      sum_xy += x*y;
    }
    // denom is n squared times the variance of x. It is zero when all x are equal or there is one
    // point, and the division then gives infinity or NaN. Example: (0,1), (1,3), (2,5) with
    // x_origin 0 give denom 6, b 1, m 2, stored as [-2, 1].
    denom = n_points * sum_x2  - sum_x * sum_x;
 
    b = (sum_y * sum_x2 - sum_x * sum_xy) / denom;   
    m = (n_points * sum_xy - sum_x * sum_y) / denom;
 
    //**** load for return
    slope_intercept[0] = -m;
    // Slot 0 gets -m because y grows down the screen: a line rising on screen has a positive -m,
    // matching the file's orientation sign.
    slope_intercept[1] = b;
    
  } // end fitSlopeAndInterceptToPoints

  /**
   * Returns null when the points are colinear within the parallel tolerance of
   * twoLineIntersectionPoint.
   */
  public static Circle fitCircleToThreePoints(IPoint p1, IPoint p2, IPoint p3) {
    Circle c_result = new Circle();
    
    if (fitCircleToThreePoints(p1, p2, p3, c_result))
    {
      return(c_result);
    } else
    {
      return(null);
    }
  } // end fitCircleToThreePoints
  
//=========================================================
  public static boolean fitCircleToThreePoints(IPoint p1, IPoint p2, IPoint p3,
      Circle c_result)
//=========================================================
  {
    float x1, y1, x2, y2, x3, y3, theta_12, theta_23;
    float mid_x_12, mid_y_12, mid_x_23, mid_y_23;
    OrientedPoint utility_point;
            
    x1 = p1.getXf();
    y1 = p1.getYf();
    x2 = p2.getXf();
    y2 = p2.getYf();
    x3 = p3.getXf();
    y3 = p3.getYf();
    
    mid_x_12 = (x1 + x2) / 2.0f;
    mid_y_12 = (y1 + y2) / 2.0f;
    mid_x_23 = (x2 + x3) / 2.0f;
    mid_y_23 = (y2 + y3) / 2.0f;
    // theta_12 and theta_23 are chord directions with y flipped. Adding PI/2 gives the
    // perpendicular bisectors, which meet at the center. Example: (0,0), (2,0), (2,2) give center
    // (1,1) and radius 1.414.
    theta_12 = Fmath.atan2(y2 - y1, x1 - x2);
    theta_23 = Fmath.atan2(y3 - y2, x2 - x3);
    
    utility_point = new OrientedPoint();
    if (Geometry.twoLineIntersectionPoint(mid_x_12, mid_y_12, 
          theta_12 + Fmath.F_PI_OVER_2,
          mid_x_23, mid_y_23, 
          theta_23 + Fmath.F_PI_OVER_2,
          utility_point))
    {
      c_result.setCenterX(utility_point.getXf());
      c_result.setCenterY(utility_point.getYf());
      c_result.setRadius(Geometry.twoPointDistance(utility_point.getXf(), utility_point.getYf(), x1, y1));
      return(true);
    } else
    { // the points are practically colinear
      return(false);
    }
  } //*** end fitCircleToThreePoints


  /** circleParametersFromArcSpec - returns the center and radius of a circle given the
   *  curvature, orientation, and  reference point (probably arc_location if passed in
   *  *** note that the circle radius is signed*** so the circle center can be found corresponding
   *  # orientation of the reference point (see circle_center_x and circle_center_y)...
   */
  public static void circleParametersFromArcSpec(float x0, float y0, double or, double curvature,
    Circle circle) //** Returned
//===========================================================================
  {
    // Below 1e-4 curvature (a radius above 10000) the radius is set to -1 as a straight-line
    // marker and the center is left unchanged.
    if ( Fmath.abs(curvature) < STRAIGHT_CURVATURE_THRESHOLD ) // then the curvature is so low that a straight line is a good approximation
    {
      circle.setRadius(-1);
      return;
    }
    
    //*** fishing out the radius
    circle.setRadius((float) (1.0f/curvature));
    
    // now solve for the center of the circle using the orientation of the arc and the curvature
    // -- which is to say the radius location
    circle.setCenterX((float) (x0 - circle.getRadius() * Fmath.sin(or)));    
    // The signed radius puts the center on the side the arc turns toward, and the sign is dropped
    // only after the center is computed. Example: (0,0), orientation 0, curvature 0.1 give center
    // (0,-10), above on screen, and radius 10.
    circle.setCenterY((float) (y0 - circle.getRadius() * Fmath.cos(or)));    
    
// finally make the radius ubiquitously positive
    circle.setRadius(Fmath.abs(circle.getRadius()));    
  } //*** end circleParametersFromArcSpec


  /** circleParametersFromArcSpec - returns the center and radius of a circle given the
   * arc_being passed in
   */
  public static void circleParametersFromArcSpec(Arc arc, //** arc being used
    Circle circle) //** Returned
  //===========================================================================
  {
    double curvature;
    Circle arc_circle;
    double x0, y0;
    double or;
    
    curvature = arc.getCurvature();
    if ( Fmath.abs(curvature) < STRAIGHT_CURVATURE_THRESHOLD ) // then the curvature is so low that a straight line is a good approximation
    {
      circle.setRadius(-1);
      return;
    }

    arc_circle = arc.getCircle();
    // A circle stored on the arc takes precedence over one computed from location, orientation and
    // curvature.
    if (arc_circle != null) {
      circle.setCenterX(arc_circle.getCenterX());
      circle.setCenterY(arc_circle.getCenterY());
      circle.setRadius(arc_circle.getRadius());
      return;
    } 
    
    // if the arc has no circle then figure it from the arc's location, orientation and curvature

    x0 = arc.getArcXLoc();
    y0 = arc.getArcYLoc();
    or = arc.getOr();
    
    //*** fishing out the radius
    circle.setRadius((float) (1.0f/curvature));
    
    // now solve for the center of the circle using the orientation of the arc and the curvature
    // -- which is to say the radius location
    circle.setCenterX((float) (x0 - circle.getRadius() * Fmath.sin(or)));    
    circle.setCenterY((float) (y0 - circle.getRadius() * Fmath.cos(or)));    
    
// finally make the radius ubiquitously positive
    circle.setRadius(Fmath.abs(circle.getRadius()));    
  } //*** end circleParametersFromArcSpec



//=========================================================================
  public static void endpointsOfCircularArc(Arc arc,
    OrientedPoint op_head,   //** Returned
    OrientedPoint op_tail    //** Returned
  )
//=========================================================================
  {
  //NAME endpointsOfCircularArc
  //IN arc
  //OUT op_head - oriented point location of end with clockwise orientation of end
  //    op_tail - oriented point location of end with clockwise orientation of end
  // NOTE - arc = Arc : (x,y) = location, curvature, arc_length, or = orientation
    double dtheta;
    double curvature, arc_length, orientation, arc_x, arc_y;
    double signed_radius;
    Circle utility_circle;
    
    utility_circle = new Circle(0.0f, 0.0f, 0.0f);
    
    // read-me - calculate the center of circle that best fits arc
    Geometry.circleParametersFromArcSpec(arc, utility_circle); //** Returned
    
    curvature = arc.getCurvature();
    arc_length = arc.getArcLength();
    orientation = arc.getOr();
    
    arc_x = arc.getArcXLoc();
    arc_y = arc.getArcYLoc();
    
    // Uses > so a curvature of exactly 1e-4 is treated as curved here. This matches
    // circleParametersFromArcSpec, which marks only values below it.
    if (Fmath.abs(curvature) > STRAIGHT_CURVATURE_THRESHOLD )
    {
      // dtheta is half the angle turned. Curvature 0.1 and length 10 give dtheta 0.5, so the ends
      // face orientation +/- 0.5. Each end lies at center + signed_radius * (sin, cos) of its own
      // orientation, the reverse of the center formula in circleParametersFromArcSpec.
      dtheta = (curvature * arc_length)/2;
      signed_radius = 1/curvature;

      op_head.setOr((float)(orientation + dtheta));
      op_tail.setOr((float)(orientation - dtheta));
            
      op_head.setX((float)(utility_circle.getCenterX() + signed_radius * 
        Fmath.sin(op_head.getOr())));
      op_head.setY((float)(utility_circle.getCenterY() + signed_radius * 
        Fmath.cos(op_head.getOr())));
      
      op_tail.setX((float)(utility_circle.getCenterX() + signed_radius * 
        Fmath.sin(op_tail.getOr())));
      op_tail.setY((float)(utility_circle.getCenterY() + signed_radius * 
        Fmath.cos(op_tail.getOr())));
    } else
    { 
      double cos_or, sin_or, halflength, dx, dy;
      
      cos_or = Fmath.cos(orientation);
      sin_or = Fmath.sin(orientation);
      halflength = arc_length/2;
      dx = halflength*cos_or;
      dy = halflength*sin_or;
      
      op_head.setX((float)(arc_x + dx));
      op_head.setY((float)(arc_y - dy));
      op_head.setOr((float)orientation);
      
      op_tail.setX((float)(arc_x - dx));
      op_tail.setY((float)(arc_y + dy));
      op_tail.setOr((float)orientation);
    }
  } // end endpointsOfCircularArc

//=========================================================================
  public static void pointOnCircularArcNearestPoint(Arc arc, IPoint p,
    OrientedPoint op_result)
//=========================================================================
//** This method returns the point on the circular arc specified by arc
//** that is nearest the point p. The result is stored in op_result; the
//** orientation of op_result is brought within +/- PI/2 of the arc's orientation
  {
    LSegment lsegment;
    OrientedPoint op_n_end;  // north end of arc
    OrientedPoint op_s_end;  // south end of arc
    Circle utility_circle;
    double or;

    // check for zero case - if curvature of arc is really close to zero then
    // approximate curve as an straight lseg and then do all calculations on lseg
    if ( Fmath.abs(arc.getCurvature()) <= STRAIGHT_CURVATURE_THRESHOLD)
    {
      // Near-straight arcs are handled as a segment of the arc's length centered on the arc's
      // location.
      lsegment = new LSegment(arc.getArcXLoc(), arc.getArcYLoc(), (float) arc.getOr(), arc.getArcLength());
      pointOnLSegmentNearestPoint(lsegment, p, op_result);
      // resolve this orientation with or of arc
      
      or = jiveOrientation_180(lsegment.getOr(), arc.getOr());
      op_result.setOr((float) or);
      return;
    }
    
    OrientedPoint utility_point;
    utility_point = new OrientedPoint();
    OrientedPoint utility_point2;
    utility_point2 = new OrientedPoint();
    op_n_end = utility_point;
    op_s_end = utility_point2;
    
    Geometry.endpointsOfCircularArc(arc, op_n_end, op_s_end); //** returned
    
    utility_circle = new Circle(0.0f, 0.0f, 0.0f);
    circleParametersFromArcSpec(arc, utility_circle);

    // if p projects onto the circular arc
    if (pointProjectsWithinCircularArcSpan_p(arc, p, utility_circle, op_n_end, op_s_end, 0))
    {
      // Then the closest point is simply the closest point on the circle of the arc
      or = pointOnCircleNearestPoint(utility_circle, p, utility_point);
      // A tangent is a direction only up to PI, so each returned orientation is brought within
      // PI/2 of the arc's orientation.
      or = jiveOrientation_180(or, arc.getOr());
      op_result.setX(utility_point.getXf());
      op_result.setY(utility_point.getYf());
      op_result.setOr((float) or);
      return;
      
    }else{ // then the nearest point on the circular arc must be one of the two endpoints
      // Outside the span the nearer endpoint wins; ties go to op_s_end.
      if (Geometry.twoPointDistanceSquared(p.getXf(), p.getYf(), op_n_end.getXf(),op_n_end.getYf()) <
        Geometry.twoPointDistanceSquared(p.getXf(), p.getYf(), op_s_end.getXf(),op_s_end.getYf()) ) 
      {
        op_result.setX(op_n_end.getXf());
        op_result.setY(op_n_end.getYf());
        or = jiveOrientation_180(op_n_end.getOr(), arc.getOr());        
        op_result.setOr((float) or);
      } else
      {
        op_result.setX(op_s_end.getXf());
        op_result.setY(op_s_end.getYf());
        or = jiveOrientation_180(op_s_end.getOr(), arc.getOr());
        op_result.setOr((float) or);
      }
    }  
    return;
    
  } // end pointOnCircularArcNearestPoint
  
  /**
   *  //=========================================================================
   *  pointProjectsWithinCircularArcSpan_p - this method determines whether the point
   * passed in projects onto the circular arc specified by arc.
   */
  public static boolean pointProjectsWithinCircularArcSpan_p( Arc arc, 
    IPoint p, Circle circle_fit, OrientedPoint p_n_end,
    OrientedPoint p_s_end, float length_tolerance)
//===========================================================================
  {
    // dir is the circle's tangent at p, turned the way the arc runs. It is straightened toward the
    // mean of the end orientations so it compares with them without a 2PI jump. The span test is
    // strict at both ends.
    double angular_tolerance, dir;

    // first handle perverse case of realy low curvature or 0 curvature (infinte radius, straightline)
    if (Fmath.abs(arc.getCurvature()) <= STRAIGHT_CURVATURE_THRESHOLD)
    { // then we simply treat the arc as a line segment (see pointOnLSegmentNearestPoint)
      double xpr;
      
      // Straight case: the signed distance along the arc direction from its center point. Anything
      // within half the length plus the tolerance counts as inside.
      xpr = (p.getXf() - arc.getArcXLoc()) * Fmath.cos(arc.getOr()) +
        (arc.getArcYLoc() - p.getYf()) * Fmath.sin(arc.getOr());
      return( Fmath.abs(xpr) < (arc.getArcLength()/2.0f + length_tolerance));
    }
    
    // tangent direction of the circle at p, relative to the mean end orientation
    dir = Geometry.straightenOutOrientation(Fmath.atan2(circle_fit.getCenterY() - p.getYf(),
      p.getXf() - circle_fit.getCenterX()) + Fmath.F_PI_OVER_2 * Fmath.sign(arc.getAngularExtent()),
      (p_n_end.getOr() + p_s_end.getOr())/2.0f, 0);
    
    // Converts the length tolerance to an angle: 2 units at curvature 0.1 gives 0.2 radians.
    angular_tolerance = length_tolerance * Fmath.abs(arc.getCurvature());
    // Which end has the smaller orientation depends on the sign of curvature times length. Each
    // branch tests dir against the lower and the upper end.
    if (p_n_end.getOr() < p_s_end.getOr())  
    {
      if (dir > (p_n_end.getOr() - angular_tolerance) && dir < (p_s_end.getOr() + angular_tolerance ) )
      {
        return(true);
      } else 
      {
        return (false);
      }
    } else // then we simply reverse the or's to run the correct inequality
    { // reverse the or's
      if (dir < (p_n_end.getOr() + angular_tolerance ) && 
        dir > (p_s_end.getOr() - angular_tolerance))
      {
        return(true);
      } else 
      {
        return (false);
      }
    }
  }

  /*****
   * minPointDistToCircularArc- measures the distance between the arc and the list of points passed in,
   * which is the minimum distance of the nearest point passed in.
   * input
   * -> ipoint_list
   * -> arc
   * -> b_must_be_within_arc_span - True if only points that project within the span of the arc count
   * output:
   * <- minimum distance of any point from ipoint_list from the arc passed in 
   */
  public static float minPointDistToCircularArc(DList ipoint_list, Arc arc, boolean b_must_be_within_arc_span)
  {
    Enumeration iterator;
    IPoint this_point;
    float min_d2, d2;
    float min_dist, dist;
    OrientedPoint nearest_point_on_arc;
    LSegment lsegment;
    Point p_result;
    float l_over_2;
    OrientedPoint utility_point;
    OrientedPoint utility_point2;
    OrientedPoint op_n_end;
    OrientedPoint op_s_end;       //** Returned
    Circle utility_circle;
    float cost_sum;
    
    iterator = ipoint_list.elements();
    // These start values act as caps. The unrestricted branch reports at most sqrt(1e6) = 1000,
    // including for an empty list. The span-restricted branches report 1e6 when no point
    // qualifies.
    min_d2 = 1e6f;
    min_dist = 1e6f;
    nearest_point_on_arc = new OrientedPoint();
    cost_sum = 1.0f;
        
    if (b_must_be_within_arc_span == false)
    {
      // first determine minimum squared distance from centoid to curve
      while (iterator.hasMoreElements())
      {
        this_point = (IPoint) iterator.nextElement();
        Geometry.pointOnCircularArcNearestPoint(arc, this_point, nearest_point_on_arc);
        d2 = Geometry.twoPointDistanceSquared(this_point, nearest_point_on_arc);
        min_d2 = Fmath.min(d2, min_d2);
      }
      
      return(Fmath.sqrt(min_d2));
      
    } else
    { // only points projecting within the arc span count>
      if ( Fmath.abs(arc.getCurvature()) <= STRAIGHT_CURVATURE_THRESHOLD)
      {
        lsegment = new LSegment(arc.getArcXLoc(), arc.getArcYLoc(), (float) arc.getOr(), 
          arc.getArcLength());
        l_over_2 = lsegment.getLength() / 2.0f;
        p_result = new Point();
        while (iterator.hasMoreElements())
        {
          this_point = (IPoint) iterator.nextElement();
          Geometry.projectPointOntoAxis(lsegment, this_point, p_result);
          // Points projecting beyond either end are ignored; a point exactly at half the length
          // still counts.
          if (Fmath.abs(p_result.getXf()) > l_over_2) // then we don't worry about the distance
          {
          } else {
            // |Y| from projectPointOntoAxis is the perpendicular distance to the segment's line.
            dist = Fmath.abs(p_result.getYf());
            min_dist = Fmath.min(dist,min_dist);
          }
        }
        return(min_dist); // 
      }
      
      utility_point = new OrientedPoint();
      utility_point2 = new OrientedPoint();
      op_n_end = utility_point;
      op_s_end = utility_point2;    
    
      Geometry.endpointsOfCircularArc(arc, op_n_end, op_s_end); //** Returned
    
      utility_circle = new Circle(0.0f, 0.0f, 0.0f);
      circleParametersFromArcSpec(arc, utility_circle);
    
      while (iterator.hasMoreElements())
      {
        this_point = (IPoint) iterator.nextElement();

        // if the point projects onto the circular arc
        if (pointProjectsWithinCircularArcSpan_p(arc, this_point, utility_circle, op_n_end, op_s_end, 0))
        {
          // Then the closest point is simply the closest point on the circle of the arc
          Geometry.pointOnCircleNearestPoint(utility_circle, this_point, utility_point);
          
          dist = Geometry.twoPointDistance(this_point, utility_point);
          
          min_dist = Fmath.min(dist, min_dist);
        
        }
      }
      return(min_dist); 
      
    } //**** end else for whether points must be within the arc span
 
  } // end minPointDistToCircularArc


  public static boolean bboxContainsBbox_p(IBoundingBox subject_bbox, IBoundingBox object_bbox)
//===========================================================================================
  {
    return(Geometry.rectContainsRect(subject_bbox.getBoundingBoxUpperLeftX(), subject_bbox.getBoundingBoxUpperLeftY(),
      subject_bbox.getBoundingBoxLowerRightX(), subject_bbox.getBoundingBoxLowerRightY(),
      object_bbox.getBoundingBoxUpperLeftX(), object_bbox.getBoundingBoxUpperLeftY(),
      object_bbox.getBoundingBoxLowerRightX(), object_bbox.getBoundingBoxLowerRightY()));
  } // end bboxContainsBbox_p


  /**
   * Determines if one rectangle is contained within another.
   * @param f_upperLeftXout X coordinate for the upper left corner of the outer rectangle.
   * @param f_upperLeftYout Y coordinate for the upper left corner of the outer rectangle.
   * @param f_lowerRightXout X coordinate for the lower right corner of the outer rectangle.
   * @param f_lowerRightYout Y coordinate for the lower right corner of the outer rectangle.
   * @param f_upperLeftXin X coordinate for the upper left corner of the inner rectangle.
   * @param f_upperLeftYin Y coordinate for the upper left corner of the inner rectangle.
   * @param f_lowerRightXin X coordinate for the lower right corner of the inner rectangle.
   * @param f_lowerRightYin Y coordinate for the lower right corner of the inner rectangle.
   * @return <code>true</code> if the inner rectangle is within the outer rectangle.
   */
  public static boolean rectContainsRect(float f_upperLeftXout, float f_upperLeftYout,
    float f_lowerRightXout, float f_lowerRightYout, float f_upperLeftXin,
    float f_upperLeftYin, float f_lowerRightXin, float f_lowerRightYin)
  //========================================================================================
  {
    // All bounds are inclusive, so equal rectangles contain each other. Upper-left coordinates
    // must be the smaller ones, with y growing downward.
    if ((f_upperLeftXin >= f_upperLeftXout) && (f_upperLeftXin <= f_lowerRightXout) &&
      (f_upperLeftYin  >= f_upperLeftYout) && (f_upperLeftYin <= f_lowerRightYout) &&
      (f_lowerRightXin >= f_upperLeftXout) && (f_lowerRightXin <= f_lowerRightXout) &&
      (f_lowerRightYin >= f_upperLeftYout) && (f_lowerRightYin <= f_lowerRightYout)) 
    {
      return(true);
    }
    return(false);
  }

  /**
   * Performs a point in rectangle test.
   * @param f_upperLeftXout X coord of the upper left corner of the containing rectangle.
   * @param f_upperLeftYout Y coord of the upper left corner of the containing rectangle.
   * @param f_lowerRightXout X coord of the lower right corner of the containing rectangle.
   * @param f_lowerRightYout Y coord of the lower right corner of the containing rectangle.
   * @param f_pointX X coord of the point to test for rectangle membership.
   * @param f_pointY Y coord of the point to test for rectangle membership.
   * @return <code>true</code> if the point is a member of the rectangle
   */
  public static boolean rectContainsPoint(float f_upperLeftXout, float f_upperLeftYout,
    float f_lowerRightXout, float f_lowerRightYout, float f_pointX, float f_pointY)
  //===========================================================================
  {
    // Edges count as inside.
    if ((f_pointX >= f_upperLeftXout) && (f_pointX <= f_lowerRightXout) &&
      (f_pointY >= f_upperLeftYout) && (f_pointY <= f_lowerRightYout))
    {
      return(true);
    }
    return(false);
  }

  public static boolean rectContainsPoint(double upperLeftXout, double upperLeftYout,
	double lowerRightXout, double lowerRightYout, double pointX, double pointY)
	  //===========================================================================
	  {
	    if ((pointX >= upperLeftXout) && (pointX <= lowerRightXout) &&
	      (pointY >= upperLeftYout) && (pointY <= lowerRightYout))
	    {
	      return(true);
	    }
	    return(false);
	  }
  
  /**
   * Performs a point in interval test.
   * @param left X coord of the left end of the interval.
   * @param right X coord of the right end of the interval.
   * @param point X coord of the point to test for interval membership.
   * @return <code>true</code> if the point is a member of the interval
   */
  public static boolean intervalContainsPoint(float left, float right, float point)
  //===========================================================================
  {
    if((point >= left) && (point <= right)) {
      return(true);
    }
    return(false);
  } 

  public static BoundingBox unionOfBoundingBoxes(DList dl_items) {
	  
    Object anItem;
    IBoundingBox anIBB;
    BoundingBox unionBox = null;
    Enumeration enumerator = dl_items.elements();
    
    while(enumerator.hasMoreElements()){
      anItem = enumerator.nextElement();
      // The first IBoundingBox seeds a new BoundingBox that the remaining boxes are merged into.
      // Items that are not IBoundingBox are skipped, and with none at all null is returned.
      if(anItem instanceof IBoundingBox) {
    	anIBB = (IBoundingBox)anItem;
        unionBox = new BoundingBox(anIBB);
        break;
      }
    }

    if(unionBox == null) {
      return(null);
    }

    // Continues the same enumeration, after the seed element.
    while(enumerator.hasMoreElements()){
      anItem = enumerator.nextElement();
      if(!(anItem instanceof IBoundingBox)) {
        continue;
      }
      anIBB = (IBoundingBox)anItem;
      Geometry.union(unionBox,unionBox,anIBB);
    }
    return(unionBox);
  }
  
  public static void union(IBoundingBox boxUnion, IBoundingBox box1, IBoundingBox box2) {	    
	    // Each line reads and writes a single coordinate, so boxUnion may be the same object as
	    // box1 or box2, as unionOfBoundingBoxes passes it.
	    boxUnion.setBoundingBoxUpperLeftX(Fmath.min(box1.getBoundingBoxUpperLeftX(), box2.getBoundingBoxUpperLeftX()));
	    boxUnion.setBoundingBoxUpperLeftY(Fmath.min(box1.getBoundingBoxUpperLeftY(), box2.getBoundingBoxUpperLeftY()));
	    boxUnion.setBoundingBoxLowerRightX(Fmath.max(box1.getBoundingBoxLowerRightX(), box2.getBoundingBoxLowerRightX()));
	    boxUnion.setBoundingBoxLowerRightY(Fmath.max(box1.getBoundingBoxLowerRightY(), box2.getBoundingBoxLowerRightY()));
	  }
  
  public static BoundingBox intersection(IBoundingBox box1, IBoundingBox box2) {
    float f_x1, f_y1, f_x2, f_y2;
    float box1width, box1height;
    float box2width, box2height;

    box1width = box1.getBoundingBoxLowerRightX()-box1.getBoundingBoxUpperLeftX();
    box1height= box1.getBoundingBoxLowerRightY()-box1.getBoundingBoxUpperLeftY();
    box2width = box2.getBoundingBoxLowerRightX()-box2.getBoundingBoxUpperLeftX();
    box2height= box2.getBoundingBoxLowerRightY()-box2.getBoundingBoxUpperLeftY();

    f_x1 = Fmath.max(box1.getBoundingBoxUpperLeftX(), 
    		box2.getBoundingBoxUpperLeftX());
    f_x2 = Fmath.min(box1.getBoundingBoxUpperLeftX()+box1width, 
    		box2.getBoundingBoxUpperLeftX()+box2width);
    f_y1 = Fmath.max(box1.getBoundingBoxUpperLeftY(), 
    		box2.getBoundingBoxUpperLeftY());
    f_y2 = Fmath.min(box1.getBoundingBoxUpperLeftY()+box1height, 
    		box2.getBoundingBoxUpperLeftY()+box2height);
    // Only a negative overlap means disjoint. Boxes that share just an edge give a zero-width box,
    // not null.
    if((f_x2-f_x1 < 0) || (f_y2-f_y1 < 0))
      return(null);
	return(new BoundingBox(f_x1, f_y1, f_x2, f_y2));
  }
  
  public static boolean intersects(IBoundingBox box1, IBoundingBox box2) {
    float f_x1, f_y1, f_x2, f_y2;
    float box1width, box1height;
    float box2width, box2height;
    
    box1width = box1.getBoundingBoxLowerRightX()-box1.getBoundingBoxUpperLeftX();
    box1height= box1.getBoundingBoxLowerRightY()-box1.getBoundingBoxUpperLeftY();
    box2width = box2.getBoundingBoxLowerRightX()-box2.getBoundingBoxUpperLeftX();
    box2height= box2.getBoundingBoxLowerRightY()-box2.getBoundingBoxUpperLeftY();

    f_x1 = Fmath.max(box1.getBoundingBoxUpperLeftX(), 
    		box2.getBoundingBoxUpperLeftX());
    f_x2 = Fmath.min(box1.getBoundingBoxUpperLeftX()+box1width, 
        box2.getBoundingBoxUpperLeftX()+box2width);
    f_y1 = Fmath.max(box1.getBoundingBoxUpperLeftY(), 
    		box2.getBoundingBoxUpperLeftY());
    f_y2 = Fmath.min(box1.getBoundingBoxUpperLeftY()+box1height, 
        box2.getBoundingBoxUpperLeftY()+box2height);
    // Boxes that only touch count as intersecting.
    if((f_x2-f_x1 < 0) || (f_y2-f_y1 < 0))
      return(false);
	return(true);
  }

  public static boolean intersects(IBoundingBox box1, float f_upperLeftX, float f_upperLeftY,
    float f_lowerRightX, float f_lowerRightY)
  {
    float f_x1, f_y1, f_x2, f_y2;
    float box1width, box1height;
    float box2width, box2height;
    
    box1width = box1.getBoundingBoxLowerRightX()-box1.getBoundingBoxUpperLeftX();
    box1height= box1.getBoundingBoxLowerRightY()-box1.getBoundingBoxUpperLeftY();
    box2width = f_lowerRightX - f_upperLeftX;
    box2height= f_lowerRightY - f_upperLeftY;

    f_x1 = Fmath.max(box1.getBoundingBoxUpperLeftX(), 
    		f_upperLeftX);
    f_x2 = Fmath.min(box1.getBoundingBoxUpperLeftX() + box1width, 
    		f_upperLeftX + box2width);
    f_y1 = Fmath.max(box1.getBoundingBoxUpperLeftY(), 
    		f_upperLeftY);
    f_y2 = Fmath.min(box1.getBoundingBoxUpperLeftY() + box1height, 
    		f_upperLeftY + box2height);
    if((f_x2-f_x1 < 0) || (f_y2-f_y1 < 0))
      return(false);
	return(true);
  }
  
  // area - calculate bounding box (bbox) of object and figure (bbox.right -
  // bbox.left) * (bbox.up - bbox.down)
  public static float area(IBoundingBox abox) {
    float f_x1, f_y1, f_x2, f_y2;

    f_x1 = abox.getBoundingBoxUpperLeftX();
    f_y1 = abox.getBoundingBoxUpperLeftY();
    f_x2 = abox.getBoundingBoxLowerRightX();
    f_y2 = abox.getBoundingBoxLowerRightY();
    // Negative when a box's lower-right corner lies left of or above its upper-left.
    return ((f_x2-f_x1)*(f_y2-f_y1));
  } // end area

  /** thresholdPruneIBBoxObjectsByMaxSize.
   *@brief Having two thresholds, the width and height of
   *       bounding boxes to accept, this function
   *       removes all IBBox objects whose size is larger
   *       than the respective parameters. Returns a new
   *       list.
   */
  public static DList thresholdPruneIBBoxObjectsByMaxSize(DList object_list,
      int max_width, int max_height) {

    DList res = new DList();
    Enumeration iterator = object_list.elements();
    IBoundingBox ibbox;

    while(iterator.hasMoreElements()) {
    	ibbox = (IBoundingBox)iterator.nextElement();
      // Both limits are inclusive, and every element must be an IBoundingBox or the cast fails.
      // The source list is not changed.
      if ((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX() <= max_width)
        &&
        (ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY() <= max_height))
        res.add(ibbox);
    }
    return(res);
  }
  
  /** thresholdPruneIBBoxObjectsByMinSize.
   *@brief Having two thresholds, the width and height of 
   *       bounding boxes to accept, this function
   *       removes all IBBox objects whose size is smaller
   *       than the respective parameters. Returns a new
   *       list.
   */
  public static DList thresholdPruneIBBoxObjectsByMinSize(DList object_list,
      int min_width, int min_height) {

    DList res = new DList();
    Enumeration iterator = object_list.elements();
    IBoundingBox ibbox;

    while(iterator.hasMoreElements()) {
    	ibbox = (IBoundingBox)iterator.nextElement();
      if ((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX() >= min_width)
        &&
        (ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY() >= min_height))
        res.add(ibbox);
    }
    return(res);
  }


 
//================================================
  public static Pose fitEllipseToPoints(DList ipoint_list)
  //================================================
  {
    return(fitEllipseToPoints(Util.dListToArrayList(ipoint_list)));    
  } // end fitEllipseToPoints

//================================================
  public static Pose fitEllipseToPoints(Collection<IPoint> ipoint_list)
  //================================================
  {
    Iterator iterator;
    IPoint ipoint;
    Point centroid;
    float dx, dy;
    float xx, xy, yy;
    float[] ell;
    
    iterator = ipoint_list.iterator();
    centroid = Geometry.getObjectsCentroid(ipoint_list);
    xx = 0.0f; xy = 0.0f;yy = 0.0f;
    iterator = ipoint_list.iterator();
    while (iterator.hasNext()) {
      ipoint = (IPoint) iterator.next();
      dx = ipoint.getXf()-centroid.getXf();
      // dy is flipped so the orientation counts up the screen. The moments are sums, not averages,
      // so for the same spread the axis values grow with the square root of the point count, while
      // the ratio passed to Pose does not.
      dy = centroid.getYf() - ipoint.getYf();
      xx += dx*dx;
      xy += dx*dy;
      yy += dy*dy;
    } //**** end while

    ell = figureEllipseParametersFromMomentOfInertia(xx, xy, yy);
    // Pose gets the orientation, the major-axis value and the minor-to-major ratio. If all points
    // coincide, the ratio is 0/0 = NaN.
    return(new Pose(centroid.getXf(), centroid.getYf(), ell[0], ell[1], ell[2]/ell[1]));
  } // end fitEllipseToPoints

//================================================================================
public static float[] figureEllipseParametersFromMomentOfInertia(float Ixx, float Ixy, float Iyy)
//================================================================================
  {
    float[] res;
    float[] eigs;
    float eig1, eig2, eig1_x, eig1_y, orientation;

    res = new float[3];
    eigs = twoDEigenvaluesAndEigenvectors(Ixx, Ixy, Iyy);
    eig1 = eigs[0];
    eig2 = eigs[1];
    eig1_x = eigs[2];
    eig1_y = eigs[3];
    
    // The eigenvector of the larger eigenvalue lies along the spread. res[1] and res[2] are the
    // square roots of the two eigenvalues.
    orientation = Fmath.atan2(eig1_y, eig1_x);
    res[0] = orientation;
    res[1] = Fmath.sqrt(eig1); // major axis
    res[2] = Fmath.sqrt(eig2);
    return(res);
  }

//================================================================================
public static float[] twoDEigenvaluesAndEigenvectors(float xx, float xy, float yy)
// returns [eig1_val eig2_val eig1_x eig1_y] and if eig1 is a repeat root (within 
// 0.001 percent then eig1_x and eig1_y are set to -a1 and a1
//================================================================================
  {
    // Eigen decomposition of the symmetric matrix [[xx, xy], [xy, yy]]. The eigenvalues are the
    // roots of L^2 - (xx + yy)L + (xx*yy - xy^2) = 0. Example: xx = 2, xy = 0, yy = 1 gives eig1 =
    // 2, eig2 = 1 and the eigenvector (1, 0).
    float[] res;
    float eig1, eig2;
    float mb, sqrt_b2_m_4ac;
    float A, B, eig1_x, eig1_y;
    float epsilon;
    float t1, t2;

    epsilon = 0.00001f;
    res = new float[4];
    mb = xx + yy;
    // For a symmetric matrix this discriminant equals (xx - yy)^2 + 4*xy^2, so in exact arithmetic
    // eig1 >= eig2. Rounding can leave it just below 0, so it is clamped.
    sqrt_b2_m_4ac = Fmath.sqrt(Fmath.max(0.0f, mb*mb - 4*(xx*yy - xy*xy)));
    eig1 = (mb + sqrt_b2_m_4ac)/2.0f;
    eig2 = (mb - sqrt_b2_m_4ac)/2.0f;

    if (eig2 > eig1) {
      float temp;
      temp = eig1;
      eig1 = eig2;
      eig2 = temp;
    }

    //** note that the repeat eigenvalue special case is taken care of by
    //** this section which returns the following    
    //Ixx - eig1 Ixy
    //Ixy Iyy - eig1
    t1 = xx + xy - eig1;
    t2 = xy +yy - eig1;
    // When t1 and t2 are both below 0.001 percent of eig1, B becomes -t1, so (A, B) is
    // proportional to (1, -1). The eig1 != 0 test comes first so the ratios never divide by zero.
    if ((eig1 != 0) && Fmath.abs(t1)/eig1 < epsilon && Fmath.abs(t2)/eig1<epsilon ) {
      A = t1;
      B = -t1;
    } else {
      A = t1;
      B = t2;
    }

    // If both terms are zero, no direction can be taken from them, so the fallback uses xy and xx
    // - eig1.
    if (A == 0.0f && B == 0.0f) {
      A = xy;
      B = xx - eig1;
    }

    // Keeps the division below finite. With B this small and A nonzero, the vector comes out close
    // to (0, +/-1).
    if (B ==0) B = 1e-10f; 
    
    // This is (-B, A) divided by its length, so (eig1_x, eig1_y) is a unit vector with A*eig1_x +
    // B*eig1_y = 0.
    eig1_x = (-B)/ Fmath.sqrt(A*A + B*B);
    eig1_y = (-A*eig1_x)/B;
    
    res[0] = eig1;
    res[1] = eig2;
    res[2] = eig1_x;
    res[3] = eig1_y;
    return(res);
  } //**** end twoDEigenvaluesAndEigenvectors

//==========================================================================
  public static <T extends IPoint> Point getObjectsCentroid(Collection<T> ipoint_list)
//==========================================================================
  {
    double x_sum = 0.0;
    double y_sum = 0.0;
    double n_points;
    Point centroid;
    Iterator<T> ip_iterator;
    IPoint ip;

    ip_iterator = ipoint_list.iterator();
    while (ip_iterator.hasNext()) {
      ip = ip_iterator.next();
      x_sum += (double) ip.getXf();
      y_sum += (double) ip.getYf();
    } //**** end while
    
    // An empty collection divides 0.0 by 0 and gives NaN coordinates.
    n_points = (double) ipoint_list.size();
    centroid = new Point(x_sum/n_points, y_sum/n_points);
    return(centroid);
  } // end getObjectsCentroid


//===================================================================================
  public static <T extends IPoint> Point getObjectsCentroidAndStandardDeviation(Collection<T> ipoint_list,
    double[] std_dev_passer)
//===================================================================================
  {
    double x_sum = 0.0;
    double y_sum = 0.0;
    double n_points;
    Point centroid;
    Iterator<T> ip_iterator;
    IPoint ip;
    double dist_squared_sum = 0.0;
    double dist_squared;
    double variance;
    double std_dev;

    ip_iterator = ipoint_list.iterator();
    while (ip_iterator.hasNext()) {
      ip = ip_iterator.next();
      x_sum += (double) ip.getXf();
      y_sum += (double) ip.getYf();
    } //**** end while
    
    n_points = (double) ipoint_list.size();
    centroid = new Point(x_sum/n_points, y_sum/n_points);

    ip_iterator = ipoint_list.iterator();
    while (ip_iterator.hasNext()) {
      ip = ip_iterator.next();
      dist_squared = Geometry.twoPointDistanceSquared(centroid, ip);
      dist_squared_sum += dist_squared;
    } //**** end while

    // Population form (divides by n): the root mean square distance from the centroid. Example:
    // (0,0) and (2,0) give centroid (1,0) and std_dev 1.
    variance = dist_squared_sum / n_points;
    std_dev = Fmath.sqrt(variance);
    std_dev_passer[0] = std_dev;
    return(centroid);
  } // end getObjectsCentroidAndStandardDeviation

  // overloaded method for when you want to have two returns - returns centroid point and
  // fills bbox with the bounding box
  public static <T extends IPoint> Point getObjectsCentroidAndStandardDeviation(Collection<T> ipoint_list,
    double[] std_dev_passer, BoundingBox bbox)
  //===================================================================================
  {
    double x_sum = 0.0;
    double y_sum = 0.0;
    double n_points;
    Point centroid;
    Iterator<T> ip_iterator;
    IPoint ip;
    double dist_squared_sum = 0.0;
    double dist_squared;
    double variance;
    double std_dev;
    float x, y;
    float ul_x, ul_y, lr_x, lr_y;

    // initialize bounding box beforehand
    ul_x=1e6f;
    ul_y=1e6f;
    lr_x=-1e6f;
    lr_y=-1e6f;

    ip_iterator = ipoint_list.iterator();
    while (ip_iterator.hasNext()) {
      ip = ip_iterator.next();
      x = ip.getXf();
      y = ip.getYf();
      x_sum += (double) x;
      y_sum += (double) y;
      ul_x = Fmath.min(x,ul_x);
      ul_y = Fmath.min(y,ul_y);
      lr_x = Fmath.max(x,lr_x);
      lr_y = Fmath.max(y,lr_y);
    } //**** end while
    
    n_points = (double) ipoint_list.size();
    centroid = new Point(x_sum/n_points, y_sum/n_points);

    ip_iterator = ipoint_list.iterator();
    while (ip_iterator.hasNext()) {
      ip = ip_iterator.next();
      dist_squared = Geometry.twoPointDistanceSquared(centroid, ip);
      dist_squared_sum += dist_squared;
    } //**** end while

    variance = dist_squared_sum / n_points;
    std_dev = Fmath.sqrt(variance);
    std_dev_passer[0] = std_dev;
    
    // finally fill the bounding box
    bbox.setValues(ul_x, ul_y, lr_x, lr_y);
    // Marked valid even for an empty collection, where the box stays inverted at (1e6, 1e6, -1e6,
    // -1e6). The +/-1e6 start also assumes coordinates inside that range.
    bbox.setIsValid(true);
    
    return(centroid);
  } // end getObjectsCentroidAndStandardDeviation
  

//==============================================================================
  public static Polygon figureConvexHullOfPoints(DList point_list)
// wraps the hull by repeatedly choosing, from the current hull point, the candidate
// with the smallest pseudo-angle (Ttheta) that is not below the previous one;
// colinear candidates are added in order of distance. Runs in order n^2>>> 
  {
    // Gift wrapping on Ttheta pseudo-angles in degrees. It needs at least one point with y above
    // -1e6 and two distinct points. Without them no start or no next candidate is found, and
    // hull_point becomes null. Every element must be a Point. The first hull vertex is the
    // caller's own object; later vertices are new Point copies.
    int advance;
    float max_y;
    IPoint hull_point, next_hull_point, next_next_hull_point, new_hull_point;
    IPoint point;
    Polygon convex_hull;
    Enumeration point_list_iterator, cand_iterator, colinear_point_iterator;
    float minangle;
    float v;
    float this_angle;
    IPoint cand_point;
    DList colinear_point_list;
    boolean colinear_points_flag;
    boolean at_start_p;
    boolean points_coincident;
    IPoint first_point;

    advance=0;

    //**** first find starting point. Here I take the one with the max y, and lowest x if several have same max y
    max_y = -1e6f;
    hull_point = null;
    next_hull_point = null;
    next_next_hull_point = null;
    point_list_iterator = point_list.elements();
    colinear_point_list = null;
    colinear_points_flag = false;
    // Holds the coordinates most recently added to the hull. Its starting coordinates only need to
    // match no real point, so the first step is never taken as a repeat.
    new_hull_point = new Point(-12345.678, -2345.6789);

    while (point_list_iterator.hasMoreElements()) {
      point = (Point) point_list_iterator.nextElement();

      // The largest y is the lowest point on screen, with ties going to the smallest x. This point
      // is always on the hull, and every other point has a Ttheta from it in [0, 180].
      if (point.getYf() > max_y) {
        max_y = point.getYf();
        hull_point = point;
      } else if (point.getYf() == max_y) { 
        if (point.getXf() < hull_point.getXf()) { 
          hull_point = point;
        }
      } // end testing for the hull candidate
    } 
    //**** now we have found the hull_point

    convex_hull = new Polygon(-1);
    // The walk ends by adding a copy of this start point again; lopOffTailPoint removes that
    // trailing duplicate before the bounding box is set.
    first_point = hull_point; 
    convex_hull.add(hull_point);
  
    v = -1e5f;  //***** start v very low so the first min angle found will work
  
    at_start_p = true;
    // Ends when the walk reaches the start object itself (a reference comparison), not merely a
    // point at the same coordinates.
    while ((hull_point != first_point) || at_start_p) {
      at_start_p = false;
      cand_iterator = point_list.elements();
      // 360 is above every Ttheta value, so the first eligible candidate always becomes the
      // provisional minimum.
      minangle = 360f;
      while (cand_iterator.hasMoreElements()) {
        cand_point = (Point) cand_iterator.nextElement();        
        this_angle = Geometry.Ttheta(hull_point, cand_point);
        if (hull_point.getXf() == cand_point.getXf() &&
          hull_point.getYf()== cand_point.getYf()) {points_coincident = true;} else {points_coincident = false;}
        

        // Skips candidates whose angle is more than 0.001 degrees below the previous edge's angle
        // v, which keeps successive edge angles from decreasing. Also skips the current point and
        // any point at its coordinates, so duplicates cannot stall the walk.
        if (this_angle + 0.001 < v || cand_point == hull_point || points_coincident) {
          // do nothing
        } else if (this_angle < minangle || next_hull_point ==null) {          
          minangle = this_angle;
          next_hull_point = cand_point;
          colinear_points_flag = false;
        } else if (this_angle == minangle) {
          if (!colinear_points_flag) {
            colinear_point_list = new DList();
            colinear_point_list.add(next_hull_point);
            colinear_point_list.add(cand_point);
            colinear_points_flag = true;
          } else {
            colinear_point_list.add(cand_point);
          }
        } // end switch for fitness of this angle

      } //**** end while compiling candidate list
      v = minangle;
      if (colinear_points_flag) { // handle case of several colinear points being in the top spot
        // Sorting by distance from hull_point puts colinear points in walk order, and the walk
        // continues from the farthest one.
        m_distance_sorting_comparator.setReferencePoint(hull_point);
        Sorting.sort(colinear_point_list, m_distance_sorting_comparator);
        colinear_point_iterator =  colinear_point_list.elements();
        while (colinear_point_iterator.hasMoreElements()) {
          next_hull_point =  (Point)  colinear_point_iterator.nextElement(); 
          hull_point = next_hull_point;
          // check for repeat entry before adding!!!
          if (hull_point.getXf() != new_hull_point.getXf() ||
            hull_point.getYf() != new_hull_point.getYf()) {
            // Compared by coordinates with the last copy added, so a point repeated in the input
            // is added once.
            new_hull_point = new Point(hull_point);
            convex_hull.add(new_hull_point);
          }
          // Stops at the start object even in the middle of the list, so points beyond it are not
          // appended.
          if (hull_point == first_point) {
            break;
          } 
        }
        next_hull_point = null;
        colinear_points_flag = false;
      } else {
        hull_point = next_hull_point;
        // check for repeat entry before adding!!!
        if (hull_point.getXf() != new_hull_point.getXf() ||
          hull_point.getYf() != new_hull_point.getYf()) {
          new_hull_point = new Point(hull_point);
          convex_hull.add(new_hull_point);
        }
          
        next_hull_point = null;

      } // end switch for the current point

    } //**** end while traversing hull     

    //**** finally lop of the final point, which is a duplicate of the first
    convex_hull.lopOffTailPoint();
    convex_hull.calculateAndSetBoundingBox();
    return(convex_hull);

  } // end figureConvexHullOfPoints

  /**
   * One shared comparator. Each hull computation resets its reference point before sorting, so two
   * computations must not run at the same time.
   */
  public static DistanceSortingComparator m_distance_sorting_comparator =
    new DistanceSortingComparator();

// /***************************************************************************
  public static boolean doesPoseFitWithinPose(Pose small_pose,
    Pose big_pose, float width_tol_factor)
//***** returns true if small_pose could possibly fit within big_pose
  {
    Enumeration iterator;
    DList small_pose_corner_list;
    Point point, p_res;
    float tol;

    p_res = new Point();
    // Slack applied to every corner. Big width 4 with factor 0.1 gives tol 0.4, so against length
    // 10 a corner 5.3 along the axis still fits (5.3 - 0.4 <= 5).
    tol = big_pose.getWidth() * width_tol_factor;
    small_pose_corner_list = small_pose.returnCornerPoints();
    iterator = small_pose_corner_list.elements();
    while (iterator.hasMoreElements()) {
      point = (Point) iterator.nextElement();    
      projectPointOntoAxis(big_pose, point, p_res);
      if ((Fmath.abs(p_res.getXf()) - tol) > big_pose.getLength()/2.0f) {
        return(false);
      }        
      if ((Fmath.abs(p_res.getYf()) - tol) > big_pose.getWidth()/2.0f) {
        return(false);
      }        
    }
    return(true); // detected no conflicts
  } // end doesPoseFitWithinPose


//==========================================================================
  public static void translateObjects(float dx, float dy, DList object_list)
//==========================================================================
  {    
    Enumeration iterator;
    Object object;
    IRigidPoseTransform irpt_object;

    iterator = object_list.elements();
    while (iterator.hasMoreElements()) {
      object =  iterator.nextElement();
      // Elements that are not IRigidPoseTransform are skipped.
      if (object instanceof  IRigidPoseTransform) {
        irpt_object = (IRigidPoseTransform) object;
        irpt_object.translate(dx, dy);
      }
    } //**** end while
  } // end translateObjects


//==========================================================================
  public static void translateObjects(float dx, float dy, ArrayList object_list)
//==========================================================================
  {    
    Iterator iterator;
    Object object;
    IRigidPoseTransform irpt_object;

    iterator = object_list.iterator();
    while (iterator.hasNext()) {
      object =  iterator.next();
      if (object instanceof  IRigidPoseTransform) {
        irpt_object = (IRigidPoseTransform) object;
        irpt_object.translate(dx, dy);
      }
    } //**** end while
  } // end translateObjects


//===========================================
  public static DList returnIPointsLocs(DList ipoint_list)
//===========================================
  {
    Enumeration iterator;
    IPoint ipoint;
    Point point;
    DList point_list;

    iterator = ipoint_list.elements();
    point_list = new DList();

    while (iterator.hasMoreElements()) {
      ipoint = (IPoint) iterator.nextElement();
      point = new Point(ipoint.getXf(), ipoint.getYf());
      point_list.add(point);
    } //**** end while
	  
    return(point_list);	  
  } // end returnIPointsLocs

//===========================================
  public static DList returnIBBoxLocs(DList ibbox_list)
//===========================================
  {
    Enumeration iterator;
    IBoundingBox ibbox;
    Point point;
    DList point_list;

    iterator = ibbox_list.elements();
    point_list = new DList();

    while (iterator.hasMoreElements()) {
      ibbox = (IBoundingBox) iterator.nextElement();
      point = new Point((ibbox.getBoundingBoxUpperLeftX() +ibbox.getBoundingBoxLowerRightX())/2,
        (ibbox.getBoundingBoxUpperLeftY() + ibbox.getBoundingBoxLowerRightY())/2);
      point_list.add(point);
    } //**** end while
	  
    return(point_list);
  } // end returnIBBoxLocs

//==========================================================================
  public static Point getPointWithPageRotate90(Point p, int pageWidth, int pageHeight, int cw)
  //==========================================================================
  {
    // Quarter turn of page coordinates. Example: page 100 wide and 200 high, point (10,20): CW
    // gives (180,10), CCW gives (20,90). Any cw other than CW is treated as CCW.
    if (cw == CW) // 0
    {
      return(new Point(pageHeight - p.getYf(), p.getXf()));
    }
    
    //CCW (1)
    return(new Point(p.getYf(), pageWidth - p.getXf()));
    
  } //**** end getPointWithPageRotate90

//==========================================================================
  public static BoundingBox getBoundingBoxWithPageRotate90(BoundingBox bb, 
	int pageWidth, int pageHeight, int cw)
  //==========================================================================
  {
    float ulx, uly, lry, lrx;
    Point ul, lr;
    
    ulx = bb.getBoundingBoxUpperLeftX();
    lry = bb.getBoundingBoxLowerRightY();
    uly = bb.getBoundingBoxUpperLeftY();
    lrx = bb.getBoundingBoxLowerRightX();

    if (cw == CW) // CW = 0
    {
      // Under CW the lower-left corner (ulx, lry) becomes the new upper-left and the upper-right
      // (lrx, uly) the new lower-right. CCW exchanges the two, so in both cases the upper-left
      // keeps the smaller coordinates.
      ul = getPointWithPageRotate90(new Point(ulx, lry), pageWidth, pageHeight, cw);
      lr = getPointWithPageRotate90(new Point(lrx, uly), pageWidth, pageHeight, cw);
      return(new BoundingBox(ul.getXf(), ul.getYf(), lr.getXf(), lr.getYf()));
    } else // any other value is treated as CCW
    {
      ul = getPointWithPageRotate90(new Point(lrx, uly), pageWidth, pageHeight, cw);
      lr = getPointWithPageRotate90(new Point(ulx, lry), pageWidth, pageHeight, cw);
      return(new BoundingBox(ul.getXf(), ul.getYf(), lr.getXf(), lr.getYf()));
    }
  } //**** end getBoundingBoxWithPageRotate90

  /**
   * Deletes all IBBoxes from a given list whose centroid does not match
   * a 1-pixel of the binary bitmap mask. Note, the contents of
   * the subject list are COPIED into a new list (the elements
   * are NOT removed from the subject list)! This method operates
   * on DLists.
   */
  public static DList filterIBBoxesByCentroidLocOnPixelMask(DList ibbox_list,
  Bitmap binary_bitmap_mask) {
    ArrayList<IBoundingBox> ibbox_al = Util.dListToArrayList(ibbox_list);
    ArrayList<IBoundingBox> ret_al = filterIBBoxesByCentroidLocOnPixelMask(ibbox_al,
    binary_bitmap_mask);
    DList ret_dl = Util.arrayListToDList(ret_al);
    return(ret_dl);
  }

  // version of filterIBBoxesByCentroidLocOnPixelMask that operates on a list where each element is
  // of type bounding box.  
  public static ArrayList<IBoundingBox> filterIBBoxesByCentroidLocOnPixelMask(ArrayList<IBoundingBox> ibbox_al,
     Bitmap binary_bitmap_mask) {

    ArrayList<IBoundingBox> ok_ibboxes = new ArrayList<IBoundingBox>();
    IBoundingBox ibbox;
    byte[][] binary_data;
    BinaryImage binary_jigl_image;
    int center_x, center_y;
    int n_ibboxes;
    Object object;

    n_ibboxes = ibbox_al.size();
    // Returns null when the mask is not a jigl BinaryImage.
    if (!(binary_bitmap_mask.getJiglImage() instanceof jigl.image.BinaryImage)) {
      DebugOutput.println("attempting to call filterIBoundingBoxesByCentroidOverPixelMask with a Bitmap "+
          binary_bitmap_mask.toString()+" which is not a jigl.image.BinaryImage");
      return(null);
     }
    binary_jigl_image = (BinaryImage)binary_bitmap_mask.getJiglImage();
    binary_data = binary_jigl_image.getData();
    for (int i = 0; i < n_ibboxes; i++) {
      object = ibbox_al.get(i);
      if (object instanceof IBoundingBox) {
        ibbox = (IBoundingBox) object;
        // The center is truncated toward zero. binary_data is indexed [row = y][column = x], so a
        // center outside the image throws. Example: box (3,4)-(6,9) has center (4.5, 6.5), tested
        // at binary_data[6][4].
        center_x = (int) ((ibbox.getUL_X() + ibbox.getLR_X()) / 2);
        center_y = (int) ((ibbox.getUL_Y() + ibbox.getLR_Y()) / 2);
      // Only a pixel equal to 1 keeps the box.
      if (binary_data[center_y][center_x] == 1) {
        ok_ibboxes.add(ibbox);
        }
      }
    }
    return(ok_ibboxes);
  } // filterIBBoxesByCentroidLocOnPixelMask

} //************** end class geometry
