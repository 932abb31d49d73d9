package com.cymelia.parc.pda.tokens.graphicObjects;

import com.cymelia.parc.pda.tokens.IClosedPathObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.HashSet;

/**
 * The class is an abstract definition of a GraphicObject that wraps a closed PPD geometry object such as a circle or a
 * polygon.
 * 
 */

public abstract class ClosedGraphicObject extends GraphicObject implements IClosedPathObject {
  @Override
  public void describe() {
    // Fallback for subclasses that have no describe of their own.
    DebugOutput.println("This ClosedGraphicObject has no describe method");
  }

  /**
   * This no-argument form always returns null, so callers must check for it. CircleGraphicObject
   * answers through the overload that takes a HashSet.
   */
  public HashSet returnEnclosedObjects() {
    DebugOutput.println("ClosedGraphicObject.returnEnclosedObjects has not been implemented for the type of " + toString());
    return null;
  }
}
