package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.AlphaGrayImage;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveStructure;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.GrayImage2;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

import jigl.image.BinaryImage;
import jigl.image.Image;

/**
 * A curvilinear object that also records whether it is a color edge, a ridge or both, measured
 * from pixel slices sampled across its curve.
 */
public class ContourObject extends CurvilinearObject {
    public ContourObject() {
        // nullary constructor
    }

    /**
     * Takes co's curve array, pose, bounding box, ends and path as they are, then measures edge
     * and ridge properties on that same curve.
     */
    public ContourObject(CurvilinearObject co, Bitmap bitmap) {
        super(co.getCurveArray(), co.getPose(),
                co.getBoundingBox(), co.getHeadEnd(), co.getTailEnd(), co.getPath());
        evaluateCTOEdgeRidgeProperties(co.getCurveArray(), bitmap);
    }

    /** Create a new primary contour object on the basis of the given curve array */

    public ContourObject(CurveArray ca_init) {
        super(ca_init);
    }

    /**
     * Create a new primary contour object on the basis of the given curve array. Evaluate the edge and ridge
     * properties from the given bitmap.
     */
    public ContourObject(CurveArray ca_init, Bitmap bitmap) {
        super(ca_init);
        evaluateCTOEdgeRidgeProperties(ca_init, bitmap);
    }

    /**
     * Create a new primary contour object on the basis of the given curve array. Evaluate the edge and ridge
     * properties from the bitmap of the given bitmap object.
     */
    public ContourObject(CurveArray ca_init, BitmapObject bo) {
        super(ca_init);
        evaluateCTOEdgeRidgeProperties(ca_init, bo.getBitmap());
    }

    /**
     * Create a new contour object which is projected from parent.
     */
    public ContourObject(CurveArray ca_init, ConnectedFigure2 cf2, BitmapObject bitmap_object_counterpart) {
        super(ca_init, cf2, bitmap_object_counterpart);
    }

    /** Return true if this is a ridge. */
    public boolean getBRidge() {
        return m_b_ridge;
    }

    /** Return true if this is an edge (ie. left and right are distinct). */
    public boolean getBColorEdge() {
        return m_b_color_edge;
    }

    /** Return the predominant color measured on the left of the curvilinear object */
    public int getLeftRegionColor() {
        return m_left_region_color;
    }

    /** Return the predominant color measured on the right of the curvilinear object */
    public int getRightRegionColor() {
        return m_right_region_color;
    }

    /** Return the ridge color if the ridge flag is true. If the ridge flag is false return 0. */
    public int getRidgeColor() {
        return m_ridge_color;
    }

    /** Return the ridge thickness if the ridge flag is true. If the ridge flag is false return 0. */
    public float getRidgeThickness() {
        return m_ridge_thickness;
    }

    @Override
    public void describe() {
        // Prints only the flags as stored; before evaluateCTOEdgeRidgeProperties runs, both are
        // false.
        DebugOutput.println(toString() + " Head End: " + m_head_end.toString()
                + " Tail End: " + m_tail_end.toString()
                + " CurveArray: " + m_ca.toString()
                + " length: " + m_ca.getNumberOfPoints() + " R: " + m_b_ridge + " E: " + m_b_color_edge);
        // getRelationsOfType returns null when the object has no relations of that type.
        OrderedSet roles = getRelationsOfType("Role");
        if (roles != null) {
            for (Enumeration enum_roles = roles.elements(); enum_roles.hasMoreElements();) {
                Role role = (Role) enum_roles.nextElement();
                role.describe();
            }
        }

    }

    // id data fields
    // a ridge may or may not also be a color edge
    public boolean m_b_ridge;
    public boolean m_b_color_edge;
    public int m_left_region_color;
    public int m_right_region_color;
    public int m_ridge_color;
    public float m_ridge_thickness;

