package com.lanbetix.numerics;

import com.lanbetix.pda.CollectionUtils.IArrayCreator;
import com.lanbetix.pda.CollectionUtils.IMapper;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Random;

public class ArrayUtils {

	public static double[] doubleZeros(int n) {
		return doubleArray(n, 0);
	}

	public static double[] doubleOnes(int n) {
		return doubleArray(n, 1);
	}

	public static double[] doubleArray(int n, double val) {
		double result[] = new double[n];
		Arrays.fill(result, val);
		return result;
	}

	public static float[] floatZeros(int n) {
		return floatArray(n, 0);
	}

	public static float[] floatOnes(int n) {
		return floatArray(n, 1);
	}

	public static float[] floatArray(int n, float val) {
		float result[] = new float[n];
		Arrays.fill(result, val);
		return result;
	}

	public static int[] intZeros(int n) {
		return intArray(n, 0);
	}

	public static int[] intOnes(int n) {
		return intArray(n, 1);
	}

	public static int[] intArray(int n, int val) {
		int result[] = new int[n];
		Arrays.fill(result, val);
		return result;
	}

	public static byte[] byteZeros(int n) {
		return byteArray(n, (byte) 0);
	}

	public static byte[] byteOnes(int n) {
		return byteArray(n, (byte) 1);
	}

	public static byte[] byteFulls(int n) {
		// (byte) 0xFF has the value -1, so every bit is set.
		return byteArray(n, (byte) 0xFF);
	}

	public static byte[] byteArray(int n, byte val) {
		byte result[] = new byte[n];
		Arrays.fill(result, val);
		return result;
	}

	/** sort key-value pairs based on key.
	 * In-place sort.
	 * @param ascending
	 * @param keys
	 * @param vals
	 */
	public static void sort(boolean ascending, double keys[], double[]...vals) {
		QuickSortWikiPedia.sort(ascending,keys,vals);
	}

	/**
	 * Creates an index that would sort x in ascending order into i.
	 * 
	 * @param i
	 *            side effect: i will be set with new index into x.
	 * @param x
	 *            side effect: x will not be modified.
	 */
	public static void sortAscendingIndex(int[] i, double[] x) {
		// Sorting a copy leaves x untouched. i is passed as the companion array and is not reset
		// to 0..n-1 here, so the caller supplies its starting contents.
		double[] cloneX = x.clone();
		QuickSortWikiPedia.sort(true, cloneX, new int[][]{i});
	}

	/**
	 * Creates an index that would sort x in descending order into i.
	 * 
	 * @param i
	 *            side effect: i will be set with new index into x.
	 * @param x
	 *            side effect: x will not be modified.
	 */
	public static void sortDescendingIndex(int[] i, double[] x) {
		double[] cloneX = x.clone();
		QuickSortWikiPedia.sort(false, cloneX, new int[][]{i});
	}

	/**
	 * Creates an index that would sort x in ascending order into i and sorts x too.
	 * 
	 * @param i
	 *            side effect: i will be set with new index into x.
	 * @param x
	 *            side effect: x will be sorted.
	 */
	public static void sortAscendingReturnIndex(int[] i, double[] x) {
		QuickSortWikiPedia.sort(true, x, new int[][]{i});
	}

	/**
	 * Creates an index that would sort x in descending order into i and sorts x too.
	 * 
	 * @param i
	 *            side effect: i will be set with new index into x.
	 * @param x
	 *            side effect: x will be sorted.
	 */
	public static void sortDescendingReturnIndex(int[] i, double[] x) {
		QuickSortWikiPedia.sort(false, x, new int[][]{i});
	}

	/**
	 * Returns an index that would sort x in ascending order.
	 * 
	 * @param x
	 *            side effect: x will not be modified.
	 * @return new array with index into x showing positions of sorted x.
	 */
	public static int[] sortAscendingIndex(double[] x) {
		return sortIndex(true, x);
	}

	/**
	 * Returns an index that would sort x in descending order.
	 * 
	 * @param x
	 *            side effect: x will not be modified.
	 * @return new array with index into x showing positions of sorted x.
	 */
	public static int[] sortDescendingIndex(double[] x) {
		return sortIndex(false, x);
	}

	/**
	 * Returns an index that would sort x in ascending order and sorts x too.
	 * 
	 * @param x
	 *            side effect: x will be sorted.
	 * @return new array with index into x showing positions of sorted x.
	 */
	public static int[] sortAscendingReturnIndex(double[] x) {
		return sortReturnIndex(true, x);
	}

	/**
	 * Returns an index that would sort x in descending order and sorts x too.
	 * 
	 * @param x
	 *            side effect: x will be sorted.
	 * @return new array with index into x showing positions of sorted x.
	 */
	public static int[] sortDescendingReturnIndex(double... x) {
		return sortReturnIndex(false, x);
	}

	/**
	 * Returns an index that would sort x in given order.
	 * 
	 * @param ascending
	 *            true for ascending.
	 * @param x
	 *            side effect: x will not be modified.
	 * @return new array with index into x showing positions of sorted x.
	 */
	public static int[] sortIndex(boolean ascending, double... x) {
		double[] cloneX = x.clone();
		// indexArray rejects a length of 0, so an empty x throws IllegalArgumentException here.
		int[] index = indexArray(x.length);
		QuickSortWikiPedia.sort(ascending, cloneX, new int[][]{index});
		return index;
	}

