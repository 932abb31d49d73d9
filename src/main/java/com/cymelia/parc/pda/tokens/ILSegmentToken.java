/*
 * Dipole token exposing its LSegment, restating IDipole's gindex getter and setter.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.LSegment;

public interface ILSegmentToken extends IDipole {
	public LSegment getLSegment();
	
	public int getGindex();
	public void setGindex( int gindex );
}
