package com.cymelia.parc.pda.formsparsing;
import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.MultiItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TemplateFormParser extends PPDRoot implements IFormsParser {

    /**
     * Field model placement and the upper-left search zone both scale with this value.
     */
    public double m_dpi = 200;

    public PageModel m_page_model;
    public ArrayList<IFieldModel> m_ifield_models;
    /**
     * These maps are handed to the matcher once, when it is built, so they should be modified in
     * place rather than reassigned after that.
     */
    public HashMap<ITextObject, ITextObject> m_to_left_neighbor_map = new HashMap<ITextObject, ITextObject>();
    public HashMap<ITextObject, ITextObject> m_to_right_neighbor_map = new HashMap<ITextObject, ITextObject>();

    public Bitmap m_orig_bitmap;
    public Bitmap m_thresholded_processed;

    public Point m_global_registration_loc;
    public Point m_ul_ref_field_loc;
    public double m_global_scaling_factor;
    public Point m_reference_tl_nominal_loc;


    // noise cleanup parameters
    public int m_perform_noise_cleanup = 1; //2: perform only if many noise cc's, 3: always, any other value: do not perform
    /**
     * Set only after the line art check passes, so an early false return leaves the previous
     * value.
     */
    public boolean m_noise_cleanup_was_run_p = false;
    public ArrayList<ConnectedFigure2> m_leftover_cf2s;
    public ArrayList<TextObject> m_leftover_cf2_tos;
    public ArrayList<TextObject> m_tos;

    // field role params
    public HashMap<String, HashMap<String, Double>> m_fr_name_to_fr_parameter_hm = new HashMap<String, HashMap<String, Double>>();

    /**
     * Returns false when line art is found, before m_thresholded_processed and m_tos are set;
     * m_orig_bitmap is set either way. The pass methods read m_thresholded_processed, so this must
     * succeed before they are called.
     */
    public boolean prepareImageAndRunOCR(final Bitmap bitmap
                                  ) {

        m_orig_bitmap = bitmap;

        // Deskew and threshold, then remove border noise
        Bitmap thresholded = possiblyDeskewThenThresholdBitmap(bitmap.copy());
        // This figure list is read before border removal and is reused for the noise test, so the
        // noise ratio also counts border figures.
        ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(thresholded);
        thresholded = removeHCFABorderNoise(thresholded, cf2s);

        // TemplateParser can't do anything with images with line art
        if (doesImageHaveBigLineArt(thresholded)) {
            DebugOutput.println("TemplateFormParser.prepareImageAndRunOCR sees that "+bitmap.toString()+" appears to have line art, so not processing");
            return false;
        }

        Bitmap thresholded_processed;
        // With mode 2 the noise test runs only here, and it is the only place in this flow that
        // updates m_num_char_size_cf2s.
        if ((m_perform_noise_cleanup == 3) ||
            ((m_perform_noise_cleanup == 2) && doesImageContainManyNoiseCCs(cf2s))) {

            DebugOutput.print("noise cleanup...");
            long noise_cleanup_start_time = System.currentTimeMillis();
                        
            ArrayList<ConnectedFigure2> text_cf2s = TextLine.attemptToExtractTextFromNoisyDocImage(thresholded);
            // A blank bitmap with the same size and origin, so rendered figures keep their
            // coordinates.
            thresholded_processed = new Bitmap(0, thresholded.getWidth(), thresholded.getHeight(), thresholded.getX(), thresholded.getY());
            ConnectedFigure2.renderCF2sIntoBitmap(text_cf2s, thresholded_processed);
            long noise_cleanup_stop_time = System.currentTimeMillis();
            DebugOutput.println(" "+(noise_cleanup_stop_time - noise_cleanup_start_time));

            m_noise_cleanup_was_run_p = true;
        } else {  // no noise_cleanup
            thresholded_processed = thresholded;
            m_noise_cleanup_was_run_p = false;
        }
        m_thresholded_processed = thresholded_processed;

        s.clearDisplay();
        m_thresholded_processed.view();

        ArrayList<TextObject> tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjectsWithChars(thresholded_processed, m_dpi);

        // blank out the OCRed regions; the remaining figures are candidate characters the OCR missed
        Bitmap thresholded_processed_copy = thresholded_processed.copy();
        // Blanking is done on a copy because m_thresholded_processed is read again later by the
        // scaling factor estimates.
        thresholded_processed_copy.renderIBoundingBoxesIntoBitmap(tos, (byte)0);


        ArrayList<ConnectedFigure2> leftover_cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(thresholded_processed_copy);
        m_leftover_cf2s = leftover_cf2s;
        ArrayList<TextObject> leftover_cf2_tos = extractLikelyCharsFromLeftoverCF2s(leftover_cf2s);
        // Leftover figures are appended after the OCR results, so they come last in m_tos.
        tos.addAll(leftover_cf2_tos);
        m_tos = tos;

        return true;
    }

    /**
     * Keeps figures whose boxes pass the size filter and labels each one "X". Also stores the
     * result in m_leftover_cf2_tos; an empty input gives an empty list.
     */
    public ArrayList<TextObject> extractLikelyCharsFromLeftoverCF2s(final ArrayList<ConnectedFigure2> cf2_list) {
        float char_min_width = 4f;
        float char_max_width = 25f;
        float char_min_height = 12f;
        float char_max_height = 30f;

        ArrayList<TextObject> to_list = new ArrayList<TextObject>();
        ArrayList[] ret = BoundingBox.filterIBBoxesBySizeTolOR(cf2_list, char_min_width, char_max_width, char_min_height, char_max_height);
        ArrayList<ConnectedFigure2> char_cf2s = ret[0];

        Iterator<ConnectedFigure2> cf2_iterator = char_cf2s.iterator();
        while (cf2_iterator.hasNext()) {
            ConnectedFigure2 cf2 = cf2_iterator.next();
            Bitmap cf2_bitmap = cf2.getBitmap();
            TextObject to = new TextObject(cf2_bitmap, "X");
            to_list.add(to);
        }

        m_leftover_cf2_tos = to_list;

        return to_list;
    }

    /**
     * Trims 100 pixels from each side, removes big black blobs, then separates lines with a run
     * length of 200. Two or more horizontal line figures together with at least one vertical one
     * count as line art.
     */
    public static boolean doesImageHaveBigLineArt(final Bitmap bitmap) {
        int run_length = 200;
        BoundingBox bbox = bitmap.getBoundingBox();
        float border = 100f;
        BoundingBox crop_bbox = new BoundingBox(bbox.getUL_X()+border, bbox.getUL_Y()+border, bbox.getLR_X()-border, bbox.getLR_Y()-border);
        Bitmap cropped_bitmap = (Bitmap) bitmap.copySimple(crop_bbox).at(0);
        Bitmap cropped_blobs_removed = Bitmap.removeBigBlackBlobs(cropped_bitmap);
        Bitmap[] hv_lines = Bitmap.linesNolinesSeparation(cropped_blobs_removed, run_length);
        // Index 1 holds horizontal lines and index 2 vertical lines; index 0 is not used here.
        Bitmap h_lines_bitmap = hv_lines[1];
        Bitmap v_lines_bitmap = hv_lines[2];

        ArrayList<ConnectedFigure2> h_cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(h_lines_bitmap);
        ArrayList<ConnectedFigure2> v_cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(v_lines_bitmap);
        s.viewTokens(h_cf2s, 0L, s.red);
        s.viewTokens(v_cf2s, 0L, s.red);
        int num_h_lines = h_cf2s.size();
        int num_v_lines = v_cf2s.size();

        DebugOutput.print("num_h_lines: "+num_h_lines+" num_v_lines: "+num_v_lines);
        if ((num_h_lines >= 2) && (num_v_lines >= 1)) {
            DebugOutput.println(" line_art: true");
            return true;
        } else {
            DebugOutput.println(" line_art: false");
            return false;
        }
    }

    public static boolean doesImageHaveBigLineArt_v1(final Bitmap bitmap) {
        ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(bitmap);
        return doesImageHaveBigLineArt_v1(cf2s);
    }

    /**
     * A figure counts only if both its width and height exceed 500 and more than 20000 black
     * pixels remain after trimming 40 pixels from each side.
     */
    public static boolean doesImageHaveBigLineArt_v1(final ArrayList<ConnectedFigure2> cf2s) {
        float big_dim = 500f;
        ArrayList<ConnectedFigure2> big_cf2s = BoundingBox.filterIBBoxesBySizeRangeAND(cf2s, big_dim, 100000000f);
        if (big_cf2s.size() == 0) {
            return false;
        } else {
            Iterator<ConnectedFigure2> cf2_iterator = big_cf2s.iterator();
            while (cf2_iterator.hasNext()) {
                ConnectedFigure2 cf2 = cf2_iterator.next();
                if ((cf2.getBBox().getWidth() > big_dim) &&
                    (cf2.getBBox().getHeight() > big_dim)) {
                    // cut off outside 40 pixels border and check remaining num black pixels
                    int threhsold_num_black_pixels_in_cropped_region = 20000;
                    Bitmap cf2_bitmap = cf2.getBitmap();
                    BoundingBox bbox = cf2_bitmap.getBoundingBox();
                    float border = 40f;
                    BoundingBox crop_bbox = new BoundingBox(bbox.getUL_X()+border, bbox.getUL_Y()+border, bbox.getLR_X()-border, bbox.getLR_Y()-border);
                    Bitmap cf2_bitmap_cr = (Bitmap) cf2_bitmap.copySimple(crop_bbox).at(0);
                    int num_black_pixels = cf2_bitmap_cr.getNumBlackPixels();
                    DebugOutput.println("num_black_pixels: "+num_black_pixels);
                    if (num_black_pixels > threhsold_num_black_pixels_in_cropped_region) {
                        cf2.view(32L, s.red);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Noisy Image Detection
    ////////////////////////////////////////////////////////////////////////

    public static double ms_noise_image_noise_cc_ratio_threshold = 0.25;
    public int m_num_char_size_cf2s;

    public boolean doesImageContainManyNoiseCCs(final Bitmap bitmap) {
        ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(bitmap);
        return doesImageContainManyNoiseCCs(cf2s);
    }

    /**
     * m_num_char_size_cf2s is recorded for logging and does not affect the result.
     */
    public boolean doesImageContainManyNoiseCCs(final ArrayList<ConnectedFigure2> cf2s) {
        float noise_max_dim = 8f;
        float char_min_dim = 8f;
        float char_max_dim = 24f;

        ArrayList<ConnectedFigure2> small_cf2s = BoundingBox.filterIBBoxesBySizeRangeAND(cf2s, 0f, noise_max_dim);

        ArrayList<ConnectedFigure2> char_size_cf2s = BoundingBox.filterIBBoxesBySizeRangeAND(cf2s, char_min_dim, char_max_dim);

        int num_cf2s = cf2s.size();
        int num_small_cf2s = small_cf2s.size();
        m_num_char_size_cf2s = char_size_cf2s.size();
        // Example: 300 figures passing the 0..8 filter out of 1000 gives 0.3 > 0.25, so the image
        // counts as noisy. An empty list gives 0.0/0.0 = NaN, the comparison is false, and the
        // image counts as not noisy.
        double num_ratio = ((double) num_small_cf2s) / ((double) num_cf2s);
        if (num_ratio > ms_noise_image_noise_cc_ratio_threshold) {
            DebugOutput.println("bitmap contains "+num_small_cf2s+"/"+num_cf2s+" noise ccs, ratio: "+num_ratio+" > "+ms_noise_image_noise_cc_ratio_threshold+" m_num_char_size_ccs: "+m_num_char_size_cf2s+" so this is a noisy image");
            return true;
        } else {
            DebugOutput.println("num noise pixels: "+num_cf2s+" ratio: "+num_ratio);
            return false;
        }
    }

    // expected character size bounds, used when scoring border noise

    public static int ms_hcfa_char_cf2_min_width = 8;
    public static int ms_hcfa_char_cf2_max_width = 30;
    public static int ms_hcfa_char_cf2_min_height = 8;
    public static int ms_hcfa_char_cf2_max_height = 30;

    public ArrayList<ConnectedFigure2> m_not_border_cf2s;
    public Bitmap m_border_noise_removed_bitmap;
    public ArrayList<ConnectedFigure2> m_cf2s_size_filtered;

    /**
     * The result is rebuilt only from figures scoring below 0.5, so any black pixels not covered
     * by cf2s are dropped as well. The output keeps the input's width, height and origin.
     */
    public Bitmap removeHCFABorderNoise(final Bitmap bitmap, final ArrayList<ConnectedFigure2> cf2s) {

        ArrayList<ConnectedFigure2> not_border_cf2s = new ArrayList<ConnectedFigure2>();
        double border_prob_threshold = 0.5;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Iterator<ConnectedFigure2> cf2_iterator = cf2s.iterator();
        while (cf2_iterator.hasNext()) {

            ConnectedFigure2 cf2 = cf2_iterator.next();

            double prob_cf2_is_border = estimateProbCF2IsBorderNoise(cf2, width, height);
            if (prob_cf2_is_border < border_prob_threshold) {
                not_border_cf2s.add(cf2);
            }
        }

        m_not_border_cf2s = not_border_cf2s;
        Bitmap border_noise_removed_bitmap = new Bitmap(0, bitmap.getWidth(), bitmap.getHeight(), bitmap.getX(), bitmap.getY());
        ConnectedFigure2.renderCF2sIntoBitmap(not_border_cf2s, border_noise_removed_bitmap);
        m_border_noise_removed_bitmap = border_noise_removed_bitmap;
        return border_noise_removed_bitmap;
    }

    /**
     * The probability is the product of a margin score and a size score, each clamped to [0,1], so
     * a figure must be both near an edge and off character size to score high. A figure touching
     * the edge at 31 pixels tall gives 1.0*0.5 = 0.5, which is not below the 0.5 threshold and is
     * removed.
     */
    public double estimateProbCF2IsBorderNoise(ConnectedFigure2 cf2, int width, int height) {

        double expected_margin = 50.0;

        // estimate nearness to right, left, top, bottom margin
        // up to 50 pixels away should do it
        double nearest_margin_dist = Fmath.min(cf2.getUL_X(), Fmath.min(cf2.getUL_Y(), Fmath.min(width-cf2.getLR_X(), height-cf2.getLR_Y())));
        // Nearness falls linearly from 1.0 at the edge to 0 at 50 pixels. A figure 10 pixels from
        // the left edge scores 1-10/50 = 0.8, and one 50 or more pixels from every edge scores 0.
        double near_margin_score = Fmath.max(0.0, Fmath.min(1.0, 1.0-(nearest_margin_dist/expected_margin)));

        // check size
        float cf2_height = cf2.getBoundingBox().getHeight();
        float cf2_width = cf2.getBoundingBox().getWidth();
        // Each term is how far the figure lies outside the character size bounds, at 0.5 per
        // pixel, so the score reaches 1.0 at 2 pixels outside. A 20x20 figure scores 0 and is
        // never removed however near the edge; a 31-pixel-tall figure scores 0.5 and a 32-pixel
        // one scores 1.0.
        double size_score = Fmath.min(1.0, Fmath.max(0.0, Fmath.max((cf2_height - ms_hcfa_char_cf2_max_height)*0.5, Fmath.max((cf2_width - ms_hcfa_char_cf2_max_width)*0.5, Fmath.max((ms_hcfa_char_cf2_min_height - cf2_height)*0.5, (ms_hcfa_char_cf2_min_width - cf2_width)*0.5)))));

        double total_prob = near_margin_score * size_score;

        return total_prob;
    }


    public float m_initial_estimated_ul_ref_field_x_loc = 60f;
    public float m_initial_estimated_ul_ref_field_y_loc = 373f;

    /**
     * The reference field is assumed to sit at the fixed initial estimate.
     * m_reference_tl_nominal_loc and m_page_model must be set before this is called.
     */
    public ArrayList<IFieldModel> prepareFieldModels_FirstPass(final ArrayList<TextObject> tos
                                                        ) {
        ArrayList<TextObject> table_region_tos = null;
        Point global_registration_loc = new Point(0, 0);
        Point ul_ref_field_loc = new Point(m_initial_estimated_ul_ref_field_x_loc, m_initial_estimated_ul_ref_field_y_loc);
        m_ul_ref_field_loc = ul_ref_field_loc;

        double field_loc_scaling_factor = crudelyEstimateFieldLocScalingFactor(m_thresholded_processed, ul_ref_field_loc);
        m_global_scaling_factor = field_loc_scaling_factor;

        // The registration point is the found reference location minus the scaled nominal
        // location. Example: found (60,373), nominal (50,350), scale 1.02 gives (60-51, 373-357) =
        // (9,16).
        global_registration_loc = new Point(ul_ref_field_loc.getXf() - m_reference_tl_nominal_loc.getXf() * field_loc_scaling_factor,
                                            ul_ref_field_loc.getYf() - m_reference_tl_nominal_loc.getYf() * field_loc_scaling_factor);
        m_global_registration_loc = global_registration_loc;

        DebugOutput.println("ul_ref_field_loc: ("+ul_ref_field_loc.getXf()+", "+ul_ref_field_loc.getYf() + ")");
        DebugOutput.println("field_loc_scaling_factor: "+Util.truncateDoubleString(field_loc_scaling_factor, 4));
        DebugOutput.println("global_registration_loc: ("+global_registration_loc.getXf()+", "+global_registration_loc.getYf() + ")");
        
        // (2) Create registered field models
        // ****************************************
        m_ifield_models = BaseFieldModel.createTranslatedAndScaledFieldModels(m_page_model.getFieldModelsRaw(), global_registration_loc, m_dpi, field_loc_scaling_factor);
        return m_ifield_models;
    }

    // Pat Address Block field names

    public static String[] ms_pat_address_block_field_names = {"PatName", "PatDOB", "PatAddr", "PatCity", "PatState", "PatZIP"};

    public ArrayList<SingleItemFieldModel> m_pat_address_block_sifms = null;
    public MultiItemFieldModel m_pat_address_block_mifm;
    public LFRAddressFieldMatcher m_pat_address_block_lfrafm;
    public MultiItemFieldInterpretation m_pat_address_block_mifi;

    public Point ms_expected_global_registration_loc = new Point(20, 20);

    /**
     * The reference location is the left edge and bottom edge of the PatName match, found by
     * searching the upper-left zone with PatZIP as pivot. Returns null when no block match is
     * found.
     */
    public ArrayList<IFieldModel> prepareFieldModels_SecondPass(final ArrayList<ITextField> itf_candidate_zones) {

        Point global_registration_loc = new Point(0, 0);

        // (1) Estimate ul_field_loc by looking for pattern of data characteristic
        // ****************************************
        if (m_pat_address_block_sifms == null) {

            // Built once and reused on later calls, using whatever m_global_scaling_factor holds
            // on the first call; if it is still the default 0.0 the block models are unscaled.
            preparePatAddressBlockSIFMs();

            m_pat_address_block_lfrafm = new LFRAddressFieldMatcher();
            m_pat_address_block_mifm = m_pat_address_block_lfrafm.constructMultiItemFieldModelForDataFunctionalRolesOfSingleItemFieldModels("pat_address_block", m_pat_address_block_sifms);
            m_pat_address_block_lfrafm.setFRNameToFRParamsHM(m_fr_name_to_fr_parameter_hm);
            m_pat_address_block_lfrafm.setToLeftNeighborMap(m_to_left_neighbor_map);
            m_pat_address_block_lfrafm.setToRightNeighborMap(m_to_right_neighbor_map);
        }

        // The pivot is reset on every call, not only when the matcher is built.
        m_pat_address_block_lfrafm.setPivotFunctionalRoleName("PatZIP");

        // Left half of an 8.5 inch page and its top 4 inches; at 200 dpi this is 850 by 800
        // pixels.
        BoundingBox ul_bbox = new BoundingBox(0, 0, (int)(8.5*m_dpi/2.0), (int)(4.0*m_dpi));
        ArrayList<ITextField> ul_itf_zones = LFRAddressFieldMatcher.selectZonesEnclosedByBBox(itf_candidate_zones, ul_bbox);
        m_pat_address_block_mifi = m_pat_address_block_lfrafm.findBestMultiItemFieldMatchToITextFieldZones(m_pat_address_block_mifm, ul_itf_zones);
        if (m_pat_address_block_mifi == null) {
            DebugOutput.println("TemplateFormParser.prepareFieldModels_FirstPass_2 gets null pat_address_block_mifi from BFLS search");
            return null;
        }

        RoleFillment patname_rf = (RoleFillment) m_pat_address_block_mifi.getRoleMappings("PatName").get(0);
        if (patname_rf == null) {
            DebugOutput.println("TemplateFormParser.prepareFieldModels_FirstPass_2 sees null PatName RoleFillment ");
            return null;
        }

        RufConcreteObject patname_rco = patname_rf.getFirstDataObjectOption();
        patname_rco.view(0L, s.magenta);
        float dx = patname_rco.getBoundingBox().getUL_X();
        float dy = patname_rco.getBoundingBox().getLR_Y();
        Point ul_ref_field_loc = new Point(dx, dy);

        if (ul_ref_field_loc == null) {
            DebugOutput.println("TemplateFormParser could not find the ul_field_loc, returning null");
            return null;
        } else {
            m_ul_ref_field_loc = ul_ref_field_loc;
        }

        double field_loc_scaling_factor = crudelyEstimateFieldLocScalingFactor(m_thresholded_processed, ul_ref_field_loc);
        m_global_scaling_factor = field_loc_scaling_factor;

        global_registration_loc = new Point(ul_ref_field_loc.getXf() - m_reference_tl_nominal_loc.getXf() * field_loc_scaling_factor,
                                            ul_ref_field_loc.getYf() - m_reference_tl_nominal_loc.getYf() * field_loc_scaling_factor);
        m_global_registration_loc = global_registration_loc;

        // (2) Create registered field models
        // ****************************************
        m_ifield_models = BaseFieldModel.createTranslatedAndScaledFieldModels(m_page_model.getFieldModelsRaw(), global_registration_loc, m_dpi, field_loc_scaling_factor);
        return m_ifield_models;
    }

    /**
     * Names missing from the page model are logged and skipped, so the list can hold fewer than
     * six models. They are registered at the fixed expected location, and the cast assumes each
     * named model is a SingleItemFieldModel.
     */
    public ArrayList<SingleItemFieldModel> preparePatAddressBlockSIFMs() {

        ArrayList<IFieldModel> raw_pat_address_block_sifms = new ArrayList<IFieldModel>();

        for (int name_i = 0; name_i < ms_pat_address_block_field_names.length; name_i++) {
            String fm_name = ms_pat_address_block_field_names[name_i];
            IFieldModel raw_fm = m_page_model.getFieldModelOfName(fm_name);
            if (raw_fm == null) {
                DebugOutput.println("TemplateFormParser.extractPatAddressBlocSIFMs: PageModel "+m_page_model.toString()+" does not have a field model named "+fm_name);
            } else {
                raw_pat_address_block_sifms.add(raw_fm);
            }
        }

        m_pat_address_block_sifms = (ArrayList<SingleItemFieldModel>) (ArrayList) BaseFieldModel.createTranslatedAndScaledFieldModels(raw_pat_address_block_sifms, ms_expected_global_registration_loc, m_dpi, m_global_scaling_factor);
        return m_pat_address_block_sifms;
    }

    ////////////////////////////////////////////////////////////////////////
    // Page Refinement

    public ArrayList<IFieldModel> refineFieldModels(double additional_dx_offset, double additional_dy_offset) {

        Point global_registration_loc = new Point(0, 0);
        if (m_ul_ref_field_loc == null) {
            return null;
        }

        double field_loc_scaling_factor = refineEstimatedFieldLocScalingFactor(m_thresholded_processed, m_ul_ref_field_loc);
        m_global_scaling_factor = field_loc_scaling_factor;

        global_registration_loc = new Point(m_ul_ref_field_loc.getXf() - m_reference_tl_nominal_loc.getXf() * field_loc_scaling_factor + additional_dx_offset,
                                            m_ul_ref_field_loc.getYf() - m_reference_tl_nominal_loc.getYf() * field_loc_scaling_factor + additional_dy_offset);
        m_global_registration_loc = global_registration_loc;

        // (2) Create registered field models
        // ****************************************
        m_ifield_models = BaseFieldModel.createTranslatedAndScaledFieldModels(m_page_model.getFieldModelsRaw(), global_registration_loc, m_dpi, field_loc_scaling_factor);
        return m_ifield_models;
    }

        public AffineTransform m_deskew_transform = AffineTransform.getTranslateInstance(0,0);
    public int m_binarization_threshold = 128;

}
