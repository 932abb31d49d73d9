package com.cymelia.parc.pda.tokens;

/** Implemented by curves and other RufObjects that are dipoles
 */

public interface IDipole { 
		
	/**
	 * A dipole has two ends, head and tail, each an EndToken.
	 */
	public EndToken getHeadEnd();
    public EndToken getTailEnd();

	public int getGindex();

	public void setGindex( int gindex );
}
