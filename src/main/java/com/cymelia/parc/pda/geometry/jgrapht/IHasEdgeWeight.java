package com.cymelia.parc.pda.geometry.jgrapht;

/**
*
* Some graphs have weight according to some measurement
* MST is a good example
* 
* IHasEdgeWeight just lets us have an interface to an edges weight
* 
*/

public interface IHasEdgeWeight
{
	/**
	 * Read by P2TEdgeWeightComparator, which sorts lower weights first.
	 */
	public double getEdgeWeight();

}
