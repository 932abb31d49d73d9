package com.cymelia.parc.pda.geometry;

import java.util.ArrayList;

/**
 * This interface works in conjunction with IDelaunay as follows:
 * 
 * An IDelaunayGraphPoint is an IPoint which is linked, at some level, to an IDelaunay, 
 * which is a more generalized form of the same sort of object.
 * 
 * In most applications, the IDelaunayGraphPoint functions as a decorator, a sort of peer of the
 * main object (which is likely to be an operational graphical element such as a circle, line,
 * curve, latoid, etc. An IDelaunayGraphPoint may be linked to IDelaunays, which act as Delaunay
 * neighbors, although the type of the linked IDelaunay has nothing to do with the type of 
 * of IDelaunayGraphPoint.
 * 
 * It is possible, though, that in some applications, an IDelaunayGraphPoint will be extended, so
 * that it can be used to enforce a Delaunay structure on its own. In such cases, the IDelaunayGraphPoint 
 * will be out of a closely-related class of IDelaunayGraphPoints.
 * 
 * 
 * An IDelaunayGraphPoint is linked to the "outside world," i.e., its linked Delaunay Neighbors (each encased 
 * in an IDelaunay wrapper,) by the method computeIDGPDelaunayNeighborsFromDelaunayLinks(). 
 * 
 * That method's implementation requires:
 * - access to an IDelaunay,
 * - access to the objects (of whatever type) via that IDelaunay,
 * - and access to the corresponding IDelaunayGraphPoints, which themselves are the keys for an implementation of the
 *   Delaunay links internal to the objects of the type under comparison.
 * The implementation consists of
 *   getIDelaunayRefObject(), a method which returns the calling IDGP's reference to its own IDelaunay wrapper.
 *   Hence (assuming that the wrapper is obtaints its own links from its IDGP) there is access to the other side of the 
 *   same relationship.
 */
public interface IDelaunayGraphPoint extends IPoint {

	/**
	 * @return the IDelaunay associated with this IDelaunayGraphPoint
	 */
	public IDelaunay getIDelaunayRefObject();
	
	/**
	 * Associate this IDelaunayGraphPoint with an IDelaunay.
	 * @param id the IDelaunay to associate with this IDelaunayGraphPoint.
	 */
	public void setIDelaunayRefObject(IDelaunay id);
	
	/**
	 * @return an ArrayList of objects of type T, neighbors in the Delaunay Triangulation (which is 
	 * included as the generic for the calling object.)
	 */
	public <T extends IDelaunay> ArrayList<T> computeIDGPDelaunayNeighborsFromDelaunayLinks();
	
	/**
	 * @return an ArrayList of objects of type T, neighbors in a Delaunay Triangle (which is 
	 * included as the generic for the calling object.) 
	 */
	public <T extends IDelaunay> ArrayList<T> computeIDGPDelaunayQuadNeighborsFromDelaunayLinks();
}
