/*
 * Builds a neighbourhood graph over a page's bitmap objects and scores each edge. buildAtomGraph
 * links objects through Voronoi ridge segments and adds line-bitmap and white-space separators to
 * the caller's list. It then drops every link that crosses a separator and, for each remaining
 * edge, stores a line segment, an angle and a weight. These per-edge lists and weightArray share
 * one index. compWeightofSeparator and getLeftAndRightEdgesWeightsOfAnAtom read those lists, so
 * buildAtomGraph, or the matching setters, must run before them.
 */
package com.cymelia.parc.pda.applications.tableparsing;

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
import java.util.TreeSet;

/**
 * AtomGraph represents the graph struction of a set of atom objects as a list of neighboring node pairs
 */

public class AtomGraph {
    /*
     * The list of neighbor node pairs (atom's atom_loc)
     */
    DList m_vrsls_edges;
    /*
     * The edges of the Atom Graph which are represented as line segments
     */
    DList m_edgelinesegments;
    /*
     * The list of Edge Weights, one per edge
     */    
    DList m_edgeweights;
    /*
     * The list of Edge Angles, one per edge
     */    
    DList m_edgeAngles;
    /*
     * the maximum bin heights of the row (y) and column (x) projection profiles
     */
    public double maxrowLoc;
    /**
     * buildAtomGraph sets maxrowLoc from the y profile and maxcolLoc from the x profile; they are
     * the same values it passes as weight calipers.
     */
    public double maxcolLoc;
    /*
     * the edge weights as an array, in the same order as the edge line segments
     */
    public double [] weightArray = new double [1000];
    
    /*
     * the list of neighbor atoms pair
     */
    public DList listNeighborAtomPairs = new DList();
                        
   /**
     * Constructor
     */
    public AtomGraph() {
    }
    public AtomGraph(DList vrsls_edges) {
    	this.m_vrsls_edges = vrsls_edges;
    }
   
    public AtomGraph(DList vrsls_edges, DList edgeweights) {
    	this.m_vrsls_edges = vrsls_edges;
    	this.m_edgeweights = edgeweights;
    }
   
    public AtomGraph(DList vrsls_edges, DList edgeweights, DList edgeAngles) {
    	this.m_vrsls_edges = vrsls_edges;
    	this.m_edgeweights = edgeweights;
    	this.m_edgeAngles = edgeAngles;
    }
    
    public AtomGraph(DList vrsls_edges, DList edgeweights, DList edgeAngles, DList edgelinesegments) {
    	this.m_vrsls_edges = vrsls_edges;
    	this.m_edgeweights = edgeweights;
    	this.m_edgeAngles = edgeAngles;
    	this.m_edgelinesegments = edgelinesegments;
    }
    
    /**
     * After buildAtomGraph this returns only the links that survived separator pruning;
     * listNeighborAtomPairs keeps the unpruned set.
     */
    public DList getNeighborNodePairs() { 
    	return this.m_vrsls_edges;
   }
    public void setNeighborNodePairs(DList vrsls_edges) {
    	this.m_vrsls_edges =  vrsls_edges;
    }
    
    public DList getEdgeLineSegments()
    {
    	return this.m_edgelinesegments;
    }
    
    public void setEdgeLineSegments(DList edgelinesegs)
    {    	
    	m_edgelinesegments = edgelinesegs;
    }
    
    public DList getEdgeWeights() { 
    	return this.m_edgeweights;
    }
    public void setEdgeWeights(DList edgeweights) {
    	m_edgeweights = edgeweights;	
    } 
    
    public DList getEdgeAngles() { 
    	return this.m_edgeAngles;
    }
    public void setEdgeAngles(DList edgeAngles) {
    	this.m_edgeAngles = edgeAngles;	
    } 
        
    public void setWeightArray(double[] weight)
    {
    	weightArray = weight;
    }
    
    public double[] getWeightArray()
    {
    	return weightArray;
    }
        
    public void buildAtomGraph(Bitmap [] bmps,      DList bo_dlist, 
    		           			  DList separators,
    		           			  double [] avgccsize,
    		           			  KernelHistogram1D xProjProfile,
    		           			  KernelHistogram1D yProjProfile)

