package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.AlphaGrayImage;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.relations.BidirectionalLink;
import com.cymelia.parc.pda.relations.RelatedInterpretationRelation;
import com.cymelia.parc.pda.relations.Relation;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.ruf.RufRoot;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.TypeMap;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import jigl.image.BinaryImage;
import jigl.image.Image;

/**
 * Base class for most major data objects in PDA, particularly all of
 * the "RUF ink objects".
 */
public class RufObject extends PPDRoot {

    /**
     * Interactively print some informative text about this RufObject
     */
    public void print () {
        DebugOutput.println(" this token type has no print method yet");
    }

    public void describe () {
        DebugOutput.println(" this token type has no describe method yet");
    }

    /**
     * Interactively print all the relations for this RufObject
     */
    public void printRelations() {
        String str_thisClassName;

        str_thisClassName = this.getClass().getName();
        if (m_relationsMap != null) {
            DebugOutput.println("Relations of " + str_thisClassName + " " + this);
            m_relationsMap.print();
            DebugOutput.println("End Relations of " + str_thisClassName + " " + this + "\n");
        } else
            DebugOutput.println("No Relations on " + str_thisClassName + " " + this + "\n");
    }

    //////////////////////////////////////////////////////////
    //
    // support hierarchy level
    //
    //////////////////////////////////////////////////////////

    /** m_b_atomic is default true. */
    public boolean m_b_atomic = true;

    /** true if this object has no supporting parts, false otherwise */
    public boolean getIsAtomic () { return m_b_atomic; }

    /**
     * Returns a new set; the input is not changed.
     */
    public static HashSet returnAtomicRufObjects (HashSet ro_hs) {
        HashSet atomic_ro_hs = new HashSet();
        Iterator hs_iterator = ro_hs.iterator();
        while (hs_iterator.hasNext()) {
            RufObject ro = (RufObject) hs_iterator.next();
            if (ro.getIsAtomic()) {
                atomic_ro_hs.add(ro);
            }
        }
        return atomic_ro_hs;
    }

    public static HashSet returnNonAtomicRufObjects (HashSet ro_hs) {
        HashSet non_atomic_ro_hs = new HashSet();
        Iterator hs_iterator = ro_hs.iterator();
        while (hs_iterator.hasNext()) {
            RufObject ro = (RufObject) hs_iterator.next();
            if (! ro.getIsAtomic()) {
                non_atomic_ro_hs.add(ro);
            }
        }
        return non_atomic_ro_hs;
    }

