package com.cymelia.parc.pda.formsparsing;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TextValueFunctionalRole;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.TextFieldSupportRole;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Scores candidate pairings of field models to form zones as summed costs, then picks a set of
 * non-conflicting pairings.
 */
public class TemplateFormParser extends PPDRoot implements IFormsParser {
  /**
   * Stores all field-model-to-field mapping "hypotheses".
   */
  public ArrayList<FMZonePair> m_fm_zone_pair_hypotheses;

  // ================ Scoring Parameters ===============
  public HashMap<ITextObject, ITextObject> m_to_left_neighbor_map = new HashMap<ITextObject, ITextObject>();
  public HashMap<ITextObject, ITextObject> m_to_right_neighbor_map = new HashMap<ITextObject, ITextObject>();
  /**
   * Expected horizontal offset, in pixels, from a field model's left edge to
   * the left edge of its zone; used for figuring field-to-zone match quality.
   */
  public double m_field_to_zone_tl_expected_dx = m_field_to_zone_tl_expected_dx_inches * m_dpi;
  public ArrayList<TextObject> m_tos; // text objects of the form being parsed

  /**
   * When true, each score prints its mismatching characters and per-term costs through
   * DebugOutput.
   */
  public boolean m_tell_ifield_model_zone_mapping_score = false;

  /**
   * The weights below scale each cost term before they are summed in
   * textValueFunctionalRoleToZoneMappingScoreHorizOnly.
   */
  public double m_char_mismatch_cost_factor = 0.5;
  public double m_unexpected_char_count_cost_factor = 1.0;
  public double m_unexpected_textline_count_cost_factor = 1.0;
  public double m_zone_size_similarity_cost_factor = 0.1;
  public double m_target_x_loc_displacement_tol = 0.1 * m_dpi; // @@ update this and/or make percentage of page width
  public double m_target_x_loc_displacement_cost_factor = 0.0075;
  public double m_bbox_vop_factor = 2.0;

  public double m_target_text_line_text_density_score = 1.5;
  public double m_text_line_text_density_cost_factor = 0.5;

  /**
   * These four cohesion parameters start at 0.0 and must be set before scoring. While all are 0,
   * every neighbor gap falls in a zero-cost branch, so cohesion never adds cost.
   */
  public double m_zero_cohesion_cost_neighbor_distance_ratio;
  public double m_max_cohesion_cost_neighbor_distance_ratio;
  public double m_neighbor_distance_max_cohesion_cost;
  public double m_cohesion_cost_ratio_slope;

  /**
   * Maps field models to the FMZonePairs assigned to them.
   */
  public HashMap<IFieldModel, FMZonePair> m_ifield_model_to_fmzp_assignment_map;

  /**
   * Maps form zones to the FMZonePairs to which they are assigned.
   */
  public HashMap<ITextField, FMZonePair> m_zone_to_fmzp_assignment_map;

  // ============= public variables related to greedy FMZP selection =============
  public static FMZonePairScoreComparator ms_fmzp_score_comparator;
  public double m_fmzp_score_threshold;

