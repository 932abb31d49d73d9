/*
 * Snapshots a table's parsing score, each atom's row and column index, and each separator's on
 * flag into lists, and can write them back later. The atoms come from the static
 * TableGridStructure.m_atom_dlist, so restoring only works while that list holds the same atoms in
 * the same order. A restore checks all four sizes, then assigns values by position and rebuilds
 * the rows and columns.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

public class TableState 
{
	public DList m_atom_row_indices;
	public DList m_atom_col_indices;
	
	public DList m_row_separatorstatus;
	public DList m_col_separatorstatus;
	
	public double m_tableParsingScore;
	
	public TableState() { }
	
	public TableState( TableGridStructure table )
	{
		collectTableState( table );
	}
	
	public void collectTableState( TableGridStructure table )
	{
		m_tableParsingScore = table.m_tableParsingScore;
		
		m_atom_row_indices = new DList();
		m_atom_col_indices = new DList();
		DList atoms = TableGridStructure.m_atom_dlist;
		Enumeration iter = atoms.elements();
		while( iter.hasMoreElements() )
		{
			Atom atom = (Atom) iter.nextElement();
			m_atom_row_indices.add( atom.m_rowIdx );
			m_atom_col_indices.add( atom.m_colIdx );
		}
		
		m_row_separatorstatus = new DList();
		m_col_separatorstatus = new DList();
		DList row_seps = table.m_row_separators;
		iter = row_seps.elements();
		while( iter.hasMoreElements() )
		{
			RowColSeparator rowsep = (RowColSeparator) iter.nextElement();
			m_row_separatorstatus.add( rowsep.m_isOn );
		}
		DList col_seps = table.m_col_separators;
		iter = col_seps.elements();
		while( iter.hasMoreElements() )
		{
			RowColSeparator colsep = (RowColSeparator) iter.nextElement();
			m_col_separatorstatus.add( colsep.m_isOn );
		}
	}
	
	public void reconstructTablebyState( TableGridStructure table )
	{
		// Any size mismatch throws before anything is changed, so a failed restore leaves the
		// table as it was.
		if ( 	
				( ( TableGridStructure.m_atom_dlist.size() == m_atom_row_indices.size() )
				&& ( TableGridStructure.m_atom_dlist.size() == m_atom_col_indices.size() )
				&& ( table.m_row_separators.size() == m_row_separatorstatus.size() )
				&& ( table.m_col_separators.size() == m_col_separatorstatus.size() ) ) == false
				)
		{
			throw new IllegalStateException( "Data is not consistent!" );
		}
		
		table.m_tableParsingScore = m_tableParsingScore;
		
		DList atoms = TableGridStructure.m_atom_dlist;
		int nNumElements = atoms.size();
		for ( int i = 0; i < nNumElements; i++ )
		{
			Atom atom = (Atom) atoms.at( i );
			// These casts rely on collectTableState having stored the indices as boxed Integer
			// values.
			atom.m_rowIdx = (Integer) m_atom_row_indices.at( i );
			atom.m_colIdx = (Integer) m_atom_col_indices.at( i );
		}
		
		DList row_seps = table.m_row_separators;
		nNumElements = row_seps.size();
		for ( int i = 0; i < nNumElements; i++ )
		{
			RowColSeparator row = (RowColSeparator) row_seps.at( i );
			row.m_isOn = (Boolean) m_row_separatorstatus.at( i );
		}
		DList col_seps = table.m_col_separators;
		nNumElements = col_seps.size();
		for ( int i = 0; i < nNumElements; i++ )
		{
			RowColSeparator col = (RowColSeparator) col_seps.at( i );
			col.m_isOn = (Boolean) m_col_separatorstatus.at( i );
		}		
		
		// Rows and columns are rebuilt last, from the separator flags restored above.
		table.constructRowsBySeparators( table.m_row_separators );
		table.constructColsBySeparators( table.m_col_separators );
	}
	
	
}
