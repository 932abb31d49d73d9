package com.cymelia.parc.pda.geometry;

/**
 * Sequences of Points
 * 
 */
public interface IPointSequence {

	/**
	 * @param i
	 *            index of ith point in the sequence (0-numPnts); if >
	 *            #pnts-1 then i is set to numPnts-1; if < 0 then i is set to 0
	 * @return clone of ith point
	 */
	Point getIthPoint(int i);

	/**
	 * @param i
	 *            index of ith point
	 * @param p
	 *            content of p set to position of ith point
	 */
	void getIthPoint(int i, Point p);

	/**
	 * @param i
	 *            index of ith point
	 * @param p
	 *            set position of ith point to location of point p
	 */
	void setIthPoint(int i, Point p);

	/**
	 * @param p
	 *            point
	 * @return clone of the closest point in this sequence to the point p.
	 */
	Point getNearestPoint(Point p);

	/**
	 * @return centroid
	 */
	Point getCentroid();

	/**
	 * @return line fitting
	 */
	OrientedPoint fitLine();

	/**
	 * @return line segment fitting
	 */
	LSegment fitLSegment();

	/**
	 * @return new pose defined by fitting
	 */
	Pose fitPose();

	/**
	 * @return new arc fitting
	 */
	Arc fitArc();

	/**
	 * @param it
	 *            sub-sequnece to use for fitting
	 * @return new arc defined by that sub-part of this sequence
	 */
	Arc fitArc(IPointSeqIterator it);

	/**
	 * @param se
	 *            permissible error in the split algorithm
	 * @return a split and merged approximation of this CA.
	 */
	Path splitAndMergeApproximate(float se);

	/**
	 * Return an array of angles computed at each point along the curve. The
	 * curve can be first filtered.
	 * 
	 * @param use_filter
	 *            use the filter array to filter the curve.
	 * 
	 * @return the array of angles.
	 */
	float[] getAngles(boolean use_filter);

	/**
	 * Companion to getAngles(boolean), with the same meaning for use_filter.
	 */
	float[] getDeltaAngles(boolean use_filter);

	/**
	 * Valid indices for getIthPoint run from 0 to this count minus 1. Its javadoc says indices
	 * outside that range are clamped to the nearest end.
	 */
	public abstract int getNumberOfPoints();
}
