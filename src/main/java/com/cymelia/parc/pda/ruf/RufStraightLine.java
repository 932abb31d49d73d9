package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.calculation.LineCalc;
import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * RufStraightLine.java:  A ruf straight line is a specialization RufOpenLineGraphic.
 *
 * @see RufOpenLineGraphic
 */
public class RufStraightLine extends RufOpenLineGraphic {
  // serialVersionUID for serialization
  static final long serialVersionUID = -6242913188421028471L;

  public RufStraightLine() {
    super();
  }
  
  /** Construct from a RufStroke */
  public RufStraightLine(RufStroke aStroke) {
    // The center is the midpoint of the stroke's start and end. For example, start (10,20) and end
    // (30,40) give (20.0,30.0). Dividing by 2.0 keeps a half pixel that integer division would
    // drop.
    super();
    setX((aStroke.getXEnd() + aStroke.getXStart()) / 2.0);
    setY((aStroke.getYEnd() + aStroke.getYStart()) / 2.0);
    setScaleLoc(aStroke.getScaleLoc());
    setWidth(aStroke.getWidth());
    setColor(aStroke.getColor());
    int[] i_points = new int[4];
    int i_xs = aStroke.getXStart();
    int i_ys = aStroke.getYStart();
    int i_xe = aStroke.getXEnd();
    int i_ye = aStroke.getYEnd();
    // Orders the endpoints so that points[0..1] is the end with the larger y. When both ends have
    // the same y, it is the end with the smaller x. Orientation depends on this order, so a stroke
    // drawn in either direction gives the same line.
    if (i_ys < i_ye) {
      i_points[0] = i_xe;
      i_points[1] = i_ye;
      i_points[2] = i_xs;
      i_points[3] = i_ys;
    } else {
      if (i_ys> i_ye) {
        i_points[0] = i_xs;
        i_points[1] = i_ys;
        i_points[2] = i_xe;
        i_points[3] = i_ye;
      } else {
        if (i_xs > i_xe) {
          i_points[0] = i_xe;
          i_points[1] = i_ye;
          i_points[2] = i_xs;
          i_points[3] = i_ys;
        } else {
          i_points[0] = i_xs;
          i_points[1] = i_ys;
          i_points[2] = i_xe;
          i_points[3] = i_ye;
        }
      }
    }
    // The numerator is never negative, so atan lands in [0,pi/2] when x grows from the first to
    // the second point and in (-pi/2,0] otherwise. For example, (0,10)->(10,0) gives atan(1)=pi/4.
    // (10,10)->(0,0) gives -pi/4, which becomes 3pi/4 below. A vertical line divides by 0.0 and
    // yields pi/2. A zero-length line yields 0.0/0.0, so the result is NaN.
    setOrientation(Math.atan((double)(i_points[1]-i_points[3]) / 
                             (double)(i_points[2]-i_points[0])));
    if (getOrientation() < 0.0) {
      // orientation always normalized to band [0,pi)
      setOrientation(Math.PI + getOrientation());
    }

    setPoints(i_points);
  }

  /**
   * Creating a new RufStraightLine using the DOM-element "domElement"
   */
  public RufStraightLine(Element domElement, RufLoaderMap loaderMap) 
    throws LoadingException {
	  // Load fills in the endpoints first. The block below then derives points and orientation
	  // from them with the same ordering rules as the stroke constructor.
	  this();
	  Load(domElement, null, loaderMap);
      
      int[] i_points = new int[4];
      int i_xs = getXStart();
      int i_ys = getYStart();
      int i_xe = getXEnd();
      int i_ye = getYEnd();
      if (i_ys < i_ye) {
        i_points[0] = i_xe;
        i_points[1] = i_ye;
        i_points[2] = i_xs;
        i_points[3] = i_ys;
      } else {
        if (i_ys> i_ye) {
          i_points[0] = i_xs;
          i_points[1] = i_ys;
          i_points[2] = i_xe;
          i_points[3] = i_ye;
        } else {
          if (i_xs > i_xe) {
            i_points[0] = i_xe;
            i_points[1] = i_ye;
            i_points[2] = i_xs;
            i_points[3] = i_ys;
          } else {
            i_points[0] = i_xs;
            i_points[1] = i_ys;
            i_points[2] = i_xe;
            i_points[3] = i_ye;
          }
        }
      }
      setOrientation(Math.atan((double)(i_points[1]-i_points[3]) / 
                               (double)(i_points[2]-i_points[0])));
      if (getOrientation() < 0.0) {
        // orientation always normalized to band [0,pi)
        setOrientation(Math.PI + getOrientation());
      }
      setPoints(i_points);
  }    

  /**
   * Resolving our own references. This is neccessary if we are part of
   * a complex graphic object containing references.
   */
  public void resolveIds(Element domElement, RufLoaderMap loaderMap)
      throws LoadingException {
    // Our references are stored under the OpenLineGraphic child, so the parent resolves from
    // there.
    super.resolveIds(DomUtil.getChild(domElement, "OpenLineGraphic", true), loaderMap);
  }

