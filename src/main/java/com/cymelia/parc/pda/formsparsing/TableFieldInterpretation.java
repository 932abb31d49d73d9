package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.TableColumnFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TableRowFunctionalRole;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TableField;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instances of this class represent my belief about what data tokens
 * go in each cell of a table. 
 *  
 * @see com.cymelia.parc.pda.formsparsing.model.TableFieldModel
 */
public class TableFieldInterpretation extends BaseFieldInterpretation {

	/**
	 * <code>TABLE_FIELD_REPRESENTATION</code>
	 */
	public static final int TABLE_FIELD_REPRESENTATION = 1;

	/**
	 * <code>ROLE_FILLMENT_MATRIX_REPRESENTATION</code>
	 */
	public static final int ROLE_FILLMENT_MATRIX_REPRESENTATION = 2;

	/**
	 * <code>m_representation_mode</code> 
	 * It can be one of the constants: TABLE_FIELD_REPRESENTATION (likely
	 * obsolete) or ROLE_FILLMENT_MATRIX_REPRESENTATION.
	 */
	public int m_representation_mode;
	/**
	 * Mode values double as indices into this array. Index 0 is the unspecified mode, and 1 and 2
	 * match the two constants, so any new mode constant needs an entry at its own value here.
	 */
	public String[] m_representation_mode_name_array = {
		"unspecified",
		"TABLE_FIELD_REPRESENTATION",
		"ROLE_FILLMENT_MATRIX_REPRESENTATION"
	};

	/**
	 * <code>m_table_field</code> a TableField object
	 */
	public TableField m_table_field;

	/**
	 * <code>m_cell_fillment_matrix</code> A 2-d array of RoleFillment objects
	 */
	public RoleFillment[][] m_cell_fillment_matrix;

	/**
	 * <code>m_cell_bbox_matrix</code> - ahh, HACK
	 */
	public BoundingBox[][] m_cell_bbox_matrix;		// HACK - should be in RoleFillment?

	// ************************ constructor ***************************** //

	/**
	 * Creates a new <code>TableFieldInterpretation</code> instance.
	 *
	 * @param owning_page_interpretation a <code>PageInterpretation</code> value
	 * @param reference_table_field_model 
	 * @param representation_mode an <code>int</code> - any of the values 
	 * TABLE_FIELD_REPRESENTATION (probably obsolete) or 
	 * ROLE_FILLMENT_MATRIX_REPRESENTATION
	 * @see com.cymelia.parc.pda.formsparsing.model.TableFieldModel
	 */
	public TableFieldInterpretation(PageInterpretation owning_page_interpretation,
	                                TableFieldModel reference_table_field_model,
	                                int representation_mode) {
		super(owning_page_interpretation, reference_table_field_model);
		m_representation_mode = representation_mode;
		// need a BBox for outside view viewing
		if ((m_bbox == null) && (reference_table_field_model != null)) {
			// The base constructor may leave m_bbox null. Falling back to the model's box lets the
			// field still be outlined when viewed from outside.
			m_bbox = reference_table_field_model.getBoundingBox();
		}
	}

	/* ******************  general methods  ***************************** */

	/**
	 * <code>getReferenceTableFieldModel</code> 
	 * @return a <code>TableFieldModel</code> value
	 */
	public TableFieldModel getReferenceTableFieldModel() {
		// The constructor accepts only a TableFieldModel, so this cast holds for the model set
		// there.
		return (TableFieldModel) m_reference_field_model;
	}

	/* ******************  representation mode TABLE_FIELD_MODE **************** */
	public TableField getTableField() {
		return m_table_field;
	}

	/**
	 * <code>setTableField</code>
	 * @param table_field a <code>TableField</code> value
	 * @return boolean - attempt successful?
	 */
	public boolean setTableField(TableField table_field) {

		// In the other mode, nothing is stored and false is returned.
		if (m_representation_mode != TABLE_FIELD_REPRESENTATION) {
			DebugOutput.println("TableFieldInterpretation.setTableField called " + 
			                    "but the representation_mode is " + 
			                    m_representation_mode_name_array[m_representation_mode]);
			return false;
		}

		// This only warns. The earlier TableField is still replaced, and a null argument clears
		// it.
		if (m_table_field != null) {
			DebugOutput.println("Warning: TableFieldInterpretation.setTableField called " +
			                    "but it has been set already");
		}
		m_table_field = table_field;
		return true;
	}

