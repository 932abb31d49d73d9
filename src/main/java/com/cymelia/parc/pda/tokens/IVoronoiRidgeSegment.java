package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;

/** IVoronoiRidgeSegment:
  *		The intrinsically voronoi ridge segment linked
  *		entity expecting to be performing "direct manipulation style"
  *		object connection and recognition.
  *		All that is required for such an object are the
  *		ability to be linked to inside and outside ridge
  *		segments of Voronoi diagrams.  The remaining structure
  *		of these granules, the "Edge", if any, between two
  *		ajacent nodes is determined not by the nodes, but by
  *		the ridge segment linking those two nodes.
  */
public interface IVoronoiRidgeSegment {
  /**
   * Removes the ridge segment links that the add methods below build up.
   */
  public	void		clearVoronoiRidgeSegmentLinks();

  public	void		addInternalVoronoiRidgeSegment( VoronoiRidgeSegment internal_voronoi_ridge_segment );
	// Add the parameter segment to the entity's list of internally
	// facing segments.
	// These links are what gives Voronoi diagrams their reall power.
  public	void		addExternalVoronoiRidgeSegment( VoronoiRidgeSegment external_voronoi_ridge_segment );
	// Add the parameter segment to the entity's list of externally
	// facing segments.
	// These links are what gives Voronoi diagrams their reall power.
  public	DList		getInternalVoronoiRidgeSegments();
  /**
   * Internal and external segments are kept in separate lists; each getter returns one side only.
   */
  public	DList		getExternalVoronoiRidgeSegments();

  public	void		addVRSLinkedObject( IVoronoiRidgeSegment linked_object );
	// This routine adds each entity that is internally linked to the parameter
	// to this entity's own internally linked object list.
	// This existance of such a list enables this entity to maintain a set
	// of connected entities without having to compute the set by searching
	// through voronoi ridge link serieses.
  public	DList		getVRSLinkedObjects();

}
