package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.DelaunayEdge;
import com.cymelia.parc.pda.geometry.DelaunayGraphPoint;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PointSequenceAuxClass;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.PointSupportSeq;
import com.cymelia.parc.pda.relations.PointSupportSeqIterator;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * holds all the data associated with a contiguous candidate edge, including the
 * specific points that support the conjecture and some measure of previously excluded points that should be 
 * checked as enfourages and anti-encroachers
 * 
 */
public class ExtendedHalfEdge extends ChainGroup
{

  
// pretty much this needs to have the arc of the default fit.

  public Arc               m_arc  ;  
  public float             m_fit_quality ;
  public float             m_max_dev ;   // for scoring purposes, this is subject to some modulation within the 
                                         // figureEHEScore() method. for displays the unmodulated value is available
                                         // as PointSequenceAuxClass.circularArcFitQualityMaxDeviation(PointSupportSeqIterator, Arc) 
  public float             m_support_score ;
  public float             m_score ;

  // current state stuff

  public float             m_noninterference_factor ;

  public DList m_excluded_points ;
  
  
  // all the following DList's are of FlowFieldObject's

  public PointSupportSeq   m_point_support_seq ;
  public DList             m_suggested_add_to_support_points ;
  public DList             m_possible_extensions ;  
  public DList             m_suggested_remove_from_support_points ;
  public DList             m_extension_hypotheses ;  
  
  public DList  m_ffos_thrown_out_already = new DList();
  
  
  //****************************************
  //************ methods *******************
  //****************************************

  public ExtendedHalfEdge (DList ffo_list, boolean b_reverse_default_orientation) 
    {

      Circle  arc_circle = new Circle();
      
      // I'm assuming arbitrarily that one of the end points of the edge is a nice place to take a geometric reference
      
      if (ffo_list.size() < 2) DebugOutput.println("Warning, trying to build an ExtendedEdge with ffo_list length < 2 ");
      
        // With fewer than two objects only a warning is printed and construction carries on.
        IPoint arbitrary_ref_point = (IPoint)ffo_list.at(0);

        m_point_support_seq = new PointSupportSeq(ffo_list,true);
        m_point_support_seq.sortPointsForCircularArc(arbitrary_ref_point);

        PointSupportSeqIterator iterator  = (PointSupportSeqIterator)m_point_support_seq.elements();

        m_arc = PointSequenceAuxClass.fitArc(iterator);

        // A curvature magnitude of 0.0001 or less is treated as a straight line.
        // assignSupportObjectsVisibilities, figureNoninterferenceFactor and
        // doBoundaryDisplayXYArrays use the same threshold, so changing one alone makes the point
        // order and the projections disagree.
        if (Fmath.abs(m_arc.getCurvature()) <= 0.0001) {
    
            // if the curvature of the arc is that small, it's really a line

            OrientedPoint op = new OrientedPoint(m_arc.getArcXLoc(),m_arc.getArcYLoc(),(float)m_arc.getOrientation());

            m_point_support_seq.sortPointsForLineFit(op);
        } else {
            
            m_arc.circleParametersFromArcSpec(arc_circle);

 // we have to find a new arbitrary point, cuz the arc may be all in the wrong direction from the original point, even if the
 // points are pretty close to circular.
 
            arbitrary_ref_point = (IPoint)m_point_support_seq.getSupportObjects().at(m_point_support_seq.getSupportObjects().size()/2);
      
            // The middle object of the trial order becomes the reference, so the resort runs
            // around the fitted circle instead of starting from an end.
            m_point_support_seq.sortPointsForCircularArc(arc_circle,arbitrary_ref_point);
            
        }

      // Refit after the resort so that m_arc matches the final point order.
      m_arc = PointSequenceAuxClass.fitArc((PointSupportSeqIterator)m_point_support_seq.elements());   // now fit it

      // The support order and the arc orientation are reversed together, and before visibilities
      // are assigned, because the visibility pass treats list order as tail to head along the arc.
      if (b_reverse_default_orientation) {
          getSupportObjects().reverse();
          m_arc.reverseArcOrientation();
      }

      // Must precede figureEHEScore, whose gap array reads the visibility and tail-distance arrays
      // filled here.
      assignSupportObjectsVisibilities();

      figureEHEScore(false);
      
    }

  // describe simply describes the extended edge to the terminal.

  @Override
  public void describe() 
    {
      DebugOutput.print(toString() + " arc: "+ m_arc.toString() + " max_dev: "+m_max_dev + " fit_quality: " + m_fit_quality +
                 " support_score: "+ m_support_score + " score: "+ m_score + " support: (");


      // general support point list

      for(Enumeration iterator = m_point_support_seq.elements() ; iterator.hasMoreElements() ;) 
        {
          DebugOutput.print(iterator.nextElement().toString() + " ");
        }

      DebugOutput.println(")");

      DebugOutput.print(" suggested_add: ");

      Util.printRawList(m_suggested_add_to_support_points);

      DebugOutput.print(" possible_extensions: ");

      Util.printRawList(m_possible_extensions);

      DebugOutput.print(" suggested_remove: ");

      Util.printRawList(m_suggested_remove_from_support_points);


    }


