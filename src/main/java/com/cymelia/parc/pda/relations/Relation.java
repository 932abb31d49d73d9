package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * This abstract class is the superclass of classes that represent
 * various relations between parts of the PPD interpretation tree.
 */
public abstract class Relation extends PPDRoot {
  
  static final long serialVersionUID = 6854736172335769020L;
  
  /**
   * Default output for subclasses that do not override print.
   */
  public void print () {
    DebugOutput.println (" this relation type has no print method yet");
  }
  /**
   * Every element must be a Relation or the cast throws; an empty list prints nothing.
   */
  public static void describeRelations (DList relation_list) {
    for (Enumeration iterator = relation_list.elements(); iterator.hasMoreElements();) {
      Relation relation = (Relation) iterator.nextElement();
      relation.describe();
    }
  } // end describeRelations
  
  public static void describeRelations (OrderedSet relation_os) {
    // Same as the DList version, in the set's iteration order.
    for (Enumeration iterator = relation_os.elements(); iterator.hasMoreElements();) {
      Relation relation = (Relation) iterator.nextElement();
      relation.describe();
    }
  } // end describeRelations

} // end class Relation
