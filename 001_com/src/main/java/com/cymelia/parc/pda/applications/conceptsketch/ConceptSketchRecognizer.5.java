package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.ClosedPathGroup;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Keeps the recognizer's hypothesis lists. Each m_newly_* list holds only what changed in the
 * current pass, next to the full list of the same kind.
 */
public class ConceptSketchRecognizer extends PPDRoot implements IConceptSketchRecognizer, Runnable {

  public SSBlackboard m_end_bb;
  public HashSet m_primary_object_hs;

  public DList m_newly_added_possible_graphics_penstrokes = new DList();

  public DList m_text_object_hypotheses = new DList();			// might need TextObjects, TextFields, PathLabels, etc.
  public DList m_newly_touched_text_object_hypotheses = new DList();	// mostly by adding members of newly added PenStrokes to newly added TextObjects, TextFields, PathLabels, etc.
  public DList m_itext_field_hypotheses = new DList();
  public DList m_newly_added_itext_field_hypotheses = new DList();	// primarily TextFields and PathLabels

  public DList m_newly_destroyed_itext_fields = new DList();

  public DList m_closed_path_object_hypotheses = new DList();
  public DList m_newly_added_closed_path_object_hypotheses = new DList();

  public DList m_junction_objects = new DList();

  private static float ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR = 1.0f;
  /**
   * Places each end of the newly added strokes into a junction with the ends already on m_end_bb
   * that lie within the threshold. Junctions that become connected through the new end are
   * dissolved and rebuilt as one. End links are rebuilt only for the junctions in modified_jos.
   */
  public void updateEndLinksOfNewlyAddedPenStrokes() {

      // With the factor at 1.0 the search radius equals TokenGeometry.SMALLEST_FEATURE_SIZE.
      // Raising the factor lets ends further apart share a junction.
      float ends_distance_threshold = (TokenGeometry.SMALLEST_FEATURE_SIZE * ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR);

      JunctionObject our_happy_jo = null;
      DList modified_jos = new DList();

      DList new_ends = CurvilinearObject.gatherICOsEnds_dl(m_newly_added_possible_graphics_penstrokes);

      Enumeration new_end_iterator = new_ends.elements();
      while (new_end_iterator.hasMoreElements()) {
	    EndToken this_end = (EndToken) new_end_iterator.nextElement();

	// We look for any junctions which involve EndTokens near this end:

	      our_happy_jo = null;
	      DList ends_to_merge_into_new_jo = null;
	      // The search runs before this_end goes on the blackboard, so this_end is not yet there
	      // when the search runs. Ends added earlier in this same batch are already there, so
	      // strokes added together can join each other.
	      DList nearby_ends_list = m_end_bb.findTokensWithinDistanceOfToken(this_end, ends_distance_threshold, SSBlackboard.All_Scales);
	      m_end_bb.addToken(this_end);

	      if (nearby_ends_list == null || nearby_ends_list.size() == 0) {
		     our_happy_jo = new JunctionObject(this_end, true);
		     this_end.addJunctionParticipatedIn(our_happy_jo);
		     modified_jos.add(our_happy_jo); // interestingly, the added junction will be both a MODIFIED JunctionObject as well as a NEW ONE -- but we do this so that if subsequently some other EndToken has to be merged into this one, then all the other associated EndTokens get merged in as well.
	      }

	// Otherwise, we must perform the merge of any EndTokens that participate in the JunctionObjects that involve any nearby EndTokens.

	      else {		// (nearby_ends_list != null) && (nearby_ends_list.size() > 0)

		      Enumeration nearby_end_iterator = nearby_ends_list.elements();
		      while (nearby_end_iterator.hasMoreElements()) {
			      EndToken nearby_end = (EndToken) nearby_end_iterator.nextElement();

			// handle easy case
			      if (nearby_end.getJunctionsParticipatedIn_dl().size() == 0) {
				      if (ends_to_merge_into_new_jo == null) {
					      ends_to_merge_into_new_jo = new DList();
					      ends_to_merge_into_new_jo.add(nearby_end);
				      }
				      else {
					      ends_to_merge_into_new_jo.add(nearby_end);
				      }
			      }
			// handle other cases
			      else {    // if (nearby_end.getJunctionsParticipatedIn_dl().size() != 0)
				      // Only the first junction of a nearby end is read, so each end is taken to
				      // sit in one junction.
				      JunctionObject nearby_end_jo = (JunctionObject) nearby_end.getJunctionsParticipatedIn_dl().at(0);
				      // Once a new-junction list exists, any existing junction met later is
				      // dissolved and its ends are folded into that list.
				      if (ends_to_merge_into_new_jo != null) {
					      m_junction_objects.remove(nearby_end_jo);
					      ends_to_merge_into_new_jo = Util.setUnion(ends_to_merge_into_new_jo, nearby_end_jo.getEnds_dl());
					      nearby_end_jo.removeSelfFromJunctionsParticipatedInByEnds();
				      }
				      else  if (our_happy_jo == null) {
					      our_happy_jo = nearby_end_jo;
					      our_happy_jo.addEnd(this_end, true);
					      if (!modified_jos.contains(our_happy_jo)) modified_jos.add(our_happy_jo);
					      if (!this_end.getJunctionsParticipatedIn_dl().contains(nearby_end_jo)) {
						      DebugOutput.println(" but a problem that this_end " +this_end.toString()+ " does not now it participates in nearby_end_jo: " +nearby_end_jo.toString());
					      }
				      }
				      else {    //	  this is not our first merging rodeo

					      if (nearby_end_jo == our_happy_jo) {
						      if (our_happy_jo != nearby_end_jo) {
							      DebugOutput.println("ConceptSketchRecognizer updateEndLinks... how can we get here? " +this_end.toString());
						      }
					      }

					      else {    // (nearby_end_jo != our_happy_jo)
						      // A second distinct junction is near this_end, so both are
						      // dissolved. Their ends, plus this_end, form one new junction after
						      // the loop.
						      ends_to_merge_into_new_jo = Util.setUnion(nearby_end_jo.getEnds_dl(), our_happy_jo.getEnds_dl());
						      if (!ends_to_merge_into_new_jo.contains(this_end)) {
							      ends_to_merge_into_new_jo.add(this_end);
						      }

						      m_junction_objects.remove(nearby_end_jo);
						      // Dropping both from modified_jos keeps the end-link pass at 151 off
						      // junctions that no longer exist.
						      modified_jos.remove(nearby_end_jo);
						      nearby_end_jo.removeSelfFromJunctionsParticipatedInByEnds();

						      m_junction_objects.remove(our_happy_jo);
						      modified_jos.remove(our_happy_jo);
						      our_happy_jo.removeSelfFromJunctionsParticipatedInByEnds();
					      }
				      }
			      }
		      }

		      // The merged junction joins modified_jos so its links get built.
		      if (ends_to_merge_into_new_jo != null) {
			      our_happy_jo = new JunctionObject(ends_to_merge_into_new_jo, true);
			      modified_jos.add(our_happy_jo);
		      }

		      // This check only logs. It walks every end on the blackboard, each time a new end
		      // has neighbours.
		      DList all_ends = m_end_bb.gatherAllTokens();
		      Enumeration all_end_iterator = all_ends.elements();
		      while (all_end_iterator.hasMoreElements()) {
			      EndToken an_end = (EndToken) all_end_iterator.nextElement();
			      if (an_end.getJunctionsParticipatedIn_dl().size() == 0) {
				      DebugOutput.println("Problem: an_end: " +an_end.toString()+ " has empty junctions ...");
			      }
		      }
	      }
      }

      // Links are built once per junction, after all new ends are placed. A junction merged
      // several times in one batch is therefore linked only once.
      Enumeration modified_jo_iterator = modified_jos.elements();
      while (modified_jo_iterator.hasMoreElements()) {
	    JunctionObject modified_jo = (JunctionObject) modified_jo_iterator.nextElement();
	    updateEndLinksForJunctionObject(modified_jo);
	    m_junction_objects.add(modified_jo);
      }
  }

