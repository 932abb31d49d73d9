/*
 * Wraps one pen-drawn path as a recognisable stroke token: each constructor stores a PenPath, fits
 * a pose and bounding box to it, and fits two end tokens that point back to this stroke and to
 * each other. Geometric operations are passed to the path, and the translate, rotate and scale
 * methods also move the pose and box so all three stay aligned. The orientation array, turn amount
 * and curve array are computed from the path on first request and kept in fields. Static helpers
 * resample lists of strokes and dots, filter them, split strokes by a polygon, join neighbouring
 * strokes and dots, and break a stroke at its corners into fragments that are linked back to the
 * source.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveStructure;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IAffineTransform;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.relations.CurvilinearObjectSupportRole;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Enumeration;

public class PenStroke
		extends RufConcreteObject
		implements ITokenPath, IBoundingBox, ICurvilinearObject, IRigidPoseTransform,
			     IStretch, IAffineTransform, IPenStrokeOrDot, ICutCopyPaths {

    // Paths shorter than this should be PenDots rather than PenStrokes.
    public static float MIN_PATH_LENGTH = 4f;
    /**
     * Shared by every stroke, so changing it affects the constructor warnings, corner breaking and
     * the stroke-or-dot choice in cleanUpIPSODsPenPaths from then on.
     */
    public static void setMinPathLength(float val) { MIN_PATH_LENGTH = val;}

    /**
     * The geometry this token stands for; pose, bounding box and both ends are fitted from it.
     */
    protected PenPath m_penPath_path;
    /**
     * Head and tail are refitted together whenever the path ends change, as in removeEndHooks, and
     * each one holds a reference to the other.
     */
    protected EndToken m_head_end;
    protected EndToken m_tail_end;

    /**
     * Kept next to the path's own colour; setColor updates both.
     */
    protected Color m_Color_theColor;

    public double m_width = 1.0d;

    /**
     * Per-point orientations of the path, filled on first use by figurePathOrientationArray and
     * reused by removeEndHooks and getTurnAmount.
     */
    public float[] m_path_or_smoothed = null;
    /**
     * -1 marks "not yet computed"; getTurnAmount only trusts values above zero.
     */
    public float m_turn_amount = -1f;
    /**
     * Filled lazily by getCurveArray and reused on later calls.
     */
    public CurveArray m_curve_array = null;
    /**
     * Set only when breakUpPenStrokeAtCorners produces more than one fragment; otherwise stays
     * null.
     */
    SupportL m_broken_up_fragments = null;

    /**
     * Neighbouring stroke or dot links, set and read only through the IPenStrokeOrDot accessors
     * below.
     */
    public IPenStrokeOrDot m_previous_ipsod;
    public IPenStrokeOrDot m_following_ipsod;

    static final long serialVersionUID = -6743947009994426570L;

    // Constructor:
    public PenStroke(PenPath thePath) {

	super();

	// A path shorter than MIN_PATH_LENGTH only produces a warning; the stroke is still built.
	if (thePath.getPathLength() < MIN_PATH_LENGTH) {
	    DebugOutput.println("Warning:  Trying to build a Stroke from a Path "
				+ thePath.toString()
				+ " of length " + thePath.getPathLength()
				+ ".  Should be a PenDot.");
	}

        m_penPath_path = thePath;
	// Pose and box are fitted once here; later path edits need recalculatePose or
	// recalculateBoundingBox to refresh them.
	m_pose = m_penPath_path.fitPose();
        m_bbox = thePath.getBoundingBox();

	// Both ends are fitted to the same curve array, one at each end, then tied to this parent and
	// to each other so either end can reach the stroke and its partner.
	m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(thePath.asCurveArray(),
							     Geometry.HEAD);
	m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(thePath.asCurveArray(),
							     Geometry.TAIL);
	m_head_end.setPrimaryParent( this );
	m_head_end.setParentsOtherEnd( m_tail_end );
	m_head_end.setSelfDirection( Geometry.HEAD );
	m_tail_end.setPrimaryParent( this );
	m_tail_end.setParentsOtherEnd( m_head_end );
	m_tail_end.setSelfDirection( Geometry.TAIL );
        setSelfSelectable(true);

	// With a PenPath the stroke takes the path's colour; the Path constructor below uses black and
	// the copy constructor takes the source stroke's colour.
	m_Color_theColor = thePath.getColorAsColor();
    }

    public PenStroke(Path thePath) {
	super();
	if (thePath.getPathLength() < MIN_PATH_LENGTH) {
	    DebugOutput.println("Warning:  Trying to build a Stroke from a Path "
				+ thePath.toString()
				+ " of length " + thePath.getPathLength()
				+ ".  Should be a PenDot.");
	}
        // A plain Path is wrapped in a new PenPath, so later edits act on that wrapper.
        m_penPath_path = new PenPath(thePath);
	m_pose = m_penPath_path.fitPose();
        m_bbox = thePath.getBoundingBox();

	m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(thePath.asCurveArray(),
							     Geometry.HEAD);
	m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(thePath.asCurveArray(),
							     Geometry.TAIL);
	m_head_end.setPrimaryParent( this );
	m_head_end.setParentsOtherEnd( m_tail_end );
	m_head_end.setSelfDirection( Geometry.HEAD );
	m_tail_end.setPrimaryParent( this );
	m_tail_end.setParentsOtherEnd( m_head_end );
	m_tail_end.setSelfDirection( Geometry.TAIL );
        setSelfSelectable(true);
	m_Color_theColor = Color.black;
    }

    public PenStroke( PenStroke src_penstroke ) {
	super();
	PenPath thePenPath = src_penstroke.getPath();
	if (thePenPath.getPathLength() < MIN_PATH_LENGTH) {
	    DebugOutput.println("Warning:  Trying to build a Stroke from a Path "
				+ src_penstroke.toString() + " "
				+ thePenPath.toString() 
				+ " of length " + thePenPath.getPathLength()
				+ ".  Should be a PenDot.");
	}
        // The source path is wrapped in a new PenPath, and pose, box and ends are refitted from it
        // rather than copied; width, interpretation status and neighbour links start at their
        // defaults.
        m_penPath_path = new PenPath(thePenPath);
	m_pose = m_penPath_path.fitPose();
        m_bbox = m_penPath_path.getBoundingBox();

	m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(thePenPath.asCurveArray(),
							     Geometry.HEAD);
	m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(thePenPath.asCurveArray(),
							     Geometry.TAIL);
	m_head_end.setPrimaryParent( this );
	m_head_end.setParentsOtherEnd( m_tail_end );
	m_head_end.setSelfDirection( Geometry.HEAD );
	m_tail_end.setPrimaryParent( this );
	m_tail_end.setParentsOtherEnd( m_head_end );
	m_tail_end.setSelfDirection( Geometry.TAIL );
        setSelfSelectable(true);

	m_Color_theColor = src_penstroke.getColor();
    }

    /**
     * Resamples the path to the given minimum point spacing, builds a new stroke, trims and
     * smooths the new path, then runs removeEndHooks on the stroke so its ends, pose and box match
     * the trimmed path; this stroke is left unchanged.
     */
    public PenStroke newCleanedUpPenStroke(float min_interpoint_distance) {
	PenPath cleaned_up_pen_path =
	    getPenPath().fillGapsToEnsureMinPointDistance(min_interpoint_distance);
	PenStroke new_ps = new PenStroke(cleaned_up_pen_path);
	new_ps.getPenPath().removeEndHooks();
	new_ps.getPenPath().smoothPathLocs();
	// Done last so the orientation array it computes comes from the smoothed path.
	new_ps.removeEndHooks();
	return new_ps;
    }

    public void describe() {
	DebugOutput.println(toString() + " length: " + getCurveLength() + " turn_amount: " + getTurnAmount());
    }

    /**
     * Goes through the copy constructor, so the result has its own PenPath and freshly fitted
     * ends.
     */
    public PenStroke clone() {
	return new PenStroke(this);
    }

    public Color getColor() { return m_Color_theColor; }
    /**
     * Both are set so the stroke and its path report the same colour.
     */
    public void setColor(Color color) {
	m_penPath_path.setColor(color);
	m_Color_theColor = color;
    }

    public double getWidth() { return m_width; }
    public void setWidth(double val) { m_width = val; }

    public PenPath getPath() { return m_penPath_path; }
    public PenPath getPenPath() { return m_penPath_path; }

    // ICurvilinearObject
    public float getCurveLength() { return m_penPath_path.getPathLength(); }
    /**
     * Reads the first CurvilinearObjectSupportRole on this stroke, which breakUpPenStrokeAtCorners
     * attaches to fragments, and returns the stroke it supports, or null when the role set is
     * null.
     */
    public PenStroke getOrigUnbrokenPenStrokeSource() {
	OrderedSet roles = getRelationsOfType("CurvilinearObjectSupportRole");
	if (roles == null) { return null; }
	Enumeration iterator = roles.elements();
	CurvilinearObjectSupportRole cosr =
	    ((CurvilinearObjectSupportRole) iterator.nextElement());
	return (PenStroke) cosr.getSupportedObject();
    }
    /**
     * True when the gap between the end tokens is under a tenth of the curve length; for example
     * ends 8 apart on a curve of length 100 give 0.08, so it counts as closed.
     */
    public boolean curveIsEssentiallyClosedP() {
	if ((TokenGeometry.tokenDistanceToToken(m_head_end, m_tail_end)
	     / getCurveLength())
	    < 0.1d) {
	    return true;
	} else {
	    return false;
	}
    }
    /**
     * Built from the path once; later calls return the same array.
     */
    public CurveArray getCurveArray() {
	if (m_curve_array == null) {
	    m_curve_array = m_penPath_path.asCurveArray();
	}
	return m_curve_array;
    }

    /**
     * Builds a new list of only the PenStroke entries, keeping their order; the input list is not
     * changed.
     */
    public static DList filterReturnOnlyPenStrokesInIPSODs(DList ipsod_list) {
	DList ok_list = new DList();
	Enumeration ipsod_iterator = ipsod_list.elements();
	while (ipsod_iterator.hasMoreElements()) {
	    IPenStrokeOrDot ipsod = (IPenStrokeOrDot) ipsod_iterator.nextElement();
	    if (ipsod instanceof PenStroke) {
		ok_list.add(ipsod);
	    }
	}
	return ok_list;
    }

    // IPenStrokeOrDot
    public void setPreviousPenStrokeOrDot(IPenStrokeOrDot ipsod) {
	m_previous_ipsod = ipsod;
    }
    public void setFollowingPenStrokeOrDot(IPenStrokeOrDot ipsod) {
	m_following_ipsod = ipsod;
    }
    public IPenStrokeOrDot getPreviousPenStrokeOrDot() {return m_previous_ipsod;}
    public IPenStrokeOrDot getFollowingPenStrokeOrDot() {return m_following_ipsod;}

    // Interpretation will add these as one way to pay attention to PenStrokes.
    public static final int UNPROCESSED = 0;
    public static final int UNKNOWN_ELEMENT = 1;
    public static final int TEXT_ELEMENT = 2;
    public static final int GRAPHIC_ELEMENT = 3;
    /**
     * Holds one of the four codes above and starts at UNPROCESSED.
     */
    public int m_interpretation_status = UNPROCESSED;
    public void setInterpretationStatus(int val) { m_interpretation_status = val; }
    public int getInterpretationStatus() { return m_interpretation_status; }

    public SupportL getBrokenUpFragmentsSupportL() { return m_broken_up_fragments; }
    /**
     * Null unless corner breaking split this stroke into several fragments.
     */
    public DList getBrokenUpFragments() {
	if (m_broken_up_fragments == null) { return null; }
	return m_broken_up_fragments.getSupportObjects();
    }

    public EndToken getHeadEnd() { return m_head_end; }
    public EndToken getTailEnd() {return m_tail_end; }
    /**
     * Returns the tail end first, then the head.
     */
    public DList getEnds() {
	DList res = new DList();  res.add(m_tail_end); res.add(m_head_end);
	return res; }
    /**
     * Each box accessor first refetches the box from the path, so it reflects path edits made
     * since the last call.
     */
    public float getBoundingBoxUpperLeftX() {
	m_bbox = m_penPath_path.getBoundingBox();
	return m_bbox.getBoundingBoxUpperLeftX();
    }
    public void setBoundingBoxUpperLeftX(float f_x) {
	m_bbox = m_penPath_path.getBoundingBox();
	m_bbox.setBoundingBoxUpperLeftX( f_x );       }
    public float getBoundingBoxUpperLeftY() {
	m_bbox = m_penPath_path.getBoundingBox();
	return m_bbox.getBoundingBoxUpperLeftY();  }
    public void setBoundingBoxUpperLeftY(float f_y) {
	m_bbox = m_penPath_path.getBoundingBox();
	m_bbox.setBoundingBoxUpperLeftY( f_y );         }
    public float getBoundingBoxLowerRightX() {
	m_bbox = m_penPath_path.getBoundingBox();
	return m_bbox.getBoundingBoxLowerRightX();    }
    public void setBoundingBoxLowerRightX(float f_x) {
	m_bbox = m_penPath_path.getBoundingBox();
	m_bbox.setBoundingBoxLowerRightX( f_x );      }
    public float getBoundingBoxLowerRightY() {
	m_bbox = m_penPath_path.getBoundingBox();
	return m_bbox.getBoundingBoxLowerRightY();     }
    public void setBoundingBoxLowerRightY(float f_y) {
	m_bbox = m_penPath_path.getBoundingBox();
	m_bbox.setBoundingBoxLowerRightY( f_y );      }

    /**
     * Also replaces the stored box, which the transform methods below then move.
     */
    public BoundingBox getBoundingBox() {
	m_bbox = m_penPath_path.getBoundingBox();
	return m_bbox;
    }

    /**
     * Path, pose and box are moved by the same offset so the fitted data stays aligned with the
     * points.
     */
    public void translate(float f_x, float f_y) {	
	m_penPath_path.translate( f_x, f_y );
	m_pose.translate( f_x, f_y );
	m_bbox.translate( f_x, f_y );
    }

    /**
     * Same as translate, but passes the invalidation flag to the path; pose and box are still
     * moved.
     */
    public void translate(float f_x, float f_y, boolean b_invalidate_bbox) {
	m_penPath_path.translate( f_x, f_y, b_invalidate_bbox );
	m_pose.translate( f_x, f_y );
	m_bbox.translate( f_x, f_y );
    }

    /**
     * Path, pose and box all turn by the same angle about the same pivot.
     */
    public void rotate(float f_dorientation, Point pivot) {
	m_penPath_path.rotate( f_dorientation, pivot );
	m_pose.rotate( f_dorientation, pivot );
	m_bbox.rotate( f_dorientation, pivot );
    }

    /**
     * Path, pose and box are all scaled by the same factor about the same centre.
     */
    public void scale(float f_magFactor, Point center) {
	m_penPath_path.scale( f_magFactor, center );
	m_pose.scale( f_magFactor, center );
	m_bbox.scale( f_magFactor, center );
    }
    public void recalculatePose() {
	m_pose = m_penPath_path.fitPose();
    }
    /**
     * The old box is invalidated before the fresh one is fetched from the path.
     */
    public void recalculateBoundingBox() {
	m_bbox.invalidate();
	m_bbox = m_penPath_path.getBoundingBox();
    }

    public void getDefaultPivotCenter(Point pivot) {
	m_penPath_path.getDefaultPivotCenter(pivot);
    }
    public Point getDefaultPivotCenter() {
	return m_penPath_path.getDefaultPivotCenter(); }


    /**
     * After transforming the path, the box is refetched from it.
     */
    public void transformAboutPivotCenter(AffineTransform transform) {
	m_penPath_path.transformAboutPivotCenter(transform);
	m_bbox = m_penPath_path.getBoundingBox();
    }

    public float distanceTo(float i_x, float i_y) {
	return m_penPath_path.distanceTo(i_x, i_y);
    }

    /**
     * Only the path is stretched in these three methods.
     */
    public void stretchX(float xsf, Point center) {
	m_penPath_path.stretchX(xsf, center);
    }
    public void stretchY(float ysf, Point center) {
	m_penPath_path.stretchY(ysf, center);
    }

    public void stretch(float xsf, float ysf, Point center) {
	m_penPath_path.stretch(xsf, ysf, center);
    }

    /**
     * Returns two lists, one per side of the polygon, following the two-list result of the path's
     * own splitByPolygon.
     */
    public ArrayList<ICutCopyPaths> [] splitByPolygon(Polygon cut_polygon) {
	ArrayList [] split_penstrokes = new  ArrayList[2];
	PenPath this_penpath = getPenPath();
	ArrayList [] split_penpaths = this_penpath.splitByPolygon(cut_polygon);
	// If one side holds exactly this path object, no cut was made, so this stroke itself is
	// returned on that side with an empty list on the other, keeping its identity and relations.
	if ((split_penpaths[0].size() == 1)
	    && (((ICutCopyPaths) (split_penpaths[0].get(0))) == this_penpath)) {
	    ArrayList<ICutCopyPaths> penstroke_al = new ArrayList<ICutCopyPaths>(1);
	    penstroke_al.add(this);
	    split_penstrokes[0] = penstroke_al;
	    // Just as a special case when there is no actual splitting.
	    penstroke_al = new ArrayList<ICutCopyPaths>(0);
	    split_penstrokes[1] = penstroke_al;
	    return split_penstrokes;
	}
	if ((split_penpaths[1].size() == 1)
	    && (((ICutCopyPaths) (split_penpaths[1].get(0))) == this_penpath)) {
	    ArrayList<ICutCopyPaths> penstroke_al = new ArrayList<ICutCopyPaths>(0);
	    split_penstrokes[0] = penstroke_al;
	    // Just as a special case when there is no actual splitting.
	    penstroke_al = new ArrayList<ICutCopyPaths>(1);
	    penstroke_al.add(this);
	    split_penstrokes[1] = penstroke_al;
	    return split_penstrokes;
	}

	// First convert all the PenPaths to PenStrokes
	ArrayList<ICutCopyPaths> penpath_al;
	ArrayList<ICutCopyPaths> penstroke_al;
	int i;
	// Otherwise every fragment path on each side is wrapped in a new PenStroke, in the order the
	// path split returned them.
	penpath_al = split_penpaths[0];
	penstroke_al = new ArrayList<ICutCopyPaths>(penpath_al.size());
	for(i=0; i<penpath_al.size(); i++) {
	    penstroke_al.add(new PenStroke((PenPath) penpath_al.get(i)));
	}
	split_penstrokes[0] = penstroke_al;
	penpath_al = split_penpaths[1];
	penstroke_al = new ArrayList<ICutCopyPaths>(penpath_al.size());
	for(i=0; i<penpath_al.size(); i++) {
	    penstroke_al.add(new PenStroke((PenPath) penpath_al.get(i)));
	}
	split_penstrokes[1] = penstroke_al;
	return split_penstrokes;
    }

    /**
     * Splits the path by the polygon and replaces each piece in the list with a token; with one
     * piece or none, the result is a new list holding only this stroke.
     */
    public DList split(Polygon cutPolygon) {
	
	DList pathList = m_penPath_path.split(cutPolygon);
	if (pathList.size() > 1) {
	    for (int i = 0; i < pathList.size(); i++) {
		// Pieces with more than 3 points become PenStrokes; 3 or fewer become a PenDot at the
		// piece's pivot centre.
		if (((PenPath) pathList.at(i)).size() > 3)
		    pathList.replace(pathList.at(i), new PenStroke((PenPath) pathList.at(i)));
		else {
		    pathList.replace(pathList.at(i), new PenDot(new PenPoint(((PenPath) pathList.at(i)).getDefaultPivotCenter())));
		}
	    }
	    return pathList;
	}else {
	    DList newList = new DList();
	    newList.add(this);
	    return newList;
	}
    }

    public static PenStroke attemptToMergePenStrokes(DList ipsod_list) {
	ipsod_list.elements();
	new PenPath();
	return null;
    }

    /**
     * Joins the points of prev, current and next into one path in that order and returns a new
     * stroke; for example 3, 5 and 2 points give a 10-point path. A null prev or next is skipped,
     * and a current that is neither stroke nor dot leaves the path empty before splicing.
     */
    public static PenStroke mergeStrokes(IPPDRoot prev, IPPDRoot current, IPPDRoot next) {
    	PenPath p = new PenPath ();
    	if(current instanceof PenStroke){
    		p.setPoints(((PenStroke) current).getPath().getPoints());
    	}
    	else if(current instanceof PenDot){
    		p.add(((PenDot)current).getPoint());
    	}
    	
    	if(prev != null){
    		if(prev instanceof PenStroke){
                // Splicing at index 0 places all of prev's points ahead of current's.
                p.splice(0, ((PenStroke) prev).getPath().getPoints());
            }else if(prev instanceof PenDot){
            	p.insert(0, ((PenDot)prev).getPoint());
            }
    	}
    	if(next != null){
    		if(next instanceof PenStroke){
    			// Inserting at p.size() appends next's points after everything already added.
    			p.splice(p.size(), ((PenStroke)next).getPath().getPoints());
    		}else if (next instanceof PenDot){
    			p.insert(p.size(), ((PenDot)next).getPoint());
    		}
    	}
    	return new PenStroke(p);
    }

    public long getStartTime() { return getPenPath().getStartTime(); }
    public long getStopTime() { return getPenPath().getStopTime(); }
    /**
     * Gap from the end of the first to the start of the second; for example a stop at 1000 and a
     * start at 1250 give 250. The result is negative when the second starts before the first
     * stops.
     */
    public static long millisBetweenStrokes(IPenStrokeOrDot ipsod1, IPenStrokeOrDot ipsod2) {
	return (ipsod2.getStartTime() - ipsod1.getStopTime());
    }

    /**
     * Cuts the path at corners into fragments no shorter than MIN_PATH_LENGTH and wraps each in a
     * new PenStroke carrying the original parent path id.
     */
    public DList breakUpPenStrokeAtCorners() {
	DList ps_list = new DList();
	boolean broken_p = false;
	PenPath orig_penpath = getPath();
	int parent_path_id = orig_penpath.getParentPathId();
	DList penpath_fragment_list = 
	    CurveStructure.breakUpPathAtCorners( orig_penpath, MIN_PATH_LENGTH );
	if (penpath_fragment_list.size() == 0) {
	    DebugOutput.println(" problem in breakUpPenStrokeAtCorners "
				+ toString()
				+ " 0-length penpath_fragment_list");
	}
	// Only a real split, more than one fragment, gets support roles and a fragment record; with a
	// single fragment the new stroke has no link back to this one.
	if (penpath_fragment_list.size() > 1) { broken_p = true; }
	Enumeration iterator = penpath_fragment_list.elements();
	while (iterator.hasMoreElements()) {
	    PenPath penpath_fragment = (PenPath) iterator.nextElement();
	    penpath_fragment.setParentPathId( parent_path_id );
	    PenStroke ps = new PenStroke( penpath_fragment );
	    // The role ties the fragment to this stroke, which getOrigUnbrokenPenStrokeSource later
	    // follows.
	    if (broken_p) { // If it is broken, keep track of parent target stroke.
		new CurvilinearObjectSupportRole( ps, this );
	    }
	    ps_list.add( ps );
	}
	if (broken_p) {
	    m_broken_up_fragments = new SupportL(ps_list, false);
	}
	return ps_list;
    }

    // Drops repeated points at both ends, then an end point that turns sharply.
    public void removeEndHooks() {
	boolean lopped_p = false;
	// Both end checks below compare a point with the ones one and two places in, so at least three
	// points are required.
	if (m_penPath_path.size() < 3) { return; }
	// Because && binds tighter than ||, the loop runs while point 0 exactly equals point 1 or
	// exactly equals point 2; each pass removes point 0, the tail end.
	while (
	       (((Point) (m_penPath_path.getPointList().at(0))).getXf()
		== ((Point) (m_penPath_path.getPointList().at(1))).getXf())
	       && (((Point) (m_penPath_path.getPointList().at(0))).getYf()
		   == ((Point) (m_penPath_path.getPointList().at(1))).getYf())
	       ||
	       (((Point) (m_penPath_path.getPointList().at(0))).getXf()
		== ((Point) (m_penPath_path.getPointList().at(2))).getXf())
	       && (((Point) (m_penPath_path.getPointList().at(0))).getYf()
		   == ((Point) (m_penPath_path.getPointList().at(2))).getYf())
	       ) {
	    // The size is checked after every removal, since the index-2 lookup needs three points.
	    m_penPath_path.lopOffTailPoint();
	    if (m_penPath_path.size() < 3) { return; }
	}
	int last_i = m_penPath_path.getPointList().size() - 1;
	// Mirror of the loop above at the last index, removing the head point while it repeats one of
	// the two points before it.
	while (
	       (((Point) (m_penPath_path.getPointList().at(last_i))).getXf()
		== ((Point) (m_penPath_path.getPointList().at(last_i-1))).getXf())
	       && (((Point) (m_penPath_path.getPointList().at(last_i))).getYf()
		   == ((Point) (m_penPath_path.getPointList().at(last_i-1))).getYf())
	       ||
	       (((Point) (m_penPath_path.getPointList().at(last_i))).getXf()
		== ((Point) (m_penPath_path.getPointList().at(last_i-2))).getXf())
	       && (((Point) (m_penPath_path.getPointList().at(last_i))).getYf()
		   == ((Point) (m_penPath_path.getPointList().at(last_i-2))).getYf())
	       ) {
	    // last_i is recomputed because the list just shrank.
	    m_penPath_path.lopOffHeadPoint();
	    last_i = m_penPath_path.getPointList().size() - 1;
	    if (m_penPath_path.size() < 3) { return; }
	}
	// Turns of more than 45 degrees (in radians) at an end count as hooks.
	if (m_path_or_smoothed == null) { figurePathOrientationArray(); }
	// The orientation array is read at indices 0, 2, length-3 and length-1.
	int length =  m_path_or_smoothed.length;
	// The orientation two steps in is brought into line with the end orientation before the
	// difference is taken; for example 0 at the end and 1.0 two steps in differ by 1.0, which is
	// above 0.785, so the tail point is dropped.
	if (   Fmath.abs(Geometry.straightenOutOrientation(m_path_or_smoothed[2],
							   m_path_or_smoothed[0])
			 - m_path_or_smoothed[0])
	       > 0.7853982f
	       ) {
	    m_penPath_path.lopOffTailPoint();
	    lopped_p = true;
	}
	if (   Fmath.abs(Geometry.straightenOutOrientation(m_path_or_smoothed[length-3],
							   m_path_or_smoothed[length-1])
			 - m_path_or_smoothed[length-1])
	       > 0.7853982f
	       ) {
	    m_penPath_path.lopOffHeadPoint();
	    lopped_p = true;
	}
	// Once a point is gone, everything fitted to the old ends is refitted in the same way the
	// constructors do it, including relinking both end tokens.
	if (lopped_p) { // Need to recalculate direction and points
	    figurePathOrientationArray();
	    m_pose = m_penPath_path.fitPose();
	    m_bbox = m_penPath_path.getBoundingBox();
	    m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_penPath_path.asCurveArray(),
								 Geometry.HEAD);
	    m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_penPath_path.asCurveArray(),
								 Geometry.TAIL);
	    m_head_end.setPrimaryParent( this );
	    m_head_end.setParentsOtherEnd( m_tail_end );
	    m_head_end.setSelfDirection( Geometry.HEAD );
	    m_tail_end.setPrimaryParent( this );
	    m_tail_end.setParentsOtherEnd( m_head_end );
	    m_tail_end.setSelfDirection( Geometry.TAIL );
	    setSelfSelectable(true);
	}
    }

    // Resamples each PenStroke's path; too short results become PenDots.
    public static DList cleanUpIPSODsPenPaths(DList ipsod_list,
					      float min_interpoint_distance) {
	// Returns a new list in the same order; each PenDot is passed through as the same object.
	Enumeration iterator = ipsod_list.elements();
	DList new_ipsod_list = new DList();
	while (iterator.hasMoreElements()) {
	    IPenStrokeOrDot ipsod = (IPenStrokeOrDot) iterator.nextElement();
	    if (ipsod instanceof PenDot) {
		PenDot pen_dot = (PenDot) ipsod;
		new_ipsod_list.add(pen_dot);
		continue;
	    } else {
		PenStroke pen_stroke = (PenStroke) ipsod;
		PenPath pen_path = pen_stroke.getPenPath();
		PenPath filled_pen_path =
		    pen_path.fillGapsToEnsureMinPointDistance(min_interpoint_distance);
		// The resampled path keeps the source stroke's parent path id, as does any PenDot made
		// from it below.
		filled_pen_path.setParentPathId( pen_path.getParentPathId() );
		// A resampled path shorter than MIN_PATH_LENGTH becomes a PenDot at its first point.
		if (filled_pen_path.getPathLength() < MIN_PATH_LENGTH) {
		    PenPoint pen_point = (PenPoint) filled_pen_path.at(0);
		    PenDot pen_dot = new PenDot(pen_point);
		    PenPath single_point_pen_path = pen_dot.getPenPath();
		    single_point_pen_path.setParentPathId( pen_path.getParentPathId() );
		    new_ipsod_list.add(pen_dot);
		    continue;
		}
		// Hooks are removed from the new stroke's path, not through the stroke's own
		// removeEndHooks.
		PenStroke filled_pen_stroke = new PenStroke(filled_pen_path);
		filled_pen_stroke.getPenPath().removeEndHooks();
		// This compares the point count with MIN_PATH_LENGTH, so the default of 4 means at least
		// four points are needed to keep a stroke.
		if (filled_pen_stroke.getPenPath().size() >= MIN_PATH_LENGTH) {
		    // removeEndHooks can leave too few points for smoothPathLocs.
		    filled_pen_stroke.getPenPath().smoothPathLocs();
		    new_ipsod_list.add(filled_pen_stroke);
		} else {
		    // The dot uses the first point of the resampled path as it was before hook removal.
		    PenPoint pen_point = (PenPoint) filled_pen_path.at(0);
		    PenDot pen_dot = new PenDot(pen_point);
		    PenPath single_point_pen_path = pen_dot.getPenPath();
		    single_point_pen_path.setParentPathId( pen_path.getParentPathId() );
		    new_ipsod_list.add(pen_dot);
		}
	    }
	}
	return new_ipsod_list;
    }

    /**
     * Always recomputes from the current path and replaces the cached array.
     */
    public float[] figurePathOrientationArray() {
	m_path_or_smoothed = m_penPath_path.figurePathOrientationArray();
	return m_path_or_smoothed;
    }

    /**
     * Computes the array only on the first call and returns the cached one after that.
     */
    public float[] getPathOrientationArray() {
	if (m_path_or_smoothed == null) { figurePathOrientationArray(); }
	return m_path_or_smoothed;
    }

    /**
     * Sum of absolute differences between consecutive entries of the orientation array, kept in
     * m_turn_amount.
     */
    public float getTurnAmount() {
	// Only a positive cached value is reused, so a stroke with zero turn recomputes on every call.
	if (m_turn_amount > 0.0f) { return m_turn_amount; }
	float[] path_or_smoothed = getPathOrientationArray();
	m_turn_amount =  ArrayUtils.sumAbsDifferencesInArray(path_or_smoothed);
	return m_turn_amount;
    }

    /**
     * Looks for a salient corner, salience 3 or more, linked at either end, and tests the sign of
     * the orientation change to the linked end token.
     */
    public boolean clearCornerCW_p() {
	SimpleEndToken head_end = (SimpleEndToken) getHeadEnd();
	OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");
	if (links_of_type != null) {
	    Enumeration link_iterator = links_of_type.elements();
	    while(link_iterator.hasMoreElements()) {
		CornerAssertionLink link =
		    (CornerAssertionLink) link_iterator.nextElement();
		float cs = link.getCornerSalience();
		if (cs >= 3.0f) {
		    SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
		    // The difference is wrapped by within_180_Bounds before its sign is read; for example
		    // an endpoint at 10 linked to one at 60 gives 50.
		    float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation()
							- head_end.getEndpointOrientation());
		    // At the head a positive difference counts as clockwise; at the tail the sign is
		    // reversed below.
		    if (dor > 0.0f) { return true; }
		}
	    }
	}
	SimpleEndToken tail_end = (SimpleEndToken) getTailEnd();
	links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
	if (links_of_type != null) {
	    Enumeration link_iterator = links_of_type.elements();
	    while(link_iterator.hasMoreElements()) {
		CornerAssertionLink link =
		    (CornerAssertionLink) link_iterator.nextElement();
		float cs = link.getCornerSalience();
		if (cs >= 3.0f) {
		    SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
		    float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation()
							- tail_end.getEndpointOrientation());
		    if (dor < 0.0f) { return true; }
		}
	    }
	    return false;
	}
	return false;
    }

    /**
     * Mirror of clearCornerCW_p with the signs swapped: a negative difference at the head or a
     * positive one at the tail returns true.
     */
    public boolean clearCornerCCW_p() {
	SimpleEndToken head_end = (SimpleEndToken) getHeadEnd();
	OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");
	if (links_of_type != null) {
	    Enumeration link_iterator = links_of_type.elements();
	    while(link_iterator.hasMoreElements()) {
		CornerAssertionLink link =
		    (CornerAssertionLink) link_iterator.nextElement();
		float cs = link.getCornerSalience();
		if (cs >= 3.0f) {
		    SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
		    float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation()
							- head_end.getEndpointOrientation());
		    if (dor < 0.0f) { return true; }
		}
	    }
	}
	SimpleEndToken tail_end = (SimpleEndToken) getTailEnd();
	links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
	if (links_of_type != null) {
	    Enumeration link_iterator = links_of_type.elements();
	    while(link_iterator.hasMoreElements()) {
		CornerAssertionLink link =
		    (CornerAssertionLink) link_iterator.nextElement();
		float cs = link.getCornerSalience();
		if (cs >= 3.0f) {
		    SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
		    float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation()
							- tail_end.getEndpointOrientation());
		    if (dor > 0.0f) { return true; }
		}
	    }
	    return false;
	}
	return false;
    }

    public static DList buildStrokeObjectsByCurveChainGroupingFromSeeds(DList ps_list,
									GroupSpec group_spec) {
       	return null;
    }

    public void applyMatrixTransform(Matrix transform) {
	DebugOutput.println("applyMatrixTransform(Matrix transform) not implemented for "
			    + this.toString());
   }
}
