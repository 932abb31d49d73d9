package com.cymelia.parc.pda.ruf;

import java.util.Vector;

/**
 * Class RufAtom abstract base class. Atoms have no constituents.
 */
public abstract class RufAtom extends RufItem {
  static final long serialVersionUID = -4240539413466103050L;

  /**
   * Always null for an atom. Callers must test for null before enumerating.
   */
  public synchronized Vector getConstituents() {
    return null;
  } /* getConstituents */


  public synchronized void setConstituents(Vector c) {
  } /* setConstituents */


  /**
   * Added nodes are silently dropped.
   */
  public synchronized void addConstituent(RufTreeNode rtn) {
  } /* addConstituent */
}
