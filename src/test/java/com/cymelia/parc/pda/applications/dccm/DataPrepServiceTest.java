/*
 * Starts DataPrepService once for the class on a free local port and drives it with hand-built
 * SOAP 1.1 envelopes over HTTP. call() wraps an operation and its positional arguments, checks for
 * status 200 and pulls out the return value. Setter operations store settings in the one running
 * service, and the prep operation that follows uses them, so each test issues its setters first.
 * image() writes the blank inputs, and the asserts then read the files that the service wrote.
 */
package com.cymelia.parc.pda.applications.dccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SOAP calls to the published DataPrep service prepare images for DCCM and for SCT2 training. */
public class DataPrepServiceTest {

    /**
     * Class-level, because the published service and its inputs outlive any single test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static String address;

    @BeforeClass
    public static void publish() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            // Binding port 0 lets the OS pick a free port; the socket is closed at once so the
            // service can bind that port.
            address = "http://127.0.0.1:" + s.getLocalPort() + "/DataPrepService";
        }
        System.setProperty("DataPrepServiceAddress", address);
        DataPrepService.main(new String[0]);
        // The property is set only around main and cleared afterwards, so it does not remain
        // visible to other code.
        System.clearProperty("DataPrepServiceAddress");
    }

    /** Posts one operation and returns its &lt;return&gt; value ("" for void operations). */
    static String call(String op, Object... args) throws Exception {
        // Builds the operation element in the service's namespace with arguments named arg0, arg1
        // ... in order; each value is inserted via toString() without XML escaping.
        StringBuilder body = new StringBuilder("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
            + "<ns:" + op + " xmlns:ns=\"http://dccm.applications.pda.parc.cymelia.com/\">");
        for (int i = 0; i < args.length; i++)
            body.append("<arg" + i + ">" + args[i] + "</arg" + i + ">");
        body.append("</ns:" + op + "></S:Body></S:Envelope>");
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(op, 200, c.getResponseCode());
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int i = answer.indexOf("<return>");
        // Skips the 8 characters of "<return>" and returns the text up to "</return>"; a response
        // with no return element gives "".
        return i < 0 ? "" : answer.substring(i + 8, answer.indexOf("</return>"));
    }

    /**
     * Writes a blank 300 by 200 RGB image in the given format, creating its parent folders first.
     */
    static void image(File file, String format) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), format, file);
    }

    @Test
    public void prepForDCCMWritesPngAndThumbnail() throws Exception {
        File src = tmp.newFolder("src");
        image(new File(src, "batch1/page1.tif"), "tif");
        File dest = new File(tmp.getRoot(), "dest");

        assertEquals("true", call("setSourceDir", src.getPath()));
        assertEquals("true", call("setDestDir", dest.getPath()));
        // A 300 by 200 page with thumbnail size 50 is expected to give a 50-pixel-high thumbnail;
        // this call's return value is not checked.
        call("setThumbnailSize", 50);
        assertEquals("true", call("prepForDCCM"));

        // The page keeps its batch1 subfolder and its 300-pixel width when converted to PNG.
        assertEquals(300, ImageIO.read(new File(dest, "batch1/page1.png")).getWidth());
        assertEquals(50, ImageIO.read(new File(dest, "batch1/page1_thumb.jpg")).getHeight());
    }

    @Test
    public void prepForSCT2TrainingWritesTheStageCategories() throws Exception {
        File page = new File(tmp.getRoot(), "pages/inv1.png");
        image(page, "png");
        File project = tmp.newFile("project.xml");
        // Stage1 has one subcategory, invoice, whose training document list (uid 7) holds the
        // single page.
        Files.write(project.toPath(), ("<DCCMProject><ClassifierStagesTree type=\"ClassifierStages\">"
            + "<ClassifierStage name=\"Stage1\"><SubcategoryPacket name=\"invoice\">"
            + "<DocListRef role=\"SUBCATEGORY_GT_TRAINING_DOCL\" uid=\"7\"/></SubcategoryPacket></ClassifierStage>"
            + "</ClassifierStagesTree><DocList uid=\"7\"><Doc source=\"" + page.getPath() + "\"/></DocList>"
            + "</DCCMProject>").getBytes(StandardCharsets.UTF_8));
        File sct2 = new File(tmp.getRoot(), "sct2");

        call("setDCCMProjectFile", project.getPath());
        call("setDCCMTreeType", DataPrep.DCCM_TREE_CLASSIFIER_STAGES);
        call("setSCT2ClassifierStageNameInDCCMProject", "Stage1");
        call("setSCT2DestParentDirpath", sct2.getPath());
        call("setSCT2AuxTiffImageDir", tmp.getRoot().getPath());
        call("setBinarizeImages", true);
        assertEquals("true", call("prepForSCT2Training"));

        // Output goes to stage, then subcategory, then the page's base name with a .tif extension.
        BufferedImage tif = ImageIO.read(new File(sct2, "Stage1/invoice/inv1.tif"));
        // A binary image type shows that setBinarizeImages took effect.
        assertEquals(BufferedImage.TYPE_BYTE_BINARY, tif.getType());
    }
}
