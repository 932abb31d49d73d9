// Stand-in for the jchecktree library's BasicTreeNode: the label of a check-tree entry, a folder or a
// file, that also carries a user object (here the File it names).
package jchecktree;

public class BasicTreeNode {
    private final String name;
    private final boolean folder;
    private Object userObject;

    protected BasicTreeNode(String name, boolean folder) {
        this.name = name;
        this.folder = folder;
    }

    public static BasicTreeNode createFolder(String name) {
        return new BasicTreeNode(name, true);
    }

    public static BasicTreeNode createFile(String name) {
        return new BasicTreeNode(name, false);
    }

    public boolean isFolder() {
        return folder;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public String toString() {
        return name;
    }
}
