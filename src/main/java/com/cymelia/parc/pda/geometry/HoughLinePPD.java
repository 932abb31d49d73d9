package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 *  This class represents a Hough line. The rho-theta model is
 * used (rho is the line to the origin, theta is the angle of line 
 * w.r.t. to y axis).
 * The angle is in polar coordinates w.r.t. the center of the image, not the (0,0) top left of display.
 * 
 */
public class HoughLinePPD extends GeometryDataObject {

	/**
	 * Changing this value makes previously serialized lines unreadable.
	 */
	private static final long serialVersionUID = 5851631734453064452L;
				   
	// the OrientedPoint contains the line theta
	public OrientedPoint m_op;
	
    /** distance to origin -- which 
     * is the center of the image */
	public double m_rho;

	/**
	 * -1 means no strength has been set.
	 */
	public double m_strength = -1;
	
	/* Holds the points that belong to this line
	 * use add and removes**/
	ArrayList<Point> m_point_list;

	public HoughLinePPD() {};
	
	public HoughLinePPD(OrientedPoint op) {
		m_op = op;
	}
	 
	/**
	 * Uses nothing from this instance. Every element must be a HoughLinePPD, or the cast throws.
	 */
	public DList extractOPs(DList hlppd_list) {
		DList op_list = new DList();
		Enumeration iterator = hlppd_list.elements();
		while (iterator.hasMoreElements()) {
			OrientedPoint op = ((HoughLinePPD) iterator.nextElement()).m_op;
			op_list.add(op);
		}
		return op_list;
	}
	
	public void addPoint(Point p) {
		if (m_point_list == null) {
			m_point_list = new ArrayList<Point>();
		}
		m_point_list.add(p);
	}
		
	public void removePoint(Point p) {
		// This removes only the first element equal to p.
		m_point_list.remove(p);
	}
	
	public ArrayList<Point> getPointList() {
		// Returns the live list, so changes by the caller affect this line.
		return m_point_list;
	}
	
	/**
	 * Sort HoughLinePPD by descending strength.
	 */
	public static class HoughLinePPDStrengthComparator implements BinaryPredicate {
	 
		@Override
		public boolean execute(Object o1, Object o2) {
			// Objects that are not lines never sort ahead of anything.
			if (!(o1 instanceof HoughLinePPD)) return false;	
			if (!(o2 instanceof HoughLinePPD)) return false;	
			HoughLinePPD hlppd1 = (HoughLinePPD) o1;
			HoughLinePPD hlppd2 = (HoughLinePPD) o2;
		
			// Equal strengths return false, so neither line is placed ahead of the other.
			if (hlppd1.m_strength > hlppd2.m_strength) {
				return true;
			}
			else {
				return false;
			}
		} 
	}	
	
	public static DList sortHoughLinePPDsByStrength(DList hline_list) {
			
		 // Sorts the list in place and returns that same list.
		 Sorting.sort(hline_list, new HoughLinePPDStrengthComparator());
		return hline_list;
	}    
	
	public void setDistanceToCenter(double rho) {
		m_rho = rho;
	}
	
	public double getLineStrength() {
		return m_strength;
	}

	public void setLineStrength(double strength) {
		this.m_strength = strength;
	} 
	
	@Override
	public float distanceTo(float i_x, float i_y) {
		// This is the distance to m_op's position, not the perpendicular distance to the line.
		return Geometry.twoPointDistance(m_op.getXf(), m_op.getYf(), i_x, i_y);
	}
	
	@Override
	public void describe() {
		DebugOutput.println(this.toString() + " op: " 
				+ m_op.toString() + " strength: " + Util.truncateDoubleString(m_strength, 3));
	}

	/**
	 * Sorts lines by descending rho, so the farthest from the image center comes first.
	 */
	public static class HoughLinePPDDistanceToCenterComparator implements BinaryPredicate {
		private static final long serialVersionUID = -7258202949832637404L;

		@Override
		public boolean execute(Object o1, Object o2) {
			if (!(o1 instanceof HoughLinePPD)) return false;	
			if (!(o2 instanceof HoughLinePPD)) return false;	
			HoughLinePPD hlppd1 = (HoughLinePPD) o1;
			HoughLinePPD hlppd2 = (HoughLinePPD) o2;
		
			if (hlppd1.m_rho > hlppd2.m_rho) {
				return true;
			}
			else {
				return false;
			}
		} 
	}

	public void setPointList(ArrayList<Point> clusteredPoints) {
		// Stores the caller's list itself rather than a copy.
		m_point_list = clusteredPoints;
	}
	
}
