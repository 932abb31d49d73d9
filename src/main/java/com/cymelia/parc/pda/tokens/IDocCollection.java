package com.cymelia.parc.pda.tokens;

import java.util.ArrayList;

/**
 * Interface for a Logical representation of a Collection of Documents.
 */

public interface IDocCollection {
	/**
	 * The documents of the collection, as an ArrayList of IDocument.
	 */
	public ArrayList<IDocument> getDocuments();
}