  /**
   * Junctions of 9 or more ends get no end links.
   */
  public static int m_max_junction_size = 8;
  public static JunctionObject m_last_jo;
  public static DList m_last_end_list;

  public void updateEndLinksForJunctionObject(JunctionObject modified_jo) {
      DList end_list = modified_jo.getEnds_dl();

      // These static fields record the last junction processed and are shared by every instance.
      m_last_jo = modified_jo;
      m_last_end_list = end_list;

      // junctions with too many ends are skipped
      if (end_list.size() <= m_max_junction_size) {
              SimpleEndLink.establishSimpleAndAssertiveEndLinksForLocalTRclosure(end_list, 0);
      }
  }


  public DList m_closed_unbroken_src_pss_1;
  public DList m_closed_unbroken_src_pss_2;

  /**
   * Collects the closed strokes among the seeds, plus the closed unbroken source of any fragment.
   * It builds a ClosedPathObject for each, then consolidates and registers the result. The
   * returned list is never null and is empty when nothing qualifies.
   */
  public DList formClosedPathGroupsSeededPenStrokes(DList seed_possible_graphics_pen_strokes) {

      DList closed_unbroken_source_pss = new DList();
      DList new_closed_path_object_hypotheses = new DList();

      Enumeration ps_iterator = seed_possible_graphics_pen_strokes.elements();
      while (ps_iterator.hasMoreElements()) {
	    PenStroke ps = (PenStroke) ps_iterator.nextElement();
	    if (ps.curveIsEssentiallyClosedP()) {
		 closed_unbroken_source_pss.add(ps);
	    }
	    PenStroke orig_unbroken_src_ps = ps.getOrigUnbrokenPenStrokeSource();
	    // Several fragments can share one source, so the contains test adds that source once.
	    if ( (orig_unbroken_src_ps != null) && orig_unbroken_src_ps.curveIsEssentiallyClosedP() && !closed_unbroken_source_pss.contains(orig_unbroken_src_ps)) {
		 closed_unbroken_source_pss.add(orig_unbroken_src_ps);
	    }
      }

      // Holds the closed source strokes found so far, before the ones below are dropped.
      m_closed_unbroken_src_pss_1 = (DList) closed_unbroken_source_pss.clone();

      // Next, drop closed pen strokes that already support a single-penstroke CPO

      DList cpos = ClosedPathObject.findClosedPathObjects(Util.hashSetToDList(m_primary_object_hs), m_newly_added_possible_graphics_penstrokes, 0);

      // The search above reads m_newly_added_possible_graphics_penstrokes, not the seed list.
      if (cpos != null && cpos.size() > 0) {
	  Enumeration cpo_iterator = cpos.elements();
	  while (cpo_iterator.hasMoreElements()) {
	      ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	      DList cpo_support = cpo.getSupportAtoms();
	      // Only a one-stroke CPO excludes its stroke. A stroke inside a multi-stroke CPO still
	      // seeds a new group.
	      if (cpo_support.size() == 1) {
		  PenStroke support_ps = (PenStroke) cpo_support.at(0);
		  closed_unbroken_source_pss.remove(support_ps);
	      }
	  }
      }

      m_closed_unbroken_src_pss_2 = (DList) closed_unbroken_source_pss.clone();


      ps_iterator = closed_unbroken_source_pss.elements();
      while (ps_iterator.hasMoreElements()) {
	  PenStroke ps = (PenStroke) ps_iterator.nextElement();
	  DList support_list = ps.getBrokenUpFragments();
	  // A stroke that was never broken has no fragments, so it supports its own group.
	  if (support_list == null) {
	      support_list = new DList(); support_list.add(ps);
	  }
	  ClosedPathGroup cpg = new ClosedPathGroup(support_list);
	  cpg.setGroupSpec(ClosedPathGroup.outside_CCW_group_spec);
	  ClosedPathObject cpo = new ClosedPathObject(cpg);
	  // Paths of fewer than 4 elements are dropped.
	  if (cpo.getPath().size() < 4) {
	      continue;   // degenerate and small ClosedPathObjects are pretty unlikely to be recognized
	  }
	  cpos.add(cpo);
      }

      cpos = ClosedPathObject.consolidateClosedPathObjectsByPoseClustersAndSupportOverlap(cpos);

      if (cpos != null && cpos.size() > 0) {
	  Enumeration cpo_iterator = cpos.elements();
	  while (cpo_iterator.hasMoreElements()) {
	      ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	      // After consolidation the list also holds the CPOs found at 200. The same size filter
	      // applies to them, and they are returned and given support roles with the new ones.
	      if (cpo.getPath().size() < 4) {
		  continue;   // degenerate and small ClosedPathObjects are pretty unlikely to be recognized
	      }
	      new_closed_path_object_hypotheses.add(cpo);
	      cpo.addSelfSupportRoleToSupportAtoms();
	  }

	  return new_closed_path_object_hypotheses;
      }
      else return new_closed_path_object_hypotheses;

  }


