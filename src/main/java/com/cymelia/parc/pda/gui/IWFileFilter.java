package com.cymelia.parc.pda.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A FileFilter that accepts directories and files with a single
 * given extension.
 */
public class IWFileFilter extends FileFilter {
    private String m_str_extension;
    private String m_str_description;
    
    /**
     * Creates a file filter for one extension. If no description is
     * given, the extension is used as description.
     */
    public IWFileFilter(String str_extension, String str_description) {
        // Should be lower case: accept compares it exactly with an extension that getExtension has
        // lower-cased, so "TXT" would match no file.
        m_str_extension = str_extension;
        if (str_description != null) {
            m_str_description = str_description;
        }
        else{
            m_str_description = str_extension;
        }
    }
    
    /**
     * Return true if this file should be shown in the directory pane,
     * false if it shouldn't.
     *
     * @see #getExtension
     */
    public boolean accept(File aFile) {
        // Directories always pass, so the user can still browse into them.
        if (aFile.isDirectory())    return true;
        
        String str_extension = getExtension(aFile);
        if ((str_extension != null) &&
                str_extension.equals(m_str_extension)) {
            return true;
        }
        return false;
    }
    
    
    
    /**
     * Return the description of this filter.
     */
    public String getDescription() {
        return m_str_description;
    }
    
    /**
     * Return the lower-cased extension of the file's name, or null.
     */
    public static String getExtension(File aFile) {
        String str_extension = null;
        String str_fileName = aFile.getName();
        int i_lastPeriod = str_fileName.lastIndexOf('.');
        
        // A name whose only period comes first, like ".profile", or that ends in a period, like
        // "a.", has no extension. "Report.TXT" gives "txt" and "x.tar.gz" gives "gz".
        if ((i_lastPeriod > 0) && (i_lastPeriod < str_fileName.length() - 1)) {
            str_extension =
                    str_fileName.substring(i_lastPeriod+1).toLowerCase();
        }
        return str_extension;
    }
    
    /**
     * return the only extension this one will accept.
     */
    public String getSpecifiedExtension() {
        return m_str_extension;
    }
    
}
