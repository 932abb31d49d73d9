/*
 * Models one hypothesised smooth edge as a circular arc fitted to an ordered sequence of
 * flow-field objects, or as a straight segment when the fitted curvature is near zero. The edge is
 * scored as fit quality times the weakest outward edge strength found anywhere along the arc.
 * Construction sorts the support, fits the arc, turns it so that the stronger edge response lies
 * on its outward side, gathers nearby Delaunay neighbours outside the support, and then scores;
 * scoring also fills the lists of points suggested for adding and removing.
 * adjustInternalSupportRecursive rebuilds the edge from those suggestions until they stop changing
 * the support, generateExtensionHypotheses grows new edges by one neighbour at the head or tail,
 * and hillTraverse2 climbs through the best of those. A mouse handler runs that climb from a
 * selected seed list and highlights the locally best edges, while static fields hold tuning
 * thresholds and the most recently processed objects.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.DelaunayEdge;
import com.cymelia.parc.pda.geometry.DelaunayGraphPoint;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PointSequenceAuxClass;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.PointSupportSeq;
import com.cymelia.parc.pda.relations.PointSupportSeqIterator;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

/** an extended edge is basically a big hypothesis of a big smooth curvilinear
	edge. It is based upon a chain group and an associated circular arc fit.
	supporting objects are the chain group members, but the radial span is a
	function of them *and* the arc. **/

public class ExtendedEdge extends ChainGroup  {

  /**
   * Interaction pane fetched by the mouse entry points; mouseGrowExtendedEdge installs the grow
   * handler on it.
   */
  public static InteractionPane iw;

  /**
   * Last edge that ran figureEEScore or adjustInternalSupportRecursive, so it is overwritten by
   * every new edge built during a search.
   */
  public static ExtendedEdge utility_ee;

  /**
   * Arc fitted to m_support_seq; an absolute curvature of at most 0.0001 makes every method here
   * treat it as a straight segment centred on the arc location.
   */
  public Arc  m_arc;
  /**
   * Arc length divided by m_max_dev; for example, length 40 with maximum deviation 2 gives 20.
   */
  public float  m_fit_quality;
  /**
   * Largest deviation of any support point from the arc; it sets the band edges used by the
   * interpretation tables.
   */
  public float  m_max_dev;
  /**
   * Minimum value in the strength accumulation array, so any stretch of arc that no included point
   * painted keeps this at 0.
   */
  public float  m_support_score;
  /**
   * m_fit_quality times m_support_score, as computed at the end of figureEEScore.
   */
  public float  m_score;

  public DList  m_excluded_points;
  // nearby points (Delaunay neighbors) that are not in the support

  public PointSupportSeq m_support_seq;
  // the ordered support points the arc is fit to

  public DList m_suggested_add_to_support_points;
  // the points from the excluded points that are nearby the arc and
  // should be used because of the arc fit quality

  public DList m_possible_extensions;
  // unit objects at the ends (and near the arc) which could extend us.

  public DList m_suggested_remove_from_support_points;
  // points in the support seq which don't actually match up
  // very well with the arc

  public DList m_extension_hypotheses;
  // these are actual ExtendedEdges

  public DList m_ffos_thrown_out_already;
  { m_ffos_thrown_out_already = new DList();
  };

  /**
   * Builds an edge from an unordered list, sorting it twice: once to get a first arc, then again
   * in the order suited to that arc's shape before the final fit.
   */
  public ExtendedEdge (DList ffo_list)
  { Circle arc_circle = new Circle();
    if (ffo_list.size () < 2)
	{ DebugOutput.println ("Warning, trying to build an ExtendedEdge with "+
	    "ffo_list length < 2 ");
	};
    // Element 0 is only a provisional reference for the first sort; a list shorter than 2 is
    // warned about but still processed, so it must hold at least one element.
    IPoint arbitrary_ref_point = (IPoint) ffo_list.at (0);
    m_support_seq = new PointSupportSeq (ffo_list, true);
    m_support_seq.sortPointsForCircularArc (arbitrary_ref_point);
    PointSupportSeqIterator iterator = 
      (PointSupportSeqIterator) m_support_seq.elements ();
    // This first fit is used only to decide between the straight and curved orderings below.
    m_arc = PointSequenceAuxClass.fitArc (iterator);
    if (Fmath.abs (m_arc.getCurvature ()) <= 0.0001)
	{ OrientedPoint opoint = new OrientedPoint (m_arc.getArcXLoc (),
	    m_arc.getArcYLoc (), (float) m_arc.getOrientation ());
	  m_support_seq.sortPointsForLineFit (opoint);
	}
    else
	{ m_arc.circleParametersFromArcSpec (arc_circle);
	  // The middle element serves as reference for the curved sort; for example, with 7 objects
	  // that is index 3.
	  arbitrary_ref_point = (IPoint) m_support_seq.getSupportObjects ().
          at (m_support_seq.getSupportObjects ().size () / 2);
	  m_support_seq.sortPointsForCircularArc (arc_circle, arbitrary_ref_point);
	};
    // we want to look at the points in the order that is geometrically
    // compatible with fitArc.
    m_arc = PointSequenceAuxClass.fitArc (iterator);
    // Orientation must be settled before the neighbours are gathered and the edge is scored,
    // because scoring measures outward strength relative to the arc's direction.
    alignArcWithFFOOrs ();
    // figureEEScore walks m_excluded_points, so this must run before the score is figured.
    m_excluded_points = gatherExcludedDelaunayQuadNeighbors (m_support_seq);
    figureEEScore ();
  };


  /**
   * Keeps the sequence in the order given, with no sorting and no orientation alignment;
   * generateExtensionHypotheses relies on this after it adds a point at the head or tail.
   */
  public ExtendedEdge (PointSupportSeq ffo_seq)
  { m_support_seq = ffo_seq;
    PointSupportSeqIterator iterator = 
      (PointSupportSeqIterator) m_support_seq.elements ();
    m_arc = PointSequenceAuxClass.fitArc (iterator);
    m_excluded_points = gatherExcludedDelaunayQuadNeighbors (m_support_seq);
    figureEEScore ();
  };

  /**
   * Every point removed anywhere along one adjustment chain; each rebuilt edge is handed its
   * predecessor's list so that removed points are not suggested back in.
   */
  public DList m_adjusted_removed_list;
  public void setAdjustedRemovedList (DList dl) { m_adjusted_removed_list = dl; };

  /**
   * Trace flag passed in by the no-argument adjustInternalSupportRecursive.
   */
  public static boolean m_s_tell_adjust_recursive = false;
  public static void setTellAdjustRecursive (boolean val)
  { m_s_tell_adjust_recursive = val; };

  /**  if we have points that we have removed from the original
       support, new arcs that we might find might use them, so we need
       to store enough information. **/
  public ExtendedEdge adjustInternalSupportRecursive ()
  { m_adjusted_removed_list = new DList ();
    // A fresh removed list starts each chain, so points removed during an earlier adjustment of
    // this edge do not carry over.
    return adjustInternalSupportRecursive (m_s_tell_adjust_recursive, 0);
  };

  /**
   * Collects each edge whose adjustment was abandoned because of the iteration cap or the
   * half-support rule; this class only ever adds to it.
   */
  public static DList adjust_quits = new DList ();
  /**
   * Returns either this edge or the last edge of a chain of rebuilt edges, each built from the
   * previous edge's add and remove suggestions, stopping when the suggestions are empty, leave the
   * set unchanged, or hit a limit.
   */
  public ExtendedEdge adjustInternalSupportRecursive (boolean tell, int iteration_number)
  { DList current_support = getSupportObjects ();
    utility_ee = this;
    // No suggestions means the support is already a fixed point of the scoring.
    if ((m_suggested_add_to_support_points.size () == 0) &&
	(m_suggested_remove_from_support_points.size () == 0))
	return this;
    // Iterations 0 through 10 may still rebuild, so at most 11 edges are built before the chain
    // gives up.
    if (iteration_number > 10)
	{ DebugOutput.println ("quitting adjustInternalSupportRecursive "+
	    " iteration_number: "+iteration_number+" this_ee: "+toString ());
	  adjust_quits.add (this);
	  return this;
	};
    // Integer halving: with 5 support points, removing 3 is refused while removing 2 is allowed.
    if (m_suggested_remove_from_support_points.size () > (current_support.size () / 2))
	{ DebugOutput.println ("quitting adjustInternalSupportRecursive "+
	    " refusing to remove: "+m_suggested_remove_from_support_points.size ()+
	    " support points "+" this_ee: "+toString ());
	  adjust_quits.add (this);
	  return this;
	};
    if (tell)
	{ DebugOutput.print ("adjustInternalSupportRecursive this: "+
	    toString ()+"  add:");
	  s.printRawList (m_suggested_add_to_support_points);
	  DebugOutput.print ("adjustInternalSupportRecursive  remove:");
	  s.printRawList (m_suggested_remove_from_support_points);
	};
    // build the new support: suggested points are only added if they
    // were not removed in an earlier step, so the adjustment converges.

    DList new_support;
    // Additions are filtered against the removed list before they are appended to a copy of the
    // current support.
    if (m_suggested_add_to_support_points.size () > 0)
	{ DList ok_to_add_list = Util.setDifference (m_suggested_add_to_support_points,
	    m_adjusted_removed_list);
	  new_support = Util.append (current_support, ok_to_add_list);
	}
      else new_support = (DList) current_support.clone ();
    // Removals are recorded in the shared removed list first, then taken out of the new support.
    if (m_suggested_remove_from_support_points.size () > 0)
	{ m_adjusted_removed_list = Util.append (m_adjusted_removed_list, 
	    m_suggested_remove_from_support_points);
	  new_support = Util.setDifference (new_support, 
	      m_suggested_remove_from_support_points);
	};
    // Same size and no member missing from the current support means the sets match, so rebuilding
    // would only reproduce this edge.
    if (new_support.size () == current_support.size ())
	{ if (Util.setDifference (new_support, current_support).size () == 0)
	      return this;
	};
    // Fewer than 3 points is treated as too small to refit, and the current edge is kept.
    if (new_support.size () < 3)
	{ DebugOutput.println ("quitting adjustInternalSupportRecursive "+
	    " with new_support size: "+new_support.size ()+
	    " this_ee: "+toString ());
	  return this;
	};
    // The list constructor re-sorts and refits, and its scoring produces the next round of
    // suggestions.
    ExtendedEdge new_ee = new ExtendedEdge (new_support);
    // Set after construction; this is fine because scoring does not read the removed list.
    new_ee.setAdjustedRemovedList (m_adjusted_removed_list);
    iteration_number++;
    return new_ee.adjustInternalSupportRecursive (tell, iteration_number);
  };

