package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.CollectionUtils.IMapper;
import com.lanbetix.pda.imageUtils.IImageInfo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.border.LineBorder;

/**
 * This class extends the basic image chooser ImageChooser. 
 * Specifically, beyond showing a set of images, it also 
 * provides additional support for the display of image 
 * labels and background colors of the checkboxes 
 * associated with the images.
 * In other words, the GUI interface of this class 
 * presents images as checkboxes that can have a label and 
 * a background color. 
 * 
 * @see com.lanbetix.pda.swingUtils.ImageChooser
 */
public class ImageChooserWithLabelColor extends ImageChooser {
	// This interface should be implemented by classes that assign 
	// scores to images.
	public static interface IImageScoreAssigner {
		public double getScore (File imageFile);
	}
	
	// This interface should be implemented by classes that assign 
	// labels to images.
	public static interface IImageLabelAssigner {
		public String getLabel (File imageFile);
	}
	
	// This interface should be implemented by classes that assign colors 
	// to images.
	public static interface IImageColorAssigner {
		public Color getColor (File imageFile);
	}
	
	// This method creates the listener `m_defaultCheckBoxActionListener`
	// used for the image checkboxes.
	@Override
	protected void setDefaultCheckBoxActionListener() {
		m_defaultCheckBoxActionListener = new ActionListener() {
			// When the checkbox is clicked, its border is redrawn according
			// to the checkbox's selection and label state.
			public void actionPerformed(ActionEvent e){
				ImageCheckBox box = (ImageCheckBox) e.getSource();
				// The border is drawn while the box is selected or labeled, so a labeled box keeps
				// its border after it is deselected.
				box.setBorderPainted(box.isSelected() || box.isLabeled());
				box.setBorder(new LineBorder(box.getBorderColor(), 3, true));
				
				setLastSelection(box.getChoice());
				
				// Keeps the select/deselect-all button text in step with the latest click:
				// deselecting one box offers "Select All", and selecting one offers "Deselect
				// All".
				if (m_allButton.getText().equals("Deselect All") && !box.isSelected()){
					m_allButton.setText("Select All");
				}
				else if (m_allButton.getText().equals("Select All") && box.isSelected()){
					m_allButton.setText("Deselect All");
				}
			}
		};
	}
	
	public ImageChooserWithLabelColor(File imageDirectory) {
		super(imageDirectory);
	}
	
	// This constructor initialize checkboxes for an input collection of image files.
	public ImageChooserWithLabelColor (Iterable<File> files){
		super(files);
	}
	
	// This constructor initializes checkboxes for the input image files 
	// and assigns labels to the checkboxes associated with the images, 
	// namely set the label fields of the `ImageCheckbox` object.
	public ImageChooserWithLabelColor (Iterable<File> files, Map<File, String> fileLabelMap){
		this(files);
		
		if (m_checkBoxes != null){
			for (JCheckBox box: m_checkBoxes){
				((ImageCheckBox)box).setCategoryLabel(fileLabelMap.get(((ImageCheckBox)box).getChoice()));
			}
		}
	}
	
	// This constructor initialize checkboxes to represent a set of images, and associate each image
	// with a label assigned by `labelAssigner` and a background color assigned by `colorAssigner`.
	public ImageChooserWithLabelColor (Map<File, IImageInfo> imageInfoMap, IImageLabelAssigner labelAssigner, IImageColorAssigner colorAssigner){
		// Only the map's keys are used, and they define the checkboxes.
		this(imageInfoMap.keySet());
		
		for (JCheckBox box: m_checkBoxes){
			File file = ((ImageCheckBox)box).getChoice();
			String label = labelAssigner.getLabel(file);
			Color color = colorAssigner.getColor(file);
			((ImageCheckBox) box).setCategoryLabel(label);
			box.setBackground(color);
		}
	}

	// This method set colors to checkboxes by their labels.
	public void setCheckBoxesBackgroundColorByLabelIndexInColorMap (Vector<String> labels, ArrayList<Color> color){
		for (JCheckBox box: m_checkBoxes){
			String label = ((ImageCheckBox)box).getCategoryLabel();
			// The label's position in the labels list picks the color at the same index. For
			// example, with labels ["a","b"] and colors [red, blue], a box labeled "b" turns blue.
			// Null or unlisted labels, and labels past the end of the color list, keep their
			// current background.
			if (label != null && labels.indexOf(label) >= 0 && labels.indexOf(label) < color.size()){
				box.setBackground(color.get(labels.indexOf(label)));
			}
		}
	}
	
