package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;

/** defines functionality of nodes and arcs for general markov random fields */
public interface IMRFNode {

    /** how many state possibilities state has */
    int getStDim();

    /** how many obs possibilities observation has */
    int getObsDim();

    /** get belief vector */
    double[] getBeliefVector();

    /** set belief vector */
    void setBeliefVector(double[] belief_vector);
    
    /** set the state */
    void setState(int state);
    
    /** get dominant state of belief */
    int getState();
    
    /** find new dominant belief in belief vector */
    int setStateToDominantBelief();

    /** set belief vector to peak of state unit indicated */
    void setBeliefVectorToState();

    /** set observation vector */
    void setObsVector(double[] obs_vector);

    /** get observation vector */
    double[] getObsVector();

    /** set vector of neighbor nodes */
    void setNeighborNodes(DList neighbor_nodes);

    /** get the neighbor nodes */
    DList getNeighborNodes();

    /** get the neighbor nodes array */
    IMRFNode[] getNeighborNodeArray();

    /** get local observation energy function */
    double[][] getLocalObservationEnergyFunction();

    /** get local observation potential function */
    double[][] getLocalObservationPotentialFunction();

    /** get pairwise energy function */
    double[][] getPairwiseEnergyFunction(int neighbor_index);

    /** get pairwise potential function */
    double[][] getPairwisePotentialFunction(int neighbor_index);

    /** add a belief arc for belief propagation connecting this node to another. */
    void addNeighborNode(IMRFNode neighbor_node, int ith_to_neighbor);

    /** add a belief arc for belief propagation connecting this node to another. */
    void addNeighborNode(IMRFNode neighbor_node,
			 int ith_to_neighbor,
			 double[][] energy_function,
			 double[][] potential_function);

    /** initialize values such as the belief vector. */
    void initializeState();

    /** normalize the sum of values of the belief vector to sum to 1 */
    void normalizeBeliefs();

    /** force belief */
    void clampNodeBelief(double[] belief_vector);

    /** force belief */
    void clampNodeBelief(int state);

    /** release a forced belief. */
    void unclampNodeBelief();
}
