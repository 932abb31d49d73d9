package com.cymelia.parc.pda.util;
import com.lanbetix.pda.pdfUtils.PDFRender;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ppd.PPDRoot;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import jchecktree.BasicTreeCellRenderer;
import jchecktree.BasicTreeNode;
import jchecktree.CheckTreeNode;
import jchecktree.JCheckTree;

public abstract class Util {
	public static final IdSorter smf_iDSorter;
	protected static Frame sm_createImageFrame;
	protected static boolean sm_b_haveJAI;
	private static GregorianCalendar sm_start;
  /**
   * Passed to listFiles when walking a tree; a null filter lets every entry through.
   */
  protected static FileFilter sm_directoryTreeFilter;
  /**
   * Both settings are read for every page rendered by readPDFWriteToPageFiles.
   */
  public static int ms_pdf_render_buffered_image_type;
  public static int ms_pdf_render_dpi;

	/**
	 * Returns the elements that are the same object at the same position
	 * in both arrays, compared up to the length of the shorter array.
	 * The arrays are sorted by id first unless they are presorted.
	 */
	public static Vector arrayIntersection(PPDRoot[] a1, PPDRoot[] a2, boolean b_presorted) {
		Vector v_return;
		int i_len1, i_len2;

		if (!b_presorted) {
			// Sorting happens in place, so the caller's arrays come back reordered by
			// smf_iDSorter.
			Arrays.sort(a1, smf_iDSorter);
			Arrays.sort(a2, smf_iDSorter);
		}
		v_return = new Vector();
		i_len1 = a1.length;
		i_len2 = a2.length;
		// Only the identical object (==) at the same index counts, so an element present in both
		// arrays at different positions is not returned. Empty arrays give an empty vector.
		if (i_len1 < i_len2) {
			for (int i = 0; i < i_len1; i++) {
				if (a1[i] == a2[i]) {
					v_return.addElement(a1[i]);
				}
			}
			return v_return;
		}
		for (int i = 0; i < i_len2; i++) {
			if (a1[i] == a2[i]) {
				v_return.addElement(a1[i]);
			}
		}
		return v_return;
	}

	/**
	 * Exits the program from a separate thread.
	 */
	public static void exitAsync() {
		// The caller returns at once, so code after exitAsync may still run before the VM stops.
		class exitThread extends Thread {
			public void run() {
				System.exit(0);
			}
		}
		exitThread ethread = new exitThread();
		ethread.start();
	}

	/**
	 * Returns the non-collection elements of a nested collection in one vector.
	 */
	public static Vector flatten(Collection coll) {
		Vector accumulator = new Vector(coll.size());
		flattenSub(accumulator, coll);
		return accumulator;
	}

