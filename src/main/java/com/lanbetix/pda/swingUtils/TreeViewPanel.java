/*
 * Shows a file or label hierarchy as a JTree inside a scroll pane and turns selection changes into
 * ActionEvents for registered listeners. Static builders turn file paths, labels or a directory
 * walk into DefaultMutableTreeNode trees, which createTree or resetTree then swaps into the panel.
 * createTreeFromFilesInThread does that build off the event thread and installs the result with
 * invokeLater. Selection flows from the JTree into valueChanged, which refills the shared
 * selected-node list before notifying listeners, so listeners read getSelectedNodes during the
 * callback. Several file builders split paths on File.separator and merge shared prefixes into
 * single branches.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.util.StopWatch;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as both the view and the selection listener of its own JTree, so every tree built by
 * createTree reports selections back to this panel.
 */
public class TreeViewPanel extends JPanel implements TreeSelectionListener {
    private static final long serialVersionUID = 1L;

    private JTree tree;
    protected DefaultMutableTreeNode m_treeTop;
    protected ArrayList<ActionListener> m_actionListeners;
    /**
     * Refilled in place on each selection change; getSelectedNodes hands out this same list, so
     * callers see later changes.
     */
    private ArrayList<DefaultMutableTreeNode> m_selectedNodes = new ArrayList<DefaultMutableTreeNode>();

    /**
     * Shared by every instance and read only when a tree is built, where it is set as the JTree
     * client property for connecting lines.
     */
    private static String lineStyle = "Horizontal";
    private JScrollPane m_treeView;
    /**
     * False, so createAndShowGUI keeps the default look and feel.
     */
    private static boolean useSystemLookAndFeel = false;

    public TreeViewPanel(DefaultMutableTreeNode top) {
        super(new GridLayout(1, 0));
	    m_actionListeners = new ArrayList<ActionListener>();
        createTree(top);
    }

    /**
     * Each call builds a new JTree and scroll pane around top and replaces the previous scroll
     * pane, so the old tree's expansion state is lost. The selection listener is attached to each
     * new tree.
     */
    public void createTree(DefaultMutableTreeNode top) {
    	if (m_treeView != null)
    		remove(m_treeView);
        m_treeTop = top;
        tree = new JTree(top);
        // Several unrelated nodes can be selected at once, which is why valueChanged collects
        // every path rather than only the lead one.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        tree.addTreeSelectionListener(this);

        tree.putClientProperty("JTree.lineStyle", lineStyle);

        // The tooltip manager shows the tooltips set by CellRenderer only for registered
        // components.
        ToolTipManager.sharedInstance().registerComponent(tree);

        tree.setCellRenderer(new CellRenderer());
        m_treeView = new JScrollPane(tree);
        add(m_treeView);
        // On a panel already shown, the new scroll pane is laid out and painted only on request.
        revalidate();
        repaint();
    }

    /**
     * When the selection becomes empty, getSelectionPaths returns null. The list is cleared but no
     * event is fired, so listeners hear only about non-empty selections.
     */
    public void valueChanged(TreeSelectionEvent e) {
    	m_selectedNodes.clear();
    	TreePath[] paths = tree.getSelectionPaths();
    	if (paths == null)
    		return;
    	for (TreePath path : paths) {
    		m_selectedNodes.add((DefaultMutableTreeNode) path.getLastPathComponent());    	
    	}
    	fireActionEvent();
    }
    
    /**
     * Each listener gets a fresh ActionEvent with id 0 and command lastSelectionChanged; listeners
     * read getSelectedNodes for the actual nodes.
     */
    public void fireActionEvent() {
    	for (ActionListener x : m_actionListeners) {
    		x.actionPerformed(new ActionEvent(this, 0, "lastSelectionChanged"));
    	}
    }
    
    public void addActionListener(ActionListener x) {
    	m_actionListeners.add(x);
    }
    
    public void removeActionListener(ActionListener x) {
    	m_actionListeners.remove(x);
    }