  public void describeTerse() 
    {
      DebugOutput.println(toString() + " score: " + m_score +
                   " max_dev: "+m_max_dev + " fit_quality: " + m_fit_quality +
                   " support_score: "+ m_support_score + " support size: " + m_point_support_seq.size());
      

    }
  
  
  public Arc getCircularArcFit() 
    { 
      return m_arc; 
    }
  
  
  public float getScore()
    { 
      return m_score; 
    }
  
  public Arc getArc() { return m_arc; }
  public DList getExcludedPoints() {return m_excluded_points;}
  
  @Override
  public SupportSeq getSupportSeq() { return m_point_support_seq; }

  @Override
  public DList getSupportObjects() { return m_point_support_seq.getSupportObjects(); }
  
  /**
   * 
   * @param supportl
   * @return a DList of unique objects, each of which implements a IDelaunay interface and directly
   * neighbors on the supportl list, but is not itself on the supportl. So no repetition of points.
   * 
   * who knows what the effect is with multiple objects laid over the same location.
   * 
   */

  public static DList gatherExcludedDelaunayNeighbors(SupportL supportl)
    {
      
      // create an unordered list, except that no objects should be repeated on it

      Enumeration support_iterator = supportl.elements() ;

      DList excluded_neighbor_list = new DList();
      
      while (support_iterator.hasMoreElements()) 
        {
          IDelaunay support_point = (IDelaunay)support_iterator.nextElement();
          
          DelaunayGraphPoint dgp = (DelaunayGraphPoint)support_point.getIDelaunayGraphPoint();

          IDelaunay last_neighbor_point = null;

          DelaunayEdge starting_edge = dgp.getDelaunayEdge();
          
          DelaunayEdge this_edge = starting_edge;

            {
               // walk the edges around this point, starting and ending at starting_edge

               DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt();

               IDelaunay neighbor_point = neighbor_dgp.getRefObject();
           
               // Graph points with a null reference object are skipped. contains() keeps each
               // neighbor once even when it touches several support points; both checks scan their
               // lists linearly.
               if (neighbor_point != null && (! supportl.contains(neighbor_point)) && !excluded_neighbor_list.contains(neighbor_point)) {
                   excluded_neighbor_list.add(neighbor_point);
               }

               this_edge = this_edge.Onext();
            
            // The first edge is handled before the loop so that the loop can stop when Onext comes
            // back round to starting_edge. Each edge out of the point is then visited once.
            while (this_edge != starting_edge) {
               neighbor_dgp = this_edge.getDestPt();

               neighbor_point = neighbor_dgp.getRefObject();
           
               if (neighbor_point != null && (! supportl.contains(neighbor_point)) && !excluded_neighbor_list.contains(neighbor_point)) {
                   excluded_neighbor_list.add(neighbor_point);
               }

               this_edge = this_edge.Onext();
               
              }
          }
          
        }

      return excluded_neighbor_list;
         
    }

  /**
   * 
   * @param supportl
   * 
   * @return a DList of unique objects, each of which implements a IDelaunay interface and either directly
   * neighbors on the supportl or shares a quad with supportl neighbors, but is not itself on the supportl. 
   * So no repetition of points.
   */


