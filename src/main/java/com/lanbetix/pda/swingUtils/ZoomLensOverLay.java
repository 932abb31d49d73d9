package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.pdfUtils.PDFRender;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;

/**
 * Combines a ZoomLensPane with the component to be represented on
 * it, in a JLayeredPane.
 *
 */
public class ZoomLensOverLay extends JLayeredPane implements MouseMotionListener {

	private JComponent m_componentToShow;
	private ZoomLensPane m_zoomLens;

	private boolean m_inZoomMode = true;
	protected List<AWTEventListener> m_chainingListeners = 
		new ArrayList<AWTEventListener>();

	private static final long serialVersionUID = 1080186426140161116L;


	public ZoomLensOverLay(JComponent c) {
		m_componentToShow = c;
		m_zoomLens = new ZoomLensPane(c);
		
		// The shown component sits in layer 0 and the lens in layer 1, so the lens always paints
		// over it.
		add(m_componentToShow, new Integer(0), 0);
		add(m_zoomLens, new Integer(1), 0);
		m_zoomLens.setVisible(m_inZoomMode);
		Dimension d = m_componentToShow.getPreferredSize();
		setPreferredSize(d);
		// JLayeredPane has no layout manager by default, so the shown component gets explicit
		// bounds here and the lens gets its bounds in centerOnPoint.
		m_componentToShow.setBounds(0, 0, d.width, d.height);
		
		addMouseMotionListener(this);  // to know when location of mouse for determining where to draw zoom lens

		// allow 'Z' key to toggle Zoom mode
		KeyAdapter keyAdapter = 
			new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				char keyTyped = e.getKeyChar();
				if (keyTyped == 'z' || keyTyped == 'Z') {
					// Hiding the lens does not stop mouse tracking, so the lens reappears at the
					// last mouse position when toggled back on.
					m_inZoomMode = !m_inZoomMode;
					m_zoomLens.setVisible(m_inZoomMode);
					repaint();
				}
			}
		};

		addKeyListener(keyAdapter);
		
		AWTUtils.transferKeyListeners(this, m_componentToShow);

		setFocusable(true);
		
		// The returned listener is kept so that finalize can remove it from the default Toolkit.
		m_chainingListeners.add(AWTUtils.chainMouseEvents(m_componentToShow, this));

		setZoomFactor(3);   // nominal magnification
		setLensSize(200);   // nominal size
	}
	
	
	
	public double getZoomFactor() {
		return m_zoomLens.getZoomFactor();
	}
	public void setZoomFactor(double zf) {
		m_zoomLens.setZoomFactor(zf);
	}

	public int getLensSize() {
		return m_zoomLens.getLensSize();
	}
	public void setLensSize(int s) {
		m_zoomLens.setLensSize(s);
	}
	
	
	/**
	 * Make the mid point of the ZoomLensComponent be at the input point on the 
	 * ZoomComponent, and also move the ZoomLensComponent to bound it so the user can
	 * see it.
	 * @param p
	 */
	protected void centerOnPoint(Point p) {
		m_zoomLens.setMidPoint(p.x, p.y);
		int size = m_zoomLens.getLensSize();
		// need to adjust bounds so that we don't cut off the beveled border of the 
		// ZoomLensComponent
		m_zoomLens.setBounds(p.x - size/2 - 1, p.y - size/2 - 1, size + 2, size + 2);
		repaint();
	}


	// MouseMotionListener interface maintenance -- move zoom lens point
	public void mouseDragged(MouseEvent a_e) {
		// Key events only reach this pane while it has focus, so focus is requested on each mouse
		// movement to keep the 'Z' toggle working.
		requestFocusInWindow(true);
		Point center = a_e.getPoint();
		centerOnPoint(center);
	}

	public void mouseMoved(MouseEvent a_e) {
		requestFocusInWindow(true);
		Point center = a_e.getPoint();
		centerOnPoint(center);
	}

	/**
	 * This runs only when the garbage collector finalizes the pane, so the chained listeners stay
	 * registered until then.
	 */
	public void finalize() {
		for(AWTEventListener l : m_chainingListeners) {
			if(l != null) {
				Toolkit.getDefaultToolkit().removeAWTEventListener(l);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		
		File f = SwingUtils.askForFile("Enter file to show", null, "Show file");
		
		BufferedImage bimg;
		// Only an all-lowercase or all-uppercase ".pdf" extension is rendered as PDF. Any other
		// file goes to the image loader.
		if(f.getName().endsWith(".pdf") || f.getName().endsWith(".PDF") ) {
			bimg = PDFRender.renderPage(f, BufferedImage.TYPE_INT_ARGB, 0);
		}
			else {
			bimg = ImageUtils.loadBufferedImage(f);
		}
		ImagePaneWithAccessories pane = new ImagePaneWithAccessories(bimg, null, new SelectionPane());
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
		pane.setPreferredSize(new Dimension(500, 500));

		ZoomLensOverLay zpane = 
			new ZoomLensOverLay(pane);
		
		zpane.setZoomFactor(3.0);
		zpane.setLensSize(200);
		JFrame fr = SwingUtils.showComponentInFrame(zpane);
		fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

}
