package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 *	This class contains the results of comparison between two field interpretations
 */
public class FieldInterpretationCompareResult extends PPDRoot
{
	public ITextField m_ref_interpretation;
	public String m_ref_text;
	public String m_ref_text_modified;
	
	public ITextField m_test_interpretation;
	public String m_test_text;
	public String m_test_text_modified;
	
	/**
	 * Holds NO_MODIFICATION, MODIFY_REF or MODIFY_TEST, and starts as NO_MODIFICATION.
	 */
	public int m_modification;  // describes how ref and test texts have been modified to become like each other for reference

	public static final int NO_MODIFICATION = 0;
	public static final int MODIFY_REF = 1;
	/**
	 * MODIFY_REF and MODIFY_TEST mark which of the two texts was changed to match the other, with
	 * the result kept in its *_modified field.
	 */
	public static final int MODIFY_TEST = 2;
	
	public FieldInterpretationCompareResult()
	{
		m_modification = NO_MODIFICATION;
	}

}