  public DList getClosedPathObjects() {
      return m_closed_path_object_hypotheses;
  }


  /**
   * For each TextObject whose atoms also support other objects, one survivor is kept. That is the
   * last ClosedPathObject among them, or else the TextObject itself. Only the TextObjects among
   * the rest are retracted. Other kinds are logged and left in place.
   */
  public void removeTextObjectGroupsRedundantWithClosedPathGroups(DList tos_to_consider) {

      DList subsumed_tos = new DList();

      DebugOutput.println("removeTextObjectGroupsRedundantWithClosedPathGroups tos_to_consider: ");
      Util.printRawList(tos_to_consider);


      Enumeration to_iterator = tos_to_consider.elements();
      while (to_iterator.hasMoreElements()) {
	    TextObject to = (TextObject) to_iterator.nextElement();

	    RufObject subsuming_cpo_or_to = null;

	    DList to_ipsod_support = to.getSupportAtoms();
	    DList all_ros_with_to_support = RufObject.returnAllExistingRufObjectsRepresentingObjects(to_ipsod_support);
	    // A size of 1 means no other object represents these atoms.
	    if (all_ros_with_to_support.size() == 1) {
		continue;
	    }


	    Enumeration ro_iterator = all_ros_with_to_support.elements();
	    while (ro_iterator.hasMoreElements()) {
		    RufObject ro = (RufObject) ro_iterator.nextElement();
		    if (ro instanceof ClosedPathObject) {
			    subsuming_cpo_or_to = ro;
		    }
	    }
	    if (subsuming_cpo_or_to == null) {
		    subsuming_cpo_or_to = to;
	    }
	    all_ros_with_to_support.remove(subsuming_cpo_or_to);
	    DebugOutput.println("subsuming_cpo_or_to: " +subsuming_cpo_or_to.toString());
	    subsumed_tos = Util.append(subsumed_tos, all_ros_with_to_support);
      }

      if (subsumed_tos.size() == 0) {
	      return;
      }


      to_iterator = subsumed_tos.elements();
      while (to_iterator.hasMoreElements()) {
	    RufObject subsumed_ro =  (RufObject) to_iterator.nextElement();
	    if (subsumed_ro instanceof TextObject) {
		subsumed_ro.eliminateSelfSupportRoleFromSupportAtoms();
	    }
	    else {
                DebugOutput.println("interesting, subsumed_ro " +subsumed_ro.toString()+ " is subsumed but is not a TextObject");
		continue;
	    }

      }

      // subsumed_tos may repeat an object. Set difference removes it once from each list.
      m_text_object_hypotheses = Util.setDifference(m_text_object_hypotheses, subsumed_tos);
      DebugOutput.println("removeTextObjectGroupsRedundantWithClosedPathGroups now removing ");
      Util.printRawList(subsumed_tos);

      m_newly_touched_text_object_hypotheses = Util.setDifference(m_newly_touched_text_object_hypotheses, subsumed_tos);
      return;
  }


