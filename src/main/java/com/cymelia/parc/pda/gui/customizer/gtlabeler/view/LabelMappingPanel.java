/*
 * Shows two colored label lists side by side so a user can map each source label to a destination
 * label, and reports the mapping as an index array. Each list row holds a MyLabel that keeps its
 * original text and color plus any matched destination text and color. Picking a source row and
 * then a destination row records the match on the source label. The buttons and listeners tell
 * registered ActionListeners through fireActionEvent with the commands "ApplyLabelMapping" or
 * "CommitLabelMapping", and callers then read getMappingResult. The panel shows itself in a frame
 * built on the first call to show.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.view;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTConfiguration;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTLabel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IListenerRegister;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LabelMappingPanel extends JPanel implements IListenerRegister
{
    /**
     * Listeners notified by fireActionEvent, in the order they were added.
     */
    protected ArrayList<ActionListener> m_registeredActionListeners = new ArrayList<ActionListener>();

    final JButton m_button_reset = new JButton ("Reset");
    final JButton m_button_apply = new JButton ("Apply");
    final JButton m_button_done = new JButton ("Done");
    final JButton m_button_edit = new JButton ("Edit");

    /**
     * The label and color arrays are kept so reset and getMappingResult can rebuild or compare
     * against the starting state.
     */
    private String[] m_labels_src;
    private String[] m_labels_dst;

    private int[] m_colors_src;
    private int[] m_colors_dst;


    public LabelMappingPanel (
        String[] labels_src,
        int[] colors_src, 
        String title_src,

        String[] labels_dst,
        int[] colors_dst,
        String title_dst)
    {
        setBackground (Color.LIGHT_GRAY);
        setLayout (new BorderLayout (2, 2));


        m_labels_src = labels_src;
        m_colors_src = colors_src;

        m_labels_dst = labels_dst;
        m_colors_dst = colors_dst;

        // The lists and selection listeners are field initializers, which run before this
        // constructor body, so they already exist here even though they are declared further down.
        JPanel srcLabelPanel = createListPanel (title_src, m_src_list, labels_src, 
                                                colors_src, m_src_selectionListener);
        JPanel dstLabelPanel = createListPanel (title_dst, m_dst_list, labels_dst, 
                                                colors_dst, m_dst_selectionListener);

        // control panel between the two lists, holding only a spacer label
        JPanel control_panel = new JPanel ();
        control_panel.setBackground (Color.LIGHT_GRAY);
        control_panel.setLayout (new BoxLayout (control_panel, BoxLayout.Y_AXIS));
        JLabel empty = new JLabel ("    ");
        empty.setBackground (Color.LIGHT_GRAY);
        control_panel.add (empty);


        // Reset discards every match and tells listeners to apply the cleared mapping.
        m_button_reset.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    reset ();
                }
            });
        // Done tells listeners to commit, then hides the frame; show must have been called first,
        // because hide uses the frame it creates.
        m_button_done.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    fireActionEvent ("CommitLabelMapping");
                    hide ();
                }
            });
        // Shows an informational dialog naming the configuration file under the user's home
        // directory; it does not open an editor.
        m_button_edit.addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    JOptionPane.showMessageDialog (null, 
                          "This GTLabeler's label color settings are defined in " 
                          + System.getProperty("user.home") + "\\" + GTConfiguration.gtConfigurationFileName
                          + " \n " + "The Bootstraper's label color settings are defined by the bootstrapper program");
                }
            });

        m_button_apply.addActionListener (m_applyListener);

        JPanel bottom_panel = new JPanel ();
        bottom_panel.add (m_button_reset);
        bottom_panel.add (m_button_apply);
        bottom_panel.add (m_button_done);
        bottom_panel.add (m_button_edit);



        // With a left-to-right orientation, the source list goes on the left, the destination list
        // on the right and the buttons along the bottom.
        add (srcLabelPanel, BorderLayout.BEFORE_LINE_BEGINS);
        add (control_panel, BorderLayout.CENTER);
        add (dstLabelPanel, BorderLayout.AFTER_LINE_ENDS);
        add (bottom_panel, BorderLayout.AFTER_LAST_LINE);
    }

    // reset -- resets all the mappings
    public void reset ()
    {
        // updateList builds fresh MyLabel rows, so any recorded matches and their changed text are
        // dropped.
        updateList (m_src_list, m_labels_src, m_colors_src);
        m_selected_src = null;

        updateList (m_dst_list, m_labels_dst, m_colors_dst);
        m_selected_dst = null;

        fireActionEvent ("ApplyLabelMapping");
    }

    ActionListener m_applyListener = new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                fireActionEvent ("ApplyLabelMapping");
            }
        };

    private JLabel m_selected_src; 
    private JLabel m_selected_dst;

    /**
     * Remembers the row chosen in the source list; nothing is mapped until a destination row is
     * then picked.
     */
    ListSelectionListener m_src_selectionListener = new ListSelectionListener () {
            public void valueChanged (ListSelectionEvent e) {
                ListSelectionModel m = (ListSelectionModel) e.getSource();
                final int index = m.getAnchorSelectionIndex();
                m_selected_src = (JLabel) m_src_list.getModel().getElementAt (index);
            }
        };

    ListSelectionListener m_dst_selectionListener = new ListSelectionListener () {
            public void valueChanged (ListSelectionEvent e) {

                ListSelectionModel m = (ListSelectionModel) e.getSource();
                // Uses the anchor index of the selection model, the row the user last anchored on.
                final int index = m.getAnchorSelectionIndex();
                m_selected_dst = (JLabel) m_dst_list.getModel().getElementAt (index);

                // Rows are always MyLabel instances because updateList builds every row that way,
                // so these casts hold.
                MyLabel labels = (MyLabel) m_selected_src;
                MyLabel labeld = (MyLabel) m_selected_dst;

                // if src label is blank or dst label is blank; return;
                if (m_selected_src == null ||  m_selected_src.getText().isEmpty()) {
                    return;
                }

                if (m_selected_dst == null ||  m_selected_dst.getText().isEmpty()) {
                    return;
                }

                // Records the match on the source label, and m_selected_src stays set, so picking
                // another destination row remaps the same source. Example: source "test" matched
                // to destination "test13", color 0xff0000, shows as "test(test13)" in red.
                labels.setMatch (labeld.getOriginalText(), labeld.getOriginalColor());
                // Setting a renderer again makes the list redraw, so the changed text and color
                // appear.
                m_src_list.setCellRenderer (new MyCellRenderer ());

            }
        };

    private JList m_src_list = new JList ();
    private JList m_dst_list = new JList ();

    /**
     * Builds a bordered column with a bold title above a scrolling list, fills the list, and hooks
     * the listener to its selection model.
     */
    private JPanel createListPanel (
        String title,
        JList list, 
        String[] names, 
        int[] colors,
        ListSelectionListener listener)
    {
        JPanel panel = new JPanel ();
        panel.setBackground (Color.LIGHT_GRAY);
        panel.setPreferredSize (new Dimension (200, 150));
        panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
        panel.setBorder (BorderFactory.createEtchedBorder());

        JLabel jtitle = new JLabel (title);
        jtitle.setFont (new Font("Serif", Font.BOLD, 12));
        jtitle.setBackground (Color.LIGHT_GRAY);
        panel.add (jtitle);
        updateList (list, names, colors);
        list.setSelectionMode (ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        ListSelectionModel smodel = list.getSelectionModel();
        smodel.addListSelectionListener (listener);

        JScrollPane sp = new JScrollPane (list);

        list.setToolTipText ("Select an item from left and an item from right to map them");

        removeAll ();

        panel.add (sp);

        return panel;
    }

    /**
     * Replaces the list's model with one MyLabel per name. When colors is shorter than names, the
     * extra names get GTLabel.UNASSIGNEDCOLOR; with 3 names and 2 colors, the third row is
     * unassigned.
     */
    public void updateList (JList list, String[] names, int[] colors)
    {
        DefaultListModel model = new DefaultListModel ();
        for (int i = 0; i < names.length; i++) {
            if (i >= colors.length) {
                JLabel item = new MyLabel (names[i], GTLabel.UNASSIGNEDCOLOR);
                model.addElement (item);
            } else {
                JLabel item = new MyLabel (names[i], colors[i]); 
                model.addElement (item);
            }
        }

        list.setModel (model);
        list.setBackground (Color.LIGHT_GRAY);
        list.setLayoutOrientation (JList.VERTICAL);
        // The renderer draws each MyLabel's own text and foreground color instead of the row
        // object's default toString text.
        list.setCellRenderer (new MyCellRenderer ());
        list.setVisibleRowCount (10);
        list.invalidate();
    }

    public ArrayList<ActionListener> getActionListeners ()
    {
        return m_registeredActionListeners;
    }

    public void addActionListeners (ArrayList<ActionListener> als)
    {
        m_registeredActionListeners.addAll (als);
    }

    public void addActionListener (ActionListener listener)
    {
        m_registeredActionListeners.add(listener);
    }

    public void removeActionListener (ActionListener listener)
    {
        m_registeredActionListeners.remove(listener);
    }

    /**
     * Calls every registered listener synchronously on the caller's thread, each with a new event
     * whose source is this panel and whose id is 0.
     */
    public void fireActionEvent (String actionCommand)
    {
        Iterator i = m_registeredActionListeners.iterator ();
        while (i.hasNext ()) {
            ActionListener lis = (ActionListener) i.next ();
            lis.actionPerformed (new ActionEvent(
                                     this,
                                     0,
                                     actionCommand));
        }
    }

    private JFrame m_frame;
    /**
     * The frame is created once and reused. Later calls only move it back to (100, 100) and make
     * it visible. Closing the window hides it rather than disposing of it.
     */
    public void show ()
    {
        if (m_frame == null) {
            m_frame = new JFrame ();
            m_frame.setAlwaysOnTop(true);
            m_frame.setTitle ("Label Color Mapper");
            m_frame.setContentPane (this);
            m_frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            m_frame.pack ();
        }
        m_frame.setLocation (100, 100);
        m_frame.setVisible (true);
    }

    public void hide ()
    {
        // Works only after show has created the frame.
        m_frame.setVisible (false);
    }

    public static void main (String[] args)
    {
        String[] labels1 = {"test", "test1", "test11"};
        // new Color(int) reads these as 0xRRGGBB, so the three colors are red, green and blue.
        int[] colors1 = {0xff0000, 0xff00, 0xff};
    
        String[] labels2 = {"test2", "test1", "test13"};
        int[] colors2 = {0xff00, 0xff, 0xff0000};

        int[] colors = {-65536, -16711936, -16776961};
        LabelMappingPanel panel = new LabelMappingPanel 
            (labels1, colors1, "Src Labels", labels2, colors2, "Dst Labels");
        panel.show();
    }



    /**
     * A list row that remembers its starting text and color so a match can be shown and later
     * reported or cleared.
     */
    class MyLabel extends JLabel 
    {
        String m_original_text;
        int    m_original_color;
        int    m_matched_color;
        String m_matched_text;

        public MyLabel (String text, int color)
        {
            super(text);
            // Sets the label's text color; the alpha is always opaque because Color(int) ignores
            // the high byte.
            super.setForeground (new Color (color));
            m_original_text = text;
            m_original_color = color;
        }

        /**
         * Shows the match as "original(matched)" and switches to the matched label's color; the
         * original values are kept for getMappingResult.
         */
        public void setMatch (String text, int color)
        {
            m_matched_text = text;
            m_matched_color = color;
            setText (m_original_text + "(" + m_matched_text + ")");
            this.setForeground (new Color (m_matched_color));

        }

        public String getOriginalText ()
        {
            return m_original_text;
        }

        public int getOriginalColor ()
        {
            return m_original_color;
        }

        public String getMatchedText ()
        {
            return m_matched_text;
        }
    }


    /**
     * A single label reused to paint every row, copying the text and foreground of the row's
     * MyLabel.
     */
    class  MyCellRenderer extends JLabel implements ListCellRenderer
    {

        public MyCellRenderer ()
        {
            // paint the background so the cell colors show
            setOpaque (true);
        }

        // Returns this label, set up with the text and colors of the given list value.
        public Component getListCellRendererComponent (
            JList list, 
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {

            // Values that are not JLabels are drawn with whatever this renderer showed last.
            if (!(value instanceof JLabel)) {
                return this;
            }

            JLabel label = (JLabel) value;

            // Set the text.
            String text = label.getText ();
            setText (text);

            // Highlight the drop target, then the selection.
            JList.DropLocation dropLocation = list.getDropLocation();
            Color background;
            Color foreground;
            // A drop target on the row itself (not an insert point between rows) is shown white on
            // blue. A selected row gets an orange background, and any other row is light gray,
            // while both keep the label's own color.
            if (dropLocation != null && !dropLocation.isInsert() && 
                dropLocation.getIndex() == index) {
                background = Color.BLUE;
                foreground = Color.WHITE;
            } else if (isSelected) {
                background = Color.orange;
                foreground = label.getForeground ();
            } else {
                background = Color.LIGHT_GRAY;
                foreground = label.getForeground ();
            }
            setBackground(background);
            setForeground(foreground);
            return this;
        }
    }

    /**
     * Returns one entry per source row. The entry is the matched destination's index in the
     * destination array, or else the row's own index in the source array. Example: with sources
     * {"test","test1","test11"} and destinations {"test2","test1","test13"}, mapping "test" to
     * "test13" and leaving the rest gives {2, 1, 2}.
     */
    public int[] getMappingResult ()
    {
        ListModel m = m_src_list.getModel();

        int[] indexmap = new int[m_labels_src.length];

        for (int i = 0; i < m.getSize(); i++) {
            MyLabel ml = (MyLabel) m.getElementAt(i);
            String text = ml.getOriginalText();
            String matched_text = ml.getMatchedText();
            
            int src_index = findIndex (text, m_labels_src);
            int dst_index = -1;

            if (matched_text != null) {
                dst_index = findIndex (matched_text, m_labels_dst);
            }

            // Any found destination index, including 0, takes this branch.
            if (dst_index >= 0) {
                indexmap[i] = dst_index;
            } else if (src_index >= 0) {
                indexmap[i] = src_index;
            } else {
                indexmap[i] = 1;
            }
        }
        return indexmap;
    }

    /**
     * A linear search that returns the first exact, case-sensitive match, or -1 for null, empty or
     * absent text.
     */
    private int findIndex (String text, String[] list)
    {
        if (text == null || text.equals(""))
            return -1;

        for (int i = 0; i < list.length; i++) {
            if (text.equals (list[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Releases the frame's window resources; show must have run first.
     */
    public void exit ()
    {
        m_frame.dispose();
    }
}
