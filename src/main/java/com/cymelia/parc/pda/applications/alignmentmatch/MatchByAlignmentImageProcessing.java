/*
 * Turns scene bitmaps into aligned, extended curvilinear objects for alignment-model matching,
 * with all tuning held in static fields shared by every caller. setExperiment picks a mode:
 * AMADENTAL applies the setForAMADental(true) preset plus MRJDG parameters, while DOCINTERACTIONS
 * only sets the threshold level. extractCurvilinearObjectsFromBitmap then dispatches on that mode.
 * The deprecated chain thresholds and filters the image, keeps line pixels, traces ridges into
 * objects, drops short and non-rectilinear ones, and groups them by alignment. Grouping steps
 * briefly set the global SimpleEndLink near-alignment threshold to 15, so concurrent callers would
 * see each other's value.
 */
package com.cymelia.parc.pda.applications.alignmentmatch;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.EdgeDetection;
import com.cymelia.parc.pda.graphlattice11.ModelRectilinearJunctionDataGraph;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

////////////////////////////////////////////////////////////////////////////////
//
// Various utilities for extracting match-able objects from Bitmaps to aid with
// testing the MRJDG alignment model matching algorithms.
//
////////////////////////////////////////////////////////////////////////////////
public final class MatchByAlignmentImageProcessing {
    
    // ********************************* global variables *********************************
    
    
    // **** extract CurvilinearObjects and AlignmentObjects from the scene bitmap ****
    
    // repair joined stroke fragments in the stroke fragments?
    private static boolean ms_repair_joined_stroke_fragments = false;
    /**
     * Passed as the repair flag to the ridge extraction in the seven-argument
     * getCOsFromBitmap_deprecate; getCOsFromColorBitmap does not read it.
     */
    public static void setRepairJoinedStrokeFragments(boolean repair_joined_stroke_fragments) { ms_repair_joined_stroke_fragments = repair_joined_stroke_fragments; }
    public static boolean isRepairJoinedStrokeFragments() { return ms_repair_joined_stroke_fragments; }
    
    /**
     Whether chaincode storage is used when extracting the foreground ridges.
     */
    private static boolean ms_use_chaincode_storage = true;
    /**
     * Passed as the chaincode flag to the same ridge extraction; like the repair flag, it only
     * affects the deprecated chain.
     */
    public static void setUseChaincodeStorage(boolean use_chaincode_storage) { ms_use_chaincode_storage = use_chaincode_storage; }
    public static boolean isUseChaincodeStorage() { return ms_use_chaincode_storage; }
    
    /**
     * The settings from here down to the run lengths are read only by the two-argument
     * getCOsFromBitmap_deprecate, and setForAMADental overwrites all of them together.
     */
    private static boolean ms_perform_deskew_p = false;
    public static void setPerformDeskew(boolean val) { ms_perform_deskew_p = val; } 
    public static boolean getPerformDeskew() { return ms_perform_deskew_p; }
    
    private static boolean ms_prefilter_bitmap_for_min_cc_size_p = false;
    public static void setPrefilterBitmapForMinCCSize(boolean val) { ms_prefilter_bitmap_for_min_cc_size_p = val; }
    public static boolean getPrefilterBitmapForMinCCSize() { return ms_prefilter_bitmap_for_min_cc_size_p; }
    
    /**
     * Minimum component width and height in pixels, used only when prefiltering is on; they are
     * handed to filterCCsFromBitmapBySize with fixed maxima of 100000.
     */
    private static int ms_prefilter_min_cc_width = 40;
    public static void setPrefilterBitmap_MinCCWidth(int val) { ms_prefilter_min_cc_width = val; }
    public static int getPrefilterBitmap_MinCCWidth() { return ms_prefilter_min_cc_width; }
    private static int ms_prefilter_min_cc_height = 40;
    public static void setPrefilterBitmap_MinCCHeight(int val) { ms_prefilter_min_cc_height = val; }
    public static int getPrefilterBitmap_MinCCHeight() { return ms_prefilter_min_cc_height; }
    
    private static boolean ms_additional_dilation_p = false;
    public static void setAdditionalDilation(boolean val) { ms_additional_dilation_p = val; }
    public static boolean getAdditionalDilation() { return ms_additional_dilation_p; }
    
    /*
     When set, Bitmap.linesNolinesSeparationRefined() is used instead of Bitmap.linesNolinesSeparation().
     */
    private static boolean ms_use_fancy_lines_nolines_separation_p = false;
    public static void setUseFancyLinesNolinesSeparation(boolean val) { ms_use_fancy_lines_nolines_separation_p = val; }
    public static boolean getUseFancyLinesNolinesSeparation() { return ms_use_fancy_lines_nolines_separation_p; }
    
