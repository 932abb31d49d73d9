/*
 * Undirected graph that stores each edge under the unordered set of its two endpoints. It also
 * keeps a per-node neighbor set, which addEdge and removeEdge keep in step with the edge map, and
 * an index from each support object to its node. Neighbor sets exist only for known nodes, so
 * nodes must be set before edges are added. Static builders turn DList objects and links into
 * GraphNode and GraphEdge sets. XML reading and writing go through XStreamSerialization.
 */
package com.cymelia.parc.pda.graph.basic;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.serialization.XStreamSerialization;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Graph<V extends IGraphNode, E extends IGraphEdge<V>> extends
		PPDRoot implements IGraph<V, E> {

	/* ----------------------- Data ----------------------- */
	protected Set<V> m_nodes = new LinkedHashSet<V>();
	/**
	 * Because the key is an unordered pair, an edge a-b and an edge b-a share one entry, and the
	 * later one replaces the earlier.
	 */
	protected Map<Set<V>, E> m_EdgeMap = new Hashtable<Set<V>, E>();
	/**
	 * A support object maps to the node that registered it last.
	 */
	protected Map<Object, V> m_SupportObjectMap = new Hashtable<Object, V>();

	// The following map maintains each node and all its neighbor nodes
	protected Map<V, Set<V>> m_NeighborNodesMap = new Hashtable<V, Set<V>>();

	public Graph() {

	}

	/**
	 * Nodes come first so that every endpoint already has a neighbor set when setEdges calls
	 * addEdge.
	 */
	public Graph(Set<V> vs, Set<E> es) {
		this();
		this.setNodes(vs);
		// construct m_NeighborNodesMap
		InitNeighborNodesMap();
		this.setEdges(es);
	}

	// Given Voronoi ridge segments and objects to produce a weighted graph
	public static void buildGraphFromVoronoiRidgeSegment(DList objs,
			DList links, Set<GraphNode> nodeset, Set<GraphEdge<GraphNode>> edgeset) {
		// Resolves each link endpoint object to the node just built for it. An endpoint that is
		// not in objs gives a null node in the edge.
		Map<Object, GraphNode> obj2node = new Hashtable<Object, GraphNode>();

		// Construct GraphNode set from the objects
		Object supobj;
		GraphNode gn;
		for (Enumeration iterator = objs.elements(); iterator
				.hasMoreElements();) {
			supobj = iterator.nextElement();
			gn = new GraphNode(supobj);
			nodeset.add(gn);
			obj2node.put(supobj, gn);
		}

		// Construct GraphEdge set from Voronoi ridge segment connectivity
		BitmapObjectVoronoiRidgeSegmentLink vrs;
		GraphNode v0, v1;
		for (Enumeration iterator = links.elements(); iterator
				.hasMoreElements();) {
			vrs = (BitmapObjectVoronoiRidgeSegmentLink) iterator.nextElement();

			v0 = obj2node.get(vrs.getRO1());
			v1 = obj2node.get(vrs.getRO2());

			edgeset.add(new GraphEdge(v0, v1));
		}
	}

	/**
	 * Same as the Voronoi builder, except that each link element is a DList whose elements 0 and 1
	 * are the paired objects.
	 */
	public static void buildGraphFromObjectPairs(DList objs, DList links,
			Set<GraphNode> nodeset, Set<GraphEdge<GraphNode>> edgeset) {
		Map<Object, GraphNode> obj2node = new Hashtable<Object, GraphNode>();

		// Construct GraphNode set from the objects
		Object supobj;
		GraphNode gn;
		for (Enumeration iterator = objs.elements(); iterator
				.hasMoreElements();) {
			supobj = iterator.nextElement();
			gn = new GraphNode(supobj);
			nodeset.add(gn);
			obj2node.put(supobj, gn);
		}

		// Construct GraphEdge set from the object pairs
		DList objpair;
		GraphNode v0, v1;
		for (Enumeration iterator = links.elements(); iterator
				.hasMoreElements();) {
			objpair = (DList) iterator.nextElement();

			v0 = obj2node.get(objpair.at(0));
			v1 = obj2node.get(objpair.at(1));

			edgeset.add(new GraphEdge(v0, v1));
		}
	}

	/* -------------------- Manipulators -------------------- */
	public Set<V> getNodes() {
		return m_nodes;
	}

	/**
	 * Contents are replaced in place and every neighbor set is emptied. Edges already in m_EdgeMap
	 * stay there without neighbor entries, so setEdges should follow.
	 */
	public void setNodes(Set<V> vs) {
		m_nodes.clear();
		m_nodes.addAll(vs);
		constructSupportObjectMap();
		InitNeighborNodesMap();
	}

	public void addNode(V node) {
		// A node already present is ignored. A new node starts with an empty neighbor set.
		if (!m_nodes.contains(node)) {
			m_nodes.add(node);
			this.addSupportObject(node);
			Set<V> vnbs = new HashSet<V>();
			m_NeighborNodesMap.put(node, vnbs);
		}
	}

	public void removeNode(V node) {
		if (m_nodes.contains(node)) {
			m_nodes.remove(node);
			this.removeSupportObject(node);
			// remove edges related to v
			Set<E> es = getEdges(node);
			if (es != null) {
				for (E e : es) {
					this.removeEdge(e);
				}
			}
			m_NeighborNodesMap.remove(node);
		}
	}

	/**
	 * Each node is cast to GraphNode, so this applies only when V is GraphNode.
	 */
	public void resetNodeweight() {
		for (Iterator iterator = m_nodes.iterator(); iterator.hasNext();) {
			((GraphNode) iterator.next()).resetWeight();
		}
	}

	/**
	 * Neighbor sets are reset to empty here and then filled by addEdge. A null argument leaves the
	 * graph with no edges.
	 */
	public void setEdges(Set<E> es) {
		// Neighbor sets are cleared together with the edge map, so the two stay consistent while
		// addEdge refills both.
		m_EdgeMap.clear();
		InitNeighborNodesMap();
		if (es != null) {
			for (E e : es) {
				addEdge(e);
			}
		}
	}

	public Set<E> getAllEdges() {
		// Keys are distinct node pairs, so the result holds one edge per pair.
		Set<Set<V>> nodepairs = m_EdgeMap.keySet();
		Set<E> edges = new HashSet<E>();
		for (Iterator iterator = nodepairs.iterator(); iterator.hasNext();) {
			Set<V> ndpair = (Set<V>) iterator.next();
			edges.add(m_EdgeMap.get(ndpair));
		}

		return edges;
	}

	public Set<Map.Entry<Set<V>, E>> getEdgeMap() {
		return m_EdgeMap.entrySet();
	}

	public void addEdge(E e) {
		// Both endpoints must already be nodes. Otherwise addNeighborMapEntry finds no neighbor
		// set and fails.
		m_EdgeMap.put(e.getNodes(), e);
		this.addNeighborFromEdge(e);
	}

	public void removeEdge(E e) {
		if (e != null) {
			Set<V> nodes = e.getNodes();
			m_EdgeMap.remove(nodes);
			this.removeNeighborFromEdge(e);
		}
	}

	public void removeEdge(V v0, V v1) {
		E e = getEdge(v0, v1);
		removeEdge(e);
	}

	public E getEdge(V v0, V v1) {
		// The pair is unordered, so getEdge(a, b) and getEdge(b, a) return the same edge.
		Set<V> nodes = new HashSet<V>(2);
		nodes.add(v0);
		nodes.add(v1);
		return getEdge(nodes);
	}

	public E getEdge(Set<V> nodes) {
		return m_EdgeMap.get(nodes);
	}

	public Set<E> getEdges(V gn) {
		Set<V> neighbors = m_NeighborNodesMap.get(gn);

		// A node with no neighbors yields null, not an empty set.
		if (neighbors.size() == 0)
			return null;

		Set<E> ges = new HashSet<E>(neighbors.size());

		for (V nn : neighbors) {
			Set<V> nodes = new HashSet<V>(2);
			nodes.add(gn);
			nodes.add(nn);
			// Rebuilds the unordered key for each neighbor to fetch the matching edge.
			ges.add(m_EdgeMap.get(nodes));
		}

		return ges;
	}

	public Set<Map.Entry<V, Set<V>>> getNeighborNodesMap() {
		return m_NeighborNodesMap.entrySet();
	}

	public Set<V> getNeighborNodes(V node) {
		return m_NeighborNodesMap.get(node);
	}

	// Initialize the Node2Node neighbor map with empty set
	private void InitNeighborNodesMap() {
		m_NeighborNodesMap.clear();
		Set<V> vs = this.getNodes();
		if (vs != null) {
			for (V v : vs) {
				Set<V> vnbs = new HashSet<V>();
				m_NeighborNodesMap.put(v, vnbs);
			}
		}
	}

	private void addNeighborFromEdge(E e) {
		Set<V> nodes = e.getNodes();
		Iterator iterator = nodes.iterator();
		// The assertion runs only when assertions are enabled. An edge whose two endpoints are the
		// same node gives a one-element set, and the second next() then throws.
		assert (nodes.size() == 2);
		V vs0 = (V) iterator.next();
		V vs1 = (V) iterator.next();
		addNeighborMapEntry(vs0, vs1);
		addNeighborMapEntry(vs1, vs0);
	}

	private void removeNeighborFromEdge(E e) {
		Set<V> nodes = e.getNodes();
		Iterator iterator = nodes.iterator();
		assert (nodes.size() == 2);
		V vs0 = (V) iterator.next();
		V vs1 = (V) iterator.next();
		removeNeighborMapEntry(vs0, vs1);
		removeNeighborMapEntry(vs1, vs0);
	}

	private void addNeighborMapEntry(V keynode, V addnode) {
		Set<V> nbrnodes = m_NeighborNodesMap.get(keynode);
		if (!nbrnodes.contains(addnode)) {
			nbrnodes.add(addnode);
		}
	}

	private void removeNeighborMapEntry(V keynode, V removenode) {
		Set<V> nbrnodes = m_NeighborNodesMap.get(keynode);
		if (nbrnodes.contains(removenode)) {
			nbrnodes.remove(removenode);
		}
	}

	public Set<Map.Entry<Object, V>> getSupportObjectMap() {
		return m_SupportObjectMap.entrySet();
	}

	public Map<Object, V> getSupportObjMap() {
		return m_SupportObjectMap;
	}

	private void constructSupportObjectMap() {
		m_SupportObjectMap.clear();

		Set<V> vs = this.getNodes();
		if (vs != null) {
			for (V v : vs) {
				addSupportObject(v);
			}
		}
	}

	public void addSupportObject(V v) {
		// The node must return a non-null support set, because it is iterated directly.
		Set<?> sos = v.getSupportObjects();
		for (Object so : sos) {
			m_SupportObjectMap.put(so, v);
		}
	}

	public void removeSupportObject(V v) {
		Set<?> sos = v.getSupportObjects();
		for (Object so : sos) {
			m_SupportObjectMap.remove(so);
		}
	}

	public V getNode(Object supportObject) {
		// A subclass may set the map to null when it has no entries, as Tree does.
		if (m_SupportObjectMap == null) {
			return null;
		} else {
			return m_SupportObjectMap.get(supportObject);
		}
	}

	/* ------------------- Support methods ------------------- */
	private static void createAliases() {
		// Registered before each read or write so that the XML element name matches in both
		// directions.
		XStreamSerialization.xstream.alias("Graph.Basic", Graph.class);
	}

	/**
	 * @return object from String
	 * @throws IOException
	 */
	public static Graph fromXML(String full_name) throws IOException {
		try {
			createAliases();
			Graph graph = (Graph) XStreamSerialization.fromXML(full_name);
			return graph;

		} catch (IOException e) {
			// The error is printed and rethrown, so callers still see it.
			e.printStackTrace();
			throw e;
		}
	}

	public void toXML(String full_name) throws Exception {

		try {
			createAliases();
			XStreamSerialization.toXML(this, full_name);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static final long serialVersionUID = 1325180001120481347L;

}
