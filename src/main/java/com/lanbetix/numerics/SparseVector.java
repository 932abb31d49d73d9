package com.lanbetix.numerics;

import com.lanbetix.pda.util.XMLGenFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Scanner;

/**
 * Represents a vector much larger than we can (or would care to) store explicitly.
 * As such, we store values only for indices where a value other than a general default
 * is known. For any index we have not explicitly stored for, get(index) returns the default. 
 */
public class SparseVector implements Serializable, Cloneable 
{
	private static final long serialVersionUID = -557077946781147962L;

	private double m_defaultValue;
	private int m_maxDim;
	//explicit vector index and values arrays. must be in parallel and sorted with index
	@XStreamConverter(SingleValueIntArrayConverter.class)
	private int[] m_index;
	@XStreamConverter(SingleValueDoubleArrayConverter.class)
	private double[] m_values;
	
	/**
	 * Basic constructor.
	 * 
	 * Provide a positive dim and a defaultValue. values may be null or empty.
	 * 
	 * Each element of values is an (index, value) pair; the pairs are sorted by index
	 * on construction. As such, be aware of the internal ordering and
	 * internal representation.
	 * @param dim
	 * @param defaultValue
	 * @param values values[i] is the pair (index, value)
	 */
	public SparseVector(int dim, double defaultValue, double[][] values) {
		if(dim > 0) m_maxDim = dim;
		else throw new IllegalArgumentException("SparseVector must have positive dimensionality");
		System.err.println("Creating sparse vector");
		
		m_defaultValue = defaultValue;
		m_maxDim = dim;
		
		if(values == null || values.length == 0) {
			// Empty arrays rather than null, so get(), the loops and clone() work with no stored
			// values.
			m_index = new int[0];
			m_values = new double[0];
			return;
		}
		
		int N = values.length;
		m_index = new int[N];
		m_values = new double[N];
		int i = 0;
		int index;
		// Sorts the caller's array in place. Indices are truncated to int before comparing.
		// Ascending order is what lets get() use binary search on m_index.
		Arrays.sort(values, new Comparator<double[]>() {
			//Overridden to sort based on pair[0] in ascending order.
			@Override public int compare(double[] o1, double[] o2) {
				int index1 = (int)o1[0];
				int index2 = (int)o2[0];
				return index1 - index2;
			}
		});

		for(double[] pair : values) {
			index = (int)pair[0];
			if(index < 0 || index >= m_maxDim) throw new IllegalArgumentException("Index " + index +" exceeds bounds [0," + m_maxDim + ").");
			m_index[i] = (int)pair[0];
			m_values[i] = pair[1];
			i++;
		}
	}
		
	/**
	 * Returns a new sub-array of this sparse vector using the given indices. Note that this is simply
	 * a dense array and hence an internal representation of the sub array will not be maintained; solely
	 * the sub array values are returned <i>without compression</i>.
	 * @param indicesWanted Array of indices of values to pull out.
	 * @return Array values of the requested indices. Note that no compression of this array is done.
	 */
	public double[] subArray(int... indicesWanted) {
    	if(indicesWanted == null || indicesWanted.length == 0) return new double[0];
    	double[] out = new double[indicesWanted.length];
    	int outIndex = 0;
    	// Indices not stored, including ones outside [0, dim), give the default value.
    	for(int i : indicesWanted) out[outIndex++] = get(i);
    	return out; 
    }

	/**
	 * 
	 * @param i
	 * @return The value of the vector at index i, or the default value, if unknown.
	 */
	public double get(int i)
	{
		// Needs m_index sorted ascending. A negative result means the index is not stored, which
		// includes any index outside [0, dim).
		int where = Arrays.binarySearch(m_index, i);
		return (where < 0) ? m_defaultValue : m_values[where];
	}
	
	/**
	 * Multiply all the elements by d.
	 * @param d
	 */
	public void multiply(double d) {
		// The default is scaled too, so get() stays consistent for unstored indices.
		m_defaultValue *= d;
		int i = m_values.length;
		while(--i >= 0) m_values[i] *= d; 
	}
	
	/**
	 * Negate all elements
	 */
	public void negate() {
		m_defaultValue = -m_defaultValue;
		int i = m_values.length;
		while(--i >= 0) m_values[i] = -m_values[i];
	}

