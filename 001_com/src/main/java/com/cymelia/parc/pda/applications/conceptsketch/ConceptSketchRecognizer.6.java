package com.cymelia.parc.pda.applications.conceptsketch;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ICurvilinearConnectorTerminator;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ArcGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ArrowheadGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Turns pen strokes into hypotheses and accepted groups, and replaces selected accepted groups
 * with formal graphic objects. The changes are reported as an XML add/remove string.
 */
public class ConceptSketchRecognizer extends
		PPDRoot
		implements IConceptSketchRecognizer, Runnable {
			

    /** 
	 * The primary set of stroke objects to be recognized.
	 */
	public HashSet m_primary_object_hs;

	/**
	 * Receives the support atoms taken out of the primary set when their objects are formalized.
	 */
	public HashSet m_alternate_primary_object_hs;

    public DList m_previously_selected_objects = new DList();

    public Hashtable m_object_hashtable;

    
	public DList m_all_group_hypotheses;
	/**
	 * formalizeObjects shrinks this set as groups and their support are formalized. Selectability
	 * of the hypotheses follows it.
	 */
	public DList m_accepted_groups;

	/**
	 * Returns the ITextObjects to keep among those fully supported by hs_atoms. The choice is made
	 * by score, so that no two kept objects share a support atom. StringGraphicObjects found
	 * directly in hs_atoms are candidates as well.
	 */
	public static DList searchForNonconflictingITextObjects(HashSet hs_atoms) {
		// hs_atoms is a set of atoms
		// only return ITextObjects formed by disjoint set of atomic support elements
		// pick the right ones based on scores

		DList all_itos = new DList();
		double score;
		HashSet all_supported_ros_hs = RufObject.gatherROsFullySupportedByAtoms(hs_atoms);
		HashSet sgos_hs = Util.returnObjectsOfType("StringGraphicObject", hs_atoms);
		all_supported_ros_hs.addAll(sgos_hs);
		Iterator supporteds_iterator = all_supported_ros_hs.iterator();
		while (supporteds_iterator.hasNext()) {
			RufObject ro = (RufObject)supporteds_iterator.next();
			if (ro instanceof ITextObject) {
				all_itos.add(ro);
			}
		} // end of iteration over fully-supported ROs
		
		int num_atoms = hs_atoms.size();
        int num_itos = all_itos.size();
        // With zero or one candidate there is nothing to conflict, so the list is returned as is,
        // without sorting or solving.
        if (num_itos <= 1) {
            return all_itos;
        }
        
        // Sorted by the looks-like-text score, which also sets the order of the debug score
        // listing below.
        Sorting.sort(all_itos,TextObject.m_looks_like_text_score_comparator);
		
		DebugOutput.println("TextObject scores:");
		for (int i=0;i<all_itos.size();i++) {
            DebugOutput.print(new StringBuilder(String.valueOf(((ITextObject)all_itos.at(i)).getScore())).append(" ").toString());
        }
		DebugOutput.println("");
		
		// Atoms are indexed first so that each atom's gindex can serve as its column in the
		// support matrix below. The ITOs are indexed next, and the returned array fixes the row
		// order that is used by the score array and the result flags.
		RufObject.gindexTokens(hs_atoms);
		RufObject[] gindexed_ito_array = RufObject.gindexTokens(all_itos);

		// support_relation_matrix[ito_index][po_index]
		boolean[][] support_relation_matrix = new boolean[num_itos][num_atoms];
		// Parallel to the matrix rows: entry i is the score of gindexed_ito_array[i].
		double[] ito_score_array = new double[num_itos];

		int ito_index;
		for (ito_index = 0; ito_index < num_itos; ito_index++) {
			ITextObject ito = (ITextObject) gindexed_ito_array[ito_index];
			Enumeration support_iterator = ito.getSupportAtoms().elements();
			while (support_iterator.hasMoreElements()) {
				RufConcreteObject atom = (RufConcreteObject) support_iterator.nextElement();
				// The column index stays inside num_atoms only while every support atom of an ITO
				// is one of hs_atoms. ROs gathered as fully supported by hs_atoms meet that rule.
				int po_index = atom.getGindex();
				support_relation_matrix[ito_index][po_index] = true;

			}
			score = ito.getScore();
			ito_score_array[ito_index] = score;
		}// end of iteration over ITOs

		// Returns one flag per matrix row, in gindexed_ito_array order. Only the accepted rows are
		// copied out below.
		boolean[] accepted_ito_array = searchForOptimalFlatGroupsWithDisjointSupport(support_relation_matrix, ito_score_array);
		
		// return a DList, not a boolean[]
		DList accepted_itos = new DList();
		for (ito_index = 0; ito_index < num_itos; ito_index++) {
			if (accepted_ito_array[ito_index]) {
				ITextObject accepted_ito = (ITextObject) gindexed_ito_array[ito_index];
				accepted_itos.add(accepted_ito);
			}
			
		} // end of iteration over ITOs
		return accepted_itos;

	}

    /**
     * Every hypothesis is marked selectable or not by membership in accepted_groups. Accepted ones
     * also make sure their atomic support lists them as a selectable.
     */
    public void setAsSelectableOnlyAcceptedObjects(DList all_group_hypotheses, DList accepted_groups) {
        // The accepted groups are copied into a hash set, so that each membership test is a lookup
        // instead of a list scan. The loop below does its adding in the update clause.
        HashSet accepted_groups_hs = new HashSet();
        for (Enumeration accepted_groups_iterator = accepted_groups.elements(); accepted_groups_iterator
                .hasMoreElements(); accepted_groups_hs.add(accepted_groups_iterator.nextElement())) {
        }
        for (Enumeration group_hypothesis_iterator = all_group_hypotheses.elements(); group_hypothesis_iterator
                .hasMoreElements();) {
            RufObject ro = (RufObject) group_hypothesis_iterator.nextElement();
            if (accepted_groups_hs.contains(ro)) {
                ro.setSelfSelectable(true);
                ro.ensureAtomicSupportHasThisROAsASelectable();
            } else {
                ro.setSelfSelectable(false);
            }
        }
    }

    /**
     * Each CPO receives the primary objects it encloses. A null or empty result is replaced by a
     * new empty set, so no CPO is left with null.
     */
    public void tellCPOsAboutStrokesTheyEnclose(DList cpos_to_consider) {
        for (Enumeration cpo_iterator = cpos_to_consider.elements(); cpo_iterator.hasMoreElements(); ) {
            ClosedPathObject cpo = (ClosedPathObject) cpo_iterator.nextElement();
            HashSet this_cpo_enclosed_ipsods = cpo.returnEnclosedObjects(m_primary_object_hs);
            if (this_cpo_enclosed_ipsods==null || this_cpo_enclosed_ipsods.size()==0) {
                cpo.setEnclosedObjects(new HashSet());
            } else {
                cpo.setEnclosedObjects(this_cpo_enclosed_ipsods);
            }
        }

    }
    
    /** the MS Handwriting Recognition Client */
    public static MicrosoftHandwritingReco ms_ms_hw_reco = new MicrosoftHandwritingReco();

	public static void setHWRecUseTimingData(boolean val) {
		ms_ms_hw_reco.setUseTimingData(val);
	}
	
	
    public static DList m_last_penpath_list;
    
	@Override
	public String formalizeObjects(int[] ppd_id_array) {
		DList ipsod_list = lookupObjectsForIds(ppd_id_array);
        // The previous selection is cleared before each formalizing pass.
        m_previously_selected_objects = new DList();
        return formalizeObjects(ipsod_list);
	}

    /**
     * Formalizes the accepted groups fully supported by ipsod_list and returns the XML describing
     * the objects added and removed.
     */
    public String formalizeObjects(DList ipsod_list) {
		DebugOutput.println("\n****formalizeObjects ");
        Util.printRawList(ipsod_list);
        DList support_atoms_to_remove = new DList();
        DList fully_supported = RufObject.gatherROsFullySupportedByAtoms(ipsod_list);
        // Only accepted groups that lie entirely within the selection are candidates for
        // formalizing.
        fully_supported = Util.setIntersection(fully_supported, m_accepted_groups);
        DebugOutput.println(" fully_supported_rcos:");
        Util.printRawList(fully_supported);
        DList partially_supported_ros = Util.hashSetToDList(
            RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(ipsod_list) );
        // Groups that touch the selection but were never accepted are ejected before any formal
        // objects are made.
        DList ejected_ros = Util.setDifference(partially_supported_ros, m_accepted_groups);

        ejectGroups(ejected_ros);
        DList groups = new DList();
        
        RufConcreteObject go;
        for (Enumeration go_iterator = fully_supported.elements(); go_iterator
                .hasMoreElements(); ) {
            go = (RufConcreteObject) go_iterator.nextElement();
            DebugOutput.println(new StringBuilder("considering rco ").append(go.toString()).toString());
            // Closed paths, text and arrowheads are formalized whole. Their recursive support is
            // taken out of m_accepted_groups so that the pieces are not also treated as accepted
            // groups. A connector contributes only its connector graphic, and any other fully
            // supported object is left out.
            if (!(go instanceof ClosedPathObject) &&
                    !(go instanceof TextObject) && 
                    !(go instanceof Arrowhead)) {
                if (go instanceof CurvilinearConnector) {
                    ICurvilinearObject ico_connector_graphic = ((CurvilinearConnector) go).getConnectorGraphic();
                    if (ico_connector_graphic instanceof PenStroke) {
                        groups.add(ico_connector_graphic);
                        DebugOutput.println(new StringBuilder("BBB ").append(go.toString()).append("  formalizable_rcos:").toString());
                        Util.printRawList(groups);
                        
                    } else if (ico_connector_graphic instanceof CurvilinearObject) {
                        groups.add(ico_connector_graphic);
                        DebugOutput.println(new StringBuilder("BBB ").append(go.toString()).append("  formalizable_rcos:").toString());
                        Util.printRawList(groups);
                    }

                }
            } else {
                groups.add(go);
                m_accepted_groups.remove(go);
                HashSet formalizable_go_support = go.getAllSupportObjectsRecursively();
                m_accepted_groups = Util.setDifference(m_accepted_groups, Util.hashSetToDList(formalizable_go_support));
                DebugOutput.println(new StringBuilder("AAA ").append(go.toString()).append("    formalizatble_rcos:").toString());
                Util.printRawList(groups);
            }
        }// end of iteration over fully-supported accepted objects

        DList newly_formalized_grouping_objects = new DList();
        DList objects_to_formalize = new DList();

        DebugOutput.println("\n\n formalizable_rcos:");
        Util.printRawList(groups);
        
        for (Enumeration gos_iterator = groups.elements(); gos_iterator
                .hasMoreElements(); ) {
            RufConcreteObject gobj = (RufConcreteObject) gos_iterator
                    .nextElement();

            if (gobj instanceof ClosedPathObject) {
                ClosedPathObject cpo = (ClosedPathObject) gobj;
                objects_to_formalize.add(cpo);
                GraphicObject formal_graphic_object;
                OrderedSet afris = cpo.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
                // With no existing relation, a formal counterpart is made, made selectable with
                // the null object and itself as selectables, registered by id, and linked back.
                // Otherwise the counterpart linked earlier is reused, so formalizing twice does
                // not create a second one.
                if (afris == null || afris.size() == 0) {
                    formal_graphic_object = cpo.getFormalCounterpart();
                    formal_graphic_object.setSelfSelectable(true);
                    formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                    formal_graphic_object.addSelectable(formal_graphic_object);
                    newly_formalized_grouping_objects.add(formal_graphic_object);
                    m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                    AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(cpo,formal_graphic_object);
                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    formal_graphic_object = (GraphicObject) afri.getRelatedToObject();
                }

                DList this_go_support_atoms = cpo.getSupportAtoms();
                support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);

                // The formal object takes over the informal object's place in support and
                // hypothesis relations.
                swapSupportRoles(cpo, formal_graphic_object);
                swapRecognizerHypothesesRoles(cpo, formal_graphic_object);
            } else if (gobj instanceof ICurvilinearConnectorTerminator) {
                objects_to_formalize.add(gobj);
                GraphicObject formal_graphic_object = null;
                OrderedSet afris = gobj.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
                if (afris == null || afris.size() == 0) {
                    if (gobj instanceof Arrowhead) {
                        Arrowhead ah;
                        ah = (Arrowhead) gobj;

                        formal_graphic_object = new ArrowheadGraphicObject(ah);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(ah,formal_graphic_object);
                    } else {
                        // Only Arrowhead has a formal form. Other terminators get no counterpart
                        // and contribute no support atoms to remove.
                        DebugOutput.println("Can only formalize an Arrowhead ICurvilinearConnectorTerminator now ");
                        continue;
                    }
                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    formal_graphic_object = (GraphicObject) afri.getRelatedToObject();
                }
 
                if (formal_graphic_object!=null) {
                    swapSupportRoles(gobj, formal_graphic_object);
                    swapRecognizerHypothesesRoles(gobj, formal_graphic_object);
                    DList this_go_support_atoms = gobj.getSupportAtoms();
                    support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);
                }
            } else if (gobj instanceof ICurvilinearObject) {
                RufConcreteObject curvilinear_graphic_object = gobj;
                objects_to_formalize.add(curvilinear_graphic_object);
                GraphicObject formal_graphic_object;
                OrderedSet afris = curvilinear_graphic_object.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

                if (afris == null || afris.size() == 0) {
                    if (gobj instanceof PenStroke) {
                        ICurvilinearObject ico = (ICurvilinearObject) curvilinear_graphic_object;
                        Path path = ico.getPath();
                        Arc arc = path.fitArc();
                        formal_graphic_object = new ArcGraphicObject(arc);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(curvilinear_graphic_object,formal_graphic_object);
                    } else if (gobj instanceof CurvilinearObject) {
                        ICurvilinearObject co = (ICurvilinearObject) curvilinear_graphic_object;
                        Path path = co.getPath();
                        // This tolerance for splitAndMergeApproximate is repeated in the branch
                        // below. Keep both values equal if it changes.
                        float min_dist = 4;
                        Path polyline = path.splitAndMergeApproximate(min_dist);
                        formal_graphic_object = new PolylineGraphicObject(polyline);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(curvilinear_graphic_object,formal_graphic_object);
                    } else {
                        ICurvilinearObject ico = (ICurvilinearObject) curvilinear_graphic_object;
                        Path path = ico.getPath();
                        float min_dist = 4;
                        Path polyline = path.splitAndMergeApproximate(min_dist);
                        formal_graphic_object = new PolylineGraphicObject(polyline);
                        formal_graphic_object.setSelfSelectable(true);
                        formal_graphic_object.addSelectable(RufObject.m_null_ruf_object);
                        formal_graphic_object.addSelectable(formal_graphic_object);
                        newly_formalized_grouping_objects.add(formal_graphic_object);
                        m_object_hashtable.put(formal_graphic_object.getId(), formal_graphic_object);
                        AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(curvilinear_graphic_object,formal_graphic_object);
                    }
                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    formal_graphic_object = (GraphicObject) afri.getRelatedToObject();
                }
                
                swapSupportRoles(curvilinear_graphic_object,formal_graphic_object);
                swapRecognizerHypothesesRoles(curvilinear_graphic_object, formal_graphic_object);
                
                // An atomic curve is its own support atom, so the curve itself is the object
                // removed.
                if (curvilinear_graphic_object.getIsAtomic()) {
                    support_atoms_to_remove.add(curvilinear_graphic_object);
                } else {
                    DList this_go_support_atoms = curvilinear_graphic_object.getSupportAtoms();
                    support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);
                }
            } else if (gobj instanceof TextObject) {
                TextObject to = (TextObject) gobj;
                objects_to_formalize.add(to);
                m_accepted_groups.remove(to);
                StringGraphicObject formal_string_object;

                OrderedSet afris = to.getRelationsOfType("AlternativeFormalityRelatedInterpretation");

                if (afris == null || afris.size() == 0) {
                    formal_string_object = new StringGraphicObject(to);
                    
                    formal_string_object.setSelfSelectable(true);
                    formal_string_object.addSelectable(RufObject.m_null_ruf_object);
                    formal_string_object.addSelectable(formal_string_object);
                    newly_formalized_grouping_objects.add(formal_string_object);
                    m_object_hashtable.put(formal_string_object.getId(), formal_string_object);
                    AlternativeFormalityRelatedInterpretation.tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(to, formal_string_object);

                } else {
                    Enumeration afris_iterator = afris.elements();
                    AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
                    // A TextObject's counterpart is always a StringGraphicObject, so this cast
                    // relies on the relation having been made for text.
                    formal_string_object = (StringGraphicObject) afri.getRelatedToObject();
                }
                swapSupportRoles(to, formal_string_object);
                swapRecognizerHypothesesRoles(to, formal_string_object);

                DList this_go_support_atoms = to.getSupportAtoms();
                support_atoms_to_remove = Util.append(support_atoms_to_remove, this_go_support_atoms);
            } else {
                DebugOutput.println(new StringBuilder("object to formalize ").append(gobj.toString()).append(" not a PPDTextField or a ClosedPathObject ").toString());
            }
        } // end of iteration over gos
        
        // The selection is cleared before the XML is built, and selectability is reapplied
        // afterwards. That order matters because m_accepted_groups changed in the loops above.
        deselectAll();

        DebugOutput.println("newly_formalized_formalizable_rcos:");
        Util.printRawList(newly_formalized_grouping_objects);
        DebugOutput.println("rcos_to_formalize:");
        Util.printRawList(objects_to_formalize);
        
        String xml_string = composeXMLStringForFormalizing(newly_formalized_grouping_objects, objects_to_formalize, support_atoms_to_remove);
        // Selectability is recomputed from the updated accepted set, so groups whose support was
        // consumed stop being selectable.
        setAsSelectableOnlyAcceptedObjects( m_all_group_hypotheses, m_accepted_groups);
        return xml_string;
    }
    
    /**
     * The support atoms to remove must all be IPenStrokeOrDot, and every object to formalize must
     * already be linked to its counterpart.
     */
    public String composeXMLStringForFormalizing(DList newly_formalized_grouping_objects, DList objects_to_formalize, DList support_atoms_to_remove) {
        RufConcreteObject rco;
        int key_id;
        // The result is built as all new-object encodings first, then removals, then additions,
        // for example
        // "<xml>...<remove_object>17</remove_object>\n<add_object>42</add_object>\n</xml>".
        String xml_string = "<xml>";
        for (Enumeration newly_formalized_grouping_objects_iterator = newly_formalized_grouping_objects.elements(); newly_formalized_grouping_objects_iterator
                .hasMoreElements();) {
            GraphicObject newly_formalized_graphic_object = (GraphicObject) newly_formalized_grouping_objects_iterator.nextElement();
            String newly_added_object_xml_encoding = getXMLEncodingForNewlyAddedGraphicObject(newly_formalized_graphic_object);
            xml_string = xml_string.concat(newly_added_object_xml_encoding);
        }
        IPenStrokeOrDot support_ipsod;

        // remove the support atoms of these formal entities
        for (Enumeration support_stroke_iterator = support_atoms_to_remove
                .elements(); support_stroke_iterator.hasMoreElements();) {
            support_ipsod = (IPenStrokeOrDot) support_stroke_iterator
                    .nextElement();
            key_id = support_ipsod.getPenPath()
                    .getId();

            String remove_xml_string = new String(
                    "<remove_object>" + key_id + "</remove_object>\n");
            xml_string = xml_string.concat(remove_xml_string);

            removePrimaryObject( (RufConcreteObject) support_ipsod);
            m_alternate_primary_object_hs.add(support_ipsod);
        }

        // then add the formal counterparts of objects_to_formalize as primary objects
        for (Enumeration rco_iterator = objects_to_formalize.elements(); rco_iterator
                .hasMoreElements();) {
            rco = (RufConcreteObject) rco_iterator.nextElement();

            DebugOutput.println(new StringBuilder("object to formalize: ").append(rco.toString()).toString());
            // Every object here must already carry an AlternativeFormalityRelatedInterpretation,
            // either made or found in formalizeObjects. The first relation is taken as its formal
            // counterpart.
            OrderedSet afris = rco.getRelationsOfType("AlternativeFormalityRelatedInterpretation");
            Enumeration afris_iterator = afris.elements();
            AlternativeFormalityRelatedInterpretation afri = (AlternativeFormalityRelatedInterpretation) afris_iterator.nextElement();
            GraphicObject graphic_object_counterpart = (GraphicObject) afri.getRelatedToObject();
            addPrimaryObject(graphic_object_counterpart);

            key_id = graphic_object_counterpart.getId();
            String add_xml_string = new String("<add_object>" + key_id
                    + "</add_object>\n");
            xml_string = xml_string.concat(add_xml_string);
        }

        xml_string = xml_string.concat("</xml>");

        return xml_string;
    }
}
