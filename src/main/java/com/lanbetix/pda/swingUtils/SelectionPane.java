/*
 * Turns mouse and key input on a Swing overlay into point and region selections, and passes them
 * to registered ISelectionListener objects. Fixed dispatchers installed by setupBaseListeners
 * forward each mouse, motion, wheel and key event to whichever StateAdapter is current. The
 * waiting adapter starts a path on press. A drag hands over to freehand tracing, and a single
 * click hands over to click-by-click polygon building. Finished paths are converted from component
 * to user coordinates and sent as set, add or remove according to the Ctrl modifier, while the
 * built-in BasicSelectionListener supplies what is painted.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLayeredPane;

/**
 * listen for point selections, region selections, etc
 */
public class SelectionPane extends AccessoryPane implements AccessoryPainter
{
    
    /**
     * Solid stroke for finished selections; setStrokeWidth replaces it together with m_editStroke.
     */
    protected BasicStroke m_strokeForSelections;
    
    /**
     * Dashed stroke for the path still being drawn, so it looks different from finished
     * selections.
     */
    protected BasicStroke m_editStroke;
    
    protected Color m_colorForSelections = Color.RED;
    
    protected Color m_editColor = Color.BLUE;
    
    /**
     * Set by Ctrl with button 1 on press or click, and sends the next finished selection to the
     * add methods; it takes priority over m_inRemoveMode.
     */
    protected boolean m_inAddMode = false;
    
    /**
     * Set by Ctrl with any other button, and sends the finished selection to the remove methods;
     * with both flags false a selection replaces the old ones.
     */
    protected boolean m_inRemoveMode = false;
    
    /**
     * Chooses which painter draws finished selections: true uses paintSelectionsLocally inside
     * paintComponent, false uses paintAccessories, and the two never both draw.
     */
    protected boolean m_paintSelectionsLocally = true;
    
    //we'll swap in various listener sets 
    //depending on whether we're expecting to
    //trace a path, etc.
    protected StateAdapter m_currentStateAdapter;
    
    /**
     * Idle state: a press starts a path, a drag hands over to path tracing, and a single click
     * hands over to polygon building.
     */
    protected StateAdapter m_waitingAdapter = new StateAdapter();
    
    /**
     * Polygon building: vertices come from releases and drags, and a double click or Enter or
     * space finishes the polygon.
     */
    protected StateAdapter m_polygonSelectionAdapter = new StateAdapter();
    
    /**
     * Freehand drag: each drag point is recorded, and the release finishes the path as a lasso or
     * a rectangle.
     */
    protected StateAdapter m_pathTracingAdapter = new StateAdapter();
    
    /**
     * Put first in m_selectionListeners by setupBaseListeners; it holds the selections the paint
     * methods draw and is cleared directly on plain clicks, even if it was taken off the list.
     */
    protected transient BasicSelectionListener m_basicSelectionListener = new BasicSelectionListener();
    
    protected transient ArrayList<ISelectionListener> m_selectionListeners = new ArrayList<ISelectionListener>();
    
    //state variables, only relevant for events which take
    //time to complete
    protected transient Polygon m_tracePath;
    
    /**
     * Cursor position while building a polygon, used as the end of the rubber-band line from the
     * last vertex; null in the other states.
     */
    protected transient Point m_nextPolygonPoint;
    
    /**
     * Where the current path began; drawn as a small circle and used as the fixed corner of the
     * rectangle preview.
     */
    protected transient Point m_traceStartPoint;
    
    protected transient Point m_traceEndPoint;
    
    /**
     * Dashed preview rectangle shown while dragging; null outside path tracing.
     */
    protected transient Rectangle m_rectangleSuggestion;
    
    private static final long serialVersionUID = -3018030610992177066L;

    /**
     * m_currentStateAdapter is assigned before the dispatchers that dereference it are installed,
     * so it is never null; m_tracePath stays null until the first press.
     */
    public SelectionPane()
    {
        setStrokeWidth(2.0f);
        setBackground(new Color(255,255,255,255));
        setForeground(Color.RED);
        m_currentStateAdapter = m_waitingAdapter;
        initializeStateAdapters();
        setupBaseListeners();
        addAccessoryPainter(this);
    }
    
    public BasicSelectionListener getBasicSelectionListener()
    {
    	return m_basicSelectionListener;
    }