    /**
     * Run lengths handed to Bitmap's lines/no-lines separation; the AMADENTAL preset uses 300
     * horizontally and 35 vertically, against 100 for both by default.
     */
    private static int ms_horiz_run_length_for_lines_nolines_separation = 100;
    public static void setHorizIntervalLengthForLinesNolinesSeparation(int val) { ms_horiz_run_length_for_lines_nolines_separation = val; }
    public static int getHorizIntervalLengthForLinesNolinesSeparation() { return ms_horiz_run_length_for_lines_nolines_separation; }
    private static int ms_vert_run_length_for_lines_nolines_separation = 100;
    public static void setVertIntervalLengthForLinesNolinesSeparation(int val) { ms_vert_run_length_for_lines_nolines_separation = val; }
    public static int getVertIntervalLengthForLinesNolinesSeparation() { return ms_vert_run_length_for_lines_nolines_separation; }
    
    private static float ms_smallest_feature_size = 2.0f; // used for the token geometry and for the minimum co length
    /**
     * Recomputes ms_min_co_length so it always equals floor(factor * size), whichever of the two
     * setters runs last; for example, size 4.0 with factor 2.0 gives 8.
     */
    public static void setSmallestFeatureSizeForMRJDG(float val) {
        ms_smallest_feature_size = val;
        ms_min_co_length = (int)Fmath.floor(ms_min_co_length_factor * ms_smallest_feature_size);
    }
    public static float getSmallestFeatureSizeForMRJDG() { return ms_smallest_feature_size; }
    
    /**
     * A derived value with no setter of its own; it is 0 until both the factor and the feature
     * size make the product reach at least 1.
     */
    private static int ms_min_co_length = 0;
    public static int getMinCOLength() { return ms_min_co_length; }
    private static double ms_min_co_length_factor = 0.0;
    /**
     * Uses the same derivation as the feature-size setter, so a factor of 0.0, as in the default
     * preset, gives a minimum length of 0.
     */
    public static void setMinCOLengthFactor(double val) {
        ms_min_co_length_factor = val;
        ms_min_co_length = (int)Fmath.floor(ms_min_co_length_factor * ms_smallest_feature_size);
    }
    public static double getMinCOLengthFactor() { return ms_min_co_length_factor; }
    
    /**
     * Post-incremented by generateBogusFilename, so names end in 1, 2, 3 in call order; because
     * the field is public, resetting it elsewhere can repeat names.
     */
    public static int m_bogus_filename_count = 1;
    
    /**
     Creates a transient bogus filename.
     */
    public static String generateBogusFilename() {
        return new String("bogus_filename_" + (m_bogus_filename_count++));
    }
    
    /**
     * Holds the thresholded bitmap from the latest ten-argument run; it is overwritten on each
     * successful run and stays null until the first one.
     */
    public static Bitmap ms_bitmap_th;
    /**
     * Threshold level used by getCOsFromColorBitmap; setExperiment(DOCINTERACTIONS) sets it to
     * 100, which is also the initial value.
     */
    private static int ms_thresholdBitmap = 100;
    
    /**
     * Holds the value of the current Experiment to be run.
     */  
    public static MatchByAlignment.Experiment ms_experiment = MatchByAlignment.Experiment.AMADENTAL;
    
    /**
     * Sets every deprecated-chain setting at once: true selects the AMADENTAL values, false the
     * defaults. The feature size is set before the factor and each setter recomputes the minimum
     * length, so true ends at floor(2.0 * 4.0) = 8 and false at 0.
     */
    public static void setForAMADental(boolean val) {
        if(val == true) {
            setPerformDeskew(false);
            setPrefilterBitmapForMinCCSize(true);
            setPrefilterBitmap_MinCCWidth(100);
            setPrefilterBitmap_MinCCHeight(40);
            setAdditionalDilation(false);
            setUseFancyLinesNolinesSeparation(false);
            setHorizIntervalLengthForLinesNolinesSeparation(300);
            setVertIntervalLengthForLinesNolinesSeparation(35);
            setSmallestFeatureSizeForMRJDG(4.0f);
            setMinCOLengthFactor(2.0f);
            setUseChaincodeStorage(true);
            setRepairJoinedStrokeFragments(true);
        } else {
            setPerformDeskew(false);
            setPrefilterBitmapForMinCCSize(false);
            setPrefilterBitmap_MinCCWidth(40);
            setPrefilterBitmap_MinCCHeight(40);
            setAdditionalDilation(false);
            setUseFancyLinesNolinesSeparation(false);
            setHorizIntervalLengthForLinesNolinesSeparation(100);
            setVertIntervalLengthForLinesNolinesSeparation(100);
            setSmallestFeatureSizeForMRJDG(2.0f);
            setMinCOLengthFactor(0.0);
            setUseChaincodeStorage(true);
            setRepairJoinedStrokeFragments(true);
        }
    }
    // ************************************ public methods ***********************************
    