	/**
	 * Implement a dot product $<a,b> = a * b^T$
	 * @param v a.k.a. b in $<a,b> = a * b^T$
	 * @return the dot product of this (a) and v(b)
	 */
	public double dotProduct(SparseVector v) {
		double sum = 0;
	    //the dimensions must match; the index arrays are assumed to be sorted
		if(v.m_maxDim == this.m_maxDim) ;
		else throw new IllegalArgumentException("Vector dimensions must match: " + v.m_maxDim+" != " + this.m_maxDim);
		
		int[] v_index = v.m_index;
		double[] v_values = v.m_values;
		double v_defaultValue = v.m_defaultValue;
		
		int N = m_index.length;
		int vN = v_index.length;
		int ptr = 0;
		int vptr = 0;
		int i, vi;
		
		//initialize it to the total vector length, as each contribution (corresponding to a nonvalued dim 
		//will corresponding to a number of dimension equal to here, as the value is attributable explicitly
		//to the dim's default, not to any interaction with any other vector's value for that dim.
		int numDefaultFills = m_maxDim;
		
		while(ptr < N && vptr < vN) {
			i = m_index[ptr];
			vi = v_index[vptr];
			if (i == vi) {
				sum += m_values[ptr++] * v_values[vptr++];
				numDefaultFills--;
			} else if (i < vi) { 
				sum += m_values[ptr++] * v_defaultValue;
				numDefaultFills--;
			} else {//(i > vi)
				sum += m_defaultValue * v_values[vptr++];
				numDefaultFills--;
			}
		}
		
		//finish up to make sure that any default values supplied get applied, even if other vector runs out.
		//if either array has exhausted, the extra values from the other *should* automatically be equal to [endvalue * other default]
		
		//only if v_defaultValue != 0.0
		if(v_defaultValue != 0.0) while(ptr < N) {
			sum += m_values[ptr++] * v_defaultValue;
			numDefaultFills--;
		}
		//only if m_defaultValue != 0.0
		if(m_defaultValue != 0.0) while(vptr < vN) {
			sum += m_defaultValue * v_values[vptr++];
			numDefaultFills--;
		}
		
		//finally, get the default values
		sum += numDefaultFills * m_defaultValue * v_defaultValue;
		return sum;
	}	
		
	/**
	 * Removes all explicitly stored values which are equal to the default
	 */
	public void shrinkSize() {
		shrinkSize(0.0);
	}
	
	/**
	 * Removes all explicitly stored values which are within epsilon of the default
	 */
	public void shrinkSize(double epsilon) {		
		int nValidDimensions = m_index.length;
		int i = m_index.length;
		double diff;
		//invalidate all the ones which either neither exceed the epsilon when negative or positive
		while(--i >= 0) {
			diff = m_values[i] - m_defaultValue;
			// Same as |diff| <= epsilon. With epsilon 0 only values exactly equal to the default
			// are dropped, and a NaN value is always kept.
			if(diff <= epsilon && -diff <= epsilon) {//both are necessary as we're roughly measuring a difference
				// -1 marks the entry for removal. The constructor only accepts indices of 0 or
				// more, so -1 never clashes with a real index.
				m_index[i] = -1;
				nValidDimensions--;
			}
		}
		int[] newIndex = new int[nValidDimensions];
		double[] newValue = new double[nValidDimensions];
		
		//fill in remaining values
		i = m_index.length;
		// Walks backwards and fills the new arrays from their end, so the surviving indices stay
		// in ascending order.
		while(--i >= 0) {
			if(m_index[i] >= 0) {
				nValidDimensions--;
				newIndex[nValidDimensions] = m_index[i];
				newValue[nValidDimensions] = m_values[i];
			}
		}
		
		m_index = newIndex;
		m_values = newValue;
	}
	
	@Override
	public SparseVector clone() throws CloneNotSupportedException {
		// The arrays are copied because shrinkSize, multiply and negate change them in place, and
		// the copy must not share them with the original.
		SparseVector v = (SparseVector) super.clone();
		v.m_index = m_index.clone();
		v.m_values = m_values.clone();
		return v;
	}
	
	//XXX Are we also gonna add APIs for + - * / etc and/or multiply() and its ilk? Note that default values between
	//vectors will have to be considered.
	
	///==========///
	/// HELPERS  ///
	///==========///
	
	/**
	 * @param svs
	 * @return The union of all the indices of the provided vectors.
	 */
	public static int[] unionOfIndices(Iterable<SparseVector> svs) 
	{
		BitSet indices = new BitSet();
		for(SparseVector sv : svs) {
			for(int index : sv.m_index) indices.set(index);
		}
		
		int size = indices.cardinality();
		int[] indexArray = new int[size];
		int nextIndex = 0;
		for(int i = 0; i < size; i++) {
			nextIndex = indices.nextSetBit(nextIndex);
			if(nextIndex < 0) break;
			indexArray[i] = nextIndex;
			nextIndex ++; //increment to avoid finding the same index in the next go round
		}
		
		return indexArray;
	}
	
