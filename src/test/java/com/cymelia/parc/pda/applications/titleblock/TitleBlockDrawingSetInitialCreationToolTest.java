/*
 * Drives the creation tool end to end through its own Swing buttons on a three-page drawing set
 * built in a temporary folder. The test writes the set description as XML and starts the tool
 * through main with that file and an output folder. It then clicks Run Process and polls Check
 * Status until the status label reads "Matching completed", and opens Verify Result to read the
 * listed rows out of the verification frame's table. The tool's buttons and label are static
 * fields and it opens real frames, so clear() puts back the changed statics and the OCRMethod
 * property and disposes every frame.
 */
package com.cymelia.parc.pda.applications.titleblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The creation tool opened on a drawing set: Run Process, Check Status until done, Verify Result. */
public class TitleBlockDrawingSetInitialCreationToolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test instance is built, before the test body points the static at a
     * temporary folder, so clear() can put the earlier value back.
     */
    final String tocr_dir = TOCRRecognizeImage.m_image_dir;

    @After
    public void clear() throws Exception {
        TOCRRecognizeImage.m_image_dir = tocr_dir;
        System.clearProperty("OCRMethod");
        // Disposal runs on the event thread, so frames opened by main do not stay open into later
        // tests in the same JVM.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames())
                f.dispose();
        });
    }

    static void click(JButton b) throws Exception {
        // doClick runs on the event thread, and invokeAndWait returns only after the click's
        // listeners have returned, so a label read right after sees their effect.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /**
     * Depth-first search of the component tree that returns the first JTable met in child order,
     * or null when the tree holds none.
     */
    static JTable table(Component c) {
        if (c instanceof JTable)
            return (JTable) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                if (table(k) != null)
                    return table(k);
        return null;
    }

    @Test
    public void theSetIsProcessedAndItsRowsListedForVerification() throws Exception {
        // The tool opens real windows, so on a headless JVM the test is skipped rather than
        // failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("OCRMethod", "TOCR");
        // OCR image files go to a fresh temporary folder; the path is given with a trailing
        // separator.
        TOCRRecognizeImage.m_image_dir = tmp.newFolder("tocr").getPath() + File.separator;
        File images = tmp.newFolder("images");
        String top = tmp.newFolder("top").getPath();
        // The first page gets no entry and the other two get the two INDEX entries in swapped
        // order; the final assertion ties d00002 to A-201 and d00003 to A-101.
        DrawingSetProcessingTest.page(new File(images, "d00001.tif"), null);
        DrawingSetProcessingTest.page(new File(images, "d00002.tif"), DrawingSetProcessingTest.INDEX[1]);
        DrawingSetProcessingTest.page(new File(images, "d00003.tif"), DrawingSetProcessingTest.INDEX[0]);
        // The TreeSet orders, and drops as duplicates, entries by the given comparator; one index
        // table entry is registered for the set.
        TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo> tables =
            new TreeSet<TitleBlockDrawingSetInfo.IndexTableInfo>(new TitleBlockDrawingSetInfo.IndexTableInfoComparator());
        tables.add(new TitleBlockDrawingSetInfo.IndexTableInfo(1, 250, 300, 1550, 500, TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT));
        String xml = new File(tmp.getRoot(), "set.xml").getPath();
        // Builds the set from the images folder with file prefix "d" and writes it to the XML path
        // that main reads first.
        TitleBlockDrawingSetInfo.createDrawingSetInfo(images.getPath(), "d", 1, 3, 5, tables).toXML(xml);

        TitleBlockDrawingSetInitialCreationTool.main(new String[] { xml, top });
        click(TitleBlockDrawingSetInitialCreationTool.m_button_run_process);
        // Each pass clicks Check Status and compares the label; the loop ends on a match or after
        // 120000 ms, sleeping 250 ms between passes.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(250)) {
            click(TitleBlockDrawingSetInitialCreationTool.m_button_status);
            if ("Matching completed".equals(TitleBlockDrawingSetInitialCreationTool.m_label_status.getText()))
                break;
        }
        // Repeated after the loop so that running out of time fails here instead of passing
        // silently.
        assertEquals("Matching completed", TitleBlockDrawingSetInitialCreationTool.m_label_status.getText());

        click(TitleBlockDrawingSetInitialCreationTool.button_verify_result);
        // An empty task queued and waited on, so any events the verify click posted have run
        // before the frames are scanned.
        SwingUtilities.invokeAndWait(() -> { });
        JTable rows = null;
        // Frame.getFrames also returns disposed frames, so only displayable ones whose title
        // starts with the verification prefix count; the last match wins.
        for (Frame f : Frame.getFrames())
            if (f.isDisplayable() && f.getTitle().startsWith("TBD verification"))
                rows = table(f);
        assertNotNull(rows);
        String listed = "";
        for (int r = 0; r < rows.getRowCount(); r++)
            listed += rows.getValueAt(r, 0) + "=" + rows.getValueAt(r, 2) + " ";
        // One row per page, so page d00001 is listed too even though it has no index entry.
        assertEquals(3, rows.getRowCount());
        assertTrue(listed, listed.contains("d00002=A-201 ") && listed.contains("d00003=A-101 "));
    }
}