    public static DList returnNonAtomicRufObjects (DList ros) {
        DList non_atomic_ros = new DList();
        Enumeration ros_iterator = ros.elements();
        while (ros_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) ros_iterator.nextElement();
            if (! ro.getIsAtomic()) {
                non_atomic_ros.add(ro);
            }
        }
        return non_atomic_ros;
    }

    /**
     * Removes in place from ro_hashset. The atoms are first collected into a separate set, so
     * ro_hashset is not changed while it is being iterated.
     */
    public static void removeAtomicObjectsFromHashSet (HashSet ro_hashset) {
        HashSet atomic_ro_hs = returnAtomicRufObjects(ro_hashset);
        Iterator atomic_hs_iterator = atomic_ro_hs.iterator();
        while (atomic_hs_iterator.hasNext()) {
            ro_hashset.remove(atomic_hs_iterator.next());
        }
    }


    /** Level of this object in the support hierarchy. */
    public int m_support_hierarchy_level;
    public int getSupportHierarchyLevel() {
        return m_support_hierarchy_level;
    }
    public void setSupportHierarchyLevel(int val) {
        m_support_hierarchy_level = val;
    }

    ////////////////////////////////////////////////////////////
    //
    // relations are used to connect RufTreeObjects
    // together, by "linking them" or "combining"
    // them together.
    //
    ////////////////////////////////////////////////////////////

    private TypeMap m_relationsMap;
    private static Hashtable sm_relationClasses = new Hashtable();

    /**
     * Relation names are simple class names inside com.cymelia.parc.pda.relations. Each is resolved
     * once and cached in a static table shared by all instances. A name with no such class yields
     * null and is not cached, so that lookup is retried on every call.
     */
    protected Class getRelationClass (String str_relationName) {
        Class theClass = (Class) sm_relationClasses.get(str_relationName);

        if (theClass == null) {

            try {
                theClass =
                    Class.forName("com.cymelia.parc.pda.relations." + str_relationName);

                sm_relationClasses.put(str_relationName, theClass);
            } catch (ClassNotFoundException cnfe) {
                return null;
            }
        }

        return theClass;
    }

    /**
     * Returns null both when this object has no relations at all and when it has none of the named
     * type. Callers check for null before enumerating, as the loops below do.
     */
    public OrderedSet getRelationsOfType (String str_relationName) {
        if (m_relationsMap == null)
            return null;

        return m_relationsMap.get(getRelationClass(str_relationName));
    }

    /** return a DList containing the Relations for this object */
    public DList getRelationsOfTypeAsDList (String str_relationName) {
        // Returns null only when there is no relations map; a map without the named type gives an
        // empty list. The list is a new copy, so relations can be removed while walking it.
        if (m_relationsMap == null)
            return null;

        OrderedSet set_return =
            m_relationsMap.get(getRelationClass(str_relationName));
        DList dlist_return = new DList();

        if (set_return != null)
            {
            Enumeration iterator = set_return.elements();
            while (iterator.hasMoreElements())
                {
                dlist_return.add(iterator.nextElement());
                }
            return dlist_return;
            }
        else
            return dlist_return;
    }

    /** return an ArrayList containing the Relations for this object */
    public ArrayList<Relation> getRelationsOfTypeAsArrayList (String str_relationName) {
        // Same null-versus-empty rule as getRelationsOfTypeAsDList.
        ArrayList<Relation> al_return = new ArrayList<Relation> ();

        if (m_relationsMap == null)
            return null;


        OrderedSet set_return =
            m_relationsMap.get(getRelationClass(str_relationName));

        if (set_return != null)
            {
            Enumeration iterator = set_return.elements();

            while (iterator.hasMoreElements())
                {
                Relation relation = (Relation) iterator.nextElement();

                al_return.add(relation);
                }

            return al_return;
            }
        else
            return al_return;
    }

    /**
     * Union of the named relations over all objects, in first-seen order. A relation held by more
     * than one listed object appears once. The contains check makes this quadratic in the number
     * of relations.
     */
    public static ArrayList<Relation> getRufObjectsRelationsOfTypeAsArrayList (ArrayList<RufObject> ro_list, String str_relationName) {
        // NOTE!!!!  there is a strong similarity betwen this next routine and the similar routine that works on DLists of relations rather than ArrayLists
        // ALWAYS MAKE SURE THESE TWO METHODS ARE IN SYNCH!!!

        ArrayList<Relation> relations_list = new ArrayList<Relation> ();

        Iterator<RufObject> ro_iterator = ro_list.iterator();
        while (ro_iterator.hasNext()) {
            RufObject ro = ro_iterator.next();

            // make sure this ro has some relations
            if (ro.getRelationsOfType(str_relationName) == null) {
                continue;
            }

            OrderedSet set_return = ro.getRelationsOfType(str_relationName);
            Enumeration os_iterator = set_return.elements();
            while (os_iterator.hasMoreElements()) {
                Relation relation = (Relation) os_iterator.nextElement();
                if (! relations_list.contains(relation))
                    relations_list.add(relation);
            }
        }
        return relations_list;
    }

    /**
     * DList form of getRufObjectsRelationsOfTypeAsArrayList, with the same deduplication and
     * order.
     */
    public static DList getRufObjectsRelationsOfTypeAsDList (DList ro_list, String str_relationName) {
        // NOTE!!!!  there is a strong similarity betwen this next routine and the similar routine that works on ArrayLists of objects rather than DLists  of objects
        // ALWAYS MAKE SURE THESE TWO METHODS ARE IN SYNCH!!!

        DList relations_list = new DList ();

        Enumeration ro_iterator = ro_list.elements();
        while (ro_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) ro_iterator.nextElement();

            // make sure this ro has some relations
            if (ro.getRelationsOfType(str_relationName) == null) {
                continue;
            }

            OrderedSet set_return = ro.getRelationsOfType(str_relationName);
            Enumeration os_iterator = set_return.elements();
            while (os_iterator.hasMoreElements()) {
                Relation vrs = (Relation) os_iterator.nextElement();
                if (! relations_list.contains(vrs))
                    relations_list.add(vrs);
            }
        }
        return relations_list;
    }

    /**
     * Single-object form. It always returns a list, empty when the object holds none of the named
     * relations.
     */
    public static DList getRufObjectRelationsOfTypeAsDList (RufObject ro, String str_relationName) {
        // NOTE!!!!  there is a strong similarity betwen this next routine and the similar routine that works on ArrayLists of objects rather than DLists  of objects
        // and the routine directly above, which does the same thing as this one for a DList of objects. ie, all three of these methods ARE IN SYNCH!!!

        DList relations_list = new DList ();

        {

            // make sure this ro has some relations
            if (ro.getRelationsOfType(str_relationName) == null) {
            } else
                {
                    OrderedSet set_return = ro.getRelationsOfType(str_relationName);
                    Enumeration os_iterator = set_return.elements();
                    while (os_iterator.hasMoreElements()) {
                        Relation vrs = (Relation) os_iterator.nextElement();
                        if (! relations_list.contains(vrs))
                            relations_list.add(vrs);
                    }
                }
        }
        return relations_list;
    }


    /**
     * Unlike the list forms, this returns null when the type is absent as well as when there is no
     * map.
     */
    public Relation[] getRelationsOfTypeAsArray (String str_relationName) {
        if (m_relationsMap == null)
            return null;

        OrderedSet set_return =
            m_relationsMap.get(getRelationClass(str_relationName));
        if (set_return == null)
            return null;

        Relation[] rel_array = new Relation[set_return.size()];
        Enumeration enumeration = set_return.elements();
        int i_index = 0;

        while (enumeration.hasMoreElements()) {
            rel_array[i_index++] = (Relation) enumeration.nextElement();
        }

        return rel_array;
    }

    /**
     * Drops every relation of the named type from this object's own map in one step. Does nothing
     * when there is no map.
     */
    public void removeRelationsOfType (String str_relationName) {
        if (m_relationsMap == null)
            return;

        m_relationsMap.remove(getRelationClass(str_relationName));
    }

    /** remove bidirectional and unidirection links from a DList of RufObject objects */
    public static void clearLinks(DList object_list) {
        // Link, UnidirectionalLink and BidirectionalLink are removed as three separate entries,
        // since each name resolves to its own class.
        removeRelationsOfType(object_list, "Link");
        removeRelationsOfType(object_list, "UnidirectionalLink");
        removeRelationsOfType(object_list, "BidirectionalLink");
    }

    /** remove bidirectional and unidirection links from an ArrayList of RufObject objects */
    public static void clearLinks(ArrayList<? extends RufObject> object_list) {
        removeRelationsOfType(object_list, "Link");
        removeRelationsOfType(object_list, "UnidirectionalLink");
        removeRelationsOfType(object_list, "BidirectionalLink");
    }

    /** remove all Relations of the target type supported by the members of this DList of RufObjects */
    public static void removeRelationsOfType (DList object_list, String str_relationName) {
        Enumeration enumerator = object_list.elements();
        while ( enumerator.hasMoreElements() ) {
            ((RufObject) enumerator.nextElement()).removeRelationsOfType(str_relationName);
        }
    }
    /** remove all Relations of the target type supported by the members of this ArrayList of RufObjects */
    public static void removeRelationsOfType (ArrayList<? extends RufObject> ro_list, String str_relationName) {
        Iterator<?> ro_iterator = ro_list.iterator();
        while (ro_iterator.hasNext()){
            RufObject ro = (RufObject) ro_iterator.next();
            ro.removeRelationsOfType(str_relationName);
        }
    }

    public void addRelation (Relation relation) {
        // m_relationsMap is created on demand:

        if (m_relationsMap == null) {
            m_relationsMap = new TypeMap(getRelationClass("Relation"));
        }

        m_relationsMap.put(relation);
    }

    /**
     * Matches a link in either direction. For a UnidirectionalLink this object may be the subject
     * or the target, and for a BidirectionalLink either end. Relations of other kinds never match.
     * Returns the first match, or null.
     */
    public Relation findRelationToToken (RufObject target_ro) {
        Relation relation;
        Enumeration iterator;
        UnidirectionalLink unidirectional_link;
        BidirectionalLink bidirectional_link;

        OrderedSet relations_of_type = this.getRelationsOfType("Relation");
        if (relations_of_type == null) {
            return null;
        }
        iterator = relations_of_type.elements();
        while (iterator.hasMoreElements()) {
            relation = (Relation) iterator.nextElement();
            if (relation instanceof UnidirectionalLink) {
                unidirectional_link = (UnidirectionalLink) relation;
                if (this == unidirectional_link.getSubject() && unidirectional_link.getLinkToToken() == target_ro) {
                    return relation;
                } else if (this == unidirectional_link.getLinkToToken() && unidirectional_link.getSubject() == target_ro) {
                    return relation;
                } else {
                }
            } else if (relation instanceof BidirectionalLink) {
                bidirectional_link = (BidirectionalLink) relation;
                if (this == bidirectional_link.getRO1() && bidirectional_link.getRO2() == target_ro) {
                    return relation;
                } else if (this == bidirectional_link.getRO2() && bidirectional_link.getRO1() == target_ro) {
                    return relation;
                } else {
                }
            } else {
            }
        }
        return null;
    }

    /**
     * Every relation stored under str_relationName must be a UnidirectionalLink, or the cast
     * fails. Only the link target is compared, not the subject.
     */
    public Relation findUnidirectionalLink (String str_relationName,
                                            RufObject link_to_object) {
        UnidirectionalLink this_relation;
        Enumeration iterator;
        boolean done_p = false;

        OrderedSet relations_of_type = this.getRelationsOfType(str_relationName);
        if (relations_of_type == null) {
            return null;
        }
        iterator = relations_of_type.elements();
        while (!done_p && iterator.hasMoreElements())
            {
                this_relation = (UnidirectionalLink) iterator.nextElement();
                if (link_to_object == this_relation.getLinkToToken()){
                    return this_relation;
                } else {
                }
            }

        return null; // relation not found
    }

    /**
     * Every relation stored under str_relationName must be a BidirectionalLink. The link is found
     * whichever end this object occupies.
     */
    public Relation findBidirectionalLink (String str_relationName, RufObject other_object) {
        BidirectionalLink this_relation;
        Enumeration iterator;
        boolean done_p = false;

        OrderedSet relations_of_type = this.getRelationsOfType(str_relationName);
        if (relations_of_type == null) {
            return null;
        }
        iterator = relations_of_type.elements();
        while (!done_p && iterator.hasMoreElements())
            {
                this_relation = (BidirectionalLink) iterator.nextElement();
                if (this_relation.getRO1() == this && this_relation.getRO2() == other_object) {
                    return this_relation;
                }
                else if (this_relation.getRO2() == this && this_relation.getRO1() == other_object) {
                    return this_relation;
                }
            }
        return null; // relation not found
    }

    /**
     * Every relation stored under str_relationName must be a Role. Returns the first whose
     * supported object is supported_object, compared by identity.
     */
    public Relation findRole (String str_relationName, RufObject supported_object) {
        Role this_relation;
        Enumeration iterator;
        boolean done_p = false;

        OrderedSet relations_of_type = this.getRelationsOfType(str_relationName);
        if (relations_of_type == null) {
            return null;
        }
        iterator = relations_of_type.elements();
        while (!done_p && iterator.hasMoreElements())
            {
                this_relation = (Role) iterator.nextElement();
                if (supported_object == this_relation.getSupportedObject()){
                    return this_relation;
                }
            }

        return null; // relation not found
    }

    /**
     * Returns null when this object has no relations of that type, but an empty list when it has
     * some and none match, so callers must handle both.
     */
    public DList findSupportRolesForObjects (String str_relationName, DList target_object_list) {
        Role this_relation;
        Enumeration iterator;
        boolean done_p = false;
        RufObject supported_object;
        DList target_roles;

        target_roles = new DList();
        OrderedSet relations_of_type = this.getRelationsOfType(str_relationName);
        if (relations_of_type == null) {
            return null;
        }
        iterator = relations_of_type.elements();
        while (iterator.hasMoreElements())
            {
                this_relation = (Role) iterator.nextElement();
                supported_object = this_relation.getSupportedObject();
                if (target_object_list.contains(supported_object)){
                    target_roles.add(this_relation); // relation found!!!
                }
            }

        return target_roles;
    }

    /**
     * Matching roles are gathered first and removed after the enumeration ends, so the set being
     * enumerated is not changed while it is walked. Every matching role is removed, not only the
     * first.
     */
    public void removeSupportRoleForObject (String str_relationName, RufObject target_supported_object) {
        Role this_relation;
        Enumeration iterator;
        boolean done_p = false;
        RufObject supported_object;
        DList target_roles;

        target_roles = new DList();
        OrderedSet relations_of_type = this.getRelationsOfType(str_relationName);
        if (relations_of_type == null) {
            return;
        }
        iterator = relations_of_type.elements();
        while (iterator.hasMoreElements())
            {
                this_relation = (Role) iterator.nextElement();
                supported_object = this_relation.getSupportedObject();
                if (target_supported_object == supported_object){
                    target_roles.add(this_relation); // relation found!!!
                }
            }
        removeRelations(target_roles);
    }

    /**
     * Same as the single-object form, matching by membership in target_object_list.
     */
    public void removeSupportRolesForObjects (String str_relationName, DList target_object_list) {
        Role this_relation;
        Enumeration iterator;
        boolean done_p = false;
        RufObject supported_object;
        DList target_roles;

        target_roles = new DList();
        OrderedSet relations_of_type = this.getRelationsOfType(str_relationName);
        if (relations_of_type == null) {
            return;
        }
        iterator = relations_of_type.elements();
        while (iterator.hasMoreElements())
            {
                this_relation = (Role) iterator.nextElement();
                supported_object = this_relation.getSupportedObject();
                if (target_object_list.contains(supported_object)){
                    target_roles.add(this_relation); // relation found!!!
                }
            }
        removeRelations(target_roles);
    }

    // this next routine and the one directly above should remain in synch.

    public void removeSupportRolesForObjects (String str_relationName, HashSet target_object_hs) {
        Role this_relation;
        Enumeration iterator;
        boolean done_p = false;
        RufObject supported_object;
        DList target_roles;

        target_roles = new DList();
        OrderedSet relations_of_type = this.getRelationsOfType(str_relationName);
        if (relations_of_type == null) {
            return;
        }
        iterator = relations_of_type.elements();
        while (iterator.hasMoreElements())
            {
                this_relation = (Role) iterator.nextElement();
                supported_object = this_relation.getSupportedObject();
                if (target_object_hs.contains(supported_object)){
                    target_roles.add(this_relation); // relation found!!!
                }
            }
        removeRelations(target_roles);
    }

    /**
     * Does nothing when this object has no relations map.
     */
    public void removeRelation (Relation target_relation) {
        if (m_relationsMap != null)
            m_relationsMap.remove(target_relation);
    }

    // this next routine and the two directly above should remain in synch.
    public static void removeAllObjectsRelationsToTargetObjects (DList subject_ro_list, String str_relationName, DList target_object_list) {
        // Removes from each subject the roles of the named type whose supported object is in
        // target_object_list.
        RufObject subject_ro;
        Enumeration iterator = subject_ro_list.elements();
        while (iterator.hasMoreElements()) {
            subject_ro = (RufObject) iterator.nextElement();
            subject_ro.removeSupportRolesForObjects(str_relationName, target_object_list);
        }
    }

    // this next routine and following 3 directly above should remain in synch.
    public static void removeAllObjectsRelationsToTargetObjects (HashSet subject_ro_hs, String str_relationName, HashSet target_object_hs) {
        RufObject subject_ro;
        Iterator iterator = subject_ro_hs.iterator();
        while (iterator.hasNext()) {
            subject_ro = (RufObject) iterator.next();
            subject_ro.removeSupportRolesForObjects(str_relationName, target_object_hs);
        }
    }

    public void removeRelations (DList relations_list) {
        Relation relation;
        Enumeration iterator = relations_list.elements();
        while (iterator.hasMoreElements())
            {
                relation = (Relation) iterator.nextElement();
                this.removeRelation(relation);
            }
    }

    /**
     * Stores the given map itself, so any other holder of it shares later changes.
     */
    public void setRelations (TypeMap relationsMap) {
        m_relationsMap = relationsMap;
    }

    public TypeMap getRelationsTypeMap () {
        return m_relationsMap;
    }

    /**
     * Returns null when no map exists, unlike getAllRelatedObjects, which then returns an empty
     * list.
     */
    public DList getAllRelations () {
        if (m_relationsMap == null) {
            return null;
        }
        return m_relationsMap.getAllMappedElements();
    }

    /**
     * Collects the far end of every UnidirectionalLink and BidirectionalLink, each object once, in
     * first-seen order. For a UnidirectionalLink the target is taken even when this object is
     * itself the target, so this object can appear in the result.
     */
    public DList getAllRelatedObjects () {
        DList related_object_list;
        Enumeration relations_iterator;
        DList relations_list;

        related_object_list = new DList();

        relations_list = getAllRelations();
        if (relations_list == null) {
            return related_object_list;
        }
        relations_iterator = relations_list.elements();
        while (relations_iterator.hasMoreElements())
            {
                Relation relation;
                UnidirectionalLink u_link;
                BidirectionalLink b_link;
                RufObject link_to_token;

                relation = (Relation) relations_iterator.nextElement();
                if (relation instanceof UnidirectionalLink) {
                    u_link = (UnidirectionalLink) relation;
                    link_to_token = u_link.getLinkToToken();
                    if (! related_object_list.contains(link_to_token)) {
                        related_object_list.add(link_to_token);
                    } else {
                        // this token is already in the list
                    }
                } else if (relation instanceof BidirectionalLink) {
                    b_link = (BidirectionalLink) relation;
                    link_to_token = b_link.getLinkedToToken(this);
                    if (! related_object_list.contains(link_to_token)) {
                        related_object_list.add(link_to_token);
                    } else {
                        // this token is already in the list
                    }
                } else {
                    // this kind of link not implemented yet.
                }
            }
        return related_object_list;
    }

    /** returns true if ro2 is among the link partners of ro1's UnidirectionalLinks.
        this routine does not affect the UnidirectionalLinks in any way, it is just for testing */
    public static boolean rufObjectHasUnidirectionalLinkToAnother (RufObject ro1, RufObject ro2) {
        // Only ro1's links are examined; a link held by ro2 pointing at ro1 is not counted.
        DList ro1_link_partners;

        OrderedSet ro1_unis = ro1.getRelationsOfType("UnidirectionalLink");
        ro1_link_partners = UnidirectionalLink.gatherLinkPartners(ro1_unis);
        if (ro1_link_partners.contains(ro2)) {
            return true;
        } else {
            return false;
        }
   }

    //////////////////////////////////////////////////////////
    //
    // support atoms
    //
    //////////////////////////////////////////////////////////

    /** the final, individually selectable, converted parts of this object, if any */
    public  SupportL m_supportl_atoms = null;
    public DList m_supported_objects;
    /** the final, individually selectable, converted parts of this object, if any */
    public void setSupportAtoms (DList support_object_list) {
        // m_b_atomic is not changed here; it must be cleared separately for getSupportAtoms to
        // return this list.
        m_supportl_atoms = new SupportL(support_object_list, true);
    }
    /** the final, individually selectable, converted parts of this object, if any */
    public SupportL getSupportAtomsSupportL () {
        return m_supportl_atoms;
    }

    /** marker entry in a selectables list that stands for selecting nothing */
    public static RufObject m_null_ruf_object = new RufObject();

    /** the final, individually selectable, converted parts of this object, or this object itself if atomic */
    public DList getSupportAtoms () {
        // An atomic object is its own single support atom, returned in a new list on each call. A
        // non-atomic object returns the SupportL's list, so setSupportAtoms must be called before
        // m_b_atomic is cleared.
        if (this.getIsAtomic()) {
            DList dl = new DList();
            dl.add(this);
            return dl;
        } else {
            return getSupportAtomsSupportL().getSupportObjects();
        }
    }

    /** given a DList of RufObjects, returns all of their final, individually selectable,
        converted parts. Sets are created in each case to avoid any duplication. */

    public static HashSet collectROsSupportAtoms (DList ro_list) {
        // Atomic inputs contribute themselves and composites their atoms. The set removes atoms
        // shared between inputs.
        HashSet atomic_ro_hs = new HashSet();
        Enumeration ro_iterator = ro_list.elements();
        while (ro_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) ro_iterator.nextElement();
            DList this_ro_support_atoms = ro.getSupportAtoms();
            Enumeration atoms_iterator = this_ro_support_atoms.elements();
            while (atoms_iterator.hasMoreElements()){
                RufObject atom = (RufObject) atoms_iterator.nextElement();
                atomic_ro_hs.add(atom);
            }
        }
        return atomic_ro_hs;
    }

    /** given a HashSet of RufObjects, returns all of their final, individually selectable,
        converted parts. Sets are created in each case to avoid any duplication. */

    public static HashSet collectROsSupportAtoms (HashSet ro_hs) {
        HashSet atomic_ro_hs = new HashSet();
        Iterator ro_iterator = ro_hs.iterator();
        while (ro_iterator.hasNext()) {
            RufObject ro = (RufObject) ro_iterator.next();
            DList this_ro_support_atoms = ro.getSupportAtoms();
            Enumeration atoms_iterator = this_ro_support_atoms.elements();
            while (atoms_iterator.hasMoreElements()){
                RufObject atom = (RufObject) atoms_iterator.nextElement();
                atomic_ro_hs.add(atom);
            }
        }
        return atomic_ro_hs;
    }

    /**
     * Needs m_supportl_atoms to be set; unlike getSupportAtoms there is no atomic case.
     */
    public DList getLexigraphicallySortedSupportAtoms () {
        return getSupportAtomsSupportL().getLexigraphicallySortedSupportObjects();
    }

    public void addSupportAtoms (DList new_support_objects) {
        getSupportAtomsSupportL().append(new_support_objects);
    }

    public DList getDirectSupportObjects (boolean b_avoid_collisions) {
        return getDirectSupportObjects();
    }

    public DList getDirectSupportObjects () {
        return getSupportAtoms();
    }

    /** returns a HashSet of every RufObject that is directly or indirectly involved in
        this RufObject */
    public HashSet getAllSupportObjectsRecursively () {
        // Walks downward through support atoms. Each direct atom is added, and only non-atomic
        // ones are descended into, since an atomic object's support is itself alone. An atomic
        // receiver returns a set holding just itself.
        DList direct_support_objects;
        RufObject support_ro;
        Enumeration so_iterator;
        HashSet support_ro_hs;
        RufObject srs;

        direct_support_objects = getDirectSupportObjects(false);
        support_ro_hs = new HashSet();
        so_iterator = direct_support_objects.elements();
        while (so_iterator.hasMoreElements()){
            support_ro = (RufObject) so_iterator.nextElement();
            support_ro_hs.add(support_ro);
            if (! support_ro.getIsAtomic()) { // for efficiency if the object is atomic, no recursion will be needed
                HashSet support_ro_support_hs = support_ro.getAllSupportObjectsRecursively();
                Iterator srs_iterator = support_ro_support_hs.iterator();
                while (srs_iterator.hasNext()){
                    srs = (RufObject) srs_iterator.next();
                    support_ro_hs.add(srs);
                }
            }
        }
        return support_ro_hs;
    }

    /** given a DList of RufObjects, returns a HashSet of all other RufObjects that
        are involved in them. Sets are created in each case to avoid any duplication.

        This routine also combs the tree to reveal the very bottom of it all---meaning
        the rendered ink objects out of which the composites are made. */

    public static HashSet collectROsDirectSupportObjectsRecursively (DList ro_list) {
        // Atomic inputs add nothing, not even themselves. Only composites contribute, through
        // everything below them.
        HashSet support_ro_hs;
        Enumeration ro_iterator;

        support_ro_hs = new HashSet();
        ro_iterator = ro_list.elements();
        while (ro_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) ro_iterator.nextElement();
            if (! ro.getIsAtomic()) { // for efficiency if the object is atomic, no recursion will be needed
                HashSet this_ro_support = ro.getAllSupportObjectsRecursively();
                Iterator so_iterator = this_ro_support.iterator();
                while (so_iterator.hasNext()) {
                    RufObject support_ro = (RufObject) so_iterator.next();
                    support_ro_hs.add(support_ro);
                }
            }
        }
        return support_ro_hs;
    }

    /** given a HashSet of RufObjects, returns a HashSet of all other RufObjects that
        are involved in them. Sets are created in each case to avoid any duplication.

        This routine also combs the tree to reveal the very bottom of it all---meaning
        the rendered ink objects out of which the composites are made. */

    public static HashSet collectROsDirectSupportObjectsRecursively (HashSet ro_hs) {
        HashSet support_ro_hs;
        Iterator ro_iterator;

        support_ro_hs = new HashSet();
        ro_iterator = ro_hs.iterator();
        while (ro_iterator.hasNext()) {
            RufObject ro = (RufObject) ro_iterator.next();
            if (! ro.getIsAtomic()) { // for efficiency if the object is atomic, no recursion will be needed
                HashSet this_ro_support = ro.getAllSupportObjectsRecursively();
                Iterator so_iterator = this_ro_support.iterator();
                while (so_iterator.hasNext()) {
                    RufObject support_ro = (RufObject) so_iterator.next();
                    support_ro_hs.add(support_ro);
                }
            }
        }
        return support_ro_hs;
    }

    /** Return HashSet of RufObjects that this object directly supports */
    public HashSet getDirectlySupportedROs () {
        return getDirectlySupportedRufObjects();
    }

    /** Return HashSet of RufObjects that this object directly supports */
    public HashSet getDirectlySupportedRufObjects () {
        // Follows the RufObjectSupportRole relations held by this object one level upward. The
        // result is an empty set, never null, when there are none.
        HashSet supported_ros;
        Enumeration iterator;
        RufObjectSupportRole role;
        OrderedSet os_ros;

        supported_ros = new HashSet();
        os_ros = this.getRelationsOfType("RufObjectSupportRole");
        if (os_ros == null) {
            return supported_ros;
        }
        iterator = os_ros.elements();
        while (iterator.hasMoreElements())
            {
                role = (RufObjectSupportRole) iterator.nextElement();
                supported_ros.add(role.getSupportedObject());
            }
        return supported_ros;
    }

    /** all RufObjects which this object supports, either directly or indirectly */
    public HashSet getSupportedROs () {
        return gatherAllSupportedRufObjectsUpwardRecursively();
    }

    /**
     * Walks upward through RufObjectSupportRole relations with no visited set. An object reachable
     * along several paths is walked once per path, and the support graph must have no cycles or
     * the recursion never ends. The starting object itself is not in the result.
     */
    public HashSet gatherAllSupportedRufObjectsUpwardRecursively () {
        HashSet supported_ros;
        Enumeration iterator;
        OrderedSet os_ros;
        RufObjectSupportRole role;
        RufObject supported_ro;
        HashSet supported_ro_supported_ros;

        supported_ros = new HashSet();
        os_ros = this.getRelationsOfType("RufObjectSupportRole");
        if (os_ros == null) {
            return supported_ros;
        }
        iterator = os_ros.elements();
        while (iterator.hasMoreElements())
            {
                role = (RufObjectSupportRole) iterator.nextElement();
                supported_ro = role.getSupportedObject();
                supported_ros.add(supported_ro); // first add the object itself
                supported_ro_supported_ros = supported_ro.gatherAllSupportedRufObjectsUpwardRecursively();
                supported_ros.addAll(supported_ro_supported_ros);
            }
        return supported_ros;
    }

    /** Given a DList of RufObjects, return all other RufObjects which they support, recursively upwards */
    public static HashSet gatherROsSupportedByRufObjectsUpwardRecursively (DList ro_list) {
        HashSet all_supported_ros;
        Enumeration ro_iterator;
        RufObject this_ro;
        HashSet this_ro_supported_ros;

        all_supported_ros = new HashSet();

        ro_iterator = ro_list.elements();
        while (ro_iterator.hasMoreElements()) {
            this_ro = (RufObject) ro_iterator.nextElement();
            this_ro_supported_ros = this_ro.gatherAllSupportedRufObjectsUpwardRecursively();
            all_supported_ros.addAll(this_ro_supported_ros);
        }
        return all_supported_ros;
    }

    /** Given a HashSet of RufObjects, return all other RufObjects which they support, recursively upwards */
    public static HashSet gatherROsSupportedByRufObjectsUpwardRecursively (HashSet ro_hs) {
        HashSet all_supported_ros;
        Iterator ro_iterator;
        RufObject this_ro;
        HashSet this_ro_supported_ros;

        all_supported_ros = new HashSet();

        ro_iterator = ro_hs.iterator();
        while (ro_iterator.hasNext()) {
            this_ro = (RufObject) ro_iterator.next();
            this_ro_supported_ros = this_ro.gatherAllSupportedRufObjectsUpwardRecursively();
            all_supported_ros.addAll(this_ro_supported_ros);
        }
        return all_supported_ros;
    }

    /** Given a proposed selection group of atoms (passed as a DList), find which RufObjects
        are _fully_ supported by that group of atoms---that is, each atom of each RufObject is
        present in the group. */
    public static DList gatherROsFullySupportedByAtoms (DList atomic_ro_dlist) {
        // The list is turned into a set for the membership tests, so the result order comes from
        // the set, not the input list.
        HashSet atomic_ro_hs = Util.dListToHashSet(atomic_ro_dlist);
        HashSet fully_supported_ros = gatherROsFullySupportedByAtoms(atomic_ro_hs);
        DList fully_supported_ros_dl = Util.hashSetToDList(fully_supported_ros);
        return fully_supported_ros_dl;
    }

    /** Given a proposed selection group of atoms (passed as a HashSet), find which RufObjects
        are _fully_ supported by that group of atoms---that is, each atom of each RufObject is
        present in the group. */
    public static HashSet gatherROsFullySupportedByAtoms (HashSet atomic_ro_hs) {
        // Candidates are everything any given atom supports, directly or indirectly. Each is kept
        // only when all of its support atoms are in atomic_ro_hs. Example: atoms {a, b}; X built
        // on a and b is kept, Y built on a and c is dropped. The atoms themselves are not
        // returned.
        HashSet fully_supported_ros = new HashSet();
        HashSet supported_ro_hs = gatherROsSupportedByRufObjectsUpwardRecursively(atomic_ro_hs);
        Iterator supported_ro_iterator = supported_ro_hs.iterator();
        while (supported_ro_iterator.hasNext()){
            RufObject supported_ro = (RufObject) supported_ro_iterator.next();
            boolean fully_supported = true;
            DList supported_ro_support_atoms = supported_ro.getSupportAtoms();
            Enumeration atom_iterator = supported_ro_support_atoms.elements();
            while (atom_iterator.hasMoreElements()) {
                RufObject atom = (RufObject) atom_iterator.nextElement();
                if (! atomic_ro_hs.contains(atom))
                    {
                        fully_supported = false;
                        break;
                    }
            }
            if (fully_supported)
                fully_supported_ros.add(supported_ro);
        }
        return fully_supported_ros;
    }

    public static HashSet returnObjectsFullySupportedByAtoms (HashSet group_ros, HashSet atoms_hs) {
        HashSet okay_group_ros = new HashSet();
        Iterator group_ro_iterator = group_ros.iterator();
        while (group_ro_iterator.hasNext()) {
            RufObject group_ro = (RufObject) group_ro_iterator.next();
            if (group_ro.isRufObjectFullySupportedByAtoms(atoms_hs)) {
                okay_group_ros.add(group_ro);
            }
        }
        return okay_group_ros;
    }

    /**
     * An object with no support atoms passes trivially. An atomic object passes exactly when it is
     * itself in atoms_hs.
     */
    public boolean isRufObjectFullySupportedByAtoms (HashSet atoms_hs) {
        DList support_atoms = this.getSupportAtoms();
        Enumeration sa_iterator = support_atoms.elements();
        while (sa_iterator.hasMoreElements()) {
            RufObject support_atom = (RufObject) sa_iterator.nextElement();
            if (!atoms_hs.contains(support_atom)) {
                return false;
            }
        }
        return true;
    }


    /** given a DList of RufConcreteObject RufObjects (such as rendered ink objects), check
        to see whether any of the ROs within them has exactly these objects as atoms.  If so,
        return that rufobject, which we will then link to, so that the same information is
        not represented twice in the selectables list. */

    public static RufObject returnExistingRufObjectRepresentingObjects (DList rco_list) {
        RufObject ro;
        RufConcreteObject first_selected_rco;
        boolean ruf_exists_already_p = false;

        // The first element is taken before sorting, so the selectables searched are those of the
        // object that came first in the caller's order. The list must hold at least one element.
        first_selected_rco = (RufConcreteObject) rco_list.at(0);

        // Sorts the caller's list in place into the order used by
        // getLexigraphicallySortedSupportAtoms, so equals can compare element by element. The
        // caller sees the reordered list afterwards.
        com.objectspace.jgl.algorithms.Sorting.sort(rco_list, ms_ppdid_comparator);
        Enumeration iterator = first_selected_rco.getSelectables().elements();
        while (iterator.hasMoreElements()){
            ro = (RufObject) iterator.nextElement();
            // Only composites are considered, and the match is exact: the same atoms, no more and
            // no fewer. The first match in selectables order is returned.
            if (! ro.getIsAtomic() && rco_list.equals(ro.getLexigraphicallySortedSupportAtoms())) {
                return ro;
            }
        }
        return null;
    }

    /** given a DList of RufConcreteObject RufObjects (such as rendered ink objects), return
        all of the non-atomic ROs among the selectables of the first of them that have exactly
        these objects as atoms. */

    public static DList returnAllExistingRufObjectsRepresentingObjects (DList rco_list) {
        RufObject ro;
        RufConcreteObject first_selected_rco;
        DList supported_ro_list;
        boolean composite_exists_already_p = false;

        // Same search as returnExistingRufObjectRepresentingObjects, including the in-place sort,
        // but every match is collected. The result is an empty list when there is none.
        first_selected_rco = (RufConcreteObject) rco_list.at(0);
        supported_ro_list = new DList();

        com.objectspace.jgl.algorithms.Sorting.sort(rco_list, ms_ppdid_comparator);
        Enumeration iterator = first_selected_rco.getSelectables().elements();
        while (iterator.hasMoreElements()){
            ro = (RufObject) iterator.nextElement();
            if (! ro.getIsAtomic() && rco_list.equals(ro.getLexigraphicallySortedSupportAtoms())){
                supported_ro_list.add(ro);
            }
        }
        return supported_ro_list;
    }


    /** given a String, return all objects directly supported by this object that have the
        matching string in their class name. */
    public HashSet getSupportedROsOfType (String type_name) {
        return getSupportedRufObjectsOfType(type_name);
    }

    /** given a String, return all objects directly supported by this object that have the
        matching string in their class name. */
    public HashSet getSupportedRufObjectsOfType (String type_name) {
        HashSet supported_ros;
        Enumeration iterator;
        RufObjectSupportRole role;
        OrderedSet os_ros;

        supported_ros = new HashSet();
        os_ros = this.getRelationsOfType("RufObjectSupportRole");
        if (os_ros == null) {
            return supported_ros;
        }
        iterator = os_ros.elements();
        while (iterator.hasMoreElements())
            {
                RufObject supported_ro;
                role = (RufObjectSupportRole) iterator.nextElement();
                supported_ro = role.getSupportedObject();
                // This is a substring test on the fully qualified class name, so a short name can
                // match many classes, and package name parts match too.
                if (supported_ro.getClass().getName().contains(type_name)){
                    supported_ros.add(supported_ro);
                }
            }
        return supported_ros;
    }

    /** tell the support atoms of each object of a group of RufObjects that they are playing a support role for this object */
    public static void tellROsSupportAtomsAboutTheirSupportRoles (DList ro_list) {
        Enumeration ro_iterator = ro_list.elements();
        while (ro_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) ro_iterator.nextElement();
            if (! ro.getIsAtomic()){
                ro.tellSupportAtomsAboutTheirSupportRoles();
            }
        }
    }

    /** tell the support atoms of this object that they are playing a support role for this object */
    public void tellSupportAtomsAboutTheirSupportRoles () {
        RufObject     ro;
        Enumeration sa_iterator;

        // Atomic objects are skipped because their only support atom is themselves.
        if (this.getIsAtomic())
            return;
        sa_iterator = getSupportAtoms().elements();
        while (sa_iterator.hasMoreElements()){
            ro = (RufObject) sa_iterator.nextElement();
            // The role is created only when ro does not already list this object as supported, so
            // repeated calls add no second role for the same pair.
            if (! ro.getDirectlySupportedRufObjects().contains(this)) {
                new RufObjectSupportRole(ro, this);
            }
        }
    }

    /** make the atoms of this RufObject aware that this RufObject can be a Selectable for them */
    public void addSelfSupportRoleToSupportAtoms ()
    {addSelfSupportRoleToSupportAtoms(0);}
    public void addSelfSupportRoleToSupportAtoms (int position_in_selectables_list){

        Enumeration sa_iterator = getSupportAtoms().elements();
        while (sa_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) sa_iterator.nextElement();
            // Skipping the object itself keeps an atomic object, whose support atom is itself,
            // from getting a role or a selectable that points at itself.
            if (ro == this) {
                continue;
            } else {
                if (! ro.getDirectlySupportedRufObjects().contains(this)) {
                    new RufObjectSupportRole(ro, this);
                } else {
                }
                // The selectable is added even when the role already existed. addSelectable
                // ignores an entry already present, so its position is then unchanged.
                ro.addSelectable(this, position_in_selectables_list); // add this as a selectable of each atomic constituent.
            }
        }
    }

    /** in each support atom of this object, replace the support role and the selectables
        entry of the obsolete ro with ones for this object. */

    public void replaceOtherWithSelfInSupportingROs (RufObject obsolete_ro) {
        // For each atom, the role for obsolete_ro is dropped and one for this object is added. The
        // selectables entry is then swapped in place, so this object takes over obsolete_ro's
        // preference position.
        Enumeration support_l_iterator = getSupportAtoms().elements();

        while (support_l_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) support_l_iterator.nextElement();
            RufObjectSupportRole obsolete_role = (RufObjectSupportRole) ro.findRole("RufObjectSupportRole", obsolete_ro);
            ro.removeRelation(obsolete_role);
            new RufObjectSupportRole(ro, this);
            ro.replaceRufObjectInSelectablesList(obsolete_ro, this);
        }
    }


    public void eliminateSelfSupportRoleFromSupportAtoms() {
        // Undoes addSelfSupportRoleToSupportAtoms for every atom: both the role for this object
        // and the selectables entry go.
        Enumeration sa_iterator = getSupportAtoms().elements();
        while (sa_iterator.hasMoreElements()) {
            RufObject ro = (RufObject) sa_iterator.nextElement();
            RufObjectSupportRole role = (RufObjectSupportRole) ro.findRole("RufObjectSupportRole", this);
            ro.removeRelation(role);
            ro.removeSelectable(this);
        }
    }

    public void eliminateSelfSupportRoleFromSomeSupportROs (DList ro_list) {
        RufObjectSupportRole role;

        // Same as eliminateSelfSupportRoleFromSupportAtoms but only for the listed objects; this
        // object's SupportL is not touched.
        Enumeration iterator = ro_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject) iterator.nextElement();
            role = (RufObjectSupportRole) ro.findRole("RufObjectSupportRole", this);
            ro.removeRelation(role);
            ro.removeSelectable(this);
        }
    }

    public void removeSupportAtoms (DList ro_list) {
        getSupportAtomsSupportL().removeSupportObjects(ro_list);
    }

    public void removeSupportAtomDealWithSupportRole (RufObject former_supporting_object){
        RufObjectSupportRole role;
        // Reverses addSupportAtomDealWithSupportRole: the atom leaves the SupportL, its role for
        // this object is removed, and this object leaves its selectables.
        getSupportAtomsSupportL().remove(former_supporting_object);
        role = (RufObjectSupportRole) former_supporting_object.findRole("RufObjectSupportRole", this);
        former_supporting_object.removeRelation(role);
        former_supporting_object.removeSelectable(this);
    }

    public void addSupportAtomsDealWithSupportRoles (DList new_supporting_ro_list){
        Enumeration iterator = new_supporting_ro_list.elements();
        while (iterator.hasMoreElements()){
            RufObject new_supporting_ro = (RufObject) iterator.nextElement();
            addSupportAtomDealWithSupportRole(new_supporting_ro);
        }
    }

    public void addSupportAtomDealWithSupportRole (RufObject new_supporting_object){
        SupportL supportl;

        supportl = getSupportAtomsSupportL();
        if (supportl != null) {
            supportl.add(new_supporting_object);
            // atomicity is not changed here, because
            // these just may be being set up stepwise.
        } else {
            // this should not happen
        }
        // The role and the selectable are added whether or not a SupportL exists. With no index
        // given, the selectable goes to the front.
        new RufObjectSupportRole(new_supporting_object, this);
        new_supporting_object.addSelectable(this);
    }

    public void addSupportAtomDealWithSupportRole (RufObject new_supporting_object, int selectable_index) {
        SupportL supportl = getSupportAtomsSupportL();
        if (supportl != null) {
            supportl.add(new_supporting_object);
            // atomicity is not changed here, because
            // these just may be being set up stepwise.
            } else {
                // this should not happen
            }
        new RufObjectSupportRole(new_supporting_object, this);
        // selectable_index is clamped by addSelectable, so a value past the end appends.
        new_supporting_object.addSelectable(this, selectable_index);
    }

    public void promoteRufObjectSelectionToItsConstituents () {
        RufObject     ro;
        Enumeration iterator;

        // Atoms that do not list this object as a selectable are left unchanged.
        iterator=getSupportAtoms().elements();
        while (iterator.hasMoreElements()) {
            ro = (RufObject) iterator.nextElement();
            ro.promoteRufObjectToFrontOfSelectablesList(this);
        }

    }

    public void promoteRufObjectSelectionToItsConstituents (int position) {
        RufObject     ro;
        Enumeration iterator;

        iterator=getSupportAtoms().elements();
        while (iterator.hasMoreElements()) {
            ro = (RufObject) iterator.nextElement();
            ro.promoteRufObjectToPositionInSelectablesList(this, position);
        }

    }

