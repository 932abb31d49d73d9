package com.cymelia.parc.pda.layout2.horndude;

/**
 * A black-and-white image indexed [x][y], y growing downwards; a non-zero byte is a black (ink)
 * pixel.
 */
public class BilevelImage {
	protected byte[][] m_data;

	public BilevelImage(byte[][] data) {
		m_data = data;
	}

	public int getWidth() { return m_data.length; }

	public int getHeight() { return m_data.length == 0 ? 0 : m_data[0].length; }

	public boolean isBlack(int x, int y) { return m_data[x][y] != 0; }
}
