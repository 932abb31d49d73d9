package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * 
 * A Junction is the junction of a few curves. A middle point in an open curve
 * has zero curves. A point at the end of a non-important curve has one curve.
 * The point at the end of an important curve (or where two curves meet) has two
 * or higher curves. A corner has two curves (a Latch in Latoids) and the
 * corners point is where the two curves touch or intersect. Control points in
 * closed Bezier curves each have two curves
 * 
 *  
 */
public class Junction extends GeometryDataObject implements IPoint {

	/**
	 * Length in points at which another spine counts as not too short in
	 * junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines.
	 */
	public static final int mfi_spine_not_too_short_threshold_for_cutting_ends = 4;

	protected Point m_point;

	/**
	 * Null until the first addCurve. degree(), getDegree() and removeCurve handle null, but
	 * describe, isEnd, getValidDegree, getNumberOfCurvesAtLeastThisLength and the branching test
	 * need at least one curve added first.
	 */
	protected DList m_dl_curves;
	
	static final long serialVersionUID = 4201235617036454318L;

	
	public Junction(float f_x, float f_y) {
		m_point = new Point(f_x, f_y);
	}

	public Junction(int i_x, int i_y) {
		m_point = new Point(i_x, i_y);
	}

	public Junction(float f_x, float f_y, CurveArray initialCurve) {
		m_point = new Point(f_x, f_y);
		addCurve(initialCurve);
	}

	public Junction(int i_x, int i_y, CurveArray initialCurve) {
		m_point = new Point(i_x, i_y);
		addCurve(initialCurve);
	}

	/**
	 * Prints out the information in this Junction.
	 */
	@Override
	public void describe() {
		DebugOutput.print(toString() + " (" + m_point.getXf() + ", "
				+ m_point.getYf() + ") ");
		CurveArray ca;
		for (Enumeration iterator = m_dl_curves.elements(); iterator
				.hasMoreElements();) {
			ca = (CurveArray) iterator.nextElement();
			DebugOutput.print(" " + ca.toString());
		}
		DebugOutput.println(" ");
	}

	/**
	 * Adds a curve to this Junction's list of curves.
	 * A single-point CA which is already in the list is not added again.
	 * 
	 * @param carray the CA to be added to this Junction's list of CAs.
	 */
	public void addCurve(CurveArray carray) {
		if (m_dl_curves == null) {
			m_dl_curves = new DList();
		}
		// Apart from single-point CAs, duplicates are kept, and a CA added twice counts twice in
		// degree().
		if ((m_dl_curves.contains(carray) && 
				(carray.getNumberOfPoints()==1))) {
			return;
		}
		m_dl_curves.add(carray);
	}

	public void removeCurve(CurveArray carray) {
		if (m_dl_curves == null) {
			return;
		}
		m_dl_curves.remove(carray);
	}

	public Point getPoint() {
		return m_point;
	}

	@Override
	public float getXf() {
		return m_point.getXf();
	}
	
	@Override
	public double getX() {
		// Returns the stored float widened to double.
		return m_point.getXf();
	}
	
	@Override
	public float getYf() {
		return m_point.getYf();
	}
	
	@Override
	public double getY() {
		return m_point.getYf();
	}
	
	public DList getCurves() {
		return m_dl_curves;
	}
	
	/**
	 * True for exactly one curve. Also true for the same CA listed twice when that CA has at most
	 * one point.
	 */
	public boolean isEnd() {
		int i_numcurves = m_dl_curves.size();
		if ((i_numcurves == 1) || 
				((i_numcurves == 2) && (m_dl_curves.at(0) == m_dl_curves.at(1)) &&
						(((CurveArray) m_dl_curves.at(0)).getNumberOfPoints() <= 1))) {
			return true;
		}
		return false;
	}

	public int degree() {
		return m_dl_curves != null ? m_dl_curves.size() : 0;
	}

	public int getDegree() {
		return m_dl_curves != null ? m_dl_curves.size() : 0;
	}

	/**
	 * Returns the valid degree of the junction, i.e., the number of valid CAs
	 * connected to this junction.
	 * 
	 * @return number of valid spines at this junction
	 */
	public int getValidDegree()
	{
		// Every curve here must be a Spine, or the cast throws.
		int valid_degree_count = 0;
		for (Enumeration iterator = m_dl_curves.elements(); iterator.hasMoreElements();)
		{
			Spine spine = (Spine) iterator.nextElement();
			if ((spine.getValidSegmentList()!=null) && (spine.getValidSegmentList().size()!=0)) {
				valid_degree_count++;
			}
		}
		return valid_degree_count;
	}

