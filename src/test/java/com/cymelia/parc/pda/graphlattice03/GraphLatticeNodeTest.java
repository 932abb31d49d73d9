/*
 * Writes a two-node GraphLatticeNode to a text file and reads it back. The link arrays must come
 * back as written, with unlinked slots as -1.
 */
package com.cymelia.parc.pda.graphlattice03;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphLatticeNodeTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void readsBackAWrittenNodeWithUnlinkedEnds() throws Exception
		{
		// two nodes of degree 2 joined by their end 0; their ends 1 are unlinked
		GraphLatticeNode gln = new GraphLatticeNode(2);
		for (int n = 0; n < 2; n++)
			{
			gln.getJunctionTypeArray()[n] = 1;
			// Slots 0 and 1 pair end 0 with node 1 - n at its end 0. Slots 2 and 3, for end 1,
			// hold -1 as unlinked.
			gln.getLinkArray()[n][0] = 1 - n;
			gln.getLinkArray()[n][1] = 0;
			gln.getLinkArray()[n][2] = -1;
			gln.getLinkArray()[n][3] = -1;
			}
		File f = tmp.newFile("gln.txt");
		assertTrue(gln.writeGraphLatticeNodeToFile(f.getPath(), "two nodes"));
		GraphLatticeNode read = GraphLatticeNode.readGraphLatticeNodeFromFile(f.getPath());
		// The arrays read back have 8 slots, and every slot past the written pairs is -1.
		assertArrayEquals(new int[] {1, 0, -1, -1, -1, -1, -1, -1}, read.getLinkArray()[0]);
		assertArrayEquals(new int[] {0, 0, -1, -1, -1, -1, -1, -1}, read.getLinkArray()[1]);
		}
	}
