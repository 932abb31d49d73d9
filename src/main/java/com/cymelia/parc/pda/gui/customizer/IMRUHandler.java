/*
 * Declares how a filename with its ActionListener is added to an MRU file list, how the list is
 * read back as an SList, and how it is cleared.
 */
package com.cymelia.parc.pda.gui.customizer;

import com.objectspace.jgl.SList;

import java.awt.event.ActionListener;

public interface IMRUHandler {

    public void addMRUFile(String filename, ActionListener source);
    public SList getMRUFiles();
    public void clearMRUFiles();

}
