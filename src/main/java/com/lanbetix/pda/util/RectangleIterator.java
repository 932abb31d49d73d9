/*
 * Walks every rectangle whose left, top, width and height step through the copied ranges and still
 * fits inside right and bottom, making them one at a time. next returns the current rectangle and
 * then advances the four counters in computeNext.
 */
package com.lanbetix.pda.util;

import java.awt.Rectangle;
import java.util.NoSuchElementException;

class RectangleIterator implements java.util.Iterator<Rectangle>
{
	private int left;
	private int right;
	private int top;
	private int bottom;
	private int minw;
	private int maxw;
	private int minh;
	private int maxh;
	private int xjump;
	private int yjump;
	private int xleft;
	private int xwidth;
	private int ytop;
	private int yheight;
	private boolean nextAvailable;
	
	RectangleIterator(final RectangleIterable outer) {
		left = outer.m_minx;
		right = outer.m_maxx;
		top = outer.m_miny;
		bottom = outer.m_maxy;
		minw = outer.m_minwidth;
		maxw = outer.m_maxwidth;
		minh = outer.m_minheight;
		maxh = outer.m_maxheight;
		xjump = outer.m_xjump;
		yjump = outer.m_yjump;
		xleft = left;
		xwidth = minw;
		ytop = top;
		yheight = minh;
		// If even the smallest rectangle at the start corner does not fit, the sequence is empty.
		nextAvailable = (xleft+xwidth<=right && ytop+yheight<=bottom);
	}

	public boolean hasNext() {
		return nextAvailable;
	}
	
	/**
	 * Like an odometer, height changes fastest, then top, then width, then left, and each overflow
	 * resets the faster counter. For 4 by 3 with steps of 1 the sequence starts (0,0,1,1),
	 * (0,0,1,2), (0,0,1,3), (0,1,1,1). It ends once left plus the minimum width passes right.
	 */
	private void computeNext() {
		yheight += yjump;
		if (yheight>maxh || ytop+yheight>bottom) {
			yheight = minh;
			ytop += yjump;
			if (ytop+yheight>bottom) {
				ytop = top;
				xwidth += xjump;
				if (xwidth>maxw || xleft+xwidth>right) {
					xwidth = minw;
					xleft += xjump;
					if (xleft+xwidth>right) nextAvailable = false;
				}
			}
		}		
	}
	
	public Rectangle next() {
		if (nextAvailable) {
			Rectangle result = new Rectangle(xleft, ytop, xwidth, yheight);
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
