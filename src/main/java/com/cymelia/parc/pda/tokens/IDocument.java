package com.cymelia.parc.pda.tokens;

import java.util.ArrayList;

/**
 * A Document is simply a list of pages, kept in an ArrayList.
 */
public interface IDocument {
	/**
	 * ArrayList of IPages; The index will correspond to the pageIndex
	 * 
	 * @return the pages of this document
	 */

	public ArrayList<IPage> getPages();

	/**
	 * Number of pages; pageIndex is the position in getPages().
	 */
	public int getPageCount();

	public IPage getPageOfIndex(int pageIndex);
}