	// This method assigns colors to images associated with checkboxes.
	public void assignColorsToCheckBoxes (IMapper<File, Color> mapper){
		for (ChoiceBox<File> box: m_checkBoxes){
			Color color = mapper.map(box.getChoice());
			// A file with no color shows black.
			if (color == null)
				color = Color.black;
			((ImageCheckBox)box).setBackground(color);
		}
	}
	
	// This method assigns labels to images associated with checkboxes.
	public void assignLabelsToCheckBoxes (IMapper<File, String> mapper){
		for (ChoiceBox<File> box: m_checkBoxes){
			String label = mapper.map(box.getChoice());
			// A missing mapping becomes an empty label, which is not null, so the box no longer
			// sorts with the unlabeled boxes.
			if (label == null)
				label = "";
			((ImageCheckBox)box).setCategoryLabel(label);
		}
	}
	
	// This method assigns labels to images associated with checkboxes.
	public void assignLabelsToCheckBoxes (HashMap<File, String> labelMap){
		for (ChoiceBox<File> box: m_checkBoxes){
			String label = labelMap.get(box.getChoice());
			// Unlike the mapper overload, a file with no entry keeps its existing label.
			if (label != null)
				((ImageCheckBox)box).setCategoryLabel(label);
		}
	}
	
	// This method assigns colors either only to the displayed or selected 
	// checkboxes.
	public void assignColorsToCheckBoxes (IMapper<File, Color> mapper, boolean displayedOnly, boolean selectedOnly){
		for (ChoiceBox<File> box: m_checkBoxes){
			// With both flags false, every box is updated. With both true, only boxes that are
			// both visible and selected are updated.
			if ((displayedOnly && !box.isVisible()) || (selectedOnly && !box.isSelected())) // skip boxes outside the requested subset.
				continue;
			Color color = mapper.map(box.getChoice());
			if (color == null)
				color = Color.black;
			((ImageCheckBox)box).setBackground(color);
		}
	}
	
	// This method assigns labels either only to the displayed or selected 
	// checkboxes.
	public void assignLabelsToCheckBoxes (IMapper<File, String> mapper, boolean displayedOnly, boolean selectedOnly){
		for (ChoiceBox<File> box: m_checkBoxes){
			if ((displayedOnly && !box.isVisible()) || (selectedOnly && !box.isSelected())) // skip boxes outside the requested subset.
				continue;
			String label = mapper.map(box.getChoice());
			if (label == null)
				label = "";
			((ImageCheckBox)box).setCategoryLabel(label);
		}
	}
	
	// This method assigns labels either only to the displayed or selected 
	// checkboxes.
	public void assignLabelsToCheckBoxes (HashMap<File, String> labelMap, boolean displayedOnly, boolean selectedOnly){
		for (ChoiceBox<File> box: m_checkBoxes){
			if ((displayedOnly && !box.isVisible()) || (selectedOnly && !box.isSelected())) // skip boxes outside the requested subset.
				continue;
			String label = labelMap.get(box.getChoice());
			if (label != null)
				((ImageCheckBox)box).setCategoryLabel(label);
		}
	}
	
	@Override
	protected void setDefaultComparator (){ 
		m_defaultComparator = getLabelBasedComarator();
	}
	
	// This method returns a Comparator that orders images by their label, 
	// then by score, then by name.
	private Comparator<ChoiceBox<File>> getLabelBasedComarator (){
		Comparator<ChoiceBox<File>> c = new Comparator<ChoiceBox<File>>(){
			public int compare (ChoiceBox<File> o1, ChoiceBox<File> o2){
				ImageCheckBox oo1 = (ImageCheckBox) o1;
				ImageCheckBox oo2 = (ImageCheckBox) o2;

				return compareByLabel(oo1, oo2);
			}
		};
		
		return c;
	}
	
