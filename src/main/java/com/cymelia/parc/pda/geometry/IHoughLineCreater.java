/*
 * Supplies blank line objects of type T that HoughTransformPPD fills with position, distance and
 * points.
 */
package com.cymelia.parc.pda.geometry;

public interface IHoughLineCreater<T extends HoughLinePPD> {
	public T getNew();
}
