package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.relations.ClosedPathSupportRole;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.relations.SupportSeq;

import java.util.Enumeration;

/**
 * Create chain groups on a sequence of continuation chain objects.
 * Questions:
 * 1. how links are structured to return a chaingroup ...
 * should it be based only on the head/tail site of objects or
 * should there be a representation of the entire object set to find out who
 * has not yet been grouped >>> could put this on the ``none has seen me''
 * tray. 2. how chain groups are qualified for linkage
 */
public class CurveChainGroup extends ChainGroup {

    //
    // CONSTRUCTORS
    //

    /**
     * Nullary constructor. The user should not call this.
     */
    public CurveChainGroup() {
    }

    /**
     * Create a chain group with the given group spec.
     */
    public CurveChainGroup(GroupSpec group_spec) {
        super(group_spec);
    }

    /**
     * Create a one-element sequence where the element
     * is initial_token.  For setting up initial state of
     * growing a sequence.
     */
    public CurveChainGroup(GroupSpec group_spec, ICurvilinearObject initial_token) {
        super(group_spec, initial_token);
    }

    /**
     * Create a chain group from the given token list and ends.
     */
    public CurveChainGroup(GroupSpec group_spec, DList token_list, EndToken tail_end, EndToken head_end) {

        super(group_spec, token_list, tail_end, head_end);
    }

    /**
     * Instantiate a CurveChainGroup from a ChainGroup by copying its fields.
     */
    public CurveChainGroup(ChainGroup chain_group) {
        // Copies references. The directionality array is the same array object, so later changes
        // show in both groups.
        m_support_seq = chain_group.getSupportSeq();
        m_directionality_array = chain_group.m_directionality_array;
        m_tail_object = chain_group.getTail();
        m_head_object = chain_group.getHead();
        m_tail_end = chain_group.getTailEnd();
        m_head_end = chain_group.getHeadEnd();
        m_group_spec = chain_group.getGroupSpec();
    }

    //
    // GROUP SPECIFICATIONS
    //

    public static final CurveChainGroupSpec ms_unambiguous_alignment_grouping_group_spec =
            setUpGroupSpecForUnambiguousAlignmentGrouping();

    /**
     * Initialize a CurveChainGroupSpec for continuation path grouping using
     * AlignmentAssertionLinks. Require the alignment_salience of relations that
     * are included in the group to be at least 0.8. Require the alignment_salience of the partner link to exceed
     * by at least a factor of two that from any other.
     */
    public static CurveChainGroupSpec setUpGroupSpecForUnambiguousAlignmentGrouping() {
        // Partners qualify only at alignment_salience of at least 0.8 and at twice the salience of
        // any rival link.
        CurveChainGroupSpec group_spec = new CurveChainGroupSpec();
        group_spec.setLinkType("AlignmentAssertionLink");
        group_spec.setLinkParameterName("alignment_salience");
        group_spec.setParameterValueThreshold(0.8f);
        group_spec.setQualifiedPartnersFunction("UnambiguousAlignmentTracing_ReturnQualifiedPartnersFunction");
        group_spec.setParameterRatioThreshold(2.0f);
        group_spec.setReflexive_p(true);
        return group_spec;
    }

    /**
     * Static specs are built once, in declaration order, when the class initializes.
     */
    public static final CurveChainGroupSpec ms_medium_ambiguous_alignment_grouping_group_spec =
            setUpGroupSpecForMediumAmbiguousAlignmentGrouping();

    public static CurveChainGroupSpec setUpGroupSpecForMediumAmbiguousAlignmentGrouping() {
        CurveChainGroupSpec group_spec = new CurveChainGroupSpec();
        group_spec.setLinkType("SimpleEndLink");
        group_spec.setLinkParameterName("near_alignment_cost");
        // Same partners function and ratio as the unambiguous spec, applied to near_alignment_cost
        // on simple end links.
        group_spec.setParameterValueThreshold(-0.1f);
        group_spec.setQualifiedPartnersFunction("UnambiguousAlignmentTracing_ReturnQualifiedPartnersFunction");
        group_spec.setParameterRatioThreshold(2.0f);
        group_spec.setReflexive_p(true);
        return group_spec;
    }

