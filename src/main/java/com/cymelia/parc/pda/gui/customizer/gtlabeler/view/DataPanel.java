package com.cymelia.parc.pda.gui.customizer.gtlabeler.view;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IListenerRegister;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A panel that can show the component or text related to data. 
 * It can be shown as pop-up dialog.
 */
public class DataPanel extends JPanel implements IListenerRegister{
    /** The data component shown on the panel. */
    JComponent component;
    /** The reset button. */ 
    JButton button_reset;
    /** The done button. */
    JButton button_done;
    /** The apply button */
    JButton button_apply;
    /** The help button */
    JButton button_help;
    /** The scrollpane to show large amount of data. */
    JScrollPane jsp;
    /** The names of the fields which we are editing. */
    String[] m_names;
    /** The values of the fields which we are editing. */
    String[] m_values;
    /** The list of fields: <code>JLabel</code>, <code>JTextField</code> or an instance of the given class.*/
    ArrayList<JComponent> m_fields;
    /** The index of the current field. */
    int m_current_field_index;

    /**
     * Returns the values of the fields which we are editing.
     * @return The values of the fields.
     */
    public String[] getData(){
        // This is the array given to the constructor. Done writes edited text into it, so the
        // caller's array sees the changes.
        return m_values;
    }

    /**
     * Constructor.
     * @param names The names of the fields.
     * @param values The values of the fields.
     * @param classes The component classes of the fields.
     * @param editable An array indicating whether the fields are editable.
     * @param width The width of the panel.
     * @param height The height of the panel.
     */
    public DataPanel(String[] names, String[] values, Class[] classes, boolean[] editable, int width, int height) {
        m_names = names;
        m_values = values;
        JPanel panel = createDataComponent(names, values, classes, editable);
        addToPanel(panel, width, height);
    }