    // instrumental data fields
    public static int DEFAULT_CONTOUR_OBJECT_COLOR_NSAMPLES = 6;
    /**
     * The slice half length; a slice spans twice this plus the centre pixel, so 5 gives 11 pixels.
     */
    public static int DEFAULT_CONTOUR_OBJECT_SAMPLE_SLICE_HLENGTH = 5;
    public static int DEFAULT_CONTOUR_OBJECT_SAMPLE_SLICE_LENGTH = 11;
    /**
     * Indexed by Geometry.orToQor, so that must return 0..7. Even entries are axis steps and odd
     * entries are diagonal steps, e.g. entry 0 is (0,1) and entry 1 is (1,1).
     */
    public static int[] sm_sample_qor_to_dx_array = {0, 1, 1, 1, 0, -1, -1, -1};
    public static int[] sm_sample_qor_to_dy_array = {1, 1, 0, -1, -1, -1, 0, 1};
    /**
     * These keep the raw and averaged slices from the last evaluation.
     */
    public int[][] m_test_ssa;
    public float[] m_slice_ave;
    /**
     * Static, so a change affects every contour object. The values are compared with averages of
     * 0..255 values.
     */
    public static float m_edge_threshold = 20;
    public static float m_ridge_threshold = 30;

    // methods
    /** Sample the bitmap across the curve and set the edge and ridge properties from the averaged slices.
     */
    public void evaluateCTOEdgeRidgeProperties(CurveArray ca, Bitmap bitmap) {

        // One-element array used as an out parameter, because the method returns the slice array.
        int[] pixel_bit_depth_passer = new int[1];
        int[][] sample_slice_array = gatherSampleSlices(ca, bitmap, pixel_bit_depth_passer);
        int pixel_bit_depth = pixel_bit_depth_passer[0];
        m_test_ssa = sample_slice_array;
        float[] average_sample_slice_array = averageSampleSliceArray(sample_slice_array, pixel_bit_depth);
        m_slice_ave = average_sample_slice_array;
        evaluateAverageSampleSliceArray(average_sample_slice_array, pixel_bit_depth);

    }

