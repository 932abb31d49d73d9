/*
 * Draws marks centred on (x,y) on a Graphics2D: each method sets a solid stroke of the given
 * width, moves the origin to (x,y) and draws about it.
 */
package com.lanbetix.pda.imageUtils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class DrawingUtils
{
	public static void drawHorizontalLine(Graphics2D g,int length,int strokeWidth,int x,int y)
	{
		BasicStroke thickLine = new BasicStroke(strokeWidth);
		g.setStroke(thickLine);
		// The translation stays on g after return, so later drawing on the same Graphics2D is
		// offset by (x,y).
		g.translate(x,y);
		g.drawLine(-length/2,0,length/2,0);
	}
	
	public static void drawPlus(Graphics2D g,int size,int strokeWidth,int x,int y)
	{
		BasicStroke thickLine = new BasicStroke(strokeWidth);
		g.setStroke(thickLine);
		g.translate(x,y);
		g.drawLine(-size/2,0,size/2,0);
		g.drawLine(0,-size/2,0,size/2);
	}

}
