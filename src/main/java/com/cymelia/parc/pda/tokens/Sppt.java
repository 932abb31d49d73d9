/*
 * Runs a line-art analysis over curvilinear objects and writes the result into a RufSpace.
 * simpleLineArtStructure1 finds closed paths and keeps the dominant ones through
 * extractDominantClosureObjects. It then regroups the leftover strokes in two rounds of end
 * linking and curve-chain grouping, and sifts containment. Each stage's list is left in fields of
 * s rather than returned. doit, scanToPPT and scanToPPT2 call it first and only then read s.dcpos,
 * s.containments and s.possible_containees, so that call order is required.
 * writeObjectsToOldRufSpace packs the top-level objects under one alternative that has a rough
 * choice and a formal choice.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.relations.ClosedPathSupportRole;
import com.cymelia.parc.pda.relations.RelatedInterpretationRelation;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.ruf.RufAlternative;
import com.cymelia.parc.pda.ruf.RufChoice;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 *  Class for coordinating execution of PaperPDA algorithms
 *
 */
public class Sppt
{
	public static DList db_vrss;
	public static DList db_boss;
	public static DList db_bors;
	public static DList db_borps;
	public static DList db_bors2;
        public static DList db_bors3;
        public static DList db_borps3;
        public static DList db_bors4;
        public static DList db_borps4;
        public static DList db_bors5;
        public static DList db_borps5;
	public static DList db_wgrs;
	public static DList db_bors6;
	public static DList db_sc;
	public static DList db_sc0802;

	
	
	public Sppt( ) { } // dummy constructor

	/**
	 * Builds structure from co_list in stages, where each stage reads the output of the one before
	 * it. Setting tell turns on debug printing, token viewing and pauses between stages.
	 */
	public static void simpleLineArtStructure1 (DList co_list, boolean tell)
	{
		DList cpo_list        = ClosedPathObject.findClosedPathObjects (co_list, 0);
		s.cpos = cpo_list;
		// Support roles must be recorded before extraction, because extractDominantClosureObjects
		// reads each supporting co's ClosedPathSupportRole relations to decide which cpos are
		// already covered.
		ClosedPathObject.tellCPOsSupportingCOsAboutTheirSupportRoles (cpo_list);
		// will get a list of all cos used to support dominant cpos
		DList gobbled_cos      = new DList();
		// gobbled_cos is filled here as a second output: every co used to support a cpo that was
		// extracted.
		DList dominant_cpos = extractDominantClosureObjects (cpo_list, gobbled_cos, false);
		s.dcpos = dominant_cpos;
		DList ungobbled_cos  = new DList();
		Enumeration iterator  = co_list.elements();
		if (tell) DebugOutput.println (String.valueOf (gobbled_cos.size()) + " gobbled cos out of " + co_list.size() + "total");
		// Keeps the strokes that no dominant cpo used, in co_list order. indexOf is a linear scan,
		// so this loop is quadratic in list size.
		while (iterator.hasMoreElements ()) {
			CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
			if (gobbled_cos.indexOf (co) == -1) {
				ungobbled_cos.add (co);
			}
		}

		s.ungobbled_cos = ungobbled_cos;

		if (tell) {
			DebugOutput.println (String.valueOf (dominant_cpos.size()) + " extracted groups in blue, " + 
                                  String.valueOf (ungobbled_cos.size()) + " ungobbled cos in green");
			s.viewTokens (co_list);
			s.viewTokens (dominant_cpos, 2, s.blue);
			s.viewTokens (ungobbled_cos, 8, s.green);
			s.pause();
		}

		// The ends of the leftover strokes are indexed and their old links cleared, so the end
		// links built below start from nothing.
		DList        ends_list = CurvilinearObject.gatherICOsEnds_dl(ungobbled_cos);

		RufObject[] ends_garray = RufObject.gindexTokens(ends_list);
		RufObject.clearLinks(ends_list);

		// Ends are grouped into local transitive closures, and simple end links and assertive
		// relations are set inside each closure. The grouping call below chains strokes through
		// these links using the unambiguous alignment spec.
		DList ends_trclosures = SimpleEndLink.formLocalTrclosuresOfRelatedEnds(ends_list, 0);

		SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
		SimpleEndLink.establishAssertiveRelationsForLocalTrclosures(ends_trclosures, 0);
		DList alignment_cos = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL(ungobbled_cos, CurveChainGroup.ms_unambiguous_alignment_grouping_group_spec);
		s.cpos2 = alignment_cos;

		if (tell) {
			s.viewTokens (alignment_cos, 2, s.orange);
			DebugOutput.println (String.valueOf (alignment_cos.size()) + " alignment_cos in s.cpos2");
			s.pause();
		}

		// The second round repeats end linking on the aligned objects and adds extended path
		// assertion links. This lets grouping with the extended path spec join the chains further
		// into open paths.
		ends_list = CurvilinearObject.gatherICOsEnds_dl(alignment_cos);
		ends_garray = RufObject.gindexTokens(ends_list);
		RufObject.clearLinks(ends_list);

		ends_trclosures = SimpleEndLink.formLocalTrclosuresOfRelatedEnds(ends_list, 0);
		SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
		SimpleEndLink.establishAssertiveRelationsForLocalTrclosures(ends_trclosures, 0);
		SimpleEndLink.establishExtendedPathAssertionLinksForEnds(ends_list);
		DList open_path_cos = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL(alignment_cos, CurveChainGroup.extended_path_grouping_group_spec);
		s.cpos3 = open_path_cos;

		if (tell) {
			DebugOutput.println (String.valueOf (open_path_cos.size()) + " open_path_cos in s.cpos3");
			s.viewTokens (open_path_cos, 2, s.magenta);
		}

		CurveChainGroup.structureObjectsForStraightPathSupport (dominant_cpos);
		
		s.open_path_cos = open_path_cos;
		s.dominant_cpos = dominant_cpos;

		// Open paths and dominant closed paths are both candidates to be contained, but only
		// dominant cpos are tried as containers.
		DList possible_containees = Util.append (open_path_cos, dominant_cpos);
		s.possible_containees = possible_containees;
		DList containment_objects = ContainmentObject.siftContainmentRelations (dominant_cpos, possible_containees, true);

		s.containments = containment_objects;

	}


