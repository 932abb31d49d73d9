package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

public class ConceptSketchRecognizer extends PPDRoot
                                  implements IConceptSketchRecognizer, Runnable {
  /**
   * Turns on debug printing and display of grouping decisions.
   */
  public static boolean m_tell_preinterpret = false;

  public DList m_text_object_hypotheses = new DList();
  public DList m_newly_touched_text_object_hypotheses = new DList();
  public TextObject m_last_to;

  public static boolean m_tell_compatibility = false;

  /**
   * Tunable limits that decide which stroke pieces count as possible leaders.
   */
  public static double m_turn_amount_threhshold_for_leader = 4.0;
  public static double m_min_curve_length_for_leader = 40.0;
  public static double m_min_far_dist_for_leader = 60.0;

  /**
   * Scores from 0 to 1 how well a stroke joins a text object. The result is a product of factors
   * that each lie in [0, 1], so any single factor of 0 vetoes the grouping.
   */
  public static double penStrokeCompatibilityWithTextObject( PenStroke orig_ps,
                                                             DList broken_up_ps_list,
                                                             TextObject to ) {
    double r_compatibility_score = 0.0;
    double max_allowable_ltb_dist = 10.0;
    double max_allowable_r_dist = 40.0;
    double bb_hdist_ok_gap = 20.0;
    BoundingBox ps_bb = orig_ps.getBoundingBox();
    BoundingBox to_bb = to.getBoundingBox();
    double left_extent_tol_factor;
    double ltb_extent_compatibility_score;
    double bbox_overlap_compatibility_score;
    double vert_overlap_compatibility_score;
    double proximity_compatibility_score;
    double compatibility_score;
    double leader_stroke_compatibility = 1.0;
    double bb_dist = BoundingBox.twoIBBoxNearestDistance( ps_bb, to_bb );
    // 1 when the boxes touch, falling linearly to 0 at a gap of 10. Example: a gap of 5 gives 0.5.
    double ltb_nearness_compatibility_score =
           Fmath.max( 0.0, ( max_allowable_ltb_dist - bb_dist ) / max_allowable_ltb_dist );
    double bb_extent = Fmath.max( 0.0, ( to_bb.getUL_X() - ps_bb.getUL_X() ) );
    if ( to.getSupportAtoms().size() == 1 ) {
      left_extent_tol_factor = 4.0;
    } else if ( to.getSupportAtoms().size() == 2 ) {
      left_extent_tol_factor = 3.0;
    } else {
      left_extent_tol_factor = 2.0;
    }
    // Penalizes a stroke that starts left of the text. The allowance is the tolerance factor times
    // the text height. Example: one support atom and height 20 give 80, so starting 40 to the left
    // scores 0.5, and 80 or more scores 0.
    ltb_extent_compatibility_score = 1.0 -
      Fmath.min( 1.0, ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) );
    if ( m_tell_compatibility ) {
      DebugOutput.println( "bb_extent: " + bb_extent + " then: " +
      Fmath.min( 1.0, ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) ) +
      " aa: " + ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) +
      " bb: " + ( ( left_extent_tol_factor ) * to_bb.getHeight() ) + " cc: " + to_bb.getHeight() );
    }
    if ( ps_bb.getUL_X() > to_bb.getLR_X() ) {
      double bb_hdist = ( ps_bb.getUL_X() - to_bb.getLR_X() );
      // The first 20 of a gap to the right is free. Example: a gap of 40 leaves 20, giving (40 -
      // 20) / 40 = 0.5. A gap of 60 or more gives 0.
      bb_hdist = Fmath.max( 0.0, ( bb_hdist - bb_hdist_ok_gap ) );
      r_compatibility_score =
        Fmath.max( 0.0, ( ( max_allowable_r_dist - bb_hdist ) / max_allowable_r_dist ) );
    } else {
      // A stroke not lying right of the text is not penalized here. The pen dot version uses 0
      // instead.
      r_compatibility_score = 1.0;
    }
    // Being near or to the right is enough, but starting too far left always caps the result.
    proximity_compatibility_score =
      Fmath.min( ltb_extent_compatibility_score,
                 Fmath.max( ltb_nearness_compatibility_score, r_compatibility_score ) );
    if ( to.getSupportAtoms().size() > 2 ) {
      Enumeration possible_leader_iterator = broken_up_ps_list.elements();
      while ( possible_leader_iterator.hasMoreElements() ) {
        PenStroke pl_ps = ( PenStroke )possible_leader_iterator.nextElement();
        float ps_turn_amount = pl_ps.getTurnAmount();
        // Pieces that turn by more than the threshold, or that are shorter than the minimum
        // length, are not treated as leaders and leave the score unchanged.
        if ( ( ps_turn_amount > m_turn_amount_threhshold_for_leader ) ||
             ( pl_ps.getCurveLength() < m_min_curve_length_for_leader ) ) {
        } else {
          float d1 = to_bb.distanceTo( ( int )pl_ps.getTailEnd().getXLoc(),
                                       ( int )pl_ps.getTailEnd().getYLoc() );
          float d2 = to_bb.distanceTo( ( int )pl_ps.getHeadEnd().getXLoc(),
                                       ( int )pl_ps.getHeadEnd().getYLoc() );
          float near_dist = Fmath.min( d1, d2 );
          float far_dist = Fmath.max( d1, d2 );
          // A piece whose far end stays within 60 of the text box cannot be a leader, so it is
          // ignored.
          if ( far_dist < m_min_far_dist_for_leader ) {
          } else {
            float ddist = far_dist - near_dist;
            // Scores how much this piece runs away from the text: (ddist / curve length) to the
            // fourth power. A piece whose ends differ in distance by nearly its whole length
            // scores near 0, and one that runs alongside scores near 1. Example: ddist 50 on a
            // 100-long curve gives 1 - 0.0625 = 0.9375.
            double this_pl_ps_leader_stroke_compatibility =
                   Fmath.max( 0.0,
                              ( 1.0 - Fmath.pow( ( ddist / pl_ps.getCurveLength() ), 4.0F ) ) );
            // The worst piece decides. One leader-like piece pulls the whole stroke away from a
            // text object that already has more than two support atoms.
            leader_stroke_compatibility = Fmath.min( leader_stroke_compatibility,
                                                     this_pl_ps_leader_stroke_compatibility );
          }
        }
      }
    }
    int vert_overlap = BoundingBox.figureQualitativeHorizOverlap( ps_bb, to_bb );
    // Overlap codes 1 and 6 make the whole score 0.
    if ( ( vert_overlap == 1 ) ||
         ( vert_overlap == 6 ) ) {
      vert_overlap_compatibility_score = 0.0;
    } else {
      vert_overlap_compatibility_score = 1.0;
    }
    BoundingBox intersection_bb = BoundingBox.intersectBoundingBoxes( ps_bb, to_bb );
    if ( intersection_bb == null ) {
      bbox_overlap_compatibility_score = 1.0;
    } else if ( to.getSupportAtoms().size() > 2 ) {
      bbox_overlap_compatibility_score =
      Fmath.max( 0.0, ( 1.0 - ( intersection_bb.getArea() / to_bb.getArea() ) ) );
    } else {
      bbox_overlap_compatibility_score = 1.0;
    }
    compatibility_score = proximity_compatibility_score *
                          vert_overlap_compatibility_score *
                          bbox_overlap_compatibility_score *
                          leader_stroke_compatibility;
    if ( m_tell_compatibility ) {
      DebugOutput.println( orig_ps.toString() + " " + to.toString() +
                       " ltb_nearness_compatibility_score: " +
                       Util.truncateDoubleString( ltb_nearness_compatibility_score, 3 ) +
                       " ltb_extent_compatibility_score: " +
                       Util.truncateDoubleString( ltb_extent_compatibility_score, 3 ) +
                       " r_compatibility_score: " +
                       Util.truncateDoubleString( r_compatibility_score, 3 ) +
                       " proximity_compatibility_score: " +
                       Util.truncateDoubleString( proximity_compatibility_score, 3 ) +
                       " vert_overlap: " +
                       Util.truncateDoubleString( vert_overlap_compatibility_score, 3 ) +
                       " bbox: " +
                       Util.truncateDoubleString( bbox_overlap_compatibility_score, 3 ) +
                       " leader_stroke: " +
                       Util.truncateDoubleString( leader_stroke_compatibility, 3 ) +
                       " total: " + compatibility_score );
    }
    return( compatibility_score );
  }

  /**
   * Offers a dot to every TextObject hypothesis. A score above 0.8 adds the dot in place, possibly
   * to several objects. A score in (0.4, 0.8] leaves the object as it is and spawns a new
   * hypothesis that includes the dot. Scores of 0.4 or less are dropped.
   */
  public void attemptToGroupPenDotWithTextObjects( PenDot orig_pd ) {
    TextObject[] to_passer = new TextObject[1];
    double possibly_accept_text_score_threshold = 0.4;
    double certainly_accept_text_score_threshold = 0.8;
    DList hypothesis_grouping_score_pairs = new DList();
    Enumeration group_iterator = m_text_object_hypotheses.elements();
    while ( group_iterator.hasMoreElements() ) {
      ITextObject ito = ( ITextObject )group_iterator.nextElement();
      // Only concrete TextObjects can be scored. Other ITextObject hypotheses are skipped.
      if ( !( ito instanceof TextObject ) ) {
        continue;
      }
      TextObject to = ( TextObject )ito;
      double score = penDotCompatibilityWithTextObject( orig_pd, to );
      // Ends up as the last TextObject scored, whether or not that object passed a threshold.
      m_last_to = to;
      DList pd_list = new DList();
      pd_list.add( orig_pd );
      if ( score > possibly_accept_text_score_threshold ) {
        GroupingScorePair gsp = new GroupingScorePair( to, pd_list, score );
        hypothesis_grouping_score_pairs.add( gsp );
      }
    }
    // Sorted highest score first, so strong groupings are applied before new hypotheses are
    // spawned.
    Sorting.sort( hypothesis_grouping_score_pairs, m_gsp_score_comparator );
    if ( hypothesis_grouping_score_pairs.size() != 0 ) {
      Enumeration hypothesis_iterator = hypothesis_grouping_score_pairs.elements();
      while ( hypothesis_iterator.hasMoreElements() ) {
        GroupingScorePair hypothesis_gsp = ( GroupingScorePair )hypothesis_iterator.nextElement();
        if ( hypothesis_gsp.m_score > certainly_accept_text_score_threshold ) {
          TextObject to = hypothesis_gsp.m_to;
          to.addIPSODSupportObject( orig_pd );
          to.addSelfSupportRoleToSupportAtoms();
          if ( m_tell_preinterpret ) {
            DebugOutput.println( orig_pd.toString() +
                             " very compatible so adding to " + to.toString() );
            orig_pd.view( 0L, s.blue );
            to.view( 2L, s.blue );
            to.unView();
            orig_pd.unView();
            to.view( 2L, s.pink );
          }//end m_tell_preinterpret
        } else {
          // possibly_accept_text_score_threshold < score
          // <= certainly_accept_text_score_threshold
          TextObject to = hypothesis_gsp.m_to;
          DList pd_list = new DList();
          pd_list.add( orig_pd );
          DList new_to_support = Util.append( to.getSupportAtoms(), pd_list );
          // create a new TextObject which differs only in the addition
          // of the new PenDot and add it to the hypotheses.
          TextObject new_to = new TextObject( new_to_support );
          new_to.addSelfSupportRoleToSupportAtoms();
          // The hypotheses grow here, but the loop walks the sorted pair list, not this list, so
          // the new object is not rescored for the same dot.
          m_text_object_hypotheses.add( new_to );
          m_newly_touched_text_object_hypotheses.add( new_to );
          if ( m_tell_preinterpret ) {
            DebugOutput.println( orig_pd.toString() + " weakly groups " +
                                 hypothesis_gsp.m_score + " with existing " +
                                 hypothesis_gsp.m_to +
                                 " so spawning " + new_to.toString() );
            new_to.view( 2L, s.cyan );
            orig_pd.view( 0L, s.blue );
            new_to.unView();
            orig_pd.unView();
            new_to.view( 2L, s.pink );
          }//end m_tell_preinterpret
        }//end compatibility test check
      }// for each grouping hypothesis
    }//end hypothesis group
  }//end attemptToGroupPenDotWithTextObjects

  /**
   * Same scoring as for strokes, without the leader factor and with the right-side difference
   * noted below.
   */
  public static double penDotCompatibilityWithTextObject( PenDot pd, TextObject to ) {
    double r_compatibility_score = 0.0;
    double max_allowable_ltb_dist = 10.0;
    double max_allowable_r_dist = 40.0;
    double bb_hdist_ok_gap = 20.0;
    BoundingBox pd_bb = pd.getBoundingBox();
    BoundingBox to_bb = to.getBoundingBox();
    double left_extent_tol_factor;
    double ltb_extent_compatibility_score;
    double bbox_overlap_compatibility_score;
    double vert_overlap_compatibility_score;
    double proximity_compatibility_score;
    double compatibility_score;
    double bb_dist = BoundingBox.twoIBBoxNearestDistance( pd_bb, to_bb );
    double ltb_nearness_compatibility_score =
           Fmath.max( 0.0, ( max_allowable_ltb_dist - bb_dist ) / max_allowable_ltb_dist );
    double bb_extent = Fmath.max( 0.0, ( to_bb.getUL_X() - pd_bb.getUL_X() ) );
    if ( to.getSupportAtoms().size() == 1 ) {
      left_extent_tol_factor = 4.0;
    } else if ( to.getSupportAtoms().size() == 2 ) {
      left_extent_tol_factor = 3.0;
    } else {
      left_extent_tol_factor = 2.0;
    }
    ltb_extent_compatibility_score = 1.0 -
      Fmath.min( 1.0, ( bb_extent / ( ( left_extent_tol_factor ) * to_bb.getHeight() ) ) );
    if ( pd_bb.getUL_X() > to_bb.getLR_X() ) {
      double bb_hdist = ( pd_bb.getUL_X() - to_bb.getLR_X() );
      bb_hdist = Fmath.max( 0.0, ( bb_hdist - bb_hdist_ok_gap ) );
      r_compatibility_score =
        Fmath.max( 0.0, ( ( max_allowable_r_dist - bb_hdist ) / max_allowable_r_dist ) );
    } else {
      // Unlike strokes, a dot that does not lie right of the text must earn its proximity from
      // touching the box.
      r_compatibility_score = 0.0;
    }
    proximity_compatibility_score =
      Fmath.min( ltb_extent_compatibility_score,
                 Fmath.max( ltb_nearness_compatibility_score, r_compatibility_score ) );
    int vert_overlap = BoundingBox.figureQualitativeHorizOverlap( pd_bb, to_bb );
    if ( ( vert_overlap == 1 ) ||
         ( vert_overlap == 6 ) ) {
      vert_overlap_compatibility_score = 0.0;
    } else {
      vert_overlap_compatibility_score = 1.0;
    }
    BoundingBox intersection_bb = BoundingBox.intersectBoundingBoxes( pd_bb, to_bb );
    if ( intersection_bb == null ) {
      bbox_overlap_compatibility_score = 1.0;
    } else if ( to.getSupportAtoms().size() > 2 ) {
      bbox_overlap_compatibility_score =
      Fmath.max( 0.0, ( 1.0 - ( intersection_bb.getArea() / to_bb.getArea() ) ) );
    } else {
      bbox_overlap_compatibility_score = 1.0;
    }
    compatibility_score = proximity_compatibility_score *
                          vert_overlap_compatibility_score *
                          bbox_overlap_compatibility_score;
    if ( m_tell_compatibility ) {
      DebugOutput.println( pd.toString() + " " + to.toString() +
                       " ltb_nearness_compatibility_score: " +
                       Util.truncateDoubleString( ltb_nearness_compatibility_score, 3 ) +
                       " ltb_extent_compatibility_score: " +
                       Util.truncateDoubleString( ltb_extent_compatibility_score, 3 ) +
                       " r_compatibility_score: " +
                       Util.truncateDoubleString( r_compatibility_score, 3 ) +
                       " proximity_compatibility_score: " +
                       Util.truncateDoubleString( proximity_compatibility_score, 3 ) +
                       " vert_overlap: " +
                       Util.truncateDoubleString( vert_overlap_compatibility_score, 3 ) +
                       " bbox: " +
                       Util.truncateDoubleString( bbox_overlap_compatibility_score, 3 ) +
                       " total: " + compatibility_score );
    }
    return( compatibility_score );
  }

  public static GSPScoreComparator m_gsp_score_comparator = new GSPScoreComparator();

  public static class GroupingScorePair {
    public TextObject m_to;
    public DList m_added_ipsod_list;
    public double m_score;

    public GroupingScorePair( TextObject to, DList added_ipsod_list, double score ) {
      m_to = to;
      m_added_ipsod_list = added_ipsod_list;
      m_score = score;
    }
  }

  /**
   * Orders by descending score. It returns false on ties, which keeps it a strict ordering.
   */
  public static class GSPScoreComparator implements BinaryPredicate {
    public boolean execute( Object ogsp1, Object ogsp2 ) {
      GroupingScorePair gsp1 = ( GroupingScorePair )ogsp1;
      GroupingScorePair gsp2 = ( GroupingScorePair )ogsp2;

      double score1 = gsp1.m_score;
      double score2 = gsp2.m_score;
      if ( score1 > score2 ) {
        return ( true );
      } else {
        return ( false );
      }
    }
  }

  public DList m_new_icos;

  public static CurvilinearConnector t_cc;
  public static RufConcreteObject t_node_item;

  public static DList cleanUpIPSODsPenPaths( DList ipsod_list ) {
    return ( PenStroke.cleanUpIPSODsPenPaths( ipsod_list, ( float )10.0 ) );
  }

}