    /**
     * Must run on the event dispatch thread, as main arranges; closing the window ends the JVM.
     */
    static void createAndShowGUI(DefaultMutableTreeNode top) {
        if (useSystemLookAndFeel) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                System.err.println("Couldn't use system look and feel.");
            }
        }

        // Create and set up the window.
        JFrame frame = new JFrame("TreeDemo");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Add content to the window.
        TreeViewPanel newContentPane = new TreeViewPanel(top);
        newContentPane.setOpaque(true); // content panes must be opaque
        frame.setContentPane(newContentPane);
        // Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Starts from a root node with no user object and no children.
                createAndShowGUI(new DefaultMutableTreeNode());
            }
        });
    }

    private class CellRenderer extends DefaultTreeCellRenderer {
	    private static final long serialVersionUID = 1L;

	    public CellRenderer() {
	    };

        public Component getTreeCellRendererComponent(JTree tree,
                Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {

            super.getTreeCellRendererComponent(tree, value, sel,
                    expanded, leaf, row, hasFocus);
            super.getTreeCellRendererComponent(tree, value, sel,
                    expanded, leaf, row, hasFocus);

            // Only leaves get a tooltip with the node text. Clearing it for branches is needed
            // because the same renderer instance paints every row.
            if (leaf)
                    this.setToolTipText(value.toString());
                else
                this.setToolTipText(null);

            return this;
        }
    }
    
    public ArrayList<DefaultMutableTreeNode> getSelectedNodes() {
    	return m_selectedNodes;
    }
    
    public DefaultMutableTreeNode getTreeTop() {
    	return m_treeTop;
    }

	public void resetTree(DefaultMutableTreeNode newTreeTop) {
		createTree(newTreeTop);		
	}

	/**
	 * Builds the tree with createTreeNodeFromListOfFilesA on an executor of its own rather than the
	 * caller's thread; shutting that executor down leaves the shared one to its other users. The
	 * built tree is put into the panel on the event thread.
	 */
	public void createTreeFromFilesInThread(final String topLabel, final Iterable<File> imageFiles) {
		ExecutorService thumbnailLoader = Executors.newSingleThreadExecutor();
		thumbnailLoader.execute(new Runnable() {
			public void run() {
				// Makes up to five attempts: each OutOfMemoryError pauses 100 ms and retries the
				// whole build. After the fifth failure, an interrupt or any Exception, the thread
				// ends and the panel keeps its current tree.
				int retry = 5;
				while (retry > 0) {
				try {
					final DefaultMutableTreeNode top = createTreeNodeFromListOfFilesA(topLabel, imageFiles);
					// createTree touches Swing components, so it is handed to the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							createTree(top);
						}
					});
					return;
				} catch (OutOfMemoryError e) {
					try {
						Thread.sleep(100);
						retry--;
					} catch (InterruptedException i) {
						return;
					}
					
				} catch (Exception i) {
					return;
				}
				}
			}			
		});
		// shutdown lets the queued build finish and then ends the executor's thread.
		thumbnailLoader.shutdown();
	}
    
	/**
	 * Joins the user objects from the first level below the root down to node, skipping the root
	 * itself; for example, root→a→b with delimiter / gives a/b. The root alone gives an empty
	 * string, and user objects must be Strings.
	 */
	public static String getDelimitedPathString(DefaultMutableTreeNode node, String delim) {
		TreeNode[] pathElements = node.getPath();
		if (pathElements.length < 2)
			return "";
		StringBuilder nodeText = new StringBuilder((String) ((DefaultMutableTreeNode) pathElements[1]).getUserObject());
		for (int i = 2; i < pathElements.length; i++) {
			DefaultMutableTreeNode e = (DefaultMutableTreeNode) pathElements[i];
			nodeText.append(delim).append((String) e.getUserObject());
		}
		return nodeText.toString();
	}
	
	/**
	 * Builds a flat tree with one child per label, in iteration order, under root_name; duplicates
	 * are kept.
	 */
	public static DefaultMutableTreeNode createTreeNodeFromListOfStrings(String root_name, Iterable<String> labels) {		
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(root_name);		
		for (String label : labels) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
			node.setUserObject(label);
			top.add(node);
		}
		return top;
	}

	/**
	 * Builds a nested map for each directory level, where a file maps to the shared terminator
	 * map, then converts the maps to nodes. Files that do not exist are skipped, and children come
	 * out sorted by name because TreeMap iterates its keys in order.
	 */
	public static DefaultMutableTreeNode createTreeNodeFromListOfFilesC(String rootName, Iterable<File> files) {
		TreeMap<String, TreeMap> baseTree = new TreeMap<String, TreeMap>();
		TreeMap<String, TreeMap> terminator = new TreeMap<String, TreeMap>();
		for (File file : files) {
			if (!file.exists())
				continue;
			String path = file.getPath();
			// The -1 limit keeps trailing empty elements, and an absolute path yields a leading
			// empty element.
			String[] pathElements = path.split(Pattern.quote(File.separator), -1);
			TreeMap<String, TreeMap> currentTree = baseTree;
			String element;
			for (int i = 0; i < pathElements.length -1; i++) {
				element = pathElements[i];
				TreeMap<String, TreeMap> nextTree = currentTree.get(element);
				// A directory listed before its files holds the shared file marker; it gets a map of its own.
				if (nextTree == null || nextTree == terminator) {
					nextTree = new TreeMap<String, TreeMap>();
					currentTree.put(element, nextTree);
				}
				currentTree = nextTree;
			}
			element = pathElements[pathElements.length - 1];
			// If the name is already a directory map, the file marker must not replace it and drop
			// its contents.
			if (!currentTree.containsKey(element))
				currentTree.put(element, terminator);
		}
		
		// Compress out non-informative initial directory elements (extra roots)
		TreeMap<String, TreeMap> currentTree = baseTree;
		String element;
		String childName = "";
		// Every level with a single key is folded into childName with a separator prefix; for
		// example, a/b/x and a/b/y give /a/b over x and y. With a single file, the loop descends
		// onto the empty terminator and stops there.
		while (currentTree.size() == 1) {
			element = currentTree.keySet().toArray(new String[1])[0];
			childName += File.separator + element;
			currentTree = currentTree.get(element);
		}
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(rootName);
		DefaultMutableTreeNode firstChild = new DefaultMutableTreeNode(childName);    	
		top.add(firstChild);
		createTree(firstChild, currentTree, terminator);
		return top;
	}
	
	/**
	 * Recurses depth-first through the map, adding children in key order; the identity check
	 * against terminalMarker is what marks a leaf.
	 */
	private static void createTree(DefaultMutableTreeNode root, TreeMap<String, TreeMap> tree, TreeMap<String, TreeMap> terminalMarker) {
		for (String childName : tree.keySet()) {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(childName);
			root.add(child);
			TreeMap<String, TreeMap> subTree = tree.get(childName);
			if (subTree != terminalMarker)
				createTree(child, subTree, terminalMarker);			
		}
	}
    /**
     * @param root_name
     * @param files
     * @return
     */
    public static DefaultMutableTreeNode createTreeNodeFromListOfFilesB(String root_name, Iterable<File> files) {
        // Sorts every file path together with all of its parent paths, then appends nodes in that
        // order. This way a path's parent is always the last child at each level when the path is
        // reached.
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(root_name);
    	// The separator compares below every other character, so a directory's contents follow it
    	// before any sibling that extends its name ("a", "a/x", "a-b"); the loop below relies on it.
    	TreeSet<String> paths = new TreeSet<String>(new Comparator<String>() {
    		public int compare(String a, String b) {
    			return a.replace(File.separatorChar, '\0').compareTo(b.replace(File.separatorChar, '\0'));
    		}
    	});
    	for (File file : files) {    		
    		// Add each file path
    		String path = file.getPath();    		
    		paths.add(path);
    		// Add all parent paths as well, this forces the tree to branch at the correct locations  
			for (int index = path.lastIndexOf(File.separatorChar); index >= 0; index = path.lastIndexOf(File.separatorChar)) {
				path = path.substring(0, index);
				paths.add(path);
			}    		
    	}
        StopWatch.printTimeToErr("Sorted all paths ");    		
    	
    	// Placeholder child so that getLastChild() on the root never fails
    	DefaultMutableTreeNode dummyNode = new DefaultMutableTreeNode("dummy");
		top.add(dummyNode);
    	for (String path : paths) {
		    String[] ancestry;
		    // The root path alone would split to no elements, so it is treated as one empty
		    // element.
		    if (path.equals(File.separator)) {
		    	ancestry = new String[] {""};
		    } else {
		    	   String separator = File.separator;
			    	// split takes a regular expression, so a backslash separator must be escaped.
			    	if (separator.equals("\\")) {
			    			separator = "\\\\";
			    	} 
			    	ancestry = path.split(separator);
		    }
		    // A path made only of separators splits to nothing; it is printed and skipped.
		    if (ancestry.length == 0) {
		    	System.out.println(path);
		    	continue;
		    }
			// First descend along the last child at each level to the parent of this path
			DefaultMutableTreeNode node = top;
		    	// Descends ancestry.length - 1 levels by last child; for example, a/b/c goes
		    	// root→a→b and adds c. This works because sorting puts a/b right before its
		    	// contents.
		    	for (int depth = 0; depth < ancestry.length -1; depth++) {
		    		node = (DefaultMutableTreeNode) node.getLastChild();
		    	}
			// Then add a new child node at the deepest level.
		    	DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(ancestry[ancestry.length - 1]);
		    	node.add(newChild);
    	}
        // Removes the placeholder, then folds a chain of single-child nodes below the root into
        // one node.
        top.remove(dummyNode);
        top = consolidateTree(top,File.separator);
    	return top;
	}
	
	/**
	 * Acts only when root has exactly one child. It walks down while each node has exactly one
	 * child, joining the names with delimiter, then makes the deepest node, renamed, the root's
	 * only child with its own children kept. For example, root→a→b→{x,y} becomes root→a/b→{x,y};
	 * otherwise root is returned unchanged.
	 */
	public static DefaultMutableTreeNode consolidateTree(DefaultMutableTreeNode root, String delimiter) {
		if (root.getChildCount() != 1)
			return root;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(0);
		String newName = (String) node.getUserObject();
		while (node.getChildCount() == 1) {
			node = (DefaultMutableTreeNode) node.getChildAt(0);
			newName += delimiter + (String) node.getUserObject();
		}
		node.setUserObject(newName);
		node.removeFromParent();
		root.removeAllChildren();
		root.add(node);
		return root;
	}

    /**
     * Skips files that do not exist, then walks each path element down from the root. At each
     * level it reuses a child with the same name or inserts one in sorted place, so shared
     * prefixes merge and every level's children stay ordered by String.compareTo.
     */
    public static DefaultMutableTreeNode createTreeNodeFromListOfFilesA(String root_name, Iterable<File> files) {
    	DefaultMutableTreeNode top = new DefaultMutableTreeNode(root_name);
    	for (File file : files) {
    		if (!file.exists())
    			continue;
    		String filename = file.getPath();
    		String[] ancestry = filename.split(Pattern.quote(File.separator));
    		DefaultMutableTreeNode node = top;
    		for (int depth = 0; depth < ancestry.length; depth++) {
    			node = addUniqAndReturnChildBinarySearch(ancestry[depth], node);
    		}
    	}    	
    	return top;
	}

    /**
     * Linear-scan counterpart of addUniqAndReturnChildBinarySearch: it relies on children already
     * sorted ascending and inserts before the first larger name, or at the end.
     */
    private static DefaultMutableTreeNode addUniqAndReturnChild(String childName, DefaultMutableTreeNode node) {
    	int numChildren = 0;
    	try {
    		numChildren = node.getChildCount();
    	} catch (ArrayIndexOutOfBoundsException e) {}
    	if (numChildren == 0) {
        	DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childName);
    		node.add(newChild);
			return newChild;
		}
		Enumeration children = node.children();
		int index = 0;
		while (children.hasMoreElements()) {
			DefaultMutableTreeNode currentChild = (DefaultMutableTreeNode) children.nextElement();
			int cmp = childName.compareTo((String) currentChild.getUserObject());
			if (cmp == 0)
				return currentChild;
			// if we find a place to put childName
			else if (cmp < 0) {
				DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childName);
				node.insert(newChild, index);
				return newChild;				
			}
			index++;
		}
		// otherwise we are at the end
		DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childName);
		node.insert(newChild,index);
		return newChild;
	}
    
    /**
     * Precondition: the children's user objects are Strings in ascending order. The first and last
     * children are checked first, so prepending or appending costs a single comparison.
     */
    private static DefaultMutableTreeNode addUniqAndReturnChildBinarySearch(String childName, DefaultMutableTreeNode node) {
    	int numChildren = node.getChildCount();
    	if (numChildren == 0) {
	    	DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childName);
			node.add(newChild);
			return newChild;
		}
    	DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getChildAt(0);
		int cmp = childName.compareTo((String) firstChild.getUserObject());
		if (cmp == 0) {
			return firstChild;
		}
		else if (cmp < 0) {
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childName);
			node.insert(newChild,0);
			return newChild;				
		}
		DefaultMutableTreeNode lastChild = (DefaultMutableTreeNode) node.getChildAt(numChildren - 1);
		int cmp1 = childName.compareTo((String) lastChild.getUserObject());
		if (cmp1 == 0) {
			return lastChild;
		}
		else if (cmp1 > 0) {
			DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childName);
			node.insert(newChild,numChildren);
			return newChild;				
		} // Binary search between the first and last child
		// The last child is known to be greater, so the insertion point lies in [1, numChildren -
		// 1]. For example, with children a, c, e and childName d, the midpoint 1 holds c, which is
		// less than d, so start becomes 2 and d is inserted at 2.
		int searchStart = 1;
		int searchEnd = numChildren - 1;
		while (searchStart < searchEnd) {
			int searchCurrent = (searchStart + searchEnd)/2;
			DefaultMutableTreeNode currentChild = (DefaultMutableTreeNode) node.getChildAt(searchCurrent);
			int cmp2 = childName.compareTo((String) currentChild.getUserObject());
			if (cmp2 == 0)
				return currentChild;
			if (cmp2 < 0)
				searchEnd = searchCurrent;
			if (cmp2 > 0)
				searchStart = searchCurrent + 1;
		}
		DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(childName);
		node.insert(newChild,searchStart);
		return newChild;				
    }
	/**
	 * Builds one node per distinct top-level path element of each existing file, then fills each
	 * node by calling buildTreeStructure for every file. Deeper nodes store the full path prefix
	 * as their user object.
	 */
	public static DefaultMutableTreeNode createTreeNodeFromListOfFilesOld(String root_name, Iterable<File> files) {	
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(root_name);
		
		// Create one child per distinct top-level path element
		for (File file : files) {
			if (!file.exists()) {
				continue;
			}
			String fileName = file.getPath();
			int index = fileName.indexOf(File.separator);
			String nodeName = index < 0 ? fileName : fileName.substring(0,index);
			Enumeration i = top.children();
			boolean found = false;
			DefaultMutableTreeNode node = null;
			while (i.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) i.nextElement();
				if (n.getUserObject().equals(nodeName)) {
					found = true;
					break;
				}
			}
			if (!found) {
				node = new DefaultMutableTreeNode(nodeName);
				node.toString();
				node.setUserObject(nodeName);
				top.add(node);
			}
		}
		// Now, re-iterate and build the sub-tree for each top level path
		Enumeration i = top.children();
		while (i.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) i.nextElement();
			for (File file : files) {
				String fileName = file.getPath();
				buildTreeStructure(node, fileName);
			}
		}
		return top;
	}
	
	/**
	 * Does nothing unless the file lies strictly below topName. Otherwise it takes the next path
	 * element after topName's prefix and looks for a child whose user object is that full prefix.
	 */
	private static void buildTreeStructure(DefaultMutableTreeNode top, String fileFullName) {
		String topName = (String) top.getUserObject();
		
		if (!fileFullName.equals(topName) && !fileFullName.startsWith(topName + File.separator))
			return;
		if (fileFullName.equals(topName))
			return;
		int index2 = fileFullName.indexOf(File.separator,topName.length() + File.separator.length());
		String nodeName;
		if (index2 < 0)
			nodeName = fileFullName.substring(topName.length() + File.separator.length());
		else 
			nodeName = fileFullName.substring(topName.length() + File.separator.length(),index2);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeName);
		node.setUserObject(topName + File.separator + nodeName);
		Enumeration i = top.children();
		boolean found = false;
		while (i.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) i.nextElement();
			if (n.getUserObject().equals(node.getUserObject())) {
				found = true;
				buildTreeStructure(n, fileFullName);
				break;
			}
		}
		if (!found)
			top.add(node);
		buildTreeStructure(node, fileFullName);
		
	}
		
	/**
	 * Walks dir depth-first, making one node per file or directory with the full path as its user
	 * object. With a null top, the node for dir becomes the returned root; otherwise it is added
	 * under top and top is returned.
	 */
	public static DefaultMutableTreeNode createTreeNodeFromDirectoryStructure(DefaultMutableTreeNode top, File dir) {		
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(dir.getName());
		node.setUserObject(dir.getPath());
		if (top == null)
			top = node;
		else
			top.add(node);
		
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			// listFiles() returns null if the directory cannot be read
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					createTreeNodeFromDirectoryStructure(node, files[i]);
				}
			}
			return top;
		}
		return top;
	}

}