	/**
	 * Fits a graphic object to each cpo's path, which is cast to Polygon, and marks the pair as
	 * related interpretations. Cpos whose fit returns null are left out, so the result keeps
	 * cpo_list order but can be shorter.
	 */
	public static DList fitAndAssociateGraphicObjectsWithClosedPathObjects (DList cpo_list)
	{
		DList graphic_objects = new DList();
		Enumeration iterator = cpo_list.elements();
		while (iterator.hasMoreElements()) {
			ClosedPathObject cpo = (ClosedPathObject) iterator.nextElement();
			GraphicObject go = GraphicObject.fitGraphicObjectToPolygon ((Polygon) cpo.getPath());
			if (go != null) {
				RelatedInterpretationRelation.tellObjectsThatTheyAreRelatedInterps (cpo, go);
				graphic_objects.add (go);
			}
		}

		return graphic_objects;
	}



	/**
	 * Makes a greedy choice of closed paths that share no strokes. Outside-type cpos are taken
	 * first, then inside-type, each group in the order set by ClosedPathObjectScorePredicate.
	 * Taking a cpo marks every cpo supported by any of its cos as dealt with, and a dealt-with cpo
	 * is never taken later. Its cos are added to gobbled_cos without duplicates. Example: if A and
	 * B share a stroke and A sorts first, A is extracted and B is skipped.
	 */
	public static DList extractDominantClosureObjects (DList cpo_list, DList gobbled_cos, boolean tell)
	{
		DList inside_cpos    = new DList();
		DList outside_cpos   = new DList();
		DList dealt_with_cpos = new DList();
		DList extracted_cpos  = new DList();

		BinaryPredicate cpo_score_predicate = new ClosedPathObjectScorePredicate();
		Enumeration cpos_iterator = cpo_list.elements();
		while (cpos_iterator.hasMoreElements ()) {
			ClosedPathObject cpo = (ClosedPathObject) cpos_iterator.nextElement();
			// Cpos whose group spec is neither OUTSIDE nor INSIDE are only logged and take no
			// further part.
			if (((ClosedPathGroupSpec) cpo.getGroup().getGroupSpec()).getInsideOutside() == ClosedPathGroupSpec.OUTSIDE) {
				outside_cpos.add (cpo);
			}
			else if (((ClosedPathGroupSpec) cpo.getGroup().getGroupSpec()).getInsideOutside() == ClosedPathGroupSpec.INSIDE) {
				inside_cpos.add (cpo);
			}
			else {
				DebugOutput.println ("unknown inside/outside for cpo " + cpo.toString());
			}
		}

		Sorting.sort (inside_cpos,  cpo_score_predicate);
		Sorting.sort (outside_cpos, cpo_score_predicate);

		if (tell) {
			DebugOutput.println ("extractDominantClosureObjects");
			DebugOutput.println (String.valueOf (outside_cpos.size()) + " outside_cpos, " + 
                                  String.valueOf (inside_cpos.size())  + " inside_cpos");
		}

		// Outside cpos are handled first, so they win any stroke they share with an inside cpo.
		cpos_iterator = outside_cpos.elements();
		while (cpos_iterator.hasMoreElements ()) {
			ClosedPathObject cpo = (ClosedPathObject) cpos_iterator.nextElement();
			if (dealt_with_cpos.indexOf (cpo) == -1) {
				extracted_cpos.add (cpo);
				if (tell) DebugOutput.println ("o adding " + cpo.toString() + " to extracted_cpos");
				Enumeration co_iterator = cpo.getDirectSupportObjects().elements();
				while (co_iterator.hasMoreElements ()) {
					CurvilinearObject co = (CurvilinearObject) co_iterator.nextElement();
					Enumeration support_roles_iterator = co.getRelationsOfType("ClosedPathSupportRole").elements();
					if (tell) {
						DebugOutput.println ("supporting token " + co.toString() + " supports " + 
                                          String.valueOf (co.getRelationsOfType("ClosedPathSupportRole").size()) + " cpos");
					}

					while (support_roles_iterator.hasMoreElements ()) {
						ClosedPathSupportRole cpsu = (ClosedPathSupportRole) support_roles_iterator.nextElement();
						ClosedPathObject dealt_with_cpo = cpsu.getSupportedCPO();
						if (dealt_with_cpos.indexOf (dealt_with_cpo) == -1) {
							dealt_with_cpos.add (dealt_with_cpo);
						}
					}
	
					// gobbled_cos belongs to the caller and may already hold entries. This check
					// keeps it free of duplicates.
					if (gobbled_cos.indexOf (co) == -1) {
						gobbled_cos.add (co);
					}
				}
			}
		}

		cpos_iterator = inside_cpos.elements();
		while (cpos_iterator.hasMoreElements ()) {
			ClosedPathObject cpo = (ClosedPathObject) cpos_iterator.nextElement();
			if (dealt_with_cpos.indexOf (cpo) == -1) {
				extracted_cpos.add (cpo);
				if (tell) DebugOutput.println ("i adding " + cpo.toString() + " to extracted_cpos");
				Enumeration co_iterator = cpo.getDirectSupportObjects().elements();
				while (co_iterator.hasMoreElements ()) {
					CurvilinearObject co = (CurvilinearObject) co_iterator.nextElement();
					Enumeration support_roles_iterator = co.getRelationsOfType("ClosedPathSupportRole").elements();
					while (support_roles_iterator.hasMoreElements ()) {
						ClosedPathSupportRole cpsu = (ClosedPathSupportRole) support_roles_iterator.nextElement();
						ClosedPathObject dealt_with_cpo = cpsu.getSupportedCPO();
						if (dealt_with_cpos.indexOf (dealt_with_cpo) == -1) {
							dealt_with_cpos.add (dealt_with_cpo);
						}
					}
	
					if (gobbled_cos.indexOf (co) == -1) 
						gobbled_cos.add (co);
				}
			}
		}

		return extracted_cpos;
	}


