package com.cymelia.parc.pda.gui;

import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.gui.customizer.InkWindow;

import java.awt.GraphicsEnvironment;

import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window's BeanShell console, typed into key by key as a user does. */
public class ConsoleTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    private static String oldHome;
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    private InkWindow iw;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        iw = new InkWindow();
    }

    @After
    public void tearDown() throws Exception {
        if (iw != null)
            iw.dispose();
    }

    /** Enters a line as the window does (key events to the focused console); returns the console's text once the next prompt shows. */
    private String type(String line) throws Exception {
        JTextComponent text = (JTextComponent) iw.p.getBeanshellConsole().getViewport().getView();
        InkWindow.edt(() -> {
            iw.w.toFront();
            text.requestFocus();
        });
        for (long end = System.currentTimeMillis() + 5000; !text.isFocusOwner() && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        int before = text.getText().length();
        iw.p.enterBeanshellCommand(line);
        for (long end = System.currentTimeMillis() + 15000; !(text.getText().length() > before + line.length() && text.getText().endsWith("bsh% ")) && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        return text.getText();
    }

    @Test
    public void fullyQualifiedNamesResolveAfterAnObjectIsShown() throws Exception {
        type("import com.cymelia.parc.pda.applications.titleblock.*;");
        // the descriptor is shown under its toString, a dotted name beginning with com.
        type("tbd = new TitleBlockDescriptor(\"t\", 0, com.cymelia.parc.pda.util.Util.awtImageToBitmap(new java.awt.image.BufferedImage(40, 20, 1)));");
        assertTrue(type("print(new com.objectspace.jgl.DList());").endsWith("print(new com.objectspace.jgl.DList());\nDList( )\nbsh% "));
    }

    /** Methods are called through the object's runtime class, here sun.java2d's (the JDK options export it). */
    @Test
    public void methodsOfAwtObjectsAreCalledThroughTheirRuntimeClass() throws Exception {
        type("g = new java.awt.image.BufferedImage(20, 20, 1).createGraphics();");
        assertTrue(type("g.fillRect(0, 0, 10, 10);").endsWith("g.fillRect(0, 0, 10, 10);\nbsh% "));
    }
}
