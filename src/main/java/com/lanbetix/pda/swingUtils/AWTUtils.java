package com.lanbetix.pda.swingUtils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * Static helpers for moving between component and user coordinates, building rectangles and
 * polygons, and forwarding input.
 */
public class AWTUtils {

    public static Iterator<Point2D> getPoints2DIteratorFromPathIterator(final PathIterator pitr)
    {
        return new Iterator<Point2D>(){

            public boolean hasNext() {
                return !pitr.isDone();
            }

            // Six slots because currentSegment can write up to three coordinate pairs. Only the
            // first pair is used, so for a curve this is its first control point. A SEG_CLOSE
            // writes nothing, so it yields the previous segment's first pair again.
            double[] ptsData = new double[6];
            public Point2D next() {
                pitr.currentSegment(ptsData);
                Point2D result = new Point2D.Double(ptsData[0], ptsData[1]);
                pitr.next();
                return result;
            }

            public void remove() {
                throw new UnsupportedOperationException("This implementation does not remove points from a path.");
            }
        };
    }

    /**
     * Each iterator() call starts a fresh PathIterator, so the result can be walked more than
     * once.
     */
    public static Iterable<Point2D> getPoints2DfromPolygonPath(final Shape p, final AffineTransform transform) {
    	  return new Iterable<Point2D>(){
          	public Iterator<Point2D> iterator(){
          		return getPoints2DIteratorFromPathIterator(p.getPathIterator(transform));
          	}
          };

    }

    /**
     * Projects a point from component to user coordinates. If the transform is not invertible,
     * a NoninvertibleTransformException is thrown.
     *
     * @param component The source component from with to project the point.
     * @param p The point in component coordinates to project.
     *
     * @return The point in user coordinates.
     *
     * @throws NoninvertibleTransformException If the transformation is not invertible.
     */
    public static Point2D toUserCoords(IComponentWithTransform component,Point2D p)
        throws NoninvertibleTransformException
    {
    	return component.getInverseDisplayTransform().transform(p,null);
    }

    /**
     * Projects a shape from component to user coordinates. If the transform is not invertible,
     * a NoninvertibleTransformException is thrown.
     *
     * @param component The source component from with to project the point.
     * @param s The shape in component coordinates to project.
     *
     * @return The shape in user coordinates.
     *
     * @throws NoninvertibleTransformException If the transformation is not invertible.
     */
    public static Shape toUserCoords(IComponentWithTransform component,Shape s)
        throws NoninvertibleTransformException
    {
    	return component.getInverseDisplayTransform().createTransformedShape(s);
    }

    /**
     * Projects a point from user to component coordinates.
     *
     * @param component The target component from with to project the point.
     * @param p The point in user coordinates to project.
     *
     * @return The point in component coordinates.
     */
    public static Point toComponentCoords(IComponentWithTransform component,Point2D p)
    {
    	Point2D result =  component.getDisplayTransform().transform(p,null);
        // Casting truncates toward zero. For example, 2.7 becomes 2 and -0.5 becomes 0.
        return new Point((int)result.getX(),(int)result.getY());
    }

    /**
     * Projects a shape from user to component coordinates.
     *
     * @param component The target component from with to project the point.
     * @param s The shape in user coordinates to project.
     *
     * @return The shape in component coordinates.
     */
    public static Shape toComponentCoords(IComponentWithTransform component,Shape s)
    {
    	return component.getDisplayTransform().createTransformedShape(s);
    }
    /**
     * Projects a shape from user to component coordinates.
     *
     * @param component The target component from with to project the point.
     * @param s The shape in user coordinates to project.
     *
     * @return The shape in component coordinates.
     */
    public static Polygon toPolygonInComponentCoords(IComponentWithTransform component,Shape s)
    {
        return toPolygon(s,component.getDisplayTransform());
    }

    /**
     * Curves are not flattened; only the first pair of each segment is added, truncated to int.
     */
    public static Polygon toPolygon(Shape s,AffineTransform t)
    {
        Polygon p = new Polygon();
        for(Point2D pt : getPoints2DfromPolygonPath(s, t))
            p.addPoint((int)pt.getX(),(int)pt.getY());
        return p;
    }

