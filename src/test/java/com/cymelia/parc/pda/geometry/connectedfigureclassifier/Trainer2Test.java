/*
 * Draws a page of letters, dots and bars, reads its connected figures and labels each one by the
 * shape of its bounding box. That labelled set is used three ways. It is saved to a .trn file and
 * passed to Trainer2.main for a Weka cross-validation, whose log files are then searched. It is
 * classified by the shipped ConnectedFigure2Classifier. It is also split into a new set whose
 * distributions are printed. Each test redraws the page into its own temporary folder.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trainer2's batch run on a small labelled set, as "Trainer2 set.trn logbase classifier options":
 * the set is read back, featured, cross-validated by Weka and the results logged; and the shipped
 * classifier resource typing the figures of a page.
 */
public class Trainer2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Letters, eight 2x2 dots and three long bars. */
    private File page() throws Exception {
        // The grey page is filled white before black ink is drawn, so thresholding at 128 cleanly
        // separates ink from paper.
        BufferedImage img = new BufferedImage(420, 160, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 420, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 24));
        // The string has no i, j or l, so every letter is one figure and none leaves a small dot
        // that would fall under the dust rule.
        g.drawString("habcdefgkmnopqrstuvwxyz", 10, 40);
        // The dots are 45 apart at y = 70, well below the text line at y = 40, so each stays its
        // own 2x2 figure.
        for (int i = 0; i < 8; i++) g.fillRect(15 + 45 * i, 70, 2, 2);
        // The bars are 110 by 3 at y = 100, 120 and 140, each on its own row.
        for (int i = 0; i < 3; i++) g.fillRect(10 + 130 * i, 100 + 20 * i, 110, 3);
        g.dispose();
        File file = tmp.newFile("page.png");
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The page's figures, labelled by size as a user labels them in the trainer's dialog. */
    private TrainingSet2 labelledSet(File png) {
        // thresholdBitmap(128) yields the binary bitmap that readoutFigures scans for connected
        // figures.
        Bitmap ink = Util.loadImageReturnBitmap(png.getPath()).thresholdBitmap(128);
        TrainingSet2 set = new TrainingSet2();
        set.m_str_sourceImageFile = png.getPath();
        set.m_i_width = ink.getWidth();
        set.m_i_height = ink.getHeight();
        set.m_figures = ConnectedFigure2.readoutFigures(ink);
        int n = set.m_figures.length;
        set.m_i_correctLocalClassifications = new int[n];
        set.m_i_correctGlobalClassifications = new int[n];
        for (int i = 0; i < n; i++) {
            float w = set.m_figures[i].getBoundingBox().getWidth(), h = set.m_figures[i].getBoundingBox().getHeight();
            // A 2x2 dot has both sides at most 3, so it is Dst. A 110x3 bar has 110 > 6 * 3 = 18,
            // so it is Strk. Every letter falls through to Chr.
            int type = (w <= 3 && h <= 3) ? ConnectedFigure2.DST_TYPE
                : (w > 6 * h ? ConnectedFigure2.STRK_TYPE : ConnectedFigure2.CHR_TYPE);
            set.m_i_correctLocalClassifications[i] = type;
            set.m_i_correctGlobalClassifications[i] = type;
        }
        return set;
    }

    @Test
    public void batchRunCrossValidatesTheSetAndLogsTheResults() throws Exception {
        File trn = new File(tmp.getRoot(), "set.trn");
        labelledSet(page()).save(trn.getPath());
        String logBase = new File(tmp.getRoot(), "run").getPath();

        // The arguments are the set file, the log base name, a short Weka classifier name and its
        // options: MetaCost wrapping J48 with a cost file, and -x 2 for two folds.
        Trainer2.main(new String[] {trn.getPath(), logBase, "meta.MetaCost", "-W", "weka.classifiers.trees.J48",
            "-C", "ConnectedFigureClassification.cost", "-x", "2"});

        // Logs are found by the "run_" prefix after the log base and joined, so one search covers
        // all of them.
        StringBuilder logs = new StringBuilder();
        for (File f : tmp.getRoot().listFiles())
            if (f.getName().startsWith("run_"))
                logs.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        String log = logs.toString();
        // 34 instances is 23 letters plus 8 dots plus 3 bars.
        assertTrue(log, log.contains("Total Number of Instances               34"));
        assertTrue(log, log.contains("a = Dst") && log.contains("b = Chr") && log.contains("c = Strk"));
        assertTrue(log, log.contains("DistributionBasedCostAverage"));
    }

    @Test
    public void shippedClassifierTypesDotsAsDustAndBarsAsStrokes() throws Exception {
        // Fails early if the shipped classifier cannot be loaded.
        assertTrue(ConnectedFigure2Classifier.getConnectedFigure2Classifier() != null);
        TrainingSet2 set = labelledSet(page());
        ConnectedFigure2Classifier.classifyFiguresNoSplit(set.m_figures, null, set.m_i_width, set.m_i_height, null);
        for (int i = 0; i < set.m_figures.length; i++) {
            int expected = set.m_i_correctLocalClassifications[i];
            int type = set.m_figures[i].getType();
            // Dots and bars must get exactly their label, while letters only need a type no lower
            // than DST_TYPE.
            if (expected != ConnectedFigure2.CHR_TYPE)
                assertEquals(ConnectedFigure2.getTypeName(expected), ConnectedFigure2.getTypeName(type));
            else
                assertTrue(ConnectedFigure2.getTypeName(type), type >= ConnectedFigure2.DST_TYPE);
        }
    }

    @Test
    public void theSplitSetPrintsItsDistributions() throws Exception {
        // The test passes as long as building the split set and printing its distributions throw
        // nothing.
        TrainingSet2 split = labelledSet(page()).newClassificationWithSplit();
        split.printDistributions(null, false);
    }
}