	/**
	 * Null labels sort before any non-null label. Two null labels, or two equal labels, fall back
	 * to score and then name. Different labels use String.compareTo, which is case-sensitive, so
	 * "Z" sorts before "a".
	 */
	protected int compareByLabel (ImageCheckBox oo1, ImageCheckBox oo2){
		if (oo1.getCategoryLabel() == null && oo2.getCategoryLabel() == null){
			return compareByScore(oo1, oo2);
		}
		if (oo1.getCategoryLabel() == null){
			return -1;
		}
		
		if (oo2.getCategoryLabel() == null){
			return 1;
		}
		
		if (oo1.getCategoryLabel().equals(oo2.getCategoryLabel())){
			return compareByScore (oo1, oo2);
		}
		else {
			return oo1.getCategoryLabel().compareTo(oo2.getCategoryLabel());
		}
	}
	
	/**
	 * Higher scores sort first, so a score of 0.9 comes before 0.4. Equal scores fall back to the
	 * name order.
	 */
	public int compareByScore (ImageCheckBox oo1, ImageCheckBox oo2){
		double score1 = oo1.getScore();
		double score2 = oo2.getScore();
		if (oo1.getScore() == oo2.getScore()){
			return compareByName(oo1, oo2);
		}
		
		return score1 > score2 ? -1: 1;
	}
	
	@Override
	public java.util.Comparator<ChoiceBox<File>> getComparator (SwingUtils.SortMethod sortMethod) {
		// Any other method, including null, gives name order.
		if (sortMethod == SwingUtils.SortMethod.Label) 
			return getLabelBasedComarator();
		else if (sortMethod == SwingUtils.SortMethod.Score)
			return getScoreBasedComparator();
		else
			return getNameBasedComparator();
	}
	
	private Comparator<ChoiceBox<File>> getScoreBasedComparator(){
		Comparator<ChoiceBox<File>> c = new Comparator<ChoiceBox<File>>(){
			public int compare (ChoiceBox<File> o1, ChoiceBox<File> o2){
				ImageCheckBox oo1 = (ImageCheckBox) o1;
				ImageCheckBox oo2 = (ImageCheckBox) o2;

				double score1 = oo1.getScore();
				double score2 = oo2.getScore();
				
				// On a score tie, boxes are ordered by label; within the same label,
				// compareByLabel falls back to score again and so ends in name order.
				if (oo1.getScore() == oo2.getScore()){
					return compareByLabel (oo1, oo2);
				}
				
				return score1 > score2 ? -1: 1;
			}
		};
		
		return c;
	}
	
	@Override
	protected ActionListener getDefaultCheckBoxActionListener(){
		return m_defaultCheckBoxActionListener;
	}
	
	// This method shows the checkboxes with the input labels.
	public void showChoicesWithLabels (Collection<String> lables){
		setVisibleAll (false);
		
		m_checkBoxPanel.removeAll();
		for (ChoiceBox<File> box: getCheckBoxes()){
			if (box instanceof ImageCheckBox)
				if (lables.contains(((ImageCheckBox)box).getCategoryLabel())){
					box.setVisible(true);
					m_checkBoxPanel.add(box);
				}
		}
		m_checkBoxPanel.repaint();
        
        resetSize ();
	}
	
	// This method adds sorting methods (Name and Label) to a given combo-box.
	@Override
	public void addSortMethods (JComboBox sortComboBox){
		// Score is not offered here; the two-argument overload adds further methods.
		sortComboBox.addItem(SwingUtils.SortMethod.Name);
    	sortComboBox.addItem(SwingUtils.SortMethod.Label);
	}
	
	// This method adds a sorting method to a given combo-box.
	public void addSortMethods (JComboBox sortComboBox, SwingUtils.SortMethod sortMethod){
		sortComboBox.addItem(sortMethod);
	}

	// This method updates checkboxes by changing their scores.
	public void updateCheckBoxesWithScores(IImageScoreAssigner scoreAssigner){
		for (ChoiceBox<File> box: getCheckBoxes()){
			double value = scoreAssigner.getScore(box.getChoice());
			((ImageCheckBox)box).setScore(value);
		}
	}
	
	// This method updates checkboxes by changing their scores.
	public void updateCheckBoxesWithScores(Map<File, Double> result){
		for (ChoiceBox<File> box: getCheckBoxes()){
			// Every displayed file needs an entry in the map; a missing one fails when its null
			// value is unboxed.
			double value = result.get(box.getChoice()).doubleValue();
			((ImageCheckBox)box).setScore(value);
		}
	}
}
