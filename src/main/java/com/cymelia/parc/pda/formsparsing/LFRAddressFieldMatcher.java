/*
 * Scores how well each data value role of a multi item field fits each candidate text zone, and
 * picks the best joint assignment of roles to zones. The role list comes from single item field
 * models. formFunctionalRoleToZoneHypotheses keeps each role-zone pair whose cost stays under a
 * threshold, and one empty placeholder pair per role is then added so a role can stay unfilled.
 * Those pairs and the zones' text objects go to LFRMultiFRMatcher, whose scored mappings become
 * MultiItemFieldInterpretations; the highest score wins. Neighbor maps and the per-role parameter
 * map are shared state that must be set before scoring, and each call leaves its results in public
 * fields.
 */
package com.cymelia.parc.pda.formsparsing;

import LorroNo.ComparatorFirstLessThan;
import LorroNo.PairComparableByFirst;

import com.cymelia.parc.pda.formsparsing.TemplateFormParser.FRZonePair;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.MultiItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TextValueFunctionalRole;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds tunable cost factors as public fields with setters. Call setFRNameToFRParamsHM before any
 * scoring, and set the neighbor maps if cohesion costs are wanted.
 */
public class LFRAddressFieldMatcher extends PPDRoot
{
	public ArrayList<FRZonePair> m_fr_zone_pairs;
	public ArrayList<ITextObject> m_itext_objects; 	// the words that I'm given to match
	public ArrayList<ITextField> m_zones; 				// the zones I'm given to match

	public MultiItemFieldModel m_mifm; 			// model of all the data for a field
	public PageModel  m_page_model;

	/**
	 * Looked up by name in the multi item field model to give the matcher its pivot role index;
	 * the default text is only a marker that no pivot name was set.
	 */
	public String m_pivot_fr_name = "pivot_name_not_set";
	public void setPivotFunctionalRoleName(String val) {m_pivot_fr_name = val;}
	public String getPivotFunctionalRoleName() { return(m_pivot_fr_name); }

	/**
	 * A role-zone pair whose cost is above this value is dropped; a cost exactly equal to it is
	 * kept.
	 */
	public double m_threshold_score_cost = 2.0;
	public void setThresholdScoreCost(double val) {m_threshold_score_cost = val;}

	/**
	 * These fields hold the outcome of the most recent
	 * findBestMultiItemFieldMatchToITextFieldZones call, for later inspection.
	 */
	public LFRMultiFRMatcher m_multi_fr_matcher;
	public ArrayList<FRZonePair> m_fr_zone_pair_hypotheses;
	public ArrayList<FRZonePair> m_selected_fr_zone_pairs;
	public ArrayList< PairComparableByFirst<Double, ArrayList<FRZonePair>> > m_last_result_mappings_and_scores;
	public ArrayList<MultiItemFieldInterpretation> m_last_mifis;

	public LFRAddressFieldMatcher(){ }

	/**
	 * Builds one multi item field model whose data value roles are those of the given single item
	 * models, in list order, each named after its single field.
	 */
	public MultiItemFieldModel constructMultiItemFieldModelForDataFunctionalRolesOfSingleItemFieldModels(
			 String mifm_name, ArrayList<SingleItemFieldModel> sifms)
	{
		// collect the needed data functional roles from the single field models
		//  and construct a multi item field model out of them

		ArrayList<IFunctionalRole> dvfrs = new ArrayList<IFunctionalRole>();

		// An empty list returns null before m_page_model is touched, so the page model of an
		// earlier call is kept.
		if( sifms.size() == 0 ) return( null );
		SingleItemFieldModel sifm = sifms.get(0);
		// The page model is taken from the first single model only and is assumed to be shared by
		// the rest.
		m_page_model = sifm.getOwningPageModel();

		Iterator<SingleItemFieldModel> sifm_iterator = sifms.iterator();
		while( sifm_iterator.hasNext() )
		{
			sifm = sifm_iterator.next();
			IFunctionalRole dvfr = sifm.getDataValueFunctionalRole();
			// Renames the role object handed back by the single model in place, so later lookups
			// by role name use the field name.
			dvfr.setFRName( sifm.getFieldName() );
			dvfrs.add( dvfr );
		}

		MultiItemFieldModel mifm = new MultiItemFieldModel( m_page_model, mifm_name );
		mifm.setDataValueFunctionalRoles( dvfrs );

		return( mifm );
	}

