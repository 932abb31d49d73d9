/*
 * Represents a polyline as a molecule with line styling, optional end items and a flat array of
 * integer coordinates. It is stored in an OpenLine element that holds a LineData child, a Points
 * child and the Molecule part. Load builds the line data and parses the points at once. resolveIds
 * fills the NorthEnd and SouthEnd references from the loader map before resolving the molecule
 * part. The kind, width and color accessors forward to the owned RufLineData, so it must exist
 * before they are called.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufOpenLine extends RufMolecule {
  
  public RufOpenLine() {
    // Only this constructor creates line data up front; the DOM constructor relies on Load to
    // create it.
    m_lineData = new RufLineData();
  }
  
  /**
   * Creates a <tt>RufOpenLine</tt> object from the relevant
   * part of a DOM tree.
   * @see #Load( Element, Element, RufLoaderMap )
   */
  public RufOpenLine( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Load( domElement, null, loaderMap );
  }
  
  
  public void resolveIds( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element molecElement;
    
    // NOTE: either of the associations may be omitted ((RufRoot)null reference), or invalid (map to null)
    m_northEnd = (RufItem)DomUtil.getRoot( domElement, "NorthEnd", false, loaderMap );
    m_southEnd = (RufItem)DomUtil.getRoot( domElement, "SouthEnd", false, loaderMap );
    
    molecElement = DomUtil.getChild( domElement, "Molecule", true );
    super.resolveIds( molecElement, loaderMap );
  }
  
  
  public void Load( Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element ldataElement;
    Element pointsElement;
    String str_points;
    StringTokenizer tokenizer;
    int i_tokenCount;
    int i_numSegments;
    Element molecElement;
    
    ldataElement = DomUtil.getChild( domElement, "LineData", true );
    // The RufLineData constructor loads the LineData element, so kind, width and color are set
    // here without a separate call.
    m_lineData = new RufLineData( ldataElement, loaderMap );
    
    pointsElement = DomUtil.getChild( domElement, "Points", true );
    str_points = DomUtil.getText( pointsElement, 0, true );
    
    tokenizer = new StringTokenizer( str_points );
    i_tokenCount = tokenizer.countTokens();
    // NumSegments is checked only when present. Each segment adds a point and each point is two
    // tokens, so 3 segments require 2 * (3 + 1) = 8 tokens.
    if (DomUtil.getString( pointsElement, "NumSegments", false ).length() != 0) {
      i_numSegments = DomUtil.getInteger( pointsElement, "NumSegments", true );
      if( i_tokenCount != 2 * (i_numSegments + 1) ) // There is 1 more point than segment
	throw new LoadingException( "Segment count mismatch", pointsElement ); // FIXME: Should be a GeneralRufParseError
    }
    
    // Tokens are split on whitespace and stored in order as x, y pairs; a token that is not an
    // integer makes Integer.valueOf throw NumberFormatException. An odd count is accepted here
    // when NumSegments is absent, but Save later rejects it.
    m_i_points = new int[i_tokenCount];
    for( int i = 0; i < i_tokenCount; i++ )
      m_i_points[i] = Integer.valueOf( tokenizer.nextToken() ).intValue();
    
    molecElement = DomUtil.getChild( domElement, "Molecule", true );
    super.Load( molecElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap );
  }
  
  
  protected void Save( DocumentImpl theDocImpl, Element partOfElement, int i_level ) throws SavingException {
    Element openLineElement;
    Element pointsElement;
    String str_points;

    openLineElement = new ElementImpl( theDocImpl, "OpenLine" );
    partOfElement.appendChild( openLineElement );

    // NorthEnd
    if( m_northEnd != null )
      openLineElement.setAttribute( "NorthEnd", m_northEnd.getIdString() );

    // SouthEnd
    if( m_southEnd != null )
      openLineElement.setAttribute( "SouthEnd", m_southEnd.getIdString() );

    // The Molecule part is written first, then LineData and Points, all as children of
    // openLineElement.
    super.Save( theDocImpl, openLineElement, i_level + 1 );
    m_lineData.Save( theDocImpl, openLineElement, i_level + 1 );

    // Points
    pointsElement = new ElementImpl( theDocImpl, "Points" );
    openLineElement.appendChild( pointsElement );
    str_points = "";
    
    if( m_i_points.length % 2 != 0 )
      throw new SavingException( "Uneven number of absolute OpenLine points" );
    
    pointsElement.setAttribute( "Kind", "absolute" );
    // Each point is two ints and there is one fewer segment than points, so 8 values give
    // NumSegments 3.
    pointsElement.setAttribute( "NumSegments", Integer.toString( m_i_points.length/2 - 1 ) );
    for( int i = 0; i < m_i_points.length; i++ ) {
      // A CRLF goes before every sixteenth value after the first, which is every eight points, and
      // each value is followed by a space.
      if( i % 16 == 0 && i > 0 )
        str_points += "\r\n";
      str_points += Integer.toString( m_i_points[i] ) + " ";
    }
    
    DomUtil.addText( pointsElement, str_points );
  }
  

  // RufOpenLine accessors
  //
  public int getKind() {
    return m_lineData.getKind();
  }
  
  public void setKind( int i_kind ) {
    m_lineData.setKind( i_kind );
  }
  
  public double getWidth() {
    return m_lineData.getWidth();
  }
  
  public void setWidth( double d_width ) {
    m_lineData.setWidth( d_width );
  }
  
  public String getColor() {
    return m_lineData.getColor();
  }
  
  public void setColor( String str_color ) {
    m_lineData.setColor( str_color );
  }


  public RufItem getNorthEnd() {
    return m_northEnd;
  }

  public void setNorthEnd( RufItem northEnd ) {
    m_northEnd = northEnd;
  }

  public RufItem getSouthEnd() {
    return m_southEnd;
  }

  public void setSouthEnd( RufItem southEnd ) {
    m_southEnd = southEnd;
  }

  public int[] getPoints() {
    return m_i_points;
  }

  public void setPoints( int[] i_points ) {
    m_i_points = i_points;
  }

  public int getXStart() {
    return m_i_points[0];
  }

  public int getXEnd() {
    // Coordinates are interleaved, so the last point's x is second from the end and its y is last.
    return m_i_points[m_i_points.length-2];
  }

  public int getYStart() {
    return m_i_points[1];
  }

  public int getYEnd() {
    return m_i_points[m_i_points.length-1];
  }



   /**
    * Sums the straight distances between consecutive points, so (0,0), (3,4), (3,10) gives 5 + 6 =
    * 11. A single point gives 0. The squares use int arithmetic, so coordinate differences must
    * stay within 46340.
    */
   public double getLineLength(){
       int i_x=m_i_points[0];
       int i_y=m_i_points[1];
       int i_nextX=0, i_nextY=0;
       int i_A, i_B;

       double d_length=0;

       for(int i=2; i<(m_i_points.length-1); i+=2){
           i_nextX=m_i_points[i];
           i_nextY=m_i_points[i+1];
           i_A=(i_x-i_nextX);
           i_A=i_A*i_A;
           i_B=(i_y-i_nextY);
           i_B=i_B*i_B;
           d_length+=Math.sqrt(i_A+i_B);
           i_x=i_nextX;
           i_y=i_nextY;
       }

       return d_length;
   }


  // ivars
  //
  protected RufLineData m_lineData;
  protected RufItem m_northEnd;
  protected RufItem m_southEnd;
  protected int[] m_i_points;

  
  static final long serialVersionUID = -5173143876642612545L;
}
