package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * RufStroke.java:  A ruf stroke is a specialization of RufAtom. A stroke
 * consists of the stroke-specific attributes (width, color, points) as
 * well as the inherited attributes stored in the "Item" child element.
 * Strokes can be loaded from and saved to XML-files.
 *
 * The points are stored either as CHAIN (default) chain codes or as
 * ABSOLUTE coordinates:
 * <PRE>
 *   <Stroke Width="2.0" Color="green">
 *    <Item ...>
 *      ...
 *    </Item>
 *    <Points Kind="chain" NumSegments="3">
 *       15 15
 *       0 1 2
 *    </Points>
 *   </Stroke>
 * </PRE>
 *
 * @see RufAtom
 */
public class RufStroke extends RufAtom {
  // serialVersionUID for serialization
  static final long serialVersionUID = -7271803206716465700L;

  public RufStroke() {
    super();
  }

  /**
   * Creating a new RufStroke using the DOM-element "domElement"
   * A RufStroke in DOM is a "<Stroke>" tag
   * <Stroke Width="2.0" Color="green">
   * (<Item... </Item>)
   * (<Points Kind="chain" NumSegments="3">)
   *    15 15
   *    0 1 2
   * </Points>
   * </Stroke>
   */
  public RufStroke(Element domElement, RufLoaderMap loaderMap)
  throws LoadingException {
    Load(domElement, null, loaderMap);
  }

  /**
   * Resolving our own references. This is neccessary if we are part of
   * a complex graphic object containing references.
   */
  public void resolveIds(Element domElement, RufLoaderMap loaderMap)
    throws LoadingException {
    // The inherited references are stored under the Item child.
    super.resolveIds(DomUtil.getChild(domElement, "Item", true), loaderMap);
  }

