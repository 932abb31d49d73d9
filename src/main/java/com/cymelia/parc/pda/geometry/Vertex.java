package com.cymelia.parc.pda.geometry;

import java.util.Collection;
import java.util.HashSet;

import jigl.image.BinaryImage;
import jigl.image.Image;

/** a <code> Vertex </code> in the 2-D <i> Infinite Plane. </i> This is
 *  the simplest object that implements the <code> IPoint </code> interface. 
 *  Internally represented with two <code> floats, </code> this class not
 *  intended to be very computationally efficient. This design feature allows
 *  this simple class to be used in a wider variety of
 *  of situations than more elaborate, efficient
 *  classes might be applicable in.
 */
public class Vertex extends GeometryDataObject implements IPoint
{
   /**
    * Coordinates are held as floats, so every double or int given to this class is rounded to
    * float precision.
    */
   private static final long serialVersionUID = -6832012853775459756L;

   /** The <code> x-coordinate </code> of this <code> IPoint. </code> 
    * (The use of <code> m_x_... </code> is a 'convention' that
    *  helps differentiate internal/global variables and methods, 
    *  and their parameters.) 
    */
   protected float m_f_x;

   /** The <code> y-coordinate </code> of this <code> IPoint. </code> */
   protected float m_f_y;

/*****************************    CONSTRUCTORS   **********************************/
   /** initialize to origin */
   public Vertex()
   {
      m_f_x = 0.0F;
      m_f_y = 0.0F;
   }

   /** create a Point initialized to the passed values */
   public Vertex(float f_x, float f_y)
   {
      m_f_x = f_x;
      m_f_y = f_y;
   }

   /** create a Point initialized to the passed values */
   public Vertex(double f_x, double f_y)
   {
      // Narrowing to float keeps about seven significant digits; for example 16777217.0 is stored
      // as 16777216.0f.
      m_f_x = (float) f_x;
      m_f_y = (float) f_y;
   }

   /** create a Point initialized to the passed values */
   public Vertex(int i_x, int i_y)
   {
      // Ints beyond 2^24 in magnitude may round on conversion to float; pixel-sized values are
      // exact.
      m_f_x = (float) i_x;
      m_f_y = (float) i_y;
   }

   /** copy constructor 
    * @param aPoint A Vertex to copy
    */
   public Vertex(Vertex aPoint)
   {
      m_f_x = aPoint.m_f_x;
      m_f_y = aPoint.m_f_y;
   }

   /** copy constructor 
    * @param iPoint An IPoint to copy
    */
   public Vertex(IPoint iPoint)
   {
      m_f_x = iPoint.getXf();
      m_f_y = iPoint.getYf();
   }

/**********************   MEMBER METHODS   *******************************************/

   /** get the X-coordinate of the <code> IPoint, </code> as a <code> float </code>
    * @return the x-coord value as a float
    */
   synchronized public float getXf()
   {
      return m_f_x;
   }

   /** get the X-coordinate of the <code> IPoint </code> as a <code> double
    * @return the x-coord value as a double
    */
   synchronized public double getX()
   {
      // The float is widened, so the result carries only float precision: after setX(0.1), getX()
      // returns 0.10000000149011612.
      return m_f_x;
   }

   /** Set the X-coordinate of the <code> IPoint, </code> as a <code> float </code>
    * @param f_x The new x-coord value as a float
    */
   synchronized public void setX(float f_x)
   {
      m_f_x = f_x;
   }

   /** Set the X-coordinate of the <code> IPoint, </code> as a <code> double </code>
    * @param f_x The new x-coord value as a double
    */
   synchronized public void setX(double f_x)
   {
      m_f_x = (float) f_x;
   }
   
   /** get the Y-coordinate of the <code> IPoint, </code> as a <code> float </code>
    * @return The y-coord as a float
    */
   synchronized public float getYf()
   {
      return m_f_y;
   }

   /** get the Y-coordinate of the IPoint, as a double
    * @return The y-coord as a double
    */
   synchronized public double getY()
   {
      return m_f_y;
   }

   /** Set the Y-coordinate of the <code> IPoint, </code> as a <code> float </code>
    * @param f_y The new y-coord as a float
    */
   synchronized public void setY(float f_y)
   {
      m_f_y = f_y;
   }

   /** Set the Y-coordinate of the <code> IPoint, </code> as a <code> double </code>
    * @param f_y The new y-coord as a double
    */
   synchronized public void setY(double f_y)
   {
      m_f_y = (float) f_y;
   }
 
