/*
 * Holds a reference and a test page interpretation and the per-field results of comparing them.
 */
package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.ArrayList;

public class PageInterpretationCompareResult extends PPDRoot {

	public PageInterpretation m_ref_pi;
	public PageInterpretation m_test_pi;
	
	public ArrayList<FieldInterpretationCompareResult> m_field_compare_results;
		
}
