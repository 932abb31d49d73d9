/*
 * Builds receipt pages with three labelled values moved by pixel offsets. Two training receipts go
 * into a category folder with ground truth in InvoiceGroundTruth's text format, and two test
 * receipts get their value boxes in .pts files. It then runs LocalFieldRegistration.main on the
 * train and test folders given as properties. It expects saved params and a match result from each
 * test receipt to the other. Boxes are measured with TextLayout at the drawing origin, so the
 * files agree with the ink. The OCR directory and properties are restored after each test.
 */
package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;

public class LocalFieldRegistrationTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Captured per test instance, before the test points the OCR directory at a temporary folder.
	 */
	String ocrDir = TOCRRecognizeImage.m_image_dir;

	@After public void clearSettings()
		{
		TOCRRecognizeImage.m_image_dir = ocrDir;
		System.clearProperty("LocalFieldRegistration.trainDir");
		System.clearProperty("LocalFieldRegistration.testDir");
		}

	/** A receipt page whose store, date and total values are moved by (dx, dy); returns the value boxes. */
	static Rectangle[] receipt(File png, String[] values, int dx, int dy) throws Exception
		{
		BufferedImage im = new BufferedImage(900, 1000, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 900, 1000);
		g.setColor(Color.BLACK);
		// Set before the font render context is taken for measuring, so the measured bounds use
		// the same settings as the drawing.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		Font f = new Font("SansSerif", Font.PLAIN, 30);
		g.setFont(f);
		String[] labels = {"STORE", "DATE", "TOTAL"};
		int[] ys = {150, 300, 600};
		Rectangle[] boxes = new Rectangle[3];
		for (int i = 0; i < 3; i++)
			{
			g.drawString(labels[i], 150 + dx, ys[i] + dy);
			g.drawString(values[i], 400 + dx, ys[i] + dy);
			// Measured at the same origin the value was drawn at, so the box covers its ink.
			boxes[i] = new TextLayout(values[i], f, g.getFontRenderContext()).getPixelBounds(null, 400 + dx, ys[i] + dy);
			}
		g.drawString("THANK YOU FOR SHOPPING", 150 + dx, 800 + dy);
		// The images folder may not exist yet when this is first called for a folder.
		png.getParentFile().mkdirs();
		ImageIO.write(im, "png", png);
		return boxes;
		}

	/** Training receipt: its fields as one ground-truth row of InvoiceGroundTruth's text format. */
	static void trainingReceipt(File category, String name, String[] values, int dx, int dy) throws Exception
		{
		Rectangle[] r = receipt(new File(category, "images/" + name + ".png"), values, dx, dy);
		new File(category, "gt").mkdirs();
		try (FileWriter w = new FileWriter(new File(category, "gt/" + name + ".gt")))
			{
			w.write("3\n1\n");
			// Each field takes three lines: the upper-left x y, the lower-right x y, then the
			// value text. A box at 400,128 of size 60x22 gives "400 128" and "460 150".
			for (int i = 0; i < 3; i++) w.write(r[i].x + " " + r[i].y + "\n" + (r[i].x + r[i].width) + " " + (r[i].y + r[i].height) + "\n" + values[i] + "\n");
			}
		}

	/** Test receipt: its reference field boxes in a .pts file (ulx uly lrx lry per field). */
	static void testReceipt(File dir, String name, String[] values, int dx, int dy) throws Exception
		{
		Rectangle[] r = receipt(new File(dir, "images/" + name + ".png"), values, dx, dy);
		new File(dir, "items").mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "items/" + name + ".pts")))
			{
			// Each line is x, y, x+width, y+height, in store, date, total order.
			for (Rectangle b : r) w.write(b.x + " " + b.y + " " + (b.x + b.width) + " " + (b.y + b.height) + "\n");
			}
		}

	@Test public void matchesTheFieldsOfEachReceiptOnTheOther() throws Exception
		{
		File train = tmp.newFolder("train"), test = tmp.newFolder("test");
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		// The two training receipts differ by an offset of (20, 30), so they do not share exact
		// positions.
		trainingReceipt(new File(train, "category1"), "r1", new String[] {"1042", "01/02/09", "12.50"}, 0, 0);
		trainingReceipt(new File(train, "category1"), "r2", new String[] {"877", "03/15/09", "7.25"}, 20, 30);
		// Test receipt b is shifted by (-25, +60) relative to a, so each must be registered onto a
		// moved copy.
		testReceipt(test, "a", new String[] {"2210", "05/20/09", "33.10"}, 10, -20);
		testReceipt(test, "b", new String[] {"95", "06/01/09", "4.75"}, -15, 40);
		System.setProperty("LocalFieldRegistration.trainDir", train.getPath());
		System.setProperty("LocalFieldRegistration.testDir", test.getPath());
		LocalFieldRegistration.main(new String[0]);
		assertTrue(new File(train, "LFRParams.xml").exists());
		String[] results = new File(test, "results").list();
		// Sorting removes the dependence on listing order. The two match files must then be the
		// last two names, a's first.
		java.util.Arrays.sort(results);
		assertTrue(results[results.length - 2].startsWith("Match_a_to_b_score"));
		assertTrue(results[results.length - 1].startsWith("Match_b_to_a_score"));
		}
	}