  /**
   * Dumps the arc, the score terms, the support and the three suggestion lists to the debug
   * output.
   */
  @Override
  public void describe ()
  { DebugOutput.print (toString ()+
      " arc: "+m_arc.toString ()+
      " max_dev: "+m_max_dev+" fit_quality: "+m_fit_quality+
      " support_score: "+m_support_score+
      " score: "+m_score+" support: (");
    Enumeration iterator = m_support_seq.elements ();
    while (iterator.hasMoreElements ())
	DebugOutput.print (iterator.nextElement ().toString ()+" ");
    DebugOutput.println (")");
    DebugOutput.print	(" suggested_add: ");
    Util.printRawList (m_suggested_add_to_support_points);
    DebugOutput.print (" possible_extensions: ");
    Util.printRawList (m_possible_extensions);
    DebugOutput.print (" suggested_remove: ");
    Util.printRawList (m_suggested_remove_from_support_points);
  };

  public void describeTerse ()
  { DebugOutput.println (toString ()+
      " score: "+m_score+
      " max_dev: "+m_max_dev+" fit_quality: "+m_fit_quality+
      " support_score: "+m_support_score+
      " support size: "+m_support_seq.size ());
  };

  /**
   * Returns the same arc object as getArc.
   */
  public Arc getCircularArcFit () {return m_arc;};

  public float getScore () {return m_score;};

  public  Arc getArc () {return m_arc;};

  public DList getExcludedPoints ()
  { return m_excluded_points;};

  public PointSupportSeq getSupport ()
  {return m_support_seq;};

  @Override
  public DList getSupportObjects ()
  {return m_support_seq.getSupportObjects () ;};

  public DList getExtensionHypotheses () { return m_extension_hypotheses;};

  public void alignArcWithFFOOrs () {alignArcWithFFOOrs (false);};

  /**
   * Compares the summed edge strength on the arc's outward side with that on the opposite side,
   * over every support object, and flips both the support order and the arc's orientation when the
   * opposite side is stronger.
   */
  public void alignArcWithFFOOrs (boolean tell)
  { DList support_seq_list = m_support_seq.getSupportObjects ();
    int nobjects = support_seq_list.size ();
    Circle utility_circle = new Circle ();
    float strength_sum_this_or = 0;
    float strength_sum_opposite_or = 0;
    
    FlowFieldObject supporting_ffo = (FlowFieldObject) support_seq_list.at (nobjects / 2);
    float edge_outward_dir;
    float arc_or = (float) m_arc.getOr ();
    PointSupportSeqIterator iterator = 
	(PointSupportSeqIterator) m_support_seq.elements ();
    
    // For a straight arc the outward normal is the same for every point: the orientation minus
    // pi/2, with the opposite side at plus pi/2.
    if (Fmath.abs (m_arc.getCurvature ()) <= 0.0001)
	{ LSegment lsegment = new LSegment (m_arc.getArcXLoc (), m_arc.getArcYLoc (),
	    arc_or, 
	    m_arc.getArcLength ());
	  Point p_proj = new Point ();
	  while (iterator.hasMoreElements ())
	      { supporting_ffo = (FlowFieldObject) iterator.nextElement ();
	      Geometry.projectPointOntoAxis (lsegment, supporting_ffo, p_proj);
	      edge_outward_dir = Fmath.within_180_Bounds (arc_or - 1.5707964f);
	      float ffo_outward_strength = 
		  supporting_ffo.maxEdgeStrengthAtOr (edge_outward_dir);
	      float edge_outward_odir = Fmath.within_180_Bounds (arc_or + 1.5707964f);
	      float ffo_outward_ostrength = 
		  supporting_ffo.maxEdgeStrengthAtOr (edge_outward_odir);
	      strength_sum_this_or += ffo_outward_strength;
	      strength_sum_opposite_or += ffo_outward_ostrength;
	      };
	}
      else // curved arc
	{ m_arc.circleParametersFromArcSpec (utility_circle);
	  // For a curved arc each point's outward direction is taken from the circle centre toward the
	  // point, with the y difference computed as centre minus point.
	  while (iterator.hasMoreElements ())
	      { supporting_ffo = (FlowFieldObject) iterator.nextElement ();
	      edge_outward_dir = Fmath.atan2 (utility_circle.getYf ()-supporting_ffo.getYf (),
		  supporting_ffo.getXf ()-utility_circle.getXf ());
	      // Negative curvature flips the outward direction by pi so it points to the same
	      // geometric side as for positive curvature.
	      if (m_arc.getCurvature () < 0)
		  edge_outward_dir = 
		      Fmath.within_180_Bounds (edge_outward_dir + 3.1415927f);
	      float ffo_outward_strength = 
		  supporting_ffo.maxEdgeStrengthAtOr (edge_outward_dir);
	      float edge_outward_odir = Fmath.within_180_Bounds (edge_outward_dir + 3.1415927f);
	      float ffo_outward_ostrength = 
		  supporting_ffo.maxEdgeStrengthAtOr (edge_outward_odir);
	      strength_sum_this_or += ffo_outward_strength;
	      strength_sum_opposite_or += ffo_outward_ostrength;
	      };
	};
    // Ties keep the current orientation.
    if (strength_sum_opposite_or > strength_sum_this_or)
      { if (tell)
	      DebugOutput.print ("a reversing arc or from "+m_arc.getOrientation ());
	getSupportObjects ().reverse ();
	m_arc.reverseArcOrientation ();
	if (tell)
	    DebugOutput.println (" to "+m_arc.getOrientation ());
      };
  };

  /**
   * Collects every Delaunay neighbour of any support point that is not itself in the support,
   * listed once each in the order first met.
   */
  public static DList gatherExcludedDelaunayNeighbors (SupportL supportl)
  { Enumeration support_iterator = supportl.elements ();
    DList ffo_list = new DList ();
    DList excluded_neighbor_list = new DList ();
    while (support_iterator.hasMoreElements ())
	{ IDelaunay support_point = (IDelaunay) support_iterator.nextElement ();
	DelaunayGraphPoint dgp = (DelaunayGraphPoint) support_point.getIDelaunayGraphPoint ();
	IDelaunay last_neighbor_point = null;
	
	// gather all other neighbors of the point...
	DelaunayEdge starting_edge = dgp.getDelaunayEdge ();
	// The starting edge's destination is handled before the loop because the loop begins one Onext
	// step past it and stops on reaching it again.
	DelaunayEdge this_edge = starting_edge;
	DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt ();
	IDelaunay neighbor_point = neighbor_dgp.getRefObject ();
	if ((neighbor_point != null) &&
	    (! supportl.contains (neighbor_point)) &&
	    (! excluded_neighbor_list.contains (neighbor_point)))
	    {
	    excluded_neighbor_list.add (neighbor_point);
	    };
	// Onext steps around the edges that share this point as origin, so the loop visits each ring
	// neighbour once.
	for (this_edge = this_edge.Onext ();
	this_edge != starting_edge;
	this_edge = this_edge.Onext ())
	    {
	    neighbor_dgp = this_edge.getDestPt ();
	    neighbor_point = neighbor_dgp.getRefObject ();
	    if ((neighbor_point != null) &&
		(! supportl.contains (neighbor_point)) &&
		(! excluded_neighbor_list.contains (neighbor_point)))
		{
		excluded_neighbor_list.add (neighbor_point);
		};
	    };
	};
    return excluded_neighbor_list;
  };