	/**
	 * Returns, in input order, the zones that bbox.contains accepts; the input list is not
	 * changed.
	 */
	public static ArrayList<ITextField> selectZonesEnclosedByBBox( ArrayList<ITextField> itf_zones, BoundingBox bbox )
	{
		ArrayList<ITextField> ok_itfs = new ArrayList<ITextField>();
		Iterator<ITextField> itf_iterator = itf_zones.iterator();
		while( itf_iterator.hasNext() )
		{
			ITextField itf = itf_iterator.next();
			if( bbox.contains( itf )) ok_itfs.add( itf );
		}
		return( ok_itfs );
	}

	/**
	 * Control path: form role-zone hypotheses, append null matches, build a matcher over the
	 * zones' text objects with the pivot index, then wrap every scored mapping in an
	 * interpretation. Returns the interpretation with the largest score, or null if the matcher
	 * returns no mappings.
	 */
	public MultiItemFieldInterpretation findBestMultiItemFieldMatchToITextFieldZones(
			MultiItemFieldModel mifm, ArrayList<ITextField> itf_zone_candidates)
	{
		MultiItemFieldInterpretation selected_mifi = null;

		// A mapping must score above this floor to be selected at all.
		double best_score = -10000000;

		// Overwritten on every call, so it always reflects the zones of the latest match.
		m_zones = itf_zone_candidates;

		ArrayList<IFunctionalRole> data_value_functional_roles = mifm.getDataValueFunctionalRoles();
		ArrayList<FRZonePair> fr_zone_pair_hypotheses =
			formFunctionalRoleToZoneHypotheses( data_value_functional_roles, itf_zone_candidates,
												m_threshold_score_cost );

		// Null matches are appended after thresholding, so every role keeps at least its empty
		// option even when no zone passes.
		fr_zone_pair_hypotheses = addNullMatchesToFunctionalRoleToAssignmentHypotheses(
				fr_zone_pair_hypotheses, data_value_functional_roles );

		m_fr_zone_pair_hypotheses = fr_zone_pair_hypotheses;

		// Unchecked casts turn the gathered text objects into the list type LFRMultiFRMatcher
		// takes.
		ArrayList<TextObject> text_objects =
			(ArrayList<TextObject>) (ArrayList) PPDTextField.gatherITextFieldsITextObjects( itf_zone_candidates );

		LFRMultiFRMatcher multi_fr_matcher = new LFRMultiFRMatcher( fr_zone_pair_hypotheses, (ArrayList) text_objects );
		m_multi_fr_matcher = multi_fr_matcher;
		// The index comes from the role names set when the model was built, so m_pivot_fr_name
		// must match one of those field names.
		int pivot_fr_index = mifm.getIndexOfDataValueFunctionalRoleOfName( m_pivot_fr_name );
		multi_fr_matcher.setPivotFunctionalRoleIndex( pivot_fr_index );

		ArrayList< PairComparableByFirst<Double,ArrayList<FRZonePair>> > result_mappings_and_scores =
			multi_fr_matcher.findAllBestMatches( fr_zone_pair_hypotheses );

		// Sorts with ComparatorFirstLessThan and then reverses that order; the selection below
		// uses the largest score whatever this order is, so the order only affects m_last_mifis.
		Collections.sort( result_mappings_and_scores, new ComparatorFirstLessThan() );
		Collections.reverse( result_mappings_and_scores );

		Iterator<PairComparableByFirst<Double,ArrayList<FRZonePair>>> result_mapping_and_score_iterator = result_mappings_and_scores.iterator();

		ArrayList<MultiItemFieldInterpretation> mifis = new ArrayList<MultiItemFieldInterpretation>();

		while( result_mapping_and_score_iterator.hasNext() )
		{
			PairComparableByFirst<Double,ArrayList<FRZonePair>> result_mapping_and_score =
				result_mapping_and_score_iterator.next();

            Double score_D = result_mapping_and_score.first;
            double score = score_D.doubleValue();
            fr_zone_pair_hypotheses = result_mapping_and_score.second;

            MultiItemFieldInterpretation mifi = new MultiItemFieldInterpretation( null, mifm );
            mifi.addRoleMappings( fr_zone_pair_hypotheses );
            mifi.setScore( score );
            mifis.add( mifi );

            // Strict comparison keeps the first mapping seen among equal top scores.
            // m_selected_fr_zone_pairs is only written here, so it keeps the previous call's pairs
            // when nothing is selected.
            if( score > best_score )
            {
            	best_score = score; m_selected_fr_zone_pairs = fr_zone_pair_hypotheses;
            	selected_mifi = mifi;
            }
		}

		// Every interpretation is kept in sorted order, not just the selected one.
		m_last_mifis = mifis;

		return( selected_mifi );
	}


