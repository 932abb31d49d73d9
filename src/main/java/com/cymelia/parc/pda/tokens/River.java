package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

import jigl.image.BinaryImage;

/**
 * A curvilinear object, defined by footprint widths at some 
 * number of reference points.
 */
public class River extends CurvilinearObject {

    /**
     * constructor
     */
    public River(Point initial_loc, float initial_orientation, float initial_width) {
        // create a new SupportSeq to store the list of Geometry points
        // that form this River and initialize it to the initial point
        RiverPoint initial_rpoint = 
            new RiverPoint(initial_loc, initial_orientation, initial_width);
        // The river starts as a single RiverPoint that is both head and tail. The box below is a
        // square of half-side initial_width around it; for example (50, 40) with width 5 gives
        // (45, 35) to (55, 45).
        setSupportSeq(new SupportSeq(initial_rpoint, false));

        // set the bounding box
        m_bbox = new BoundingBox(initial_loc.getXf() - initial_width,
                                 initial_loc.getYf() - initial_width,
                                 initial_loc.getXf() + initial_width,
                                 initial_loc.getYf() + initial_width);

        // create a new Arc for the Head End
        Arc arc;
        // Head and tail start at the same spot and face opposite ways. The head faces
        // initial_orientation. The tail faces that angle plus pi, wrapped by within_180_Bounds, so
        // each end's orientation points away from the river.
        OrientedPoint op;
        arc = new Arc(initial_loc.getXf(), initial_loc.getYf(), 
                      initial_orientation, initial_width, 0.0);
        op = new OrientedPoint(initial_loc, initial_orientation);
        m_head_end = new SimpleEndToken(arc, op);
        ((SimpleEndToken)m_head_end).m_or = initial_orientation;
        
        // create a new Arc for the Tail End
        float opp_or = Fmath.within_180_Bounds(initial_orientation + 
                                               (float)Math.PI);
        // This tail arc uses the opposite orientation, so a later extendTail probes in the
        // opposite direction from extendHead.
        arc = new Arc(initial_loc.getXf(), initial_loc.getYf(), 
                      opp_or, initial_width, 0.0);
        op = new OrientedPoint(initial_loc, opp_or);
        m_tail_end = new SimpleEndToken(arc, op);
        ((SimpleEndToken)m_tail_end).m_or = opp_or;
    }

    /**
     * This builds the same river as the Point constructor, taking the location as two coordinates.
     */
    public River(float initial_x_loc, float initial_y_loc, 
                 float initial_orientation, float initial_width) {
        // create a new SupportSeq to store the list of Geometry points
        // that form this River and initialize it to the initial point
        Point initial_point = new Point(initial_x_loc, initial_y_loc);
        RiverPoint initial_rpoint = 
            new RiverPoint(initial_point, initial_orientation, initial_width);
        setSupportSeq(new SupportSeq(initial_rpoint, false));

        // set the bounding box
        m_bbox = new BoundingBox(initial_x_loc - initial_width,
                                 initial_y_loc - initial_width,
                                 initial_x_loc + initial_width,
                                 initial_y_loc + initial_width);

        // create a new Arc for the Head End
        Arc arc;
        OrientedPoint op;
        arc = new Arc(initial_x_loc, initial_y_loc, 
                      initial_orientation, initial_width, 0.0);
        op = new OrientedPoint(initial_point, initial_orientation);
        m_head_end = new SimpleEndToken(arc, op);
        ((SimpleEndToken)m_head_end).m_or = initial_orientation;

        // create a new Arc for the Tail End
        float opp_or = Fmath.within_180_Bounds(initial_orientation + 
                                               (float)Math.PI);
        arc = new Arc(initial_x_loc, initial_y_loc, 
                      opp_or, initial_width, 0.0);
        op = new OrientedPoint(initial_point, opp_or);
        m_tail_end = new SimpleEndToken(arc, op);
        ((SimpleEndToken)m_tail_end).m_or = opp_or;
    }

    /**
     * describe
     */
    public void describe() {
        // The Role relations may be absent, in which case only the points are listed.
        DebugOutput.println(toString() + 
                            " Head End: " + m_head_end.toString() +
                            " Tail End: " + m_tail_end.toString() +
                            " RiverPoints: " + "\n");
        RiverPoint rpoint;
        Enumeration iterator = m_support_seq.elements();
        while (iterator.hasMoreElements()) {
            rpoint = (RiverPoint)iterator.nextElement();
            DebugOutput.print(" " + rpoint.toString());
        }
        DebugOutput.println("");
        Role role;
        OrderedSet roles = getRelationsOfType("Role");
        if (roles != null) {
            iterator = roles.elements();
            while (iterator.hasMoreElements()) {
                role = (Role)iterator.nextElement();
                role.describe();
            }
        }
    }

