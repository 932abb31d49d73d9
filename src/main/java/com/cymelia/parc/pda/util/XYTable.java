/*
 * Stores objects by (x, y) position in two levels of Hashtable: the outer one is keyed by Float x,
 * each inner one by Float y. The int overloads cast to float and call the float versions. elements
 * and getAllObjects walk every stored value through XYEnumeration. Lookups need exactly equal
 * Float keys, so by Float.equals 0.0f and -0.0f are different keys.
 */
package com.cymelia.parc.pda.util;

import com.objectspace.jgl.DList;

import java.util.Enumeration;
import java.util.Hashtable;

public class XYTable {

  // a Hashtable -> Hashtable -> Object mapping for quick retrieval of Object
  // using a floating point (x,y) location
  protected Hashtable m_mainHash;

  public XYTable() {
    // initialize our Hashtable -> Hashtable
    m_mainHash = new Hashtable();
  }

  public void put(float f_x, float f_y, Object obj) {
    Float F_x = new Float(f_x);
    Float F_y = new Float(f_y);
    Hashtable subHash = (Hashtable) m_mainHash.get(F_x);
    if (subHash == null) {
      // Each inner table is created on the first put for its x. remove leaves an emptied inner
      // table in the outer hash, and XYEnumeration skips over it.
      subHash = new Hashtable(2);
      m_mainHash.put(F_x, subHash);
    }
    subHash.put(F_y, obj);
  }

  public Object get(float f_x, float f_y) {
    Hashtable subHash = (Hashtable) m_mainHash.get(new Float(f_x));
    if (subHash == null)
      return null;
    else
      return subHash.get(new Float(f_y));
  }

  public Object remove(float f_x, float f_y) {
    Float F_x = new Float(f_x);
    Hashtable subHash = (Hashtable) m_mainHash.get(F_x);
    if (subHash == null)
      return null;
    else {
      Float F_y = new Float(f_y);
      return subHash.remove(F_y);
    }
  }

  // integral coordinate versions
  public Object remove(int i_x, int i_y, Object obj) {
    // The ints widen to float here, so this calls remove(float, float). For example, (3, 4)
    // removes the entry stored at (3.0f, 4.0f).
    return remove(i_x, i_y);
  }

  public void put(int i_x, int i_y, Object obj) {
    put((float) i_x, (float) i_y, obj);
  }

  public Object get(int i_x, int i_y) {
    return get((float) i_x, (float) i_y);
  }

  public void clear() {
    m_mainHash.clear();
  }

  public DList getAllObjects() {
    DList list = new DList();
    for (Enumeration iterator = elements(); iterator.hasMoreElements();) {
      Object object = iterator.nextElement();
      list.add(object);
    }
    return list;
  }
  
  public synchronized Enumeration elements()
  {
    return new XYEnumeration(m_mainHash);
  }
} // End of class XYTable
