/*
 * Calls Util.showDirectoryCheckTree on a background thread, because the call waits for its modal
 * dialog to close. The test finds that dialog among the open windows by its title and, on the
 * event thread, expands every row, records the row names and clicks the C.class row. It then hides
 * the dialog, so the call returns, and checks the returned files and the recorded rows.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import jchecktree.JCheckTree;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The modal folder chooser: a check tree of the folders and .class files under a root; ticking a
 * file's box and closing the window returns the ticked files. Needs a display; skipped when headless.
 */
public class UtilDirectoryCheckTreeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Depth-first search through nested containers that returns the first JCheckTree found, or
     * null when there is none.
     */
    private static JCheckTree findTree(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JCheckTree) return (JCheckTree) k;
            if (k instanceof Container) {
                JCheckTree t = findTree((Container) k);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void tickedClassFilesAreReturned() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File root = tmp.getRoot();
        // With notes.txt left out, the four rows expected are the root, sub, A.class and C.class.
        File sub = tmp.newFolder("sub");
        tmp.newFile("A.class");
        tmp.newFile("notes.txt");
        File c = new File(sub, "C.class");
        assertTrue(c.createNewFile());

        // AtomicReference carries the returned Vector from the shower thread to this one.
        final AtomicReference<Vector> chosen = new AtomicReference<Vector>();
        Thread shower = new Thread(() -> chosen.set(Util.showDirectoryCheckTree("Pick classes", root.getPath())));
        shower.start();
        JDialog dialog = null;
        // Polls every 50 ms, for about five seconds at most, until a showing JDialog with the
        // chosen title appears.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Pick classes".equals(((JDialog) w).getTitle())) dialog = (JDialog) w;
        }
        final JDialog shown = dialog;
        final JCheckTree tree = findTree(shown.getContentPane());
        final StringBuilder rows = new StringBuilder();
        // Expanding, reading rows and clicking all run in one invokeAndWait, so the tree is
        // touched only on the event thread and the rows read are the rows clicked.
        SwingUtilities.invokeAndWait(() -> {
            // getRowCount grows as rows expand, so the loop also reaches rows exposed by earlier
            // expansions.
            for (int r = 0; r < tree.getRowCount(); r++) tree.expandRow(r);
            int target = -1;
            for (int r = 0; r < tree.getRowCount(); r++) {
                String row = tree.getPathForRow(r).getLastPathComponent().toString();
                rows.append(row).append(' ');
                if (row.contains("C.class")) target = r;
            }
            // The click lands 3 pixels in from the row's left edge, at its vertical middle, where
            // the row's check box is expected.
            Rectangle b = tree.getRowBounds(target);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                b.x + 3, b.y + b.height / 2, 1, false, MouseEvent.BUTTON1));
            // Hiding the modal dialog lets showDirectoryCheckTree return on the shower thread.
            shown.setVisible(false);
        });
        // Waits at most five seconds for the shower thread before disposing the dialog.
        shower.join(5000);
        shown.dispose();

        // Row names were joined with single spaces, so splitting on spaces recovers them.
        List<String> names = Arrays.asList(rows.toString().trim().split(" "));
        assertEquals(4, names.size());
        assertTrue(names.toString(), !rows.toString().contains("notes.txt"));
        assertEquals(Arrays.asList(c), chosen.get());
    }
}