  public static DList gatherExcludedDelaunayQuadNeighbors(SupportL supportl)
    {
      
      Enumeration support_iterator = supportl.elements() ;
      DList excluded_neighbor_list;
      DelaunayEdge this_edge, starting_edge;
     
      excluded_neighbor_list = new DList();
      
      while (support_iterator.hasMoreElements()) 
        {
          IDelaunay support_point = (IDelaunay)support_iterator.nextElement();
          
          DelaunayGraphPoint dgp = (DelaunayGraphPoint)support_point.getIDelaunayGraphPoint();

          IDelaunay last_nonsupport_neighbor_point = null;
          
          starting_edge = dgp.getDelaunayEdge();
          
          this_edge = starting_edge;

            DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt();

            IDelaunay neighbor_point = neighbor_dgp.getRefObject();
            
            if (neighbor_point != null) {
              if (! supportl.contains(neighbor_point)) {
                last_nonsupport_neighbor_point = neighbor_point;
                if (!excluded_neighbor_list.contains(neighbor_point)) {
                  excluded_neighbor_list.add(neighbor_point);
                }
              }
            }

            this_edge = this_edge.Onext();

            while (this_edge != starting_edge) {
              
               neighbor_dgp = this_edge.getDestPt();
               neighbor_point = neighbor_dgp.getRefObject();

               if (neighbor_point != null) {

                 if (! supportl.contains(neighbor_point)) {
                   if (!excluded_neighbor_list.contains(neighbor_point)) {
                     excluded_neighbor_list.add(neighbor_point);
                   }
                 }
                 
                 if (last_nonsupport_neighbor_point != null) {
                   
                     // From the neighbor, go back along this edge toward the support point and
                     // step twice around the neighbor's edge ring; the destination there is the
                     // quad point. It is taken only when the previous ring neighbor existed, so an
                     // edge after a null-referenced graph point adds no quad point.
                     DelaunayGraphPoint quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
           
                     IDelaunay quad_point = quad_dgp.getRefObject();
            
                     if (quad_point != null) {
                       if (! supportl.contains(quad_point)) {
                         if (!excluded_neighbor_list.contains(quad_point)) {
                           excluded_neighbor_list.add(quad_point);
                         }
                       }
                     }

                   
                 }
                 
                 // Despite the name, any non-null neighbor, support or not, becomes the previous
                 // neighbor here. Only the first edge, before the loop, requires it to be outside
                 // supportl.
                 last_nonsupport_neighbor_point = neighbor_point;
                 
               } else {
                 
                 last_nonsupport_neighbor_point = null;
                 
               }
               
               this_edge = this_edge.Onext();

            }
            
            // do the last edge/quad combination
            
            neighbor_dgp = this_edge.getDestPt();

            neighbor_point = neighbor_dgp.getRefObject();
            
            if (neighbor_point != null) {

              // After the loop this_edge is back at starting_edge. Its quad point was skipped on
              // the first pass because no previous neighbor was known yet; here
              // last_nonsupport_neighbor_point holds the ring's final neighbor. The neighbor
              // itself was already listed on the first pass.
              if (last_nonsupport_neighbor_point != null) {
                
                DelaunayGraphPoint quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
              
                IDelaunay quad_point = quad_dgp.getRefObject();
       
                if (quad_point != null) {
                  if (! supportl.contains(quad_point)) {
                    if (!excluded_neighbor_list.contains(quad_point)) {
                      excluded_neighbor_list.add(quad_point);
                    }
                  }
                }
                
            
              }
            }

          }

      return excluded_neighbor_list;
         
    }

  
  public FlowFieldObject m_support_objects_array[] = null;
  public float m_support_objects_proj_dist_from_tail_end_array[] ;
  
  public OrientedPoint  m_support_objects_op_proj_array[] = null;

  public float m_support_objects_visibility_array[] = null;
  
  public float m_effective_gap_array[] ;
  
  public float m_effective_boundary_array[] ;

  public DList m_effective_gap_peak_list ;   // refreshed each time stuffEffectiveBoundaryArray() is called. A list of float[] arrays
  
  
  /** 
   *  
   * stick the support objects parameters in the per-edge arrays:
   * m_support_objects_op_proj_array holds OrientedPoint object forms of all the support objects projected on the arc.
   * m_support_objects_array holds references to the support objects.
   * m_support_objects_visibility_array holds the visibility of each support object.
   * m_support_objects_proj_dist_from_tail_end_array holds the projected distance of each support object from the tail end of the arc.
   */
  
