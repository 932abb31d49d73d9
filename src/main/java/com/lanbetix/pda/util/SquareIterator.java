/*
 * Walks squares whose left, top and side step through their ranges and still fit inside right and
 * bottom. The side is held in xwidth and used for both width and height.
 */
package com.lanbetix.pda.util;

import java.awt.Rectangle;
import java.util.NoSuchElementException;

class SquareIterator implements java.util.Iterator<Rectangle>
{
	private int left;
	private int right;
	private int top;
	private int bottom;
	private int minw;
	private int maxw;
	private int xjump;
	private int yjump;
	private int xleft;
	private int xwidth;
	private int ytop;
	private boolean nextAvailable;
	
	SquareIterator(final SquareIterable outer) {
		left = outer.m_minx;
		right = outer.m_maxx;
		top = outer.m_miny;
		bottom = outer.m_maxy;
		minw = outer.m_minwidth;
		maxw = outer.m_maxwidth;
		xjump = outer.m_xjump;
		yjump = outer.m_yjump;
		xleft = left;
		xwidth = minw;
		ytop = top;
		nextAvailable = (xleft+xwidth<=right && ytop+xwidth<=bottom);
	}

	public boolean hasNext() {
		return nextAvailable;
	}
	
	/**
	 * Top changes fastest, then side, then left. The side also resets when a larger square is too
	 * tall even at the top row. With x 0..3, y 0..2, sides 1..2 and steps of 1: (0,0,1), (0,1,1),
	 * (0,0,2), then left moves to 1.
	 */
	private void computeNext() {
		ytop += yjump;
		if (ytop+xwidth>bottom) {
			ytop = top;
			xwidth += xjump;
			if (xwidth>maxw || xleft+xwidth>right || ytop+xwidth>bottom) {
				xwidth = minw;
				xleft += xjump;
				if (xleft+xwidth>right) nextAvailable = false;
			}
		}		
	}
	
	public Rectangle next() {
		if (nextAvailable) {
			Rectangle result = new Rectangle(xleft, ytop, xwidth, xwidth);
			computeNext();
			return result;
		} else {
			throw new NoSuchElementException("");
		}
	}

	public void remove() {
		throw new UnsupportedOperationException("This is not a container - Nothing to remove really");
	}

}
