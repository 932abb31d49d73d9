package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * @see RufRoot
 */

public class RufClosedStrokePath extends RufClosedLine {
    public RufClosedStrokePath() {
    }

    public RufClosedStrokePath(Element domElement, RufLoaderMap loaderMap)
            throws LoadingException {
        Load(domElement, null, loaderMap);
    }

    // method from RufRoot, called by loading code after object is made
    public void resolveIds(Element domElement, RufLoaderMap loaderMap)
            throws LoadingException {
        super.resolveIds(DomUtil.getChild(domElement, "ClosedLine", true), loaderMap);
    }


    // method from RufRoot, called to initialize from the dom
    public void Load(Element domElement, Element mostSpecificElement,
                     RufLoaderMap loaderMap)
            throws LoadingException {
        super.Load(DomUtil.getChild(domElement, "ClosedLine", true),
                mostSpecificElement != null ?
                        mostSpecificElement : domElement, loaderMap);
        // Points is a whitespace-separated list of integers, x then y for each point.
        Element pointsElement = DomUtil.getChild(domElement, "Points", true);
        String str_points = DomUtil.getText(pointsElement, 0, true);

        StringTokenizer tokenizer = new StringTokenizer(str_points);
        int i_tokenCount = tokenizer.countTokens();

        // NumSegments is optional. When given, n segments need n + 1 points, so 3 segments must
        // come with 8 numbers.
        if (DomUtil.getString(pointsElement, "NumSegments", false).length() != 0) {
            int i_numSegments = DomUtil.getInteger(pointsElement, "NumSegments", true);
            if (i_tokenCount != 2 * (i_numSegments + 1)) {
                throw new LoadingException("Segment count mismatch",
                        pointsElement);
            }
        }

        m_i_points = new int[i_tokenCount];

        for (int i = 0; i < i_tokenCount; i++) {
            // A non-integer token raises NumberFormatException rather than LoadingException.
            m_i_points[i] = Integer.valueOf(tokenizer.nextToken()).intValue();
        }
    }

    // method from RufRoot, called when saving the dom
    protected void Save(DocumentImpl theDocImpl,
                        Element partOfElement,
                        int i_level)
            throws SavingException {
        Element strokePathElement = new ElementImpl(theDocImpl, "ClosedStrokePath");
        partOfElement.appendChild(strokePathElement);

        super.Save(theDocImpl, strokePathElement, i_level + 1);

        Element pointsElement = new ElementImpl(theDocImpl, "Points");
        strokePathElement.appendChild(pointsElement);

        String str_points = "";
        // Kind is written, but Load does not read it.
        pointsElement.setAttribute("Kind", "absolute");
        // Segments are one fewer than points: 8 values give 4 points and 3 segments.
        pointsElement.setAttribute("NumSegments", Integer.toString(m_i_points.length / 2 - 1));

        for (int i = 0; i < m_i_points.length; i++) {
            // The text breaks every 16 values, which is every 8 points, and each value is preceded
            // by a space.
            if (i % 16 == 0 && i > 0) {
                str_points += "\n";
            }

            str_points += " " + Integer.toString(m_i_points[i]);
        }

        DomUtil.addText(pointsElement, str_points);
    }

    /**
     The points that constitute this stroke path.
     <p>
     <CODE>getPoints[i*2]</CODE> and <CODE>getPoints[i*2+1]</CODE>
     provide the ith point of the stroke path.
     */
    public int[] getPoints() {
        // Returns the stored array itself, so changes to it show through.
        return m_i_points;
    }

    /**
     The points that constitute this stroke path.
     <p>
     <CODE>setPoints[i*2]</CODE> and <CODE>setPoints[i*2+1]</CODE>
     provide the ith point of the stroke path.
     */
    public void setPoints(int[] i_points) {
        m_i_points = i_points;
    }

    protected int[] m_i_points;
  static final long serialVersionUID = -9222007452094223351L;
}
