package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.ExpIntVector;

import java.util.Vector;

/**
    You can construct customized filters around the idea of gaussian
    curves, and their associated local stability maxima as in [Mokhtarian].
    However, since the gaussian and its first two derivatives are all
    good filters, we use these (though they're slightly heuristic - people
    should do better):
    <UL>
     <LI>The gaussian default parameters (mean = 0 and deviation given)
        are good smoothing filters.
     <LI>The gaussian's first derivative, with default mean, is a good
        inflection-point filter.
     <LI>The gaussian's second derivative, with default mean, is a good
        filter for finding extrema.
    </UL>
*/

public final class GaussianFilter extends Object
{
/**
    A normalized Gaussian curve can be parametrized by 
    <p>y = ----------- * e ^ (-((x - mean)/deviation) ^ 2 / 2)
                <PRE>
       deviation * Sqrt(2 * PI)
                </PRE>
    where mean and deviation are proportions of width, for example 0.5 and
    1/6 respectively.
    If the particular integer range (0 to i_width) is passed in, then the
    (unnormalized) Gaussian can be parameterized w/ mean and deviation like
    so:
    <p>y = e ^ (-(x - mean) ^ 2 / (2 * deviation ^ 2))
    <p>This parametrization is used here.

    @param  i_width		The width of the desired filter.
    @param	d_mean		The location of the Gaussian.
    @param  d_deviation	The breadth, or standard deviation of the Gaussian.
    @return A (normalized) Gaussian
*/
public static double[] getGaussian(int i_width, double d_mean, double d_deviation)
{
    // The span in deviations is the width over two deviations, rounded, so the sampled range
    // roughly matches the width. Width 13 with deviation 2 gives round(3.25) = 3. A deviation
    // larger than the width rounds to a span of 0, so samples start at the mean and step by
    // 1/i_width.
    return getGaussian(i_width, d_mean, d_deviation,
	(int)Math.round((double)i_width / (2.0 * d_deviation)));
}

/**
    Exactly like getGaussian above, but spanning 3 standard deviations
    on either side of a zero mean, with a width of 6 * deviation + 1
    (made odd). Results are cached per deviation.
 
    @param d_deviation The breadth, or standard deviation of the Gaussian.
    @return     A (normalized) Gaussian
*/
public static double[] getGaussian3Dev(double d_deviation)
{
    // The cache key is the deviation boxed as a Double, so equal deviations hit one entry. The
    // cached array itself goes to every caller, so callers must not modify it. Entries are never
    // removed.
    Double D_deviation = new Double(d_deviation);

    double[] d_return = (double[]) sm_gaussian3DevCache.get(D_deviation);
    if (d_return != null)
	return d_return;

    // The width is 6*deviation+1 rounded up, then made odd so the kernel has a center tap.
    // Deviation 2 gives 13; deviation 1.5 gives 10, then 11.
    int i_width = (int) Math.ceil((d_deviation * 6.0) + 1.0);
    if (i_width % 2 == 0) //make i_width odd
	i_width++;

    d_return = getGaussian(i_width, 0.0, d_deviation, 3);

    sm_gaussian3DevCache.put(D_deviation, d_return);
    return d_return;
}

private static java.util.Hashtable sm_gaussian3DevCache =
    new java.util.Hashtable();

/**
    Defines a Gaussian in the more detailed form explained in getGaussian.

    @param  i_width The width of the desired filter.
    @param	d_mean	The location of the Gaussian.
    @param  d_deviation	The breadth, or standard deviation of the Gaussian.
    @param i_numDeviations The width defined by # of standard deviations
		to one side of that gaussian's median.
    @return A (normalized) Gaussian
*/
public static double[] getGaussian(int i_width, double d_mean,
    double d_deviation, int i_numDeviations)
{
    // A width of 0 gives an empty array; a negative width throws.
    double[] d_gaussian = new double[i_width];

    // This factor cancels in the division by the sum below; it only scales intermediate values.
    double d_oneOverDevTimesSqrt2Pi =
	1.0 / (d_deviation * Math.sqrt(2.0 * Math.PI));
    double d_exponentDenominator = 2.0 * d_deviation * d_deviation;

    double d_minX = d_mean - (i_numDeviations * d_deviation);
    double d_maxX = d_mean + (i_numDeviations * d_deviation);
    // Step between samples. Deviation 2, width 13 and span 3 give -6 to 6 and a step of (12+1)/13
    // = 1, so samples fall on the integers -6..6.
    double d_increment = (d_maxX - d_minX + 1) / (double)i_width;

    double d_X = d_minX;
    double d_distFromMean, d_exponentNumerator, d_val, d_sum = 0.0;
    for (int i=0; i < i_width; i++)
    {
	d_distFromMean = d_X - d_mean;
	d_exponentNumerator = d_distFromMean * d_distFromMean; //square it
	d_val = (d_oneOverDevTimesSqrt2Pi *
	    Math.exp(-d_exponentNumerator / d_exponentDenominator));
	d_gaussian[i] = d_val;
	d_sum += d_val;
	d_X += d_increment;
    }

    //normalize it so that the area is 1, so the filter doesn't
    //simply boost intensity, etc.
    for (int i=i_width-1; i>=0; i--)
	d_gaussian[i] = d_gaussian[i] / d_sum;

    // The elements sum to 1 here, so a constant input passes through the filter unchanged.
    return d_gaussian;
}

/**
    Like getGaussian, the filter returned will be the first derivative of a
    Gaussian of the specified width and deviation.  The actual  y-axis
    values might not match up exaclty, but each value is a good approximation.
    The Gaussian &amp; its derivatives are used in [Mokhtarian] to find the
    places where the Gaussian curve will have an inflection point, for
    whatever the Gaussian filter's standard deviation happens to be.  Thus 
    we get a range of base derivative zeros for a range of standard deviations.

    @param  i_width		The width of the desired filter.
    @param  d_mean		The location of the Gaussian.
    @param  d_deviation	The breadth, or standard deviation of the Gaussian.

    @return     The (normalized) Gaussian associated with this data.
*/
public static double[] getGaussianDot(int i_width, double d_mean, double d_deviation)
{
    // Same span rule as getGaussian: round(width / (2 * deviation)) deviations on each side.
    return getGaussianDot(i_width, d_mean, d_deviation,
	(int)Math.round((double)i_width / (2.0 * d_deviation)));
}

/**
    Exactly like getGaussianDot above, but spanning 3 standard deviations
    on either side of a zero mean, with a width of 6 * deviation + 1
    (made odd). Results are cached per deviation.

    @param d_deviation The breadth, or standard deviation of the Gaussian.
    @return     The (normalized) Gaussian associated with this data.
*/
public static double[] getGaussianDot3Dev(double d_deviation)
{
    Double D_deviation = new Double(d_deviation);

    double[] d_return = (double[]) sm_gaussianDot3DevCache.get(D_deviation);
    if (d_return != null)
	return d_return;

    int i_width = (int) Math.ceil((d_deviation * 6.0) + 1.0);
    if (i_width % 2 == 0) //make i_width odd
	i_width++;
    d_return = getGaussianDot(i_width, 0.0, d_deviation, 3);

    sm_gaussianDot3DevCache.put(D_deviation, d_return);
    return d_return;
}

private static java.util.Hashtable sm_gaussianDot3DevCache =
    new java.util.Hashtable();

/**
    Defines a Gaussian derivative in the more detailed form explained in
    getGaussianDot.

    <p>This function is basically
    <p>y = -x * e ^ (-x ^ 2 / (2 * deviation ^ 2))
    <p>normalized so that the area under the curve is 0.

    @param  i_width	The width of the filter.
    @param d_mean	The location of the Gaussian.
    @param d_deviation	The breadth, or standard deviation of the Gaussian.
    @param i_numDeviations The width defined by # of standard deviations
		to one side of that gaussian's median.
    @return     The (normalized) Gaussian associated with this data.
*/
public static double[] getGaussianDot(int i_width, double d_mean,
    double d_deviation, int i_numDeviations)
{
    double[] d_gaussianDot = new double[i_width];

    // The leading minus makes samples left of the mean positive and samples right of it negative.
    double d_minusOneOverDevCubedTimesSqrt2Pi =
	-1.0 / (d_deviation * d_deviation * d_deviation *
	    Math.sqrt(2.0 * Math.PI));

    double d_exponentDenominator = 2.0 * d_deviation * d_deviation;

    double d_minX = d_mean - (i_numDeviations * d_deviation);
    double d_maxX = d_mean + (i_numDeviations * d_deviation);
    double d_increment = (d_maxX - d_minX + 1) / (double)i_width;

    double d_X = d_minX;
    double d_distFromMean, d_exponentNumerator, d_val, d_sum = 0.0;
    for (int i=0; i < i_width; i++)
    {
	d_distFromMean = d_X - d_mean; //apply the mean factor to the d
	d_exponentNumerator = d_distFromMean * d_distFromMean; //square it
	d_val = ((d_distFromMean * d_minusOneOverDevCubedTimesSqrt2Pi) *
	    Math.exp(-d_exponentNumerator / d_exponentDenominator));
	d_gaussianDot[i] = d_val;
	d_sum += d_val;
	d_X += d_increment;
    }

    //normalize it so that sum of the elements is zero; proceeding on the
    //assumption that what area I have indexed so far should be under the
    //curve for some very long width to the right (or left).
    d_sum /= i_width;
    // Subtracting the element mean makes the elements sum to zero, so a constant input filters to
    // 0. For samples symmetric about the mean, such as -6..6, the sum is already zero and the
    // shift does nothing.
    for (int i=i_width-1; i >= 0; i--)
	d_gaussianDot[i] -= d_sum;

    return d_gaussianDot;
}

/**
    Like getGaussian, the filter returned will be the second
    derivative of a Gaussian of the specified width and deviation.
    The actual y-axis values might not match up exaclty, but each
    value is a good approximation. The function is defined on any 
    interval, and the area under the curve is zero.

    This function is of interest because extremely
    long segments (from about x=0 to x=1.2 at standard deviation=1)
    will have a single extremum at their center, and short segments
    (less than 2 width, less than 1 deviation) will be concavaved
    over outside of the hump section (a convex hump section, where
    the letter 'U' would be positive territory.)

    Since this is the case, then any segment in between, where the
    center curve is convex and two others are concave, must have an
    inflection point on each side!  Parts of the Gaussian curve
    appropriately chosen will handle the entire range.

    <p>Note that the area under this function need not be 0 in order for you
    to window it down to a smaller size, graph it, or find extrema in range.

    @param d_mean       The location of the Gaussian.
    @param i_width      The width of the filter.
    @param d_deviation  breadth, or standard deviation of the Gaussian.
    @return     The Gaussian associated with this data.
*/
public static double[] getGaussianDotDot(int i_width, double d_mean,
    double d_deviation)
{
    // Same span rule as getGaussian: round(width / (2 * deviation)) deviations on each side.
    return getGaussianDotDot(i_width, d_mean, d_deviation,
	(int)Math.round((double)i_width / (2.0 * d_deviation)));
}

/**
    Exactly like getGaussianDotDot above, but spanning 3 standard deviations
    on either side of a zero mean, with a width of 6 * deviation + 1
    (made odd). Results are cached per deviation.

    @param d_deviation The breadth, or standard deviation of the Gaussian.
    @return     The Gaussian associated with this data.
*/
public static double[] getGaussianDotDot3Dev(double d_deviation)
{
    Double D_deviation = new Double(d_deviation);

    double[] d_return = (double[]) sm_gaussianDotDot3DevCache.get(D_deviation);
    if (d_return != null)
	return d_return;

    int i_width = (int) Math.ceil((d_deviation * 6.0) + 1.0);
    if (i_width % 2 == 0) //make i_width odd
	i_width++;
    d_return = getGaussianDotDot(i_width, 0.0, d_deviation, 3);

    sm_gaussianDotDot3DevCache.put(D_deviation, d_return);
    return d_return;
}

private static java.util.Hashtable sm_gaussianDotDot3DevCache =
    new java.util.Hashtable();

/**
    Defines a Gaussian second derivative in the more detailed form
    explained in getGaussianDotDot.
<PRE>
         (x^2 / deviation^2 - 1) * e ^ (-x^2 / (2 * deviation^2))
    y = ------------------------------------------------------
                  deviation^3 * Sqrt(2 * PI)
</PRE>
    <p>where x is the distance from the mean; the result is shifted
    so that the sum of the elements is zero.

    @param  i_width	The width of the filter.
    @param	d_mean	The location of the Gaussian.
    @param  d_deviation	The breadth, or standard deviation of the Gaussian.
    @param i_numDeviations The width defined by # of standard deviations
		to one side of that gaussian's median.

    @return A (normalized) Gaussian
*/
public static double[] getGaussianDotDot(int i_width, double d_mean,
    double d_deviation, int i_numDeviations)
{
    double[] d_gaussianDotDot = new double[i_width];

    double d_oneOverDevCubedTimesSqrt2Pi =
	1.0 / (d_deviation * d_deviation * d_deviation *
	    Math.sqrt(2.0 * Math.PI));

    double d_devSquared = d_deviation * d_deviation;

    double d_exponentDenominator = 2.0 * d_deviation * d_deviation;

    double d_minX = d_mean - (i_numDeviations * d_deviation);
    double d_maxX = d_mean + (i_numDeviations * d_deviation);
    double d_increment = (d_maxX - d_minX + 1) / (double)i_width;

    double d_X = d_minX;
    double d_distFromMean, d_distFromMeanSquared, d_val, d_sum = 0.0;
    for (int i=0; i < i_width; i++)
    {
	d_distFromMean = d_X - d_mean;
	d_distFromMeanSquared = d_distFromMean * d_distFromMean; //square it

	// The value is positive where the distance from the mean exceeds one deviation and negative
	// inside it, with its minimum at the mean.
	d_val =
	    ( ((d_distFromMeanSquared / d_devSquared) - 1.0) *
	    d_oneOverDevCubedTimesSqrt2Pi
	    * Math.exp(-d_distFromMeanSquared / d_exponentDenominator) );
	// - one so that is concave over most of the domain, beyond the
	// few humps where those are positive.

	d_gaussianDotDot[i] = d_val;
	d_sum += d_val;
	d_X += d_increment;
    }

    //normalize it so that sum of the elements is zero
    //PROBLEM: this hurts extrema detection since some sets will be
    //entirely below the x axis, when minima would stick out, if that makes
    //sense.
    //But for smoothing time this makes more sense.
    d_sum /= i_width;
    // After the shift the elements sum to zero, so a constant input filters to 0.
    for (int i=i_width-1; i >= 0; i--)
	d_gaussianDotDot[i] -= d_sum;

    return d_gaussianDotDot;
}

/*****************************************************************************/
/***   Functions for filtering various parameters (numbers) on a curve
  ***/
/*****************************************************************************/


/**
    Returns the results of filtering the given
    data with a Gaussian of the given deviation; this
    will act to smooth out the primitive coordinate data
    we often get from selections, and make the results less
    jagged.
    These functions
    handle the following two cases:<br>
    <OL>
    <li> If the given data is from a closed curve, then the data is assumed
	to be filtered in a cycle, where the last part of the array of data is
	'wrapped around' to filter the first data points, and the first data
	points are wrapped around to filter the last data points.
    <li> If the given data is from an open curve, the curve is reflected
	around the start and end points, to get padding points.
    </OL>

    Reflections around the start and end points is the best way to
    deal with the "inconsistancy" at the ends and ensure that stationary
    stationary start and end points stay relatively unnoticed by the
    filtering operation.
 
    @param d_numbers	the data points to filter
    @param d_deviation	the breadth or standard deviation of the gaussian filter
    @param b_closed	determines behavior of filter at the endpoints
		(endpoints will be paddings around data, instead of wrapping)
    @return a new array of values, the filtered values of the given array
*/
public static double[] filter3Dev(double[] d_numbers, double d_deviation,
    boolean b_closed)
{
    double[] d_gaussian = getGaussian3Dev(d_deviation);
    return filter(d_numbers, d_gaussian, b_closed);
}

/**
    The extrema of this filtering operation will be the
    inflection points of the given curve.
    If the filtered output crosses zero at the structure being scanned,
    that's often a sign a reversal of inflection direction that
    occurred.

    @see GaussianFilter#filter
    @see #zeroHitOrCross (to look for inflection points)
*/
public static double[] filterDot3Dev(double[] d_numbers,
    double d_deviation, boolean b_closed)
{
    double[] d_gaussian = getGaussianDot3Dev(d_deviation);
    return filter(d_numbers, d_gaussian, b_closed);
}

/**
    The extrema of this convolution are great places to look for
    inflection points. If the filtered output crosses zero at the
    structure being scanned.

    Nearly always that's a sign that
    inflection maxima or minima occured that are very likely to
    correspond to input maxima or minima.  Use these to help determine
    where the true inflection points might be, and then correct to them
    by looking in this neighborhood of a previously suspected location
    of the inflection point.

    Some inflection points you don't care about -- the center of ligatures,
    subtle curves of descenders in letters, etc. -- and maybe you want
    ways to find those.  (The wider the filter, the more subtle features
    of the curve won't be filtered away with the lesser details handled
    by the appropriately narrow filter, on the other hand, you lose
    subtle inflection points that won't be found with a filter too wide
    to accomodate the smaller features; that's
    easy to finagle:  Use the "most often changes sign points" of all the
    tested filter widths).

    @see GaussianFilter#filter
    @see #zeroHitOrCross (to look for inflection points)
*/
public static double[] filterDotDot3Dev(double[] d_numbers,
    double d_deviation, boolean b_closed)
{
    double[] d_gaussian = getGaussianDotDot3Dev(d_deviation);
    return filter(d_numbers, d_gaussian, b_closed);
}

/**
    Returns a new array of values, the result of filtering the numbers
    in this Curve with the filter defined by the double[].

    These filtering functions
    handle the following two cases:<br>
    <OL>
    <li> If the given data is from a closed curve, then the data is assumed
	to be filtered in a cycle, where the last part of the array of data is
	'wrapped around' to filter the first data points, and the first data
	points are wrapped around to filter the last data points.
    <li> If the given data is from an open curve, the curve is reflected
	and assumed to have segments hanging off on both ends.
    </OL>

    <p>
    Reflections around the start and end points is the best way to
    deal with the "inconsistancy" at the ends and ensure that stationary
    stationary start and end points stay relatively unnoticed by the
    filtering operation.
    <p>
    Note that padding with zeros is the standard method for many people,
    but that's clearly unsatisfactory for padding around points [in
    the middle of a letter somewhere] where the data doesn't approach
    0.
 
    <p>Note that this function only filters the corresponding data elements
    with whatever is in the filter -- does no such thing as averaging
    together three samples or whatever.
 
    <p>filter_values = filter_coefficients * original_data_values
 
    <PRE>
    | |1 2 3 4 5 6 7 8 9 A| |B| |..........|
	    orig
 ----------------------------|X..........|
		    ---------
		    |1 2 3 4 5|
		      filter
 
    |X..........|
    C ---------------------------|Y..........|
		    ---------
		    B 9 8 7 6|
		     reversed
			    O
	</PRE>
 
    <p>Again, assuming a center C, index B is the last point scanned, and
    index O is the first one scanned, so the other indexes are just copied
    from what preceeds them in the original data.
 
    <p>For open curves, the reflection about
    the endpoints alleviates approximation "jaggies" problems at the
    curve's endpoints.
 
    <p>For closed segments, the data is scanned from the d_curves first
    and last elements in a <I>cycle</I>, where the last elements
    of the array are contiguously defined with the first, as in a
    drawing &gt;--&lt;<br>
 
    <PRE>

           First         Last
           |             |
    |s..........|1 2 3 4 5| |s..........|
    --------------         ---------
    |1 2 3 4 5|            |1 2 3 4 5|
     reversed              reversed

    </PRE>
 
    @param d_numbers	the data points of the curve to filter.
    @param d_gaussian  the coefficients of the gaussian filter
    @param b_closed	closed curves implies filters get padded at the
    end with data from the other end, instead of being padded with the
    filtered data.

    @return a new array of values, the filtered values of this array.
*/
public static double[] filter(double[] d_numbers,
    double[] d_gaussian, boolean b_closed)
{
    int i_width, i_widthMinusOne;

    i_width = d_gaussian.length;
    i_widthMinusOne = i_width - 1;

    int i_numNumbers = d_numbers.length;

    // Here is where we pad the curve out to deal with ends...
    // and make a new array of it!

    int i_padSize = i_width / 2;
    // if width is odd, pad should be half of width; lose remainder as
    // padding isn't so important.
    // (but due to integer arithmetic, half of the width is exactly
    // the amount needed on either side anyway).

    int i_numPaddedNumbers = i_numNumbers + i_padSize * 2;

    // Padded layout is i_padSize leading slots, then the data, then i_padSize trailing slots.
    // Width 13 gives pad 6 and n+12 slots.
    double[] d_paddedNumbers = new double[i_numPaddedNumbers];

    System.arraycopy(d_numbers, 0, d_paddedNumbers, i_padSize, i_numNumbers);

    if (!b_closed)
    {
        // Padding around an open curve - reflection about start and end points

	double d_numAtStart = d_paddedNumbers[i_padSize];
	// Point reflection about the first sample. Slot i gets 2*start minus the sample that lies as
	// far inside as slot i lies outside, so a straight trend continues through the end. For
	// example, data 10, 12, 15 with pad 2 gives leading slots 5 and 8. Sources reach index
	// 2*i_padSize, so every source is real data only when there are more than i_padSize samples;
	// with fewer, it reads trailing slots that still hold 0.
	for (int i=0, j=i_padSize*2; i < i_padSize; i++, j--)
	{
	    double d_diff = d_paddedNumbers[j] - d_numAtStart;
	    d_paddedNumbers[i] = d_numAtStart - d_diff;
	}

	//similar code for end reflection, starting at end numbers
	double d_numAtEnd = d_paddedNumbers[i_padSize + i_numNumbers - 1];
	// The end mirror starts one sample inside the last one, so the last sample is not repeated.
	// With data 10, 12, 15 and pad 2 the trailing slots become 18 and 20.
	for (int i=i_padSize + i_numNumbers, j=i_padSize + i_numNumbers - 2;
	    i < i_numPaddedNumbers; i++, j--)
	{
	    double d_diff = d_paddedNumbers[j] - d_numAtEnd;
	    d_paddedNumbers[i] = d_numAtEnd - d_diff;
	}
    }
    else
    {
        // Padding for closed curve is repeating last coordinates to
        // start, and numbers to end.

        if (i_numNumbers - i_padSize < 0) // last part won't be copied right if going off start
            DebugOutput.println("GaussianFilter.filter Warning - filter width " +
		i_width + " too broad for closed curve length of " + i_numNumbers);

        // The leading pad takes the last i_padSize samples so the data wraps. For example, n=5 and
        // pad 2 put d[3], d[4] before d[0], and d[0], d[1] after d[4]. When the pad exceeds n,
        // missing leading slots repeat d[0] and missing trailing slots repeat the slot before
        // them.
        for (int i=0, j=i_numNumbers - i_padSize; i < i_padSize; i++, j++)
        {
            if (j >= 0)
                d_paddedNumbers[i] = d_numbers[j];
            else // filter wider than the curve
                d_paddedNumbers[i] = d_numbers[0];
        }

        // The end
        for (int i=i_padSize + i_numNumbers, j=0; j < i_padSize; i++, j++)
        {
            if (j < i_numNumbers)
                d_paddedNumbers[i] = d_numbers[j];
            else // filter wider than the curve
                d_paddedNumbers[i] = d_paddedNumbers[i-1];
        }
    }

    // Lastly, do the filtering!
    double[] d_result = new double[i_numNumbers];

        // Starting from end of curve's data, since that array gets filled in back to front.
    double d_sum;
    int j, k;
    for (int i = i_numNumbers-1; i >= 0; i--)
    {
	// Each output is a correlation, not a flipped convolution. Tap k multiplies padded sample i+k,
	// so when the width is odd the center tap i_padSize lands on original sample i. The highest
	// index read is i_numNumbers-1 + i_width-1, which for an odd width is exactly the last padded
	// slot.
	d_sum = 0.0;

	// applying filter to point at i, where we need to scan the
	// padded array (which is just like this one, except slightly wider.

	for (j = i + i_widthMinusOne, k = i_widthMinusOne; k >= 0; j--, k--)
	    d_sum += d_gaussian[k] * d_paddedNumbers[j];

	d_result[i] = d_sum;
    }
    return d_result;
} // filter

/***************************************************************************/

/**
    Returns a gaussian "smoothed" CurveArray, (gaussian convolved) using a given deviation.
    The "filtering window" is 6 deviations wide.

    @see    #getGaussian
*/
public static CurveArray gaussianFilter(CurveArray curve, double d_dev)
{
    // X and Y are smoothed independently with the same kernel; closedness chooses wrapping or
    // reflection at the ends.
    double[] d_filteredX = filter3Dev(curve.getXArrayD(), d_dev, curve.isClosed());
    double[] d_filteredY = filter3Dev(curve.getYArrayD(), d_dev, curve.isClosed());

    CurveArray galv_filteredCurve = new CurveArray(d_filteredX, d_filteredY, 1);

    return galv_filteredCurve;
}

/*****************************************************************************/


/**
The filtering methods can set the resulting y data to 0 when it crosses
zero, but they may cross and hit zero _very_ slowly. Since extrema
are being looked for, we can insist that absolutely every point where
the smoothed data crosses zero is just ignored in favor of certain side
points being the inflection points.
*/
public static ExpIntVector curvatureZeroHitOrCross(CurveArray aCurve)
{
    return zeroHitOrCross(aCurve.getCurvatures(), aCurve.isClosed());
}

/**
    Returns an ExpIntVector containing the zero hits or crossings in the
    given array of values.
    These could be defined how it's different to some input
    array of numbers, or how they are defined by the array
    crossing the x axis.

    @param f_vals    values to find zeroes in
    @param b_closed  if true, assumes it's a closed curve and looks at the
		bend zone where the last points get to the first ones here,
		so that a bend at those points is detected.

    @return     the indexes where the array of values should have its zero
		crossings intersected by inflection points.
*/
public static ExpIntVector zeroHitOrCross(float[] f_vals, boolean b_closed)
{
    int i_len = f_vals.length;
    ExpIntVector v_return = new ExpIntVector();

    // Fewer than two values cannot change sign, so none are reported.
    if (i_len < 2)
	return v_return;

    float f_prev;
    int i_start;
    if (b_closed)
    {
	// A closed curve compares the first value with the last, so a change across the wrap is
	// reported at index 0. An open curve starts at index 1.
	f_prev = f_vals[i_len-1];
	i_start = 0;
    }
    else
    {
	f_prev = f_vals[0];
	i_start = 1;
    }

    float f_current;
    for (int i = i_start; i < i_len; i++)
    {
	f_current = f_vals[i];

	// Reports the index of the first value after the change. A run of zeros counts twice, once
	// entering and once leaving: 1, 0, 0, -1 gives 1 and 3, and 1, 0, 1 gives 1 and 2.
	if ( (f_prev > 0 && f_current <= 0) ||
	     (f_prev == 0 && f_current != 0) ||
	     (f_prev < 0 && f_current >= 0) )
	{
	    v_return.addElement(i);
	}
	f_prev = f_current;
    }

    return v_return;
}


/**
  If any number is within f_threshold of zero, (meaning it should be
  counted as a zero hit or crossing) then make it zero. Simple contiguity
  could solve this problem, but this technique does no harm!
  <PRE>
  =---------------------------------------------------------------------=
   Preprocessors for inflection point finds
  =---------------------------------------------------------------------=
</PRE>
*/
public static void forceWithinThresholdOfZeroToZero(float[] f_values, float f_threshold)
{
    int i_lenMinusOne = f_values.length-1;
    float f_newThreshold = -f_threshold;
    float f_val;

    for (int i = i_lenMinusOne; i >= 0; i--)
    {
	f_val = f_values[i];
	// Both bounds are inclusive, so threshold 0.001 zeroes 0.001 and -0.001. A negative threshold
	// matches nothing. Values are changed in place.
	if (f_val <= f_threshold && f_val >= f_newThreshold)
	    f_values[i] = 0;
    }
}

/**
    @return the signed filtered 2nd derivative curvature of the given
	CurveArray, with the given amount of Gaussian filtering.
*/
public static float[] getFilteredCurvature(CurveArray aCurve, double d_deviation)
{
    return getFilteredCurvature(aCurve, d_deviation, null);
}

/**
    @return signed filtered 2nd derivative curvature of curve
    aCurve(x) = x(s), y = y(s)
    k = (d(x)/ds * d^2(y)/ds^2 - d(y)/ds * d^2(x)/ds^2)
	 / (d(x)/ds^2 + d(y)/ds^2) ^ 3/2
    with denominator always positive and numerator's sign giving direction
    along which it bends. (Increase curvature for increasing theta.)

    <p>A more "angle-independant" version of this curvature cannot be written
    in Java without extensive use if the <tt>atan2</tt> function for phi;
    which accomodates angle differences w angles made by d(y)/ds/d(x)/ds' and
    -d(y)/ds/d(x)/ds', so a curvature of 3 would look like -7 or whatever.

    <p>But since all we are interested in is chage in curvature, this is
    a largely moot point -- so long as we handle wrap around curvature change,
    the code below remains quite useful.

    @param d_deviation The breadth, or standard deviation of the Gaussian.
		gaussian filter used for 1st &amp; 2nd derivatives.

    @param d_inputXAndYandDotsAndDotDotsholderArray if non-null (must be
	a 6 element array; first three elements are x input array, first dot,
	and 2nd dot, and second three elements are same to y), then these
	dots and xs and ys that are computed here en route to getting the
	curvature are placed in this holder for further use.

    @see #filterDot3Dev
    @see #filterDotDot3Dev
*/
public static float[] getFilteredCurvature(CurveArray aCurve, double d_deviation,
    double[][] d_inputXAndYandDotsAndDotDotsholderArray)
{
    boolean b_closed = aCurve.isClosed();

    double[] d_xArray = aCurve.getXArrayD();
    double[] d_yArray = aCurve.getYArrayD();

    // The 3Dev kernels come from the per-deviation caches, so repeated deviations reuse them.
    double[] xdot = filterDot3Dev(d_xArray, d_deviation, b_closed);
    double[] ydot = filterDot3Dev(d_yArray, d_deviation, b_closed);
    double[] xdotdot = filterDotDot3Dev(d_xArray, d_deviation, b_closed);
    double[] ydotdot = filterDotDot3Dev(d_yArray, d_deviation, b_closed);

    // The holder needs at least six slots. It receives the very arrays used here, in the order x,
    // x', x'', y, y', y''.
    if (d_inputXAndYandDotsAndDotDotsholderArray != null)
    {
	d_inputXAndYandDotsAndDotDotsholderArray[0] = d_xArray;
	d_inputXAndYandDotsAndDotDotsholderArray[1] = xdot;
	d_inputXAndYandDotsAndDotDotsholderArray[2] = xdotdot;
	d_inputXAndYandDotsAndDotDotsholderArray[3] = d_yArray;
	d_inputXAndYandDotsAndDotDotsholderArray[4] = ydot;
	d_inputXAndYandDotsAndDotDotsholderArray[5] = ydotdot;
    }

    double xdoti;
    double ydoti;

    int i_len = d_xArray.length;
    float[] f_curvatures = new float[i_len];
    for (int i = i_len-1; i >= 0; i--)
    {
	xdoti = xdot[i];
	ydoti = ydot[i];

	// Signed curvature (x'y'' - y'x'') / (x'^2 + y'^2)^1.5. Where both first derivatives are 0,
	// the division gives NaN or an infinity, and the float cast keeps it.
	f_curvatures[i] = (float) ((xdoti * ydotdot[i] - ydoti * xdotdot[i]) /
			      Math.pow(xdoti*xdoti + ydoti*ydoti, 1.5));
    }

    return f_curvatures;
}

/**
    We're interested in the _stability_ of the inflection points,
    as defined in [Mokhtarian].

    The amount of deviation for which a particular maxima number
    of inflection points is returned in going from the low standard
    deviation gaussian filters to the high ones
    that inflections occur along needs to be proportionally large in order
    for that maxima's number of inflection points to be chosen as the correct
    value.

 */
public static double sm_d_stabilityFraction = .15;

/**
    First, filters the curve with Gaussians of several deviations.
    Finds what major number of inflection points appears throughout this
    range, with each point ignored unless the deviation interval with that
    many inflections is proportionally large w/r/t the number of dispensed
    gaussian filters.

    If <tt>b_average</tt> then finds the most appropriate
    (as in, many of the higher standard deviation gaussians agree with
    the same number of inflections)
    various high standard deviation gaussians (where there's only
    a major inflection point at the center) and averages their inflection
    point locations to appropriately position that center inflection point.

    <p>In ExpIntVector variety of code, we can only trust the result
    if it was clear which inflection count dominated the higher-sigma
    gaussian filters across the range of concerned standard deviations.
 */
public static ExpIntVector getInflectionPoints(CurveArray curve,
    boolean b_average)
{
    int i_length = curve.getNumberOfPoints();
    CurveArray scurve = curve.copyCurveArraySampled(i_length);

	/**
	 * Trying to choose between the inflection numbers that appear across
	 * the range of standard deviations in order to pick the high standard
	 * deviation ones that, according to [Mokhtarian], are more reliable
	 * with less inflections.  To that end, accumulate the
	 * results of each standard deviation for the gaussian filter:
	 * the sets of inflections found, and how many deviations found
	 * each number of inflections.
	 */
    int i_deviationStep = 1;
    // Deviations run from 1 to length/6, which keeps the kernel width 6d+1 at most length+1 and
    // the pad 3d at most half the points. For example, 60 points try deviations 1..10. Fewer than
    // 6 points try none.
    int i_deviationMax = i_length / 6; //don't go on to arbitrarily
	// wide gaussian filters

    Vector allInflections = new Vector(i_deviationMax/i_deviationStep + 1);
    ExpIntVector numWithThisManyInflections = new ExpIntVector();

    ExpIntVector inflectionIndices;
    int i_count;
    float[] f_curvatures;
    for (int i_deviation = i_deviationStep; i_deviation <= i_deviationMax;
	    i_deviation += i_deviationStep)
    {
	f_curvatures = getFilteredCurvature(scurve, i_deviation);
	forceWithinThresholdOfZeroToZero(f_curvatures, 0.001F);
	inflectionIndices = zeroHitOrCross(f_curvatures, scurve.isClosed());

	// A deviation with no inflections ends the scan, and larger deviations are not tried.
	int i_numInflections = inflectionIndices.size();

		// If there are no more, no point doing more deviations.
	if (i_numInflections == 0)
	    break;

	// Counts are indexed by the number of inflections. Index 0 is never incremented because of the
	// break above.
	i_count = numWithThisManyInflections.elementAt(i_numInflections);
	numWithThisManyInflections.setElementAt(i_count+1, i_numInflections);

	allInflections.addElement(inflectionIndices);
    }

    // See which number of inflections was the most likely with the
    // higher standard deviations (yeah, a real plateau find).
    int i_max = -1; // variable for # of times we hit the most common
	// number of inflections
    int i_mostCommon = -1; // variable for the most common number
	// of inflection points

    for (int i=1; i < numWithThisManyInflections.size(); i++)
    {
	i_count = numWithThisManyInflections.elementAt(i);
	if (i_count != 0)
	    DebugOutput.println(i_count + " curves have " + i + " inflections");

	// Strict > keeps the smaller inflection count on ties. i_max stays -1 when no deviation found
	// any inflection.
	if (i_count != 0 && i_count > i_max)
	{
	    i_max = i_count;
	    i_mostCommon = i;
	}
    }

    // Minimum number of agreeing deviations. 60 points give a maximum of 10, and 10*0.15 = 1.5, so
    // at least 2 deviations must share the count. With no deviation tried or none finding
    // inflections, i_max is -1 and the result is empty.
    double d_min = (double)i_deviationMax * sm_d_stabilityFraction /
	(double)i_deviationStep;
    DebugOutput.println("Have " + i_max + " curves (with " + i_mostCommon +
	" points) need " + d_min);

    if (i_max < d_min)
	return new ExpIntVector(0);

    // Without averaging, return the first set of inflections that has
    // the most frequent number of inflection points.
    if (!b_average)
    {
    	// Returns the set from the smallest deviation with the winning count, and it is the stored
    	// vector itself. A match always exists, because i_max is at least 1 here.
    	for (int i=0; i < allInflections.size(); i++)
    	{
    	    inflectionIndices = (ExpIntVector) allInflections.elementAt(i);
    	    if (inflectionIndices.size() == i_mostCommon)
    		return inflectionIndices;
    	}
    }

    // Now average them up, adding corresponding elements of each
    // index vector that occured.

    Vector mostNumerousInflections = new Vector(i_max);
    // Exactly i_max sets have the winning count, so the averaging loop below reads each of them.
    for (int i=0; i < allInflections.size(); i++)
    {
	inflectionIndices = (ExpIntVector) allInflections.elementAt(i);
	if (inflectionIndices.size() == i_mostCommon)
	    mostNumerousInflections.addElement(inflectionIndices);
    }

    allInflections = null; // free it before allocating avgInflections

    ExpIntVector avgInflections = new ExpIntVector(i_max);
    double d_sum;
    for (int i=0; i < i_mostCommon; i++)
    {
	d_sum = 0.0;
	for (int j=0; j < i_max; j++)
	    d_sum += ((ExpIntVector) mostNumerousInflections.
		elementAt(j)).elementAt(i);
	// Each output index is the rounded mean of the same position across those sets; 10, 11 and 13
	// give 34/3 = 11.33, so 11.
	avgInflections.setElementAt((int)Math.round(d_sum / (double)i_max), i);
    }

    return avgInflections;
}
} // GaussianFilter