	/**
	 * @param svs
	 * @return An empty 0-vector with indices representing the union of the
	 * indices of the given SparseVector's.
	 */
	public static SparseVector zeroedUnionVector(SparseVector... svs) {
		return zeroedUnionVector(Arrays.asList(svs));
	}

	/**
	 * @param svs
	 * @return An empty 0-vector with indices representing the union of the
	 * indices of the given SparseVector's.
	 */
	public static SparseVector zeroedUnionVector(Iterable<SparseVector> svs) {
		BitSet indices = new BitSet();
		int maxDim = 0;
		for(SparseVector sv : svs) {
			maxDim = (maxDim < sv.m_maxDim) ? sv.m_maxDim : maxDim;
			for(int index : sv.m_index) {
				indices.set(index);
			}
		}
		
		int size = indices.cardinality();
		int[] indexArray = new int[size];
		int nextIndex = 0;
		// nextSetBit returns indices in ascending order, so the union array stays sorted for the
		// binary searches done by callers.
		for(int i = 0; i < size; i++) {
			nextIndex = indices.nextSetBit(nextIndex);
			if(nextIndex < 0) break;
			indexArray[i] = nextIndex;
			nextIndex ++; //increment to avoid finding the same index in the next go round
		}
		
		// With no input vectors maxDim stays 0, and the constructor throws
		// IllegalArgumentException. The arrays are replaced directly afterwards, skipping the
		// constructor's checks.
		SparseVector output = new SparseVector(maxDim, 0.0, new double[0][2]);
		output.m_index = indexArray;
		output.m_values = new double[indexArray.length];
		Arrays.fill(output.m_values, 0.0);
		return output;
	}	
	
	public static SparseVector sum(SparseVector... svs) {
		return sum(Arrays.asList(svs));
	}
	
	public static SparseVector sum(Iterable<SparseVector> svs) {
		SparseVector result = zeroedUnionVector(svs);
		
		int[] resultIndexArray = result.m_index;
		double[] resultValArray = result.m_values;		
		int index, resultIndex, i;
		double val;
		
		for(SparseVector sv : svs) {
			// With a zero default, only the stored entries change the sum. Otherwise every union
			// index gets sv.get(), which is the default where sv stores nothing, and the default
			// also adds into the result's default.
			if(sv.m_defaultValue == 0.0) {
				i = sv.m_index.length;
				while(--i >= 0) {
					index = sv.m_index[i];
					val = sv.m_values[i];
					resultIndex = Arrays.binarySearch(resultIndexArray, index);
					// Holds because the result's indices are the union of every input's stored
					// indices.
					assert resultIndex >= 0;
					resultValArray[resultIndex] += val;
				}
			} else {//add the default values to the total
				result.m_defaultValue += sv.m_defaultValue;
				//fill in those known for this vector
				i = resultValArray.length;
				while(--i >= 0) resultValArray[i] += sv.get(resultIndexArray[i]);
			}
		}

		
		return result;
	}

	/**
	 * @param w weight of the i-th SparseVector. The order corresponds to the SparseVector array iteration.
	 * @param svs
	 * @return The weighted mean of the vectors with the weight w[i] associated with svs[i].
	 * @see {@link #sum(Iterable)}, {@link #sum(SparseVector...)} 
	 */
	public static SparseVector weightedMean(double[] w, SparseVector[] svs) {
		// w is indexed by position in svs, so w needs at least svs.length entries.
		SparseVector result = zeroedUnionVector(svs);
		
		int[] resultIndexArray = result.m_index;
		double[] resultValArray = result.m_values;		
		int index, resultIndex, i, j;
		double val, weight;
		
		j = svs.length;
		while(--j >= 0) {
			SparseVector sv = svs[j];
			weight = w[j];
			if(Double.isNaN(weight)) System.out.println("NaN weight");
			// A zero weight adds nothing, but it still counts in the total weight below.
			if(weight == 0.0) continue; //we're multiplying it by 0 to add it, so skip it.
			if(sv.m_defaultValue == 0.0) {
				i = sv.m_index.length;
				while(--i >= 0) {
					index = sv.m_index[i];
					val = sv.m_values[i];
					resultIndex = Arrays.binarySearch(resultIndexArray, index);
					assert resultIndex >= 0;
					resultValArray[resultIndex] += weight * val;
				}
			} else {//add the default values to the total
				result.m_defaultValue += weight * sv.m_defaultValue;
				//fill in those known for this vector
				i = resultValArray.length;
				while(--i >= 0) resultValArray[i] += weight * sv.get(resultIndexArray[i]);
			}
		}		

		// The divisor is the total over all of w, including the skipped zero weights. If that
		// total is 0, the weighted sum is returned without scaling.
		double totalWeight = ArrayUtils.sum(w);
		// multiply scales the default as well, so unstored indices are averaged too.
		if(totalWeight != 0) result.multiply(1.0/totalWeight);
		return result;
	}
	