	/**
	 * Returns a new list: the given pairs first, then one null-match pair per role. The input list
	 * is left unchanged.
	 */
	public ArrayList<FRZonePair> addNullMatchesToFunctionalRoleToAssignmentHypotheses(
			ArrayList<FRZonePair> fr_zone_pairs, ArrayList<IFunctionalRole> ifunctional_roles )
	{
		ArrayList<FRZonePair> new_null_match_fr_zone_pairs = createNullMatchesForFunctionalRoles( ifunctional_roles );
		// clone copies the list but not the pairs, so the pairs themselves are shared with the
		// input.
		ArrayList<FRZonePair> fr_zone_pairs_with_null_matches = (ArrayList<FRZonePair>) fr_zone_pairs.clone();
		fr_zone_pairs_with_null_matches.addAll( new_null_match_fr_zone_pairs );
		return( fr_zone_pairs_with_null_matches );
	}

	/**
	 * Makes one pair per role, in role order, linking it to a fresh EmptyPlaceholderToken and
	 * scoring it from the role's prior probability of being filled.
	 */
	public ArrayList<FRZonePair> createNullMatchesForFunctionalRoles( ArrayList<IFunctionalRole> ifunctional_roles )
	{
		ArrayList<FRZonePair> new_null_match_fr_zone_pairs = new ArrayList<FRZonePair>();

		Iterator<IFunctionalRole> fr_iterator = ifunctional_roles.iterator();
		while( fr_iterator.hasNext() )
		{
			IFunctionalRole ifunctional_role = fr_iterator.next();
			double prior_prob_role_is_filled = ifunctional_role.getPriorProbRoleIsFilled();
			// Example: prior 0.25 gives 4.0 * 0.25 = 1.0, prior 1.0 gives 4.0, prior 0 gives 0.
			double score = 4.0 * prior_prob_role_is_filled;

			// score should be related to the prior prob that field slot will be filled
			// a high prob for field slot means strong penalty for null matching
			// whichever is highest loses, so we want low prior prob null matches to stay that way
			// make score low for low prior prob and high for high prob

			EmptyPlaceholderToken null_itf = new EmptyPlaceholderToken();
			FRZonePair fr_zone_pair = new FRZonePair( ifunctional_role, null_itf );
			fr_zone_pair.setScore( score );
			new_null_match_fr_zone_pairs.add( fr_zone_pair );
		}

		return( new_null_match_fr_zone_pairs );
	}

	/**
	 * Tries every role against every zone, role-major, so pairs come out grouped by role in role
	 * order and then by zone order. Each pair that passes the threshold is kept with its cost as
	 * its score.
	 */
	public ArrayList<FRZonePair> formFunctionalRoleToZoneHypotheses(
			ArrayList<IFunctionalRole> ifunctional_roles, ArrayList<ITextField> itf_zones, double threshold_score_cost )
	{
		ArrayList<FRZonePair> fr_zone_pair_list = new ArrayList<FRZonePair>();

		Iterator<IFunctionalRole> fr_iterator = ifunctional_roles.iterator();
		while( fr_iterator.hasNext() )
		{
			IFunctionalRole ifunctional_role = fr_iterator.next();

			Iterator<ITextField> itf_iterator = itf_zones.iterator();
			while( itf_iterator.hasNext() )
			{
				ITextField itf = itf_iterator.next();
				// Every role given here must be a TextValueFunctionalRole, or the cast throws.
				double score_cost =
					textValueFunctionalRoleToZoneMappingScoreIgnoreLoc(
							(TextValueFunctionalRole)ifunctional_role, itf );
				// A zone over the threshold for a role is never offered to the multi-role matcher
				// for that role.
				if( score_cost > threshold_score_cost) continue;
				FRZonePair fr_zone_pair = new FRZonePair( ifunctional_role, itf );
				fr_zone_pair.setScore( score_cost );
				fr_zone_pair_list.add( fr_zone_pair );
			}
		}

		return( fr_zone_pair_list );
	}

