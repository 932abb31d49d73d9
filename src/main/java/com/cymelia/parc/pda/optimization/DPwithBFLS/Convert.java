package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.TextObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;

/**
 * Every conversion copies element references, not the elements, and keeps their order, so changes
 * to an element show in both containers.
 */
public class Convert
{
	/**
	 * convert an array of ITextField to a DList
	 * @param array
	 * @return corresponding DList instance
	 */
	public static DList array2DList(ITextField[] array)
	{
		// A null input gives null, not an empty list. The same holds for every null-checked
		// conversion here.
		if(array == null)
			return null;
		DList list = new DList();
		for(int i = 0; i < array.length; i++)
			list.add(array[i]);

		return list;
	}

	/**
	 * convert an array of ITextField to an ArrayList
	 * @param array
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<ITextField> array2ArrayList(ITextField[] array)
	{
		if(array == null)
			return null;
		ArrayList<ITextField> list = new ArrayList<ITextField>();
		for(int i = 0; i < array.length; i++)
			list.add(array[i]);

		return list;
	}

	/**
	 * convert a DList of ITextField to an ArrayList
	 * @param DList
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<ITextField> dList2ArrayList(DList list)
	{
		if(list == null)
			return null;
		ArrayList<ITextField> arrayList = new ArrayList<ITextField>();
		// The cast throws ClassCastException at the first element that is not an ITextField.
		for (Enumeration iterator = list.elements(); iterator.hasMoreElements(); )
			arrayList.add((ITextField) iterator.nextElement());

		return arrayList;
	}

	/**
	 * convert a DList of ITextField to an array
	 * @param DList
	 * @return corresponding array instance
	 */
	public static ITextField[] dList2Array(DList list)
	{
		if(list == null)
			return null;
		// The array is sized from size() beforehand, so the index never exceeds the list length.
		ITextField[] array = new ITextField[list.size()];
		int index = 0;
		for (Enumeration iter = list.elements(); iter.hasMoreElements(); )
			array[index++] = (ITextField) iter.nextElement();

		return array;
	}

	/**
	 * convert an ArrayList of ITextField to an array
	 * @param ArrayList
	 * @return corresponding array instance
	 */
	public static ITextField[] arrayList2Array(ArrayList<ITextField> arrayList)
	{
		if(arrayList == null)
			return null;
		ITextField[] array = new ITextField[arrayList.size()];
		int index = 0;
		for (ListIterator<ITextField> iter = arrayList.listIterator(); iter.hasNext(); )
			array[index++] = iter.next();

		return array;
	}

	/**
	 * convert an ArrayList of ITextField to a DList
	 * @param ArrayList
	 * @return corresponding DList instance
	 */
	public static DList arrayList2DList(ArrayList<ITextField> arrayList)
	{
		if(arrayList == null)
			return null;
		DList dlist = new DList();
		for (ListIterator<ITextField> iter = arrayList.listIterator(); iter.hasNext(); )
			dlist.add(iter.next());

		return dlist;
	}

	/**
	 * convert an ArrayList of TextObject to a DList of TextObject
	 * @param ArrayList
	 * @return corresponding DList instance
	 */
	public static DList arrayList2DList_TO(ArrayList<ITextObject> arrayList)
	{
		if(arrayList == null)
			return null;
		DList dlist = new DList();
		for (ListIterator<ITextObject> iter = arrayList.listIterator(); iter.hasNext(); )
			dlist.add(iter.next());

		return dlist;
	}
	
	/**
	 * collapse 2-dim array list
	 * @param complexArrayList
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<ITextField> collapseITextField(ArrayList<ArrayList<ITextField>> complexArrayList)
	{
		ArrayList<ITextField> simpleArrayList = new ArrayList<ITextField>();
        ListIterator<ArrayList<ITextField>> iter = complexArrayList.listIterator();
        while(iter.hasNext())
        {
        	ArrayList<ITextField> current = iter.next();
        	ListIterator<ITextField> iterInner = current.listIterator();
        	while(iterInner.hasNext())
        	{
        		simpleArrayList.add(iterInner.next());
        	}
        }
		return simpleArrayList;
	}

	/**
	 * convert an ArrayList of ITextObject to an ArrayList of ITextField
	 * @param tos
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<ITextField> arrayListTO2ArrayListTF(ArrayList<ITextObject> tos)
	{
		ArrayList<ITextField> fields = new ArrayList<ITextField>();
        ListIterator<ITextObject> iter = tos.listIterator();
        while(iter.hasNext())
        {
        	fields.add((ITextField)iter.next());
        }
        
		return fields;
	}
	
	/**
	 * convert an ArrayList of ITextObject to an array of ITextField
	 * @param tos
	 * @return corresponding ITextField[] instance
	 */
	public static ITextField[] arrayListTO2ArrayTF(ArrayList<ITextObject> tos)
	{
		ITextField[] fields = new ITextField[tos.size()];
		int index = 0;
        ListIterator<ITextObject> iter = tos.listIterator();
        while(iter.hasNext())
        {
        	fields[index++] = (ITextField)iter.next();
        }
        
		return fields;
	}
	
	/**
	 * convert an array of TextObject to an ArrayList
	 * @param array
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<TextObject> array2ArrayList(TextObject[] array)
	{
		if(array == null)
			return null;
		ArrayList<TextObject> list = new ArrayList<TextObject>();
		for(int i = 0; i < array.length; i++)
			list.add(array[i]);

		return list;
	}
	
	/**
	 * collapse 2-dim array list
	 * @param complexArrayList
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<RecordMatch> collapseRecordMatch(ArrayList<ArrayList<RecordMatch>> complexArrayList)
	{
		ArrayList<RecordMatch> simpleArrayList = new ArrayList<RecordMatch>();
        ListIterator<ArrayList<RecordMatch>> iter = complexArrayList.listIterator();
        while(iter.hasNext())
        {
        	ArrayList<RecordMatch> current = iter.next();
        	ListIterator<RecordMatch> iterInner = current.listIterator();
        	while(iterInner.hasNext())
        	{
        		simpleArrayList.add(iterInner.next());
        	}
        }
		return simpleArrayList;
	}
	
	/**
	 * convert an array of double to an ArrayList
	 * @param array
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<Double> array2ArrayList(double[] array)
	{
		if(array == null)
			return null;
		ArrayList<Double> list = new ArrayList<Double>();
		for(int i = 0; i < array.length; i++)
			list.add(array[i]);

		return list;
	}
	
	/**
	 * convert an array of int to an ArrayList
	 * @param array
	 * @return corresponding ArrayList instance
	 */
	public static ArrayList<Integer> array2ArrayList(int[] array)
	{
		if(array == null)
			return null;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i = 0; i < array.length; i++)
			list.add(array[i]);

		return list;
	}
}
