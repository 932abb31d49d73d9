/*
 * Builds a Swing panel that shows a confusion matrix as a table with centered cells, a separate
 * list of row labels docked as the scroll pane's row header, and a summary label underneath. The
 * constructor reads the cell strings, column headers, row headers and summary from the matrix
 * once. The static helper wraps the panel in its own frame.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.util.ConfusionMatrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

//////////////////////////////////////////////////////////////////////////
/// Code for displaying a confusion matrix


public class ConfusionMatrixPanel extends JPanel
{
	
	private static final long serialVersionUID = -5440965245890567042L;

	public ConfusionMatrixPanel(ConfusionMatrix matrix) 
	{
		super(new BorderLayout());
			
		setOpaque(true);
        
        String[][] data =  matrix.getDataArray();
        
        // Column names come from the full header row, and the row strings become the cells;
        // DefaultTableModel reports every cell as editable by default.
        DefaultTableModel dm = new DefaultTableModel(
        		data, 
        		matrix.getColumnHeaderRowFull().toArray()
        	);
     
        
    	DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
    	cr.setHorizontalAlignment(SwingConstants.CENTER);
        
    	
        JTable table = new JTable(dm);
                
    	// Registering for Object.class applies the centered renderer to every column, because
    	// DefaultTableModel reports Object as each column's class.
    	table.setDefaultRenderer(Object.class, cr);
    	
    	////  Row header list:
    	
		 ArrayList<String> rowHeaders = matrix.getRowHeaderColumnFull();
		 
		 // The first entry of the full row-header column is removed, so only the entries after it
		 // label the table rows.
		 rowHeaders.remove(0);
		 
		 ListModel lm = new AbstractListModel() 
         {
			 private static final long serialVersionUID = 1L;
			 // Copied to an array once when the model is built, so the list does not follow later
			 // changes to rowHeaders.
			 Object[] headers = rowHeaders.toArray();
             public int getSize() { return headers.length; }
         
             public Object getElementAt(int index) { return headers[index]; }
         };
         JList rowHeader = new JList(lm);
         rowHeader.setFixedCellHeight(table.getRowHeight()+table.getRowMargin());
         rowHeader.setCellRenderer(new RowHeaderRenderer(table));
         rowHeader.setFixedCellWidth(200);
         rowHeader.setFixedCellHeight(table.getRowHeight());
         
         JScrollPane table_scroll_pane = new JScrollPane(table);
         // In the row-header viewport the list scrolls vertically with the table but stays in
         // place when the table scrolls sideways.
         table_scroll_pane.setRowHeaderView( rowHeader );
        
         table_scroll_pane.setPreferredSize( new Dimension(600,300));
         add(table_scroll_pane, BorderLayout.CENTER);
         
         JLabel label = new JLabel(matrix.getSummaryString());
         label.setBackground(Color.yellow);
         this.add(label, BorderLayout.SOUTH);

	}
	
	
	/**
	 * Opens a new packed frame titled with the given name; closing it disposes only that frame.
	 */
	public static void displayConfusionMatrixPanel(ConfusionMatrix matrix, String name)
	{
		ConfusionMatrixPanel panel = new ConfusionMatrixPanel( matrix);
		JFrame frame = new JFrame("Confusion Matrix:  " + name);		
		frame.getContentPane().setLayout(new BorderLayout(10,10));
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	
}
