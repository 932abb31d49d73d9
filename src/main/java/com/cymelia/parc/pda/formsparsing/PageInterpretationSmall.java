/*
 * Flattens a PageInterpretation into plain strings for one session: each single-item field becomes
 * a standard-name-to-text entry and each table column becomes a standard-column-name-to-text-array
 * entry. The image path and session id are kept alongside. The one-argument constructor uses the
 * session id "latest". A static map shared by all instances keeps the first standard name seen for
 * each field name.
 */
package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.TableColumnFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PageInterpretationSmall extends PPDRoot {

	public HashMap<String, String> m_standard_field_name_to_text_val_hm
		= new HashMap<String, String>();
	public HashMap<String, String[]> m_standard_column_name_to_text_vals_hm
		= new HashMap<String, String[]>();
	public String m_image_filepath;
	public String m_sessionid;
																				
	/**
	 * Static, so it accumulates across every instance built in the process; a later field with the
	 * same name but a different standard name leaves the stored entry unchanged unless that entry
	 * is null.
	 */
	public static HashMap<String, String> ms_field_name_to_standard_field_name_hm
		= new HashMap<String, String>();
	
	public PageInterpretationSmall(PageInterpretation pi) {
		m_sessionid = "latest";
		initializeForPageInterpretation(pi, m_sessionid);
	}

	public PageInterpretationSmall(PageInterpretation pi, String preferred_sessionid) {
		m_sessionid = preferred_sessionid;
		initializeForPageInterpretation(pi, preferred_sessionid);
	}

	/**
	 * Field interpretations other than single-item and table ones are skipped. Because both maps
	 * are keyed by standard name, a later field or column with the same standard name overwrites
	 * the earlier value.
	 */
	public void initializeForPageInterpretation(PageInterpretation pi, String preferred_sessionid) {
		m_image_filepath = pi.getImageFilepath();
		ArrayList<IFieldInterpretation> field_interpretations = pi.getFieldInterpretations();
		Iterator<IFieldInterpretation> ifi_iterator = field_interpretations.iterator();
		while (ifi_iterator.hasNext()) {
			IFieldInterpretation ifi = ifi_iterator.next();
			if (ifi instanceof SingleItemFieldInterpretation) {
				SingleItemFieldInterpretation sifi = (SingleItemFieldInterpretation)ifi;
				String field_name = sifi.getFieldName();
				String standard_field_name = sifi.getStandardFieldName();
				if (ms_field_name_to_standard_field_name_hm.get(field_name) == null) {
					ms_field_name_to_standard_field_name_hm.put(field_name, standard_field_name);
				}
				String text_value = sifi.getDataObjectValueForSessionID(preferred_sessionid);
				m_standard_field_name_to_text_val_hm.put(standard_field_name, text_value);
			} else if (ifi instanceof TableFieldInterpretation) {
				TableFieldInterpretation tfi = (TableFieldInterpretation)ifi;
				// The matrix is indexed [column][row], and the row count is taken from column 0,
				// so the table must have at least one column. For example, 3 columns by 5 rows
				// yields three map entries, each an array of 5 strings.
				RoleFillment[][] cell_fillment_matrix = tfi.getCellFillmentMatrix();
				int num_table_cols = cell_fillment_matrix.length;
				int num_table_rows = cell_fillment_matrix[0].length; 
				TableFieldModel tfm = (TableFieldModel)tfi.getReferenceFieldModel();
				for (int col_i = 0; col_i < num_table_cols; col_i++) {
					String[] table_col_text_vals = new String[num_table_rows];
					// Columns are paired with the model's column roles by index, so column col_i
					// of the matrix takes the standard name of the model's col_i-th column role.
					TableColumnFunctionalRole tcfr = tfm.getColumnFunctionalRole(col_i);
					String standard_column_fr_name = tcfr.getStandardFieldName();
					for (int row_i = 0; row_i < num_table_rows; row_i++) {
						String cell_text = null;
						RoleFillment cell_fillment = cell_fillment_matrix[col_i][row_i];
						if (cell_fillment != null) {
							ITextField itf =
								(ITextField)cell_fillment.getDataObjectForSessionID(preferred_sessionid);
							cell_text = itf.getText();
						}
						// Empty cells, whether they have no fillment or null text, become "", so
						// every stored array is full length with no null entries.
						if (cell_text == null) cell_text = "";
						table_col_text_vals[row_i] = cell_text;
					}
					m_standard_column_name_to_text_vals_hm.put(standard_column_fr_name, table_col_text_vals);
				}
			}
		}
	}
	
	public void describe() {
		DebugOutput.println(toString()+" image_filepath: "+m_image_filepath);
		DebugOutput.println("SingleItemFields: ");
		// HashMap iteration order, so fields print in no particular order, not the page's field
		// order.
		Iterator<String> keys = m_standard_field_name_to_text_val_hm.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = m_standard_field_name_to_text_val_hm.get(key);
			DebugOutput.print(" |  "+key+":"+value);
		}
		DebugOutput.println("\nTableColumns: ");
		keys = m_standard_column_name_to_text_vals_hm.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String[] value_list = m_standard_column_name_to_text_vals_hm.get(key);
			DebugOutput.print("|  "+key+":");
			for (int i = 0; i < value_list.length; i++) {
				String value = value_list[i];
				DebugOutput.print(value+"; ");
			}
		}
		DebugOutput.println("\n");
	}
}
