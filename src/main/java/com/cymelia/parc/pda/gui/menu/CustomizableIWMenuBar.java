package com.cymelia.parc.pda.gui.menu;

import com.objectspace.jgl.SList;
import com.objectspace.jgl.Stack;
import com.cymelia.parc.pda.gui.ChainListener.ChainableMenuListener;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.customizer.IMRUHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.border.LineBorder;

/**
 * Base class for menu bars for customizing.
 */
public class CustomizableIWMenuBar
 extends JMenuBar
{
	// Constants -------------------------------------------------------------------------------
	public static final Color m_default_menu_bg_color = new Color(212, 208, 200);
	
	public CustomizableIWMenuBar(IInteractionWindow iInteractionWindow)
	{
		super();
		m_iInteractionWindow = iInteractionWindow;
	}

	public void addMenu(String str_menuName, char c_mnemonic, SList sl_newMenuItems)
	{
		addMenu(str_menuName, c_mnemonic, sl_newMenuItems, m_default_menu_bg_color);
	}
	
	/**
	 * Creates the menu, or merges the items into an existing menu with exactly the same name.
	 * Entries that are not JMenuItems, such as separators, are added as plain components. The
	 * background colour is applied in both cases.
	 */
	public void addMenu(String str_menuName, char c_mnemonic, SList sl_newMenuItems, Color bg_color)
	{
		JMenu existingMenu = getNamedMenu(str_menuName);
		JMenu helpMenu     = getNamedMenu("Help");
		
		if (existingMenu == null)
		{
			// Help is taken out and added back after the new menu so it stays the rightmost menu.
			// It also takes the new background colour.
			if (helpMenu != null)
				remove(helpMenu);	// hack to make sure that the Help menu (if any) is the last menu
			
			// Create and add a new menu
			JMenu newMenu = new JMenu(str_menuName);
			newMenu.setBackground(bg_color);
			newMenu.setMnemonic(c_mnemonic);
			for (Enumeration enumerator = sl_newMenuItems.elements();
				 enumerator.hasMoreElements();
				 )
			{
				Object item = enumerator.nextElement();
				if (item instanceof JMenuItem)
					newMenu.add((JMenuItem) item);
				else
					newMenu.add((Component) item);
			}
						
			// Each newly created Edit menu gets a fresh chained listener that updates paste
			// enabling when the menu opens. getEditMenuListener returns the latest one.
			if (str_menuName.equalsIgnoreCase("Edit"))
			{
				m_editMenuListener= new ChainableMenuListener(null);
				m_editMenuListener.prependBeforeListener(new EditMenuPasteEnableListener(m_iInteractionWindow));
				newMenu.addMenuListener(m_editMenuListener);
			}
			
			add(newMenu);
			if (helpMenu != null)
			{
				add(helpMenu);	// hack to make sure the Help menu is the last menu
				helpMenu.setBackground(bg_color);
			}
			revalidate();
		}
		else
		{
			// Put the menu items into the existing menu for customization
			mergeMenu(existingMenu, sl_newMenuItems);
			existingMenu.setBackground(bg_color);
		}
	}

	public void addLabel(String label_string, Color bg_color, Color fg_color)
	{
		JLabel label = new JLabel(label_string);
		// A JLabel paints no background unless it is opaque, so giving it a background colour also
		// makes it opaque. The foreground colour also draws the border. A null colour leaves the
		// default.
		if (bg_color != null)
		{
			label.setBackground(bg_color);
			label.setOpaque(true);
		}
		if (fg_color != null)
		{
			label.setForeground(fg_color);
			label.setBorder(new LineBorder(fg_color));
		}
		add(label);
		revalidate();
	}

	public void removeLabel(String label_string)
	{
		JLabel existing_label = getNamedLabel(label_string);
		if (existing_label != null)
			remove(existing_label);
	}

	public void removeMenu(String str_menuName, SList sl_menuItems)
	{
		JMenu existingMenu = getNamedMenu(str_menuName);

		if (existingMenu == null)
			return; // this menu does not exist
		
		// Take the customized menu items back out of the existing menu
		cullMenu(existingMenu, sl_menuItems);
	}

	public void addButton(JButton button, Color bg_color, Color fg_color)
	{
		// Same colour rules as addLabel.
		if (bg_color != null)
		{
			button.setBackground(bg_color);
			button.setOpaque(true);
		}
		if (fg_color != null)
		{
			button.setForeground(fg_color);
			button.setBorder(new LineBorder(fg_color));
		}
		add(button);
		revalidate();
	}

	public void removeButton(JButton button)
	{
		remove(button);
	}

	/**
	 * Undoes mergeMenu. Items are matched by text, and separators in the list are skipped.
	 * Leftover separators are then tidied, and a menu left with no real items is removed from the
	 * bar.
	 */
	protected void cullMenu(JMenu existingMenu, SList sl_menuItems)
	{
		for (Enumeration enumerator = sl_menuItems.elements();
			 enumerator.hasMoreElements();
			 )
		{
			Object item = enumerator.nextElement();
			if (!(item instanceof JMenuItem))
			{
				//?? item is skipped - currently separators are assumed to be in the original menu
				//?? a less restrictive approach is to insert separators in the interior of the menu
				//?? and strip off any leading or trailing separators then.
				continue;
			}
			
			JMenuItem removeMenuItem = (JMenuItem) item;
			int       i_existingMenuItemIndex = getNamedMenuItemIndex(existingMenu, removeMenuItem.getText());
			if (i_existingMenuItemIndex < 0)
				continue;

			cullMenuItem(existingMenu, i_existingMenuItemIndex, removeMenuItem);
		}
		consolodateSeparators(existingMenu);
		
		// Remove the entire menu if it only has separators - no menu items
		if (onlySeparators(existingMenu))
		{
			remove(existingMenu);
			revalidate();				
		}		
	}

	protected void cullMenuItem(JMenu existingMenu, int i_existingMenuItemIndex, JMenuItem removeMenuItem)
	{
		// The item is still showing, so the item it overrode, if any, takes back its slot.
		if (removeMenuItem ==  existingMenu.getItem(i_existingMenuItemIndex))
		{
			JMenuItem oldMenuItem = pop(removeMenuItem);
			if (oldMenuItem == null)
			{
				existingMenu.remove(removeMenuItem);
				return;
			}

			// Insert before removing, so the restored item lands at the same index.
			existingMenu.insert(oldMenuItem, i_existingMenuItemIndex);
			existingMenu.remove(removeMenuItem);
			return;
		}
		
		// The item is hidden under whatever now shows with that text. Taking it out of that
		// history stops it from being restored later.
		if (m_itemsStacks == null)
			return;
		
		Stack history = (Stack) m_itemsStacks.get(existingMenu.getItem(i_existingMenuItemIndex)); 
		if (history == null)
			return;

		removeFromStack(history, removeMenuItem);

		if (history.isEmpty())	// nothing left to restore
			m_itemsStacks.remove(existingMenu.getItem(i_existingMenuItemIndex));
	}

	/**
	 * Removes the first identical (==) object and keeps the rest in order. If the object is
	 * absent, the stack ends up unchanged. Example: bottom-to-top [A, B, C] without B gives [A,
	 * C].
	 */
	public void removeFromStack(Stack aStack, Object itemToRemove)
	{
		Stack auxStack = new Stack();
		Object item;
		
		while(!aStack.isEmpty())
		{
			item = aStack.pop();
			if (item == itemToRemove)
				break;
			
			auxStack.push(item);
		}
		
		while(!auxStack.isEmpty())
		{
			aStack.push(auxStack.pop());
		}
	}
	
	/**
	 * Separators come back as null from getItem. Scanning downward keeps the indices still to be
	 * visited valid after a removal. Example: [A, sep, sep, B] becomes [A, sep, B].
	 */
	protected void consolodateSeparators(JMenu aMenu)
	{
		int i_start;
		if (aMenu.getText().equalsIgnoreCase("File"))
		{
			i_start = aMenu.getItemCount() - 4;	// keep the 4 fixed menu items
		} 
		else
		{
			i_start = aMenu.getItemCount() - 1;
		}
		
		// Strip out redundant separators
		for (int i=i_start; i>=0; i--)
		{
			if ((aMenu.getItem(i) == null) &&
				((i == 0) || (aMenu.getItem(i-1) == null))
			   )
			{
				aMenu.remove(i);
			}
		}		
		
		// Strip out leading separators
		if ((aMenu.getItemCount() > 0) &&
			(aMenu.getItem(0) == null)
		   )
		{
			aMenu.remove(0);
		}		

		// Strip out trailing separators
		if ((aMenu.getItemCount() > 0) &&
			(aMenu.getItem(aMenu.getItemCount() - 1) == null)
		   )
		{
			aMenu.remove(aMenu.getItemCount() - 1);
		}		
	}

	/**
	 * An empty menu also counts as only separators.
	 */
	protected boolean onlySeparators(JMenu aMenu)
	{
		for (int i=0; i<aMenu.getItemCount(); i++)
		{
			if (aMenu.getItem(i) instanceof JMenuItem)
				return false;
		}
		return true;
	}

	/**
	 * A non-item entry starts a new group with a separator. An item whose text matches an existing
	 * item replaces it in place, and the replaced item is remembered for cullMenu. Other items are
	 * appended, or in File placed ahead of the trailing fixed group.
	 */
	protected void mergeMenu(JMenu existingMenu, SList sl_menuItems)
	{
		for (Enumeration enumerator = sl_menuItems.elements();
			 enumerator.hasMoreElements();
			 )
		{
			Object item = enumerator.nextElement();
			if (!(item instanceof JMenuItem))
			{
				// We are starting a new set of menu items
				if (existingMenu.getText().equalsIgnoreCase("File"))
				{
					// Keep the fixed trailing items of the file menu last
					existingMenu.insertSeparator(getSecondToLastSeparatorIndex(existingMenu));	
				} 
				else
				{
					existingMenu.addSeparator();
				}
				continue;
			}
			
			JMenuItem newMenuItem = (JMenuItem) item;
			int       i_existingMenuItemIndex = getNamedMenuItemIndex(existingMenu, newMenuItem.getText());
			if (i_existingMenuItemIndex < 0)
			{
				if (existingMenu.getText().equalsIgnoreCase("File"))
				{
					// Keep the fixed trailing items of the file menu last
					existingMenu.insert(newMenuItem, getSecondToLastSeparatorIndex(existingMenu));	
				} 
				else
				{
					existingMenu.add(newMenuItem);
				}
			}
			else
				overrideMenuItem(existingMenu, i_existingMenuItemIndex, newMenuItem);
		}		
	}
	
	/**
	 * Returns the index of the second separator counted from the end, or 0 if there are fewer than
	 * two. Example: [Open, sep, New, sep, Exit] gives 1, so an insert lands just before that
	 * separator. With 0, inserts go to the top.
	 */
	protected int getSecondToLastSeparatorIndex(JMenu aMenu)
	{
		int i_numSep = 0;
		
		for (int i=aMenu.getItemCount() - 1; i>=0; i--)
		{
			if (aMenu.getItem(i) == null)
				i_numSep++;
			if (i_numSep >= 2)
				return i;
		}
		return 0;
	}

	/** 
	 * Override an existing menu item.
	 * 
	 * @param i_existingMenuItemIndex     index of the menu item to be replaced in the menu
	 * @param newMenuItem                 new menu item
	 */
	protected void overrideMenuItem(JMenu existingMenu, int i_existingMenuItemIndex, JMenuItem newMenuItem)
	{
		// History is recorded before the swap. The new item is inserted first so it takes the old
		// item's index.
		JMenuItem existingMenuItem = existingMenu.getItem(i_existingMenuItemIndex);
		push(newMenuItem, existingMenuItem);

		existingMenu.insert(newMenuItem, i_existingMenuItemIndex);
		existingMenu.remove(existingMenuItem);		
	}

	/**
	 * Get a named menu.
	 * @param str_menuText  the text string that labels the menu
	 * @return              the menu or null if there is no such menu
	 */
	public JMenu getNamedMenu(String str_menuText)
	{
		// The match is exact and case-sensitive. The scan covers every component on the bar, so
		// labels and buttons are passed over by type. The first match wins.
		for (int i=0; i<getMenuCount(); i++)
		{
			JComponent component = (JComponent) getComponent(i);
			if (component instanceof JMenu)
			{
				JMenu aMenu = (JMenu) component;
				if (aMenu.getText().equals(str_menuText))
					return aMenu;
			}
		}
		return null;
	}

	/**
	 * Get a named label.
	 * @param str_label_text  the text string that labels the label
	 * @return              the label or null if there is no such label
	 */
	public JLabel getNamedLabel(String str_label_text)
	{
		for (int i=0; i<getMenuCount(); i++)
		{
			JComponent component = (JComponent) getComponent(i);
			if (component instanceof JLabel)
			{
				JLabel a_label = (JLabel) component;
				if (a_label.getText().equals(str_label_text))
					return a_label;
			}
		}
		return null;
	}
	
	/**
	 * Determine if a menu has a named menu item.
	 * @param theMenu           the menu to be searched
	 * @param str_menuItemText  the text string that labels the menu item
	 * @return                  the index of the menu item in the menu or -1 if there is no such menu item
	 */
	public int getNamedMenuItemIndex(JMenu theMenu, String str_menuItemText)
	{
		// Separators are skipped, and the first item with equal text wins.
		if (str_menuItemText == null)
			return -1;
		
		for (int i=0; i<theMenu.getItemCount(); i++)
		{
			JMenuItem aMenuItem = theMenu.getItem(i);
			if ((aMenuItem != null) &&
				aMenuItem.getText().equals(str_menuItemText)
			   )
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Remember menu items that override or are overriden. This is used to support removal of menu items
	 * when menu customization is no longer needed.
	 */
	protected void push(JMenuItem newItem, JMenuItem oldItem)
	{
		// m_itemsStacks maps the item now showing to a stack of the items it hides, newest on top.
		// Example: B overriding A gives {B:[A]}. C then overriding B moves that stack to give
		// {C:[A, B]}.
		if (m_itemsStacks == null)
			m_itemsStacks = new Hashtable();
		
		Stack history = (Stack) m_itemsStacks.get(oldItem);
		if (history == null)
		{
			history = new Stack();

			history.push(oldItem);
			m_itemsStacks.put(newItem, history);
			return;
		}

		history.push(oldItem);
		m_itemsStacks.remove(oldItem);
		m_itemsStacks.put(newItem, history);
	}
	
	protected JMenuItem pop(JMenuItem newItem)
	{
		// Reverses one push: newItem's entry is dropped and the rest of its stack is re-keyed
		// under the restored item. Continuing the example, pop(C) returns B and leaves {B:[A]}.
		// Returns null when nothing was overridden.
		if (m_itemsStacks == null)
			return null;
		
		Stack history = (Stack) m_itemsStacks.get(newItem); 
		if (history == null)
			return null;

		if (history.isEmpty())
		{
			m_itemsStacks.remove(newItem);
			return null;
		}

		JMenuItem oldItem = (JMenuItem) history.pop();
		m_itemsStacks.remove(newItem);
		
		if (history.isEmpty())
			m_itemsStacks.remove(oldItem);
		else
			m_itemsStacks.put(oldItem, history);

		return oldItem;				
	}

	// ------------------------------------------------------------------------------------------------
	// Indicating clipboard has contents
	
	protected SList m_menuItems_ClipBufferHasContent = new SList();
	
	/**
	 * Add an indicator of whether the clipboard has content that can be pasted.
	 * @param contentItem the item to be enabled when clipboard has contents
	 */
	public void addIndicateClipBufferHasContentItem(JMenuItem contentItem)
	{
		m_menuItems_ClipBufferHasContent.add(contentItem);
	}

	public void removeIndicateClipBufferHasContentItem(JMenuItem contentItem)
	{
		m_menuItems_ClipBufferHasContent.remove(contentItem);
	}

	public void indicateEnablePaste(boolean b_enable)
	{
		// Enables or disables every registered item together.
		for (Enumeration enumerator = m_menuItems_ClipBufferHasContent.elements();
			 enumerator.hasMoreElements();
			 )
		{
			JMenuItem content_item = (JMenuItem) enumerator.nextElement();
			content_item.setEnabled(b_enable);
		}			
	}
	
	// ------------------------------------------------------------------------------------------------
	// Indicating selections exist for editing

	protected SList m_menuItems_SelectionsExist = new SList();
	
	/**
	 * Add an indicator of whether selections exist.
	 * @param selectionItem the item to be enabled when selections exist
	 */
	public void addIndicateSelectionsExistItem(JMenuItem selectionItem)
	{
		m_menuItems_SelectionsExist.add(selectionItem);
	}

	public void removeIndicateSelectionsExistItem(JMenuItem selectionItem)
	{
		m_menuItems_SelectionsExist.remove(selectionItem);
	}

	public void indicateSelectionsExist(boolean b_exist)
	{
		for (Enumeration enumerator = m_menuItems_SelectionsExist.elements();
			 enumerator.hasMoreElements();
			 )
		{
			JMenuItem menu_item = (JMenuItem) enumerator.nextElement();
			menu_item.setEnabled(b_exist);
		}			
	}
	
	
	// ------------------------------------------------------------------------------------------------
	// Adding and accessing MRU files
	
	protected SList                m_MRUHandlers = new SList();
	
	public void addMRUHandler(IMRUHandler mruHandler)
	{
		// The newest handler goes to the front, and the MRU methods use only the front handler.
		// Removing it falls back to the handler added before it.
		m_MRUHandlers.pushFront(mruHandler);
	}
	
	public void removeMRUHandler(IMRUHandler mruHandler)
	{
		m_MRUHandlers.remove(mruHandler);
	}
	
	/** Add an MRU file through the most recently added MRU handler.
	 * @param str_filename  MRU file to be added
	 * @param listener      listener that handles opening the file
	 */
	public void addMRUFile(String str_filename, ActionListener listener)
	{
		if (! m_MRUHandlers.isEmpty())
			((IMRUHandler) m_MRUHandlers.at(0)).addMRUFile(str_filename, listener);		
	}
	
	/**
	 * Clear out the list of MRU files.
	 */
	public void clearMRUFiles()
	{
		if (! m_MRUHandlers.isEmpty())
			((IMRUHandler) m_MRUHandlers.at(0)).clearMRUFiles();
	}

	/**
	 * Get an SList of MRU files.
	 * @return an SList of MRU files, empty if there is no MRU handler
	 */
	public SList getMRUFiles()
	{
		// With no handler, a new empty list is returned rather than null.
		if (m_MRUHandlers.isEmpty())
			return new SList();

		return ((IMRUHandler) m_MRUHandlers.at(0)).getMRUFiles();
	}

	// ------------------------------------------------------------------------------------------------
	// Customized menus
	
	public ChainableMenuListener getEditMenuListener()
	{
		return m_editMenuListener;
	}
	
	// ------------------------------------------------------------------------------------------------
	// Indicating view persistence
	
	protected SList m_menuItems_ViewPersist = new SList();
	
	/**
	 * Add an indicator of whether the view persists.
	 * @param persistItem the item to be selected when the view persists
	 */
	public void addIndicateViewPersistItem(JMenuItem persistItem)
	{
		m_menuItems_ViewPersist.add(persistItem);
	}

	public void removeIndicateViewPersistItem(JMenuItem persistItem)
	{
		m_menuItems_ViewPersist.remove(persistItem);
	}

	public void indicateViewPersist(boolean b_viewAdds)
	{
		// Sets the check state of each registered item, not its enabled state.
		for (Enumeration enumerator = m_menuItems_ViewPersist.elements();
			 enumerator.hasMoreElements();
			 )
		{
			JMenuItem rdfAddsItem = (JMenuItem) enumerator.nextElement();
			rdfAddsItem.setSelected(b_viewAdds);
		}			
	}

	// ------------------------------------------------------------------------------------------------
	// Indicating use of toString() variables for shell input
	
	protected SList m_menuItems_ToStringVars    = new SList();
	
	/**
	 * Add an indicator of whether toString() variables are used for shell input.
	 * @param toStringItem the item to be selected when toString() variables are used
	 */
	public void addIndicateToStringVarsItem(JMenuItem toStringItem)
	{
		m_menuItems_ToStringVars.add(toStringItem);
	}

	public void removeIndicateToStringVarsItem(JMenuItem toStringItem)
	{
		m_menuItems_ToStringVars.remove(toStringItem);
	}

	public void indicateToStringVars(boolean b_toString)
	{
		for (Enumeration enumerator = m_menuItems_ToStringVars.elements();
			 enumerator.hasMoreElements();
			 )
		{
			JMenuItem rdfAddsItem = (JMenuItem) enumerator.nextElement();
			rdfAddsItem.setSelected(b_toString);
		}			
	}

	// ------------------------------------------------------------------------------------------------
	// Indicating shell variables should be saved
	
	protected SList m_menuItems_SaveVars        = new SList();
	
	/**
	 * Add an indicator of whether shell variables should be saved.
	 * @param saveVarsItem the item to be toggled.
	 */
	public void addIndicateSaveVarsItem(JMenuItem saveVarsItem)
	{
		m_menuItems_SaveVars.add(saveVarsItem);
	}
	
	public void removeIndicateSaveVarsItem(JMenuItem saveVarsItem)
	{
		m_menuItems_SaveVars.remove(saveVarsItem);
	}

	public void indicateSaveShellVars(boolean b_saveVars)
	{
		for (Enumeration enumerator = m_menuItems_SaveVars.elements();
			 enumerator.hasMoreElements();
			 )
		{
			JMenuItem rdfAddsItem = (JMenuItem) enumerator.nextElement();
			rdfAddsItem.setSelected(b_saveVars);
		}			
	}

	// ------------------------------------------------------------------------------------------------
	// Indicating system I/O should be sent to the console
	
	protected SList m_menuItems_SysIO        = new SList();
	
	/**
	 * Add an indicator of whether system I/O should be sent to the console.
	 * @param sysIOItem the item to be toggled.
	 */
	public void addIndicateSysIOItem(JMenuItem sysIOItem)
	{
		m_menuItems_SysIO.add(sysIOItem);
	}
	
	public void removeIndicateSysIOItem(JMenuItem sysIOItem)
	{
		m_menuItems_SysIO.remove(sysIOItem);
	}

	public void indicateSysIOtoConsole(boolean b_toConsole)
	{
		for (Enumeration enumerator = m_menuItems_SysIO.elements();
			 enumerator.hasMoreElements();
			 )
		{
			JMenuItem rdfAddsItem = (JMenuItem) enumerator.nextElement();
			rdfAddsItem.setSelected(b_toConsole);
		}			
	}

	// ------------------------------------------------------------------------------------------------
	// Indicating whether or not selections are being inspected
	
	protected SList m_menuItems_InspectSelection        = new SList();
	
	/**
	 * Add an indicator of whether selections are being inspected.
	 * @param saveVarsItem the item to be toggled.
	 */
	public void addIndicateInspectSelectionItem(JMenuItem saveVarsItem)
	{
		m_menuItems_InspectSelection.add(saveVarsItem);
	}
	
	public void removeIndicateInspectSelectionItem(JMenuItem saveVarsItem)
	{
		m_menuItems_InspectSelection.remove(saveVarsItem);
	}
	
	public void indicateInspectingSelections(boolean b_inspectingSelections)
	{
		for (Enumeration enumerator = m_menuItems_InspectSelection.elements();
			 enumerator.hasMoreElements();
			 )
		{
			JMenuItem rdfAddsItem = (JMenuItem) enumerator.nextElement();
			rdfAddsItem.setSelected(b_inspectingSelections);
		}			
	}
	
	// Private instance variables
	private IInteractionWindow   m_iInteractionWindow;
	/**
	 * Created lazily by push. Null means no item has been overridden yet.
	 */
	private Hashtable            m_itemsStacks = null;
	private ChainableMenuListener m_editMenuListener;
}
