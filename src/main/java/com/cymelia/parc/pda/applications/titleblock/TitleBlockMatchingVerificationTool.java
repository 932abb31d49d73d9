/*
 * A Swing window for checking and correcting the page-to-table matches of processed drawing sets.
 * main stores the top directory and builds the window on the event thread through createGUI.
 * createGUI loads and sorts the sets, fills the set box and wires the listeners. Choosing a set
 * runs showSet, selecting a row runs showPage, and Save runs saveSet. All of these share static
 * state: the current set m_tbdsi, which isMatched reads for its threshold, and the table model,
 * whose rows are the set's own MatchingInfo objects, so edits in the table go straight into the
 * set that Save writes.
 */
package com.cymelia.parc.pda.applications.titleblock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * <pre>
 *  The GUI in which an operator verifies the result of the titleblock matching process.
 *  It loads the processed drawing sets (result/batch&lt;start&gt;_info.xml) under the top
 *  directory, lists for each page of the chosen set the index table entry it was matched to
 *  (drawing number and title), the number and title read on the sheet and the matching weight,
 *  and shows the page image of the selected row. Drawing number and title can be corrected in
 *  the table; Save writes the set back to its result file.
 *
 *  main gets the top directory as its only argument; m_tbdsi, when set, picks the set shown first.
 * </pre>
 **/
public class TitleBlockMatchingVerificationTool extends TitleBlockGrdTruthingTool {

    /**
     * Directory the result files are loaded from and saved under; it stays empty unless main
     * receives a non-empty argument.
     */
    public static String m_top_dir = "";

    /**
     * Column order must match the case numbers in getValueAt and the editable columns 2 and 3 in
     * isCellEditable.
     */
    private static final String m_column_names[] = {"Page", "Table Row", "Drawing Number", "Drawing Title",
            "Sheet Number", "Sheet Title", "Weight", "Matched"};

    /**
     * Kept so that a later createGUI call can dispose the previous frame.
     */
    private static JFrame ms_verification_frame = null;
    /**
     * These components are static and outlive a createGUI call, so createGUI strips their old
     * listeners before adding new ones.
     */
    private static JComboBox m_set_box = new JComboBox();
    private static JButton m_button_save = new JButton("Save");
    private static JLabel m_label_status = new JLabel("");
    private static JScrollPane m_picture_pane = new JScrollPane();
    private static MatchTableModel m_table_model = new MatchTableModel();
    private static JTable m_table = new JTable(m_table_model);
    /**
     * Sorted by start index, so a position in the set box is the same position in this list.
     */
    private static ArrayList<TitleBlockDrawingSetInfo> m_sets = new ArrayList<TitleBlockDrawingSetInfo>();