  /**
   * For each CPO with a non-empty interior, straddling TextObjects are split first, so the
   * grouping step sees the inside fragments.
   */
  public void createITextFieldGroupsForCPOsEnclosedObjects(DList cpos_to_consider) {
      Enumeration cpo_iterator = cpos_to_consider.elements();
      while (cpo_iterator.hasMoreElements()) {
	    ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	    HashSet this_cpo_enclosed_objects = cpo.getEnclosedObjects();
	    if (this_cpo_enclosed_objects.size() < 1) continue;
	    this.addTextObjectsFragmentingPartiallyEnclosedTextObjects(this_cpo_enclosed_objects);
	    this.createITextFieldGroupsForEnclosedObjects(this_cpo_enclosed_objects);

      }

  }

  // This routine is intended to be applied to any hypothesis for an enclosed HashSet of atoms,
  // which may in particular include TextObjects from the primary collection


  public void addTextObjectsFragmentingPartiallyEnclosedTextObjects(HashSet hs_enclosed_atoms) {
    HashSet hs_all_supported_ros = RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(hs_enclosed_atoms);
    if (hs_all_supported_ros == null) {
      DebugOutput.println("addFragmentedTextObjectsForEnclosedAtoms saw a null set of all_supported_ros");
      return;
    }

    Iterator ro_iterator = hs_all_supported_ros.iterator();

    while (ro_iterator.hasNext()) {
      RufObject ro = (RufObject) ro_iterator.next();
      if (! (ro instanceof TextObject)) {
	      continue;
      }

      DList dl_ro_support = ro.getSupportAtoms();
      if (Util.hashSetContainsDList(hs_enclosed_atoms, dl_ro_support)) {
	      // we have nothing to do, the enclosed object is one we know well
      }
      else {
	     HashSet hs_ro_support = Util.dListToHashSet(dl_ro_support);
	     HashSet hs_nonenclosed_ro_support = Util.setDifference(hs_ro_support, hs_enclosed_atoms);
	     if (hs_nonenclosed_ro_support.size() == 0) {

	     }
	     else {
		    HashSet hs_contained_ro_support = Util.setIntersection(hs_ro_support, hs_enclosed_atoms);
		    DList dl_contained_ro_support = Util.hashSetToDList(hs_contained_ro_support);
		    if (dl_contained_ro_support.size() != 0) {
			RufObject existing_contained_ro_object = RufObject.returnExistingRufObjectRepresentingObjects(dl_contained_ro_support);
			if (existing_contained_ro_object != null) {
			  // what should we do here??? Assert that the two objects both extant are the same??
			}
			else {
			  // we have a TextObject we need to add to existing structures:

			  TextObject new_to = new TextObject(hs_contained_ro_support);
			  dl_contained_ro_support = Util.hashSetToDList(hs_contained_ro_support);
			  performHandwritingRecognitionOnPenStrokeTextObject(new_to);
			  Util.hashSetToDList(hs_enclosed_atoms);
			  new_to.addSelfSupportRoleToSupportAtoms();
			  m_text_object_hypotheses.add(new_to);
			  m_newly_touched_text_object_hypotheses.add(new_to);
			}
		    }
	     }
      }
      }
  }

