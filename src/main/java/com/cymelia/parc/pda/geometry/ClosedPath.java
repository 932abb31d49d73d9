/*
 * Path that carries a winding number. Built from another path, it copies the points and sets the
 * winding to 1 or −1 from the sign of the summed direction changes along the path.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

public class ClosedPath extends Path {
	public int m_winding_number;

	public ClosedPath() {
		m_winding_number = 0;
	}

	public ClosedPath(DList dl_points) {
		super(dl_points);
	}

	public ClosedPath(int winding_number) {
		this.m_winding_number = winding_number;
	}

	public ClosedPath(Path thePath) {
		Point last_point, this_point;
		float last_Ttheta;
		float this_Ttheta;
		float cumulative_delta_Ttheta = 0F;
		float this_delta_Ttheta;

		PathIterator pathIt = thePath.elements();
		last_point = (Point) pathIt.getLastPoint();
		this_point = (Point) pathIt.nextElement();
		// The first reference direction runs from the path's last point to its first, so the first
		// turn measured is at the first point.
		last_Ttheta = Geometry.Ttheta(last_point, this_point);
		add(new Point(this_point)); // clones to avoid target reuse problem
		last_point = this_point;
		while (pathIt.hasMoreElements()) {
			this_point = (Point) pathIt.nextElement();
			add(new Point(this_point)); // clones to avoid target
			// reuse problem
			this_Ttheta = Geometry.Ttheta(last_point, this_point);
			this_delta_Ttheta = Geometry
					.Ttheta_Within_180_Bounds(this_Ttheta - last_Ttheta);
			cumulative_delta_Ttheta += this_delta_Ttheta;
			last_Ttheta = this_Ttheta;
			last_point = this_point;
		}

		// A net turn of exactly zero is classed as −1.
		if (cumulative_delta_Ttheta > 0)
			m_winding_number = 1;
		else
			m_winding_number = -1;

	} // End ClosedPath(Path)

	public int getWindingNumber() {
		return m_winding_number;
	}
}
