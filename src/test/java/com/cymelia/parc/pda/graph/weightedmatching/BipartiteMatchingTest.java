/*
 * Checks the unweighted bipartite matcher on a hand-built 3+3 graph, and that the seeded demo's
 * printout leaves none of its left nodes unmatched.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BipartiteMatchingTest
	{
	@Test public void aMaximumMatchingTakesAnAugmentingPath()
		{
		BipartiteGraphImpl bg = new BipartiteGraphImpl();
		bg.generateRandom(3, 3, -1.0, 1L); // nodes 0..2 on the left, 3..5 on the right, no edges
		bg.setEdge(0, 3);
		bg.setEdge(0, 4);
		bg.setEdge(1, 3);
		bg.setEdge(2, 4);
		bg.setEdge(2, 5);
		// getMatching has one entry per node on both sides, each holding its partner, so the pairs
		// show up twice, as 0 to 4 and 4 to 0.
		BipartiteMatching bm = new BipartiteMatching(bg);
		bm.computeMatching();
		// node 1 can only have 3, so 0 must give 3 up for 4, and 2 takes 5
		assertArrayEquals(new int[] {4, 3, 5, 1, 0, 2}, bm.getMatching());
		}

	@Test public void theSeededDemoMatchesEveryLeftNode()
		{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try { BipartiteMatching.main(new String[0]); }
		finally { System.setOut(old); }
		// The demo prints pairs as "< from, to >", and a to of -1 would mark an unmatched left
		// node.
		for (int from = 0; from < 5; from++) assertFalse(out.toString().contains("< " + from + ", -1 >"));
		}
	}
