package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Enumeration;

/** A GenericBidirectionalLink provides a loose link between two RufConcreteObjects. It has a distance measurement and an orientation measurement.
 See figureLocalizedAffinity for initializing m_localized_affinity by distance.
*/
public class GenericBidirectionalLink extends BidirectionalLink implements IBoundingBox {
  
  /**
   * The constructor stores orientation and distance as given;
   * assignNearestApproachDistanceBetweenBOs may later overwrite m_distance.
   */
  float m_orientation;
  float m_distance;
  /**
   * Stays -1 until setLocalizedAffinity or figureLocalizedAffinity assigns a value.
   */
  float m_localized_affinity = -1.0f;
  BoundingBox m_bbox;
  Point m_loc;
  Point m_rco1_near_approach_point;
  Point m_rco2_near_approach_point;

  public static final long serialVersionUID = -4053488346994350058L;

  /**
	 Constructor.  Given two RufConcreteObjects, a distance and an orientation, creates a new bidirectional link between them.

	 @param rco1 The first RufConcreteObject.
	 @param rco2 The second RufConcreteObject.
	 @param distance The distance between the two RufConcreteObjects.
	 @param orientation The orientation from rco1 to rco2.
	 

	 */		
  public GenericBidirectionalLink(RufConcreteObject rco1, RufConcreteObject rco2, float distance, float orientation)
    {
      m_ro1 = rco1;
      m_ro2 = rco2;
      m_distance = distance;
      m_orientation = orientation;
      // The box spans the two objects' locations, not their bounding boxes. For example, locations
      // (2,10) and (8,4) give a box from (2,4) to (8,10) and m_loc (5,7).
      float ul_x = Fmath.min (rco1.getXLoc(), rco2.getXLoc());
      float ul_y = Fmath.min (rco1.getYLoc(), rco2.getYLoc());
      float lr_x = Fmath.max (rco1.getXLoc(), rco2.getXLoc());
      float lr_y = Fmath.max (rco1.getYLoc(), rco2.getYLoc());
      m_bbox = new BoundingBox (ul_x, ul_y, lr_x, lr_y);
      // m_loc is the box center, which distanceTo measures from.
      m_loc = new Point ((ul_x + lr_x) / 2f, (ul_y + lr_y) / 2f);
    }


  public float getDistance () {return m_distance;}
  public float getOrientation () { return m_orientation;}
  public float getLocalizedAffinity () { return m_localized_affinity; }
  public void setLocalizedAffinity (float val) { m_localized_affinity = val;}
  public Point getRCO1NearApproachPoint () { return m_rco1_near_approach_point; }
  public Point getRCO2NearApproachPoint () { return m_rco2_near_approach_point; }

  public void describe()
	{
	  DebugOutput.println (toString () + " between " + m_ro1.toString () + " and " + 
		   m_ro2.toString ()+ " distance:" + m_distance + " orientation: " + m_orientation);
    }

  /** Converts an input Set of RufConcreteObjects into a set of  GenericBidirectionalLinks that join them. Returns a DList of the resulting GenericBidiretionalLinks.*/
  public static DList getRCOsGBDLinks (DList rcos)
  {
      // first, get raw, likely-duplicated GenericBidirectionalLinks
      DList links_raw = RufObject.getRufObjectsRelationsOfTypeAsDList (rcos, "GenericBidirectionalLink");
      // second, remove duplicates
      DList links_unduplicated = Util.removePPDRootDuplicates (links_raw);
      return links_unduplicated;
  }

