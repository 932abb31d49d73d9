/*
 * Scores how well one or two test interpretations of a form page agree with a reference
 * interpretation, field by field, and returns counts that callers can add up. A single-item field
 * is looked up by name, then by standard name, read for the session id chosen for each
 * interpretation, and judged by doFieldValuesMatch, which picks a checkbox, authorization, date,
 * amount or diff-based text rule. A table column is located in each table's model and compared
 * cell by cell over the reference rows. Two-way methods return {matches, mismatches}; three-way
 * methods return {both match, only A matches, only B matches, neither}. Every compare method reads
 * the preferred session ids, so set them through the task constructors or the setters before
 * comparing.
 */
package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.TableColumnFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds the interpretations being compared and the session id to read from each; the compare
 * methods keep no state between calls except the shared static diff engine.
 */
public class PageInterpretationComparison extends PPDRoot {

	// Basic data members
	
	public PageInterpretation m_ref_pi;
	public PageInterpretation m_test_pi_a;
	/**
	 * Stays null with the two-interpretation constructors, and the three-way methods dereference
	 * it, so they need one of the three-interpretation constructors.
	 */
	public PageInterpretation m_test_pi_b;

	/**
	 * Only stored and returned here; no comparison reads it.
	 */
	public String m_image_filepath;
	
	/**
	 * Passed unchanged to getDataObjectValueForSessionID for the matching interpretation; the
	 * ForTask setters replace it with the session id found for a task.
	 */
	public String m_ref_pi_preferred_sessionid = "latest";
	public String m_test_pi_a_preferred_sessionid = "latest";
	public String m_test_pi_b_preferred_sessionid = "latest";

	// Constructors 

	public PageInterpretationComparison(PageInterpretation ref_pi, PageInterpretation test_pi) { 
		// Test B and all three session ids keep their defaults, which suits only the two-way
		// methods.
		m_ref_pi = ref_pi;
		m_test_pi_a = test_pi;
	}
	
	public PageInterpretationComparison(PageInterpretation ref_pi, String ref_task, 
			PageInterpretation test_pi, String test_pi_task) {
		m_ref_pi = ref_pi;
		m_test_pi_a = test_pi;
		// Must follow the assignments above, because these setters call getSessionIDForTask on the
		// interpretations just stored.
		setRefPIPreferredSessionIDForTask(ref_task);
		setTestPI_A_PreferredSessionIDForTask(test_pi_task);
	}
	
	public PageInterpretationComparison(PageInterpretation ref_pi, 
			PageInterpretation test_pi_a, PageInterpretation test_pi_b) { 
		m_ref_pi = ref_pi;
		m_test_pi_a = test_pi_a;
		m_test_pi_b = test_pi_b;
	}
	
	public PageInterpretationComparison(PageInterpretation ref_pi, String ref_task, 
			PageInterpretation test_pi_a, String test_pi_a_task, 
			PageInterpretation test_pi_b, String test_pi_b_task) { 
		m_ref_pi = ref_pi;
		m_test_pi_a = test_pi_a;
		m_test_pi_b = test_pi_b;
		// The ForTask setters run after all three interpretations are assigned, since each one
		// queries its own interpretation.
		setRefPIPreferredSessionIDForTask(ref_task);
		setTestPI_A_PreferredSessionIDForTask(test_pi_a_task);
		setTestPI_B_PreferredSessionIDForTask(test_pi_b_task);
	}
	
	// Getter and Setter Methods

	public String getImageFilepath() {
		return m_image_filepath;
	}
	
	public void setImageFilepath(String val) {
		m_image_filepath = val;
	}

	public void setRefPIPreferredSessionID(String val) {
		m_ref_pi_preferred_sessionid = val;
	}
	
	public void setTestPI_A_PreferredSessionID(String val) {
		m_test_pi_a_preferred_sessionid = val;
	}
	
	public void setTestPI_B_PreferredSessionID(String val) {
		m_test_pi_b_preferred_sessionid = val;
	}
	
	public void setRefPIPreferredSessionIDForTask(String val) {
		// Needs m_ref_pi to be set; the returned id is stored as is, so a task with no session
		// gives whatever getSessionIDForTask returns for it.
		String session_id = m_ref_pi.getSessionIDForTask(val);
		m_ref_pi_preferred_sessionid = session_id;
	}
	
	public void setTestPI_A_PreferredSessionIDForTask(String val) {
		String session_id = m_test_pi_a.getSessionIDForTask(val);
		m_test_pi_a_preferred_sessionid = session_id;
	}
	
	public void setTestPI_B_PreferredSessionIDForTask(String val) {
		// Needs m_test_pi_b to be set, which only the three-interpretation constructors do.
		String session_id = m_test_pi_b.getSessionIDForTask(val);
		m_test_pi_b_preferred_sessionid = session_id;
	}
	
	//
	//
	// SECTION: Two-way comparison
	//
	//
	
