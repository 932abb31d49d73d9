/*
 * Exercises the Swing image components on a real display: the image chooser dialog and its check
 * boxes, the zoom lens of the zoomable image component, the dialog frame's wait, the check box
 * panels' layout, TreeViewPanel's tree builders, and panels painted without being shown. The
 * @Before assumption skips every test when the graphics environment is headless. Component work
 * goes to the event dispatch thread through invokeAndWait, and an empty invokeAndWait serves as a
 * barrier so that events queued earlier have run before an assertion. Frames and dialogs that are
 * opened are disposed in finally blocks.
 */
package com.lanbetix.pda.swingUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanbetix.pda.threadUtils.ThreadUtils;

/** Needs a display (run under xvfb-run); skipped when headless. */
public class ImageViewersOnScreenTest {

    /**
     * Gives each test a fresh folder, deleted after it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void needsDisplay() {
        // A failed assumption marks the test skipped, not failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    }

    private static BufferedImage whiteImage(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // fillRect uses the new Graphics' current colour, which the lens test reads back as
        // Color.WHITE.
        img.getGraphics().fillRect(0, 0, w, h);
        return img;
    }

    @Test
    public void imageChooserDialogOffersTheDirectorysImagesAndFollowsClicks() throws Exception {
        File a = new File(tmp.getRoot(), "a.png");
        File b = new File(tmp.getRoot(), "b.png");
        ImageIO.write(whiteImage(30, 20), "png", a);
        ImageIO.write(whiteImage(20, 30), "png", b);
        // A file that is not an image, which the chooser must leave out.
        tmp.newFile("notes.txt");

        final ImageChooserDialogWithPreview chooser = new ImageChooserDialogWithPreview(tmp.getRoot());
        // showDialog runs on the event thread and must return without waiting for the user, or
        // invokeAndWait would block the test here.
        SwingUtilities.invokeAndWait(() -> chooser.showDialog("ImageChooser", "Choose some images", "done"));
        try {
            // Both images start selected; the TreeSet makes the comparison independent of order.
            assertEquals(new TreeSet<File>(Arrays.asList(a, b)), chooser.getSelections());
            // The first box belongs to a.png, so clicking it leaves only b.png selected.
            SwingUtilities.invokeAndWait(() -> chooser.getChooser().getCheckBoxes().first().doClick());
            assertEquals(new TreeSet<File>(Collections.singleton(b)), chooser.getSelections());
        } finally {
            // Disposed even when an assertion fails, so the window does not stay open into later
            // tests.
            chooser.getDialogFrame().dispose();
        }
    }

    @Test
    public void zKeyShowsTheZoomLensAroundTheMouse() throws Exception {
        final ZoomableImageInteractionComponent zoom = new ZoomableImageInteractionComponent(whiteImage(200, 120));
        // A one-element array lets the lambda hand back the frame, since a lambda can capture only
        // effectively final locals.
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = SwingUtils.showComponentInFrame(zoom));
        try {
            // Polls up to 100 times at 50 ms, about 5 seconds, until the component has been laid
            // out.
            for (int i = 0; i < 100 && zoom.getWidth() == 0; i++) {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> { });
            // A scale of exactly 1.0 means the 200x120 image is shown unscaled, so image and
            // screen pixels match.
            assertEquals(1.0, zoom.getScreenScale(), 0);

            final BufferedImage shot = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> {
                // Sends a typed 'z' straight to the first key listener instead of through keyboard
                // focus, which turns the lens on.
                zoom.getKeyListeners()[0].keyTyped(new KeyEvent(zoom, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'z'));
                // The mouse sits at the image centre, 100,60.
                zoom.setMouseLocation(new Point(100, 60));
                zoom.paint(shot.createGraphics());
            });
            assertTrue(zoom.isZoomOn());
            // The lens is 101 pixels wide around the mouse, framed in dark gray one pixel outside.
            assertEquals(Color.DARK_GRAY.getRGB(), shot.getRGB(49, 60));
            // x=20 is left of the frame, so the plain white image shows there.
            assertEquals(Color.WHITE.getRGB(), shot.getRGB(20, 60));
        } finally {
            frame[0].dispose();
        }
    }

    @Test
    public void zoomLensRightOfAWideImageKeepsItsTileOnTheImage() throws Exception {
        final ZoomableImageInteractionComponent zoom = new ZoomableImageInteractionComponent(whiteImage(500, 200));
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = SwingUtils.showComponentInFrame(zoom));
        try {
            for (int i = 0; i < 100 && zoom.getWidth() == 0; i++) {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> {
                zoom.getKeyListeners()[0].keyTyped(new KeyEvent(zoom, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'z'));
                // Past the image's right edge, as in a frame wider than the image.
                zoom.setMouseLocation(new Point((int) (700 * zoom.getScreenScale()), 100));
                // Nothing is asserted afterwards: the test passes if painting with the mouse right
                // of the image completes without an exception.
                zoom.paint(new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB).createGraphics());
            });
        } finally {
            frame[0].dispose();
        }
    }

    @Test
    public void previewOfAFileNoReaderDecodesIsLeftEmpty() throws Exception {
        // An empty file named .png that no image reader decodes; setPreviewImage only has to
        // return without throwing.
        new ImagePreviewPanel().setPreviewImage(tmp.newFile("broken.png"));
    }

    /**
     * The timeout turns a waitTillClose that blocks forever into a failure.
     */
    @Test(timeout = 10000)
    public void dialogFrameClosedBeforeWaitTillCloseReturns() throws Exception {
        final DialogFrame[] dialog = new DialogFrame[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new DialogFrame(new JLabel("done?")));
        // The done button disposes the frame, which queues the window-closed event.
        SwingUtilities.invokeAndWait(() -> dialog[0].getDoneButton().doClick());
        // Lets the window-closed event, which dispose queued, run before the wait starts.
        SwingUtilities.invokeAndWait(() -> { });
        // Must return even though the frame closed before the call.
        dialog[0].waitTillClose();
        // Closing through the done button counts as a graceful exit.
        assertTrue(dialog[0].wasExitGraceful());
    }

