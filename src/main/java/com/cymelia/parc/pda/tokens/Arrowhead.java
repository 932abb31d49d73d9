package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.ArrowheadSupportRole;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * An arrowhead is either atomic, built from a tip, orientation and size, or composite, built from
 * a wedge, a shaft and the shaft end it meets. An atomic arrowhead is its own only support atom.
 */
public class Arrowhead extends RufConcreteObject implements ICurvilinearConnectorTerminator, IScore {

  public double m_tip_x_loc = 0;
  public double m_tip_y_loc = 0;
  public Wedge m_wedge = null;
  public ICurvilinearObject m_shaft = null;
  public EndToken m_shaft_end = null;
  public double m_score = 0.0;
  public double m_tscore = 0.0;

    // a mythical perfect equilateral triangle, can be produced
    // at any scale needed

  public static final double DEFAULT_ARROWHEAD_INTERNAL_ANGLE = 1.0471975803375244; /* 60 degrees */


  // the wedge that we build an arrowhead from may have a sides whose magnitude
  // is the side length (twice the distance from the tip in the idealized wedge)
  // this threshold allows us to relate an endtoken to a wedge 
  // - if the end_token is within this fraction of the wedge's side length,
  // then we forgive the endtoken and wedge for not lining up all that well
  public static final double WEDGE_SIDE_LENGTH_SHAFT_END_DISTANCE_THRESHOLD_RATIO = 0.5;
  /**
   * Default cut-off used by findArrowheadsFromWedgesAndPossibleShaftEnds. A candidate is kept only
   * if its score is strictly above it.
   */
  public static final double DEFAULT_ARROWHEAD_SCORE_TOLERANCE = 0.5;

  /**
   * Keep this value fixed so that previously serialized arrowheads still deserialize.
   */
  @SuppressWarnings("compatibility:9092679405574115266")
  public static final long serialVersionUID = 7772977362918978335L;

  public Arrowhead( double tip_x, double tip_y, double orientation, double size ) {
    super();
    m_tip_x_loc=tip_x;
    m_tip_y_loc=tip_y;
    m_pose = new Pose();
    m_pose.setOr((float)orientation);
    m_pose.setLength((float)size);
    // area of a triangle is length*width/2
    // area of equilateral triangle is sqrt(3)*s^2/4
    m_pose.setAspectRatio(Fmath.sqrt(3.0f)/2.0f);
    // The pose centre sits half the size back from the tip, against the orientation, with y taken
    // as growing downward. Example: tip (50,20) and size 10 give (45,20) at orientation 0 and
    // (50,25) at orientation pi/2.
    double pose_x = m_tip_x_loc - Fmath.cos(m_pose.getOr()) * size/2.0;
    double pose_y = m_tip_y_loc + Fmath.sin(m_pose.getOr()) * size/2.0;
    m_pose.setX((float)pose_x);
    m_pose.setY((float)pose_y);
    m_bbox = new BoundingBox( m_pose );
    m_b_atomic=true;
  }

  public Arrowhead( Wedge wedge, ICurvilinearObject shaft, EndToken shaft_end, double score ) {
    this(wedge,shaft,shaft_end);
    m_score = score;
  }
  
  public Arrowhead( Wedge wedge, ICurvilinearObject shaft, EndToken shaft_end ) {
    m_tip_x_loc = wedge.getTipX();
    m_tip_y_loc = wedge.getTipY();
    m_wedge = wedge;
    m_shaft = shaft;
    m_shaft_end = shaft_end;
    m_pose = new Pose(m_wedge.getPose());
    m_bbox = new BoundingBox( m_pose );
    m_b_atomic=false;
    // The role objects are not stored; they are built only for what their constructors do. m_score
    // stays 0 unless the scoring constructor sets it.
    new RufObjectSupportRole(wedge, this);
    new ArrowheadSupportRole(shaft, shaft_end, this);
    new ArrowheadSupportRole(shaft_end, shaft, this);
  }

  public Arrowhead( Wedge wedge, ICurvilinearObject shaft, double score ) {
    this(wedge, shaft);
    m_score = score;
  }