	/* ****  representation mode ROLE_FILLMENT_MATRIX_REPRESENTATION ******* */

	/**
	 * <code>setupRoleFillmentMatrix</code> Create and initialize a 2-d array
	 * for understanding table fields: the 1st dimension is num. of columns;
	 * the 2nd are rows; 
	 * @param num_columns an <code>int</code> value
	 * @param num_rows an <code>int</code> value
	 * @return a <code>boolean</code> if successful
	 */
	public boolean setupRoleFillmentMatrix(int num_columns,
	                                       int num_rows) {

		if (m_representation_mode != ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			DebugOutput.println("TableFieldInterpretation.setupRoleFillmentMatrix called " + 
			                    "but the representation_mode is " + 
			                    m_representation_mode_name_array[m_representation_mode]);
			return false;
		}

		// This only warns. The code below still goes ahead and replaces the matrices.
		if (m_cell_fillment_matrix != null) {
			DebugOutput.println("Warning: TableFieldInterpretation.setupRoleFillmentMatrix called " +
			                    "but it is set up alread");
		}

		/* note: the first index is the number of columns; 2nd is rows */
		m_cell_fillment_matrix = new RoleFillment[num_columns][num_rows];

		// The box matrix is allocated alongside the fillment matrix with the same dimensions, so a
		// cell's index pair addresses both. Calling this again replaces both matrices and drops
		// every cell filled so far.
		m_cell_bbox_matrix     = new BoundingBox[num_columns][num_rows];  // HACK

		return true;
	}

	/**
	 * <code>setRoleFillmentForCell</code>
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param role_fillment a <code>RoleFillment</code> value
	 */
	public void setRoleFillmentForCell(int column_index,
	                                   int row_index,
	                                   RoleFillment role_fillment) {
		// HACK: warn if already set or null?

		m_cell_fillment_matrix[column_index][row_index] = role_fillment;
	}


	/**
	 * <code>setBoundingBoxForCell</code>
	 *
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param bbox <code>BoundingBox</code> value
	 */
	public void setBoundingBoxForCell(int column_index,
	                                  int row_index,
	                                  BoundingBox bbox) {

		// The matrices must already have been set up. The box stored here is the one drawn for the
		// cell and used as the anchor for its connecting lines.
		m_cell_bbox_matrix[column_index][row_index] = bbox;
	}


	/**
	 * <code>setRoleFillmentForCell</code>
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param role_fillment a <code>RoleFillment</code> value
	 * @param bbox a <code>BoundingBox</code> value
	 */
	public void setRoleFillmentForCell(int column_index,
	                                   int row_index,
	                                   RoleFillment role_fillment,
	                                   BoundingBox bbox) {
		// HACK: warn if already set or null?

		m_cell_fillment_matrix[column_index][row_index] = role_fillment;
		m_cell_bbox_matrix[column_index][row_index]     = bbox;	// HACK?
	}


	/**
	 * <code>getCellFillmentMatrix</code> Get the 2-d array of RoleFillment
	 * object that this object understands.
	 *
	 * @return a <code>RoleFillment[][]</code> value
	 */
	public RoleFillment[][] getCellFillmentMatrix() {
		// The live array is returned, not a copy, so writes through it change this
		// interpretation's cells directly.
		return m_cell_fillment_matrix;
	}

	/**
	 * <code>addRoleMapping</code>
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param column_fr a <code>TableColumnFunctionalRole</code> value
	 * @param row_fr a <code>TableRowFunctionalRole</code> value
	 * @param data_object a <code>RufConcreteObject</code> value
	 * @return boolean if successful
	 */
	public boolean addRoleMapping(int column_index,
	                              int row_index,
	                              TableColumnFunctionalRole column_fr,
	                              TableRowFunctionalRole row_fr,
	                              RufConcreteObject data_object) {
		RoleFillment role_fillment;

		if (m_representation_mode != ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			DebugOutput.println("TableFieldInterpretation.addRoleMapping called " + 
			                    "but the representation_mode is " + 
			                    m_representation_mode_name_array[m_representation_mode]);
			return false;
		}

		// The matrix must already have been set up and the indices must fall within its size,
		// otherwise this throws.
		role_fillment = m_cell_fillment_matrix[column_index][row_index];

		// HACK: need accesss to roles if already exist

		if (role_fillment == null) {
			// The roles are fixed only when a cell is first filled. Later calls for the same cell
			// keep the original column and row roles and ignore the ones passed in, adding only
			// another data object option.
			role_fillment = new RoleFillment(this,
			                                 column_fr,
			                                 row_fr);
			m_cell_fillment_matrix[column_index][row_index] = role_fillment;
		} 

		role_fillment.addDataObjectOption(data_object);

		return true;
	}