	/**
	 * Returns the number of CAs at or above a certain length. Length is
	 * measured by the number of points in the CA.
	 * 
	 * @param i_length
	 * @return number of CAs with at least i_length points.
	 */
	public int getNumberOfCurvesAtLeastThisLength(int i_length) {
		Enumeration enumerator = m_dl_curves.elements();
		CurveArray ca;
		int i_num = 0;
		while (enumerator.hasMoreElements()) {
			ca = (CurveArray) enumerator.nextElement();
			if (ca.getNumberOfPoints() >= i_length) {
				i_num++;
			}
		}
		return i_num;
	}
	

	/**
	 * @param spine is a spine incident on this junction
	 * tests whether, for another spine incident on this junction, the junction at its
	 * other end has a degree greater than one, OR whether at least two other spines
	 * incident on this junction have at least mfi_spine_not_too_short_threshold_for_cutting_ends
	 * points.
	 * In either of these cases, return true.
	 */
	public boolean junctionContainsBranchingOtherSpineOrMultipleNotTooShortSpines(
			Spine spine) {
		// Every curve must be a Spine. The given spine is excluded by identity.
		Enumeration iterator = m_dl_curves.elements();
		Spine s;
		Junction sj = null;
		int not_too_short_count = 0;
		while (iterator.hasMoreElements()) {
			s = (Spine) iterator.nextElement();
			if (spine != s) {
				sj = s.getSpineOtherJunction(this);
				// Spines with no other junction, or that loop back to this one, are ignored
				// entirely.
				if ((sj != null) && (sj != this)) {
					if (sj.getDegree() > 1) {
						return true;
					}
					if (s.getNumberOfPoints() >= mfi_spine_not_too_short_threshold_for_cutting_ends) {
						not_too_short_count++;
					}
				}
			}
		}
		// Example: two other spines of 5 and 4 points, each with a far end of degree 1, give true.
		// Spines of 5 and 3 points give false.
		if (not_too_short_count >= 2) {
			return true;
		}
		return false;
	}

	@Override
	public void translate(float f_x, float f_y) {
		m_point.translate(f_x, f_y);
	}

	@Override
	public void rotate(float f_dorientation, Point pivot) {
		m_point.rotate(f_dorientation, pivot);
	}

	/**
	 * scale the IScalablePoint around the pivot center -- in this case, the
	 * pivot and center are the same point
	 */
	@Override
	public void scale(float f_magFactor, Point center) {
		m_point.scale(f_magFactor, center);
	}

	/**
	 * stores the default pivot center (rotation center) in pc
	 */
	@Override
	public void getDefaultPivotCenter(Point pc) {
		m_point.getDefaultPivotCenter(pc);
	}

	@Override
	public Point getDefaultPivotCenter() {
		return m_point.getDefaultPivotCenter();
	}

	@Override
	public float distanceTo(float f_x, float f_y) {
		return m_point.distanceTo(f_x, f_y);
	}

	public float distanceTo(int i_x, int i_y) {
		return m_point.distanceTo(i_x, i_y);
	}

	/**
	 * Is point in the rectangle defined by the upper left and lower right
	 * corners.
	 * 
	 * @param f_upperLeftX x coordinate of upper left corner of rectangle being
	 * tested.
	 * @param f_upperLeftY y coordinate of upper left corner of rectangle being
	 * tested.
	 * @param f_lowerRightX x coordinate of lower right corner of rectangle
	 * being tested.
	 * @param f_lowerRightY y coordinate of lower right corner of rectangle
	 * being tested.
	 * @return -1 -> not in, 0 -> on boundary, +1 -> in
	 */
	@Override
	public int isInside(float f_upperLeftX, float f_upperLeftY,
			float f_lowerRightX, float f_lowerRightY) {
		return m_point.isInside(f_upperLeftX, f_upperLeftY, f_lowerRightX,
				f_lowerRightY);
	}

	/**
	 * Is point in the rectangle defined: [ux,lx]x[uy,ly] (roughly).
	 * 
	 * @param f_upperLeftX x of upper left corner of rectangle being tested
	 * @param f_upperLeftY y of upper left corner of rectangle being tested
	 * @param f_lowerRightX x of lower right corner of rectangle being tested
	 * @param f_lowerRightY y of lower right corner of outer rectangle
	 * @return -1 -> not in, 0 -> on its boundary, +1 -> in
	 */
	@Override
	public int isPartlyIn(float f_upperLeftX, float f_upperLeftY,
			float f_lowerRightX, float f_lowerRightY) {
		return m_point.isPartlyIn(f_upperLeftX, f_upperLeftY, f_lowerRightX,
				f_lowerRightY);
	}
}
