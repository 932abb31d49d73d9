/*
 * Writes lists of page objects with Util.writeObjectsAsHTML into temporary folders and reads back
 * the index.html it creates. Text must come out HTML-escaped, and black-and-white bitmaps must
 * produce no img tag, whether alone or when their count passes the merge threshold.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.objectspace.jgl.DList;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A page written with Util.writeObjectsAsHTML: index.html beside the image files. */
public class UtilHtmlExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call writes into its own subfolder, so one export does not overwrite another's
     * index.html. The write must also report success.
     */
    private String export(String name, DList objects) throws Exception {
        File dir = new File(tmp.getRoot(), name);
        assertTrue(Util.writeObjectsAsHTML(dir.getPath(), objects));
        return new String(Files.readAllBytes(new File(dir, "index.html").toPath()));
    }

    @Test
    public void blackAndWhiteBitmapsAreLeftOutAndTextIsEscaped() throws Exception {
        DList page = new DList();
        page.add(new BitmapObject(new Bitmap(0, 20, 10, 5f, 5f)));
        page.add(new TextStringBitmapObject(new Bitmap(0, 40, 10, 5f, 30f), "x < y & z"));
        String html = export("one", page);
        // < and & become &lt; and &amp;, and the text is followed by a line break.
        assertTrue(html, html.contains("x &lt; y &amp; z<br>"));
        assertFalse(html, html.contains("<img"));

        // above the merge threshold the bitmaps are written as one union
        DList many = new DList();
        // The loop runs threshold + 1 times, one bitmap more than the threshold, and each bitmap
        // sits 30 units to the right of the one before.
        for (int i = 0; i <= Util.m_i_threshold_number_to_merge_bitmaps; i++)
            many.add(new BitmapObject(new Bitmap(0, 20, 10, 5f + 30 * i, 5f)));
        html = export("many", many);
        assertFalse(html, html.contains("<img"));
    }
}