	/**
	 * Returns the sparse representation of the product through all of the given <code>svs</code> SparseVectors.
	 * Note that any combination of 0s will result in 0, so note that the default vector will be only 1s
	 * if none of the SparseVector's have a default value of 0.
	 * @param svs
	 * @return The product through all of the svs SparseVectors.
	 */
	public static SparseVector product(SparseVector... svs) {
		return product(Arrays.asList(svs));
	}	
	
	/**
	 * Returns the sparse representation of the product through all of the given <code>svs</code> SparseVectors.
	 * Note that any combination of 0s will result in 0, so note that the default vector will be only 1s
	 * if none of the SparseVector's have a default value of 0.
	 * @param svs
	 * @return The product through all of the svs SparseVectors.
	 */
	public static SparseVector product(Iterable<SparseVector> svs) {
		SparseVector result = zeroedUnionVector(svs);
		
		int[] resultIndexArray = result.m_index;
		double[] resultValArray = result.m_values;
		int index, resultIndex, i;
		double val;
		
		//fill the result with 1
		Arrays.fill(resultValArray, 1.0);
		result.m_defaultValue = 1.0; //so the default value after must be 1 * 1 for all the provided vectors
		
		//determine if we need to do a shrinkSize, i.e. if any vector has a 0 default, then we can leave out the 0's in the results.
		boolean compressionNeeded = false;
		
		for(SparseVector sv : svs) {
			if(sv.m_defaultValue == 0.0) compressionNeeded = true;
			// A default of 1 leaves unstored positions unchanged, so only the stored entries need
			// multiplying in.
			if(sv.m_defaultValue == 1.0) {
				i = sv.m_index.length;
				while(--i >= 0) {
					index = sv.m_index[i];
					val = sv.m_values[i];
					resultIndex = Arrays.binarySearch(resultIndexArray, index);
					assert resultIndex >= 0;
					resultValArray[resultIndex] *= val;
				}
			} else {//multiply the default values into the total
				// Here every union index is multiplied by sv.get(), so indices sv does not store
				// take its default.
				result.m_defaultValue *= sv.m_defaultValue;
				//fill in those known for this vector
				i = resultValArray.length;
				while(--i >= 0) resultValArray[i] *= sv.get(resultIndexArray[i]);
			}
		}
		
		// A zero default in any input makes the result's default 0. shrinkSize then drops stored
		// entries that are exactly 0.
		if(compressionNeeded) result.shrinkSize();
		
		return result;
	}
	
	
	/**
	 * @param a
	 * @param b
	 * @return A new vector which is the difference: a-b
	 */
	public static SparseVector diff(SparseVector a, SparseVector b) {
		SparseVector result = zeroedUnionVector(a, b);
		
		int[] resultIndexArray = result.m_index;
		double[] resultValArray = result.m_values;		
		int index, resultIndex, i;
		double val;
				
		// Same union approach as sum(): a zero default touches only stored entries, and a nonzero
		// one adds into every union index and into the default.
		if(a.m_defaultValue == 0.0) {
			i = a.m_index.length;
			while(--i >= 0) {
				index = a.m_index[i];
				val = a.m_values[i];
				resultIndex = Arrays.binarySearch(resultIndexArray, index);
				assert resultIndex >= 0;
				resultValArray[resultIndex] += val;
			}
		} else {//add the default values to the total
			result.m_defaultValue += a.m_defaultValue;
			//fill in those known for this vector
			i = resultValArray.length;
			while(--i >= 0) resultValArray[i] += a.get(resultIndexArray[i]);
		}
		
		if(b.m_defaultValue == 0.0) {
			i = b.m_index.length;
			while(--i >= 0) {
				index = b.m_index[i];
				val = b.m_values[i];
				resultIndex = Arrays.binarySearch(resultIndexArray, index);
				assert resultIndex >= 0;
				resultValArray[resultIndex] -= val;
			}
		} else {//subtract the default values from the total
			result.m_defaultValue -= b.m_defaultValue;
			//fill in those known for this vector
			i = resultValArray.length;
			while(--i >= 0) resultValArray[i] -= b.get(resultIndexArray[i]);
		}		
			
		return result;
	}
	