    /**
     Extracts CurvilinearObjects from the bitmap using the current static settings.
     */
    
    public static List<ICurvilinearObject> getCOsFromBitmap_deprecate(Bitmap bitmap, String file_path) {
        
        // Feeds the current static settings into the ten-argument overload; the chaincode and
        // repair flags are read later, inside the seven-argument overload.
        return getCOsFromBitmap_deprecate(bitmap, file_path, ms_perform_deskew_p, ms_prefilter_bitmap_for_min_cc_size_p, ms_prefilter_min_cc_width, ms_prefilter_min_cc_height, 
                ms_additional_dilation_p, ms_use_fancy_lines_nolines_separation_p,
                ms_horiz_run_length_for_lines_nolines_separation, ms_vert_run_length_for_lines_nolines_separation);
    }
    
    /**
     Deskews, thresholds and optionally prefilters and dilates the bitmap, then extracts CurvilinearObjects from it.
     Returns null if the prefiltering yields no bitmap.
     */
    public static List<ICurvilinearObject> getCOsFromBitmap_deprecate(Bitmap bitmap, String file_path,
            boolean perform_deskew_p,
            boolean prefilter_bitmap_for_min_cc_size_p, int prefilter_min_cc_width, int prefilter_min_cc_height,
            boolean additional_dilation_p, boolean use_fancy_lines_nolines_separation_p,
            int horiz_run_length_for_lines_nolines_separation, int vert_run_length_for_lines_nolines_separation) {
        
        // The size is captured before deskew and thresholding and is used later to grow the
        // blackboard image if needed.
        int ssb_width = bitmap.getWidth();
        int ssb_height = bitmap.getHeight();
        
        // first step is to deskew, so all subsequent bitmap stuff is correct
        if(perform_deskew_p) { Deskew.deskew(bitmap); }
        
        // This changes the processing type of the caller's bitmap, and the change remains after
        // the method returns.
        bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
        Bitmap bitmap_th = bitmap.thresholdBitmap();
        
        if(prefilter_bitmap_for_min_cc_size_p) { // filter out connected components by size
            bitmap_th = filterCCsFromBitmapBySize(bitmap_th, prefilter_min_cc_width, prefilter_min_cc_height, 100000, 100000);
        }
        // Only a prefilter result can be null here; in that case the whole extraction returns null
        // and ms_bitmap_th keeps its previous value.
        if(bitmap_th == null) return null;
        if(additional_dilation_p) bitmap_th.dilate(Bitmap.mk_square);
        
        ms_bitmap_th = bitmap_th;
        
        return getCOsFromBitmap_deprecate(bitmap_th, file_path, 
                use_fancy_lines_nolines_separation_p,
                horiz_run_length_for_lines_nolines_separation, vert_run_length_for_lines_nolines_separation,
                ssb_width, ssb_height);
    }

    
    
