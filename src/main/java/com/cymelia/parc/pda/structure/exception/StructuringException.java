package com.cymelia.parc.pda.structure.exception;

/**
 * An exception that is thrown when the discriminative structurer's structure 
 * function encounters some problem that it cannot recover from (such as not being
 * able to find a figure at the appointed location that was supposed to be returned
 * by the locator)
 */
public class StructuringException extends Exception {

	/**
	 * Fixed serial version, so serialized instances stay readable while the class shape is
	 * unchanged.
	 */
	static final long serialVersionUID = -8543461832981185688L;
	public StructuringException() { }
	public StructuringException(String reason) { super(reason); }
}
