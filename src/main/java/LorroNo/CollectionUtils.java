/*
 * Static helpers over ArrayList: finding the maximum and its index, in-place and elementwise
 * arithmetic on Float and Double lists, building filled lists, detecting a local maximum at the
 * centre of a plateau, odd-kernel smoothing that keeps the edges, and conversions between lists
 * and built-in arrays. Preconditions are checked with EbartAssertions, which throws a
 * RuntimeException on failure.
 */
package LorroNo;

import java.util.ArrayList;

/**
 * 
 * various commonly used algorithms
 */
public class CollectionUtils {
    
    /**
     * Searches the whole list. An empty list fails the first assertion of the range overload.
     */
    public static <T extends Comparable> int iMaxElement(ArrayList<T> arr)
    {
    	return iMaxElement(arr, 0, arr.size()-1);
    }
    
    public static <T extends Comparable> int iMaxElement(ArrayList<T> arr, int iFrom, int iTo)
    {
    	EbartAssertions.gr(arr.size(), 0, "no max for empty array");
    	EbartAssertions.ge(iFrom, 0, "");
    	EbartAssertions.le(iTo, arr.size()-1, "");
    	EbartAssertions.le(iFrom, iTo, "no max for empty search range");
    	
    	// The comparison is strict, so ties keep the earliest index: for [3,7,7,2] the result is
    	// 1.
    	int iMaxElt = iFrom;
    	T MaxElt = arr.get(iFrom);
    	
    	for (int i=iFrom+1; i <= iTo; i++) {
    		if (arr.get(i).compareTo(MaxElt) > 0) {
    			MaxElt = arr.get(i);
    			iMaxElt = i;
    		}
    	}
    	return iMaxElt;
    }
    
    public static <T extends Comparable> T MaxElement(ArrayList<T> arr, int iFrom, int iTo)
    {
    	return arr.get(iMaxElement(arr, iFrom, iTo));
    }
    
    /**
     * Uses float division, so dividing by zero yields infinities or NaN rather than an exception.
     */
    public static void ArrayDivEq(ArrayList<Float> arr, float v) {
    	for (int i=0; i < arr.size(); i++) {
    		arr.set(i, arr.get(i) / v);
    	}
    }
    
    public static void ArrayDivEq(ArrayList<Double> arr, double v) {
    	for (int i=0; i < arr.size(); i++) {
    		arr.set(i, arr.get(i) /  v);
    	}
    }
    
    public static void ArrayMulEq(ArrayList<Float> arr, float v) {
    	for (int i=0; i < arr.size(); i++) {
    		arr.set(i, arr.get(i) * v);
    	}
    }
    
    public static void ArraySubEq(ArrayList<Float> arr, float v) {
    	for (int i=0; i < arr.size(); i++) {
    		arr.set(i, arr.get(i) - v);
    	}
    }
    
    public static void ArraySubEq(ArrayList<Double> arr, double v) {
    	for (int i=0; i < arr.size(); i++) {
    		arr.set(i, arr.get(i) - v);
    	}
    }
    
    public static void ArrayAddEq(ArrayList<Float> arr, float v) {
    	for (int i=0; i < arr.size(); i++) {
    		arr.set(i, arr.get(i) + v);
    	}
    }
    
    /**
     * Multiplies position by position into a new list. The two lists must have equal sizes.
     */
    public static ArrayList<Float> ArrayMul(ArrayList<Float> arr1, ArrayList<Float> arr2) {
    	EbartAssertions.eq(arr1.size(), arr2.size(), "");
    	ArrayList<Float> ret = newArray(arr1.size(), 0.0f);
    	for (int i=0; i < arr1.size(); i++) {
    		ret.set(i, arr1.get(i) * arr2.get(i));
    	}
    	return ret;
    }
    
    public static ArrayList<Float> ArrayDiv(ArrayList<Float> arr1, ArrayList<Float> arr2) {
    	EbartAssertions.eq(arr1.size(), arr2.size(), "");
    	ArrayList<Float> ret = newArray(arr1.size(), 0.0f);
    	for (int i=0; i < arr1.size(); i++) {
    		ret.set(i, arr1.get(i) / arr2.get(i));
    	}
    	return ret;
    }
    
