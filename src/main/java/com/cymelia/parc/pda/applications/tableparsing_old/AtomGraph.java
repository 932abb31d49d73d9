package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.DirectedEdge;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.layout2.WhiteSpaceWrapper;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Graph of neighbouring bitmap objects. Once buildAtomGraph has run, m_vrsls_edges,
 * m_edgelinesegments, m_edgeAngles and m_edgeweights are parallel lists, and entry i of each
 * describes the same edge.
 */
public class AtomGraph {
  //////////////////////////////////////////////////
  //
  // Members
  //
  //////////////////////////////////////////////////
  // all edges, each as a neighbor node pair (connected by a VRSL)
  DList m_vrsls_edges;
 
  // all edge as LineSegment objects
  DList m_edgelinesegments;
  
  // mapping each neighbor node pair to an edge weight
  DList m_edgeweights;
  
  // The angle between each edge to the x axis
  DList m_edgeAngles;
  
  //////////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////////
  public AtomGraph() {}
  
  public AtomGraph(DList vrsls_edges) {
    m_vrsls_edges = vrsls_edges;
  }
  
  public AtomGraph(DList vrsls_edges, DList edgeweights) {
    m_vrsls_edges = vrsls_edges;
    m_edgeweights = edgeweights;
  }

  public AtomGraph(DList vrsls_edges, DList edgeweights, DList edgeAngles) {
    m_vrsls_edges = vrsls_edges;
    m_edgeweights = edgeweights;
    m_edgeAngles = edgeAngles;
  }
  
  public AtomGraph(DList vrsls_edges, DList edgeweights, DList edgeAngles, DList edgelinesegments) {
    m_vrsls_edges = vrsls_edges;
    m_edgeweights = edgeweights;
    m_edgeAngles = edgeAngles;
    m_edgelinesegments = edgelinesegments;
  }

  public DList getNeighborNodePairs() { return m_vrsls_edges; }
  public void setNeighborNodePairs(DList vrsls_edges) { m_vrsls_edges = vrsls_edges; }

  public DList getEdgeLineSegments() { return m_edgelinesegments; }
  public void setEdgeLineSegments(DList edgelinesegs) { m_edgelinesegments = edgelinesegs; }

  public DList getEdgeWeights() { return m_edgeweights; }
  public void setEdgeWeights(DList edgeweights) { m_edgeweights = edgeweights; }
  
  public DList getEdgeAngles() { return m_edgeAngles; }
  public void setEdgeAngles(DList edgeAngles) { m_edgeAngles = edgeAngles; }
  
