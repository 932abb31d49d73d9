/*
 * Holds a table built from page text in one of three forms, selected by m_current_representation:
 * a list of TableRow, a list of TableColumn, or a cell matrix. The static constructTableFieldFor*
 * factories start a field in row or column mode. The setRows, setColumns and setCellMatrix setters
 * switch the mode and null out the other two containers, so after any setter only the chosen
 * container can be non-null. Row mode is the form the queries read most: getRows, getNumRows,
 * getSupportTOs and drawSelf all walk the row list. Character height is averaged over the field's
 * text objects, and drawing goes through a GraphicsViewerInternal.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class TableField extends PPDTextField implements ISimpleCluster  {

    /**
     * Values for m_current_representation. NULL_REPRESENTATION is the initial value, and in that
     * mode getRows still returns m_table_rows while the row and column counts report 0.
     */
    public static int NULL_REPRESENTATION = 0;
    public static int ROW_REPRESENTATION = 1;
    public static int COLUMN_REPRESENTATION = 2;
    public static int MATRIX_REPRESENTATION = 3;
    
    public int m_current_representation = NULL_REPRESENTATION;
    public ArrayList<TableRow> m_table_rows = null;
    public ArrayList<TableColumn> m_table_columns = null;
    public ITableCell[][] m_cell_matrix = null;   // [col][row]    ... [x][y]
    
    /**
     * Sets only the mode and leaves all three containers null. A field built this way in row or
     * column mode needs its list attached before getNumRows, getNumColumns, getSupportTOs or
     * drawSelf are called, since those dereference the list directly.
     */
    public TableField(int representation_type) {
        m_current_representation = representation_type;
    }

    /**
     * Allocates a num_cols by num_rows matrix whose cells all start null. For example, (3, 2)
     * gives m_cell_matrix.length 3 and m_cell_matrix[0].length 2.
     */
    public TableField(int num_cols, int num_rows) {
        m_current_representation = MATRIX_REPRESENTATION;
        m_cell_matrix = new ITableCell[num_cols][num_rows];
    }

    /**
     * Wraps the single row in a new one-element list that the field owns, while the row object
     * itself is shared. setBBoxAndPose runs only after the list is attached.
     */
    public static TableField constructTableFieldForRow(TableRow table_row) {
        TableField table_field = new TableField(TableField.ROW_REPRESENTATION);
        table_field.m_table_rows = new ArrayList<TableRow>();
        table_field.m_table_rows.add(table_row);
        table_field.setBBoxAndPose();
        return table_field;
    }
    
    /**
     * Keeps the caller's list itself rather than a copy. Rows later added to or removed from it
     * show up in getRows, getNumRows and getSupportTOs, but the box set here is not recomputed.
     */
    public static TableField constructTableFieldForRows(ArrayList<TableRow> table_rows) {
        TableField table_field = new TableField(TableField.ROW_REPRESENTATION);
        table_field.m_table_rows = table_rows;
        table_field.setBBoxAndPose();
        return table_field;
    }

    /**
     * Works like constructTableFieldForRows but in column mode, and likewise keeps the caller's
     * list reference.
     */
    public static TableField constructTableFieldForColumns(ArrayList<TableColumn> table_columns) {
        TableField table_field = new TableField(TableField.COLUMN_REPRESENTATION);
        table_field.m_table_columns = table_columns;
        table_field.setBBoxAndPose();
        return table_field;
    }
    
    public ArrayList<ITableCell> getCells() {
        if (m_current_representation == ROW_REPRESENTATION) {
            return null;
        } else if (m_current_representation == COLUMN_REPRESENTATION) {
            return null;
        } else if (m_current_representation == MATRIX_REPRESENTATION) {
            return null;
        } else
            return null;
    }
    
    /**
     * Yields the row list in row mode and in NULL_REPRESENTATION, where it is whatever
     * m_table_rows holds. Column and matrix modes yield null.
     */
    public ArrayList<TableRow> getRows() {
        if (m_current_representation == ROW_REPRESENTATION) {
            return m_table_rows;
        } else if (m_current_representation == COLUMN_REPRESENTATION) {
            return null;
        } else if (m_current_representation == MATRIX_REPRESENTATION) {
            return null;
        } else
            return m_table_rows;
    }
    
    /**
     * Switching to rows discards any columns or matrix. The list is stored by reference.
     */
    public void setRows(ArrayList<TableRow> table_rows) {
        m_table_rows = table_rows;
        m_current_representation = ROW_REPRESENTATION;
        m_table_columns = null;
        m_cell_matrix = null;
    }

    /**
     * Unlike getRows, this ignores the mode and returns the field as it stands, which is null
     * after setRows or setCellMatrix.
     */
    public ArrayList<TableColumn> getColumns() {
        return m_table_columns;
    }
    
    public void setColumns(ArrayList<TableColumn> table_columns) {
        m_table_columns = table_columns;
        m_current_representation = COLUMN_REPRESENTATION;
        m_table_rows = null;
        m_cell_matrix = null;
    }

    /**
     * Only row mode reports a count, taken from the list size; every other mode returns 0. In row
     * mode m_table_rows must be non-null.
     */
    public int getNumRows() {
        if (m_current_representation == ROW_REPRESENTATION) {
            return m_table_rows.size();
        } else if (m_current_representation == COLUMN_REPRESENTATION) {
            return 0;
        } else if (m_current_representation == MATRIX_REPRESENTATION) {
            return 0;
        } else
            return 0;
    }

    /**
     * Only column mode reports a count, taken from m_table_columns, which must then be non-null;
     * every other mode returns 0.
     */
    public int getNumColumns() {
        if (m_current_representation == ROW_REPRESENTATION) {
            return 0;
        } else if (m_current_representation == COLUMN_REPRESENTATION) {
            return m_table_columns.size();
        } else if (m_current_representation == MATRIX_REPRESENTATION) {
            return 0;
        } else
            return 0;
    }

    /**
     * Stores the array by reference and clears rows and columns. The array is expected in the same
     * [col][row] order that the two-int constructor builds.
     */
    public void setCellMatrix(ITableCell [][] cell_matrix) {
        m_cell_matrix = cell_matrix;
        m_current_representation = MATRIX_REPRESENTATION;
        m_table_rows = null;
        m_table_columns = null;
    }
    
    /* Need to support these row-, column-, and cell-based accessor functions
     * in all representations. */
    
    public ITableCell getCellAt(int col_index, int row_index) {
        if (m_current_representation == ROW_REPRESENTATION) {
            return null;
        } else if (m_current_representation == COLUMN_REPRESENTATION) {
            return null;
        } else if (m_current_representation == MATRIX_REPRESENTATION) {
            return null;
        } else
            return null;
    }

    public boolean setCellAt(ITableCell table_cell, int col_index, int row_index) {
        if (m_current_representation == ROW_REPRESENTATION) {
            return false;
        } else if (m_current_representation == COLUMN_REPRESENTATION) {
            return false;
        } else if (m_current_representation == MATRIX_REPRESENTATION) {
            return false;
        } else
            return false;
    }

    /**
     * In row mode this appends each row's text objects, in row order, into one DList through
     * Util.append. Other modes return null rather than an empty list, so callers must check for
     * null.
     */
    @Override
    public DList getSupportTOs() {
        DList ito_list = new DList();
        
        if (m_current_representation == ROW_REPRESENTATION) {
            ArrayList<TableRow> a_tr_list = getRows();
            Iterator<TableRow> tr_iterator = a_tr_list.iterator();
            while (tr_iterator.hasNext()) {
                TableRow table_row = tr_iterator.next();
                DList this_table_row_tos = table_row.getTextObjectsDL();
                ito_list = Util.append(ito_list, this_table_row_tos);
            }
            return ito_list;
        } else if (m_current_representation == COLUMN_REPRESENTATION) {
            return null;
        } else if (m_current_representation == MATRIX_REPRESENTATION) {
            return null;
        } else
            return null;
        
        
    }


    /**
     * Prints the bounding box, then a single line covering cells, rows, columns and the
     * text-object count. Each row and column element is cast to ITextField for printing, and
     * m_bbox must be non-null.
     */
    @Override
    public void describe() {
        DList tos = getTextObjectsDL();
        ArrayList<ITableCell> cells = getCells();
        DebugOutput.print(this.toString() + " ");
        DebugOutput.println(" bbox: (" + m_bbox.getUL_X() + ", " + m_bbox.getUL_Y() + "), (" + m_bbox.getLR_X() + ", " + m_bbox.getLR_Y() + ")");
        String cells_string;
        if (cells != null) {
            cells_string = " Table Cells: ";
            for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
                ITextField itf = (ITextField) iterator.next();
                cells_string += itf.toString() + " ";
            }
        } else {
            cells_string = " (no Table Cells) ";
        }
        
        String rows_string;
        if (m_table_rows != null) {
            rows_string = " Table Rows: ";
            for (Iterator iterator = m_table_rows.iterator(); iterator.hasNext();) {
                ITextField itf = (ITextField) iterator.next();
                rows_string += itf.toString() + " ";
            }
        } else {
            rows_string = " (no Table Rows) ";
        }

        String columns_string;
        if (m_table_columns != null) {
            columns_string = " Table Columns: ";
            for (Iterator iterator = m_table_columns.iterator(); iterator.hasNext();) {
                ITextField itf = (ITextField) iterator.next();
                columns_string += itf.toString() + " ";
            }
        } else {
            columns_string = " (no Table Columns) ";
        }

        
        String tos_string;
        if (tos == null) {
            tos_string = " (no TextObjects) ";
        } else {
            tos_string = " " + tos.size() + " TextObjects";
        }
        DebugOutput.println("" + this.toString() + cells_string + "\n" + rows_string + "\n" + columns_string + "\n" + tos_string);
    }

    // compute the average char height of the support TOs
    @Override
    public float getCharHeight() {
        // TextObject instances contribute getCharHeight and other ITextObject kinds contribute
        // their font size, so heights 10 and 14 average to 12. With no text objects, count stays 0
        // and 0 is returned instead of computing 0/0, which would give NaN.
        float sum = (float) 0.0;
        float count = (float) 0.0;
        
        Enumeration ito_iterator = getTextObjectsDL().elements();
        while (ito_iterator.hasMoreElements()) {
            ITextObject ito = (ITextObject) ito_iterator.nextElement();
            float this_ito_char_height;
            if (ito instanceof TextObject) {
                TextObject to = (TextObject) ito;
                this_ito_char_height = to.getCharHeight();
            } else {
                this_ito_char_height = ito.getFontSize();
            }
            sum = sum + this_ito_char_height;
            count = count + 1;
        }
        
        if (count == (float) 0.0)
            return (float) 0.0;
        
        return sum / count;
        
    }

    
    /**
     * Only a GraphicsViewerInternal is drawn on; any other viewer gets null back. The graphics are
     * released in finally even if drawing throws, but modeUnSet is then skipped.
     */
    @Override
    public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
        if (!(viewer instanceof GraphicsViewerInternal))
            return null;
        GraphicsViewerInternal gv = (GraphicsViewerInternal) viewer;
        try {
            gv.getGraphics();
            gv.scaleToZoom(getXf());
            gv.scaleToZoom(getYf());
            gv.modeSet(this, l_mode);

            // Row mode views every row with the caller's perspective and mode before the field's
            // own box. Column and matrix modes draw only the box, and NULL_REPRESENTATION draws
            // nothing between modeSet and modeUnSet.
            if (m_current_representation == ROW_REPRESENTATION) {
                Iterator<TableRow> row_iterator = m_table_rows.iterator();
                while (row_iterator.hasNext()) {
                    TableRow tr = row_iterator.next();
                    tr.view(l_perspective, l_mode);
                }
                getBoundingBox().view(0L, l_mode);
            } else if (m_current_representation == COLUMN_REPRESENTATION) {
                getBoundingBox().view(0L, l_mode);
            } else if (m_current_representation == MATRIX_REPRESENTATION) {
                getBoundingBox().view(0L, l_mode);
            }

            gv.modeUnSet(l_mode);
            
        } finally {
            gv.releaseGraphics();
        }
        return this;
    }


}