    /**
     * Gather pixel slices across the curve at sampled points. The pixel bit depth is returned in
     * pixel_bit_depth_passer[0].
     */
    public static int[][] gatherSampleSlices(CurveArray ca, Bitmap bitmap,
                                             int[] pixel_bit_depth_passer) {
        int i;
        // get the number of points in the curve array
        int ca_length = ca.getNumberOfPoints();
        // get the slice parameters
        int slice_hlength = DEFAULT_CONTOUR_OBJECT_SAMPLE_SLICE_HLENGTH;
        int slice_length = (slice_hlength * 2) + 1;
        // set up temporary variables
        int bitmap_width, bitmap_height;
        int[][] sample_slice_array;
        int target_nsamples, nsamples;
        int pixel_bit_depth = 0;
        float[] or_array = new float[ca_length];
        // open the bitmap
        bitmap_width = bitmap.getWidth();
        bitmap_height = bitmap.getHeight();
        int sample_start, sample_stop, sample_interval;
        // compute the number of samples
        target_nsamples = Fmath.min(DEFAULT_CONTOUR_OBJECT_COLOR_NSAMPLES, ca_length / 2);
        if (ca_length > 40) {
            sample_start = 4;
            sample_stop = ca_length - 5;
            sample_interval = (ca_length - 8) / (target_nsamples - 1);
        }
        else if (ca_length > 10) {
            sample_start = 3;
            sample_stop = ca_length - 4;
            sample_interval = 4;
        }
        else if (ca_length > 6) {
            sample_start = 2;
            sample_stop = ca_length - 3;
            sample_interval = 1;
        }
        else {
            sample_start = 0;
            sample_stop = ca_length - 1;
            sample_interval = 1;
        }
        // This must equal the number of loop iterations from sample_start to sample_stop, or
        // sample_index overruns the rows. For 48 points, ceil(40/8) = 5.
        nsamples = Fmath.ceil((float) (sample_stop - sample_start + 1) / sample_interval);
        // allocate the sample_slice_array
        sample_slice_array = new int[nsamples][slice_length];
        CurveStructure.orArrayFromCurveArray(ca, or_array);
        Point point;
        int x, x0, y, y0;
        int pixel_int_data;
        // here's the various cases
        Image jigl_image = bitmap.getJiglImage();
        if (jigl_image instanceof AlphaColorImage2) {
            AlphaColorImage2 aci2 = (AlphaColorImage2) jigl_image;
            pixel_bit_depth = 24;
            int sample_qor, dx, dy, slice_position;
            int sample_index = 0;
            for (i = sample_start; i <= sample_stop; i += sample_interval) {
                sample_qor = Geometry.orToQor(or_array[i]);
                dx = sm_sample_qor_to_dx_array[sample_qor];
                dy = sm_sample_qor_to_dy_array[sample_qor];
                point = ca.getIthPoint(i);
                // Start half a slice back along the step, so slice position hlength falls on the
                // curve point. The float coordinates are truncated by the int cast.
                x0 = (int) (point.getXf() - (slice_hlength * dx));
                y0 = (int) (point.getYf() - (slice_hlength * dy));
                for (slice_position = 0; slice_position < slice_length; slice_position++) {
                    // compute the next point on slice_seq
                    x = x0 + (slice_position * dx);
                    y = y0 + (slice_position * dy);
                    // get intensity
                    if ((x >= 0) && (y >= 0) && (x < bitmap_width) && (y < bitmap_height)) {
                        // The mean of the red, green and blue channels is stored, a 0..255 value
                        // like the grey cases below.
                        pixel_int_data = aci2.get(x, y);
                        sample_slice_array[sample_index][slice_position] = (((pixel_int_data >> 16) & 255)
                                + ((pixel_int_data >> 8) & 255) + (pixel_int_data & 255)) / 3;
                    }
                }
                sample_index++;
            }
        }
        else if (jigl_image instanceof GrayImage2) {
            GrayImage2 gi2 = (GrayImage2) jigl_image;
            pixel_bit_depth = 8;
            int sample_qor, dx, dy, slice_position;
            int sample_index = 0;
            for (i = sample_start; i <= sample_stop; i += sample_interval) {
                sample_qor = Geometry.orToQor(or_array[i]);
                dx = sm_sample_qor_to_dx_array[sample_qor];
                dy = sm_sample_qor_to_dy_array[sample_qor];
                point = ca.getIthPoint(i);
                x0 = (int) (point.getXf() - (slice_hlength * dx));
                y0 = (int) (point.getYf() - (slice_hlength * dy));
                for (slice_position = 0; slice_position < slice_length; slice_position++) {
                    // compute the next point on slice_seq
                    x = x0 + (slice_position * dx);
                    y = y0 + (slice_position * dy);
                    // get intensity
                    if ((x >= 0) && (y >= 0) && (x < bitmap_width) && (y < bitmap_height)) {
                        pixel_int_data = gi2.get(x, y);
                        // Narrowing to byte and masking with 255 gives the low byte as an unsigned
                        // value from 0 to 255.
                        byte pixel_byte_data = (byte) pixel_int_data;
                        sample_slice_array[sample_index][slice_position] = pixel_byte_data & 255;
                    }
                }
                sample_index++;
            }
        }
        else if (jigl_image instanceof AlphaGrayImage) {
            AlphaGrayImage agi = (AlphaGrayImage) jigl_image;
            pixel_bit_depth = 8;
            int sample_qor, dx, dy, slice_position;
            int sample_index = 0;
            for (i = sample_start; i <= sample_stop; i += sample_interval) {
                sample_qor = Geometry.orToQor(or_array[i]);
                dx = sm_sample_qor_to_dx_array[sample_qor];
                dy = sm_sample_qor_to_dy_array[sample_qor];
                point = ca.getIthPoint(i);
                x0 = (int) (point.getXf() - (slice_hlength * dx));
                y0 = (int) (point.getYf() - (slice_hlength * dy));
                for (slice_position = 0; slice_position < slice_length; slice_position++) {
                    // compute the next point on slice_seq
                    x = x0 + (slice_position * dx);
                    y = y0 + (slice_position * dy);
                    // get intensity
                    if ((x >= 0) && (y >= 0) && (x < bitmap_width) && (y < bitmap_height)) {
                        pixel_int_data = agi.get(x, y);
                        byte pixel_byte_data = (byte) pixel_int_data;
                        sample_slice_array[sample_index][slice_position] = pixel_byte_data & 255;
                    }
                }
                sample_index++;
            }
        }
        else if (jigl_image instanceof BinaryImage) {
            BinaryImage bi = (BinaryImage) jigl_image;
            pixel_bit_depth = 1;
            int sample_qor, dx, dy, slice_position;
            int sample_index = 0;
            for (i = sample_start; i <= sample_stop; i += sample_interval) {
                sample_qor = Geometry.orToQor(or_array[i]);
                dx = sm_sample_qor_to_dx_array[sample_qor];
                dy = sm_sample_qor_to_dy_array[sample_qor];
                point = ca.getIthPoint(i);
                x0 = (int) (point.getXf() - (slice_hlength * dx));
                y0 = (int) (point.getYf() - (slice_hlength * dy));
                for (slice_position = 0; slice_position < slice_length; slice_position++) {
                    // compute the next point on slice_seq
                    x = x0 + (slice_position * dx);
                    y = y0 + (slice_position * dy);
                    // get intensity
                    if ((x >= 0) && (y >= 0) && (x < bitmap_width) && (y < bitmap_height)) {
                        byte pixel_byte_data = bi.get(x, y);
                        sample_slice_array[sample_index][slice_position] = pixel_byte_data & 255;
                    }
                }
                sample_index++;
            }
        }

        // The depth stays 0 and every slice stays all zero when the image is none of the four
        // handled types.
        pixel_bit_depth_passer[0] = pixel_bit_depth;
        return sample_slice_array;
    }

