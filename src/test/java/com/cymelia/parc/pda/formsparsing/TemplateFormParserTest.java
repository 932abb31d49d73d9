/*
 * Runs the HCFA claim parse through a BeanShell interpreter on a claim page drawn in memory, and
 * checks that a template that fails to parse is rejected. setUp points user.home at a temporary
 * folder whose pointer file names the resource folder that holds the HCFA template, sends OCR
 * image files to another temporary folder and prepares a white grey page. Tests draw text on it
 * with put, at positions in inches, and parseInBeanShell saves the page as PNG and runs the pane's
 * statements on it. restoreSettings puts back user.home, the OCR folder and the two layout
 * statics.
 */
package com.cymelia.parc.pda.formsparsing;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bsh.Interpreter;

import com.cymelia.parc.pda.clustering2.TextColumnClusterNode.TextColumnClusterRule;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextLine;

/** The HCFA claim parse as it is run from the BeanShell pane: variables tfp and pi. */
public class TemplateFormParserTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Both are field initializers, read when the test instance is built and so before setUp
	 * changes either value.
	 */
	String oldHome, ocrDir = TOCRRecognizeImage.m_image_dir;
	// the parse sets these layout statics for its own use
	float interwordRatio = TextLine.DEFAULT_CHAR_HEIGHT_INTERWORD_DIST_THRESHOLD_RATIO, lineDistFactor = TextColumnClusterRule.m_line_dist_score_factor;
	BufferedImage page;
	Graphics2D g;

	@Before public void setUp() throws Exception
		{
		// the template directory is found through ~/LFRResourceFilesDirpath.txt
		oldHome = System.getProperty("user.home");
		// The fake home folder; its pointer file is the one the bad-template test later rewrites.
		File home = tmp.newFolder("home");
		System.setProperty("user.home", home.getPath());
		// The template is found on the classpath, and its parent folder is what the pointer file
		// names.
		File template = new File(getClass().getResource("hcfa-data-field-template-tfp-style-1.xml").toURI());
		try (FileWriter w = new FileWriter(new File(home, "LFRResourceFilesDirpath.txt"))) { w.write(template.getParent() + "\n"); }
		// OCR image files go to a temporary folder, given with a trailing separator.
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		// a data-only claim page at 200 dpi
		page = new BufferedImage(1700, 2200, BufferedImage.TYPE_BYTE_GRAY);
		g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1700, 2200);
		g.setColor(Color.BLACK);
		// Text antialiasing is off, so drawn glyphs are pure black on white.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setFont(new Font("Monospaced", Font.BOLD, 30));
		}

	@After public void restoreSettings()
		{
		System.setProperty("user.home", oldHome);
		TOCRRecognizeImage.m_image_dir = ocrDir;
		TextLine.setDefaultCharHeightInterwordDistThresholdRatio(interwordRatio);
		TextColumnClusterRule.setLineDistScoreFactor(lineDistFactor);
		}

	/**
	 * Converts inches to pixels at 200 per inch, truncating, with y as the text baseline: (0.3,
	 * 1.7) lands at (60, 340).
	 */
	void put(String text, double x_inches, double y_inches) { g.drawString(text, (int) (x_inches * 200), (int) (y_inches * 200)); }

	PageInterpretation parseInBeanShell() throws Exception
		{
		// TemporaryFolder.newFile throws if the file already exists, so this helper can run only
		// once per test.
		File f = tmp.newFile("claim.png");
		ImageIO.write(page, "png", f);
		Interpreter bsh = new Interpreter();
		// The statements run in order in one interpreter, so tfp and pi stay set as loose script
		// variables for the next eval and for get.
		bsh.eval("import com.cymelia.parc.pda.formsparsing.*; import com.cymelia.parc.pda.util.Util;");
		bsh.eval("tfp = new TemplateFormParser(); tfp.setupForHCFA();");
		// The PNG path is written into the script as a string literal.
		bsh.eval("pi = tfp.runHCFAParsingReturnPageInterpretation(Util.loadImageReturnBitmap(\"" + f.getPath() + "\"));");
		// A parse that returns null gives null here, which the ruled-lines test asserts.
		return (PageInterpretation) bsh.get("pi");
		}

	static String text(PageInterpretation pi, String field)
		{
		// Looks the field up by name and reads the text of its data object for the session ID
		// "latest".
		return ((ITextField) ((BaseFieldInterpretation) pi.getFieldInterpretation(field)).getDataObjectForSessionID("latest")).getText();
		}

	@Test public void aClaimPageIsReadIntoItsFields() throws Exception
		{
		put("987654321A", 5.3, 1.37);
		put("DOE JOHN A", 0.3, 1.7);
		put("04 12 1961", 3.2, 1.7);
		put("123 MAIN STREET", 0.3, 2.03);
		put("SPRINGFIELD", 0.3, 2.37);
		put("IL", 2.85, 2.37);
		put("62701", 0.3, 2.7);
		for (int i = 0; i < 3; i++)
			{
			double y = 7.7 + i * 0.34;
			put("01 0" + (2 + 3 * i) + " 09", 0.3, y);
			put("11", 1.85, y);
			put(new String[] {"99213", "85025", "71020"}[i], 2.45, y);
			put(new String[] {"75 00", "40 00", "35 00"}[i], 5.05, y);
			}
		put("12 3456789", 0.3, 10.03);
		put("X", 2.15, 10.03);
		put("A10057", 2.55, 10.03);
		put("X", 4.15, 10.03);
		put("150 00", 5.55, 10.03);
		put("150 00", 7.6, 10.03);
		put("DR JANE SMITH", 0.3, 10.55);
		// Only five of the drawn fields are asserted after the parse.
		PageInterpretation pi = parseInBeanShell();
		assertNotNull(pi);
		assertEquals("DOE JOHN A", text(pi, "PatName"));
		assertEquals("123 MAIN STREET", text(pi, "PatAddr"));
		assertEquals("62701", text(pi, "PatZIP"));
		assertEquals("12 3456789", text(pi, "FedID"));
		assertEquals("DR JANE SMITH", text(pi, "Block31"));
		}

	@Test public void aTemplateThatFailsToParseIsNeitherReturnedNorKept() throws Exception
		{
		File template = tmp.newFile("template.xml");
		// The single field's left value is not a number.
		try (FileWriter w = new FileWriter(template)) { w.write("<DataFields><DataField field_name=\"PatName\" left=\"one\"/></DataFields>"); }
		assertNull(PageModel.getPageModelLoadedWithTemplateFromFilepath(template.getPath()));
		// once the file is put right, the next call reads it
		Files.copy(new File(getClass().getResource("hcfa-data-field-template-tfp-style-1.xml").toURI()).toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The same path, now holding the good template, gives a model with field models, so the
		// earlier failure did not stop the file being read again.
		assertFalse(PageModel.getPageModelLoadedWithTemplateFromFilepath(template.getPath()).getFieldModelsRaw().isEmpty());
		}

	@Test public void anHCFATemplateThatFailsToParseAfterItsReferenceFieldIsNotSetUp() throws Exception
		{
		// The first field is complete and the second has a left value that is not a number.
		try (FileWriter w = new FileWriter(new File(tmp.getRoot(), "home/bad.xml"))) { w.write("<DataFields><DataField field_name=\"PatName\" left=\"0.25\" top=\"1.5\" width=\"2.9\" height=\"0.25\"/><DataField field_name=\"PatDOB\" left=\"one\"/></DataFields>"); }
		// Overwrites the pointer file from setUp so that the template name below is looked up in
		// the home folder.
		try (FileWriter w = new FileWriter(new File(tmp.getRoot(), "home/LFRResourceFilesDirpath.txt"))) { w.write(tmp.getRoot() + "/home\n"); }
		assertFalse(new TemplateFormParser().setupForHCFA("bad.xml", false));
		}

	@Test public void aPageWithRuledLinesIsNotParsed() throws Exception
		{
		// A 3-pixel stroke draws four horizontal rules at y = 400, 700, 1000 and 1300 from x = 150
		// to 1550, then a vertical one at x = 800 from the first to the last.
		g.setStroke(new BasicStroke(3));
		for (int i = 0; i < 4; i++) g.drawLine(150, 400 + 300 * i, 1550, 400 + 300 * i);
		g.drawLine(800, 400, 800, 1300);
		// No text is drawn on this page, so the ruled lines are its only content.
		assertNull(parseInBeanShell());
		}
	}