    /**
     * Group spec for extended path grouping using ExtendedPathAssertionLinks, following only single
     * unambiguous links.
     */
    public static final CurveChainGroupSpec extended_path_grouping_group_spec =
            setUpGroupSpecForExtendedPathGrouping();
    static final long serialVersionUID = 7231661642724753059L;

    public static CurveChainGroupSpec setUpGroupSpecForExtendedPathGrouping() {
        // Sets no value or ratio threshold, and is not reflexive.
        CurveChainGroupSpec group_spec = new CurveChainGroupSpec();
        group_spec.setLinkType("ExtendedPathAssertionLink");
        group_spec.setQualifiedPartnersFunction("SingleUnambiguousLink_ReturnQualifiedPartnersFunction");
        group_spec.setReflexive_p(false);
        return group_spec;
    }

    //
    // CLASS METHODS
    //

    public static void structureObjectsForStraightPathSupport(DList object_list) {
        for (Enumeration enum_objects = object_list.elements(); enum_objects.hasMoreElements();) {
            // Every element must implement IChainObject, or the cast throws.
            IChainObject object = (IChainObject) enum_objects.nextElement();
            structureObjectForStraightPathSupport(object);
        }
    }

    /**
     * Call this only for ICOs.
     */
    public static void structureObjectForStraightPathSupport(IChainObject object) {

        // Call this only for ICOs.
        DList support_cos = object.getDirectSupportObjects();

        // gather ends
        // make end trclosures
        // link ends with simple end links
        // establish assertive relations between parents
        DList ends_list = CurvilinearObject.gatherICOsEnds_dl(support_cos);
        // The ends are cleared and indexed before forming the closures. Both establish calls then
        // work on those same closures, links first and assertive relations second.
        RufObject.clearLinks(ends_list);
        RufObject.gindexTokens(ends_list);
        DList ends_trclosures = SimpleEndLink.formLocalTrclosuresOfRelatedEnds(ends_list, 0);
        SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
        SimpleEndLink.establishAssertiveRelationsForLocalTrclosures(ends_trclosures, 0);

        // build alignment groups

        DList alignment_cos = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL(support_cos,
                ms_unambiguous_alignment_grouping_group_spec);

        // add support seqs
        object.setSupportSeq(new SupportSeq(alignment_cos, true));

        // additional steps, dependent on the kind of input object
        if (object instanceof ClosedPathObject) {

            // 1. remove old ClosedPathSupportRoles for members of support_cos that no longer support the closed path object
            for (Enumeration enum_support = support_cos.elements(); enum_support.hasMoreElements();) {
                RufObject supp_obj = (RufObject) enum_support.nextElement();
                // Objects in both the old and the new set keep their existing roles. Only objects
                // that dropped out lose the roles that point at this object.
                if (alignment_cos.indexOf(supp_obj) == -1) {
                    OrderedSet supp_obj_support_roles = supp_obj.getRelationsOfType("ClosedPathSupportRole");
                    if (supp_obj_support_roles != null) {
                        for (Enumeration sosr_enum = supp_obj_support_roles.elements(); sosr_enum
                                .hasMoreElements();) {
                            ClosedPathSupportRole obsolete_support_role =
                                    (ClosedPathSupportRole) sosr_enum.nextElement();
                            if (obsolete_support_role.getSupportedCPO() == object) {
                                supp_obj.removeRelation(obsolete_support_role);
                            }
                        }
                    }
                }
            }
            // 2. construct new ClosedPathSupportRoles for new members of the support set
            for (Enumeration enum_alignment = alignment_cos.elements(); enum_alignment.hasMoreElements();) {
                RufObject supp_obj = (RufObject) enum_alignment.nextElement();
                if (support_cos.indexOf(supp_obj) == -1) {
                    // Members of alignment_cos must be CurvilinearObjects for this cast.
                    new ClosedPathSupportRole((CurvilinearObject) supp_obj, (ClosedPathObject) object);
                }
            }
        }
    }
}
