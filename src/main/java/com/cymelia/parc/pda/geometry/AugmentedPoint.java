package com.cymelia.parc.pda.geometry;

/**
 * This class represents a point augmented with pointers to its forward and
 * reverse neighbors
 * 
 */
public class AugmentedPoint extends Point {
    /**
     * Neighbours along the tour. They are null until set and are held by reference, not copied.
     */
    Point m_fw_neighbor;
    Point m_rw_neighbor;

    public AugmentedPoint(float f_x, float f_y) {
        super(f_x, f_y);
    }

    public AugmentedPoint(Point aPoint) {
        super(aPoint);
    }

    /**
     * Set the forward neighbor along the tour
     * 
     * @param fw_neighbor_point
     */
    public void setFwNeighbor(Point fw_neighbor_point) {
        m_fw_neighbor = fw_neighbor_point;
    }

    /**
     * @return the forward neighbor
     */
    public Point getFwNeighbor() {
        return m_fw_neighbor;
    }

    /**
     * Set the reverse neighbor along the tour
     * 
     * @param rw_neighbor_point
     */
    public void setRwNeighbor(Point rw_neighbor_point) {
        m_rw_neighbor = rw_neighbor_point;
    }

    /**
     * @return the reverse neighbor
     */
    public Point getRwNeighbor() {
        return m_rw_neighbor;
    }

}