  //
  // (0) Constructing an Atom-Graph = A set of edges
  //
  public void buildAtomGraph(Bitmap[] bmps,
                             DList bo_dlist,
                             DList separators,
                             double[] avgccsize,
                             KernelHistogram1D xProjProfile,
                             KernelHistogram1D yProjProfile) {
    
        
    // (1) build list of neighboring atom pairs
    DList listNeighborAtomPairs = new DList();
    
    // (1)-1 compute the Voronoi ridge segments between the
    //       bounding box midpoint locations of the objects
    VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(bo_dlist);
    
    // (1)-2 consolidate the objects and the ridge segments in between into links
    BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(bo_dlist);
    
    //       BitmapObj::s pointed by these VRSLinks
    //       are from the orig. bo list passed in
    listNeighborAtomPairs = BitmapObjectVoronoiRidgeSegmentLink.getBOsBOVRSLinks(bo_dlist);
    // some of these pairs of atoms may be cut apart by separators,
    // which is handled below
    
    
    // (2) line separators
    
    // (2)-1 Horizontal line separators
    DList hlines = new DList();
    // bmps[0] is searched for white space, bmps[1] for horizontal lines and bmps[2] for vertical
    // lines, so the array needs at least three bitmaps.
    hlines = bmps[1].connectedFiguresContourOnlyReturnBitmaps(ConnectedFigure2.m_default_connectivity);
    
    // (2)-2 Vertical line separators
    DList vlines = new DList();
    vlines = bmps[2].connectedFiguresContourOnlyReturnBitmaps(ConnectedFigure2.m_default_connectivity);
    
    // insert these line separators into the given separator list
    
    Enumeration Iterator1 = hlines.elements();
    while(Iterator1.hasMoreElements()) {
      Bitmap im = (Bitmap)Iterator1.nextElement();
      BoundingBox bbox = im.getBBox();
      // Separators are appended to the caller's list, which therefore grows on every call.
      Separator sep = new Separator(Separator.SEPARATORTYPE.LINE, bbox);
      separators.add(sep);
    }
    
    Iterator1 = vlines.elements();
    while(Iterator1.hasMoreElements()) {
      Bitmap im = (Bitmap)Iterator1.nextElement();
      BoundingBox bbox = im.getBBox();
      Separator sep = new Separator(Separator.SEPARATORTYPE.LINE, bbox);
      separators.add(sep);
    }
    
    
    // (3) white space separators
    System.out.println("Detecting white space...");
    float min_aspect = 0.05f;
    float max_aspect = 10000f;
    float min_bbWidth = 1f;
    float min_bbHeight = 1f;
    
    // (3)-1 horizontal white spaces
    // minimum aspect ratio = 0.05f
    TreeSet<BoundingBox> whiteSpacesHor = WhiteSpaceWrapper.getWhiteSpaces(bmps[0],
        min_aspect,
        max_aspect,
        min_bbWidth,
        min_bbHeight);
    TreeSet<BoundingBox> setTrueWSBBox =
      Utils.removeSpuriousWhiteSpace(whiteSpacesHor, 2, avgccsize[0], avgccsize[1]);
    
    Iterator itbbox = setTrueWSBBox.iterator();
    while(itbbox.hasNext()) {
      BoundingBox wsbbox = (BoundingBox)itbbox.next();
      Separator sep = new Separator(Separator.SEPARATORTYPE.WHITESPACE, wsbbox);
      separators.add(sep);
    }
    
    // (3)-2 vertical white spaces
    min_aspect = 3f;
    // Vertical gaps need an aspect ratio of at least 3, and the spurious-gap filter below uses 1.5
    // times the average sizes.
    TreeSet<BoundingBox> whiteSpacesVer = WhiteSpaceWrapper.getWhiteSpaces(bmps[0],
        min_aspect,
        max_aspect,
        min_bbWidth,
        min_bbHeight);
    setTrueWSBBox =
      Utils.removeSpuriousWhiteSpace(whiteSpacesVer, 2, avgccsize[0]*1.5, avgccsize[1]*1.5);
    
    itbbox = setTrueWSBBox.iterator();
    while(itbbox.hasNext()) {
      BoundingBox wsbbox = (BoundingBox)itbbox.next();
      Separator sep = new Separator(Separator.SEPARATORTYPE.WHITESPACE, wsbbox);
      separators.add(sep);
    }
    
    // (4) keep only the edges not cut by any separator
    DList vrsls_remain = pruneGraphEdgesBySeparators(listNeighborAtomPairs, separators);
    // Edges cut by any separator, whether passed in or found above, are dropped before weighting,
    // so the angle, weight and segment lists cover only the surviving edges.
    m_vrsls_edges = vrsls_remain;
    

    // (5) compute the line segment, angle and weight of each remaining edge
    double xprojprofilebinHmax = xProjProfile.findBinHeightMaximum();
    double yprojprofilebinHmax = yProjProfile.findBinHeightMaximum();
    
    DList edgeweights = new DList();
    DList edgeangles = new DList();
    DList edgelinesegs = new DList();
    
    Enumeration iterEdge = m_vrsls_edges.elements(); 
    while(iterEdge.hasMoreElements()) {
      BitmapObjectVoronoiRidgeSegmentLink vrsl =
        (BitmapObjectVoronoiRidgeSegmentLink) iterEdge.nextElement();
      
      // the source is the left end point of the edge,
      // or, for equal x, the one with the larger y
      Point ptSrc, ptDes;
      
      // The source has the smaller x, and on a tie the larger y. The horizontal branch of
      // computeEdgeWeightFromEdgeLengthAndProjectionProfile relies on the source x not exceeding
      // the destination x.
      if(((BitmapObject)vrsl.getRO1()).getLoc().getXf() < ((BitmapObject)vrsl.getRO2()).getLoc().getXf()) {
        ptSrc = ((BitmapObject)vrsl.getRO1()).getLoc();
        ptDes = ((BitmapObject)vrsl.getRO2()).getLoc();
      } else if(((BitmapObject)vrsl.getRO1()).getLoc().getXf() == ((BitmapObject)vrsl.getRO2()).getLoc().getXf()) {
        if(((BitmapObject)vrsl.getRO1()).getLoc().getYf() > ((BitmapObject)vrsl.getRO2()).getLoc().getYf()) {
          ptSrc = ((BitmapObject)vrsl.getRO1()).getLoc();
          ptDes = ((BitmapObject)vrsl.getRO2()).getLoc();          
        } else {
          ptDes = ((BitmapObject)vrsl.getRO1()).getLoc();
          ptSrc = ((BitmapObject)vrsl.getRO2()).getLoc();         
        }
      } else {
        ptDes = ((BitmapObject)vrsl.getRO1()).getLoc();
        ptSrc = ((BitmapObject)vrsl.getRO2()).getLoc();         
      }
      
      // add this edge
      LineSegment lns = new LineSegment(ptSrc, ptDes);
      edgelinesegs.add(lns);
      
      // for each edge, compute the weight
      DirectedEdge edge = new DirectedEdge(ptSrc, ptDes);
      // The DirectedEdge angle is stored negated, and the |angle| < PI/4 split below does not
      // depend on the sign.
      double angle = -edge.getAngle();

      edgeangles.add(angle);
      
      double weight;

      // mostly horizontal edges use the x projection profile,
      // the others the y projection profile
      if(Math.abs(angle) < Math.PI/4) {
        
        // avgccsize[0] is the length caliper for mostly horizontal edges, and avgccsize[1] is the
        // caliper for the rest.
        weight =
          computeEdgeWeightFromEdgeLengthAndProjectionProfile(ptSrc,
              ptDes,
              avgccsize[0],
              0,
              xProjProfile,
              xprojprofilebinHmax);
        
      } else {
        weight =
          computeEdgeWeightFromEdgeLengthAndProjectionProfile(ptSrc,
              ptDes,
              avgccsize[1],
              1,
              yProjProfile,
              yprojprofilebinHmax);
      }
      edgeweights.add(weight);
    }
    setEdgeAngles(edgeangles);
    setEdgeWeights(edgeweights);
    setEdgeLineSegments(edgelinesegs);
  }
  