    /**
     * Average each slice position over all samples, iteratively rejecting values more than one standard
     * deviation from the mean.
     */
    public static float[] averageSampleSliceArray(int[][] sample_slice_array, int pixel_bit_depth) {
        int i, j;
        // determine the array shapes
        int num_samples = sample_slice_array.length;
        // Every row has the same length, so row 0 gives the slice length.
        int slice_length = sample_slice_array[0].length;
        // set up for stats
        int this_val, val_sum, val_sum_squared, num_pts;
        float mean, stdev;
        // set up for the outlier rejection loop
        int num_outliers, count;
        // set up for ...
        boolean exclude_sample_array[] = new boolean[slice_length];
        float average_sample_slice_array[] = new float[slice_length];
        int averaged_slice_color_array[] = new int[slice_length];

        for (i = 0; i < slice_length; i++) {
            // compute the first estimate of the mean and stdev
            val_sum = 0;
            val_sum_squared = 0;
            num_pts = 0;
            for (j = 0; j < num_samples; j++) {
                // The mask keeps only the low 8 bits, so the int squares summed below stay far
                // from overflow for these few samples.
                this_val = sample_slice_array[j][i] & 255;
                val_sum += this_val;
                val_sum_squared += this_val * this_val;
                num_pts++;
            }
            mean = (float) val_sum / num_pts;
            stdev = Fmath.sqrt(((float) val_sum_squared / num_pts) - (mean * mean));
            // eliminate outliers
            num_outliers = 0;
            count = 0;
            ArrayUtils.setArrayValues(exclude_sample_array, false);
            // (mark outliers for exclusion)
            for (j = 0; j < num_samples; j++) {
                this_val = sample_slice_array[j][i] & 255;
                // A first pass excludes every sample farther than one standard deviation from the
                // mean of all samples.
                if (Fmath.abs(this_val - mean) > stdev) {
                    num_outliers++;
                    exclude_sample_array[j] = true;
                }
            }

            // (recompute mean and stdev if outliers found)
            count = 0;
            // Each pass tests the kept samples against the previous pass's mean and stdev. An
            // excluded sample is never readmitted. The loop stops when a pass finds no new
            // outlier, or after 100 passes. For example, 10, 10, 10, 100 gives mean 32.5 and stdev
            // about 39, so 100 is excluded and the next pass settles at mean 10.
            while ((num_outliers > 0) && (count++ < 100)) {
                num_outliers = 0;
                val_sum = 0;
                val_sum_squared = 0;
                num_pts = 0;
                for (j = 0; j < num_samples; j++) {
                    if (exclude_sample_array[j] == false) {
                        this_val = sample_slice_array[j][i] & 255;
                        if (Fmath.abs(this_val - mean) <= stdev) {
                            val_sum += this_val;
                            val_sum_squared += this_val * this_val;
                            num_pts++;
                        }
                        else {
                            num_outliers++;
                            exclude_sample_array[j] = true;
                        }
                    }
                }
                mean = (float) val_sum / num_pts;
                stdev = Fmath.sqrt(((float) val_sum_squared / num_pts) - (mean * mean));
            }

            // store average
            average_sample_slice_array[i] = mean;
        }

        // return the averaged slice array
        return average_sample_slice_array;
    }

