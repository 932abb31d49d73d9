/*
 * Builds and runs a Swing tool for setting up drawing sets. main turns its arguments into static
 * state, much of it inherited or held in TitleBlockMatchingVerificationTool, then builds the
 * toolbar and frame on the event dispatch thread. One shared MyActionListener handles every button
 * and combo box. Open chooses a source image and a destination directory, loads the saved sets and
 * picks or creates the set info for the page. Page moves go through updateInfo, which saves the
 * current page's info and then changes the index, and then through loadAndDisplayPage, which
 * redraws. Mouse drags record an index-table box, the slider sets zoom, and Run Process, Check
 * Status and Verify Result drive the matching process.
 */
package com.cymelia.parc.pda.applications.titleblock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <pre>
 *  This class creates the GUI that enables users of the TitleBlockAnalysis package to set up
 *  the processing of drawing sets (a group of drawings belonging to the same project and
 *  with similar titleblock structures).
 *  The ms_tbd_setup_frame allows an operator to create or modify TitleBlockDrawingSetInfo
 *  objects, run the titleblock matching process on them, check its status and switch to
 *  the TitleBlockMatchingVerificationTool to verify the results.
 *
 *  This is the first class to be started, with the main method. It either:
 *
 *  - Gets the top directory name as the first input parameter.
 *
 *  - Gets the xml file name of an input TitleBlockDrawingSetInfo object as first input, and
 *      the top directory of the drawing sets collection as second input.
 * </pre>
 **/

public class TitleBlockDrawingSetInitialCreationTool extends TitleBlockGrdTruthingTool {

    /**
     * The order matters: the page-type handler and setupButtons treat combo index 1 as an index
     * page and index 0 as a drawing page.
     */
    private static String m_page_types[] = {"Drawing Page", "Index Page"};
    /**
     * The order matters: the page-sequence handler maps index 0 to neither flag, 1 to m_start_page
     * and 2 to m_end_page, and setupButtons uses the same indexes in reverse.
     */
    private static String m_page_sequence[] = {"Middle Page", "First Page", "Last Page"};
    /**
     * Each label here must also be a key in dn_dt_relations_table and a value in
     * relations_string_table, because the combo's selected string is looked up in those maps.
     */
    private static String dn_dt_relations[] = {"DN Left", "DN Left 2", "DN Right", "DN Right 2"};
    /**
     * Turns the selected relation label into the enum stored in m_dn_dt_relation. A label missing
     * from this map would give null.
     */
    static Hashtable<String, TitleBlockDrawingSetInfo.DN_DT_RELATION> dn_dt_relations_table
            = new Hashtable<String, TitleBlockDrawingSetInfo.DN_DT_RELATION>();
    /**
     * The inverse of dn_dt_relations_table, used by setupButtons to select the combo item for the
     * stored relation. Both maps must be kept in step with dn_dt_relations.
     */
    static Hashtable<TitleBlockDrawingSetInfo.DN_DT_RELATION, String> relations_string_table
            = new Hashtable<TitleBlockDrawingSetInfo.DN_DT_RELATION, String>();

    static {
        dn_dt_relations_table.put("DN Left", TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT);
        dn_dt_relations_table.put("DN Left 2", TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_LEFT);
        dn_dt_relations_table.put("DN Right", TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT);
        dn_dt_relations_table.put("DN Right 2", TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_RIGHT);
        relations_string_table.put(TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT, "DN Left");
        relations_string_table.put(TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_LEFT, "DN Left 2");
        relations_string_table.put(TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT, "DN Right");
        relations_string_table.put(TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_RIGHT, "DN Right 2");
    }

    /**
     * Copies of the set and top directory taken when Run Process starts, so Check Status keeps
     * polling that set even after the user moves to pages of another set.
     */
    static TitleBlockDrawingSetInfo m_processing_tbdsi = null;
    static String m_processing_top_dir = null;

