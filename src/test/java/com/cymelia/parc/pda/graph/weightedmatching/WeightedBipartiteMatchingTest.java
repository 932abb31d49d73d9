/*
 * Checks the weighted bipartite matcher on a graph read from a DIMACS assignment file. It also
 * checks the side sizes read from a file with no arcs, the seeded demo's printout, and FileLocator
 * writing to a file it finds by bare name next to its own class on the classpath.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WeightedBipartiteMatchingTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void matchesAGraphReadFromADimacsFile() throws Exception
		{
		File f = tmp.newFile("g.txt");
		try (FileWriter w = new FileWriter(f))
			{
			// "p asn 4 4" declares 4 nodes and 4 arcs. The n lines put nodes 1 and 2 on the from
			// side, and each a line gives from, to and cost.
			w.write("c two by two\np asn 4 4\nn 1\nn 2\na 1 3 10\na 1 4 1\na 2 3 9\na 2 4 1\n");
			}
		WeightedBipartiteGraphImpl wbg = new WeightedBipartiteGraphImpl();
		wbg.readGraphDF(f.getPath());
		WeightedBipartiteMatching wbm = new WeightedBipartiteMatching(wbg);
		// getMatching is 0-based, so DIMACS node 1 is index 0, and {3, 2, 1, 0} pairs 1 with 4 and
		// 2 with 3.
		wbm.computeMatching();
		// the cheapest assignment: from 1 to 4 (1) and from 2 to 3 (9)
		assertArrayEquals(new int[] {3, 2, 1, 0}, wbm.getMatching());
		// The other assignment, 1 to 3 and 2 to 4, costs 10 + 1 = 11, so the minimum is 10.
		assertEquals(10, wbm.getMatchingWeight());
		}

	@Test public void readsTheSizesOfAGraphWithNoArcsAfterABareComment() throws Exception
		{
		File f = tmp.newFile("g0.txt");
		try (FileWriter w = new FileWriter(f))
			{
			// A bare "c" comment and no a lines. The 4 nodes and the two n lines still give 2 from
			// nodes and 2 to nodes.
			w.write("c\np asn 4 0\nn 1\nn 2\n");
			}
		WeightedBipartiteGraphImpl wbg = new WeightedBipartiteGraphImpl();
		wbg.readGraphDF(f.getPath());
		assertEquals(2, wbg.getFromSize());
		assertEquals(2, wbg.getToSize());
		}

	@Test public void seededDemoPrintsAMatching()
		{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try { WeightedBipartiteMatching.main(new String[0]); }
		finally { System.setOut(old); }
		// The output must contain a pair whose from node is 9.
		assertTrue(out.toString().contains("< 9, "));
		}
	
	@Test public void writesANameFoundAsAFileOnTheClasspath() throws Exception
		{
		// The file is put in FileLocator's own package directory so outputStreamFromName can find
		// it by name alone. It starts with "old" so the test can show the stream overwrites it.
		File f = new File(new File(FileLocator.class.getResource("").toURI()), "FileLocatorOut.txt");
		Files.write(f.toPath(), "old".getBytes());
		try
			{
			OutputStream o = new FileLocator().outputStreamFromName("FileLocatorOut.txt");
			assertNotNull(o);
			o.write("new".getBytes());
			o.close();
			assertEquals("new", new String(Files.readAllBytes(f.toPath())));
			}
		finally
			{
			// Deleted even when an assertion fails, because the file sits beside the classes
			// rather than in a temporary folder.
			f.delete();
			}
		}
	}
