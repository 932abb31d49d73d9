/*
 * Holds one field read from a dental form text file: its name, read area and zone (left, top,
 * width, height), ordered by read area so that sorting a field list puts it in read-area order.
 */
package com.cymelia.parc.pda.applications.formsProcessing;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

/** 
 * A data field read from a dental form text file, ordered by read area.
 */
public class TextDentalField extends PPDRoot implements Comparable<TextDentalField>
{
	private static final long serialVersionUID = -3667142926006824332L;
	
	public String m_name;
	public int m_read_area;
	public float m_left;
	public float m_top;
	public float m_width;
	public float m_height;
	/**
	 * The constructor does not set these, so they keep Java defaults (null and 0) until assigned.
	 */
	public String m_char_type;
	public int m_min_chars;
	public int m_max_chars;
	
	public TextDentalField(String field_name, int read_area, float left_in, float top_in,
			float width_in, float height_in) {
		m_name=field_name;
		m_read_area=read_area;
		m_left = left_in;
		m_top = top_in;
		m_width = width_in;
		m_height = height_in;
	}

	@Override
	public int compareTo(TextDentalField o) {
		// Only read area is compared, so areas 3 and 7 give -1; equal areas give 0 even with
		// different names.
		return ((this.m_read_area<o.m_read_area) ? -1 :
				    (this.m_read_area>o.m_read_area) ? 1:0); 
	}

	@Override
	public void describe() {
		DebugOutput.println("Name: "+m_name+" Read Area: "+m_read_area+ " Zone:\n"+
				" left: "+m_left+" top: "+m_top+" width: "+m_width+" height: "+m_height);
	}
}
