/*
 * Checks that a refused image save reports false and leaves an existing file of the same name
 * untouched.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAICodecsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A save refused for its extension or file type leaves the file that was there alone. */
    @Test
    public void aRefusedSaveLeavesTheExistingFile() throws Exception {
        BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
        File gif = tmp.newFile("page.gif");
        // Known text in the file lets the test see whether either save overwrote it.
        Files.write(gif.toPath(), "old picture".getBytes(StandardCharsets.US_ASCII));

        // Both the path-only save and the one given an extension and a flag must refuse a .gif
        // target.
        assertFalse(JAICodecs.save(image, gif.getPath()));
        assertFalse(JAICodecs.save(image, gif.getPath(), ".gif", false));
        // The bytes must be unchanged, so a refused save must not have truncated the file either.
        assertEquals("old picture", new String(Files.readAllBytes(gif.toPath()), StandardCharsets.US_ASCII));
    }
}