	/**
	 * Does the same split and sort as the start of extractDominantClosureObjects but without
	 * extraction. Index 0 holds the outside cpos and index 1 the inside cpos. Cpos of unknown side
	 * are logged and dropped.
	 */
	static public DList[] separateOutsideAndInsideCPOs (DList cpo_list)
	{
		DList inside_cpos    = new DList();
		DList outside_cpos   = new DList();
		DList dealt_with_cpos = new DList();
		DList extracted_cpos  = new DList();

		DList[] return_dlist = new DList[2];
		BinaryPredicate cpo_score_predicate = new ClosedPathObjectScorePredicate();
		Enumeration cpos_iterator = cpo_list.elements();
		while (cpos_iterator.hasMoreElements ())
                {
			ClosedPathObject cpo = (ClosedPathObject) cpos_iterator.nextElement();
			if (((ClosedPathGroupSpec) cpo.getGroup().getGroupSpec()).getInsideOutside() == ClosedPathGroupSpec.OUTSIDE) {
				outside_cpos.add (cpo);
			}
			else if (((ClosedPathGroupSpec) cpo.getGroup().getGroupSpec()).getInsideOutside() == ClosedPathGroupSpec.INSIDE) 
                        {
				inside_cpos.add (cpo);
			}
			else {
				DebugOutput.println ("unknown inside/outside for cpo " + 
                                          cpo.toString());
			}
		}

		Sorting.sort (inside_cpos,  cpo_score_predicate);
		Sorting.sort (outside_cpos, cpo_score_predicate);
                return_dlist[0] = outside_cpos;
                return_dlist[1] = inside_cpos;

		return return_dlist;

	}

