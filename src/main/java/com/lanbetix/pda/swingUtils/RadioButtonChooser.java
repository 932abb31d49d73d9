/*
 * Single-choice panel built from an ordered map: each key becomes a radio button's action command
 * and its value becomes the label. The buttons are stacked in one column and grouped so that only
 * one is selected at a time. A click stores the key in selection and notifies the registered
 * listeners with a generic event, after which listeners read getSelection.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioButtonChooser extends JPanel implements ActionListener {
	private static final long serialVersionUID = 4399575080920106065L;
	
	String selection = "";
	ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();
	
	private ArrayList<ActionListener> m_actionListeners;
	private String m_command = "SelectionChanged";

	/**
	 * The map needs at least one entry, because the first button is selected and read below.
	 * LinkedHashMap keeps the button order equal to insertion order.
	 */
	public RadioButtonChooser(LinkedHashMap<String,String> choice_map){

		ButtonGroup group = new ButtonGroup();
		
		setLayout(new GridLayout(0,1));
		
		String[] ik = choice_map.keySet().toArray(new String[1]);
        for(int i = 0; i<ik.length; i++) {
            String choice = ik[i];
            String description = 
                choice_map.get(choice);
            JRadioButton button = new JRadioButton(description);
            group.add(button);
            button.addActionListener(this);
            button.setActionCommand(choice);
            add(button);
            buttons.add(button);
        }
        
        buttons.get(0).setSelected(true);
        selection = buttons.get(0).getActionCommand();
        
        setBorder(BorderFactory.createLineBorder(Color.gray));
        
        
        m_actionListeners = new ArrayList<ActionListener>();

	}
	
	public void actionPerformed(ActionEvent e) {
       // The clicked button's action command is its map key.
       selection = e.getActionCommand();
       fireActionEvent();
	}
	
	public void addActionListener(ActionListener listener) {
		m_actionListeners.add(listener);
	}
	
	protected void removeActionListener(ActionListener listener) {
		m_actionListeners.remove(listener);
	}
	
	protected void fireActionEvent() {
		for(ActionListener listener : m_actionListeners) {
			// Each event carries this panel as its source and m_command as its command, not the
			// chosen key, so listeners have to call getSelection.
			listener.actionPerformed(new ActionEvent(this, 0, m_command, 0));
		}
	}

	public String getSelection() {
		return selection;
	}

	/**
	 * A key that matches no button leaves both the buttons and selection unchanged. setSelected
	 * fires no action event, so listeners are not notified.
	 */
	public void setSelection(String selection) {
		for(int i = 0; i < buttons.size(); i++){
			if(buttons.get(i).getActionCommand().equals(selection)){
				buttons.get(i).setSelected(true);
				this.selection = selection;
			}
		}
		
	}

	public String getCommand() {
		return m_command;
	}

	public void setCommand(String m_command) {
		this.m_command = m_command;
	}

	public ArrayList<JRadioButton> getButtons() {
		return buttons;
	}

	/**
	 * Replaces only the list that setSelection searches; the buttons already added to the panel
	 * and to the group stay as they are.
	 */
	public void setButtons(ArrayList<JRadioButton> buttons) {
		this.buttons = buttons;
	}
}
