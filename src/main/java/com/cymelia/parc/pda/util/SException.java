package com.cymelia.parc.pda.util;

/**
 * Unchecked exception carrying a message.
 */
public class SException extends RuntimeException
{

	/**
	 * construct a SException instance
	 */
	public SException(String message)
	{
		// The message is passed unchanged to RuntimeException, so getMessage returns it.
		super(message);
	}
}
