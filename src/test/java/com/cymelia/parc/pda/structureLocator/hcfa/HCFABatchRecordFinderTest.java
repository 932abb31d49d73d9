/*
 * Builds two synthetic claim forms at 200 dpi, a reference claim and a claim to process, and
 * writes the .pts boxes of each claim's first service line. It then points user.home at a folder
 * whose resource path file names where the form template resources live, and runs
 * HCFABatchRecordFinder.main twice. The first run must save HCFAParams.xml, write one annotated
 * image and write one result whose name ends in two scores. The second run starts with the
 * annotated image and that result deleted; it must write the result again and no annotated image.
 * Statics and system properties changed here are restored after each test.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.clustering2.TextColumnClusterNode.TextColumnClusterRule;
import com.cymelia.parc.pda.formsparsing.TemplateFormParser;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.tokens.TextLine;

/** The batch driver trains its record model on a reference claim, then finds and scores the service lines of a claim. */
public class HCFABatchRecordFinderTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Both values are captured when the test object is built, before the test changes them.
	 */
	String oldHome = System.getProperty("user.home"), ocrDir = TOCRRecognizeImage.m_image_dir;
	/**
	 * The two static tuning values are saved so that restoreSettings can reset them, whatever the
	 * run leaves behind.
	 */
	float interwordRatio = TextLine.DEFAULT_CHAR_HEIGHT_INTERWORD_DIST_THRESHOLD_RATIO, lineDistFactor = TextColumnClusterRule.m_line_dist_score_factor;

	@After public void restoreSettings()
		{
		System.setProperty("user.home", oldHome);
		System.clearProperty("HCFABatchRecordFinder.dir");
		TOCRRecognizeImage.m_image_dir = ocrDir;
		TextLine.setDefaultCharHeightInterwordDistThresholdRatio(interwordRatio);
		TextColumnClusterRule.setLineDistScoreFactor(lineDistFactor);
		}

	// the 16 fields of a service line (order of m_itemNames): left edge and width in inches; the first 4 are on its shaded top line
	static final double[] X = {0.3, 3.4, 6.6, 7.0, 0.3, 1.1, 1.85, 2.2, 2.45, 3.3, 4.45, 5.05, 6.05, 6.5, 6.75, 7.0};
	/**
	 * The widths pair with X by index, so field k's right edge is (X[k]+W[k])*200 px. For field 3
	 * that is (7.0+1.2)*200 = 1640.
	 */
	static final double[] W = {3.0, 0.3, 0.3, 1.2, 0.75, 0.7, 0.3, 0.2, 0.75, 1.0, 0.5, 0.9, 0.4, 0.2, 0.2, 1.2};

	/** A claim page at 200 dpi with the given service lines; returns the .pts boxes of its first line. */
	static String claim(File png, String patient, String[]... lines) throws Exception
		{
		// 1700x2200 px is 8.5 by 11 inches at 200 dpi.
		BufferedImage page = new BufferedImage(1700, 2200, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1700, 2200);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(new Font("Monospaced", Font.BOLD, 30));
		String[] header = {"987654321A", patient, "04 12 1961", "123 MAIN STREET", "SPRINGFIELD", "IL", "62701", "12 3456789", "X", "A10057", "X", "150 00", "150 00", "DR JANE SMITH"};
		// hx and hy give each header string's baseline in inches, by the same index, and are
		// scaled by 200 to pixels.
		double[] hx = {5.3, 0.3, 3.2, 0.3, 0.3, 2.85, 0.3, 0.3, 2.15, 2.55, 4.15, 5.55, 7.6, 0.3}, hy = {1.37, 1.7, 1.7, 2.03, 2.37, 2.37, 2.7, 10.03, 10.03, 10.03, 10.03, 10.03, 10.03, 10.55};
		for (int i = 0; i < header.length; i++)
			g.drawString(header[i], (int) (hx[i] * 200), (int) (hy[i] * 200));
		String pts = "";
		for (int i = 0; i < lines.length; i++)
			for (int k = 0; k < 16; k++)
				{
				int y = (int) ((7.7 + i * 0.34 - (k < 4 ? 0.17 : 0)) * 200);
				g.drawString(lines[i][k], (int) (X[k] * 200), y);
				pts += new HCFARecordModelParams().m_itemNames[k] + " " + (int) (X[k] * 200) + " " + (y - 26) + " " + (int) ((X[k] + W[k]) * 200) + " " + (y + 4) + "\n";
				}
		ImageIO.write(page, "png", png);
		// Keeps the first line's 16 entries. This works because the lines' entries differ only in
		// four-digit y values, so each line adds the same number of characters.
		return pts.substring(0, pts.length() / lines.length);
		}

	static String[] line(int i, String date, String proc, String amount)
		{
		// The index changes field 0, field 3 and the units field, so the lines of one claim differ
		// from one another.
		return new String[] {"NDC DRUG" + i, "EP", "1C", "PIN77" + i, date, date, "11", "EM", proc, "25", "" + (i + 1), amount, "1", "EB", "ZZ", "1234567890"};
		}

	static void write(File f, String s) throws Exception { try (FileWriter w = new FileWriter(f)) { w.write(s); } }

	@Test public void serviceLinesAreFoundAndScoredAgainstTheGroundTruth() throws Exception
		{
		File home = tmp.newFolder("home"), d = tmp.newFolder("d");
		System.setProperty("user.home", home.getPath());
		// The resource path file holds the folder of the template resource, followed by a newline.
		write(new File(home, "LFRResourceFilesDirpath.txt"), new File(TemplateFormParser.class.getResource("hcfa-data-field-template-tfp-style-1.xml").toURI()).getParent() + "\n");
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		// The results folder is not created here, so main must make it.
		for (String sub : new String[] {"originals", "images", "items", "annotated"})
			new File(d, sub).mkdir();
		write(new File(d, "items/HCFACanonicalExample.pts"), claim(new File(d, "originals/HCFACanonicalExample.png"), "DOE JOHN A",
			line(0, "010209", "99213", "75 00"), line(1, "010509", "85025", "40 00")));
		write(new File(d, "items/1_b.pts"), claim(new File(d, "originals/b.png"), "ROE JANE B",
			line(0, "020309", "71020", "35 00"), line(1, "020409", "99214", "90 00")));
		// Only the claim to process is copied into images. Its .pts file shares the 1_b name,
		// while the reference claim stays in originals.
		Files.copy(new File(d, "originals/b.png").toPath(), new File(d, "images/1_b.png").toPath());
		System.setProperty("HCFABatchRecordFinder.dir", d.getPath());

		HCFABatchRecordFinder.main(new String[0]);
		assertTrue(new File(d, "HCFAParams.xml").exists());
		File[] annotated = new File(d, "annotated").listFiles();
		assertEquals(1, annotated.length);
		// Matched by prefix, because the rest of the name holds the scores.
		String[] best = new File(d, "results").list((dir, name) -> name.startsWith("1_b_BestCombination_["));
		assertEquals(1, best.length);
		// [share of characters right, share of fields right]
		String[] scores = best[0].replaceAll(".*\\[(.*)\\]\\.png", "$1").split(", ");
		// At least half the fields must be right. The file name is the failure message.
		assertTrue(best[0], Float.parseFloat(scores[1]) >= 0.5f);

		// a second run reads the saved params instead of training again
		annotated[0].delete();
		new File(d, "results/" + best[0]).delete();
		HCFABatchRecordFinder.main(new String[0]);
		// No annotated image reappears, while the deleted result is written again.
		assertEquals(0, new File(d, "annotated").list().length);
		assertTrue(new File(d, "results/" + best[0]).exists());
		}
	}