    public int projection_profile_array_size = 1000;
    public float[] projection_profile_array = new float[projection_profile_array_size];
    public float[] projection_profile_deriv_array = new float[projection_profile_array_size];
    /**
     * This is static, so it switches every River between single-step mode with profile plots and
     * full extension.
     */
    public static boolean stop_mode = false;
    public static void setStopMode(boolean val) { stop_mode = val; }
    /**
     * This threshold applies to the smoothed and differenced profile, not to raw pixel counts.
     */
    public static final float PEAK_THRESHOLD = 0.2f;
    public static final float probe_length_width_ratio = 1.0f;
    /**
     * This is the minimum summed profile between the chosen banks, divided by probe width squared.
     */
    public static final float NORMALIZED_PROJPROF_AREA_OF_PEAK_THREHSOLD = 0.02f;
    /**
     * The head is extended fully before the tail starts.
     */
    public void extendHT(Bitmap binary_bitmap) {
        extendHead(binary_bitmap);
        extendTail(binary_bitmap);
    }

    /**
     * Keeps adding points in front of the head until a probe finds no river ahead.
     */
    public RiverPoint extendHead(Bitmap binary_bitmap) {
        RiverPoint head_rpoint;
        RiverPoint extension_rpoint;
        SimpleEndToken existing_head_end;
        SimpleEndToken new_head_end;

        // extend forward until it stops
        head_rpoint = (RiverPoint)m_support_seq.getHead();
        existing_head_end = (SimpleEndToken)m_head_end;
        extension_rpoint = 
            extendHeadOrTail(binary_bitmap, head_rpoint, existing_head_end);
        // On success the new point becomes the head, and the end token moves to it with its
        // outward orientation.
        if (extension_rpoint != null) {
            // push the head rpoint
            m_support_seq.addHead(extension_rpoint);
            // set a new head_end for the end token
            Arc arc = new Arc(extension_rpoint.getXf(), 
                              extension_rpoint.getYf(),
                              extension_rpoint.getOr(),
                              extension_rpoint.getWidth(),
                              0.0);
            new_head_end = new SimpleEndToken(arc, extension_rpoint);
            new_head_end.m_or = extension_rpoint.getOr();
            m_head_end = new_head_end;
        }

        // recursively call ourselves if you succeeded at extending one
        if (extension_rpoint != null && !stop_mode) {
            // Each success adds one call, and recursion stops on the first failure. Without stop
            // mode the final return is therefore always null. With stop mode only a single step is
            // taken and its point, or null, is returned.
            view();
            return extendHead(binary_bitmap);
        } else return extension_rpoint;
    }

    /**
     * Keeps adding points behind the tail, the mirror of extendHead.
     */
    public RiverPoint extendTail(Bitmap binary_bitmap) {
        RiverPoint tail_rpoint;
        RiverPoint extension_rpoint;
        SimpleEndToken existing_tail_end;
        SimpleEndToken new_tail_end;

        // extend backward until it stops
        tail_rpoint = (RiverPoint)m_support_seq.getTail();
        existing_tail_end = (SimpleEndToken)m_tail_end;
        extension_rpoint = 
            extendHeadOrTail(binary_bitmap, tail_rpoint, existing_tail_end);
        if (extension_rpoint != null) {
            // push the tail rpoint
            m_support_seq.addTail(extension_rpoint);
            // set a new tail_end for the end token
            Arc arc = new Arc(extension_rpoint.getXf(), 
                              extension_rpoint.getYf(),
                              extension_rpoint.getOr(),
                              extension_rpoint.getWidth(),
                              0.0);
            new_tail_end = new SimpleEndToken(arc, extension_rpoint);
            new_tail_end.m_or = extension_rpoint.getOr();
            m_tail_end = new_tail_end;
        }

        // recursively call ourselves if you succeeded at extending one
        if (extension_rpoint != null && !stop_mode) {
            view();
            return extendTail(binary_bitmap);
        } else return extension_rpoint;
    }

    /**
     * Drops the head point and rebuilds the end token at the new head. If the sequence becomes
     * empty, the old end token is left in place.
     */
    public void pruneHead() {
        m_support_seq.removeHead();
        RiverPoint new_head_rpoint = (RiverPoint)m_support_seq.getHead();
        if (new_head_rpoint == null) return;
        Arc arc = new Arc(new_head_rpoint.getXf(), 
                          new_head_rpoint.getYf(),
                          new_head_rpoint.getOr(),
                          new_head_rpoint.getWidth(),
                          0.0);
        SimpleEndToken new_head_end = new SimpleEndToken(arc, new_head_rpoint);
        new_head_end.m_or = new_head_rpoint.getOr();
        m_head_end = new_head_end;
    }

    /**
     * Drops the tail point and rebuilds the end token at the new tail. If the sequence becomes
     * empty, the old end token is left in place.
     */
    public void pruneTail() {
        m_support_seq.removeTail();
        RiverPoint new_tail_rpoint = (RiverPoint)m_support_seq.getTail();
        if (new_tail_rpoint == null) return;
        Arc arc = new Arc(new_tail_rpoint.getXf(), 
                          new_tail_rpoint.getYf(),
                          new_tail_rpoint.getOr(),
                          new_tail_rpoint.getWidth(),
                          0.0);
        SimpleEndToken new_tail_end = new SimpleEndToken(arc, new_tail_rpoint);
        new_tail_end.m_or = new_tail_rpoint.getOr();
        m_tail_end = new_tail_end;
    }