    /**
     * The single setup window. createGUI disposes any earlier one before making a new one, and
     * Verify Result disposes it when switching tools.
     */
    private static JFrame ms_tbd_setup_frame = null;
    private static JPanel m_panel = null;
    /**
     * Slider values run from 1 to 3, and every user divides them by 8 to get the picture zoom
     * factor.
     */
    static JSlider m_slider_page_zoom = null;
    private static JToolBar m_tool_bar = null;
    // button panel and other related controls
    static JButton m_button_open_src = new JButton("Open");
    static JButton m_button_save = new JButton("Save");
    static JButton m_button_prev_page_50 = new JButton("<<< 50");
    static JButton m_button_prev_page_10 = new JButton("<< 10");
    static JButton m_button_prev_page_1 = new JButton("<");
    static JButton m_button_next_page_1 = new JButton(">");
    static JButton m_button_next_page_10 = new JButton("10 >>");
    static JButton m_button_next_page_50 = new JButton("50 >>");
    static JComboBox m_button_page_type = new JComboBox(m_page_types);
    static JComboBox  m_button_page_sequence = new JComboBox(m_page_sequence);
    static JComboBox  m_button_dn_dt_relation = new JComboBox(dn_dt_relations);
    static JFormattedTextField m_field_skip_page_nums
            = new JFormattedTextField(new DecimalFormat());
    /**
     * The pattern shows the page number as plain digits without grouping. The Goto handler reads
     * the value through toString and Integer.valueOf.
     */
    static JFormattedTextField m_field_goto_page_num
            = new JFormattedTextField(new DecimalFormat("######"));
    static JButton m_button_goto = new JButton("Goto");
    /**
     * The button's text doubles as the process state: the handler starts a run when it reads "Run
     * Process" and stops one otherwise.
     */
    static JButton m_button_run_process = new JButton("Run Process");
    static JButton m_button_status = new JButton("Check Status");
    static JButton button_verify_result = new JButton("Verify Result");

    /**
     * Shows the last status string returned by TitleBlockDrawingSetProcessing.checkStatus.
     */
    public static JLabel m_label_status = new JLabel("");

    // define and implement action listeners and event objects
    public static MyActionListener m_action_listener = new MyActionListener();

    //  image browsing parameters
    public static ScrollablePicture m_drawing_set_picture = null;
    /**
     * Non-null while a process started from this tool is treated as running. It is cleared on
     * Stop, or when the status reads "Matching completed", and Run Process will not start a second
     * one while it is set.
     */
    public static TitleBlockDrawingSetProcessing m_tbdsp = null;

    /**
     * Set to true by setupFrame. When it is already true, main's runnable only shows the existing
     * frame again instead of rebuilding it.
     */
    public static boolean m_gui_created = false;

