/*
 * Two-list chooser panel: the given items fill the source list, the target list starts empty, and
 * add and remove buttons sit between them. The panel listens to selection changes in both lists
 * and enables each button only while its own list has a selection.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListChooser<T> extends JPanel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
   /**
    * Source list, filled from the constructor's collection.
    */
   JList m_fromList = new JList();
   /**
    * Target list, which starts empty.
    */
   JList m_toList = new JList();
   JButton m_addButton;
   JButton m_removeButton;

   public ListChooser(Collection<T> itemList) {
       super(new BorderLayout());
       // Both lists go through createList, which makes this panel their selection listener.
       JScrollPane fromListPane = createList(itemList, m_fromList);
       JScrollPane toListPane = createList(new Vector<T>(), m_toList);
       
       // BEFORE_LINE_BEGINS and AFTER_LINE_ENDS follow the component orientation, so in a
       // left-to-right layout the source list is on the left and the target list on the right.
       add(fromListPane, BorderLayout.BEFORE_LINE_BEGINS);
       add(toListPane, BorderLayout.AFTER_LINE_ENDS);
       
       JPanel buttonPanel = new JPanel(new BorderLayout());
       m_addButton = new JButton("add");
       m_removeButton = new JButton("remove");
       // createList has already selected index 0 if the list has items, so Add starts enabled for
       // a non-empty collection, and Remove starts disabled because the target list is empty.
       m_addButton.setEnabled(m_fromList.getSelectedIndex() != -1);
       m_removeButton.setEnabled(m_toList.getSelectedIndex() != -1);
       buttonPanel.add(m_addButton, BorderLayout.PAGE_START);
       buttonPanel.add(m_removeButton, BorderLayout.PAGE_END);
       
       add(buttonPanel, BorderLayout.CENTER);
   }

   /**
    * Fills list from itemList in iteration order, allows multiple selections and wraps the list in
    * a scroll pane with a 250x80 preferred size. JList ignores setSelectedIndex(0) on an empty
    * model, so the selection stays at -1.
    */
   private JScrollPane createList(Collection<T> itemList, JList list) {
 	   list.addListSelectionListener(this);
       
       // fill with stuff
       DefaultListModel listModel = new DefaultListModel();
       for (T item : itemList) {
    	   listModel.addElement(item);
       }
       list.setModel(listModel);
       list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
       list.setSelectedIndex(0);
       list.setVisibleRowCount(10);
       list.setLayoutOrientation(JList.VERTICAL);
       
       JScrollPane listScroller = new JScrollPane(list);
       listScroller.setPreferredSize(new Dimension(250, 80));
       return listScroller;
   }
   
   /**
    * getSelectedIndex returns the lowest selected index, or -1 when nothing is selected, so a
    * button is enabled while at least one row of its list is selected. Each event changes only the
    * button of the list that fired it.
    */
   public void valueChanged(ListSelectionEvent e) {
	   // selection events can arrive while the lists are filled, before the buttons exist
	   if (m_addButton == null || m_removeButton == null) return;
	   if (e.getSource() == m_fromList) {
		   if (m_fromList.getSelectedIndex() == -1) {
		       m_addButton.setEnabled(false);
		   } else {
		       m_addButton.setEnabled(true);
		   }
	   }
	   if (e.getSource() == m_toList) {
		   if (m_toList.getSelectedIndex() == -1) {
		       m_removeButton.setEnabled(false);
		   } else {
		       m_removeButton.setEnabled(true);
		   }
	   }

   }

   /**
    * Create the GUI and show it.  For thread safety,
    * this method should be invoked from the
    * event-dispatching thread.
    */
   private static void createAndShowGUI(Collection<String> l) {
       //Create and set up the window.
       JFrame frame = new JFrame("ListDemo");
       frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
       
       //Create and set up the content pane.
       JComponent newContentPane = new ListChooser<String>(l);
       newContentPane.setOpaque(true); //content panes must be opaque
       frame.setContentPane(newContentPane);
       
       //Display the window.
       frame.pack();
       frame.setVisible(true);
   }

   public static void main(String[] args) {
       //Schedule a job for the event-dispatching thread:
       //creating and showing this application's GUI.
       SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               // An empty collection shows two empty lists with both buttons disabled.
               createAndShowGUI(new Vector<String>());
           }
       });
   }
}
