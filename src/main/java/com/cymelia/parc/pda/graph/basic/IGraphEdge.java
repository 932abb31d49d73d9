/*
 * Edge contract: the set of endpoints and a weight.
 */
package com.cymelia.parc.pda.graph.basic;

import java.util.Set;

public interface IGraphEdge<V extends IGraphNode> {
	Set<V> getNodes() ;
	void setWeight(double weight) ;
	double getWeight() ;
}
