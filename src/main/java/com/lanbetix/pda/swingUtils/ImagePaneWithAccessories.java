package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * Essentially equivalent to the ImagePane class but accepts a list of AccessoryPainter objects
 * to allow for display of selections etc.
 */
@SuppressWarnings("serial")
public class ImagePaneWithAccessories extends JLayeredPane implements ComponentListener {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = -6293347011479808233L;
	protected ImagePane m_imagePane;
	protected AccessoryPane m_accessoryPane;

	protected List<AWTEventListener> m_chainingListeners = new ArrayList<AWTEventListener>();
	
	/**
	 * Default constructor
	 * @param img the image to display in the pane.
	 */
	public ImagePaneWithAccessories(Image img) {
		this(img, (AccessoryPane) null);
	}
	
	/**
	 * Constructor with custom AccessoryPane
	 * @param img
	 * @param ap
	 */
	public ImagePaneWithAccessories(Image img, AccessoryPane ap) {
		this(img, null, ap);
	}
	
	/**
	 * Constructor with custom transform and AccessoryPane.
	 * @param bimg model space image
	 * @param t transform into screen space.
	 * @param accessoryPane accessory pane to use; if <code>null</code> a default AccessoryPane will be created.
	 */
	public ImagePaneWithAccessories(Image bimg, AffineTransform t, AccessoryPane accessoryPane) {
		// With no layout manager, the two child panes are positioned only by alignComponents.
		setLayout(null);
		setOpaque(false);
		
		m_imagePane = new ImagePane(bimg, t);
		if (accessoryPane == null) {
			accessoryPane = new AccessoryPane();
		}
		m_accessoryPane = accessoryPane;
		// The transform may be null when one of the shorter constructors was used. It is passed on
		// unchanged.
		m_accessoryPane.setDisplayTransform(t);
		
		// The image sits on layer 0 and the accessories on layer 1, so accessories always paint
		// above the image.
		add(m_imagePane, new Integer(0), 0);
		add(m_accessoryPane, new Integer(1), 0);
		
		setPreferredSize(m_imagePane.getPreferredSize());
		
		// Typing 'h' or 'H' toggles accessory visibility. This works only while this pane has
		// focus, which setFocusable below allows.
		addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
				char keyTyped =  e.getKeyChar();
				if (keyTyped == 'h' || keyTyped == 'H') {
					m_accessoryPane.m_accessoriesHidden = !m_accessoryPane.m_accessoriesHidden;
					repaint();
				}

			}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {}
		});
		
		addComponentListener(this);
		setFocusable(true);

		// The chaining listener is kept so finalize can remove it from the default toolkit, which
		// holds registered AWT listeners globally.
		m_chainingListeners.add(AWTUtils.chainMouseEvents(m_accessoryPane, this));
	}
	
	
	public void addAccessoryPainter(AccessoryPainter p) {
		m_accessoryPane.addAccessoryPainter(p);
	}
	
	public void removeAccessoryPainter(AccessoryPainter p) {
		m_accessoryPane.removeAccessoryPainter(p);
	}
	
	public void setHideAccessories(boolean hide) {
		m_accessoryPane.setAccessoriesHidden(hide);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent a_e) {
		// not implemented
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent a_e) {
		// not implemented
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent a_e) {
		alignComponents();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent a_e) {
		alignComponents();
	}
	
	/**
	 * Both children get this pane's bounds converted into its own coordinates, so they overlap
	 * exactly. fitDisplay must run before the transform is copied, or the accessories would be
	 * drawn with a stale transform.
	 */
	protected void alignComponents() {
		Rectangle newBounds = new Rectangle(getSize());
		m_imagePane.setBounds(newBounds);
		m_accessoryPane.setBounds(newBounds);
		m_imagePane.fitDisplay(null, null);
		m_accessoryPane.setDisplayTransform(m_imagePane.getDisplayTransform());
	}
	
	/**
	 * A null entry is skipped because the list keeps whatever chainMouseEvents returned.
	 */
	public void finalize() {
		for (AWTEventListener l : m_chainingListeners) {
			if (l != null) Toolkit.getDefaultToolkit().removeAWTEventListener(l);
		}
	}

	/**
	 * @param args NONE
	 */
	public static void main(String[] args) throws IOException {

		BufferedImage bimg = ImageUtils.sampleGrayImage();
		SelectionPane spane = new SelectionPane();
		spane.setPaintSelectionsLocally(false);	// paint selections elsewhere
		
		// The demo rotates the image by 0.1 radians.
		ImagePaneWithAccessories pane = new ImagePaneWithAccessories(bimg, AffineTransform.getRotateInstance(0.1), spane);
		
		// test AccessoryPainters
		pane.addAccessoryPainter(new AccessoryPainter() {
			final Stroke myStroke = new BasicStroke(20f);
			final Color myColor = new Color(255, 0, 0, 128);

			public void paintAccessories(Graphics a_g) {
				Graphics2D g2d = (Graphics2D) a_g;
				g2d.setStroke(myStroke);
				g2d.setColor(myColor);
				g2d.drawOval(100, 100, 100, 100);
			}
		});
		
		SwingUtils.showComponentInFrame(pane);
	}
}