   /** Set the location to the values assigned
    * as parameters to this method.
    * @param f_x The new x-coord as a float
    * @param f_y The new y-coord as a float
    */
   synchronized public void setLoc(float f_x, float f_y)
   {
      m_f_x = f_x;
      m_f_y = f_y;
   }
   
   /** Set the location to the values assigned
    * as parameters to this method.
    * @param x The new x-coord as a double
    * @param y The new y-coord as a double
    */
   synchronized public void setLoc(double x, double y)
   {
      m_f_x = (float) x;
      m_f_y = (float) y;
   }

   /** Method to return the geometric center of
    * the Collection of vertices passed in as the sole parameter to this function.
    * <P> 
    * @param vertices - A collection of vertices of which the average position is to be calculated, 
    *   and returned (in the form of a Vertex instance).
    */
   public static IPoint average(Collection<? extends IPoint> vertices)
   {
	  // accumulators for the coordinate sums.
      float x = 0.0f;
      float y = 0.0f;
      // An empty collection gives a count of 0, and the float divisions below then yield NaN
      // coordinates rather than throwing.
      int count = vertices.size();

      // calculate the averages of the x- and y-coordinates of the input points.
      for(IPoint v : vertices)
      {
         // The sums are kept in float. For example, (0,0) and (2,4) sum to (2,4) and average to
         // (1,2).
         x += v.getXf();
         y += v.getYf();
      }
      x /= count;
      y /= count;

      // instantiate a Vertex with the averages calculated above.
      Vertex centroid = new Vertex( x, y );

      return centroid;
   }
   
   // Conversion methods     //
   // JIGL Bitmap <-> Vertex //
   
   /** converts a binary bitmap into the corresponding set of Vertices (i.e. ((x,y).color) vs. ((x,y))).
    * @param aBitmap - a JIGL bitmap, to be converted to a set of Vertices.
    * @return A HashSet of the Vertices thus converted.
    * @throws InstantiationException - None of these exceptions should ever be thrown...
    * @throws IllegalAccessException
    * @see jigl.image.Image
    * @see jigl.image.BinaryImage
    * @see java.util.HashSet
    * @see com.cymelia.parc.pda.geometry.Bitmap
    */
   public static<P extends Vertex> HashSet<P> convertBitmapToPointCloud(Bitmap aBitmap, Class<P> cp) throws IllegalAccessException, InstantiationException
   {
      // import the bitmap data and establish a BinaryImage (JIGL) from which to retrieve the info.
      Image anImage = aBitmap.getJiglImage();
      // A non-binary image is thresholded first so the cast below can succeed. If the thresholded
      // bitmap still does not hold a BinaryImage, the cast throws ClassCastException.
      if( !(anImage instanceof BinaryImage) )
         aBitmap = aBitmap.thresholdBitmap();
      BinaryImage image = (BinaryImage) aBitmap.getJiglImage();

      // retrieve the height, width of the BinaryImage (determined from the input Bitmap)
      int width = image.X();
      int height = image.Y();

      // establish the HashSet to which the retrieved points will be written.
      HashSet<P> points = new HashSet<P>(width * height);
      Vertex point = null;

      // iterate through the finite array of point candidates, add the non-zero (i.e. illuminated) ones to the HashSet.
      for( int x = 0; x < width; x++ )
         for( int y = 0; y < height; y++ )
         {
            // Any non-zero pixel value counts as set. x runs over columns 0..width-1 and y over
            // rows 0..height-1.
            if( image.get( x, y ) != 0 )
            {
               // cp needs an accessible no-argument constructor; otherwise this throws the
               // declared InstantiationException or IllegalAccessException. Each set pixel gets a
               // fresh instance.
               point = cp.newInstance();
               point.setX(x);
               point.setY(y);
               points.add((P) point);
            }
         }

      // return the HashSet when done.
      return points;
   }
   
   /** converts a binary bitmap into the corresponding set of Vertices (i.e. ((x,y).color) vs. ((x,y))).
    * @param aBitmap - a JIGL bitmap, to be converted to a set of Vertices.
    * @return A HashSet of the Vertices thus converted.
    * @throws InstantiationException - None of these exceptions should ever be thrown...
    * @throws IllegalAccessException
    * @see jigl.image.Image
    * @see jigl.image.BinaryImage
    * @see java.util.HashSet
    * @see com.cymelia.parc.pda.geometry.Bitmap
    */
   public static HashSet<? extends Vertex> convertBitmapToPointCloud(Bitmap aBitmap) throws InstantiationException, IllegalAccessException
   {
	   // Passing Vertex.class means the set holds plain Vertex instances.
	   return convertBitmapToPointCloud(aBitmap, Vertex.class); 
   }
}
