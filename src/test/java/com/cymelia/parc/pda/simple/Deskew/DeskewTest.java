/*
 * Starts the Deskew service in a child JVM and posts it a zip of two pages drawn 3 and -2 degrees
 * off level. It checks that the reply is a zip with the same entries in the same order, and that
 * each returned page's skew, measured with the layout2 Deskew.getSkewAngle, is within 0.2 degrees
 * of zero.
 */
package com.cymelia.parc.pda.simple.Deskew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cymelia.parc.pda.simple.ServiceJvm;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeskewTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static ServiceJvm service;

    @BeforeClass
    public static void start() throws Exception {
        service = new ServiceJvm(Deskew.class, 8286, tmp.getRoot());
    }

    @AfterClass
    public static void stop() throws Exception {
        service.stop();
    }

    /** A page of text lines turned by degrees (clockwise on screen). */
    static BufferedImage skewedPage(double degrees) {
        // The grey image is filled white first, because a new byte-gray image starts black.
        BufferedImage im = new BufferedImage(850, 1100, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 850, 1100);
        // The rotation is about the page centre (425,550) and is set before any text is drawn, so
        // every line below is turned by the same angle.
        g.rotate(Math.toRadians(degrees), 425, 550);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
        for (int i = 0; i < 25; i++)
            g.drawString("invoice total amount due date paid item " + i, 80, 120 + i * 36);
        g.dispose();
        return im;
    }

    static double skewDegrees(BufferedImage im) {
        // getSkewAngle's result is passed through toDegrees so that it can be compared with the
        // degree angles used to draw.
        return Math.toDegrees(com.cymelia.parc.pda.layout2.Deskew.getSkewAngle(Util.awtImageToBitmap(im)));
    }

    @Test
    public void aZipOfSkewedPagesComesBackWithThePagesStraightened() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's central directory, so the bytes are
        // complete only after this try block.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("p1.png"));
            ImageIO.write(skewedPage(3), "png", z);
            z.putNextEntry(new ZipEntry("p2.png"));
            ImageIO.write(skewedPage(-2), "png", z);
        }

        // With doOutput set, the request carries the zip as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8286/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/zip");
        try (OutputStream out = c.getOutputStream()) {
            out.write(zip.toByteArray());
        }
        assertEquals(200, c.getResponseCode());
        // An entry read through ZipInputStream ends at that entry, so ImageIO reads one page and
        // getNextEntry then moves on. A null third entry means no extra pages came back.
        try (ZipInputStream in = new ZipInputStream(c.getInputStream())) {
            assertEquals("p1.png", in.getNextEntry().getName());
            assertEquals(0, skewDegrees(ImageIO.read(in)), 0.2);
            assertEquals("p2.png", in.getNextEntry().getName());
            assertEquals(0, skewDegrees(ImageIO.read(in)), 0.2);
            assertNull(in.getNextEntry());
        }
    }
}