	public int[] compareTestVersusRefOnField(String field_name, 
			boolean print_p) { 
		
		// Ends as {1,0} for a match, {0,1} for a mismatch, or {0,0} when the reference has no such
		// field, so a field missing from the reference adds nothing to either total.
		int [] count_passer = new int[2];
		String ref_text_val = null;
		String test_text_val = null;
		
		// Names in either column list go to the table comparison, which returns per-row counts
		// rather than 0 or 1; "DetailedDescription" is in both lists.
		if (Util.doesStringArrayContainString(ms_all_table_column_names, field_name)) {
			return compareTestVersusRefOnTableColumnField(field_name, print_p);
		}
		
		if (Util.doesStringArrayContainString(ms_all_table_column_names_od_form, field_name)) {
			return compareTestVersusRefOnTableColumnField(field_name, print_p);
		}
		
		// Each lookup tries the name as given first, then the same string as a standard field
		// name.
		SingleItemFieldInterpretation ref_sifi = (SingleItemFieldInterpretation) m_ref_pi.getFieldInterpretation(field_name);
		if (ref_sifi == null) { 
			// try getFieldInterpretationByStandardName
			ref_sifi = (SingleItemFieldInterpretation) m_ref_pi.getFieldInterpretationByStandardName(field_name);
		}
		
		SingleItemFieldInterpretation test_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretation(field_name);
		if (test_sifi == null) { 
			// try getFieldInterpretationByStandardName
			test_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretationByStandardName(field_name);
		}
		
		
		// Both of the above -- the ref_sifi and the test_sifi -- were found by
		// using the field name given as the parameter. Now if test_sifi is null,
		// but ref_sifi is non null, we try getting the test_sifi by using the
		// ref_sifi standard field name.
		if ((test_sifi == null) && (ref_sifi != null)) {
			String standard_field_name = ref_sifi.getStandardFieldName();
			test_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretation(
					standard_field_name);
			if (test_sifi == null) {
				test_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretationByStandardName(
						standard_field_name);
			}
		}
		
		if (field_name.equals("od_medicare")) {
			int y = 99;
		}
		
		// All test lookups are done, but without a reference field there is nothing to score
		// against.
		if (ref_sifi == null) { 
			return count_passer;
		}

		ref_text_val = ref_sifi.getDataObjectValueForSessionID(m_ref_pi_preferred_sessionid);
		boolean field_text_value_match_p;
		// A missing test field matches only an empty reference value: ref "" gives a match, ref
		// "SOF" gives a mismatch.
		if (test_sifi == null) {
			if (ref_text_val.equals("")) { 
				field_text_value_match_p = true;
			}
			else { 
				field_text_value_match_p = false;
			}
		}
		else { 
			test_text_val = test_sifi.getDataObjectValueForSessionID(m_test_pi_a_preferred_sessionid);
			// The match rule is chosen by the reference field's standard name, not by field_name,
			// so an alias still gets the checkbox, authorization, date or amount rule of its
			// standard field.
			String standard_field_name = ref_sifi.getStandardFieldName();
			field_text_value_match_p = doFieldValuesMatch(standard_field_name, ref_text_val, test_text_val);
		}

		if (field_text_value_match_p) { 
			count_passer[0] = 1;
		}
		else { 
			count_passer[1] = 1;
		}
		// Only mismatches are printed; test_text_val stays null here when the test field was not
		// found.
		if (! field_text_value_match_p) { 
			if (print_p) { 
				DebugOutput.println(
					Util.formatStringForNSpacesAfter(field_name, 20) + 
					" ref: " + Util.formatStringForNSpacesAfter(ref_text_val, 20) + 
					" test: " + Util.formatStringForNSpacesAfter(test_text_val, 20));
			}
		}
		
		return count_passer;
	}
	
	/**
	 * Every column name maps to this same table field name, so all table-column comparisons read
	 * one table field in each interpretation.
	 */
	public String getTableFieldInterpretationFieldNameForTableColumnName(String column_name) { 
		
		// replace with better implementation!
		return "HCFA_TABLE_OF_LINE_ITEM_DETAILS";
	}
		
