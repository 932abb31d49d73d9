package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;

/**
  * IRufConcreteObject:
  *	The most abstract level of Ruf's object hierarchy.
  */
public interface IRufConcreteObject extends ITokenPose, ITokenBoundingBox, IBoundingBox, IVoronoiRidgeSegment, IPoint {
}