    /** Set the edge and ridge properties from the averaged slice. */
    public void evaluateAverageSampleSliceArray(float[] sample_slice_array, int pixel_bit_depth) {
        // for ridges, find the expected position of the contour (max of the
        // first derivative of the right slice and the first derivative of the
        // left slice, on qor space); evaluate values for each side of the ridge
        // for edges, evaluate the slices on the left and right
        // Does left color have a {below, above} on the {left, right} RIGHT COLOR -- THIS IS A RIDGE!
        // left color has a {above, below} on the {left, right} RIGHT COLOR -- THIS IS AN EDGE!
        // Also, the following additional tests
        // address different possibilities TODO: these tests are not implemented
        // (1) On Left, below On Right -- Right is GOOD -- record something here; presumably there's a ridge to the right!
        // (2) On Left, above On Right -- Left is GOOD -- record something here; presumably there's a ridge to the left!
        // (3) On Left, equal On Right -- both sides GOOD

        float max_ridge_abs_grad = 0;
        int max_ridge_grad_index = -1;
        int i;
        float this_ridge_abs_grad;
        // For the 11-pixel slice the centre is index 5.
        int slice_hwidth = (sample_slice_array.length - 1) / 2;
        float ridge_ave = 0;
        float l_ave = 0;
        float r_ave = 0;

        // Sums the outward step on each side at distance i and keeps the largest absolute value.
        // Because the test is a strict greater-than, ties keep the smaller i. i stays below
        // slice_hwidth, so the index is at most 4.
        for (i = 1; i < slice_hwidth; i++) {
            this_ridge_abs_grad = Fmath.abs(
                    (sample_slice_array[slice_hwidth - i] - sample_slice_array[slice_hwidth - (i - 1)])
                            + (sample_slice_array[slice_hwidth + i] - sample_slice_array[slice_hwidth + (i - 1)]));
            if (this_ridge_abs_grad > max_ridge_abs_grad) {
                max_ridge_abs_grad = this_ridge_abs_grad;
                max_ridge_grad_index = i;
            }
        }

        ridge_ave = sample_slice_array[slice_hwidth];

        // Side averages use only the pixels beyond the strongest step. For example, index 2
        // averages positions 3 to 5 on each side. A flat slice leaves the index at -1, so the
        // centre pixel is included and the divisor is 6.
        for (i = max_ridge_grad_index + 1; i <= slice_hwidth; i++) {
            l_ave += sample_slice_array[slice_hwidth - i];
            r_ave += sample_slice_array[slice_hwidth + i];
        }

        // The divisor is slice_hwidth minus an index of at most 4, so it is never zero.
        l_ave /= (slice_hwidth - max_ridge_grad_index);
        r_ave /= (slice_hwidth - max_ridge_grad_index);

        // determine if this is an edge
        if (Fmath.abs(l_ave - r_ave) > m_edge_threshold) {
            m_b_color_edge = true;
            m_left_region_color = Fmath.round(l_ave);
            m_right_region_color = Fmath.round(r_ave);
        }
        else {
            m_b_color_edge = false;
            m_left_region_color = Fmath.round((l_ave + r_ave) / 2);
            // Without an edge, both sides get the same mean color.
            m_right_region_color = Fmath.round(m_left_region_color);
        }

        // determine if this is a ridge
        if ((Fmath.abs(ridge_ave - l_ave) > m_ridge_threshold) &&
                (Fmath.abs(ridge_ave - r_ave) > m_ridge_threshold) &&
                (((l_ave > ridge_ave) && (ridge_ave < r_ave)) ||
                        ((l_ave < ridge_ave) && (ridge_ave > r_ave)))) {
            m_b_ridge = true;
            // The thickness is the step distance from the centre, from -1 to 4, not a pixel width.
            m_ridge_thickness = max_ridge_grad_index;
            m_ridge_color = Fmath.round(ridge_ave);
        }
        else {
            // The ridge color and thickness are not reset here; they keep earlier values, which
            // are 0 on a new object.
            m_b_ridge = false;
        }
    }