    /**
     * Creates the fields which the user is editing. We use <code>GroupLayout</code> 
     * to layout the labels and editable fields.
     * @param values The values of the fields.
     * @return A panel contains the labels and editable fields.
     */
    private JPanel createDataComponent(String[] names, String[] values, Class[] classes, boolean[] editable) {
        // names, classes and editable must each have at least values.length entries, and names no
        // more than that. Labels come from names and fields from values, and each row pairs label
        // i with field i.
        JComponent field;
        ArrayList<JLabel> labels = new ArrayList<JLabel>();
        m_fields = new ArrayList<JComponent>();
        for (String name : names){
            JLabel label = new JLabel(name);
            labels.add(label);
        }
        for (int i = 0; i<values.length; i++){
            // A null class or JTextField with a non-null value gives a sized text field. A
            // JTextField class with a null value falls to the next branch and gets an empty
            // JTextField by reflection.
            if ((classes[i] == null || classes[i].equals(JTextField.class)) && values[i] != null){
                field = new JTextField(values[i]);
                field.setPreferredSize(new java.awt.Dimension(50,15));
                ((JTextField)field).setEditable(editable[i]);
              }
            else if (classes[i] != null){
                try {
                    // The class needs a public no-argument constructor; if instantiation fails the
                    // field becomes an empty label. Only a JTextArea receives the value and the
                    // editable flag; other components get neither.
                    field = (JComponent) classes[i].newInstance();
                    if (field instanceof JTextArea){
                        ((JTextArea)field).setText(values[i]);
                        ((JTextArea)field).setPreferredSize(new java.awt.Dimension(50,60));
                        ((JTextArea)field).setBorder(BorderFactory.createLoweredBevelBorder());
                        ((JTextArea)field).setAutoscrolls(true);
                        ((JTextArea)field).setEditable(editable[i]);
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    field = new JLabel("");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    field = new JLabel("");
                }
            }
            else{
                // A null class with a null value gives an empty label, which Reset and Done skip.
                field = new JLabel("");
            }
            m_fields.add(field);
        }
        JPanel panel = new JPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        
        // Turn on automatically adding gaps between components
        layout.setAutoCreateGaps(true);

        // Turn on automatically creating gaps between components that touch
        // the edge of the container and the container.
        layout.setAutoCreateContainerGaps(true);

        // Create a sequential group for the horizontal axis.
        GroupLayout.SequentialGroup hsg = layout.createSequentialGroup();
        // The sequential group in turn contains parallel groups: possible components and spaces should be aligned in columns
        // The first group contains all labels
        // The second group contains all fields which the user is editing
        layout.setHorizontalGroup(hsg);
        
        // adds group 0 - all labels
        GroupLayout.ParallelGroup pg0 = layout.createParallelGroup();
        // The horizontal axis has two columns: all labels, then all fields.
        hsg.addGroup(pg0);
        for (JLabel label : labels){
            pg0.addComponent(label);
        }
        
        // adds group 1 - all fields
        GroupLayout.ParallelGroup pg1 = layout.createParallelGroup();
        hsg.addGroup(pg1);
        for (JComponent f : m_fields){
            pg1.addComponent(f);
        }
        
        // Create a sequential group for the vertical axis.
        GroupLayout.SequentialGroup vsg = layout.createSequentialGroup();
        // The sequential group in turn contains parallel groups: possible components and spaces should be aligned in rows
        layout.setVerticalGroup(vsg);

        // adds pairs of (label - fields) to each row 
        for (int i = 0; i < labels.size(); i++){
            // Each row is its own parallel group, so label i and field i line up in one row.
            pg0 = layout.createParallelGroup();
            pg0 = pg0.addComponent(labels.get(i)).addComponent(m_fields.get(i));
            vsg.addGroup(pg0);
        }
        return panel;
    }

    /**
     * Add the component to this panel, with scroll pane.
     * @param component The component to be displayed on this panel. 
     * @param width The width of this panel.
     * @param height The height of this panel.
     */
    public void addToPanel(JComponent component, int width, int height) {
        // The extra 40 pixels leave room for the button row under the scroll pane.
        setPreferredSize(new Dimension(width, height+40));
        setBackground(Color.LIGHT_GRAY);
        setLayout(new BorderLayout(2, 2));
        this.component = component;
        jsp = new JScrollPane(component);
        jsp.setPreferredSize(new Dimension(width, height));
        add(jsp, BorderLayout.PAGE_START);
        button_reset = new JButton("Reset");
        // The built-in Reset and Done listeners stay; setButtonListeners only adds more.
        button_reset.addActionListener(reset_listener);
        button_reset.setVisible(true);
        button_done = new JButton("Done");
        button_done.addActionListener(done_listener);
        button_done.setVisible(true);
        button_apply = new JButton("Apply");
        // Apply and Help stay hidden until setButtonListeners supplies a listener for them.
        button_apply.setVisible(false);
        button_help = new JButton("Help");
        button_help.setVisible(false);
        JPanel bottom_panel = new JPanel();
        bottom_panel.add(button_reset);
        bottom_panel.add(button_apply);
        bottom_panel.add(button_help);
        bottom_panel.add(button_done);
        add(bottom_panel, BorderLayout.PAGE_END);
    }

    /**
     * Resets the data fields.
     */
    public void resetData(){
        for (int i = 0; i< m_fields.size(); i++){
            JComponent comp = m_fields.get(i);
            // Restores from m_values, which Done overwrites, so after a Done, Reset brings back
            // the last accepted text rather than the constructor's. A null value leaves its field
            // unchanged.
            if (comp instanceof JTextComponent && m_values[i]!= null)
                ((JTextComponent)comp).setText(m_values[i]);
        }
        this.revalidate();
    }

    /** The listener to the reset button. */
    ActionListener reset_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            resetData();
        }
    };
    /** The listener to the done button. */
    ActionListener done_listener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
            // Text from every text component is copied, editable or not, before the event fires,
            // so listeners read the new values through getData. The frame is disposed and cleared
            // first, so a listener calling show gets a new frame.
            for (int i = 0; i< m_fields.size(); i++){
                JComponent comp = m_fields.get(i);
                if (comp instanceof JTextComponent)
                    m_values[i] = ((JTextComponent)comp).getText();
            }
            exit();
            fireActionEvent("DataPanelExit");
        }
    };

    /**
     * Sets action listeners to the buttons.
     * @param reset_listener Reset button listener. 
     * @param done_listener Done button listener. 
     * @param apply_listener Apply button listener. 
     * @param help_listener Help button listener. 
     */
    public void setButtonListeners(ActionListener reset_listener,
                                    ActionListener done_listener,
                                    ActionListener apply_listener,
                                    ActionListener help_listener){
        if (reset_listener != null){
            button_reset.addActionListener(reset_listener);
            button_reset.setVisible(true);
        }
        if (done_listener != null){
            button_done.addActionListener(done_listener);
            button_done.setVisible(true);
        }
        if (apply_listener != null){
            button_apply.addActionListener(apply_listener);
            button_apply.setVisible(true);
        }
        if (help_listener != null){
            button_help.addActionListener(help_listener);
            button_help.setVisible(true);
        }
    }

    /** The frame that contains this data panel. */
    JFrame frame;

    @Override
    public void hide() {
        // Needs a frame, so show must have been called since the last exit.
        frame.setVisible(false);
    }

    /**
     * Exits the data panel and disposes the frame.
     */
    public void exit() {
        frame.dispose();
        // Clearing the reference makes the next show create a fresh frame.
        frame = null;
    }

    /**
     * Shows the data panel in a dialog frame.
     * @param title The title of the dialog.
     * @return The dialog frame.
     */
    public JFrame show(String title){
        // A hidden frame is reused. Closing the window only hides it, so the values are not copied
        // and "DataPanelExit" is not fired.
        if (frame == null)
            frame = new JFrame();
        frame.setAlwaysOnTop(true);
        frame.setTitle(title);
        frame.setContentPane(this);
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.pack();
        frame.setLocation(100, 100);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Returns the component displayed in this data panel. 
     * @return The component in this panel.
     */
    public JComponent getDataComponent() {
        return component;
    }

    /**  The list of action listeners on this data panel. */
    protected ArrayList<ActionListener> m_registeredActionListeners = new ArrayList<ActionListener>();

    @Override
    public ArrayList<ActionListener> getActionListeners() {
        // Returns the live list, not a copy.
        return m_registeredActionListeners;
    }

    @Override
    public void addActionListeners(ArrayList<ActionListener> als) {
        m_registeredActionListeners.addAll(als);
    }

    @Override
    public void addActionListener(ActionListener listener) {
        m_registeredActionListeners.add(listener);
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
}
