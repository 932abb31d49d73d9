/*
 * Drives the ScanScribe05 customizer end to end through a real application window and checks the
 * controller's object lists, selection and action state after each step. Each test gets a fresh
 * window and temporary folder, engages the customizer from the Execution menu in setUp, and then
 * acts only as a user would: menus, file and option dialogs, popup menus, synthesized mouse, pen
 * and key events, or a transfer handed to the panel. The helpers are layered. edt runs work on the
 * event dispatch thread, and find and popups search component trees. dialogWith polls for a dialog
 * that a command launched through later has left open. mouse, drag, tap, stroke and polygon send
 * events in screen points, and at and z produce those points from image points. The fields w, p
 * and c are shared by every helper and reset per test, and tearDown disposes every window the test
 * opened.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import static org.junit.Assert.*;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * ScanScribe05 (scanscribe_05) as a user drives it in the main window: engaged from Developer's
 * Execution menu, menu items clicked through the real menu bar, file dialogs answered, mouse, pen
 * and key events sent to the display panel, on an image made here (white with black blocks at
 * (20,20) 30x20, (120,80) 40x30 and (70,20) 10x10). Needs a display (xvfb-run); skipped when headless.
 */
public class Ss05Test {
    /**
     * One folder for the whole class becomes user.home, so anything the application reads or
     * writes under the home directory stays in a folder JUnit deletes after the class.
     */
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    /**
     * A fresh folder per test holds the generated in.png and any files the save tests write.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The home directory in force before setHome, put back by restoreHome.
     */
    private static String oldHome;
    /**
     * The ClassRule has already created the folder when this runs, and it runs before any setUp,
     * so every window built in setUp sees the replaced home.
     */
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    /**
     * Windows already open before this test; tearDown keeps them and dialogWith ignores them, so
     * only windows this test created are disposed or searched.
     */
    private final List<Window> before = new ArrayList<Window>();
    /**
     * The window the helpers act on; the two-window test swaps it briefly so a click reaches the
     * second window's menus.
     */
    private IWApplicationCustom w;
    private InteractionPane p;
    /**
     * Read after engaging, so it is the controller the Execution menu item left on the pane; the
     * cast fails with a ClassCastException if engaging did not install an ss05_Controller.
     */
    private ss05_Controller c;
    private File png;