    /** This method takes a set of GenericBidirectionalLinks and a direction code (202 for horizontal), and returns the links whose two objects' bounding boxes overlap in that direction by at least overlap_proportion_threshold.*/
    public static DList pruneGBDLsByDirection (DList gbdl_list, int horiz_or_vert, float overlap_proportion_threshold)
	{
	    // A code of 202 selects horizontal overlap, and any other value selects vertical overlap.
	    // The input list is not modified; a new list of the kept links is returned.
	    Enumeration iterator = gbdl_list.elements ();
	    DList ok_gbdls = new DList ();
	    while (iterator.hasMoreElements ())
		{
		    GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement ();
		    RufConcreteObject rco1 = (RufConcreteObject) gbdl.getRO1 ();
		    RufConcreteObject rco2 = (RufConcreteObject) gbdl.getRO2 ();
		    float overlap_proportion;
		    if (horiz_or_vert == Geometry.HORIZONTAL)
			{
				overlap_proportion =  BoundingBox.figureHorizOverlapProportion (rco1.getBoundingBox (), rco2.getBoundingBox ());
			}
		    else
			{
				overlap_proportion = BoundingBox.figureVertOverlapProportion (rco1.getBoundingBox (), rco2.getBoundingBox ());
			}
		    // Links are kept at or above the threshold, the reverse of pruneGBDLsByAlignment.
		    if (overlap_proportion >= overlap_proportion_threshold)
			{
				ok_gbdls.add (gbdl);
			}
		}
	    return ok_gbdls;
	}

  /** This method takes the objects under consideration and removes from them all GenericBidirectionalLinks that join objects separated by another object in ro_list.*/
  public static void pruneGBDLsOccludedByOtherRCOs (DList ro_list)
  {
      // Every element of ro_list is cast to RufConcreteObject when testing for occluders, so the
      // list must hold only RufConcreteObjects. Links are removed from both linked objects'
      // relation sets as a side effect.
      Enumeration ro_iterator = ro_list.elements ();
      while (ro_iterator.hasMoreElements ())
      {
	  RufObject ro = (RufObject) ro_iterator.nextElement ();
	  // Objects with no GenericBidirectionalLink relations are skipped.
	  if (ro.getRelationsOfType ("GenericBidirectionalLink") == null)
	      continue;
	  OrderedSet set_return = ro.getRelationsOfType ("GenericBidirectionalLink");
	  Enumeration os_iterator = set_return.elements ();
	  while (os_iterator.hasMoreElements ())
	  {
	      GenericBidirectionalLink gbd = (GenericBidirectionalLink)os_iterator.nextElement ();
	      // Draws the link before it is tested.
	      gbd.view ();
	      // find the edge midpoint of one box nearest to an edge of the other box,
	      // then build the link line from that midpoint to its nearest point on the edge
	      RufConcreteObject rco1 = (RufConcreteObject) gbd.getRO1 ();
	      RufConcreteObject rco2 = (RufConcreteObject) gbd.getRO2 ();

	      BoundingBox bb1 = rco1.getBoundingBox ();
	      BoundingBox bb2 = rco2.getBoundingBox ();

	      Point2D[] edge_centers1 = bb1.getEdgeCenters ();
	      Point2D[] edge_centers2 = bb2.getEdgeCenters ();

	      Line2D[] edges1 = bb1.getEdges ();
	      Line2D[] edges2 = bb2.getEdges ();

	      int index11 = 0;
	      int index12 = 0;
	      int index21 = 0;
	      int index22 = 0;

	      double min_distance = Double.MAX_VALUE;
	      double min_distance2 = Double.MAX_VALUE; 
	      // First pass: each edge center of box 1 against each edge of box 2. Second pass: the
	      // reverse. The closer of the two pairings sets the link line.
	      for (int i = 0; i < edge_centers1.length; i++)
	      {
		  for (int j = 0; j < edges2.length; j++)
		  {
		      double distance = edges2[j].ptSegDist (edge_centers1[i].getX (),edge_centers1[i].getY ());
		      if (min_distance > distance)
		      {
			  min_distance  = distance;
			  index11 = i;
			  index12 = j;
		      }
		  }
	      }

	      for (int i = 0; i < edges1.length; i++)
	      {
		  for (int j = 0; j < edge_centers2.length; j++)
		  {
		      double distance = edges1[i].ptSegDist (edge_centers2[j].getX (),edge_centers2[j].getY ());
		      if (min_distance2 > distance)
		      {
			  min_distance2  = distance;
			  index21 = i;
			  index22 = j;
		      }
		  }
	      }
	      Point2D closest_p1;
	      Point2D p1;
	      Point2D p2;
	      // A tie goes to the box-1 edge center.
	      if (min_distance <= min_distance2)
	      {
		  closest_p1 = edge_centers1[index11];
		  p1 = edges2[index12].getP1 ();
		  p2 = edges2[index12].getP2 ();
	      }
	      else
	      {
		  min_distance = min_distance2;
		  closest_p1 = edge_centers2[index22];
		  p1 = edges1[index21].getP1 ();
		  p2 = edges1[index21].getP2 ();
	      }
	      double distance1 = p1.distance (closest_p1.getX (), closest_p1.getY ()); 
	      double distance2 = p2.distance (closest_p1.getX (), closest_p1.getY ());

	      Point2D closest_p2;
	      // When the nearest point on the edge is one of its endpoints, that endpoint is used
	      // directly.
	      if (min_distance == distance1)
		  closest_p2 = p1;
	      else if (min_distance == distance2)
		  closest_p2 = p2;
	      else
	      {
		  // divide the edge in the ratio of the projected lengths to find the foot point
		  double l2 = Math.sqrt (distance2 * distance2 - min_distance * min_distance);
		  // l1 and l2 are distances along the edge from p1 and p2 to the foot point. For example,
		  // edge (0,0)-(10,0) and center (3,4) give a perpendicular distance of 4, l1 = 3 and l2 =
		  // 7. Then lamda = 3/7 and x = (0 + 30/7)/(10/7) = 3.
		  double l1 = Math.sqrt (distance1 * distance1 - min_distance * min_distance);
		  double lamda = l1 / l2;
		  double x = (p1.getX () + lamda * p2.getX ())/(1 + lamda);
		  double y = (p1.getY () + lamda * p2.getY ())/(1 + lamda);
		  closest_p2 = new Point2D.Float ((float)x, (float)y);
	      }
	      Line2D.Double link_line = new Line2D.Double (closest_p1.getX (), closest_p1.getY (),
						 closest_p2.getX (), closest_p2.getY ());

	      // Any edge of any other object crossing the link line drops the link. The break only
	      // leaves the edge loop, so later objects are still tested.
	      Enumeration it = ro_list.elements ();
	      while (it.hasMoreElements ())
	      {
		  RufConcreteObject rco = (RufConcreteObject) it.nextElement ();
		  Line2D[] edges = rco.getBoundingBox ().getEdges ();
		  for (int i = 0; i < edges.length; i++)
		  {
		      if (
			   (!rco.equals (rco1)) && (!rco.equals (rco2)) &&
			   edges[i].intersectsLine (link_line)
			  )
		      {
			  rco1.removeRelation (gbd);
			  rco2.removeRelation (gbd);
			  // Redraws the dropped link.
			  gbd.view (0, s.white);
			  break;
		      }
		  }
	      }
      }
      }
      
      
  }