/*********************************************
*
* logic for ensuring that this object only gives itself
* up as a selectable at certain times.  This object must
* be declared to be self-selectable, or else it is skipped
* when stepping through a selectables list.
*
*********************************************/

    public boolean m_self_selectable_p = false;
    /**
     * Defaults to false, so a new object is skipped by returnNextSelectableObject until this is
     * set.
     */
    public void setSelfSelectable (boolean val)  {
        m_self_selectable_p = val;
    }
    public boolean isSelfSelectable ()      {
        return m_self_selectable_p;
    }

    public static void setROsSelfSelectable (DList ro_list, boolean val) {
        Enumeration iterator = ro_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject ro = (RufObject) iterator.nextElement();
            ro.setSelfSelectable(val);
        }
    }

    /**
     * Where the next selection search starts. Each search leaves it in 0 to size-1. It can lie
     * beyond the end after entries are removed, and the selection methods then reset it to 0
     * before use.
     */
    public int m_i_current_selection_index;
    public void resetCurrentSelectionIndex () {m_i_current_selection_index = 0;}

    public static void resetROsCurrentSelectionIndices (DList ro_list) {
        Enumeration iterator = ro_list.elements();
        while (iterator.hasMoreElements()){
            RufObject ro = (RufObject) iterator.nextElement();
            ro.resetCurrentSelectionIndex();
        }
    }

    public static void resetROsCurrentSelectionIndices (HashSet ro_hs) {
        Iterator iterator = ro_hs.iterator();
        while (iterator.hasNext()){
            RufObject ro = (RufObject) iterator.next();
            ro.resetCurrentSelectionIndex();
        }
    }

    /** Selectables are selection candidates, in order of preference.  This list will have other RufObjects in it.  If this object is non-atomic, we will want to use them to generate it in some way. */
    public DList m_dl_selectables = new DList();
    /**
     * Returns the live list, not a copy; changes made through it alter this object's selection
     * order.
     */
    public DList getSelectables   () {return m_dl_selectables;}
