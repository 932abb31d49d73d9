/*
 * Holds the position ranges, size ranges and step sizes for a sweep of rectangles, and hands each
 * caller a new RectangleIterator that copies them.
 */
package com.lanbetix.pda.util;

import java.awt.Rectangle;
import java.util.Iterator;

class RectangleIterable implements java.lang.Iterable<Rectangle>
{
	final int m_minx;
	final int m_miny;
	final int m_minwidth;
	final int m_minheight;
	final int m_maxx;
	final int m_maxy;
	final int m_maxwidth;
	final int m_maxheight;
	final int m_xjump;
	final int m_yjump;
	
	RectangleIterable(int minx, int miny, int minwidth, int minheight, int maxx, int maxy, int maxwidth, int maxheight, int xjump, int yjump) {
		m_minx = minx;
		m_miny = miny;
		m_minwidth = minwidth;
		m_minheight = minheight;
		m_maxx = maxx;
		m_maxy = maxy;
		m_maxwidth = maxwidth;
		m_maxheight = maxheight;
		m_xjump = xjump;
		m_yjump = yjump;
	}

	public Iterator<Rectangle> iterator() {
		// A fresh iterator on each call lets the same iterable be looped over any number of times.
		return new RectangleIterator(this);
	}

}
