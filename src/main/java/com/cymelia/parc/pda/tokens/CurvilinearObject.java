/*
 * Builds and manages curve tokens: each CurvilinearObject wraps a CurveArray of points with a
 * fitted pose, a bounding box, a head and a tail EndToken and a lazily computed Path
 * approximation. An atomic object is built straight from one curve. A composite one is built from
 * a group or list of supporting curve objects whose curves are appended in order, and its ends are
 * either fitted anew or taken from the supports. Static helpers turn curve arrays into objects and
 * split object lists by length, orientation, closure or location. Other helpers link aligned
 * stroke ends so chain grouping can join fragments, consolidate Voronoi ridge segments into one
 * link per neighbouring pair, and write objects out as RufStroke or RufMolecule nodes.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.beliefNetworks.ContourMRFNode;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PointSequenceAuxClass;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelDef;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.relations.CurvilinearObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.CurvilinearRepairLink;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.ruf.RufMolecule;
import com.cymelia.parc.pda.ruf.RufOpenStrokePath;
import com.cymelia.parc.pda.ruf.RufRoot;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufStroke;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;



/**
 * A curve token that can be atomic, holding its own curve, or composite, where m_support_seq lists
 * the supporting objects and m_b_atomic is false.
 */
public class CurvilinearObject extends RufConcreteObject implements ITokenPose, ICurvilinearObject, IBoundingBox, ITokenPath, IChainObject, IRigidPoseTransform, IRelationCosts, IDelaunay, IVoronoiRidgeSegment, IScore {
    /**
     * The point sequence every geometric property here is derived from; pose, bounding box, ends
     * and path are all fitted from it.
     */
    public CurveArray m_ca;

    /**
     * End token fitted at the head of m_ca, or, when a composite shares ends with its support, the
     * nearest support end.
     */
    public EndToken m_head_end;

    public EndToken m_tail_end;

    /**
     * Polyline approximation of m_ca, built lazily by stuffPath and cached until the tolerance
     * changes.
     */
    public Path m_path;

    /**
     * Tolerance handed to splitAndMergeApproximate; stuffPath(float) updates it whenever it
     * rebuilds the path with a different value.
     */
    public float m_path_approximation_distance_tolerance = PointSequenceAuxClass.DEFAULT_SPLIT_AND_MERGE_DISTANCE_TOLERANCE;
    /**
     * Cached orientation array of the path; null means it has not been computed yet.
     */
    public float[]  m_path_or_smoothed = null;
    /**
     * Cached total turning; any value of zero or less makes getTurnAmount recompute it.
     */
    public float m_turn_amount = -1.0f;

    /**
     * The CurveChainGroup a composite object was built from; stays null for atomic objects and for
     * those built from a plain list.
     */
    public CurveChainGroup  m_group = null;

    /**
     * Non-null only for composites built from a group; getDirectSupportObjects returns null while
     * this is null, which is what makes an object count as unsupported.
     */
    public SupportSeq m_support_seq = null;


    /**
     * These three lists are transient, so they are null after construction or deserialization
     * until clearVoronoiRidgeSegmentLinks creates them; the add methods need that call first.
     */
    public transient DList m_vrs_linked_objects;
    public transient DList m_internal_vrs_list;
    public transient DList m_external_vrs_list;


    
    /**
     * Model definition that justifies this object; it is moved, rotated and scaled together with
     * the object's own geometry.
     */
    public ModelDef m_justifying_model_def = null;



    /**
     * Curves shorter than this draw a warning in the constructors and are skipped by the casToCOs
     * converters.
     */
    public static final int CURVILINEAR_OBJECT_MIN_CA_LENGTH = 4;
    public static final int MIN_CA_LENGTH = 4;

    /**
     * BitmapObject standing for the same ink; for composites it is the union of the supports'
     * bitmaps, or null if any support lacks one.
     */
    public BitmapObject m_bitmap_object_counterpart = null;

    /**
     * Leaves every geometric field null; callers must fill m_ca and the rest before using geometry
     * methods.
     */
    public CurvilinearObject() {
        setSelfSelectable(true);
    }
    
    /**
     * Each fitting constructor runs the same steps: fit pose and bounding box from the curve, fit
     * both ends, then give each end this object as primary parent, its direction and a pointer to
     * the other end, which is why both ends must exist before either is wired up.
     */
    public CurvilinearObject(CurveArray ca_init) {
        if (ca_init.getNumberOfPoints() < CURVILINEAR_OBJECT_MIN_CA_LENGTH)
            DebugOutput.println ("Warning: trying to build a CurvilinearObject from a CurveArray of length "+ca_init.getNumberOfPoints()+"  This tends to lead to a stack overflow!!!");
        m_b_atomic = true;
        m_ca = ca_init;
        setSelfSelectable(true);
        // Pose and bounding box both come from the curve itself, so they reflect its current
        // points at construction time only.
        m_pose = m_ca.fitPose();
        m_bbox = m_ca.getBoundingBox();
        m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
        m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
        m_head_end.setPrimaryParent(this);
        m_head_end.setSelfDirection(Geometry.HEAD);
        m_head_end.setParentsOtherEnd(m_tail_end);
        m_tail_end.setPrimaryParent(this);
        m_tail_end.setSelfDirection(Geometry.TAIL);
        m_tail_end.setParentsOtherEnd(m_head_end);
        // Builds the path with the default tolerance now, so getPath and the Ruf writers find it
        // ready.
        stuffPath();
    }

    /**
     * Stores the given pieces as they are, without fitting; casToCOs in lightweight mode passes
     * nulls here, leaving pose, box, ends and path null, and only the path is later rebuilt on
     * demand by getPath.
     */
    public CurvilinearObject(CurveArray ca_init, Pose pose_init, BoundingBox bbox_init, EndToken head_end_init, EndToken tail_end_init, Path path_init) {
        m_b_atomic = true;
        m_ca = ca_init;
        setSelfSelectable(true);
        m_pose = pose_init;
        m_bbox = bbox_init;
        m_head_end = head_end_init;
        m_tail_end = tail_end_init;
        m_path     = path_init;
    }

    /**
     * Same fitting as the CurveArray constructor, but the superclass is initialised from the
     * connected figure and the bitmap counterpart is stored.
     */
    public CurvilinearObject(CurveArray ca_init, ConnectedFigure2 cf2, BitmapObject bitmap_object_counterpart) {
        super(cf2);
        m_bitmap_object_counterpart = bitmap_object_counterpart;
        if (ca_init.getNumberOfPoints() < CurvilinearObject.CURVILINEAR_OBJECT_MIN_CA_LENGTH)
            DebugOutput.println ("Warning: trying to build a CurvilinearObject from a CurveArray of length "+ca_init.getNumberOfPoints()+"  This tends to lead to a stack overflow!!!");
        m_b_atomic = true;
        m_ca = ca_init;
        setSelfSelectable(true);
        m_pose = m_ca.fitPose();
        m_bbox = m_ca.getBoundingBox();
        m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
        m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
        m_head_end.setPrimaryParent(this);
        m_head_end.setSelfDirection(Geometry.HEAD);
        m_head_end.setParentsOtherEnd(m_tail_end);
        m_tail_end.setPrimaryParent(this);
        m_tail_end.setSelfDirection(Geometry.TAIL);
        m_tail_end.setParentsOtherEnd(m_head_end);
        stuffPath();
    }

    /**
     * Same fitting as the CurveArray constructor, with a bitmap counterpart but no connected
     * figure passed to the superclass.
     */
    public CurvilinearObject(CurveArray ca_init, BitmapObject bitmap_object_counterpart) {
        m_bitmap_object_counterpart = bitmap_object_counterpart;
        if (ca_init.getNumberOfPoints() < CurvilinearObject.CURVILINEAR_OBJECT_MIN_CA_LENGTH)
            DebugOutput.println ("Warning: trying to build a CurvilinearObject from a CurveArray of length "+ca_init.getNumberOfPoints()+"  This tends to lead to a stack overflow!!!");
        m_b_atomic = true;
        m_ca = ca_init;
        setSelfSelectable(true);
        m_pose = m_ca.fitPose();
        m_bbox = m_ca.getBoundingBox();
        m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
        m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
        m_head_end.setPrimaryParent(this);
        m_head_end.setSelfDirection(Geometry.HEAD);
        m_head_end.setParentsOtherEnd(m_tail_end);
        m_tail_end.setPrimaryParent(this);
        m_tail_end.setSelfDirection(Geometry.TAIL);
        m_tail_end.setParentsOtherEnd(m_head_end);
        stuffPath(); 
    }

    /**
     * Composite built from a group's direct support objects with freshly fitted ends; m_b_atomic
     * is cleared only after initCurvilinearObject has run.
     */
    public CurvilinearObject(CurveChainGroup group) {
        setSelfSelectable(true);
        m_group = group;
        m_support_seq = group.getSupportSeq();
        initCurvilinearObject(group.getDirectSupportObjects(), false);
        m_b_atomic = false;
    }

    /**
     * Like the one-argument group constructor, but the flag chooses whether the composite reuses
     * the supports' nearest end tokens instead of fitting new ones.
     */
    public CurvilinearObject(CurveChainGroup group, boolean b_share_ends_with_support) {
        setSelfSelectable(true);
        m_group = group;
        m_support_seq = group.getSupportSeq();
        initCurvilinearObject(group.getDirectSupportObjects(), b_share_ends_with_support);
	m_b_atomic = false;
    }

    /**
     * Composite from an explicit list; no group or SupportSeq is recorded, so
     * getDirectSupportObjects returns null for this object.
     */
    public CurvilinearObject(DList co_list, boolean b_share_ends_with_support) {
        setSelfSelectable(true);
        initCurvilinearObject(co_list, b_share_ends_with_support);
	m_b_atomic = false;
    }

    public CurvilinearObject(DList co_list) {
        setSelfSelectable(true);
        initCurvilinearObject(co_list, false);
	m_b_atomic = false;
    }

    /**
     * Takes the figure's principal spine as the curve; the bounding box is invalidated before
     * being read so it is recomputed from the spine's current points.
     */
    public CurvilinearObject(ConnectedFigure2 cf2) {
        super(cf2);
	m_b_atomic = true;
        setSelfSelectable(true);
        m_ca   = cf2.getPrincipalSpine();
        m_pose = m_ca.fitPose();
        m_ca.invalidateBoundingBox();
        m_bbox = m_ca.getBoundingBox();
        m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
        m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
        m_head_end.setPrimaryParent(this);
        m_head_end.setSelfDirection(Geometry.HEAD);
        m_head_end.setParentsOtherEnd(m_tail_end);
        m_tail_end.setPrimaryParent(this);
        m_tail_end.setSelfDirection(Geometry.TAIL);
        m_tail_end.setParentsOtherEnd(m_head_end);
        stuffPath();
    }

    /**
     * Same as the single-argument figure constructor plus a bitmap counterpart, but it reads the
     * spine's bounding box without invalidating it first.
     */
    public CurvilinearObject(ConnectedFigure2 cf2, BitmapObject bitmap_object_counterpart) {
        super(cf2);
        setSelfSelectable(true);
	m_b_atomic = true;
        m_bitmap_object_counterpart = bitmap_object_counterpart;
        m_ca = cf2.getPrincipalSpine();
        m_pose = m_ca.fitPose();
        m_bbox = m_ca.getBoundingBox();
        m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
        m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
        m_head_end.setPrimaryParent(this);
        m_head_end.setSelfDirection(Geometry.HEAD);
        m_head_end.setParentsOtherEnd(m_tail_end);
        m_tail_end.setPrimaryParent(this);
        m_tail_end.setSelfDirection(Geometry.TAIL);
        m_tail_end.setParentsOtherEnd(m_head_end);
        stuffPath();
    }
  





