/*
 * Drives the ModeScribe ink mode through the InkWindow test helper, checking strokes, selections
 * and metadata on the interaction pane after drags, loops, taps and button presses. Each test
 * opens a fresh window, engages the mode from the Execution menu and keeps the pane's controller
 * as an is0_Controller, which the popup and metadata tests reach into directly. Tests need a
 * display and are skipped without one. The real user.home is swapped for a temporary folder shared
 * by the whole class, and put back once all tests have run. Strokes are found by filtering the
 * pane's display objects for PenStroke.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import static org.junit.Assert.*;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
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

/** The ModeScribe mode (inkscribemode) engaged from Developer's Execution menu, with its Drawing/Edit Mode buttons. */
public class ModeScribeTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static String oldHome;
    /**
     * The real user.home is saved before it is overwritten, so that restoreHome can put it back.
     * The folder is a class rule, so one home directory outlives every test in the class.
     */
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    private InkWindow k;
    private InteractionPane p;
    private is0_Controller c;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        k = new InkWindow();
        p = k.p;
        // Engaging the mode is expected to put its customizer in slot 1 of the window's customizer
        // list. The cast below depends on the pane's controller belonging to this mode.
        k.click("Execution", "ModeScribe");
        assertTrue(k.w.getCustomizers().at(1) instanceof is0_Customizer);
        c = (is0_Controller) p.getController();
    }

    @After
    public void tearDown() throws Exception { if (k != null) k.dispose(); }

    /**
     * Returns a new list holding only the PenStroke objects among the display objects, in the
     * order the enumeration yields them. at(0) is therefore the first stroke found, not the last
     * one drawn.
     */
    private DList strokes() {
        DList l = new DList();
        for (Enumeration e = p.getDisplayObjects().elements(); e.hasMoreElements(); ) { Object o = e.nextElement(); if (o instanceof PenStroke) l.add(o); }
        return l;
    }
    /**
     * Uses the first point of the stroke's path, not its bounding box. For the left-to-right drags
     * used here, that point is also the leftmost.
     */
    private static float left(PenStroke s) { return ((Point) s.getPath().at(0)).getXf(); }

    @Test
    public void editModeLassoTapAndDragDrawingModeOnlyInks() throws Exception {
        // The stroke runs from (50,50) to (90,70), which lies inside the loop used below (x 30 to
        // 110, y 40 to 80).
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        PenStroke s = (PenStroke) strokes().at(0);
        k.press("Edit Mode");
        // in edit mode a closed lasso selects at once, without the Select button
        k.loop(30, 40, 110, 80);
        assertEquals(Collections.singletonList(s), Collections.list(p.getDisplayPanel().getSelections().elements()));
        assertEquals(1, strokes().size());
        Thread.sleep(100);
        // The drag starts on the stroke's middle point (70,60) and ends at (90,80). That is an
        // offset of +20 on both axes, so the first point's x goes from 50 to 70.
        k.drag(70, 60, 80, 70, 90, 80);
        assertEquals(70, left(s), 0.5f);
        k.press("Undo");
        assertEquals(50, left(s), 0.5f);
        // after the move, a lasso round nothing deselects and leaves no ink (and records no move)
        k.drag(200, 200, 220, 210, 240, 220);
        assertNull(p.getDisplayPanel().getSelections());
        assertEquals(1, strokes().size());
        // a tap on a stroke selects it
        Thread.sleep(600);
        // (60,55) is one of the points the stroke was drawn through.
        k.tap(60, 55);
        assertEquals(Collections.singletonList(s), Collections.list(p.getDisplayPanel().getSelections().elements()));

        k.press("Drawing Mode");
        assertNull(p.getDisplayPanel().getSelections());
        // in drawing mode the same loop is only ink
        k.loop(30, 40, 110, 90);
        // The loop is added as a second stroke, and the first stroke is left unselected.
        assertEquals(2, strokes().size());
        assertNull(p.getDisplayPanel().getSelections());
    }

    @Test
    public void popupStretchAndRemoveWithUndo() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        PenStroke s = (PenStroke) strokes().at(0);
        k.press("Edit Mode");
        k.loop(30, 40, 110, 80);
        // the '+' button beside the selection opens the popup menu
        JButton plus = InkWindow.find(p, JButton.class, x -> "+".equals(x.getText()));
        InkWindow.edt(() -> plus.doClick(0));
        assertTrue(c.m_JPopup_menu.isVisible());
        JMenuItem stretch = InkWindow.find(c.m_JPopup_menu, JMenuItem.class, x -> "Stretch".equals(x.getText()));
        InkWindow.edt(() -> stretch.doClick(0));
        k.drag(90, 60, 110, 60, 130, 60);   // right edge's middle, 40 to the right: twice as wide
        // The left edge stays anchored: the first point stays at 50, while the last point, at the
        // dragged edge, goes from 90 to 130.
        assertEquals(50, left(s), 0.5f);
        assertEquals(130, ((Point) s.getPath().back()).getXf(), 1f);
        // Remove is taken from the same popup menu object, without pressing '+' again.
        JMenuItem remove = InkWindow.find(c.m_JPopup_menu, JMenuItem.class, x -> "Remove".equals(x.getText()));
        InkWindow.edt(() -> remove.doClick(0));
        assertEquals(0, strokes().size());
        k.press("Undo");
        assertEquals(1, strokes().size());
    }

    @Test
    public void structureSelectedBreaksTheSelectedPageIntoGroupedPiecesAndKeepsTheStrokes() throws Exception {
        AbstractButton open = InkWindow.find(k.w.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class, x -> "Open".equals(x.getText()));
        // chooseFile answers the file dialog that the Open item brings up, using the file returned
        // by InkWindow.words.
        k.chooseFile(open, InkWindow.words(tmp.newFile("words.png")));
        // The opened page is expected to be the first display object, ahead of the strokes drawn
        // next.
        BitmapObject page = (BitmapObject) p.getDisplayObjects().at(0);
        k.drag(170, 20, 180, 30, 190, 40, 200, 50);
        k.drag(170, 70, 180, 70, 190, 70, 200, 70);
        k.press("Edit Mode");
        // The loop from (2,2) to (220,100) surrounds the page and both strokes, which drawn at x
        // 170 to 200 gives three selections.
        k.loop(2, 2, 220, 100);
        assertEquals(3, p.getDisplayPanel().getSelections().size());
        k.click("Edit", "Structure Selected");
        // the page gives way to its twelve blocks, grouped into lines and words; the strokes stay
        assertFalse(p.getDisplayObjects().contains(page));
        assertEquals(2, strokes().size());
        // pieces counts every BitmapObject. grouped counts only those whose selectables list is
        // non-empty.
        int pieces = 0, grouped = 0;
        for (Enumeration e = p.getDisplayObjects().elements(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            pieces += o instanceof BitmapObject ? 1 : 0;
            grouped += o instanceof BitmapObject && !((BitmapObject) o).getSelectables().isEmpty() ? 1 : 0;
        }
        assertEquals(12, pieces);
        assertTrue(grouped > 0);
    }

    /** Runs an edit command, types this text into its dialog and presses Ok. */
    private void answer(Runnable edit, String text) throws Exception {
        // The command is started through InkWindow.later and only awaited at the end. This leaves
        // the test thread free to fill in the dialog while the command waits for Ok.
        java.util.concurrent.FutureTask<Void> done = InkWindow.later(edit);
        JTextArea area = k.dialogWith(JTextArea.class);
        JButton ok = InkWindow.find(SwingUtilities.getWindowAncestor(area), JButton.class, x -> "Ok".equals(x.getText()));
        InkWindow.edt(() -> { area.setText(text); ok.doClick(0); });
        // Waits up to 30 seconds for the command to finish after Ok; if it has not finished by
        // then, get throws a TimeoutException.
        done.get(30, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void editingATextTagAgainReplacesIt() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        PenStroke s = (PenStroke) strokes().at(0);
        answer(() -> c.editTextTag(s), "first");
        answer(() -> c.editTextTag(s), "second");
        assertEquals("second", MetadataObject.getTextTagString(s));
        // A second edit replaces the first link rather than adding to it, so exactly one
        // MetadataLink relation remains.
        assertEquals(1, s.getRelationsOfType("MetadataLink").size());
    }

    @Test
    public void editingAHyperlinkAgainReplacesIt() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        PenStroke s = (PenStroke) strokes().at(0);
        answer(() -> c.editHyperlink(s), "http://a");
        answer(() -> c.editHyperlink(s), "http://b");
        assertEquals("http://b", MetadataObject.getHyperlinkTextString(s));
        assertEquals(1, s.getRelationsOfType("MetadataLink").size());
    }
}