    @Before
    public void setUp() throws Exception {
        // A headless environment skips each test instead of failing it, since JFrame and Robot
        // need a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The snapshot is taken before any window is created here, so it excludes the window this
        // test makes.
        before.addAll(Arrays.asList(Window.getWindows()));
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white); g.fillRect(0, 0, 200, 150);
        // The small block at (70,20) lies right of the first block's box (x 20 to 50), close
        // enough that the lasso test can put it inside a selection's bounds without enclosing it.
        g.setColor(Color.black); g.fillRect(20, 20, 30, 20); g.fillRect(120, 80, 40, 30); g.fillRect(70, 20, 10, 10);
        g.dispose();
        png = new File(tmp.getRoot(), "in.png");
        ImageIO.write(img, "png", png);
        // Swing components are built on the event dispatch thread; edt waits, so w is set when
        // this returns.
        edt(() -> w = new IWApplicationCustom());
        p = w.getInteractionPane();
        click("Execution", "ScanScribe05");
        c = (ss05_Controller) p.getController();
    }

    @After
    public void tearDown() throws Exception {
        // Runs on the event dispatch thread and also disposes dialogs and the second test window,
        // anything absent from the before snapshot.
        edt(() -> { for (Window win : Window.getWindows()) if (!before.contains(win)) win.dispose(); });
    }

    /**
     * invokeAndWait throws an Error when called from the dispatch thread itself, so that case runs
     * the task inline.
     */
    static void edt(Runnable r) throws Exception { if (SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeAndWait(r); }

    /**
     * Looks through every top-level menu with this title and returns the first item with matching
     * text, searching submenus as well; throws an AssertionError naming both texts when none
     * matches, which lets a test assert an item exists without clicking it.
     */
    JMenuItem item(String menu, String text) {
        JMenuBar mb = w.getJMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++) {
            JMenu m = mb.getMenu(i);
            // getMenu returns null for a bar component that is not a JMenu, such as the mode
            // button the last test looks for, so those are skipped.
            if (m == null || !m.getText().equals(menu)) continue;
            // find descends into nested JMenus through their menu components, so items in submenus
            // such as Sharpen/Blur amount are found too.
            JMenuItem it = find(m.getPopupMenu(), JMenuItem.class, x -> text.equals(x.getText()));
            if (it != null) return it;
        }
        throw new AssertionError("no menu item " + menu + " > " + text);
    }

    /** Opens the menu first, as a user does, so its menu listeners run, then clicks the item. */
    void click(String menu, String text) throws Exception { openMenu(menu); JMenuItem it = item(menu, text); edt(() -> it.doClick(0)); }
    /**
     * Selecting and then deselecting the menu fires its menu listeners without leaving its popup
     * showing, which is what click relies on before looking up an item.
     */
    void openMenu(String menu) throws Exception {
        JMenuBar mb = w.getJMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++)
            if (mb.getMenu(i) != null && mb.getMenu(i).getText().equals(menu)) {
                JMenu m = mb.getMenu(i);
                edt(() -> { m.setSelected(true); m.setSelected(false); });
            }
    }
    /**
     * Queues the task and returns at once, so the test thread stays free to answer a modal dialog
     * the command opens; get on the returned task then waits for the command and rethrows its
     * failure as an ExecutionException.
     */
    FutureTask<Void> later(Runnable r) { FutureTask<Void> done = new FutureTask<Void>(r, null); SwingUtilities.invokeLater(done); return done; }

    /**
     * Depth-first search that returns the first match in pre-order, the starting component
     * included; the casts follow the isInstance check.
     */
    @SuppressWarnings("unchecked")
    static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test((T) c)) return (T) c;
        // A JMenu keeps its items in its popup, not among its own components, so its menu
        // components are searched instead.
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : kids) { T t = find(child, type, test); if (t != null) return t; }
        return null;
    }
    <T> T dialogWith(Class<T> type) throws Exception {
        // Polls every 50 ms for up to 15 seconds over showing dialogs that were not open before
        // the test and returns the first component of the type in any of them.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && !before.contains(win)) {
                    T t = find(win, type, x -> true);
                    if (t != null) return t;
                }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }
    /**
     * Approving the chooser closes it and hands the file back to the waiting command; the wait of
     * up to 30 seconds means the command's effects are in place, or its exception thrown, before
     * the test goes on.
     */
    void answerFileDialog(FutureTask<Void> command, File f) throws Exception {
        JFileChooser fc = dialogWith(JFileChooser.class);
        edt(() -> { fc.setSelectedFile(f); fc.approveSelection(); });
        command.get(30, TimeUnit.SECONDS);
    }
    /**
     * Unlike click this does not open the File menu first; the item is clicked through later
     * because the command blocks in its file dialog.
     */
    void menuFile(String text, File f) throws Exception { JMenuItem it = item("File", text); answerFileDialog(later(() -> it.doClick(0)), f); }

    /**
     * Events go straight to the display panel through dispatchEvent on the dispatch thread. Press
     * and drag events carry BUTTON1_DOWN_MASK on top of mods, so handlers that read the modifiers
     * see the left button held, while release and click events carry only mods.
     */
    void mouse(int id, int x, int y, int mods) throws Exception {
        DisplayPanel dp = p.getDisplayPanel();
        boolean up = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED;
        MouseEvent e = new MouseEvent(dp, id, System.currentTimeMillis(), mods | (up ? 0 : InputEvent.BUTTON1_DOWN_MASK), x, y, 1, false, MouseEvent.BUTTON1);
        edt(() -> dp.dispatchEvent(e));
    }
    /**
     * Takes x,y pairs in screen points: the first is the press, each later pair a drag step, and
     * the last pair also the release; drag(0, at(10, 10, 40, 30, 60, 50)) presses at (10,10),
     * drags to (40,30) then (60,50) and releases at (60,50), each value scaled by the zoom.
     */
    void drag(int mods, int... xy) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], mods);
        for (int i = 2; i < xy.length; i += 2) mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], mods);
        mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], mods);
    }
    /**
     * Press, release and click at one point, with no movement between them.
     */
    void tap(int x, int y) throws Exception { mouse(MouseEvent.MOUSE_PRESSED, x, y, 0); mouse(MouseEvent.MOUSE_RELEASED, x, y, 0); mouse(MouseEvent.MOUSE_CLICKED, x, y, 0); }

    /**
     * Width from the bounding box corners, in image units rather than screen pixels.
     */
    static float wd(BitmapObject b) { return b.getBoundingBoxLowerRightX() - b.getBoundingBoxUpperLeftX(); }
    static float ht(BitmapObject b) { return b.getBoundingBoxLowerRightY() - b.getBoundingBoxUpperLeftY(); }
    /**
     * Image units to screen points through the panel zoom, rounded; at zoom 1.5 image x 75 becomes
     * 112.5, which Math.round makes 113.
     */
    int z(float v) { return Math.round(v * p.getDisplayPanel().getZoom()); }
    /**
     * Opens in.png through the File Open item and its file chooser.
     */
    void open() throws Exception { menuFile("Open", png); }
    /** Screen points for image points. */
    int[] at(int... xy) { int[] r = new int[xy.length]; for (int i = 0; i < xy.length; i++) r[i] = z(xy[i]); return r; }
    /**
     * Fails unless exactly one object is selected.
     */
    BitmapObject sel() { assertEquals(1, c.getSelectedObjects().size()); return (BitmapObject) c.getSelectedObjects().at(0); }
    /** The selected object is a piece split off the image holding just this block. */
    BitmapObject selectedBlock(int x, int y, int w, int h) {
        BitmapObject b = sel();
        // A piece split from the whole image leaves exactly two primary objects, and the selected
        // one must be among them.
        assertEquals(2, c.getPrimaryObjects().size());
        assertTrue(c.getPrimaryObjects().contains(b));
        // Position is allowed 1.5 units of slack either way.
        assertEquals(x, b.getBoundingBoxUpperLeftX(), 1.5f);
        assertEquals(y, b.getBoundingBoxUpperLeftY(), 1.5f);
        // The piece may extend past the block by less than 20 units; for the 30x20 block any width
        // from 30 up to just under 50 passes.
        assertTrue(wd(b) >= w && wd(b) < w + 20);
        assertTrue(ht(b) >= h && ht(b) < h + 20);
        // The expected action state depends on the mode: 100 in InkScribe mode, 2 otherwise.
        assertEquals(c.getScanScribeOrInkScribeMode() == ss05_Controller.INKSCRIBE_GUI_MODE ? 100 : 2, c.getActionState());
        return b;
    }
    void polygon(int... xy) throws Exception {
        // a double click starts the polygon, a click adds each vertex, a double click ends it
        tap(z(xy[0]), z(xy[1]));
        for (int i = 0; i < xy.length; i += 2) tap(z(xy[i]), z(xy[i + 1]));
        tap(z(xy[xy.length - 2]), z(xy[xy.length - 1]));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void engagedFromDeveloperOpensAnImageAsOneTransparentBackgroundObject() throws Exception {
        // Engaging puts the ScanScribe05 customizer at index 1 of the window's customizer list,
        // and cz relies on the same index.
        assertTrue(w.getCustomizers().at(1) instanceof ss05_Customizer);
        assertSame(c, p.getController());
        // item throws when the Window menu lacks the entry, so this checks it exists without
        // clicking it.
        item("Window", "Delete Current Window");
        open();
        // The opened file arrives as one primary object covering the full 200x150 image.
        assertEquals(1, c.getPrimaryObjects().size());
        BitmapObject b = (BitmapObject) c.getPrimaryObjects().at(0);
        assertTrue(p.getDisplayObjects().contains(b));
        assertEquals(200, wd(b), 1f);
        assertEquals(150, ht(b), 1f);
        // Pixel (5,5) is white in the file, and its alpha of 0 shows the background made
        // transparent on opening.
        assertEquals(0, alpha(b, 5, 5));
        // The buffer takes the opened file's path as its name.
        assertEquals(png.getPath(), c.getCurrentWindowBuffer().getBufferName());
        assertEquals(0, c.getActionState());
    }

    @Test
    public void rectangleDragSelectsTheBlockItEncloses() throws Exception {
        open();
        // The rectangle from (10,10) to (60,50) holds the block spanning (20,20) to (50,40) and
        // stops short of the small block, which starts at x 70.
        drag(0, at(10, 10, 40, 30, 60, 50));
        selectedBlock(20, 20, 30, 20);
    }

    @Test
    public void lassoSelectsTheBlockItEncirclesButNotOneElseInItsBounds() throws Exception {
        open();
        // around the block at (20,20) with a thin spike along the top past the small block at (70,20)
        drag(0, at(15, 15, 50, 14, 85, 12, 85, 17, 60, 18, 60, 45, 35, 46, 15, 45, 14, 30, 15, 16));
        selectedBlock(20, 20, 30, 20);
    }

    @Test
    public void clickedPolygonSelectsTheBlockInside() throws Exception {
        open();
        // The polygon spans x 110 to 170 and y 70 to 120, around the block spanning (120,80) to
        // (160,110).
        polygon(110, 70, 170, 70, 170, 120, 110, 120);
        selectedBlock(120, 80, 40, 30);
    }

    @Test
    public void dragMovesTheSelectionAndUndoRedoTakeItBackAndForth() throws Exception {
        open();
        BitmapObject whole = (BitmapObject) c.getPrimaryObjects().at(0);
        drag(0, at(10, 10, 40, 30, 60, 50));
        BitmapObject b = selectedBlock(20, 20, 30, 20);
        // Pressing inside the selected block at (30,30) and releasing at (70,60) moves it by
        // (40,30), so its upper left goes from (20,20) to (60,50).
        drag(0, at(30, 30, 50, 40, 70, 60));
        assertEquals(60, b.getBoundingBoxUpperLeftX(), 1.5f);
        assertEquals(50, b.getBoundingBoxUpperLeftY(), 1.5f);

        click("Edit", "Undo");
        // the move and the split are undone: the block is back inside the whole image
        assertEquals(20, b.getBoundingBoxUpperLeftX(), 1.5f);
        // The primary list holds only the whole image again, the same object that was there before
        // the split.
        assertEquals(Arrays.asList(whole), Collections.list(c.getPrimaryObjects().elements()));
        click("Edit", "Redo");
        assertEquals(60, b.getBoundingBoxUpperLeftX(), 1.5f);
        // Redo reapplies both the split and the move, with b back among the two primary objects.
        assertEquals(2, c.getPrimaryObjects().size());
        assertTrue(c.getPrimaryObjects().contains(b));
    }

    @Test
    public void clickSelectsAnObjectOnceItStandsApart() throws Exception {
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        BitmapObject b = sel();
        drag(0, at(30, 30, 50, 40, 70, 60));
        // (100,5) is transparent background away from any block, so tapping there clears the
        // selection.
        tap(z(100), z(5));
        assertEquals(0, c.getSelectedObjects().size());
        assertEquals(0, c.getActionState());
        // The moved block now spans x 60 to 90 and y 50 to 70, so (75,65) lands on it.
        tap(z(75), z(65));
        assertSame(b, sel());
        // a click on empty space drops it again
        tap(z(100), z(5));
        assertEquals(0, c.getSelectedObjects().size());
    }

    @Test
    public void saveAsSvgAndHtmlThenOpenTheSvgAgain() throws Exception {
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        drag(0, at(30, 30, 50, 40, 70, 60));
        File svg = new File(tmp.getRoot(), "out.svg"), html = new File(tmp.getRoot(), "out.html");
        // The file name's extension is the only difference between this save and the next one, and
        // the svg file must hold an svg element while the html page must also embed a data:image
        // URL.
        menuFile("SaveAs...", svg);
        // Saving as svg clears the dirty flag and renames the buffer after the file.
        assertFalse(c.getCurrentWindowBuffer().isDirty());
        assertEquals(svg.getPath(), c.getCurrentWindowBuffer().getBufferName());
        menuFile("SaveAs...", html);
        // The svg file is read after the html save, so the second save must have left it in place.
        String text = new String(java.nio.file.Files.readAllBytes(svg.toPath()));
        assertTrue(text, text.contains("<svg"));
        String page = new String(java.nio.file.Files.readAllBytes(html.toPath()));
        assertTrue(page, page.contains("<svg") && page.contains("data:image/"));

        // html is written only; the svg is read back
        menuFile("Open", svg);
        // Reopening the svg gives two objects, and the smallest upper-left x over both must be 60,
        // where the block was moved to.
        assertEquals(2, c.getPrimaryObjects().size());
        float minX = 1e9f;
        for (Object o : Collections.list(c.getPrimaryObjects().elements()))
            minX = Math.min(minX, ((BitmapObject) o).getBoundingBoxUpperLeftX());
        assertEquals(60, minX, 1.5f);
        // The Window menu lists the reopened buffer by its path; item throws if it is absent.
        item("Window", svg.getPath());
    }

    /**
     * The customizer at index 1, as the first test checks.
     */
    ss05_Customizer cz() { return (ss05_Customizer) w.getCustomizers().at(1); }
    /**
     * The ARGB value of the object's own bitmap at (x,y), alpha in the top byte.
     */
    static int px(BitmapObject b, int x, int y) { return b.getBitmap().getBufferedImage().getRGB(x, y); }
    /**
     * Clicks the first button with this exact text anywhere under the given component, failing
     * with the text as message when none exists.
     */
    void pressButton(Component in, String text) throws Exception {
        AbstractButton bt = find(in, AbstractButton.class, x -> text.equals(x.getText()));
        assertNotNull(text, bt);
        edt(() -> bt.doClick(0));
    }

    BitmapObject only() { assertEquals(1, c.getPrimaryObjects().size()); return (BitmapObject) c.getPrimaryObjects().at(0); }
    /** The object's own image pixel (its bitmap starts at the object's upper left). */
    static int alpha(BitmapObject b, int x, int y) { return px(b, x, y) >>> 24; }
    /**
     * Presses the named button in the window of the first new option pane found, then waits up to
     * 10 seconds for the command that opened it.
     */
    void answer(FutureTask<Void> command, String button) throws Exception {
        pressButton(SwingUtilities.getWindowAncestor(dialogWith(JOptionPane.class)), button);
        command.get(10, TimeUnit.SECONDS);
    }
    /**
     * Uses the first rotate-scale rectangle in the controller's list and returns its handle with
     * the given role, throwing if no handle has it.
     */
    RotateScaleDragRectangle.RSDragRectangleElement handle(int role) {
        RotateScaleDragRectangle r = (RotateScaleDragRectangle) c.m_dl_rotate_scale_drag_rectangle_list.at(0);
        for (Object o : Collections.list(r.getHandleList().elements()))
            if (((RotateScaleDragRectangle.RSDragRectangleElement) o).getRole() == role) return (RotateScaleDragRectangle.RSDragRectangleElement) o;
        throw new AssertionError("no handle " + role);
    }

    @Test
    public void restoreUnprocessedAndApplyFgBgProcessingToggleTheTransparentBackground() throws Exception {
        open();
        assertEquals(0, alpha(only(), 5, 5));
        click("Edit", "Restore Unprocessed Image");
        // Restoring the unprocessed image makes the white background opaque again, with (30,30)
        // inside the first block still solid black.
        assertEquals(255, alpha(only(), 5, 5));
        assertEquals(0xff000000, px(only(), 30, 30));
        click("Edit", "Apply FG/BG Image Processing");
        // Reapplying the processing clears the background's alpha while the block stays opaque
        // black.
        assertEquals(0, alpha(only(), 5, 5));
        assertEquals(0xff000000, px(only(), 30, 30));
    }

    @Test
    public void sharpenBlurAmountBlursTheImageAndUndoTakesItBack() throws Exception {
        open();
        openMenu("Edit");
        // The item sits in a submenu, found because find descends into nested menus; the Edit menu
        // is opened first as click does.
        JMenuItem maxBlur = item("Edit", "Max Blur"); // in the Sharpen/Blur amount submenu
        // Max Blur asks a question through an option pane, answered Yes from the test thread while
        // the menu action waits on the dispatch thread.
        answer(later(() -> maxBlur.doClick(0)), "Yes");
        int edge = px(only(), 19, 30);
        // (19,30) is one pixel left of the block's edge at x 20; after blurring, its low byte must
        // be above 0 and below 0xf0, neither black nor white.
        assertTrue(Integer.toHexString(edge), (edge & 0xff) > 0 && (edge & 0xff) < 0xf0);
        // The submenu's label shows the chosen amount.
        assertEquals("  -Sharpen/Blur amount:    Max Blur", cz().m_sharpen_blur_amount_submenu.getText());
        click("Edit", "Undo");
        // Undo brings back the sharp edge: white at x 19 and black at x 21.
        assertEquals(0xffffff, px(only(), 19, 30) & 0xffffff);
        assertEquals(0xff000000, px(only(), 21, 30));
    }

    @Test
    public void keystoneUnwarpWithAMovedCornerWarpsTheImageAndUndoes() throws Exception {
        open();
        BitmapObject before = only();
        // All 200x150 pixels, row by row with a scan width of 200, to compare against the result
        // later.
        int[] orig = before.getBitmap().getBufferedImage().getRGB(0, 0, 200, 150, null, 0, 200);
        click("Edit", "Keystone Unwarp");
        // Keystone Unwarp puts the controller into action state 14, which dragging a corner must
        // keep.
        assertEquals(14, c.getActionState());
        // drag the upper left corner of the pink quadrilateral inward
        drag(0, 50, 50, 60, 55, 70, 60);
        assertEquals(14, c.getActionState());
        // The button is looked up anywhere in the main window.
        pressButton(w, "Perform Keystone correction");
        assertEquals(0, c.getActionState());
        BitmapObject after = only();
        // The correction replaces the object instead of editing it in place, and undo must give
        // back the very same original.
        assertNotSame(before, after);
        BufferedImage im = after.getBitmap().getBufferedImage();
        int[] now = im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
        assertFalse(Arrays.equals(orig, now));
        click("Edit", "Undo");
        assertSame(before, only());
    }

    @Test
    public void rotateScaleGroupHandleScalesTheSelection() throws Exception {
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        BitmapObject b = sel();
        float w0 = wd(b), h0 = ht(b);
        click("Edit", "Rotate/Scale Group");
        // Rotate/Scale Group puts the controller into action state 9, kept through the handle
        // drag.
        assertEquals(9, c.getActionState());
        RotateScaleDragRectangle.RSDragRectangleElement br = handle(RotateScaleDragRectangle.ROLE_BR_BOX);
        // The handle's position is in image units, so it is scaled to screen points before the
        // press.
        int x = z(br.getXf()), y = z(br.getYf());
        // Drags the lower-right box handle 20 image units right and 10 down, in two steps.
        drag(0, x, y, x + z(10), y + z(5), x + z(20), y + z(10));
        assertEquals(9, c.getActionState());
        // Width must grow by more than 5 and height by more than 3; the message shows the size
        // actually reached.
        assertTrue(wd(b) + "x" + ht(b), wd(b) > w0 + 5 && ht(b) > h0 + 3);
        click("Edit", "Undo");
        assertEquals(w0, wd(b), 1f);
    }

    /** Right-presses on a selected object and clicks this item of the popup menu that shows. */
    void popup(int x, int y, String text) throws Exception {
        // The press carries BUTTON3_DOWN_MASK with the popup-trigger flag set, which is what opens
        // the panel's popup menu.
        DisplayPanel dp = p.getDisplayPanel();
        MouseEvent e = new MouseEvent(dp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3);
        edt(() -> dp.dispatchEvent(e));
        JMenuItem[] it = { null };
        // Searches every window because the showing popup can sit inside the main window's layers
        // or in a window of its own.
        edt(() -> { for (Window win : Window.getWindows()) for (JPopupMenu pm : popups(win)) if (it[0] == null) it[0] = find(pm, JMenuItem.class, m -> text.equals(m.getText())); });
        assertNotNull(text, it[0]);
        // A disabled item would do nothing when clicked, so it is checked first.
        assertTrue(text, it[0].isEnabled());
        edt(() -> it[0].doClick(0));
        // A release finishes the right press so the panel does not stay in mid-press.
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0);
    }
    /**
     * Collects every showing popup menu anywhere under the container, nested ones included.
     */
    static List<JPopupMenu> popups(Container c) {
        List<JPopupMenu> r = new ArrayList<JPopupMenu>();
        if (c instanceof JPopupMenu && c.isShowing()) r.add((JPopupMenu) c);
        for (Component k : c.getComponents())
            if (k instanceof Container) r.addAll(popups((Container) k));
        return r;
    }

    @Test
    public void popupGroupMakesACompositeOfTheSelectionAndUndoDropsIt() throws Exception {
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        drag(0, at(30, 30, 50, 40, 70, 60));
        click("Edit", "Select All");
        assertEquals(2, c.getSelectedObjects().size());
        // Before grouping, no composite stands for the two selected objects.
        assertNull(c.returnExistingCompositeObjectRepresentingObjects(c.getSelectedObjects()));
        // (75,65) is on the moved block, so the popup opens over a selected object.
        popup(z(75), z(65), "Group");
        assertNotNull(c.returnExistingCompositeObjectRepresentingObjects(c.getSelectedObjects()));
        click("Edit", "Undo");
        assertNull(c.returnExistingCompositeObjectRepresentingObjects(c.getSelectedObjects()));
    }

    @Test
    public void popupSendToBackAndBringToFrontReorderTheObjects() throws Exception {
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        BitmapObject b = sel();
        drag(0, at(30, 30, 50, 40, 70, 60));
        // After the split the remainder is at index 0 and the piece at index 1.
        assertEquals(1, c.getPrimaryObjects().indexOf(b));
        popup(z(75), z(65), "Send To Back");
        assertEquals(0, c.getPrimaryObjects().indexOf(b));
        // The display list is reordered along with the primary list.
        assertEquals(0, p.getDisplayObjects().indexOf(b));
        popup(z(75), z(65), "Bring To Front");
        assertEquals(1, c.getPrimaryObjects().indexOf(b));
        // Bring To Front makes the object the last entry of the display list.
        assertEquals(p.getDisplayObjects().size() - 1, p.getDisplayObjects().indexOf(b));
    }

    /**
     * KEY_TYPED events must carry VK_UNDEFINED as their key code and the character itself, or the
     * KeyEvent constructor throws.
     */
    void type(Component to, String text) throws Exception {
        for (char ch : text.toCharArray()) {
            KeyEvent k = new KeyEvent(to, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch);
            edt(() -> to.dispatchEvent(k));
        }
    }

    @Test
    public void textButtonThenAPressStartsTextThatEnterTextMakesAnObject() throws Exception {
        open();
        pressButton(w, "Text");
        // The Text button puts the controller into action state 16, and a tap on the canvas then
        // moves it to 8.
        assertEquals(16, c.getActionState());
        tap(z(150), z(20));
        assertEquals(8, c.getActionState());
        type(c.getInvisibleOverlayTextEntryPane(), "Hi");
        assertEquals("Hi", c.getInvisibleOverlayTextEntryPane().getText());
        pressButton(w, "Enter text");
        assertEquals(0, c.getActionState());
        assertEquals(2, c.getPrimaryObjects().size());
        // The new text object is appended after the image, at index 1.
        TextStringBitmapObject t = (TextStringBitmapObject) c.getPrimaryObjects().at(1);
        assertEquals("Hi", t.getAttributedText().m_str_chars);
        // The text's left edge is allowed 8 units of slack from where the tap landed.
        assertEquals(150, t.getBoundingBoxUpperLeftX(), 8f);
        assertTrue(p.getDisplayObjects().contains(t));
    }

    /** Items of the popup menus showing now. */
    List<String> shownPopupItems() throws Exception {
        List<String> r = new ArrayList<String>();
        // Collects the texts of items directly in each showing popup; items of nested submenus are
        // not included.
        edt(() -> { for (Window win : Window.getWindows()) for (JPopupMenu pm : popups(win)) for (Component k : pm.getComponents()) if (k instanceof JMenuItem) r.add(((JMenuItem) k).getText()); });
        return r;
    }
    /**
     * Clicks a showing popup item by its text without first sending a mouse press, unlike popup,
     * and without checking that it is enabled.
     */
    void clickShown(String text) throws Exception {
        JMenuItem[] it = { null };
        edt(() -> { for (Window win : Window.getWindows()) for (JPopupMenu pm : popups(win)) if (it[0] == null) it[0] = find(pm, JMenuItem.class, m -> text.equals(m.getText())); });
        assertNotNull(text, it[0]);
        edt(() -> it[0].doClick(0));
    }
    /**
     * The 5 ms pauses give successive pen events later timestamps, since each event is stamped
     * with the current time.
     */
    void stroke(int... xy) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1], 0);
        for (int i = 2; i < xy.length; i += 2) { Thread.sleep(5); mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], 0); }
        Thread.sleep(5);
        mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1], 0);
    }

    /** A back-and-forth scribble over this box, points every few pixels. */
    int[] scribble(int x0, int y0, int x1, int y1, int passes) {
        List<Integer> r = new ArrayList<Integer>();
        for (int i = 0; i <= passes; i++) {
            int y = y0 + (y1 - y0) * i / passes;
            for (int k = 0; k <= 8; k++) {
                int x = i % 2 == 0 ? x0 + (x1 - x0) * k / 8 : x1 - (x1 - x0) * k / 8;
                if (k > 0 || i == 0) { r.add(z(x)); r.add(z(y)); }
            }
        }
        int[] a = new int[r.size()];
        for (int i = 0; i < a.length; i++) a[i] = r.get(i);
        return a;
    }

    void inkMode() throws Exception {
        // Switching to InkScribe mode through the Options menu leaves the controller in action
        // state 100.
        click("Options", "Goto InkScribe UI mode");
        assertEquals(ss05_Controller.INKSCRIBE_GUI_MODE, c.getScanScribeOrInkScribeMode());
        assertEquals(100, c.getActionState());
    }

    /** Pen-encircles the block at (120,80) and answers the Select? popup. */
    void encircleAndSelect() throws Exception {
        // The closed loop spans x 112 to 172 and y 70 to 125 and ends next to its start, around
        // the block spanning (120,80) to (160,110); the only popup item it must raise is Select?.
        stroke(at(115, 72, 140, 70, 165, 72, 172, 100, 165, 117, 140, 125, 115, 117, 112, 90, 115, 73));
        assertEquals(Arrays.asList("Select?"), shownPopupItems());
        clickShown("Select?");
    }

    @Test
    public void penModeOpenStrokeBecomesInk() throws Exception {
        open();
        inkMode();
        // An open stroke that encloses nothing must stay as ink, a new primary object at index 1,
        // with nothing selected.
        stroke(at(100, 20, 110, 22, 120, 25, 130, 30, 140, 32, 150, 35));
        assertEquals(100, c.getActionState());
        assertEquals(2, c.getPrimaryObjects().size());
        Object ink = c.getPrimaryObjects().at(1);
        assertTrue(ink.toString(), ink instanceof com.cymelia.parc.pda.geometry.PenPath || ink instanceof com.cymelia.parc.pda.tokens.PenStroke);
        assertEquals(0, c.getSelectedObjects().size());
        // and back to the mouse mode
        click("Options", "Goto ScanScribe UI mode");
        assertEquals(ss05_Controller.SCANSCRIBE_GUI_MODE, c.getScanScribeOrInkScribeMode());
    }

    @Test
    public void penModeEncircleSelectsThenTheCommandMenuDuplicates() throws Exception {
        open();
        inkMode();
        encircleAndSelect();
        selectedBlock(120, 80, 40, 30);
        // After selecting, the popup offers only Cmds?, which opens the command menu whose items
        // are checked next.
        assertEquals(Arrays.asList("Cmds?"), shownPopupItems());
        clickShown("Cmds?");
        assertTrue(shownPopupItems().containsAll(Arrays.asList("Cut", "Copy", "Duplicate", "Group", "Beautify")));
        BitmapObject b = sel();
        clickShown("Duplicate");
        // Duplicate adds a third object and selects the copy instead of b.
        assertEquals(3, c.getPrimaryObjects().size());
        assertNotSame(b, sel());
        assertTrue(c.getPrimaryObjects().contains(sel()));
    }

    @Test
    public void penModeScratchOutOverAnObjectOffersDeleteAndDeletes() throws Exception {
        open();
        inkMode();
        encircleAndSelect();
        BitmapObject b = sel();
        // Tapping empty space clears the selection, so the scratch-out starts with nothing
        // selected.
        tap(z(100), z(5));
        assertEquals(0, c.getSelectedObjects().size());
        Thread.sleep(700); // a scratch-out needs the pen up a while before it
        // The scribble runs over most of the block spanning (120,80) to (160,110).
        stroke(scribble(118, 85, 162, 105, 6));
        // The scratch-out leaves the controller in action state 110 with the object under it
        // selected and Delete? offered.
        assertEquals(110, c.getActionState());
        assertTrue(c.getSelectedObjects().contains(b));
        assertTrue(shownPopupItems().contains("Delete?"));
        clickShown("Delete?");
        // Deleting leaves just the remainder of the image and an empty selection.
        assertFalse(c.getPrimaryObjects().contains(b));
        assertEquals(1, c.getPrimaryObjects().size());
        assertEquals(0, c.getSelectedObjects().size());
    }

    @Test
    public void droppingAnImageFileOnTheCanvasAddsItAsASelectedObject() throws Exception {
        open();
        DisplayPanel dp = p.getDisplayPanel();
        TransferHandler th = dp.getTransferHandler();
        // The panel's transfer handler is the controller's own handler class.
        assertTrue(th instanceof ss05_Controller.DNDTransferHandler);
        // what a file manager or browser hands over for an image file: its picture
        BufferedImage dragged = ImageIO.read(png);
        // Offers only imageFlavor and returns the picture read from in.png whatever flavor is
        // asked for.
        java.awt.datatransfer.Transferable t = new java.awt.datatransfer.Transferable() {
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() { return new java.awt.datatransfer.DataFlavor[] { java.awt.datatransfer.DataFlavor.imageFlavor }; }
            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor f) { return java.awt.datatransfer.DataFlavor.imageFlavor.equals(f); }
            public Object getTransferData(java.awt.datatransfer.DataFlavor f) { return dragged; }
        };
        // the handler reads the pointer position over the panel while the drag hovers
        edt(() -> { w.toFront(); dp.scrollRectToVisible(new Rectangle(0, 0, 10, 10)); });
        Point at = dp.getLocationOnScreen(), was = MouseInfo.getPointerInfo().getLocation();
        Robot robot = new Robot();
        boolean[] ok = new boolean[2];
        try {
            robot.mouseMove(at.x + 40, at.y + 30);
            // getMousePosition stays null until the pointer is over the panel, so this waits up to
            // 5 seconds for it.
            for (long end = System.currentTimeMillis() + 5000; dp.getMousePosition() == null && System.currentTimeMillis() < end; ) Thread.sleep(20);
            // A pointer that never reaches the panel skips the test instead of failing it.
            Assume.assumeNotNull(dp.getMousePosition());
            TransferHandler.TransferSupport support = new TransferHandler.TransferSupport(dp, t);
            // This TransferSupport constructor builds a non-drop transfer, so the handler sees
            // isDrop() false; both calls run on the dispatch thread.
            edt(() -> { ok[0] = th.canImport(support); ok[1] = th.importData(support); });
        } finally {
            robot.mouseMove(was.x, was.y); // the pointer decides the keyboard focus under a bare X server
        }
        // The handler must accept the image and import it, and the dropped picture becomes a
        // 200-wide selected object at index 1 with action state 2.
        assertTrue(ok[0] && ok[1]);
        assertEquals(2, c.getPrimaryObjects().size());
        BitmapObject dropped = sel();
        assertSame(dropped, c.getPrimaryObjects().at(1));
        assertTrue(p.getDisplayObjects().contains(dropped));
        assertEquals(200, wd(dropped), 1f);
        assertEquals(2, c.getActionState());
    }

    @Test
    public void softKeyboardTypesTheTextAndClosingItEndsTheEntry() throws Exception {
        open();
        // The soft keyboard is switched on before text entry starts, so the tap opens it.
        click("Options", "Soft Keyboard");
        pressButton(w, "Text");
        tap(z(150), z(20));
        virtualkeyboard.gui.DialogVirtualKeyboardReal kb = (virtualkeyboard.gui.DialogVirtualKeyboardReal)
                SwingUtilities.getWindowAncestor(dialogWith(JButton.class));
        pressButton(kb, "h");
        pressButton(kb, "i");
        assertEquals("hi", c.getInvisibleOverlayTextEntryPane().getText());
        // Closing the keyboard window must finish the entry as Enter text does.
        edt(() -> kb.dispatchEvent(new java.awt.event.WindowEvent(kb, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // Waits up to 5 seconds for the text object, which can appear after the closing event is
        // handled.
        for (long end = System.currentTimeMillis() + 5000; c.getPrimaryObjects().size() < 2 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertEquals(2, c.getPrimaryObjects().size());
        assertEquals("hi", ((TextStringBitmapObject) c.getPrimaryObjects().at(1)).getAttributedText().m_str_chars);
    }

    @Test
    public void canvasThumbnailAndSvgSerializationForThePage() throws Exception {
        assertEquals("", p.returnBase64SerializationOfCanvasThumbnailImage(136, 100));
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        drag(0, at(30, 30, 50, 40, 70, 60));
        // Tapping empty space clears the selection before serializing.
        tap(z(100), z(5));
        String[] thumb = new String[1], svg = new String[1];
        // Both serializations run on the dispatch thread.
        edt(() -> { thumb[0] = p.returnBase64SerializationOfCanvasThumbnailImage(50, 100); svg[0] = p.returnSVGSerializationOfCanvasContent(); });
        assertTrue(thumb[0], thumb[0].startsWith("data:image/"));
        String data = thumb[0].substring(thumb[0].indexOf(",") + 1);
        // The payload follows the comma of the data URL; the MIME decoder also accepts line breaks
        // inside it.
        BufferedImage t = ImageIO.read(new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(data)));
        assertNotNull(thumb[0], t);
        // The thumbnail must fit the 50x100 limit, with a width no less than 40.
        assertTrue(t.getWidth() + "x" + t.getHeight(), t.getWidth() <= 50 && t.getWidth() >= 40 && t.getHeight() < 100);
        assertTrue(svg[0], svg[0].contains("<svg"));
        // the page hands the serialization back: it becomes the canvas content
        edt(() -> p.acceptSVGSerializationOfCanvasContent(svg[0]));
        assertEquals("new buffer", c.getCurrentWindowBuffer().getBufferName());
        assertEquals(2, c.getPrimaryObjects().size());
    }

    @Test
    public void rotateScaleIndividualCircleHandleRotatesTheSelection() throws Exception {
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        BitmapObject b = sel();
        click("Edit", "Rotate/Scale Individual");
        RotateScaleDragRectangle.RSDragRectangleElement r = handle(RotateScaleDragRectangle.ROLE_R_CIRCLE);
        // press on the circle's outer side, clear of the right-middle box handle
        int x = z(r.getXf() + 2.5f), y = z(r.getYf());
        // Drags 25 units down and 5 units left of the press, in two steps.
        drag(0, x, y, x, y + z(10), x - z(5), y + z(25));
        // about 58 degrees: the 30x20 block now stands taller than wide
        assertTrue(wd(b) + "x" + ht(b), ht(b) > 32 && wd(b) < 36 && ht(b) > wd(b));
        click("Edit", "Undo");
        // Undo must give back the block's 30x20 size.
        assertEquals(30, wd(b), 1f);
        assertEquals(20, ht(b), 1f);
    }

    @Test
    public void cutOfEverythingIsUndone() throws Exception {
        open();
        BitmapObject whole = only();
        click("Edit", "Select All");
        click("Edit", "Cut");
        // Cutting everything empties the primary list and takes the image off the display, and
        // undo must bring back the same object.
        assertEquals(0, c.getPrimaryObjects().size());
        assertFalse(p.getDisplayObjects().contains(whole));
        click("Edit", "Undo");
        assertSame(whole, only());
        assertTrue(p.getDisplayObjects().contains(whole));
    }

    @Test
    public void connectedFiguresBreaksEverySelectedBitmap() throws Exception {
        // two blocks on the left, two on the right: a drag splits off the left pair
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white); g.fillRect(0, 0, 200, 150);
        g.setColor(Color.black); g.fillRect(20, 20, 20, 20); g.fillRect(20, 90, 20, 20); g.fillRect(140, 20, 20, 20); g.fillRect(140, 90, 20, 20);
        g.dispose();
        // Overwrites in.png before opening, so this test works on four 20x20 blocks.
        ImageIO.write(img, "png", png);
        open();
        // The rectangle from (10,10) to (60,120) holds both left blocks, spanning (20,20) to
        // (40,40) and (20,90) to (40,110), and neither right block, which start at x 140.
        drag(0, at(10, 10, 50, 60, 60, 120));
        // The drag leaves two objects: the left pair and the remainder holding the right pair.
        assertEquals(2, c.getPrimaryObjects().size());
        click("Edit", "Select All");
        assertEquals(2, c.getSelectedObjects().size());
        click("Edit", "Connected Figures");
        // Both selected bitmaps hold two separate blocks each, and the command is expected to
        // leave four objects.
        assertEquals(4, c.getPrimaryObjects().size());
    }

    @Test
    public void oldExperimentalStructuringKeepsTheSelectedBitmap() throws Exception {
        open();
        drag(0, at(10, 10, 40, 30, 60, 50));
        BitmapObject b = sel();
        // Called directly on the dispatch thread, since no menu item is used here.
        edt(() -> c.structureSelectedObjectsExperimentalOldMethod());
        assertTrue(c.getPrimaryObjects().contains(b));
        assertTrue(p.getDisplayObjects().contains(b));
    }

    @Test
    public void withASecondWindowOpenAModeSwapTakesOffItsOwnModeButton() throws Exception {
        IWApplicationCustom first = w;
        // A second window engaged through its own Execution menu; w points at it only for this
        // click.
        edt(() -> w = new IWApplicationCustom());
        click("Execution", "ScanScribe05");
        IWApplicationCustom second = w;
        // Restoring w makes inkMode act on the first window.
        w = first;
        inkMode();
        Predicate<JButton> scanMode = b -> ss05_Customizer.m_scanscribe_mode_label.equals(b.getText());
        // Only the window that changed mode loses its ScanScribe mode button from the menu bar;
        // the second window keeps its own.
        assertNull(find(first.getJMenuBar(), JButton.class, scanMode));
        assertNotNull(find(second.getJMenuBar(), JButton.class, scanMode));
    }
}