        /**
         * Builds a RufSpace of the given size with one alternative holding two choices, rough and
         * formal. Each top-level object is written twice, once at each level. Its node is linked
         * both ways to the matching choice, just as each choice is linked both ways to the
         * alternative.
         */
        static public RufSpace writeObjectsToOldRufSpace(
                DList object_list,int image_width,int image_height)
        {
	        RufSpace      m_space        = new RufSpace(image_width,image_height);
	        RufAlternative oldruf_alternative = new RufAlternative();
	        RufChoice      oldruf_rough_choice = new RufChoice();
                oldruf_alternative.addConstituent (oldruf_rough_choice);
                oldruf_rough_choice.addConstituentOf (oldruf_alternative);

	        RufChoice      oldruf_formal_choice = new RufChoice();
                oldruf_alternative.addConstituent (oldruf_formal_choice);
                oldruf_formal_choice.addConstituentOf (oldruf_alternative);

	        Enumeration       iterator = object_list.elements();
	        while (iterator.hasMoreElements ())
                {
		        RufObject ruf_object = 
                                (RufObject) iterator.nextElement();

		        // write objects that are not themselves embedded within another object
		        // their content will be written indirectly via the writing of their 
                        // containers

		        if ((ruf_object.getRelationsOfType("ContaineeRole") != null) || 
                            (ruf_object.getRelationsOfType("ContainerRole") != null)) {
			        continue;
		        }

		        DebugOutput.println ("****writing top level object " + ruf_object.toString() + " to ruf space");

	                 RufTreeNode oldruf_rough_object = 
                                 ruf_object.writeObjectToRufSpace(m_space, RufObject.sm_i_ROUGH);
                         oldruf_rough_choice.addConstituent (oldruf_rough_object);
                         oldruf_rough_object.addConstituentOf (oldruf_rough_choice);


	                 RufTreeNode oldruf_formal_object = 
                                 ruf_object.writeObjectToRufSpace(m_space, RufObject.sm_i_FORMAL);
                         oldruf_formal_choice.addConstituent (oldruf_formal_object);
                         oldruf_formal_object.addConstituentOf (oldruf_formal_choice);

                }

                // The alternative is added to the space only after every object has been attached
                // to its choices.
                m_space.addAlternative (oldruf_alternative);
	        return m_space;
        }


