// Stand-in for the jchecktree library's CheckTreeNode: a tree node with a check box state.
package jchecktree;

import javax.swing.tree.DefaultMutableTreeNode;

public class CheckTreeNode extends DefaultMutableTreeNode {
    private boolean selected;

    public CheckTreeNode(Object userObject) {
        super(userObject);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
