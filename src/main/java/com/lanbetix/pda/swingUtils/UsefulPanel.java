package com.lanbetix.pda.swingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Grid panel with a fixed column count; rows grow as components are added.
 */
public class UsefulPanel extends JPanel {

	protected int m_numColumns = 2;
	protected int m_hgap = 5;
	protected int m_vgap = 10;
	
	private static final long serialVersionUID = 3688169652736463728L;

	public UsefulPanel(int numColumns, Component ... components) {
		this(components);
		// The given count is stored even when not positive; the layout then stays at 2 columns.
		m_numColumns = numColumns;
		// The delegated constructor built the layout with the default column count
		if (numColumns > 0)
			setLayout(new GridLayout(0,m_numColumns, m_hgap, m_vgap));
	}
	
	public UsefulPanel(Component ... components) {
		setLayout(new GridLayout(0,m_numColumns, m_hgap, m_vgap));
		for (Component comp : components) {
			add(comp);
		}

	}

	/**
	 * Renders at preferred size without showing the panel. A zero preferred width or height makes
	 * the BufferedImage constructor throw.
	 */
	public BufferedImage paintToImage() {
		Dimension d = getPreferredSize();
		// A panel never shown has no size and unplaced children, so it is laid out at that size.
		if (!isDisplayable()) {
			setSize(d);
			synchronized (getTreeLock()) { validateTree(); }
		}
		BufferedImage bimg = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bimg.createGraphics();
		paint(g2d);
		g2d.dispose();
		return bimg;
	}

	public JFrame showOnScreen(String frameTitle) {
		return SwingUtils.showComponentInFrame(frameTitle,this);
	}
}