    {
 
        ///////////////////////////////////////////////////////////////////////////////////
        // Build Graph: Find neighbor nodes
        ///////////////////////////////////////////////////////////////////////////////////
 
    	// compute ridge segments between the bounding box midpoint locations of the objects
    	VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(bo_dlist);
    	
        // replace all consecutive ridge segments by one ridge-segment link
        BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(bo_dlist);
        // Holds every ridge-segment link before pruning; the pruned copy goes into m_vrsls_edges
        // below.
        listNeighborAtomPairs  = BitmapObjectVoronoiRidgeSegmentLink.getBOsBOVRSLinks(bo_dlist);
        
        ///////////////////////////////////////////////////////////////////////////////////
        // Remove edges if they are crossing separators
        ///////////////////////////////////////////////////////////////////////////////////

        DList hlines = new DList();    // horizontal line bitmaps
        // bmps[1] supplies the horizontal rule bitmaps and bmps[2] the vertical ones; each
        // connected figure's bounding box is appended to the caller's separators list as a LINE
        // separator, so that list grows on every call.
        hlines = bmps[1].connectedFiguresContourOnlyReturnBitmaps(ConnectedFigure2.m_default_connectivity);

        DList vlines = new DList();    // vertical line bitmaps
        vlines = bmps[2].connectedFiguresContourOnlyReturnBitmaps(ConnectedFigure2.m_default_connectivity);

        Enumeration Iterator1 = hlines.elements();
        while( Iterator1.hasMoreElements() ){
        	Bitmap im = (Bitmap) Iterator1.nextElement();
        	BoundingBox bbox = im.getBBox();
        	Separator sep = new Separator(Separator.SEPARATORTYPE.LINE, bbox);
        	separators.add(sep);
        }

        Iterator1 = vlines.elements();
        while( Iterator1.hasMoreElements() ){
        	Bitmap im = (Bitmap) Iterator1.nextElement();
        	BoundingBox bbox = im.getBBox();
        	Separator sep = new Separator(Separator.SEPARATORTYPE.LINE, bbox);
        	separators.add(sep);
        }
        
        // White space comes from bmps[0] in two passes, each filtered by
        // Utils.removeSpuriousWhiteSpace before its boxes are appended as WHITESPACE separators.
        System.out.println("Detecting white space...");
        float min_aspect = 0.05f;   
        float max_aspect = 10000f; 
        float min_bbWidth = 1.0f;   
        float min_bbHeight = 1.0f;

        TreeSet<BoundingBox> whiteSpacesHor = WhiteSpaceWrapper.getWhiteSpaces(bmps[0], min_aspect, max_aspect, min_bbWidth, min_bbHeight);
        TreeSet<BoundingBox> setTrueWSBBox = Utils.removeSpuriousWhiteSpace(whiteSpacesHor, 2, avgccsize[0], avgccsize[1]);
        for (BoundingBox wsbbox : setTrueWSBBox)
        {
        	 Separator sep = new Separator(Separator.SEPARATORTYPE.WHITESPACE, wsbbox);
        	 separators.add(sep);
        }
        
        // The second pass asks for aspect ratio 3 or more and filters with thresholds 1.5 times
        // the average component size.
        min_aspect = 3f;
        TreeSet<BoundingBox> whiteSpacesVer = WhiteSpaceWrapper.getWhiteSpaces(bmps[0], min_aspect, max_aspect, min_bbWidth, min_bbHeight);
        setTrueWSBBox = Utils.removeSpuriousWhiteSpace(whiteSpacesVer, 2, avgccsize[0] * 1.5, avgccsize[1] * 1.5);
        for (BoundingBox wsbbox : setTrueWSBBox)
        {
        	 Separator sep = new Separator(Separator.SEPARATORTYPE.WHITESPACE, wsbbox);
        	 separators.add(sep);
        }

        // Pruning tests against the whole separators list, including any entries the caller passed
        // in.
        DList vrsls_remain = pruneGraphEdgesBySeparators(listNeighborAtomPairs, separators);    // del edges if their vrsl lines cross separators
        
        m_vrsls_edges = vrsls_remain;       
        // maximum bin heights of the projection profiles
        double xprojprofilebinHmax = xProjProfile.findBinHeightMaximum();
        double yprojprofilebinHmax = yProjProfile.findBinHeightMaximum();
        /*
         * assigned maxrowLoc AND maxcolLoc
         */
        maxrowLoc = yprojprofilebinHmax;
        maxcolLoc = xprojprofilebinHmax;
                  
        DList edgeweights = new DList();
        DList edgeangles = new DList();
        DList edgelinesegs = new DList();
       
        int i=0;
        // The array is only enlarged, never shrunk; when it is already large enough, entries past
        // the current edge count keep earlier values.
        if (weightArray.length < m_vrsls_edges.size())
        {
            weightArray = new double [m_vrsls_edges.size()];
        }
      // compute the edge line segments, angles and weights
        Enumeration iterEdge = m_vrsls_edges.elements();
        while (iterEdge.hasMoreElements())
	    {     
            BitmapObjectVoronoiRidgeSegmentLink vrsl = (BitmapObjectVoronoiRidgeSegmentLink) iterEdge.nextElement();
            Point ptSrc;
            Point ptDes;
            
            // ptSrc is the endpoint with the smaller x; when the x values are equal, it is the one
            // with the larger y. This gives every edge a consistent direction, and the horizontal
            // weight uses it to read profile bins from left to right.
            if (((BitmapObject)vrsl.getRO1()).getLoc().getXf() < ((BitmapObject)vrsl.getRO2()).getLoc().getXf())
            {
                ptSrc =  ((BitmapObject)vrsl.getRO1()).getLoc();
                ptDes =  ((BitmapObject)vrsl.getRO2()).getLoc();
            } else if (((BitmapObject)vrsl.getRO1()).getLoc().getXf()==((BitmapObject)vrsl.getRO2()).getLoc().getXf())
            {
                    if (((BitmapObject)vrsl.getRO1()).getLoc().getYf() > ((BitmapObject)vrsl.getRO2()).getLoc().getYf())
                    {
                    	ptSrc =  ((BitmapObject)vrsl.getRO1()).getLoc();
                    	ptDes =  ((BitmapObject)vrsl.getRO2()).getLoc();
                    } else
                    {
                        ptDes =  ((BitmapObject)vrsl.getRO1()).getLoc();
                        ptSrc =  ((BitmapObject)vrsl.getRO2()).getLoc();
                    }
            } else
            {
                ptDes =  ((BitmapObject)vrsl.getRO1()).getLoc();
                ptSrc =  ((BitmapObject)vrsl.getRO2()).getLoc();
            }
            
            // add a line segment to the list
            LineSegment lns = new LineSegment(ptSrc, ptDes);
            edgelinesegs.add(lns);
            
            DirectedEdge edge = new DirectedEdge(ptSrc, ptDes);
            // The DirectedEdge angle is negated; an edge counts as horizontal when |angle| < pi/4,
            // as in the weighting below and in getLeftAndRightEdgesWeightsOfAnAtom.
            double angle = -edge.getAngle();
            edgeangles.add(angle);
            double weight;
            // Horizontal edges are weighted against avgccsize[0] and the x profile, all other
            // edges against avgccsize[1] and the y profile.
            if (Math.abs(angle) < Math.PI/4)
            {
                weight = computeEdgeWeightFromEdgeLengthAndProjectionProfile(
                            ptSrc, ptDes, avgccsize[0], 0,
                            xProjProfile, xprojprofilebinHmax);
            }
            else
            {
                weight = computeEdgeWeightFromEdgeLengthAndProjectionProfile(
                        ptSrc, ptDes, avgccsize[1], 1,
                        yProjProfile, yprojprofilebinHmax);
            }
            edgeweights.add(weight);
            // Index i keeps weightArray aligned with the edge line-segment, angle and weight
            // lists, which compWeightofSeparator relies on.
            weightArray[i] = weight;
            i++;
	    }
        
        // These calls replace any lists left over from a previous build.
        setEdgeAngles(edgeangles);
        setEdgeWeights(edgeweights);
        setEdgeLineSegments(edgelinesegs);
        setWeightArray(weightArray);
    }
    
