package com.cymelia.parc.pda.gui.customizer.gtlabeler.view;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IListenerRegister;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel that contains a list of compare sources and two control buttons,
 * one to view or hide the compare result and one to exit the comparison.
 */
public class CompareSourcePanel extends JPanel implements IListenerRegister{

    private static final long serialVersionUID = 4935798858535025815L;
    /** A reference to the GTL_Controller. */
    GTL_Controller m_controller;
    /** The container frame. */
    JFrame m_frame;
    /** The done button. */
    JButton m_doneButton;
    /** The button that toggles between viewing and hiding the compare result. */
    private JButton m_viewButton;
    
    /** Maps the current view button text to the text shown after it is pressed. */
    private static HashMap<String, String> m_viewButtonText = new HashMap<String, String>();
    static{
        // Each label maps to the other, so every press flips the text; a label missing from the
        // map would become null.
        m_viewButtonText.put("Hide Compare Result", "View Compare Result");
        m_viewButtonText.put("View Compare Result", "Hide Compare Result");
    }

    /**
     * Constructor.
     * @param controller The <code>GTL_Controller</code>.
     */
    public CompareSourcePanel(GTL_Controller controller) {
        m_controller = controller;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setName("Compare Source Panel");
        m_registeredActionListeners = new ArrayList<ActionListener>();
        m_doneButton = new JButton("ExitCompare");
        m_doneButton.addActionListener(m_doneListener);
        m_viewButton = new JButton("Hide Compare Result");
        m_viewButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The event fires before the text flips, so its command names the action just
                // requested, e.g. "Hide Compare Result" while the result is visible.
                fireActionEvent(m_viewButton.getText());
                m_viewButton.setText(m_viewButtonText.get(m_viewButton.getText()));
            }       
        });
    }

    /** The listener to the list selection. */
    ListSelectionListener m_selectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel m = (ListSelectionModel) e.getSource();
            // The anchor index picks the source, and the command is "SwitchCompareSource " plus
            // its name, e.g. "SwitchCompareSource test3".
            int index = m.getAnchorSelectionIndex();
            m_lastSelectedIndex = index;
            fireActionEvent("SwitchCompareSource " + m_data.get(index));
        }
    };

    /** The listener to the done button. */
    ActionListener m_doneListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The index goes back to 0 before listeners hear "ExitCompare".
            m_lastSelectedIndex = 0;
            fireActionEvent("ExitCompare");
            // Only hides the frame; show reuses it later.
            hide();
        }
    };

    /** The list of all the actionlisteners. */
    private ArrayList<ActionListener> m_registeredActionListeners;

    /** The last selected index. */
    private int m_lastSelectedIndex = 0;

    /**
     * Updates the list of compare sources and set the selected index.
     * @param names The list of the compare source names.
     * @param selected_index The selected index.
     */
    public void updateList(ArrayList<String> names, int selected_index){
        m_data = names;
        // Each call builds a new list and replaces the whole panel content; the same two buttons
        // are added back below it.
        JList list = new JList(names.toArray(new String[0]));
        list.setLayoutOrientation(JList.VERTICAL);
        list.setVisibleRowCount(4);
        // The selection is set before the listener is attached, so the initial selection fires no
        // "SwitchCompareSource" event.
        list.setSelectedIndex(selected_index);
        m_lastSelectedIndex = selected_index;
        JScrollPane sp = new JScrollPane(list);
        removeAll();
        add(sp);
        JPanel button_panel = new JPanel();
        button_panel.add(m_viewButton);
        button_panel.add(m_doneButton);
        add(button_panel);
        list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        ListSelectionModel model = list.getSelectionModel();
        model.addListSelectionListener(m_selectionListener);
    }

    /** All the compare sources names. */
    private ArrayList<String> m_data;

    @Override
    public void hide() {
        if (m_frame != null)
            m_frame.setVisible(false);
    }

    @Override
    public void show() {
        // The frame is made once. Its close box does nothing, so the panel is left through the
        // done button.
        if (m_frame == null){
            m_frame = new JFrame();
            m_frame.setContentPane(this);
            m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            m_frame.pack();
        }
        m_frame.invalidate();
        m_frame.setVisible(true);
    }

    public static void main(String[] args) {
        // Demo with twenty entries. The controller is only stored here, so null is accepted.
        CompareSourcePanel cp = new CompareSourcePanel(null);
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i<20; i++){
            list.add("test"+i);
        }
        cp.updateList(list, 0);
        cp.show();
    }

    @Override
    public void addActionListener(ActionListener listener) {
        m_registeredActionListeners.add(listener);
    }

    @Override
    public void addActionListeners(ArrayList<ActionListener> als) {
        m_registeredActionListeners.addAll(als);
    }

    @Override
    public java.util.ArrayList<ActionListener> getActionListeners() {
        // Returns the live list, so changes made by the caller affect which listeners get events.
        return m_registeredActionListeners;
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        m_registeredActionListeners.remove(listener);   
    }

    @Override
    public void fireActionEvent(String actionCommand) {
        for (ActionListener al : m_registeredActionListeners){
            al.actionPerformed(new ActionEvent(this, 0, actionCommand));
        }   
    }

    /**
     * Returns the last selected index.
     * @return The last selected index.
     */
    public int getlastSelectedIndex() {
        return m_lastSelectedIndex;
    }

}
