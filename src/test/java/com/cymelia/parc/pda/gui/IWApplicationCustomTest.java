/*
 * Drives the main application window end to end on a real display. Each test builds a fresh window
 * on the event thread and reaches commands by walking its menu bar by menu title and item text.
 * Modal dialogs that a command raises are answered from the test thread while the command runs
 * queued on the event thread. Windows open before setUp are recorded, so dialog searches ignore
 * them and tearDown disposes only what the test opened. A temporary home directory serves the
 * whole class, and the exit/restore test starts a second JVM through the nested Child main.
 */
package com.cymelia.parc.pda.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperCustomizer;
import com.cymelia.parc.pda.gui.customizer.standard.StandardCustomizer;
import com.cymelia.parc.pda.gui.customizer.titleblock.TB_Customizer;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.SList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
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

/**
 * The main window as a user drives it: its menu items clicked through the real menu bar, its
 * dialogs answered from the test, mouse events sent to the display panel. Needs a display
 * (xvfb-run); skipped when headless.
 */
public class IWApplicationCustomTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * Per-test folder for the input images and for every saved output, so names such as out.png
     * never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String oldHome;

    /** The window reads its saved state from the home directory. */
    @BeforeClass
    public static void setHome() {
        // Kept so the JVM gets its own home back after the class. The property must be set before
        // any window is constructed in setUp.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    private final List<Window> before = new ArrayList<Window>();
    private IWApplicationCustom w;
    private InteractionPane p;
    private File png, jpg;

    @Before
    public void setUp() throws Exception {
        // Skips each test, rather than failing it, when no display exists. It runs first, so no
        // file or window is created in that case.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Snapshot of every window already open, including leftovers from earlier tests.
        // dialogWith, the frame searches and tearDown use it to tell this test's windows apart.
        before.addAll(Arrays.asList(Window.getWindows()));
        // white 40x30 image with a red 20x10 block at (5,5)
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 40, 30);
        g.setColor(Color.red);
        // The red block covers x 5..24 and y 5..14. So (10,8) is red and (35,25) is white, the two
        // points that the pixel assertions sample later.
        g.fillRect(5, 5, 20, 10);
        g.dispose();
        png = new File(tmp.getRoot(), "in.png");
        jpg = new File(tmp.getRoot(), "in.jpg");
        ImageIO.write(img, "png", png);
        // The same image is written in both formats. JPEG is lossy, so only the PNG copy is used
        // where exact colours are asserted.
        ImageIO.write(img, "jpg", jpg);
        // Swing components are built on the event thread. invokeAndWait guarantees w is assigned
        // before the next line reads it.
        edt(() -> w = new IWApplicationCustom());
        // The window's interaction pane. Display objects, file name and dirty flag are read from
        // it throughout.
        p = w.getInteractionPane();
    }

    @After
    public void tearDown() throws Exception {
        // Disposes, on the event thread, every window missing from the snapshot. This covers
        // dialogs and extra frames, so later tests' window searches do not find them.
        edt(() -> {
            for (Window win : Window.getWindows())
                if (!before.contains(win))
                    win.dispose();
        });
    }

    // ---------------------------------------------------------------- helpers

    private static void edt(Runnable r) throws Exception {
        // Runs in place when already on the event thread, because invokeAndWait called from that
        // thread throws an Error.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeAndWait(r);
    }

    /**
     * Matches exact menu title and item text, and the first match wins. Only the direct items of
     * each top-level menu are searched. A miss throws AssertionError, so calling item alone
     * asserts that the entry exists.
     */
    private static JMenuItem item(JMenuBar mb, String menu, String text) {
        for (int i = 0; i < mb.getMenuCount(); i++) {
            JMenu m = mb.getMenu(i);
            // JMenuBar.getMenu returns null for a bar component that is not a JMenu.
            if (m == null || !m.getText().equals(menu))
                continue;
            for (int j = 0; j < m.getItemCount(); j++) {
                // getItem returns null for separators and for any non-menu-item component.
                JMenuItem it = m.getItem(j);
                if (it != null && it.getText().equals(text))
                    return it;
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + text);
    }

    private void click(String menu, String text) throws Exception {
        JMenuItem it = item(w.getJMenuBar(), menu, text);
        // doClick(0) fires the action listeners with no pressed delay. Running it through edt
        // means the command has finished when click returns.
        edt(() -> it.doClick(0));
    }

    /** Clicks an item whose command opens a modal dialog; the task ends when the command does. */
    private FutureTask<Void> clickLater(String menu, String text) {
        JMenuItem it = item(w.getJMenuBar(), menu, text);
        // Through invokeAndWait, a modal dialog would block the test thread until the dialog
        // closed. Queued with invokeLater, the test thread stays free to find and answer the
        // dialog. get() on the task then waits for the command and rethrows anything it threw.
        FutureTask<Void> done = new FutureTask<Void>(() -> it.doClick(0), null);
        SwingUtilities.invokeLater(done);
        return done;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test((T) c))
            return (T) c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, test);
                if (t != null)
                    return t;
            }
        return null;
    }

    /** Waits for a newly shown dialog holding a component of this type. */
    private <T> T dialogWith(Class<T> type) throws Exception {
        // Polls every 50 ms for up to 15 seconds, since the dialog appears only after the queued
        // command runs. Only showing JDialogs absent from the snapshot are searched.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && !before.contains(win)) {
                    T t = find(win, type, x -> true);
                    if (t != null)
                        return t;
                }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    private static void pressButton(Component in, String text) throws Exception {
        // Searches the whole window around the given component, so a button is found from the
        // JOptionPane inside a dialog. The button text must match exactly.
        AbstractButton b = find(SwingUtilities.getWindowAncestor(in), AbstractButton.class,
                x -> text.equals(x.getText()));
        assertNotNull(text, b);
        edt(() -> b.doClick(0));
    }

    /** Answers the file dialog a command shows with this file and waits for the command. */
    private void answerFileDialog(FutureTask<Void> command, File f) throws Exception {
        // Setting the file and approving it closes the chooser as a user's pick would. The command
        // that opened the chooser is then given up to 30 seconds to finish loading or saving.
        JFileChooser fc = dialogWith(JFileChooser.class);
        edt(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
        command.get(30, TimeUnit.SECONDS);
    }

    private void mouse(int id, int x, int y, int clicks) throws Exception {
        DisplayPanel dp = p.getDisplayPanel();
        // Left-button event in panel coordinates. The button-down modifier is set for press, drag
        // and exit but not for release or click, as a real mouse reports once the button is up.
        MouseEvent e = new MouseEvent(dp, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                x, y, clicks, false, MouseEvent.BUTTON1);
        // dispatchEvent hands the event straight to the panel's listeners, so the window needs
        // neither focus nor the real pointer.
        edt(() -> dp.dispatchEvent(e));
    }

    private void open(File f) throws Exception {
        // File > Open shows a file chooser, so it has to go through clickLater.
        answerFileDialog(clickLater("File", "Open"), f);
    }

    private void saveAs(File f) throws Exception {
        // Every save in the tests goes through this one command. Only the chosen file name differs
        // between formats.
        answerFileDialog(clickLater("File", "SaveAs..."), f);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void mainShowsTheWindowWithStandardThenDeveloper() throws Exception {
        // main runs on the event thread and opens a window besides w. The started window is any
        // showing IWApplicationCustom frame other than w and absent from the snapshot; if several
        // match, the last one wins.
        edt(() -> IWApplicationCustom.main(new String[0]));
        IWApplicationCustom started = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof IWApplicationCustom && f != w && f.isShowing() && !before.contains(f))
                started = (IWApplicationCustom) f;
        assertNotNull(started);
        // Customizer order is asserted: Standard at index 0, Developer at index 1.
        assertTrue(started.getCustomizers().at(0) instanceof StandardCustomizer);
        assertTrue(started.getCustomizers().at(1) instanceof DeveloperCustomizer);
        // The new window's pane must appear in the static pane list that InteractionPane keeps.
        assertTrue(InteractionPane.getInteractionPanes().contains(started.getInteractionPane()));
        // both customizers' menus are on the bar
        item(started.getJMenuBar(), "File", "Open");
        item(started.getJMenuBar(), "File", "Load Script");
        item(started.getJMenuBar(), "Create", "Point");
    }

    @Test
    public void openPngAndJpegShowsABitmapAndListsRecentFiles() throws Exception {
        open(png);
        assertEquals(1, p.getDisplayObjects().size());
        Bitmap b = (Bitmap) p.getDisplayObjects().at(0);
        // 40 by 30 confirms the bitmap kept the source image's size.
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        assertEquals(png.getPath(), p.getFileName());

        // Opening a second file replaces the display rather than adding to it, so the count stays
        // 1.
        open(jpg);
        assertEquals(1, p.getDisplayObjects().size());
        assertTrue(p.getDisplayObjects().at(0) instanceof Bitmap);
        // newest first, in the list and as File menu entries that open the file again
        assertEquals(Arrays.asList(jpg.getPath(), png.getPath()), Collections.list(w.getMRUFiles().elements()).subList(0, 2));
        // The recent-file entry is titled with the full path and opens without a dialog, so a
        // plain click works. Reopening moves the png path to index 0.
        click("File", png.getPath());
        assertEquals(png.getPath(), p.getFileName());
        assertEquals(png.getPath(), w.getMRUFiles().at(0));
    }

    @Test
    public void saveAsSvgPngJosHtmlAndOpenSvgAndJosBack() throws Exception {
        open(png);
        Bitmap b = (Bitmap) p.getDisplayObjects().at(0);
        // A BitmapObject wrapping the opened bitmap is added, so each save holds two objects of
        // different classes.
        edt(() -> p.addDisplayObject(new BitmapObject(b)));
        File svg = new File(tmp.getRoot(), "out.svg"), outPng = new File(tmp.getRoot(), "out.png"),
             jos = new File(tmp.getRoot(), "out.jos"), html = new File(tmp.getRoot(), "out.html");
        // Only non-empty output is checked in the loop. The format-specific checks follow it.
        for (File f : Arrays.asList(svg, outPng, jos, html)) {
            saveAs(f);
            assertTrue(f.getName(), f.length() > 0);
        }
        String svgText = new String(Files.readAllBytes(svg.toPath())), htmlText = new String(Files.readAllBytes(html.toPath()));
        // The SVG text must contain an svg:image element. The HTML must contain svg markup and an
        // image embedded as a data: URI.
        assertTrue(svgText, svgText.contains("<svg:image"));
        assertTrue(htmlText, htmlText.contains("<svg") && htmlText.contains("data:image/"));
        BufferedImage saved = ImageIO.read(outPng);
        assertEquals(Color.red.getRGB(), saved.getRGB(10, 8));
        // Masking with 0xffffff drops the alpha byte, so white matches whether or not the PNG was
        // saved with alpha.
        assertEquals(0xffffff, saved.getRGB(35, 25) & 0xffffff);

        open(svg);
        // Loading the SVG back yields at least two objects, and the last must be exactly a
        // BitmapObject.
        assertTrue(p.getDisplayObjects().size() >= 2);
        assertEquals(BitmapObject.class, p.getDisplayObjects().back().getClass());
        // The display is emptied first, so the JOS count covers only what that file restores:
        // Bitmap first, then BitmapObject, in saved order.
        edt(() -> p.setDisplayObjects(new DList()));
        open(jos);
        assertEquals(2, p.getDisplayObjects().size());
        assertTrue(p.getDisplayObjects().at(0) instanceof Bitmap);
        assertTrue(p.getDisplayObjects().at(1) instanceof BitmapObject);
    }

    @Test
    public void editCopyPasteAndCutASelection() throws Exception {
        open(png);
        Object bitmap = p.getDisplayObjects().at(0);
        // Paste is looked up before copying so its enabled state can be checked once the buffer is
        // filled.
        JMenuItem paste = item(w.getJMenuBar(), "Edit", "Paste");
        edt(() -> p.getDisplayPanel().setSelection((Bitmap) bitmap));
        // Copy is expected to be enabled as soon as the panel has a selection.
        assertTrue(item(w.getJMenuBar(), "Edit", "Copy").isEnabled());

        click("Edit", "Copy");
        // The cut buffer is static on InteractionPane and shared by all panes. Copy puts a copy
        // into it, not the displayed bitmap itself.
        assertEquals(1, InteractionPane.getCutBuffer().size());
        assertTrue(InteractionPane.getCutBuffer().at(0) != bitmap);
        assertTrue(paste.isEnabled());

        // Paste inserts a new copy at index 0 and makes that copy the only selection.
        click("Edit", "Paste");
        assertEquals(2, p.getDisplayObjects().size());
        Object pasted = p.getDisplayObjects().at(0);
        assertTrue(pasted != bitmap);
        assertEquals(Arrays.asList(pasted), Collections.list(p.getDisplayPanel().getSelections().elements()));

        // Cut removes the selected pasted copy and leaves the original. The buffer then holds that
        // very object, not a further copy.
        click("Edit", "Cut");
        assertEquals(Arrays.asList(bitmap), Collections.list(p.getDisplayObjects().elements()));
        assertSame(pasted, InteractionPane.getCutBuffer().at(0));
    }

    @Test
    public void displaySizeSetsThePanelSize() throws Exception {
        // Display Size shows an option pane with two text fields, prefilled with the current width
        // and height.
        FutureTask<Void> done = clickLater("Edit", "Display Size");
        JOptionPane op = dialogWith(JOptionPane.class);
        JTextField[] fields = { find(op, JTextField.class, x -> true), null };
        // The array lets this lambda refer to the first field. The second search skips that field
        // by identity, so depth-first order must yield width before height.
        fields[1] = find(op, JTextField.class, x -> x != fields[0]);
        Dimension now = p.getDisplayPanel().getDisplayPanelSize();
        assertEquals(now.width + " " + now.height, fields[0].getText() + " " + fields[1].getText());
        edt(() -> {
            fields[0].setText("321");
            fields[1].setText("123");
        });
        // The confirming button reads "Enter". Afterwards the panel's preferred size must be
        // exactly 321 by 123.
        pressButton(op, "Enter");
        done.get(10, TimeUnit.SECONDS);
        assertEquals(new Dimension(321, 123), p.getDisplayPanel().getPreferredSize());
    }

    @Test
    public void printRendersTheDisplayThroughThePrintable() throws Exception {
        open(png);
        // The field is static, so it is cleared first to ensure the image read below came from
        // this print command.
        InteractionPane.print_awt_image = null;
        FutureTask<Void> done = clickLater("File", "Print...");
        // With no printer the job's print dialog may not show; answer it if it does.
        for (long end = System.currentTimeMillis() + 5000; !done.isDone() && System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && !before.contains(win))
                    edt(win::dispose);
        // By this point the command has ended or 5 seconds have passed. get waits up to another 10
        // seconds and rethrows any failure.
        done.get(10, TimeUnit.SECONDS);

        Image shown = InteractionPane.print_awt_image;
        // The captured image is printed by hand into a buffer through a default PageFormat, so the
        // page can be inspected without a printer.
        PrintHelper printable = new PrintHelper(shown);
        printable.setWidthAndHeight(shown.getWidth(null), shown.getHeight(null));
        PageFormat pf = new PageFormat();
        // The buffer covers the whole page in points. A new TYPE_INT_RGB buffer starts black
        // everywhere.
        BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // The printable has only page index 0. Index 1 reports NO_SUCH_PAGE.
        assertEquals(Printable.PAGE_EXISTS, printable.print(g, pf, 0));
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, pf, 1));
        g.dispose();
        // centred in the imageable area (from its origin), 20 to the right
        int x0 = (int) (pf.getImageableX() + (pf.getImageableWidth() - shown.getWidth(null)) / 2) + 20;
        // The default PageFormat is letter size with one-inch margins, giving an imageable area of
        // 468 by 648 at (72,72). For a 40-wide image, x0 = 72 + 214 + 20 = 306.
        int y0 = (int) (pf.getImageableY() + (pf.getImageableHeight() - shown.getHeight(null)) / 2);
        // Offsets (10,8) and (35,25) into the printed image must be red and white. The point two
        // pixels above and left of it must stay black, the colour of an untouched buffer.
        assertEquals(Color.red.getRGB(), page.getRGB(x0 + 10, y0 + 8));
        assertEquals(Color.white.getRGB(), page.getRGB(x0 + 35, y0 + 25));
        assertEquals(Color.black.getRGB(), page.getRGB(x0 - 2, y0 - 2));
    }

    @Test
    public void copyWorksWhileAnEmbeddedPaneIsOpen() throws Exception {
        InteractionPane[] embedded = new InteractionPane[1];
        // Building a pane registers it in the static pane list. Copy from the window must still
        // fill the shared buffer while this second pane exists.
        edt(() -> embedded[0] = new InteractionPane(new JPanel(), new JSplitPane(), new JToolBar()));
        try {
            open(png);
            edt(() -> p.getDisplayPanel().setSelection((Bitmap) p.getDisplayObjects().at(0)));
            click("Edit", "Copy");
            assertEquals(1, InteractionPane.getCutBuffer().size());
        } finally {
            // Removed so the extra pane does not stay registered and shift pane counts in later
            // tests, such as newWindowOpensAnotherWindow.
            InteractionPane.getInteractionPanes().remove(embedded[0]);
        }
    }

    @Test
    public void leavingThePanelWithADragDrawingChosenKeepsTheObjects() throws Exception {
        open(png);
        // With the drag-path tool active, a mouse exit without any press must neither add nor
        // remove objects.
        click("Create", "Path (Drag)");
        mouse(MouseEvent.MOUSE_EXITED, 10, 10, 0);
        assertEquals(1, p.getDisplayObjects().size());
    }

    @Test
    public void movingASelectionWhoseBoxWasClearedGivesTheMovedBox() throws Exception {
        open(png);
        Bitmap b = (Bitmap) p.getDisplayObjects().at(0);
        DisplayPanel dp = p.getDisplayPanel();
        edt(() -> {
            dp.setSelection(b);
            dp.clearSelectionsBox(); // as a rotate does
            dp.translateSelections(15, 5);
        });
        // After the move, the recomputed selection box must equal the moved bitmap's own box,
        // compared with zero tolerance.
        assertEquals(b.getBoundingBoxUpperLeftX(), dp.getSelectionsBox().getBoundingBoxUpperLeftX(), 0f);
        assertEquals(b.getBoundingBoxLowerRightY(), dp.getSelectionsBox().getBoundingBoxLowerRightY(), 0f);
    }

    @Test
    public void pageSetupTurnsCentimetresAndPointsIntoPixels() {
        // No dialog is used here, but the test still needs a display because setUp's assumption
        // covers every test and p comes from the window.
        PageSetupParams cm = new PageSetupParams(p, 850, 1100, 100f, 0x1);
        cm.setPageWidthXUnits(10f, false);
        assertEquals(394, cm.getImageWidthPixels());
        PageSetupParams pt = new PageSetupParams(p, 850, 1100, 100f, 0x2);
        pt.setPageHeightXUnits(144f, false);
        assertEquals(200, pt.getImageHeightPixels());
    }

    /** The Developer customizer takes New Window off the File menu, so this window has Standard only. */
    public static class StandardWindow extends IWApplicationCustom {
        /**
         * Replaces the default customizer list with a single StandardCustomizer built for the
         * given pane.
         */
        @Override
        public SList newCustomizers(InteractionPane pane) {
            SList customizers = new SList();
            customizers.add(new StandardCustomizer(pane));
            return customizers;
        }
    }

    @Test
    public void newWindowOpensAnotherWindow() throws Exception {
        IWApplicationCustom[] sw = new IWApplicationCustom[1];
        edt(() -> sw[0] = new StandardWindow());
        // Counted after the StandardWindow exists, so the expected +1 is the pane of the window
        // that New Window creates.
        int panes = InteractionPane.getInteractionPanes().size();
        JMenuItem it = item(sw[0].getJMenuBar(), "File", "New Window");
        // Clicked synchronously, since New Window opens no modal dialog.
        edt(() -> it.doClick(0));
        IWApplicationCustom w2 = null;
        for (Frame f : Frame.getFrames())
            if (f instanceof StandardWindow && f != sw[0] && f.isShowing())
                w2 = (IWApplicationCustom) f;
        assertNotNull(w2);
        assertEquals(panes + 1, InteractionPane.getInteractionPanes().size());
        // The frame search accepts only StandardWindow, so New Window must construct the same
        // class as the window it was chosen from.
        assertTrue(w2.getCustomizers().at(0) instanceof StandardCustomizer);
        // The new window's own File menu must offer New Window again.
        item(w2.getJMenuBar(), "File", "New Window");
    }

    @Test
    public void beanshellConsoleEvaluatesWhatIsTyped() throws Exception {
        // The viewport's view is the text component the user types into.
        Component text = p.getBeanshellConsole().getViewport().getView();
        // The window is raised and the console focused first. The loop below waits up to 5 seconds
        // for focus but goes on even if focus never comes.
        edt(() -> {
            w.toFront();
            text.requestFocus();
        });
        for (long end = System.currentTimeMillis() + 5000; !text.isFocusOwner() && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        p.enterBeanshellCommand("x = 3;");
        p.enterBeanshellCommand("x + 1;");
        // Evaluation is asynchronous, so the variable $1 is polled for up to 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; p.getInterpreterVariable("$1") == null && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        // assertEquals boxes 4 as an Integer, so the interpreter must return an Integer, not a
        // Long or a String.
        assertEquals(4, p.getInterpreterVariable("$1"));
        assertTrue(((JTextComponent) text).getText().contains("x + 1;"));
    }

    @Test
    public void developerCreatePathPointAndTextBitmap() throws Exception {
        click("Create", "Path (Drag)");
        mouse(MouseEvent.MOUSE_PRESSED, 10, 10, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 30, 20, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 50, 25, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 50, 25, 1);
        // Four events at three distinct positions must produce one path holding three points.
        assertEquals(1, p.getDisplayObjects().size());
        Path path = (Path) p.getDisplayObjects().at(0);
        assertEquals(3, path.getPoints().size());

        click("Create", "Point");
        // The Point tool acts on a click. The new point is appended at the back with exact
        // coordinates 70 and 40.
        mouse(MouseEvent.MOUSE_CLICKED, 70, 40, 1);
        Point point = (Point) p.getDisplayObjects().back();
        assertEquals(70, point.getXf(), 0f);
        assertEquals(40, point.getYf(), 0f);

        FutureTask<Void> done = clickLater("Create", "Text Bitmap");
        // The dialog is recognised by its PaintableTextPanel, and that panel's window is the
        // TextEntry itself.
        TextEntry entry = (TextEntry) SwingUtilities.getWindowAncestor(dialogWith(TextEntry.PaintableTextPanel.class));
        edt(() -> entry.setText("Hi"));
        pressButton(entry.getContentPane(), "Ok");
        done.get(10, TimeUnit.SECONDS);
        assertEquals(3, p.getDisplayObjects().size());
        Bitmap text = (Bitmap) p.getDisplayObjects().back();
        // Bounds rather than exact sizes are checked, because the rendered width of "Hi" depends
        // on the installed fonts.
        assertTrue(text.getWidth() > 0 && text.getWidth() < 100 && text.getHeight() < 50);
    }

    @Test
    public void modifyTranslateMovesTheSelection() throws Exception {
        open(png);
        IBoundingBox b = (IBoundingBox) p.getDisplayObjects().at(0);
        float x0 = b.getBoundingBoxUpperLeftX(), y0 = b.getBoundingBoxUpperLeftY();
        click("Modify", "Translate");
        // the first press selects, the second on the selection drags it
        mouse(MouseEvent.MOUSE_PRESSED, 10, 10, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 10, 10, 1);
        assertEquals(1, p.getDisplayPanel().getSelections().size());
        mouse(MouseEvent.MOUSE_PRESSED, 10, 10, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 20, 13, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, 25, 15, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 25, 15, 1);
        // The drag runs from (10,10) to (25,15), so the box moves by 15 and 5. The intermediate
        // drag point does not change the total.
        assertEquals(x0 + 15, b.getBoundingBoxUpperLeftX(), 0f);
        assertEquals(y0 + 5, b.getBoundingBoxUpperLeftY(), 0f);
        // A move must mark the pane dirty.
        assertTrue(p.isDirty());
    }

    @Test
    public void mouseModeShiftRightPressOnTheSelectionStartsScaling() throws Exception {
        open(png);
        click("Modify", "MouseMode");
        // The first press and release in MouseMode select the bitmap under (10,10).
        mouse(MouseEvent.MOUSE_PRESSED, 10, 10, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 10, 10, 1);
        DisplayPanel dp = p.getDisplayPanel();
        Bitmap b = (Bitmap) p.getDisplayObjects().at(0);
        assertTrue(dp.isSelected(b));
        long t = System.currentTimeMillis();
        // Shift is pressed before a right-button press that carries the Shift modifier. Both are
        // dispatched in one runnable, so no other event comes between them.
        KeyEvent shift = new KeyEvent(dp, KeyEvent.KEY_PRESSED, t, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        MouseEvent right = new MouseEvent(dp, MouseEvent.MOUSE_PRESSED, t,
                InputEvent.SHIFT_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON3);
        edt(() -> {
            dp.dispatchEvent(shift);
            dp.dispatchEvent(right);
        });
        assertTrue(dp.isSelected(b));
        // The right press must keep the selection and put the panel into selection-scale mode.
        assertEquals(DisplayPanel.sm_i_SELECTION_SCALE, dp.getActionMode());
    }

    @Test
    public void openingAMissingRecentFileShowsTheErrorAndTheWindowStays() throws Exception {
        File gone = new File(tmp.getRoot(), "gone.png");
        // A copy of the image is opened and then png, so both are in the recent list and png is
        // current.
        Files.copy(png.toPath(), gone.toPath());
        open(gone);
        open(png);
        // Deleted only after both files are in the recent list.
        assertTrue(gone.delete());
        // The recent entry is clicked through clickLater, since a missing file raises a modal
        // error dialog.
        FutureTask<Void> done = clickLater("File", gone.getPath());
        JOptionPane op = dialogWith(JOptionPane.class);
        assertEquals("File " + gone.getPath() + " not found for loading", op.getMessage());
        // Disposing the error dialog's window ends its modal wait, so the command can return.
        edt(() -> SwingUtilities.getWindowAncestor(op).dispose());
        done.get(10, TimeUnit.SECONDS);
        assertTrue(w.isShowing());
        // The failed load must leave the current file and the display as they were.
        assertEquals(png.getPath(), p.getFileName());
        assertEquals(1, p.getDisplayObjects().size());
    }

    @Test
    public void scanLoadsTheScannedImageInColour() throws Exception {
        // The property names the file the scan command loads. click is synchronous, so the scan
        // has finished before finally clears the property for later tests.
        System.setProperty("twain.scan.file", png.getPath());
        try {
            click("File", "Scan...");
        } finally {
            System.clearProperty("twain.scan.file");
        }
        assertEquals(1, p.getDisplayObjects().size());
        Bitmap b = (Bitmap) p.getDisplayObjects().at(0);
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        // The red pixel at (10,8) shows that the scan kept colour rather than converting the image
        // to grey.
        assertEquals(Color.red.getRGB(), b.getAwtImage2().getRGB(10, 8));
        // A freshly scanned image does not count as unsaved changes.
        assertFalse(p.isDirty());
    }

    @Test
    public void closeSavesTheDirtyBufferAndEmptiesTheWindow() throws Exception {
        open(png);
        // Marked dirty so Close asks whether to save.
        edt(() -> p.setDirty(true));
        // The file is deleted, so its reappearance proves Close wrote the buffer back to the
        // current file name.
        assertTrue(png.delete());
        FutureTask<Void> done = clickLater("File", "Close");
        JOptionPane op = dialogWith(JOptionPane.class);
        assertEquals("Save Current Changes?", op.getMessage());
        // Yes saves first. The window then empties its display and clears its file name.
        pressButton(op, "Yes");
        done.get(10, TimeUnit.SECONDS);
        assertTrue(png.isFile());
        assertEquals(0, p.getDisplayObjects().size());
        assertEquals(null, p.getFileName());
    }

    @Test
    public void executionSwitchesToTitleblockAndBackToDeveloper() throws Exception {
        click("Execution", "Titleblock");
        // Switching replaces the customizer at index 1, keeping the count at 2.
        assertEquals(2, w.getCustomizers().size());
        assertTrue(w.getCustomizers().at(1) instanceof TB_Customizer);
        click("Execution", "Developer Code");
        assertEquals(2, w.getCustomizers().size());
        assertTrue(w.getCustomizers().at(1) instanceof DeveloperCustomizer);
        // the Developer menus work again
        click("Create", "Point");
        // Create > Point must be found again and must set the panel's action mode, which is
        // expected to read 4.
        assertEquals(4, p.getDisplayPanel().getActionMode());
    }

    @Test
    public void exitSavesTheGuiStateAndTheNextStartRestoresIt() throws Exception {
        // The child JVMs get their own home folder, separate from the one this class installed.
        File childHome = tmp.newFolder("home");
        // The first child opens png and leaves through File > Exit. child() requires exit code 0.
        String out = child(childHome, "exit", png.getPath());
        assertTrue(out, new File(childHome, "ppd_gui_state.xml").isFile());
        out = child(childHome, "restore");
        // The second child prints the restored recent list and the text of the menu entry for its
        // first path. Both must show the png path.
        assertTrue(out, out.contains("MRU [" + png.getPath() + "] menu " + png.getPath()));
    }

    /** Runs Child in a new JVM with this home directory; returns its output once it ended with 0. */
    private String child(File home, String... args) throws Exception {
        // Uses the running JVM's java binary, class path and library path, with user.home set to
        // the given folder. Child's arguments follow the class name.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home.getPath(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-cp", System.getProperty("java.class.path"), Child.class.getName()));
        cmd.addAll(Arrays.asList(args));
        File log = tmp.newFile();
        // stdout and stderr both go to a temp file, so the child can never block on a full pipe.
        Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        try {
            assertTrue("child still running", proc.waitFor(60, TimeUnit.SECONDS));
            String out = new String(Files.readAllBytes(log.toPath()));
            // The child's log is the failure message, so a non-zero exit shows what the child
            // printed.
            assertEquals(out, 0, proc.exitValue());
            return out;
        } finally {
            // In finally, this kills a child still running after the timeout. On a process that
            // has ended it changes nothing.
            proc.destroyForcibly();
        }
    }

    /**
     * "exit FILE": starts the window, opens FILE and ends through File > Exit (System.exit).
     * "restore": starts the window and prints the recent files it restored.
     */
    public static class Child {
        public static void main(String[] a) throws Exception {
            IWApplicationCustom[] w = new IWApplicationCustom[1];
            // The window is built on the event thread and restores any saved state from the home
            // given on the command line.
            SwingUtilities.invokeAndWait(() -> w[0] = new IWApplicationCustom());
            JMenuBar mb = w[0].getJMenuBar();
            if (a[0].equals("exit")) {
                // The file is loaded directly, without a dialog, so it enters the recent list.
                SwingUtilities.invokeAndWait(() -> w[0].getInteractionPane().FileLoad(a[1], false));
                JMenuItem exit = item(mb, "File", "Exit");
                SwingUtilities.invokeAndWait(() -> exit.doClick(0));
                // Reached only if Exit returned without ending the JVM. Code 3 then makes the
                // parent's exit-code check fail.
                System.exit(3);
            }
            // Any first argument other than "exit" takes this branch. item throws unless the File
            // menu has an entry titled with the first restored path.
            JMenuItem entry = item(mb, "File", (String) w[0].getMRUFiles().at(0));
            System.out.println("MRU " + Collections.list(w[0].getMRUFiles().elements()) + " menu " + entry.getText());
            // An explicit exit is needed because the open window keeps the event thread, and with
            // it the JVM, alive.
            System.exit(0);
        }
    }
}
