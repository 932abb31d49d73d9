package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.awt.Point;
import java.io.File;
import java.io.Serializable;
import java.util.NoSuchElementException;

public interface IPixLabelMap extends Cloneable, Serializable  {
	/**
	 * Label values 0 and 1 are reserved for background and unassigned pixels. IPixLabelMapProvider
	 * repeats both constants, so keep the two in step.
	 */
	public static final int BACKGROUND = 0; 
	public static final int UNASSIGNED = 1;
	
	public void loadNewMap(File xml_file) throws Exception;
	public void saveCurrentMap(File xml_file) throws Exception;
	
	public File getSourceImageID();
		
	// get existing pixel value 
	public int getLabel(int x, int y) throws NoSuchElementException;
	
	// sets label to pixel at location x, y.
	public IPixLabelMap setLabel(int x, int y, int label);
	
	// get all pixel locations for given label index
	public Point[] getPixelsWithLabelIndex(int label_index) throws NoSuchElementException;
	
	public int getNumLabels();
	public int getMaxLabels();
	
	public int getWidth();
	public int getHeight();
}