  // Weight blending an edge length term and the minimum projection profile
  // bin height along the edge
  public static double computeEdgeWeightFromEdgeLengthAndProjectionProfile(Point ptSrc,
      Point ptDes,
      double lengthCaliper,
      int nOrientation,
      KernelHistogram1D projProfile,
      double binHeightCaliper) {
    double len = ptSrc.distanceTo(ptDes);
    
    // length weight: 1 for short edges, decaying exponentially beyond the caliper
    double dLenWeight;

    // When len equals the caliper, both branches give 1, so the length weight is continuous.
    if(len < lengthCaliper) {
      
      dLenWeight = 1.;
      
    } else {

      double thetaLen;
      if(nOrientation == 0)
        thetaLen =
          -Math.log(Parameters.m_edgeLengthFactorHorizontal) / lengthCaliper;
      else
        thetaLen =
          -Math.log(Parameters.m_edgeLengthFactorVertical) / lengthCaliper;
      // Example: with a caliper of 10 and a factor of 0.5, theta is ln2/10, and a length of 20
      // gives exp(-ln2) = 0.5. The factor is therefore the weight at twice the caliper length.
      dLenWeight = Math.exp(thetaLen*(lengthCaliper-len));
      
    }
    
    
    // profile weight
    double dProfWeight; 
    // translate ptSrc and ptDes to be on the profile bin #
    int start, end;
    // Horizontal bins are taken in the given order, so ptSrc must not lie to the right of ptDes.
    // If it does, the loop runs zero times and minBinH stays Double.MAX_VALUE. Vertical ends are
    // ordered with min and max because the source may be above or below the destination.
    if(nOrientation == 0) {
      start = projProfile.binIndex(ptSrc.getXf());
      end = projProfile.binIndex(ptDes.getXf());
    } else {
      start = Math.min(projProfile.binIndex(ptSrc.getYf()),
          projProfile.binIndex(ptDes.getYf()));
      end = Math.max(projProfile.binIndex(ptSrc.getYf()),
          projProfile.binIndex(ptDes.getYf()));
    }
    
    // The profile term follows the weakest bin between the two ends, so one low bin lowers the
    // weight even if the rest is high.
    double minBinH = Double.MAX_VALUE;
    for(int i = start; i <= end; i++) {
      if(minBinH > projProfile.binHeight(i)) {
        minBinH = projProfile.binHeight(i);
      }
    }
    // When binHeightCaliper is the profile's highest bin, as in buildAtomGraph, dProfWeight lies
    // in 0..1 for nonnegative bins.
    dProfWeight = minBinH / binHeightCaliper;
    
    double lambda = Parameters.m_balanceEdgeLengthProfileBinHeight;
    // lambda trades the length term against the profile term: at 1 only length counts, and at 0
    // only the profile does.
    double weight = lambda*dLenWeight + (1-lambda)*dProfWeight;
    
    return weight;
    
  }
  
