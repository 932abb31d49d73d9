package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Point;

/**
  * ITokenLoc:
  *		Any entity for which a bottom level location is needed.
  *		In the later stages of translation in which a command
  *		hierarchy is used, ITokenLoc is a deformed simulation
  *		of a stable (sometimes called date-independent) reference
  *		object (or flag) which all voronoi ridge segment's refer to.
  */
public interface ITokenLoc {
  public	 float		getXLoc();
  public	 float		getYLoc();
  /**
   * Returns the location given by getXLoc and getYLoc as a single Point.
   */
  public	 Point		getLoc();
}
