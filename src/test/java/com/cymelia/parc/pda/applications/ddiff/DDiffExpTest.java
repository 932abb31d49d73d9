/*
 * Renders two one-line pages to PNG and runs DDiffExp's single-page steps in order: load, OCR with
 * TOCR, cost matrix, match. It then checks which words of the first page found a mate on the
 * second. TOCRRecognizeImage's static image directory is pointed at a temp folder and put back
 * after each test. A second test checks that a folder holding two PNG pages and a text file loads
 * two pages.
 */
package com.cymelia.parc.pda.applications.ddiff;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;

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

/** The words of two versions of a page are OCRed and matched; changed words stay unmatched. */
public class DDiffExpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Saved when the test object is built so that restore can undo the static change made by the
     * OCR test.
     */
    final String tocr_dir = TOCRRecognizeImage.m_image_dir;

    @After
    public void restore() {
        TOCRRecognizeImage.m_image_dir = tocr_dir;
    }

    /**
     * Draws black 64-point sans-serif text on a white 900 by 160 image, writes it as a PNG under
     * the temp root and returns the path.
     */
    String page(String name, String text) throws Exception {
        BufferedImage image = new BufferedImage(900, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 160);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
        g.drawString(text, 40, 110);
        g.dispose();
        File file = new File(tmp.getRoot(), name);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The word of the other page matched to word i of the first, or null when it has none. */
    static String mate(DDiffExp d, int i) {
        // Mate values are offset by the sizes of both word lists. With 3 and 3 words, a value of 6
        // gives j = 0, the first word of m_tos2. A value of 9 gives j = 3, which is past the end
        // and means no mate.
        int j = d.m_mates[i] - d.m_tos1.size() - d.m_tos2.size();
        return j < d.m_tos2.size() ? d.m_tos2.get(j).getText() : null;
    }

    @Test
    public void unchangedWordsAreMatched() throws Exception {
        TOCRRecognizeImage.m_image_dir = tmp.newFolder("tocr").getPath() + File.separator;
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
        DDiffExp d = new DDiffExp();
        // The two pages differ only in the middle word.
        d.loadImagesSinglePage(page("v1.png", "THE QUICK FOX"), page("v2.png", "THE SLOW FOX"));

        d.doOCRSinglePage();
        d.buildCostMatrix();
        d.performMatch();

        assertEquals(3, d.m_tos1.size());
        assertEquals("THE", mate(d, 0));
        // QUICK became SLOW, so the changed word stays unmatched while THE and FOX on either side
        // match.
        assertEquals(null, mate(d, 1));
        assertEquals("FOX", mate(d, 2));
    }

    @Test
    public void aPageDirectoryWithAnotherFileLoadsItsPages() throws Exception {
        page("p1.png", "ONE");
        page("p2.png", "TWO");
        new File(tmp.getRoot(), "notes.txt").createNewFile();

        assertEquals(2, new DDiffExp().loadImagesForDir(tmp.getRoot().getPath()).size());
    }
}
