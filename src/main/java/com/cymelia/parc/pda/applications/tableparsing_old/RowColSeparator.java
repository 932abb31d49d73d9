/*
 * Separator that also records whether it splits rows or columns, a probability, and an on/off
 * status, each held in a public field with a getter and setter; clone carries all of them over.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.cymelia.parc.pda.geometry.BoundingBox;

public class RowColSeparator extends Separator {
	public static enum RCSeparatorType {
		ROWSEPARATOR, COLSEPARATOR
	};

	/**
	 * The row or column separator type.
	 */
	public RCSeparatorType m_rctype;

	public double m_probability;

	/**
	 * Neither constructor sets this, so a new separator starts off (false) until setStatus is
	 * called.
	 */
	public boolean m_isOn;

	public RowColSeparator() {
		super();
	}

	public RowColSeparator(SEPARATORTYPE type, BoundingBox bbox,
			RCSeparatorType rctype, double probability) {
		super(type, bbox);
		// m_rctype is per instance, so this sets the type of this RowColSeparator only.
		m_rctype = rctype;
		m_probability = probability;
	}

	public RCSeparatorType getRCSeparatorType() {
		return m_rctype;
	}

	public void setRCSeparatorType(RCSeparatorType rctype) {
		m_rctype = rctype;
	}

	public double getProbability() {
		return m_probability;
	}

	public void setProbability(double prob) {
		m_probability = prob;
	}

	public boolean getStatus() {
		return m_isOn;
	}

	public void setStatus(boolean bIsOn) {
		m_isOn = bIsOn;
	}

	@Override
	public RowColSeparator clone() {
		RowColSeparator aclone = new RowColSeparator(getType(), this.getBBox(),
				m_rctype, m_probability);

		// The constructor takes no status, so it is copied here; without this line a clone of an
		// active separator would start off.
		aclone.m_isOn = m_isOn;

		return aclone;
	}
}
