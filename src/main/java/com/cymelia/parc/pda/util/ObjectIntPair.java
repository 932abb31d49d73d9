/*
 * Pairs any object with an int, and optionally a float, and prints such pairs to the debug output.
 * The static describe methods walk a DList or Vector whose elements must all be ObjectIntPair,
 * printing each object and int on one line. describeST also reads the int as a point index into a
 * CurveArray and prints that point's coordinates.
 */
package com.cymelia.parc.pda.util;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.CurveArray;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectIntPair
{
  public Object m_object;
  public int m_int;
  /**
   * Only the three-argument constructor sets this, and none of the describe methods print it.
   */
  public float m_float;

  public ObjectIntPair(Object obj, int i) { m_object = obj; m_int = i; }
  public ObjectIntPair(Object obj, int i, float f) { m_object = obj; m_int = i; m_float = f; }
  public void describe()
  {
    DebugOutput.println(toString() + " " + m_int);
  }
  public static void describe(DList oip_list)
  {
    Enumeration iterator = oip_list.elements();
    ObjectIntPair oip;
    while (iterator.hasMoreElements()){
      oip = (ObjectIntPair)iterator.nextElement();
      DebugOutput.print("  " + oip.m_object.toString() + " " + oip.m_int + "  ");
    }
    DebugOutput.println("");
  }

  public static void describe(Vector oip_vector)
  {
    Enumeration iterator = oip_vector.elements();
    ObjectIntPair oip;
    int n_elements = oip_vector.size();
    for (int i = 0; i < n_elements; i++){
      oip = (ObjectIntPair)oip_vector.elementAt(i);
      DebugOutput.print("  " + oip.m_object.toString() + " " + oip.m_int + "  ");
    }
    DebugOutput.println("");
  }
  public static void describeST(Vector oip_vector)
  {
    Enumeration iterator = oip_vector.elements();
    ObjectIntPair oip;
    CurveArray ca;
    int n_elements = oip_vector.size();
    for (int i = 0; i < n_elements; i++){
      oip = (ObjectIntPair)oip_vector.elementAt(i);
      // The int must be a valid point index for a CurveArray, because getIthPoint is called with
      // it twice.
      if (!((oip.m_object) instanceof CurveArray))
        DebugOutput.print("  " + oip.m_object.toString() + " " + oip.m_int + "  ");
      else{
        ca = (CurveArray)oip.m_object;
        DebugOutput.print("  " + ca.toString() + " " + oip.m_int + "  "
           + "(" + ca.getIthPoint(oip.m_int).getXf() +
           ", " + ca.getIthPoint(oip.m_int).getYf() + ")");
      }
    }
    DebugOutput.println("");
  }
}
