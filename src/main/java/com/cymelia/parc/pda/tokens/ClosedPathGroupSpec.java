/*
 * Extends GroupSpec with two int settings, a rotation and an inside-or-outside choice, each held
 * with plain getters and setters and no range checks.
 */
package com.cymelia.parc.pda.tokens;

public class ClosedPathGroupSpec extends GroupSpec {
	
	public static final int INSIDE = 0;
	public static final int OUTSIDE = 1;
	// rotation: as Geometry.CW and Geometry.CCW
	public static final int CW = 0;
	public static final int CCW = 1;
	/**
	 * Holds CW or CCW by convention; its default of 0 matches CW.
	 */
	int m_rotation;
	// m_inside_or_outside is an enumeration variable (INSIDE or OUTSIDE).
	int m_inside_or_outside; 
	
	public ClosedPathGroupSpec() {
		super();
	}
	
	public int getRotation() { return m_rotation; }
	public void setRotation(int rotation) { m_rotation = rotation; }
	public int getInsideOutside() { return m_inside_or_outside; }
	public void setInsideOutside(int inside_or_outside) { m_inside_or_outside = inside_or_outside; }
	
	static final long serialVersionUID = 7231661642724753077L;
	
}
