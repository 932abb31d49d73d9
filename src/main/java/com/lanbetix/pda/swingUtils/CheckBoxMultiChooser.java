/*
 * Keeps a set of choice objects and shows each as a check box, with a toggle button for clearing
 * or setting the boxes and a button that drops the checked ones. Choices live as keys of an
 * ordered map with no box until createCheckBoxes makes one selected box per choice through
 * addChoice and records it in the map, the ordered box set and the panel. That happens through
 * getCheckBoxPanel, getScrollingPanel, resetChoices or the forcing constructor. Most queries and
 * bulk operations walk the box set. Hiding or showing rebuilds the panel's children and recomputes
 * its preferred size, and box clicks update the last selection and notify listeners.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

/**
 * A generic class for choosing a set of items from a list of possible choices.
 * Objects of ChoiceType have a toString() method associated with them.
 * Includes a (de-)select all button, a remove button.
 * 
 * @see ChoiceBox
 * 
 *  Caveats:
 *  
 *  - Constructor:
 *  	-- do not pass in ChoiceBox items: one passes choice objects in,
 *  		not choice objects which have been wrapped in a ChoiceBox;
 *  		e.g. you can't pass in the output of getCheckBoxes() as the ChoiceType
 *  - Visibility:
 *  	-- To control visibility of a choice, operate on a ChoiceType, i.e. a choice object,
 *  		not on the ChoiceBox
 */

public class CheckBoxMultiChooser<ChoiceType> {


	// Layout and structural members
	protected 	TreeSet<ChoiceBox<ChoiceType>> m_checkBoxes;
	/**
	 * Holds the boxes currently laid out; showChoices can take boxes out of it while they stay in
	 * m_checkBoxes.
	 */
	protected 	JPanel 		m_checkBoxPanel;
	protected 	JScrollPane	m_scrollPane;
	protected 	JButton 	m_allButton;
	protected	JButton		m_removeButton;

	// Ordered map from choice objects to their check boxes (null until the boxes are created)
	protected	TreeMap<ChoiceType,ChoiceBox<ChoiceType>> m_choices;
	private 	LayoutManager m_layout;
	/**
	 * Set by createCheckBoxes and cleared by removeCheckBoxes; getCheckBoxPanel uses it to build
	 * the boxes only once.
	 */
	protected 	boolean		m_checkBoxesCreated;

	// Multi-chooser properties
	private		ChoiceType	m_lastSelection;
	
	private		ArrayList<ActionListener> m_actionListeners;


	public CheckBoxMultiChooser(ChoiceType[] choices) {
		this(Arrays.asList(choices));
	}

	public CheckBoxMultiChooser(ChoiceType[] choices, int numRows, int numCols) {
		this(Arrays.asList(choices),numRows, numCols);
	}

	public CheckBoxMultiChooser(Iterable<ChoiceType> choices) {
		this(choices,0,0);
	}