	/**
	 * Sums eight costs: bad characters, size mismatch, character count, line count, cohesion
	 * breakage, low text density, word count and text gap. Location is ignored. Factors come from
	 * the class fields unless the role's entry in the parameter map overrides them.
	 */
	public double textValueFunctionalRoleToZoneMappingScoreIgnoreLoc(
			TextValueFunctionalRole tvfr, ITextField itf)
	{
		String df_charset = null;
		int char_mismatch_count = 0;
		int unexpected_char_count = 0;
		int unexpected_textline_count = 0;

		// Arrays passed to the role to be filled in; only row 0 and entry 0 are read below.
		int[][] char_and_line_count_spec_passer = new int[10][4];
		String[] charset_name_passer = new String[10];

		int newline_count = 0;

		itf.getBoundingBox();
		BoundingBox ifm_region_bbox = tvfr.getFieldRegionBBox();

		String tvfr_name = tvfr.getFRName();

		tvfr.getCharSetCharacteristics(charset_name_passer, char_and_line_count_spec_passer);

		String itf_text = itf.getText();
		String charset_name = charset_name_passer[0];
		int min_chars = char_and_line_count_spec_passer[0][0];
		int max_chars = char_and_line_count_spec_passer[0][1];
		int min_lines = char_and_line_count_spec_passer[0][2];
		int max_lines = char_and_line_count_spec_passer[0][3];

		int num_itf_chars = Util.countStringNonSpaceChars( itf_text );

		// Example: with min 3 and max 10 characters, 12 non-space characters give 2 unexpected
		// characters, costing 2.0 at the default factor of 1.0; a count inside the range costs
		// nothing.
		if( num_itf_chars < min_chars ) unexpected_char_count = min_chars - num_itf_chars;
		else if( num_itf_chars > max_chars ) unexpected_char_count = num_itf_chars - max_chars;
		double unexpected_char_count_cost = m_unexpected_char_count_cost_factor * unexpected_char_count;

		// The role's charset name must be a key of PageModel.m_hcfa_charset_full_hm.
		df_charset = PageModel.m_hcfa_charset_full_hm.get( charset_name );

		if( df_charset == null )
		{
			DebugOutput.println( "Cannot determine charset for ifield_model "+tvfr.toString() );
			DebugOutput.println( "charset_name: " + charset_name + " min_chars: " + min_chars +
					" max_chars: " + max_chars );
			// An unknown charset gives a flat cost of 1.0 and skips all the other cost terms.
			return( 1.0 );
		}

		if(m_tell_ifield_model_zone_mapping_score) DebugOutput.print( tvfr.toString() + " charset " + charset_name + " to " + ((RufConcreteObject)itf).toString() + " " + itf_text + " mismatches:[" );

		// Spaces are skipped, and newlines are counted for the line check instead of being tested
		// against the charset. Each other character missing from the charset adds 0.5 at the
		// default factor.
		for( int i=0; i<itf_text.length(); i++)
		{
			char the_char = itf_text.charAt(i);
			if( the_char == ' ') continue;
			if( the_char == '\n' ){ newline_count++; continue;}
			if( df_charset.indexOf( the_char ) < 0 )
			{
				if(m_tell_ifield_model_zone_mapping_score)
				{
					DebugOutput.print( " " + the_char );
				}
				char_mismatch_count++;
			}

		}
		double char_cost = m_char_mismatch_cost_factor * char_mismatch_count;

		// Example: text with one newline has 2 lines; with max_lines 1 that is 1 unexpected line,
		// costing 1.0 at the default factor.
		int num_textlines = newline_count + 1;
		if( num_textlines < min_lines )
			unexpected_textline_count = min_lines - num_textlines;
		else if( num_textlines > max_lines ) unexpected_textline_count = num_textlines - max_lines;
		double unexpected_textline_count_cost = m_unexpected_textline_count_cost_factor * unexpected_textline_count;


		// compare the sizes of the bboxes of the design-frame and implied zone.

		double size_similarity_cost_factor = m_zone_size_similarity_cost_factor;

		// The parameter map must be set before scoring, because get is called on it directly; a
		// role with no entry just uses the class defaults.
		HashMap<String,Double> fr_name_value_hm = (HashMap) m_fr_name_to_fr_parameter_hm.get(tvfr_name);
		if( fr_name_value_hm != null )
		{
			Double Dval = fr_name_value_hm.get( "field_size_similarity_cost_factor" );
			if( Dval != null ){ size_similarity_cost_factor = Dval.doubleValue(); }
		}

		// Sizes are compared as square roots of the areas. Example: region area 100 and zone area
		// 64 give 10 and 8, similarity 1 − 2/10 = 0.8, and cost 0.1 × 0.2 = 0.02 at the default
		// factor.
		float df_area = Fmath.sqrt( ifm_region_bbox.getArea() );
		float itf_area = Fmath.sqrt( itf.getBoundingBox().getArea() );

		double df_zone_size_similarity =
			1.0 - Fmath.abs( df_area - itf_area) / Fmath.max(df_area,itf_area);
		double df_zone_size_similarity_cost = size_similarity_cost_factor * (1.0 - df_zone_size_similarity );


		double cohesion_breakage_cost_factor = m_field_cohesion_breakage_cost_factor;
		fr_name_value_hm = (HashMap) m_fr_name_to_fr_parameter_hm.get(tvfr_name);
		if( fr_name_value_hm != null )
		{
			Double Dval = fr_name_value_hm.get( "field_cohesion_breakage_cost_factor" );
			if( Dval != null ){ cohesion_breakage_cost_factor = Dval.doubleValue(); }
		}


		// The raw value is 0 to 1.0 with the default cohesion constants, and the role's factor
		// scales it.
		double raw_cohesion_breakage_cost = figureTextFieldCohesionBreakageCost( itf );
		double cohesion_breakage_cost = raw_cohesion_breakage_cost * cohesion_breakage_cost_factor;


		double text_density_score = itf.figureTextDensityScore();

		double text_line_text_density_cost_factor = m_text_line_text_density_cost_factor;
		fr_name_value_hm = (HashMap) m_fr_name_to_fr_parameter_hm.get(tvfr_name);
		if( fr_name_value_hm != null )
		{
			Double Dval = fr_name_value_hm.get( "text_line_text_density_cost_factor" );
			if( Dval != null ){ text_line_text_density_cost_factor = Dval.doubleValue(); }
		}
		// Only density below the target costs. Example: a density score of 1.2 against the target
		// of 1.8 gives 0.6 × 0.5 = 0.3.
		double text_density_cost =
			Fmath.max(m_target_text_line_text_density_score - text_density_score,0.0) * text_line_text_density_cost_factor;


		// With the defaults (0, 0, 0) this term is always 0 unless the role's map supplies a
		// nonzero cost factor.
		double field_target_min_num_words = m_field_target_min_num_words;
		double field_target_max_num_words = m_field_target_max_num_words;
		double field_num_words_cost_factor = m_field_num_words_cost_factor;

		if( fr_name_value_hm != null )
		{
			Double Dval = fr_name_value_hm.get( "field_target_min_num_words" );
			if( Dval != null ){ field_target_min_num_words = Dval.doubleValue(); }
			Dval = fr_name_value_hm.get( "field_target_max_num_words" );
			if( Dval != null ){ field_target_max_num_words = Dval.doubleValue(); }
			Dval = fr_name_value_hm.get( "field_num_words_cost_factor" );
			if( Dval != null ){ field_num_words_cost_factor = Dval.doubleValue(); }

		}

		int num_words = itf.getTextObjects().size();

		double num_words_diff;

		// Example: target range 2 to 6 with factor 0.5 and 8 words gives a difference of 2 and a
		// cost of 1.0.
		if( num_words < field_target_min_num_words )
			num_words_diff = field_target_min_num_words - num_words;
		else if( num_words > field_target_max_num_words )
			num_words_diff = num_words - field_target_max_num_words;
		else num_words_diff = 0.0;

		double num_words_diff_cost = num_words_diff * field_num_words_cost_factor;

		text_density_score = itf.figureTextDensityScore();
		text_density_cost =
			Fmath.max(m_target_text_line_text_density_score - text_density_score,0.0) * text_line_text_density_cost_factor;


		// Only the gap cost factor can be overridden per role; the tolerance always comes from the
		// class field.
		double max_text_gap_cost_factor = m_max_text_gap_cost_factor;
		double max_text_gap_tolerance = m_max_text_gap_tolerance;
		if( fr_name_value_hm != null )
		{
			Double Dval = fr_name_value_hm.get( "field_max_text_gap_cost_factor" );
			if( Dval != null ){ max_text_gap_cost_factor = Dval.doubleValue(); }
		}

		double max_text_gap = itf.figureTextGapScore();
		// Example: a largest gap of 75 against the tolerance of 25 costs 50 × 0.02 = 1.0; gaps at
		// or below 25 cost nothing.
		double text_gap_cost = Fmath.max( 0.0, max_text_gap - max_text_gap_tolerance ) * max_text_gap_cost_factor;



		// Lower is better here; this total is what the threshold in
		// formFunctionalRoleToZoneHypotheses is compared against.
		double final_cost = char_cost + df_zone_size_similarity_cost + unexpected_char_count_cost
		                    + unexpected_textline_count_cost + cohesion_breakage_cost + text_density_cost
		                    + num_words_diff_cost + text_gap_cost;

		if(m_tell_ifield_model_zone_mapping_score)
		{
		  DebugOutput.println( "]\nchar_mismatches: " + char_mismatch_count +
				            " char_cost: " + Util.truncateDoubleString(char_cost,3) +
				            " size_similarity: " + Util.truncateDoubleString(df_zone_size_similarity,3) +
				            " size_sim cost: " + Util.truncateDoubleString(df_zone_size_similarity_cost,3) +
				            " unexpected_char_count " + unexpected_char_count +
				            " unexpected_char_count_cost: " + Util.truncateDoubleString(unexpected_char_count_cost,3) +
				            " unexpected_textline_count " + unexpected_textline_count +
				            " unexpected_textline_count_cost: " + Util.truncateDoubleString(unexpected_textline_count_cost,3) +
				            " raw_cohesion_breakage_cost: " + Util.truncateDoubleString(raw_cohesion_breakage_cost,3) +
				            " cohesion_breakage_cost: " + Util.truncateDoubleString(cohesion_breakage_cost,3) +
				            " text_density_score: " + Util.truncateDoubleString(text_density_score,3) +
				            " text_density_cost: " + Util.truncateDoubleString(text_density_cost,3) +
				            " num_words_diff: " + Util.truncateDoubleString(num_words_diff,3) +
				            " num_words_diff_cost: " + Util.truncateDoubleString(num_words_diff_cost,3) +
				            " max_text_gap: " + Util.truncateDoubleString(max_text_gap,3) +
				            " text_gap_cost: " + Util.truncateDoubleString(text_gap_cost,3) +
				            "  final_cost: " + Util.truncateDoubleString(final_cost,3)
		  );
		}

		return( final_cost );
	}

