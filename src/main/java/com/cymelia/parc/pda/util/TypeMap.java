package com.cymelia.parc.pda.util;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.OrderedSet;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class is a map that is used to associated objects with a given class
 * and its subclasses.  A TypeMap is rooted at a given class, like
 * java.lang.Object (if all objects are members of the TypeMap).  Then,
 * objects of that class or any class derived from it can be added to the
 * TypeMap.
 * 
 * When objects are added, they are indexed by their class and the class of
 * each of their superclasses, up to and including the root class.  Each
 * class, in turn, maps to all objects that are an instance of either that
 * class or one of its subclasses.
 */

public class TypeMap 
	implements Serializable
{
	public TypeMap(Class cl_root)
	{
		m_cl_root = cl_root;
		m_map = new OrderedMap();
		OrderedSet os = null;
	}

	public TypeMap(TypeMap aTypeMap)
	{
		m_cl_root = aTypeMap.m_cl_root;
		m_map = (OrderedMap) aTypeMap.m_map.clone();

		for (Enumeration keys = aTypeMap.m_map.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			m_map.put(key, ((OrderedSet) aTypeMap.m_map.get(key)).clone());
		}
	}

	/** This method adds the object to the map, under the class of <code>anInstance</code>,
	 * returned by the <code>getClass</code> method, and all of the superclasses of that
	 * class, up to an including the root class.
	 */

	public void put(Object anInstance)
	{
		// Rejects anything that is not an instance of the root class. A null argument fails
		// isInstance and then throws NullPointerException in the message.
		if (!m_cl_root.isInstance(anInstance)) {
			throw new RuntimeException("Attempt to put a " + anInstance.getClass().getName() + 
										" into a TypeMap rooted at " + m_cl_root.getName());
		}

		// Only the superclass chain is indexed, not interfaces. With root Object, an Integer is
		// filed under Integer, Number and Object.
		for (Class aClass = anInstance.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
			OrderedSet currentInstances = get(aClass);

			if (currentInstances == null) {
				currentInstances = new OrderedSet();
				m_map.add(aClass, currentInstances);
			}

			currentInstances.put(anInstance);

			// Stopping at the root keeps classes above it out of the map.
			if (aClass == m_cl_root) {
				return;
			}
		}
	}

	/**
	 * This method removes the object from the map, under the class of <code>anInstance</code>,
	 * returned by the <code>getClass</code> method, and all of the superclasses of that
	 * class, up to an including the root class.
	 */

	public void remove(Object anInstance)
	{
		// Null, or an object outside the root, is ignored.
		if (!m_cl_root.isInstance(anInstance)) {
			return;
		}

		for (Class aClass = anInstance.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
			OrderedSet currentInstances = get(aClass);

			// put fills every level, so a missing set means the object's class was never indexed,
			// and the walk ends.
			if (currentInstances == null) {
				return;
			}

			// remove returns how many were removed, and the map is only rewritten when something
			// was.
			if (currentInstances.remove(anInstance) > 0) {
				if (!currentInstances.isEmpty()) {
					// The remaining elements are copied into a fresh set, which replaces the old
					// one under the same key.
					OrderedSet cleanSet = new OrderedSet();
					
					for (Enumeration enumerator = currentInstances.elements(); 
					 enumerator.hasMoreElements();) {	
						cleanSet.add(enumerator.nextElement());
					}
					m_map.put(aClass, cleanSet);

				} else {
					// the empty set is replaced by a dummy entry before the key is removed
					m_map.put(aClass, sm_dummy);
					m_map.remove(aClass);
				}
			}

			if (aClass == m_cl_root) {
				return;
			}
		}
	}

	/**
	 * This method removes all of the objects that are instances of the 
	 * given class.  All objects that would be returned by
	 * <code>get(aClass)</code> will be removed from the map.
	 */

	public void remove(Class aClass)
	{
		if (aClass == null) {
			return;
		}

		OrderedSet classRelations;
		Class mappedClass;
		Enumeration enumerator = m_map.keys();

		// Holds every instance of aClass and its subclasses. It is used below to pare the
		// superclass sets after the keys are gone.
		classRelations = (OrderedSet) m_map.get(aClass);
		
		if (classRelations == null) {
			return;
		}

		while (enumerator.hasMoreElements()) {
			mappedClass = (Class) enumerator.nextElement();
			
			// Drops the key for aClass and for every mapped subclass of it up to the root.
			if (isSelfOrSubClass(aClass, mappedClass)) {
				m_map.put(mappedClass, sm_dummy);
				m_map.remove(mappedClass);
			}
		}

		if (aClass == m_cl_root) {
			return;
		}

		// Each superclass set loses exactly the removed instances, and sets left empty are
		// dropped. Removing Integer under root Object pares the Number and Object sets.
		for (aClass = aClass.getSuperclass(); aClass != null; aClass = aClass.getSuperclass()) {
			OrderedSet currentInstances = get(aClass);

			if (currentInstances == null) {
				return;
			}

			OrderedSet paredInstances = currentInstances.difference(classRelations);

			if (paredInstances.isEmpty()) {
				m_map.put(aClass, sm_dummy);
				m_map.remove(aClass);

			} else {
				m_map.put(aClass, paredInstances);
			}

			if (aClass == m_cl_root) {
				return;
			}
		}
	}

	/**
	 * This method returns the OrderedSet mapped to a given class, which
	 * in turn contains all of the objects that are instances of that class.
	 */

	public OrderedSet get(Class cl_class) 
	{
		if (cl_class == null) {
			return null;
		}

		return (OrderedSet) m_map.get(cl_class);
	}

	/**
	 * This method returns all of the objects that are of the class or in any
	 * subclass of the class indicated by the <code>className</code>
	 * argument
	 */

	public OrderedSet get(String className)
	{
		try {
			// An unknown class name gives null, the same as a class that has no entry.
			return (OrderedSet) m_map.get(Class.forName(className));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}


	/**
	 * Walks the superclass chain of subClass. The equality test comes before the root check, so
	 * the root itself still matches, but classes above the root or unrelated classes give false.
	 */
	public boolean isSelfOrSubClass(Class superClass, Class subClass)
	{
		if (superClass == subClass) {
			return true;
		}

		if ((subClass == m_cl_root) || (subClass == null)) {
			return false;
		}

		return isSelfOrSubClass(superClass, subClass.getSuperclass());
	}

	public void print()
	{
		Enumeration enumerator = m_map.keys();

		while (enumerator.hasMoreElements()) {
			Class mappedClass = (Class) enumerator.nextElement();

			DebugOutput.println(mappedClass.getName());

			OrderedSet classRelations = (OrderedSet) m_map.get(mappedClass);

			if (classRelations != null) {

				for (Enumeration enuminner = classRelations.elements(); enuminner.hasMoreElements();) {
					Object anObject = enuminner.nextElement();
					DebugOutput.println("\t" + anObject.getClass().getName() + " " + anObject);
				}
			} else {
				DebugOutput.println("\tEmpty!");
			}
		}
	}

	/**
	 * This method returns a DList of all object that are in OrderedSets that
	 * are keyed to classes in the TypeMap.
	 */

	public DList getAllMappedElements()
	{
		DList list = new DList();
		Enumeration om_iterator = m_map.elements();

		while (om_iterator.hasMoreElements()) {

			OrderedSet os = (OrderedSet) om_iterator.nextElement();
			Enumeration os_iterator = os.elements();

			while (os_iterator.hasMoreElements()) {
				Object object = os_iterator.nextElement();
				// Each object sits in one set per level of its chain, so this check keeps it to
				// one appearance in the list.
				if (!list.contains(object)) {
					list.add(object);
				}
			}
		}
		return list;
	}
	private Class m_cl_root;

	public OrderedMap m_map;

	static final TypeMapDummyEntry sm_dummy = new TypeMapDummyEntry();

	/**
	 * A fixed serialVersionUID keeps stored TypeMaps readable as long as the fields stay
	 * compatible.
	 */
	static final long serialVersionUID = -8800345701782756400L; 

}
