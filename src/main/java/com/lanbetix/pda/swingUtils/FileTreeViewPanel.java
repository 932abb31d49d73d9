/*
 * Adds a builder for a tree of files to TreeViewPanel that builds the tree once and then reuses
 * it.
 */
package com.lanbetix.pda.swingUtils;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class FileTreeViewPanel extends TreeViewPanel {

	DefaultMutableTreeNode m_fileViewNode = null;
	private static final long serialVersionUID = -5530120989891898443L;
	
	public FileTreeViewPanel(DefaultMutableTreeNode top) {
		super (top);
	}
	
	public void createTree(String topLabel, Iterable<File> imageFiles) {
		// After the first build, later calls redisplay the cached node and ignore the label and
		// files passed in.
		if (m_fileViewNode != null )
			this.createTree(m_fileViewNode);
		else {
			DefaultMutableTreeNode top =
            createTreeNodeFromListOfFilesB(topLabel, imageFiles);
			this.createTree(top);
			m_fileViewNode = m_treeTop;
		}
	}

}
