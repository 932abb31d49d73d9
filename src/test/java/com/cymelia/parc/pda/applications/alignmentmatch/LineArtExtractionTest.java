/*
 * Drives MatchByAlignmentClassification on synthetic images and XML files inside a temporary
 * folder. The first two tests draw ruled boxes, save them as TIFFs and run line extraction; the
 * first reads the line files back, and the second computes similarities when one reference lacks
 * its line files. The last two write score files and empty junction graphs, then run the
 * correctors, feeding one console answer through System.in where a prompt is expected. The
 * experiment is static state set through MatchByAlignment.setExperiment, so the tests that extract
 * lines set it themselves.
 */
package com.cymelia.parc.pda.applications.alignmentmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.graphlattice11.GraphLattice;
import com.cymelia.parc.pda.graphlattice11.ModelRectilinearJunctionDataGraph;

/** The horizontal and vertical lines of a form image go to .hor.xml / .ver.xml and are read back. */
public class LineArtExtractionTest {

    /**
     * Gives each test a new root folder that JUnit deletes afterwards, so the folder names can
     * repeat from test to test.
     */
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
        // Rows lie at y = 200, 300, 400 and 500 and run from x 100 to 700; columns lie at x = 100,
        // 400 and 700 and run from y 200 to 500, so both sets meet at the corners of the box.
        for (int i = 0; i < 4; i++)
            g.drawLine(100, 200 + i * 100, 700, 200 + i * 100);
        for (int j = 0; j < 3; j++)
            g.drawLine(100 + j * 300, 200, 100 + j * 300, 500);
        g.dispose();
        File images = tmp.newFolder("images");
        File xmls = tmp.newFolder("xmls");
        // Output names are built from the image's base name: form1.tif is expected to give
        // form1.hor.xml and form1.ver.xml.
        File image = new File(images, "form1.tif");
        ImageIO.write(form, "tif", image);

        // Set before extraction because the experiment is static state shared by the whole class.
        MatchByAlignment.setExperiment(MatchByAlignment.Experiment.AMADENTAL);
        MatchByAlignmentClassification.extractCOsListAndWriteToXMLFile(images.getPath(), xmls.getPath());

        assertTrue(new File(xmls, "form1.hor.xml").isFile());
        assertTrue(new File(xmls, "form1.ver.xml").isFile());
        // Reading back takes the image file and the XML folder, and the counts must match the 4
        // rows and 3 columns drawn.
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
        // Rows at y = 200 + 80i for i = 0 to 8, ending at 840; columns at x = 100 + 150j for j = 0
        // to 4, ending at 700, each running from y 200 to 840.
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
        // The same drawing serves as reference and as test, so form1 has a real match to score
        // against scan1.
        ImageIO.write(form, "tif", new File(tests, "scan1.tif"));
        MatchByAlignment.setExperiment(MatchByAlignment.Experiment.AMADENTAL);
        MatchByAlignmentClassification.extractCOsListAndWriteToXMLFile(refs.getPath(), ref_xmls.getPath());
        MatchByAlignmentClassification.extractCOsListAndWriteToXMLFile(tests.getPath(), test_xmls.getPath());
        // a second reference whose line files were never made
        ImageIO.write(form, "tif", new File(refs, "form2.tif"));

        // Each image folder is paired with its line folder and two 1 arguments; the call must
        // still return true although form2 has no line files.
        assertTrue(MatchByAlignmentClassification.computeSimilarityUsingPrecomputedCOsResultsToXML(
            refs.getPath(), ref_xmls.getPath(), 1, 1, tests.getPath(), test_xmls.getPath(), 1, 1, sims.getPath()));