	/**
	 * Nested collections are expanded where they stand, so the order is a depth-first walk; empty
	 * nested collections add nothing.
	 */
	protected static void flattenSub(Vector accumulator, Collection coll) {
		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof Collection) {
				flattenSub(accumulator, (Collection)obj);
				continue;
			}
			accumulator.addElement(obj);
		}
	}

	/**
	 * Compiles a source file with jvc on Microsoft VMs and javac otherwise.
	 * Returns the compiler's exit value, or -111, -222 or -333 when running
	 * the compiler fails with a SecurityException, IOException or
	 * InterruptedException.
	 */
	public static int compile(String str_srcFile, boolean b_debug, String str_destDir) {
		String str_debug = "";
		String str_dest = "";
		String str_classpath = "";
		String str_compiler;

		if (System.getProperty("java.vendor").startsWith("Microsoft")) {
			str_compiler = "jvc";
			if (b_debug) {
				str_debug = "/g";
			}
			if (str_destDir != null) {
				str_dest = "/d \"" + str_destDir + "\"";
			}
		} else {
			str_compiler = "javac";
			if (b_debug) {
				str_debug = "-g";
			}
			if (str_destDir != null) {
				str_dest = "-d " + str_destDir;
			}
			str_classpath = "-classpath " + System.getProperty("java.class.path");
		}
		try {
			// With no debug or classpath option the command holds extra spaces, which exec drops
			// when it splits the string on whitespace.
			String str_command = str_compiler + " " + str_debug + " " + str_classpath + " " + str_dest + " " + str_srcFile;
			DebugOutput.println(str_command);
			Process theProcess = Runtime.getRuntime().exec(str_command);
			InputStream compilerErrorOutput = theProcess.getErrorStream();
			byte[] by_buffer = new byte[128];
			byte[] by_clearer = new byte[128];
			// The error stream is drained before waitFor so the compiler cannot stall on a full
			// pipe while this thread waits for it to exit. new String(by_buffer) converts all 128
			// bytes whatever read returned, so the buffer is zeroed after each print to keep bytes
			// from an earlier, longer read out of the next one.
			while (compilerErrorOutput.read(by_buffer) != -1) {
				DebugOutput.print(new String(by_buffer));
				// clear the buffer before the next read
				System.arraycopy(by_clearer, 0, by_buffer, 0, 128);
			}
			int i_exitValue = theProcess.waitFor();
			DebugOutput.println("Exit value = " + i_exitValue);
			return i_exitValue;
		} catch (SecurityException e) {
			DebugOutput.println("exec compiler SecurityException");
			DebugOutput.println(e.toString());
			return -111;
		} catch (IOException e) {
			DebugOutput.println("exec compiler IOException");
			DebugOutput.println(e.toString());
			return -222;
		} catch (InterruptedException e) {
			DebugOutput.println("exec compiler InterruptedException");
			DebugOutput.println(e.toString());
			return -333;
		}
	}

	/**
	 * Loads the named class with the system class loader and returns an
	 * instance made by its no-argument constructor, or null on failure.
	 */
	public static Object getDefaultConstructedInstanceOf(String str_className) {
		try {
			// Only classes visible to the system class loader are found, and only a public
			// no-argument constructor is used.
			Class theClass = ClassLoader.getSystemClassLoader().loadClass(str_className);
			Constructor construct = theClass.getConstructor(null);
			return construct.newInstance(null);
		} catch (ClassNotFoundException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got a ClassNotFoundException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (NoSuchMethodException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got a NoSuchMethodException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (InstantiationException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got an InstantiationException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (IllegalAccessException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got an IllegalAccessException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (InvocationTargetException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got an InvocationTargetException - " + str_className);
			DebugOutput.println(e.toString());
			DebugOutput.println(e.getTargetException().toString());
		}
		// Every caught failure ends here with null, so callers must check for it.
		return null;
	}

	/**
	 * Returns an offscreen image that can be used, e.g., for double
	 * buffering.
	 * <P>
	 *
	 * Use of an offscreen image avoids the flicker associated with
	 * on-screen double buffering.
	 * <P>
	 *
	 * The image Frame is held as a static variable of the class.
	 * This saves time because this minimal Frame is only created once.
	 * <P>
	 *
	 * Example of double buffering. Suppose the repaint method is the following.
	 * <Pre>
	 * public void repaint()
	 * {
	 * 	Graphics g = super.getGraphics();
	 * 	// here is code that paints the pretty diagrams
	 * }
	 * </Pre>
	 * The code below renders the diagram twice, once offscreen and once onscreen.
	 * Although this is a bit slower than single-rendering the diagram, it avoid
	 * the flickering associated with single rendering.
	 * <P>
	 *
	 * <PRE>
	 * JComponent diagram;
	 * Image offscreen;
	 * Dimension d;
	 * public void repaint()
	 * {
	 * 	Graphics g = diagram.getGraphics();
	 * 	d = diagram.getSize();
	 * 	Image offscreen = Util.createOffscreenImage(d.width, d.height);
	 * 	if (offscreen != null)
	 * 	{
	 * 		Graphics g2 = offscreen.getGraphics();
	 * 		this.paintDiagram(g2, d.width, d.height);
	 * 		g.drawImage(offscreen, 0, 0, diagram);
	 * 	}
	 * 	else
	 * 		this.paintDiagram(g, d.width, d.height);
	 * 	return;
	 * }
	 * </PRE>
	*/
	public static Image createOffscreenImage(int i_width, int i_height) {
		// The frame is made once and kept for all later calls.
		if (sm_createImageFrame == null) {
			sm_createImageFrame = new Frame();
			// the frame needs a peer before it can create images
			sm_createImageFrame.addNotify();
		}
		return sm_createImageFrame.createImage(i_width, i_height);
	}

	public static void requestFocusDeferred(JComponent comp) {
		// The request is queued on the event dispatch thread and runs after the events already
		// pending.
		SwingUtilities.invokeLater(new DeferredRequestFocus(comp));
	}

	public static boolean haveJAI() {
		return sm_b_haveJAI;
	}

	public static GregorianCalendar getStart() {
		return sm_start;
	}

	public static FileFilter getDirectoryTreeFilter() {
		return sm_directoryTreeFilter;
	}

	public static void setDirectoryTreeFilter(FileFilter filter) {
		sm_directoryTreeFilter = filter;
	}

	/**
	 * Describes a directory tree as nested vectors. Element 0 of each vector
	 * is the directory, followed by the vectors of its subdirectories and
	 * then its files. Returns null for an unreadable root, a non-directory
	 * or a tree with nothing in it.
	 */
	public static Vector directoryTreeAsVectors(String str_root) {
		File aFile = new File(str_root);
		// A path that is unreadable or not a directory gives null.
		if (aFile.canRead() && aFile.isDirectory()) {
			return directoryTreeAsVectors(aFile);
		}
		return null;
	}

	protected static Vector directoryTreeAsVectors(File aDirectory) {
		File[] files = aDirectory.listFiles(sm_directoryTreeFilter);
		// An empty directory gives null and is left out of its parent, so a directory holding only
		// empty subdirectories also gives null.
		if (files.length < 1) {
			return null;
		}
		// The extra slot is for the directory itself at element 0. For A holding file x and
		// subdirectory B with file y the result is [A, [B, y], x].
		Vector v_returnFiles = new Vector(files.length + 1);
		Vector v_returnDirs = new Vector(files.length + 1);
		v_returnDirs.add(aDirectory);
		int i_numFiles = files.length;
		for (int i = 0; i < i_numFiles; i++) {
			File aFile = files[i];
			if (aFile.canRead()) {
				if (aFile.isFile()) {
					v_returnFiles.add(aFile);
				} else if (aFile.isDirectory()) {
					Vector v_toAdd = directoryTreeAsVectors(aFile);
					if (v_toAdd != null) {
						v_returnDirs.add(v_toAdd);
					}
				}
			}
		}
		// files come after the subdirectories
		v_returnDirs.addAll(v_returnFiles);
		// Size 1 means only the directory itself was added, with no readable file or non-empty
		// subdirectory.
		if (v_returnDirs.size() > 1) {
			return v_returnDirs;
		}
		return null;
	}

	static class classDirFileFilter implements FileFilter {
		public boolean accept(File pathname) {
			// Every directory is accepted so the walk can descend; among files only names ending
			// in ".class" pass, case-sensitive.
			if (pathname.isDirectory()) {
				return true;
			} else {
				if (pathname.isFile() && pathname.getName().endsWith(".class")) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Creates a check tree of a file directory tree.
	 */
	public static JCheckTree directoryCheckTree(String str_root) {
		Vector v_description = directoryTreeAsVectors(str_root);
		CheckTreeNode root = directoryCheckTreeNodes(v_description, null);
		JCheckTree tree = new JCheckTree(root);

		tree.setCellRenderer(new BasicTreeCellRenderer());
		tree.setEditorRenderer(new BasicTreeCellRenderer());
		//	make the root visible
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);

		return tree;
	}

	public static JCheckTree directoryCheckTree(Vector roots) {
		Vector v_roots = new Vector();
		int i_numRoots;
		// The "Root" file is a placeholder parent so that several roots appear under one tree
		// node. Each root's description becomes one child vector.
		v_roots.addElement(new File("Root"));
		i_numRoots = roots.size();
		for (int i = 0; i < i_numRoots; i++) {
			v_roots.addElement(Util.directoryTreeAsVectors((String)roots.elementAt(i)));
		}
		CheckTreeNode root = directoryCheckTreeNodes(v_roots,  null);
		JCheckTree tree = new JCheckTree(root);

		tree.setCellRenderer(new BasicTreeCellRenderer());
		tree.setEditorRenderer(new BasicTreeCellRenderer());
		//	make the root visible
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);

		return tree;
	}

	public static JCheckTree directoryCheckTree(Vector roots, Hashtable htcheckedFilenames) {
		Vector v_roots = new Vector();
		int i_numRoots;
		v_roots.addElement(new File("Root"));
		i_numRoots = roots.size();
		for (int i = 0; i < i_numRoots; i++) {
			v_roots.addElement(Util.directoryTreeAsVectors((String)roots.elementAt(i)));
		}
		CheckTreeNode root = directoryCheckTreeNodes(v_roots, htcheckedFilenames);
		JCheckTree tree = new JCheckTree(root);

		tree.setCellRenderer(new BasicTreeCellRenderer());
		tree.setEditorRenderer(new BasicTreeCellRenderer());
		//	make the root visible
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);

		return tree;
	}

	protected static CheckTreeNode directoryCheckTreeNodes(Vector v_description,
	Hashtable htcheckedFilenames) {
		CheckTreeNode node, childNode;
		int i_size;
		File aFile;
		BasicTreeNode tnode;

		aFile = (File)v_description.elementAt(0);
		tnode = BasicTreeNode.createFolder(aFile.getName());
		tnode.setUserObject(aFile);
		node = new CheckTreeNode(tnode);
		i_size = v_description.size();
		for (int i = 1; i < i_size; i++) {
			Object obj = v_description.elementAt(i);
			if (obj instanceof Vector) {
				childNode = directoryCheckTreeNodes((Vector)obj, htcheckedFilenames);
			}	else {
				aFile = (File)obj;
				tnode = BasicTreeNode.createFile(aFile.getName());
				childNode = new CheckTreeNode(tnode);
				if (htcheckedFilenames != null) {
					// The key is the File's getPath, so checked names must be in the same form as
					// the paths built from the root string passed in. Any non-null value marks the
					// file as checked.
					Object obj_check = htcheckedFilenames.get(aFile.getPath());
					if (obj_check != null) {
						childNode.setSelected(true);
					}
				}
				tnode.setUserObject(aFile);
			}

			node.add(childNode);
		}
		return node;
	}

	public static Vector showDirectoryCheckTree(String str_title, String str_root) {
    JDialog dialog;

    dialog = new JDialog((Frame)null, str_title, true);
    Container cont = dialog.getContentPane();
		JCheckTree tree = directoryCheckTree(str_root);

    cont.setLayout(new GridLayout(1,1));
    cont.add(new JScrollPane(tree));
    dialog.setSize(200, 400);
    // The dialog is modal, so show() blocks until the user closes it and the selections are read
    // afterwards.
    dialog.show();
		return Util.selectionsInDirectoryCheckTree(tree);
	}

	public static Vector showDirectoryCheckTree(String str_title, Vector roots) {
    JDialog dialog;

    dialog = new JDialog((Frame)null, str_title, true);
    Container cont = dialog.getContentPane();
		JCheckTree tree = Util.directoryCheckTree(roots);

    cont.setLayout(new GridLayout(1,1));
    cont.add(new JScrollPane(tree));
    dialog.setSize(200, 400);
    dialog.show();
		return Util.selectionsInDirectoryCheckTree(tree);
	}

	public static Vector showDirectoryCheckTree(String str_title, JCheckTree tree) {
    JDialog dialog;

    dialog = new JDialog((Frame)null, str_title, true);
    Container cont = dialog.getContentPane();
		JCheckTree tree_new = (JCheckTree)tree;
		int i_height, i_width;

    cont.setLayout(new GridLayout(1,1));
    cont.add(new JScrollPane(tree_new));
		//	the dialog is at most 700 high
		i_height = Math.min(700, tree_new.getHeight());
		//	and at most 1000 wide
		i_width = Math.min(1000, tree_new.getWidth());
    dialog.setSize(i_width, i_height);
    dialog.show();
		return Util.selectionsInDirectoryCheckTree(tree_new);
	}

	public static Vector selectionsInDirectoryCheckTree(JCheckTree tree) {
		CheckTreeNode node_root;
		Vector v_selections;

		v_selections = new Vector();
		//	starts at the top and works down
		node_root = (CheckTreeNode)tree.getRoot();
		collectSelectionsInDirectoryCheckTreeNode(node_root, v_selections);
		return v_selections;
	}

	protected static void collectSelectionsInDirectoryCheckTreeNode(CheckTreeNode node,
	Vector v_selections) {
		int i_childCount;

		i_childCount = node.getChildCount();
		// Only leaves are collected, so a checked folder adds nothing by itself; the files under
		// it count only if they are checked.
		if (i_childCount == 0) {
			//	leaf node the only possibility for no children
			//	if leaf check for selection and collect
			if (node.isSelected()) {
				BasicTreeNode tnode_parent;
				File aFile;

				tnode_parent = (BasicTreeNode)node.getUserObject();
				aFile = (File)tnode_parent.getUserObject();
				v_selections.add(aFile);
			}
			return;
		}
		//	inner node of tree
		for (int i = 0; i < i_childCount; i++) {
			collectSelectionsInDirectoryCheckTreeNode((CheckTreeNode)node.getChildAt(i),
			v_selections);
		}
	}

  public static void setPDFRenderBufferedImageType(int new_bi_type) {
    ms_pdf_render_buffered_image_type = new_bi_type;
  }

  public static void setPDFRenderDPI(int new_dpi) {
    ms_pdf_render_dpi = new_dpi;
  }

  public static int readPDFWriteToPageFiles(String pdf_filepath,
  String output_dirpath,
  String file_extension) {
    return Util.readPDFWriteToPageFiles(pdf_filepath, output_dirpath, "im", file_extension, 1, -1);
  }

  public static int readPDFWriteToPageFiles(String pdf_filepath,
  String output_dirpath,
  String image_basename,
  String file_extension,
  int start_page, int stop_page) {
    int page_number, count = 0;
    BufferedImage bi;
    int num_pages;

    try {
      num_pages = PDFRender.getNumPages(pdf_filepath);
    } catch(java.io.FileNotFoundException e) {
      DebugOutput.println(e.toString());
      return 0;
    }
    // Pages are numbered from 1. A negative stop_page, or one past the last page, means the last
    // page; start_page is used as given.
    if (stop_page < 0 || stop_page > num_pages) stop_page = num_pages;

    // An extension given as "png" becomes ".png", and the dotted form is also what saveAwtImage
    // receives.
    if (!file_extension.startsWith(".")) {
      file_extension = "." + file_extension;
    }

    for (page_number = start_page; page_number <= stop_page; page_number++) {
      bi = PDFRender.renderPage(pdf_filepath, ms_pdf_render_dpi,  ms_pdf_render_buffered_image_type, page_number);

      // an ARGB render is converted through a Bitmap
      if (ms_pdf_render_buffered_image_type == BufferedImage.TYPE_INT_ARGB) {
        Bitmap bitmap = new Bitmap(bi, 0.0f, 0.0f);
        bi = bitmap.getBufferedImage();
      }

      // save the page image
      String image_filepath = new String(output_dirpath + File.separator + image_basename + "-" + page_number + file_extension);
      Util.saveAwtImage(image_filepath, bi, file_extension, false);
      count++;
      DebugOutput.print(" " + count);
    }
    // This counts pages written, and is 0 when the PDF file is not found.
    return(count);
  }

  public static ArrayList<String> compileListOfDirectoriesInDirectory(String dir_pathname) {
    ArrayList<String> dir_listing_arraylist = new ArrayList<String>();
  
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    // listFiles gives null when the path is not a directory or cannot be listed, and so does this
    // method.
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
    }
		for (int file_i = 0; file_i<file_listing.length; file_i++) {
    	    File this_file_or_dir =  file_listing[file_i];
			if (this_file_or_dir.isDirectory()) {
				// extract just the dir name
				String dirpath = this_file_or_dir.toString();
				// Only the last path element is kept, so the list holds names, not paths.
				int slash_index = dirpath.lastIndexOf(File.separator);
				String dirname = dirpath.substring((slash_index+1));
				// insert the dir name in the list
		   		dir_listing_arraylist.add(dirname);
			}
		}
    return(dir_listing_arraylist);
  }


  public static ArrayList<String> compileListOfFilesInDirectoryRecursively(String dir_pathname) {
    ArrayList<String> file_listing_arraylist = new ArrayList<String>();

    DebugOutput.println(dir_pathname + " ");
  
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
    }
    for (int file_i = 0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir =  file_listing[file_i];
  
      // Directories themselves are never listed, only the absolute paths of the files under them.
      if (this_file_or_dir.isDirectory()) {
        // if it is a directory, (1) call this on it, (2)
        // add to file_listing_arraylist
        ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(this_file_or_dir.getAbsolutePath());
        file_listing_arraylist.addAll(recursive_file_listing);
      } else {
        // if it is a file, add it to the list
        file_listing_arraylist.add(this_file_or_dir.getAbsolutePath());
      }
    }
    return(file_listing_arraylist);
  }

	/**
   * Takes at most max_from_any_directory randomly chosen files from any
   * one directory and descends at most max_depth directory levels.
	*/
  public static ArrayList<String> compileListOfFilesInDirectoryRecursively(String dir_pathname, int max_from_any_directory, int max_depth) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname + " ");
  
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
    }
    for (int file_i = 0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir =  file_listing[file_i];
  
      if (this_file_or_dir.isDirectory()) {
    		// A max_depth of 0 lists only this directory's files; each level down passes max_depth
    		// minus one.
    		if (max_depth > 0) {
          // if it is a directory, (1) call this on it, (2)
          // add to subdir_arraylist
          ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(this_file_or_dir.getAbsolutePath(), max_from_any_directory, (max_depth-1));
          subdir_arraylist.addAll(recursive_file_listing);
    		}
      } else {
        this_dir_file_arraylist.add(this_file_or_dir.getAbsolutePath());
      }
    }

		// The cap applies to this directory's own files only; for example with a cap of 2 and 5
		// files here, 2 are chosen and the files from subdirectories are added after them, each
		// already capped in its own directory.
		if (this_dir_file_arraylist.size() > max_from_any_directory) {
			this_dir_file_arraylist = (ArrayList)randomlySelectItemsFromList(this_dir_file_arraylist, max_from_any_directory);
		} 
		this_dir_file_arraylist.addAll(subdir_arraylist);

    return(this_dir_file_arraylist);
  }


  public static ArrayList<String> compileListOfNonThumbImageFilesInDirectoryRecursively(String dir_pathname) {
    String[] thumb_string_array = new String[1];
    thumb_string_array[0] = "thumb";
    String[] image_ext_string_array = Util.createListingOfImageExtensions();
    return(compileListOfFilesInDirectoryRecursively(dir_pathname, (int)1000000, (int)1000000, image_ext_string_array, thumb_string_array));
  }


  public static ArrayList<String> compileListOfNonThumbImageFilesInDirectoryRecursively(String dir_pathname, int max_from_any_directory, int max_depth) {
    String[] thumb_string_array = new String[1];
    thumb_string_array[0] = "thumb";
    String[] image_ext_string_array = Util.createListingOfImageExtensions();
    return(compileListOfFilesInDirectoryRecursively(dir_pathname, max_from_any_directory, max_depth, image_ext_string_array, thumb_string_array));
  }

};