  public void assignSupportObjectsVisibilities()
    {
      FlowFieldObject this_ffo = null;

      FlowFieldObject best_headward_so = null ;
      FlowFieldObject best_tailward_so = null ;

      int best_headward_soi;
      int best_tailward_soi;
      
      OrientedPoint op_arc = null;
      Point         p_arc_proj = null;

      int n_support_objects = m_point_support_seq.size();

      float cdir = 0,  ffodir = 0, xx = 0,  yy=0, sin_or = 0, cos_or = 0;

      Circle circle = new Circle();
      
      float half_arc_length = m_arc.getArcLength()/2.0f;

      // only allocate the arrays once per ExtendedHalfEdge

      if (m_support_objects_array == null || m_support_objects_array.length < n_support_objects) {
        // The arrays grow only when the support list outgrows them. Otherwise they are reused and
        // may be longer than n_support_objects, so every loop here is bounded by
        // n_support_objects. The OrientedPoint objects are created only on allocation and are
        // overwritten on each call.
        m_support_objects_array = new FlowFieldObject[n_support_objects];
        m_support_objects_op_proj_array = new OrientedPoint[n_support_objects];
        m_support_objects_visibility_array = new float[n_support_objects] ;
        m_support_objects_proj_dist_from_tail_end_array = new float[n_support_objects] ;
        
        
        for (int support_object_index = 0 ; support_object_index < n_support_objects; support_object_index++) {

          m_support_objects_op_proj_array[support_object_index] = new OrientedPoint();

        }
      }

      PointSupportSeqIterator iterator  = (PointSupportSeqIterator)m_point_support_seq.elements();
      
      int support_object_index = 0;

      float acf ; // arc curvature factor for the computation

      if (Fmath.abs(m_arc.getCurvature()) <= 0.0001) {

        acf = 0.0f;

        op_arc = new OrientedPoint(m_arc.getArcXLoc(),m_arc.getArcYLoc(),(float)m_arc.getOr());
       
        p_arc_proj = new Point();

      }
      else {

        // usual curve arc is the reference linear distance that a point has to travel around the tangent of the circle that 
        // the arc is clipped from. Using that as the fundamental unit of measure makes it possible for a hypothetical quantity
        // round towards 0 to run linearly down the length of the arc. Thus projection onto the arc is the subtraction of two linear measures
        // the arc length and the tangent distance

        // angular distance from the starting angle of the arc. 
        // from the beginning of the arc, to the arc length. the change in angle should be (1/arc_radius) * arc_length
        // (taking into account the orientation -- this is from the edge arc, and is the same for all points)

        Geometry.circleParametersFromArcSpec(m_arc,circle);

        cdir = Fmath.atan2(circle.getYf() - m_arc.getArcYLoc(),m_arc.getArcXLoc() - circle.getXf());

        sin_or = (float)Fmath.sin(m_arc.getOr());
        cos_or = (float)Fmath.cos(m_arc.getOr());
        
        if (m_arc.getCurvature() < 0.0) acf = -1.0f;
        else acf = 1.0f;

      }


      while (iterator.hasMoreElements()) 
        {
          this_ffo = (FlowFieldObject)iterator.nextElement();

          m_support_objects_array[support_object_index] = this_ffo;
             
          OrientedPoint op_proj = m_support_objects_op_proj_array[support_object_index];

          if (acf == 0) {
            
            // In the straight case op_proj keeps the object's own position with the arc's
            // orientation; only xx comes from the projection.
            op_proj.setX(this_ffo.getXf());  // default it
            op_proj.setY(this_ffo.getYf());
            op_proj.setOr((float)m_arc.getOr());

            Geometry.projectPointOntoAxis(op_arc, this_ffo, p_arc_proj);

            xx = p_arc_proj.getXf();
        
          } else {
            
              // each support object has its own reusable OrientedPoint projection.
            
        // overall angular direction of this ffo with respect to the circle

        ffodir = Fmath.atan2(circle.getYf() - this_ffo.getYf(),this_ffo.getXf() - circle.getXf());
              
        // distance along the arc from its center, and "inside or outside" of the circle (sign set by the curvature).
    
        xx = acf * (circle.getRadius() )  * ( Geometry.sOO( ffodir ,cdir) - cdir);

        // xx is the signed arc length from the arc centre, the radius times the angle away from
        // cdir. yy is the radial offset from the circle. acf flips the sign of both, so a negative
        // curvature mirrors them.
        yy = acf * (Geometry.twoPointDistance(this_ffo.getXf(),this_ffo.getYf(),circle.getXf(),circle.getYf()) - circle.getRadius());

// now re-express the projection as an OrientedPoint object

              op_proj.setX(m_arc.getArcXLoc() + (( cos_or * xx) + ( sin_or * yy)));
              // Rotates (xx, yy) by the arc orientation and adds the arc centre. The minus on the
              // sine matches the y-down sense of the atan2 calls above.
              op_proj.setY(m_arc.getArcYLoc() + ((-sin_or * xx) + ( cos_or * yy)));
              op_proj.setOr((float)m_arc.getOr());

          }
          
          // Shifts the centre-based xx to a tail-based distance. With an arc length of 40, xx =
          // -20 gives 0 at the tail and xx = 20 gives 40 at the head. Objects beyond the ends fall
          // outside 0 to arc length.
          m_support_objects_proj_dist_from_tail_end_array[support_object_index] = xx + half_arc_length;

          support_object_index++;

        }
        



      for (support_object_index = 0; support_object_index < n_support_objects; support_object_index++) {
        this_ffo = m_support_objects_array[support_object_index];

        OrientedPoint this_op_proj = m_support_objects_op_proj_array[support_object_index];
        
        // ref_dir is the arc orientation turned by a right angle. Every candidate direction is
        // straightened relative to it so that the > and < comparisons below are not upset by angle
        // wraparound.
        float ref_dir = Fmath.within_180_Bounds(this_op_proj.getOr()-1.5707964f);

        best_tailward_soi = -1;

        float best_tailward_dir;

        if (support_object_index != 0) {
          
            // so long as this is not the first point on the list, take the arc direction turned around by pi
            // and look for the steepest direction towards any earlier point
          best_tailward_dir = Geometry.straightenOutOrientation(this_op_proj.getOr() + 3.1415927f,ref_dir);

          for (int soi = 0 ; soi < support_object_index; soi++) {
            
            OrientedPoint so_op_proj = m_support_objects_op_proj_array[soi];
            
            float this_tailward_dir = Fmath.atan2(this_op_proj.getYf() - so_op_proj.getYf(),
                                                  so_op_proj.getXf() - this_op_proj.getXf());

            this_tailward_dir = Geometry.straightenOutOrientation(this_tailward_dir,ref_dir);
            
                
            // The tailward bound is the largest direction towards any earlier object, starting
            // from the reverse of the arc orientation. The headward loop below takes the smallest
            // direction towards any later object, starting from the orientation itself.
            if (this_tailward_dir > best_tailward_dir) {
              best_tailward_dir = this_tailward_dir;   
              best_tailward_soi = soi;
               }
            }
          } else {
            // first point on the list: the tailward bound is ref_dir turned back by pi/2
          
            best_tailward_dir = ref_dir - 1.5707964f;
          }
        
        best_headward_soi = -1;

        
        float best_headward_dir;
        
        if (support_object_index != n_support_objects-1) {
          best_headward_dir = Geometry.straightenOutOrientation(this_op_proj.getOr(),ref_dir);

          for (int soi = support_object_index + 1 ; soi < n_support_objects; soi++) {
            
            OrientedPoint so_op_proj = m_support_objects_op_proj_array[soi];
            
            float this_headward_dir = Fmath.atan2(this_op_proj.getYf() - so_op_proj.getYf(),
                                                  so_op_proj.getXf() - this_op_proj.getXf());
            
            this_headward_dir = Geometry.straightenOutOrientation(this_headward_dir,ref_dir);
            
            if (this_headward_dir < best_headward_dir) {
              best_headward_dir = this_headward_dir;
              best_headward_soi = soi;
               }
            }
          } else {
            
            // last point on the list: the headward bound is ref_dir turned forward by pi/2
             
            best_headward_dir = ref_dir + 1.5707964f;
          }

          float included_angle = best_headward_dir - best_tailward_dir;

          // Visibility rises linearly with the included angle. An angle of 1.39626 or less gives
          // 0, 2.0944 gives 0.5, and 2.79252 or more gives 1. A single support object uses both
          // default bounds, which span pi, so it clamps to 1.
          float visibility = Fmath.max(0.0f,Fmath.min(1.0f,((included_angle - 1.39626f)/1.39626f)));  // use arbitrary function here
          
      
          DebugOutput.println(" included_angle: " + included_angle + "  visibility: " + visibility); 
          
          m_support_objects_visibility_array[support_object_index] = visibility ;

      }
      
    }
  