/** Selectables are selection candidates, in order of preference.  This list will have other RufObjects in it.  If this object is non-atomic, we will want to use them to generate it in some way. */
    public void  setSelectables   (DList selectables)   {m_dl_selectables = selectables;}
/** Add an RufObject object to the Selectables of this object.*/
    public void  addSelectable    (RufObject object)    {addSelectable(object, 0);}
/** Add an RufObject object to the Selectables of this object.*/
    public void  addSelectable    (RufObject object, int position) {
        if (! m_dl_selectables.contains(object)) {
            // An object already present is ignored, so a repeat call never moves an existing
            // entry. Position is clamped to the list size, so any value at or past it appends.
            // Position 0, the default of the one-argument form, puts the object first as the most
            // preferred candidate.
            m_dl_selectables.insert(Fmath.min(position, m_dl_selectables.size()), object);
        }
    }

/** Remove an RufObject object from the Selectables of this object.*/
    public void  removeSelectable (RufObject object) {m_dl_selectables.remove(object);}
/** Add a DList of RufObject objects to the Selectables of this object.*/
    public void  addSelectables   (DList selectables)   {m_dl_selectables = Util.setUnion(selectables, m_dl_selectables);}
/** Completely clear the Selectables for a given DList of RufObjects.*/

    public static void clearObjectsSelectables (DList ro_list) {
        Enumeration iterator = ro_list.elements();
        while (iterator.hasMoreElements()){
            RufObject ro = (RufObject) iterator.nextElement();
            // Each object gets its own new empty list, so no two of them share one.
            ro.setSelectables(new DList());
        }
    }
    public static void addSelectableToROs (RufObject selectable, DList ro_list) {
        Enumeration ro_iterator = ro_list.elements();
        while (ro_iterator.hasMoreElements()){
            RufObject ro = (RufObject) ro_iterator.nextElement();
            ro.addSelectable(selectable);
        }
    }

    public static void addSelvesToROsSelectables (DList ro_list) {
        Enumeration ro_iterator = ro_list.elements();
        while (ro_iterator.hasMoreElements()){
            RufObject ro = (RufObject) ro_iterator.nextElement();
            // An object listed among its own selectables stands for selecting itself;
            // getNextSelectionOption then yields its support atoms.
            ro.addSelectable(ro);
        }
    }

    /** make sure each support atom of this object has this object among its selectables. */
    public void ensureAtomicSupportHasThisROAsASelectable () {
        // For an atomic object the only support atom is itself, so this adds the object to its own
        // selectables.
        DList support_atoms = getSupportAtoms();
        Enumeration iterator = support_atoms.elements();
        while (iterator.hasMoreElements()) {
            RufObject atom = (RufObject) iterator.nextElement();
            atom.addSelectable(this);
        }
    }

    /** obsolete selectables might have been installed during assembly. get rid of them now. */
    public void removeObsoleteSelectables (DList obsolete_selectables) {
        // The field is reassigned to the list returned by Util.setDifference, so a list fetched
        // earlier through getSelectables is not the one this object now uses.
        m_dl_selectables = Util.setDifference(m_dl_selectables, obsolete_selectables);
    }

    /** obsolete selectables might have been installed during assembly. get rid of them now. */
    public void removeObsoleteSelectables (HashSet obsolete_selectables) {
        m_dl_selectables = Util.setDifference(m_dl_selectables, Util.hashSetToDList(obsolete_selectables));
    }

    /** for a given DList of RufObjects, remove the same unwanted objects from their selectables lists */
    public static void removeObsoleteSelectablesFromObjectsSelectablesLists (DList subject_ro_list, DList obsolete_selectables) {
        Enumeration subject_ro_iterator = subject_ro_list.elements();
        while (subject_ro_iterator.hasMoreElements()){
            RufObject subject_ro = (RufObject) subject_ro_iterator.nextElement();
            subject_ro.removeObsoleteSelectables(obsolete_selectables);
        }
    }
    /** for a given HashSet of RufObjects, remove the same unwanted objects from their selectables lists */
    public static void removeObsoleteSelectablesFromObjectsSelectablesLists (HashSet subject_ro_hs, HashSet obsolete_selectables) {
        Iterator subject_ro_iterator = subject_ro_hs.iterator();
        while (subject_ro_iterator.hasNext()){
            RufObject subject_ro = (RufObject) subject_ro_iterator.next();
            subject_ro.removeObsoleteSelectables(obsolete_selectables);
        }
    }


