/*
 * Checked exception that a Selector's Choose may throw; Formalizer.next passes it on to its
 * caller.
 */
package com.cymelia.parc.pda.formalize.exception;

public class SelectionException extends Exception 
{
	static final long serialVersionUID = -4296313707246517454L;

	public SelectionException() 
	{
	}
	
	public SelectionException(String str_reason) 
	{
		super(str_reason);
	}
}