	/**
	 * <code>addRoleMapping</code>
	 *
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param column_fr a <code>TableColumnFunctionalRole</code> value
	 * @param row_fr a <code>TableRowFunctionalRole</code> value
	 * @param itf_data_object an <code>ITextField</code> value
	 * @return boolean - success?
	 */
	public boolean addRoleMapping(int column_index,
	                              int row_index,
	                              TableColumnFunctionalRole column_fr,
	                              TableRowFunctionalRole row_fr,
	                              ITextField itf_data_object) {
		RoleFillment role_fillment;

		if (m_representation_mode != ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			DebugOutput.println("TableFieldInterpretation.addRoleMapping called " + 
			                    "but the representation_mode is " + 
			                    m_representation_mode_name_array[m_representation_mode]);
			return false;
		}

		role_fillment = m_cell_fillment_matrix[column_index][row_index];

		// HACK: need accesss to roles if already exist

		if (role_fillment == null) {
			role_fillment = new RoleFillment(this,
			                                 column_fr,
			                                 row_fr);
			m_cell_fillment_matrix[column_index][row_index] = role_fillment;
		} 

		// The ITextField is cast to RufConcreteObject, so an implementation that is not one fails
		// here with ClassCastException.
		role_fillment.addDataObjectOption((RufConcreteObject) itf_data_object);

		return true;
	}

	/**
	 * <code>addRoleMapping</code>
	 *
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param column_fr a <code>TableColumnFunctionalRole</code> value
	 * @param row_fr a <code>TableRowFunctionalRole</code> value
	 * @param data_object a <code>RufConcreteObject</code> value
	 * @param score a <code>double</code> value
	 * @return boolean - success?
	 */
	public boolean addRoleMapping(int column_index,
	                              int row_index,
	                              TableColumnFunctionalRole column_fr,
	                              TableRowFunctionalRole row_fr,
	                              RufConcreteObject data_object,
	                              double score) {
		RoleFillment role_fillment;

		if (m_representation_mode != ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			DebugOutput.println("TableFieldInterpretation.addRoleMapping called " + 
			                    "but the representation_mode is " + 
			                    m_representation_mode_name_array[m_representation_mode]);
			return false;
		}

		role_fillment = m_cell_fillment_matrix[column_index][row_index];

		if (role_fillment == null) {
			role_fillment = new RoleFillment(this,
			                                 column_fr,
			                                 row_fr);
			m_cell_fillment_matrix[column_index][row_index] = role_fillment;
		} 

		// This is the same as the basic mapping, except that the score is recorded with the added
		// option.
		role_fillment.addDataObjectOption(data_object, score);

		return true;
	}

	/**
	 * <code>addRoleMapping</code>
	 *
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param column_fr a <code>TableColumnFunctionalRole</code> value
	 * @param row_fr a <code>TableRowFunctionalRole</code> value
	 * @param data_object a <code>RufConcreteObject</code> value
	 * @param status a <code>String</code> value
	 * @return boolean - success?
	 */
	public boolean addRoleMapping(int column_index,
	                              int row_index,
	                              TableColumnFunctionalRole column_fr,
	                              TableRowFunctionalRole row_fr,
	                              RufConcreteObject data_object,
	                              String status) {
		RoleFillment role_fillment;

		if (m_representation_mode != ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			DebugOutput.println("TableFieldInterpretation.addRoleMapping called " + 
			                    "but the representation_mode is " + 
			                    m_representation_mode_name_array[m_representation_mode]);
			return false;
		}

		role_fillment = m_cell_fillment_matrix[column_index][row_index];

		if (role_fillment == null) {
			role_fillment = new RoleFillment(this,
			                                 column_fr,
			                                 row_fr);
			m_cell_fillment_matrix[column_index][row_index] = role_fillment;
		} 

		// This is the same as the basic mapping, except that the status string is recorded with
		// the added option.
		role_fillment.addDataObjectOption(data_object, status);

		return true;
	}

