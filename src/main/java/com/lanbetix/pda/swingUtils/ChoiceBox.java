/*
 * Check box that carries a choice object, is labelled with that object's toString() and is ordered
 * among other boxes by a comparator kept per box. compareTo delegates to the receiving box's
 * comparator, which by default compares the choices' string forms, so a TreeSet built without a
 * comparator sorts boxes by label.
 */
package com.lanbetix.pda.swingUtils;

import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class ChoiceBox<ChoiceType> extends JCheckBox implements Comparable<ChoiceBox<ChoiceType>> {

	private static final long serialVersionUID = -7694063595317516258L;
	private ChoiceType 				m_choice;
	private	Comparator<ChoiceBox<ChoiceType>> 	m_comparator;  
	
	public ChoiceBox(ChoiceType choice) {
		this(choice, false);
	}
	public ChoiceBox(ChoiceType choice, boolean selected) {
		super(choice.toString(), selected);
		setDefaultComparator();
		m_choice = choice;
	}
	public ChoiceBox(ChoiceType choice, Icon icon, boolean selected) {
		super(choice.toString(), icon, selected);
		setDefaultComparator();
		m_choice = choice;
	}
	
	public void setChoice(ChoiceType choice) {
		m_choice = choice;
		// A null choice clears the label, but toString() and the default comparator call methods
		// on the choice.
		if (choice == null) setText("");
		else setText(choice.toString());
	}
	public ChoiceType getChoice() {
		return m_choice;
	}
	

	public Comparator<ChoiceBox<ChoiceType>> getComparator() {
		return m_comparator;
	}

	// Passing null restores the default comparator.
	public void setComparator(Comparator<ChoiceBox<ChoiceType>> comp) {
		if (comp == null)
			setDefaultComparator();
		else
			m_comparator = comp; 
	}

	private void setDefaultComparator() {
		m_comparator = new Comparator<ChoiceBox<ChoiceType>>() {
			public int compare(ChoiceBox<ChoiceType> o1, ChoiceBox<ChoiceType> o2) {
				// Orders by the string forms of the choices
				return o1.getChoice().toString().compareTo(o2.getChoice().toString());
			}
		};
	}

	public int compareTo(ChoiceBox<ChoiceType> o) {
		return m_comparator.compare(this, o);
	}
	
	public String toString() {
		return m_choice.toString();
	}
}
