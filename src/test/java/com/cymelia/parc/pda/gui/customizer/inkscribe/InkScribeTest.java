/*
 * Runs the InkScribe mode through an InkWindow, using drags, taps, loops, button presses and menu
 * clicks, and then checks the pane's display objects, the display panel's selections and the
 * geometry of the strokes. A temporary folder created once for the class serves as user.home for
 * every test. Each test gets a new window switched to InkScribe, whose is0_Controller the tests
 * also call directly. Edits that open a dialog run through InkWindow.later while the test thread
 * answers the dialog. The collaboration test adds a second window as guest plus a name-server
 * process, which its finally block stops.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import static org.junit.Assert.*;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.objectspace.jgl.DList;

import java.awt.GraphicsEnvironment;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The InkScribe mode engaged from Developer's Execution menu, driven as a user would under Xvfb. */
public class InkScribeTest {
    /**
     * Created once for the class and used as user.home by every test, so files the windows keep
     * there are shared across this class's tests.
     */
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static String oldHome;
    /**
     * The class rule's folder already exists when this runs, and no window has been created yet.
     */
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    /**
     * The window under test, its pane and the mode's controller, all replaced in each setUp.
     */
    private InkWindow k;
    private InteractionPane p;
    private is0_Controller c;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        k = new InkWindow();
        p = k.p;
        // Switches to InkScribe through the Execution menu; the mode's customizer is expected at
        // index 1, and the controller is then taken from the pane.
        k.click("Execution", "InkScribe");
        assertTrue(k.w.getCustomizers().at(1) instanceof is0_Customizer);
        c = (is0_Controller) p.getController();
    }

    @After
    public void tearDown() throws Exception { if (k != null) k.dispose(); }

    /**
     * Fails on a second instance of the type as well as on none, so the result is the single
     * object of that type.
     */
    private <T> T only(Class<T> type) {
        T found = null;
        for (Enumeration e = p.getDisplayObjects().elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (type.isInstance(o)) { assertNull("two " + type.getSimpleName(), found); found = type.cast(o); }
        }
        assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }
    /**
     * The tests expect null here, not an empty list, once nothing is selected.
     */
    private DList selections() { return p.getDisplayPanel().getSelections(); }
    /** The stroke's extent from its points (a stretch leaves the path's cached box as it was). */
    private static BoundingBox box(PenStroke s) {
        // Starts from an inverted box, with the minimums at 1e9 and the maximums at -1e9, so the
        // first point sets all four edges; points (50,50) and (90,70) give a box from 50,50 to
        // 90,70.
        float[] e = { 1e9f, 1e9f, -1e9f, -1e9f };
        for (Enumeration en = s.getPath().elements(); en.hasMoreElements(); ) {
            com.cymelia.parc.pda.geometry.Point q = (com.cymelia.parc.pda.geometry.Point) en.nextElement();
            e[0] = Math.min(e[0], q.getXf()); e[1] = Math.min(e[1], q.getYf()); e[2] = Math.max(e[2], q.getXf()); e[3] = Math.max(e[3], q.getYf());
        }
        return new BoundingBox(e[0], e[1], e[2], e[3]);
    }

    /** A stroke from (50,50) to (90,70), then the loop round it and Select. */
    private PenStroke drawAndSelect() throws Exception {
        // Points on a straight line from (50,50) to (90,70), so the stroke's box is 40 wide and 20
        // high.
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        PenStroke s = only(PenStroke.class);
        // The loop from (30,40) to (110,80) encloses the whole stroke.
        k.loop(30, 40, 110, 80);
        k.press("Select");
        assertEquals(Collections.singletonList(s), Collections.list(selections().elements()));
        return s;
    }

    @Test
    public void drawAStrokeAndADotThenUndoRedoAndClear() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 62, 90, 65);
        PenStroke s = only(PenStroke.class);
        assertEquals(50, box(s).getBoundingBoxUpperLeftX(), 0.5f);
        assertEquals(90, box(s).getBoundingBoxLowerRightX(), 1f);
        // A tap at (200,200), far from the stroke, becomes a PenDot as the second display object.
        k.tap(200, 200);
        PenDot d = only(PenDot.class);
        assertEquals(2, p.getDisplayObjects().size());

        // Undo and Redo act on the dot, the latest action; Clear empties the pane, and undoing it
        // brings both objects back.
        k.press("Undo");
        assertFalse(p.getDisplayObjects().contains(d));
        assertTrue(p.getDisplayObjects().contains(s));
        k.press("Redo");
        assertTrue(p.getDisplayObjects().contains(d));
        k.press("Clear");
        assertEquals(0, p.getDisplayObjects().size());
        k.press("Undo");
        assertEquals(2, p.getDisplayObjects().size());
    }

    @Test
    public void encircleOffersSelectWhichSelectsTheEnclosedStrokeAndUndoDeselects() throws Exception {
        PenStroke s = drawAndSelect();
        // the loop itself is gone, a handle rectangle surrounds the selection
        assertEquals(1, countOf(PenStroke.class));
        only(RotateScaleDragRectangle.class);
        k.press("Undo");
        assertNull(selections());
        assertTrue(p.getDisplayObjects().contains(s));
    }

    private int countOf(Class<?> type) {
        int n = 0;
        for (Enumeration e = p.getDisplayObjects().elements(); e.hasMoreElements(); ) if (type.isInstance(e.nextElement())) n++;
        return n;
    }

    @Test
    public void intelligentSelectionSplitsAStrokeTheLoopCuts() throws Exception {
        k.click("Edit", "Intelligent Selection");
        // A horizontal stroke at y 60 from x 50 to 150, crossed by a loop whose right edge is at x
        // 100.
        k.drag(50, 60, 70, 60, 90, 60, 110, 60, 130, 60, 150, 60);
        k.loop(30, 40, 100, 80);
        k.press("Select");
        // The cut leaves two or more strokes; the first selected piece must end at or before x
        // 101, the loop edge plus 1 of tolerance.
        assertTrue(countOf(PenStroke.class) >= 2);
        PenStroke sel = (PenStroke) selections().at(0);
        assertTrue(box(sel).getBoundingBoxLowerRightX() <= 101);
    }

    @Test
    public void dragMovesTheSelectionAndAHandleStretchesIt() throws Exception {
        PenStroke s = drawAndSelect();
        Thread.sleep(100);   // a press within 75 ms of the last stroke deselects and draws instead
        // Pressing on the selected stroke at (70,60) and moving by (20,20) moves it, so the box's
        // upper left goes from (50,50) to (70,70).
        k.drag(70, 60, 80, 70, 90, 80);
        assertEquals(70, box(s).getBoundingBoxUpperLeftX(), 0.5f);
        assertEquals(70, box(s).getBoundingBoxUpperLeftY(), 0.5f);
        k.press("Undo");
        assertEquals(50, box(s).getBoundingBoxUpperLeftX(), 0.5f);

        // the right middle handle (role 4) stretches in x only
        RotateScaleDragRectangle r = only(RotateScaleDragRectangle.class);
        RotateScaleDragRectangle.RSDragRectangleElement h = handle(r, 4);
        float w0 = box(s).getWidth();
        // The handle's position, truncated to whole pixels; dragging it 40 to the right should
        // widen the 40-wide stroke past 70.
        int hx = (int) h.getXf(), hy = (int) h.getYf();
        k.drag(hx, hy, hx + 20, hy, hx + 40, hy);
        assertTrue(box(s).getWidth() > w0 + 30);
        // the handles now surround the stretched stroke
        RotateScaleDragRectangle r2 = only(RotateScaleDragRectangle.class);
        // getX of the new handle rectangle is expected at the centre x of the stroke's box; a box
        // from 50 to 130 would give 90.
        assertEquals(box(s).getBoundingBoxUpperLeftX() + box(s).getWidth() / 2, r2.getX(), 1f);
    }

    /**
     * Fails the test when no handle has this role.
     */
    private static RotateScaleDragRectangle.RSDragRectangleElement handle(RotateScaleDragRectangle r, int role) {
        for (Enumeration e = r.getHandleList().elements(); e.hasMoreElements(); ) {
            RotateScaleDragRectangle.RSDragRectangleElement h = (RotateScaleDragRectangle.RSDragRectangleElement) e.nextElement();
            if (h.getRole() == role) return h;
        }
        throw new AssertionError("no handle " + role);
    }

    /**
     * Both clicks run on the event thread; the item is looked up by its text in the controller's
     * popup menu, which must be visible after the '+' click.
     */
    private void popup(String text) throws Exception {
        // the '+' button beside the selection opens the popup menu
        JButton plus = InkWindow.find(p, JButton.class, x -> "+".equals(x.getText()));
        InkWindow.edt(() -> plus.doClick(0));
        assertTrue(c.m_JPopup_menu.isVisible());
        JMenuItem it = InkWindow.find(c.m_JPopup_menu, JMenuItem.class, x -> text.equals(x.getText()));
        InkWindow.edt(() -> it.doClick(0));
    }

    @Test
    public void popupRotateScaleStretchAndRemove() throws Exception {
        PenStroke s = drawAndSelect();
        // Stretch: pressed on the right edge's middle, dragged 40 to the right: twice as wide
        popup("Stretch");
        // (90,60) is the middle of the right edge of the box 50..90 by 50..70; moving it to x 130
        // doubles the width from 40 to 80 and keeps the height at 20.
        k.drag(90, 60, 110, 60, 130, 60);
        assertEquals(80, box(s).getWidth(), 1f);
        assertEquals(20, box(s).getHeight(), 1f);
        popup("Scale");
        // The diagonal drag changes the width, but the ratio stays 80/20 = 4 within 0.05.
        k.drag(90, 60, 110, 70, 130, 80);
        // Scale keeps the proportions
        assertNotEquals(80, box(s).getWidth(), 1f);
        assertEquals(4, box(s).getWidth() / box(s).getHeight(), 0.05f);
        popup("Rotate");
        k.drag(90, 60, 80, 80, 70, 90);
        // Rotate turns the flat stroke: its extent is no longer four times as wide as high
        assertTrue(box(s).getHeight() > box(s).getWidth() / 2);
        // Remove takes the stroke off the pane and leaves the selections null; undo puts the
        // stroke back.
        popup("Remove");
        assertFalse(p.getDisplayObjects().contains(s));
        assertNull(selections());
        k.press("Undo");
        assertTrue(p.getDisplayObjects().contains(s));
    }

    @Test
    public void undoOfAStretchAlongXLeavesTheHeight() throws Exception {
        PenStroke s = drawAndSelect();
        popup("Stretch");
        // the right edge's middle, dragged 40 to the right and 10 down
        k.drag(90, 60, 110, 65, 130, 70);
        assertEquals(80, box(s).getWidth(), 1f);
        // Undo restores both dimensions, 40 by 20, although the stretch drag also moved 10 down.
        k.press("Undo");
        assertEquals(40, box(s).getWidth(), 0.5f);
        assertEquals(20, box(s).getHeight(), 0.5f);
    }

    @Test
    public void deleteSelectionAndEditCutPaste() throws Exception {
        PenStroke s = drawAndSelect();
        // Cut removes the stroke, Paste adds one new stroke that becomes the only selection, and
        // Delete Selection then leaves no stroke at all.
        k.click("Edit", "Cut");
        assertFalse(p.getDisplayObjects().contains(s));
        k.click("Edit", "Paste");
        PenStroke pasted = only(PenStroke.class);
        assertEquals(Collections.singletonList(pasted), Collections.list(selections().elements()));
        k.press("Delete Selection");
        assertEquals(0, countOf(PenStroke.class));
    }

    @Test
    public void structureSelectedBreaksTheSelectedPageIntoGroupedPiecesAndKeepsTheStrokes() throws Exception {
        // The Open item is found in the popup of the menu bar's first menu; chooseFile answers its
        // chooser with the file InkWindow.words makes from a new temporary file.
        AbstractButton open = InkWindow.find(k.w.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class, x -> "Open".equals(x.getText()));
        k.chooseFile(open, InkWindow.words(tmp.newFile("words.png")));
        BitmapObject page = only(BitmapObject.class);
        k.drag(170, 20, 180, 30, 190, 40, 200, 50);
        k.drag(170, 70, 180, 70, 190, 70, 200, 70);
        // The loop from (2,2) to (220,100) encloses the page and both strokes, so three objects
        // are selected.
        k.loop(2, 2, 220, 100);
        k.press("Select");
        assertEquals(3, selections().size());
        k.click("Edit", "Structure Selected");
        // the page gives way to its twelve blocks, grouped into lines and words; the strokes stay
        assertFalse(p.getDisplayObjects().contains(page));
        assertEquals(12, countOf(BitmapObject.class));
        assertEquals(2, countOf(PenStroke.class));
        // Counts the pieces that hold selectables after structuring; at least one is required.
        int grouped = 0;
        for (Enumeration e = p.getDisplayObjects().elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof BitmapObject && !((BitmapObject) o).getSelectables().isEmpty()) grouped++;
        }
        assertTrue(grouped > 0);
    }

    /** Runs an edit command, types this text into its dialog and presses Ok. */
    private void answer(Runnable edit, String text) throws Exception {
        // The edit runs through InkWindow.later so this thread can wait for its dialog and answer
        // it.
        java.util.concurrent.FutureTask<Void> done = InkWindow.later(edit);
        JTextArea area = k.dialogWith(JTextArea.class);
        JButton ok = InkWindow.find(SwingUtilities.getWindowAncestor(area), JButton.class, x -> "Ok".equals(x.getText()));
        // Sets the text and presses Ok in one event-thread task; the edit then has up to 30
        // seconds to return.
        InkWindow.edt(() -> { area.setText(text); ok.doClick(0); });
        done.get(30, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void editingATextTagAgainReplacesIt() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        PenStroke s = only(PenStroke.class);
        answer(() -> c.editTextTag(s), "first");
        answer(() -> c.editTextTag(s), "second");
        // The second answer replaces the first: the tag reads "second", and the stroke still has
        // exactly one MetadataLink relation.
        assertEquals("second", MetadataObject.getTextTagString(s));
        assertEquals(1, s.getRelationsOfType("MetadataLink").size());
    }

    @Test
    public void editingAHyperlinkAgainReplacesIt() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        PenStroke s = only(PenStroke.class);
        answer(() -> c.editHyperlink(s), "http://a");
        answer(() -> c.editHyperlink(s), "http://b");
        assertEquals("http://b", MetadataObject.getHyperlinkTextString(s));
        assertEquals(1, s.getRelationsOfType("MetadataLink").size());
    }

    /** Dark pixels of the remote page shown at this window, in the rectangle x0,y0 .. x1,y1 (the page ends at its ink). */
    private static int inkAt(is0_Controller at, int x0, int y0, int x1, int y1) {
        java.awt.image.BufferedImage img = (java.awt.image.BufferedImage) at.m_remoteServer.getRemoteObjectsOnDisplay().getBitmap().getAwtImage2();
        int n = 0;
        // Both ranges are clamped to the image size. A pixel counts when its low (blue) byte is
        // below 128 and its alpha is non-zero, so opaque black 0xff000000 counts while white and
        // transparent pixels do not.
        for (int x = x0; x < Math.min(x1, img.getWidth()); x++) for (int y = y0; y < Math.min(y1, img.getHeight()); y++) if ((img.getRGB(x, y) & 0xff) < 128 && (img.getRGB(x, y) >>> 24) > 0) n++;
        return n;
    }

    @Test
    public void collaborationHostAndConnectShareWhatEachDraws() throws Exception {
        // Binds the ORB server to the loopback address for both windows in this JVM.
        System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        // The command that launches the naming service: a separate JVM on this test's classpath
        // running the transient name server, also bound to loopback.
        System.setProperty("NameServiceCommand", System.getProperty("java.home") + java.io.File.separator + "bin" + java.io.File.separator
            + "java -Dcom.sun.corba.ee.ORBServerHost=127.0.0.1 -cp " + System.getProperty("java.class.path")
            + " com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer");
        InkWindow guest = new InkWindow();
        try {
            guest.click("Execution", "InkScribe");
            is0_Controller gc = (is0_Controller) guest.p.getController();
            // The host starts its service before the guest connects.
            k.click("Collaboration", "Hosting Service");
            guest.click("Collaboration", "Connect");
            guest.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);   // sent to the host on release
            k.drag(200, 150, 210, 150, 220, 150, 230, 150);          // sent to the guest
            // Each window's remote page shows only the other window's ink: the host's shows the
            // guest stroke near (50,50)–(90,70) and not its own near (200,150)–(230,150), and the
            // guest's shows the reverse.
            assertTrue(inkAt(c, 50, 50, 91, 71) > 10);
            assertEquals(0, inkAt(c, 195, 145, 235, 155));
            assertTrue(inkAt(gc, 195, 145, 235, 155) > 10);
            assertEquals(0, inkAt(gc, 50, 50, 91, 71));
        } finally {
            guest.dispose();
            // The remote server keeps the name-server process in a private field, read here by
            // reflection and destroyed if the host started one.
            java.lang.reflect.Field ns = remote.RemoteServer.class.getDeclaredField("m_nameServiceProcess");
            ns.setAccessible(true);
            if (c.m_remoteServer != null && ns.get(c.m_remoteServer) != null)
                ((Process) ns.get(c.m_remoteServer)).destroy();
            // Cleared so that later tests in the same JVM do not inherit these properties.
            System.clearProperty("NameServiceCommand");
            System.clearProperty("com.sun.corba.ee.ORBServerHost");
        }
    }
}
