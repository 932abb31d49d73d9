package com.cymelia.parc.pda.graph.weightedmatching;

/** A graph with long weights on its edges.
*/
public interface WeightedGraph
    {
    /** Return the weight associated with a particular edge. */
    public long edgeWeight(int edge);
    
    /**
     * Takes node numbers, unlike edgeWeight, which takes an edge number.
     */
    public void setEdgeWeight(int fromNode, int toNode, long weight);
    
    /** Compute a two-dimensional array of weights for node pairs, with
        missingValue for missing edges. */
    public long[][] getEdgeWeightMatrix(long missingValue);
    
    public long maxEdgeWeight();
    public long minEdgeWeight();
    }
