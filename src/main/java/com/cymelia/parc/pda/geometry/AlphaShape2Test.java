/*
 * Checks and demonstrates AlphaShape2 on a test bitmap by sweeping alpha downward. Under JUnit it
 * asserts the triangle count at each alpha; otherwise it draws the shape and prints its
 * statistics. The other methods print histograms of triangle and connected-component counts over
 * an alpha range, and draw the filtration-tree nodes selected at one alpha.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AlphaShape2Test extends AlphaShapeTest
{

	public static void test()  throws IOException, InterruptedException
	{
		Bitmap bitmap = getTestBitmap();
		AlphaShape2<AlphaTriangle> as = AlphaShape2.getAlphaShape2(bitmap);
		int end=0;
		int start;
		if (inJUnit)
			start = 5;
		else
			start = 10;
        
		// Expected triangle counts indexed by i, for alpha 2*i+2. The array is only read under
		// JUnit, where i never exceeds 5.
		int[] numTriangles = {39, 5758, 6372, 6650, 6939, 7218};

		// i runs from start down to 0, so alpha = 2*i+2 decreases. Under JUnit that gives 12, 10,
		// 8, 6, 4, 2, and i=0 (alpha 2) must yield 39 triangles.
		for (int i=start; i>=end; i--)
		{
			final float alpha = 2*i+2;
				as.getAlphaShapeTriangulation(alpha);
				if (inJUnit)
				{
					assertTrue(as.getAlphaShapeTriangulation(alpha).size()==numTriangles[i]);
				}
				else
				{
					// describe() recomputes the triangulation and components at m_alpha, then
					// prints the triangle count, component count and alpha.
					as.getAlphaShapeConnectedTriangulations(as.getAlpha());
					as.view(0x00001000L, GraphicsViewerInternal.sm_l_red);
					as.view(0x02001000L, GraphicsViewerInternal.sm_l_green);
					as.describe();
					as.unView(0x00001000L);
					as.unView(0x02001000L);
				}
		}

	}

	public static void testGetTriangleNumberHistogram()  throws IOException
	{
		String sourceFile = "v:\\data\\annolift\\FuelInjection-bw-dithered.png";
		Bitmap bitmap = Util.loadImageReturnBitmap(sourceFile);

		AlphaShape2 as = AlphaShape2.getAlphaShape2(bitmap);

		float start = 2;
		float end = 30;
		int numBins = 28;
		int[] numTriangleHistogram = as.getTriangleNumberHistogram(start,end,numBins);
		for (int i=0; i<numTriangleHistogram.length; i++)
		{
			System.out.println(i+":  " + numTriangleHistogram[i]);
		}
	}


	public static void testGetConnectedComponentNumberHistogram()  throws IOException
	{
		String sourceFile = "v:\\data\\annolift\\FuelInjection-bw-dithered.png";
		Bitmap bitmap = Util.loadImageReturnBitmap(sourceFile);

		AlphaShape2<AlphaTriangle> as = AlphaShape2.getAlphaShape2(bitmap);

		float start = 2;
		float end = 30;
		// With start 2 and end 30, this gives 28 bins, so stepSize is 1.0 and bin i is labelled
		// with alpha 2+i (2.0 up to 29.0).
		int numBins = (int)(end-start);
		int[] numConnectedComponentHistogram = as.getConnectedComponentNumberHistogram(start,end,numBins);

		float stepSize = (end-start)/numBins;
		for (int i=0; i<numConnectedComponentHistogram.length; i++)
		{
			float alpha = start+i*stepSize;
			System.out.println(alpha + ":  " + numConnectedComponentHistogram[i]);
		}
	}



	public static void testFiltrationTree()
	{
		Bitmap bitmap = getTestBitmap();
		bitmap.view();

		AlphaShape2<AlphaTriangle> as = AlphaShape2.getAlphaShape2(bitmap);
		as.getAlphaShapeTriangulation(40);
        // The tree is built after computing the shape at alpha 40, from the full triangulation and
        // its alpha bins.
        ASFTreeNode<AlphaTriangle> ft = new ASFTreeNode<AlphaTriangle>(as.getTriangulation(), as.getAlphaBinsForFiltrationTree(), null);

        Set<ASFTreeNode<AlphaTriangle>> listOfTreeNodes = new HashSet<ASFTreeNode<AlphaTriangle>>();

        AlphaShapeFiltrationTreeNode.Selector<ASFTreeNode<AlphaTriangle>> selector = new AlphaShapeFiltrationTreeNode.selectByAlpha<>(6);

        ft.selectTreeNode(selector, listOfTreeNodes);

        int i=0;
        for (ASFTreeNode<AlphaTriangle> tn : listOfTreeNodes)
        {
        	// The modulo cycles through the palette, so colors repeat when there are more selected
        	// nodes than colors.
        	long color = GraphicsViewerInternal.sm_l_colors[i%GraphicsViewerInternal.sm_l_colors.length];
            tn.view(0x800L, color);
            ++i;
        }
	}
}
