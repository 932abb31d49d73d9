package com.cymelia.parc.pda.applications.alignmentmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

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
}
