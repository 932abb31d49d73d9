/*
 * Shows one image scaled to fit the component, paints client accessories over it in image pixel
 * coordinates, and optionally draws a magnifying lens around the mouse. A resize event sets the
 * screen scale and stroke widths. LensMouseAdapter turns mouse events into calls that divide
 * screen points by that scale and pass image coordinates to every SelectionListener. paint then
 * draws the image, the accessories and the lens in that order. Rubber-band selection needs press
 * (start point), drag (end point and transient region) and release (commit), and all of these
 * share m_lastRubberBandSelection.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.IObjectMarker;
import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Viewer-paint-listener pattern component for viewing images that may be on
 * the order of 1000s of pixels wide/high.
 *
 * Shows image rescaled to window size. Typing 'z' toggles a zoom-lens effect
 * with a framed rectangle around the mouse position; 'h' toggles the
 * accessories.
 *
 * Clients can attach AccessoryPainters to the class to paint elements over
 * the image.  These elements can be put in the magnifying lens too.
 *
 * See the m_imageTooLarge member which flips to true if the image is larger
 * than a single tile, in which case the lens draws from a tile of the image.
 */
public class ZoomableImageInteractionComponent extends JComponent {
    private static final long serialVersionUID = 5064065773626524101L;

    
    /**
     * The image actually drawn; the constructor stores a converted copy, or the argument itself
     * when no display is available.
     */
    private BufferedImage m_img; 
    private ArrayList<AccessoryPainter> m_accessoryPainters;
    private ArrayList<SelectionListener> m_selectionListeners;
    /**
     * Lens square in image pixels, centred on m_mouseLoc during paint; it has zero size until the
     * first resize or lens-size change.
     */
    private transient Rectangle         m_lensArea;
    private transient int               m_imageWidth;
    private transient int               m_imageHeight;
    private transient int               m_frameHeight;
    private transient int               m_frameWidth;
    /**
     * Screen pixels per image pixel; it stays 1.0 until the first componentResized event.
     */
    private transient double            m_scale;
    private transient BufferedImage     m_scaledImage;
    /**
     * Set when either image side exceeds the tile, so the lens draws from m_tiledImage instead of
     * the whole image.
     */
    private transient boolean           m_imageTooLarge;
    private transient BufferedImage     m_tiledImage;
    /**
     * Image-pixel region that m_tiledImage was cut from; its origin may go negative after a reload
     * near the left or top edge.
     */
    private transient Rectangle         m_tileArea;
    /**
     * Tile size is clamped down to the image size in the constructor.
     */
    private transient int               m_tileWidth = 300;
    private transient int               m_tileHeight = 300;
    /**
     * Kept above 1 by changeMagnificationFactor, which always yields 1 plus a positive
     * exponential.
     */
    private transient double            m_lensMagnificationFactor = 2;
    /**
     * Half of the lens side in screen pixels; the lens side in image pixels is (2*half+1)/m_scale.
     */
    private transient int               m_lensHalfSize = 50;
    private transient BasicStroke       m_stroke;
    private transient BasicStroke       m_lensStroke;
    /**
     * Mouse position in image pixels, not screen pixels.
     */
    private transient Point             m_mouseLoc;
    private transient boolean           m_inZoomMode = false;//Default is off
    private transient boolean           m_hideAccessories = false; 
    /**
     * Set on each mouse move: true while Ctrl is held, otherwise a copy of m_hideAccessories.
     */
    private transient boolean           m_hideAccessoriesInLens = false;
    /**
     * x and y come from the press; width and height come from the drag and are negative when
     * dragging up or left.
     */
    private transient Rectangle         m_lastRubberBandSelection;

