package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.util.XYTable;
import java.util.Enumeration;
import java.util.Vector;

import jigl.image.BinaryImage;

/**
 * A figure held as its contour curves and spines, with methods that find candidate cuts between
 * corner points and split the figure along chosen cuts.
 */
public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox
{
    // data structures that hold the raw data forming the figure geometry
    protected Vector<CurveArray> m_contours = new Vector<CurveArray>(1);
    protected Vector <Spine> m_spines = new Vector<Spine>(1);

    /**
     * Groups consecutive cuts that share the same first CutPoint object and keeps, from each
     * group, every cut whose distance equals the group's minimum. Ties are all kept. Input must be
     * ordered so that cuts sharing a first point are adjacent; a first point that reappears later
     * starts a new group. With one cut or none, the same Vector is returned, not a new one.
     */
    public static Vector minDistCandidateCuts(final Vector originalSplits)
    {
        if(originalSplits.size()<=1)    // if <=1 original split, return it
            return originalSplits;

        // otherwise, check and see which split has the shortest distance -- store these
        // as we go
        Vector minDistFilteredSplits=new Vector();

        Vector aPointSplits=new Vector(); // for each pair of xPoints, find min distance split, then add to minDistFilteredSplits

        CutEdge prevCutInfo=(CutEdge)originalSplits.elementAt(0); // assume split Vector ordered by xPoints
        aPointSplits.addElement(prevCutInfo);
        CutPoint prevFirstCutPoint=prevCutInfo.m_firstCutPoint; // pull some fields out so we don't have to reget them
        float f_minDist=prevCutInfo.m_f_distance;
        for(int i=1; i < originalSplits.size(); ++i)
        {
            CutEdge ccCutEdge=(CutEdge)originalSplits.elementAt(i);
            // This compares references, so two CutPoints at equal coordinates still count as
            // different groups.
            if(ccCutEdge.m_firstCutPoint!=prevFirstCutPoint) // first xPoint for new ccCutEdge is different
            {
                for(int j=0; j < aPointSplits.size(); ++j) // take splits saved, add ones with min dist to minDistFilteredSplits
                {
                    CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
                    // Exact float equality holds because f_minDist was copied from one of these
                    // same fields. Cuts appended before the minimum dropped are removed here. For
                    // example, distances 5,3,3,4 store 5,3,3 (4 was never stored) and keep only
                    // the two 3s.
                    if(ccCutIntoTemp.m_f_distance==f_minDist) // if distance for this ccCutIntoTemp is min, add to results
                        minDistFilteredSplits.addElement(ccCutIntoTemp);
                    else // DEBUG ONLY
                      DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                            " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_f_distance+" > "+f_minDist);
                }
                aPointSplits=new Vector(); // create new Vector, storing ccCutEdge for comparison to rest of splits for this xPoint
                prevCutInfo=ccCutEdge;
                aPointSplits.addElement(prevCutInfo);
                prevFirstCutPoint=prevCutInfo.m_firstCutPoint;
                f_minDist=prevCutInfo.m_f_distance;
            }
            else
            {
                float f_numDist=ccCutEdge.m_f_distance;
                // Using <= keeps later ties. A larger distance is never stored, but earlier,
                // larger entries stay until the group is flushed.
                if(f_numDist <= f_minDist) // if new distance is <= current min, reset min and keep this entry
                {
                    f_minDist=f_numDist;
                    aPointSplits.addElement(ccCutEdge);
                }
            }
        }
        // check results, save min-dist splits into minDistFilteredSplits
        for(int j=0; j < aPointSplits.size(); ++j)
        {
            // The last group is flushed here, since the loop only flushes when a new first point
            // appears.
            CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
            if(ccCutIntoTemp.m_f_distance==f_minDist) // if distance for this ccCutIntoTemp is min, add to results
                minDistFilteredSplits.addElement(ccCutIntoTemp);
            else // DEBUG ONLY
              DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                    " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_f_distance+" > "+f_minDist);
        }

        return minDistFilteredSplits;
    }

    /**
     * Same grouping as minDistCandidateCuts, but it keeps the cuts with the fewest crossed spine
     * points in each group. The same ordering and the same return of the input for one cut or none
     * apply.
     */
    public static Vector minSpineCandidateCuts(final Vector originalSplits)
    {
        if(originalSplits.size()<=1)    // if <=1 original split, return it
            return originalSplits;

        // otherwise, check and see which split has fewest number of spines
        Vector minSpineFilteredSplits=new Vector();

        Vector aPointSplits=new Vector(); // for each pair of xPoints, find min spine split
        CutEdge prevCutInfo=(CutEdge)originalSplits.elementAt(0); // assume split Vector ordered by xPoints
        aPointSplits.addElement(prevCutInfo);
        CutPoint prevFirstCutPoint=prevCutInfo.m_firstCutPoint; // pull some fields out so we don't have to reget them
        int i_minSpines=prevCutInfo.m_spinePoints.size();
        for(int i=1; i < originalSplits.size(); ++i)
        {
            CutEdge ccCutEdge=(CutEdge)originalSplits.elementAt(i);
            if(ccCutEdge.m_firstCutPoint!=prevFirstCutPoint) // first xPoint for new ccCutEdge is different
            {
                for(int j=0; j < aPointSplits.size(); ++j)
                {
                    CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
                    if(ccCutIntoTemp.m_spinePoints.size()==i_minSpines)
                        minSpineFilteredSplits.addElement(ccCutIntoTemp);
                    else // DEBUG ONLY
                      DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                        " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_spinePoints.size()+" > "+i_minSpines);
                }
                aPointSplits=new Vector();
                prevCutInfo=ccCutEdge;
                aPointSplits.addElement(prevCutInfo);
                prevFirstCutPoint=prevCutInfo.m_firstCutPoint;
                i_minSpines=prevCutInfo.m_spinePoints.size();
            }
            else
            {
                int i_numSpines=ccCutEdge.m_spinePoints.size();
                if(i_numSpines<=i_minSpines) // if new spine count is <= current min, reset min and keep this entry
                {
                    i_minSpines=i_numSpines;
                    aPointSplits.addElement(ccCutEdge);
                }
            }
        }
        for(int j=0; j < aPointSplits.size(); ++j)
        {
            CutEdge ccCutIntoTemp=(CutEdge)aPointSplits.elementAt(j);
            if(ccCutIntoTemp.m_spinePoints.size()==i_minSpines)
                minSpineFilteredSplits.addElement(ccCutIntoTemp);
            else // DEBUG ONLY
              DebugOutput.println(32L ,"Filtering "+ccCutIntoTemp.m_firstCutPoint.getXf()+","+ccCutIntoTemp.m_firstCutPoint.getYf()+
                    " => "+ccCutIntoTemp.m_secondCutPoint.getXf()+","+ccCutIntoTemp.m_secondCutPoint.getYf()+": "+ccCutIntoTemp.m_spinePoints.size()+" > "+i_minSpines);
        }
        return minSpineFilteredSplits;
    }

    /**
     * Keeps cuts crossing at most i_numSpines spine points. Rejected cuts are not only left out:
     * they are also invalidated in place, which changes the caller's objects.
     */
    public static Vector spineLimitedCandidateCuts(final Vector originalSplits, int i_numSpines)
    {
        // cycle through the list, looking for cuts with no more than the number of spines specified
        Vector v_results=new Vector();
        for(int i=0; i < originalSplits.size(); ++i)
        {
            CutEdge ccCutEdge=(CutEdge)originalSplits.elementAt(i);
            if(ccCutEdge.m_spinePoints.size()<=i_numSpines)
                v_results.addElement(ccCutEdge);
            else // invalidate it
            {
                ccCutEdge.invalidate();
            }
        }
        return v_results; // return the potential cuts
    }
    /*
     * returns list of candidate cuts between pairs of corners
     */
    public Vector candidateCornerToCornerCuts(int i_minSpines, int i_maxSpines)
    {
        // calculate translate so that the smallest x and y for the countour array is > 0
        BoundingBox bbox = ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox();
        // Only contour 0's bounding box sets the offset and the array size, so every other contour
        // and spine must lie inside it to be drawn in range. An empty m_contours makes
        // elementAt(0) throw.
        final float f_xOffset = -(bbox.getBoundingBoxUpperLeftX()+0.5f);
        final float f_yOffset = -(bbox.getBoundingBoxUpperLeftY()+0.5f);
        // Two extra cells of slack absorb the half-pixel shift and the truncation of the width.
        int i_width = (int)bbox.getWidth()+2;
        int i_height = (int)bbox.getHeight()+2;

        // draw into a 2D array
        GeometryDataObject[][] detectionArray = new GeometryDataObject[i_width][i_height];
        Enumeration enumerator=m_contours.elements();
        while(enumerator.hasMoreElements())
        {
            CurveArray aContour = (CurveArray)enumerator.nextElement();
            aContour.drawSelfIntoArray(detectionArray, i_width, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }
        enumerator=m_spines.elements();
        while(enumerator.hasMoreElements())
        {
            Spine aSpine = (Spine)enumerator.nextElement();
            aSpine.drawSelfIntoArray(detectionArray, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }

        // get all the corners
        Vector v_corners = getCornerPoints();
        int i_numCorners = v_corners.size();
        CutPoint[] cutpoints=new CutPoint[i_numCorners]; // corner cutpoints

        for(int i = 0; i < i_numCorners; ++i)
        {
            CutPoint aCutPoint=new CutPoint((CornerPoint)v_corners.elementAt(i)); // create a cutpoint out of the corner
            // Corners on contours of four points or fewer stay null in cutpoints. Every later loop
            // must skip the nulls.
            if(aCutPoint.m_contour.getNumberOfPoints()>4) // don't add ones from small contours
            {
                // The shift is done in place on the CutPoint and is undone after the pair loop.
                // Any new early return must undo it too.
                aCutPoint.translate(f_xOffset,f_yOffset); // translate to positive region to match detection array
                cutpoints[i]=aCutPoint;
            }
        }

        // compare all pairs of corners, finding edges that cleanly intersect
        Vector v_results=new Vector(); // this will be the set of points returned
        byte[][] figureMap=((BinaryImage)getBitmap().getJiglImage()).getData(); // get the figure map

        // Twice the largest radius plus 6. For example, a radius of 10 gives a limit of 26.
        float f_distanceThreshold=getMaximumRadius()*2+6;
        int i_numTests=0;
        CutEdge ccCutEdge = null;
        CutEdge ccCutEdgeResult = null;
        for(int i_x = 0; i_x < i_numCorners; ++i_x) // go through all corners (x)
        {
            CutPoint xCutPoint = cutpoints[i_x];
            if(xCutPoint == null) // corner from a small contour was skipped
                continue;
            float f_xCurvature = xCutPoint.m_f_curvature_sign;
            // Starting at i_x+1 tests each unordered pair once.
            for(int i_y = i_x+1; i_y < i_numCorners; ++i_y) // go through all corners (y)
            {
                i_numTests++;
                // check if distance(x,y) is within twice the largest spine radius (plus slack)
                CutPoint yCutPoint = cutpoints[i_y];
                if(yCutPoint == null) // corner from a small contour was skipped
                    continue;

                // skip pairs that are farther apart than the threshold
                float f_distance = Geometry.twoPointDistance(xCutPoint,yCutPoint);
                if(f_distance > f_distanceThreshold) continue;

                // if both corners are convex, don't link them
                if ((f_xCurvature > 0) && (yCutPoint.m_f_curvature_sign>0) )
                    continue;

                // (x,y) distance <= twice maximum distance
                if ((ccCutEdge == null) || (ccCutEdgeResult != null)) // if no current one, or one we can't reuse, create a new one
                    ccCutEdge = new CutEdge(xCutPoint, yCutPoint, f_distance); // create a cut edge
                else
                    ccCutEdge.stuffFields(xCutPoint, yCutPoint, f_distance); // stuff fields into previous instance so we don't have to keep creating

                // check all points in-between corners to see if they are in the figure
                ccCutEdgeResult = cutToCutIntersects(detectionArray, figureMap, ccCutEdge,
                                                     f_distance, f_xOffset, f_yOffset);
                // When a cut is rejected, the returned null lets the next pair reuse the same
                // CutEdge through stuffFields. When a cut is accepted, the result is non-null, so
                // a fresh CutEdge is made next time and the stored edge is not overwritten.
                if(ccCutEdgeResult != null)
                {
                    int i_numSpines = ccCutEdge.numberSpinesCrossed();
                    if((i_numSpines>=i_minSpines)&&(i_numSpines<=i_maxSpines))
                    {
                        v_results.addElement(ccCutEdgeResult);
                        // make the cutpoints have a reference to the edges they're in
                        xCutPoint.addEdge(ccCutEdgeResult);
                        // Both end points keep a reference to the edge so that each corner knows
                        // its candidate cuts.
                        yCutPoint.addEdge(ccCutEdgeResult);
                    }
                }
            }
        }
        // revert cutpoints to non-translated state
        for(int i = 0; i < i_numCorners; ++i)
            if(cutpoints[i] != null)
                cutpoints[i].translate( -f_xOffset, -f_yOffset);
        return v_results; // return the potential cuts
    }

    public Vector candidateDeluanyCornerToCornerCuts(int i_minSpines, int i_maxSpines)
    {
        // calculate translate so that the smallest x and y for the countour array is > 0
        BoundingBox bbox = ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox();
        final float f_xOffset = -(bbox.getBoundingBoxUpperLeftX()+0.5f);
        final float f_yOffset = -(bbox.getBoundingBoxUpperLeftY()+0.5f);
        int i_width = (int)bbox.getWidth()+2;
        int i_height = (int)bbox.getHeight()+2;

        // draw into a 2D array
        GeometryDataObject[][] detectionArray = new GeometryDataObject[i_width][i_height];
        Enumeration enumerator=m_contours.elements();
        while(enumerator.hasMoreElements())
        {
            CurveArray aContour = (CurveArray)enumerator.nextElement();
            aContour.drawSelfIntoArray(detectionArray, i_width, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }
        enumerator=m_spines.elements();
        while(enumerator.hasMoreElements())
        {
            Spine aSpine = (Spine)enumerator.nextElement();
            aSpine.drawSelfIntoArray(detectionArray, f_xOffset, f_yOffset); // draw into array, adding to offset to make positive (increasing)
        }

        // compare all pairs of corners, finding edges that cleanly intersect
        Vector v_deluanyCandidates = getDeluanyCornerCutInfos();
        Vector v_results=new Vector(); // this will be the set of points returned
        byte[][] figureMap=((BinaryImage)getBitmap().getJiglImage()).getData(); // get the figure map

        for(int i=0; i < v_deluanyCandidates.size(); ++i)
        {
            CutEdge ccCutEdge = (CutEdge)v_deluanyCandidates.elementAt(i);
            // The candidates' points were already shifted into array space by
            // getDeluanyCornerCutInfos. A null return means the cut was rejected.
            ccCutEdge = cutToCutIntersects(detectionArray, figureMap, ccCutEdge, ccCutEdge.m_f_distance, f_xOffset, f_yOffset);
            if(ccCutEdge != null)
            {
                int i_numSpines = ccCutEdge.numberSpinesCrossed();
                if((i_numSpines>=i_minSpines)&&(i_numSpines<=i_maxSpines))
                {
                    v_results.addElement(ccCutEdge);
                    ccCutEdge.m_firstCutPoint.addEdge(ccCutEdge);
                    ccCutEdge.m_secondCutPoint.addEdge(ccCutEdge);
                }
            }
        }
        // revert cutpoints to non-translated state
        enumerator=CutEdge.getCutPointsList(v_results).elements();
        // Shifts the returned edges' points back to figure coordinates.
        while(enumerator.hasMoreElements())
          ((CutPoint)enumerator.nextElement()).translate(-f_xOffset,-f_yOffset); // undo the translation added for the detection array
        return v_results; // return the potential cuts
    }

    /**
     * The returned CutEdges hold CutPoints still shifted by the detection-array offset. Callers
     * must undo the shift, as candidateDeluanyCornerToCornerCuts does.
     */
    public Vector getDeluanyCornerCutInfos()
    {
        // calculate translate so that the smallest x and y for the countour array is > 0
        BoundingBox bbox = ((IBoundingBox)m_contours.elementAt(0)).getBoundingBox();
        final float f_xOffset = -(bbox.getBoundingBoxUpperLeftX()+0.5f);
        final float f_yOffset = -(bbox.getBoundingBoxUpperLeftY()+0.5f);

        // get all the corners
        Vector v_corners = getCornerPoints();
        int i_numCorners = v_corners.size();
        DList dl_cuts=new DList();

        for(int i = 0; i < i_numCorners; ++i)
        {
            CutPoint aCutPoint=new CutPoint((CornerPoint)v_corners.elementAt(i)); // create a cutpoint out of the corner

            if(aCutPoint.m_contour.getNumberOfPoints()>4) // don't add ones from small contours
            {
                aCutPoint.translate(f_xOffset,f_yOffset); // translate to positive region to match detection array
                dl_cuts.add(aCutPoint);
            }
        }

        // compare all pairs of corners, finding edges that cleanly intersect
        Vector v_results=new Vector(); // this will be the set of points returned

        DelaunayTriangulation triag = DelaunayTriangulation.delaunayTriangulateReturnTriangulation(dl_cuts);
        triag.GetVoronoiDiagram(); // compute the voronoi diagram

        float f_distanceThreshold=getMaximumRadius()*2+6;
        // The triangulation is read in strides of 4. Element i is taken as the Delaunay edge and
        // element i+1 as its paired Voronoi edge.
        for(int i=0; i < triag.size(); i+=4) // check all edges, to see if sufficiently interior and short enough
        {
            DelaunayEdge dedge = (DelaunayEdge)triag.elementAt(i);
            DelaunayEdge vedge = (DelaunayEdge)triag.elementAt(i+1);
            // Only edges for which isInfinite() returns true are considered.
            if(dedge.isInfinite())
            {
                CutPoint cutPointA = (CutPoint)dedge.Org().getRefObject();
                CutPoint cutPointB = (CutPoint)dedge.Dest().getRefObject();

                if(cutPointA.isConvex() && cutPointB.isConvex()) //if both corners are convex, don't link them
                    continue;
                // skip pairs that are farther apart than the threshold
                float f_distance = Geometry.twoPointDistance(cutPointA, cutPointB);
                if(f_distance > f_distanceThreshold) continue;

                if(isEdgeSignificant(cutPointA, cutPointB, f_distance, vedge.Org(), vedge.Dest()))
                {
                    CutEdge ccEdge = new CutEdge(cutPointA, cutPointB, f_distance);
                    v_results.addElement(ccEdge);
                }
            }
        }
        // Clears the static reference so that the triangulation is not kept alive after this call.
        DelaunayTriangulation.last_dt=null;
        return v_results;
    }

    /**
     * Keeps a cut if its Voronoi edge's two ends fall on opposite sides of it. Otherwise it keeps
     * the cut if either Voronoi end lies closer to the cut's midpoint than
     * LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD times its length.
     */
    public static boolean isEdgeSignificant(CutPoint lp1, CutPoint lp2, float lp_dist, Vertex ve1, Vertex ve2)
    {
        // retain edges whose voronoi edge has its endpoints on opposite sides of the cut
        if((Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,lp1,lp2) && Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,lp2,lp1)) ||
           (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve2,lp1,lp2) && Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(ve1,lp2,lp1)))
        return true;

        // otherwise accept if a voronoi vertex lies close to the midpoint of the cut
        Point midpoint = new Point((lp1.getXf()+lp2.getXf())/2,(lp1.getYf()+lp2.getYf())/2);
        // For example, a 20-unit cut with a ratio of 0.5 needs a Voronoi end strictly within 10
        // units of the midpoint.
        float v_dist_threshold = lp_dist * LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD;
        float d1 = Geometry.twoPointDistance(ve1,midpoint);
        float d2 = Geometry.twoPointDistance(ve2,midpoint);
        float min_dist = Fmath.min(d1, d2);
        if (min_dist < v_dist_threshold)
        {
            return true;
        }
        return false;
    }

    //
    // VARIABLES AND CONSTANTS
    //

    // Constants that control significance thresholds for different object functions
    public static float LINK_VORONOI_EDGE_DISTANCE_RATIO_THRESHOLD = 0.5f;

    public Bitmap m_new_figure_bitmap;

    /*
     * returns the cut edge with its crossed spine points added, or null if the cut
     * leaves the figure, crosses another significant contour, or is not complete
     */
    protected CutEdge cutToCutIntersects(GeometryDataObject[][] detectionArray, byte[][] figureMap, CutEdge ccEdge,
                                             float f_distance, float f_xOffset, float f_yOffset)
    {
        // The capacity is ceil(distance) samples along the cut.
        CurveArray curve = new CurveArray((int)Fmath.ceil(f_distance));
        CutPoint pointA = ccEdge.m_firstCutPoint;
        CutPoint pointB = ccEdge.m_secondCutPoint;
        curve.drawQuantizedLineSegmentIntoCurveArray(pointA,pointB,0);
        Point[] points = curve.getPoints();
        GeometryDataObject hit = null;

        int i_width = detectionArray.length; // cut off for column checks

        int i_len=curve.m_i_length;
        int i_lenMinus1=i_len-1;
        int i_lenMinus2=i_len-2;

        for(int i=0; i < i_len; ++i)
        {
            Point aPoint = points[i];
            // Coordinates are already shifted to be non-negative, so the int cast works as floor
            // here.
            int i_x = (int)aPoint.getXf();
            int i_y = (int)aPoint.getYf();
            // figureMap is indexed [row][column] and detectionArray [column][row]. Off-figure
            // pixels are tolerated in the first two and last two samples, and anywhere on cuts of
            // four samples or fewer. With 10 samples, indices 2 to 7 must be on.
            if(figureMap[i_y][i_x]==0) // see if pixel is off in bitmap
            {
                // close to the cut points an edge crossing is allowed
                if( i_len>4 && (i>1) && (i<i_lenMinus2)) // need to get averaged points and test to make sure not outside figure
                  return null;
            }

            // check the yx point
            hit = detectionArray[i_x][i_y]; // x,y because yx is in column,row (x,y) format
            // Only the two side columns are tried, in the order x+1 then x-1. i_x moves to the
            // column that was hit, so a spine point is recorded where the spine was actually
            // found. Rows are not widened.
            if(hit==null) // try the neighbouring columns
            {
                if(i_x+1 >= i_width) // don't fall off the end of the cols
                    hit=null;
                else
                    hit=detectionArray[i_x+1][i_y];
                if(hit!=null)
                    ++i_x;
                else{
                    if(i_x > 0)
                        hit=detectionArray[i_x-1][i_y];
                    if(hit!=null)
                        --i_x;
                }
            }

            if(hit!=null)
            {
                if(hit instanceof Spine)
                {
                    // The offset is subtracted so the spine point is stored in figure coordinates.
                    ccEdge.addSpinePoint((Spine)hit,i_x-f_xOffset, i_y-f_yOffset); // add the spine info to ccEdge
                }
                else // it's not a spine -- if not from one of the contours (from and to point), return fail
                {
                    // Crossing the contour of either end point, or any contour of six points or
                    // fewer, does not block the cut.
                    if(((hit!=ccEdge.m_firstCutPoint.m_contour)&&(hit!=ccEdge.m_secondCutPoint.m_contour) && (((CurveArray)hit).getNumberOfPoints()>6)))
                    {
                        return null;
                    }
                }
            }
        }

        // it's complete
        if(!ccEdge.isComplete()) // if it's not a valid cut, return null
            return null;
        return ccEdge;
    }

    /*
     * split the figure using the cuts whose score is at least (max_score * f_edgeScoreThreshold)
     */
    public DList splitViaDrawnScoredCutEdges(float f_edgeScoreThreshold)
    {
        // By default, Delaunay candidates crossing one or two spine points are used.
        return splitViaDrawnScoredCutEdges(f_edgeScoreThreshold, candidateDeluanyCornerToCornerCuts(1, 2));
    }
    public DList splitViaDrawnScoredCutEdges(float f_edgeScoreThreshold, Vector prospectiveEdges)
    {
        // Float.MIN_VALUE is the smallest positive float, not the most negative one. If every
        // score is at most 0, the maximum stays at that tiny positive value.
        float f_maxScore = Float.MIN_VALUE;
        int i_numEdges = prospectiveEdges.size();
        for(int i=0;i<i_numEdges;++i)
        {
           CutEdge edge = (CutEdge)prospectiveEdges.elementAt(i);
           float f_edgeScore = edge.getScore();
           if(f_edgeScore>f_maxScore)
             f_maxScore=f_edgeScore;
        }

        // keep only those above the threshold
        Vector edgesToUse = new Vector();
        for(int i=0;i<i_numEdges;++i)
        {
           CutEdge edge = (CutEdge)prospectiveEdges.elementAt(i);
           // Scores are taken relative to the best one. For example, a best score of 8 with a
           // threshold of 0.75 keeps scores of 6 and above. An empty input yields an empty edge
           // list.
           if(edge.getScore()/f_maxScore>=f_edgeScoreThreshold) // threshold criterion
             edgesToUse.addElement(edge);
        }
        return splitViaBitmapDraw(edgesToUse); // separate the two and make the cuts
    }

    /*
     * return a DList of connectedFigures2, splitting according to the edges in the cuts list
     */
    public DList splitViaBitmapDraw(DList cutEdges, XYTable cut_edge_loc_table)
    {
        // The DList overload only converts its input and delegates to the Vector version.
        Vector v_cutEdges=Util.dlistToVector(cutEdges); // convert the DList into a Vector
        return splitViaBitmapDraw(v_cutEdges, cut_edge_loc_table); // delegate to the Vector version
    }
}