	public int[] compareTestVersusRefOnTableColumnField(String column_name, 
			boolean print_p) { 
		
		String ref_itf_text = "";
		String test_itf_text = "";
		
		// Counted per reference row: a row counts once as a match or once as a mismatch, and a
		// missing test row counts as a mismatch.
		int field_match_count = 0;
		int field_mismatch_count = 0;
		
		int [] count_passer = new int[2];
		
		String ref_tfi_name = 
			getTableFieldInterpretationFieldNameForTableColumnName(column_name);
		String test_tfi_name = ref_tfi_name;
		
		// Both tables are fetched under the same fixed name; their models translate column names
		// into matrix indices.
		TableFieldInterpretation ref_tfi = (TableFieldInterpretation) 
			m_ref_pi.getFieldInterpretation(ref_tfi_name);
		TableFieldModel ref_tfm = (TableFieldModel) ref_tfi.getReferenceFieldModel();
		ref_tfi_name = ref_tfi.getFieldName();
		
		TableFieldInterpretation test_tfi = (TableFieldInterpretation) m_test_pi_a.getFieldInterpretation(
				test_tfi_name);
		TableFieldModel test_tfm = 
			(TableFieldModel) test_tfi.getReferenceFieldModel();

		// Matrices are indexed [column][row], so matrix.length is the column count and
		// matrix[0].length is the row count.
		RoleFillment [][] ref_cell_fillment_matrix = ref_tfi.getCellFillmentMatrix();
		RoleFillment [][] test_cell_fillment_matrix = test_tfi.getCellFillmentMatrix();
		
		// A negative index means the column was not found; the standard-name lookup is tried only
		// then.
		int ref_column_index = ref_tfm.lookupTableColumnIndexByName(column_name);
		if (ref_column_index < 0) { 
			// no reference_column_index was found, and so now try lookup by standard name
			ref_column_index = ref_tfm.lookupTableColumnIndexByStandardName(column_name);
		}
		// Returns {0,0} without counting anything when the reference table itself lacks the
		// column.
		if (ref_column_index < 0) {
			// can't find this table column index by its column name (or standard column name)
			DebugOutput.println(" Problem in FormEvaluation2.evaluateTableFieldInterpretation: \n " + 
			"test TableFieldModel cannot find column index for Standard field name " + column_name);
			return count_passer;
		}
		
		// The role supplies the standard column name, which is what the test table is searched by
		// and what selects the text comparison rule.
		TableColumnFunctionalRole ref_tcfr = 
			ref_tfm.lookupTableColumnFunctionalRoleByName(column_name);
		if (ref_tcfr == null) { 
			ref_tcfr = ref_tfm.lookupTableColumnFunctionalRoleByStandardName(column_name);
		}
		String standard_column_name = ref_tcfr.getStandardFieldName();
		
		// The column_name is not necessarily the same as the standard_column_name,
		// which translates between different equivalent names for the same
		// table columns.
		TableColumnFunctionalRole test_tcfr = 
			test_tfm.lookupTableColumnFunctionalRoleByName(standard_column_name);
		if (test_tcfr == null) { 
			test_tcfr = test_tfm.lookupTableColumnFunctionalRoleByStandardName(standard_column_name);			
		}

		// Same two-step lookup as for the reference, but keyed by the reference's standard column
		// name instead of column_name.
		int test_column_index = test_tfm.lookupTableColumnIndexByName(standard_column_name);
		if (test_column_index < 0) { 
			// no test column index was found, and so now try lookup by standard name
			test_column_index = test_tfm.lookupTableColumnIndexByStandardName(standard_column_name);
		}
		// A test column index outside the test matrix counts as one mismatch for the whole column,
		// not one per row.
		if (test_column_index < 0 || test_column_index >= test_cell_fillment_matrix.length) { 
			// The test table has no such column: count a single mismatch.
			field_mismatch_count ++;
			count_passer[1] = field_mismatch_count;
			return count_passer;
		}
		// Runs over reference rows only, so test rows beyond the reference row count are ignored;
		// with 6 reference rows and 4 test rows, rows 4 and 5 each add one mismatch.
		for (int ref_row_index=0; ref_row_index < ref_cell_fillment_matrix[0].length; ref_row_index++) { 
			RoleFillment ref_cell_rf = ref_cell_fillment_matrix[ref_column_index][ref_row_index];
			// An empty reference cell becomes "", so it matches an empty test cell: two empty
			// strings give a zero mismatch count in each branch of compareTextStrings.
			if (ref_cell_rf != null) {
				ref_itf_text = ref_cell_rf.getDataObjectValueForSessionID(
						m_ref_pi_preferred_sessionid);
				// clean up text -- replace HTML special strings by appropriate printing chars
				ref_itf_text = Util.cleanupStringForHTML(ref_itf_text);
			}
			else {
				ref_itf_text = "";
			}
			if (ref_row_index >= test_cell_fillment_matrix[0].length) { 
				// the test table has fewer rows than the reference table
				field_mismatch_count ++;
				continue;
			}
			RoleFillment test_cell_rf = test_cell_fillment_matrix[test_column_index][ref_row_index];
			if (test_cell_rf == null) {
				test_itf_text = "";
			}
			else {
				test_itf_text = test_cell_rf.getDataObjectValueForSessionID(
						m_test_pi_a_preferred_sessionid);
				test_itf_text = Util.cleanupStringForHTML(test_itf_text);
			}
			// Compared case-insensitively through compareTextStrings directly, so date and amount
			// rules apply by column name but the checkbox and authorization rules of
			// doFieldValuesMatch do not.
			int char_mismatch_count = compareTextStrings(ref_itf_text, test_itf_text, 
					standard_column_name, false);
			if (char_mismatch_count == 0) {
				field_match_count ++;
			}
			else { 
				field_mismatch_count++;
				if (print_p) { 
					DebugOutput.println(
						Util.formatStringForNSpacesAfter(column_name,20) + 
						" ref: " + Util.formatStringForNSpacesAfter(ref_itf_text, 20) + 
						" test: " + Util.formatStringForNSpacesAfter(test_itf_text, 20));
				}
			}
		} // end loop over ref_row_index
		
		// Over a loop that ran fully, the two counts sum to the number of reference rows.
		count_passer[0] = field_match_count;
		count_passer[1] = field_mismatch_count;
		return count_passer;
		
	} // end compareTestVersusRefOnTableColumnField method
	
	//
	//
	// SECTION: Three-way comparison -- ref, test A, test B
	//
	//
	
