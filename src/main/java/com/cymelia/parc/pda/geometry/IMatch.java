/*
 * Single-method predicate telling whether an arbitrary object matches the implementing object.
 */
package com.cymelia.parc.pda.geometry;

public interface IMatch{
	public boolean matches(Object o);
}
