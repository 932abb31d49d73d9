/*
 * Checks Deskew on synthetic pages. rotatedTextPage draws 25 lines of words picked with a fixed
 * seed, so every run gets the same page. It turns them about the page centre, writes page.png to
 * the test's folder and reloads it the way the program loads images. The tests cover measuring the
 * skew, deskewing a Bitmap and a BufferedImage in place, undoing near-quarter turns, and a zip
 * round trip. The sign convention: a page drawn at +3 degrees measures as -3, and deskew reports
 * +3.
 */
package com.cymelia.parc.pda.layout2;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.util.Util;

public class DeskewRotatedPageTest
	{
	/**
	 * A fresh folder per test; page.png is written at its root, and two tests read it back there
	 * by name.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A page of text lines, turned by degrees (clockwise on screen), loaded as the program loads images. */
	Bitmap rotatedTextPage(double degrees) throws Exception
		{
		BufferedImage im = new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 850, 1100);
		// Rotating about (425,550), the page centre, keeps a slightly turned text block on the
		// page.
		g.rotate(Math.toRadians(degrees), 425, 550);
		g.setColor(Color.BLACK);
		g.setFont(new Font("SansSerif", Font.PLAIN, 22));
		String[] words = "invoice total amount due date paid item quantity price account order tax net".split(" ");
		java.util.Random r = new java.util.Random(7);
		for (int i = 0; i < 25; i++)
			{
			StringBuilder line = new StringBuilder();
			while (line.length() < 45) line.append(words[r.nextInt(words.length)]).append(' ');
			// Baselines start at y 120 and step 36 pixels; the 25th line sits at 120 + 24*36 =
			// 984, inside the 1100-pixel height.
			g.drawString(line.toString(), 80, 120 + i * 36);
			}
		// newFile throws if page.png already exists, so each test can call rotatedTextPage only
		// once.
		File f = tmp.newFile("page.png");
		ImageIO.write(im, "png", f);
		return Util.loadImageReturnBitmap(f.getPath());
		}

	@Test public void deskewReturnsTheRotationAndStraightensThePage() throws Exception
		{
		Bitmap page = rotatedTextPage(3.0);
		assertEquals(-3.0, Math.toDegrees(Deskew.getSkewAngle(page)), 0.2);
		// The page is changed in place, and the return value is the correction applied, in
		// radians.
		double rotation = Deskew.deskew(page);
		assertEquals(3.0, Math.toDegrees(rotation), 0.2);
		// Measuring again after the deskew shows the page is now level, to within 0.1 degree.
		assertEquals(0.0, Math.toDegrees(Deskew.getSkewAngle(page)), 0.1);
		}

	@Test public void aPageTurnedOnItsSideIsTurnedBackAQuarterTurn() throws Exception
		{
		Bitmap page = rotatedTextPage(92.0);
		// A page drawn at 92 degrees comes back from the first call as -88 degrees. The second
		// call returns about 0 (the tolerance is in radians), which shows the first call already
		// turned the page.
		assertEquals(-88.0, Math.toDegrees(Deskew.deskewTest90(page)), 0.2);
		assertEquals(0.0, Deskew.deskewTest90(page), 0.005);
		}

	@Test public void aPageExactlyOnItsSideIsTurnedBackAQuarterTurn() throws Exception
		{
		Bitmap page = rotatedTextPage(-90.0);
		// An exact quarter turn reports -90 degrees, then 0 on the second call.
		assertEquals(-90.0, Math.toDegrees(Deskew.deskewTest90(page)), 0.2);
		assertEquals(0.0, Deskew.deskewTest90(page), 0.005);
		}

	@Test public void anArchiveWithAFolderEntryComesBackWithItsPageStraightened() throws Exception
		{
		// Called only for its side effect of writing page.png.
		rotatedTextPage(3.0);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip))
			{
			// A folder entry precedes the image; the output is expected to hold just p1.png,
			// followed by no further entry.
			z.putNextEntry(new ZipEntry("pages/"));
			z.putNextEntry(new ZipEntry("pages/p1.png"));
			z.write(Files.readAllBytes(new File(tmp.getRoot(), "page.png").toPath()));
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Deskew.deskewZipArchive(new ByteArrayInputStream(zip.toByteArray()), out);
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("pages/p1.png", in.getNextEntry().getName());
		BufferedImage im = ImageIO.read(in);
		// the rotated page's uncovered corners are transparent: lay it on white paper
		BufferedImage paper = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = paper.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, im.getWidth(), im.getHeight());
		g.drawImage(im, 0, 0, null);
		assertEquals(0.0, Math.toDegrees(Deskew.getSkewAngle(Util.awtImageToBitmap(paper))), 0.2);
		assertNull(in.getNextEntry());
		}

	@Test public void aBufferedImageIsDeskewedInPlace() throws Exception
		{
		rotatedTextPage(3.0);
		BufferedImage im = ImageIO.read(new File(tmp.getRoot(), "page.png"));
		// The returned angle is ignored; the check is that the image itself was straightened.
		Deskew.deskew(im);
		assertEquals(0.0, Math.toDegrees(Deskew.getSkewAngle(Util.awtImageToBitmap(im))), 0.2);
		}
	}