  /*
   * 
   * m_effective_gap_array is a float array indexed by integer distance from the tail end of the arc.
   * Each entry describes the effective gap at that location: the arc length at most, reduced near each
   * visible support point, more steeply the less visible the point is.
   * 
   */
  


  // TODO think about how to reflect the quality of the curves it is extending. some kind of integration thing

  
  public static float m_sf_max_gap_max_dev_factor = 2.0f ;  // the maximum gap is divided by this before being compared with the maximum deviation

  
  public void figureEHEScore(boolean tell)
    {
      float max_gap = 0.0f;

      // This refreshes the gap array, the boundary array, m_effective_gap_peak_list and m_max_dev,
      // all of which are read below, so it must run first.
      figureNoninterferenceFactor(tell);

      for(Enumeration iterator = m_effective_gap_peak_list.elements(); iterator.hasMoreElements();)
        {
          float this_gap_peak[] = (float[])iterator.nextElement();
          
          // use the absolute maximum of the gap peaks, rather than the integral.
          
          max_gap = Fmath.max(max_gap,this_gap_peak[1]);
        }
      

      // A wide gap between visible support points can outweigh the deviation. With arc length 100,
      // m_max_dev 2 and a gap peak of 10, the denominator is max(2, 10/2) = 5 and m_fit_quality is
      // 20. A zero denominator gives Infinity by float division.
      float gap_modulated_max_dev = Fmath.max(m_max_dev, max_gap / m_sf_max_gap_max_dev_factor);

      m_fit_quality = m_arc.getArcLength()/gap_modulated_max_dev;  // just the ratio of total arc length to maximum deviation. scale free.
      
      // m_noninterference_factor lies between 0 and 1, so it can only lower the score.
      m_score = m_fit_quality * m_noninterference_factor;

      if (tell) DebugOutput.println(this.toString() + 
          " noninterference_factor: " + m_noninterference_factor + 
          " max_dev: " + m_max_dev + " max_gap: " + max_gap + 
          " fit_quality: " + m_fit_quality + " m_score: " + m_score );

    }
  
  // this method goes through the support points and lowers m_effective_gap_array around each visible one.
  
