package com.cymelia.parc.pda.geometry.jgrapht;

/**
*
* Factory for creating edges between two vertices.
*
*/
public interface EdgeFactory<V, E>
{
    /**
     * Implementations return an edge joining sourceVertex to targetVertex.
     */
    public E createEdge(V sourceVertex, V targetVertex);
}
