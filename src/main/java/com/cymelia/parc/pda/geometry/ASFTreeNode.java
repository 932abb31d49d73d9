/*
 * Builds one node of an alpha-shape filtration tree from a triangle set and a descending list of
 * alpha values, recursing to build its children. createTreeNode walks the alpha values and asks
 * AlphaShape2 for the connected components of this node's triangles at each one. At the first
 * value where the component count is not one, it builds one child per component with the remaining
 * alpha values and records which neighbor triangles border which child. Children that share such a
 * triangle are then entered in each other's sibling maps, keyed by that triangle.
 */
package com.cymelia.parc.pda.geometry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ASFTreeNode<TriangleT extends AlphaTriangle> extends AlphaShapeFiltrationTreeNode<TriangleT> {
	
	private static final long serialVersionUID = 8533330656388633977L;

	Set<TriangleT> m_triangulation = null;

	public ASFTreeNode() {
	}
	
	public ASFTreeNode(Set<TriangleT> triangles, float[] alphaValues, ASFTreeNode<TriangleT> parent) {
		this();
		createTreeNode(triangles, alphaValues, parent);
	}
	/**
	 * Needs a non-empty alphaValues; its first entry is this node's upper bound. For alphas {5, 4,
	 * 3, 2} where two components first appear at 3, this node spans 5 down to 3 and both children
	 * receive {3, 2}.
	 */
	protected void createTreeNode(Set<TriangleT> triangles, float[] alphaValues, AlphaShapeFiltrationTreeNode<TriangleT> parent) {
		int nCon = 1;
		m_alpha_high = alphaValues[0];
		m_triangulation = new HashSet<TriangleT>(triangles);
		setParent(parent);
		Set<AlphaShapeFiltrationTreeNode<TriangleT>> childrenNodes = new HashSet<AlphaShapeFiltrationTreeNode<TriangleT>>(10);
		m_connectionMap = new TreeMap<TriangleT, Set<AlphaShapeFiltrationTreeNode<TriangleT>>>(new AlphaValueComparator());
		Map<Set<TriangleT>, Set<TriangleT >> mapConnectedTriangleSetToNeighborTriangles = new HashMap<Set<TriangleT>, Set<TriangleT >>();
		m_connectedSiblings = new AlphaShapeFiltrationTreeNode.SiblingMap();
		float alpha = 0;
		for(int i = 1; i < alphaValues.length; i++){
			alpha = alphaValues[i];
			Set<? extends Set<TriangleT>> connectedT = getConnectedTriangulations(alpha, mapConnectedTriangleSetToNeighborTriangles);
			if( nCon != connectedT.size()){
				// Children receive alphaValues from index i onward, so the splitting value becomes
				// each child's upper bound.
				int lengthOfTheRest = alphaValues.length - i;
				if(lengthOfTheRest > 0) {
					float[] theRestOfAlphaValues = new float[lengthOfTheRest];
					for(int j = 0; j < lengthOfTheRest; j++){
						theRestOfAlphaValues[j] = alphaValues[j+i];
					}
					for(Set<TriangleT> ct : connectedT){
						try {
							// A node of the runtime class is created, so subclasses need an
							// accessible no-argument constructor; if creation fails, the error is
							// printed and that component gets no child.
							ASFTreeNode<TriangleT> tn = (ASFTreeNode<TriangleT>) this.getClass().newInstance();
							tn.createTreeNode(ct, theRestOfAlphaValues,this);
							childrenNodes.add(tn);
							// Each neighbor triangle of the component maps to every child it
							// borders, so a triangle between two components ends up with both
							// children in its set.
							Set<TriangleT> connectingSet = mapConnectedTriangleSetToNeighborTriangles.get(ct);
							for(TriangleT t : connectingSet){
								Set<AlphaShapeFiltrationTreeNode<TriangleT>> tnSet = m_connectionMap.get(t);
								if(tnSet == null){
									tnSet = new HashSet<AlphaShapeFiltrationTreeNode<TriangleT>>();
									m_connectionMap.put(t, tnSet);
								}
								tnSet.add(tn);
							}
						} catch (IllegalAccessException e){
								System.err.println("Programing Error: constructor not accessible");
								e.printStackTrace();
						} catch (IllegalArgumentException e){
							System.err.println("Programing Error: constructor argument error");
							e.printStackTrace();
						} catch (InstantiationException e) {
							System.err.println("Programing Error: constructor intantiation error");
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
		if(childrenNodes.size() > 0){
			setChildren(childrenNodes);
		} else {
			// Without a split this node is a leaf.
			setChildren(null);
		}
		// The lower bound is the last alpha examined: the splitting value, the final value when no
		// split occurs, or 0 when only one value was given.
		m_alpha_low = alpha;
		for(TriangleT key : m_connectionMap.keySet()){
			Set<AlphaShapeFiltrationTreeNode<TriangleT>> tnSet = m_connectionMap.get(key);
			// Only triangles bordering at least two children link siblings; an existing sibling
			// entry is not overwritten, so each pair keeps the first shared triangle met in the
			// map's AlphaValueComparator order.
			if(tnSet.size() < 2){
				continue;
			}
			@SuppressWarnings("unchecked")
			AlphaShapeFiltrationTreeNode<TriangleT>[] tns = new AlphaShapeFiltrationTreeNode[tnSet.size()];
			tns = tnSet.toArray(tns);
			for(int i = 0; i < tns.length; i++){
				for(int j = i + 1; j < tns.length; j++){
					if(tns[i].m_connectedSiblings.get(tns[j]) == null){
						tns[i].m_connectedSiblings.put(tns[j], key);
					}
					if(tns[j].m_connectedSiblings.get(tns[i]) == null){
						tns[j].m_connectedSiblings.put(tns[i], key);
					}
				}
			}
		}
	}
	public Set<? extends Set<TriangleT>> getConnectedTriangulations(float alpha, Map<Set<TriangleT>, Set<TriangleT>> neighborTriangles){
		return new AlphaShape2<TriangleT>().getConnectedTriangulations(m_triangulation, m_pointConnecting, alpha, neighborTriangles);
	}
	/* (non-Javadoc)
	 * @see com.cymelia.parc.pda.geometry.AlphaShapeFiltrationTreeNode#getTriangulation()
	 */
	@Override
	public Set<TriangleT> getTriangulation() {
		return m_triangulation;
	}
	/* (non-Javadoc)
	 * @see com.cymelia.parc.pda.geometry.AlphaShapeFiltrationTreeNode#getLinkTriangulation()
	 */
	@Override
	public Set<TriangleT> getLinkTriangulation() {
		throw new RuntimeException("NotImplement Yet");
	}

}
