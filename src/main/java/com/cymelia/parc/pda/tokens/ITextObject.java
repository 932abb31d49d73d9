package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IBoundingBox;

/**
  * ITextObject:
  *		This interface provides the functional interface capable
  *		of saying that it is (at least partially) text-like-looking.
  *		Concrete-level text objects provide a textual translation,
  *		a bounding box, and the ITextField interface methods
  *		for gathering together a page's text objects and
  *		forming them into reading order sequence.
  */
public interface ITextObject extends ITokenBoundingBox,
				    IBoundingBox {
  /**
   * getQor and getText correspond to the ITextField methods of the same names.
   */
  public	int		getQor();
  public	String		getText();
  public	DList		getSupportAtoms();
  /**
   * Tells this object that dependent_text_field no longer depends on it, matching the notice
   * ITextField receives.
   */
  public	void		iTextObjectYouNoLongerSupportThisITextField(
							   ITextField dependent_text_field
							 );
  public	int		getFontSize();
  public	double		getScore(); 	
	// Returns the utility value of the text object
	// The utility value might be the concrete object's own evaluation, its
	// confidence, its scoring metric, or it might be i/o to an exploration
	// mechanism which assumes evaluation, metric, etc.
	// as per its own exploration needs.
}