    /**
     * Sums the weights of edges that cross the separator's bounding box, using this graph's own
     * segment list and weightArray rather than the graph argument.
     */
    public double compWeightofSeparator(AtomGraph graph, RowColSeparator sep)
    {
        DList edge = new DList();
    	double [] weight = getWeightArray();
    	edge = getEdgeLineSegments();
    	
        Enumeration iterEdge = edge.elements();
        
        int i=0;
        double sepWeight = 0.0;
        while (iterEdge.hasMoreElements())
	    {     
        	LineSegment lnseg = (LineSegment) iterEdge.nextElement();
	    BoundingBox bbox = sep.getBBox();
	    // Vertical segments count only against row separators; all other segments count only
	    // against column separators.
	    if (lnseg.isVertical())
    	{
		   if (sep.getRCSeparatorType() == RowColSeparator.RCSeparatorType.ROWSEPARATOR &&
			   bbox.isIntersectWithLineSegment(lnseg) )
		   {
			   sepWeight = sepWeight + weight[i];
		   }
	    }
	    else
		{
	    	if (sep.getRCSeparatorType() == RowColSeparator.RCSeparatorType.COLSEPARATOR &&
	    		bbox.isIntersectWithLineSegment(lnseg))
	    	{
	    		   sepWeight = sepWeight + weight[i];
	    	}
		}
		// i advances for every edge, matched or not, so weight[i] stays paired with the current
		// segment.
		i++;
	    }
	    return sepWeight;
    }
    
