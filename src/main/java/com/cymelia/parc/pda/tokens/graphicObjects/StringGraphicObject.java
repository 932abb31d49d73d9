/*
 * A text token that stores a string together with a pose and bounding box sized from a character
 * height. Most constructors and init methods estimate the width as string length times height
 * divided by 1.8; the TextObject path uses the viewer's default font metrics when they exist. The
 * ITextField constructor sends text objects, lines and columns to matching init methods, and
 * columns also build one child object per supporting line. Text-field queries treat the object as
 * a single unit made of itself. Transforms move the pose and box together, and XML encoding
 * rebuilds the pose from the box first.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.TextFieldSupportRole;
import com.cymelia.parc.pda.tokens.IScore;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

public class StringGraphicObject extends GraphicObject
        implements ITextField, ITextObject, IScore
{
  String                m_string;
  /**
   * Filled only by initStringGraphicObject(TextColumn), with one child object per supporting line;
   * it stays null for every other construction path.
   */
  public DList                  m_component_line_sgo_list = null;
  public static final int DEFAULT_SGO_PIXEL_HEIGHT = 20;
  /**
   * Height divided by this ratio gives the estimated width of one character. For example, 5
   * characters at 20 px come to 5*20/1.8 ≈ 55.6 px.
   */
  public static final double DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO = 1.8;


  public StringGraphicObject()
  {
  }

  public StringGraphicObject( Pose pose, String string)
  {
    // The box is derived from the given pose, so the two start out in agreement.
    m_pose = pose;
    m_string = string;
    m_bbox = new BoundingBox(pose);

    m_b_atomic = true;
  }

  public StringGraphicObject( BoundingBox bbox, String string)
  {
    m_bbox = bbox;
    // The pose is derived from the box and is always horizontal, whatever orientation the caller
    // intended.
    m_pose = new Pose( bbox, Geometry.HORIZONTAL);

    m_string = string;


    m_b_atomic = true;
  }
  
  
  public StringGraphicObject( float x_loc, float y_loc, String string)
  {
    // Uses the default height of 20 px. For "hello" that gives a width of about 55.6.
    this(x_loc, y_loc, string, (float)DEFAULT_SGO_PIXEL_HEIGHT);

    m_b_atomic = true;
  }


  public StringGraphicObject( float x_loc, float y_loc, String string, float char_height)
  {
    // For "abc" at height 18 the width is 3*18/1.8 = 30. The box then runs from x-15 to x+15 and
    // from y-9 to y+9.
    float estimated_pose_length = string.length()*char_height/
            (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;


    m_string = string;
    m_bbox.setBoundingBoxUpperLeftX(x_loc-estimated_pose_length/2.0f);
    m_bbox.setBoundingBoxUpperLeftY(y_loc-char_height/2.0f);
    m_bbox.setBoundingBoxLowerRightX(x_loc+estimated_pose_length/2.0f);
    m_bbox.setBoundingBoxLowerRightY(y_loc+char_height/2.0f);
    // The pose is rebuilt from the finished box so that pose and box describe the same area.
    m_pose = new Pose(m_bbox, Geometry.HORIZONTAL);

    m_b_atomic = true;
  }

  /**
   * Same as the float version; only the centre coordinates arrive as doubles.
   */
  public StringGraphicObject( double x_loc, double y_loc, String string, float char_height)
  {
    float estimated_pose_length = string.length()*char_height/
            (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;


    m_string = string;
    m_bbox.setBoundingBoxUpperLeftX(x_loc-estimated_pose_length/2.0f);
    m_bbox.setBoundingBoxUpperLeftY(y_loc-char_height/2.0f);
    m_bbox.setBoundingBoxLowerRightX(x_loc+estimated_pose_length/2.0f);
    m_bbox.setBoundingBoxLowerRightY(y_loc+char_height/2.0f);
    m_pose = new Pose(m_bbox,Geometry.HORIZONTAL);

    m_b_atomic = true;
  }


  /**
   * Sets the pose directly so a non-horizontal orientation can be kept, then derives the box from
   * the pose.
   */
  public StringGraphicObject( float x_loc, float y_loc, String string, float char_height, float pose_or)
  {
    float estimated_pose_length = string.length()*char_height/
            (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;

    DebugOutput.println( "estimated_pose_length: " + estimated_pose_length);

    m_string = string;
    m_pose.setX(x_loc);
    m_pose.setY(y_loc);
    m_pose.setOr(pose_or);
    m_pose.setLength(estimated_pose_length);
    // The aspect ratio is chosen so that length*ratio equals char_height, which is the value
    // getCharHeight later returns. For an empty string the length is 0, and float division then
    // gives infinity, or NaN when the height is also 0.
    m_pose.setAspectRatio(char_height/estimated_pose_length);
    m_bbox = new BoundingBox(m_pose);

    m_b_atomic = true;
  }

  
  /**
   * x,y is the upper-left corner. The far corner is found by adding width and height.
   */
  public StringGraphicObject( float x, float y,
                              float width, float height,
                              String content )
  {
    this( new BoundingBox( x, y, x+width, y+height ),
          content );
  }


  /**
   * Chooses an init method by the runtime type, testing TextObject first. For any other type it
   * only logs, so the string, pose and box are left as set by the no-argument constructor.
   */
  public StringGraphicObject( ITextField itf)
  {
    this();
    if (itf instanceof TextObject)
    {
      initStringGraphicObject((TextObject) itf);
    }
    else if (itf instanceof TextLine)
    {
      initStringGraphicObject((TextLine) itf);
    }
    else if (itf instanceof TextColumn)
    {
      initStringGraphicObject((TextColumn) itf);
    }
    else
    {
      DebugOutput.println( "ITextField constructor for StringGraphicObject sees an unknown ITextFieldType " + ((PPDRoot)itf).toString());
    }
  }

  /**
   * Keeps the current pose centre and rebuilds the box around it using the new height and width
   * estimate. The pose is then made horizontal again, so any earlier rotation is dropped.
   */
  public void setCharHeight( float char_height)
  {
    float  estimated_pose_length = m_string.length()*char_height/
                            (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;

    m_bbox.setBoundingBoxUpperLeftX(m_pose.getXf()-estimated_pose_length/2.0f);
    m_bbox.setBoundingBoxUpperLeftY(m_pose.getYf()-char_height/2.0f);
    m_bbox.setBoundingBoxLowerRightX(m_pose.getXf()+estimated_pose_length/2.0f);
    m_bbox.setBoundingBoxLowerRightY(m_pose.getYf()+char_height/2.0f);
    m_pose = new Pose(m_bbox, Geometry.HORIZONTAL);
  }

  /**
   * Returns the offset from a desired upper-left corner to the centre that the coordinate
   * constructors expect, since they place the upper-left at centre minus half width and half
   * height. Adding this point to the corner gives that centre.
   */
  public static Point getOffsetToPositionSGOUpperLeftCorner( String string, float char_height)
  {
    float estimated_pose_length = string.length()*char_height/
                                      (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;
    Point point = new Point( estimated_pose_length/2.0f, char_height/2.0f);
    return point;
  }


  /**
   * The lower-left corner lies at centre minus half width and plus half height, so the centre is
   * the corner plus (w/2, -h/2).
   */
  public static Point getOffsetToPositionSGOLowerLeftCorner( String string, float char_height)
  {
    float estimated_pose_length = string.length()*char_height/
                                          (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;
    Point point = new Point( estimated_pose_length/2.0f, -char_height/2.0f);
    return point;
  }

  /**
   * With font metrics, the width is the string's width in the default font scaled by
   * char_height/(ascent+descent). Example: ascent 12 and descent 4 give 16; a height of 24 gives a
   * scale of 1.5; a string width of 40 becomes 60. Without metrics it falls back to the 1.8 ratio
   * estimate.
   */
  public void initStringGraphicObject(TextObject to)
  {
    float estimated_pose_length;
    m_string = to.getText();

    float      char_height = to.getCharHeight(); // char height in pixels
//    calculate the estimated_pose_length
//      from the font metrics
//      with this char_pixel_height
    FontMetrics  fm = Viewer.getDefaultFontMetrics();
    if (fm == null)
    {
      estimated_pose_length = m_string.length()*char_height/
                            (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;
    }
    else
    {
      float   default_height = fm.getAscent()+fm.getDescent();
      int     string_width_in_font = fm.stringWidth(m_string);
      float   scale_factor = char_height/default_height;
      estimated_pose_length = string_width_in_font * scale_factor;
    }

    m_pose.setX(to.getXLoc());
    m_pose.setY(to.getYLoc());
    m_pose.setOr(0.0f);
    m_pose.setLength(estimated_pose_length);
    m_pose.setAspectRatio(char_height/estimated_pose_length);
    m_bbox = new BoundingBox(m_pose);

    m_b_atomic = true;
  }


  /**
   * The height is the largest height among the line's text objects. It starts at 0, so a line with
   * no text objects gets height 0 and width 0.
   */
  public void initStringGraphicObject(TextLine tl)
  {
    float estimated_pose_length;
    float       char_height = 0.0f;
    Enumeration to_iterator;
    TextObject  to;
    // for now, use the max height of the children to be the char_height

    DList tos = tl.getTextObjectsDL();
    to_iterator = tos.elements();
    while ( to_iterator.hasMoreElements())
    {
      to = (TextObject)to_iterator.nextElement();
      char_height = Fmath.max( char_height, to.getCharHeight());
    }

    m_string = tl.getText();
    estimated_pose_length = m_string.length()*char_height/
                            (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;

    m_pose.setX(tl.getXLoc());
    m_pose.setY(tl.getYLoc());
    m_pose.setOr(0.0f);
    m_pose.setLength(estimated_pose_length);
    m_pose.setAspectRatio(char_height/estimated_pose_length);
    m_bbox = new BoundingBox(m_pose);

    m_b_atomic = true;

  }

  /**
   * Height is the largest height among the column's text objects. Width comes from the longest
   * supporting line's text rather than from the whole column string, because the lines sit
   * stacked.
   */
  public void initStringGraphicObject(TextColumn tc)
  {
    float estimated_pose_length;
    float      char_height = 0.0f;
    Enumeration to_iterator, sl_iterator;
    TextObject to;
    ITextField line_itf;
    int        max_string_length = 0;
    // for now, use the max height of the children to be the char_height

    DList tos = tc.getTextObjectsDL();
    to_iterator = tos.elements();
    while ( to_iterator.hasMoreElements())
    {
      to = (TextObject)to_iterator.nextElement();
      char_height = Fmath.max( char_height, to.getCharHeight());
    }

    // the tc is assumed to be in "text" format, or lines and words and characters
    // the SGO will be in "graphics" format, with a single string
    // the treatment (centroid, extent, dimensions) of the lines and words is the same
    // for the two formats, but not so the characters.
    // Since a SGO is atomic, in the graphics format, the characters are irrelevant,
    // and the only relevant entities are the words and lines.

    m_component_line_sgo_list = new DList(); // make sure it is clear
    DList support_lines = tc.getSupportLines();
    sl_iterator = support_lines.elements();
    while (sl_iterator.hasMoreElements())
    {
      line_itf = (ITextField) sl_iterator.nextElement();

      String tl_string = line_itf.getText();
      max_string_length = Fmath.max( max_string_length, tl_string.length());
      // Each line re-enters the ITextField constructor, so a TextLine support is handled by the
      // TextLine init method.
      StringGraphicObject tl_sgo = new StringGraphicObject(line_itf);
      m_component_line_sgo_list.add(tl_sgo);
    }

    m_string = tc.getText();
    // Example: a longest line of 10 characters at height 18 gives 10*18/1.8 = 100.
    estimated_pose_length = max_string_length*char_height/
                            (float)DEFAULT_SGO_ESTIMATED_CHAR_HEIGHT_WIDTH_RATIO;

    m_pose.setX(tc.getXLoc());
    m_pose.setY(tc.getYLoc());
    m_pose.setOr(0.0f);
    m_pose.setLength(estimated_pose_length);
    m_pose.setAspectRatio(char_height/estimated_pose_length);
    m_bbox = new BoundingBox(m_pose);

    m_b_atomic = true;

  }


  public String getString()
  {
    return m_string;
  }

  public void setString(String str)
  {
    m_string = str;
  }

  public DList getComponentLineSGOList()
  {
    return m_component_line_sgo_list;
  }


  @Override
  public void describe()
  {
    DebugOutput.println( "StringGO " + this.toString() + " " + m_string + 
                              " at ( " + this.getXLoc() + ", " + this.getYLoc() + ")");
  }

  @Override
  public float getCharHeight()
  {
    // Recovers the height as length times aspect ratio, the inverse of how the init methods set
    // the aspect ratio to height/length.
    float char_height = m_pose.getLength()*m_pose.getAspectRatio();
    return char_height;
  }

  @Override
  public int getFontSize()
  {
    // A fixed size that does not depend on the object's geometry.
    return 36;
  }

  public static StringGraphicObject getStringGraphicObjectForTextObject(TextObject to)
  {
    StringGraphicObject sgo = new StringGraphicObject( to.getBoundingBox(), to.getText());
    return sgo;
  }

  @Override
  public String getXMLEncoding()
  {
//    rebuild m_pose from m_bbox before encoding
    m_pose = new Pose( m_bbox, Geometry.HORIZONTAL);
    // Encoding overwrites m_pose as a side effect, so any orientation held by the pose is replaced
    // with horizontal. The string is inserted as-is.
    String xml_encoding = new String( "<string>" + m_string + "</string>\n" +
                                      "<pose_x>" + m_pose.getXf() + "</pose_x>\n" +
                                      "<pose_y>" + m_pose.getYf() + "</pose_y>\n" +
                                      "<pose_or>" + m_pose.getOr() + "</pose_or>\n" +
                                      "<pose_length>" + m_pose.getLength() + "</pose_length>\n" +
                                      "<pose_aspect_ratio>" + m_pose.getAspectRatio() + "</pose_aspect_ratio>\n");
    return xml_encoding;
  }


  /**
   * Writes the same elements as the no-argument version, then one constituent_stroke element per
   * id in array order. An empty array adds none; a null array throws NullPointerException when its
   * length is read.
   */
  public String getXMLEncoding(int[] ppdId_array)
  {
    m_pose = new Pose(m_bbox, Geometry.HORIZONTAL);
    String xml_encoding = new String( "<string>" + m_string + "</string>\n" +
                                      "<pose_x>" + m_pose.getXf() + "</pose_x>\n" +
                                      "<pose_y>" + m_pose.getYf() + "</pose_y>\n" +
                                      "<pose_or>" + m_pose.getOr() + "</pose_or>\n" +
                                      "<pose_length>" + m_pose.getLength() + "</pose_length>\n" +
                                      "<pose_aspect_ratio>" + m_pose.getAspectRatio() + "</pose_aspect_ratio>\n");
  // add the constituent_stroke entries

    int  num_supporting_strokes = ppdId_array.length;
    for ( int stroke_i = 0; stroke_i < num_supporting_strokes; stroke_i++)
    {
      int ppdId = ppdId_array[stroke_i];
      String ppdId_string = new String("<constituent_stroke>" + ppdId +
                                       "</constituent_stroke>\n");
      xml_encoding = xml_encoding.concat(ppdId_string);
    }


    return xml_encoding;
  }




  // ITextObject
  @Override
  public String getTypeString()
  {
    return "text";
  }




  /**
   * Starts at 1.0 and changes only through setLooksLikeTextScore.
   */
  double  m_looks_like_text_score = 1.0f;

  @Override
  public int getQor()
  {
    return Geometry.HORIZONTAL;
  }


  @Override
  public String getText()
  {
    return m_string;
  }


  @Override
  public String getTextNoSpaces()
  {
    // Removes only the ordinary space character. Tabs and other whitespace stay.
    String no_spaces_string = m_string.replace(" ", ""); // delete spaces
    return no_spaces_string;
  }


  @Override
  public DList getTextObjectsDL()
  {
    // A fresh one-element list holding this object, since the object is atomic and is its own only
    // text object.
    DList ito_list = new DList();
    ito_list.add(this);
    return ito_list;
  }

  @Override
  public  ArrayList<ITextObject> getTextObjects()
  {
    DList tos_dl = getTextObjectsDL();
    return Util.dListToArrayList(tos_dl);
  }
  
  @Override
  public DList getLexigraphicallySortedTextObjects()
  {
    DList  dlist = new DList();
    dlist.add(this);
    return dlist;
  }


  @Override
  public boolean containsTextObject(ITextObject itf)
  {
    // Compares by identity, not equals, so an equal but distinct object gives false.
    if (this == itf) return true;
    else return false;
  }


  @Override
  public void setLooksLikeTextScore( double val)
  {
    m_looks_like_text_score = val;
  }

  @Override
  public double getLooksLikeTextScore()
  {
    return m_looks_like_text_score;
  }


  public double  m_tscore = 1.0f;
  @Override
  public double getScore()
  {
    return m_score;
  }

  @Override
  public double getTScore()
  {
    return m_tscore;
  }

  @Override
  public void setTScore( double val)
  {
    m_tscore = val;
  }


  /**
   * Cached character set, null until set. figureTextDensityScore fills it with the standard set on
   * first use.
   */
  public HashSet<Character>    m_current_char_set_hs_for_text_density_score = null;
  @Override
  public void setCharSetForTextDensityScore( String char_set )
  {
    HashSet<Character> hs = new HashSet<Character>();
    for ( int i = 0; i < char_set.length(); i++)
    {
      char char_i = char_set.charAt(i);
      hs.add(char_i);
    }

    // Replacing the whole set means a later call with a different char_set fully takes the place
    // of the old one.
    m_current_char_set_hs_for_text_density_score = hs;   // update the cached HashSet (so we don't have to create it every time)
  }

  
  @Override
  public double figureTextDensityScore()
  {
    // Counts characters that belong to the set and divides by box area. Example: 5 matching
    // characters in an area of 2500 give 1000*5/2500 = 2.0. A zero area makes the double division
    // give infinity, or NaN when the count is also 0.
    int ok_char_count = 0;
    if ( m_current_char_set_hs_for_text_density_score == null )
    {
      setCharSetForTextDensityScore( PPDTextField.m_standard_char_set_for_text_density_score);
    }

    String text_string = this.getText();
    if ( text_string != null)
    {
      for ( int i = 0; i < text_string.length(); i++)
      {
        char char_i = text_string.charAt(i);
        if (m_current_char_set_hs_for_text_density_score.contains( char_i ))
        {
          ok_char_count++;
        }
      }
    }

    double area = this.getBoundingBox().getArea();
    double text_density_score = 1000.0*ok_char_count/area;
    return  text_density_score;
  }  // figureTextDensityScore()




  @Override
  public double figureTextGapScore()
  {
    return 0.0;
  }

  @Override
  public void iTextObjectYouNoLongerSupportThisITextField(ITextField itf)
  {
    // need to go through all of the TextFieldSupportRoles,
    // and retract the ones that contain itf.

    TextFieldSupportRole tr;
    // Only roles of type TextFieldSupportRole are scanned. With none, there is nothing to retract.
    OrderedSet role_list = getRelationsOfType("TextFieldSupportRole");
    if (role_list == null)
    {
      return;
    }
    Enumeration en;
    // Iterates over a clone so that removing entries from the live role_list does not disturb the
    // enumeration. Matches use equals on the supported field.
    for ( en = ((OrderedSet) role_list.clone()).elements(); en.hasMoreElements(); )
    {
        tr = (TextFieldSupportRole) en.nextElement();
      if (tr.getSupportedTF().equals(itf))
      {
        role_list.remove(tr);
      }
    }
  }

  @Override
  public void iTextFieldYouNoLongerSupportThisITextField(ITextField support_itf)
  {
  }

  @Override
  public void iTextFieldsYouNoLongerSupportThisITextField(DList support_itf_list)
  {
  }
  
  //===ITranslatable===========================================

  @Override
  public void translate(float f_x, float f_y)
  {
    // Moves the pose and the box by the same amount so they stay aligned.
    m_pose.translate(f_x, f_y);
    m_bbox.translate(f_x, f_y);
  }


  //===IRotatable==============================================

  @Override
  public void rotate(float f_dorientation)
  {
    // The pivot is the object's own centre, taken from getXLoc and getYLoc.
    Point pivot = getDefaultPivotCenter();
    m_pose.rotate(f_dorientation, pivot);
    m_bbox.rotate(f_dorientation, pivot);
  }


  @Override
  public void rotate(float f_dorientation, Point pivot)
  {
    m_pose.rotate(f_dorientation, pivot);
    m_bbox.rotate(f_dorientation, pivot);
  }



  //===IScalable===============================================

  @Override
  public void scale(float f_magFactor)
  {
    Point pivot = getDefaultPivotCenter();
    m_pose.scale(f_magFactor, pivot);
    m_bbox.scale(f_magFactor, pivot);
  }


  @Override
  public void scale(float f_magFactor, Point pivot)
  {
    m_pose.scale(f_magFactor, pivot);
    m_bbox.scale(f_magFactor, pivot);
  }


  @Override
  public void getDefaultPivotCenter(Point pivot)
  {
    // Writes into the caller's point instead of creating a new one.
    pivot.setX(getXLoc());
    pivot.setY(getYLoc());
  }

  @Override
  public Point getDefaultPivotCenter()
  {
    return new Point(getXLoc(), getYLoc());
  }


  //===ISpatiallyIndexable=======================================

  @Override
  public float distanceTo(float i_x, float i_y)
  {
    return (getBoundingBox().distanceTo(i_x, i_y));
  }




  /**
   * Starts at 1.0. getScore returns it, and no method shown here changes it.
   */
  double  m_score = 1.0f;
  /**
   * Cluster links. No method here sets the two child links, and setParent and setParentCluster
   * both write the same parent field.
   */
  ISimpleCluster        m_child1 = null,
          m_child2 = null,
          m_parent_cluster = null;
  /**
   * Stays null until addSupportedHypothesis or clearSupportedHypotheses creates it.
   */
  public  DList  m_supported_hypotheses;  // e.g. a sketch token may support hypotheses of equivalent; temporal: TextField,TextLine,...; Pose: COI, ROI, ...

  @Override
  public int getSupportSize()
  {
    // The object is its own only support atom, which matches getSortedSupportAtoms returning a
    // list of just itself.
    return 1;
  }


  @Override
  public DList getSortedSupportAtoms()
  {
    DList dl = new DList();
    dl.add(this);
    return dl;
  }


  @Override
  public Enumeration elements()
  {
    // Returns null rather than an empty enumeration, so callers must check before iterating.
    return null;
  }


  @Override
  public ISimpleCluster getParent()
  {
    return m_parent_cluster;
  }


  @Override
  public ISimpleCluster getChild1()
  {
    return m_child1;
  }


  @Override
  public ISimpleCluster getChild2()
  {
    return m_child2;
  }


  @Override
  public boolean leafLevel_p()
  {
    return false;
  }

  public void setParentCluster( ISimpleCluster spc)
  {
    m_parent_cluster = spc;
  }
  
  @Override
  public void setParent( ISimpleCluster isc)
  {
    m_parent_cluster  = isc;
  }

  @Override
  public void setTopLevelSupportedCluster( ISimpleCluster isc)
  {
  }

  @Override
  public ISimpleCluster getTopLevelSupportedCluster()
  {
    return null;
  }


  @Override
  public float getNodeStability()
  {
    // A fixed large value, independent of any clustering state.
    return 1E06F;
  }


  public DList clearSupportedHypotheses()
  {
    // The assignment expression both replaces the field with a new empty list and returns that
    // list.
    return m_supported_hypotheses = new DList();
  }

  @Override
  public DList getSupportedHypotheses()
  {
    return m_supported_hypotheses;
  }


  @Override
  public void addSupportedHypothesis( ISimpleCluster ic)
  {
    // Creates the list the first time it is needed.
    if (m_supported_hypotheses == null)
    {
      clearSupportedHypotheses();
    }
    m_supported_hypotheses.add(ic);
  }


  @Override
  public void removeSupportedHypothesis( ISimpleCluster ic)
  {
    // Unlike add, this does not create the list, so it needs an earlier add or clear; otherwise it
    // throws NullPointerException.
    m_supported_hypotheses.remove(ic);
  }

}    // class StringGraphicObject
