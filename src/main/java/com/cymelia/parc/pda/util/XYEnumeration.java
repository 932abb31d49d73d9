/*
 * Flattens a Hashtable whose values are Hashtables into one Enumeration over all the inner values.
 * The constructor takes the first inner table. hasMoreElements and nextElement both move through
 * the outer table until they reach an inner table that still has elements.
 */
package com.cymelia.parc.pda.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

class XYEnumeration implements Enumeration {

  private Enumeration m_mainEnumeration;
  /**
   * Null only when the outer table had no entries at construction, so there is nothing to
   * enumerate.
   */
  private Enumeration m_subEnumeration;

  public XYEnumeration(Hashtable mainHash) {
    m_mainEnumeration = mainHash.elements();
    if (m_mainEnumeration.hasMoreElements())
      m_subEnumeration = ((Hashtable) m_mainEnumeration.nextElement())
          .elements();
    else
      m_subEnumeration = null;
  }

  public boolean hasMoreElements() {
    if (m_subEnumeration == null) return false;
    // Skips over empty inner tables. For example, with inner sizes 0, 0, 3 it advances twice and
    // then returns true, so callers never get stuck on an empty inner table.
    while (!m_subEnumeration.hasMoreElements()) {
      if (m_mainEnumeration.hasMoreElements()) {
	m_subEnumeration = ((Hashtable) m_mainEnumeration.nextElement())
	    .elements();
      } else
	return false;
    }
    return true;
  }

  public Object nextElement() throws NoSuchElementException {
    if (m_subEnumeration == null) throw new NoSuchElementException();
    while (!m_subEnumeration.hasMoreElements()) {
      if (m_mainEnumeration.hasMoreElements())
	m_subEnumeration = ((Hashtable) m_mainEnumeration.nextElement())
	    .elements();
      else
	throw new NoSuchElementException();
    }
    return m_subEnumeration.nextElement();
  }
} // End of class XYEnumeration