	public double scoreFieldToZoneMatch( IFieldModel ifield_model, ITextField itf_zone)
	{
	  // beef this up, looking for text-type match, size-type match, left-neighbor and right-neighbor exclusion,
	  //    maybe also Docstruct parents.

		return( 0.0 );
	}

	// these data describe right and left neighbors of textobjects from the document as a whole
	//   the neighbor data are used in computing cohesion fracture scores

	public HashMap<ITextObject,ITextObject> m_to_left_neighbor_map = new HashMap<ITextObject,ITextObject>();
	/**
	 * Map each text object to its nearest word on the left or right across the whole document.
	 * They start empty, so no cohesion cost accrues until they are set.
	 */
	public HashMap<ITextObject,ITextObject> m_to_right_neighbor_map = new HashMap<ITextObject,ITextObject>();

	/**
	 * Replace the maps outright; the caller's maps are kept and used, not copied.
	 */
	public void setToLeftNeighborMap( HashMap<ITextObject,ITextObject> val )
	{ m_to_left_neighbor_map = val; }
	public void setToRightNeighborMap( HashMap<ITextObject,ITextObject> val )
	{ m_to_right_neighbor_map = val; }


	/**
	 * When true, the scoring and cohesion methods print a breakdown of each cost term through
	 * DebugOutput.
	 */
	public boolean m_tell_ifield_model_zone_mapping_score = false;
	public void setTellMS( boolean val ){ m_tell_ifield_model_zone_mapping_score = val; }