  /**
   * Like gatherExcludedDelaunayNeighbors, but for pairs of consecutive non-null ring neighbours it
   * also adds a quad point, found two Onext steps around the later neighbour from the edge that
   * leads back to the support point.
   */
  public static DList gatherExcludedDelaunayQuadNeighbors (SupportL supportl)
  { Enumeration support_iterator = supportl.elements ();
    DList ffo_list = new DList ();
    DList excluded_neighbor_list = new DList ();
    while (support_iterator.hasMoreElements ())
	{ IDelaunay support_point = (IDelaunay) support_iterator.nextElement ();
	DelaunayGraphPoint dgp = (DelaunayGraphPoint) support_point.getIDelaunayGraphPoint ();
	// gather all other neighbors of the point...
	IDelaunay last_nonsupport_neighbor_point = null;
	DelaunayEdge starting_edge = dgp.getDelaunayEdge ();
	DelaunayEdge this_edge = starting_edge;
	DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt ();
	IDelaunay neighbor_point = neighbor_dgp.getRefObject ();
	// Only a first neighbour outside the support starts the pairing; a first neighbour inside the
	// support leaves the tracker null.
	if ((neighbor_point != null) &&
	    (! supportl.contains (neighbor_point)))
	    { last_nonsupport_neighbor_point = neighbor_point;
	    if (! excluded_neighbor_list.contains (neighbor_point))
	    excluded_neighbor_list.add (neighbor_point);
	    };
	for (this_edge = this_edge.Onext ();
	this_edge != starting_edge;
	this_edge = this_edge.Onext ())
	    {
	    neighbor_dgp = this_edge.getDestPt ();
	    neighbor_point = neighbor_dgp.getRefObject ();
	    // A null reference object breaks the chain of consecutive neighbours, so no quad point is
	    // taken across it.
	    if (neighbor_point != null)
		{ if ((! supportl.contains (neighbor_point)) && 
		    (! excluded_neighbor_list.contains (neighbor_point)))
		    excluded_neighbor_list.add (neighbor_point);
		// Inside the loop the tracker holds the previous non-null neighbour whether or not that
		// neighbour is in the support.
		if (last_nonsupport_neighbor_point != null)
		    // get the quad point..
		    { DelaunayGraphPoint quad_dgp = this_edge.Sym ().Onext ().Onext ().getDestPt ();
		    IDelaunay quad_point = quad_dgp.getRefObject ();
		    if ((quad_point != null) && 
			(! supportl.contains (quad_point)) &&
			(! excluded_neighbor_list.contains (quad_point)))
			excluded_neighbor_list.add (quad_point);
		    };
		// Records this neighbour so the next edge in the ring can pair with it.
		last_nonsupport_neighbor_point = neighbor_point;
		}
		else last_nonsupport_neighbor_point = null;
	    };
	// the loop ends back on the starting edge; check its quad point too.
	neighbor_dgp = this_edge.getDestPt ();
	neighbor_point = neighbor_dgp.getRefObject ();
	// Handles the pair formed by the last ring neighbour and the starting neighbour, which the
	// loop stops short of.
	if ((neighbor_point != null) &&
	    (last_nonsupport_neighbor_point != null))
	    { DelaunayGraphPoint quad_dgp = this_edge.Sym ().Onext ().Onext ().getDestPt ();
	    IDelaunay quad_point = quad_dgp.getRefObject ();
	    if ((quad_point != null) &&
		(! supportl.contains (quad_point)) &&
		(! excluded_neighbor_list.contains (quad_point)))
		excluded_neighbor_list.add (quad_point);
	    };
	};  // for each support point
    return excluded_neighbor_list;
  };

  /**
   * Scores without trace output; both constructors call this.
   */
  public float figureEEScore ()
  { return figureEEScore (false);};

  /**
   * Half-width of the full-strength plateau and the slope length for painting, set freshly by each
   * figureEEScore.
   */
  public float m_strength_falloff_slope_distance;
  public void setStrengthFalloffSlopeDistance (float val)
  { m_strength_falloff_slope_distance = val;};

  /** the falloff slope distance for accumulating the "strength fans" is either
      the arc length divided by this factor times one less than the number of
      support objects, or 1/6 of the arc length, whichever is smaller.*/

  public static float M_S_STRENGTH_FALLOFF_SLOPE_DISTANCE_FACTOR = 1;
  /**
   * A larger factor shortens the plateau when there are many support points; the arc length
   * divided by 6 caps it from above.
   */
  public static void setStrengthFalloffSlopeDistanceFactor (float val)
  {M_S_STRENGTH_FALLOFF_SLOPE_DISTANCE_FACTOR = val;};

  /**
   * One cell per unit of arc length; it is allocated at ceil of the arc length on the first
   * scoring, and later scorings clear it but keep its size.
   */
  public float m_strength_accumulation_array[];

  /**
   * Points whose outward strength is at most this value do not count as support: support points
   * are marked for removal and excluded points are ignored.
   */
  public static float m_s_outward_strength_threshold = 0.2f;

  // last geometry whose span test failed, kept for inspection
  public static LSegment lsegment_stupid;
  /**
   * Like lsegment_stupid, these are written only when tracing is on.
   */
  public static Circle circle_stupid;
  public static OrientedPoint op_n_end_stupid;
  public static OrientedPoint op_s_end_stupid;

  /**   
	1. compute the maximum deviation m of the support points from the arc
	2. for each point, band its offset from the arc (rows) and the outward
	   extent of its edge vector (columns) at -3m, -m, m, 3m
	3. look up the interpretation of the point in the tables below
	4. if include, get distance along arc which gets painted into array
	5. compute min in array.
	*/

  public static final int ERROR = 0;
  /**
   * Directive codes stored in the interpretation tables; ERROR marks combinations the scoring only
   * logs.
   */
  public static final int IGNORE_POINT = 1;
  public static final int INCLUDE_POINT_IN_SUPPORT = 2;
  public static final int EXCLUDE_POINT_FROM_SUPPORT = 3;
  public static final int POINT_PENALIZES_SUPPORT = 4;

  /**
   * Rows are the point's offset band and columns the band of its edge vector's outward extent,
   * where band 0 is below -3m, 1 is [-3m,-m), 2 is [-m,m), 3 is [m,3m) and 4 is at least 3m. A
   * support point is kept only when its vector reaches at least band 3, and from row 3 only when
   * it reaches band 4. Cells with a column below the row, and the outer rows, are ERROR.
   */
  public static int SUPPORT_POINT_INTERPRETATION_TABLE [][]
  = {{ ERROR, ERROR, ERROR,
  ERROR, ERROR},
  { ERROR, EXCLUDE_POINT_FROM_SUPPORT, EXCLUDE_POINT_FROM_SUPPORT,
  INCLUDE_POINT_IN_SUPPORT, INCLUDE_POINT_IN_SUPPORT},
  { ERROR, ERROR, EXCLUDE_POINT_FROM_SUPPORT,
  INCLUDE_POINT_IN_SUPPORT, INCLUDE_POINT_IN_SUPPORT},
  { ERROR, ERROR, ERROR,
  EXCLUDE_POINT_FROM_SUPPORT, INCLUDE_POINT_IN_SUPPORT},
  { ERROR, ERROR, ERROR,
  ERROR, ERROR}};

  /**
   * Same shape as the support table, but for excluded neighbours: a cell that would exclude a
   * support point instead ignores the neighbour, and points in the outer rows are ignored rather
   * than treated as errors.
   */
  public static int EXCLUDED_POS_DIRECTION_POINT_INTERPRETATION_TABLE [][]
  = {{IGNORE_POINT, IGNORE_POINT, IGNORE_POINT,
  IGNORE_POINT, IGNORE_POINT},
  { ERROR, IGNORE_POINT, IGNORE_POINT,
  INCLUDE_POINT_IN_SUPPORT, INCLUDE_POINT_IN_SUPPORT},
  { ERROR, ERROR, IGNORE_POINT,
  INCLUDE_POINT_IN_SUPPORT, INCLUDE_POINT_IN_SUPPORT},
  { ERROR, ERROR, ERROR,
  IGNORE_POINT, INCLUDE_POINT_IN_SUPPORT},
  { IGNORE_POINT, IGNORE_POINT, IGNORE_POINT,
  IGNORE_POINT, IGNORE_POINT}};

  /**
   * Mirror of the positive table for a vector reaching inward: columns below the row penalise, the
   * diagonal is ignored, columns above are ERROR, and the outer rows are ignored.
   */
  public static int EXCLUDED_NEG_DIRECTION_POINT_INTERPRETATION_TABLE [][]
  = {{IGNORE_POINT, IGNORE_POINT, IGNORE_POINT,
  IGNORE_POINT, IGNORE_POINT },
  { POINT_PENALIZES_SUPPORT, IGNORE_POINT, ERROR,
  ERROR, ERROR },
  { POINT_PENALIZES_SUPPORT, POINT_PENALIZES_SUPPORT, IGNORE_POINT,
  ERROR, ERROR },
  { POINT_PENALIZES_SUPPORT, POINT_PENALIZES_SUPPORT, POINT_PENALIZES_SUPPORT,
  IGNORE_POINT, ERROR},
  { IGNORE_POINT, IGNORE_POINT, IGNORE_POINT,
  IGNORE_POINT, IGNORE_POINT}};

  public static final float SCORE_ANGULAR_EXTENT_FACTOR = 30.0f;
  public static final float SCORE_ANGULAR_EXTENT_TOL = 0.43633f;

  /**
   * Excluded points lying within hthickness of the arc, refilled by each call to
   * figureExcludedPointsNearMissCost.
   */
  public DList m_should_have_these_points;

  /**
   * Each such point adds this factor times its outward strength to the near-miss cost.
   */
  public static float m_f_should_have_cost_penalty = 0.5f;

