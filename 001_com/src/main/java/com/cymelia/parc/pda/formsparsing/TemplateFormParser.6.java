package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TextValueFunctionalRole;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Scores field models against text zones, forms candidate field-model-to-zone pairs
 * and holds the tunable cost factors and thresholds used for that scoring.
 */
public class TemplateFormParser extends PPDRoot implements IFormsParser {

  /**
   * default resolution, in dots per inch
   */
  public double m_dpi = 200.0;

  public ArrayList<IFieldModel> m_ifield_models;

  public ArrayList<FMZonePair> m_fm_zone_pair_hypotheses;

  /**
   * expected offset, in pixels, between a data field region and the zone it contains,
   * horizontal and vertical components measured separately
   */
  public double m_field_to_zone_tl_expected_dx =  m_field_to_zone_tl_expected_dx_inches * m_dpi;
  public double m_field_to_zone_tl_expected_dy =  m_field_to_zone_tl_expected_dy_inches * m_dpi;


  //distance in pixels between nearest edges of data field specs and text zones if the distance between
  //these exceeds this value, the thing is likely to not be a useful candidate for various interpretations
  public double m_gross_df_zone_proximity_threshold = 200.0;


  /**
   * Orders pairs by ascending score, so the lowest-cost pair sorts first. Anything that is not an
   * FMZonePair compares as equal to everything, and so does a NaN score.
   */
  public static class FMZonePairScoreComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      if (! (o1 instanceof FMZonePair)) { return 0; }
      if (! (o2 instanceof FMZonePair)) { return 0; }
      FMZonePair fzp1 = (FMZonePair) o1;
      FMZonePair fzp2 = (FMZonePair) o2;
      double s1 = fzp1.getScore();
      double s2 = fzp2.getScore();
      if (s1 < s2) {
        return -1;
      }
      else if (s1 > s2) {
        return 1;
      }
      else {
        return 0;
      }
    }

  }


  /**
   * assigns a score to each possible pairing of field_model to text zone,
   * skipping pairs whose regions lie farther apart than m_gross_df_zone_proximity_threshold
   * @param ifield_models ArrayList, strongly typed to IFieldModel
   * @param itf_zones the text zones to pair with the field models
   * @param ignore_dy_p if true, the vertical displacement is ignored in scoring
   * @return ArrayList, strongly typed to FMZonePair
   */
  public ArrayList<FMZonePair> formFieldModelToZoneMapping(ArrayList<IFieldModel> ifield_models,
                                                                  ArrayList<ITextField> itf_zones,
                                                                  boolean ignore_dy_p) {
    // Pairs come out grouped by field model, in the order of ifield_models, and within each model
    // in the order of itf_zones.
    ArrayList<FMZonePair> fm_zone_pair_list = new ArrayList<FMZonePair>();
    Iterator<IFieldModel> fm_iterator = ifield_models.iterator();
    while (fm_iterator.hasNext()) {
      IFieldModel ifield_model = fm_iterator.next();
      Iterator<ITextField> itf_iterator = itf_zones.iterator();
      while (itf_iterator.hasNext()) {
        ITextField itf = itf_iterator.next();  //the text zone the field model is being evaluated against
        BoundingBox ifm_region_bbox = ifield_model.getDataFieldRegionBBox();
        // A model without a data field region gets no pairs at all, not even a low-scoring one.
        if (ifm_region_bbox == null) {
          continue;
        }
        double bbox_dist = BoundingBox.twoIBBoxNearestDistance(ifm_region_bbox, (RufConcreteObject) itf);
        // At 200 dpi the default threshold of 200 pixels is one inch. Zones beyond it are dropped
        // before the more costly scoring runs.
        if (bbox_dist > m_gross_df_zone_proximity_threshold) {
          continue;
        }
        double score;
        // Both scorers need a SingleItemFieldModel, and the proximity test needs each zone to be a
        // RufConcreteObject. Any other type throws ClassCastException here.
        if (ignore_dy_p) {
          score = fieldModelToZoneMappingScoreHorizOnly((SingleItemFieldModel) ifield_model, itf);
        }
        else {
          score = fieldModelToZoneMappingScore((SingleItemFieldModel) ifield_model, itf);
        }

        FMZonePair fm_zone_pair = new FMZonePair(ifield_model, itf);
        fm_zone_pair.setScore(score);
        fm_zone_pair_list.add(fm_zone_pair);
        fm_zone_pair.setOwningTemplateFormParser(this);
      }
    }
    return fm_zone_pair_list;
  }

  public double m_default_score_for_null_matches = 0.5;

  /**
   * This value is only stored here. The null-match cost below is computed from the role's prior
   * and does not read it.
   */
  public void setDefaultScoreForNullMatches(double val) {
    m_default_score_for_null_matches = val;
  }



  /**
   * to augment the stored fm-to-zone hypotheses with null hypotheses, representing
   * the cases where the fieldmodel ends up mapped to no data
   * @return ArrayList
   */
  public ArrayList<FMZonePair> addNullMatchesToFieldModelToAssignmentHypotheses() {
    return addNullMatchesToFieldModelToAssignmentHypotheses(m_fm_zone_pair_hypotheses, m_ifield_models);
  }

  /**
   * to augment the fm-to-zone hypotheses with null hypotheses, representing
   * the cases where the fieldmodel ends up mapped to no data
   * @param fm_zone_pairs ArrayList, strongly typed to FMZonePair
   * @param ifield_models ArrayList, strongly typed to IFieldModel
   * @return ArrayList, strongly typed to FMZonePair, clone of the main pairs augmented with explicit null matches
   */
  public ArrayList<FMZonePair> addNullMatchesToFieldModelToAssignmentHypotheses(ArrayList<FMZonePair> fm_zone_pairs, ArrayList<IFieldModel> ifield_models) {
    ArrayList<FMZonePair> new_null_match_fm_zone_pairs = createNullMatchesForFieldModels(ifield_models);
    // ArrayList.clone is shallow. The caller's list is left unchanged, but both lists hold the
    // same FMZonePair objects.
    ArrayList<FMZonePair> fm_zone_pairs_with_null_matches = (ArrayList<FMZonePair>) fm_zone_pairs.clone();
    fm_zone_pairs_with_null_matches.addAll(new_null_match_fm_zone_pairs);
    return fm_zone_pairs_with_null_matches;
  }

  /**
   * creates null_match hypotheses for the stored field models
   * @return ArrayList
   */
  public ArrayList<FMZonePair> createNullMatchesForFieldModels() {
    return createNullMatchesForFieldModels(m_ifield_models);
  }

  /**
   * creates null_match hypotheses for the passed field models
   * @return ArrayList
   */
  public ArrayList<FMZonePair> createNullMatchesForFieldModels(ArrayList<IFieldModel> ifield_models) {
    ArrayList<FMZonePair> new_null_match_fm_zone_pairs = new ArrayList<FMZonePair>();
    Iterator<IFieldModel> fm_iterator = ifield_models.iterator();
    while (fm_iterator.hasNext()) {
      IFieldModel ifield_model = fm_iterator.next();
      // Field models that are not SingleItemFieldModel get no null hypothesis.
      if (ifield_model instanceof SingleItemFieldModel) {
        SingleItemFieldModel sifm =  (SingleItemFieldModel) ifield_model;
        IFunctionalRole ifr = sifm.getDataValueRole();
        double prior_prob_role_is_filled = ifr.getPriorProbRoleIsFilled();
        // A prior of 0.75 gives a cost of 3.0 for leaving the field empty. A zone match must cost
        // less than that to be preferred over no value.
        double score = prior_prob_role_is_filled * 4.0;  // higher prior prob of being filled, higher cost for no value assignment
        // Each null pair gets its own new placeholder token, so no two null hypotheses share a
        // zone object.
        EmptyPlaceholderToken null_itf = new EmptyPlaceholderToken();
        FMZonePair fm_zone_pair = new FMZonePair(ifield_model, null_itf);
        fm_zone_pair.setScore(score);
        new_null_match_fm_zone_pairs.add(fm_zone_pair);
        fm_zone_pair.setOwningTemplateFormParser(this);
      }
    }
    return new_null_match_fm_zone_pairs;
  }


  public double scoreFieldToZoneMatch(IFieldModel ifield_model, ITextField itf_zone) {
    return 0.0;
  }



  public boolean m_tell_ifield_model_zone_mapping_score = false;

  public void setTellMS(boolean val) {
    m_tell_ifield_model_zone_mapping_score = val;
  }

  //tuning weights and constants for the stuff below


  //-- text-based evidence

  //cost per character not in the expected charset
  public double m_char_mismatch_cost_factor = 0.5;

  public void setCharMismatchCostFactor(double val) { m_char_mismatch_cost_factor = val; }

  public double m_unexpected_char_count_cost_factor = 1.0;

  public void setUnexpectedCharCountCostFactor(double val) {
    m_unexpected_char_count_cost_factor = val;
  }

  public double m_unexpected_textline_count_cost_factor = 1.0;

  public void setUnexpectedTextlineCountCostFactor(double val) {
    m_unexpected_textline_count_cost_factor = val;
  }


  //-- spatial evidence

  /**
   * divisor applied to the distance between field region and text zone to get its cost
   */
  public double m_bbox_dist_factor = 20.0;

  public void setBBoxDistFactor(double val) { m_bbox_dist_factor = val; }

  /**
   * weight of the size dissimilarity between field region and text zone
   */
  public double m_zone_size_similarity_cost_factor= 0.1;

  public void setZoneSizeSimilarityCostFactor(double val) { m_zone_size_similarity_cost_factor = val; }

  public double m_nonenclosure_cost_factor = 0.5; // weight of the part of the zone not enclosed by the field region

  public void setNonenclosureCostFactor(double val) {
    m_nonenclosure_cost_factor = val;
  }

  /**
   * displacement between field region and text zone, beyond the expected offset, that is tolerated without cost,
   * horizontal and vertical components tuned separately. default, 0.1 inches
   */
  public double m_target_x_loc_displacement_tol = 0.1 * m_dpi;
  public double m_target_y_loc_displacement_tol = 0.1 * m_dpi;

  public void setTargetXLocDisplacementTol(double val) {
    m_target_x_loc_displacement_tol = val;
  }

  public void setTargetYLocDisplacementTol(double val) {
    m_target_y_loc_displacement_tol = val;
  }

  public double m_target_x_loc_displacement_cost_factor = 0.0075;  //cost applied to the displacement beyond tol
  public double m_target_y_loc_displacement_cost_factor = 0.025;   //cost applied to the displacement beyond tol

  public void setTargetXLocDisplacementCostFactor(double val) {
    m_target_x_loc_displacement_cost_factor = val;
  }

  public void setTargetYLocDisplacementCostFactor(double val) {
    m_target_y_loc_displacement_cost_factor = val;
  }

  public double m_bbox_vop_factor = 2.0;

  public void setBBoxVOPFactor(double val) {
    m_bbox_vop_factor = val;
  }


  //text density of text lines

  public double m_target_text_line_text_density_score = 1.5;
  public double m_text_line_text_density_cost_factor = 0.5;

  public void setTargetTextLineTextDensityScore(double val) {
    m_target_text_line_text_density_score = val;
  }

  public void setTextLineTextDensityCostFactor(double val) {
    m_text_line_text_density_cost_factor = val;
  }

  //-- fields ("holistic" considerations) --

  /**
   * weight of the cost for a text field that does not form a cohesive unit
   */
  public double m_field_cohesion_breakage_cost_factor = 1.0;
  public double m_field_target_min_num_words = 0.0;
  public double m_field_target_max_num_words = 0.0;
  public double m_field_num_words_cost_factor = 0.0;
  public double m_name_field_target_min_num_words = 2.0;
  public double m_name_field_target_max_num_words = 4.0;
  public double m_name_field_num_words_cost_factor = 0.5;
  public double m_addr_field_target_min_num_words = 2.0;
  public double m_addr_field_target_max_num_words = 7.0;
  public double m_addr_field_num_words_cost_factor = 0.2;
  public double m_max_text_gap_cost_factor = 0.02;
  public double m_max_text_gap_tolerance = 25.0;
  public double m_name_field_max_text_gap_cost_factor = 0.0;
  public double m_name_field_cohesion_breakage_cost_factor = 0.0;

  public double m_name_field_size_similarity_cost_factor = 0.5;

  public double m_block31_x_loc_displacement_cost_factor = 0.0;
  public double m_block31_y_loc_displacement_cost_factor = 0.0;


  public double m_block31_date_x_loc_displacement_cost_factor = 0.0;
  public double m_block31_date_y_loc_displacement_cost_factor = 0.0;

  public double m_phone_block_33_max_text_gap_tolerance = 40.0;
  public double m_phone_block_33_x_loc_displacement_cost_factor = 0.003;


  public double m_name_fr_text_density_cost_factor = 0.05;


  //per functional role name, overrides of the cost parameters above
  public HashMap<String, HashMap<String,Double>> m_fr_name_to_fr_parameter_hm = new HashMap<String, HashMap<String, Double>>();

  public double m_zero_cohesion_cost_neighbor_distance_ratio;
  public double m_max_cohesion_cost_neighbor_distance_ratio;
  public double m_neighbor_distance_max_cohesion_cost;
  public double m_cohesion_cost_ratio_slope;
  public HashMap<IFieldModel, FMZonePair> m_ifield_model_to_fmzp_assignment_map;
  public HashMap<ITextField, FMZonePair> m_zone_to_fmzp_assignment_map;
  public static FMZonePairScoreComparator ms_fmzp_score_comparator;
  public double m_fmzp_score_threshold;
  public String[] m_detail_column_fields_for_top_line;


  public void tellScoreForSIFI(SingleItemFieldInterpretation sifi) {
    // Saves the flag so the trace can be forced on for this one call and then put back as it was.
    boolean tell_ifield_model_zone_mapping_score_storage = m_tell_ifield_model_zone_mapping_score;
    setTellMS(true);
    IFieldModel sifm = sifi.getReferenceFieldModel();
    // Requires at least one data object, and the first one must be an ITextField. Only that first
    // object is scored.
    ITextField zone = (ITextField) sifi.getDataObjects().get(0);
    double score = fieldModelToZoneMappingScore(sifm, zone);
    DebugOutput.println("score: "+score);
    setTellMS(tell_ifield_model_zone_mapping_score_storage);
  }


  /**
   * returns the cost of the mapping between the passed ifield model and the passed
   * text zone
   * @param ifield_model IFieldModel, expected to be a SingleItemFieldModel
   * @param itf ITextField
   * @return double
   */
  public double fieldModelToZoneMappingScore(IFieldModel ifield_model, ITextField itf) {

    // Requires a SingleItemFieldModel whose data value role is a TextValueFunctionalRole.
    // Otherwise the casts throw.
    SingleItemFieldModel sifm =  (SingleItemFieldModel) ifield_model;
    TextValueFunctionalRole tvfr = (TextValueFunctionalRole) sifm.getDataValueFunctionalRole();
    return  textValueFunctionalRoleToZoneMappingScore(tvfr, itf);

  }

  /**
   * returns the cost of the mapping between the passed text value role and the passed
   * text zone, as the sum of textual, spatial and field-level costs
   * @param tvfr TextValueFunctionalRole
   * @param itf ITextField
   * @return double
   */
  public double textValueFunctionalRoleToZoneMappingScore(TextValueFunctionalRole tvfr, ITextField itf) {
    String df_charset = null;
    int char_mismatch_count = 0;
    int unexpected_char_count = 0;
    int unexpected_textline_count = 0;
    // Only row 0 and element 0 are read below. Row 0 holds min chars, max chars, min lines and max
    // lines, in that order.
    int[][] char_and_line_count_spec_passer = new int[10][4];
    String[] charset_name_passer = new String[10];
    int newline_count = 0;
    BoundingBox zone_bbox = itf.getBoundingBox();
    BoundingBox ifm_region_bbox = tvfr.getFieldRegionBBox();
    String tvfr_name =  tvfr.getFRName();

    //measure distance to bbox of DF as preference for a locational match
    double bbox_dist =  BoundingBox.twoIBBoxNearestDistance(ifm_region_bbox, itf);

    // With the default factor of 20, a gap of 60 pixels costs 3.0.
    double bbox_dist_cost = Fmath.max(0.0, bbox_dist / m_bbox_dist_factor);

    tvfr.getCharSetCharacteristics(charset_name_passer, char_and_line_count_spec_passer);
    String itf_text =  itf.getText();

    String charset_name =  charset_name_passer[0];

    int min_chars = char_and_line_count_spec_passer[0][0];
    int max_chars = char_and_line_count_spec_passer[0][1];
    int min_lines = char_and_line_count_spec_passer[0][2];
    int max_lines = char_and_line_count_spec_passer[0][3];

    int num_itf_chars = Util.countStringNonSpaceChars(itf_text);

    // Only a count outside [min_chars, max_chars] costs anything. For example, 6 non-space chars
    // against a 2..4 range gives 2 unexpected chars, cost 2.0.
    if (num_itf_chars < min_chars) {
      unexpected_char_count = min_chars - num_itf_chars;
    }
      else if (num_itf_chars > max_chars) {
      unexpected_char_count = num_itf_chars - max_chars;
    }

    double unexpected_char_count_cost = m_unexpected_char_count_cost_factor * unexpected_char_count;

    df_charset = PageModel.m_hcfa_charset_full_hm.get(charset_name);
    if (df_charset == null) {
      DebugOutput.println("Cannot determine charset for ifield_model "+tvfr.toString());
      DebugOutput.println("charset_name: "+charset_name+" min_chars: "+min_chars+" max_chars: "+max_chars);
      // This early return skips every spatial and field-level cost. A role with an unknown charset
      // name always scores exactly 1.0, whatever the zone.
      return 1.0; //no charset known, so return a fixed cost
    }


    if (m_tell_ifield_model_zone_mapping_score) {
      DebugOutput.print(tvfr.toString()+" charset "+charset_name+" to "+((RufConcreteObject) itf).toString()+" "+itf_text+" mismatches:[");
    }
    for(int i = 0; i < itf_text.length(); i++) {
      char the_char = itf_text.charAt(i);
      // Only plain spaces are skipped. Tabs and other whitespace are checked against the charset
      // like any other char.
      if (the_char == ' ') {
        continue;
      }
      // Newlines count as line breaks, never as charset mismatches.
      if (the_char == '\n') {
        newline_count++;
      }
      else if (df_charset.indexOf(the_char) < 0) {
        if (m_tell_ifield_model_zone_mapping_score) {
          DebugOutput.print(" "+the_char);
        }
        char_mismatch_count++;
      }
    }

    double char_cost = m_char_mismatch_cost_factor * char_mismatch_count;



    // Text with no newline, including empty text, counts as one line.
    int num_textlines = newline_count+1;
    if (num_textlines < min_lines) {
      unexpected_textline_count = min_lines - num_textlines;
    }
    else if (num_textlines > max_lines) {
      unexpected_textline_count = num_textlines - max_lines;
    }

    double unexpected_textline_count_cost = m_unexpected_textline_count_cost_factor * unexpected_textline_count;


    //spatial indicators; the cost factors may be overridden per functional role name

    double size_similarity_cost_factor = m_zone_size_similarity_cost_factor;
    // Per-role overrides are looked up by the role's name. A missing role entry or a missing key
    // falls back to the matching m_ field. The map keys do not always match the field names, so
    // use the exact strings below.
    HashMap<String,Double> fr_name_value_hm =  m_fr_name_to_fr_parameter_hm.get(tvfr_name);
    if (fr_name_value_hm != null) {
      Double hm_double = fr_name_value_hm.get("field_size_similarity_cost_factor");
      if (hm_double != null) {
        size_similarity_cost_factor = hm_double;
      }
    }



    // Square roots of the areas act as linear sizes. For example, 100x40 against 50x20 gives about
    // 63.2 and 31.6, so the similarity is 0.5 and the default cost is 0.1 * 0.5 = 0.05.
    float df_area =  Fmath.sqrt(ifm_region_bbox.getArea());
    float itf_area =  Fmath.sqrt(itf.getBoundingBox().getArea());
    double df_zone_size_similarity = 1.0 - Fmath.abs(df_area - itf_area)/Fmath.max(df_area, itf_area);
    double df_zone_size_similarity_cost = size_similarity_cost_factor * (1.0 - df_zone_size_similarity);

    //enclosure score
    double enclosure_proportion =  BoundingBox.figureIntersectProportion(ifm_region_bbox, itf);
    // A fully enclosed zone (proportion 1.0) adds no cost.
    double nonenclosure_cost = m_nonenclosure_cost_factor * (1.0 - enclosure_proportion);
    // Horizontal offsets are compared at the upper-left x and vertical offsets at the lower-right
    // y. Only the part beyond the tolerance costs anything. For example, an x offset 50 pixels off
    // the expected one, minus the 20-pixel default tolerance, gives 30 * 0.0075 = 0.225.
    double field_zone_dx = Fmath.max(0.0, Fmath.abs(ifm_region_bbox.getUL_X() + m_field_to_zone_tl_expected_dx - zone_bbox.getUL_X()) - m_target_x_loc_displacement_tol);
    double field_zone_dy = Fmath.max(0.0, Fmath.abs(ifm_region_bbox.getLR_Y() + m_field_to_zone_tl_expected_dy - zone_bbox.getLR_Y()) - m_target_y_loc_displacement_tol );


    // Vertical displacement is weighted more heavily than horizontal by default: 0.025 against
    // 0.0075 per pixel.
    double x_loc_displacement_cost_factor = m_target_x_loc_displacement_cost_factor;
    double y_loc_displacement_cost_factor = m_target_y_loc_displacement_cost_factor;
    if (fr_name_value_hm != null) {
      Double hm_double = fr_name_value_hm.get("x_loc_displacement_cost_factor");
      if (hm_double != null) {
        x_loc_displacement_cost_factor = hm_double;
      }
      hm_double = fr_name_value_hm.get("y_loc_displacement_cost_factor");
      if (hm_double != null) {
        y_loc_displacement_cost_factor = hm_double;
      }
    }
    double field_zone_dx_displacement_cost = field_zone_dx * x_loc_displacement_cost_factor;
    double field_zone_dy_displacement_cost = field_zone_dy * y_loc_displacement_cost_factor;

    double cohesion_breakage_cost_factor = m_field_cohesion_breakage_cost_factor;
    if (fr_name_value_hm != null) {
      Double hm_double = fr_name_value_hm.get("field_cohesion_breakage_cost_factor");
      if (hm_double != null) {
        cohesion_breakage_cost_factor = hm_double;
      }
    }
    double raw_cohesion_breakage_cost = figureTextFieldCohesionBreakageCost(itf);
    double cohesion_breakage_cost = raw_cohesion_breakage_cost * cohesion_breakage_cost_factor;

    double text_density_score =  itf.figureTextDensityScore();

    double text_line_text_density_cost_factor = m_text_line_text_density_cost_factor;
    if (fr_name_value_hm != null) {
      Double hm_double = fr_name_value_hm.get("text_line_text_density_cost_factor");
      if (hm_double != null) {
        text_line_text_density_cost_factor = hm_double;
      }
    }

    // Only a density below the target costs anything. A score of 1.0 against the target 1.5 costs
    // 0.5 * 0.5 = 0.25, and any score of 1.5 or more costs nothing.
    double text_density_cost = Fmath.max(m_target_text_line_text_density_score-text_density_score, 0.0) * text_line_text_density_cost_factor;

    // The defaults are min 0, max 0 and factor 0, so word count adds no cost unless the role's
    // overrides set a nonzero factor.
    double field_target_min_num_words = m_field_target_min_num_words;
    double field_target_max_num_words = m_field_target_max_num_words;
    double field_num_words_cost_factor = m_field_num_words_cost_factor;
    if (fr_name_value_hm != null) {
      Double hm_double = fr_name_value_hm.get("field_target_min_num_words");
      if (hm_double != null) {
        field_target_min_num_words = hm_double;
      }
      hm_double = fr_name_value_hm.get("field_target_max_num_words");
      if (hm_double != null) {
        field_target_max_num_words = hm_double;
      }
      hm_double = fr_name_value_hm.get("field_num_words_cost_factor");
      if (hm_double != null) {
        field_num_words_cost_factor = hm_double;
      }
    }

    // Each text object of the zone counts as one word.
    int num_words = itf.getTextObjects().size();
    double num_words_diff;

    if (num_words < field_target_min_num_words) {
      num_words_diff = field_target_min_num_words - num_words;
    }
    else if (num_words > field_target_max_num_words) {
      num_words_diff = num_words - field_target_max_num_words;
    }
    else {
      num_words_diff = 0.0;
    }

    double num_words_diff_cost = num_words_diff * field_num_words_cost_factor;

    double max_text_gap_cost_factor = m_max_text_gap_cost_factor;
    double max_text_gap_tolerance = m_max_text_gap_tolerance;
    if (fr_name_value_hm != null) {
      // The override keys carry a "field_" prefix that the m_max_text_gap fields lack.
      Double hm_double = fr_name_value_hm.get("field_max_text_gap_cost_factor");
      if (hm_double != null) {
        max_text_gap_cost_factor = hm_double;
      }
      hm_double = fr_name_value_hm.get("field_max_text_gap_tolerance");
      if (hm_double != null) {
        max_text_gap_tolerance = hm_double;
      }
    }

    double max_text_gap = itf.figureTextGapScore();

    // For example, a gap of 45 against the default tolerance of 25 costs 20 * 0.02 = 0.4.
    double text_gap_cost = Fmath.max(0.0, max_text_gap - max_text_gap_tolerance) * max_text_gap_cost_factor;


    // Lower totals mean a better fit. The terms are simply added, so every factor sets the
    // exchange rate between its evidence and the others.
    double final_cost = char_cost + bbox_dist_cost +  df_zone_size_similarity_cost + nonenclosure_cost +
                        unexpected_char_count_cost + unexpected_textline_count_cost + field_zone_dx_displacement_cost + field_zone_dy_displacement_cost +
                        cohesion_breakage_cost + text_density_cost + num_words_diff_cost + text_gap_cost;
    if (m_tell_ifield_model_zone_mapping_score) {

      DebugOutput.println("]\nchar_mismatches: "+char_mismatch_count+" char_cost: "+Util.truncateDoubleString(char_cost, 3)+
                " bbox_dist: "+Util.truncateDoubleString(bbox_dist, 3)+" bbox_dist_cost "+Util.truncateDoubleString(bbox_dist_cost, 3)+" size_similarity: "+Util.truncateDoubleString(df_zone_size_similarity, 3)+
                " size_sim cost: "+Util.truncateDoubleString(df_zone_size_similarity_cost, 3)+
                " enclosure_proportion "+Util.truncateDoubleString(enclosure_proportion, 3)+" nonenclosure_cost: "+Util.truncateDoubleString(nonenclosure_cost, 3)+
                " unexpected_char_count "+unexpected_char_count+" unexpected_char_count_cost: "+Util.truncateDoubleString(unexpected_char_count_cost, 3)+
                " unexpected_textline_count "+unexpected_textline_count+" unexpected_textline_count_cost: "+Util.truncateDoubleString(unexpected_textline_count_cost, 3)+
                " dx_displacement_cost: "+Util.truncateDoubleString(field_zone_dx_displacement_cost, 3)+" dy_displacement_cost: "+Util.truncateDoubleString(field_zone_dy_displacement_cost, 3)+
                " raw_cohesion_breakage_cost: "+Util.truncateDoubleString(raw_cohesion_breakage_cost, 3)+
                " cohesion_breakage_cost: "+Util.truncateDoubleString(cohesion_breakage_cost, 3)+
                " text_density_score: "+Util.truncateDoubleString(text_density_score, 3)+
                " text_density_cost: "+Util.truncateDoubleString(text_density_cost, 3)+
                " num_words_diff: "+Util.truncateDoubleString(num_words_diff, 3)+
                " num_words_diff_cost: "+Util.truncateDoubleString(num_words_diff_cost, 3)+
                " max_text_gap: "+Util.truncateDoubleString(max_text_gap, 3)+
                " text_gap_cost: "+Util.truncateDoubleString(text_gap_cost, 3)+
                "  final_cost: "+Util.truncateDoubleString(final_cost, 3));
    }

    return final_cost;
  }

}
