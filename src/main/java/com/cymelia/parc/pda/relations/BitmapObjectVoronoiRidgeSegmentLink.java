/*
 * Specializes the Voronoi ridge segment link to pairs of bitmap objects, passing distance,
 * orientation and the ridge segment list to the parent unchanged.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.Util;

public class BitmapObjectVoronoiRidgeSegmentLink extends
        VoronoiRidgeSegmentLink {

  public static final long serialVersionUID = -4053888346966650058L;

  public BitmapObjectVoronoiRidgeSegmentLink(BitmapObject ro1, BitmapObject ro2,
          float distance, float orientation, DList vrs_list) {
      super(ro1, ro2, distance, orientation, vrs_list);
  }

  /**
   * Gathers the relations named by the given type string across every object in the list, then
   * removes repeats, and returns the deduplicated list.
   */
  public static DList getBOsBOVRSLinks(DList bos) {
      DList links_raw = RufObject
              .getRufObjectsRelationsOfTypeAsDList(bos,
                      "BitmapObjectVoronoiRidgeSegmentLink");
      // because we are dealing with relations, duplicates are possible,
      // so they are removed here.
      DList links_unduplicated = Util
              .removePPDRootDuplicates(links_raw);
      return links_unduplicated;
  }
}
