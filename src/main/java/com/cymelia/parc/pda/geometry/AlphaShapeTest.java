/*
 * Exercises AlphaShape on a loaded bitmap. The static inJUnit flag switches between an asserting
 * mode, which checks fixed triangle counts, and an interactive mode, which shows the bitmap and
 * the shape layers in a viewer. The two histogram methods print, per alpha bin over alphas 2 to
 * 30, the number of triangles and the number of connected components.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.io.IOException;

import junit.framework.TestCase;

public class AlphaShapeTest extends TestCase
{
	protected static boolean inJUnit = false;								

	
	protected static Bitmap getTestBitmap()
	{
		String sourceFile;
		if(inJUnit == true)
		{
			sourceFile = "t:\\temp\\East.png";
		}
		else
		{
			sourceFile = "v:\\data\\annolift\\FuelInjection-bw-half.png";
		}

		Bitmap bitmap = Util.loadImageReturnBitmap(sourceFile);
		
		if(inJUnit == false)
		{
			bitmap.view();
		}
		
		return bitmap;
	}
	
	public static void test () throws IOException, InterruptedException
	{
		Bitmap bitmap = getTestBitmap();
		AlphaShape as = new AlphaShape(bitmap);
		
		int start = 0;
		int end = 0;
		
		if(inJUnit == true)
		{
			start = 5;
		}
		else
		{
			start = 4;
			end = 0;
		}
		
		int[] numTriangles = {39,5758,6372,6650,6939,7218};
		
		// Runs from the largest alpha down, with alpha = 2i + 2. The JUnit range i = 5..0 gives
		// alphas 12, 10, 8, 6, 4 and 2, and numTriangles[i] is the expected count at that alpha,
		// for example 39 triangles at alpha 2.
		for(int i=start; i>=end; i--)
		{
			float alpha = i *2 + 2;

			as.getAlphaShapeTriangulation(alpha);

				if(inJUnit)
				{
					assertTrue(as.getAlphaShapeTriangulation(alpha).size() == numTriangles[i]);
				}
				else
				{
					// drawing layer ids: triangulation and alpha triangulation
					as.getAlphaShapeConnectedTriangulations(as.getAlpha());
					// Both layers are removed again after describe(), so each iteration draws its
					// own.
					as.view(4096L, GraphicsViewerInternal.sm_l_red);					
					as.view(33558528L, GraphicsViewerInternal.sm_l_green);
					as.describe();
					as.unView(4096L);
					as.unView(33558528L);
				}
				
		}		
		
	}
	
	public static void testGetTriangleNumberHistogram() throws IOException
	{
		String sourceFile = "v:\\data\\annolift\\FuelInjection-bw-dithered.png";


		Bitmap bitmap = Util.loadImageReturnBitmap(sourceFile);
		AlphaShape as = new AlphaShape(bitmap);

		int[] numTriangleHistogram = as.getTriangleNumberHistogram(2, 30, 28);

		for(int i=0; i < numTriangleHistogram.length; i++)
		{
			System.out.println(i + ":  " + numTriangleHistogram[i]);
		}
	}
	

	public static void testGetConnectedComponentNumberHistogram() throws IOException
	{
		String sourceFile = "v:\\data\\annolift\\FuelInjection-bw-dithered.png";


		Bitmap bitmap = Util.loadImageReturnBitmap(sourceFile);
		AlphaShape as = new AlphaShape(bitmap);

		float start = 2;
		float end = 30;
		// 30 - 2 gives 28 bins.
		int numBins = (int)(end - start);
		
		int[] numConnectedComponentHistogram = as.getConnectedComponentNumberHistogram(start, end, numBins);
		
		// With 28 bins over 2..30 the step is 1.0, so row i is printed for alpha 2 + i.
		float stepSize = (end - start) / numBins;
		
		for(int i=0; i < numConnectedComponentHistogram.length; i++)
		{
			float alpha = start + i * stepSize;
			System.out.println(alpha + ":  " + numConnectedComponentHistogram[i]);
		}
	}
}