	public int[] compareTwoTestVersusRefOnField(String field_name, 
			boolean print_p) { 
		
		// Exactly one of the four slots becomes 1 for a scored field; all stay 0 when the
		// reference field is missing.
		int [] count_passer = new int[4];
		
		if (Util.doesStringArrayContainString(ms_all_table_column_names, field_name)) {
			return compareTwoTestVersusRefOnTableColumnField(field_name, print_p);
		}
		
		if (Util.doesStringArrayContainString(ms_all_table_column_names_od_form, field_name)) {
			return compareTwoTestVersusRefOnTableColumnField(field_name, print_p);
		}
		
		if (field_name.equals("od_medicare")) {
			int w = 89;
		}
		SingleItemFieldInterpretation ref_sifi = (SingleItemFieldInterpretation) m_ref_pi.getFieldInterpretation(field_name);
		if (ref_sifi == null) { 
			// try getFieldInterpretationByStandardName
			ref_sifi = (SingleItemFieldInterpretation) m_ref_pi.getFieldInterpretationByStandardName(field_name);
		}
		// Returning here, before the test lookups, leaves a field absent from the reference
		// uncounted in every slot.
		if (ref_sifi == null) { 
			return count_passer;
		}
		
		SingleItemFieldInterpretation test_a_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretation(field_name);
		if (test_a_sifi == null) { 
			// try getFieldInterpretationByStandardName
			test_a_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretationByStandardName(field_name);
		}
		
		SingleItemFieldInterpretation test_b_sifi = (SingleItemFieldInterpretation) m_test_pi_b.getFieldInterpretation(field_name);
		if (test_b_sifi == null) { 
			// try getFieldInterpretationByStandardName
			test_b_sifi = (SingleItemFieldInterpretation) m_test_pi_b.getFieldInterpretationByStandardName(field_name);
		}
		


		// Replaced below, since ref_sifi is known to be non-null past the return above.
		String standard_field_name = "standard_field_name_unknown_because_ref_sifi_is_null";
		
		// All of the above -- the ref_sifi and the test_a_sifi and test_b_sifi -- 
		// were found by using the field name as shown in the parameter.
		if (ref_sifi != null) {
			// Test fields still missing are retried under the reference's standard name, first as
			// a field name, then as a standard name.
			standard_field_name = ref_sifi.getStandardFieldName();

			// Now if test_a_sifi is null, we try getting the test_a_sifi
			// by the ref_sifi standard field name.
			if (test_a_sifi == null) {
				test_a_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretation(
						standard_field_name);
				if (test_a_sifi == null) {
					test_a_sifi = (SingleItemFieldInterpretation) m_test_pi_a.getFieldInterpretationByStandardName(
							standard_field_name);
				}
			}

			// Similarly for the test_b_sifi
			if (test_b_sifi == null) {
				test_b_sifi = (SingleItemFieldInterpretation) m_test_pi_b.getFieldInterpretation(
						standard_field_name);
				if (test_b_sifi == null) {
					test_b_sifi = (SingleItemFieldInterpretation) m_test_pi_b.getFieldInterpretationByStandardName(
							standard_field_name);
				}
			}
		}
		// Test values default to "" so a missing test field prints as blank rather than null.
		String ref_text_val = ref_sifi.getDataObjectValueForSessionID(m_ref_pi_preferred_sessionid);
		String test_a_text_val = "";
		if (test_a_sifi != null)  { 
			test_a_text_val = test_a_sifi.getDataObjectValueForSessionID(m_test_pi_a_preferred_sessionid);
		}
		String test_b_text_val = "";
		if (test_b_sifi != null)  { 
			test_b_text_val = test_b_sifi.getDataObjectValueForSessionID(m_test_pi_b_preferred_sessionid);
		}
		
		// A missing test field interpretation counts as a match only
		// when the reference text value is empty.
		boolean field_a_text_value_match_p;
		if (test_a_sifi == null) {
			if (ref_text_val.equals("")) { 
				field_a_text_value_match_p = true;
			}
			else { 
				field_a_text_value_match_p = false;
			}
		}
		else { 
			// The value is read again here for the same session; the match rule again comes from
			// the reference's standard field name.
			test_a_text_val = test_a_sifi.getDataObjectValueForSessionID(m_test_pi_a_preferred_sessionid);
			field_a_text_value_match_p = doFieldValuesMatch(standard_field_name, ref_text_val, test_a_text_val);
		}
		boolean field_b_text_value_match_p;
		if (test_b_sifi == null) {
			if (ref_text_val.equals("")) { 
				field_b_text_value_match_p = true;
			}
			else { 
				field_b_text_value_match_p = false;
			}
		}
		else { 
			test_b_text_val = test_b_sifi.getDataObjectValueForSessionID(m_test_pi_b_preferred_sessionid);
			field_b_text_value_match_p = doFieldValuesMatch(standard_field_name, ref_text_val, test_b_text_val);
		}
		
		// The four branches cover every combination of the two flags, so exactly one slot is set;
		// for example, A matching and B not gives {0,1,0,0}.
		boolean maybe_print = true;
		if (field_a_text_value_match_p && field_b_text_value_match_p) { 
			count_passer[0] = 1;
			maybe_print = false;
		}
		else if (field_a_text_value_match_p && (! field_b_text_value_match_p)) { 
			count_passer[1] = 1;
		}
		else if ( (! field_a_text_value_match_p) && field_b_text_value_match_p) { 
			count_passer[2] = 1;
		}
		else if ( (! field_a_text_value_match_p) && (! field_b_text_value_match_p)) { // neither
			count_passer[3] = 1;
		}
		
		// Printed for every outcome except both matching.
		if (maybe_print) { 
			if (print_p) { 
				DebugOutput.println(
					  Util.formatStringForNSpacesAfter(field_name, 20) + 
					  " ref: " + Util.formatStringForNSpacesAfter(ref_text_val, 20) + 
					  " test_a: " + Util.formatStringForNSpacesAfter(test_a_text_val, 20) + 
					  " test_b: " + Util.formatStringForNSpacesAfter(test_b_text_val, 20) 
				);
			}
		}
		
		return count_passer;
	}
			