    /**
     * compute the weight of an edge from its length and the horizontal or vertical projection profile
     *
     * @return the weight of the edge
     */             
    public static double computeEdgeWeightFromEdgeLengthAndProjectionProfile(
            Point ptSrc, Point ptDes,
            double lengthCaliper, int nOrientation,
            KernelHistogram1D projProfile, double binHeightCaliper) // nOrientation==0 -> horizontal; nOrientation==1 -> vertical
    {
        // Edges shorter than lengthCaliper get length weight 1. Longer ones decay as factor^((len
        // - caliper) / caliper); with a factor of 0.5, an edge twice the caliper gets 0.5.
        double len = ptSrc.distanceTo(ptDes);
        double thetaLen ;
        double dLenWeight;

        if (len < lengthCaliper)
        {
            dLenWeight = 1.0;                      // saturate dLenWeight to 1 for small values
        } else {
        	if (nOrientation ==0) 
       	 		thetaLen = -Math.log(Parameters.m_edgeLengthFactorHorizontal) / lengthCaliper;
        	else
           	 	thetaLen = -Math.log(Parameters.m_edgeLengthFactorVertical) / lengthCaliper;

        	dLenWeight = Math.exp( thetaLen* (lengthCaliper - len));
        }

        
        int start, end;
        // Horizontal edges take the bin range from ptSrc to ptDes in x, relying on ptSrc being the
        // left endpoint; vertical edges sort the two y bins with min and max.
        if (nOrientation ==0) 
        {
            start = projProfile.binIndex(ptSrc.getXf());
            end = projProfile.binIndex(ptDes.getXf());
        } else {
            start = Math.min( projProfile.binIndex(ptSrc.getYf()), projProfile.binIndex(ptDes.getYf()));
            end = Math.max( projProfile.binIndex(ptSrc.getYf()), projProfile.binIndex(ptDes.getYf()));
        }

        // The profile weight uses the lowest bin between the endpoints, so one sparse bin along
        // the edge lowers the whole edge's weight.
        double minBinH = Double.MAX_VALUE;
        for (int i = start; i <= end; i++)
        {
            if (minBinH > projProfile.binHeight(i))
            {
            	minBinH = projProfile.binHeight(i);
            }
        }
        // Divided by the maximum bin height passed in from buildAtomGraph, this gives 1 when the
        // weakest bin is as tall as the tallest bin of the profile.
        double dProfWeight = minBinH / binHeightCaliper;
        
        double lambda = Parameters.m_balanceEdgeLengthProfileBinHeight;
        // Blends the two scores linearly: with lambda 0.5, length weight 1 and profile weight 0.2,
        // the edge weight is 0.6.
        double weight = lambda * dLenWeight + (1.0 - lambda) * dProfWeight;

        return weight;
    }
   
