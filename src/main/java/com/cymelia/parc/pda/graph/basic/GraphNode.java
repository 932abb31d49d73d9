/*
 * Graph node that carries a weight and a set of support objects it stands for. Graph indexes a
 * node under each of these objects. A node built from a single object holds a one-element set.
 */
package com.cymelia.parc.pda.graph.basic;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GraphNode implements IGraphNode {
	/* ----------------------- Data members ----------------------- */
	private static final double defaultweight = 0;
	private double m_dweight = 0;
	private Set<Object> m_supportobjects = new HashSet<Object>();

	/* ----------------------- Constructors ----------------------- */
	public GraphNode() {

	}

	public GraphNode(Object supportobj) {
		setSupportObject(supportobj);
	}

	public GraphNode(Object supportobj, double weight) {
		setSupportObject(supportobj);
		setWeight(weight);
	}

	/* ----------------------- Manipulation ----------------------- */
	public Set<?> getSupportObjects() {
		return m_supportobjects;
	}

	public Object getSupportObject() {
		// Expects exactly one support object. With assertions off and several objects, it returns
		// whichever the hash set yields first; an empty set throws NoSuchElementException.
		assert (m_supportobjects.size() == 1);
		Iterator iterator = m_supportobjects.iterator();
		return iterator.next();
	}

	protected void setSupportObjects(Set<Object> supportobjs) {
		// The argument is copied into a new set, so later changes to it do not reach the node.
		m_supportobjects = new HashSet<Object>(supportobjs.size());
		m_supportobjects.addAll(supportobjs);
	}

	protected void setSupportObject(Object supportobj) {
		// The set is cleared first, so afterwards the node stands for this object only.
		m_supportobjects.clear();
		m_supportobjects.add(supportobj);
	}

	protected void addSupportObjects(Set<Object> supportobjs) {
		m_supportobjects.addAll(supportobjs);
	}

	/**
	 * Objects added after the node joins a Graph are not in that graph's support map unless
	 * addSupportObject is called on the graph again.
	 */
	public void addSupportObject(Object supportobj) {
		m_supportobjects.add(supportobj);
	}

	public void setWeight(double weight) {
		m_dweight = weight;
	}

	public void resetWeight() {
		setWeight(defaultweight);
	}

	public double getWeight() {
		return m_dweight;
	}

	public double getDefaultWeight() {
		return defaultweight;
	}

}
