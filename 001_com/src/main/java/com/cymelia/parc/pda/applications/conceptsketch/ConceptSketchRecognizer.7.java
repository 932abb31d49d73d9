package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.IAlternativeSupport;
import com.cymelia.parc.pda.tokens.ICurvilinearConnectorTerminator;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ArcGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ArrowheadGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ClosedGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;

/**
 * Holds the recognizer's hypothesis lists, primary objects and accepted groups. It converts
 * between informal sketch objects and their formal graphic counterparts, reporting each change as
 * XML.
 */
public class ConceptSketchRecognizer extends PPDRoot implements IConceptSketchRecognizer, Runnable {

	public HashSet m_primary_object_hs;
	public HashSet m_alternate_primary_object_hs;
	public DList m_previously_selected_objects = new DList();

	public DList m_text_object_hypotheses = new DList();
	public DList m_closed_path_object_hypotheses = new DList();
	public DList m_arrowhead_hypotheses = new DList();
	public DList m_all_group_hypotheses;
	public DList m_accepted_groups;

	public static MicrosoftHandwritingReco ms_ms_hw_reco = new MicrosoftHandwritingReco();

	/**
	 * Shared by both gluing methods to order their input before gluing. It is applied to IPSODs
	 * and to PenPaths alike.
	 */
	public static FirstPointTimeComparator m_first_point_time_comparator = new FirstPointTimeComparator();


        public static String getXMLEncodingForNewlyAddedGraphicObject(GraphicObject graphic_object_counterpart) {
                String xml_string = "";
		// Tested before the general GraphicObject case, so text is encoded from the ids of its
		// supporting atoms. It needs at least one AlternativeFormalityRelatedInterpretation
		// relation. Anything that is not a GraphicObject, including null, gets no encoding.
		if (graphic_object_counterpart instanceof StringGraphicObject) {
			StringGraphicObject sgo = (StringGraphicObject)graphic_object_counterpart;
			OrderedSet afris = sgo.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

			Enumeration afris_iterator = afris.elements();
	                // take the first AlternativeFormalityRelatedInterpretation
	        	AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
	        	RufConcreteObject rco_counterpart = (RufConcreteObject) afri.getRelatedToObject();

			// the XML encoding references the constituent IPSODs
			DList support_ipsods = rco_counterpart.getSupportAtoms();
			int[] ppdId_array = buildIdArrayForObjects(support_ipsods);
			String data_encoding_string = sgo.getXMLEncoding(ppdId_array);

	                xml_string = new String("<introduce_object>\n" + "<ppdId>"
				+ graphic_object_counterpart.getId() + "</ppdId>\n"
			    	+ "<text>\n" + data_encoding_string
				+ "</text>\n" + "</introduce_object>\n");
		}
		else if (graphic_object_counterpart instanceof GraphicObject) {
                        String graphic_object_type_string = graphic_object_counterpart.getTypeString();
			String data_encoding_string = graphic_object_counterpart.getXMLEncoding();

                        xml_string = new String("<introduce_object>\n" + "<ppdId>"
				+ graphic_object_counterpart.getId() + "</ppdId>\n"
                                + "<graphic type=\"" + graphic_object_type_string + "\">\n"
                                + data_encoding_string + "</graphic>\n"
				+ "</introduce_object>\n");
		}

		return xml_string;
	}

	/*
	 * roughenObjects
	 *
	 * will accept ints from the XML representation
	 */
	 @Override
	 public String roughenObjects(int[] ppd_id_array) {

		 DList object_list = lookupObjectsForIds(ppd_id_array);

		 // Forgets any earlier selection before roughening.
		 m_previously_selected_objects = new DList();
		
		 return roughenObjects(object_list);
	 }

