/*
 * Static helpers that combine images and turn numbers into pictures. hcat and vcat place two
 * images side by side or stacked in a new image, and any area neither image covers takes a fill
 * value; the three- and four-image forms fold pairwise from the left. The Array*Image methods draw
 * one bar per list element on a white canvas through FillRectangle. NormalizedCorrelation2D scores
 * an image window against a same-sized pattern window.
 */
package AlriNex;

import LorroNo.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ImageUtils {

    public static CImage hcat(CImage left, CImage right) {
        return hcat(left, right, 0);
    }

    public static CImage hcat(CImage left, CImage right, float FillInValue) {
        // An empty operand makes the other operand itself the result, not a new image, so changes
        // to the result also change that input.
        if (left.empty()) return right;
        if (right.empty()) return left;

        // Height is the taller of the two and width is the sum: a 2×3 left and a 4×1 right give a
        // 4×4 result, with rows 2–3 of columns 0–2 left at FillInValue.
        CImage ret = new CImage(Math.max(left.nRows(), right.nRows()), left.nCols() + right.nCols(), FillInValue);
        ret.PutSub(0, 0, left);
        ret.PutSub(0, left.nCols(), right);
        return ret;
    }

    public static CImage hcat(CImage i1, CImage i2, CImage i3) {
        return hcat(i1, i2, i3, 0);
    }

    public static CImage hcat(CImage i1, CImage i2, CImage i3, float FillInValue) {
        return hcat(hcat(i1, i2, FillInValue), i3, FillInValue);
    }

    // !!! rows in top/bottom must be eq. should not fill in values

    public static CImage vcat(CImage top, CImage bottom) {
        return vcat(top, bottom, 0);
    }

    public static CImage vcat(CImage top, CImage bottom, float FillInValue) {
        if (top.empty()) return bottom;
        if (bottom.empty()) return top;

        // Height is the sum and width is the wider of the two; columns the narrower image does not
        // cover keep FillInValue.
        CImage ret = new CImage(top.nRows() + bottom.nRows(), Math.max(top.nCols(), bottom.nCols()), FillInValue);
        ret.PutSub(0, 0, top);
        ret.PutSub(top.nRows(), 0, bottom);
        return ret;
    }

    public static CImage vcat(CImage i1, CImage i2, CImage i3, float FillInValue) {
        return vcat(vcat(i1, i2, FillInValue), i3, FillInValue);
    }
    // !!! rows in top/bottom must be eq. should not fill in values

    public static CImage vcat(CImage i1, CImage i2, CImage i3) {
        return vcat(i1, i2, i3, 0);
    }


    public static CColorImage hcat(CColorImage left, CColorImage right, CColor FillInValue) {
        if (left.empty()) return right;
        if (right.empty()) return left;

        CColorImage ret = new CColorImage(Math.max(left.nRows(), right.nRows()), left.nCols() + right.nCols(), FillInValue);
        ret.PutSub(0, 0, left);
        ret.PutSub(0, left.nCols(), right);
        return ret;

    }

    // !!! rows in top/bottom must be eq. should not fill in values

    public static CColorImage vcat(CColorImage top, CColorImage bottom, CColor FillInValue) {
        if (top.empty()) return bottom;
        if (bottom.empty()) return top;

        CColorImage ret = new CColorImage(top.nRows() + bottom.nRows(), Math.max(top.nCols(), bottom.nCols()), FillInValue);
        ret.PutSub(0, 0, top);
        ret.PutSub(top.nRows(), 0, bottom);
        return ret;

    }


    public static CColorImage vcat(CColorImage i1, CColorImage i2, CColorImage i3, CColor FillInValue) {
        return vcat(vcat(i1, i2, FillInValue), i3, FillInValue);
    }

    public static CColorImage vcat(CColorImage i1, CColorImage i2, CColorImage i3, CColorImage i4, CColor FillInValue) {
        return vcat(vcat(i1, i2, i3, FillInValue), i4, FillInValue);
    }

    // !!! not quite an image per se...
    public static CColorImage ArrayToVertImage(ArrayList<Double> InputArr)
    {
        ArrayList<Double> arr = new ArrayList<Double>();
        arr.addAll(InputArr);

        // Collections.min and max throw NoSuchElementException on an empty list, so the input
        // needs at least one element. The maximum is taken only after ArraySubEq has run on the
        // copy.
        CollectionUtils.ArraySubEq(arr, Collections.min(arr));
        CollectionUtils.ArrayDivEq(arr, Collections.max(arr)/90.0);

        // One row per element, 100 columns wide and white; row r turns black from column 0 through
        // column round(value), and FillRectangle clips any end past column 99. Column 0 is black
        // even for a value of 0, because the range is inclusive.
        CColorImage img = new CColorImage(arr.size(), 100, new CColor(255, 255, 255));
        for(int r = 0; r < arr.size(); r++)
        {
            img.FillRectangle(r,r,0,(int)Math.round(arr.get(r)),new CColor(0,0,0));
        }

        return img;
    }

    public static CColorImage ArrayToHorizImage(ArrayList<Double> InputArr)
    {
        ArrayList<Double> arr = new ArrayList<Double>();
        arr.addAll(InputArr);

        CollectionUtils.ArraySubEq(arr, Collections.min(arr));
        CollectionUtils.ArrayDivEq(arr, Collections.max(arr)/90.0);

        CColorImage img = new CColorImage(100, arr.size(), new CColor(255, 255, 255));
        for(int r = 0; r < arr.size(); r++)
        {
            img.FillRectangle(0,(int)Math.round(arr.get(r)),r,r,new CColor(0,0,0));
        }

        return img;
    }

    public static CColorImage ArrayToVertImagePosNeg(ArrayList<Double> inputArr)
    {
        // The divisor comes from the largest magnitude on either side of zero, taken from the
        // input before copying; for [−3, 6] it is 6, so ArrayDivEq receives 6/90.
        double maxValue = Math.max( Math.abs(Collections.max(inputArr)),
                Math.abs(Collections.min(inputArr)));

        ArrayList<Double> arr = new ArrayList<Double>();
        arr.addAll(inputArr);

        CollectionUtils.ArrayDivEq(arr, maxValue/90);

        // Column 100 is the zero axis of a 200-column canvas: non-negative values are drawn red
        // from 100 rightwards, and negative ones blue from 100+round(value) up to 100.
        CColorImage img = new CColorImage(arr.size(), 200, new CColor(255, 255, 255));
        for(int r = 0; r < arr.size(); r++)
        {
            if(arr.get(r) >= 0)
                img.FillRectangle(r,r,100,100+(int)Math.round(arr.get(r)),new CColor(255,0,0));
            else
                img.FillRectangle(r,r,100+(int)Math.round(arr.get(r)),100,new CColor(0,0,255));
            // Set after the bar so the axis pixel stays green whichever bar covered it.
            img.set(r,100,new CColor(0,255,0));
        }

        return img;
    }

    public static CColorImage ArrayToHorizImagePosNeg(ArrayList<Double> inputArr)
    {
        double maxValue = Math.max( Math.abs(Collections.max(inputArr)),
                Math.abs(Collections.min(inputArr)));

        ArrayList<Double> arr = new ArrayList<Double>();
        arr.addAll(inputArr);

        CollectionUtils.ArrayDivEq(arr, maxValue/90);

        // Row 100 is the axis, with one column per element: non-negative values rise in red toward
        // row 0, and negative values extend in blue toward the bottom.
        CColorImage img = new CColorImage(200, arr.size(), new CColor(255, 255, 255));
        for(int r = 0; r < arr.size(); r++)
        {
            if(arr.get(r) >= 0) {
                img.FillRectangle(100-(int)Math.round(arr.get(r)),100,r,r,new CColor(255,0,0));
            } else {
                img.FillRectangle(100,100-(int)Math.round(arr.get(r)),r,r,new CColor(0,0,255));
            }
            img.set(100,r,new CColor(0,255,0));
        }

        return img;
    }

    private static final double NCCeps = 1e-6;

    // computes the normalized cross-correlation
    // note: image is treated as a matrix, (atRow, atCol) and (atPattRow, atPattCol) as top-left corners
    public static double NormalizedCorrelation2D(CImage image, int atRow, int atCol, CImage pattern, int atPattRow, int atPattCol, int nPattRows, int nPattCols) {
        // The sums below gather first and second moments of both windows in one pass. Both windows
        // must lie inside their images.
        final int N = nPattRows * nPattCols;

        double SumImg = 0;
        double SumPatt = 0;
        double SumImgSq = 0;
        double SumPattSq = 0;
        double SumImgPatt = 0;

        for (int r = 0; r < nPattRows; r++) {
            for (int c = 0; c < nPattCols; c++) {
                double img = image.get(atRow + r, atCol + c);
                SumImg += img;
                SumImgSq += img * img;

                double patt = pattern.get(atPattRow + r, atPattCol + c);
                SumPatt += patt;
                SumPattSq += patt * patt;
                SumImgPatt += patt * img;
            }
        }

        double meanImage = SumImg / N;
        // Despite its name this is the variance, mean of squares minus squared mean; the square
        // roots below turn cov into the correlation coefficient. For image values 1,2,3 and
        // pattern 2,4,6, the variances are 2/3 and 8/3, the covariance is 4/3, and the result is
        // 1.
        double sigmaImage = SumImgSq / N - meanImage * meanImage;

        double meanPatt = SumPatt / N;
        double sigmaPatt = SumPattSq / N - meanPatt * meanPatt;

        double cov = SumImgPatt / N - meanImage * meanPatt;
        // now compute the corr coeff Cov(image, pattern) / (sqrt(sigma(image) * sigma(pattern))
        if ((sigmaPatt < NCCeps && sigmaImage >= NCCeps) || (sigmaPatt >= NCCeps && sigmaImage < NCCeps))
            return 0.0;
        // With the check above, a flat window against a varying one scores 0 and two flat windows
        // score 1, so the division only runs when both variances are at least NCCeps.
        if (sigmaPatt < NCCeps && sigmaImage < NCCeps) return 1;
        return cov / Math.sqrt(sigmaImage) / Math.sqrt(sigmaPatt);
    }


}