  /** Returns the links whose two objects have an alignment proportion on the selected alignment of at most alignment_proportion_threshold.*/
  public static DList pruneGBDLsByAlignment (DList gbdls_list, int alignment, float alignment_proportion_threshold)
  {
    Enumeration iterator = gbdls_list.elements ();
    DList ok_gbdls = new DList ();
    while (iterator.hasMoreElements ())
    {
	GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement ();
	RufConcreteObject rco1 = (RufConcreteObject) gbdl.getRO1 ();
	RufConcreteObject rco2 = (RufConcreteObject) gbdl.getRO2 ();

      float overlap_proportion =
	  BoundingBox.figureAlignmentProportion (rco1.getBoundingBox (), rco2.getBoundingBox (), alignment);
      // Links are kept at or below the threshold, the reverse of the overlap filters. The
      // alignment code is passed through unchanged.
      if (overlap_proportion  <= alignment_proportion_threshold)
	  ok_gbdls.add (gbdl);
    } 
    return ok_gbdls;
  }

  /** This method takes a set of GenericBidirectionalLinks and an orientation code (202 for horizontal), and returns the links whose two objects overlap in that orientation by at least overlapping_proportion_threshold.*/
  public static DList pruneGBDLsByOverlappingAlignment  (DList gbdls_list, int orientation, float  overlapping_proportion_threshold)
  {
      Enumeration iterator = gbdls_list.elements ();
      DList ok_gbdls = new DList ();
      while (iterator.hasMoreElements ())
      {
	  GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement ();
	  RufConcreteObject rco1 = (RufConcreteObject) gbdl.getRO1 ();
	  RufConcreteObject rco2 = (RufConcreteObject) gbdl.getRO2 ();
	  // Draws each link's first object as a side effect.
	  rco1.view ();
	  float overlap_proportion;
	  // A code of 202 selects horizontal overlap, and any other value selects vertical overlap.
	  if 
	      (orientation == Geometry.HORIZONTAL)
	      {
		  overlap_proportion = BoundingBox.figureHorizOverlapProportion (rco1.getBoundingBox (), rco2.getBoundingBox ());
	      }
	  else 
	      {
		  overlap_proportion = BoundingBox.figureVertOverlapProportion (rco1.getBoundingBox (), rco2.getBoundingBox ());
	      }
	  if (overlap_proportion >= overlapping_proportion_threshold)
	  {
	      ok_gbdls.add (gbdl);
	  }
      }
      return ok_gbdls;
  }
      
