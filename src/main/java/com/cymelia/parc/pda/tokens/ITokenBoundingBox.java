package com.cymelia.parc.pda.tokens;

/**
  * ITokenBoundingBox:
  *		The enclosure to which the token dynamically adjusts
  *		if need be.
  *		This writeable box is used to enable quick filtering
  *		of find, collect, store style actions.
  *		If precision is needed, as in the case of gathering
  *		the specific graphic elements together to say, form a
  *		single atom of a group of atoms, then bounding shapes
  *		should be used instead.
  */
public interface ITokenBoundingBox {
  /**
   * The box is given by its upper-left and lower-right corners, each as separate x and y floats.
   */
  public	float		getBoundingBoxUpperLeftX();
  public	float		getBoundingBoxUpperLeftY();
  public	float		getBoundingBoxLowerRightX();
  public	float		getBoundingBoxLowerRightY();
}