	public int[] compareTwoTestVersusRefOnTableColumnField(String column_name, 
			boolean print_p) { 
		
		String ref_itf_text = "";
		String test_itf_text_a = "";
		String test_itf_text_b = "";
		
		// Slots are incremented once per reference row, so over a full loop they sum to the number
		// of reference rows.
		int [] count_passer = new int[4];
		
		// All three tables are fetched under the same fixed name, as in the two-way method.
		String ref_tfi_name = 
			getTableFieldInterpretationFieldNameForTableColumnName(column_name);
		String test_tfi_name = ref_tfi_name;
		
		TableFieldInterpretation ref_tfi = (TableFieldInterpretation) m_ref_pi.getFieldInterpretation(ref_tfi_name);
		TableFieldModel ref_tfm = (TableFieldModel) ref_tfi.getReferenceFieldModel();
		ref_tfi_name = ref_tfi.getFieldName();
		
		TableFieldInterpretation test_tfi_a = (TableFieldInterpretation) m_test_pi_a.getFieldInterpretation(test_tfi_name);
		TableFieldModel test_tfm_a = (TableFieldModel) test_tfi_a.getReferenceFieldModel();
		
		
		TableFieldInterpretation test_tfi_b = (TableFieldInterpretation) m_test_pi_b.getFieldInterpretation(test_tfi_name);
		TableFieldModel test_tfm_b = (TableFieldModel) test_tfi_b.getReferenceFieldModel();

		RoleFillment [][] ref_cell_fillment_matrix = ref_tfi.getCellFillmentMatrix();
		RoleFillment [][] test_cell_fillment_matrix_a = test_tfi_a.getCellFillmentMatrix();
		RoleFillment [][] test_cell_fillment_matrix_b = test_tfi_b.getCellFillmentMatrix();

		int ref_column_index = ref_tfm.lookupTableColumnIndexByName(column_name);
		if (ref_column_index < 0) { 
			// no reference_column_index was found, and so now try lookup by standard name
			ref_column_index = ref_tfm.lookupTableColumnIndexByStandardName(column_name);
		}
		// Returns all zeros when the reference table lacks the column; the test tables are not
		// checked for this.
		if (ref_column_index < 0) {
			// can't find this table column index by its column name (or standard column name)
			DebugOutput.println(" Problem in FormEvaluation2.evaluateTableFieldInterpretation: \n " + 
			"test TableFieldModel cannot find column index for Standard field name " + column_name);
			return count_passer;
		}
		
		TableColumnFunctionalRole ref_tcfr = ref_tfm.lookupTableColumnFunctionalRoleByName(column_name);
		if (ref_tcfr == null) { 
			ref_tcfr = ref_tfm.lookupTableColumnFunctionalRoleByStandardName(column_name);
		}
		String standard_column_name = ref_tcfr.getStandardFieldName();
		
		// The column_name is not necessarily the same as the 
		// standard_column_name, which translates between different
		// equivalent names for the same table columns.
		
		int test_column_index_a = test_tfm_a.lookupTableColumnIndexByName(standard_column_name);
		if (test_column_index_a < 0) { 
			// no test column index was found, and so now try lookup by standard name
			test_column_index_a = test_tfm_a.lookupTableColumnIndexByStandardName(standard_column_name);
		}
		

		int test_column_index_b = test_tfm_b.lookupTableColumnIndexByName(standard_column_name);
		if (test_column_index_b < 0) { 
			// no test column index was found, and so now try lookup by standard name
			test_column_index_b = test_tfm_b.lookupTableColumnIndexByStandardName(standard_column_name);
		}
		// Row count comes from the reference matrix; each test matrix is bounds-checked per row on
		// its own.
		for (int ref_row_index=0; ref_row_index < ref_cell_fillment_matrix[0].length; ref_row_index++) { 
			// Each flag starts true and turns false on a missing column, a missing row, or any
			// character mismatch.
			boolean field_a_text_value_match_p = true;
			boolean field_b_text_value_match_p = true;
			
			RoleFillment ref_cell_rf = ref_cell_fillment_matrix[ref_column_index][ref_row_index];
			if (ref_cell_rf != null) {
				ref_itf_text = ref_cell_rf.getDataObjectValueForSessionID(
						m_ref_pi_preferred_sessionid);
				// clean up text -- replace HTML special strings by appropriate printing chars
				ref_itf_text = Util.cleanupStringForHTML(ref_itf_text);
			}
			else {
				ref_itf_text = "";
			}
			// Test A
			if (test_column_index_a < 0 || test_column_index_a >= test_cell_fillment_matrix_a.length || 
					ref_row_index >= test_cell_fillment_matrix_a[0].length) { 
				// test table A lacks this column or has fewer rows than the reference table
				field_a_text_value_match_p = false;
			}
			else { 
				RoleFillment test_cell_rf_a = test_cell_fillment_matrix_a[test_column_index_a][ref_row_index];
				if (test_cell_rf_a == null) {
					test_itf_text_a = "";
				}
				else {
					test_itf_text_a = test_cell_rf_a.getDataObjectValueForSessionID(
							m_test_pi_a_preferred_sessionid);
					test_itf_text_a = Util.cleanupStringForHTML(test_itf_text_a);
				}
				// Any non-zero mismatch count fails the cell; an empty test cell against an empty
				// reference cell counts as a match.
				int char_mismatch_count = compareTextStrings(ref_itf_text, test_itf_text_a, 
						standard_column_name, false);
				if (char_mismatch_count > 0) { 
					field_a_text_value_match_p = false;
				}
			}
			// Test B 
			if (test_column_index_b < 0 || test_column_index_b >= test_cell_fillment_matrix_b.length || 
					ref_row_index >= test_cell_fillment_matrix_b[0].length) { 
				// test table B lacks this column or has fewer rows than the reference table
				field_b_text_value_match_p = false;
			}
			else { 
				RoleFillment test_cell_rf_b = test_cell_fillment_matrix_b[test_column_index_b][ref_row_index];
				if (test_cell_rf_b == null) {
					test_itf_text_b = "";
				}
				else {
					test_itf_text_b = test_cell_rf_b.getDataObjectValueForSessionID(
							m_test_pi_b_preferred_sessionid);
					test_itf_text_b = Util.cleanupStringForHTML(test_itf_text_b);
				}
				int char_mismatch_count = compareTextStrings(ref_itf_text, test_itf_text_b, 
						standard_column_name, false);
				if (char_mismatch_count > 0) { 
					field_b_text_value_match_p = false;
				}
				
			}
			
			// One slot is incremented per row; rows where both tests match are not printed.
			boolean maybe_print = true;
			if (field_a_text_value_match_p && field_b_text_value_match_p) { 
				count_passer[0]++;
				maybe_print = false;
			}
			else if (field_a_text_value_match_p && (! field_b_text_value_match_p)) { 
				count_passer[1]++;
			}
			else if ( (! field_a_text_value_match_p) && field_b_text_value_match_p) { 
				count_passer[2]++;
			}
			else if ( (! field_a_text_value_match_p) && (! field_b_text_value_match_p)) { // neither
				count_passer[3]++;
			}
				
			if (maybe_print) { 
				if (print_p) { 
					DebugOutput.println(
						Util.formatStringForNSpacesAfter(column_name,20) + 
						" ref: " + Util.formatStringForNSpacesAfter(ref_itf_text, 20) + 
						" test_a: " + Util.formatStringForNSpacesAfter(test_itf_text_a, 20) + 
						" test_b: " + Util.formatStringForNSpacesAfter(test_itf_text_b, 20)
					);
				}
			}
			
		} // end loop over ref_row_index
		return count_passer;
		
	} // end compareTwoTestVersusRefOnTableColumnField method
	
