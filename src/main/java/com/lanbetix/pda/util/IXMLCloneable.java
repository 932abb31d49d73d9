/*
 * Declares one hook, setupTransients, for implementers to define; no behaviour lives here.
 */
package com.lanbetix.pda.util;

public interface IXMLCloneable
{
	void setupTransients();
	
}