	public double m_char_mismatch_cost_factor = 0.5; // the default factor to multiply bad char counts by for badness
	public void setCharMismatchCostFactor( double val ){ m_char_mismatch_cost_factor = val;}

	public double m_unexpected_char_count_cost_factor = 1.0;
	public void setUnexpectedCharCountCostFactor( double val ){ m_unexpected_char_count_cost_factor = val;}
	public double m_unexpected_textline_count_cost_factor = 1.0;
	public void setUnexpectedTextlineCountCostFactor( double val ){ m_unexpected_textline_count_cost_factor = val;}

	public double m_bbox_dist_factor = 20.0;
	public void setBBoxDistFactor( double val ){ m_bbox_dist_factor = val;}

	public double m_zone_size_similarity_cost_factor = 0.1;
    public void setZoneSizeSimilarityCostFactor( double val ){ m_zone_size_similarity_cost_factor = val;}

	public double m_nonenclosure_cost_factor = 0.5;
    public void setNonenclosureCostFactor( double val ){ m_nonenclosure_cost_factor = val;}

    public double m_target_text_line_text_density_score = 1.8; // this score is about 1.8 chars wide for each
    public double m_text_line_text_density_cost_factor = 0.5;  // one text line gets tall
    public void setTargetTextLineTextDensityScore(double val){ m_target_text_line_text_density_score = val; }
    public void setTextLineTextDensityCostFactor(double val){ m_text_line_text_density_cost_factor = val; }
	/**
	 * Zero defaults switch the word-count cost off; turning it on takes per-role values for
	 * field_target_min_num_words, field_target_max_num_words and field_num_words_cost_factor.
	 */
	public double m_field_target_min_num_words = 0.0;
	public double m_field_target_max_num_words = 0.0;
	public double m_field_num_words_cost_factor = 0.0;

