/*
 * Draws an index sheet with three rows and two drawings, then saves them as bilevel TIFFs named
 * d00001 to d00003. Each drawing repeats one index row in a title block along its right edge. A
 * set description with one IndexTableInfo on page 1 is saved as XML. The end-to-end process is
 * started on that XML and polled through checkStatus until it reports "Matching completed" or two
 * minutes pass. The process is stopped before the result XML is read. Both tests set the OCRMethod
 * property and the static TOCR image folder, and the @After method puts both back.
 */
package com.cymelia.parc.pda.applications.titleblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.clustering2.ISimpleCluster2;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.tokens.TextColumn;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The drawing-set pipeline the creation tool's Run Process starts: crop and scale, OCR of the index
 * table and of the title blocks, matching of each drawing to an index row, result XML and log.
 */
public class DrawingSetProcessingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Pairs of drawing number and title. The index sheet shows all three rows, and each drawing
     * shows one; S-101 has no drawing of its own.
     */
    static final String[][] INDEX = { { "A-101", "FLOOR PLAN" }, { "A-201", "NORTH ELEVATION" }, { "S-101", "FOUNDATION PLAN" } };

    /** An index sheet (table at 250,300) or a drawing with its number and title in the right-edge title block. */
    static void page(File f, String[] dn_dt) throws Exception {
        // A 2400 by 1700 bilevel page with a 4-pixel border drawn 40 pixels in from each edge.
        BufferedImage b = new BufferedImage(2400, 1700, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 2400, 1700);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(4));
        g.drawRect(40, 40, 2320, 1620);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        // A null argument draws the index sheet. Numbers start at x 310 and titles at x 650, with
        // baselines 48 pixels apart from 370. That places them inside the table given to
        // IndexTableInfo from (250, 300).
        if (dn_dt == null) {
            for (int i = 0; i < INDEX.length; i++) {
                g.drawString(INDEX[i][0], 310, 370 + i * 48);
                g.drawString(INDEX[i][1], 650, 370 + i * 48);
            }
        } else {
            // The vertical line at x 1950 separates the title-block strip, where the labels and
            // the two values are drawn.
            g.drawLine(1950, 40, 1950, 1660);
            g.drawString("SHEET TITLE", 1980, 1250);
            g.drawString(dn_dt[1], 1980, 1320);
            g.drawString("DRAWING NO", 1980, 1450);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 60));
            // The drawing number is drawn larger and in bold than the rest of the title block.
            g.drawString(dn_dt[0], 1980, 1550);
        }
        g.dispose();
        ImageIO.write(b, "tif", f);
    }

    /**
     * Saved so that clear can put back the static folder the tests change.
     */
    final String tocr_dir = TOCRRecognizeImage.m_image_dir;

    @After
    public void clear() {
        TOCRRecognizeImage.m_image_dir = tocr_dir;
        // Cleared so that TOCR is not left selected for later tests.
        System.clearProperty("OCRMethod");
    }

    @Test
    public void drawingsAreMatchedToTheirIndexRows() throws Exception {
        System.setProperty("OCRMethod", "TOCR");
        TOCRRecognizeImage.m_image_dir = tmp.newFolder("tocr").getPath() + File.separator;
        File images = tmp.newFolder("images");
        String out = tmp.newFolder("out").getPath();
        page(new File(images, "d00001.tif"), null);
        page(new File(images, "d00002.tif"), INDEX[1]);
        page(new File(images, "d00003.tif"), INDEX[0]);
        TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo> tables =
            new TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo>(new TitleBlockDrawingSetInfo.IndexTableInfoComparator());
        // DN_LEFT matches the layout drawn by page: numbers at x 310 sit to the left of titles at
        // x 650. Page 1 holds the index table.
        tables.add(new TitleBlockDrawingSetInfo.IndexTableInfo(1, 250, 300, 1550, 500, TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT));
        String xml = new File(tmp.getRoot(), "set.xml").getPath();
        // The set description is written to set.xml, which the process and the status and result
        // lookups all take as input.
        TitleBlockDrawingSetInfo.createDrawingSetInfo(images.getPath(), "d", 1, 3, 5, tables).toXML(xml);

        // The process is still running when this returns, so the test polls for its status.
        TitleBlockDrawingSetProcessing process = TitleBlockDrawingSetProcessing.runEndToEndProcessReturnProcess(xml, out);
        String status = null;
        // Polls every 250 ms for up to 120000 ms.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(250)) {
            try {
                // An IOException is treated as "no status yet", and polling goes on.
                status = TitleBlockDrawingSetProcessing.checkStatus(xml, out);
            } catch (java.io.IOException no_log_yet) {
            }
            if ("Matching completed".equals(status))
                break;
        }
        // Stopped before the assertion, so a timeout does not leave the process running.
        process.stop();
        assertEquals("Matching completed", status);

        TitleBlockDrawingSetInfo result =
            TitleBlockDrawingSetInfo.fromXML(TitleBlockDrawingSetProcessing.getResultFileName(xml, out));
        assertTrue(result.matching_successful);
        String matches = "";
        for (TitleBlockDrawingSetInfo.MatchingInfo m : result.drawing_set_match_list)
            matches += m.base_name + "=" + m.sheet_drawing_number + "/" + m.drawing_number + " ";
        // Both the number read from the sheet and the matched index number must equal the row each
        // drawing was drawn with. Only the two drawings are checked.
        assertTrue(matches, matches.contains("d00002=A-201/A-201 ") && matches.contains("d00003=A-101/A-101 "));
    }

    @Test
    public void theNumberAndTitleColumnsOfConfidentMatchesAreClustered() throws Exception {
        System.setProperty("OCRMethod", "TOCR");
        TOCRRecognizeImage.m_image_dir = tmp.newFolder("tocr").getPath() + File.separator;
        File images = tmp.newFolder("images");
        String out = tmp.newFolder("out").getPath();
        page(new File(images, "d00001.tif"), null);
        page(new File(images, "d00002.tif"), INDEX[1]);
        page(new File(images, "d00003.tif"), INDEX[0]);
        TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo> tables =
            new TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo>(new TitleBlockDrawingSetInfo.IndexTableInfoComparator());
        tables.add(new TitleBlockDrawingSetInfo.IndexTableInfo(1, 250, 300, 1550, 500, TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT));
        String xml = new File(tmp.getRoot(), "set.xml").getPath();
        TitleBlockDrawingSetInfo.createDrawingSetInfo(images.getPath(), "d", 1, 3, 5, tables).toXML(xml);
        TitleBlockDrawingSetProcessing process = TitleBlockDrawingSetProcessing.runEndToEndProcessReturnProcess(xml, out);
        // Same wait as in the first test. Here the status is not kept, and a timeout goes straight
        // on to reading the result.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(250)) {
            try {
                if ("Matching completed".equals(TitleBlockDrawingSetProcessing.checkStatus(xml, out)))
                    break;
            } catch (java.io.IOException no_log_yet) {
            }
        }
        process.stop();

        TitleBlockDrawingSetInfo result =
            TitleBlockDrawingSetInfo.fromXML(TitleBlockDrawingSetProcessing.getResultFileName(xml, out));
        // Only matches with confidence at or above 0.9 feed the clusters; the root's object is
        // read as a TextColumn.
        ISimpleCluster2 root = TitleBlockPage.getHighConfidentDNDTClusters(out, result, 0.9f);
        // the number and the title of the two drawings matched with full confidence
        assertEquals(4, ((TextColumn) root.getClusterObject()).getSupportLines().size());
    }
}
