/*
 * Drives the ConceptSketch mode from the Execution menu and checks each step by counting primary,
 * selected and displayed objects. The first test writes an XML stroke file holding a box and a
 * line, opens it through a modal file chooser, then presses Preinterpret and Recognize. It then
 * lassoes the box and picks Formalize and Roughen from the listener's popup menus. The second test
 * draws the same two strokes, formalizes the box, then saves with Save As and opens the file
 * again. Only the line comes back as a stroke.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ConceptSketch mode engaged from the Developer menu: a stroke file opened, preinterpreted, recognised and formalized. */
public class ConceptSketchTest {
    /**
     * user.home points into one temporary folder for the whole class, and restoreHome puts the old
     * value back.
     */
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static String oldHome;
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    private InkWindow iw;

    @Before
    public void setUp() throws Exception {
        // InkWindow needs real windows, so the tests are skipped when headless.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        iw = new InkWindow();
    }

    @After
    public void tearDown() throws Exception {
        if (iw != null)
            iw.dispose();
    }

    /** A pen stroke element through the points, 10 ms apart from time t. */
    private static String stroke(long t, int... xy) {
        StringBuilder b = new StringBuilder("<PenStroke>\n");
        for (int i = 0; i < xy.length; i += 2)
            b.append("<PenPoint x=\"" + xy[i] + "\" y=\"" + xy[i + 1] + "\" time=\"" + (t + 5 * i) + "\"></PenPoint>\n");
        return b.append("</PenStroke>\n").toString();
    }

    /** The rectangle 100,100 .. 300,200 walked round in steps of 10. */
    private static int[] box() {
        // d walks 0..600 in steps of 10, which is 61 points and 122 coordinates. The last point,
        // at d = 600, is x = 100, y = 200 - 100 = 100, so the stroke closes on its start.
        int n = 60, k = 0;
        int[] xy = new int[2 * (n + 1)];
        for (int d = 0; d <= 600; d += 10, k += 2) {
            // The sides run top, right, bottom, left. At d = 250, for example, the point is x =
            // 300, y = 100 + 50 = 150.
            xy[k] = d < 200 ? 100 + d : d < 300 ? 300 : d < 500 ? 300 - (d - 300) : 100;
            xy[k + 1] = d < 200 ? 100 : d < 300 ? 100 + (d - 200) : d < 500 ? 200 : 200 - (d - 500);
        }
        return xy;
    }

    @Test
    public void openPreinterpretRecognizeFormalizeAndRoughen() throws Exception {
        File strokes = tmp.newFile("strokes.xml");
        // The line runs from x = 400 to 550 at y = 150 and starts at t = 5000, well after the
        // box's last point.
        Files.write(strokes.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IPSODS>\n" + stroke(1000, box())
                + stroke(5000, 400, 150, 450, 150, 500, 150, 550, 150) + "</IPSODS>\n").getBytes("UTF-8"));

        iw.click("Execution", "ConceptSketch");
        CS_Controller c = (CS_Controller) iw.p.getController();
        // Open is matched by its tooltip as well as its text, which limits the match to the XML
        // Open item of the first menu.
        AbstractButton open = InkWindow.find(iw.w.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class,
                x -> "Open".equals(x.getText()) && "Open an XML file".equals(x.getToolTipText()));
        // The item is clicked from a queued task because the chooser is modal; done completes once
        // the open command returns.
        FutureTask<Void> done = new FutureTask<Void>(() -> open.doClick(0), null);
        SwingUtilities.invokeLater(done);
        JFileChooser fc = null;
        // This polls every 50 ms for up to 15 s. It searches any showing window, not only new
        // dialogs, and stops at the first chooser found.
        for (long end = System.currentTimeMillis() + 15000; fc == null && System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window win : Window.getWindows())
                if (win.isShowing() && fc == null)
                    fc = InkWindow.find(win, JFileChooser.class, x -> true);
        // The lambda needs an effectively final copy of the chooser found in the loop.
        JFileChooser chooser = fc;
        InkWindow.edt(() -> {
            chooser.setSelectedFile(strokes);
            chooser.approveSelection();
        });
        done.get(30, TimeUnit.SECONDS);
        // the box and the line, raw, as the file has them
        assertEquals(2, c.getPrimaryObjects().size());

