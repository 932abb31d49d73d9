/*
 * Runs the labelling application end to end through its own main method, one new window per call
 * to run, and checks results by reading canvas pixels, the controller's state name and the files
 * written to disk. setUp points user.home at a temporary folder and writes an 80x40 test page with
 * black blocks. Each window that run finds is recorded so that tearDown can dispose it. Mouse
 * input is given in image coordinates, scaled by the panel's zoom and dispatched on the event
 * thread, so each handler has finished before the next assertion runs. Actions that raise a dialog
 * run through InkWindow.later while the test thread waits for the dialog and closes it.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.InkWindow;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The labeller as a user runs it: GTL_IWApplicationCustom.main with its options, then labelling
 * through the window's buttons, menu items and mouse events on the display panel. Needs a display
 * (xvfb-run); skipped when headless.
 */
public class GTL_IWApplicationCustomTest {

    /**
     * A new folder for each test holds the redirected home and the page image, so whatever the
     * application keeps under user.home starts empty in each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The value of user.home before setUp, put back in tearDown; it stays null when the headless
     * check skipped the test.
     */
    private String oldHome;
    /**
     * Every window that run found; tearDown disposes all of them, also after a failed assertion.
     */
    private final List<Frame> opened = new ArrayList<Frame>();
    private File png;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // white page with three black squares at x 10, 30 and 50 (10x10, y 10..19)
        BufferedImage img = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
        // Graphics from a new image paint in white by default, so this fills the whole page white;
        // the checks at (5,5) depend on that.
        img.getGraphics().fillRect(0, 0, 80, 40);
        // Only rows 10 to 19 change, and x % 20 >= 10 blackens columns 10–19, 30–39, 50–59 and
        // 70–79: x 35 gives 15 and turns black, while x 25 gives 5 and stays white. The image has
        // no alpha channel, so setRGB with 0 reads back as opaque black, 0xff000000.
        for (int y = 10; y < 20; y++)
            for (int x = 0; x < 80; x++)
                if (x % 20 >= 10)
                    img.setRGB(x, y, 0);
        png = new File(tmp.newFolder("pages"), "page.png");
        ImageIO.write(img, "png", png);
    }

    @After
    public void tearDown() throws Exception {
        for (Frame f : opened)
            f.dispose();
        // This is null only when setUp stopped at the headless check; System.setProperty rejects a
        // null value with a NullPointerException.
        if (oldHome != null)
            System.setProperty("user.home", oldHome);
    }

    /** Runs the labeller's main with these arguments and returns the window it opened. */
    private GTL_IWApplicationCustom run(String... args) {
        // A snapshot of the frames that already exist, so a window from an earlier run in the same
        // test is not taken for the new one.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // The window is looked up as soon as main returns, so run expects main to have created it
        // by then. If there is no new window, run fails, and the help test relies on that for -h
        // and for no arguments.
        GTL_IWApplicationCustom.main(args);
        // The window is added to opened before it is returned, so tearDown disposes it even when
        // the caller's assertions fail.
        for (Frame f : Frame.getFrames())
            if (f instanceof GTL_IWApplicationCustom && !before.contains(f)) {
                opened.add(f);
                return (GTL_IWApplicationCustom) f;
            }
        throw new AssertionError("no window for " + Arrays.toString(args));
    }

    /**
     * The labeller's customizer is expected at index 1 of the application's list; any other type
     * there fails with a ClassCastException.
     */
    private static GTL_Customizer customizer(GTL_IWApplicationCustom app) {
        return (GTL_Customizer) app.getCustomizers().at(1);
    }

    /** Canvas pixel (ARGB) at image coordinates. */
    private static int px(GTL_Controller c, int x, int y) {
        return ((AlphaColorImage2) c.getCanvasBitmap().getJiglImage()).get(x, y);
    }

    private static String state(GTL_Controller c) {
        return c.getStateManager().getCurrentState().getStateName();
    }

    /** A left-button mouse event at image coordinates, sent to the display panel on the EDT. */
    private static void mouse(GTL_Controller c, int id, int x, int y, int clicks) throws Exception {
        DisplayPanel dp = c.getDisplayPanel();
        // Image coordinates are multiplied by the zoom and rounded: image point (15,15) at zoom
        // 2.0 becomes panel point (30,30), and at zoom 1 they stay unchanged.
        float z = dp.getZoom();
        // Move events carry no button and no modifier; presses, drags, releases and clicks carry
        // button 1 with BUTTON1_DOWN_MASK.
        boolean moved = id == MouseEvent.MOUSE_MOVED;
        MouseEvent e = new MouseEvent(dp, id, System.currentTimeMillis(), moved ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                Math.round(x * z), Math.round(y * z), clicks, false, moved ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1);
        // invokeAndWait returns only after the panel's listeners have handled the event, so the
        // next event or assertion sees its effect.
        SwingUtilities.invokeAndWait(() -> dp.dispatchEvent(e));
    }

    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void imageOptionOpensTheImageForLabelling() {
        GTL_Controller c = customizer(run("-i", png.getPath())).getController();
        // A page opened with -i starts in region mode with its pixels on the canvas: (15,15) lies
        // in the first block and (5,5) in the white margin.
        assertEquals("Region Mode", state(c));
        assertEquals(0xff000000, px(c, 15, 15));
        assertEquals(0xffffff, px(c, 5, 5) & 0xffffff);
        assertEquals(png.getPath(), c.getInteractionPane().getFileName());
    }

    @Test
    public void configurationOptionIsAppliedBeforeTheImage() throws Exception {
        File conf = tmp.newFile("conf.xml");
        // Four labels with the colour ints 0xffffff, 0, 0xff and 0xff00; the functionKeys and
        // pixelLabelMapProviders elements are present but empty.
        Files.write(conf.toPath(), ("<GTConfiguration><labelColorMap>"
                + "<entry><string>Background</string><int>16777215</int></entry>"
                + "<entry><string>Unassigned</string><int>0</int></entry>"
                + "<entry><string>Words</string><int>255</int></entry>"
                + "<entry><string>Figures</string><int>65280</int></entry>"
                + "</labelColorMap><functionKeys/><pixelLabelMapProviders/></GTConfiguration>")
                .getBytes(StandardCharsets.UTF_8));
        GTL_Controller c = customizer(run("-c", conf.getPath(), "-i", png.getPath())).getController();
        // the image's label map was made from the configured labels
        assertEquals(Arrays.asList("Background", "Unassigned", "Words", "Figures"),
                new ArrayList<String>(c.getPixelLabelMap().getLabelColorMap().keySet()));
        // The current label is expected to be 255, the int given for Words, and the key-order
        // assertion above expects the label map to keep the configuration's order.
        assertEquals(255, c.getCurrentLabelColor() & 0xffffff);
        assertEquals(0xff000000, px(c, 15, 15));
    }

    @Test
    public void helpIsPrintedForHAndForNoArguments() throws Exception {
        // The real stream is put back in finally, so output from later tests still reaches the
        // console even when run fails.
        PrintStream out = System.out;
        ByteArrayOutputStream help = new ByteArrayOutputStream();
        ByteArrayOutputStream none = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(help, true));
            run("-h");
            System.setOut(new PrintStream(none, true));
            run();
        } finally {
            System.setOut(out);
        }
        for (ByteArrayOutputStream b : Arrays.asList(help, none)) {
            String s = b.toString();
            // Both captures must contain the usage text listing the -c and -i options; the
            // captured text serves as the failure message.
            assertTrue(s, s.contains("usage: OptionsTip") && s.contains("-c <arg>") && s.contains("-i <arg>"));
        }
    }

    @Test
    public void unknownOptionEndsWithStatusOne() throws Exception {
        // A separate JVM on this test's classpath, with its home under the temporary folder, runs
        // main with an unknown option, so its exit status can be read without ending the test JVM.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + tmp.getRoot().getPath() + "/home", "-cp", System.getProperty("java.class.path"),
                GTL_IWApplicationCustom.class.getName(), "-x"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(tmp.newFile("child.log")).start();
        try {
            // waitFor returns false if the child has not ended within 60 seconds, which fails the
            // test instead of hanging it.
            assertTrue("child still running", p.waitFor(60, TimeUnit.SECONDS));
            String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "child.log").toPath()));
            assertEquals(log, 1, p.exitValue());
            assertTrue(log, log.contains("Unrecognized option: -x"));
        } finally {
            // Kills the child if it is still running after a timeout or a failed assertion.
            p.destroyForcibly();
        }
    }

    @Test
    public void brushAndDrawnRegionLabelTheInkUnderThemAndUndoRedo() throws Exception {
        GTL_Customizer cz = customizer(run("-i", png.getPath()));
        GTL_Controller c = cz.getController();
        int label = 0xff000000 | c.getCurrentLabelColor();

        // the state button leads from region mode to brush mode; a stroke over the first square
        edt(() -> cz.m_button_state.doClick());
        assertEquals("Brush Mode", state(c));
        mouse(c, MouseEvent.MOUSE_PRESSED, 15, 15, 1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 16, 16, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, 16, 16, 1);
        // leaving brush mode commits the stroke
        edt(() -> cz.m_button_state.doClick());
        // The stroke touched only (15,15) and (16,16), yet both corners of the first block,
        // (10,10) and (19,19), are expected to carry the label after the commit.
        assertEquals(label, px(c, 10, 10));
        assertEquals(label, px(c, 19, 19));

        // a double click starts a drawn region; the corners around the second square, a double
        // click closes it and the next press accepts it
        assertEquals("Region Mode", state(c));
        // A double click at (28,8) sets the first corner and switches to point region mode.
        mouse(c, MouseEvent.MOUSE_CLICKED, 28, 8, 2);
        assertEquals("Point Region Mode", state(c));
        // Together with (28,8), these corners form a box from x 28 to 42 and y 8 to 22 around the
        // second block, columns 30–39 and rows 10–19.
        for (int[] p : new int[][] { { 42, 8 }, { 42, 22 }, { 28, 22 } }) {
            mouse(c, MouseEvent.MOUSE_MOVED, p[0], p[1], 0);
            mouse(c, MouseEvent.MOUSE_CLICKED, p[0], p[1], 1);
        }
        mouse(c, MouseEvent.MOUSE_CLICKED, 28, 22, 2);
        assertEquals("Region Mode", state(c));
        mouse(c, MouseEvent.MOUSE_PRESSED, 70, 35, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, 70, 35, 1);
        // Both corners of the second block are labelled, while (55,15) in the third block stays
        // black and (25,15), left of the region, stays white.
        assertEquals(label, px(c, 30, 10));
        assertEquals(label, px(c, 39, 19));
        assertEquals(0xff000000, px(c, 55, 15));
        assertEquals(0xffffff, px(c, 25, 15) & 0xffffff);

        // Undo takes back only the drawn region, so the second block is black again while the
        // brushed first block keeps its label; redo restores the region.
        edt(() -> cz.m_menuItem_EditUndo.doClick());
        assertEquals(0xff000000, px(c, 35, 15));
        assertEquals(label, px(c, 15, 15));
        edt(() -> cz.m_menuItem_EditRedo.doClick());
        assertEquals(label, px(c, 35, 15));
    }

    @Test
    public void eyedropperPicksTheLabelUnderTheMouse() throws Exception {
        GTL_Customizer cz = customizer(run("-i", png.getPath()));
        GTL_Controller c = cz.getController();
        int label = c.getCurrentLabelColor();
        // a rectangle dragged over the first square, accepted by the next press
        mouse(c, MouseEvent.MOUSE_PRESSED, 8, 8, 1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 15, 15, 1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 22, 22, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, 22, 22, 1);
        mouse(c, MouseEvent.MOUSE_PRESSED, 70, 35, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, 70, 35, 1);
        assertEquals(0xff000000 | label, px(c, 15, 15));

        c.setCurrentLabelColor(c.getNextLabelColor());
        assertTrue(c.getCurrentLabelColor() != label);
        // From region mode, a single press on the labelled block sets the current label back to
        // that block's colour and returns to region mode.
        edt(() -> cz.m_button_eyedropper.doClick());
        assertEquals("Eyedropper Mode", state(c));
        mouse(c, MouseEvent.MOUSE_PRESSED, 15, 15, 1);
        assertEquals(label, c.getCurrentLabelColor() & 0xffffff);
        assertEquals("Region Mode", state(c));
    }

    @Test
    public void eyedropperTakenFromZoomReturnsToTheLabellingMode() throws Exception {
        GTL_Customizer cz = customizer(run("-i", png.getPath()));
        GTL_Controller c = cz.getController();
        edt(() -> cz.m_button_zoom.doClick());
        assertEquals("Zoom Mode", state(c));
        edt(() -> cz.m_button_eyedropper.doClick());
        assertEquals("Eyedropper Mode", state(c));
        mouse(c, MouseEvent.MOUSE_PRESSED, 15, 15, 1);
        assertEquals("Region Mode", state(c));
    }

    @Test
    public void savedLabelMapLoadsBack() throws Exception {
        GTL_Customizer cz = customizer(run("-i", png.getPath()));
        GTL_Controller c = cz.getController();
        int label = 0xff000000 | c.getCurrentLabelColor();
        // Same rectangle as in the eyedropper test, but no accepting press follows before Save,
        // and the reload below still expects the block to be labelled.
        mouse(c, MouseEvent.MOUSE_PRESSED, 8, 8, 1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 15, 15, 1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, 22, 22, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, 22, 22, 1);
        // Save writes a pixGT folder beside the image holding page.png.xml and a page.png.png of
        // the same 80x40 size.
        edt(() -> cz.m_button_save.doClick());
        File xml = new File(png.getParentFile(), "pixGT/page.png.xml");
        assertTrue(xml.isFile());
        BufferedImage data = ImageIO.read(new File(png.getParentFile(), "pixGT/page.png.png"));
        assertEquals(80, data.getWidth());
        assertEquals(40, data.getHeight());

        // Opening the saved XML with -i loads the map onto a new window's canvas: the first block
        // is labelled, while the second block and the margin keep the page's black and white.
        GTL_Controller back = customizer(run("-i", xml.getPath())).getController();
        assertNotNull(back.getCanvasBitmap());
        assertEquals(label, px(back, 15, 15));
        assertEquals(label, px(back, 19, 19));
        assertEquals(0xff000000, px(back, 35, 15));
        assertEquals(0xffffff, px(back, 5, 5) & 0xffffff);
    }

    /** Waits for a shown window holding a component of this type. */
    private static <T> T shown(Class<T> type) throws Exception {
        // Polls every 50 ms for up to 15 seconds, since the dialog appears while the action that
        // opens it is still running.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window win : Window.getWindows()) {
                T t = win.isShowing() ? InkWindow.find(win, type, x -> true) : null;
                if (t != null)
                    return t;
            }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for a message box, closes it and returns its message. */
    private static String closeMessage() throws Exception {
        JOptionPane op = shown(JOptionPane.class);
        // Disposing the dialog's window on the event thread also ends its modal loop, so the
        // blocked action can go on.
        edt(() -> SwingUtilities.getWindowAncestor(op).dispose());
        return String.valueOf(op.getMessage());
    }

    @Test
    public void saveThatCannotWriteKeepsTheChangesUnsavedAndSaysSo() throws Exception {
        GTL_Customizer cz = customizer(run("-i", png.getPath()));
        InteractionPane ip = cz.getController().getInteractionPane();
        // Marked dirty directly, so there are unsaved changes without drawing anything.
        edt(() -> ip.setDirty(true));
        // a folder where the map's XML file goes
        assertTrue(new File(png.getParentFile(), "pixGT/page.png.xml").mkdirs());
        // A directory now sits where the XML file would go. The click runs through InkWindow.later
        // while this thread waits for the error box, which must name that XML file.
        FutureTask<Void> done = InkWindow.later(() -> cz.m_button_save.doClick());
        assertTrue(closeMessage().contains("page.png.xml"));
        // Waits at most 10 seconds for the click to finish before checking that the pane is still
        // dirty and keeps its file name.
        done.get(10, TimeUnit.SECONDS);
        assertTrue(ip.isDirty());
        assertEquals(png.getPath(), ip.getFileName());
        // opening another page (the recent-files menu) with Yes to "Save Current Changes?" and
        // the same failure stays on this page
        File other = new File(png.getParentFile(), "other.png");
        Files.copy(png.toPath(), other.toPath());
        // The file listener is called directly with the path as the action command, the form a
        // recent-files item sends.
        done = InkWindow.later(() -> cz.getMenuFileListener().actionPerformed(new ActionEvent(this, 0, other.getPath())));
        JOptionPane ask = shown(JOptionPane.class);
        // Setting the value on the JOptionPane answers "Save Current Changes?" with Yes and closes
        // it; the save then fails as before, and the page does not change.
        edt(() -> ask.setValue(JOptionPane.YES_OPTION));
        assertTrue(closeMessage().contains("page.png.xml"));
        done.get(10, TimeUnit.SECONDS);
        assertTrue(ip.isDirty());
        assertEquals(png.getPath(), ip.getFileName());
    }

    @Test
    public void saveAsThatCannotWriteKeepsTheNameAndTheChangesAndSaysSo() throws Exception {
        GTL_IWApplicationCustom app = run("-i", png.getPath());
        InteractionPane ip = customizer(app).getController().getInteractionPane();
        edt(() -> ip.setDirty(true));
        File taken = new File(png.getParentFile(), "copy.xml");
        assertTrue(taken.mkdir());
        JMenuItem saveAs = InkWindow.find(app.getJMenuBar(), JMenuItem.class, x -> "SaveAs...".equals(x.getText()));
        FutureTask<Void> done = InkWindow.later(() -> saveAs.doClick(0));
        JFileChooser fc = shown(JFileChooser.class);
        edt(() -> {
            fc.setSelectedFile(taken);
            fc.approveSelection();
        });
        // The error names copy.xml, the directory chosen in the file chooser; afterwards the pane
        // keeps the original png path and its unsaved state.
        assertTrue(closeMessage().contains("copy.xml"));
        done.get(10, TimeUnit.SECONDS);
        assertTrue(ip.isDirty());
        assertEquals(png.getPath(), ip.getFileName());
    }
}
