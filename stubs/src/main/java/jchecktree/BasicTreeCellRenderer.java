// Stand-in for the jchecktree library's BasicTreeCellRenderer: draws a check tree entry as a check box
// (the CheckTreeNode's state) followed by a folder or file icon and the node's label.
package jchecktree;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class BasicTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox check = new JCheckBox();
    private final JLabel label = new JLabel();

    public BasicTreeCellRenderer() {
        super(new BorderLayout());
        setOpaque(false);
        check.setOpaque(false);
        add(check, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    /** Width of the check box, the part of a row whose click toggles it. */
    public int getCheckBoxWidth() {
        return check.getPreferredSize().width;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        check.setSelected(value instanceof CheckTreeNode && ((CheckTreeNode) value).isSelected());
        Object user = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        boolean folder = user instanceof BasicTreeNode ? ((BasicTreeNode) user).isFolder() : !leaf;
        label.setIcon(UIManager.getIcon(folder ? (expanded ? "Tree.openIcon" : "Tree.closedIcon") : "Tree.leafIcon"));
        label.setText(String.valueOf(user));
        label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        return this;
    }
}
