/*
 * Builds a small PDF by hand in a temporary folder and checks PDFRender against it: first that it
 * counts the pages, then that its main method renders the first page into a PNG. The file is
 * written as numbered objects followed by an xref table of byte offsets and a trailer, so a PDF
 * reader can find each object.
 */
package com.lanbetix.pda.pdfUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFRenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a PDF of 1-inch pages, each with a black half-inch square in the middle. */
    private File writePdf(int pages) throws Exception {
        // Object number is list index plus one: the catalog is 1, the page tree 2, then each page
        // and its content stream take the pair 3+2i and 4+2i.
        List<String> objects = new ArrayList<String>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            // Page i is object 3+2i, so four pages give the kids 3, 5, 7 and 9.
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        // Fills in black a 36-point square starting at 18,18, which centres it on the 72-point
        // page.
        String content = "0 g 18 18 36 36 re f";
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 72 72] /Resources << >> /Contents " + (4 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The count is one more than the objects because entry 0 is the free entry written here.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object is appended, so it points at its "n 0 obj"
            // line; with ASCII text, chars equal bytes.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1)
           .append(" /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        File f = tmp.newFile("four-pages.pdf");
        Files.write(f.toPath(), pdf.toString().getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    @Test
    public void mainRendersALocalPdfPageToPng() throws Exception {
        File pdf = writePdf(4);
        assertEquals(4, PDFRender.getNumPages(pdf.toURI().toURL()));

        File png = new File(tmp.getRoot(), "b.png");
        PDFRender.main(new String[] {pdf.getPath(), png.getPath()});

        BufferedImage page = ImageIO.read(png);
        // A 72-point (one-inch) page rendered 300 pixels wide means 300 pixels per inch.
        assertEquals(300, page.getWidth(), 1);
        // At 300 pixels per inch the square spans pixels 75 to 225, so 150,150 is inside it and
        // its low (blue) byte is dark.
        assertTrue((page.getRGB(150, 150) & 0xFF) < 64);
        // Pixel 20,20 lies in the margin, left of 75, so it must stay light.
        assertTrue((page.getRGB(20, 20) & 0xFF) > 192);
    }
}