	//
	// SECTION: String arrays containing names of HCFA form fields
	//          of various kinds, used in comparing field contents
	//          to see if they match or mismatch.
	//
	//
	
	public static String [] ms_hcfa_checkbox_field_names = {
		"Medicare", 
		"Medicaid",
		"Champva",
		"GrpHlthPln",
		"FECA",
		"Other",
		"Champus",
		"PatSexF",
		"PatSexM",
		"PatRelSelf",
		"PatRelSpouse",
		"PatRelChild",
		"PatRelOther",
		"PatStatusMarried",
		"PatStatusSingle",
		"PatStatusOther",
		"PatStatusEmployed",
		"PatStatusFullTime",
		"PatStatusPartTime",
		"RelToJobY",
		"RelToJobN",
		"RelToAccY",
		"RelToAccN",
		"RelOtherAccY",
		"RelOtherAccN",
		"InsSexM",
		"InsSexF",
		"OthSexM",
		"OthSexF",
		"OtherPlanY",
		"OtherPlanN", 
		"OutsideLabN",
		"OutsideLabY",
		"AcceptAssignY",
		"AcceptAssignN",
		"SSN",
		"EIN",
	};
	
	/**
	 * Fields whose values are compared as signed or not signed, not as text.
	 */
	public static String [] ms_hcfa_pat_authorization_field_names = {
		"PatAuthorization", 
		"InsAuthorization",
	};
	
	/**
	 * Holds the same names as ms_all_table_column_names, in the same order.
	 */
	public static String [] ms_hcfa_table_field_names = {
		"DetailedDescription",
		"FromDate",
		"ToDate",
		"PlaceOfService",
		"EMG",
		"ProcCode",
		"Modifiers",
		"DiagCode",
		"Amount",
		"DaysOrUnits",
		"EPSDT_Bottom",
		"IDQualifier_Top",
		"IDQualifier_Bottom",
		"PhysPIN",
		"PhysNPI",
	};
	
