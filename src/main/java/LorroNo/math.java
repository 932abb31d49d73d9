package LorroNo;

import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;

public class math {
	/**
	 * -3 % 2 is -1, so negative odd values also return true.
	 */
	public static boolean odd(int v) {
		if (v % 2 == 0)
			return false;
		else
			return true;
	}

	/**
	 * Length of the overlap, clamped to 0 when the intervals don't meet: [0,5] and [3,10] give 2.
	 */
	public static float IntervalsIntersectionSize(float Coord1From,
			float Coord1To, float Coord2From, float Coord2To) {
		float CoordFrom = Math.max(Coord1From, Coord2From);
		float CoordTo = Math.min(Coord1To, Coord2To);
		return Math.max(CoordTo - CoordFrom, 0);
	}

	public static double IntervalsIntersectionSize(double Coord1From,
			double Coord1To, double Coord2From, double Coord2To) {
		double CoordFrom = Math.max(Coord1From, Coord2From);
		double CoordTo = Math.min(Coord1To, Coord2To);
		return Math.max(CoordTo - CoordFrom, 0);
	}

	/**
	 * Yields all n! orderings of 0..n-1 in lexicographic order, starting from the identity.
	 */
	public static class PermutationGenerator {

		private int[] a;
		private BigInteger numLeft;
		private BigInteger total;

		// WARNING: Don't make n too large.
		// Recall that the number of permutations is n!
		// which can be very large, even when n is as small as 20 --
		// 20! = 2,432,902,008,176,640,000 and
		// 21! is too big to fit into a Java long.
		public PermutationGenerator(int n) {
			if (n < 1) {
				throw new IllegalArgumentException("Min 1");
			}
			a = new int[n];
			total = getFactorial(n);
			// Reset restores both the identity ordering and the remaining count.
			reset();
		}

		public void reset() {
			for (int i = 0; i < a.length; i++) {
				a[i] = i;
			}
			numLeft = new BigInteger(total.toString());
		}

		// Return number of permutations not yet generated
		public BigInteger getNumLeft() {
			return numLeft;
		}

		// Return total number of permutations
		public BigInteger getTotal() {
			return total;
		}

		// Are there more permutations?
		public boolean hasMore() {
			if (numLeft.compareTo(BigInteger.ZERO) == 1) {
				return true;
			} else {
				return false;
			}
		}

		// Return n! (the factorial of n)
		private static BigInteger getFactorial(int n) {
			BigInteger fact = BigInteger.ONE;
			for (int i = n; i > 1; i--) {
				fact = fact.multiply(new BigInteger(Integer.toString(i)));
			}
			return fact;
		}

		// Generate next permutation
		public int[] getNext() {

			// The first call returns the starting identity unchanged. Call only while hasMore() is
			// true. The same array is returned each time and mutated on the next call, so copy it
			// to keep it.
			if (numLeft.equals(total)) {
				numLeft = numLeft.subtract(BigInteger.ONE);
				return a;
			}

			int temp;

			// Find largest index j with a[j] < a[j+1]

			int j = a.length - 2;
			while (a[j] > a[j + 1]) {
				j--;
			}

			// Find index k such that a[k] is smallest integer
			// greater than a[j] to the right of a[j]

			int k = a.length - 1;
			while (a[j] > a[k]) {
				k--;
			}

			// Interchange a[j] and a[k]

			temp = a[k];
			a[k] = a[j];
			a[j] = temp;

			// Put tail end of permutation after jth position in increasing order

			int r = a.length - 1;
			int s = j + 1;

			// The tail after j is descending, so reversing it makes it ascending.
			while (r > s) {
				temp = a[s];
				a[s] = a[r];
				a[r] = temp;
				r--;
				s++;
			}

			numLeft = numLeft.subtract(BigInteger.ONE);
			return a;

		}
	}

	public static int RectangleArea(Rectangle r)
	{
		// isEmpty() is true when width or height is not positive, so such rectangles give 0.
		if (r.isEmpty())
			return 0;
		return Math.max(0, r.width) * Math.max(0, r.height);
	}

	/**
	 * Sorts a copy, so the caller's list keeps its order. An even size averages the two middle
	 * values: [1,2,3,4] gives 2.5.
	 */
	public static double median(ArrayList<Double> inputArr)
	{
		EbartAssertions.isTrue(!inputArr.isEmpty(), "");
		ArrayList<Double> arr = new ArrayList<Double>();
		arr.addAll(inputArr);
		Collections.sort(arr);
		if (odd(arr.size()))
		{
			int i = (arr.size() - 1) / 2;
			return (double)arr.get(i);
		}
		else
		{
			int i = arr.size() / 2 - 1;
			return ((double)arr.get(i) + (double)arr.get(i + 1))/2;
		}
	}
	
	/**
	 * Rounds to the nearest bin, then clamps to [0, nBins-1]. With 10 bins, 9.6 goes to 9 and -0.4
	 * goes to 0.
	 */
	public static int ValueToBin(int nBins, float val)
	{
		int iBin = Math.round(val);
		if (iBin >= nBins)
			iBin = nBins - 1;
		if (iBin < 0)
			iBin = 0;
		return iBin;
	}

	public static int ValueToBin(int nBins, double val)
	{
		int iBin = (int) Math.round(val);
		if (iBin >= nBins)
			iBin = nBins - 1;
		if (iBin < 0)
			iBin = 0;
		return iBin;
	}

	public static double square(double val) {
		return val*val;
	}
	public static int square(int val) {
		return val*val;
	}

}