  public void stuffEffectiveGapArray()
    {
      // at the moment, the array is the nominal pixel integer length of the arc.
      
      int n_support_objects = m_point_support_seq.size();
      
      int i_arc_length = Fmath.ceil(m_arc.getArcLength());

      float f_max_gap  = m_arc.getArcLength() ;

      if (m_effective_gap_array == null ) {
        // Allocated once, sized by the arc length at the first call, and reset to the full arc
        // length on every call.
        m_effective_gap_array = new float[i_arc_length];
      }
      
      
      ArrayUtils.setArrayValues(m_effective_gap_array, f_max_gap);
      
      
      for (int soi = 0; soi < n_support_objects ; soi++) {
        
        // the small epsilon added to visibility prevents infinities at 0
        
        float visibility = m_support_objects_visibility_array[soi];  
     
        // Objects with zero visibility leave the array untouched.
        if (visibility > 0) {
          
          float f_dist_from_tail_end = m_support_objects_proj_dist_from_tail_end_array[soi];
        
          // Clamping the centre lets objects that project past either end still dent the end
          // cells.
          int i_center = Fmath.max(0,Fmath.min(i_arc_length-1,Fmath.round(f_dist_from_tail_end)));

          float slope = 1f/(visibility+.01f);

          // Each object cuts a V-shaped dip with slope 1/(visibility + 0.01), wide enough to climb
          // back to the full gap at its edges. With an arc length of 50, visibility 1 gives a
          // slope near 1 and a half-width near 50. Visibility 0.1 gives a slope near 9.1 and a
          // half-width of about 6, so less visible objects cut narrower, steeper dips.
          int i_hw = Fmath.round(f_max_gap/slope);
          
          for (int ii = 0; ii <= i_hw; ii++) {
            
            float effective_dist = (float)ii*slope;
            
            int i_left  = i_center - ii;
            int i_right = i_center + ii;
            
            if (i_left >= 0) {
              m_effective_gap_array[i_left]  = Fmath.min(effective_dist,m_effective_gap_array[i_left]);
            }
                
            if (i_right < i_arc_length) {
              m_effective_gap_array[i_right] = Fmath.min(effective_dist,m_effective_gap_array[i_right]);
            }
                
          }

        }
        
      }
    
    }

  
  public void stuffEffectiveBoundaryArray()
    {
      // at the moment, the array is the nominal pixel integer length of the arc.
      
      int i_arc_length = Fmath.ceil(m_arc.getArcLength());

      // Must run after stuffEffectiveGapArray, since the peaks come from its current contents.
      m_effective_gap_peak_list = collectPeaksInArray(m_effective_gap_array);
      
      if (m_effective_boundary_array == null ) {
        // A newly allocated float array is already zero, so only a reused one needs clearing.
        m_effective_boundary_array = new float[i_arc_length];
      }
      else {
        ArrayUtils.setArrayValues(m_effective_boundary_array, 0.0f);
      }
      
      
      
      
      for (Enumeration iterator = m_effective_gap_peak_list.elements(); iterator.hasMoreElements();) 
        {
            float this_peak[] = (float[])iterator.nextElement();
            
            float f_index = this_peak[0];
            float peak_gap_bval = this_peak[1];
            
            // upslope, plateau, downslope, baseline.
          
            int trapezoid_plateau_left = Fmath.round(f_index-(peak_gap_bval*2));
            // Each peak builds a trapezoid. The plateau at the peak value extends twice the peak
            // value on each side of the index, and ramps one peak value wide flank it. A peak of 3
            // at index 20 gives a plateau over 14 to 26 and ramps over 11 to 14 and 26 to 29.
            int trapezoid_plateau_right = Fmath.round(f_index+(peak_gap_bval*2));

            int trapezoid_base_left = Fmath.round(trapezoid_plateau_left-peak_gap_bval);
            int trapezoid_base_right = Fmath.round(trapezoid_plateau_right+peak_gap_bval);

            float v = 0;  

            
            // upslope
            
            for (int ii = trapezoid_base_left; ii <= trapezoid_plateau_left; ii++) {

                // The upslope lies left of the peak index and the downslope right of it, so each
                // needs only the one bound it checks.
                if (ii >= 0) {
                    m_effective_boundary_array[ii] = Fmath.max(m_effective_boundary_array[ii],v);
                }

                // The ramps climb and fall by 1 per cell, so they meet the plateau exactly only
                // for whole-number peak values.
                v++;  // arbitrarily   
            }
            
            // plateau
            
            for (int ii = trapezoid_plateau_left; ii <= trapezoid_plateau_right; ii++) {
                if ( ((ii>=0)&(ii<i_arc_length)) ) {
                    m_effective_boundary_array[ii] = Fmath.max(m_effective_boundary_array[ii],peak_gap_bval);
                }
            }

            // downslope
            v = peak_gap_bval;
            
            
            for (int ii = trapezoid_plateau_right; ii <= trapezoid_base_right; ii++) {
                if (ii < i_arc_length) {
                    m_effective_boundary_array[ii] = Fmath.max(m_effective_boundary_array[ii],v);
                }

                v--;
            }
            
        }

      PointSupportSeqIterator pss_iterator  = (PointSupportSeqIterator)m_point_support_seq.elements();

      // m_max_dev is recomputed here from the fit. The offset added next puts every boundary cell
      // at least 1.5 times that deviation from the arc, including cells with no peak.
      m_max_dev = PointSequenceAuxClass.circularArcFitQualityMaxDeviation(pss_iterator,m_arc);
      
      // this is an important tuning thing. its set arbitrarily at the moment
      
      ArrayUtils.addValueToArray(m_effective_boundary_array, 1.5f*m_max_dev);
      
      
    }

