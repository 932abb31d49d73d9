/*
 * Models a container token together with the tokens inside it, and builds such objects from
 * candidate lists. siftContainmentRelations tests each container/containee pair with
 * a_Contains_B_p, records paired ContainsLink and ContainedByLink relations, and then makes one
 * ContainmentObject per container that holds anything, adding ContainerRole and ContaineeRole
 * objects. It can optionally prune so that each containee stays only with its smallest-scale
 * container. The static tell_containment flag turns on step-by-step display with pauses.
 * writeObjectToRufSpace turns an instance into a RufContainment. Before building anything, it
 * defers to a related object at closer formality or reuses a stored tree node.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.relations.ContainedByLink;
import com.cymelia.parc.pda.relations.ContaineeRole;
import com.cymelia.parc.pda.relations.ContainerRole;
import com.cymelia.parc.pda.relations.ContainsLink;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.ruf.RufContainment;
import com.cymelia.parc.pda.ruf.RufItem;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.Vector;

public class ContainmentObject extends RufConcreteObject {

    /**
     * The token whose path encloses the containees.
     */
    RufObject m_container_object;
    /**
     * Holds the containees; addContainee and removeContainee change it and getContainees reads it.
     */
    SupportL m_containee_support_l;

    /**
     * Static, so turning it on affects every sift and every a_Contains_B_p call made from it, in
     * any thread.
     */
    public static boolean tell_containment = false;
    public static void setTellContainment (boolean value) { tell_containment = value; }

    // Maximum normalized distance between container and containee locations.
	public static final float CONTAINMENT_NORMALIZED_DISTANCE_THRESHOLD = (float) 2.0;


    /**
     * Wraps the given list in a SupportL created with the false flag. The second constructor
     * starts with no containees.
     */
    public ContainmentObject(RufObject container, DList containee_list) {
        super();
        m_container_object = container;
        m_containee_support_l = new SupportL (containee_list, false);
    }

    public ContainmentObject (RufObject container) {
        super();
        m_container_object = container;
        m_containee_support_l = new SupportL (false);
    }

    public void addContainee (RufObject containee) {
        m_containee_support_l.add(containee);
    }

    public void removeContainee (RufObject containee) {
        m_containee_support_l.remove(containee);
    }

    public RufObject getContainer () { return m_container_object; }
    public DList getContainees () { return m_containee_support_l.getSupportObjects(); }

    public void print() { describe(); }
    public void describe() {
        DebugOutput.println ("ContainmentObject: " + toString() +
                " container: " + m_container_object.toString() +
                " containees: " + m_containee_support_l.returnPrintString()
        );
    }

    /**
     * The container and the containees are drawn with different numeric keys and colours; unShow
     * must pass the same keys to unView to clear them.
     */
    public void show () {
        m_container_object.view(262144L, s.blue);
        Enumeration containee_iterator = getContainees().elements();
        while (containee_iterator.hasMoreElements()) {
            RufObject containee = (RufObject) containee_iterator.nextElement();
            containee.view(1L, s.green);
        }
    }

    public void unShow () {
        m_container_object.unView(262144L);
        Enumeration containee_iterator = getContainees().elements();
        while (containee_iterator.hasMoreElements()) {
            RufObject containee = (RufObject) containee_iterator.nextElement();
            containee.unView(1L);
        }
    }

    /**
     * Returns null when potential_containers is null, but potential_containees is dereferenced for
     * every container, so it must be non-null. Each candidate container must implement ITokenPath
     * and each candidate containee must implement ITokenLoc, because of the casts below. A
     * container counts as actual once it contains at least one containee.
     */
    public static DList siftContainmentRelations (DList potential_containers, DList potential_containees, boolean single_nesting_only_p) {
        Enumeration container_iterator, containee_iterator, containment_iterator;
        RufObject container_object = null;
        RufObject potential_container = null;
        RufObject potential_containee = null;
        RufObject contained_object = null;
        DList actual_containers = new DList();

        if (tell_containment) { DebugOutput.println ("SiftContainmentRelations..."); }

        if (potential_containers == null) { return null; }

        // Find all the actual containers, i.e., those that actually contain
        // some containees.  Also introduce containment relation links, which are
        // symmetrical.

        container_iterator = potential_containers.elements();
        while (container_iterator.hasMoreElements()) {
            potential_container = (RufObject) container_iterator.nextElement();
            boolean this_potential_container_an_actual_container_p = false;
            containee_iterator = potential_containees.elements();
            while (containee_iterator.hasMoreElements()) {
                potential_containee = (RufObject) containee_iterator.nextElement();
                if (a_Contains_B_p((ITokenPath) potential_container, (ITokenLoc) potential_containee, tell_containment)) {
                    ContainsLink contains_link = new ContainsLink (potential_container, potential_containee);
                    potential_container.addRelation(contains_link);
                    ContainedByLink contained_by_link = new ContainedByLink (potential_containee, potential_container);
                    potential_containee.addRelation(contained_by_link);
                    this_potential_container_an_actual_container_p = true;
                }
            }
            if (this_potential_container_an_actual_container_p) {
                actual_containers.add(potential_container);
            }
        }

        // Reads the ContainsLink relations back from each candidate, shows its containees and
        // pauses, then clears the display. The previous container is unviewed before the next one
        // is shown.
        if (tell_containment) {
            DebugOutput.println ("potential_containers before pruning\n");
            container_iterator = potential_containers.elements();
            container_object = null;
            while (container_iterator.hasMoreElements()) {
                if (container_object != null) { container_object.unView(262144L); }
                container_object = (RufObject) container_iterator.nextElement();
                container_object.view(262144L, s.blue);
                DebugOutput.print (container_object.toString() + " contains ");
                OrderedSet contains_links =
                        container_object.getRelationsOfType("ContainsLink");
                if (contains_links != null) {
                    Enumeration contains_iterator = contains_links.elements();
                    while (contains_iterator.hasMoreElements()) {
                        ContainsLink contains_link = (ContainsLink) contains_iterator.nextElement();
                        contained_object = contains_link.getLinkToToken();
                        contained_object.view(2L, s.green);
                        DebugOutput.print(contained_object.toString() + " ");
                    }
                }
                s.pause();
                container_object.unView(262144L);
                if (contains_links != null) {
                    Enumeration contains_iterator = contains_links.elements();
                    while (contains_iterator.hasMoreElements()) {
                        ContainsLink contains_link = (ContainsLink) contains_iterator.nextElement();
                        contained_object = contains_link.getLinkToToken();
                        contained_object.unView(2L);
                    }
                }
            }
        }

        // Now make ContainmentObjects, for each container, spelling out
        // relationships amongst containers and containees, and introduce
        // ContainerRole and ContaineeRole neighborhood links amongst them.
        // If we allow nesting only up to a single level then prune out
        // ContaineeRole links for all but the inner-most containers.

        DList containment_object_list = new DList();
        container_iterator = actual_containers.elements();
        while (container_iterator.hasMoreElements()) {
            container_object = (RufObject) container_iterator.nextElement();

            // One ContainmentObject per actual container; its containee list is filled from the
            // container's ContainsLink relations.
            ContainmentObject containment_object = new ContainmentObject (container_object);
            containment_object_list.add(containment_object);

            // Only the constructor call matters here; its result is not kept.
            new ContainerRole (container_object, containment_object);

            OrderedSet contains_links =
                    container_object.getRelationsOfType("ContainsLink");
            if (contains_links != null) {
                Enumeration contains_iterator = contains_links.elements();
                while (contains_iterator.hasMoreElements()) {
                    ContainsLink contains_link = (ContainsLink) contains_iterator.nextElement();
                    contained_object = contains_link.getLinkToToken();
                    containment_object.addContainee(contained_object);
                    new ContaineeRole (contained_object, containment_object);
                }
            }
        }

        // A containee nested in several containers keeps only the ContaineeRole whose container
        // has the smallest pose scale. For example, a dot inside a small box that sits inside a
        // large box loses its role in the large box's ContainmentObject and is removed from that
        // object's containees. The ContainsLink relations are not touched, and a ContainmentObject
        // whose containees were all pruned stays in the returned list with an empty list.
        if (single_nesting_only_p) {
            containee_iterator = potential_containees.elements();
            while (containee_iterator.hasMoreElements()) {
                RufObject containee = (RufObject) containee_iterator.nextElement();
                OrderedSet containee_roles =
                        containee.getRelationsOfType("ContaineeRole");
                if ((containee_roles != null) && (containee_roles.size() > 1)) {
                    DList excess_containee_roles = identifyExcessContaineeRoles(containee_roles);
                    Enumeration excess_containee_roles_iterator = excess_containee_roles.elements();
                    while (excess_containee_roles_iterator.hasMoreElements()) {
                        ContaineeRole excess_containee_role = (ContaineeRole)excess_containee_roles_iterator.nextElement();
                        containee.removeRelation(excess_containee_role);
                        ContainmentObject containment_object = excess_containee_role.getSupportedContainmentObject();
                        containment_object.removeContainee(containee);
                    }
                }
            }
        }

        if (tell_containment) {
            DebugOutput.println ("potential_containers after nesting pruing\n");
            containment_iterator = containment_object_list.elements();
            ContainmentObject containment_object = null;
            while (containment_iterator.hasMoreElements()) {
                if (containment_object != null) { containment_object.unShow(); }
                containment_object = (ContainmentObject) containment_iterator.nextElement();
                containment_object.show();
                containment_object.print();
                s.pause();
            }
            if (containment_object != null) { containment_object.unShow(); }
        }
        return containment_object_list;
    }

    /**
     * Returns every role except the one whose container has the strictly smallest pose scale, so
     * ties keep the earliest role. For example, scales 3.0, 1.5 and 1.5 keep the second role and
     * return the first and third.
     */
    public static DList identifyExcessContaineeRoles (OrderedSet containee_roles) {
        DList excess_containee_roles = new DList();
        ContaineeRole smallest_role = null;
        float smallest_role_scale_loc = 100000.0f;
        Enumeration role_iterator = containee_roles.elements();
        while (role_iterator.hasMoreElements()) {
            ContaineeRole this_role = (ContaineeRole) role_iterator.nextElement();
            RufObject this_container = this_role.getSupportedContainmentObject().getContainer();
            float this_scale_loc = ((ITokenPose)this_container).getPoseScaleLoc();
            if (this_scale_loc < smallest_role_scale_loc) {
                smallest_role_scale_loc = this_scale_loc; smallest_role = this_role;
            }
            excess_containee_roles.add(this_role);
        }
        excess_containee_roles.remove(smallest_role);
        return excess_containee_roles;
    }

    /**
     * Three tests apply in order: the container's scale must be strictly larger than the
     * containee's, their normalized distance must not exceed
     * CONTAINMENT_NORMALIZED_DISTANCE_THRESHOLD, and the container's polygon must enclose the
     * containee's location. For example, equal scales of 4 and 4 give false whatever the geometry.
     * The casts run before the identity check, so the path must be a Polygon and both arguments
     * must implement ITokenPose even when they are the same object.
     */
    public static boolean a_Contains_B_p (ITokenPath container, ITokenLoc containee, boolean tell) {
        Polygon pathA = (Polygon) container.getPath();
		float scaleA = ((ITokenPose)container).getPoseScaleLoc();
		float scaleB = ((ITokenPose)containee).getPoseScaleLoc();
		Point locA = ((ITokenPose)container).getLoc();
		Point locB = containee.getLoc();

        if (container == containee) { return false; }

        // Shows and prints each part of the test before it runs; the literal 2.0 in the message
        // matches the threshold constant.
        if (tell) {
            pathA.view(0L, s.blue);
            ((RufObject)containee).view(1L, s.green);
            DebugOutput.println (
                    "a_Contains_B_p " + container.toString() + " scale " + scaleA + " " + containee.toString() + " scale " + scaleB +
                    " ndist: " + TokenGeometry.normalizedDistance(Geometry.twoPointDistance(locA, locB), scaleA, scaleB) +
                    " polygon_encloses_p: " + pathA.polygonEnclosesPoint_p(locB) + " :: " +
                    ((((TokenGeometry.normalizedDistance(Geometry.twoPointDistance(locA, locB), scaleA, scaleB) <= 2.0)) &&
                    (scaleA > scaleB) && pathA.polygonEnclosesPoint_p(locB)))

            );
            s.pause();
            pathA.unView(0L);
            ((RufObject)containee).unView(1L);
        }
        if (scaleA <= scaleB) { return false; }
        if (TokenGeometry.normalizedDistance(Geometry.twoPointDistance(locA, locB), scaleA, scaleB) >
                CONTAINMENT_NORMALIZED_DISTANCE_THRESHOLD) {
            return false;
        }

        if  (pathA.polygonEnclosesPoint_p(locB)) { return true; }
        return false;
    }

    /**
     * Prefers, in order, delegating to a related object at closer formality, then returning the
     * stored tree node, and only then building a new RufContainment.
     */
    public RufTreeNode writeObjectToRufSpace (RufSpace ruf_space, int target_formality) {
        RufObject closer_formality_related_object = null;
        int i=0;

        DebugOutput.println ("ContainmentObject " + toString() + " writeObjectToRufSpace " + target_formality);

        if ((closer_formality_related_object = findCloserFormalityRelatedObject(target_formality)) != null) {
            DebugOutput.println ("closer_formality_related_object " + closer_formality_related_object.toString());
            return closer_formality_related_object.writeObjectToRufSpace(ruf_space, target_formality);
        } else {
            // A node stored by an earlier call is returned as it is, so the container and
            // containees are not written again.
            RufTreeNode ruf_tree_node = getRufTreeNode(target_formality);
            if (ruf_tree_node != null) { return ruf_tree_node; }

            DebugOutput.println ("ok ContainmentObject actually doing the work");
            RufContainment ruf_containment = new RufContainment();

            // The container's node must be a RufItem. It is linked both ways: the containment
            // names it as container, and it records the containment as something it is a
            // constituent of.
            RufItem ruf_container = (RufItem) getContainer().writeObjectToRufSpace(ruf_space, target_formality);
            ruf_containment.setContainer(ruf_container);
            ruf_container.addConstituentOf(ruf_containment);

            // Containee nodes are gathered in containee order and each is marked as a constituent
            // of the containment.
            Vector ruf_containees = new Vector(getContainees().size());
            Enumeration iterator = getContainees().elements();
            DebugOutput.println ("iterating over containees");
            while (iterator.hasMoreElements()) {
                RufObject containee = (RufObject) iterator.nextElement();
                RufTreeNode ruf_containee = containee.writeObjectToRufSpace(ruf_space, target_formality);
                ruf_containee.addConstituentOf(ruf_containment);
                ruf_containees.addElement(ruf_containee);
                i++;
            }
            ruf_containment.setContainees(ruf_containees);
            // Added to the space, then stored on this object so later calls take the early return
            // above.
            ruf_space.addMolecule(ruf_containment);
            setRufTreeNode(ruf_containment);
            return ruf_containment;
        }
	}

}
