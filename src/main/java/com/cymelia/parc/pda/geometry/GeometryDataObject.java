/*
 * Base class for geometry objects that implements IRigidPoseTransform. Its instance transform and
 * pivot methods print a message through DebugOutput and then throw RuntimeException. Its static
 * helpers apply translate, rotate or scale to every element of a DList or Vector by calling each
 * element's own method. They succeed only if each element's implementation does, and a subclass
 * that does not override these methods throws.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.Vector;

public abstract class GeometryDataObject extends PPDRoot implements IRigidPoseTransform {

	/**
	 * Fixes the version identifier used for this class's serialized form.
	 */
	static final long serialVersionUID = 7596309492658008662L;

  // the list versions of translate, rotate, scale apply the transform to each
  // element independently; associations between the elements are not tracked.

  @Override
  public void translate(float f_x, float f_y) {
    // Subclasses that support translation must override this method, because the base version
    // prints a message and then throws.
    DebugOutput.println("translate unimplemented");
    throw new RuntimeException("translate unimplemented ");
  }

  /**
   * Each element is cast to IRigidPoseTransform, so an element of another type raises
   * ClassCastException. An exception from one element stops the loop, and earlier elements stay
   * transformed.
   */
  public static void translate(DList dl_rigidPoses, float f_x, float f_y) {
    Enumeration enumerator = dl_rigidPoses.elements();
    while (enumerator.hasMoreElements()) {
      ((IRigidPoseTransform) enumerator.nextElement()).translate(f_x, f_y);
    }
  }
  
  public static void translate(Vector v_rigidPoses, float f_x, float f_y) {
    Enumeration enumerator = v_rigidPoses.elements();
    while (enumerator.hasMoreElements()) {
      ((IRigidPoseTransform) enumerator.nextElement()).translate(f_x, f_y);
    }
  }

  @Override
  public void rotate(float f_dorientation, Point p_pivot) {
    DebugOutput.println("rotate unimplemented");
    throw new RuntimeException("rotate unimplemented ");
  }

  public static void rotate(DList dl_rigidPoses, 
                            float f_dorientation, Point p_pivot) {
    Enumeration enumerator = dl_rigidPoses.elements();
    while (enumerator.hasMoreElements()) {
      ((IRigidPoseTransform) enumerator.nextElement()).
              rotate(f_dorientation, p_pivot);
    }
  }

  public static void rotate(Vector v_rigidPoses, 
                            float f_dorientation, Point p_pivot) {
    Enumeration enumerator = v_rigidPoses.elements();
    while (enumerator.hasMoreElements()) {
      ((IRigidPoseTransform) enumerator.nextElement()).
              rotate(f_dorientation, p_pivot);
    }
  }

  @Override
  public void scale(float f_magFactor, Point center) {
    DebugOutput.println("scale unimplemented");
    throw new RuntimeException("scale unimplemented ");
  }

  public static void scale(DList dl_rigidPoses, 
                           float f_magFactor, Point p_center) {
    Enumeration enumerator = dl_rigidPoses.elements();
    while (enumerator.hasMoreElements()) {
      ((IRigidPoseTransform) enumerator.nextElement()).
              scale(f_magFactor, p_center);
    }
  }

  public static void scale(Vector v_rigidPoses, 
                           float f_magFactor, Point p_center) {
    Enumeration enumerator = v_rigidPoses.elements();
    while (enumerator.hasMoreElements()) {
      ((IRigidPoseTransform) enumerator.nextElement()).
              scale(f_magFactor, p_center);
    }
  }

  /**
   * Both pivot-center forms throw in this base class, so a subclass must override them before
   * either is called.
   */
  @Override
  public void getDefaultPivotCenter(Point p_pivotCenter) {
    DebugOutput.println("getDefaultPivotCenter unimplemented");
    throw new RuntimeException("getDefaultPivotCenter unimplemented ");
  }
  
  @Override
  public Point getDefaultPivotCenter() {
    DebugOutput.println("getDefaultPivotCenter unimplemented");
    throw new RuntimeException("getDefaultPivotCenter unimplemented ");
  }

  /**
   * print and describe only print a placeholder line and return normally, unlike the transform
   * methods.
   */
  public void print() {
    DebugOutput.println(" this GeometryDataObject type has no print method yet");
  }

  @Override
  public void describe() {
    DebugOutput.println(" this GeometryDataObject type has no describe method yet");
  }

}