  /**
   * Returns each linked object once, in order of first appearance. The contains checks make this
   * quadratic in the number of objects.
   */
  public static DList getRCOsFromGBDLAsDList (DList  gbdls_list)
  {
      Enumeration iterator = gbdls_list.elements ();
      DList rcos = new DList ();
      while (iterator.hasMoreElements ()) 
      {
	  GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement ();
	  RufConcreteObject rco1 = (RufConcreteObject) gbdl.getRO1 ();
	  RufConcreteObject rco2 = (RufConcreteObject) gbdl.getRO2 ();
	  if (!rcos.contains (rco1))
	      rcos.add (rco1);
	  if (!rcos.contains (rco2))
	      rcos.add (rco2);
      }
      return rcos;
  }

  /** This method takes a set of GenericBidirectionalLinks and a list of RufConcreteObjects, and removes all links from the set whose joint bounding boxes overlap any of those RufConcreteObjects.  If lines is empty or null, the method returns an undisturbed clone of gbdls_list.*/
  public static DList pruneGBDLsByRCOs (DList gbdls_list, DList lines)
  {
      Enumeration iterator = gbdls_list.elements ();
      DList ok_gbdls = new DList ();
      // With no objects to test against, a clone is returned, so the caller never gets gbdls_list
      // itself back.
      if (lines == null || lines.size () == 0)
	  return (DList) gbdls_list.clone ();
      while (iterator.hasMoreElements ())
      {
	  GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement ();
	  RufConcreteObject rco1 = (RufConcreteObject) gbdl.getRO1 ();
	  RufConcreteObject rco2 = (RufConcreteObject) gbdl.getRO2 ();
	  // The test region is the union of both linked objects' boxes, so an object anywhere in that
	  // rectangle prunes the link.
	  BoundingBox bb = BoundingBox.unionBoundingBoxes(rco1, rco2);
	  Enumeration it = lines.elements ();
	  boolean overlap_found = false;
	  while (it.hasMoreElements ())
	  {
	      RufConcreteObject bo = (RufConcreteObject) it.nextElement ();
	      if ((BoundingBox.intersectBoundingBoxes (bo.getBoundingBox (), bb)) != null)
	      {
		  overlap_found = true;
		  break;
	      }
	  }
	  if (!overlap_found)
	  {
	      ok_gbdls.add (gbdl);
	  }
      }
      return ok_gbdls;
  }

  /** Return a histogram of the links' rounded distances; distances of max_dist or more count in the last bucket.*/
  public static int[] histogramGBDLDistances (DList gbdl_list, int max_dist)
  {
    // max_dist must be at least 1, or the increment below indexes outside the array. A negative
    // distance would also give a negative index.
    int[] hist_array = new int[max_dist]; // 0 to max_dist-1, inclusive
    Enumeration iterator = gbdl_list.elements ();
    while (iterator.hasMoreElements ())
    {
      GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement ();
      // For example, with max_dist 10, a distance of 3.6 goes to bucket 4 and a distance of 25
      // goes to bucket 9.
      int dist = Fmath.min (max_dist-1, Fmath.round (gbdl.getDistance ()));
      hist_array [dist]++;
    }
    return hist_array;
  }