    /**
     * remove the node pairs whose connecting line segment crosses a separator
     *
     * @param listNeighborNodePair is the DList of the node pair to be checked 
     * @param listSeparators is the DList of the separator
     * @return the DList of node pairs that do not cross any separator
     */             
    public static DList pruneGraphEdgesBySeparators(
            DList listNeighborNodePair, // DList of BitmapObjectVoronoiRidgeSegmentLink objects 
            DList listSeparators)       // DList of Separator objects
    {
        // Keeps a link only when the segment between its two objects' locations meets no separator
        // box; surviving links keep their input order.
        DList ok_vrsls = new DList();
        Enumeration iterEdge = listNeighborNodePair.elements();
        while (iterEdge.hasMoreElements())
        {
            BitmapObjectVoronoiRidgeSegmentLink vrsl = (BitmapObjectVoronoiRidgeSegmentLink)iterEdge.nextElement();
            Point ptStart = ((BitmapObject)vrsl.getRO1()).getLoc();
            Point ptEnd = ((BitmapObject)vrsl.getRO2()).getLoc();
            LineSegment lnseg = new LineSegment(ptStart, ptEnd);
            
            Enumeration iterSep = listSeparators.elements();
            boolean bCut = false;
            while (iterSep.hasMoreElements())
            {
                BoundingBox bbox = ((Separator)iterSep.nextElement()).getBBox();
                // The first intersecting separator is enough to cut the edge, so the scan stops
                // there.
                if (bbox.isIntersectWithLineSegment(lnseg))
                {
                    bCut = true;
                    break;
                }
            }
            if (!bCut)
            {
                ok_vrsls.add(vrsl);
            }
        } 
        return ok_vrsls;
    }
    
    /**
     * Returns the weight of a near-horizontal edge leaving the atom to the left in w[0] and to the
     * right in w[1]; either stays 0.0 when there is no such edge.
     */
    public double[] getLeftAndRightEdgesWeightsOfAnAtom(Atom atom)
    {
    	double[] w = new double[2];
    	w[1] = 0.0;
    	w[0] = 0.0;
    	
    	Point atomLoc = atom.getLoc();

    	// Reads the segment, angle and weight lists by the same index, so all three must come from
    	// one build.
    	int nNumNodePairs = m_edgelinesegments.size();

    	for (int i = 0; i < nNumNodePairs; i++)
    	{
    	   LineSegment e = (LineSegment)m_edgelinesegments.at(i);

    	   // Only x coordinates are compared, so any edge with an endpoint at the atom's x can
    	   // match; edges whose endpoints share an x match no branch.
    	   if (atomLoc.getXf() == e.getX1() && e.getX2() < e.getX1()) {
    		   double angle = (Double)m_edgeAngles.at(i);
    		   if (Math.abs(angle) < Math.PI/4) {
		            // Later matching edges overwrite earlier ones, so the last match in list order
		            // wins.
		            w[0] = (Double)m_edgeweights.at(i);
    		   }
            } else if (atomLoc.getXf() == e.getX2() && e.getX1() < e.getX2()) {
            	   double angle = (Double)m_edgeAngles.at(i);
            	   if (Math.abs(angle) < Math.PI/4) {
                      w[0] = (Double)m_edgeweights.at(i);
            	   }
            } else if (atomLoc.getXf() == e.getX1() && e.getX2() > e.getX1()) {
         	   double angle = (Double)m_edgeAngles.at(i);
         	   if (Math.abs(angle) < Math.PI/4) {
                  w[1] = (Double)m_edgeweights.at(i);
         	   }
            } else if (atomLoc.getXf() == e.getX2() && e.getX1() > e.getX2()) {
         	   double angle = (Double)m_edgeAngles.at(i);
         	   if (Math.abs(angle) < Math.PI/4) {
                      w[1] = (Double)m_edgeweights.at(i);
         	   }
           }
    	} 
    	return w;
    }

}