	/**
	 * Membership sends a field name to the table-column comparisons instead of the single-item
	 * path.
	 */
	public static String [] ms_all_table_column_names = {
		"DetailedDescription",
		"FromDate",
		"ToDate",
		"PlaceOfService",
		"EMG",
		"ProcCode",
		"Modifiers",
		"DiagCode",
		"Amount",
		"DaysOrUnits",
		"EPSDT_Bottom",
		"IDQualifier_Top",
		"IDQualifier_Bottom",
		"PhysPIN",
		"PhysNPI",
	};
	
	/**
	 * Column names in the od_ naming; membership likewise selects the table-column path.
	 */
	public static String [] ms_all_table_column_names_od_form = {
		"DetailedDescription",
		"od_from_date",
		"od_to_date",
		"od_place_ser",
		"od_emg",
		"od_code",
		"od_mod",
		"od_dcode",
		"od_charges",
		"od_days",
		"od_epsdt",
		"od_24j_npi_code_1",
		"od_24j_npi_code_2",
		"od_24j_npi_id_1",
		"od_24j_npi_id_2",
	};
	
	// Amount fields are compared ignoring periods, dollar signs and spaces.
	public static String [] ms_hcfa_amount_field_names = {
		"Amount",
		"TotalChg",
		"AmtPaid",
		"BalanceDue",
	};
	
	/**
	 * Created by the first call to compareTextStrings and reused by every later call.
	 */
	public static DiffMatchPatch ms_dmp = null;
	
	/**
	 * Checkbox names are tested first, then authorization names; every other field is compared as
	 * text, case-insensitively, and matches only with a mismatch count of zero.
	 */
	public static boolean doFieldValuesMatch (
			String standard_field_name, String ref_val, String test_val) { 
		
		if (Util.doesStringArrayContainString(ms_hcfa_checkbox_field_names, standard_field_name)) {
			return doFieldValuesMatch_Checkbox(standard_field_name, ref_val, test_val);
		}
		if (Util.doesStringArrayContainString(ms_hcfa_pat_authorization_field_names, standard_field_name)) {
			return doFieldValuesMatch_PatAuth(standard_field_name, ref_val, test_val);
		}
		int char_mismatch_count = compareTextStrings(ref_val, test_val, 
				standard_field_name, false);
		if (char_mismatch_count == 0) { 
			return true;
		}
		return false;
		
	}
	
	/**
	 * Compares presence only: "X" and "k" match because both are non-empty, "" and "X" do not; the
	 * mark itself is not read. "SSN" and "EIN" are in the checkbox list, so they are compared this
	 * way too.
	 */
	public static boolean doFieldValuesMatch_Checkbox(
			String standard_field_name, String ref_val, String test_val) { 
		
		if ((ref_val.equals("") && test_val.equals("")) || 
		     (  (! ref_val.equals("")) && (! test_val.equals(""))  )) { 
			return true;
		}
		else {
			return false;
		}	
	}
	
	/**
	 * A value counts as signed only if it equals one of the four listed strings exactly, so "SOF"
	 * and "Y" match each other, "SOF" and "" do not, and lowercase "sof" counts as not signed.
	 */
	public static boolean doFieldValuesMatch_PatAuth(
			String standard_field_name, String ref_val, String test_val) { 
		
		boolean ref_sof = false;
		boolean test_sof = false;
		
		if ((ref_val.equals("1") || 
			ref_val.equals("SIGNATURE ON FILE") || 
			ref_val.equals("SOF") || 
			ref_val.equals("Y"))) { 
			ref_sof = true;
		}
		
		if ((test_val.equals("1") || 
			test_val.equals("SIGNATURE ON FILE") || 
			test_val.equals("SOF") || 
			test_val.equals("Y"))) { 
			test_sof = true;
		}
		
		if (ref_sof == test_sof) {
			return true;
		}
		else { 
			return false;
		}
	}
	
