package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.tokens.BitmapObject;

/**
 * A labeled (or candidate) region: the bitmap of its pixels, the color of its label and the path
 * it was drawn with, if any. The selection index records its place in the stack of objects under
 * the mouse while shift-clicking through them.
 */
public class GTObject extends BitmapObject implements IGTOperation {

	private int m_labelColor;
	private Path m_path;
	private int m_selectionIndex = 0;

	/** Shares the bitmap of bo; path may be null. */
	public GTObject(BitmapObject bo, int labelColor, Path path) {
		super(bo.getBitmap());
		m_labelColor = labelColor;
		m_path = path;
		setSelfSelectable(true);
	}

	public Path getPath() {
		return m_path;
	}

	/** Also brings the bounding box back in line with the bitmap. */
	public void setPath(Path path) {
		m_path = path;
		syncBBoxAndLoc();
	}

	public int getLabelColor() {
		return m_labelColor;
	}

	public void setLabelColor(int labelColor) {
		m_labelColor = labelColor;
	}

	public int getSelectionIndex() {
		return m_selectionIndex;
	}

	public void setSelectionIndex(int index) {
		m_selectionIndex = index;
	}
}
