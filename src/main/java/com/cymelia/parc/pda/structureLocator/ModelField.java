/*
 * Pairs a text field with a name string.
 */
package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.tokens.ITextField;

public class ModelField {
	public ModelField(ITextField tf, String name) {
		m_textField = tf;
		m_name = name;
	}	
	public ITextField getTextField() {
		return m_textField;
	}
	public String getName() {
		return m_name;
	}
	private ITextField m_textField;
	private String m_name;
}