  // Keeps the edges whose line segment does not intersect any separator's bounding box
  static public DList pruneGraphEdgesBySeparators(DList listNeighborNodePair,
                                                  DList listSeparators) {
    // Kept edges stay in input order, and with no separators every edge is kept.
    DList ok_vrsls = new DList();

    Enumeration iterEdge = listNeighborNodePair.elements();
    while(iterEdge.hasMoreElements()) {
      BitmapObjectVoronoiRidgeSegmentLink vrsl = (BitmapObjectVoronoiRidgeSegmentLink) iterEdge.nextElement();
      
      Point ptStart = ((BitmapObject)vrsl.getRO1()).getLoc();
      Point ptEnd = ((BitmapObject)vrsl.getRO2()).getLoc();
      // The segment runs from RO1 to RO2 as given, and the box intersection test does not depend
      // on its direction.
      LineSegment lnseg = new LineSegment(ptStart, ptEnd);
      
      Enumeration iterSep = listSeparators.elements();
      boolean bCut = false;
      while(iterSep.hasMoreElements()) {
        BoundingBox bbox = ((Separator)iterSep.nextElement()).getBBox();
        if(bbox.isIntersectWithLineSegment(lnseg)) {
          bCut = true;
          // A single intersecting separator is enough to drop the edge.
          break;
        }
      }
      if(!bCut) {
        ok_vrsls.add(vrsl);
      }
    }
    return ok_vrsls;
  }
  
  public double[] getLeftAndRightEdgesWeightsOfAnAtom(Atom atom) {
    double[] w = new double[2];   //w[0] -> left edge of this atom's weight (if any, o/w 0)
    //w[1] -> right edge of this atom's weight (if any, o/w 0)
    w[1] = 0;
    w[0] = 0;
    Point atomLoc = atom.getLoc();
    
    // Edges are matched by x alone, so any edge with an end at the atom's x counts, and a later
    // match overwrites an earlier one. Only edges with |angle| < PI/4 are used, and an entry stays
    // 0 when no edge is found. The three lists must be filled and kept parallel first.
    int nNumNodePairs = m_edgelinesegments.size();
    for(int i = 0; i < nNumNodePairs; i++) {
      LineSegment e = (LineSegment)m_edgelinesegments.at(i);
      if(atomLoc.getXf() == e.getX1() && e.getX2() < e.getX1()) {
        double angle = (Double)m_edgeAngles.at(i);
        if(Math.abs(angle) < Math.PI/4)
          w[0] = (Double)m_edgeweights.at(i);
      }
      if(atomLoc.getXf() == e.getX2() && e.getX1() < e.getX2()) {
        double angle = (Double)m_edgeAngles.at(i);
        if(Math.abs(angle) < Math.PI/4)
          w[0] = (Double)m_edgeweights.at(i);
      }
      if(atomLoc.getXf() == e.getX1() && e.getX2() > e.getX1()) {
        double angle = (Double)m_edgeAngles.at(i);
        if(Math.abs(angle) < Math.PI/4)
          w[1] = (Double)m_edgeweights.at(i);
      }
      if(atomLoc.getXf() == e.getX2() && e.getX1() > e.getX2()) {
        double angle = (Double)m_edgeAngles.at(i);
        if(Math.abs(angle) < Math.PI/4)
          w[1] = (Double)m_edgeweights.at(i);
      }
    }
    return w;
  }

}
