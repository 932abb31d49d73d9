package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;

import java.util.ArrayList;

/**
  * ITextField:
  *		This interface defines a region of a page's image which
  *		may contain text.  The metric used to decide whether
  *		a text object belongs within its domain is specified
  *		by the concrete implementation class.
  */
public interface ITextField extends ITokenPose,
				    ITokenBoundingBox,
				    IBoundingBox,
				    ISimpleCluster,
				    IPoint {
  public	int				getQor();
  public	String				getText();
  public	String				getTextNoSpaces();
  public	ArrayList<ITextObject>	getTextObjects();
  /**
   * Returns the same text objects as getTextObjects, but as a DList.
   */
  public	DList				getTextObjectsDL();
  public	DList				getLexigraphicallySortedTextObjects();
  public	float				getCharHeight();
  public	void				setLooksLikeTextScore( double score );
  public	double				getLooksLikeTextScore();
  public	void				setCharSetForTextDensityScore( String char_set_name );
  public	double				figureTextDensityScore();
  public	double				figureTextGapScore();

  /**
   * Tells this field that dependent_text_field no longer relies on it. The DList form below passes
   * several fields at once.
   */
  public	void				iTextFieldYouNoLongerSupportThisITextField(
							   ITextField dependent_text_field
							 );
  public	void				iTextFieldsYouNoLongerSupportThisITextField(
							   DList dependent_text_field_dl
							 );
  /**
   * True when the given text object is among this field's text objects.
   */
  public	boolean				containsTextObject( ITextObject to );
}