        // The box is split into its four sides, so the two raw strokes become five.
        iw.press("Preinterpret");
        // the box is broken at its corners
        assertEquals(5, c.getPrimaryObjects().size());

        iw.press("Recognize");
        // The recognizer is done once m_b_ok_to_call_recognizer is true; this waits up to 20 s for
        // that.
        for (long end = System.currentTimeMillis() + 20000; !c.m_b_ok_to_call_recognizer && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        assertTrue(c.m_b_ok_to_call_recognizer);
        assertEquals(1, c.m_cs_recognizer.getClosedPathObjects().size());

        // encircle the box, accept "Select?", then "Cmds?" > Formalize
        iw.loop(80, 80, 320, 220);
        CS_DisplayPanelMouseListener ml = c.m_display_panel_mouse_listener;
        assertTrue(ml.m_select_popup_menu.isVisible());
        InkWindow.edt(() -> ml.m_popup_Select_menuitem.doClick(0));
        // The selection is the box's four sides.
        assertEquals(4, c.getSelectedObjects().size());
        InkWindow.edt(() -> ml.m_bringup_command_menu_popup_menuitem.doClick(0));
        InkWindow.edt(() -> ml.m_popup_Formalize_menuitem.doClick(0));
        // the recognizer's formalization commands replaced the box's strokes with formal graphics; the line stays ink
        int ink = 0, formal = 0;
        for (Object o : Collections.list(iw.p.getDisplayObjects().elements())) {
            ink += o instanceof PenPath ? 1 : 0;
            formal += o instanceof GraphicObject ? 1 : 0;
        }
        assertEquals(1, ink);
        assertTrue(formal > 0);
        assertEquals(0, c.getSelectedObjects().size());

        // and Roughen brings the strokes back
        iw.loop(80, 80, 320, 220);
        InkWindow.edt(() -> ml.m_popup_Select_menuitem.doClick(0));
        // Every formal graphic inside the lasso is selected, and nothing else is.
        assertEquals(formal, c.getSelectedObjects().size());
        InkWindow.edt(() -> ml.m_bringup_command_menu_popup_menuitem.doClick(0));
        InkWindow.edt(() -> ml.m_popup_Roughen_menuitem.doClick(0));
        for (Object o : Collections.list(iw.p.getDisplayObjects().elements()))
            assertTrue(o.toString(), o instanceof PenPath);
        // Roughen restores the four sides, and with the line that makes five pen paths.
        assertEquals(5, iw.p.getDisplayObjects().size());
    }

    @Test
    public void saveAsAfterFormalizeWritesTheStrokesAndOpenReadsThemBack() throws Exception {
        iw.click("Execution", "ConceptSketch");
        CS_Controller c = (CS_Controller) iw.p.getController();
        // The box is drawn as one 61-point stroke instead of being loaded from a file.
        iw.drag(box());
        iw.drag(400, 150, 450, 150, 500, 150, 550, 150);
        iw.loop(80, 80, 320, 220);
        CS_DisplayPanelMouseListener ml = c.m_display_panel_mouse_listener;
        InkWindow.edt(() -> ml.m_popup_Select_menuitem.doClick(0));
        InkWindow.edt(() -> ml.m_bringup_command_menu_popup_menuitem.doClick(0));
        InkWindow.edt(() -> ml.m_popup_Formalize_menuitem.doClick(0));
        // the box is formal graphics now, among the primary objects with the line
        assertTrue(c.getPrimaryObjects().at(c.getPrimaryObjects().size() - 1) instanceof GraphicObject);

        File saved = new File(tmp.getRoot(), "saved.xml");
        // chooseFile answers each chooser and waits for its command. Save As writes the file, then
        // Open reads the same file back.
        iw.chooseFile(InkWindow.find(iw.w.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class,
                x -> "Save As an XML file".equals(x.getToolTipText())), saved);
        iw.chooseFile(InkWindow.find(iw.w.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class,
                x -> "Open an XML file".equals(x.getToolTipText())), saved);
        // the file holds the line, the one stroke left as ink
        assertEquals(1, c.getPrimaryObjects().size());
        PenPath line = (PenPath) c.getPrimaryObjects().at(0);
        // The line spans x = 400..550, so its box is 150 wide, within 1.
        assertEquals(150, line.getBoundingBox().getWidth(), 1f);
    }
}
