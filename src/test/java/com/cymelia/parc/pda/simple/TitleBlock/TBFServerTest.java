/*
 * Runs TBFServer in a child JVM with OCRMethod set and checks its HTTP interface for drawing sets.
 * The main test renders an index sheet and two drawings as TIFFs and writes a DrawingSetInfo XML
 * pointing at them. It then starts processing, polls checkStatus until matching completes, and
 * reads the result file that getResult names. The other tests check the error replies for an
 * output path that is not a directory, and for a set or output folder outside the service's home.
 */
package com.cymelia.parc.pda.simple.TitleBlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.simple.ServiceJvm;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TBFServerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public TemporaryFolder elsewhere = new TemporaryFolder();

    static ServiceJvm service;

    @BeforeClass
    public static void start() throws Exception {
        // The OCRMethod setting is passed as an extra JVM option after user.home and the image
        // folder.
        service = new ServiceJvm(TBFServer.class, 8586, tmp.getRoot(), "-DOCRMethod=TOCR");
    }

    @AfterClass
    public static void stop() throws Exception {
        service.stop();
    }

    /** An index sheet listing the drawings (lines null), or a drawing with lines in its right-edge title block. */
    static void sheet(File f, String... lines) throws IOException {
        // A binary 2400x1700 image, white, with a frame from (40,40) to (2360,1660).
        BufferedImage b = new BufferedImage(2400, 1700, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = b.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 2400, 1700);
        g.setColor(Color.BLACK);
        g.drawRect(40, 40, 2320, 1620);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        // With no lines, the sheet is the index. Numbers at x 310 and titles at x 650 are drawn on
        // rows at y 370 and 418, inside the index region 250..1550 by 300..500 given in the set
        // file.
        if (lines.length == 0) {
            g.drawString("A-101", 310, 370);
            g.drawString("FLOOR PLAN", 650, 370);
            g.drawString("A-201", 310, 418);
            g.drawString("NORTH ELEVATION", 650, 418);
        } else {
            // A drawing gets a vertical line at x 1950 marking off its right-edge block. lines[1],
            // the title, is drawn above lines[0], the drawing number, which is drawn larger at the
            // bottom.
            g.drawLine(1950, 40, 1950, 1660);
            g.drawString("SHEET TITLE", 1980, 1250);
            g.drawString(lines[1], 1980, 1320);
            g.drawString("DRAWING NO", 1980, 1450);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 60));
            g.drawString(lines[0], 1980, 1550);
        }
        g.dispose();
        ImageIO.write(b, "tif", f);
    }

    @Test
    public void aDrawingSetIsProcessedItsStatusFollowedAndItsResultNamed() throws Exception {
        File images = tmp.newFolder("images");
        // Names follow prefix d, five digits and .tif for indexes 1 to 3, as the set file below
        // gives. d00001 is the index sheet, page number 1 in its table info.
        sheet(new File(images, "d00001.tif"));
        sheet(new File(images, "d00002.tif"), "A-201", "NORTH ELEVATION");
        sheet(new File(images, "d00003.tif"), "A-101", "FLOOR PLAN");
        File set = tmp.newFile("set.xml");
        // DN_LEFT matches the index layout, with numbers at x 310 to the left of titles at x 650.
        Files.write(set.toPath(), ("<DrawingSetInfo><processing__status>START</processing__status>"
            + "<drawing__set__directory>" + images + "</drawing__set__directory>"
            + "<drawing__set__name__prefix>d</drawing__set__name__prefix>"
            + "<drawing__set__name__extension>.tif</drawing__set__name__extension><drawing__set__numof__digits>5</drawing__set__numof__digits>"
            + "<drawing__set__start__index>1</drawing__set__start__index>"
            + "<drawing__set__end__index>3</drawing__set__end__index>"
            + "<index__sheet__info__list><comparator class=\"IndexTableInfoComparator\"/><IndexTableInfo>"
            + "<page__number>1</page__number><ulx>250</ulx><uly>300</uly><llx>1550</llx><lly>500</lly>"
            + "<dn__dt__relation>DN_LEFT</dn__dt__relation></IndexTableInfo></index__sheet__info__list>"
            + "<drawing__set__match__list><comparator class=\"MatchingInfoComparator\"/></drawing__set__match__list>"
            + "<matching__confidence__threshold>0.8</matching__confidence__threshold></DrawingSetInfo>").getBytes("UTF-8"));
        File out = tmp.newFolder("out");
        String query = "drawingSetInfoFileName=" + URLEncoder.encode(set.getPath(), "UTF-8")
            + "&outputTopDir=" + URLEncoder.encode(out.getPath(), "UTF-8") + "&request=";

        // process answers at once with Processing and the set path, and the work goes on in the
        // service, hence the polling below.
        assertEquals("Processing " + set, service.get(query + "process"));
        String status = null;
        // Polls every 250 ms for up to 60 s until the status reads Matching completed. The last
        // status is then asserted, so a timeout shows what the service last said.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !"Matching completed".equals(status); Thread.sleep(250)) {
            try {
                status = service.get(query + "checkStatus");
            } catch (IOException no_log_yet) {
                // answered 500 until the first log is written
            }
        }
        assertEquals("Matching completed", status);

        // getResult answers with a path, expected to be result/batch1_info.xml under the output
        // folder.
        File result = new File(service.get(query + "getResult"));
        assertEquals(new File(out, "result/batch1_info.xml"), result);
        String xml = new String(Files.readAllBytes(result.toPath()), "UTF-8");
        // d00002 carries A-201, the second index row, and is expected at table index 1. The match
        // must also be marked successful.
        assertTrue(xml, xml.contains("<matching__successful>true</matching__successful>")
            && xml.contains("<base__name>d00002</base__name>\n      <table__index>1</table__index>"));
    }

    @Test
    public void anOutputDirectoryThatIsNoDirectoryIsRefused() throws Exception {
        File set = tmp.newFile("other.xml");
        // set is a plain file, so using it as outputTopDir gets the Invalid outputTopDir reply
        // naming that path.
        assertEquals("Invalid outputTopDir " + set, service.get("drawingSetInfoFileName=" + URLEncoder.encode(set.getPath(), "UTF-8")
            + "&outputTopDir=" + URLEncoder.encode(set.getPath(), "UTF-8") + "&request=getResult"));
    }

    @Test
    public void aDrawingSetOrOutputDirectoryOutsideTheHomeFolderIsRefused() throws Exception {
        File set = elsewhere.newFile("set.xml");
        File out = elsewhere.newFolder("out");
        // With both the set and the output folder outside the home, only drawingSetInfoFileName is
        // named in the reply.
        assertEquals("Invalid drawingSetInfoFileName " + set, service.get("drawingSetInfoFileName=" + URLEncoder.encode(set.getPath(), "UTF-8")
            + "&outputTopDir=" + URLEncoder.encode(out.getPath(), "UTF-8") + "&request=getResult"));
        File mine = tmp.newFile("mine.xml");
        // With the set inside the home, the outside output folder is refused on its own.
        assertEquals("Invalid outputTopDir " + out, service.get("drawingSetInfoFileName=" + URLEncoder.encode(mine.getPath(), "UTF-8")
            + "&outputTopDir=" + URLEncoder.encode(out.getPath(), "UTF-8") + "&request=getResult"));
    }
}
