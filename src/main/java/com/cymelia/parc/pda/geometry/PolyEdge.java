package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.DebugOutput;

class PolyEdge {
  int m_i_xMin, m_i_yMin;
  int m_i_xMax, m_i_yMax;
  int m_i_x;
  int m_i_numScans;
  int m_i_xIncrement;
  int m_i_numerator;
  int m_i_denominator;
  int m_i_extra;

  PolyEdge(int i_x1, int i_y1, int i_x2, int i_y2) {
    // create a line consisting of two points.
    // get the inverse of the slope of the line,
    // and the list of x-coordinates.

    if (i_y1 < i_y2) {
      m_i_x = m_i_xMin = i_x1;
      m_i_yMin = i_y1;
      m_i_xMax = i_x2;
      m_i_yMax = i_y2;
    } else {
      m_i_x = m_i_xMin = i_x2;
      m_i_yMin = i_y2;
      m_i_xMax = i_x1;
      m_i_yMax = i_y1;
    }

    m_i_numScans = m_i_yMax - m_i_yMin;

    double invSlope;	// inverse of slope
    // A horizontal edge makes the denominator zero. When xMax >= xMin, the % below then throws
    // ArithmeticException.
    invSlope = (double)(m_i_xMax - m_i_xMin) / (double)(m_i_yMax - m_i_yMin);

    m_i_xIncrement = (int)Math.floor(invSlope);

    // xIncrement will have the integral part of the inverse slope.
    // So we use a numerator for the fractional part
    // and a denominator for the divisor.
    //
    // Since 0 <= numerator < denominator,
    // the m__f_x location for successive scanlines would end up either as:
    //	The same location as the last scanline (numerator = 0)
    //	The location moved by 1 (numerator > 0)
    //	The location moved by 2 ( unlikely, since y2 > y1 means denominator
    //may be only 1.0 smaller than numerator
    // so we need to start with a "partial numerator" which is 0.

    if (m_i_xMax >= m_i_xMin) {
      m_i_numerator = (m_i_xMax - m_i_xMin) % (m_i_yMax - m_i_yMin);
    } else {
      // Keeps the numerator in [0, dy) for negative slopes. Example: dx=-3, dy=2 gives increment
      // -2 and numerator 1.
      m_i_numerator = -((m_i_yMax - m_i_yMin) * m_i_xIncrement - (m_i_xMax - m_i_xMin));
    }

    m_i_denominator = m_i_yMax - m_i_yMin;
    m_i_extra = m_i_denominator;	// start partial numerator at 0
  }

  boolean update() {
    // Counting down first means x is produced for rows yMin to yMax-1 only. An edge with dy=2
    // advances once, then returns false.
    m_i_numScans--;
    if (m_i_numScans == 0) {
      return false;
    }

    m_i_extra += m_i_numerator;
    // With numerator 1 and denominator 2, a left edge (extra starts at 2) steps on its first
    // update. A right edge (extra starts at 0) first steps on its third update.
    if (m_i_extra > m_i_denominator) {
      m_i_x++;
      m_i_extra -= m_i_denominator;
    }

    m_i_x += m_i_xIncrement;
    return true;
  }

  boolean	compare(PolyEdge edge) {
    // A tie in x is broken by slope, so edges leaving a shared vertex are ordered by direction.
    if (m_i_x < edge.m_i_x || (m_i_x == edge.m_i_x) && (m_i_xIncrement < edge.m_i_xIncrement)) {
      return true;
    }
    return false;
  }

  static final int NONE	=  0;
  static final int LEFT	= -1;
  static final int RIGHT	=  1;

  void setEdgeType(int type) {
    switch (type) {
    case LEFT:
      // The type is set only from NONE, so the one-time shift of m_i_extra for RIGHT cannot
      // repeat. Values other than LEFT and RIGHT are ignored.
      if (m_i_edgeType == NONE) {
        m_i_edgeType = LEFT;
      } else if (m_i_edgeType == RIGHT) {
        return;
      }
      break;

    case RIGHT:
      if (m_i_edgeType == NONE) {
        m_i_edgeType = RIGHT;
        m_i_extra -= m_i_denominator;
      } else if (m_i_edgeType == LEFT) {

      }
      break;

    default:
      return;
    }
  }

  public void	describe() {
    String xString = String.valueOf(m_i_x);
    String dyString = String.valueOf(m_i_numScans);
    String dxString = String.valueOf(m_i_xIncrement);
    String num = String.valueOf(m_i_numerator);
    String den = String.valueOf(m_i_denominator);
    String dec = String.valueOf(m_i_extra);
    DebugOutput.println("(x = "+xString+",m_i_numScans = "+dyString+",m_i_xIncrement = "+dxString+",num = "+num+",den = "+den+",m_i_extra = "+dec+")");
  }

  int	m_i_edgeType = NONE;
};