	/**
	 * Returns a mismatch count, 0 meaning equal; date and amount fields return 0 or 5, other
	 * fields return inserted plus deleted characters from the diff.
	 */
	public static int compareTextStrings(String string1, String string2, 
			String ref_field_name_standardized, boolean case_sensitive) { 
		int char_match_count = 0;
		int char_insertion_count = 0;
		int char_deletion_count = 0;
		if (ms_dmp == null) { 
			ms_dmp = new DiffMatchPatch();
		}
		// The check is case-sensitive, so "FromDate" takes the date rule but a name such as
		// "od_from_date" does not.
		if (ref_field_name_standardized.indexOf("Date") >= 0) { 
			if (areDateTextStringsEquivalent(string1, string2)) { 
				return 0;
			}
			else { 
				return 5; // arbitrary non-zero mismatch count
			}
		}
		// Amount fields are compared after removing punctuation, so that
		// readings of the same dollar amount with or without punctuation match.
		if (Util.doesStringArrayContainString(ms_hcfa_amount_field_names, 
				ref_field_name_standardized)) { 
			// Amount names are checked after the date test, so a name containing "Date" never
			// reaches this rule.
			if (areAmountTextStringsEquivalent(string1, string2)) { 
				return 0;
			}
			else { 
				return 5; // arbitrary non-zero mismatch count
			}
		}
		// Uppercasing both strings makes "abc" against "ABC" a zero count.
		if (! case_sensitive) { 
			string1 = string1.toUpperCase();
			string2 = string2.toUpperCase();
		}
		// The diff yields runs marked EQUAL, INSERT or DELETE; only INSERT and DELETE runs add to
		// the result, so a substitution counts twice: "ABC" against "AXC" gives one deletion and
		// one insertion, a count of 2.
		LinkedList<DiffMatchPatch.Diff> diff_ll = ms_dmp.diffMain(string1, string2);
		Iterator<DiffMatchPatch.Diff> diff_iterator = diff_ll.iterator();
		while (diff_iterator.hasNext()) { 
			DiffMatchPatch.Diff this_diff = diff_iterator.next();
			String diff_string = this_diff.text;
			DiffMatchPatch.Operation diff_operation = this_diff.operation;
			if (diff_operation == DiffMatchPatch.Operation.EQUAL) { 
				char_match_count += diff_string.length();
			}
			else if (diff_operation == DiffMatchPatch.Operation.INSERT) { 
				// don't count whitespace-only insertions, and single
				// inserted chars count only if they are letters or digits
				if (diff_string.trim().equals("")) { 
					continue;
				}
				if (diff_string.length() == 1) {
					if (Character.isLetterOrDigit(diff_string.charAt(0))) { 
						char_insertion_count++;
					}
				}
				else { 
					char_insertion_count += diff_string.length();
				}
			}
			else if (diff_operation == DiffMatchPatch.Operation.DELETE) { 
				// Deletions follow the insertion rules: whitespace-only runs are skipped and a
				// single deleted character counts only if it is a letter or digit, so "A-B"
				// against "AB" gives 0.
				if (diff_string.trim().equals("")) { 
					continue;
				}
				if (diff_string.length() == 1) {
					if (Character.isLetterOrDigit(diff_string.charAt(0))) { 
						char_deletion_count++;
					}
				}
				else { 
					// A run of two or more characters counts its full length even if it is
					// punctuation, so a deleted "--" adds 2.
					char_deletion_count += diff_string.length();
				}
			}
		}
		int mismatch_count = char_insertion_count + char_deletion_count;
		return mismatch_count;
	}
	
	public static boolean areDateTextStringsEquivalent(String string1, String string2) {

		  if (string1.equals("") && string2.equals("")) {
		     return true;
		  }
		  
		  // Spaces are removed before searching, so "01 02 2020" and "01022020" are searched as
		  // the same text.
		  string1 = string1.replaceAll(" ", "");
		  string2 = string2.replaceAll(" ", "");
		  ArrayList<int[]> string1_date_excerpts = Util.findIndicesOfDateInString(string1);
		  ArrayList<int []> string2_date_excerpts = Util.findIndicesOfDateInString(string2);
		  // Equivalent as soon as any date found in one string matches any date found in the
		  // other; if either string yields no date, the result is false even when the two strings
		  // are identical.
		  for (int i1=0; i1 < string1_date_excerpts.size(); i1++) { 
		    int [] excerpt1 = string1_date_excerpts.get(i1);
		    for (int i2=0; i2 < string2_date_excerpts.size(); i2++) { 
		      int [] excerpt2 = string2_date_excerpts.get(i2);
		      if (Util.doDateSubstringIndicesMatchDate(string1, excerpt1, string2, excerpt2)) { 
		        return true;
		      }
		    }
		  }
		  return false;
		}
	
	/**
	 * Removes every ".", "$" and space, then tests exact equality, so "$1 200.00" and "120000"
	 * match, and so do "12.00" and "1200", which both become "1200".
	 */
	public static boolean areAmountTextStringsEquivalent(String string1, String string2) { 
		string1 = string1.replace(".", "");
		string1 = string1.replace("$", "");
		string1 = string1.replace(" ", "");
		
		string2 = string2.replace(".", "");
		string2 = string2.replace("$", "");
		string2 = string2.replace(" ", "");
		
		if (string1.equals(string2)) { 
			return true;
		}
		else { 
			return false;
		}
	  }
	
	/**
	 * Compares checked state, not text, so "x" and "XX" match, as do "" and "?".
	 */
	public static boolean doesCheckboxTextMatch(
			String text1, String text2) { 
		boolean checked_1 = isCheckboxChecked(text1);
		boolean checked_2 = isCheckboxChecked(text2);
		if (checked_1 == checked_2) { 
			return true;
		}
		else { 
			return false;
		}
	}

	/**
	 * Only these exact strings, or a string whose first character is code 215, count as checked;
	 * "X " with a trailing space and "" are unchecked.
	 */
	public static boolean isCheckboxChecked(String checkbox_text_string) { 
		if (checkbox_text_string.equals("x") || 
				checkbox_text_string.equals("X") || 
				checkbox_text_string.equals("k") || 
				checkbox_text_string.equals("K") || 
				checkbox_text_string.equals("xx") || 
				checkbox_text_string.equals("XX") || 
				((checkbox_text_string.length() > 0) && 
				  (checkbox_text_string.charAt(0) == (char) 215))) { // times symbol
			return true;
		}
		else {
			return false;
		}	
	}
	
}