    /**
     * add base event listeners based on m_currentStateAdapter fields, to work
     * differently depending on state. yuck.
     */
    protected void setupBaseListeners()
    {        
        // Adding the basic listener first makes it the first listener told of each selection.
        addSelectionListener(m_basicSelectionListener);
        // Each dispatcher reads the current adapter when the event arrives, so reassigning
        // m_currentStateAdapter changes behaviour at once; a null slot in an adapter drops that
        // kind of event.
        addMouseListener(new MouseListener()
                {

                    @Override
                    public void mouseReleased(MouseEvent e)
                    {
                        MouseListener m = m_currentStateAdapter.mouseListener; 
                        if(m!=null)
                            m.mouseReleased(e);
                    }

                    @Override
                    public void mousePressed(MouseEvent e)
                    {
                        MouseListener m = m_currentStateAdapter.mouseListener; 
                        if(m!=null)
                            m.mousePressed(e);  
                    }

                    @Override
                    public void mouseExited(MouseEvent e)
                    {
                        MouseListener m = m_currentStateAdapter.mouseListener; 
                        if(m!=null)
                            m.mouseExited(e);                        
                    }

                    @Override
                    public void mouseEntered(MouseEvent e)
                    {
                        MouseListener m = m_currentStateAdapter.mouseListener; 
                        if(m!=null)
                            m.mouseEntered(e);                        
                    }

                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        MouseListener m = m_currentStateAdapter.mouseListener; 
                        if(m!=null)
                            m.mouseClicked(e);                        
                    }
                    
                });
        
        addMouseMotionListener(new MouseMotionListener()
                {

                    @Override
                    public void mouseMoved(MouseEvent e)
                    {
                        MouseMotionListener m = m_currentStateAdapter.mouseMotionListener; 
                        if(m!=null)
                            m.mouseMoved(e);
                    }

                    @Override
                    public void mouseDragged(MouseEvent e)
                    {
                        MouseMotionListener m = m_currentStateAdapter.mouseMotionListener; 
                        if(m!=null)
                            m.mouseDragged(e);
                    }
                    
                });
        
        // None of the adapters built in initializeStateAdapters has a wheel listener, so with
        // those adapters wheel events are dropped.
        addMouseWheelListener(new MouseWheelListener()
        {

            @Override
            public void mouseWheelMoved(MouseWheelEvent e)
            {
                MouseWheelListener m = m_currentStateAdapter.mouseWheelListener; 
                if(m!=null)
                    m.mouseWheelMoved(e);                
            }
            
        });
        