	 public String roughenObjects(DList go_list) {
		String xml_string = "<xml>";

		Enumeration go_iterator = go_list.elements();

		while (go_iterator.hasMoreElements()) {
			PPDRoot object_to_roughen = (PPDRoot) go_iterator.nextElement();	

			// Non-graphic objects and objects without an alternative interpretation are skipped;
			// the rest of the list is still processed.
			if (!(object_to_roughen instanceof GraphicObject)) {
				DebugOutput.println("object_to_roughen " + object_to_roughen.toString() + " is not a formal graphic object");
				continue;
			}

			GraphicObject formal_graphic_object = (GraphicObject)object_to_roughen;
	
			OrderedSet afris = formal_graphic_object.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

			if ((afris == null) || (afris.size() == 0)) {
				DebugOutput.println("problem, no AlternativeFormalityRelatedInterpretation for " + formal_graphic_object.toString());
				continue;
			}
			Enumeration afris_iterator = afris.elements();
                	// take the first AlternativeFormalityRelatedInterpretation
                	AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
			RufConcreteObject informal_rco_counterpart = (RufConcreteObject) afri.getRelatedToObject();

			DList support_ipsods;

			if ( (informal_rco_counterpart instanceof ClosedPathObject) ||
				(informal_rco_counterpart instanceof ICurvilinearObject) ||
				(informal_rco_counterpart instanceof ICurvilinearConnectorTerminator) ) {
				support_ipsods = informal_rco_counterpart.getSupportAtoms();

				// add back in any further-supporting family
				HashSet roughenable_rco_support = informal_rco_counterpart.getAllSupportObjectsRecursively();

 				// keep only the non-atomic support objects
 				roughenable_rco_support = RufObject. returnNonAtomicRufObjects(roughenable_rco_support);

				// Non-atomic supports of the informal object go back into the accepted groups, so
				// they can be selected again after roughening.
				if (roughenable_rco_support.size() > 0) {

					DebugOutput.println("adding back in roughenable_rco_support: ");
					Util.printRawList(roughenable_rco_support);
	
					m_accepted_groups = Util.append(m_accepted_groups, Util.hashSetToDList(roughenable_rco_support));
				}
			}

			else if ( informal_rco_counterpart instanceof TextObject ) {
				support_ipsods = informal_rco_counterpart.getSupportAtoms();
			}
			else {
				// Other informal types get an empty support list. The formal object is still
				// removed and moved aside, but no strokes are added back.
				DebugOutput.println("informal object " + informal_rco_counterpart.toString() + " is not a ClosedPathObject or TextObject");
				support_ipsods = new DList();
			}

			// create XML for removing the formal graphic object
			String remove_xml_string = new String("<remove_object>" +
				formal_graphic_object.getId() + "</remove_object>\n");

			// move the formal object from the primary objects to the alternate primary objects
			removePrimaryObject(formal_graphic_object);
			// The formal object is kept in the alternate set rather than dropped. That set must be
			// assigned before this method runs.
			m_alternate_primary_object_hs.add(formal_graphic_object);

			// Each object's remove element comes before the add elements for its strokes.
			xml_string = xml_string.concat(remove_xml_string);

	  	// now put back in the informal constituents
		
			Enumeration support_ipsod_iterator = support_ipsods.elements();
  		while (support_ipsod_iterator.hasMoreElements()) {
				IPenStrokeOrDot support_ipsod = (IPenStrokeOrDot) support_ipsod_iterator.nextElement();
				addPrimaryObject((RufConcreteObject)support_ipsod);

				// Strokes are reported by the id of their pen path, not of the stroke object.
				int key_id = support_ipsod.getPenPath().getId();

				String add_xml_string = new String("<add_object>" + key_id + "</add_object>\n");
				xml_string = xml_string.concat(add_xml_string);
			}

			// make the informal counterpart take over the formal object's support roles
			swapSupportRoles(formal_graphic_object, informal_rco_counterpart);

			// also swap the hypotheses which were used to create them
			swapRecognizerHypothesesRoles(formal_graphic_object, informal_rco_counterpart);

		}
		xml_string = xml_string.concat("</xml>");

	// Selection is reset once, after all objects are done, so selectability reflects the final
	// accepted groups.
	deselectAll();
	setAsSelectableOnlyAcceptedObjects(m_all_group_hypotheses, m_accepted_groups);

		return xml_string;
	}

	public static void swapSupportRoles(RufObject ref_ro, RufObject alt_ro) {
DebugOutput.println("swapSupportRoles ref_ro: " + ref_ro.toString() + " alt_ro: " + alt_ro.toString());
		OrderedSet rosrs = ref_ro.getRelationsOfType("RufObjectSupportRole");
// Objects without support roles are left unchanged.
if (rosrs == null) {
DebugOutput.println(" rosrs is null"); 
return;

}
		Enumeration rosr_iterator = rosrs.elements();

		while (rosr_iterator.hasMoreElements()) {
			RufObjectSupportRole rosr =(RufObjectSupportRole) rosr_iterator.nextElement();
			RufObject supported_object = rosr.getSupportedRO();
DebugOutput.println(" rosr supported_object " + supported_object.toString()); 	

			// only objects that support alternatives can be rewired
			if (supported_object instanceof IAlternativeSupport) {
	                	((IAlternativeSupport)supported_object).swapRoleSpecificFormalityRelations(ref_ro, alt_ro);
				// Only supported objects implementing IAlternativeSupport are moved over to
				// alt_ro; all others keep ref_ro as their support.
				ref_ro.removeRelation(rosr);
				// The new role is not stored here.
				new RufObjectSupportRole(alt_ro, supported_object);
			}
		}
	}

