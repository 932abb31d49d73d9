/*
 * Get and set access to the ITextField holding some text data.
 */
package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.tokens.ITextField;

public interface ITextData {

	public ITextField getTextField();
	public void setTextField(ITextField text_field);
	
}
