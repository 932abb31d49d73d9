package com.cymelia.parc.pda.applications.alignmentmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The horizontal and vertical lines of a form image go to .hor.xml / .ver.xml and are read back. */
public class LineArtExtractionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formLinesAreWrittenAndReadBack() throws Exception {
        // a ruled box of 3 rows and 2 columns: 4 horizontal and 3 vertical lines
        BufferedImage form = new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = form.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 850, 1100);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(3));
        for (int i = 0; i < 4; i++)
            g.drawLine(100, 200 + i * 100, 700, 200 + i * 100);
        for (int j = 0; j < 3; j++)
            g.drawLine(100 + j * 300, 200, 100 + j * 300, 500);
        g.dispose();
        File images = tmp.newFolder("images");
        File xmls = tmp.newFolder("xmls");
        File image = new File(images, "form1.tif");
        ImageIO.write(form, "tif", image);

        MatchByAlignment.setExperiment(MatchByAlignment.Experiment.AMADENTAL);
        MatchByAlignmentClassification.extractCOsListAndWriteToXMLFile(images.getPath(), xmls.getPath());

        assertTrue(new File(xmls, "form1.hor.xml").isFile());
        assertTrue(new File(xmls, "form1.ver.xml").isFile());
        MatchByAlignmentLines lines = MatchByAlignmentClassification.readHorizontalAndVerticalCOsFromXMLFile(image, xmls.getPath());
        assertEquals(4, lines.getHorizontalCOs().size());
        assertEquals(3, lines.getVerticalCOs().size());
    }

    @Test
    public void aReferenceWithoutLineFilesIsLeftOutOfTheSimilarities() throws Exception {
        // a ruled box of 8 rows and 4 columns: 9 horizontal and 5 vertical lines, enough for AMADENTAL
        BufferedImage form = new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = form.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 850, 1100);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(3));
        for (int i = 0; i < 9; i++)
            g.drawLine(100, 200 + i * 80, 700, 200 + i * 80);
        for (int j = 0; j < 5; j++)
            g.drawLine(100 + j * 150, 200, 100 + j * 150, 840);
        g.dispose();
        File refs = tmp.newFolder("refs");
        File ref_xmls = tmp.newFolder("ref_xmls");
        File tests = tmp.newFolder("tests");
        File test_xmls = tmp.newFolder("test_xmls");
        File sims = tmp.newFolder("sims");
        ImageIO.write(form, "tif", new File(refs, "form1.tif"));
        ImageIO.write(form, "tif", new File(tests, "scan1.tif"));
        MatchByAlignment.setExperiment(MatchByAlignment.Experiment.AMADENTAL);
        MatchByAlignmentClassification.extractCOsListAndWriteToXMLFile(refs.getPath(), ref_xmls.getPath());
        MatchByAlignmentClassification.extractCOsListAndWriteToXMLFile(tests.getPath(), test_xmls.getPath());
        // a second reference whose line files were never made
        ImageIO.write(form, "tif", new File(refs, "form2.tif"));

        assertTrue(MatchByAlignmentClassification.computeSimilarityUsingPrecomputedCOsResultsToXML(
            refs.getPath(), ref_xmls.getPath(), 1, 1, tests.getPath(), test_xmls.getPath(), 1, 1, sims.getPath()));

        Map<String, Float> similarities =
            MatchByAlignmentClassification.readSimilaritiesFromXMLFile(new File(sims, "scan1.xml").getPath());
        assertEquals(Collections.singleton(new File(refs, "form1.tif").getAbsolutePath()), similarities.keySet());
    }
}
