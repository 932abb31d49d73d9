package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.gui.IWApplicationCustom;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The trainer's dialog opened from the main window's BeanShell console with the command the
 * Developer Code menu item sends, the package imported by the user's startup script bshrc.bsh.
 * Needs a display (xvfb-run); skipped when headless.
 */
public class Trainer2DialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldHome;
    private IWApplicationCustom app;

    @After
    public void tearDown() {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && "Classifications Trainer2".equals(((Dialog) w).getTitle())) w.dispose();
        if (app != null) app.dispose();
        if (oldHome != null) System.setProperty("user.home", oldHome);
    }

    private static Component console(Container c) {
        for (Component k : c.getComponents()) {
            if (k.getClass().getName().startsWith("bsh.util.JConsole$")) return k;
            if (k instanceof Container) {
                Component found = console((Container) k);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void developerCommandOpensTheTrainerDialog() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File home = tmp.newFolder("home");
        Files.write(new File(home, "bshrc.bsh").toPath(),
            "import com.cymelia.parc.pda.geometry.connectedfigureclassifier.*;\n".getBytes(StandardCharsets.UTF_8));
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        List<Frame> before = Arrays.asList(Frame.getFrames());
        IWApplicationCustom.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f instanceof IWApplicationCustom && !before.contains(f)) app = (IWApplicationCustom) f;

        // the startup script's import, run again in case an earlier window fixed the state directory
        app.getInteractionPane().getInterpreter().eval("import com.cymelia.parc.pda.geometry.connectedfigureclassifier.*;");
        // the typed command goes to the focused console, as when the user has clicked into it
        Component console = console(app);
        app.toFront();
        for (int i = 0; i < 40 && !console.isFocusOwner(); i++) {
            console.requestFocus();
            Thread.sleep(50);
        }
        app.getInteractionPane().enterBeanshellCommand("t = Trainer2.train();");
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(100);
            shown = app.getInteractionPane().getInterpreterVariable("t") instanceof Trainer2;
        }
        assertTrue("t holds the trainer", shown);
        boolean dialog = false;
        for (Window w : Window.getWindows())
            dialog |= w instanceof Dialog && w.isShowing() && "Classifications Trainer2".equals(((Dialog) w).getTitle());
        assertTrue(dialog);
    }
}