	/**
	 * <code>addRoleMapping</code>
	 *
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param column_fr a <code>TableColumnFunctionalRole</code> value
	 * @param row_fr a <code>TableRowFunctionalRole</code> value
	 * @param data_object a <code>RufConcreteObject</code> value
	 * @param status a <code>String</code> value
	 * @param sessionid a <code>String</code> value
	 * @return boolean - success?
	 */
	public boolean addRoleMapping(int column_index,
	                              int row_index,
	                              TableColumnFunctionalRole column_fr,
	                              TableRowFunctionalRole row_fr,
	                              RufConcreteObject data_object,
	                              String status,
	                              String sessionid) {
		RoleFillment role_fillment;

		if (m_representation_mode != ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			DebugOutput.println("TableFieldInterpretation.addRoleMapping called " + 
			                    "but the representation_mode is " + 
			                    m_representation_mode_name_array[m_representation_mode]);
			return false;
		}

		role_fillment = m_cell_fillment_matrix[column_index][row_index];

		if (role_fillment == null) {
			role_fillment = new RoleFillment(this,
			                                 column_fr,
			                                 row_fr);
			m_cell_fillment_matrix[column_index][row_index] = role_fillment;
		} 

		// Status and session id are both recorded with the option. The session id is what the
		// drawing methods later use to pick a cell's data object.
		role_fillment.addDataObjectOption(data_object, status, sessionid);

		return true;
	}

	/**
	 * <code>getDataObjects</code>
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @return an <code>ArrayList</code> of <code>RufConcreteObject</code>s
	 */
	public ArrayList<RufConcreteObject> getDataObjects(int column_index, int row_index) {
		RoleFillment role_fillment;
		ArrayList<RufConcreteObject> data_object_list;

		role_fillment = m_cell_fillment_matrix[column_index][row_index];

		// An unfilled cell gives null rather than an empty list, so callers have to check for
		// null.
		if (role_fillment == null) return null;
		data_object_list = role_fillment.getDataObjectOptions();

		return data_object_list;
	}

	/**
	 * <code>getAllDataObjects</code>
	 * @return data rco's for whole field
	 */
	public ArrayList<RufConcreteObject> getAllDataObjects() {
		// Objects are collected column by column. With 2 columns and 3 rows the order is (0,0),
		// (0,1), (0,2), (1,0), (1,1), (1,2), and unfilled cells add nothing.
		ArrayList<RufConcreteObject> data_object_list = new ArrayList<RufConcreteObject>();
		for (int col_i = 0; col_i < m_cell_fillment_matrix.length; col_i++) {
			// The row count is taken from column 0. That holds for every column because both
			// matrices are allocated rectangular, but it requires at least one column.
			for (int row_i = 0; row_i < m_cell_fillment_matrix[0].length; row_i++) {
				ArrayList<RufConcreteObject> this_cell_data_object_list = getDataObjects(col_i, row_i);
				if (this_cell_data_object_list != null) {
					data_object_list.addAll(this_cell_data_object_list);
				}
			}
		}
		return data_object_list;
	}

	/* ******************  describe  **************************************** */

	/**
	 * <code>describe</code>
	 */
	@Override
	public void describe() {
		String fillment_matrix_string;
		if (m_cell_fillment_matrix == null) {
			fillment_matrix_string = " (no fillment matrix) ";
		} else {
			// Reading [0].length assumes the matrix has at least one column.
			fillment_matrix_string =
					" fillment_matrix dim: [" +
					m_cell_fillment_matrix.length + "][" +
					m_cell_fillment_matrix[0].length + "]";
		}

		String table_field_string;
		if (m_table_field == null) {
			table_field_string = " (no table_field) ";
		} else {
			table_field_string = " TableField: " +
					m_table_field.toString();
		}			 

		// This assumes a reference model is present, because toString is called on it.
		DebugOutput.println(this.toString() + " " +
		                    getFieldName() + // HACK, redundant
		                    " model: " + m_reference_field_model.toString() +
		                    fillment_matrix_string + 
		                    table_field_string);
	}