    /**
     * With two or more arguments, args[0] is a set's XML file and args[1] the top directory. With
     * one argument, it is the top directory only. Any exception is printed and the GUI still
     * starts.
     */
    public static void main(final String[] args) {

        try {
            if (args.length > 1) {
                // The loaded set's start index becomes the current page, so the window opens on
                // that set's first page.
                TitleBlockDrawingSetInfo tbdsi = TitleBlockDrawingSetInfo.fromXML(args[0]);
                TitleBlockMatchingVerificationTool.m_tbdsi = tbdsi;
                TitleBlockMatchingVerificationTool.m_top_dir = args[1];
                // the tool opens on the first page of the given set, in its image directory
                m_src_top_image_dir = tbdsi.drawing_set_directory;
                m_current_page_index = tbdsi.drawing_set_start_index;
                // Adding the set to m_tbds_set lets findRelatedTBDSI find it for the pages of that
                // set.
                m_tbds_set.add(tbdsi);
            } else if (args.length > 0) {
                TitleBlockMatchingVerificationTool.m_top_dir = args[0];
            }
            if (args.length > 0) {
                // the top directory is also where this tool saves sets and runs the process
                m_dest_top_dir = TitleBlockMatchingVerificationTool.m_top_dir;
                // The processing subdirectories are created under the top directory before any
                // save or run can write there.
                TitleBlockDrawingSetProcessing.createProcessingSubDirs(null, m_dest_top_dir);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        if (!m_gui_created) {
                            createGUI();
                            // Only a non-negative index, as set from a loaded set, means there is
                            // a page to show. Otherwise the window stays empty until Open is used.
                            if (m_current_page_index >= 0) {
                                setCurrentStatusFromTBDSI();
                                loadAndDisplayPage();
                            }
                        }
                        ms_tbd_setup_frame.setVisible(true);
                        ms_tbd_setup_frame.pack();
                    }
                }
        );

    }    // main

    /**
     * creating and showing this application's GUI.
     */

    static void createGUI() {
        // The title names the current set by the base name of its start page, or stays empty when
        // no set is known.
        String set_name = "";
        if (m_tbdsi != null) {
            set_name = m_tbdsi.getBaseName(m_tbdsi.drawing_set_start_index);
        }
        //Create and set up the window.
        m_tool_bar = new JToolBar("Still draggable");
        // The order of these calls sets the left-to-right order of the toolbar controls.
        addButton(m_tool_bar, m_button_open_src, m_action_listener,
                "Open source image and Open destination top directory");
        addButton(m_tool_bar, m_button_save, m_action_listener,
                "Save created TitleBlockDrawingSetInfo by default name");

        m_tool_bar.add(new JLabel("Page Properties"));
        // The combo boxes share m_action_listener, so any selection, including one made by
        // setupButtons, passes through the same handler that updates the page flags.
        addComboBox(m_button_page_sequence, "Page Seq.");
        addComboBox(m_button_page_type, "Page Type");
        addComboBox(m_button_dn_dt_relation,
                "Drawing Number(DN), Drawing Title(DT) position");

        addButton(m_tool_bar, m_button_prev_page_50, m_action_listener, "Prev Page 50");
        addButton(m_tool_bar, m_button_prev_page_10, m_action_listener, "Prev Page 10");
        addButton(m_tool_bar, m_button_prev_page_1, m_action_listener, "Prev Page 1");
        addButton(m_tool_bar, m_button_next_page_1, m_action_listener, "Next Page 1");
        addButton(m_tool_bar, m_button_next_page_10, m_action_listener, "Next Page 10");
        addButton(m_tool_bar, m_button_next_page_50, m_action_listener, "Next Page 50");
        addButton(m_tool_bar, m_button_goto, m_action_listener, "Go To Page");

        // The field has no listener of its own. Its value is read only when Goto is pressed.
        addTextField(m_field_goto_page_num, "Go To Page Number");

        addButton(m_tool_bar, m_button_run_process, m_action_listener,
                "Run TitleBlock matching process");
        addButton(m_tool_bar, m_button_status, m_action_listener,
                "Check TitleBlock matching  processing status ");
        m_tool_bar.add(m_label_status);
        addButton(m_tool_bar, button_verify_result, m_action_listener,
                "Switch to TitleBlockMatchingVerification GUI");

        // set default values
        m_field_skip_page_nums.setText("1");
        // The Goto field starts at page 1.
        m_field_goto_page_num.setValue(1);
        m_tool_bar.addSeparator();

        // The slider is made before setupPanel runs, so it can be placed in the zoom bar once a
        // picture exists.
        m_slider_page_zoom = createZoomSlider();
        m_slider_page_zoom.addChangeListener(new MyChangeListener());

        m_panel = new JPanel(new BorderLayout());
        m_panel.setOpaque(true);
        // setupPanel later derives the picture pane's size from this panel's actual size. For
        // example, 1200 by 850 gives a 600 by 395 scroll pane.
        m_panel.setPreferredSize(new Dimension(1200, 850));
        setupPanel();

        // Calling createGUI again replaces the earlier window instead of leaving two open.
        if (ms_tbd_setup_frame != null) {
            ms_tbd_setup_frame.dispose();
        }
        ms_tbd_setup_frame = new JFrame();
        JFrame.setDefaultLookAndFeelDecorated(true);
        // Closing the window ends the whole JVM, including any matching process started from it.
        ms_tbd_setup_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Installs the panel as the content pane and marks the GUI as created.
        setupFrame("TBD setup - set " + set_name);
    }    // creatGUI

    /**
     * Puts the button into the container, registers the shared listener and sets its hover text.
     * Calling it twice on the same button would register the listener twice.
     */
    public static void addButton(JComponent container, JButton button,
                                 ActionListener listener,
                                 String tooltip) {
        container.add(button);
        button.addActionListener(listener);
        button.setToolTipText(tooltip);
    }

    /**
     * Always adds to m_tool_bar, so it must be called after m_tool_bar is built.
     */
    public static void addComboBox(JComboBox box, String tooltip) {
        m_tool_bar.add(box);
        box.addActionListener(m_action_listener);
        box.setToolTipText(tooltip);
    }

    /**
     * Adds no listener; the field's value is read by whichever handler needs it.
     */
    public static void addTextField(JTextField tf, String tooltip) {
        m_tool_bar.add(tf);
        tf.setToolTipText(tooltip);
    }

    public static JSlider createZoomSlider() {    // standard zoom increments are 0.125 increments
        // A horizontal slider (orientation 0) ranging from 1 to 3 and starting at 1. Divided by 8,
        // value 1 gives a 0.125 zoom and value 2 gives 0.25.
        JSlider zoom_slider = new JSlider(0, 1, 3, 1);
        zoom_slider.setMajorTickSpacing(1);
        zoom_slider.setMinorTickSpacing(1);
        zoom_slider.setPaintTicks(true);
        // Labels are keyed by slider value, so each one appears under its tick.
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(new Integer(1), new JLabel("0.125"));
        labelTable.put(new Integer(2), new JLabel("0.25"));
        labelTable.put(new Integer(3), new JLabel("0.5"));
        zoom_slider.setLabelTable(labelTable);
        zoom_slider.setPaintLabels(true);

        return zoom_slider;
    }

    /**
     * Rebuilds the panel from scratch after each new picture: the toolbar goes at the top, and the
     * picture with its zoom bar takes the default center region. Without a picture, only the
     * toolbar remains.
     */
    public static void setupPanel() {
        m_panel.removeAll();
        m_panel.add(m_tool_bar, BorderLayout.PAGE_START);

        JPanel drawing_set_panel = null;
        if (m_drawing_set_picture != null) {
            // A new scroll pane wraps the current picture each time, so the previous page's pane
            // is dropped by removeAll above.
            JScrollPane drawing_set_scroll_pane = new JScrollPane(m_drawing_set_picture);
            drawing_set_scroll_pane.setPreferredSize(
                    new Dimension(m_panel.getWidth() / 2,
                            m_panel.getHeight() / 2 - 30));
            drawing_set_scroll_pane.setViewportBorder(
                    BorderFactory.createLineBorder(Color.black));

            drawing_set_panel = new JPanel(new BorderLayout());
            drawing_set_panel.setOpaque(true);
            JToolBar bar = new JToolBar("zoom");
            // The same slider is moved into each new zoom bar, because adding a Swing component to
            // a new parent takes it out of its old one.
            bar.add(m_slider_page_zoom);
            drawing_set_panel.add(bar, BorderLayout.PAGE_START);
            drawing_set_panel.add(drawing_set_scroll_pane, BorderLayout.CENTER);
            m_panel.add(drawing_set_panel);
        }
    }  // setupPanel

    /**
     * Needs m_tbdsi and the slider to exist. It builds the image path from the image directory,
     * the base name of the current index and the set's file extension. If that file is missing, it
     * returns silently and keeps the previous picture and title.
     */
    public static void loadAndDisplayPage() {
        // Load Drawing Page
        String full_image_dir = m_src_top_image_dir + File.separator;
        String name = m_tbdsi.getBaseName(
                m_current_page_index)
                + m_tbdsi.drawing_set_name_extension;
        String page_name = full_image_dir + name;

        File f = new File(page_name);
        if (!f.exists()) {
            return;
        }

        // The starting zoom is the slider value over 8, so slider value 1 loads the page at 0.125.
        m_drawing_set_picture = new ScrollablePicture(page_name,
                2,
                (float) (m_slider_page_zoom.getValue() / 8.0F));

        // Each new picture gets its own listeners, so drags on the page update the shared
        // selection coordinates.
        m_drawing_set_picture.addMouseListener(new MyMouseListener());
        m_drawing_set_picture.addMouseMotionListener(new MyMouseMotionListener());

        setupPanel();
        String set_name = m_tbdsi.getBaseName(m_tbdsi.drawing_set_start_index);
        setupFrame("TBD setup - Set " + set_name + "   Page " + name);

        // display the index page as boxed region on image viewer
        if (m_index_page) {
            // m_corners hold the box in image pixels, and multiplying by the zoom factor gives
            // screen pixels. At zoom 0.125, corners (800,400) and (2400,1200) become a box at
            // (100,50) that is 200 wide and 100 high.
            Rectangle r = new Rectangle(
                    (int) (m_corners[0][0] * m_drawing_set_picture.getZoomFactor()),
                    (int) (m_corners[0][1] * m_drawing_set_picture.getZoomFactor()),
                    (int) ((m_corners[1][0] - m_corners[0][0])
                            * m_drawing_set_picture.getZoomFactor()),
                    (int) ((m_corners[1][1] - m_corners[0][1])
                            * m_drawing_set_picture.getZoomFactor()));

            m_drawing_set_picture.setRectangle(r);
        }

        m_drawing_set_picture.scrollImageToEnd();
    }   // loadAndDisplayPage

    /**
     * Replaces the frame's content with m_panel and renames it. The caller still has to show or
     * pack the frame for changes to be laid out.
     */
    public static void setupFrame(String title) {
        ms_tbd_setup_frame.setContentPane(m_panel);
        ms_tbd_setup_frame.setTitle(title);
        m_gui_created = true;
    }

    // Define action listeners
    public static class MyActionListener implements ActionListener {

        /**
         * Matches the event source by identity against each control. Any exception is caught at
         * the bottom and printed, so a failed action leaves the window running.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                // Open runs two dialogs in turn: first a source image, then a destination top
                // directory. Loading happens only after the second is approved.
                if (e.getSource() == m_button_open_src) {
                    JFileChooser fc = new JFileChooser(m_src_top_image_dir);
                    fc.setDialogTitle("Open Src Image");
                    int returnVal = fc.showOpenDialog(null);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = fc.getSelectedFile();
                        if (file.exists() && file.isFile()) {
                            String file_name = file.getAbsolutePath();
                            // The image directory is the chosen file's path up to its last
                            // separator.
                            int index = file_name.lastIndexOf(File.separator);
                            m_src_top_image_dir = file_name.substring(0, index);
                            // infer the drawing top level directory by stripping the images part
                            // of the image directory - causes failure to save if inference is wrong
                            m_drawing_dir = stripImagesFromDirName(m_src_top_image_dir);
                            System.out.println("m_src_top_image_dir: " + m_src_top_image_dir
                                    + " m_drawing_dir: " + m_drawing_dir);
                            // Returning here skips the destination dialog, so nothing is loaded
                            // when the drawing directory can't be inferred.
                            if (m_drawing_dir == null) {
                                System.out.println("Failed to find a top level drawing dir from the images directory "
                                        + m_src_top_image_dir + "  This will cause failure to save the xml files.");
                                return;
                            }

                            m_drawing_set_picture = null;
                            String drawing_name = file_name;
                            // The page index is parsed from the file name. A negative result stops
                            // loading before the destination dialog.
                            m_current_page_index = getPageNumberFromName(drawing_name);
                            if (m_current_page_index < 0) {
                                System.out.println("Failed to find a valid drawing number, not loading an image\n"
                                        + "A drawing number should be like  \"C:/data/plans5/images/pf00002345.tif\":"
                                        + "  some directory, then an image name that ends with a number");
                                return;
                            }
                            // Keeps the Goto field in step with the opened page.
                            m_field_goto_page_num.setValue(m_current_page_index);
                        }

                        fc = new JFileChooser(m_drawing_dir);
                        fc.setDialogTitle("Set Destination Top Directory");
                        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        returnVal = fc.showOpenDialog(null);
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            file = fc.getSelectedFile();
                            // If the choice is not an existing directory, m_dest_top_dir keeps its
                            // previous value and loading still goes on with it.
                            if (file.exists() && file.isDirectory()) {
                                m_dest_top_dir = file.getAbsolutePath();
                            }

                            m_drawing_set_picture = null;
                            TitleBlockDrawingSetProcessing.createProcessingSubDirs(null,
                                    m_dest_top_dir);
                            // Replaces m_tbds_set with all sets saved in the destination's result
                            // directory, including any set that main added from its arguments.
                            m_tbds_set = loadTBDSSFromXML(m_dest_top_dir,
                                    TitleBlockDrawingSetInfo.drawing_set_result_dir);

                            // find the drawing set object related to the current page if loaded,
                            //   else create one and analyze the image directory to set its name parameters
                            m_tbdsi = findRelatedTBDSI(m_current_page_index);
                            if (m_tbdsi == null) {
                                // A new set is rooted at the inferred drawing directory, and its
                                // name parameters come from analyzing the image directory.
                                m_tbdsi = new TitleBlockDrawingSetInfo(m_drawing_dir);
                                analyzeAndSetDrawingNameParameters(m_src_top_image_dir, "",
                                        m_tbdsi);
                            }
                            // The page flags and combo boxes are set from the set info before the
                            // page is drawn, so an index page shows its saved box.
                            setCurrentStatusFromTBDSI();
                            loadAndDisplayPage();
                        }  // if approved operation
                    }  // if approved operation
                } else if (e.getSource() == m_button_save) {
                    // Save passes the current index, so the page's info is written and the same
                    // page is validated again without moving.
                    updateInfo(m_current_page_index);
                } else if (e.getSource() == m_button_next_page_50) {
                    // Each navigation button asks updateInfo to save the current page and move by
                    // its step, then redraws. For example, from page 120, "<< 10" requests 110; if
                    // validatePageIndex rejects it, the index stays at 120 and page 120 is
                    // reloaded.
                    int current_page_index = m_current_page_index;
                    current_page_index += 50;
                    updateInfo(current_page_index);
                    loadAndDisplayPage();
                } else if (e.getSource() == m_button_next_page_10) {
                    int current_page_index = m_current_page_index;
                    current_page_index += 10;
                    updateInfo(current_page_index);
                    loadAndDisplayPage();
                } else if (e.getSource() == m_button_next_page_1) {
                    int current_page_index = m_current_page_index;
                    current_page_index += 1;
                    updateInfo(current_page_index);
                    loadAndDisplayPage();
                } else if (e.getSource() == m_button_prev_page_50) {
                    int current_page_index = m_current_page_index;
                    current_page_index -= 50;
                    updateInfo(current_page_index);
                    loadAndDisplayPage();
                } else if (e.getSource() == m_button_prev_page_10) {
                    int current_page_index = m_current_page_index;
                    current_page_index -= 10;
                    updateInfo(current_page_index);
                    loadAndDisplayPage();
                } else if (e.getSource() == m_button_prev_page_1) {
                    int current_page_index = m_current_page_index;
                    current_page_index -= 1;
                    updateInfo(current_page_index);
                    loadAndDisplayPage();
                } else if (e.getSource() == m_button_goto) {
                    int current_page_index = m_current_page_index;
                    // A value whose string is not a plain int, such as a fraction, throws here.
                    // The outer catch prints it and the page does not change.
                    current_page_index = Integer.valueOf(m_field_goto_page_num.getValue().toString());
                    updateInfo(current_page_index);
                    loadAndDisplayPage();
                } else if (e.getSource() == m_button_dn_dt_relation) {
                    // The relation is recorded only while the page is marked as an index page.
                    // Choosing a relation on a drawing page leaves m_dn_dt_relation unchanged.
                    if (m_index_page) {
                        JComboBox cb = (JComboBox) e.getSource();
                        String relation = (String) cb.getSelectedItem();
                        m_dn_dt_relation = dn_dt_relations_table.get(relation);
                    }
                } else if (e.getSource() == m_button_page_type) {
                    JComboBox cb = (JComboBox) e.getSource();
                    int index = cb.getSelectedIndex();
                    // Combo index 1 is "Index Page" in m_page_types.
                    if (index == 1)  {  // index page
                        m_index_page = true;
                    } else {
                        m_index_page = false;
                    }
                } else if (e.getSource() == m_button_page_sequence) {
                    JComboBox cb = (JComboBox) e.getSource();
                    int index = cb.getSelectedIndex();
                    // First and last are exclusive: each index sets at most one of m_start_page
                    // and m_end_page.
                    switch (index) {
                        case 0:
                            m_start_page = false;
                            m_end_page = false;
                            break;
                        case 1:
                            m_start_page = true;
                            m_end_page = false;
                            break;
                        case 2:
                            m_start_page = false;
                            m_end_page =  true;
                            break;
                    }
                } else if (e.getSource() == m_button_run_process) {
                    if (m_button_run_process.getText().equals("Run Process")) {
                        // The current page's info is saved even if a process is already running
                        // and nothing new is started.
                        updateInfo(m_current_page_index);    // save the information entered for current drawing
                        if (m_tbdsp != null) {       // if the process still running with another page set
                            return;
                        }
                        // start processing the current drawing set
                        m_processing_top_dir = m_dest_top_dir;
                        m_processing_tbdsi = m_tbdsi;
                        String tbdsi_name = m_tbdsi.getDrawingSetDefaultOutputXMLName(m_dest_top_dir);
                        // A null output name means nothing is started: the button keeps its "Run
                        // Process" text and a hint is printed.
                        if (tbdsi_name != null) {
                            m_tbdsp = TitleBlockDrawingSetProcessing.runEndToEndProcessReturnProcess(
                                    tbdsi_name,
                                    m_dest_top_dir);
                            m_button_run_process.setText("Stop Process");
                        } else {
                            System.out.println("Run Process failed because the current drawing set is null.\n" +
                                    " Check that the visible page is within the bounds of a drawing set and that" +
                                    " all information about this set has been entered (first page, last page, index page," +
                                    " bounding box of index table)");
                        }
                    } else {     // enforce stopping if current process is active
                        // The button returns to "Run Process" even if stop throws, so the user can
                        // try again.
                        try {
                            if (m_tbdsp != null) {
                                m_tbdsp.stop();
                                m_tbdsp = null;
                            }
                            m_button_run_process.setText("Run Process");
                        } catch (Exception e1) {
                            m_button_run_process.setText("Run Process");
                        }
                    }
                } else if (e.getSource() == m_button_status) {
                    // Polls only a set started in this session; before any run, the button does
                    // nothing.
                    if (m_processing_tbdsi != null) {
                        String tbdsi_name = m_processing_tbdsi.getDrawingSetDefaultOutputXMLName(m_processing_top_dir);
                        if (tbdsi_name != null) {
                            String status = TitleBlockDrawingSetProcessing.checkStatus(
                                    tbdsi_name,
                                    m_processing_top_dir);
                            m_label_status.setText(status);
                            // Only this exact status string resets the button and releases the
                            // process object.
                            if (status.equals("Matching completed")) {
                                m_button_run_process.setText("Run Process");
                                if (m_tbdsp != null) {
                                    m_tbdsp.stop();
                                    m_tbdsp = null;
                                }
                            }
                        }
                    }
                } else if (e.getSource() == button_verify_result) {
                    // Disposes this window and starts the verification tool in its one-argument
                    // form, with the destination top directory as its top directory.
                    ms_tbd_setup_frame.dispose();
                    String args[] = new String[1];
                    args[0] = m_dest_top_dir;
                    TitleBlockMatchingVerificationTool.main(args);

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } // actionPerformed
    }   // ActionListener

    // Saves status information about current drawing page
    public static void updateInfo(int page_index_tobe) throws Exception {
        // An index of -1 means no page is loaded, so nothing is saved or moved.
        if (m_current_page_index == -1) {
            return;
        }

        // The page being left is saved before the index changes, so the flags and box entered for
        // it are not lost.
        updateTBDSIAndSaveToXML(m_current_page_index, true);

        // set current drawing page id to page_index_tobe
        int returned_index = -1;
        // validatePageIndex returns -1 for a target it does not accept. In that case the index
        // stays put, although the current page was already saved above.
        returned_index = validatePageIndex(m_src_top_image_dir,
                "",
                page_index_tobe);
        if (returned_index == -1) {
            return;
        }
        m_current_page_index = returned_index;

        // find the drawing set object related to the current page if loaded,
        //   else create one and analyze the image directory to set its name parameters
        m_tbdsi = findRelatedTBDSI(m_current_page_index);
        // When no loaded set covers the new page, a new set info is made and its name parameters
        // are taken from the image directory.
        if (m_tbdsi == null) {
            m_tbdsi = new TitleBlockDrawingSetInfo();
            analyzeAndSetDrawingNameParameters(m_src_top_image_dir, "",
                    m_tbdsi);
        }
        setCurrentStatusFromTBDSI();
    }

    /**
     * sets the current status from the drawing set info and updates the buttons
     */
    public static void setCurrentStatusFromTBDSI() {
        // The parent copies the set's page flags into the static fields, and setupButtons then
        // shows them in the combo boxes.
        TitleBlockGrdTruthingTool.setCurrentStatusFromTBDSI();
        setupButtons();
    }

    /**
     * assumes the string is of the form baseName/images/...  or baseName/images/
     * return strips the trailing part starting from images, if found
      * @param image_dir_name  assumed of the form baseName/images/... 
     */
    public static String stripImagesFromDirName(String image_dir_name) {
        // Cuts at the first "images", even inside a longer name, and drops the character before
        // it. For example, "C:/data/plans5/images/x" gives "C:/data/plans5". A name with no
        // "images" is returned unchanged, and one starting with "images" makes the end index -1,
        // which throws.
        int images_index = image_dir_name.indexOf("images");
        if (images_index < 0) {
            return image_dir_name;
        }
        String base_name = image_dir_name.substring(0, images_index - 1);
        return base_name;
    }

    public static void setupButtons() {
        // The start flag is checked before the end flag, so a page marked as both shows as "First
        // Page".
        if (m_start_page)  {
            m_button_page_sequence.setSelectedIndex(1);
        }  else if (m_end_page) {
            m_button_page_sequence.setSelectedIndex(2);
        }  else {
            m_button_page_sequence.setSelectedIndex(0);
        }

        if (m_index_page)  {
            m_button_page_type.setSelectedIndex(1);
            // The combo item comes from the stored relation through the inverse map.
            m_button_dn_dt_relation.setSelectedItem(
                    relations_string_table.get(m_dn_dt_relation));
        } else {
            m_button_page_type.setSelectedIndex(0);
            // reset dn_dt_relation selection for not index page
            m_button_dn_dt_relation.setSelectedIndex(0);
        }
    }


    public static class MyMouseMotionListener implements MouseMotionListener {
        /**
         * Only the end point is updated during a drag. The start point comes from the last press.
         */
        public void mouseDragged(MouseEvent e) {
            if (e.getSource() == m_drawing_set_picture) {
                m_x_end = e.getX();
                m_y_end = e.getY();
            }
            // The box is not normalized, so dragging up or to the left gives a negative width or
            // height.
            Rectangle r = new Rectangle(m_x_start,
                    m_y_start, m_x_end - m_x_start,
                    m_y_end - m_y_start);
            m_drawing_set_picture.setRectangle(r);

        }

        public void mouseMoved(MouseEvent e) {

        }
    }

    /**
     * The drag corners are in the picture component's screen pixels, that is, at the current zoom.
     */
    protected static int m_x_start = 0;
    protected static int m_x_end = 0;
    protected static int m_y_start = 0;
    protected static int m_y_end = 0;

    // Listen to mouse events
    public static class MyMouseListener implements MouseListener {
        public void mouseClicked(MouseEvent e) {
        }

        // actions on the selection box
        public void mousePressed(MouseEvent e) {
            // A press on the picture starts a new box at the pointer.
            if (e.getSource() == m_drawing_set_picture) {
                m_x_start = e.getX();
                m_y_start = e.getY();
            }
        }

        public void mouseReleased(MouseEvent e) {
            // Dividing by the zoom turns the screen box into image pixels. At zoom 0.25, screen x
            // 100 becomes image x 400. A click without a drag reuses the end point from the
            // previous drag.
            m_corners[0][0] = m_x_start / m_drawing_set_picture.getZoomFactor();
            m_corners[0][1] = m_y_start / m_drawing_set_picture.getZoomFactor();
            m_corners[1][0] = m_x_end / m_drawing_set_picture.getZoomFactor();
            m_corners[1][1] = m_y_end / m_drawing_set_picture.getZoomFactor();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

    }

    /**
     * Rescales the picture only once the slider is released, not while its knob is moving.
     */
    public static class MyChangeListener implements ChangeListener {
        //This method is called whenever the value of a slider changes.
        public void stateChanged(ChangeEvent e) {
            JSlider source = (JSlider) e.getSource();

            int value = source.getValue();

            if (!source.getValueIsAdjusting()) {
                if (source == m_slider_page_zoom) {
                    // For example, slider value 2 sets zoom 0.25. The view then scrolls with
                    // scrollImageToEnd, just as after a page load.
                    m_drawing_set_picture.zoom(value / 8.0);
                    m_drawing_set_picture.scrollImageToEnd();
                }
            }
        }
    }
    
}