	/*
 	 * Moves the place of ref_ro in the recognizer's hypothesis lists,
 	 * primary objects and accepted groups over to alt_ro, either in the
 	 * roughening direction (informal to formal counterpart) or in the
 	 * refining direction (formal to informal counterpart).
	 */
	public void swapRecognizerHypothesesRoles(RufObject ref_ro, RufObject alt_ro) {
		
		// Each branch handles one informal/formal type pair. The informal object's support atoms
		// leave the primary objects and the formal object joins them, becoming selectable and an
		// accepted group.
		if ((ref_ro instanceof ClosedPathObject) && (alt_ro instanceof ClosedGraphicObject)) {
			m_closed_path_object_hypotheses.remove(ref_ro);
			m_closed_path_object_hypotheses.add(alt_ro);
		
			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());

			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);

			alt_ro.setSelfSelectable(true);
		
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof CurvilinearObject) && (alt_ro instanceof PolylineGraphicObject)) {
			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());

			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof Arrowhead) && (alt_ro instanceof ArrowheadGraphicObject)) {
			m_arrowhead_hypotheses.remove(ref_ro);
			m_arrowhead_hypotheses.add(alt_ro);

			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());
	
			Arrowhead arrowhead = (Arrowhead)ref_ro;
                        RufConcreteObject shaft = (RufConcreteObject) arrowhead.getShaft();

			if (shaft != null) {
				// With a shaft present, the arrowhead is kept out of the set, so removeAll below
				// leaves it among the primary objects.
				ref_ro_support_atoms.remove(arrowhead);
			}

			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof PenStroke) && (alt_ro instanceof ArcGraphicObject)) {
			// A lone pen stroke is its own primary object, so it is swapped directly instead of
			// through support atoms.
			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}
		else if ((ref_ro instanceof TextObject) && (alt_ro instanceof StringGraphicObject)) {
			m_text_object_hypotheses.remove(ref_ro);
			m_text_object_hypotheses.add(alt_ro);

			HashSet ref_ro_support_atoms = Util.dListToHashSet(ref_ro.getSupportAtoms());
	
			m_primary_object_hs.removeAll(ref_ro_support_atoms);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		// refinement direction
		if ((ref_ro instanceof ClosedGraphicObject) && (alt_ro instanceof ClosedPathObject)) {

			// roughenObjects passes the formal object as ref_ro, so it lands in this chain: the
			// formal object leaves the primary objects and the informal object's support atoms
			// return. This chain is a separate if, not an else of the chain above.
			m_closed_path_object_hypotheses.remove(ref_ro);
			m_closed_path_object_hypotheses.add(alt_ro);
		
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());

			m_primary_object_hs.remove(ref_ro);
			// Atoms already made primary by roughenObjects are not duplicated, since the set
			// ignores repeats.
			m_primary_object_hs.addAll(alt_ro_support_atoms);

			alt_ro.setSelfSelectable(true);
		
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof PolylineGraphicObject) && (alt_ro instanceof CurvilinearObject)) {
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());

			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.addAll(alt_ro_support_atoms);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof ArrowheadGraphicObject) && (alt_ro instanceof Arrowhead)) {
			m_arrowhead_hypotheses.remove(ref_ro);
			m_arrowhead_hypotheses.add(alt_ro);
	
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());
	
			Arrowhead arrowhead = (Arrowhead)alt_ro;
                        RufConcreteObject shaft = (RufConcreteObject) arrowhead.getShaft();
	
			if (shaft != null) {
				// With a shaft present, the arrowhead is kept out of the set, so addAll below does
				// not add it to the primary objects.
				alt_ro_support_atoms.remove(arrowhead);
			}
	
			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.addAll(alt_ro_support_atoms);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof ArcGraphicObject) && (alt_ro instanceof PenStroke)) {
			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.add(alt_ro);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);
		}

		else if ((ref_ro instanceof StringGraphicObject) && (alt_ro instanceof TextObject)) {
			m_text_object_hypotheses.remove(ref_ro);
			m_text_object_hypotheses.add(alt_ro);

			// take out the raw object, add in the supports of the refined one
			HashSet alt_ro_support_atoms = Util.dListToHashSet(alt_ro.getSupportAtoms());

			m_primary_object_hs.remove(ref_ro);
			m_primary_object_hs.addAll(alt_ro_support_atoms);
			alt_ro.setSelfSelectable(true);
			m_accepted_groups.remove(ref_ro);
			m_accepted_groups.add(alt_ro);

		}
	}