	/**
	 * <code>describeDataObject</code>
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 */
	public void describeDataObject(int column_index, int row_index) {
		ITextField first_data_object = null;
		String data_object_string = "";
		String column_name_string = "(unknown column_name)";

		RoleFillment role_fillment = m_cell_fillment_matrix[column_index][row_index];
		if (role_fillment == null) {
			DebugOutput.println(" null role_fillment ");
			return;
		}
		ArrayList<RufConcreteObject> data_object_list = role_fillment.getDataObjectOptions();
		// Only the first option is shown, and it is cast to ITextField. A cell whose first option
		// is some other type throws here.
		if (data_object_list.size() > 0) {
			// assumes data is textfield
			first_data_object = (ITextField) data_object_list.get(0);
		}

		if (first_data_object != null) {
			data_object_string = first_data_object.toString() + 
					": " + first_data_object.getText();
		}

		{
			TableFieldModel tfm = this.getReferenceTableFieldModel();
			/* column roles */
			TableColumnFunctionalRole tcfr = tfm.getColumnFunctionalRole(column_index);
			// This requires the model to have a column role at this index.
			column_name_string = tcfr.getFieldName();
		}

		DebugOutput.println("column: " + column_index + 
		                    " " + column_name_string + ", row: " + row_index + 
		                    ": " + data_object_string);
	}

	/**
	 * <code>describeFillmentMatrix</code> Describe the 2-D array maintained
	 * by this object.
	 */
	public void describeFillmentMatrix() {
		// The default width is 10 characters per cell.
		describeFillmentMatrix(10);
	}

	/**
	 * <code>describeFillmentMatrix</code> Describe the 2-D array maintained
	 * by this object.
	 * @param pad_to_nchars an <code>int</code> Fill up string to this length
	 */
	public void describeFillmentMatrix(int pad_to_nchars) {
		DebugOutput.println(" ");

		// string column headers, then rows

		TableFieldModel tfm = (TableFieldModel) this.getReferenceFieldModel();
		ArrayList<TableColumnFunctionalRole> tcfrs = tfm.getColumnRoles();

		for (int col_i = 0; col_i < m_cell_fillment_matrix.length; col_i++) {
			// The model must have at least as many column roles as the matrix has columns. Headers
			// use the role's FR name, while describeDataObject uses its field name.
			TableColumnFunctionalRole tcfr = tcfrs.get(col_i);
			String cell_string = tcfr.getFRName();
			String cell_string_padded =
					Util.padOrClipStringToLength(cell_string, pad_to_nchars);
			DebugOutput.print(cell_string_padded);
		}

		for (int row_i = 0; row_i < m_cell_fillment_matrix[0].length; row_i++) {
			// The line break comes before each row, so it also ends the header line.
			DebugOutput.println(" ");
			for (int col_i = 0; col_i < m_cell_fillment_matrix.length; col_i++) {
				String cell_string = "";
				ArrayList<RufConcreteObject> cell_rcos = getDataObjects(col_i, row_i);
				if (cell_rcos != null) {
					Iterator<RufConcreteObject> cell_rco_iterator = cell_rcos.iterator();
					while (cell_rco_iterator.hasNext()) {
						RufConcreteObject cell_rco = cell_rco_iterator.next();
						// Each object adds a leading space before it is padded or clipped. Objects
						// "A" and "B" give " A B", which is padded out to 10.
						cell_string = cell_string + " " + cell_rco.toString();
					}
				}
				String cell_string_padded =
						Util.padOrClipStringToLength(cell_string, pad_to_nchars);
				DebugOutput.print(cell_string_padded);
			}
		}

		DebugOutput.println(" ");
	}

	/* ******************  viewPanel()  ************************************* */

	/* most classes do not define drawSelf -- so we can avoid
	 * the problem of objects depending on the internal details
	 * of what happens in drawTokens methods
	 */
	/**
	 * <code>drawSelf</code>
	 *
	 * @param viewer a <code>Viewer</code> value
	 * @param l_perspective a <code>long</code> value
	 * @param l_mode a <code>long</code> value
	 * @return an <code>Object</code> value
	 */
	@Override
	public Object drawSelf(Viewer viewer,
	                            long l_perspective,
	                            long l_mode) {

		// HACK -- should this go somewhere else?
		if (m_representation_mode == ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			// Cells are drawn before the field outline, so the cyan outline ends up on top of
			// them. Cell drawing happens only in the matrix mode.
			drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION(viewer, 
			                                             l_perspective,
			                                             l_mode);
		}

		BoundingBox bbox = this.getBBox();
		if (bbox != null) {
			try {
				// A failure to view the outline is swallowed, and the method still returns this.
				viewer.view(bbox, 0, GraphicsViewerInternal.sm_l_cyan);
			} catch (ViewingException ve) {}
		}

		return this;  // i.e., draw the children?
	}

