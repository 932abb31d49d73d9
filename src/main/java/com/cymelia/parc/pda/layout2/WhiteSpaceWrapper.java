/*
 * Finds large empty rectangles on a page. Connected figures are read from the bitmap, and those
 * wider and taller than the given minimums are passed as obstacles to the wsrects WhiteSpace
 * search. Each result rectangle comes back as a BoundingBox in a TreeSet ordered by area.
 */
package com.cymelia.parc.pda.layout2;

import com.lanbetix.layout.wsrects.WhiteSpace;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Super easy way to get white spaces from the wsrects white-space-based rect generator.
 */
public class WhiteSpaceWrapper {
	// using a treeset, so gotta have comparator.
	public static class BBComparator implements Comparator<BoundingBox> {
				
    @Override
    public int compare(BoundingBox bb1, BoundingBox bb2) {
			if (bb1.equals(bb2))
				return 0;
			// Unequal boxes of the same area never compare as 0, so neither replaces the other in
			// the set.
			if (bb1.getArea() >= bb2.getArea())
				return 1;
			return -1;
    }    
	}

	public static TreeSet<BoundingBox> getWhiteSpaces(Bitmap bitmap, float min_aspect, float max_aspect) {
		return getWhiteSpaces(bitmap,min_aspect,max_aspect,0,0);
	}
	
	public static TreeSet<BoundingBox> getWhiteSpaces(Bitmap bitmap, float min_aspect, float max_aspect,float min_bbWidth, float min_bbHeight) {		
		
		TreeSet<BoundingBox> wbbs = new TreeSet<BoundingBox>(new BBComparator());		
		// get bounding boxes of the connected figures and
		// feed them as obstacles to the wsrects functions
		
		WhiteSpace ws = new WhiteSpace();
		ws.animate = true;
		ws.set_greedy(false);
		ws.set_maxoverlap((float)0.1);
		ws.set_maxresults(100);
		ws.set_minweight((float)0.0);
		ws.set_verbose(1);
		ws.set_aspect_range(min_aspect,max_aspect);
		
		ConnectedFigure2 cf2s[] = ConnectedFigure2.readoutFiguresContoursOnly(bitmap,false);
		for (int i = 0; i < cf2s.length; i++) {
			// The test is strictly greater-than, so with the two-argument call's minimums of 0 a
			// figure is kept only if its width and height are both above zero.
			if (cf2s[i].getBoundingBox().getWidth() > min_bbWidth && cf2s[i].getBoundingBox().getHeight() > min_bbHeight)
			ws.add_rect(
									cf2s[i].getBoundingBoxUpperLeftX(),
									cf2s[i].getBoundingBoxUpperLeftY(),
									cf2s[i].getBoundingBoxLowerRightX(),
									cf2s[i].getBoundingBoxLowerRightY());
		}
		ws.snug_bounds();
		ws.compute();
		
		for (int i = 0; i < ws.nresults; i++) {
			BoundingBox bb = new BoundingBox(ws.results[i].bounds.x0, ws.results[i].bounds.y0,
							ws.results[i].bounds.x1, ws.results[i].bounds.y1);
			wbbs.add(bb);
		}
		
		return wbbs;
	}	
	
}
