/*
 * Works like RectangleIterable but keeps one size range, since width equals height, and hands each
 * caller a new SquareIterator over the copied bounds.
 */
package com.lanbetix.pda.util;

import java.awt.Rectangle;
import java.util.Iterator;

class SquareIterable implements java.lang.Iterable<Rectangle> {
	final int m_minx;
	final int m_miny;
	final int m_minwidth;
	final int m_maxx;
	final int m_maxy;
	final int m_maxwidth;
	final int m_xjump;
	final int m_yjump;
	
	SquareIterable(int minx, int miny, int minwidth, int maxx, int maxy, int maxwidth, int xjump, int yjump) {
		m_minx = minx;
		m_miny = miny;
		m_minwidth = minwidth;
		m_maxx = maxx;
		m_maxy = maxy;
		m_maxwidth = maxwidth;
		m_xjump = xjump;
		m_yjump = yjump;
	}

	public Iterator<Rectangle> iterator() {
		return new SquareIterator(this);
	}
}
