package com.cymelia.parc.pda.graph.basic;

import java.util.Set;

/**
 * Interface that describes a node of graph.
 */
public interface IGraphNode {
	/**
	 * Graph maps every object in this set back to the node, and getNode looks nodes up by these
	 * objects.
	 */
	Set<?> getSupportObjects();

	void setWeight(double weight);

	double getWeight();
}