  /** This method takes a List of relations and asks how many are less than or equal to a threshold distance max_distance, and discards the rest. It returns a list of all relations that meet that distance threshold.*/
  public static DList  thresholdPruneGBDLinksByDistance (DList gbdl_list, float max_distance)
  {
    Enumeration iterator = gbdl_list.elements ();
    DList ok_list = new DList ();
    while (iterator.hasMoreElements ())
    {
      GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement();
      // The comparison is inclusive, so a distance equal to max_distance is kept.
      if (gbdl.getDistance () <= max_distance)
      {
	  ok_list.add (gbdl);
      }
    }
    return ok_list;
  }

  /** A variant of thresholdPruneGBDLinksByDistance , this function looks at the two linked BitmapObjects and prunes out relations that are longer than max_distance_percent * (the maximum height (i.e., vertical space) of the two objects being linked). Links not joining two BitmapObjects are dropped.*/
  public static  DList  thresholdPruneGBDLinksByRelativeDistance (DList gbdl_list, float max_distance_percent)
  {
    Enumeration iterator = gbdl_list.elements ();
    DList ok_list = new DList ();
    while (iterator.hasMoreElements ())
    {
      GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement();
      RufObject ro1 = gbdl.getRO1 ();
      RufObject ro2 = gbdl.getRO2 ();
      // Links whose ends are not both BitmapObjects are skipped, not kept.
      if (!BitmapObject.class.isInstance (ro1))
	  continue;
      BitmapObject bo = (BitmapObject) ro1;
      float max_distance1 = bo.getBoundingBoxLowerRightY () - bo.getBoundingBoxUpperLeftY ();
      if (!BitmapObject.class.isInstance (ro2))
	  continue;
      BitmapObject bo2 = (BitmapObject) ro2;
      float max_distance2 = bo2.getBoundingBoxLowerRightY () - bo2.getBoundingBoxUpperLeftY ();

      // Compares against the taller object's height. For example, heights 20 and 30 with
      // max_distance_percent 1.5 keep links of length 45 or less.
      if (gbdl.getDistance () <= max_distance_percent * Math.max (max_distance1, max_distance2))
      {
	  ok_list.add (gbdl);
      }
    }
    return ok_list;
  }

  /** Set the m_localized_affinity variables of a list of links to a value.*/
  public static void setGBDLsAffinityValues (DList gbdl_list, float val)
  {
    Enumeration iterator = gbdl_list.elements ();
    while (iterator.hasMoreElements ())
    {
      GenericBidirectionalLink gbdl = (GenericBidirectionalLink) iterator.nextElement();
      gbdl.setLocalizedAffinity (val);
    }
  }

    public void figureLocalizedAffinity()
	{
	    // For a non-negative distance this lies in (0, 1]. For example, distance 0 gives 1 and
	    // distance 3 gives 0.25.
	    setLocalizedAffinity (1.0f / (getDistance () + 1));
	}

    /**  This method removes all links in a set that link the same two rufconcreteobjects as an earlier link in the set. It will also remove links between an object and itself.*/
    public static DList removeDuplicatedGBDLinks (DList links)
	{
	    // The list is edited in place, and the same list is returned. Links match regardless of
	    // end order, so (a,b) and (b,a) are duplicates.
	    for (int i = 0; i < links.size (); i++)
		{
		    GenericBidirectionalLink link = (GenericBidirectionalLink) links.at (i);
		    RufConcreteObject to1 = (RufConcreteObject) link.getRO1 ();
		    RufConcreteObject to2 = (RufConcreteObject) link.getRO2 ();
		    if (!to1.equals (to2))
			{
			    for (int j = i + 1; j < links.size (); j++)
				{
				    GenericBidirectionalLink link2 = (GenericBidirectionalLink) links.at (j);
						RufConcreteObject to21 = (RufConcreteObject) link2.getRO1 ();
						RufConcreteObject to22 = (RufConcreteObject) link2.getRO2 ();
						if ((to1.equals (to21) && to2.equals (to22)) ||
								(to1.equals (to22) && to2.equals (to21)))
						{
								links.remove (j);
								// Steps back so the element shifted into slot j is examined.
								j--;
						}
				}
			}
		    else
			{
					links.remove (i);
					// Steps back so the element shifted into slot i is examined on the next pass.
					i--;
			}
		}
	    return links;
	}

