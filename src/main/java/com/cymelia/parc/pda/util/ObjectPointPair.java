/*
 * Holds any object together with a geometry Point.
 */
package com.cymelia.parc.pda.util;

import com.cymelia.parc.pda.geometry.Point;

public class ObjectPointPair
{
  public Object m_object;
  public Point m_point;

  public ObjectPointPair(Object obj, Point p){m_object = obj; m_point = p;}
}
