/*
 * Draws a ruled grid into PNG files and runs ProcessImagesCreateMRJDGs on their folder in two
 * modes. In source-hierarchy mode the XML mirrors the source subfolders and _thumb images get
 * none. In mode "f" every XML goes straight into the destination. A third case reads back the
 * graph of an image named with an ampersand. Each graph read back must hold one junction per grid
 * crossing.
 */
package com.cymelia.parc.pda.graphlattice11;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessImagesCreateMRJDGsTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A form-like grid of 5 ruled lines by 4 columns: 20 line junctions. */
	static void writeGridImage(File f) throws Exception
		{
		BufferedImage im = new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 850, 1100);
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(3));
		// Five horizontal lines from y 200 to 600 and four vertical lines at x 100, 300, 500 and
		// 700 meet in 5 x 4 = 20 places, counting corners, T-joins and crosses.
		for (int i = 0; i < 5; i++) g.drawLine(100, 200 + i * 100, 700, 200 + i * 100);
		for (int j = 0; j < 4; j++) g.drawLine(100 + j * 200, 200, 100 + j * 200, 600);
		ImageIO.write(im, "png", f);
		}

	@Test public void sourceHierarchyModeWritesOneGraphXmlPerImageInTheMirroredTree() throws Exception
		{
		File src = tmp.newFolder("images"), xml = tmp.newFolder("xml");
		new File(src, "batch").mkdir();
		writeGridImage(new File(src, "batch/form.png"));
		writeGridImage(new File(src, "batch/form_thumb.png"));
		ProcessImagesCreateMRJDGs.main(new String[] {src.getPath(), xml.getPath(), "source-hierarchy"});
		File out = new File(xml, "batch/form.xml");
		assertTrue(out.exists());
		// An image whose name ends in _thumb is expected to be skipped.
		assertFalse(new File(xml, "batch/form_thumb.xml").exists());
		ModelRectilinearJunctionDataGraph g = ModelRectilinearJunctionDataGraph.readMRJDGFromXMLFile(out.getPath());
		assertEquals(20, g.getNumMRJs());
		}

	@Test public void flatModeWritesIntoTheDestinationDirItself() throws Exception
		{
		File src = tmp.newFolder("images"), xml = tmp.newFolder("xml");
		new File(src, "batch").mkdir();
		writeGridImage(new File(src, "batch/form.png"));
		// With mode "f" the image's subfolder is dropped, so form.xml sits directly under the
		// destination and no batch folder is created.
		ProcessImagesCreateMRJDGs.main(new String[] {src.getPath(), xml.getPath(), "f"});
		assertTrue(new File(xml, "form.xml").exists());
		assertFalse(new File(xml, "batch").exists());
		}

	@Test public void readsBackTheGraphOfAnImageWithAnAmpersandInItsName() throws Exception
		{
		File src = tmp.newFolder("images"), xml = tmp.newFolder("xml");
		writeGridImage(new File(src, "tax&fees.png"));
		// The ampersand has to survive both writing and reading the XML file.
		ProcessImagesCreateMRJDGs.main(new String[] {src.getPath(), xml.getPath(), "f"});
		ModelRectilinearJunctionDataGraph g =
			ModelRectilinearJunctionDataGraph.readMRJDGFromXMLFile(new File(xml, "tax&fees.xml").getPath());
		assertEquals(20, g.getNumMRJs());
		// The graph keeps the source image's name, ampersand included.
		assertTrue(g.getImageFilename().endsWith("tax&fees.png"));
		}
	}
