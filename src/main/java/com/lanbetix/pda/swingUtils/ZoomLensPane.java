package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.AWTEventListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.BevelBorder;

/**
 * Class implementing a zoom lens by extending a JComponent.  The user sets the 
 * 'zoom factor' as well as a 'mid point' for the lens.  The lens then 
 * magnifies the immediately surrounding pixels of its 'mid point'.
 * 
 *
 */
public class ZoomLensPane extends JComponent {
	
	protected JComponent m_componentToShow;

	protected double m_zoomFactor;
	
	protected Point m_midPoint = new Point();
	
	protected int m_size;  // number of pixels along one dimension for zoom lens
	protected List<AWTEventListener> m_chainingListeners = 
		new ArrayList<AWTEventListener>();


	private static final long serialVersionUID = 1314825569141283715L;
	
	/**
	 * Constructor -- pass a JComponent to be zoomed on.  Actual
	 * drawing of the stuff to be zoomed is handled by the provided JComponent.
	 * @param c -- input JComponent
	 */
	public ZoomLensPane(JComponent c) {
		m_componentToShow = c;
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, 
				Color.LIGHT_GRAY, Color.DARK_GRAY));

	}

	
	/**
	 * Set the zoom factor (perhaps call before displaying, but can be called
	 * at any time
	 * @param z -- input zoom factor
	 */
	public void setZoomFactor(double z) {
		m_zoomFactor = z;
		repaint();
	}
	
	public int getLensSize() {
		return m_size;
	}
	public void setLensSize(int size) {
		m_size = size;
	 // gotta leave room for the 2 beveled edge in the directions
		super.setPreferredSize(new Dimension(m_size + 5, m_size + 5));
		repaint();
	}
	
	public double getZoomFactor() {
		return m_zoomFactor;
	}

	public Point getMidPoint() {
		// This returns the live Point. Changing it moves the lens centre but does not trigger a
		// repaint.
		return m_midPoint;
	}
	public void setMidPoint(double x, double y) {
		// Fractional coordinates are truncated toward zero by the cast.
		m_midPoint.x = (int)x;
		m_midPoint.y = (int)y;
		repaint();
	}
	
	
		
	@Override
	public void paintComponent(Graphics a_g) {
		
		// draw the border, then paint the shown component magnified around the mid point
		paintBorder(a_g);
		// This clip keeps the magnified drawing inside the bevel. For example, a size of 200 gives
		// a clip of (2,2,198,198).
		a_g.clipRect(2, 2, m_size-2, m_size-2);

		Graphics2D g2d = (Graphics2D)a_g;
		// The order matters because the mid point must land at the lens centre. For example, with
		// size 200, zoom 3 and mid (100,50), the source point (110,50) is drawn at
		// ((110-100)*3+100, (50-50)*3+100) = (130,100).
		g2d.translate(m_size/2, m_size/2);
		g2d.scale(m_zoomFactor, m_zoomFactor);
		g2d.translate(-m_midPoint.x, -m_midPoint.y);
		
		// The other component draws itself into this lens's Graphics, so it is rendered here
		// whatever its own visibility.
		m_componentToShow.paint(g2d);
		
		g2d.dispose();
	}


	public static void main(String[] args) throws IOException {
		BufferedImage bimg = ImageUtils.sampleBWImage();
		
		ImagePaneWithAccessories pane = new ImagePaneWithAccessories(bimg);
		pane.addAccessoryPainter(
			new AccessoryPainter() {
			final Stroke myStroke = new BasicStroke(20.0f);
			final Color myColor = new Color(0xff, 0x00, 0x00, 0x80);
			public void paintAccessories(Graphics a_g) {
				Graphics2D g2d = (Graphics2D)a_g;
				g2d.setStroke(myStroke);
				g2d.setColor(myColor);
				g2d.drawOval(100, 100, 100, 100);
				
			}

		});
		pane.setBounds(0, 0, 800, 800);
		ZoomLensPane zpane = new ZoomLensPane(pane);
		
		zpane.setMidPoint(375,250);
		zpane.setZoomFactor(3.0);
		zpane.setLensSize(200);
		SwingUtils.showComponentInFrame(zpane);
	}
}
