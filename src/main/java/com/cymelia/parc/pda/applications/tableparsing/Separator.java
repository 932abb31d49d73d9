/*
 * Describes one table separator as its kind, a ruling line or a whitespace gap, and its bounding
 * box, and works out its orientation from the shape of that box.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.cymelia.parc.pda.geometry.BoundingBox;

public class Separator {
	public static enum SEPARATORTYPE {
		LINE, WHITESPACE
	};

	public SEPARATORTYPE m_eType;
	public BoundingBox m_bbox;

	public Separator() {

	}

	public Separator(final SEPARATORTYPE eType, final BoundingBox bbox) {
		this.m_eType = eType;
		this.m_bbox = bbox;
	}

	public SEPARATORTYPE getType() {
		return this.m_eType;
	}

	public void setType(final SEPARATORTYPE eType) {
		this.m_eType = eType;
	}

	public BoundingBox getBBox() {
		return this.m_bbox;
	}

	public void setBBox(final BoundingBox bbox) {
		this.m_bbox = bbox;
	}

	/**
	 * A box wider than tall counts as horizontal and one taller than wide as vertical, so a square
	 * box, for example 10 by 10, is neither horizontal nor vertical.
	 */
	public boolean isHorizontal() {
		if (this.m_bbox.getWidth() > this.m_bbox.getHeight()) {
			return true;
		}

		return false;
	}

	public boolean isVertical() {
		if (this.m_bbox.getWidth() < this.m_bbox.getHeight()) {
			return true;
		}

		return false;
	}

	// Shallow copy: the bounding box is shared with the original
	@Override
	public Separator clone() {
		final Separator aclone = new Separator(this.m_eType, this.m_bbox);

		return (aclone);
	}
}
