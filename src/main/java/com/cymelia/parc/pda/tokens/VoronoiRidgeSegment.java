/*
 * Turns pairs of nearby sample points into Delaunay links, keeps the links whose dual Voronoi edge
 * passes a midpoint-distance test, and stores each kept link as a VoronoiRidgeSegment holding its
 * endpoints, their owning objects, the link length and orientation, and the possibly clipped
 * Voronoi edge length. The points come from ridge spines sampled out of a bitmap, from
 * FlowFieldObjects, or from object locations. Every builder triangulates, computes the Voronoi
 * diagram, scans the quad-edges, then registers each segment with its owners. Histograms of
 * scale-normalized link lengths, weighted by Voronoi edge length, are compared between object
 * groups with a one-sided earth mover's distance; each builder overwrites shared static fields
 * kept for display.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.AugmentedPoint;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.DelaunayEdge;
import com.cymelia.parc.pda.geometry.DelaunayGraphPoint;
import com.cymelia.parc.pda.geometry.DelaunayTriangulation;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.MidCrack;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Vertex;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import jigl.image.BinaryImage;

/**
 * Each instance is one accepted Delaunay link between two sample points, with the static methods
 * below building, registering, gathering and scoring lists of them.
 */
public class VoronoiRidgeSegment extends RufConcreteObject {


    
/**
 * Objects owning the first and second link endpoint, read from the points' owning objects. They
 * are the same object when both endpoints lie on one object, which makes the segment internal in
 * tellIVRSsAboutTheirVoronoiRidgeSegments. The FlowFieldObject builder leaves them null.
 */
public IVoronoiRidgeSegment m_rco1,m_rco2;
    
/**
 * Euclidean distance between the two link endpoints; it sets the acceptance threshold during
 * building and picks the histogram bin afterwards.
 */
public float m_del_link_length; 
/**
 * Computed only after the acceptance test, so it measures the edge after any endpoint clipping.
 */
public float m_voronoi_edge_length; // length of dual Voronoi edge
/**
 * Set by the builders as atan2(y2 - y1, x1 - x2), point 1 being the first endpoint: for (0,0) to
 * (3,0) this is atan2(0,-3) = pi, for (0,0) to (0,4) it is pi/2.
 */
public float m_del_link_orientation; 
    
/**
 * The two ends of the Delaunay link; getDirToObject and getDirToObject_0_to_360 compare callers'
 * objects against them by identity.
 */
public IPoint m_del_link_point1,m_del_link_point2; 
    
/**
 * Endpoints of the dual Voronoi edge as left after clipping; transient, so they are not serialized
 * with the segment.
 */
public transient DelaunayGraphPoint m_voronoi_endpoint1,m_voronoi_endpoint2;
    
/**
 * Filled only by dtRidgeSegmentsForFlowFieldObjects, where they are the same objects as the link
 * endpoints; the other builders leave them null.
 */
public FlowFieldObject m_ffo1,m_ffo2;
   
public IPoint getDelLinkPoint1(){ return m_del_link_point1; }
public IPoint getDelLinkPoint2(){ return m_del_link_point2; }
    
    public IVoronoiRidgeSegment getRCO1() {return m_rco1;}
    public IVoronoiRidgeSegment getRCO2() {return m_rco2;}
    public DelaunayGraphPoint getVoronoiEndpoint1(){return m_voronoi_endpoint1;}
    public DelaunayGraphPoint getVoronoiEndpoint2(){return m_voronoi_endpoint2;}
    
   
/**
 * Returns the owner at the other end, compared by identity. For an internal segment both owners
 * are the same object, so passing it returns that object again. An object matching neither end is
 * logged and yields null; the log casts it to RufConcreteObject.
 */
public IVoronoiRidgeSegment getPartnerIVRS(IVoronoiRidgeSegment ivrs){
  if (ivrs==m_rco1){ return m_rco2; }
  else if (ivrs==m_rco2){ return m_rco1; }
  else{
    DebugOutput.println("problem in VornoiRidgeSegment "+toString()+".getPartnerIVRS("+
			((RufConcreteObject)ivrs).toString()+
			")");
    return null;
  }
 }    
/**
 * Returns the stored orientation when ref_object is the second endpoint, and the orientation
 * turned by pi and wrapped by Fmath.within_180_Bounds when it is the first. The first endpoint is
 * tested first, so a segment whose two endpoints are the same object always gets the turned value.
 */
public float getDirToObject(Object ref_object){

  float del_link_dir=m_del_link_orientation; // direction of m_del_link_point2
                                             // seen from m_del_link_point1
 
  // the del_link dir defined from the opposite direction is just
  // del_link_dir + PI, if either del_link point is the ref_object

  if (getDelLinkPoint1()==ref_object){
    // return the pi rotation of the del_link_orientation
    return Fmath.within_180_Bounds(del_link_dir+ 3.1415926535F);
  }
  else{
    if (getDelLinkPoint2()==ref_object){ // look at other end of the link
      return del_link_dir;
    }
    else{ 
      // On this path ref_object must be non-null, since its toString is called in the log.
      DebugOutput.println("vrs ref_object "+ref_object.toString()+
			  " is neither DelLinkPoint1 "+
			  getDelLinkPoint1().toString()+
			  " nor DelLinkPoint2 "+
			  getDelLinkPoint2().toString());
     
      // The mismatch reaches the caller only through the log; the unturned orientation is returned
      // as if ref_object were the second endpoint.
      return del_link_dir;
    }
  }
   
}

/**
 * Chooses the direction exactly as getDirToObject does, then shifts negative results up by a full
 * turn: an angle of -pi/2 comes back as 3*pi/2. Values are in radians despite the method's name.
 */
public float getDirToObject_0_to_360(Object ref_object){
  float del_link_dir=m_del_link_orientation; // direction of m_del_link_point2
                                        // seen from m_del_link_point1
  // the del_link dir defined from the opposite direction is just
  // del_link_dir + PI, if either del_link point is the ref_object
  
  if (getDelLinkPoint1()==ref_object){
    // return the pi rotation of the del_link_orientation
    del_link_dir=Fmath.within_180_Bounds(del_link_dir+ 3.1415926535F);
  }
  else{
    // No early return here: an unmatched object is logged and still gets the unturned orientation,
    // shifted like any other.
    if (getDelLinkPoint2()!=ref_object){ 
      DebugOutput.println("vrs ref_object "+ref_object.toString()+
			  " is neither DelLinkPoint1 "+
			  getDelLinkPoint1().toString()+
			  " nor DelLinkPoint2 "+
			  getDelLinkPoint2().toString());
    }
  }

  // shift negative angles into the 0->360 range
  if (del_link_dir<0F){
    // 3.1415927F is pi, so the added amount is one full turn.
    del_link_dir+=(2F)*3.1415927F;
  }
  return del_link_dir;
}

public float getDelLinkLength() { return m_del_link_length; }


/**
 * Logs the owner pair when both m_rco fields are set, otherwise the FlowFieldObject pair when both
 * are set, otherwise only the measurements.
 */
public void describe(){

  if (m_rco1!=null && m_rco2!=null){
    DebugOutput.println(toString()+
			"RCOs: "+
			m_rco1.toString()+" "+
			m_rco2.toString()+
			" del_link_length: "+m_del_link_length+
			" voronoi_edge_length: "+m_voronoi_edge_length+
			" link_orientation: "+m_del_link_orientation);
  }
  else{
    if (m_ffo1!=null && m_ffo2!=null){
      DebugOutput.println(toString()+
			  "FFOs: "+
			  m_ffo1.toString()+" "+
			  m_ffo2.toString()+
			  " del_link_length: "+m_del_link_length+
			  " voronoi_edge_length: "+m_voronoi_edge_length+
			  " link_orientation: "+m_del_link_orientation);
    }
    else{
      DebugOutput.println(toString()+
			  "no BOs or FFOs "+
			  " del_link_length: "+m_del_link_length+
			  " voronoi_edge_length: "+m_voronoi_edge_length+
			  " link_orientation: "+m_del_link_orientation);
    }
  }
}

/**
 * Sets the inherited bounding box to the axis-aligned box spanned by the two link endpoints:
 * endpoints (7,2) and (3,5) give upper-left (3,2) and lower-right (7,5). Both endpoints must be
 * set first, which every builder does before calling it.
 */
public void stuffPose(){

  
  m_bbox.setBoundingBoxUpperLeftX(
		       Fmath.min(
				 m_del_link_point1.getXf(),
				 m_del_link_point2.getXf()
				 )
    );
  m_bbox.setBoundingBoxUpperLeftY(
		       Fmath.min(
				 m_del_link_point1.getYf(),
				 m_del_link_point2.getYf()
				 )
    );
  m_bbox.setBoundingBoxLowerRightX(
			    Fmath.max(
				      m_del_link_point1.getXf(),
				      m_del_link_point2.getXf()
				      )
    );
  m_bbox.setBoundingBoxLowerRightY(
				    Fmath.max(
					      m_del_link_point1.getYf(),
					      m_del_link_point2.getYf()
					      )
				    );
  
}

    /**
     * Collects the relations of type 'VoronoiRidgeSegmentLink' from every object in the list, then
     * passes that raw list through Util.removePPDRootDuplicates and returns the result.
     */
    public static DList getRCOsVRSLinks(DList rcos){
   
	DList links_raw=RufObject.getRufObjectsRelationsOfTypeAsDList(rcos,
								      "VoronoiRidgeSegmentLink");
	DList links_unduplicated=Util.removePPDRootDuplicates(links_raw);
	return links_unduplicated;
	 
    }
    
    /**
     * Chain-code storage flag set to true; otherwise the same pipeline as
     * foregroundRidgesAsCAs(Bitmap, boolean).
     */
    public static ArrayList<CurveArray> foregroundRidgesAsChainCodeCAs(Bitmap bitmap){
      return foregroundRidgesAsCAs(bitmap,true);
    }
    
    public static DList foregroundRidgesAsChainCodeCAs_dl(Bitmap bitmap){
      return foregroundRidgesAsCAs_dl(bitmap,true);
    }
    
    /**
     * Same pipeline with the chain-code storage flag set to false.
     */
    public static ArrayList<CurveArray> foregroundRidgesAsCAs(Bitmap bitmap){
      return foregroundRidgesAsCAs(bitmap,false);
    }
    
    public static DList foregroundRidgesAsCAs_dl(Bitmap bitmap){
      return foregroundRidgesAsCAs_dl(bitmap,false);
    }
    
    /**
     * Binary bitmap used by the latest foregroundRidgesAsCAs call; each call overwrites it.
     */
    public static Bitmap current_binary_bitmap;
    
    /**
     * Extracts thinned foreground ridges as curve arrays: binarize if needed, thin with MidCrack
     * contour thinning, find junction pixels in the thinned image, accumulate curves from the
     * thinned image and junction image, then shift every curve by the input bitmap's x and y
     * offset.
     */
    public static ArrayList<CurveArray> foregroundRidgesAsCAs(Bitmap bitmap,
							      boolean b_chaincode_storage){
      Bitmap binary_bitmap;
      // The test is on the class of the jigl image; anything not a BinaryImage is binarized from
      // its alpha plane.
      if (bitmap.getJiglImage() instanceof BinaryImage){
	binary_bitmap=bitmap;
      }
      else{
	// thresholds the alpha plane
	binary_bitmap=bitmap.makeBinaryBitmapOfAlphaPlane();
      }
      
      // store binary bitmap for later use
      current_binary_bitmap=binary_bitmap;
      
      MidCrack mid_crack=new MidCrack(binary_bitmap); // original bitmap here, not thinned!
      mid_crack.midCrackContourThin(1000);
      // The thinned result comes back as a new Bitmap, whose jigl image is cast to BinaryImage
      // below.
      Bitmap thinned_bitmap=mid_crack.makeBitmap();
      
      BinaryImage thinned=(BinaryImage)thinned_bitmap.getJiglImage();
      BinaryImage junc= CurveArray.findJunctionsFast(thinned);
      DList cas_dl=CurveArray.accumulateCurveArraysFromThinnedBinaryImage(thinned,junc,b_chaincode_storage);
      ArrayList<CurveArray> cas=Util.dListToArrayList(cas_dl);
      
      Iterator ca_iterator=cas.iterator();
      while (ca_iterator.hasNext()){
	CurveArray ca=(CurveArray)ca_iterator.next();
	// Each curve is translated in place and nothing is reassigned, so the list returned holds the
	// translated objects.
	ca.translate(bitmap.getX(),bitmap.getY());
      }

      return cas; 
    }
    