  /* constructor to be used when we don't have an end_token associated with shaft
     we still need to create an arrowhead though, so the assumption is there the
     closest end is associated with the arrowhead
  */
  public Arrowhead( Wedge wedge, ICurvilinearObject shaft ) {
    m_tip_x_loc = wedge.getTipX();
    m_tip_y_loc = wedge.getTipY();
    m_wedge = wedge;
    m_shaft = shaft;
    EndToken tail_end = shaft.getTailEnd();
    double d_tail = Geometry.twoPointDistance( m_tip_x_loc, m_tip_y_loc, tail_end.getXLoc(), tail_end.getYLoc() );
    EndToken head_end = shaft.getHeadEnd();
    double d_head = Geometry.twoPointDistance( m_tip_x_loc, m_tip_y_loc, head_end.getXLoc(), head_end.getYLoc() );
    // On equal distances the head end is chosen.
    if ( d_tail < d_head ) {
      m_shaft_end = tail_end;
    } else {
      m_shaft_end = head_end;
    }
    m_pose = new Pose(m_wedge.getPose());
    m_bbox = new BoundingBox( m_pose );
    m_b_atomic=false;
    new RufObjectSupportRole( wedge, this );
    new ArrowheadSupportRole( shaft, m_shaft_end, this );
    new ArrowheadSupportRole( m_shaft_end , shaft, this );
  }

  @Override
  public void describe( ) {
    DebugOutput.print( toString()+
                     " (" + 
                     Util.truncateDoubleString( m_tip_x_loc, 3 ) + ", " + 
                     Util.truncateDoubleString( m_tip_y_loc, 3 ) + 
                     ") or: " +
                     Util.truncateDoubleString( m_pose.getOr(),3) );
    if ( getShaft() != null ) 
      DebugOutput.print(" shaft:  " + getShaft().toString() + 
                       " shaft_end: " + getShaftEnd().toString());
    if ( getWedge() != null ) 
      DebugOutput.print(" wedge:  " + getWedge().toString() );
    DebugOutput.println(" " );
  }  

  public Point getTipLoc() {
    return new Point( m_tip_x_loc, m_tip_y_loc );
  }  

  public double getTipX() {
    return m_tip_x_loc;
  }  

  public double getTipY() {
    return m_tip_y_loc;
  }  

  public float getOr() {
    return m_pose.getOr();
  }  

  public float getOrientation() {
    return m_pose.getOr();
  }  

  public Wedge getWedge() {
    return m_wedge;
  }
  
  public ICurvilinearObject getShaft( ) {
    return m_shaft;
  }

  public EndToken getShaftEnd( ) {
    return m_shaft_end;
  }
  
  public double getInternalAngle() {
    if ( m_wedge != null ) 
      return m_wedge.getInternalAngle();
    // Used when there is no wedge, as for atomic arrowheads.
    return DEFAULT_ARROWHEAD_INTERNAL_ANGLE;
  }

  @Override
  public double getScore() {
    return m_score;
  }

  @Override
  public double getTScore() {
    return m_tscore;
  }

  @Override
  public void setTScore( double val ) {
    m_tscore=val;
  }
  
  @Override
  public DList getSupportAtoms() {
    // Only the wedge contributes support atoms; the shaft never does.
    DList res=new DList();
    if (getIsAtomic()) {
      res.add(this);
      return res;
    }
    
    if (m_wedge!=null) {
      // The wedge's list is cloned before appending, so the wedge's own list is not the one passed
      // to nappend.
      res=Util.nappend(res, (DList)m_wedge.getSupportAtoms().clone());
    }
    return res;
  }


  @Override
  public DList getLexigraphicallySortedSupportAtoms() {
    DList support_atoms=getSupportAtoms();
    Sorting.sort(support_atoms,  // input list
                 PPDRoot.ms_ppdid_comparator); // comparator to use  
    return support_atoms;

  }

  @Override
  public DList getDirectSupportObjects(boolean b_avoid_collisions) {
    DList res=new DList();
    if (getIsAtomic()) {
      res.add(this);
      return res;
    }
    
    if (m_wedge!=null) 
      res.add(m_wedge);
    // Setting b_avoid_collisions leaves out the shaft.
    if (!b_avoid_collisions && m_shaft!=null)
      res.add(m_shaft);
    return res;
  }

  

  // This function takes a list of wedge tokens, builds Arrowhead objects using possible shaft ends and returns them as a DList
  public static DList findArrowheadsFromWedgesAndPossibleShaftEnds( DList wedges, SSBlackboard end_bb ) {
    return findArrowheadsFromWedgesAndPossibleShaftEnds(wedges, end_bb, DEFAULT_ARROWHEAD_SCORE_TOLERANCE);
  }

