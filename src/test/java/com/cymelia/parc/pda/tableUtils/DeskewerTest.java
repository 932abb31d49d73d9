/*
 * Draws a page of text rotated by 2.5 degrees into ToDeskew under the temporary root. It then runs
 * Deskewer.main with Deskewer.dir pointing there, and checks that the image it writes to deskewed
 * has a measured skew within 0.1 degree of zero. The property is cleared after the test.
 */
package com.cymelia.parc.pda.tableUtils;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.util.Util;

public class DeskewerTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@After public void clearSetting() { System.clearProperty("Deskewer.dir"); }

	@Test public void deskewsEveryImageOfToDeskewIntoDeskewed() throws Exception
		{
		File dir = tmp.getRoot(), in = tmp.newFolder("ToDeskew");
		BufferedImage im = new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 850, 1100);
		// The rotation comes after the white fill, so only the text is turned, about the page
		// centre at (425, 550).
		g.rotate(Math.toRadians(-2.5), 425, 550);
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.PLAIN, 22));
		for (int i = 0; i < 20; i++) g.drawString("Item " + (i * 37 % 101) + " quantity " + (i * 13 % 7) + " price " + (i * 2.25), 80, 120 + i * 40);
		ImageIO.write(im, "png", new File(in, "page1.png"));
		System.setProperty("Deskewer.dir", dir.getPath());
		Deskewer.main(new String[0]);
		File out = new File(dir, "deskewed/page1.png");
		assertTrue(out.exists());
		// getSkewAngle's result is converted to degrees before the comparison.
		assertEquals(0.0, Math.toDegrees(Deskew.getSkewAngle(Util.loadImageReturnBitmap(out.getPath()))), 0.1);
		}
	}