  public static DList collectPeaksInArray (float[] array)
    {
      int length = array.length;
      
      DList peak_list = new DList();
      
      // ascending_p starts true, so a first element that is not followed by a rise counts as a
      // peak.
      boolean ascending_p = true;
      boolean last_ascending_p; 
      
      // array[0] is read unconditionally, so an empty array throws. A one-element array yields no
      // peaks.
      float this_val = array[0], last_val = -Float.MAX_VALUE;

      for (int i = 1; i<length; i++) {

        last_val = this_val;
        this_val = array[i];

        last_ascending_p = ascending_p;

             // slopes
            
        if (this_val > last_val) {
          ascending_p = true;
        } else {
          ascending_p = false;
        }

// a peak is where the slope changes from ascending to not ascending

        if (last_ascending_p && !ascending_p) {
          
          float [] this_peak = new float[2] ;
          
          // Each peak is stored as {index, value}, where the index is one past the peak's
          // position: for {1, 3, 2} the peak is {2, 3}. Equal neighbors end an ascent, so a
          // plateau is recorded at its first cell. A run still rising at the end of the array is
          // never recorded.
          this_peak[0] = (float)i;
          this_peak[1] = last_val;

          peak_list.add(this_peak);
          
        } 
        
      }

  

      return peak_list;
      
    }
  
  
  /**
   * figureNoninterferenceFactor
   * 
   * figures the noninterference factor of the excluded Delaunay neighbors against the effective boundary array
   * 
   * @return the noninterference factor
   */
  public float figureNoninterferenceFactor(boolean tell)
  {
    OrientedPoint op_arc = null;
    Point         p_arc_proj = null;

    Circle circle = null;

    float acf ; // arc curvature factor for the computation

    float cdir = 0;

    int i_arc_length = Fmath.ceil(m_arc.getArcLength());

    float half_arc_length = m_arc.getArcLength()/2.0f;
    
    // these have to be up to date, all their stuff will be looked at during the course of this method
    
    stuffEffectiveGapArray();
    // Gap first, then boundary: the boundary is built from the gap peaks, and both depend on
    // visibilities already assigned.
    stuffEffectiveBoundaryArray();
    
    // take the Delaunay neighbors of the support list.

    DList excluded_neighbors =     ExtendedHalfEdge.gatherExcludedDelaunayNeighbors(m_point_support_seq);

    // Only direct Delaunay neighbors are checked here, not quad neighbors. Every excluded neighbor
    // must be a FlowFieldObject for the cast below.
    Enumeration iterator = excluded_neighbors.elements();

    if (Fmath.abs(m_arc.getCurvature()) <= 0.0001) {

      acf = 0.0f;

      op_arc = new OrientedPoint(m_arc.getArcXLoc(),m_arc.getArcYLoc(),(float)m_arc.getOr());

      p_arc_proj = new Point();

    }
    else {

      // usual curve arc is the reference linear distance that a point has to travel around the tangent of the circle that 
      // the arc is clipped from. Using that as the fundamental unit of measure makes it possible for a hypothetical quantity
      // round towards 0 to run linearly down the length of the arc. Thus projection onto the arc is the subtraction of two linear measures
      // the arc length and the tangent distance

      // angular distance from the starting angle of the arc. 
      // from the beginning of the arc, to the arc length. the change in angle should be (1/arc_radius) * arc_length
      // (taking into account the orientation -- this is from the edge arc, and is the same for all points)
      circle = new Circle();

      Geometry.circleParametersFromArcSpec(m_arc,circle);

      cdir = Fmath.atan2(circle.getYf() - m_arc.getArcYLoc(),m_arc.getArcXLoc() - circle.getXf());

      if (m_arc.getCurvature() < 0.0) acf = -1.0f;
      else acf = 1.0f;

    }

    float xx = Float.NaN, yy = Float.NaN;


    m_noninterference_factor = 1.0f; // initialize factor to best possible value
    
    while(iterator.hasMoreElements()) {
      FlowFieldObject excluded_ffo = (FlowFieldObject)iterator.nextElement();

      if (acf == 0) {

        Geometry.projectPointOntoAxis(op_arc,excluded_ffo,p_arc_proj);

        xx = p_arc_proj.getXf();  //positive or negative separation from the mark
        yy = p_arc_proj.getYf();  //positive or negative separation from the mark

      } else {

        // overall angular direction of this ffo with respect to the circle

        float ffodir = Fmath.atan2(circle.getYf() - excluded_ffo.getYf(),excluded_ffo.getXf() - circle.getXf());

        // distance along the arc from its center, and "inside or outside" of the circle (sign set by the curvature).

        xx = acf * (circle.getRadius() ) 
        * ( Geometry.sOO( ffodir ,cdir) - cdir);

        yy = acf * (Geometry.twoPointDistance(excluded_ffo.getXf(),excluded_ffo.getYf(),circle.getXf(),circle.getYf()) - circle.getRadius());

      }
      
      // Objects on the negative side of the arc, as signed by acf, never lower the factor.
      if (yy < 0) { // on the other side of the arc, no interference
        if (tell) excluded_ffo.view(0, s.blue);
        continue;
      }
      

      // This is the same tail-based index as in assignSupportObjectsVisibilities. Objects
      // projecting beyond either end are ignored.
      int dist_from_tail_end_index = Fmath.round(xx + half_arc_length);

      if (dist_from_tail_end_index >= 0 && dist_from_tail_end_index < i_arc_length) {
          
          // yy is the normal distance from the arc; compare it with the effective boundary at this location
          
          float effective_boundary_at_proj = m_effective_boundary_array[dist_from_tail_end_index];
          
          float this_noninterference;
          
          if (yy > effective_boundary_at_proj) {
            this_noninterference = 1.0f;
          } else {
            // Only objects in the outer quarter of the boundary get partial credit. With a
            // boundary of 8, yy = 7 gives 1 - 4*1/8 = 0.5, and any yy of 6 or less gives 0.
            this_noninterference = Fmath.max(0.0f,(1.0f  - (4.0f *(effective_boundary_at_proj - yy)/effective_boundary_at_proj)));  // not an impressive surface

            if (tell) excluded_ffo.view(0, s.red);

          }
          
          
          // The factor is the minimum over all checked neighbors. It stays 1 when none lies inside
          // the boundary or none exists.
          m_noninterference_factor = Fmath.min(m_noninterference_factor,this_noninterference);
          
          if (tell) excluded_ffo.view(0, s.red);

          if (tell) DebugOutput.println(excluded_ffo.toString() +  " yy: " + yy + " xx: " + xx + " index: " + dist_from_tail_end_index + 
              " effective_bndry: " + effective_boundary_at_proj + 
              " this_noninterference: " + this_noninterference) ;
          
      } else {
        
        // projection falls beyond the ends of the arc

        if (tell) excluded_ffo.view(0, s.blue);
        
      }

    }
    
    return m_noninterference_factor;
  }