    /**
     * These weights are static and mutable, so changing them changes scoring for every River.
     */
    public static float m_dist_weight = 0.015f;
    public static float m_width_weight = 0.015f;
    /**
     * alpha is overwritten by every extendHeadOrTail call that finds a pair. It weights the move
     * from point A toward the peak and the width update.
     */
    public float alpha = 0.5f;
    /**
     * This caps the peaks from findLocalExtrema to the size of the peak arrays, and it is also the
     * divisor that turns best_bayd into alpha.
     */
    public static final int MAX_COUNTABLE_PEAKS = 20;

    /**
     * Tries one step past an end, returning the new RiverPoint or null. It writes the projection
     * arrays, the peak and pairing arrays and the alpha field of this River, so two calls on the
     * same River must not overlap. The forward direction of the end is (cos, -sin) of its
     * orientation, so y grows downward.
     */
    public 
        RiverPoint extendHeadOrTail(Bitmap binary_bitmap, 
                                    RiverPoint end_rpoint, 
                                    SimpleEndToken end_token) 
    {
        // floating point value for the length of the projection
        // of the river end, projected out.
        float probe_width = 
            Fmath.min(
                      (end_rpoint.getWidth() * 3.0f),
                      projection_profile_array_size - 1);
        // For example, an end width of 10 gives probe_width 30 and probe_center 15, and the
        // Gaussian below then gets a sigma of round(10) / 5 = 2. The probe width is clamped to one
        // less than the profile array length.
        float probe_center = probe_width / 2.0f; // the center of the probe

        // Project the pixels in a probe rectangle in front of the end
        // onto the probe's width axis, smooth and difference that profile,
        // and look for a rising edge followed by a falling edge: such a
        // pair marks the two banks of the river ahead.

        // find the peaks
        float[] min_max_peak_passer = new float[2];
        int[] min_max_peak_index_passer = new int[2];
        int n_peaks;
        int n_peak_pairs;
        int strongest_peak_index = 0;
        float strongest_peak_magnitude = 0.0f;
        DebugOutput.println("");

        // grab my projection profile
        collectProjectionProfile(binary_bitmap, end_token, probe_width,
                                 projection_profile_array,
                                 projection_profile_deriv_array);
  
        // make it smooth
        ArrayUtils.convolveArrayWithGaussian(projection_profile_array,
                                             projection_profile_deriv_array,
                                             (int)probe_width,
                                             Fmath.round(end_rpoint.getWidth()) / 5.0f,
                                             ArrayUtils.NORMALIZED_FILTER);
  
        // difference the smoothed profile
        ArrayUtils.simpleDifferenceArray(projection_profile_deriv_array,
                                         projection_profile_deriv_array,
                                         (int)probe_width);

        // find the local extrema in the profile
        n_peaks = findLocalExtrema(projection_profile_deriv_array,
                                   (int)probe_width);

        // pair up max and min peaks that are beyond a threshold.
        n_peak_pairs = findCandidatePeakPairs(n_peaks);

        if (stop_mode) {
            Fplot.fplot(projection_profile_array);
            Fplot.fplot(projection_profile_deriv_array);
        }

        // score each pairing by its magnitude, discounted by its distance
        // from the probe center and its width difference from the end
        float best_bayd = 0;
        float this_bayd;
        float weighted_dist_to_prediction;
        // Each pair is discounted by how far its centre lies from the probe centre and by how far
        // its bank spacing is from the current width, both scaled by the width. For example, with
        // width 10, centre 15, pair at 16, spacing 12 and magnitude 0.9: 0.015*1/10 + 0.015*4/10 =
        // 0.0075, and exp(-0.0075) * 0.9 is about 0.893.
        for (int i = 0; i < n_peak_pairs; i++) {
            weighted_dist_to_prediction =  
                m_dist_weight * 
                Fmath.square(peak_pairing_loc_array[i] - probe_center)
                / end_rpoint.getWidth() +
                m_width_weight *
                Fmath.square(peak_pairing_peak_distance_array[i] - end_rpoint.getWidth())
                / end_rpoint.getWidth();
            this_bayd = peak_pairing_magnitude_array[i] * 
                Fmath.exp(-weighted_dist_to_prediction);
            DebugOutput.println("candidate_peak: " + peak_pairing_loc_array[i] +
                                " mag: " + peak_pairing_magnitude_array[i] +
                                " width: " + peak_pairing_peak_distance_array[i] +
                                "  weighted_dist_to_prediction: " + 
                                weighted_dist_to_prediction +
                                " this_bayd: " + this_bayd);
            // The comparison is strict, so on a tie the earlier pair is kept.
            if (this_bayd > best_bayd) {
                best_bayd = this_bayd;
                strongest_peak_index = i;
            }
        }
        // if you got here, then choose the best peak pairing
        if (best_bayd == 0) return null; 
        // Every pair has a magnitude above 2 * PEAK_THRESHOLD = 0.4 and exp is positive, so
        // best_bayd stays 0 only when no pair was found.
        DebugOutput.println("choosing peak  loc: " + 
                            peak_pairing_loc_array[strongest_peak_index] +
                            " width: " +
                            peak_pairing_peak_distance_array[strongest_peak_index]
                            );

        // sum the profile between the two banks of the chosen pairing
        int peak_left_index = 
            (int)(peak_pairing_loc_array[strongest_peak_index] 
                  - peak_pairing_peak_distance_array[strongest_peak_index] / 2.0f);
        int peak_right_index = 
            (int)(peak_pairing_loc_array[strongest_peak_index] 
                  + peak_pairing_peak_distance_array[strongest_peak_index] / 2.0f);
        // This sums the raw profile between the two banks and divides it by probe_width squared.
        // With a probe of 30 the divisor is 900, so the 0.02 threshold needs a summed profile of
        // at least 18 between the banks.
        float projection_profile_area_of_peak = 
            ArrayUtils.sumValuesInArray(projection_profile_array,
                                        peak_left_index,
                                        peak_right_index);
        // normalize by the area of the probe
        float normalized_projprof_area_of_peak = 
            projection_profile_area_of_peak / (probe_width * probe_width * 1.0f);

        // here compute weight to apply to the peak.
        float local_alpha = 
            Fmath.min(1.0f, best_bayd / MAX_COUNTABLE_PEAKS);
        // local_alpha is best_bayd / 20, capped at 1. For example, 0.893 gives about 0.045, so
        // weak pairs move the point only a little toward the peak.
        DebugOutput.println("area under peak: " + projection_profile_area_of_peak + 
                            " normalized: " + normalized_projprof_area_of_peak + 
                            " local_alpha: " + local_alpha);
        // alpha is stored before the area test, so the field changes even when this step then
        // returns null.
        alpha = local_alpha;

        // If you have low area of peak, then fail.
        if (normalized_projprof_area_of_peak < 
            NORMALIZED_PROJPROF_AREA_OF_PEAK_THREHSOLD) return null;

        // Find the new rpoint based on the peak.
        // use the alpha to weight between the peak and the existing endpoint
        float cos_theta = Fmath.cos(end_token.getEndpointOrientation());
        float sin_theta = Fmath.sin(end_token.getEndpointOrientation());
        float peak_offset = 
            peak_pairing_loc_array[strongest_peak_index] - probe_center;

        // point A
        float pa_x = end_token.getXLoc() + end_rpoint.getWidth() * cos_theta;
        // Point A lies one end width ahead along the orientation. Its y is subtracted because y
        // grows downward, the same convention as collectProjectionProfile.
        float pa_y = end_token.getYLoc() - end_rpoint.getWidth() * sin_theta;

        // point B
        float pb_x = pa_x + peak_offset * sin_theta;
        // Point B shifts A sideways by the peak's offset from the probe centre, along the same
        // (sin, cos) axis that the profile was projected onto.
        float pb_y = pa_y + peak_offset * cos_theta;

        // point C
        float pc_x = alpha * pb_x + (1.0f - alpha) * pa_x;
        // Point C blends A and B: alpha 0 gives A and alpha 1 gives B. For example, end (100,
        // 100), orientation 0, width 10, offset 1 and alpha 0.045 give A (110, 100), B (110, 101)
        // and C (110, 100.045).
        float pc_y = alpha * pb_y + (1.0f - alpha) * pa_y;

        // width is an alpha-weighted average of the current end width and the peak
        float c_width = 
            alpha * peak_pairing_peak_distance_array[strongest_peak_index] + 
            (1.0f - alpha) * end_rpoint.getWidth();

        Point end_pt = new Point(pc_x, pc_y);
        s.M_viewCircle(pa_x, pa_y, 2.0f, 0L, s.pink);
        s.M_viewCircle(pb_x, pb_y, 2.0f, 0L, s.orange);
        s.M_viewCircle(pc_x, pc_y, 2.0f, 0L, s.red);

        // measure new or by difference
        float new_or = 
            Fmath.atan2(end_token.getYLoc() - pc_y, pc_x - end_token.getXLoc());
        // new_or points from the old end toward C with y flipped, so it faces outward at both the
        // head and the tail. In the example above it is about -0.0045.
        RiverPoint extension_rpoint = new RiverPoint(pc_x, pc_y, new_or, c_width);
        return extension_rpoint;
    }