    /**
     
     High level public method for slurping out CurvilinearObjects.
     */
    public static List<ICurvilinearObject> getCOsFromBitmap_deprecate(Bitmap bitmap, String file_path,
            boolean use_fancy_lines_nolines_separation_p,
            int horiz_run_length_for_lines_nolines_separation, int vert_run_length_for_lines_nolines_separation,
            int ssb_width, int ssb_height) {
        
        Bitmap[] lnls; // [0] = text_bitmap, [1] = horiz_line_bitmap, [2] = vert_line_bitmap
        
        if(use_fancy_lines_nolines_separation_p) {
            lnls = Bitmap.linesNolinesSeparationRefined(bitmap,
                    horiz_run_length_for_lines_nolines_separation, vert_run_length_for_lines_nolines_separation);
            
        } else {
            lnls = Bitmap.linesNolinesSeparation(bitmap,
                    horiz_run_length_for_lines_nolines_separation, vert_run_length_for_lines_nolines_separation);
        }
        
        if(file_path == null)
            file_path = generateBogusFilename();
        
        
        // Only line pixels continue: the text bitmap in lnls[0] is dropped, and the horizontal and
        // vertical line bitmaps are ORed together.
        Bitmap hvls = Bitmap.orBinaryBitmaps(lnls[1], lnls[2]);
        SSBlackboard.increaseCurrentSSBBlackboardImageSizeIfNecessary(ssb_width, ssb_height);
        // Ridge extraction runs with feature size 10; after filtering, the global size is set to
        // ms_smallest_feature_size, not restored to whatever it was before.
        TokenGeometry.setSmallestFeatureSize(10.0f); // suitably huge
        DList cos = EdgeDetection.foregroundRidgesAsRepairedAndShatteredCOs_dl(hvls, ms_use_chaincode_storage,
                ms_repair_joined_stroke_fragments);
        // Index 1 of the length filter's result is what continues through the chain, and index 0
        // is discarded.
        DList[] filter_result = CurvilinearObject.filterICurvilinearObjectsByLengthDL(cos, ms_min_co_length);
        DList cos_filtered = filter_result[1];
        DList cos_filtered2 = removeNonRectilinearCurvilinearObjects(cos_filtered);
        TokenGeometry.setSmallestFeatureSize(ms_smallest_feature_size);
        // moreover, set the cost threshold for alignment to match in this relatively small scene:
        float sel_worst_tolerable_near_alignment_cost_threshold_storage = SimpleEndLink.getWorstTolerableNearAlignmentCostThreshold();
        // The global threshold is saved, set to 15 for grouping, and then restored; if grouping
        // throws, the restore is skipped and 15 stays in force.
        SimpleEndLink.setWorstTolerableNearAlignmentCostThreshold(15.0f);
        List<ICurvilinearObject> alignedExtendedCOs = CurvilinearObject.alignmentGroupCOs(cos_filtered2);
        SimpleEndLink.setWorstTolerableNearAlignmentCostThreshold(sel_worst_tolerable_near_alignment_cost_threshold_storage);
        return alignedExtendedCOs;
    }
    
    /**
     
     Simple extraction of aligned, extended CurvilinearObjects from a bitmap.
     */
    public static List<ICurvilinearObject> getAlignedExtendedCOsFromBitmap(Bitmap bitmap) {
        // The fragments come from ModelRectilinearJunctionDataGraph and are grouped by
        // getAlignedExtendedCOs without any thresholding or filtering here.
        ArrayList<CurvilinearObject> fragmented_cos = ModelRectilinearJunctionDataGraph.getCOsFromBitmap(bitmap);
        return getAlignedExtendedCOs(fragmented_cos);
    }
    
    public static List<ICurvilinearObject> getAlignedExtendedCOs(ArrayList<CurvilinearObject> fragmented_cos) {
         // Converted to a DList for alignmentGroupCOs; grouping follows the same save, set to 15,
         // restore pattern as the deprecated chain, including leaving 15 in force if it throws.
         DList cos = Util.arrayListToDList(fragmented_cos);
        // moreover, set the cost threshold for alignment to match in this relatively small scene:
        float sel_worst_tolerable_near_alignment_cost_threshold_storage = SimpleEndLink.getWorstTolerableNearAlignmentCostThreshold();
        SimpleEndLink.setWorstTolerableNearAlignmentCostThreshold(15.0f);
        List<ICurvilinearObject> alignedExtendedCOs = CurvilinearObject.alignmentGroupCOs(cos);
        SimpleEndLink.setWorstTolerableNearAlignmentCostThreshold(sel_worst_tolerable_near_alignment_cost_threshold_storage);
        return alignedExtendedCOs; 
   }
    
