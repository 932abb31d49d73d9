/*
 * Specializes the Voronoi ridge segment link to pairs of curvilinear objects and adds a
 * distance-based affinity. Static helpers gather the links of this type from a list of objects and
 * set each link's localized affinity by the same formula.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

public class CurvilinearObjectVoronoiRidgeSegmentLink extends
        VoronoiRidgeSegmentLink {

    public static final long serialVersionUID = -4053888346994350058L;

    public CurvilinearObjectVoronoiRidgeSegmentLink(CurvilinearObject ro1,
            CurvilinearObject ro2, float distance, float orientation, DList vrs_list) {
        super(ro1, ro2, distance, orientation, vrs_list);
    }

    public static DList getCOsCOVRSLinks(DList cos) {
        DList links_raw = RufObject.getRufObjectsRelationsOfTypeAsDList(cos,
                "CurvilinearObjectVoronoiRidgeSegmentLink");
        // because we are dealing with relations, duplicates are possible,
        // so they are removed here.
        DList links_unduplicated = Util.removePPDRootDuplicates(links_raw);
        return links_unduplicated;
    }

    /**
     * Every element must be a link of this class, or the cast throws ClassCastException.
     */
    public static void setCOsCVRSLinksAffinitiesFormula1(DList covrsl_list) {

        for (Enumeration iterator = covrsl_list.elements(); iterator
                .hasMoreElements();) {
            CurvilinearObjectVoronoiRidgeSegmentLink covrsl = (CurvilinearObjectVoronoiRidgeSegmentLink) iterator
                    .nextElement();
            covrsl.setAffinityByFormula1();
        }
    }

    public void setAffinityByFormula1() {
        // Affinity falls as distance grows: a distance of 0 gives 1, and a distance of 3 gives 1/4
        // = 0.25.
        setLocalizedAffinity(1F / (1F + getDistance()));
    }

}