    /** Build contour objects from the curve arrays in the list that have at least four points. */
    public static DList casToCTOs(DList ca_list) {
        DList cto_list = new DList();
        Enumeration enum_cas = ca_list.elements();
        Object element;
        CurveArray this_ca;
        ContourObject this_cto;
        while (enum_cas.hasMoreElements()) {
            // Elements that are not CurveArrays are skipped, as are curves with fewer than 4
            // points.
            if ((element = enum_cas.nextElement()) instanceof CurveArray) {
                this_ca = (CurveArray) element;
                if (this_ca.getNumberOfPoints() >= 4) {
                    this_cto = new ContourObject(this_ca);
                    cto_list.add(this_cto);
                }
            }
        }
        return cto_list;
    }

    /**
     * Same filtering as above, but also measures edge and ridge properties from the bitmap.
     */
    public static DList casToCTOs(DList ca_list, Bitmap bitmap) {
        DList cto_list = new DList();
        Enumeration enum_cas = ca_list.elements();
        Object element;
        CurveArray this_ca;
        ContourObject this_cto;
        while (enum_cas.hasMoreElements()) {
            if ((element = enum_cas.nextElement()) instanceof CurveArray) {
                this_ca = (CurveArray) element;
                if (this_ca.getNumberOfPoints() >= 4) {
                    this_cto = new ContourObject(this_ca, bitmap);
                    cto_list.add(this_cto);
                }
            }
        }
        return cto_list;
    }

    /**
     * Same as above, with the properties measured from the bitmap object's bitmap.
     */
    public static DList casToCTOs(DList ca_list, BitmapObject bo) {
        DList cto_list = new DList();
        Enumeration enum_cas = ca_list.elements();
        Object element;
        CurveArray this_ca;
        ContourObject this_cto;
        while (enum_cas.hasMoreElements()) {
            if ((element = enum_cas.nextElement()) instanceof CurveArray) {
                this_ca = (CurveArray) element;
                if (this_ca.getNumberOfPoints() >= 4) {
                    this_cto = new ContourObject(this_ca, bo);
                    cto_list.add(this_cto);
                }
            }
        }
        return cto_list;
    }

    public static DList promoteCurvilinearObjectsToContourObjects(DList co_list, Bitmap bitmap) {
        Enumeration enum_cos = co_list.elements();
        DList cto_list = new DList();
        while (enum_cos.hasMoreElements()) {
            // Every element must be a CurvilinearObject, or the cast throws.
            CurvilinearObject co = (CurvilinearObject) enum_cos.nextElement();
            ContourObject cto = new ContourObject(co, bitmap);
            // make cto the primary parent of the ends of co
            co.getHeadEnd().setPrimaryParent(cto);
            co.getTailEnd().setPrimaryParent(cto);
            // add the cto to the list of output contour objects
            cto_list.add(cto);
        }
        return cto_list;
    }
}
