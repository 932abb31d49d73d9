/*
 * Descriptive statistics and weighted random sampling over lists of boxed numbers. The multi-array
 * functions combine their arrays element by element through CollectionUtils, so stdevs builds on
 * means the way stdev builds on mean and sem builds on stdev. The median and percentile helpers
 * sort a copy of the input, so the caller's list keeps its order.
 */
package LorroNo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class statistics {
	/**
	 * An empty list gives 0 rather than dividing by zero.
	 */
	public static double mean(ArrayList<Float> arr)
	{
        if (arr.size() == 0)
        	return 0;
		double sum = 0;
		for (int i = 0; i < arr.size(); i++)
			sum += arr.get(i);
		return sum / arr.size();
	}

	/**
	 * Sample standard deviation, dividing the squared deviations by n - 1. For [1, 3] the mean is
	 * 2, the squares sum to 2, 2 / 1 = 2, and the result is about 1.414.
	 */
	public static double stdev(ArrayList<Float> arr)
	{
		EbartAssertions.isTrue(arr.size() > 0, "");
		int sz = arr.size();
		double mn = mean(arr);
		double std = 0;
		for (int i = 0; i < arr.size(); i++)
		{
			double v = arr.get(i) - mn;
			std += v*v;
		}
		std = std / (sz - 1);
		std = Math.sqrt(std);
		return std;
	}
	
	/**
	 * Standard error of the mean: stdev divided by the square root of the element count.
	 */
	public static double sem(ArrayList<Float> arr)
	{
		return stdev(arr) / Math.sqrt(arr.size());
	}
	
	/**
	 * Element-wise average: the arrays are summed with ArrayAdd and the total is divided by their
	 * count. With no arrays the division is skipped and an empty list is returned.
	 */
	public static ArrayList<Float> means(ArrayList<ArrayList<Float> > arrs)
	{
		ArrayList<Float> ret = new ArrayList<Float>();
		for (int i = 0; i < arrs.size(); i++)
			ret = CollectionUtils.ArrayAdd(ret, arrs.get(i));
		if (arrs.size() > 0)
			CollectionUtils.ArrayDivEq(ret, arrs.size());
		return ret;
	}

	/**
	 * Element-wise counterpart of stdev. Each position's squared deviations are summed, divided by
	 * the number of arrays minus one, and then square-rooted.
	 */
	public static ArrayList<Float> stdevs(ArrayList<ArrayList<Float> > arrs)
	{
		EbartAssertions.isTrue(arrs.size() > 0, "");
		int sz = arrs.size();
		ArrayList<Float> means = means(arrs);
		
		ArrayList<Float> sumOfSquares = new ArrayList<Float>();
		for (int i = 0; i < arrs.size(); i++)
		{
			ArrayList<Float> v = CollectionUtils.ArraySub(arrs.get(i), means);
			ArrayList<Float> sq = CollectionUtils.ArrayMul(v, v);
			sumOfSquares = CollectionUtils.ArrayAdd(sumOfSquares, sq);
		}
		CollectionUtils.ArrayDivEq(sumOfSquares, sz - 1);
		for (int i = 0; i < sumOfSquares.size(); i++)
			sumOfSquares.set(i, (float)Math.sqrt(sumOfSquares.get(i)));
		return sumOfSquares;
	}

	/**
	 * Picks p uniformly in [0, sum) and returns the first index whose running total reaches p.
	 * Weights [1, 3] with nextDouble 0.5 give p = 2; the running totals are 1 and then 4, so the
	 * result is index 1. The final return is reached only if the running total never reaches p.
	 */
	public static int SampleFromUnnormalizedMultinomial(ArrayList<Float> probs, Random rng)
	{
		double sum = CollectionUtils.sum(probs);
		EbartAssertions.gr(sum, 0, "");
		int sz = probs.size();
		double p = sum * rng.nextDouble();
		double t1 = 0;
		for (int idx = 0; idx < sz; idx++)
		{
			t1 += probs.get(idx);
			if (t1 >= p)
				return idx;
		}
		return sz-1;
	}
	/**
	 * A zero total gives no proportions, so an index is picked uniformly instead.
	 */
	public static int SampleFromUnnormalizedPossiblyZeroMultinomial(ArrayList<Float> probs, Random rng)
	{
		double sum = CollectionUtils.sum(probs);
		EbartAssertions.ge(sum, 0, "");
		if (sum == 0) {
			return rng.nextInt(probs.size());
		}
		else
			return SampleFromUnnormalizedMultinomial(probs, rng);
	}
	/**
	 * Adds a Gaussian bump centred on index i to the entries at most len positions away, clipped
	 * to the list bounds. With sigma 1 the centre gains 1 and each neighbour gains exp(-0.5),
	 * about 0.607.
	 */
	public static void ParzenWindowInc(ArrayList<Float> arr, int i, int len, double sigma)
	{
		for (int j = Math.max(0, i - len); j <= Math.min(i+len, arr.size() - 1); j++)
		{
			int d = Math.abs(i - j);
			float v = (float)Math.exp(-(d*d)/(2 * sigma * sigma));
			arr.set(j, arr.get(j) + v);
		}
	}

	/**
	 * Same bump as ParzenWindowInc for a list of doubles, without rounding each term to float.
	 */
	public static void doubleParzenWindowInc(ArrayList<Double> arr, int i, int len, double sigma)
	{
		for (int j = Math.max(0, i - len); j <= Math.min(i+len, arr.size() - 1); j++)
		{
			int d = Math.abs(i - j);
			double v = Math.exp(-(d*d)/(2 * sigma * sigma));
			arr.set(j, arr.get(j) + v);
		}
	}

	/**
	 * Returns the element at index size / 2 of the sorted copy, so an even-sized list gives the
	 * upper middle value with no averaging: [1, 2, 3, 4] gives 3.
	 */
	public static float median(ArrayList<Float> inputArr)
	{
		EbartAssertions.isTrue(!inputArr.isEmpty(), "");
		ArrayList<Float> arr = new ArrayList<Float>();
		arr.addAll(inputArr);
		Collections.sort(arr);
		return arr.get((int)Math.floor(arr.size()/2));
	}
	/**
	 * The index is floor(size * perc / 100) into the sorted copy, clamped to the last element.
	 * With 10 elements, 95 gives index 9, and 100 gives 10, which is clamped to 9.
	 */
	public static <T extends Comparable> T percentile(ArrayList<T> inputArr, float perc)
	{
		EbartAssertions.isTrue(!inputArr.isEmpty(), "");
		EbartAssertions.ge(perc, 0f, "");
		EbartAssertions.le(perc, 100f, "");
		ArrayList<T> arr = new ArrayList<T>();
		arr.addAll(inputArr);
		Collections.sort(arr);
		int ind = (int)Math.floor(((float)arr.size()*perc) / 100); 
		if (ind >= arr.size())
			ind = arr.size() - 1;
		if (ind < 0)
			ind = 0;
		return arr.get(ind);
	}

	/**
	 * Sorts once, then applies the percentile index rule to each requested value and returns the
	 * results in request order.
	 */
	public static <T extends Comparable> ArrayList<T> percentiles(ArrayList<T> inputArr, float... perc)
	{
		EbartAssertions.isTrue(!inputArr.isEmpty(), "");
		ArrayList<T> arr = new ArrayList<T>();
		arr.addAll(inputArr);
		Collections.sort(arr);
		ArrayList<T> ret = new ArrayList<T>();
		for (int i = 0; i< perc.length; i++)
		{
			EbartAssertions.ge(perc[i], 0f, "");
			EbartAssertions.le(perc[i], 100f, "");
			
			int ind = (int)Math.floor(((float)arr.size()* perc[i])/100); 
			if (ind >= arr.size())
				ind = arr.size() - 1;
			if (ind < 0)
				ind = 0;
			ret.add(arr.get(ind));
		}
		return ret;
	}
}
