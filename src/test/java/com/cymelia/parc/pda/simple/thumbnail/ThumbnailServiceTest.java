/*
 * Tests ThumbnailService through one ServiceJvm started on port 8587 for the whole class. Its home
 * is a class-wide temporary folder, and each test gets its own temporary folder for images. One
 * test writes a 200x100 PNG, asks for a 50x50 thumbnail and polls for the file the service writes
 * next to the image. The other asks about a file that does not exist and expects an error reply.
 */
package com.cymelia.parc.pda.simple.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import com.cymelia.parc.pda.simple.ServiceJvm;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThumbnailServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    static ServiceJvm service;

    @BeforeClass
    public static void startService() throws Exception {
        // One service serves all tests in the class. JUnit creates the class rule's folder before
        // @BeforeClass runs, so home.getRoot() already exists here.
        service = new ServiceJvm(ThumbnailService.class, 8587, home.getRoot());
    }

    @AfterClass
    public static void stopService() throws Exception {
        // Runs after the last test and before the class rule deletes the home folder, so the
        // service stops while its home still exists.
        service.stop();
    }

    private static String get(String query) throws Exception {
        return service.get(query);
    }

    @Test
    public void createRequestWritesTheThumbnailBesideTheImage() throws Exception {
        File image = tmp.newFile("page.png");
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", image);

        // The path is URL-encoded so that separators, spaces and other reserved characters survive
        // inside the query string.
        String path = URLEncoder.encode(image.getPath(), StandardCharsets.UTF_8.name());
        assertEquals("Thumbnail created", get("request=create&input=" + path + "&width=50&height=50"));

        // The thumbnail is made on a background thread.
        File thumb = new File(image.getPath() + ".thumb.50x50");
        // Stays null until a read returns an image. ImageIO.read also returns null when no reader
        // accepts the bytes, which keeps the loop going.
        BufferedImage t = null;
        // Polls at most 100 times at 100 ms each, so it waits about ten seconds before the
        // assertion fails.
        for (int i = 0; i < 100 && t == null; i++) {
            Thread.sleep(100);
            try {
                t = ImageIO.read(thumb);
            } catch (IOException notWrittenYet) {
                // not there, or not complete, yet
            }
        }
        // A 200x100 image fitted into 50x50 with its aspect kept is scaled by 50/200, which gives
        // 50x25.
        assertTrue(t != null && t.getWidth() == 50 && t.getHeight() == 25);
    }

    @Test
    public void missingInputIsReported() throws Exception {
        String path = URLEncoder.encode(new File(tmp.getRoot(), "absent.png").getPath(), StandardCharsets.UTF_8.name());
        // Only the start of the reply is checked, so any detail after "Invalid input" is allowed.
        assertTrue(get("request=create&input=" + path + "&width=5&height=5").startsWith("Invalid input"));
    }
}
