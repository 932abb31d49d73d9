/*
 * Exercises BookPageFixer on a drawn scan and on a plain profile array. The first test points the
 * static OCR image directory at the temporary root, feeds one console answer to the fixer's pause
 * and checks the name and size of the output JPG. restore() puts the static directory back after
 * every test. The second test calls findApproximateTextBlocks directly.
 */
package com.cymelia.parc.pda.applications.bookpagefixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A scanned page is cropped around its text block and named after the page number OCRed below it. */
public class BookPageFixerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test instance is built, so restore() can undo the change made in each
     * test.
     */
    final String tocr_dir = TOCRRecognizeImage.m_image_dir;

    @After
    public void restore() {
        TOCRRecognizeImage.m_image_dir = tocr_dir;
    }

    @Test
    public void pageIsCroppedAndNamedByItsPageNumber() throws Exception {
        BufferedImage scan = new BufferedImage(1700, 2500, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = scan.createGraphics();
        g.setColor(new Color(230, 230, 230));
        g.fillRect(0, 0, 1700, 2500);
        g.setColor(new Color(20, 20, 20));
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 34));
        // Twenty-six text lines run from y 430 to 1680, 50 apart, each starting at x 300, all on a
        // light grey page.
        for (int y = 430; y < 1700; y += 50)
            g.drawString("the mother of india was written in a year of change and hope", 300, y);
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 48));
        // The page number sits well below the text block, at y 2150, where the fixer is expected
        // to OCR it.
        g.drawString("42", 830, 2150);
        g.dispose();
        File chapter = tmp.newFolder("chapter1");
        File out = tmp.newFolder("out");
        ImageIO.write(scan, "png", new File(chapter, "scan001.png"));
        TOCRRecognizeImage.m_image_dir = tmp.getRoot().getPath() + File.separator;

        // the fixer pauses once to show its crop lines; answer that it may go on
        InputStream in = System.in;
        // The single answer "1000" is consumed by the one pause, and the original stream comes
        // back in finally.
        System.setIn(new ByteArrayInputStream("1000\n".getBytes()));
        try {
            new BookPageFixer().fixPagesInChapter(chapter.getPath(), out.getPath());
        } finally {
            System.setIn(in);
        }

        File page = new File(out, "page_42.jpg");
        assertTrue(page.isFile());
        BufferedImage cropped = ImageIO.read(page);
        assertEquals(1345, cropped.getWidth(), 2);
        // Both sizes allow a tolerance of 2 pixels.
        assertEquals(2158, cropped.getHeight(), 2);
    }

    @Test
    public void aBlockRunningToTheEndOfTheProfileIsKept() {
        // With threshold 0.5, the runs above it are indexes 2 to 3 and 6 to 8; the second run
        // reaches the last index, so no trailing zero closes it.
        double[] profile = {0, 0, 9, 9, 0, 0, 8, 9, 9};

        List<int[]> blocks = new BookPageFixer().findApproximateTextBlocks(profile, 0.5);

        assertEquals(2, blocks.size());
        assertEquals(6, blocks.get(1)[0]);
        assertEquals(8, blocks.get(1)[1]);
    }
}