      /**
       * Absolute differences make the result independent of point order. For example, (5,1) and
       * (2,4) give origin (2,1) and size 3×3.
       */
      public static Rectangle getRectangleBetweenEndPoints(Point p1,Point p2)
    {
       int p1x = p1.x;
       int p1y = p1.y;
       int p2x = p2.x;
       int p2y = p2.y;

      Rectangle r = new Rectangle(Math.min(p1x,p2x),
                         Math.min(p1y,p2y),
                         Math.abs(p1x-p2x),
                         Math.abs(p1y-p2y));
      return r;
    }

      /**
       * Returns the rectangle formed having the start and end points of a polygon on its diagonal.
       */
        public static Rectangle getRectangleBetweenEndPoints(Polygon p)
       {
          int npoints = p.npoints;
          int[] x = p.xpoints;
          int[] y = p.ypoints;

          int xs = x[0];
          int ys = y[0];
          int xe = x[npoints-1];
          int ye = y[npoints-1];
         Rectangle r = new Rectangle(Math.min(xs,xe),
                            Math.min(ys,ye),
                            Math.abs(xs-xe),
                            Math.abs(ys-ye));
        return r;
        }

    public static Rectangle2D getRectangleBetweenEndPoints(Point2D p1,Point2D p2)
    {
       double p1x = p1.getX();
       double p1y = p1.getY();
       double p2x = p2.getX();
       double p2y = p2.getY();

      Rectangle2D r = new Rectangle2D.Double(Math.min(p1x,p2x),
                         Math.min(p1y,p2y),
                         Math.abs(p1x - p2x),
                         Math.abs(p1y - p2y));
      return r;
    }

    /**
     * Removes consecutive repeated points.
     */
    public static Polygon trim(Polygon p)
    {
       // Only the first npoints entries of xpoints and ypoints are valid, since the arrays can be
       // longer.
       int npoints = p.npoints;

       // With fewer than two points the same instance is returned; otherwise a new Polygon is
       // returned.
       if (npoints<2)
           return p;

       Polygon result = new Polygon();

       int[] x = p.xpoints;
       int[] y = p.ypoints;
       result.addPoint(x[0],y[0]);
       for(int i = 1; i < npoints; i++)
       {
           // Only neighbours are compared, so a last point equal to the first is kept.
           if (x[i]==x[i-1] && y[i]==y[i-1])
               continue;
           else
               result.addPoint(x[i],y[i]);
       }
       return result;
    }

    // Adds the key listeners of every destination component to the source component.
     public static void transferKeyListeners(Component source, Component... destinations)
     {
         // The same listener instances are added, so they receive events from both components.
         if (destinations != null)
         {
             for (Component destination : destinations)
                 for (KeyListener k : destination.getKeyListeners())
                     source.addKeyListener(k);
         }

     }

     /**
      * Forwards mouse events from source to each destination, converted to that destination's
      * coordinates and only if the point falls inside it. Returns the listener so it can be
      * removed later, or null when there are no destinations.
      */
     public static AWTEventListener chainMouseEvents(final Component source, final Component... destinations)
     {
         if (destinations==null||destinations.length==0)
             return null;

         AWTEventListener listener = new AWTEventListener()
         {
        	// dispatchEvent notifies this global listener again. The flag makes those nested
        	// notifications return at once instead of forwarding again.
        	private boolean dispatching = false;
            public void eventDispatched(AWTEvent event)
            {
                if(!dispatching)
                try
                {
                	dispatching = true;
                    if (event instanceof MouseEvent && event.getSource() == source)
                    {
                        MouseEvent me = (MouseEvent) event;
                        for (Component dest : destinations)
                        {
                        	// Skipping the source avoids delivering its own event to it a second
                        	// time.
                        	if(dest!=source)
                        	{
                        		MouseEvent transformed = SwingUtilities.convertMouseEvent(source, me, dest);
                        		Dimension d = dest.getSize();
                        		Point p = transformed.getPoint();
                        		if (p.x >= 0 && p.y >= 0 && p.x < d.width && p.y < d.height)
                        			dest.dispatchEvent(transformed);
                        	}
                        }
                    }
                }
                finally
                {
                	dispatching = false;
                }
            }
         };

         // Registered on the default Toolkit, so it stays active until removed with
         // removeAWTEventListener.
         Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_MOTION_EVENT_MASK
                 | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
         return listener;
     }
}