  /**
   * Classifies every support point, then every excluded neighbour, against the arc using the band
   * tables. Included support points paint strength into the accumulation array; weak or badly
   * placed ones go to the remove list, and well placed neighbours go to the add list. The returned
   * score is fit quality times the array minimum.
   */
  public float figureEEScore (boolean tell)
  { float max_dist = 0;
    int N = 0;
    int center_index = 0;
    float strength_passer[] = new float[1];
    int table_index_passer [] = new int[2];
    utility_ee = this;
    
    // The suggestion lists are rebuilt on every scoring, so adjustInternalSupportRecursive always
    // reads those of the latest fit.
    m_suggested_add_to_support_points = new DList ();
    m_possible_extensions = new DList ();
    m_suggested_remove_from_support_points = new DList ();
    
    // get the direction of arc to edge call it edge_outward_dir
    // get the ffos outward edge vector at that dir.
    // the dist_to_lsegment is y_proj of the ffo on the arc.
    // the outward extent is dist_to_lsegment + vector length at edge_outward_dir

    float edge_outward_dir;
    float arc_or = (float) m_arc.getOr ();
    if (m_strength_accumulation_array == null)
	m_strength_accumulation_array = new 
	float [Fmath.ceil (m_arc.getArcLength ())];
    else ArrayUtils.clearArray (m_strength_accumulation_array);
    PointSupportSeqIterator iterator2 = 
      (PointSupportSeqIterator) m_support_seq.elements ();
    
    // m_max_dev must be set before any banding, since figureSupportLocEdgeVectorExtentTableIndices
    // reads it.
    m_max_dev = 
	PointSequenceAuxClass.circularArcFitQualityMaxDeviation (iterator2, m_arc);
    m_fit_quality = m_arc.getArcLength () / m_max_dev;
    // For example, length 60 with 4 points gives min(60/3, 10) = 10, while with 11 points it gives
    // min(6, 10) = 6; a single point divides by zero, giving infinity, so the length over 6 is
    // used.
    setStrengthFalloffSlopeDistance 
    (Fmath.min
        (m_arc.getArcLength () / 
        (M_S_STRENGTH_FALLOFF_SLOPE_DISTANCE_FACTOR*(m_support_seq.size () - 1)),
    m_arc.getArcLength () / 6));

    // A fresh iterator is needed because the deviation pass consumed the previous one.
    iterator2 = 
    (PointSupportSeqIterator) m_support_seq.elements ();
    
    // the coordinate system will be that projected on oriented lsegment

    // note that the strength array will be 0 >> arc length, while
    // the projections will be -l/2 >> l/2 but the accumulation of
    // the strength will be just as efficient.

    if (Fmath.abs (m_arc.getCurvature ()) <= 0.0001)
	{ LSegment lsegment =
	  new LSegment (m_arc.getArcXLoc (), m_arc.getArcYLoc (),
	      arc_or, 
	      m_arc.getArcLength ());
	Point p_proj = new Point ();
	if (tell)
	      lsegment.view ();
	int table_directive;
	while (iterator2.hasMoreElements ())
	    { FlowFieldObject supporting_ffo = 
		(FlowFieldObject) iterator2.nextElement ();
	    // After projection, x is the position along the segment, from -L/2 to L/2 about the arc
	    // location, and y is the signed offset from it.
	    Geometry.projectPointOntoAxis (lsegment, supporting_ffo, p_proj);
	    edge_outward_dir = Fmath.within_180_Bounds (arc_or - 1.5707964f);
	    float ffo_outward_strength = 
		supporting_ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
	    float y_proj_dist_to_arc = p_proj.getYf ();
	    // maxEdgeStrengthAtOr also passes back a length in strength_passer[0]; adding it to the
	    // offset gives how far out the point's edge vector reaches.
	    float edge_vector_extent_y_proj = y_proj_dist_to_arc +
	    strength_passer[0];
	    // Weak points skip the table and are marked for removal directly.
	    if (ffo_outward_strength > m_s_outward_strength_threshold)
		{ figureSupportLocEdgeVectorExtentTableIndices (y_proj_dist_to_arc,
		    edge_vector_extent_y_proj, table_index_passer);
		  table_directive =
		  SUPPORT_POINT_INTERPRETATION_TABLE [table_index_passer[0]][table_index_passer[1]];
		}
	    else table_directive = EXCLUDE_POINT_FROM_SUPPORT;
	    if (tell)
		DebugOutput.println ("supporting_ffo: "+supporting_ffo.toString ()+
		    " edge_outward_dir: "+edge_outward_dir+
		    " outward_str: "+ffo_outward_strength+
		    " dist_to_lsegment: "+y_proj_dist_to_arc+
		    " edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		    " table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		    "] : "+table_directive);
	    
	    if (table_directive == INCLUDE_POINT_IN_SUPPORT)
		// paint in the strength array..
		{ // figure out how far along the arc the point projects
		  // to paint in the array.
		  center_index = (int) (m_arc.getArcLength () / 2 + p_proj.getXf ());
		  // Shifting by half the length maps x into array cells; for example, L 40 and x -5 give
		  // cell 15. An out-of-range cell sets a fixed score and returns at once, leaving the
		  // suggestion lists only partly filled.
		  if ((center_index < 0) || (center_index > m_strength_accumulation_array.length))
		      {DebugOutput.println ("problem; center_index projects beyond array bounds "+
			  "for EE: "+toString ()+" supporting_ffo: "+supporting_ffo.toString ()+
			  " center_index: "+center_index+
			  " array length: "+m_strength_accumulation_array.length);
		      m_score = 0.12345679f;
		      return m_score;
		      };
		  // A point exactly at the far end maps to one past the last cell, so it is pulled back
		  // onto the last cell.
		  if (center_index == m_strength_accumulation_array.length) center_index--;
		  paintIntoStrengthAccumulationArray (center_index,
		      ffo_outward_strength,
		      m_strength_falloff_slope_distance);
		}
	    else if (table_directive == EXCLUDE_POINT_FROM_SUPPORT)
      m_suggested_remove_from_support_points.add (supporting_ffo);
        else if (table_directive == ERROR)
	    DebugOutput.println ("Error 1 in table directive figureEEScore "+
		toString ()+
		" supporting_ffo: "+supporting_ffo.toString ()+
		" edge_outward_dir: "+edge_outward_dir+
		" outward_str: "+ffo_outward_strength+
		" dist_to_lsegment: "+y_proj_dist_to_arc+
		" edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		" table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		"] : "+table_directive);
	    };
	}
      else  // curved arc
	{ // table	of directives are the same for curved as for straight.
	  // Curved branch: offsets are measured radially from the fitted circle instead of across a
	  // segment.
	  OrientedPoint utility_point = new OrientedPoint ();
	  OrientedPoint utility_point2 = new OrientedPoint ();
	  OrientedPoint op_n_end = utility_point;
	  OrientedPoint op_s_end = utility_point2;
	  Geometry.endpointsOfCircularArc (m_arc, op_n_end, op_s_end);
	  Circle utility_circle = new Circle (0.0f, 0.0f, 0.0f);
	  m_arc.circleParametersFromArcSpec (utility_circle);
	  if (tell)
	      { utility_circle.view ();
	      };
	  int table_directive;
	  while (iterator2.hasMoreElements ())
	      { FlowFieldObject supporting_ffo = (FlowFieldObject) iterator2.nextElement ();
	      // Outward direction runs from the circle centre toward the point, flipped by pi for
	      // negative curvature as in alignArcWithFFOOrs.
	      edge_outward_dir = Fmath.atan2 (utility_circle.getYf ()-supporting_ffo.getYf (),
		  supporting_ffo.getXf ()-utility_circle.getXf ());
	      if (m_arc.getCurvature () < 0)
		  edge_outward_dir = Fmath.within_180_Bounds (edge_outward_dir+3.1415927f);
	      // Distance to the centre minus the radius, negated for negative curvature so that
	      // positive always means outward; for example, radius 50 and distance 53 give 3, or -3
	      // when curvature is negative.
	      float dist_to_arc = Geometry.twoPointDistance (supporting_ffo, utility_circle) - 
	      utility_circle.getRadius ();
	      if (m_arc.getCurvature () < 0)
		  dist_to_arc = -dist_to_arc;
	      float ffo_outward_strength =
		  supporting_ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
	      float edge_vector_extent_y_proj = dist_to_arc +
		  strength_passer[0];
	      if (ffo_outward_strength > m_s_outward_strength_threshold)
		  { figureSupportLocEdgeVectorExtentTableIndices (dist_to_arc,
		      edge_vector_extent_y_proj, table_index_passer);
		  table_directive =
		  SUPPORT_POINT_INTERPRETATION_TABLE [table_index_passer[0]][table_index_passer[1]];
		  }
	      else table_directive = EXCLUDE_POINT_FROM_SUPPORT;
	      if (tell)
		  DebugOutput.println ("supporting_ffo: "+supporting_ffo.toString ()+
		      " edge_outward_dir: "+edge_outward_dir+
		      " outward_str: "+ffo_outward_strength+
		      " dist_to_lsegment: "+dist_to_arc+
		      " edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		      " table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		      "] : "+table_directive);
	      // Locates the point along the arc by its angle from the arc location's direction,
	      // measured from the circle centre.
	      if (table_directive == INCLUDE_POINT_IN_SUPPORT)
		  { // find the point on arc nearest ffo.
		  // angle to center of edge vector is edge_outward_dir
		  float dir_to_arc_center = Fmath.atan2 (utility_circle.getYf ()-m_arc.getArcYLoc (),
		      m_arc.getArcXLoc () - utility_circle.getXf ());
		  float ffo_angular_extent_to_arc_loc;
		  // jiveOrientation_180 adjusts one angle against the other before subtracting, and the
		  // order of subtraction swaps with the sign of curvature so the offset follows the arc's
		  // direction.
		  if (m_arc.getCurvature () < 0)
		      ffo_angular_extent_to_arc_loc = edge_outward_dir - 
		      Geometry.jiveOrientation_180 (dir_to_arc_center, edge_outward_dir);
		  else ffo_angular_extent_to_arc_loc = dir_to_arc_center - 
		      Geometry.jiveOrientation_180 (edge_outward_dir, dir_to_arc_center);
		  // Angle times radius gives arc distance; for example, 0.1 rad at radius 50 is 5, which
		  // on an arc of length 40 lands in cell 25.
		  float ffo_dist_along_arc_to_arc_loc = ffo_angular_extent_to_arc_loc * 
		  utility_circle.getRadius ();
		  center_index = (int) (m_arc.getArcLength () / 2 + ffo_dist_along_arc_to_arc_loc);
		  if ((center_index < 0) || (center_index > m_strength_accumulation_array.length))
		      {DebugOutput.println ("problem; center_index projects beyond array bounds "+
			  "for EE: "+toString ()+" supporting_ffo: "+supporting_ffo.toString ()+
			  " center_index: "+center_index+
			  " array length: "+m_strength_accumulation_array.length);
		      m_score = 0.12345679f;
		      return m_score;
		      };
		  if (center_index == m_strength_accumulation_array.length) center_index--;
		  paintIntoStrengthAccumulationArray (center_index,
		      ffo_outward_strength,
		      m_strength_falloff_slope_distance);
		}
	    else if (table_directive == EXCLUDE_POINT_FROM_SUPPORT)
      m_suggested_remove_from_support_points.add (supporting_ffo);
        else if (table_directive == ERROR)
	    DebugOutput.println ("Error 2 in table directive figureEEScore "+
		toString ()+
		" supporting_ffo: "+supporting_ffo.toString ()+
		" edge_outward_dir: "+edge_outward_dir+
		" outward_str: "+ffo_outward_strength+
		" dist_to_lsegment: "+dist_to_arc+
		" edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		" table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		"] : "+table_directive);
	  };
    };
    // now examine the excluded neighbor points for ones the arc
    // suggests adding to the support.

    Enumeration e_iterator = m_excluded_points.elements ();

    // Second pass: excluded neighbours are judged with the positive-direction table and can only
    // be suggested for adding, never removed.
    if (Fmath.abs (m_arc.getCurvature ()) <= 0.0001)
	{ LSegment lsegment =
	new LSegment (m_arc.getArcXLoc (), m_arc.getArcYLoc (),
	arc_or, 
	m_arc.getArcLength ());
	// A neighbour that passes the table still has to project within the segment's span to be
	// suggested.
	float l_over_2 = lsegment.getLength () / 2;
	Point p_proj = new Point ();
	if (tell)
	    lsegment.view ();
	while (e_iterator.hasMoreElements ())
	    { FlowFieldObject excluded_ffo = 
		(FlowFieldObject) e_iterator.nextElement ();
	      Geometry.projectPointOntoAxis (lsegment, excluded_ffo, p_proj);
	      edge_outward_dir = Fmath.within_180_Bounds (arc_or - 1.5707964f);
	      float ffo_outward_strength = 
		  excluded_ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
	      float y_proj_dist_to_arc = p_proj.getYf ();
	      float edge_vector_extent_y_proj = y_proj_dist_to_arc +
	      strength_passer[0];
	      int table_directive;
	      // Weak neighbours are ignored instead of being banded.
	      if (ffo_outward_strength > m_s_outward_strength_threshold)
		    { figureSupportLocEdgeVectorExtentTableIndices (y_proj_dist_to_arc,
			edge_vector_extent_y_proj, table_index_passer);
		    table_directive =
		    EXCLUDED_POS_DIRECTION_POINT_INTERPRETATION_TABLE [table_index_passer[0]][table_index_passer[1]];
		    }
		else table_directive = IGNORE_POINT;
	      if (tell)
		  DebugOutput.println ("excluded_ffo: "+excluded_ffo.toString ()+
		      " edge_outward_dir: "+edge_outward_dir+
		      " outward_str: "+ffo_outward_strength+
		      " dist_to_lsegment: "+y_proj_dist_to_arc+
		      " edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		      " table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		      "] : "+table_directive);
	      
	      // Points beyond either end are left alone here, however well their vectors reach the
	      // line.
	      if (table_directive == INCLUDE_POINT_IN_SUPPORT)
		  { if (Fmath.abs (p_proj.getXf ()) <= l_over_2)
		      m_suggested_add_to_support_points.add (excluded_ffo);
		    else
		    { if (tell)
			    {DebugOutput.println ("excluded_ffo "+excluded_ffo.toString ()+
				" does not project within lsegment span "+
				" p_proj X: "+p_proj.getXf ()+" l_over_2: "+l_over_2);
			    lsegment_stupid = lsegment;
			    };
		    };
		}
	    else if (table_directive == IGNORE_POINT)
		{
		}
	    else if (table_directive == ERROR)
		{DebugOutput.println ("Error 3 in table directive figureEEScore "+
		    toString ()+
		    " excluded_ffo: "+excluded_ffo.toString ()+
		    " edge_outward_dir: "+edge_outward_dir+
		    " outward_str: "+ffo_outward_strength+
		    " dist_to_lsegment: "+y_proj_dist_to_arc+
		    " edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		    " table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		    "] : "+table_directive);
		};
	    };  // done with while all excluded points ffo iterator.
	}
      else  // curved arc
	{ // table	of directives are the same for curved as for straight.
	OrientedPoint utility_point = new OrientedPoint ();
	OrientedPoint utility_point2 = new OrientedPoint ();
	OrientedPoint op_n_end = utility_point;
	OrientedPoint op_s_end = utility_point2;
	Geometry.endpointsOfCircularArc (m_arc, op_n_end, op_s_end);
	Circle utility_circle = new Circle (0.0f, 0.0f, 0.0f);
	m_arc.circleParametersFromArcSpec (utility_circle);
	if (tell)
	    { utility_circle.view ();
	    };
	while (e_iterator.hasMoreElements ())
	    { FlowFieldObject excluded_ffo = (FlowFieldObject) e_iterator.nextElement ();
	      edge_outward_dir = Fmath.atan2 (utility_circle.getYf ()-excluded_ffo.getYf (),
		  excluded_ffo.getXf ()-utility_circle.getXf ());
	      if (m_arc.getCurvature () < 0)
		  edge_outward_dir = Fmath.within_180_Bounds (edge_outward_dir+3.1415927f);
	      float dist_to_arc = Geometry.twoPointDistance (excluded_ffo, utility_circle) - 
	      utility_circle.getRadius ();
	      if (m_arc.getCurvature () < 0)
		  dist_to_arc = -dist_to_arc;
	      float ffo_outward_strength =
		  excluded_ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
	      float edge_vector_extent_y_proj = dist_to_arc +
		  strength_passer[0];
	      int table_directive;
	      if (ffo_outward_strength > m_s_outward_strength_threshold)
		  { figureSupportLocEdgeVectorExtentTableIndices (dist_to_arc,
		      edge_vector_extent_y_proj, table_index_passer);
		  table_directive =
		  EXCLUDED_POS_DIRECTION_POINT_INTERPRETATION_TABLE [table_index_passer[0]][table_index_passer[1]];
		  }
	      else table_directive = IGNORE_POINT;
	      if (tell)
		  DebugOutput.println ("excluded_ffo: "+excluded_ffo.toString ()+
		      " edge_outward_dir: "+edge_outward_dir+
		      " outward_str: "+ffo_outward_strength+
		      " dist_to_lsegment: "+dist_to_arc+
		      " edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		      " table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		      "] : "+table_directive);
	      // The curved span test uses the arc's two endpoints with zero tolerance.
	      if (table_directive == INCLUDE_POINT_IN_SUPPORT)
		  { if (Geometry.pointProjectsWithinCircularArcSpan_p (m_arc, excluded_ffo,
		      utility_circle, op_n_end, op_s_end, 0.0f))
		      m_suggested_add_to_support_points.add (excluded_ffo);
		    else
		    { if (tell)
			    {DebugOutput.println ("excluded_ffo "+excluded_ffo.toString ()+
				" does not project within circular arc span ");
			    circle_stupid = utility_circle;
			    op_n_end_stupid = op_n_end;
			    op_s_end_stupid = op_s_end;
			    };
		    };
		}
	    else if (table_directive == IGNORE_POINT)
		{
		}
	    else if (table_directive == ERROR)
		{DebugOutput.println ("Error 4 in table directive figureEEScore "+
		    toString ()+
		    " excluded_ffo: "+excluded_ffo.toString ()+
		    " edge_outward_dir: "+edge_outward_dir+
		    " outward_str: "+ffo_outward_strength+
		    " dist_to_lsegment: "+dist_to_arc+
		    " edge_vector_extent_y_proj: "+edge_vector_extent_y_proj+
		    " table indices: ["+table_index_passer[0]+", "+table_index_passer[1]+
		    "] : "+table_directive);
		};
	    };  // done with while all excluded points ffo elements.
	};  // done curved arc
    // Cells that no included point reached stay at 0, so one uncovered stretch makes the support
    // score, and the whole score, 0.
    float [] min_max_vals = ArrayUtils.minAndMaxValueIn1dArray (m_strength_accumulation_array);
    m_support_score = min_max_vals[0];
    // For example, fit quality 20 times minimum strength 0.5 gives 10, which just passes
    // M_S_MINIMAL_SCORE_THRESHOLD in hillTraverse2.
    m_score = m_fit_quality * m_support_score;
    return m_score;
  };

