/*
 * Declares the operations of a graph whose vertices and edges are separate objects: adding and
 * removing either, finding edges between two vertices, reading an edge's ends and weight, and
 * reaching an edge factory.
 */
package com.cymelia.parc.pda.geometry.jgrapht;

import java.util.Collection;
import java.util.Set;

/**
 * A graph of vertices V joined by edges E, as in JGraphT's Graph, with this package's
 * EdgeFactory.
 */
public interface Graph<V, E>
{
    public Set<E> getAllEdges(V sourceVertex, V targetVertex);

    public E getEdge(V sourceVertex, V targetVertex);

    public EdgeFactory<V, E> getEdgeFactory();

    public E addEdge(V sourceVertex, V targetVertex);

    /**
     * Unlike the two-argument form, the caller supplies the edge object, and a boolean comes back
     * instead of an edge.
     */
    public boolean addEdge(V sourceVertex, V targetVertex, E e);

    public boolean addVertex(V v);

    public boolean containsEdge(V sourceVertex, V targetVertex);

    public boolean containsEdge(E e);

    public boolean containsVertex(V v);

    public Set<E> edgeSet();

    public Set<E> edgesOf(V vertex);

    public boolean removeAllEdges(Collection<? extends E> edges);

    /**
     * Unlike the collection overload, this hands back a set of edges rather than a boolean.
     */
    public Set<E> removeAllEdges(V sourceVertex, V targetVertex);

    public boolean removeAllVertices(Collection<? extends V> vertices);

    public E removeEdge(V sourceVertex, V targetVertex);

    public boolean removeEdge(E e);

    public boolean removeVertex(V v);

    public Set<V> vertexSet();

    public V getEdgeSource(E e);

    public V getEdgeTarget(E e);

    public double getEdgeWeight(E e);
}