  /**
   * Gathers the text-like objects fully supported by the enclosed atoms, plus
   * StringGraphicObjects, and groups them into lines and columns. One resulting field is
   * registered. Supported ITextObjects not used, and all supported CPOs, are then retracted. The
   * early returns at 446 and 452 skip that retraction.
   */
  public void createITextFieldGroupsForEnclosedObjects(HashSet hs_objects) {

    DList all_supported_itos = new DList();
    DList all_supported_cpos = new DList();

    RufConcreteObject enclosed_itf = null;

    HashSet all_supported_ros_hs = RufObject.gatherROsFullySupportedByAtoms(hs_objects);
    HashSet sgos_hs = Util.returnObjectsOfType("StringGraphicObject", hs_objects);
    all_supported_ros_hs.addAll(sgos_hs);

    Iterator supporteds_iterator = all_supported_ros_hs.iterator();

    while (supporteds_iterator.hasNext()) {
      RufObject ro = (RufObject) supporteds_iterator.next();
      if (ro instanceof ITextObject) {
	      all_supported_itos.add(ro);
      }
      else if (ro instanceof ClosedPathObject) {
	      all_supported_cpos.add(ro);
      }
    }

    DList ok_itos = searchForNonconflictingITextObjects(hs_objects);

    DList enclosed_itf_list = TextColumn.formTextLinesAndColumnsFromITextObjects(ok_itos, 202, 3f);
    PPDTextField.assignLooksLikeTextScoresToTextLinesAndTextColumns(enclosed_itf_list);

    DebugOutput.println("createITextFieldGroupsForEnclosedObjects enclosed_itf_list: ");
    Util.printRawList(ok_itos);
    Util.printRawList(enclosed_itf_list);

    if (enclosed_itf_list.size() == 1) {
	    enclosed_itf = (RufConcreteObject) enclosed_itf_list.at(0);
    }

    // for now just pick the field holding the most TextObjects:

    else if (enclosed_itf_list.size() > 1) {
	    DebugOutput.println("interesting, enclosed text doesn't form a single ITextObject, TextLine, TextColumn, or StringGraphicObject");
	    Util.printRawList(hs_objects);
	    int biggest_size = 0;
	    ITextField biggest_itf = null;
	    Enumeration itf_iterator = enclosed_itf_list.elements();
	    while (itf_iterator.hasMoreElements()) {
		    ITextField this_itf = (ITextField) itf_iterator.nextElement();
		    // Strict > keeps the first field on ties. If every field holds zero TextObjects,
		    // biggest_itf stays null and the method returns at 449.
		    if (this_itf.getTextObjectsDL().size() > biggest_size) {
			    biggest_size = this_itf.getTextObjectsDL().size();
			    biggest_itf = this_itf;
		    }
	    }
	    enclosed_itf = (RufConcreteObject) biggest_itf;
    }


    else if (enclosed_itf_list.size() == 0) {
            DebugOutput.println("problem, enclosed text forms no TextObject, TextLine, TextColumn, or StringGraphicObject");
            Util.printRawList(hs_objects);
            return;
    }

    if (enclosed_itf == null) {
            DebugOutput.println("problem, enclosed text is null and seems not to form any TextObject, TextLine, TextColumn, or StringGraphicObject");
            Util.printRawList(hs_objects);
            return;
    }

    enclosed_itf.addSelfSupportRoleToSupportAtoms();
    m_itext_field_hypotheses.add(enclosed_itf);
    m_newly_added_itext_field_hypotheses.add(enclosed_itf);

    // Text objects that conflicted with the chosen set lose their support role. They leave both
    // TextObject lists and are recorded as destroyed.
    DList no_longer_valid_itos = Util.setDifference(all_supported_itos, ok_itos);
    Enumeration ito_iterator = no_longer_valid_itos.elements();
    while (ito_iterator.hasMoreElements()) {
	    ITextObject ito = (ITextObject) ito_iterator.nextElement();
	    ((RufObject) ito).eliminateSelfSupportRoleFromSupportAtoms();
	    m_text_object_hypotheses.remove(ito);
	    DebugOutput.println("createITextFieldGroupsForEnclosedObjects now removing " +ito.toString());
	    m_newly_touched_text_object_hypotheses.remove(ito);
	    m_newly_destroyed_itext_fields.add(ito);
    }

    // Any closed path lying fully inside the enclosure is withdrawn in favour of the text field.
    Enumeration cpo_iterator = all_supported_cpos.elements();
    while (cpo_iterator.hasMoreElements()) {
	    ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
	    cpo.eliminateSelfSupportRoleFromSupportAtoms();
	    m_closed_path_object_hypotheses.remove(cpo);
	    m_newly_added_closed_path_object_hypotheses.remove(cpo);
    }

  }

  /**
   * Converts to a HashSet first, so duplicate atoms count once.
   */
  public static DList searchForNonconflictingITextObjects(DList atoms) {
      return searchForNonconflictingITextObjects(Util.dListToHashSet(atoms));
  }

}