    /**
     * Finds the global minimum and maximum and their indices. On ties the first index wins. An
     * array_width of 0 leaves the plus or minus 100000 sentinels at index 0.
     */
    public static void findMinAndMaxPeaks(float[] array, 
                                          int array_width,
                                          float[] min_max_peak_passer,
                                          int[] min_max_peak_index_passer) {
        int max_peak_index = 0, min_peak_index = 0;
        float max_peak = -100000.0f, min_peak = 100000.0f;

        // now find the global max min
        for (int i = 0; i < array_width; i++) {
            if (array[i] < min_peak) {
                min_peak = array[i];
                min_peak_index = i;
            }
            if (array[i] > max_peak) {
                max_peak = array[i];
                max_peak_index = i;
            }
        }
        
        // return the min and max peak values and their indices
        min_max_peak_passer[0] = min_peak;
        min_max_peak_index_passer[0] = min_peak_index;
        min_max_peak_passer[1] = max_peak;
        min_max_peak_index_passer[1] = max_peak_index;
    }

    /**
     * These arrays are sized 20 to match MAX_COUNTABLE_PEAKS and MAX_COUNTABLE_PEAK_PAIRINGS.
     * Raising a cap without resizing them would overrun them.
     */
    public int[] min_max_peak_array = new int[MAX_COUNTABLE_PEAKS];
    public int[] peak_loc_array = new int[MAX_COUNTABLE_PEAKS];
    public float[] peak_value_array = new float[MAX_COUNTABLE_PEAKS];
    public static final int MAX_COUNTABLE_PEAK_PAIRINGS = 20;
    public float[] peak_pairing_loc_array = new float[MAX_COUNTABLE_PEAK_PAIRINGS];
    public float[] peak_pairing_peak_distance_array = new float[MAX_COUNTABLE_PEAK_PAIRINGS];
    public float[] peak_pairing_magnitude_array = new float[MAX_COUNTABLE_PEAK_PAIRINGS];
    public static final int MIN_PEAK = 0;
    public static final int MAX_PEAK = 1;

