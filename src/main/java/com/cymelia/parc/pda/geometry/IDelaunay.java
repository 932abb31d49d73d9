package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

import java.util.ArrayList;

/**
 * An IDelaunay is an IPoint which is linked, at some level, to a IDelaunayGraphPoint, which
 * stores, directly or indirectly, neighboring points in the Delaunay triangulation
 */
public interface IDelaunay extends IPoint {
	
	/**
	 * @return the IDelaunayGraphPoint associated with this IDelaunay
	 */
	public IDelaunayGraphPoint getIDelaunayGraphPoint();
	
	/**
	 * Associate this IDelaunay with an IDelaunayGraphPoint.
	 * @param idgp the IDelaunayGraphPoint to associate with this IDelaunay.
	 */
	public void setIDelaunayGraphPoint(IDelaunayGraphPoint idgp);
	
	/**
	 * @return a DList of Delaunay Neighbor IDelaunays, which saves a bit on the case
	 * of grabbing & casting Enumeration elements as IDelaunays
	 */
	public DList getDelaunayNeighborsDL();

	/**
	 * @return a DList of Delaunay Quad Neighbor IDelaunays (those associated with a Delaunay Quad Triangle)
	 */
	public DList getDelaunayQuadNeighborsDL();
	
	/**
	 * @return an ArrayList of objects of type T, neighbors in the Delaunay Triangulation (which is 
	 * included as the generic for the calling object.)
	 */
	public <T extends IDelaunay> ArrayList<T> getDelaunayNeighbors(); 
	
	/**
	 * @return an ArrayList of objects of type T, neighbors in a Delaunay Triangle (which is 
	 * included as the generic for the calling object.)
	 */
	public <T extends IDelaunay> ArrayList<T> getDelaunayQuadNeighbors(); 
}
