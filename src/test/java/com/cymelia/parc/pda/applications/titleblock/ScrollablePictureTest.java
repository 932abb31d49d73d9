/*
 * Checks that a page picture pointed at an image file that does not exist shows its no-picture
 * text, and that scrolling to the end first does not replace that text.
 */
package com.cymelia.parc.pda.applications.titleblock;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The page picture of the creation and verification tools. */
public class ScrollablePictureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aMissingPageImageShowsTheNoPictureText() {
        // The name is joined to the rule's fresh temporary folder and no file is ever written
        // there, so the picture is given a path with nothing behind it.
        ScrollablePicture picture = new ScrollablePicture(new File(tmp.getRoot(), "d00001.tif").getPath(), 2, 0.25f);
        picture.scrollImageToEnd();
        assertEquals("No picture found.", picture.getText());
    }
}
