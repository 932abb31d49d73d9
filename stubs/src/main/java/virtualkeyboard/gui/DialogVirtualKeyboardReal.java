// Stand-in for the virtualkeyboard library's DialogVirtualKeyboardReal: an on-screen keyboard dialog
// whose keys type into a text component. The dialog never takes the focus, so the component keeps its
// caret; closing the dialog disposes it (listeners get windowClosed).
package virtualkeyboard.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 * Builds a non-focusable on-screen keyboard whose character keys and space bar insert text at the
 * target's caret via replaceSelection, while Back and Enter run the target's own editor actions.
 * Shift relabels every character key from the shifted table, and the next character typed turns it
 * off again. show places the dialog relative to a showing component's screen position.
 */
public class DialogVirtualKeyboardReal extends JDialog {
    private static final String[] ROWS = { "`1234567890-=", "qwertyuiop[]\\", "asdfghjkl;'", "zxcvbnm,./" };
    private static final String[] SHIFTED = { "~!@#$%^&*()_+", "QWERTYUIOP{}|", "ASDFGHJKL:\"", "ZXCVBNM<>?" };
    private final JTextComponent target;
    private final JButton[][] keys = new JButton[ROWS.length][];
    private boolean shift;

    public DialogVirtualKeyboardReal(Frame owner, boolean modal, JTextComponent target) {
        super(owner, "Keyboard", modal);
        this.target = target;
        setFocusableWindowState(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel board = new JPanel();
        board.setLayout(new BoxLayout(board, BoxLayout.Y_AXIS));
        for (int r = 0; r < ROWS.length; r++) {
            JPanel row = new JPanel(new GridLayout(1, 0, 2, 2));
            keys[r] = new JButton[ROWS[r].length()];
            for (int k = 0; k < keys[r].length; k++) {
                final JButton key = keys[r][k] = new JButton(ROWS[r].substring(k, k + 1));
                key.addActionListener(e -> type(key.getText()));
                row.add(key);
            }
            if (r == 0) row.add(actionKey("Back", DefaultEditorKit.deletePrevCharAction));
            if (r == 2) row.add(actionKey("Enter", DefaultEditorKit.insertBreakAction));
            if (r == 3) {
                JButton shiftKey = new JButton("Shift");
                shiftKey.addActionListener(e -> setShift(!shift));
                row.add(shiftKey);
            }
            board.add(row);
        }
        JButton space = new JButton(" ");
        space.addActionListener(e -> type(" "));
        JPanel last = new JPanel(new GridLayout(1, 1));
        last.add(space);
        board.add(last);
        getContentPane().add(board);
        setSize(836, 311);
    }

    private JButton actionKey(String label, final String actionName) {
        JButton key = new JButton(label);
        key.addActionListener(e -> {
            Action a = target.getActionMap().get(actionName);
            if (a != null) a.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, null));
        });
        return key;
    }

    private void type(String text) {
        target.replaceSelection(text);
        if (shift) setShift(false);
    }

    private void setShift(boolean on) {
        shift = on;
        for (int r = 0; r < keys.length; r++)
            for (int k = 0; k < keys[r].length; k++)
                keys[r][k].setText((on ? SHIFTED : ROWS)[r].substring(k, k + 1));
    }

    /** Shows the keyboard with its upper left corner at (x, y) of the component c. */
    public void show(Component c, int x, int y) {
        Point p = new Point(x, y);
        if (c != null && c.isShowing()) {
            Point origin = c.getLocationOnScreen();
            p.translate(origin.x, origin.y);
        }
        setLocation(p);
        setVisible(true);
    }
}