  /**
   * Orders pairs by ascending score, so the lowest cost comes first. Any argument that is not an
   * FMZonePair compares equal to everything.
   */
  public static class FMZonePairScoreComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof FMZonePair)) {
        return 0;
      }
      if (!(o2 instanceof FMZonePair)) {
        return 0;
      }
      FMZonePair fzp1 = (FMZonePair) o1;
      FMZonePair fzp2 = (FMZonePair) o2;
      double s1 = fzp1.getScore();
      double s2 = fzp2.getScore();
      if (s1 < s2) {
        return -1;
      } else if (s1 > s2) {
        return 1;
      }
      return 0;
    }
  }

  /**
   * The field model must be a SingleItemFieldModel whose data value role is a
   * TextValueFunctionalRole; otherwise the casts throw ClassCastException.
   */
  public double fieldModelToZoneMappingScoreHorizOnly(IFieldModel ifield_model, ITextField itf) {
    SingleItemFieldModel sifm = (SingleItemFieldModel) ifield_model;
    TextValueFunctionalRole tvfr = (TextValueFunctionalRole) sifm.getDataValueFunctionalRole();
    return textValueFunctionalRoleToZoneMappingScoreHorizOnly(tvfr, itf);
  }

  /**
   * Returns a cost value that reflects the quality of the mapping of an
   * Form IFieldModel (i.e., a field-model) to a form zone.
   */
  public double textValueFunctionalRoleToZoneMappingScoreHorizOnly(TextValueFunctionalRole tvfr, ITextField itf) {
    String df_charset = null;
    int char_mismatch_count = 0;
    int unexpected_char_count = 0;
    int unexpected_textline_count = 0;
    /**
     * Each entry of this char_and_line_count_spec_passer array is an array
     * of the form { min_chars, max_chars, min_lines, max_lines } specifying
     * min/max characters and min/max lines of text for the expected
     * TextValueFunctionalRole
     */
    int[][] char_and_line_count_spec_passer = new int[10][4];
    String[] charset_name_passer = new String[10];
    int newline_count = 0;

    BoundingBox zone_bbox = itf.getBoundingBox();
    BoundingBox ifm_region_bbox = tvfr.getFieldRegionBBox();
    // Full vertical overlap costs 0 and none costs m_bbox_vop_factor. For example, 75% overlap
    // gives bbox_vop 0.25 and a cost of 0.5 with the factor at 2.0.
    double bbox_vop = 1.0 - BoundingBox.figureVertOverlapProportion(ifm_region_bbox, itf);
    double bbox_vop_cost = bbox_vop * m_bbox_vop_factor;

    /**
     * Access character characteristics for the charset
     */
    tvfr.getCharSetCharacteristics(charset_name_passer, char_and_line_count_spec_passer);
    String itf_text = itf.getText();

    /**
     * Set local vars from the first charset entry and its min and max values
     */
    String charset_name = charset_name_passer[0];
    // Only the first of the ten charset slots filled by getCharSetCharacteristics is used.
    int min_chars = char_and_line_count_spec_passer[0][0];
    int max_chars = char_and_line_count_spec_passer[0][1];
    int min_lines = char_and_line_count_spec_passer[0][2];
    int max_lines = char_and_line_count_spec_passer[0][3];

    /**
     * See how well this field_model and this text fit
     */
    int num_itf_chars = Util.countStringNonSpaceChars(itf_text);
    // Only the distance outside the [min_chars, max_chars] range counts. For example, with a range
    // of 3 to 10, 1 character gives 2 and 13 characters give 3.
    if (num_itf_chars < min_chars) {
      unexpected_char_count = min_chars - num_itf_chars;
    } else if (num_itf_chars > max_chars) {
      unexpected_char_count = num_itf_chars - max_chars;
    }
    double unexpected_char_count_cost = m_unexpected_char_count_cost_factor * unexpected_char_count;

    df_charset = PageModel.m_hcfa_charset_full_hm.get(charset_name);

    /**
     * If no charset is known, return a fixed cost of 1.0
     */
    if (df_charset == null) {
      DebugOutput.println("Cannot determine charset for ifield_model " + tvfr.toString());
      DebugOutput.println("charset_name: " + charset_name + " min_chars: " + min_chars + " max_chars: " + max_chars);
      return 1.0;
    }
    if (m_tell_ifield_model_zone_mapping_score) {
      // The zone is cast to RufConcreteObject only while tracing is on.
      DebugOutput.print(tvfr.toString() + " charset " + charset_name + " to " + (((RufConcreteObject) itf).toString()) + " " + itf_text + " mismatches:[");
    }
    // Spaces are ignored and newlines count as line breaks, not mismatches. Any other character
    // missing from the charset string counts as one mismatch.
    for (int i = 0; i < itf_text.length(); i++) {
      char the_char = itf_text.charAt(i);
      if (the_char == ' ') {
        continue;
      }
      if (the_char == '\n') {
        newline_count++;
        continue;
      }
      if (df_charset.indexOf(the_char) < 0) {
        if (m_tell_ifield_model_zone_mapping_score) {
          DebugOutput.print(" " + the_char);
        }
        char_mismatch_count++;
      }
    }
    double char_cost = m_char_mismatch_cost_factor * char_mismatch_count;

    /**
     * If the number of text lines is less than min_lines or greater than
     * max_lines, count the difference as unexpected text lines
     */
    int num_textlines = newline_count + 1;
    if (num_textlines < min_lines) {
      unexpected_textline_count = min_lines - num_textlines;
    } else if (num_textlines > max_lines) {
      unexpected_textline_count = num_textlines - max_lines;
    }
    double unexpected_textline_count_cost = m_unexpected_textline_count_cost_factor * unexpected_textline_count;

    /**
     * Compare the sizes (square roots of the areas) of the field model
     * region and the text field
     */
    float df_area = (float) Fmath.sqrt(ifm_region_bbox.getArea());
    float itf_area = (float) Fmath.sqrt(itf.getBoundingBox().getArea());
    double df_zone_size_similarity = 1.0 - (Fmath.abs(df_area - itf_area)) / (Fmath.max(df_area, itf_area));
    double df_zone_size_similarity_cost = m_zone_size_similarity_cost_factor * (1 - df_zone_size_similarity);

    /**
     * Penalize the offset between the expected and the actual zone left
     * edge, beyond the displacement tolerance
     */
    double field_zone_dx = (ifm_region_bbox.getUL_X() + m_field_to_zone_tl_expected_dx) - zone_bbox.getUL_X();
    field_zone_dx = Fmath.max(0, Fmath.abs(field_zone_dx) - m_target_x_loc_displacement_tol);
    double field_zone_dx_displacement_cost = field_zone_dx * m_target_x_loc_displacement_cost_factor;

    /**
     * Add a cost reflecting how damaging this mapping would be for the
     * cohesion of the zone with its neighbors
     */
    double cohesion_breakage_cost = figureTextFieldCohesionBreakageCost(itf);

    /**
     * Penalize text density below the target score
     */
    double text_density_score = itf.figureTextDensityScore();
    // Density at or above the target costs nothing. For example, a score of 1.0 costs (1.5 - 1.0)
    // * 0.5 = 0.25.
    double text_density_cost = Fmath.max(m_target_text_line_text_density_score - text_density_score, 0) * m_text_line_text_density_cost_factor;

    // The total is a cost: lower is a better match. greedySelectFMZonePairs compares it against
    // m_fmzp_score_threshold.
    double final_cost = char_cost + bbox_vop_cost + df_zone_size_similarity_cost + unexpected_char_count_cost + unexpected_textline_count_cost +
        field_zone_dx_displacement_cost + cohesion_breakage_cost + text_density_cost;
    if (m_tell_ifield_model_zone_mapping_score) {
      DebugOutput.println("]\nchar_mismatches: " + char_mismatch_count + " char_cost: " + Util.truncateDoubleString(char_cost, 3) +
          " bbox_vop: " + Util.truncateDoubleString(bbox_vop, 3) + " bbox_vop_cost " + Util.truncateDoubleString(bbox_vop_cost, 3) +
          " size_similarity: " + Util.truncateDoubleString(df_zone_size_similarity, 3) + " size_sim cost: " + Util.truncateDoubleString(df_zone_size_similarity_cost, 3) +
          " unexpected_char_count " + unexpected_char_count + " unexpected_char_count_cost: " + Util.truncateDoubleString(unexpected_char_count_cost, 3) +
          " unexpected_textline_count " + unexpected_textline_count + " unexpected_textline_count_cost: " + Util.truncateDoubleString(unexpected_textline_count_cost, 3) +
          " dx_displacement_cost: " + Util.truncateDoubleString(field_zone_dx_displacement_cost, 3) + " cohesion_breakage_cost: " + Util.truncateDoubleString(cohesion_breakage_cost, 3) +
          " text_density_score: " + Util.truncateDoubleString(text_density_score, 3) + " text_density_cost: " + Util.truncateDoubleString(text_density_cost, 3) +
          "  final_cost: " + Util.truncateDoubleString(final_cost, 3));
    }
    return final_cost;
  }

  public double fieldModelTextPatternMatchingScore(SingleItemFieldModel si_field_model, ITextField itf) {
    TextValueFunctionalRole tvfr = (TextValueFunctionalRole) si_field_model.getDataValueFunctionalRole();
    String text_string = itf.getText();
    return textValueFunctionalRoleTextPatternMatchingScore(tvfr, text_string);
  }


  /**
   * Returns a cost value that reflects the fit of a given text string with
   * the expected pattern of characters, etc. for an SingleItemFieldModel. Note
   * this does not take account of (e.g. vertical or horizontal) overlap
   * between the text string and a given zone or a given zone's prediction
   * region.
   */
  public double textValueFunctionalRoleTextPatternMatchingScore(TextValueFunctionalRole tvfr, String text_string) {
    String df_charset = null;
    int char_mismatch_count = 0;
    int newline_count = 0;
    int unexpected_char_count = 0;
    /**
     * Each entry of this char_and_line_count_spec_passer array is an array
     * of the form { min_chars, max_chars, min_lines, max_lines } specifying
     * min/max characters and min/max lines of text for the expected
     * TextValueFunctionalRole
     */
    int[][] char_and_line_count_spec_passer = new int[10][4];
    String[] charset_name_passer = new String[10];

    IFieldModel owning_field_model = tvfr.getOwningFieldModel();

    /**
     * Access character characteristics for the charset
     */
    tvfr.getCharSetCharacteristics(charset_name_passer, char_and_line_count_spec_passer);

    /**
     * Set local vars from the first charset entry and its min and max values
     */
    String charset_name = charset_name_passer[0];
    int min_chars = char_and_line_count_spec_passer[0][0];
    int max_chars = char_and_line_count_spec_passer[0][1];
    int min_lines = char_and_line_count_spec_passer[0][2];
    int max_lines = char_and_line_count_spec_passer[0][3];

    /**
     * See how well this field_model and this text fit
     */
    int num_itf_chars = Util.countStringNonSpaceChars(text_string);
    if (num_itf_chars < min_chars) {
      unexpected_char_count = min_chars - num_itf_chars;
    } else if (num_itf_chars > max_chars) {
      unexpected_char_count = num_itf_chars - max_chars;
    }
    double unexpected_char_count_cost = m_unexpected_char_count_cost_factor * unexpected_char_count;

    df_charset = PageModel.m_hcfa_charset_full_hm.get(charset_name);

    /**
     * If no charset is known, return a fixed cost of 1.0
     */
    if (df_charset == null) {
      DebugOutput.println("Cannot determine charset for si_field_model " + ((PPDRoot) owning_field_model).toString());
      DebugOutput.println("charset_name: " + charset_name + " min_chars: " + min_chars + " max_chars: " + max_chars);
      return 1.0;
    }
    if (m_tell_ifield_model_zone_mapping_score) {
      DebugOutput.print(((PPDRoot) owning_field_model).toString() + " charset " + charset_name + " to " + text_string + " mismatches:[");
    }
    for (int i = 0; i < text_string.length(); i++) {
      char the_char = text_string.charAt(i);
      if (the_char == ' ') {
        continue;
      }
      if (the_char == '\n') {
        newline_count++;
        continue;
      }
      if (df_charset.indexOf(the_char) < 0) {
        if (m_tell_ifield_model_zone_mapping_score) {
          DebugOutput.print(" " + the_char);
        }
        char_mismatch_count++;
      }
    }
    double char_cost = m_char_mismatch_cost_factor * char_mismatch_count;

    // Unlike the zone mapping score, this uses only charset mismatches and character count;
    // geometry and line count do not contribute.
    double final_cost = char_cost + unexpected_char_count_cost;

    if (m_tell_ifield_model_zone_mapping_score) {
      DebugOutput.println("]\nchar_mismatches: " + char_mismatch_count + " char_cost: " + Util.truncateDoubleString(char_cost, 3) +
          " unexpected_char_count " + unexpected_char_count + " unexpected_char_count_cost: " + Util.truncateDoubleString(unexpected_char_count_cost, 3) +
          "  final_cost: " + Util.truncateDoubleString(final_cost, 3));
    }
    return final_cost;
  }

  /**
   * Returns a non-negative cost value reflecting the extent to which mapping
   * this zone to this ifield_model would break up word relationships that
   * presently hold between this zone and one or both of its text-line
   * neighbors, if such neighbors exist and are close enough that an
   * effective word relationship is reasonable to suppose. This non-negative
   * cost value is added to other possibly negative cost factors to arrive at
   * a final score reflecting the cost of carrying out the ifield_model-to-zone
   * mapping.
   */
  public double figureTextFieldCohesionBreakageCost(ITextField itf) {
    double left_cohesion_breakage_cost = 0;
    double right_cohesion_breakage_cost = 0;
    ITextObject left_neighbor;
    ITextObject right_neighbor;
    ITextObject leftmost_ito;
    ITextObject rightmost_ito;
    String neighbor_itf_text;
    double neighbor_distance;
    double neighbor_distance_ratio;
    String this_itf_text = itf.getText();
    // Mark words ("x" or "xx", in any case) are not treated as cohesive, either as this zone or as
    // a neighbor.
    if (this_itf_text.toLowerCase().equals("x") || this_itf_text.toLowerCase().equals("xx")) {
      return 0;  // don't treat mark-words as cohesive
    }
    // The zone is expected to hold at least one text object. Neighbors are looked up from its
    // outermost objects.
    leftmost_ito = ((ITextObject) itf.getTextObjects().get(0));
    left_neighbor = m_to_left_neighbor_map.get(leftmost_ito);
    if (left_neighbor != null) {
      // first figure cohesion cost of this and its left neighbor
      neighbor_distance = leftmost_ito.getUL_X() - left_neighbor.getLR_X();
      // The gap is normalised by the zone's height so the same thresholds work across font sizes.
      // Overlapping neighbors give a negative ratio and so always take the full cost.
      neighbor_distance_ratio = neighbor_distance / itf.getBoundingBox().getHeight();
      neighbor_itf_text = left_neighbor.getText();
      if (neighbor_itf_text.toLowerCase().equals("x") || neighbor_itf_text.toLowerCase().equals("xx")) {
        left_cohesion_breakage_cost = 0;
      } else if (neighbor_distance_ratio < m_max_cohesion_cost_neighbor_distance_ratio) {
        left_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost;
      } else if (neighbor_distance_ratio > m_zero_cohesion_cost_neighbor_distance_ratio) {
        left_cohesion_breakage_cost = 0.0;
      } else {
        left_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost -
            ((neighbor_distance_ratio - m_max_cohesion_cost_neighbor_distance_ratio) * m_cohesion_cost_ratio_slope);
      }
    }
    rightmost_ito = ((ITextObject) itf.getTextObjects().get(itf.getTextObjects().size() - 1));
    right_neighbor = m_to_right_neighbor_map.get(rightmost_ito);
    if (right_neighbor != null) {
      // then figure cohesion cost of this and its right neighbor
      neighbor_distance = right_neighbor.getUL_X() - rightmost_ito.getLR_X();
      neighbor_distance_ratio = neighbor_distance / itf.getBoundingBox().getHeight();
      neighbor_itf_text = right_neighbor.getText();
      if (neighbor_itf_text.toLowerCase().equals("x") || neighbor_itf_text.toLowerCase().equals("xx")) {
        right_cohesion_breakage_cost = 0;
      } else if (neighbor_distance_ratio < m_max_cohesion_cost_neighbor_distance_ratio) {
        right_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost;
      } else if (neighbor_distance_ratio > m_zero_cohesion_cost_neighbor_distance_ratio) {
        right_cohesion_breakage_cost = 0.0;
      } else {
        right_cohesion_breakage_cost = m_neighbor_distance_max_cohesion_cost -
            ((neighbor_distance_ratio - m_max_cohesion_cost_neighbor_distance_ratio) * m_cohesion_cost_ratio_slope);
      }
    }
    // With both neighbors close, the total can reach twice m_neighbor_distance_max_cohesion_cost.
    double cohesion_breakage_cost = left_cohesion_breakage_cost + right_cohesion_breakage_cost; // take sum

    if (m_tell_ifield_model_zone_mapping_score) {
      String left_neighbor_string = "(null)";
      String right_neighbor_string = "(null)";
      if (left_neighbor != null) {
        left_neighbor_string = left_neighbor.toString();
      }
      if (right_neighbor != null) {
        right_neighbor_string = right_neighbor.toString();
      }
      DebugOutput.println(" this: " + itf.toString() + " left_neighbor: " + left_neighbor_string + " right_neighbor: " + right_neighbor_string);
      DebugOutput.println(" left_cohesion_breakage_cost: " + Util.truncateDoubleString(left_cohesion_breakage_cost, 3) +
          " right_cohesion_breakage_cost: " + Util.truncateDoubleString(right_cohesion_breakage_cost, 3) +
          " cohesion_breakage_cost: " + Util.truncateDoubleString(cohesion_breakage_cost, 3));
    }
    return cohesion_breakage_cost;
  }

  public ArrayList<FMZonePair> getFieldModelToZoneMappingsForTargetIFieldModel(String target_ifm_name) {
    return getFieldModelToZoneMappingsForTargetIFieldModel(target_ifm_name, m_fm_zone_pair_hypotheses);
  }

  /**
   * Returns a list of FMZonePairs for the provided fmzp_hypotheses that match
   * on ifield_model name with the provided target_ifm_name.
   */
  public ArrayList<FMZonePair> getFieldModelToZoneMappingsForTargetIFieldModel(String target_ifm_name, ArrayList<FMZonePair> fmzp_hypotheses) {
    ArrayList<FMZonePair> res = new ArrayList<FMZonePair>();
    Iterator<FMZonePair> fmzp_iterator = fmzp_hypotheses.iterator();
    while (fmzp_iterator.hasNext()) {
      FMZonePair fmzp = fmzp_iterator.next();
      IFieldModel ifm = fmzp.getFieldModel();
      // Names are matched exactly and case-sensitively.
      if (ifm.getFieldName().equals(target_ifm_name)) {
        res.add(fmzp);
      }
    }
    return res;
  }

  public void setDFMZPScoreThreshold(double val) {
    m_fmzp_score_threshold = val;
  }

  /**
   * Heuristic approach for finding good field-model-to-field mappings. <p>
   * <p>
   * Selects FMZonePairs for inclusion in the final match table by (1) sorting
   * FMZonePairs in order of cost, and (2) selecting the lowest cost FMZonePairs
   * first, prohibiting any given field model from appearing in more than one
   * match, and prohibiting any given field from appearing in more than one
   * match. Selection stops at the first FMZonePair whose score exceeds the
   * score threshold.
   */
  public ArrayList<FMZonePair> greedySelectFMZonePairs(ArrayList<FMZonePair> fm_zone_pairs) {
    HashSet<IFieldModel> taken_fms = new HashSet<IFieldModel>();
    HashSet<ITextField> taken_itfs = new HashSet<ITextField>();
    ArrayList<FMZonePair> selected_fmzps = new ArrayList<FMZonePair>();
    // One comparator instance is created on first use and shared by all parsers.
    if (ms_fmzp_score_comparator == null) {
      ms_fmzp_score_comparator = new FMZonePairScoreComparator();
    }
    // This sorts the caller's list in place, cheapest first.
    Collections.sort(fm_zone_pairs, ms_fmzp_score_comparator);
    /**
     * Instantiate and initialize containers to store mappings from field
     * models to assigned FMZPs and from zones to FMZPs to which they are
     * assigned
     */
    m_ifield_model_to_fmzp_assignment_map = new HashMap<IFieldModel, FMZonePair>();
    m_zone_to_fmzp_assignment_map = new HashMap<ITextField, FMZonePair>();
    Iterator<FMZonePair> fmzp_iterator = fm_zone_pairs.iterator();
    while (fmzp_iterator.hasNext()) {
      FMZonePair fmzp = fmzp_iterator.next();
      // The list is sorted by ascending cost, so the first pair over the threshold ends the loop
      // and every later pair is also over it. A score equal to the threshold is still accepted.
      // The threshold is 0.0 until setDFMZPScoreThreshold is called.
      if (fmzp.getScore() > m_fmzp_score_threshold) {
        break; // threshold for exclusion
      }
      IFieldModel ifield_model = fmzp.getFieldModel();
      ITextField itf = fmzp.getZone();
      // A field model or zone already claimed by a cheaper pair skips this pair without ending the
      // loop.
      if (taken_fms.contains(ifield_model)) {
        continue;
      }
      if (taken_itfs.contains(itf)) {
        continue;
      }
      selected_fmzps.add(fmzp);
      taken_fms.add(ifield_model);
      // All zones sharing a text object with the chosen zone become unavailable, not just the zone
      // itself. The chosen zone is added directly only when it is itself a TextObject; otherwise
      // it is covered through the fields its text objects support.
      tagOverlappingZonesAsClaimed(taken_itfs, itf);
      m_ifield_model_to_fmzp_assignment_map.put(ifield_model, fmzp);
      // Keyed by the chosen zone only, not by the overlapping zones that were also claimed.
      m_zone_to_fmzp_assignment_map.put(itf, fmzp); // for convenience
    }
    return selected_fmzps;
  }

  /**
   * Marks the given zone's text objects, and the text fields they support,
   * as taken, so that zones overlapping an assigned zone are no longer
   * available for assignment.
   */
  public void tagOverlappingZonesAsClaimed(HashSet<ITextField> taken_itfms, ITextField itf) {

    if (itf instanceof TextObject) { // mark word single TO
      taken_itfms.add(itf);
    }
    DList constituent_tos = itf.getTextObjectsDL();
    Enumeration iterator = constituent_tos.elements();
    while (iterator.hasMoreElements()) {
      TextObject to = (TextObject) iterator.nextElement();
      taken_itfms.add(to);
      OrderedSet role_list = to.getRelationsOfType("TextFieldSupportRole");
      if (role_list == null) {
        return;
      }
      for (Enumeration en = role_list.elements(); en.hasMoreElements();) {
        TextFieldSupportRole tr = (TextFieldSupportRole) en.nextElement();
        PPDTextField ppdtf = tr.getSupportedTF();
        taken_itfms.add(ppdtf);
      }
    }
  }


  /**
   * Returns the FMZonePair assigned to the given field model, or null if there
   * is no such entry in the field-model-to-FMZonePair assignment table.
   */
  public FMZonePair lookupFMZP(IFieldModel ifield_model) {
    return m_ifield_model_to_fmzp_assignment_map.get(ifield_model);
  }


  /**
   * Returns the FMZonePair assigned to the given zone, or null if there is no
   * such entry in the zone-to-FMZonePair assignment table.
   */
  public FMZonePair lookupFMZP(ITextField itf) {
    return m_zone_to_fmzp_assignment_map.get(itf);
  }

  /**
   * What's the zone that is assigned to this ifield_model
   */
  public ITextField lookupFMZPPartner(IFieldModel ifield_model) {
    // An assignment for this field model must exist; otherwise fmzp is null and getZone throws
    // NullPointerException.
    FMZonePair fmzp = m_ifield_model_to_fmzp_assignment_map.get(ifield_model);
    ITextField itf = fmzp.getZone();
    return itf;
  }

  /**
   * What's the ifield_model that is assigned to this zone
   */
  public IFieldModel lookupFMZPPartner(ITextField itf) {
    // An assignment for this zone must exist; otherwise fmzp is null and getFieldModel throws
    // NullPointerException.
    FMZonePair fmzp = m_zone_to_fmzp_assignment_map.get(itf);
    IFieldModel ifield_model = fmzp.getFieldModel();
    return ifield_model;
  }

  public ArrayList<FMZonePair> trivialBFLSSelectFMZonePairs() {

    ArrayList<FMZonePair> fm_zone_pairs_with_null_matches =
        addNullMatchesToFieldModelToAssignmentHypotheses();

    LFRFormSolver lfrfs = new LFRFormSolver(fm_zone_pairs_with_null_matches, (ArrayList) m_tos);

    ArrayList<FMZonePair> selected_fm_zone_pairs =
        lfrfs.findBestMatch(fm_zone_pairs_with_null_matches);

    return selected_fm_zone_pairs;
  }


}
