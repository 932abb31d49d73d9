package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

/**
 * Mouse listener of an InvisibleOverlayTextEntry. It also keeps where the entry's text lies, in
 * image (unzoomed) coordinates, and marks that area with a pink frame on the panel that holds the
 * entry. The frame is a border-only component, so it lets mouse events through to the panel.
 */
public class IOTextEntryMouseListener extends MouseAdapter
{
	protected InvisibleOverlayTextEntry m_textEntry;
	protected float m_f_x;
	protected float m_f_y;
	protected int   m_i_width;
	protected int   m_i_height;
	protected JComponent m_pinkFrame = new JComponent() {
		private static final long serialVersionUID = 1L;
	};

	public IOTextEntryMouseListener(InvisibleOverlayTextEntry textEntry)
	{
		m_textEntry = textEntry;
		m_pinkFrame.setBorder(new LineBorder(Color.pink));
	}

	/**
	 * Upper left corner of the text, in image coordinates.
	 */
	public void setLocation(int x, int y)
	{
		setLocation((float) x, (float) y);
	}

	public void setLocation(float x, float y)
	{
		m_f_x = x;
		m_f_y = y;
		placePinkRectangle();
	}

	/**
	 * Size of the text area, in image coordinates.
	 */
	public void setPinkRectangleSize(int width, int height)
	{
		m_i_width = width;
		m_i_height = height;
		placePinkRectangle();
	}

	/**
	 * Shows the frame on the panel that holds the entry; nothing when the entry is in no panel.
	 */
	public void showPinkRectangle()
	{
		Container panel = m_textEntry.getParent();
		if (panel == null)
			return;
		if (m_pinkFrame.getParent() != panel)
			panel.add(m_pinkFrame);
		placePinkRectangle();
		Rectangle bounds = m_pinkFrame.getBounds();
		panel.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void erasePinkRectangle()
	{
		Container panel = m_pinkFrame.getParent();
		if (panel == null)
			return;
		Rectangle bounds = m_pinkFrame.getBounds();
		panel.remove(m_pinkFrame);
		panel.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * The frame lies just outside the text, scaled by the zoom the entry is shown at.
	 */
	protected void placePinkRectangle()
	{
		float f_zoom = m_textEntry.getZoom();
		m_pinkFrame.setBounds(Math.round(m_f_x * f_zoom) - 1, Math.round(m_f_y * f_zoom) - 1,
				Math.round(m_i_width * f_zoom) + 2, Math.round(m_i_height * f_zoom) + 2);
	}

	/**
	 * A press in the entry gives it the keyboard focus back from the panel.
	 */
	public void mousePressed(MouseEvent e)
	{
		m_textEntry.requestFocus();
	}
}