    /** This method substitutes GenericBidirectionalLinks for VoronoiRidgeSegment links on each object of the list where available.*/
    public static void substituteGBDLinksForVRSLinks (DList rco_list)
	{
			Enumeration rco_iterator = rco_list.elements ();
			while (rco_iterator.hasMoreElements ())
			  {
					RufConcreteObject rco = (RufConcreteObject) rco_iterator.nextElement ();
					OrderedSet vrs_links = rco.getRelationsOfType ("VoronoiRidgeSegmentLink");
					if (vrs_links != null)
					  {
							Enumeration vrs_link_iterator = vrs_links.elements ();
							while (vrs_link_iterator.hasMoreElements ())
							  {
									VoronoiRidgeSegmentLink vrs_link = (VoronoiRidgeSegmentLink) vrs_link_iterator.nextElement ();
									// The new link copies the old link's distance and orientation,
									// and its box is recomputed from the objects' locations.
									GenericBidirectionalLink gbdl = new GenericBidirectionalLink
									  ((RufConcreteObject) vrs_link.getRO1 (), 
									   (RufConcreteObject) vrs_link.getRO2 (), 
									   vrs_link.getDistance (), 
									   vrs_link.getOrientation ());
									gbdl.registerSelfWithLinkedObjects ();
									// The new link is registered before the old one is removed.
									vrs_link.removeSelfFromLinkedTokens ();
							  }
					  }
			}
	}

 public float getBoundingBoxUpperLeftX (){return m_bbox.getBoundingBoxUpperLeftX ();}
  public float getBoundingBoxUpperLeftY () { return m_bbox.getBoundingBoxUpperLeftY ();}
  public float getBoundingBoxLowerRightX ()  { return m_bbox.getBoundingBoxLowerRightX ();}
  public float getBoundingBoxLowerRightY () { return m_bbox.getBoundingBoxLowerRightY ();}
  public float getUL_X () { return m_bbox.getBoundingBoxUpperLeftX ();}
  public float getUL_Y () { return m_bbox.getBoundingBoxUpperLeftY ();}
  public float getLR_X () { return m_bbox.getBoundingBoxLowerRightX ();}
  public float getLR_Y ()  { return m_bbox.getBoundingBoxLowerRightY ();}
  public void setBoundingBoxUpperLeftX (float f_x) { m_bbox.setBoundingBoxUpperLeftX (f_x);}
  public void setBoundingBoxUpperLeftY (float f_y) { m_bbox.setBoundingBoxUpperLeftY (f_y);}
  public void setBoundingBoxLowerRightX (float f_x) { m_bbox.setBoundingBoxLowerRightX (f_x);}
  public void setBoundingBoxLowerRightY (float f_y) { m_bbox.setBoundingBoxLowerRightY (f_y);}
  public BoundingBox getBoundingBox () {return m_bbox;}
  /** Returns m_bbox.  The same as getBoundingBox().*/
  public BoundingBox getBBox () {return m_bbox;}
  public BoundingBox setBoundingBox (BoundingBox bbox) {m_bbox = bbox; return bbox;}
  public boolean bboxIsValid () {return m_bbox.bboxIsValid ();}
  public boolean getIsValid () {return m_bbox.getIsValid ();}
  public void setIsValid (boolean val) {m_bbox.setIsValid (val);}
  public boolean containsPoint (float x, float y) { return m_bbox.containsPoint (x, y);}
  public boolean containsPoint (Point point) { return m_bbox.containsPoint (point);}
  public float distanceTo (float i_x, float i_y)
    {
      // Measures to the midpoint of the two linked locations, not to the nearest edge of the box.
      return Geometry.twoPointDistance (i_x, i_y, m_loc.getXf (), m_loc.getYf ());
}
  
