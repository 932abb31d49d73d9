/*
 * A text field that can report and change its owning TableField.
 */
package com.cymelia.parc.pda.tokens;

public interface ITableCell extends ITextField {
	public		TableField		getOwningTableLayout();
	public		void			setOwningTableLayout( TableField owning_table_layout );
}
