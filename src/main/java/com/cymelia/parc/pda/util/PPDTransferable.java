package com.cymelia.parc.pda.util;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 * PPDTransferable is a class for describing things ready for copy/paste
 */
class PPDTransferable implements Transferable {

	/**
	 * Starts with no flavors; addFlavor fills both lists later.
	 */
	public PPDTransferable () {
		m_dataFlavors = new Vector();
		m_data = new Vector();
	}

	/** the contructor */
	public PPDTransferable (Image theImage) {
		m_dataFlavors = new Vector();
		m_dataFlavors.addElement (PPDClipboard.sm_imageFlavor);
		m_data = new Vector();
		m_data.addElement (theImage);
	}

	/** the contructor */
	public PPDTransferable (String theString) {
		m_dataFlavors = new Vector();
		m_dataFlavors.addElement (PPDClipboard.sm_stringFlavor);
		m_data = new Vector();
		m_data.addElement(theString);
	}

	/** adds a datatype to the flavor table */
	public void addFlavor (DataFlavor flavor, Object obj) {
		// The two vectors are parallel: the object at index i of m_data is the data for the flavor
		// at index i of m_dataFlavors, so both must always grow together.
		m_dataFlavors.add(flavor);
		m_data.add(obj);
	}

	/** lets the caller know if the clipboard item provides such data */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		int i_numFlavors = m_dataFlavors.size();
		for (int i=0;i<i_numFlavors;i++) {
			if (((DataFlavor)m_dataFlavors.elementAt(i)).equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	/** returns a list of all possible flavours this obj can be represented as */
	public DataFlavor[] getTransferDataFlavors() {
		
		int i_numFlavors = m_dataFlavors.size();
		// Returns a new array, so changing it does not change the flavors held here.
		DataFlavor [] dataFlavors = new DataFlavor[i_numFlavors];
		int i;
		for (i=0;i<i_numFlavors;i++) {
			dataFlavors[i] = (DataFlavor)m_dataFlavors.elementAt(i);
		}
        return dataFlavors;
    }

	
    public Object getTransferData(DataFlavor flavor)throws UnsupportedFlavorException, IOException {
 		int i_numFlavors = m_dataFlavors.size();
		for (int i=0;i<i_numFlavors;i++) {
			// The first matching flavor wins, so if a flavor is added twice, the object added
			// first is returned.
			if (((DataFlavor)m_dataFlavors.elementAt(i)).equals(flavor)) {
				return m_data.elementAt(i);
			}
		}
		// Thrown for any flavor not listed, as the Transferable contract requires.
		throw new UnsupportedFlavorException (flavor);
	}


	private Vector m_data;

	private Vector m_dataFlavors;
	



}