    /**
     * Builds a composite: merges the supports' bitmaps, appends their curve arrays in list order
     * into one curve, fits pose and box to it, then sets up ends. Elements must implement
     * ICurvilinearObject.
     */
    void initCurvilinearObject(DList co_list, boolean b_share_ends_with_support) {


        Enumeration iter = co_list.elements();

        // Computed first, before the list is walked; it yields null unless every element is a
        // CurvilinearObject with a bitmap counterpart.
        m_bitmap_object_counterpart = mergeCOsBitmapObjects (co_list);

        if (iter.hasMoreElements() == false) {
            DebugOutput.println ("Tried to call CurvilinearObject(DList) constructor with an empty co_list!");
        }
        // The first element's curve seeds the composite; if it is null the method returns early
        // and m_ca, pose, box and ends all stay null.
        ICurvilinearObject ico = ((ICurvilinearObject) iter.nextElement());
        CurveArray composite_ca = ico.getCurveArray();
        if (composite_ca == null) {
            DebugOutput.println (" ICurvilinearObject " + ((RufObject) ico).toString() + " has a null curve_array");
	            return;
        }
        // Each further curve is joined onto the running composite, so the result follows list
        // order; for supports A, B, C the curve is A then B then C.
        while (iter.hasMoreElements()) {
            ico = ((ICurvilinearObject) iter.nextElement());
            composite_ca = CurveArray.appendClearlyAlignedCurveArrays(composite_ca, ico.getCurveArray());
        }
        // Pose and box are fitted to the finished composite, not combined from the supports'
        // poses.
        m_ca = composite_ca;
        m_pose = m_ca.fitPose();
        m_bbox = m_ca.getBoundingBox();

        // reuse the supporting objects' ends nearest to the composite curve's ends
        if (b_share_ends_with_support) {
            DList co_end_list = CurvilinearObject.gatherICOsEnds_dl(co_list);
            // A throwaway head end fitted to the composite serves only as a position to match
            // against the supports' ends.
            SimpleEndToken temp_ref_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
            m_head_end = returnNearestPoseEnd(temp_ref_end, co_end_list);
            // Shared ends get this object added as a further parent; their primary parent stays
            // the support that owns them, and direction and other-end settings are left as the
            // support set them.
            m_head_end.addParent(this);

            temp_ref_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
            m_tail_end = returnNearestPoseEnd(temp_ref_end, co_end_list);
            m_tail_end.addParent(this);
        } else {
            // Fresh ends belong only to this composite and are wired the same way as in the atomic
            // constructors.
            m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
            m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
            m_head_end.setPrimaryParent(this);
            m_head_end.setSelfDirection(Geometry.HEAD);
            m_head_end.setParentsOtherEnd(m_tail_end);
            m_tail_end.setPrimaryParent(this);
            m_tail_end.setSelfDirection(Geometry.TAIL);
            m_tail_end.setParentsOtherEnd(m_head_end);
        }


        // The path is built from the composite curve, not joined from the supports' paths.
        stuffPath();
    }

    public float distanceTo(float f_x, float f_y) {
        return m_ca.distanceTo(f_x, f_y);
    }
  
    public void describe() {
        this.print();
    }

    public void describef() {
        this.print();
        if (m_head_end != null)
            m_head_end.describe();
        if (m_tail_end != null)
            m_tail_end.describe();
    }


    /**
     * Prints this object's ends and curve, then describes each Role relation; unlike describef it
     * does not check the ends for null.
     */
    public void print() {
        DebugOutput.println ( (this.toString() + " Head End: " + m_head_end.toString() + " Tail End: " + m_tail_end.toString() + " CurveArray: " + m_ca.toString() + " length: " + m_ca.getNumberOfPoints()) );
        OrderedSet roles = getRelationsOfType("Role");
        if (roles != null) {
            Enumeration iterator = roles.elements();
        
            for (; iterator.hasMoreElements();) {
                Role role = (Role) iterator.nextElement();
                role.describe();
            }
        }
    }
  
    public CurveArray getCurveArray() {
        return m_ca;
    }

    public Pose getPose() {
        return m_pose;
    }

    public BitmapObject getBitmapObjectCounterpart() 	{
        return m_bitmap_object_counterpart;
    }
    
    public void setBitmapObjectCounterpart(BitmapObject bo_counterpart) 	{
        m_bitmap_object_counterpart = bo_counterpart;
    }
  
    /**
     * Returns the number of points as a float; getCALength and getCurveLength return the same
     * value, and that point count is the length used by the length filters and closure test.
     */
    public float getCurveArrayLength() {
        return m_ca.getNumberOfPoints();
    }


    public float getCALength() {
        return m_ca.getNumberOfPoints();
    }

  
    public float getCurveLength() {
        return m_ca.getNumberOfPoints();
    }
    
    /**
     * Rebuilds the path only when the tolerance differs from the one last used or no path exists;
     * for example, calling with 2.0 twice approximates once and then returns the cached path.
     */
    public Path stuffPath (float distance_tolerance) {
        if (distance_tolerance != m_path_approximation_distance_tolerance || m_path == null) {
            m_path = m_ca.splitAndMergeApproximate(distance_tolerance);
            m_path_approximation_distance_tolerance = distance_tolerance;
        }
        return m_path;
    }


    
    /**
     * Builds the path with the stored tolerance only if none exists, so a path made earlier with
     * another tolerance is kept as is.
     */
    public Path stuffPath() {
        if (m_path == null) 
            m_path = m_ca.splitAndMergeApproximate(m_path_approximation_distance_tolerance);
        return m_path;
    }

    /**
     * Always recomputes from getPath and overwrites the cache read by getPathOrientationArray.
     */
    public float[] figurePathOrientationArray() {
        m_path_or_smoothed = getPath().figurePathOrientationArray();
        return m_path_or_smoothed;
    }

    public float[] getPathOrientationArray() {
        if (m_path_or_smoothed == null)
            figurePathOrientationArray();
        return m_path_or_smoothed;
    }

    
    /**
     * Turning is the sum of absolute differences between successive path orientations; for an
     * array 0, 10, 5 that is 10 plus 5, giving 15.
     */
    public float stuffTurnAmount() {
        float[] path_or_smoothed = this.getPathOrientationArray();
        m_turn_amount = ArrayUtils.sumAbsDifferencesInArray(path_or_smoothed);
        return m_turn_amount;
    }

    /**
     * A stored value of zero or less is treated as not yet computed, so a path whose turning sums
     * to zero is recomputed on each call.
     */
    public float getTurnAmount() {
        if (m_turn_amount <= 0)
            stuffTurnAmount();
        return m_turn_amount;
    }

    public CurveChainGroup getGroup() {
        return m_group;
    }


    public ContourMRFNode m_cmrfn;

    /**
     * Stores the contour belief-network node; translate, rotate and scale also move this node when
     * it is set.
     */
    public void setContourMRFNode (ContourMRFNode cmrfn) {
       m_cmrfn = cmrfn;
    }

    public ContourMRFNode getContourMRFNode() {
        return m_cmrfn;
    }


    
    /**
     * Recurses through the support objects down to atomic objects. An atomic object, or one with
     * no support objects, returns a list holding only itself.
     */
    public DList getSupportAtoms() {
        // The result is built fresh by appending each support's own atoms, so composites of
        // composites flatten to their leaf curves in support order.
        DList support_atoms = new DList();
        if (m_b_atomic != true && getDirectSupportObjects() != null) {
            DList support_objects = getDirectSupportObjects();
            Enumeration support_object_iterator = support_objects.elements();
            while (support_object_iterator.hasMoreElements()) {
                RufConcreteObject support_rco = (RufConcreteObject) support_object_iterator.nextElement();
                DList this_support_atoms = support_rco.getSupportAtoms();
                support_atoms = Util.append(support_atoms, this_support_atoms);
            }
            return support_atoms;
        } else {
            support_atoms.add(this);
            return support_atoms;
        }
    }

    
    /**
     * Sorts the atom list in place with the shared PPD id comparator, so the same set of atoms
     * gives the same order however it was assembled.
     */
    public DList getLexigraphicallySortedSupportAtoms() {
        DList support_atoms = getSupportAtoms();
        Sorting.sort(support_atoms,PPDRoot.ms_ppdid_comparator);
        return support_atoms;
    }

    /**
     * Collects the direct supports of each object in the list; an object without supports
     * contributes itself, so atomic objects pass through unchanged.
     */
    static public DList getCOsSupportObjects(DList co_list) {
        DList union_support_list = new DList();
        Enumeration iterator = co_list.elements();
        for (; iterator.hasMoreElements();) {
            CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
            DList this_co_support_list = co.getDirectSupportObjects();
            if (this_co_support_list == null)
                union_support_list.add(co);
            else {
              // The support list is cloned before being appended, so the result is a separate
              // DList from the one the object's SupportSeq returns.
              this_co_support_list = (DList) this_co_support_list.clone();
                union_support_list = Util.nappend(union_support_list, this_co_support_list);
            }
        }
        return union_support_list;
    }


    /**
     * Gathers, in list order, the bitmap objects behind every curve object, using the recursive
     * lookup for each.
     */
    public static DList getBOsForCOs(DList co_list) {
        DList bo_list = new DList();
        for (Enumeration iterator = co_list.elements(); iterator.hasMoreElements(); ) {
    	    CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
            DList more_bos = co.getBitmapObjectsSupportingThisCurvilinearObject();
            bo_list.splice(bo_list.size()-1, more_bos);
        }
        return bo_list;
    }


    /**
     * A direct counterpart wins; otherwise the bitmaps of the supports are gathered recursively,
     * and null is returned when there is neither a counterpart nor a support list.
     */
    public DList getBitmapObjectsSupportingThisCurvilinearObject() {
        BitmapObject bo = getBitmapObjectCounterpart();
        if (bo != null) {
            DList bo_list = new DList();
            bo_list.add(bo);
            return bo_list;
        }
        
        DList supporting_co_list = getDirectSupportObjects();
        if (supporting_co_list == null) {
            DebugOutput.println ("sorry, neither a single BitmapObject nor supporting CurvilinearObjects for " + this.toString());
            return null;
        }
        DList bo_list = new DList();
        for (Enumeration iterator = supporting_co_list.elements(); iterator.hasMoreElements(); ) {
    	    CurvilinearObject support_co = (CurvilinearObject) iterator.nextElement();
              DList more_bos = support_co.getBitmapObjectsSupportingThisCurvilinearObject();
            bo_list.splice(bo_list.size()-1, more_bos);
        }
        return bo_list;
    }



    /**
     * Returns null as soon as any element is not a CurvilinearObject or has no bitmap counterpart;
     * otherwise all counterparts are unioned into one containing bitmap wrapped in a new
     * BitmapObject.
     */
    public BitmapObject mergeCOsBitmapObjects(DList co_list) {
        DList bo_list = new DList();
        for (Enumeration iterator = co_list.elements(); iterator.hasMoreElements(); ) {
            ICurvilinearObject ico = (ICurvilinearObject) iterator.nextElement();
            if (!(ico instanceof CurvilinearObject)) {
                return null;
            }
            CurvilinearObject co = (CurvilinearObject) ico;
            BitmapObject bo = co.getBitmapObjectCounterpart();
            if (bo == null) {
                return null;
            }
            bo_list.add(bo);
        }
        Bitmap bm = BitmapObject.unionBOsIntoContainingBitmap (bo_list);
        return new BitmapObject (bm);
    }