    public static DList foregroundRidgesAsCAs_dl(Bitmap bitmap,
						 boolean b_chaincode_storage){
      // DList form of the ArrayList result.
      return (Util.arrayListToDList(foregroundRidgesAsCAs(bitmap,b_chaincode_storage)));
    }
    
    /** control the density of sampling of spine points on the ridge medial spines */
    public static int SAMPLING_INTERVAL=5; 
    /**
     * Takes effect on the next builder call. The value must be positive, since the sampling loop
     * advances by it.
     */
    public static void setSamplingInterval(int val){
	SAMPLING_INTERVAL=val;
    }
    
    /** Some variables to hold the results for graphical display */
    public static DList vrss=null,boss=null,cass=null,m_point_list_dl=null;
    /**
     * ArrayList counterpart of m_point_list_dl, set by the ArrayList-based builders; the DList
     * builders set m_point_list_dl instead.
     */
    public static ArrayList<Point> m_point_list=null;
    /**
     * Triangulation of the latest builder call, kept for display.
     */
    transient public static DelaunayTriangulation m_dt;
    
    /**
     * Example: a 4x3 bitmap is dropped by filterOutDustBitmaps, a 5x1 bitmap is kept, since only
     * the larger side is compared.
     */
    public static final int DUST_THRESHOLD_DIM=4; // bitmaps of < 5 DIM are tossed
    
    /**
     * Full pipeline from an image: binarize, split into connected figures, drop dust, wrap each
     * figure as a BitmapObject, extract ridges from the whole binary bitmap, sample them into
     * AugmentedPoints owned by the object under each curve's first point, give objects without
     * samples one point at their location, triangulate, and keep accepted links. Only the count is
     * returned; the segments stay reachable through vrss and the objects' link lists.
     */
    public static int dtRidgeSegments(Bitmap bitmap){
	
	Bitmap binary_bitmap;
	// Binary input is detected here by image kind, whereas foregroundRidgesAsCAs tests the jigl
	// image class.
	if (bitmap.getImageKind()==Bitmap.sm_by_BINARY){ // 0: binary image
	    DebugOutput.println("already binary.");
	    binary_bitmap=bitmap;
	}
	else{
	    DebugOutput.println("thresholding...");
	    binary_bitmap=bitmap.thresholdBitmap();
	}
	
	DebugOutput.println("getting individual Bitmaps...");
	DList cf2s=ConnectedFigure2.readoutFiguresAsDList(binary_bitmap,ConnectedFigure2.m_default_connectivity);
	DList bs=ConnectedFigure2.getCF2sBitmaps(cf2s);
	
	bs=filterOutDustBitmaps(bs);
	
	DList bos=BitmapObject.convertBitmapsToBitmapObjects(bs,false);
	// Stored for display, like cass, m_point_list_dl, m_dt and vrss further down; each call
	// overwrites them.
	boss=bos;
	
        DebugOutput.println("finding foreground ridges");
	// Ridges are extracted from the whole binary bitmap, not per object, and each curve is matched
	// to an object later by its first point.
	DList cas=foregroundRidgesAsCAs_dl(binary_bitmap);
	
	cass=cas;
	
	DebugOutput.println("got "+cas.size()+
			    " foreground ridges as CAs");
	
	
	DList point_list=new DList(); // list of all the AugmentedPoints
	DList vrs_list=new DList();

	DList bos_with_points=new DList();
	
	Enumeration iterator;
	
	// Links from an earlier run are cleared first, so the lists filled by
	// tellIVRSsAboutTheirVoronoiRidgeSegments at the end hold only this run's segments.
	iterator=bos.elements();
	while (iterator.hasMoreElements()){
	    BitmapObject bo=(BitmapObject)iterator.nextElement();
	    bo.clearVoronoiRidgeSegmentLinks();
	}
	
	iterator=cas.elements();
	while (iterator.hasMoreElements()){
	    CurveArray ca=(CurveArray)iterator.nextElement(); 
	    // A curve whose first point lies over no object contributes no points; otherwise its
	    // object is recorded once in bos_with_points.
	    Util.nappend(point_list,
			 sampleCAPointsAssignBitmapObjectID(ca,
							    bos,
							    SAMPLING_INTERVAL,
							    bos_with_points)); 
	    
	}
	
	DebugOutput.println("bos_with_points:");
        Util.printRawList(bos_with_points);
	
	// bos_with_points holds the spine-bearing BitmapObjects; the
	// very compact BOs without spine points are the remaining ones
	
	if (bos_with_points.size()<bos.size()){
	  DebugOutput.println("assigning points by hand to "+
			      (bos.size()-bos_with_points.size())+
			      " very compact BOs");

	  // bos_with_points.contains is a linear scan, so this pass grows with the product of the two
	  // list sizes.
	  iterator=bos.elements();
	  while (iterator.hasMoreElements()){
	    BitmapObject bo=(BitmapObject)iterator.nextElement();
	    if (!bos_with_points.contains(bo)){
	      // one very compact object -> add a point here by hand!
                    
	      AugmentedPoint new_point=new AugmentedPoint(
							  bo.getXLoc(),
							  bo.getYLoc()
							  );
	      // The owner must be set, because the builder reads it back from the point to fill m_rco1
	      // and m_rco2.
	      new_point.setOwningObject(bo);
	      // A hand-placed point has no forward or backward neighbour, so the neighbour test in
	      // delaunayLinkVoronoiEdgeOkP never rejects its links.
	      point_list.add(new_point);
	    }
	  }
	  
	}
	
	m_point_list_dl=point_list;
	DebugOutput.println("performing DelaunayTriangulation "+
			    "on "+point_list.size()+" points");
	
	// Each graph vertex refers back to its input point through getRefObject, which the loop below
	// casts back to AugmentedPoint.
	DelaunayTriangulation dt=DelaunayTriangulation.delaunayTriangulateReturnTriangulation(point_list);
	
	// The count printed is again the number of ridge curves, not of triangulation edges.
	DebugOutput.println("got "+cas.size()+
			    " foreground ridges as CAs");

	// Computes the dual Voronoi vertices; the loop reads their positions through the dual edges,
	// so this call comes before it.
	dt.GetVoronoiDiagram();
	m_dt=dt; 
	
	// Edges are held four per quad-edge, so stepping by 4 visits each quad-edge once, reading its
	// first two members.
	for (int i = 0; i < dt.size(); i+=4) {
	    // get quad-edges:
	    DelaunayEdge de = dt.elementAt(i);    // primal 
	    DelaunayEdge ve = dt.elementAt(i+1);  // dual
	    
	    // Only primal edges for which isInfinite() returns true are turned into segments.
	    if (de.isInfinite()) {
		VoronoiRidgeSegment vrs=null;
		
		AugmentedPoint lp1=(AugmentedPoint)(de.Org()).getRefObject();
		AugmentedPoint lp2=(AugmentedPoint)(de.Dest()).getRefObject();
		
		// Computed before the test because both the minimum length and the midpoint threshold
		// depend on it.
		float lp_dist=Geometry.twoPointDistance(lp1,lp2);
		
		DelaunayGraphPoint ve1 = ve.Org();
		DelaunayGraphPoint ve2 = ve.Dest();
		
		// The test may move ve1 or ve2 in place, so the Voronoi edge length computed below
		// reflects the clipped edge.
		if (delaunayLinkVoronoiEdgeOkP(lp1,lp2,
					    lp_dist,
					    ve1,ve2)){
		    vrs=new VoronoiRidgeSegment();
		    vrs.m_del_link_point1=lp1;
		    vrs.m_del_link_point2=lp2;
		    
		    // For two samples of the same object both owners are equal and the segment later
		    // becomes internal to that object.
		    vrs.m_rco1=
			(BitmapObject)((AugmentedPoint)vrs.m_del_link_point1).getOwningObject();
		    vrs.m_rco2=
			(BitmapObject)((AugmentedPoint)vrs.m_del_link_point2).getOwningObject();
                	
		    vrs.m_voronoi_endpoint1=ve1;
		    vrs.m_voronoi_endpoint2=ve2;
		    
		    vrs.m_del_link_length=lp_dist;
		    vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
		    
		    // The x difference is taken first minus second while y is second minus first; see the
		    // field comment for worked values.
		    vrs.m_del_link_orientation=Fmath.atan2(lp2.getYf()-lp1.getYf(),lp1.getXf()-lp2.getXf());
		    vrs.stuffPose();
		    vrs_list.add(vrs);
		}
		
	    }
	}
	
	vrss=vrs_list;
	
	// Registration walks the finished list and files each segment as internal or external on its
	// owners; the histograms computed next read those lists, so the two calls keep this order.
	tellIVRSsAboutTheirVoronoiRidgeSegments(vrs_list);
	figureBOsCompleteSNDistanceHistograms(bos);
	
	return vrs_list.size();
	
    }
    
    /**
     * Same pipeline as dtRidgeSegments(Bitmap) from the ridge step onward, for callers that
     * already hold the binary bitmap and its BitmapObjects: nothing is thresholded, split or
     * filtered for dust here, boss is left unchanged, and the segment list itself is returned.
     */
    public static DList dtRidgeSegments(Bitmap binary_bitmap,DList bos){
        DebugOutput.println("finding foreground ridges");
	// A bitmap that is not binary is still binarized from its alpha plane inside
	// foregroundRidgesAsCAs, while the supplied bos are used as given.
	DList cas=foregroundRidgesAsCAs_dl(binary_bitmap);
	cass=cas;
	DebugOutput.println("got "+cas.size()+
			    " foreground ridges as CAs");
	
	
	DList point_list=new DList(); // list of all the AugmentedPoints
	DList vrs_list=new DList();

	DList bos_with_points=new DList();
	
	Enumeration iterator;
	
	iterator=bos.elements();
	while (iterator.hasMoreElements()){
	    BitmapObject bo=(BitmapObject)iterator.nextElement();
	    // The supplied objects may carry links from an earlier run, so they are cleared before
	    // sampling.
	    bo.clearVoronoiRidgeSegmentLinks();
	}
	
	iterator=cas.elements();
	while (iterator.hasMoreElements()){
	    CurveArray ca=(CurveArray)iterator.nextElement(); 
	    Util.nappend(point_list,
			 sampleCAPointsAssignBitmapObjectID(ca,
							    bos,
							    SAMPLING_INTERVAL,
							    bos_with_points)); 
	    
	}
	
	DebugOutput.println("bos_with_points:");
        Util.printRawList(bos_with_points);
	
	// bos_with_points holds the spine-bearing BitmapObjects; the
	// very compact BOs without spine points are the remaining ones
	
	if (bos_with_points.size()<bos.size()){
	  DebugOutput.println("assigning points by hand to "+
			      (bos.size()-bos_with_points.size())+
			      " very compact BOs");

	  iterator=bos.elements();
	  while (iterator.hasMoreElements()){
	    BitmapObject bo=(BitmapObject)iterator.nextElement();
	    // Objects reached by no ridge curve get a single point at their location, as in the other
	    // overload.
	    if (!bos_with_points.contains(bo)){
	      // one very compact object -> add a point here by hand!
                    
	      AugmentedPoint new_point=new AugmentedPoint(
							  bo.getXLoc(),
							  bo.getYLoc()
							  );
	      new_point.setOwningObject(bo);
	      point_list.add(new_point);
	    }
	  }
	  
	}
	
	m_point_list_dl=point_list;
	DebugOutput.println("performing DelaunayTriangulation "+
			    "on "+point_list.size()+" points");
	
	DelaunayTriangulation dt=DelaunayTriangulation.delaunayTriangulateReturnTriangulation(point_list);
	
	DebugOutput.println("got "+cas.size()+
			    " foreground ridges as CAs");

	dt.GetVoronoiDiagram();
	m_dt=dt; 
	
	for (int i = 0; i < dt.size(); i+=4) {
	    // get quad-edges:
	    DelaunayEdge de = dt.elementAt(i);    // primal 
	    DelaunayEdge ve = dt.elementAt(i+1);  // dual
	    
	    if (de.isInfinite()) {
		VoronoiRidgeSegment vrs=null;
		
		AugmentedPoint lp1=(AugmentedPoint)(de.Org()).getRefObject();
		AugmentedPoint lp2=(AugmentedPoint)(de.Dest()).getRefObject();
		
		float lp_dist=Geometry.twoPointDistance(lp1,lp2);
		
		DelaunayGraphPoint ve1 = ve.Org();
		DelaunayGraphPoint ve2 = ve.Dest();
		
		// As above, an accepted test may already have moved ve1 or ve2.
		if (delaunayLinkVoronoiEdgeOkP(lp1,lp2,
					    lp_dist,
					    ve1,ve2)){
		    vrs=new VoronoiRidgeSegment();
		    vrs.m_del_link_point1=lp1;
		    vrs.m_del_link_point2=lp2;
		    
		    vrs.m_rco1=
			(BitmapObject)((AugmentedPoint)vrs.m_del_link_point1).getOwningObject();
		    vrs.m_rco2=
			(BitmapObject)((AugmentedPoint)vrs.m_del_link_point2).getOwningObject();
                	
		    vrs.m_voronoi_endpoint1=ve1;
		    vrs.m_voronoi_endpoint2=ve2;
		    
		    vrs.m_del_link_length=lp_dist;
		    vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
		    
		    vrs.m_del_link_orientation=Fmath.atan2(lp2.getYf()-lp1.getYf(),lp1.getXf()-lp2.getXf());
		    vrs.stuffPose();
		    vrs_list.add(vrs);
		}
		
	    }
	}
	
	vrss=vrs_list;

	// Registration and histograms run in the same order as in the other overload.
	tellIVRSsAboutTheirVoronoiRidgeSegments(vrs_list);
	figureBOsCompleteSNDistanceHistograms(bos);
	
	return vrs_list;
	
    }
    
