package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.graph.basic.ITreeNode;

import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Alpha shape filtration tree node built by collecting the triangles in the
 * order of their alpha values. Each node is an internal node that contains the
 * connecting link triangles.
 * 
 * @param <TriangleT>
 *            the triangle type
 */
public class ASFTreeNode2<TriangleT extends AlphaTriangle> extends AlphaShapeFiltrationTreeNode<TriangleT> {

	/**
	 * All triangles that can connect the cell complex at current alpha value.
	 */
	protected Set<TriangleT> m_linkTriangulation = null;
	/**
	 * Transient cache filled lazily by getTriangulation, so it is rebuilt after deserialization.
	 */
	protected transient Set<TriangleT> m_allTriangulation = null;
	private static final long serialVersionUID = 2392384055540207042L;

	/**
	 * Construct the ASF tree by traversing the triangles in the order of
	 * ascending alpha-value and the neighborhood relationship between
	 * neighboring cell complex
	 * 
	 * 
	 * @param triangles
	 *            This set of triangles shall contain the traversing order by
	 *            iterator: the order of descending alpha value
	 * @param alphaValues
	 *            A set of alpha values in the order of descending alpha value
	 * @return the root node of an ASF tree
	 */
	public static <TriangleT extends AlphaTriangle> ASFTreeNode2<TriangleT> getAlphaShapeFiltrationTreeNode(NavigableSet<TriangleT> triangles,
			float[] alphaValues, ASFTreeNode2<TriangleT> parent) {
		ASFTreeNode2<TriangleT> node = new ASFTreeNode2<TriangleT>();
		try {
			// Reflection failures from createTree are printed and give a null tree.
			return node.createTree(triangles, alphaValues);
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	protected ASFTreeNode2<TriangleT> createTree(NavigableSet<TriangleT> triangles, float[] alphaValues) throws InstantiationException,
			IllegalAccessException {
		// An empty set gives a null tree.
		if (triangles.isEmpty()) {
			return null;
		}
		// The input is ordered by descending alpha, so this view walks the triangles in ascending
		// alpha.
		NavigableSet<TriangleT> ascendingSet = triangles.descendingSet();
		NavigableSet<ASFTreeNode2<TriangleT>> nodeSet = new TreeSet<ASFTreeNode2<TriangleT>>(
				new Comparator<ASFTreeNode2<TriangleT>>() {
					public int compare(ASFTreeNode2<TriangleT> o1, ASFTreeNode2<TriangleT> o2) {
						return Float.compare(o1.getAlpha(), o2.getAlpha());
					}
				});
		Set<Face> visitedSet = new HashSet<Face>(ascendingSet.size() * 2);
		// Used only as a headSet search key whose alpha is reset each pass. The triangle class
		// needs a no-argument constructor.
		TriangleT dummy = (TriangleT) ascendingSet.first().getClass().newInstance(); // cheapest
																			// way
																			// to
																			// create
																			// dummy
																			// objects
		NavigableSet<TriangleT> currSet = ascendingSet;
		Map<Face, ASFTreeNode2<TriangleT>> fromFaceToNode = new HashMap<Face, ASFTreeNode2<TriangleT>>();
		float prevAlpha = 0;
		// The alphas are reversed to ascending order, and the largest triangle alpha is appended
		// so the last pass reaches every triangle. For example, {9,4,1} with a top triangle alpha
		// of 12 gives {1,4,9,12}.
		float[] alphaValuesAscending = new float[alphaValues.length + 1];
		for (int i = 0; i < alphaValues.length; i++) {
			alphaValuesAscending[i] = alphaValues[alphaValues.length - 1 - i];
		}
		alphaValuesAscending[alphaValues.length] = triangles.first().getAlpha();
		ASFTreeNode2<TriangleT> rootNode = null;
		for (float currAlpha : alphaValuesAscending) {
			dummy.m_alpha = currAlpha;
			// Inclusive, so a triangle comparing equal to the dummy is kept in this pass.
			currSet = ascendingSet.headSet(dummy, true);
			for (TriangleT currTriangle : currSet) {
				if (visitedSet.contains(currTriangle)) {
					continue;
				}
				// get all neighboring nodes, which will give the children nodes
				// as well as possible parent node
				Set<ASFTreeNode2<TriangleT>> neighborNodes = getNeighborNodes(currTriangle, fromFaceToNode);
				if (neighborNodes == null) {
					neighborNodes = new HashSet<ASFTreeNode2<TriangleT>>();
				}

				// A triangle touching one existing node joins that node's internal connections
				// without becoming a node of its own.
				if (neighborNodes.size() == 1) {
					// when only one neighbor exist, this node should live on
					ASFTreeNode2<TriangleT> tn0 = neighborNodes.iterator().next();
					tn0.m_internalConnectionSet.add(currTriangle);
				} else if (neighborNodes.size() == 0) {
					// when no neighbor exist, a new node is created
					ASFTreeNode2<TriangleT> node = new ASFTreeNode2<TriangleT>();
					nodeSet.add(node);
					node.setChildren(null);

					TreeSet<TriangleT> ct = new TreeSet<TriangleT>(ascendingSet.comparator());
					TreeSet<TriangleT> neighborSet = new TreeSet<TriangleT>(triangles.descendingSet().comparator());

					ct.add(currTriangle);
					visitedSet.add(currTriangle);
					node.m_linkTriangulation = ct;
					for (TriangleT t0 : ct) { // difference between this and
												// right below, whether it is a
												// leaf or not
						fromFaceToNode.put(t0, node);
					}
					// Each new node spans prevAlpha to currAlpha; advancing prevAlpha makes the
					// next node start where this one ends.
					node.m_alpha_high = currAlpha;
					node.m_alpha_low = prevAlpha;
					node.m_connectedSiblings = new AlphaShapeFiltrationTreeNode.SiblingMap();
					node.m_connectionMap = null;
					node.m_neighborTriangleSet = neighborSet;
					prevAlpha = currAlpha;
				} else {
					// A triangle touching two or more nodes merges them: they become children of a
					// new node that holds the joining triangles.
					TreeSet<TriangleT> ct = new TreeSet<TriangleT>(ascendingSet.comparator());
					TreeSet<TriangleT> neighborSet = new TreeSet<TriangleT>(ascendingSet.comparator());
					ct.add(currTriangle);
					visitedSet.add(currTriangle);

					Set<ASFTreeNode2<TriangleT>> childNodes = new HashSet<ASFTreeNode2<TriangleT>>(neighborNodes);
					childNodes = neighborhoodExpansion(neighborNodes, currAlpha, visitedSet, fromFaceToNode, ct, neighborSet, childNodes);
					ASFTreeNode2<TriangleT> node = new ASFTreeNode2<TriangleT>();
					nodeSet.add(node);
					node.m_linkTriangulation = ct;
					node.m_neighborTriangleSet = neighborSet;

					node.setChildren(childNodes);
					for (ASFTreeNode2<TriangleT> tn1 : neighborNodes) {
						// Reparenting every neighbor node lets later merges stack the new node
						// above them.
						tn1.setParent(node);
					}
					// Remapping the joining triangles makes later lookups find the merged node
					// instead of its children.
					for (TriangleT t0 : ct) {
						fromFaceToNode.put(t0, node);
					}
					node.m_alpha_high = currAlpha;
					node.m_alpha_low = prevAlpha;
					node.m_connectedSiblings = new AlphaShapeFiltrationTreeNode.SiblingMap();
					node.m_connectionMap = null;
					// The latest merge node is the root; it stays null when no triangle ever
					// touches two or more nodes.
					rootNode = node;
					prevAlpha = currAlpha;
				}
			}
		}
		return rootNode;// the last ASF node should be the root
	}

	/**
	 * Expands from the given neighbor nodes through their neighbor triangles.
	 * Triangles that remain at currAlpha and are not yet visited are added to
	 * outConnectedTriangles and the nodes next to them to outChildNodes; the
	 * other neighbor triangles are added to outNeighborSet.
	 * 
	 * @param neighborNodes
	 * @param currAlpha
	 * @param visitedSet
	 * @param fromFaceToNode
	 * @param outConnectedTriangles
	 * @param outNeighborSet
	 * @param outChildNodes
	 * @return outChildNodes
	 */
	protected Set<ASFTreeNode2<TriangleT>> neighborhoodExpansion(Set<ASFTreeNode2<TriangleT>> neighborNodes, float currAlpha, Set<Face> visitedSet,
			Map<Face, ASFTreeNode2<TriangleT>> fromFaceToNode, TreeSet<TriangleT> outConnectedTriangles, TreeSet<TriangleT> outNeighborSet,
			Set<ASFTreeNode2<TriangleT>> outChildNodes) {
		if (neighborNodes.isEmpty()) {
			return outChildNodes;
		}
		// An explicit stack walks the neighborhood depth first without recursion.
		Deque<ASFTreeNode2<TriangleT>> stack = new LinkedList<ASFTreeNode2<TriangleT>>();
		for (ASFTreeNode2<TriangleT> n0 : neighborNodes) {
			stack.push(n0);
		}
		while (stack.size() > 0) {
			AlphaShapeFiltrationTreeNode<TriangleT> n1 = stack.pop();
			NavigableSet<TriangleT> neighborTs = n1.m_neighborTriangleSet;
			if (neighborTs == null) {
				continue;
			}
			for (TriangleT t0 : neighborTs) {
				if (!t0.remain(currAlpha)) {
					// triangles that do not remain at currAlpha stay as neighbors
					outNeighborSet.add(t0);
				} else {
					if (visitedSet.contains(t0)) {
						continue;
					}
					visitedSet.add(t0);
					outConnectedTriangles.add(t0);
					Set<ASFTreeNode2<TriangleT>> nset = getNeighborNodes(t0, fromFaceToNode);
					if (nset != null) {
						for (ASFTreeNode2<TriangleT> n2 : nset) {
							stack.push(n2); // these nodes will have to be
											// visited someday
						}
						outChildNodes.addAll(nset);
					}
				}
			}
		}
		return outChildNodes;
	}

	protected Set<ASFTreeNode2<TriangleT>> getNeighborNodes(TriangleT currTriangle, Map<Face, ASFTreeNode2<TriangleT>> fromFaceToNode) {
		// No node exists yet, so null is returned rather than an empty set; callers check for
		// null.
		if (fromFaceToNode == null || fromFaceToNode.isEmpty()) {
			return null;
		}
		Set<ASFTreeNode2<TriangleT>> neighborNodes = new HashSet<ASFTreeNode2<TriangleT>>();
		Set<Face> neighborFaces = currTriangle.getNeighborFaces(true);
		ASFTreeNode2<TriangleT> node0 = null;
		for (Face f : neighborFaces) {
			node0 = fromFaceToNode.get(f);
			if (node0 != null) {
				neighborNodes.add(node0);
			}
		}
		return neighborNodes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cymelia.parc.pda.geometry.AlphaShapeFiltrationTreeNode#getTriangulation
	 * ()
	 */
	@Override
	public Set<TriangleT> getTriangulation() {
		// Computed once as the union of this node's link triangles and every descendant's; later
		// changes to the subtree are not reflected.
		if (m_allTriangulation == null) {
			m_allTriangulation = new HashSet<TriangleT>(getLinkTriangulation());

			if (!isLeaf()) {
				for (ITreeNode tn0 : getChildren()) {
					@SuppressWarnings("unchecked")
					ASFTreeNode2<TriangleT> tn = (ASFTreeNode2<TriangleT>) tn0;
					m_allTriangulation.addAll(tn.getTriangulation());
				}
			}
		}
		return m_allTriangulation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cymelia.parc.pda.geometry.AlphaShapeFiltrationTreeNode#getLinkTriangulation
	 * ()
	 */
	@Override
	public Set<TriangleT> getLinkTriangulation() {
		return m_linkTriangulation;
	}
}
