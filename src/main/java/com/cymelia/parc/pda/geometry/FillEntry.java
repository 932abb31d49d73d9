package com.cymelia.parc.pda.geometry;

/**
 * A pixel position; just a data structure.
 *
 */
class FillEntry
{
	public FillEntry(int x, int y)
    {
		this.x = x;
		this.y = y;
	}
	/**
	 * The fields are public and mutable. There is no equals or hashCode, so entries compare by
	 * identity.
	 */
	public int x;
	public int y;
}
