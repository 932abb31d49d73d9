/*
 * Checked exception thrown when an item cannot be viewed or unviewed, optionally carrying a reason
 * message.
 */
package com.cymelia.parc.pda.viewer.exception;

public class ViewingException extends Exception {
    /**
	 *  Serial version for serialization.
     */
	static final long serialVersionUID = 2163844343026903838L;
    
    /***** CONSTRUCTORS *****/
    public ViewingException() {
        super();
    }
    public ViewingException(final String str_reason) {
        super(str_reason);
    }
}
