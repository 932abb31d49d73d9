package com.cymelia.parc.pda.formsparsing;

import LorroNo.EbartAssertions;

import com.objectspace.jgl.DList;
import com.lanbetix.pda.util.StopWatch;
import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TableField;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class TemplateFormParser extends PPDRoot implements IFormsParser
{

  // instance variables

  public double m_dpi = 200.0;

  public int m_bitmap_width;

  //  field models
  public PageModel m_page_model;
  public ArrayList<IFieldModel> m_ifield_models;

  // neighboring text objects on the same text line
  public HashMap<ITextObject, ITextObject> m_to_left_neighbor_map = new HashMap<>();
  public HashMap<ITextObject, ITextObject> m_to_right_neighbor_map = new HashMap<>();

  /** Text Lines/Tos that run to the full width of the document */
  public ArrayList<ITextField> m_full_width_text_lines;

  /**
   * might not belong here, but this is useful to have retained for later (i.e., viewing)
   */
  public Bitmap m_thresholded;

  /** global registration location and scaling factor handed on to the page interpretation */
  public Point m_global_registration_loc;
  public double m_global_scaling_factor;


  /**
   * Alternative names for the reference field. They are passed together to getFieldModelWithName.
   */
  public static String[] ms_possible_ref_sifm_name_list =
      {"PatName", "HCFA_PatLast", "od_pat_name_l"};


  /**
   * Alternative names for the bottom field, used by the crude scaling estimate.
   */
  public static String[] ms_possible_bottom_sifm_name_list =
      {"Block31", "HCFA_SigFirst"};


  /**
   * Alternative names for the fed id field, used by the refined scaling estimate.
   */
  public static String[] ms_possible_fedid_sifm_name_list =
      {"FedID", "HCFA_TaxID", "od_fed_id"};

  public boolean m_perform_deskew = true;

  public TableField m_main_table_region;


  public boolean m_noise_cleanup_was_run_p = false;
  public int m_num_char_size_cf2s;


  // deskewed bitmap pre-processing
  public double m_deskew_amount = 0.0;
  public Point m_bitmap_translate_after_deskew = new Point();
  public AffineTransform m_deskew_transform = AffineTransform.getTranslateInstance(0.0, 0.0);


  public int m_binarization_threshold = 128;

  public ITextField m_hcfa_fedid_text_line;

  // pre-processing

  public Bitmap possiblyDeskewThenThresholdBitmap(Bitmap bitmap)
  {

    if (m_perform_deskew) {
      bitmap = possiblySkewCorrectBitmap(bitmap);
      // update the deskew transform
      m_deskew_transform = bitmap.getTotalTransform();
      AffineTransform ul_corner_displacement_transform =
          AffineTransform.getTranslateInstance(m_bitmap_translate_after_deskew.getXf(),
              m_bitmap_translate_after_deskew.getYf());
      // add the translation that moved the deskewed bitmap to the origin
      m_deskew_transform.concatenate(ul_corner_displacement_transform);
    }

    // threshold it for analysis
    bitmap.setImageProcessingType(0);
    Bitmap thresholded = bitmap.thresholdBitmap(m_binarization_threshold);
    // Kept so the thresholded image can be viewed after parsing.
    m_thresholded = thresholded;

    // The width is taken from the deskewed bitmap, before thresholding.
    m_bitmap_width = bitmap.getWidth();
    return thresholded;
  }


  public PageInterpretation preRunHCFAParsingReturnPageInterpretation(Bitmap bitmap)
  {
    ArrayList<FMZonePair> fmzp_list = runHCFAParsing(bitmap);
    if (fmzp_list == null)
      return null;
    PageInterpretation pi = createPageInterpretationForFieldModelZonePairs(fmzp_list);
    // Only single-item fields are present. The table is not parsed on this path.
    return pi;     // partial interpretation, table items not parsed
  }


  // below this many char-size components, a parse that failed after noise cleanup is re-run

  public int m_threshold_num_char_size_cf2s_to_run_with_noise_cleanup_turned_off = 500;


  /**
   * Status tag attached to every role mapping this parser adds.
   */
  public static final String TEMPLATE_FORM_PARSER_STATUS = "TemplateFormParser";

  public PageInterpretation runHCFAParsingReturnPageInterpretation(Bitmap bitmap)

  {
    ArrayList<FMZonePair> fmzp_list = runHCFAParsing(bitmap);
    if (fmzp_list == null) {
      // There is at most one retry. It happens only when the first attempt failed, noise cleanup
      // ran, and fewer than the threshold number of char-size components were found. A second null
      // result ends the parse with null.
      if ((m_num_char_size_cf2s < m_threshold_num_char_size_cf2s_to_run_with_noise_cleanup_turned_off) &&
          m_noise_cleanup_was_run_p) {
        DebugOutput.println("first stage of runHCFAParsing failed after noise cleanup,");
        DebugOutput.println("num_char_size_cf2s " + m_num_char_size_cf2s + " < " +
            m_threshold_num_char_size_cf2s_to_run_with_noise_cleanup_turned_off +
            " so re-running with noise cleanup turned off");
        fmzp_list = runHCFAParsing(bitmap);
        if (fmzp_list == null) {
          return null;
        }
      } else {
        return null;
      }
    }
    PageInterpretation pi = createPageInterpretationForFieldModelZonePairs(fmzp_list);
    // Only this path sets the DPI. The pre-run path returns its interpretation without calling
    // setDPI.
    pi.setDPI(m_dpi);

    if (m_main_table_region != null) {
      TableFieldModel table_field_model = (TableFieldModel) BaseFieldModel.getFieldModelWithName(
          m_ifield_models, PageInterpretation.ms_HCFA_line_item_details_table_name);

      if (table_field_model == null) {
        return pi;
      }
      StopWatch.reset();  // start timing

      TableFieldInterpretation table_field_interpretation =
          assignTabularLineItemsToColumnModelsRepStr(pi, table_field_model, m_main_table_region);
      // A table interpretation that fails discards the whole page, including the single-item
      // fields already parsed. A missing table model, by contrast, keeps the page.
      if (table_field_interpretation == null) {
        DebugOutput.println(
            "assignTabularLineTimesToColumnModels return a null table_field_interpretation, so punting");
        return null;
      }
      // StopWatch reports milliseconds, so 2500 becomes 2.5 seconds. reset and elapsedTime are
      // static, so any other timing in progress is restarted.
      float seconds_to_parse = StopWatch.elapsedTime() / 1000.0F;

      DebugOutput.println(seconds_to_parse + " seconds to parse table items");

      pi.addFieldInterpretation(table_field_interpretation);
    }

    return pi;
  }


  /** constructs a PageInterpretation from the FieldModel-Zone pairs */
  public PageInterpretation createPageInterpretationForFieldModelZonePairs(
      ArrayList<FMZonePair> fmzp_list)
  {
    PageInterpretation pi = new PageInterpretation(m_page_model);
    pi.setFormsParser(this);
    pi.setImagePreprocessingAndGlobalFactors(m_deskew_amount, m_bitmap_translate_after_deskew,
        m_global_registration_loc, m_global_scaling_factor);
    addFMZonePairsToPageInterpretation(pi, fmzp_list);

    return pi;
  }


  /** mutates the page interpretation to add the FieldModel-Zone pairs */
  public void addFMZonePairsToPageInterpretation(PageInterpretation pi, ArrayList<FMZonePair> fmzp_list)
  {
    for (FMZonePair fmzp : fmzp_list) {  //FieldModel-Zone Pair records
      addFMZonePairToPageInterpretation(pi, fmzp);
    }
  }


  public void addFMZonePairToPageInterpretation(PageInterpretation pi, FMZonePair fmzp)
  {
    IFieldModel ifm = fmzp.getFieldModel();
    // Only the first functional role is used. A model with no roles fails here.
    IFunctionalRole ifr = (IFunctionalRole) ifm.getFunctionalRoles().get(0);
    String field_name = ifm.getFieldName();
    ITextField itf_zone = fmzp.getZone();
    double score = fmzp.getScore();

    // Several pairs with the same field name add their mappings to one interpretation. An existing
    // interpretation under that name must be a SingleItemFieldInterpretation.
    SingleItemFieldInterpretation sifi = (SingleItemFieldInterpretation) pi.getFieldInterpretation(
        field_name);
    if (sifi == null) {
      sifi = new SingleItemFieldInterpretation(pi, ifm);
      pi.addFieldInterpretation(sifi);
    }

    sifi.addRoleMapping(ifr, (RufConcreteObject) itf_zone, score, TEMPLATE_FORM_PARSER_STATUS);
  }

  /** now the accessor methods */
  public ArrayList<ITextField> getCandidateZones()
  {
    return m_itf_candidate_zones;
  }

  public ArrayList<IFieldModel> getFieldModels()
  {
    return m_ifield_models;
  }

  public IFieldModel getFieldModelOfName(String name)
  {
    Iterator<IFieldModel> ifm_iterator = m_ifield_models.iterator();
    while (ifm_iterator.hasNext()) {
      IFieldModel ifm = ifm_iterator.next();
      String ifm_name = ifm.getFieldName();
      // The first model with a matching name wins. A null name is never matched, so the result is
      // null.
      if (ifm_name.equals(name)) {
        return ifm;
      }
    }
    return null;
  }


  // deskews the bitmap in place, records the skew and the translation, then moves the bitmap to 0,0
  public Bitmap possiblySkewCorrectBitmap(Bitmap bitmap)
  {
    Fmath.dToR(0.5);
    // The box is inset 100 pixels from each edge. A 1700 x 2200 bitmap at the origin gives the box
    // 100,100 to 1600,2100.
    float max_nonadanceshift = 100.0F; // inset from each edge of the bitmap
    BoundingBox inset_bbox =
        new BoundingBox(bitmap.getUL_X() + max_nonadanceshift, bitmap.getUL_Y() + max_nonadanceshift,
            bitmap.getLR_X() - max_nonadanceshift, bitmap.getLR_Y() - max_nonadanceshift);
    m_deskew_amount = Deskew.deskew(bitmap, inset_bbox);
    // the bits go through m_deskew_transform before this translation, don't forget this one
    // when running affine transforms
    m_bitmap_translate_after_deskew = new Point(-bitmap.getX(), -bitmap.getY());
    bitmap.setLoc(0f, 0f);
    return (bitmap);
  }

  /** accessor method */
  public double getDeskewAmount()
  {
    return m_deskew_amount;
  }

  public Point getBitmapTranslateAfterDeskew()
  {
    return m_bitmap_translate_after_deskew;
  }


  /**
   * hardcoded for now
   */

  public double m_field_to_zone_tl_expected_dx_inches = 0.135;
  public double m_field_to_zone_tl_expected_dy_inches = -0.05;
  public double m_tabular_line_spacing_inches = 0.17;

  /**
   * These are computed once, when the object is built, from the m_dpi value at that moment. This
   * works only because m_dpi is declared above them. Assigning m_dpi later does not update them.
   * At 200 dpi, dx is 0.135 * 200 = 27 pixels and dy is -0.05 * 200 = -10 pixels.
   */
  public double m_field_to_zone_tl_expected_dx = m_field_to_zone_tl_expected_dx_inches * m_dpi;
  public double m_field_to_zone_tl_expected_dy = m_field_to_zone_tl_expected_dy_inches * m_dpi;

  public double m_field_to_zone_tl_expected_dx_inches_hcfa = 0.135;
  public double m_field_to_zone_tl_expected_dy_inches_hcfa = -0.05;
  public double m_tabular_line_spacing_inches_hcfa = 0.17;


  // kept as fields, handy for debugging
  public ITextField m_patname_zone;
  public ArrayList<TextColumn> m_proto_tcs;


  public Point determineRefITextFieldLoc(ArrayList<TextObject> text_objects)
  {
    return determineRefITextFieldLoc_HCFA(text_objects);
  }


  /**
   * returns the UL x and the LR y of the first text line of the patient name zone
   */
  public Point determineRefITextFieldLoc_HCFA(ArrayList<TextObject> text_objects)
  {
    ITextField patname_zone = findHCFAPatientNameZone(text_objects);   // HCFA
    m_patname_zone = patname_zone;
    if (patname_zone == null) {   // something wrong with this one
      DebugOutput.println("TemplateFormParser:  SOMETHING WRONG, COULD NOT FIND   PATIENT NAME ZONE ");
      return null;
    } else {
      // The patient name zone must be a TextColumn.
      TextColumn tc = (TextColumn) patname_zone;
      DList text_lines = tc.getTextLines();
      // With no text lines the result is the origin, not null, so callers cannot tell it apart
      // from a real location at 0,0.
      if (text_lines == null) {
        Point point = new Point(0.0F, 0.0F);
        return point;
      }
      // At least one text line is assumed. The UL x and LR y of that first line become the
      // reference point.
      ITextField first_textline = (ITextField) text_lines.at(0);
      RufConcreteObject first_textline_tco_ipctf = (RufConcreteObject) first_textline;
      // Display only; it has no effect on the result.
      first_textline_tco_ipctf.view(0L, s.magenta);

      float dx = first_textline.getBoundingBox().getUL_X();
      float dy = first_textline.getBoundingBox().getLR_Y();
      Point point = new Point(dx, dy);
      return point;
    }
  }


  /** see comments below */
  public double crudelyEstimateFieldLocScalingFactor(Bitmap bitmap, Point ul_field_loc)
  {
    return crudelyEstimateFieldLocScalingFactor_HCFA(bitmap, ul_field_loc);
  }


  /**
   * wicked hack, let's just use the vertical offset between the top line, and the bottom line
   * of the page
   */
  public double crudelyEstimateFieldLocScalingFactor_HCFA(Bitmap bitmap, Point ul_field_loc)
  {
    Point origin_point = new Point(0.0F, 0.0F);
    // If the page model has none of the listed names, the copy on the next line fails.
    SingleItemFieldModel pm_ref_sifm_raw = (SingleItemFieldModel) BaseFieldModel.getFieldModelWithName(
        m_page_model.getFieldModelsRaw(), ms_possible_ref_sifm_name_list);
    SingleItemFieldModel ref_sifm = pm_ref_sifm_raw.createTranslatedAndScaledCopyOfSelf(
        origin_point, m_dpi, 1.0);

    SingleItemFieldModel pm_bottom_sifm_raw = (SingleItemFieldModel) BaseFieldModel.getFieldModelWithName(
        m_page_model.getFieldModelsRaw(), ms_possible_bottom_sifm_name_list);
    SingleItemFieldModel bottom_sifm = pm_bottom_sifm_raw.createTranslatedAndScaledCopyOfSelf(
        origin_point, m_dpi, 1.0);

    int estimated_bottom_line_y_loc = estimateYLocOfBottomTextLineOnPage(bitmap);

    s.viewLineSegment(0.0F, estimated_bottom_line_y_loc, 100f, estimated_bottom_line_y_loc, s.magenta);
    BoundingBox ref_bbox = ref_sifm.getDataFieldRegionBBox();

    BoundingBox bottom_bbox = bottom_sifm.getDataFieldRegionBBox();

    double nominal_bottom_line_top_line_distance = bottom_bbox.getLR_Y() -
        ref_bbox.getUL_Y();
    double actual_bottom_line_top_line_distance = estimated_bottom_line_y_loc - ul_field_loc.getYf();
    // scale = actual / nominal. If the nominal top-to-bottom span is 2000 pixels and the page
    // shows 2100, the factor is 1.05.
    double scaling_factor =
        actual_bottom_line_top_line_distance / nominal_bottom_line_top_line_distance;
    return scaling_factor;
  }

  /** last row, scanning up from the bottom, whose projection exceeds the threshold (0 if none) */
  public static int estimateYLocOfBottomTextLineOnPage(Bitmap bitmap)
  {
    final int threshold = 50;
    int[][] proj_profiles = bitmap.computeProjectionProfiles();
    int[] y_proj = proj_profiles[1];
    // This scans upward from the last row. Rows counting 50 or fewer in the y projection are
    // passed over.
    for (int i = y_proj.length - 1; i >= 0; i--) {
      int proj_val = y_proj[i];
      if (proj_val > threshold) {
        return i;
      }
    }
    // "No row found" returns 0, which cannot be told apart from row 0, and it makes the crude
    // factor from this row negative.
    return 0;
  }


  /** see comments below */
  public double refineEstimatedFieldLocScalingFactor(Bitmap bitmap, Point ul_field_loc)
  {
    return refineEstimatedFieldLocScalingFactor_HCFA(bitmap, ul_field_loc);
  }

  /**
   this computes a more accurate estimate of the scaling factor, we assume the ul_field_loc is correct.
   we don't use Spatial/RLA/Pattern Matching machinery here, just direct estimates (bounding boxes and offsets)
   from the fed id text line and the field model offsets
   */
  public double refineEstimatedFieldLocScalingFactor_HCFA(Bitmap bitmap, Point ul_field_loc)
  {
    Point origin_point = new Point(0.0F, 0.0F);

    // Without a fed id line, the crude factor stays as it is.
    if (m_hcfa_fedid_text_line == null) {
      return m_global_scaling_factor; // keep the crude estimate
    }


    SingleItemFieldModel pm_ref_sifm_raw = (SingleItemFieldModel) BaseFieldModel.getFieldModelWithName(
        m_page_model.getFieldModelsRaw(), ms_possible_ref_sifm_name_list);
    SingleItemFieldModel ref_sifm = pm_ref_sifm_raw.createTranslatedAndScaledCopyOfSelf(
        origin_point, m_dpi, 1.0);
    BoundingBox ref_bbox = ref_sifm.getDataFieldRegionBBox();


    SingleItemFieldModel pm_fedid_sifm_raw = (SingleItemFieldModel) BaseFieldModel.getFieldModelWithName(
        m_page_model.getFieldModelsRaw(), ms_possible_fedid_sifm_name_list);
    SingleItemFieldModel fedid_sifm = pm_fedid_sifm_raw.createTranslatedAndScaledCopyOfSelf(
        origin_point, m_dpi, 1.0);
    BoundingBox fedid_bbox = fedid_sifm.getDataFieldRegionBBox();

    // Both distances run from lower edge to lower edge. If the nominal distance is 400 pixels and
    // the actual is 420, the factor is 1.05. A nominal distance of 0 gives an infinite factor.
    double nominal_dist = fedid_bbox.getLR_Y() - ref_bbox.getLR_Y();
    TextObject fedid_to = pullFedidTextObjectFromFedidTextLine(fedid_sifm, m_hcfa_fedid_text_line);
    ITextField fedid_itf = null;
    if (fedid_to != null) {
      fedid_itf = fedid_to;
    } else {
      fedid_itf = m_hcfa_fedid_text_line;  // better than nothing
    }

    double actual_dist = fedid_itf.getLR_Y() - ul_field_loc.getLR_Y();
    double scaling_factor = actual_dist / nominal_dist;
    return scaling_factor;
  }

  public TextObject pullFedidTextObjectFromFedidTextLine(SingleItemFieldModel fedid_field_model,
                                                         ITextField fedid_text_line)
  {
    // iterate over the text_objects on this line, return the one that does the best

    double best_score = 1000.0; // hi is bad
    TextObject best_to = null;

    Enumeration to_iterator = fedid_text_line.getTextObjectsDL().elements();
    while (to_iterator.hasMoreElements()) {
      TextObject to = (TextObject) to_iterator.nextElement();
      double this_score = fieldModelTextPatternMatchingScore(fedid_field_model, to);
      // A strict < means ties keep the earliest text object.
      if (this_score < best_score) {
        best_score = this_score;
        best_to = to;
      }
    }
    return best_to;
  }


  public ArrayList m_tls_only;

  public ArrayList<TextObject> m_tos;


  /**
   * TOs that fall inside the table regions
   */
  public ArrayList m_table_region_tos;

  /** TOs that fall  *outside* the table regions */
  public ArrayList m_non_table_region_tos;


  /**
   * table item related,
   */
  public ArrayList m_text_line_leftmost_tos;


  public ArrayList m_proto_columns_tos;

  public ArrayList m_vertically_isolated_leftmost_tos;


  public ArrayList m_tls;
  public ArrayList m_itf_zones;

  public ArrayList m_tls_1;
  public ArrayList m_tls_2;
  public ArrayList m_tls_3;
  public ArrayList m_tls_4;

  public ArrayList m_tos_1;
  public ArrayList m_tos_2;
  public ArrayList m_tos_3;

  public ArrayList<ITextField> m_itf_candidate_zones;

  // links between fragmented TextObjects and their fragments

  HashMap<TextObject, TextObject> m_right_fragment_to_to_fragmented_to_hm;
  HashMap<TextObject, TextObject> m_fragmented_to_to_left_fragment_hm;


  /** forms zone candidates line by line, using the left-aligned groupings of the text objects */
  public ArrayList<ITextField> formCandidateZonesFromTextObjects(ArrayList<TextObject> tos,
                                                                 ArrayList<ITextField> text_lines, Bitmap bitmap)
  {
    ArrayList<ITextObject> itos = (ArrayList<ITextObject>) (ArrayList) tos;
    ArrayList<ITextField> itf_zones = new ArrayList<>();
    ArrayList<TextColumn> proto_columns = TextColumn.findLeftAlignGroupingsOfITextFields((ArrayList) itos, false);
    m_proto_tcs = proto_columns;
    Iterator<ITextField> tl_iterator = text_lines.iterator();
    while (tl_iterator.hasNext()) {
      ITextField tl = tl_iterator.next();
      // A fresh fragmentation list is used for each line and dropped after that line.
      ArrayList<ArrayList<TextObject>> to_fragmentation = new ArrayList<>();
      ArrayList<ITextField> this_line_itf_zones = formZoneCandidatesForTextLine(tl, proto_columns,
          to_fragmentation);
      itf_zones.addAll(this_line_itf_zones);
    }
    return itf_zones;
  }

  /**
   * breaks up the line's text objects at token and date-pattern boundaries, then returns the groups
   * of text objects plus the single text objects as zone candidates
   */
  public ArrayList<ITextField> formZoneCandidatesForTextLine(ITextField text_line,
                                                             ArrayList<TextColumn> proto_columns,
                                                             ArrayList<ArrayList<TextObject>> to_fragmentation)
  {
    ArrayList<Integer> boundary_list = new ArrayList<>();
    String tl_text = "";
    ITextField newlyCreatedTextLineToReplaceTheOriginal = null;
    int n_chars = text_line.getTextNoSpaces().length();
    ArrayList<TextObject> tl_tos = (ArrayList<TextObject>) (ArrayList) text_line.getTextObjects();
    int n_tos = tl_tos.size();
    // The loop below writes one entry per char of getText(), so it expects the text objects' texts
    // to add up to exactly getTextNoSpaces().length() chars.
    int[] char_index_to_to_index_map = new int[n_chars];
    int char_index = 0;
    int to_index = 0;
    // Each boundary is the index of the last char of a segment, and -1 stands for "before the
    // first char". For text objects "AB" and "CDE", tl_text is "ABCDE", the char map is
    // [0,0,1,1,1] and the boundaries are [-1,1,4].
    boundary_list.add(Integer.valueOf(-1));
    Iterator<TextObject> tl_tos_iterator = tl_tos.iterator();
    while (tl_tos_iterator.hasNext()) {
      ITextObject to = tl_tos_iterator.next();
      String to_text = to.getText();
      for (int to_char_i = 0; to_char_i < to_text.length(); to_char_i++) {
        char_index_to_to_index_map[char_index] = to_index;
        char the_char = to_text.charAt(to_char_i);
        tl_text = tl_text + the_char;
        char_index++;
      }
      to_index++;
      // boundary after the last char of each text object
      boundary_list.add(Integer.valueOf(char_index - 1));
    }
    addFragmentationBoundariesForTextDatePattern(tl_text, boundary_list);
    possiblyBreakUpTextObjectsAtBoundaries(tl_tos, boundary_list, to_fragmentation, char_index_to_to_index_map,
        n_chars, n_tos);

    // each fragmentation record holds the obsolete text object followed by its new fragments
    Iterator<ArrayList<TextObject>> to_fragmentation_iterator = to_fragmentation.iterator();
    while (to_fragmentation_iterator.hasNext()) {
      ArrayList<TextObject> this_to_fragmentation = to_fragmentation_iterator.next();
      // Each record is laid out as the obsolete text object at index 0, followed by its fragments.
      TextObject obsolete_to = this_to_fragmentation.get(0);
      ArrayList<TextObject> new_fragments = Util.nthCdr(1, this_to_fragmentation);
      // A plain text line is swapped out of m_full_width_text_lines, matched by identity (==), for
      // either the single fragment or a new TextLine built from the fragments. The assertion
      // requires that the line is present there.
      if (!(text_line instanceof PPDTextField)) {
        if (new_fragments.size() == 1) {
          newlyCreatedTextLineToReplaceTheOriginal = new_fragments.get(0);
        } else {
          TextLine tl = new TextLine(new_fragments);
          tl.reSortSupportTextObjects();
          newlyCreatedTextLineToReplaceTheOriginal = tl;
        }
        boolean bOriginalLineReplaced = false;
        for (int i = 0; i < m_full_width_text_lines.size(); i++) {
          if (m_full_width_text_lines.get(i) == text_line) {
            m_full_width_text_lines.set(i, newlyCreatedTextLineToReplaceTheOriginal);
            bOriginalLineReplaced = true;
            break;
          }
        }
        EbartAssertions.isTrue(bOriginalLineReplaced, "Did not find the original text line to replace");
        // Cleared so the next record builds its own replacement.
        newlyCreatedTextLineToReplaceTheOriginal = null;
      } else {
        ((PPDTextField) text_line).removeSupportTO(obsolete_to);
        ((PPDTextField) text_line).addSupportTOs(new_fragments);
      }
      // The line's list and m_tos are kept in step. Fragments are appended at the end, so the
      // order by position is lost until the re-sort.
      tl_tos.remove(obsolete_to);
      tl_tos.addAll(new_fragments);
      m_tos.remove(obsolete_to);
      m_tos.addAll(new_fragments);
    }
    // This restores positional order after fragments were appended.
    if (text_line instanceof TextLine) {
      ((TextLine) text_line).reSortSupportTextObjects();
    }
    ArrayList<ITextField> to_groups = TextLine.formGroupsFromSequencesOfTextObjects(tl_tos, 10);
    // Neighbors are paired in tl_tos order. A text object seen on a later line overwrites its
    // earlier entries.
    if (tl_tos.size() > 1) {
      for (int i_left = 0; i_left < tl_tos.size() - 1; i_left++) {
        int i_right = i_left + 1;
        ITextObject to_left = tl_tos.get(i_left);
        ITextObject to_right = tl_tos.get(i_right);
        m_to_left_neighbor_map.put(to_right, to_left);
        m_to_right_neighbor_map.put(to_left, to_right);
      }
    }
    // Single text objects follow the groups in the returned list.
    to_groups.addAll(tl_tos);
    return to_groups;
  }


}  // end class.