	/**
	 * <code>drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION</code>
	 *
	 * @param viewer a <code>Viewer</code> value
	 * @param l_perspective a <code>long</code> value
	 * @param l_mode a <code>long</code> value
	 * @return an <code>Object</code> value
	 */
	public Object drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION(Viewer viewer, 
	                                                           long l_perspective,
	                                                           long l_mode) {

		//HACK -- USE Color LIBRARY
		long column_color = GraphicsViewerInternal.sm_l_red;
		int num_columns        = m_cell_fillment_matrix.length;
		int num_rows           = m_cell_fillment_matrix[0].length;

		TableFieldModel tfm = (TableFieldModel) this.getReferenceFieldModel();

		for (int column_index = 0; column_index < num_columns; column_index++) {
			// Colours rotate only for perspective 0 when a model is present, and the rotation
			// starts by moving off red. Columns 0, 1, 2 and 3 get blue, green, red and blue.
			// Otherwise every column keeps red. Either way, the colour is passed on as the mode
			// argument of the per-cell draw.
			if ((l_perspective == 0) && (tfm != null)) {
				ArrayList<TableColumnFunctionalRole> column_frs = tfm.getColumnRoles();
				TableColumnFunctionalRole tcfr = column_frs.get(column_index);
				tcfr.getRowLine();
				if (column_color == GraphicsViewerInternal.sm_l_red) {
					column_color = GraphicsViewerInternal.sm_l_blue;
				} else if (column_color == GraphicsViewerInternal.sm_l_blue) {
					column_color = GraphicsViewerInternal.sm_l_green;
				} else if (column_color == GraphicsViewerInternal.sm_l_green) {
					column_color = GraphicsViewerInternal.sm_l_red;
				}
				tcfr.view(l_perspective, column_color);
			}
			int row_line = 1;		// HACK FIXME
			for (int row_index = 0; row_index < num_rows; row_index++) {
				// row_line is the horizontal row line between the current 
				// cell and the next row.
				drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION(column_index, 
				                                             row_index, 
				                                             row_line,
				                                             viewer, 
				                                             l_perspective,
				                                             column_color);
			}
		}

		return this;  // i.e., draw the children?
	}

	/**
	 * <code>drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION</code>
	 *
	 * @param column_index an <code>int</code> value
	 * @param row_index an <code>int</code> value
	 * @param row_line an <code>int</code> value
	 * @param viewer a <code>Viewer</code> value
	 * @param l_perspective a <code>long</code> value
	 * @param l_mode a <code>long</code> value
	 */
	public void drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION(int column_index,
	                                                         int row_index,
	                                                         int row_line,
	                                                         Viewer viewer, 
	                                                         long l_perspective,
	                                                         long l_mode) {
		// get table model info for text?
		RoleFillment role_fillment = m_cell_fillment_matrix[column_index][row_index];		
		BoundingBox bbox = m_cell_bbox_matrix[column_index][row_index];	
		// HACK -- bb stored in cell here

		if (role_fillment != null) {

			// Perspective 0 draws through the Viewer, with the cell box and connecting lines. Any
			// other perspective paints straight onto the AWT Graphics of a GraphicsViewerInternal.
			if (l_perspective == 0) {
				this.drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION(role_fillment, 
				                                                  bbox, 
				                                                  viewer,
				                                                  l_perspective,
				                                                  l_mode); // HACK
			} else {
				// This branch requires the viewer to be a GraphicsViewerInternal, otherwise the
				// cast throws ClassCastException.
				GraphicsViewerInternal gvi = (GraphicsViewerInternal) viewer;
				Graphics g = gvi.getGraphics();

				GraphicsViewerInternal.mapPerspectiveToSessionIDString(l_perspective);
				// always shows the latest revision, whatever the perspective
				RufConcreteObject rco = role_fillment.getDataObjectForSessionID("latest");
				BoundingBox local_bbox = rco.getBoundingBox();
				Color[] chosenColor = {Color.blue, Color.green, Color.magenta, Color.pink, Color.CYAN, Color.red};
				// Set the color
				int j = column_index % chosenColor.length;
				Color color = chosenColor[j];
				g.setColor(color);
				// keep things in proportion when zoomed in or out
				float zoom = gvi.getZoom(); 
				// Draw the rectangle
				int x = (int)(local_bbox.getBoundingBoxUpperLeftX() *( zoom));
				int y = (int)(local_bbox.getBoundingBoxUpperLeftY() *( zoom));
				int width = (int)((local_bbox.getBoundingBoxLowerRightX()-local_bbox.getBoundingBoxUpperLeftX()) * (zoom));
				int height = (int)((local_bbox.getBoundingBoxLowerRightY() - local_bbox.getBoundingBoxUpperLeftY()) * (zoom));
				g.drawRect(x, y, width, height);
				// Get the cell string for the rectangle we are drawing
				String curentCellString = row_index + "," + column_index;
				// Draw the string at the upper left corner of the rectangle.
				g.drawString(curentCellString, x, y);
			}
		}
	}

