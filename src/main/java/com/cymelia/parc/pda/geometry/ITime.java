package com.cymelia.parc.pda.geometry;

/**
 * An object that carries a stroke timestamp as a long.
 */
public interface ITime {

	/**
	 * @return the timeStamp (stroke-time)
	 */
	public long getTime();
	
}
