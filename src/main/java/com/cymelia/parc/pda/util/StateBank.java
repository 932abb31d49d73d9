/*
 * Snapshots lists of objects so they can be restored later: Deposit asks the IBankTeller for each
 * element's state and files element/state pairs under a new integer cookie, and Withdraw passes
 * those pairs back to the teller to rebuild the objects. Each cookie works once, since Withdraw
 * and Forget both drop its entry.
 */
package com.cymelia.parc.pda.util;

import com.objectspace.jgl.DList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * StateBank is a class that is useful for redoing and undoing operations
 */
public class StateBank implements Serializable
{
	public StateBank (IBankTeller teller)
	{
		m_teller = teller;
	}
	
	public int Deposit(DList  dl_objects)
	{
		if (dl_objects != null && !dl_objects.isEmpty()) {
			// Flat array of pairs: even slots hold the elements and odd slots their states, so a
			// 3-element list gives 6 slots.
			Object[] stateArray = new Object[dl_objects.size() * 2];
			int i_index = 0;
			for (Enumeration enumerator = dl_objects.elements(); enumerator.hasMoreElements();) {
				Object o_element = enumerator.nextElement();
				stateArray[i_index++] = o_element;
				Object o_state = m_teller.Deposit(o_element);
				stateArray[i_index++] = o_state;
			}
			Integer I_cookie = new Integer(m_i_cookie++);
			m_stateTable.put(I_cookie, stateArray);
			return I_cookie.intValue();
		}
		return -1;
	}

	public DList Withdraw(int i_cookie)
	{
		if (i_cookie < 0) {
			return null;
		}
		// Because the entry is removed rather than read, a second Withdraw with the same cookie
		// returns null.
		Object[] stateArray = (Object[]) m_stateTable.remove(new Integer(i_cookie));
		if (stateArray == null) {
			return null;
		}
		DList dl_return = new DList();
		for (int i = 0; i < stateArray.length; i += 2) {
			Object o_object = m_teller.Withdraw(stateArray[i], stateArray[i+1]);
			dl_return.add(o_object);
		}
		return dl_return;
		
	}

	public void Forget(int i_cookie)
	{
		if (i_cookie < 0) {
			return;
		}
		m_stateTable.remove(new Integer(i_cookie));
	}

	protected Hashtable m_stateTable = new Hashtable();
	protected IBankTeller m_teller = null;
	protected int m_i_cookie = 0;
}
