/*
 * Regular triangulation point that also stores the connected figure it was taken from, fixed at
 * construction and returned unchanged.
 */
package com.cymelia.parc.pda.geometry;

public class CF2RegTriPoint extends RegularTriangulationPoint {
	private static final long serialVersionUID = 2509133330051394359L;
	protected ConnectedFigure2 m_cf;

	public CF2RegTriPoint(Point aPoint, ConnectedFigure2 cf) {
		super(aPoint);
		this.m_cf = cf;
	}
	public CF2RegTriPoint(Point aPoint, float weight, ConnectedFigure2 cf) {
		super(aPoint, weight);
		this.m_cf = cf;
	}
	public ConnectedFigure2 getConnectedComponent() {
		return m_cf;
	}
	

}
