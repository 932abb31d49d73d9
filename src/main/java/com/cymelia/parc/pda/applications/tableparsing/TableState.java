/*
 * Takes a snapshot of a table parse so it can be restored: the score, each atom's row and column
 * index from the shared static TableGridStructure.m_atom_dlist, and the on flag of every row and
 * column separator. reconstructTablebyState writes these values back by position and then rebuilds
 * rows and columns from the separators. The atom and separator lists must therefore be the same
 * ones, in the same order, as when the state was collected.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

public class TableState {
	public DList m_atom_row_indices;
	public DList m_atom_col_indices;

	public DList m_row_separatorstatus;
	public DList m_col_separatorstatus;
	
	public double m_tableParsingScore;

	public TableState() {

	}

	public TableState(final TableGridStructure table) {
		collectTableState(table);
	}

	public void collectTableState(final TableGridStructure table) {
		this.m_tableParsingScore = table.m_tableParsingScore;
		
		m_atom_row_indices = new DList();
		m_atom_col_indices = new DList();

		// The atom list is static, so this records the shared list rather than anything held by
		// this table.
		final DList atoms = TableGridStructure.m_atom_dlist;
		for (Enumeration iter = atoms.elements(); iter.hasMoreElements();) {
			final Atom atom = (Atom) iter.nextElement();

			m_atom_row_indices.add(atom.m_rowIdx);
			m_atom_col_indices.add(atom.m_colIdx);
		}

		m_row_separatorstatus = new DList();
		m_col_separatorstatus = new DList();
		final DList row_seps = table.m_row_separators;
		for (Enumeration iter = row_seps.elements(); iter.hasMoreElements();) {
			final RowColSeparator rowsep = (RowColSeparator) iter
					.nextElement();

			m_row_separatorstatus.add(rowsep.m_isOn);
		}

		final DList col_seps = table.m_col_separators;
		for (Enumeration iter = col_seps.elements(); iter.hasMoreElements();) {
			final RowColSeparator colsep = (RowColSeparator) iter
					.nextElement();

			m_col_separatorstatus.add(colsep.m_isOn);
		}
	}

	public void reconstructTablebyState(final TableGridStructure table) {
		// Refuses to restore when any list length differs from the snapshot, because values are
		// matched to atoms and separators by index.
		if ((TableGridStructure.m_atom_dlist.size() != m_atom_row_indices
				.size())
				|| (TableGridStructure.m_atom_dlist.size() != m_atom_col_indices
						.size())
				|| (table.m_row_separators.size() != m_row_separatorstatus
						.size())
				|| (table.m_col_separators.size() != m_col_separatorstatus
						.size())) {
			throw new IllegalStateException("Data is not consistent!");
		}

		table.m_tableParsingScore = m_tableParsingScore;
		
		final DList atoms = TableGridStructure.m_atom_dlist;
		int nNumElements = atoms.size();
		for (int i = 0; i < nNumElements; i++) {
			final Atom atom = (Atom) atoms.at(i);

			atom.m_rowIdx = (Integer) m_atom_row_indices.at(i);
			atom.m_colIdx = (Integer) m_atom_col_indices.at(i);
		}

		final DList row_seps = table.m_row_separators;
		nNumElements = row_seps.size();
		for (int i = 0; i < nNumElements; i++) {
			final RowColSeparator row = (RowColSeparator) row_seps.at(i);
			row.m_isOn = (Boolean) m_row_separatorstatus.at(i);
		}

		final DList col_seps = table.m_col_separators;
		nNumElements = col_seps.size();
		for (int i = 0; i < nNumElements; i++) {
			final RowColSeparator col = (RowColSeparator) col_seps.at(i);
			col.m_isOn = (Boolean) m_col_separatorstatus.at(i);
		}

		// Rows and columns are rebuilt last so that they reflect the restored separator flags.
		table.constructRowsBySeparators(table.m_row_separators);
		table.constructColsBySeparators(table.m_col_separators);
	}
}
