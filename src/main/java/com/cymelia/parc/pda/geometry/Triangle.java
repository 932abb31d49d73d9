/*
 * Represents a triangular face of a half-edge mesh, made from three directed edges that form a
 * next/prev cycle, each pointing back to this face. The constructors either accept edges already
 * linked in a cycle or link them. It can also compute the radius and the circle through its three
 * corners.
 */
package com.cymelia.parc.pda.geometry;

import java.util.List;

public class Triangle extends Face
{
	public Triangle(DirectedEdge e0, DirectedEdge e1, DirectedEdge e2)
	{
		super(3);			

		// The first two cases accept edges already linked as a cycle and store them in cycle
		// order. The third links three unlinked edges in the order given.
		if((e0.getNext()==e1) && (e1.getNext()==e2) && (e2.getNext()==e0)) {
			m_directed_edges.add(e0);
			m_directed_edges.add(e1);
			m_directed_edges.add(e2);
		}
		else if((e0.getNext()==e2) && (e2.getNext()==e1) && (e1.getNext()==e0)) {
			m_directed_edges.add(e0);
			m_directed_edges.add(e2);
			m_directed_edges.add(e1);
		}
		else if((e0.getNext()==null) && (e1.getNext()==null) && (e2.getNext()==null)) {
			linkDirectedEdges(e0,e1,e2);
			m_directed_edges.add(e0);
			m_directed_edges.add(e1);
			m_directed_edges.add(e2);
		}
		init();
	}

	public Triangle(DirectedEdge e)
	{
		super(3);

		// The other two edges are found by following next links from e, which must already form a
		// triangle.
		m_directed_edges.add(e);
		m_directed_edges.add(e.getNext());
		m_directed_edges.add(e.getNext().getNext());
		m_directed_edges.get(2).getNext();

		init();
	}
  
  public Triangle( DirectedEdge[] edges )
  {
    super( 3 );

    m_directed_edges.add( edges[0] );
    m_directed_edges.add( edges[1] );
    m_directed_edges.add( edges[2] );

    // Links the edges in array order, replacing any next/prev links they had.
    linkDirectedEdges( edges[ 0 ], edges[ 1 ], edges[ 2 ] );

    init();
  }

  public Triangle( List<DirectedEdge> edges )
  {
    super( 3 );

    m_directed_edges.add( edges.get( 0 ) );
    m_directed_edges.add( edges.get( 1 ) );
    m_directed_edges.add( edges.get( 2 ) );

    linkDirectedEdges( edges.get( 0 ), edges.get( 1 ), edges.get( 2 ) );

    init();
  }

  // ****  ComputeCircumscribedCircleRadius ****

  public float ComputeCircumscribedCircleRadius()
  {
    double[] len = new double[ 3 ];
    for( int i = 0; i < 3; i++ )
    {
      IPoint src = m_directed_edges.get( i ).getSource();
      IPoint dst = m_directed_edges.get( i ).getTarget();
      len[ i ] = Geometry.twoPointDistance( src, dst );
    }
    // Uses R = abc / sqrt((a+b+c)(a+b-c)(a-b+c)(-a+b+c)). For sides 3, 4 and 5: 60 /
    // sqrt(12*2*4*6) = 60 / 24 = 2.5. Collinear corners make the root zero.
    float radius_circumscribed_circle = (float)(
      (len[0] * len[1] * len[2]) /
      Math.sqrt((len[0] + len[1] + len[2]) *
                (len[0] + len[1] - len[2]) *
                (len[0] - len[1] + len[2]) *
                (-len[0] + len[1] + len[2])) );

    return( radius_circumscribed_circle );
  }

  // ****  ComputeCircumscribedCircle ****

  public Circle ComputeCircumscribedCircle()
  {
    List<DirectedEdge> dedges = getDirectedEdges();

    // The circle passes through the source vertex of each edge, which together are the three
    // corners.
    return( new Circle( dedges.get( 0 ).getSource(), 0.0f, 
												dedges.get( 1 ).getSource(), 0.0f, 
												dedges.get( 2 ).getSource(), 0.0f ) );
  }

  private void init()
  {
    // Runs after the edge list is filled so each edge points back to this face.
    m_directed_edges.get( 0 ).setFace( this );
    m_directed_edges.get( 1 ).setFace( this );
    m_directed_edges.get( 2 ).setFace( this );
  }

  public DirectedEdge linkDirectedEdges(DirectedEdge e0, DirectedEdge e1, DirectedEdge e2)
  {
		// Makes the cycle e0 to e1 to e2 and back to e0, with prev links set the other way.
		e0.setNext(e1);
		e1.setPrev(e0);
		
		e1.setNext(e2);
		e2.setPrev(e1);
		
		e2.setNext(e0);
		e0.setPrev(e2);
		
    return e0;
  }

  protected float m_radius_circumscribed_circle;

  private static final long serialVersionUID = 608704850865976817L;

}