/*
 * Ejects the given groups: drops the roles their supports play in them,
 * removes them from the selectables of their supports and of the alternate
 * primary objects, and removes them as obsolete groups.
 */
	public void ejectGroups(DList ejected_ros) {

		// Supports are gathered before any relation is removed, and every later step works on this
		// list. The groups themselves are removed last, after all references to them are cleared.
		DList support_ros = Util.hashSetToDList( RufObject.collectROsDirectSupportObjectsRecursively(ejected_ros));

		// get rid of relations pointing to these objects - get rid of roles
		RufObject.removeAllObjectsRelationsToTargetObjects(support_ros, "Role", ejected_ros);

		// get rid of references to these among the selectables of their supports
		RufObject.removeObsoleteSelectablesFromObjectsSelectablesLists(support_ros, ejected_ros);

		// and then from the alternate primary objects
		RufObject.removeObsoleteSelectablesFromObjectsSelectablesLists(Util.hashSetToDList(m_alternate_primary_object_hs), ejected_ros);

		removeObsoleteGroups(ejected_ros);

DebugOutput.println("ejected_ros: ");
Util.printRawList(ejected_ros);
	}


     public static void performHandwritingRecognitionOnCOsPenStrokeTextObjects(DList toortf_list) {
                Enumeration iterator = toortf_list.elements();
                while (iterator.hasMoreElements()) {
                        TextObject to = (TextObject)iterator.nextElement();
                        // Only objects scoring below -100 are sent to recognition, and every
                        // element must be a TextObject.
                        if (to.getLooksLikeTextScore() < -100) {
DebugOutput.println("calling hw recognition on " + to.toString());
                                performHandwritingRecognitionOnPenStrokeTextObject(to);
                        }
                }
        }