  /**
   * Writes the row band of the offset into slot 0 and the column band of the vector extent into
   * slot 1, using the same edges at plus and minus m and 3m. For example, with m 2, offset -3
   * falls in [-6,-2) for row 1 and extent 4.5 in [2,6) for column 3, which the support table reads
   * as include.
   */
  public void figureSupportLocEdgeVectorExtentTableIndices 
  (float y_proj_dist_to_arc, float edge_vector_extent_y_proj, int [] table_index_passer)
  { int point_proj_subfield_index;
    // Each test is strict, so a value exactly on a band edge goes to the higher band; with
    // m_max_dev 0 every edge is 0, and values fall only in bands 0 or 4.
    if (y_proj_dist_to_arc < -m_max_dev * 3) 
	point_proj_subfield_index = 0;
    else if (y_proj_dist_to_arc < -m_max_dev) point_proj_subfield_index = 1;
    else if (y_proj_dist_to_arc < m_max_dev) point_proj_subfield_index = 2;
    else if (y_proj_dist_to_arc < m_max_dev * 3) point_proj_subfield_index = 3;
    else point_proj_subfield_index = 4;
    int edge_vector_extent_proj_subfield_index;
    if (edge_vector_extent_y_proj < -m_max_dev * 3) 
	edge_vector_extent_proj_subfield_index = 0;
    else if (edge_vector_extent_y_proj < -m_max_dev) 
    edge_vector_extent_proj_subfield_index = 1;
    else if (edge_vector_extent_y_proj < m_max_dev) 
    edge_vector_extent_proj_subfield_index = 2;
    else if (edge_vector_extent_y_proj < m_max_dev * 3) 
    edge_vector_extent_proj_subfield_index = 3;
    else edge_vector_extent_proj_subfield_index = 4;
    table_index_passer[0] = point_proj_subfield_index;
    table_index_passer[1] = edge_vector_extent_proj_subfield_index;
  };

