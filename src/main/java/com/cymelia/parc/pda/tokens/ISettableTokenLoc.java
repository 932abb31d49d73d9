package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.IPoint;

/**
  * ISettableTokenLoc:
  *		This interface provides "set" capability to
  *		objects beyond the "get" capability declared
  *		in ITokenLoc.
  */
public interface ISettableTokenLoc extends ITokenLoc {
  public	void		setXLoc( float loc_x );
  public	void		setYLoc( float loc_y );
  /**
   * Sets both coordinates in one call; the IPoint overload takes them from a point.
   */
  public	void		setLoc( float loc_x, float loc_y );
  public	void		setLoc( IPoint location );
}
