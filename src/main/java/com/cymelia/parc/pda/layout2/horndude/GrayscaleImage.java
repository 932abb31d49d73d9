package com.cymelia.parc.pda.layout2.horndude;

/**
 * A grayscale image indexed [x][y], y growing downwards, with values 0 (black) to 255 (white).
 */
public class GrayscaleImage {
	protected int[][] m_data;

	public GrayscaleImage(int[][] data) {
		m_data = data;
	}

	public int getWidth() { return m_data.length; }

	public int getHeight() { return m_data.length == 0 ? 0 : m_data[0].length; }

	public int getValue(int x, int y) { return m_data[x][y]; }
}