    // elementwise addition
    public static ArrayList<Float> ArrayAdd(ArrayList<Float> arr1, ArrayList<Float> arr2) {
    	// An empty operand acts as all zeros, so the other list comes back as a shallow copy and
    	// the size check is never reached.
    	if (arr1.isEmpty())
    		return (ArrayList<Float>)arr2.clone();
    	if (arr2.isEmpty())
    		return (ArrayList<Float>)arr1.clone();
    	
    	EbartAssertions.eq(arr1.size(), arr2.size(), "");
    	ArrayList<Float> ret = newArray(arr1.size(), 0.0f);
    	for (int i=0; i < arr1.size(); i++) {
    		ret.set(i, arr1.get(i) + arr2.get(i));
    	}
    	return ret;
    }
    
    public static ArrayList<Float> ArraySub(ArrayList<Float> arr1, ArrayList<Float> arr2) {
    	// With arr1 empty, the result is arr2 negated element by element.
    	if (arr1.isEmpty()) {
    		ArrayList<Float> neg = new ArrayList<Float>();
    		for (int i=0; i < arr2.size(); i++)
    			neg.add(-arr2.get(i));
    		return neg;
    	}
    	if (arr2.isEmpty())
    		return (ArrayList<Float>)arr1.clone();
    	
    	EbartAssertions.eq(arr1.size(), arr2.size(), "");
    	ArrayList<Float> ret = newArray(arr1.size(), 0.0f);
    	for (int i=0; i < arr1.size(); i++) {
    		ret.set(i, arr1.get(i) - arr2.get(i));
    	}
    	return ret;
    }
    
    /**
     * Every slot holds the same val reference.
     */
    public static <T> ArrayList<T> newArray(int n, T val) {
    	ArrayList<T> ret = new ArrayList<T>(n);
    	for (int i=0; i < n; i++)
    		ret.add(val);
    	return ret;
    }
    
    /**
     * Clears arr first, so earlier contents are lost and arr ends with exactly n copies of val.
     */
    public static <T> void ReinitArray(ArrayList<T> arr, int n, T val) {
    	arr.clear();
    	for (int i=0; i < n; i++)
    		arr.add(val);
    }
    
    public static<T extends Comparable> boolean bIsLocalMax(ArrayList<T> arr, int iPosition) {
    	// Steps outward past neighbours equal to arr[iPosition], so a flat run counts as one peak.
    	int iLeft = iPosition - 1;
    	
    	// skip local range around max
    	while (iLeft >= 0 && arr.get(iLeft).compareTo(arr.get(iPosition)) == 0)
    		--iLeft;
    	
    	int iRight = iPosition + 1;
    	while (iRight < arr.size() && arr.get(iRight).compareTo(arr.get(iPosition)) == 0)
    		++iRight;
    	
    	// After the skip, iLeft and iRight point at the first unequal neighbours, or just past the
    	// ends. A larger neighbour on either side rules out a maximum.
    	if (iLeft >= 0 && arr.get(iLeft).compareTo(arr.get(iPosition)) > 0)
    		return false;
    	
    	if (iRight < arr.size() && arr.get(iRight).compareTo(arr.get(iPosition)) > 0)
    		return false;
    	
    	//
    	// this is a local maximum, check if it's at the center of the constant section
    	EbartAssertions.isTrue(++iLeft >= 0, "");
    	// The ++iLeft and --iRight inside these assertions move both indices back onto the
    	// plateau's ends, and the code below needs them there.
    	EbartAssertions.isTrue(--iRight < arr.size(), "");
    	
    	// Only the middle of the plateau counts. For [1,5,5,5,2] the plateau is 1..3, so only
    	// position 2 is true. For [1,5,5,2] the integer midpoint (1+2)/2 = 1 picks the left one.
    	int iCenter = (iLeft + iRight) / 2;
    	if (iCenter == iPosition)
    		return true;
    	else
    		return false;
    }
    
    /**
     * Adds in double whatever the element type, returning 0.0 for an empty list.
     */
    public static <T extends Number> double sum(ArrayList<T> arr) {
    	double sum = 0.0;
    	for (int i=0; i < arr.size(); i++)
    		sum += arr.get(i).doubleValue();
    	return sum;
    }
    
    
    /**
     * Boxes the varargs kernel and delegates to the list overload.
     */
    public static ArrayList<Float> SmoothedArray(ArrayList<Float> arr, float... kernel) {
    	ArrayList<Float> krnl = new ArrayList<Float>();
    	for (int i=0; i < kernel.length; i++)
    		krnl.add(Float.valueOf(kernel[i]));
    	return CollectionUtils.SmoothedArray(arr, krnl);
    }
    
    
    