        // Key events arrive only while the pane has keyboard focus, which needs it to be
        // focusable, as main arranges.
        addKeyListener(new KeyListener()
                {

                    @Override
                    public void keyTyped(KeyEvent e)
                    {
                        KeyListener k = m_currentStateAdapter.keyListener;
                        if(k!=null)
                            k.keyTyped(e);
                    }

                    @Override
                    public void keyReleased(KeyEvent e)
                    {
                        KeyListener k = m_currentStateAdapter.keyListener;
                        if(k!=null)
                            k.keyReleased(e);
                    }

                    @Override
                    public void keyPressed(KeyEvent e)
                    {
                        KeyListener k = m_currentStateAdapter.keyListener;
                        if(k!=null)
                            k.keyPressed(e);
                    }
                    
                });        
    }
    
    protected void initializeStateAdapters()
    {
        m_waitingAdapter.mouseListener = new MouseAdapter()
        {

            // AWT delivers the click after the release, and the release has already run
            // switchToWaiting, clearing the path and m_inAddMode, so the modifiers are read again
            // here and the path restarted.
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Ctrl with button 1 means add, Ctrl with any other button means remove; without
                // Ctrl both modes are off and the existing selections are cleared at once.
                if((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK)
                {
                    if(e.getButton()==MouseEvent.BUTTON1)
                    {
                        m_inAddMode = true;
                        m_inRemoveMode = false;
                    }
                    else
                    {
                        m_inAddMode = false;
                        m_inRemoveMode = true;                        
                    }
                }
                else
                {
                    m_inAddMode = false;
                    m_inRemoveMode = false;          
                    m_basicSelectionListener.clearSelections();
                }
                // A double click selects a single point. A single click opens a polygon with this
                // point as its first vertex and waits for more vertices in
                // m_polygonSelectionAdapter.
                if(e.getClickCount()>=2)
                {
                    newPointSelection(e.getPoint());
                    switchToWaiting();
                }
                else
                {
                    startPath(e.getPoint());
                    m_currentStateAdapter = m_polygonSelectionAdapter;                    
                }
            }

            // A drag produces no click, so for a drag this press is the only place the mode is set
            // and the starting point recorded.
            @Override
            public void mousePressed(MouseEvent e)
            {
                if((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK)
                {
                    if(e.getButton()==MouseEvent.BUTTON1)
                    {
                        m_inAddMode = true;
                        m_inRemoveMode = false;
                    }
                    else
                    {
                        m_inAddMode = false;
                        m_inRemoveMode = true;                        
                    }
                }
                else
                {
                    m_inAddMode = false;
                    m_inRemoveMode = false;          
                    m_basicSelectionListener.clearSelections();
                }

                startPath(e.getPoint());
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // A release reaching this adapter had no drag, because a drag would have switched
                // adapters; the one-point path is dropped, and any click that follows starts
                // afresh.
                switchToWaiting();
            }            
            
        };
        
        m_waitingAdapter.mouseMotionListener = new MouseMotionListener()
                {

                    @Override
                    public void mouseMoved(MouseEvent e)
                    {
                    }

                    @Override
                    public void mouseDragged(MouseEvent e)
                    {
                        // The first drag event adds its point and hands over to path tracing,
                        // which handles the rest of the drag and its release.
                        addPathPoint(e.getPoint());
                        m_currentStateAdapter = m_pathTracingAdapter;
                    }
                    
                };
                
        m_waitingAdapter.keyListener = new KeyListener()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
               
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
            }

            @Override
            public void keyTyped(KeyEvent e)
            {
                char c = e.getKeyChar();
                // Toggles m_accessoriesHidden, which comes from AccessoryPane; only the idle
                // adapter handles this key, so it does nothing mid-selection.
                if(c=='h' || c=='H')
                {
                    m_accessoriesHidden = !m_accessoriesHidden;
                    repaint();
                }
            }
            
        };
                        
        m_pathTracingAdapter.mouseListener = new MouseListener()
        {

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // The release point closes the path, and completePath chooses lasso or rectangle
                // before the state is reset.
                addPathPoint(e.getPoint());
                completePath();
                switchToWaiting();
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                // Recording the crossing point on exit and re-entry keeps the path continuous when
                // the drag leaves the pane.
                addPathPoint(e.getPoint());
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
                addPathPoint(e.getPoint());
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
            }            
            
        };
        
        m_pathTracingAdapter.mouseMotionListener = new MouseMotionListener()
                {

                    @Override
                    public void mouseMoved(MouseEvent e)
                    {
                    }

                    @Override
                    public void mouseDragged(MouseEvent e)
                    {
                        // The preview is rebuilt from the start point and the current cursor on
                        // every drag, and the repaint in addPathPoint shows it.
                        m_traceEndPoint = e.getPoint();
                        addPathPoint(m_traceEndPoint);
                        m_rectangleSuggestion = 
                            AWTUtils.getRectangleBetweenEndPoints(m_traceStartPoint, m_traceEndPoint);
                    }                                      
                };

        m_polygonSelectionAdapter.keyListener = new KeyListener()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                char c = e.getKeyChar();
                if(
                    c=='\n'
                    ||
                    c==' '
                  )
                {
                    completePolygon();
                    switchToWaiting();
                }                
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
               
            }            
        };
        
        m_polygonSelectionAdapter.mouseListener = new MouseListener()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Each release has already added its point, so a double click at P adds P twice,
                // once for each release, before completePolygon trims the path.
                if(e.getClickCount()>=2)
                {
                    completePolygon();
                    switchToWaiting();
                }                
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
                // Enter and exit add a point only while button 1 is held, that is, during a drag
                // that crosses the pane's edge.
                if((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK)
                {
                    addPathPoint(e.getPoint());                    
                }
                
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                if((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK)
                {
                    addPathPoint(e.getPoint());                    
                }
                
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // Each release adds a vertex; the first vertex came from startPath in the idle
                // adapter's mouseClicked.
                addPathPoint(e.getPoint());                    
            }

        };
        
        m_polygonSelectionAdapter.mouseMotionListener = new MouseMotionListener()
        {

            @Override
            public void mouseMoved(MouseEvent e)
            {
                // Only moves the rubber-band end; no vertex is added until the button is released.
                m_nextPolygonPoint = e.getPoint();
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                // Dragging adds every point, so one polygon can mix straight edges and freehand
                // stretches.
                addPathPoint(e.getPoint());
            }            
        };
    }
  
    /**
     * Returns to idle and resets all trace state. m_tracePath becomes an empty polygon rather than
     * null, so addPathPoint stays usable and paintComponent draws nothing for it; the next press
     * or click sets both mode flags before they are read again.
     */
    protected void switchToWaiting()
    {
        m_currentStateAdapter = m_waitingAdapter;
        m_traceStartPoint = null;
        m_traceEndPoint = null;
        m_tracePath = new Polygon();
        m_rectangleSuggestion = null;
        m_nextPolygonPoint = null;
        m_inAddMode = false;
        repaint();        
    }
    
    /**
     * Discards any earlier path and makes p both the first vertex and the anchor for the start
     * marker and the rectangle preview.
     */
    protected void startPath(Point p)
    {
        m_tracePath = new Polygon();
        m_traceStartPoint = p;
        addPathPoint(p);
    }
    
    /**
     * After AWTUtils.trim, one vertex becomes a point selection and three or more become a polygon
     * region; with zero or two vertices nothing is sent, and the caller's switchToWaiting then
     * just drops the path.
     */
    protected void completePolygon()
    {
        m_tracePath = AWTUtils.trim(m_tracePath);
        int npoints = m_tracePath.npoints;
        if(npoints == 1)
        {
            Iterator<Point2D> pts = AWTUtils.getPoints2DIteratorFromPathIterator(m_tracePath.getPathIterator(null));
            newPointSelection(pts.next());
        }
        else if (npoints>=3)
        {
            newRegionSelection(m_tracePath);
        }        
    }
    
    /**
     * A freehand drag is sent as the traced polygon when isLasso says so, otherwise as the
     * rectangle AWTUtils.getRectangleBetweenEndPoints builds from the path.
     */
    protected void completePath()
    {
        m_tracePath = AWTUtils.trim(m_tracePath);
        if(isLasso(m_tracePath))
        {
            newRegionSelection(m_tracePath);
        }
        else
        {
            newRegionSelection(AWTUtils.getRectangleBetweenEndPoints(m_tracePath));
        }        
    }
    
    /**
     * distinguishes between approximately rectangular
     * path and approximately circular path.
     */
    protected boolean isLasso(Polygon p)
    {
        int npoints = p.npoints;
        // Two points or fewer cannot enclose anything, so they count as a rectangle drag.
        if(npoints<=2)
            return false;
        Rectangle bbox = p.getBounds();
        Rectangle r = AWTUtils.getRectangleBetweenEndPoints(p);
        // If the end-point rectangle r is under 80% of the path's bounding box in either
        // direction, the path wandered outside its end points and counts as a lasso: a 100x50 box
        // with r 20x45 gives 20 < 80, so lasso.
        if
        (
            r.width<bbox.width*0.80
            ||
            r.height<bbox.height*0.80
        )
            return true;
        // Reached only when r covers at least 80% of the box both ways. A squared diagonal above
        // 9, meaning longer than 3 pixels, makes it a rectangle: r 95x48 gives 9025 + 2304 > 9. A
        // tinier path stays a lasso.
        if((r.width*r.width + r.height*r.height)>9) //significant diagonal
            return false;
        return true;
    }
    
    /**
     * m_tracePath must already exist, which startPath or switchToWaiting ensure; repainting on
     * every point lets the dashed path follow the cursor.
     */
    protected void addPathPoint(Point p)
    {
        m_tracePath.addPoint(p.x,p.y);
        repaint();
    }
    
    /**
     * Converts the component-space point to user coordinates before notifying, and add mode wins
     * over remove mode. A NoninvertibleTransformException is rethrown unchecked and escapes the
     * event handler.
     */
    protected void newPointSelection(Point2D p)
    {
        try {
            Point2D p2d = AWTUtils.toUserCoords(this, p);
            if(m_inAddMode)
                addPointSelection(p2d);
            else if(m_inRemoveMode)
                removePointSelection(p2d);
            else
                setPointSelection(p2d);
        } catch (NoninvertibleTransformException e) {
            //what else would it mean to arrive at a dead end?
            throw new RuntimeException(e);
        }
    }
    
    protected void newRegionSelection(Rectangle2D r)
    {
        try {
            // r2d is typed Shape, so the Shape overloads of the add, set and remove methods run
            // here, not the Rectangle2D ones.
            Shape r2d = AWTUtils.toUserCoords(this,r);
            if(m_inAddMode)
                addRegionSelection(r2d);
            else if(m_inRemoveMode)
                removeRegionSelection(r2d);
            else
                setRegionSelection(r2d);
        } catch (NoninvertibleTransformException e) {
            //what else would it mean to arrive at a dead end?
            throw new RuntimeException(e);
        }
    }
    
    protected void newRegionSelection(Polygon p)
    {
        try {
            // The polygon is converted the same way and also goes through the Shape overloads.
            Shape r = AWTUtils.toUserCoords(this,p);
            if(m_inAddMode)
                addRegionSelection(r);
            else if(m_inRemoveMode)
                removeRegionSelection(r);
            else
                setRegionSelection(r);
        } catch (NoninvertibleTransformException e) {
            //what else would it mean to arrive at a dead end?
            throw new RuntimeException(e);
        }
    }
    
    /**
     * This method and the fan-out methods below call the matching ISelectionListener method on
     * every registered listener, in list order.
     */
    protected void addPointSelection(Point2D p)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.addPoint(p);
        }
    }
    
    protected void setPointSelection(Point2D p)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.setPoint(p);
        }
    }
    
    protected void removePointSelection(Point2D p)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.removePoint(p);
        }
    }
    
    /**
     * newRegionSelection never reaches these Rectangle2D overloads, because it passes a Shape.
     */
    protected void setRegionSelection(Rectangle2D r)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.setRegion(r);
        }
    }
    
    protected void addRegionSelection(Rectangle2D r)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.addRegion(r);
        }
    }
    
    protected void removeRegionSelection(Rectangle2D r)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.removeRegion(r);
        }
    }
    
    protected void setRegionSelection(Shape r)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.setRegion(r);
        }
    }
    
    protected void addRegionSelection(Shape r)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.addRegion(r);
        }
    }
    
    protected void removeRegionSelection(Shape r)
    {
        for(ISelectionListener s : m_selectionListeners)
        {
            s.removeRegion(r);
        }
    }
    
    /**
     * Replaces every listener, m_basicSelectionListener included, with s alone, or with none for
     * null. After that the locally painted selections get no new entries, though plain clicks
     * still clear them.
     */
    public synchronized void setSelectionListener(ISelectionListener s)
    {
    	m_selectionListeners.clear();
    	if(s!=null)
    	{
    		m_selectionListeners.add(s);
    	}
    }
    
    public synchronized void removeSelectionListener(ISelectionListener s)
    {
        if(s!=null)
        {
            m_selectionListeners.remove(s);
        }
    }
    
    public synchronized void addSelectionListener(ISelectionListener s)
    {
        if(s!=null)
        {
        	// Removing first keeps each listener in the list once and moves a re-added listener to
        	// the end of the notification order.
        	m_selectionListeners.remove(s);
            m_selectionListeners.add(s);
        }
    }
    
    /**
     * This also drops m_basicSelectionListener, so painted selections stop updating.
     */
    public synchronized void clearSelectionListeners()
    {
        m_selectionListeners.clear();
    }
    
    public void setPaintSelectionsLocally(boolean val)
    {
    	// Nothing is repainted here; the change shows at the next paint.
    	m_paintSelectionsLocally = val;
    }
    
    public void setStrokeWidth(float width)
    {
        // Both strokes share the width, and the edit stroke dashes 2 on, 1 off with butt caps and
        // bevel joins; the new strokes take effect at the next paint.
        m_strokeForSelections = new BasicStroke(width);
        m_editStroke = new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,1.0f,new float[]{2.0f,1.0f,2.0f,1.0f},0.0f);
    }
    
    /**
     * Draws the in-progress edit in component coordinates: a small circle at the start, the path
     * once it has two points, and either the rubber-band line in polygon mode or the rectangle
     * preview while dragging.
     */
    public void paintComponent(Graphics gg)
    {
        Graphics2D g = (Graphics2D) gg;
        g.setStroke(m_editStroke);
        g.setColor(m_editColor);
        if(m_traceStartPoint!=null)
        {
            // The offset of 1 with size 3 places the circle around the point: a start of (10,10)
            // gives an oval spanning 9 to 12.
            g.drawOval(m_traceStartPoint.x-1,m_traceStartPoint.y-1,3,3);
        }
        if(m_tracePath!=null)
        {
            int npoints = m_tracePath.npoints;
            int [] xpoints = m_tracePath.xpoints;
            int [] ypoints = m_tracePath.ypoints;
            // A single point has no segment to draw, and npoints-1 below is a valid index only
            // because npoints is above 1 here.
            if(npoints>1)
            {
                g.drawPolyline(xpoints,ypoints,npoints);
                if(m_nextPolygonPoint!=null)
                {                    
                    g.drawLine(
                            xpoints[npoints-1],
                            ypoints[npoints-1],
                            m_nextPolygonPoint.x,
                            m_nextPolygonPoint.y
                              );
                }
                if(m_rectangleSuggestion!=null)
                {
                    g.drawRect(m_rectangleSuggestion.x, m_rectangleSuggestion.y,
                            m_rectangleSuggestion.width,m_rectangleSuggestion.height);
                }
            }
        }
        if(m_paintSelectionsLocally)
        	paintSelectionsLocally(gg);
        // super.paintComponent runs last, so anything it draws lies on top of the overlays drawn
        // above.
        super.paintComponent(gg);
    }
    
    /**
     * Selections are stored in user coordinates, so each one is mapped back with
     * AWTUtils.toComponentCoords before drawing; points become small circles, and rectangles and
     * shapes are outlined.
     */
    protected void paintSelectionsLocally(Graphics gg)
    {
        Graphics2D g = (Graphics2D) gg;
        g.setStroke(m_strokeForSelections);
        g.setColor(m_colorForSelections);
        
        for(Point2D p : m_basicSelectionListener.getPointSelections())
        {
            Point pc = AWTUtils.toComponentCoords(this,p);
            g.drawOval(pc.x-1,pc.y-1,3,3);
        }
        
        for(Rectangle2D r : m_basicSelectionListener.getRectangleSelections())
        {
            Shape s = AWTUtils.toComponentCoords(this,r);
            g.draw(s);
        }
        
        for(Shape p : m_basicSelectionListener.getPolygonSelections())
        {
            Shape pc = AWTUtils.toComponentCoords(this,p);
            g.draw(pc);
        }       
    }
    
    /**
     * Used instead of local painting when m_paintSelectionsLocally is false. It draws the stored
     * user-coordinate geometry without conversion, so it lines up only if the given Graphics
     * already maps user coordinates to the screen; point coordinates are truncated, so x 10.7
     * draws at 10.
     */
    public void paintAccessories(Graphics gg)
    {
    	if(!m_paintSelectionsLocally)
    	{
	        Graphics2D g = (Graphics2D) gg;
	        g.setStroke(m_strokeForSelections);
	        g.setColor(m_colorForSelections);
	        
	        for(Point2D p : m_basicSelectionListener.getPointSelections())
	        {
	            g.drawOval((int)p.getX()-1,(int)p.getY()-1,3,3);
	        }	
	        
	        for(Rectangle2D r : m_basicSelectionListener.getRectangleSelections())
	        {
	            g.draw(r);
	        }
	        
	        for(Shape p : m_basicSelectionListener.getPolygonSelections())
	        {
	            g.draw(p);
	        }
    	}
    }
    
    /**
     * Demo: stacks an ImagePane on layer 0 and a non-opaque SelectionPane on layer 1 under a null
     * layout, so both get explicit bounds equal to the image's preferred size; focusability lets
     * 'h', Enter and space reach the key listeners.
     */
    public static void main(String [] args) throws IOException
    {
         BufferedImage bimg = ImageUtils.sampleBWImage();
         ImagePane ipane = new ImagePane(bimg);
         SelectionPane spane = new SelectionPane();
         spane.setOpaque(false);
         JLayeredPane jlp = new JLayeredPane();
         jlp.add(ipane,new Integer(0),0);
         jlp.add(spane,new Integer(1),0);
         jlp.setLayout(null);
         Dimension d = ipane.getPreferredSize();
         ipane.setBounds(0,0,d.width,d.height);
         spane.setBounds(0,0,d.width,d.height);
         jlp.setPreferredSize(d);
         spane.setFocusable(true);
         SwingUtils.showComponentInFrame(jlp);
    }

}