/** Generate a DList of RufObjects which corresponds to the next selection option:
    the support atoms of the next self-selectable entry of the selectables list, or an
    empty DList if there is none or the null entry is reached.  The current selection
    index is advanced for the next call.
    */
    public DList getNextSelectionOption (){
        RufObject this_selectable;
        DList selected_atoms;
        int [] selection_index_passer = new int [1]; // simplest way to modify the current index for the next choice level

        // the index may be out of range after the selectables list has changed
        if (m_i_current_selection_index >= m_dl_selectables.size()){
            m_i_current_selection_index = 0;
        }

        selection_index_passer[0] = m_i_current_selection_index;
        this_selectable = returnNextSelectableObject(m_dl_selectables, selection_index_passer);

        // now move the index for the next pass through this RufObject object
        m_i_current_selection_index = selection_index_passer[0] + 1;
        // The index moves one past the entry just returned, not one past the start, so the next
        // call resumes after that entry. With 3 entries and the entry at index 2 returned, 3 wraps
        // to 0. When no entry qualified, the passer still holds the start, so the index advances
        // by one anyway.
        if (m_i_current_selection_index >= m_dl_selectables.size()){
            m_i_current_selection_index = 0;
        }

        DebugOutput.println("i_current_selection_index: " + m_i_current_selection_index + " this_selectable: " + this_selectable);

        // Running out of candidates and reaching the null marker both give an empty list, so
        // callers cannot tell them apart from the result. The null marker stands for selecting
        // nothing.
        if (this_selectable == null) {
            // This case occurs when we run out of options
            selected_atoms = new DList();
        } else if (this_selectable == m_null_ruf_object){
            selected_atoms = new DList();
        } else {
            selected_atoms = this_selectable.getSupportAtoms();
        }
        return selected_atoms; // empty if no objects were available
    }

    public RufObject getNextSelectableObject (){
        // Same index handling as getNextSelectionOption, but it returns the chosen entry itself
        // instead of its support atoms. The result is null when no entry qualifies or the null
        // marker is reached. Both methods keep the same wrapping rules.
        RufObject this_selectable;
        int [] selection_index_passer = new int [1]; // simplest way to modify the current index for the next choice level

        // the index may be out of range after the selectables list has changed
        if (m_i_current_selection_index >= m_dl_selectables.size()){
            m_i_current_selection_index = 0;
        }

        selection_index_passer[0] = m_i_current_selection_index;
        this_selectable = returnNextSelectableObject(m_dl_selectables, selection_index_passer);

        // now move the index for the next pass through this RufObject object
        m_i_current_selection_index = selection_index_passer[0] + 1;
        if (m_i_current_selection_index >= m_dl_selectables.size()){
            m_i_current_selection_index = 0;
        }

        return this_selectable;
    }

    /**
     * Returns the first self-selectable entry at or after selection_index_passer[0], wrapping
     * round to the start once. The index of the entry it stopped on is written back into
     * selection_index_passer[0]. Reaching m_null_ruf_object ends the search with null and leaves
     * the index on that marker, so entries after the marker are reached only by starting past it.
     * Example: entries A (not self-selectable), B (self-selectable), C (not), start 2. C is
     * skipped, the wrap scans 0 to 2, B is returned and the index becomes 1. When nothing
     * qualifies, null is returned and the index keeps its start value. An empty list returns null
     * at once.
     */
    public RufObject returnNextSelectableObject (DList dl_selectables, int [] selection_index_passer){
        int start_index;
        int index;
        Object object;
        RufObject ro;

        start_index = selection_index_passer[0];
        if (dl_selectables.size() == 0){
            return null;
        }
        for ( index = selection_index_passer[0]; index < dl_selectables.size(); index ++) {
            object = dl_selectables.at(index);
            if (object == m_null_ruf_object) {
                selection_index_passer[0] = index;
                return null;
            } else {
                ro = (RufObject) object;
                if (ro.isSelfSelectable()) {
                    selection_index_passer[0] = index;
                    return ro;
                } else {
                }
            }
        }

        // at the moment, returning to the very beginning when
        // we run out.
        for ( index = 0; index <= selection_index_passer[0]; index ++) {
            // The wrap scan runs from 0 up to and including the start index.
            // selection_index_passer[0] is still the start value here, because it is only written
            // on return. The start entry is tested a second time with the same result as in the
            // first scan.
            object = dl_selectables.at(index);
            if (object == m_null_ruf_object) {
                selection_index_passer[0] = index;
                return null;
            } else {
                ro = (RufObject) object;

                if (ro.isSelfSelectable()) {
                    selection_index_passer[0] = index;
                    return ro;
                } else {
                }
            }
        }
        return null;
    }

    public void promoteLastSelectableToFrontOfSelectablesList () {
        RufObject ro;

        // m_i_current_selection_index points one past the entry last returned by
        // getNextSelectionOption or getNextSelectableObject, hence the -1. After a wrap the index
        // is 0 and nothing is promoted, even if the last entry of the list was just returned.
        if (m_i_current_selection_index > 0 && m_i_current_selection_index <= m_dl_selectables.size()) {
            ro = (RufObject) m_dl_selectables.at(m_i_current_selection_index - 1);
            m_dl_selectables.remove(ro);
            m_dl_selectables.insert(0, ro);
        }
    }

    public void promoteRufObjectToFrontOfSelectablesList (RufObject ro) {
        if (m_dl_selectables.contains(ro))
            {
            m_dl_selectables.remove(ro);
            m_dl_selectables.insert(0, ro);
            }
    }

    public void promoteRufObjectToPositionInSelectablesList (RufObject ro, int position) {
        if (m_dl_selectables.contains(ro))
            {
            m_dl_selectables.remove(ro);
            // Position is clamped after the removal, against the shortened list. With 3 entries
            // and position 5, the entry is removed, leaving 2, and reinserted at 2, the end. An
            // object not already in the list is left out rather than added.
            m_dl_selectables.insert(Fmath.min(position, m_dl_selectables.size()), ro);
            }
    }

    public void replaceRufObjectInSelectablesList (RufObject old_ro, RufObject new_ro) {
        int index;

        index=m_dl_selectables.indexOf(old_ro);
        if (index >=0) {
            // Inserting first pushes old_ro to index + 1, so once old_ro is removed new_ro sits
            // where old_ro was and keeps its preference position.
            m_dl_selectables.insert(index, new_ro);
            m_dl_selectables.remove(old_ro);
        }
    }

    ////////////////////////////////////////////////////////////
    //
    // Serialization
    //
    ////////////////////////////////////////////////////////////
    static final long serialVersionUID = -5399010924343325480L;

    public static final Object sm_RufObjectSerializationLock = new Object();
    public static Array sm_RufObjectSerializationArray = null;

    /**
     * When a caller has installed sm_RufObjectSerializationArray, each object that holds relations
     * is appended to it, followed by its TypeMap. The array then holds object, map, object, map
     * pairs in write order, and the object's own stream data carries no relations. Those pairs are
     * what links the relations back to their objects. When no array is installed, the object is
     * written normally with its relations.
     */
    private void writeObject (java.io.ObjectOutputStream out) throws java.io.IOException, ClassNotFoundException {
        // The static array is shared by every RufObject being written. Appending to it and
        // clearing m_relationsMap for a moment both happen under this one lock.
        synchronized (sm_RufObjectSerializationLock) {
            if (sm_RufObjectSerializationArray != null) {
                TypeMap original_relationsMap = m_relationsMap;
                try {
                    if (m_relationsMap != null) {
                        sm_RufObjectSerializationArray.add(this); // pull this object out of the regular serialization
                        sm_RufObjectSerializationArray.add(m_relationsMap); // pull out the TypeMap now too
                        // The field is cleared only while defaultWriteObject runs, so the map is
                        // left out of the stream. The finally block puts it back even when writing
                        // throws, so the live object ends up unchanged.
                        m_relationsMap = null;
                    }
                    out.defaultWriteObject(); // write the regular data (minus m_relationsMap)
                } finally {
                    m_relationsMap = original_relationsMap;
                }
            } else {
                out.defaultWriteObject();
            }
        }
    }

    //////////////////////////////////////////////////////////
    //
    // Converting back to ruf tree need
    //
    ////////////////////////////////////////////////////////////

    public RufRoot  convertToOldRufObject () {
        DebugOutput.println("Warning: convertToOldRufObject unimplemented for " + this.getClass().getName());
        return null;
    }

    public RufTreeNode writeObjectToRufSpace (RufSpace ruf_space, int formality ) {
        DebugOutput.println("Warning: writeObjectToRufSpace unimplemented for " + this.getClass().getName());
        return null;
    }

    // the currently defined formality levels
    public static final int N_FORMALITY_LEVELS = 2; public static final int sm_i_UNSPECIFIED_FORMALITY = 0; public static final int sm_i_ROUGH = 1; public static final int sm_i_FORMAL=2;

    public RufTreeNode [] m_ruf_tree_node_table = null;

    public int      m_formality_level = sm_i_UNSPECIFIED_FORMALITY; 
    public void setFormalityLevel (int val) {m_formality_level = val;}

    /**
     * A level set through setFormalityLevel wins. Otherwise the class is compared by exact
     * equality, so a subclass of a listed class does not take that class's level.
     */
    public int getObjectFormalityLevel () {
        int formality_level;
        Class supported_object_class;

        if (m_formality_level != sm_i_UNSPECIFIED_FORMALITY) {
            return m_formality_level;
        }
        try {
            supported_object_class = Class.forName("com.cymelia.parc.pda.tokens.TextStringBitmapObject");
            if (this.getClass().equals(supported_object_class)) {
                return sm_i_FORMAL;
            }

            supported_object_class = Class.forName("com.cymelia.parc.pda.tokens.BitmapObject");
            if (this.getClass().equals(supported_object_class)) {
                return sm_i_ROUGH;
            }
            supported_object_class = Class.forName("com.cymelia.parc.pda.tokens.PenStroke");
            if (this.getClass().equals(supported_object_class)) {
                return sm_i_ROUGH;
            }

            supported_object_class = Class.forName("com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject");
            if (this.getClass().equals(supported_object_class)) {
                return sm_i_FORMAL;
            }
            supported_object_class = Class.forName("com.cymelia.parc.pda.tokens.CompositeObject");
            if (this.getClass().equals(supported_object_class)) {
                return sm_i_ROUGH;
            }

       } catch (ClassNotFoundException cnfe) {
            DebugOutput.println("getObjectFormality... class not found for rco " + this.toString());
           return -1;
       }
        return sm_i_ROUGH; // default for all other classes
    }

    public RufTreeNode getRufTreeNode (int formality) {
        // The table is created on first use. formality indexes it directly and must be no
        // greater than sm_i_FORMAL.
        if (m_ruf_tree_node_table == null) {
            m_ruf_tree_node_table = new RufTreeNode[sm_i_FORMAL + 1];
        }
        return m_ruf_tree_node_table[formality];
    }

    public void setRufTreeNode (RufTreeNode ruf_tree_node, int formality){
        if (m_ruf_tree_node_table == null) {
            m_ruf_tree_node_table = new RufTreeNode[sm_i_FORMAL + 1];
        }
        m_ruf_tree_node_table[formality] = ruf_tree_node;
    }

    public RufTreeNode m_ruf_tree_node = null;
    public RufTreeNode getRufTreeNode () {
        return m_ruf_tree_node;
    }
    public void setRufTreeNode (RufTreeNode ruf_tree_node) {
        m_ruf_tree_node = ruf_tree_node;
    }

    public int              lookupFormality () {
        // Uses instanceof, so subclasses of GraphicObject count as formal, unlike the exact class
        // checks in getObjectFormalityLevel. m_formality_level is ignored here.
        if (this instanceof GraphicObject) {
            return sm_i_FORMAL;
        } else {
            return sm_i_ROUGH;
        }
    }

    public RufObject findCloserFormalityRelatedObject (int target_formality) {
        Enumeration related_interps_iterator;
        OrderedSet related_interps;
        RufObject related_interp_object;
        RufObject best_related_interp = null;
        int best_formality_diff;
        int this_formality_diff;
        RelatedInterpretationRelation related_interp_relation;

        // The best distance starts at this object's own distance, so a related object is returned
        // only when it is strictly closer to target_formality; ties keep the earlier one. Example:
        // this object is rough (1) and the target is formal (2), a distance of 1. A related formal
        // object (distance 0) is returned, and another rough one is not. The result is null when
        // there is no relation of that type or none is closer.
        related_interp_object = null;
        best_formality_diff = Fmath.abs(this.lookupFormality() - target_formality);

        related_interps = getRelationsOfType("RelatedInterpretationRelation");
        if (related_interps == null) {
            return null;
        }
        related_interps_iterator = related_interps.elements();

        while (related_interps_iterator.hasMoreElements()) {
            related_interp_relation = (RelatedInterpretationRelation) related_interps_iterator.nextElement();
            related_interp_object = related_interp_relation.getRelatedToObject();
            this_formality_diff = Fmath.abs(related_interp_object.lookupFormality() - target_formality);
            if (this_formality_diff < best_formality_diff) {
                best_formality_diff = this_formality_diff;
                best_related_interp = related_interp_object;
            } else {
            }
        }
        return best_related_interp;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // globally unique index management
    //
    ///////////////////////////////////////////////////////////////////
    private transient int m_gindex;
    /**
     * Both indices are transient, so serialization does not write them and they read back as 0.
     * They must be assigned again after deserialization.
     */
    private transient int m_gindex2;

    public int getGindex() {
        return m_gindex;
    }
    public int getGindex2() {
        return m_gindex2;
    }
    public void setGindex(int gindex) {
        m_gindex = gindex;
    }
    public void setGindex2(int gindex2) {
        m_gindex2 = gindex2;
    }

    /**
     * Gives each object its position in iteration order, so gindex_array[i].getGindex() == i
     * afterwards. Any earlier gindex is overwritten.
     */
    public static RufObject[] gindexTokens(DList token_list) {
        int index;
        RufObject[] gindex_array;

        index = 0;
        gindex_array = new RufObject[token_list.size()];
        Enumeration iterator = token_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject this_object = (RufObject) iterator.nextElement();
            gindex_array[index] = this_object;
            this_object.setGindex(index);
            index++;
        }

        return gindex_array;
    }

    public static RufObject[] gindexTokens(ArrayList<? extends RufObject> token_list) {
        int index;
        RufObject[] gindex_array;

        index = 0;
        gindex_array = new RufObject[token_list.size()];
        Iterator<? extends RufObject> ro_iterator = token_list.iterator();
        while (ro_iterator.hasNext()) {
            RufObject this_object = ro_iterator.next();
            gindex_array[index] = this_object;
            this_object.setGindex(index);
            index++;
        }

        return gindex_array;
    }

    /**
     * HashSet iteration order is unspecified, so which object gets which index cannot be
     * predicted. Indices still run from 0 to size-1 without gaps.
     */
    public static RufObject[] gindexTokens(HashSet token_hs) {
        int index;
        RufObject[] gindex_array;

        index = 0;
        gindex_array = new RufObject[token_hs.size()];
        Iterator iterator = token_hs.iterator();
        while (iterator.hasNext()) {
            RufObject this_object = (RufObject) iterator.next();
            gindex_array[index] = this_object;
            this_object.setGindex(index);
            index++;
        }

        return gindex_array;
    }

    public static RufObject[] gindex2Tokens(DList token_list) {
        int index2;
        RufObject[] gindex2_array;

        index2 = 0;
        gindex2_array = new RufObject[token_list.size()];
        Enumeration iterator = token_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject this_object = (RufObject) iterator.nextElement();
            gindex2_array[index2] = this_object;
            this_object.setGindex2(index2);
            index2++;
        }

        return gindex2_array;
    }

    public static RufObject[] gindex2Tokens(HashSet token_hs) {
        int index2;
        RufObject[] gindex2_array;

        index2 = 0;
        gindex2_array = new RufObject[token_hs.size()];
        Iterator iterator = token_hs.iterator();
        while (iterator.hasNext()) {
            RufObject this_object = (RufObject) iterator.next();
            gindex2_array[index2] = this_object;
            this_object.setGindex2(index2);
            index2++;
        }

        return gindex2_array;
    }

    public static void clearGIndices(DList token_list) {
        Enumeration iterator = token_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject this_object = (RufObject) iterator.nextElement();
            // -1 marks an object as not indexed.
            this_object.setGindex(-1);
            this_object.setGindex2(-1);
        }
    }

    public static void clearGIndices(HashSet token_hs) {
        Iterator iterator = token_hs.iterator();
        while (iterator.hasNext()) {
            RufObject this_object = (RufObject) iterator.next();
            this_object.setGindex(-1);
            this_object.setGindex2(-1);
        }
    }


    // builds an array indexed by each object's existing gindex
    public static RufObject[] rebuildGarrayFromAlreadyGindexedObjects(DList token_list) {
        int max_gindex;
        int index;
        RufObject[] gindex_array;

        // The array has one slot more than the largest gindex, and slots not held by any listed
        // object stay null. Example: gindices 0, 3 and 5 give a 6-slot array with slots 1, 2 and 4
        // null. Every object must hold a gindex of 0 or more, and when two share one, the later
        // object keeps the slot. An empty list gives a one-slot array holding null.
        max_gindex = 0;

        Enumeration iterator = token_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject this_object = (RufObject) iterator.nextElement();
            index = this_object.getGindex();
            max_gindex = Fmath.max(index, max_gindex);
        }
        gindex_array = new RufObject[max_gindex + 1];

        iterator = token_list.elements();
        while (iterator.hasMoreElements()) {
            RufObject this_object = (RufObject) iterator.nextElement();
            index = this_object.getGindex();
            gindex_array[index]= this_object;
        }
        return gindex_array;
    }

    public static void restoreGindices(RufObject[] gindex_array){ // array is remembering what was the correct g_index for each object
        int length;
        RufObject this_object;

        // Only gindex is set, not gindex2. Every slot must hold an object, so an array with null
        // gaps cannot be passed.
        length = gindex_array.length;
        for (int i = 0; i < length; i++) {
            this_object = gindex_array[i];
            this_object.setGindex(i);
        }
    }


    /////////////////////////////
    //
    // return rco at image loc
    //
    /////////////////////////////
    public static RufObject getObjectAtLoc (float image_x, float image_y, DList object_list) {
        Enumeration iterator;
        IBoundingBox object;
        float ul_x;
        float ul_y;
        Bitmap bitmap;
        Image jigl_image;

        // Every element must implement IBoundingBox. Only BitmapObjects are ever returned; other
        // objects whose box contains the point are passed over, and the first hit in list order
        // wins.
        if (object_list == null) {return null;}
        iterator=object_list.elements();

        while (iterator.hasMoreElements()) {
            object = (IBoundingBox) iterator.nextElement();
            ul_x = object.getBoundingBoxUpperLeftX();
            ul_y = object.getBoundingBoxUpperLeftY();
            // The lower-right corner is passed with 1 subtracted from each coordinate, so for a
            // box from (10, 20) to (15, 25) the test rectangle ends at (14, 24).
            if (Geometry.rectContainsPoint(ul_x, ul_y, object.getBoundingBoxLowerRightX() - 1, object.getBoundingBoxLowerRightY() - 1, image_x, image_y)){
                // check to see if this point is actually in the object, not just the box
                if ((object instanceof BitmapObject)) {
                    bitmap = ((BitmapObject) object).getBitmap();
                    jigl_image = bitmap.getJiglImage();
                    if (jigl_image instanceof BinaryImage) {
                        // The pixel is read relative to the bitmap's upper-left corner, with
                        // fractions truncated by the int casts. A point at (12.7, 21.2) in a box
                        // starting at (10, 20) reads pixel (2, 1). Image types other than these
                        // three never give a hit.
                        if (((BinaryImage) jigl_image).get((int ) (image_x - ul_x), (int) (image_y - ul_y)) == 0) { // 0 means ink on page
                            return (BitmapObject) object;
                        }
                    } else if (jigl_image instanceof AlphaGrayImage) {
                        if (((AlphaGrayImage) jigl_image).getAlpha((int ) (image_x - ul_x), (int) (image_y - ul_y)) == -1) { // 0xffffffff means ink on page
                            return (BitmapObject) object;
                        }
                    } else if (jigl_image instanceof AlphaColorImage2) {
                        if (((AlphaColorImage2) jigl_image).getAlpha((int ) (image_x - ul_x), (int) (image_y - ul_y)) == -1) { // 0xffffffff means ink on page
                            return (BitmapObject) object;
                        }
                    }
                }
            }
        }

        return null;
    }

    // if this RufObject is linked to another representing a different level of form,
    // return the other one
    public RufObject getFormalityCounterpart() {
        RufObject counterpart_ro;

        OrderedSet afri_roles =
            getRelationsOfType("AlternativeFormalityRelatedInterpretation");

        if (afri_roles != null) {
            Enumeration roles_iterator = afri_roles.elements();
            while (roles_iterator.hasMoreElements()) {
                AlternativeFormalityRelatedInterpretation afri =
                    (AlternativeFormalityRelatedInterpretation) roles_iterator.nextElement();
                counterpart_ro = afri.getRelatedToObject();
                // Only the first AlternativeFormalityRelatedInterpretation is used; any others are
                // ignored.
                return counterpart_ro;
            }
            // else drop out and return null
        }
        return null;
    }
}
