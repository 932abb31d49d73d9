/*
 * Builds lazy sequences of axis-aligned rectangles or squares on an integer grid, draws random
 * points inside a rectangle, and normalises or erodes rectangles. The getRectangles overloads fill
 * in defaults and pass every bound to RectangleIterable, whose iterator makes each rectangle on
 * demand. getSquares does the same through SquareIterable. morphologicalErosion runs both inputs
 * through canonicalRectangle first, so negative widths or heights are turned around before any
 * edge is shifted.
 */
package com.lanbetix.pda.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Random;

public class GeometryUtils
{

	public static Iterable<Rectangle> getRectangles(int maxx, int maxy) {
		return getRectangles(maxx, maxy, 1, 1);
	}
	
	public static Iterable<Rectangle> getRectangles(int maxx, int maxy, int xjump, int yjump) {
		// Widths run from xjump to maxx and heights from yjump to maxy, so with xjump 2 the widths
		// tried are 2, 4, 6 and so on.
		return getRectangles(0, maxx, 0, maxy, xjump, maxx, yjump, maxy, xjump, yjump);
	}
	
	public static Iterable<Rectangle> getRectangles(int minx, int maxx, int miny, int maxy, int xjump, int yjump) {
		return getRectangles(minx, maxx, miny, maxy, xjump, maxx, yjump, maxy, xjump, yjump);
	}
	
	public static Iterable<Rectangle> getRectangles(int minx, int maxx, int miny, int maxy, int minwidth, int maxwidth, int minheight, int maxheight, int xjump, int yjump) {
		// The argument order changes here: RectangleIterable takes all the minimums first, then
		// all the maximums.
		return new RectangleIterable(minx, miny, minwidth, minheight, maxx, maxy, maxwidth, maxheight, xjump, yjump);
	}
	
	public static Iterable<Rectangle> getSquares(int minx, int maxx, int miny, int maxy, int minwidth, int maxwidth, int xjump, int yjump) {
		return new SquareIterable(minx, miny, minwidth, maxx, maxy, maxwidth, xjump, yjump);
	}
	
	public static final Point[] randomPoints(Rectangle bounds, int numPoints, Random randSrc) {
		if (numPoints <= 0) return null;
		if (bounds.isEmpty()) return null; // This is to prevent Random.nextInt(...) from throwing exceptions
		Point[] result = new Point[numPoints];
		if (randSrc == null) randSrc = new Random();
		for (int i=numPoints-1; i>=0; i--) {
			// Each coordinate is uniform over a half-open span, so x lies in [bounds.x, bounds.x +
			// width).
			final int x = randSrc.nextInt(bounds.width) + bounds.x;
			final int y = randSrc.nextInt(bounds.height) + bounds.y;
			result[i] = new Point(x, y);
		}
		
		return result;
	}
	
	public static final Rectangle canonicalRectangle(Rectangle r) {
		int cLeft, cRight, cTop, cBottom;
		// A negative width means r.x is the right edge. For x 5 and width -3 the result spans 2 to
		// 5 with width 3.
		if (r.width >= 0) {
			cLeft = r.x;
			cRight = cLeft + r.width;
		} else {
			cRight = r.x;
			cLeft = cRight + r.width;
		}
		if (r.height >= 0) {
			cTop = r.y;
			cBottom = cTop + r.height;
		} else {
			cBottom = r.y;
			cTop = cBottom + r.height;
		}
		return new Rectangle(cLeft, cTop, cRight - cLeft, cBottom - cTop);
	}
	
	public static final Rectangle morphologicalErosion(Rectangle region, Rectangle kernel) {
		// The kernel is read as offsets from the origin. If it reaches left of 0, the left edge
		// moves in by that amount. If it reaches right of 0, the right edge moves in by the
		// kernel's right end. Region (0,0,10,10) with kernel (-1,-1,3,3) gives left 1 and right
		// 10+1-3 = 8, so the result is (1,1,7,7). A kernel wider than the region yields a negative
		// width.
		Rectangle cRegion = GeometryUtils.canonicalRectangle(region);
		Rectangle cKernel = GeometryUtils.canonicalRectangle(kernel);
		// Handle the left and top sides
		int left = cKernel.x < 0 ? cRegion.x - cKernel.x : cRegion.x;
		int top = cKernel.y < 0 ? cRegion.y - cKernel.y : cRegion.y;
		// Now handle the right and bottom sides
		int right = (cKernel.x + cKernel.width) > 0 ? cRegion.x + cRegion.width - cKernel.x - cKernel.width : cRegion.x + cRegion.width;
		int bottom = (cKernel.y + cKernel.height) > 0 ? cRegion.y + cRegion.height - cKernel.y - cKernel.height : cRegion.y + cRegion.height;
		return new Rectangle(left, top, right-left, bottom-top);
	}
	

	
	public static void main(String[] args)
	{
		for (Rectangle r : getRectangles(4, 3)) {
			System.out.println(r);
		}
		
	}
}
