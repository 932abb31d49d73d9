/*
 * Checks the gui's stand-alone entry points. The two tutorial setup mains, reached by reflection,
 * must append a grant to the policy file in user.home, and the TextEntry and SimpleTextEntry mains
 * must show their dialogs. Two further tests build each dialog on the event thread. They check
 * that text rebuilt into a styled document reads back unchanged and that typed text can be undone.
 * Tests that show windows are skipped without a display; the policy test runs without one.
 */
package com.cymelia.parc.pda.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The small mains of the gui: the text entry dialogs a user opens on their own, and the tutorial
 * setup that adds its grant to the user's ~/.java.policy.
 */
public class TextEntryMainsAndTutorialSetupTest {

    /**
     * Holds the policy file for the duration of one test, with user.home pointed at it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tutorialSetupsAppendTheirGrantToThePolicyFile() throws Exception {
        // Saved here and put back in finally, so later tests see the real home even if a setup
        // throws.
        String home = System.getProperty("user.home");
        File policy = new File(tmp.getRoot(), ".java.policy");
        // The file starts with content, so the test proves the setups append rather than
        // overwrite.
        Files.write(policy.toPath(), "grant { };\n".getBytes());
        // The expected grant embeds the current user.dir. Running both setups must append this
        // exact text twice.
        String grant = "\ngrant codeBase \"file:" + System.getProperty("user.dir") + "/players/*\" {\n"
                + "permission java.io.FilePermission \"<<ALL FILES>>\", \"execute\";\n};\n";
        try {
            System.setProperty("user.home", tmp.getRoot().getPath());
            // classes of the unnamed package, so reached by name
            for (String setup : Arrays.asList("TutorialSetup", "TutorialSetupAgain"))
                Class.forName(setup).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setProperty("user.home", home);
        }
        // Exact equality: the original line comes first, then one grant per setup in the order
        // they ran.
        assertEquals("grant { };\n" + grant + grant, new String(Files.readAllBytes(policy.toPath())));
    }

    @Test
    public void textEntryMainsOpenTheirDialogs() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The mains may install a different look and feel, so the current one is restored for
        // later tests.
        LookAndFeel laf = UIManager.getLookAndFeel();
        try {
            // Each main must return with its dialog showing. assertDialog then finds the dialog
            // and disposes it.
            TextEntry.main(new String[0]);
            assertDialog(TextEntry.class);
            SimpleTextEntry.main(new String[0]);
            assertDialog(SimpleTextEntry.class);
        } finally {
            UIManager.setLookAndFeel(laf);
        }
    }

    @Test
    public void textEntryTextMadeIntoADocumentAgainGainsNoLineBreak() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            TextEntry entry = new TextEntry("Text Entry");
            entry.setText("Hi");
            // The dialog's attributed text is rebuilt into a document, which must read back
            // exactly "Hi" with nothing appended.
            DefaultStyledDocument doc = entry.makeDefaultStyledDocument(entry.getAttributedText());
            try {
                text[0] = doc.getText(0, doc.getLength());
            } catch (BadLocationException e) {
                throw new AssertionError(e);
            } finally {
                // Disposed in finally, so the dialog closes even if reading the document fails.
                entry.dispose();
            }
        });
        assertEquals("Hi", text[0]);
    }

    @Test
    public void simpleTextEntryCanUndoWhatIsTyped() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        boolean[] undoable = new boolean[1];
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            SimpleTextEntry entry = new SimpleTextEntry("Text Entry", "ab");
            // "c" is inserted at offset 2, the end of "ab". The undo manager must record the edit.
            entry.m_textPane.insert("c", 2);
            undoable[0] = entry.m_undoMgr.canUndo();
            // Undone only when possible, so the text is still read and both assertions outside the
            // runnable report what happened.
            if (undoable[0])
                entry.m_undoMgr.undo();
            text[0] = entry.m_textPane.getText();
            entry.dispose();
        });
        assertTrue(undoable[0]);
        assertEquals("ab", text[0]);
    }

    /** A shown dialog of this class titled "Text Entry" with a text field and Ok / Cancel; closes it. */
    private static void assertDialog(Class<? extends JDialog> type) throws Exception {
        // Takes the last showing window whose class is exactly the given type; subclasses do not
        // match.
        JDialog shown = null;
        for (Window w : Window.getWindows())
            if (type == w.getClass() && w.isShowing())
                shown = (JDialog) w;
        assertNotNull(type.getSimpleName(), shown);
        try {
            assertEquals("Text Entry", shown.getTitle());
            // A null text accepts any component of the type.
            assertNotNull(find(shown, JTextComponent.class, null));
            assertNotNull(find(shown, AbstractButton.class, "Ok"));
            assertNotNull(find(shown, AbstractButton.class, "Cancel"));
        } finally {
            JDialog d = shown;
            // Disposed on the event thread in finally, so a failed assertion still closes the
            // dialog.
            SwingUtilities.invokeAndWait(d::dispose);
        }
    }

    private static <T> T find(Component c, Class<T> type, String text) {
        // With a non-null text, the component is cast to AbstractButton, so text can be given only
        // when the type is a button class.
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T t = find(child, type, text);
                if (t != null)
                    return t;
            }
        return null;
    }
}
