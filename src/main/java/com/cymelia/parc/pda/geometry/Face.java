package com.cymelia.parc.pda.geometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An ordered collection of a graph's DirectedEdges surrounding a bounded area.
 *
 */
public class Face extends GeometryDataObject
{
	/**
	 * numEdges only sets the initial capacity; the list starts empty.
	 */
	public Face(int numEdges)
	{
		m_directed_edges = new ArrayList<DirectedEdge>(numEdges);
	}

	/**
	 * Returns a list of the directed edges for this face.
	 */
	public List<DirectedEdge> getDirectedEdges()
	{
		// Returns the live list, so edges are added and read through it.
		return m_directed_edges;
	}

	/**
	 * Return a list of the source vertices of this face's non-null edges,
	 * in the same order as the DirectedEdges.
	 */
	public List<IPoint> getVertices()
	{
		List<IPoint> verts = new ArrayList<IPoint>(m_directed_edges.size());
		for (DirectedEdge edge : m_directed_edges) {
			// Null edges are skipped, so the result can be shorter than the edge list.
			if (edge != null) verts.add(edge.getSource());
		}
		return verts;
	}

	/**
	 * Return the centroid of the face.
	 */
	public IPoint getCentroid() {
		return Vertex.average(getVertices());
	}

	/**
	 * Returns the faces neighboring this face across its edges.
	 *
	 * @param connectedByPoint also include the faces of edges sharing a source vertex
	 * @return the set of neighboring faces
	 */
	public Set<Face> getNeighborFaces(boolean connectedByPoint)
	{
		Set<Face> neighborFaces = new HashSet<Face>();
		for (DirectedEdge de : getDirectedEdges()) {
			Face face = de.getNeighboringFace();
			if (face != null) {
				neighborFaces.add(face);
			}
			if (connectedByPoint) {
				// Walks the ring of edges sharing de's source until it comes back to de or reaches
				// null; the set drops duplicate faces.
				DirectedEdge de0 = de.getNextSameSource();
				while ((de0 != null) && (de0 != de)) {
					neighborFaces.add(de0.getFace());
					de0 = de0.getNextSameSource();
				}
			}
		}
		return neighborFaces;
	}

	protected List<DirectedEdge> m_directed_edges = null;

    private static final long serialVersionUID = 3105220020706648592L;
}