    /**
     * Converts the slot list to a new DList; the ArrayList getter below returns the live list
     * itself, so changes through it affect this object.
     */
    public DList getSupportedModelSlots_dl() {
        return( Util.arrayListToDList (m_supported_model_slots));
    }


    
    /**
     * Model slots this object currently fills; added and withdrawn one at a time, and remove takes
     * out only the first equal entry.
     */
    public ArrayList<IModelSlot> m_supported_model_slots = new ArrayList<IModelSlot>();

    public ArrayList<IModelSlot> getSupportedModelSlots() {
        return( m_supported_model_slots);
    }

    public void addSupportedModelSlot(IModelSlot ims) {
        m_supported_model_slots.add(ims);
    }

    public void withdrawSupportedModelSlot(IModelSlot ims) {
        m_supported_model_slots.remove(ims);
    }

    public ModelDef getJustifyingModelDef() {
        return(m_justifying_model_def);
    }


    public void setJustifyingModelDef (ModelDef model_def) {
        m_justifying_model_def = model_def;
    }
    


    public SupportSeq getSupportSeq() {
        return m_support_seq;
    }

    public void setSupportSeq(SupportSeq support_seq) {
        m_support_seq = support_seq;
    }

    public DList getDirectSupportObjects() {
        if (m_support_seq == null) {
            return null;
        }
        return m_support_seq.getSupportObjects();
    }

    public EndToken getHeadEnd() {
        return m_head_end;
    }

    public EndToken getTailEnd() {
        return m_tail_end;
    }

    /**
     * Returns a new list holding the tail end first and then the head end.
     */
    public DList getEnds() {
        DList res = new DList();
        res.add(m_tail_end);
        res.add(m_head_end);
        return res;
    }
  
    /**
     * Builds the path with the stored tolerance on first use, which also covers objects made by
     * the lightweight constructor.
     */
    public Path getPath() {
        if (m_path == null)
            stuffPath();
        return m_path;
    }




  /**
   * Collects head then tail end of each element that implements ICurvilinearObject, silently
   * skipping others; every element must still be a RufObject or the cast fails.
   */
  public static DList gatherICOsEnds_dl (DList co_list) {
    DList ends_list = new DList();

    for (Enumeration<?> iterator = co_list.elements(); iterator.hasMoreElements(); ) {
      RufObject ro = (RufObject) iterator.nextElement();
      if (ro instanceof ICurvilinearObject) {
        ICurvilinearObject this_co = (ICurvilinearObject) ro;
        ends_list.add(this_co.getHeadEnd());
        ends_list.add(this_co.getTailEnd());
      }
    }
    return ends_list;
  }
  
  public static ArrayList<EndToken> gatherICOsEnds(DList co_list) {
      ArrayList<EndToken> ends_list = new ArrayList<EndToken>();

      for (Enumeration<?> iterator = co_list.elements(); iterator.hasMoreElements(); ) {
          RufObject ro = (RufObject) iterator.nextElement();
          if (ro instanceof ICurvilinearObject) {
              ICurvilinearObject this_co = (ICurvilinearObject) ro;
              ends_list.add(this_co.getHeadEnd());
              ends_list.add(this_co.getTailEnd());
          }
      }
      return ends_list;
  }

  /**
   * Typed variant for lists that hold only curve objects, so no filtering is needed; the result
   * holds two ends per object, head before tail.
   */
  public static ArrayList<EndToken> gatherICOsEnds(ArrayList<? extends ICurvilinearObject> ico_list) {
      ArrayList<EndToken> ends_list = new ArrayList<EndToken>();

      for(Iterator<? extends ICurvilinearObject> ico_iterator = ico_list.iterator(); ico_iterator.hasNext();)  {
          ICurvilinearObject this_co = ico_iterator.next();
          ends_list.add(this_co.getHeadEnd());
          ends_list.add(this_co.getTailEnd());
      }
      return ends_list;
  }



  /**
   * Splits by point count: index 0 holds objects strictly shorter than the threshold and index 1
   * the rest, so an object of exactly 10 points with threshold 10 goes to index 1.
   */
  public static DList [] filterICurvilinearObjectsByLengthDL (DList ico_list, float threshold) {
    DList dl_below = new DList();
    DList dl_above = new DList();
    DList [] res = new DList[2];
    for (Enumeration iterator = ico_list.elements(); iterator.hasMoreElements(); ) {
      ICurvilinearObject ico = (ICurvilinearObject) iterator.nextElement();
      if (ico.getCurveLength() < threshold)
        dl_below.add(ico);
      else dl_above.add(ico);
    }
    res[0] = dl_below;
    res[1] = dl_above;
    return res;
  }



  /**
   * List version of the length split with the same rule: index 0 is below the threshold, index 1
   * is at or above it.
   */
  public static List<ICurvilinearObject> [] filterICurvilinearObjectsByLength (List<ICurvilinearObject> ico_list, float threshold) {
    ArrayList<ICurvilinearObject> dl_below = new ArrayList<ICurvilinearObject>();
    ArrayList<ICurvilinearObject> dl_above = new ArrayList<ICurvilinearObject>();
    List [] res = new ArrayList[2];
    for (int i = 0; i < ico_list.size(); i++) {
      ICurvilinearObject ico = ico_list.get(i);
      if (ico.getCurveLength() < threshold)
        dl_below.add(ico);
      else dl_above.add(ico);
    }
    res[0] = dl_below;
    res[1] = dl_above;
    return res;
  }
  

  
    
  /**
   * Index 0 holds objects whose pose orientation lies within the threshold of the given angle
   * after both are brought into the 180-degree range; every element must be a CurvilinearObject
   * for the cast.
   */
  public static List<ICurvilinearObject> [] filterICurvilinearObjectsByOrientation (List<ICurvilinearObject> ico_list, float angle, float threshold) {
    ArrayList<ICurvilinearObject> dl_inside  = new ArrayList<ICurvilinearObject>();
    ArrayList<ICurvilinearObject> dl_outside = new ArrayList<ICurvilinearObject>();
    List  [] res = new ArrayList [2];
    for (int i = 0; i < ico_list.size(); i++) {
        CurvilinearObject ico = (CurvilinearObject) ico_list.get(i);
      // The deviation is the absolute gap between the magnitude of the aligned orientation and the
      // bounded target angle; an equal gap still counts as inside.
      if (Fmath.abs( Fmath.abs(Geometry.jiveOrientation_180(ico.getPose().getOrientation (), angle)) - Fmath.within_180_Bounds(angle) ) <=  threshold)
          dl_inside.add(ico);
      else dl_outside.add(ico);
    }
    res[0] = dl_inside;
    res[1] = dl_outside;
    return res;
  }


  
  /**
   * Index 0 holds curves whose ends are close relative to their length, as judged by
   * curveIsEssentiallyClosedP, and index 1 the open ones.
   */
  public static List<ICurvilinearObject> [] filterICurvilinearObjectsByCurveIsClosedPath (List<ICurvilinearObject> ico_list, float threshold) {
    ArrayList<ICurvilinearObject> dl_below = new ArrayList<ICurvilinearObject>();
    ArrayList<ICurvilinearObject> dl_above = new ArrayList<ICurvilinearObject>();
    List [] res = new ArrayList[2];
    for (int i = 0; i < ico_list.size(); i++) {
        CurvilinearObject ico = (CurvilinearObject) ico_list.get(i);
      if (ico.curveIsEssentiallyClosedP(threshold))
          dl_below.add(ico);
      else dl_above.add(ico);
    }
    res[0] = dl_below;
    res[1] = dl_above;
    return res;
  }


    
    /**
     * Splits by the fitted pose's aspect ratio, strictly below the threshold into index 0;
     * elements must be CurvilinearObjects with a pose.
     */
    public static List<ICurvilinearObject> [] filterICurvilinearObjectsByPoseAspectRatio (List<ICurvilinearObject> ico_list, float threshold) {
        ArrayList<ICurvilinearObject> dl_below = new ArrayList<ICurvilinearObject>();
        ArrayList<ICurvilinearObject> dl_above = new ArrayList<ICurvilinearObject>();
        List [] res = new ArrayList[2];
        for (int i = 0; i < ico_list.size(); i++) {
            CurvilinearObject ico = (CurvilinearObject) ico_list.get(i);
          if (ico.getPose().getAspectRatio() < threshold)
              dl_below.add(ico);
          else dl_above.add(ico);
        }
        res[0] = dl_below;
        res[1] = dl_above;
        return res;
    }
    
    /**
     * Splits on the x location, strictly below the threshold into index 0; the y version below
     * follows the same rule.
     */
    public static List<ICurvilinearObject> [] filterICurvilinearObjectsByXLocation (List<ICurvilinearObject> ico_list, float threshold) {
        ArrayList<ICurvilinearObject> dl_below = new ArrayList<ICurvilinearObject>();
        ArrayList<ICurvilinearObject> dl_above = new ArrayList<ICurvilinearObject>();
        List [] res = new ArrayList[2];
        for (int i = 0; i < ico_list.size(); i++) {
            ICurvilinearObject ico = ico_list.get(i);
          if (ico.getXLoc() < threshold)
              dl_below.add(ico);
          else dl_above.add(ico);
        }
        res[0] = dl_below;
        res[1] = dl_above;
        return res;
    }
    
    public static List<ICurvilinearObject> [] filterICurvilinearObjectsByYLocation (List<ICurvilinearObject> ico_list, float threshold) {
        ArrayList<ICurvilinearObject> dl_below = new ArrayList<ICurvilinearObject>();
        ArrayList<ICurvilinearObject> dl_above = new ArrayList<ICurvilinearObject>();
        List [] res = new ArrayList[2];
        for (int i = 0; i < ico_list.size(); i++) {
            ICurvilinearObject ico = ico_list.get(i);
          if (ico.getYLoc() < threshold)
              dl_below.add(ico);
          else dl_above.add(ico);
        }
        res[0] = dl_below;
        res[1] = dl_above;
        return res;
    }
    


  /**
   * Moves every piece of geometry this object holds by the same offset, skipping null pieces; the
   * ends are cast to SimpleEndToken, so they must be of that type when present.
   */
  public void translate (float f_x, float f_y) {
    if (m_ca != null)
      m_ca.translate (f_x, f_y);
    if (m_head_end != null)
      ((SimpleEndToken) m_head_end).translate (f_x, f_y);
    if (m_tail_end != null)
      ((SimpleEndToken) m_tail_end).translate (f_x, f_y);
    if (m_path != null)
      m_path.translate (f_x, f_y);
    if (m_pose != null)
      m_pose.translate (f_x, f_y);
    if (m_bitmap_object_counterpart != null)
      m_bitmap_object_counterpart.translate (f_x, f_y);
    if (m_cmrfn != null)
      m_cmrfn.translate (f_x, f_y);
    if (m_justifying_model_def != null)
        m_justifying_model_def.translate (f_x, f_y);
  }

