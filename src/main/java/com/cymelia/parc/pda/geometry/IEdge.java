package com.cymelia.parc.pda.geometry;

/**
 * An edge exposed only through its vertex array.
 */
public interface IEdge {
	
	/**
	 * @return the vertices as an array of IPoints
	 */
	public IPoint[] getVertices();
}
