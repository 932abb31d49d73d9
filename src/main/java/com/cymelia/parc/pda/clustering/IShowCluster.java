/*
 * Declares display operations: show and unShow for a perspective, plus printable descriptions.
 */
package com.cymelia.parc.pda.clustering;

public interface IShowCluster {
	public Object show(long perspective, long markerflag);

	public Object unShow(long perspective);

	public String getPrintString();

	public void describe();
}
