/*
 * One label gets the table header's colours, font and cell border once, then is reused for every
 * list entry, so each call only swaps its text.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Renders the entries of a row-header JList in the look of the given table's column header.
 */
public class RowHeaderRenderer extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public RowHeaderRenderer(JTable table)
	{
		JTableHeader header = table.getTableHeader();
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(CENTER);
		setForeground(header.getForeground());
		setBackground(header.getBackground());
		setFont(header.getFont());
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
	{
		// A null entry shows as an empty cell; selection and focus are ignored, so every row looks
		// the same.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
