/*
 * Maps separator status configurations to a Double. RowColSeparatorStatus defines no equals or
 * hashCode, so ordinary lookups match only the identical object; containsKey below matches keys by
 * their array contents instead.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import java.util.Enumeration;
import java.util.Hashtable;

public class RowColSeparatorStatusHashtable extends Hashtable<RowColSeparatorStatus, Double>
{
	public RowColSeparatorStatusHashtable()	{super();	new Hashtable<RowColSeparatorStatus, Double>();}
	
	/**
	 * Return the stored key whose row and column separator statuses equal those of the given status, or null
	 */
	public RowColSeparatorStatus containsKey(RowColSeparatorStatus status)
	{
		boolean isEqual;
		
		// A linear scan over every key, comparing flags one by one, so its cost grows with the
		// table size times the array lengths.
		for (Enumeration<RowColSeparatorStatus> statusIter = RowColSeparatorStatusHashtable.this.keys(); statusIter.hasMoreElements();)
		{
			isEqual = true;
			
			RowColSeparatorStatus akey = statusIter.nextElement();
			
			int nNumRow = akey.getRowSepStatus().length;
			int nNumCol = akey.getColSepStatus().length;	
			
			// Keys with a different number of row or column flags cannot match and are skipped
			// before any flag is compared.
			if ( nNumRow!=status.getRowSepStatus().length || nNumCol!=status.getColSepStatus().length)
				continue;
			
			for (int i=0; i<nNumRow; i++)
			{
				if (akey.getRowSepStatus()[i] != status.getRowSepStatus()[i])
				{
					isEqual = false;
					break;
				}
			}
			
			if (!isEqual)
				continue;
			
			for (int i=0; i<nNumCol; i++)
			{
				if (akey.getColSepStatus()[i] != status.getColSepStatus()[i])
				{
					isEqual = false;
					break;
				}
			}
			
			// The first matching stored key is returned, so the caller can pass it to get to reach
			// the stored value.
			if (isEqual)
				return akey;
		}		
		
		return null;
	}
	
}
