package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.ObjectIntPair;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.util.XYTable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A connected figure whose spines can be bridged across gaps at junctions, or cut where
 * stroke-like spines meet other spines.
 */
public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox {
   public static class SpineBridgeStruct {
      public Spine m_spine1;//spines to be bridged
      public Spine m_spine2;
      public DList m_invalid_spines;
      public Junction m_obsolete_junction;

      /**
       * toString and describe assume m_obsolete_junction and both spines are set, as
       * junctionIndicatesBridgeableSpinePair always does.
       */
      public String toString() {
         return new String( " SBS for " + m_obsolete_junction.toString());
      }//end toString

      public void describe(){
         DebugOutput.println( toString() + " spine1: " + m_spine1.toString() + " spine2: " + m_spine2.toString());
      }//end describe()
   }//end inner class SpineBridgeStruct

   /**
    * Returns true at the first overlapping bitmap; an empty collection gives false.
    */
   public static boolean doesCF2OverlapACF2InList( ConnectedFigure2 test_cf2, Collection<ConnectedFigure2> target_cf2s){
      Bitmap test_cf2_bitmap = test_cf2.getBitmap();
      Iterator<ConnectedFigure2> target_cf2_iterator = target_cf2s.iterator();
      while (target_cf2_iterator.hasNext()){
         ConnectedFigure2 target_cf2 = target_cf2_iterator.next();
         Bitmap target_bitmap = target_cf2.getBitmap();
         if (Bitmap.doBinaryBitmapsOverlap( test_cf2_bitmap, target_bitmap))
            return true;
      }
      return false;
   }//end doesCF2OverlapACF2InList

   // the junction: may have multiple valid spines AND invalid spines
   // if the valid spines only complete a gap, this is bridgeable
   public static SpineBridgeStruct  junctionIndicatesBridgeableSpinePair( Junction junction){
      // Returns null unless the junction yields one unambiguous pair of distinct spines. Any
      // returned struct has both spines, the list and the junction set.
      int valid_spine_count = 0;
      Spine valid_spine1 = null;
      Spine valid_spine2 = null;
      Enumeration e = junction.getCurves().elements();
      while (e.hasMoreElements()){
         Spine spine = (Spine) e.nextElement();
         // A spine counts as valid only if its valid segment list is non-null and non-empty.
         if ((spine.getValidSegmentList() == null) || (spine.getValidSegmentList().size() == 0))
            continue;//skip the invalid spines for now
         else
            if (valid_spine_count == 0){
               valid_spine1 = spine;
               valid_spine_count++;
            }else if (valid_spine_count == 1){
               valid_spine2 = spine;
               valid_spine_count++;
            }else return null; //more than 2 valid spines at junction
      }//end while: find the valid spines

      // With exactly two valid spines, dangling invalid spines are gathered into the list; these
      // have no far junction or a far junction of degree 1. A short invalid spine of 3 points or
      // fewer that runs to another junction refuses the bridge. Longer ones are left alone and are
      // not listed.
      if (valid_spine_count == 2){//could be a gap in the visible spine
         e = junction.getCurves().elements();
         DList invalid_spine_list = new DList();
         while (e.hasMoreElements()){
            Spine spine = (Spine) e.nextElement();
            if ((spine.getValidSegmentList() == null) || (spine.getValidSegmentList().size() == 0)){
               Junction other_end_junction = spine.getSpineOtherJunction( junction);
               if ((other_end_junction == null) || (other_end_junction.getDegree() == 1)){
                  invalid_spine_list.add (spine);
               }else{
                  if (spine.getNumberOfPoints() <= 3){ //short invalid spine between two junctions
                     return null;
                  }
               }//end else
            }//end if to check invalid spines, if any
         }//end while: check the invalid spine ends

         //we have 2 valid spines and a certain number of invalid spine ends
         if (valid_spine1 == valid_spine2){
            // A spine listed twice among the junction's curves is counted as both valid spines,
            // and bridging it to itself is refused.
            return null; //geometry error
         }
         SpineBridgeStruct result_sbs = new SpineBridgeStruct();
         result_sbs.m_spine1 = valid_spine1;
         result_sbs.m_spine2 = valid_spine2;
         result_sbs.m_invalid_spines = invalid_spine_list;
         result_sbs.m_obsolete_junction = junction;//gaps have 2 good spines + invalid spines
         return result_sbs;
      }else if (valid_spine_count == 1){//check for a gap associated with this junction
         // With one valid spine, the partner is sought across an invalid spine whose far junction
         // has exactly one valid spine. A far end with more than one valid spine refuses the
         // bridge, and a second candidate makes the gap ambiguous. Far ends with none are ignored.
         // invalid_spine_list is never filled here, so m_invalid_spines stays empty.
         e = junction.getCurves().elements();
         DList invalid_spine_list = new DList();
         while (e.hasMoreElements()){
            Spine spine = (Spine) e.nextElement();
            if ((spine.getValidSegmentList() == null) || (spine.getValidSegmentList().size() == 0)){
               Junction other_end_junction = spine.getSpineOtherJunction( junction);
               // Skips spines that loop back to this junction or have no far end.
               if ((other_end_junction == junction) || (other_end_junction == null)){
                  continue; //not a gap
               }else{//discover gap
                  if (other_end_junction.getValidDegree() > 1){ //outer junction wants to connect to > 1 spines, punt
                     return null;
                  }else if (other_end_junction.getValidDegree() == 1){
                     if (valid_spine2 == null){
                        // The invalid connecting spine itself becomes m_spine2.
                        valid_spine2 = spine;
                     }else return null;//gap at this junction is ambiguous: 2 gaps
                  }
               }//end else: possible gap
            }//end if check for invalid spines
         }//end while: look for gaps
         if (valid_spine2 == null)
            return null; //no gap found
         //we have 2 spines to bridge
         if (valid_spine1 == valid_spine2){
            return null; //geometry error
         }

         SpineBridgeStruct result_sbs = new SpineBridgeStruct();
         result_sbs.m_spine1 = valid_spine1;
         result_sbs.m_spine2 = valid_spine2;
         result_sbs.m_invalid_spines = invalid_spine_list;
         result_sbs.m_obsolete_junction = junction;
         return result_sbs;
      }else return null; //0, or >2 valid spines attached to this junction so no gap
   }//end junctionIndicatesBridgeableSpinePair( junction)

   public static DList splitOffCF2sStrokelikeSpines( DList cf2_list, float threshold_length_width_ratio,
                                                     XYTable cut_edge_table){
      DList split_cf2s = new DList(); //split off
      Enumeration e = cf2_list.elements();
      while (e.hasMoreElements()){
         ConnectedFigure2 cf2 = (ConnectedFigure2) e.nextElement();
         DList this_splits = cf2.splitOffStrokelikeSpines( threshold_length_width_ratio,
                                                           cut_edge_table);
         split_cf2s = Util.nappend( this_splits, split_cf2s);
      }//end while
      return split_cf2s;
   }//end splitOffCF2sStrokelikeSpines( cf2_list, spine_threshold, cut_edge_table)

   // find strokelike CF2s and split them into multiple CF2s at endpoints
   public DList splitOffStrokelikeSpines( float threshold_length_width_ratio, XYTable cut_edge_table) {
      // Order matters: the spines chosen here feed the cut edge search, and those edges drive the
      // bitmap split recorded against cut_edge_table.
      DList strokelike_spines = Spine.getSpinesAboveThresholdAverageLengthWidthRatio(  getSpinesAsDList(), threshold_length_width_ratio);
      Vector cut_edges = getStrokelikeSpinesCutEdges( strokelike_spines, threshold_length_width_ratio);
      DList split_cf2s = splitViaBitmapDraw( cut_edges, cut_edge_table);
      return split_cf2s;
   }//end splitOffStrokelikeSpines()

   /**
    * Ratios applied to a spine's local width to get search radii in contour points. Both are
    * static and shared by all figures.
    */
   public static float m_f_concave_corner_search_distance_ratio = 2.0f;
   public static float m_f_nearby_cut_loc_search_distance_ratio = 1.0f;

   static final float sm_f_distanceEpsilon = 6.0f;

   // want to cut at the narrowest points on the significant stroke perimeter
   // currently just take end points from spines, but these could be wider than local minimum width
   public Vector getStrokelikeSpinesCutEdges(  DList strokelike_spines, float threshold_length_width_ratio){
      Vector edges = new Vector();
      XYTable spineTable = getSpinePointsToContourTable();
      // The corner table supplies concave corners to snap to. cut_loc_table collects each chosen
      // cut point for the later snapping pass.
      XYTable corner_table = getCornerPointsAsTable();
      XYTable cut_loc_table = new XYTable();
      DList v_cut_oip_duo_list = new DList();
      Enumeration e = strokelike_spines.elements();
      while (e.hasMoreElements()){
         Spine spine = (Spine) e.nextElement();
         int spine_length = spine.getNumberOfPoints();
         int i=0;
         boolean b_make_cut;
         Point end_point = spine.getTailPoint();
         // An end is cut only where it meets other spines. It is never cut at a free end of degree
         // below 2. It is always cut where more than one valid spine meets. Otherwise it is cut
         // only if the junction holds a branching spine or several not-too-short ones.
         Junction junction = spine.getTailJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;
         if (b_make_cut){//cut at the tail end of the spine
            // The spine table gives the contour pairs facing this spine point; at least two are
            // needed to span the stroke.
            Vector v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (int ii=0; ii<spine_length; ii++){
                  end_point = spine.getIthPoint( ii);
                  v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_oip_duo != null) && (v_cut_oip_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i+1);
            // The neighbouring spine point is passed along with the end point. The code below
            // reads elements 0 and 1 of the result as the two sides of the cut.
            v_cut_oip_duo = reducePairsSimple( end_point, adjacent_point,
                                               v_cut_oip_duo);

            // try to snap each cut point of the pair to a nearby concave corner
            float spine_local_width = spine.m_local_width[i];
            ObjectIntPair cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            ObjectIntPair concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                                             (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 0, concave_corner_cut_oip);
            }

            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                              (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 1, concave_corner_cut_oip);
            }

            v_cut_oip_duo_list.add( v_cut_oip_duo); //preparing to add this pair to the cut cutPoints
            //save the locations of the cutPoints... following pairs may snap to these locations
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            CurveArray cp_ca = (CurveArray) cut_oip.m_object;
            int cp_index = cut_oip.m_int;
            Point cp_point = cp_ca.getIthPoint(cp_index);
            // The width travels with the pair so the snapping pass below can size its search. The
            // table is keyed by position, so a later cut at the same spot replaces the earlier
            // entry.
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            cp_ca = (CurveArray) cut_oip.m_object;
            cp_index = cut_oip.m_int;
            cp_point = cp_ca.getIthPoint(cp_index);
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);
         }//end if: cut at the tail end of the spine

         //repeat for head end of spine
         end_point = spine.getHeadPoint();
         i = spine_length-1;
         junction = spine.getHeadJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;

         if (b_make_cut){//cut at the head end of the spine
            Vector v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (int ii=spine_length-1; ii>0; ii--){
                  end_point = spine.getIthPoint( ii);
                  v_cut_oip_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_oip_duo != null) && (v_cut_oip_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_oip_duo == null) || (v_cut_oip_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i-1);
            v_cut_oip_duo = reducePairsSimple( end_point, adjacent_point,
                                               v_cut_oip_duo);

            // try to snap each cut point of the pair to a nearby concave corner
            float spine_local_width = spine.m_local_width[i];
            ObjectIntPair cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            ObjectIntPair concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                              (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 0, concave_corner_cut_oip);
            }

            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            concave_corner_cut_oip = findConcaveCornerNearLoc( cut_oip, corner_table,
                                                              (int) (spine_local_width * m_f_concave_corner_search_distance_ratio));
            if (concave_corner_cut_oip != null){
               v_cut_oip_duo.set( 1, concave_corner_cut_oip);
            }

            v_cut_oip_duo_list.add( v_cut_oip_duo); //preparing to add this pair to the cut cutPoints
            //save the locations of the cutPoints... following pairs may snap to these locations
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
            CurveArray cp_ca = (CurveArray) cut_oip.m_object;
            int cp_index = cut_oip.m_int;
            Point cp_point = cp_ca.getIthPoint(cp_index);
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);
            cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
            cp_ca = (CurveArray) cut_oip.m_object;
            cp_index = cut_oip.m_int;
            cp_point = cp_ca.getIthPoint(cp_index);
            cut_oip.m_float = spine_local_width;
            cut_loc_table.put( cp_point.getXf(), cp_point.getYf(), cut_oip);

         }//end: cut at the head end of the spine

      }//end while: check strokelike spines for loose ends near corners

      // we may be able to snap to a nearby cutPoint on a previous cut edge
      e = v_cut_oip_duo_list.elements();
      while (e.hasMoreElements()){
         Vector v_cut_oip_duo = (Vector) e.nextElement();
         ObjectIntPair cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(0);
         float spine_local_width = cut_oip.m_float; //look for nearby cuts to snap to here
         ObjectIntPair nearby_cut_oip = findCutOipNearLoc( cut_oip, cut_loc_table,
                                                           (int) (spine_local_width * m_f_nearby_cut_loc_search_distance_ratio));
         if (nearby_cut_oip != null){
            // Midway index along the same contour, truncated; e.g. indices 40 and 45 give 42. The
            // new pair keeps cut_oip's curve.
            int average_int = (cut_oip.m_int + nearby_cut_oip.m_int)/2;
            ObjectIntPair average_oip = new ObjectIntPair( cut_oip.m_object, average_int);
            v_cut_oip_duo.set( 0, average_oip);
         }
         cut_oip = (ObjectIntPair) v_cut_oip_duo.elementAt(1);
         spine_local_width = cut_oip.m_float;
         nearby_cut_oip = findCutOipNearLoc( cut_oip, cut_loc_table,
                                             (int) (spine_local_width * m_f_nearby_cut_loc_search_distance_ratio));
         if (nearby_cut_oip != null){
            int average_int = (cut_oip.m_int + nearby_cut_oip.m_int)/2;
            ObjectIntPair average_oip = new ObjectIntPair( cut_oip.m_object, average_int);
            v_cut_oip_duo.set( 1, average_oip);
         }
         addSpineWalkCutEdge( v_cut_oip_duo, edges);
      }//end while: snap to nearby cuts and make the cut edges
      return edges;
   }//end getStrokelikeSpinesCutEdges

   /**
    * m_object must be a CurveArray and m_int an index into it.
    */
   public static Point objectIntPairToPoint( ObjectIntPair obj_int){
      CurveArray cp_ca = (CurveArray) obj_int.m_object;
      int cp_index = obj_int.m_int;
      Point point = cp_ca.getIthPoint(cp_index);
      return point;
   }//end objectIntPairToPoint

   public static void tellCutPoints( Vector v_cut_oips){
      for (int i=0; i<v_cut_oips.size(); i++){
         ObjectIntPair obj_int_pair = (ObjectIntPair) v_cut_oips.elementAt(i);
         CurveArray cp_ca = (CurveArray) obj_int_pair.m_object;
         int cp_index = obj_int_pair.m_int;
         Point point = cp_ca.getIthPoint(cp_index);
         DebugOutput.println( point.getPrintString());
      }//end for
   }//end tellCutpoints( v_cut_oips)

   public static void showVCutEdges( Vector edges, long mode){
      for (int i=0; i<edges.size(); i++){
         // edges must hold only CutEdge objects; mode is passed on unchanged.
         CutEdge cut_edge = (CutEdge) edges.elementAt(i);
      	CutPoint first_cutpoint = cut_edge.getFirstCutPoint();
      	CutPoint second_cutpoint = cut_edge.getSecondCutPoint();
      	s.viewLineSegment( first_cutpoint, second_cutpoint, mode);
      }//end for
   }//end showVCutEdges

   //searches both ways along the contour, up to search_distance, for a concave corner
   public ObjectIntPair findConcaveCornerNearLoc( ObjectIntPair default_cut_point,
                                                  XYTable corner_point_table,
                                                  int search_distance){
      CurveArray ca = (CurveArray) default_cut_point.m_object;
      int cut_point_home = default_cut_point.m_int;
      int ca_length = ca.getNumberOfPoints();
      // Requiring more contour points than the search distance keeps each index within one wrap,
      // so a single add or subtract of ca_length is enough; e.g. length 10, home 1, di 3 gives im
      // -2, wrapped to 8, and ip 4.
      if (ca_length <= search_distance)
         return null;
      // The contour is treated as closed. At di 0 both directions hit the home point itself, so a
      // concave corner exactly at the cut is kept. At each distance the forward side ip is checked
      // before im, so it wins a tie. Convex corners are passed over.
      for (int di=0; di<=search_distance; di++){
         int im = cut_point_home - di;
         if (im < 0)
            im += ca_length;
         int ip = cut_point_home + di;
         if (ip >= ca_length)
            ip -= ca_length;
         Point point = ca.getIthPoint( ip);
         CornerPoint cp = (CornerPoint) corner_point_table.get( point.getXf(), point.getYf());
         if (cp != null){
            if (!cp.isConvex()){
               ObjectIntPair corner_oip = new ObjectIntPair( ca, ip);
               return corner_oip;
            }
         }
         point = ca.getIthPoint( im);
         cp = (CornerPoint) corner_point_table.get( point.getXf(), point.getYf());
         if (cp != null){
            if (!cp.isConvex()){
               ObjectIntPair corner_oip = new ObjectIntPair( ca, im);
               return corner_oip;
            }
         }
      }//end for
      return null;
   }//findConcaveCornerNearLoc

   //searches both ways along the contour, up to search_distance, for an already recorded cut location
   public ObjectIntPair findCutOipNearLoc( ObjectIntPair default_cut_oip,
                                                  XYTable cut_oip_table,
                                                  int search_distance){
      CurveArray ca = (CurveArray) default_cut_oip.m_object;
      int cut_oip_home = default_cut_oip.m_int;
      int ca_length = ca.getNumberOfPoints();
      if (ca_length <= search_distance)
         return null;
      // Starts at 1, not 0: every recorded cut point is itself in the table, so checking distance
      // 0 would always find the point being snapped and return it.
      for (int di=1; di<=search_distance; di++){
         int im = cut_oip_home - di;
         if (im < 0)
            im += ca_length;
         int ip = cut_oip_home + di;
         if (ip >= ca_length)
            ip -= ca_length;
         Point point = ca.getIthPoint( ip);
         ObjectIntPair nearby_oip = (ObjectIntPair) cut_oip_table.get( point.getXf(), point.getYf());
         if (nearby_oip != null){
            return nearby_oip;
         }
         point = ca.getIthPoint( im);
         nearby_oip = (ObjectIntPair) cut_oip_table.get( point.getXf(), point.getYf());
         if (nearby_oip != null){
            return nearby_oip;
         }
      }//end for
      return null;
   }//findCutOipNearLoc

   // cuts at the spine ends without snapping to corners or nearby cuts
   public Vector getStrokelikeSpinesCutEdgesSimple(  DList strokelike_spines, float threshold_length_width_ratio){
      Vector edges = new Vector();
      XYTable spineTable = getSpinePointsToContourTable();
      Enumeration e = strokelike_spines.elements();
      while (e.hasMoreElements()){
         Spine spine = (Spine) e.nextElement();
         int spine_length = spine.getNumberOfPoints();
         int i=0;
         boolean b_make_cut;
         Point end_point = spine.getTailPoint();
         Junction junction = spine.getTailJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;
         if (b_make_cut){//cut at the tail end of the spine
            Vector v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (i=0; i<spine_length; i++){
                  end_point = spine.getIthPoint( i);
                  v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_point_duo != null) && (v_cut_point_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i+1);
            v_cut_point_duo = reducePairsSimple( end_point, adjacent_point,
                                                 v_cut_point_duo);
            addSpineWalkCutEdge( v_cut_point_duo, edges);
         }//end if: cut at the tail end of the spine

         //repeat for head end of spine
         end_point = spine.getHeadPoint();
         i = spine_length-1;
         junction = spine.getHeadJunction();
         //cut if one of several cases is detected
         if (junction.getDegree() < 2){//loose spine end
            b_make_cut = false;
         }else if (junction.getValidDegree() > 1){//possible gap
            b_make_cut = true;
         }else if (junction.junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines( spine))
            b_make_cut = true;
         else b_make_cut = false;

         if (b_make_cut){//cut at the head end of the spine
            Vector v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() == 1)){
               //walk inwards along the spine until a point maps to at least two contour points
               for (i=spine_length-1; i>0; i--){
                  end_point = spine.getIthPoint( i);
                  v_cut_point_duo = (Vector) spineTable.get( end_point.getXf(), end_point.getYf());
                  if ((v_cut_point_duo != null) && (v_cut_point_duo.size() >= 2)){
                     break;
                  }
               }//end for: walk along spine (inwards)
            }

            if ((v_cut_point_duo == null) || (v_cut_point_duo.size() < 2)){
               DebugOutput.println(" wow, could not cut strokelike spine " + spine.toString());
               continue;
            }

            Point adjacent_point = spine.getIthPoint( i-1);
            v_cut_point_duo = reducePairsSimple( end_point, adjacent_point,
                                                 v_cut_point_duo);
            addSpineWalkCutEdge( v_cut_point_duo, edges);
         }//end: cut at the head end of the spine
      }//end while
      return edges;
   }//end getStrokelikeSpinesCutEdgesSimple

   //intentionally empty
   public void polishOffStrokelikeSpineEnds() {
   }//end polishOffStrokelikeSpineEnds()

} //end class:ConnectedFigure2