	/**
	 * Returns an index that would sort x in given order and sorts x too.
	 * 
	 * @param ascending
	 *            true for ascending.
	 * @param x
	 *            side effect: x will be sorted.
	 * @return new array with index into x showing positions of sorted x.
	 */
	public static int[] sortReturnIndex(boolean ascending, double... x) {
		// Unlike sortIndex, x itself is sorted as the keys.
		int[] index = indexArray(x.length);
		QuickSortWikiPedia.sort(ascending, x, new int[][]{index});
		return index;
	}

	public static final int minIndex(double... x) {
		// The scan seeds from the last element and runs downward with a strict comparison, so ties
		// go to the lowest index. Example: maxIndex {3,1,3} is 0. A NaN is picked up only when it
		// is the seed. An empty array throws ArrayIndexOutOfBoundsException.
		int ind = x.length - 1;
		double min = x[ind];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] < min) {
				min = x[i];
				ind = i;
			}
		}
		return ind;
	}

	public static final int maxIndex(double... x) {
		int ind = x.length - 1;
		double max = x[ind];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] > max) {
				max = x[i];
				ind = i;
			}
		}
		return ind;
	}

	public static final double min(double... x) {
		// The empty-array and NaN behaviour is the same as in the index variants: an empty array
		// throws, and a NaN counts only as the last element.
		double min = x[x.length - 1];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] < min) {
				min = x[i];
			}
		}
		return min;
	}

	public static final double max(double... x) {
		double max = x[x.length - 1];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] > max) {
				max = x[i];
			}
		}
		return max;
	}

	public static final int minIndex(byte x[]) {
		int ind = x.length - 1;
		byte min = x[ind];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] < min) {
				min = x[i];
				ind = i;
			}
		}
		return ind;
	}

	public static final int maxIndex(byte x[]) {
		int ind = x.length - 1;
		byte max = x[ind];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] > max) {
				max = x[i];
				ind = i;
			}
		}
		return ind;
	}

	public static final byte min(byte... x) {
		byte min = x[x.length - 1];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] < min) {
				min = x[i];
			}
		}
		return min;
	}

	public static final byte max(byte... x) {
		byte max = x[x.length - 1];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] > max) {
				max = x[i];
			}
		}
		return max;
	}

	public static final int minIndex(int x[]) {
		int ind = x.length - 1;
		int min = x[ind];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] < min) {
				min = x[i];
				ind = i;
			}
		}
		return ind;
	}

	public static final int maxIndex(int x[]) {
		int ind = x.length - 1;
		int max = x[ind];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] > max) {
				max = x[i];
				ind = i;
			}
		}
		return ind;
	}

	public static final int min(int... x) {
		int min = x[x.length - 1];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] < min) {
				min = x[i];
			}
		}
		return min;
	}

	public static final int max(int... x) {
		int max = x[x.length - 1];
		for (int i = x.length - 2; i >= 0; i--) {
			if (x[i] > max) {
				max = x[i];
			}
		}
		return max;
	}

	public static final double normalizeSumToOne(double[] x) {
		double sum = sum(x);
		// The original sum is returned, so callers can undo the scaling. Example: {1,3} becomes
		// {0.25,0.75} and 4 is returned.
		double inverseSum = 1.0 / sum;
		int i = x.length;
		while (--i >= 0) {
			x[i] *= inverseSum;
		}
		return sum;
	}

	public static final float normalizeSumToOne(float[] x) {
		float sum = sum(x);
		float inverseSum = 1f / sum;
		int i = x.length;
		while (--i >= 0) {
			x[i] *= inverseSum;
		}
		return sum;
	}

	public static final double sum(double... x) {
		double s = 0.0;
		for (int i = x.length - 1; i >= 0; i--) {
			s += x[i];
		}
		return s;
	}

	public static final float sum(float... x) {
		float s = 0f;
		for (int i = x.length - 1; i >= 0; i--) {
			s += x[i];
		}
		return s;
	}

	public static final void accumulateInPlace(double[] x) {
		final int len = x.length;
		// Runs upward so that x[i-1] already holds its running total. Example: {1,2,3} becomes
		// {1,3,6}.
		for (int i = 1; i < len; i++)
			x[i] += x[i - 1];
	}

	public static final double[] accumulate(double[] x) {
		final int len = x.length;
		double[] result = new double[len];
		// Copies first so that the caller's array keeps its values.
		System.arraycopy(x, 0, result, 0, len);
		accumulateInPlace(result);
		return result;
	}

	public static final void accumulateInPlace(float[] x) {
		final int len = x.length;
		for (int i = 1; i < len; i++)
			x[i] += x[i - 1];
	}

	public static final float[] accumulate(float[] x) {
		final int len = x.length;
		float[] result = new float[len];
		System.arraycopy(x, 0, result, 0, len);
		accumulateInPlace(result);
		return result;
	}

	public static final int sum(int x[]) {
		int k = 0;
		for (int i = x.length - 1; i >= 0; i--) {
			k += x[i];
		}
		return k;
	}

	public static final double logSumExp(double[] x) {
		double p = 0;
		// Subtracting the largest element keeps every exponent at or below 0, so exp cannot
		// overflow. Example: {1000, 1000} yields 1000 + ln 2, about 1000.693. An empty x throws
		// inside max.
		final double commonFactor = max(x);
		for (int i = x.length - 1; i >= 0; i--) {
			p += Math.exp(x[i] - commonFactor);
		}
		p = Math.log(p) + commonFactor;
		return p;
	}

	/** Interpret x as log frequencies, and change x to normalized
	probability.
	 * Returns the log of the sum of exp(x).
	 * Changes x to have the sum of 1 and to be normalized.
	 * @param x
	 * @return
	 */
	public static final double logFreqToProbability(double[] x) {
		double p = 0;
		// x holds the shifted exponentials before it is scaled. Example: {0, ln 3} becomes {0.25,
		// 0.75}, and the return value is ln 4, the log of the original normalizer.
		final double commonFactor = max(x);
		for (int i = x.length; --i >= 0;) {
			x[i] = Math.exp(x[i] - commonFactor);
			p += x[i];
		}
		// normalize x
		double pInv = 1.0 / p;
		for (int i = x.length; --i >= 0;) {
			x[i] *= pInv;
		}
		p = Math.log(p) + commonFactor;
		return p;
	}

	/**
	 * check to see if two int arrays are equals
	 * 
	 * @param a
	 *            int[]
	 * @param b
	 *            int[]
	 * @return boolean
	 */
	public static final boolean deepEquals(int[] a, int[] b) {
		if (a.length != b.length)
			return false;
		for (int i = a.length - 1; i >= 0; i--) {
			if (a[i] != b[i])
				return false;

		}
		return true;
	}

	/** creates a new array that has only the given indices from prior array.
	 * @param array
	 * @param indicesToKeep
	 * @return
	 */
	public static final double[] keepIndices(double[] array, int... indicesToKeep) {
		double[] result = new double[indicesToKeep.length];
		int i = indicesToKeep.length;
		while (--i >= 0) {
			result[i] = array[indicesToKeep[i]];
		}
		return result;
	}

	/** creates a new array that has only the given indices from prior array.
	 * @param array
	 * @param indicesToKeep
	 * @return
	 */
	public static final int[] keepIndices(int[] array, int... indicesToKeep) {
		int[] result = new int[indicesToKeep.length];
		int i = indicesToKeep.length;
		while (--i >= 0) {
			result[i] = array[indicesToKeep[i]];
		}
		return result;
	}

	/** creates a new array that has only the given indices from prior array.
	 * @param array
	 * @param indicesToKeep
	 * @return
	 */
	public static final <T> T[] keepIndices(T[] array, int... indicesToKeep) {
		// With no indices given, the same array is returned rather than a copy.
		if (indicesToKeep == null)
			return array;
		T[] result = newArray(indicesToKeep.length, array);
		int i = indicesToKeep.length;
		while (--i >= 0) {
			result[i] = array[indicesToKeep[i]];
		}
		return result;
	}

	/** creates a new array that has removed the given indices from prior array.
	 * Indices spec must be sorted and unique (Not validated here).
	 * @param array
	 * @param uniqueSortedIndicesToRemove
	 * @return
	 */
	public static final double[] removeIndices(double[] array, int... uniqueSortedIndicesToRemove) {
		double[] result = new double[array.length - uniqueSortedIndicesToRemove.length];
		int currPtr = 0;
		int nRemoved = 0;
		for (int indexToRemove : uniqueSortedIndicesToRemove) {
			// Copies the block between the previous removed index and this one. currPtr - nRemoved
			// is where that block lands in the shorter result. Example: length 5 with {1,3}
			// removed copies [0] to 0, [2] to 1, then the tail [4] to 2. Unsorted or repeated
			// indices give a negative length here, and arraycopy throws.
			System.arraycopy(array, currPtr, result, currPtr - nRemoved, indexToRemove - currPtr);
			currPtr = indexToRemove + 1;
			nRemoved++;
		}
		// Copies whatever follows the last removed index. Nothing is left when that index was the
		// final element.
		if (currPtr < array.length) {
			System.arraycopy(array, currPtr, result, currPtr - nRemoved, array.length - currPtr);
		}
		return result;
	}

	/** creates a new array that has removed the given indices from prior array.
	 * Indices spec must be sorted and unique (Not validated here).
	 * @param array
	 * @param uniqueSortedIndicesToRemove
	 * @return
	 */
	public static final int[] removeIndices(int[] array, int... uniqueSortedIndicesToRemove) {
		int[] result = new int[array.length - uniqueSortedIndicesToRemove.length];
		int currPtr = 0;
		int nRemoved = 0;
		for (int indexToRemove : uniqueSortedIndicesToRemove) {
			System.arraycopy(array, currPtr, result, currPtr - nRemoved, indexToRemove - currPtr);
			currPtr = indexToRemove + 1;
			nRemoved++;
		}
		if (currPtr < array.length) {
			System.arraycopy(array, currPtr, result, currPtr - nRemoved, array.length - currPtr);
		}
		return result;
	}

	/** creates a new array that has removed the given indices from prior array.
	 * Indices spec must be sorted and unique (Not validated here).
	 * @param array
	 * @param uniqueSortedIndicesToRemove
	 * @return
	 */
	public static final <T> T[] removeIndices(T[] array, int... uniqueSortedIndicesToRemove) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - uniqueSortedIndicesToRemove.length);
		int currPtr = 0;
		int nRemoved = 0;
		for (int indexToRemove : uniqueSortedIndicesToRemove) {
			System.arraycopy(array, currPtr, result, currPtr - nRemoved, indexToRemove - currPtr);
			currPtr = indexToRemove + 1;
			nRemoved++;
		}
		if (currPtr < array.length) {
			System.arraycopy(array, currPtr, result, currPtr - nRemoved, array.length - currPtr);
		}
		return result;
	}

	/** creates a new array that has removed the given index from prior array. 
	 * @param array
	 * @param indexToRemove
	 * @return
	 */
	public static final double[] removeIndex(double[] array, int indexToRemove) {
		double[] result = new double[array.length - 1];
		System.arraycopy(array, 0, result, 0, indexToRemove);
		System.arraycopy(array, indexToRemove + 1, result, indexToRemove, array.length - indexToRemove - 1);
		return result;
	}

	/** creates a new array that has removed the given index from prior array. 
	 * @param array
	 * @param indexToRemove
	 * @return
	 */
	public static final int[] removeIndex(int[] array, int indexToRemove) {
		int[] result = new int[array.length - 1];
		System.arraycopy(array, 0, result, 0, indexToRemove);
		System.arraycopy(array, indexToRemove + 1, result, indexToRemove, array.length - indexToRemove - 1);
		return result;
	}

	/** creates a new array that has removed the given index from prior array. 
	 * @param array
	 * @param indexToRemove
	 * @return
	 */
	public static final <T> T[] removeIndex(T[] array, int indexToRemove) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
		System.arraycopy(array, 0, result, 0, indexToRemove);
		System.arraycopy(array, indexToRemove + 1, result, indexToRemove, array.length - indexToRemove - 1);
		return result;
	}

	/** returns a new instance of a given type of array, with the specified component type and length.
	 * @param array
	 * @param length
	 * @return
	 */
	public static final <T> T[] createArrayInstance(T[] array, int length) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), length);
		return result;
	}

	/**
	 * Creates a factory for a type of array
	 * 
	 * @param sampleArray
	 *            a sample array of the desired type, not necessarily with any elements. New arrays are created with its
	 *            component type.
	 * @return
	 */
	public static final <T> IArrayCreator<T> getArrayCreator(final T[] sampleArray) {
		return new IArrayCreator<T>() {
			// Holds only a zero-length array of the same component type, so the creator does not
			// keep the caller's elements reachable.
			private final T[] m_sample = createArrayInstance(sampleArray, 0);

			public T[] createArray(int length) {
				return createArrayInstance(m_sample, length);
			}
		};
	}

	/**
	 * find indices of all elements that are true in a boolean array
	 * 
	 * @param array
	 *            boolean[]
	 * @return int[]
	 */
	public static final int[] findIndices(boolean[] array) {
		int temp[] = new int[array.length];
		int nTrue = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i])
				temp[nTrue++] = i;
		}
		// temp is sized for the case where every entry is true, and then trimmed to nTrue.
		int result[] = new int[nTrue];
		System.arraycopy(temp, 0, result, 0, nTrue);
		return result;
	}

	/** returns a subarray, that is, values from startIndex up to but not including endIndex.
	 * @param startIndex
	 * @param endIndex
	 * @return
	 */
	public static final int[] subArray(int startIndex, int endIndex, int... vals) {
		// endIndex is exclusive. Example: (1, 3, {5,6,7,8}) gives {6,7}.
		int result[] = new int[endIndex - startIndex];
		System.arraycopy(vals, startIndex, result, 0, result.length);
		return result;
	}

	/** returns column n of a matrix
	 * @param n
	 * @param matrix
	 * @return
	 */
	public static final double[] slice(int n, double[][] matrix) {
		double result[] = new double[matrix.length];
		int i = matrix.length;
		while (--i >= 0) {
			// Every row only needs length greater than n, so ragged rows are fine.
			result[i] = matrix[i][n];
		}
		return result;
	}

	/** Generates a set of indices to access a random permutation of values
	 * of another array.
	 * @param numTotalIndices Total number of indices we draw from
	 * @param numPermutedIndices The number of unique indices to generate
	 * @param src source of random numbers
	 * @return
	 */
	public static int[] permutedIndices(int numTotalIndices, int numPermutedIndices, Random src) {
		double[] dummy = new double[numTotalIndices];
		int i = dummy.length;
		while (--i >= 0) {
			dummy[i] = src.nextDouble();
		}
		// Sorting independent uniform keys yields a uniformly random ordering of 0..n-1. Asking
		// for more indices than numTotalIndices fails in subArray.
		int[] sortIndex = sortDescendingIndex(dummy);
		return subArray(0, numPermutedIndices, sortIndex);
	}

	public static int[] permutedIndices(int numIndices, Random src) {
		double[] dummy = new double[numIndices];
		int i = dummy.length;
		while (--i >= 0) {
			dummy[i] = src.nextDouble();
		}
		int[] sortIndex = sortDescendingIndex(dummy);
		return sortIndex;
	}

	public static int[] permutedIndices(int numIndices) {
		return permutedIndices(numIndices, new Random());
	}

	/** applies an index array to a values array in-place, so that vals[i] receives the old vals[index[i]].
	 * @param index permutation of the indices of vals
	 * @param vals int[] array the same size as index
	 */
	public static void applyPermutation(int index[], int vals[]) {
		// Visited entries are marked by negating their index values.
		// We apply the permutation one place at a time, by first saving off
		// the first value, then moving over and repeats until we get back
		// to the original index.
		int valWithoutHome = -1; // meaningless default value.
		for (int scanIndex = 0; scanIndex < index.length; scanIndex++) {
			// A value of 0 can't carry the negative "visited" mark, because -0 == 0, so the test
			// is > 0 rather than >= 0. This still covers every entry: if index[0] is 0, position 0
			// is a fixed point; otherwise the cycle through position 0 is walked when scanIndex is
			// 0, and that cycle includes the one entry whose value is 0.
			if (index[scanIndex] > 0) {
				int srcIndex = index[scanIndex];
				int destIndex = scanIndex;
				if (srcIndex != destIndex) {
					// save off first value with no home.
					valWithoutHome = vals[scanIndex];
					// Walks one cycle of the permutation, pulling each value from its source slot.
					// Example: index {2,0,1}, vals {a,b,c} gives vals {c,a,b}. Each visited slot
					// stores the negated original index, so the final flip restores index exactly.
					while (srcIndex != scanIndex) {
						vals[destIndex] = vals[srcIndex];
						index[destIndex] = -srcIndex;
						destIndex = srcIndex;
						srcIndex = index[destIndex];
					}
					// finished order;
					vals[destIndex] = valWithoutHome;
					index[destIndex] = -srcIndex;
				} else {
					// Order is already correct for this entry.
					// Mark as correct.
					index[destIndex] = -destIndex;
				}
			}
		}
		// finished, so flip all index values so our original input is
		// unmodified by this routine.
		for (int scanIndex = 0; scanIndex < index.length; scanIndex++) {
			// Every entry is either negated during a cycle or was 0, so negating everything
			// returns index to the caller's values. index must be a true permutation of
			// 0..length-1, or the cycle walk can fail to end.
			index[scanIndex] = -index[scanIndex];
		}
	}

	public static int[] shuffle(int numIndices) {
		int[] result = indexArray(numIndices);
		shuffle(result);
		return result;
	}

	public static void shuffle(int[] array) {
		shuffle(array, new Random());
	}

	public static int[] indexArray(int numIndices) {
		if (numIndices <= 0)
			throw new IllegalArgumentException("Number of elements must be positive for indexArray: " + numIndices);
		int[] result = new int[numIndices];
		while (--numIndices >= 0) {
			result[numIndices] = numIndices;
		}
		return result;
	}

	public static void shuffle(int[] array, Random rng) {
		int n = array.length;
		// This is Fisher-Yates. k ranges over 0..n inclusive, so an element may stay where it is,
		// and slot 0 needs no draw of its own.
		while (--n > 0) {
			int k = rng.nextInt(n + 1);
			int temp = array[n];
			array[n] = array[k];
			array[k] = temp;
		}
	}

	public static void main(String[] args) {
		int x[] = new int[] { 2, 5, 3, 9, 4, 1 };
		System.out.println(Arrays.toString(x));
		for (int i = 0; i < 10; i++) {
			int y[] = x.clone();
			shuffle(y);
			System.out.println(Arrays.toString(y));
		}

	}

	/**
	 * Multiplies all the elements of the input array to the factor. The array will be changed instead of returning new array, for
	 * efficient data processing.
	 * 
	 * @param data
	 * @param factor
	 */
	public static void multiplyToElements(double data[], double factor) {
		// if factor is one the do nothing
		if (factor == 1.0)
			return;
		// if factor is zero then fill data with zeros.
		if (factor != 0.0)
			for (int i = data.length; --i >= 0;)
				data[i] *= factor;
		else
			Arrays.fill(data, 0);
	}

	/**
	 * Multiplies all the elements of the input array to the factor. The array will be changed instead of returning new array, for
	 * efficient data processing.
	 * 
	 * @param data
	 * @param factor
	 */
	public static void multiplyToElements(float[] data, double factor) {
		// if factor is one the do nothing
		if (factor == 1.0)
			return;
		// if factor is zero then fill data with zeros.
		if (factor != 0.0)
			for (int i = data.length; --i >= 0;)
				data[i] *= factor;
		else
			Arrays.fill(data, 0);
	}

	/**
	 * Multiplies all the elements of the input array to the factor. The array will be changed instead of returning new array, for
	 * efficient data processing.
	 * 
	 * @param data
	 * @param factor
	 */
	public static void multiplyToElements(int data[], double factor) {
		// if factor is one the do nothing
		if (factor == 1.0)
			return;
		// if factor is zero then fill data with zeros.
		if (factor != 0.0)
			for (int i = data.length; --i >= 0;)
				data[i] *= factor;
		else
			Arrays.fill(data, 0);
	}

	/**
	 * Adds a constant to each element. The array will be changed instead of returning new array, for efficient data processing.
	 * 
	 * @param data
	 * @param add
	 */
	public static void addToElements(int data[], int add) {
		// Returning early for 0 skips an otherwise pointless pass.
		if (add == 0)
			return;
		for (int i = data.length; --i >= 0;)
			data[i] += add;
	}

	/**
	 * Adds a constant to each element. The array will be changed instead of returning new array, for efficient data processing.
	 * 
	 * @param data
	 * @param add
	 */
	public static void addToElements(double data[], double add) {
		if (add == 0.0)
			return;
		for (int i = data.length; --i >= 0;)
			data[i] += add;
	}

	/**
	 * Replaces the elements of the array by their square.
	 * 
	 * @param data
	 */
	public static void computeElementSquares(int data[]) {
		for (int i = data.length; --i >= 0;)
			data[i] *= data[i];
	}

	/**
	 * Replaces the elements of the array by their square.
	 * 
	 * @param data
	 */
	public static void computeElementSquares(double data[]) {
		for (int i = data.length; --i >= 0;)
			data[i] *= data[i];
	}

	/** create a histogram with the indicated boundaries. E.g., the boundaries
	 *  0,1,2,3 will be put into 6 bins as follows: 
	 *  x &lt; 0       : 0
	 *  x = 0       : 1
	 *  0 &lt; x &le; 1  : 2
	 *  1 &lt; x &le; 2  : 3
	 *  2 &lt; x &le; 3  : 4
	 *  3 &lt; x       : 5
	 * @param data
	 * @param sortedRange
	 * @return
	 */
	public static long[] histogram(int[] data, int... sortedRange) {
		// Two extra bins hold values below the first boundary and values above the last. Counts
		// are long so that large inputs cannot overflow them.
		long[] hist = new long[sortedRange.length + 2];
		for (int value : data) {
			// binarySearch returns -(insertionPoint) - 1 for a miss, so -pos is insertionPoint +
			// 1. Example with boundaries 0,1,2,3: 0.5 gives -2, which is bin 2, and 1 gives 1,
			// which is also bin 2. If a boundary appears twice, either copy may match.
			int pos = Arrays.binarySearch(sortedRange, value);
			if (pos == -1) {
				hist[0]++; // element is less than sortedRange[0]
			} else if (pos < 0) {
				hist[-pos]++; // element is between sortedRange[-pos - 2] and sortedRange[-pos - 1]
			} else {
				hist[pos + 1]++; // element is exactly in index pos from sortedRange.
			}
		}
		return hist;
	}

	/** create a histogram with the indicated boundaries. E.g., the boundaries
	 *  0,1,2,3 will be put into 6 bins as follows: 
	 *  x &lt; 0       : 0
	 *  x = 0       : 1
	 *  0 &lt; x &le; 1  : 2
	 *  1 &lt; x &le; 2  : 3
	 *  2 &lt; x &le; 3  : 4
	 *  3 &lt; x       : 5
	 * @param data
	 * @param sortedRange
	 * @return
	 */
	public static double[] histogram(double[] data, double... sortedRange) {
		double[] hist = new double[sortedRange.length + 2];
		for (double value : data) {
			// Arrays.binarySearch orders NaN above every number, so a NaN value is counted in the
			// last bin.
			int pos = Arrays.binarySearch(sortedRange, value);
			if (pos == -1) {
				hist[0]++; // element is less than sortedRange[0]
			} else if (pos < 0) {
				hist[-pos]++; // element is between sortedRange[-pos - 2] and sortedRange[-pos - 1]
			} else {
				hist[pos + 1]++; // element is exactly in index pos from sortedRange.
			}
		}
		return hist;
	}

	/** create a histogram with the indicated boundaries. E.g., the boundaries
	 *  0,1,2,3 will be put into 6 bins as follows: 
	 *  x &lt; 0       : 0
	 *  x = 0       : 1
	 *  0 &lt; x &le; 1  : 2
	 *  1 &lt; x &le; 2  : 3
	 *  2 &lt; x &le; 3  : 4
	 *  3 &lt; x       : 5
	 * @param data
	 * @param sortedRange
	 * @return
	 */
	public static double[] histogram(Iterable<Double> data, double... sortedRange) {
		double[] hist = new double[sortedRange.length + 2];
		for (double value : data) {
			int pos = Arrays.binarySearch(sortedRange, value);
			if (pos == -1) {
				hist[0]++; // element is less than sortedRange[0]
			} else if (pos < 0) {
				hist[-pos]++; // element is between sortedRange[-pos - 2] and sortedRange[-pos - 1]
			} else {
				hist[pos + 1]++; // element is exactly in index pos from sortedRange.
			}
		}
		return hist;
	}

	/** returns the 0-based index of element e in the given array, or -1 if it's not there.
	 * @param element
	 * @param array
	 * @return
	 */
	public static <T> int find(Object element, T[] array) {
		// Scans from the end, so duplicates return the last match. A null element in array throws
		// NullPointerException.
		for (int i = array.length; --i >= 0;) {
			if (array[i].equals(element))
				return i;
		}
		return -1;
	}

	/** For a given array of arrays, concatenates all the arrays.
	 * The result will have the same type as one of the original arrays (e.g., if all are String arrays, then
	 * the result will be a String array).
	 * 
	 * @param <T> The base type of all the arrays
	 * @param arrays The arrays whose elements we want to concatenate
	 * @return new array of concatenated elements from each of the arrays.
	 */
	public static <T> T[] concatenate(T[]... arrays) {
		return concatenate(Arrays.asList(arrays));
	}

	public static <T> T[] concatenate(Iterable<T[]> arrays) {
		int totalSize = 0;
		T[] sample = null;
		// The first non-null array fixes the component type of the result. If every entry is null,
		// sample stays null and newArray fails. arrays is iterated twice, so it has to yield the
		// same arrays both times. Later arrays whose elements don't fit that component type make
		// arraycopy throw ArrayStoreException.
		for (T[] arr : arrays) {
			if (arr == null)
				continue;
			if (sample == null)
				sample = arr;
			totalSize += arr.length;
		}
		T[] result = newArray(totalSize, sample);
		int elementsFilled = 0;
		for (T[] arr : arrays) {
			if (arr == null || arr.length == 0)
				continue;
			System.arraycopy(arr, 0, result, elementsFilled, arr.length);
			elementsFilled += arr.length;
		}
		return result;
	}

	public static String[] concatenate(String[]... arrays) {
		int totalSize = 0;
		for (String[] arr : arrays) {
			if (arr == null)
				continue;
			totalSize += arr.length;
		}
		String[] result = new String[totalSize];
		int elementsFilled = 0;
		for (String[] arr : arrays) {
			if (arr == null || arr.length == 0)
				continue;
			System.arraycopy(arr, 0, result, elementsFilled, arr.length);
			elementsFilled += arr.length;
		}
		return result;
	}

	public static <T> T[] newArray(int length, T[] sample) {
		@SuppressWarnings("unchecked")
		T[] array = (T[]) Array.newInstance(sample.getClass().getComponentType(), length);
		return array;
	}

	public static <T, NewT> NewT[] mapArray(final T[] orig, NewT[] result, final IMapper<T, NewT> mapper) {
		if (orig == null)
			return null;
		int num = orig.length;
		// result is reused only when its length already matches. Otherwise a new array with the
		// same component type replaces it, so callers must use the returned array.
		if (result.length != orig.length) {
			@SuppressWarnings("unchecked")
			NewT[] reallocatedResult = (NewT[]) Array.newInstance(result.getClass().getComponentType(), num);
			result = reallocatedResult;
		}
		for (int i = num; --i >= 0;) {
			// map each element into the result
			result[i] = mapper.map(orig[i]);
		}
		return result;
	}

	/** Converts a given typed array of Objects into an array of their string representation.
	 * I.e., the string version of values[i] is returneds in return[i].
	 * @param values
	 * @return
	 */
	public static String[] toStringArray(Object[] values) {
		String[] stringArray = new String[values.length];
		for (int i = values.length; --i >= 0;) {
			stringArray[i] = values[i].toString();
		}
		return stringArray;
	}

	public static double product(int... iarr) {
		double p = 1.0;
		for (int i = iarr.length; --i >= 0;) {
			// Accumulating in double keeps the product from wrapping the way int would. Example:
			// (100000, 100000) gives 1e10.
			p *= iarr[i];
		}
		return p;
	}

	/**
	 * Compute and return the values of a with consecutive duplicates collapsed into one. Order of elements in the resulting
	 * array is same as their appearance in the input array. For example, a = {2,2,3,5,5,2} will result in uniq(a) = {2,3,5,2};
	 * for sorted input the result holds the distinct values.
	 * 
	 * @param a
	 * @return array of values of a without consecutive duplicates.
	 */
	public static double[] uniq(double[] a) {
		// A copy of the same length is enough, since the output is never longer than a. An empty a
		// throws at the first access. Because NaN != NaN, consecutive NaNs are all kept.
		double temp[] = Arrays.copyOf(a, a.length);
		int aindex, tempIndex;
		aindex = tempIndex = 0;
		temp[tempIndex++] = a[aindex++];
		for (; aindex < a.length; ++aindex) {
			// Compares against the last value kept, not the previous input, which is what
			// collapses runs.
			if (a[aindex] != temp[tempIndex - 1])
				temp[tempIndex++] = a[aindex];
		}
		double result[] = Arrays.copyOf(temp, tempIndex);
		return result;
	}

	/**
	 * Concatenate any number of arrays
	 * 
	 * @param arrs
	 * @return
	 */
	public static double[] concatenate(double[]... arrs) {
		int totalLength = 0;
		for (double[] a : arrs) {
			totalLength += a == null ? 0 : a.length;
		}
		double result[] = new double[totalLength];
		int filled = 0;
		for (double[] a : arrs) {
			if (a == null)
				continue;
			for (double value : a) {
				result[filled++] = value;
			}
		}
		return result;
	}

	public static double[] reverseInPlace(double[] x) {
		// With an odd length the middle element stays in place. The same array is returned.
		for (int i = 0, l = x.length - 1; i < l; i++, l--) {
			double t = x[i];
			x[i] = x[l];
			x[l] = t;
		}
		return x;
	}

	public static double[] reverse(double[] x) {
		double result[] = x.clone();
		reverseInPlace(result);
		return result;
	}

	public static double[] arithmeticRange(double start, double step, double end) {
		if (step == 0)
			throw new IllegalArgumentException("Step cannot be zero.");
		if (step < 0 && end > start)
			throw new IllegalArgumentException("End must be <= start if step is negative");
		if (step > 0 && end < start)
			throw new IllegalArgumentException("End must be >= start if step is positive");
		// The cast truncates, so end is never included. Example: start 0, step 0.5, end 2 gives 4
		// values {0, 0.5, 1, 1.5}, and end 2.2 also gives 4. Each value is start + step*i rather
		// than a running sum, so rounding error does not build up.
		int nSteps = (int) (((end - start) / step));
		double[] result = new double[nSteps];
		for (int i = nSteps; --i >= 0;) {
			result[i] = start + step * i;
		}
		return result;
	}

	public static double[] log(double[] a) {
		double result[] = new double[a.length];
		for (int i = a.length; --i >= 0;) {
			result[i] = Math.log(a[i]);
		}
		return result;
	}

	public static double[] random(Random rndsrc, int n) {
		// A null source gets a fresh unseeded Random, so results are not repeatable.
		if (rndsrc == null)
			rndsrc = new Random();
		double[] result = new double[n];
		for (int i = n; --i >= 0;) {
			result[i] = rndsrc.nextDouble();
		}
		return result;
	}

	public static byte[] intToBytes(int a[]) {
		byte[] result = new byte[a.length];
		for (int i = a.length; --i >= 0;) {
			// Only the low 8 bits are kept. Example: 300 becomes 44.
			result[i] = (byte) (a[i] & 0xFF);
		}
		return result;
	}

	public static int[] unsignedByteToInts(byte[] a) {
		int result[] = new int[a.length];
		for (int i = a.length; --i >= 0;) {
			// The mask reads the byte as unsigned. Example: (byte) -1 becomes 255.
			result[i] = a[i] & 0xFF;
		}
		return result;
	}

	public static final double logWeightedSumExp(double[] x, double[] weight) {
		double p = 0;
		final double commonFactor = max(x);
		for (int i = x.length - 1; i >= 0; i--) {
			p += weight[i] * Math.exp(x[i] - commonFactor);
		}
		p = Math.log(p) + commonFactor;
		return p;
	}

	public static double logWeightedSumExp(double[] x, float[] weight) {
		double p = 0;
		final double commonFactor = max(x);
		for (int i = x.length - 1; i >= 0; i--) {
			p += weight[i] * Math.exp(x[i] - commonFactor);
		}
		p = Math.log(p) + commonFactor;
		return p;
	}

	/** Write a matrix out as a string for pasting into Matlab.
	 * Format is [rows columns ]LF [matrix entries separated by spaces] LF...
	 *
	 * @param matrix
	 * @return
	 */
	public static String writeMatrixSpaceSeparated(double[][] matrix) {
		StringBuilder sb = new StringBuilder();
		if (matrix != null) {
			// The column count comes from the first row, so an empty outer array throws. Each
			// value is followed by a space, including the last one in a row.
			sb.append(matrix.length + " " + matrix[0].length + "\n");
			for (double[] row : matrix) {
				for (double value : row) {
					sb.append(value).append(" ");
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/** Write a matrix out as a string for pasting into Matlab.
	 * Format is [rows columns ]LF [matrix entries separated by spaces] LF...
	 *
	 * @param matrix
	 * @return
	 */
	public static String writeMatrixSpaceSeparated(float[][] matrix) {
		StringBuilder sb = new StringBuilder();
		if (matrix != null) {
			sb.append(matrix.length + " " + matrix[0].length + "\n");
			for (float[] row : matrix) {
				for (float value : row) {
					sb.append(value).append(" ");
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/** Write a matrix out as a string for pasting into Matlab.
	 * Format is [rows columns ]LF [matrix entries separated by spaces] LF...
	 *
	 * @param matrix
	 * @return
	 */
	public static String writeMatrixSpaceSeparated(int[][] matrix) {
		StringBuilder sb = new StringBuilder();
		if (matrix != null) {
			sb.append(matrix.length + " " + matrix[0].length + "\n");
			for (int[] row : matrix) {
				for (int value : row) {
					sb.append(value).append(" ");
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/** Performs in-place selection of k minimum elements in given array. In the end of method, the first k elements of array are
	 * minimum and last len-k elements are larger than those values.
	 * 
	 * @param a
	 *            The values
	 * @param kth
	 *            The kth minimum
	 * @return kth minimum
	 */
	public static double selectMinKth(double[] a, int kth) {
		if (a == null)
			return Double.NaN;
		final int len = a.length;
		if (kth < 1)
			kth = 1;
		if (kth > len)
			kth = len;
		// Partial selection sort, taking O(kth * len) steps. After pass i, a[0..i] hold the i+1
		// smallest values in order. kth is clamped to 1..len. An empty array still reaches a[-1]
		// and throws.
		for (int i = 0; i < kth; i++) {
			int minIndex = i;
			double minValue = a[i];
			for (int j = i + 1; j < len; j++) {
				if (a[j] < minValue) {
					minIndex = j;
					minValue = a[j];
				}
			}
			double tmp = a[minIndex];
			a[minIndex] = a[i];
			a[i] = tmp;
		}
		return a[kth - 1];
	}

	/**
	 * Performs in-place selection of k maximum elements in given array. In the end of method, the first k elements of array are
	 * maximum and last len-k elements are less than maximums.
	 * 
	 * @param a
	 *            The values
	 * @param kth
	 *            The kth maximum
	 * @return kth maximum
	 */
	public static double selectMaxKth(double[] a, int kth) {
		if (a == null) {
			return Double.NaN;
		}
		final int len = a.length;
		if (kth < 1)
			kth = 1;
		if (kth > len)
			kth = len;
		// Mirrors selectMinKth with the comparison reversed, so a[0..kth-1] end up holding the
		// largest values in descending order.
		for (int i = 0; i < kth; i++) {
			int maxIndex = i;
			double maxValue = a[i];
			for (int j = i + 1; j < len; j++) {
				if (a[j] > maxValue) {
					maxIndex = j;
					maxValue = a[j];
				}
			}
			double tmp = a[maxIndex];
			a[maxIndex] = a[i];
			a[i] = tmp;
		}
		return a[kth - 1];
	}
}