	/**
	 * Gaps up to the tolerance are free, and each unit above it costs the factor.
	 */
	public double m_max_text_gap_cost_factor = 0.02;
	public double m_max_text_gap_tolerance = 25.0;
	public double m_name_field_max_text_gap_cost_factor = 0.0;

	public double m_field_cohesion_breakage_cost_factor = 1.0;

	/**
	 * Keyed by role name, then by parameter name, such as field_size_similarity_cost_factor,
	 * field_cohesion_breakage_cost_factor, text_line_text_density_cost_factor and
	 * field_max_text_gap_cost_factor.
	 */
	public HashMap<String,HashMap<String,Double>> m_fr_name_to_fr_parameter_hm;
	public HashMap<String,HashMap<String,Double>> getFRNameToFRParameterHM() { return( m_fr_name_to_fr_parameter_hm );}
	public void setFRNameToFRParamsHM( HashMap<String,HashMap<String,Double>> val )
	{ m_fr_name_to_fr_parameter_hm = val; }

	/**
	 * Neighbor gaps are measured in zone heights: below 1.0 a side costs the full 0.5, above 5.0
	 * it costs nothing, and in between the cost falls linearly.
	 */
	public double m_zero_cohesion_cost_neighbor_distance_ratio = 5.0;
	public double m_max_cohesion_cost_neighbor_distance_ratio = 1.0;
	public double m_neighbor_distance_max_cohesion_cost = 0.5;
	/**
	 * Computed once at construction from the three fields above, so later changes to them do not
	 * change the slope. With the defaults it is 0.5 / (5.0 − 1.0) = 0.125.
	 */
	public double m_cohesion_cost_ratio_slope = m_neighbor_distance_max_cohesion_cost /
	  ( m_zero_cohesion_cost_neighbor_distance_ratio - m_max_cohesion_cost_neighbor_distance_ratio );