    @Test
    public void gridChooserWithRowsOnlyBuildsItsBoxesOnAForcedFirstPanel() {
        // With the grid arguments 2 and 0, a forced first panel must still hold one box per
        // choice.
        CheckBoxMultiChooser<String> chooser = new CheckBoxMultiChooser<String>(Arrays.asList("a", "b", "c"), 2, 0);
        JPanel panel = chooser.getCheckBoxPanel(true);
        assertEquals(3, panel.getComponentCount());
    }

    @Test
    public void verticalChooserPanelIsTallEnoughForAPartialLastRow() {
        // 29 boxes of equal width fill no number of full rows.
        ArrayList<Integer> choices = new ArrayList<Integer>();
        // The values 10 to 38 are 29 two-digit numbers; 29 is prime, so any row length between 2
        // and 28 leaves a partial last row.
        for (int i = 10; i < 39; i++)
            choices.add(i);
        JPanel panel = new CheckBoxMultiChooser<Integer>(choices).getCheckBoxPanel(false);
        Dimension size = panel.getPreferredSize();
        // Laid out at the preferred width inside its border.
        Insets border = panel.getInsets();
        // Widens the panel by its left and right insets before laying it out.
        panel.setSize(size.width + border.left + border.right, size.height);
        // Lays the boxes out directly, without showing the panel.
        panel.doLayout();
        Component last = panel.getComponent(panel.getComponentCount() - 1);
        // The last box's bottom must not pass the preferred height, so that height has to count
        // the partial row.
        assertTrue(last.getBounds() + " in " + size, last.getY() + last.getHeight() <= size.height);
    }

