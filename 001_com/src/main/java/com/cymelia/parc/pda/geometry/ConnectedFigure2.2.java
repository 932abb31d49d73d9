package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.IntVector;
import java.util.Vector;

import jigl.image.BinaryImage;

public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox {

	// contours as Vector of CurveArray
	protected Vector<CurveArray> m_contours = new Vector<CurveArray>(1); 
	
	// spines as Vector of Spine
	protected Vector<Spine> m_spines = new Vector<Spine>(1); 

	// junctions as Vector of Junction
	protected Vector<Junction> m_junctions = new Vector<Junction>(); 

	// ends as Vector of Junction, each will be 0, 1 or 2 items long
	protected Vector<Junction> m_ends = new Vector<Junction>(2); 

	// probability distribution over figure types [as computed by classification, e.g.]
	protected float[] m_f_classificationDistribution;

	
	/**
	 * Mutable counter passed by reference so the per-pixel helpers can open new labels. It starts
	 * at 0, so the first label handed out is 1.
	 */
	static class CCLabel {
		int val = 0;
	}
	
	/**
	 * Labels 4-connected regions of equal value, background included, so every pixel gets a label.
	 * Two row buffers hold the previous row's values and labels. After merging, labels run from 1
	 * to the number of regions. Requires width >= 1 and in.length >= width*height.
	 */
	public static int[] label4cc(
		int[] in, 
		int width,
		int height)
	{
		int[] out = new int[in.length];
		
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// prime the top row
		decodeRow(in, I1, 0, 0, width);
		// The first pixel has no left or upper neighbour, so it always opens label 1.
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++)  
		{
		    int v2 = I1[i-1];
		    int l2 = O1[i-1];
		    // The top row has no row above, so the left pixel stands in for both neighbours and no
		    // equivalence can be recorded.
		    label4Pixel(i, label, I1[i], v2, v2, l2, l2, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			for (int i = 0; i < width; i++) {
				int v0 = I2[i];
				int v1 = I1[i];
				int l1 = O1[i];
				if (i == 0) {
					// At the left edge the pixel above stands in for the missing left neighbour.
					label4Pixel(i, label, v0, v1, v1, l1, l1, ec1, ec2, O2);
				} else {
					int v2 = I2[i-1];
					int l2 = O2[i-1];
					label4Pixel(i, label, v0, v1, v2, l1, l2, ec1, ec2, O2);
				}
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			// After the swap, I1 and O1 hold the row just finished, which becomes the row above
			// for the next pass.
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				O[i] = lut[O[i]];
			}
			encodeRow(out, O, 0, j, width);
		}
		
		return out;
	}
	
	/**
	 * Every outcome of the two tests assigns O[i], so every pixel gets a label of at least 1. Two
	 * different labels can meet only when the pixel matches both above and left, and that is the
	 * only case recorded as an equivalence.
	 */
	final static void label4Pixel(
			int i, 
			CCLabel label, 
			int v0, int v1, int v2, 
			int l1, int l2,
			IntVector ec1, IntVector ec2,
			int[] O)
	{
		if (v0 != v1 && v0 != v2) {
			O[i] = ++label.val;
		} else 	if (v0 == v1 && v0 == v2) {
			O[i] = l2;
			if (l1 != l2) {
				ec1.addElement(l1);
				ec2.addElement(l2);
			}
		} else if (v0 == v1) {
			O[i] = l1;
		} else if (v0 == v2) {
			O[i] = l2;
		}
	}
	
	
	/** Copy row y of 'I', starting at x, into the beginning of 'O'.
	 * @param I
	 * @param O
	 * @param x
	 * @param y
	 * @param width of I
	 */
	static void decodeRow(
			int[] I,
			int[] O,	/** the array we will write into */
			int x,		/** x to read from in *I*, i.e. x of (x,y) in I */
			int y,		/** y to index into *I* array */
			int width)	/** width of the image (so we can index into in) - this is for I array */
	{
		// Copies O.length values, so O must be exactly one row long.
		System.arraycopy(I, y*width+x, O, 0, O.length);
	}
	
	static void encodeRow(
			int[] O,
			int[] I,	/** the array we want to write from */
			int x,		/** where we want to write from *in* array, i.e. x of (x,y) in *out* array */
			int y,		/** index into *O* array */
			int width)	/** width of the image (so we can index into out) - this is for O array */
	{
		// copy row from *in* array to *out* matrix at (x,y)
		System.arraycopy(I, 0, O, y*width+x, I.length);
	}
	
	
	
	public static int[] label4cc(
			byte[] in, 
			int width,
			int height)
	{		
		// The maximum label is computed and then discarded.
		int[] i_dummy = new int[1];
		return label4cc(in, width, height, i_dummy);
	}
	
	/** Label 4-connected components.
	 * 
	 * Return the output labeling AND the maximum label in the output array.
	 * The maximum label is stored in the first element of the holder parameter.
	 * @param in
	 * @param width
	 * @param height
	 * @param i_maxLabelHolder result: will contain the maximum label
	 * @return the labeling, or null if width or height is less than 2
	 */
	public static int[] label4cc(
		byte[] in, 
		int width,
		int height,
		int[] i_maxLabelHolder)
	{
		// Returns null for images under 2 pixels in either direction and leaves i_maxLabelHolder
		// untouched.
		if (width < 2 || height < 2) {
			return null;
		}
		
		int[] out = new int[in.length];
		
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// prime the top row
		decodeRow(in, I1, 0, 0, width);
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++)  
		{
		    int v2 = I1[i-1];
		    int l2 = O1[i-1];
		    label4Pixel(i, label, I1[i], v2, v2, l2, l2, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			for (int i = 0; i < width; i++) {
				int v0 = I2[i];
				int v1 = I1[i];
				int l1 = O1[i];
				if (i == 0) {
					label4Pixel(i, label, v0, v1, v1, l1, l1, ec1, ec2, O2);
				} else {
					int v2 = I2[i-1];
					int l2 = O2[i-1];
					label4Pixel(i, label, v0, v1, v2, l1, l2, ec1, ec2, O2);
				}
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		int i_max = 0;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				int i_temp = lut[O[i]];
				O[i] = i_temp;
				if (i_temp > i_max) {
					i_max = i_temp;
				}
			}
			encodeRow(out, O, 0, j, width);
		}

		// Labels are consecutive from 1, so this maximum equals the number of regions.
		i_maxLabelHolder[0] = i_max;
		return out;
	}
	

	/**
	 * 8-connected version of the labeling, with the same null return for narrow images and the
	 * same meaning for the holder.
	 */
	public static int[] labelcc(
			byte[] in, 
			int width,
			int height,
			int[] i_maxLabelHolder)
	{
		if (width < 2 || height < 2) {
			return null;
		}
		
		int[] out = new int[in.length];
		
		// declare variables
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		int xlim = width-1;
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// c l   
		// a ul ur
		decodeRow(in, I1, 0, 0, width);
		// The top row has no row above, so all four neighbours take the left pixel's value and
		// label.
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++) {
			int c = I1[i];
			int l = I1[i-1];
			int Ll = O1[i-1];
			int a = l;
			int La = Ll;
			int ul = l;
			int Lul = Ll;
			int ur = l;
			int Lur = Ll;
			labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			
			// read a row from the input
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			
			// left edge
			{
				int c = I2[0];
				int a = I1[0];
				int La = O1[0];
				// At the left edge the pixel above stands in for the missing left and upper-left
				// neighbours. Their labels are equal, so no equivalence is recorded here.
				int l = a;
				int Ll = La;
				int ul = a;
				int Lul = La;
				int ur, Lur;
				try {
					ur = I1[1];
					Lur = O1[1];					
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					throw new RuntimeException("width less than 2");
				}				
				labelPixel(0, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// middle
			for (int i = 1; i < xlim; i++) {
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = I1[i+1];
				int Lur = O1[i+1];
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// right edge
			{
				int i = xlim;
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				// At the right edge the pixel above stands in for the missing upper-right
				// neighbour.
				int ur = a;
				int Lur = La;
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		int i_max = 0;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				int i_temp = lut[O[i]];
				O[i] = i_temp;
				if (i_temp > i_max) {
					i_max = i_temp;
				}
			}
			encodeRow(out, O, 0, j, width);
		}
		
		i_maxLabelHolder[0] = i_max;
		return out;
	}
	
	/**
	 * Takes the label of the first neighbour with the same value, checked in the order left,
	 * above, upper-left, upper-right; if none matches, it opens a new label. Left and above touch
	 * diagonally, so when their values agree but their labels differ, the pair is recorded for
	 * merging whatever the current pixel is. No other neighbour pair is recorded here.
	 */
	final static void labelPixel(
			int i,
			CCLabel label, 
			int c, int l, int a, int ul, int ur, 
			int Ll, int La, int Lul, int Lur,
			IntVector ec1, IntVector ec2,
			int[] O)
	{
		if (l == a) {
			if (Ll != La) {
				ec1.addElement(Ll);
				ec2.addElement(La);
			}
		}
		
		if 			(c == l) 	O[i] = Ll;
		else if		(c == a) 	O[i] = La;
		else if 	(c == ul) 	O[i] = Lul;
		else if	 	(c == ur) 	O[i] = Lur;
		else 					O[i] = ++label.val;
	}
	
	
	/**
	 * Renumbers the provisional labels so that each set of equivalent labels gets one number.
	 * Numbers count up from 1 in ascending order of each set's union-find representative, and
	 * entry 0 stays 0. For example, labels 1..5 with representatives 1,2,3,2,5 sort to
	 * 0,1,2,2,3,5, and the table becomes 0,1,2,3,2,4. The largest entry is therefore the number of
	 * classes.
	 */
	static int[] mergeLabels(
			int label,
			IntVector ec1,
			IntVector ec2)
	{
		
		// The equivalent label pairs compose a graph.  This function computes the equivalence classes
		// for the graph nodes.
		int len = label+1;
		
		UnionFind uf = new UnionFind(len);
		
		for (int i = ec1.size()-1; i >= 0; i--) {
			int a = ec1.elementAt(i);
			int b = ec2.elementAt(i);
			uf.union(Math.min(a,b), Math.max(a,b));
		}
		
		// find the representative of each label
		int[] lut0 = new int[len];
		for (int i = label; i > 0; i--) {
			lut0[i] = uf.find(i);
		}
		
		// find the canonical equivalence class numbers
		int[] sorted = new int[len];
		System.arraycopy(lut0, 0, sorted, 0, len);
		quicksort(sorted);
		
		// tmp is indexed by representative, so it must cover the whole label range.
		int[] tmp = new int[len]; // will contain the new eq. class numbers
		int n = 0; // the current eq. class number
		int prev = 0; // the last-seen eq. class
		
		// Label 0 is never unioned, so it is alone in its set and sorted[0] is always 0. Starting
		// at index 1 with prev at 0 keeps it from getting a class number.
		for (int i = 1; i < len; i++) {
			int val = sorted[i];
			if (val == prev) {	// same equivalence class
				continue;
			} else {
				n = n+1;
				tmp[val] = n; // get the new eq. class number
				prev = val;
			}
		}
		
		// create the lut from 'label' number to canonical equiv. class number
		int[] lut = new int[len];
		for (int i = label; i > 0; i--) {
			lut[i] = tmp[lut0[i]];
		}
		
		return lut;
		
	}
	
	
	/** Find the equivalence classes. 
	 * 
	 * The unions recorded in uf define a graph of connected components over the nodes 1 to size-1.
	 * An equivalence class is the "canonical name" of one of the connected components (a natural number),
	 * and an entry in lut gives the equivalence class for the node given by the lut array index.
	 * 
	 * @param uf 
	 * @return	 The "canonical" naming for each connected component in the graph defined
	 *  by the unions recorded in the disjoint-set data structure uf. 
	 */
	static int[] enumerateLabels(UnionFind uf) {
		// Same renumbering as mergeLabels, applied to an already built UnionFind. Node 0 is left
		// out and maps to 0.
		int len = uf.getSize();
		
		// find the representative of each label
		int[] lut0 = new int[len];
		for (int i = len-1; i > 0; i--) {
			lut0[i] = uf.find(i);
		}
		
		// find the canonical equivalence class numbers
		int[] sorted = new int[len];
		System.arraycopy(lut0, 0, sorted, 0, len);
		quicksort(sorted);
		
		int[] tmp = new int[len]; // will contain the new eq. class numbers
		int n = 0; // the current eq. class number
		int prev = 0; // the last-seen eq. class
		
		for (int i = 1; i < len; i++) {
			int val = sorted[i];
			if (val == prev) {	// same equivalence class
				continue;
			} else {
				n = n+1;
				tmp[val] = n; // get the new eq. class number
				prev = val;
			}
		}
		
		// create the lut from 'label' number to canonical equiv. class number
		int[] lut = new int[len];
		for (int i = len-1; i > 0; i--) {
			lut[i] = tmp[lut0[i]];
		}
		
		return lut;
	}
	
	
	/** Label 8-connected components of an image given as an int array.
	 * 
	 * @param in
	 * @param width
	 * @param height
	 * @return the labeling
	 */
	public static int[] labelcc(
			int[] in, 
			int width,
			int height)
	{
		// There is no size check. With width 1 and more than one row, reading I1[1] at the left
		// edge throws ArrayIndexOutOfBoundsException.
		int[] out = new int[in.length];
		
		// declare variables
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		int xlim = width-1;
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// c l   
		// a ul ur
		decodeRow(in, I1, 0, 0, width);
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++) {
			int c = I1[i];
			int l = I1[i-1];
			int Ll = O1[i-1];
			int a = l;
			int La = Ll;
			int ul = l;
			int Lul = Ll;
			int ur = l;
			int Lur = Ll;
			labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			
			// left edge
			{
				int c = I2[0];
				int a = I1[0];
				int La = O1[0];
				int l = a;
				int Ll = La;
				int ul = a;
				int Lul = La;
				int ur = I1[1];
				int Lur = O1[1];
				labelPixel(0, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// middle
			for (int i = 1; i < xlim; i++) {
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = I1[i+1];
				int Lur = O1[i+1];
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// right edge
			{
				int i = xlim;
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = a;
				int Lur = La;
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
			
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				O[i] = lut[O[i]];
			}
			encodeRow(out, O, 0, j, width);
		}
		
		return out;
	}
	
	public static int[] labelcc(
			byte[] in, 
			int width,
			int height)
	{
		// There is no size check. With width 1 and more than one row, reading I1[1] at the left
		// edge throws ArrayIndexOutOfBoundsException.
		int[] out = new int[in.length];
		
		// declare variables
		int[] I1 = new int[width];
		int[] I2 = new int[width];
		int[] O1 = new int[width];
		int[] O2 = new int[width];
		int xlim = width-1;
		
		IntVector ec1 = new IntVector();
		IntVector ec2 = new IntVector();
		
		CCLabel label = new CCLabel();
		
		// c l   
		// a ul ur
		decodeRow(in, I1, 0, 0, width);
		O1[0] = ++label.val;
		for (int i = 1; i < width; i++) {
			int c = I1[i];
			int l = I1[i-1];
			int Ll = O1[i-1];
			int a = l;
			int La = Ll;
			int ul = l;
			int Lul = Ll;
			int ur = l;
			int Lur = Ll;
			labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O1);
		}
		encodeRow(out, O1, 0, 0, width);
		
		// do all the other rows
		for (int j = 1; j < height; j++) {
			decodeRow(in, I2, 0, j, width);
			
			// compute labels for I2, which is the current input row
			
			// left edge
			{
				int c = I2[0];
				int a = I1[0];
				int La = O1[0];
				int l = a;
				int Ll = La;
				int ul = a;
				int Lul = La;
				int ur = I1[1];
				int Lur = O1[1];
				labelPixel(0, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// middle
			for (int i = 1; i < xlim; i++) {
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = I1[i+1];
				int Lur = O1[i+1];
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// right edge
			{
				int i = xlim;
				int k = i-1;
				int c = I2[i];
				int a = I1[i];
				int La = O1[i];
				int l = I2[k];
				int Ll = O2[k];
				int ul = I1[k];
				int Lul = O1[k];
				int ur = a;
				int Lur = La;
				labelPixel(i, label, c, l, a, ul, ur, Ll, La, Lul, Lur, ec1, ec2, O2);
			}
			
			// encode the labels for the current row (which is now in I2)
			encodeRow(out, O2, 0, j, width);
			
			// swap I and O rows
			int[] t = I1;
			I1 = I2;
			I2 = t;
			t = O1;
			O1 = O2;
			O2 = t;
			for (int i = 0; i < width; i++) { // clear the prev row
				O2[i] = 0;
			}
		}
		
		// merge equivalent labels
		int[] lut = mergeLabels(label.val, ec1, ec2);
		
		// fix up the labels according to the equivalence classes
		int[] O = O1;
		for (int j = 0; j < height; j++) {
			decodeRow(out, O, 0, j, width);
			for (int i = 0; i < width; i++) {
				O[i] = lut[O[i]];
			}
			encodeRow(out, O, 0, j, width);
		}
		
		return out;
	}
	
	/** Get a row from I1 starting at x, y, of length width.  Store at beginning of O.
	 * 
	 * @param I1
	 * @param O
	 * @param x
	 * @param y
	 * @param width
	 */
	static void decodeRow (
			byte[] I1, int[] O, 
			int x, 
			int y, 
			int width)
	{
		// The start offset comes from width but the count comes from O.length, so O.length must
		// equal width. Bytes widen with their sign, but values are only compared for equality, so
		// distinct bytes stay distinct.
		for (int j = O.length-1, i_offset = y * width + x + width-1; j >= 0; j--, i_offset--) {
			O[j] = I1[i_offset];
		}
	}
	
	
	/**
	 * Sorts ascending in place. An empty array passes hi0 = -1 and is left unchanged.
	 */
	public static final void quicksort (int[] a) {
		 quicksort(a, 0, a.length-1);
	}
	
	/**
	 * lo0 and hi0 are inclusive bounds.
	 */
	public static final void quicksort (int[] a, int lo0, int hi0) {
		int lo = lo0;
		int hi = hi0;
		int mid;
		
		if (hi0 > lo0) {
			mid = a[(lo0 + hi0)/2];
			while (lo <= hi) {
				while ((lo < hi0) && (a[lo] < mid)) lo++;
				while ((hi > lo0) && a[hi] > mid) hi--;
				
				if (lo <= hi) {
					int t = a[lo];
					a[lo] = a[hi];
					a[hi] = t;
					lo++;
					hi--;
				}
			}
			
			if (lo0 < hi) quicksort(a, lo0, hi);
			if (lo < hi0) quicksort(a, lo, hi0);
		}
	}
	
	/** Create a new figure holding only the outer contour of this figure.
	 * 
	 * @return ConnectedFigure2 with outer contour only
	 */
	public ConnectedFigure2 createConnectedFigure2OfOuterContour() {
		ConnectedFigure2 new_cf2 = new ConnectedFigure2();
		
		Vector outer_contour_vector = new Vector<CurveArray>();

		// the outermost contour is index 0 if there are any contours...
		outer_contour_vector.add(m_contours.elementAt(0));
		
		new_cf2.setContours(outer_contour_vector);
		
		return new_cf2;
	}

	
	/** Mark the pixels of diagonal-only (8-connected) touch points in juncBinary.
	 * 
	 * @return DList of Points
	 */
	public static DList mark8ConnectedTouchPointsAsJunctions(byte[] binary_1d_byte_array, int i_width,
			int i_height, BinaryImage juncBinary) {
		// Scans every 2x2 window. The loops stop one short of each edge so the right and lower
		// reads stay in range. Only exact 0 and 1 values match. A pixel shared by two matching
		// windows, as along a diagonal run, is set again and added to the list twice.
		int widthm1 = i_width - 1;
		int heightm1 = i_height - 1;
		int x, y, bim_ptr;
		byte v1; // 1 if topleft is 1, else 0
		byte v2; // 1 if topright is 1
		byte v3; // 1 if bottomleft is 1
		byte v4; // 1 if bottomright is 1
		DList point_list;
		point_list = new DList();

				for (y = 0; y < heightm1; y++)
					for (x = 0; x < widthm1;x++) {
						bim_ptr = y * i_width + x;
						v1 = binary_1d_byte_array[bim_ptr];
						v2 = binary_1d_byte_array[bim_ptr + 1];
						v3 = binary_1d_byte_array[bim_ptr + i_width];
						v4 = binary_1d_byte_array[bim_ptr + i_width + 1];
						if (v1 == 1 && v2 == 0 && v3 == 0 && v4 == 1) {
							juncBinary.set(x,     y, 1);
							juncBinary.set(x + 1, y + 1, 1);
							point_list.add(new Point (x,     y));
							point_list.add(new Point (x + 1, y + 1));
						} else if (v1 == 0 && v2 == 1 && v3 == 1 && v4 == 0) {
							juncBinary.set(x,     y + 1, 1);
							juncBinary.set(x + 1, y, 1);
							point_list.add(new Point (x,     y + 1));
							point_list.add(new Point (x + 1, y));
						}
					}

		return point_list;
	}



	@Override
	public void describe() {
		
		// Entries in m_ends may be null, and only non-null entries among the first two are
		// counted.
		int end0_cnt = (m_ends.size() < 1) ? 0 : ((m_ends.elementAt(0) == null) ? 0 : 1);
		int end1_cnt = (m_ends.size() < 2) ? 0 : ((m_ends.elementAt(1) == null) ? 0 : 1);
		
		DebugOutput.println(toString() 
				+ " spines: " + ((m_spines == null) ? 0 : m_spines.size()) 
				+ " junctions: " + ((m_junctions == null) ? 0 : m_junctions.size())
				+ " ends: " + (end0_cnt + end1_cnt)
				+ " corners: " + getCornerPoints().size()
				);
	}

	/** Return the probability that this figure is a character.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probCharacter() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		// Indices 10 and 11 also feed other prob methods, so sums across these methods can exceed
		// 1. The distribution needs at least 12 entries here.
		return m_f_classificationDistribution[4] + m_f_classificationDistribution[9] + m_f_classificationDistribution[10] + m_f_classificationDistribution[11];
	}

	/** Return the probability that this figure is a stroke.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probStroke() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[5] +
			   m_f_classificationDistribution[10] +
			   m_f_classificationDistribution[11];
	}	
	
	/** Return the probability that this figure is a long bitmap.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probLongBitmap() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[7] + m_f_classificationDistribution[8];
	}
	
	/** Return the probability that this figure is a blob.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probBlob() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[6] + m_f_classificationDistribution[9];
	}
	
	/** Return the probability that this figure is dust.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probDust() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		return m_f_classificationDistribution[3] + m_f_classificationDistribution[11];
	}	

	/** Return the probability that this figure is a scan artifact.  Calls throwNoDistribution()
	 * if no distribution was set.
	 * 
	 * @return
	 */
	public float probScanArtifact() {
		if(m_f_classificationDistribution == null) {
			throwNoDistribution();
		}
		// Reads index 13, so the distribution needs at least 14 entries.
		return m_f_classificationDistribution[13];
	}	

}
