package com.cymelia.parc.pda.formsparsing;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering2.TextColumnClusterNode;
import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;


/** Form parser based on IFieldModels.
*/


public class TemplateFormParser 
    extends PPDRoot
    implements IFormsParser
    {

	// Possible names of the field model used as the reference
	// for the patient name.
	public static String[] ms_possible_ref_sifm_name_list =
	{ 
	  "PatName", "HCFA_PatLast", "od_pat_name_l"
	};


	// Member fields.

	// The m_ifield_models registers the ArrayList of IFieldModel objects
	// used by this parser.
	public ArrayList<IFieldModel> m_ifield_models;

	// The m_to_left_neighbor (right_neighbor) HashMaps keep track 
	// of neighbors of ITextObjects.

	public HashMap<ITextObject, ITextObject> m_to_left_neighbor_map = new HashMap<ITextObject, ITextObject>();

	public HashMap<ITextObject, ITextObject> m_to_right_neighbor_map = new HashMap<ITextObject, ITextObject>();

	// Expected vertical offset from a field model's region to its
	// data zone, in pixels.
	public double m_field_to_zone_tl_expected_dy =
		m_field_to_zone_tl_expected_dy_inches * m_dpi;


	// Finder for Patient Name.

	// These member fields keep intermediate results of
	// 'findHCFAPatientNameZone' for debugging purposes.
	public DList m_find_patname_zone_tls_dl;

	public ArrayList<ITextField> m_find_patname_zone_text_columns;

	public ArrayList<ITextField> m_find_patname_zone_l_columns;

	public ArrayList<ITextField> m_find_patname_zone_all_columns;

	public ITextField m_find_patname_zone_winning_itf;

	// Tolerance and cost factor for the vertical displacement of a
	// data zone from where its field model expects it.
	public double m_target_y_loc_displacement_tol = 0.1 * m_dpi;
	/**
	 * Worked example: at 200 dpi the tolerance is 20 pixels, and each pixel beyond it costs 0.025.
	 */
	public double m_target_y_loc_displacement_cost_factor = 0.025;

	// The following method takes an ArrayList of TextObjects and
	// attempts to return the ITextField corresponding to the
	// Patient-name zone, or null if none is found.

	public ITextField findHCFAPatientNameZone(ArrayList<TextObject> text_objects)	
	{
		// First, form a DList from the passed ArrayList.
		DList tos_dl = Util.arrayListToDList(text_objects);

		// Set the interword distance ratio used when grouping
		// into text lines.
		TextLine.setDefaultCharHeightInterwordDistThresholdRatio(3.0F);


		DList tls_dl = TextColumn.formTextLinesFromITextObjects(tos_dl, 202);

		// Now set:
		m_find_patname_zone_tls_dl = tls_dl;

		// This is a static setting, like the TextLine ratio above, so it stays in effect for
		// clustering done after this call.
		TextColumnClusterNode.TextColumnClusterRule.setLineDistScoreFactor(5.0F);
		DList tcs_dl =
		 TextColumn.formCandidateColumnHypothesesBySimpleClustering2(
		 tls_dl, TextColumn.m_default_column_cluster_score_threshold);
		ArrayList text_columns = Util.dListToArrayList(tcs_dl);

		// Now, set:
		m_find_patname_zone_text_columns = text_columns;

		ArrayList l_columns =
			TextColumn.findLeftAlignGroupingsOfITextFields(tls_dl, false);

		// Now, set:
		m_find_patname_zone_l_columns = l_columns;

		ArrayList all_columns_mr =
			Util.setUnion(text_columns, l_columns);

		// The two groupings can produce the same field, so the union is deduplicated before
		// scoring.
		ArrayList all_columns = PPDTextField.eliminateRedundantITextFields(all_columns_mr);

		// Now, set:
		m_find_patname_zone_all_columns = all_columns;

		// One cost per candidate, in the iteration order of all_columns.
		// chooseTargetITextFieldFromCandidates reads it in that same order, so every candidate
		// must advance the index exactly once.
		double[] patname_text_pattern_match_cost_custom_feature_vector =
			new double[all_columns.size()];

		int patname_text_pattern_match_cost_custom_feature_vector_i = 0;

		// Add a custom score term, a penalty for not having the right text
		// pattern, among compatible candidate.
		SingleItemFieldModel patname_sifm =
			(SingleItemFieldModel)
			BaseFieldModel.getFieldModelWithName(m_ifield_models, 
			TemplateFormParser.ms_possible_ref_sifm_name_list);

		Iterator candidate_iterator = all_columns.iterator();
		while(candidate_iterator.hasNext())
		{
			ITextField patient_name_zone_itf =
				(ITextField) candidate_iterator.next();
			ITextField patient_name_zone_itf2 =
				possiblyPruneIncorrectTextLinesForPatientNameField(patient_name_zone_itf);
			ITextField topmost_tl;

			if(patient_name_zone_itf2 instanceof TextColumn)
			{
				TextColumn tc = (TextColumn) patient_name_zone_itf2;
				DList text_lines = tc.getTextLines();
				// An empty column still advances the index, so later costs stay aligned with their
				// candidates. Its slot keeps the default 0.0.
				if(text_lines.size() ==0)
				{
					++patname_text_pattern_match_cost_custom_feature_vector_i;
					continue;
				}

				Sorting.sort(text_lines, TokenGeometry.m_reading_order_comparator);
				topmost_tl = (ITextField) text_lines.at(0);
			}
			else
			{
				// The original candidate is used here because the pruning step returns null for
				// anything that is not a TextColumn.
				topmost_tl = patient_name_zone_itf;
			}

			double patient_name_itf_text_pattern_match_cost =
				fieldModelTextPatternMatchingScore(patname_sifm, topmost_tl);

			patname_text_pattern_match_cost_custom_feature_vector
			[patname_text_pattern_match_cost_custom_feature_vector_i] =
				patient_name_itf_text_pattern_match_cost;

			++patname_text_pattern_match_cost_custom_feature_vector_i;
		}


		// Passing true suppresses the tie warning when the tied candidates share their topmost
		// TextLine.
		ITextField patient_name_zone_itf = 
			chooseTargetITextFieldFromCandidates(all_columns, m_hcfa_patient_name_target_feature_vector, patname_text_pattern_match_cost_custom_feature_vector, true);

		// Now, set:
		m_find_patname_zone_winning_itf = patient_name_zone_itf;

		if(patient_name_zone_itf == null) return null;

		// The winner is pruned again because the chooser returns the unpruned candidate, while its
		// text cost was computed on the pruned one. A winner that is not a TextColumn comes back
		// as null here.
		patient_name_zone_itf =
			possiblyPruneIncorrectTextLinesForPatientNameField(patient_name_zone_itf);
		
		return patient_name_zone_itf;
	}


	// The following method takes as input a patient name ITextField
	// and, if it is a TextColumn, returns a new TextColumn keeping
	// each TextLine of at least 3 characters together with the
	// TextLine that follows it.  Returns null for other ITextFields.

	public ITextField possiblyPruneIncorrectTextLinesForPatientNameField(ITextField patient_name_zone_itf)
	{
		DList ok_text_lines = new DList();
		int min_chars_for_patient_name = 3;
		// Callers get null for any ITextField that is not a TextColumn and must handle it.
		if(!(patient_name_zone_itf instanceof TextColumn)) return null;

		TextColumn tc = (TextColumn) patient_name_zone_itf;
		DList text_lines = tc.getTextLines();
		Enumeration iterator = text_lines.elements();
		while(iterator.hasMoreElements())
		{
			ITextField tl_itf = (ITextField) iterator.nextElement();
			String text = tl_itf.getText();
			// A line that passes pulls in its follower without testing the follower's length, and
			// the follower is not itself tested. For example, lines "AB", "SMITH JOHN", "12" keep
			// "SMITH JOHN" and "12".
			if(text.length() >= min_chars_for_patient_name)
			{
				ok_text_lines.add(tl_itf);

				// Also keep the line that follows:
				if(iterator.hasMoreElements())
				{
					tl_itf = (ITextField) iterator.nextElement();
					ok_text_lines.add(tl_itf);
				}
			}
		}

		TextColumn new_tc = new TextColumn(ok_text_lines);
		return new_tc;
	}


	// Now, this constant specifies the thresholds, and the vector
	// feature values of the target region, for use in findHCFAPatientNameZone:
	public double m_hcfa_patient_name_cost_threshold = 1.0;

	public double m_hcfa_patient_name_target_xleft = 50.0;
	public double m_hcfa_patient_name_xleft_tol = 100.0;
	public double m_hcfa_patient_name_xleft_cost_factor = 0.10;

	public double m_hcfa_patient_name_target_ytop = 350.0;
	public double m_hcfa_patient_name_ytop_tol = 200.0;
	public double m_hcfa_patient_name_ytop_cost_factor = 0.10;

	public double m_hcfa_patient_name_target_width = 400.0;
	public double m_hcfa_patient_name_width_tol  = 200.0;
	public double m_hcfa_patient_name_width_cost_factor = 0.05;

	public double m_hcfa_patient_name_target_height = 350.0;
	public double m_hcfa_patient_name_height_tol  = 250.0;
	public double m_hcfa_patient_name_height_cost_factor = 0.05;

	// This cost helps ensure that we get 'enough' text:
	public double m_hcfa_patient_name_target_text_density_score = 0.3;
	/**
	 * The negative factor turns a density shortfall into a positive cost.
	 */
	public double m_hcfa_patient_name_text_density_score_cost_factor = -5.0;

	/**
	 * The order of this array is the index layout read by costScoreITextFieldIsItTheTargetRegion:
	 * 0 is the cost threshold, then target, tolerance and cost factor for xleft (1-3), ytop (4-6),
	 * width (7-9) and height (10-12), then density target and factor (13-14). The values are
	 * copied when the object is built, so changing the fields above afterwards does not change
	 * this vector.
	 */
	public double[] m_hcfa_patient_name_target_feature_vector =
	{ 
	   m_hcfa_patient_name_cost_threshold,
	   m_hcfa_patient_name_target_xleft,
	   m_hcfa_patient_name_xleft_tol,
	   m_hcfa_patient_name_xleft_cost_factor,
	   m_hcfa_patient_name_target_ytop,
	   m_hcfa_patient_name_ytop_tol,
	   m_hcfa_patient_name_ytop_cost_factor,
	   m_hcfa_patient_name_target_width,
	   m_hcfa_patient_name_width_tol,
	   m_hcfa_patient_name_width_cost_factor,
	   m_hcfa_patient_name_target_height,
	   m_hcfa_patient_name_height_tol,
	   m_hcfa_patient_name_height_cost_factor,
	   m_hcfa_patient_name_target_text_density_score,
	   m_hcfa_patient_name_text_density_score_cost_factor
	};


	// This TextField stores the text line that the FedID may be found 
	// on.
	public ITextField m_hcfa_fedid_text_line;


	// This constant sets the threshold for the amount of good stuff
	// needed in the text line.  
	public double m_min_text_density_score_for_fedid_text_line = 0.3;

	// Marks a threshold that is still to be computed:
	public static double NIXOID_VALUE = 101010.101;

	/**
	 * NIXOID_VALUE marks the threshold as not yet computed. It is filled on the first call only,
	 * from that call's field models, and later calls reuse it.
	 */
	public double m_threshold_cost_for_fedid_text_line_2 =
	 NIXOID_VALUE;

	public double m_threshold_cost_ratio_for_fedid_text_line_2 = 1.2;

	public ArrayList<IFieldModel> m_fedid_sifms;

	public ArrayList<ITextObject> m_temp_interesting_fedid_tos;


	// Scores each full-width TextLine against the FedID field models
	// and picks the one with the highest score.  If that score is below
	// the threshold, or the ratio of the second best score to it is
	// below the ratio threshold, falls back to
	// findHCFAFedIDTextLine_2_BasedOnFedIDFieldOnly.
	public ITextField findHCFAFedIDTextLine_2(ArrayList<ITextField> full_width_text_lines)
	{
		ITextField best_fwtl = null;
		// This start value is below any expected score, so the first line always replaces it.
		double best_score = -100000.0;
		double second_best_score = -100000.0;
		double this_score;
		Iterator fwtl_iterator = full_width_text_lines.iterator();
		ITextField fwtl;

		ArrayList<IFieldModel> fedid_sifms = assembleFedIDSIFMs();

		// Now set...
		m_fedid_sifms = fedid_sifms;

		// On first use, set the threshold from the sum of the
		// null-match scores.
		if(m_threshold_cost_for_fedid_text_line_2 ==
		 NIXOID_VALUE)
		{
			// Then:  compute the threshold!
			ArrayList temp_null_match_fm_zone_pairs =
				createNullMatchesForFieldModels(fedid_sifms);

			double null_match_score_sum = 0.0;
			for(int ii=0; ii<temp_null_match_fm_zone_pairs.size(); ++ii)
			{
				FMZonePair fmzp = (FMZonePair)
				 temp_null_match_fm_zone_pairs.get(ii);
				null_match_score_sum += fmzp.getScore();
			}
			// Change the sign:
			null_match_score_sum = -null_match_score_sum;
			// Worked example: null-match scores summing to -10.0 are negated to 10.0, giving a
			// threshold of 6.0.
			m_threshold_cost_for_fedid_text_line_2 = 
 			 0.60 * null_match_score_sum;
		}

		while(fwtl_iterator.hasNext())
		{
			fwtl = (ITextField) fwtl_iterator.next();

			this_score =
				computeScoreIsThisTheLineOfModelFields(fwtl, fedid_sifms);

			if(this_score > best_score)
			{
				second_best_score = best_score;
				best_score = this_score;
				best_fwtl = fwtl;
			}
			else
			{
				if(this_score > second_best_score)
				{
					second_best_score = this_score;
				}
			}
		}

		if(best_fwtl != null)
		{
		DebugOutput.println("TemplateFormParser.findHCFAFedIDTextLine_2 found "+best_fwtl.toString()+" score: "+Util.truncateDoubleString(best_score,3)+" threshold: "+Util.truncateDoubleString(m_threshold_cost_for_fedid_text_line_2,3)+" text: "+best_fwtl.getText());

		}

		// With no lines, both scores stay at -100000, so the ratio is 1.0 and the fallback always
		// runs. With a single line, the second score stays at -100000, so the ratio is hugely
		// negative and the fallback also runs. With best 5.0 and second 4.0, the ratio is 0.8,
		// which is below 1.2.
		if((best_score < m_threshold_cost_for_fedid_text_line_2) ||
		   (second_best_score/best_score < m_threshold_cost_ratio_for_fedid_text_line_2))
		{
			DebugOutput.println("score "+Util.truncateDoubleString(best_score,3)+" <  threshold "+Util.truncateDoubleString(m_threshold_cost_for_fedid_text_line_2,3)+" or score_ratio: "+Util.truncateDoubleString((second_best_score/best_score),4)+" < m_threshold_cost_ratio_for_fedid_text_line_2 "+m_threshold_cost_ratio_for_fedid_text_line_2+" so moving to Plan B, trying to find a single field that matches a FedID precisely");
			best_fwtl = findHCFAFedIDTextLine_2_BasedOnFedIDFieldOnly(full_width_text_lines);

		}

		return best_fwtl;
	}


	/** This method attempts to find the FedID text line based
		only on whether or not an individual TextObject has a
		high likelihood mapping to the FedID field (regardless
		of how other FedID field data-zones map or don't).
	*/ 

	public ITextField findHCFAFedIDTextLine_2_BasedOnFedIDFieldOnly(ArrayList<ITextField> full_width_text_lines)
	{
		ITextField best_fwtl = null;
		double best_score = -100000.0;
		double this_f_score;
		Iterator fwtl_iterator = full_width_text_lines.iterator();
		ITextField fwtl;
		ArrayList itos;
		Iterator ito_iterator;
		ITextObject ito;
		BoundingBox ifm_region_bbox;

		IFieldModel fedid_sifm = getFieldModelOfName("FedID");

		ifm_region_bbox = fedid_sifm.getDataFieldRegionBBox();
 
		m_temp_interesting_fedid_tos = new ArrayList<ITextObject>();

		while(fwtl_iterator.hasNext())
		{
			fwtl = (ITextField) fwtl_iterator.next();
			
			itos = fwtl.getTextObjects();

			ito_iterator = itos.iterator();

			while(ito_iterator.hasNext())
			{
				ito = (ITextObject) ito_iterator.next();
				// The horizontal mapping score is negated so that higher is better here, matching
				// best_score.
				this_f_score =
				 -fieldModelToZoneMappingScoreHorizOnly(fedid_sifm, (ITextField) ito);

				BoundingBox zone_bbox = ito.getBBox();
				// Only the part of the vertical miss beyond the tolerance is charged. Example:
				// with a region LR_Y of 500, an expected dy of 30, a zone LR_Y of 560 and a
				// tolerance of 20, the miss is |530-560| = 30, which leaves 10 and costs 10 *
				// 0.025 = 0.25.
				double field_zone_dy =
					Fmath.max(0.0,
					(Fmath.abs(ifm_region_bbox.getLR_Y()+
					 m_field_to_zone_tl_expected_dy -
					 zone_bbox.getLR_Y()) -
					 m_target_y_loc_displacement_tol));
				double field_zone_dy_displacement_cost =
					(field_zone_dy * m_target_y_loc_displacement_cost_factor);

				double this_score = this_f_score - (field_zone_dy_displacement_cost);

				// Text objects scoring above -10 are kept in m_temp_interesting_fedid_tos for
				// inspection; this does not affect the result.
				if(this_score > -10.0)
				{
					m_temp_interesting_fedid_tos.add(ito);
				}
				// A strict comparison means the earliest line reaching the best score wins. The
				// result is null when no text object scores above -100000.
				if(this_score > best_score)
				{
					best_score = this_score;
					best_fwtl = fwtl;
				}
			}
		}

		return best_fwtl;
	}


	// Names of the field models expected on the FedID text line.
	public static String[] m_fedid_field_names =
	{ "FedID", "SSN", "EIN", "PatAcct", "AcceptAssignY",
	  "AcceptAssignN", "TotalChg", "AmtPaid", "BalanceDue" };


	public ArrayList<FMZonePair> m_fedid_fmzps;
	public ArrayList<FMZonePair> m_selected_fedid_fmzps;

	public ArrayList<IFieldModel> assembleFedIDSIFMs()
	{
		ArrayList<IFieldModel> fedid_sifms = new ArrayList<IFieldModel>();
		for(int i=0; i<m_fedid_field_names.length; ++i)
		{
			String name = m_fedid_field_names[i];
			// Each name in m_fedid_field_names must resolve to a SingleItemFieldModel, or the cast
			// fails. The list keeps the order of the names.
			SingleItemFieldModel sifm = (SingleItemFieldModel)
				getFieldModelOfName(name);
			fedid_sifms.add(sifm);
		}
		return fedid_sifms;
	}


	/** The following method places the passed TextLine into a trial
		with the line-instance model, seeing how well it matches
		by score.  Higher scores are better.  Dates found in the
		line lower the score.
	*/

	public double computeScoreIsThisTheLineOfModelFields(
		ITextField fwtl, ArrayList<IFieldModel> line_sifms)
	{
		// If the solver records no search result, the line keeps this score of 100000, less any
		// date penalty.
		double score = 100000.0;
		double date_patterns_found_score_penalty_factor = 0.2;

		ArrayList this_line_itf_zones = new ArrayList();
		ArrayList this_line_tos = fwtl.getTextObjects();
		ITextObject to_left, to_right;

		this_line_itf_zones = TextLine.formGroupsFromSequencesOfTextObjects
			(this_line_tos, 10);

		// The neighbor maps are members that accumulate across lines and calls. An object seen
		// again has its entries overwritten.
		if(this_line_tos.size() > 1)
		{
			for(int i_left=0; i_left<this_line_tos.size()-1; ++i_left)
			{
				int i_right = i_left+1;
				to_left = (ITextObject) this_line_tos.get(i_left);
				to_right = (ITextObject) this_line_tos.get(i_right);
				m_to_left_neighbor_map.put(to_right, to_left);
				m_to_right_neighbor_map.put(to_left, to_right);
			}
		}

		// Single text objects are offered as zones alongside the groups, so a field can map to
		// either.
		this_line_itf_zones.addAll(this_line_tos);

		ArrayList fmzps =
			formFieldModelToZoneMapping(line_sifms,
			this_line_itf_zones, true /* ignore dy */);

		ArrayList fmzps_with_null_matches =
			addNullMatchesToFieldModelToAssignmentHypotheses(
			fmzps, line_sifms /* need these for costing null match */  
			);

		// Now, set:
		m_fedid_fmzps = fmzps_with_null_matches;

		LFRFormSolver lfrfs = new LFRFormSolver(fmzps_with_null_matches,
		 this_line_tos);
		ArrayList selected_fmzps =
		 lfrfs.findBestMatch(fmzps_with_null_matches);

		// Now, set:
		m_selected_fedid_fmzps = selected_fmzps;

		if(lfrfs.m_last_search_result != null)
		{
			score = lfrfs.getScore(lfrfs.m_last_search_result);
		}

		String fwtl_text_string = fwtl.getText();
		ArrayList date_patterns_found = Util.findDatesInString(fwtl_text_string);

		// Each date found costs 0.2, so two dates lower the score by 0.4.
		double date_patterns_found_score_penalty = date_patterns_found.size() * 
			date_patterns_found_score_penalty_factor;
		if(date_patterns_found_score_penalty > 0.0)
		{
			score = score - date_patterns_found_score_penalty;
		}
		
		return score;
	}


	// chooseTargetITextFieldFromCandidates picks the lowest-cost
	// candidate ITextField, using a vector of target features to
	// compute the costs.  It returns null if the lowest cost is above
	// the cost threshold.


	// The following member field is a flag to control output of
	// printouts for chooseTargetITextFieldFromCandidates:
	public boolean m_tell_field_match_cost = false;

	public void setTellFieldMatchCost(boolean val)
	{
		m_tell_field_match_cost = val;
	}


	// Here's a version with no extra custom costs.
	public ITextField chooseTargetITextFieldFromCandidates(ArrayList<ITextField> itfs, double[] target_feature_vector)
	{
		// With no custom vector, every candidate gets an extra cost of 0.
		return chooseTargetITextFieldFromCandidates(itfs, target_feature_vector, null, false);
	}


	public ITextField chooseTargetITextFieldFromCandidates(
		ArrayList<ITextField> itfs, double[] target_feature_vector,
		double[] extra_custom_cost_vector, boolean ok_if_all_have_the_same_tomost_line)
	{
		double this_cost;
		// Candidates costing more than 10000 are never chosen.
		double best_cost = 10000.0;
		double extra_custom_cost = 0.0;
		// Index 0 of the target vector is the cost threshold.
		double cost_threshold = target_feature_vector[0];
		ITextField best_itf = null;
		int extra_custom_cost_i = 0;
		ArrayList itfs_with_best_cost = new ArrayList();
		
		// An empty candidate list returns null.
		if(itfs.size() == 0) return null;

		Iterator itf_iterator = itfs.iterator();
		while(itf_iterator.hasNext())
		{
			ITextField itf = (ITextField) itf_iterator.next();

			if(extra_custom_cost_vector != null)
			{
				// The vector must hold at least itfs.size() entries. Entries are consumed in the
				// list's iteration order.
				extra_custom_cost = extra_custom_cost_vector[extra_custom_cost_i++];
			}

			this_cost = 
			 costScoreITextFieldIsItTheTargetRegion(
			 itf, target_feature_vector, extra_custom_cost);
			// Ties use exact double equality. On a tie, best_itf stays at the first candidate that
			// reached the cost; the later ones are only collected for the warning below.
			if(this_cost == best_cost)
			{
				itfs_with_best_cost.add(itf);
			}
			else
			{
				if(this_cost < best_cost)
				{
					best_cost = this_cost;
					best_itf = itf;
					itfs_with_best_cost = 
					 new ArrayList();
					itfs_with_best_cost.add(itf);
				}
			}
		}

		// A cost equal to the threshold is still accepted.
		if(best_cost > cost_threshold) return null;

		if(itfs_with_best_cost.size() > 1)
		{
		  // Ties never change the result. They only decide whether a warning is printed.
		  if(ok_if_all_have_the_same_tomost_line &&
			 TextColumn.doAllITextFieldsHaveTheSameTopmostTextLine(itfs_with_best_cost))
		  {
			DebugOutput.println("Okay for multiple itfs with best cost because they share the same topmost TextLine");
		  }
		  else
		  {
			DebugOutput.println(" **** LOOKOUT: chooseTargetITextFieldFromCandidates sees multiple itfs with best cost "+Util.truncateDoubleString(best_cost,3)+":     *****");
			Util.printRawList(itfs_with_best_cost);
		  }
		}

		if(m_tell_field_match_cost)
		{
			DebugOutput.println("choosing "+best_itf.toString()+" with cost "+best_cost);
		}

		return best_itf;
	}


	// The cost is the sum of the position and size costs beyond their
	// tolerances, the text density cost and the extra custom cost.


	public double costScoreITextFieldIsItTheTargetRegion(ITextField itf,
		double[] target_feature_vector)
	{
		return costScoreITextFieldIsItTheTargetRegion(itf, target_feature_vector, 0.0);
	}


	public double costScoreITextFieldIsItTheTargetRegion(ITextField itf,
		double[] target_feature_vector, double extra_custom_cost)
	{
		double cost;

		double target_xleft = target_feature_vector[1];
		double xleft_tol = target_feature_vector[2];
		double xleft_cost_factor = target_feature_vector[3];
		double target_ytop = target_feature_vector[4];
		double ytop_tol = target_feature_vector[5];
		double ytop_cost_factor = target_feature_vector[6];
		double target_width = target_feature_vector[7];
		double width_tol = target_feature_vector[8];
		double width_cost_factor = target_feature_vector[9];
		double target_height = target_feature_vector[10];
		double height_tol = target_feature_vector[11];
		double height_cost_factor = target_feature_vector[12];
		double target_text_density_score = target_feature_vector[13];
		double text_density_score_cost_factor =
			target_feature_vector[14];

		// Worked example with the patient-name vector: for a target of 50, a tolerance of 100 and
		// a factor of 0.10, a UL_X of 200 gives dist 150, off 50, cost 5.0.
		double xleft_dist = Fmath.abs(target_xleft - itf.getUL_X());
		double xleft_off_dist = (Fmath.max((xleft_dist - xleft_tol), 0.0));
		double xleft_cost = xleft_off_dist * xleft_cost_factor;

		double ytop_dist = Fmath.abs(target_ytop - itf.getUL_Y());
		double ytop_off_dist = (Fmath.max((ytop_dist - ytop_tol), 0.0));
		double ytop_cost = ytop_off_dist * ytop_cost_factor;

		double width_dist = Fmath.abs(target_width - itf.getBoundingBox().getWidth());
		double width_off_dist = (Fmath.max((width_dist - width_tol), 0.0));
		double width_cost = width_off_dist * width_cost_factor;

		double height_dist = Fmath.abs(target_height - itf.getBoundingBox().getHeight());
		double height_off_dist = (Fmath.max((height_dist - height_tol), 0.0));
		double height_cost = height_off_dist * height_cost_factor;


		// text density score goes up with good stuff, so, this
		// value should be positive until we get worse than the density
		// that we want.  Then it will be negative, and multiplying it
		// with the negative factor will give a positive cost.
		double text_density_score =
			itf.figureTextDensityScore() - target_text_density_score;
		// Worked example: a density of 0.1 against a target of 0.3 gives -0.2 * -5.0 = 1.0 cost. A
		// density above the target gives a negative product, which is clamped to 0.
		double text_density_cost =
			Fmath.max(0.0,(text_density_score * text_density_score_cost_factor));

		cost = xleft_cost + ytop_cost + width_cost + height_cost +
			text_density_cost + extra_custom_cost;

		if(m_tell_field_match_cost)
		{
			DebugOutput.println(((PPDRoot)itf).toString()+
				" xleft_dist: "+Util.truncateDoubleString(xleft_dist,3)+
				" xleft_cost: "+Util.truncateDoubleString(xleft_cost,3)+
				" ytop_dist: "+Util.truncateDoubleString(ytop_dist,3)+
				" ytop_cost: "+Util.truncateDoubleString(ytop_cost,3)+
				" width_dist: "+Util.truncateDoubleString(width_dist,3)+
				" width_cost: "+Util.truncateDoubleString(width_cost,3)+
				" height_dist: "+Util.truncateDoubleString(height_dist,3)+
				" height_cost: "+Util.truncateDoubleString(height_cost,3)+
				" text_density: "+Util.truncateDoubleString(itf.figureTextDensityScore(),3)+" text_density_min_target: "+Util.truncateDoubleString(target_text_density_score,3)+" text_density_cost: "+Util.truncateDoubleString(text_density_cost,3)+" extra_custom_cost: "+Util.truncateDoubleString(extra_custom_cost,3)+
				" final_cost: "+Util.truncateDoubleString(cost,3));
		}

		return cost;
	}


	public double m_gross_df_zone_proximity_threshold = 200.0;

	public ArrayList<FMZonePair> formFieldModelToZoneMapping(ArrayList<IFieldModel> ifield_models, /* DF's */ ArrayList<ITextField> itf_zones /* data zones--the actual data coming from the scan */)
	{
		// This passes false for the flag that computeScoreIsThisTheLineOfModelFields sets to true.
		return formFieldModelToZoneMapping(ifield_models, itf_zones, false);
	}


    }