	// convolves with given kernel; boundary elements are copied unchanged
	public static ArrayList<Float> SmoothedArray(ArrayList<Float> arr, ArrayList<Float> kernel)
	{
		// An odd kernel has a single centre tap. rad is the number of taps on each side.
		EbartAssertions.isTrue(math.odd(kernel.size()), "");
		int rad = (kernel.size() - 1) / 2;
		
		ArrayList<Float> ret = new ArrayList<Float>();
		// The first rad elements are copied unchanged, because a full window does not fit there.
		for (int i=0; i < rad; i++)
			ret.add(arr.get(i));
		
		// kernel index j-i+rad runs from 0 to size-1 across the window. Example: arr [1,2,3,4]
		// with kernel [0.25,0.5,0.25] gives position 1 as 0.25+1+0.75 = 2, and the output is
		// [1,2,3,4].
		for (int i=rad; i <= arr.size()-1-rad; i++) {
			Float sum = 0.0f;
			for (int j=i-rad; j <= i+rad; j++) {
				sum += arr.get(j) * kernel.get(j - i + rad);
			}
			ret.add(Float.valueOf(sum));
		}
		
		// The last rad elements are copied unchanged. The size check below confirms that the three
		// parts add up to arr.size().
		for (int i=arr.size()-rad; i < arr.size(); i++)
			ret.add(arr.get(i));
		
		EbartAssertions.eq(ret.size(), arr.size(), "");
		return ret;
	}
	
	/**
	 * The Double twin of the varargs form, delegating to SmoothedDoubleArray.
	 */
	public static ArrayList<Double> SmoothedArray(ArrayList<Double> arr, double... kernel) {
    	ArrayList<Double> krnl = new ArrayList<Double>();
    	for (int i=0; i < kernel.length; i++)
    		krnl.add(Double.valueOf(kernel[i]));
    	return CollectionUtils.SmoothedDoubleArray(arr, krnl);
    }
	
	// convolves with given kernel; boundary elements are copied unchanged
	public static ArrayList<Double> SmoothedDoubleArray(ArrayList<Double> arr, ArrayList<Double> kernel)
	{
		// Same algorithm as the Float version: rad edge elements on each side are copied, and the
		// rest are weighted window sums.
		EbartAssertions.isTrue(math.odd(kernel.size()), "");
		int rad = (kernel.size() - 1) / 2;
		
		ArrayList<Double> ret = new ArrayList<Double>();
		for (int i=0; i < rad; i++)
			ret.add(arr.get(i));
		
		for (int i=rad; i <= arr.size()-1-rad; i++) {
			Double sum = 0.0;
			for (int j=i-rad; j <= i+rad; j++) {
				sum += arr.get(j) * kernel.get(j - i + rad);
			}
			ret.add(Double.valueOf(sum));
		}
		
		for (int i=arr.size()-rad; i < arr.size(); i++)
			ret.add(arr.get(i));
		
		EbartAssertions.eq(ret.size(), arr.size(), "");
		return ret;
	}
	
	public static String[] toBuiltinStringArray(ArrayList<String> in)
	{
		String[] ret = new String[in.size()];
		for (int i=0; i < in.size(); i++)
			ret[i] = in.get(i);
		return  ret;
	}
	
	// convert built-in array to array list of objects
	public static ArrayList<Integer> toArrayList(int[] arr)
	{
		// Boxes each int, keeping order.
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i=0; i < arr.length; i++)
			ret.add(Integer.valueOf(arr[i]));
		return  ret;
	}
	
	public static ArrayList<Double> toArrayList(double[] arr) 
	{
		ArrayList<Double> ret = new ArrayList<Double>();
		for (int i=0; i < arr.length; i++) {
			ret.add(Double.valueOf(arr[i]));
		}
		return  ret;
	}
	
	/**
	 * Unboxes each element in order into a new int array.
	 */
	private static int[] toIntArray(ArrayList<Integer> lst) {
		int[] ret = new int[lst.size()];
		for (int i=0; i < lst.size(); i++) {
			ret[i] = lst.get(i).intValue();
		}
		return  ret;
	}
	
	private static double[] toDoubleArray(ArrayList<Double> lst) {
		double[] ret = new double[lst.size()];
		for (int i=0; i < lst.size(); i++) {
			ret[i] = lst.get(i).doubleValue();
		}
		return  ret;
	}
	
	
}