    /**
     * Runs the FlowFieldObject builder with histograms computed.
     */
    public static DList dtRidgeSegmentsForFlowFieldObjects(DList ffo_list){
      return dtRidgeSegmentsForFlowFieldObjects(ffo_list,true);
    }
    
    /**
     * FlowFieldObjects are triangulated directly as points, one vertex per object, and links are
     * accepted with the _II test, which does not check neighbours. m_rco1 and m_rco2 stay null
     * while m_ffo1 and m_ffo2 hold the objects, so registration goes through
     * tellFFOsAboutTheirVoronoiRidgeSegments.
     */
    public static DList dtRidgeSegmentsForFlowFieldObjects(DList ffo_list, boolean b_histograms_too){
      DList vrs_list=new DList();
      Enumeration iterator=ffo_list.elements();
      while (iterator.hasMoreElements()){
	FlowFieldObject ffo=(FlowFieldObject)iterator.nextElement();
	ffo.clearVoronoiRidgeSegmentLinks();
      }
      // The input list itself is kept as the display point list.
      m_point_list_dl=ffo_list;
      DebugOutput.println("performing DelaunayTriangulation "+
			  "on "+ffo_list.size()+" points");
      DelaunayTriangulation dt=DelaunayTriangulation.delaunayTriangulateReturnTriangulation(ffo_list);
      dt.GetVoronoiDiagram();
      m_dt=dt; 
      for (int i = 0; i < dt.size(); i+=4) {
	// get quad-edges:
	DelaunayEdge de = dt.elementAt(i);    // primal 
	DelaunayEdge ve = dt.elementAt(i+1);  // dual
	if (de.isInfinite()) {
	  VoronoiRidgeSegment vrs=null;
	  FlowFieldObject ffo1=(FlowFieldObject)(de.Org()).getRefObject();
	  FlowFieldObject ffo2=(FlowFieldObject)(de.Dest()).getRefObject();
	  float lp_dist=Geometry.twoPointDistance(ffo1,ffo2);
	  DelaunayGraphPoint ve1 = ve.Org();
	  DelaunayGraphPoint ve2 = ve.Dest();
	  // With the default MIN_DEL_LINK_LENGTH_II of 1.5, a link of length 1.2 is rejected here
	  // before any clipping.
	  if (delaunayLinkVoronoiEdgeOkP_II(ffo1,ffo2,lp_dist,ve1,ve2)){
	    vrs=new VoronoiRidgeSegment();
	    vrs.m_del_link_point1=ffo1;
	    vrs.m_del_link_point2=ffo2;
	    vrs.m_ffo1=ffo1;
	    vrs.m_ffo2=ffo2;
	    vrs.m_voronoi_endpoint1=ve1;
	    vrs.m_voronoi_endpoint2=ve2;
	    vrs.m_del_link_length=lp_dist;
	    vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
	    vrs.m_del_link_orientation=Fmath.atan2(ffo2.getYf()-ffo1.getYf(),ffo1.getXf()-ffo2.getXf());
	    vrs.stuffPose();
	    vrs_list.add(vrs);
	  }
	}
      }
      vrss=vrs_list;
      tellFFOsAboutTheirVoronoiRidgeSegments(vrs_list);
      // Histograms can be skipped by callers that only need the links.
      if (b_histograms_too){  figureFFOsCompleteSNDistanceHistograms(ffo_list); }
      return vrs_list;
    }
    
    /**
     * Every segment is added to both of its FlowFieldObjects as external; since each object is a
     * single vertex, a link always joins two different objects.
     */
    public static void tellFFOsAboutTheirVoronoiRidgeSegments(DList vrs_list){
	Enumeration iterator=vrs_list.elements();
	VoronoiRidgeSegment vrs;
	while (iterator.hasMoreElements()){
            vrs=(VoronoiRidgeSegment)iterator.nextElement();
	    vrs.m_ffo1.addExternalVoronoiRidgeSegment(vrs);
	    vrs.m_ffo2.addExternalVoronoiRidgeSegment(vrs);
        }
    }
    
    /**
     * Each object computes its histogram from its own registered segments, so this must follow
     * registration.
     */
    public static void figureFFOsCompleteSNDistanceHistograms(DList ffo_list){
      FlowFieldObject ffo;
      Enumeration iterator = ffo_list.elements();
      while (iterator.hasMoreElements()){
	ffo = (FlowFieldObject)iterator.nextElement();
	ffo.figureCompleteVRSSNDistanceHistogram();
      }
    }
    
    /**
     * Counts connected-component contours per scale bin: each MidCrack contour length is mapped
     * through TokenGeometry.sizeLengthToScale, clamped at 0, multiplied by hist_bin_factor and
     * truncated to an index into VRS_HISTOGRAM_NBINS bins. Each length is also printed to standard
     * output.
     */
    public static int[] buildHistogramOfComponentPerimeters(Bitmap binary_bitmap){
      // find the MidCrack lines
      MidCrack mid_crack= new MidCrack(binary_bitmap); 
      DList mcccas=mid_crack.getMCCCCurveArrays();
      int[] hist_array=new int[VRS_HISTOGRAM_NBINS];
      float length;
      int bin_index;
      Enumeration iterator = mcccas.elements();
      while (iterator.hasMoreElements()){
	MCCCCurveArray mcccca = (MCCCCurveArray)iterator.nextElement();
	length=mcccca.length;
	// The index stays below 50 only while the scaled length is below that of
	// MAX_DELAUNAY_LINK_DIST, because hist_bin_factor maps exactly that scale to 50.
	bin_index=(int)(hist_bin_factor*Fmath.max(0,TokenGeometry.sizeLengthToScale(length)));
	System.out.println("length: "+length+" sn: "+TokenGeometry.sizeLengthToScale(length)+" bin_index: "+bin_index);
	hist_array[bin_index]++;
      }
      return hist_array;
    }
    
    /**
     * Same binning as buildHistogramOfComponentPerimeters applied to each element's pose length;
     * every element must implement ITokenPose.
     */
    public static int[] buildHistogramOfBOMaxDims(DList bbo_list){
      int[] hist_array=new int[VRS_HISTOGRAM_NBINS];
      float max_dim;
      int bin_index;
      Enumeration iterator = bbo_list.elements();
      while (iterator.hasMoreElements()){
	ITokenPose object= (ITokenPose)iterator.nextElement();
	max_dim=object.getPoseLength();
	bin_index=(int)(hist_bin_factor*Fmath.max(0,TokenGeometry.sizeLengthToScale(max_dim)));
	System.out.println("length: "+max_dim+" sn: "+TokenGeometry.sizeLengthToScale(max_dim)+" bin_index: "+bin_index);
	hist_array[bin_index]++;
      }
      return hist_array;
    }
    
    /**
     * Returns a new list holding the bitmaps whose larger side exceeds DUST_THRESHOLD_DIM; the
     * input list is left as it was.
     */
    public static DList filterOutDustBitmaps(DList bitmap_list){
	DList ok_bitmaps=new DList();
	Enumeration iterator = bitmap_list.elements();
	while (iterator.hasMoreElements()){
	    Bitmap bitmap=(Bitmap)iterator.nextElement();
	    if (Fmath.max(bitmap.getHeight(),bitmap.getWidth())
		> DUST_THRESHOLD_DIM){
		ok_bitmaps.add(bitmap);
	    }
	}
	return ok_bitmaps;
    }
    
    // ratio of the allowed distance of Voronoi edge endpoints from the
    // Delaunay link midpoint to the link length
    
    public static float LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD=0.5F;
    /**
     * Sets the ratio used only by delaunayLinkVoronoiEdgeOkP; the _II test has its own ratio.
     */
    public static void setLRT(float val){
      LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD=val;
    }
    
    // minimal acceptable length of an 'interesting' link
    public static final float MIN_DEL_LINK_LENGTH=3F;
    