    public ZoomableImageInteractionComponent(BufferedImage bimg) {
        try {
            m_img = ImageUtils.getNativeOnscreenImage(bimg);
        } catch (HeadlessException e) {
            m_img = bimg;
        }
        m_imageHeight = bimg.getHeight();
        m_imageWidth = bimg.getWidth();
        setPreferredSize(new Dimension(m_imageWidth, m_imageHeight));
        
        m_imageTooLarge = false;
        // Clamping first means only a side longer than 300 marks the image as too large: a
        // 200x1000 image gets a 200x300 tile and sets the flag.
        if (m_imageHeight < m_tileHeight) m_tileHeight = m_imageHeight;
        if (m_imageWidth < m_tileWidth)   m_tileWidth = m_imageWidth;
        if (m_imageHeight > m_tileHeight || m_imageWidth > m_tileWidth) {
            m_imageTooLarge = true;
            m_tiledImage = m_img.getSubimage(0, 0, m_tileWidth, m_tileHeight);
        }
        
        m_tileArea = new Rectangle(0, 0, m_tileWidth, m_tileHeight);
        m_mouseLoc = new Point();
        m_lensArea = new Rectangle();
        m_accessoryPainters = new ArrayList<AccessoryPainter>();
        m_lastRubberBandSelection = new Rectangle();
        m_selectionListeners = new ArrayList<SelectionListener>();
        
        setFocusable(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            
        m_scale = 1.0;
        m_stroke = new BasicStroke();
        
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Fits the whole image while keeping its aspect ratio: an 800x600 frame and a
                // 1600x900 image give min(600/900, 800/1600) = 0.5.
                m_frameWidth = (int)e.getComponent().getBounds().getWidth();
                m_frameHeight = (int)e.getComponent().getBounds().getHeight();
                m_scale = Math.min((double)m_frameHeight/m_imageHeight,
                                   (double)m_frameWidth/m_imageWidth);
                // Because strokes are applied after the image scale, width 1/scale keeps lines one
                // screen pixel wide when enlarged: scale 2 gives a 0.5 stroke.
                m_stroke = m_scale <= 1.0 ? new BasicStroke() :
                                            new BasicStroke((float)(1.0/m_scale));
                // The same rule with the lens's combined scale, so lines in the lens also stay one
                // screen pixel wide.
                m_lensStroke = (m_scale*m_lensMagnificationFactor) <= 1.0 ?
                               new BasicStroke() :
                               new BasicStroke((float)(1.0/(m_scale*m_lensMagnificationFactor))); 
                // With half size 50 and scale 0.5 the lens covers 101/0.5 = 202 image pixels.
                m_lensArea.height = (int)((2*m_lensHalfSize + 1)/m_scale);
                m_lensArea.width = m_lensArea.height;
                e.getComponent().repaint();
            }
        }); 
        // Keys only arrive while the component has focus; mouseEntered requests it.
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                char keyTyped = e.getKeyChar();
                if (keyTyped == 'z' || keyTyped == 'Z') {
                    m_inZoomMode = !m_inZoomMode;
                    repaint();
                } else if (keyTyped == 'h' || keyTyped == 'H') {
                    m_hideAccessories = !m_hideAccessories;
                    repaint();
                }
            }
        }); 
        // One adapter serves as click, motion and wheel listener, so all mouse input goes through
        // the same viewer calls.
        LensMouseAdapter mouseAdapter = new LensMouseAdapter(this);
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);
        addMouseWheelListener(mouseAdapter);
    }

    public void addSelectionListener(SelectionListener s) {
        m_selectionListeners.add(s);
    }
    
    public void addAccessoryPainter(AccessoryPainter p) {
        m_accessoryPainters.add(p);
    }
    
    public void removeAccessoryPainter(AccessoryPainter p) {
        m_accessoryPainters.remove(p);
    }
    
    /**
     * Replaces every registered painter with this single one.
     */
    public void setAccessoryPainter(AccessoryPainter p) {
        m_accessoryPainters.clear();
        m_accessoryPainters.add(p);
    }
    
    public BufferedImage getImage() {
        return m_img;
    }
    
    private void paintAccessories(Graphics2D g2) {
        // Provide global GC for accessories.
        Graphics glocal = g2.create();
        // Resets any XOR mode so accessories always paint normally.
        glocal.setPaintMode();
        for (AccessoryPainter painter:m_accessoryPainters) {
            painter.paintAccessory(glocal);
        }
        glocal.dispose();
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D)g;
        // Scaling before drawing lets the full-size image be drawn at the origin and shrunk or
        // enlarged by the transform.
        if (m_scaledImage == null) {
            g2.scale(m_scale, m_scale);
            g2.drawImage(m_img, null, 0, 0);
        } else {
            g2.drawImage(m_scaledImage, null, 0, 0);
            g2.scale(m_scale, m_scale);
        }
        // Set before the accessories so their default lines match the one-screen-pixel width.
        g2.setStroke(m_stroke);
        if (!m_hideAccessories) {
            paintAccessories(g2);
        }
        if (m_inZoomMode) {
            m_lensArea.x = m_mouseLoc.x - m_lensArea.width/2;
            m_lensArea.y = m_mouseLoc.y - m_lensArea.height/2;
            Color origColor = g2.getColor();
            g2.setColor(Color.DARK_GRAY);
            // Two frame outlines are drawn just outside the lens before clipping, so the magnified
            // content cannot cover them.
            g2.drawRect(m_lensArea.x - 1, m_lensArea.y - 1, m_lensArea.width + 2, m_lensArea.height + 2);
            g2.setColor(Color.LIGHT_GRAY);
            g2.drawRect(m_lensArea.x - 2, m_lensArea.y - 2, m_lensArea.width + 4, m_lensArea.height + 4);
            g2.setColor(origColor);
            // Clipping to the lens keeps the magnified drawing from spilling over the rest of the
            // view.
            g2.clip(m_lensArea);
            // Scale then translate maps an image point p to mouse + M*(p - mouse), so the mouse
            // point stays fixed: with M 2 and mouse x 100, x 110 lands at 120. The int cast
            // truncates the offset.
            g2.scale(m_lensMagnificationFactor, m_lensMagnificationFactor);
            g2.translate((int)(m_mouseLoc.x*(1/m_lensMagnificationFactor - 1)), 
                         (int)(m_mouseLoc.y*(1/m_lensMagnificationFactor - 1)));
            g2.setStroke(m_lensStroke);
            if (m_imageTooLarge) {
                // Reload the tile around the mouse when the lens leaves the current tile
                int tileImgX = Math.max(m_tileArea.x, 0);
                int tileImgY = Math.max(m_tileArea.y, 0);
                // Reloads only when part of the lens lies outside the current tile, recentring a
                // tile on the mouse.
                if (!m_tileArea.contains(m_lensArea)) {
                    m_tileArea.x = Math.min(m_mouseLoc.x - m_tileWidth/2, m_imageWidth - m_tileWidth);
                    m_tileArea.y = Math.min(m_mouseLoc.y - m_tileHeight/2, m_imageHeight - m_tileHeight);
                    // Negative origins are clamped to 0 only for reading pixels: mouse x 100 gives
                    // m_tileArea.x = -50 but the subimage starts at x 0.
                    tileImgX = Math.max(m_tileArea.x, 0);
                    tileImgY = Math.max(m_tileArea.y, 0);
                    // Keeps the tile inside the right and bottom edges: for an image 1000 wide, mouse
                    // x 950 and tile 300, the origin is min(800, 700) = 700 and the width is 300.
                    int tileImgW = Math.min(m_tileArea.width, m_imageWidth - tileImgX);
                    int tileImgH = Math.min(m_tileArea.height, m_imageHeight - tileImgY);
                    m_tiledImage = m_img.getSubimage(tileImgX,
                                                     tileImgY,
                                                     tileImgW,
                                                     tileImgH);
                }
                // Drawing at the tile's own image position lines it up with the lens transform,
                // like drawing the whole image at 0,0.
                g2.drawImage(m_tiledImage, null, tileImgX, tileImgY);
            } else {
                // For small images the whole image is drawn, and the clip limits it to the lens.
                g2.drawImage(m_img, null, 0, 0);
            }
            if (!m_hideAccessoriesInLens) {
                paintAccessories(g2);
            }
        }
        g2.dispose();
    }

    public final double getScreenScale() {
        return m_scale;
    }
    
    /**
     * Each listener is cleared and then given the point in image pixels: at scale 0.5 a click at
     * (100,40) becomes (200,80).
     */
    public void setSelectedPoint(Point p) {
        for (SelectionListener s : m_selectionListeners) {
            s.clearSelections();
            s.addPoint(new Point((int)(p.getX()/m_scale), (int)(p.getY()/m_scale)));
        }
    }
    
    /**
     * Same conversion, but earlier selections are kept.
     */
    public void addSelectedPoint(Point p) {
        for (SelectionListener s : m_selectionListeners) {
            s.addPoint(new Point((int)(p.getX()/m_scale), (int)(p.getY()/m_scale)));
        }
    }
    
    public void setSelectionStartPoint(Point p) {
        m_lastRubberBandSelection.x = (int)(p.getX()/m_scale);
        m_lastRubberBandSelection.y = (int)(p.getY()/m_scale);
    }
    
    /**
     * Listeners receive the same Rectangle object on every drag event, so its later changes also
     * show in what they were given.
     */
    public void setSelectionEndPoint(Point p) {
        m_lastRubberBandSelection.width = (int)(p.getX()/m_scale) - m_lastRubberBandSelection.x;
        m_lastRubberBandSelection.height = (int)(p.getY()/m_scale) -  m_lastRubberBandSelection.y;
        for (SelectionListener s : m_selectionListeners) {
            s.transientRegion(m_lastRubberBandSelection);   
        }
        repaint();
    }
    
    /**
     * A press and release with no drag still commits a rectangle, of zero width and height at the
     * press point, because a new Rectangle starts at zero size.
     */
    public void addLastRectangleSelected() {
        for (SelectionListener s : m_selectionListeners) {
            s.transientRegion(null);
            s.addRegion(m_lastRubberBandSelection);
        }
        // A fresh rectangle keeps the next drag from changing the one just handed to listeners.
        m_lastRubberBandSelection = new Rectangle();
    }

    public void clearSelections() {
        for (SelectionListener listener:m_selectionListeners) {
            listener.clearSelections();
        }
    }
    
    public final boolean isZoomOn() {
        return m_inZoomMode;
    }
    
    public void changeMagnificationFactor(double factor) {
        // Scales M-1 by exp(factor/10): M 2 with factor 1 gives 1+e^0.1 ≈ 2.105, and with factor
        // -1 gives about 1.905.
        m_lensMagnificationFactor = 1 + Math.exp(Math.log(m_lensMagnificationFactor - 1) + factor/10);
    }
    
    public void changeLensSize(double factor) {
        // Each wheel step scales the half size by exp(±0.1) and rounds: 50 shrinks to 45 and
        // grows to 55. The lens rectangle is then recomputed in image pixels.
        m_lensHalfSize = (int)Math.round(m_lensHalfSize*Math.exp(factor/10));
        // Rounding makes small sizes stick: half size 5 gives 5*exp(-0.1) ≈ 4.52, which rounds
        // back to 5, so shrinking stops there.
        m_lensArea.width = (int)((2*m_lensHalfSize + 1)/m_scale);
        m_lensArea.height = m_lensArea.width;
    }
    
    public void setMouseLocation(Point p) {
        m_mouseLoc.x = (int)(p.getX()/m_scale);
        m_mouseLoc.y = (int)(p.getY()/m_scale);
        // Only the lens follows the mouse, so outside zoom mode a move needs no repaint.
        if (m_inZoomMode) {
            repaint();
        }
    }

    /**
     * paintAccessory is called once for the main view and, in zoom mode, again inside the lens,
     * both times in image coordinates.
     */
    public interface AccessoryPainter {
        void paintAccessory(Graphics g);
    }

    /**
     * Adapter class for the ZoomableImageInteractionComponent that adds or
     * changes selected points on mouse clicks and rubber band selects regions
     * in between.  Also repaints the screen to show transient selections.
     * All interfaces for the component actions, etc.  can be explicitly
     * subclassed later.
     *
     */
    public static class LensMouseAdapter
    implements MouseListener, MouseMotionListener, MouseWheelListener {
        protected ZoomableImageInteractionComponent m_lensViewer;

        public LensMouseAdapter(ZoomableImageInteractionComponent viewer) {
            m_lensViewer = viewer;
        }

        /**
         * Clicking on the figure selects a point; with shift held the point is added.
         */
        public void mouseClicked(MouseEvent e) {
            int modifiers = e.getModifiersEx();
            final int expectedModifiers = MouseEvent.SHIFT_DOWN_MASK;
            // Uses extended modifiers, so a click with Shift held adds a point and any other click
            // replaces the selection.
            if ((modifiers & expectedModifiers) == expectedModifiers) {
                m_lensViewer.addSelectedPoint(e.getPoint());
            } else {
                m_lensViewer.setSelectedPoint(e.getPoint());
            }
            m_lensViewer.repaint();
        }

        public void mousePressed(MouseEvent e) {
            m_lensViewer.setSelectionStartPoint(e.getPoint());
        }

        public void mouseReleased(MouseEvent e) {
            // Commits whatever rectangle the press and drags built, even when no drag happened.
            m_lensViewer.addLastRectangleSelected();
            m_lensViewer.repaint();
        }

        public void mouseEntered(MouseEvent e) {
            // Focus is needed for the z and h keys to reach the key listener.
            m_lensViewer.requestFocus();
        }

        public void mouseExited(MouseEvent e) {}

        /**
         * Rubber band motion
         */
        public void mouseDragged(MouseEvent e) {
            // Without Shift, every drag event clears all selections before updating the rectangle;
            // with Shift, earlier selections survive.
            if ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != MouseEvent.SHIFT_DOWN_MASK)
                m_lensViewer.clearSelections();
            m_lensViewer.setSelectionEndPoint(e.getPoint());
            // Keeps the lens following the pointer during a drag, since drags do not fire
            // mouseMoved.
            m_lensViewer.setMouseLocation(e.getPoint());
            m_lensViewer.repaint();
        }

        public void mouseMoved(MouseEvent e) {
            if ((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) == MouseEvent.CTRL_DOWN_MASK) {
                m_lensViewer.m_hideAccessoriesInLens = true;
            } else {
                m_lensViewer.m_hideAccessoriesInLens = m_lensViewer.m_hideAccessories;
            }
            m_lensViewer.setMouseLocation(e.getPoint());
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            int modifiers = e.getModifiersEx();
            int rotation = e.getWheelRotation();
            // Alt takes precedence over Shift; the rotation is negated so that a negative rotation
            // enlarges the magnification or lens size.
            if (m_lensViewer.isZoomOn() && (modifiers & MouseEvent.ALT_DOWN_MASK) == MouseEvent.ALT_DOWN_MASK) {
                m_lensViewer.changeMagnificationFactor(-rotation);
            } else if (m_lensViewer.isZoomOn() && (modifiers & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
                m_lensViewer.changeLensSize(-rotation);
            }
            m_lensViewer.repaint();
        }
    }

    /**
     * Paints circles on the image according to the object markers in the
     * collection that are passed in.
     */
    public static class ObjectMarkerPainter implements AccessoryPainter {
        protected List<IObjectMarker> m_markerList;
        protected Color m_color;
        protected Stroke m_stroke;
        protected int m_radius;

        public <OM extends IObjectMarker> ObjectMarkerPainter(OM... markers) {
            this(Arrays.asList(markers));
        }

        public <OM extends IObjectMarker> ObjectMarkerPainter(Iterable<OM> markers) {
            // Markers are copied into a new list, so later changes to the passed collection are
            // not seen.
            m_markerList = new ArrayList<IObjectMarker>();
            m_color = null;
            m_stroke = null;
            // A null colour or stroke means the painter inherits whatever the Graphics already
            // has.
            m_radius = 1;

            for (OM m : markers) {
                m_markerList.add(m);
            }
        }

        public void setStroke(Stroke s) {
            m_stroke = s;
        }

        public void setRadius(int r) {m_radius = r;}

        public void setColor(Color c) {
            m_color = c;
        }

        public void paintAccessory(Graphics g) {
            // Works on a copy so the colour and stroke set here do not carry over to later
            // painters.
            Graphics2D g2d = (Graphics2D)g.create();
            if (m_color != null) {
                g2d.setColor(m_color);
            }
            if (m_stroke != null) {
                g2d.setStroke(m_stroke);
            }
            for (IObjectMarker m : m_markerList) {
                // Circle of diameter 2*radius centred on the marker, in image pixels, so it scales
                // with the view and the lens.
                g2d.drawOval(m.getX() - m_radius, m.getY() - m_radius, 2*m_radius, 2*m_radius);
            }
            g2d.dispose();
        }
    }

    /**
     * Listener interface for point and Rectangle selections in image
     * coordinates.  A transient Rectangle may be null at the end of a
     * selection session.
     */
    public interface SelectionListener {
        /**
         * Add point to set (1 point = 1 selection).
         * @param p
         */
        public void addPoint(Point p);
        public void addRegion(Rectangle region);
        public void clearSelections();
        /**
         * Rectangle being dragged; null once the drag has ended.
         * @param region
         */
        public void transientRegion(Rectangle region);
    }

    /**
     * Test driver that loads an image argument or creates a sample image and
     * then shows it in the viewer.
     */
    public static void main(String []args) throws IOException {
        BufferedImage bimg;
        // Uses the first argument as an image file name and builds a sample image when no argument
        // is given.
        if (args != null && args.length > 0) {
            String imageFilename = args[0];
            bimg = ImageUtils.loadBufferedImage(imageFilename);
        } else {
            bimg = ImageUtils.sampleImage();
        }
        final ZoomableImageInteractionComponent zoom = new ZoomableImageInteractionComponent(bimg);
        zoom.setPreferredSize(new Dimension(bimg.getWidth(),bimg.getHeight()));

        //add a test accessory 
        AccessoryPainter myBoxPainter = new AccessoryPainter() {
            public void paintAccessory(Graphics g) {
                g.setColor(Color.RED);
                g.drawRect(50, 50, 200, 200);
            }
        };
        // The test box is drawn in image coordinates, so it scales with the view and also appears
        // inside the lens.
        zoom.addAccessoryPainter(myBoxPainter);
        SwingUtils.showComponentInFrame(zoom);
        System.out.println("done");
    }
}
