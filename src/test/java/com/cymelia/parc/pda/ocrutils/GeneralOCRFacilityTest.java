/*
 * Exercises GeneralOCRFacility and the engine classes end to end. Each test renders black text on
 * a white binary image, reloads it as a Bitmap, runs an engine on it and compares the recognized
 * words, joined by spaces. The image folders, the ABBYY XML path, the temp folder, the PrimeOCR
 * server directory and the selected method are static, so tests point them into their
 * TemporaryFolder, and backToDefault puts back the values captured when the instance was built.
 * The Prime tests run a PrimeOCRWatcher on their hot folder and stop it in finally. The bare-name
 * tests write into the working directory and delete their files in finally.
 */
package com.cymelia.parc.pda.ocrutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ocrutils.abbyyocr.ABBYYOcrJobSubmission;
import com.cymelia.parc.pda.ocrutils.primeocr.PrimOcrJobSubmission;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.Util;
import com.objectspace.jgl.DList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import primeocr.PrimeOCRWatcher;

/** OCR of a page with printed words through each engine the facility selects (stand-ins on tesseract). */
public class GeneralOCRFacilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Field initialisers run as JUnit builds a new instance for each test, before the test body
     * changes anything, so they capture the values an earlier backToDefault left.
     */
    final String tocr_dir = TOCRRecognizeImage.m_image_dir, abbyy_dir = ABBYYOcrJobSubmission.m_image_dir,
        abbyy_xml = ABBYYOcrJobSubmission.m_abbyy_xml_file, temp_dir = GeneralOCRFacility.m_ocr_temp_dir;

    @After
    public void backToDefault() {
        TOCRRecognizeImage.m_image_dir = tocr_dir;
        ABBYYOcrJobSubmission.m_image_dir = abbyy_dir;
        ABBYYOcrJobSubmission.m_abbyy_xml_file = abbyy_xml;
        GeneralOCRFacility.m_ocr_temp_dir = temp_dir;
        GeneralOCRFacility.unloadOCRFacility();
        // The tests that use PrimeOCR set the system property as well as the facility setting, so
        // both are cleared here.
        System.clearProperty("PrimeOCRServerDir");
        GeneralOCRFacility.setPrimeOCRServerDir(null);
        // The next test starts with TOCR selected.
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
    }

    private Bitmap printedWords(String text) throws Exception {
        BufferedImage img = new BufferedImage(900, 160, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 160);
        g.setColor(Color.BLACK);
        // With antialiasing off, the glyphs stay pure black on white in the binary image.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 72));
        // The text starts 40 pixels from the left edge, which the moved-bitmap test relies on.
        g.drawString(text, 40, 110);
        g.dispose();
        // The file name is fixed, and newFile throws if it already exists, so printedWords can be
        // called once per test.
        File png = tmp.newFile("words.png");
        ImageIO.write(img, "png", png);
        return Util.loadImageReturnBitmap(png.getPath());
    }

    /**
     * Joins each TextObject's text with single spaces and no leading space; "HELLO" and "WORLD"
     * give "HELLO WORLD", and an empty list gives "".
     */
    private static String text(DList tos) {
        StringBuilder s = new StringBuilder();
        for (Enumeration e = tos.elements(); e.hasMoreElements(); )
            s.append(s.length() > 0 ? " " : "").append(((TextObject) e.nextElement()).getText());
        return s.toString();
    }

    @Test
    public void tocrReadsThePrintedWords() throws Exception {
        // The folder ends in a separator, just as the ABBYY XML path below is built by plain
        // string concatenation.
        TOCRRecognizeImage.m_image_dir = tmp.getRoot().getPath() + File.separator;
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
        assertEquals("HELLO WORLD", text(GeneralOCRFacility.performOCROnBitmapReturnTextObjects(printedWords("HELLO WORLD"))));
    }

    @Test
    public void abbyyReadsThePrintedWords() throws Exception {
        ABBYYOcrJobSubmission.m_image_dir = tmp.getRoot().getPath() + File.separator;
        ABBYYOcrJobSubmission.m_abbyy_xml_file = ABBYYOcrJobSubmission.m_image_dir + "abbyy.xml";
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.ABBYY);
        assertEquals("HELLO WORLD", text(GeneralOCRFacility.performOCROnBitmapReturnTextObjects(printedWords("HELLO WORLD"))));
    }

    @Test
    public void abbyyPlacesTheWordsOfAMovedBitmapWhereTheBitmapIs() throws Exception {
        ABBYYOcrJobSubmission.m_image_dir = tmp.getRoot().getPath() + File.separator;
        ABBYYOcrJobSubmission.m_abbyy_xml_file = ABBYYOcrJobSubmission.m_image_dir + "abbyy.xml";
        Bitmap bitmap = printedWords("HELLO");
        bitmap.translate(1000, 500);
        // Calls the ABBYY class directly, without going through the facility's method selection.
        DList tos = ABBYYOcrJobSubmission.performAbbyyOCROnBitmapReturnTextObjects(bitmap, 11811);
        // The first text object is expected to be the word HELLO.
        TextObject hello = (TextObject) tos.at(0);
        // the word is drawn 40 pixels into the bitmap
        assertEquals(1040, hello.getBoundingBox().getBoundingBoxUpperLeftX(), 10);
    }

    @Test
    public void abbyyCopiesTheResultBesideTheImageLineByLine() throws Exception {
        ABBYYOcrJobSubmission.m_image_dir = tmp.getRoot().getPath() + File.separator;
        ABBYYOcrJobSubmission.m_abbyy_xml_file = ABBYYOcrJobSubmission.m_image_dir + "abbyy.xml";
        File png = tmp.newFile("page1.png");
        ImageIO.write(printedWords("HELLO").getAwtImage2(), "png", png);
        // Returns the path of a copy of the result saved next to the image. readAllLines compares
        // the copy with the XML file line by line, so line-ending differences do not count.
        String xml = ABBYYOcrJobSubmission.performAbbyyOCROnImageFileAndSaveToXML(png.getPath());
        assertEquals(Files.readAllLines(new File(ABBYYOcrJobSubmission.m_abbyy_xml_file).toPath()),
                     Files.readAllLines(new File(xml).toPath()));
    }

    @Test
    public void abbyyReadsAnImageGivenByABareName() throws Exception {
        ABBYYOcrJobSubmission.m_image_dir = tmp.getRoot().getPath() + File.separator;
        ABBYYOcrJobSubmission.m_abbyy_xml_file = ABBYYOcrJobSubmission.m_image_dir + "abbyy.xml";
        // a page in the working directory, named without a directory
        File png = new File("bare_page.png").getAbsoluteFile(), xml = new File("bare_page.xml").getAbsoluteFile();
        ImageIO.write(printedWords("HELLO").getAwtImage2(), "png", png);
        try {
            // A bare name resolves against the working directory: bare_page.png yields the
            // absolute path of bare_page.xml.
            assertEquals(xml.getPath(), ABBYYOcrJobSubmission.performAbbyyOCROnImageFileAndSaveToXML("bare_page.png"));
            assertEquals("HELLO", text(ABBYYOcrJobSubmission.parseAbbyyOCRResultReturnTextObjects(xml.getPath(), false)));
        } finally {
            // Cleanup runs even when an assertion fails, so the working directory is left as it
            // was.
            png.delete();
            xml.delete();
        }
    }

    @Test
    public void tocrReadsAnImageSavedUnderABareName() throws Exception {
        // an empty image folder saves the page in the working directory under its bare name
        TOCRRecognizeImage.m_image_dir = "";
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
        File tif = new File("bare_page.tif").getAbsoluteFile(), xml = new File("bare_page.xml").getAbsoluteFile();
        try {
            // The saved TIFF is given as a bare name, and the result is expected next to it as
            // bare_page.xml, using an absolute path.
            String result = GeneralOCRFacility.performOCROnImageFileSaveOutResult(
                GeneralOCRFacility.saveImageToDefaultOCRDir(printedWords("HELLO"), "bare_page.tif", 300));
            assertEquals(xml.getPath(), result);
            assertEquals("HELLO", text(GeneralOCRFacility.readOCRResultFileReturnTextObjects(result)));
        } finally {
            tif.delete();
            xml.delete();
        }
    }

    @Test
    public void primeReadsThePrintedWords() throws Exception {
        String dir = tmp.newFolder("prime").getPath() + File.separator;
        // The OCR temp folder moves to the test folder's root, which backToDefault restores.
        GeneralOCRFacility.m_ocr_temp_dir = tmp.getRoot().getPath();
        System.setProperty("PrimeOCRServerDir", dir);
        // The server directory goes to both the system property and the facility, and both are
        // reset after the test.
        GeneralOCRFacility.setPrimeOCRServerDir(dir);
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.PRIME);
        // The watcher serves the hot folder while the OCR job waits; stopping it in finally keeps
        // it from outliving a failed assertion.
        PrimeOCRWatcher watcher = PrimeOCRWatcher.start(dir);
        try {
            DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(printedWords("HELLO WORLD"));
            // Checking for null first turns a missing result into a clear failure rather than an
            // exception inside text().
            assertNotNull(tos);
            assertEquals("HELLO WORLD", text(tos));
        } finally {
            watcher.stop();
        }
    }

    @Test
    public void primeReadsAnImageSavedToItsHotFolder() throws Exception {
        String dir = tmp.newFolder("whole_images").getPath() + File.separator;
        // backToDefault does not restore the Prime image folder, so this test saves it and puts it
        // back itself.
        String old_dir = PrimOcrJobSubmission.getImageDir();
        PrimOcrJobSubmission.setImageDir(dir);
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.PRIME);
        PrimeOCRWatcher watcher = PrimeOCRWatcher.start(dir);
        try {
            String pro = GeneralOCRFacility.performOCROnImageFileSaveOutResult(
                GeneralOCRFacility.saveImageToDefaultOCRDir(printedWords("GOOD MORNING"), "page1", 300));
            assertEquals("GOOD MORNING", text(GeneralOCRFacility.readOCRResultFileReturnTextObjects(pro)));
        } finally {
            watcher.stop();
            PrimOcrJobSubmission.setImageDir(old_dir);
        }
    }

    @Test
    public void theSetupFileLineWithSpacesAroundTheBarSetsTheMethod() throws Exception {
        String home = System.getProperty("user.home");
        // The setup file starts with a blank line and has spaces around the bar; with user.home
        // pointing at the folder it lives in, setOCRMethod() is expected to read ABBYY from it.
        Files.write(new File(tmp.getRoot(), GeneralOCRFacility.ocr_setup_filename).toPath(), "\nOCRMethod | ABBYY\n".getBytes());
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            GeneralOCRFacility.setOCRMethod();
            assertEquals(GeneralOCRFacility.ABBYY, GeneralOCRFacility.getOCRMethod());
        } finally {
            // The real home directory is restored even if the assertion fails.
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void aWidePageIsSplitIntoPiecesTheEngineAccepts() throws Exception {
        // The image is a blank strip, 15000 pixels wide and 40 high.
        Bitmap wide = Util.awtImageToBitmap(new BufferedImage(15000, 40, BufferedImage.TYPE_BYTE_BINARY));
        ArrayList<GeneralOCRFacility.SavedOCRImageInfo> pieces =
            TOCRRecognizeImage.saveImageToDir(new File(tmp.getRoot(), "wide.tif").getPath(), wide, 300);
        // Three pieces of at most 6000 columns each is the fewest that can cover 15000 columns
        // (15000 / 6000 rounds up to 3).
        assertEquals(3, pieces.size());
        for (GeneralOCRFacility.SavedOCRImageInfo piece : pieces)
            assertTrue("piece width " + piece.getWidth(), piece.getWidth() <= 6000);
    }
}