        Map<String, Float> similarities =
            MatchByAlignmentClassification.readSimilaritiesFromXMLFile(new File(sims, "scan1.xml").getPath());
        // Keys are absolute reference paths, so the single key shows form2 was skipped, not
        // scored.
        assertEquals(Collections.singleton(new File(refs, "form1.tif").getAbsolutePath()), similarities.keySet());
    }

    @Test
    public void aMismatchShownToTheUserIsLoadedFromTheBatchesFolder() throws Exception {
        // the scores name the image under PreOCR; it lies under Acme100Batches/PreOCR
        File image = new File(tmp.getRoot(), "Acme100Batches/PreOCR/B1/D1.001.png");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_GRAY), "png", image);
        // The path written into the scores is the shorter PreOCR one, so the corrector has to
        // locate the image under the batches folder to show it.
        String listed = new File(tmp.getRoot(), "PreOCR/B1/D1.001.png").getPath();
        // groundtruth's top template is of type 1, the test's of type 2
        File orig = tmp.newFolder("orig", "B1"), test = tmp.newFolder("test", "B1"), mrjdgs = tmp.newFolder("mrjdgs", "B1");
        // Groundtruth lists two templates scored 1 and 2, while the test's top-N file lists only
        // the second, scored 9.
        MatchByAlignmentClassification.writeSimilaritiesToXMLFile(new File(orig, "D1.001.scores.xml").getPath(), listed,
            new ArrayList<>(Arrays.asList("FDent081.tif", "FDent0601.tif")), new ArrayList<>(Arrays.asList(1f, 2f)));
        MatchByAlignmentClassification.writeSimilaritiesToXMLFile(new File(test, "D1.001-topNScores.xml").getPath(), listed,
            new ArrayList<>(Arrays.asList("FDent0601.tif")), new ArrayList<>(Arrays.asList(9f)));
        // An empty junction graph, written once per page under the page's name.
        new ModelRectilinearJunctionDataGraph().writeMRJDGToXMLFile(new File(mrjdgs, "D1.001.xml").getPath());
        // a second page whose image is missing is passed over
        MatchByAlignmentClassification.writeSimilaritiesToXMLFile(new File(orig, "D2.001.scores.xml").getPath(), listed.replace("D1", "D2"),
            new ArrayList<>(Arrays.asList("FDent081.tif", "FDent0601.tif")), new ArrayList<>(Arrays.asList(1f, 2f)));
        MatchByAlignmentClassification.writeSimilaritiesToXMLFile(new File(test, "D2.001-topNScores.xml").getPath(), listed.replace("D1", "D2"),
            new ArrayList<>(Arrays.asList("FDent0601.tif")), new ArrayList<>(Arrays.asList(9f)));
        // corrected2 is not created here; the assert expects the corrector to write
        // B1/D1.001.scores.xml inside it.
        File corrected2 = new File(tmp.getRoot(), "corrected2");

        // the user answers type 1, so the type 2 template goes
        InputStream in = System.in;
        // System.in is swapped for a one-line answer and restored in finally, so later tests see
        // the real stream again.
        System.setIn(new ByteArrayInputStream("1\n".getBytes()));
        try {
            MatchByAlignmentClassification.correctSuspiciousSimScoresFiles2(orig.getParent(), tmp.newFolder("corrected").getPath(),
                test.getParent(), corrected2.getPath(), mrjdgs.getParent(), null, null);
        } finally {
            System.setIn(in);
        }

        // After the answer, only the type 1 template remains in D1's corrected scores.
        assertEquals(Collections.singleton("FDent081.tif"),
            MatchByAlignmentClassification.readSimilaritiesFromXMLFile(new File(corrected2, "B1/D1.001.scores.xml").getPath()).keySet());
    }

    /**
     * Only groundtruth scores and a junction graph exist, and the scored image path points to no
     * file.
     */
    @Test
    public void aPageLeftUndecidedWhoseImageIsMissingIsPassedOver() throws Exception {
        File orig = tmp.newFolder("orig", "B1"), mrjdgs = tmp.newFolder("mrjdgs", "B1"), corrected = tmp.newFolder("corrected");
        MatchByAlignmentClassification.writeSimilaritiesToXMLFile(new File(orig, "D1.001.scores.xml").getPath(),
            new File(tmp.getRoot(), "PreOCR/B1/D1.001.png").getPath(),
            new ArrayList<>(Arrays.asList("FDent081.tif", "FDent0601.tif")), new ArrayList<>(Arrays.asList(1f, 2f)));
        new ModelRectilinearJunctionDataGraph().writeMRJDGToXMLFile(new File(mrjdgs, "D1.001.xml").getPath());

        // no indicator matches, so the user would be asked over the image
        MatchByAlignmentClassification.correctSuspiciousSimScoresFiles(orig.getParent(), corrected.getPath(), mrjdgs.getParent(),
            null, null, new GraphLattice(), new ArrayList<>(), new ArrayList<>());

        // corrected stays empty, which shows that no score file is written for a page whose image
        // could not be shown.
        assertEquals(0, corrected.list().length);
    }
}
