package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Path;

/**
  * ITokenPath:
  *		A Path for which there is no natural pose to associate
  *		describing the element as a whole.
  */
public interface ITokenPath {
  /**
   * Such tokens expose their geometry only as a path.
   */
  public	 Path		getPath();
}
