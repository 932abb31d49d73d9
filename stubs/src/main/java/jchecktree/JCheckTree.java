// Stand-in for the jchecktree library's JCheckTree: a JTree of CheckTreeNodes drawn with check boxes.
// Once an editor renderer is set, a click on a node's check box toggles it and everything below it.
package jchecktree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class JCheckTree extends JTree {
    private BasicTreeCellRenderer editorRenderer;

    public JCheckTree(CheckTreeNode root) {
        super(root);
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (editorRenderer == null) return;
                TreePath path = getPathForLocation(e.getX(), e.getY());
                Rectangle row = path == null ? null : getPathBounds(path);
                if (row == null || e.getX() > row.x + editorRenderer.getCheckBoxWidth()) return;
                CheckTreeNode node = (CheckTreeNode) path.getLastPathComponent();
                boolean selected = !node.isSelected();
                for (Enumeration<?> all = node.breadthFirstEnumeration(); all.hasMoreElements(); )
                    ((CheckTreeNode) all.nextElement()).setSelected(selected);
                repaint();
            }
        });
    }

    /** Sets the renderer whose check box takes the clicks, making the tree's check boxes editable. */
    public void setEditorRenderer(BasicTreeCellRenderer renderer) {
        editorRenderer = renderer;
    }

    public Object getRoot() {
        return getModel().getRoot();
    }
}
