package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTLabel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTObject;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IGTObjectFinder;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IGTOperation;
import com.cymelia.parc.pda.tokens.BitmapObject;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Finds candidate regions for labeling in the foreground of a bitmap: each connected component,
 * and each text line, i.e. a left-to-right run of components that share a vertical band and lie
 * no farther apart than the taller one's height. The objects come unlabeled (unassigned color),
 * lines first, so a component lies on top of its line.
 */
public class LineAndCCGTObjectFinder implements IGTObjectFinder {

	private Bitmap m_bitmap;

	public LineAndCCGTObjectFinder(Bitmap bitmap) {
		m_bitmap = bitmap;
	}

	public ArrayList<IGTOperation> getGTObjects() {
		ArrayList<Bitmap> ccs = new ArrayList<Bitmap>();
		DList parts = m_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
		Enumeration it = parts.elements();
		while (it.hasMoreElements())
			ccs.add((Bitmap) it.nextElement());
		ccs.sort((a, b) -> Float.compare(a.getBoundingBoxUpperLeftX(), b.getBoundingBoxUpperLeftX()));

		ArrayList<BoundingBox> line_boxes = new ArrayList<BoundingBox>();
		ArrayList<ArrayList<Bitmap>> lines = new ArrayList<ArrayList<Bitmap>>();
		for (Bitmap cc : ccs) {
			BoundingBox bb = cc.getBBox();
			float center_y = (bb.getUL_Y() + bb.getLR_Y()) / 2;
			int found = -1;
			for (int i = 0; i < line_boxes.size() && found < 0; i++) {
				BoundingBox line = line_boxes.get(i);
				float line_center_y = (line.getUL_Y() + line.getLR_Y()) / 2;
				boolean same_band = (center_y >= line.getUL_Y() && center_y <= line.getLR_Y())
						|| (line_center_y >= bb.getUL_Y() && line_center_y <= bb.getLR_Y());
				float gap = bb.getUL_X() - line.getLR_X();
				if (same_band && gap <= Math.max(line.getHeight(), bb.getHeight()))
					found = i;
			}
			if (found < 0) {
				line_boxes.add(new BoundingBox(bb));
				lines.add(new ArrayList<Bitmap>());
				found = lines.size() - 1;
			} else {
				line_boxes.set(found, BoundingBox.unionBoundingBoxes(line_boxes.get(found), bb));
			}
			lines.get(found).add(cc);
		}

		ArrayList<IGTOperation> objects = new ArrayList<IGTOperation>();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).size() < 2)
				continue;
			BoundingBox bb = line_boxes.get(i);
			AlphaColorImage2 image = new AlphaColorImage2(Math.round(bb.getWidth()), Math.round(bb.getHeight()), 0x00FFFFFF);
			// the bitmap's box starts half a pixel before its position
			Bitmap line_bitmap = new Bitmap(image, bb.getUL_X() + 0.5f, bb.getUL_Y() + 0.5f);
			for (Bitmap cc : lines.get(i))
				line_bitmap.overlayBitmap(cc);
			objects.add(new GTObject(new BitmapObject(line_bitmap), GTLabel.UNASSIGNEDCOLOR, new Polygon(bb)));
		}
		for (Bitmap cc : ccs)
			objects.add(new GTObject(new BitmapObject(cc), GTLabel.UNASSIGNEDCOLOR, new Polygon(cc.getBBox())));
		return objects;
	}
}