	/**
	 * <code>drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION</code>
	 *
	 * @param role_fillment a <code>RoleFillment</code> value
	 * @param bbox a <code>BoundingBox</code> value
	 * @param viewer a <code>Viewer</code> value
	 * @param l_perspective a <code>long</code> value
	 * @param l_mode a <code>long</code> value
	 */
	public void drawSelf_ROLE_FILLMENT_MATRIX_REPRESENTATION(RoleFillment role_fillment,
	                                                         BoundingBox bbox,
	                                                         Viewer viewer,
	                                                         long l_perspective,
	                                                         long l_mode) {
		// A ViewingException from any step abandons the rest of this cell's drawing without
		// notice. For example, if viewing the cell box fails, the connecting lines are not drawn.
		try {
			BoundingBox df_bb = null;
			this.getReferenceFieldModel();
			RufConcreteObject dv_rco = null;

			// The perspective chooses the session string, and that string picks which of the
			// cell's data objects is shown.
			String preferred_session_string =
					GraphicsViewerInternal.mapPerspectiveToSessionIDString(l_perspective);
			if (role_fillment != null) {
				dv_rco = role_fillment.getDataObjectForSessionID(preferred_session_string);
			}
			if (dv_rco != null)
				dv_rco.view(4194304L, l_mode);
			if (bbox != null) {
				viewer.view(bbox, 0, GraphicsViewerInternal.sm_l_blue);
			}
			// Both boxes are needed here. Each orange line joins a corner of the cell box to the
			// same corner of the data object's box, so the upper-right line runs from (LR_X, UL_Y)
			// of one box to (LR_X, UL_Y) of the other.
			if ((dv_rco != null) && (bbox != null)) {
				BoundingBox itf_bb = dv_rco.getBoundingBox();
				LineSegment ls_ul = new LineSegment(bbox.getUL_X(), bbox.getUL_Y(),
				                                    itf_bb.getUL_X(), itf_bb.getUL_Y());
				LineSegment ls_ur = new LineSegment(bbox.getLR_X(), bbox.getUL_Y(),
				                                    itf_bb.getLR_X(), itf_bb.getUL_Y());				
				LineSegment ls_ll = new LineSegment(bbox.getUL_X(), bbox.getLR_Y(),
				                                    itf_bb.getUL_X(), itf_bb.getLR_Y());
				LineSegment ls_lr = new LineSegment(bbox.getLR_X(), bbox.getLR_Y(),
				                                    itf_bb.getLR_X(), itf_bb.getLR_Y());
                viewer.view(ls_ul, 0, GraphicsViewerInternal.sm_l_orange);
                viewer.view(ls_ur, 0, GraphicsViewerInternal.sm_l_orange);
                viewer.view(ls_ll, 0, GraphicsViewerInternal.sm_l_orange);
                viewer.view(ls_lr, 0, GraphicsViewerInternal.sm_l_orange);
			} 
		} catch (ViewingException ve) {}
	}


	/* ******************  construct_WebDE_FormatXMLRecordsString()  ********************* */