  /**
   * Paints a flat plateau of full strength around the centre cell, with linear ramps on both
   * sides, keeping the larger of the old and new value in each cell so that overlapping points do
   * not add up.
   */
  public void paintIntoStrengthAccumulationArray 
  (int center_index, float strength_at_loc, float falloff_slope_dist)
  { int fsd = (int) falloff_slope_dist;
  int array_max = m_strength_accumulation_array.length - 1;
  // Ramp length in cells; the ramp drops 1/falloff per cell, so strength times falloff cells bring
  // it to about 0.
  int hw = (int) (strength_at_loc * falloff_slope_dist);
  // All four indices are clamped to the array, so a point near either end gets a truncated plateau
  // or ramp.
  int tailward_near_index = Fmath.max (0, Fmath.min (array_max, center_index - fsd));
  int tailward_far_index = Fmath.max (0, Fmath.min (array_max, center_index - fsd - hw));
  int headward_near_index = Fmath.max (0, Fmath.min (array_max, center_index + fsd));
  int headward_far_index = Fmath.max (0, Fmath.min (array_max, center_index + fsd + hw));
  
  float strength_at_index;
  int i;
  // For example, centre 20, strength 0.8 and falloff 5 give a tail ramp over cells 11 to 14 rising
  // from 0 to 0.6, a plateau of 0.8 over 15 to 24, and a head ramp over 25 to 29 falling from 0.8
  // to 0.
  for (i = tailward_far_index; i < tailward_near_index; i++)
      { strength_at_index = strength_at_loc - Fmath.abs (tailward_near_index - i) /
      falloff_slope_dist;
      m_strength_accumulation_array[i] = 
      Fmath.max (m_strength_accumulation_array[i], strength_at_index);
      };
  for (i = tailward_near_index; i < headward_near_index; i++)
      m_strength_accumulation_array [i] =
      Fmath.max (m_strength_accumulation_array[i], strength_at_loc);
  // The head ramp includes its far cell, while the tail ramp stops short of its near cell.
  for (i = headward_near_index; i <= headward_far_index; i++)
      { strength_at_index = strength_at_loc - Fmath.abs (headward_near_index - i) /
      falloff_slope_dist;
      m_strength_accumulation_array[i] = 
      Fmath.max (m_strength_accumulation_array[i], strength_at_index);
      };
  };


  /**
   * Sums a cost, starting at 1, over excluded points inside the arc's span whose outward strength
   * passes the threshold and whose edge vector reaches the arc. Points closer than hthickness are
   * recorded as should-have points at a fixed-factor cost, and points between hthickness and twice
   * it cost a sine-shaped amount. The list parameter shadows the field of the same name.
   */
  public float figureExcludedPointsNearMissCost (Arc arc, float hthickness, DList m_excluded_points, boolean tell)
  { float ht2 = hthickness * 2;
    float cost_sum = 1;		// start at 1 for normalization.
    m_should_have_these_points = new DList ();
    float strength_passer[] = new float[1];
    Enumeration iterator = m_excluded_points.elements ();
    float l_over_2;
    Point p_result = new Point ();
    FlowFieldObject ffo;
    float proj_dist;
    float this_cost;
    float edge_outward_dir;
    float arc_or = (float) arc.getOr ();
    
    if (Fmath.abs (arc.getCurvature ()) <= 0.0001)
	{ LSegment lsegment =
	  new LSegment (arc.getArcXLoc (), arc.getArcYLoc (),
	      arc_or, 
	      arc.getArcLength ());
	l_over_2 = lsegment.getLength () / 2;
	while (iterator.hasMoreElements ())
	    { ffo = (FlowFieldObject) iterator.nextElement ();
	    Geometry.projectPointOntoAxis (lsegment, ffo, p_result);
	    // The straight span test here is strict, unlike the inclusive one in figureEEScore.
	    if (Fmath.abs (p_result.getXf ()) < l_over_2)
		{ edge_outward_dir = Fmath.within_180_Bounds (arc_or - 1.5707964f);
		float ffo_outward_strength =
		ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
		if (ffo_outward_strength > m_s_outward_strength_threshold)
		    { proj_dist = Fmath.abs (p_result.getYf ());
		      // Between h and 2h the cost is sin((d-h)pi/h) times strength, which is 0 at both
		      // ends and peaks at 1.5h; for example, h 2 and d 3 give the full strength, and d 2.5
		      // gives about 0.71 of it.
		      if (strength_passer[0] >= proj_dist)
			  { if (proj_dist < hthickness)
			      { m_should_have_these_points.add (ffo);
				cost_sum += m_f_should_have_cost_penalty * ffo_outward_strength;
				if (tell)
				    {DebugOutput.println ("l should have "+
					ffo.toString ()+" dist: "+proj_dist);
				    ffo.view (0L, s.cyan);
				    };
			      }
			  else if (proj_dist < ht2)
			      {	this_cost = 
					  Fmath.sin ((proj_dist-hthickness) * 3.1415927f / hthickness) *
			      ffo_outward_strength;
			      if (tell)
				  {DebugOutput.println (ffo.toString ()+" l dist: "+
				      proj_dist+" this_cost: "+this_cost);
				  ffo.view (0L, s.blue);
				  };
			      cost_sum += this_cost;
			      };
			  };
		  };
	      };
	    };
      }
    else
	{ OrientedPoint utility_point = new OrientedPoint ();
	OrientedPoint utility_point2 = new OrientedPoint ();
	OrientedPoint op_n_end = utility_point;
	OrientedPoint op_s_end = utility_point2;
	Geometry.endpointsOfCircularArc (arc, op_n_end, op_s_end);
	Circle utility_circle = new Circle (0.0f, 0.0f, 0.0f);
	arc.circleParametersFromArcSpec (utility_circle);
	while (iterator.hasMoreElements ())
	    { ffo = (FlowFieldObject) iterator.nextElement ();
	    // The curved case checks the span first and measures distance to the nearest point on the
	    // circle instead of a perpendicular offset.
	    if (Geometry.pointProjectsWithinCircularArcSpan_p (arc, ffo, utility_circle,
	        op_n_end, op_s_end, 0.0f))
		{ edge_outward_dir = Fmath.atan2 (utility_circle.getYf ()-ffo.getYf (),
		ffo.getXf ()-utility_circle.getXf ());
		if (arc.getCurvature () < 0)
		    edge_outward_dir = Fmath.within_180_Bounds (edge_outward_dir+3.1415927f);
		if (tell)
		    { utility_circle.view ();
		      DebugOutput.println ("ffo: "+ffo.toString ()+" edge_outward_dir: "+edge_outward_dir);
		    };
		float ffo_outward_strength =
		    ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
		if (ffo_outward_strength > m_s_outward_strength_threshold)
		    { Geometry.pointOnCircleNearestPoint (utility_circle, ffo, utility_point);
		      proj_dist = Geometry.twoPointDistance (ffo, utility_point);
		    if (strength_passer[0] >= proj_dist)
			{ if (proj_dist < hthickness)
			      { m_should_have_these_points.add (ffo);
			      cost_sum += m_f_should_have_cost_penalty * ffo_outward_strength;  
			      if (tell)
				  {DebugOutput.println ("a should have "+
				      ffo.toString ()+" dist: "+proj_dist);
				      ffo.view (0L, s.cyan);
				      };
			      }
			  else if (proj_dist < ht2)
			      {	this_cost = 
				  Fmath.sin ((proj_dist-hthickness) * 3.1415927f / hthickness) *
			      ffo_outward_strength;
			      if (tell)
				  {DebugOutput.println (ffo.toString ()+" a dist: "+proj_dist+
				      " this_cost: "+this_cost);
				  ffo.view (0L, s.blue);
				  };
			      cost_sum += this_cost;
			      };
			  };
		      };
		};
	    };
	};
    return cost_sum;
  };

  /**
   * Static list that hillTraverse2 resets at each step.
   */
  public static DList utility_list;

  /**
   * When set, the next generateExtensionHypotheses call throws, which unwinds any hill climb in
   * progress.
   */
  public static boolean b_breakout = false;
  
  /** returns a list of ExtendedEdges, each of which uses the old edge's
      supports plus one *extra* point: an edge compatible neighbor of the
      head or tail ffo that lies beyond the span of the arc and whose
      outward edge vector reaches the arc. Each hypothesis has its support
      adjusted; those that would drop more than half of the current
      support are refused. The list is sorted by score.
	    */

