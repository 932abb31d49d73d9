/*
 * Exercises the PointAndClickSelect mode in two ways: through the window, and by calling the
 * static PointAndClickStateMachine directly. Each window test draws its own text image with
 * Java2D, writes it as a PNG to a temporary folder and opens it through File > Open. It then
 * presses on the display panel and reads the picked candidate from the controller's static
 * m_ret_string. Class setup points user.home and the OCR helper's static image directory at a
 * class-wide temporary folder, and restores both afterwards. m_ret_string and the state machine's
 * state are static, so tests clear them before each click or reset them in a finally block.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperCustomizer;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The PointAndClickSelect mode engaged from the Developer menu: clicks on an opened text image pick OCR'd text items. */
public class PointAndClickSelectTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static String oldHome, oldOcrDir;
    @BeforeClass public static void setHome() throws Exception {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        oldOcrDir = TOCRRecognizeImage.m_image_dir;
        // The previous directory is saved for restoreHome. The new value is a fresh folder's path
        // with a trailing slash.
        TOCRRecognizeImage.m_image_dir = home.newFolder("ocr").getPath() + "/";
    }
    @AfterClass public static void restoreHome() {
        System.setProperty("user.home", oldHome);
        TOCRRecognizeImage.m_image_dir = oldOcrDir;
    }

    private InkWindow iw;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        iw = new InkWindow();
    }

    @After
    public void tearDown() throws Exception {
        // iw is null when the headless assumption skipped setUp, and then there is no window to
        // reset or dispose.
        if (iw == null)
            return;
        // the mode sends standard output to the window's console: back to the terminal
        InkWindow.edt(() -> iw.p.sysIOtoConsole(false));
        iw.dispose();
    }

    /** File > Open with this file, answered in the file dialog. */
    private void open(File f) throws Exception {
        AbstractButton it = InkWindow.find(iw.w.getJMenuBar().getMenu(0).getPopupMenu(), AbstractButton.class, x -> "Open".equals(x.getText()));
        // The click is posted with invokeLater rather than run with invokeAndWait, because it
        // brings up a modal file chooser that would block until answered. The FutureTask lets the
        // test wait for the Open command afterwards.
        FutureTask<Void> done = new FutureTask<Void>(() -> it.doClick(0), null);
        SwingUtilities.invokeLater(done);
        JFileChooser fc = null;
        // Polls every showing window every 50 ms for up to 15 seconds for a JFileChooser. If none
        // appears, chooser is null when it is used below.
        for (long end = System.currentTimeMillis() + 15000; fc == null && System.currentTimeMillis() < end; Thread.sleep(50))
            for (java.awt.Window win : java.awt.Window.getWindows())
                if (win.isShowing() && fc == null)
                    fc = InkWindow.find(win, JFileChooser.class, x -> true);
        // Copied into a variable that is never reassigned so the lambda below may capture it.
        JFileChooser chooser = fc;
        InkWindow.edt(() -> {
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        });
        // Waits up to 30 seconds for the Open command, including loading the image, to finish.
        done.get(30, TimeUnit.SECONDS);
    }

    /** Presses at image point x,y and returns the candidate the mode picked. */
    private String clickAt(int x, int y) throws Exception {
        // Image coordinates are scaled by the panel's zoom. For example, at zoom 0.5 the image
        // point (150,85) is pressed at panel point (75,43).
        float zoom = iw.p.getDisplayPanel().getZoom();
        // Cleared first, so that a click that offers nothing returns null instead of the previous
        // click's answer.
        PointAndClickSelectController.m_ret_string = null;
        iw.mouse(MouseEvent.MOUSE_PRESSED, Math.round(x * zoom), Math.round(y * zoom));
        iw.mouse(MouseEvent.MOUSE_RELEASED, Math.round(x * zoom), Math.round(y * zoom));
        // Read right after the release has been sent, so this is whatever the mode stored while
        // handling that press and release.
        return PointAndClickSelectController.m_ret_string;
    }

    @Test
    public void clicksOnATextImageCycleThroughItsOcrCandidates() throws Exception {
        // Two bold 48-point lines on white: "INVOICE NUMBER" at baseline 100 and "TOTAL AMOUNT" at
        // baseline 220. The click points below lie just above these baselines.
        BufferedImage img = new BufferedImage(900, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 900, 300);
        g.setColor(Color.black);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        g.drawString("INVOICE NUMBER", 60, 100);
        g.drawString("TOTAL AMOUNT", 60, 220);
        g.dispose();
        File png = new File(tmp.getRoot(), "text.png");
        ImageIO.write(img, "png", png);

        iw.click("Execution", "PointAndClickSelect");
        open(png);
        // the first click OCRs the region round it and offers the word under it, outlined
        assertTrue(clickAt(150, 85).matches("4,(\\d+,){8} INVOICE"));
        PointAndClickSelectController c = (PointAndClickSelectController) iw.p.getController();
        // The candidate's outline polygon is kept by the controller and must be among the pane's
        // display objects.
        assertTrue(iw.p.getDisplayObjects().contains(c.m_highlight_display_polygon));
        // clicks near it cycle through larger candidates
        assertTrue(clickAt(152, 86).matches("4,(\\d+,){8} INVOICE NUMBER"));
        assertTrue(clickAt(150, 85).endsWith(" INVOICE NUMBER TOTAL AMOUNT"));
        // a click elsewhere starts again there
        assertTrue(clickAt(150, 205).endsWith(" TOTAL"));
    }

    @Test
    public void aClickOnAPageShowsItsPrintingInTheConsole() throws Exception {
        BufferedImage img = new BufferedImage(900, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 900, 800);
        g.setColor(Color.black);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        for (int i = 0; i < 9; i++)
            g.drawString("LINE " + (char) ('A' + i) + " OF THE PAGE", 60, 70 + i * 70);
        g.dispose();
        File png = new File(tmp.getRoot(), "page.png");
        ImageIO.write(img, "png", png);

        iw.click("Execution", "PointAndClickSelect");
        open(png);
        // what a click prints, on the window's thread, is more than the console's pipe holds
        Thread[] edt = new Thread[1];
        // Records the event dispatch thread, so that it can be interrupted if the click hangs.
        InkWindow.edt(() -> edt[0] = Thread.currentThread());
        // The click runs on a thread of its own so that the test thread can give up after 60
        // seconds instead of blocking with the window.
        FutureTask<String> click = new FutureTask<String>(() -> clickAt(90, 55));
        new Thread(click).start();
        String word;
        try {
            word = click.get(60, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            edt[0].interrupt();   // frees the window's thread from the console's pipe
            throw new AssertionError("the window hangs printing into its console");
        }
        // (90,55) lies in the word "LINE" of the first line, which starts at x 60 with baseline
        // 70.
        assertTrue(word.matches("4,(\\d+,){8} LINE"));
        // The console text component is the view inside the pane's console scroll pane. The mode's
        // output is expected to contain "ret_string:" followed by the offered text.
        JTextComponent console = (JTextComponent) iw.p.getBeanshellConsole().getViewport().getView();
        assertTrue(console.getText().contains("ret_string:" + word));
        // blank paper offers nothing
        assertNull(clickAt(800, 760));
    }

    @Test
    public void switchingToPointAndClickSelectAndBackLeavesDeveloperWorking() throws Exception {
        // The toolbar's component count before the mode is engaged, compared after switching back.
        int tools = iw.p.getToolbar().getComponentCount();
        iw.click("Execution", "PointAndClickSelect");
        assertTrue(iw.w.getCustomizers().at(1) instanceof PointAndClickSelectCustomizer);
        // The TextField menu item is added by the mode, so its presence shows that the mode's
        // menus are installed.
        assertNotNull(InkWindow.find(iw.w.getJMenuBar(), AbstractButton.class, x -> "TextField".equals(x.getText())));
        iw.click("Execution", "Developer Code");
        assertEquals(2, iw.w.getCustomizers().size());
        assertTrue(iw.w.getCustomizers().at(1) instanceof DeveloperCustomizer);
        // the mode's menus and tool bar are gone, its clicks no longer OCR
        assertNull(InkWindow.find(iw.w.getJMenuBar(), AbstractButton.class, x -> "TextField".equals(x.getText())));
        assertEquals(tools, iw.p.getToolbar().getComponentCount());
        // Raw panel coordinates are used here, and the new Point is expected at exactly (70,40).
        // Unlike clickAt, a MOUSE_CLICKED event is also sent, which completes the Create > Point
        // action.
        iw.click("Create", "Point");
        PointAndClickSelectController.m_ret_string = null;
        iw.mouse(MouseEvent.MOUSE_PRESSED, 70, 40);
        iw.mouse(MouseEvent.MOUSE_RELEASED, 70, 40);
        iw.mouse(MouseEvent.MOUSE_CLICKED, 70, 40);
        assertNull(PointAndClickSelectController.m_ret_string);
        Point point = (Point) iw.p.getDisplayObjects().back();
        assertEquals(70, point.getXf(), 0f);
        assertEquals(40, point.getYf(), 0f);
    }

    @Test
    public void sentenceClicksInPlaceCycleAndARegionOffersNoLeftoverSentence() throws Exception {
        // Six lines of two sentences each, 36-point serif on a binary image, at baselines 120 to
        // 470.
        BufferedImage img = new BufferedImage(1400, 700, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 1400, 700);
        g.setColor(Color.black);
        g.setFont(new Font(Font.SERIF, Font.PLAIN, 36));
        String[] lines = { "The cat sat on the mat. Then it ran off.", "A dog came by. It barked at us all.", "We went home. The end came soon.",
            "Rain fell all day. Nobody went out.", "Bread was baked. Tea was made too.", "Night came. Stars were out early." };
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 100, 120 + i * 70);
        g.dispose();
        File png = new File(tmp.getRoot(), "sentences.png");
        ImageIO.write(img, "png", png);

        // a fresh session, as in a new service
        PointAndClickStateMachine.m_state = PointAndClickStateMachine.INITIAL_STATE;
        // setQorHandling(-1) and SENTENCE are static settings. The finally block sets the
        // specialty back to TEXT_FIELD and the state back to INITIAL_STATE for later tests.
        PointAndClickStateMachine.setQorHandling(-1);
        PointAndClickStateMachine.setSpecialty(PointAndClickStateMachine.SENTENCE);
        try {
            // (150,110) lies in "The cat" on the first line. Asking again at the same point
            // extends the candidate from the first sentence to both sentences of that line.
            String first = PointAndClickStateMachine.getNextCandidateTextItemHorizontal(png.getPath(), 150, 110);
            assertTrue(first, first.endsWith(" The cat sat on the mat."));
            String second = PointAndClickStateMachine.getNextCandidateTextItemHorizontal(png.getPath(), 150, 110);
            assertTrue(second, second.endsWith(" The cat sat on the mat. Then it ran off."));
            // sentences are not found by region
            assertNull(PointAndClickStateMachine.getTextItemsInRegion(png.getPath(), 50, 50, 900, 400));
        } finally {
            PointAndClickStateMachine.setSpecialty(PointAndClickStateMachine.TEXT_FIELD);
            PointAndClickStateMachine.m_state = PointAndClickStateMachine.INITIAL_STATE;
        }
    }
}