    /**
     * Decides whether a link between two ridge samples is kept and, as a side effect, pulls any
     * Voronoi endpoint farther than ratio times link length from the link midpoint back toward the
     * link. Links shorter than 3 or between consecutive samples of one curve are rejected first.
     * Example: link (0,0) to (10,0) gives threshold 5 and midpoint (5,0); endpoints (5,8) and
     * (5,-2) lie on opposite sides, so the link is kept and only (5,8), 8 away, is clipped.
     */
    public static boolean delaunayLinkVoronoiEdgeOkP(
						      AugmentedPoint lp1,
						      AugmentedPoint lp2,
						      float lp_dist,
						      Vertex ve1,Vertex ve2){
	
	// returns whether the link is OK or not
	
	Point midpoint=new Point((lp1.getXf()+lp2.getXf())/(2F),
				 (lp1.getYf()+lp2.getYf())/(2F));
	
	if (lp_dist<MIN_DEL_LINK_LENGTH){ // very short lines have no interesting Voronoi edges for our purposes
	    return false; 
	    
	} 
	
	// Compared by identity with the neighbours chained in sampleCAPointsAssignBitmapObjectID; both
	// directions are checked because either end may be the earlier sample.
	if (lp1.getFwNeighbor()==lp2){ // skip links between neighbors
	    return false;
	}
	if (lp1.getRwNeighbor()==lp2){ // skip links between neighbors
	    return false;
	}
	
	// With the default ratio 0.5, a link of length 10 allows endpoints up to 5 from its midpoint.
	float v_dist_threshold=LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD*lp_dist;
	
	// see whether the Voronoi edge endpoints lie on opposite sides
	// of the Delaunay link
	
	if ( (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,lp1,lp2) &&
	      Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,lp2,lp1))  ||
	     (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,lp1,lp2) &&
	      Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,lp2,lp1))  ){
	    // keep line segment, but move (project) any Voronoi edge
	    // endpoint outside the threshold back inside!
	    float d1 = Geometry.twoPointDistance(ve1,midpoint);
	    // An endpoint exactly at the threshold stays; only strictly farther endpoints are moved.
	    if (d1 > v_dist_threshold) {
		clipVoronoiEdgeToWithinRangeOfDelaunayLink(lp1,lp2,v_dist_threshold,ve1);
	    }
	    
	    float d2 = Geometry.twoPointDistance(ve2,midpoint);
	    if (d2 > v_dist_threshold) {
		clipVoronoiEdgeToWithinRangeOfDelaunayLink(lp1,lp2,v_dist_threshold,ve2);
	    }
	    
	    return true;
	    
	}
	else{ // two-point distance check: accept if either Voronoi
	    // endpoint is close enough to the link midpoint
	    float d1 = Geometry.twoPointDistance(ve1,midpoint);
	    float d2 = Geometry.twoPointDistance(ve2,midpoint);
	    float min_dist = Fmath.min(d1,d2);
	    if (min_dist < v_dist_threshold) { 
		
		// keep line segment, but move (project) any Voronoi edge
		// endpoint outside the threshold back inside!
                    
		if (d1 > v_dist_threshold) {
		    clipVoronoiEdgeToWithinRangeOfDelaunayLink(lp1,lp2,v_dist_threshold,ve1);
		}
		if (d2 > v_dist_threshold) {
		    clipVoronoiEdgeToWithinRangeOfDelaunayLink(lp1,lp2,v_dist_threshold,ve2);
		}
		return true;
		
	    }
	    else{
		return false; // both ends beyond the threshold
	    }
	}
    }
    
    /**
     * Minimum link length for the _II test; the bounding-box-midpoint builders keep links below it
     * anyway.
     */
    public static float MIN_DEL_LINK_LENGTH_II=1.5F;
    public static void setMinDelLinkLengthII(float val){
        MIN_DEL_LINK_LENGTH_II=val;
    }
    
    /**
     * Ratio for the _II test; at the default 1 an endpoint may lie as far from the link midpoint
     * as the link is long.
     */
    public static float LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD_II=1F;
    
    public static void setLinkVoronoiEdgeDistanceRatioThresholdII(float val){
        LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD_II=val;
    }
    
    /**
     * Only used to fix hist_bin_factor: a length whose scale equals that of this value maps to
     * index 50, one past the last bin.
     */
    public static final float MAX_DELAUNAY_LINK_DIST=10000F;
    
    /**
     * Same opposite-side and midpoint-distance logic as delaunayLinkVoronoiEdgeOkP, with its own
     * length minimum and ratio and without the neighbour rejection, so it accepts any IPoint pair.
     * It likewise clips ve1 and ve2 in place when they lie beyond the threshold, and only for
     * links long enough to pass the first check.
     */
    public static boolean delaunayLinkVoronoiEdgeOkP_II(
							 // very similar to above, but does not skip links between neighbors
							 
							 IPoint po1, IPoint po2,
							 float lp_dist,
							 Vertex ve1,Vertex ve2
							 ){
	
	// returns whether the link is OK or not
	
	Point midpoint=new Point((po1.getXf()+po2.getXf())/(2F),
				 (po1.getYf()+po2.getYf())/(2F));
	
	if (lp_dist<MIN_DEL_LINK_LENGTH_II){ // very short lines have no interesting Voronoi edges for our purposes
	    return false; 
	    
	} 
	
	// Example with the default ratio 1: a link of length 4 allows Voronoi endpoints up to 4 from
	// its midpoint.
	float v_dist_threshold=LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD_II*lp_dist;
	
	// see whether the Voronoi edge endpoints lie on opposite sides
	// of the Delaunay link
	
	if ( (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,po1,po2) &&
	      Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,po2,po1))  ||
	     (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,po1,po2) &&
	      Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,po2,po1))  ){ 
	    // keep line segment, but move (project) any Voronoi edge
	    // endpoint outside the threshold back inside!
	    float d1 = Geometry.twoPointDistance(ve1,midpoint);
	    if (d1 > v_dist_threshold) {
		clipVoronoiEdgeToWithinRangeOfDelaunayLink(po1,po2,v_dist_threshold,ve1);
	    }
	    
	    float d2 = Geometry.twoPointDistance(ve2,midpoint);
	    if (d2 > v_dist_threshold) {
		clipVoronoiEdgeToWithinRangeOfDelaunayLink(po1,po2,v_dist_threshold,ve2);
	    }
	    
	    return true;
	    
	}
	else{ // two-point distance check: accept if either Voronoi
	    // endpoint is close enough to the link midpoint
	    float d1 = Geometry.twoPointDistance(ve1,midpoint);
	    float d2 = Geometry.twoPointDistance(ve2,midpoint);
	    float min_dist = Fmath.min(d1,d2);
	    // Strict comparison: if the nearer endpoint lies exactly at the threshold the link is
	    // rejected.
	    if (min_dist < v_dist_threshold) { 
		
		// keep line segment, but move (project) any Voronoi edge
		// endpoint outside the threshold back inside!
                    
		if (d1 > v_dist_threshold) {
		    clipVoronoiEdgeToWithinRangeOfDelaunayLink(po1,po2,v_dist_threshold,ve1);
		}
		if (d2 > v_dist_threshold) {
		    clipVoronoiEdgeToWithinRangeOfDelaunayLink(po1,po2,v_dist_threshold,ve2);
		}
		return true;
	    }
	    else{
		return false; // both ends beyond the threshold
	    }
	}
    }
    
    /**
     * Builds the link segment and a Circle from it and the target distance, turns the segment's
     * orientation by a quarter turn (1.5707964F is pi/2), intersects that line with the circle and
     * writes the intersection nearer to vpoint into vpoint. The vertex object is changed in place,
     * so every holder of it sees the new position.
     */
    public static void clipVoronoiEdgeToWithinRangeOfDelaunayLink(IPoint lp1,IPoint lp2, float target_dist_to_vpoint,Vertex vpoint){
        // moves vpoint to the nearer intersection of the link's
        // perpendicular with a circle of the target distance

      LSegment ls=new LSegment(lp1,lp2);
        Circle circle=new Circle(ls,target_dist_to_vpoint);        
        Point up1=new Point(),up2=new Point();
	
        ls.setOr(ls.getOr()+1.5707964F);
	
	Geometry.findIntersectionOfLineAndCircle(ls,circle,up1,up2);
	// Squared distances are enough to pick the nearer point; on a tie up2 is chosen.
	if (Geometry.twoPointDistanceSquared(vpoint,up1)
            <
            Geometry.twoPointDistanceSquared(vpoint,up2))
            {
                vpoint.setX(up1.getXf());
                vpoint.setY(up1.getYf());
            }
        else
            {
                vpoint.setX(up2.getXf());
                vpoint.setY(up2.getYf());
            }
    }
    
    /**
     * Same clipping for two FlowFieldObjects, with the segment built from the objects' location
     * coordinates rather than from the objects as points.
     */
    public static void clipVoronoiEdgeToWithinRangeOfDelaunayLink(FlowFieldObject lp1, FlowFieldObject lp2, float target_dist_to_vpoint, Point vpoint){
      // moves vpoint to the nearer intersection of the link's
      // perpendicular with a circle of the target distance
      
      LSegment ls=new LSegment(true,lp1.getXLoc(),lp1.getYLoc(),lp2.getXLoc(),lp2.getYLoc());
      Circle circle=new Circle(ls,target_dist_to_vpoint);        
      Point up1=new Point(),up2=new Point();
      
      ls.setOr(ls.getOr()+1.5707964F);
      
      
      Geometry.findIntersectionOfLineAndCircle(ls,circle,up1,up2);
      
      if (Geometry.twoPointDistanceSquared(vpoint,up1)
        <
        Geometry.twoPointDistanceSquared(vpoint,up2))
	{
	  vpoint.setX(up1.getXf());
	  vpoint.setY(up1.getYf());
	}
      else
	{
	  vpoint.setX(up2.getXf());
	  vpoint.setY(up2.getYf());
	}
      
    }
    
    // ************************************************************************
    
    public static DList sampleCAPointsAssignBitmapObjectID(
							    CurveArray ca,
							    DList bo_list,
							    int sampling_interval,
							    DList bos_with_points_list){
    // samples every 'sampling_interval' point of the CA, plus its end-point
    
        AugmentedPoint new_point;
        // The returned list is fresh; it stays empty when the curve starts outside every object.
        DList point_list=new DList();
        AugmentedPoint last_point=null;
        
	int ca_length=ca.getNumberOfPoints();

	// The owner is decided by the curve's first point alone; later points of the same curve are
	// assigned to it even where they lie over another object.
	BitmapObject owning_bo=
	  BitmapObject.getBitmapObjectUnderLoc(ca.getIthPoint(0).getXf(),
				    ca.getIthPoint(0).getYf(),
				    bo_list);
	
	if (owning_bo==null){
	    return point_list; // empty list here!
	}
	
	// store the point count (approximately the spine length)
        owning_bo.m_spine_length_sum+=(float)(ca.getNumberOfPoints());
	// Each object is recorded once even when several curves start on it.
	if (!bos_with_points_list.contains(owning_bo)){
	  bos_with_points_list.add(owning_bo);
	}
	
        int i;
        // Samples indices 0, s, 2s and so on, chaining each new point to the previous one in both
        // directions; delaunayLinkVoronoiEdgeOkP uses that chain to skip links between consecutive
        // samples.
        for(i=0; i < ca_length; i+=sampling_interval){

            new_point=new AugmentedPoint(ca.getIthPoint(i));
	    new_point.setOwningObject(owning_bo);

            if (last_point!=null){
	      last_point.setFwNeighbor(new_point);
	      new_point.setRwNeighbor(last_point);
	    }
            last_point=new_point;
            point_list.add(new_point);
        }
        
        // make sure that the end-point has a point in the list!
        if (ca_length-(i-sampling_interval)>2){
            // After the loop, i minus the interval is the last sampled index, and the final curve
            // point is added only if it lies more than 2 beyond it. With 12 points and interval 5
            // the samples are 0, 5, 10 and 12 - 10 = 2 adds nothing; with 14 points, 14 - 10 = 4
            // adds point 13.
            new_point=new AugmentedPoint(ca.getIthPoint(ca_length-1));
	    new_point.setOwningObject(owning_bo);
            if (last_point!=null){
	      last_point.setFwNeighbor(new_point);
	      new_point.setRwNeighbor(last_point);
	    }
            last_point=new_point;
            point_list.add(new_point);
        }
        
        return point_list;
    }
    
    // ******************************************************************

    public static void tellIVRSsAboutTheirVoronoiRidgeSegments(ArrayList<VoronoiRidgeSegment> vrs_list){

	// ArrayList form of the registration: a segment whose two owners are the same object is added
	// once as internal, otherwise once as external to each owner.
	Iterator<VoronoiRidgeSegment>  vrs_iterator=vrs_list.iterator();
	VoronoiRidgeSegment vrs;
        IVoronoiRidgeSegment ivrs;
	while (vrs_iterator.hasNext()){
	    
	    vrs=vrs_iterator.next();
	    
	    if (vrs.m_rco1==vrs.m_rco2){
		ivrs=vrs.m_rco1;
		ivrs.addInternalVoronoiRidgeSegment(vrs);
	    }
	    else{
		ivrs=vrs.m_rco1;
		ivrs.addExternalVoronoiRidgeSegment(vrs);
		
		ivrs=vrs.m_rco2;
		ivrs.addExternalVoronoiRidgeSegment(vrs);
	    }
	}
    }
    
    /**
     * DList form of the same registration; owners are compared by identity, and both m_rco fields
     * must be non-null.
     */
    public static void tellIVRSsAboutTheirVoronoiRidgeSegments(DList vrs_list){
	Enumeration iterator=vrs_list.elements();
	VoronoiRidgeSegment vrs;
        IVoronoiRidgeSegment ivrs;
	while (iterator.hasMoreElements()){
            vrs=(VoronoiRidgeSegment)iterator.nextElement();
	    if (vrs.m_rco1==vrs.m_rco2){
		ivrs=vrs.m_rco1;
		ivrs.addInternalVoronoiRidgeSegment(vrs);
	    }
	    else{
		ivrs=vrs.m_rco1;
		ivrs.addExternalVoronoiRidgeSegment(vrs);
		
		ivrs=vrs.m_rco2;
		ivrs.addExternalVoronoiRidgeSegment(vrs);
	    }
        }
    }
    
    public static void figureBOsCompleteSNDistanceHistograms(DList bo_list){
	BitmapObject bo;
	Enumeration iterator = bo_list.elements();
	while (iterator.hasMoreElements()){
	  bo = (BitmapObject)iterator.nextElement();
	  bo.figureCompleteVRSSNDistanceHistogram();
	}
    }
    
    /**
     * Scans only target_vrs1's external list, so a segment is found only if it was registered
     * there; either endpoint order matches. Internal segments are never returned.
     */
    public static DList gatherVRSegmentsBetweenIVRSPair(IVoronoiRidgeSegment target_vrs1,
							IVoronoiRidgeSegment target_vrs2){
	DList res=new DList();
	VoronoiRidgeSegment vrs;
	Enumeration iterator=target_vrs1.getExternalVoronoiRidgeSegments().elements(); // look for which line segments go with both target_vrss
	while (iterator.hasMoreElements()){
	  vrs=(VoronoiRidgeSegment)iterator.nextElement();
	  if ((vrs.m_rco1==target_vrs1 && vrs.m_rco2==target_vrs2) ||
	      (vrs.m_rco1==target_vrs2 && vrs.m_rco2==target_vrs1)	 ){
	    res.add(vrs);
	  }   
        }
	
	return res;
    }

    
    /**
     * Bin count for every scale-normalized histogram; hist_bin_factor is derived from it.
     */
    public static final int VRS_HISTOGRAM_NBINS=50;
    /**
     * Sizes the histogram from the longest link in the list so every link fits; an empty list
     * gives a single empty bin.
     */
    public static float[] compileVRSDistanceHistogram(DList vrs_list){
	float max_dist=0F;
	Enumeration iterator = vrs_list.elements();
	VoronoiRidgeSegment vrs;
	while (iterator.hasMoreElements()){
	    vrs = (VoronoiRidgeSegment)iterator.nextElement();
	    max_dist=Fmath.max(max_dist,vrs.m_del_link_length);
	}
	return compileVRSDistanceHistogram(vrs_list,max_dist);
    }
    
    /**
     * Bins by whole link length, adding each segment's Voronoi edge length to its bin: lengths 2.7
     * and 3.1 with max_dist 3.1 give 4 bins and fill bins 2 and 3. max_dist must be at least every
     * link length, or the index runs past the end of the array.
     */
    public static float[] compileVRSDistanceHistogram(DList vrs_list,
						      float max_dist){
      int nbins=(int)max_dist+1;
      float[] hist_array=new float[nbins]; // float array more useful
      // for multiplying by orientation angle of line segment
      int bin;
      Enumeration iterator = vrs_list.elements();
      VoronoiRidgeSegment vrs;
      while (iterator.hasMoreElements()){
	vrs=(VoronoiRidgeSegment)iterator.nextElement();
	bin=(int)vrs.m_del_link_length;
	hist_array[bin]+=vrs.m_voronoi_edge_length;
      }
      return hist_array;
    }
    
    /**
     * Weight for the vertical part of a link in compileVRSSNDistanceHistogram; the default 1
     * leaves link lengths unchanged.
     */
    public static float OR_WEIGHTING_FACTOR=1F;
    public static void setOrWeightingFactor(float val){
	OR_WEIGHTING_FACTOR=val;
    }
    
    /**
     * Builds a VRS_HISTOGRAM_NBINS histogram over scale-normalized link lengths, each segment
     * adding its Voronoi edge length to its bin. Before binning, the link length is multiplied by
     * sqrt(cos^2 + W^2 sin^2) of its orientation, W being OR_WEIGHTING_FACTOR: with W = 2 a link
     * at orientation pi/2 of length 10 is binned as 20, one at orientation 0 stays 10.
     */
    public static float[] compileVRSSNDistanceHistogram(DList vrs_list){
	float[] hist_array=new float[VRS_HISTOGRAM_NBINS]; // float array more useful
	float orientation_hist_weighting_factor;
	// for multiplying by orientation angle of line segment
	
	int sn_hist_bin_index;
	Enumeration iterator = vrs_list.elements();
	VoronoiRidgeSegment vrs;
	float weighted_link_length;
	
	while (iterator.hasMoreElements()){
	    vrs=(VoronoiRidgeSegment)iterator.nextElement();
	    
	    // weight the SN distance histogram to reflect the link's
	    // orientation, using the sqrt of the sum of squares of the
	    // horizontal and (OR_WEIGHTING_FACTOR-weighted) vertical
	    // components as weighted link length
	    
	    orientation_hist_weighting_factor=
		Fmath.sqrt(Fmath.cos(vrs.m_del_link_orientation)*Fmath.cos(vrs.m_del_link_orientation) +
		    Fmath.sin(vrs.m_del_link_orientation)*Fmath.sin(vrs.m_del_link_orientation)*OR_WEIGHTING_FACTOR*OR_WEIGHTING_FACTOR);
	    
	    weighted_link_length=vrs.m_del_link_length*
		orientation_hist_weighting_factor;
	    
	    // A negative scale is clamped to bin 0 before truncation.
	    sn_hist_bin_index=
		(int)(hist_bin_factor*Fmath.max(0,TokenGeometry.sizeLengthToScale(weighted_link_length)));
	    hist_array[sn_hist_bin_index]+=vrs.m_voronoi_edge_length;
	}
	
	return hist_array;
    }
    
    /**
     * One-segment histogram used as the fallback in histogramEMDLeft; it bins the raw link length,
     * so its bin may differ from the weighted one when OR_WEIGHTING_FACTOR is not 1.
     */
    public static float[] compileVRSSNDistanceHistogram(VoronoiRidgeSegment vrs){
      float[] hist_array=new float[VRS_HISTOGRAM_NBINS]; // float array more useful
      // for multiplying by orientation angle of line segment
      if (vrs==null){ return hist_array; } // no link: empty histogram
        
      int sn_hist_bin_index=
	(int)(hist_bin_factor*Fmath.max(0,TokenGeometry.sizeLengthToScale(vrs.m_del_link_length)));

      float orientation_hist_weighting_factor=Fmath.sqrt(Fmath.cos(vrs.m_del_link_orientation)*Fmath.cos(vrs.m_del_link_orientation) +
						  Fmath.sin(vrs.m_del_link_orientation)*Fmath.sin(vrs.m_del_link_orientation)*OR_WEIGHTING_FACTOR*OR_WEIGHTING_FACTOR);

       // the orientation weighting is not applied here
       hist_array[sn_hist_bin_index]+=vrs.m_voronoi_edge_length;

      return hist_array;
    }
    
    /**
     * Convenience overloads wrap single objects in one-element lists and forward to the list form.
     */
    public static void plotTwoPotentialClustersHistogramOverlap(BitmapObject bo1, BitmapObject bo2){
      DList bos1=new DList();
      bos1.add(bo1);
      DList bos2=new DList();
      bos2.add(bo2);
      plotTwoPotentialClustersHistogramOverlap(bos1,bos2);
    }
    
    public static void plotTwoPotentialClustersHistogramOverlap(DList bos1, BitmapObject bo2){
      DList bos2=new DList();
      bos2.add(bo2);
      plotTwoPotentialClustersHistogramOverlap(bos1,bos2);
    }
    
    public static void plotTwoPotentialClustersHistogramOverlap(BitmapObject bo1, DList bos2){
      DList bos1=new DList();
      bos1.add(bo1);
      plotTwoPotentialClustersHistogramOverlap(bos1,bos2);
    }
    
    /**
     * Debug plot for two object groups: the three histograms (group 1 complete, group 2 complete,
     * links between them) are drawn against their common maximum, then normalized to sum one and
     * drawn again on a 0 to 1 axis, and the left EMDs plus histogramEMDLeft are printed.
     */
    public static void plotTwoPotentialClustersHistogramOverlap(DList bos1, DList bos2){
      DList[] vrss_set=gatherVRSForTwoPotentialClustersHistogramOverlapComplete(bos1,bos2);
      DList vrss_internal1=vrss_set[0];
      DList vrss_internal2=vrss_set[1];
      DList vrss_cross12=vrss_set[2];
      
      float max_dist=0F;
      float max_val=0F;
      int[] dummy;
      dummy= new int[1];
      
      Fplot.reset();
      max_dist=maxDistInVRSs(vrss_internal1);
      max_dist=Fmath.max(max_dist,maxDistInVRSs(vrss_internal2));
      max_dist=Fmath.max(max_dist,maxDistInVRSs(vrss_cross12));
      
      // plot only scale normalized histograms:
      float[] sn_hist_internal1=compileVRSSNDistanceHistogram(vrss_internal1);
      float[] sn_hist_internal2=compileVRSSNDistanceHistogram(vrss_internal2);
      float[] sn_hist_cross12=compileVRSSNDistanceHistogram(vrss_cross12);
      
      int hlm1=VRS_HISTOGRAM_NBINS-1;
      max_val=ArrayUtils.maxValueIn1dArray(sn_hist_internal1,0,hlm1,dummy);
      max_val=Fmath.max(max_val,ArrayUtils.maxValueIn1dArray(sn_hist_internal2,0,hlm1,dummy));
      max_val=Fmath.max(max_val,ArrayUtils.maxValueIn1dArray(sn_hist_cross12,0,hlm1,dummy));
      
      Fplot.fplot(sn_hist_internal1,0,hlm1,0.0F,max_val,false,s.blue);
      Fplot.fplot(sn_hist_internal2,0,hlm1,0.0F,max_val,false,s.blue);
      Fplot.fplot(sn_hist_cross12,0,hlm1,0.0F,max_val,false,s.blue);
        
      // The EMD values printed below are computed from these normalized arrays.
      ArrayUtils.normalizeArraySumToOne(sn_hist_internal1);
      ArrayUtils.normalizeArraySumToOne(sn_hist_internal2);
      ArrayUtils.normalizeArraySumToOne(sn_hist_cross12);
      
      Fplot.fplot(sn_hist_internal1,0,hlm1,0.0F,1.0F,false,s.blue);
      Fplot.fplot(sn_hist_internal2,0,hlm1,0.0F,1.0F,false,s.blue);
      Fplot.fplot(sn_hist_cross12,0,hlm1,0.0F,1.0F,false,s.blue);
            
      System.out.println(" EMD left: "+
			 earthMoversDistanceLeft(sn_hist_internal1,sn_hist_cross12)+
			 " "+earthMoversDistanceLeft(sn_hist_internal2,sn_hist_cross12)+
			 "  histogramEMDLeft: "+
			 histogramEMDLeft(bos1,bos2) ); 
    }
    
    /**
     * Single-object overloads wrap their arguments in one-element lists and forward to the list
     * form.
     */
    public static float histogramEMDLeft(BitmapObject bo1, BitmapObject bo2){
      DList bos1=new DList();
      bos1.add(bo1);
      DList bos2=new DList();
      bos2.add(bo2);
      return histogramEMDLeft(bos1,bos2);
    }
    
    public static float histogramEMDLeft(DList bos1, BitmapObject bo2){
        DList bos2=new DList();
	bos2.add(bo2);
        return histogramEMDLeft(bos1,bos2);
    }
    
    public static float histogramEMDLeft(BitmapObject bo1, DList bos2){
        DList bos1=new DList();
	bos1.add(bo1);
        return histogramEMDLeft(bos1,bos2);
    }
    
    /**
     * Scores how far the link-length profile between two groups falls behind each group's own
     * profile: it normalizes the three histograms, takes earthMoversDistanceLeft of each complete
     * histogram against the cross histogram and returns the larger. A group with no link length
     * falls back to its shortest external segment. No cross links at all gives 1000000F, above any
     * left EMD of normalized 50-bin histograms, which is at most 50.
     */
    public static float histogramEMDLeft(DList bos1, DList bos2){
        DList[] vrss_set=gatherVRSForTwoPotentialClustersHistogramOverlapComplete(bos1,bos2);
	DList vrss_complete1=vrss_set[0];
	DList vrss_complete2=vrss_set[1];
	DList vrss_cross12=vrss_set[2];
	
	float max_dist=0F;
	float max_val=0F;
	int[] dummy;
	dummy= new int[1];
	
	// scale normalized histograms:
	float[] sn_hist_complete1=compileVRSSNDistanceHistogram(vrss_complete1);
	float[] sn_hist_complete2=compileVRSSNDistanceHistogram(vrss_complete2);
	float[] sn_hist_cross12=compileVRSSNDistanceHistogram(vrss_cross12);
	
	// A false result here means the histogram had nothing to normalize; it is then rebuilt from
	// the group's shortest external segment.
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete1)){ // no total length

        VoronoiRidgeSegment shortest_vrs=
        returnShortestVoronoiRidgeSegmentAmongBOs(bos1); // fall back to the shortest external link
        sn_hist_complete1=compileVRSSNDistanceHistogram(shortest_vrs);
        // If the group has no external segment either, the fallback histogram is all zero; this is
        // logged and the zero histogram is still used below.
        if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete1)){
            DebugOutput.println("problem, no VoronoiRidgeSegment links for any BO in bos1: ");
            Util.printRawList(bos1);
        }
	}
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete2)){ // no total length in second BO group
        VoronoiRidgeSegment shortest_vrs=
        returnShortestVoronoiRidgeSegmentAmongBOs(bos2); // fall back to the shortest external link
        sn_hist_complete2=compileVRSSNDistanceHistogram(shortest_vrs);
        if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete2)){
            DebugOutput.println("problem, no VoronoiRidgeSegment links for any BO in bos2: ");
            Util.printRawList(bos2);
        }
	}
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12)){ // no total length from intersection
	  return 1000000F;
	}
	
	return Fmath.max(earthMoversDistanceLeft(sn_hist_complete1,sn_hist_cross12),
		   earthMoversDistanceLeft(sn_hist_complete2,sn_hist_cross12)); // worst
    }
    
    public static float histogramEMDLeftFFOs(FlowFieldObject ffo1, FlowFieldObject ffo2){
      DList ffos1=new DList();
      ffos1.add(ffo1);
      DList ffos2=new DList();
      ffos2.add(ffo2);
      return histogramEMDLeftFFOs(ffos1,ffos2);
    }
    
    public static float histogramEMDLeftFFOs(DList ffos1, FlowFieldObject ffo2){
      DList ffos2=new DList();
      ffos2.add(ffo2);
      return histogramEMDLeftFFOs(ffos1,ffos2);
    }
    
    public static float histogramEMDLeftFFOs(FlowFieldObject ffo1, DList ffos2){
      DList ffos1=new DList();
      ffos1.add(ffo1);
      return histogramEMDLeftFFOs(ffos1,ffos2);
    }
    
    /**
     * FlowFieldObject counterpart; the complete histograms here hold only external segments,
     * because the FlowFieldObject gatherer collects nothing else.
     */
    public static float histogramEMDLeftFFOs(DList ffos1, DList ffos2){
        DList[] vrss_set=gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(ffos1,ffos2);
	DList vrss_complete1=vrss_set[0];
	DList vrss_complete2=vrss_set[1];
	DList vrss_cross12=vrss_set[2];
	
	float max_dist=0F;
	float max_val=0F;
	int[] dummy;
	dummy= new int[1];
	
	// scale normalized histograms:
	float[] sn_hist_complete1=compileVRSSNDistanceHistogram(vrss_complete1);
	float[] sn_hist_complete2=compileVRSSNDistanceHistogram(vrss_complete2);
	float[] sn_hist_cross12=compileVRSSNDistanceHistogram(vrss_cross12);

	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete1)){ // no total length
	  VoronoiRidgeSegment shortest_vrs=
	    returnShortestVoronoiRidgeSegmentAmongFFOs(ffos1); // fall back to the shortest external link
	  sn_hist_complete1=compileVRSSNDistanceHistogram(shortest_vrs);
	  if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete1)){
            DebugOutput.println("problem, no VoronoiRidgeSegment links for any FFO in ffos1: ");
            Util.printRawList(ffos1);
          }
	}
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete2)){ // no total length in second FFO group
	  VoronoiRidgeSegment shortest_vrs=
	    returnShortestVoronoiRidgeSegmentAmongFFOs(ffos2); // fall back to the shortest external link
	  sn_hist_complete2=compileVRSSNDistanceHistogram(shortest_vrs);
	  if (!ArrayUtils.normalizeArraySumToOne(sn_hist_complete2)){
            DebugOutput.println("problem, no VoronoiRidgeSegment links for any FFO in ffos2: ");
            Util.printRawList(ffos2);
          }
	}
	if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12)){ // no total length from intersection
	  return 1000000F;
	}
	
	return Fmath.max(earthMoversDistanceLeft(sn_hist_complete1,sn_hist_cross12),
		   earthMoversDistanceLeft(sn_hist_complete2,sn_hist_cross12)); // worst
    }
    
    // bin indices
    public static float hist_bin_factor=VRS_HISTOGRAM_NBINS/(TokenGeometry.sizeLengthToScale(MAX_DELAUNAY_LINK_DIST)); 
    
    /**
     * Moves a histogram indexed by whole link length into the VRS_HISTOGRAM_NBINS scale bins: raw
     * bin i goes to the bin of sizeLengthToScale(i) times hist_bin_factor, clamped at 0. When
     * several raw bins land in one scale bin the later value replaces the earlier one; values are
     * not summed.
     */
    public static float[] scaleNormalizeDistanceHistogram(float[] dist_histogram){
        float[] snhist=new float[VRS_HISTOGRAM_NBINS];
        
        int hist_length=dist_histogram.length;
        
        float sn_dist;
        int sn_hist_bin_index;
        
        for (int i=0; i < hist_length; i++){
            sn_dist=Fmath.max(0,TokenGeometry.sizeLengthToScale((float)i));
            sn_hist_bin_index=(int)(sn_dist*hist_bin_factor);
            snhist[sn_hist_bin_index]=dist_histogram[i];
        }
        
        return snhist; 
    }
    
    /**
     * Returns 0 for an empty list.
     */
    public static float maxDistInVRSs(DList vrs_list){
	Enumeration iterator = vrs_list.elements();
	VoronoiRidgeSegment vrs;
	float max_dist=0F;
	while (iterator.hasMoreElements()){
	    vrs = (VoronoiRidgeSegment)iterator.nextElement();
      max_dist = Fmath.max(max_dist,vrs.m_del_link_length);
	}
	return max_dist;
    }
    
    /**
     * Returns null when no object in the list has an external segment; on equal lengths the first
     * one met is kept. compileVRSSNDistanceHistogram turns a null result into an all-zero
     * histogram.
     */
    public static VoronoiRidgeSegment returnShortestVoronoiRidgeSegmentAmongBOs(DList bo_list){    
        // among the external VRSs for all BOs in the list!
        
        VoronoiRidgeSegment shortest_vrs=null;
        float min_dist=10000000F;
        
        Enumeration bo_iterator=bo_list.elements();
	BitmapObject bo;
	while (bo_iterator.hasMoreElements()){
	    bo = (BitmapObject)bo_iterator.nextElement();
            
            Enumeration vrs_iterator=bo.getExternalVoronoiRidgeSegments().elements();
	    VoronoiRidgeSegment vrs;
            
	    while (vrs_iterator.hasMoreElements()){
                vrs = (VoronoiRidgeSegment)vrs_iterator.nextElement();
                
                if (vrs.m_del_link_length < min_dist){
                    min_dist=vrs.m_del_link_length;
                    shortest_vrs=vrs;
                }
                
            }
        }
        
        return shortest_vrs;
    }
    
   /**
    * FlowFieldObject counterpart with the same null and tie behaviour.
    */
   public static VoronoiRidgeSegment returnShortestVoronoiRidgeSegmentAmongFFOs(DList ffo_list){    
        // among the external VRSs for all FFOs in the list!
        
        VoronoiRidgeSegment shortest_vrs=null;
        float min_dist=10000000F;
        
        Enumeration ffo_iterator=ffo_list.elements();
	FlowFieldObject ffo;
	while (ffo_iterator.hasMoreElements()){
	    ffo = (FlowFieldObject)ffo_iterator.nextElement();
            
            Enumeration vrs_iterator=ffo.getExternalVoronoiRidgeSegments().elements();
	    VoronoiRidgeSegment vrs;
            
	    while (vrs_iterator.hasMoreElements()){
                vrs = (VoronoiRidgeSegment)vrs_iterator.nextElement();
                
                if (vrs.m_del_link_length < min_dist){
                    min_dist=vrs.m_del_link_length;
                    shortest_vrs=vrs;
                }
                
            }
        }
        
        return shortest_vrs;
    }
    
    /**
     * Single-object overloads wrap their arguments in one-element lists and forward to the list
     * form.
     */
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapComplete(BitmapObject bo1, BitmapObject bo2){
      DList bos1=new DList();
      bos1.add(bo1);
      DList bos2=new DList();
      bos2.add(bo2);
      return gatherVRSForTwoPotentialClustersHistogramOverlapComplete(bos1,bos2);
    }
    
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapComplete(DList bos1, BitmapObject bo2){
        DList bos2=new DList();
	bos2.add(bo2);
        return gatherVRSForTwoPotentialClustersHistogramOverlapComplete(bos1,bos2);
    }
    
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapComplete(BitmapObject bo1, DList bos2){
        DList bos1=new DList();
	bos1.add(bo1);
        return gatherVRSForTwoPotentialClustersHistogramOverlapComplete(bos1,bos2);
    }
    
    /**
     * Returns three lists: [0] the internal segments of group 1's objects plus their external
     * segments, [1] the same for group 2, [2] the segments running between an object of group 1
     * and one of group 2. A segment between the groups therefore shows up in all three.
     */
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapComplete(DList bos1, DList bos2){
	DList bos1_complete_vrss= new DList();
        DList bos2_complete_vrss= new DList();
        DList bos12_cross_vrss= new DList();
        DList[] res=new DList[3];
        
        DListIterator iterator1=bos1.elements();
        BitmapObject bo_a,bo_b;
        while (iterator1.hasMoreElements()){
            bo_a=(BitmapObject)iterator1.nextElement();
            // The internal list is cloned before the append, so Util.nappend receives a copy
            // rather than the object's own list.
            DList these_vrss=(DList)bo_a.getInternalVoronoiRidgeSegments().clone();
            bos1_complete_vrss=Util.nappend(bos1_complete_vrss,these_vrss);
            // now make sure we get the external link partners:
            DListIterator iterator2=
		bo_a.getExternalVoronoiRidgeSegments().elements();
            VoronoiRidgeSegment vrs;
            while (iterator2.hasMoreElements()){
                vrs=(VoronoiRidgeSegment)iterator2.nextElement();
                // An external segment shared by two objects of the same group is kept once; the
                // check is a linear contains scan.
                if (!bos1_complete_vrss.contains(vrs)){
                    bos1_complete_vrss.add(vrs); // add individual external links
                }
            }
        }
        res[0]=bos1_complete_vrss;
        
        iterator1=bos2.elements();
        while (iterator1.hasMoreElements()){
            bo_a=(BitmapObject)iterator1.nextElement();
            DList these_vrss=(DList)bo_a.getInternalVoronoiRidgeSegments().clone();
            bos2_complete_vrss=Util.nappend(bos2_complete_vrss,these_vrss);
            // now append the external links, avoiding duplicates
            
            DListIterator iterator2=bo_a.getExternalVoronoiRidgeSegments().elements();
            VoronoiRidgeSegment vrs;
            while (iterator2.hasMoreElements()){
                vrs=(VoronoiRidgeSegment)iterator2.nextElement();
                if (!bos2_complete_vrss.contains(vrs)){
                    bos2_complete_vrss.add(vrs);
                }
            }
        }
        res[1]=bos2_complete_vrss;
        
        iterator1=bos1.elements();
        while (iterator1.hasMoreElements()){
            bo_a=(BitmapObject)iterator1.nextElement();
            DListIterator iterator2=bos2.elements();
            while (iterator2.hasMoreElements()){
                bo_b=(BitmapObject)iterator2.nextElement();
                DList these_vrss=gatherVRSegmentsBetweenIVRSPair(bo_a,bo_b); // looks for any vrss that have both of the BOs as endpoints
                bos12_cross_vrss=Util.nappend(bos12_cross_vrss,these_vrss);
            }
        }
        res[2]=bos12_cross_vrss;
        
        return res;
    }
    
    public static DList gatherCrossVRSForTwoPotentialClustersHistogramOverlap(BitmapObject bo1, BitmapObject bo2){
      DList bos1=new DList();
      bos1.add(bo1);
      DList bos2=new DList();
      bos2.add(bo2);
      return gatherCrossVRSForTwoPotentialClustersHistogramOverlap(bos1,bos2);
    }
    public static DList gatherCrossVRSForTwoPotentialClustersHistogramOverlap(DList bos1, BitmapObject bo2){
      DList bos2=new DList();
      bos2.add(bo2);
      return gatherCrossVRSForTwoPotentialClustersHistogramOverlap(bos1,bos2);
    }    
    public static DList gatherCrossVRSForTwoPotentialClustersHistogramOverlap(BitmapObject bo1, DList bos2){
      DList bos1=new DList();
      bos1.add(bo1);
      return gatherCrossVRSForTwoPotentialClustersHistogramOverlap(bos1,bos2);
    } 
    /**
     * Only the cross part of the complete gatherer: for every pair of one object from each group,
     * the segments between them, appended in group order.
     */
    public static DList gatherCrossVRSForTwoPotentialClustersHistogramOverlap(DList bos1, DList bos2){
      DList bos12_cross_vrss=new DList();
      BitmapObject bo_a,bo_b;
      DListIterator iterator1=bos1.elements();
      while (iterator1.hasMoreElements()){
	bo_a=(BitmapObject)iterator1.nextElement();
	DListIterator iterator2=bos2.elements();
	while (iterator2.hasMoreElements()){
	  bo_b=(BitmapObject)iterator2.nextElement();
	  DList these_vrss=gatherVRSegmentsBetweenIVRSPair(bo_a,bo_b);
	  bos12_cross_vrss=Util.nappend(bos12_cross_vrss,these_vrss);
	}
      }
      return bos12_cross_vrss;
    }
    
    
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(FlowFieldObject ffo1, FlowFieldObject ffo2){
      DList ffos1=new DList();
      ffos1.add(ffo1);
      DList ffos2=new DList();
      ffos2.add(ffo2);
      return gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(ffos1,ffos2);
    }
    
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(DList ffos1, FlowFieldObject ffo2){
        DList ffos2=new DList();
	ffos2.add(ffo2);
        return gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(ffos1,ffos2);
    }
    
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(FlowFieldObject ffo1, DList ffos2){
        DList ffos1=new DList();
	ffos1.add(ffo1);
        return gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(ffos1,ffos2);
    }
    
    /**
     * FlowFieldObject version: only external segments go into [0] and [1], and [2] matches pairs
     * through the m_ffo fields.
     */
    public static DList[] gatherVRSForTwoPotentialClustersHistogramOverlapCompleteFFOs(DList ffos1, DList ffos2){
	DList ffos1_complete_vrss= new DList();
        DList ffos2_complete_vrss= new DList();
        DList ffos12_cross_vrss= new DList();
        DList[] res=new DList[3];
        
        DListIterator iterator1=ffos1.elements();
        FlowFieldObject ffo_a,ffo_b;
        while (iterator1.hasMoreElements()){
	  ffo_a=(FlowFieldObject)iterator1.nextElement();
	  DList these_vrss=new DList();
	  // only the external link partners are gathered:
	  DListIterator iterator2=ffo_a.getExternalVoronoiRidgeSegments().elements();
	  
	  
	  VoronoiRidgeSegment vrs;
	  while (iterator2.hasMoreElements()){
	    vrs=(VoronoiRidgeSegment)iterator2.nextElement();
	    if (!ffos1_complete_vrss.contains(vrs)){
	      ffos1_complete_vrss.add(vrs); // add individual external links
	    }
	  }
        }
        res[0]=ffos1_complete_vrss;
        
        iterator1=ffos2.elements();
        while (iterator1.hasMoreElements()){
	  ffo_a=(FlowFieldObject)iterator1.nextElement();
	  DList these_vrss=new DList();
	  // append the external links, avoiding duplicates
	  
	  DListIterator iterator2=ffo_a.getExternalVoronoiRidgeSegments().elements();
	  VoronoiRidgeSegment vrs;
	  while (iterator2.hasMoreElements()){
	    vrs=(VoronoiRidgeSegment)iterator2.nextElement();
	    if (!ffos2_complete_vrss.contains(vrs)){
	      ffos2_complete_vrss.add(vrs);
	    }
	  }
        }
        res[1]=ffos2_complete_vrss;
        
        iterator1=ffos1.elements();
        while (iterator1.hasMoreElements()){
	  ffo_a=(FlowFieldObject)iterator1.nextElement();
	  DListIterator iterator2=ffos2.elements();
	  while (iterator2.hasMoreElements()){
	    ffo_b=(FlowFieldObject)iterator2.nextElement();
	    DList these_vrss=gatherVRSegmentsBetweenFFOPair(ffo_a,ffo_b); // looks for any vrss that have both of the FFOs as endpoints
	    ffos12_cross_vrss=Util.nappend(ffos12_cross_vrss,these_vrss);
	  }
        }
        res[2]=ffos12_cross_vrss;
        return res;
    }
    
    /**
     * Matches on m_ffo1 and m_ffo2, in either order; only segments from the FlowFieldObject
     * builder have them set.
     */
    private static DList gatherVRSegmentsBetweenFFOPair(FlowFieldObject ffo1, FlowFieldObject ffo2){
	DList res=new DList();
	Enumeration iterator=ffo1.getExternalVoronoiRidgeSegments().elements();
	while (iterator.hasMoreElements()){
	  VoronoiRidgeSegment vrs=(VoronoiRidgeSegment)iterator.nextElement();
	  if ((vrs.m_ffo1==ffo1 && vrs.m_ffo2==ffo2) ||
	      (vrs.m_ffo1==ffo2 && vrs.m_ffo2==ffo1)){
	    res.add(vrs);
	  }
	}
	return res;
    }
    
    // returns the earth mover's distance between two paired arrays of
    // SNDistanceHistograms
    
    public static float earthMoversDistance(float[] ref_dist,float[] test_dist){ 
        // surplus is the surplus accumulating at any index of the test distribution
        
        int stop=ref_dist.length-1; // arrays must be identical!
        float surplus=0.0F;
        float this_bin_diff;
        float integrated_work=0.0F;
        float res=0;
        // One-dimensional EMD as the sum of absolute running differences: ref [1,0,0] and test
        // [0,0,1] give running sums -1, -1, 0 and a cost of 2. test must be at least as long as
        // ref.
        for (int i=0; i<=stop; i++){
            this_bin_diff = test_dist[i]-ref_dist[i];
            surplus += this_bin_diff;
            integrated_work += Fmath.abs(surplus); // pay for all surplus, left+right
        }
        return integrated_work;
    }
    
    /**
     * Charges only bins where the running total of test lags that of ref: ref [1,0,0] with test
     * [0,0,1] costs 2, but ref [0,0,1] with test [1,0,0] costs 0, since every running sum is 0 or
     * positive.
     */
    public static float earthMoversDistanceLeft(float[] ref_dist,float[] test_dist){ 
      // surplus is the surplus accumulating at any index of the test distribution
      
      int stop=ref_dist.length-1; // arrays must be identical!
      float surplus=0.0F;
      float this_bin_diff;
      float integrated_work=0.0F;
      float res=0;
      for (int i=0; i<=stop; i++){
	this_bin_diff = test_dist[i]-ref_dist[i];
	surplus += this_bin_diff;
	if (surplus<0F){ integrated_work += Fmath.abs(surplus); } // pay for negative surplus only
      }
      return integrated_work;
    }
    
    
    /**
     * Compares test bin i+1 with ref bin i over all but the last ref bin: ref [1,0,0] and test
     * [0,1,0] line up and cost 0. test must have at least as many bins as ref.
     */
    public static float earthMoversDistanceLeftOffset1(float[] ref_dist,float[] test_dist){ 
        // surplus is the surplus accumulating at any index of the test distribution
        
        int stop=ref_dist.length-2; 
        float surplus=0.0F;
        float this_bin_diff;
        float integrated_work=0.0F;
        float res=0;
        for (int i=0; i<=stop; i++){
            
            this_bin_diff = test_dist[i+1]-ref_dist[i]; // shifted by one!
            
            surplus += this_bin_diff;
            if (surplus<0F){ integrated_work += Fmath.abs(surplus); } // pay for negative surplus only
        }
        return integrated_work;
    }
    
    // *****************************************************************\
    
    public static ArrayList<VoronoiRidgeSegment> dtRidgeSegmentsBetweenIVRSsLocs(ArrayList<IVoronoiRidgeSegment> ivrs_list){
      
      // Builds segments between different objects from the location points gathered for them;
      // links between two points of the same owner are skipped, so no internal segments arise
      // here.
      ArrayList<VoronoiRidgeSegment> vrs_list=new ArrayList<VoronoiRidgeSegment>();
      // List of Voronoi ridge segments between different IVoronoiRidgeSegment objects

	Iterator<IVoronoiRidgeSegment> ivrs_iterator=ivrs_list.iterator();

	IVoronoiRidgeSegment ivrs;
	while (ivrs_iterator.hasNext()){
	  ivrs=ivrs_iterator.next();
	  // Earlier links are cleared so registration at the end leaves only this run's segments.
	  ivrs.clearVoronoiRidgeSegmentLinks();
	}
      
	// Progress is logged only for inputs above 10000 objects.
	if (ivrs_list.size()>10000){
	  DebugOutput.println("dtRidgeSegmentsBetweenIVRSsLocs on "+ivrs_list.size()+
			      " IVoronoiRidgeSegment objects");
	}
      
	// The list is passed through a raw ArrayList cast to fit the parameter type; its elements must
	// be RufConcreteObjects.
	ArrayList<Point> pts = RufConcreteObject.gatherRCOsLocPoints((ArrayList<? extends RufConcreteObject>)(ArrayList)ivrs_list);
      
	DelaunayTriangulation dt=
	  DelaunayTriangulation.delaunayTriangulateReturnTriangulation(pts);
      
	dt.GetVoronoiDiagram();

	if (ivrs_list.size()>10000){
	  DebugOutput.println("dt done, creating VRSs");
	}
	m_point_list=pts;
	m_dt=dt;
      
	for (int i = 0; i < dt.size(); i+=4) {
	  // get quad-edges:
	  DelaunayEdge de = dt.elementAt(i);    // primal 
	  DelaunayEdge ve = dt.elementAt(i+1);  // dual
	  
	  if (de.isInfinite()) {
	    Point lp1=(Point)(de.Org()).getRefObject();
	    Point lp2=(Point)(de.Dest()).getRefObject();
	    
	    float lp_dist=Geometry.twoPointDistance(lp1,lp2);
	    
	    DelaunayGraphPoint ve1 = ve.Org();
	    DelaunayGraphPoint ve2 = ve.Dest();
	    
	    // The owner check comes before the acceptance test, so same-owner links never have their
	    // Voronoi endpoints clipped.
	    if (lp1.getOwningObject()!=lp2.getOwningObject()){
		if (delaunayLinkVoronoiEdgeOkP_II(lp1,lp2,
					       lp_dist,
					       ve1,ve2)){
                    VoronoiRidgeSegment vrs=new VoronoiRidgeSegment();
		  
		    vrs.m_del_link_point1=lp1;
		    vrs.m_del_link_point2=lp2;
		    vrs.m_rco1=
			(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point1).getOwningObject();
                    vrs.m_rco2=
					(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point2).getOwningObject();

		  
		    vrs.m_voronoi_endpoint1=ve1;
		    vrs.m_voronoi_endpoint2=ve2;
		  
		    vrs.m_del_link_length=lp_dist;
		    vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
		    vrs.m_del_link_orientation=
		      Fmath.atan2(lp2.getYf()-lp1.getYf(),lp1.getXf()-lp2.getXf());
		    vrs.stuffPose();
		    vrs_list.add(vrs);
		}
	    }
	  }
	  
	}
      
	tellIVRSsAboutTheirVoronoiRidgeSegments(vrs_list);

	return vrs_list;
      
    }
    
    /**
     * DList form of dtRidgeSegmentsBetweenIVRSsLocs with the same clearing, owner check and
     * acceptance test.
     */
    public static DList dtRidgeSegmentsBetweenIVRSsLocsDL(DList ivrs_list){
      DList vrs_list=new DList();
      // List of Voronoi ridge segments between different IVoronoiRidgeSegment objects
      IVoronoiRidgeSegment ivrs;
      Enumeration iterator=ivrs_list.elements();
      while (iterator.hasMoreElements()){
	ivrs=(IVoronoiRidgeSegment)iterator.nextElement();
	ivrs.clearVoronoiRidgeSegmentLinks();
      }
      if (ivrs_list.size()>10000){
	DebugOutput.println("dtRidgeSegmentsBetweenIVRSsLocs on "+ivrs_list.size()+
			    " IVoronoiRidgeSegment objects");
      }
      DList pts = RufConcreteObject.gatherRCOsLocPoints(ivrs_list);
      DelaunayTriangulation dt=
	DelaunayTriangulation.delaunayTriangulateReturnTriangulation(pts);
      dt.GetVoronoiDiagram();
      if (ivrs_list.size()>10000){
	DebugOutput.println("dt done, creating VRSs");
      }
      m_point_list_dl=pts;
      m_dt=dt;
      for (int i = 0; i < dt.size(); i+=4) {
	// get quad-edges:
	DelaunayEdge de = dt.elementAt(i);    // primal 
	DelaunayEdge ve = dt.elementAt(i+1);  // dual
	if (de.isInfinite()) {
	  Point lp1=(Point)(de.Org()).getRefObject();
	  Point lp2=(Point)(de.Dest()).getRefObject();
	  float lp_dist=Geometry.twoPointDistance(lp1,lp2);
	  DelaunayGraphPoint ve1 = ve.Org();
	  DelaunayGraphPoint ve2 = ve.Dest();
	  if (lp1.getOwningObject()!=lp2.getOwningObject()){
	    if (delaunayLinkVoronoiEdgeOkP_II(lp1,lp2,lp_dist,ve1,ve2)){
	      VoronoiRidgeSegment vrs=new VoronoiRidgeSegment();
	      vrs.m_del_link_point1=lp1;
	      vrs.m_del_link_point2=lp2;
	      vrs.m_rco1=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point1).getOwningObject();
	      vrs.m_rco2=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point2).getOwningObject();
	      vrs.m_voronoi_endpoint1=ve1;
	      vrs.m_voronoi_endpoint2=ve2;
	      vrs.m_del_link_length=lp_dist;
	      vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
	      vrs.m_del_link_orientation=
		Fmath.atan2(lp2.getYf()-lp1.getYf(),lp1.getXf()-lp2.getXf());
	      vrs.stuffPose();
	      vrs_list.add(vrs);
	    }
	  }
	}
      }
      tellIVRSsAboutTheirVoronoiRidgeSegments(vrs_list);
      return vrs_list;
    }
    
    	/**
    	 * Builds segments from caller-supplied sample points, each of which must be a Point whose
    	 * owner is an IVoronoiRidgeSegment. Unlike the location-based builders it does not clear
    	 * the owners' earlier links, so callers that need fresh link lists clear them first.
    	 */
    	public static DList dtRidgeSegmentsBetweenIVRSsSamplePoints(DList sample_pts){
	    DList vrs_list=new DList();
	    // List of Voronoi ridge segments between different IVoronoiRidgeSegment objects
	    if (sample_pts.size()>10000){
		DebugOutput.println("dtRidgeSegmentsBetweenIVRSsSamplePoints on "+sample_pts.size()+
				    " IVoronoiRidgeSegment sample points");
	    }
	    DelaunayTriangulation dt=
		DelaunayTriangulation.delaunayTriangulateReturnTriangulation(sample_pts);
	    dt.GetVoronoiDiagram();
	    if (sample_pts.size()>10000){
		DebugOutput.println("dt done, creating VRSs");
	    }
	    m_point_list_dl=sample_pts;
	    m_dt=dt;
	    for (int i = 0; i < dt.size(); i+=4) {
		// get quad-edges:
		DelaunayEdge de = dt.elementAt(i);    // primal 
		DelaunayEdge ve = dt.elementAt(i+1);  // dual
		if (de.isInfinite()) {
		    Point lp1=(Point)(de.Org()).getRefObject();
		    Point lp2=(Point)(de.Dest()).getRefObject();
		    float lp_dist=Geometry.twoPointDistance(lp1,lp2);
		    DelaunayGraphPoint ve1 = ve.Org();
		    DelaunayGraphPoint ve2 = ve.Dest();
		    if (lp1.getOwningObject()!=lp2.getOwningObject()){
			if (delaunayLinkVoronoiEdgeOkP_II(lp1,lp2,lp_dist,ve1,ve2)){
			    VoronoiRidgeSegment vrs=new VoronoiRidgeSegment();
			    vrs.m_del_link_point1=lp1;
			    vrs.m_del_link_point2=lp2;
			    vrs.m_rco1=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point1).getOwningObject();
			    vrs.m_rco2=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point2).getOwningObject();
			    vrs.m_voronoi_endpoint1=ve1;
			    vrs.m_voronoi_endpoint2=ve2;
			    vrs.m_del_link_length=lp_dist;
			    vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
			    vrs.m_del_link_orientation=
				Fmath.atan2(lp2.getYf()-lp1.getYf(),lp1.getXf()-lp2.getXf());
			    vrs.stuffPose();
			    vrs_list.add(vrs);
			}
		    }
		}
	    }
	    tellIVRSsAboutTheirVoronoiRidgeSegments(vrs_list);
	    return vrs_list;
	}
    
    /**
     * Triangulates the objects' bounding-box midpoints. A link between different owners is kept
     * when the _II test accepts it or when it is shorter than MIN_DEL_LINK_LENGTH_II, which the
     * test itself rejects; the test runs first and clips endpoints only for links long enough to
     * pass its length check.
     */
    public static DList dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(DList ivrs_list){
      DList vrs_list=new DList();
      // List of Voronoi ridge segments between different IVoronoiRidgeSegment objects
      IVoronoiRidgeSegment ivrs;
      Enumeration iterator=ivrs_list.elements();
      while (iterator.hasMoreElements()){
	ivrs=(IVoronoiRidgeSegment)iterator.nextElement();
	ivrs.clearVoronoiRidgeSegmentLinks();
      }
      if (ivrs_list.size()>10000){
	DebugOutput.println("dtRidgeSegmentsBetweenIVRSssLocs on "+ivrs_list.size()+
			    " IVoronoiRidgeSegment objects");
      }
      // Here the point list is stored before triangulating rather than after.
      DList pts = RufConcreteObject.gatherRCOsBBoxMidpointLocPointsDL(ivrs_list);
      m_point_list_dl=pts;
      DelaunayTriangulation dt=
	DelaunayTriangulation.delaunayTriangulateReturnTriangulation(pts);
      dt.GetVoronoiDiagram();
      if (ivrs_list.size()>10000){
	DebugOutput.println("dt done, creating VRSs");
      }
      m_dt=dt;
      for (int i = 0; i < dt.size(); i+=4) {
	// get quad-edges:
	DelaunayEdge de = dt.elementAt(i);    // primal 
	DelaunayEdge ve = dt.elementAt(i+1);  // dual
	if (de.isInfinite()) {
	  Point lp1=(Point)(de.Org()).getRefObject();
	  Point lp2=(Point)(de.Dest()).getRefObject();
	  float lp_dist=Geometry.twoPointDistance(lp1,lp2);
	  DelaunayGraphPoint ve1 = ve.Org();
	  DelaunayGraphPoint ve2 = ve.Dest();
	  // very short links are kept as well
	  if (lp1.getOwningObject()!=lp2.getOwningObject() &&
	      (delaunayLinkVoronoiEdgeOkP_II(lp1,lp2,lp_dist,ve1,ve2) || lp_dist<MIN_DEL_LINK_LENGTH_II)){
	    VoronoiRidgeSegment vrs=new VoronoiRidgeSegment();
	    vrs.m_del_link_point1=lp1;
	    vrs.m_del_link_point2=lp2;
	    vrs.m_rco1=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point1).getOwningObject();
	    vrs.m_rco2=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point2).getOwningObject();
	    vrs.m_voronoi_endpoint1=ve1;
	    vrs.m_voronoi_endpoint2=ve2;
	    vrs.m_del_link_length=lp_dist;
	    vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
	    vrs.m_del_link_orientation=
	      Fmath.atan2(lp2.getYf()-lp1.getYf(),lp1.getXf()-lp2.getXf());
	    vrs.stuffPose();
	    vrs_list.add(vrs);
	  }
	}
      }
      tellIVRSsAboutTheirVoronoiRidgeSegments(vrs_list);
      return vrs_list;
    }
    
    /**
     * ArrayList form of the bounding-box-midpoint builder with the same keep rule for very short
     * links.
     */
    public static ArrayList<VoronoiRidgeSegment> dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(ArrayList<IVoronoiRidgeSegment> ivrs_list){
      ArrayList<VoronoiRidgeSegment> vrs_list=new ArrayList<VoronoiRidgeSegment>();
      // List of Voronoi ridge segments between different IVoronoiRidgeSegment objects
      Iterator<IVoronoiRidgeSegment> ivrs_iterator=ivrs_list.iterator();
      IVoronoiRidgeSegment ivrs;
      while (ivrs_iterator.hasNext()){
	ivrs=ivrs_iterator.next();
	ivrs.clearVoronoiRidgeSegmentLinks();
      }
      if (ivrs_list.size()>10000){
	DebugOutput.println("dtRidgeSegmentsBetweenIVRSssLocs on "+ivrs_list.size()+
			    " IVoronoiRidgeSegment objects");
      }
      // The list is passed through a raw ArrayList cast to fit the parameter type; its elements
      // must be RufConcreteObjects.
      ArrayList<Point> pts = RufConcreteObject.gatherRCOsBBoxMidpointLocPoints((ArrayList<RufConcreteObject>)(ArrayList)ivrs_list);
      m_point_list=pts;
      DelaunayTriangulation dt=
	DelaunayTriangulation.delaunayTriangulateReturnTriangulation(pts);
      dt.GetVoronoiDiagram();
      if (ivrs_list.size()>10000){
	DebugOutput.println("dt done, creating VRSs");
      }
      m_dt=dt;
      for (int i = 0; i < dt.size(); i+=4) {
	// get quad-edges:
	DelaunayEdge de = dt.elementAt(i);    // primal 
	DelaunayEdge ve = dt.elementAt(i+1);  // dual
	if (de.isInfinite()) {
	  Point lp1=(Point)(de.Org()).getRefObject();
	  Point lp2=(Point)(de.Dest()).getRefObject();
	  float lp_dist=Geometry.twoPointDistance(lp1,lp2);
	  DelaunayGraphPoint ve1 = ve.Org();
	  DelaunayGraphPoint ve2 = ve.Dest();
	  // very short links are kept as well
	  if (lp1.getOwningObject()!=lp2.getOwningObject() &&
	      (delaunayLinkVoronoiEdgeOkP_II(lp1,lp2,lp_dist,ve1,ve2) || lp_dist<MIN_DEL_LINK_LENGTH_II)){
	    VoronoiRidgeSegment vrs=new VoronoiRidgeSegment();
	    vrs.m_del_link_point1=lp1;
	    vrs.m_del_link_point2=lp2;
	    vrs.m_rco1=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point1).getOwningObject();
	    vrs.m_rco2=(IVoronoiRidgeSegment)((Point)vrs.m_del_link_point2).getOwningObject();
	    vrs.m_voronoi_endpoint1=ve1;
	    vrs.m_voronoi_endpoint2=ve2;
	    vrs.m_del_link_length=lp_dist;
	    vrs.m_voronoi_edge_length=Geometry.twoPointDistance(ve1,ve2);
	    vrs.m_del_link_orientation=
	      Fmath.atan2(lp2.getYf()-lp1.getYf(),lp1.getXf()-lp2.getXf());
	    vrs.stuffPose();
	    vrs_list.add(vrs);
	  }
	}
      }
      tellIVRSsAboutTheirVoronoiRidgeSegments(vrs_list);
      return vrs_list;
    }
    
    /**
     * A single shared comparator instance, created once when the class is initialized.
     */
    public static VoronoiRidgeSegmentDirComparator m_VRSDC_direction_comparator= new VoronoiRidgeSegmentDirComparator();
    
}