  /**
   * Load this straight line from its DOM-element.
   *
   * @param domElement Element
   * @param mostSpecificElement Element
   * @param loaderMap RufLoaderMap
   */
  public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap)
      throws LoadingException
  {
    // The parent parses the OpenLineGraphic child. The outermost element goes on as
    // mostSpecificElement unless a subclass already supplied its own.
    super.Load(DomUtil.getChild(domElement, "OpenLineGraphic", true), 
               mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap);
  }

  /**
   Store ourself into XML format, adding to DOM-element "partOfElement".
   @param theDocImpl Destination XML (DOM-) document
   @param partOfElement DOM-Element to add the information to
   @param i_level Recursion level, used to indent the XML output
   @exception SavingException if something went wrong
   @see RufSpace.Save
  */
  protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level)
      throws SavingException {
    // Parent content is written inside a new StraightLine element, one indentation level deeper.
    Element lineElement = new ElementImpl(theDocImpl, "StraightLine");
    partOfElement.appendChild(lineElement);
    super.Save(theDocImpl, lineElement, i_level+1);
  }
  
  /**
   * Determines if line segment connects with another to form a corner. 
   *
   * @param candidate Another straight line to test corner formation with
   * @param d_threshold Fraction of average length of the two line segments
   * within which segment ends must lie to be considered connected 
   * @return RufStraightLine that is clockwise of the other RufStraightLine if 
   * the ends touch; null otherwise.
   */
  public RufStraightLine CanFormCorner(RufStraightLine candidate, 
  									   double d_threshold) {
    double thisOrientation, candidateOrientation, d_bisectorOrientation;
    
    // Allowed gap between ends is the average length times the threshold. Lengths 40 and 60 with a
    // threshold of 0.1 give 5.0.
    double d_minDistance = 
    		((getLineLength() + candidate.getLineLength()) / 2.0) * d_threshold;
    
    // The four end pairings are tried in this order, and the first one within range wins. Each
    // orientation is then measured from the touching end toward the far end, so both point away
    // from the shared corner.
    if (LineCalc.PointDistanceFromPoint(getXStart(),getYStart(),
    									candidate.getXStart(), candidate.getYStart())
    									<= d_minDistance) {
      // candidate start, this start touch
      thisOrientation = LineCalc.LineOrientation(getXStart(), getYStart(), 
      										   getXEnd(), getYEnd());
      candidateOrientation = 
      		LineCalc.LineOrientation(candidate.getXStart(), candidate.getYStart(),
      								 candidate.getXEnd(), candidate.getYEnd());
    } else if (LineCalc.PointDistanceFromPoint(getXStart(), getYStart(),
    								candidate.getXEnd(), candidate.getYEnd()) 
    								<= d_minDistance) {
      // candidate end, this start touch
      thisOrientation = LineCalc.LineOrientation(getXStart(),getYStart(), 
      											 getXEnd(), getYEnd());
      candidateOrientation = 
      		LineCalc.LineOrientation(candidate.getXEnd(), candidate.getYEnd(),
      								 candidate.getXStart(), candidate.getYStart());
    } else if (LineCalc.PointDistanceFromPoint(getXEnd(), getYEnd(),
    						candidate.getXStart(), candidate.getYStart())
    						<= d_minDistance) {
      // candidate start, this end touch
      thisOrientation = LineCalc.LineOrientation(getXEnd(), getYEnd(), 
      											 getXStart(), getYStart());
      candidateOrientation = 
      		LineCalc.LineOrientation(candidate.getXStart(), candidate.getYStart(),
      								 candidate.getXEnd(), candidate.getYEnd());
    } else if (LineCalc.PointDistanceFromPoint(getXEnd(), getYEnd(),
    						candidate.getXEnd(), candidate.getYEnd())
    						<= d_minDistance) {
      // candidate end, this end touch
      thisOrientation = LineCalc.LineOrientation(getXEnd(), getYEnd(), 
      											 getXStart(), getYStart());
      candidateOrientation = 
      		LineCalc.LineOrientation(candidate.getXEnd(), candidate.getYEnd(),
      								 candidate.getXStart(), candidate.getYStart());
    } else {
      // Ends don't touch
      return null;
    }
    
    // The ends touch: use the bisector of both orientations (flipped by pi
    // if it points away from this line) to decide which line is clockwise.

    d_bisectorOrientation = (thisOrientation + candidateOrientation) / 2.0;
    
    // If the averaged angle is more than pi/2 away from this line, it points into the wrong
    // half-plane and is turned by pi. It is then wrapped back into [0,2pi].
    if (Math.abs(d_bisectorOrientation - thisOrientation) >  (Math.PI / 2)) {
      d_bisectorOrientation += Math.PI;
      if (d_bisectorOrientation > (2.0 * Math.PI)) {
      	d_bisectorOrientation -= 2.0 * Math.PI;
      }
    }
    
    double d_min = Math.min(thisOrientation, candidateOrientation);
    double d_max = Math.max(thisOrientation, candidateOrientation);
    
    // When the bisector lies strictly between the two orientations, the line with the smaller
    // orientation is returned; otherwise the one with the larger. Equal orientations never fall
    // strictly between, so they return this.
    if ( d_bisectorOrientation > d_min && d_bisectorOrientation < d_max ) {
      // corner formed: return clockwise stroke
      if (thisOrientation >= candidateOrientation)
        return candidate;
      else 
        return this;
    } else {
      if (thisOrientation >= candidateOrientation) 
        return this;
      else 
        return candidate;
    }
  }
}
