/*
 * Builds regular triangulations of AlphaTriangle, either from a DList of points or from the point
 * cloud of a loaded bitmap, and shows the result in a viewer. Neither method asserts anything;
 * both are static entry points.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class RegularTriangulationTest extends TestCase {

	public static void test(DList point_list) {

		try {
			// The checked exceptions thrown while creating the point instances are only printed
			// here, so a failed conversion shows no view and the method returns normally.
			Set<RegularTriangulationPoint> points = RegularTriangulationPoint
					.convertFromDList(point_list);
			RegularTriangulation<AlphaTriangle, RegularTriangulationPoint> rt 
				= new RegularTriangulation<AlphaTriangle, RegularTriangulationPoint>(
					points, AlphaTriangle.class);
			rt.view();

		} catch (IllegalAccessException e) {
			System.err.println(e.toString());
		} catch (InstantiationException e) {
			System.err.println(e.toString());
		}
	}

	public static void test() {
		boolean inJUnit = false;
		String sourceFile = null;
		
		// inJUnit is fixed to false just above, so the else branch is always taken and the bitmap
		// is also shown before it is triangulated.
		if (inJUnit?true:false) {
			sourceFile = "t:\\temp\\East.png";
		} else {
			sourceFile =  "v:\\data\\annolift\\FuelInjection-bw-dithered.png"; 
		}
		
		Bitmap bitmap = Util
				.loadImageReturnBitmap(sourceFile);

		if (!inJUnit?true:false)
			bitmap.view();

		try {
			HashSet<RegularTriangulationPoint> points = RegularTriangulationPoint
					.convertBitmapToPointCloud(bitmap);
			RegularTriangulation<AlphaTriangle, RegularTriangulationPoint> rt 
				= new RegularTriangulation<AlphaTriangle, RegularTriangulationPoint>(
					points, 
					AlphaTriangle.class);
			
			rt.view(131072L,
					GraphicsViewerInternal.sm_l_red);
						
			rt.describe();

		} catch (Exception e) {
			// Any exception inside the try block is printed here and rethrown.
			System.err.println(e.toString());
			throw new RuntimeException(e);
		}

	}
}