  public int [] m_boundary_display_x_array;

  public int [] m_boundary_display_y_array;
  
  public int m_boundary_display_npoints = 0 ;
  
  // only for display purposes: the effective boundary laid out in x,y coordinates along the arc. computed once.
  
  public void doBoundaryDisplayXYArrays()
    {
      OrientedPoint op_arc = null;

      float cdir  = 0;
      
      float half_arc_length = m_arc.getArcLength()/2.0f;

      Circle circle = null;

      // m_boundary_display_npoints doubles as the computed-once flag. An arc length of zero leaves
      // it at 0, so the work repeats on each call.
      if (! (m_boundary_display_npoints == 0)) return;

      
      m_boundary_display_npoints = Fmath.ceil(m_arc.getArcLength());
      
      m_boundary_display_x_array = new int[m_boundary_display_npoints];
      
      m_boundary_display_y_array = new int[m_boundary_display_npoints];
      
      float sin_or = (float)Fmath.sin(m_arc.getOr());
      float cos_or = (float)Fmath.cos(m_arc.getOr());

      op_arc = new OrientedPoint(m_arc.getArcXLoc(),m_arc.getArcYLoc(),(float)m_arc.getOr());

      float acf ; // arc curvature factor for the computation

      if (Fmath.abs(m_arc.getCurvature()) <= 0.0001) {

        acf = 0.0f;

      }
      else {

        circle = new Circle();

        Geometry.circleParametersFromArcSpec(m_arc,circle);

        cdir = Fmath.atan2(circle.getYf() - m_arc.getArcYLoc(),m_arc.getArcXLoc() - circle.getXf());

        if (m_arc.getCurvature() < 0.0) acf = -1.0f;
        else acf = 1.0f;

      }
      
      for (int i = 0; i < m_boundary_display_npoints; i++) {

// move up through the arc length array and collect the points from the arc.
        
        float dx = ((float)i)-half_arc_length;
        
        // Reads m_effective_boundary_array, which must already be filled and at least
        // m_boundary_display_npoints long.
        float boundary_dist = m_effective_boundary_array[i];
        
        float xx, yy; 
        
        if (acf == 0) {
          
          xx = op_arc.getXf() + (dx * cos_or) + (boundary_dist * sin_or);
          yy = op_arc.getYf() - (dx * sin_or) + (boundary_dist * cos_or);
        
        } else {
          
          // Curvature times the distance from the arc centre gives the angle turned along the
          // circle.
          float dor = dx * (float)m_arc.getCurvature();
          
          float phi = cdir + dor;
          
// be careful of the sign relative to the curvature
          
          xx =   circle.getXf() + (circle.getRadius() + (acf*boundary_dist)) * Fmath.cos(phi);
          // acf keeps the boundary on the same side of the arc that yy was measured on in
          // figureNoninterferenceFactor.
          yy =   circle.getYf() - (circle.getRadius() + (acf*boundary_dist)) * Fmath.sin(phi);
          
          
        }
        
        // The int casts truncate toward zero.
        m_boundary_display_x_array[i] = (int)xx;
        m_boundary_display_y_array[i] = (int)yy;
        
      }

    }
}
