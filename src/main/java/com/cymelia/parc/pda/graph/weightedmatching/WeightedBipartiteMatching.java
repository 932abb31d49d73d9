package com.cymelia.parc.pda.graph.weightedmatching;

import java.io.PrintStream;

/** <p>
    Compute a matching on a bipartite graph using the
    Hungarian weighted bipartite matching algorithm.</p><p>
    The matching is grown by augmenting paths over admissible edges,
    found by labeling trees rooted at the unmatched from nodes.  When
    no augmenting path can be found, the node weights are adjusted by
    the smallest positive slack, which makes further edges admissible.
    </p><p>
    This code solves the minimization problem.  Alternatively
    the problem could be cast as a maximization problem by negating all
    the weights.
    </p>
*/
public class WeightedBipartiteMatching
    {
    /** The original weighted input graph for which the matching is computed. */
    WeightedBipartiteGraph wbg;
    /** The admissible edges of wbg under the current node weights. */
    BipartiteGraph admissible;
    /** Number of items in left partition */
    int fromSize;
    /** Number of items in right partition */
    int toSize;
    
    /** Node weights for the from and to partitions, resp. */
    long[] fromWeights, toWeights;
    /** The smallest slack found for each to node */
    long[] slack;
    /** The from node giving the smallest slack for each to node, or -1 */
    int[] neighbor;
    /** The current matching */
    int[] matching;
    /** For each from node, an unmatched node reachable over an admissible edge, or -1 */
    int[] exposed;
    /** Tree label of each from node: -2 unlabeled, -1 root, else the predecessor from node */
    int[] label;
    /** a stack for sets of from indices, when doing a weight change */
    int[] stack;
    /** The stack pointer */
    int stackPointer;
    
    /** Initialize a matching for a weighted bipartite graph. */
    public WeightedBipartiteMatching(WeightedBipartiteGraph wbg)
        {
        this.wbg = wbg;
        fromSize = wbg.getFromSize();
        toSize = wbg.getToSize();
        fromWeights = new long[fromSize];
        toWeights = new long[toSize];
        // The weight arrays are only ever updated in place, never reassigned, so these references
        // stay the ones computeMatching changes.
        admissible = new AdmissibleBipartiteGraphImpl(wbg, fromWeights, toWeights);
        slack = new long[toSize];
        neighbor = new int[toSize];
        // Indexed by whole-graph node number across both partitions, unlike the other
        // per-partition arrays.
        matching = new int[wbg.nodeSize()];
        exposed = new int[fromSize];
        label = new int[fromSize];
        stack = new int[fromSize];
        }
    
    /** Use the Hungarian weighted matching algorithm to compute a minimum
        weight matching on the bipartite graph.  The matching, available
        from getMatching(), is indexed by node number [0..nodeSize()-1]
        and holds the matched node in the other partition, or -1 for an
        unmatched node.  The final node weights are left in the
        long[] fromWeights and long[] toWeights arrays.*/
    public void computeMatching()
        {
        // init matching
        for (int node = 0; node < wbg.nodeSize(); node++)
            matching[node] = -1;

        // init fromSize to 0, toSize to min weight for edges
        for (int i = 0; i < fromSize; i++)
            fromWeights[i] = 0;
        // Start with from weights 0 and each to weight at its cheapest incoming edge, so every
        // reduced cost w - f - t is at least 0. For example, incoming 7, 4 and 9 give 4. A to node
        // with no edges keeps Long.MAX_VALUE.
        for (int i = 0; i < toSize; i++)
            {
            int edge = wbg.firstEdgeTo(i + fromSize);
            long min = Long.MAX_VALUE;
            while (edge != -1)
                {
                if (wbg.edgeWeight(edge) <= min)
                    min = wbg.edgeWeight(edge);
                edge = wbg.siblingAroundTo(edge);
                }
            toWeights[i] = min;
            }            
                
        // each pass restarts the search after an augmentation
        search:
        while (true)
            {
            // compute exposed vertices of admissible graph
            for (int fromNode = 0; fromNode < fromSize; fromNode++)
                initExposed(fromNode);

            // init slack, neighbor, label and traversal stack
            for (int i = 0; i < toSize; i++)
                {
                // Slack, neighbor and labels are rebuilt every pass, because an augmentation
                // changes the matching the trees were grown from.
                slack[i] = Long.MAX_VALUE;
                neighbor[i] = -1;
                }
            
            // empty stack
            stackPointer = 0;
            
            // label trees rooted from nodes free in matching
            for (int fromNode = 0; fromNode < fromSize; fromNode++)
                {
                // Every from node starts unlabeled; only free ones become tree roots.
                label[fromNode] = -2;
                if (matching[fromNode] == -1)
                    {
                    // if traversing from tree                                  
                    label[fromNode] = -1;
                    // if tree node is exposed: augment and restart
                    if (exposed[fromNode] != -1)
                        {
                        // A free from node with an admissible edge to a free to node is matched
                        // directly, adding one pair.
                        augmentPath(fromNode);
                        continue search;
                        }
                    // tree node not exposed: visit, label node and continue visiters
                    else
                        {
                        // we are visiting a node, go visit neighbors
                        stack[stackPointer++] = fromNode;
                        // Records this tree node's tightest reduced cost to every to node, for use
                        // when no admissible step remains.
                        updateSlack(fromNode);
                        }
                    }
                }
            // traversal of visiters across admissible edges
            while (stackPointer > 0)
                {
                // visit next node in traversal stack
                int visitingFromNode = stack[--stackPointer];
                // for each admissible neighbor to matching: follow matching
                int fromNodeEdge = admissible.firstEdgeFrom(visitingFromNode);
                while (fromNodeEdge != -1)
                    {
                    // get to neighbor corresponding to from neighbor
                    int toNeighbor = matching[admissible.to(fromNodeEdge)];
                    // if not labeled, and is a friend to the from node being visited
                    // (i.e., not part of the matched pairing in the existing matching)
                    // then traverse to the tree node
                    if (toNeighbor != visitingFromNode)
                        {
						// The label check puts each from node into a tree at most once per pass.
						if (label[toNeighbor] == -2)
							{
							// mark toSize neighbor
							label[toNeighbor] = visitingFromNode;
							// if matching to neighbor: flip edges
							if (exposed[toNeighbor] != -1)
								{
								// flip edges in tree path until vertex is free;
								// flip exposed node, matching is now augmented
								augmentPath(toNeighbor);
								// restart the search with the augmented matching
								continue search;
								}
							else
								{
								// we have a fromSize node, continue visiting for this tree
								stack[stackPointer++] = toNeighbor;
								updateSlack(toNeighbor);
								}
							}
                        }
                	fromNodeEdge = admissible.siblingAroundFrom(fromNodeEdge);
                    } // end while visiting admissible edges
                // if traversing, continue finding nodes in the current tree
                if (stackPointer > 0)
                	continue;
                // traversal stack is empty: update weights and continue if the
                // traversal progresses, and restart if an augmentation succeeds.
                else
                    {
                    // No admissible step is left, so shift weights by the smallest positive slack.
                    // Slacks {0, 3, 5} give 3. Tree from weights rise by it and zero-slack to
                    // weights fall by it, so edges inside the trees keep their reduced cost.
                    long minSlack = Long.MAX_VALUE;
                    // toSize serves as "no positive slack found". In that case no weight change
                    // can extend a tree, and the search ends.
                    int minNeighbor = toSize;
                    // find min slack in rest of neighbors
                    for (int i = 0; i < toSize; i++)
                        if (slack[i] < minSlack && slack[i] > 0)
                            {
                            minSlack = slack[i];
                            minNeighbor = i;
                            }
                    // if no min slack node is found: done: exit
                    if (minNeighbor == toSize)
                        return;
                    // update neighbor weights and slack for fromSize nodes in tree:
                    // for fromSize nodes labeled in any trees
                    for (int fromNode = 0; fromNode < fromSize; fromNode++)
                        if (label[fromNode] >= -1)
                            fromWeights[fromNode] += minSlack;
                    
                    // for toSize neighbors with zero slack, reduce their weights
                    for (int toNeighbor = 0; toNeighbor < toSize; toNeighbor++)
                        if (slack[toNeighbor] == 0)
                        	toWeights[toNeighbor] -= minSlack;
                        
                    // for all toSize neighbors, decrement slack, pick up longer
                    // traversal free path
                    for (int toNeighbor = 0; toNeighbor < toSize; toNeighbor++)
                        if ((slack[toNeighbor] > 0) && (neighbor[toNeighbor] > -1))
                            {
                            // To nodes outside the trees keep their weights, so their reduced cost
                            // falls by exactly minSlack: slack 5 with minSlack 3 leaves 2. Entries
                            // still at Long.MAX_VALUE have no tree neighbor and are skipped.
                            slack[toNeighbor] -= minSlack;
                            // if slack decremented to zero: the edge from the
                            // neighbor has become admissible
                            if (slack[toNeighbor] == 0)
                                {
                                // if matching is free: augment path
                                if (matching[toNeighbor + fromSize] == -1)
                                    {
                                    // the unmatched to node is now reachable
                                    // in an augmentation step
                                    exposed[neighbor[toNeighbor]] = toNeighbor + fromSize;
                                    // path flipping will alter tree
                                    augmentPath(neighbor[toNeighbor]);
                                    // restart the search with the augmented matching
                                    continue search;
                                    }
                                // if zero slack node is matched: extend the tree
                                else
                                    {
                                    // label the from node matched to the to node
                                    // with the neighbor in the tree,
                                    // so augment path will work
                                    int otherTreeLeaf = matching[toNeighbor + fromSize];
                                    // Links the newly reached from node back to its tree neighbor,
                                    // so augmentPath can walk from it to a root.
                                    label[otherTreeLeaf] = neighbor[toNeighbor];
                                    if (exposed[otherTreeLeaf] != -1)
                                        {
                                        augmentPath(otherTreeLeaf);
                                        continue search;
                                        }
                                    // tree grows: continue traversing
                                    else
                                        {
                                        // The new tree node's slacks are folded in by the loop
                                        // below, before traversal resumes.
                                        stack[stackPointer++] = matching[toNeighbor + fromSize];
                                        }
                                    }
                                }
                            }
                    // update slack for the newly stacked nodes
                    for (int i = 0; i < stackPointer; i++)
                        updateSlack(stack[i]);
                    // nothing left to traverse: done
                    if (stackPointer ==  0)
                        return;
                    // take a traversal step in the updated trees
                    continue;
                    }
                }
            // Reached only when no from node is free: each free one either augments or is stacked,
            // and a nonempty stack never falls through.
            return;
            }
        }
    
    /**
     * Sets the first unmatched to node reachable over an admissible edge, or -1.
     */
    private void initExposed(int fromNode)
        {
        exposed[fromNode] = -1;
        int fromNodeEdge = admissible.firstEdgeFrom(fromNode);
        // skip node in matching, continue searching for exposed node
        while ((exposed[fromNode] == -1) && (fromNodeEdge != -1))
            if (matching[admissible.to(fromNodeEdge)] == -1)
                exposed[fromNode] = admissible.to(fromNodeEdge);
            else
                fromNodeEdge = admissible.siblingAroundFrom(fromNodeEdge);
        }
        
    /**
     * Reduced cost w - f - t over all edges of wbg, not only admissible ones. For example, w 9, f
     * 2 and t 4 give 3. The per-to-node minimum and its from node are kept. To numbers are
     * whole-graph, hence - fromSize.
     */
    private void updateSlack(int fromNode)
        {
        int fromNodeEdge = wbg.firstEdgeFrom(fromNode);
        while (fromNodeEdge != -1)
            {
            int toNeighbor = wbg.to(fromNodeEdge);
            long minWeight = wbg.edgeWeight(fromNodeEdge) - fromWeights[fromNode] - 
            		toWeights[toNeighbor - fromSize];
            if (minWeight < slack[toNeighbor - fromSize])
                {
                slack[toNeighbor - fromSize] = minWeight;
                neighbor[toNeighbor - fromSize] = fromNode;
                }
            fromNodeEdge = wbg.siblingAroundFrom(fromNodeEdge);
            }
        }
    
    /**
     * Flips the path back to the root. Each from node takes its exposed to node, and its old
     * partner becomes the exposed target of its label predecessor. A root (label -1) just takes
     * its exposed node. Each call adds exactly one pair, and recursion depth equals the path
     * length.
     */
    private void augmentPath(int startNode)
        {
        if (label[startNode] == -1)
            {
            matching[startNode] = exposed[startNode];
            matching[exposed[startNode]] = startNode;
            return;
            }
        // The old partner must be read before the next line overwrites matching[startNode].
        exposed[label[startNode]] = matching[startNode];
        matching[startNode] = exposed[startNode];
        matching[exposed[startNode]] = startNode;
        augmentPath(label[startNode]);
        return;
        }
    
    /** Return the matching.  For each node i, the matching
        contains -1 for an unmatched node, or the index of the
        node it is matched to in the other set.*/
    public int[] getMatching()
        {
        return matching;
        }
        
    /** Get the cost of a computed matching, which is the sum of weights
        of the edges matching the respective sets.  Unmatched
        nodes are not included.  Note that if the sets are of 
        different lengths, a matching for all fromSize in the smaller set
        cannot include weights for all in the other set.  The number and
        index of unmatched toSize can be determined from the matching
        array.
		*/
    public long getMatchingWeight()
        {
        long weightSum = 0;
        // Summing over from nodes only counts each matched pair once.
        for (int i = 0; i < fromSize; i++)
            if (matching[i] != -1)
                {
                // matching[i] is a whole-graph node number, which edge() turns back into an edge
                // number.
                weightSum += wbg.edgeWeight(wbg.edge(i, matching[i]));
                }
        return weightSum;
        }
    
    /** Get the cost of a computed matching, which is the sum of weights
        of the edges matching the respective sets, plus 1 for each
        unmatched from node.
		*/
    public long getMatchingWeightIncludingUnmatchingItems()
        {
        long weightSum = 0;
        for (int i = 0; i < fromSize; i++)
            if (matching[i] != -1)
                {
                weightSum += wbg.edgeWeight(wbg.edge(i, matching[i]));
                }
            else
                weightSum += 1;
        return weightSum;
        }
    
    /** Print a matching as a DIMACS results file on the designated PrintStream. */
    public void printMatchingDF(PrintStream strm)
        {
        // Output is 1-based, and to nodes keep whole-graph numbering, matching what readGraphDF
        // reads.
        strm.println("s " + getMatchingWeight());
        for (int i = 0; i < fromSize; i++)
            if (matching[i] != -1)
                strm.println("f " +
                	(i + 1) + " " + (matching[i] + 1) + " " + 
                	wbg.edgeWeight(wbg.edge(i,matching[i])));
        }
        
    /** Print a matching as a human-comprehendable representation directly 
        out on the designated PrintStream. */
    public void printMatching(PrintStream strm)
        {
        strm.println("###############");
        strm.println("Total: " + getMatchingWeight());
        strm.println("---------------");
        for (int i = 0; i < fromSize; i++)
            {
            if (matching[i] == -1)
                strm.println("["+i+", X]/X");
            else
                strm.println("["+i+", "+matching[i]+"]/"+wbg.edgeWeight(wbg.edge(i,matching[i])));
            }
        strm.println("---------------");
        // To nodes print with whole-graph numbers fromSize..nodeSize()-1.
        for (int i = fromSize; i < fromSize + toSize; i++)
            {
            if (matching[i] == -1)
                strm.println("[X, "+i+"]/X");
            else
                strm.println("["+matching[i]+", "+i+"]/"+wbg.edgeWeight(wbg.edge(matching[i],i)));
            }
        strm.println("###############");
        }
   
	/** Get a matching printed from a saved graph file, or a random graph printed to output.
		@param args pathname of a graph file in DIMACS weighted bipartite graph format.
	*/
    public static void main(String[] args)
		{
		// A fixed seed makes the test graph reproducible. At probability 0.2 some nodes may stay
		// unmatched.
		if (args.length == 0) 
			{
			System.out.println("No args supplied, will generate a random graph to test");
			WeightedBipartiteGraphImpl wbg = new WeightedBipartiteGraphImpl();
			int fromSize = 5; int toSize = 5; double probability = 0.2; 
			long lowStart = 200, upEnd = 210;
			wbg.generateRandom(fromSize, toSize, probability, lowStart, upEnd, 267992521L);
			wbg.printGraph(System.out);
			
			WeightedBipartiteMatching wbm = new WeightedBipartiteMatching(wbg);
			wbm.computeMatching();
			wbm.printMatching(System.out);
		
			int[] match = wbm.getMatching();
			for (int i = 0; i < wbg.nodeSize(); i++)
				System.out.println("< "+i+", "+match[i]+" >");
			return;
			}
		else
			{
			WeightedBipartiteGraphImpl wbg = new WeightedBipartiteGraphImpl();
			// Format errors end the process inside readGraphDF.
			wbg.readGraphDF(args[0]);
			wbg.printGraph(System.out);

			WeightedBipartiteMatching wbm = new WeightedBipartiteMatching(wbg);
			wbm.computeMatching();
			wbm.printMatching(System.out);
			}
		}

    }