    /** 
     Filters the connected components of the bitmap by size and carves the ones that pass out of the bitmap.
     */
    public static Bitmap  filterCCsFromBitmapBySize(Bitmap bitmap, int min_cc_width, int min_cc_height, int max_cc_width, int max_cc_height) {
        
        // Components are found on a thresholded copy, while the resulting mask is applied to the
        // bitmap passed in.
        Bitmap bitmap_th = bitmap.thresholdBitmap();
        DList cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap_th,ConnectedFigure2.m_default_connectivity);
        // Index 0 holds the components kept within the limits. Note the argument order here is min
        // width, max width, min height, max height, unlike this method's own parameter order.
        DList[] filtered_cf2s = BoundingBox.filterIBBoxesBySizeTolOR(cf2s, min_cc_width, max_cc_width, min_cc_height, max_cc_height);
        DList ok_cf2s = filtered_cf2s[0];
        Bitmap mask_bitmap = ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s);
        Bitmap ok_bitmap = bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);
        return ok_bitmap;
    }
    
    /**
     * Each CO must have at least two ends. A CO is kept only when the rectilinear orientation
     * codes of its two ends are opposite: they sum to 2 or 4 and differ. For example, codes 1 and 3
     * are kept, while 1 and 1, or 1 and 2, are dropped.
     */
    public static DList removeNonRectilinearCurvilinearObjects(DList cos) {
        DList ok_cos = new DList();
        Enumeration iterator = cos.elements();
        while(iterator.hasMoreElements()) {
            // Any element that is not a CurvilinearObject throws ClassCastException and ends the
            // whole filter.
            CurvilinearObject co = (CurvilinearObject)iterator.nextElement();
            EndToken end1 = (EndToken)co.getEnds().at(0);
            EndToken end2 = (EndToken)co.getEnds().at(1);
            // The skip test below groups as (sum is neither 2 nor 4) or (codes equal), because &&
            // binds tighter than ||. So codes 2 and 2 sum to 4 but are still skipped.
            int end1_qor = MatchableRectilinearJunctionObject.convertToRectOrientation(end1.getEndpointOrientation());
            int end2_qor = MatchableRectilinearJunctionObject.convertToRectOrientation(end2.getEndpointOrientation());
            // keep only objects whose end orientations are opposite: they sum to 2 or 4 and differ
            if((end1_qor + end2_qor != 2) && (end1_qor + end2_qor != 4) || end1_qor == end2_qor) continue;
            ok_cos.add(co);
        }
        return ok_cos;
    }
    
    /**
     * The parameter shadows the field, which is why the assignment qualifies the field with the
     * class name.
     */
    public static void setThresholdBitmap(int ms_thresholdBitmap) {
        
            MatchByAlignmentImageProcessing.ms_thresholdBitmap = ms_thresholdBitmap;
    }
    
    public static int getThresholdBitmap() {
       
            return ms_thresholdBitmap;
    }
    
    
    /**
     
     High level public method for slurping out CurvilinearObjects from a color bitmap.
     */
    public static List<ICurvilinearObject> getCOsFromColorBitmap(Bitmap bitmap) {
        
        // This changes the caller's bitmap in place before thresholding at ms_thresholdBitmap.
        // Unlike the deprecated chain, there is no line separation and no length or rectilinearity
        // filtering.
        bitmap.setImageProcessingType(Bitmap.STANDARD);
        bitmap.makeBackgroundTransparent();

         Bitmap b1th = bitmap.thresholdBitmap(ms_thresholdBitmap);
        
        // This uses the one-argument ridge extraction and groups without overriding the
        // near-alignment threshold, so the current global value applies.
        DList cos = EdgeDetection.foregroundRidgesAsRepairedAndShatteredCOs_dl(b1th);
        List<ICurvilinearObject> cosal = CurvilinearObject.alignmentGroupCOs(cos);
        return cosal;
    }
    
    public static List<ICurvilinearObject> extractCurvilinearObjectsFromBitmap(Bitmap bitmap) {
        
        List<ICurvilinearObject> cos = null;
        
        // Dispatches on the mode last chosen by setExperiment; any mode other than these two
        // leaves the result null.
        switch(ms_experiment) {
            case AMADENTAL:
                cos = getAlignedExtendedCOsFromBitmap(bitmap);
                break;
            case DOCINTERACTIONS:
                cos = getCOsFromColorBitmap(bitmap);
                break;
        }
        return cos;
    }

    public static MatchByAlignment.Experiment getExperiment() {
        return ms_experiment;
    }
    
    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant and
     * NullPointerException for null, so the mode stays unchanged in both cases.
     */
    public static void setExperiment(String experiment) {
        setExperiment(MatchByAlignment.Experiment.valueOf(experiment));
    }
    
    public static void setExperiment(MatchByAlignment.Experiment experiment) {
        
        // DOCINTERACTIONS changes only the threshold and leaves the deprecated-chain settings as
        // they were. Any other value keeps the current mode and only logs it, and a null argument
        // throws NullPointerException at the switch.
        switch(experiment) {
            case AMADENTAL:
                setForAMADental(true);
        	ModelRectilinearJunctionDataGraph.setMRJDGParams(ModelRectilinearJunctionDataGraph.MRJDG_PARAMS_AMADENTAL);
                ms_experiment = experiment;
                break;
            case DOCINTERACTIONS:
                setThresholdBitmap(100);
                ms_experiment = experiment;
                break;
            default:
                DebugOutput.println("Unknown experiment bundle: "+experiment.toString());
                DebugOutput.println("Using default set to: "+ms_experiment);
                break;
        }
    }
}