	/**
	 * Charges a zone for cutting through a run of closely spaced words. It looks at the left
	 * neighbor of its first word and the right neighbor of its last word, and adds a cost for each
	 * side from 0 to 0.5.
	 */
	public double figureTextFieldCohesionBreakageCost( ITextField itf )
	{
		  double left_cohesion_breakage_cost = 0.0;
		  double right_cohesion_breakage_cost = 0.0;

		  String this_itf_text = itf.getText();
		  // A zone whose whole text is x or xx in any case never costs anything.
		  if( this_itf_text.toLowerCase().equals( "x" ) ||
		    	 this_itf_text.toLowerCase().equals( "xx" ) ) return( 0.0 );

		  ITextObject this_word;
		  ITextObject neighbor_word;

		  // The zone must hold at least one text object, or get(0) throws.
		  this_word = itf.getTextObjects().get(0);
		  neighbor_word = m_to_left_neighbor_map.get( this_word );

		  if( neighbor_word != null )
		  {
			  // The gap runs from the neighbor's right edge to this word's left edge and is
			  // divided by the zone's height. Overlapping boxes give a negative gap, which gets
			  // the full cost.
			  double neighbor_distance = this_word.getUL_X() - neighbor_word.getLR_X();
			  double neighbor_distance_ratio = neighbor_distance / itf.getBoundingBox().getHeight();

			  String neighbor_itf_text = neighbor_word.getText();
			  if( neighbor_itf_text.toLowerCase().equals( "x" ) ||
			    	 neighbor_itf_text.toLowerCase().equals( "xx" ) ) left_cohesion_breakage_cost = 0.0;
			  else {

			   // Example: a gap of 3 zone heights costs 0.5 − (3 − 1) × 0.125 = 0.25.
			   if( neighbor_distance_ratio < m_max_cohesion_cost_neighbor_distance_ratio )
			    left_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost;
			   else if( neighbor_distance_ratio > m_zero_cohesion_cost_neighbor_distance_ratio )
			    left_cohesion_breakage_cost = 0.0;
			   else left_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost -
			     (neighbor_distance_ratio - m_max_cohesion_cost_neighbor_distance_ratio) * m_cohesion_cost_ratio_slope;
			  }
		  }

		  // Saved for the debug output, because neighbor_word is reused for the right side.
		  ITextObject left_neighbor_word = neighbor_word;

		  // The right side uses the last text object, so a one-word zone uses the same word on
		  // both sides.
		  this_word = itf.getTextObjects().get( itf.getTextObjects().size()-1 );
		  neighbor_word = m_to_right_neighbor_map.get( this_word );

		  if( neighbor_word != null )
		  {
			  double neighbor_distance = neighbor_word.getUL_X() - this_word.getLR_X();
			  double neighbor_distance_ratio = neighbor_distance / itf.getBoundingBox().getHeight();

			  String neighbor_itf_text = neighbor_word.getText();
			  if( neighbor_itf_text.toLowerCase().equals( "x" ) ||
			    	 neighbor_itf_text.toLowerCase().equals( "xx" ) ) right_cohesion_breakage_cost = 0.0;
			  else {

			   if( neighbor_distance_ratio < m_max_cohesion_cost_neighbor_distance_ratio )
			    right_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost;
			   else if( neighbor_distance_ratio > m_zero_cohesion_cost_neighbor_distance_ratio )
			    right_cohesion_breakage_cost = 0.0;
			   else right_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost -
			     (neighbor_distance_ratio - m_max_cohesion_cost_neighbor_distance_ratio) * m_cohesion_cost_ratio_slope;
			  }
		  }

		  // With the default constants this total is between 0 and 1.0.
		  double cohesion_breakage_cost = left_cohesion_breakage_cost + right_cohesion_breakage_cost;

		  if( m_tell_ifield_model_zone_mapping_score )
		  {
		    String left_neighbor_string = "(null)";
	        String right_neighbor_string = "(null)";
		   if( left_neighbor_word != null )
		   {
		    left_neighbor_string = left_neighbor_word.toString();
		   }
		   if( neighbor_word != null ) right_neighbor_string = neighbor_word.toString();
		   DebugOutput.println( " this: " + itf.toString() + " left_neighbor: " + left_neighbor_string +
		                      " right_neighbor: " + right_neighbor_string );
		   DebugOutput.println(" left_cohesion_breakage_cost: "+Util.truncateDoubleString(left_cohesion_breakage_cost,3)+
		                     " right_cohesion_breakage_cost: "+Util.truncateDoubleString(right_cohesion_breakage_cost,3)+
		                     " cohesion_breakage_cost: "+Util.truncateDoubleString(cohesion_breakage_cost,3)
		                    );
		  }

		  return( cohesion_breakage_cost );
	 }

	/**
	 * For each scored mapping in list order, prints its index and its score to four places, calls
	 * s.viewTokens with its pairs and then s.pause. The previous mapping's pairs go to
	 * s.unViewTokens before the next one is shown.
	 */
	public void runThroughFRZPs( ArrayList< PairComparableByFirst<Double,ArrayList<FRZonePair>> > result_mappings_and_scores )
	{
		   int count = 0; ArrayList<FRZonePair> last_mappings = null;
		   Iterator<PairComparableByFirst<Double,ArrayList<FRZonePair>>> sm_iterator =
			   result_mappings_and_scores.iterator();

		   while( sm_iterator.hasNext() )
		   {
			   PairComparableByFirst<Double,ArrayList<FRZonePair>> sm = sm_iterator.next();

			   Double score_d = sm.first;
			   double score = score_d.doubleValue();

			   ArrayList<FRZonePair> mappings = sm.second;
			   if( last_mappings != null ) s.unViewTokens( last_mappings );
			   DebugOutput.println( count++ + " " + Util.truncateDoubleString( score, 4 ) );
			   s.viewTokens( mappings );
			   last_mappings = mappings;
			   s.pause();
		   }

		   // The last mapping shown is also passed to unViewTokens, unless the list was empty.
		   if( last_mappings != null ) s.unViewTokens( last_mappings );


	   }

}
