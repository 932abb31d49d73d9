/*
 * Opens the labeller's Swing views on a real display and reads them back through their component
 * trees. windowOf runs a view panel's main on the event thread, finds the new frame, records it
 * for disposal, and collects the texts of its buttons, labels and list entries. A
 * LabelMappingPanel is built directly: picking a source and then a destination must map that
 * source to destination index zero. GTL_Applet is given a stub, initialised inside a JFrame and
 * made to load its sample1.png menu item. The controller must then have a canvas bitmap, that file
 * name and Region Mode as its state.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.CompareSourcePanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.LabelBrushPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.LabelMappingPanel;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The labeller's view panels' mains and its applet in a frame. Needs a display; skipped when headless. */
@SuppressWarnings("removal")
public class GTL_AppletAndViewPanelsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldHome;
    private final List<Frame> opened = new ArrayList<Frame>();

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Each test gets its own user.home, a fresh folder under the test's temporary rule.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
    }

    @After
    public void tearDown() {
        // Every frame a test opened is disposed, including the one built for the applet.
        for (Frame f : opened)
            f.dispose();
        // If user.home had no value at setup, tearDown leaves the test's folder in place.
        if (oldHome != null)
            System.setProperty("user.home", oldHome);
    }

    /** Texts of the buttons, labels and list entries in c. */
    private static List<String> texts(Component c, List<String> out) {
        // Each text is added as a component is visited, so parents come before their children.
        if (c instanceof AbstractButton)
            out.add(((AbstractButton) c).getText());
        if (c instanceof JLabel)
            out.add(((JLabel) c).getText());
        // Entries that are JLabels give their text; any other entry gives String.valueOf, so a
        // null entry becomes "null".
        if (c instanceof JList)
            for (int i = 0; i < ((JList<?>) c).getModel().getSize(); i++) {
                Object v = ((JList<?>) c).getModel().getElementAt(i);
                out.add(v instanceof JLabel ? ((JLabel) v).getText() : String.valueOf(v));
            }
        // A JMenu's items are reached through getMenuComponents; they are walked here as well as
        // through getComponents.
        if (c instanceof JMenu)
            for (Component m : ((JMenu) c).getMenuComponents())
                texts(m, out);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                texts(k, out);
        return out;
    }

    /** Runs a panel's main and returns the texts in the window it opened. */
    private List<String> windowOf(Runnable main) throws Exception {
        // Frames that exist before main runs are noted, so the first frame not among them is taken
        // as the one main opened.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        // invokeAndWait makes main finish on the event thread before the frames are searched.
        SwingUtilities.invokeAndWait(main);
        for (Frame f : Frame.getFrames())
            if (!before.contains(f)) {
                opened.add(f);
                // The new frame must already be showing when main returns.
                assertTrue(f.isShowing());
                return texts(f, new ArrayList<String>());
            }
        throw new AssertionError("no window opened");
    }

    @Test
    public void viewPanelMainsOpenTheirWindows() throws Exception {
        List<String> compare = windowOf(() -> CompareSourcePanel.main(new String[0]));
        assertTrue(compare.toString(), compare.containsAll(Arrays.asList("test0", "test19", "ExitCompare")));
        List<String> brush = windowOf(() -> LabelBrushPanel.main(new String[0]));
        assertTrue(brush.toString(), brush.containsAll(Arrays.asList("test", "test1", "test11")));
        List<String> mapping = windowOf(() -> LabelMappingPanel.main(new String[0]));
        assertTrue(mapping.toString(), mapping.containsAll(Arrays.asList("test11", "test13")));
    }

    /** The lists in c, in component order. */
    private static List<JList<?>> lists(Component c, List<JList<?>> out) {
        // Lists are collected depth first, so lists(...).get(0) is the first JList in component
        // order.
        if (c instanceof JList)
            out.add((JList<?>) c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                lists(k, out);
        return out;
    }

    @Test
    public void aLabelMappedToTheFirstDestinationLabelGetsIndexZero() throws Exception {
        // The panel is built off the event thread; only the selections below are made on it.
        LabelMappingPanel panel = new LabelMappingPanel(new String[] { "a", "b", "c" }, new int[] { 1, 2, 3 }, "Src",
                new String[] { "x", "y", "z" }, new int[] { 4, 5, 6 }, "Dst");
        List<JList<?>> l = lists(panel, new ArrayList<JList<?>>());
        // pick source "c", then destination "x"
        SwingUtilities.invokeAndWait(() -> {
            // List 0 is the source list, where index 2 is "c". List 1 is the destination list,
            // where index 0 is "x".
            l.get(0).setSelectedIndex(2);
            l.get(1).setSelectedIndex(0);
        });
        // Entry 2 of the mapping result belongs to source "c", and it holds 0, the index of "x".
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(panel.getMappingResult()[0], panel.getMappingResult()[1],
                panel.getMappingResult()[2]));
    }

    @Test
    public void appletInitInAFrameOffersTheSamplesAndLoadsOne() throws Exception {
        final GTL_Applet applet = new GTL_Applet();
        // Both bases, every parameter and the applet context come back null, and isActive is
        // always true.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        final JFrame frame = new JFrame("GTL_Applet");
        opened.add(frame);
        // The applet is added, initialised, sized and shown in one task on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(applet);
            applet.init();
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
        JMenuItem sample = null;
        JMenu file = applet.getJMenuBar().getMenu(0);
        // Only direct File menu items are searched, and if several match, the last one wins.
        for (Component m : file.getMenuComponents())
            if (m instanceof JMenuItem && "sample1.png".equals(((JMenuItem) m).getText()))
                sample = (JMenuItem) m;
        // On failure, the message lists every text in the File menu.
        assertNotNull(texts(file, new ArrayList<String>()).toString(), sample);
        final JMenuItem item = sample;
        SwingUtilities.invokeAndWait(() -> item.doClick());
        // The labeller's customizer sits at index 1 of the applet's customizers.
        GTL_Controller c = ((GTL_Customizer) applet.getCustomizers().at(1)).getController();
        assertNotNull(c.getCanvasBitmap());
        assertTrue(c.getInteractionPane().getFileName(), c.getInteractionPane().getFileName().endsWith("sample1.png"));
        // After the sample loads, the state manager's current state is Region Mode.
        assertEquals("Region Mode", c.getStateManager().getCurrentState().getStateName());
    }
}