	// scan from co_list to oldruf space
	static public RufSpace doit (DList co_list)
	{
		// Must run first, because the lines below read the lists it leaves in s.dcpos,
		// s.containments and s.possible_containees.
		simpleLineArtStructure1 (co_list, false);
		
		DList graphic_objects   = fitAndAssociateGraphicObjectsWithClosedPathObjects (s.dcpos);

		DList object_list = Util.append (s.containments, s.possible_containees);
		// Uses a fixed 1100 by 900 space, the same as the scan entry points.
		RufSpace ruf_space = writeObjectsToOldRufSpace (object_list, 1100, 900);

		return ruf_space;
	}
	

        // in:   full cooked bitmap
        // out:  full old ruf output 
        static public RufSpace scanToPPT (Bitmap bitmap)
        {
	        // Element 0 holds bitmap objects and element 1 curvilinear objects. Only the
	        // curvilinear objects go on, after clearly joined stroke fragments are repaired.
	        DList[] bos_and_cos = s.getBOsAndCOsSeparate (bitmap);
	        DList bos  = bos_and_cos[0];
	        DList cos  = bos_and_cos[1];
		CurvilinearObject.repairClearlyJoinedStrokeFragments (cos);
	        simpleLineArtStructure1 (cos, false);
	        fitAndAssociateGraphicObjectsWithClosedPathObjects (s.dcpos);
	        DList object_list = Util.append (s.containments, s.possible_containees);
	        RufSpace ruf_space = writeObjectsToOldRufSpace (object_list, 
                                                               1100, 900);
                return ruf_space;
        }


	/**
         *  Returns a dlist of isolated bitmap objects
         *  from a list of BitmapObject and a list of BORivers
         */
	static public DList findIsolatedBitmapObjects( DList bos,
                                                       DList text_run_bors )
	{
                DList isolated_bos = (DList) bos.clone();

                Enumeration iterator = text_run_bors.elements();
                while( iterator.hasMoreElements() )
                {
                        BORiver text_run_bor = (BORiver) iterator.nextElement();

                        // remove isolated bos
                        Enumeration iter2 =
                                text_run_bor.m_isolated_member_bo_list.elements();
			while (iter2.hasMoreElements()) {
				BitmapObject bo = (BitmapObject) iter2.nextElement();
				isolated_bos.remove( bo );
			}

                        // remove each string of bitmap objects in word bors
                        iter2 =
                                text_run_bor.m_member_bo_river_list.elements();
			while (iter2.hasMoreElements()) {
				BORiver word_bor = (BORiver) iter2.nextElement();
                        
                                // remove each bo
                                Enumeration iter3 =
                                        word_bor.m_member_bo_list.elements();
			        while (iter3.hasMoreElements()) {
				        BitmapObject bo = (BitmapObject) iter3.nextElement();
				        isolated_bos.remove( bo );
			        }
                        }
                }

                return isolated_bos;
        }


        // in:   full cooked bitmap
        // out:  full old ruf output 
        static public RufSpace scanToPPT2 (Bitmap bitmap)
        {
	        // Unlike scanToPPT, this splits bos and cos with the old method and does not repair
	        // stroke fragments.
	        DList[] bocos = s.getBOsAndCOsOldMethod (bitmap);
	        DList bos  = bocos[0];
	        DList crvos  = bocos[1];
	        simpleLineArtStructure1 (crvos, false);
	        fitAndAssociateGraphicObjectsWithClosedPathObjects (s.dcpos);
	        DList object_list = 
                        Util.append (s.containments, s.possible_containees);
	        RufSpace ruf_space = writeObjectsToOldRufSpace (object_list, 1100, 900);
                return ruf_space;
        }
}
