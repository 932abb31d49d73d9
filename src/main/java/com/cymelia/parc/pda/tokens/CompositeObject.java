/*
 * Groups a list of support objects into one non-atomic token whose bounding box starts as the
 * union of the members' boxes. Every bounding-box accessor delegates to that single box. The box
 * can be replaced, rebuilt from the current members, or shrunk to the members still overlapping
 * it, and helper methods report which objects fall outside it. A composite can also be paired with
 * a grouping object, and the pairing is recorded on both sides.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class CompositeObject extends RufObject implements IBoundingBox {

    /**
     * Shared by all the delegating accessors below, so none of them can be called while this is
     * null without a NullPointerException.
     */
    public BoundingBox m_bbox;
    public RufConcreteObject m_associated_grouping_object = null;

	/**
	 * The support atoms are stored before the box is built and before roles are announced, so both
	 * later steps see the full member list.
	 */
	public CompositeObject (DList support_object_list, boolean establish_support_roles_p) {
        super();
        setSupportAtoms (support_object_list);
        m_b_atomic = false;
        m_bbox = BoundingBox.unionObjectsBoundingBoxes(support_object_list);
        if (establish_support_roles_p) { tellSupportAtomsAboutTheirSupportRoles(); }
	}

    /**
     * Prints in the form "name : (a, b, c)". The first nextElement call is unguarded, so an empty
     * member list throws NoSuchElementException.
     */
    public void describe () {
        Enumeration iterator = m_supportl_atoms.elements();
        RufObject object = (RufObject) iterator.nextElement();
        DebugOutput.print(this.toString() + " : (" + object.toString());
        while (iterator.hasMoreElements()) {
            object = (RufObject) iterator.nextElement();
            DebugOutput.print (", " + object.toString());
        }
        DebugOutput.println (")");
    }

    public RufConcreteObject getAssociatedGroupingObject() { return m_associated_grouping_object; }

    /**
     * Links both ways, so rco must be non-null; this composite becomes rco's associated composite.
     */
    public void setAssociatedGroupingObject(RufConcreteObject rco) {
        m_associated_grouping_object = rco;
        rco.setAssociatedCompositeObject(this);
    }

    /**
     * Every element must be a CompositeObject. Composites with no grouping object are skipped, so
     * the result can be shorter than the input; list order is kept.
     */
    public static DList getCOsAssociatedGroupingObjects(DList co_list) {
        DList grouping_objects = new DList();
        Enumeration iterator = co_list.elements();
        while (iterator.hasMoreElements()) {
            CompositeObject co = (CompositeObject) iterator.nextElement();
            RufConcreteObject grouping_object = co.getAssociatedGroupingObject();
            if (grouping_object != null) {
                grouping_objects.add(grouping_object);
            }
        }
        return grouping_objects;
    }

    public void setBoundingBox(BoundingBox bbox) { m_bbox = bbox; }

    /**
     * Works in two passes: it splits the members by whether their boxes intersect the current box,
     * then rebuilds the box from the intersecting ones only. For example, with members A, B and C
     * where only C misses the box, the box becomes A ∪ B and [C] is returned. If no member
     * intersects, m_bbox is left as it was.
     */
    public DList resizeBBoxForStableSupport() {
        boolean first_ok_rco_p = true;
        DList nonintersecting_rcos = new DList();
        DList ok_rcos = new DList();
        Enumeration iterator = m_supportl_atoms.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if (Geometry.intersects(rco.getBoundingBox(), m_bbox)) {
                ok_rcos.add(rco);
            } else {
                nonintersecting_rcos.add(rco);
            }
        }
        iterator = ok_rcos.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if (first_ok_rco_p) {
                // The first intersecting member seeds a new BoundingBox instead of reusing the
                // member's box object.
                m_bbox = new BoundingBox(rco.getBoundingBox());
                first_ok_rco_p = false;
            } else {
                Geometry.union(m_bbox, m_bbox, rco.getBoundingBox());
            }
        }
        return nonintersecting_rcos;
    }

    /**
     * Rebuilds from all current members, which can undo an earlier shrink.
     */
    public void resizeBBoxForCurrentSupport() {
        m_bbox = BoundingBox.unionObjectsBoundingBoxes(getSupportAtoms());
    }

    /**
     * Same test as the first pass of resizeBBoxForStableSupport, but the box is left unchanged.
     */
    public DList returnRCOsNotIntersectingBBox() {
        boolean first_ok_rco_p = true;
        DList nonintersecting_rcos = new DList();
        Enumeration iterator = m_supportl_atoms.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if (! Geometry.intersects(rco.getBoundingBox(), m_bbox)) {
                nonintersecting_rcos.add(rco);
            }
        }
        return nonintersecting_rcos;
    }

    /**
     * Accepts any list, not only members. With an empty list, the result is empty even if the box
     * is null.
     */
    public DList returnRCOsOutsideBBox(DList rco_list) {
        boolean first_ok_rco_p = true;
        DList nonintersecting_rcos = new DList();
        Enumeration iterator = rco_list.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            // A null box stops the scan after one message, so the list returned may hold no
            // objects or only some of them.
            if (m_bbox == null) {
                DebugOutput.println ("problem; CompositeObject.returnRCOsOutsideBBox sees a null m_bbox");
                return nonintersecting_rcos;

            }
            if (! Geometry.intersects(rco.getBoundingBox(), m_bbox)) {
                nonintersecting_rcos.add(rco);
            }
        }
        return nonintersecting_rcos;
    }

    public float getBoundingBoxUpperLeftX() { return m_bbox.getBoundingBoxUpperLeftX(); }
    public void setBoundingBoxUpperLeftX(float f_x) { m_bbox.setBoundingBoxUpperLeftX(f_x); }
    public float getBoundingBoxUpperLeftY() { return m_bbox.getBoundingBoxUpperLeftY(); }
    public void setBoundingBoxUpperLeftY(float f_y) { m_bbox.setBoundingBoxUpperLeftY(f_y); }
    public float getBoundingBoxLowerRightX() { return m_bbox.getBoundingBoxLowerRightX(); }
    public void setBoundingBoxLowerRightX(float f_x) { m_bbox.setBoundingBoxLowerRightX(f_x); }
    public float getBoundingBoxLowerRightY() { return m_bbox.getBoundingBoxLowerRightY(); }
    public void setBoundingBoxLowerRightY(float f_y) { m_bbox.setBoundingBoxLowerRightY(f_y); }
    /**
     * Short aliases for the four corner getters above.
     */
    public float getUL_X() {return m_bbox.getBoundingBoxUpperLeftX();}
    public float getUL_Y() {return m_bbox.getBoundingBoxUpperLeftY();}
    public float getLR_X() {return m_bbox.getBoundingBoxLowerRightX();}
    public float getLR_Y() {return m_bbox.getBoundingBoxLowerRightY();}
    public BoundingBox getBoundingBox () { return m_bbox; }
    public BoundingBox getBBox () { return m_bbox; }
    public boolean bboxIsValid() { return m_bbox.bboxIsValid(); }
    public boolean getIsValid() { return m_bbox.getIsValid(); }
    public void setIsValid(boolean val) { m_bbox.setIsValid(val); }
    public boolean containsPoint(float x, float y) {return m_bbox.containsPoint(x, y);}
    public boolean containsPoint(Point point) {return m_bbox.containsPoint(point);}


	static final long serialVersionUID = -561518840363195465L;
}