  /** Assigns to m_distance the nearest-approach-between-boundaries distance between two BitmapObjects that are linked by this link. Does nothing unless m_ro1 and m_ro2 are both BitmapObjects.*/
  public void assignNearestApproachDistanceBetweenBOs ()
	{
	    // This starting value acts as "no point seen yet". If a perimeter's point list is empty,
	    // m_distance becomes 100000 and the near-approach points keep their earlier values.
	    float nearest_dist = 100000.0f;
	    // If either end is not a BitmapObject, m_distance and the near-approach points are left
	    // untouched.
	    if ((m_ro1 instanceof BitmapObject) && (m_ro2 instanceof BitmapObject))
	    {
	    BitmapObject bo1 = (BitmapObject) m_ro1;
	    BitmapObject bo2 = (BitmapObject) m_ro2;
      Polygon perimeter1 = bo1.getPerimeterApproximation ();
      Polygon perimeter2 = bo2.getPerimeterApproximation ();

      // objects without a perimeter Polygon are measured from their location
      if ((perimeter1 != null) || (perimeter2 != null))
      {
	  // When only one object has a perimeter, its points are measured against the other object as
	  // a token, and the other object's near point is taken as its location.
	  if (perimeter1 == null)
	  {
	      Enumeration p2_iterator = perimeter2.getPointList ().elements ();
	      while (p2_iterator.hasMoreElements ())
	      {
		  Point p2 = (Point) p2_iterator.nextElement ();
		  float this_dist = TokenGeometry.tokenDistanceToLoc (bo1, p2);
		  if (this_dist < nearest_dist)
		  {
		      nearest_dist = this_dist;
	  	      m_rco1_near_approach_point = new Point (bo1.getXLoc (), bo1.getYLoc ());
		      m_rco2_near_approach_point = p2;
		  }
	      }
	  }
	  else if (perimeter2 == null)
	  {
	      Enumeration p1_iterator = perimeter1.getPointList ().elements ();
	      while (p1_iterator.hasMoreElements ())
	      {
		  Point p1 = (Point) p1_iterator.nextElement ();
		  float this_dist = TokenGeometry.tokenDistanceToLoc (bo2, p1);
		  if (this_dist < nearest_dist)
	          {
		      nearest_dist = this_dist;
	  	      m_rco1_near_approach_point = p1;
		      m_rco2_near_approach_point = new Point (bo2.getXLoc (), bo2.getYLoc ());
	          }
	      }
	  }
	  else
	  {
	      // Compares every pair of perimeter points, so the cost grows with the product of the two
	      // point counts.
	      Enumeration p1_iterator = perimeter1.getPointList ().elements ();
	      while (p1_iterator.hasMoreElements ())
	      {
		  Point p1 = (Point) p1_iterator.nextElement ();
		  Enumeration p2_iterator = perimeter2.getPointList ().elements ();
		  while (p2_iterator.hasMoreElements ())
		  {
		      Point p2 = (Point) p2_iterator.nextElement ();
		      float this_dist = Geometry.twoPointDistance (p1, p2);
		      if (this_dist < nearest_dist)
		      {
			  nearest_dist = this_dist;
			  m_rco1_near_approach_point = p1;
			  m_rco2_near_approach_point = p2;
		      }
		  }
	      }
	  }
      }
      else
      {
	  // Without either perimeter, the token-to-token distance is used, and both near points are
	  // the objects' locations.
	  nearest_dist = TokenGeometry.tokenDistanceToToken (bo1, bo2);
	  m_rco1_near_approach_point = new Point (bo1.getXLoc (), bo1.getYLoc ());
	  m_rco2_near_approach_point = new Point (bo2.getXLoc (), bo2.getYLoc ());
      }
	    m_distance = nearest_dist;
	    }
	}
}