    public int findLocalExtrema(float[] array,
                                int array_width) {
        int array_widthm1 = array_width - 1;
        DList peaks = new DList();
        int peak_index = 0;
        // array_width must be at least 2, because array[1] is always read.
        float last_delta = array[1] - array[0];
        float this_delta;
        for (int i = 1; i < array_widthm1; i++) {
            // stop once the peak arrays are full
            if (peak_index >= MAX_COUNTABLE_PEAKS) break;
            // see if you hit a local min or max
            this_delta = array[i+1] - array[i];
            // Extrema are tested on the differenced profile. A flat run is recorded once, at its
            // first index: after it, last_delta is 0 and neither test fires. Index 0 and the last
            // index are never reported.
            if (this_delta >= 0 && last_delta < 0) {
                min_max_peak_array[peak_index] = MIN_PEAK;
                peak_loc_array[peak_index] = i;
                peak_value_array[peak_index] = array[i];
                peak_index++;
            }
            else if (this_delta <= 0 && last_delta > 0) {
                min_max_peak_array[peak_index] = MAX_PEAK;
                peak_loc_array[peak_index] = i;
                peak_value_array[peak_index] = array[i];
                peak_index++;
            }
            last_delta = this_delta;
        }
        return peak_index;
    }

    /**
     * Pairs a maximum with any later minimum, not only the next one. In the derivative that means
     * a rising edge followed by a falling edge, the two sides of a band of set pixels. Only peaks
     * beyond plus or minus PEAK_THRESHOLD count, and it stops at 20 pairs.
     */
    public int findCandidatePeakPairs(int n_peaks) {
        // now find the good paired locations and spacing between them
        int peak_pair_index = 0;
        for (int i1 = 0; i1 < n_peaks; i1++) {
            for (int i2 = i1 + 1; i2 < n_peaks; i2++) {
                if ( 
                    min_max_peak_array[i1] == MAX_PEAK &&
                    min_max_peak_array[i2] == MIN_PEAK &&
                    peak_value_array[i1] > PEAK_THRESHOLD &&
                    peak_value_array[i2] < -PEAK_THRESHOLD
                    ) {
                    // stop once the pairing arrays are full
                    if (peak_pair_index >= MAX_COUNTABLE_PEAK_PAIRINGS) return peak_pair_index;
                    // For example, a maximum of 0.5 at 10 and a minimum of -0.4 at 22 give a
                    // location of 16.0, a spacing of 12 and a magnitude of 0.9.
                    peak_pairing_loc_array[peak_pair_index] =
                        (peak_loc_array[i1] + peak_loc_array[i2]) / 2.0f;
                    peak_pairing_peak_distance_array[peak_pair_index] =
                        peak_loc_array[i2] - peak_loc_array[i1];
                    peak_pairing_magnitude_array[peak_pair_index] = 
                        peak_value_array[i1] - peak_value_array[i2];
                    peak_pair_index++;
                }
            }
        }
        return peak_pair_index;
    }

