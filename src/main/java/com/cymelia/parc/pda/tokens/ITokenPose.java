package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Pose;

/**
  * ITokenPose:
  *		Any entity where needed low level details include the
  *		token's position/orientation and length, width or size.
  *		Again, "deformed" would be a more appropriate term than
  *		"simulation" due to the fact that facts or flags, the
  *		descriptive elements of Lesenes need to be continually
  *		"compiled" and "offloaded" into a metric grid if low
  *		level stable spacial representation is to be achieved.
  */
public interface ITokenPose extends ITokenLoc {
  /**
   * Location comes from ITokenLoc. The pose adds orientation and size, and the float getters read
   * its single values.
   */
  public	 Pose		getPose();
  public	 float		getPoseOr();
  public	 float		getPoseScaleLoc();
  public	 float		getPoseSize();
  public	 float		getPoseLength();
  public	 float		getPoseWidth();
  public	 float		getPoseAspectRatio();
}