	public static class SingleValueIntArrayConverter implements Converter {

		@Override
		public void marshal(Object value, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			int[] arr = (int[])value;
			writer.startNode("length");
			// unmarshal reads the length node first and relies on it coming before elements.
			writer.setValue("" + arr.length);
			writer.endNode();

			writer.startNode("elements");
			// Written in the form "[1, 2, 3]". The reader's delimiter strips the brackets, commas
			// and spaces.
			writer.setValue(Arrays.toString(arr));
			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader,
				UnmarshallingContext context) {
			reader.moveDown();

			// A non-numeric length throws NumberFormatException.
			int length = Integer.valueOf(reader.getValue());
			int[] arr = new int[length];
			reader.moveUp();

			reader.moveDown();

			String str = reader.getValue();

			Scanner sc = new Scanner(str);
			sc.useDelimiter("[\\s\\[\\],]+");

			int currentIndex = 0;
			// leave last one for no-delim parse
			while(sc.hasNextInt() && (currentIndex < length-1)) {
				arr[currentIndex++] = sc.nextInt();
			}
			// Nothing is read for length 0. If fewer tokens are present than length, nextInt
			// throws NoSuchElementException.
			if(length > 0) arr[currentIndex++] = sc.nextInt();
			reader.moveUp();
			
			return arr;						
		}

		@Override
		public boolean canConvert(Class type) {
			return type.equals(int[].class);
		}
		
	}
	
	public static class SingleValueDoubleArrayConverter implements Converter {

		@Override
		public void marshal(Object value, HierarchicalStreamWriter writer,
				MarshallingContext context) {
			
			double[] arr = (double[])value;
			writer.startNode("length");
			writer.setValue("" + arr.length);
			writer.endNode();

			writer.startNode("elements");
			writer.setValue(Arrays.toString(arr));
			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader,
				UnmarshallingContext context) {
			reader.moveDown();

			int length = Integer.valueOf(reader.getValue());
			double[] arr = new double[length];
			reader.moveUp();

			reader.moveDown();

			String str = reader.getValue();

			Scanner sc = new Scanner(str);
			sc.useDelimiter("[\\s\\[\\],]+");
			
			int currentIndex = 0;
			// leave last one for no-delim parse
			while(sc.hasNextDouble() && (currentIndex < length-1)) {
				arr[currentIndex++] = sc.nextDouble();
			}
			// Skipped for length 0. Missing tokens make nextDouble throw NoSuchElementException.
			if(length > 0) arr[currentIndex++] = sc.nextDouble();
			reader.moveUp();

			return arr;					
		}

		@Override
		public boolean canConvert(Class type) {
			return type.equals(double[].class);
		}
		
	}

	public static void main(String[] args) 
	{
		String str = "[1, 23, 1116, 25633, 25699]";
		double[] arr = new double[5];
		int length = arr.length;
		Scanner sc = new Scanner(str);
		sc.useDelimiter("[\\s\\[\\],]+");
		
		int currentIndex = 0;
		// leave last one for no-delim parse
		while(sc.hasNextDouble() && (currentIndex < length-1)) {
			arr[currentIndex++] = sc.nextDouble();
		}
		arr[currentIndex++] = sc.nextDouble();
		
		// v1 has default 1 and v2 default 0, so the two dot products exercise both tail branches
		// in dotProduct.
		SparseVector v1 = new SparseVector(100000, 1.0, new double[][]{{1,2},{23,2},{1116,2},{25633,2},{25699,2}});
		SparseVector v2 = new SparseVector(100000, 0.0, new double[][]{{0,30},{23,3},{1117,3},{25633,3},{29000,3}});
		
		System.out.println(v1.dotProduct(v2));
		System.out.println(v2.dotProduct(v1));
		
		XStream xtr = XMLGenFactory.getGenerator();
		// The field converters apply only after the annotations are processed.
		xtr.processAnnotations(SparseVector.class);
		System.out.println(xtr.toXML(v1));
		SparseVector v3 =(SparseVector) xtr.fromXML(xtr.toXML(v1));
		System.out.println(xtr.toXML(v3));
	}

}
