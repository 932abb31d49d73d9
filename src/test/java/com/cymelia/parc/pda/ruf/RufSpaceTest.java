/*
 * Exercises the Ruf document layer by round-tripping strokes, blobs and a text molecule through
 * XML files in a temporary folder, and by running the main methods of RufSpace, RufTextComponent,
 * RufBlob and base64. Each save-then-load test writes with Save into one RufSpace, loads into a
 * fresh one and compares what Load rebuilds with what went in. RufBlob.main's output is captured
 * by swapping the DebugOutput print stream. base64's self test runs in a child JVM so that its
 * exit code can be checked.
 */
package com.cymelia.parc.pda.ruf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.graphicObjects.RectangleGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class RufSpaceTest {

    /**
     * A fresh folder for each test, deleted afterwards, so the XML files written by one test never
     * meet another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWritesANewOneStrokeDocumentAndCopiesItThroughLoad() throws Exception {
        String a = new File(tmp.getRoot(), "a.xml").getPath();
        String b = new File(tmp.getRoot(), "b.xml").getPath();
        // The first call creates a one-stroke document at a. The second loads a and writes it to b
        // with validation off, so the assertions below see what survives one load and save.
        RufSpace.main(new String[] {"new", a});
        RufSpace.main(new String[] {a, b, "novalidate"});

        RufSpace space = new RufSpace();
        Document doc = space.Load(b);
        assertEquals("Ruf", doc.getDoctype().getName());
        assertEquals(1, space.getStrokes().size());
        RufStroke stroke = (RufStroke) space.getStrokes().elementAt(0);
        assertEquals(1, stroke.getXStart());
        assertEquals(1, stroke.getYStart());
        assertArrayEquals(new int[] {10, 10, 20, 20}, stroke.getAbsolute());
    }

    @Test
    public void strokeGivenAbsolutePointsIsSavedAndLoadsBack() throws Exception {
        RufStroke stroke = new RufStroke();
        stroke.setAbsolute(new int[] {10, 10, 20, 20});
        stroke.setXStart(1);
        stroke.setYStart(1);
        // Checked before saving so that a failure here points at setAbsolute and getAbsolute
        // rather than at the XML round trip.
        assertArrayEquals(new int[] {10, 10, 20, 20}, stroke.getAbsolute());
        RufSpace space = new RufSpace(30, 30);
        space.addStroke(stroke);
        String out = new File(tmp.getRoot(), "stroke.xml").getPath();
        // Save takes null as its first argument and true as its third, the same form the blob test
        // uses.
        space.Save(null, out, true);

        RufSpace back = new RufSpace();
        back.Load(out);
        assertArrayEquals(new int[] {10, 10, 20, 20}, ((RufStroke) back.getStrokes().elementAt(0)).getAbsolute());
    }

    @Test
    public void aRectangleIsWrittenToRufSpaceAtTheFormalLevel() {
        RectangleGraphicObject rect = new RectangleGraphicObject(new Pose(50f, 40f, 0f, 30f, 0.5f));
        // sm_i_FORMAL selects the level at which the rectangle writes itself, and at that level it
        // must produce a RufRectangle node.
        RufTreeNode node = rect.writeObjectToRufSpace(new RufSpace(100, 100), RufObject.sm_i_FORMAL);
        assertTrue(node instanceof RufRectangle);
    }

    @Test
    public void base64EncodeOf56BytesReturnsOnlyTheWrittenBytes() {
        // The returned array's length is pinned at 78 for 56 input bytes, so an array padded past
        // the bytes Encode writes would fail here.
        assertEquals(78, base64.Encode(new byte[56]).length);
    }

    @Test
    public void textComponentMainWritesATextMoleculeThatLoadsBack() throws Exception {
        String out = new File(tmp.getRoot(), "textcomp.xml").getPath();
        RufTextComponent.main(new String[] {out});

        RufSpace space = new RufSpace();
        // Load is given the file's bytes rather than its path, covering that form of Load.
        space.Load(Files.readAllBytes(new File(out).toPath()));
        assertEquals(640, space.getOriginalImageWidth());
        RufTextComponent text = (RufTextComponent) space.getMolecules().elementAt(0);
        // Width, y and belief are compared with delta 0, so the values written by
        // RufTextComponent.main must come back from the XML with no rounding.
        assertEquals(100.0, text.getWidth(), 0);
        assertEquals(52.7, text.getY(), 0);
        assertEquals("This is my TextComponent", text.getUserData());
        assertEquals(0.75, text.getBelief(), 0);
    }

    @Test
    public void blobImageDataIsSavedAsBase64AndResolvedOnLoad() throws Exception {
        RufBlob blob = new RufBlob();
        byte[] pixels = new byte[35 * 5];
        // Every third of the 175 bytes is set to 1 and the rest stay 0, so a lost or shifted bit
        // shows up in the byte comparison.
        for (int i = 0; i < pixels.length; i += 3) {
            pixels[i] = 1;
        }
        blob.binarySetFromUnpackedBytes(pixels, 35, 5);
        RufSpace space = new RufSpace(35, 5);
        space.addBlob(blob);
        String out = new File(tmp.getRoot(), "blob.xml").getPath();
        space.Save(null, out, true);

        RufSpace back = new RufSpace();
        back.Load(out);
        RufBlob loaded = (RufBlob) back.getBlobs().elementAt(0);
        // The loaded blob must still be binary and hold the same bytes, which are stored as base64
        // text in the file.
        assertEquals(RufBlob.sm_i_BINARY, loaded.getKind());
        assertArrayEquals(blob.getBytes(), loaded.getBytes());
    }

    @Test
    public void rufBlobMainPacksAndUnpacksWithoutFailure() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is swapped for a buffer and restored in finally even if main throws, so later
        // tests print to the usual stream.
        PrintStream old = DebugOutput.getPrintStream();
        DebugOutput.setPrintStream(new PrintStream(out, true));
        try {
            RufBlob.main(new String[0]);
        } finally {
            DebugOutput.setPrintStream(old);
        }
        String printed = out.toString();
        // The printed text is the assertion message, so a failing run shows everything main wrote.
        assertFalse(printed, printed.contains("FAILURE") || printed.contains("main e"));
    }

    @Test
    public void base64MainTestRoundTripsEveryThreeByteInput() throws Exception {
        // The self test runs in its own JVM with this JVM's java binary and class path, and -test
        // selects it. Stderr is merged into stdout so the captured text holds every message.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "com.cymelia.parc.pda.ruf.base64", "-test")
                .redirectErrorStream(true).start();
        String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit code fails with the whole output as the message, and the run must also
        // print COMBO SUCCESS.
        assertEquals(printed, 0, p.waitFor());
        assertTrue(printed, printed.contains("COMBO SUCCESS"));
    }
}