    public static void main(final String[] args) {
        // An empty argument (no destination chosen in the setup tool) keeps the top directory.
        if (args.length > 0 && args[0] != null && args[0].length() > 0) {
            m_top_dir = args[0];
        }

        // Swing components are built on the event thread, and pack runs after createGUI has set
        // the content pane.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        createGUI();
                        ms_verification_frame.pack();
                        ms_verification_frame.setVisible(true);
                    }
                }
        );
    }

    static void createGUI() {
        // Cleared first, so a second call does not list the sets twice.
        m_sets.clear();
        String load_error = null;
        try {
            m_sets.addAll(loadTBDSSFromXML(m_top_dir, TitleBlockDrawingSetInfo.drawing_set_result_dir));
        } catch (Exception e) {
            e.printStackTrace();
            load_error = "Loading failed: " + e;
        }
        // Ascending start index: starts 10 and 3 give 7, so the set starting at 3 sorts first.
        Collections.sort(m_sets, new Comparator<TitleBlockDrawingSetInfo>() {
            public int compare(TitleBlockDrawingSetInfo a, TitleBlockDrawingSetInfo b) {
                return a.drawing_set_start_index - b.drawing_set_start_index;
            }
        });

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == m_set_box) {
                    showSet(m_set_box.getSelectedIndex());
                } else if (e.getSource() == m_button_save) {
                    saveSet();
                }
            }
        };

        // Listeners are removed before the box is emptied and refilled, so those changes do not
        // call showSet.
        for (ActionListener l : m_set_box.getActionListeners()) {
            m_set_box.removeActionListener(l);
        }
        for (ActionListener l : m_button_save.getActionListeners()) {
            m_button_save.removeActionListener(l);
        }
        m_set_box.removeAllItems();
        int selected = 0;
        for (int i = 0; i < m_sets.size(); i++) {
            TitleBlockDrawingSetInfo tbdsi = m_sets.get(i);
            m_set_box.addItem("Set " + tbdsi.getBaseName(tbdsi.drawing_set_start_index));
            // A set already chosen (m_tbdsi) keeps its place when the list is rebuilt; otherwise
            // the first set is selected.
            if (m_tbdsi != null && m_tbdsi.drawing_set_start_index == tbdsi.drawing_set_start_index) {
                selected = i;
            }
        }
        m_set_box.addActionListener(listener);
        m_button_save.addActionListener(listener);
        m_button_save.setToolTipText("Save the verified matching of this set to its result file");

        JToolBar tool_bar = new JToolBar();
        tool_bar.add(new JLabel("Drawing Set "));
        tool_bar.add(m_set_box);
        tool_bar.add(m_button_save);
        tool_bar.addSeparator();
        tool_bar.add(m_label_status);

        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection change loads an image, not every
                // intermediate one.
                if (!e.getValueIsAdjusting()) {
                    showPage(m_table.getSelectedRow());
                }
            }
        });

        JSplitPane split_pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(m_table), m_picture_pane);
        split_pane.setDividerLocation(300);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(1200, 850));
        panel.add(tool_bar, BorderLayout.PAGE_START);
        panel.add(split_pane, BorderLayout.CENTER);

        if (ms_verification_frame != null) {
            ms_verification_frame.dispose();
        }
        ms_verification_frame = new JFrame("TBD verification - " + m_top_dir);
        ms_verification_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        ms_verification_frame.setContentPane(panel);

        // With no sets, the status shows the load error or the empty result directory, and the
        // table is emptied.
        if (m_sets.isEmpty()) {
            m_label_status.setText(load_error != null ? load_error : "No processed drawing set in " + m_top_dir + File.separator
                    + TitleBlockDrawingSetInfo.drawing_set_result_dir);
            m_table_model.setSet(null);
        } else {
            m_set_box.setSelectedIndex(selected);
            // Called directly, so the table is filled whether or not the selection above fired the
            // listener.
            showSet(selected);
        }
    }

    static void showSet(int set_index) {
        // Also covers -1, which the set box reports when it has no selection.
        if (set_index < 0 || set_index >= m_sets.size()) {
            return;
        }
        // Must be set before setSet, because rendering the Matched column calls isMatched, which
        // reads this set's threshold.
        m_tbdsi = m_sets.get(set_index);
        m_table_model.setSet(m_tbdsi);
        int n_matched = 0;
        for (TitleBlockDrawingSetInfo.MatchingInfo mi : m_table_model.m_rows) {
            if (isMatched(mi)) {
                n_matched++;
            }
        }
        m_label_status.setText(m_tbdsi.processing_status + ": " + n_matched + " of "
                + m_table_model.m_rows.size() + " pages matched");
        // Clears the image left over from the previous set.
        m_picture_pane.setViewportView(null);
    }

    static void showPage(int row) {
        // The row is -1 when the selection is cleared, for example after setSet rebuilds the
        // table.
        if (row < 0 || row >= m_table_model.m_rows.size()) {
            return;
        }
        // Directory + separator + base name + extension; for example "/d", "p001" and ".tif" give
        // "/d/p001.tif".
        String page_name = m_tbdsi.drawing_set_directory + File.separator + m_table_model.m_rows.get(row).base_name
                + m_tbdsi.drawing_set_name_extension;
        if (!new File(page_name).exists()) {
            m_picture_pane.setViewportView(new JLabel("no image " + page_name));
            return;
        }
        m_picture_pane.setViewportView(new ScrollablePicture(page_name, 2, 0.25f));
    }

    static void saveSet() {
        if (m_tbdsi == null) {
            return;
        }
        // Commits an edit still in progress, so the typed value reaches its MatchingInfo before
        // the set is written.
        if (m_table.isEditing()) {
            m_table.getCellEditor().stopCellEditing();
        }
        try {
            // Writes the whole current set, including corrections stored in its MatchingInfo
            // objects.
            String name = m_tbdsi.toXMLWithDefaultName(m_top_dir);
            m_label_status.setText("Saved " + name);
        } catch (Exception e) {
            e.printStackTrace();
            m_label_status.setText("Save failed: " + e);
        }
    }

    static boolean isMatched(TitleBlockDrawingSetInfo.MatchingInfo mi) {
        // A row counts as matched only if it has a table row and meets the set's threshold. For
        // example, table_index 3 with weight 0.8 and threshold 0.7 is matched; table_index -1
        // never is.
        return mi.table_index >= 0 && mi.matching_weight >= m_tbdsi.matching_confidence_threshold;
    }

    static class MatchTableModel extends AbstractTableModel {
        /**
         * Holds the same MatchingInfo objects as the set's match list, not copies.
         */
        ArrayList<TitleBlockDrawingSetInfo.MatchingInfo> m_rows = new ArrayList<TitleBlockDrawingSetInfo.MatchingInfo>();

        void setSet(TitleBlockDrawingSetInfo tbdsi) {
            m_rows.clear();
            if (tbdsi != null && tbdsi.drawing_set_match_list != null) {
                m_rows.addAll(tbdsi.drawing_set_match_list);
            }
            // A structure change rebuilds the columns and clears the selection.
            fireTableStructureChanged();
        }

        public int getRowCount() {
            return m_rows.size();
        }

        public int getColumnCount() {
            return m_column_names.length;
        }

        public String getColumnName(int column) {
            return m_column_names[column];
        }

        public Object getValueAt(int row, int column) {
            TitleBlockDrawingSetInfo.MatchingInfo mi = m_rows.get(row);
            // Case numbers are positions in m_column_names; every index past 6 gives the Matched
            // text.
            switch (column) {
                case 0: return mi.base_name;
                case 1: return mi.table_index;
                case 2: return mi.drawing_number;
                case 3: return mi.drawing_title;
                case 4: return mi.sheet_drawing_number;
                case 5: return mi.sheet_drawing_title;
                case 6: return mi.matching_weight;
                default: return isMatched(mi) ? "yes" : "no";
            }
        }

        // the operator corrects the drawing number and title of the index table entry
        public boolean isCellEditable(int row, int column) {
            return column == 2 || column == 3;
        }

        public void setValueAt(Object value, int row, int column) {
            TitleBlockDrawingSetInfo.MatchingInfo mi = m_rows.get(row);
            if (column == 2) {
                // The value is stored as its toString text.
                mi.drawing_number = value.toString();
            } else if (column == 3) {
                mi.drawing_title = value.toString();
            }
            fireTableRowsUpdated(row, row);
        }
    }
}
