package com.cymelia.parc.pda.gui.customizer;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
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
import javax.swing.SwingUtilities;

/** Drives a main window for the ink mode tests: menu items, toolbar buttons and pen events on the display panel. */
public class InkWindow {
    public final IWApplicationCustom w;
    public final InteractionPane p;
    private final List<Window> before = Arrays.asList(Window.getWindows());
    private final int processing = Bitmap.getDefaultImageProcessingType();   // the ink modes change it

    public InkWindow() throws Exception {
        IWApplicationCustom[] made = new IWApplicationCustom[1];
        edt(() -> made[0] = new IWApplicationCustom());
        w = made[0];
        p = w.getInteractionPane();
    }

    public static void edt(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeAndWait(r);
    }

    /** Disposes the windows opened since this one was made. */
    public void dispose() throws Exception {
        Bitmap.setDefaultImageProcessingType(processing);
        edt(() -> {
            for (Window win : Window.getWindows())
                if (!before.contains(win))
                    win.dispose();
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(Component c, Class<T> type, Predicate<T> test) {
        if (type.isInstance(c) && test.test((T) c))
            return (T) c;
        Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : kids) {
            T t = find(child, type, test);
            if (t != null)
                return t;
        }
        return null;
    }

    /** Clicks a menu item (also one in a submenu) of the window's menu bar. */
    public void click(String menu, String text) throws Exception {
        JMenuBar mb = w.getJMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++) {
            JMenu m = mb.getMenu(i);
            AbstractButton it = m == null || !m.getText().equals(menu) ? null
                    : find(m.getPopupMenu(), AbstractButton.class, x -> text.equals(x.getText()));
            if (it != null) {
                edt(() -> it.doClick(0));
                return;
            }
        }
        throw new AssertionError("no menu item " + menu + " > " + text);
    }

    /** Runs a command that opens a modal dialog; the task ends when the command does. */
    public static FutureTask<Void> later(Runnable r) {
        FutureTask<Void> done = new FutureTask<Void>(r, null);
        SwingUtilities.invokeLater(done);
        return done;
    }

    /** Waits for a newly shown dialog holding a component of this type. */
    public <T> T dialogWith(Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50))
            for (Window win : Window.getWindows())
                if (win instanceof JDialog && win.isShowing() && !before.contains(win)) {
                    T t = find(win, type, x -> true);
                    if (t != null)
                        return t;
                }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    /** Clicks a menu item that shows a file chooser, answers it with this file and waits for the command. */
    public void chooseFile(AbstractButton item, File f) throws Exception {
        FutureTask<Void> done = later(() -> item.doClick(0));
        JFileChooser fc = dialogWith(JFileChooser.class);
        edt(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
        done.get(30, TimeUnit.SECONDS);
    }

    /** A 150 x 80 page of two lines of two words, each word three blocks 6, 8 and 10 wide and 10, 12 and 14 high, written to this png file. */
    public static File words(File png) throws Exception {
        BufferedImage img = new BufferedImage(150, 80, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 150, 80);
        g.setColor(Color.black);
        for (int line = 0; line < 2; line++)
            for (int word = 0; word < 2; word++)
                for (int letter = 0, x = 20 + 50 * word; letter < 3; x += 9 + 2 * letter++)
                    g.fillRect(x, 34 - 2 * letter + 30 * line, 6 + 2 * letter, 10 + 2 * letter);
        ImageIO.write(img, "png", png);
        return png;
    }

    /** Presses a button of the window (toolbar or display panel). */
    public void press(String text) throws Exception {
        AbstractButton b = find(w.getContentPane(), AbstractButton.class, x -> text.equals(x.getText()) && x.isShowing());
        if (b == null)
            throw new AssertionError("no button " + text);
        edt(() -> b.doClick(0));
    }

    public void mouse(int id, int x, int y) throws Exception {
        DisplayPanel dp = p.getDisplayPanel();
        boolean up = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED;
        MouseEvent e = new MouseEvent(dp, id, System.currentTimeMillis(), up ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1);
        edt(() -> dp.dispatchEvent(e));
    }

    /** A pen stroke through the points x0,y0, x1,y1, ... */
    public void drag(int... xy) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            mouse(MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1]);
        mouse(MouseEvent.MOUSE_RELEASED, xy[xy.length - 2], xy[xy.length - 1]);
    }

    public void tap(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
        mouse(MouseEvent.MOUSE_CLICKED, x, y);
    }

    /** A closed loop: the rectangle x0,y0 .. x1,y1 walked round in steps of 5. */
    public void loop(int x0, int y0, int x1, int y1) throws Exception {
        int n = 2 * ((x1 - x0) + (y1 - y0)) / 5 + 1;
        int[] xy = new int[2 * n];
        for (int i = 0, d = 0; i < n; i++, d += 5) {
            int w = x1 - x0, h = y1 - y0, q = d % (2 * (w + h));
            xy[2 * i] = q < w ? x0 + q : q < w + h ? x1 : q < 2 * w + h ? x1 - (q - w - h) : x0;
            xy[2 * i + 1] = q < w ? y0 : q < w + h ? y0 + (q - w) : q < 2 * w + h ? y1 : y1 - (q - 2 * w - h);
        }
        drag(xy);
    }
}