    /**
     * Fills projection_profile_array with counts of set pixels in a probe square in front of the
     * end. Each pixel is projected onto the axis across the end, and the result is returned in the
     * same array. p2 and p3 sit half a probe width either side of the end. p1 and p4 are pushed
     * probe_width * probe_length_width_ratio forward from them.
     */
    public static float[] collectProjectionProfile(Bitmap binary_bitmap,
                                                   SimpleEndToken end,
                                                   float probe_width,
                                                   float[] projection_profile_array,
                                                   float[] projection_profile_deriv_array) {
        float endor = end.getEndpointOrientation();
        float sin_theta = Fmath.sin(endor);
        float cos_theta = Fmath.cos(endor);
        float tan_theta = Fmath.tan(endor);
        // Mathematically this is the cotangent of endor. Some octants pass its negation to the
        // walkers instead of tan_theta as the row slope.
        float sec_theta = -Fmath.tan(endor + (float)Math.PI / 2.0f);
        
        float wsin = probe_width * sin_theta, wcos = probe_width * cos_theta;
        float x0 = end.getXLoc(), y0 = end.getYLoc();
        // set up the array
        for (int i = 0; i <= probe_width * 2 + 1 && i < projection_profile_array.length
                 && i < projection_profile_deriv_array.length; i++) {
            // The profile arrays are cleared here because they are reused on every call. Counts
            // are only ever added to them.
            projection_profile_array[i] = 0.0f;
            projection_profile_deriv_array[i] = 0.0f;
        }

        float left_length = probe_length_width_ratio;

        // point 1
        Point p1 = new Point(end.getXLoc() - wsin / 2.0f + wcos * left_length,
                             end.getYLoc() - wcos / 2.0f - wsin * left_length);
        // point 2
        Point p2 = new Point(end.getXLoc() - wsin / 2.0f,
                             end.getYLoc() - wcos / 2.0f);
        // point 3
        Point p3 = new Point(end.getXLoc() + wsin / 2.0f,
                             end.getYLoc() + wcos / 2.0f);
        // point 4
        Point p4 = new Point(end.getXLoc() + wsin / 2.0f + wcos * left_length,
                             end.getYLoc() + wcos / 2.0f - wsin * left_length);

        p1.view(0L, s.green);
        p2.view(0L, s.green);
        p3.view(0L, s.green);
        p4.view(0L, s.green);

        // pick the walking routine and corner order for the octant of endor
        if (endor >= 0.0f && endor < 0.78539f) {
            // Each octant passes the corners in a different order, so the walker always receives
            // them as top, left, right and bottom rows with a matching slope.
            collectProjectionProfileDirections1357(p1, p2, p4, p3,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, tan_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else if (endor >= 0.78539f && endor < (float)Math.PI / 2.0f) {
            collectProjectionProfileDirections2468(p1, p2, p4, p3,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, tan_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else if (endor >= (float)Math.PI / 2.0f && endor < 2.35619f) {
            collectProjectionProfileDirections1357(p4, p1, p3, p2,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, -sec_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else if (endor >= 2.35619f && endor <= (float)Math.PI) {
            collectProjectionProfileDirections2468(p4, p1, p3, p2,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, -sec_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else if (endor < 0.0f && endor > -0.78539f) {
            collectProjectionProfileDirections2468(p2, p3, p1, p4,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, -sec_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else if (endor <= -0.78539f && endor > -(float)Math.PI / 2.0f) {
            collectProjectionProfileDirections1357(p2, p3, p1, p4,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, -sec_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else if (endor <= -(float)Math.PI / 2.0f && endor > -2.35619f) {
            collectProjectionProfileDirections2468(p3, p4, p2, p1,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, tan_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else if (endor <= -2.35619f && endor > -(float)Math.PI) {
            collectProjectionProfileDirections1357(p3, p4, p2, p1,
                                                   x0, y0, 
                                                   probe_width, 
                                                   cos_theta, sin_theta, tan_theta,
                                                   binary_bitmap,
                                                   projection_profile_array);
        }
        else {
            // An orientation of exactly -pi, or outside plus or minus pi, matches no branch. The
            // profile then stays all zero, no extrema are found, and extendHeadOrTail returns
            // null.
            DebugOutput.println("cannot figure out to do with endor " + endor);
        }

        return projection_profile_array;
    }

    /**
     * Walks the probe square row by row in three bands split at the corner rows. Each row's x
     * range widens or narrows by one slope step. Only pixels equal to 1 are counted, then the
     * profile is box filtered.
     */
    public static void collectProjectionProfileDirections1357(Point p_top,
                                                              Point p_left, 
                                                              Point p_right,
                                                              Point p_bottom,
                                                              float x0,
                                                              float y0,
                                                              float probe_width,
                                                              float cos_theta,
                                                              float sin_theta,
                                                              float tan_theta,
                                                              Bitmap binary_bitmap,
                                                              float[] projection_profile_array) 
    {
        // helper datastructures
        BinaryImage orig_jigl_image = (BinaryImage)binary_bitmap.getJiglImage();
        byte[][] bitmap_data = orig_jigl_image.getData();
        int bitmap_width = binary_bitmap.getWidth();
        int bitmap_height = binary_bitmap.getHeight();
        int bitmap_min_x = (int)binary_bitmap.getX();
        int bitmap_min_y = (int)binary_bitmap.getY();
        int bitmap_max_x = (int)binary_bitmap.getX() + 
            binary_bitmap.getWidth() - 1;
        int bitmap_max_y = (int)binary_bitmap.getY() + 
            binary_bitmap.getHeight() - 1;

        // temporary stuff
        float probe_hwidth = probe_width / 2.0f;
        int istart, istop, jstart, jstop;
        float proj_x;    // the distance on the horizontal projection array.
        int projection_profile_array_index; // index into projection_profile_array
        float dxr, dxl;

        // walk the image row by row over the rotated probe rectangle,
        // in three bands split at the corner rows, and project each set
        // pixel onto the width axis of the probe.

        /*==================================================*/
        /* Go from p1 to p2.                                */
        /*==================================================*/

        jstart = Fmath.round(p_top.getYf());
        // The first band runs from the top corner's row down to the left corner's row, with both
        // edges spreading out from the top corner.
        jstop = Fmath.round(p_left.getYf());
        dxr = dxl = 0.0f;
        for (int j = jstart; j < jstop; j++) {
            istart = Fmath.round(p_top.getXf() - dxl / tan_theta);
            istop = Fmath.round(p_top.getXf() + dxr * tan_theta);

            // walk the i's on the line
            for (int i = istart ; i < istop; i++) {

                // constrain the point to the region over which
                // the bitmap is defined.
                int jj = j - bitmap_min_y;
                int ii = i - bitmap_min_x;
                // Only rows from 1 to height - 1 and columns from 1 to width - 1, relative to the
                // bitmap origin, are read. Any pixel outside that is skipped.
                if (jj <= 0 || jj >= bitmap_height) continue;
                if (ii <= 0 || ii >= bitmap_width) continue;

                // For all pixels in the current line
                if (bitmap_data[jj][ii] != 1) continue;

                // project the point on the projection line
                proj_x = (i - x0) * sin_theta + (j - y0) * cos_theta;
                // Adding half the probe width shifts the projection so that p2 lands at index 0
                // and p3 at index probe_width. For example, with a probe of 30, a pixel on the
                // centre line lands at 15.
                projection_profile_array_index = Fmath.round(proj_x + probe_hwidth);
                // Pixels that project before p2 are dropped. The index is not checked against the
                // top of the array.
                if (projection_profile_array_index >= 0) {
                    // increment the index accordingly
                    projection_profile_array[projection_profile_array_index]++;
                }
            }

            // increment the rectangle bounds
            dxr += 1.0f;
            dxl += 1.0f;
        }

        /*==================================================*/
        /* Go from p2 to p3.                                */
        /*==================================================*/

        jstart = Fmath.round(p_left.getYf());
        jstop = Fmath.round(p_right.getYf());
        // dxl has grown over the first band, so the right edge carries on from it while the left
        // edge restarts at the left corner.
        dxr = dxl;
        dxl = 0.0f;
        for (int j = jstart; j < jstop; j++) {
            istart = Fmath.round(p_left.getXf() + dxl * tan_theta);
            istop = Fmath.round(p_top.getXf() + dxr * tan_theta);

            // walk the i's on the line
            for (int i = istart ; i < istop; i++) {

                // constrain the point to the region over which
                // the bitmap is defined.
                int jj = j - bitmap_min_y;
                int ii = i - bitmap_min_x;
                if (jj <= 0 || jj >= bitmap_height) continue;
                if (ii <= 0 || ii >= bitmap_width) continue;

                // For all pixels in the current line
                if (bitmap_data[jj][ii] != 1) continue;

                // project the point on the projection line
                proj_x = (i - x0) * sin_theta + (j - y0) * cos_theta;
                projection_profile_array_index = Fmath.round(proj_x + probe_hwidth);
                if (projection_profile_array_index >= 0) {
                    // increment the index accordingly
                    projection_profile_array[projection_profile_array_index]++;
                }
            }

            // increment the rectangle bounds
            dxl += 1.0f;
            dxr += 1.0f;
        }

        /*==================================================*/
        /* Go from p3 to p4.                                */
        /*==================================================*/

        jstart = Fmath.round(p_right.getYf());
        jstop = Fmath.round(p_bottom.getYf());
        dxr = 0.0f;
        // The last band uses <= so the bottom corner's row is counted too.
        for (int j = jstart; j <= jstop; j++) {
            istart = Fmath.round(p_left.getXf() + dxl * tan_theta);
            istop = Fmath.round(p_right.getXf() - dxr / tan_theta);

            // walk the i's on the line
            for (int i = istart ; i < istop; i++) {

                // constrain the point to the region over which
                // the bitmap is defined.
                int jj = j - bitmap_min_y;
                int ii = i - bitmap_min_x;
                if (jj <= 0 || jj >= bitmap_height) continue;
                if (ii <= 0 || ii >= bitmap_width) continue;

                // For all pixels in the current line
                if (bitmap_data[jj][ii] != 1) continue;

                // project the point on the projection line
                proj_x = (i - x0) * sin_theta + (j - y0) * cos_theta;
                projection_profile_array_index = Fmath.round(proj_x + probe_hwidth);
                if (projection_profile_array_index >= 0) {
                    // increment the index accordingly
                    projection_profile_array[projection_profile_array_index]++;
                }
            }

            // increment the rectangle bounds
            dxl += 1.0f;
            dxr += 1.0f;
        }

        // finally smooth the profile with a box filter.
        ArrayUtils.boxFilter1dArray(projection_profile_array, 0, (int)probe_width + 2);
    }

    /**
     * Same walk as collectProjectionProfileDirections1357, except that the right corner's row
     * comes before the left corner's, so the middle band is bounded by the top-to-left and
     * right-to-bottom edges.
     */
    public static void collectProjectionProfileDirections2468(Point p_top,
                                                              Point p_left, 
                                                              Point p_right,
                                                              Point p_bottom,
                                                              float x0,
                                                              float y0,
                                                              float probe_width,
                                                              float cos_theta,
                                                              float sin_theta,
                                                              float tan_theta,
                                                              Bitmap binary_bitmap,
                                                              float[] projection_profile_array) 
    {
        // helper datastructures
        BinaryImage orig_jigl_image = (BinaryImage)binary_bitmap.getJiglImage();
        byte[][] bitmap_data = orig_jigl_image.getData();
        int bitmap_width = binary_bitmap.getWidth();
        int bitmap_height = binary_bitmap.getHeight();
        int bitmap_min_x = (int)binary_bitmap.getX();
        int bitmap_min_y = (int)binary_bitmap.getY();
        int bitmap_max_x = (int)binary_bitmap.getX() + 
            binary_bitmap.getWidth() - 1;
        int bitmap_max_y = (int)binary_bitmap.getY() + 
            binary_bitmap.getHeight() - 1;

        // temporary stuff
        float probe_hwidth = probe_width / 2.0f;
        int istart, istop, jstart, jstop;
        float proj_x;    // the distance on the horizontal projection array.
        int projection_profile_array_index; // index into projection_profile_array
        float dxr, dxl;

        // walk the image row by row over the rotated probe rectangle,
        // in three bands split at the corner rows, and project each set
        // pixel onto the width axis of the probe.

        /*==================================================*/
        /* Go from p1 to p2.                                */
        /*==================================================*/

        jstart = Fmath.round(p_top.getYf());
        // The first band ends at the right corner's row, because in these octants that row is
        // reached before the left one.
        jstop = Fmath.round(p_right.getYf());
        dxr = dxl = 0.0f;
        for (int j = jstart; j < jstop; j++) {
            istart = Fmath.round(p_top.getXf() - dxl / tan_theta);
            istop = Fmath.round(p_top.getXf() + dxr * tan_theta);

            // walk the i's on the line
            for (int i = istart ; i < istop; i++) {

                // constrain the point to the region over which
                // the bitmap is defined.
                int jj = j - bitmap_min_y;
                int ii = i - bitmap_min_x;
                if (jj <= 0 || jj >= bitmap_height) continue;
                if (ii <= 0 || ii >= bitmap_width) continue;

                // For all pixels in the current line
                if (bitmap_data[jj][ii] != 1) continue;

                // project the point on the projection line
                proj_x = (i - x0) * sin_theta + (j - y0) * cos_theta;
                projection_profile_array_index = Fmath.round(proj_x + probe_hwidth);
                if (projection_profile_array_index >= 0) {
                    // increment the index accordingly
                    projection_profile_array[projection_profile_array_index]++;
                }
            }

            // increment the rectangle bounds
            dxr += 1.0f;
            dxl += 1.0f;
        }

        /*==================================================*/
        /* Go from p2 to p3.                                */
        /*==================================================*/

        jstart = Fmath.round(p_right.getYf());
        jstop = Fmath.round(p_left.getYf());
        // Only dxr restarts here; dxl keeps growing along the top-to-left edge.
        dxr = 0.0f;
        for (int j = jstart; j < jstop; j++) {
            istart = Fmath.round(p_top.getXf() - dxl / tan_theta);
            istop = Fmath.round(p_right.getXf() - dxr / tan_theta);

            // walk the i's on the line
            for (int i = istart ; i < istop; i++) {

                // constrain the point to the region over which
                // the bitmap is defined.
                int jj = j - bitmap_min_y;
                int ii = i - bitmap_min_x;
                if (jj <= 0 || jj >= bitmap_height) continue;
                if (ii <= 0 || ii >= bitmap_width) continue;

                // For all pixels in the current line
                if (bitmap_data[jj][ii] != 1) continue;

                // project the point on the projection line
                proj_x = (i - x0) * sin_theta + (j - y0) * cos_theta;

                projection_profile_array_index = Fmath.round(proj_x + probe_hwidth);
                if (projection_profile_array_index >= 0) {
                    // increment the index accordingly
                    projection_profile_array[projection_profile_array_index]++;
                }
            }

            // increment the rectangle bounds
            dxl += 1.0f;
            dxr += 1.0f;
        }

        /*==================================================*/
        /* Go from p3 to p4.                                */
        /*==================================================*/

        jstart = Fmath.round(p_left.getYf());
        jstop = Fmath.round(p_bottom.getYf());
        dxl = 0.0f;
        for (int j = jstart; j <= jstop; j++) {
            istart = Fmath.round(p_left.getXf() + dxl * tan_theta);
            istop = Fmath.round(p_right.getXf() - dxr / tan_theta);

            // walk the i's on the line
            for (int i = istart ; i < istop; i++) {

                // constrain the point to the region over which
                // the bitmap is defined.
                int jj = j - bitmap_min_y;
                int ii = i - bitmap_min_x;
                if (jj <= 0 || jj >= bitmap_height) continue;
                if (ii <= 0 || ii >= bitmap_width) continue;

                // For all pixels in the current line
                if (bitmap_data[jj][ii] != 1) continue;

                // project the point on the projection line
                proj_x = (i - x0) * sin_theta + (j - y0) * cos_theta;
                projection_profile_array_index = Fmath.round(proj_x + probe_hwidth);
                if (projection_profile_array_index >= 0) {
                    // increment the index accordingly
                    projection_profile_array[projection_profile_array_index]++;
                }
            }

            // increment the rectangle bounds
            dxl += 1.0f;
            dxr += 1.0f;
        }

        // finally smooth the profile with a box filter.
        ArrayUtils.boxFilter1dArray(projection_profile_array, 0, (int)probe_width + 2);
    }

    /**
     * squared distance from (i_x, i_y) to the nearer end of this river
     */
    public float distanceTo(float i_x, float i_y) {
        // only the two end points are considered, not the line in between.
        return Fmath.min(Geometry.twoPointDistanceSquared(i_x, i_y, 
                                                          getHeadEnd().getXLoc(),
                                                          getHeadEnd().getYLoc()),
                         Geometry.twoPointDistanceSquared(i_x, i_y,
                                                          getTailEnd().getXLoc(),
                                                          getTailEnd().getYLoc()));
    }
}