  public DList generateExtensionHypotheses (boolean tell)
  { DList hypothesis_list = new DList ();
    // Candidates come from the head object's edge-compatible list in a first pass and the tail
    // object's list in a second; each accepted candidate yields its own adjusted edge.
    float edge_outward_dir;
    float arc_or = (float) m_arc.getOr ();
    float strength_passer[] = new float[1];
    float ht2 = m_max_dev * 3;
    float proj_dist;
    FlowFieldObject head_ffo;
    FlowFieldObject tail_ffo;
    // Checked once per call, before any hypothesis is built.
    if (b_breakout)
	throw new RuntimeException (" breakout exception");
    
    head_ffo = (FlowFieldObject) m_support_seq.getHead ();
    tail_ffo = (FlowFieldObject) m_support_seq.getTail ();
    // Head pass: accepted candidates are added at the head of a copy of the support.
    DList edge_compatible_ffos = head_ffo.getEdgeCompatibleFFOs ();
    FlowFieldObject ffo;
    Enumeration iterator = edge_compatible_ffos.elements ();
    
    if (Fmath.abs (m_arc.getCurvature ()) <= 0.0001)
	{ LSegment lsegment =
	new LSegment (m_arc.getArcXLoc (), m_arc.getArcYLoc (),
	(float) m_arc.getOr (), 
	m_arc.getArcLength ());
	// In the straight case, a candidate must lie beyond the segment's half length plus 0.01 at
	// either end; unlike the curved case, there is no check for which end is nearer.
	float l_over_2_plus_tol = lsegment.getLength () / 2 + 0.01f;
	Point p_result = new Point ();
	while (iterator.hasMoreElements ())
	    { ffo = (FlowFieldObject) iterator.nextElement ();
	    Geometry.projectPointOntoAxis (lsegment, ffo, p_result);
	    if (Fmath.abs (p_result.getXf ()) > l_over_2_plus_tol)
		{ edge_outward_dir = Fmath.within_180_Bounds (arc_or -
		1.5707964f);
		float ffo_outward_strength =
		ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
		proj_dist = Fmath.abs (p_result.getYf ());
		if (tell)
		    {DebugOutput.println ("considering "+ffo.toString ()+
			" ffo_outward_strength: "+ffo_outward_strength+
			" dist_passer[0]: "+strength_passer[0]+
			" proj_dist: "+proj_dist);
		};
	        // Both tests apply: strength above the threshold, and a passed-back vector length at
	        // least the candidate's distance from the line.
	        if (ffo_outward_strength > m_s_outward_strength_threshold)
		    if (strength_passer[0] >= proj_dist)
			{ PointSupportSeq new_support_seq = 
			  m_support_seq.duplicatePSS ();
			// The copy is extended, so this edge's own sequence is left unchanged.
			new_support_seq.addHead (ffo);
			// The sequence constructor keeps the new point at the head instead of re-sorting.
			ExtendedEdge new_ee = new ExtendedEdge (new_support_seq);
			new_ee = new_ee.adjustInternalSupportRecursive ();
			// Counts original support points missing from the adjusted edge; for example, with 7
			// originals, losing 4 is refused while losing 3 is kept.
			if (Util.setDifference (getSupportObjects (),
		 new_ee.getSupportObjects ()).size () > 
		 getSupportObjects ().size () / 2)
			    { DebugOutput.println (" generateExtension refusing to radically reconfigure "+
				toString ()+" to "+new_ee.toString ()+" via "+
				ffo.toString ());
				continue;
				};
			    if (tell)
				DebugOutput.println ("  generated "+new_ee.toString ());
			hypothesis_list.add (new_ee);
			};
		};
	    };		    
	}
      else
	{ OrientedPoint utility_point = new OrientedPoint ();
	OrientedPoint utility_point2 = new OrientedPoint ();
	OrientedPoint op_n_end = utility_point;
	OrientedPoint op_s_end = utility_point2;
	Geometry.endpointsOfCircularArc (m_arc, op_n_end, op_s_end);
	Circle utility_circle = new Circle (0.0f, 0.0f, 0.0f);
	m_arc.circleParametersFromArcSpec (utility_circle);
	while (iterator.hasMoreElements ())
	    { ffo = (FlowFieldObject) iterator.nextElement ();
	      // Curved candidates inside the arc's span are skipped, since only points beyond its ends
	      // can extend it.
	      if (Geometry.pointProjectsWithinCircularArcSpan_p (m_arc, ffo,
	      utility_circle, op_n_end, op_s_end, 0.0f))
	      continue;
		// Only candidates nearer the head than the tail are considered in this pass; the tail pass
		// mirrors the test.
		if (Geometry.twoPointDistanceSquared (ffo, head_ffo) <
		    Geometry.twoPointDistanceSquared (ffo, tail_ffo))
		    { edge_outward_dir = Fmath.atan2 (utility_circle.getYf ()-ffo.getYf (),
		      ffo.getXf ()-utility_circle.getXf ());
		    if (m_arc.getCurvature () < 0)
			edge_outward_dir = 
			    Fmath.within_180_Bounds (edge_outward_dir+3.1415927f);
		    float ffo_outward_strength =
			ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
		    if (tell)
			{Geometry.pointOnCircleNearestPoint (utility_circle, ffo, utility_point);
			proj_dist = Geometry.twoPointDistance (ffo, utility_point);
			DebugOutput.println ("considering "+ffo.toString ()+
			" ffo_outward_strength: "+ffo_outward_strength+
			" dist_passer[0]: "+strength_passer[0]+
			" proj_dist: "+proj_dist);
			};
		    // Distance here is to the nearest point on the fitted circle.
		    if (ffo_outward_strength > m_s_outward_strength_threshold)
			{ Geometry.pointOnCircleNearestPoint (utility_circle, ffo, utility_point);
			  proj_dist = Geometry.twoPointDistance (ffo, utility_point);
			if (strength_passer[0] >= proj_dist)
			    { PointSupportSeq new_support_seq = 
			      m_support_seq.duplicatePSS ();
			    new_support_seq.addHead (ffo);
			    ExtendedEdge new_ee = new ExtendedEdge (new_support_seq);
			    new_ee = new_ee.adjustInternalSupportRecursive ();
			    if (Util.setDifference (getSupportObjects (),
			 new_ee.getSupportObjects ()).size () > 
			 getSupportObjects ().size () / 2)
				{ DebugOutput.println (" generateExtension refusing to radically reconfigure "+
				    toString ()+" to "+new_ee.toString ()+" via "+
				    ffo.toString ());
				    continue;
				    };
				if (tell)
				    DebugOutput.println ("  generated "+new_ee.toString ());
			    hypothesis_list.add (new_ee);
			    };
			
			};
		    };
		};
	   };
    // Tail pass: the same tests, but accepted candidates are added at the tail.
    edge_compatible_ffos = tail_ffo.getEdgeCompatibleFFOs ();
    iterator = edge_compatible_ffos.elements ();
    
    if (Fmath.abs (m_arc.getCurvature ()) <= 0.0001)
	{ LSegment lsegment =
	new LSegment (m_arc.getArcXLoc (), m_arc.getArcYLoc (),
	(float) m_arc.getOr (), 
	m_arc.getArcLength ());
	float l_over_2_plus_tol = lsegment.getLength () / 2 + 0.01f;
	Point p_result = new Point ();
	while (iterator.hasMoreElements ())
	    { ffo = (FlowFieldObject) iterator.nextElement ();
	    Geometry.projectPointOntoAxis (lsegment, ffo, p_result);
	    if (Fmath.abs (p_result.getXf ()) > l_over_2_plus_tol)
		{ edge_outward_dir = Fmath.within_180_Bounds (arc_or -
		1.5707964f);
		float ffo_outward_strength =
		ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
		proj_dist = Fmath.abs (p_result.getYf ());
		if (tell)
		    {DebugOutput.println ("considering "+ffo.toString ()+
			" ffo_outward_strength: "+ffo_outward_strength+
			" dist_passer[0]: "+strength_passer[0]+
			" proj_dist: "+proj_dist);
		};
	        if (ffo_outward_strength > m_s_outward_strength_threshold)
		    if (strength_passer[0] >= proj_dist)
			{ PointSupportSeq new_support_seq = 
			  m_support_seq.duplicatePSS ();
			new_support_seq.addTail (ffo);
			ExtendedEdge new_ee = new ExtendedEdge (new_support_seq);
			new_ee = new_ee.adjustInternalSupportRecursive ();
			if (Util.setDifference (getSupportObjects (),
		 new_ee.getSupportObjects ()).size () > 
		 getSupportObjects ().size () / 2)
			    { DebugOutput.println (" generateExtension refusing to radically reconfigure "+
				toString ()+" to "+new_ee.toString ()+" via "+
				ffo.toString ());
				continue;
				};
			    if (tell)
				DebugOutput.println ("  generated "+new_ee.toString ());
			hypothesis_list.add (new_ee);
			};
		};
	    };		    
	}
    else
      { OrientedPoint utility_point = new OrientedPoint ();
      OrientedPoint utility_point2 = new OrientedPoint ();
      OrientedPoint op_n_end = utility_point;
      OrientedPoint op_s_end = utility_point2;
      Geometry.endpointsOfCircularArc (m_arc, op_n_end, op_s_end);
      Circle utility_circle = new Circle (0.0f, 0.0f, 0.0f);
      m_arc.circleParametersFromArcSpec (utility_circle);
      while (iterator.hasMoreElements ())
	  { ffo = (FlowFieldObject) iterator.nextElement ();
	  if (Geometry.pointProjectsWithinCircularArcSpan_p (m_arc, ffo,
	      utility_circle, op_n_end, op_s_end, 0.0f))
	      continue;
	      if (Geometry.twoPointDistanceSquared (ffo, tail_ffo) <
	      Geometry.twoPointDistanceSquared (ffo, head_ffo))
		  { edge_outward_dir = Fmath.atan2 (utility_circle.getYf ()-ffo.getYf (),
		  ffo.getXf ()-utility_circle.getXf ());
		  if (m_arc.getCurvature () < 0)
		      edge_outward_dir = 
			  Fmath.within_180_Bounds (edge_outward_dir+3.1415927f);
		  float ffo_outward_strength =
		      ffo.maxEdgeStrengthAtOr (edge_outward_dir, strength_passer);
		  if (tell)
		      {Geometry.pointOnCircleNearestPoint (utility_circle, ffo, utility_point);
		      proj_dist = Geometry.twoPointDistance (ffo, utility_point);
		      DebugOutput.println ("considering "+ffo.toString ()+
		      " ffo_outward_strength: "+ffo_outward_strength+
		      " dist_passer[0]: "+strength_passer[0]+
		      " proj_dist: "+proj_dist);
		      };
		  if (ffo_outward_strength > m_s_outward_strength_threshold)
		      { Geometry.pointOnCircleNearestPoint (utility_circle, ffo, utility_point);
			proj_dist = Geometry.twoPointDistance (ffo, utility_point);
		      if (strength_passer[0] >= proj_dist)
			  { PointSupportSeq new_support_seq = 
			    m_support_seq.duplicatePSS ();
			  new_support_seq.addTail (ffo);
			  ExtendedEdge new_ee = new ExtendedEdge (new_support_seq);
			  new_ee = new_ee.adjustInternalSupportRecursive ();
			  if (Util.setDifference (getSupportObjects (),
		   new_ee.getSupportObjects ()).size () > 
		   getSupportObjects ().size () / 2)
			      { DebugOutput.println (" generateExtension refusing to radically reconfigure "+
				  toString ()+" to "+new_ee.toString ()+" via "+
				  ffo.toString ());
				  continue;
				  };
			      if (tell)
				  DebugOutput.println ("  generated "+new_ee.toString ());
			  hypothesis_list.add (new_ee);
			  };
		      
		      };
		  };
	      };
	 };
   // The stored field and the sorted list are the same object.
   m_extension_hypotheses = hypothesis_list;
   // hillTraverse2 stops at the first hypothesis below its threshold, so its scan relies on this
   // comparator putting higher scores first.
   Sorting.sort (hypothesis_list, ee_score_comparator);
  return hypothesis_list;
  };