public static void performHandwritingRecognitionOnPenStrokeTextObject(TextObject to) {

        // A non-negative score marks an object already recognized, since every score set below is
        // positive.
        if (to.getLooksLikeTextScore() >= 0) {
                DebugOutput.println(to.toString() + " has already had Handwriting Recognition done");
                return;
        }

        DList ipsod_support = to.getSupportAtoms();
        // Recognition runs only when every support atom is a pen stroke or dot; otherwise the
        // score is left as it was.
        if (!areAllRCOsIPSODs(ipsod_support)) {
                return;
        }
        // assemble the PenPath list
        DList penpath_list = assemblePenPathListForTextGroupIPSODs(ipsod_support);
        if (penpath_list == null) {
                DebugOutput.println("assemblePenPathListForTextGroupIPSODs returned null");
                return;
        }

	String text_result = ms_ms_hw_reco.getRecognitionResult(penpath_list);
	// Read right after the result from the same shared static recognizer, so it belongs to this
	// recognition call.
	String confidence_string = ms_ms_hw_reco.getLastResultConfidence();

        DebugOutput.println("recognition result for " + penpath_list.size() +
                          	" strokes: \"" + text_result + "\" confidence: " + confidence_string);

	// hw confidence can be Poor, Intermediate, or Strong

	double confidence;
	if (confidence_string.equals("Poor")) {
        	confidence = .01;
	}
	else if (confidence_string.equals("Strong")) {
		confidence = .9;
	}
	else if (confidence_string.equals("Intermediate")) {
		confidence = .5;
	}
	else {
                // An unknown confidence string is scored like Intermediate.
                DebugOutput.println("hw confidence string " + confidence_string + " not recognized");
        	confidence = .5;
	}
        to.setAttributedText(text_result);

        // include extra for length
        double looks_like_text_score = confidence + (.001 * text_result.length());
        to.setLooksLikeTextScore(looks_like_text_score);
}


	public static DList assemblePenPathListForTextGroupIPSODs(HashSet ipsod_hs) {

		// Converted to a list so it can be sorted, since a HashSet has no fixed order.
		DList ipsod_list = Util.hashSetToDList(ipsod_hs);

		return assemblePenPathListForTextGroupIPSODs(ipsod_list);
	}


        public static DList assemblePenPathListForTextGroupIPSODs(DList ipsod_list) {

                DList penpath_list = new DList();
                DList successive_penpath_list = new DList();

		 // Sorts the caller's list in place, so the caller sees it reordered afterwards. Gluing
		 // only ever joins neighbours in this order.
		 Sorting.sort(ipsod_list, m_first_point_time_comparator);

        	Enumeration iterator = ipsod_list.elements();

		if (iterator == null) {
			return null;
		}

		// glue together temporally consecutive PenPaths whose ends meet
		IPenStrokeOrDot ipsod = (IPenStrokeOrDot) iterator.nextElement();
                PenPath this_penpath = ipsod.getPenPath();

        	successive_penpath_list.add(this_penpath);
		while (iterator.hasMoreElements()) {
			PenPath last_penpath = this_penpath;

                        ipsod = (IPenStrokeOrDot) iterator.nextElement();
                        this_penpath = ipsod.getPenPath();

 // A run continues only while the previous path's head point exactly equals this path's tail
 // point. The float coordinates are compared with ==, so a gap of any size starts a new run.
 // Example: sorted strokes A, B, C, where A's head equals B's tail but B's head differs from C's
 // tail, give two paths, A+B and C.
 if ((last_penpath.getHeadPoint().getXf() == this_penpath.getTailPoint().getXf()) &&
  ( last_penpath.getHeadPoint().getYf() == this_penpath.getTailPoint().getYf())) {
                                successive_penpath_list.add(this_penpath);
                                continue;
                        }
                        else { // assemble them
				if (successive_penpath_list.size() == 1) {
					penpath_list.add(successive_penpath_list.at(0));
				}
				else {
					PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                                	penpath_list.add(appended_penpath);
				}
                                successive_penpath_list = new DList();
                                successive_penpath_list.add(this_penpath);

                        }

		}
		// Flushes the last run, which the loop never closes; from the first element on, the run
		// always holds at least one path.
		if (successive_penpath_list.size() == 1) { 
			penpath_list.add(successive_penpath_list.at(0));
		}
                else if (successive_penpath_list.size() > 1) {
                        PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                        penpath_list.add(appended_penpath);
                }

                return penpath_list;
        }

        /**
         * Same gluing as assemblePenPathListForTextGroupIPSODs, but over PenPaths directly. It
         * also sorts pp_list in place and needs at least one element.
         */
        public static DList reGluePenPaths(DList pp_list) {

                DList penpath_list = new DList();
                DList successive_penpath_list = new DList();

                 Sorting.sort(pp_list, m_first_point_time_comparator);

                Enumeration iterator = pp_list.elements();

                if (iterator == null) {
                        return null;
                }

                // glue together temporally consecutive PenPaths whose ends meet
                PenPath this_penpath = (PenPath) iterator.nextElement();

                successive_penpath_list.add(this_penpath);
                while (iterator.hasMoreElements()) {
                        PenPath last_penpath = this_penpath;

                        this_penpath = (PenPath) iterator.nextElement();

 if ((last_penpath.getHeadPoint().getXf() == this_penpath.getTailPoint().getXf()) &&
  ( last_penpath.getHeadPoint().getYf() == this_penpath.getTailPoint().getYf())) {
                                successive_penpath_list.add(this_penpath);
                                continue;
                        }
                        else { // assemble them
                                if (successive_penpath_list.size() == 1) {
                                        penpath_list.add(successive_penpath_list.at(0));
                                }
                                else {
                                        PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                                        penpath_list.add(appended_penpath);
                                }
                                successive_penpath_list = new DList();
                                successive_penpath_list.add(this_penpath);

                        }

                }
                if (successive_penpath_list.size() == 1) {
                        penpath_list.add(successive_penpath_list.at(0));
                }
                else if (successive_penpath_list.size() > 1) {
                        PenPath appended_penpath = PenPath.appendPenPaths(successive_penpath_list);
                        penpath_list.add(appended_penpath);
                }

                return penpath_list;
        }


        /**
         * An empty list returns true.
         */
        public static boolean areAllRCOsIPSODs(DList rco_list) {
                Enumeration iterator = rco_list.elements();
                while (iterator.hasMoreElements()) {
                        if (!(iterator.nextElement() instanceof IPenStrokeOrDot)) {
                        	return false;
			}
                }
                return true;
        }


}