  /**
   * For each wedge, finds ends within half a side length of its tip, drops the wedge's own four
   * side ends, and scores each remaining end against the wedge. Example: side length 20 gives a
   * search radius of 10. One wedge can yield several arrowheads.
   */
  public static DList findArrowheadsFromWedgesAndPossibleShaftEnds( DList wedges, SSBlackboard end_bb, double score_threshold ) {
    DList arrowhead_list = new DList();
    Enumeration wedge_iterator = wedges.elements();
    while ( wedge_iterator.hasMoreElements() ) {
      Wedge wedge = (Wedge)(wedge_iterator.nextElement());
      
      // collect the wedge's own ends so they are not taken as shaft ends
      DList wedge_ends = new DList();
      ICurvilinearObject left_side = wedge.getLeftSide();
      wedge_ends.add( left_side.getTailEnd() );
      wedge_ends.add( left_side.getHeadEnd() );
      ICurvilinearObject right_side = wedge.getRightSide();
      wedge_ends.add( right_side.getTailEnd() );
      wedge_ends.add( right_side.getHeadEnd() );

      // find endpoints 
      Point wedge_tip_loc = wedge.getTipLoc();
      double shaft_end_distance_threshold = (wedge.getSideLength() * WEDGE_SIDE_LENGTH_SHAFT_END_DISTANCE_THRESHOLD_RATIO);
      DList nearby_ends = end_bb.findTokensWithinDistanceOfLoc( wedge_tip_loc, (float) shaft_end_distance_threshold, SSBlackboard.All_Scales );
      nearby_ends = Util.setDifference( nearby_ends, wedge_ends );

      // calculate and store arrowhead score
      // TODO: right now we are taking advantage of the fact that the SimpleEndToken holds
      // and ICurvilinearObject, what we really want to do is get the closest of its two sides.

      
      Enumeration end_iterator = nearby_ends.elements();
      while ( end_iterator.hasMoreElements() ) {
        // Every token found on end_bb must be a SimpleEndToken, or this cast throws.
        SimpleEndToken set = (SimpleEndToken) (end_iterator.nextElement());
        double score = figureWedgeICOArrowheadScore( wedge, set );
        if ( score > score_threshold ) {
          Arrowhead arrowhead = new Arrowhead( wedge, (ICurvilinearObject)set.getPrimaryParent(), set, score );
          arrowhead_list.add( arrowhead );
        }
      }
    }
    return arrowhead_list;
  }


  /**
   * Returns 0 when the end's orientation falls outside the wedge's angular span. Otherwise returns
   * the distance score times the flashlight alignment score. Example with side length 20: a
   * distance of 5 or less scores 1, 12.5 scores 0.5, and 20 or more scores 0.
   */
  public static double figureWedgeICOArrowheadScore( Wedge wedge, SimpleEndToken end ) {
    double flashlight_beam_divergence_halfangle = .25;
    double flashlight_beam_sharpness_halfangle = .125;

    //Scan the border between the sides of the wedge
    // ensure that the end token is in the border range
    double end_or = end.getEndpointOrientation();
    // The span is the wedge orientation plus or minus half the internal angle. Example:
    // orientation 1.0 and internal angle 0.6 give 0.7 to 1.3.
    double or_l = Geometry.straightenOutOrientation( wedge.getOrientation() - wedge.getInternalAngle()/2.0, end_or );
    double or_r = Geometry.straightenOutOrientation( wedge.getOrientation() + wedge.getInternalAngle()/2.0, end_or );
    if ( end_or > or_r || end_or < or_l ) return 0;
    
    OrientedPoint end_op = end.getEndpoint();
    Point wedge_tip_loc = wedge.getTipLoc();
      
    // calculate dist_score for distance between end and wedge tip - fall off to 0 occurs beyond 1 side length
    double dist = Geometry.twoPointDistance(wedge_tip_loc, end_op);
    double good_dist = wedge.getSideLength() / 4;
    double bad_dist = wedge.getSideLength();
    double dist_cost = Fmath.max( 0.0, Fmath.min( 1.0, (  dist - good_dist ) / ( bad_dist - good_dist ) ) );
    double dist_score = 1.0 - dist_cost;

    // calculate ray position-endpoint alignment score
    double flashlight_alignment_score;
    
    if ( dist < TokenGeometry.SMALLEST_FEATURE_SIZE )
      // if the two points are quite close then the distance and angle are not going to
      // accurately cap the vector alignment score
      flashlight_alignment_score = 1.0;
    else
      flashlight_alignment_score = TokenGeometry.pointVectorFlashlightAlignmentScore( end_op, wedge_tip_loc,
                                                                                      flashlight_beam_divergence_halfangle, flashlight_beam_sharpness_halfangle );
    
    double score = dist_score * flashlight_alignment_score;
    
    return score;
  }
  
}
