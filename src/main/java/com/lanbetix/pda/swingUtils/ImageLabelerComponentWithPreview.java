/*
 * Builds a Swing panel for tagging image files with category labels: a file or label tree on top,
 * the chooser's scrolling checkbox list below it, label and sort controls under those, and a
 * zoomable preview of the chosen image on the right. The constructor creates and wires every
 * control, and getDisplayComponent later assembles them into a cached panel, so it must run after
 * construction. A label typed in the text field or chosen in the editable combo box passes through
 * setSelectedLabel into m_selectedLabel. The apply button then writes that label into
 * m_assignedLabelMap and onto the chooser's checkboxes. m_categoryChoices and the combo box items
 * are kept in the same order, and that order also picks each label's color from m_colorMap.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;

public class ImageLabelerComponentWithPreview extends ImageChooserDialogWithPreview implements ActionListener {

   /**
    * Label names in display order; a label's position here is its index into m_colorMap and
    * matches the item order of m_labelChoicesBox.
    */
   Collection<String> m_categoryChoices;
   private JButton m_applyLabelButton;
   JButton m_labelDirViewButton;
   protected JLabel m_sortLabel;
   JTextField m_labelField;
   JComboBox m_labelChoicesBox;
   String m_selectedLabel;
   /**
    * File-to-label assignments made in this component, in insertion order; labelling a file again
    * overwrites its entry.
    */
   private LinkedHashMap<File, String> m_assignedLabelMap = null;
   private JPanel m_displayPanel;
   /**
    * Placeholder used when no category labels are given; the combo box listener ignores it,
    * compared case-insensitively, so it never becomes the selected label.
    */
   public static String defaultInitializerLabel = "Select a label";
   JPanel m_imagePanel;
   /**
    * Colors matched to labels by position; stays null unless the four-argument constructor sets
    * it, and while null every color lookup is skipped.
    */
   private ArrayList<Color> m_colorMap;
   FileTreeViewPanel m_treeViewPanel;
   JComboBox m_sortMethodComboBox;
   


   public ImageLabelerComponentWithPreview() {
   }

   public ImageLabelerComponentWithPreview(Iterable<File> imageFiles,
                                           Collection<String> categoryLabels,
                                           String initialSelectedLabel) {
      this(imageFiles, categoryLabels);
      // Runs after the delegated constructor because setSelectedLabel writes to the combo box and
      // text field that constructor creates.
      setSelectedLabel(initialSelectedLabel);
   }

   public ImageLabelerComponentWithPreview(Iterable<File> imageFiles,
                                           Collection<String> categoryLabels) {
      this(imageFiles, categoryLabels, new HashMap<File, String>());

   }

   public ImageLabelerComponentWithPreview(Iterable<File> imageFiles, Collection<String> categoryLabels,
                                           Map<File, String> labelMap, ArrayList<Color> colorMap) {
      this(imageFiles, categoryLabels, labelMap);
      // Assigned after delegation, so m_colorMap is still null while the delegated constructor
      // runs.
      m_colorMap = colorMap;
   }

   public ImageLabelerComponentWithPreview(Iterable<File> imageFiles, Collection<String> categoryLabels,
                                           Map<File, String> nameLabelMap) {
      // A new map filled from the caller's entries, so labels applied later are written here
      // rather than into the caller's map.
      m_assignedLabelMap = new LinkedHashMap<File, String>();
      if (nameLabelMap != null) {
         m_assignedLabelMap.putAll(nameLabelMap);
      }

      // *** panel with file tree view 
		m_treeViewPanel = new FileTreeViewPanel(null);
		// The title "File View" matches the string actionPerformed compares with the tree root's
		// user object to choose the file-path branch.
		m_treeViewPanel.createTree("File View", imageFiles);
		m_treeViewPanel.setPreferredSize(new Dimension(300, 100));
		// This component listens to the tree, so node selections reach actionPerformed below.
		m_treeViewPanel.addActionListener(this);

		m_chooser = new ImageChooserWithLabelColor(imageFiles, nameLabelMap);

      JScrollPane scrollpane = m_chooser.getScrollingPanel(false);
      // Scrolls 15 pixels per wheel notch or arrow click.
      scrollpane.getVerticalScrollBar().setUnitIncrement(15);
      
      // *** image panel (with image view)
      TreeSet<File> selections = m_chooser.getSelections();
      m_imagePanel = new JPanel();
      
      // only set up the preview when some images are already selected after load
      if (selections != null && selections.size() > 0) {
         File previewImageFile = selections.first();
         try {
            BufferedImage bf = ImageUtils.loadThumbnail(previewImageFile, new Dimension(400, 600), true);
            m_imagePanel.removeAll();
            // BorderLayout is set only here; the refresh listener later adds to CENTER and relies
            // on this layout.
            m_imagePanel.setLayout(new BorderLayout());
            m_imagePanel.add(new ZoomableImageInteractionComponent(bf), BorderLayout.CENTER);
            m_imagePanel.setPreferredSize(new Dimension(400, 600));
            m_imagePanel.setMinimumSize(new Dimension(100, 100));
         } catch (IOException e1) {
            e1.printStackTrace();
         }
         m_chooser.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
               SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

                  @Override
                  protected Void doInBackground() throws Exception {
                     // Reads the panel width on the worker thread and skips the reload when the
                     // preview is 50 pixels wide or less; the thumbnail load and the panel swap
                     // run on the event thread through invokeLater.
                     if (m_imagePanel.getWidth() > 50) {
                        SwingUtilities.invokeLater(new Runnable() {

                           @Override
                           public void run() {
                              File previewImageFile = m_chooser.getLastSelection();
                              BufferedImage bf;
                              try {
                                 bf = ImageUtils.loadThumbnail(previewImageFile, new Dimension(400, 600),
                                                               true);
                              } catch (IOException e) {
                                 e.printStackTrace();
                                 return;
                              }
                              // Drops the previous preview before adding the new one, so the panel
                              // holds one image component at a time; revalidate then lays it out
                              // again.
                              m_imagePanel.removeAll();
                              m_imagePanel.add(new ZoomableImageInteractionComponent(bf), BorderLayout.CENTER);
                              m_imagePanel.revalidate();
                           }
                        });
                     }
                     return null;
                  }

               };
               worker.execute();
            }
         });
      }

      m_categoryChoices = new ArrayList<String>();
      m_categoryChoices.addAll(categoryLabels);
      if (m_categoryChoices == null) {
         m_categoryChoices = new Vector<String>();
      }
      // With no labels given, the list holds only the placeholder, which the combo box listener
      // never selects.
      if (m_categoryChoices.size() == 0) {
         m_categoryChoices.add(defaultInitializerLabel);
      }
      m_applyLabelButton = new JButton("Apply label");
      m_applyLabelButton.setToolTipText("Apply selected label to selected images");
      m_applyLabelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent a_arg0) {
            // An empty or null label is ignored, so clicking before any label is chosen changes
            // nothing.
            if (m_selectedLabel == null || m_selectedLabel.length() == 0) {
               return;
            }
            setAssignedLabelAndColor(getSelections(), m_selectedLabel);
         }
      });
      // TODO: make this one button used by both label and file view
      m_labelDirViewButton = new JButton("Label View");
      m_labelDirViewButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // The button text names the view a click switches to: "Label View" while the file tree
            // is shown, "File View" while the label tree is shown.
            if (m_labelDirViewButton.getText().equals("File View")) {
               m_treeViewPanel.createTree("File View", m_chooser.getChoices());
               m_labelDirViewButton.setText("Label View");
            } else {
					// Builds one tree node per label name from m_categoryChoices; actionPerformed
					// later reads those node user objects as label names.
					m_treeViewPanel.createTree(TreeViewPanel.createTreeNodeFromListOfStrings("Label View",
							  m_categoryChoices));
               m_labelDirViewButton.setText("File View");
            }
         }
      });

      m_labelField = new JTextField("");
      m_labelField.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent a_arg0) {
            setSelectedLabel(m_labelField.getText());
         }
      });
      // Items are copied from m_categoryChoices at this point; later changes are mirrored by
      // setSelectedLabel, addCategoryName, removeCategoryName and clearCategoryNames.
      m_labelChoicesBox = new JComboBox(m_categoryChoices.toArray(new String[] {}));
      m_labelChoicesBox.setToolTipText("Choose a label");
      m_labelChoicesBox.setEditable(true);
      // Registered before setSelectedIndex below, so that call fires it and selects the first real
      // label.
      m_labelChoicesBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent a_arg0) {
            String selectedItem = (String)m_labelChoicesBox.getSelectedItem();
            if (selectedItem != null && !selectedItem.equalsIgnoreCase(defaultInitializerLabel)) {
               setSelectedLabel(selectedItem);
            }
         }
      });
      // Picks the first entry; if it is the placeholder, both the listener and the check below
      // leave m_selectedLabel unset.
      m_labelChoicesBox.setSelectedIndex(0);
      if (!defaultInitializerLabel.equalsIgnoreCase((String)m_labelChoicesBox.getSelectedItem())) {
         setSelectedLabel((String)m_labelChoicesBox.getSelectedItem());
      }
      m_sortLabel = new JLabel("      Sort By");
      m_sortLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
      m_sortMethodComboBox = new JComboBox();
      this.getChooser().addSortMethods(m_sortMethodComboBox);
      //set the default selected item:
      m_sortMethodComboBox.setSelectedItem(SwingUtils.SortMethod.Name);
      // Attached after the default is set, so choosing the default does not trigger a resort.
      m_sortMethodComboBox.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            // Re-sorts the chooser's checkboxes with the comparator the chooser returns for the
            // chosen sort method.
            ImageLabelerComponentWithPreview.this.getChooser().resortCheckBoxes(ImageLabelerComponentWithPreview.this.getChooser().getComparator(
                               (SwingUtils.SortMethod) m_sortMethodComboBox.getSelectedItem()));
         }

      });
   }

   /**
    * Marks given images with the specified label and sets it on the selected checkboxes of the chooser.
    */

   protected void setAssignedLabel(List<File> imageFiles, String selectedLabel) {
      // Overwrites any earlier label for each file; the checkbox labels below come from the
      // chooser's query, not from imageFiles.
      for (File imageFile : imageFiles) {
         m_assignedLabelMap.put(imageFile, selectedLabel);
      }
      ImageChooserWithLabelColor chooser = ((ImageChooserWithLabelColor)m_chooser);
      // Only the checkboxes returned for the (true, true) query receive the label; the other boxes
      // keep their current category label.
      Collection<? extends JCheckBox> checkboxes = chooser.getCheckBoxesSatisfying(true, true);
      for (JCheckBox box : checkboxes) {
         ImageCheckBox imagebox = (ImageCheckBox)box;
         imagebox.setCategoryLabel(selectedLabel);
      }
   }

   protected void setAssignedLabelAndColor(Collection<File> imageFiles, String selectedLabel) {
      // Writes into this component's own m_assignedLabelMap through the map-taking overload.
      setAssignedLabelAndColor(m_assignedLabelMap, getSelections(), m_selectedLabel);
   }

   /**
    * A file labeled again gets its old label overwritten. Colors are looked up by the label's
    * position in m_categoryChoices. A label without a color entry at its position, including a
    * label absent from the choices, keeps its background.
    */
   public void setAssignedLabelAndColor(Map<File, String> fileLabelMap, Collection<File> imageFiles,
                                        String selectedLabel) {
      for (File imageFile : imageFiles) {
         fileLabelMap.put(imageFile, selectedLabel);
      }
      ImageChooserWithLabelColor chooser = ((ImageChooserWithLabelColor)m_chooser);
      Collection<? extends JCheckBox> checkboxes = chooser.getCheckBoxesSatisfying(true, true);
      for (JCheckBox box : checkboxes) {
         ImageCheckBox imagebox = (ImageCheckBox)box;
         imagebox.setCategoryLabel(selectedLabel);
         if (m_categoryChoices != null && m_colorMap != null) {
            // The color index is the position in m_categoryChoices of the label just stored on the
            // box; e.g. choices [cat, dog] with colors [red, blue] give a box labelled dog index 1
            // and a blue background.
            int index = ((ArrayList<String>)m_categoryChoices).indexOf(imagebox.getCategoryLabel());
            if (index >= 0 && index < m_colorMap.size()) {
               imagebox.setBackground(m_colorMap.get(index));
            }
         }
      }
   }

   protected void setSelectedLabel(String label) {
      // Removes every character that is not a letter, digit or underscore, so "red car!" becomes
      // "redcar"; input made only of symbols becomes the empty string, which is then added like
      // any other label.
      m_selectedLabel = label.replaceAll("\\W", "");
      // New labels go to the end of both the list and the combo box, so their order stays aligned
      // for color lookup.
      if (!m_categoryChoices.contains(m_selectedLabel)) {
         m_categoryChoices.add(m_selectedLabel);
         m_labelChoicesBox.addItem(m_selectedLabel);
      }
      // Makes the combo box and text field show the cleaned label rather than what was typed.
      m_labelChoicesBox.setSelectedItem(m_selectedLabel);
      m_labelField.setText(m_selectedLabel);
   }

   @Override
   public JComponent getDisplayComponent(String message, boolean forceCreate) {
      // Builds the panel once and caches it; later calls return the cached panel and ignore
      // message unless forceCreate is true.
      if (forceCreate || m_displayPanel == null) {
         final JPanel displayPanel = new JPanel();
         final JScrollPane imageChooserPanel = getChooser().getScrollingPanel(false);

         // load assigned labels to checkboxes
         ImageChooserWithLabelColor chooser = ((ImageChooserWithLabelColor)getChooser());
         // Pushes the stored labels and their colors onto the checkboxes each time the panel is
         // built, so a rebuilt panel shows assignments made since the last build.
         chooser.assignLabelsToCheckBoxes(getAssignedLabelMap());
         chooser.setCheckBoxesBackgroundColorByLabelIndexInColorMap(new Vector(getLabelChoices()), getColorMap());

         imageChooserPanel.setPreferredSize(new Dimension(300, 400));
         // this is the split pane for the tree view panel & image chooser
         final JSplitPane previewSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_treeViewPanel,
                                                            imageChooserPanel);
         previewSplitPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         previewSplitPane.setOneTouchExpandable(true);
         // Weight 1.0 gives all extra height to the tree view on top when the split pane grows.
         previewSplitPane.setResizeWeight(1.0);

         JPanel buttonPanel = new JPanel();
         GroupLayout layout = new GroupLayout(buttonPanel);
         buttonPanel.setLayout(layout);
         layout.setAutoCreateGaps(true);
         layout.setAutoCreateContainerGaps(true);

         // Three columns: the apply button over the sort caption, the label box over the sort box,
         // and the chooser button over the view toggle; the vertical group arranges them in two
         // rows, and GroupLayout needs every component in both groups.
         layout.setHorizontalGroup(layout.createSequentialGroup()
                                         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                         .addComponent(getApplyLabelButton())
                                                         .addComponent(m_sortLabel, 90, 90, 90))
                                         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                         .addComponent(m_labelChoicesBox, 100, 100, 100)
                                                         .addComponent(m_sortMethodComboBox, 100, 100, 100))
                                         .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                         .addComponent(m_chooser.getButton())
                                                         .addComponent(m_labelDirViewButton)));

         layout.setVerticalGroup(layout.createSequentialGroup()
                                       .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                       .addComponent(getApplyLabelButton())
                                                       .addComponent(m_labelChoicesBox, 30, 30, 30)
                                                       .addComponent(m_chooser.getButton())
                                       ).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                        .addComponent(m_sortLabel, 25, 25, 25)
                                                        .addComponent(m_sortMethodComboBox, 30, 30, 30)
                                                        .addComponent(m_labelDirViewButton)));

         JPanel choicesAndButtonsPanel = new JPanel(new BorderLayout());
         choicesAndButtonsPanel.setLayout(new BorderLayout());
         choicesAndButtonsPanel.add(previewSplitPane, BorderLayout.CENTER);
         choicesAndButtonsPanel.add(buttonPanel, BorderLayout.SOUTH);

         // The same preview and tree panels are reused; on a forced rebuild, adding them to the
         // new split panes takes them out of the old ones, since a Swing component has one parent.
         JPanel previewPanel = getImagePanel();
         previewPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

         JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, choicesAndButtonsPanel, previewPanel);
         splitPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         splitPane.setOneTouchExpandable(true);
         // Extra width goes to the left side, so the preview keeps its size when the window
         // widens.
         splitPane.setResizeWeight(1.0);

         displayPanel.setLayout(new BorderLayout());
         displayPanel.add(splitPane, BorderLayout.CENTER);
         // A null message leaves the north area empty.
         if (message != null) {
            displayPanel.add(new JLabel(message, SwingConstants.CENTER), BorderLayout.NORTH);
         }
         displayPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

         m_displayPanel = displayPanel;
      }
      return m_displayPanel;
   }

   private ArrayList<Color> getColorMap() {
      return m_colorMap;
   }

   public JButton getApplyLabelButton() {
      return m_applyLabelButton;
   }

   public void enableLabelField(boolean enabled) {
      m_labelField.setEnabled(enabled);
      m_labelField.setVisible(enabled);
   }

   public void enableLabelComboBox(boolean enabled) {
      m_labelChoicesBox.setEnabled(enabled);
      m_labelChoicesBox.setVisible(enabled);
   }

   /**
    * Hides and disables the combo box, the text field and the apply button together.
    */
   public void enableLabeling(boolean enabled) {
      enableLabelComboBox(enabled);
      enableLabelField(enabled);
      m_applyLabelButton.setEnabled(enabled);
      m_applyLabelButton.setVisible(enabled);
   }

   /**
    * Returns the live map, not a copy; changes made through it affect later labelling and panel
    * rebuilds.
    */
   public HashMap<File, String> getAssignedLabelMap() {
      return m_assignedLabelMap;
   }

   public JComboBox getLabelChoicesBox() {
      return m_labelChoicesBox;
   }

   public JTextField getLabelField() {
      return m_labelField;
   }

   public Collection<String> getLabelChoices() {
      return m_categoryChoices;
   }

   public static void main(String[] args) {
      String imageDir = args[0];
      // Expects a directory followed by at least one category name: args[0] is the image root, and
      // categories.get(0) becomes the initial label.
      ArrayList<File> imageFiles = FileIO.findFilesRecursive(imageDir, ImageUtils.loadableImageFileFilter);
      ArrayList<String> categories = new ArrayList<String>(Arrays.asList(args));
      categories.remove(0); // remove directory name
      ImageLabelerComponentWithPreview myLabeler = new ImageLabelerComponentWithPreview(
         imageFiles, categories, categories.get(0)); // select the first category
      myLabeler.showDialog("blah", "blah blah", "done");
      HashMap<File, String> labelMap = myLabeler.getAssignedLabelMap();
      labelMap.clear();
   }

   public JPanel getImagePanel() {
      return m_imagePanel;
   }

   /**
    * Unlike setSelectedLabel, this keeps the name as given and does not select it; duplicates are
    * ignored.
    */
   public void addCategoryName(String label) {
      if (!m_categoryChoices.contains(label)) {
         m_categoryChoices.add(label);
         m_labelChoicesBox.addItem(label);
      }
   }

   /**
    * Removing a label shifts the labels after it down one position and so changes their colors:
    * with [cat, dog] and colors [red, blue], removing cat gives dog red.
    */
   public void removeCategoryName(String label) {
      if (m_categoryChoices.contains(label)) {
         m_categoryChoices.remove(label);
         m_labelChoicesBox.removeItem(label);
      }
   }

   /**
    * Empties the list and the combo box together, leaving no labels to match against m_colorMap
    * until new ones are added.
    */
   public void clearCategoryNames() {
      m_categoryChoices.clear();
      m_labelChoicesBox.removeAllItems();
   }
   /**
    * Invoked when an action occurs.
    */
   @Override
	public void actionPerformed(ActionEvent e) {
		// Only events from the tree view panel are handled; events from any other source are
		// ignored.
		if (e.getSource() == m_treeViewPanel) {
			ArrayList<DefaultMutableTreeNode> nodes = m_treeViewPanel.getSelectedNodes();
			// If the first selected node is the root, every choice is shown, whatever other nodes
			// are selected.
			if (nodes.get(0).equals(m_treeViewPanel.getTreeTop())) {
				m_chooser.showAll();
			} else {
				// this is the File view, the actual file structure
				if (m_treeViewPanel.getTreeTop().getUserObject().equals("File View")) {
					// get the file names for the selected files
					// need the path so append the delimited path strings from the
					// selected node to root
					ArrayList<String> selectedFilePaths = new ArrayList<String>();
					for (DefaultMutableTreeNode node : nodes) {
						selectedFilePaths.add(TreeViewPanel.getDelimitedPathString(
							node, File.separator));
					}
					// expand any directories and accumulate all selected dirs
					ArrayList<String> names = new ArrayList<String>();
					for (String nodeText : selectedFilePaths) {
						File nodeFile = new File(nodeText);
						// need to process any directories by adding all of the files in that directory
						if (nodeFile.isDirectory()) {
							Set<File> imagefiles = m_chooser.getChoices();
							for (File file : imagefiles) {
								String imageName = file.getPath();
								// Prefix match on the directory path followed by a separator, so a node
								// "a/b" does not take "a/bc/x.png".
								if (imageName.startsWith(nodeText.endsWith(File.separator) ? nodeText
										  : nodeText + File.separator)) {
									names.add(imageName);
								}
						}
						} else {
							names.add(nodeText);
						}
					}
					// Shows only the collected files in the chooser, then repaints its scroll
					// pane.
					m_chooser.showChoices(FileIO.stringsToFiles(names), true);
					JScrollPane sp = m_chooser.getScrollingPanel(false);
					sp.repaint();
				} else {
					// this is the label view case - just get the user object of the tree node, and show that choice
					ArrayList<String> names = new ArrayList<String>();
					for (DefaultMutableTreeNode node : nodes) {
						// Node user objects are label names here, since the label tree was built
						// from m_categoryChoices.
						names.add((String) node.getUserObject());
					}
					((ImageChooserWithLabelColor) m_chooser).showChoicesWithLabels(names);
					JScrollPane sp = m_chooser.getScrollingPanel(false);
					sp.repaint();
				}
			}
		}
	}

   /**
    * @return Returns the selectedLabel.
    */
   public String getSelectedLabel() {
      return m_selectedLabel;
   }

   /**
    * @return the sortMethodComboBox
    */
   public JComboBox getSortMethodComboBox() {
      return m_sortMethodComboBox;
   }

}
