/*
 * Shows a grid of image thumbnails with their true and assigned labels, colors each thumbnail's
 * check box by one chosen kind of label, and lets an operator apply an override label to the
 * selected images. The constructor copies the file-to-info map (sampling it down to
 * maxImagesToDisplay), registers every label in a sorted label-to-color table, and builds the
 * chooser, four filter trees and the label, sort and color controls with their listeners.
 * getDisplayComponent lays these out once and caches the panel. Selecting nodes in any tree
 * rebuilds a visibility filter that ANDs file, true-label, assigned-label and performance-category
 * conditions. Swappable IMapper fields supply labels, scores and colors, and the color mappers
 * look labels up in m_labelToColorMap, so a label gets a color only after addCategoryName
 * registers it.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.CollectionUtils.CollectionUtils;
import com.lanbetix.pda.CollectionUtils.IMapper;
import com.lanbetix.pda.imageUtils.IImageInfo;
import com.lanbetix.pda.imageUtils.ImageInfo;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Do not use this class for huge image collections as it processes all the files in the image
 * directory.
 * 
 */
public class ImageLabelerComponentWithGTruthPreview extends ImageChooserDialogWithPreview
              implements ActionListener {

   /**
    * A mapping from file to all the information that is associated with that file. This info is
    * specified in an extensible way via ImageInfo
    */
   protected Map<File, IImageInfo> m_imageInfo;
   // The remaining maps derive several interesting mappings from the very generic info captured within
   // m_imageInfo;
   // these maps make querying the info easy

   private JButton m_applyLabelButton;
   /**
    * Lists every ColorPolicy value; its listener swaps m_boxColorMapper and recolors the check
    * boxes.
    */
   protected JComboBox m_colorPolicyBox;

   /**
    * Chooses which of the three color mappers colors the thumbnails: by true label, by assigned
    * label or by operator override.
    */
   public static enum ColorPolicy {
                                   ColorByTrueLabel, ColorByAssignedLabel, ColorByOperatorOverriddenLabel
   }

   /**
    * These names become the nodes of the "Analysis" tree, and actionPerformed turns node text back
    * into a constant with valueOf, so the tree strings must match these names exactly.
    */
   public static enum PerformanceCategory {
                                           Correct, Error, Reject, OperatorCorrected
   }

   /**
    * Starts at ColorByTrueLabel to agree with the initial m_boxColorMapper and the first item of
    * m_colorPolicyBox; the policy listener compares against it to skip redundant recoloring.
    */
   protected ColorPolicy m_currColorPolicy = ColorPolicy.ColorByTrueLabel;

   protected JLabel m_sortLabel;
   protected JTextField m_labelField;
   protected JComboBox m_labelChoicesBox;
   /**
    * Holds the stripped label that the apply button writes; while it is null or empty, the button
    * does nothing.
    */
   protected String m_selectedLabel;
   /**
    * Marks a file as OperatorCorrected by the mere presence of its key. Applying a second label to
    * the same file replaces the value but keeps the file's original insertion position.
    */
   protected LinkedHashMap<File, String> m_operatorOverriddenLabelMap = null;

   protected JPanel m_displayPanel;

   /**
    * Registered only when no image supplies any label, so the label choices are never empty; the
    * combo box listener ignores it (case-insensitively) when the operator picks it.
    */
   public static String defaultInitializerLabel = "Select a label";
   protected JPanel m_imagePanel;
   /**
    * Palette from which addCategoryName hands each new label the first color no other label holds
    * yet.
    */
   protected ArrayList<Color> m_colorList;
   /**
    * Sorted by label, so getLabelChoices, the label trees and the initial combo box list labels
    * alphabetically.
    */
   protected TreeMap<String, Color> m_labelToColorMap;
   protected JComboBox m_sortMethodComboBox;

   /**
    * Read once in the constructor, since field initializers run before the constructor body;
    * changing it afterwards does not change which images were loaded.
    */
   public int maxImagesToDisplay = 14000;
   public int displayedImagesStartIndex = 0; 
   protected FileTreeViewPanel m_fileTree;

   protected TreeViewPanel m_trueLabelTree;
   protected TreeViewPanel m_assignedLabelTree;
   protected TreeViewPanel m_performanceCategoryTree;
   /**
    * Refreshed by getSummaryInfo each time the preview switches to a newly selected image.
    */
   protected JTextArea m_summaryInfoArea;

   /**
    * A null imagesToPreview gives an empty chooser whose only label is defaultInitializerLabel; a
    * null colorList falls back to the preset highlight colors.
    */
   public ImageLabelerComponentWithGTruthPreview(Map<File, ? extends IImageInfo> imagesToPreview,
            ArrayList<Color> colorList) {

      // A TreeMap keyed by File keeps images in path order, which the file tree and chooser see.
      m_imageInfo = new TreeMap<File, IImageInfo>();
      if (imagesToPreview != null)
      {
         // For example, 20000 files exceed the 14000 limit: the operator is warned and
         // CollectionUtils.randomSublistNoReplacement picks which 14000 keys to keep, each copied
         // with its info.
         if (imagesToPreview.keySet().size() > maxImagesToDisplay) {

            JOptionPane.showMessageDialog(null, 
                  "Too many images to display. Limiting display to the first " + maxImagesToDisplay, "Warning",
                  JOptionPane.WARNING_MESSAGE);
            List<File> fileList = new ArrayList<File>(imagesToPreview.keySet());
            List<File> subList = CollectionUtils.randomSublistNoReplacement(fileList, null, maxImagesToDisplay);
            for (File f : subList) {
               IImageInfo info = imagesToPreview.get(f);
               m_imageInfo.put(f, info);
            }
         } else {
            m_imageInfo.putAll(imagesToPreview);
         }
      }
      m_operatorOverriddenLabelMap = new LinkedHashMap<File, String>();

      m_colorList = (colorList == null) ? SwingUtils.getPresetHighlightColorMap() : colorList;

      // Generate the set of labels that will be made available in the UI allow user to
      // specify which label to apply to the selected images.

      m_labelToColorMap = new TreeMap<String, Color>();
      // Both labels of every image are registered so every color policy can find a color. The
      // label combo box does not exist yet, so addCategoryName only fills the map here.
      for (IImageInfo info : m_imageInfo.values())
      {
         addCategoryName(info.getTrueLabel());
         addCategoryName(info.getAssignedLabel());
      }

      if (m_labelToColorMap.isEmpty())
      {
         addCategoryName(defaultInitializerLabel);
      }

      // Give user the option of viewing true-labels with color-coded thumbnails, or
      // assigned label color-codings.
      m_colorPolicyBox = new JComboBox(ColorPolicy.values());
      m_colorPolicyBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Choosing the policy that is already active returns early, so the whole grid is not
            // recolored for nothing.
            ColorPolicy cp = (ColorPolicy) m_colorPolicyBox.getSelectedItem();
            if (cp == m_currColorPolicy) {
               return;
            }
            m_currColorPolicy = cp;
            if (cp == ColorPolicy.ColorByTrueLabel) {
               m_boxColorMapper = m_trueColorMapper;
            } else if (cp == ColorPolicy.ColorByAssignedLabel) {
               m_boxColorMapper = m_assignedColorMapper;
            } else if (cp == ColorPolicy.ColorByOperatorOverriddenLabel) {
               m_boxColorMapper = m_operatorOverriddenColorMapper;
            }
            ((ImageChooserWithLabelColor) m_chooser).assignColorsToCheckBoxes(m_boxColorMapper);                     
         }
      });

      
      // The label assigner reads the assigned label straight from m_imageInfo rather than through
      // the swappable mapper. The color assigner asks m_boxColorMapper at call time, so a later
      // policy swap takes effect on the next recolor without rebuilding the chooser.
      m_chooser =
               new ImageChooserWithLabelColor(m_imageInfo, new ImageChooserWithLabelColor.IImageLabelAssigner() {

                  @Override
                  public String getLabel(File imageFile) {
                     return m_imageInfo.get(imageFile).getAssignedLabel();
                  }
               }, new ImageChooserWithLabelColor.IImageColorAssigner() {

                  @Override
                  public Color getColor(File imageFile) {
                     return m_boxColorMapper.map(imageFile);
                  }
               });

      m_summaryInfoArea = new JTextArea();
      JScrollPane scrollpane = ((ImageChooserWithLabelColor) m_chooser).getScrollingPanel(false);
      // Scrolls 15 pixels per arrow or wheel step instead of the default single pixel.
      scrollpane.getVerticalScrollBar().setUnitIncrement(15);
    
      TreeSet<File> selections = m_chooser.getSelections();
      m_imagePanel = new JPanel();

      // The preview is loaded and the selection listener attached only when the chooser already
      // reports a selection at construction time; otherwise selecting thumbnails never updates the
      // preview or summary.
      if (selections != null && selections.size() > 0) {
         File previewImageFile;
         previewImageFile = selections.first();
         BufferedImage bf;   
         try {
            {
               // Loads the first selected file into a 400x600 thumbnail, which also fixes the
               // panel's preferred size; a load failure only prints the stack trace and leaves the
               // panel empty.
               bf = ImageUtils.loadThumbnail(previewImageFile, new Dimension(400, 600), true);
               m_imagePanel.removeAll();
               m_imagePanel.setLayout(new BorderLayout());
               m_imagePanel.add(new ZoomableImageInteractionComponent(bf), BorderLayout.CENTER);
               m_imagePanel.setPreferredSize(new Dimension(400, 600));
               m_imagePanel.setMinimumSize(new Dimension(100, 100));
            }
         } catch (IOException e1) {
            e1.printStackTrace();
         }

         m_chooser.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
               // The worker's background thread only checks the panel width and posts the real
               // work back through invokeLater, so loading the thumbnail and touching Swing
               // components both happen on the event thread.
               SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

                  @Override
                  protected Void doInBackground() throws Exception {
                     // A preview narrower than 50 pixels, e.g. collapsed by the split pane's
                     // one-touch button, is not updated, which avoids loading images nobody can
                     // see.
                     if (m_imagePanel.getWidth() > 50) {
                        SwingUtilities.invokeLater(new Runnable() {
                           @Override
                           public void run() {
                              // Uses the most recently selected file, not the first one in sorted
                              // order as the initial preview does.
                              File previewImageFile = m_chooser.getLastSelection();

                              // Determine which image is being selected for preview, and show it
                              BufferedImage bf;
                              try {
                                 // Thumbnail size is always large for this use case
                                 bf = ImageUtils.loadThumbnail(previewImageFile, new Dimension(400, 600), true);
                              } catch (IOException e) {
                                 e.printStackTrace();
                                 // On a failed load the previous image and summary stay on screen.
                                 return;
                              }
                              m_imagePanel.removeAll();
                              m_imagePanel.add(new ZoomableImageInteractionComponent(bf), BorderLayout.CENTER);//attach new thumbnail to image panel
                              // Revalidate makes the panel lay out the newly added component;
                              // without it the old size and position would linger.
                              m_imagePanel.revalidate();
                              m_summaryInfoArea.setText(getSummaryInfo(previewImageFile));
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

      m_fileTree = new FileTreeViewPanel(null);
      m_fileTree.createTree("File View", m_imageInfo.keySet());
      m_fileTree.addActionListener(this);

      m_assignedLabelTree = new TreeViewPanel(null);
      // Both label trees are built from the labels known at this point, so labels registered later
      // through Apply label do not appear as tree nodes.
      m_assignedLabelTree.createTree(TreeViewPanel.createTreeNodeFromListOfStrings("AssignedLabel", getLabelChoices()));
      m_assignedLabelTree.addActionListener(this);
      
      m_trueLabelTree = new TreeViewPanel(null);
      m_trueLabelTree.createTree(TreeViewPanel.createTreeNodeFromListOfStrings("TrueLabel", getLabelChoices()));
      m_trueLabelTree.addActionListener(this);
      
      m_performanceCategoryTree = new TreeViewPanel(null);
      // The order here fixes the order of the nodes under "Analysis".
      String performanceCategoryNames[] =
               { PerformanceCategory.Correct.toString(), PerformanceCategory.Error.toString(),
                        PerformanceCategory.Reject.toString(), PerformanceCategory.OperatorCorrected.toString(), };
      m_performanceCategoryTree.createTree(TreeViewPanel.createTreeNodeFromListOfStrings("Analysis", Arrays.asList(performanceCategoryNames)));
      m_performanceCategoryTree.addActionListener(this);
      
      m_applyLabelButton = new JButton("Apply label");
      m_applyLabelButton.setToolTipText("Apply selected label to selected images");
      // Applying a label registers it (giving it a color), records it as the override for every
      // selected image, recolors only if override coloring is active, and then clears the
      // selection so the next batch starts empty.
      m_applyLabelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (m_selectedLabel == null || m_selectedLabel.length() == 0) { return; }

            Collection<File> selections1 = getSelections();
            setOperatorOverriddenLabel(selections1, m_selectedLabel);

            if (m_currColorPolicy == ColorPolicy.ColorByOperatorOverriddenLabel) {
               ImageChooserWithLabelColor chooser = (ImageChooserWithLabelColor) m_chooser;
               chooser.assignColorsToCheckBoxes(getBoxColorMapper(), true, true);
            }
            ImageChooserWithLabelColor chooser = (ImageChooserWithLabelColor) m_chooser;
            chooser.setSelectedAll(false);
         }
      });

      // Pressing Enter passes the typed text through setSelectedLabel, so the field and combo box
      // both show the stripped form.
      m_labelField = new JTextField("");
      m_labelField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            setSelectedLabel(m_labelField.getText());
         }
      });

      // Built after the constructor registered every image label, so it starts with the
      // alphabetical list; labels added later are appended at the end, not sorted in.
      m_labelChoicesBox = new JComboBox(getLabelChoices().toArray(new String[] {}));
      m_labelChoicesBox.setToolTipText("Choose a label");
      m_labelChoicesBox.setEditable(true);
      m_labelChoicesBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            String selectedItem = (String) m_labelChoicesBox.getSelectedItem();
            if (!selectedItem.equalsIgnoreCase(defaultInitializerLabel)) {
               setSelectedLabel(selectedItem);
            }
         }
      });
      // Selecting index 0 fires the listener, which skips the default label; the direct call that
      // follows sets the initial label from item 0 in every case.
      m_labelChoicesBox.setSelectedIndex(0);
      setSelectedLabel((String) m_labelChoicesBox.getSelectedItem());

      m_sortLabel = new JLabel("      Sort By");
      m_sortLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

      m_sortMethodComboBox = new JComboBox();
      // The chooser supplies its own sort methods; name order is preselected before the listener
      // is attached, so this initial choice does not trigger a resort.
      getChooser().addSortMethods(m_sortMethodComboBox);
      m_sortMethodComboBox.setSelectedItem(SwingUtils.SortMethod.Name);
      m_sortMethodComboBox.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            // Each new choice resorts the existing check boxes with the comparator for that
            // method; images are not reloaded.
            getChooser().resortCheckBoxes(getChooser().getComparator((SwingUtils.SortMethod) m_sortMethodComboBox.getSelectedItem()));
         }
      });     
      }

   /**
    * Goes through the single-file overload per file, so the label is registered in
    * m_labelToColorMap before each entry is stored.
    */
   protected void setOperatorOverriddenLabel(Collection<File> imageFiles, String selectedLabel)
   {
      for (File imageFile : imageFiles)
      {
         setOperatorOverriddenLabel(imageFile, selectedLabel);
      }
   }

   /**
    * @param label
    */
   protected void setSelectedLabel(String label) {
      // \W strips every character outside letters, digits and underscore, so "Class A-1" becomes
      // "ClassA1". Only the stripped form is registered as a category, when it is applied, so only
      // it gets a color.
      m_selectedLabel = label.replaceAll("\\W", ""); // (note: replace all non-word characters in the label with
      // blank).
      m_labelChoicesBox.setSelectedItem(m_selectedLabel);
      // The combo box and the text field are both set so they always show the same stripped label.
      m_labelField.setText(m_selectedLabel);
   }

   /**
    * Builds the layout on first call or when forceCreate is true and caches it; later calls return
    * the same panel and ignore message. Labels and colors are pushed to the check boxes on every
    * build.
    */
   @Override
   public JComponent getDisplayComponent(String message, boolean forceCreate) {
      if (forceCreate || m_displayPanel == null)
      {

         JPanel displayPanel = new JPanel();

         JScrollPane imageChooserPanel = ((ImageChooserWithLabelColor) getChooser()).getScrollingPanel(false);
         ((ImageChooserWithLabelColor) getChooser()).assignLabelsToCheckBoxes(getAssignedLabelMapper());
         ((ImageChooserWithLabelColor) getChooser()).assignColorsToCheckBoxes(m_boxColorMapper);

         imageChooserPanel.setPreferredSize(new Dimension(300, 400));

         m_fileTree.setPreferredSize(new Dimension(100, 100));
         
         JPanel constraintsPanel = new JPanel();
         GroupLayout constraintsLayout = new GroupLayout(constraintsPanel);
         constraintsPanel.setLayout(constraintsLayout);
         constraintsLayout.setAutoCreateGaps(true);
         constraintsLayout.setAutoCreateContainerGaps(true);
         
         // The four trees form a two-by-two grid: performance categories and true labels in the
         // top row, files and assigned labels in the bottom row.
         constraintsLayout.setHorizontalGroup(constraintsLayout.createSequentialGroup()
         .addGroup(constraintsLayout.createParallelGroup().addComponent(m_performanceCategoryTree).addComponent(m_fileTree))
         .addGroup(constraintsLayout.createParallelGroup().addComponent(m_trueLabelTree).addComponent(m_assignedLabelTree))         
         );
         constraintsLayout.setVerticalGroup(constraintsLayout.createSequentialGroup()
                  .addGroup(constraintsLayout.createParallelGroup().addComponent(m_performanceCategoryTree).addComponent(m_trueLabelTree))
                  .addGroup(constraintsLayout.createParallelGroup().addComponent(m_fileTree).addComponent(m_assignedLabelTree))
         );

         // Trees above, thumbnail grid below; the resize weight gives extra height to the trees.
         JSplitPane thumnailAndConstraints =
                  new JSplitPane(
                           JSplitPane.VERTICAL_SPLIT,
                           constraintsPanel,
                           imageChooserPanel);
         thumnailAndConstraints.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         thumnailAndConstraints.setOneTouchExpandable(true);
         thumnailAndConstraints.setResizeWeight(1.0);// all extra space goes to the top panel

         JPanel buttonPanel = new JPanel();
         GroupLayout layout = new GroupLayout(buttonPanel);
         buttonPanel.setLayout(layout);
         layout.setAutoCreateGaps(true);
         layout.setAutoCreateContainerGaps(true);

         // Three columns of fixed-size controls: apply button over the sort caption, label box
         // over the sort box, chooser button over the color policy box; widths of 90 and 100 keep
         // the columns from stretching.
         layout.setHorizontalGroup(layout.createSequentialGroup()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                           .addComponent(m_applyLabelButton)
                           .addComponent(m_sortLabel, 90, 90, 90))
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                           .addComponent(m_labelChoicesBox, 100, 100, 100)
                           .addComponent(m_sortMethodComboBox, 100, 100, 100))
                           .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(m_chooser.getButton())
                                    .addComponent(m_colorPolicyBox))                  
                  );

         layout.setVerticalGroup(
                  layout.createSequentialGroup().addGroup(
                           layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                    .addComponent(m_applyLabelButton)
                                    .addComponent(m_labelChoicesBox, 30, 30, 30)
                                    .addComponent(m_chooser.getButton()))
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                             .addComponent(m_sortLabel, 25, 25, 25)
                                             .addComponent(m_sortMethodComboBox, 30, 30, 30)
                                             .addComponent(m_colorPolicyBox))
                  );

         // Add that panel, and a preview panel to a different panel so the two can be
         // arrange hztly via a JSplitPane
         
         JPanel choicesAndButtonsPanel = new JPanel(new BorderLayout());
         choicesAndButtonsPanel.setLayout(new BorderLayout());
         // SOUTH : the panel with buttons and sort combo box       
         choicesAndButtonsPanel.add(thumnailAndConstraints, java.awt.BorderLayout.CENTER);
         choicesAndButtonsPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

         // Reuses the preview panel built in the constructor, so the image shown before layout
         // stays in place.
         JPanel previewPanel = getImagePanel();
         previewPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         JPanel previewAndInfoPanel = new JPanel();
         previewAndInfoPanel.setLayout(new BorderLayout(5,5));
         
         previewAndInfoPanel.add(previewPanel, java.awt.BorderLayout.CENTER);
         JScrollPane summaryScrollPane = new JScrollPane(m_summaryInfoArea); 
         previewAndInfoPanel.add(summaryScrollPane, java.awt.BorderLayout.SOUTH);
         JSplitPane splitPane =
                  new JSplitPane(
                           JSplitPane.HORIZONTAL_SPLIT,
                           choicesAndButtonsPanel,
                           previewAndInfoPanel);
         splitPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         splitPane.setOneTouchExpandable(true);
         // Extra width goes to the chooser side, so the preview keeps its preferred size when the
         // window grows.
         splitPane.setResizeWeight(1.0);

         displayPanel.setLayout(new BorderLayout());
         displayPanel.add(splitPane, BorderLayout.CENTER);

         // A null message leaves the top of the panel empty.
         if (message != null)
         {
            displayPanel.add(new JLabel(message, SwingConstants.CENTER), BorderLayout.NORTH);
         }
         displayPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

         // Cached so repeated calls hand out one panel instead of moving shared components into a
         // new parent.
         m_displayPanel = displayPanel;
      }
      return m_displayPanel;
   }

   private ArrayList<Color> getColorMap() {
      return m_colorList;
   }

   public JButton getApplyLabelButton() {
      return m_applyLabelButton;
   }

   /**
    * Disabling also hides the field, so the layout does not show an inert control.
    */
   public void enableLabelField(boolean enabled) {
      m_labelField.setEnabled(enabled);
      m_labelField.setVisible(enabled);
   }

   public void enableLabelComboBox(boolean enabled) {
      m_labelChoicesBox.setEnabled(enabled);
      m_labelChoicesBox.setVisible(enabled);
   }

   /**
    * Turns the whole labeling workflow on or off together: combo box, text field and apply button.
    */
   public void enableLabeling(boolean enabled) {
      enableLabelComboBox(enabled);
      enableLabelField(enabled);
      m_applyLabelButton.setEnabled(enabled);
      m_applyLabelButton.setVisible(enabled);
   }

   /**
    * Each line goes through the swappable mappers, so replacing a mapper changes the summary too;
    * a file with no override shows the text "null", because StringBuilder appends a null String
    * that way.
    */
   public String getSummaryInfo(File imageFile)
   {
      StringBuilder sb = new StringBuilder();
      sb.append(imageFile.getPath()).append("\n\n");
      sb.append("True Label:                :").append(getTrueLabelMapper().map(imageFile)).append("\n");      
      sb.append("Assigned Label:            :").append(getAssignedLabelMapper().map(imageFile)).append("\n");      
      sb.append("Operator Overridden Label: :").append(getOperatorOverriddenLabelMapper().map(imageFile)).append("\n");
      sb.append("Assigned Score:   ").append(getAssignedScoreMapper().map(imageFile)).append("\n");
      return sb.toString();
   }
   
   public String getOperatorOverriddenLabel(File f)
   {
      return m_operatorOverriddenLabelMap.get(f);
   }
   
   /**
    * The label is registered first so color-by-override finds a color for it; an existing override
    * for the same file is replaced.
    */
   public void setOperatorOverriddenLabel(File f, String label)
   {
      addCategoryName(label);
      m_operatorOverriddenLabelMap.put(f, label);
   }

   /**
    * While null, no assigned label equals it, so no image counts as Reject and every image is
    * judged Correct or Error.
    */
   public String m_rejectionLabel = null;
   public String getRejectionLabel() 
   { 
      return m_rejectionLabel;
   }
   
   public void setRejectionLabel(String label) 
   {
      m_rejectionLabel = label;
   }

   /**
    * Default true-label source; it reads m_imageInfo, so a file outside that map throws
    * NullPointerException when the result is used.
    */
   IMapper<File, String> m_trueLabelMapper = new IMapper<File, String>(){

      @Override
      public String map(File f) {
         return m_imageInfo.get(f).getTrueLabel();         
      }
   };
   
   public IMapper<File, String> getTrueLabelMapper()
   {
      return m_trueLabelMapper;
   }
   
   public void setTrueLabelMapper(IMapper<File, String> mapper)
   {
      m_trueLabelMapper = mapper;
   }
   
   /**
    * Delegates to getOperatorOverriddenLabel, so it always reflects the current override map and
    * returns null for files never overridden.
    */
   IMapper<File, String> m_operatorOverriddenLabelMapper = new IMapper<File, String>(){

      @Override
      public String map(File f) {
         return getOperatorOverriddenLabel(f);
      }
   };
   
   public IMapper<File, String> getOperatorOverriddenLabelMapper()
   {
      return m_operatorOverriddenLabelMapper;
   }
   
   public void setOperatorOverriddenLabelMapper(IMapper<File, String> mapper)
   {
      m_operatorOverriddenLabelMapper = mapper;
   }

   
   IMapper<File, String> m_assignedLabelMapper = new IMapper<File, String>(){

      @Override
      public String map(File f) {
         return m_imageInfo.get(f).getAssignedLabel();
      }
   };
   
   public IMapper<File, String> getAssignedLabelMapper()
   {
      return m_assignedLabelMapper;
   }
   
   public void setAssignedLabelMapper(IMapper<File, String> mapper)
   {
      m_assignedLabelMapper = mapper;
   }

   /**
    * Returns the score stored in the image's info; getSummaryInfo prints it as is.
    */
   IMapper<File, Double> m_assignedScoreMapper = new IMapper<File, Double>(){

      @Override
      public Double map(File f) {
         return m_imageInfo.get(f).getScore();
      }
   };
   
   public IMapper<File, Double> getAssignedScoreMapper()
   {
      return m_assignedScoreMapper;
   }
   
   public void setAssignedScoreMapper(IMapper<File, Double> mapper)
   {
      m_assignedScoreMapper = mapper;
   }

   
   /**
    * Each image can be associated with a color that represents its category.  This mapper will define the color associated with the True Label 
    * for a given image file.
    */
   IMapper<File, Color> m_trueColorMapper = new IMapper<File, Color>()
   {
      @Override
      public Color map(File f) 
      {
         // Goes through getTrueLabelMapper, so swapping the label mapper also changes coloring; a
         // label never registered yields a null color.
         String label = getTrueLabelMapper().map(f);
         return m_labelToColorMap.get(label);
      }
   };

   /**
    * Each image can be associated with a color that represents its category.  This mapper will define the color associated with the Assigned Label 
    * for a given image file
    */
   IMapper<File, Color> m_assignedColorMapper = new IMapper<File, Color>()
   {
      @Override
      public Color map(File f) 
      {
         // Same lookup as the true-label color mapper but driven by the assigned-label mapper.
         String label = getAssignedLabelMapper().map(f);
         return m_labelToColorMap.get(label);
      }
   };
   
   /**
    * Each image can be associated with a color that represents its category.  This mapper will define the color associated with the Operator Overridden Label 
    * for a given image file
    */
   IMapper<File, Color> m_operatorOverriddenColorMapper = new IMapper<File, Color>()
   {
      @Override
      public Color map(File f) 
      {
         // Reads through getOperatorOverriddenLabelMapper, so a replaced override mapper also
         // drives override coloring.
         String label = getOperatorOverriddenLabelMapper().map(f);
         return m_labelToColorMap.get(label);
      }
   
   
   };
   
   /**
    * Field initializers run before the constructor body, so the chooser's color assigner finds
    * this set from the start, matching m_currColorPolicy.
    */
   IMapper<File, Color> m_boxColorMapper = m_trueColorMapper;
   
   /**
    * Returns the mapper currently used to color the thumbnail check boxes, as chosen by the color policy.
    */
   public IMapper<File, Color> getBoxColorMapper() 
   {
      return m_boxColorMapper;
   }
   
   /**
    * Does not recolor and does not change m_currColorPolicy; the new mapper is used at the next
    * recolor, and the next policy change in the combo box overwrites it.
    */
   public void setBoxColorMapper(IMapper<File,Color> mapper)
   {
      m_boxColorMapper = mapper;
   }
   
   public JComboBox getLabelChoicesBox() {
      return m_labelChoicesBox;
   }
   
   public JTextField getLabelField() {
      return m_labelField;
   }

   /**
    * Returns the map's live key view in sorted order, so it reflects labels added or removed after
    * the call.
    */
   public Collection<String> getLabelChoices() {
      return m_labelToColorMap.keySet();
   }

   /**
    * Expects an image directory as args[0] and uses each image's parent folder name as its true
    * label, with an empty assigned label and score 0.0. For example photos/cats/a.jpg gets true
    * label "cats"; the empty assigned label is registered too, so the Error category holds every
    * image.
    */
   public static void main(String[] args) {
      String imageDir = args[0];

      TreeMap<File, ImageInfo> map = new TreeMap<File, ImageInfo>();
      for (File f : FileIO.findFilesRecursive(imageDir, ImageUtils.loadableImageFileFilter)) {
         map.put(f, new ImageInfo(f.getParentFile().getName(), "", 0.0));
      }

      ImageLabelerComponentWithGTruthPreview myLabeler = new ImageLabelerComponentWithGTruthPreview(map, null);

      myLabeler.showDialog("Image labels assigned by directory name",
               "Click on thumbnails to view image or assign new label", "Done");
   }

   public JPanel getImagePanel() {
      return m_imagePanel;
   }

   /**
    * Picks the first palette color no label holds yet, scanning the palette in order; once all are
    * taken, new labels fall back to black (RGB 0), shared by all of them. Because the TreeMap uses
    * natural ordering, a null label makes containsKey throw NullPointerException.
    */
   public void addCategoryName(String label) {
      if (!m_labelToColorMap.containsKey(label)) {
         Color newc = new Color(0);
         for (Color color : m_colorList) {
            if (!m_labelToColorMap.containsValue(color)) {
               newc = color;
               break;

            }
         }
         m_labelToColorMap.put(label, newc );
         // The constructor registers labels before the combo box exists, so only later additions
         // reach the box here.
         if (m_labelChoicesBox != null) {
            m_labelChoicesBox.addItem(label);
         }
      
      }
   }
   
   /**
    * Dropping the label frees its color for the next new label, and images still carrying it then
    * map to no color.
    */
   public void removeCategoryName(String label) {
      if (m_labelToColorMap.containsKey(label)) {
         m_labelToColorMap.remove(label);
         m_labelChoicesBox.removeItem(label);
      }
   }
  
   /**
    * Items are removed from the last index down so each index stays valid while the box shrinks.
    */
   public void clearCategoryNames() {
      m_labelToColorMap.clear();
      for (int i = m_labelChoicesBox.getItemCount() - 1; i >= 0; i--) {
         m_labelChoicesBox.removeItemAt(i);
      }
   }
   
   /**
    * Any event from one of the four trees rebuilds all four constraints from the current
    * selections of every tree, then reapplies them together; events from other sources are
    * ignored.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if ((source == m_fileTree) || (source == m_trueLabelTree) || (source == m_assignedLabelTree)
               || (source == m_performanceCategoryTree)) {
         ArrayList<DefaultMutableTreeNode> fileTreeNodes = m_fileTree.getSelectedNodes();
         final ArrayList<String> selectedFilePaths = new ArrayList<String>();
         for (DefaultMutableTreeNode node : fileTreeNodes)
         {
            // Node names are joined with File.separator so the result can be compared with
            // File.getPath below.
            selectedFilePaths.add(TreeViewPanel.getDelimitedPathString(node, File.separator));
         }
         
         final ArrayList<DefaultMutableTreeNode> trueLabelNodes = m_trueLabelTree.getSelectedNodes();         
         final ArrayList<DefaultMutableTreeNode> assignedLabelNodes = m_assignedLabelTree.getSelectedNodes();
         final ArrayList<DefaultMutableTreeNode> perfTypeNodes = m_performanceCategoryTree.getSelectedNodes();
         
         CheckBoxMultiChooser.IVisibilityAssigner<File> fileConstraint, trueLabelConstraint, assignedLabelConstraint, perfTypeConstraint;
         // File view related contraint (depends on which nodes are selected by operator)
         if ((fileTreeNodes.isEmpty()) ||
            fileTreeNodes.get(0).equals(m_fileTree.getTreeTop())){
            fileConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {
               
               @Override
               public boolean isVisible(File c) {
                  return true;
               }
            }; 
         }
         else {
            fileConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

               @Override
               public boolean isVisible(File c) {
                  // Match using the full path
                  String filename = c.getPath();
                  // For example, a selected path ending in "data/cats" matches "data/cats/a.jpg"
                  // and "data/cats" itself, but not "data/catsup/b.jpg".
                  for (String selectedPath : selectedFilePaths)
                  {
                     // Matching is a prefix of the full path that ends at a separator, built by
                     // joining node names with File.separator.
                     if (filename.startsWith(selectedPath)
                              && (filename.length() == selectedPath.length()
                                       || selectedPath.endsWith(File.separator)
                                       || filename.startsWith(File.separator, selectedPath.length())))
                     {
                        return true;
                     }
                  }                  
                  return false;
               }
               
            };
         }
         
         if ((assignedLabelNodes.isEmpty()) ||
               assignedLabelNodes.get(0).equals(m_assignedLabelTree.getTreeTop())){
            assignedLabelConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

               @Override
               public boolean isVisible(File c) {
                  return true;
               }
            };
         }
         else{
            // An image passes if its assigned label equals the text of any selected node; the
            // comparison is exact and case-sensitive.
            assignedLabelConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

               @Override
               public boolean isVisible(File c) {
                  String assignedLabel = getAssignedLabelMapper().map(c);
                  for (DefaultMutableTreeNode node : assignedLabelNodes) {
                     String nodeText = (String) node.getUserObject();
                     if(assignedLabel.equals(nodeText))
                        return true;
                  }
                  return false;
               }

            };
         }
         
         // True Label related constraint (depends on true label nodes selected by operator)
         if ((trueLabelNodes.isEmpty()) ||
               trueLabelNodes.get(0).equals(m_trueLabelTree.getTreeTop())){
            trueLabelConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

               @Override
               public boolean isVisible(File c) {
                  return true;
               }
            };
         }
         else{
            // An image passes if its true label exactly equals any selected node's text.
            trueLabelConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

               @Override
               public boolean isVisible(File c) {
                  String trueLabel = getTrueLabelMapper().map(c);
                  for (DefaultMutableTreeNode node : trueLabelNodes) {
                     String nodeText = (String) node.getUserObject();
                     if(trueLabel.equals(nodeText))
                        return true;
                  }
                  return false;
               }

            };
         }
         
         // group of checkboxes depending on combination of perf categories
         if ((perfTypeNodes.isEmpty()) ||
               perfTypeNodes.get(0).equals(m_performanceCategoryTree.getTreeTop())){
            perfTypeConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

               @Override
               public boolean isVisible(File c) {
                  return true;
               }
            };
         }
         else{
            // An image passes if it fits any selected category. With true "cats" and assigned
            // "dogs" it is Error; with assigned equal to m_rejectionLabel it is only Reject.
            // Correct and Error compare the original labels, so an overridden image is
            // OperatorCorrected as well.
            perfTypeConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

               @Override
               public boolean isVisible(File c) {
                  String trueLabel = getTrueLabelMapper().map(c);
                  String assignedLabel = getAssignedLabelMapper().map(c);
                  boolean rejectCase = (assignedLabel.equals(m_rejectionLabel));
                  boolean operatorOverridden = m_operatorOverriddenLabelMap.containsKey(c);
                  
                  // if the image meets any of the performance categories (Correct, Error, Reject, OperatorCorrected
                  // then it passes the constraint on Performance Category
                  for (DefaultMutableTreeNode node : perfTypeNodes) {
                     String nodeText = (String) node.getUserObject();
                     // The node text maps back to the enum by exact name, relying on the tree
                     // having been built from PerformanceCategory.toString values.
                     PerformanceCategory ptype = PerformanceCategory.valueOf(nodeText);
                     if (ptype == PerformanceCategory.Reject && rejectCase) {
                        return true;
                     }                                          
                     else if (ptype == PerformanceCategory.OperatorCorrected && operatorOverridden)
                     {
                        return true;
                     }
                     else if (ptype == PerformanceCategory.Correct) {
                         if ((!rejectCase && trueLabel.equals(assignedLabel)))
                         {
                            return true;
                         }
                     }
                     // error is defined as mis-match between true label and assigned label
                     else if (ptype == PerformanceCategory.Error) {
                        if ((!rejectCase && !trueLabel.equals(assignedLabel)))
                        {
                           return true;
                        }
                     }
                  }
                  return false;
               }
            };
         }
         
   
         final CheckBoxMultiChooser.IVisibilityAssigner<File> fileVisibility = fileConstraint;
         final CheckBoxMultiChooser.IVisibilityAssigner<File> trueLabelVisibility = trueLabelConstraint;
         final CheckBoxMultiChooser.IVisibilityAssigner<File> assignedLabelVisibility = assignedLabelConstraint;
         final CheckBoxMultiChooser.IVisibilityAssigner<File> perfTypeVisibility = perfTypeConstraint;
         // The four conditions are ANDed and evaluated left to right, so later checks run only for
         // images the earlier ones admit.
         CheckBoxMultiChooser.IVisibilityAssigner<File> finalConstraint = new CheckBoxMultiChooser.IVisibilityAssigner<File>() {

            @Override
            public boolean isVisible(File c) {
               // File view constraint AND true label constraint AND assigned label constraint AND perf type constraint
               if (fileVisibility.isVisible(c) && trueLabelVisibility.isVisible(c) && assignedLabelVisibility.isVisible(c) && perfTypeVisibility.isVisible(c)) {
                  return true;
               } else {
                  return false;
               }
            }
         };
         // The chooser shows only images the combined constraint admits; the repaint makes the
         // filtered grid appear at once.
         m_chooser.showChoices(finalConstraint);
         JScrollPane sp = ((ImageChooserWithLabelColor)m_chooser).getScrollingPanel(false);
         sp.repaint();
         return;
      }
   }
   
   public String getSelectedLabel()
   {
      return m_selectedLabel;
   }
   
   public JComboBox getSortMethodComboBox()
   {
      return m_sortMethodComboBox;
   }

   /**
    * Hands out the live override map rather than a copy, so edits by the caller change
    * OperatorCorrected filtering and override coloring.
    */
   public Map<File, String> getOperatorOverriddenFileLabelMap() {
    return m_operatorOverriddenLabelMap;
 }
}
