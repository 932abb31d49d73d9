/*
 * Runs the PathTester experiment end to end through the ink modes' Edit > Test Strokes. Before
 * each test, setUp writes 36 stimulus files under a temporary experiments folder: six fixed
 * tunnels saved through the interaction pane, and thirty more copied from fixed tunnel 0. The
 * first test answers the experiment prompt, draws six strokes and saves them through a file
 * chooser. Each stroke must advance the shown stimulus, and the strokes must all be counted and
 * written. The second test only checks that ModeScribe engages the same customizer.
 */
package com.cymelia.parc.pda.gui.customizer.PathTester;

import static org.junit.Assert.*;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.objectspace.jgl.DList;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** PathTester, engaged by the ink modes' Edit > Test Strokes, runs an experiment on stimulus files made here. */
public class PathTesterTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static String oldHome;
    /**
     * user.home points into one temporary folder for the whole class; restoreHome puts the old
     * value back and clears PathTester.dir, which setUp sets.
     */
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); System.clearProperty("PathTester.dir"); }

    private InkWindow k;

    /** The 36 stimuli the experiments load; fixed tunnel i shows a point at x = 100 + 10 i. */
    @Before
    public void setUp() throws Exception {
        // InkWindow opens real Swing windows, so without a display the test is skipped rather than
        // failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        k = new InkWindow();
        File dir = tmp.newFolder("experiments");
        // The folder runs from 5 down to 0, so fixedtunnel/0.jos is written last. Each file holds
        // a single Point, and file i holds x = 100 + 10 i; file 3, for example, holds x = 130.
        for (int i = 5; i >= 0; i--) {
            DList stimulus = new DList();
            stimulus.add(new Point(100 + 10 * i, 50));
            File f = new File(dir, "fixedtunnel/" + i + ".jos");
            f.getParentFile().mkdirs();
            // The stimulus is set as the display objects and then saved; both steps run on the
            // event thread.
            InkWindow.edt(() -> { k.p.setDisplayObjects(stimulus); k.p.FileSave(f.getPath()); });
        }
        // 5 p2p, 5 oval, 3 x, 7 curved-tunnel and 10 variable-tunnel names make 30, which with the
        // six fixed tunnels gives the 36 stimuli.
        String[] others = { "unconstrained/p2p1", "unconstrained/p2p2", "unconstrained/p2p3", "unconstrained/p2p4", "unconstrained/p2p5",
            "unconstrained/oval1", "unconstrained/oval2", "unconstrained/oval3", "unconstrained/oval4", "unconstrained/oval5",
            "unconstrained/x-1", "unconstrained/x-2", "unconstrained/x-3", "curvedtunnel/2/cft-150-350-20", "curvedtunnel/4/cft-275-100-40",
            "curvedtunnel/1/cft-150-250-10", "curvedtunnel/2/cft-275-100-20", "curvedtunnel/4/cft-150-350-40",
            "curvedtunnel/1/cft-275-100-10", "curvedtunnel/1/cft-300-80-10", "variabletunnel/0", "variabletunnel/1", "variabletunnel/2",
            "variabletunnel/3", "variabletunnel/4", "variabletunnel/5", "variabletunnel/6", "variabletunnel/7", "variabletunnel/8", "variabletunnel/9" };
        for (String name : others) {
            File f = new File(dir, name + ".jos");
            f.getParentFile().mkdirs();
            // Every other stimulus is a copy of fixed tunnel 0, so each shows a point at x = 100.
            Files.copy(new File(dir, "fixedtunnel/0.jos").toPath(), f.toPath());
        }
        // The pane still shows fixed tunnel 0 from the loop; clearing it leaves each test an empty
        // page.
        InkWindow.edt(() -> k.p.setDisplayObjects(new DList()));
        System.setProperty("PathTester.dir", dir.getPath());
    }

    @After
    public void tearDown() throws Exception { if (k != null) k.dispose(); }

    /**
     * The experiment shows exactly one stimulus, a Point, so its x tells which file is loaded.
     */
    private float shownX() {
        assertEquals(1, k.p.getDisplayObjects().size());
        return ((Point) k.p.getDisplayObjects().at(0)).getXf();
    }

    @Test
    public void fixedTunnelExperimentStepsThroughTheStimuliAndSavesTheStrokes() throws Exception {
        k.click("Execution", "InkScribe");
        k.click("Edit", "Test Strokes");
        assertTrue(k.w.getCustomizers().at(1) instanceof PT_Customizer);

        // Experiment opens a modal input dialog, so the press is queued on the event thread and
        // the task ends only when the dialog closes.
        FutureTask<Void> asked = InkWindow.later(() -> { try { k.press("Experiment"); } catch (Exception e) { throw new RuntimeException(e); } });
        JOptionPane op = k.dialogWith(JOptionPane.class);
        // The text field, the input value and the OK value are all set, so the dialog closes
        // answered with 2.
        InkWindow.edt(() -> { InkWindow.find(op, JTextField.class, x -> true).setText("2"); op.setInputValue("2"); op.setValue(JOptionPane.OK_OPTION); });
        asked.get(10, TimeUnit.SECONDS);
        // The first stimulus shown is fixed tunnel 0, at x = 100.
        assertEquals(100, shownX(), 0f);

        // The count is read before drawing, so the checks below compare growth rather than an
        // absolute size.
        int before = StrokeDataAnalysis.getPaths().size();
        for (int i = 1; i < 6; i++) {
            k.drag(20, 20 + i, 60, 30 + i, 90, 40 + i);
            // After stroke i the next fixed tunnel is shown, so stroke 4 leads to x = 140.
            assertEquals(100 + 10 * i, shownX(), 0f);
        }
        // the last stroke ends the experiment: all strokes are shown and saved where the user says
        k.mouse(MouseEvent.MOUSE_PRESSED, 20, 80);
        k.mouse(MouseEvent.MOUSE_DRAGGED, 90, 90);
        // The release is queued because it opens the modal file chooser; waiting on it inline
        // would block.
        FutureTask<Void> saved = InkWindow.later(() -> { try { k.mouse(MouseEvent.MOUSE_RELEASED, 90, 90); } catch (Exception e) { throw new RuntimeException(e); } });
        JFileChooser fc = k.dialogWith(JFileChooser.class);
        File out = new File(tmp.getRoot(), "strokes.jos");
        InkWindow.edt(() -> { fc.setSelectedFile(out); fc.approveSelection(); });
        saved.get(30, TimeUnit.SECONDS);
        // The six strokes, the five drawn in the loop plus the last one, are all added.
        assertEquals(before + 6, StrokeDataAnalysis.getPaths().size());
        assertEquals(before + 6, k.p.getDisplayObjects().size());
        assertTrue(k.p.getDisplayObjects().back() instanceof PenPath);
        assertTrue(out.length() > 0);
    }

    @Test
    public void modeScribeTestStrokesEngagesThePathTester() throws Exception {
        k.click("Execution", "ModeScribe");
        k.click("Edit", "Test Strokes");
        assertTrue(k.w.getCustomizers().at(1) instanceof PT_Customizer);
        assertNotNull(InkWindow.find(k.w.getContentPane(), javax.swing.AbstractButton.class, b -> "Experiment".equals(b.getText())));
    }
}