    @Test
    public void zoomLensPaneDemoShowsThePaneWithItsRedCircle() throws Exception {
        // Runs the demo, which opens a frame of its own.
        ZoomLensPane.main(new String[0]);
        JFrame lensFrame = null;
        for (Frame f : Frame.getFrames()) {
            // Picks, among all frames, the shown one whose content pane starts with a
            // ZoomLensPane.
            if (f.isShowing() && ((JFrame) f).getContentPane().getComponent(0) instanceof ZoomLensPane) lensFrame = (JFrame) f;
        }
        final JFrame frame = lensFrame;
        try {
            final BufferedImage shot = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            // Paints the pane into a 200x200 image on the event thread.
            SwingUtilities.invokeAndWait(() -> ((JComponent) frame.getContentPane().getComponent(0)).paint(shot.createGraphics()));
            // The lens centre is the pane's point (375,250), on the half-transparent red circle over the white image.
            Color centre = new Color(shot.getRGB(100, 100));
            // High red with low green shows the red circle tinting the white image at the centre.
            assertTrue(centre.toString(), centre.getRed() > 200 && centre.getGreen() < 180);
        } finally {
            frame.dispose();
        }
    }

    @Test(timeout = 10000)
    public void fileTreeOfADirectoryListedBeforeItsFileEnds() throws Exception {
        // The directory comes before its file in the list, and the timeout fails the test if
        // building the tree never ends.
        File dir = tmp.newFolder("d");
        File file = new File(dir, "f.png");
        file.createNewFile();
        DefaultMutableTreeNode top = TreeViewPanel.createTreeNodeFromListOfFilesC("root", Arrays.asList(dir, file));
        // The node's label uses the platform separator between the folder and the file name.
        assertTrue(top.getFirstChild().toString().endsWith("d" + File.separator + "f.png"));
    }

    @Test
    public void fileTreeKeepsADirectorysFilesUnderItBeforeADashedSibling() throws Exception {
        File x = new File(tmp.newFolder("a"), "x.png");
        // As plain strings, .../a-b/y.png sorts before .../a/x.png, since '-' comes before the
        // separator character.
        File y = new File(tmp.newFolder("a-b"), "y.png");
        DefaultMutableTreeNode top = TreeViewPanel.createTreeNodeFromListOfFilesB("root", Arrays.asList(x, y));
        // The first child is the common parent; its first child must be folder a.
        DefaultMutableTreeNode dir = (DefaultMutableTreeNode) top.getFirstChild();
        assertEquals("a", dir.getChildAt(0).toString());
        // Folder a holds exactly x.png, not y.png from its dashed sibling.
        assertEquals("[x.png]", Collections.list(dir.getChildAt(0).children()).toString());
    }

    @Test
    public void oldFileTreeTakesAFileGivenByABareName() {
        // The tests run in the project folder, which holds pom.xml.
        DefaultMutableTreeNode top = TreeViewPanel.createTreeNodeFromListOfFilesOld("root", Arrays.asList(new File("pom.xml")));
        // A path with no parent folder still becomes a child, labelled by its bare name.
        assertEquals("pom.xml", top.getFirstChild().toString());
    }

    @Test
    public void oldFileTreeKeepsALongerFoldersFilesOutOfAShorterOne() {
        // From the project folder, "." and ".ci" are two top-level folders, one a prefix of the other.
        File pom = new File("." + File.separator + "pom.xml");
        // ".ci" begins with the text ".", which is what the next assertion checks against.
        File run = new File(".ci" + File.separator + "run");
        DefaultMutableTreeNode top = TreeViewPanel.createTreeNodeFromListOfFilesOld("root", Arrays.asList(pom, run));
        // The first folder holds pom.xml alone, shown as its File text, and not the file of the
        // folder ".ci".
        assertEquals("[" + pom + "]", Collections.list(top.getFirstChild().children()).toString());
    }

    @Test(timeout = 10000)
    public void treeBuiltInAThreadLeavesTheSharedExecutorToItsUsers() throws Exception {
        // Taken before the tree build, which uses the same executor.
        ExecutorService shared = ThreadUtils.getCommonThreadExecutor();
        new TreeViewPanel(null).createTreeFromFilesInThread("root", Collections.<File>emptyList());
        // Submitting a no-op and waiting for it proves the executor still accepts work; a
        // shut-down executor would throw RejectedExecutionException.
        shared.submit(() -> { }).get();
    }