	/**
	 * <code>construct_WebDE_FormatXMLRecordsString</code>
	 *
	 * @param record_type a <code>String</code> value
	 * @param indent an <code>int</code> value
	 * @return an <code>String</code> value
	 * @see com.cymelia.parc.pda.tokens.RufConcreteObject
	 */
	public String construct_WebDE_FormatXMLRecordsString(String record_type, int indent) {

		// Only the matrix mode can be written out. Any other mode logs a message and returns an
		// empty string.
		if (m_representation_mode == ROLE_FILLMENT_MATRIX_REPRESENTATION) {
			return construct_WebDE_FormatXMLRecordsString_RoleFillmentMatrixRepresentation(record_type, indent);
		}

		DebugOutput.println("TableFieldInterpretation." + 
		                    "construct_WebDE_FormatXMLRecordsString() does not know " + 
		                    "how to write out a non-" + 
		                    "ROLE_FILLMENT_MATRIX_REPRESENTATION");

		return "";
	}

	/**
	 * <code>construct_WebDE_FormatXMLRecordsString_RoleFillmentMatrixRepresentation</code>
	 *
	 * @param record_type a <code>String</code> value
	 * @param indent an <code>int</code> value
	 * @return an <code>String</code> value
	 */
	public String construct_WebDE_FormatXMLRecordsString_RoleFillmentMatrixRepresentation(String record_type, 
	                                                                                      int indent) {

		String final_string = "";
		TableFieldModel ref_tfm = (TableFieldModel) this.getReferenceFieldModel();

		// Here I'm postulating that each record will correspond to a row in the table.
		for (int row_i = 0; row_i < m_cell_fillment_matrix[0].length; row_i++) {

			String this_record_string =
					new String(Util.getNSpacesString(indent) +
					           "<Record RecordType=\"" +
					           record_type + "\">\n");

			for (int column_i = 0; column_i < m_cell_fillment_matrix.length; column_i++) {
				RoleFillment role_fillment = m_cell_fillment_matrix[column_i][row_i];
				// An empty cell writes no Field element. A row whose cells are all empty still
				// yields an empty Record.
				if (role_fillment == null) {
					// Do Nothing, there is nothing in this part of the table.
				} else {

					// 1st level -- Field tag

					// Get the column title/name
					TableColumnFunctionalRole tcfr = ref_tfm.getColumnFunctionalRole(column_i);
					String field_name = tcfr.getFRName();

					// The elements nest by indent: Record at indent, Field at +2, Revision at +4,
					// and the object's own XML at +6. With indent 4 that is 4, 6, 8 and 10 spaces.
					String this_field_string  = new String(Util.getNSpacesString(indent + 2) +
					                               "<Field Name=\"" + field_name + "\">\n");
					this_record_string = this_record_string + this_field_string;					                               
					        
					// 2nd level -- Data Object tag

					ArrayList<ObservedDataLink> observed_data_links = role_fillment.getObservedDataOptionLinks();
					// One Revision is written per observed link, in the order of the list.
					Iterator<ObservedDataLink> observed_data_link_iterator = observed_data_links.iterator();
					while (observed_data_link_iterator.hasNext()) {
						ObservedDataLink observed_data_link = observed_data_link_iterator.next();
						String this_status = observed_data_link.getStatus();
						RufConcreteObject itf_data_object = observed_data_link.getDataObject();
                        // the revision string should include the value of the revision
                        // we assume the data object to be an ITextField
                        String text_value = ((ITextField)itf_data_object).getText();
                        // The text is cleaned up before it goes into the Value attribute.
                        text_value = Util.cleanupStringForHTML(text_value);

                        String this_revision_string = new String(Util.getNSpacesString(indent+4) + "<Revision Status=\"" + this_status 
                                                                 + "\" Value=\"" + text_value + "\">\n");
						// The object's own XML is nested inside its Revision element.
						String this_rco_xml_string = itf_data_object.constructXMLString(indent + 6);
						this_revision_string = this_revision_string + this_rco_xml_string;
						this_revision_string = this_revision_string + Util.getNSpacesString(indent + 4) + "</Revision>\n";
						this_record_string = this_record_string + this_revision_string;
					}
					// HACK -- should each field be on a separate line?  should field tag contain name of tcfr?
					this_record_string = this_record_string
						+ new String(Util.getNSpacesString(indent + 2) + "</Field>\n");

				}

			}

			this_record_string = this_record_string +
					new String(Util.getNSpacesString(indent) + "</Record>\n");                    

			// 0th level -- RecordType tag
			// HACK - can't handle all REcordType stuf yet.
			final_string = final_string + this_record_string;
		}

		// With zero rows this is an empty string.
		return final_string;
	}

} // end of class TableFieldInterpretation