  /**
   * Load this stroke from its DOM-element.
   *
   * @param domElement Element
   * @param mostSpecificElement Element
   * @param loaderMap RufLoaderMap
   */
  public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap)
      throws LoadingException {

    // Load the width and color of this stroke
    m_d_width = DomUtil.getDouble(domElement, "Width", true);
    m_str_color = DomUtil.getString(domElement, "Color", false);
    // An empty Color attribute falls back to black.
    if (m_str_color.length() == 0) m_str_color = "black";

    // Load points
    Element pointsElement = DomUtil.getChild(domElement, "Points", true);
    String str_points = DomUtil.getText(pointsElement, 0, true);
    // An additional attribute "Kind" tells us how the stroke is
    // stored in the file (chain (the default) or absolute)
    String str_kind = DomUtil.getString(pointsElement, "Kind", false);
    // An empty Kind or "chain" means chain codes. Every other value is read as absolute
    // coordinates.
    if (str_kind.length() == 0 || str_kind.equals("chain")) {
      m_i_kind = sm_i_CHAIN;
    } else {
      // CAUTION: extend other "kinds" here if you add another one!
      m_i_kind = sm_i_ABSOLUTE;
    }
    StringTokenizer tokenizer = new StringTokenizer(str_points);
    int i_tokenCount = tokenizer.countTokens();
    // NumSegments is optional. When it is present, the token count must match: chain needs 2 start
    // tokens plus one code per segment (3 segments -> 5 tokens). Absolute needs 2 per point
    // including the start (3 segments -> 8 tokens).
    if (DomUtil.getString(pointsElement, "NumSegments", false).length() != 0) {
      // That's how much segments the stored stroke has.
      // ABSOLUTE has the start plus two ints per segment end point
      // CHAIN has the start plus one chain code per segment
      int i_numSegments = DomUtil.getInteger(pointsElement, "NumSegments", true);
      if ((m_i_kind == sm_i_CHAIN && i_tokenCount != i_numSegments+2)
        ||
        (m_i_kind == sm_i_ABSOLUTE && i_tokenCount != 2*(i_numSegments+1))) {
        throw new LoadingException("Segment count mismatch", pointsElement);
      }
    }

    // Get the start coordinate
    m_i_xStart = Integer.valueOf(tokenizer.nextToken()).intValue();
    m_i_yStart = Integer.valueOf(tokenizer.nextToken()).intValue();

    if (m_i_kind == sm_i_CHAIN) {
      m_by_chain = new byte[i_tokenCount-2];
      for (int i = 0; i < i_tokenCount-2; i++) {
        byte by_byte = (Integer.valueOf(tokenizer.nextToken())).byteValue();
        // Only the eight direction codes 0..7 are accepted.
        if (by_byte > 7 || by_byte < 0) {
          throw new LoadingException
            ("Invalid chain code " + by_byte, pointsElement);
        }
        m_by_chain[i] = by_byte;
      }
    } else {
      // Holds the remaining tokens as x,y pairs, without the start point. Without NumSegments an
      // odd count passes here, but Save rejects it.
      m_i_absolute = new int[i_tokenCount-2];
      for (int i = 0; i < i_tokenCount-2; i++) {
        m_i_absolute[i] = Integer.valueOf(tokenizer.nextToken()).intValue();
      }
    }
    // store and link references
    Element rufobjElement = DomUtil.getChild(domElement, "Item", true);

    // Inherited attributes are loaded last, from the Item child.
    super.Load(rufobjElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap);
  }

  /**
   * Store ourself into XML format, adding to DOM-element "partofElement".
   *
   * @param theDocImpl Destination XML (DOM-) document
   * @param partofElement DOM-Element to add the information to
   * @param i_level Recursion level, used to indent the XML output
   * @exception SavingException if something went wrong
   * @see RufSpace.Save
   */
  protected void Save(DocumentImpl theDocImpl, Element partofElement, int i_level)
      throws SavingException {
    Element strokeElement = new ElementImpl(theDocImpl, "Stroke");
    partofElement.appendChild(strokeElement);
    strokeElement.setAttribute("Width", Double.toString(m_d_width));
    strokeElement.setAttribute("Color", m_str_color);
    // Anything the parent appends to strokeElement comes before the Points element in document
    // order.
    super.Save(theDocImpl, strokeElement, i_level+1);

    Element pointsElement = new ElementImpl(theDocImpl, "Points");
    strokeElement.appendChild(pointsElement);
    String str_points = Integer.toString(m_i_xStart) + " " +
                          Integer.toString(m_i_yStart) + "\r\n";
    if (m_i_kind == sm_i_CHAIN) {
      pointsElement.setAttribute("Kind", "chain");
      pointsElement.setAttribute("NumSegments", Integer.toString(m_by_chain.length));
      for (int i = 0; i < m_by_chain.length; i++) {
        // Writes 32 chain codes per line. Absolute values below are written 16 per line, which is
        // 8 points.
        if (i%32==0 && i > 0) str_points += "\r\n";
        str_points += Integer.toString(m_by_chain[i]) + " ";
      }
    } else {
      // Absolute data must be whole x,y pairs, since NumSegments is written as length/2.
      if (m_i_absolute.length%2 != 0) {
        throw new SavingException("Uneven number of absolute Stroke points");
      }
      pointsElement.setAttribute("Kind", "absolute");
      pointsElement.setAttribute("NumSegments", Integer.toString(m_i_absolute.length/2));
      for (int i = 0; i < m_i_absolute.length; i++) {
        if (i%16==0 && i > 0) str_points += "\r\n";
        str_points += Integer.toString(m_i_absolute[i]) + " ";
      }
    }
    DomUtil.addText(pointsElement, str_points);
  }

  /**
   * Get the width of the stroke
   *
   * @return width in pixel
   */
  public double getWidth() {
    return m_d_width;
  }

  /**
   * Set the width of the stroke
   *
   * @param d_width width in pixel
   */
  public void setWidth(double d_width) {
    m_d_width = d_width;
  }

  /**
   * Get the color of the stroke.
   *
   * @return Stroke color (String)
   */
  public String getColor() {
    return m_str_color;
  }

  /**
   * Set the color of the stroke
   *
   * @param str_color Stroke color (String)
   */
  public void setColor(String str_color) {
    m_str_color = str_color;
  }

  /**
   * Get the kind of stroke representation
   *
   * @return direction-kind (sm_i_CHAIN, sm_i_ABSOLUTE)
   */
  public int getKind() {
    return m_i_kind;
  }

  /**
   * Set the stroke representation type (sm_i_CHAIN or sm_i_ABSOLUTE).
   * The representation not of the chosen kind is discarded.
   *
   * @param i_kind wanted Stroke representation (sm_i_CHAIN, ...)
   */
  public void setKind(int i_kind) {
    // Only the representation matching the new kind is kept. To switch without losing points, call
    // getAbsolute or getChain first so the target array is filled.
    m_i_kind = i_kind;
    if (m_i_kind == sm_i_CHAIN) {
      m_i_absolute = null;
    } else {
      m_by_chain = null;
    }
  }

  /**
   * Get the x start coordinate in pixel
   *
   * @return x start
   */
  public int getXStart() {
    return m_i_xStart;
  }

  /**
   * Set the x start coordinate in pixel
   *
   * @param i_xStart stroke start
   */
  public void setXStart(int i_xStart) {
    m_i_xStart = i_xStart;
    if (m_i_kind == sm_i_CHAIN) m_i_absolute = null;
  }

  /**
   * Get the x end coordinate in pixel (last coordinate!)
   *
   * @return x end
   */
  public int getXEnd() {
    // Works for both kinds, since chain codes are expanded and cached on demand. A stroke with no
    // segments has an empty array, so this index throws.
    int[] i_absolute = getAbsolute();
    return i_absolute[i_absolute.length-2];
  }

  /**
   * Get the y start coordinate in pixel
   *
   * @return y start
   */
  public int getYStart() {
    return m_i_yStart;
  }

  /**
   * Set the y start coordinate in pixel
   *
   * @param i_yStart stroke start
   */
  public void setYStart(int i_yStart) {
    m_i_yStart = i_yStart;
    if (m_i_kind == sm_i_CHAIN) m_i_absolute = null;
  }

  /**
   * Get the y end coordinate in pixel (last coordinate!)
   *
   * @return y end
   */
  public int getYEnd() {
    int[] i_absolute = getAbsolute();
    return i_absolute[i_absolute.length-1];
  }

  /**
   * Get an array of segment chain codes
   *
   * @return a byte[] of segment chain codes. If only absolute coordinates
   * are stored, they are compressed into chain codes once and the result
   * is kept for later calls.
   */
  public byte[] getChain() {
    // A chain-kind stroke returns its array as is, which may be null.
    if (m_i_kind == sm_i_CHAIN) return m_by_chain;
    if (m_i_absolute == null) return null;
    // If we have some chaincodes, return them even if absolutes are set.
    // Note that setChain explicitly resets absolutes!
    if (m_by_chain != null) return m_by_chain;
    // Compress absolute to chain (usually you shouldn't do this!...)
    int i_numSegments = m_i_absolute.length/2;
    // Only the direction of each step survives, not its length. Start (0,0) with point (3,0)
    // becomes code 0, which expands back to (1,0).
    byte[] by_chain = new byte[i_numSegments];
    int i_x = m_i_xStart;
    int i_y = m_i_yStart;
    int i_absindex = 0;
    for (int i_index = 0; i_index < i_numSegments; i_index++) {
      if (m_i_absolute[i_absindex] < i_x) {
        if (m_i_absolute[i_absindex+1] < i_y) {
          by_chain[i_index] = 3; // SW
        } else if (m_i_absolute[i_absindex+1] == i_y) {
          by_chain[i_index] = 4; // W
        } else {
          by_chain[i_index] = 5; // NW
        }
      } else if (m_i_absolute[i_absindex] == i_x) {
        // Same x and same y, meaning no movement, is encoded as 6 (N).
        if (m_i_absolute[i_absindex+1] < i_y) {
          by_chain[i_index] = 2; // S
        } else {
          by_chain[i_index] = 6; // N
        }
      } else {
        if (m_i_absolute[i_absindex+1] < i_y) {
          by_chain[i_index] = 1; // SE
        } else if (m_i_absolute[i_absindex+1] == i_y) {
          by_chain[i_index] = 0; // E
        } else {
          by_chain[i_index] = 7; // NE
        }
      }
      // Next position
      i_x = m_i_absolute[i_absindex];
      i_y = m_i_absolute[i_absindex+1];
      i_absindex += 2;
    }
    m_by_chain = by_chain;
    return m_by_chain;
  }

  /**
   * Set the segment chain codes. This will reset the absolute coordinates
   * internally!
   *
   * @param by_chain chain code positions to set
   */
  public void setChain(byte[] by_chain) {
    // Clearing the absolutes forces getAbsolute to re-derive them from the new chain.
    m_i_absolute = null;
    m_by_chain = by_chain;
  }

  /**
   * Get the absolute coordinates of the Stroke (end points). The first point
   * is a RufStroke's standard m_i_xStart/m_i_yStart coordinates.
   *
   * @return int[] of absolute stroke coordinates
   * @see RufStroke.getChain
   */
  public int[] getAbsoluteWithStart() {
    // Called only to make sure m_i_absolute is filled from the chain. For example, start (5,5)
    // with chain {0,6} gives [5,5,6,5,6,6].
    getAbsolute();
    int[] i_return = new int[m_i_absolute.length+2];
    i_return[0] = m_i_xStart;
    i_return[1] = m_i_yStart;;
    System.arraycopy(m_i_absolute, 0, i_return, 2, m_i_absolute.length);
    return i_return;
  }

  /**
   * Get the absolute X coordinates of the Stroke (end points)
   * including start point.
   *
   * @return int[] of absolute stroke x coordinates (incl. start)
   */
  public int[] getAbsoluteXWithStart() {
    getAbsolute();
    // Counts points including the start. Four absolute values give 3.
    int i_numberXpoints = (m_i_absolute.length + 2)/2;
    int[] i_return = new int[i_numberXpoints];
    i_return[0] = m_i_xStart;
    int i_absIndex = 0;
    for (int i_returnIndex=1; i_returnIndex<i_numberXpoints; i_returnIndex++) {
      i_return[i_returnIndex] = m_i_absolute[i_absIndex];
      i_absIndex += 2;
    }
    return i_return;
  }

  /**
   * Get the absolute Y coordinates of the Stroke (end points)
   * including start point.
   *
   * @return int[] of absolute stroke y coordinates (incl. start)
   */
  public int[] getAbsoluteYWithStart() {
    getAbsolute();
    int i_numberYpoints = (m_i_absolute.length + 2)/2;
    int[] i_return = new int[i_numberYpoints];
    i_return[0] = m_i_yStart;
    // y values sit at the odd indices of m_i_absolute.
    int i_absIndex = 1;
    for (int i_returnIndex=1; i_returnIndex<i_numberYpoints; i_returnIndex++) {
      i_return[i_returnIndex] = m_i_absolute[i_absIndex];
      i_absIndex += 2;
    }
    return i_return;
  }

  /**
   * Get the absolute coordinates of the Stroke (end points).
   *
   * @return int[] of absolute stroke coordinates.
   * @see RufStroke.getChain
   */
  public int[] getAbsolute() {
    // An absolute-kind stroke returns its array as is, which may be null.
    if (m_i_kind == sm_i_ABSOLUTE) return m_i_absolute;
    if (m_by_chain == null) return null;
    // If we have some absolutes, return them even if chaincodes are set.
    // Note that setAbsolute explicitly resets chains!
    if (m_i_absolute != null) return m_i_absolute;
    // Resolve chain codes to absolute (usually you shouldn't do this!...)
    int i_numSegments = m_by_chain.length * 2;
    // Two ints per chain code, one x,y pair for each unit step.
    int[] i_absolute =  new int[i_numSegments];
    int i_x = m_i_xStart;
    int i_y = m_i_yStart;

    for (int i_index = 0; i_index < i_numSegments; i_index += 2) {
      switch (m_by_chain[i_index/2]) {
        case 0: i_x ++; i_y += 0; break; // E
        case 1: i_x ++; i_y --; break; // SE
        case 2: i_x += 0; i_y --; break; // S
        case 3: i_x --; i_y --; break; // SW
        case 4: i_x --; i_y += 0; break; // W
        case 5: i_x --; i_y ++; break; // NW
        case 6: i_x += 0; i_y ++; break; // N
        case 7: i_x ++; i_y ++; break; // NE
        // An invalid code is logged, and the unchanged position is stored for that step.
        default: DebugOutput.println
          ("RufStroke: getAbsolute() - Invalid chain code value");
      }
      i_absolute[i_index]   = i_x;
      i_absolute[i_index+1] = i_y;
    }
    m_i_absolute = i_absolute;
    return m_i_absolute;

  }

  /**
   * Set the stroke using absolute coordinates. This will reset the
   * chaincodes internally!
   *
   * @param i_absolute site to set
   */
  public void setAbsolute(int[] i_absolute) {
    // Clearing the chain forces getChain to re-derive it from the new points.
    m_by_chain = null;
    m_i_absolute = i_absolute;
    m_i_kind = sm_i_ABSOLUTE;
  }

  /** Width of stroke, in pixel */
  protected double m_d_width = -1.0;

  /** Color of stroke, default is "black" */
  protected String m_str_color = "black";

  /**
   * How is the stroke representated? For now, possible are:
   * sm_i_CHAIN or sm_i_ABSOLUTE.
   * Attention: the chain/absolute arrays are only accessible
   * with the getters/setters (if they are compatible to the actual
   * kind of stroke).
  */
  protected int m_i_kind = sm_i_CHAIN;

  /** Starting x coordinate **/
  protected int m_i_xStart = -1;

  /** Starting y coordinate **/
  protected int m_i_yStart = -1;

  /** The actual stroke data as chain codes */
  protected byte[] m_by_chain;

  /** The actual stroke data as absolute values */
  protected int[] m_i_absolute;

  /** Stroke representation: chain codes */
  public static final int sm_i_CHAIN = 0;

  /** Stroke representation: absolutes */
  public static final int sm_i_ABSOLUTE = 1;
}