    @Test(timeout = 10000)
    public void treeBuiltInAThreadGoesIntoThePanelOnTheEventThread() throws Exception {
        // Released once the tree component is added to the panel.
        final CountDownLatch added = new CountDownLatch(1);
        // The latch's countDown happens before await returns, so the flag written by the listener
        // is visible after await.
        final boolean[] onEventThread = new boolean[1];
        TreeViewPanel panel = new TreeViewPanel(null);
        panel.addContainerListener(new ContainerAdapter() {
            public void componentAdded(ContainerEvent e) {
                onEventThread[0] = SwingUtilities.isEventDispatchThread();
                added.countDown();
            }
        });
        panel.createTreeFromFilesInThread("root", Collections.<File>emptyList());
        added.await();
        assertTrue(onEventThread[0]);
    }

    @Test(timeout = 10000)
    public void treeSwappedOnAShownPanelIsLaidOut() throws Exception {
        // Starts with an "old" tree that resetTree will replace.
        final TreeViewPanel panel = new TreeViewPanel(new DefaultMutableTreeNode("old"));
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = SwingUtils.showComponentInFrame(panel));
        try {
            // Waits until the frame has shown and sized the panel; only the test's timeout bounds
            // this loop.
            while (!panel.isShowing() || panel.getHeight() == 0) {
                Thread.sleep(50);
            }
            // Swaps the tree on the event thread.
            SwingUtilities.invokeAndWait(() -> panel.resetTree(new DefaultMutableTreeNode("new")));
            // Lets the layout that the swap asked for run.
            SwingUtilities.invokeAndWait(() -> { });
            // The new tree's component must have been laid out to fill the whole panel.
            assertEquals(panel.getSize(), panel.getComponent(0).getSize());
        } finally {
            frame[0].dispose();
        }
    }

    @Test
    public void histogramSliderStartsWithBothThresholdsAtTheAxisTop() {
        double[] t = new HistogramSlider(new double[] {1, 2, 3, 4, 5}).getThresholds();
        // Both thresholds start equal and at or above the largest value, 5.
        assertTrue(t[0] + " " + t[1], t[0] >= 5.0 && t[1] == t[0]);
    }

    @Test
    public void usefulPanelNeverShownPaintsItsChildrenToTheImage() {
        JPanel red = new JPanel();
        red.setBackground(Color.RED);
        red.setPreferredSize(new Dimension(40, 30));
        // The panel is never shown, so paintToImage has to lay out and paint its child on its own.
        BufferedImage img = new UsefulPanel(red).paintToImage();
        // 10,10 lies inside the 40x30 red child.
        assertEquals(Color.RED.getRGB(), img.getRGB(10, 10));
    }

    @Test
    public void verticalPanelNeverShownWrapsAtTheRestrictedWidth() {
        VerticalScrollableJPanel panel = new VerticalScrollableJPanel();
        for (int i = 0; i < 3; i++) {
            JLabel box = new JLabel();
            box.setPreferredSize(new Dimension(100, 20));
            panel.add(box);
        }
        // With gaps of 5, two boxes take 5+100+5+100+5 = 215, at most 250, while three would need
        // 320.
        panel.restrictPreferredSizeToWidth(250);
        // Two boxes fit in the first row, so two rows of 20 with a gap of 5 around them.
        assertEquals(new Dimension(250, 55), panel.getPreferredSize());
    }

    @Test
    public void unlabeledImageBoxLosesItsBorderWhenDeselected() throws Exception {
        File a = new File(tmp.getRoot(), "a.png");
        ImageIO.write(whiteImage(30, 20), "png", a);
        // The chooser gets a single image, so its first box is a.png's.
        final ImageCheckBox box = (ImageCheckBox) new ImageChooserWithLabelColor(Arrays.asList(a)).getCheckBoxes().first();
        // The click toggles the box on the event thread; it starts selected, so it ends
        // deselected.
        SwingUtilities.invokeAndWait(() -> box.doClick());
        // Once deselected, the box no longer paints its border.
        assertTrue(!box.isSelected() && !box.isBorderPainted());
    }
}