  /**
   * The curve is rotated and both ends are refitted from it rather than rotated themselves; the
   * path, pose, bitmap, belief node and model definition are rotated about the same pivot.
   */
  public void rotate (float f_dorientation, Point pivot) {
    if (m_ca != null) {
        m_ca.rotate (f_dorientation, pivot);
        m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
        m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
    }
    if (m_path != null)
      m_path.rotate (f_dorientation, pivot);
    if (m_pose != null)
      m_pose.rotate (f_dorientation, pivot);
    if (m_bitmap_object_counterpart != null)
      m_bitmap_object_counterpart.rotate (f_dorientation, pivot);
    if (m_cmrfn != null)
      m_cmrfn.rotate (f_dorientation, pivot);
    if (m_justifying_model_def != null)
        m_justifying_model_def.rotate (f_dorientation, pivot);
  }

    
  /**
   * Like rotate, the ends are refitted from the scaled curve while every other held piece is
   * scaled about the same center.
   */
  public void scale (float f_magFactor, Point center) {
    if (m_ca != null)  {
      m_ca.scale (f_magFactor, center);
        m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
        m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);
    }
    if (m_path != null)
      m_path.scale (f_magFactor, center);
    if (m_pose != null)
      m_pose.scale (f_magFactor, center);
    if (m_bitmap_object_counterpart != null)
      m_bitmap_object_counterpart.scale (f_magFactor, center);
    if (m_cmrfn != null)
      m_cmrfn.scale (f_magFactor, center);
    if (m_justifying_model_def != null)
        m_justifying_model_def.scale (f_magFactor, center);
  }
    
  /**
   * Fills the caller's point from the pose and leaves it untouched when there is no pose.
   */
  public void getDefaultPivotCenter (Point pivot) {
    if (m_pose != null)
      m_pose.getDefaultPivotCenter (pivot);
  }


  /**
   * Falls back to a default Point when no pose has been fitted, as with lightweight objects.
   */
  public Point getDefaultPivotCenter() {
    if (m_pose != null)
      return m_pose.getDefaultPivotCenter();
    else
      return new Point();
  }


    /**
     * Keeps only CurveArray elements with at least the minimum point count and builds a fully
     * fitted object for each; other elements and shorter curves are dropped without notice.
     */
    public static DList casToCOs(DList ca_list) {
        DList co_list = new DList();
        for(Enumeration iterator = ca_list.elements(); iterator.hasMoreElements();) {
            Object element = iterator.nextElement();
            if (element instanceof CurveArray) {
                CurveArray this_ca = (CurveArray) element;
              if (this_ca.getNumberOfPoints() >= CURVILINEAR_OBJECT_MIN_CA_LENGTH) {
                  CurvilinearObject this_co = new CurvilinearObject(this_ca);
                  co_list.add(this_co);
              }
            }
        }
    return co_list;
  }

    /**
     * Typed variant of the DList converter with the same minimum-length filter.
     */
    public static ArrayList<CurvilinearObject> casToCOs(List<CurveArray> ca_list) {
        ArrayList<CurvilinearObject> co_list = new ArrayList<CurvilinearObject>();
        for(Iterator<CurveArray> iterator = ca_list.iterator(); iterator.hasNext();) {
            CurveArray this_ca = iterator.next();
              if (this_ca.getNumberOfPoints() >= CURVILINEAR_OBJECT_MIN_CA_LENGTH) {
                  CurvilinearObject this_co = new CurvilinearObject(this_ca);
                  co_list.add(this_co);
              }
        }
    return co_list;
  }


    /**
     * In lightweight mode objects hold only their curve, with null pose, box, ends and path;
     * otherwise each is fully fitted. Both branches drop curves below the minimum length.
     */
    public static List<ICurvilinearObject> casToCOs(List<CurveArray> ca_list, boolean b_lightweight) {
        List<ICurvilinearObject> co_list = new ArrayList<ICurvilinearObject>();
        if (b_lightweight) {
            for (CurveArray this_ca : ca_list) {
              if (this_ca.getNumberOfPoints() >= CURVILINEAR_OBJECT_MIN_CA_LENGTH) {
                  // Lightweight objects skip end fitting, so methods that read ends or pose must
                  // not be used on them.
                  CurvilinearObject this_co = new CurvilinearObject(this_ca, null, null, null, null, null);
                  co_list.add(this_co);
              }
            }
            return co_list;
            
        }
        else {
            for (CurveArray this_ca : ca_list) {
              if (this_ca.getNumberOfPoints() >= CURVILINEAR_OBJECT_MIN_CA_LENGTH) {
                  CurvilinearObject this_co = new CurvilinearObject(this_ca);
                  co_list.add(this_co);
              }
            }
        }
    return co_list;
  }

    
    /**
     * Copies by duplicating the curve arrays and fully rebuilding objects from them, so supports,
     * links and bitmaps are not carried over.
     */
    public static List<ICurvilinearObject> copyCurvilinearObjects (List<ICurvilinearObject> co_list) {
      return copyCurvilinearObjects (co_list, false);
    }

    /**
     * The flag selects lightweight objects, holding only the copied curves; curves under the
     * minimum length are dropped, so the copy can be shorter than the input.
     */
    public static List<ICurvilinearObject> copyCurvilinearObjects (List<ICurvilinearObject> co_list, boolean just_copy_ca) {
      List<CurveArray> ca_list = casFromCOs (co_list);
      List<CurveArray> ca_list_copy = CurveArray.copyCurveArrays (ca_list);
      List<ICurvilinearObject> co_list_copy = casToCOs (ca_list_copy, just_copy_ca);
      return co_list_copy;
    }
    /**
     * Copies point coordinates in place from each source curve into the destination curve at the
     * same index; the destination list must be at least as long and each destination curve at
     * least as long as its source.
     */
    public static void copyCurvilinearObjects (List<ICurvilinearObject> src_co_list, List<ICurvilinearObject> dst_co_list, boolean doCalculateBBPoseEnds) {
        int token_index;
        int num_items = src_co_list.size();
        for (token_index=0; token_index<num_items; token_index++) {
            CurvilinearObject dst_co = ((CurvilinearObject) dst_co_list.get(token_index));

            CurveArray src_ca = src_co_list.get(token_index).getCurveArray();
            CurveArray dst_ca = dst_co_list.get(token_index).getCurveArray();
            Point[] src_pts = src_ca.getPoints();
            Point[] dst_pts = dst_ca.getPoints();
            

            // Only as many points as the source holds are copied; extra destination points keep
            // their old coordinates.
            int num_points = src_co_list.get(token_index).getCurveArray().getNumberOfPoints();
            for (int point_index = 0; point_index < num_points; point_index++) {
                dst_pts[point_index].setX(src_pts[point_index].getXf());
                dst_pts[point_index].setY(src_pts[point_index].getYf());
            }

            // With the flag set, the destination's first and last points, bounding box, pose and
            // ends are refreshed from the new coordinates; without it they keep their earlier
            // values.
            if (doCalculateBBPoseEnds) {
                dst_ca.setFirstPoint(src_ca.getFirstPoint());
                dst_ca.setLastPoint(src_ca.getLastPoint());
                dst_ca.invalidateBoundingBox();
                dst_ca.getBoundingBox();
                dst_co.m_pose = dst_ca.fitPose();
                dst_co.m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(dst_ca, Geometry.HEAD);
                dst_co.m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(dst_ca, Geometry.TAIL);
            }
        }
    }
    
  
  /**
   * Builds an object for every ConnectedFigure2 but keeps it only when its curve is a Spine with
   * positive valid segment length.
   */
  static public DList cf2sToCOs(DList cf2_list) {
    DList co_list = new DList();
    for(Enumeration iterator = cf2_list.elements(); iterator.hasMoreElements();) {
      Object element = iterator.nextElement();
      if (element instanceof ConnectedFigure2) {
        ConnectedFigure2 this_cf2 = (ConnectedFigure2) element;
        CurvilinearObject this_co = new CurvilinearObject(this_cf2);
        CurveArray ca = this_co.getCurveArray();
        if ((ca instanceof Spine) && ((Spine) ca).getValidSegmentLength() > 0)
          co_list.add(this_co);
      }
    }
    return co_list;
  }


  /**
   * Returns the end with the smallest squared distance to the target; ties keep the first one
   * found, and null comes back for an empty list or when no end is closer than the start value.
   */
  static public SimpleEndToken returnNearestPoseEnd (SimpleEndToken target_end, DList end_list) {
    // Compared against squared distances, so only ends closer than 1000 units can be chosen.
    float best_dist = 1000000;
    float this_dist;
    float target_x = target_end.getXLoc ();
    float target_y = target_end.getYLoc ();
    SimpleEndToken this_end;
    SimpleEndToken best_end = null;
    
    for (Enumeration iterator = end_list.elements (); iterator.hasMoreElements ();) {
      this_end = (SimpleEndToken) iterator.nextElement ();
      this_dist = Geometry.twoPointDistanceSquared (target_x, target_y, 
                                                    this_end.getXLoc(),
                                                    this_end.getYLoc());
      if (this_dist < best_dist) {
        best_dist = this_dist;
        best_end = this_end;
      }
    }
    return best_end;
  }


    /**
     * Picks the curve array of each CurvilinearObject in the list, skipping other elements; the
     * arrays are shared, not copied.
     */
    public static DList casFromCOsDL(DList cos) {
        DList ca_list = new DList();
        
        for(Enumeration<?> iterator = cos.elements(); iterator.hasMoreElements();) {
            Object element = iterator.nextElement();
            if (element instanceof CurvilinearObject) {
                CurvilinearObject this_co = (CurvilinearObject) element;
                CurveArray this_ca = this_co.getCurveArray();
                ca_list.add(this_ca);
            }
        }
    return ca_list;
  }

    public static ArrayList<CurveArray> casFromCOs(List<ICurvilinearObject> cos) {
        ArrayList<CurveArray> ca_list = new ArrayList<CurveArray>();
        
        for (ICurvilinearObject this_co : cos) {
            CurveArray this_ca = this_co.getCurveArray();
            ca_list.add(this_ca);
        }
    return ca_list;
  }

    /**
     * Renders the shared curve arrays of all objects into the given bitmap.
     */
    public static void renderCurvilinearObjectsIntoBitmap(ArrayList<ICurvilinearObject> co_list, Bitmap bitmap)  {
        ArrayList<CurveArray> ca_list = CurvilinearObject.casFromCOs(co_list);
        bitmap.renderCurveArraysIntoBitmap(ca_list);
    }
        

    
    /**
     * Applies the longer-end refit to each element, which must be a CurvilinearObject.
     */
    public static void replaceCOsEndsWithLongerSimpleEndTokens(DList co_list, float total_arcend_sample_distance_factor) {

        for(Enumeration iterator = co_list.elements(); iterator.hasMoreElements();) {
            CurvilinearObject this_co = (CurvilinearObject) iterator.nextElement();
            this_co.replaceEndsWithLongerSimpleEndTokens(total_arcend_sample_distance_factor);
        }
    }
         
    /**
     * Refits both ends with the given sample distance factor, then wires them to this object and
     * each other as the constructors do; the path is built only if none exists yet.
     */
    public void replaceEndsWithLongerSimpleEndTokens(float total_arcend_sample_distance_factor) {
        m_head_end =  SimpleEndToken.fitSimpleEndToCurveArray(m_ca, 0, total_arcend_sample_distance_factor);
        m_tail_end =  SimpleEndToken.fitSimpleEndToCurveArray(m_ca, 2, total_arcend_sample_distance_factor);
        m_head_end.setPrimaryParent(this);
        m_head_end.setSelfDirection(Geometry.HEAD);
        m_head_end.setParentsOtherEnd(m_tail_end);
        m_tail_end.setPrimaryParent(this);
        m_tail_end.setSelfDirection(Geometry.TAIL);
        m_tail_end.setParentsOtherEnd(m_head_end);
        stuffPath();
    }

    /**
     * Grouping spec that chains objects through CurvilinearRepairLink relations, accepting only
     * single unambiguous partners and no reflexive links.
     */
    public static CurveChainGroupSpec setUpGroupSpecForCurvilinearRepair() {
        CurveChainGroupSpec group_spec = new CurveChainGroupSpec();
        group_spec.setLinkType("CurvilinearRepairLink");
        group_spec.setQualifiedPartnersFunction("SingleUnambiguousLink_ReturnQualifiedPartnersFunction");
        group_spec.setReflexive_p(false);
        return group_spec;
    }

    /**
     * Converts to a DList, runs the repair and converts back, so the ArrayList and DList versions
     * give the same result.
     */
    public static ArrayList<CurvilinearObject> repairClearlyJoinedStrokeFragments(ArrayList<CurvilinearObject> co_list) {
        DList co_list_dl = Util.arrayListToDList(co_list);
        DList joined_cos_dl = CurvilinearObject.repairClearlyJoinedStrokeFragments(co_list_dl);
        ArrayList<CurvilinearObject> joined_cos = Util.dListToArrayList(joined_cos_dl);
        return joined_cos;
    }

    public static DList repairClearlyJoinedStrokeFragments(DList co_list) {
        return CurvilinearObject.repairClearlyJoinedStrokeFragments(co_list, 0);
    }
    
  
    /**
     * Links repairable end pairs first, then chains objects along those links; grouping must come
     * second because it follows the repair links just made.
     */
    public static DList repairClearlyJoinedStrokeFragments(DList co_list, int tell) {
        CurvilinearObject.linkCOsEndsForRepair(co_list, tell);
            
        GroupSpec repair_group_spec = CurvilinearObject.setUpGroupSpecForCurvilinearRepair();
        // Each element of co_list seeds a search, and every resulting group lists the objects
        // joined through repair links.
        DList pre_repaired_group_list = ChainGroup.buildChainGroupsFromSeeds(co_list, repair_group_spec);
        DList repaired_group_list = new DList();
        DList new_co_list = new DList();
        for (Enumeration repair_iter = pre_repaired_group_list.elements(); repair_iter.hasMoreElements();) {
            ChainGroup this_group = (ChainGroup) repair_iter.nextElement();
            // Groups of two or more become one new composite with freshly fitted ends; a group of
            // one passes its single member through unchanged.
            if (this_group.size() > 1) {
                repaired_group_list.add(this_group);
                CurvilinearObject new_co  = new CurvilinearObject(this_group.getDirectSupportObjects());
                new_co_list.add(new_co);
            }
            else 
                new_co_list.add(this_group.getFirst());
        }
        return new_co_list;
    }

    
    /**
     * All repair distances scale with the smallest feature size; with a factor of 2 and a feature
     * size of 5, ends are searched within 10 units.
     */
    private static final float STROKE_FRAGMENT_REPAIR_ENDS_DISTANCE_THRESHOLD_FACTOR = 2.0f;
    
    
    /**
     * The looser 0.8 alignment limit applies only when one of the two parent curves has fewer than
     * REPAIR_SEGMENT_IS_SHORT_THRESHOLD points.
     */
    private static final float REPAIR_END_ALIGNMENT_THRESHOLD_IF_NOBODY_IS_SHORT = 0.65F;    
    private static final float REPAIR_END_ALIGNMENT_THRESHOLD_IF_SOMEBODY_IS_SHORT = 0.8F;
    private static final int REPAIR_SEGMENT_IS_SHORT_THRESHOLD = 10;
    private static final float REPAIR_END_INTERFERING_CORNER_THRESHOLD    = 0.5F;
    private static final float REPAIR_NEAREST_DISTANCE_FACTOR = 2.0F;
    private static final float REPAIR_ABSOLUTE_MARUADER_DISTANCE_FACTOR = 2.0F;
    private static final float  REPAIR_PARENT_DTHETA_THRESHOLD = 0.5F;

    private static final float REPAIR_FAR_ALIGNMENT_THRESHOLD = 0.6f;
    /**
     * For each end not yet handled, finds the nearest end within the search radius, tests whether
     * the two parents line up, checks that no third end interferes, and then links the pair both
     * ways with CurvilinearRepairLink relations.
     */
    public static void linkCOsEndsForRepair (DList co_list, int  tell) {

        
        DList ends    = CurvilinearObject.gatherICOsEnds_dl (co_list);
        int  n_ends = ends.size();
        // The ends get global indices so the considered flags can be indexed by each end's gindex.
        RufObject [] end_garray = RufObject.gindexTokens (ends);
        boolean [] end_considered_already_p = new boolean [n_ends];

        // Both the absolute interference distance and the search radius come from the same feature
        // size.
        float smallest_feature_size = TokenGeometry.getSmallestFeatureSize();
        float absolute_marauder_distance = smallest_feature_size * REPAIR_ABSOLUTE_MARUADER_DISTANCE_FACTOR;
        float ends_distance_threshold = smallest_feature_size * STROKE_FRAGMENT_REPAIR_ENDS_DISTANCE_THRESHOLD_FACTOR;

        // A blackboard over all ends answers the radius query for each subject end.
        SSBlackboard end_bb = new SSBlackboard();
        end_bb.addTokens (ends);
        for (int gindex = 0; gindex < n_ends; gindex++) {
            if (end_considered_already_p [gindex] == false) {
                SimpleEndToken subject_end = (SimpleEndToken) end_garray[gindex];

                // The query excludes the subject itself, but the other end of the subject's own
                // curve can still appear here.
                DList nearby_ends_list = end_bb.findTokensWithinDistanceOfTokenNotSelf (subject_end, ends_distance_threshold, SSBlackboard.All_Scales);
                SimpleEndToken this_nearby_end;

                float this_distance;
                // Only ends closer than 100 units can become the candidate, on top of the search
                // radius.
                float nearest_other_end_distance = 100.0f;
                SimpleEndToken candidate_pairing_end = null;

                if (tell > 0) {
                    DebugOutput.println ("subject_end:" + subject_end.toString());
                    subject_end.view(16L, s.blue);
                }
                for (Enumeration nearby_ends_iter = nearby_ends_list.elements(); nearby_ends_iter.hasMoreElements();) {
                    this_nearby_end = (SimpleEndToken) nearby_ends_iter.nextElement();
                    this_distance = TokenGeometry.tokenDistanceToToken (subject_end,  this_nearby_end);
                    // Strict comparison keeps the first end found among equally near ones.
                    if (this_distance < nearest_other_end_distance) {
                        nearest_other_end_distance = this_distance;
                        candidate_pairing_end = this_nearby_end;
                    }
                }
                boolean pair_aligns_p = false;
                if (candidate_pairing_end != null) {

                    // A candidate on the same parent curve is ignored and no repair link is made
                    // for this subject.
                    if (candidate_pairing_end.getPrimaryParent() != subject_end.getPrimaryParent()) {
                        if (tell > 0) {
                            DebugOutput.println ("candidate_pairing_end: " + candidate_pairing_end.toString());
                            candidate_pairing_end.view(16L, s.blue);
                        }

                        float near_alignment_measure =  TokenGeometry.twoSimpleEndTokensNearAlignmentCost (subject_end, candidate_pairing_end, smallest_feature_size, 0);

                        // The parents' orientation difference is folded into the 90-degree range
                        // and must not exceed REPAIR_PARENT_DTHETA_THRESHOLD before any alignment
                        // test runs.
                        float this_parents_aligned_abs_dtheta = Fmath.abs( Fmath.within_90_Bounds(TokenGeometry.tokenDtheta ((ITokenPose) subject_end.getPrimaryParent(), (ITokenPose) candidate_pairing_end.getPrimaryParent(), false)));
                        if (this_parents_aligned_abs_dtheta <= REPAIR_PARENT_DTHETA_THRESHOLD) {
                            // Three tests are tried in order: near alignment below 0.65, then
                            // below 0.8 when either parent is short, then an arc-fit alignment
                            // cost below 0.6; any one passing accepts the pair.
                            if (near_alignment_measure < REPAIR_END_ALIGNMENT_THRESHOLD_IF_NOBODY_IS_SHORT) {
                                pair_aligns_p = true;
                            }
                            else if (near_alignment_measure < REPAIR_END_ALIGNMENT_THRESHOLD_IF_SOMEBODY_IS_SHORT && 
                                    (((CurvilinearObject) subject_end.getPrimaryParent()).getCurveArrayLength() < REPAIR_SEGMENT_IS_SHORT_THRESHOLD || ((CurvilinearObject) candidate_pairing_end.getPrimaryParent()).getCurveArrayLength() < REPAIR_SEGMENT_IS_SHORT_THRESHOLD)){
                                pair_aligns_p = true;
                            } else if (TokenGeometry.twoSimpleEndTokensArcfitAlignmentCost(subject_end, candidate_pairing_end, smallest_feature_size, 0) < REPAIR_FAR_ALIGNMENT_THRESHOLD) {
                                pair_aligns_p = true;
                            }
                        }
                        if (tell > 0)
                            DebugOutput.println (subject_end.toString() + " " + candidate_pairing_end.toString() + " parents alignment: "+ Fmath.abs( Fmath.within_90_Bounds(TokenGeometry.tokenDtheta ((ITokenPose) subject_end.getPrimaryParent(), (ITokenPose) candidate_pairing_end.getPrimaryParent(), false))) + " na: " + near_alignment_measure + ((CurvilinearObject) subject_end.getPrimaryParent()).getCurveArrayLength() +" "+((CurvilinearObject) candidate_pairing_end.getPrimaryParent()).getCurveArrayLength() + " sombody thresh: " + REPAIR_END_ALIGNMENT_THRESHOLD_IF_SOMEBODY_IS_SHORT + " nobody thresh: " + REPAIR_END_ALIGNMENT_THRESHOLD_IF_NOBODY_IS_SHORT + " aligns_p:" + pair_aligns_p);

                        if (pair_aligns_p) {
                        boolean veto_p = false;

                        // any other nearby end that is too close or forms a good corner vetoes the repair
                        for (Enumeration nearby_ends_iter = nearby_ends_list.elements(); nearby_ends_iter.hasMoreElements();) {
                            this_nearby_end = (SimpleEndToken) nearby_ends_iter.nextElement();
                            if (this_nearby_end != subject_end &&
                                    this_nearby_end != candidate_pairing_end &&
                                    this_nearby_end.getPrimaryParent() != subject_end.getPrimaryParent() &&
                                    this_nearby_end.getPrimaryParent() != candidate_pairing_end.getPrimaryParent()) {
                                    float marauder_distance;
                                    // An outside end vetoes when it is nearer the subject than
                                    // twice the candidate's distance or nearer than the absolute
                                    // limit; with a feature size of 5 and the candidate 3 away, a
                                    // third end 7 away still vetoes because 7 is below 10.
                                    if ((marauder_distance = TokenGeometry.tokenDistanceToToken (subject_end,  this_nearby_end)) < nearest_other_end_distance * REPAIR_NEAREST_DISTANCE_FACTOR ||
                                     marauder_distance < absolute_marauder_distance) {
                                    if (tell > 0) DebugOutput.println ("sorry, end " + this_nearby_end.toString() + " too close " +  TokenGeometry.tokenDistanceToToken (subject_end,  this_nearby_end) + " < " + nearest_other_end_distance + " * " + REPAIR_NEAREST_DISTANCE_FACTOR + " :" + nearest_other_end_distance * REPAIR_NEAREST_DISTANCE_FACTOR);
                                    veto_p = true;
                                    break;
                                }
                                    
                                    else if (TokenGeometry.twoSimpleEndTokensCornerCost(subject_end, this_nearby_end, smallest_feature_size, 0) < REPAIR_END_INTERFERING_CORNER_THRESHOLD) {
                                        if (tell > 0) DebugOutput.println ("sorry, end " + this_nearby_end.toString() + " has a good corner measure with subject " + TokenGeometry.twoSimpleEndTokensCornerCost(subject_end, this_nearby_end, smallest_feature_size, 0)+ " < " + REPAIR_END_INTERFERING_CORNER_THRESHOLD);
                                        veto_p = true;
                                        break;
                                    }
                                    
                                else if (TokenGeometry.twoSimpleEndTokensCornerCost(candidate_pairing_end, this_nearby_end, smallest_feature_size, 0) < REPAIR_END_INTERFERING_CORNER_THRESHOLD) {
                                    if (tell > 0) DebugOutput.println ("sorry, end " + candidate_pairing_end.toString() + " has a good corner measure with subject " + TokenGeometry.twoSimpleEndTokensCornerCost(candidate_pairing_end, this_nearby_end, smallest_feature_size, 0) + " < " + REPAIR_END_INTERFERING_CORNER_THRESHOLD);
                                    veto_p = true;
                                    break;
                                }
                            }
                        }
                        // Links are added in both directions so chain grouping can follow the
                        // repair from either end.
                        if (veto_p == false) {
                            if (tell > 0) DebugOutput.println ("Ok, made it through, establishing a link");
                            UnidirectionalLink link12 = new CurvilinearRepairLink (subject_end, candidate_pairing_end);
                            UnidirectionalLink link21 = new CurvilinearRepairLink (candidate_pairing_end, subject_end);
                            subject_end.addRelation(link12);
                            candidate_pairing_end.addRelation(link21);
                            // The partner is marked so it is not processed later as a subject with
                            // its own search.
                            end_considered_already_p [candidate_pairing_end.getGindex()] = true;
                        }
                    }
                }
                }
                // The subject is marked whatever the outcome; ends marked here can still become
                // candidates for later subjects.
                end_considered_already_p [gindex] = true;
            }
        }
    }
    


    /**
     * Uses a default ratio of 0.1 for the closure test.
     */
    public boolean curveIsEssentiallyClosedP () {
      return curveIsEssentiallyClosedP (0.1f);
    }

    /**
     * Divides the distance between the two ends by the point count; for 100 points with ends 8
     * apart the ratio is 0.08, below 0.1, so the curve counts as closed.
     */
    public boolean curveIsEssentiallyClosedP (float threshold) {
        if ( TokenGeometry.tokenDistanceToToken (m_head_end, m_tail_end)/
              this.getCurveArrayLength() < threshold)
            return true;
        else return false;
    }


      
  /**
   * Chains objects along links matched by the spec; groups of more than one become composites
   * sharing their supports' ends, and single-member groups pass their member through.
   */
  public static DList buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL(DList object_list, GroupSpec group_spec) {
      DList co_list = new DList();
      DList group_list = ChainGroup.buildChainGroupsFromSeeds(object_list, group_spec);
      Enumeration iterator = group_list.elements();
      while (iterator.hasMoreElements()) {
          ChainGroup chain_group = (ChainGroup) iterator.nextElement();
          // Each ChainGroup is wrapped as a CurveChainGroup, which is what the composite
          // constructor needs for its SupportSeq.
          CurveChainGroup curve_chain_group = new CurveChainGroup(chain_group);
          if (curve_chain_group.size() > 1) {
              CurvilinearObject co = new CurvilinearObject(curve_chain_group, true);
              co_list.add(co);
          } else
              co_list.add(curve_chain_group.getFirst());
      }
      return co_list;
  }

 
    /**
     * List version of the same grouping; singleton members are cast to ICurvilinearObject.
     */
    public static List<ICurvilinearObject> buildCurvilinearObjectsByCurveChainGroupingFromSeeds(DList object_list, GroupSpec group_spec) {
        List<ICurvilinearObject> co_list = new ArrayList<ICurvilinearObject>();
        DList group_list = ChainGroup.buildChainGroupsFromSeeds(object_list, group_spec);
        for (Enumeration iterator = group_list.elements(); iterator.hasMoreElements();) {
            ChainGroup chain_group = (ChainGroup) iterator.nextElement();
            CurveChainGroup curve_chain_group = new CurveChainGroup(chain_group);
            if (curve_chain_group.size() > 1) {
                CurvilinearObject co = new CurvilinearObject(curve_chain_group, true);
                co_list.add(co);
            } else
                co_list.add((ICurvilinearObject) curve_chain_group.getFirst());
        }
        return co_list;
    }

  /**
   * Same grouping, but the chain searches start only from the given seed objects while drawing
   * members from object_list.
   */
  public static DList buildCurvilinearObjectsByCurveChainGroupingFromSeeds(DList object_list,
                                                                    DList seed_object_list, GroupSpec group_spec) {
      DList co_list = new DList();
      DList group_list = ChainGroup.buildChainGroupsFromSeeds(object_list, seed_object_list, group_spec);
      Enumeration iterator = group_list.elements();
      while (iterator.hasMoreElements()) {
          ChainGroup chain_group = (ChainGroup) iterator.nextElement();
          CurveChainGroup curve_chain_group = new CurveChainGroup(chain_group);
          if (curve_chain_group.size() > 1) {
              CurvilinearObject co = new CurvilinearObject(curve_chain_group, true);
              co_list.add(co);
          } else
            co_list.add(curve_chain_group.getFirst());
      }
      return co_list;
  }

  /**
   * Clears the relations of every head and tail end in the list.
   */
  public static void clearICOsEndLinks_dl (DList ico_list) {
    DList ends = CurvilinearObject.gatherICOsEnds_dl (ico_list);
    RufObject.clearLinks (ends);
  }

  public static void clearICOsEndLinks (ArrayList<? extends ICurvilinearObject> ico_list) {
    ArrayList<EndToken> ends = CurvilinearObject.gatherICOsEnds (ico_list);
    RufObject.clearLinks (ends);
  }

    
    
    /**
     * Stale relations on the ends and on the objects are cleared first, then the ends are
     * relinked, so the unambiguous-alignment grouping follows only the links made by this call.
     */
    public static DList alignmentGroupCOsDL (DList ico_list) {
        clearICOsEndLinks_dl (ico_list);
        RufObject.clearLinks (ico_list);
        SimpleEndLink.linkCOs(ico_list);
        DList aligned_cos_list = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL (ico_list, CurveChainGroup.ms_unambiguous_alignment_grouping_group_spec     );
        return aligned_cos_list;
    }
    
    public static List<ICurvilinearObject> alignmentGroupCOs (DList ico_list) {
        clearICOsEndLinks_dl (ico_list);
        RufObject.clearLinks (ico_list);
        SimpleEndLink.linkCOs(ico_list);
        List<ICurvilinearObject> aligned_cos_list = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeeds (ico_list, CurveChainGroup.ms_unambiguous_alignment_grouping_group_spec );
        return aligned_cos_list;
    }
    
    /**
     * After relinking the ends, extended-path assertion links are added between them, and grouping
     * then follows the extended-path spec instead of plain alignment.
     */
    public static DList extendedGroupCOs (DList ico_list) {
        clearICOsEndLinks_dl (ico_list);
        RufObject.clearLinks (ico_list);
        SimpleEndLink.linkCOs(ico_list);
        DList cos_ends_list = CurvilinearObject.gatherICOsEnds_dl(ico_list);
        SimpleEndLink.establishExtendedPathAssertionLinksForEnds(cos_ends_list);
        DList extended_cos_list = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL (ico_list, CurveChainGroup.extended_path_grouping_group_spec);
        return extended_cos_list;
    }
    
    /**
     * Two passes: alignment grouping first, then extended-path grouping run on the aligned
     * objects.
     */
    public static DList  alignmentAndExtendedGroupCOs(DList ico_list) {
      clearICOsEndLinks_dl (ico_list);
      clearLinks (ico_list);
      SimpleEndLink.linkCOs(ico_list);
      DList aligned_cos_list = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL (ico_list, CurveChainGroup.ms_unambiguous_alignment_grouping_group_spec);

      // Promotes the end tokens' dipole relations to their primary parents before the aligned
      // objects' ends are cleared and relinked.
      EndToken.promoteIDipolesToTheirEndTokensPrimaryParents(aligned_cos_list);
      // The aligned composites share ends with their supports, so these ends are cleared and
      // relinked against the new object set before extended links are made.
      clearICOsEndLinks_dl (aligned_cos_list);
      SimpleEndLink.linkCOs(aligned_cos_list);
      DList aligned_cos_ends_list = CurvilinearObject.gatherICOsEnds_dl(aligned_cos_list);
      SimpleEndLink.establishExtendedPathAssertionLinksForEnds(aligned_cos_ends_list);
      DList extended_cos_list = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL (aligned_cos_list, CurveChainGroup.extended_path_grouping_group_spec);
      return extended_cos_list;
  }

    /**
     * Corner links with salience at or above this value make a token count as cornering.
     */
    public static final float ISOLATED_CORNER_SALIENCE = 3.0F;
    
    /**
     * Selects tokens whose head or tail end has a corner link of sufficient salience; each
     * qualifying head link adds the token again, so a token can appear more than once.
     */
    public static DList selectIsolatedCorneringTokens (DList curvilinear_object_list) {
        DList isolated_cornering_tokens = new DList();
        EndToken head_end, tail_end;
        ICurvilinearObject token;

        for(Enumeration iterator = curvilinear_object_list.elements(); iterator.hasMoreElements();) {
            token = (ICurvilinearObject) iterator.nextElement();

            boolean token_added_p = false;
            head_end = token.getHeadEnd();
            CornerAssertionLink link;
            OrderedSet links_of_type = head_end.getRelationsOfType ("CornerAssertionLink");
            if (links_of_type != null) {
              for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
                link = (CornerAssertionLink) link_iterator.nextElement();
                if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
                    // The loop does not stop after the first match, which is why several salient
                    // head links give several entries.
                    isolated_cornering_tokens.add(token);
                    token_added_p = true;
                }
              }

              // the tail end is only examined when the head end has corner links
              if (token_added_p == false) {
                  tail_end = token.getTailEnd();
                  links_of_type = tail_end.getRelationsOfType ("CornerAssertionLink");
                  if (links_of_type != null) {
                    for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
                      link = (CornerAssertionLink) link_iterator.nextElement();
                      if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
                          isolated_cornering_tokens.add(token);
                      }
                    }
                  }
              }
            }
        }
        return isolated_cornering_tokens;
    }


    /**
     * Same selection, but every token not added is appended to the caller's noncornering list,
     * including tokens whose head end has no corner links at all.
     */
    public static DList selectIsolatedCorneringTokens (DList curvilinear_object_list, DList noncornering_object_list)
    {
        DList isolated_cornering_tokens = new DList();
        EndToken  head_end, tail_end;
        ICurvilinearObject  token;

        for(Enumeration iterator = curvilinear_object_list.elements(); iterator.hasMoreElements();) {
            token = (ICurvilinearObject) iterator.nextElement();

            boolean token_added_p = false;

            head_end = token.getHeadEnd();

            OrderedSet links_of_type = head_end.getRelationsOfType ("CornerAssertionLink");
            if (links_of_type != null) {
              for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
                  CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
                if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
                    isolated_cornering_tokens.add(token);
                    token_added_p = true;
                }
              }

              // the tail end is only examined when the head end has corner links
              if (token_added_p == false) {
                  tail_end = token.getTailEnd();

                  links_of_type = tail_end.getRelationsOfType ("CornerAssertionLink");
                  if (links_of_type != null) {
                    for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
                        CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
                      if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
                          isolated_cornering_tokens.add(token);
                      token_added_p = true;
                    }
                  }
                }
              }
            }

            // The caller's list is modified in place; nothing is removed from it first.
            if (token_added_p == false) 
                noncornering_object_list.add(token);
        }
        return isolated_cornering_tokens;
    }

    
      
      
    /**
     * Looks for a salient corner link whose partner end turns one way relative to this end: for
     * the head the signed orientation difference must be positive, and for the tail negative.
     */
    public boolean clearCornerCW_p() {
        SimpleEndToken  head_end, tail_end;
        head_end = (SimpleEndToken) getHeadEnd();

        OrderedSet links_of_type = head_end.getRelationsOfType ("CornerAssertionLink");
        if (links_of_type != null) {
            for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
                CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
                if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
                    SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
                    // The difference is taken as partner minus own orientation, folded into the
                    // 180-degree range; a head at 10 and a partner at 40 give 30, which is
                    // positive, so the head case returns true.
                    float dor = Fmath.within_180_Bounds (other_end.getEndpointOrientation() - head_end.getEndpointOrientation());
                    if (dor > 0.0F) {
                        return true;
                    }
                }
            }
        }
        // The tail is examined only if no head link returned true; its test uses the opposite
        // sign.
        tail_end = (SimpleEndToken) getTailEnd();
        links_of_type = tail_end.getRelationsOfType ("CornerAssertionLink");
        if (links_of_type != null)
          for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
              CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
              if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
                  SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
                  float dor = Fmath.within_180_Bounds (other_end.getEndpointOrientation() - tail_end.getEndpointOrientation());
                  if (dor < 0.0F) {
                      return true;
                  }
              }
          }

        return false;
    }


    
    /**
     * Mirror of clearCornerCW_p: the head needs a negative difference and the tail a positive one.
     */
    public boolean clearCornerCCW_p() {
      SimpleEndToken  head_end, tail_end;
      head_end = (SimpleEndToken) getHeadEnd();
      
      OrderedSet links_of_type = head_end.getRelationsOfType ("CornerAssertionLink");
      if (links_of_type != null) {
        for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
          CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
          if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
            SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
            float dor = Fmath.within_180_Bounds (other_end.getEndpointOrientation() - head_end.getEndpointOrientation());
            if (dor < 0.0F) {
              return true;
            }
          }
        }
      }
      tail_end = (SimpleEndToken) getTailEnd();
      links_of_type = tail_end.getRelationsOfType ("CornerAssertionLink");
      if (links_of_type != null)
        for (Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements();) {
          CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
          if (link.getCornerSalience() >= ISOLATED_CORNER_SALIENCE) {
            SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
            float dor = Fmath.within_180_Bounds (other_end.getEndpointOrientation() - tail_end.getEndpointOrientation());
            if (dor > 0.0F) {
              return true;
            }
          }
        }
      
      return false;
    }




    /**
     * Resets the ridge segment lists of each object; each element must be a CurvilinearObject.
     */
    public static void clearCOsVoronoiRidgeSegmentLinks (DList co_list) {
      for(Enumeration iterator = co_list.elements(); iterator.hasMoreElements();) {
        CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
        co.clearVoronoiRidgeSegmentLinks();
      }
  }


                                                                            
    /**
     * Replaces all three lists with empty ones, which must happen before any segment or linked
     * object is added.
     */
    public void clearVoronoiRidgeSegmentLinks() {
        m_internal_vrs_list = new DList();
        m_external_vrs_list = new DList();
        m_vrs_linked_objects = new DList();
    }
  

    /**
     * Records a segment that lies inside this object; no partner is recorded for it.
     */
    public void addInternalVoronoiRidgeSegment(VoronoiRidgeSegment vrs) {
        m_internal_vrs_list.add(vrs);
  }
  

    
  /**
   * Records an external segment and adds the object on its other side to the linked objects; a
   * segment that does not touch this object is still stored, but only a message is printed.
   */
  public void addExternalVoronoiRidgeSegment(VoronoiRidgeSegment vrs) {
      m_external_vrs_list.add(vrs);
    if (vrs.m_rco1 == this)
      this.addVRSLinkedObject (vrs.m_rco2);
    else if (vrs.m_rco2 == this)
          this.addVRSLinkedObject (vrs.m_rco1);
      else DebugOutput.println ("CO adding External vrs " + vrs.toString() + " to CurvilinearObject " + this.toString() + " but neither vrs.m_rco1 or vrs.m_rco2 is " + this.toString());
  }
  
  public DList getInternalVoronoiRidgeSegments() {
      return m_internal_vrs_list;
  }
  
  public DList getExternalVoronoiRidgeSegments() {
      return m_external_vrs_list;
  }
  
    /**
     * Adds the object only if it is not already present, so each partner appears once.
     */
    public void addVRSLinkedObject(IVoronoiRidgeSegment object) {
        if (m_vrs_linked_objects.contains (object) == false)
            m_vrs_linked_objects.add(object);
    }

    public DList getVRSLinkedObjects() {
    return m_vrs_linked_objects;
  }

    /**
     * Score starts at 1.0 until set.
     */
    public double m_score=1.0;

    public double getScore() {
        return m_score;
  }

    public void setScore(double score) {
        m_score=score;
    }
    
    /**
     * Separate score with its own getter and setter; it starts at 0.
     */
    public double m_tscore;

    public double getTScore() {
        return m_tscore;
    }

    public void setTScore(double val) {
        m_tscore = val;
    }




    /**
     * Samples each curve at evenly spaced points, then adds its last point; each point is tagged
     * with its owning object.
     */
    public static DList gatherCOsSamplePoints(DList co_list, int sample_spacing) {
        DList result_list = new DList();
        Point point;
        int nth_sample;
        int sample_index;

        for (Enumeration iterator = co_list.elements(); iterator.hasMoreElements();) {
        CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
        CurveArray ca = co.getCurveArray();
        int co_length = ca.getNumberOfPoints();
        // Uses at least one sample and spreads them over the curve; with 25 points and spacing 10
        // there are 2 samples 12 apart, at indices 0 and 12, plus index 24, and with 5 points
        // there is index 0 plus index 4.
        int nsamples = Fmath.max(1, co_length / sample_spacing);
        int actual_sample_spacing = co_length / Fmath.max(1, nsamples);
        
        for (nth_sample = 0; nth_sample < nsamples; nth_sample++) {
          sample_index = nth_sample * actual_sample_spacing;
          point = ca.getIthPoint (sample_index);
          point.setOwningObject (co);
          result_list.add(point);
        }
        
        // always include the last point of the curve
        point = ca.getIthPoint (co_length - 1);
        point.setOwningObject (co);
        result_list.add(point);
        }
      return result_list;
  }
    
  /**
   * Runs the per-object consolidation; each object must already have its external segment list
   * filled.
   */
  public static void consolidateCOsVoronoiRidgeSegmentsIntoCOVRSLinks (DList co_list) {
    for(Enumeration iterator = co_list.elements(); iterator.hasMoreElements();) {
      CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
      co.consolidateVoronoiRidgeSegmentsIntoCOVRSLinks();          
    }
  }
  
    /**
     * Static flag shared by all instances that turns on the consolidation trace output.
     */
    public static boolean m_explain_co_links = false;
  

    public static void setExplainCOLinks(boolean val) {
    m_explain_co_links = val;
  }

    public float m_COVRS_link_affinity_magnitude;
    public float m_COVRS_link_affinity_orientation;

    // collects all external ridge segments shared with each partner into a single link per pair
    public void consolidateVoronoiRidgeSegmentsIntoCOVRSLinks() {
    // Each partner is handled once, at the first external segment that reaches it.
    DList partner_cos_covered_already = new DList();
    DList vrs_list = new DList();
  
    for(Enumeration<VoronoiRidgeSegment> vrs_iterator = m_external_vrs_list.elements(); vrs_iterator.hasMoreElements();) {
      VoronoiRidgeSegment vrs = vrs_iterator.nextElement();
		
      // The partner is the segment's other object, assumed to be a CurvilinearObject.
      CurvilinearObject partner_co;
      if (vrs.m_rco1 == this)
        partner_co =   (CurvilinearObject) vrs.m_rco2;
		  else  partner_co =  (CurvilinearObject) vrs.m_rco1;
        if (partner_cos_covered_already.contains (partner_co) == false) {
            partner_cos_covered_already.add (partner_co);
            vrs_list = new DList();
            vrs_list.add (vrs);
            float min_dist = vrs.m_del_link_length;
            // The y difference is taken as this minus partner while x is partner minus this, both
            // measured between the two objects' locations; this angle becomes the link
            // orientation.
            float orientation = Fmath.atan2(  getYLoc() - partner_co.getYLoc(), partner_co.getXLoc() - getXLoc() );
            if (m_explain_co_links)
	      DebugOutput.println ("\n starting to " + partner_co.toString() + " vrs: " + vrs.toString() + " starting_distance: " + min_dist);
		    // Scans the remaining segments from a copy of the outer iterator, so the outer loop's
		    // position is not moved.
		    for (Enumeration<VoronoiRidgeSegment> vrs_iterator2 = (Enumeration<VoronoiRidgeSegment>) ((DListIterator) vrs_iterator).clone(); vrs_iterator2.hasMoreElements();) {
	    	  CurvilinearObject partner_co2 = null;
		      VoronoiRidgeSegment vrs2 = vrs_iterator2.nextElement();
                
                // A later segment belongs to the same pair if either of its objects is the
                // partner; such segments are collected and the smallest link length among them is
                // kept.
                if (vrs2.m_rco1 == partner_co)
                    partner_co2 =   (CurvilinearObject) vrs2.m_rco1;
                if (vrs2.m_rco2 == partner_co)
                    partner_co2 =   (CurvilinearObject) vrs2.m_rco2;
          		
                if (partner_co2 != null) {
                    if (vrs2.m_del_link_length < min_dist)
                    min_dist = vrs2.m_del_link_length;
		                    if (m_explain_co_links)
		                        DebugOutput.println ("  next vrs " + vrs2.toString() + " or: " +  vrs2.m_del_link_orientation + " distance: " + vrs2.m_del_link_length);
                    vrs_list.add (vrs2);
                }
            }
            // The link distance is the smallest link length over all segments shared with this
            // partner.
            float link_distance = min_dist;
            float link_orientation = orientation;
	        if (m_explain_co_links)
	            DebugOutput.println (  " finally, link_orientation: " + link_orientation + " link_distance: " + link_distance);
            // only the lower-id object of the pair creates the link
            if (this.getId () < partner_co.getId()) {
            CurvilinearObjectVoronoiRidgeSegmentLink covrs_link = 
                new CurvilinearObjectVoronoiRidgeSegmentLink (this, partner_co, link_distance , link_orientation, vrs_list);
            covrs_link.registerSelfWithLinkedObjects();
            }
        }
      }
    }
    
    
    /**
     * Describes each ridge-segment link held by this object.
     */
    public void printCOVRSLinks () {
    OrderedSet links = getRelationsOfType ("CurvilinearObjectVoronoiRidgeSegmentLink");
        CurvilinearObjectVoronoiRidgeSegmentLink link;
    for (Enumeration iterator = links.elements(); iterator.hasMoreElements();) {
        link = (CurvilinearObjectVoronoiRidgeSegmentLink) iterator.nextElement();
      link.describe();
    }
  }

    public static void showCOVRSLinkAffinityLinkosThresholdDistance (DList co_list, float dist_threshold) {
        for(Enumeration iterator = co_list.elements(); iterator.hasMoreElements();) {
        CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
        co.showCOVRSLinkAffinityLinkosThresholdDistance (dist_threshold);
        }
    }
    
    /**
     * Draws a line to each partner whose link distance is at most the threshold.
     */
    public void showCOVRSLinkAffinityLinkosThresholdDistance (float dist_threshold) {
        OrderedSet vrss_os = getRelationsOfType ("CurvilinearObjectVoronoiRidgeSegmentLink");
        CurvilinearObject partner_co;
        for (Enumeration vrss_iterator = vrss_os.elements(); vrss_iterator.hasMoreElements();) {
            CurvilinearObjectVoronoiRidgeSegmentLink covrsl = (CurvilinearObjectVoronoiRidgeSegmentLink) vrss_iterator.nextElement();
            partner_co  =  (CurvilinearObject) covrsl.getLinkedToToken (this);
            if (covrsl.getDistance () <= dist_threshold)
                s.M_viewLineSegment (this.getXLoc(), this.getYLoc(), partner_co.getXLoc(), partner_co.getYLoc(), s.pink);
        }
    }
    
    /**
     * Negative start value marks the sum as not yet computed.
     */
    public float m_affinity_sum = -1000F;
    static final long serialVersionUID = 4912907891474847352L;
    
    /**
     * Computes once and caches; a sum that comes out negative is recomputed on every call.
     */
    public float getCOVRSLsAffinitySum() {
        if (m_affinity_sum < 0) 
            m_affinity_sum = this.sumCOVRSLsAffinities();
        return m_affinity_sum;
    }
    
    
    /**
     * Adds the localized affinity of every ridge-segment link and stores the total in the cache.
     */
    public float sumCOVRSLsAffinities() {
        float affinity_sum = 0.0F;
        OrderedSet vrss_os = getRelationsOfType ("CurvilinearObjectVoronoiRidgeSegmentLink");
        CurvilinearObjectVoronoiRidgeSegmentLink covrsl;
        for (Enumeration vrss_iterator = vrss_os.elements(); vrss_iterator.hasMoreElements();) {
            covrsl = (CurvilinearObjectVoronoiRidgeSegmentLink) vrss_iterator.nextElement();
            affinity_sum +=  covrsl.getLocalizedAffinity();
        }
        m_affinity_sum = affinity_sum;
        return affinity_sum;
    }
    
    
    
    /**
     * Keeps objects whose affinity sum is strictly above the threshold, computing sums on first
     * use.
     */
    public static DList  gatherCOsWithTotalCOVRSLAffinityAboveThreshold (DList co_list, float threshold) {
    Enumeration iterator = co_list.elements();
    DList ok_cos = new DList();
    while (iterator.hasMoreElements()) {
        CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
        if (co.getCOVRSLsAffinitySum() > threshold)
        ok_cos.add(co);
    }
    return ok_cos;
  }
  
    public static DList gatherCOsWithLocalMaxInLocalAffinitySum(DList co_list) {
    Enumeration iterator = co_list.elements();
    DList ok_cos = new DList();
    while (iterator.hasMoreElements()) {
            CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
      if (co.localMaxInLocalAffinitySum()) {
        ok_cos.add (co);
      }
    }
    return ok_cos;
  }

    /**
     * Compares each partner's sum with this object's cached field directly, so this object's sum
     * should be computed first or the start value is compared; ties count as a local maximum.
     */
    public boolean localMaxInLocalAffinitySum () {
        OrderedSet vrss_os = getRelationsOfType ("CurvilinearObjectVoronoiRidgeSegmentLink");
        CurvilinearObject partner_co;
        CurvilinearObjectVoronoiRidgeSegmentLink covrsl;
        for (Enumeration vrss_iterator = vrss_os.elements(); vrss_iterator.hasMoreElements();) {
            covrsl = (CurvilinearObjectVoronoiRidgeSegmentLink) vrss_iterator.nextElement();
            partner_co  =  (CurvilinearObject) covrsl.getLinkedToToken(this);
            // The partner's sum is computed on demand through its getter.
            if (partner_co.getCOVRSLsAffinitySum() > m_affinity_sum) 
                return false;
        }
        return true;
    }

    /**
     * Returns the first ridge-segment link whose other end is the given object, or null when none
     * exists.
     */
    public CurvilinearObjectVoronoiRidgeSegmentLink getCOVRSLinkWithCO (CurvilinearObject target_co) {
        OrderedSet covrs_links = getRelationsOfType ("CurvilinearObjectVoronoiRidgeSegmentLink");
        CurvilinearObjectVoronoiRidgeSegmentLink  covrsl;
        for (Enumeration iterator = covrs_links.elements(); iterator.hasMoreElements();) {
            covrsl = (CurvilinearObjectVoronoiRidgeSegmentLink) iterator.nextElement();
            if (covrsl.getLinkedToToken (this) == target_co) 
                return covrsl;
        }
        return null;
    }

  






        
    /**
     * Writes this object into the Ruf space, either by delegating to a related object of closer
     * formality, by reusing a node already written, or by building a new stroke or molecule.
     */
    public RufTreeNode writeObjectToRufSpace(RufSpace ruf_space, int target_formality) {
        RufTreeNode   ruf_tree_node;
      
        RufObject closer_formality_related_object = null;
        // When a related object nearer the target formality exists, it is written instead of this
        // one.
        closer_formality_related_object = findCloserFormalityRelatedObject(target_formality);
      
        if (closer_formality_related_object != null) {     
            DebugOutput.println("closer_formality_related_object " + closer_formality_related_object.toString());
            return closer_formality_related_object.writeObjectToRufSpace(ruf_space, target_formality);
        }
    
        // A node already written at this formality is returned again, so an object shared by
        // several composites is written once.
        ruf_tree_node = getRufTreeNode(target_formality);

        if (ruf_tree_node != null) {
            return ruf_tree_node;
        }
  
  
  
        // Without a support sequence the object is written as a single stroke, built from the
        // reversed curve.
        if (m_support_seq == null) {
            DebugOutput.println("writing " + toString() + " to RufSpace as a RufStroke");
            RufStroke  ruf_stroke = (RufStroke) convertToOldRufObjectBackwards();
            ruf_space.addStroke (ruf_stroke);
            setRufTreeNode(ruf_stroke);
            return ruf_stroke;
        } else {
      
    
            RufMolecule    ruf_mosp;
      
            // Formal output becomes an open stroke path, rough output a plain molecule; any other
            // level prints a message and also uses a molecule.
            if (target_formality == sm_i_FORMAL) {
                ruf_mosp = new RufOpenStrokePath();
            } else 
                if (target_formality == sm_i_ROUGH)
                    ruf_mosp = new RufMolecule();
            else {
                DebugOutput.println("CurvilinearObject.writeObjectToRufSpace() cannot tell target_formality level " + target_formality);
              ruf_mosp = new RufMolecule();
          }


            RufTreeNode support_ruf_tree_node;
       
            // Each support is written recursively and linked both ways as a constituent of the new
            // node.
            for (Enumeration iterator = getDirectSupportObjects().elements(); iterator.hasMoreElements();) {
                RufObject    support_object = (RufObject) iterator.nextElement();
                support_ruf_tree_node = support_object.writeObjectToRufSpace(ruf_space, target_formality);
        
                ruf_mosp.addConstituent(support_ruf_tree_node);
                support_ruf_tree_node.addConstituentOf(ruf_mosp);
            }
            // Formal output also carries this object's path points; the path field is read
            // directly, so the path must already exist.
            if (target_formality == sm_i_FORMAL) {
                int [] ruf_points = m_path.convertToXYSequentialFormat();
                ((RufOpenStrokePath) ruf_mosp).setPoints(ruf_points);
                
            } 
       
            ruf_space.addMolecule (ruf_mosp);
            setRufTreeNode(ruf_mosp);
       
            return ruf_mosp;
        }
    }
    
 

    /**
     * A stroke of n points becomes n minus 1 chain codes starting at the first point, with
     * coordinates truncated to int; 5 points give 4 codes.
     */
    public RufRoot convertToOldRufObject() {

        RufStroke ruf_stroke = new RufStroke();
        ruf_stroke.setWidth(1.0);
        ruf_stroke.setXStart((int) m_ca.getFirstPoint().getXf());
        ruf_stroke.setYStart((int) m_ca.getFirstPoint().getYf());
        
        // One chain code per step between consecutive points.
        int lengthm1 = m_ca.getNumberOfPoints() - 1;
        
        byte[] stroke_chain = new byte [lengthm1];
        byte[] ca_chain = m_ca.getOpenChainCodes();
        
        for (int i = 0; i < lengthm1; i++) 
            stroke_chain[i] = ca_chain[i];
        ruf_stroke.setChain(stroke_chain);
        return ruf_stroke;
    }
    
    /**
     * Same encoding as convertToOldRufObject but run on a reversed copy, so the stroke starts at
     * the curve's last point and the stored curve is left unchanged.
     */
    public RufRoot convertToOldRufObjectBackwards() {
        RufStroke ruf_stroke = new RufStroke();
        ruf_stroke.setWidth(1.0);
        CurveArray ca_rev;
        
        int lengthm1 = m_ca.getNumberOfPoints() - 1;
        byte[] stroke_chain = new byte [lengthm1];
        
        // Reversing a copy keeps m_ca in its original order for the rest of the object.
        ca_rev = m_ca.reverseCopy();
        byte[] ca_chain = ca_rev.getOpenChainCodes();
        ruf_stroke.setXStart((int) ca_rev.getFirstPoint().getXf());
        ruf_stroke.setYStart((int) ca_rev.getFirstPoint().getYf());
        
        
        for (int i = 0; i < lengthm1; i++) 
            stroke_chain[i] = ca_chain[i];
        ruf_stroke.setChain(stroke_chain);
        return ruf_stroke;
    }

  
 
    
    /**
     * Creates a space sized to the image width and height and writes every object at rough
     * formality.
     */
    public static RufSpace  writeCOsToOldRufSpace(DList object_list) {
        int image_width = s.getImageWidth();
        int image_height = s.getImageHeight();
        RufSpace m_space = new RufSpace(image_width, image_height);
        for (Enumeration iterator = object_list.elements(); iterator.hasMoreElements();) {
            RufObject ruf_object = (RufObject) iterator.nextElement();
            ruf_object.writeObjectToRufSpace(m_space, sm_i_ROUGH);
        }
        return m_space;
    }



    /**
     * Only the curve and its ends are updated here; the pose, path and bounding box keep their
     * previous values.
     */
    public void applyMatrixTransform(Matrix transform) {
        if (m_ca != null)  {
            m_ca.applyMatrixTransform(transform);
            m_head_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.HEAD);
            m_tail_end = SimpleEndToken.fitSimpleEndToCurveArray(m_ca, Geometry.TAIL);    
        }
    }

}