	/**
	 * Only records the choices and builds the widgets; no box exists yet. The map uses natural
	 * ordering, so ChoiceType must be Comparable, and a repeated choice is kept once.
	 */
	public CheckBoxMultiChooser(Iterable<ChoiceType> choices, int numRows, int numCols) {

		m_choices = new TreeMap<ChoiceType,ChoiceBox<ChoiceType>>();
		if (choices != null)
			for (ChoiceType c : choices) {
				m_choices.put(c, null); // don't create choice boxes until later
			}

		m_actionListeners = new ArrayList<ActionListener>();

		// 0 x 0 means a vertically scrolling flow, 1 x 0 a horizontally scrolling one,
		// anything else a plain grid
		if (numRows == 0 && numCols == 0) {
			m_layout = new FlowLayout(FlowLayout.LEADING);
			m_checkBoxPanel = new VerticalScrollableJPanel();
			m_checkBoxPanel.setPreferredSize(new Dimension(300, 300));
		} else if (numRows == 1 && numCols == 0) {
			m_layout = new FlowLayout(FlowLayout.LEFT);
			m_checkBoxPanel = new HorizontalScrollableJPanel();
			m_checkBoxPanel.setPreferredSize(new Dimension(500, 120));
		} else {
			// Any other pair goes to GridLayout, where a zero count for rows or columns lets the
			// other count decide.
			m_layout = new GridLayout(numRows, numCols);
			m_checkBoxPanel = new JPanel();
			m_checkBoxPanel.setPreferredSize(new Dimension(300, 300));
		}

		m_checkBoxPanel.setLayout(m_layout);
		m_checkBoxPanel.setBorder(LineBorder.createGrayLineBorder());

		m_checkBoxesCreated = false;

		// The button text doubles as the toggle state: while it reads Deselect All, the next click
		// clears every box.
		m_allButton = new JButton("Deselect All");
		m_allButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_allButton.getText().equals("Deselect All")) {
					m_allButton.setText("Select All");
					setSelectedAll(false);
					setDirty(true);
				} else { // Select All
					m_allButton.setText("Deselect All");
					// Select All first clears every box and then sets only the visible ones, so
					// hidden choices end up unselected.
					setSelectedAll(false);
					setSelected(true, null, true);
					setDirty(true);
				}
			}
		});
		m_removeButton = new JButton("Remove");
		m_removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelected();
				setDirty(true);
			}
		});
		
	}

	// Constructor with early creation of choice boxes
	public CheckBoxMultiChooser(ChoiceType[] choices, int numRows, int numCols, boolean forceCreate) {
		this(Arrays.asList(choices),numRows, numCols);
		if (forceCreate)
			createCheckBoxes();
	}
	
	// Returns the currently visible and selected choices
	public TreeSet<ChoiceType> getSelections() {
		return getChoicesSatisfying(true, true);
	}

	/**
	 * Needs m_checkBoxes, so it works only once createCheckBoxes has made the set. A choice whose
	 * map value is null (unknown, or known but without a box) gets a new box, already selected.
	 * One that already has a box is left alone and false comes back.
	 */
	public boolean addChoice(ChoiceType choice) {
		if (m_choices.get(choice) == null ) {
			final ChoiceBox<ChoiceType> box = createCheckBox(choice, true);
			box.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					// Records this choice as last selection, which notifies listeners only when it
					// differs, then keeps the toggle text consistent: unchecking a box while it
					// reads Deselect All switches it to Select All, and checking one while it
					// reads Select All switches it back.
					setLastSelection(choice);
					if (m_allButton.getText().equals("Deselect All") && !box.isSelected()) {
						m_allButton.setText("Select All");
					} else if ( m_allButton.getText().equals("Select All") && box.isSelected()) {
						m_allButton.setText("Deselect All");
					}
					setDirty(true);
				}   			
			}); 
			m_choices.put(choice, box); // Mapping choice objects to their checkbox
		
			m_checkBoxes.add(box);
			m_checkBoxPanel.add(box);
			return true;
		} else return false;
	}
	
	/**
	 * Drops the choice only from the map; its box stays in m_checkBoxes and in the panel, which
	 * removeSelected clears separately.
	 */
	public boolean removeChoice(ChoiceType choice) {
		if (m_choices.containsKey(choice)) {
			m_choices.remove(choice);
			return true;
		} else return false;
	}


	public void addChoices(Iterable<ChoiceType> choices) {	
		for (ChoiceType choice : choices) {
			addChoice(choice);
		}
		m_checkBoxPanel.repaint();
		resetSize();
	}

	/**
	 * An unknown choice, or one whose box has not been made yet, has a null map value and throws
	 * NoSuchElementException; the two setters below follow the same rule.
	 */
	public boolean isSelected(ChoiceType choice) {
		ChoiceBox<ChoiceType> box = m_choices.get(choice);
		if (box == null) throw new NoSuchElementException("ChoiceType "+choice+" is not a valid choice");
		return box.isSelected();
	}

	public void setSelected(ChoiceType choice, boolean state) {
		ChoiceBox<ChoiceType> box = m_choices.get(choice);
		if (box == null) throw new NoSuchElementException("ChoiceType "+choice+" is not a valid choice");
		box.setSelected(state);
	}
	
	public void setVisible(ChoiceType choice, boolean state) {
		ChoiceBox<ChoiceType> box = m_choices.get(choice);
		if (box == null) throw new NoSuchElementException("ChoiceType "+choice+" is not a valid choice");
		box.setVisible(state);
	}

	/**
	 *  Returns a copy of the set of choices.
	 */

	public TreeSet<ChoiceType> getChoices() {
		return new TreeSet<ChoiceType>(m_choices.keySet());
	}
	
	// Returns the choices matching the given states; a null state matches anything
	public TreeSet<ChoiceType> getChoicesSatisfying(Boolean visibleState, Boolean selectedState) {
		// Both filters are Boolean so null acts as a wildcard, e.g. (true, null) yields every
		// visible choice whatever its check state; the result follows the choices' natural
		// ordering.
		TreeSet<ChoiceType> results = new TreeSet<ChoiceType>();
		for (ChoiceBox<ChoiceType> box : getCheckBoxes()) {
			if ((selectedState == null || box.isSelected() == selectedState) &&
					(visibleState == null || box.isVisible() == visibleState)) {
				results.add(box.getChoice());
			}
		}
		return results;
	}

	// Selects the boxes whose positions lie between startIndex and endIndex, inclusive
	public void select(int startIndex, int endIndex) {
		// Positions follow the iteration order of m_checkBoxes and boxes outside the range keep
		// their state, e.g. select(1, 2) on four unchecked boxes checks only the second and third.
		TreeSet<ChoiceBox<ChoiceType>> boxes = getCheckBoxes();
		int index = 0;
		for (ChoiceBox<ChoiceType> b : boxes) {
			if (index >= startIndex && index <= endIndex) {
				b.setSelected(true);
			}
			index++;
		}
		
	}
	
	public int getSelectionIndex(ChoiceType choice) {
		TreeSet<ChoiceBox<ChoiceType>> boxes = getCheckBoxes();
		int index = 0;
		for (ChoiceBox<ChoiceType> b : boxes) {
			// Matches by reference, so an equal but distinct choice object gives -1.
			if (b.getChoice() == choice) {
				return index;
			}
			index++;
		}
		return -1;
	}
	
	public ChoiceType getChoice(int i) {
		TreeSet<ChoiceBox<ChoiceType>> boxes = getCheckBoxes();
		// Negative indices give null; larger ones wrap, e.g. with 5 boxes i = 7 becomes 2 and the
		// third choice is returned.
		if (i < 0 || boxes == null)
				return null;
		// Indices wrap around the number of boxes
		i = i % boxes.size();
		// Counts i down while walking the set and returns the choice of the box reached when it
		// hits zero.
		for (ChoiceBox<ChoiceType> box : getCheckBoxes()) {
			if (i-- == 0) return box.getChoice();
		}
		return null;
		
	}
	
	public int getSelectionIndex(ChoiceBox<ChoiceType> box) {
		TreeSet<ChoiceBox<ChoiceType>> boxes = getCheckBoxes();
		int index = 0;
		for (ChoiceBox<ChoiceType> b : boxes) {
			if (b.equals(box)) {
				return index;
			}
			index++;
		}
		return -1;
	}
	

	public TreeSet<ChoiceBox<ChoiceType>> getCheckBoxes() {
		return m_checkBoxes;
	}
	public TreeSet<ChoiceBox<ChoiceType>> getCheckBoxesSatisfying(Boolean visibleState, Boolean selectedState) {
		// The result set has no comparator, so it orders by ChoiceBox.compareTo, by default the
		// choices' strings; two boxes whose choices print the same keep only one entry.
		TreeSet<ChoiceBox<ChoiceType>> results = new TreeSet<ChoiceBox<ChoiceType>>();
		for (ChoiceBox<ChoiceType> box : getCheckBoxes()) {
			if ((selectedState == null || box.isSelected() == selectedState) &&
					(visibleState == null || box.isVisible() == visibleState)) {
				results.add(box);
			}
		}
		return results;
	}

	// Turn all on or off
	public void setSelectedAll(boolean state) {
		for (ChoiceBox<ChoiceType> box : getCheckBoxes()) {
			box.setSelected(state);
		}
	}

	public void showAll() {
		// Rebuilds the panel from the full box set, putting back boxes that showChoices took out,
		// then recomputes the preferred size.
		m_checkBoxPanel.removeAll();
		for (ChoiceBox<ChoiceType> box : getCheckBoxes()) {
			box.setVisible(true);
			m_checkBoxPanel.add(box);
		}
		m_checkBoxPanel.revalidate();
		resetSize();
	}
	public void setVisibleAll(boolean state) {
		// Only toggles visibility; unlike showAll it leaves the panel's children and preferred
		// size unchanged.
		for (ChoiceBox<ChoiceType> box : getCheckBoxes()) {
			box.setVisible(state);
		}
	}
	
	// Operations on everything satisfying both selected and visible properties.
	public void setVisible(Boolean nowVisible, Boolean nowSelected, boolean finalVisibleState) {
		// Matching boxes are gathered into a separate set first, e.g. (true, false, false) hides
		// every visible unchecked box.
		for (ChoiceBox<ChoiceType> box : getCheckBoxesSatisfying(nowVisible, nowSelected)) {
			box.setVisible(finalVisibleState);
		}
	}
	public void setSelected(Boolean nowVisible, Boolean nowSelected, boolean finalSelectedState) {
		for (ChoiceBox<ChoiceType> box : getCheckBoxesSatisfying(nowVisible, nowSelected)) {
			box.setSelected(finalSelectedState);
		}
	}
	
	
	public void setSelectedBoxes(Iterable<ChoiceBox<ChoiceType>> boxes, boolean state) {
		for (ChoiceBox<ChoiceType> box : boxes)
			box.setSelected(state);
	}

	
	public void setSelectedChoices(Iterable<ChoiceType> choices, boolean state) {
		for (ChoiceType choice : choices) {
			// Choices without a box are skipped rather than throwing.
			ChoiceBox<ChoiceType> box = m_choices.get(choice);
			if (box != null)
				box.setSelected(state);
		}
	}

	
	public void showChoices(Iterable<ChoiceType> choices, boolean state) {
		// Every box is hidden and taken out of the panel first, so unlisted choices stay hidden
		// and out of the layout while remaining in m_checkBoxes; listed ones get the given state.
		setVisibleAll(false);
		m_checkBoxPanel.removeAll();
		
		for (ChoiceType choice : choices) {
			ChoiceBox<ChoiceType> box = m_choices.get(choice);
			if (box != null) {
				box.setVisible(state);
				m_checkBoxPanel.add(box);
			}
		}
		m_checkBoxPanel.repaint();
		resetSize();
	}
	
	// Hook to decide the visibility of each choice
	// without regenerating checkboxes
	public static interface IVisibilityAssigner<ChoiceType> {
		boolean isVisible(ChoiceType type);
	}
	// Shows only the choices the assigner accepts.
	public void showChoices(IVisibilityAssigner<ChoiceType> va) {
		m_checkBoxPanel.removeAll();
		// Walks the box set, so the panel's child order follows m_checkBoxes rather than any order
		// of the assigner.
		for (ChoiceBox<ChoiceType> box : m_checkBoxes) {
			ChoiceType choice = box.getChoice();
			if (va.isVisible(choice)) {
				box.setVisible(true);
				m_checkBoxPanel.add(box);
			} else
				box.setVisible(false);
		}
		m_checkBoxPanel.repaint();
		resetSize(); 
	}

	/**
	 * Resets every map value to null so the next createCheckBoxes makes fresh boxes through
	 * addChoice; putting values under existing keys is not a structural change, so the key
	 * iteration is not disturbed.
	 */
	protected void removeCheckBoxes() {
		if (m_checkBoxes != null)
			m_checkBoxes.clear();
		m_checkBoxPanel.removeAll();
		for (ChoiceType choice : m_choices.keySet()) {
			m_choices.put(choice, null);
		}
		m_checkBoxesCreated = false;	
	}

	protected void setDefaultComparator() {
		m_defaultComparator = getNameBasedComparator();
	}

	/**
	 * Filled by setDefaultComparator just before createCheckBoxes builds the box set with it.
	 */
	protected Comparator<ChoiceBox<ChoiceType>> m_defaultComparator;
	public Comparator<ChoiceBox<ChoiceType>> getNameBasedComparator() {
		Comparator<ChoiceBox<ChoiceType>> c = new Comparator<ChoiceBox<ChoiceType>>() {
			public int compare(ChoiceBox<ChoiceType> o1, ChoiceBox<ChoiceType> o2) {
				return compareByName(o1, o2);
			}
		};
		return c;
	}

	// Orders by component name; boxes without a name sort last
	protected int compareByName(ChoiceBox<ChoiceType> o1, ChoiceBox<ChoiceType> o2) {
		// Names come from Component.getName and are first compared by reference. When both are the
		// same reference, as when neither box has a name, the same box gives 0 and any other gives
		// 1, so each unnamed box inserted into a TreeSet lands after those already there.
		if (o1.getName() == o2.getName()) {
			if (o1.equals(o2))
				return 0;
			else return 1;
		} else if (o1.getName() != null && o2.getName() != null)
			return (o1.getName().compareTo(o2.getName()));
		else if (o2.getName() != null)
			return -1;
		else return 1;
		
	}

	/**
	 * Expects every map value to be null, as after construction or removeCheckBoxes; addChoice
	 * skips a choice that still has a box, leaving it out of the new set. Clearing the last
	 * selection notifies listeners if one was set.
	 */
	protected void createCheckBoxes() {
		setDefaultComparator();
		m_checkBoxes = new TreeSet<ChoiceBox<ChoiceType>>(m_defaultComparator);	
		for (ChoiceType choice : m_choices.keySet()) {
			addChoice(choice);

		}
		m_checkBoxPanel.repaint();
		resetSize();
		setLastSelection(null);
		m_checkBoxesCreated = true;
	}

	public void setLastSelection(ChoiceType choice) {
		// Compared by reference; clicking the same box twice in a row notifies only once.
		if (m_lastSelection != choice) {
			m_lastSelection = choice;
			fireActionEvent();
		}
	}

	public boolean isAnySelected() {
		for (JCheckBox box : getCheckBoxes()) {
			if (box.isSelected())
				return true;
		}
		return false;
	}
	/**
	 * With no boxes the loop is skipped and true is returned.
	 */
	public boolean isAllSelected() {
		for (JCheckBox box : getCheckBoxes()) {
			if (!box.isSelected())
				return false;
		}
		return true;
	}

	public ChoiceType getLastSelection() {
		return m_lastSelection;
	}

	/**
	 * Listeners are called synchronously in the order they were added, each with an event whose
	 * source is this chooser.
	 */
	public void fireActionEvent() {	
		for (ActionListener listener : m_actionListeners) {
			listener.actionPerformed( 
					new ActionEvent (this, 0, "lastSelectionChanged"));
		}
	}

	public void addActionListener(ActionListener listener) {
		m_actionListeners.add(listener);
	}
	public void removeActionListener(ActionListener listener) {
		m_actionListeners.remove(listener);
	}
	
	/**
	 * Factory used by addChoice for every box; a subclass can return its own ChoiceBox here.
	 */
	protected ChoiceBox<ChoiceType> createCheckBox(ChoiceType choice, boolean selected) {
		return new ChoiceBox<ChoiceType>(choice, selected);
	}
	
	/**
	 * Discards the old boxes and their check states and builds new ones, all selected, which is
	 * why the toggle text goes back to Deselect All.
	 */
	public void resetChoices(Iterable<ChoiceType> choices) {
		removeCheckBoxes();
		m_choices = new TreeMap<ChoiceType,ChoiceBox<ChoiceType>>();
		for (ChoiceType choice : choices) {
			m_choices.put(choice, null);
		}
		createCheckBoxes();
		m_allButton.setText("Deselect All");
	}
	public void resetChoices(ChoiceType[] choices) {
		resetChoices(Arrays.asList(choices));
	}

	public JButton getButton() {
		return m_allButton;
	}

	public void resortCheckBoxes(Comparator<ChoiceBox<ChoiceType>> c) {
		// Copy into a new set so that the new comparator decides the order
		TreeSet<ChoiceBox<ChoiceType>> boxes = new TreeSet<ChoiceBox<ChoiceType>>(c);
		// If c returns 0 for two distinct boxes, only one survives in the new set and in the
		// panel.
		boxes.addAll(m_checkBoxes);
		m_checkBoxPanel.removeAll();
		m_checkBoxes = boxes;
		for (ChoiceBox<ChoiceType> box : m_checkBoxes) {
			m_checkBoxPanel.add(box);
		}
		m_checkBoxPanel.revalidate();
	}

	/**
	 * forceCreate throws away the existing boxes and their states before rebuilding; otherwise the
	 * boxes are built only on the first call.
	 */
	public JPanel getCheckBoxPanel(boolean forceCreate) {
		if (forceCreate) {
			removeCheckBoxes();
		}
		if (!m_checkBoxesCreated) 
			createCheckBoxes();
		return m_checkBoxPanel;
	}
	public JScrollPane getScrollingPanel(boolean forceCreate) {
		// A new scroll pane with its resize listener is made on the first call or when forced;
		// later calls return the cached one.
		if (forceCreate || m_scrollPane == null) {
			getCheckBoxPanel(forceCreate);
			m_scrollPane = new JScrollPane(m_checkBoxPanel);
			m_scrollPane.setAutoscrolls(true);
			if (m_checkBoxPanel instanceof VerticalScrollableJPanel) {
				m_scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				// The width of the scroll pane is not known until it is laid out in a parent
				// container, so this resize listener restricts the preferred size of the
				// contained panel to the visible width.
				m_scrollPane.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						// e.g. a 320-pixel-wide pane with a 15-pixel scroll bar gives 305.
						int desiredWidth = m_scrollPane.getWidth() - m_scrollPane.getVerticalScrollBar().getWidth();
						if (m_checkBoxPanel.getComponents().length > 0) {
							((VerticalScrollableJPanel) m_checkBoxPanel).restrictPreferredSizeToWidth(desiredWidth);
						}
						m_scrollPane.revalidate();
					}
				});
			} else if (m_checkBoxPanel instanceof HorizontalScrollableJPanel) {
				m_scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
				// The height of the scroll pane is not known until it is laid out in a parent
				// container, so this resize listener restricts the preferred size of the
				// contained panel to the visible height.
				m_scrollPane.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						int desiredHeight = m_scrollPane.getHeight() - m_scrollPane.getHorizontalScrollBar().getHeight();
						if (m_checkBoxPanel.getComponents().length > 0) {
							((HorizontalScrollableJPanel) m_checkBoxPanel).restrictPreferredSizeToHeight(desiredHeight);
						}
						m_scrollPane.revalidate();
					}
				});
			}
		}
		return m_scrollPane;
	}

	// Removes all selected choices; used by the remove button
	public void removeSelected() {
		// Nothing to do before the boxes exist or when the set is empty.
		if (m_checkBoxes == null || m_checkBoxes.size() == 0) {
			return;
		}
		Iterator it = m_checkBoxes.iterator();
		while (it.hasNext()) {
			ChoiceBox<ChoiceType> box = (ChoiceBox<ChoiceType>) it.next();
			if (box.isSelected()) {
				removeChoice(box.getChoice());
				// Removing through the iterator instead of the set avoids a
				// ConcurrentModificationException during the walk; the panel's preferred size is
				// not recomputed afterwards.
				it.remove();
				m_checkBoxPanel.remove(box);
			}
		}
		m_checkBoxPanel.repaint();
	} 

	/**
	 * Set by both buttons and every box click; nothing in this class clears it, so a caller resets
	 * it once it has used the change.
	 */
	private boolean m_dirty = false;
	public void setDirty(boolean b) {
		m_dirty = b;
	}

	public boolean isDirty() {
		return m_dirty;
	}
	
	/**
	 * Estimates the panel's preferred size from the first box's preferred size, taking every box
	 * to be that size; an empty panel keeps its current size.
	 */
	protected void resetSize() {
		int width = 0;
		int height = 0;
		int numcols = 1;
		int numrows = 1;
		int hGap = 0;
		int vGap = 0;
		Component[] boxes = m_checkBoxPanel.getComponents();
		if (boxes == null || boxes.length == 0) return;

		if (m_checkBoxPanel.getLayout() instanceof GridLayout) {
			GridLayout grid = (GridLayout) m_checkBoxPanel.getLayout();
			numcols = grid.getColumns();
			// A grid given only rows derives its columns by rounding up, e.g. 3 rows and 7 boxes
			// give (7 + 2) / 3 = 3 columns, then 7 / 3 = 2 rows.
			if (numcols == 0)
				numcols = (boxes.length + grid.getRows() - 1) / grid.getRows();
			hGap = grid.getHgap();
			vGap = grid.getVgap();
			numrows = Math.max(1, boxes.length/numcols);
			width += (boxes[0].getPreferredSize().width + hGap )* numcols + hGap;
			height =(boxes[0].getPreferredSize().height + vGap )* numrows + vGap;
		} else if (m_checkBoxPanel.getLayout() instanceof FlowLayout) {
			FlowLayout fl = (FlowLayout) m_checkBoxPanel.getLayout();
			hGap = fl.getHgap();
			vGap = fl.getVgap();
			if (m_checkBoxPanel instanceof HorizontalScrollableJPanel) {
				numrows = 1;
				numcols = boxes.length;
				// Every box sits on one row, with 100 extra pixels of width.
				width += (boxes[0].getPreferredSize().width + hGap )* numcols + hGap + 100;
				height =(boxes[0].getPreferredSize().height + vGap )* numrows + vGap;
			} else { // vertically scrolling flow layout
				// Fits as many box widths as the current preferred width allows, e.g. width 300,
				// boxes 95 wide and FlowLayout's default gap of 5 give 300 / 100 = 3 columns; 7
				// boxes then need 3 rows and a width of 100 * 3 + 5 = 305.
				numcols = Math.max(1, m_checkBoxPanel.getPreferredSize().width/(boxes[0].getPreferredSize().width + fl.getHgap()));
				// Rounded up, so a partial last row is counted.
				numrows = Math.max(1, (boxes.length + numcols - 1)/numcols);
				width += (boxes[0].getPreferredSize().width + hGap )* numcols + hGap;
				height =(boxes[0].getPreferredSize().height + vGap )* numrows + vGap;
			}
		}
		m_checkBoxPanel.setPreferredSize(new Dimension(width,height));
		m_checkBoxPanel.revalidate();
	}
	
	public JButton getRemoveButton() {
		return m_removeButton;
	}
}
