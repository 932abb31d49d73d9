/*
 * Holds a span of pixels by the index of its first and last pixel.
 */
package com.cymelia.parc.pda.tableUtils;

public class WhitespaceRegion {
  public int m_FirstPixel;
  public int m_LastPixel;
}