    /**
     * Hypotheses scoring below this value end a hill climb.
     */
    public static float M_S_MINIMAL_SCORE_THRESHOLD = 10.0f;
    static public void setMinimalScoreThreshold (float val)
    {M_S_MINIMAL_SCORE_THRESHOLD = val;};
    /** climbs from this edge to its best scoring extension that changes
        the support, until no extension reaches the minimal score threshold;
        returns the chain of edges climbed through.
        */

    public DList hillTraverse2 ()
    { return hillTraverse2 (new DList ());};
    /**
     * Appends each chosen extension to ancestor_chain and returns that same list; the starting
     * edge itself is not added.
     */
    public DList hillTraverse2 (DList ancestor_chain)
    { ExtendedEdge current_ee = this;
      utility_list = new DList ();
      // Settles this edge's support before extending it, so the hypotheses grow from the adjusted
      // edge.
      current_ee = current_ee.adjustInternalSupportRecursive ();
      DList hypothesis_list = current_ee.generateExtensionHypotheses (false);
      if (hypothesis_list.size () == 0)
	  return ancestor_chain;
      // we want to find the best little extension,
      // which could easily have several supports altered by an arc!
      Enumeration iterator = hypothesis_list.elements ();
      ExtendedEdge best_extension_ee;
      while (iterator.hasMoreElements ())
	  { best_extension_ee = (ExtendedEdge) iterator.nextElement ();
	  // For example, with scores 25, 18 and 9: if 25 keeps the same support, 18 is taken, and 9
	  // would end the scan.
	  if (best_extension_ee.getScore () < M_S_MINIMAL_SCORE_THRESHOLD)
	      break;
	  // A hypothesis whose adjustment ended with no support object beyond the current ones is
	  // passed over, because climbing to it would not grow the edge.
	  if (Util.setDifference (best_extension_ee.getSupportObjects (), 
	      current_ee.getSupportObjects ()).size () != 0)
		{ ancestor_chain.add (best_extension_ee);
		  return best_extension_ee.hillTraverse2 (ancestor_chain);
		};
	  };
    // Reached when no hypothesis passes both tests.
    return ancestor_chain;
  };

  public static void describeEEsTerse (DList ee_list)
  { Enumeration iterator = ee_list.elements ();
  while (iterator.hasMoreElements ())
      { ExtendedEdge ee = (ExtendedEdge) iterator.nextElement ();
      ee.describeTerse ();
      };
  };



  /**
   * Mouse handler: clears the edges it highlighted last time, builds an edge from the selected
   * seed list, climbs from it, and highlights each edge in the chain whose score beats its
   * neighbours in the chain. When the climb finds nothing, it highlights the seed edge instead.
   */
  static public BinaryFunction growExtendedEdgeInvocationFunction 
  = new BinaryFunction () {
  @Override
  public Object execute (Object arg, Object arg2)
  { MouseEvent ev = (MouseEvent) arg2;
  DList args = (DList) arg;
  ExtendedEdge last_ee = null;
  // Each edge is un-viewed both with the default call and with the same flag value it was drawn
  // with.
  if (last_viewed_ees != null)
      { Enumeration iterator = last_viewed_ees.elements ();
      while (iterator.hasMoreElements ())
	  { ExtendedEdge ee = (ExtendedEdge) iterator.nextElement ();
	    ee.unView ();
	    ee.unView (4194304L);
	    };
      };
    last_viewed_ees = new DList ();
    iw = s.getInteractionPane ();
    DebugOutput.println ("called growExtendedEdgeInvocationFunction with arg: ");
    // Only a list argument of at least two items is processed; anything else just returns null.
    if (arg == null) { DebugOutput.println (" null!!"); return null;};
    if (arg instanceof DList)
	{ DList seed_support_list = (DList) arg;
    s.printRawList (seed_support_list);
    if (seed_support_list.size () >= 2)
	{ ExtendedEdge seed_ee = new ExtendedEdge (seed_support_list);
	// The seed edge is not in the returned chain; its first element is the first accepted
	// extension.
	grown_ee_dlist = seed_ee.hillTraverse2 ();
	ExtendedEdge next_ee;
	if (grown_ee_dlist.size () != 0)
	    { Enumeration iterator = grown_ee_dlist.elements ();
	    while (iterator.hasMoreElements ())
		{ ExtendedEdge grown_ee = (ExtendedEdge) iterator.nextElement ();
		grown_ee.describeTerse ();
		if (iterator.hasMoreElements ())
		    { next_ee = (ExtendedEdge) iterator.nextElement ();
		    ((DListIterator) iterator).retreat (); 
		    // step back so the next pass visits next_ee itself.
		    }
		  else next_ee = null;
		  // Ends of the chain are compared only to their one neighbour, and a chain of one edge is
		  // always highlighted.
		  if (localEEMax (last_ee, grown_ee, next_ee))
		      { grown_ee.view (0L, s.magenta);
		      grown_ee.view (4194304L, s.magenta);
		      last_viewed_ees.add (grown_ee);
		      };
		    last_ee = grown_ee;
		  };
	      }
	    else
		{ seed_ee.view (0L, s.pink);
		seed_ee.view (4194304L, s.pink);
		last_viewed_ees.add (seed_ee);
		};
	      };
	  };
      return null;
    };
  }; 
  
  public static float m_s_mouse_extend_score_threshold = 10.0f;
  public static ExtendedEdge m_s_last_view_ee = null;
  /**
   * Chain from the most recent mouse-driven climb.
   */
  public static DList grown_ee_dlist = null;
  /**
   * Edges highlighted by the last handler call, un-viewed at the start of the next one.
   */
  public static DList last_viewed_ees = null;

  /**
   * Stores the threshold and installs the grow handler, so later mouse actions on the pane run it.
   */
  public static void mouseGrowExtendedEdge (float mouse_extend_score_threshold)
  { m_s_mouse_extend_score_threshold = mouse_extend_score_threshold;
  iw = s.getInteractionPane ();
  iw.setMouseFunction (growExtendedEdgeInvocationFunction);
  DebugOutput.println ("in mouseGrowExtendedEdge");
  };

  /**
   * Strictly greater than every neighbour that is present; for example, scores 12, 15, 15 do not
   * make the middle edge a maximum, and two null neighbours count as a maximum.
   */
  public static boolean localEEMax (ExtendedEdge last_ee, ExtendedEdge grown_ee, ExtendedEdge next_ee)
  { if (last_ee == null && next_ee == null)
      return true;
    if (last_ee == null)
	if (grown_ee.getScore () > next_ee.getScore ()) return true;
	else return false;
    if (next_ee == null)
	if (grown_ee.getScore () > last_ee.getScore ()) return true;
	else return false;
    if ((grown_ee.getScore () > last_ee.getScore ()) && 
	(grown_ee.getScore () > next_ee.getScore ()))
	return true;
      else return false;
      };

  /**
   * Shared ordering predicate used to sort the extension hypotheses.
   */
  static public BinaryPredicate ee_score_comparator 
  = new EEScoreComparator ();
}
