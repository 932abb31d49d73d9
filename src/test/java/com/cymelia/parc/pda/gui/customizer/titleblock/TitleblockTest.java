/*
 * These tests drive an InkWindow into Titleblock mode and check, through menu clicks and synthetic
 * mouse events, how a two-line descriptor's boxes change. For the whole class, user.home points at
 * a temporary folder and is restored afterwards. setUp builds the descriptor over a painted image
 * and adds both lines to the display panel on the event thread. Each test then reads back three
 * things: the descriptor's text-line list, the panel's selections and the panel's display objects.
 */
package com.cymelia.parc.pda.gui.customizer.titleblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptor;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorTextLine;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.cymelia.parc.pda.util.Util;
import com.objectspace.jgl.DList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Titleblock mode engaged from the Developer menu: a descriptor's text-line boxes edited with the mouse and the Edit menu. */
public class TitleblockTest {
    /**
     * JUnit creates this folder once for the class, before setHome runs, and deletes it after
     * restoreHome.
     */
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    /**
     * Holds the home directory seen before redirection, so that later test classes get it back.
     */
    private static String oldHome;
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    private InkWindow iw;
    private TitleBlockDescriptor tbd;
    private TitleBlockDescriptorTextLine l1, l2;

    /** Titleblock mode showing a descriptor with two text lines, "DRAW" at (20,20)-(120,40) and "ING" at (20,60)-(120,80). */
    @Before
    public void setUp() throws Exception {
        // In a headless environment this throws an assumption failure, and JUnit then skips the
        // test rather than failing it; iw is still null when that happens.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        iw = new InkWindow();
        // The mode is selected through the menu before any display object is added.
        iw.click("Execution", "Titleblock");
        // the drawing side: black ink filling both line boxes
        BufferedImage side = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = side.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 200);
        g.setColor(Color.black);
        // The black area spans 10..290 by 10..190, which covers both line boxes (x 20..120, y
        // 20..80).
        g.fillRect(10, 10, 280, 180);
        g.dispose();
        tbd = new TitleBlockDescriptor("t", 0, Util.awtImageToBitmap(side));
        l1 = tbd.addDescriptorTextLine(new BoundingBox(20, 20, 120, 40), 202);
        l2 = tbd.addDescriptorTextLine(new BoundingBox(20, 60, 120, 80), 202);
        l1.setOCRText("DRAW");
        l2.setOCRText("ING");
        // Panel changes go through InkWindow.edt so that they run on the event-dispatch thread, as
        // Swing requires.
        InkWindow.edt(() -> {
            iw.p.addDisplayObject(l1);
            iw.p.addDisplayObject(l2);
        });
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers a setUp that stopped at the headless assumption before the window
        // was made.
        if (iw != null)
            iw.dispose();
    }

    /**
     * Formats any IBoundingBox as "ulx,uly-lrx,lry" with each coordinate rounded, so assertions
     * compare whole pixels; l1 as built gives "20,20-120,40". Any other type fails the cast.
     */
    private static String box(Object o) {
        BoundingBox b = new BoundingBox((com.cymelia.parc.pda.geometry.IBoundingBox) o);
        return Math.round(b.getUL_X()) + "," + Math.round(b.getUL_Y()) + "-" + Math.round(b.getLR_X()) + "," + Math.round(b.getLR_Y());
    }

    @Test
    public void modifyBBDragsACornerAndInsertNewAddsALine() throws Exception {
        // In ModifyBB mode, a press and release at (60,30) falls inside l1's box (20..120 by
        // 20..40) and selects l1.
        iw.click("Modify", "ModifyBB");
        iw.mouse(MouseEvent.MOUSE_PRESSED, 60, 30);
        iw.mouse(MouseEvent.MOUSE_RELEASED, 60, 30);
        assertEquals(l1, iw.p.getDisplayPanel().getSelections().at(0));
        // the lower-right corner, grabbed and dragged
        iw.mouse(MouseEvent.MOUSE_MOVED, 120, 40);
        // The drag passes through (140,45) and ends at (150,50); only the grabbed corner follows
        // it, so the upper-left stays at 20,20.
        iw.drag(120, 40, 140, 45, 150, 50);
        assertEquals("20,20-150,50", box(l1));

        // with that line selected, a rectangle dragged on empty space joins its descriptor
        iw.click("Modify", "InsertNew");
        // The drag runs from (200,100) to (260,130), and the expected box ends one pixel short of
        // the release point on each axis.
        iw.drag(200, 100, 230, 115, 260, 130);
        assertEquals(3, tbd.getTextLines().size());
        // back() returns the last element, which is where the new line is expected to land.
        TitleBlockDescriptorTextLine added = (TitleBlockDescriptorTextLine) tbd.getTextLines().back();
        assertEquals("200,100-259,129", box(added));
        assertTrue(iw.p.getDisplayObjects().contains(added));
    }

    @Test
    public void editMergeJoinsTheSelectedLinesAndDeleteRemovesThem() throws Exception {
        DList both = new DList();
        both.add(l1);
        both.add(l2);
        InkWindow.edt(() -> iw.p.getDisplayPanel().setSelections(both));
        // After the merge, l1 survives with the texts joined without a separator ("DRAW" + "ING")
        // and with the union of both boxes, 20,20-120,80; l2 leaves both the descriptor and the
        // display.
        iw.click("Edit", "Merge");
        assertEquals(1, tbd.getTextLines().size());
        assertEquals("DRAWING", l1.getOCRText());
        assertEquals("20,20-120,80", box(l1));
        assertTrue(iw.p.getDisplayObjects().contains(l1));
        assertFalse(iw.p.getDisplayObjects().contains(l2));

        InkWindow.edt(() -> iw.p.getDisplayPanel().setSelection(l1));
        // Delete acts on the single selection and removes l1 from both the descriptor and the
        // panel.
        iw.click("Edit", "Delete");
        assertEquals(0, tbd.getTextLines().size());
        assertFalse(iw.p.getDisplayObjects().contains(l1));
    }
}
