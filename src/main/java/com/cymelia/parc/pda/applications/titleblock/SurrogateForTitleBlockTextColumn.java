/*
 * Extends the text-column surrogate with the column's label index, which defaults to
 * TitleBlockTextFeature.IRR_INDEX. createTextColumn has the base class rebuild a plain TextColumn,
 * copies it into a new TitleBlockTextColumn, restores the label and stores the result in m_tc.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.TextColumn;

public class SurrogateForTitleBlockTextColumn
extends SurrogateForTextColumn {
	
	public int m_label_index = TitleBlockTextFeature.IRR_INDEX;
	
	public SurrogateForTitleBlockTextColumn(TitleBlockTextColumn tc, 
						DList stls) {
		super(tc, stls);
		m_tc = tc;
		m_label_index = tc.m_label_index;
	}

	@Override
	public TitleBlockTextColumn createTextColumn() {
		
		TextColumn tc = super.createTextColumn();
		TitleBlockTextColumn tbc = new TitleBlockTextColumn();
		tbc.copy(tc);
		tbc.m_label_index = m_label_index;
		m_tc = tbc;

		return tbc;
	}
}
